/*
 * Shows the handset graph screen for the application's current unit: a GraphView, date buttons, an
 * upper-cased title label and an expandable list for choosing data groups and lines. The parts are
 * linked only by local broadcasts. A date-range, line or group broadcast changes the graph, then
 * resets the bar-button flag and the title. Choosing an existing group switches the graph and
 * re-broadcasts it as updated, so every selection list refreshes. Choosing a cable title with no
 * loaded group starts a background request and shows the loading view; the later download
 * broadcast reaches dataDownloaded, which selects the group and hides that view. A pending intent
 * in data is applied once the views are bound, then cleared.
 */
package net.renraren.wagnetmobile.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Locale;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.archived.UnitActivity;
import net.renraren.wagnetmobile.adapters.GraphSelectionAdapter;
import net.renraren.wagnetmobile.dataobjects.DataGroup;
import net.renraren.wagnetmobile.dataobjects.DataLine;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.GrainBinDataRequestTask;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.GraphDataRequestTask;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.dataPlotType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.dateRangeType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.requestType;
import net.renraren.wagnetmobile.views.GraphDateButtonView;
import net.renraren.wagnetmobile.views.GraphView;

public class GraphHandsetFragment extends Fragment {

	
	public GraphView graphView;
	public GraphDateButtonView graphDateButtonView;
	public TextView titleLabel;
	public Unit thisUnit;
	public GraphSelectionAdapter selectionAdapter;
	public ExpandableListView selectionList;
			
	/**
	 * Set only by showBarButton and hideBarButton, each of which sets it and then invalidates the
	 * activity's options menu so the menu is rebuilt.
	 */
	public boolean canShowBarButton = false;  
	/**
	 * Intent carrying currentDataGroup, rangeType and graphType extras. If it is set before
	 * onCreateView, the view is set up from it through initWithIntent instead of updateUnit, and
	 * it is cleared after that one use.
	 */
	public Intent data = null;

