package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import androidx.multidex.MultiDexApplication;

import net.renraren.wagnetmobile.R;

/**
 * Extending MultiDexApplication lets the app load classes from more than one dex file on Android
 * versions without built-in multidex support.
 */
public class RenraRenApplication extends MultiDexApplication {

    /**
     * Unit suffixes and titles for English-system values. The toString(Context) methods in these
     * enums are overloads, not overrides, so a plain toString() still returns the constant name,
     * such as "ENGLISH_UNIT_PSI".
     */
    public enum englishUnitType { ENGLISH_UNIT_NONE, ENGLISH_UNIT_PSI, ENGLISH_UNIT_FAHRENHEIT, ENGLISH_UNIT_PERCENT, ENGLISH_UNIT_DEGREE, ENGLISH_UNIT_CENTIBAR, ENGLISH_UNIT_WPM2, ENGLISH_UNIT_DSPM, ENGLISH_UNIT_GALLON, ENGLISH_UNIT_GPH, ENGLISH_UNIT_GPM, ENGLISH_UNIT_MPH, ENGLISH_UNIT_INCH, ENGLISH_UNIT_FEET, ENGLISH_UNIT_VOLT, ENGLISH_UNIT_IPM, ENGLISH_UNIT_ACRE_INCHES, ENGLISH_UNIT_AMPERE, ENGLISH_UNIT_MILLIAMPERE, ENGLISH_UNIT_GDD_FAHRENHEIT, ENGLISH_UNIT_SECOND, ENGLISH_UNIT_MINUTE, ENGLISH_UNIT_HERTZ,ENGLISH_UNIT_DPM;
        /**
         * Returns a suffix meant to be appended straight after a number. Word units carry a
         * leading space and symbols do not, so 12 gives "12 " plus the pressure abbreviation,
         * while 45 gives "45%" and 90 gives "90°".
         */
        public String toString(Context context) {
            switch (this) {
                case ENGLISH_UNIT_PSI:
                    return " " + context.getString(R.string.pressure_abbreviation);
                case ENGLISH_UNIT_FAHRENHEIT:
                    return context.getString(R.string.fahrenheit_abbreviation);
                case ENGLISH_UNIT_PERCENT:
                    return "%";
                case ENGLISH_UNIT_DEGREE:
                    return "\u00B0";
                case ENGLISH_UNIT_CENTIBAR:
                    return " " + context.getString(R.string.centibar_abbreviation);
                case ENGLISH_UNIT_WPM2:
                    return " " + context.getString(R.string.watts_per_square_meter_abbreviation);
                case ENGLISH_UNIT_DSPM:
                    return " " + context.getString(R.string.deciSiemens_per_meter_abbreviation);
                case ENGLISH_UNIT_GALLON:
                    return " " + context.getString(R.string.gallon_abbreviation);
                case ENGLISH_UNIT_GPH:
                    return " " + context.getString(R.string.gallons_per_hour_abbreviation);
                case ENGLISH_UNIT_GPM:
                    return " " + context.getString(R.string.gallons_per_minute_abbreviation);
                case ENGLISH_UNIT_MPH:
                    return " " + context.getString(R.string.miles_per_hour_abbreviation);
                case ENGLISH_UNIT_INCH:
                    return " " + context.getString(R.string.inch_abbreviation);
                case ENGLISH_UNIT_FEET:
                    return " " + context.getString(R.string.feet_abbreviation);
                case ENGLISH_UNIT_VOLT:
                    return " " + context.getString(R.string.volts_abbreviation);
                case ENGLISH_UNIT_IPM:
                    return " " + context.getString(R.string.inches_per_minute_abbreviation);
                // Acre-inches share the inch suffix on values and differ only in toTitle.
                case ENGLISH_UNIT_ACRE_INCHES:
                    return " " + context.getString(R.string.inch_abbreviation);
                case ENGLISH_UNIT_AMPERE:
                    return " " + context.getString(R.string.ampere_abbreviation);
                case ENGLISH_UNIT_MILLIAMPERE:
                    return " " + context.getString(R.string.milliampere_abbreviation);
                case ENGLISH_UNIT_SECOND:
                    return " " + context.getString(R.string.second_abbreviation);
                case ENGLISH_UNIT_MINUTE:
                    return " " + context.getString(R.string.minute_abbreviation);
                case ENGLISH_UNIT_HERTZ:
                    return " " + context.getString(R.string.hertz_abbreviation);
                case ENGLISH_UNIT_DPM:
                    return " " + context.getString(R.string.dpm);

                // ENGLISH_UNIT_NONE and ENGLISH_UNIT_GDD_FAHRENHEIT land here, so their values
                // show with no suffix at all.
                default:
                    return "";
            }
        }

