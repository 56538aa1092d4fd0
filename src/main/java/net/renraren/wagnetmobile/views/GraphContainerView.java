package net.renraren.wagnetmobile.views;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.GlanceActivity;
import net.renraren.wagnetmobile.adapters.GraphSelectionAdapter;
import net.renraren.wagnetmobile.adapters.GroupSelectionAdapter;
import net.renraren.wagnetmobile.dataobjects.DataGroup;
import net.renraren.wagnetmobile.dataobjects.DataLine;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.GrainBinDataRequestTask;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.GraphDataRequestTask;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.SendGraphDefaultsTask;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.dataGroupType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.dataPlotType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.dateRangeType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.measurementType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.requestType;

// manages the container interface which includes GraphView,
// GraphSelectionAdapter, GroupSelectionAdapater, GraphDateButtonView
// this view will handle most of the calculations and management
// of the user's selections and actions
public class GraphContainerView extends LinearLayout implements View.OnClickListener {

	public GlanceActivity thisActivity;
	public Unit thisUnit;
	public GraphView graphView;
	public LinearLayout graphDateButtonLayout;
	public GraphDateButtonView graphDateButtonView;
	public ExpandableListView selectionList;
	public RecyclerView groupRecyclerView;
	public GraphSelectionAdapter selectionAdapter;
	public GroupSelectionAdapter groupSelectionAdapter;

	public TextView currentDateLabel;
	public ImageButton closeDetailsButton;
	public ImageButton barButton;
	public ImageButton stackButton;
	public ImageButton settingsButton;

	// this will track DataLines that are in the selection
	// only, we don't want to show other sensor types in
	// the detail view
	public ArrayList<DataLine> selectableLines = new ArrayList<DataLine>();

	// this array list tracks the actual values (in String form)
	// that will be displayed by the sensor names
	public ArrayList<String> sensorValueLabels = new ArrayList<String>();

	// determine whether or not the bar graph button
	// should be visible
	public boolean canShowBarButton = false;

	// this intent will be used to keep track of currentDataGroups
	// and other set up variables
	public Intent data = null;

	public GraphContainerView(Activity a) {
		super(a);
		//inflate and initialize your view here
		//You're constructing a view in code here
		initView(a);
	}

	public GraphContainerView(Activity a, AttributeSet attrs) {
		super(a, attrs);
		//inflate your view here
		//Construct your view from an XML definition
		initView(a);
	}

	// initializes all of the subviews of the graph container view
	// and sets up event listeners to respond to user interactions
	private void initView(Activity a) {
		// The cast requires a GlanceActivity; any other Activity throws ClassCastException.
		thisActivity = (GlanceActivity) a;
		// we need to inflate this view
		View currentView = View.inflate(thisActivity, R.layout.view_graph_container, this);

		// initialize the subviews
		graphView = (GraphView) currentView.findViewById(R.id.graphView1);
		graphDateButtonLayout = (LinearLayout) currentView.findViewById(R.id.graph_date_button_layout);
		graphDateButtonView = (GraphDateButtonView) currentView.findViewById(R.id.graphDateButtonView1);
		selectionList = (ExpandableListView) currentView.findViewById(R.id.graph_selection_list);
		currentDateLabel = (TextView) currentView.findViewById(R.id.current_date_label);
		closeDetailsButton = (ImageButton) currentView.findViewById(R.id.close_details_button);
		barButton = (ImageButton) currentView.findViewById(R.id.bar_button);
		stackButton = (ImageButton) currentView.findViewById(R.id.stack_button);
		settingsButton = (ImageButton) currentView.findViewById(R.id.settings_button);

		barButton.setOnClickListener(this);
		stackButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
		closeDetailsButton.setOnClickListener(this);

		// we use a recycler view to show the group selection list
		groupRecyclerView = (RecyclerView) currentView.findViewById(R.id.group_recylcer_view);

		// we use an expandable list view to show the dataline selection list
		if (selectionAdapter == null) {
			selectionAdapter = new GraphSelectionAdapter(thisActivity);
			selectionList.setAdapter(selectionAdapter);
			selectionAdapter.shouldColorChildView = true;
		} else {
			selectionList.setAdapter(selectionAdapter);
		}
		// Removes the default expand arrow from the expandable list.
		selectionList.setGroupIndicator(null);

		// we use a recycler view for the group selection
		if (groupSelectionAdapter == null) {
			groupSelectionAdapter = new GroupSelectionAdapter(thisActivity);
			groupRecyclerView.setAdapter(groupSelectionAdapter);
		} else {
			groupRecyclerView.setAdapter(groupSelectionAdapter);
		}

		// Group titles scroll horizontally as tabs.
		LinearLayoutManager groupRecyclerLayoutManager = new LinearLayoutManager(thisActivity, LinearLayoutManager.HORIZONTAL, false);
		groupRecyclerView.setLayoutManager(groupRecyclerLayoutManager);

		addObservers();
	}

