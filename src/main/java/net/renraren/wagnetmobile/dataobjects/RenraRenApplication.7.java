package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import androidx.multidex.MultiDexApplication;

import net.renraren.wagnetmobile.R;

/*
 * Nested enums that map relay, frequency, direction, restart, stop/reverse, side and VRI
 * settings to their numeric codes and display strings.
 */
public class RenraRenApplication extends MultiDexApplication {
/**
 * This is an instance field, and the static nested enums cannot read it, so assignRelayControlType
 * takes the flag as an argument instead.
 */
public boolean useNewAPI = true;

public static enum relayCommandType {
    RELAY_COMMAND_MANUAL,
    RELAY_COMMAND_AUTO_OFF,
    RELAY_COMMAND_FULL_AUTO;

    /**
     * Codes are 0, 1 and 3. Code 2 and any other value fall back to manual. toInt returns the same
     * codes, so the three known codes round-trip.
     */
    public static relayCommandType assignRelayCommandType(int value){
        switch(value) {
            case 0:
                return relayCommandType.RELAY_COMMAND_MANUAL;
            case 1:
                return relayCommandType.RELAY_COMMAND_AUTO_OFF;
            case 3:
                return relayCommandType.RELAY_COMMAND_FULL_AUTO;
            default:
                return relayCommandType.RELAY_COMMAND_MANUAL;
        }
    }

    /**
     * The context is needed to resolve the string resources, so it must not be null. Unknown
     * constants fall back to the manual title.
     */
    public String toString(Context context) {
        switch (this) {
            case RELAY_COMMAND_MANUAL:
                return context.getString(R.string.manual_title);
            case RELAY_COMMAND_AUTO_OFF:
                return context.getString(R.string.auto_off_title);
            case RELAY_COMMAND_FULL_AUTO:
                return context.getString(R.string.full_auto_title);
            default:
                return context.getString(R.string.manual_title);
        }
    }

    public int toInt() {
        switch(this)
        {
            case RELAY_COMMAND_AUTO_OFF:
                return 1;
            case RELAY_COMMAND_FULL_AUTO:
                return 3;
            case RELAY_COMMAND_MANUAL:
            default:
                return 0;
        }
    }
}
public static enum relayControlType {
    RELAY_CONTROL_NONE,
    RELAY_CONTROL_ENDGUN,
    RELAY_CONTROL_ENDGUN_2,
    RELAY_CONTROL_PUMP,
    RELAY_CONTROL_CHEMIGATION,
    RELAY_CONTROL_FERTIGATION,
    RELAY_CONTROL_DISCRETE_OUTPUT,
    RELAY_CONTROL_OTHER;

    /**
     * With the new API, 0 is ENDGUN_2 and 1 is PUMP. With the old API, 0 is NONE and the same
     * types shift up by one. Unknown codes give OTHER under the new API and NONE under the old
     * one.
     */
    public static relayControlType assignRelayControlType(int value, boolean useNewAPI) {
        if(useNewAPI){
            switch (value) {
                case 0:
                    return relayControlType.RELAY_CONTROL_ENDGUN_2;
                case 1:
                    return relayControlType.RELAY_CONTROL_PUMP;
                case 2:
                    return relayControlType.RELAY_CONTROL_OTHER;
                default:
                    return relayControlType.RELAY_CONTROL_OTHER;
            }
        } else {
            switch (value) {
                case 0:
                    return relayControlType.RELAY_CONTROL_NONE;
                case 1:
                    return relayControlType.RELAY_CONTROL_ENDGUN_2;
                case 2:
                    return relayControlType.RELAY_CONTROL_PUMP;
                case 3:
                    return relayControlType.RELAY_CONTROL_OTHER;
                default:
                    return relayControlType.RELAY_CONTROL_NONE;
            }
        }
    }

