package net.renraren.wagnetmobile.dataobjects;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import androidx.multidex.MultiDexApplication;

import net.renraren.wagnetmobile.R;

/**
 * The application class extends MultiDexApplication so that an app over the single-dex method
 * limit can load on older Android versions. It also holds the shared enums that map between server
 * codes, resources and display strings.
 */
public class RenraRenApplication extends MultiDexApplication
{
    public enum loadControlOverrideType
    {
        OVERRIDE_MANUAL,
        OVERRIDE_COMMAND,
        OVERRIDE_PANEL;

        /**
         * Matching is exact and case-sensitive. Any string other than "manual" or "panel",
         * including "Manual" or an empty string, becomes OVERRIDE_COMMAND. A null argument throws
         * NullPointerException.
         */
        public static loadControlOverrideType assignLoadControlOverrideType(String overrideType)
        {
            if (overrideType.equals("manual"))
            {
                return OVERRIDE_MANUAL;
            }
            else if (overrideType.equals("panel"))
            {
                return OVERRIDE_PANEL;
            }
            else
            {
                return OVERRIDE_COMMAND;
            }
        }

        /**
         * This overload takes a Context for localized text. It does not override
         * Object.toString(), so a plain toString() still yields the constant name.
         */
        public String toString(Context context)
        {
            switch (this)
            {
                case OVERRIDE_MANUAL: return context.getString(R.string.manual_override_title);
                case OVERRIDE_COMMAND: return context.getString(R.string.command_override_title);
                case OVERRIDE_PANEL: return context.getString(R.string.panel_override_title);
                // The switch already covers every constant. The default branch lets the method end
                // in a return on every path.
                default: return context.getString(R.string.manual_override_title);
            }
        }
    }

    public enum climateType
    {
        CLIMATE_SUNNY_DAY,
        CLIMATE_PARTLY_CLOUDY_DAY,
        CLIMATE_CLOUDY_DAY,
        CLIMATE_CLEAR_NIGHT,
        CLIMATE_PARTLY_CLOUDY_NIGHT,
        CLIMATE_CLOUDY_NIGHT,
        CLIMATE_WINDY,
        CLIMATE_RAINY,
        CLIMATE_SNOWY;

        /**
         * Codes 0 to 8 follow declaration order. Any other value, negative ones included, falls
         * back to CLIMATE_SUNNY_DAY, so an unknown code shows the sunny-day image rather than
         * failing.
         */
        public static climateType assignClimateType(int climate)
        {
            switch (climate)
            {
                case 0: return CLIMATE_SUNNY_DAY;
                case 1: return CLIMATE_PARTLY_CLOUDY_DAY;
                case 2: return CLIMATE_CLOUDY_DAY;
                case 3: return CLIMATE_CLEAR_NIGHT;
                case 4: return CLIMATE_PARTLY_CLOUDY_NIGHT;
                case 5: return CLIMATE_CLOUDY_NIGHT;
                case 6: return CLIMATE_WINDY;
                case 7: return CLIMATE_RAINY;
                case 8: return CLIMATE_SNOWY;
                default: return CLIMATE_SUNNY_DAY;
            }
        }

        /**
         * Each climate maps to one drawable, with sunny day as the fallback image.
         */
        public int getImageResource()
        {
            switch (this)
            {
                case CLIMATE_SUNNY_DAY: return R.drawable.sunny_day;
                case CLIMATE_PARTLY_CLOUDY_DAY: return R.drawable.partly_cloudy_day;
                case CLIMATE_CLOUDY_DAY: return R.drawable.cloudy_day;
                case CLIMATE_CLEAR_NIGHT: return R.drawable.clear_night;
                case CLIMATE_PARTLY_CLOUDY_NIGHT: return R.drawable.partly_cloudy_night;
                case CLIMATE_CLOUDY_NIGHT: return R.drawable.cloudy_night;
                case CLIMATE_WINDY: return R.drawable.windy;
                case CLIMATE_RAINY: return R.drawable.rainy;
                case CLIMATE_SNOWY: return R.drawable.snowy;
                default: return R.drawable.sunny_day;
            }
        }
    }

    public enum weekdays
    {
        WEEKDAY_SUNDAY,
        WEEKDAY_MONDAY,
        WEEKDAY_TUESDAY,
        WEEKDAY_WEDNESDAY,
        WEEKDAY_THURSDAY,
        WEEKDAY_FRIDAY,
        WEEKDAY_SATURDAY;

