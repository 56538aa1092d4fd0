package net.renraren.wagnetmobile.adapters.archived;

import android.app.Activity;
import android.widget.BaseExpandableListAdapter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.SpeedTable;
import net.renraren.wagnetmobile.dataobjects.TrackerSP;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class CommandAdapter extends BaseExpandableListAdapter {

    /* Sections of the listview - used to determine what is shown in the list */
    public int startSection;
    public int changeDirSection;
    public int stopSection;
    public int stopAngleSection;
    public int waterSection;
    public int dutyCycleSection;
    public int customStartSection;
    public int autoStopRevSection;
    public int changeRateSection;
    public int autoRestartSection;
    public int relaySection;

    public Unit thisUnit;
    public Unit tempUnit;

    public Activity thisActivity;

    public RenraRenApplication.startCommandOption startCommand;
    public RenraRenApplication.stopCommandOption stopCommand;
    public RenraRenApplication.stopCommandOption stopAngleCommand;
    public RenraRenApplication.startDirectionOption directionOption;

    public SimpleDateFormat datetimeFormatter;
    public SimpleDateFormat timeFormatter;

    public ArrayList<Object> FCStartOptions;
    public ArrayList<Object> TKRStartOptions;
    public boolean waitForPressure;

    /**
     * The unit is copied so the command defaults and permissions below are worked out on tempUnit,
     * while thisUnit is left as it was read.
     */
    public CommandAdapter(Activity activity) {
        thisActivity = activity;
        thisUnit = ((RenraRenApplication)activity.getApplication()).getCurrentUnit();
        tempUnit = thisUnit.copy();
        // The defaults must be set before the section numbers, since both read tempUnit and the
        // constructor relies on this order.
        setDefaultCommandState();
        setSectionNumbers();
    }

    /**
     * Section numbers are list positions counted from 0 with no gaps; a section the unit type does
     * not offer keeps -1 so it is never matched as a position.
     */
    public void setSectionNumbers() {
        /* reset all sections to negative */
        customStartSection = autoRestartSection = changeRateSection
                = autoStopRevSection = waterSection = dutyCycleSection = relaySection = -1;
        switch(thisUnit.unitType) {
            case PIVOT_POINT_UNIT_TYPE:
                startSection = 0;
                changeDirSection = 1;
                stopSection = 2;
                stopAngleSection = 3;
                break;
            case FIELD_COMMANDER_UNIT_TYPE:
                // Circle laterals get the custom start section at 1, which pushes every later
                // section down by one.
                if((((PivotController)tempUnit).lateral == RenraRenApplication.lateralType.CIRCLE)) {
                    startSection = 0;
                    customStartSection = 1;
                    changeDirSection = 2;
                    stopSection = 3;
                    stopAngleSection = 4;
                } else {
                    startSection = 0;
                    changeDirSection = 1;
                    stopSection = 2;
                    stopAngleSection = 3;
                }
                break;
            case PRECISION_LINK_UNIT_TYPE:
                startSection = 0;
                changeDirSection = 1;
                stopSection = 2;
                stopAngleSection = 3;
                autoRestartSection = 4;
                changeRateSection = 5;
                autoStopRevSection = 6;
                break;
            case TRACKER_SP_UNIT_TYPE:
            case COMMANDER_VP_UNIT_TYPE:
                if(((PivotController)tempUnit).lateral == RenraRenApplication.lateralType.CIRCLE) {
                    startSection = 0;
                    customStartSection = 1;
                    changeDirSection = 2;
                    stopSection = 3;
                    stopAngleSection = 4;
                    waterSection = 5;
                    dutyCycleSection = 6;
                    changeRateSection = 7;
                } else {
                    startSection = 0;
                    changeDirSection = 1;
                    stopSection = 2;
                    stopAngleSection = 3;
                    waterSection = 4;
                    dutyCycleSection = 5;
                    changeRateSection = 6;
                }
                break;
            case CROP_LINK_UNIT_TYPE:
            case AQUA_TRAC_UNIT_TYPE:
            case WEATHER_TRAC_UNIT_TYPE:
                relaySection = 0;
                break;
            default:
                break;
        }
    }

    public void setDefaultCommandState() {
        // tempUnit must be a PivotController here or the cast throws, for every unit type.
        PivotController pc = (PivotController)tempUnit;
        pc.setPermissions();

        /* formatters for the time stamps of the commands */
        datetimeFormatter = new SimpleDateFormat("MM/dd/yy h:mm a zzz");
        // Timestamps are shown in the unit's own time zone, not the phone's, as a 12-hour clock
        // with the zone name.
        datetimeFormatter.setTimeZone(thisUnit.timezone);

        timeFormatter = new SimpleDateFormat("h:mm a zzz");
        timeFormatter.setTimeZone(thisUnit.timezone);

        /*  Setup START Options */
        if(pc.status == RenraRenApplication.pivotStatus.IDLE) {
            // When idle with a start time, a time with no date plus a start flag means an
            // immediate start; any other stored time is a one-time scheduled start.
            if (pc.hasStartTime) {
                if ((pc.startDate == null) && (pc.hasStart)) {
                    startCommand = RenraRenApplication.startCommandOption.START_NOW;
                } else {
                    startCommand = RenraRenApplication.startCommandOption.START_ONCE;
                }
            } else {
                if ((pc.hasStartDir) && (!pc.hasStart) && (!pc.hasStartTime)) {
                    startCommand = RenraRenApplication.startCommandOption.START_FORWARD;
                } else if (pc.hasStart) {
                    startCommand = RenraRenApplication.startCommandOption.START_NOW;
                } else {
                    startCommand = RenraRenApplication.startCommandOption.START_NONE;
                }
            }
        } else {
            // A running pivot can only carry a scheduled start, so only the start time decides.
            if(pc.hasStartTime) {
                startCommand = RenraRenApplication.startCommandOption.START_ONCE;
            } else {
                startCommand = RenraRenApplication.startCommandOption.START_NONE;
            }
        }

        /*  Setup STOP Options */
        if ((pc.status == RenraRenApplication.pivotStatus.IDLE) || (pc.status == RenraRenApplication.pivotStatus.OFF) ) {
            // An idle or off pivot cannot be stopped now, so only a scheduled stop is offered.
            if (pc.hasStopTime) {
                stopCommand = RenraRenApplication.stopCommandOption.STOP_ONCE;
            } else {
                stopCommand = RenraRenApplication.stopCommandOption.STOP_NONE;
            }
        } else {
            if (pc.hasStopTime) {
                if ((pc.stopDate == null) && (pc.hasStop)) {
                    stopCommand = RenraRenApplication.stopCommandOption.STOP_NOW;
                } else {
                    stopCommand = RenraRenApplication.stopCommandOption.STOP_ONCE;
                }
            } else if (pc.hasStop) {
                stopCommand = RenraRenApplication.stopCommandOption.STOP_NOW;
            } else {
                stopCommand = RenraRenApplication.stopCommandOption.STOP_NONE;
            }
        }

        /*  Setup Direction Options */
        if (pc.hasChangeDir) {
            // Changing direction is only offered while moving, and the option is always the
            // opposite of the current direction.
            if ((pc.status == RenraRenApplication.pivotStatus.FWD) ||
                    (pc.status == RenraRenApplication.pivotStatus.REV) ||
                    (pc.status == RenraRenApplication.pivotStatus.ON)) {
                if (pc.dir == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
                    directionOption = RenraRenApplication.startDirectionOption.OPTION_REVERSE;
                } else if (pc.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                    directionOption = RenraRenApplication.startDirectionOption.OPTION_FORWARD;
                } else {
                    directionOption = RenraRenApplication.startDirectionOption.OPTION_UNDEFINED;
                }
            } else {
                directionOption = RenraRenApplication.startDirectionOption.OPTION_NONE;
            }
        } else {
            directionOption = RenraRenApplication.startDirectionOption.OPTION_NONE;
        }

        /*  Setup Stop at Angle Options */
        if ((pc.hasStopAngle) && (tempUnit.power != RenraRenApplication.powerStatus.POWER_OFF)) {
            stopAngleCommand = RenraRenApplication.stopCommandOption.STOP_AT_ANGLE;
        } else {
            stopAngleCommand = RenraRenApplication.stopCommandOption.STOP_NONE;
        }

        /* Setup FIELD COMMANDER */
        FCStartOptions = new ArrayList<Object>();
        if (tempUnit.isFieldCommander()) {
            FieldCommander fc = (FieldCommander)tempUnit;
            FCStartOptions.add(Integer.valueOf(fc.activeSpeedTable));
            // The outside speed is the first entry of speed table 6; it stays 0 when that table is
            // absent.
            SpeedTable st = (SpeedTable)fc.getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED, 6);
            double outside = 0;
            if (st != null) {
                outside = st.speeds[0];
            }
            FCStartOptions.add(Double.valueOf(outside));
            /* Add Endguns */
            FCStartOptions.add(Integer.valueOf(fc.activeEndgunTable));
            FCStartOptions.add(Integer.valueOf(fc.activeEndgun2Table));

            if(fc.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                FCStartOptions.add(RenraRenApplication.startDirectionOption.OPTION_REVERSE);
            } else {
                FCStartOptions.add(RenraRenApplication.startDirectionOption.OPTION_FORWARD);
            }

            /* Stop at Angle */
            if(fc.stopAtAngle != -1.0) {
                FCStartOptions.add(Boolean.valueOf(true));
                FCStartOptions.add(RenraRenApplication.commandFrequency.FREQUENCY_ONCE);
                FCStartOptions.add(Double.valueOf(fc.stopAtAngle));
            } else {
                FCStartOptions.add(Boolean.valueOf(false));
                FCStartOptions.add(RenraRenApplication.commandFrequency.FREQUENCY_ONCE);
                FCStartOptions.add(Double.valueOf(-1.0));
            }
            FCStartOptions.add(Boolean.valueOf(false));
        }

        /* Setup TRACKER */
        TKRStartOptions = new ArrayList<Object>();
        if (tempUnit.isTrackerSP() || tempUnit.isCommanderVP()) {
            TrackerSP tsp = (TrackerSP)tempUnit;
            if (tsp.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                TKRStartOptions.add(RenraRenApplication.startDirectionOption.OPTION_REVERSE);
            } else {
                TKRStartOptions.add(RenraRenApplication.startDirectionOption.OPTION_FORWARD);
            }

            TKRStartOptions.add(Boolean.valueOf(tsp.pumpState));
            TKRStartOptions.add(Boolean.valueOf(tsp.relay1.state));
            TKRStartOptions.add(Boolean.valueOf(tsp.relay2.state));
            TKRStartOptions.add(Boolean.valueOf(true));
            TKRStartOptions.add(Double.valueOf(0.0));
            TKRStartOptions.add(Double.valueOf(tsp.getAcreInches()));
            /* Stop at Angle */
            if(tsp.stopAtAngle != -1.0) {
                TKRStartOptions.add(Boolean.valueOf(true));
                TKRStartOptions.add(Double.valueOf(tsp.stopAtAngle));
            } else {
                TKRStartOptions.add(Boolean.valueOf(false));
                TKRStartOptions.add(Double.valueOf(-1.0));
            }
        }
    }

}
