package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import androidx.multidex.MultiDexApplication;
import java.util.ArrayList;

import net.renraren.wagnetmobile.R;

/**
 * Holds the app-wide enums that translate between stored or exchanged codes and typed constants.
 * Several enums give numeric codes that differ from ordinal(), so always go through setType/toInt
 * (or the string forms) rather than ordinal() or values().
 */
public class RenraRenApplication extends MultiDexApplication {

    /**
     * Flow meter codes run 1 to 11, each one more than the constant's ordinal. FLOW_NETAFIM is 1
     * and FLOW_MCMAG_3000 is 11. A new constant needs a case in setType, toInt and toString.
     */
    public enum flowMeterType {
        FLOW_NETAFIM, // 1
        FLOW_GF_SIGNET_DIRECT, // 2
        FLOW_MCCROMETER, // 3
        FLOW_GF_SIGNET_8550, // 4
        FLOW_SEAMETRICS, // 5
        FLOW_ENDRESS_HAUSER, FLOW_SEAMETRICS_PE102, FLOW_SIEMENS_MAG5000, FLOW_SEAMETRICS_AG2000LF, FLOW_MCCROMETER_FC100, FLOW_MCMAG_3000;
        /**
         * Maps a numeric code to a constant. 0, negative values and anything above 11 are not
         * rejected.
         */
        public static flowMeterType setType(int flowMeterType) {
            flowMeterType type;
            switch (flowMeterType) {
                case 6:
                    type=FLOW_ENDRESS_HAUSER;
                    break;
                case 7:
                    type=FLOW_SEAMETRICS_PE102;
                    break;
                case 8:
                    type = FLOW_SIEMENS_MAG5000;
                    break;
                case 9:
                    type = FLOW_SEAMETRICS_AG2000LF;
                    break;
                case 10:
                    type = FLOW_MCCROMETER_FC100;
                    break;
                case 11:
                    type = FLOW_MCMAG_3000;
                    break;
                case 5:
                    type=FLOW_SEAMETRICS;
                    break;
                case 4:
                    type=FLOW_GF_SIGNET_8550;
                    break;
                case 3:
                    type=FLOW_MCCROMETER;
                    break;
                case 2:
                    type=FLOW_GF_SIGNET_DIRECT;
                    break;
                case 1:
                    type=FLOW_NETAFIM;
                    break;
                // Unknown codes, including 0, become FLOW_NETAFIM. A round trip of 0 therefore
                // comes back as 1.
                default:
                    type=FLOW_NETAFIM;
                    break;
            }
            return type;
        }

        /**
         * Returns a fixed display label for every current constant. context is read only in the
         * default branch.
         */
        public String toString(Context context) {
            String string = null;
            switch (this) {
                case FLOW_NETAFIM:
                    string = "Netafim/Dywer";
                    break;
                case FLOW_GF_SIGNET_DIRECT:
                    string="GF Signet Direct";
                    break;
                case FLOW_MCCROMETER:
                    string="McCrometer EA-631";
                    break;
                case FLOW_GF_SIGNET_8550:
                    string="GF Signet 8550/9900";
                    break;
                case FLOW_SEAMETRICS:
                    string="SeaMetrics AG2000HF";
                    break;
                case FLOW_ENDRESS_HAUSER:
                    string="Endress Hauser";
                    break;
                case FLOW_SEAMETRICS_PE102:
                    string="SeaMetrics PE102/FT520";
                    break;
                case FLOW_SIEMENS_MAG5000:
                    string="Siemens MAG5000";
                    break;
                case FLOW_SEAMETRICS_AG2000LF:
                    string="SeaMetrics AG2000LF";
                    break;
                case FLOW_MCCROMETER_FC100:
                    string = "McCrometer FC100-01";
                    break;
                case FLOW_MCMAG_3000:
                    string = "McMag 3000";
                    break;
                // No current constant reaches this branch, since every constant has a case above.
                // It only applies to a constant added without a case here.
                default:
                    string=context.getString(R.string.kDigitalFlowMeter);
                    break;
            }
            return string;
        }