        /**
         * Each day is a distinct bit equal to 1 << ordinal(), so days can be OR-ed into one mask.
         * Monday, Wednesday and Friday give 2 + 8 + 32 = 42. Reordering the constants would leave
         * these codes as they are but break that relation.
         */
        public int toInt()
        {
            switch (this)
            {
                case WEEKDAY_SUNDAY: return 1;
                case WEEKDAY_MONDAY: return 2;
                case WEEKDAY_TUESDAY: return 4;
                case WEEKDAY_WEDNESDAY: return 8;
                case WEEKDAY_THURSDAY: return 16;
                case WEEKDAY_FRIDAY: return 32;
                case WEEKDAY_SATURDAY: return 64;
                default: return 0;
            }
        }

        /**
         * This is a localized overload. A plain toString() still returns the constant name, such
         * as WEEKDAY_SUNDAY.
         */
        public String toString(Context context)
        {
            switch (this)
            {
                case WEEKDAY_SUNDAY: return context.getString(R.string.sunday_title);
                case WEEKDAY_MONDAY: return context.getString(R.string.monday_title);
                case WEEKDAY_TUESDAY: return context.getString(R.string.tuesday_title);
                case WEEKDAY_WEDNESDAY: return context.getString(R.string.wednesday_title);
                case WEEKDAY_THURSDAY: return context.getString(R.string.thursday_title);
                case WEEKDAY_FRIDAY: return context.getString(R.string.friday_title);
                case WEEKDAY_SATURDAY: return context.getString(R.string.saturday_title);
                default: return context.getString(R.string.sunday_title);
            }
        }
    }

    /**
     * These constants carry no explicit codes, so inserting or reordering them changes their
     * ordinal() and values() positions.
     */
    public enum pendingCommandType
    {
        PC_START_NOW,
        PC_STOP_NOW,
        PC_WAIT_FOR_PRESSURE_OFF,
        PC_WAIT_FOR_PRESSURE_ON,
        PC_PUMP_DRY,
        PC_PUMP_WET,
        PC_RELAY_OFF,
        PC_RELAY_ON,
        PC_LINKED_RELAY_MANUAL,
        PC_LINKED_RELAY_AUTO_OFF,
        PC_LINKED_RELAY_FULL_AUTO,
        PC_STOP_IN_SLOT_OFF,
        PC_STOP_IN_SLOT_ON,
        PC_STOP_IN_SLOT_ANGLE,
        PC_DUAL_SIS_OFF,
        PC_DUAL_SIS_ON,
        PC_DUAL_SIS_ANGLE,
        PC_DUAL_SIS_ANGLE_2,
        PC_STOP_IN_SLOT_FREQUENCY_ONCE,
        PC_STOP_IN_SLOT_FREQUENCY_ALWAYS,
        PC_STOP_AT_DIR_OFF,
        PC_STOP_AT_DIR_ONCE,
        PC_STOP_AT_DIR_ALWAYS,
        PC_DIRECTION_FORWARD,
        PC_DIRECTION_REVERSE,
        PC_DIRECTION_CHANGE,
        PC_AUTO_REVERSE,
        PC_FORWARD_ANGLE,
        PC_REVERSE_ANGLE,
        PC_CRUISE_CONTROL_OFF,
        PC_CRUISE_CONTROL_ON,
        PC_CRUISE_CONTROL_HOURS,
        PC_SPEED_PANEL,
        PC_FLAT_RATE,
        PC_FLAT_RATE_DIRECTION,
        PC_FLAT_RATE_FWD,
        PC_FLAT_RATE_REV,
        PC_FLAT_SPEED,
        PC_FLAT_SPEED_FWD,
        PC_FLAT_SPEED_REV,
        PC_SPEED_TABLE,
        PC_ENDGUN_OFF,
        PC_ENDGUN_ON,
        PC_ENDGUN_TABLE,
        PC_ENDGUN_2_OFF,
        PC_ENDGUN_2_ON,
        PC_ENDGUN_2_TABLE,
        PC_ENDGUN_3_OFF,
        PC_ENDGUN_3_ON,
        PC_ENDGUN_3_TABLE,
        PC_ENDGUN_4_OFF,
        PC_ENDGUN_4_ON,
        PC_ENDGUN_4_TABLE,
        PC_AUX_RELAY_1_TABLE_OFF,
        PC_AUX_RELAY_1_TABLE_ON,
        PC_AUX_RELAY_1_TABLE,
        PC_AUX_RELAY_2_TABLE_OFF,
        PC_AUX_RELAY_2_TABLE_ON,
        PC_AUX_RELAY_2_TABLE,
        PC_FORWARD_AUX_OFF,
        PC_FORWARD_AUX_ON,
        PC_REVERSE_AUX_OFF,
        PC_REVERSE_AUX_ON,
        PC_ARAS_OFF,
        PC_ARAS_ON,
        PC_ARAS_REVERSE,
        PC_ARAS_STOP,
        PC_AUTO_RESTART_OFF,
        PC_AUTO_RESTART_ON,
        PC_AUTO_RESTART_WFP_OFF,
        PC_AUTO_RESTART_WFP_ON,
        PC_FORWARD_ARAS_STOP,
        PC_FORWARD_ARAS_REVERSE,
        PC_FORWARD_ARAS_BY_SWITCH,
        PC_FORWARD_ARAS_BY_ANGLE,
        PC_FORWARD_ARAS_ANGLE,
        PC_REVERSE_ARAS_STOP,
        PC_REVERSE_ARAS_REVERSE,
        PC_REVERSE_ARAS_BY_SWITCH,
        PC_REVERSE_ARAS_BY_ANGLE,
        PC_REVERSE_ARAS_ANGLE,
        PC_VFD_FREQUENCY,
        PC_VFD_FLOW_RATE,
        PC_VFD_TABLE,
        PC_VRI_IS_SEND_THEN_ENABLE,
        PC_VRI_IS_SEND,
        PC_VRI_IS_ENABLE,
        PC_VRI_IS_DISABLE,
        PC_VRI_IS_DELETE,
        PC_SYSTEM_MODE_AUTOMATIC,
        PC_SYSTEM_MODE_MANUAL,
        PC_SET_POINT_PRESSURE,
        PC_SET_POINT_SPEED
    }