    /**
     * Only chemigation and fertigation have codes of their own, 1 and 2, matching the icon-link
     * decoding. Every other control type encodes as 0.
     */
    public int toInt() {
        switch (this)
        {
            case RELAY_CONTROL_CHEMIGATION:
                return 1;
            case RELAY_CONTROL_FERTIGATION:
                return 2;
            case RELAY_CONTROL_NONE:
            default:
                    return 0;
        }
    }

    /**
     * Icon-link units use their own table. Every other unit type uses the old-API table, whatever
     * useNewAPI holds.
     */
    public static relayControlType assignRelayControlType(int value, unitTypeNumber unitType) {
        if(unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE){
            switch (value) {
                case 0:
                    return relayControlType.RELAY_CONTROL_NONE;
                case 1:
                    return relayControlType.RELAY_CONTROL_CHEMIGATION;
                case 2:
                    return relayControlType.RELAY_CONTROL_FERTIGATION;
                case 3:
                    return relayControlType.RELAY_CONTROL_OTHER;
                default:
                    return relayControlType.RELAY_CONTROL_NONE;
            }
        } else {
            return assignRelayControlType(value, false);
        }
    }

    /**
     * Every constant has its own title, including RELAY_CONTROL_ENDGUN, which no decoder here
     * returns.
     */
    public String toString(Context context) {
        switch (this) {
            case RELAY_CONTROL_NONE:
                return context.getString(R.string.none_title);
            case RELAY_CONTROL_ENDGUN:
                return context.getString(R.string.endgun_title);
            case RELAY_CONTROL_ENDGUN_2:
                return context.getString(R.string.endgun_2_title);
            case RELAY_CONTROL_PUMP:
                return context.getString(R.string.pump_control_title);
            case RELAY_CONTROL_CHEMIGATION:
                return context.getString(R.string.chemigation_title);
            case RELAY_CONTROL_FERTIGATION:
                return context.getString(R.string.fertigation_title);
            case RELAY_CONTROL_OTHER:
                return context.getString(R.string.other_title);
            default:
                return context.getString(R.string.none_title);
        }
    }
}
public static enum commandFrequency {
    FREQUENCY_NONE,
    FREQUENCY_NOW,
    FREQUENCY_ONCE,
    FREQUENCY_ALWAYS;

    /**
     * Codes are 0 none, 1 once, 2 always and 3 now. Unknown values fall back to FREQUENCY_NONE.
     */
    public static commandFrequency assignCommandFrequency(int value) {
        switch (value){
            case 0:
                return commandFrequency.FREQUENCY_NONE;
            case 1:
                return commandFrequency.FREQUENCY_ONCE;
            case 2:
                return commandFrequency.FREQUENCY_ALWAYS;
            case 3:
                return commandFrequency.FREQUENCY_NOW;
            default:
                return commandFrequency.FREQUENCY_NONE;
        }
    }

    /**
     * FREQUENCY_NONE and the default both show as an empty string rather than a resource title.
     */
    public String toString(Context context) {
        switch (this) {
            case FREQUENCY_NONE:
                return "";
            case FREQUENCY_NOW:
                return context.getString(R.string.now);
            case FREQUENCY_ONCE:
                return context.getString(R.string.once);
            case FREQUENCY_ALWAYS:
                return context.getString(R.string.always);
            default:
                return "";
        }
    }

    /**
     * FREQUENCY_NOW encodes as 0, the same as FREQUENCY_NONE, but assignCommandFrequency decodes 3
     * as NOW. So assignCommandFrequency(3).toInt() returns 0, not 3.
     */
    public int toInt() {
        switch (this)
        {
            case FREQUENCY_NONE:
                return 0;
            case FREQUENCY_NOW:
                return 0;
            case FREQUENCY_ONCE:
                return 1;
            case FREQUENCY_ALWAYS:
                return 2;
            default:
                return 0;
        }
    }
}
public static enum directionAngleFrequency {
    DIRECTION_ANGLES_ONCE,
    DIRECTION_ANGLES_ALWAYS,
    DIRECTION_ANGLES_DISABLED;

