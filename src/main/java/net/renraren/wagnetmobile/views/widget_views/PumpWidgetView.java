/*
 * Shows one on/off water or pump switch for the inherited thisUnit and lets the user toggle it as
 * a pending command. thisUnit holds the reported state and tempUnit the requested one. setupView
 * compares the two to draw the switch as on, off, pending on or pending off, and decides whether
 * taps are accepted. A tap runs switchButton1Action, which flips the state on tempUnit, adds or
 * removes a pump wet or dry entry in pendingCommandAdapter, and redraws through setupView. For the
 * TrackerSP-family branch it also calls pumpStateChanged, which sends a local broadcast.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.TrackerSP;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class PumpWidgetView extends WidgetView {

    public TextView titleLabel;
    public Button switchButton1;
    public TextView switchLabel1;
    public TextView switchLabel2;

    public PumpWidgetView(Context context) {
        super(context);
    }

    public PumpWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);

        // The layout id is set just before the -1 check, so inflation always happens.
        layoutResourceID = R.layout.view_pump_state_widget;

        if (layoutResourceID != -1) {
            View newView = View.inflate(context, layoutResourceID, this);

            titleLabel = newView.findViewById(R.id.title_label);
            switchButton1 = newView.findViewById(R.id.switch_button_1);
            switchLabel1 = newView.findViewById(R.id.switch_label_1);
            switchLabel2 = newView.findViewById(R.id.switch_label_2);

            setupView();
        }
    }

    public void setupView() {
        // The off and on captions are set before the null check, so they appear even when no units
        // are bound.
        switchLabel1.setText(mContext.getString(R.string.off));
        switchLabel2.setText(mContext.getString(R.string.on));

        // Without both units, only the captions are set: the title, the switch state and the click
        // handling stay as they were.
        if (thisUnit != null && tempUnit != null) {
            if (thisUnit.isCommanderVP() || thisUnit.isIconLink() || thisUnit.isFieldCommander()) {
                titleLabel.setText(mContext.getString(R.string.water_title));
            } else {
                titleLabel.setText(mContext.getString(R.string.pump_state));
            }

            // 0: on, 1: off, 2: pending on, 3: pending off
            int switchState;
            // For field commanders, the switch tracks relay 2, but only when that relay is enabled
            // and set to pump control. Otherwise setSwitchButtonState is not called and the button
            // keeps its previous look.
            if (thisUnit.isFieldCommander()) {
                if (!thisUnit.relay2.disabledFlag && thisUnit.relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_PUMP) {
                    // tempUnit gives the requested side, and a mismatch with thisUnit marks the
                    // state as pending. For example, reported on with requested off gives 3
                    // (pending off), while both on gives 0.
                    if (!tempUnit.relay2.state){
                        switchState = 1;
                        if (thisUnit.relay2.state != tempUnit.relay2.state) {
                            switchState = 3;
                        }
                    } else{
                        if (thisUnit.relay2.state == tempUnit.relay2.state) {
                            switchState = 0;
                        } else {
                            switchState = 2;
                        }
                    }
                    setSwitchButtonState(switchButton1, switchState);
                }
            } else if (thisUnit.isPrecisionLink()) {
                // The casts rely on isPrecisionLink matching the runtime class. This branch
                // applies the same four-state rule to pumpState.
                PrecisionLink thisPL = (PrecisionLink) thisUnit;
                PrecisionLink tempPL = (PrecisionLink) tempUnit;

                if (!tempPL.pumpState){
                    switchState = 1;
                    if (thisPL.pumpState != tempPL.pumpState) {
                        switchState = 3;
                    }
                } else {
                    if (thisPL.pumpState == tempPL.pumpState) {
                        switchState = 0;
                    } else {
                        switchState = 2;
                    }
                }
                setSwitchButtonState(switchButton1, switchState);
            } else if (thisUnit.isTrackerSP() || thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
                // CommanderVP and IconLink units are cast to TrackerSP too, so this branch works
                // only when they are TrackerSP instances.
                TrackerSP thisTSP = (TrackerSP) thisUnit;
                TrackerSP tempTSP = (TrackerSP) tempUnit;

                if (!tempTSP.pumpState){
                    switchState = 1;
                    if (thisTSP.pumpState != tempTSP.pumpState) {
                        switchState = 3;
                    }
                } else {
                    if (thisTSP.pumpState == tempTSP.pumpState) {
                        switchState = 0;
                    } else {
                        switchState = 2;
                    }
                }
                setSwitchButtonState(switchButton1, switchState);
            }

            // When the app reports the new API for this unit type, the button is live if either an
            // on or an off command ability is available; field commanders check these under the
            // endgun 2 key. Otherwise, the older rule dims the button when control is not allowed
            // or the power is off.
            boolean enable = false;
            if (((RenraRenApplication)(mContext.getApplicationContext())).useNewAPI(thisUnit.unitType, -1)) {
                if (thisUnit.isFieldCommander()) {
                    if (thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kEndgun2),mContext.getString(R.string.kAlwaysOnCmdAbility)) || thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kEndgun2),mContext.getString(R.string.kAlwaysOffCmdAbility))) {
                        enable = true;
                    }
                } else {
                    if (thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kWaterOnCmdAbility),null) || thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kWaterOffCmdAbility),null)) {
                        enable = true;
                    }
                }
                if (enable) {
                    setViewOpacity(switchButton1,1f);
                    switchButton1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switchButton1Action();
                        }
                    });
                } else {
                    // A disabled button is dimmed to half opacity and its listener is removed, so
                    // taps do nothing.
                    setViewOpacity(switchButton1,0.5f);
                    switchButton1.setOnClickListener(null);
                }
            } else if (!thisUnit.allowsControl() || thisUnit.power == RenraRenApplication.powerStatus.POWER_OFF) {
                setViewOpacity(switchButton1,0.5f);
                switchButton1.setOnClickListener(null);
            } else {
                setViewOpacity(switchButton1,1f);
                switchButton1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchButton1Action();
                    }
                });
            }
        }
    }

    /**
     * Flips the requested state on tempUnit and then compares it with the reported state on
     * thisUnit. If they now differ, a wet or dry command is queued. If they match again, the
     * opposite queued command is removed, which cancels the earlier request. For example, with the
     * pump reported off, one tap requests on and adds PC_PUMP_WET; a second tap requests off,
     * matches the reported state and removes PC_PUMP_WET. A unit that matches no branch leaves
     * both flags false, so the wet command is removed.
     */
    public void switchButton1Action() {
        boolean oldState = false;
        boolean newState = false;
        if (thisUnit.isFieldCommander()) {
            tempUnit.relay2.state = !tempUnit.relay2.state;
            oldState = thisUnit.relay2.state;
            newState = tempUnit.relay2.state;
        } else if (thisUnit.isPrecisionLink()) {
            PrecisionLink thisPL = (PrecisionLink) thisUnit;
            PrecisionLink tempPL = (PrecisionLink) tempUnit;

            tempPL.pumpState = !tempPL.pumpState;
            oldState = thisPL.pumpState;
            newState = tempPL.pumpState;
        } else if (thisUnit.isTrackerSP() || thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
            TrackerSP thisTSP = (TrackerSP) thisUnit;
            TrackerSP tempTSP = (TrackerSP) tempUnit;

            tempTSP.pumpState = !tempTSP.pumpState;
            oldState = thisTSP.pumpState;
            newState = tempTSP.pumpState;

            // Only this branch calls pumpStateChanged, so the field commander and PrecisionLink
            // branches send no broadcast.
            pumpStateChanged();
        }

        // Each map holds only a commandType entry, and it is handed to the adapter to add or
        // remove the command of that type.
        HashMap<String, Object> waterOnMap = new HashMap<>();
        waterOnMap.put("commandType", RenraRenApplication.pendingCommandType.PC_PUMP_WET);
        HashMap<String, Object> waterOffMap = new HashMap<>();
        waterOffMap.put("commandType", RenraRenApplication.pendingCommandType.PC_PUMP_DRY);

        if (oldState != newState) {
            if (newState) {
                pendingCommandAdapter.pendingCommandAdded(waterOnMap);
            } else {
                pendingCommandAdapter.pendingCommandAdded(waterOffMap);
            }
        } else {
            if (newState) {
                pendingCommandAdapter.removeCmdIfExists(waterOffMap);
            } else {
                pendingCommandAdapter.removeCmdIfExists(waterOnMap);
            }

            // notifyDataSetChanged is called here only on the remove path.
            pendingCommandAdapter.notifyDataSetChanged();
        }
        // Redraws the widget so the switch shows the new pending or settled state.
        setupView();
    }

    public void pumpStateChanged() {
        // This block applies only to CommanderVP or IconLink units whose requested pump state is
        // off. It drops any pending flat-rate commands (plain, forward and reverse) and copies the
        // speed tables, acre inches, pivot speed and dual flat-rate flag from thisUnit back onto
        // tempUnit. The cast to CommanderVP succeeds only if IconLink units are CommanderVP
        // instances.
        if ((tempUnit.unitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE || tempUnit.unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE) && !((CommanderVP)tempUnit).pumpState) {
            HashMap<String, Object> flatRateMap = new HashMap<>();
            flatRateMap.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_RATE);
            HashMap<String, Object> flatRateFwdMap = new HashMap<>();
            flatRateFwdMap.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_RATE_FWD);
            HashMap<String, Object> flatRateRevMap = new HashMap<>();
            flatRateRevMap.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_RATE_REV);

            pendingCommandAdapter.removeCmdIfExists(flatRateMap);
            pendingCommandAdapter.removeCmdIfExists(flatRateFwdMap);
            pendingCommandAdapter.removeCmdIfExists(flatRateRevMap);

            tempUnit.activeSpeedTable = thisUnit.activeSpeedTable;
            tempUnit.activeFwdSpeedTable = thisUnit.activeFwdSpeedTable;
            tempUnit.activeRevSpeedTable = thisUnit.activeRevSpeedTable;
            tempUnit.acreInches = thisUnit.acreInches;
            tempUnit.pivotSpeed = thisUnit.pivotSpeed;

            tempUnit.dualFlatRateEnabled = thisUnit.dualFlatRateEnabled;
        }
        // The broadcast is sent on every call, whatever the unit type or the new pump state.
        Intent broadcastIntent = new Intent(mContext.getString(R.string.kPumpCommandStateChangedBroadcast));
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcastIntent);
    }
}
