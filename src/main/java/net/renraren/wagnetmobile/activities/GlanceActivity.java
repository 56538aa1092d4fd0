/*
 * Runs the main screen after login: a unit list, a device detail page and a more page, switched
 * with a bottom navigation bar, plus the search, filter and menu actions that act on them. Data
 * arrives through two worker runnables. Each one sends request tasks to a thread pool, waits on
 * their futures and then posts what-codes to GlanceActivityHandler, which updates the lists and
 * the loading bar on the main thread. Local broadcast receivers, registered in onStart and removed
 * in onStop, let other screens ask for activities, report errors and drive the loading bar. The
 * shown unit lists are always rebuilt through updateDisplayedUserGroups, which runs the status
 * filter and then the text search.
 */
package net.renraren.wagnetmobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.WNPagerAdapter;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.NewsDataManager;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.UnitGroup;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.WeatherDataManager;
import net.renraren.wagnetmobile.fragments.DeviceFragment;
import net.renraren.wagnetmobile.fragments.UnitListFragment;
import net.renraren.wagnetmobile.utilities.AppCenterUtility;
import net.renraren.wagnetmobile.utilities.RefreshManager;
import net.renraren.wagnetmobile.views.LoadingBarView;
import net.renraren.wagnetmobile.views.LoadingView;
import net.renraren.wagnetmobile.views.PendingCommandView;
import net.renraren.wagnetmobile.views.WNPager;
import net.renraren.wagnetmobile.views.widget_views.DualSISWidgetView;
import net.renraren.wagnetmobile.views.widget_views.SISWidgetView;

/**
 * Implements the attach-state listener so that the search view detaching can end a search, and the
 * query listener so that typed text refilters the unit list. Both listeners are attached only by
 * startSearch and restoreSearch, and removed by suspendSearch and endSearch.
 */
