/*
 * Draws the app's current unit as a graph and keeps the graph, its title, date label, legend and a
 * bar-button flag in step with local broadcasts. onCreateView reads the unit from the application
 * state and passes it to graphView through updateUnit. It then starts a one-time data download,
 * builds the date formatter and registers six receivers. When the download broadcast arrives,
 * dataDownloaded loads either the whole unit or one cable's group, then rebuilds the legend and
 * title. The selection, date-range and touch receivers change graphView's data group or the
 * legend's label lists in place. onDetach hands the shown data group back to the application.
 */
package net.renraren.wagnetmobile.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.archived.GroupActivity;
import net.renraren.wagnetmobile.dataobjects.DataGroup;
import net.renraren.wagnetmobile.dataobjects.DataLine;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.views.GraphAxesView;
import net.renraren.wagnetmobile.views.GraphDateButtonView;
import net.renraren.wagnetmobile.views.GraphLegendView;
import net.renraren.wagnetmobile.views.GraphView;

/**
 * Shows the current unit's graph with its title, date label and legend. It keeps these in step
 * with local broadcasts that are registered in onCreateView and removed in onDestroyView.
 */
public class GraphFragment extends Fragment {
    /**
     * Sub-views found in onCreateView; all stay null when no current unit exists, and onDetach
     * checks graphView for that case.
     */
    public GraphView graphView;
    public GraphDateButtonView graphDateButtonView;
    public GraphLegendView graphLegendView;
    public TextView titleLabel;
    public TextView currentDateLabel;
    /**
     * Unit read from the application state by updateUnit and dataDownloaded; every receiver and
     * label method reads it, so it must be set before any of them run.
     */
    public Unit thisUnit;
    /**
     * Formats the touched point's time for currentDateLabel; unitSelectedReceiver re-sets its zone
     * when the unit changes.
     */
    public SimpleDateFormat longDateFormatter;
    /**
     * Set by showBarButton and hideBarButton, which then call supportInvalidateOptionsMenu so the
     * host activity rebuilds its menu.
     */
    public boolean canShowBarButton = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_graph, container, false);
        RenraRenApplication appState = (RenraRenApplication) getActivity().getApplicationContext();

        // With no current unit, the bare layout is returned, no view references are kept and no
        // receivers are registered.
        if (appState.getCurrentUnit() == null) {
            return rootView;
        }

        this.graphView = (GraphView) rootView.findViewById(R.id.graphView1);
        this.graphDateButtonView = (GraphDateButtonView) rootView.findViewById(R.id.graphDateButtonView1);
        this.titleLabel = (TextView) rootView.findViewById((R.id.textView1));
        this.currentDateLabel = (TextView) rootView.findViewById((R.id.textView2));
        this.graphLegendView = (GraphLegendView) rootView.findViewById((R.id.graphLegendView1));
        graphLegendView.thisActivity = getActivity();

        // updateUnit must run first because executeDataRequests reads thisUnit. If the unit has no
        // data yet, updateUnit leaves the graph untouched until dataDownloaded fills it.
        updateUnit();
        executeDataRequests();

        TimeZone zone = this.thisUnit.timezone;
        Date theDate = new Date();
        boolean inDLS = zone.inDaylightTime(theDate);
        // The short zone name is taken for whether daylight time applies now, not for the times on
        // the graph.
        String timezoneName = zone.getDisplayName(inDLS, TimeZone.SHORT);
        // Only show the zone when it has a short abbreviation
        if (timezoneName.length() <= 3) {
            this.longDateFormatter = new SimpleDateFormat("MMMM dd, HH:mm zzz");
        }
        else {
            this.longDateFormatter = new SimpleDateFormat("MMMM dd, HH:mm");
        }
        this.longDateFormatter.setTimeZone(this.thisUnit.timezone);

        // Each receiver is keyed to an action from string resources; onDestroyView removes the
        // same six, so adding one here needs a matching unregister there.
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.readingReceiver,
                new IntentFilter(getString(R.string.kDataDownloadedBroadcast)));
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.dateRangeReceiver,
                new IntentFilter(getString(R.string.kDateRangeChangedBroadcast)));
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.dataLineSelectedReceiver,
                new IntentFilter(getString(R.string.kDataLineSelectedBroadcast)));
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.dataGroupSelectedReceiver,
                new IntentFilter(getString(R.string.kDataGroupSelectedBroadcast)));
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.graphTouchedReceiver,
                new IntentFilter(getString(R.string.kGraphTouchedBroadcast)));
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.unitSelectedReceiver,
                new IntentFilter(getString(R.string.kUpdateUnitBroadcast)));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the receivers with the view stops callbacks from touching views that no longer
        // exist and avoids duplicate registration when the view is recreated.
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.unitSelectedReceiver);
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.readingReceiver);
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.dateRangeReceiver);
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.dataLineSelectedReceiver);
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.dataGroupSelectedReceiver);
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.graphTouchedReceiver);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // graphView is null only when onCreateView returned early, so there is no group to hand
        // back.
        if (graphView == null) {
            return;
        }
        ((RenraRenApplication)getActivity().getApplication()).currentDataGroup = graphView.thisDataGroup;
    }

    private BroadcastReceiver readingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (intent.getAction().equals(getActivity().getResources().getString(R.string.kDataDownloadedBroadcast))) {
                // A missing cableNum extra gives -1, which dataDownloaded treats as a refresh of
                // the whole unit.
                Integer cableNumber = intent.getIntExtra("cableNum", -1);
                dataDownloaded(cableNumber);
            }
        }
    };

    private BroadcastReceiver dateRangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // A broadcast with no rangeType re-applies graphView's current range, which just
            // redraws the axes and title.
            RenraRenApplication.dateRangeType rangeType = intent.getExtras() == null ? null : (RenraRenApplication.dateRangeType) intent.getExtras().get("rangeType");
            if (rangeType == null) {
                rangeType = graphView.dateRange;
            }
            graphView.setDateRangeForType(rangeType);
            graphView.graphAxesView.invalidate();
            updateGraphTitle();
        }
    };

    private BroadcastReceiver dataLineSelectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String chosenTitle = intent.getStringExtra("selectedLine");
            // A null title is swapped for an empty string before the lookup; when no line matches,
            // nothing on screen changes.
            if (chosenTitle == null) {
                chosenTitle = "";
            }
            DataLine line = graphView.thisDataGroup.getDataLineByTitle(chosenTitle);
            if (line != null) {
                graphView.updateDataGroupWithSelectedLine(line);
                setDefaultLabels();

                if (thisUnit.canShowBarGraphForDataGroup(graphView.thisDataGroup)) {
                    showBarButton();
                }
                else {
                    hideBarButton();
                }

                updateGraphTitle();
            }
        }
    };

    private BroadcastReceiver dataGroupSelectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String chosenTitle = intent.getStringExtra("selectedGroup");
            // A known group is shown at once and re-announced on the group-updated broadcast. A
            // title with the cable prefix but no loaded group starts a background download for
            // that cable instead.
            DataGroup chosenGroup = thisUnit.getDataGroupByTitle(chosenTitle);
            if (chosenGroup != null) {
                graphView.setDataGroup(chosenGroup);

                Intent groupIntent = new Intent(ctx.getString(R.string.kDataGroupUpdatedBroadcast));
                groupIntent.putExtra("newDataGroup", chosenGroup.title);
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(groupIntent);

                if (thisUnit.canShowBarGraphForDataGroup(graphView.thisDataGroup)) {
                    showBarButton();
                }
                else {
                    hideBarButton();
                }
                setDefaultLabels();
            }
            else if (chosenTitle.startsWith(ctx.getResources().getString(R.string.cable))) {
                // Cable number follows the cable prefix; drop any letters around it
                int cableNum = Integer.parseInt(chosenTitle.substring(6).replaceAll("\\p{Alpha}",""));
                // Reaching this branch requires thisUnit to be a SerialUnit, or the cast throws.
                SerialUnit serialUnit = (SerialUnit) thisUnit;
                RenraRenApplication.GrainBinDataRequestTask task = new RenraRenApplication.GrainBinDataRequestTask(serialUnit, cableNum);
                // The task runs on a plain thread that is not tied to this fragment's lifecycle;
                // the loading view is shown only when the host is a GroupActivity.
                Thread workerThread = new Thread(task);
                workerThread.start();

                if (getActivity() instanceof GroupActivity) {
                    ((GroupActivity)getActivity()).showLoadingView();
                }
            }

            // The title is refreshed after every selection, including one that matched nothing.
            updateGraphTitle();
        }
    };

    private BroadcastReceiver graphTouchedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // touchesEnded defaults to true, so a broadcast without it resets the legend to line
            // names and the date label to the upper-cased legend title.
            Boolean touchesEnded = intent.getBooleanExtra("touchesEnded", true);
            if (touchesEnded) {
                setDefaultLabels();
                currentDateLabel.setText(getActivity().getString(R.string.graph_legend_title).toUpperCase());
            }
            else {
                GraphAxesView axesView = graphView.graphAxesView;
                // Bar graphs show only the value of the bar nearest the touch, which closestBar
                // (default 0) indexes in mBarValues.
                if (axesView.mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_BAR ||
                        axesView.mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_CUMULATIVE_CHANGE_BAR) {
                    int closestBar = intent.getIntExtra("closestBar", 0);
                    Double theValue = (Double) axesView.mBarValues.get(closestBar);
                    // For example, 1234.5 formats as "1,234.50" and -0.456 as "-0.46".
                    NumberFormat formatter = new DecimalFormat("#,##0.00");
                    String displayValue = formatter.format(theValue);
                    ArrayList<String> valueLabels = new ArrayList<String>();
                    valueLabels.add(displayValue);
                    graphLegendView.valueLabels = valueLabels;
                    if (axesView.mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_CUMULATIVE_CHANGE_BAR) {
                        // Color 0 becomes blue when the value is positive and not inverted, or
                        // negative and inverted. Otherwise, including a value of 0, it becomes
                        // red; for example, -3 with mInvertFlag set gives blue.
                        if ((theValue > 0 && !axesView.mInvertFlag) || (theValue < 0 && axesView.mInvertFlag)) {
                            graphLegendView.colors.set(0, Color.BLUE);
                        }
                        else {
                            graphLegendView.colors.set(0, Color.RED);
                        }
                    }
                    graphLegendView.updateLineViews();

                    String lowerString = intent.getStringExtra("lowerString");
                    String upperString = intent.getStringExtra("upperString");
                    // The label joins the bar's bounds from the extras; a missing bound shows as
                    // "null".
                    currentDateLabel.setText(lowerString + " - " + upperString);
                }
                else {
                    int theXID = intent.getIntExtra("thisXID", 0);
                    setLabelsForDate(theXID);

                    int xIDOffset = 0;
                    // Linear scan over the group's time ids; the last match wins, and if none
                    // matches the offset stays 0, so the first time is shown. For example, xids
                    // [10, 20, 30] with theXID 20 gives offset 1.
                    for (int i=0; i < graphView.thisDataGroup.times.xids.length; i++) {
                        if (graphView.thisDataGroup.times.xids[i] == theXID) {
                            xIDOffset = i;
                        }
                    }

                    Date theTime = (Date) graphView.thisDataGroup.times.values[xIDOffset];
                    currentDateLabel.setText(longDateFormatter.format(theTime));
                }
            }
        }
    };

    private BroadcastReceiver unitSelectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // The unit is replaced first so that the formatter's zone and the download request
            // both use the new unit.
            updateUnit();
            longDateFormatter.setTimeZone(thisUnit.timezone);
            executeDataRequests();
        }
    };

    /**
     * Called for the download broadcast. A positive cableNumber switches to the group titled with
     * the cable prefix, a space and the number, and gives the graph the unit only if it has none
     * yet, so the current selection is kept. Any other value, including -1 and 0, resets the graph
     * to the whole unit. The bar button, legend and title are rebuilt in both cases.
     */
    public void dataDownloaded(Integer cableNumber) {
        RenraRenApplication appState = (RenraRenApplication) getActivity().getApplication();
        this.thisUnit = appState.getCurrentUnit();

        if (cableNumber != null && cableNumber > 0) {
            if (this.graphView.thisUnit == null) {
                this.graphView.setUnit(this.thisUnit);
            }

            DataGroup grainBinGroup = this.thisUnit.getDataGroupByTitle(getActivity().getResources().getString(R.string.cable) + " " + cableNumber);
            if (grainBinGroup != null) {
                this.graphView.setDataGroup(grainBinGroup);

                Intent intent = new Intent(getActivity().getString(R.string.kDataGroupUpdatedBroadcast));
                intent.putExtra("newDataGroup", grainBinGroup.title);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        }
        else {
            this.graphView.setUnit(this.thisUnit);
        }

        if (this.thisUnit.canShowBarGraphForDataGroup(this.graphView.thisDataGroup)) {
            showBarButton();
        }
        else {
            hideBarButton();
        }

        setDefaultLabels();
        updateGraphTitle();
    }

    public void executeDataRequests() {
        // The download starts only while the unit reports no executed DATA_REQUEST, so view
        // recreation or a repeated unit broadcast does not fetch again.
        if (!this.thisUnit.hasExecutedRequest(RenraRenApplication.requestType.DATA_REQUEST)) {
            RenraRenApplication.GraphDataRequestTask requestTask = new RenraRenApplication.GraphDataRequestTask(this.thisUnit);

            Thread requestThread = new Thread(requestTask);
            requestThread.start();

            if (this.getActivity() instanceof GroupActivity) {
                ((GroupActivity)getActivity()).showLoadingView();
            }
        }
    }

    public void showBarButton() {
        canShowBarButton = true;
        this.getActivity().supportInvalidateOptionsMenu();
    }

    public void hideBarButton() {
        canShowBarButton = false;
        this.getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Builds one legend entry per plotted line, with the unit's long title as its name and an
     * empty value, so the legend shows names only. createLineViews rebuilds the row views to match
     * the line count. The colors list built here is the one graphTouchedReceiver later edits at
     * index 0.
     */
    public void setDefaultLabels() {
        ArrayList<DataLine> linesToPlot = graphView.graphAxesView.mLinesToPlot;
        int lineCount = linesToPlot.size();
        ArrayList<String> nameLabels = new ArrayList<String>();
        ArrayList<String> valueLabels = new ArrayList<String>();
        ArrayList<Integer> colors = new ArrayList<Integer>();
        for (int i=0; i<lineCount; i++) {
            DataLine thisLine = linesToPlot.get(i);
            String thisNameLabel = "";
            String thisValueLabel = "";
            int lineColor = thisLine.color;

            thisNameLabel = this.thisUnit.getLongTitleForDataLine(thisLine, graphView.thisDataGroup);

            valueLabels.add(thisValueLabel);
            colors.add(lineColor);
            nameLabels.add(thisNameLabel);
        }
        graphLegendView.nameLabels = nameLabels;
        graphLegendView.valueLabels = valueLabels;
        graphLegendView.colors = colors;
        graphLegendView.createLineViews(lineCount);
    }

    /**
     * Fills each plotted line's value at the given time id and keeps the names and colors as they
     * are. updateLineViews is enough because the line count has not changed.
     */
    public void setLabelsForDate(int xIDValue) {
        ArrayList<String> valueLabels = new ArrayList<String>();
        ArrayList<DataLine> linesToPlot = graphView.graphAxesView.mLinesToPlot;
        int lineCount = linesToPlot.size();
        for (int i=0; i<lineCount; i++) {
            DataLine thisLine = linesToPlot.get(i);
            Object[] values = thisLine.values;
            int[] XIDs = thisLine.xids;

            int xidValueOffset = 0;
            // Each line is searched in its own xids, which need not match the group's times. The
            // last match wins, and no match falls back to index 0.
            for (int j=0; j<XIDs.length; j++) {
                if (XIDs[j] == xIDValue) {
                    xidValueOffset = j;
                }
            }

            NumberFormat formatter = new DecimalFormat("#,##0.00");
            // The cast requires each line's values to hold Doubles.
            String displayValue = formatter.format((Double) values[xidValueOffset]);

            valueLabels.add(displayValue);
        }
        graphLegendView.valueLabels = valueLabels;
        graphLegendView.updateLineViews();
    }

    /**
     * Always replaces thisUnit, but returns before touching the views when the unit has no data
     * yet, leaving the old graph, date buttons, legend and title in place.
     */
    public void updateUnit() {
        RenraRenApplication appState = (RenraRenApplication) getActivity().getApplication();
        thisUnit = appState.getCurrentUnit();
        if (thisUnit.data == null || thisUnit.data.size() <= 0) {
            return;
        }
        this.graphView.setUnit(this.thisUnit);
        // Date buttons are synced to the range the graph holds once the unit is set.
        this.graphDateButtonView.setButtonStatesForDateRange(this.graphView.dateRange);
        setDefaultLabels();
        updateGraphTitle();
    }

    public void updateGraphTitle() {
        // The title depends on the group, plot type and date range together. Upper-casing with
        // Locale.US keeps the result the same whatever the device locale.
        String theTitle = this.thisUnit.getGraphTitleForDataGroup(this.graphView.thisDataGroup, this.graphView.graphAxesView.mGraphType, this.graphView.dateRange);
        this.titleLabel.setText(theTitle.toUpperCase(Locale.US));

    }
}
