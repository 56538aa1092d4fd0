/*
 * Builds the time/start/stop control strip of a unit widget and keeps its buttons in step with the
 * pending command list held by pendingCommandAdapter. initView picks one of several layouts from
 * the unit's abilities, inflates it and calls setupView. setupView reads the pending START_NOW,
 * STOP_NOW and direction commands back into the selected flags, colours the buttons to match, then
 * enables or dims each button and wires its click handler. Each start, stop and direction handler
 * changes the pending commands and the flags together and ends with updateWFPCommands, which
 * re-derives the wait-for-pressure command from the start flags.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.LoadControlEvent;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

/**
 * The selected flags must be kept in step with the adapter's pending commands: setupView rebuilds
 * them from the adapter, and each button action changes both together.
 */
public class TimeStartStopWidgetView extends WidgetView {

    /**
     * Layout shape flags set by initView: has5Buttons means a direction layout with forward and
     * reverse start buttons, has3Buttons means time, start and stop only, and both false means the
     * time and stop layout with no start button.
     */
    public boolean has5Buttons;
    public boolean has3Buttons;

    public ImageButton timeButton;
    public ImageButton startButton;
    public ImageButton stopButton;
    public ImageButton startFwdButton;
    public ImageButton startRevButton;

    /**
     * At most one of the three start flags is true after setupView or after any action that turns
     * a flag on, and turning any start flag on clears stopSelected.
     */
    public boolean startSelected=false;
    public boolean stopSelected=false;
    public boolean startFwdSelected=false;
    public boolean startRevSelected=false;

    @Override
    public void initView(Context context) {
        super.initView(context);

        // Two rule sets choose the layout; both set layoutResourceID together with the pair of
        // button-count flags, which setupView and the actions later read to decide which buttons
        // exist.
        if (((RenraRenApplication) context.getApplicationContext()).useNewAPI(this.thisUnit.unitType, -1)) { // New API...

            // A unit that can start in a chosen direction gets a direction layout, and an idle
            // unit gets the _2 variant of it; for example hasStartDir true, hasStart false and
            // status IDLE gives view_time_stop_direction_2_widget with has5Buttons set.
            if (this.thisUnit.hasStartDir) {
                if (this.thisUnit.hasStart) {
                    if (this.thisUnit.status == RenraRenApplication.pivotStatus.IDLE)
                        this.layoutResourceID = R.layout.view_time_start_stop_direction_2_widget;
                    else
                        this.layoutResourceID = R.layout.view_time_start_stop_direction_widget;
                    has5Buttons = true;
                    has3Buttons = false;
                } else {
                    if (this.thisUnit.status == RenraRenApplication.pivotStatus.IDLE)
                        this.layoutResourceID = R.layout.view_time_stop_direction_2_widget;
                    else
                        this.layoutResourceID = R.layout.view_time_stop_direction_widget;
                    has5Buttons = true;
                    has3Buttons = false;
                }
            } else if (this.thisUnit.hasStart) {
                this.layoutResourceID = R.layout.view_time_start_stop_widget;
                has5Buttons = false;
                has3Buttons = true;
            } else {
                this.layoutResourceID = R.layout.view_time_stop_widget;
                has5Buttons = false;
                has3Buttons = false;
            }
        } else {  // Old API...
            // The old rules read three settings that only a FieldCommander carries; any other unit
            // uses false and 0 for them, so for it only sim_dir_start and the service type matter.
            boolean rndir;
            int tnlstart;
            int cdas;
            if (this.thisUnit.isFieldCommander()) {
                FieldCommander tempFC = (FieldCommander) this.thisUnit;
                rndir = tempFC.rndir;
                // Any tnlstart or cdas value other than 1 is folded to 0, so the tests below only
                // ever compare against 0 or 1.
                tnlstart = (tempFC.tnlstart == 1) ? 1 : 0;
                cdas = (tempFC.cdas == 1) ? 1 : 0;
            } else {
                rndir = false;
                tnlstart = 0;
                cdas = 0;
            }

            // sim_dir_start of 1 or cdas of 1 wins over every other test and gives the
            // stop-direction layout, even for a PRO unit.
            if (this.thisUnit.sim_dir_start == 1 || cdas == 1) {
                if (this.thisUnit.status == RenraRenApplication.pivotStatus.IDLE)
                    this.layoutResourceID = R.layout.view_time_stop_direction_2_widget;
                else
                    this.layoutResourceID = R.layout.view_time_stop_direction_widget;

                has5Buttons = true;
                has3Buttons = false;
            } else if (this.thisUnit.isFieldCommander() && this.thisUnit.service == RenraRenApplication.serviceType.PRO &&
                    this.thisUnit.sim_dir_start != 2 && !rndir && tnlstart == 0) {
                // Reached only by a PRO FieldCommander whose sim_dir_start is not 2 and that has
                // neither rndir nor tnlstart; for example sim_dir_start 0, rndir false, tnlstart 0
                // and status RUNNING gives view_time_start_stop_direction_widget.
                if (this.thisUnit.status == RenraRenApplication.pivotStatus.IDLE)
                    this.layoutResourceID = R.layout.view_time_start_stop_direction_2_widget;
                else
                    this.layoutResourceID = R.layout.view_time_start_stop_direction_widget;

                has5Buttons = true;
                has3Buttons = false;
            } else if (this.thisUnit.service == RenraRenApplication.serviceType.PRO) {
                // Any other PRO unit, for example a FieldCommander with rndir set, gets the plain
                // three-button layout.
                this.layoutResourceID = R.layout.view_time_start_stop_widget;
                has5Buttons = false;
                has3Buttons = true;
            } else {
                this.layoutResourceID = R.layout.view_time_stop_widget;
                has5Buttons = false;
                has3Buttons = false;
            }
        }

        // Inflating with this as root attaches the layout to this view; findViewById then gives
        // null for any id the chosen layout lacks, which is why the start buttons are null-checked
        // throughout.
        if (this.layoutResourceID!= -1) {
            View view = View.inflate(context, this.layoutResourceID, this);

            this.timeButton = view.findViewById(R.id.timeButton);
            this.startButton = view.findViewById(R.id.startButton);
            this.stopButton = view.findViewById(R.id.stopButton);
            this.startFwdButton = view.findViewById(R.id.startFwdButton);
            this.startRevButton = view.findViewById(R.id.startRevButton);

            setupView();
        }
    }

