/*
 * Drives the single-unit screen of GlanceActivity: a bar of up to four image buttons swaps one
 * content view (pivot data with its map, sensors, pumps, graphs, grain bin, soil probe or unit
 * info) into containerLayout, built for the unit RenraRenApplication reports as current. Lifecycle
 * calls and local broadcasts drive it: onResume and updateView register receivers, onPause
 * unregisters them all, and the receivers rebuild the shown segment through loadViewForItem when
 * readings, command responses or refreshed data arrive. Pending pivot commands are parked in the
 * application's currentPendingCmdAdapter when the table list or an editor broadcasts, and are
 * cloned back the next time the pivot segment is built. Commands and reading requests run on plain
 * background threads, and this class learns of their results through broadcasts.
 */
package net.renraren.wagnetmobile.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.GlanceActivity;
import net.renraren.wagnetmobile.adapters.PendingCommandAdapter;
import net.renraren.wagnetmobile.adapters.SerialDeviceAdapter;
import net.renraren.wagnetmobile.adapters.UnitArrayAdapter;
import net.renraren.wagnetmobile.dataobjects.AnalogSensor;
import net.renraren.wagnetmobile.dataobjects.CropLink;
import net.renraren.wagnetmobile.dataobjects.DigitalSensor;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.LoadControlEvent;
import net.renraren.wagnetmobile.dataobjects.LoadControlOverride;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.UnitGroup;
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.views.DeviceButtonView;
import net.renraren.wagnetmobile.views.DeviceView;
import net.renraren.wagnetmobile.views.GrainBinContainerView;
import net.renraren.wagnetmobile.views.GrainBinView;
import net.renraren.wagnetmobile.views.GraphContainerView;
import net.renraren.wagnetmobile.views.PumpsContainerView;
import net.renraren.wagnetmobile.views.SensorsView;
import net.renraren.wagnetmobile.views.SerialDeviceView;
import net.renraren.wagnetmobile.views.SoilProbeContainerView;
import net.renraren.wagnetmobile.views.SoilProbeView;
import net.renraren.wagnetmobile.views.UnitInfoView;
import net.renraren.wagnetmobile.views.widget_views.AutoReverseWidgetView;
import net.renraren.wagnetmobile.views.widget_views.DualSISWidgetView;
import net.renraren.wagnetmobile.views.widget_views.PivotMapWidgetView;
import net.renraren.wagnetmobile.views.widget_views.SISWidgetView;
import net.renraren.wagnetmobile.views.widget_views.WFPWidgetView;
import net.renraren.wagnetmobile.views.widget_views.YearlyAllotmentWidgetView;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DeviceFragment#getSharedInstance} factory method to
 * create an instance of this fragment.
 */
public class DeviceFragment extends Fragment implements UnitArrayAdapter.UnitSelectionListener {
    private static String TAG = UnitListFragment.class.getSimpleName();

    /**
     * Weak handle behind getSharedInstance, so the shared fragment can be garbage collected once
     * nothing else holds it.
     */
    private static WeakReference<DeviceFragment> deviceFragment;

    public View backgroundView;
    public LinearLayout containerLayout;
    public SerialDeviceView serialDeviceView;
    public DeviceButtonView deviceButtonView;
    public GraphContainerView graphContainerView;
    public GrainBinView grainBinView;
    public SoilProbeView soilProbeView;
    public UnitInfoView unitInfoView;
    public DeviceView deviceView;
    public SensorsView sensorsView;
    /**
     * Saved state from the latest onCreateView; updatePivotMapWidget passes it to each new
     * MapView's onCreate.
     */
    public Bundle lastInstanceState;
    public UnitArrayAdapter deviceListAdapter;
    public ArrayList<UnitGroup> displayedUserGroups;
    /**
     * Time in milliseconds of the last device list redraw; the fast-reading branch of
     * broadcastReceiver redraws again only when more than 1500 ms have passed since then.
     */
    public long updateTime;
    /**
     * Holds the R.string id of the shown segment (for example kPivotDataSection), not a button
     * index; the receivers switch on it to decide what to reload.
     */
    public int currentSegment;
    /**
     * Intent consumed once by the graphs segment: loadViewForItem hands it to
     * GraphContainerView.initWithIntent and then sets it back to null.
     */
    public Intent data = null;
    public AutoReverseWidgetView autoReverseWidgetView;
    public DualSISWidgetView dualSISWidgetView;
    public PivotMapWidgetView pivotMapWidgetView;
    public SISWidgetView sisWidgetView;
    public WFPWidgetView wfpWidgetView;
    public YearlyAllotmentWidgetView yearlyAllotmentWidgetView;

    public RecyclerView deviceListView;
    public Unit thisUnit;
    /**
     * Unit last reported by onUnitLongClick; onContextItemSelected builds its quick command for
     * this unit, so the long click must come before the menu item is chosen.
     */
    public Unit longClickedUnit;
    /**
     * Set in onMapReady; updateMapRegion moves no camera and draws no overlay while it is null.
     */
    public GoogleMap pivotMap;
    /**
     * In this class it is assigned only when parked commands are restored in the pivot branch of
     * loadViewForItem; tableListReceiver and editorReceiver park it on the application.
     */
    public PendingCommandAdapter pendingCommandAdapter;

    /**
     * Replaced on every pivot data load; onResume, onPause, onSaveInstanceState and onLowMemory
     * forward to whichever map view is current.
     */
    public MapView mapView;
    /**
     * The single overlay updateMapRegion keeps on the map; it is removed before a new one is
     * added.
     */
    public GroundOverlay pivotOverlay;
    /**
     * Set by commandResponseReceiver after a command is sent, cleared when the pivot or serial
     * sensor view is rebuilt; while true, setupTopLayouts shows the checking-data bar.
     */
    public boolean checkingForNewData = false;
    public FrameLayout checkingDataLayout;
    public LinearLayout loadControlLayout;
    public LinearLayout overrideLayout;

    public boolean showPendingCommandView = false;
    /**
     * True when the smallest screen width measured in onCreateView is at least 550 dp.
     */
    public boolean forTablet = false;

    /**
     * Lets other code ask the next onResume to keep the shown segment; onResume reads it once and
     * sets it back to true.
     */
    public boolean shouldLoadDefaultSegment = true;
    /**
     * Guards showRefreshAlert so a second data refresh does not stack another dialog while one is
     * open; both dialog buttons clear it.
     */
    private boolean isRefreshAlertShown = false;
    /**
     * True once updateView has registered the fast-reading, table-list and editor receivers;
     * onPause unregisters them and resets it so the next updateView registers them again.
     */
    private boolean viewReceiversRegistered = false;
    public AlertDialog refreshAlert;

    public DeviceFragment() {
        // Required empty public constructor
    }

    /**
     * The instance is held only weakly and is created again once it has been cleared.
     */
    public static DeviceFragment getSharedInstance() {
        // Either the handle was never set or its fragment has been collected; in both cases a new
        // fragment is made and remembered, so a caller after a collection gets a fresh instance
        // with none of the earlier state.
        DeviceFragment instance = (deviceFragment == null) ? null : deviceFragment.get();
        if (instance == null) {
            instance = new DeviceFragment();
            deviceFragment = new WeakReference<>(instance);
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        System.out.println("onCreateView called in the DeviceFragment");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_device, container, false);

        // Its background color is set per segment in loadViewForItem.
        backgroundView = (LinearLayout) view.findViewById(R.id.background_view);

		/* This will be needed if we use maps */
        lastInstanceState = savedInstanceState;

        // The host must be a GlanceActivity or the cast fails. A smallest width of 550 dp or more
        // marks a tablet: 600 dp gives forTablet = true, 360 dp leaves it false.
        float smallestWidth = ((GlanceActivity) getActivity()).getSmallestWidthDp();

        if (smallestWidth >= 550) {
            forTablet = true;

        }

        deviceButtonView = (DeviceButtonView) view.findViewById(R.id.device_button_view);
        containerLayout = (LinearLayout) view.findViewById(R.id.container_layout);
        deviceListView = (RecyclerView) view.findViewById(R.id.device_list_view);


        GlanceActivity activity = (GlanceActivity) getActivity();
        // The unit and view are built here only when the device section is the one selected in the
        // activity; otherwise the fragment stays empty until a later updateView call.
        if (activity != null && activity.selectedItemId == R.string.kDeviceSection) {
            updateUnit();
            updateView();
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // onCreateView may have skipped updateUnit, so the unit is fetched here before the reading
        // request uses it.
        if (this.thisUnit == null) {
            this.updateUnit();
        }

        this.getLastReadingRequestWithPriority();
    }

    private void getLastReadingRequestWithPriority() {
        GlanceActivity activity = (GlanceActivity) this.getActivity();
        // Each start asks for the newest reading while the device section is shown. onPause clears
        // checkForNewReading on the shown unit, so coming back to the screen sends a request again
        // instead of waiting on an old one.
        if (activity != null && activity.selectedItemId == R.string.kDeviceSection && (this.thisUnit == null || !this.thisUnit.checkForNewReading)) {
            // if the unit has the 'checkForNewReading' flag already on, that means the device fragment is 
            // going to be refreshed when the reading request comes back. if we send a new one now, it could
            // trigger yet another. 
            String title = this.getString(R.string.downloading_data_title);
            // The loading bar shows the downloading title in light green; the
            // kFastReadingBroadcast branch of broadcastReceiver later turns it into the
            // download-complete check mark.
            activity.loadingBarView.setViewModel(title, false, true, false, -1, R.color.agsense_light_green);
            activity.loadingBarView.show();

            // The request runs on a plain thread, so this method returns at once and the result
            // arrives as a kFastReadingBroadcast. thisUnit may still be null here when the
            // application has no current unit.
            RenraRenApplication.FastReadingRequestTask readingRequestTask = new RenraRenApplication.FastReadingRequestTask(this.thisUnit);
            Thread fastReadingThread = new Thread(readingRequestTask);
            fastReadingThread.start();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A GlanceActivity host gets a reference to this fragment so it can call back into it; any
        // other host is left alone.
        if (this.getActivity() != null) {
            if (this.getActivity() instanceof GlanceActivity) {
                ((GlanceActivity) (this.getActivity())).deviceFragment = this;
            }
        }
    }

    // By default always load the detault navigation segment.
    public void updateView() {
        this.updateView(true);
    }

    public void updateView(boolean loadDefaultSegment) {
        System.out.println("updateView called in DeviceFragment");

        // Nothing is built without a current unit: receivers stay unregistered and the segment bar
        // is left as it was.
        if (((RenraRenApplication) this.getActivity().getApplicationContext()).getCurrentUnit() == null) {
            return;
        }

        if (this.deviceListView != null) {
            // The adapter is created once per fragment and reused, highlighting the selected unit;
            // later calls only push new groups into it through updateList.
            if (this.deviceListAdapter == null) {
                this.deviceListAdapter = new UnitArrayAdapter(getActivity(), this.deviceListView, this);
                this.deviceListAdapter.shouldHighlightSelectedUnit = true;
                this.deviceListAdapter.shouldUseTabletHeaders = false;
                this.deviceListView.setAdapter(this.deviceListAdapter);
            }

            // The field takes the activity's own list reference, so updateList shows whatever
            // groups the activity holds at that moment.
            this.displayedUserGroups = ((GlanceActivity) this.getActivity()).displayedUserGroups;

            this.updateList();
            this.updateTime = System.currentTimeMillis();
            // kRefreshDataBroadcast only matters when the device list exists, so it is registered
            // inside this branch and before the flag below is set; setting the flag first would
            // skip this registration.
            if (!this.viewReceiversRegistered) {
                LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(broadcastReceiver, new IntentFilter(this.getActivity().getString(R.string.kRefreshDataBroadcast)));
            }
        }

        // These three registrations happen once per resume cycle; without the flag every
        // updateView call would register the same receivers again.
        if (!this.viewReceiversRegistered) {
            this.viewReceiversRegistered = true;
            LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(broadcastReceiver, new IntentFilter(this.getActivity().getString(R.string.kFastReadingBroadcast)));
            LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(tableListReceiver, new IntentFilter(this.getActivity().getString(R.string.kTableListBroadcast)));
            LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(editorReceiver, new IntentFilter(this.getString(R.string.kEditorBroadcast)));
        }

        // setSegmentButtons must run before the visibility checks below, since it decides which of
        // buttons 1 and 2 are shown. The highlight goes to the first visible button from 1 to 4: a
        // serial unit with no sensors, grain bin or soil probe hides 1 and 2, so button 3 is
        // highlighted.
        if (loadDefaultSegment) {
            this.setSegmentButtons();
            this.setCurrentSegment(this.thisUnit.getDefaultNavigationItem(true));
            this.loadViewForItem(this.currentSegment);
            if (this.deviceButtonView.imageButton1.getVisibility() == View.VISIBLE) {
                this.deviceButtonView.highlightButtonAtIndex(1);
            } else if (this.deviceButtonView.imageButton2.getVisibility() == View.VISIBLE) {
                this.deviceButtonView.highlightButtonAtIndex(2);
            } else if (this.deviceButtonView.imageButton3.getVisibility() == View.VISIBLE) {
                this.deviceButtonView.highlightButtonAtIndex(3);
            } else if (this.deviceButtonView.imageButton4.getVisibility() == View.VISIBLE) {
                this.deviceButtonView.highlightButtonAtIndex(4);
            }
        }
    }

    /**
     * Buttons 3 and 4 always open graphs and unit info; buttons 1 and 2 are assigned per unit type
     * below. Each listener dismisses the loading bar, loads its segment and highlights its own
     * index.
     */
    public void setSegmentButtons() {

        this.deviceButtonView.imageButton4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((GlanceActivity) getActivity()).loadingBarView.dismissImmediately();
                loadViewForItem(R.string.kUnitInfoSection);
                deviceButtonView.highlightButtonAtIndex(4);
            }
        });

