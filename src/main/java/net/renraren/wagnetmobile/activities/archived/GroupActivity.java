/*
 * Runs the screen for a user's unit groups, with a master pane and a container pane whose contents
 * depend on the section picked from the action bar's list navigation. On a fresh start it shows
 * the unit list and the group map, shows a loading overlay, and starts a background thread that
 * loads the groups and then sends per-unit web requests through a thread pool. Progress goes to a
 * main-thread Handler, which throttles title refreshes and hides the overlay once every request
 * has settled. Local broadcast receivers, registered in onStart and removed in onStop, react to
 * unit selection, table, command and note results, refreshes and errors by swapping fragments or
 * showing alerts. The state shared between these paths is selectedItemId, unitListDisplayed,
 * loadingNewUnit and the application object's groups and current unit.
 */
package net.renraren.wagnetmobile.activities.archived;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.legacy.app.ActionBarDrawerToggle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.Marker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.LoginActivity;
import net.renraren.wagnetmobile.activities.SettingsActivity;
import net.renraren.wagnetmobile.adapters.NavAdapter;
import net.renraren.wagnetmobile.dataobjects.DataGroup;
import net.renraren.wagnetmobile.dataobjects.NewsDataManager;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.PivotTable;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.UnitGroup;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.WeatherDataManager;
import net.renraren.wagnetmobile.fragments.CommandFragment;
import net.renraren.wagnetmobile.fragments.GrainBinFragment;
import net.renraren.wagnetmobile.fragments.GraphFragment;
import net.renraren.wagnetmobile.fragments.GraphSelectionFragment;
import net.renraren.wagnetmobile.fragments.GroupMapFragment;
import net.renraren.wagnetmobile.fragments.MainConfigFragment;
import net.renraren.wagnetmobile.fragments.PivotTableContainerFragment;
import net.renraren.wagnetmobile.fragments.PivotTableMasterFragment;
import net.renraren.wagnetmobile.fragments.SensorFragment;
import net.renraren.wagnetmobile.fragments.SetCenterFragment;
import net.renraren.wagnetmobile.fragments.SoilProbeFragment;
import net.renraren.wagnetmobile.fragments.UnitInfoFragment;
import net.renraren.wagnetmobile.fragments.UnitListFragment;
import net.renraren.wagnetmobile.views.LoadingView;
import net.renraren.wagnetmobile.views.MasterHeaderView;

public class GroupActivity extends AppCompatActivity{
    /**
     * Id of the current navigation section. The switch statements compare it, cast to int, against
     * R.string section ids such as kGraphsSection, so the adapter's item ids must be those same
     * resource ids.
     */
    public long selectedItemId;
    /**
     * Set only in onCreate, looked up by tag when saved state exists. loadViewForItem uses
     * fragmentContainer in place of a new fragment once, then nulls both fields, so later calls
     * build fresh fragments.
     */
    public Fragment fragmentContainer;
    public Fragment fragmentMaster;

    /**
     * Lets the first accepted navigation callback pass without hiding the unit list. Each later
     * callback switches the master pane to the section's details.
     */
    public boolean hasCompletedInitialLayout = false;
    /**
     * Set true when the final progress message arrives, or when view setup finishes after a
     * restore that had lost the groups.
     */
    public boolean hasCompletedInitialReadings = false;
    /**
     * While true, navListener ignores every selection. This covers callbacks fired while
     * unitSelectedReceiver resets the adapter items and the list callbacks.
     */
    public boolean loadingNewUnit = false;
    /**
     * Set when onRestoreInstanceState finds no groups and starts a long refresh.
     * dataRefreshedReceiver consumes it once to rebuild the header, the title and the map.
     */
    public boolean needsViewSetup = false;

    public LoadingView loadingView;

    public RelativeLayout containerLayout;
    public RelativeLayout masterLayout;
    public MasterHeaderView headerView;
    /**
     * True means the master pane shows UnitListFragment instead of the section's own master
     * fragment. It also drives which header controls are visible, and it is saved and restored
     * across recreation.
     */
    public boolean unitListDisplayed;

    /**
     * Cached in onCreateOptionsMenu so onPrepareOptionsMenu and onOptionsItemSelected can toggle
     * their visibility and titles; they stay null until the menu is created.
     */
    public MenuItem soilItem;
    public MenuItem gradientItem;
    public MenuItem barGraphItem;
    public MenuItem saveItem;
    public MenuItem refreshItem;
    public MenuItem logoutItem;
    /**
     * Created in onCreate on the main thread. Request threads post progress here so that UI work
     * happens on that thread.
     */
    public GroupActivityHandler requestHandler;
    /**
     * Time of the last title refresh from the handler, in milliseconds. UPDATE_LIST messages
     * arriving within 1500 ms of it are dropped.
     */
    public long updateTime;

    /**
     * Built lazily by updateActionBarTitle and reused afterwards. unitSelectedReceiver calls
     * setItems on it and reads its ids by position.
     */
    public NavAdapter navAdapter;

    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle drawerToggle;

    /**
     * Message codes for requestHandler. UPDATE_LIST follows each finished request,
     * UPDATE_LIST_FINAL follows the whole batch, NO_SUPPORTED_UNITS means the user has no groups,
     * and REQUESTS_COMPLETE clears the application's batch flag.
     */
    public static final int UPDATE_LIST = 100;
    public static final int UPDATE_LIST_FINAL = 200;
    public static final int SEND_BROADCAST = 300;
    public static final int NO_SUPPORTED_UNITS = 400;
    public static final int REQUESTS_COMPLETE = 500;

    /**
     * Holds the activity only through a WeakReference, so messages still queued do not keep a
     * finished activity reachable.
     */
    private static class GroupActivityHandler extends Handler {
        // WeakReference to the outer class's instance.
        private final WeakReference<GroupActivity> _thisActivity;

        /**
         * The no-argument Handler constructor binds to the calling thread's looper. Because
         * onCreate runs on the main thread, handleMessage also runs there.
         */
        public GroupActivityHandler(GroupActivity thisActivity) {
            _thisActivity = new WeakReference<GroupActivity>(thisActivity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            GroupActivity thisActivity = _thisActivity.get();
            switch (msg.what) {
                // Clears the same application flag that refreshData sets before starting a refresh
                // thread.
                case REQUESTS_COMPLETE:
                    RenraRenApplication application = (RenraRenApplication) thisActivity.getApplication();
                    application.waitingForBatchOperations = false;
                    break;
                case UPDATE_LIST:
                    // Throttle: with updateTime at 10000, a message at 11200 is 1200 ms later and
                    // is skipped; one at 11600 is 1600 ms later, so the title is refreshed and
                    // updateTime becomes 11600.
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - thisActivity.updateTime > 1500) {
                        thisActivity.updateActionBarTitle();
                        thisActivity.updateTime = currentTime;
                    }
                    break;
                // End of a request batch: the overlay is hidden and the readings are marked done.
                // If the map is showing, it either refits its region or just redraws overlays,
                // then opens the current unit's marker info window.
                case UPDATE_LIST_FINAL:
                    thisActivity.loadingView.setVisibility(View.INVISIBLE);
                    thisActivity.hasCompletedInitialReadings = true;
                    Fragment containerFragment = thisActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                    if (containerFragment instanceof GroupMapFragment) {
                        GroupMapFragment mapFragment = (GroupMapFragment) containerFragment;
                        if (mapFragment.shouldUpdateMapRegion()) {
                            mapFragment.updateMapRegion();
                        } else {
                            mapFragment.drawMapOverlays();
                        }
                        // getMarkerForUnit can return null, for instance when the current unit has
                        // no marker, hence the check before opening its window.
                        Marker marker = mapFragment.getMarkerForUnit(((RenraRenApplication)thisActivity.getApplication()).getCurrentUnit());
                        if (marker != null) {
                            marker.showInfoWindow();
                        }
                    }
                    // Runs without the throttle check and restarts the throttle clock, so the last
                    // state is always reflected in the title.
                    thisActivity.updateActionBarTitle();
                    thisActivity.updateTime = System.currentTimeMillis();
                    break;
                // The alert's only button logs out, so a user without groups is returned to the
                // login screen.
                case NO_SUPPORTED_UNITS:
                    thisActivity.showNoSupportedUnitsAlert();
                    break;
            }
        }
    }

