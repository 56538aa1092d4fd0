/*
 * Runs the main Glance screen, where a two-button segment control switches between a RecyclerView
 * of units and a hybrid Google map of the groups the user has picked. The list is a grid on
 * tablets and a single column on phones. Units, groups and the active filter come from the hosting
 * GlanceActivity and the application object. Local broadcasts for fast readings, data refreshes
 * and command responses either rebind one row or refresh the whole list. On the map,
 * drawMapOverlays rebuilds unit markers, rain-label markers, pivot ground overlays and crash-zone
 * polygons, and keeps them in three lists so each redraw can remove the old ones first. Segment,
 * camera, zoom and group selection are written to the activity's mapViewProperties in onPause and
 * read back in onResume.
 */
package net.renraren.wagnetmobile.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.GlanceActivity;
import net.renraren.wagnetmobile.adapters.UnitArrayAdapter;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.UnitGroup;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.cardinalDirection;
import net.renraren.wagnetmobile.views.GlanceGraphicView;
import net.renraren.wagnetmobile.views.GrainBinView;
import net.renraren.wagnetmobile.views.ListButtonView;
import net.renraren.wagnetmobile.views.MapUnitLabelView;

/*
This fragment contains the main screen of Glance Mode, with either a list or map of the group. Rainfall markers and pivot overlays are
managed here.
 */

