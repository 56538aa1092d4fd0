/*
 * Draws the application's current unit in a GrainBinView and redraws it when the selected unit
 * changes or data is refreshed. onCreateView returns a bare LinearLayout when there is no current
 * unit. Otherwise it hands the unit, cast to SerialUnit, to the view, initializes the layout and
 * registers both receivers. Both receivers do the same work: re-read the current unit, set it on
 * the view and initialize the layout again. The cast requires every unit shown here to be a
 * SerialUnit.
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
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.views.GrainBinView;

public class GrainBinFragment extends Fragment {

	public GrainBinView grainBinView;
	
	public GrainBinFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		RenraRenApplication thisApp = (RenraRenApplication) this.getActivity().getApplicationContext();
		
		// Returns an empty layout without inflating the grain bin layout or registering receivers,
		// so grainBinView stays null.
		if (thisApp.getCurrentUnit() == null) {
			
			LinearLayout emptyLayout = new LinearLayout(this.getActivity()); 
			
			return emptyLayout;
		}
		
		View rootView = inflater.inflate(R.layout.fragment_grain_bin, container, false);

		
		grainBinView = (GrainBinView) rootView.findViewById(R.id.grainBinView1);
		// Throws ClassCastException if the current unit is not a SerialUnit.
		grainBinView.setUnit((SerialUnit) thisApp.getCurrentUnit());
		grainBinView.initLayout(this.getActivity());
		
		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(unitSelectedReceiver,
				new IntentFilter(this.getActivity().getString(R.string.kUpdateUnitBroadcast)));
		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(readingReceiver,
				new IntentFilter(getString(R.string.kDataRefreshedBroadcast)));
		
		return rootView;
	
	}

	@Override
	public void onDestroyView() {
		// The receivers draw into this view, so they go with it; onCreateView registers them again.
		LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(unitSelectedReceiver);
		LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(readingReceiver);
		super.onDestroyView();
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		
		// The receivers were already removed in onDestroyView, and a second unregister of a
		// receiver that is not registered does nothing.
		LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(unitSelectedReceiver);
		LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(readingReceiver);
	}
	
	/**
	 * Redraws for whatever unit is current when the broadcast arrives, with the same SerialUnit
	 * cast as onCreateView.
	 */
	private BroadcastReceiver unitSelectedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context thisContext, Intent receivedIntent) {

        	RenraRenApplication thisApp = (RenraRenApplication) GrainBinFragment.this.getActivity().getApplicationContext();
        	
        	grainBinView.setUnit((SerialUnit) thisApp.getCurrentUnit());      	
        	grainBinView.initLayout(GrainBinFragment.this.getActivity());
        	
        }
    };
    
    /**
     * Data refreshes are handled exactly like a unit change, so the whole layout is rebuilt on
     * every refresh.
     */
    private BroadcastReceiver readingReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context thisContext, Intent receivedIntent) {
        	
        	RenraRenApplication thisApp = (RenraRenApplication) GrainBinFragment.this.getActivity().getApplicationContext();
        	
        	grainBinView.setUnit((SerialUnit) thisApp.getCurrentUnit());      	
        	grainBinView.initLayout(GrainBinFragment.this.getActivity());
        }
        
    };
}
