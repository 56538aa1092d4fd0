/*
 * Shows the selected serial unit's soil probe in a SoilProbeView and keeps it in step with the
 * app. onCreateView reads the current unit from the application object and picks SWT for the two
 * Watermark probe types and VWC for every other type. It then builds the view. Two local broadcast
 * receivers repeat that setup when the unit changes or data is refreshed. The view holds the
 * shared state, its unit and sensorType, and showSensorDialog lets the user switch sensorType
 * afterwards. Receivers are registered at the end of onCreateView and removed in onDestroyView and
 * again in onDetach.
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
import android.widget.LinearLayout;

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
 * Fragment for a soil probe view
 */
public class SoilProbeFragment extends Fragment
{
    /**
     * Null until onCreateView finds a current unit. Both receivers and showSensorDialog read it,
     * so they rely on a view built on that path.
     */
    public SoilProbeView soilProbeView;

    public SoilProbeFragment() 
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        super.onCreateView(inflater, container, savedInstanceState);
        RenraRenApplication thisApp = (RenraRenApplication)getActivity().getApplicationContext();

        // With no current unit, an empty LinearLayout is returned. Neither soilProbeView nor the
        // receivers are set up on this path.
        if (thisApp.getCurrentUnit() == null)
        {
        	return new LinearLayout(getActivity());
        }

        View rootView = inflater.inflate(R.layout.fragment_soil_probe, container, false);

        soilProbeView = (SoilProbeView)rootView.findViewById(R.id.soilProbeView1);
        SerialUnit thisUnit = (SerialUnit)thisApp.getCurrentUnit();
        // The unit goes to the view first, then sensorType is chosen, then initLayout runs, so
        // initLayout sees both values set here.
        soilProbeView.setUnit(thisUnit);
        
        // Only these two Watermark types map to SWT. Every other soilProbeType value lands in VWC.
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

        
        // Both receivers call getActivity(), so they are removed in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(unitSelectedReceiver, new IntentFilter(getActivity().getString(R.string.kUpdateUnitBroadcast)));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(readingReceiver, new IntentFilter(getString(R.string.kDataRefreshedBroadcast)));
        
        return rootView;
    }
    
    /**
     * When the unit-update broadcast arrives, reruns the onCreateView setup against whatever unit
     * the application now holds. Because sensorType is chosen again from the probe type, any
     * choice made in showSensorDialog is replaced.
     */
    private BroadcastReceiver unitSelectedReceiver = new BroadcastReceiver()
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
    
    /**
     * Does the same work as unitSelectedReceiver on each data-refresh broadcast. A refresh
     * therefore also resets sensorType to the default for the probe type and rebuilds the layout.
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
    public void onDestroyView()
    {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(unitSelectedReceiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(readingReceiver);
            super.onDestroyView();
    }

    @Override   
    public final void onDetach() 
    {    	
            super.onDetach();
            // LocalBroadcastManager ignores a receiver that is not registered, so after
            // onDestroyView has already removed both receivers, these calls change nothing.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(unitSelectedReceiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(readingReceiver);
    }
    
    /**
     * Opens a single-choice dialog listing the sensor types the view's unit offers, with the
     * current sensorType checked. OK applies the checked type; Cancel leaves everything as it was.
     */
    public void showSensorDialog()
    {        
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.agsense_alert_dialog_style);
		builder.setTitle(getActivity().getString(R.string.sensor_type_title));
		
		final ArrayList<soilProbeMeasurementType> sensorTypeList = soilProbeView.thisUnit.soilProbe.getSensorTypeArray();
		CharSequence[] sensorTypeCharSeqs = new CharSequence[sensorTypeList.size()];
		// Stays -1 when the current type is not in the list, so the dialog opens with no row
		// checked. If a type appeared twice, the later index would win. Example: with two types
		// and the current one second, checkedItem ends as 1.
		int checkedItem = -1;
		for (int i=0; i<sensorTypeList.size(); i++)
		{
			sensorTypeCharSeqs[i] = sensorTypeList.get(i).toString(getActivity());
			if (sensorTypeList.get(i) == soilProbeView.sensorType)
			{
				checkedItem = i;
			}
		}
		
		// Taps only move the check mark, and the ListView records that position. Nothing is
		// applied until the OK handler reads the position back.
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
		    	// A position of -1 means no row is checked, which happens when nothing was
		    	// preselected and the user tapped none. The view is then left unchanged.
		    	if (thisItem < 0)
		    	{
		    		return;
		    	}
		    	soilProbeView.sensorType = sensorTypeList.get(thisItem);
		    	// Labels are reassigned for the new type before the rotate animation plays on the
		    	// measurement label.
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
