/*
 * Shows the application's current table and unit in a PivotTableView and selects the
 * TableTypePageView page that matches the table's type. The unit is written into both the view and
 * its adapter before the table is set. A single receiver, registered for four broadcast actions,
 * reacts to all of them the same way: it leaves edit mode and reloads the table and labels from
 * the application. The receiver is unregistered in both onDestroyView and onDetach.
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

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.views.PivotTableView;
import net.renraren.wagnetmobile.views.TableTypePageView;

public class PivotTableMasterFragment extends Fragment {

    public PivotTableView pivotTableView;
    public TableTypePageView tableTypePageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_pivot_table_master, container,false);

		RenraRenApplication application = (RenraRenApplication)getActivity().getApplicationContext();
        // With no current unit the view is returned as inflated: the fields stay null and no
        // receiver is registered.
        if(application.getCurrentUnit() == null){
            return view;
        }

        pivotTableView = (PivotTableView) view.findViewById(R.id.pivotTableView1);
        // The unit goes to the view and its adapter before setTable, the same order the handset
        // fragment uses.
        pivotTableView.thisUnit = (PivotController) application.getCurrentUnit();
        pivotTableView.pivotTableAdapter.thisUnit = pivotTableView.thisUnit;
        pivotTableView.setTable(application.getCurrentTable());

        // These log lines, like setTable and showViewForTableType, dereference getCurrentTable(),
        // so a current table is required whenever a current unit exists.
        System.out.println("The current unit was returned as " + application.getCurrentUnit().alias);
        System.out.println("The current table was returned as " + application.getCurrentTable().name);
        tableTypePageView = (TableTypePageView) view.findViewById(R.id.tableTypePageView1);
        tableTypePageView.setLabelsForUnit((PivotController) application.getCurrentUnit());
        // The table-type page is chosen only here; the receiver below updates labels but does not
        // call showViewForTableType.
        tableTypePageView.showViewForTableType(application.getCurrentTable().type);

        // Four filters share one receiver, and onReceive does not inspect the action, so each of
        // them triggers the same reload.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(tableChangedReceiver, new IntentFilter(getActivity().getString(R.string.kCurrentSpeedTableBroadcast)));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(tableChangedReceiver, new IntentFilter(getString(R.string.kTableTypeChangedBroadcast)));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(tableChangedReceiver, new IntentFilter(getString(R.string.kTableDownloadedBroadcast)));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(tableChangedReceiver, new IntentFilter(getString(R.string.kDataRefreshedBroadcast)));

		return view;
	}

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(tableChangedReceiver);
    }

    @Override
    public final void onDetach(){
        super.onDetach();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(tableChangedReceiver);
    }

    //----------------------------------------------------------------------------------------------
    // Receivers
    //----------------------------------------------------------------------------------------------

    private BroadcastReceiver tableChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            RenraRenApplication application = (RenraRenApplication)getActivity().getApplicationContext();
            // Edit mode is switched off before the new table is set, for every one of the four
            // actions.
            pivotTableView.setEditMode(false);
            pivotTableView.setTable(application.getCurrentTable());
            tableTypePageView.setLabelsForUnit((PivotController) application.getCurrentUnit());
        }
    };
}