        /**
         * Inverse of setType for every current constant. A null argument throws
         * NullPointerException, because a switch on an enum reads its ordinal.
         */
        public static int toInt(flowMeterType flowMeterType) {
            int type;
            switch (flowMeterType) {
                case FLOW_ENDRESS_HAUSER:
                    type=6;
                    break;
                case FLOW_SEAMETRICS_PE102:
                    type=7;
                    break;
                case FLOW_SIEMENS_MAG5000:
                    type = 8;
                    break;
                case FLOW_SEAMETRICS_AG2000LF:
                    type = 9;
                    break;
                case FLOW_MCCROMETER_FC100:
                    type = 10;
                    break;
                case FLOW_MCMAG_3000:
                    type = 11;
                    break;
                case FLOW_SEAMETRICS:
                    type=5;
                    break;
                case FLOW_GF_SIGNET_8550:
                    type=4;
                    break;
                case FLOW_MCCROMETER:
                    type=3;
                    break;
                case FLOW_GF_SIGNET_DIRECT:
                    type=2;
                    break;
                case FLOW_NETAFIM:
                    type=1;
                    break;
                // No current constant reaches this branch. 0 is not a code setType would give back
                // unchanged.
                default:
                    type=0;
                    break;
            }
            return type;
        }
    }

    /**
     * Only DIGITAL_NONE through DIGITAL_SWITCH_CLOSURE have codes, 0 to 7, and these match their
     * ordinals. DIGITAL_TL_HYDRAULIC and the three ICON_LINK constants have no code.
     */
    public enum digitalSensorType {
        DIGITAL_NONE,
        DIGITAL_FLOW_METER,
        DIGITAL_DAVIS_WIND_SPEED,
        DIGITAL_TIPPING_BUCKET,
        DIGITAL_ET_GAGE,
        DIGITAL_PPC_MONITOR,
        DIGITAL_FLUSH_MONITOR,
        DIGITAL_SWITCH_CLOSURE,
        DIGITAL_TL_HYDRAULIC,
        DIGITAL_ICON_LINK_WIND_SPEED,
        DIGITAL_ICON_LINK_RAIN,
        DIGITAL_ICON_LINK_FLOW;
        /**
         * Codes outside 0 to 7 become DIGITAL_NONE. This method never returns DIGITAL_TL_HYDRAULIC
         * or any ICON_LINK constant.
         */
        public static digitalSensorType setType(int digitalSensorType) {
            digitalSensorType type;
            switch (digitalSensorType) {
                case 7:
                    type=DIGITAL_SWITCH_CLOSURE;
                    break;
                case 6:
                    type=DIGITAL_FLUSH_MONITOR;
                    break;
                case 5:
                    type=DIGITAL_PPC_MONITOR;
                    break;
                case 4:
                    type=DIGITAL_ET_GAGE;
                    break;
                case 3:
                    type=DIGITAL_TIPPING_BUCKET;
                    break;
                case 2:
                    type=DIGITAL_DAVIS_WIND_SPEED;
                    break;
                case 1:
                    type=DIGITAL_FLOW_METER;
                    break;
                case 0:
                    type=DIGITAL_NONE;
                    break;
                default:
                    type=DIGITAL_NONE;
                    break;
            }
            return type;
        }

        /**
         * DIGITAL_TL_HYDRAULIC and the ICON_LINK constants fall to the default and give 0. Saving
         * and reloading one of them therefore yields DIGITAL_NONE.
         */
        public static int toInt(digitalSensorType digitalSensorType) {
            int type;
            switch (digitalSensorType) {
                case DIGITAL_SWITCH_CLOSURE:
                    type=7;
                    break;
                case DIGITAL_FLUSH_MONITOR:
                    type=6;
                    break;
                case DIGITAL_PPC_MONITOR:
                    type=5;
                    break;
                case DIGITAL_ET_GAGE:
                    type=4;
                    break;
                case DIGITAL_TIPPING_BUCKET:
                    type=3;
                    break;
                case DIGITAL_DAVIS_WIND_SPEED:
                    type=2;
                    break;
                case DIGITAL_FLOW_METER:
                    type=1;
                    break;
                case DIGITAL_NONE:
                    type=0;
                    break;
                // Reached by the four constants without a code, as well as any added later.
                default:
                    type=0;
                    break;
            }
            return type;
        }
    }