    //region Data Requests

    private Runnable getInitialReadings = new Runnable() {
        // Runs on the thread started by onCreate for a fresh launch. It loads the listed groups,
        // then either reports that none exist or starts the request batch on the same thread.
        @Override
        public void run() {
            RenraRenApplication application = (RenraRenApplication) getApplication();
            application.getListedGroups();
            // Read after getListedGroups returns. Both a null list and an empty list post
            // NO_SUPPORTED_UNITS instead of sending any requests.
            if (application.userGroups == null || application.userGroups.size() == 0) {
                Message msg = Message.obtain(requestHandler, NO_SUPPORTED_UNITS);
                requestHandler.sendMessage(msg);
            } else {
                // Posting UPDATE_LIST before the batch lets the title and navigation list appear
                // as soon as the groups are known, without waiting for readings.
                Message msg = Message.obtain(requestHandler, UPDATE_LIST);
                requestHandler.sendMessage(msg);
                // executeDataRequests blocks until every submitted request settles, which is why
                // it must stay off the main thread.
                executeDataRequests();
            }
        }
    };

    /**
     * Used by unitSelectedReceiver, always on a new thread, to fetch the reports a newly selected
     * unit's group still lacks.
     */
    private Runnable getReadings = new Runnable() {
        @Override
        public void run() {
            executeDataRequests();
        }
    };

