/*
 * Shows the current unit's load-control settings in an expandable list that stays fully expanded,
 * with edits held by the adapter. When the user leaves with back or the up button, the adapter's
 * edited copy (tempUnit) is compared with the original (thisUnit), and the keys of any changed
 * settings are sent on a background thread. The outcome goes back to the caller as an activity
 * result. While the activity is started, local command broadcasts each produce a success or
 * failure dialog.
 */
package net.renraren.wagnetmobile.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.LoadControlAdapter;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class LoadControlActivity extends AppCompatActivity {

    public Unit mUnit;

    public ExpandableListView loadControlList;
    public LoadControlAdapter loadControlAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.load_control_title));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.agsense_green)));
        actionBar.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.agsense_green)));


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.agsense_dark_green));
        }

        setContentView(R.layout.activity_load_control);

        // The unit comes from the application object, and its alias is read on the next line, so a
        // current unit must be set before this activity starts.
        mUnit = ((RenraRenApplication) this.getApplication()).getCurrentUnit();
        actionBar.setSubtitle(Html.fromHtml("<font color=\"#ffffff\">" + mUnit.alias + "</font>"));

        loadControlList = (ExpandableListView)findViewById(R.id.load_control_expandableListView);
        if(loadControlAdapter == null) {
            loadControlAdapter = new LoadControlAdapter(LoadControlActivity.this, mUnit);
        }
        loadControlList.setAdapter(loadControlAdapter);
        loadControlAdapter.setUnit(mUnit);
        loadControlAdapter.notifyDataSetChanged();

        // Every group is expanded once here, after the adapter has been given the unit, so the
        // group count reflects that unit.
        for(int i=0; i < loadControlAdapter.getGroupCount(); i++) {
            loadControlList.expandGroup(i);
        }

        loadControlList.setGroupIndicator(null);
        // Consume group clicks so the groups stay expanded
        loadControlList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    @Override
    public final void onStart() {
        super.onStart();
        // This is paired with the unregister in onStop, so command result dialogs appear only
        // while the activity is visible.
        LocalBroadcastManager.getInstance(this).registerReceiver(commandResponseReceiver,
                new IntentFilter(getString(R.string.kCommandBroadcast)));
    }
    @Override
    public final void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commandResponseReceiver);
    }

    private BroadcastReceiver commandResponseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A broadcast without the "good" extra counts as a failure.
            boolean good = intent.getBooleanExtra("good", false);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(LoadControlActivity.this, R.style.agsense_alert_dialog_style);

            // The OK button only dismisses the dialog.
            alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    return;
                }
            });

            String alertBody = "";
            String alertTitle = "";
            if(good) {
                alertTitle = getString(R.string.command_sent_title);
                alertBody = getString(R.string.command_sent_message);
            } else {
                alertDialog.setIcon(R.drawable.yellow_alert);
                alertTitle = getString(R.string.command_not_sent_title);
                alertBody = intent.getStringExtra("error");
                // A missing or empty error text falls back to the generic not-sent message.
                if (alertBody == null || alertBody.equals(""))
                    alertBody = getString(R.string.command_not_sent_message);
            }
            final AlertDialog alert = alertDialog.create();

            alert.setTitle(alertTitle);
            alert.setMessage(alertBody);
            alert.show();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The receiver is dropped before the settings are sent, so results of this send do not
            // open a dialog on a closing screen.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(commandResponseReceiver);
            boolean commandSent = checkLoadControlSettings();
            finishWithResult(commandSent);
        }
        // The up button still goes to the superclass after finishing, while onBackPressed skips
        // super and relies on finishWithResult to close the screen.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commandResponseReceiver);
        boolean commandSent = checkLoadControlSettings();
        finishWithResult(commandSent);
    }

    /**
     * Returns true when at least one difference was found and a send was started, not when the
     * command actually succeeded. For example, if only ignoreTimedCommands differs, the list is
     * just the ignore-timed key and the result is true.
     */
    public boolean checkLoadControlSettings() {
        boolean changed = false;
        ArrayList<String> changedVariables = new ArrayList<>();

        boolean canChangeLCSettings = true;
        boolean newAPI = ((RenraRenApplication) this.getApplicationContext()).useNewAPI;
        // Under the new API, the unit must offer the load-control command. Otherwise nothing is
        // compared or sent, the result is false, and any edits are not sent.
        if (newAPI  && !loadControlAdapter.thisUnit.hasAvailableCommandForKey(getString(R.string.kLoadControlCmdAbility), null)  )
            canChangeLCSettings = false;

        if (canChangeLCSettings) {

            if (loadControlAdapter.tempUnit.loadControlRestartEnabled != loadControlAdapter.thisUnit.loadControlRestartEnabled) {
                changedVariables.add(getString(R.string.kLoadControlAutoRestart));
                changed = true;
            }

            // The WFP flag is checked only when the adapter reports WFP enabled and the edited
            // auto-restart is on, and both units are cast to FieldCommander in that case. A WFP
            // change also sends the auto-restart key, without adding it twice. For example, if
            // auto-restart is unchanged and the flag flips, the list is the WFP key followed by
            // the auto-restart key.
            if(loadControlAdapter.wfpIsEnabled && loadControlAdapter.tempUnit.loadControlRestartEnabled) {
                FieldCommander fieldCommander = ((FieldCommander) loadControlAdapter.thisUnit);
                FieldCommander tempFieldCommander = ((FieldCommander) loadControlAdapter.tempUnit);
                if(tempFieldCommander.loadControlWFPFlag != fieldCommander.loadControlWFPFlag) {
                    changedVariables.add(getString(R.string.kLoadControlRestartWFP));
                    if(!changedVariables.contains(getString(R.string.kLoadControlAutoRestart)))
                        changedVariables.add(getString(R.string.kLoadControlAutoRestart));
                    changed = true;
                }
            }

            if (loadControlAdapter.tempUnit.ignoreTimedCommands != loadControlAdapter.thisUnit.ignoreTimedCommands) {
                changedVariables.add(getString(R.string.kLoadControlIgnoreTimedCmds));
                changed = true;
            }

            if (loadControlAdapter.tempUnit.loadControlAutoStop != loadControlAdapter.thisUnit.loadControlAutoStop) {
                changedVariables.add(getString(R.string.kLoadControlAutoStop));
                changed = true;
            }

            if (changed) {
                // The task gets the edited copy together with the changed keys and runs on its own
                // thread, so leaving the screen never waits for the send.
                RenraRenApplication.SendPendingCommandsTask task = new RenraRenApplication.SendPendingCommandsTask(loadControlAdapter.tempUnit, changedVariables);
                new Thread(task).start();

            }
        }
        return changed;
    }

    /**
     * Always returns RESULT_OK, even when nothing changed. The commandSent extra tells the caller
     * whether a send was started.
     */
    public void finishWithResult(boolean commandSent) {
        ((RenraRenApplication) this.getApplication()).tempUnit = loadControlAdapter.tempUnit;
        // The edited unit is also stored on the application just above, so the caller can read it
        // there.
        Intent upIntent = new Intent(this, GlanceActivity.class);
        upIntent.putExtra("commandSent", commandSent);
        setResult(RESULT_OK, upIntent);
        finish();
    }
}