        /**
         * Only the volume and length units have their own titles. Every other unit falls back to
         * its suffix, which may be empty or start with a space.
         */
        public String toTitle(Context context) {
            switch(this) {
                case ENGLISH_UNIT_GALLON:
                    return context.getString(R.string.gallons_title);
                case ENGLISH_UNIT_GPM:
                    return context.getString(R.string.gallons_per_minute_title);
                case ENGLISH_UNIT_INCH:
                    return context.getString(R.string.inches_title);
                case ENGLISH_UNIT_FEET:
                    return context.getString(R.string.feet_title);
                case ENGLISH_UNIT_ACRE_INCHES:
                    return context.getString(R.string.acre_inches_title);
                default:
                    return this.toString(context);
            }
        }
    }
    /**
     * Kinds of reading. Each constant needs a case in toString(Context), and may need one in
     * getSignificantDigits, to get anything other than the default.
     */
    public enum measurementType { MEASUREMENT_NONE, MEASUREMENT_ANGLE, MEASUREMENT_PRESSURE, MEASUREMENT_TEMPERATURE, MEASUREMENT_RELATIVE_HUMIDITY, MEASUREMENT_WIND_DIRECTION, MEASUREMENT_SOIL_WATER_TENSION, MEASUREMENT_TANK_LIQUID_VOLUME, MEASUREMENT_TANK_FILL_LEVEL, MEASUREMENT_TANK_LIQUID_HEIGHT, MEASUREMENT_LEAF_WETNESS, MEASUREMENT_SOLAR_RADIATION, MEASUREMENT_VOLUMETRIC_WATER_CONTENT, MEASUREMENT_FLOW_RATE, MEASUREMENT_FLOW_TOTAL_RATE, MEASUREMENT_WIND_SPEED, MEASUREMENT_WIND_GUST, MEASUREMENT_CURRENT_RAIN, MEASUREMENT_DAY_RAIN, MEASUREMENT_WEEK_RAIN, MEASUREMENT_YTD_RAIN, MEASUREMENT_PREV_DAY_ET, MEASUREMENT_CURRENT_ET, MEASUREMENT_DAY_ET, MEASUREMENT_YTD_ET, MEASUREMENT_VOLUMETRIC_ION_CONTENT, MEASUREMENT_SOIL_ELECTRICAL_CONDUCTIVITY, MEASUREMENT_VOLTAGE, MEASUREMENT_SIGNAL_STRENGTH, MEASUREMENT_SOIL_DIELECTRIC_PERMITTIVITY, MEASUREMENT_CURRENT, MEASUREMENT_SWITCH, MEASUREMENT_12HR_RAIN, MEASUREMENT_1HR_FLUSHES, MEASUREMENT_12HR_FLUSHES, MEASUREMENT_24HR_FLUSHES, MEASUREMENT_YTD_FLUSHES, MEASUREMENT_GROWING_DEGREE_DAYS;

