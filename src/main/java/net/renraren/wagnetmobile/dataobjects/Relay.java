/*
 * Holds the settings and state of one relay as public fields, with a display label and a
 * field-by-field copy.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;

public class Relay {
	public String alias;
	public boolean momentaryFlag;
	public boolean continuousRadioCommFlag;
	public boolean disabledFlag;
	public boolean onOffOppFlag;
	public boolean loadControlEnabledFlag;
	public int delayTimer;
	public int relayNum;
	public RenraRenApplication.relayControlType controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_NONE;
	public boolean state;
	public RenraRenApplication.relayCommandType commandType = RenraRenApplication.relayCommandType.RELAY_COMMAND_MANUAL;
	public double rate;

    /**
     * Uses the free-text alias only for RELAY_CONTROL_OTHER. Every other control type shows its
     * own localized text and ignores alias.
     */
    public String getDisplayString(Context context){
        switch (controlType){
            default:
                return controlType.toString(context);
            case RELAY_CONTROL_OTHER:
                return alias;
        }
    }

    /**
     * Copies all twelve fields, so either relay's fields can then be reassigned without affecting
     * the other.
     */
    public Relay copy(){
        Relay newRelay = new Relay();
        newRelay.alias = alias;
        newRelay.momentaryFlag = momentaryFlag;
        newRelay.continuousRadioCommFlag = continuousRadioCommFlag;
        newRelay.disabledFlag = disabledFlag;
        newRelay.onOffOppFlag = onOffOppFlag;
        newRelay.delayTimer = delayTimer;
        newRelay.loadControlEnabledFlag = loadControlEnabledFlag;
        newRelay.relayNum = relayNum;
        newRelay.controlType = controlType;
        newRelay.state = state;
        newRelay.commandType = commandType;
        newRelay.rate = rate;
        return newRelay;
    }
}