    /**
     * Unknown codes give DIRECTION_ANGLES_DISABLED, which toInt encodes as 2, so any input comes
     * back out as 0, 1 or 2.
     */
    public static directionAngleFrequency assignDirectionAngleFrequency(int value) {
        switch (value){
            case 0:
                return directionAngleFrequency.DIRECTION_ANGLES_ONCE;
            case 1:
                return directionAngleFrequency.DIRECTION_ANGLES_ALWAYS;
            case 2:
                return directionAngleFrequency.DIRECTION_ANGLES_DISABLED;
            default:
                return directionAngleFrequency.DIRECTION_ANGLES_DISABLED;
        }
    }

    public String toString(Context context) {
        switch (this) {
            case DIRECTION_ANGLES_ONCE:
                return context.getString(R.string.one_time_title);
            case DIRECTION_ANGLES_ALWAYS:
                return context.getString(R.string.persistent_title);
            case DIRECTION_ANGLES_DISABLED:
                return context.getString(R.string.disabled);
            default:
                return context.getString(R.string.disabled);
        }
    }

    public int toInt() {
        switch (this)      {
            case DIRECTION_ANGLES_ONCE:
                return 0;
            case DIRECTION_ANGLES_ALWAYS:
                return 1;
            case DIRECTION_ANGLES_DISABLED:
            default:
                return 2;
        }
    }
}
public static enum stopCommandOption {
    STOP_NONE(commandFrequency.FREQUENCY_NONE),
    STOP_NOW(commandFrequency.FREQUENCY_NOW),
    STOP_ONCE(commandFrequency.FREQUENCY_ONCE),
    STOP_ALWAYS(commandFrequency.FREQUENCY_ALWAYS),
    /**
     * STOP_AT_ANGLE shares FREQUENCY_ONCE with STOP_ONCE, and STOP_AT_ANGLE_ALWAYS shares
     * FREQUENCY_ALWAYS with STOP_ALWAYS, so the frequency alone cannot tell the angle variants
     * apart.
     */
    STOP_AT_ANGLE(commandFrequency.FREQUENCY_ONCE),
    STOP_AT_ANGLE_ALWAYS(commandFrequency.FREQUENCY_ALWAYS);

    private commandFrequency _frequency;
    stopCommandOption(commandFrequency frequency) {
        this._frequency = frequency;
    }

    public commandFrequency getFrequency(){
        return this._frequency;
    }
}
public static enum startCommandOption {
    /**
     * START_NOW, START_FORWARD and START_REVERSE all carry FREQUENCY_NOW and differ only by
     * direction. The once and always options reuse the last direction.
     */
    START_NONE(commandFrequency.FREQUENCY_NONE, startDirectionOption.OPTION_NONE),
    START_NOW(commandFrequency.FREQUENCY_NOW,startDirectionOption.OPTION_LAST),
    START_FORWARD(commandFrequency.FREQUENCY_NOW,startDirectionOption.OPTION_FORWARD),
    START_REVERSE(commandFrequency.FREQUENCY_NOW,startDirectionOption.OPTION_REVERSE),
    START_ONCE(commandFrequency.FREQUENCY_ONCE,startDirectionOption.OPTION_LAST),
    START_ALWAYS(commandFrequency.FREQUENCY_ALWAYS,startDirectionOption.OPTION_LAST);

    private commandFrequency _frequency;
    private startDirectionOption _direction;

    startCommandOption(commandFrequency frequency, startDirectionOption direction) {
        this._frequency = frequency;
        this._direction = direction;
    }

    public commandFrequency getFrequency() {
        return this._frequency;
    }
    public startDirectionOption getDirection() {
        return this._direction;
    }
}
public static enum startDirectionOption {
    OPTION_NONE,
    OPTION_FORWARD,
    OPTION_REVERSE,
    OPTION_LAST,
    OPTION_UNDEFINED;

