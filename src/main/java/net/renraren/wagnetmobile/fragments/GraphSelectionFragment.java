/*
 * Shows only the group-and-line selection list for the application's current unit, kept in step
 * with the graph through the data-group-updated local broadcast. On first creation the list is
 * filled from the application's current data group. Each later broadcast looks up the named group
 * on the unit the application holds and refreshes the titles, the group and the expansion state.
 * Nothing is bound and no receiver is registered when the application has no current unit.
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

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.GraphSelectionAdapter;
import net.renraren.wagnetmobile.dataobjects.DataGroup;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class GraphSelectionFragment extends Fragment {

	public Unit thisUnit;
	public GraphSelectionAdapter selectionAdapter;
	public ExpandableListView selectionList;
			
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_graph_selection, container, false);

		RenraRenApplication application = (RenraRenApplication)getActivity().getApplicationContext();
		if (application.getCurrentUnit() == null) {
			return rootView;

		}
		
		
		selectionList = (ExpandableListView) rootView.findViewById(R.id.graph_selection_list);

		// The adapter stays on the fragment across view recreation. Only the first creation loads
		// it from the unit; later ones just reattach it.
		if (selectionAdapter == null) {
			selectionAdapter = new GraphSelectionAdapter(getActivity());
			selectionList.setAdapter(selectionAdapter);

			updateUnit();
			
		}
		else {
			selectionList.setAdapter(selectionAdapter);
		}
		
        // Register the local broadcast receiver
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataGroupUpdateReceiver, 
				new IntentFilter(getString(R.string.kDataGroupUpdatedBroadcast)));

		return rootView;
	}
	

	private BroadcastReceiver dataGroupUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(getActivity().getResources().getString(R.string.kDataGroupUpdatedBroadcast))) {
				RenraRenApplication application = (RenraRenApplication) getActivity().getApplication();
			    // Reads the unit the application holds now rather than the cached field. A title
			    // with no matching group leaves the list unchanged.
			    GraphSelectionFragment.this.thisUnit = application.getCurrentUnit();

				String newDataGroup = intent.getStringExtra("newDataGroup");
				DataGroup thisDataGroup = thisUnit.getDataGroupByTitle(newDataGroup);
				if (thisDataGroup != null) {
					selectionAdapter.dataGroupTitles = GraphSelectionFragment.this.thisUnit.getDataGroupTitles();
					selectionAdapter.setDataGroup(thisDataGroup);
					selectionAdapter.notifyDataSetChanged();

					expandGroups();
				}
			}
		}
	};

	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataGroupUpdateReceiver);
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		 // A repeat of the removal in onDestroyView; LocalBroadcastManager ignores a receiver that
		 // is not registered.
		 LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataGroupUpdateReceiver);
	}

	
	/**
	 * Starts no data request. It fills the list only when the unit already has data, taking the
	 * group from the application rather than from a graph.
	 */
	public void updateUnit() {
	    RenraRenApplication application = ((RenraRenApplication) getActivity().getApplication());
	    thisUnit  = application.getCurrentUnit();
		
		if (thisUnit.data != null && thisUnit.data.size() > 0) {
			DataGroup group = application.getCurrentDataGroup();
			selectionAdapter.dataGroupTitles = thisUnit.getDataGroupTitles();
			selectionAdapter.setDataGroup(group);
			selectionAdapter.notifyDataSetChanged();

			expandGroups();

		}
	}
	
	
	public void expandGroups() {
		// Expands every group the adapter currently reports.
		for(int i = 0; i < selectionAdapter.getGroupCount(); i++) {
			selectionList.expandGroup(i);
		}
		
	}

}