    /**
     * Codes 0 to 29 match the ordinals of ANALOG_NONE through ANALOG_UV_SENSOR. After that,
     * ordinal and code part ways. ANALOG_PK_ULTRASONIC has code 30 but ordinal 35, and ordinal 30
     * belongs to ANALOG_TRANSDUCER. ANALOG_TRANSDUCER, ANALOG_TRANSDUCER_OTHER, ANALOG_RAW_DATA,
     * ANALOG_TRANSDUCER_VALLEY and ANALOG_ICON_LINK_TEMPERATURE have no code.
     */
    public enum analogSensorType {
        ANALOG_NONE,
        ANALOG_TRANSDUCER_100,
        ANALOG_GEMS_TEMP,
        ANALOG_RHT_HUMIDITY,
        ANALOG_TRANSDUCER_200,
        ANALOG_TRANSDUCER_250,
        ANALOG_DAVIS_WIND_DIRECTION, //6
        ANALOG_THERMISTOR, //7
        ANALOG_WATERMARK_200SSVA,
        ANALOG_PRESSURE_SWITCH,
        ANALOG_IRROMETER_200,
        ANALOG_TANK_MONITOR,
        ANALOG_DECAGON_10HS,
        ANALOG_WATERMARK_200SS,
        ANALOG_A2X200, //14
        ANALOG_ROCHESTER_R3D,
        ANALOG_DECAGON_LEAF_WETNESS,
        ANALOG_SOLAR_RADIATION,
        ANALOG_SPECTRUM_SM100,
        ANALOG_TRANSDUCER_30,
        ANALOG_VOLTAGE_INPUT,
        ANALOG_DECAGON_GS1,
        ANALOG_CT_AMPS,
        ANALOG_E_TAPE_LIQUID_LEVELS,
        ANALOG_SURE_FIRE_400_PSI,
        ANALOG_SCALED_INPUT,
        ANALOG_420_MA,
        ANALOG_BAROMETRIC_PRESSURE,
        ANALOG_420_MA_TANK,
        ANALOG_UV_SENSOR,
        ANALOG_TRANSDUCER, ANALOG_TRANSDUCER_OTHER, ANALOG_RAW_DATA, ANALOG_TRANSDUCER_VALLEY, ANALOG_ICON_LINK_TEMPERATURE, ANALOG_PK_ULTRASONIC;
        /**
         * Maps codes 0 to 30. Any other value becomes ANALOG_NONE. The five constants without a
         * code are never returned.
         */
        public static analogSensorType setType(int analogSensorType) {
            analogSensorType type;
            switch (analogSensorType) {
                // 30 selects ANALOG_PK_ULTRASONIC, not values()[30], which would be
                // ANALOG_TRANSDUCER.
                case 30:
                    type=ANALOG_PK_ULTRASONIC;
                    break;
                case 29:
                    type=ANALOG_UV_SENSOR;
                    break;
                case 28:
                    type=ANALOG_420_MA_TANK;
                    break;
                case 27:
                    type=ANALOG_BAROMETRIC_PRESSURE;
                    break;
                case 26:
                    type=ANALOG_420_MA;
                    break;
                case 25:
                    type=ANALOG_SCALED_INPUT;
                    break;
                case 24:
                    type=ANALOG_SURE_FIRE_400_PSI;
                    break;
                case 23:
                    type=ANALOG_E_TAPE_LIQUID_LEVELS;
                    break;
                case 22:
                    type=ANALOG_CT_AMPS;
                    break;
                case 21:
                    type=ANALOG_DECAGON_GS1;
                    break;
                case 20:
                    type=ANALOG_VOLTAGE_INPUT;
                    break;
                case 19:
                    type=ANALOG_TRANSDUCER_30;
                    break;
                case 18:
                    type=ANALOG_SPECTRUM_SM100;
                    break;
                case 17:
                    type=ANALOG_SOLAR_RADIATION;
                    break;
                case 16:
                    type=ANALOG_DECAGON_LEAF_WETNESS;
                    break;
                case 15:
                    type=ANALOG_ROCHESTER_R3D;
                    break;
                case 14:
                    type=ANALOG_A2X200;
                    break;
                case 13:
                    type=ANALOG_WATERMARK_200SS;
                    break;
                case 12:
                    type=ANALOG_DECAGON_10HS;
                    break;
                case 11:
                    type=ANALOG_TANK_MONITOR;
                    break;
                case 10:
                    type=ANALOG_IRROMETER_200;
                    break;
                case 9:
                    type=ANALOG_PRESSURE_SWITCH;
                    break;
                case 8:
                    type=ANALOG_WATERMARK_200SSVA;
                    break;
                case 7:
                    type=ANALOG_THERMISTOR;
                    break;
                case 6:
                    type=ANALOG_DAVIS_WIND_DIRECTION;
                    break;
                case 5:
                    type=ANALOG_TRANSDUCER_250;
                    break;
                case 4:
                    type=ANALOG_TRANSDUCER_200;
                    break;
                case 3:
                    type=ANALOG_RHT_HUMIDITY;
                    break;
                case 2:
                    type=ANALOG_GEMS_TEMP;
                    break;
                case 1:
                    type=ANALOG_TRANSDUCER_100;
                    break;
                case 0:
                default:
                    type=ANALOG_NONE;
                    break;
            }
            return type;
        }

