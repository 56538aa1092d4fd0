/*
 * Handset variant of the soil probe screen: it shows the current serial unit's probe in a
 * SoilProbeView. It makes the same choice of sensorType: SWT for the two Watermark types, VWC
 * otherwise. Only the data-refresh broadcast is listened for, and each one reloads the current
 * unit and rebuilds the layout. The receiver is removed at the start of every onCreateView, added
 * again once the view is set up, and removed in onDetach. showSensorDialog lets the user switch
 * sensorType on the built view.
 */
package net.renraren.wagnetmobile.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.soilProbeMeasurementType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.soilProbeType;
import net.renraren.wagnetmobile.views.SoilProbeView;

/**
 * Fragment for a handset soil probe view
 */
public class SoilProbeHandsetFragment extends Fragment
{
    /**
     * Set only when a current unit exists at view creation. The receiver and showSensorDialog read
     * it.
     */
    public SoilProbeView soilProbeView;

    public SoilProbeHandsetFragment() 
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // The layout is inflated before the unit check. With no current unit, the bare layout is
        // returned and soilProbeView stays unset.
        View rootView = inflater.inflate(R.layout.fragment_soil_probe_handset, container, false);
        RenraRenApplication thisApp = (RenraRenApplication)getActivity().getApplicationContext();
        // Dropping any earlier registration first means a re-created view does not leave the
        // receiver registered twice. On the no-unit path the receiver stays unregistered.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(readingReceiver);
        
        if (thisApp.getCurrentUnit() == null)
        {
        	return rootView;
        }
        
        soilProbeView = (SoilProbeView)rootView.findViewById(R.id.soilProbeView1);
        SerialUnit thisUnit = (SerialUnit)thisApp.getCurrentUnit(); 
        soilProbeView.setUnit(thisUnit);
        // The two Watermark types get SWT; every other probe type gets VWC. The unit is set before
        // this choice and initLayout runs after it.
        if (thisUnit.soilProbe.smType == soilProbeType.SOIL_PROBE_WATERMARK_200SSVA ||
        	thisUnit.soilProbe.smType == soilProbeType.SOIL_PROBE_WATERMARK_200SS)
        {
        	soilProbeView.sensorType = soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_SWT;
        }
        else
        {
        	soilProbeView.sensorType = soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_VWC;
        }
        soilProbeView.initLayout(getActivity());
        
        // The only registration point, reached only after the view is fully set up for a unit.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(readingReceiver, new IntentFilter(getString(R.string.kDataRefreshedBroadcast)));
        
        return rootView;
    }
    
    /**
     * On each data-refresh broadcast, reloads the application's current unit, re-chooses
     * sensorType from its probe type and rebuilds the layout. Any type picked in showSensorDialog
     * is replaced.
     */
    private BroadcastReceiver readingReceiver = new BroadcastReceiver()
    {
            @Override
            public void onReceive(Context context, Intent intent) 
            {
            	SerialUnit thisUnit = (SerialUnit)((RenraRenApplication)getActivity().getApplicationContext()).getCurrentUnit(); 
                soilProbeView.setUnit(thisUnit);
                if (thisUnit.soilProbe.smType == soilProbeType.SOIL_PROBE_WATERMARK_200SSVA ||
                    thisUnit.soilProbe.smType == soilProbeType.SOIL_PROBE_WATERMARK_200SS)
                {
                	soilProbeView.sensorType = soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_SWT;
                }
                else
                {
                	soilProbeView.sensorType = soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_VWC;
                }
                soilProbeView.initLayout(getActivity());
               
            } 
    };  

    @Override   
    public final void onDetach() 
    {
            super.onDetach();
            // With no onDestroyView override, the registration lasts until this call or the next
            // onCreateView.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(readingReceiver);
    }
    
    /**
     * Builds a single-choice dialog from the probe's sensor types with the current sensorType
     * checked. OK applies the checked type and replays the label animation; Cancel does nothing.
     */
    public void showSensorDialog()
    {        
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.agsense_alert_dialog_style);		
		builder.setInverseBackgroundForced(true);
		builder.setTitle(getActivity().getString(R.string.sensor_type_title));
		
		final ArrayList<soilProbeMeasurementType> sensorTypeList = soilProbeView.thisUnit.soilProbe.getSensorTypeArray();
		CharSequence[] sensorTypeCharSeqs = new CharSequence[sensorTypeList.size()];
		// Remains -1 if the current type is missing from the list, which opens the dialog with
		// nothing checked.
		int checkedItem = -1;
		for (int i=0; i<sensorTypeList.size(); i++)
		{
			sensorTypeCharSeqs[i] = sensorTypeList.get(i).toString(getActivity());
			if (sensorTypeList.get(i) == soilProbeView.sensorType)
			{
				checkedItem = i;
			}
		}
		
		builder.setSingleChoiceItems(sensorTypeCharSeqs, checkedItem, new DialogInterface.OnClickListener() 
		{
		    public void onClick(DialogInterface dialog, int item)
		    {
		    	//nothing here
		    }
		});
		
		builder.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() 
		{	
		    public void onClick(DialogInterface dialog, int id) 
		    {
		    	AlertDialog thisDialog = (AlertDialog)dialog;
		    	int thisItem = thisDialog.getListView().getCheckedItemPosition();
		    	// No checked row returns -1, and the view is left unchanged.
		    	if (thisItem < 0)
		    	{
		    		return;
		    	}
		    	soilProbeView.sensorType = sensorTypeList.get(thisItem);
		    	soilProbeView.assignSensorLabels();
		    	soilProbeView.mMeasurementLabel.startAnimation(soilProbeView.mMeasurementRotate);
		    }
		});
		
		builder.setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() 
		{	
		    public void onClick(DialogInterface dialog, int id) 
		    {
		    		//nothing here
		    }
		});
		
		// Get the AlertDialog from create()
		AlertDialog dialog = builder.create();

		dialog.show();
	
    }
	
	
}
