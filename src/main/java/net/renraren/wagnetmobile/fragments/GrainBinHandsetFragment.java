/*
 * Shows the current unit in the GrainBinView of the handset layout and redraws it whenever data is
 * refreshed. With no current unit, the inflated layout is returned without setting up the view or
 * registering the receiver. Unlike GrainBinFragment, it does not listen for unit selection
 * broadcasts, so a new unit appears only after the next refresh broadcast. The current unit must
 * be a SerialUnit, because it is cast before being handed to the view.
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
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.views.GrainBinView;

public class GrainBinHandsetFragment extends Fragment {

	public GrainBinView grainBinView;
	
	public GrainBinHandsetFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View rootView = inflater.inflate(R.layout.fragment_grain_bin_handset, container, false);

		RenraRenApplication thisApp = (RenraRenApplication) this.getActivity().getApplicationContext();
		
		// Leaves grainBinView null and no receiver registered.
		if (thisApp.getCurrentUnit() == null) {
			return rootView;
		}
		
		grainBinView = (GrainBinView) rootView.findViewById(R.id.grainBinView1);
		grainBinView.setUnit((SerialUnit) thisApp.getCurrentUnit());
		grainBinView.initLayout(this.getActivity());
		
		

		// Only data refreshes are handled. A unit selection does not redraw the view until the
		// next refresh arrives.
		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(readingReceiver,
				new IntentFilter(getString(R.string.kDataRefreshedBroadcast)));
		
		return rootView;
	
	}

	@Override
	public void onDestroyView() {
		// Removes the receiver with the view it draws into. onCreateView registers it again.
		LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(readingReceiver);
		super.onDestroyView();
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		
		// The receiver was already removed in onDestroyView, so this second unregister does
		// nothing.
		LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(readingReceiver);

	}
	
	
	/**
	 * Re-reads the current unit on each refresh, so a unit selected since the last refresh also
	 * shows up here.
	 */
	private BroadcastReceiver readingReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context thisContext, Intent receivedIntent) {
        	
        	RenraRenApplication thisApp = (RenraRenApplication) GrainBinHandsetFragment.this.getActivity().getApplicationContext();
        	
        	grainBinView.setUnit((SerialUnit) thisApp.getCurrentUnit());
        	grainBinView.initLayout(GrainBinHandsetFragment.this.getActivity());

        }
        
    };
	
}