        /**
         * The five constants without a code fall to the default and give 0. Reloading one of them
         * yields ANALOG_NONE. A null argument throws NullPointerException.
         */
        public static int toInt(analogSensorType analogSensorType) {
            int type;
            switch (analogSensorType) {
                case ANALOG_PK_ULTRASONIC:
                    type=30;
                    break;
                case ANALOG_UV_SENSOR:
                    type=29;
                    break;
                case ANALOG_420_MA_TANK:
                    type=28;
                    break;
                case ANALOG_BAROMETRIC_PRESSURE:
                    type=27;
                    break;
                case ANALOG_420_MA:
                    type=26;
                    break;
                case ANALOG_SCALED_INPUT:
                    type=25;
                    break;
                case ANALOG_SURE_FIRE_400_PSI:
                    type=24;
                    break;
                case ANALOG_E_TAPE_LIQUID_LEVELS:
                    type=23;
                    break;
                case ANALOG_CT_AMPS:
                    type=22;
                    break;
                case ANALOG_DECAGON_GS1:
                    type=21;
                    break;
                case ANALOG_VOLTAGE_INPUT:
                    type=20;
                    break;
                case ANALOG_TRANSDUCER_30:
                    type=19;
                    break;
                case ANALOG_SPECTRUM_SM100:
                    type=18;
                    break;
                case ANALOG_SOLAR_RADIATION:
                    type=17;
                    break;
                case ANALOG_DECAGON_LEAF_WETNESS:
                    type=16;
                    break;
                case ANALOG_ROCHESTER_R3D:
                    type=15;
                    break;
                case ANALOG_A2X200:
                    type=14;
                    break;
                case ANALOG_WATERMARK_200SS:
                    type=13;
                    break;
                case ANALOG_DECAGON_10HS:
                    type=12;
                    break;
                case ANALOG_TANK_MONITOR:
                    type=11;
                    break;
                case ANALOG_IRROMETER_200:
                    type=10;
                    break;
                case ANALOG_PRESSURE_SWITCH:
                    type=9;
                    break;
                case ANALOG_WATERMARK_200SSVA:
                    type=8;
                    break;
                case ANALOG_THERMISTOR:
                    type=7;
                    break;
                case ANALOG_DAVIS_WIND_DIRECTION:
                    type=6;
                    break;
                case ANALOG_TRANSDUCER_250:
                    type=5;
                    break;
                case ANALOG_TRANSDUCER_200:
                    type=4;
                    break;
                case ANALOG_RHT_HUMIDITY:
                    type=3;
                    break;
                case ANALOG_GEMS_TEMP:
                    type=2;
                    break;
                case ANALOG_TRANSDUCER_100:
                    type=1;
                    break;
                case ANALOG_NONE:
                default:
                    type=0;
                    break;
            }
            return type;
        }