    public enum pumpNeedleAngle
    {
        pumpNeedleAngleOff,
        pumpNeedleAngleLow,
        pumpNeedleAngleNominalOk,
        pumpNeedleAngleNominalLeft,
        pumpNeedleAngleNominalRight,
        pumpNeedleAngleHigh;

        /**
         * Needle angles are in degrees, with 0 meaning nominal and ok. Values do not rise in
         * declaration order: NominalLeft (-25) is declared after NominalOk (0). Off and the
         * default both point at -90.
         */
        public double toDouble()
        {
            switch (this)
            {
                case pumpNeedleAngleOff: return -90.0;
                case pumpNeedleAngleLow: return -60.0;
                case pumpNeedleAngleNominalOk: return 0.0;
                case pumpNeedleAngleNominalLeft: return -25.0;
                case pumpNeedleAngleNominalRight: return 25.0;
                case pumpNeedleAngleHigh: return 60.0;
                default: return -90.0;
            }
        }
    }

    public enum cardinalDirection
    {
        CARDINAL_DIRECTION_NONE,
        CARDINAL_DIRECTION_NORTH,
        CARDINAL_DIRECTION_EAST,
        CARDINAL_DIRECTION_SOUTH,
        CARDINAL_DIRECTION_WEST;

        /**
         * Angles count counterclockwise from east: 0 east, 90 north, 180 west, 270 south. Only
         * these exact values match, so 45, 360 or -90 give CARDINAL_DIRECTION_NONE.
         */
        public static cardinalDirection setDirection(int direction)
        {
            switch (direction)
            {
                case 0: return CARDINAL_DIRECTION_EAST;
                case 90: return CARDINAL_DIRECTION_NORTH;
                case 180: return CARDINAL_DIRECTION_WEST;
                case 270: return CARDINAL_DIRECTION_SOUTH;
                default: return CARDINAL_DIRECTION_NONE;
            }
        }

        /**
         * NONE maps to -1, which setDirection() maps back to NONE, so every constant survives a
         * round trip through its int.
         */
        public int toInt()
        {
            switch (this)
            {
                case CARDINAL_DIRECTION_EAST: return 0;
                case CARDINAL_DIRECTION_NORTH: return 90;
                case CARDINAL_DIRECTION_WEST: return 180;
                case CARDINAL_DIRECTION_SOUTH: return 270;
                default: return -1;
            }
        }
    }

    public enum dateRangeType
    {
        DATE_RANGE_DAY,
        DATE_RANGE_2_DAY,
        DATE_RANGE_WEEK,
        DATE_RANGE_MONTH,
        DATE_RANGE_OTHER;