	// if a parent view uses this graph container view then they will initialize
	// values with an intent, this method will properly setup the graph container view
	// for the information packaged with the intent
	public void initWithIntent(Intent newData) {

		// The intent is cloned so later changes to the caller's intent do not reach this view. The
		// copy is kept in data, which dataDownloaded re-applies and then sets to null.
		data = (Intent) newData.clone();

		thisUnit = ((RenraRenApplication) thisActivity.getApplication()).getCurrentUnit();
		Bundle extras = data.getExtras();
		String currentDataGroupTitle = extras.getString("currentDataGroup");
		DataGroup currentDataGroup = thisUnit.getDataGroupByTitle(currentDataGroupTitle);

		if (currentDataGroup == null) {
			// if the data group is null then we need to download data before proceeding
			executeDataRequests();
		} else {

			RenraRenApplication.dateRangeType rType = (RenraRenApplication.dateRangeType) extras.get("rangeType");

			// getLong returns 0 when a key is missing, so an absent range falls back to the epoch.
			long startDateTimeInMillis = extras.getLong("rangeStart");
			long endDateTimeInMillis = extras.getLong("rangeEnd");

			Date sDate = new Date();
			sDate.setTime(startDateTimeInMillis);

			Date eDate = new Date();
			eDate.setTime(endDateTimeInMillis);

			RenraRenApplication.dataPlotType gType = (RenraRenApplication.dataPlotType) extras.get("graphType");

			// Only overrides the group's selected lines when the intent carries them; otherwise
			// the group keeps its own selection.
			if (extras.get("selectedLines") != null) {
				currentDataGroup.selectedLines = (ArrayList) extras.get("selectedLines");
			}

			graphView.graphAxesView.mLinesToPlot = currentDataGroup.getSelectedDataLines();
			graphView.graphAxesView.mGraphType = gType;

			graphView.thisUnit = thisUnit;
			graphView.setDataGroup(currentDataGroup, false);
			graphView.setDateRangeForType(rType, sDate, eDate);

			// invert flag test
			if (extras.get("invertFlag") != null) {
				graphView.graphAxesView.mInvertFlag = extras.getBoolean("invertFlag");
			} else {
				// the default invert flags should be assigned to the graph view
				boolean invertFlag = thisUnit.shouldPlotInvertedForDataGroup(currentDataGroup);
				graphView.graphAxesView.mInvertFlag = invertFlag;
			}
			// Must follow setDataGroup, since it reads graphView.thisDataGroup.
			updateSelectedLines();
			graphDateButtonView.setButtonStatesForDateRange(rType);
			setButtonVisibility();

			setDataGroupTitles(thisUnit.getDataGroupTitles());
			groupSelectionAdapter.setThisDataGroup(currentDataGroup);
			// scroll to an item that is visible and not the first or last, if possible
			setGroupScrolledPosition();
			groupSelectionAdapter.notifyDataSetChanged();

			selectionAdapter.dataGroupTitles = thisUnit.getDataGroupTitles();
			selectionAdapter.sensorValueLabels = sensorValueLabels;
			selectionAdapter.setDataGroup(currentDataGroup);
			selectionAdapter.notifyDataSetChanged();

			// loop through and open all expandable groups by default
			expandGroups();
		}
	}

	// this method will manage a subset of dataLines
	// to properly create the sensorValueLabels
	public void updateSelectedLines() {
		// Always a new list. It stays empty if the graph, its group or the group's lines are null,
		// and null entries are skipped.
		selectableLines = new ArrayList<DataLine>();
		DataLine tmpLine;
		if (graphView != null) {
			if (graphView.thisDataGroup != null) {
				if (graphView.thisDataGroup.lines != null) {
					for (int i=0; i<graphView.thisDataGroup.lines.size(); i++) {
						tmpLine = graphView.thisDataGroup.lines.get(i);
						if (tmpLine != null) {
							if (tmpLine.isSelectable()) {
								selectableLines.add(tmpLine);
							}
						}
					}
				}
			}
		}
	}

	// set all of the default sensor labels to ""
	public void setDefaultLabels() {

		sensorValueLabels = new ArrayList<String>();

		// Rebuilds the selectable lines only when the list is empty. If it stays empty, the label
		// list stays empty too.
		if (selectableLines.size() == 0) {
			updateSelectedLines();
		}
		// Labels are index-aligned with selectableLines, so label i always belongs to
		// selectableLines.get(i).
		for (int i=0; i<selectableLines.size(); i++) {
			sensorValueLabels.add("");
		}

		// setDefaultLabels builds a new list on every call, so the adapter must be pointed at it
		// again. Otherwise the adapter keeps showing the old list.
		selectionAdapter.sensorValueLabels = sensorValueLabels;
		selectionAdapter.notifyDataSetChanged();
	}