        /**
         * True for exactly the five types that getSoilProbeType maps to a probe. Keep the two
         * lists in step when adding a soil sensor.
         */
        public boolean isSoilMoistureSensor() {
            switch (this) {
                case ANALOG_WATERMARK_200SSVA:
                case ANALOG_DECAGON_10HS:
                case ANALOG_WATERMARK_200SS:
                case ANALOG_SPECTRUM_SM100:
                case ANALOG_DECAGON_GS1:
                    return true;
                case ANALOG_PK_ULTRASONIC:
                case ANALOG_CT_AMPS:
                case ANALOG_DAVIS_WIND_DIRECTION:
                case ANALOG_DECAGON_LEAF_WETNESS:
                case ANALOG_TRANSDUCER_VALLEY:
                case ANALOG_GEMS_TEMP:
                case ANALOG_NONE:
                case ANALOG_PRESSURE_SWITCH:
                case ANALOG_RHT_HUMIDITY:
                case ANALOG_A2X200:
                case ANALOG_BAROMETRIC_PRESSURE:
                case ANALOG_E_TAPE_LIQUID_LEVELS:
                case ANALOG_ICON_LINK_TEMPERATURE:
                case ANALOG_IRROMETER_200:
                case ANALOG_ROCHESTER_R3D:
                case ANALOG_SCALED_INPUT:
                case ANALOG_SOLAR_RADIATION:
                case ANALOG_SURE_FIRE_400_PSI:
                case ANALOG_TANK_MONITOR:
                case ANALOG_TRANSDUCER:
                case ANALOG_TRANSDUCER_100:
                case ANALOG_TRANSDUCER_200:
                case ANALOG_TRANSDUCER_250:
                case ANALOG_TRANSDUCER_30:
                case ANALOG_THERMISTOR:
                case ANALOG_TRANSDUCER_OTHER:
                case ANALOG_RAW_DATA:
                case ANALOG_VOLTAGE_INPUT:
                case ANALOG_420_MA:
                case ANALOG_420_MA_TANK:
                case ANALOG_UV_SENSOR:
                // The explicit cases above all return false as well. The default also sends any
                // new constant to false until it is listed above.
                default:
                    return false;
            }
        }

        public boolean isPkUltraSonicSensor() {
            return this == ANALOG_PK_ULTRASONIC;
        }

        /**
         * Only meaningful when isSoilMoistureSensor() is true.
         */
        public soilProbeType getSoilProbeType() {
            switch (this) {
                case ANALOG_WATERMARK_200SSVA:
                    return soilProbeType.SOIL_PROBE_WATERMARK_200SSVA;
                case ANALOG_DECAGON_10HS:
                    return soilProbeType.SOIL_PROBE_DECAGON_10HS;
                case ANALOG_WATERMARK_200SS:
                    return soilProbeType.SOIL_PROBE_WATERMARK_200SS;
                case ANALOG_SPECTRUM_SM100:
                    return soilProbeType.SOIL_PROBE_SPECTRUM_SM100;
                case ANALOG_DECAGON_GS1:
                    return soilProbeType.SOIL_PROBE_DECAGON_GS1;
                // Every non-soil type, ANALOG_NONE included, gets SOIL_PROBE_WATERMARK_200SSVA
                // here. The result alone cannot tell a real 200SSVA from a non-soil sensor.
                default:
                    return soilProbeType.SOIL_PROBE_WATERMARK_200SSVA;
            }
        }
    }

    /**
     * Uses lowercase string codes instead of numbers. setType and toString are exact inverses for
     * all six constants.
     */
    public enum PPPressureSensorType {
        PP_TRANSDUCER_NONE,
        PP_TRANSDUCER,
        PP_RAW_DATA,
        PP_PRESSURE_SWITCH,
        PP_TRANSDUCER_200PSI,
        PP_TRANSDUCER_OTHER;
        /**
         * Matching is exact and case-sensitive, so "None" or " raw" become PP_TRANSDUCER_NONE. A
         * null argument throws NullPointerException on the first equals call.
         */
        public static PPPressureSensorType setType(String ppPressureSensorType) {
            PPPressureSensorType type;
            if (ppPressureSensorType.equals("none")) {
                type=PP_TRANSDUCER_NONE;
            }
            else if(ppPressureSensorType.equals("msp300")) {
                type=PP_TRANSDUCER;
            }
            else if(ppPressureSensorType.equals("raw")) {
                type=PP_RAW_DATA;
            }
            else if(ppPressureSensorType.equals("pswitch")) {
                type=PP_PRESSURE_SWITCH;
            }
            else if(ppPressureSensorType.equals("200psi")) {
                type=PP_TRANSDUCER_200PSI;
            }
            else if(ppPressureSensorType.equals("other")) {
                type=PP_TRANSDUCER_OTHER;
            }
            else {
                type=PP_TRANSDUCER_NONE;
            }
            return type;
        }