        /**
         * Codes are not in declaration order: 2_DAY is 4 and WEEK is 2, so ordinal() cannot stand
         * in for the code. Any unknown code, including 0, gives DATE_RANGE_OTHER, which toInt()
         * turns back into 0, so the round trip holds.
         */
        public static dateRangeType setType(int type)
        {
            switch (type)
            {
                case 1: return DATE_RANGE_DAY;
                case 2: return DATE_RANGE_WEEK;
                case 3: return DATE_RANGE_MONTH;
                case 4: return DATE_RANGE_2_DAY;
                default: return DATE_RANGE_OTHER;
            }
        }

        /**
         * The codes returned here must stay in step with setType() above. Changing one side alone
         * breaks the round trip.
         */
        public int toInt()
        {
            switch (this)
            {
                case DATE_RANGE_DAY: return 1;
                case DATE_RANGE_WEEK: return 2;
                case DATE_RANGE_MONTH: return 3;
                case DATE_RANGE_2_DAY: return 4;
                default: return 0;
            }
        }
    }

    public enum dataPlotType
    {
        DATAPLOT_LINE,
        DATAPLOT_BAR,
        DATAPLOT_CUMULATIVE_CHANGE_BAR,
        DATAPLOT_VERTICAL_DISPERSION;

        /**
         * Codes match declaration order. An unknown code falls back to DATAPLOT_LINE, whose code
         * is 0, so the round trip is lossy for bad input.
         */
        public static dataPlotType setType(int type)
        {
            switch (type)
            {
                case 0: return DATAPLOT_LINE;
                case 1: return DATAPLOT_BAR;
                case 2: return DATAPLOT_CUMULATIVE_CHANGE_BAR;
                case 3: return DATAPLOT_VERTICAL_DISPERSION;
                default: return DATAPLOT_LINE;
            }
        }

        /**
         * The codes returned here must stay in step with setType() above.
         */
        public int toInt()
        {
            switch (this)
            {
                case DATAPLOT_LINE: return 0;
                case DATAPLOT_BAR: return 1;
                case DATAPLOT_CUMULATIVE_CHANGE_BAR: return 2;
                case DATAPLOT_VERTICAL_DISPERSION: return 3;
                default: return 0;
            }
        }
    }

    public enum dataGroupType
    {
        DATAGROUP_SENSORS,
        DATAGROUP_SOIL_SENSORS,
        DATAGROUP_GRAIN_BIN
    }

    public enum dataLineType
    {
        DATALINE_TIME,
        DATALINE_BAR_TIME,
        DATALINE_SOIL_SENSOR,
        DATALINE_SOIL_SENSOR_TEMP,
        DATALINE_FULL,
        DATALINE_STRESS,
        DATALINE_REFILL,
        DATALINE_SUM,
        DATALINE_AVERAGE,
        DATALINE_BATTERY,
        DATALINE_SIGNAL,
        DATALINE_PREV_DAY_ET,
        DATALINE_OTHER,
        DataLineAnalogSensor1,
        DataLineAnalogSensor2,
        DataLinePKTriggerSensor1,
        DataLinePKTriggerSensor2
    }

    public enum soilProbeMeasurementType
    {
        SOIL_PROBE_MEASUREMENT_VWC,
        SOIL_PROBE_MEASUREMENT_TEMP,
        SOIL_PROBE_MEASUREMENT_VIC,
        SOIL_PROBE_MEASUREMENT_SEC,
        SOIL_PROBE_MEASUREMENT_SWT,
        SOIL_PROBE_MEASUREMENT_DP;