	// attach all of the observers for graph container view
	public void addObservers() {
		// Unregister first so that calling addObservers twice never leaves a receiver registered
		// twice. A doubly registered receiver would handle each broadcast twice. Unregistering a
		// receiver that was never registered does nothing.
		removeObservers();

		LocalBroadcastManager.getInstance(thisActivity).registerReceiver(readingReceiver, new IntentFilter(thisActivity.getString(R.string.kDataDownloadedBroadcast)));
		LocalBroadcastManager.getInstance(thisActivity).registerReceiver(dateRangeReceiver, new IntentFilter(thisActivity.getString(R.string.kDateRangeChangedBroadcast)));
		LocalBroadcastManager.getInstance(thisActivity).registerReceiver(dataLineSelectedReceiver, new IntentFilter(thisActivity.getString(R.string.kDataLineSelectedBroadcast)));
		LocalBroadcastManager.getInstance(thisActivity).registerReceiver(dataGroupSelectedReceiver, new IntentFilter(thisActivity.getString(R.string.kDataGroupSelectedBroadcast)));
		LocalBroadcastManager.getInstance(thisActivity).registerReceiver(dataGroupUpdateReceiver, new IntentFilter(thisActivity.getString(R.string.kDataGroupUpdatedBroadcast)));
		LocalBroadcastManager.getInstance(thisActivity).registerReceiver(graphTouchedReceiver, new IntentFilter(thisActivity.getString(R.string.kGraphTouchedBroadcast)));
	}

	// removes all observers for graph container view
	public void removeObservers() {
		LocalBroadcastManager.getInstance(thisActivity).unregisterReceiver(readingReceiver);
		LocalBroadcastManager.getInstance(thisActivity).unregisterReceiver(dateRangeReceiver);
		LocalBroadcastManager.getInstance(thisActivity).unregisterReceiver(dataLineSelectedReceiver);
		LocalBroadcastManager.getInstance(thisActivity).unregisterReceiver(dataGroupSelectedReceiver);
		LocalBroadcastManager.getInstance(thisActivity).unregisterReceiver(dataGroupUpdateReceiver);
		LocalBroadcastManager.getInstance(thisActivity).unregisterReceiver(graphTouchedReceiver);
	}

	// accesses the groupSelectionAdapter to calculate the position
	// to be displayed in the group RecyclerView
	public void setGroupScrolledPosition() {
		int groupScrolledPosition = groupSelectionAdapter.getScrollPositionForDataGroup();
		groupRecyclerView.smoothScrollToPosition(groupScrolledPosition);
	}