public class UnitListFragment extends Fragment
        implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMapClickListener, OnMarkerClickListener,
        GoogleMap.InfoWindowAdapter, UnitArrayAdapter.UnitSelectionListener, UnitArrayAdapter.Valley365OnBoardingListener
{
    /**
     * Log tag used by the lifecycle and segment-loading log calls.
     */
    private static String TAG = "UnitListFragment";
    /**
     * Holds the instance handed out by getSharedInstance. It is weak, so a fragment that nothing
     * else references can be collected, and the next call then builds a fresh one.
     */
    private static WeakReference<UnitListFragment> unitListFragment;

    /**
     * onCreateView and setupUnitAdapter both build this only when it is null, so an adapter that
     * already exists is reattached to the new RecyclerView rather than recreated.
     */
    public UnitArrayAdapter unitAdapter;
    public Button filterListButton;
    public ListButtonView listButtonView;
    public RecyclerView unitList;
    public MapUnitLabelView mapUnitLabelView;
    private MapView mapView;
    public ImageButton groupButton, deviceZoomButton, groupZoomButton, pinToggleButton;
    /**
     * Stays null until the getMapAsync callback in onCreateView delivers the map; updateMapRegion,
     * drawOverlaysOnMap and drawPivotOnMap check it before use.
     */
    private GoogleMap groupMap;
    public RenraRenApplication.FilterOption selectedFilter;

    // TODO: see if you can consolidate these into just the multi-group view
    public Marker selectedMarker;
    /**
     * The unit whose label and info window the map shows or would show. It is set by
     * onMarkerClick, and updateMapRegion defaults it to the first unit of the first selected group
     * when it is not found among the current markers.
     */
    public Unit calloutUnit;
    /**
     * userGroups is the full list, and selectedGroups is indexed by position in it.
     * displayedUserGroups is the list the adapter shows and the one the map groups are taken from.
     */
    public ArrayList<UnitGroup> displayedUserGroups, userGroups;

    /**
     * Everything this fragment has put on the map is kept in these three lists, because a map
     * object stays on the map until remove() is called on it. The markers list also holds
     * rain-label markers, which carry an empty snippet.
     */
    private ArrayList<GroundOverlay> overlays = new ArrayList<>();
    private ArrayList<Polygon> polygons = new ArrayList<>();
    private ArrayList<Marker> markers = new ArrayList<>();

    /**
     * A camera to restore on the next updateMapRegion pass. It is set to null as soon as it has
     * been applied, so it is used once only.
     */
    public CameraPosition cameraPosition;
    /**
     * True while a marker's info window and the unit label are meant to be visible; redraws use it
     * to reopen the window on the rebuilt marker.
     */
    public boolean hasCalloutDisplayed = false;
    public boolean isFullScreen = false;
    /**
     * When false, markers are drawn with zoom -1.0 passed to getMarkerIcon instead of the camera's
     * zoom.
     */
    public boolean canShowPins = true;

    public int mapMargin;
    /**
     * Values up to 3 make units return rain text for their markers; the starting value of 4 draws
     * no rain text. Opening the map segment replaces it with the stored preference, which defaults
     * to 1.
     */
    public int rainLayerSelection = 4;

    public boolean areUnitsDownloaded = false; // Mark after units are downloaded, reset after overlays are drawn
    /**
     * Only while this is true does updateMapRegion move the camera. loadViewForItem sets it when
     * the map segment opens, and updateMapRegion clears it after fitting the region when there is
     * no saved camera to restore.
     */
    public boolean byPassMapRegion = false;
    /**
     * Parallel to userGroups: entry i says whether userGroups.get(i) is drawn on the map.
     */
    public boolean[] selectedGroups;
    /**
     * Holds the string resource id of the visible section, either R.string.kListViewSection or
     * R.string.kGroupMapSection, and is passed straight to loadViewForItem.
     */
    public int currentSegment;

    // Weak reference to itself
    public static UnitListFragment getSharedInstance() {

        // Returns the instance the weak reference still holds. If the reference was never set or
        // has been cleared, a new fragment is created and stored.
        UnitListFragment instance = (unitListFragment == null) ? null : unitListFragment.get();
        if (instance == null) {
            instance = new UnitListFragment();
            unitListFragment = new WeakReference<>(instance);
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // The root is not attached here; the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_unit_list, container, false);

        listButtonView = (ListButtonView) rootView.findViewById(R.id.list_button_view);

        unitList = (RecyclerView) rootView.findViewById(R.id.unitList);

        final GlanceActivity glanceActivity = (GlanceActivity)getActivity();

        // An adapter that survived an earlier view is kept, and the settings below are reapplied
        // to it.
        if (unitAdapter == null) {
            unitAdapter = new UnitArrayAdapter(getActivity(), unitList, this);
        }

        unitAdapter.shouldUseTabletHeaders = true;
        unitAdapter.selectedFilter = this.selectedFilter;

        RenraRenApplication thisApp = (RenraRenApplication)glanceActivity.getApplication();
        // The onboarding section flag is copied from the application, and a saved small-style
        // choice is restored. This fragment listens for onboarding taps only when that section is
        // shown.
        unitAdapter.v365OnBoardingSection = thisApp.valley365OnBoarding;

        if (savedInstanceState != null) {
            unitAdapter.v365OnBoardingSmallStyle = savedInstanceState.getBoolean("v365OnBoardingSmallStyle", false);
        }

        unitAdapter.valley365OnBoardingListener = unitAdapter.v365OnBoardingSection ? this : null;

        unitList.setAdapter(unitAdapter);

        // On tablets the column count comes from the screen width in dp. For example, 1280 px at
        // density 2.0 gives 640 dp, so 640 / 216 = 2 columns, and each cell is reported to the
        // adapter as 320 dp wide.
        if (getActivity().getResources().getBoolean(R.bool.isTablet)) {

            DisplayMetrics displayMetrics = new DisplayMetrics();
            glanceActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int widthDp = (int)Math.ceil(displayMetrics.widthPixels / displayMetrics.density);
            final int spanCount = widthDp / 216;
            unitAdapter.cellWidthDP = widthDp / spanCount;

            GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), spanCount);
            mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(int position) {

                    // Unit cells take one column, while every other row type, such as group
                    // headers, spans the whole row.
                    if (unitAdapter.isUnitViewHolder(position)) {
                        return 1;
                    } else {
                        return spanCount;
                    }
                }
            });

            unitList.setLayoutManager(mLayoutManager);

            MarginLayoutParams unitListParams = (MarginLayoutParams)unitList.getLayoutParams();
            // The 8 dp side margins are converted to pixels for the current density.
            unitListParams.leftMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());;
            unitListParams.rightMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());;

            RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // These offsets are raw pixel values, not dp. The first item gets 16 px above
                    // it and every other item 8 px, so the grid starts with a wider gap at the
                    // top.
                    outRect.left = 8;
                    outRect.right = 8;
                    outRect.bottom = 8;
                    if (parent.getChildLayoutPosition(view) == 0) {
                        outRect.top = 16;
                    } else {
                        outRect.top = 8;
                    }
                }
            };

            unitList.addItemDecoration(itemDecoration);

        } else {

            // On phones the list is one column. A 1 px bottom offset leaves a thin gap that
            // separates the rows.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            unitList.setLayoutManager(mLayoutManager);

            RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.bottom = 1;
                }
            };

            unitList.addItemDecoration(itemDecoration);
        }

        // set up the filter button
        filterListButton = (Button)rootView.findViewById(R.id.filter_button);

        // Inside an activity of this type, the groups and filter come from the activity and the
        // filter button opens its filter screen. Otherwise the application's full group list is
        // used for both lists and the button is hidden.
        if (glanceActivity instanceof GlanceActivity) {

            this.userGroups = ((GlanceActivity) getActivity()).userGroups;
            this.displayedUserGroups = glanceActivity.displayedUserGroups;
            filterListButton.setVisibility(View.VISIBLE);
            this.selectedFilter = glanceActivity.selectedFilter;
            filterListButton.setText(this.selectedFilter.toString(glanceActivity));

            filterListButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {

                    glanceActivity.presentFilterOptionsActivity();
                }
            });

        } else {

            this.displayedUserGroups = this.userGroups = thisApp.userGroups;
            filterListButton.setVisibility(View.GONE);
        }

        // A long press on a unit first stores it in longClickedUnit through onUnitLongClick.
        // onContextItemSelected then builds its command for that unit.
        this.registerForContextMenu(unitList);

        // Binds the groups chosen above to the adapter before the map is set up.
        updateList();

        // 100 dp in pixels, used as padding for every newLatLngBounds camera move so markers at
        // the edges stay clear of the map border.
        mapMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());

        mapView = (MapView)rootView.findViewById(R.id.group_map);
        // MapView needs its host's lifecycle events passed on to it. This file forwards onCreate
        // here, and onResume, onPause, onDestroy, onSaveInstanceState and onLowMemory in the
        // matching callbacks.
        mapView.onCreate(savedInstanceState);

        // Set up the map and create an instance variable to store it

        mapView.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap googleMap) {

                // All gestures are turned off first, and then zoom and scroll are turned back on,
                // so rotate and tilt stay off. After the map type and controls are set,
                // updateMapRegion positions the camera now that the map exists.
                groupMap = googleMap;

                if (groupMap != null) {

                    groupMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    groupMap.getUiSettings().setAllGesturesEnabled(false);
                    groupMap.getUiSettings().setCompassEnabled(false);
                    groupMap.getUiSettings().setZoomControlsEnabled(false);
                    groupMap.getUiSettings().setZoomGesturesEnabled(true);
                    groupMap.getUiSettings().setScrollGesturesEnabled(true);
                    groupMap.getUiSettings().setMapToolbarEnabled(false);

                    updateMapRegion();

                    // Set listeners for map clicks
                    groupMap.setOnCameraChangeListener(UnitListFragment.this);
                    groupMap.setOnMapClickListener(UnitListFragment.this);
                    groupMap.setOnMarkerClickListener(UnitListFragment.this);
                    groupMap.setInfoWindowAdapter(UnitListFragment.this);
                    // Tapping an info window looks the unit up by the identifier held in the
                    // marker snippet and makes it the application's current unit. It then clears
                    // the current table and temporary unit, and asks the activity to run the unit
                    // requests.
                    groupMap.setOnInfoWindowClickListener(new OnInfoWindowClickListener()
                    {
                        @Override
                        public void onInfoWindowClick(Marker marker) {

                            selectedMarker = marker;

                            RenraRenApplication thisApp = (RenraRenApplication)getActivity().getApplication();
                            Unit thisUnit = thisApp.getUnitWithMarkerId(marker.getSnippet());

                            thisApp.setCurrentUnit(thisUnit.identifier);

                            thisApp.currentTable = null;
                            thisApp.tempUnit = null;

                            ((GlanceActivity)getActivity()).executeUnitRequests();
                        }
                    });
                }
            }
        });

        // The unit label starts hidden and appears only when a marker is selected or the camera
        // zooms to a unit.
        mapUnitLabelView = (MapUnitLabelView) rootView.findViewById(R.id.map_unit_label_view);
        mapUnitLabelView.setVisibility(View.INVISIBLE);

        groupButton = (ImageButton)rootView.findViewById(R.id.group_button);

        // The group button hands control to the activity's map settings screen, while the two zoom
        // buttons act on the map directly.
        groupButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                glanceActivity.presentMapSettingsActivity();
            }
        });

        deviceZoomButton = (ImageButton)rootView.findViewById(R.id.device_zoom_button);

        deviceZoomButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view) {
                zoomToUnit();
            }
        });

        groupZoomButton = (ImageButton)rootView.findViewById(R.id.group_zoom_button);

        groupZoomButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view) {
                zoomToGroup();
            }
        });

        setSegmentButtons();

        // Records when this view was built, as epoch milliseconds.
        updateTime = System.currentTimeMillis();

        return rootView;
    }

    /**
     * Epoch-millisecond timestamp that onCreateView sets each time the view is built.
     */
    public long updateTime;

    @Override
    public void onResume() {
        Log.d(TAG,"onResume");

        super.onResume();

        // Resets any quick-command status the adapter is tracking each time the screen returns to
        // the foreground.
        if (unitAdapter != null) {
            unitAdapter.resetQuickCommandStatuses();
        }

        if (getActivity() != null && getActivity() instanceof GlanceActivity) {

            GlanceActivity glanceActivity = ((GlanceActivity) getActivity());

            try {
                // A missing key makes the Integer unboxing throw NullPointerException, and the
                // list section becomes the default. A missing zoom likewise throws and leaves
                // currentZoomLevel unchanged. A missing camera or group selection is read as null.
                currentSegment = (Integer)glanceActivity.mapViewProperties.get("currentSegment");
            } catch (NullPointerException npe) {
                currentSegment = R.string.kListViewSection;
            }

            try {
                cameraPosition = (CameraPosition)glanceActivity.mapViewProperties.get("cameraPosition");
            } catch (NullPointerException npe) {
            }

            try {
                currentZoomLevel = (Double)glanceActivity.mapViewProperties.get("currentZoomLevel");
            } catch (NullPointerException npe) {
            }

            try {
                selectedGroups = (boolean[])glanceActivity.mapViewProperties.get("selectedGroups");
            } catch (NullPointerException npe) {
            }

            RenraRenApplication thisApp = (RenraRenApplication)getActivity().getApplication();

            // If data is still downloading while the list section is active, the loading bar is
            // shown again.
            if (thisApp.dataDownloading && glanceActivity.selectedItemId == R.string.kListViewSection) {
                glanceActivity.showLoadingBarView(getString(R.string.downloading_data_title));
            }

        } else {
            currentSegment = R.string.kListViewSection;
        }

        // Reapplies the restored segment. For the map this reloads the group preferences and calls
        // updateMapRegion.
        loadViewForItem(currentSegment);

        // Set the filter button to the selected option
        filterListButton.setText(this.selectedFilter.toString(getActivity()));

        updateList();

        if (mapView != null) {
            mapView.onResume();
        }

        // The same receiver is registered for both the fast-reading and the refresh-data actions,
        // and it tells them apart by intent action. All registrations made here are removed in
        // onPause.
        IntentFilter updateFilter = new IntentFilter(getActivity().getString(
                R.string.kFastReadingBroadcast));

        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(broadcastReceiver, updateFilter);

        IntentFilter refreshFilter = new IntentFilter(getActivity().getString(
                R.string.kRefreshDataBroadcast));

        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(broadcastReceiver, refreshFilter);

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(commandResponseReceiver,
                new IntentFilter(getString(R.string.kCommandBroadcast)));
    }

    @Override
    public final void onPause() {
        Log.d(TAG,"onPause");
        super.onPause();

        if (getActivity() != null && getActivity() instanceof GlanceActivity) {

            GlanceActivity glanceActivity = ((GlanceActivity) getActivity());

            // The map properties are cleared and then rewritten from scratch, so stale entries
            // from an earlier pause do not survive. The camera is stored only once a map exists.
            glanceActivity.mapViewProperties.clear();

            glanceActivity.mapViewProperties.put("currentSegment", currentSegment);

            if (groupMap != null && groupMap.getCameraPosition() != null) {
                glanceActivity.mapViewProperties.put("cameraPosition", groupMap.getCameraPosition());
            }

            glanceActivity.mapViewProperties.put("currentZoomLevel", currentZoomLevel);
            glanceActivity.mapViewProperties.put("selectedGroups", selectedGroups);
        }

        if (mapView != null) {
            mapView.onPause();
        }

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(commandResponseReceiver);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG,"onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override 
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Registers this fragment with the activity, which can then reach it through its
        // unitListFragment field.
        if (getActivity() != null && getActivity() instanceof GlanceActivity) {
            ((GlanceActivity)getActivity()).unitListFragment = this;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The last camera is kept in the field, so a view rebuilt later can restore it through
        // updateMapRegion before the MapView is destroyed.
        if (groupMap != null && groupMap.getCameraPosition() != null) {
            cameraPosition = groupMap.getCameraPosition();
        }

        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The MapView's own state is saved along with the onboarding small-style flag, which
        // onCreateView reads back.
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }

        if (unitAdapter != null) {
            outState.putBoolean("v365OnBoardingSmallStyle", unitAdapter.v365OnBoardingSmallStyle);
        }
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();

        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    /**
     * The zoom level that onCameraChange last acted on. It starts at 0, is saved and restored
     * through mapViewProperties, and is refreshed by updateMapRegion while byPassMapRegion is set.
     */
    private double currentZoomLevel;

    /*
    Context Menu for unit list view
     */

    public Unit longClickedUnit;

    /**
     * Each of the four quick-command menu items becomes a command list plus a confirmation message
     * naming the unit's alias. For example, start-forward gives [the kPCStart string,
     * PC_DIRECTION_FORWARD]. Nothing is sent until the user confirms the dialog.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        final Activity activity = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.agsense_alert_dialog_style);

        final ArrayList<String> quickCommand = new ArrayList<>();

        String messageString = "";

        if (item.getItemId() == R.id.menu_overview_quick_commands_start) {

            quickCommand.add(activity.getString(R.string.kPCStart));
            messageString = activity.getString(R.string.send_command_long_title, activity.getString(R.string.start), longClickedUnit.alias);

        } else if (item.getItemId() == R.id.menu_overview_quick_commands_start_fwd) {

            quickCommand.add(activity.getString(R.string.kPCStart));
            quickCommand.add(RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD.toString());
            messageString = activity.getString(R.string.send_command_long_title, activity.getString(R.string.start_fwd_title), longClickedUnit.alias);

        } else if (item.getItemId() == R.id.menu_overview_quick_commands_start_rev) {

            quickCommand.add(activity.getString(R.string.kPCStart));
            quickCommand.add(RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE.toString());
            messageString = activity.getString(R.string.send_command_long_title, activity.getString(R.string.start_rev_title), longClickedUnit.alias);

        } else if (item.getItemId() == R.id.menu_overview_quick_commands_stop) {

            quickCommand.add(activity.getString(R.string.kPCStop));
            messageString = activity.getString(R.string.send_command_long_title, activity.getString(R.string.stop), longClickedUnit.alias);
        }

        builder.setPositiveButton(activity.getResources().getString(R.string.send), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                // The unit is flagged to check for a new reading. The command task runs on its own
                // thread, away from the UI thread, and the list is then redrawn so the row can
                // reflect the pending command.
                longClickedUnit.checkForNewReading = true;
                RenraRenApplication.SendPendingCommandsTask task = new RenraRenApplication.SendPendingCommandsTask(longClickedUnit, quickCommand);
                new Thread(task).start();

                unitAdapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(activity.getResources().getString(R.string.dont_send), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alert = builder.create();
        alert.setTitle(activity.getString(R.string.send_command_title));
        alert.setMessage(messageString);
        alert.show();

        // Returning true marks the menu selection as handled.
        return true;
    }

    /*
    Update the map to show the correct boundaries
     */

    public void updateMapRegion() {

        // Runs only with an attached activity, a non-empty group list, and no tagged list fragment
        // that is hidden. The first time through, only the first group is selected.
        if (getActivity() != null && userGroups != null && userGroups.size() != 0 && !checkVisibleFragment()) {

            if (selectedGroups == null) {

                selectedGroups = new boolean[userGroups.size()];
                selectedGroups[0] = true;

                for (int idx = 1; idx < userGroups.size(); idx++) {
                    selectedGroups[idx] = false;
                }
            }

            // Initializes the Maps classes, which CameraUpdateFactory needs before it can build
            // updates.
            MapsInitializer.initialize(getActivity());

            if (groupMap != null) {

                try {

                    // A saved camera wins and is applied once. Without one, the flag is cleared
                    // and the camera fits either a fixed bounding box, when no groups are
                    // displayed or no callout unit is set, or the combined bounds of the groups on
                    // the map.
                    if (this.byPassMapRegion) {

                        if (cameraPosition != null) {
                            groupMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                            cameraPosition = null;
                        }
                        else {

                            byPassMapRegion = false;

                            if (this.displayedUserGroups.size() == 0 || this.calloutUnit == null) {

                                LatLng northEast = new LatLng(90, -97.819248);
                                LatLng southWest = new LatLng(32.941982, -111.91963235961);
                                LatLngBounds mapRegion = new LatLngBounds(southWest, northEast);

                                groupMap.moveCamera(CameraUpdateFactory.newLatLngBounds(mapRegion, mapMargin));
                            }
                            else {
                                groupMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getSuperGroupRegion(), mapMargin));
                            }
                        }
                    }
                }
                catch (IllegalStateException ise) {

                    // Move the camera instead once the view is fully rendered
                    final ViewTreeObserver observer = mapView.getViewTreeObserver();

                    // newLatLngBounds with padding throws IllegalStateException while the map has
                    // no size yet. The move is therefore retried after the next layout pass, and
                    // if it still fails, once the map reports it has loaded.
                    if (observer.isAlive()) {

                        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {

                                // To prevent repeat calls, consume the listener as soon as possible.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    // The removal method was renamed in JELLY_BEAN, so the old
                                    // name is used only on earlier releases.
                                    mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                } else {
                                    mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }

                                try {
                                    if (cameraPosition != null) {
                                        groupMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                        cameraPosition = null;
                                    }
                                    else {
                                        groupMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getSuperGroupRegion(), mapMargin));
                                    }
                                }
                                catch (IllegalStateException ise) {

                                    groupMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {

                                        @Override
                                        public void onMapLoaded() {

                                            if (cameraPosition != null) {
                                                groupMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                                cameraPosition = null;
                                            }
                                            else {
                                                groupMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getSuperGroupRegion(), mapMargin));
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }

                // Stores the zoom the camera ended at, so onCameraChange compares later zooms
                // against it.
                if (this.byPassMapRegion) {
                    this.currentZoomLevel = groupMap.getCameraPosition().zoom;
                }

                final RenraRenApplication thisApp = (RenraRenApplication)getActivity().getApplication();

                // Queue up the rainfall drawing (in case we haven't downloaded any units yet)
                groupMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {

                    @Override
                    public void onMapLoaded() {

                        if (!thisApp.dataDownloading) {
                            drawMapOverlays();
                        }
                    }
                });

                // Looks for a marker whose snippet resolves to the callout unit. Markers that
                // resolve to no unit are skipped by the null check. A break leaves idx on the
                // match, so the idx < markers.size() test holds only when one was found.
                boolean shouldHideCallout = true;

                if (this.calloutUnit != null) {

                    // Check if the currently-selected unit is in one of the displayed groups
                    int idx = 0;

                    while (idx < markers.size()) {

                        Marker thisMarker = markers.get(idx);
                        Unit thisUnit = thisApp.getUnitWithMarkerId(thisMarker.getSnippet());

                        if (thisUnit != null && this.calloutUnit.identifier == thisUnit.identifier) {
                            shouldHideCallout = false;
                            break;
                        }

                        idx++;
                    }

                    if (!shouldHideCallout) {
                        if (this.hasCalloutDisplayed && idx < markers.size()) {
                            markers.get(idx).showInfoWindow();
                            mapUnitLabelView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        mapUnitLabelView.setVisibility(View.GONE);
                    }
                }

                // If we don't currently have a selected unit, default to the first unit (if we have a selected group)
                if (shouldHideCallout) {

                    // Picks the first selected group, or group 0 if none is selected, and uses its
                    // first unit as the default callout unit. An empty group leaves calloutUnit as
                    // it was.
                    int idx = 0;

                    while (idx < selectedGroups.length) {
                        if (this.selectedGroups[idx]) {
                            break;
                        } else {
                            idx++;
                        }
                    }

                    if (idx >= selectedGroups.length) { // No group selected, fall back to the first one
                        idx = 0;
                    }

                    UnitGroup firstGroup = this.userGroups.get(idx);

                    if (firstGroup.units != null && firstGroup.units.size() > 0) {
                        this.calloutUnit = firstGroup.units.get(0);
                    }
                }
            }
        }
    }

    /*
    The below method creates overlays for all the visible units and marks them on the map.
     */

    public void drawMapOverlays() {

        // Returns before any work if the fragment is detached or there are no groups. The group
        // check also ensures getGroupsOnMap returns a list rather than null.
        if (getActivity() == null) {
            return;
        }

        if (userGroups == null || userGroups.size() == 0) {
            return;
        }

        // First create a combined group out of all the selected groups
        ArrayList<UnitGroup> selectedGroups = getGroupsOnMap();

        // All units of the selected displayed groups are flattened into one group.
        // determineRainLayerLocationForUnit later uses it to find each unit's close neighbours.
        UnitGroup combinedGroup = new UnitGroup();

        for (int idx = 0; idx < selectedGroups.size(); idx++) {

            UnitGroup thisGroup = selectedGroups.get(idx);
            combinedGroup.units.addAll(thisGroup.units);
        }

        // Every map object from the last pass is removed before the lists are cleared; clearing
        // the lists alone would leave those objects on the map with nothing left to remove them.
        int idx = 0;

        // Remove any overlays, polygons, or markers from the map before overwriting the arrays
        while (idx < overlays.size()) {
            overlays.get(idx).remove();
            idx++;
        }

        overlays.clear();
        idx = 0;

        while (idx < polygons.size()) {
            polygons.get(idx).remove();
            idx++;
        }

        polygons.clear();
        idx = 0;

        while (idx < markers.size()) {
            markers.get(idx).remove();
            idx++;
        }

        markers.clear();

        // Draw all units
        for (idx = 0; idx < combinedGroup.units.size(); idx++) {

            Unit thisUnit = combinedGroup.units.get(idx);
            Location thisLocation = thisUnit.getPinLocation();

            // Units with a zero latitude or a zero longitude get no marker, pivot overlay or rain
            // label.
            if (thisLocation.getLatitude() != 0.0 && thisLocation.getLongitude() != 0.0) {

                Marker thisMarker = groupMap.addMarker(new MarkerOptions()
                        .position(new LatLng(thisLocation.getLatitude(), thisLocation.getLongitude()))
                        .title(thisUnit.alias)
                        .snippet(String.valueOf(thisUnit.identifier)));

                BitmapDescriptor markerIcon;
                String accessoryMarkerText = null;

                // The marker icon takes the rain text only when the selection is 1–3 style (≤ 3).
                // With pins off, zoom -1.0 is passed in place of the camera zoom.
                if (rainLayerSelection <= 3) {
                    accessoryMarkerText = thisUnit.getRainAccessoryText(rainLayerSelection, false);
                }

                if (canShowPins) {
                    markerIcon = thisUnit.getMarkerIcon(groupMap.getCameraPosition().zoom, accessoryMarkerText);
                }
                else {
                    markerIcon = thisUnit.getMarkerIcon(-1.0, accessoryMarkerText);
                }

                // The anchor at bottom-centre puts the tip of the icon on the unit's location. The
                // info window is anchored to the same point.
                if (markerIcon != null) {
                    thisMarker.setIcon(markerIcon);
                    thisMarker.setAnchor(0.5f, 1.0f);
                }

                thisMarker.setInfoWindowAnchor(0.5f, 1.0f);

                // If this unit has a marker but our zoom level is too high, create another marker with just the accessory icon in the correct place

                if (!thisUnit.shouldShowMarkerForZoomLevel(groupMap.getCameraPosition().zoom)) {

                    // Logs the check to standard error.
                    System.err.println("Checking whether to draw an accessory marker for " + thisUnit.alias);

                    if (rainLayerSelection <= 3) {
                        accessoryMarkerText = thisUnit.getRainAccessoryText(rainLayerSelection, true);
                    } else {
                        accessoryMarkerText = null;
                    }

                    // The rain label is drawn as its own marker beside the unit, on a side chosen
                    // so it avoids close neighbours. Its anchor is the edge facing the unit: for
                    // EAST, anchor (0, 0.5) pins the label's left-middle to the point, so the
                    // label extends eastward. The empty snippet makes onMarkerClick ignore taps on
                    // it.
                    if (accessoryMarkerText != null) {

                        cardinalDirection markerDirection = determineRainLayerLocationForUnit(thisUnit, combinedGroup);
                        Location accessoryLocation = thisUnit.getAccessoryLocation(markerDirection);

                        Marker accessoryOnlyMarker = groupMap.addMarker(new MarkerOptions()
                                .position(new LatLng(accessoryLocation.getLatitude(), accessoryLocation.getLongitude()))
                                .title(thisUnit.alias)
                                .snippet(""));

                        accessoryOnlyMarker.setIcon(thisUnit.getMarkerAccessory(accessoryMarkerText));

                        switch (markerDirection) {
                            case CARDINAL_DIRECTION_NORTH:
                                accessoryOnlyMarker.setAnchor(0.5f, 1.0f);
                                break;
                            case CARDINAL_DIRECTION_EAST:
                                accessoryOnlyMarker.setAnchor(0.0f, 0.5f);
                                break;
                            case CARDINAL_DIRECTION_WEST:
                                accessoryOnlyMarker.setAnchor(1.0f, 0.5f);
                                break;
                            case CARDINAL_DIRECTION_SOUTH:
                                accessoryOnlyMarker.setAnchor(0.5f, 0.0f);
                                break;
                            default:
                                accessoryOnlyMarker.setAnchor(0.5f, 0.5f);
                                break;
                        }

                        System.err.println("Drawing an accessory marker for " + thisUnit.alias + " that says " + accessoryMarkerText);
                        markers.add(accessoryOnlyMarker);
                    }
                }

                // The unit's pin is added to the list after its rain label, so both are removed on
                // the next redraw.
                drawPivotOnMap(thisUnit); // Draw any pivot overlays onto the map
                markers.add(thisMarker);

                // If the rebuilt marker belongs to the callout unit and a window was open, the
                // window is reopened on the new marker.
                if (calloutUnit != null && thisUnit.identifier == calloutUnit.identifier) { // Keep track of the currently selected unit (in case the group is reloaded) and show its window again

                    if (hasCalloutDisplayed) {
                        thisMarker.showInfoWindow();
                        mapUnitLabelView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Returns the bounds of every unit in the selected displayed groups, using
     * UnitGroup.getMapRegion on a temporary group that holds all of them.
     */
    public LatLngBounds getSuperGroupRegion() {

        // First create a combined group out of all the selected groups
        UnitGroup superGroup = new UnitGroup();
        ArrayList<UnitGroup> selectedGroups = getGroupsOnMap();

        for (int idx = 0; idx < selectedGroups.size(); idx++) {

            UnitGroup thisGroup = selectedGroups.get(idx);
            superGroup.units.addAll(thisGroup.units);
        }

        return superGroup.getMapRegion();
    }

    /**
     * Shows a multi-choice list of all groups, checked from selectedGroups. The dialog writes each
     * tap straight into that same array, so the listener's count already includes the new state.
     */
    public void showGroupsDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.agsense_alert_dialog_style);

        builder.setTitle(this.getActivity().getString(R.string.select_groups_title));

        final CharSequence[] groupTitles = new CharSequence[userGroups.size()];

        for (int idx = 0; idx < userGroups.size(); idx++) {
            groupTitles[idx] = userGroups.get(idx).name;
        }

        // A copy taken before the dialog opens, which Cancel uses to undo the taps.
        final boolean[] oldSelectedGroups = selectedGroups.clone();

        builder.setMultiChoiceItems(groupTitles, selectedGroups, new DialogInterface.OnMultiChoiceClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item, boolean isChecked) {

                int groupsSelected = 0;

                for (int idx = 0; idx < selectedGroups.length; idx++) {

                    if (selectedGroups[idx]) {
                        groupsSelected++;
                    }
                }

                // If the tap unchecked the last selected group, it is checked again in both the
                // list view and the array, so at least one group always stays selected.
                if (!isChecked && groupsSelected == 0) { // Don't allow the user to uncheck all groups
                    ((AlertDialog)dialog).getListView().setItemChecked(item, true);
                    selectedGroups[item] = true;
                }
            }
        });

        builder.setPositiveButton(this.getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                // check if the selected unit is still visible
                boolean shouldHideCallout;

                // The callout stays only if its unit belongs to a selected group. Otherwise, or
                // when no callout was showing, the label is hidden before updateMapRegion
                // reapplies the selection.
                if (calloutUnit != null && hasCalloutDisplayed) {

                    shouldHideCallout = true;

                    for (int idx = 0; idx < selectedGroups.length; idx++) {

                        if (selectedGroups[idx]) {

                            UnitGroup thisGroup = userGroups.get(idx);

                            for (int idx2 = 0; idx2 < thisGroup.units.size(); idx2++) {

                                Unit thisUnit  = thisGroup.units.get(idx2);

                                if (calloutUnit.identifier == thisUnit.identifier) {
                                    shouldHideCallout = false;
                                }
                            }
                        }
                    }
                }
                else {
                    shouldHideCallout = true;
                }

                if (shouldHideCallout) {
                    hasCalloutDisplayed = false;
                    mapUnitLabelView.setVisibility(View.GONE);
                }

                updateMapRegion(); // This method redraws the overlays for the selected groups
            }
        });

        builder.setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                // Copies the snapshot back into the existing array rather than replacing it, so
                // every holder of that array reference, such as the map properties, sees the
                // restored selection.
                System.arraycopy(oldSelectedGroups, 0, selectedGroups, 0, selectedGroups.length);

            }
        });

        AlertDialog dialog = builder.create();

        dialog.show();
    }

    // Method to zoom into the currently selected unit
    public void zoomToUnit() {

        if (calloutUnit != null) {

            UnitGroup tempGroup = new UnitGroup();
            tempGroup.units.add(calloutUnit);

            groupMap.moveCamera(CameraUpdateFactory.newLatLngBounds(tempGroup.getMapRegion(), mapMargin));

            mapUnitLabelView.setUnit(calloutUnit);
            mapUnitLabelView.setVisibility(View.VISIBLE);

            // Check if we're currently showing the info window
            if (hasCalloutDisplayed) {

                RenraRenApplication thisApp = (RenraRenApplication)getActivity().getApplication();

                // Look for the right window & show it
                for (int idx = 0; idx < markers.size(); idx++) {

                    Marker thisMarker = markers.get(idx);
                    Unit thisUnit = thisApp.getUnitWithMarkerId(thisMarker.getSnippet());

                    if (thisUnit != null && calloutUnit.identifier == thisUnit.identifier) {
                        thisMarker.showInfoWindow();
                        break;
                    }
                }
            }
        }
    }

    // Method to zoom out to see the boundaries of the entire group
    public void zoomToGroup() {

        groupMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getSuperGroupRegion(), mapMargin));

        if (calloutUnit != null && hasCalloutDisplayed) {

            RenraRenApplication thisApp = (RenraRenApplication)getActivity().getApplication();

            // Look for the right window & show it
            for (int idx = 0; idx < markers.size(); idx++) {

                Marker thisMarker = markers.get(idx);
                Unit thisUnit = thisApp.getUnitWithMarkerId(thisMarker.getSnippet());

                if (this.calloutUnit != null && thisUnit != null && calloutUnit.identifier == thisUnit.identifier) {
                    thisMarker.showInfoWindow();
                    return;
                }
            }
        }

        mapUnitLabelView.setVisibility(View.INVISIBLE);
    }

    /**
     * Flips pin display and redraws every marker with the new icon mode. Turning pins off also
     * closes any open callout.
     */
    public void toggleMapPins() {

        canShowPins = !canShowPins;

        if (!canShowPins) { // Dismiss any displayed info windows
            hasCalloutDisplayed = false;
            mapUnitLabelView.setVisibility(View.GONE);
        }

        drawMapOverlays();
    }

    /**
     * Before JELLY_BEAN the window's fullscreen flag is used; on later releases the decor view's
     * system UI visibility is used. The reverse method below undoes either one and also shows the
     * action bar and the list/map buttons again.
     */
    public void animateToFullScreen() {

        GlanceActivity glanceActivity = (GlanceActivity)getActivity();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            glanceActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            glanceActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        isFullScreen = true;
    }

    public void animateFromFullScreen() {

        GlanceActivity glanceActivity = (GlanceActivity)getActivity();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            glanceActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            glanceActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        glanceActivity.getSupportActionBar().show();
        listButtonView.setVisibility(View.VISIBLE);

        isFullScreen = false;
    }

    /**
     * Units whose entry from distanceToGroupMembers is below this value count as close neighbours
     * when a side is picked for the rain label.
     */
    private static double kMinRainLayerDistance = 1000;

    /**
     * Picks the first side, in the order east, south, west, north, none, that no close neighbour
     * blocks. Assumes distanceToGroupMembers returns one value per unit of groupToSearch, in the
     * same order. NONE is never removed, so the list is never empty.
     */
    public cardinalDirection determineRainLayerLocationForUnit(Unit thisUnit, UnitGroup groupToSearch) {

        ArrayList<Double> distances = thisUnit.distanceToGroupMembers(groupToSearch);

        ArrayList<Unit> withinProximity = new ArrayList<>();
        int idx;

        // Collect the units closer than the minimum distance.

        for (idx = 0; idx < distances.size(); idx++) {

            double thisDistance = distances.get(idx);

            if (thisDistance < kMinRainLayerDistance) {
                withinProximity.add(groupToSearch.units.get(idx));
            }
        }

        ArrayList<cardinalDirection> options = new ArrayList<>();

        options.add(cardinalDirection.CARDINAL_DIRECTION_EAST);
        options.add(cardinalDirection.CARDINAL_DIRECTION_SOUTH);
        options.add(cardinalDirection.CARDINAL_DIRECTION_WEST);
        options.add(cardinalDirection.CARDINAL_DIRECTION_NORTH);
        options.add(cardinalDirection.CARDINAL_DIRECTION_NONE);

        Location thisUnitLocation = new Location("");
        thisUnitLocation.setLatitude(thisUnit.latitude);
        thisUnitLocation.setLongitude(thisUnit.longitude);

        for (idx = 0; idx < withinProximity.size(); idx++) {

            Unit otherUnit = withinProximity.get(idx);

            // Two helper points split the offset to the other unit into a north-south distance dy
            // and an east-west distance dx, both measured from this unit. dy and dx are
            // non-negative, so the atan2 angle lies between 0 and 90 degrees.
            Location betweenLocation1 = new Location("");
            betweenLocation1.setLatitude(otherUnit.latitude); // other unit's latitude + this unit's longitude (puts the "north-south" point on the longitude of this unit)
            betweenLocation1.setLongitude(thisUnit.longitude);

            Location betweenLocation2 = new Location("");
            betweenLocation2.setLatitude(thisUnit.latitude); // this unit's latitude + other unit's longitude (puts the "east-west" point on the latitude of this unit)
            betweenLocation2.setLongitude(otherUnit.longitude);

            double diffDegrees;

            double dy = thisUnitLocation.distanceTo(betweenLocation1);
            double dx = thisUnitLocation.distanceTo(betweenLocation2);

            double yDifference = thisUnit.latitude - otherUnit.latitude;
            double xDifference = thisUnit.longitude - otherUnit.longitude;

            // The angle is converted with DEG2RAD into the degree value tested below. Below 60 the
            // neighbour blocks the east or west side; above 30 it blocks the north or south side;
            // between 30 and 60 it blocks both.
            double angleRadians = Math.atan2(dy, dx);
            diffDegrees = angleRadians / RenraRenApplication.DEG2RAD;

            // Example: a neighbour 500 m east and 100 m north gives about 11 degrees. Only the
            // east-west test applies, and since xDifference is negative, EAST is removed and SOUTH
            // is returned.
            if (diffDegrees < 60) {

                // Only one E/W unit allowed, and in a quadrant
                if (xDifference >= 0) {
                    options.remove(cardinalDirection.CARDINAL_DIRECTION_WEST); // Other marker is to the west
                } else {
                    options.remove(cardinalDirection.CARDINAL_DIRECTION_EAST); // Other marker is to the east
                }
            }

            if (diffDegrees > 30) {

                // Only one N/S unit allowed, and in a quadrant
                if (yDifference >= 0) {
                    options.remove(cardinalDirection.CARDINAL_DIRECTION_SOUTH); // Other marker is to the south
                } else {
                    options.remove(cardinalDirection.CARDINAL_DIRECTION_NORTH); // Other marker is to the north
                }
            }
        }

        return options.get(0);
    }

    /**
     * Returns the first displayed group whose index field equals groupIndex, or null if there is
     * none.
     */
    public UnitGroup getGroupWithIndex(int groupIndex) {

        UnitGroup returnGroup = null;

        for (int idx = 0; idx < displayedUserGroups.size(); idx++) {

            UnitGroup thisGroup = displayedUserGroups.get(idx);

            if (thisGroup.index == groupIndex) {
                returnGroup = thisGroup;
                break;
            }
        }

        return returnGroup;
    }

    /**
     * Returns the displayed groups whose index matches a userGroups entry that is selected at the
     * same position. This needs selectedGroups to be set and as long as userGroups, and it returns
     * null when userGroups is empty.
     */
    public ArrayList<UnitGroup> getGroupsOnMap() {

        if (userGroups == null || userGroups.size() == 0) {
            return null;
        }

        ArrayList<UnitGroup> selectedGroups = new ArrayList<>();

        for (int idx = 0; idx < displayedUserGroups.size(); idx++) {

            UnitGroup thisGroup = displayedUserGroups.get(idx);

            for (int idx2 = 0; idx2 < userGroups.size(); idx2++)
            {
                if (userGroups.get(idx2).index == thisGroup.index && this.selectedGroups[idx2])
                {
                    selectedGroups.add(thisGroup);
                }
            }
        }

        return selectedGroups;
    }


    /**
     * A tap on empty map closes the callout, hides the label, and makes visible again the marker
     * that getInfoWindow hid.
     */
    @Override
    public void onMapClick(LatLng latLng) {

        mapUnitLabelView.setVisibility(View.INVISIBLE);
        hasCalloutDisplayed = false;

        for (int idx = 0; idx < markers.size(); idx++) {
            markers.get(idx).setVisible(true);
        }
    }

    @Override
    public void onCameraChange(CameraPosition newPosition) {

        if (getActivity() == null) {
            return;
        }

        // Redraws only when the zoom change crosses the current unit's marker-visibility
        // threshold, or crosses MAP_GRAPHIC_TRANSPARENCY_ZOOM in either direction. Pans and small
        // zooms leave the overlays as they are.
        if (newPosition.zoom != currentZoomLevel) {

            RenraRenApplication thisApp = (RenraRenApplication) getActivity().getApplication();

            Unit currentUnit = thisApp.getCurrentUnit();

            // With no current unit, it returns before currentZoomLevel is updated, so the next
            // change is still measured from the old level.
            if (currentUnit == null)
            {
                return;
            }

            if (currentUnit.shouldShowMarkerForZoomLevel(newPosition.zoom) != currentUnit.shouldShowMarkerForZoomLevel(currentZoomLevel))
            { // Redraw the unit icons
                drawMapOverlays();
            }
            else if ((newPosition.zoom > RenraRenApplication.MAP_GRAPHIC_TRANSPARENCY_ZOOM && currentZoomLevel <= RenraRenApplication.MAP_GRAPHIC_TRANSPARENCY_ZOOM) ||
                    (newPosition.zoom <= RenraRenApplication.MAP_GRAPHIC_TRANSPARENCY_ZOOM && currentZoomLevel > RenraRenApplication.MAP_GRAPHIC_TRANSPARENCY_ZOOM))
            { // Adjust map graphic visibility
                drawMapOverlays();
            }

            currentZoomLevel = newPosition.zoom;
        }
    }

    /**
     * Returning true stops the map's default click handling. This handler therefore selects the
     * unit, fills the label, and opens the info window itself.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        if (marker.getSnippet().equals(""))
        { // This is just a rain label, ignore markers clicks
            return true;
        }

        RenraRenApplication thisApp = (RenraRenApplication) getActivity().getApplication();

        calloutUnit = thisApp.getUnitWithMarkerId(marker.getSnippet());

        mapUnitLabelView.setUnit(calloutUnit);
        mapUnitLabelView.setVisibility(View.VISIBLE);

        marker.showInfoWindow();
        hasCalloutDisplayed = true;

        return true;
    }

    /**
     * Replaces the whole info window. The tapped marker is hidden so the window stands in place of
     * the pin, while every other marker is made visible again.
     */
    @Override
    public View getInfoWindow(Marker marker) {

        // Show all markers again, then hide the selected one behind its window
        for (int idx = 0; idx < markers.size(); idx++) {
            markers.get(idx).setVisible(true);
        }

        marker.setVisible(false);
        RenraRenApplication thisApp = (RenraRenApplication)getActivity().getApplicationContext();
        Unit selectedUnit = thisApp.getUnitWithMarkerId(marker.getSnippet());

        // Serial units with BTFlag set get a grain-bin window with touch, the top layout and the
        // reading label turned off. Every other unit gets the simple window with its glance
        // graphic and the status label hidden.
        if (selectedUnit instanceof SerialUnit)
        {
            SerialUnit thisBinUnit = (SerialUnit) selectedUnit;

            if (thisBinUnit.BTFlag)
            {
                View infoView = LayoutInflater.from(getActivity()).inflate(R.layout.view_grain_bin_info_window, null);

                TextView aliasLabel = (TextView)infoView.findViewById(R.id.alias_label);
                GrainBinView glanceGraphicView = (GrainBinView)infoView.findViewById(R.id.grainBinView1);

                aliasLabel.setText(selectedUnit.alias);
                glanceGraphicView.setUnit(thisBinUnit);
                glanceGraphicView.canTouchGradientView = false;

                glanceGraphicView.initLayout(thisBinUnit.context);
                glanceGraphicView.showGradientView();
                glanceGraphicView.mTopLayout.setVisibility(View.INVISIBLE);
                glanceGraphicView.mReadingLabel.setVisibility(View.INVISIBLE);

                return infoView;
            }
        }

        View infoView = LayoutInflater.from(getActivity()).inflate(R.layout.view_simple_info_window, null);

        TextView aliasLabel = (TextView)infoView.findViewById(R.id.alias_label);
        GlanceGraphicView glanceGraphicView = (GlanceGraphicView)infoView.findViewById(R.id.glanceGraphicView);

        aliasLabel.setText(selectedUnit.alias);
        glanceGraphicView.thisUnit = selectedUnit;
        glanceGraphicView.hideStatusLabel = true;

        return infoView;
    }

    /**
     * Unavailable and owner-locked units show an alert and go no further. Units without data are
     * ignored without any message. Otherwise the unit becomes current, the detail state is reset,
     * the loading bar closes at once, and the activity runs the unit requests.
     */
    @Override
    public void onUnitClick(Unit thisUnit) {

        Log.d("UnitListFragment", "Inside onGlanceViewClick");

        RenraRenApplication thisApp = (RenraRenApplication)getActivity().getApplication();
        GlanceActivity glanceActivity = (GlanceActivity)getActivity();

        if (thisUnit.unavailableFlag) {

            glanceActivity.showUnitUnavailableAlert();
            return;
        }

        if (thisUnit.ownerLockedFlag)
        {
            glanceActivity.showOwnerLockedAlert();
            return;
        }

        if (!thisUnit.dataIsAvailable)
        {
            return;
        }

        thisApp.setCurrentUnit(thisUnit.identifier);

        thisApp.currentTable = null;
        thisApp.tempUnit = null;
        glanceActivity.deviceViewVisiblePosition = 0;

        glanceActivity.loadingBarView.dismissImmediately();

        glanceActivity.executeUnitRequests();
    }

    @Override
    public void onUnitLongClick(Unit thisUnit) {

        longClickedUnit = thisUnit; // Store the unit temporarily for our pending command
    }

    @Override
    public void onV365SmallStyleSelected() {

        // Redraws only when the small style is newly chosen, so repeat taps do not trigger a
        // refresh.
        if (!unitAdapter.v365OnBoardingSmallStyle)
        { // Only refresh list if small choice is *newly* selected
            unitAdapter.v365OnBoardingSmallStyle = true;
            unitAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void openV365InStore() {

        // Opens the configured package in the Play Store app. If no activity handles that intent,
        // the same package page is opened in a web browser instead.
        final String appPackageName = getString(R.string.valley365_package_name);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @Override
    public void expandV365Cell() {

        // Returns the onboarding cell to full size and redraws, but only if the small style was
        // active.
        if (unitAdapter.v365OnBoardingSmallStyle) { // Only refresh list if small choice was previously selected
            unitAdapter.v365OnBoardingSmallStyle = false;
            unitAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Pushes the current filter and displayed groups into the adapter and rebinds every row.
     */
    public void updateList() {

        unitAdapter.selectedFilter = selectedFilter;
        unitAdapter.setUserGroups(displayedUserGroups);
        unitAdapter.notifyDataSetChanged();

        restoreUnitListScrollPosition();
    }

    /**
     * Rebinds the single row for the identifier from a fast-reading broadcast, then adds that
     * unit's marker and pivot overlay to the map if the unit is known.
     */
    public void updateItem(final int identifier){

        System.err.println("The time for updating item " + identifier + " is here!");

        int posForId = unitAdapter.getPositionForIdentifier(identifier);

        Log.d("test1", "posForId = " + String.valueOf(posForId));

        unitAdapter.notifyItemChanged(posForId);

        RenraRenApplication thisApp = ((RenraRenApplication)getActivity().getApplicationContext());
        Unit thisUnit = thisApp.getUnitWithIdentifier(identifier);

        if (thisUnit == null) {
            return;
        }

        // Update map markers and overlays
        drawOverlaysOnMap(thisUnit);
    }

    private void drawOverlaysOnMap(Unit thisUnit) {

        RenraRenApplication thisApp = (RenraRenApplication)getActivity().getApplicationContext();

        if (getActivity() == null)
        {
            return;
        }

        // The first single-unit update after a download clears the whole map once. After that the
        // flag is false, so later updates add to the map without clearing it.
        if (areUnitsDownloaded) // Removed existing overlays from the map now that new data is definitely in
        {
            int idx = 0;

            while (idx < overlays.size()) {
                overlays.get(idx).remove();
                idx++;
            }

            overlays.clear();
            idx = 0;

            while (idx < polygons.size()) {
                polygons.get(idx).remove();
                idx++;
            }

            polygons.clear();
            idx = 0;

            while (idx < markers.size()) {
                markers.get(idx).remove();
                idx++;
            }

            markers.clear();

            areUnitsDownloaded = false;
        }

        if (thisUnit.getPinLocation().getLatitude() == 0.0 || thisUnit.getPinLocation().getLongitude() == 0.0) {
            return;
        }

        // Marks a download as running, which makes the map-loaded callback in updateMapRegion skip
        // its full redraw.
        thisApp.dataDownloading = true;

        Unit foundUnit = null;

        // Only units that belong to a displayed group are drawn. If none matches, thisUnit becomes
        // null and nothing is drawn.
        if (displayedUserGroups != null) {

            // Check if this unit is in the selected groups
            for (int idx = 0; idx < displayedUserGroups.size(); idx++) {

                UnitGroup thisGroup = displayedUserGroups.get(idx);

                int idx2 = 0;

                while (idx2 < thisGroup.units.size()) {

                    if (thisGroup.units.get(idx2).identifier == thisUnit.identifier) {
                        foundUnit = thisUnit;
                        break;
                    }

                    idx2++;
                }
            }

            thisUnit = foundUnit;
        }

        if (thisUnit == null) {
            return;
        }

        if (groupMap != null) {

            // Adds one marker the same way drawMapOverlays does, but with no rain-label marker.
            // updateMapRegion is then called so the callout and camera logic sees the new marker.
            Marker thisMarker = groupMap.addMarker(new MarkerOptions()
                    .position(new LatLng(thisUnit.getPinLocation().getLatitude(), thisUnit.getPinLocation().getLongitude()))
                    .title(thisUnit.alias)
                    .snippet(String.valueOf(thisUnit.identifier)));

            String accessoryMarkerText = null;

            if (rainLayerSelection <= 3) {
                accessoryMarkerText = thisUnit.getRainAccessoryText(rainLayerSelection, false);
            }

            BitmapDescriptor markerIcon = thisUnit.getMarkerIcon(canShowPins ?
                    groupMap.getCameraPosition().zoom : -1.0, accessoryMarkerText);

            if (markerIcon != null) {
                thisMarker.setIcon(markerIcon);
                thisMarker.setAnchor(0.5f, 1.0f);
            }

            thisMarker.setInfoWindowAnchor(0.5f, 1.0f);
            markers.add(thisMarker);
        }

        drawPivotOnMap(thisUnit);

        updateMapRegion();
    }

    // Draw the correct overlay for a pivot
    private void drawPivotOnMap(Unit thisUnit) {

        // Draw any pivot overlays onto the map
        switch (thisUnit.unitType) {

            case PIVOT_POINT_UNIT_TYPE:
            case FIELD_COMMANDER_UNIT_TYPE:
            case PRECISION_LINK_UNIT_TYPE:
            case TRACKER_SP_UNIT_TYPE:
            case COMMANDER_VP_UNIT_TYPE:
            case ICON_LINK_UNIT_TYPE:

                PivotController pivotUnit = (PivotController)thisUnit;
                double radiusInMeters;

                if (pivotUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {

                    // For circle pivots the radius is the pivot length in feet, or 1300 ft if the
                    // length is 0, grown by the largest end-gun control present. For example,
                    // length 1000 with end gun 3 gives 1250 ft, so the overlay is 2500 ft across
                    // after conversion to meters.
                    radiusInMeters = 1300 * RenraRenApplication.FEET2METERS; // Use a default radius of 1300 feet, long enough to see an overly long pivot
                    double pivotLength = 1300;

                    if (pivotUnit.pivotLength != 0.0) {
                        pivotLength = pivotUnit.pivotLength;
                        radiusInMeters = pivotLength * RenraRenApplication.FEET2METERS;
                    }

                    if (pivotUnit.hasEndgun4Control) {
                        pivotLength *= 1.375;
                        radiusInMeters = pivotLength * RenraRenApplication.FEET2METERS;
                    }
                    else if (pivotUnit.hasEndgun3Control) {
                        pivotLength *= 1.25;
                        radiusInMeters = pivotLength * RenraRenApplication.FEET2METERS;
                    }
                    else if (pivotUnit.hasEndgun2Control) {
                        pivotLength *= 1.125;
                        radiusInMeters = pivotLength * RenraRenApplication.FEET2METERS;
                    }
                }
                else {

                    // Find the larger of our lat/lon bounds (converting it to meters if necessary), and use that as the radius
                    double latDiff = Math.abs(thisUnit.getMaxLatitude() - thisUnit.getMinLatitude());
                    // For other laterals, the latitude span and the longitude span of the unit's
                    // bounds are both turned into meters, the longitude span using the scale at
                    // the maximum latitude, and the larger one sets the radius.
                    latDiff *= RenraRenApplication.METERS_PER_DEGREE_LATITUDE;

                    double lonDiff = Math.abs(thisUnit.getMaxLongitude() - thisUnit.getMinLongitude());
                    lonDiff *= RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(thisUnit.getMaxLatitude());

                    double maxDiff = Math.max(latDiff, lonDiff);
                    radiusInMeters = maxDiff / 2.0 * 2.0;
                }

                Location lateralCenter = thisUnit.getOverlayLocation();

                if (groupMap != null) {

                    // The ground overlay's width is the full diameter, twice the radius, centred
                    // on the overlay location.
                    GroundOverlay groundOverlay = groupMap.addGroundOverlay(new GroundOverlayOptions()
                            .image(BitmapDescriptorFactory.fromBitmap(pivotUnit.drawOverlayBitmap(groupMap.getCameraPosition().zoom)))
                            .position(new LatLng(lateralCenter.getLatitude(), lateralCenter.getLongitude()), (float) (radiusInMeters * 2.0)));

                    // Each crash zone is drawn from the first four corner points of its array as a
                    // polygon with a half-transparent red fill and no visible outline.
                    if (pivotUnit.hasCrashZones) {

                        // Create an overlay for each zone
                        for (int idx = 0; idx < pivotUnit.crashZoneArray.size(); idx++) {

                            Location[] thisArray = pivotUnit.crashZoneArray.get(idx);

                            Polygon thisZone = groupMap.addPolygon(new PolygonOptions()

                                    .add(new LatLng(thisArray[0].getLatitude(), thisArray[0].getLongitude()),
                                            new LatLng(thisArray[1].getLatitude(), thisArray[1].getLongitude()),
                                            new LatLng(thisArray[2].getLatitude(), thisArray[2].getLongitude()),
                                            new LatLng(thisArray[3].getLatitude(), thisArray[3].getLongitude()))

                                    .strokeColor(Color.argb(0, 0, 0, 0))
                                    .fillColor(Color.argb(127, 255, 0, 0)));

                            polygons.add(thisZone);
                        }
                    }

                    overlays.add(groundOverlay);
                    pivotUnit.shouldShowMarkerForZoomLevel(groupMap.getCameraPosition().zoom);
                }
                break;
        }
    }

    /**
     * Returns true only when the activity holds a fragment of this class tagged "1" that is not
     * visible. Map updates and the broadcast handler check it so they skip work while that
     * fragment is hidden.
     */
    private boolean checkVisibleFragment() {

        FragmentActivity activity = getActivity();

        if (activity != null && getActivity() instanceof GlanceActivity) {

            UnitListFragment listFrag = (UnitListFragment)((GlanceActivity)getActivity()).getSupportFragmentManager().findFragmentByTag("1"); // avoid map loading if fragment is not being displayed
            return listFrag != null && !listFrag.isVisible();
        }

        return false;
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // While detached or hidden, the receiver only refreshes the filter button text and
            // then returns.
            if (getActivity() == null || checkVisibleFragment()) {

                if (getActivity() != null && getActivity() instanceof GlanceActivity && checkVisibleFragment()) {

                    if (filterListButton != null)

                    {
                        GlanceActivity glanceActivity = (GlanceActivity)getActivity();
                        filterListButton.setText(glanceActivity.selectedFilter.toString(glanceActivity));
                    }
                }
                return;
            }

            if (unitAdapter == null) {
                setupUnitAdapter();
            }

            // A fast reading updates the one unit named by its "identifier" extra, which defaults
            // to 0. A refresh broadcast rebuilds the whole list.
            if (intent.getAction().equals(getActivity().getString(R.string.kFastReadingBroadcast))) {

                int identifier = intent.getIntExtra("identifier", 0);
                updateItem(identifier);
            }
            else if (intent.getAction().equals(getActivity().getString(R.string.kRefreshDataBroadcast))) {

                updateList();
            }
        }
    };

    public void loadViewForItem(int itemId) {

        // Highlights the matching segment button and records the section, so onPause saves it.
        listButtonView.highlightButtonAtIndex(itemId);

        currentSegment = itemId;

        Log.d(TAG, "loadViewForItem");

        GlanceActivity glanceActivity = (GlanceActivity) getActivity();

        switch (itemId) {

            case R.string.kListViewSection: // List View

                this.mapView.setVisibility(View.GONE);
                this.unitList.setVisibility(View.VISIBLE);
                break;

            case R.string.kGroupMapSection: // Group Map

                // load map group preferences
                SharedPreferences settings = glanceActivity.getSharedPreferences("RENRAREN_PREFS",
                        Context.MODE_PRIVATE);

                // Rebuilds the map's group selection from the stored string set: a group is
                // selected when its index, as a string, is in the set. If nothing matches, the
                // first group is selected. The result is also stored in the activity's map
                // properties.
                if (userGroups != null && userGroups.size() > 0)
                {
                    // Selected groups
                    ArrayList<String> userGroupIndicesDefault = new ArrayList<>();
                    userGroupIndicesDefault.add(userGroups.get(0).name); // Add some default units here (just in case the user has never changed preferences

                    Set<String> defaultSet = new HashSet<>(userGroupIndicesDefault);
                    Set<String> set = settings.getStringSet("selectedGroups", defaultSet);
                    ArrayList<String> userGroupIndices = new ArrayList<>(set);

                    selectedGroups = new boolean[userGroups.size()];

                    boolean hasSelectedAnything = false;

                    for (int idx = 0; idx < userGroups.size(); idx++) {

                        if (userGroupIndices.contains(String.valueOf(userGroups.get(idx).index))) {

                            selectedGroups[idx] = true;
                            hasSelectedAnything = true;
                        }
                        else {
                            selectedGroups[idx] = false;
                        }
                    }

                    if (!hasSelectedAnything) { // The user unselected everything, go back to the default

                        selectedGroups[0] = true;
                    }

                    glanceActivity.mapViewProperties.put("selectedGroups", selectedGroups);
                }

                // The map options come from the same preferences: rain selection defaults to 1 and
                // pins default to shown.
                this.rainLayerSelection = settings.getInt("rainLayerSelection", 1);
                this.canShowPins = settings.getBoolean("canShowPins", true);

                this.mapView.setVisibility(View.VISIBLE);
                // Setting this lets updateMapRegion move the camera, either to the saved position
                // or to fit the selected groups.
                byPassMapRegion = true;
                this.unitList.setVisibility(View.GONE);
                updateMapRegion();

                break;

            default:
                break;
        }
    }

    /**
     * Connects the two segment buttons to loadViewForItem, one for each section.
     */
    public void setSegmentButtons() {

        listButtonView.listButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loadViewForItem(R.string.kListViewSection);
            }

        });

        listButtonView.mapButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loadViewForItem(R.string.kGroupMapSection);
            }

        });
    }

    public void scrollToUnit(Unit unitToScrollTo) {

        // Find row and column to scroll to
        for (int idx = 0; idx < unitAdapter.userGroups.size(); idx++) {

            UnitGroup thisGroup = unitAdapter.userGroups.get(idx);

            for (int idx2 = 0; idx2 < thisGroup.units.size(); idx2++) {

                if (unitToScrollTo.identifier == thisGroup.units.get(idx2).identifier) {
                    break;
                }
            }
        }
    }

    public void restoreUnitListScrollPosition() {

        GlanceActivity activity = (GlanceActivity) getActivity();
    }

    /**
     * Stores the first visible position and how far its row sits from the list's top padding. For
     * example, a child top of 40 px with 16 px padding stores 24. With no child, 0 is stored.
     */
    public void saveUnitListScrollPosition(int firstVisibleItem) {

        GlanceActivity glanceActivity = (GlanceActivity) getActivity();

        glanceActivity.listViewVisiblePosition = firstVisibleItem;

        // Get the pixel value for the top of the list, so the exact displayed row is remembered
        View v = unitList.getChildAt(0);
        glanceActivity.listViewTop = (v == null) ? 0 : v.getTop() - unitList.getPaddingTop();
    }

    /**
     * Builds the adapter on demand for a broadcast that arrives before one exists. Unlike
     * onCreateView, it sets no onboarding options and no layout manager.
     */
    public void setupUnitAdapter() {

        if (unitAdapter == null) {

            unitAdapter = new UnitArrayAdapter(getActivity(), unitList, this);
            unitAdapter.shouldUseTabletHeaders = true;
            unitAdapter.selectedFilter = selectedFilter;
            unitList.setAdapter(unitAdapter);
        }
    }

    /**
     * Supplies no separate content view; the markers' windows come from getInfoWindow above.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Any command broadcast triggers a full list refresh, so rows show the latest command results.
     */
    private BroadcastReceiver commandResponseReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateList();
        }

    };
}
