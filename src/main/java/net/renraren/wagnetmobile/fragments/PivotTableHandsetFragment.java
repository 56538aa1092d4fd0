/*
 * Shows a pivot controller's current table in a PivotTableView, next to a TableTypePageView, and
 * keeps both in step with the application's current unit and table. onCreateView binds the views,
 * calls updateUnit and then registers two local broadcast receivers. updateUnit reads the current
 * unit and starts a background thread for each data request the unit has not yet executed. It then
 * either takes the application's current table or starts a thread to re-request the table already
 * held. tableChangedReceiver shows a result dialog for the table-sent and disable-sent actions and
 * otherwise reloads the current table, while dataRefreshedReceiver reruns updateUnit.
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

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.PivotTable;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.AuxTablesRequestTask;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.CurrentEndgun2TableRequestTask;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.CurrentEndgunTableRequestTask;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.CurrentSpeedTableRequestTask;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.FastReadingRequestTask;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.FiveCmdsRequestTask;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.LongReadingRequestTask;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.NotesRequestTask;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.RequestTableTask;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.TimedCmdsRequestTask;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.requestType;
import net.renraren.wagnetmobile.views.PivotTableView;
import net.renraren.wagnetmobile.views.TableTypePageView;

public class PivotTableHandsetFragment extends Fragment {

    /**
     * The application's current unit, cast to PivotController on each updateUnit call and also
     * handed to the table view and its adapter.
     */
    public PivotController thisUnit;
    /**
     * The table being displayed; it stays null until the first updateUnit, and that null check
     * decides whether the table is read or re-requested.
     */
    public PivotTable thisTable;
    /**
     * Holds the result of thisTable.copy(), taken each time thisTable is reloaded from the
     * application.
     */
    public PivotTable tempTable;

    private PivotTableView pivotTableView;
    private TableTypePageView tableTypePageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_pivot_table_handset, container, false);

        RenraRenApplication application = (RenraRenApplication) getActivity().getApplicationContext();
        // With no current unit the view is returned unbound: no views are looked up, updateUnit is
        // skipped (it would call hasExecutedRequest on a null unit), and no receivers are
        // registered.
        if(application.getCurrentUnit() == null){
            return view;
        }

        pivotTableView = (PivotTableView) view.findViewById(R.id.pivotTableView1);
        tableTypePageView = (TableTypePageView) view.findViewById(R.id.tableTypePageView1);
        // Must run after both views are found, because updateUnit writes the unit and table into
        // them.
        updateUnit();


        // One receiver is registered under four separate filters, and onReceive tells the actions
        // apart by comparing intent.getAction() with the same string resources.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(tableChangedReceiver, new IntentFilter(getString(R.string.kTableTypeChangedBroadcast)));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(tableChangedReceiver, new IntentFilter(getString(R.string.kTableDownloadedBroadcast)));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(tableChangedReceiver, new IntentFilter(getString(R.string.kTableSentBroadcast)));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(tableChangedReceiver, new IntentFilter(getString(R.string.kDisableSentBroadcast)));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataRefreshedReceiver, new IntentFilter(getString(R.string.kDataRefreshedBroadcast)));

        return view;
    }

    @Override
    public void onDestroyView(){
        // The same two unregistrations are repeated in onDetach, so the receivers are removed on
        // whichever of the two paths runs.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(tableChangedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataRefreshedReceiver);
        super.onDestroyView();
    }

    @Override
    public final void onDetach(){
        super.onDetach();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(tableChangedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataRefreshedReceiver);
    }

    //----------------------------------------------------------------------------------------------
    // Receivers
    //----------------------------------------------------------------------------------------------

    private BroadcastReceiver tableChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sent and disable branches read the int extra "returned", which defaults to -1
            // when absent; -1 falls into the failure wording of both alerts.
            if (intent.getAction().equals(getActivity().getResources().getString(R.string.kTableSentBroadcast))) {
                int returned = intent.getIntExtra("returned", -1);
                String errorCode = intent.getStringExtra("errorCode");
                showTableResponseAlert(returned, errorCode);
            }else if(intent.getAction().equals(getResources().getString(R.string.kDisableSentBroadcast))){
                int returned = intent.getIntExtra("returned", -1);
                showDisableResponseAlert(returned);
            }else{
                // Any other registered action (table type changed or table downloaded) reloads the
                // current table from the application, refreshes tempTable and redisplays it.
                RenraRenApplication application = (RenraRenApplication)getActivity().getApplicationContext();
                thisTable = application.getCurrentTable();
                tempTable = thisTable.copy();
                pivotTableView.setTable(thisTable);

            }
        }
    };

    private BroadcastReceiver dataRefreshedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On a refresh thisTable is normally already set, so updateUnit takes its
            // RequestTableTask branch rather than reading the application's current table.
            updateUnit();
        }
    };

    /**
     * Rebinds the fragment to the application's current unit: data requests first, then table
     * selection, then the views are updated on the calling thread while the started threads run
     * independently.
     */
    public void updateUnit(){
        RenraRenApplication application = (RenraRenApplication)getActivity().getApplicationContext();
        thisUnit = (PivotController) application.getCurrentUnit();

        executeDataRequests();

        // The first call takes the application's current table; later calls keep the displayed
        // table and start a thread that requests that same table for the new unit.
        if(thisTable == null){
            thisTable = application.getCurrentTable();
            tempTable = thisTable.copy();
        }else{
            Runnable requestTable = new RequestTableTask(thisUnit,thisTable);
            new Thread(requestTable).start();
        }

        // The unit is assigned to both the view and its adapter before setTable is called.
        pivotTableView.thisUnit = thisUnit;
        pivotTableView.pivotTableAdapter.thisUnit = pivotTableView.thisUnit;
        pivotTableView.setTable(thisTable);
        tableTypePageView.setLabelsForUnit(thisUnit);

    }

    /**
     * Each request type is started on its own new thread only if hasExecutedRequest reports it has
     * not run for this unit, so repeated updateUnit calls skip types already executed; no thread
     * is awaited.
     */
    public void executeDataRequests(){
        if(!thisUnit.hasExecutedRequest(requestType.FAST_READING_REQUEST)){
            Runnable requestReadings = new FastReadingRequestTask(thisUnit);
            new Thread(requestReadings).start();
        }

        if(!thisUnit.hasExecutedRequest(requestType.LONG_READING_REQUEST)){
            Runnable requestReadings = new LongReadingRequestTask(thisUnit);
            new Thread(requestReadings).start();
        }

        if(!thisUnit.hasExecutedRequest(requestType.FIVE_CMDS_REQUEST)){
            Runnable requestReadings = new FiveCmdsRequestTask(thisUnit);
            new Thread(requestReadings).start();
        }

        if(!thisUnit.hasExecutedRequest(requestType.TIMED_CMDS_REQUEST)){
            Runnable requestReadings = new TimedCmdsRequestTask(thisUnit);
            new Thread(requestReadings).start();
        }

        if(!thisUnit.hasExecutedRequest(requestType.NOTES_REQUEST)){
            Runnable requestNotes = new NotesRequestTask(thisUnit);
            new Thread(requestNotes).start();
        }

        if(!thisUnit.hasExecutedRequest(requestType.CURRENT_SPEED_TABLE_REQUEST)){
            Runnable requestTable = new CurrentSpeedTableRequestTask(thisUnit);
            new Thread(requestTable).start();
        }

        if(!thisUnit.hasExecutedRequest(requestType.CURRENT_ENDGUN_TABLE_REQUEST)){
            Runnable requestTable = new CurrentEndgunTableRequestTask(thisUnit);
            new Thread(requestTable).start();
        }

        if(!thisUnit.hasExecutedRequest(requestType.CURRENT_ENDGUN_2_TABLE_REQUEST)){
            Runnable requestTable = new CurrentEndgun2TableRequestTask(thisUnit);
            new Thread(requestTable).start();
        }

        // The aux-tables request applies only when isPrecisionLink is true, and the unit is cast
        // to PrecisionLink for that check and task.
        if(thisUnit.isPrecisionLink()){
            PrecisionLink precision = (PrecisionLink) thisUnit;
            if(!precision.hasExecutedRequest(requestType.AUX_TABLES_REQUEST)){
                Runnable requestTables = new AuxTablesRequestTask(precision);
                new Thread(requestTables).start();
            }
        }
    }

    /**
     * Maps the send result to a dialog: 1 means sent, 0 means saved but not sent, and any other
     * value, including the -1 default, means not sent. pivotTableView.saveOnly switches to the
     * saved wording and is reset to false in the 1 and 0 branches; the failure branch leaves it
     * unchanged.
     */
    public void showTableResponseAlert(int returned, String errorCode){
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(),R.style.agsense_alert_dialog_style);
        String title;
        String message;

        if (returned == 1) {
            // The table was sent and the unit responded that it was updated.
            if (pivotTableView.saveOnly) {
                pivotTableView.saveOnly = false;
                title = getActivity().getString(R.string.table_saved_title);
                message = getActivity().getString(R.string.table_saved_message);
            } else {
                title = getActivity().getString(R.string.table_sent_title);
                message = getActivity().getString(R.string.table_sent_message);
            }
        }else if ( returned == 0) {
            // The table was saved but not sent to the unit.
            if (pivotTableView.saveOnly) {
                pivotTableView.saveOnly = false;
                title = getActivity().getString(R.string.table_saved_title);
                message = getActivity().getString(R.string.table_saved_message);
            } else {
                title = getActivity().getString(R.string.table_saved_title);
                message = getActivity().getString(R.string.table_saved_not_sent_message);
            }
        } else {
            // The table was not sent.
            title = getActivity().getString(R.string.table_not_sent_title);
            // A non-empty errorCode is shown verbatim as the message; for example, returned -1
            // with errorCode null gives the not-sent title with the generic not-sent message.
            if(errorCode == null || errorCode.isEmpty()){
                message = getActivity().getString(R.string.table_not_sent_message);
            }else{
                message = errorCode;
            }
        }

        alert.setTitle(title);
        alert.setMessage(message);
        // The OK listener is empty; the dialog closes on the button press.
        alert.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Do nothing.
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Only returned == 1 counts as accepted; 0, -1 or any other value shows the generic error
     * title with the command-not-sent message.
     */
    public void showDisableResponseAlert(int returned){
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(),R.style.agsense_alert_dialog_style);
        alert.setInverseBackgroundForced(true);
        String title;
        String message;

        if (returned == 1) {
            // The disable command was accepted.
            title = getActivity().getString(R.string.vri_disabled_title);
            message = getActivity().getString(R.string.vri_disabled_message);
        } else {
            title = getActivity().getString(R.string.error);
            message = getActivity().getString(R.string.command_not_sent_message);
        }

        alert.setTitle(title);
        alert.setMessage(message);
        alert.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Do nothing.
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

}