    /**
     * Rebuilds the flags from the pending commands, paints the buttons and sets their enabled
     * state and handlers; it may run again after initView, since every listener is set or cleared
     * on each pass.
     */
    public void setupView() {
        //Retrieve previously entered Commands from the app

        HashMap<String, Object> startCommandQuery = new HashMap<>();
        startCommandQuery.put("commandType", RenraRenApplication.pendingCommandType.PC_START_NOW);
        // With no adapter every command lookup counts as absent, so all start flags end up false
        // and stopSelected keeps its earlier value.
        boolean startRetrieved = (pendingCommandAdapter != null) ? pendingCommandAdapter.cmdExists(startCommandQuery) : false;

        HashMap<String, Object> stopCommandQuery = new HashMap<>();
        stopCommandQuery.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_NOW);
        if (pendingCommandAdapter != null)
            stopSelected = pendingCommandAdapter.cmdExists(stopCommandQuery);

        HashMap<String, Object> fwdCommandQuery = new HashMap<>();
        fwdCommandQuery.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD);
        boolean fwdRetrieved = (pendingCommandAdapter != null) ? pendingCommandAdapter.cmdExists(fwdCommandQuery) : false;

        HashMap<String, Object> revCommandQuery = new HashMap<>();
        revCommandQuery.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE);
        boolean revRetrieved = (pendingCommandAdapter != null) ? pendingCommandAdapter.cmdExists(revCommandQuery) : false;

        //Compute the values of the flags for this widget's status
        startSelected = false;
        startFwdSelected = false;
        startRevSelected = false;
        // With five buttons a pending START_NOW is shown on the button matching any pending
        // direction: START_NOW with DIRECTION_REVERSE selects startRev, START_NOW alone selects
        // plain start, and forward wins if both directions are pending.
        if (has5Buttons) {
            if (startRetrieved) {
                if (fwdRetrieved)
                    startFwdSelected = true;
                else if (revRetrieved)
                    startRevSelected = true;
                else
                    startSelected = true;
            }
        } else if (has3Buttons)
            startSelected = startRetrieved;

        //Set the colors of the relevant buttons
        if (startButton!=null) {
            // Each button is first painted unselected and then repainted selected if needed, so a
            // previously hatched button is reset when its command is gone.
            setStartButtonState(startButton, 0);
            if (startSelected)
                setStartButtonState(startButton, 1);
        }

        // setStopButtonState uses stopButton with no null check, so every layout chosen in
        // initView must contain the stopButton id.
        setStopButtonState(0);
        if (stopSelected)
            setStopButtonState(1);

        if (has5Buttons) {
            int startFwSEL = (startFwdSelected) ? 1 : 0;
            int startRevSEL = (startRevSelected) ? 1 : 0;

            setStartButtonState(startFwdButton, startFwSEL);
            setStartButtonState(startRevButton, startRevSEL);
        }

        //Set the OnClick behavior
        if (((RenraRenApplication)mContext.getApplicationContext()).useNewAPI(thisUnit.unitType, -1)) { // New API...

            // Under the new API each button is enabled only if the unit reports an available
            // command for its key; the time button needs either the timed start or the timed stop
            // ability, and a missing ability leaves the button at half opacity with no listener.
            if (this.timeButton != null) {
                if (this.thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kTimedStartCmdAbility), null) ||
                        this.thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kTimedStopCmdAbility), null)) {
                    setViewOpacity(this.timeButton, 1.0f);
                    this.timeButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            timeButtonAction();
                        }
                    });
                } else {
                    setViewOpacity(this.timeButton, 0.5f);
                    this.timeButton.setOnClickListener(null);
                }
            }

            if (startButton != null) {
                if (this.thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kStartPrefix), null)) {
                    setViewOpacity(this.startButton, 1.0f);
                    this.startButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            startButtonAction();
                        }
                    });
                } else {
                    setViewOpacity(this.startButton, 0.5f);
                    this.startButton.setOnClickListener(null);
                }
            }

            if (stopButton != null) {
                if (this.thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kStopPrefix), null)) {
                    setViewOpacity(this.stopButton, 1.0f);
                    this.stopButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            stopButtonAction();
                        }
                    });
                } else {
                    setViewOpacity(this.stopButton, 0.5f);
                    this.stopButton.setOnClickListener(null);
                }
            }

            if (startFwdButton != null) {
                if (this.thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kStartFwdCmdAbility), null)) {
                    setViewOpacity(this.startFwdButton, 1.0f);
                    this.startFwdButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            startFwdButtonAction();
                        }
                    });
                } else {
                    setViewOpacity(this.startFwdButton, 0.5f);
                    this.startFwdButton.setOnClickListener(null);
                }
            }

            if (startRevButton != null) {
                if (this.thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kStartRevCmdAbility), null)) {
                    setViewOpacity(this.startRevButton, 1.0f);
                    this.startRevButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            startRevButtonAction();
                        }
                    });
                } else {
                    setViewOpacity(this.startRevButton, 0.5f);
                    this.startRevButton.setOnClickListener(null);
                }
            }
        }
        else { // Old API...

            // Under the old API everything is enabled only when the unit allows control and its
            // power is not off; timeButton and stopButton are used unchecked here, so the chosen
            // layout must contain both ids.
            if (this.thisUnit.allowsControl() && this.thisUnit.power != RenraRenApplication.powerStatus.POWER_OFF) {
                setViewOpacity(timeButton, 1.0f);
                if (startButton != null)
                    setViewOpacity(startButton, 1.0f);
                setViewOpacity(stopButton, 1.0f);
                if (startFwdButton != null)
                    setViewOpacity(startFwdButton, 1.0f);
                if (startRevButton != null)
                    setViewOpacity(startRevButton, 1.0f);

                timeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        timeButtonAction();
                    }
                });

                if (startButton != null)
                    startButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            startButtonAction();
                        }
                    });

                stopButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        stopButtonAction();
                    }
                });

                if (startFwdButton != null)
                    startFwdButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            startFwdButtonAction();
                        }
                    });

                if (startRevButton != null)
                    startRevButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            startRevButtonAction();
                        }
                    });

            } else { // No Control
                // When control is refused or power is off, start and stop are dimmed and unwired,
                // but the time button stays usable as long as control is allowed, so a powered-off
                // unit can still have timed commands set.
                if (startButton != null)
                    setViewOpacity(startButton, 0.5f);
                setViewOpacity(stopButton, 0.5f);
                if (startFwdButton != null)
                    setViewOpacity(startFwdButton, 0.5f);
                if (startRevButton != null)
                    setViewOpacity(startRevButton, 0.5f);

                if (!thisUnit.allowsControl()) {
                    setViewOpacity(timeButton, 0.5f);
                    timeButton.setOnClickListener(null);
                } else {
                    setViewOpacity(timeButton, 1.0f);
                    timeButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            timeButtonAction();
                        }
                    });
                }

                if (startButton != null)
                    startButton.setOnClickListener(null);
                stopButton.setOnClickListener(null);
                if (startFwdButton != null)
                    startFwdButton.setOnClickListener(null);
                if (startRevButton != null)
                    startRevButton.setOnClickListener(null);
            }

            // The unit's status then narrows what was enabled: while running forward, reverse or
            // on, the start buttons are disabled, and while idle the stop button is disabled;
            // other statuses change nothing.
            if (this.thisUnit.status == RenraRenApplication.pivotStatus.FWD ||
                    this.thisUnit.status == RenraRenApplication.pivotStatus.REV ||
                    this.thisUnit.status == RenraRenApplication.pivotStatus.ON) {
                if (startButton != null) {
                    setViewOpacity(startButton, 0.5f);
                    startButton.setOnClickListener(null);
                }
                if (startFwdButton != null) {
                    setViewOpacity(startFwdButton, 0.5f);
                    startFwdButton.setOnClickListener(null);
                }
                if (startRevButton != null) {
                    setViewOpacity(startRevButton, 0.5f);
                    startRevButton.setOnClickListener(null);
                }
            } else if (this.thisUnit.status == RenraRenApplication.pivotStatus.IDLE) {
                setViewOpacity(stopButton, 0.5f);
                stopButton.setOnClickListener(null);
            }
        }

        // Check For Load Control Status...
        if ((this.thisUnit.underLoadControl) && (!this.thisUnit.underOverride)) {
            // Load control only dims the start buttons and leaves their listeners in place, so a
            // press still reaches the action methods, which show the load control alert instead of
            // queuing a start.
            if (startButton != null) {
                setViewOpacity(startButton, 0.5f);
            }
            if (startFwdButton != null) {
                setViewOpacity(startFwdButton, 0.5f);
            }
            if (startRevButton != null) {
                setViewOpacity(startRevButton, 0.5f);
            }
        }
    }

    /**
     * Paints a start-type button: state 0 is a solid green colour and state 1 the hatched green
     * drawable used for a selected command; a null button is ignored and any other state leaves
     * the button unchanged.
     */
    public void setStartButtonState(ImageButton theButton, int state) {

        if (theButton==null)
            return;

        switch (state) {
            case 0:
                theButton.setBackgroundColor(Color.argb(255, 60, 142, 12));
                break;
            case 1:
                RenraRenApplication.setViewBackgroundDrawable(theButton, ContextCompat.getDrawable(mContext, R.drawable.green_hatch_background));
                break;
        }
    }

    /**
     * Same two states as setStartButtonState in red, always applied to stopButton.
     */
    public void setStopButtonState(int state) {
        switch (state) {
            case 0:
                this.stopButton.setBackgroundColor(Color.argb(255, 255, 0, 0));
                break;
            case 1:
                RenraRenApplication.setViewBackgroundDrawable(this.stopButton, ContextCompat.getDrawable(mContext, R.drawable.red_hatch_background));
                break;
        }
    }

    /**
     * The timed controls are not built here; this view only sends a local broadcast with the segue
     * action string, and a receiver elsewhere in the app must be registered for that action to
     * open them.
     */
    public void timeButtonAction() {
        //Open the Timer Controls (Timed Start, Timed Stop)
        Intent intent = new Intent(mContext.getString(R.string.kTimedCmdSegueRequestBroadcast));
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

    }

    /**
     * Toggles an immediate start; the load control check comes first so nothing in the pending
     * list or the flags changes while the unit is under load control without override.
     */
    public void startButtonAction() {

        //Toggle Start immediately

        if ((this.thisUnit.underLoadControl) && (!this.thisUnit.underOverride)) {
            // Present alert to user...
            presentLoadControlAlert();
            return;
        }

        HashMap<String, Object> startCommandQuery = new HashMap<>();
        startCommandQuery.put("commandType", RenraRenApplication.pendingCommandType.PC_START_NOW);//Start immediately
        // START_NOW goes to the adapter only when neither direction start is selected; if one is,
        // START_NOW is already pending from that button and stays, and only the direction commands
        // below are removed, for example pressing start while startFwd is selected keeps START_NOW
        // and drops DIRECTION_FORWARD.
        if (!this.startFwdSelected && !this.startRevSelected)
            pendingCommandAdapter.pendingCommandAdded(startCommandQuery);

        //Also Remove Those Commands that won't apply in this case
        if (has5Buttons) {

            HashMap<String, Object> fwdCommandQuery = new HashMap<>();
            fwdCommandQuery.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD);
            pendingCommandAdapter.removeCmdIfExists(fwdCommandQuery);

            HashMap<String, Object> revCommandQuery = new HashMap<>();
            revCommandQuery.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE);
            pendingCommandAdapter.removeCmdIfExists(revCommandQuery);
        }

        //Now update UI
        //First, toggle START state
        this.startSelected = !this.startSelected;

        // Now find and set the colors of the various buttons
        int startSEL = 0;
        if (this.startSelected)
            startSEL = 1;
        setStartButtonState(this.startButton, startSEL);

        //If we "turned on" start, we must turn off all others
        if (this.startSelected) {
            // Turning start on clears stop and both direction starts in the flags and colours;
            // turning it off touches nothing else.
            this.stopSelected = false;
            setStopButtonState(0);
            if (has5Buttons) {
                this.startFwdSelected = false;
                setStartButtonState(this.startFwdButton, 0);
                this.startRevSelected = false;
                setStartButtonState(this.startRevButton, 0);
            }
        }

        //Update WFP Commands
        updateWFPCommands();
    }

    public void stopButtonAction() {

        //Toggle Stop immediately

        HashMap<String, Object> stopCommandQuery = new HashMap<>();
        stopCommandQuery.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_NOW);
        // The same adapter call is made whether stop is being turned on or off, and the flag is
        // flipped only after it.
        pendingCommandAdapter.pendingCommandAdded(stopCommandQuery);

        //Now update UI
        //First, toggle STOP state
        this.stopSelected = !this.stopSelected;

        int stopSEL = 0;
        if (this.stopSelected)
            stopSEL = 1;
        setStopButtonState(stopSEL);

        //If we "turned on" stop, we must turn off all others
        if (this.stopSelected) {
            // Only the start flags and colours are reset here; the pending start and direction
            // commands are left in the adapter as they are, and plain start is cleared only when
            // its button exists.
            if (this.startButton != null) {
                this.startSelected = false;
                setStartButtonState(this.startButton, 0);
            }
            if (has5Buttons) {
                this.startFwdSelected = false;
                setStartButtonState(this.startFwdButton, 0);
                this.startRevSelected = false;
                setStartButtonState(this.startRevButton, 0);
            }
        }

        //Update WFP Commands
        updateWFPCommands();
    }

    /**
     * Toggles a start in the forward direction, keeping START_NOW, DIRECTION_FORWARD and
     * DIRECTION_REVERSE consistent with the three start flags.
     */
    public void startFwdButtonAction() {

        //Toggle Start and Forward immediately

        if ((this.thisUnit.underLoadControl) && (!this.thisUnit.underOverride)) {
            // Present alert to user...
            presentLoadControlAlert();
            return;
        }

        //Add command to Start Now
        HashMap<String, Object> startCommandQuery = new HashMap<>();
        startCommandQuery.put("commandType", RenraRenApplication.pendingCommandType.PC_START_NOW);
        // START_NOW is passed to the adapter if it is absent or if this button is being turned
        // off; switching over from a selected reverse start leaves the pending START_NOW alone.
        if (!pendingCommandAdapter.cmdExists(startCommandQuery) || this.startFwdSelected)
            pendingCommandAdapter.pendingCommandAdded(startCommandQuery);

        //Add command to Go Forward
        HashMap<String, Object> fwdCommandQuery = new HashMap<>();
        fwdCommandQuery.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD);
        // When the removal returns -1 the forward command is added, and any other result leaves it
        // removed, so one call both adds and clears it: a first press adds it and a second press
        // removes it.
        if (pendingCommandAdapter.removeCmdIfExists(fwdCommandQuery) == -1)
            pendingCommandAdapter.pendingCommandAdded(fwdCommandQuery); //Add command to Go Forward if it doesn't already exist

        //Also Remove Those Commands that won't apply in this case
        HashMap<String, Object> revCommandQuery = new HashMap<>();
        revCommandQuery.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE);
        // Reverse is always dropped, since a pending start can carry only one direction.
        pendingCommandAdapter.removeCmdIfExists(revCommandQuery);

        //Now update UI
        //First, toggle STRT state
        this.startFwdSelected = !this.startFwdSelected;

        // Now find and set the colors of the various buttons
        int startFwdSEL = 0;
        // Selecting forward clears plain start, stop and reverse start; for example after pressing
        // reverse and then forward, the pending list keeps START_NOW, swaps DIRECTION_REVERSE for
        // DIRECTION_FORWARD, and only startFwdSelected remains true.
        if (this.startFwdSelected) {
            startFwdSEL = 1;
            this.startSelected = false;
            setStartButtonState(this.startButton, 0);
            this.stopSelected = false;
            setStopButtonState(0);
            this.startRevSelected = false;
            setStartButtonState(this.startRevButton, 0);
        }

        setStartButtonState(this.startFwdButton, startFwdSEL);

        //Update WFP Commands
        updateWFPCommands();
    }

    /**
     * Mirror of startFwdButtonAction with forward and reverse swapped.
     */
    public void startRevButtonAction() {

        //Toggle Start and Reverse immediately

        if ((this.thisUnit.underLoadControl) && (!this.thisUnit.underOverride)) {
            // Present alert to user...
            presentLoadControlAlert();
            return;
        }

        //Add command to Start Now
        HashMap<String, Object> startCommandQuery = new HashMap<>();
        startCommandQuery.put("commandType", RenraRenApplication.pendingCommandType.PC_START_NOW);
        // As for forward: START_NOW goes to the adapter when absent or when this button is being
        // deselected.
        if (!pendingCommandAdapter.cmdExists(startCommandQuery) || this.startRevSelected)
            pendingCommandAdapter.pendingCommandAdded(startCommandQuery);

        //Add command to Go Reverse
        HashMap<String, Object> revCommandQuery = new HashMap<>();
        revCommandQuery.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE);
        // Adds DIRECTION_REVERSE when the removal returns -1 and otherwise leaves it removed, then
        // clears any forward command so only one direction stays pending.
        if (pendingCommandAdapter.removeCmdIfExists(revCommandQuery) == -1)
            pendingCommandAdapter.pendingCommandAdded(revCommandQuery); //Add command to Go Reverse if it doesn't already exist

        //Also Remove Those Commands that won't apply in this case
        HashMap<String, Object> fwdCommandQuery = new HashMap<>();
        fwdCommandQuery.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD);
        pendingCommandAdapter.removeCmdIfExists(fwdCommandQuery);

        //Now update UI
        //First, toggle STRT state
        this.startRevSelected = !this.startRevSelected;

        // Now find and set the colors of the various buttons
        int startRevSEL = 0;
        if (this.startRevSelected) {
            startRevSEL = 1;
            //Annul other States
            this.startSelected = false;
            setStartButtonState(this.startButton, 0);
            this.stopSelected = false;
            setStopButtonState(0);
            this.startFwdSelected = false;
            setStartButtonState(this.startFwdButton, 0);
        }

        setStartButtonState(this.startRevButton, startRevSEL);

        //Update WFP Commands
        updateWFPCommands();
    }

    /**
     * Runs after every button action; it does nothing unless the unit shows the wait-for-pressure
     * widget.
     */
    public void updateWFPCommands() {

        //Now check if we have to add or remove the wait-for-pressure command, based on the start state and the unit's wait-for-pressure setting

        if (this.thisUnit.showWidgetOfType("WFPWidgetView")) {
            boolean wfpval = false;
            if (this.thisUnit.isFieldCommander()) {
                // The pressure setting is read from tempUnit, not thisUnit, after checking
                // thisUnit's kind; a unit that is neither kind keeps wfpval false.
                FieldCommander tempUnit = (FieldCommander) this.tempUnit;
                wfpval = tempUnit.waitForPressure;
            } else if (this.thisUnit.isCommanderVP() || this.thisUnit.isIconLink()) {
                CommanderVP tempUnit = (CommanderVP) this.tempUnit;
                wfpval = tempUnit.waitForPressure;
            }
            //remove the wait-for-pressure on/off commands if present
            HashMap<String, Object> pcOnCommandQuery = new HashMap<>();
            pcOnCommandQuery.put("commandType", RenraRenApplication.pendingCommandType.PC_WAIT_FOR_PRESSURE_ON);
            HashMap<String, Object> pcOffCommandQuery = new HashMap<>();
            pcOffCommandQuery.put("commandType", RenraRenApplication.pendingCommandType.PC_WAIT_FOR_PRESSURE_OFF);

            // Both wait-for-pressure commands are dropped first so the result depends only on the
            // current flags, never on earlier presses.
            pendingCommandAdapter.removeCmdIfExists(pcOnCommandQuery);
            pendingCommandAdapter.removeCmdIfExists(pcOffCommandQuery);

            // At most one PC_WAIT_FOR_PRESSURE_ON is queued, and only when some start flag is set
            // and the setting is on; for example startRevSelected true with waitForPressure true
            // queues it, while stop alone queues nothing, and the OFF command is never added here.
            if ((this.startSelected || this.startFwdSelected || this.startRevSelected) && wfpval) {
                pendingCommandAdapter.pendingCommandAdded(pcOnCommandQuery);
            }
        }
    }

    /**
     * Shows a modal notice when a start is refused under load control; only the first event in
     * loadControlArray is consulted, and an empty array counts as no override.
     */
    public void presentLoadControlAlert() {

        LoadControlEvent loadControlEvent = null;
        if (this.thisUnit.loadControlArray.size() > 0)
            loadControlEvent = this.thisUnit.loadControlArray.get(0);

        String machineLabelTxt = "";
        String machineTitleTxt = "";
        String alertText = "";
        String alertTitle = thisActivity.getString(R.string.under_load_control_title);

        // Despite their names, the first message is shown when the machine can override and the
        // second when it cannot.
        machineTitleTxt = thisActivity.getString(R.string.load_control_messsage_1);
        machineLabelTxt = thisActivity.getString(R.string.load_control_message_2);

        if ((loadControlEvent!=null) &&
            (loadControlEvent.allowsOverride) &&
            (this.thisUnit.loadControlMonitorEnabled)) {
            // Can Override from Machine...
            alertText = machineTitleTxt;
        } else {
            // No Override from Machine...
            alertText = machineLabelTxt;
        }

        // Present alert to user...
        AlertDialog.Builder lcAlert = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
        // The dialog is built on thisActivity rather than mContext, and its OK handler is empty,
        // so pressing it just closes the dialog with no other effect.
        lcAlert.setIcon(R.drawable.load_control_yellow);
        lcAlert.setTitle(alertTitle);
        lcAlert.setMessage(alertText);

        lcAlert.setPositiveButton(thisActivity.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing...
                    }
                }
        );

        AlertDialog qAlert = lcAlert.create();
        qAlert.show();
    }

    /**
     * Neither constructor builds the layout; initView does that and reads thisUnit, so the unit
     * must be set before it is called.
     */
    public TimeStartStopWidgetView(Context context) {
        super(context);
    }

    public TimeStartStopWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