        /**
         * Unlike the other enums here, this is a static method taking the constant, not an
         * override of Enum.toString(). A null argument throws NullPointerException.
         */
        public static String toString(PPPressureSensorType ppPressureSensorType) {
            String type;
            switch (ppPressureSensorType) {
                case PP_TRANSDUCER:
                    type="msp300";
                    break;
                case PP_RAW_DATA:
                    type="raw";
                    break;
                case PP_PRESSURE_SWITCH:
                    type="pswitch";
                    break;
                case PP_TRANSDUCER_200PSI:
                    type="200psi";
                    break;
                case PP_TRANSDUCER_OTHER:
                    type="other";
                    break;
                case PP_TRANSDUCER_NONE:
                default:
                    type="none";
                    break;
            }
            return type;
        }

    }

    /**
     * Each constant carries a fixed numeric error code, 1001 to 1002 and 1031 to 1037. These
     * codes, not ordinals, identify the message.
     */
    public enum LoginErrorMessageType {
        LOGIN_INVALID_ERROR_WITH_ATTEMPTS(1001),
        LOGIN_INVALID_ERROR(1002),
        ACCOUNT_LOCKED_FUTURE_CLOSED_ACCOUNT(1031),
        ACCOUNT_LOCKED_FUTURE_PAYMENT(1032),
        ACCOUNT_LOCKED_FUTURE_ACCOUNT_INFO(1033),
        ACCOUNT_LOCKED_CLOSED_ACCOUNT(1034),
        ACCOUNT_LOCKED_PAYMENT(1035),
        ACCOUNT_LOCKED_ACCOUNT_INFO(1036),
        ACCOUNT_LOCKED_MAX_ATTEMPT(1037);
        private int error;
        LoginErrorMessageType(int error) {
            this.error = error;
        }

        public int getError() {
            return error;
        }

    }

    /**
     * Codes are 0, 1, 4, 5, 6 and 7. 2 and 3 have no constant.
     */
    public enum FCPressureSensorType {
        TRANSDUCER_NONE,
        TRANSDUCER_100PSI,
        TRANSDUCER_200PSI,
        TRANSDUCER_250PSI,
        PRESSURE_SWITCH,
        IRROMETER_200PSI;
        /**
         * 2, 3 and any other unlisted value become TRANSDUCER_NONE. A round trip of 2 or 3
         * therefore yields 0.
         */
        public static FCPressureSensorType setType(int fcPressureSensorType) {
            FCPressureSensorType type;
            switch (fcPressureSensorType) {

                case 1:
                    type=TRANSDUCER_100PSI;
                    break;
                case 4:
                    type=TRANSDUCER_200PSI;
                    break;
                case 5:
                    type=TRANSDUCER_250PSI;
                    break;
                case 6:
                    type=PRESSURE_SWITCH;
                    break;
                case 7:
                    type=IRROMETER_200PSI;
                    break;

                case 0:
                default:
                    type=TRANSDUCER_NONE;
                    break;
            }
            return type;
        }

        public static int toInt(FCPressureSensorType fcPressureSensorType) {
            int type;
            switch (fcPressureSensorType) {
                case TRANSDUCER_100PSI:
                    type=1;
                    break;
                case TRANSDUCER_200PSI:
                    type=4;
                    break;
                case TRANSDUCER_250PSI:
                    type=5;
                    break;

                case PRESSURE_SWITCH:
                    type=6;
                    break;

                case IRROMETER_200PSI:
                    type=7;
                    break;

                case TRANSDUCER_NONE:
                default:
                    type=0;
                    break;
            }
            return type;
        }
    }

    /**
     * Has no code mapping, so only its name or ordinal can identify a value. Reordering or
     * renaming the constants changes both.
     */
    public enum PressureType {
        PRESSURE_MV,
        PRESSURE_MA,
        PRESSURE_SWITCH,
        PRESSURE_END_TPMS;
    }

