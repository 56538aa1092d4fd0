/*
 * Lists timed commands for either the current unit or, when groupCommandSetup is set, a unit group
 * chosen by index, and reports command responses. onCreate reads the mode from the intent extras
 * and builds one adapter per RecyclerView, adding a second when the layout has
 * timed_cmd_recyclerView2. It then splits the sections between the adapters by index.
 * notifyDataSetChanged and setupCommands pass their calls on to both adapters, and in group mode
 * the first adapter's selection state is copied into the second. Command broadcasts are received
 * while the screen is started; group mode hands them to the group adapter, and unit mode uses them
 * to drive the sent/not-sent dialog.
 */
package net.renraren.wagnetmobile.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.GroupTimedCommandAdapter;
import net.renraren.wagnetmobile.adapters.TimedCommandAdapter;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.UnitGroup;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class TimedCmdActivity extends AppCompatActivity {

    public Unit thisUnit;
    public UnitGroup thisUnitGroup;
    public RecyclerView timedCommandList;
    public RecyclerView timedCommandList2;
    public TimedCommandAdapter timedCommandAdapter;
    public TimedCommandAdapter timedCommandAdapter2;
    /**
     * Counts unit-mode commands still waiting for a broadcast. Each response lowers it, and the
     * success dialog waits until it reaches 0.
     */
    public int cmdsAwaitingResponse;
    /**
     * Fixed in onCreate from the intent. When true, thisUnit is never assigned and both adapters
     * are GroupTimedCommandAdapter instances, which the casts below rely on.
     */
    public boolean groupCommandSetup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait, while tablets keep the default orientation.
        if ( !getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Bundle extras = getIntent().getExtras();
        // When the extra is missing, -1 is what gets passed on to getGroupWithIndex.
        int groupIndexSelection = -1;
        groupCommandSetup = false;
        if( extras != null )
        {
            groupCommandSetup = extras.getBoolean("groupCommandSetup", false);
            groupIndexSelection = extras.getInt("groupIndexSelection", -1);
        }

        ActionBar actionBar = getSupportActionBar();

        if (groupCommandSetup) {
            actionBar.setTitle(getString(R.string.group_commands_title));
        } else {
            actionBar.setTitle(getString(R.string.timed_commands_title));
        }

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.agsense_green)));
        actionBar.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.agsense_green )));

        // Update the status bar to match.
        if (Build.VERSION.SDK_INT >= 21)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.agsense_dark_green));
        }

        setContentView(R.layout.activity_timed_cmd_2);

        RenraRenApplication renraRenApplication = (RenraRenApplication)getApplication();
        if (groupCommandSetup) {
            thisUnitGroup = renraRenApplication.getGroupWithIndex(groupIndexSelection);
            // The group's name, wrapped in white font markup, becomes the subtitle, and
            // thisUnitGroup is dereferenced without a null check.
            Spanned alias = Html.fromHtml("<font color=\"#ffffff\">" + thisUnitGroup.name + "</font>");
            actionBar.setSubtitle(alias);
        } else {
            thisUnit = renraRenApplication.getCurrentUnit();
            // If there is no current unit, the subtitle is simply left unset.
            if (thisUnit != null) {
                Spanned alias = Html.fromHtml("<font color=\"#ffffff\">" + thisUnit.alias + "</font>");
                actionBar.setSubtitle(alias);
            }
        }

        this.timedCommandList = (RecyclerView) findViewById(R.id.timed_cmd_recyclerView);
        // On a new activity these fields are null, so the adapters are created here, with their
        // type following the mode.
        if (this.timedCommandAdapter == null) {
            if (groupCommandSetup) {
                this.timedCommandAdapter = new GroupTimedCommandAdapter(this, thisUnitGroup);
            } else {
                this.timedCommandAdapter = new TimedCommandAdapter(this);
            }
        }
        this.timedCommandList.setAdapter(timedCommandAdapter);

        this.timedCommandList2 = (RecyclerView) findViewById(R.id.timed_cmd_recyclerView2);
        if (this.timedCommandList2 != null)
        {
            if (this.timedCommandAdapter2 == null) {
                if (groupCommandSetup) {
                    this.timedCommandAdapter2 = new GroupTimedCommandAdapter(this, thisUnitGroup);
                } else {
                    this.timedCommandAdapter2 = new TimedCommandAdapter(this);
                }
            }

            this.timedCommandList2.setAdapter(timedCommandAdapter2);
        }

        // Both branches whiten the first list; only tablets also whiten the second.
        if ( getResources().getBoolean(R.bool.isTablet)) {
            timedCommandList.setBackgroundColor(Color.WHITE);
            if (timedCommandList2 != null)
            {
                timedCommandList2.setBackgroundColor(Color.WHITE);
            }
        } else {
            timedCommandList.setBackgroundColor(Color.WHITE);
        }

        // Each list gets its sections as indices counted from 0, with numSections equal to the
        // number of non-negative ones; -1 leaves a section out of that list. With two lists, setup
        // goes in the first, and the second holds either the summary or the one-time and recurring
        // sections. For example, a single unit-mode list holds one-time 0, recurring 1 and setup
        // 2, for three sections.
        if (timedCommandList2 != null)
        {
            if (groupCommandSetup) {
                timedCommandAdapter.oneTimeCmdsSection = -1;
                timedCommandAdapter.recurringCmdsSection = -1;
                timedCommandAdapter.setupCmdsSection = 0;
                timedCommandAdapter.summarySection = -1;
                timedCommandAdapter.numSections = 1;

                timedCommandAdapter2.oneTimeCmdsSection = -1;
                timedCommandAdapter2.recurringCmdsSection = -1;
                timedCommandAdapter2.setupCmdsSection = -1;
                timedCommandAdapter2.summarySection = 0;
                timedCommandAdapter2.numSections = 1;
            } else {
                timedCommandAdapter.oneTimeCmdsSection = -1;
                timedCommandAdapter.recurringCmdsSection = -1;
                timedCommandAdapter.setupCmdsSection = 0;
                timedCommandAdapter.numSections = 1;

                timedCommandAdapter2.oneTimeCmdsSection = 0;
                timedCommandAdapter2.recurringCmdsSection = 1;
                timedCommandAdapter2.setupCmdsSection = -1;
                timedCommandAdapter2.numSections = 2;
            }

            timedCommandAdapter.setUnit(thisUnit);
            timedCommandAdapter2.setUnit(thisUnit);
        } else {
            if (groupCommandSetup) {
                timedCommandAdapter.oneTimeCmdsSection = -1;
                timedCommandAdapter.recurringCmdsSection = -1;
                timedCommandAdapter.setupCmdsSection = 0;
                timedCommandAdapter.summarySection = 1;
                timedCommandAdapter.numSections = 2;
            } else {
                timedCommandAdapter.oneTimeCmdsSection = 0;
                timedCommandAdapter.recurringCmdsSection = 1;
                timedCommandAdapter.setupCmdsSection = 2;
                timedCommandAdapter.numSections = 3;
            }

            timedCommandAdapter.setUnit(thisUnit);
            // The pending count starts at zero on a single-list screen.
            cmdsAwaitingResponse = 0;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered in onStart and removed in onStop, so broadcasts sent while the screen is
        // stopped are not seen.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                commandResponseReceiver, new IntentFilter(this.getString(R.string.kCommandBroadcast)));
    }

    @Override
    public final void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(commandResponseReceiver);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * In group mode, the second adapter takes the first's selected type, frequency, direction,
     * status flag and pending serials before redrawing. pendingCommandSerials is assigned by
     * reference, so both adapters then hold the same object.
     */
    public void notifyDataSetChanged()
    {
        if (this.timedCommandAdapter != null) {
            this.timedCommandAdapter.notifyDataSetChanged();
        }
        if (this.timedCommandAdapter2 != null) {

            if (this.groupCommandSetup) {
                GroupTimedCommandAdapter groupTimedCommandAdapter = (GroupTimedCommandAdapter)this.timedCommandAdapter;
                GroupTimedCommandAdapter groupTimedCommandAdapter2 = (GroupTimedCommandAdapter)this.timedCommandAdapter2;
                groupTimedCommandAdapter2.selectedCommandType = groupTimedCommandAdapter.selectedCommandType;
                groupTimedCommandAdapter2.selectedFrequency = groupTimedCommandAdapter.selectedFrequency;
                groupTimedCommandAdapter2.selectedDirection = groupTimedCommandAdapter.selectedDirection;
                groupTimedCommandAdapter2.showCommandStatus = groupTimedCommandAdapter.showCommandStatus;
                groupTimedCommandAdapter2.pendingCommandSerials = groupTimedCommandAdapter.pendingCommandSerials;
            }

            this.timedCommandAdapter2.notifyDataSetChanged();
        }
    }

    /**
     * Asks each adapter to rebuild its commands and then redraw; the second list is handled only
     * when it exists.
     */
    public void setupCommands() {
        this.timedCommandAdapter.setupCommands();
        this.timedCommandAdapter.notifyDataSetChanged();

        if (this.timedCommandAdapter2 != null)
        {
            this.timedCommandAdapter2.setupCommands();
            this.timedCommandAdapter2.notifyDataSetChanged();
        }
    }

    private BroadcastReceiver commandResponseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Group responses are handed entirely to the group adapter, with no dialog and no
            // change to cmdsAwaitingResponse.
            if (groupCommandSetup) {
                GroupTimedCommandAdapter GroupTimedCommandAdapter = (GroupTimedCommandAdapter)timedCommandAdapter;
                GroupTimedCommandAdapter.commandResponseReceived(intent);
                return;
            } else {
                cmdsAwaitingResponse--;
            }
            // Only the 'good' extra decides success, and a missing extra counts as a failure.
            boolean was_good = intent.getBooleanExtra("good", false);
            String title = "";
            String message = "";

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TimedCmdActivity.this, R.style.agsense_alert_dialog_style);
            alertDialogBuilder.setPositiveButton(getString(R.string.ok), new
                    DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            if (was_good) {
                title = getString(R.string.command_sent_title);
                message = getString(R.string.command_sent_message);
            }
            else
            {
                alertDialogBuilder.setIcon(R.drawable.yellow_alert);
                title = getString(R.string.command_not_sent_title);
                String errorMessage = intent.getStringExtra("error");
                // A null or empty error extra falls back to the generic not-sent text.
                if ((errorMessage == null) || (errorMessage.equals("")))
                    errorMessage = getString(R.string.command_not_sent_message);
                message = errorMessage;
            }

            // Failures are shown at once, but a success is shown only for the response that brings
            // the count to 0. For example, with cmdsAwaitingResponse at 2, the first good reply
            // leaves 1 and shows nothing, and the second leaves 0 and shows the sent dialog.
            if (((was_good) && (cmdsAwaitingResponse == 0)) || (!was_good))
            {

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.setTitle(title);
                alertDialog.setMessage(message);
                alertDialog.show();
            }
        }
    };
}