public class GlanceActivity
        extends AppCompatActivity
        implements View.OnAttachStateChangeListener, SearchView.OnQueryTextListener {

    // Result Codes
    public static final int BIG_GRAPH = 1;
    /**
     * Request codes given to startActivityForResult and matched against requestCode in
     * onActivityResult. Each branch there also requires RESULT_OK, so a child screen that is
     * cancelled or returns no result changes nothing here.
     */
    public static final int TABLE_LIST = 2;
    public static final int NOTES = 3;
    public static final int LOAD_CONTORL = 4;
    public static final int MAP_SETTINGS = 5;
    public static final int GRAPH_SETTINGS = 6;
    public static final int INTERACTIVE_EDITOR = 7;
    public static final int GROUP_OPTIONS = 7;
    public static final int LINKED_RELAY = 8;
    public static final int FILTER_OPTIONS = 9;

    // Handler Messages
    public static final int UPDATE_LIST = 100;
    /**
     * What-codes for messages the worker runnables post to requestHandler. GlanceActivityHandler
     * switches on them, and messages sent from one thread without delay are handled in the order
     * they were sent.
     */
    public static final int UPDATE_LIST_FINAL = 200;
    public static final int SHOW_LOADING_VIEW = 500;
    public static final int SHOW_UNIT_ACTIVITY = 400;
    public static final int SEND_BROADCAST = 300;
    public static final int NO_SUPPORTED_UNITS = 600;
    public static final int REQUESTS_COMPLETE = 700;
    private static String TAG = "GlanceActivity";
    /**
     * Records which kind of batch ran last. getFastReadings clears it and getUnitReadings sets it,
     * so retryReceiver repeats the same kind of work: the single-unit batch through
     * executeUnitRequests, or a section refresh through refreshData.
     */
    public boolean refreshUnitRequests = false;
    // public properties
    public WNPagerAdapter wnPagerAdapter;
    /**
     * onCreate calls setPagingEnabled(false) on this pager. The shown code moves pages only
     * through setCurrentItem, from the bottom bar listener and from showDeviceFragment.
     */
    public WNPager mPager;
    /**
     * Holds a reference to the application's shared group list, assigned in onCreate and again by
     * the UPDATE_LIST and UPDATE_LIST_FINAL handlers. It is the same list object, so changes made
     * through either reference are seen by both.
     */
    public ArrayList<UnitGroup> userGroups;
    /**
     * Result of applyUnitFilter. For the all-devices filter it is userGroups itself, or null when
     * that list is empty. For any other filter it is a new list of new groups that hold only the
     * matching units.
     */
    public ArrayList<UnitGroup> filteredUserGroups;
    /**
     * The list handed to the fragments. While the search state is anything but NONE it is the
     * search result over filteredUserGroups; otherwise it is filteredUserGroups itself.
     */
    public ArrayList<UnitGroup> displayedUserGroups;
    /**
     * Wall-clock milliseconds of the last full list load. Set in onCreate and again when
     * UPDATE_LIST_FINAL is handled.
     */
    public long updateTime;
    /**
     * Created in onCreate on the main thread, so worker threads post to it to get UI work run on
     * the main looper.
     */
    public GlanceActivityHandler requestHandler;
    /**
     * Search lifecycle. startSearch, or typing a new non-empty query, moves to SEARCHING.
     * suspendSearch with a non-empty query moves to SUSPENDED. restoreSearch brings SUSPENDED back
     * to SEARCHING. endSearch returns to NONE from any other state.
     */
    public SearchState mSearchState = SearchState.NONE;
    public enum SearchState {
        NONE,
        SEARCHING,
        SUSPENDED,
        RESTORING
    }
    /**
     * Current query text. It is kept while a search is suspended and saved in the instance state,
     * so a restored search can refill the search view.
     */
    public String mSearchStr;
    /**
     * Status filter used by applyUnitFilter. It is set from the filter screen's result and from
     * restored state, and showDeviceFragment resets it to all devices.
     */
    public RenraRenApplication.FilterOption selectedFilter = RenraRenApplication.FilterOption.FILTER_OPTION_ALL_DEVICES;
    public UnitListFragment unitListFragment;
    public DeviceFragment deviceFragment;
    /**
     * Map state kept across recreation in the instance-state bundle. The keys used here are
     * selectedGroups (one boolean per position in userGroups), cameraPosition and currentSegment.
     */
    public HashMap<String, Object> mapViewProperties = new HashMap<>();
    public int listViewVisiblePosition = -1;
    public int listViewTop = 0;
    public int deviceViewVisiblePosition = -1;
    public int deviceViewTop = 0;
    /**
     * Captured in onCreateOptionsMenu. onPrepareOptionsMenu dereferences them, so it relies on the
     * menu having been inflated first.
     */
    public MenuItem searchItem;
    public MenuItem saveItem;
    public MenuItem soilItem;
    public MenuItem gradientItem;
    public MenuItem configItem;
    public MenuItem logoutItem;
    public LoadingView loadingView;
    public LoadingBarView loadingBarView;
    /**
     * Holds a string resource id that names the visible section, not a menu id. Receivers, menu
     * code and refreshData compare it with the section constants.
     */
    public int selectedItemId;
    /**
     * The bottom-bar item that onPageSelected last checked, so the next page change can uncheck
     * it.
     */
    public MenuItem previousItem;
    public BottomNavigationView bottomNavView;
    public ActionBar mActionBar;
    /**
     * Last seen value of the system auto-rotate setting, which is 1 when auto-rotate is on. The
     * orientation listener acts only when this value changes.
     */
    public int mRotationState;
    /**
     * Pixel offset of the first visible unit-list row below the list's top padding, stored by
     * saveUnitListScrollPosition.
     */
    public int unitListTop;
    public int unitListPosition;
    public SearchView mSearchView;
    private FrameLayout mUnitListFragmentContainer;
    /**
     * Enabled only when the smallest width is under 550 dp and the device can detect orientation;
     * disabled in onDestroy.
     */
    private OrientationEventListener orientationEventListener;

    // private fields
    private boolean needsRefresh = false;

    /**
     * Touch-down position, used by dispatchTouchEvent to tell a tap from a drag.
     */
    private float mDownX;
    private float mDownY;
    /**
     * Movement in pixels along either axis beyond which a touch stops counting as a tap. Example:
     * a press at (100, 200) followed by a move to (105, 212) passes it on the y axis (12 > 10) and
     * clears isOnClick.
     */
    private final float SCROLL_THRESHOLD = 10;
    /**
     * True from ACTION_DOWN until the pointer moves past the threshold. Only while it is true does
     * ACTION_UP or ACTION_CANCEL run the tap checks in dispatchTouchEvent.
     */
    private boolean isOnClick;

    /**
     * Fragment tags used when both fragments are added to unit_list_fragment_container in
     * onCreate.
     */
    public static final String UNIT_LIST_FRAGMENT_TAG = "1";
    private static final String DEVICE_VIEW_FRAGMENT_TAG = "2";

    /**
     * Puts the loading bar into its downloading state whenever a data request is broadcast.
     * refreshManagerReceiver detaches this receiver while a managed refresh runs.
     */
    private BroadcastReceiver dataRequestedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String statusText = getString(R.string.downloading_data_title);
            loadingBarView.setViewModel(statusText, false,
                    true, false, -1,
                    R.color.agsense_light_green);
            loadingBarView.show();
        }
    };
    /**
     * On the device page, a refresh broadcast for another unit is ignored through unitsMatch.
     * Otherwise a bar that is showing switches to its complete state and is dismissed with a delay
     * argument of 1000.
     */
    private BroadcastReceiver dataRefreshedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (selectedItemId == R.string.kDeviceSection) {
                boolean matched = unitsMatch(intent, deviceFragment.thisUnit);
                if (!matched) {
                    return;
                }
            }

            // Only a bar that is already active is completed; a refresh that never raised the bar
            // leaves it hidden.
            if (loadingBarView.isActive) {
                String statusText = getString(R.string.download_complete);
                loadingBarView.setViewModel(statusText, false,
                        false, true, R.drawable.green_checkmark,
                        R.color.agsense_light_green);
                loadingBarView.dismiss(1000);
            }
        }
    };
    /**
     * Passes the broadcast's errorMessage extra to the application's error handler, with this
     * activity as the context. The call is posted to the UI thread and skipped once the activity
     * is finishing.
     */
    private BroadcastReceiver errorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String errorMessage = intent.getStringExtra("errorMessage");
            final RenraRenApplication thisApp = (RenraRenApplication) context.getApplicationContext();
            GlanceActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!GlanceActivity.this.isFinishing()) {
                        thisApp.handleError(errorMessage, GlanceActivity.this);
                    }
                }
            });
        }
    };
    /**
     * Answers a retry broadcast by rerunning whichever batch kind refreshUnitRequests recorded.
     */
    private BroadcastReceiver retryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("GlanceActivity received the retryDataBroadcast");
            if (GlanceActivity.this.refreshUnitRequests) {
                GlanceActivity.this.executeUnitRequests();
            } else {
                GlanceActivity.this.refreshData();
            }
        }
    };
    private BroadcastReceiver timedCmdSegueReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent segueIntent = new Intent(GlanceActivity.this, TimedCmdActivity.class);
            GlanceActivity.this.startActivity(segueIntent);
        }
    };
    /**
     * Chooses the notes screen by smallest width: NotesActivity below 550 dp, TabletNotesActivity
     * otherwise. Both report back under NOTES.
     */
    private BroadcastReceiver notesActivityRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            float screenWidth = GlanceActivity.this.getSmallestWidthDp();
            if (screenWidth < 550) {
                Intent segueIntent = new Intent(GlanceActivity.this, NotesActivity.class);
                GlanceActivity.this.startActivityForResult(segueIntent, NOTES);
            } else {
                Intent segueIntent = new Intent(GlanceActivity.this, TabletNotesActivity.class);
                GlanceActivity.this.startActivityForResult(segueIntent, NOTES);
            }
        }
    };
    private BroadcastReceiver linkedRelayActivityRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent segueIntent = new Intent(GlanceActivity.this, LinkedRelayActivity.class);
            GlanceActivity.this.startActivityForResult(segueIntent, LINKED_RELAY);
        }
    };
    /**
     * Passes the commandType extra unchanged to presentEditorActivity. A broadcast without that
     * extra passes null, since getSerializableExtra returns null for a missing key.
     */
    private BroadcastReceiver editorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            RenraRenApplication.pendingCommandType commandType =
                    (RenraRenApplication.pendingCommandType) intent.getSerializableExtra("commandType");
            GlanceActivity.this.presentEditorActivity(commandType);
        }
    };
    private BroadcastReceiver filterOptionsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) { }
    };
    /**
     * Opens the weather screen for the unit the device fragment currently holds.
     */
    private BroadcastReceiver weatherActivityRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GlanceActivity.this.presentWeatherUnitActivity();
        }
    };
    /**
     * Routes a table request by tableType in three ways. Auxiliary tables go straight to
     * EditorActivity as a speed-table command with their direction, and no result is asked for.
     * VFD tables open TableListActivity with the crop-link alias and serial. Every other type
     * opens TableListActivity with only the type. The last two report back under TABLE_LIST.
     */
    private BroadcastReceiver tableListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            RenraRenApplication.pivotTableType tableType =
                    (RenraRenApplication.pivotTableType) intent.getSerializableExtra("tableType");
            if (tableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) {
                RenraRenApplication.directionStatus direction = (RenraRenApplication.directionStatus)
                        intent.getSerializableExtra("direction");

                Intent segueIntent = new Intent(GlanceActivity.this, EditorActivity.class);
                segueIntent.putExtra("commandType", RenraRenApplication.pendingCommandType.PC_SPEED_TABLE);
                segueIntent.putExtra("tableType", tableType);
                segueIntent.putExtra("direction", direction);
                GlanceActivity.this.startActivity(segueIntent);
            } else if (tableType == RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD) {
                String cropLinkAlias = intent.getStringExtra("cropLinkAlias");
                String cropLinkSerial = intent.getStringExtra("cropLinkSerial");

                Intent segueIntent = new Intent(GlanceActivity.this, TableListActivity.class);
                segueIntent.putExtra("tableType", tableType);
                segueIntent.putExtra("cropLinkAlias", cropLinkAlias);
                segueIntent.putExtra("cropLinkSerial", cropLinkSerial);
                GlanceActivity.this.startActivityForResult(segueIntent, TABLE_LIST);
            } else {
                Intent segueIntent = new Intent(GlanceActivity.this, TableListActivity.class);
                segueIntent.putExtra("tableType", tableType);
                GlanceActivity.this.startActivityForResult(segueIntent, TABLE_LIST);
            }
        }
    };
    private BroadcastReceiver invalidTokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GlanceActivity.this.showInvalidTokenAlert();
        }
    };
    /**
     * Handles both managed-refresh broadcasts with one receiver. On the device page, broadcasts
     * for another unit are dropped through unitsMatch. While a managed refresh runs, the
     * data-requested and data-refreshed receivers are detached so they cannot also drive the
     * loading bar; they are attached again when it completes.
     */
    private BroadcastReceiver refreshManagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(getResources().getString(R.string.kManagedRefreshStartedBroadcast))) {
                if (selectedItemId == R.string.kDeviceSection) {
                    boolean matched = unitsMatch(intent, deviceFragment.thisUnit);
                    if (!matched) {
                        return;
                    }
                }

                unregisterDataBroadcasts();
            } else if (intent.getAction().equals(getResources().getString(R.string.kManagedRefreshCompleteBroadcast))) {
                if (selectedItemId == R.string.kDeviceSection) {
                    boolean matched = unitsMatch(intent, deviceFragment.thisUnit);
                    if (!matched) {
                        return;
                    }
                }

                // The status is chosen in this order: an error extra wins and also opens an error
                // dialog; otherwise receivedNewReading true shows complete; otherwise a
                // no-new-reading status is shown. A missing receivedNewReading extra counts as
                // false.
                RenraRenApplication thisApp = (RenraRenApplication) getApplication();
                boolean receivedNewReading = intent.getBooleanExtra("receivedNewReading", false);
                if (intent.hasExtra("error")) {
                    String statusText = getString(R.string.error);
                    loadingBarView.setViewModel(statusText, false,
                            false, true, R.drawable.red_x,
                            R.color.agsense_light_red);
                    thisApp.showErrorDialog(intent.getStringExtra("error"), GlanceActivity.this);
                } else if (receivedNewReading) {
                    String statusText = getString(R.string.download_complete);
                    loadingBarView.setViewModel(statusText, false,
                            false, true, R.drawable.green_checkmark,
                            R.color.agsense_light_green);
                } else {
                    String statusText = getString(R.string.kNoNewReading);
                    loadingBarView.setViewModel(statusText, false,
                            false, true, R.drawable.red_x,
                            R.color.agsense_light_red);
                }

                // Only dismiss the loadingBarView when no other refresh is pending for the current unit.
                if (loadingBarView.isActive && !thisApp.refreshManager.hasPendingRefresh(thisApp.getCurrentUnit())) {
                    loadingBarView.dismiss(1000);
                }

                // Attaches the data receivers again that were detached when this refresh started.
                // This happens even when the bar stays up because another refresh for the current
                // unit is still pending.
                registerDataBroadcasts();
            }
        }
    };
    /**
     * Starts getFastReadings after the long refresh begun in onRestoreInstanceState reports that
     * groups are loaded. When needsRefresh is false, other group-refresh broadcasts do nothing
     * here.
     */
    private BroadcastReceiver userGroupsRefreshedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (GlanceActivity.this.needsRefresh) {
                GlanceActivity.this.needsRefresh = false;
                new Thread(getFastReadings).start();
            }
        }
    };

    // Loads user groups and their units into the ArrayLists.
    // User groups and their units will load concurrently.
    protected Runnable getFastReadings = new Runnable() {
        @Override
        public void run() {
            // Marks this as the list-wide batch, so a retry broadcast calls refreshData rather
            // than executeUnitRequests.
            refreshUnitRequests = false;
            RenraRenApplication thisApp = (RenraRenApplication) getApplication();
            // Set for the length of the batch. The REQUESTS_COMPLETE handler clears it, or it is
            // cleared right here before the early return for no groups.
            thisApp.waitingForBatchOperations = true;

            // With no cached groups, the list is fetched on this worker thread. If it is still
            // null or empty afterwards, the handler shows the no-supported-units alert, whose OK
            // button logs out.
            if (thisApp.userGroups == null || thisApp.userGroups.size() == 0) {
                thisApp.getListedGroups();

                if (thisApp.userGroups == null || thisApp.userGroups.size() == 0) {
                    thisApp.waitingForBatchOperations = false;
                    Message noGroupsMessage = Message.obtain(requestHandler, NO_SUPPORTED_UNITS);
                    requestHandler.sendMessage(noGroupsMessage);
                    return;
                }
            }

            // Posts an early list update so known groups appear while readings download, then
            // raises the loading bar. Both run on the main thread in that order.
            Message updateListMessage = Message.obtain(requestHandler, UPDATE_LIST);
            requestHandler.sendMessage(updateListMessage);
            Message loadingMessage = Message.obtain(requestHandler, SHOW_LOADING_VIEW);
            requestHandler.sendMessage(loadingMessage);

            unitListFragment.byPassMapRegion = true;
            // A pool of 10 core threads and 20 maximum, with a 5 second keep-alive, over a fair
            // queue that holds 20 * 150 = 3000 tasks. ThreadPoolExecutor adds threads past the
            // core size only when the queue is full, so at most 10 tasks run at once until 3000
            // are waiting. A submission beyond 3000 queued plus 20 running is rejected with
            // RejectedExecutionException.
            int CORE_SIZE = 10; int MAX_SIZE = 20; int KA_TIME = 5;
            ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(MAX_SIZE * 150, true);
            ThreadPoolExecutor tpe = new ThreadPoolExecutor(CORE_SIZE, MAX_SIZE,
                    KA_TIME, TimeUnit.SECONDS, queue);
            // Keeps the future of every submitted task so this worker can block until all of them
            // finish.
            Collection<Future<?>> futureList = new LinkedList<Future<?>>();
            // Requests are chosen per unit by its type. Each submission is skipped when the unit's
            // hasExecutedRequest reports that request kind.
            for (int group = 0; group < thisApp.userGroups.size(); group++) {
                UnitGroup currentGroup = thisApp.userGroups.get(group);
                for (int unit = 0; unit < currentGroup.units.size(); unit++) {
                    Unit currentUnit = currentGroup.units.get(unit);
                    switch (currentUnit.unitType) {
                        // Pivot-style units. Under the new API only a fast reading is queued.
                        // Otherwise the legacy set is queued: main config, fast reading, long
                        // reading and timed commands, with more requests for the first unit of the
                        // first group.
                        case PIVOT_POINT_UNIT_TYPE:
                        case FIELD_COMMANDER_UNIT_TYPE:
                        case PRECISION_LINK_UNIT_TYPE:
                        case TRACKER_SP_UNIT_TYPE:
                        case COMMANDER_VP_UNIT_TYPE:
                        case ICON_LINK_UNIT_TYPE:
                            if (thisApp.useNewAPI(currentUnit.unitType, -1)) {
                                if (!currentUnit.hasExecutedRequest(RenraRenApplication.requestType.FAST_READING_REQUEST)) {
                                    Future<?> fastTask =
                                            tpe.submit(new RenraRenApplication.FastReadingRequestTask(currentUnit));
                                    futureList.add(fastTask);
                                    // Each submission is followed by a one-millisecond pause. An
                                    // interrupt during the pause is swallowed and the loop goes
                                    // on.
                                    try {
                                        Thread.sleep(1);
                                    } catch (InterruptedException e) {
                                    }
                                }
                                // This continue applies to the inner unit loop, so the legacy
                                // requests below are skipped for this unit only.
                                continue;
                            }

                            if (!currentUnit.hasExecutedRequest(RenraRenApplication.requestType.MAIN_CONFIG_REQUEST)) {
                                Future<?> mainConfigTask = tpe.submit(new RenraRenApplication.MainConfigRequestTask(currentUnit));
                                futureList.add(mainConfigTask);
                                try {
                                    Thread.sleep(1);
                                } catch (InterruptedException e) {
                                }
                            }

                            if (!currentUnit.hasExecutedRequest(RenraRenApplication.requestType.FAST_READING_REQUEST)) {
                                Future<?> fastTask = tpe.submit(new RenraRenApplication.FastReadingRequestTask(currentUnit));
                                futureList.add(fastTask);
                                try {
                                    Thread.sleep(1);
                                } catch (InterruptedException e) {
                                }
                            }
                            // Precision Link and Tracker SP units get no long reading in this
                            // batch.
                            if (!currentUnit.isPrecisionLink() && !currentUnit.isTrackerSP()) {
                                if (!currentUnit.hasExecutedRequest(RenraRenApplication.requestType.LONG_READING_REQUEST)) {
                                    Future<?> longTask = tpe.submit(new RenraRenApplication.LongReadingRequestTask(currentUnit));
                                    futureList.add(longTask);
                                    try {
                                        Thread.sleep(1);
                                    } catch (InterruptedException e) {
                                    }
                                }
                            }

                            if (!currentUnit.hasExecutedRequest(RenraRenApplication.requestType.TIMED_CMDS_REQUEST)) {
                                // The cast requires every unit that reaches this branch without
                                // the new API to be a PivotController; any other type would throw
                                // ClassCastException inside this runnable.
                                Future<?> timedCmdsTask = tpe.submit(new RenraRenApplication.TimedCmdsRequestTask((PivotController) currentUnit));
                                futureList.add(timedCmdsTask);
                                try {
                                    Thread.sleep(1);
                                } catch (InterruptedException e) {
                                }
                            }

                            // Only position (0, 0), the first unit of the first group, gets these
                            // extra requests. Example: for groups [[A, B], [C]], only A gets five
                            // commands, the speed and endgun tables, notes and weather.
                            if (group == 0 && unit == 0) {
                                if (!currentUnit.hasExecutedRequest(RenraRenApplication.requestType.FIVE_CMDS_REQUEST)) {
                                    Future<?> fiveCmdsTask = tpe.submit(new RenraRenApplication.FiveCmdsRequestTask((PivotController) currentUnit));
                                    futureList.add(fiveCmdsTask);
                                    try {
                                        Thread.sleep(1);
                                    } catch (InterruptedException e) {
                                    }
                                }

                                if (!currentUnit.hasExecutedRequest(RenraRenApplication.requestType.CURRENT_SPEED_TABLE_REQUEST)) {
                                    Future<?> speedTableTask =
                                            tpe.submit(new RenraRenApplication.CurrentSpeedTableRequestTask((PivotController) currentUnit));
                                    futureList.add(speedTableTask);
                                    try {
                                        Thread.sleep(1);
                                    } catch (InterruptedException e) {
                                    }
                                }

                                if (!currentUnit.hasExecutedRequest(RenraRenApplication.requestType.CURRENT_ENDGUN_TABLE_REQUEST)) {
                                    Future<?> endgunTableTask =
                                            tpe.submit(new RenraRenApplication.CurrentEndgunTableRequestTask((PivotController) currentUnit));
                                    futureList.add(endgunTableTask);
                                    try {
                                        Thread.sleep(1);
                                    } catch (InterruptedException e) {
                                    }
                                }

                                if (!currentUnit.hasExecutedRequest(RenraRenApplication.requestType.CURRENT_ENDGUN_2_TABLE_REQUEST)) {
                                    Future<?> endgun2TableTask =
                                            tpe.submit(new RenraRenApplication.CurrentEndgun2TableRequestTask((PivotController) currentUnit));
                                    futureList.add(endgun2TableTask);
                                    try {
                                        Thread.sleep(1);
                                    } catch (InterruptedException e) {
                                    }
                                }

                                // Aux tables go only to a Precision Link at position (0, 0), with
                                // the unit cast to PrecisionLink.
                                if (currentUnit.isPrecisionLink()) {
                                    if (!currentUnit.hasExecutedRequest(RenraRenApplication.requestType.AUX_TABLES_REQUEST)) {
                                        Future<?> auxTablesTask =
                                                tpe.submit(new RenraRenApplication.AuxTablesRequestTask((PrecisionLink) currentUnit));
                                        futureList.add(auxTablesTask);
                                        try {
                                            Thread.sleep(1);
                                        } catch (InterruptedException e) {
                                        }
                                    }
                                }

                                if (!currentUnit.hasExecutedRequest(RenraRenApplication.requestType.NOTES_REQUEST)) {
                                    Future<?> notesTask = tpe.submit(new RenraRenApplication.NotesRequestTask(currentUnit));
                                    futureList.add(notesTask);
                                    try {
                                        Thread.sleep(1);
                                    } catch (InterruptedException e) {
                                    }
                                }
                                if (!currentUnit.hasExecutedRequest(RenraRenApplication.requestType.WEATHER_REQUEST)) {
                                    Future<?> weatherTask = tpe.submit(new RenraRenApplication.WeatherDataRequestTask(currentUnit));
                                    futureList.add(weatherTask);
                                    try {
                                        Thread.sleep(1);
                                    } catch (InterruptedException e) {
                                    }
                                }
                            }
                            break;
                        // Sensor and pump-style units. The new API again queues only a fast
                        // reading. Legacy units get a fast reading, and the first unit of the
                        // first group also gets notes and a long reading, except AquaTrac units,
                        // which get no long reading.
                        case CROP_LINK_UNIT_TYPE:
                        case AQUA_TRAC_UNIT_TYPE:
                        case WEATHER_TRAC_UNIT_TYPE:
                        case VALLEY_PUMP_CONTROLLER_UNIT_TYPE:
                            if (thisApp.useNewAPI(currentUnit.unitType, -1)) {
                                if (!currentUnit.hasExecutedRequest(RenraRenApplication.requestType.FAST_READING_REQUEST)) {
                                    Future<?> fastTask =
                                            tpe.submit(new RenraRenApplication.FastReadingRequestTask(currentUnit));
                                    futureList.add(fastTask);
                                    try {
                                        Thread.sleep(1);
                                    } catch (InterruptedException e) {
                                    }
                                }
                                continue;
                            }

                            if (!currentUnit.hasExecutedRequest(RenraRenApplication.requestType.FAST_READING_REQUEST)) {
                                Future<?> fastTask = tpe.submit(new RenraRenApplication.FastReadingRequestTask(currentUnit));
                                futureList.add(fastTask);
                                try {
                                    Thread.sleep(1);
                                } catch (InterruptedException e) {
                                }
                            }
                            if (group == 0 && unit == 0) {
                                if (currentUnit.unitType != RenraRenApplication.unitTypeNumber.AQUA_TRAC_UNIT_TYPE) {
                                    if (!currentUnit.hasExecutedRequest(RenraRenApplication.requestType.LONG_READING_REQUEST)) {
                                        Future<?> longTask = tpe.submit(new RenraRenApplication.LongReadingRequestTask(currentUnit));
                                        futureList.add(longTask);
                                        try {
                                            Thread.sleep(1);
                                        } catch (InterruptedException e) {
                                        }
                                    }
                                }
                                if (!currentUnit.hasExecutedRequest(RenraRenApplication.requestType.NOTES_REQUEST)) {
                                    Future<?> notesTask =
                                            tpe.submit(new RenraRenApplication.NotesRequestTask(currentUnit));
                                    futureList.add(notesTask);
                                    try {
                                        Thread.sleep(1);
                                    } catch (InterruptedException e) {
                                    }
                                }
                            }
                            break;
                    }
                }
            }

            // shutdown refuses new submissions but lets queued tasks finish, so the futures below
            // still complete.
            tpe.shutdown();

            // Blocks this worker until every task ends. A task failure or an interrupt is
            // swallowed, so the completion messages are sent even when some requests failed.
            for (Future<?> future : futureList) {
                try {
                    future.get();
                } catch (InterruptedException | ExecutionException e) {
                }
            }

            // The final messages run on the main thread in this order. First the batch flags are
            // cleared. Then the lists are rebuilt and the bar is completed. Last, either the
            // latest application error is shown or a refresh-data broadcast goes out.
            Message completedMessage = Message.obtain(requestHandler, REQUESTS_COMPLETE);
            requestHandler.sendMessage(completedMessage);

            Message message = Message.obtain(requestHandler, UPDATE_LIST_FINAL);
            requestHandler.sendMessage(message);

            Message refreshMessage = Message.obtain(requestHandler, SEND_BROADCAST);
            requestHandler.sendMessage(refreshMessage);
        }
    };
    // Loads all readings for the current unit to be displayed on the device view.
    // Requests will load concurrently.
    private Runnable getUnitReadings = new Runnable() {
        @Override
        public void run() {
            // Marks this as a single-unit batch, so a retry broadcast calls executeUnitRequests
            // again.
            refreshUnitRequests = true;
            RenraRenApplication thisApp = (RenraRenApplication) getApplication();
            Unit currentUnit = thisApp.getCurrentUnit();
            thisApp.waitingForBatchOperations = true;

            Message completedMessage = Message.obtain(requestHandler, UPDATE_LIST_FINAL);

            int CORE_SIZE = 10; int MAX_SIZE = 20; int KA_TIME = 5;
            ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(MAX_SIZE * 150, true);
            ThreadPoolExecutor tpe = new ThreadPoolExecutor(CORE_SIZE, MAX_SIZE,
                    KA_TIME, TimeUnit.SECONDS, queue);
            Collection<Future<?>> futureList = new LinkedList<Future<?>>();

            // Becomes true as soon as any task is submitted. If nothing was needed, the device
            // page opens at once without the loading bar.
            boolean shouldLoadView = false;
            switch (currentUnit.unitType) {
                case PIVOT_POINT_UNIT_TYPE:
                case FIELD_COMMANDER_UNIT_TYPE:
                case PRECISION_LINK_UNIT_TYPE:
                case TRACKER_SP_UNIT_TYPE:
                case COMMANDER_VP_UNIT_TYPE:
                case ICON_LINK_UNIT_TYPE:
                    // Under the new API a pivot-style unit needs only a fast reading, and not even
                    // that when dataIsAvailable is already true. The break skips the legacy
                    // requests.
                    if (thisApp.useNewAPI(currentUnit.unitType, -1)) {
                        if (!currentUnit.hasExecutedRequest(RenraRenApplication.requestType.FAST_READING_REQUEST)
                                && !currentUnit.dataIsAvailable) {
                            Future<?> fastTask =
                                    tpe.submit(new RenraRenApplication.FastReadingRequestTask(currentUnit));
                            futureList.add(fastTask);
                            shouldLoadView = true;
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                            }
                        }
                        break;
                    }

                    // Legacy pivot units get the full request set here, whatever their position in
                    // the group list; getFastReadings gives the detail requests only to the first
                    // unit of the first group.
                    if (!currentUnit.hasExecutedRequest(RenraRenApplication.requestType.MAIN_CONFIG_REQUEST)) {
                        Future<?> mainConfigTask = tpe.submit(new RenraRenApplication.MainConfigRequestTask(currentUnit));
                        futureList.add(mainConfigTask);
                        shouldLoadView = true;
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                        }
                    }

                    if (!currentUnit.hasExecutedRequest(RenraRenApplication.requestType.FAST_READING_REQUEST)) {
                        Future<?> fastTask = tpe.submit(new RenraRenApplication.FastReadingRequestTask(currentUnit));
                        futureList.add(fastTask);
                        shouldLoadView = true;
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                        }
                    }
                    if (!currentUnit.isPrecisionLink() && !currentUnit.isTrackerSP()) {
                        if (!currentUnit.hasExecutedRequest(RenraRenApplication.requestType.LONG_READING_REQUEST)) {
                            Future<?> longTask = tpe.submit(new RenraRenApplication.LongReadingRequestTask(currentUnit));
                            futureList.add(longTask);
                            shouldLoadView = true;
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                            }
                        }
                    }

                    if (!currentUnit.hasExecutedRequest(RenraRenApplication.requestType.FIVE_CMDS_REQUEST)) {
                        Future<?> fiveCmdsTask = tpe.submit(new RenraRenApplication.FiveCmdsRequestTask((PivotController) currentUnit));
                        futureList.add(fiveCmdsTask);
                        shouldLoadView = true;
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                        }
                    }

                    if (!currentUnit.hasExecutedRequest(RenraRenApplication.requestType.TIMED_CMDS_REQUEST)) {
                        Future<?> timedCmdsTask = tpe.submit(new RenraRenApplication.TimedCmdsRequestTask((PivotController) currentUnit));
                        futureList.add(timedCmdsTask);
                        shouldLoadView = true;
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                        }
                    }

                    if (!currentUnit.hasExecutedRequest(RenraRenApplication.requestType.CURRENT_SPEED_TABLE_REQUEST)) {
                        Future<?> speedTableTask =
                                tpe.submit(new RenraRenApplication.CurrentSpeedTableRequestTask((PivotController) currentUnit));
                        futureList.add(speedTableTask);
                        shouldLoadView = true;
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                        }
                    }

                    if (!currentUnit.hasExecutedRequest(RenraRenApplication.requestType.CURRENT_ENDGUN_TABLE_REQUEST)) {
                        Future<?> endgunTableTask =
                                tpe.submit(new RenraRenApplication.CurrentEndgunTableRequestTask((PivotController) currentUnit));
                        futureList.add(endgunTableTask);
                        shouldLoadView = true;
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                        }
                    }

                    if (!currentUnit.hasExecutedRequest(RenraRenApplication.requestType.CURRENT_ENDGUN_2_TABLE_REQUEST)) {
                        Future<?> endgun2TableTask =
                                tpe.submit(new RenraRenApplication.CurrentEndgun2TableRequestTask((PivotController) currentUnit));
                        futureList.add(endgun2TableTask);
                        shouldLoadView = true;
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                        }
                    }

                    if (currentUnit.isPrecisionLink()) {
                        if (!currentUnit.hasExecutedRequest(RenraRenApplication.requestType.AUX_TABLES_REQUEST)) {
                            Future<?> auxTablesTask =
                                    tpe.submit(new RenraRenApplication.AuxTablesRequestTask((PrecisionLink) currentUnit));
                            futureList.add(auxTablesTask);
                            shouldLoadView = true;
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                            }
                        }
                    }

                    if (!currentUnit.hasExecutedRequest(RenraRenApplication.requestType.WEATHER_REQUEST)) {
                        Future<?> weatherTask = tpe.submit(new RenraRenApplication.WeatherDataRequestTask(currentUnit));
                        futureList.add(weatherTask);
                        shouldLoadView = true;
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                        }
                    }
                    break;
                // Sensor and pump-style units: a fast reading, plus a long reading for every type
                // except AquaTrac.
                case CROP_LINK_UNIT_TYPE:
                case AQUA_TRAC_UNIT_TYPE:
                case WEATHER_TRAC_UNIT_TYPE:
                case VALLEY_PUMP_CONTROLLER_UNIT_TYPE:
                    if (thisApp.useNewAPI(currentUnit.unitType, -1)) {
                        if (!currentUnit.hasExecutedRequest(RenraRenApplication.requestType.FAST_READING_REQUEST)) {
                            Future<?> fastTask =
                                    tpe.submit(new RenraRenApplication.FastReadingRequestTask(currentUnit));
                            futureList.add(fastTask);
                            shouldLoadView = true;
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                            }
                        }
                        break;
                    }

                    if (!currentUnit.hasExecutedRequest(RenraRenApplication.requestType.FAST_READING_REQUEST)) {
                        Future<?> fastTask = tpe.submit(new RenraRenApplication.FastReadingRequestTask(currentUnit));
                        futureList.add(fastTask);
                        shouldLoadView = true;
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                        }
                    }

                    if (currentUnit.unitType != RenraRenApplication.unitTypeNumber.AQUA_TRAC_UNIT_TYPE) {
                        if (!currentUnit.hasExecutedRequest(RenraRenApplication.requestType.LONG_READING_REQUEST)) {
                            Future<?> longTask = tpe.submit(new RenraRenApplication.LongReadingRequestTask(currentUnit));
                            futureList.add(longTask);
                            shouldLoadView = true;
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                    break;
            }

            // Notes are requested for any unit that is not on the new API, including unit types
            // that match no case in the switch.
            if (!thisApp.useNewAPI(currentUnit.unitType, -1)
                    && !currentUnit.hasExecutedRequest(RenraRenApplication.requestType.NOTES_REQUEST)) {
                Future<?> notesTask = tpe.submit(new RenraRenApplication.NotesRequestTask(currentUnit));
                futureList.add(notesTask);
                shouldLoadView = true;
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                }
            }

            // Refuses new submissions. Tasks already queued keep running, even on the early-return
            // path below.
            tpe.shutdown();

            // Tracker SP units, and units with nothing to fetch, open the device page at once
            // without waiting on the futures. Example: a legacy unit with every request already
            // executed leaves shouldLoadView false and takes this path.
            if (!shouldLoadView || currentUnit.unitType == RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE) {
                thisApp.waitingForBatchOperations = false;
                Message showUnitActivityMessage = Message.obtain(requestHandler, SHOW_UNIT_ACTIVITY);
                requestHandler.sendMessage(showUnitActivityMessage);
                return;
            }

            // Otherwise the bar is raised and the worker waits on all futures, swallowing
            // failures. The batch flags are then cleared before the handler opens the device page,
            // and it checks the latest application error first.
            Message loadingMessage = Message.obtain(requestHandler, SHOW_LOADING_VIEW);
            requestHandler.sendMessage(loadingMessage);

            for (Future<?> future : futureList) {
                try {
                    future.get();
                } catch (InterruptedException | ExecutionException e) {
                }
            }

            Message completedRequestsMessage = Message.obtain(requestHandler, REQUESTS_COMPLETE);
            requestHandler.sendMessage(completedRequestsMessage);

            Message showUnitActivityMessage = Message.obtain(requestHandler, SHOW_UNIT_ACTIVITY);
            requestHandler.sendMessage(showUnitActivityMessage);
        }
    };

    /**
     * Builds the screen. It locks phones to portrait, wires up the loading views, pager, bottom
     * bar and both fragments, starts the first list load on a fresh launch, and installs the
     * refresh manager and the orientation listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before getFastReadings is started below, because that worker posts to it.
        requestHandler = new GlanceActivityHandler(this);
        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        String str;
        boolean showWeatherTab = data.getBoolean("showWeatherTab");
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            str = "onCreate query: " + intent.getStringExtra(SearchManager.QUERY);
            Log.d(TAG, str);
        }

        // Lock to portrait if On an 7 inch tablet or smaller
        float screenWidth = getSmallestWidthDp();
        // A smallest width below 550 dp is treated as a phone. Portrait is locked here, the
        // orientation listener is enabled below, and onConfigurationChanged only acts on such
        // screens.
        if (screenWidth < 550)
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mActionBar = getSupportActionBar();
        mActionBar.setTitle(getString(R.string.kListViewSection));
        mActionBar.setSubtitle(null);

        // Status Bar Color Match for Android 5.0+
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.agsense_dark_green));
        }
        setContentView(R.layout.activity_agsense_page);
        updateTime = System.currentTimeMillis();

        // Loading View - displayed when the application loads the details page after
        // selecting a unit. Retrieves the data so the info is readily available.
        loadingView = (LoadingView) findViewById(R.id.loadingView1);
        loadingView.setVisibility(View.INVISIBLE);

        // Loading Bar View - displays whenever the app is trying to show the user
        // that it is fetching data.
        loadingBarView = (LoadingBarView) findViewById(R.id.loadingBarView1);
        loadingBarView.setVisibility(View.INVISIBLE);
        // The bar's close button dismisses it with a delay argument of 0.
        loadingBarView.xButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingBarView.dismiss(0);
            }
        });

        mActionBar = getSupportActionBar();
        bottomNavView = findViewById(R.id.bottom_nav_view);

        mUnitListFragmentContainer = findViewById(R.id.unit_list_fragment_container);

        mPager = findViewById(R.id.pager);
        // Keeps the bottom bar's checked item in step with the pager position whenever code
        // changes the page.
        mPager.setPagingEnabled(false);
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                Log.d("GlanceActivity", "onPageSelected");
                int selectedPosition;
                // Positions 0, 1 and 2 map to overview, device and more; any other position falls
                // back to overview.
                if (position == 0) {
                    selectedPosition = R.id.overview_item;
                } else if (position == 1) {
                    selectedPosition = R.id.device_item;
                } else if (position == 2) {
                    selectedPosition = R.id.more_item;
                } else {
                    selectedPosition = R.id.overview_item;
                }
                bottomNavView.setSelectedItemId(selectedPosition);

                // Unchecks the previously checked item, or item 0 on the first page change, then
                // checks the item at the new position.
                if (previousItem != null) {
                    previousItem.setChecked(false);
                } else {
                    bottomNavView.getMenu().getItem(0).setChecked(false);
                }
                bottomNavView.getMenu().getItem(position).setChecked(true);
                previousItem = bottomNavView.getMenu().getItem(position);

                // Rebuilds the options menu so onPrepareOptionsMenu can apply the new section's
                // items.
                supportInvalidateOptionsMenu();
            }
        });

        // Create adapter
        wnPagerAdapter = new WNPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(wnPagerAdapter);

        // Add sections
        ArrayList<Integer> items = new ArrayList<>();
        items.add(R.string.kListViewSection);
        items.add(R.string.kDeviceSection);
        items.add(R.string.kMoreSection);
        wnPagerAdapter.itemArray = items;

        // Set current selection
        selectedItemId = R.string.kListViewSection;

        // Both fragments come from shared instances and are added to the same container; the
        // device fragment starts hidden.
        unitListFragment = UnitListFragment.getSharedInstance();
        deviceFragment = DeviceFragment.getSharedInstance();

        final FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .add(R.id.unit_list_fragment_container, unitListFragment, UNIT_LIST_FRAGMENT_TAG)
                .commit();
        fragmentManager.beginTransaction()
                .add(R.id.unit_list_fragment_container, deviceFragment, DEVICE_VIEW_FRAGMENT_TAG)
                .hide(deviceFragment)
                .commit();

        // Start loading readings on a fresh launch
        if (savedInstanceState == null) {
            new Thread(getFastReadings).start();
        }

        // Maps the tapped item to a section id and a pager position. Overview shows the list
        // container; device and more show the pager. The pager, title and menu are then updated.
        bottomNavView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int lastItemIndex = selectedItemId;
                int currentItem = 0;
                switch (item.getItemId()) {
                    case R.id.overview_item:
                        selectedItemId = R.string.kListViewSection;
                        currentItem = 0;
                        setViewPagerVisibility(true);
                        fragmentManager.beginTransaction().show(unitListFragment).commit();
                        break;
                    case R.id.device_item:
                        selectedItemId = R.string.kDeviceSection;
                        currentItem = 1;
                        setViewPagerVisibility(false);
                        fragmentManager.beginTransaction().hide(unitListFragment).commit();
                        break;
                    case R.id.more_item:
                        currentItem = 2;
                        selectedItemId = R.string.kMoreSection;
                        setViewPagerVisibility(false);
                        fragmentManager.beginTransaction().hide(unitListFragment).commit();
                        break;
                    default:
                        currentItem = 0;
                        break;
                }

                // Leaving the list or the group map, or leaving the device page on a screen of at
                // least 550 dp, suspends a search that has a query or ends one without a query.
                if  ((lastItemIndex == R.string.kListViewSection) ||
                        (lastItemIndex == R.string.kGroupMapSection) ||
                        (lastItemIndex == R.string.kDeviceSection && getSmallestWidthDp() >= 550)) {
                    suspendSearch();
                }

                int destinationIndex = currentItem;
                // Clears any loading bar before the page changes.
                loadingBarView.dismissImmediately();
                mPager.setCurrentItem(destinationIndex);
                // The adapter is notified after moving to any page except position 0.
                if (destinationIndex != 0) {
                    mPager.getAdapter().notifyDataSetChanged();
                }
                updateActionBarTitle(destinationIndex);

                supportInvalidateOptionsMenu();
                // Returning false tells BottomNavigationView not to mark the item selected itself;
                // onPageSelected does the checking instead.
                return false;
            }
        });

        mSearchState = SearchState.NONE;
        mSearchStr = "";

        // Set userGroups to the global list of userGroups
        RenraRenApplication thisApp = (RenraRenApplication) getApplication();
        // userGroups, filteredUserGroups and displayedUserGroups all start as the same application
        // list object.
        userGroups = thisApp.userGroups;
        filteredUserGroups = userGroups;
        displayedUserGroups = userGroups;
        // Show alert if future locked
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(thisApp);
        boolean isFutureLocked = prefs.getBoolean("isFutureAccountLocked", true);
        // The future-lock alert shows once, because the application flag is cleared before the
        // dialog opens.
        if (thisApp.shouldShowFutureLockMessageAlert) {
            prefs.edit();
            thisApp.shouldShowFutureLockMessageAlert = false;
            showAlertFutureLock();
        }

        // Log page load in report
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("page", "Overview");
        String time = String.format("%d", System.currentTimeMillis());
        properties.put("TimeStamp", time);

        AppCenterUtility.logEventWithInfo(thisApp,
                "Agsense DeviceCard-Android", properties);

        // Each onCreate installs a new RefreshManager bound to this activity, replacing any
        // earlier one on the application.
        thisApp.refreshManager = new RefreshManager(this);

        orientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int orientation) {
                // Reads the system auto-rotate setting on each orientation event. Only a change in
                // that setting reloads the segment, and only while the device page shows graphs.
                int rotationState =
                        Settings.System.getInt(getContentResolver(),
                                Settings.System.ACCELEROMETER_ROTATION, 0);

                if (rotationState != mRotationState) {
                    mRotationState = rotationState;

                    Log.d(TAG, "inside portrait lock changed, rotationState = " + rotationState);
                    if ((selectedItemId == R.string.kDeviceSection)
                            && (deviceFragment.currentSegment == R.string.kGraphsSection)) {
                        deviceFragment.loadViewForItem(deviceFragment.currentSegment);
                    }
                }
            }
        };

        if ((orientationEventListener.canDetectOrientation()) && (screenWidth < 550)) {
            orientationEventListener.enable();
        } else {
            orientationEventListener.disable();
        }
    }

    /**
     * Shows either the fragment container or the pager, never both. true shows the container and
     * sets the pager to GONE; false does the reverse.
     */
    private void setViewPagerVisibility(boolean showUnitListFragment) {
        if (showUnitListFragment) {
            mUnitListFragmentContainer.setVisibility(View.VISIBLE);
            mPager.setVisibility(View.GONE);
        } else {
            mUnitListFragmentContainer.setVisibility(View.GONE);
            mPager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the lock message from the application's messageCode and formats lockTime into it. A
     * code that matches none of the three types gets the account-information text.
     */
    private void showAlertFutureLock() {
        RenraRenApplication thisApp = (RenraRenApplication) this.getApplication();

        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(GlanceActivity.this, R.style.agsense_alert_dialog_style);

        alertDialogBuilder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                });
        String message;
        if (thisApp.messageCode == RenraRenApplication.LoginErrorMessageType.ACCOUNT_LOCKED_FUTURE_CLOSED_ACCOUNT.getError()) {
            message = String.format(getString(R.string.future_lock_not_currently_used), thisApp.lockTime);
        } else if (thisApp.messageCode == RenraRenApplication.LoginErrorMessageType.ACCOUNT_LOCKED_FUTURE_PAYMENT.getError()) {
            message = String.format(getString(R.string.future_lock_payment), thisApp.lockTime);
        } else if (thisApp.messageCode == RenraRenApplication.LoginErrorMessageType.ACCOUNT_LOCKED_ACCOUNT_INFO.getError()) {
            message = String.format(getString(R.string.future_lock_account_information_needed), thisApp.lockTime);
        } else {
            message = String.format(getString(R.string.future_lock_account_information_needed), thisApp.lockTime);
        }

        AlertDialog alert11 = alertDialogBuilder.create();
        alert11.setTitle(getString(R.string.app_name));
        alert11.setMessage(message);
        alert11.show();
        // Applied after show, and from then on a touch outside the dialog does not close it.
        alert11.setCanceledOnTouchOutside(false);
    }

    /**
     * Registers every local receiver for the visible lifetime, and onStop removes the same set.
     * refreshManagerReceiver is registered with two filters, so one receiver handles both refresh
     * start and completion.
     */
    @Override
    public void onStart() {
        super.onStart();

        registerDataBroadcasts();
        LocalBroadcastManager.getInstance(this).registerReceiver(errorReceiver,
                new IntentFilter(getString(R.string.kDataErrorBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(retryReceiver,
                new IntentFilter(getString(R.string.kRetryDataBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(timedCmdSegueReceiver,
                new IntentFilter(getString(R.string.kTimedCmdSegueRequestBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(notesActivityRequestReceiver,
                new IntentFilter(getString(R.string.kNotesActivitySegueRequestBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(linkedRelayActivityRequestReceiver,
                new IntentFilter(getString(R.string.kLinkedRelayActivitySegueRequestBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(filterOptionsReceiver,
                new IntentFilter(getString(R.string.kFilterOptionsBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(weatherActivityRequestReceiver,
                new IntentFilter(getString(R.string.kWeatherDeviceSegueRequestBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(tableListReceiver,
                new IntentFilter(getString(R.string.kTableListBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(editorReceiver,
                new IntentFilter(getString(R.string.kEditorBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(invalidTokenReceiver,
                new IntentFilter(getString(R.string.kInvalidTokenBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshManagerReceiver,
                new IntentFilter(getString(R.string.kManagedRefreshStartedBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshManagerReceiver,
                new IntentFilter(getString(R.string.kManagedRefreshCompleteBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(userGroupsRefreshedReceiver,
                new IntentFilter(getString(R.string.kUserGroupsRefreshedBroadcast)));

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Closes the device page's refresh alert if it is showing when the activity pauses.
     */
    @Override
    public void onPause() {
        super.onPause();

        if ((deviceFragment != null)
                && (deviceFragment.refreshAlert != null)
                && (deviceFragment.refreshAlert.isShowing())) {
            deviceFragment.refreshAlert.dismiss();
        }
    }

    /**
     * Runs only after recreation. If the application lost its groups, the loading bar is shown and
     * a long refresh is started on a new thread; needsRefresh makes userGroupsRefreshedReceiver
     * follow it with getFastReadings.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        Log.d("GlanceActivity", "The time for onRestoreInstanceState ----------");
        RenraRenApplication thisApp = (RenraRenApplication) this.getApplication();
        if ((thisApp.userGroups == null) || (thisApp.userGroups.size() == 0)) {
            String statusText = getString(R.string.downloading_data_title);
            loadingBarView.setViewModel(statusText, false,
                    true, false, -1,
                    R.color.agsense_light_green);
            loadingBarView.show();


            needsRefresh = true;
            boolean single = false;
            new Thread(thisApp.new PerformLongRefreshTask(single)).start();
        }

        HashMap<String, Object> serializedMapViewProperties =
                (HashMap<String, Object>) savedInstanceState.get("mapViewProperties");
        // A missing map entry keeps the empty map from the field initialiser.
        if (serializedMapViewProperties != null) {
            mapViewProperties = serializedMapViewProperties;
        }

        // Search state and query come back as saved. onSaveInstanceState suspended the search
        // first, so a non-empty query returns as SUSPENDED and restoreSearch can reopen it later.
        mSearchState = (SearchState) savedInstanceState.getSerializable("mSearchState");
        mSearchStr = savedInstanceState.getString("mSearchStr");

        selectedFilter =
                (RenraRenApplication.FilterOption) savedInstanceState.getSerializable("selectedFilter");
        unitListFragment.selectedFilter = selectedFilter;

        // A bar that was active reappears, and one that was already due to close is dismissed
        // again.
        loadingBarView.isActive = savedInstanceState.getBoolean("loadingBarView.isActive");
        loadingBarView.shouldDismiss = savedInstanceState.getBoolean("loadingBarView.shouldDismiss");

        if (loadingBarView.isActive) {
            loadingBarView.setVisibility(View.VISIBLE);
            if (loadingBarView.shouldDismiss) {
                loadingBarView.dismiss(1000);
            }
        }

        // Rebuilds the lists with the restored filter and search.
        updateDisplayedUserGroups();
    }

    /**
     * Suspends the search before saving, so the saved state is SUSPENDED with its query, or NONE
     * after a search with no query is ended.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putSerializable("mapViewProperties", mapViewProperties);

        suspendSearch();
        savedInstanceState.putSerializable("mSearchState", mSearchState);
        savedInstanceState.putString("mSearchStr", mSearchStr);

        savedInstanceState.putSerializable("selectedFilter", selectedFilter);

        savedInstanceState.putBoolean("loadingBarView.isActive", loadingBarView.isActive);
        savedInstanceState.putBoolean("loadingBarView.isAnimating", loadingBarView.isAnimating);
        savedInstanceState.putBoolean("loadingBarView.shouldDismiss", loadingBarView.shouldDismiss);

        Log.d("GlanceActivity", "The time for onSaveInstanceState ----------");
    }

    /**
     * Unregisters everything onStart registered. LocalBroadcastManager.unregisterReceiver drops a
     * receiver from all of its filters, so one call covers both refresh-manager filters.
     */
    @Override
    public final void onStop() {
        super.onStop();

        unregisterDataBroadcasts();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(errorReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(retryReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(timedCmdSegueReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notesActivityRequestReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(linkedRelayActivityRequestReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(weatherActivityRequestReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tableListReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(filterOptionsReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(editorReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(invalidTokenReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshManagerReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userGroupsRefreshedReceiver);
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
    }

    /**
     * Acts only on screens under 550 dp. On the device page's graphs segment, turning to landscape
     * with auto-rotate on (setting value 1) opens BigGraphActivity with the graph's data group,
     * date range and graph type; the result returns under BIG_GRAPH.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int rotationState =
                Settings.System.getInt(this.getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION, 0);
        Log.d(TAG, "rotationState = " + rotationState);

        float screenWidth = getSmallestWidthDp();
        if (screenWidth >= 550)
            return;

        if ((selectedItemId == R.string.kDeviceSection)
                && (deviceFragment.currentSegment == R.string.kGraphsSection)
                && (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
                && (rotationState == 1)) {
            Log.d(TAG, "bigGraph incoming, rotationState = " + rotationState);
            // The graph container stops observing before the screen opens, as
            // presentGraphSettingsActivity also does.
            deviceFragment.graphContainerView.removeObservers();

            Intent bigGraphIntent = new Intent(GlanceActivity.this, BigGraphActivity.class);
            if ((deviceFragment.graphContainerView.graphView.thisDataGroup != null)
                    && (deviceFragment.graphContainerView.graphView.thisDataGroup.title != null)) {
                bigGraphIntent.putExtra("currentDataGroup",
                        deviceFragment.graphContainerView.graphView.thisDataGroup.title);
            }
            bigGraphIntent.putExtra("rangeType",
                    deviceFragment.graphContainerView.graphView.dateRange);
            bigGraphIntent.putExtra("rangeStart",
                    deviceFragment.graphContainerView.graphView.graphAxesView.mFirstDate.getTime());
            bigGraphIntent.putExtra("rangeEnd",
                    deviceFragment.graphContainerView.graphView.graphAxesView.mLastDate.getTime());
            bigGraphIntent.putExtra("graphType",
                    deviceFragment.graphContainerView.graphView.graphAxesView.mGraphType);
            onResume();
            startActivityForResult(bigGraphIntent, BIG_GRAPH);
        }
     }


    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Rebinds the device page to the current unit and reloads graphs from the returned intent,
        // without resetting to the default segment.
        if ((requestCode == BIG_GRAPH) && (resultCode == Activity.RESULT_OK)) {
            RenraRenApplication thisApp = (RenraRenApplication) getApplication();
            deviceFragment.thisUnit = thisApp.getCurrentUnit();
            deviceFragment.shouldLoadDefaultSegment = false;

            deviceFragment.data = data;
            deviceFragment.loadViewForItem(R.string.kGraphsSection);
        } else if ((requestCode == TABLE_LIST) && (resultCode == Activity.RESULT_OK)) {
            if ((deviceFragment.currentSegment == R.string.kPivotDataSection)
                    && (deviceFragment.deviceView != null)) {
                RenraRenApplication thisApp = (RenraRenApplication) getApplicationContext();
                deviceFragment.pendingCommandAdapter = thisApp.currentPendingCmdAdapter;

                deviceFragment.pendingCommandAdapter.notifyDataSetChanged();
            }
        } else if ((requestCode == NOTES) && (resultCode == Activity.RESULT_OK)) {
            deviceFragment.shouldLoadDefaultSegment = false;
        } else if ((requestCode == LOAD_CONTORL) && (resultCode == Activity.RESULT_OK)) {
            // commandSent defaults to false when the extra is missing. It sets checkingForNewData
            // before the top layouts are rebuilt on the pivot data segment.
            boolean commandSent = data.getBooleanExtra("commandSent", false);

            if ((deviceFragment.currentSegment == R.string.kPivotDataSection)
                    && (deviceFragment.deviceView != null)) {
                deviceFragment.shouldLoadDefaultSegment = false;
                deviceFragment.checkingForNewData = commandSent;
                deviceFragment.setupTopLayouts();
            }
        } else if ((requestCode == MAP_SETTINGS) && (resultCode == Activity.RESULT_OK)) {
            // Rebuilds one flag per position in userGroups from the returned group indexes.
            // Example: groups with index 3, 5 and 9 and a returned list [5] give [false, true,
            // false]. A null list keeps the stored array, or an all-false one when none was
            // stored.
            ArrayList<Integer> groupsList = data.getIntegerArrayListExtra("selectedGroups");
            boolean selectedGroups[] = (boolean[]) mapViewProperties.get("selectedGroups");
            if (selectedGroups == null) {
                selectedGroups = new boolean[userGroups.size()];
            }
            if (groupsList != null) {
                for (int i = 0; i < userGroups.size(); i++) {
                    UnitGroup group = userGroups.get(i);
                    if (groupsList.contains(group.index)) {
                        selectedGroups[i] = true;
                    } else {
                        selectedGroups[i] = false;
                    }
                }
            }
            mapViewProperties.put("selectedGroups", selectedGroups);

            // Missing extras keep the fragment's current rain layer and pin settings.
            unitListFragment.rainLayerSelection =
                    data.getIntExtra("rainLayerSelection", unitListFragment.rainLayerSelection);
            unitListFragment.canShowPins =
                    data.getBooleanExtra("canShowPins", unitListFragment.canShowPins);
        } else if ((requestCode == GRAPH_SETTINGS) && (resultCode == Activity.RESULT_OK)) {
            // Reloads graphs from the settings screen's result and refreshes the segment buttons,
            // keeping the current segment.
            deviceFragment.shouldLoadDefaultSegment = false;

            deviceFragment.data = data;
            deviceFragment.loadViewForItem(R.string.kGraphsSection);
            deviceFragment.setSegmentButtons();
        } else if ((requestCode == GROUP_OPTIONS) && (resultCode == Activity.RESULT_OK)) {
            // With showMap set, the chosen group becomes the only selected group in preferences,
            // the saved camera position is cleared and the group map segment is chosen. Without
            // showMap nothing changes. The camera is cleared even when groupIndexSelection matches
            // no group.
            boolean showMap = data.getBooleanExtra("showMap", false);
            if (showMap) {
                int groupIndex = data.getIntExtra("groupIndexSelection", -1);
                RenraRenApplication thisApp = (RenraRenApplication) getApplication();
                UnitGroup currentGroup = thisApp.getGroupWithIndex(groupIndex);

                if (currentGroup != null) {
                    ArrayList<String> groupIndexes = new ArrayList<String>();
                    groupIndexes.add(String.valueOf(currentGroup.index));

                    // The chosen group's index becomes the only entry of the selectedGroups string
                    // set in RENRAREN_PREFS. The camera is then reset and the group map segment
                    // selected.
                    SharedPreferences prefs = this.getSharedPreferences("RENRAREN_PREFS", 0);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putStringSet("selectedGroups", new HashSet<String>(groupIndexes));
                    editor.apply();
                }

                unitListFragment.cameraPosition = null;
                mapViewProperties.remove("cameraPosition");
                mapViewProperties.put("currentSegment", R.string.kGroupMapSection);
            }
        } else if ((requestCode == LINKED_RELAY) && (resultCode == Activity.RESULT_OK)) {
            boolean commandSent = data.getBooleanExtra("commandSent", false);

            if ((deviceFragment.currentSegment == R.string.kPivotDataSection)
                    && (deviceFragment.deviceView != null)) {
                deviceFragment.shouldLoadDefaultSegment = false;
                deviceFragment.checkingForNewData = commandSent;
                deviceFragment.setupTopLayouts();
            }
        } else if ((requestCode == FILTER_OPTIONS) && (resultCode == Activity.RESULT_OK)) {
            // Takes the returned filter, hands it to the list fragment and rebuilds the lists.
            selectedFilter =
                    (RenraRenApplication.FilterOption) data.getSerializableExtra("selectedFilter");
            unitListFragment.selectedFilter = selectedFilter;
            updateDisplayedUserGroups();
        }
    }

    /**
     * Inflates the menu, keeps references to its items and binds the SearchView to the searchable
     * configuration. The close button gets its own listener: it clears the query, keeps the view
     * open and starts a new search with an empty string.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu");

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_glance, menu);

        soilItem = menu.findItem(R.id.menu_glance_soil_sensors);
        gradientItem = menu.findItem(R.id.menu_glance_gradient);
        saveItem = menu.findItem(R.id.menu_glance_save);
        configItem = menu.findItem(R.id.menu_glance_config);
        logoutItem = menu.findItem(R.id.menu_glance_logout);
        searchItem = menu.findItem(R.id.menu_search);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        mSearchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setIconifiedByDefault(true);

        View searchCloseButton = mSearchView.findViewById(R.id.search_close_btn);
        searchCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchView.setQuery("", false);
                mSearchView.setIconified(false);
                mSearchStr = "";
                startSearch();
            }
        });

        return true;
    }

    /**
     * Resets the soil, gradient, save and config items to hidden and shows the search item
     * collapsed, then turns on items for the current section. With no current unit, that reset is
     * final.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        soilItem.setVisible(false);
        gradientItem.setVisible(false);
        saveItem.setVisible(false);
        configItem.setVisible(false);
        searchItem.setVisible(true);
        searchItem.collapseActionView();

        RenraRenApplication thisApp = (RenraRenApplication) getApplication();
        Unit selectedUnit = thisApp.getCurrentUnit();
        if (selectedUnit == null) {
            return super.onPrepareOptionsMenu(menu);
        }

        // On the device page search is hidden, except on landscape tablets, where a suspended
        // search is reopened and search stays visible.
        if (selectedItemId == R.string.kDeviceSection) {
            // Set initial visibility states for all menu items in this page
            searchItem.setVisible(false);

            if (getResources().getBoolean(R.bool.isLandscapeTablet)) {
                restoreSearch();
                searchItem.setVisible(true);
            }

            // Config shows unless the new API has no config command for the unit, or the unit is a
            // SerialUnit that is not a pump controller and has zero analog plus digital sensors.
            // Example: a SerialUnit with 0 analog and 0 digital sensors hides it; one with 0 and 2
            // shows it.
            boolean configAvailable = true;
            if (thisApp.useNewAPI(selectedUnit.unitType, -1)) {
                configAvailable = selectedUnit.hasCommandForKey(getString(R.string.kConfig), null);
            }
            if (configAvailable
                    && !(selectedUnit instanceof SerialUnit
                    && !selectedUnit.isValleyPumpController()
                    && (((SerialUnit) selectedUnit).getNumAnalogSensors()
                    + ((SerialUnit) selectedUnit).getNumDigitalSensors() == 0)
            )) {
                configItem.setVisible(true);
            } else {
                configItem.setVisible(false);
            }

            // Items for each segment. Soil shows when the unit's soil probe has more than one
            // sensor type, which requires the unit to be a SerialUnit. Gradient shows on grain
            // bins, titled for the view a tap would switch to. Save follows the sensor adapter's
            // hasShownSaveAlert.
            if ((deviceFragment != null)
                    && (deviceFragment.currentSegment == R.string.kSoilDataSection)) {
                SerialUnit serialUnit = (SerialUnit) selectedUnit;
                if ((serialUnit.soilProbe != null)
                        && (serialUnit.soilProbe.getNumSensorTypes() > 1)) {
                    soilItem.setVisible(true);
                }
            } else if ((deviceFragment != null)
                    && (deviceFragment.currentSegment == R.string.kGrainBinSection)) {
                if ((deviceFragment.grainBinView != null)
                        && deviceFragment.grainBinView.gradientView) {
                    gradientItem.setTitle(getString(R.string.list));
                } else {
                    gradientItem.setTitle(getString(R.string.gradient));
                }

                gradientItem.setVisible(true);
            } else if ((deviceFragment != null)
                    && (deviceFragment.currentSegment == R.string.kSensorSection)
                    && (selectedUnit instanceof PivotController)
                    && (deviceFragment.sensorsView != null)) {
                // The save item shows once a sensor edit's save reminder has been confirmed.
                saveItem.setVisible(deviceFragment.sensorsView.sensorAdapter.hasShownSaveAlert);
            }
        } else if (selectedItemId == R.string.kListViewSection) {
            // On the list page a suspended search is reopened; any other section hides search.
            Log.d(TAG, "search: selectedItemId = List View");
            restoreSearch();
        } else {
            searchItem.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Dispatches by item id. The gradient item switches the grain bin view and retitles itself for
     * the next switch. The search item starts a search and puts the stored query back in the view.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected");

        if (item.getItemId() == R.id.menu_glance_logout) {
            showLogoutDialog();
        } else if (item.getItemId() == R.id.menu_glance_soil_sensors) {
            deviceFragment.showSensorDialog();
        } else if (item.getItemId() == R.id.menu_glance_gradient) {
            if (!deviceFragment.grainBinView.gradientView) {
                deviceFragment.grainBinView.showGradientView();

                item.setTitle(getString(R.string.list));
            } else {
                deviceFragment.grainBinView.hideGradientView();

                item.setTitle(getString(R.string.gradient));
            }
        } else if (item.getItemId() == R.id.menu_glance_save) {
            deviceFragment.showConfirmSensorDialog();
        } else if (item.getItemId() == R.id.menu_glance_refresh) {
            refreshData();
        } else if (item.getItemId() == R.id.menu_glance_config) {
            Intent configIntent = new Intent(GlanceActivity.this, MainConfigActivity.class);
            startActivity(configIntent);
        } else if (item.getItemId() == R.id.menu_glance_settings) {
            Intent settingsIntent = new Intent(GlanceActivity.this, SettingsActivity.class);
            startActivity(settingsIntent);
        } else if (item.getItemId() == R.id.menu_search) {
            startSearch();
            mSearchView.setQuery(mSearchStr, false);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back closes an open search view and rebuilds the lists. With search closed it asks whether
     * to log out; the activity is not finished here.
     */
    @Override
    public void onBackPressed() {
        if (!mSearchView.isIconified()) {
            endSearch();
            updateDisplayedUserGroups();
        } else {
            showLogoutDialog();
        }
    }

    public void onViewAttachedToWindow(View v) {
    }

    /**
     * When the search view detaches, as on collapse, an active search ends and the lists are
     * rebuilt. A search in the SUSPENDED or RESTORING state is kept.
     */
    public void onViewDetachedFromWindow(View v) {
        if (!mSearchState.equals(SearchState.SUSPENDED) &&
                !mSearchState.equals(SearchState.RESTORING)) {
            endSearch();
            updateDisplayedUserGroups();
        }
    }

    /**
     * While searching, every change replaces the query. Outside a search, text that is non-empty
     * and differs from the stored query starts one; empty or unchanged text does not. The lists
     * are rebuilt in every case, and returning false leaves SearchView's default handling in
     * place.
     */
    public boolean onQueryTextChange(String newText) {
        if (mSearchState.equals(SearchState.SEARCHING)) {
            mSearchStr = newText;
        } else if (!mSearchStr.equals(newText) && !newText.isEmpty()) {
            mSearchState = SearchState.SEARCHING;
            mSearchStr = newText;
        }

        RenraRenApplication thisApp = (RenraRenApplication) getApplication();
        thisApp.dataDownloading = false;

        updateDisplayedUserGroups();
        return false;
    }

    /**
     * Returning true marks the submit as handled by this listener, and the live results already on
     * screen stay as they are.
     */
    public boolean onQueryTextSubmit(String query) {
        mSearchView.clearFocus();
        return true;
    }

    /**
     * Attached in onStart and after a managed refresh completes; detached in onStop and while a
     * managed refresh runs.
     */
    public void registerDataBroadcasts() {
        LocalBroadcastManager.getInstance(this).registerReceiver(dataRequestedReceiver,
                new IntentFilter(getString(R.string.kDataRequestedBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(dataRefreshedReceiver,
                new IntentFilter(getString(R.string.kDataRefreshedBroadcast)));
    }

    public void unregisterDataBroadcasts() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dataRequestedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dataRefreshedReceiver);
    }

    public void restoreUnitListScrollPosition() {
    }

    // Attempt to run all unit requests asynchronously.
    // Once completed, show device view.
    public void executeUnitRequests() {
        // Run request on a separate thread so it doesn't block the UI.
        // Enables animations to play while still obtaining data.
        new Thread(getUnitReadings).start();
    }

    /**
     * Clears the status filter before opening the device page. It then either refreshes the device
     * page where it is or moves the pager to position 1.
     */
    public void showDeviceFragment() {
        Log.d("GlanceActivity", "inside showDeviceFragment");

        selectedFilter = RenraRenApplication.FilterOption.FILTER_OPTION_ALL_DEVICES;
        updateDisplayedUserGroups();
        deviceFragment.shouldLoadDefaultSegment = true;


        // Already on the device page: the search is suspended, the unit and its view are reloaded,
        // and the title is set for position 1.
        if (selectedItemId == R.string.kDeviceSection) {
            suspendSearch();
            deviceFragment.updateUnit();
            deviceFragment.updateView(true);
            updateActionBarTitle(1);
        } else if (selectedItemId == R.string.kListViewSection
                || selectedItemId == R.string.kGroupMapSection) {
            // From the list or the group map, the list's scroll offset is saved before the page
            // changes.
            saveUnitListScrollPosition();

            if (mPager == null || mPager.getAdapter() == null)
                return;
            mPager.getAdapter().notifyDataSetChanged();
            mPager.setCurrentItem(1);

            Log.d("GlanceActivity", "should have transitioned to DeviceFragment by now");
        } else {
            if (mPager == null || mPager.getAdapter() == null)
                return;
            mPager.getAdapter().notifyDataSetChanged();
            mPager.setCurrentItem(1);
        }
    }

    /**
     * Titles the action bar from the section at pagerPosition in itemArray. The device section
     * shows the current unit's alias, with its display serial as a white subtitle built from an
     * HTML font tag. A position past the end of the array, or a missing adapter, falls back to the
     * list title.
     */
    public void updateActionBarTitle(int pagerPosition) {
        if ((wnPagerAdapter != null)
                && (wnPagerAdapter.itemArray != null)
                && (pagerPosition < wnPagerAdapter.itemArray.size())) {
            switch (wnPagerAdapter.itemArray.get(pagerPosition)) {
                case R.string.kDeviceSection:
                    RenraRenApplication app = (RenraRenApplication) getApplicationContext();
                    Unit unit = app.getCurrentUnit();

                    if (unit != null) {
                        mActionBar.setTitle(unit.alias);
                        String subtitle = "<font color=\"#ffffff\">" + unit.getSerialForDisplay() + "</font>";
                        mActionBar.setSubtitle(Html.fromHtml(subtitle));
                    } else {
                        mActionBar.setTitle(getString(R.string.device_view_title));
                        mActionBar.setSubtitle(null);
                    }
                    break;
                case R.string.kWeatherSection:
                    mActionBar.setTitle(getString(R.string.kWeatherSection));
                    mActionBar.setSubtitle(null);
                    break;
                case R.string.kListViewSection:
                    mActionBar.setTitle(getString(R.string.kListViewSection));
                    mActionBar.setSubtitle(null);
                    break;
                case R.string.kMoreSection:
                    mActionBar.setTitle(getString(R.string.kMoreSection));
                    mActionBar.setSubtitle(null);
                    break;
                default:
                    mActionBar.setTitle(getString(R.string.kListViewSection));
                    mActionBar.setSubtitle(null);
                    break;
            }
        } else {
            mActionBar.setTitle(getString(R.string.kListViewSection));
            mActionBar.setSubtitle(null);
        }
    }

    public void presentLoadControlActivity() {
        Intent loadControlIntent = new Intent(GlanceActivity.this, LoadControlActivity.class);
        startActivityForResult(loadControlIntent, LOAD_CONTORL);
    }

    /**
     * Sends the indexes of the groups flagged in unitListFragment.selectedGroups, matched by
     * position in userGroups. The rain section is turned on when any unit in any group has a
     * tipping-bucket digital sensor; units with no digital sensors are skipped.
     */
    public void presentMapSettingsActivity() {
        ArrayList<Integer> groupIndexes = new ArrayList<Integer>();
        ArrayList<Integer> selectedIndexes = new ArrayList<Integer>();

        boolean shouldShowRainSection = false;
        for (int i = 0; i < userGroups.size(); i++) {
            UnitGroup group = userGroups.get(i);
            groupIndexes.add(group.index);

            if (unitListFragment.selectedGroups[i]) {
                selectedIndexes.add(group.index);
            }

            for(int j = 0; j < group.units.size(); j++) {
                Unit unit = group.units.get(j);

                if (unit.digitalSensors == null) {
                    continue;
                }
                for (int k = 0; k < unit.digitalSensors.length; k++) {
                    if (unit.digitalSensors[k].type == RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET) {
                        shouldShowRainSection = true;
                    }
                }
            }
        }

        Intent mapSettingsIntent = new Intent(GlanceActivity.this, MapSettingsActivity.class);
        mapSettingsIntent.putIntegerArrayListExtra("selectedGroups", selectedIndexes);
        mapSettingsIntent.putExtra("rainLayerSelection", unitListFragment.rainLayerSelection);
        mapSettingsIntent.putExtra("shouldShowRainSection", shouldShowRainSection);
        mapSettingsIntent.putExtra("canShowPins", unitListFragment.canShowPins);
        startActivityForResult(mapSettingsIntent, MAP_SETTINGS);
    }

    /**
     * Returns without doing anything if any graph part needed for the extras is null. Otherwise
     * the graph stops observing before GraphSettingsActivity opens.
     */
    public void presentGraphSettingsActivity() {
        if ((deviceFragment.graphContainerView == null)
                || (deviceFragment.graphContainerView.graphView == null)
                || (deviceFragment.graphContainerView.graphView.graphAxesView == null)
                || (deviceFragment.graphContainerView.graphView.graphAxesView.mFirstDate == null)
                || (deviceFragment.graphContainerView.graphView.graphAxesView.mLastDate == null)
                || (deviceFragment.graphContainerView.graphView.thisDataGroup == null)) {
            return;
        }
        deviceFragment.graphContainerView.removeObservers();

        Intent graphSettingsIntent = new Intent(GlanceActivity.this, GraphSettingsActivity.class);
        graphSettingsIntent.putExtra("currentDataGroup",
                deviceFragment.graphContainerView.graphView.thisDataGroup.title);
        graphSettingsIntent.putExtra("rangeType",
                deviceFragment.graphContainerView.graphView.dateRange);
        graphSettingsIntent.putExtra("rangeStart",
                deviceFragment.graphContainerView.graphView.graphAxesView.mFirstDate.getTime());
        graphSettingsIntent.putExtra("rangeEnd",
                deviceFragment.graphContainerView.graphView.graphAxesView.mLastDate.getTime());
        graphSettingsIntent.putExtra("graphType",
                deviceFragment.graphContainerView.graphView.graphAxesView.mGraphType);
        startActivityForResult(graphSettingsIntent, GRAPH_SETTINGS);
    }

    public void presentGroupOptionsActivity(int index) {
        Intent groupOptionsIntent = new Intent(GlanceActivity.this, GroupOptionsActivity.class);
        groupOptionsIntent.putExtra("groupIndexSelection", index);
        startActivityForResult(groupOptionsIntent, GROUP_OPTIONS);
    }

    public void presentEditorActivity(RenraRenApplication.pendingCommandType thisCommandType) {
        Intent editorIntent = new Intent(GlanceActivity.this, EditorActivity.class);
        editorIntent.putExtra("commandType", thisCommandType);
        startActivityForResult(editorIntent, INTERACTIVE_EDITOR);
    }

    public void presentWeatherUnitActivity() {
        Intent realIntent = new Intent(GlanceActivity.this, WeatherDeviceActivity.class);
        realIntent.putExtra("serial", deviceFragment.thisUnit.serial);
        realIntent.putExtra("alias", deviceFragment.thisUnit.alias);
        realIntent.putExtra("locationBased", false);
        startActivity(realIntent);
    }

    /**
     * Suspends the search first, so a non-empty query is kept while the filter screen is open; the
     * result arrives under FILTER_OPTIONS.
     */
    public void presentFilterOptionsActivity() {
        suspendSearch();
        Intent filterOptionsIntent = new Intent(GlanceActivity.this, FilterOptionsActivity.class);
        filterOptionsIntent.putExtra("selectedFilter", selectedFilter);
        startActivityForResult(filterOptionsIntent, FILTER_OPTIONS);
    }

    /**
     * Sent by the SEND_BROADCAST handler after a list batch finishes with no application error.
     */
    public void sendRefreshDataBroadcast() {
        Intent refreshIntent = new Intent(getString(R.string.kRefreshDataBroadcast));
        LocalBroadcastManager.getInstance(this).sendBroadcast(refreshIntent);
    }

    /**
     * Refreshes with the loading bar and marks the list fragment's units as downloaded.
     */
    public void refreshData() {
        refreshData(true);
        unitListFragment.areUnitsDownloaded = true;
    }

    /**
     * Picks the refresh by section and segment. The device page runs a short refresh; on the pivot
     * data segment the method returns early, with no bar, while the unit is checking for a new
     * reading. The list page resets every unit's request lists and runs getFastReadings again.
     * Outside the weather section the bar is raised when shouldLoadBar is true.
     */
    public void refreshData(boolean shouldLoadBar) {
        RenraRenApplication thisApp = (RenraRenApplication) getApplication();

        int tappedItem = selectedItemId;
        if (tappedItem == R.string.kDeviceSection) {
            if (deviceFragment.currentSegment == R.string.kPivotDataSection) {
                if (deviceFragment.thisUnit.checkForNewReading) {
                    return;
                }

                new Thread(thisApp.new PerformShortRefreshTask()).start();
            } else if (deviceFragment.currentSegment == R.string.kGraphsSection) {
                // A graph with no data group gets a plain short refresh. Otherwise the current
                // graph settings are packed into deviceFragment.data, the graph stops observing,
                // and the short refresh runs with its true argument.
                if (deviceFragment.graphContainerView.graphView.thisDataGroup == null) {
                    new Thread(thisApp.new PerformShortRefreshTask()).start();
                } else {
                    Intent serialIntent = new Intent();
                    serialIntent.putExtra("currentDataGroup", deviceFragment.graphContainerView.graphView.thisDataGroup.title);
                    serialIntent.putExtra("rangeType", deviceFragment.graphContainerView.graphView.dateRange);
                    serialIntent.putExtra("selectedLines", deviceFragment.graphContainerView.graphView.thisDataGroup.selectedLines);
                    serialIntent.putExtra("graphType", deviceFragment.graphContainerView.graphView.graphAxesView.mGraphType);
                    serialIntent.putExtra("rangeStart", deviceFragment.graphContainerView.graphView.graphAxesView.mFirstDate.getTime());
                    serialIntent.putExtra("rangeEnd", deviceFragment.graphContainerView.graphView.graphAxesView.mLastDate.getTime());
                    serialIntent.putExtra("invertFlag", deviceFragment.graphContainerView.graphView.graphAxesView.mInvertFlag);
                    deviceFragment.data = serialIntent;
                    deviceFragment.graphContainerView.removeObservers();

                    String title = deviceFragment.graphContainerView.graphView.thisDataGroup.title;
                    String cableName = getResources().getString(R.string.cable);
                    // Titles that begin with the cable resource text are parsed for a cable
                    // number. The text after the resource text and one more character has its
                    // letters removed and is parsed as an int. Example: if that text were "Cable"
                    // and the title "Cable 2A", the remainder "2A" becomes 2. A remainder with no
                    // digits makes parseInt throw NumberFormatException.
                    if (!title.startsWith(cableName)) {
                        new Thread(thisApp.new PerformShortRefreshTask(true)).start();
                    } else {
                        String cableValue = title.substring(cableName.length() + 1);
                        int unitCableInt = Integer.parseInt(cableValue.replaceAll("\\p{Alpha}", ""));
                        new Thread(thisApp.new PerformShortRefreshTask(true, unitCableInt)).start();
                    }
                }
            } else {
                new Thread(thisApp.new PerformShortRefreshTask()).start();
            }
        } else if (tappedItem == R.string.kListViewSection) {
            // Gives every unit new, empty request and completed-request lists before
            // getFastReadings runs again.
            for (int i = 0; i < userGroups.size(); i++) {
                UnitGroup group = userGroups.get(i);

                for (int j = 0; j < group.units.size(); j++) {
                    Unit unit = group.units.get(j);
                    unit.requests = new ArrayList<>();
                    unit.completedRequests = new ArrayList<>();
                }
            }

            new Thread(getFastReadings).start();
            if (unitListFragment.unitAdapter != null) {
                unitListFragment.unitAdapter.resetQuickCommandStatuses();
            }
        }

        if (this.selectedItemId != R.string.kWeatherSection && shouldLoadBar) {
            String isDownloading = getString(R.string.downloading_data_title);
            loadingBarView.setViewModel(isDownloading, false,
                    true, false, -1,
                    R.color.agsense_light_green);
            loadingBarView.show();
        }
    }

    /**
     * Yes logs out; No only closes the dialog.
     */
    public void showLogoutDialog() {
        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(this, R.style.agsense_alert_dialog_style);
        alertDialogBuilder.setIcon(R.drawable.agsense_green_logo);
        alertDialogBuilder.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                });
        alertDialogBuilder.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                });

        AlertDialog alert11 = alertDialogBuilder.create();

        String title = getString(R.string.logout_title);
        String message = getString(R.string.logout_message);

        alert11.setTitle(title);
        alert11.setMessage(message);
        alert11.show();
    }

    /**
     * OK on this alert logs out.
     */
    public void showNoSupportedUnitsAlert() {
        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(this, R.style.agsense_alert_dialog_style);
        alertDialogBuilder.setIcon(R.drawable.yellow_alert);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                });

        AlertDialog alert11 = alertDialogBuilder.create();

        String title = getString(R.string.no_supported_unit_title);
        String message = getString(R.string.no_supported_units_message);

        alert11.setTitle(title);
        alert11.setMessage(message);
        alert11.show();
    }

    /**
     * OK on this alert logs out.
     */
    public void showInvalidTokenAlert() {
        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(this, R.style.agsense_alert_dialog_style);
        alertDialogBuilder.setIcon(R.drawable.yellow_alert);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                });

        AlertDialog alert11 = alertDialogBuilder.create();

        String title = getString(R.string.invalid_token_title);
        String message = getString(R.string.invalid_token_message);

        alert11.setTitle(title);
        alert11.setMessage(message);
        alert11.show();
    }

    /**
     * Informational only; OK just closes the dialog, as in showOwnerLockedAlert.
     */
    public void showUnitUnavailableAlert() {
        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(this, R.style.agsense_alert_dialog_style);
        alertDialogBuilder.setIcon(R.drawable.yellow_alert);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                });

        AlertDialog alert11 = alertDialogBuilder.create();

        String title = getString(R.string.unit_unavailable_title);
        String message = getString(R.string.unit_unavailable_message);

        alert11.setTitle(title);
        alert11.setMessage(message);
        alert11.show();
    }

    public void showOwnerLockedAlert() {
        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(this, R.style.agsense_alert_dialog_style);
        alertDialogBuilder.setIcon(R.drawable.yellow_alert);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                });

        AlertDialog alert11 = alertDialogBuilder.create();

        String title = getString(R.string.owner_locked_title);
        String message = getString(R.string.owner_locked_message);

        alert11.setTitle(title);
        alert11.setMessage(message);
        alert11.show();
    }

    public void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoadingView() {
        loadingView.setVisibility(View.INVISIBLE);
    }

    public void displayErrorOnLoadingBarView(String errorMessage) {
        loadingBarView.setViewModel(errorMessage, true,
                false, true, R.drawable.red_alert,
                R.color.agsense_light_red);
        loadingBarView.show();
    }

    public void showLoadingBarView(String message) {
        loadingBarView.setViewModel(message, false,
                true, false, -1,
                R.color.agsense_light_green);
        loadingBarView.show();
    }

    // Logout method is called when the user hits the logout button in the
    // title bar of the main screen.
    public void logout()
    {
        // Clears the stored user and pass unless stayLoggedIn is set; when it is set, the
        // application is flagged for automatic login instead. commit writes synchronously before
        // the application state is reset.
        RenraRenApplication thisApp = (RenraRenApplication) getApplication();
        SharedPreferences prefs = this.getSharedPreferences("RENRAREN_PREFS", 0);
        SharedPreferences.Editor editor = prefs.edit();

        boolean stayloggedin = prefs.getBoolean("stayLoggedIn", false);
        if (stayloggedin == false) {
            editor.putString("user", null);
            editor.putString("pass", null);
            thisApp.hasRequestedAutomaticLogin = false;
        } else {
            thisApp.hasRequestedAutomaticLogin = true;
        }
        editor.commit();

        //clear out old user info from this run of app
        thisApp.userGroups = new ArrayList<UnitGroup>();
        thisApp.setCurrentUnit(0);
        thisApp.currentDataGroup = null;
        thisApp.currentTable = null;
        thisApp.editedTable = null;

        // new Weather Data Manager
        thisApp.weatherDataManager = new WeatherDataManager(thisApp);

        // new News Data Manager
        thisApp.newsDataManager = new NewsDataManager(thisApp);

        Intent loginIntent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP removes activities above an existing LoginActivity in the task, and finish
        // then closes this screen.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginIntent);
        finish();
    }

    /**
     * Divides both pixel dimensions by density and returns the smaller, so the result does not
     * depend on orientation. Example: 1080 by 2280 pixels at density 3.0 is 360 by 760 dp, giving
     * 360, which the 550 checks treat as a phone.
     */
    public float getSmallestWidthDp() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        int widthPx = outMetrics.widthPixels;
        int heightPx = outMetrics.heightPixels;
        float widthDp = widthPx / outMetrics.density;
        float heightDp = heightPx / outMetrics.density;
        float smallestWidth = Math.min(widthDp, heightDp);
        return smallestWidth;
    }


    /**
     * Sees every touch before the views do. A press that does not move past SCROLL_THRESHOLD
     * counts as a tap. When it is released, a tap on a SIS field while a conflicting disable is
     * queued raises a conflict alert and consumes the event, unless it lands on the pending
     * command view. A tap outside a focused EditText clears its focus and hides the keyboard.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN: {
                mDownX = ev.getX();
                mDownY = ev.getY();
                isOnClick = true;
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (isOnClick) {
///////////// TOUCH EVENT FOR PENDING CMD VIEW /////////////
                    boolean isTouchOnAbort = false;
                    // Taps inside the pending command view's visible area are exempt from the
                    // conflict checks below.
                    if ((deviceFragment != null)
                            && (deviceFragment.deviceView != null)
                            && (deviceFragment.deviceView.pendingCommandView != null)) {

                        PendingCommandView pendingCommandView = deviceFragment.deviceView.pendingCommandView;
                        Rect outRect = new Rect();
                        pendingCommandView.getGlobalVisibleRect(outRect);
                        isTouchOnAbort = outRect.contains((int) ev.getRawX(), (int) ev.getRawY());
                    }
///////////// TOUCH EVENT FOR SIS FIELDS /////////////
                    if ((deviceFragment != null)
                            && (deviceFragment.sisWidgetView != null)) {

                        SISWidgetView sisWidgetView = deviceFragment.sisWidgetView;
                        Rect outRect = new Rect();

                        sisWidgetView.textField1.getGlobalVisibleRect(outRect);

                        boolean isTouchOnSISField1 = outRect.contains((int) ev.getRawX(), (int) ev.getRawY());
                        // Returning true here skips super.dispatchTouchEvent, so the field never
                        // receives the release.
                        if (isTouchOnSISField1 &&
                                !isTouchOnAbort && sisWidgetView.isDualSISDisableEnqueued()) {
                            sisWidgetView.showCommandConflictAlert(RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_ON);
                            return true;
                        }
                    }
///////////// TOUCH EVENT FOR DUAL SIS FIELDS /////////////
                    if ((deviceFragment != null)
                            && (deviceFragment.dualSISWidgetView != null)) {

                        DualSISWidgetView dualSISWidgetView = deviceFragment.dualSISWidgetView;
                        Rect outRect = new Rect();
                        Rect outRect2 = new Rect();

                        dualSISWidgetView.textField1.getGlobalVisibleRect(outRect);
                        dualSISWidgetView.textField2.getGlobalVisibleRect(outRect2);

                        boolean isTouchOnDualSISField1 = outRect.contains((int) ev.getRawX(), (int) ev.getRawY());
                        boolean isTouchOnDualSISField2 = outRect2.contains((int) ev.getRawX(), (int) ev.getRawY());
                        // Either of the two dual SIS fields counts; here the conflict is a queued
                        // single SIS disable.
                        if ((isTouchOnDualSISField1 || isTouchOnDualSISField2)
                                && !isTouchOnAbort && dualSISWidgetView.isSISDisableEnqueued()) {
                            dualSISWidgetView.showCommandConflictAlert(RenraRenApplication.pendingCommandType.PC_DUAL_SIS_ON);
                            return true;
                        }
                    }
                    // A tap released outside the focused text field clears its focus and closes
                    // the soft keyboard. A tap inside it leaves both as they are.
                    View v = getCurrentFocus();
                    if (v instanceof EditText) {
                        Rect outRect = new Rect();
                        v.getGlobalVisibleRect(outRect);
                        if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                            v.clearFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }

                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (isOnClick) {
                    // The first move past the threshold on either axis ends the tap for the rest
                    // of the gesture.
                    if (Math.abs(mDownX - ev.getX()) > SCROLL_THRESHOLD || Math.abs(mDownY - ev.getY()) > SCROLL_THRESHOLD) {
                        isOnClick = false;
                    }
                }
                break;
            }
            default:
                break;
        }
        // Every event not consumed above is still passed to the views as usual.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Enters SEARCHING and attaches this activity to the search view as its detach listener and
     * query listener.
     */
    public void startSearch() {
        mSearchState = SearchState.SEARCHING;

        mSearchView.addOnAttachStateChangeListener(this);
        mSearchView.setOnQueryTextListener(this);
    }

    /**
     * With a non-empty query, parks the search as SUSPENDED and detaches both listeners, so
     * collapsing the view or clearing its text while parked leaves the query and state alone. An
     * active search with no query is ended and the lists rebuilt. In NONE nothing happens.
     */
    public void suspendSearch() {
        if (!mSearchState.equals(SearchState.NONE) && mSearchStr != null && !mSearchStr.equals("")) {
            mSearchState = SearchState.SUSPENDED;
            mSearchView.removeOnAttachStateChangeListener(this);
            mSearchView.setOnQueryTextListener(null);

        } else if (!mSearchState.equals(SearchState.NONE)){
            endSearch();
            updateDisplayedUserGroups();
        }
    }

    /**
     * Acts only on SUSPENDED. It reopens the expanded search view without focus, puts a non-empty
     * stored query back with submit, and attaches the listeners again only after the query is set.
     */
    public void restoreSearch() {
        if (mSearchState.equals(SearchState.SUSPENDED)) {

            mSearchState = SearchState.SEARCHING;
            searchItem.setVisible(true);
            searchItem.expandActionView();
            mSearchView.setIconified(false);
            mSearchView.clearFocus();

            boolean searchStrNotNull = mSearchStr != null;
            boolean searchStrNotEmpty = !mSearchStr.isEmpty();
            if (searchStrNotEmpty & searchStrNotNull)
                mSearchView.setQuery(mSearchStr, true);
            mSearchView.addOnAttachStateChangeListener(this);
            mSearchView.setOnQueryTextListener(this);
        }
    }

    /**
     * From any active state, returns to NONE, clears the query, collapses the search view to its
     * icon and detaches both listeners. In NONE it does nothing, so repeated calls change nothing.
     */
    public void endSearch() {
        if (mSearchState.equals(SearchState.SEARCHING) ||
                mSearchState.equals(SearchState.SUSPENDED) ||
                mSearchState.equals(SearchState.RESTORING)) {

            mSearchState = SearchState.NONE;
            mSearchStr = "";
            mSearchView.setIconified(true);
            mSearchView.removeOnAttachStateChangeListener(this);
            mSearchView.setOnQueryTextListener(null);
        }
    }

    /**
     * Rebuilds filteredUserGroups from userGroups for selectedFilter. For any filter other than
     * all devices, owner-locked and unavailable units never match, and units flagged behind match
     * only the comm-error filter. Groups keep their index and name but hold only the matching
     * units, and groups left empty are dropped.
     */
    public void applyUnitFilter() {
        filteredUserGroups = new ArrayList<UnitGroup>();
        // All devices reuses userGroups itself rather than a copy. An empty list gives null, and
        // searchUserGroupsForText answers null with an empty result.
        if (selectedFilter == RenraRenApplication.FilterOption.FILTER_OPTION_ALL_DEVICES) {
            if (userGroups.size() == 0) {
                filteredUserGroups = null;
            } else {
                filteredUserGroups = userGroups;
            }
            return;
        }

        for (int i = 0; i < userGroups.size(); i++) {
            UnitGroup group = userGroups.get(i);
            UnitGroup filteredGroup = new UnitGroup();

            ArrayList<Unit> units = group.units;
            ArrayList<Unit> filteredUnits = new ArrayList<Unit>();
            for (int j = 0; j < units.size(); j++) {
                Unit unit = units.get(j);

                if (selectedFilter != RenraRenApplication.FilterOption.FILTER_OPTION_ALL_DEVICES) {
                    if (unit.ownerLockedFlag || unit.unavailableFlag) {
                        continue;
                    }

                    if (selectedFilter != RenraRenApplication.FilterOption.FILTER_OPTION_COMM_ERROR) {
                        if (unit.behind) {
                            continue;
                        }
                    }
                }

                switch (selectedFilter) {
                    case FILTER_OPTION_ALL_DEVICES:
                        filteredUnits.add(unit);
                        break;
                    // Running means a pivot controller whose isMoving is true; idle means a pivot
                    // with IDLE status that is not behind.
                    case FILTER_OPTION_RUNNING:
                        if (unit.isPivotController()) {
                            PivotController pivot = (PivotController) unit;
                            if (pivot.isMoving()) {
                                filteredUnits.add(unit);
                            }
                        }
                        break;
                    case FILTER_OPTION_IDLE:
                        if (unit.isPivotController()) {
                            PivotController pivot = (PivotController) unit;
                            if (pivot.status == RenraRenApplication.pivotStatus.IDLE) {
                                if (!pivot.behind) {
                                    filteredUnits.add(unit);
                                }
                            }
                        }
                        break;
                    case FILTER_OPTION_POWERED_OFF:
                        if (unit.power == RenraRenApplication.powerStatus.POWER_OFF) {
                            if (!unit.behind) {
                                filteredUnits.add(unit);
                            }
                        }
                        break;
                    case FILTER_OPTION_COMM_ERROR:
                        if (unit.behind) {
                            filteredUnits.add(unit);
                        }
                        break;
                    // Speed-table filter by pivot model. Field Commander, and the Tracker SP,
                    // Commander VP and Icon Link group, match when they lack either directional
                    // speed control or dual flat rate and their active table is not in their
                    // listed numbers (4, 6, 8 versus 4, 6, 7). A Precision Link matches on
                    // VRIFlag.
                    case FILTER_OPTION_SPEED_TABLE:
                        if (unit.isPivotController()) {
                            PivotController pivot = (PivotController) unit;
                            if (pivot.isFieldCommander()) {
                                if (!pivot.hasDirectionalSpeedControl || !pivot.dualFlatRateEnabled) {
                                    if (!(pivot.activeSpeedTable == 4 ||
                                            pivot.activeSpeedTable == 6 ||
                                            pivot.activeSpeedTable == 8)) {
                                        filteredUnits.add(unit);
                                    }
                                }
                            } else if (pivot.isPrecisionLink()) {
                                PrecisionLink precision = (PrecisionLink) pivot;
                                if (precision.VRIFlag) {
                                    filteredUnits.add(unit);
                                }
                            } else if (pivot.isTrackerSP() || pivot.isCommanderVP() || pivot.isIconLink()) {
                                if (!pivot.hasDirectionalSpeedControl || !pivot.dualFlatRateEnabled) {
                                    if (!(pivot.activeSpeedTable == 4 ||
                                            pivot.activeSpeedTable == 6 ||
                                            pivot.activeSpeedTable == 7)) {
                                        filteredUnits.add(unit);
                                    }
                                }
                            }
                        }
                        break;
                    // Endgun-2 control comes from hasEndgun2Control, except on a Field Commander,
                    // where relay 2's control type decides it. Any of the four endgun controls
                    // makes the unit match.
                    case FILTER_OPTION_ENDGUN_TABLE:
                        if (unit.isPivotController()) {
                            PivotController pivot = (PivotController) unit;
                            boolean hasAuxControl = false;
                            hasAuxControl = pivot.hasEndgun2Control;
                            if (pivot.isFieldCommander()) {
                                hasAuxControl = (pivot.relay2.controlType ==
                                        RenraRenApplication.relayControlType.RELAY_CONTROL_ENDGUN_2);
                            }

                            if (pivot.hasEndgunControl
                                    || hasAuxControl
                                    || pivot.hasEndgun3Control
                                    || pivot.hasEndgun4Control) {
                                filteredUnits.add(unit);
                            }
                        }
                        break;
                    case FILTER_OPTION_AUX_TABLE:
                        // Icon Link units are cast to CommanderVP here, so they must be instances
                        // of it.
                        if (unit.isCommanderVP() || unit.isIconLink()) {
                            CommanderVP commanderVP = (CommanderVP) unit;
                            if (commanderVP.hasAuxRelay1Control || commanderVP.hasAuxRelay2Control) {
                                filteredUnits.add(unit);
                            }
                        }
                        break;
                    // Analog sensors count only for Field Commander, Commander VP and Icon Link;
                    // digital sensors count for every unit. Example: a unit of another type with 3
                    // analog and 0 digital sensors totals 0 and is left out.
                    case FILTER_OPTION_SENSOR:
                        int numSensors = 0;
                        if (unit.isFieldCommander() || unit.isCommanderVP() || unit.isIconLink()) {
                            numSensors += unit.getNumAnalogSensors();
                        }
                        numSensors += unit.getNumDigitalSensors();

                        if (numSensors > 0) {
                            filteredUnits.add(unit);
                        }
                        break;
                    // Matches when load-control monitoring is enabled and the unit is under, or
                    // pending, either load control or an override.
                    case FILTER_OPTION_LOAD_CONTROL:
                        boolean flag =
                                (unit.loadControlMonitorEnabled) &&
                                (unit.underLoadControl ||
                                        unit.underOverride ||
                                        unit.pendingLoadControl ||
                                        unit.pendingOverride);
                        if (flag) {
                            filteredUnits.add(unit);
                        }
                        break;
                }
            }

            // A group copy is made only when something matched. It takes this activity as context
            // and keeps the original index and name.
            if (filteredUnits.size() > 0) {
                filteredGroup = new UnitGroup(this, group.index);
                filteredGroup.name = group.name;
                filteredGroup.units = filteredUnits;
            }
            if ((filteredGroup != null) && (filteredGroup.units.size() > 0)) {
                filteredUserGroups.add(filteredGroup);
            }
        }
    }

    /**
     * The one path that refreshes what the lists show: filter, then search when the search state
     * is not NONE, then push the result into the list fragment and, on tablets, into the device
     * fragment's list.
     */
    public void updateDisplayedUserGroups() {
        applyUnitFilter();

        if (mSearchState.equals(SearchState.SEARCHING) ||
                mSearchState.equals(SearchState.SUSPENDED) ||
                mSearchState.equals(SearchState.RESTORING)) {
            displayedUserGroups = searchUserGroupsForText(mSearchStr);
        } else {
            displayedUserGroups = filteredUserGroups;
        }

        if (unitListFragment != null) {
            unitListFragment.userGroups = userGroups;
            unitListFragment.displayedUserGroups = displayedUserGroups;
            unitListFragment.updateList();
            unitListFragment.updateMapRegion();
        }

        if (getResources().getBoolean(R.bool.isTablet) && deviceFragment != null) {
            deviceFragment.displayedUserGroups = displayedUserGroups;
            deviceFragment.updateList();
        }
    }

    /**
     * Searches within the filtered groups, not all groups, ignoring case. A group whose name
     * contains the text is kept whole. Otherwise only its units whose alias or serial contains the
     * text are kept, in a new group, and groups with no hits are dropped. Example: for "north", a
     * group "North Field" is kept whole, and a group "East" with a unit aliased "Northwest"
     * becomes a group holding just that unit.
     */
    public ArrayList<UnitGroup> searchUserGroupsForText(String searchText) {
        ArrayList<UnitGroup> searchedUserGroups = new ArrayList<UnitGroup>();

        // Recovers from an empty local group list by reading the application's list again and
        // refiltering before the search.
        if (userGroups == null || userGroups.size() < 1) {
            RenraRenApplication thisApp = (RenraRenApplication) getApplication();
            userGroups = thisApp.userGroups;
            applyUnitFilter();
        }

        if (filteredUserGroups == null) {
            return searchedUserGroups;
        }

        // A null or empty query returns the filtered list itself.
        if ((searchText == null) || (searchText.equals(""))) {
            searchedUserGroups = filteredUserGroups;
            Log.d(TAG, "searchText either null or empty");
        } else {
            for (int i = 0; i < filteredUserGroups.size(); i++) {
                UnitGroup group = filteredUserGroups.get(i);
                UnitGroup searchedGroup = null;

                if (!group.name.toLowerCase().contains(searchText.toLowerCase())) {
                    ArrayList<Unit> units = group.units;
                    ArrayList<Unit> searchedUnits = new ArrayList<Unit>();
                    for (int j = 0; j < units.size(); j++) {
                        Unit unit = units.get(j);

                        String unitAlias = unit.alias.toLowerCase();
                        String unitSerial = unit.serial.toLowerCase();

                        if (unitAlias.contains(searchText.toLowerCase())) {
                            searchedUnits.add(unit);
                        } else if (unitSerial.contains(searchText.toLowerCase())) {
                            searchedUnits.add(unit);
                        }
                    }

                    if (searchedUnits.size() > 0) {
                        searchedGroup = new UnitGroup(group.mContext, group.index);
                        searchedGroup.name = group.name;
                        searchedGroup.units = searchedUnits;
                    }
                } else {
                    searchedGroup = group;
                }

                if ((searchedGroup != null) && (searchedGroup.units.size() > 0)) {
                    searchedUserGroups.add(searchedGroup);
                }
            }
        }

        return searchedUserGroups;
    }

    /**
     * Stores the first visible row's top minus the list's top padding, or 0 when there are no
     * rows. Example: a row at top 40 with padding 16 stores 24.
     */
    public void saveUnitListScrollPosition() {
        if (unitListFragment != null) {
            View topChild = unitListFragment.unitList.getChildAt(0);
            unitListTop = topChild == null ? 0 : (topChild.getTop() - unitListFragment.unitList.getPaddingTop());
        }
    }

    /**
     * Treats a broadcast as being about the unit unless it carries a unitIdentifier that differs
     * from the unit's identifier. No extra, or a null unit, counts as a match. Example: an extra
     * of 12 against identifier 7 returns false.
     */
    public boolean unitsMatch(Intent intent, Unit unit) {
        if (intent.hasExtra("unitIdentifier") && (unit != null)) {
            int unitIdentifier = intent.getIntExtra("unitIdentifier", -1);
            if (unitIdentifier != unit.identifier) {
                return false;
            }
        }

        return true;
    }

    /**
     * Static, and holds the activity through a weak reference, so queued messages do not keep it
     * alive. Every case runs on the main thread where onCreate created the handler.
     */
    private static class GlanceActivityHandler extends Handler {
        private final WeakReference<GlanceActivity> _thisActivity;
        public GlanceActivityHandler(GlanceActivity thisActivity) {
            _thisActivity = new WeakReference<GlanceActivity>(thisActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            final GlanceActivity activity = _thisActivity.get();

            switch (msg.what) {
                // Update the user groups with information in the global list.
                case UPDATE_LIST:
                    // The early refresh from getFastReadings; the loading bar is left as it is.
                    activity.userGroups = (((RenraRenApplication) activity.getApplication())).userGroups;
                    activity.unitListFragment.byPassMapRegion = true;
                    activity.updateDisplayedUserGroups();
                break;
                // Update the user groups with information in the global list.
                // Tell loading bar that we are done.
                // Update time this operation was last done.
                case UPDATE_LIST_FINAL:
                    activity.userGroups = ((RenraRenApplication) activity.getApplication()).userGroups;
                    activity.unitListFragment.byPassMapRegion = true;
                    Log.d("UPDATE_LIST_FINAL", "INSIDE");
                    activity.updateDisplayedUserGroups();

                    // The bar is completed only when it is active; updateTime is set either way.
                    if (activity.loadingBarView.isActive) {
                        String statusText = activity.getString(R.string.download_complete);
                        activity.loadingBarView.setViewModel(statusText, false,
                                false, true, R.drawable.green_checkmark,
                                R.color.agsense_light_green);
                        activity.loadingBarView.dismiss(1000);
                    }
                    activity.updateTime = System.currentTimeMillis();
                break;
                // Tell loading bar to show control to user.
                case SHOW_LOADING_VIEW:
                    System.out.println("show loading view got called");
                    String statusText = activity.getString(R.string.downloading_data_title);
                    activity.loadingBarView.setViewModel(statusText, false,
                            true, false, -1,
                            R.color.agsense_light_green);
                    activity.loadingBarView.show();
                break;
                // Check for errors, otherwise show the device fragment.
                case SHOW_UNIT_ACTIVITY:
                    RenraRenApplication thisApp = (RenraRenApplication) activity.getApplication();
                    if ((thisApp.latestError != null) && (!thisApp.latestError.equals(""))) {
                        thisApp.handleError(thisApp.latestError, activity);
                    } else {
                        activity.showDeviceFragment();
                    }
                break;
                // Send refresh broadcast
                case SEND_BROADCAST:
                    RenraRenApplication thisApp1 = (RenraRenApplication) activity.getApplication();
                    if ((thisApp1.latestError != null) && (!thisApp1.latestError.equals(""))) {
                        thisApp1.handleError(thisApp1.latestError, activity);
                    } else {
                        activity.sendRefreshDataBroadcast();
                    }
                break;
                // Show alert if there are no units with types that are supported.
                case NO_SUPPORTED_UNITS:
                    activity.showNoSupportedUnitsAlert();
                break;
                // Requests have been completed.
                case REQUESTS_COMPLETE:
                    // Clears both flags. waitingForBatchOperations was set by the worker runnables
                    // for the length of the batch.
                    RenraRenApplication application = (RenraRenApplication) activity.getApplication();
                    application.waitingForBatchOperations = false;
                    application.dataDownloading = false;
            }
        }
    }
}