	// sets an ArrayList<String> into the group selection adapater
	// and if there is more than one group then it will show the recycler view
	public void setDataGroupTitles(ArrayList<String> titles) {
		if (titles != null) {
			groupSelectionAdapter.setDataGroupTitles(titles);
			// Zero or one title hides the group row since there is nothing to switch to. A null
			// list leaves the adapter and visibility unchanged.
			if (titles.size() <= 1) {
				groupRecyclerView.setVisibility(GONE);
			} else {
				groupRecyclerView.setVisibility(VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// if we touched the bar button, switch the view to
		// a bar graph, if it is selected, switch back to line
		if (view == barButton) {
			// switch to bar graph
			if (graphView.graphAxesView.mGraphType != dataPlotType.DATAPLOT_BAR && graphView.graphAxesView.mGraphType != dataPlotType.DATAPLOT_CUMULATIVE_CHANGE_BAR) {
				setBarButtonState(true);
				// Soil sensor groups use the cumulative change bar instead of the plain bar.
				if (graphView.thisDataGroup.type == dataGroupType.DATAGROUP_SOIL_SENSORS) {
					graphView.setGraphType(dataPlotType.DATAPLOT_CUMULATIVE_CHANGE_BAR);
				} else {
					graphView.setGraphType(dataPlotType.DATAPLOT_BAR);
				}
			} else {
				// switch back to line
				setBarButtonState(false);
				graphView.setGraphType(dataPlotType.DATAPLOT_LINE);
			}
		} else if (view == stackButton) {
			if (graphView.graphAxesView.mGraphType != dataPlotType.DATAPLOT_VERTICAL_DISPERSION) {
				setStackedButtonState(true);
				graphView.setGraphType(dataPlotType.DATAPLOT_VERTICAL_DISPERSION);
				// set up the unit's current soil plot type
				thisUnit.currentSoilPlotType = dataPlotType.DATAPLOT_VERTICAL_DISPERSION;
			} else {
				setStackedButtonState(false);
				graphView.setGraphType(dataPlotType.DATAPLOT_LINE);
				// set up the unit's current soil plot type
				thisUnit.currentSoilPlotType = dataPlotType.DATAPLOT_LINE;
			}
		} else if (view == settingsButton) {
			// present the graph settings activity
			thisActivity.presentGraphSettingsActivity();
		} else if (view == closeDetailsButton) {
			// dismiss the graph details view
			closeGraphDetails();
		}
	}

	// This method is called after new data has come in, if cableNum is not positive it will just refresh
	// the list of data that we have on the screen
	public void dataDownloaded(Integer cableNum) {

		// handles processing and calculations after
		// the data has been downloaded
		thisUnit = ((RenraRenApplication) thisActivity.getApplication()).getCurrentUnit();

		// A positive cableNum means a grain bin cable was downloaded. Null, zero or negative,
		// including the -1 sent when the extra is missing, takes the plain refresh path.
		if (cableNum != null && cableNum > 0) {
			// data for a grain bin cable has been downloaded
			if (graphView.thisUnit == null) {
				graphView.setUnit(thisUnit);
				updateSelectedLines();
				setDataGroupTitles(thisUnit.getDataGroupTitles());

				groupSelectionAdapter.setThisDataGroup(graphView.thisDataGroup);
				// scroll to an item that is visible and not the first or last, if possible
				setGroupScrolledPosition();
				selectionAdapter.setDataGroup(graphView.thisDataGroup);
				selectionAdapter.dataGroupTitles = thisUnit.getDataGroupTitles();
			} else {
				// use the data to set up the view
				if (data != null) {
					initWithIntent(data);
				}
			}

			// User just downloaded data for a cable change, we need to retrieve
			// the current data group and set it here
			DecimalFormat cableFormat = new DecimalFormat("#,##0");
			// Rebuilds the group title from the cable label, a space and the grouped number, e.g.
			// cable 3 gives "<cable label> 3". It must match the titles the unit stores for cable
			// groups.
			String currentDataGroupTitle = thisActivity.getResources().getString(R.string.cable) + " " + cableFormat.format(cableNum);

			DataGroup currentDataGroup = thisUnit.getDataGroupByTitle(currentDataGroupTitle);

			if (currentDataGroup != null) {
				graphView.setDataGroup(currentDataGroup);
				updateSelectedLines();
				// Also received by this view's own dataGroupUpdateReceiver, which refreshes both
				// adapters for the new group.
				Intent intent = new Intent(thisActivity.getString(R.string.kDataGroupUpdatedBroadcast));
				intent.putExtra("newDataGroup", currentDataGroup.title);
				LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
			}

		} else {
			if (graphView.thisUnit == null) {
				graphView.setUnit(thisUnit);
				setDataGroupTitles(thisUnit.getDataGroupTitles());

				if (graphView.thisDataGroup != null) {
					groupSelectionAdapter.setThisDataGroup(graphView.thisDataGroup);
				}
				// scroll to an item that is visible and not the first or last, if possible
				setGroupScrolledPosition();
				selectionAdapter.setDataGroup(graphView.thisDataGroup);
				selectionAdapter.dataGroupTitles = thisUnit.getDataGroupTitles();
				updateSelectedLines();
			} else {
				// use the data to set up the view
				if (data != null && thisUnit.getDataGroupByTitle(data.getStringExtra("currentDataGroup")) != null) {
					initWithIntent(data);
				} else {
					graphView.graphAxesView.invalidate();
				}
			}
		}

		graphDateButtonView.setButtonStatesForDateRange(graphView.dateRange);
		setButtonVisibility();

		// loadingBarView
		if (thisActivity.loadingBarView.isActive) {
			// first change the settings
			String title = thisActivity.getString(R.string.download_complete);
			thisActivity.loadingBarView.setViewModel(title, false, false, true, R.drawable.green_checkmark, R.color.agsense_light_green);
			// then dismiss the view after a one second delay
			thisActivity.loadingBarView.dismiss(1000);
		}

		// Clear the saved intent so a later download does not re-apply the same setup.
		data = null;
	}

	// If the data has been updated, then make sure to update all our views
	public void updateUnit() {

		thisUnit = ((RenraRenApplication) thisActivity.getApplication()).getCurrentUnit();

		// Nothing changes unless the unit has at least one data entry.
		if (thisUnit.data != null) {
			if (thisUnit.data.size() > 0) {
				graphView.setUnit(thisUnit);

				graphDateButtonView.setButtonStatesForDateRange(graphView.dateRange);
				setButtonVisibility();

				setDefaultLabels();
			}
		}
	}

	/**
	 * Requests graph data for the current date range if it hasn't been downloaded yet,
	 * otherwise just refreshes the display.
	 */
	public void executeDataRequests() {

		// Stays true only when a download thread was started. In that case this method does no
		// refresh; any other path refreshes the display at once through dataDownloaded(-1).
		boolean healthyFlag = true;

		// make sure that data has been downloaded for this unit
		// if it hasn't we need to execute a request for data
		if (!thisUnit.hasExecutedRequest(requestType.DATA_REQUEST)) {
			GraphDataRequestTask graphDataRequest = new RenraRenApplication.GraphDataRequestTask(thisUnit);
			// Requests run on a plain background thread, never on the UI thread.
			new Thread(graphDataRequest).start();

			// loadingBarView
			String title = thisActivity.getString(R.string.downloading_data_title);
			thisActivity.loadingBarView.setViewModel(title, false, true, false, -1, R.color.agsense_light_green);
			thisActivity.loadingBarView.show();

		} else {

			// if this is a tracker connection, then we don't have to check for data
			if (thisUnit.isTrackerSP()) {
				// we have already downloaded all the data we need
				healthyFlag = false;
			} else {
				GraphAxesView gav = graphView.graphAxesView;
				if (gav != null) {
					// we have already downloaded data for this unit and we need to check the date range
					if (gav.mFirstDate != null && gav.mLastDate != null && graphView.thisDataGroup != null) {

						if (!graphView.thisDataGroup.containsDataForRange(gav.mFirstDate, gav.mLastDate)) {

							// if we contain grain bin cable data, we will execute differently
							if (graphView.thisDataGroup.containsGrainBinCableData()) {
								String cableLabel = thisActivity.getResources().getString(R.string.cable);
								// Takes the text after the cable label and its following space,
								// then strips letters. For "<cable label> 3" this leaves "3". Any
								// other leftover character makes parseInt throw
								// NumberFormatException.
								String cablePossible = graphView.thisDataGroup.title.substring(cableLabel.length()+1).replaceAll("\\p{Alpha}", "");
								int cableNum = Integer.parseInt(cablePossible);
								// Grain bin requests need a SerialUnit; any other Unit subtype
								// throws ClassCastException here.
								GrainBinDataRequestTask grainBinDataRequest = new GrainBinDataRequestTask((SerialUnit)thisUnit, gav.mFirstDate, gav.mLastDate, cableNum);
								new Thread(grainBinDataRequest).start();
							} else {
								GraphDataRequestTask graphDataRequest = new GraphDataRequestTask(thisUnit, gav.mFirstDate, gav.mLastDate);
								new Thread(graphDataRequest).start();
							}

							// loadingBarView
							String title = thisActivity.getString(R.string.downloading_data_title);
							thisActivity.loadingBarView.setViewModel(title, false, true, false, -1, R.color.agsense_light_green);
							thisActivity.loadingBarView.show();

						} else {
							healthyFlag = false;
						}

					} else {
						healthyFlag = false;
					}
				} else {
					healthyFlag = false;
				}
			}
		}

		if (!healthyFlag) {
			// if we make it here, then we just want to refresh the display and not do anything further
			dataDownloaded(-1);
		}

	}

	// based on what type of graph group is loaded we will
	// set the correct button view properly
	public void setButtonVisibility() {

		// With no group both buttons are hidden, and the checks below never touch a null group.
		if (graphView.thisDataGroup == null) {
			barButton.setVisibility(View.GONE);
			stackButton.setVisibility(View.GONE);
			return;
		}

		// The bar button takes precedence. The stack button is only offered when bars are not
		// allowed and the group's default plot is vertical dispersion.
		if (thisUnit.canShowBarGraphForDataGroup(graphView.thisDataGroup)) {

			// highlight the bar button if a bar graph is showing
			if (graphView.graphAxesView.mGraphType == dataPlotType.DATAPLOT_BAR || graphView.graphAxesView.mGraphType == dataPlotType.DATAPLOT_CUMULATIVE_CHANGE_BAR) {
				setBarButtonState(true);
			} else {
				setBarButtonState(false);
			}

			showBarButton();

		} else {
			// the current dataGroup has a default plot type that requires the stacked button
			if (graphView.thisDataGroup.getDefaultDataPlotType() == dataPlotType.DATAPLOT_VERTICAL_DISPERSION) {
				if (graphView.graphAxesView.mGraphType == dataPlotType.DATAPLOT_VERTICAL_DISPERSION) {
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
	}

	// shows the bar button and hides the stack button
	public void showBarButton() {
		barButton.setVisibility(View.VISIBLE);
		stackButton.setVisibility(View.GONE);
	}

	// shows the stack button and hides the bar button
	public void showStackButton() {
		stackButton.setVisibility(View.VISIBLE);
		barButton.setVisibility(View.GONE);
	}

	// fills the sensor value labels with each plotted line's
	// value at the given xid
	public void setLabelsForDate(int xid) {

		// This must run first. It sizes sensorValueLabels to one entry per selectable line, and
		// the set(i, ...) calls below would throw IndexOutOfBoundsException on a shorter list.
		setDefaultLabels();
		ArrayList<DataLine> tmpLinesToPlot = graphView.graphAxesView.mLinesToPlot;
		DataLine tmpDataLine;
		double gridValue;

		for (int i=0; i<selectableLines.size(); i++) {
			tmpDataLine = selectableLines.get(i);
			if (!linesToPlotContainsLine(tmpDataLine)) {
				continue;
			}

			Object [] thisDataLineValues = tmpDataLine.values;
			int [] thisDataLineXIDs = tmpDataLine.xids;

			// If xid is not in this line's xids, index 0 is used, so the first value is shown. If
			// xid appears more than once, the last match wins.
			int desiredIndex = 0;

			for (int j=0; j<thisDataLineXIDs.length; j++) {
				if (thisDataLineXIDs[j] == xid) {
					desiredIndex = j;
				}
			}
			// Unboxing cast, so values must hold Double objects at this index.
			gridValue = (double) thisDataLineValues[desiredIndex];
			String finalValue = "";
			// -99999 marks a missing value
			if (gridValue != -99999) {

				// Flow rate data lines need special treatment
				RenraRenApplication.measurementType valueMeasurementType = thisUnit.getMeasurementTypeForDataLine(tmpDataLine);
				if (valueMeasurementType == measurementType.MEASUREMENT_FLOW_RATE) {
					// The pattern is a dot followed by one zero per significant digit. With 2
					// digits the pattern is ".00", so 3.14159 formats as "3.14" and 0.5 as ".50",
					// with no leading zero.
					String df = "";
					if (valueMeasurementType.getSignificantDigits() > 0) {
						df += ".";
						for (int k=0; k<valueMeasurementType.getSignificantDigits(); k++) {
							df += "0";
						}
					}
					NumberFormat formatter = new DecimalFormat(df);
					finalValue = formatter.format((double) thisDataLineValues[desiredIndex]);
				} else {
					// All other measurements use two decimals with grouping, e.g. 1234.5 becomes
					// "1,234.50".
					NumberFormat formatter = new DecimalFormat("#,##0.00");
					finalValue = formatter.format((double) thisDataLineValues[desiredIndex]);
				}
			}

			sensorValueLabels.set(i, finalValue);
		}
	}

	// based on whether or not the lines to plot contain a certain line, returns whether or not the line is plotted
	public boolean linesToPlotContainsLine(DataLine thisLine) {
		ArrayList<DataLine> tmpLinesToPlot = graphView.graphAxesView.mLinesToPlot;
		// Matches by equals first, then by gid, so a different DataLine object with the same gid
		// still counts as plotted.
		if (tmpLinesToPlot.contains(thisLine)) {
			return true;
		} else {
			for (int j=0; j<tmpLinesToPlot.size(); j++) {
				if (tmpLinesToPlot.get(j).gid == thisLine.gid) {
					// a line with a matching gid counts as plotted
					return true;
				}
			}
		}
		return false;
	}

	// sets all of the groups to expanded by default
	public void expandGroups() {
		// Every group is expanded so all lines are visible without tapping.
		int groupCount = selectionAdapter.getGroupCount();
		for (int i=0; i<groupCount; i++) {
			selectionList.expandGroup(i);
		}
	}

	// sets the state of the bar graph button on or off
	public void setBarButtonState(boolean on) {
		if (on) {
			barButton.setBackgroundColor(getResources().getColor(R.color.agsense_dark_green));
		} else {
			barButton.setBackgroundColor(getResources().getColor(R.color.agsense_green));
		}
	}

	// sets the state of the stacked button on or off
	public void setStackedButtonState(boolean on) {
		if (on) {
			stackButton.setBackgroundColor(getResources().getColor(R.color.agsense_dark_green));
		} else {
			stackButton.setBackgroundColor(getResources().getColor(R.color.agsense_green));
		}
	}

	// hides the graph details label when the user taps on the close
	// details button
	public void closeGraphDetails() {
		// Hides the cursor details and restores the date buttons, then blanks all value labels.
		currentDateLabel.setVisibility(View.GONE);
		closeDetailsButton.setVisibility(View.GONE);
		graphDateButtonLayout.setVisibility(View.VISIBLE);
		setDefaultLabels();
		graphView.dismissGraphDetailsView();
	}

	/////////////////////////////
	// OBSERVERS
	/////////////////////////////

	// each of the broadcast receivers are linked to
	// a class observer method that will obtain the user's
	// selections and adjust the views accordingly

	// this will tell us that the new data has arrived
	private BroadcastReceiver readingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(thisActivity.getResources().getString(R.string.kDataDownloadedBroadcast))) {
				// -1 when the extra is absent, which dataDownloaded treats as a plain refresh.
				Integer cableNum = intent.getIntExtra("cableNum", -1);
				dataDownloaded(cableNum);
			}
		}
	};

	// the date range has changed, update the graph and request any missing data
	private BroadcastReceiver dateRangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// get what our final selection was
			dateRangeType rType = (dateRangeType) intent.getExtras().get("rangeType");

			// if it is null, just retain the current date range
			if (rType == null) {
				rType = graphView.dateRange;
			}

			// Only the range changes here; executeDataRequests below then fetches any data the new
			// range lacks.
			graphView.setDateRangeForType(rType);

			graphView.graphAxesView.invalidate();

			// now we need to make sure that all the data we need has been downloaded
			executeDataRequests();
		}
	};

	// receives notification when the user selects or deselects
	// a data line and needs to update the graph
	private BroadcastReceiver dataLineSelectedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// A null title is replaced so the lookup below is never passed null.
			String dataLineTitle = intent.getStringExtra("selectedLine");
			if (dataLineTitle == null) {
				dataLineTitle = "";
			}

			DataLine selectedDataLine = graphView.thisDataGroup.getDataLineByTitle(dataLineTitle);

			if (selectedDataLine != null) {
				graphView.updateDataGroupWithSelectedLine(selectedDataLine);
				setButtonVisibility();
				closeGraphDetails();
				updateSelectedLines();
			}

			// persist the selected lines as the graph defaults

			// grab the currently selected data lines of the current data group
			ArrayList<DataLine> selectedDataLines = selectionAdapter.thisDataGroup.getSelectedDataLines();
			// create a map for sending data to the API endpoint
			HashMap<String, Object> postMap = new HashMap<>();
			// add the appropriate key/value pair
			postMap.put(context.getString(R.string.kPCGraphDefaultLines), selectedDataLines);
			// init our send graph defaults task
			SendGraphDefaultsTask sendDefaultsTask = new SendGraphDefaultsTask(thisUnit, postMap);
			// execute the task in a thread
			new Thread(sendDefaultsTask).start();
		}
	};

	// receives notification when the user selects a
	// different data group and changes the graph
	private BroadcastReceiver dataGroupSelectedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String dataGroupTitle = intent.getStringExtra("selectedGroup");

			DataGroup selectedDataGroup = thisUnit.getDataGroupByTitle(dataGroupTitle);

			if (selectedDataGroup != null) {

				graphView.setDataGroup(selectedDataGroup);
				updateSelectedLines();
				// Other listeners, including this view's dataGroupUpdateReceiver, refresh their
				// group selection from this broadcast.
				Intent dataGroupUpdatedIntent = new Intent(context.getString(R.string.kDataGroupUpdatedBroadcast));
				// add the new dataGroup's title to the intent
				dataGroupUpdatedIntent.putExtra("newDataGroup", selectedDataGroup.title);
				// make sure that all other views respond to our changes
				LocalBroadcastManager.getInstance(context).sendBroadcast(dataGroupUpdatedIntent);

				setButtonVisibility();
				closeGraphDetails();

				setDefaultLabels();

				executeDataRequests();

			} else {
				// if a cable without downloaded data was selected we need to download its data
				if (dataGroupTitle.startsWith(context.getResources().getString(R.string.cable))) {
					// Same title parsing as in executeDataRequests: skip the cable label plus one
					// space, strip letters, parse the rest as the cable number.
					String selectedCableCount = dataGroupTitle.substring(context.getResources().getString(R.string.cable).length()+1);
					selectedCableCount = selectedCableCount.replaceAll("\\p{Alpha}", "");
					int cableCount = Integer.parseInt(selectedCableCount);

					SerialUnit selectedUnit = (SerialUnit) thisUnit;
					// need to download data for the group that was selected
					RenraRenApplication.GrainBinDataRequestTask dataReq = new RenraRenApplication.GrainBinDataRequestTask(selectedUnit, graphView.graphAxesView.mFirstDate, graphView.graphAxesView.mLastDate, cableCount);
					new Thread(dataReq).start();

					// loadingBarView
					String title = thisActivity.getString(R.string.downloading_data_title);
					thisActivity.loadingBarView.setViewModel(title, false, true, false, -1, R.color.agsense_light_green);
					thisActivity.loadingBarView.show();
				}
			}
		}
	};

	// receives notification when a new dataGroup becomes active and then the group
	// selection adapter needs to update its tab
	private BroadcastReceiver dataGroupUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(thisActivity.getResources().getString(R.string.kDataGroupUpdatedBroadcast))) {

				// refresh the reference to the current unit
				RenraRenApplication mainApp = (RenraRenApplication) thisActivity.getApplication();
				thisUnit = mainApp.getCurrentUnit();

				// get the title of the new data group that we switching to
				String newDataGroupTitle = intent.getStringExtra("newDataGroup");

				DataGroup newDataGroup = thisUnit.getDataGroupByTitle(newDataGroupTitle);
				if (newDataGroup != null) {

					// step A: update the data group titles in the group selection adapter
					setDataGroupTitles(thisUnit.getDataGroupTitles());

					// update the group selection adapter
					groupSelectionAdapter.setThisDataGroup(newDataGroup);
					// scroll to an item that is visible and not the first or last, if possible
					setGroupScrolledPosition();
					// let the recycler view know that we've updated the data, so it can animate any changes
					groupSelectionAdapter.notifyDataSetChanged();

					// step B: update the dataGroupTitles for the selection adapter
					// in this way, the dataLine selection will automatically update
					selectionAdapter.dataGroupTitles = thisUnit.getDataGroupTitles();
					selectionAdapter.setDataGroup(newDataGroup);
					// make the view update the adapter views as well
					selectionAdapter.notifyDataSetChanged();

					// lastly, expand the groups again by default
					expandGroups();
				}
			}
		}
	};

	// this observer will be used to track when the user scrolls along
	// the graph and we need to move the cursor
	private BroadcastReceiver graphTouchedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Defaults to true, so a broadcast without the extra only refreshes the labels and
			// does not open the details row.
			boolean touchesEnded = intent.getBooleanExtra("touchesEnded", true);

			if (!touchesEnded) {

				currentDateLabel.setVisibility(View.VISIBLE);
				closeDetailsButton.setVisibility(View.VISIBLE);
				graphDateButtonLayout.setVisibility(View.GONE);

				// check for a bar graph
				if (graphView.graphAxesView.mGraphType == dataPlotType.DATAPLOT_BAR || graphView.graphAxesView.mGraphType == dataPlotType.DATAPLOT_CUMULATIVE_CHANGE_BAR) {

					int closestBar = intent.getIntExtra("closestBar", 0);
					// Every plotted line gets the same label, the value of the bar nearest the
					// touch.
					double barDouble = (Double) graphView.graphAxesView.mBarValues.get(closestBar);
					NumberFormat formatter = new DecimalFormat("#,##0.00");
					String barString = formatter.format(barDouble);

					setDefaultLabels();
					DataLine tmpDataLine;
					for (int i=0; i<selectableLines.size(); i++) {
						tmpDataLine = selectableLines.get(i);
						if (!linesToPlotContainsLine(tmpDataLine)) {
							continue;
						}
						sensorValueLabels.set(i, barString);
					}

					String lowerString = intent.getStringExtra("lowerString");
					currentDateLabel.setText(lowerString);

				} else {

					int xid = intent.getIntExtra("thisXID", 0);
					setLabelsForDate(xid);

					SimpleDateFormat df = new SimpleDateFormat("EEEE, MMMM dd, h:mm a");
					// Times are shown in the unit's time zone, with the full weekday, full month
					// name, two-digit day and 12-hour clock.
					df.setTimeZone(thisUnit.timezone);

					// then take the Object and cast it to a Date Object
					int tmpIndex = 0;
					// Finds the time entry for xid. It falls back to index 0 when xid is absent,
					// and the last match wins on duplicates.
					for (int i=0; i<graphView.thisDataGroup.times.xids.length; i++) {
						int tmpXID = graphView.thisDataGroup.times.xids[i];
						if (tmpXID == xid) {
							tmpIndex = i;
						}
					}
					Date getDate = (Date) graphView.thisDataGroup.times.values[tmpIndex];

					currentDateLabel.setText(df.format(getDate));
				}
			}

			// Re-point the adapter here because setDefaultLabels above may have replaced
			// sensorValueLabels with a new list.
			selectionAdapter.sensorValueLabels = sensorValueLabels;
			selectionAdapter.notifyDataSetChanged();
		}
	};

	// updates the GraphContainerView with the
	// proper Unit's Data then reloads the data
	private BroadcastReceiver unitSelectedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// update this view with the captured Unit's information
			updateUnit();
			executeDataRequests();
		}
	};

}
