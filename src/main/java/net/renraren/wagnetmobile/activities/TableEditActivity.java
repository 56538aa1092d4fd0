/*
 * Lets the user edit one table of the current pivot unit and previews it as a ground overlay on a
 * fixed hybrid map. onCreate picks the table from the intent's type and table number (or, for
 * auxiliary tables, the direction), hands it to a PivotTableView and requests the map
 * asynchronously; once the map is ready, updateMapRegion fits the camera to the unit and redraws
 * the overlay. After that, local broadcasts drive the screen: a table-edited broadcast refits and
 * redraws the map, and a table-sent broadcast shows a result alert whose OK button closes the
 * activity when the save or send succeeded. The application's long refresh timer is stopped in
 * onCreate and restarted in onDestroy. Tapping the map toggles angle indicators on thisUnit and
 * tempUnit together.
 */
package net.renraren.wagnetmobile.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.EndgunTable;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.PivotTable;
import net.renraren.wagnetmobile.dataobjects.SpeedTable;
import net.renraren.wagnetmobile.dataobjects.UnitGroup;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.directionStatus;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.lateralType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pivotTableType;
import net.renraren.wagnetmobile.views.PivotTableView;

import static com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap;
import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.DEFAULT_LATITUDE;
import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.DEFAULT_LONGITUDE;
import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.DEFAULT_MAP_MARGIN;
import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.FEET2METERS;
import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.METERS_PER_DEGREE_LATITUDE;
import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude;

public class TableEditActivity extends AppCompatActivity {

