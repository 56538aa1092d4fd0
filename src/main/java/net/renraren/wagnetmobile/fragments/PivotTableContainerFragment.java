/*
 * Shows one pivot controller's current table. The view has a header button naming the table, a
 * Google map with the table drawn as a ground overlay over the unit's field, a type-specific page
 * view, and a send button. Everything is driven from the application object's current unit and
 * current table. updateUnit reloads both, starts any data requests the unit has not yet executed,
 * and refreshes the buttons and page view, while updateMapRegion frames the camera and redraws the
 * overlay. Local broadcasts for unit selection, readings, table edits, downloads, type changes and
 * data refreshes call these helpers; they are registered in onCreateView and removed in
 * onDestroyView.
 */
package net.renraren.wagnetmobile.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.EndgunTable;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.PivotTable;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.SpeedTable;
import net.renraren.wagnetmobile.dataobjects.TrackerSP;
import net.renraren.wagnetmobile.dataobjects.UnitGroup;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.views.TableTypePageView;

/**
 * Acts as the click listener for both header buttons itself; onClick tells them apart by comparing
 * the clicked view against tableNameButton and sendButton.
 */
public class PivotTableContainerFragment extends Fragment implements View.OnClickListener {
    /*
     A container fragment which holds the table header, a map view, and the appropriate type-specific page view.
     */

    public TableTypePageView tableTypePageView;
    /**
     * Opens the dialog for picking another table of the same type by name; its text is set to the
     * current table's name at the end of updateMapRegion.
     */
    public Button tableNameButton;
    /**
     * Its visibility and label are set in setButtonVisibility, and onClick reads the label back to
     * decide whether to show the disable-VRI prompt.
     */
    public Button sendButton;

    /**
     * Null when onCreateView returned early because no unit was selected, and again after
     * onDestroyView, so every lifecycle forward checks it first.
     */
    private MapView mapView;
    /**
     * Set only once getMapAsync delivers the map; until then updateMapRegion skips all camera and
     * overlay work and only updates the name button.
     */
    private GoogleMap groupMap;
    /**
     * The overlay last added to the map, kept so the next redraw can remove it before adding a
     * replacement.
     */
    private GroundOverlay tableOverlay;

    /**
     * The application's current table, reloaded on most broadcasts; its type picks the overlay
     * drawing, the page shown and the send dialog.
     */
    public PivotTable thisTable;
    /**
     * Working copy made with copy() from the current or edited table; the map overlay is drawn
     * from it and every send, save and aux task is handed this copy rather than thisTable.
     */
    public PivotTable tempTable;
    /**
     * Current unit cast to PivotController; nearly every helper dereferences it, so updateUnit
     * must have set it before they run.
     */
    public PivotController thisUnit;

    /**
     * Set to true when a save-only option is chosen and then passed as the last SendTableTask
     * argument.
     */
    public boolean saveOnly;

