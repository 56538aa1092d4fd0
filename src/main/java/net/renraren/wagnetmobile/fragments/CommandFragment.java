/*
 * Lists commands for the application's current unit in an expandable list and starts background
 * data requests for it. On the first view creation it builds the adapter, snapshots the unit and
 * starts the fast reading, long reading and table requests on new threads. Later view creations
 * reuse the adapter without sending new requests. Reading and table broadcasts refresh the
 * adapter. Unit selection and refresh broadcasts take a new snapshot and request data again.
 * Receivers are registered with each view and unregistered in onDestroyView and again in onDetach.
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
import net.renraren.wagnetmobile.adapters.archived.CommandAdapter;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.SpeedTable;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class CommandFragment extends Fragment {

	/**
	 * Kept while the fragment instance lives. A non-null value means the first view setup, with
	 * its data requests, has already run.
	 */
	public CommandAdapter commandAdapter;
	public ExpandableListView commandList;
	
	public Unit thisUnit;   //The application's current unit
	public Unit tempUnit;   //A local copy of the current unit

	public CommandFragment() {

	}
	
	 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	 
	    
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View rootView = inflater.inflate(R.layout.fragment_command, container, false);
		
		RenraRenApplication thisApp = (RenraRenApplication) this.getActivity().getApplicationContext();
		
		// With no current unit the layout is returned bare: commandList stays unset and no
		// receivers are registered. The later unregister calls are then no-ops.
		if (thisApp.getCurrentUnit() == null) {
			return rootView;
		}
		
		commandList = (ExpandableListView) rootView.findViewById(R.id.command_list);
		
		// Removes the default expand and collapse arrow from each group.
		commandList.setGroupIndicator(null);
		
		if (commandAdapter == null) {
			commandAdapter = new CommandAdapter(this.getActivity());
            commandList.setAdapter(commandAdapter);

            // updateUnit must come first, because executeDataRequests reads thisUnit.
            updateUnit();
            executeDataRequests();
		} else {
            commandList.setAdapter(commandAdapter);
        }

        // One receiver serves three actions, and its onReceive checks which one arrived.
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(readingReceiver,
                new IntentFilter(getString(R.string.kFastReadingBroadcast)));

        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(readingReceiver,
                new IntentFilter(getString(R.string.kLongReadingBroadcast)));

        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(readingReceiver,
                new IntentFilter(getString(R.string.kTableDownloadedBroadcast)));

		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(unitSelectedReceiver,
				new IntentFilter(getString(R.string.kUpdateUnitBroadcast)));

        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(refreshDataReceiver,
                new IntentFilter(getString(R.string.kRefreshDataBroadcast)));
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState){
		
        super.onActivityCreated(savedInstanceState);	
        
	}
	
	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(readingReceiver);
		LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(unitSelectedReceiver);
		LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(refreshDataReceiver);
		super.onDestroyView();
	}
	
	@Override
	public final void onDetach() {
		super.onDetach();
		
		
		// These receivers were already removed in onDestroyView. LocalBroadcastManager ignores a
		// receiver that is not registered, so the repeat does nothing.
		LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(readingReceiver);
		LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(unitSelectedReceiver);
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(refreshDataReceiver);

	}
	
	private BroadcastReceiver readingReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context thisContext, Intent receivedIntent) {

        	// The action is matched against the same string resources used for registration. Any
        	// of the three only tells the adapter the unit changed; it does not make a new copy.
        	if (receivedIntent.getAction().equals(CommandFragment.this.getActivity().getResources().getString(R.string.kFastReadingBroadcast))||
                    receivedIntent.getAction().equals(CommandFragment.this.getActivity().getResources().getString(R.string.kLongReadingBroadcast))||
                    receivedIntent.getAction().equals(CommandFragment.this.getActivity().getResources().getString(R.string.kTableDownloadedBroadcast))
            ){
        		commandAdapter.notifyUnitChanged();
        	}
        }
    };

    private BroadcastReceiver refreshDataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context thisContext, Intent receivedIntent) {

            // Refresh and unit selection are handled identically: take a new snapshot, then start
            // any requests the unit has not already run.
            updateUnit();
            executeDataRequests();

        }
    };
	
	private BroadcastReceiver unitSelectedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context thisContext, Intent receivedIntent) {

            updateUnit();
            executeDataRequests();
        }
    };
    
    /**
     * Each call replaces tempUnit with a fresh copy of the current unit. The adapter is then
     * notified and the groups expanded, so the list reflects the new unit.
     */
    public void updateUnit() {
    	RenraRenApplication thisApp = (RenraRenApplication) this.getActivity().getApplication();
		thisUnit = thisApp.getCurrentUnit();

		tempUnit = thisUnit.copy(); //Keep a separate copy of the current unit
    	
    	commandAdapter.notifyUnitChanged();
    	expandGroups();
    }

    /**
     * Each request starts only if the unit reports it has not been executed. That keeps repeated
     * broadcasts from sending the same fast or long reading request twice. Every request runs on
     * its own new Thread.
     */
    public void executeDataRequests() {

        if (!thisUnit.hasExecutedRequest(RenraRenApplication.requestType.FAST_READING_REQUEST)) {

            RenraRenApplication.FastReadingRequestTask fastReadingTask = new RenraRenApplication.FastReadingRequestTask(thisUnit);
            Thread t = new Thread(fastReadingTask);
            t.start();
        }

        // Long readings are never requested for Precision Link or Tracker SP unit types.
        if ( (!(thisUnit.unitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE)) &&
                (!(thisUnit.unitType == RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE)) &&
                (!thisUnit.hasExecutedRequest(RenraRenApplication.requestType.LONG_READING_REQUEST))) {

            RenraRenApplication.LongReadingRequestTask longReadingTask = new RenraRenApplication.LongReadingRequestTask(thisUnit);
            Thread t = new Thread(longReadingTask);
            t.start();
        }

        if (thisUnit.isFieldCommander()) {

            FieldCommander fieldUnit = (FieldCommander) thisUnit;

            //If this unit is a field commander and has speed control, then download table 6
            if (fieldUnit.hasSpeedControl) {

                // Follows the (context, numEntries, index) order seen in the ZoneVRITable
                // constructor: one entry at index 6.
                SpeedTable vriTable = new SpeedTable(this.getActivity(), 1, 6);

                RenraRenApplication.RequestTableTask requestTableTask = new RenraRenApplication.RequestTableTask(fieldUnit, vriTable);
                Thread t = new Thread(requestTableTask);
                t.start();
            }
        }
    }

    
    /**
     * Expands as many groups as the adapter reports at call time, so call it after the adapter has
     * been notified.
     */
    public void expandGroups() {
    	for (int i = 0; i < commandAdapter.getGroupCount(); i++) {
    		commandList.expandGroup(i);
    	}
    }

    
}