    /**
     * thisUnit is the application's current unit, whose table is edited; tempUnit is the
     * application's temporary unit, which is kept in step here only for the angle-indicator flag.
     */
    public PivotController thisUnit, tempUnit;
    public PivotTableView pivotTableView;
    public MenuItem saveItem;
    /**
     * Set by showTableResponseAlert and read by the dialog's OK button; true means the table was
     * saved or sent, so the activity closes.
     */
    boolean tableSentOK;
    private MapView mapView;
    private GoogleMap groupMap;
    /**
     * The last overlay added to groupMap, kept so updateMapOverlay can remove it before adding a
     * new one; without this, overlays would pile up on each redraw.
     */
    private GroundOverlay tableOverlay;
    /**
     * One receiver serves both actions; it is registered twice in onCreate with separate filters
     * and unregistered with a single call in onDestroy.
     */
    private BroadcastReceiver tableChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(getResources().getString(R.string.kTableEditedBroadcast))) {
                updateMapRegion();
            } else if (intent.getAction().equals(getResources().getString(R.string.kTableSentBroadcast))) {
                // Defaults to -1 when the sender sets no "returned" extra; showTableResponseAlert
                // treats any value other than 1 or 0 as a failure.
                int returned = intent.getIntExtra("returned", -1);
                String errorCode = intent.getStringExtra("errorCode");
                showTableResponseAlert(returned, errorCode);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Screens whose smaller side is under 550 dp are locked to portrait, while larger screens
        // may rotate.
        if (getSmallestWidthDp() < 550)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        PivotTable table;
        pivotTableType type = (pivotTableType) getIntent().getSerializableExtra("tableType");
        // Defaults to 1 when the extra is missing; auxiliary tables ignore it because they are
        // looked up by name.
        int tableNum = getIntent().getIntExtra("tableNum", 1);
        RenraRenApplication app = (RenraRenApplication) getApplication();
        thisUnit = (PivotController) app.getCurrentUnit();
        tempUnit = (PivotController) app.tempUnit;
        // Angle indicators start hidden and appear only after a map tap toggles them.
        thisUnit.showAngleIndicators = false;
        tempUnit.showAngleIndicators = false;
        // Auxiliary tables are chosen by a localized title that matches the direction extra; any
        // direction other than reverse, including a missing one, selects the forward table.
        if (type == pivotTableType.PIVOT_TABLE_AUXILIARY) {
            directionStatus direction = (directionStatus) getIntent().getSerializableExtra("direction");
            if (direction == directionStatus.DIRECTION_REVERSE) {
                table = thisUnit.getTableOfTypeByName(type, getString(R.string.rev_aux_table_title));
            } else {
                table = thisUnit.getTableOfTypeByName(type, getString(R.string.fwd_aux_table_title));
            }
        } else {
            table = thisUnit.getTableOfTypeByIndex(type, tableNum);
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.table_editor_title));
        // The alias is wrapped in a white font tag and rendered through Html.fromHtml, so it shows
        // white on the green action bar.
        actionBar.setSubtitle(Html.fromHtml("<font color=\"#ffffff\">" + thisUnit.alias + "</font>"));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setBackgroundDrawable((new ColorDrawable(getResources().getColor(R.color.agsense_green))));
        actionBar.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.agsense_green)));

        // The status bar colour can only be set from Lollipop on; older versions keep their
        // default bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.agsense_dark_green));
        }

        setContentView(R.layout.activity_table_edit);

        pivotTableView = (PivotTableView) findViewById(R.id.pivot_table_view);
        pivotTableView.thisUnit = thisUnit;
        // The adapter holds its own unit reference, so it is pointed at the same unit as the view
        // before setTable is called.
        pivotTableView.pivotTableAdapter.thisUnit = pivotTableView.thisUnit;
        pivotTableView.setTable(table);

        mapView = (MapView) findViewById(R.id.pivot_table_map);
        // MapView needs the activity's lifecycle forwarded to it, starting with onCreate; the
        // overrides below forward resume, pause, state saving, low memory and destroy.
        mapView.onCreate(savedInstanceState);
        // The map arrives asynchronously, and until this callback runs groupMap is null, so
        // updateMapRegion and broadcasts before then do nothing.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                groupMap = map;
                if (groupMap != null) {
                    groupMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    // All gestures are turned off so the map stays a fixed preview; taps still
                    // reach the click listener below.
                    groupMap.getUiSettings().setAllGesturesEnabled(false);
                    groupMap.getUiSettings().setCompassEnabled(false);
                    groupMap.getUiSettings().setZoomControlsEnabled(false);
                    groupMap.getUiSettings().setZoomGesturesEnabled(false);
                    groupMap.getUiSettings().setScrollGesturesEnabled(false);
                    updateMapRegion();
                }
                // A tap anywhere on the map toggles the angle indicators and redraws the overlay.
                groupMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng point) {
                        toggleAngleIndicators();
                    }
                });
            }
        });

        LocalBroadcastManager.getInstance(this).registerReceiver(tableChangedReceiver, new IntentFilter(getString(R.string.kTableEditedBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(tableChangedReceiver, new IntentFilter(getString(R.string.kTableSentBroadcast)));

        // The refresh timer stays off while the editor is open; onDestroy starts it again.
        app.stopLongRefreshTimer();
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
        // thisUnit is the application's shared unit, so the flag is cleared whenever this screen
        // goes away; onStop and onDestroy clear it as well.
        thisUnit.showAngleIndicators = false;
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (mapView != null) {
            mapView.onSaveInstanceState(savedInstanceState);
        }
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        thisUnit.showAngleIndicators = false;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        // One call removes the receiver for both filters it was registered with.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tableChangedReceiver);
        ((RenraRenApplication) getApplicationContext()).startLongRefreshTimer();
        thisUnit.showAngleIndicators = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_table_edit, menu);
        // Kept so onOptionsItemSelected can match the save item by identity.
        saveItem = menu.findItem(R.id.menu_table_edit_save);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the editor without asking for confirmation.
            finish();
        } else if (item == saveItem) {
            // Saving goes through the view's confirmation alert; its outcome arrives later as a
            // table-sent broadcast handled by showTableResponseAlert.
            pivotTableView.showConfirmationAlert();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fits the camera to the unit's map region by putting thisUnit into a new UnitGroup (created
     * with 0) and using that group's region, padded by DEFAULT_MAP_MARGIN dp converted to pixels,
     * then redraws the overlay.
     */
    public void updateMapRegion() {
        if (groupMap != null) {
            MapsInitializer.initialize(this);
            final UnitGroup newGroup = new UnitGroup(thisUnit.context, 0);
            newGroup.insertUnit(thisUnit);
            final int mapMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_MAP_MARGIN, getResources().getDisplayMetrics());
            try {
                // newLatLngBounds throws IllegalStateException when the map view has no size yet;
                // in that case the same camera move is retried from a global layout listener.
                groupMap.moveCamera(CameraUpdateFactory.newLatLngBounds(newGroup.getMapRegion(), mapMargin));
            } catch (IllegalStateException e) {
                // Map not laid out yet; move the camera once layout is done
                if (mapView.getViewTreeObserver().isAlive()) {
                    mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        @SuppressWarnings("deprecation")
                        @SuppressLint("NewApi")
                        public void onGlobalLayout() {
                            // The listener removes itself on the first layout so the camera is
                            // moved only once; before Jelly Bean only the older method name
                            // exists.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            groupMap.moveCamera(CameraUpdateFactory.newLatLngBounds(newGroup.getMapRegion(), mapMargin));
                        }
                    });
                }
            }
            // Runs at once even when the camera move was deferred to layout.
            updateMapOverlay();
        }
    }

    /**
     * Replaces the ground overlay with a freshly drawn bitmap of the table being edited (the
     * view's tempTable), centred on the unit's overlay location.
     */
    public void updateMapOverlay() {

        if (tableOverlay != null) {
            tableOverlay.remove();
        }
        final double mapSizeInMeters;
        // For a circle the size is twice the pivot length, converted from feet to meters; with no
        // length set, 1300 ft is assumed, giving 2600 ft times FEET2METERS.
        if (thisUnit.lateral == lateralType.CIRCLE) {
            double tempPivotLength = 1300.0;
            if (thisUnit.pivotLength != 0) {
                tempPivotLength = thisUnit.pivotLength;
            }
            mapSizeInMeters = FEET2METERS * tempPivotLength * 2;
        } else {
            // For other layouts the size is the larger of the latitude and longitude spans in
            // meters, with longitude scaled at the maximum latitude; dividing by 2.0 and
            // multiplying by 2 leaves that value unchanged.
            final double latRange = Math.abs((thisUnit.getMaxLatitude() - thisUnit.getMinLatitude()) * METERS_PER_DEGREE_LATITUDE);
            final double lonRange = Math.abs((thisUnit.getMaxLongitude() - thisUnit.getMinLongitude()) * getMetersPerDegreeLongitudeAtLatitude(thisUnit.getMaxLatitude()));
            mapSizeInMeters = Math.max(latRange, lonRange) / 2.0 * 2;
        }
        Location overlayLocation = thisUnit.getOverlayLocation();
        double lat = overlayLocation.getLatitude();
        double lon = overlayLocation.getLongitude();
        // A location of exactly 0,0 is treated as unset and replaced with the default coordinates.
        if (lat == 0 && lon == 0) {
            lat = DEFAULT_LATITUDE;
            lon = DEFAULT_LONGITUDE;
        }

        // The overlay width is twice mapSizeInMeters, so for a circle it spans four pivot lengths;
        // table types not listed below add no overlay, although the old one has already been
        // removed.
        if (pivotTableView.thisTable != null) {
            switch (pivotTableView.thisTable.type) {
                case PIVOT_TABLE_ENDGUN:
                case PIVOT_TABLE_ENDGUN_2:
                case PIVOT_TABLE_ENDGUN_3:
                case PIVOT_TABLE_ENDGUN_4:
                case PIVOT_TABLE_AUX_RELAY_1:
                case PIVOT_TABLE_AUX_RELAY_2:
                    // These types rely on tempTable being an EndgunTable; the speed-style types
                    // below rely on it being a SpeedTable.
                    EndgunTable endTable = (EndgunTable) pivotTableView.tempTable;
                    tableOverlay = groupMap.addGroundOverlay(new GroundOverlayOptions()
                            .image(fromBitmap(thisUnit.drawEndgunTableOverlayBitmap(endTable)))
                            .position(new LatLng(lat, lon), (float) (mapSizeInMeters * 2)));
                    break;
                case PIVOT_TABLE_SPEED:
                case PIVOT_TABLE_RATE:
                case PIVOT_TABLE_SPEED_RATE:
                case PIVOT_TABLE_BASE_RATE:
                case PIVOT_TABLE_AUXILIARY:
                    SpeedTable speedTable = (SpeedTable) pivotTableView.tempTable;
                    tableOverlay = groupMap.addGroundOverlay(new GroundOverlayOptions()
                            .image(fromBitmap(thisUnit.drawSpeedTableOverlayBitmap(speedTable)))
                            .position(new LatLng(lat, lon), (float) (mapSizeInMeters * 2)));
                    break;
            }
        }
    }

    /**
     * Reloads the current unit from the application and makes tempUnit a fresh copy of it, both
     * with angle indicators hidden.
     */
    public void updateUnit() {
        RenraRenApplication app = (RenraRenApplication) getApplication();
        thisUnit = (PivotController) app.getCurrentUnit();
        tempUnit = (PivotController) thisUnit.copy();
        thisUnit.showAngleIndicators = false;
        tempUnit.showAngleIndicators = false;
    }

    /**
     * Maps the send result to an alert: 1 means sent, 0 means saved but not sent, and anything
     * else means failure; a save-only request reports a plain save for both 1 and 0.
     */
    public void showTableResponseAlert(int returned, String errorCode) {
        String title, message;
        AlertDialog.Builder errorDialog = new AlertDialog.Builder(this, R.style.agsense_alert_dialog_style);
        if (returned == 1) {
            // saveOnly is cleared once read so the next result is reported as a send.
            if (pivotTableView.saveOnly) {
                pivotTableView.saveOnly = false;
                title = getString(R.string.table_saved_title);
                message = getString(R.string.table_saved_message);
            } else {
                title = getString(R.string.table_sent_title);
                message = getString(R.string.table_sent_message);
            }
            tableSentOK = true;
        } else if (returned == 0) {
            if (pivotTableView.saveOnly) {
                pivotTableView.saveOnly = false;
                title = getString(R.string.table_saved_title);
                message = getString(R.string.table_saved_message);
            } else {
                title = getString(R.string.table_saved_title);
                message = getString(R.string.table_saved_not_sent_message);
            }
            tableSentOK = true;
        } else {
            errorDialog.setIcon(R.drawable.yellow_alert);
            title = getString(R.string.table_not_sent_title);
            // Non-empty error text from the broadcast is shown as is; a null or empty code falls
            // back to the generic not-sent message.
            if (errorCode != null && !errorCode.isEmpty()) {
                message = errorCode;
            } else {
                message = getString(R.string.table_not_sent_message);
            }
            tableSentOK = false;
        }

        errorDialog.setTitle(title);
        errorDialog.setMessage(message);

        errorDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // On failure the dialog only closes, leaving the editor open with the edits for
                // another try.
                if (tableSentOK) {
                    finish();
                }
            }
        });
        errorDialog.create().show();
    }

    /**
     * Converts the display size from pixels to dp and returns the smaller side; for example
     * 1080x1920 pixels at density 3 gives 360x640 dp, so 360 is returned.
     */
    public float getSmallestWidthDp() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        float widthDp = widthPixels / displayMetrics.density;
        float heightDp = heightPixels / displayMetrics.density;
        return Math.min(widthDp, heightDp);
    }

    public void toggleAngleIndicators() {
        thisUnit.showAngleIndicators = !thisUnit.showAngleIndicators;
        // tempUnit copies the new value so both units always show the same indicator state in the
        // redrawn overlay.
        tempUnit.showAngleIndicators = thisUnit.showAngleIndicators;
        updateMapOverlay();
    }
}
