/*
 * Shows a summary of the application's current unit in an ExpandableListView whose groups are
 * opened by code and cannot be collapsed by tapping. updateUnit reads the current unit and starts
 * background request threads for the data that unit's type uses. It then tells the adapter the
 * unit changed and expands all groups. executeDataRequests skips any request the unit reports as
 * already run. The four reading broadcasts only repaint the adapter, the unit-update broadcast
 * runs updateUnit, and the refresh broadcast redoes the requests for the unit already held.
 * thisUnit and infoAdapter live on the fragment and persist when the view is rebuilt.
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
import android.widget.ExpandableListView.OnGroupClickListener;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.UnitInfoArrayAdapter;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.FiveCmdsRequestTask;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.LongReadingRequestTask;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.NotesRequestTask;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.TimedCmdsRequestTask;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.requestType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.unitTypeNumber;

/**
 * Fragment for a unit summary view
 */
public class UnitInfoFragment extends Fragment
{
    public ExpandableListView infoList;
    /**
     * Created once per fragment instance and reused when the view is rebuilt. Null until a view is
     * created with a current unit, which readingReceiver checks for.
     */
    public UnitInfoArrayAdapter infoAdapter;
    /**
     * Assigned only in updateUnit. refreshDataReceiver and executeDataRequests work on this stored
     * value, not on a fresh read from the application.
     */
    public Unit thisUnit;

    public UnitInfoFragment() 
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        View rootView = inflater.inflate(R.layout.fragment_unit_info, container, false);
        RenraRenApplication thisApp = (RenraRenApplication)getActivity().getApplicationContext();

        // With no current unit the layout is returned as is: no adapter, no requests and no
        // receivers.
        if (thisApp.getCurrentUnit() == null)
        {
        	return rootView;
        }

        infoList = (ExpandableListView)rootView.findViewById(R.id.unit_info_list);
        
        	infoList.setGroupIndicator(null);
        	// Returning true consumes the click, so tapping a header never collapses its group.
        	// With the indicator removed, the groups read as fixed sections.
        	infoList.setOnGroupClickListener(new OnGroupClickListener()
        	{
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
				{
					return true;
				}
			});
        	
        // On the first view for this instance, create the adapter and start the data requests.
        // Later views only reattach the existing adapter and reopen its groups, so the requests
        // are not repeated.
        if (infoAdapter == null)
        {
	        infoAdapter = new UnitInfoArrayAdapter(getActivity());
	        infoList.setAdapter(infoAdapter);
	        
	        // updateUnit relies on infoAdapter already being set, because it ends by calling
	        // notifyUnitChanged and expandGroups on it.
	        updateUnit();
        }
        else
        {
        	infoList.setAdapter(infoAdapter);
        	// A freshly inflated ExpandableListView starts with every group collapsed, so the
        	// groups are opened again here.
        	expandGroups();
        }

        // One receiver is registered under four actions. LocalBroadcastManager keeps each filter,
        // and the single unregisterReceiver call in onDetach drops all four.
        // Registrations from an earlier view of this instance are dropped first.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(readingReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(unitSelectedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshDataReceiver);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(readingReceiver, new IntentFilter(getString(R.string.kLongReadingBroadcast)));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(readingReceiver, new IntentFilter(getString(R.string.kFiveCmdsBroadcast)));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(readingReceiver, new IntentFilter(getString(R.string.kTimedCmdsBroadcast)));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(readingReceiver, new IntentFilter(getString(R.string.kNotesBroadcast)));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(unitSelectedReceiver, new IntentFilter(getString(R.string.kUpdateUnitBroadcast)));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshDataReceiver, new IntentFilter(getString(R.string.kRefreshDataBroadcast)));
        