	//broadcasts
	public BroadcastReceiver readingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(getActivity().getResources().getString(R.string.kDataDownloadedBroadcast))) {
				// A missing extra gives -1, which dataDownloaded handles the same way as any value
				// of 0 or less: it reloads the whole unit.
				Integer cableNum = intent.getIntExtra("cableNum", -1);
				dataDownloaded(cableNum);
			}
		}
	};
	
	public BroadcastReceiver dateRangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// With no rangeType extra the graph keeps its current range, and setDateRangeForType
			// re-applies it.
			dateRangeType newDateRange =(dateRangeType) intent.getExtras().get("rangeType"); 
			if (newDateRange == null) {
				newDateRange = graphView.dateRange;
			}
			
			graphView.setDateRangeForType(newDateRange);

			// The axes view is invalidated explicitly so the plot is redrawn for the new range.
			graphView.graphAxesView.invalidate(); 
			updateGraphTitle();

		}
	};

	public BroadcastReceiver dataLineSelectedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String selectedLineTitle = intent.getStringExtra("selectedLine"); 
			// Replaced by an empty title so the lookup never gets null. If no line matches,
			// nothing at all changes, not even the title.
			if (selectedLineTitle == null) {
				selectedLineTitle = "";
			}
			
			DataLine selectedLine = graphView.thisDataGroup.getDataLineByTitle(selectedLineTitle);
			if (selectedLine != null) {
				graphView.updateDataGroupWithSelectedLine(selectedLine);

				// Bar-graph availability depends on the group's current selection, so it is
				// rechecked after every line change.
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
	
	public BroadcastReceiver dataGroupSelectedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String selectedGroupTitle = intent.getStringExtra("selectedGroup"); 
			DataGroup selectedGroup = thisUnit.getDataGroupByTitle(selectedGroupTitle);
			if (selectedGroup != null) {
				graphView.setDataGroup(selectedGroup);

				// The re-broadcast reaches this fragment's own dataGroupUpdateReceiver and any
				// GraphSelectionFragment, so each list shows the new group.
				Intent broadcast = new Intent(context.getString(R.string.kDataGroupUpdatedBroadcast));
				broadcast.putExtra("newDataGroup", selectedGroup.title);
				LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);

				if (thisUnit.canShowBarGraphForDataGroup(graphView.thisDataGroup)) {
					showBarButton();
				}
				else {
					hideBarButton();
				}
				
			}
			else if (selectedGroupTitle.startsWith(context.getResources().getString(R.string.cable))) {
				// Example: "Cable 12" gives "12", and "Cable 12A" also gives "12" after its
				// letters are stripped. If no digits are left, parseInt throws
				// NumberFormatException.
				String cableNumString = selectedGroupTitle.substring(6).replaceAll("\\p{Alpha}", ""); //cuts off the first 6 characters and any letters
				int cableNum = Integer.parseInt(cableNumString);
				// This cast throws ClassCastException unless the current unit is a SerialUnit.
				SerialUnit serialBin = (SerialUnit)thisUnit;
				GrainBinDataRequestTask graingBinRequest = new  GrainBinDataRequestTask(serialBin, cableNum);
				new Thread(graingBinRequest).start();
				
				if (getActivity() instanceof UnitActivity) {
					((UnitActivity) getActivity()).showLoadingView();
				}
			}
			
			// Runs even when the title matched neither branch.
			updateGraphTitle();
		}
	};

	public BroadcastReceiver dataGroupUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("receiving dataGroupUpdated broadcast");
			if(intent.getAction().equals(getActivity().getResources().getString(R.string.kDataGroupUpdatedBroadcast))) {
				RenraRenApplication application = (RenraRenApplication) getActivity().getApplication();
				// Reads the unit the application holds now rather than the cached field before
				// looking up the group by title.
				GraphHandsetFragment.this.thisUnit = application.getCurrentUnit();

				String newDataGroup = intent.getStringExtra("newDataGroup");
				DataGroup thisDataGroup = thisUnit.getDataGroupByTitle(newDataGroup);
				if (thisDataGroup != null) {
					// The titles are replaced before the group is set and the adapter notified.
					// Expanding afterwards keeps every group open in the refreshed list.
					selectionAdapter.dataGroupTitles = GraphHandsetFragment.this.thisUnit.getDataGroupTitles();
					selectionAdapter.setDataGroup(thisDataGroup);
					selectionAdapter.notifyDataSetChanged();
					expandGroups();
					updateGraphTitle();
				}
			}
		}
	};
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		//set up broadcasts 
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(readingReceiver, 
				new IntentFilter(getString(R.string.kDataDownloadedBroadcast)));

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dateRangeReceiver, 
				new IntentFilter(getString(R.string.kDateRangeChangedBroadcast)));
		
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataLineSelectedReceiver, 
				new IntentFilter(getString(R.string.kDataLineSelectedBroadcast)));

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataGroupSelectedReceiver, 
				new IntentFilter(getString(R.string.kDataGroupSelectedBroadcast)));

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataGroupUpdateReceiver, 
				new IntentFilter(getString(R.string.kDataGroupUpdatedBroadcast)));
		
		
		View rootView = inflater.inflate(R.layout.fragment_graph_handset, container, false);

		RenraRenApplication application = (RenraRenApplication)getActivity().getApplicationContext();
		// Receivers are already registered at this point, so they stay registered even when no
		// unit is current and the view fields remain unset. onDestroyView and onDetach remove all five.
		if (application.getCurrentUnit() == null) {
			return rootView;

		}
		
		graphView = (GraphView) rootView.findViewById(R.id.graphView1);
		graphDateButtonView = (GraphDateButtonView) rootView.findViewById(R.id.graphDateButtonView1);
		titleLabel = (TextView) rootView.findViewById(R.id.textView1);
		selectionList = (ExpandableListView) rootView.findViewById(R.id.graph_selection_list);

		// The adapter is kept on the fragment, so a recreated view only reattaches it. The unit is
		// loaded only the first time, and only when no pending intent will supply it.
		if (selectionAdapter == null) {
			selectionAdapter = new GraphSelectionAdapter(getActivity());
			selectionList.setAdapter(selectionAdapter);
			selectionAdapter.shouldColorChildView = true;

			if (data == null) {
				updateUnit();
			}
			
		}
		else {
			selectionList.setAdapter(selectionAdapter);
		}
		// A null indicator removes the expand/collapse arrow from the group rows.
		selectionList.setGroupIndicator(null);

		
		graphView.canShowDetailsView = false;
		    		
		// Must follow the view binding above, because initWithIntent writes to graphView,
		// graphDateButtonView and selectionAdapter.
		if (data != null) {
    		initWithIntent(data);
    		data = null;
    	}

		return rootView;
	}

	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The same five receivers are removed again in onDetach. LocalBroadcastManager ignores a
		// receiver that is not registered, so the second removal has no effect.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(readingReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dateRangeReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataLineSelectedReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataGroupSelectedReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataGroupUpdateReceiver);
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(readingReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dateRangeReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataLineSelectedReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataGroupSelectedReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataGroupUpdateReceiver);
	}
	

	/**
	 * Restores a graph from intent extras. The unit is set on the graph before its group and date
	 * range. The axes then get the group's selected lines, the plot type and the invert flag
	 * directly. The date buttons, bar button, selection list and title are synced last.
	 */
	public void initWithIntent(Intent intent) {
		Bundle extras = intent.getExtras(); 
		String dataGroupTitle = extras.getString("currentDataGroup");
		RenraRenApplication application = (RenraRenApplication) getActivity().getApplication();
		this.thisUnit  = application.getCurrentUnit();
		DataGroup dataGroup = thisUnit.getDataGroupByTitle(dataGroupTitle);
		dateRangeType dateRange = (dateRangeType) extras.get("rangeType");
		dataPlotType graphType = (dataPlotType)extras.get("graphType");   
		
		graphView.thisUnit = this.thisUnit;
		graphView.setDataGroup(dataGroup, false);
		graphView.setDateRangeForType(dateRange);
		
		// The plotted lines are taken from the group's current selection when the intent is
		// applied.
		graphView.graphAxesView.mLinesToPlot = dataGroup.getSelectedDataLines();
		graphView.graphAxesView.mGraphType = graphType;
		graphView.graphAxesView.mInvertFlag = thisUnit.shouldPlotInvertedForDataGroup(dataGroup);
		
		graphDateButtonView.setButtonStatesForDateRange(dateRange); 
		
		if (thisUnit.canShowBarGraphForDataGroup(graphView.thisDataGroup)) {
			showBarButton();
		}
		else {
			hideBarButton();
		}
		
		//selection adapter 
		selectionAdapter.dataGroupTitles = this.thisUnit.getDataGroupTitles();
		selectionAdapter.setDataGroup(dataGroup);
		selectionAdapter.notifyDataSetChanged();
		expandGroups();
		
		updateGraphTitle();
		
	}

	/**
	 * A cableNum above 0 means one cable's data arrived, so the graph switches to the group titled
	 * "Cable " plus that number; for example, 3 selects "Cable 3". Any other value rebinds the
	 * graph to the whole unit and takes the group the graph picks.
	 */
	public void dataDownloaded(Integer cableNum) {
		this.thisUnit = ((RenraRenApplication) getActivity().getApplication()).getCurrentUnit();
		
		if (cableNum != null && cableNum > 0) {
			// A graph with no unit yet is bound first, so the cable group below is selected on a
			// bound graph.
			if (graphView.thisUnit == null) {
				graphView.setUnit(thisUnit);
				selectionAdapter.setDataGroup(graphView.thisDataGroup); 
				selectionAdapter.dataGroupTitles = thisUnit.getDataGroupTitles();
			}
			
			DataGroup group = thisUnit.getDataGroupByTitle("Cable " + cableNum);
			if (group != null) {
				graphView.setDataGroup(group); 
				
				// Broadcast so the selection lists move to the downloaded cable's group.
				Intent intent = new Intent(getActivity().getString(R.string.kDataGroupUpdatedBroadcast));
				intent.putExtra("newDataGroup", group.title);
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
			}

		}
		else {
			graphView.setUnit(thisUnit);
			selectionAdapter.setDataGroup(graphView.thisDataGroup); 
			selectionAdapter.dataGroupTitles = thisUnit.getDataGroupTitles();
				
		}

		if (thisUnit.canShowBarGraphForDataGroup(graphView.thisDataGroup)) {
			showBarButton();
		}
		else {
			hideBarButton();
		}
		
		updateGraphTitle();
		
		// Closes the loading view opened by executeDataRequests or by a cable request.
		if (getActivity() instanceof UnitActivity) {
			((UnitActivity)getActivity()).hideLoadingView(); 	
		}

	}
	
	public void executeDataRequests() {
		// Starts the unit's data request on a new thread, only when the unit reports that
		// DATA_REQUEST has not yet executed, and shows the loading view while it runs.
		if (!thisUnit.hasExecutedRequest(requestType.DATA_REQUEST)) {
			GraphDataRequestTask dataRequestTask = new GraphDataRequestTask(thisUnit);
        	new Thread(dataRequestTask).start();
        	
        	if (getActivity() instanceof UnitActivity) {
        		((UnitActivity) getActivity()).showLoadingView();
        	}
		}
		
	}
	
	public void showBarButton() {
		canShowBarButton = true; 
		getActivity().supportInvalidateOptionsMenu();
	}


	public void hideBarButton() {
		canShowBarButton = false; 
		getActivity().supportInvalidateOptionsMenu(); 
	}


	/**
	 * The data request is started first. The graph is bound only if the unit already holds data;
	 * otherwise it stays unbound until dataDownloaded runs.
	 */
	public void updateUnit() {
		this.thisUnit = ((RenraRenApplication) getActivity().getApplication()).getCurrentUnit();
		executeDataRequests();
		
		if (thisUnit.data != null && thisUnit.data.size() > 0) {
			graphView.setUnit(thisUnit);
			// Syncs the date buttons with whatever range the graph chose when the unit was set.
			graphDateButtonView.setButtonStatesForDateRange(graphView.dateRange); 
			
			if (thisUnit.canShowBarGraphForDataGroup(graphView.thisDataGroup)) {
				showBarButton();
			}
			else {
				hideBarButton();
			}
			
			updateGraphTitle();
		}


	}


	public void updateGraphTitle() {
		String title = thisUnit.getGraphTitleForDataGroup(graphView.thisDataGroup, 
				graphView.graphAxesView.mGraphType,  
				graphView.dateRange);
		 
		// Locale.US keeps the upper-casing the same on every device locale; under a Turkish
		// locale, for example, "i" would become a dotted capital.
		titleLabel.setText(title.toUpperCase(Locale.US)); 
		
	}

	public void expandGroups() {
		// Expands every group the adapter currently reports.
		for(int i = 0; i < selectionAdapter.getGroupCount(); i++) {
			selectionList.expandGroup(i);
		}
		
	}

}