        /**
         * Returns a localized display title. Any constant without a case gets the "none" title.
         */
        public String toString(Context context) {
            switch (this) {
                case MEASUREMENT_NONE:
                    return context.getString(R.string.none_title);
                case MEASUREMENT_ANGLE:
                    return context.getString(R.string.angle_title);
                case MEASUREMENT_PRESSURE:
                    return context.getString(R.string.pressure_title);
                case MEASUREMENT_TEMPERATURE:
                    return context.getString(R.string.temperature);
                case MEASUREMENT_RELATIVE_HUMIDITY:
                    return context.getString(R.string.relative_humidity_title);
                case MEASUREMENT_WIND_DIRECTION:
                    return context.getString(R.string.wind_direction_title);
                case MEASUREMENT_SOIL_WATER_TENSION:
                    return context.getString(R.string.soil_water_tension_title);
                case MEASUREMENT_TANK_LIQUID_VOLUME:
                    return context.getString(R.string.current_liquid_volume_title);
                case MEASUREMENT_TANK_FILL_LEVEL:
                    return context.getString(R.string.tank_fill_level_title);
                case MEASUREMENT_TANK_LIQUID_HEIGHT:
                    return context.getString(R.string.current_liquid_height_title);
                case MEASUREMENT_LEAF_WETNESS:
                    return context.getString(R.string.leaf_surface_wetness_title);
                case MEASUREMENT_SOLAR_RADIATION:
                    return context.getString(R.string.solar_radiation_title);
                case MEASUREMENT_VOLUMETRIC_WATER_CONTENT:
                    return context.getString(R.string.volumetric_water_content_title);
                case MEASUREMENT_FLOW_RATE:
                    return context.getString(R.string.flow_rate_title);
                case MEASUREMENT_WIND_SPEED:
                    return context.getString(R.string.wind_speed_title);
                case MEASUREMENT_WIND_GUST:
                    return context.getString(R.string.wind_gust_title);
                case MEASUREMENT_CURRENT_RAIN:
                    return context.getString(R.string.current_rain_title);
                case MEASUREMENT_DAY_RAIN:
                    return context.getString(R.string.day_rain_title);
                case MEASUREMENT_WEEK_RAIN:
                    return context.getString(R.string.week_rainfall_title);
                case MEASUREMENT_YTD_RAIN:
                    return context.getString(R.string.ytd_rainfall_title);
                case MEASUREMENT_PREV_DAY_ET:
                    return context.getString(R.string.previous_day_et_title);
                case MEASUREMENT_CURRENT_ET:
                    return context.getString(R.string.current_et_title);
                case MEASUREMENT_DAY_ET:
                    return context.getString(R.string.day_et_title);
                case MEASUREMENT_YTD_ET:
                    return context.getString(R.string.ytd_et_title);
                case MEASUREMENT_VOLUMETRIC_ION_CONTENT:
                    return context.getString(R.string.volumetric_ion_content_title);
                case MEASUREMENT_SOIL_ELECTRICAL_CONDUCTIVITY:
                    return context.getString(R.string.soil_electrical_conductivity_title);
                case MEASUREMENT_VOLTAGE:
                    return context.getString(R.string.voltage_title);
                case MEASUREMENT_SIGNAL_STRENGTH:
                    return context.getString(R.string.signal_strength_title);
                case MEASUREMENT_SOIL_DIELECTRIC_PERMITTIVITY:return context.getString(R.string.dielectric_permittivity_title);
                case MEASUREMENT_CURRENT:
                    return context.getString(R.string.electiric_current_title);
                case MEASUREMENT_SWITCH:
                    return context.getString(R.string.switch_title);
                case MEASUREMENT_12HR_RAIN:
                    return context.getString(R.string.twelve_hr_rain_title);
                case MEASUREMENT_1HR_FLUSHES:
                    return context.getString(R.string.flushes_1hr_title);
                case MEASUREMENT_12HR_FLUSHES:
                    return context.getString(R.string.flushes_12hr_title);
                case MEASUREMENT_24HR_FLUSHES:
                    return context.getString(R.string.flushes_24hr_title);
                case MEASUREMENT_YTD_FLUSHES:
                    return context.getString(R.string.flushes_ytd_title);
                // MEASUREMENT_FLOW_TOTAL_RATE and MEASUREMENT_GROWING_DEGREE_DAYS have no case and
                // reach this branch.
                default:
                    return context.getString(R.string.none_title);
            }
        }