    /**
     * OPTION_NONE shows as an empty string, and OPTION_UNDEFINED uses the set-direction title.
     */
    public String toString(Context context) {
        switch(this){
            case OPTION_NONE:
                return "";
            case OPTION_FORWARD:
                return context.getString(R.string.forward);
            case OPTION_REVERSE:
                return context.getString(R.string.reverse);
            case OPTION_LAST:
                return context.getString(R.string.last_direction_title);
            case OPTION_UNDEFINED:
                return context.getString(R.string.set_direction_title);
            default:
                return "";
        }
    }
}
public static enum autoRestartSetting {
    AUTO_RESTART_DISABLED,
    AUTO_RESTART_BY_PRESSURE,
    AUTO_RESTART_BY_POWER,
    AUTO_RESTART_BY_BOTH;

    /**
     * Codes 0 to 3 follow declaration order, and toInt returns them unchanged. Unknown values give
     * AUTO_RESTART_DISABLED.
     */
    public static autoRestartSetting assignAutoRestartSetting(int value) {
        switch (value) {
            case 0:
                return autoRestartSetting.AUTO_RESTART_DISABLED;
            case 1:
                return autoRestartSetting.AUTO_RESTART_BY_PRESSURE;
            case 2:
                return autoRestartSetting.AUTO_RESTART_BY_POWER;
            case 3:
                return autoRestartSetting.AUTO_RESTART_BY_BOTH;
            default:
                return autoRestartSetting.AUTO_RESTART_DISABLED;
        }
    }

    public String toString(Context context) {
        switch (this){
            case AUTO_RESTART_DISABLED:
                return context.getString(R.string.disabled);
            case AUTO_RESTART_BY_PRESSURE:
                return context.getString(R.string.pressure_title);
            case AUTO_RESTART_BY_POWER:
                return context.getString(R.string.power_title);
            case AUTO_RESTART_BY_BOTH:
                return context.getString(R.string.both);
            default:
                return context.getString(R.string.disabled);
        }
    }

    public int toInt() {
        switch (this) {
            case AUTO_RESTART_DISABLED:
                return 0;
            case AUTO_RESTART_BY_PRESSURE:
                return 1;
            case AUTO_RESTART_BY_POWER:
                return 2;
            case AUTO_RESTART_BY_BOTH:
                return 3;
            default:
                return 0;
        }
    }
}
public static enum autoStopRevOption {
    AUTO_STOP_REV_DISABLED,
    AUTO_STOP,
    AUTO_STOP_BY_SWITCH,
    AUTO_STOP_BY_ANGLE,
    AUTO_REVERSE,
    AUTO_REVERSE_BY_SWITCH,
    AUTO_REVERSE_BY_ANGLE;

    /**
     * Value 1 maps to the reverse family and 2 to the stop family. Every other value, 0 included,
     * gives AUTO_STOP_REV_DISABLED. getStateNumber and getSelectionNumber recover the value and
     * the location kind.
     */
    public static autoStopRevOption assignAutoStopRevOption(int value, double location) {
        switch (value) {
            case 0:
                return autoStopRevOption.AUTO_STOP_REV_DISABLED;
            case 1:
                // Location picks the variant by exact double comparison. 0.0 means switch, -1.0
                // means the plain option, and any other value, NaN included, means angle. For
                // example, (2, 45.0) gives AUTO_STOP_BY_ANGLE, whose state number is 2 and
                // selection number is 2.
                if (location == 0.0)  return autoStopRevOption.AUTO_REVERSE_BY_SWITCH;
                else if (location == -1.0) return autoStopRevOption.AUTO_REVERSE;
                else return autoStopRevOption.AUTO_REVERSE_BY_ANGLE;
            case 2:
                if (location == 0.0)  return autoStopRevOption.AUTO_STOP_BY_SWITCH;
                else if (location == -1.0) return autoStopRevOption.AUTO_STOP;
                else return autoStopRevOption.AUTO_STOP_BY_ANGLE;
            default:
                return autoStopRevOption.AUTO_STOP_REV_DISABLED;
        }
    }

