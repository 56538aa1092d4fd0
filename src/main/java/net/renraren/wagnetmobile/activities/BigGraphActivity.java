/*
 * Shows a full-screen graph of one data group of the application's current unit, with a slide-out
 * list of selectable lines, a horizontal strip of group titles, and labels that follow touches on
 * the graph. onCreate reads the group title, date range and plot type from the launching intent's
 * extras and configures the GraphView before the adapters and labels are built from it. After
 * that, six local broadcast receivers, registered in onStart and removed in onStop, handle
 * date-range changes, line and group selections, group updates, finished downloads and graph
 * touches. Downloads run as RenraRenApplication tasks on plain background threads, and their
 * completion comes back through the data-downloaded broadcast into dataDownloaded. Turning the
 * device to portrait returns the current group, range and plot type to the caller as an OK result
 * and finishes.
 */
package net.renraren.wagnetmobile.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.BigGraphSelectionAdapter;
import net.renraren.wagnetmobile.adapters.GroupSelectionAdapter;
import net.renraren.wagnetmobile.dataobjects.DataGroup;
import net.renraren.wagnetmobile.dataobjects.DataLine;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.views.GraphAxesView;
import net.renraren.wagnetmobile.views.GraphDateButtonView;
import net.renraren.wagnetmobile.views.GraphView;
import net.renraren.wagnetmobile.views.LoadingView;

public class BigGraphActivity extends AppCompatActivity {

    /**
     * Request code passed by presentGraphSettingsActivity and matched in onActivityResult.
     */
    public static final int GRAPH_SETTINGS = 1;
    /**
     * Static, so every instance shares it; each onCreate rewrites it with 350 dp in pixels. It is
     * the width of the selection panel, both open and stowed.
     */
    public static int LABELVIEW_WIDTH;