    /**
     * Codes 0 to 2 equal the ordinals.
     */
    public enum lateralType {
        CIRCLE, // 0
        LATERAL_NS, // 1
        LATERAL_EW; // 2

        /**
         * Codes other than 1 and 2 become CIRCLE.
         */
        public static lateralType setType(int lateralType) {
            lateralType type;
            switch (lateralType) {
                case 2:
                    type= LATERAL_EW;
                    break;
                case 1:
                    type= LATERAL_NS;
                    break;
                case 0:
                    type= CIRCLE;
                    break;
                default:
                    type= CIRCLE;
                    break;
            }
            return type;
        }

        public int toInt() {
            int value;
            switch (this) {
                case LATERAL_EW:
                    value=2;
                    break;
                case LATERAL_NS:
                    value=1;
                    break;
                case CIRCLE:
                    value=0;
                    break;
                default:
                    value=0;
                    break;
            }
            return value;
        }

        /**
         * For FIELD_COMMANDER, COMMANDER_VP and ICON_LINK units, both lateral types show the same
         * linear title. Other units, null included, get the title plus a space and the two
         * direction abbreviations joined by a slash.
         */
        public String toString(Context context, unitTypeNumber unitType) {
            String string = null;
            switch (this) {
                case CIRCLE:
                    string=context.getString(R.string.circle_title);
                    break;
                case LATERAL_NS:
                    // The comparison uses ==, so a null unitType takes the else branch instead of
                    // throwing.
                    if (unitType == unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE || unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                        string=context.getString(R.string.linear_title);
                    }
                    else {
                        string=context.getString(R.string.linear_title)+" "+context.getString(R.string.north_abbreviation)+"/"+context.getString(R.string.south_abbreviation);
                    }
                break;
                case LATERAL_EW:
                    if (unitType == unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE || unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                        string=context.getString(R.string.linear_title);
                    }
                    else {
                        string=context.getString(R.string.linear_title)+" "+context.getString(R.string.east_abbreviation)+"/"+context.getString(R.string.west_abbreviation);
                    }
                    break;
                default:
                    string=context.getString(R.string.circle_title);
                    break;
            }
            return string;
        }

        /**
         * Builds a new list on each call, ordered by code (0, 1, 2). Callers may modify it.
         */
        public static ArrayList<lateralType> getLateralTypeDisplayArray() {
            ArrayList<lateralType> array = new ArrayList<>();
            array.add(CIRCLE);
            array.add(LATERAL_NS);
            array.add(LATERAL_EW);
            return array;
        }
    }
    /**
     * Codes 1 to 6 are each one more than the ordinal.
     */
    public enum pivotTypeNumber {
        VALLEY_PIVOT, // 1
        LINDSAY_PIVOT, // 2
        REINKE_PIVOT, // 3
        TL_PIVOT, // 4
        LOCKWOOD_PIVOT, // 5
        OTHER_PIVOT; // 6

        /**
         * OTHER_PIVOT has no case of its own. 6, 0 and every unknown code become OTHER_PIVOT,
         * which toInt writes back as 6.
         */
        public static pivotTypeNumber setType(int pivotTypeNumber) {
            pivotTypeNumber type;
            switch (pivotTypeNumber) {
                case 5:
                    type=LOCKWOOD_PIVOT;
                    break;
                case 4:
                    type=TL_PIVOT;
                    break;
                case 3:
                    type=REINKE_PIVOT;
                    break;
                case 2:
                    type=LINDSAY_PIVOT;
                    break;
                case 1:
                    type=VALLEY_PIVOT;
                    break;
                default:
                    type=OTHER_PIVOT;
                    break;
            }
            return type;
        }

        /**
         * OTHER_PIVOT and the default both give 6. Any code outside 1 to 5 is therefore normalised
         * to 6 on a round trip.
         */
        public int toInt() {
            int value;
            switch (this) {
                case LOCKWOOD_PIVOT:
                    value=5;
                    break;
                case TL_PIVOT:
                    value=4;
                    break;
                case REINKE_PIVOT:
                    value=3;
                    break;
                case LINDSAY_PIVOT:
                    value=2;
                    break;
                case VALLEY_PIVOT:
                    value=1;
                    break;
                case OTHER_PIVOT:
                default:
                    value=6;
                    break;
            }
            return value;
        }