        this.deviceButtonView.imageButton3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((GlanceActivity) getActivity()).loadingBarView.dismissImmediately();
                loadViewForItem(R.string.kGraphsSection);
                deviceButtonView.highlightButtonAtIndex(3);
            }
        });

        // Buttons 1 and 2 and their spacers are made visible first so a layout hidden for a
        // previous unit does not carry over; the branches below hide them again where needed.
        this.deviceButtonView.imageButton1.setVisibility(View.VISIBLE);
        this.deviceButtonView.spacerView1.setVisibility(View.VISIBLE);
        this.deviceButtonView.imageButton2.setVisibility(View.VISIBLE);
        this.deviceButtonView.spacerView2.setVisibility(View.VISIBLE);

        // These three unit kinds are handled as SerialUnit; the cast requires the current unit to
        // be one.
        if (this.thisUnit.isCropLink() || this.thisUnit.isAquaTrac() || this.thisUnit.isWeatherTrac()) {
            SerialUnit serialUnit = (SerialUnit) this.thisUnit;
            boolean hasSoilProbe = false;
            boolean hasGrainBin = false;
            boolean hasSensorsAttached = false;

            // A soil probe wins over a grain bin: the else-if lets at most one of the two flags
            // become true, and each needs both its flag (SMFlag or BTFlag) and its object.
            if (serialUnit.SMFlag && serialUnit.soilProbe != null) {
                hasSoilProbe = true;
            } else if (serialUnit.BTFlag && serialUnit.grainBin != null) {
                hasGrainBin = true;
            }

            if (serialUnit.getNumAttachedSensors() > 0) {
                hasSensorsAttached = true;
            }

            // With sensors attached, button 2 shows the sensor graph and button 1 the grain bin or
            // soil probe if there is one; without sensors, button 2 takes the grain bin or soil
            // probe and button 1 is hidden. A serial unit with neither sensors, probe nor bin
            // keeps only buttons 3 and 4.
            if (hasSensorsAttached) {
                this.deviceButtonView.imageButton2.setImageResource(R.drawable.graph_white);
                this.deviceButtonView.imageButton2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((GlanceActivity) getActivity()).loadingBarView.dismissImmediately();
                        loadViewForItem(R.string.kSensorSection);
                        deviceButtonView.highlightButtonAtIndex(2);
                    }
                });

                if (hasGrainBin) {
                    this.deviceButtonView.imageButton1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ((GlanceActivity) getActivity()).loadingBarView.dismissImmediately();
                            loadViewForItem(R.string.kGrainBinSection);
                            deviceButtonView.highlightButtonAtIndex(1);
                        }
                    });
                } else if (hasSoilProbe) {
                    this.deviceButtonView.imageButton1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ((GlanceActivity) getActivity()).loadingBarView.dismissImmediately();
                            loadViewForItem(R.string.kSoilDataSection);
                            deviceButtonView.highlightButtonAtIndex(1);
                        }
                    });
                } else {
                    this.deviceButtonView.imageButton1.setVisibility(View.GONE);
                    this.deviceButtonView.spacerView1.setVisibility(View.GONE);
                }
            } else {
                if (hasGrainBin) {
                    this.deviceButtonView.imageButton2.setImageResource(R.drawable.graphic_white);
                    this.deviceButtonView.imageButton2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ((GlanceActivity) getActivity()).loadingBarView.dismissImmediately();
                            loadViewForItem(R.string.kGrainBinSection);
                            deviceButtonView.highlightButtonAtIndex(2);
                        }
                    });

                    this.deviceButtonView.imageButton1.setVisibility(View.GONE);
                    this.deviceButtonView.spacerView1.setVisibility(View.GONE);
                } else if (hasSoilProbe) {
                    this.deviceButtonView.imageButton2.setImageResource(R.drawable.graphic_white);
                    this.deviceButtonView.imageButton2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ((GlanceActivity) getActivity()).loadingBarView.dismissImmediately();
                            loadViewForItem(R.string.kSoilDataSection);
                            deviceButtonView.highlightButtonAtIndex(2);
                        }
                    });

                    this.deviceButtonView.imageButton1.setVisibility(View.GONE);
                    this.deviceButtonView.spacerView1.setVisibility(View.GONE);
                } else {
                    this.deviceButtonView.imageButton1.setVisibility(View.GONE);
                    this.deviceButtonView.spacerView1.setVisibility(View.GONE);
                    this.deviceButtonView.imageButton2.setVisibility(View.GONE);
                    this.deviceButtonView.spacerView2.setVisibility(View.GONE);
                }
            }
        } else {
            // A pump controller with at least one pump gets pumps on button 2 and sensors on
            // button 1; with an empty pump list, sensors move to button 2 and button 1 is hidden.
            if (this.thisUnit.isValleyPumpController()) {
                ValleyPumpController vpcUnit = (ValleyPumpController) this.thisUnit;

                if (vpcUnit.pumps.size() > 0) {
                    this.deviceButtonView.imageButton2.setImageResource(R.drawable.tab_pumps_white);
                    this.deviceButtonView.imageButton2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ((GlanceActivity) getActivity()).loadingBarView.dismissImmediately();
                            loadViewForItem(R.string.kPumpsSection);
                            deviceButtonView.highlightButtonAtIndex(2);
                        }
                    });

                    this.deviceButtonView.imageButton1.setImageResource(R.drawable.graph_white);
                    this.deviceButtonView.imageButton1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ((GlanceActivity) getActivity()).loadingBarView.dismissImmediately();
                            loadViewForItem(R.string.kSensorSection);
                            deviceButtonView.highlightButtonAtIndex(1);
                        }
                    });
                } else {
                    this.deviceButtonView.imageButton2.setImageResource(R.drawable.graph_white);
                    this.deviceButtonView.imageButton2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ((GlanceActivity) getActivity()).loadingBarView.dismissImmediately();
                            loadViewForItem(R.string.kSensorSection);
                            deviceButtonView.highlightButtonAtIndex(2);
                        }
                    });

                    this.deviceButtonView.imageButton1.setVisibility(View.GONE);
                    this.deviceButtonView.spacerView1.setVisibility(View.GONE);
                }
            } else {
                // Any other unit type gets a device tab showing the pivot data. With sensors
                // attached, tab 1 shows the pivot data and tab 2 the sensors.
                final boolean hasSensorsAttached = this.thisUnit.getNumAttachedSensors() > 0;
                // hasSensorsAttached is final because the click listener below reads it when
                // tapped.
                this.deviceButtonView.imageButton2.setImageResource(hasSensorsAttached ? R.drawable.graph_white : R.drawable.device_icon);
                this.deviceButtonView.imageButton2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((GlanceActivity) getActivity()).loadingBarView.dismissImmediately();
                        loadViewForItem(hasSensorsAttached ? R.string.kSensorSection : R.string.kPivotDataSection);
                        deviceButtonView.highlightButtonAtIndex(2);
                    }
                });

                if (hasSensorsAttached) {
                    this.deviceButtonView.imageButton1.setImageResource(R.drawable.device_icon);
                    this.deviceButtonView.imageButton1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ((GlanceActivity) getActivity()).loadingBarView.dismissImmediately();
                            loadViewForItem(R.string.kPivotDataSection);
                            deviceButtonView.highlightButtonAtIndex(1);
                        }
                    });
                } else {
                    this.deviceButtonView.imageButton1.setVisibility(View.GONE);
                    this.deviceButtonView.spacerView1.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Within this class mapView is assigned only by loadViewForItem, so this forwards onCreate
        // only to a map kept by an earlier use of this fragment instance.
        if (this.mapView != null) {
            this.mapView.onCreate(savedInstanceState);
        }
    }

    @Override
    public final void onResume() {
        System.out.println("onResume called in DeviceFragment");
        super.onResume();

        // A NullPointerException from the map view's resume is caught and ignored so the rest of
        // onResume still runs; onPause, onSaveInstanceState and onLowMemory wrap their map calls
        // the same way.
        try {
            if (this.mapView != null) {
                this.mapView.onResume();
            }
        } catch (NullPointerException e) {

        }

        GlanceActivity activity = (GlanceActivity) getActivity();
        // The copy that GlanceActivity keeps hidden is not rebuilt: the rebuild would take the
        // commands and the unit copy (app.tempUnit) that the table list and the editors hand on
        // to the unit screen that shows.
        if (activity != null && activity.selectedItemId == R.string.kDeviceSection && !this.isHidden()) {
            // The unit is fetched here only when missing; loadViewForItem, reached through
            // updateView, reads it again before building the segment.
            if (this.thisUnit == null) {
                this.updateUnit();
            }
            activity.updateActionBarTitle(1);
            this.updateView(shouldLoadDefaultSegment);

            // Need to reset the shouldLoadDefaultSegment flag immediately to make sure
            // we always reload default segment in onResume() calls.
            shouldLoadDefaultSegment = true;

            // When updateView kept the existing pivot view, its widgets are rebuilt here so they
            // reflect the latest unit data.
            if (this.currentSegment == R.string.kPivotDataSection && this.deviceView != null) {
                this.deviceView.deviceAdapter.createWidgetArray();
                this.deviceView.deviceAdapter.notifyDataSetChanged();
            }

            // Register any receivers that are necessary to display new data
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pendingCommandsReceiver, new IntentFilter(getString(R.string.kPendingCommandsClearedBroadcast)));
            // commandResponseReceiver and dataRefreshedReceiver each listen to two actions and
            // tell them apart by intent.getAction().
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(commandResponseReceiver, new IntentFilter(getString(R.string.kCommandBroadcast)));
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(commandResponseReceiver, new IntentFilter(getString(R.string.kReadingRequestBroadcast)));
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataRefreshedReceiver, new IntentFilter(getString(R.string.kDataRefreshedBroadcast)));
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataRefreshedReceiver, new IntentFilter(getString(R.string.kGraphDataRefreshedBroadcast)));

            // broadcastReceiver gets these actions on top of those added in updateView; its
            // onReceive dispatches on the action string.
            LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(broadcastReceiver, new IntentFilter(this.getActivity().getString(R.string.kPendingCommandsStartBroadcast)));

            LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(broadcastReceiver, new IntentFilter(this.getActivity().getString(R.string.kPendingCommandsDirBroadcast)));

            LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(broadcastReceiver, new IntentFilter(this.getActivity().getString(R.string.kPendingCommandSISBroadcast)));
            LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(broadcastReceiver, new IntentFilter(this.getActivity().getString(R.string.kPendingCommandDualSISBroadcast)));

            LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(broadcastReceiver, new IntentFilter(this.getActivity().getString(R.string.kPendingCommandsSpeedBroadcast)));
            LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(broadcastReceiver, new IntentFilter(this.getActivity().getString(R.string.kEditorSISBroadcast)));
            LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(broadcastReceiver, new IntentFilter(this.getActivity().getString(R.string.kEditorDualSISBroadcast)));
            LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(broadcastReceiver, new IntentFilter(this.getActivity().getString(R.string.kEditorAutoReverseBroadcast)));

            // A unit-selected broadcast rebuilds the whole screen for the new current unit.
            LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(broadcastReceiver, new IntentFilter(this.getActivity().getString(R.string.kUnitSelectedBroadcast)));
            LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(broadcastReceiver, new IntentFilter(this.getActivity().getString(R.string.kGraphSettingsSentBroadcast)));

            LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(broadcastReceiver, new IntentFilter(this.getActivity().getString(R.string.kWaterAllotmentDownloadedBroadcast)));
            LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(broadcastReceiver, new IntentFilter(this.getActivity().getString(R.string.kWaterReportDownloadedBroadcast)));
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        try {
            if (this.mapView != null) {

                this.mapView.onPause();
            }
        } catch (NullPointerException e) {

        }

        // The graphs segment may have unlocked rotation on a phone, so leaving the screen sets it
        // back: smallest width below 550 dp locks portrait, otherwise the sensor decides.
        GlanceActivity activity = (GlanceActivity) this.getActivity();

        // Phones are locked to portrait, larger screens follow the sensor.
        float smallestWidth = activity.getSmallestWidthDp();
        if (smallestWidth < 550) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        // Graph observers are detached so a paused graph view stops reacting to data changes; the
        // graph branch of dataRefreshedReceiver adds them back after reloading.
        if (this.graphContainerView != null) {
            this.graphContainerView.removeObservers();
        }

        // One unregisterReceiver call removes every filter a receiver was registered with, so the
        // onResume and updateView registrations are all dropped here. Resetting
        // viewReceiversRegistered makes the next updateView register its three receivers again.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pendingCommandsReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(commandResponseReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataRefreshedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(tableListReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(editorReceiver);
        this.viewReceiversRegistered = false;

        // Clearing the flag lets the next onStart send a fresh reading request, which
        // getLastReadingRequestWithPriority skips while the flag is set.
        if (this.thisUnit != null) {
            this.thisUnit.checkForNewReading = false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

		/* This will be needed if we use maps */
        try {
            if (this.mapView != null) {

                this.mapView.onSaveInstanceState(outState);
            }
        } catch (NullPointerException e) {

        }

        // The segment is saved as its R.string id under the key "currentSegment".
        outState.putInt("currentSegment", this.currentSegment);
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();

        try {
            if (this.mapView != null) {

                this.mapView.onLowMemory();
            }
        } catch (NullPointerException e) {

        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Four menu items map to command lists: start alone, start plus forward or reverse
        // direction, or stop. Any other item leaves cmdArray and the message empty, yet the dialog
        // is still shown and true is returned.
        Activity activity = this.getActivity();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, R.style.agsense_alert_dialog_style);
        final ArrayList<String> cmdArray = new ArrayList<String>();

        String message = "";

        if (item.getItemId() == R.id.menu_overview_quick_commands_start) {
            cmdArray.add(activity.getString(R.string.kPCStart));
            message = activity.getString(R.string.send_command_long_title, activity.getString(R.string.start), longClickedUnit.alias);
        } else if (item.getItemId() == R.id.menu_overview_quick_commands_start_fwd) {
            cmdArray.add(activity.getString(R.string.kPCStart));
            cmdArray.add(RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD.toString());
            message = activity.getString(R.string.send_command_long_title, activity.getString(R.string.start_fwd_title), longClickedUnit.alias);
        } else if (item.getItemId() == R.id.menu_overview_quick_commands_start_rev) {
            cmdArray.add(activity.getString(R.string.kPCStart));
            cmdArray.add(RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE.toString());
            message = activity.getString(R.string.send_command_long_title, activity.getString(R.string.start_rev_title), longClickedUnit.alias);
        } else if (item.getItemId() == R.id.menu_overview_quick_commands_stop) {
            cmdArray.add(activity.getString(R.string.kPCStop));
            message = activity.getString(R.string.send_command_long_title, activity.getString(R.string.stop), longClickedUnit.alias);
        }

        alertDialog.setPositiveButton(activity.getResources().getString(R.string.send),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The long-clicked unit is marked as awaiting a reading before the send
                        // thread starts, which also stops getLastReadingRequestWithPriority from
                        // sending its own request when this is the shown unit; the adapter refresh
                        // lets the list redraw the unit.
                        longClickedUnit.checkForNewReading = true;
                        RenraRenApplication.SendPendingCommandsTask sendTask =
                                new RenraRenApplication.SendPendingCommandsTask
                                        (longClickedUnit, cmdArray);
                        Thread sendThread = new Thread(sendTask);
                        sendThread.start();
                        deviceListAdapter.notifyDataSetChanged();
                    }
                });
        alertDialog.setNegativeButton(activity.getResources().getString(R.string.dont_send),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });

        AlertDialog alert = alertDialog.create();
        alert.setTitle(activity.getString(R.string.send_command_title));
        alert.setMessage(message);
        alert.show();

        return true;
    }

    /**
     * Method to show refresh alert
     *
     * @param context
     */
    private void showRefreshAlert(Context context) {
        // Offers to reload the pivot view although pending commands would be dropped: Refresh runs
        // continueWithUIRefresh, Cancel keeps the view and its commands. Touches outside do not
        // close it, so isRefreshAlertShown is cleared only through one of the two buttons.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.agsense_alert_dialog_style);
        alertDialogBuilder.setPositiveButton(getString(R.string.refresh_title), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                continueWithUIRefresh();
                isRefreshAlertShown = false;
                if (refreshAlert != null && refreshAlert.isShowing())
                    dialog.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isRefreshAlertShown = false;
                if (refreshAlert != null && refreshAlert.isShowing())
                    dialog.dismiss();
            }
        });
        refreshAlert = alertDialogBuilder.create();
        refreshAlert.setTitle(getString(R.string.app_name));
        refreshAlert.setMessage(getString(R.string.refresh_alert_message));
        refreshAlert.setCanceledOnTouchOutside(false);
        // A new dialog is built and stored in refreshAlert on each call, but it is shown only when
        // no earlier one is open.
        if (!isRefreshAlertShown) {
            isRefreshAlertShown = true;
            refreshAlert.show();
        }
    }

    private void continueWithUIRefresh() {
        RenraRenApplication app = (RenraRenApplication) getActivity().getApplicationContext();

        // The reload happens only when the unit has a new reading or the refresh manager has
        // nothing pending for it; otherwise the current view stays.
        if (thisUnit.hasNewReading || !app.refreshManager.hasPendingRefresh(thisUnit)) {
            // Clearing the shared copy makes the rebuilt widgets start from the downloaded unit
            // rather than earlier edits.
            app.tempUnit = null;
            // The list position is read from the old deviceView before loadViewForItem replaces
            // it, then applied to the new deviceView's list: index 5 with top -20 puts item 5
            // twenty pixels above the top edge again.
            int index = deviceView.deviceList.getFirstVisiblePosition();
            View v = deviceView.deviceList.getChildAt(0);
            int top = (v == null) ? 0 : v.getTop();
            loadViewForItem(currentSegment);

            deviceView.deviceList.setSelectionFromTop(index, top);
        }
    }

    public void loadViewForItem(int itemID) {

        // The unit is re-read first, so the segment is built from the application's current unit;
        // the orientation rule of onPause is applied again before the graphs segment can change
        // it.
        if (this.getActivity() != null) {
            this.updateUnit();
        }

        GlanceActivity activity = (GlanceActivity) this.getActivity();
        if (activity != null) {
            float smallestWidth = activity.getSmallestWidthDp();
            if (smallestWidth < 550) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }

        // An item the unit does not offer falls back to its default item, so asking for
        // kPumpsSection on a unit without pumps loads the default segment instead. With no unit
        // the request is used as given.
        if (this.thisUnit != null) {
            if (!this.thisUnit.getNavigationItems(true).contains(itemID)) {
                itemID = this.thisUnit.getDefaultNavigationItem(true);
            }
        }

        this.setCurrentSegment(itemID);

        // Observers of the previous graph view are removed before it is dropped, whatever segment
        // comes next.
        if (this.graphContainerView != null) {
            this.graphContainerView.removeObservers();
        }

        LinearLayout.LayoutParams fillLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        switch (itemID) {
            case R.string.kPivotDataSection:

                // A new DeviceView is built on every load. The old map view is paused and
                // destroyed before a new one replaces it; updatePivotMapWidget then needs
                // pivotMapWidgetView to be set and thisUnit to be a PivotController.
                this.deviceView = new DeviceView(this.getActivity(), this);

                this.checkingForNewData = false;

                if (this.mapView != null) {
                    this.mapView.onPause();
                    this.mapView.onDestroy();
                }
                this.mapView = new MapView(this.getActivity());
                this.updatePivotMapWidget();

                // The banners that setupTopLayouts fills live inside each segment view, so these
                // fields are pointed at this view's layouts before it runs; the sensor branch does
                // the same for its views.
                checkingDataLayout = deviceView.checkingDataLayout;
                loadControlLayout = deviceView.loadControlLayout;
                overrideLayout = deviceView.overrideLayout;
                this.setupTopLayouts();


                RenraRenApplication app = (RenraRenApplication) this.getActivity().getApplicationContext();
                // Commands parked by tableListReceiver or editorReceiver are cloned into the new
                // view's adapter and the parked adapter is cleared, so the hand-over happens once.
                // ArrayList.clone is shallow, so the command entries themselves are shared with
                // the parked adapter.
                if (app.currentPendingCmdAdapter != null) {
                    ArrayList cmds = (ArrayList) app.currentPendingCmdAdapter.pendingCmdArray.clone();
                    this.deviceView.pendingCommandView.pendingCommandAdapter.pendingCmdArray = cmds;
                    this.pendingCommandAdapter = this.deviceView.pendingCommandView.pendingCommandAdapter;
                    this.deviceView.pendingCommandView.pendingCommandAdapter.notifyDataSetChanged();
                    app.currentPendingCmdAdapter = null;
                }

                this.deviceView.deviceAdapter.createWidgetArray();
                this.deviceView.deviceAdapter.notifyDataSetChanged();
                containerLayout.removeAllViews();
                containerLayout.addView(deviceView, fillLayout);

                backgroundView.setBackgroundColor(Color.WHITE);

                break;

            case R.string.kSensorSection:

                // Serial units get SerialDeviceView on white, with its own pending command view;
                // any other unit gets SensorsView on light gray. Only the serial branch clears
                // checkingForNewData before setupTopLayouts.
                if (this.thisUnit instanceof SerialUnit) {
                    this.serialDeviceView = new SerialDeviceView(this.getActivity(), this);
                    this.checkingForNewData = false;
                    containerLayout.removeAllViews();
                    containerLayout.addView(serialDeviceView, fillLayout);
                    checkingDataLayout = this.serialDeviceView.checkingDataLayout;
                    loadControlLayout = this.serialDeviceView.loadControlLayout;
                    overrideLayout = this.serialDeviceView.overrideLayout;
                    this.setupTopLayouts();
                    backgroundView.setBackgroundColor(Color.WHITE);
                } else {
                    this.sensorsView = new SensorsView(this.getActivity());

                    containerLayout.removeAllViews();
                    containerLayout.addView(sensorsView, fillLayout);

                    checkingDataLayout = this.sensorsView.checkingDataLayout;
                    loadControlLayout = this.sensorsView.loadControlLayout;
                    overrideLayout = this.sensorsView.overrideLayout;
                    this.setupTopLayouts();
                    backgroundView.setBackgroundColor(this.getActivity().getResources().getColor(R.color.light_gray_background));
                }
                break;

            case R.string.kPumpsSection:

                // thisUnit must be a ValleyPumpController here or the cast fails. Tablets get a
                // white background, phones light gray.
                PumpsContainerView pumpsContainerView = new PumpsContainerView(this.getActivity());
                pumpsContainerView.setUnit((ValleyPumpController) this.thisUnit);
                containerLayout.removeAllViews();
                containerLayout.addView(pumpsContainerView, fillLayout);
                if (activity.getResources().getBoolean(R.bool.isTablet)) {
                    backgroundView.setBackgroundColor(this.getActivity().getResources().getColor(R.color.white));
                } else {
                    backgroundView.setBackgroundColor(this.getActivity().getResources().getColor(R.color.light_gray_background));
                }
                break;

            case R.string.kGraphsSection:
                this.graphContainerView = new GraphContainerView(this.getActivity());

                // An intent left in data opens the graphs with its settings once; otherwise the
                // graph view loads the current unit itself. Data requests start before the view is
                // attached.
                if (this.data != null) {
                    this.graphContainerView.initWithIntent(data);
                    data = null;
                } else {
                    this.graphContainerView.updateUnit();
                }

                this.graphContainerView.executeDataRequests();
                containerLayout.removeAllViews();
                containerLayout.addView(graphContainerView, fillLayout);
                // With system auto-rotate off (ACCELEROMETER_ROTATION 0, also used when unset),
                // phones stay portrait and tablets follow the sensor; with it on, graphs follow
                // the sensor on any screen, so a 360 dp phone can turn to landscape only in this
                // segment. onPause and the next load set phones back to portrait.
                int status = Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                Log.d(TAG, "rotationState = " + status);
                if (status == 0) {
                    float getLargestWidth = activity.getSmallestWidthDp();
                    if (getLargestWidth < 550) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }

                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
                backgroundView.setBackgroundColor(Color.WHITE);
                break;

            case R.string.kGrainBinSection:
                GrainBinContainerView grainBinContainerView = new GrainBinContainerView(this.getActivity());
                // The inner grain bin and soil probe views are kept in fields; showSensorDialog
                // reads soilProbeView, so the soil segment must be loaded before it is called.
                grainBinView = grainBinContainerView.grainBinView;
                containerLayout.removeAllViews();
                containerLayout.addView(grainBinContainerView, fillLayout);
                backgroundView.setBackgroundColor(this.getActivity().getResources().getColor(R.color.light_gray_background));
                break;

            case R.string.kSoilDataSection:
                SoilProbeContainerView soilProbeContainerView = new SoilProbeContainerView(this.getActivity());
                soilProbeView = soilProbeContainerView.soilProbeView;
                containerLayout.removeAllViews();
                containerLayout.addView(soilProbeContainerView, fillLayout);
                backgroundView.setBackgroundColor(this.getActivity().getResources().getColor(R.color.light_gray_background));
                break;

            case R.string.kUnitInfoSection:

                this.unitInfoView = new UnitInfoView(this.getActivity());

                containerLayout.removeAllViews();
                containerLayout.addView(unitInfoView, fillLayout);

                if (activity.getResources().getBoolean(R.bool.isTablet)) {
                    backgroundView.setBackgroundColor(this.getActivity().getResources().getColor(R.color.white));
                } else {
                    backgroundView.setBackgroundColor(this.getActivity().getResources().getColor(R.color.light_gray_background));
                }
                break;
        }

        if (this.getActivity() != null) {
            ((GlanceActivity) this.getActivity()).supportInvalidateOptionsMenu();
        }
    }

    /**
     * Needs loadControlLayout and overrideLayout pointing at the shown segment's banners, as
     * loadViewForItem arranges. The two banners never show together: the load control banner needs
     * no override pending or active, the override banner needs one, so underLoadControl with
     * underOverride shows only the override banner.
     */
    public void setupTopLayouts() {
        GlanceActivity activity = (GlanceActivity) this.getActivity();

        // This flag is set to true after the command is successfully sent in the response receiver
        // and reset to false in loadViewForItem()
        if (this.checkingForNewData) {
            // The checking bar is raised only on the pivot data and sensor segments, the two where
            // commandResponseReceiver sets the flag.
            if (this.currentSegment == R.string.kPivotDataSection || this.currentSegment == R.string.kSensorSection) {
                String title = this.getString(R.string.checking_data_title);

                activity.loadingBarView.setViewModel(title, false, true, false, -1, R.color.agsense_light_green);
                activity.loadingBarView.show();
            }
        }

        if (this.thisUnit.loadControlMonitorEnabled && (this.thisUnit.pendingLoadControl || this.thisUnit.underLoadControl) && !this.thisUnit.pendingOverride && !this.thisUnit.underOverride) {
            this.setupLoadControlLayout();
            this.loadControlLayout.setVisibility(View.VISIBLE);
        } else {
            this.loadControlLayout.setVisibility(View.GONE);
        }

        if (this.thisUnit.loadControlMonitorEnabled && (this.thisUnit.pendingOverride || this.thisUnit.underOverride)) {
            this.setupOverrideLayout();
            this.overrideLayout.setVisibility(View.VISIBLE);
        } else {
            this.overrideLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the banner from the first event of loadControlArray only; with no events it returns
     * before touching any label. Under load control the banner is yellow, when only approaching it
     * the banner is gray.
     */
    public void setupLoadControlLayout() {
        TextView titleLabel = (TextView) loadControlLayout.findViewById(R.id.load_control_title_label);
        TextView dateLabel = (TextView) loadControlLayout.findViewById(R.id.load_control_date_label);
        Button loadControlButton = (Button) loadControlLayout.findViewById(R.id.load_control_button);
        ImageView loadControlIcon = (ImageView) loadControlLayout.findViewById(R.id.load_control_icon);

        // Both formatters use the unit's timezone rather than the phone's; start and stop each
        // become time, a space and the short date, and are joined with " - ".
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        dateFormat.setTimeZone(this.thisUnit.timezone);
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        timeFormat.setTimeZone(this.thisUnit.timezone);

        String unknownString = "";
        String startDateString = unknownString;
        String endDateString = unknownString;

        if (this.thisUnit.loadControlArray == null || this.thisUnit.loadControlArray.size() == 0) {
            return;
        }

        LoadControlEvent event = this.thisUnit.loadControlArray.get(0);

        if (this.thisUnit.underLoadControl) {
            titleLabel.setText(this.getActivity().getString(R.string.under_load_control_title));
            loadControlIcon.setImageResource(R.drawable.load_control_yellow);
            loadControlLayout.setBackgroundColor(getResources().getColor(R.color.agsense_alert_yellow));
            loadControlButton.setBackgroundColor(getResources().getColor(R.color.agsense_yellow));
        } else {
            titleLabel.setText(this.getActivity().getString(R.string.approaching_load_control_title));
            loadControlIcon.setImageResource(R.drawable.load_control_grey);
            loadControlLayout.setBackgroundColor(getResources().getColor(R.color.agsense_alert_gray));
            loadControlButton.setBackgroundColor(getResources().getColor(R.color.agsense_dark_text_color));
        }

        // A formatting failure, such as a missing date, replaces only that half of the range with
        // the unknown string.
        try {
            startDateString = timeFormat.format(event.startDate) + " " + dateFormat.format(event.startDate);
        } catch (Exception e) {
            startDateString = this.getActivity().getString(R.string.unknown_title);
        }

        try {
            endDateString = timeFormat.format(event.stopDate) + " " + dateFormat.format(event.stopDate);
        } catch (Exception e) {
            endDateString = this.getActivity().getString(R.string.unknown_title);
        }

        dateLabel.setText(startDateString + " - " + endDateString);

        boolean canOverride;

        // With the new API, the button needs the event's permission plus the
        // kLoadControlCmdAbility command on the unit; otherwise the event's permission plus
        // allowsControl. When not allowed the button is hidden.
        if (((RenraRenApplication) this.getActivity().getApplicationContext()).useNewAPI) {
            canOverride = event.allowsOverride && thisUnit.hasAvailableCommandForKey(this.getString(R.string.kLoadControlCmdAbility), null);
        } else {
            canOverride = event.allowsOverride && this.thisUnit.allowsControl();
        }

        if (canOverride) {
            loadControlButton.setVisibility(View.VISIBLE);
        } else {
            loadControlButton.setVisibility(View.GONE);
        }

        // setOnClickListener replaces the previous listener, so calling setup again does not stack
        // handlers.
        loadControlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlanceActivity activity = (GlanceActivity) DeviceFragment.this.getActivity();
                activity.presentLoadControlActivity();
            }
        });
    }

    /**
     * Mirrors setupLoadControlLayout for the override from getCurrentLoadControlOverride; a null
     * override returns with the labels untouched. Unlike the load control banner, whether the
     * button shows depends only on the unit, not on an event flag.
     */
    public void setupOverrideLayout() {
        TextView titleLabel = (TextView) overrideLayout.findViewById(R.id.override_title_label);
        TextView dateLabel = (TextView) overrideLayout.findViewById(R.id.override_date_label);
        Button overrideButton = (Button) overrideLayout.findViewById(R.id.override_button);

        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        dateFormat.setTimeZone(this.thisUnit.timezone);
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        timeFormat.setTimeZone(this.thisUnit.timezone);

        String unknownString = "";
        String startDateString = unknownString;
        String endDateString = unknownString;

        LoadControlOverride override = this.thisUnit.getCurrentLoadControlOverride();

        if (override == null) {
            return;
        }

        titleLabel.setText(this.getActivity().getString(R.string.load_control_override_title));

        try {
            startDateString = timeFormat.format(override.startDate) + " " + dateFormat.format(override.startDate);
        } catch (Exception e) {
            startDateString = this.getActivity().getString(R.string.unknown_title);
        }

        try {
            endDateString = timeFormat.format(override.stopDate) + " " + dateFormat.format(override.stopDate);
        } catch (Exception e) {
            endDateString = this.getActivity().getString(R.string.unknown_title);
        }

        dateLabel.setText(startDateString + " - " + endDateString);

        boolean canOverride;

        if (((RenraRenApplication) this.getActivity().getApplicationContext()).useNewAPI) {
            canOverride = this.thisUnit.hasAvailableCommandForKey(this.getString(R.string.kLoadControlCmdAbility), null);
        } else {
            canOverride = this.thisUnit.allowsControl();
        }

        if (canOverride) {
            overrideButton.setVisibility(View.VISIBLE);
        } else {
            overrideButton.setVisibility(View.GONE);
        }

        overrideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlanceActivity activity = (GlanceActivity) DeviceFragment.this.getActivity();
                activity.presentLoadControlActivity();
            }
        });
    }

    /**
     * Does nothing until updateView has created the adapter; then pushes displayedUserGroups into
     * it and redraws.
     */
    public void updateList() {
        if (this.deviceListView != null) {
            if (this.deviceListAdapter != null) {
                this.deviceListAdapter.setUserGroups(this.displayedUserGroups);
                this.deviceListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * With no host or a host other than GlanceActivity, thisUnit keeps its old value; otherwise it
     * becomes the application's current unit, which may be null.
     */
    public void updateUnit() {

        if (this.getActivity() != null && this.getActivity() instanceof GlanceActivity) {
            this.thisUnit = ((RenraRenApplication) (this.getActivity().getApplicationContext())).getCurrentUnit();
        }
    }

    public void updatePivotMapWidget() {
        // Replace the pivot widget's own map view with this fragment's map view.
        PivotController thisPivotController = (PivotController) this.thisUnit;

        // The widget gets the live unit, a copy to edit, and this fragment's
        // pendingCommandAdapter; within loadViewForItem that field is only updated after this
        // call, when parked commands are restored.
        PivotController tempPivotController = (PivotController) thisPivotController.copy();

        this.pivotMapWidgetView.mContext = this.thisUnit.context;
        this.pivotMapWidgetView.thisActivity = this.getActivity();

        this.pivotMapWidgetView.setUnitandTempUnit(thisPivotController, tempPivotController, this.pendingCommandAdapter);

        // The widget's own map view is taken out of its FrameLayout and this fragment's map view
        // is added in its place with the same layout params, so the widget shows the map this
        // fragment drives. The widget map view must have a FrameLayout parent or the casts fail.
        MapView pivotWidgetMapView = this.pivotMapWidgetView.mapView;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pivotWidgetMapView.getLayoutParams();
        FrameLayout parent = (FrameLayout) pivotWidgetMapView.getParent();
        parent.removeView(this.mapView);
        parent.removeView(pivotWidgetMapView);
        parent.addView(this.mapView, layoutParams);

        try {
            // The new map view is driven by hand: created from lastInstanceState, resumed, then
            // asked for its map asynchronously. onMapReady sets a hybrid map with gestures, zoom
            // controls and compass off, then places camera and overlay through updateMapRegion.
            this.mapView.onCreate(this.lastInstanceState);
            this.mapView.onResume();

            this.mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    pivotMap = googleMap;

                    if (pivotMap != null) {
                        pivotMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_HYBRID);
                        pivotMap.getUiSettings().setAllGesturesEnabled(false);
                        pivotMap.getUiSettings().setCompassEnabled(false);
                        pivotMap.getUiSettings().setZoomControlsEnabled(false);
                        pivotMap.getUiSettings().setZoomGesturesEnabled(false);
                        pivotMap.getUiSettings().setScrollGesturesEnabled(false);
                        updateMapRegion();
                    }
                }
            });

            System.err.println("The mapView was created");
        } catch (NullPointerException e) {
            System.err.println("The mapView wasn't created");
        }
    }

    /**
     * Lets the user pick which soil probe measurement type soilProbeView shows; soilProbeView must
     * come from the soil segment. The current type is pre-checked: types [A, B, C] with B shown
     * give currentSelection 1, and a type not in the list leaves -1, nothing checked.
     */
    public void showSensorDialog() {

        AlertDialog.Builder sensorDialog = new AlertDialog.Builder(this.getActivity(), R.style.agsense_alert_dialog_style);
        sensorDialog.setTitle(this.getActivity().getString(R.string.sensor_type_title));

        final ArrayList<RenraRenApplication.soilProbeMeasurementType> sensorTypeList = this.soilProbeView.thisUnit.soilProbe.getSensorTypeArray();
        final CharSequence[] sensorArray = new CharSequence[sensorTypeList.size()];

        int currentSelection = -1;

        for (int i = 0; i < sensorTypeList.size(); i++) {
            sensorArray[i] = sensorTypeList.get(i).toString(this.getActivity());
            if (sensorTypeList.get(i) == this.soilProbeView.sensorType) {
                currentSelection = i;
            }
        }

        // Tapping an item only moves the check mark; the choice is read from the list view when OK
        // is pressed, so Cancel leaves the type unchanged.
        sensorDialog.setSingleChoiceItems(sensorArray, currentSelection, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        sensorDialog.setPositiveButton(this.getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ListView modeList = ((AlertDialog) dialog).getListView();
                int checkedItemPosition = modeList.getCheckedItemPosition();
                // OK with nothing checked does nothing.
                if (checkedItemPosition == ListView.INVALID_POSITION) {
                    return;
                }
                RenraRenApplication.soilProbeMeasurementType measurementType = sensorTypeList.get(checkedItemPosition);
                // The new type relabels the probe view and runs its rotate animation on the
                // measurement label.
                soilProbeView.sensorType = measurementType;
                soilProbeView.assignSensorLabels();
                soilProbeView.mMeasurementLabel.startAnimation(soilProbeView.mMeasurementRotate);
            }
        });

        sensorDialog.setNegativeButton(this.getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }

        });

        sensorDialog.create().show();
    }

    /**
     * Sends the sensor settings edited in sensorsView, which exists only after the sensor segment
     * of a non-serial unit has loaded, for thisUnit. No closes the dialog without sending.
     */
    public void showConfirmSensorDialog() {

        AlertDialog.Builder confirmSensorAlert = new AlertDialog.Builder(this.getActivity(), R.style.agsense_alert_dialog_style);
        confirmSensorAlert.setTitle(this.getActivity().getString(R.string.save_sensor_properties_title));
        confirmSensorAlert.setMessage(this.getActivity().getString(R.string.save_sensor_properties_message, this.thisUnit.alias));

        confirmSensorAlert.setPositiveButton(this.getActivity().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Create a temporary unit with all of the new properties. 
                Unit tempUnit = thisUnit.copy();

                // Simply go through each analog sensor and assign them,
                // Then repeat for digital
                for (int i = 0; i < sensorsView.sensorAdapter.analogSensors.size(); i++) {
                    // inputNum is one-based: input 1 goes to index 0, input 4 to index 3. Slots
                    // with no matching adapter sensor are left as copy() produced them.
                    AnalogSensor analogSensor = sensorsView.sensorAdapter.analogSensors.get(i);
                    tempUnit.analogSensors[analogSensor.inputNum - 1] = analogSensor;
                }

                for (int i = 0; i < sensorsView.sensorAdapter.digitalSensors.size(); i++) {
                    DigitalSensor digitalSensor = sensorsView.sensorAdapter.digitalSensors.get(i);
                    tempUnit.digitalSensors[digitalSensor.inputNum - 1] = digitalSensor;
                }

                // Field commanders also get psil and psih from the low and high triggers of analog
                // sensor 1 (index 0), after the loop above has placed the edited sensor there.
                if (thisUnit.isFieldCommander()) {
                    FieldCommander commander = (FieldCommander) tempUnit;
                    AnalogSensor sensor = commander.analogSensors[0];

                    commander.psil = sensor.lowTrigger;
                    commander.psih = sensor.highTrigger;
                }

                // Sending happens on a background thread; no result is handled in this method.
                RenraRenApplication.SendAliasTriggerTask tempUnitPropertiesTask = new RenraRenApplication.SendAliasTriggerTask(tempUnit);
                Thread tempPropertiesThread = new Thread(tempUnitPropertiesTask);

                tempPropertiesThread.start();
            }
        });

        confirmSensorAlert.setNegativeButton(this.getActivity().getString(R.string.no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        confirmSensorAlert.create().show();
    }

    /**
     * Needs an attached GlanceActivity, since the options menu is invalidated through it.
     */
    public void setCurrentSegment(int aCurrentSegment) {
        this.currentSegment = aCurrentSegment;

        ((GlanceActivity) this.getActivity()).supportInvalidateOptionsMenu();
    }

    /**
     * Unavailable or owner-locked units only show an alert and leave the current unit unchanged.
     * Otherwise the unit becomes current, the application's table and shared tempUnit are cleared,
     * and the activity runs its unit requests.
     */
    @Override
    public void onUnitClick(Unit unit) {
        Log.d("DeviceFragment", "Inside onGlanceViewClick");
        RenraRenApplication app = (RenraRenApplication) this.getActivity().getApplication();
        GlanceActivity activity = (GlanceActivity) this.getActivity();

        if (unit.unavailableFlag) {
            activity.showUnitUnavailableAlert();
            return;
        }

        if (unit.ownerLockedFlag) {
            activity.showOwnerLockedAlert();
            return;
        }

        app.setCurrentUnit(unit.identifier);
        app.currentTable = null;
        app.tempUnit = null; // Nullify tempUnit so that data can be populated fresh on pages coming under it.

        Intent intent = new Intent(this.getActivity().getString(R.string.kUnitSelectedBroadcast));

        activity.executeUnitRequests();
    }

    @Override
    public void onUnitLongClick(Unit unit) {
        // Stored for onContextItemSelected, which acts on the unit long-clicked last.
        this.longClickedUnit = unit;
    }

    public void expandGroups() {
    }

    // Base method for device screen broadcasts
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can arrive after detach; without an activity nothing is done, since every
            // branch needs it for strings and casts.
            if (DeviceFragment.this.getActivity() == null) {
                return;
            }

            if (intent.getAction().equals(DeviceFragment.this.getActivity().getString(R.string.kFastReadingBroadcast))) {

                // Fast readings can arrive in bursts, so the list is redrawn at most once per 1500
                // ms: with updateTime 10000, a reading at 11000 skips the redraw, one at 11600
                // redraws and moves updateTime to 11600.
                long currentTime = System.currentTimeMillis();
                DeviceFragment.this.expandGroups();

                if ((currentTime - DeviceFragment.this.updateTime) > 1500) {
                    DeviceFragment.this.updateList();
                    DeviceFragment.this.updateTime = System.currentTimeMillis();
                }

                if (DeviceFragment.this.getActivity() != null) {
                    GlanceActivity glanceActivity = (GlanceActivity) DeviceFragment.this.getActivity();

                    DeviceFragment.this.updateUnit();
                    // Readings that unitsMatch does not tie to the current unit stop here, before
                    // any loading bar change.
                    if (!glanceActivity.unitsMatch(intent, DeviceFragment.this.thisUnit)) {
                        // Old readings, just ignore them
                        return;
                    } else {
                        boolean isFlowMeter = false;

                        // A unit counts as having a flow meter when any digital sensor slot has
                        // type DIGITAL_FLOW_METER.
                        for (int i = 0; i < DeviceFragment.this.thisUnit.digitalSensors.length; i++) {
                            if (DeviceFragment.this.thisUnit.digitalSensors[i].type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
                                isFlowMeter = true;
                                break;
                            }
                        }

                        // For a CropLink with a flow meter the loading bar keeps running here; the
                        // kWaterReportDownloadedBroadcast branch below reloads the serial list and
                        // finishes the bar once the report arrives.
                        if (DeviceFragment.this.thisUnit.isCropLink() && isFlowMeter) {
                            CropLink cropLinkUnit = (CropLink) DeviceFragment.this.thisUnit;

                            // Fire off a Water Report before any further processing.
                            RenraRenApplication.WaterReportRequestTask waterReportRequestTask = new RenraRenApplication.WaterReportRequestTask(cropLinkUnit);
                            Thread waterReportThread = new Thread(waterReportRequestTask);
                            waterReportThread.start();

                            return; // don't do anything else here.
                        }

                        // Only a bar that is still active becomes the download-complete check
                        // mark, which closes after 1000 ms.
                        if (glanceActivity.loadingBarView.isActive) {
                            String message = DeviceFragment.this.getContext().getString(R.string.download_complete);
                            glanceActivity.loadingBarView.setViewModel(message, false, false, true, R.drawable.green_checkmark, R.color.agsense_light_green);
                            glanceActivity.loadingBarView.show();
                            glanceActivity.loadingBarView.dismiss(1000);
                        }
                    }
                } else {
                    return;
                }
            } else if (intent.getAction().equals(DeviceFragment.this.getActivity().getString(R.string.kRefreshDataBroadcast))) {

                DeviceFragment.this.updateList();

            } else if (intent.getAction().equals(DeviceFragment.this.getActivity().getString(R.string.kPendingCommandsStartBroadcast))) {
                // The extra defaults to false when absent; the start widget is told only if it
                // exists.
                boolean startSelected = intent.getBooleanExtra("startSelected", false);

                if (DeviceFragment.this.wfpWidgetView != null) {
                    DeviceFragment.this.wfpWidgetView.startCommandAdded(startSelected);
                }
            } else if (intent.getAction().equals(DeviceFragment.this.getActivity().getString(R.string.kPendingCommandsDirBroadcast))) {

                // Direction and speed changes both re-setup whichever of the SIS, dual SIS and
                // auto-reverse widgets exist.
                if (DeviceFragment.this.sisWidgetView != null) {
                    DeviceFragment.this.sisWidgetView.setupView();
                }

                if (DeviceFragment.this.dualSISWidgetView != null) {
                    DeviceFragment.this.dualSISWidgetView.setupView();
                }

                if (DeviceFragment.this.autoReverseWidgetView != null) {
                    DeviceFragment.this.autoReverseWidgetView.setupView();
                }

            } else if (intent.getAction().equals(DeviceFragment.this.getActivity().getString(R.string.kPendingCommandsSpeedBroadcast))) {

                if (DeviceFragment.this.sisWidgetView != null) {
                    DeviceFragment.this.sisWidgetView.setupView();
                }

                if (DeviceFragment.this.dualSISWidgetView != null) {
                    DeviceFragment.this.dualSISWidgetView.setupView();
                }

                if (DeviceFragment.this.autoReverseWidgetView != null) {
                    DeviceFragment.this.autoReverseWidgetView.setupView();
                }

            } else if (intent.getAction().equals(DeviceFragment.this.getActivity().getString(R.string.kWaterAllotmentDownloadedBroadcast))) {

                if (DeviceFragment.this.yearlyAllotmentWidgetView != null) {
                    DeviceFragment.this.yearlyAllotmentWidgetView.setupView();
                }

            } else if (intent.getAction().equals(DeviceFragment.this.getActivity().getString(R.string.kWaterReportDownloadedBroadcast))) {
                if (DeviceFragment.this.getActivity() != null) {
                    GlanceActivity glanceActivity = (GlanceActivity) DeviceFragment.this.getActivity();

                    DeviceFragment.this.updateUnit();
                    if (!glanceActivity.unitsMatch(intent, DeviceFragment.this.thisUnit)) {
                        // Old readings, just ignore them
                        return;
                    }

                    // Only a serial device view that has an adapter is refreshed, by rebuilding
                    // its cell bank and redrawing.
                    if (DeviceFragment.this.serialDeviceView != null && DeviceFragment.this.serialDeviceView.deviceAdapter != null) {
                        // if the chart is on screen, reload it.
                        SerialDeviceAdapter deviceAdapter = (SerialDeviceAdapter) DeviceFragment.this.serialDeviceView.deviceAdapter;
                        deviceAdapter.createCellBank();
                        deviceAdapter.notifyDataSetChanged();
                    }

                    if (glanceActivity.loadingBarView.isActive) {
                        String message = DeviceFragment.this.getContext().getString(R.string.download_complete);
                        glanceActivity.loadingBarView.setViewModel(message, false, false, true, R.drawable.green_checkmark, R.color.agsense_light_green);
                        glanceActivity.loadingBarView.show();
                        glanceActivity.loadingBarView.dismiss(1000);
                    }
                }
            } else if (intent.getAction().equals(DeviceFragment.this.getActivity().getString(R.string.kUnitSelectedBroadcast))) {

                // Selecting a unit rebuilds the screen with its default segment and updates the
                // action bar title.
                DeviceFragment.this.updateUnit();
                DeviceFragment.this.updateView();
                ((GlanceActivity) DeviceFragment.this.getActivity()).updateActionBarTitle(1);
            } else if (intent.getAction().equals(DeviceFragment.this.getActivity().getString(R.string.kGraphSettingsSentBroadcast))) {
                // Only accepted graph settings start a data refresh, and it runs without the
                // refresh animation.
                if (intent.getBooleanExtra("good", false)) {
                    // only send a refresh broadcast of the settings are correct.
                    GlanceActivity glanceActivity = (GlanceActivity) DeviceFragment.this.getActivity();

                    boolean showAnim = false;
                    glanceActivity.refreshData(showAnim);
                }
            }

        }

    };

    /**
     * When pending commands are cleared, the shown pivot data view or serial sensor view rebuilds
     * its widgets and the long refresh timer starts; other segments ignore the broadcast.
     */
    private BroadcastReceiver pendingCommandsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(DeviceFragment.this.getActivity().getString(R.string.kPendingCommandsClearedBroadcast))) {
                if (DeviceFragment.this.currentSegment == R.string.kPivotDataSection && DeviceFragment.this.deviceView != null) {
                    // initView runs first so deviceAdapter.tempUnit already holds the new copy
                    // when it is handed on below.
                    DeviceFragment.this.deviceView.deviceAdapter.initView();
                    // Later commands go out with the widgets' fresh copy of the unit.
                    DeviceFragment.this.deviceView.pendingCommandView.tempUnit = DeviceFragment.this.deviceView.deviceAdapter.tempUnit;
                    DeviceFragment.this.deviceView.pendingCommandView.pendingCommandAdapter.tempUnit = DeviceFragment.this.deviceView.deviceAdapter.tempUnit;
                    DeviceFragment.this.deviceView.deviceAdapter.notifyDataSetChanged();
                    RenraRenApplication app = (RenraRenApplication) DeviceFragment.this.getActivity().getApplicationContext();
                    app.startLongRefreshTimer();

                } else if (DeviceFragment.this.thisUnit instanceof SerialUnit && DeviceFragment.this.currentSegment == R.string.kSensorSection && DeviceFragment.this.serialDeviceView != null) {
                    DeviceFragment.this.serialDeviceView.deviceAdapter.initView();
                    DeviceFragment.this.serialDeviceView.deviceAdapter.notifyDataSetChanged();

                    RenraRenApplication app = (RenraRenApplication) DeviceFragment.this.getActivity().getApplicationContext();
                    app.startLongRefreshTimer();
                }
            }
        }

    };

    /**
     * Branches are tried in order: pivot data view, pivot sensors, serial sensors, pumps or unit
     * info, then any other segment for reading requests only, so a command response on graphs,
     * grain bin or soil does nothing. The "good" extra defaults to false, so a response without it
     * counts as failed.
     */
    private BroadcastReceiver commandResponseReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Make sure it's good
            boolean goodCommand = intent.getBooleanExtra("good", false);

            if (DeviceFragment.this.currentSegment == R.string.kPivotDataSection && DeviceFragment.this.deviceView != null) {

                // The adapter stops waiting whatever the outcome. On success the pending list is
                // emptied and checkingForNewData set, so setupTopLayouts shows the checking-data
                // bar until the view is rebuilt.
                DeviceFragment.this.deviceView.pendingCommandView.pendingCommandAdapter.waitingForCommandResponse = false;

                String title = "";
                if (goodCommand) {
                    title = DeviceFragment.this.getActivity().getString(R.string.command_sent_title);
                    DeviceFragment.this.deviceView.pendingCommandView.pendingCommandAdapter.pendingCmdArray = new ArrayList<>();
                    DeviceFragment.this.deviceView.pendingCommandView.pendingCommandAdapter.notifyDataSetChanged();

                    DeviceFragment.this.checkingForNewData = true;
                    DeviceFragment.this.setupTopLayouts();
                } else {
                    // Show alert
                    title = DeviceFragment.this.getActivity().getString(R.string.command_not_sent_title);

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(DeviceFragment.this.getActivity(), R.style.agsense_alert_dialog_style);

                    AlertDialog alert;
                    String alertMessage;

                    alertDialog.setIcon(R.drawable.yellow_alert);
                    // set ok button click listener
                    alertDialog.setPositiveButton(DeviceFragment.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    alertDialog.setInverseBackgroundForced(true);
                    alert = alertDialog.create();

                    String alertTitle = DeviceFragment.this.getString(R.string.command_not_sent_title);
                    // The error text in the intent is shown when present; a missing or empty one
                    // falls back to the generic not-sent message.
                    String message = intent.getStringExtra("error");

                    if (message == null || message.equals("")) {
                        message = DeviceFragment.this.getString(R.string.command_not_sent_message);
                    }

                    alertMessage = message;

                    alert.setTitle(alertTitle);
                    alert.setMessage(alertMessage);
                    alert.show();
                }
                // Both outcomes end with the pending command view retitled and stowed.
                String headerLabel = title;
                DeviceFragment.this.deviceView.pendingCommandView.pendingCommandAdapter.updateTitleLabel(headerLabel);
                DeviceFragment.this.deviceView.stowPendingCommandView();
            } else if (DeviceFragment.this.thisUnit instanceof PivotController && DeviceFragment.this.currentSegment == R.string.kSensorSection && DeviceFragment.this.sensorsView != null) {
                // Commands from a pivot's sensor list only refresh that list and show an alert; no
                // checking-data bar is raised.
                DeviceFragment.this.sensorsView.sensorAdapter.notifyUnitChanged();

                String message = "";
                String title = "";

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(DeviceFragment.this.getActivity(), R.style.agsense_alert_dialog_style);
                // set ok button click listener
                alertDialog.setPositiveButton(DeviceFragment.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                if (goodCommand) {
                    title = DeviceFragment.this.getString(R.string.command_sent_title);
                    message = DeviceFragment.this.getString(R.string.command_sent_message);
                } else {
                    alertDialog.setIcon(R.drawable.yellow_alert);
                    title = DeviceFragment.this.getString(R.string.command_not_sent_title);
                    message = DeviceFragment.this.getString(R.string.command_not_sent_message);
                }

                AlertDialog alert = alertDialog.create();
                alert.setTitle(title);
                alert.setMessage(message);
                alert.show();
            } else if (DeviceFragment.this.thisUnit instanceof SerialUnit && DeviceFragment.this.currentSegment == R.string.kSensorSection && DeviceFragment.this.serialDeviceView != null) {

                // Same flow as the pivot data branch, except that a failure always shows the
                // generic message and reads no error extra.
                DeviceFragment.this.serialDeviceView.pendingCommandView.pendingCommandAdapter.waitingForCommandResponse = false;

                String title = "";

                if (goodCommand) {
                    title = DeviceFragment.this.getActivity().getString(R.string.command_sent_title);
                    DeviceFragment.this.serialDeviceView.pendingCommandView.pendingCommandAdapter.pendingCmdArray = new ArrayList<>();
                    DeviceFragment.this.serialDeviceView.pendingCommandView.pendingCommandAdapter.notifyDataSetChanged();

                    DeviceFragment.this.checkingForNewData = true;
                    DeviceFragment.this.setupTopLayouts();

                } else {
                    // Show alert
                    title = DeviceFragment.this.getActivity().getString(R.string.command_not_sent_title);

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(DeviceFragment.this.getActivity(), R.style.agsense_alert_dialog_style);

                    AlertDialog alert;
                    String alertMessage;

                    alertDialog.setIcon(R.drawable.yellow_alert);
                    // set ok button click listener
                    alertDialog.setPositiveButton(DeviceFragment.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    alertDialog.setInverseBackgroundForced(true);
                    alert = alertDialog.create();

                    String alertTitle = DeviceFragment.this.getString(R.string.command_not_sent_title);

                    alertMessage = DeviceFragment.this.getString(R.string.command_not_sent_message);
                    alert.setTitle(alertTitle);
                    alert.setMessage(alertMessage);
                    alert.show();
                }

                String headerLabel = title;

                DeviceFragment.this.serialDeviceView.pendingCommandView.pendingCommandAdapter.updateTitleLabel(headerLabel);
                DeviceFragment.this.serialDeviceView.stowPendingCommandView();
            } else if (DeviceFragment.this.currentSegment == R.string.kPumpsSection
                    || (DeviceFragment.this.currentSegment == R.string.kUnitInfoSection
                    && DeviceFragment.this.unitInfoView != null)) {

                // The pumps segment qualifies without a view check; unit info needs unitInfoView
                // to exist.
                String message = "";

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(DeviceFragment.this.getActivity(), R.style.agsense_alert_dialog_style);
                // set ok button click listener
                alertDialog.setPositiveButton(DeviceFragment.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                String title = "";
                if (goodCommand) {
                    title = DeviceFragment.this.getString(R.string.command_sent_title);
                    message = DeviceFragment.this.getString(R.string.command_sent_message);

                    // Only the reset alarms command clears them, not a reading request.
                    if (DeviceFragment.this.currentSegment == R.string.kUnitInfoSection
                            && intent.getAction().equals(DeviceFragment.this.getString(R.string.kCommandBroadcast))) {
                        DeviceFragment.this.unitInfoView.resetAlarms();
                    }

                } else {
                    alertDialog.setIcon(R.drawable.yellow_alert);
                    title = DeviceFragment.this.getString(R.string.command_not_sent_title);
                    message = DeviceFragment.this.getString(R.string.command_not_sent_message);
                }

                AlertDialog alert = alertDialog.create();
                alert.setTitle(title);
                alert.setMessage(message);
                alert.show();
            } else if (intent.getAction().equals(DeviceFragment.this.getActivity().getString(R.string.kReadingRequestBroadcast))) {
                // Reading requests sent from a segment not matched above still get a sent or
                // not-sent alert.
                String message = "";

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(DeviceFragment.this.getActivity(), R.style.agsense_alert_dialog_style);
                // set ok button click listener
                alertDialog.setPositiveButton(DeviceFragment.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                String title = "";
                if (goodCommand) {
                    title = DeviceFragment.this.getString(R.string.command_sent_title);
                    message = DeviceFragment.this.getString(R.string.command_sent_message);
                } else {
                    alertDialog.setIcon(R.drawable.yellow_alert);
                    title = DeviceFragment.this.getString(R.string.command_not_sent_title);
                    message = DeviceFragment.this.getString(R.string.command_not_sent_message);
                }

                AlertDialog alert = alertDialog.create();
                alert.setTitle(title);
                alert.setMessage(message);
                alert.show();
            }
        }

    };

    private BroadcastReceiver dataRefreshedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (DeviceFragment.this.getActivity() == null) {
                return;
            }

            // An intent naming another unit is ignored: unitIdentifier 42 while
            // thisUnit.identifier is 17 returns here. An intent without the extra applies to the
            // shown unit.
            if (intent.hasExtra("unitIdentifier")) {
                int identifier = intent.getIntExtra("unitIdentifier", -1);

                if (identifier != DeviceFragment.this.thisUnit.identifier) {
                    return; // The data being refreshed is not for this unit.
                }
            }

            RenraRenApplication app = (RenraRenApplication) DeviceFragment.this.getActivity().getApplicationContext();
            // The action bar is refreshed from the application's current unit, with the display
            // serial in white under the alias; an unavailable unit also raises its alert.
            Unit currentUnit = app.getCurrentUnit();

            GlanceActivity activity = (GlanceActivity) DeviceFragment.this.getActivity();
            ActionBar actionBar = activity.getSupportActionBar();
            actionBar.setTitle(currentUnit.alias);

            actionBar.setSubtitle(Html.fromHtml("<font color=\"#ffffff\">" + currentUnit.getSerialForDisplay() + "</font>"));

            if (currentUnit.unavailableFlag) {
                activity.showUnitUnavailableAlert();
            }

            switch (DeviceFragment.this.currentSegment) {
                case R.string.kGraphsSection:
                    // Load the graph view again after the graph data has been refreshed.
                    if (intent.getAction().equals(DeviceFragment.this.getActivity().getString(R.string.kGraphDataRefreshedBroadcast))) {
                        // loadViewForItem below replaces graphContainerView with a new view and
                        // removes the old one's observers, so addObservers must come after it to
                        // attach to the view now shown.
                        DeviceFragment.this.graphContainerView.thisUnit = currentUnit;
                        DeviceFragment.this.graphContainerView.graphView.thisUnit = currentUnit;
                        DeviceFragment.this.graphContainerView.graphView.setDateRangeForType(DeviceFragment.this.graphContainerView.graphView.dateRange);
                        DeviceFragment.this.graphContainerView.graphView.graphAxesView.invalidate();
                        currentUnit.checkForNewReading = false;
                        DeviceFragment.this.loadViewForItem(DeviceFragment.this.currentSegment);
                        DeviceFragment.this.graphContainerView.addObservers();
                    }
                    break;

                case R.string.kSensorSection:
                    // A pivot's sensors (SensorsView) have no serial device list: they reload as
                    // the other segments do.
                    if (!(DeviceFragment.this.thisUnit instanceof SerialUnit)) {
                        currentUnit.checkForNewReading = false;
                        app.tempUnit = null;
                        DeviceFragment.this.loadViewForItem(DeviceFragment.this.currentSegment);
                        break;
                    }
                    // Serial sensors reload only when a new reading is in or no refresh is pending
                    // for the unit, keeping the list's scroll position across the rebuild as
                    // continueWithUIRefresh does for the pivot list.
                    if (currentUnit.hasNewReading || !app.refreshManager.hasPendingRefresh(currentUnit)) {
                        currentUnit.checkForNewReading = false;

                        app.tempUnit = null;
                        int index = DeviceFragment.this.serialDeviceView.deviceList.getFirstVisiblePosition();
                        View v = DeviceFragment.this.serialDeviceView.deviceList.getChildAt(0);
                        int top = (v == null) ? 0 : v.getTop();
                        DeviceFragment.this.loadViewForItem(DeviceFragment.this.currentSegment);

                        // Restore the previous scroll position of the list
                        DeviceFragment.this.serialDeviceView.deviceList.setSelectionFromTop(index, top);
                    }
                    break;
                case R.string.kPivotDataSection:

                    // if there was a graph data refresh there is nothing to reload here
                    if (intent.getAction().equals(DeviceFragment.this.getActivity().getString(R.string.kGraphDataRefreshedBroadcast))) {
                        return;
                    }

                    // ask before refreshing if there are any pending commands that would be lost
                    if (DeviceFragment.this.deviceView != null && DeviceFragment.this.deviceView.pendingCommandView != null && DeviceFragment.this.deviceView.pendingCommandView.pendingCommandAdapter != null && DeviceFragment.this.deviceView.pendingCommandView.pendingCommandAdapter.pendingCmdArray.size() > 0) {
                        showRefreshAlert(DeviceFragment.this.getActivity());
                    } else {
                        // With no pending commands the reload goes ahead directly, under
                        // continueWithUIRefresh's new-reading rule.
                        continueWithUIRefresh();
                    }

                    break;

                default:
                    // Pumps, grain bin, soil and unit info reload on every refresh after the
                    // reading flag and the shared tempUnit are cleared.
                    currentUnit.checkForNewReading = false;
                    app.tempUnit = null;
                    DeviceFragment.this.loadViewForItem(DeviceFragment.this.currentSegment);
                    break;
            }
        }

    };

    /**
     * Parks this fragment's pending command adapter on the application when the table list
     * broadcasts, so the next pivot data load clones its commands back; a null adapter leaves that
     * load nothing to restore.
     */
    private BroadcastReceiver tableListReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (DeviceFragment.this.getActivity() == null)
                return;

            RenraRenApplication application = (RenraRenApplication) DeviceFragment.this.getActivity().getApplicationContext();
            application.currentPendingCmdAdapter = DeviceFragment.this.pendingCommandAdapter;
        }
    };

    /**
     * Same hand-over as tableListReceiver, triggered by kEditorBroadcast.
     */
    private BroadcastReceiver editorReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (DeviceFragment.this.getActivity() == null)
                return;

            RenraRenApplication application = (RenraRenApplication) DeviceFragment.this.getActivity().getApplicationContext();
            application.currentPendingCmdAdapter = DeviceFragment.this.pendingCommandAdapter;
        }
    };


    // This is for the PivotMapWidget
    public void updateMapRegion() {

        // Called from onMapReady; does nothing once the fragment has no activity. thisUnit must be
        // a PivotController for the cast below.
        if (this.getActivity() == null) {
            return;
        }

        // A one-unit group supplies the camera bounds through getMapRegion.
        UnitGroup unitGroup = new UnitGroup(this.thisUnit.context, 0);
        unitGroup.insertUnit(this.thisUnit);

        PivotController pvtUtnit = (PivotController) this.thisUnit;

        if (this.pivotMap != null) {
            MapsInitializer.initialize(this.getActivity());
            // DEFAULT_MAP_MARGIN is in dp and converted to pixels for this screen; at a density of
            // 2.0 each dp becomes 2 px.
            final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RenraRenApplication.DEFAULT_MAP_MARGIN, this.getResources().getDisplayMetrics());
            try {
                // newLatLngBounds throws IllegalStateException while the map view has no size; the
                // fallback retries after the next layout pass and, if that fails too, once the map
                // has loaded.
                this.pivotMap.moveCamera(CameraUpdateFactory.newLatLngBounds(unitGroup.getMapRegion(), padding));
            } catch (IllegalStateException e) {
                // The map isn't sized yet. Wait for the layout pass and
                // re-set the position of the map then.
                if (this.mapView.getViewTreeObserver().isAlive()) {
                    this.mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself first so it runs a single time; APIs
                            // before 16 only offer the older removeGlobalOnLayoutListener name.
                            if (Build.VERSION.SDK_INT < 16) {
                                DeviceFragment.this.mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                DeviceFragment.this.mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }

                            try {
                                DeviceFragment.this.pivotMap.moveCamera(CameraUpdateFactory.newLatLngBounds(unitGroup.getMapRegion(), padding));
                            } catch (IllegalStateException e) {
                                pivotMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

                                    @Override
                                    public void onMapLoaded() {
                                        DeviceFragment.this.pivotMap.moveCamera(CameraUpdateFactory.newLatLngBounds(unitGroup.getMapRegion(), padding));
                                    }
                                });
                            }
                        }
                    });
                }
            }

            // Removing the previous overlay keeps one overlay on the map per update.
            if (this.pivotOverlay != null) {
                this.pivotOverlay.remove();
                this.pivotOverlay = null;
            }

            // get the radius of the pivot in meters. 
            double radius;
            // Circle pivots take the pivot length converted with FEET2METERS, or 1300 ft while the
            // length is still 0, then widen it for the highest endgun control present: pivotLength
            // 1000 with hasEndgun3Control and no hasEndgun4Control gives 1000 × FEET2METERS ×
            // 1.25.
            if (pvtUtnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
                radius = 1300 * RenraRenApplication.FEET2METERS; // default value if the pivot length as not returned from the server yet.

                if (pvtUtnit.pivotLength != 0) {
                    // reset it accordingly
                    radius = pvtUtnit.pivotLength * RenraRenApplication.FEET2METERS;
                }

                // Account for endguns.
                if (pvtUtnit.hasEndgun4Control) {
                    radius *= 1.375;

                } else if (pvtUtnit.hasEndgun3Control) {
                    radius *= 1.25;

                } else if (pvtUtnit.hasEndgun2Control) {
                    radius *= 1.125;
                }
            } else {
                // Laterals use the larger of their latitudinal and longitudinal extent.
                double maxLatitudinalDistance = Math.abs((this.thisUnit.getMaxLatitude() - this.thisUnit.getMinLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
                // Longitude degrees are scaled at the unit's max latitude. Dividing by 2 and
                // multiplying by 2.0 leaves the larger extent as the radius: extents of 400 m and
                // 300 m give radius 400 m.
                double maxLongitudinalDistance = Math.abs((this.thisUnit.getMaxLongitude() - this.thisUnit.getMinLongitude()) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(this.thisUnit.getMaxLatitude()));
                radius = Math.max(maxLatitudinalDistance, maxLongitudinalDistance) / 2 * 2.0;
            }

            Location overlayLocation = this.thisUnit.getOverlayLocation();

            Bitmap overlayImage = pvtUtnit.drawOverlayBitmap();

            // GroundOverlayOptions.position takes a width in meters, so the overlay is 2 × radius
            // wide, 800 m for a 400 m radius, centred on the overlay location, with its height
            // following the bitmap's aspect ratio.
            this.pivotOverlay = this.pivotMap.addGroundOverlay(new GroundOverlayOptions()
                    .image(BitmapDescriptorFactory.fromBitmap(overlayImage)).position(new LatLng(overlayLocation.getLatitude(), overlayLocation.getLongitude()), (float) ((radius * 2)))
            );
        }
    }
}