    public Unit thisUnit;
    public DataGroup thisDataGroup;
    public GraphView graphView;
    public BigGraphSelectionAdapter selectionAdapter;
    public LoadingView loadingView;
    public ExpandableListView selectionList;
    public FrameLayout selectionListLayout;
    /**
     * Starts true and is flipped only by animateSelectionList and stowSelectionList, which also
     * move the panel and swap the arrow icon.
     */
    public boolean selectionListStowed = true;
    public ImageButton sensorButton, barButton, stackButton, settingsButton;
    public GraphDateButtonView graphDateButtonView;
    /**
     * Rebuilt by updateSelectedLines. Its order defines the label lists: entry i of
     * sensorNameLabels and sensorValueLabels belongs to selectableLines entry i.
     */
    public ArrayList<DataLine> selectableLines;
    public TextView aliasLabel, dateRangeLabel, currentDateLabel;
    public LinearLayout upperLabelLayout;
    public RecyclerView groupRecyclerView;
    public GroupSelectionAdapter groupSelectionAdapter;
    /**
     * Replaced with new lists by each setDefaultLabels and handed to selectionAdapter by
     * reference, so later set() calls on sensorValueLabels change what the adapter shows once it
     * is notified.
     */
    public ArrayList<String> sensorNameLabels, sensorValueLabels;
    public ImageButton closeDetailsButton;
    /**
     * Created in onCreate with the unit's time zone, then reused for the date-range label and the
     * touched-point date.
     */
    public SimpleDateFormat longDateFormatter;
    public ArrayList<String> dataGroupTitles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Example: on a screen with density 2.0, 350 dp becomes 700 px.
        LABELVIEW_WIDTH = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 350.0f, getResources().getDisplayMetrics());

        setContentView(R.layout.activity_big_graph);

        // Only the group title travels in the extras. The unit itself is always taken from the
        // application.
        thisUnit = ((RenraRenApplication) getApplication()).getCurrentUnit();

        Bundle thisBundle = getIntent().getExtras();
        // getExtras() is dereferenced directly, so the activity must be started with extras. The
        // keys match those written by onConfigurationChanged and presentGraphSettingsActivity, so
        // the state survives the round trip.
        String dataGroupTitle = thisBundle.getString("currentDataGroup");
        DataGroup dataGroup = thisUnit.getDataGroupByTitle(dataGroupTitle);
        RenraRenApplication.dateRangeType rangeType = (RenraRenApplication.dateRangeType) thisBundle.get("rangeType");
        // Start and end are epoch milliseconds. A missing key gives 0 from getLong.
        long rangeStart = thisBundle.getLong("rangeStart");
        long rangeEnd = thisBundle.getLong("rangeEnd");
        Date startDate = new Date();
        startDate.setTime(rangeStart);
        Date endDate = new Date();
        endDate.setTime(rangeEnd);
        RenraRenApplication.dataPlotType graphType = (RenraRenApplication.dataPlotType) thisBundle.get("graphType");

        graphView = findViewById(R.id.graphView1);
        upperLabelLayout = findViewById(R.id.upper_label_layout);
        currentDateLabel = findViewById(R.id.current_date_label);
        closeDetailsButton = findViewById(R.id.close_details_button);
        aliasLabel = findViewById(R.id.alias_label);
        dateRangeLabel = findViewById(R.id.date_range_label);
        graphDateButtonView = findViewById(R.id.graphDateButtonView1);
        selectionList = findViewById(R.id.expandableListView1);
        selectionListLayout = findViewById(R.id.frame_layout_1);
        sensorButton = findViewById(R.id.sensor_button);
        barButton = findViewById(R.id.bar_button);
        stackButton = findViewById(R.id.stack_button);
        settingsButton = findViewById(R.id.settings_button);
        loadingView = (LoadingView) findViewById(R.id.loadingView1);
        loadingView.setVisibility(View.INVISIBLE);

        // The graph has to be configured before the adapters, because updateSelectedLines,
        // setDefaultLabels and displayButtons all read graphView.thisDataGroup and the axes view's
        // plot type.
        graphView.thisUnit = thisUnit;
        graphView.setDataGroup(dataGroup, false);
        graphView.setDateRangeForType(rangeType, startDate, endDate);
        // The plotted lines start as the group's currently selected lines.
        graphView.graphAxesView.mLinesToPlot = dataGroup.getSelectedDataLines();
        graphView.graphAxesView.mGraphType = graphType;
        graphView.graphAxesView.mInvertFlag = thisUnit.shouldPlotInvertedForDataGroup(dataGroup);

        groupRecyclerView = (RecyclerView) findViewById(R.id.group_recylcer_view);


        // The adapter is created once and bound to the expandable list before any labels are
        // pushed into it.
        if (selectionAdapter == null) {
            selectionAdapter = new BigGraphSelectionAdapter(this);
            selectionList.setAdapter(selectionAdapter);
        } else {
            selectionList.setAdapter(selectionAdapter);
        }

        // A null indicator removes the default expand/collapse arrows of the ExpandableListView.
        selectionList.setGroupIndicator(null);

        // This must run before setDefaultLabels below, which walks selectableLines to build the
        // labels.
        updateSelectedLines();

        // Mirrors the group that the graph now holds, rather than the local lookup result.
        thisDataGroup = graphView.thisDataGroup;

        selectionAdapter.setDataGroup(graphView.thisDataGroup);

        // With zero or one titles, the group strip is hidden.
        setDataGroupTitles(thisUnit.getDataGroupTitles());

        selectionAdapter.notifyDataSetChanged();

        // Expands every group so the lines are visible without a tap.
        expandGroups();

        if (groupSelectionAdapter == null) {
            groupSelectionAdapter = new GroupSelectionAdapter(this);
            groupRecyclerView.setAdapter(groupSelectionAdapter);
        } else {
            groupRecyclerView.setAdapter(groupSelectionAdapter);
        }

        // The adapter gets the titles and the current group before the scroll position is asked
        // from it.
        groupSelectionAdapter.setDataGroupTitles(thisUnit.getDataGroupTitles());
        groupSelectionAdapter.setThisDataGroup(dataGroup);
        setGroupScrolledPosition();
        groupSelectionAdapter.notifyDataSetChanged();

        // A RecyclerView cannot scroll without a layout manager, so the scroll request is made
        // again after one is attached.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        groupRecyclerView.setLayoutManager(horizontalLayoutManager);

        setGroupScrolledPosition();

        // Locale.US keeps the uppercase mapping the same whatever the device language is.
        aliasLabel.setText(thisUnit.alias.toUpperCase(Locale.US));

        longDateFormatter = new SimpleDateFormat("E, MMM dd, h:mm a");
        // Dates are formatted in the unit's time zone, not the device's.
        longDateFormatter.setTimeZone(thisUnit.timezone);
        dateRangeLabel.setText(longDateFormatter.format(graphView.graphAxesView.mFirstDate) + " - " + longDateFormatter.format(graphView.graphAxesView.mLastDate));

        // Starts in summary mode. graphTouchedReceiver switches to detail mode, and
        // closeGraphDetails switches back.
        upperLabelLayout.setVisibility(View.VISIBLE);
        currentDateLabel.setVisibility(View.INVISIBLE);
        closeDetailsButton.setVisibility(View.INVISIBLE);

        closeDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeGraphDetails();
            }
        });

        setDefaultLabels();

        // Which bar or stack button is shown depends on the plot type that came in the extras.
        displayButtons();
        graphDateButtonView.setButtonStatesForDateRange(rangeType);
        getSupportActionBar().hide();
    }

    /**
     * A missing cableNum extra becomes -1. dataDownloaded switches groups only for positive
     * numbers.
     */
    private BroadcastReceiver readingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(getResources().getString(R.string.kDataDownloadedBroadcast))) {
                Integer cableNum = intent.getIntExtra("cableNum", -1);
                dataDownloaded(cableNum);
            }
        }
    };

    /**
     * When the broadcast carries no rangeType, the graph's current range type is applied again.
     * Afterwards the label is refreshed and executeDataRequests fetches data if the new window is
     * not covered.
     */
    private BroadcastReceiver dateRangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            RenraRenApplication.dateRangeType dateRange = (RenraRenApplication.dateRangeType) intent.getExtras().get("rangeType");
            if (dateRange == null) {
                dateRange = graphView.dateRange;
            }
            graphView.setDateRangeForType(dateRange);
            graphView.graphAxesView.invalidate();
            dateRangeLabel.setText(longDateFormatter.format(graphView.graphAxesView.mFirstDate) + " - " + longDateFormatter.format(graphView.graphAxesView.mLastDate));
            executeDataRequests();
        }
    };

    private BroadcastReceiver dataLineSelectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing title becomes the empty string, so the lookup is never passed null. An
            // unmatched title leaves the graph as it is.
            String lineTitle = intent.getStringExtra("selectedLine");
            if (lineTitle == null) {
                lineTitle = "";
            }
            DataLine selectedLine = graphView.thisDataGroup.getDataLineByTitle(lineTitle);
            if (selectedLine != null) {
                graphView.updateDataGroupWithSelectedLine(selectedLine);
                closeGraphDetails();
            }

            // The defaults are sent on every broadcast, even when no line matched. The selected
            // lines come from the adapter's group and go to a background SendGraphDefaultsTask
            // under the kPCGraphDefaultLines key.
            ArrayList<DataLine> selectedLines = selectionAdapter.thisDataGroup.getSelectedDataLines();

            HashMap<String, Object> defaultsDict = new HashMap<>();
            defaultsDict.put(context.getString(R.string.kPCGraphDefaultLines), selectedLines);
            RenraRenApplication.SendGraphDefaultsTask sendDefaultsTask = new RenraRenApplication.SendGraphDefaultsTask(thisUnit, defaultsDict);
            Thread downloadThread = new Thread(sendDefaultsTask);
            downloadThread.start();
        }
    };

    /**
     * For a loaded group, the graph is switched and a group-updated broadcast is sent. This
     * activity's own dataGroupUpdateReceiver handles it to refresh the strip, list and labels. For
     * a cable title whose group is not loaded, grain-bin data is requested for the current axis
     * window. When that finishes, the data-downloaded broadcast carries the cable number, and
     * dataDownloaded switches groups. The panel is stowed either way.
     */
    private BroadcastReceiver dataGroupSelectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String newDataGrpoupTitle = intent.getStringExtra("selectedGroup");
            DataGroup newDataGroup = thisUnit.getDataGroupByTitle(newDataGrpoupTitle);
            if (newDataGroup != null) {
                graphView.setDataGroup(newDataGroup);
                Intent updateIntent = new Intent(context.getString(R.string.kDataGroupUpdatedBroadcast));
                updateIntent.putExtra("newDataGroup", newDataGroup.title);
                LocalBroadcastManager.getInstance(context).sendBroadcast(updateIntent);
                closeGraphDetails();
            } else if (newDataGrpoupTitle.startsWith(getResources().getString(R.string.cable))) {
                // Group not loaded yet: the cable number follows the "cable" prefix and a separator
                String cableNumberString = newDataGrpoupTitle.substring(context.getResources().getString(R.string.cable).length() + 1);
                // Only letters are removed. Example: with the cable prefix, one separator and
                // "12B", the substring is "12B", which becomes "12" and then 12. Any other
                // leftover character makes parseInt throw NumberFormatException.
                cableNumberString = cableNumberString.replaceAll("\\p{Alpha}", "");
                int cableNum = Integer.parseInt(cableNumberString);
                // This branch requires the current unit to be a SerialUnit; otherwise the cast
                // throws ClassCastException.
                SerialUnit serialUnit = (SerialUnit) thisUnit;
                RenraRenApplication.GrainBinDataRequestTask grainBinDataRequestTask = new RenraRenApplication.GrainBinDataRequestTask(serialUnit, graphView.graphAxesView.mFirstDate, graphView.graphAxesView.mLastDate, cableNum);
                Thread downloadThread = new Thread(grainBinDataRequestTask);
                downloadThread.start();
                showLoadingView();
            }
            stowSelectionList();
        }
    };

    /**
     * The unit is re-read from the application because a download may have replaced it. If the
     * title matches no group, nothing is changed.
     */
    private BroadcastReceiver dataGroupUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(getResources().getString(R.string.kDataGroupUpdatedBroadcast))) {
                RenraRenApplication application = (RenraRenApplication) getApplication();
                thisUnit = application.getCurrentUnit();
                String newDataGroupTitle = intent.getStringExtra("newDataGroup");
                DataGroup newDataGroup = thisUnit.getDataGroupByTitle(newDataGroupTitle);
                if (newDataGroup != null){
                    thisDataGroup = newDataGroup;
                    groupSelectionAdapter.setDataGroupTitles(thisUnit.getDataGroupTitles());
                    groupSelectionAdapter.setThisDataGroup(thisDataGroup);
                    setGroupScrolledPosition();
                    groupSelectionAdapter.notifyDataSetChanged();

                    setDataGroupTitles(thisUnit.getDataGroupTitles());
                    selectionAdapter.setDataGroup(newDataGroup);
                    // Selectable lines are rebuilt before setDefaultLabels, because the labels are
                    // indexed by selectableLines.
                    updateSelectedLines();
                    setDefaultLabels();
                    selectionAdapter.notifyDataSetChanged();
                    expandGroups();
                }
            }
        }
    };

    /**
     * touchesEnded defaults to true, so a broadcast without it is ignored. During a touch, bar
     * plots show the nearest bar's value for the first plotted line, and other plots show every
     * plotted line's value at the touched x id. The view then enters detail mode, hiding the
     * header, date buttons, bar, stack and settings buttons.
     */
    private BroadcastReceiver graphTouchedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean touchesEnded = intent.getBooleanExtra("touchesEnded", true);
            if (touchesEnded == false) {
                if (graphView.graphAxesView.mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_BAR ||
                        graphView.graphAxesView.mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_CUMULATIVE_CHANGE_BAR) {
                    int barNum = intent.getIntExtra("closestBar", 0);
                    DataLine currentLine = graphView.graphAxesView.mLinesToPlot.get(0);
                    // Only the label at this line's position in selectableLines is overwritten.
                    // setDefaultLabels has already reset all the others.
                    int barIndex = selectableLines.indexOf(currentLine);

                    double barValue = (Double) graphView.graphAxesView.mBarValues.get(barNum);
                    // Example: a bar value of 1234.5 is shown as "1,234.50".
                    DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
                    String displayVal = decimalFormat.format(barValue);
                    setDefaultLabels();

                    sensorValueLabels.set(barIndex, displayVal);

                    String dateString = intent.getStringExtra("lowerString");
                    String upperDateString = intent.getStringExtra("upperString");

                    currentDateLabel.setText(dateString + " - " + upperDateString);
                } else {
                    int thisXID = intent.getIntExtra("thisXID", 0);
                    setLabelsForDate(thisXID);
                    // Linear search in which the last match wins. With no match, index 0 is used
                    // and the group's first timestamp is shown.
                    int index = 0;
                    for (int i = 0; i < graphView.thisDataGroup.times.xids.length; i ++) {
                        if (graphView.thisDataGroup.times.xids[i] == thisXID) {
                            index = i;
                        }
                    }
                    Date date = (Date) graphView.thisDataGroup.times.values[index];
                    currentDateLabel.setText(longDateFormatter.format(date));
                }
                stowSelectionList();
                upperLabelLayout.setVisibility(View.GONE);
                graphDateButtonView.setVisibility(View.GONE);
                barButton.setVisibility(View.GONE);
                stackButton.setVisibility(View.GONE);
                settingsButton.setVisibility(View.GONE);
                currentDateLabel.setVisibility(View.VISIBLE);
                closeDetailsButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Receivers are active only between onStart and onStop, so broadcasts sent while the activity
     * is stopped are not delivered to it.
     */
    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(readingReceiver, new IntentFilter(getString(R.string.kDataDownloadedBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(dateRangeReceiver, new IntentFilter(getString(R.string.kDateRangeChangedBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(dataLineSelectedReceiver, new IntentFilter(getString(R.string.kDataLineSelectedBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(dataGroupSelectedReceiver, new IntentFilter(getString(R.string.kDataGroupSelectedBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(dataGroupUpdateReceiver, new IntentFilter(getString(R.string.kDataGroupUpdatedBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(graphTouchedReceiver, new IntentFilter(getString(R.string.kGraphTouchedBroadcast)));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a change to portrait finishes the activity. The current state is packed under the
        // same keys onCreate reads, so the caller can rebuild the same view.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Intent returnIntent = new Intent(this, GlanceActivity.class);
            returnIntent.putExtra("currentDataGroup", graphView.thisDataGroup.title);
            returnIntent.putExtra("rangeType", graphView.dateRange);
            returnIntent.putExtra("rangeStart", graphView.graphAxesView.mFirstDate.getTime());
            returnIntent.putExtra("rangeEnd", graphView.graphAxesView.mLastDate.getTime());
            returnIntent.putExtra("graphType", graphView.graphAxesView.mGraphType);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the settings screen is applied. It uses the returned range with
        // explicit start and end dates, updates the date buttons and fetches data if needed. Any
        // other result changes nothing.
        if (requestCode == GRAPH_SETTINGS) {
            if (resultCode == RESULT_OK) {
                Bundle returnBundle = data.getExtras();
                RenraRenApplication.dateRangeType rangeType = (RenraRenApplication.dateRangeType) returnBundle.get("rangeType");
                long rangeStart = returnBundle.getLong("rangeStart");
                long rangeEnd = returnBundle.getLong("rangeEnd");
                Date startDate = new Date();
                startDate.setTime(rangeStart);
                Date endDate = new Date();
                endDate.setTime(rangeEnd);
                graphView.setDateRangeForType(rangeType, startDate, endDate);
                graphDateButtonView.setButtonStatesForDateRange(rangeType);
                executeDataRequests();
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(readingReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dateRangeReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dataLineSelectedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dataGroupSelectedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dataGroupUpdateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(graphTouchedReceiver);
    }

    /**
     * There are three outcomes. If the unit has never run a data request, a full
     * GraphDataRequestTask starts. Otherwise, for units that are not TrackerSP, a group that lacks
     * data for the axis window gets a grain-bin request for cable groups or a ranged request for
     * the rest. In all other cases no download starts.
     */
    public void executeDataRequests() {

        if (!thisUnit.hasExecutedRequest(RenraRenApplication.requestType.DATA_REQUEST)) {
            RenraRenApplication.GraphDataRequestTask downloadTask = new RenraRenApplication.GraphDataRequestTask(thisUnit);
            Thread downloadThread = new Thread(downloadTask);
            downloadThread.start();
            showLoadingView();
        } else if (!thisUnit.isTrackerSP()) {
            GraphAxesView axesView = graphView.graphAxesView;
            // The axis dates may still be unset, and then the range check is skipped.
            if (axesView != null && axesView.mFirstDate != null && axesView.mLastDate != null) {
                if (graphView.thisDataGroup.containsDataForRange(axesView.mFirstDate, axesView.mLastDate) == false) {
                    if (graphView.thisDataGroup.containsGrainBinCableData()) {
                        String cableString = getResources().getString(R.string.cable);
                        // This is the same cable-number parsing as in dataGroupSelectedReceiver,
                        // here applied to the current group's title.
                        String cableNumberString = graphView.thisDataGroup.title.substring(cableString.length() + 1);
                        cableNumberString = cableNumberString.replaceAll("\\p{Alpha}", "");
                        int cableNum = Integer.parseInt(cableNumberString);
                        // Grain-bin cable groups are requested through a SerialUnit, so this cast
                        // requires the unit to be one.
                        RenraRenApplication.GrainBinDataRequestTask grainBinDataRequestTask = new RenraRenApplication.GrainBinDataRequestTask((SerialUnit) thisUnit, axesView.mFirstDate, axesView.mLastDate, cableNum);
                        Thread downloadThread = new Thread(grainBinDataRequestTask);
                        downloadThread.start();
                    } else {
                        RenraRenApplication.GraphDataRequestTask downloadTask = new RenraRenApplication.GraphDataRequestTask(thisUnit, axesView.mFirstDate, axesView.mLastDate);
                        Thread downloadThread = new Thread(downloadTask);
                        downloadThread.start();
                    }
                    showLoadingView();
                }
            }
        }
        // This runs on every call, including right after a download thread has started. The -1
        // skips the cable-group switch in dataDownloaded, and the graph is refreshed from whatever
        // the application's current unit holds. A loading overlay that was showing is kept.
        boolean downloadRunning = loadingView.getVisibility() == View.VISIBLE;
        dataDownloaded(-1);
        if (downloadRunning) {
            showLoadingView();
        }
    }

    /**
     * The unit is re-read because a finished download may have stored a new unit object in the
     * application. On the first call the graph has no unit yet and receives one with setUnit,
     * along with the group titles. Later calls swap the reference and redraw.
     */
    public void dataDownloaded(Integer cableNum) {
        thisUnit = ((RenraRenApplication)getApplication()).getCurrentUnit();
        if (graphView.thisUnit == null) {
            graphView.setUnit(thisUnit);
            setDataGroupTitles(thisUnit.getDataGroupTitles());
        } else {
            graphView.thisUnit = thisUnit;
            graphView.invalidate();
        }

        // Only a positive cable number switches groups. null, 0 and the -1 used by
        // executeDataRequests skip this part. The title built here, the cable prefix plus one
        // space plus the number, is the form that the substring(length + 1) parsing elsewhere
        // expects.
        if (cableNum != null && cableNum > 0) {
            DataGroup dataGroup = thisUnit.getDataGroupByTitle(getResources().getString(R.string.cable) + " " + cableNum);
            if (dataGroup != null) {
                thisDataGroup = dataGroup;
                graphView.setDataGroup(dataGroup);
                Intent updateIntent = new Intent(getString(R.string.kDataGroupUpdatedBroadcast));
                updateIntent.putExtra("newDataGroup", dataGroup.title);
                LocalBroadcastManager.getInstance(this).sendBroadcast(updateIntent);
            }
        }

        // Runs on every call, so any download overlay is hidden, even one started just before.
        hideLoadingView();
    }

    /**
     * Builds new lists with one name and one value label per selectable line, in the same order.
     * Battery and signal lines show their abbreviations. Soil-sensor groups show the line title.
     * All other groups show sen when it is non-null and the title otherwise.
     */
    public void setDefaultLabels() {
        sensorNameLabels = new ArrayList<>();
        sensorValueLabels = new ArrayList<>();
        for (int i = 0; i < selectableLines.size(); i++) {
            DataLine line = selectableLines.get(i);
            sensorNameLabels.add(thisUnit.getLongTitleForDataLine(line, graphView.thisDataGroup));
            String data;

            if (line.sen != null) {
                data = line.sen;
            } else {
                data = line.title;
            }

            if (line.type == RenraRenApplication.dataLineType.DATALINE_BATTERY) {
                sensorValueLabels.add(getString(R.string.battery_abbreviation));
            } else if (line.type == RenraRenApplication.dataLineType.DATALINE_SIGNAL) {
                sensorValueLabels.add(getString(R.string.signal_abbreviation));
            } else {
                if (graphView.thisDataGroup.type == RenraRenApplication.dataGroupType.DATAGROUP_SENSORS) {
                    sensorValueLabels.add(data);
                } else if (graphView.thisDataGroup.type == RenraRenApplication.dataGroupType.DATAGROUP_SOIL_SENSORS) {
                    sensorValueLabels.add(line.title);
                } else {
                    sensorValueLabels.add(data);
                }
            }
        }

        // The adapter receives the new list objects. References to the previous lists no longer
        // affect what is displayed.
        selectionAdapter.sensorNameLabels = sensorNameLabels;
        selectionAdapter.sensorValueLabels = sensorValueLabels;
        selectionAdapter.notifyDataSetChanged();
    }

    /**
     * Starts from the defaults and then replaces the value label of each plotted line with its
     * reading at thisXID, using two decimals with grouping. Lines that are not plotted keep their
     * default label.
     */
    public void setLabelsForDate(int thisXID) {
        setDefaultLabels();
        ArrayList<DataLine> selectedLines = graphView.graphAxesView.mLinesToPlot;
        for (int i = 0; i < selectableLines.size(); i++) {
            DataLine line = selectableLines.get(i);
            if (selectedLines.contains(line)) {
                Object[] values = line.values;

                int index = 0;
                // Each line is searched in its own xids array, because lines can have different
                // sample points. The last match wins, and with no match the first value is shown.
                int[] lineXIDs = line.xids;
                for (int j = 0; j < lineXIDs.length; j ++) {
                    if (lineXIDs[j] == thisXID) {
                        index = j;
                    }
                }

                DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
                // The values array is expected to hold Doubles; any other element makes this cast
                // throw ClassCastException.
                String s = decimalFormat.format((Double) values[index]);

                sensorValueLabels.set(i, s);
            }

        }

        selectionAdapter.sensorNameLabels = sensorNameLabels;
        selectionAdapter.sensorValueLabels = sensorValueLabels;
        selectionAdapter.notifyDataSetChanged();

    }

    /**
     * The panel keeps its full width but gets a negative start margin, so only 60 px stay on
     * screen. Example: with a width of 700 px the margin is -640 px. On API 17 and later, START_OF
     * and the start/end margins are also set so the layout follows the text direction.
     */
    public void stowSelectionList() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LABELVIEW_WIDTH, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.relative_layout2);
        params.addRule(RelativeLayout.ABOVE, R.id.sensor_button);
        params.addRule(RelativeLayout.LEFT_OF, R.id.relative_layout2);
        params.setMargins((0-LABELVIEW_WIDTH) + 60,0,0,0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            params.addRule(RelativeLayout.START_OF, R.id.relative_layout2);
            params.setMarginStart((0 - LABELVIEW_WIDTH) + 60);
            params.setMarginEnd(0);
        }
        selectionListLayout.setLayoutParams(params);
        // The stowed panel hides data-group rows, and the arrow icon points right to show that it
        // can be opened.
        selectionAdapter.showDataGroups = false;
        selectionAdapter.notifyDataSetChanged();
        sensorButton.setImageDrawable(getResources().getDrawable(R.drawable.arrow_right));
        selectionListStowed = true;
    }

    /**
     * Toggles the panel. When opening, the margins are zeroed, data groups are shown in the
     * adapter and the groups are expanded again after the adapter changes. When closing, it
     * delegates to stowSelectionList.
     */
    public void animateSelectionList(View v) {
        if (selectionListStowed) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LABELVIEW_WIDTH, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_TOP, R.id.relative_layout2);
            params.addRule(RelativeLayout.ABOVE, R.id.sensor_button);
            params.setMargins(0,0,0,0);
            selectionListLayout.setLayoutParams(params);
            selectionAdapter.showDataGroups = true;
            selectionAdapter.notifyDataSetChanged();
            expandGroups();
            sensorButton.setImageDrawable(getResources().getDrawable(R.drawable.arrow_left));
            selectionListStowed = false;
        } else {
            stowSelectionList();
        }
    }

    /**
     * Sends the current state under the same keys that onCreate reads. The result returns to
     * onActivityResult under GRAPH_SETTINGS.
     */
    public void presentGraphSettingsActivity(View v) {
        Intent settingsIntent = new Intent(this, GraphSettingsActivity.class);
        settingsIntent.putExtra("currentDataGroup", graphView.thisDataGroup.title);
        settingsIntent.putExtra("rangeType", graphView.dateRange);
        settingsIntent.putExtra("rangeStart", graphView.graphAxesView.mFirstDate.getTime());
        settingsIntent.putExtra("rangeEnd", graphView.graphAxesView.mLastDate.getTime());
        settingsIntent.putExtra("graphType", graphView.graphAxesView.mGraphType);
        startActivityForResult(settingsIntent, GRAPH_SETTINGS);
    }

    /**
     * Either bar type switches back to a line plot. Otherwise soil-sensor groups get the
     * cumulative-change bar and all other groups get the plain bar. The date-range label is then
     * rewritten from the axes' dates after the type change.
     */
    public void toggleBarGraph(View v) {
        if (!(graphView.graphAxesView.mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_BAR || graphView.graphAxesView.mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_CUMULATIVE_CHANGE_BAR)) {
            setBarButtonState(true);
            if (graphView.thisDataGroup.type == RenraRenApplication.dataGroupType.DATAGROUP_SOIL_SENSORS) {
                graphView.setGraphType(RenraRenApplication.dataPlotType.DATAPLOT_CUMULATIVE_CHANGE_BAR);
            } else {
                graphView.setGraphType(RenraRenApplication.dataPlotType.DATAPLOT_BAR);
            }
        } else {
            setBarButtonState(false);
            graphView.setGraphType(RenraRenApplication.dataPlotType.DATAPLOT_LINE);
        }
        dateRangeLabel.setText(longDateFormatter.format(graphView.graphAxesView.mFirstDate) + " - " + longDateFormatter.format(graphView.graphAxesView.mLastDate));
    }

    /**
     * The stacked choice is also stored on the shared unit object as currentSoilPlotType, in
     * addition to the graph.
     */
    public void toggleStackGraph(View v) {
        if (!(graphView.graphAxesView.mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_VERTICAL_DISPERSION)) {
            setStackedButtonState(true);
            graphView.setGraphType(RenraRenApplication.dataPlotType.DATAPLOT_VERTICAL_DISPERSION);
            thisUnit.currentSoilPlotType = RenraRenApplication.dataPlotType.DATAPLOT_VERTICAL_DISPERSION;
        } else {
            setStackedButtonState(false);
            graphView.setGraphType(RenraRenApplication.dataPlotType.DATAPLOT_LINE);
            thisUnit.currentSoilPlotType = RenraRenApplication.dataPlotType.DATAPLOT_LINE;
        }
        dateRangeLabel.setText(longDateFormatter.format(graphView.graphAxesView.mFirstDate) + " - " + longDateFormatter.format(graphView.graphAxesView.mLastDate));
    }

    /**
     * Checks in order: a bar plot already showing turns the bar button on; a group that allows
     * bars shows it off; a group whose default plot is vertical dispersion shows the stack button
     * in its current state. Otherwise both buttons are hidden. At most one of the two is visible.
     */
    public void displayButtons() {
        if (graphView.graphAxesView.mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_BAR || graphView.graphAxesView.mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_CUMULATIVE_CHANGE_BAR) {
            setBarButtonState(true);
            showBarButton();
        } else if (thisUnit.canShowBarGraphForDataGroup(graphView.thisDataGroup)) {
            setBarButtonState(false);
            showBarButton();
        } else if (graphView.thisDataGroup.getDefaultDataPlotType() == RenraRenApplication.dataPlotType.DATAPLOT_VERTICAL_DISPERSION) {
            if (graphView.graphAxesView.mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_VERTICAL_DISPERSION) {
                setStackedButtonState(true);
            } else {
                setStackedButtonState(false);
            }
            showStackButton();
        } else {
            barButton.setVisibility(View.GONE);
            stackButton.setVisibility(View.GONE);
        }
    }

    public void showBarButton() {
        barButton.setVisibility(View.VISIBLE);
        stackButton.setVisibility(View.GONE);
    }

    public void showStackButton() {
        stackButton.setVisibility(View.VISIBLE);
        barButton.setVisibility(View.GONE);
    }

    /**
     * Despite the name, this collects every selectable line, in group order, whether or not it is
     * selected.
     */
    public void updateSelectedLines() {
        selectableLines = new ArrayList<>();
        for (int i = 0; i < graphView.thisDataGroup.lines.size(); i ++) {
            DataLine cLine = graphView.thisDataGroup.lines.get(i);
            if (cLine.isSelectable()) {
                selectableLines.add(cLine);
            }
        }
    }

    public void expandGroups() {
        for (int i = 0; i < selectionAdapter.getGroupCount(); i ++ ) {
            selectionList.expandGroup(i);
        }
    }

    public void showLoadingView() {
        // The overlay is moved to the front of its parent so it is drawn above the graph.
        loadingView.getParent().bringChildToFront(loadingView);
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoadingView() {
        loadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * Dark green marks the bar mode as on, and the lighter green marks it as off.
     * setStackedButtonState uses the same colours.
     */
    public void setBarButtonState(boolean barGraphIsOn) {
        if (barGraphIsOn) {
            barButton.setBackgroundColor(getResources().getColor(R.color.agsense_dark_green));
        } else {
            barButton.setBackgroundColor(getResources().getColor(R.color.agsense_green));
        }
    }

    public void setStackedButtonState(boolean stackedGraphIsOn) {
        if (stackedGraphIsOn) {
            stackButton.setBackgroundColor(getResources().getColor(R.color.agsense_dark_green));
        } else {
            stackButton.setBackgroundColor(getResources().getColor(R.color.agsense_green));
        }
    }

    /**
     * Reverses the detail mode of graphTouchedReceiver. The bar and stack buttons are restored
     * through displayButtons, because which one belongs on screen depends on the group and the
     * plot type.
     */
    public void closeGraphDetails() {
        setDefaultLabels();
        upperLabelLayout.setVisibility(View.VISIBLE);
        graphDateButtonView.setVisibility(View.VISIBLE);
        settingsButton.setVisibility(View.VISIBLE);
        currentDateLabel.setVisibility(View.INVISIBLE);
        closeDetailsButton.setVisibility(View.INVISIBLE);
        displayButtons();
        graphView.dismissGraphDetailsView();
    }

    public void setGroupScrolledPosition() {
        // The position comes from groupSelectionAdapter, so its titles and current group have to
        // be set first.
        int scrollPosition = groupSelectionAdapter.getScrollPositionForDataGroup();
        groupRecyclerView.smoothScrollToPosition(scrollPosition);
    }

    public void setDataGroupTitles(ArrayList<String> titles) {
        // A null list is ignored and the previous titles are kept. With one title or none the
        // strip is hidden; otherwise it is shown.
        if (titles != null){
            dataGroupTitles = titles;
            if (titles.size() <= 1) {
                groupRecyclerView.setVisibility(View.GONE);
            } else {
                groupRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    }
}
