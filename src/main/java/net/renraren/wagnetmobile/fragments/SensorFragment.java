/*
 * Lists the current unit's analog and digital sensors in an expandable list backed by
 * SensorArrayAdapter, and sends edited sensor settings back to the unit. onCreateView creates the
 * adapter once and reattaches it when the view is rebuilt. updateUnit starts background threads
 * for missing configuration and reading requests, refreshes the adapter and expands every group.
 * readingReceiver refreshes the adapter when readings, configuration or data arrive, and
 * unitSelectedReceiver reruns updateUnit. showConfirmSensorDialog writes the adapter's sensors
 * into a copy of the unit and starts a SendAliasTriggerTask thread with it.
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
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.SensorArrayAdapter;
import net.renraren.wagnetmobile.dataobjects.AnalogSensor;
import net.renraren.wagnetmobile.dataobjects.DigitalSensor;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.FastReadingRequestTask;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.LongReadingRequestTask;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.MainConfigRequestTask;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.SendAliasTriggerTask;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.requestType;

public class SensorFragment extends Fragment {

    /**
     * The adapter is kept in a fragment field, so it outlives onDestroyView and is reused when the
     * view is inflated again.
     */
    public SensorArrayAdapter sensorAdapter;
    public ExpandableListView sensorList;
    public Unit thisUnit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_sensors, container, false);

        RenraRenApplication application = (RenraRenApplication) getActivity().getApplicationContext();
        // With no current unit the list is left unbound and no receivers are registered.
        if (application.getCurrentUnit() == null) {
            return view;
        }

        sensorList = (ExpandableListView) view.findViewById(R.id.sensor_list);
        // Passing null removes the expand/collapse indicator from the group rows.
        sensorList.setGroupIndicator(null);

        // Only the first view builds the adapter and calls updateUnit; a rebuilt view just
        // reattaches the existing adapter, starting no requests and expanding no groups.
        if(sensorAdapter == null) {
            sensorAdapter = new SensorArrayAdapter(getActivity());
            sensorList.setAdapter(sensorAdapter);
            updateUnit();
        }else{
            sensorList.setAdapter(sensorAdapter);
        }

        // readingReceiver is registered under four actions, and unitSelectedReceiver separately
        // under the update-unit action.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(readingReceiver, new IntentFilter(getString(R.string.kLongReadingBroadcast)));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(readingReceiver, new IntentFilter(getString(R.string.kFastReadingBroadcast)));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(readingReceiver, new IntentFilter(getString(R.string.kMainConfigBroadcast)));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(readingReceiver, new IntentFilter(getString(R.string.kDataRefreshedBroadcast)));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(unitSelectedReceiver, new IntentFilter(getString(R.string.kUpdateUnitBroadcast)));

        return view;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(readingReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(unitSelectedReceiver);
    }

    @Override
    public final void onDetach(){
        super.onDetach();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(readingReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(unitSelectedReceiver);
    }

    //----------------------------------------------------------------------------------------------
	// Run Tasks
	//----------------------------------------------------------------------------------------------

    public void updateUnit(){
        // Order matters: requests start on other threads, then the adapter is notified and groups
        // are expanded using the group count it reports at that moment.
        thisUnit = ((RenraRenApplication) getActivity().getApplication()).getCurrentUnit();
        executeDataRequests();
        sensorAdapter.notifyUnitChanged();
        expandGroups();
    }

    public void executeDataRequests(){
        // Main configuration is requested only for the five listed unit types; every other type
        // falls through to default and skips it.
        switch(thisUnit.unitType){
            case PIVOT_POINT_UNIT_TYPE :
            case FIELD_COMMANDER_UNIT_TYPE :
            case PRECISION_LINK_UNIT_TYPE :
            case TRACKER_SP_UNIT_TYPE :
            case COMMANDER_VP_UNIT_TYPE :
                if (!thisUnit.hasExecutedRequest(requestType.MAIN_CONFIG_REQUEST)) {
                    Runnable requestConfig = new MainConfigRequestTask(thisUnit);
                    new Thread(requestConfig).start();
                }
                break;
            default :
                break;
        }

        // Fast readings are requested for every unit type, once per unit according to
        // hasExecutedRequest.
        if (!thisUnit.hasExecutedRequest(requestType.FAST_READING_REQUEST) ) {
            Runnable requestReadings = new FastReadingRequestTask(thisUnit);
            new Thread(requestReadings).start();
        }

        // Long readings are skipped for units where isPrecisionLink, isAquaTrac or isTrackerSP is
        // true.
        if(!thisUnit.isPrecisionLink() && !thisUnit.isAquaTrac() && !thisUnit.isTrackerSP()) {
            if (!thisUnit.hasExecutedRequest(requestType.LONG_READING_REQUEST)) {
                Runnable requestReadings = new LongReadingRequestTask(thisUnit);
                new Thread(requestReadings).start();
            }
        }
    }

    /**
     * Expands indices 0 to getGroupCount() - 1; with zero groups nothing is expanded.
     */
    public void expandGroups(){
        for (int i = 0; i < sensorAdapter.getGroupCount(); i++) {
            sensorList.expandGroup(i);
        }
    }

    //----------------------------------------------------------------------------------------------
	// Receivers
	//----------------------------------------------------------------------------------------------
	
	private BroadcastReceiver readingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The four actions tested are exactly those registered for this receiver, so every
			// delivery it gets passes the check.
			if(intent.getAction().equals(getActivity().getString(R.string.kLongReadingBroadcast)) ||
					intent.getAction().equals(getActivity().getString(R.string.kFastReadingBroadcast)) ||
					intent.getAction().equals(getActivity().getString(R.string.kMainConfigBroadcast)) ||
                    intent.getAction().equals(getActivity().getString(R.string.kDataRefreshedBroadcast))){
                System.out.println("readingReceiver was called");
                sensorAdapter.notifyUnitChanged();
            }
		}
	};

    private BroadcastReceiver unitSelectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUnit();
        }
    };

    //----------------------------------------------------------------------------------------------
    // Dialogs
    //----------------------------------------------------------------------------------------------

    public void showConfirmSensorDialog(){
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(),R.style.agsense_alert_dialog_style);

        alert.setTitle(getActivity().getString(R.string.save_sensor_properties_title));
        // The confirmation message is formatted with the unit's alias as its argument.
        alert.setMessage(getActivity().getString(R.string.save_sensor_properties_message,thisUnit.alias));

        alert.setPositiveButton(getActivity().getString(R.string.yes), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
                // The adapter's sensors are written into the object returned by thisUnit.copy(),
                // not into thisUnit itself.
                Unit unitToSend = thisUnit.copy();

                for(int i = 0; i < sensorAdapter.analogSensors.size(); i++){
                    AnalogSensor sensor = sensorAdapter.analogSensors.get(i);
                    // inputNum is 1-based: a sensor with inputNum 3 goes to slot 2, so inputNum
                    // must lie between 1 and the array length.
                    unitToSend.analogSensors[(sensor.inputNum -1)] = sensor;
                }

                for(int i = 0; i < sensorAdapter.digitalSensors.size(); i++){
                    DigitalSensor sensor = sensorAdapter.digitalSensors.get(i);
                    unitToSend.digitalSensors[(sensor.inputNum -1)] = sensor;
                }

                // For field commanders, psil and psih are taken from the first analog sensor's
                // triggers and truncated by the int cast; a lowTrigger of 12.7 gives psil 12.
                if(thisUnit.isFieldCommander()){
                    FieldCommander commander = (FieldCommander) unitToSend;
                    AnalogSensor sensor = commander.analogSensors[0];
                    commander.psil = (int) sensor.lowTrigger;
                    commander.psih = (int) sensor.highTrigger;
                }

                // The send runs on a new thread, and this dialog does nothing with its result.
                Runnable saveConfig = new SendAliasTriggerTask(unitToSend);
                new Thread(saveConfig).start();
            }
        });

        // Choosing No leaves the unit and the adapter untouched.
        alert.setNegativeButton(getActivity().getString(R.string.no), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
                // Do nothing.
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

}