    /**
     * Sends every missing report request for every unit in every group, then blocks until all of
     * them settle. Each request type is skipped once hasExecutedRequest reports it as done, so a
     * repeat call only fills gaps. For example, if every report already exists, no futures are
     * collected and UPDATE_LIST_FINAL is posted at once.
     */
    public void executeDataRequests() {
        // Get reference to application instance
        RenraRenApplication application = (RenraRenApplication) this.getApplication();
        Message msg = new Message();
        //Take all Units and make timed webservice calls.
        //Need to get all webservice requests for a single unit grouped together?
        ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<>(1000, true);
        // A fresh pool per call, with 10 core threads, 20 maximum, a 5 s keep-alive and a fair
        // queue of 1000. ThreadPoolExecutor adds threads beyond the core only when the queue is
        // full, so up to 10 requests run at once until 1000 are waiting. Once 1000 are queued and
        // 20 running, submit throws RejectedExecutionException under the default policy.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(10, 20, 5, TimeUnit.SECONDS, queue);
        Collection<Future> futures = new LinkedList<Future>();
        Future future;

        // Only units whose group index equals this unit's groupNumber receive the per-group
        // requests below. The other groups get just the lighter reports.
        Unit currentUnit = application.getCurrentUnit();
        for (int i = 0; i < application.userGroups.size(); i++) {
            UnitGroup group = application.userGroups.get(i);
            for (int j = 0; j < group.units.size(); j++) {
                Unit unit = group.units.get(j);
                // Units are split by type. The first five types are pivot-style controllers and
                // get configuration and table requests; the next four get readings and notes; any
                // other type gets nothing.
                switch (unit.unitType) {
                    case PIVOT_POINT_UNIT_TYPE:
                    case TRACKER_SP_UNIT_TYPE:
                    case FIELD_COMMANDER_UNIT_TYPE:
                    case PRECISION_LINK_UNIT_TYPE:
                    case COMMANDER_VP_UNIT_TYPE:

                        //If we don't have a main config report from this unit, set one up.
                        if (!unit.hasExecutedRequest(RenraRenApplication.requestType.MAIN_CONFIG_REQUEST)) {
                            future = executor.submit(new RenraRenApplication.MainConfigRequestTask(unit));
                            futures.add(future);
                            try {
                                // Each submission is followed by a 1 ms sleep, which spaces out
                                // the starts of the requests. An interrupt is swallowed and the
                                // loop carries on.
                                Thread.sleep(1);
                            } catch (InterruptedException e) { }
                        }

                        //If we don't have a fast reading report, set one up.
                        if (!unit.hasExecutedRequest(RenraRenApplication.requestType.FAST_READING_REQUEST)) {
                            future = (executor.submit(new RenraRenApplication.FastReadingRequestTask(unit)));
                            futures.add(future);
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) { }
                        }

                        // Precision link and tracker SP units get no long reading here. Instead
                        // they get a current speed table request below, when they are in the
                        // current group.
                        if (!unit.isPrecisionLink() && !unit.isTrackerSP()) {
                            //If we don't have a long reading report, set one up.
                            if (!unit.hasExecutedRequest(RenraRenApplication.requestType.LONG_READING_REQUEST)) {
                                future = (executor.submit(new RenraRenApplication.LongReadingRequestTask(unit)));
                                futures.add(future);
                                try {
                                    Thread.sleep(1);
                                } catch (InterruptedException e) { }
                            }
                        }

                        //The following are only requested for units in the current unit's group.
                        if (group.index == currentUnit.groupNumber) {
                            //If we don't have a five commands report, set one up.
                            if (!unit.hasExecutedRequest(RenraRenApplication.requestType.FIVE_CMDS_REQUEST)) {
                                // These task constructors take a PivotController, so units of the
                                // five controller types are cast to it.
                                future = (executor.submit(new RenraRenApplication.FiveCmdsRequestTask((PivotController)unit)));
                                futures.add(future);
                                try {
                                    Thread.sleep(1);
                                } catch (InterruptedException e) { }
                            }

                            //If we don't have a timed commands report, set one up.
                            if (!unit.hasExecutedRequest(RenraRenApplication.requestType.TIMED_CMDS_REQUEST)) {
                                future = (executor.submit(new RenraRenApplication.TimedCmdsRequestTask((PivotController)unit)));
                                futures.add(future);
                                try {
                                    Thread.sleep(1);
                                } catch (InterruptedException e) { }
                            }

                            // Pivot point and field commander units get their speed table later
                            // instead: readingReceiver requests it when their long reading
                            // broadcast arrives.
                            if (unit.isPrecisionLink() || unit.isTrackerSP()) {
                                //We need to request the current speed table.
                                if (!unit.hasExecutedRequest(RenraRenApplication.requestType.CURRENT_SPEED_TABLE_REQUEST)) {
                                    future = (executor.submit(new RenraRenApplication.CurrentSpeedTableRequestTask((PivotController)unit)));
                                    futures.add(future);
                                    try {
                                        Thread.sleep(1);
                                    } catch (InterruptedException e) { }
                                }
                            }

                            // The first endgun table is requested for all five controller types in
                            // the current group.
                            if (!unit.hasExecutedRequest(RenraRenApplication.requestType.CURRENT_ENDGUN_TABLE_REQUEST)) {
                                future = (executor.submit(new RenraRenApplication.CurrentEndgunTableRequestTask((PivotController)unit)));
                                futures.add(future);
                                try {
                                    Thread.sleep(1);
                                } catch (InterruptedException e) { }
                            }

                            //If we don't have an endgun 2 table report, set one up.
                            if (!unit.hasExecutedRequest(RenraRenApplication.requestType.CURRENT_ENDGUN_2_TABLE_REQUEST)) {
                                future = (executor.submit(new RenraRenApplication.CurrentEndgun2TableRequestTask((PivotController)unit)));
                                futures.add(future);
                                try {
                                    Thread.sleep(1);
                                } catch (InterruptedException e) { }
                            }
                            //Notes
                            if (!unit.hasExecutedRequest(RenraRenApplication.requestType.NOTES_REQUEST)) {
                                // Notes are requested per unit, only for the current group.
                                future = (executor.submit(new RenraRenApplication.NotesRequestTask(unit)));
                                futures.add(future);
                                try {
                                    Thread.sleep(1);
                                } catch (InterruptedException e) { }
                            }
                        }
                        break;
                    // Sensor-style units get fast readings in every group; long readings and notes
                    // only in the current group.
                    case VALLEY_PUMP_CONTROLLER_UNIT_TYPE:
                    case CROP_LINK_UNIT_TYPE:
                    case WEATHER_TRAC_UNIT_TYPE:
                    case AQUA_TRAC_UNIT_TYPE:
                        //If we don't have a fast reading report, set one up.
                        if (!unit.hasExecutedRequest(RenraRenApplication.requestType.FAST_READING_REQUEST)) {
                            future = (executor.submit(new RenraRenApplication.FastReadingRequestTask(unit)));
                            futures.add(future);
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) { }
                        }

                        if (group.index == currentUnit.groupNumber) {
                            // Aqua trac units never get a long reading request here, even in the
                            // current group.
                            if (unit.unitType != RenraRenApplication.unitTypeNumber.AQUA_TRAC_UNIT_TYPE) {
                                //If we don't have a long reading report, set one up.
                                if (!unit.hasExecutedRequest(RenraRenApplication.requestType.LONG_READING_REQUEST)) {
                                    future = (executor.submit(new RenraRenApplication.LongReadingRequestTask(unit)));
                                    futures.add(future);
                                    try {
                                        Thread.sleep(1);
                                    } catch (InterruptedException e) { }
                                }
                            }

                            //Notes
                            if (!unit.hasExecutedRequest(RenraRenApplication.requestType.NOTES_REQUEST)) {
                                future = (executor.submit(new RenraRenApplication.NotesRequestTask(unit)));
                                futures.add(future);
                                try {
                                    Thread.sleep(1);
                                } catch (InterruptedException e) { }
                            }
                        }
                        break;
                    // Unit types not listed above get no requests.
                    default:
                        break;
                }
            }
        }
        // shutdown stops new submissions but lets queued tasks run. The loop then waits on each
        // future in submission order and posts UPDATE_LIST after each success. A failed or
        // interrupted future is swallowed, so it posts no message but does not stop the remaining
        // waits.
        executor.shutdown();
        for (Future f: futures){
            try {
                f.get();
                msg = Message.obtain(requestHandler, UPDATE_LIST);
                requestHandler.sendMessage(msg);
            } catch (InterruptedException e) {
            } catch (ExecutionException e) {}
        }
        // Always posted once the loop ends, whether or not individual requests failed. This is
        // what hides the loading overlay.
        msg = Message.obtain(requestHandler, UPDATE_LIST_FINAL);
        requestHandler.sendMessage(msg);
    }

    //endregion


    //region Broadcast Receivers

    private BroadcastReceiver unitSelectedReceiver = new BroadcastReceiver() {
        // Reacts to a new current unit. It rebuilds the navigation items and keeps the current
        // section if the new unit offers it; otherwise it falls back to the first item and reloads
        // both panes. Afterwards it fetches the unit group's missing reports on a background
        // thread.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (drawerLayout != null) {
                drawerLayout.isDrawerOpen(findViewById(R.id.master_layout));
            }

            //Check units new list of items; see if our selected item is in there.
            RenraRenApplication application = (RenraRenApplication) getApplication();
            Unit unit = application.getCurrentUnit();
            // The unit's section ids as Integers. They are matched against selectedItemId to
            // decide whether the section survives the unit change.
            ArrayList<Integer> integerItems = unit.getNavigationItems(false);

            //We probably need to update the section indices, if not call this.
            navAdapter.setItems();

            //Update the title of the action bar.
            loadingNewUnit = true;
            // loadingNewUnit was raised just before this call, so any navigation callback fired
            // while the adapter is reattached is ignored.
            updateActionBarTitle();

            //Iterate through the items and update the selected item index.
            boolean foundItem = false;
            // On a match, selectedItemId takes the adapter's id at that position before the list
            // is moved there. navListener then sees the same id and returns false, so the
            // container is not rebuilt.
            for (int i = 0; i < integerItems.size(); i++) {
                if (selectedItemId == integerItems.get(i)) {
                    System.out.println("The new unit has the selected item");
                    foundItem = true;
                    selectedItemId = navAdapter.getItemId(i);
                    loadingNewUnit = false;
                    getSupportActionBar().setSelectedNavigationItem(i);
                }
            }
            //If not, load the first item.
            if (!foundItem) {
                System.out.println("The new unit doesn't have the selected item");
                // Not found: the first item is selected the same way, which suppresses the
                // callback. Hence loadViewForItem is called explicitly with unitListDisplayed
                // false, so the master pane shows details.
                selectedItemId = navAdapter.getItemId(0);
                loadingNewUnit = false;
                getSupportActionBar().setSelectedNavigationItem(0);
                unitListDisplayed = false;
                loadViewForItem(selectedItemId);
            } else {
                //We found the item. Update the unit and show its details.
                Intent updateIntent = new Intent(context.getString(R.string.kUpdateUnitBroadcast));
                // Fragments that stay in place are told to refresh for the new unit. Only the
                // master pane is swapped, through showDetailsView.
                LocalBroadcastManager.getInstance(context).sendBroadcast(updateIntent);
                showDetailsView();
            }

            //Perform the data requests.
            new Thread(getReadings).start();

            // Triggers onPrepareOptionsMenu, so the menu items match the section that is now
            // selected.
            supportInvalidateOptionsMenu();
            updateHeaderView();
        }
    };

    /**
     * Registered for three actions: table type changed, table sent and disable sent. It dispatches
     * on the action string.
     */
    private BroadcastReceiver tableChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            RenraRenApplication application = (RenraRenApplication)getApplicationContext();
            // The page follows the current table's type, but only when the master pane holds a
            // PivotTableMasterFragment.
            if (intent.getAction().equals(getResources().getString(R.string.kTableTypeChangedBroadcast))) {
                Fragment masterFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_master);
                if (masterFragment instanceof PivotTableMasterFragment) {
                    PivotTableMasterFragment pivotFragment = (PivotTableMasterFragment)masterFragment;
                    PivotTable table = application.getCurrentTable();
                    pivotFragment.tableTypePageView.showViewForTableType(table.type);
                }
            } else if (intent.getAction().equals(getResources().getString(R.string.kTableSentBroadcast))) {
                //Display a message depending on the value returned.
                int returned = intent.getIntExtra("returned", -1);
                // A missing "returned" extra defaults to -1, which showTableResponseAlert treats
                // as a failure and pairs with this error text when it is non-empty.
                String errorMessage = intent.getStringExtra("errorCode");
                showTableResponseAlert(returned, errorMessage);

            } else if (intent.getAction().equals(getResources().getString(R.string.kDisableSentBroadcast))) {
                //Display a message depending on the value returned.
                int returned = intent.getIntExtra("returned", -1);
                // Only 1 counts as success; the missing-extra default of -1 shows the error alert.
                showDisableResponseAlert(returned);
            }
        }
    };

    /**
     * A data-downloaded broadcast just hides the overlay. A long reading for a pivot point or
     * field commander unit starts its speed table request on a new thread, unless that request has
     * already run.
     */
    private BroadcastReceiver readingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(getResources().getString(R.string.kDataDownloadedBroadcast))) {
                hideLoadingView();
            } else if (intent.getAction().equals(getResources().getString(R.string.kLongReadingBroadcast))) {
                int identifier = intent.getIntExtra("identifier", -1);
                RenraRenApplication application = (RenraRenApplication)getApplication();
                Unit unit = application.getUnitWithIdentifier(identifier);
                // An unknown identifier, including the -1 default when the extra is missing, finds
                // no unit and is ignored.
                if (unit != null) {
                    if ((unit.isPivotPoint() || unit.isFieldCommander())
                            && !unit.hasExecutedRequest(RenraRenApplication.requestType.CURRENT_SPEED_TABLE_REQUEST)) {
                        RenraRenApplication.CurrentSpeedTableRequestTask currentSpeedTableRequestTask = new RenraRenApplication.CurrentSpeedTableRequestTask((PivotController)unit);
                        new Thread(currentSpeedTableRequestTask).start();
                    }
                }
            }
        }
    };

    /**
     * End of a refresh: the overlay is hidden, the batch flag cleared and any non-empty latest
     * error passed to the application's error handler.
     */
    private BroadcastReceiver dataRefreshedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideLoadingView();
            RenraRenApplication application = (RenraRenApplication)getApplication();
            application.waitingForBatchOperations = false;
            //We just got some reading error, do something.
            if (application.latestError != null && !application.latestError.equals("")) {
                application.handleError(application.latestError, GroupActivity.this);
            }
            // Completes the setup deferred by onRestoreInstanceState when groups had to be
            // reloaded. The flag is cleared first, so this runs once per restore.
            if (needsViewSetup) {
                needsViewSetup = false;
                hasCompletedInitialReadings = true;
                updateHeaderView();
                updateActionBarTitle();
                loadViewForItem(R.string.kGroupMapSection);
            }
        }
    };

    /**
     * Registered for both command and reading-request broadcasts, and shows a sent or not-sent
     * alert. A missing "good" extra counts as failure. The OK button's listener is empty, so it
     * only dismisses the dialog.
     */
    private BroadcastReceiver commandResponseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String title;
            String message;
            boolean good = intent.getBooleanExtra("good", false);
            AlertDialog.Builder builder = new AlertDialog.Builder(GroupActivity.this, R.style.agsense_alert_dialog_style);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            AlertDialog alertDialog = builder.create();

            if (good) {
                title = getString(R.string.command_sent_title);
                message = getString(R.string.command_sent_message);
                Fragment containerFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                // After a successful command while main config is showing with changed
                // coordinates, the edited unit's lateral coordinates are sent and the flag is
                // cleared, so they go out once.
                if (containerFragment instanceof MainConfigFragment) {
                    MainConfigFragment configFragment = (MainConfigFragment)containerFragment;
                    if (configFragment.didChangeCoords) {
                        Unit tempUnit = configFragment.tempUnit;
                        ((PivotController)tempUnit).sendLateralCoords();
                        configFragment.didChangeCoords = false;
                    }
                }
            } else {
                title = getString(R.string.command_not_sent_title);
                message = getString(R.string.command_not_sent_message);
            }
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            alertDialog.show();
        }
    };

    /**
     * Shows a sent or not-sent alert for a note; a missing "success" extra counts as failure.
     */
    private BroadcastReceiver noteResponseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String title;
            String message;
            boolean success = intent.getBooleanExtra("success", false);
            AlertDialog.Builder builder = new AlertDialog.Builder(GroupActivity.this, R.style.agsense_alert_dialog_style);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            AlertDialog alertDialog = builder.create();

            if (success) {
                title = getString(R.string.note_sent_title);
                message = getString(R.string.note_sent_message);
            } else {
                title = getString(R.string.note_not_sent_title);
                message = getString(R.string.note_not_sent_message);
            }
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            alertDialog.show();
        }
    };

    /**
     * Opens the set-center section or returns from it. On return, main config is reloaded and told
     * whether the coordinates were changed.
     */
    private BroadcastReceiver setCenterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(getResources().getString(R.string.kShowSetCenterBroadcast))) {
                loadViewForItem(R.string.kSetCenterSection);
            } else if (intent.getAction().equals(getResources().getString(R.string.kDismissSetCenterBroadcast))) {
                loadViewForItem(R.string.kMainConfigSection);

                boolean didChangeCoords = intent.getBooleanExtra("didChangeCoords", false);
                // loadViewForItem ends with executePendingTransactions, so the new
                // MainConfigFragment can already be found by its tag here.
                Fragment containerFragment = getSupportFragmentManager().findFragmentByTag("containerFragment");
                if (containerFragment instanceof MainConfigFragment) {
                    ((MainConfigFragment)containerFragment).didChangeCoords = didChangeCoords;
                }
            }
        }
    };

    private BroadcastReceiver errorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The error text and application are captured as finals so the Runnable posted to the
            // UI thread can hand them to handleError.
            final String errorMessage = intent.getStringExtra("errorMessage");
            final RenraRenApplication thisApp = (RenraRenApplication)context.getApplicationContext();

            runOnUiThread(new Runnable() {
                public void run() {
                    thisApp.handleError(errorMessage, GroupActivity.this);
                }
            });
        }
    };

    private BroadcastReceiver retryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unlike the refresh menu item, a retry starts the refresh without showing the loading
            // overlay.
            refreshData();
        }
    };

    //endregion


    //region Initialization Methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before any request thread starts, because all of them post progress through
        // it.
        requestHandler = new GroupActivityHandler(this);

        // Act bar

        final ActionBar bar = getSupportActionBar();
        // The action bar background is a solid color parsed from a hex string.
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#539535")));

        // Layout

        setContentView(R.layout.group_activity_layout);
        // Starting the throttle clock here drops UPDATE_LIST messages that arrive in the first
        // 1500 ms.
        updateTime = System.currentTimeMillis();

        containerLayout = (RelativeLayout)findViewById(R.id.fragment_container);
        masterLayout = (RelativeLayout)findViewById(R.id.fragment_master);

        // Header view

        headerView = (MasterHeaderView)findViewById(R.id.header_layout);

        //hide loading view initially

        loadingView = (LoadingView) findViewById(R.id.loadingView1);
        // Hidden until a fresh start or a refresh shows it.
        loadingView.setVisibility(View.INVISIBLE);

        //Nav drawer

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Some layouts have no drawer_layout. The home button is enabled only when a drawer exists
        // to toggle.
        if (drawerLayout != null) {
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {

                /** Called when a drawer has settled in a completely closed state. */
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                }

                /** Called when a drawer has settled in a completely open state. */
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                }
            };

            drawerLayout.setDrawerListener(drawerToggle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
        }

        // Set mode

        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        // Attaches the navigation adapter and callbacks when a current unit exists; otherwise this
        // does nothing.
        updateActionBarTitle();

        // Fragment setup

        if (savedInstanceState != null) {
            // After recreation, the fragments kept by the fragment manager are found by tag, and
            // loadViewForItem reuses the restored container once.
            fragmentContainer = getSupportFragmentManager().findFragmentByTag("containerFragment");
            fragmentMaster = getSupportFragmentManager().findFragmentByTag("masterFragment");

            if (savedInstanceState.containsKey("unitListDisplayed")) {
                unitListDisplayed = savedInstanceState.getBoolean("unitListDisplayed");
            }
        } else {
            // Fresh start: the unit list goes in the master pane, the map in the container, the
            // overlay is shown, and groups and readings load off the main thread.
            unitListDisplayed = true;
            //Set the map view on startup
            loadViewForItem(R.string.kGroupMapSection);
            showLoadingView();
            new Thread(getInitialReadings).start();
        }

        // Syncs the header controls with unitListDisplayed, which has just been set or restored.
        updateHeaderView();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Receivers listen only while the activity is started, so broadcasts sent while it is
        // stopped are missed. Several receivers are registered for more than one action, and the
        // single unregister call in onStop removes all of their registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(unitSelectedReceiver, new IntentFilter(getString(R.string.kUnitSelectedBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(tableChangedReceiver, new IntentFilter(getString(R.string.kTableTypeChangedBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(tableChangedReceiver, new IntentFilter(getString(R.string.kTableSentBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(tableChangedReceiver, new IntentFilter(getString(R.string.kDisableSentBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(readingReceiver, new IntentFilter(getString(R.string.kLongReadingBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(readingReceiver, new IntentFilter(getString(R.string.kDataDownloadedBroadcast)));

        LocalBroadcastManager.getInstance(this).registerReceiver(dataRefreshedReceiver, new IntentFilter(getString(R.string.kDataRefreshedBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(commandResponseReceiver, new IntentFilter(getString(R.string.kCommandBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(noteResponseReceiver, new IntentFilter(getString(R.string.kNoteSentBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(commandResponseReceiver, new IntentFilter(getString(R.string.kReadingRequestBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(setCenterReceiver, new IntentFilter(getString(R.string.kShowSetCenterBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(setCenterReceiver, new IntentFilter(getString(R.string.kDismissSetCenterBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(errorReceiver, new IntentFilter(getString(R.string.kDataErrorBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(retryReceiver, new IntentFilter(getString(R.string.kRetryDataBroadcast)));
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Saves the navigation index, unitListDisplayed and, when a graph is showing, its data
        // group title, selected lines, date range and graph type.
        savedInstanceState.putInt("SelectedItem", getSupportActionBar().getSelectedNavigationIndex());
        savedInstanceState.putBoolean("unitListDisplayed", unitListDisplayed);

        Fragment containerFragment = getSupportFragmentManager().findFragmentByTag("containerFragment");
        if (containerFragment instanceof GraphFragment) {
            GraphFragment graphFragment = (GraphFragment)containerFragment;
            savedInstanceState.putString("dataGroupName", graphFragment.graphView.thisDataGroup.title);

            // The Boolean list is copied into a boolean[], which is the array type Bundle stores.
            boolean[] selectedLines = new boolean[graphFragment.graphView.thisDataGroup.selectedLines.size()];
            for (int i = 0; i < graphFragment.graphView.thisDataGroup.selectedLines.size(); i++) {
                selectedLines[i] = graphFragment.graphView.thisDataGroup.selectedLines.get(i);
            }
            savedInstanceState.putBooleanArray("selectedLines", selectedLines);
            savedInstanceState.putInt("dateRange", graphFragment.graphView.dateRange.toInt());
            savedInstanceState.putInt("graphType", graphFragment.graphView.graphAxesView.mGraphType.toInt());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // If the application lost its groups, for instance after the process was recreated, a long
        // refresh starts and needsViewSetup marks the setup that dataRefreshedReceiver must
        // finish.
        super.onRestoreInstanceState(savedInstanceState);
        // Reload the groups if they were lost.
        RenraRenApplication application = (RenraRenApplication) getApplication();
        if (application.userGroups == null || application.userGroups.size() == 0) {
                showLoadingView();
                needsViewSetup = true;
                new Thread(application.new PerformLongRefreshTask(true)).start();
        }
        //We need to get 5 things from the stored data.
        //First capture the selected item.
        if (savedInstanceState.containsKey("SelectedItem")) {
            // Restores the navigation position saved in onSaveInstanceState.
            getSupportActionBar().setSelectedNavigationItem(savedInstanceState.getInt("SelectedItem"));
        }

        Fragment containerFragment = getSupportFragmentManager().findFragmentByTag("containerFragment");
        // Graph state is restored only when a GraphFragment is showing and a current unit exists
        // to look up the data group.
        if (containerFragment instanceof GraphFragment && application.getCurrentUnit() != null) {
        //Then get a copy of the graph view so we can set things up.
            GraphFragment graphFragment = (GraphFragment)containerFragment;
            Unit unit = application.getCurrentUnit();

        //Then set the date range.
            if (savedInstanceState.containsKey("dateRange")) {
                graphFragment.graphView.setDateRangeForType(RenraRenApplication.dateRangeType.setType(savedInstanceState.getInt("dateRange")));
            }
        //After that, set the data that being graphed.
            if (savedInstanceState.containsKey("dataGroupName")) {
                // The data group is found again by its saved title on the current unit.
                DataGroup dataGroup = unit.getDataGroupByTitle(savedInstanceState.getString("dataGroupName"));

        //After that, set which lines we're showing.
                if (savedInstanceState.containsKey("selectedLines")) {
                    boolean[] selectedLines = savedInstanceState.getBooleanArray("selectedLines");
                    ArrayList<Boolean> selectedLinesArray = new ArrayList<Boolean>();
                    for (int i = 0; i < selectedLines.length; i++) {
                        selectedLinesArray.add(selectedLines[i]);
                    }
                    // The saved selections replace the group's own list, and setDataGroup gets
                    // false. It gets true when no selections were saved.
                    dataGroup.selectedLines = selectedLinesArray;
                    graphFragment.graphView.setDataGroup(dataGroup, false);
                } else {
                    graphFragment.graphView.setDataGroup(dataGroup, true);
                }
                graphFragment.setDefaultLabels();

                //We need to determine if our selected data group can show a bar graph.

                if (unit.canShowBarGraphForDataGroup(graphFragment.graphView.thisDataGroup)) {
                    graphFragment.showBarButton();
                }
                else {
                    graphFragment.hideBarButton();
                }

                graphFragment.updateGraphTitle();
            }
            //After that, set the graph type.
            if (savedInstanceState.containsKey("graphType")) {
                // The restored type is written straight onto the axes view, and the graph title is
                // refreshed to match it.
                graphFragment.graphView.graphAxesView.mGraphType = RenraRenApplication.dataPlotType.setType(savedInstanceState.getInt("graphType"));
                graphFragment.updateGraphTitle();
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The drawer icon is synced after onRestoreInstanceState so it reflects the restored
        // drawer state.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (drawerToggle != null) drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Lets the drawer toggle adjust to the new configuration when a drawer exists.
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onStop()
    {
        // Removes every receiver registered in onStart, including those registered for several
        // actions.
        super.onStop();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(unitSelectedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tableChangedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(readingReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dataRefreshedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commandResponseReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(noteResponseReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(setCenterReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(errorReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(retryReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_group, menu);

        //Store references to the options we have in this activity.
        soilItem = menu.findItem(R.id.menu_soil_sensors);
        // Cached for onPrepareOptionsMenu. The settings item is not cached, because it is only
        // handled on selection.
        gradientItem = menu.findItem(R.id.menu_gradient);
        barGraphItem = menu.findItem(R.id.menu_bar_graph);
        saveItem = menu.findItem(R.id.menu_save);
        refreshItem = menu.findItem(R.id.menu_refresh);
        logoutItem = menu.findItem(R.id.menu_logout);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        //Hide options not relevant to this fragment.
        soilItem.setVisible(false);
        gradientItem.setVisible(false);
        barGraphItem.setVisible(false);
        saveItem.setVisible(false);

        RenraRenApplication application;
        Fragment containerFragment;
        // The ids are R.string section ids stored in a long, hence the int cast.
        switch ((int)selectedItemId) {
            case R.string.kGrainBinSection:
                //We only have the gradient button here; turn it on.
                try {
                    // If the container is not the expected type, the ClassCastException is
                    // swallowed and the item stays hidden.
                    containerFragment = getSupportFragmentManager().findFragmentByTag("containerFragment");
                    GrainBinFragment grainBinFragment = (GrainBinFragment)containerFragment;
                    //If we're on gradient view, show the list button.
                    if (grainBinFragment.grainBinView != null && grainBinFragment.grainBinView.gradientView) {
                        gradientItem.setTitle(getString(R.string.list));
                    } else {
                        gradientItem.setTitle(getString(R.string.gradient));
                    }
                    gradientItem.setVisible(true);
                } catch (ClassCastException e) { }
                break;
            case R.string.kSoilDataSection:
                //Offer the sensor choice when the probe has more than one sensor type.
                application = (RenraRenApplication) getApplicationContext();
                // The soil section assumes the current unit is a SerialUnit. The sensor choice
                // appears only when its probe has more than one sensor type.
                SerialUnit serialUnit = (SerialUnit) application.getCurrentUnit();
                if (serialUnit.soilProbe != null && serialUnit.soilProbe.getNumSensorTypes() > 1) {
                    soilItem.setVisible(true);
                }

                break;
            case R.string.kGraphsSection:
                //We only have the bar graph button here; turn it on.
                try {
                    containerFragment = getSupportFragmentManager().findFragmentByTag("containerFragment");
                    GraphFragment graphFragment = (GraphFragment)containerFragment;
                    // The bar item appears only when the fragment allows a bar graph.
                    if (graphFragment.canShowBarButton) {
                        //If we're on bar view, show the line button.
                        RenraRenApplication.dataPlotType type = graphFragment.graphView.graphAxesView.mGraphType;
                        // Both bar types read "line", as the item then switches back to a line
                        // graph.
                        if (type == RenraRenApplication.dataPlotType.DATAPLOT_BAR  || type == RenraRenApplication.dataPlotType.DATAPLOT_CUMULATIVE_CHANGE_BAR) {
                            barGraphItem.setTitle(getString(R.string.line));
                        } else {
                            barGraphItem.setTitle(getString(R.string.bar));
                        }
                        barGraphItem.setVisible(true);
                    }
                } catch (ClassCastException e) { }
                break;
            case R.string.kSensorSection:
                //To hide Save button when there are no changes in the sensors list
                try {
                    SensorFragment sensorFragment = (SensorFragment)getSupportFragmentManager().findFragmentByTag("containerFragment");
                    // Save is shown only after the sensor list has raised its save alert.
                    if(sensorFragment.sensorAdapter.hasShownSaveAlert) {
                        saveItem.setVisible(true);
                    }
                } catch (ClassCastException e) { }
                break;
            case R.string.kMainConfigSection:
                application = (RenraRenApplication) getApplicationContext();
                Unit unit = application.getCurrentUnit();
                // Save is shown for main config only when the current unit allows configuration.
                if (unit.allowsConfig()) {
                    saveItem.setVisible(true);
                }
                break;
            default:
                break;
        }

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home toggles the drawer whose content is master_layout.
        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(findViewById(R.id.master_layout))) {
                drawerLayout.closeDrawer(findViewById(R.id.master_layout));
            } else {
                drawerLayout.openDrawer(findViewById(R.id.master_layout));
            }
        }
        else if (item.getItemId() == R.id.menu_soil_sensors) {
            Fragment containerFragment;
            SoilProbeFragment soilProbeFragment;

            //Get the current fragment.
            try {
                // Here the container is looked up by view id; other menu actions look it up by
                // tag.
                containerFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                soilProbeFragment = (SoilProbeFragment)containerFragment;
                soilProbeFragment.showSensorDialog();
            } catch (ClassCastException e) { }
        }
        else if (item.getItemId() == R.id.menu_gradient) {
            Fragment containerFragment;
            GrainBinFragment grainBinFragment;

            //Get the current fragment.
            try {
                containerFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                grainBinFragment = (GrainBinFragment)containerFragment;

                // Switches between gradient and list views, and renames the item to the view it
                // would switch to next.
                if (!grainBinFragment.grainBinView.gradientView) {
                    grainBinFragment.grainBinView.showGradientView();
                    item.setTitle(getString(R.string.list));
                } else {
                    grainBinFragment.grainBinView.hideGradientView();
                    item.setTitle(getString(R.string.gradient));
                }
            } catch (ClassCastException e) { }
        }
        else if (item.getItemId() == R.id.menu_bar_graph) {
            Fragment containerFragment;
            GraphFragment graphFragment;
            // The current title decides the direction. "bar" switches to a bar graph, using the
            // cumulative change bar for soil sensor groups, and relabels the item "line". Any
            // other title switches to a line graph.
            String title = (String) item.getTitle();

            //Get the current fragment.
            try {
                containerFragment = getSupportFragmentManager().findFragmentByTag("containerFragment");
                graphFragment = (GraphFragment)containerFragment;

                if (title.equals(getString(R.string.bar))) {
                    item.setTitle(getString(R.string.line));

                    if(graphFragment.graphView.thisDataGroup.type == RenraRenApplication.dataGroupType.DATAGROUP_SOIL_SENSORS) {
                        graphFragment.graphView.setGraphType(RenraRenApplication.dataPlotType.DATAPLOT_CUMULATIVE_CHANGE_BAR);
                    } else {
                        graphFragment.graphView.setGraphType(RenraRenApplication.dataPlotType.DATAPLOT_BAR);
                    }
                } else {
                    item.setTitle(getString(R.string.bar));
                    graphFragment.graphView.setGraphType(RenraRenApplication.dataPlotType.DATAPLOT_LINE);
                }
                graphFragment.updateGraphTitle();
            } catch (ClassCastException e) { }
        }
        else if (item.getItemId() == R.id.menu_save) {
            // Save opens the confirmation dialog of whichever fragment, sensor or main config, is
            // in the container.
            Fragment containerFragment = getSupportFragmentManager().findFragmentByTag("containerFragment");
            if (containerFragment instanceof SensorFragment) {
                ((SensorFragment)containerFragment).showConfirmSensorDialog();
            } else if (containerFragment instanceof MainConfigFragment) {
                ((MainConfigFragment)containerFragment).showConfirmConfigDialog();
            }
        } else if (item.getItemId() == R.id.menu_refresh) {
            // The overlay shown here is hidden by dataRefreshedReceiver when the refresh ends.
            showLoadingView();
            refreshData();
        } else if (item.getItemId() == R.id.menu_logout) {
            showLogoutDialog();
        } else if (item.getItemId() == R.id.menu_settings) {
            //Show the settings view.
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        }
        // Every branch falls through to super, which also lets the framework handle items not
        // matched here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        //If we're on the unit list, log out.
        Fragment masterFrag = getSupportFragmentManager().findFragmentByTag("masterFragment");
        // On the unit list, back offers logout; anywhere else it brings the unit list back.
        if (masterFrag instanceof UnitListFragment) {
            showLogoutDialog();
        } else {
            backSelected(null);
        }
    }

    //endregion


    //region Refresh Methods

    public void sendRefreshDataBroadcast() {
        // Sends the refresh-data action to local listeners.
        Intent refreshIntent = new Intent(getString(R.string.kRefreshDataBroadcast));
        LocalBroadcastManager.getInstance(this).sendBroadcast(refreshIntent);
    }

    public void refreshData() {
        RenraRenApplication application = (RenraRenApplication)getApplication();
        // Marks a batch as running. The flag is cleared by dataRefreshedReceiver or by a
        // REQUESTS_COMPLETE message.
        application.waitingForBatchOperations = true;

        Fragment containerFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // A long refresh runs when the map is showing and a short refresh runs otherwise, each on
        // its own thread.
        if (containerFragment instanceof GroupMapFragment) {
            new Thread(application.new PerformLongRefreshTask(true)).start();
        } else {
            new Thread(application.new PerformShortRefreshTask()).start();
        }
    }

    //endregion


    //region Alert Methods

    public void showLogoutDialog() {
        // Yes logs out, and No only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.agsense_alert_dialog_style);
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                logout();
            }
        });

        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alertDialog = builder.create();

        alertDialog.setTitle(getString(R.string.logout_title));
        alertDialog.setMessage(getString(R.string.logout_message));
        alertDialog.show();
    }

    public void showNoSupportedUnitsAlert() {
        // The only button logs out, so this dialog always leads back to login.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.agsense_alert_dialog_style);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                logout();
            }
        });

        AlertDialog alertDialog = builder.create();

        String title = getString(R.string.no_supported_unit_title);
        String message = getString(R.string.no_supported_units_message);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.show();
    }

    //endregion


    //region Other Methods

    public void logout() {
        //Clear the user preferences and data from cache.
        SharedPreferences settings = getSharedPreferences("RENRAREN_PREFS", Context.MODE_PRIVATE);
        // Clearing stayLoggedIn stops the next launch from logging in automatically. commit writes
        // synchronously, before the activity finishes.
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("stayLoggedIn", false);
        editor.commit();

        RenraRenApplication application = (RenraRenApplication)getApplication();
        // Resets the application's shared session state, so data from this account does not carry
        // over to the next login.
        application.userGroups = new ArrayList<>();
        application.setCurrentUnit(0);
        application.currentDataGroup = null;
        application.currentTable = null;
        application.editedTable = null;

        //Clear stored data.
        application.weatherDataManager = new WeatherDataManager(application);
        application.newsDataManager = new NewsDataManager(application);

        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP plus finish leaves the login screen on top, with this activity removed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void showDetailsView() {
        // Only the master pane is replaced, with the master fragment for selectedItemId; the
        // container keeps its fragment.
        unitListDisplayed = false;

        Fragment newMasterFragment = getMasterFragmentForItem(selectedItemId);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_master, newMasterFragment, "masterFragment")
                .commit();
    }

    public void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoadingView() {
        loadingView.setVisibility(View.INVISIBLE);
    }

    public void showTableResponseAlert(int returned, String errorCode) {
        // saveOnly is read from whichever pane holds the pivot table and then reset, so it applies
        // to this one response only.
        Fragment masterFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_master);
        Fragment containerFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        boolean saveOnly = false;
        if (masterFragment instanceof PivotTableMasterFragment) {
            PivotTableMasterFragment pivotFragment = (PivotTableMasterFragment)masterFragment;
            saveOnly = pivotFragment.pivotTableView.saveOnly;
            pivotFragment.pivotTableView.saveOnly = false;
        } else if(containerFragment instanceof PivotTableContainerFragment) {
            PivotTableContainerFragment pivotContainerFragment = (PivotTableContainerFragment) containerFragment;
            saveOnly = pivotContainerFragment.saveOnly;
            pivotContainerFragment.saveOnly = false;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.agsense_alert_dialog_style);

        String title;
        String message;
        // Outcome table: 1 means saved, or sent when not saveOnly. 0 means saved, with a
        // saved-but-not-sent message when not saveOnly. Any other value, including the -1 default,
        // means not sent. For example, returned 2 with errorCode "E5" shows the not-sent title and
        // the message "E5".
        if (returned == 1) {
            if (saveOnly) {
                title = getString(R.string.table_saved_title);
                message = getString(R.string.table_saved_message);
            } else {
                title = getString(R.string.table_sent_title);
                message = getString(R.string.table_sent_message);
            }
        } else if (returned == 0) {
            if (saveOnly) {
                title = getString(R.string.table_saved_title);
                message = getString(R.string.table_saved_message);
            } else {
                title = getString(R.string.table_saved_title);
                message = getString(R.string.table_saved_not_sent_message);
            }
        } else {
            title = getString(R.string.table_not_sent_title);
            // A null or empty error code falls back to the generic not-sent message.
            if (errorCode == null || errorCode.isEmpty()) {
                message = getString(R.string.table_not_sent_message);
            } else {
                message = errorCode;
            }
        }

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {}
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void showDisableResponseAlert(int returned) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.agsense_alert_dialog_style);

        String title;
        String message;
        // Only 1 is treated as success; every other value shows the error title with the not-sent
        // message.
        if (returned == 1) {
            title = getString(R.string.vri_disabled_title);
            message = getString(R.string.vri_disabled_message);
        } else {
            title = getString(R.string.error);
            message = getString(R.string.command_not_sent_message);
        }

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {}
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void updateActionBarTitle() {
        RenraRenApplication application = (RenraRenApplication)getApplication();
        Unit currentUnit = application.getCurrentUnit();
        // With no current unit, nothing changes. Otherwise the title and subtitle are cleared and
        // the adapter and listener are reattached on each call.
        if (currentUnit != null) {
            UnitGroup group = application.getGroupWithIndex(currentUnit.groupNumber);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setSubtitle("");

            //Set the navigation callback.
            if (navAdapter == null) {
                // The adapter is created once and then reused, so unitSelectedReceiver can refresh
                // the same instance.
                navAdapter = new NavAdapter(this, android.R.id.text1);
            }
            getSupportActionBar().setListNavigationCallbacks(navAdapter, navListener);
        }
    }

    public boolean loadViewForItem(long itemId) {
        // Replaces both panes for a section. Without a container layout it does nothing, yet it
        // still returns true.
        if (containerLayout != null) {

            System.out.println("loadViewForItem called called");

            Fragment newContainerFragment = getContainerFragmentForItem(itemId);
            Fragment newMasterFragment = getMasterFragmentForItem(itemId);
            String headerDetailTitle = getHeaderDetailTitleForItem(itemId);

            //Set the fragments.
            Fragment containerToLoad = newContainerFragment;
            if (fragmentContainer != null) {
                // A container restored in onCreate takes priority once over the new fragment for
                // this section.
                containerToLoad = fragmentContainer;
            }
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, containerToLoad, "containerFragment")
                    .commit();

            Fragment masterToLoad = newMasterFragment;
            // While the unit list is displayed, it stays in the master pane instead of the
            // section's master fragment.
            if (unitListDisplayed) {
                masterToLoad = new UnitListFragment();
            }
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_master, masterToLoad, "masterFragment")
                    .commit();

            // Clearing the restored references means only the first load after recreation reuses
            // them.
            fragmentMaster = null;
            fragmentContainer = null;

            if (headerView != null) {
                headerView.detailSectionLabel.setText(headerDetailTitle);
            }
            updateHeaderView();
            // Runs the commits now, so the new fragments can be found by tag at once. The menu
            // refresh that follows then sees them in onPrepareOptionsMenu.
            getSupportFragmentManager().executePendingTransactions();
            supportInvalidateOptionsMenu();
        }
        // navListener returns this value, so every accepted selection is reported as handled.
        return true;
    }

    public Fragment getContainerFragmentForItem(long itemId) {
        // Maps a section id to a new container fragment; unknown ids fall back to the group map.
        Fragment fragmentToReturn = null;
        switch ((int)itemId) {
            case R.string.kCommandSection:
                fragmentToReturn = new CommandFragment();
                break;
            case R.string.kGraphsSection:
                fragmentToReturn = new GraphFragment();
                break;
            case R.string.kGroupMapSection:
                fragmentToReturn = new GroupMapFragment();
                break;
            case R.string.kMainConfigSection:
                fragmentToReturn = new MainConfigFragment();
                break;
            case R.string.kSensorSection:
                fragmentToReturn = new SensorFragment();
                break;
            case R.string.kSetCenterSection:
                fragmentToReturn = new SetCenterFragment();
                break;
            case R.string.kSoilDataSection:
                fragmentToReturn = new SoilProbeFragment();
                break;
            case R.string.kGrainBinSection:
                fragmentToReturn = new GrainBinFragment();
                break;
            case R.string.kTablesSection:
                fragmentToReturn = new PivotTableContainerFragment();
                break;
            default:
                fragmentToReturn = new GroupMapFragment();
                break;
        }
        return fragmentToReturn;
    }

    public Fragment getMasterFragmentForItem(long itemId) {
        // Graphs get the selection list and tables get the pivot master; every other id, known or
        // unknown, gets unit info.
        Fragment fragmentToReturn = null;
        switch ((int)itemId) {
            case R.string.kCommandSection:
            case R.string.kGrainBinSection:
            case R.string.kGroupMapSection:
            case R.string.kMainConfigSection:
            case R.string.kSensorSection:
            case R.string.kSetCenterSection:
            case R.string.kSoilDataSection:
                fragmentToReturn = new UnitInfoFragment();
                break;
            case R.string.kGraphsSection:
                fragmentToReturn = new GraphSelectionFragment();
                break;
            case R.string.kTablesSection:
                fragmentToReturn = new PivotTableMasterFragment();
                break;
            default:
                fragmentToReturn = new UnitInfoFragment();
                break;
        }
        return fragmentToReturn;
    }

    public String getHeaderDetailTitleForItem(long itemId) {
        // Graphs and tables have their own header titles; every other id shows the unit info
        // title.
        String titleToReturn = "";
        switch ((int)itemId) {
            case R.string.kGraphsSection:
                titleToReturn = getString(R.string.kGraphsSection);
                break;
            case R.string.kTablesSection:
                titleToReturn = getString(R.string.table_info);
                break;
            case R.string.kCommandSection:
            case R.string.kGroupMapSection:
            case R.string.kMainConfigSection:
            default:
                titleToReturn = getString(R.string.kUnitInfoSection);
                break;
        }
        return titleToReturn;
    }

    //endregion


    //region UI Actions

    public void backSelected(View view) {
        //Bring back the unit list.
        UnitListFragment newMasterFragment = new UnitListFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_master, newMasterFragment, "masterFragment")
                .commit();

        unitListDisplayed = true;
        updateHeaderView();
    }

    /**
     * Handles the user picking a section from the action bar list.
     */
    ActionBar.OnNavigationListener navListener = new ActionBar.OnNavigationListener() {

        public boolean onNavigationItemSelected(int itemPosition, long itemId) {
            // Selections made while a new unit loads, or that repeat the current section, return
            // false and reload nothing.
            if (loadingNewUnit) {
                return false;
            }

            if (itemId == selectedItemId) {
                return false;
            }

            // The first accepted callback keeps the unit list visible; later ones show details.
            // For example, at startup the map callback leaves the list in place, then picking
            // graphs puts GraphSelectionFragment in the master pane.
            if (hasCompletedInitialLayout) {
                unitListDisplayed = false;
            }
            else {
                hasCompletedInitialLayout = true;
            }

            selectedItemId = itemId;
             return loadViewForItem(itemId);
        }
    };

    public void updateHeaderView() {
        // With the unit list shown, the arrow and detail label are hidden and the list label is
        // not clickable. Details show them and make the label clickable. A layout without a header
        // view is skipped.
        if (unitListDisplayed) {
            if (headerView != null) {
                headerView.arrowImage.setVisibility(View.GONE);
                headerView.detailSectionLabel.setVisibility(View.GONE);
                headerView.unitListLabel.setClickable(false);
            }
        } else {
            if (headerView != null) {
                headerView.arrowImage.setVisibility(View.VISIBLE);
                headerView.detailSectionLabel.setVisibility(View.VISIBLE);
                headerView.unitListLabel.setClickable(true);
            }
        }
    }

    //endregion
}