        /**
         * Returns 0, 1 or 2. Any constant not named in the first two groups, including ones added
         * later, gets 1 through the default branch.
         */
        public int getSignificantDigits(){
            switch (this) {
                case MEASUREMENT_NONE:
                case MEASUREMENT_ANGLE:
                case MEASUREMENT_SOIL_WATER_TENSION:
                case MEASUREMENT_SOLAR_RADIATION:
                    return 0;
                case MEASUREMENT_PRESSURE:
                case MEASUREMENT_LEAF_WETNESS:
                case MEASUREMENT_FLOW_RATE:
                case MEASUREMENT_VOLTAGE:
                case MEASUREMENT_CURRENT:
                case MEASUREMENT_12HR_RAIN:
                case MEASUREMENT_CURRENT_RAIN:
                case MEASUREMENT_DAY_RAIN:
                case MEASUREMENT_WEEK_RAIN:
                case MEASUREMENT_YTD_RAIN:
                case MEASUREMENT_PREV_DAY_ET:
                case MEASUREMENT_CURRENT_ET:
                case MEASUREMENT_DAY_ET:
                case MEASUREMENT_YTD_ET:
                    return 2;
                case MEASUREMENT_TEMPERATURE:
                case MEASUREMENT_RELATIVE_HUMIDITY:
                case MEASUREMENT_WIND_DIRECTION:
                case MEASUREMENT_TANK_LIQUID_VOLUME:
                case MEASUREMENT_TANK_FILL_LEVEL:
                case MEASUREMENT_TANK_LIQUID_HEIGHT:
                case MEASUREMENT_VOLUMETRIC_WATER_CONTENT:
                case MEASUREMENT_FLOW_TOTAL_RATE:
                case MEASUREMENT_WIND_SPEED:
                case MEASUREMENT_WIND_GUST:
                case MEASUREMENT_VOLUMETRIC_ION_CONTENT:
                case MEASUREMENT_SOIL_ELECTRICAL_CONDUCTIVITY:
                case MEASUREMENT_SIGNAL_STRENGTH:
                case MEASUREMENT_SOIL_DIELECTRIC_PERMITTIVITY:
                case MEASUREMENT_SWITCH:
                case MEASUREMENT_1HR_FLUSHES:
                case MEASUREMENT_12HR_FLUSHES:
                case MEASUREMENT_24HR_FLUSHES:
                case MEASUREMENT_YTD_FLUSHES:
                case MEASUREMENT_GROWING_DEGREE_DAYS:
                default:
                    return 1;
            }
        }
    }
    public enum measurementSystemType { MEASUREMENT_SYSTEM_NONE, MEASUREMENT_SYSTEM_ENGLISH, MEASUREMENT_SYSTEM_METRIC }

    /**
     * Device list filters. setType decodes them from the integers 0 to 9, which follow the
     * declaration order here.
     */
    public enum FilterOption{
        FILTER_OPTION_ALL_DEVICES,
        FILTER_OPTION_RUNNING,
        FILTER_OPTION_IDLE,
        FILTER_OPTION_POWERED_OFF,
        FILTER_OPTION_COMM_ERROR,
        FILTER_OPTION_SPEED_TABLE,
        FILTER_OPTION_ENDGUN_TABLE,
        FILTER_OPTION_AUX_TABLE,
        FILTER_OPTION_SENSOR,
        FILTER_OPTION_LOAD_CONTROL;

        public String toString(Context context){
            switch(this){
                case FILTER_OPTION_ALL_DEVICES:
                    return context.getString(R.string.all_devices_title);
                case FILTER_OPTION_RUNNING:
                    return context.getString(R.string.running_title);
                case FILTER_OPTION_IDLE:
                    return context.getString(R.string.idle_title);
                case FILTER_OPTION_POWERED_OFF:
                    return context.getString(R.string.powered_off_title);
                case FILTER_OPTION_COMM_ERROR:
                    return context.getString(R.string.comm_error_title);
                case FILTER_OPTION_SPEED_TABLE:
                    return context.getString(R.string.speed_table_title);
                case FILTER_OPTION_ENDGUN_TABLE:
                    return context.getString(R.string.endgun_table_title);
                case FILTER_OPTION_AUX_TABLE:
                    return context.getString(R.string.aux_table_title);
                case FILTER_OPTION_SENSOR:
                    return context.getString(R.string.sensor_title);
                case FILTER_OPTION_LOAD_CONTROL:
                    return context.getString(R.string.load_control_title);
                default:
                    return "";
            }

        }

        public String getDescriptionString(Context context){
            switch(this){
                case FILTER_OPTION_ALL_DEVICES:
                    return context.getString(R.string.filter_option_all_devices_description);
                case FILTER_OPTION_RUNNING:
                    return context.getString(R.string.filter_option_running_description);
                case FILTER_OPTION_IDLE:
                    return context.getString(R.string.filter_option_idle_description);
                case FILTER_OPTION_POWERED_OFF:
                    return context.getString(R.string.filter_option_powered_off_description);
                case FILTER_OPTION_COMM_ERROR:
                    return context.getString(R.string.filter_option_comm_error);
                case FILTER_OPTION_SPEED_TABLE:
                    return context.getString(R.string.filter_option_speed_table_description);
                case FILTER_OPTION_ENDGUN_TABLE:
                    return context.getString(R.string.filter_option_endgun_table_description);
                case FILTER_OPTION_AUX_TABLE:
                    return context.getString(R.string.filter_option_aux_table_description);
                case FILTER_OPTION_SENSOR:
                    return context.getString(R.string.filter_option_sensor_description);
                case FILTER_OPTION_LOAD_CONTROL:
                    return context.getString(R.string.filter_option_load_control_description);
                default:
                    return "";
            }
        }