    public String toString(Context context) {
        switch (this) {
            case AUTO_STOP_REV_DISABLED:
                return context.getResources().getString(R.string.disabled);
            case AUTO_STOP:
                return context.getString(R.string.auto_stop_title);
            case AUTO_STOP_BY_SWITCH:
                return context.getString(R.string.auto_stop_by_switch);
            case AUTO_STOP_BY_ANGLE:
                return context.getString(R.string.auto_stop_by_angle);
            case AUTO_REVERSE:
                return context.getString(R.string.auto_reverse_title);
            case AUTO_REVERSE_BY_SWITCH:
                return context.getString(R.string.auto_reverse_by_switch);
            case AUTO_REVERSE_BY_ANGLE:
                return context.getString(R.string.auto_reverse_by_angle);
            default:
                return context.getResources().getString(R.string.disabled);
        }
    }

    /**
     * This is the inverse of the value argument of assignAutoStopRevOption: 0 for disabled, 1 for
     * any reverse option, 2 for any stop option.
     */
    public int getStateNumber() {
        switch (this){
            case AUTO_STOP_REV_DISABLED:
                return 0;
            case AUTO_REVERSE:
            case AUTO_REVERSE_BY_SWITCH:
            case AUTO_REVERSE_BY_ANGLE:
                return 1;
            case AUTO_STOP:
            case AUTO_STOP_BY_SWITCH:
            case AUTO_STOP_BY_ANGLE:
                return 2;
            default:
                return 1;
        }
    }

    public int getStateNumber(unitTypeNumber unitType) {
        // Commander VP and icon-link units report 0 for a disabled option. Every other case defers
        // to getStateNumber.
        if ((unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE) && this == AUTO_STOP_REV_DISABLED) {
            return 0;
        } else {
            return getStateNumber();
        }
    }

    /**
     * This mirrors the location kind used when decoding: 0 for plain and disabled, 1 for switch, 2
     * for angle.
     */
    public int getSelectionNumber() {
        switch (this){
            case AUTO_STOP_BY_SWITCH:
            case AUTO_REVERSE_BY_SWITCH:
                return 1;
            case AUTO_STOP_BY_ANGLE:
            case AUTO_REVERSE_BY_ANGLE:
                return 2;
            default:
                return 0;
        }
    }
}
public static enum startSideType {
    FORWARD_DRY,
    REVERSE_DRY,
    FORWARD_WET,
    REVERSE_WET,
    FORWARD_ONLY,
    REVERSE_ONLY,
    DRY_ONLY,
    WET_ONLY,
    NONE;

    /**
     * Codes run from 1 to 9 in declaration order, starting at FORWARD_DRY. No constant encodes as
     * 0, and the default also gives 1.
     */
    public int toInt() {
        switch(this) {
            case REVERSE_DRY:
                return 2;
            case FORWARD_WET:
                return 3;
            case REVERSE_WET:
                return 4;
            case FORWARD_ONLY:
                return 5;
            case REVERSE_ONLY:
                return 6;
            case DRY_ONLY:
                return 7;
            case WET_ONLY:
                return 8;
            case NONE:
                return 9;
            case FORWARD_DRY:
            default:
                return 1;
        }
    }

    /**
     * Without a unit type, the field commander wording with dry and wet titles is used.
     */
    public String toString(Context context){
        return toString(context, unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE);
    }

