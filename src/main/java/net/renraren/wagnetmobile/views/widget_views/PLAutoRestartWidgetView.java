/*
 * Shows an auto-restart on/off switch for a pivot unit and, for field commanders that report w2cp
 * with version 38 or later, a second WFP switch in a different layout. thisUnit holds the unit's
 * reported state and tempUnit the user's edited copy. Each switch's look and the pending command
 * queued in pendingCommandAdapter come from comparing the two. initView picks the layout and finds
 * the views, then calls setupView. Each button action edits tempUnit, adds or removes the matching
 * pending command, notifies the adapter and calls setupView again so both switches redraw.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class PLAutoRestartWidgetView extends WidgetView {

    // UI elements
    public TextView titleLabel;
    public Button switchButton1;
    public TextView switchLabel1;
    public TextView switchLabel2;
    public TextView warningLabel;
    public TextView wfpLabel;
    public Button wfpSwitchButton;

    /**
     * Set once in initView and read by setupView and switchButton1Action; when false, wfpLabel and
     * wfpSwitchButton are never looked up and stay null, so every use of them sits behind this
     * flag.
     */
    public boolean wfpIsEnabled;

    /**
     * ....................................................................................
     * Constructor
     */
    public PLAutoRestartWidgetView(Context context) {
        super(context);
    }

    /**
     * ....................................................................................
     * Constructor
     */
    public PLAutoRestartWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * ....................................................................................
     * Initialize the view for this class
     */
    @Override
    public void initView(Context context) {
        super.initView(context);

        // Default layout for every unit type; only the WFP-capable field commander case below
        // swaps it.
        this.layoutResourceID = R.layout.view_pl_auto_restart_widget;

        if(this.thisUnit.isFieldCommander()) {
            FieldCommander localUnit = (FieldCommander) this.thisUnit;
            FieldCommander tempUnit = (FieldCommander) this.tempUnit;

            // Both conditions are required: a field commander with w2cp true but version 37 gets
            // false and keeps the plain layout.
            this.wfpIsEnabled = localUnit.w2cp && localUnit.version >= 38;
            boolean thisAutoRestartWFPFlag = tempUnit.autoRestartFlag;

            if(this.wfpIsEnabled) {
                this.layoutResourceID = R.layout.view_pl_auto_restart_wfp_widget;
            }
        }

        if (this.layoutResourceID != -1) {
            // Inflating with this as the root attaches the layout's views under this widget, so
            // the findViewById calls below search the freshly inflated tree.
            View view = View.inflate(context, this.layoutResourceID, this);

            this.titleLabel = (TextView) view.findViewById(R.id.title_label);
            this.switchButton1 = (Button) view.findViewById(R.id.switch_button_1);
            this.switchLabel1 = (TextView) view.findViewById(R.id.switch_label_1);
            this.switchLabel2 = (TextView) view.findViewById(R.id.switch_label_2);
            this.warningLabel = (TextView) view.findViewById(R.id.warning_label);

            // These ids are only looked up when the WFP layout was chosen above.
            if(this.wfpIsEnabled) {
                this.wfpLabel = (TextView) view.findViewById(R.id.wfp_title_label);
                this.wfpSwitchButton = (Button) view.findViewById(R.id.wfp_switch_button);
            }

            // setupView dereferences the labels and buttons just found, so it must run after the
            // lookups.
            setupView();
        }
    }

    /**
     * ....................................................................................
     * Set up the view with the data for this unit
     */
    public void setupView() {

        // Both flags default to false, so a unit that matches none of the type branches below ends
        // with equal false flags and shows switch state 1 (off).
        boolean thisAutoRestartFlag = false;
        boolean tempautoRestartFlag = false;

        if(this.thisUnit.isFieldCommander()) {
            FieldCommander localUnit = (FieldCommander) this.thisUnit;
            FieldCommander tempUnit = (FieldCommander) this.tempUnit;

            thisAutoRestartFlag = localUnit.autoRestartFlag;
            tempautoRestartFlag = tempUnit.autoRestartFlag;

            if(this.wfpIsEnabled) {
                // Auto Restart WFP Flags
                boolean autoRestartWFPButtonEnabled = false;

                // With the new API, enablement comes from whether the unit offers the auto-restart
                // command ability; otherwise control must be allowed and the unit must not be
                // powered off.
                if(((RenraRenApplication)this.mContext.getApplicationContext()).useNewAPI(this.thisUnit.unitType, -1)) {

                    autoRestartWFPButtonEnabled = this.thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kAutoRestartCmdAbility), null);

                } else {
                    if (this.thisUnit.allowsControl() && (this.thisUnit.power != RenraRenApplication.powerStatus.POWER_OFF)) {
                        autoRestartWFPButtonEnabled = true;
                    }
                }

                if(autoRestartWFPButtonEnabled == true) {
                    // The edited auto-restart flag is checked here, not the reported one, so the
                    // WFP switch only accepts taps while auto restart is on in the edit.
                    if(tempUnit.autoRestartFlag == true) {
                        this.setViewOpacity(this.wfpSwitchButton, 1.0F);

                        this.wfpSwitchButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                wfpSwitchButtonAction();
                            }
                        });

                    } else {
                        this.setViewOpacity(this.wfpSwitchButton, 0.5F);
                        this.wfpSwitchButton.setOnClickListener(null);
                    }
                } else {
                    this.setViewOpacity(this.wfpSwitchButton, 0.5F);
                    this.wfpSwitchButton.setOnClickListener(null);
                }

                // Switch states: 0 on, 1 off, 2 changing on, 3 inconsistent
                int mirrorWFPState = 3;

                // State mapping: edited false and reported false gives 1; edited false but
                // reported true stays 3; edited true and reported true gives 0; edited true but
                // reported false gives 2.
                if(tempUnit.autoRestartWFPFlag == false) {
                    if (localUnit.autoRestartWFPFlag == tempUnit.autoRestartWFPFlag) {
                        mirrorWFPState = 1;
                    }
                } else {
                    if (localUnit.autoRestartWFPFlag == tempUnit.autoRestartWFPFlag) {
                        mirrorWFPState = 0;
                    } else {
                        mirrorWFPState = 2;
                    }
                }

                this.setSwitchButtonState(this.wfpSwitchButton, mirrorWFPState);
            }

        } else if(this.thisUnit.isPrecisionLink() || this.thisUnit.isCommanderVP() || this.thisUnit.isIconLink()) {
            // No cast is needed here because thisUnit and tempUnit are already PivotController
            // references.
            PivotController localUnit = this.thisUnit;
            PivotController tempUnit = this.tempUnit;

            thisAutoRestartFlag = localUnit.autoRestartFlag;
            tempautoRestartFlag = tempUnit.autoRestartFlag;
        }

        // Set title
        this.titleLabel.setText(mContext.getString(R.string.auto_restart_title));

        // Set Button states
        this.switchLabel1.setText(mContext.getString(R.string.disabled));
        this.switchLabel2.setText(mContext.getString(R.string.enabled));

        // Switch states: 0 on, 1 off, 2 changing on, 3 inconsistent
        int mirrorState = 3;

        // Same mapping as the WFP switch: for example, reported false and edited true (a change
        // not yet sent) gives 2.
        if (tempautoRestartFlag == false) {
            if (thisAutoRestartFlag == tempautoRestartFlag) {
                mirrorState = 1;
            }
        } else {
            if (thisAutoRestartFlag == tempautoRestartFlag) {
                mirrorState = 0;
            } else {
                mirrorState = 2;
            }
        }

        setSwitchButtonState(switchButton1, mirrorState);

        // Set Warning Label
        this.warningLabel.setText(mContext.getString(R.string.auto_restart_message));

        // Set Enabled / Disabled State
        boolean buttonEnabled = false;

        // Same enablement rule as the WFP switch, checked again for the main switch.
        if(((RenraRenApplication)this.mContext.getApplicationContext()).useNewAPI(this.thisUnit.unitType, -1)) {

            buttonEnabled = this.thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kAutoRestartCmdAbility), null);

        } else {

            if(this.thisUnit.allowsControl() && (this.thisUnit.power != RenraRenApplication.powerStatus.POWER_OFF)) {
                buttonEnabled = true;
            }
        }

        // A disabled switch is dimmed to half opacity and its listener removed, so taps do nothing
        // until a later setupView enables it again.
        if(buttonEnabled == true) {
            setViewOpacity(switchButton1, 1.0F);

            this.switchButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchButton1Action();
                }
            });

        } else {
            setViewOpacity(switchButton1, 0.5F);

            this.switchButton1.setOnClickListener(null);
        }
    }

    /**
     * ....................................................................................
     * The action function for switchButton1
     */
    public void switchButton1Action() {

        boolean thisAutoRestartFlag = false;
        boolean tempautoRestartFlag = false;

        // Update the unit and generate pending commands
        if(this.thisUnit.isFieldCommander()) {
            FieldCommander localUnit = (FieldCommander) this.thisUnit;
            FieldCommander tempUnit = (FieldCommander) this.tempUnit;

            // Only the edited copy is toggled; thisUnit keeps the reported value used for the
            // comparison below.
            tempUnit.autoRestartFlag = !tempUnit.autoRestartFlag;

            thisAutoRestartFlag = localUnit.autoRestartFlag;
            tempautoRestartFlag = tempUnit.autoRestartFlag;

            // WFP Stuff
            // If this unit is WFP enabled and the auto restart is set to OFF, remove any currently
            // pending WFP commands
            if(this.wfpIsEnabled && tempautoRestartFlag == false) {

                // Once auto restart is off in the edit, both WFP commands are dropped and the
                // edited WFP flag is reset to the reported one, so no WFP change stays queued and
                // the WFP switch redraws in its reported state.
                HashMap<String, Object> pendingCommand1 = new HashMap<>();
                pendingCommand1.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_WFP_ON);

                HashMap<String, Object> pendingCommand2 = new HashMap<>();
                pendingCommand2.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_WFP_OFF);

                this.pendingCommandAdapter.removeCmdIfExists(pendingCommand1);
                this.pendingCommandAdapter.removeCmdIfExists(pendingCommand2);
                tempUnit.autoRestartWFPFlag = localUnit.autoRestartWFPFlag;
            }

        } else if(this.thisUnit.isPrecisionLink() || this.thisUnit.isCommanderVP() || this.thisUnit.isIconLink()) {
            PivotController localUnit = this.thisUnit;
            PivotController tempUnit = this.tempUnit;

            tempUnit.autoRestartFlag = !tempUnit.autoRestartFlag;

            thisAutoRestartFlag = localUnit.autoRestartFlag;
            tempautoRestartFlag = tempUnit.autoRestartFlag;
        }

        // Create a PC dictionary for each type of command which can be sent for this
        // field.
        HashMap<String, Object> pendingCommand1 = new HashMap<>();
        // Each map carries only the commandType key and serves both as the command to add and as
        // the entry to remove.
        pendingCommand1.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_ON);

        HashMap<String, Object> pendingCommand2 = new HashMap<>();
        pendingCommand2.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_OFF);

        // A differing edit queues the command for the edited value; an edit back to the reported
        // value removes the opposite command queued earlier. Example: reported false, first tap
        // sets edited true and adds ON; a second tap sets edited false, now equal, and removes ON.
        if(thisAutoRestartFlag != tempautoRestartFlag) {
            if(tempautoRestartFlag == true) {
                this.pendingCommandAdapter.pendingCommandAdded(pendingCommand1);
            } else {
                this.pendingCommandAdapter.pendingCommandAdded(pendingCommand2);
            }
        } else {
            if(tempautoRestartFlag == true) {
                this.pendingCommandAdapter.removeCmdIfExists(pendingCommand2);
            } else {
                this.pendingCommandAdapter.removeCmdIfExists(pendingCommand1);
            }
        }

        // The adapter is notified so the pending list redraws, then setupView redraws both
        // switches and re-attaches their listeners.
        this.pendingCommandAdapter.notifyDataSetChanged();

        setupView();
    }

    /**
     * ....................................................................................
     * The action function for wfpSwitchButton
     */
    public void wfpSwitchButtonAction() {

        // The casts rely on this action being wired only in setupView's field commander branch
        // when WFP is enabled.
        FieldCommander localUnit = (FieldCommander) this.thisUnit;
        FieldCommander tempUnit = (FieldCommander) this.tempUnit;

        tempUnit.autoRestartWFPFlag = !tempUnit.autoRestartWFPFlag;

        // Create a PC dictionary for each type of command which can be sent for this
        // field.
        HashMap<String, Object> pendingCommand1 = new HashMap<>();
        pendingCommand1.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_WFP_ON);

        HashMap<String, Object> pendingCommand2 = new HashMap<>();
        pendingCommand2.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_WFP_OFF);

        // Same add-or-remove rule as the main switch, applied to the WFP flag and the two WFP
        // command types.
        if(localUnit.autoRestartWFPFlag != tempUnit.autoRestartWFPFlag) {
            if(tempUnit.autoRestartWFPFlag == true) {
                this.pendingCommandAdapter.pendingCommandAdded(pendingCommand1);
            } else {
                this.pendingCommandAdapter.pendingCommandAdded(pendingCommand2);
            }
        } else {
            if(tempUnit.autoRestartWFPFlag == true) {
                this.pendingCommandAdapter.removeCmdIfExists(pendingCommand2);
            } else {
                this.pendingCommandAdapter.removeCmdIfExists(pendingCommand1);
            }
        }

        this.pendingCommandAdapter.notifyDataSetChanged();

        setupView();
    }

}