        /**
         * Maps a stored integer to a filter. Anything outside 0 to 9, negatives included, falls
         * back to FILTER_OPTION_ALL_DEVICES, so a bad value never yields null. A new constant
         * needs its own case here, or it can never be decoded.
         */
        public static FilterOption setType(int type){
            switch(type){
                case 0:
                    return FILTER_OPTION_ALL_DEVICES;
                case 1:
                    return FILTER_OPTION_RUNNING;
                case 2:
                    return FILTER_OPTION_IDLE;
                case 3:
                    return FILTER_OPTION_POWERED_OFF;
                case 4:
                    return FILTER_OPTION_COMM_ERROR;
                case 5:
                    return FILTER_OPTION_SPEED_TABLE;
                case 6:
                    return FILTER_OPTION_ENDGUN_TABLE;
                case 7:
                    return FILTER_OPTION_AUX_TABLE;
                case 8:
                    return FILTER_OPTION_SENSOR;
                case 9:
                    return FILTER_OPTION_LOAD_CONTROL;
                default:
                    return FILTER_OPTION_ALL_DEVICES;
            }
        }

    }

    /**
     * Soil probe models. The integer codes read by setType do not follow the declaration order, so
     * ordinal() cannot stand in for a probe code.
     */
    public enum soilProbeType {SOIL_PROBE_ACCLIMA,SOIL_PROBE_AQUACHECK, SOIL_PROBE_SENTEK, SOIL_PROBE_DECAGON_5TE, SOIL_PROBE_DECAGON_MPS2, SOIL_PROBE_DECAGON_5TM, SOIL_PROBE_HYDRASCOUT, SOIL_PROBE_CS65X, SOIL_PROBE_DECAGON_GS3, SOIL_PROBE_WATERMARK_200SSVA, SOIL_PROBE_WATERMARK_200SS, SOIL_PROBE_DECAGON_10HS, SOIL_PROBE_SPECTRUM_SM100, SOIL_PROBE_DECAGON_GS1;

        /**
         * Only codes 0 to 6, 106 and 108 map to a probe. Every other code becomes
         * SOIL_PROBE_ACCLIMA, the same result as code 0, so a caller cannot tell an unknown code
         * from a real Acclima code.
         */
        public static soilProbeType setType(int type){
            switch(type) {
                case 0:
                    return SOIL_PROBE_ACCLIMA;
                case 1:
                    return SOIL_PROBE_AQUACHECK;
                case 2:
                    return SOIL_PROBE_SENTEK;
                case 3:
                    return SOIL_PROBE_DECAGON_5TE;
                case 4:
                    return SOIL_PROBE_DECAGON_MPS2;
                case 5:
                    return SOIL_PROBE_DECAGON_5TM;
                case 6:
                    return SOIL_PROBE_HYDRASCOUT;
                // The codes skip from 6 to 106, so SOIL_PROBE_CS65X (ordinal 7) is decoded from
                // 106 and SOIL_PROBE_DECAGON_GS3 (ordinal 8) from 108.
                case 106:
                    return SOIL_PROBE_CS65X;
                case 108:
                    return SOIL_PROBE_DECAGON_GS3;
                default:
                    return SOIL_PROBE_ACCLIMA;
            }
        }
    }

    /**
     * Duty cycle lengths. Each one has two integer forms: a coded value from toInt() and a length
     * in seconds from toInt(unitType) for the listed unit types.
     */
    public enum adjustableDutyCycleType {
        DUTY_CYCLE_30_SEC,
        DUTY_CYCLE_1_MIN,
        DUTY_CYCLE_1_MIN_30_SEC,
        DUTY_CYCLE_2_MIN,
        DUTY_CYCLE_3_MIN,
        DUTY_CYCLE_4_MIN,
        DUTY_CYCLE_5_MIN,
        DUTY_CYCLE_10_MIN;