    /**
     * Commander VP and icon-link units label the sides with on and off strings instead of dry and
     * wet. The direction-only options and NONE read the same for every unit type.
     */
    public String toString(Context context, unitTypeNumber unitType){
        switch (this) {
            case FORWARD_DRY:
                if (unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    return context.getString(R.string.forward_off_title);
                } else {
                    return context.getString(R.string.forward_dry_title);
                }
            case REVERSE_DRY:
                if (unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    return context.getString(R.string.reverse_off_title);
                } else {
                    return context.getString(R.string.reverse_dry_title);
                }
            case FORWARD_WET:
                if (unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    return context.getString(R.string.forward_on_title);
                } else {
                    return context.getString(R.string.forward_wet_title);
                }
            case REVERSE_WET:
                if (unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    return context.getString(R.string.reverse_on_title);
                } else {
                    return context.getString(R.string.reverse_wet_title);
                }
            case FORWARD_ONLY:
                return context.getString(R.string.forward);
            case REVERSE_ONLY:
                return context.getString(R.string.reverse);
            case DRY_ONLY:
                if (unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    return context.getString(R.string.off);
                } else {
                    return context.getString(R.string.dry_title);
                }
            case WET_ONLY:
                if (unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    return context.getString(R.string.on);
                } else {
                    return context.getString(R.string.wet_title);
                }
            case NONE:
                return context.getString(R.string.none_title);
            default:
                if (unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    return context.getString(R.string.forward_off_title);
                } else {
                    return context.getString(R.string.forward_dry_title);
                }
        }
    }

    /**
     * Without a unit type, the field commander wording is used, as in toString.
     */
    public String toShortString(Context context){
        return toShortString(context, unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE);
    }

    /**
     * Combined labels upper-case only the direction abbreviation and join it to the state word
     * with one space. FORWARD_ONLY and REVERSE_ONLY return the abbreviation as stored. NONE gives
     * an empty string here but the none title in toString.
     */
    public String toShortString(Context context, unitTypeNumber unitType){
        switch (this){
            case FORWARD_DRY:
                if (unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    return context.getString(R.string.forward_short).toUpperCase() + " " + context.getString(R.string.off);
                } else {
                    return context.getString(R.string.forward_short).toUpperCase() + " " + context.getString(R.string.dry_title);
                }
            case REVERSE_DRY:
                if (unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    return context.getString(R.string.reverse_short).toUpperCase() + " " + context.getString(R.string.off);
                } else {
                    return context.getString(R.string.reverse_short).toUpperCase() + " " + context.getString(R.string.dry_title);
                }
            case FORWARD_WET:
                if (unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    return context.getString(R.string.forward_short).toUpperCase() + " " + context.getString(R.string.on);
                } else {
                    return context.getString(R.string.forward_short).toUpperCase() + " " + context.getString(R.string.wet_title);
                }
            case REVERSE_WET:
                if (unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    return context.getString(R.string.reverse_short).toUpperCase() + " " + context.getString(R.string.on);
                } else {
                    return context.getString(R.string.reverse_short).toUpperCase() + " " + context.getString(R.string.wet_title);
                }
            case FORWARD_ONLY:
                return context.getString(R.string.forward_short);
            case REVERSE_ONLY:
                return context.getString(R.string.reverse_short);
            case DRY_ONLY:
                if (unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    return context.getString(R.string.off);
                } else {
                    return context.getString(R.string.dry_title);
                }
            case WET_ONLY:
                if (unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    return context.getString(R.string.on);
                } else {
                    return context.getString(R.string.wet_title);
                }
            case NONE:
                return "";
            default:
                if (unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    return context.getString(R.string.forward_short).toUpperCase() + " " + context.getString(R.string.off);
                } else {
                    return context.getString(R.string.forward_short).toUpperCase() + " " + context.getString(R.string.dry_title);
                }
        }
    }
}
public static enum VRIConfig {
    VRI_DISABLED,
    VRI_NORMAL,
    VRI_WITH_ZONE;

    /**
     * Matching is exact and case-sensitive, and any other string gives VRI_DISABLED. A null
     * argument throws NullPointerException because equals is called on it.
     */
    public static VRIConfig assignVRIConfig(String versionString) {
        if (versionString.equals("VRI-S"))
            return VRI_NORMAL;
        else if (versionString.equals("VRI-Z"))
            return VRI_WITH_ZONE;

        return VRI_DISABLED;
    }
}
public static enum commandStatus {
    COMMAND_UNKNOWN,
    COMMAND_ACKNOWLEDGED,
    COMMAND_NOT_ACKNOWLEDGED,
    COMMAND_PENDING;
}
}