        return rootView;
    }
    
    @Override
    public void onActivityCreated (Bundle savedInstanceState)
    {
    	super.onActivityCreated(savedInstanceState);
    }
    
    private BroadcastReceiver readingReceiver = new BroadcastReceiver()
    {
            @Override
            public void onReceive(Context context, Intent intent) 
            {
            	// The four-way action check mirrors the filters registered for this receiver. A
            	// match only repaints the adapter and starts no new requests.
            	if (intent.getAction().equals(getActivity().getResources().getString(R.string.kLongReadingBroadcast)) ||
                	intent.getAction().equals(getActivity().getResources().getString(R.string.kFiveCmdsBroadcast)) ||
                	intent.getAction().equals(getActivity().getResources().getString(R.string.kTimedCmdsBroadcast)) ||
                	intent.getAction().equals(getActivity().getResources().getString(R.string.kNotesBroadcast)) )
            	{
            		if (infoAdapter != null)
            		{
            			infoAdapter.notifyDataSetChanged();
            		}
            	}
            } 
    };
    
    private BroadcastReceiver unitSelectedReceiver = new BroadcastReceiver()
    {
            @Override
            public void onReceive(Context context, Intent intent) 
            {
            	// Rereads the current unit from the application, so a newly selected unit gets its
            	// own requests and group layout.
            	updateUnit();
            } 
    };
    
    private BroadcastReceiver refreshDataReceiver = new BroadcastReceiver()
    {
            @Override
            public void onReceive(Context context, Intent intent) 
            {
                // Unlike unitSelectedReceiver, this keeps thisUnit as it is and reruns the
                // requests and adapter update for it. Requests the unit already marks as done stay
                // skipped.
                executeDataRequests();
                infoAdapter.notifyUnitChanged();
                expandGroups();
            } 
    };

    @Override   
    public final void onDetach() 
    {
            super.onDetach();
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(readingReceiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(unitSelectedReceiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshDataReceiver);
    }
    
    /**
     * The order of steps matters. thisUnit is read before executeDataRequests uses it.
     * expandGroups runs after notifyUnitChanged, so it loops over the group count the adapter
     * reports for the new unit.
     */
    public void updateUnit()
    {
        thisUnit = ((RenraRenApplication)getActivity().getApplication()).getCurrentUnit();
        executeDataRequests();
        infoAdapter.notifyUnitChanged();
        expandGroups();
    }  
    
    public void executeDataRequests()
    {
        // Expects thisUnit to be set. The threads are started but not awaited; readingReceiver
        // repaints when one of its four broadcasts arrives.
        switch (thisUnit.unitType) 
        {
	        case PIVOT_POINT_UNIT_TYPE:
	        case FIELD_COMMANDER_UNIT_TYPE:
	        case PRECISION_LINK_UNIT_TYPE:
	        case TRACKER_SP_UNIT_TYPE:
	        case COMMANDER_VP_UNIT_TYPE:
	        	// Each of the four requests is gated on its own hasExecutedRequest flag, so a unit
	        	// that already has some data gets threads only for the rest.
	        	if (!thisUnit.hasExecutedRequest(requestType.LONG_READING_REQUEST))
            	{
	            	LongReadingRequestTask longReadingTask = new LongReadingRequestTask(thisUnit); 
	            	Thread longReadingThread = new Thread(longReadingTask);
	            	longReadingThread.start();
            	}
            	if (!thisUnit.hasExecutedRequest(requestType.FIVE_CMDS_REQUEST))
            	{
	            	// The five-commands and timed-commands tasks take a PivotController, so every
	            	// unit of these five types is cast to it here.
	            	FiveCmdsRequestTask fiveCmdsTask = new FiveCmdsRequestTask((PivotController)thisUnit); 
	            	Thread fiveCmdsThread = new Thread(fiveCmdsTask);
	            	fiveCmdsThread.start();
            	}
            	if (!thisUnit.hasExecutedRequest(requestType.TIMED_CMDS_REQUEST))
            	{
	            	TimedCmdsRequestTask timedCmdsTask = new TimedCmdsRequestTask((PivotController)thisUnit);
	            	Thread timedCmdsThread = new Thread(timedCmdsTask);
	            	timedCmdsThread.start();
            	}
            	if (!thisUnit.hasExecutedRequest(requestType.NOTES_REQUEST))
            	{
	            	NotesRequestTask notesTask = new NotesRequestTask(thisUnit);
	            	Thread notesThread = new Thread(notesTask);
	            	notesThread.start();
            	}	
            	break;       
	        case CROP_LINK_UNIT_TYPE:
	        case AQUA_TRAC_UNIT_TYPE:
	        case WEATHER_TRAC_UNIT_TYPE:
	        	// AQUA_TRAC shares this case but skips the long reading. Example: a WEATHER_TRAC
	        	// unit with neither request run starts two threads (long reading and notes), while
	        	// an AQUA_TRAC unit starts one (notes).
	        	if (thisUnit.unitType != unitTypeNumber.AQUA_TRAC_UNIT_TYPE)
            	{
	        		if (!thisUnit.hasExecutedRequest(requestType.LONG_READING_REQUEST))
	            	{
		            	LongReadingRequestTask longReadingTask = new LongReadingRequestTask(thisUnit); 
		            	Thread longReadingThread = new Thread(longReadingTask);
		            	longReadingThread.start();
	            	}
            	}
            	if (!thisUnit.hasExecutedRequest(requestType.NOTES_REQUEST))
            	{
	            	NotesRequestTask notesTask = new NotesRequestTask(thisUnit);
	            	Thread notesThread = new Thread(notesTask);
	            	notesThread.start();
            	}
            	break;       
            // Any other unit type starts no requests. The caller still notifies the adapter and
            // expands its groups.
            default:
              break;
        }
        
    }
    
    public void expandGroups()
    {
    	// The group count comes from the adapter at call time. With zero groups the loop does
    	// nothing.
    	for (int i = 0; i < infoAdapter.getGroupCount(); i++)
    	{
            infoList.expandGroup(i);        	
    	}
    }
}