        /**
         * One preference, "usesMetricUnits" (false when unset), picks metric or English units for
         * every measurement, not just temperature. The result is title + "(" + unit + ")" with no
         * space before the parenthesis, so VWC in metric reads as its title followed by "(%)".
         */
        public String toString(Context context)
        {
            String measurementTitle = "";
            String unitTitle = "";
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean usesMetricForSoilTempUnit = preferences.getBoolean("usesMetricUnits", false);
            switch (this)
            {
                case SOIL_PROBE_MEASUREMENT_VWC:
                {
                    measurementTitle = measurementType.MEASUREMENT_VOLUMETRIC_WATER_CONTENT.toString(context);
                    unitTitle = englishUnitType.ENGLISH_UNIT_PERCENT.toString(context);
                    if (usesMetricForSoilTempUnit)
                    {
                        unitTitle = metricUnitType.METRIC_UNIT_PERCENT.toString(context);
                    }
                    break;
                }
                case SOIL_PROBE_MEASUREMENT_TEMP:
                {
                    measurementTitle = measurementType.MEASUREMENT_TEMPERATURE.toString(context);
                    unitTitle = englishUnitType.ENGLISH_UNIT_FAHRENHEIT.toString(context);
                    if (usesMetricForSoilTempUnit)
                    {
                        unitTitle = metricUnitType.METRIC_UNIT_CELSIUS.toString(context);
                    }
                    break;
                }
                case SOIL_PROBE_MEASUREMENT_VIC:
                {
                    measurementTitle = measurementType.MEASUREMENT_VOLUMETRIC_ION_CONTENT.toString(context);
                    unitTitle = englishUnitType.ENGLISH_UNIT_PERCENT.toString(context);
                    if (usesMetricForSoilTempUnit)
                    {
                        unitTitle = metricUnitType.METRIC_UNIT_PERCENT.toString(context);
                    }
                    break;
                }
                case SOIL_PROBE_MEASUREMENT_SEC:
                {
                    measurementTitle = measurementType.MEASUREMENT_SOIL_ELECTRICAL_CONDUCTIVITY.toString(context);
                    unitTitle = englishUnitType.ENGLISH_UNIT_DSPM.toString(context);
                    if (usesMetricForSoilTempUnit)
                    {
                        unitTitle = metricUnitType.METRIC_UNIT_DSPM.toString(context);
                    }
                    break;
                }
                case SOIL_PROBE_MEASUREMENT_SWT:
                {
                    measurementTitle = measurementType.MEASUREMENT_SOIL_WATER_TENSION.toString(context);
                    unitTitle = englishUnitType.ENGLISH_UNIT_CENTIBAR.toString(context);
                    if (usesMetricForSoilTempUnit)
                    {
                        unitTitle = metricUnitType.METRIC_UNIT_CENTIBAR.toString(context);
                    }
                    break;
                }
                case SOIL_PROBE_MEASUREMENT_DP:
                {
                    // Dielectric permittivity returns the bare title, with no unit and no
                    // parentheses.
                    return measurementType.MEASUREMENT_SOIL_DIELECTRIC_PERMITTIVITY.toString(context);
                }
                default:
                {
                    measurementTitle = measurementType.MEASUREMENT_VOLUMETRIC_WATER_CONTENT.toString(context);
                    unitTitle = englishUnitType.ENGLISH_UNIT_PERCENT.toString(context);
                    if (usesMetricForSoilTempUnit)
                    {
                        unitTitle = metricUnitType.METRIC_UNIT_PERCENT.toString(context);
                    }
                    break;
                }
            }
            // The trim() removes the leading space that most metricUnitType strings carry, so the
            // unit sits flush inside the parentheses.
            return  measurementTitle + "(" + unitTitle.trim() + ")";
        }
    }

    public enum metricUnitType
    {
        METRIC_UNIT_NONE,
        METRIC_UNIT_KPA,
        METRIC_UNIT_CELSIUS,
        METRIC_UNIT_PERCENT,
        METRIC_UNIT_DEGREE,
        METRIC_UNIT_CENTIBAR,
        METRIC_UNIT_WPM2,
        METRIC_UNIT_LITER,
        METRIC_UNIT_CUBIC_METER,
        METRIC_UNIT_LPM,
        METRIC_UNIT_CUBIC_METERS_PER_HOUR,
        METRIC_UNIT_CUBIC_METERS_PER_MINUTE,
        METRIC_UNIT_MPS,
        METRIC_UNIT_KPH,
        METRIC_UNIT_METER,
        METRIC_UNIT_CENTIMETER,
        METRIC_UNIT_MILLIMETER,
        METRIC_UNIT_DSPM,
        METRIC_UNIT_VOLT,
        METRIC_UNIT_BAR,
        METRIC_UNIT_MILLIMETERS_PER_MINUTE,
        METRIC_UNIT_CENTIMETERS_PER_MINUTE,
        METRIC_UNIT_HECTARE_MILLIMETERS,
        METRIC_UNIT_AMPERE,
        METRIC_UNIT_MILLIAMPERE,
        METRIC_UNIT_GDD_CELSIUS,
        METRIC_UNIT_SECOND,
        METRIC_UNIT_MINUTE,
        METRIC_UNIT_HERTZ,
        METRIC_UNIT_DPM;