        /**
         * Fixed labels for the named makes. context is read only for OTHER_PIVOT, so it can be
         * null for the other constants.
         */
        public String toString(Context context) {
            String string = null;
            switch (this) {
                case VALLEY_PIVOT:
                    string="Valley";
                    break;
                case LINDSAY_PIVOT:
                    string="Lindsay";
                    break;
                case REINKE_PIVOT:
                    string="Reinke";
                    break;
                case TL_PIVOT:
                    string="T-L";
                    break;
                case LOCKWOOD_PIVOT:
                    string="Lockwood";
                    break;
                case OTHER_PIVOT:
                    string=context.getString(R.string.other_title);
                    break;
                default:
                    string=context.getString(R.string.other_title);
                    break;
            }
            return string;
        }

        /**
         * Builds a new list on each call, in code order 1 to 6.
         */
        public static ArrayList<pivotTypeNumber> getPivotTypeDisplayArray() {
            ArrayList<pivotTypeNumber> array = new ArrayList<>();
            array.add(VALLEY_PIVOT);
            array.add(LINDSAY_PIVOT);
            array.add(REINKE_PIVOT);
            array.add(TL_PIVOT);
            array.add(LOCKWOOD_PIVOT);
            array.add(OTHER_PIVOT);
            return array;
        }

    }

    /**
     * Has no code mapping, so its name or ordinal is the only identity.
     */
    public enum pivotTableType {
        PIVOT_TABLE_SPEED,
        PIVOT_TABLE_RATE,
        PIVOT_TABLE_SPEED_RATE,
        PIVOT_TABLE_ENDGUN,
        PIVOT_TABLE_ENDGUN_2,
        PIVOT_TABLE_ENDGUN_3,
        PIVOT_TABLE_ENDGUN_4,
        PIVOT_TABLE_AUXILIARY,
        PIVOT_TABLE_BASE_RATE,
        PIVOT_TABLE_AUX_RELAY_1,
        PIVOT_TABLE_AUX_RELAY_2,
        PIVOT_TABLE_ZONE_VRI,
        PIVOT_TABLE_VFD;

        /**
         * SPEED, RATE, SPEED_RATE and BASE_RATE share one title, so the label cannot tell them
         * apart.
         */
        public String toString(Context context, unitTypeNumber unitType) {
            String string = null;
            switch (this) {
                case PIVOT_TABLE_SPEED:
                case PIVOT_TABLE_RATE:
                case PIVOT_TABLE_SPEED_RATE:
                case PIVOT_TABLE_BASE_RATE:
                    string=context.getString(R.string.speed_tables_title);
                    break;
                case PIVOT_TABLE_ENDGUN:
                    string=context.getString(R.string.endgun_tables_title);
                    break;
                case PIVOT_TABLE_ENDGUN_2:
                    if (unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE) {
                        string=context.getString(R.string.endgun_2_tables_title);
                    }
                    else {
                        string=context.getString(R.string.endgun_2_tables_title);
                    }
                    break;
                case PIVOT_TABLE_ENDGUN_3:
                    string=context.getString(R.string.endgun_3_table_title);
                    break;
                case PIVOT_TABLE_ENDGUN_4:
                    string=context.getString(R.string.endgun_4_tables_title);
                    break;
                case PIVOT_TABLE_AUXILIARY:
                    string=context.getString(R.string.aux_tables_title);
                    break;
                case PIVOT_TABLE_AUX_RELAY_1:
                    string=context.getString(R.string.aux_relay_1_tables_title);
                    break;
                case PIVOT_TABLE_AUX_RELAY_2:
                    string=context.getString(R.string.aux_relay_2_tables_title);
                    break;
                case PIVOT_TABLE_VFD:
                    string=context.getString(R.string.vfd_tables_title);
                    break;
                // PIVOT_TABLE_ZONE_VRI has no case and lands here, showing the speed tables title.
                default:
                    string=context.getString(R.string.speed_tables_title);
                    break;
            }
            return string;
        }

    }

}