    // listener for unit selection changes
    private BroadcastReceiver unitSelectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unit selection also replaces the current table, so the table is reloaded before the
            // page view and map are refreshed; updateUnit then reads the current table again
            // itself.
            RenraRenApplication thisApplication = (RenraRenApplication) getActivity().getApplicationContext();
            thisTable = thisApplication.getCurrentTable();
            updateUnit();
            updateMapRegion();
        }
    };

    // listener for current table readings
    private BroadcastReceiver readingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A reading of a current speed, endgun or second endgun table refreshes the unit,
            // buttons and page view through updateUnit; the map overlay is not redrawn here.
            updateUnit();

        }
    };

    // listener for when the table has been changed on the device
    private BroadcastReceiver tableChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            RenraRenApplication thisApplication = (RenraRenApplication) getActivity().getApplicationContext();

            // One receiver serves three actions, so the action string decides the path: an edit
            // keeps thisTable and only replaces the working copy, while a download or type change
            // reloads both.
            if ( intent.getAction().equals(getActivity().getResources().getString( R.string.kTableEditedBroadcast ))) {
                if (thisApplication.editedTable != null) {
                    // The working copy is replaced from the application's edited table; when that
                    // is null the previous tempTable is kept and is what gets drawn.
                    tempTable = thisApplication.editedTable.copy();
                }
            } else { // table was downloaded or the type was changed
                // A download or type change rebuilds the working copy from the application's
                // current table, replacing any unsent edits held in tempTable.
                thisTable = thisApplication.getCurrentTable();
                tempTable = thisTable.copy();
                // Only a type change alters which page and which send label apply, so only then
                // are the button and page view refreshed.
                if ( intent.getAction().equals(getActivity().getResources().getString( R.string.kTableTypeChangedBroadcast ))){
                    // if the table type was changed, then set the buttons to reflect new status
                    setButtonVisibility();
                    if (tableTypePageView != null){
                        tableTypePageView.showViewForTableType(thisTable.type);
                    }
                }
            }
            // Every path ends by redrawing the overlay, since the drawn working copy may have
            // changed on any of them.
            updateMapRegion();
        }
    };

    // listener for data refreshes
    private BroadcastReceiver dataRefreshedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // After a data refresh both the unit state and the map framing and overlay are
            // rebuilt.
            updateUnit();
            updateMapRegion();
        }
    };

    /**
     * The framework re-creates fragments through this no-argument constructor, so all state is
     * filled in from onCreateView and the broadcasts rather than passed in.
     */
    public PivotTableContainerFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_pivot_table_container, container, false);

        RenraRenApplication thisApplication = (RenraRenApplication) getActivity().getApplicationContext();
        // With no current unit the bare layout is returned: map, buttons and page view stay unset,
        // no receivers are registered and mapView stays null, so the lifecycle forwards do
        // nothing.
        if (thisApplication.getCurrentUnit() == null) {
            return rootView;
        }

        // initialize map view
        mapView =  (MapView) rootView.findViewById(R.id.pivot_table_map);
        // MapView needs the fragment's lifecycle forwarded to it, starting with onCreate and the
        // saved state; the rest is forwarded in onStart, onResume, onPause, onStop,
        // onSaveInstanceState, onLowMemory and onDestroyView.
        mapView.onCreate(savedInstanceState);

        // The map arrives asynchronously, so the first camera move and overlay are done from
        // inside this callback rather than in onCreateView.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                groupMap = googleMap;

                // setup map view appearance settings
                groupMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                // All gestures and controls are turned off, leaving a fixed preview whose framing
                // comes only from updateMapRegion.
                groupMap.getUiSettings().setAllGesturesEnabled(false);
                groupMap.getUiSettings().setCompassEnabled(false);
                groupMap.getUiSettings().setZoomControlsEnabled(false);
                groupMap.getUiSettings().setZoomGesturesEnabled(false);
                groupMap.getUiSettings().setScrollGesturesEnabled(false);

                // Reached once the map is ready; the camera and overlay need thisUnit, which
                // updateUnit assigns later in onCreateView.
                updateMapRegion();
            }
        });

        // get Table from the RenraRenApplication
        thisTable = thisApplication.getCurrentTable();

        // initialize table page view
        tableTypePageView = (TableTypePageView) rootView.findViewById(R.id.tableTypePageView1);

        // initialize buttons
        tableNameButton = (Button) rootView.findViewById(R.id.table_name_button);
        // Either button may be absent from the layout, so each one is wired only when found.
        if (tableNameButton != null) {
            tableNameButton.setOnClickListener(this);
        }
        // initialize current unit for this fragment
        updateUnit();

        // When sendButton has not yet been assigned, the setButtonVisibility call inside
        // updateUnit returns at its null check, so it is called again here once the button is
        // found.
        sendButton = (Button) rootView.findViewById(R.id.send_button);
        if (sendButton != null) {
            sendButton.setOnClickListener(this);
            setButtonVisibility();
        }

        // register for broadcasts from the unit selector
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver( unitSelectedReceiver, new IntentFilter( getActivity().getString(R.string.kUpdateUnitBroadcast) ) );

        // register for broadcasts of the current speed and endgun tables
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver( readingReceiver, new IntentFilter( getActivity().getString(R.string.kCurrentSpeedTableBroadcast) ) );
        // readingReceiver is registered once per action; the single unregisterReceiver call in
        // onDestroyView removes all of its filters.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver( readingReceiver, new IntentFilter( getActivity().getString(R.string.kCurrentEndgunTableBroadcast) ) );
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver( readingReceiver, new IntentFilter( getActivity().getString(R.string.kCurrentEndgun2TableBroadcast) ) );

        // register for broadcasts of table type changes, downloads and edits
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver( tableChangedReceiver, new IntentFilter( getString(R.string.kTableTypeChangedBroadcast)) );
        // tableChangedReceiver tells these actions apart by comparing the intent action with the
        // same string resources, so the filters and those comparisons must use matching keys.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver( tableChangedReceiver, new IntentFilter( getString(R.string.kTableDownloadedBroadcast )) );
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver( tableChangedReceiver, new IntentFilter( getString(R.string.kTableEditedBroadcast )) );

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver( dataRefreshedReceiver, new IntentFilter( getString(R.string.kDataRefreshedBroadcast )) );

        return rootView;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * onStart, onStop, onResume and onPause forward to the MapView only when it exists, which it
     * does not when no unit was selected or after onDestroyView.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mapView != null) {
            mapView.onStop();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView(){
        // The receivers registered in onCreateView are removed with the view.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(unitSelectedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(readingReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(tableChangedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataRefreshedReceiver);
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        // Clearing groupMap makes updateMapRegion skip map work until a new view's map is ready;
        // tableOverlay is cleared because it belonged to the destroyed map.
        groupMap = null;
        tableOverlay = null;
        super.onDestroyView();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The map's state goes into the same bundle that onCreateView later passes to
        // mapView.onCreate.
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    // helper to set the map region
    public void updateMapRegion() {
        // Broadcasts or the map callback can arrive while the fragment has no activity; without
        // one, neither MapsInitializer nor the string lookups can run.
        if (getActivity() == null ) {
            return;
        }

        if (groupMap != null) {
            MapsInitializer.initialize(getActivity());
            // create group with list of 1 controller
            final UnitGroup newGroup = new UnitGroup(thisUnit.context, 0);
            newGroup.insertUnit(thisUnit);

            try {
                // newLatLngBounds with padding throws IllegalStateException when the map view has
                // not been laid out yet, so the move is retried after layout and, failing that,
                // after the map has loaded.
                groupMap.moveCamera(CameraUpdateFactory.newLatLngBounds(newGroup.getMapRegion(), 80));
            } catch (IllegalStateException ise) {
                // If the observer is no longer alive it cannot take a listener, and the camera is
                // left unmoved for this call.
                if (mapView.getViewTreeObserver().isAlive()) {
                    mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself first so the retry runs only once;
                            // removeGlobalOnLayoutListener is the name of the same call before API
                            // level 16.
                            if (Build.VERSION.SDK_INT < 16) {
                                mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            try {
                                groupMap.moveCamera(CameraUpdateFactory.newLatLngBounds(newGroup.getMapRegion(), 80));
                            } catch (IllegalStateException ise2) {
                                // Last fallback: the move is made again once the map reports it
                                // has loaded, and this final attempt has no catch.
                                groupMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                                    @Override
                                    public void onMapLoaded() {
                                        groupMap.moveCamera(CameraUpdateFactory.newLatLngBounds(newGroup.getMapRegion(), 80));
                                    }
                                });
                            }
                        }
                    });
                }
            }

            // add table overlay
            if (tableOverlay != null) {
                // The previous overlay is removed before any new one is added, so at most one
                // table overlay is on the map; table types without a drawing leave the map bare.
                tableOverlay.remove();
            }
            double radius;

            // The radius is half the overlay width in meters. A circle pivot uses its pivotLength
            // in feet, or 1300 feet when pivotLength is 0; for example, pivotLength 1000 gives
            // FEET2METERS * 1000 meters and an overlay 2000 feet wide.
            if (thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
                radius = RenraRenApplication.FEET2METERS * 1300;
                if (thisUnit.pivotLength != 0) {
                    radius = RenraRenApplication.FEET2METERS * thisUnit.pivotLength;
                }
            } else if (thisUnit.lateral == RenraRenApplication.lateralType.LATERAL_NS) {
                // A north-south lateral takes half its latitude span in meters; a span of 0.004
                // degrees gives 0.004 * METERS_PER_DEGREE_LATITUDE / 2, and abs keeps it positive
                // if min and max are reversed.
                radius = Math.abs((thisUnit.getMaxLatitude() - thisUnit.getMinLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE) / 2.0;
            } else {
                // Any other lateral value uses half the longitude span, scaled by meters per
                // degree of longitude at the unit's maximum latitude, since a degree of longitude
                // shrinks with latitude.
                radius = Math.abs((thisUnit.getMaxLongitude() - thisUnit.getMinLongitude()) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(thisUnit.getMaxLatitude())) / 2.0;
            }

            // pivot pin location, falling back to the default location
            Location thisLocation = thisUnit.getPinLocation();
            double lat = thisLocation.getLatitude();
            double lon = thisLocation.getLongitude();
            // A pin of exactly 0,0 is treated as unset and replaced by the application's default
            // location; a pin with only one zero coordinate is kept.
            if ((lat == 0f) && (lon == 0f)) {
                lat = RenraRenApplication.DEFAULT_LATITUDE;
                lon = RenraRenApplication.DEFAULT_LONGITUDE;
            }

            // Without a current table no overlay is drawn, though the old one has already been
            // removed above.
            if (thisTable != null){
                switch ( thisTable.type ) {
                    case PIVOT_TABLE_ENDGUN:
                    case PIVOT_TABLE_ENDGUN_2:
                        // Both endgun types draw tempTable as an EndgunTable; the overlay is
                        // centred on the pin and twice the radius wide, so it spans the whole
                        // field.
                        tableOverlay = groupMap.addGroundOverlay(new GroundOverlayOptions()
                                .image(BitmapDescriptorFactory.fromBitmap(thisUnit.drawEndgunTableOverlayBitmap((EndgunTable) tempTable)))
                                .position(new LatLng(lat, lon), (float) (2.0f * radius)));
                        break;
                    case PIVOT_TABLE_SPEED:
                    case PIVOT_TABLE_RATE:
                    case PIVOT_TABLE_SPEED_RATE:
                    case PIVOT_TABLE_BASE_RATE:
                    case PIVOT_TABLE_AUXILIARY:
                        // Speed, rate, speed-rate, base-rate and auxiliary types all draw
                        // tempTable as a SpeedTable, sized and placed the same way.
                        tableOverlay = groupMap.addGroundOverlay(new GroundOverlayOptions()
                                .image(BitmapDescriptorFactory.fromBitmap(thisUnit.drawSpeedTableOverlayBitmap((SpeedTable) tempTable)))
                                .position(new LatLng(lat, lon), (float) (2.0f * radius)));
                        break;
                    // Any other table type gets no overlay.
                    default:
                        break;
                }
            }
        }

        // The name button is updated even while the map is not ready, so the header shows the
        // table name from the first call.
        if (thisTable != null) {
            if (tableNameButton != null) {
                tableNameButton.setText(thisTable.name);
            }
        }
    }

    // helper to sync the UI elements to the current unit
    public void updateUnit(){
        // Reads the unit and table from the application object; the unit is cast to
        // PivotController.
        RenraRenApplication thisApplication = (RenraRenApplication) getActivity().getApplication();
        thisUnit = (PivotController) thisApplication.getCurrentUnit();
        // Requests start before the table is reloaded; each one is skipped when the unit reports
        // it as already executed.
        executeDataRequests();

        // A null current table leaves tempTable unchanged and skips the page switch below.
        thisTable = thisApplication.getCurrentTable();
        if (thisTable != null){
            tempTable = thisTable.copy();
        }

        // The button's visibility depends on the unit's control rights and its label on the table
        // type, so both are recomputed on every unit or table change.
        setButtonVisibility();

        // The page view gets the unit's labels first, then switches to the page for the table
        // type.
        if ( tableTypePageView != null ) {
            tableTypePageView.setLabelsForUnit(thisUnit);
            if (thisTable != null) {
                tableTypePageView.showViewForTableType( thisTable.type );
            }
        }
    }

    /**
     * Shows the send button when the unit allows control or its shared_ctl is 50, otherwise makes
     * it INVISIBLE so its space is kept, then picks its label from the table type and unit kind.
     */
    public void setButtonVisibility(){
        if (sendButton == null) {
            return;
        }

        // Set visibility of Send button
        if (thisUnit.allowsControl() || thisUnit.shared_ctl == 50) {
            sendButton.setVisibility(View.VISIBLE);
        } else {
            sendButton.setVisibility(View.INVISIBLE);
        }

        // Send title
        String sendTitle = getActivity().getResources().getString(R.string.send_table_title);

        // For an auxiliary table the unit is cast to PrecisionLink. The label is the options title
        // when the aux table for the table's direction is enabled, and the enable title otherwise,
        // including any direction other than forward or reverse.
        if (thisTable != null && thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) {
            PrecisionLink thisPrecision = (PrecisionLink) thisUnit;
            // check whether Aux table is enabled or not
            if (((thisTable.direction == RenraRenApplication.directionStatus.DIRECTION_FORWARD) && (thisPrecision.fwdAuxEnabled)) || ((thisTable.direction == RenraRenApplication.directionStatus.DIRECTION_REVERSE) && (thisPrecision.revAuxEnabled))) {
                sendTitle = getActivity().getResources().getString(R.string.options_title);
            } else {
                sendTitle = getActivity().getResources().getString(R.string.enable_title);
            }
        } else if (thisTable instanceof SpeedTable && (thisUnit.isPrecisionLink() || thisUnit.isTrackerSP())) {
            // A speed table on a PrecisionLink or TrackerSP unit also gets the options title,
            // matching the three-choice dialog in onClick; every other case keeps the send title.
            sendTitle = getActivity().getResources().getString(R.string.options_title);
        }

        // onClick compares this text against the disable title to pick its path, so the label also
        // serves as state.
        sendButton.setText(sendTitle);
    }

    // helper to make the various data requests
    public void executeDataRequests(){
        // each request runs on its own thread
        if ( !thisUnit.hasExecutedRequest( RenraRenApplication.requestType.LONG_READING_REQUEST ) ) {
            // Each missing request gets its own new thread and runs independently of the others
            // and of the UI; this method does not wait for any of them.
            RenraRenApplication.LongReadingRequestTask readingTask = new RenraRenApplication.LongReadingRequestTask(thisUnit);
            Thread readingThread = new Thread(readingTask);
            readingThread.start();
        }
        if ( !thisUnit.hasExecutedRequest( RenraRenApplication.requestType.CURRENT_SPEED_TABLE_REQUEST ) ) {
            RenraRenApplication.CurrentSpeedTableRequestTask speedTableTask = new RenraRenApplication.CurrentSpeedTableRequestTask(thisUnit);
            Thread speedTableThread = new Thread(speedTableTask);
            speedTableThread.start();
        }
        if ( !thisUnit.hasExecutedRequest(RenraRenApplication.requestType.CURRENT_ENDGUN_TABLE_REQUEST ) ) {
            RenraRenApplication.CurrentEndgunTableRequestTask endgunTableTask = new RenraRenApplication.CurrentEndgunTableRequestTask(thisUnit);
            Thread endgunTableThread = new Thread(endgunTableTask);
            endgunTableThread.start();
        }
        if (!thisUnit.hasExecutedRequest(RenraRenApplication.requestType.CURRENT_ENDGUN_2_TABLE_REQUEST)) {
            RenraRenApplication.CurrentEndgun2TableRequestTask endgun2TableTask = new RenraRenApplication.CurrentEndgun2TableRequestTask(thisUnit);
            Thread endgun2TableThread = new Thread(endgun2TableTask);
            endgun2TableThread.start();
        }

        // Only PrecisionLink units get the aux tables request.
        if ( thisUnit.isPrecisionLink()) {
            PrecisionLink precision = (PrecisionLink) thisUnit;
            if (!precision.hasExecutedRequest(RenraRenApplication.requestType.AUX_TABLES_REQUEST)){
                RenraRenApplication.AuxTablesRequestTask auxTableTask = new RenraRenApplication.AuxTablesRequestTask(precision);
                Thread auxTableThread = new Thread(auxTableTask);
                auxTableThread.start();
            }
        }
    }

    // compound OnClickListener for name and send buttons
    @Override
    public void onClick(View v) {
        // The name dialog lists the unit's tables of the current type, with the current table
        // preselected.
        if (v == tableNameButton) {
            final ArrayList nameArray = thisUnit.getTableNameArray(thisTable.type);
            final AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity(), R.style.agsense_alert_dialog_style);
            myAlertDialog.setTitle(thisTable.type.toString(getActivity(),thisUnit.unitType));

            // Each element of the raw list is cast to CharSequence, so the name array must hold
            // strings or other CharSequences.
            CharSequence[] items = new CharSequence[nameArray.size()];
            for (int i=0; i<nameArray.size(); i++){
                items[i] = (CharSequence)nameArray.get(i);
            }

            // checkedItem stays -1, meaning nothing is preselected, when the current name is not
            // in the list. With duplicate names the loop does not stop, so the last match wins:
            // names A, B, A with current A preselect index 2.
            int checkedItem = -1;
            for (int i=0; i< nameArray.size(); i++){
                if (thisTable.name.equals(nameArray.get(i))){
                    checkedItem = i;
                }
            }
            // Choosing an item only moves the check mark; nothing happens until OK, which reads
            // the checked position from the list.
            myAlertDialog.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {

                }
            });

            myAlertDialog.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    RenraRenApplication thisApplication = (RenraRenApplication) ( getActivity().getApplication() );
                    // A negative position means no item is checked, so OK then does nothing.
                    int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                    if (position < 0) {
                        return;
                    }
                    String chosenName = (String) nameArray.get(position);

                    // The chosen table is looked up on the unit by the current type and the chosen
                    // name.
                    PivotTable requestedTable = thisUnit.getTableOfTypeByName(thisTable.type, chosenName);
                    if ( !requestedTable.isEditable){ // non-editable table is used directly
                        // put the table in currentTable
                        thisApplication.currentTable = requestedTable;
                        // send an intent to the table fragment to update the page view
                        Intent tableDownloadedIntent = new Intent(getActivity().getString(R.string.kTableDownloadedBroadcast));
                        // The download broadcast reaches this fragment's tableChangedReceiver,
                        // which reloads thisTable and tempTable and redraws the map.
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(tableDownloadedIntent);
                    } else { // otherwise issue a request for the table
                        // An editable table is fetched from the unit by a request task on a new
                        // thread instead of being used as stored.
                        RenraRenApplication.RequestTableTask thisTableTask = new RenraRenApplication.RequestTableTask(thisUnit, requestedTable);
                        Thread requestTableThread = new Thread(thisTableTask);
                        requestTableThread.start();
                    }
                }
            });
            myAlertDialog.setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            AlertDialog dlg = myAlertDialog.create();
            dlg.show();

        } else if ( v == sendButton ){
            // Defaults for the single confirm dialog built at the end; branches that show their
            // own choice dialog return before that point.
            String alertTitle = "", alertMessage = "", yesButtonTitle = "Send Table", noButtonTitle = "Don't Send Table";

            // this function will display and process the alert dialog to send to the controller
            final AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity(), R.style.agsense_alert_dialog_style);
            // Auxiliary tables belong to PrecisionLink units. Whether the aux table for the
            // table's direction is enabled decides between an enable prompt and a send-or-disable
            // choice.
            if ( thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) {
                final PrecisionLink thisPrecision = (PrecisionLink) thisUnit;
                // to send the table or to enable the aux table
                boolean sendTableDirectly = false;

                // Any direction other than forward is handled as reverse here.
                if (thisTable.direction == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
                    // check if fwd table is enabled or not
                    if (!thisPrecision.fwdAuxEnabled) {
                        alertTitle = getActivity().getString(R.string.enable_table_title);
                        alertMessage = getActivity().getString(R.string.enable_fwd_aux_prompt, thisUnit.alias);
                        yesButtonTitle = getActivity().getString(R.string.enable_table_title);
                        noButtonTitle = getActivity().getString(R.string.dont_enable_table_title);
                    } else {
                        sendTableDirectly = true;
                    }
                } else { // reverse direction
                    if (!thisPrecision.revAuxEnabled) {
                        alertTitle = getActivity().getString(R.string.enable_table_title);
                        alertMessage = getActivity().getString(R.string.enable_rev_aux_prompt, thisUnit.alias);
                        yesButtonTitle = getActivity().getString(R.string.enable_table_title);
                        noButtonTitle = getActivity().getString(R.string.dont_enable_table_title);
                    } else {
                        sendTableDirectly = true;
                    }
                }

                // Enabling also sends: the task gets tempTable with true, the same arguments as
                // the send choice below.
                if (!sendTableDirectly) {
                    myAlertDialog.setPositiveButton(yesButtonTitle, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            RenraRenApplication thisApplication = (RenraRenApplication) (getActivity().getApplication());
                            // currentTable is set to the working copy before each send task
                            // starts.
                            thisApplication.currentTable = tempTable;
                            RenraRenApplication.SendAuxTableTask auxSender = new RenraRenApplication.SendAuxTableTask(thisPrecision, (SpeedTable) tempTable, true);
                            Thread auxThread = new Thread(auxSender);
                            auxThread.start();
                        }
                    });

                    myAlertDialog.setNegativeButton(noButtonTitle, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // do nothing
                        }
                    });

                } else {

                    // With the aux table enabled, a list offers send or disable, with send
                    // preselected.
                    myAlertDialog.setInverseBackgroundForced(true);
                    myAlertDialog.setTitle(getActivity().getString(R.string.table_editing_options));

                    CharSequence[] items = new CharSequence[2];
                    items[0] = getActivity().getResources().getString(R.string.send_table_title);
                    items[1] = getActivity().getResources().getString(R.string.disable_table_title);

                    int checkedItem = 0;
                    myAlertDialog.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {

                        }
                    });

                    myAlertDialog.setPositiveButton(getActivity().getResources().getString(R.string.send_command_title), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Position 0 starts the aux task with last argument true and position
                            // 1 with false; both first make tempTable the current table.
                            int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

                            RenraRenApplication thisApplication = (RenraRenApplication) getActivity().getApplicationContext();
                            switch (position) {
                                case 0: // send table
                                    thisApplication.currentTable = tempTable;
                                    RenraRenApplication.SendAuxTableTask auxSender = new RenraRenApplication.SendAuxTableTask(thisPrecision, (SpeedTable) tempTable, true);
                                    Thread auxThread = new Thread(auxSender);
                                    auxThread.start();
                                    break;
                                case 1: // disable table
                                    thisApplication.currentTable = tempTable;
                                    RenraRenApplication.SendAuxTableTask auxSender2 = new RenraRenApplication.SendAuxTableTask(thisPrecision, (SpeedTable) tempTable, false);
                                    Thread auxThread2 = new Thread(auxSender2);
                                    auxThread2.start();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });

                    myAlertDialog.setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // do nothing
                        }
                    });

                    AlertDialog dlg = myAlertDialog.create();
                    dlg.show();

                    // The choice dialog has already been shown, so the defaults applied at the end
                    // are skipped.
                    return;
                }
            } else { // not aux table
                // When the button label reads the disable title, only a speed table gets a
                // disable-VRI confirmation; any other table type leaves the click with no dialog.
                if ( sendButton.getText().equals(getActivity().getString(R.string.disable_title)) ) {
                    if (!(thisTable instanceof SpeedTable)) {
                        return;
                    }
                    alertTitle = getActivity().getString(R.string.disable_vri_title);
                    alertMessage = getActivity().getString(R.string.disable_vri_prompt, thisUnit.alias);
                    yesButtonTitle = getActivity().getString(R.string.yes);
                    noButtonTitle = getActivity().getString(R.string.no);
                    myAlertDialog.setPositiveButton(yesButtonTitle, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id){
                            RenraRenApplication.SendDisableVRITableTask sendDisableVRITableTask = new RenraRenApplication.SendDisableVRITableTask((PrecisionLink) thisUnit);
                            Thread sendDisableVRITableThread = new Thread(sendDisableVRITableTask);
                            sendDisableVRITableThread.start();
                        }
                    });

                    myAlertDialog.setNegativeButton(noButtonTitle, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // do nothing
                        }
                    });
                } else {
                    // Before any send or save dialog, the unit validates the working copy; a
                    // rejected copy only shows the invalid-table alert.
                    if (!thisUnit.validateTable(tempTable)) {
                        showInvalidAlert();
                        return;
                    }

                    // Speed tables on PrecisionLink or TrackerSP units get a three-way choice of
                    // send, save only or disable VRI, with send preselected.
                    if (thisTable instanceof SpeedTable && (thisUnit.isPrecisionLink() || thisUnit.isTrackerSP())) {
                        myAlertDialog.setInverseBackgroundForced(true);
                        myAlertDialog.setTitle(getActivity().getString(R.string.vri_options_title, thisUnit.alias));

                        CharSequence[] items = new CharSequence[3];
                        items[0] = getActivity().getResources().getString(R.string.send_table_title);
                        items[1] = getActivity().getResources().getString(R.string.save_only_title);
                        items[2] = getActivity().getResources().getString(R.string.disable_vri_title);

                        int checkedItem = 0;
                        myAlertDialog.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {

                            }
                        });

                        myAlertDialog.setPositiveButton(getActivity().getResources().getString(R.string.send_command_title), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

                                RenraRenApplication thisApplication = (RenraRenApplication) getActivity().getApplicationContext();
                                // Send and save only both start SendTableTask on tempTable and
                                // differ only in its last argument; disable VRI uses the
                                // PrecisionLink form of the task, or the TrackerSP form that also
                                // takes the speed table.
                                switch (position) {
                                    case 0: // send table
                                        thisApplication.currentTable = tempTable;
                                        RenraRenApplication.SendTableTask sendTableTask = new RenraRenApplication.SendTableTask(thisUnit, tempTable, false);
                                        Thread sendTableThread = new Thread(sendTableTask);
                                        sendTableThread.start();
                                        break;
                                    case 1: // save only
                                        // saveOnly is set to true and passed as the task's last
                                        // argument, where case 0 passes false.
                                        saveOnly = true;
                                        thisApplication.currentTable = tempTable;
                                        RenraRenApplication.SendTableTask saveTableTask = new RenraRenApplication.SendTableTask(thisUnit, tempTable, saveOnly);
                                        Thread saveTableThread = new Thread(saveTableTask);
                                        saveTableThread.start();
                                        break;
                                    case 2: // disable VRI
                                        if (thisUnit.isPrecisionLink()) {
                                            RenraRenApplication.SendDisableVRITableTask sendDisableVRITableTask = new RenraRenApplication.SendDisableVRITableTask((PrecisionLink) thisUnit);
                                            Thread sendDisableVRITableThread = new Thread(sendDisableVRITableTask);
                                            sendDisableVRITableThread.start();
                                        } else if (thisUnit.isTrackerSP()){
                                            RenraRenApplication.SendDisableVRITableTask sendDisableVRITableTask = new RenraRenApplication.SendDisableVRITableTask((TrackerSP) thisUnit, (SpeedTable) tempTable);
                                            Thread sendDisableVRITableThread = new Thread(sendDisableVRITableTask);
                                            sendDisableVRITableThread.start();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });

                        myAlertDialog.setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // do nothing
                            }
                        });

                        AlertDialog dlg = myAlertDialog.create();
                        dlg.show();

                        return;
                    } else {
                        // Every other table gets a plain send confirmation whose title and message
                        // are applied at the end.
                        alertTitle = getActivity().getResources().getString(R.string.send) + " " + tempTable.name;
                        alertMessage = getActivity().getString(R.string.send_table_prompt, tempTable.name, thisUnit.alias);
                        yesButtonTitle = getActivity().getString(R.string.send);
                        noButtonTitle = getActivity().getString(R.string.dont_send);
                        myAlertDialog.setPositiveButton(yesButtonTitle, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                RenraRenApplication thisApplication = (RenraRenApplication) (getActivity().getApplication());
                                thisApplication.currentTable = tempTable;
                                RenraRenApplication.SendTableTask sendTask = new RenraRenApplication.SendTableTask(thisUnit, tempTable, false);
                                Thread sendThread = new Thread(sendTask);
                                sendThread.start();
                            }
                        });

                        // Save only is offered just when the current table has more than 20
                        // entries: a table with 21 gets the neutral button, one with 20 does not.
                        if (thisTable.numEntries > 20) { // save option only for tables with more than 20 entries
                            myAlertDialog.setNeutralButton(getActivity().getString(R.string.save_only_title), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    saveOnly = true;
                                    RenraRenApplication thisApplication = (RenraRenApplication) (getActivity().getApplication());
                                    thisApplication.currentTable = tempTable;
                                    RenraRenApplication.SendTableTask sendTask = new RenraRenApplication.SendTableTask(thisUnit, tempTable, saveOnly);
                                    Thread sendThread = new Thread(sendTask);
                                    sendThread.start();
                                }
                            });
                        }

                        myAlertDialog.setNegativeButton(noButtonTitle, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // do nothing
                            }
                        });
                    }
                }
            }
            // Reached by the enable-aux prompt, the disable-VRI prompt and the plain send prompt,
            // whose title and message were filled in above.
            myAlertDialog.setTitle(alertTitle);
            myAlertDialog.setMessage(alertMessage);
            AlertDialog dlg = myAlertDialog.create();
            dlg.show();
        }
    }

    /**
     * A one-button notice shown when validateTable rejects the working copy; its OK button only
     * dismisses it.
     */
    public void showInvalidAlert(){
        final AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity(), R.style.agsense_alert_dialog_style);
        myAlertDialog.setTitle(getActivity().getString(R.string.invalid_table_title));
        myAlertDialog.setMessage(getActivity().getResources().getString(R.string.invalid_table_message));

        String button1String = getActivity().getString(R.string.ok);

        myAlertDialog.setPositiveButton(button1String, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog dlg = myAlertDialog.create();
        dlg.show();
    }
}