        /**
         * Accepts either form, so both toInt() and toInt(unitType) round-trip. For example, 53 and
         * 90 both give DUTY_CYCLE_1_MIN_30_SEC. A new constant needs both its coded value and its
         * seconds value added here, and neither may match an existing case.
         */
        public static adjustableDutyCycleType setType(int type){
            switch(type){
                case 23:
                case 30:
                    return DUTY_CYCLE_30_SEC;
                case 38:
                case 60:
                    return DUTY_CYCLE_1_MIN;
                case 53:
                case 90:
                    return DUTY_CYCLE_1_MIN_30_SEC;
                case 68:
                case 120:
                    return DUTY_CYCLE_2_MIN;
                case 69:
                case 180:
                    return DUTY_CYCLE_3_MIN;
                case 70:
                case 240:
                    return DUTY_CYCLE_4_MIN;
                case 71:
                case 300:
                    return DUTY_CYCLE_5_MIN;
                case 76:
                case 600:
                    return DUTY_CYCLE_10_MIN;
                // Any unrecognized value, including 0 and negatives, becomes one minute rather
                // than failing.
                default:
                    return DUTY_CYCLE_1_MIN;
            }
        }

        /**
         * Coded form of the duty cycle. These values rise with length but are not seconds.
         */
        public int toInt(){
            switch(this){
                case DUTY_CYCLE_30_SEC:
                    return 23;
                case DUTY_CYCLE_1_MIN_30_SEC:
                    return 53;
                case DUTY_CYCLE_2_MIN:
                    return 68;
                case DUTY_CYCLE_3_MIN:
                    return 69;
                case DUTY_CYCLE_4_MIN:
                    return 70;
                case DUTY_CYCLE_5_MIN:
                    return 71;
                case DUTY_CYCLE_10_MIN:
                    return 76;
                // DUTY_CYCLE_1_MIN has no case of its own and is encoded here as 38. Any constant
                // added without a case would also encode as 38 and so decode back as one minute.
                default:
                    return 38;
            }
        }

        // These unit types take the duty cycle in seconds; all others use the coded value
        public int toInt(RenraRenApplication.unitTypeNumber unitType){
            // A null unitType fails both == checks and gets the coded value. For DUTY_CYCLE_2_MIN,
            // a COMMANDER_VP_UNIT_TYPE gets 120, while any other type gets 68.
            if(unitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE){
                switch(this){
                    case DUTY_CYCLE_30_SEC:
                        return 30;
                    case DUTY_CYCLE_1_MIN_30_SEC:
                        return 90;
                    case DUTY_CYCLE_2_MIN:
                        return 120;
                    case DUTY_CYCLE_3_MIN:
                        return 180;
                    case DUTY_CYCLE_4_MIN:
                        return 240;
                    case DUTY_CYCLE_5_MIN:
                        return 300;
                    case DUTY_CYCLE_10_MIN:
                        return 600;
                    // DUTY_CYCLE_1_MIN reaches this default and is sent as 60 seconds.
                    default:
                        return 60;
                }
            } else {
                return this.toInt();
            }
        }

        /**
         * Builds a display label from literal numbers and localized abbreviations, for example "1
         * " + minute + " 30 " + second. Only the abbreviations are translated, not the digits or
         * their order.
         */
        public String toString(Context context){
            switch(this){
                case DUTY_CYCLE_30_SEC:
                    return "30 " + context.getString(R.string.second_abbreviation);
                case DUTY_CYCLE_1_MIN:
                    return "1 " + context.getString(R.string.minute_abbreviation);
                case DUTY_CYCLE_1_MIN_30_SEC:
                    return "1 " + context.getString(R.string.minute_abbreviation) + " 30 " + context.getString(R.string.second_abbreviation);
                case DUTY_CYCLE_2_MIN:
                    return "2 " + context.getString(R.string.minute_abbreviation);
                case DUTY_CYCLE_3_MIN:
                    return "3 " + context.getString(R.string.minute_abbreviation);
                case DUTY_CYCLE_4_MIN:
                    return "4 " + context.getString(R.string.minute_abbreviation);
                case DUTY_CYCLE_5_MIN:
                    return "5 " + context.getString(R.string.minute_abbreviation);
                case DUTY_CYCLE_10_MIN:
                    return "10 " + context.getString(R.string.minute_abbreviation);
                default:
                    return "1 " + context.getString(R.string.minute_abbreviation);
            }
        }
    }

}