        /**
         * Word abbreviations start with a space so the result can be appended straight after a
         * number. Celsius, percent and the degree sign have no space and attach directly. NONE and
         * the default give an empty string.
         */
        public String toString(Context context)
        {
            switch (this)
            {
                case METRIC_UNIT_NONE: return "";
                case METRIC_UNIT_KPA: return " " + context.getString(R.string.kiloPascals_abbreviation);
                case METRIC_UNIT_CELSIUS: return context.getString(R.string.celsius_abbreviation);
                case METRIC_UNIT_PERCENT: return "%";
                case METRIC_UNIT_DEGREE: return "\u00B0";
                case METRIC_UNIT_CENTIBAR: return " " + context.getString(R.string.centibar_abbreviation);
                case METRIC_UNIT_WPM2: return " " + context.getString(R.string.watts_per_square_meter_abbreviation);
                case METRIC_UNIT_LITER: return " " + context.getString(R.string.liter_abbreviation);
                case METRIC_UNIT_CUBIC_METER: return " " + context.getString(R.string.cubic_meters_abbreviation);
                case METRIC_UNIT_LPM: return " " + context.getString(R.string.liters_per_minute_abbreviation);
                case METRIC_UNIT_CUBIC_METERS_PER_HOUR: return " " + context.getString(R.string.cubic_meters_per_hour_abbreviation);
                case METRIC_UNIT_CUBIC_METERS_PER_MINUTE: return " " + context.getString(R.string.cubic_meters_per_minute_abbreviation);
                case METRIC_UNIT_MPS: return " " + context.getString(R.string.meters_per_second_abbreviation);
                case METRIC_UNIT_KPH: return " " + context.getString(R.string.kilometers_per_hour_abbreviation);
                case METRIC_UNIT_METER: return " " + context.getString(R.string.meters_abbreviation);
                case METRIC_UNIT_CENTIMETER: return " " + context.getString(R.string.centimeter_abbreviation);
                case METRIC_UNIT_MILLIMETER: return " " + context.getString(R.string.millimeter_abbreviation);
                case METRIC_UNIT_DSPM: return " " + context.getString(R.string.deciSiemens_per_meter_abbreviation);
                case METRIC_UNIT_VOLT: return " " + context.getString(R.string.volts_abbreviation);
                case METRIC_UNIT_BAR: return " " + context.getString(R.string.bar_abbreviation);
                case METRIC_UNIT_MILLIMETERS_PER_MINUTE: return " " + context.getString(R.string.millimeters_per_minute_abbreviation);
                case METRIC_UNIT_CENTIMETERS_PER_MINUTE: return " " + context.getString(R.string.centimeters_per_minute_abbreviation);
                case METRIC_UNIT_HECTARE_MILLIMETERS: return " " + context.getString(R.string.millimeter_abbreviation);
                case METRIC_UNIT_AMPERE: return " " + context.getString(R.string.ampere_abbreviation);
                case METRIC_UNIT_MILLIAMPERE: return " " + context.getString(R.string.milliampere_abbreviation);
                case METRIC_UNIT_SECOND: return " " + context.getString(R.string.second_abbreviation);
                case METRIC_UNIT_MINUTE: return " " + context.getString(R.string.minute_abbreviation);
                case METRIC_UNIT_HERTZ: return " " + context.getString(R.string.hertz_abbreviation);
                case METRIC_UNIT_DPM: return " " + context.getString(R.string.dpm);
                default: return "";
            }
        }

        /**
         * Only volume, flow and length units have a dedicated title. Every other unit falls back
         * to toString(), so its title may begin with a space or be empty.
         */
        public String toTitle(Context context)
        {
            switch (this)
            {
                case METRIC_UNIT_LITER: return context.getString(R.string.liter_title);
                case METRIC_UNIT_CUBIC_METER: return context.getString(R.string.cubic_meter_title);
                case METRIC_UNIT_LPM: return context.getString(R.string.liters_per_minute_title);
                case METRIC_UNIT_CUBIC_METERS_PER_HOUR: return context.getString(R.string.cubic_meters_per_hour_title);
                case METRIC_UNIT_CUBIC_METERS_PER_MINUTE: return context.getString(R.string.cubic_meters_per_minute_title);
                case METRIC_UNIT_METER: return context.getString(R.string.meters_title);
                case METRIC_UNIT_MILLIMETER: return context.getString(R.string.millimeter_title);
                case METRIC_UNIT_HECTARE_MILLIMETERS: return context.getString(R.string.hectare_millimeters_title);
                default: return toString(context);
            }
        }
    }


}
