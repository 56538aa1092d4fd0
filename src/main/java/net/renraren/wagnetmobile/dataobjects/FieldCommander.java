/*
 * Models a field-commander irrigation unit on top of PivotController. It holds this unit's
 * stop-in-slot, dual-stop, direction-angle, rain, ET, pressure-trigger and duty-cycle state, and
 * keeps that state in step with the server. Readings arrive either as element name/value pairs
 * (assignFastReadingElement, assignLongReadingElement, assignMainConfigElement) or as JSON
 * (assignNewAPILastReading, assignNewAPIMainConfig, assignNewAPIPermissions), and the
 * assign*Sensors methods then rebuild the analog and digital sensor arrays from the parsed fields.
 * Most outgoing commands, tables and configurations are built as query strings and handed to
 * assignParametersFromRequest, or to assignJSONParametersFromRequest with a token when useNewAPI
 * says so. The main-configuration senders read analogSensors[0], both digital inputs, relay2 and
 * dutyCyclePeriod, so a main configuration must have been assigned before they run.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Base64;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.ParseTool;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

public class FieldCommander extends PivotController {
    /**
     * Sent as the auto-restart wait-for-pressure value by sendPendingCommands, but only when auto
     * restart itself is on and the kPCAutoRestartWFP key is also pending.
     */
    public boolean autoRestartWFPFlag;
    /**
     * Integer flag from the long reading or the new-API main config. The value 1 removes the
     * start-direction and change-direction permissions and the hydraulic option on digital input
     * 1. It is echoed as the tnl parameter on old-API commands and table uploads.
     */
    public int tnlstart;
    /**
     * When true, a pending direction command sends 1 instead of the current direction, and
     * sendChangeDirCommand sends code 26 whatever side was asked for. setPermissions also drops
     * start direction. It is set from a long-reading "1" or from the kChangeDirCmdAbility
     * permission.
     */
    public boolean rndir;
    /**
     * How often the single stop-at-angle repeats. It starts as once, is replaced from each
     * reading, and is sent back as its toInt value.
     */
    public RenraRenApplication.commandFrequency stopAngleFrequency = RenraRenApplication.commandFrequency.FREQUENCY_ONCE;
    /**
     * Angle that getRemainingRevolutionTime measures to. Only the kStartAngle long-reading element
     * fills it.
     */
    public double startAtAngle;
    /**
     * Direction-angle mode. While it is disabled, the direction overlay draws no blue wedge and
     * getMinutesUntilAutoReverse returns 0.
     */
    public RenraRenApplication.directionAngleFrequency directionFrequency = RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED;
    /**
     * Forward and reverse auto-reverse angles. The new-API reading parses them with
     * parseDoubleWithDefaultNegative, and a negative value keeps the overlay from drawing that
     * angle's line.
     */
    public double fwdAngle;
    public double revAngle;
    /**
     * Readings for the second tipping bucket. assignDigitalSensors and assignLongReadingElement
     * copy them into the second and later tipping-bucket sensors; the first bucket takes the
     * inherited currRain, dayRain and ytdRain.
     */
    public double currRain2;
    public double dayRain2;
    public double ytdRain2;
    /**
     * Current, daily and year-to-date ET, held in inches. getCurrET, getDayET and getYtdET convert
     * them to centimetres for metric display, and every ET-gage sensor receives the same three
     * values.
     */
    public double currET;
    public double dayET;
    public double ytdET;
    /**
     * Load-control wait-for-pressure flag. It is sent only together with the load-control
     * auto-restart key, and only when its own key is pending too.
     */
    public boolean loadControlWFPFlag;
    /**
     * Parsed from the kGoTable long-reading element; text that does not parse keeps the previous
     * value.
     */
    public int gotable;
    /**
     * With value 1 it removes the change-direction permission, unless sim_dir_start is 1.
     */
    public int cdas;
    /**
     * Frequency for stopping at a direction change. It is parsed from both reading formats and
     * sent as toInt under kPCStopAtDirChange.
     */
    public RenraRenApplication.commandFrequency stopDirChangeFrequency = RenraRenApplication.commandFrequency.FREQUENCY_NONE;
    /**
     * Two stop positions for the dual stop-in-slot feature. They are compass angles on a circle
     * and travel distances in feet on a lateral (see setDualSISDistance). Every parser clamps
     * negative values to 0.
     */
    public double dualSISAngle;
    public double dualSISAngle2;
    /**
     * A long-reading "1" sets this and also clears stopAngleEnabled, so right after that element
     * the single and dual stops are not both on.
     */
    public boolean dualSISEnabled;
    /**
     * Set by the kBigSpeedFlag element. From version 6 on, setPermissions turns it into
     * hasBigSpeedTables.
     */
    public boolean bigSpeedFlag;
    /**
     * Low and high pressure triggers in PSI. They are copied onto the pressure sensor, and getPsil
     * and getPsih convert them to bar for metric display.
     */
    public double psil;
    public double psih;
    /**
     * Pressure-sensor code from the old main config, decoded by assignAnalogSensorType when the
     * sensors are built.
     */
    public int pressType;
    /**
     * Config flags parsed from "1" or from a JSON boolean and sent back as 1 or 0. w2cp also gates
     * the wait-for-pressure key in sendImmediateTimedCommand.
     */
    public boolean srse;
    public boolean wre;
    public boolean w2cp;
    /**
     * Null until a main configuration supplies it. Both main-config senders call toInt on it, so
     * one of the parsers must run first. A missing or unparsable value becomes the one-minute
     * period.
     */
    public RenraRenApplication.adjustableDutyCycleType dutyCyclePeriod;
    /**
     * One-shot flag. sendImmediateTimedCommand copies it from the timed command,
     * sendPendingCommands sends it, and sendStartCommand clears it after adding w2cp=1.
     */
    public boolean waitForPressure;
    /**
     * Sensor-type codes for digital inputs 2 and 1. They are decoded by assignDigital2SensorType
     * and assignDigital1SensorType when assignDigitalSensors runs.
     */
    public int ext2;
    public int hydroTrm;

    /**
     * copy() uses this constructor for its target, so the input counts are set here before any
     * properties are copied in.
     */
    public FieldCommander() {
        super();
        this.numAnalogInputs = RenraRenApplication.FIELD_COMMANDER_ANALOG_INPUT_SIZE;
        this.numDigitalInputs = RenraRenApplication.FIELD_COMMANDER_DIGITAL_INPUT_SIZE;
    }

    /**
     * This constructor and the three below pass straight to PivotController and set nothing here.
     * In this class only initWithString and initWithDictionary set unit type and input counts.
     */
    public FieldCommander(String _serial) {
        super(_serial);
    }

    public FieldCommander(JSONObject theJSONObject) {
        super(theJSONObject);
    }

    public FieldCommander(Context _context, String _serial) {
        super(_context, _serial);
    }

    public FieldCommander(Context _context, JSONObject theJSONObject) {
        super(_context, theJSONObject);
    }

    /**
     * Runs the inherited parse first, then overrides serial, unit type and input counts so the
     * FieldCommander values win over anything super set. The string is comma separated and the
     * serial is its fourth field: "a,b,c,FC7" yields FC7. With fewer than four fields the index
     * error is swallowed and the serial left by super stays.
     */
    public void initWithString(String unitString) {
        super.initWithString(unitString);
        String[] unitStringArray = unitString.split(",");
        try {
            this.serial = unitStringArray[3];
        } catch (IndexOutOfBoundsException e){}
        this.unitType = RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE;
        this.numAnalogInputs = RenraRenApplication.FIELD_COMMANDER_ANALOG_INPUT_SIZE;
        this.numDigitalInputs = RenraRenApplication.FIELD_COMMANDER_DIGITAL_INPUT_SIZE;
    }

    /**
     * Same override order as initWithString: super parses the dictionary, then unit type and input
     * sizes are forced to the FieldCommander values.
     */
    public void initWithDictionary(JSONObject dictionary) {
        super.initWithDictionary(dictionary);
        this.unitType = RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE;
        this.numAnalogInputs = RenraRenApplication.FIELD_COMMANDER_ANALOG_INPUT_SIZE;
        this.numDigitalInputs = RenraRenApplication.FIELD_COMMANDER_DIGITAL_INPUT_SIZE;
    }

    /**
     * The result of super.copyPropertiesToUnit is cast to FieldCommander, so newUnit must be one;
     * copy() meets that by passing a new instance. The fields here are primitives or enums, so the
     * two units share no mutable state through them. A field added to this class must also be
     * added here, or copies lose it.
     */
    public FieldCommander copyPropertiesToUnit(Unit newUnit) {
        FieldCommander newUnitFC = (FieldCommander) super.copyPropertiesToUnit(newUnit);
        newUnitFC.startAtAngle = this.startAtAngle;
        newUnitFC.dualSISAngle = this.dualSISAngle;
        newUnitFC.dualSISAngle2 = this.dualSISAngle2;
        newUnitFC.dualSISEnabled = this.dualSISEnabled;
        newUnitFC.stopAngleFrequency = this.stopAngleFrequency;
        newUnitFC.directionFrequency = this.directionFrequency;
        newUnitFC.fwdAngle = this.fwdAngle;
        newUnitFC.revAngle = this.revAngle;
        newUnitFC.currRain2 = this.currRain2;
        newUnitFC.dayRain2 = this.dayRain2;
        newUnitFC.ytdRain2 = this.ytdRain2;
        newUnitFC.currET = this.currET;
        newUnitFC.dayET = this.dayET;
        newUnitFC.ytdET = this.ytdET;
        newUnitFC.autoRestartWFPFlag = this.autoRestartWFPFlag;
        newUnitFC.loadControlWFPFlag = this.loadControlWFPFlag;
        newUnitFC.stopDirChangeFrequency = this.stopDirChangeFrequency;
        newUnitFC.gotable = this.gotable;
        newUnitFC.bigSpeedFlag = this.bigSpeedFlag;
        newUnitFC.cdas = this.cdas;
        newUnitFC.tnlstart = this.tnlstart;
        newUnitFC.rndir = this.rndir;
        newUnitFC.waitForPressure = this.waitForPressure;
        newUnitFC.ext2 = this.ext2;
        newUnitFC.hydroTrm = this.hydroTrm;
        newUnitFC.pressType = this.pressType;
        newUnitFC.psih = this.psih;
        newUnitFC.psil = this.psil;
        newUnitFC.srse = this.srse;
        newUnitFC.wre = this.wre;
        newUnitFC.w2cp = this.w2cp;
        newUnitFC.dutyCyclePeriod = this.dutyCyclePeriod;
        return newUnitFC;
    }

    /**
     * Produces a separate FieldCommander by running copyPropertiesToUnit on a fresh instance made
     * with the no-argument constructor.
     */
    public FieldCommander copy() {
        return this.copyPropertiesToUnit(new FieldCommander());
    }

    /**
     * Lays out the new-API speed tables by slot. Slots 0-2 hold regular tables numbered 1-3, slot
     * 3 a one-entry table numbered 4, slot 4 the duty-cycle table 6 and slot 5 the reverse table
     * 8. With big tables, slots 6-14 hold tables numbered 10 to 90. sendPendingCommands looks
     * tables 6 and 8 up by number.
     */
    public void initNewAPISpeedTables() {
        // With big tables, any existing array is copied into a fifteen-slot one. Without them, a
        // fresh six-slot array replaces whatever was there.
        if (hasBigSpeedTables) {
            if (speedTables == null) {
                speedTables = new SpeedTable[15];
            } else {
                SpeedTable[] newSpeedTables = new SpeedTable[15];
                for (int i = 0; i < speedTables.length; i++) {
                    newSpeedTables[i] = speedTables[i];
                }
                speedTables = newSpeedTables;
            }
        } else {
            speedTables = new SpeedTable[6];
        }
        // Only these three and the big tables get PIVOT_TABLE_SPEED explicitly; tables 4, 6 and 8
        // keep the type the SpeedTable constructor gives them.
        for (int i = 0; i < 3; i++) {
            SpeedTable newSpeedTable = new SpeedTable(context, RenraRenApplication.FIELD_COMMANDER_REGULAR_SPEED_TABLE_SIZE, i + 1);
            newSpeedTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED;
            speedTables[i] = newSpeedTable;
        }
        // Table 4 has a single entry here, unlike initSpeedTables, which gives it the regular
        // size.
        SpeedTable dualSpeedTable = new SpeedTable(context, 1, 4);
        speedTables[3] = dualSpeedTable;
        //Set duty cycle table
        SpeedTable dutyCycleTable = new SpeedTable(context, 1, 6);
        // The single entry spans the whole field at speed 100. Its stop is 360 on a circle and
        // travelDistance on a lateral, so a lateral of 1200 gets stops[0] = 1200.
        dutyCycleTable.stops[0] = (lateral == RenraRenApplication.lateralType.CIRCLE) ? 360 : travelDistance;
        dutyCycleTable.speeds[0] = 100;
        dutyCycleTable.direction = RenraRenApplication.directionStatus.DIRECTION_UNKNOWN;
        speedTables[4] = dutyCycleTable;
        //Set reverse table
        SpeedTable reverseTable = new SpeedTable(context, 1, 8);
        // Same span as the duty-cycle table with the condition written the other way round. Its
        // direction is fixed to reverse, while the duty-cycle table's is unknown.
        reverseTable.stops[0] = (lateral != RenraRenApplication.lateralType.CIRCLE) ? travelDistance : 360;
        reverseTable.speeds[0] = 100;
        reverseTable.direction = RenraRenApplication.directionStatus.DIRECTION_REVERSE;
        speedTables[5] = reverseTable;
        if (hasBigSpeedTables) {
            for (int i = 6; i < 15; i++) {
                // Big table numbers are ten times the slot offset: slot 6 gives 10 and slot 14
                // gives 90. That is the range sendSpeedTable routes to sendBigSpeedTable.
                SpeedTable newSpeedTable = new SpeedTable(context, RenraRenApplication.FIELD_COMMANDER_BIG_SPEED_TABLE_SIZE, 10 * (i-5));
                newSpeedTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED;
                speedTables[i] = newSpeedTable;
            }
        }
    }

    /**
     * Old-API layout. It has one slot fewer than the new API because there is no reverse table, so
     * slot 4 is table 6 and the big tables sit in slots 5-13. Each named table looks up
     * kNamePrefix plus its number in mainConfig and takes the Base64-decoded text as its name.
     */
    public void initSpeedTables(Element mainConfig) {
        if (hasBigSpeedTables) {
            if (speedTables == null) {
                speedTables = new SpeedTable[14];
            } else {
                SpeedTable[] newSpeedTables = new SpeedTable[14];
                for (int i = 0; i < speedTables.length; i++) {
                    newSpeedTables[i] = speedTables[i];
                }
                speedTables = newSpeedTables;
            }
        } else {
            speedTables = new SpeedTable[5];
        }
        for (int i = 0; i < 3; i++) {
            SpeedTable newSpeedTable = new SpeedTable(context, RenraRenApplication.FIELD_COMMANDER_REGULAR_SPEED_TABLE_SIZE, i + 1);
            newSpeedTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED;
            String speedTableKey = context.getString(R.string.kNamePrefix) + (i + 1);
            String speedTableName = XMLParser.getValue(mainConfig, speedTableKey);
            // An empty or missing name keeps the constructor's default. Text that is not valid
            // Base64 makes decode throw IllegalArgumentException, which is swallowed, so the
            // default stays as well. The decoded bytes become a String in the platform default
            // charset.
            if (speedTableName != null && !speedTableName.equals("")) {
                try {
                    speedTableName = new String(Base64.decode(speedTableName, Base64.DEFAULT));
                    newSpeedTable.name = speedTableName;
                } catch (IllegalArgumentException e) {
                }
            }
            speedTables[i] = newSpeedTable;
        }
        // Unlike the new-API layout, tables 4 and 6 get the regular table size, and only the first
        // entry of table 6 is filled.
        SpeedTable dualSpeedTable = new SpeedTable(context, RenraRenApplication.FIELD_COMMANDER_REGULAR_SPEED_TABLE_SIZE, 4);
        speedTables[3] = dualSpeedTable;
        SpeedTable dutyCycleTable = new SpeedTable(context, RenraRenApplication.FIELD_COMMANDER_REGULAR_SPEED_TABLE_SIZE, 6);
        dutyCycleTable.stops[0] = (lateral == RenraRenApplication.lateralType.CIRCLE) ? 360 : travelDistance;
        dutyCycleTable.speeds[0] = 100;
        speedTables[4] = dutyCycleTable;
        if (hasBigSpeedTables) {
            for (int i = 5; i < 14; i++) {
                // i runs from 5 to 13, so numbers are 10*(i-4), from 10 up to 90. The name key
                // uses the same number, e.g. kNamePrefix + 30 for slot 7.
                SpeedTable newSpeedTable = new SpeedTable(context, RenraRenApplication.FIELD_COMMANDER_BIG_SPEED_TABLE_SIZE, 10 * (i-4));
                newSpeedTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED;
                String speedTableKey = context.getString(R.string.kNamePrefix) + (10 * (i-4));
                String speedTableName = XMLParser.getValue(mainConfig, speedTableKey);
                if (speedTableName != null && !speedTableName.equals("")) {
                    try {
                        speedTableName = new String(Base64.decode(speedTableName, Base64.DEFAULT));
                        newSpeedTable.name = speedTableName;
                    } catch (IllegalArgumentException e) {
                    }
                }
                speedTables[i] = newSpeedTable;
            }
        }
    }

    /**
     * Builds five endgun tables: three named tables numbered 1-3, then a pre-stop table 4 and a
     * post-stop table 5. Names use the same kNamePrefix-plus-number key and Base64 handling as the
     * speed tables, so the same element gives tables 1-3 the same lookups.
     */
    public void initEndgunTables(Element mainConfig) {
        endgunTables = new EndgunTable[5];
        for (int i = 0; i < 3; i++) {
            EndgunTable newEndgunTable = new EndgunTable(context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE, i + 1);
            newEndgunTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN;
            String endgunTableKey = context.getString(R.string.kNamePrefix) + (i+1);
            String endgunTableName = XMLParser.getValue(mainConfig, endgunTableKey);
            if (endgunTableName != null && !endgunTableName.equals("")) {
                try {
                    endgunTableName = new String(Base64.decode(endgunTableName, Base64.DEFAULT));
                    newEndgunTable.name = endgunTableName;
                } catch (IllegalArgumentException e) {
                }
            }
            endgunTables[i] = newEndgunTable;
        }
        // The pre-stop table's first stop is 359 on a circle, one short of the 360 used for speed
        // tables, or travelDistance on a lateral. Only the three named tables get an explicit
        // PIVOT_TABLE_ENDGUN type.
        EndgunTable preStopTable = new EndgunTable(context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE, 4);
        preStopTable.stops[0] = (lateral == RenraRenApplication.lateralType.CIRCLE) ? 359 : travelDistance;
        endgunTables[3] = preStopTable;
        EndgunTable postStopTable = new EndgunTable(context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE, 5);
        endgunTables[4] = postStopTable;
    }

    /**
     * Mirrors initEndgunTables for the second endgun. Here all five tables, pre- and post-stop
     * included, are typed PIVOT_TABLE_ENDGUN_2.
     */
    public void initEndgun2Tables(Element mainConfig) {
        endgun2Tables = new EndgunTable[5];
        for (int i = 0; i < 3; i++) {
            EndgunTable newEndgun2Table = new EndgunTable(context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE, i + 1);
            newEndgun2Table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2;
            String endgun2TableKey = context.getString(R.string.kNamePrefix) + (i+1);
            String endgun2TableName = XMLParser.getValue(mainConfig, endgun2TableKey);
            if (endgun2TableName != null && !endgun2TableName.equals("")) {
                try {
                    endgun2TableName = new String(Base64.decode(endgun2TableName, Base64.DEFAULT));
                    newEndgun2Table.name = endgun2TableName;
                } catch (IllegalArgumentException e) {
                }
            }
            endgun2Tables[i] = newEndgun2Table;
        }
        EndgunTable preStopTable = new EndgunTable(context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE, 4);
        preStopTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2;
        preStopTable.stops[0] = (lateral == RenraRenApplication.lateralType.CIRCLE) ? 359 : travelDistance;
        endgun2Tables[3] = preStopTable;
        EndgunTable postStopTable = new EndgunTable(context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE, 5);
        postStopTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2;
        endgun2Tables[4] = postStopTable;
    }

    /**
     * Marks a new reading before anything else, so the flag is set even when an error ends the
     * method. If an error object's code is accepted by handleNewAPIError, the method returns
     * before super runs. Otherwise super parses the common fields, and this method then reads
     * device.reading[0] and device.config.
     */
    public void assignNewAPILastReading(JSONObject theJSONArray) {
        hasNewReading = true;
        JSONObject error = ParseTool.parseJSONObject(theJSONArray, context.getString(R.string.kError));
        if (error != null) {
            int errorCode = ParseTool.parseInt(error, context.getString(R.string.kCode));
            if (handleNewAPIError(errorCode)) return;
        }
        super.assignNewAPILastReading(theJSONArray);

        // Reading and config have separate try blocks. A malformed reading array is swallowed by
        // the inner catch and the config sensors still update, but a failure fetching the device
        // object skips both.
        if (!theJSONArray.isNull(context.getString(R.string.kDevice))) {
            try {
                JSONObject deviceDictionary = theJSONArray.getJSONObject(context.getString(R.string.kDevice));
                if (!deviceDictionary.isNull((context.getString(R.string.kReading)))) {
                    try {
                        // Only the first element of the reading array is used.
                        JSONObject lastReading = deviceDictionary.getJSONArray(context.getString(R.string.kReading)).getJSONObject(0);
                        autoRestartFlag = ParseTool.parseBoolean(lastReading, context.getString(R.string.kAutoRestartFlag));
                        ipm = ParseTool.parseDouble(lastReading, context.getString(R.string.kInchesPerMin));
                        // pcStopInSlot holds an optional single object (angle, frequency, enabled)
                        // and an optional dual object (angle1, angle2, enabled). A missing object
                        // leaves those fields as they were.
                        JSONObject pcStopInSlotDict = ParseTool.parseJSONObject(lastReading,context.getString(R.string.kPCStopInSlot));
                        if (pcStopInSlotDict != null) {
                            JSONObject singleDict = ParseTool.parseJSONObject(pcStopInSlotDict, context.getString(R.string.kSingle));
                            if (singleDict != null) {
                                double stopAngle = ParseTool.parseDouble(singleDict, context.getString(R.string.kAngle));
                                // A negative stop angle is clamped, so -5 is stored as 0.
                                if (stopAngle < 0) stopAngle = 0;
                                stopAtAngle = stopAngle;
                                stopAngleFrequency = RenraRenApplication.commandFrequency.assignCommandFrequency(ParseTool.parseInt(singleDict, context.getString(R.string.kFrequency)));
                                stopAngleEnabled = ParseTool.parseBoolean(singleDict, context.getString(R.string.kEnabled));
                            }
                            JSONObject dualDict = ParseTool.parseJSONObject(pcStopInSlotDict, context.getString(R.string.kDual));
                            if (dualDict != null) {
                                // The dual keys are the kAngle text with "1" or "2" appended.
                                double dualSISAngleTemp = ParseTool.parseDouble(dualDict, context.getString(R.string.kAngle) + "1");
                                if (dualSISAngleTemp < 0) dualSISAngleTemp = 0;
                                dualSISAngle = dualSISAngleTemp;

                                double dualSISAngle2Temp = ParseTool.parseDouble(dualDict, context.getString(R.string.kAngle) + "2");
                                if (dualSISAngle2Temp < 0) dualSISAngle2Temp = 0;
                                dualSISAngle2 = dualSISAngle2Temp;

                                dualSISEnabled = ParseTool.parseBoolean(dualDict, context.getString(R.string.kEnabled));
                            }
                        }
                        // The direction-angle settings and the stop-at-direction-change frequency
                        // sit at the top level of the reading, outside pcStopInSlot.
                        directionFrequency = RenraRenApplication.directionAngleFrequency.assignDirectionAngleFrequency(ParseTool.parseInt(lastReading, context.getString(R.string.kPCDirAngleType), 2));
                        fwdAngle = ParseTool.parseDoubleWithDefaultNegative(lastReading, context.getString(R.string.kPCDirFwdAngle));
                        revAngle = ParseTool.parseDoubleWithDefaultNegative(lastReading, context.getString(R.string.kPCDirRevAngle));
                        stopDirChangeFrequency = RenraRenApplication.commandFrequency.assignCommandFrequency(ParseTool.parseInt(lastReading, context.getString(R.string.kPCStopAtDirChange)));
                    } catch (JSONException exception) {
                    }
                }

                if (!deviceDictionary.isNull(context.getString(R.string.kConfig))) {
                    JSONObject configDictionary = deviceDictionary.getJSONObject(context.getString(R.string.kConfig));
                    // Reapplies the analog sensor from the config. This also rewrites psil, psih
                    // and zpsi, so config values override earlier ones on every reading.
                    assignNewAPIAnalogSensors(configDictionary);
                }
            } catch (JSONException exception) {
            }
        }
    }

    /**
     * After the inherited fields, reads the three flags, the duty-cycle period and tnlstart, then
     * rebuilds both sensor arrays from this same object. The period stays one minute unless kDcp
     * is present and not JSON null, since isNull is true for both cases.
     */
    public void assignNewAPIMainConfig(JSONObject theJSONArray) {
        super.assignNewAPIMainConfig(theJSONArray);
        srse = ParseTool.parseBoolean(theJSONArray, context.getString(R.string.kSrse));
        wre = ParseTool.parseBoolean(theJSONArray, context.getString(R.string.kWre));
        w2cp = ParseTool.parseBoolean(theJSONArray, context.getString(R.string.kW2cp));
        dutyCyclePeriod = RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_1_MIN;
        if (!theJSONArray.isNull(context.getString(R.string.kDcp))) dutyCyclePeriod = RenraRenApplication.adjustableDutyCycleType.setType(ParseTool.parseInt(theJSONArray, context.getString(R.string.kDcp)));
        tnlstart = ParseTool.parseInt(theJSONArray, context.getString(R.string.kTNLFlag));
        assignNewAPIAnalogSensors(theJSONArray);
        assignNewAPIDigitalSensors(theJSONArray);
    }
    /**
     * Builds a fresh analog array sized by getNumAnalogInputs and fills only slot 0 with the
     * pressure sensor; any further slots stay null. The an1sel, an1trlo, an1trhi and an1zpsi keys
     * give type, triggers and zero offset, and the triggers are also kept in psil and psih.
     */
    public void assignNewAPIAnalogSensors(JSONObject theJSONArray) {
        AnalogSensor[] sensors = new AnalogSensor[this.getNumAnalogInputs()];
        AnalogSensor pressureSensor = new AnalogSensor(context, 1);
        pressureSensor.type = assignAnalogSensorType(ParseTool.parseInt(theJSONArray, "an1sel"));
        psil = ParseTool.parseDouble(theJSONArray, "an1trlo");
        pressureSensor.lowTrigger = psil;
        psih = ParseTool.parseDouble(theJSONArray, "an1trhi");
        pressureSensor.highTrigger = psih;
        // zpsi is stored before pressure() is read for the sensor's current value.
        zpsi = ParseTool.parseDouble(theJSONArray, "an1zpsi");
        pressureSensor.currentValues[0] = this.pressure();
        // The unit system is fixed when the sensor is built, so a later change of display units
        // shows only after a rebuild.
        pressureSensor.preferredMeasurementType = (shouldDisplayMetricUnits()) ? RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC : RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH;
        sensors[0] = pressureSensor;
        analogSensors = sensors;
    }
    /**
     * Slot 0 comes from dig1sel, except for view-only users, who get a hydraulic sensor there
     * whatever the config says. Slot 1 comes from dig2sel. Unlike assignDigitalSensors, no rain or
     * ET values are copied into currentValues here.
     */
    public void assignNewAPIDigitalSensors(JSONObject theJSONArray) {
        DigitalSensor[] sensors = new DigitalSensor[this.getNumDigitalInputs()];
        if (isViewOnly()) {
            DigitalSensor dummyHydroTrm = new DigitalSensor(context, 1);
            dummyHydroTrm.type = RenraRenApplication.digitalSensorType.DIGITAL_TL_HYDRAULIC;
            dummyHydroTrm.preferredMeasurementType = (shouldDisplayMetricUnits()) ? RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC : RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH;
            sensors[0] = dummyHydroTrm;
        } else {
            DigitalSensor hydroTrm = new DigitalSensor(context, 1);
            hydroTrm.type = assignDigital1SensorType(ParseTool.parseInt(theJSONArray, "dig1sel"));
            hydroTrm.preferredMeasurementType = (shouldDisplayMetricUnits()) ? RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC : RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH;
            sensors[0] = hydroTrm;
        }
        DigitalSensor dig2 = new DigitalSensor(context, 2);
        dig2.type = assignDigital2SensorType(ParseTool.parseInt(theJSONArray, "dig2sel"));
        dig2.preferredMeasurementType = (shouldDisplayMetricUnits()) ? RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC : RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH;
        sensors[1] = dig2;
        digitalSensors = sensors;
    }

    /**
     * After the inherited permissions, rndir follows whether the kChangeDirCmdAbility command is
     * available. Enhanced and PRO service unlock big speed tables, and directional speed control
     * only from version 35. Other service levels leave both flags as they were.
     */
    public void assignNewAPIPermissions(JSONObject theJSONArray) {
        super.assignNewAPIPermissions(theJSONArray);
        rndir = this.hasCommandForKey(context.getString(R.string.kChangeDirCmdAbility), null);
        if (service == RenraRenApplication.serviceType.ENHANCED || service == RenraRenApplication.serviceType.PRO) {
            if (this.version >= 35) {
                this.hasDirectionalSpeedControl = true;
            }
            this.hasBigSpeedTables = true;
        }
    }

    /**
     * Builds one request with every main-config value as a query parameter and sends it as a
     * new-API command with the token last. A circle sends its centre lat/lng; a lateral sends all
     * four cornerCoords, so that array needs at least four points. Coordinates use 14 decimals
     * with US symbols, so a comma-decimal locale cannot break the query.
     */
    public void sendNewAPIMainConfig() {
        RenraRenApplication applicationContext = (RenraRenApplication) context.getApplicationContext();
        // Pattern "0" rounds to a whole number, so 1320.6 becomes 1321; pattern "0.000" keeps
        // three decimals, so 0.5 becomes 0.500. Both use US symbols.
        DecimalFormat mainConfigOneDecimalFormatter = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
        DecimalFormat mainConfigTwoDecimalFormatter = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
        // The serial is appended as is; username and alias go through Uri.encode.
        String mainConfigRequest = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPIMainConfigURL) + serial;
        mainConfigRequest = mainConfigRequest + "&username=" + Uri.encode(applicationContext.name);
        DecimalFormat coordFormatter = new DecimalFormat("0.00000000000000", new DecimalFormatSymbols(Locale.US));
        if (lateral == RenraRenApplication.lateralType.CIRCLE) {
            mainConfigRequest = mainConfigRequest + "&lat=" + coordFormatter.format(latitude) + "&lng=" + coordFormatter.format(longitude);
        } else {
            mainConfigRequest = mainConfigRequest + "&lat1=" + coordFormatter.format(cornerCoords[0].getLatitude()) + "&lng1=" + coordFormatter.format(cornerCoords[0].getLongitude());
            mainConfigRequest = mainConfigRequest + "&lat2=" + coordFormatter.format(cornerCoords[1].getLatitude()) + "&lng2=" + coordFormatter.format(cornerCoords[1].getLongitude());
            mainConfigRequest = mainConfigRequest + "&lat3=" + coordFormatter.format(cornerCoords[2].getLatitude()) + "&lng3=" + coordFormatter.format(cornerCoords[2].getLongitude());
            mainConfigRequest = mainConfigRequest + "&lat4=" + coordFormatter.format(cornerCoords[3].getLatitude()) + "&lng4=" + coordFormatter.format(cornerCoords[3].getLongitude());
        }
        mainConfigRequest = mainConfigRequest + "&alias=" + Uri.encode(alias);
        mainConfigRequest = mainConfigRequest + "&lateral=" + lateral.toInt();
        // A circle reports pivot_length, while a lateral reports field_length from travelDistance.
        if(lateral == RenraRenApplication.lateralType.CIRCLE){
            mainConfigRequest = mainConfigRequest + "&pivot_length=" + mainConfigOneDecimalFormatter.format(pivotLength);
        } else {
            mainConfigRequest = mainConfigRequest + "&field_length=" + mainConfigOneDecimalFormatter.format(travelDistance);
        }
        mainConfigRequest = mainConfigRequest + "&pivot_type=" + pivotType.toInt();
        // Runtime is sent in minutes: 2 h 30 min gives 150.
        int fullTime = (fullHr * 60) + fullMin;
        mainConfigRequest = mainConfigRequest + "&pivot_runtime=" + fullTime;
        AnalogSensor pressureSensor = analogSensors[0];
        // The triggers are appended with Double's own string form, e.g. 35.0, not through a
        // formatter. They come from analogSensors[0], so that array must be built first.
        mainConfigRequest = mainConfigRequest + "&an1trlo=" + pressureSensor.lowTrigger + "&an1trhi=" + pressureSensor.highTrigger;
        mainConfigRequest = mainConfigRequest + "&an1zpsi=" + mainConfigTwoDecimalFormatter.format(zpsi);
        mainConfigRequest = mainConfigRequest + "&an1sel=" + this.getPressureSensorURLIdentifier();
        mainConfigRequest = mainConfigRequest + "&endgun_length=" + mainConfigOneDecimalFormatter.format(endgunLength);
        mainConfigRequest = mainConfigRequest + "&min_angle=" + mainConfigOneDecimalFormatter.format(min_angle);
        mainConfigRequest = mainConfigRequest + "&max_angle=" + mainConfigOneDecimalFormatter.format(max_angle);
        // A disabled road angle is sent as -1.
        if (roadAngleEnabled) {
            mainConfigRequest = mainConfigRequest + "&pivot_road=" + mainConfigOneDecimalFormatter.format(roadAngle);
        } else {
            mainConfigRequest = mainConfigRequest + "&pivot_road=-1";
        }
        mainConfigRequest = mainConfigRequest + "&zoom=14";
        // Sensor codes come from the current sensor objects, so digitalSensors must hold both
        // inputs.
        mainConfigRequest = mainConfigRequest + "&dig1sel=" + this.getDigitalSensorURLIdentifierForInput(1);
        mainConfigRequest = mainConfigRequest + "&dig2sel=" + this.getDigitalSensorURLIdentifierForInput(2);
        mainConfigRequest = mainConfigRequest + "&estflow=" + flowRate;
        mainConfigRequest = mainConfigRequest + "&estegflow=" + endgunFlowRate;
        mainConfigRequest = mainConfigRequest + "&yrallot=" + yearlyAllotment;
        // The year start is sent as month/day in the unit's timezone and then encoded, so 1 March
        // becomes 03%2F01.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd", Locale.US);
        sdf.setTimeZone(timezone);
        mainConfigRequest = mainConfigRequest + "&yrstart=" + Uri.encode(sdf.format(yearStartDate));
        // These booleans go out as 1 or 0.
        int srse = this.srse ? 1 : 0;
        mainConfigRequest = mainConfigRequest + "&srse=" + srse;
        int wre = this.wre ? 1 : 0;
        mainConfigRequest = mainConfigRequest + "&wre=" + wre;
        int w2cp = this.w2cp ? 1 : 0;
        mainConfigRequest = mainConfigRequest + "&w2cp=" + w2cp;
        mainConfigRequest = mainConfigRequest + "&dcp=" + this.dutyCyclePeriod.toInt();
        // The relay 2 selection and its encoded alias are sent only when relay 2 has a control
        // type.
        if (relay2.controlType != RenraRenApplication.relayControlType.RELAY_CONTROL_NONE) {
            mainConfigRequest = mainConfigRequest + "&eg2sel=" + this.getRelay2ControlIdentifier();
            mainConfigRequest = mainConfigRequest + "&eg2selname=" + Uri.encode(relay2.alias);
        }
        mainConfigRequest = mainConfigRequest + "&os=droid&v=1.25.41";
        // The token is appended only on this new-API path; sendMainConfig's old-API request
        // carries the user id instead.
        mainConfigRequest = mainConfigRequest + "&token=" + applicationContext.token;
        this.assignJSONParametersFromRequest(mainConfigRequest, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
    }

    /**
     * With the new API, the JSON last-reading request replaces this one entirely. Otherwise the
     * old URL carries the shared flag as 1 or 0, the user id, the current UNIX time in d, and t
     * set to the last reading's time, but only when checkForNewReading is on and that time is
     * known.
     */
    public void requestFastReading() {
        RenraRenApplication applicationContext = (RenraRenApplication) context.getApplicationContext();
        String userID = applicationContext.userID;
        if (applicationContext.useNewAPI(unitType, -1)) {
            this.requestNewAPILastReading();
            return;
        }
        String fastCommand = context.getString(R.string.getFieldCommanderURL2) + this.serial;
        fastCommand = fastCommand + "&shared=" + String.valueOf(sharedFlag ? 1 : 0) + "&uid=" + userID + "&d=" + RenraRenApplication.getUNIXTimeString();
        if(checkForNewReading && lastReadingUNIXTime != null) fastCommand = fastCommand + "&t=" + this.lastReadingUNIXTime;
        this.assignParametersFromRequest(fastCommand, RenraRenApplication.requestType.FAST_READING_REQUEST);
    }

    /**
     * Handles the new-reading element itself, then offers the pair to super, then tries ipm and
     * pivot type. It returns whether any branch took the element, and because kNewReading is
     * checked first, super never sees that element.
     */
    public boolean assignFastReadingElement(String elementName, String elementValue) {
        boolean wasAssigned = false;
        if(elementName.equals(context.getString(R.string.kNewReading))){
            // Only "NO" and "No" mean there is no new reading; any other text, including "no",
            // counts as new.
            if(elementValue.equals("NO") || elementValue.equals("No")){
                hasNewReading = false;
            } else {
                hasNewReading = true;
            }
            wasAssigned = true;
        } else if(super.assignFastReadingElement(elementName, elementValue)) {
            wasAssigned = true;
        } else if(elementName.equals(context.getString(R.string.kInchesPerMin))){
            // A bad number leaves ipm unchanged but still reports the element as handled.
            try {
                this.ipm = Double.parseDouble(elementValue);
            } catch (NumberFormatException e){
            }
            wasAssigned = true;
        } else if(elementName.equals(context.getString(R.string.kPivotType))){
            // An unparsable pivot type falls back to 0, which is still passed to setType.
            int pivotType = 0;
            try {
                pivotType = Integer.parseInt(elementValue);
            } catch (NumberFormatException e){
            }
            this.pivotType = RenraRenApplication.pivotTypeNumber.setType(pivotType);
            wasAssigned = true;
        }
        return wasAssigned;
    }

    /**
     * Long reading. It uses the same new-reading rule and the same super-first order as the fast
     * reading, then a chain of FieldCommander elements. Each branch sets wasAssigned even when
     * parsing fails, so a handled element never falls through to another branch.
     */
    public boolean assignLongReadingElement(String elementName, String elementValue) {
        boolean wasAssigned = false;
        if (elementName.equals(context.getString(R.string.kNewReading))) {
            if (elementValue.equals("NO") || elementValue.equals("No")) {
                hasNewReading = false;
            } else {
                hasNewReading = true;
            }
            wasAssigned = true;
        } else if (super.assignLongReadingElement(elementName, elementValue)) {
            wasAssigned = true;
        } else if (elementName.equals(context.getString(R.string.kService))) {
            // A bad service number becomes 0 before setType.
            int service = 0;
            try {
                service = Integer.parseInt(elementValue);
            } catch (NumberFormatException e){
            }
            this.service = RenraRenApplication.serviceType.setType(service);
            wasAssigned = true;
        } else if (elementName.equals(context.getString(R.string.kBigSpeedFlag))) {
            // "1" turns big speed tables on. If tables exist with fewer than 14 slots, the array
            // grows: existing entries are copied, then slots 5-13 get new big tables numbered 10
            // to 90, as in initSpeedTables. A null speedTables builds nothing now. Any other value
            // clears the flag but does not shrink an existing array.
            if (elementValue.equals("1")) {
                bigSpeedFlag = true;
                if (speedTables != null) {
                    if (speedTables.length < 14) {
                        SpeedTable[] newSpeedTables = new SpeedTable[14];
                        for (int i = 0; i < speedTables.length; i++) {
                            newSpeedTables[i] = speedTables[i];
                        }
                        for (int i = 5; i < 14; i++) {
                            SpeedTable newSpeedTable = new SpeedTable(context, RenraRenApplication.FIELD_COMMANDER_BIG_SPEED_TABLE_SIZE, 10 * (i-4));
                            newSpeedTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED;
                            newSpeedTables[i] = newSpeedTable;
                        }
                        speedTables = newSpeedTables;
                    }
                }
            } else {
                bigSpeedFlag = false;
            }
            wasAssigned = true;
        } else if (elementName.equals(context.getString(R.string.kCdas))) {
            try {
                this.cdas = Integer.parseInt(elementValue);
            } catch (NumberFormatException e) { }
            wasAssigned = true;
        } else if (elementName.equals(context.getString(R.string.kTNLStart))) {
            try {
                this.tnlstart = Integer.parseInt(elementValue);
            } catch (NumberFormatException e) { }
            wasAssigned = true;
        } else if (elementName.equals(context.getString(R.string.kRndir))) {
            if (elementValue.equals("1")) {
                this.rndir = true;
            } else {
                this.rndir = false;
            }
            wasAssigned = true;
        } else if (elementName.equals(context.getString(R.string.kStartAngle))) {
            try {
                this.startAtAngle = Double.parseDouble(elementValue);
            } catch (NumberFormatException e) { }
            wasAssigned = true;
        } else if (elementName.equals(context.getString(R.string.kSISAngle))) {
            try {
                double stopAngle = Double.parseDouble(elementValue);
                // Negative angles are clamped to 0; unparsable text keeps the previous angle.
                if (stopAngle < 0) stopAngle = 0;
                stopAtAngle = stopAngle;
            } catch (NumberFormatException e){
            }
            wasAssigned = true;
        } else if (elementName.equals(context.getString(R.string.kSISFrequency))) {
            try {
                int stopFrequency = Integer.parseInt(elementValue);
                this.stopAngleFrequency = RenraRenApplication.commandFrequency.assignCommandFrequency(stopFrequency);
            } catch (NumberFormatException e){
            }
            wasAssigned = true;
        } else if (elementName.equals(context.getString(R.string.kSISEnabled))) {
            // Only the exact text "1" enables the single stop; "true" or "01" disable it.
            if (elementValue.equals("1")) {
                stopAngleEnabled = true;
            } else {
                stopAngleEnabled = false;
            }
            wasAssigned = true;
        } else if (elementName.equals(context.getString(R.string.kDualSISAngle))) {
            try {
                double dualSISAngle = Double.parseDouble(elementValue);
                if (dualSISAngle < 0) dualSISAngle = 0;
                this.dualSISAngle = dualSISAngle;
            } catch (NumberFormatException e){
            }
            wasAssigned = true;
        } else if (elementName.equals(context.getString(R.string.kDualSISAngle2))) {
            try {
                double dualSISAngle2 = Double.parseDouble(elementValue);
                if (dualSISAngle2 < 0) dualSISAngle2 = 0;
                this.dualSISAngle2 = dualSISAngle2;
            } catch (NumberFormatException e){
            }
            wasAssigned = true;
        } else if (elementName.equals(context.getString(R.string.kDualSISEnabled))) {
            // Turning dual on also turns the single stop off, but not the other way round. A later
            // kSISEnabled element of "1" can switch the single stop back on, so the order of
            // elements decides the final state.
            if (elementValue.equals("1")) {
                dualSISEnabled = true;
                stopAngleEnabled = false;
            } else {
                dualSISEnabled = false;
            }
            wasAssigned = true;
        } else if (elementName.equals(context.getString(R.string.kPCDirAngleType))) {
            try {
                int dirAngleFrequency = Integer.parseInt(elementValue);
                this.directionFrequency = RenraRenApplication.directionAngleFrequency.assignDirectionAngleFrequency(dirAngleFrequency);
            } catch (NumberFormatException e){
            }
            wasAssigned = true;
        } else if (elementName.equals(context.getString(R.string.kPCDirFwdAngle))) {
            try {
                this.fwdAngle = Double.parseDouble(elementValue);
            } catch (NumberFormatException e){
            }
            wasAssigned = true;
        } else if (elementName.equals(context.getString(R.string.kPCDirRevAngle))) {
            try {
                this.revAngle = Double.parseDouble(elementValue);
            } catch (NumberFormatException e){
            }
            wasAssigned = true;
        } else if (elementName.equals(context.getString(R.string.kFCCurrRain))) {
            try {
                this.currRain = Double.parseDouble(elementValue);
                if (this.digitalSensors != null) {
                    for (int i = 0; i < this.digitalSensors.length; i++) {
                        DigitalSensor digitalSensor = this.digitalSensors[i];
                        if (digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET) {
                            // Every tipping bucket receives currRain here, a second one included;
                            // the kFCCurrRain2 branch then overwrites the second and later
                            // buckets. So if currRain2 arrives before currRain, the second bucket
                            // ends up showing currRain.
                            digitalSensor.currentValues[0] = currRain;
                        }
                    }
                }
            } catch (NumberFormatException e){
            }
            wasAssigned = true;
        } else if (elementName.equals(context.getString(R.string.kFCDayRain))) {
            try {
                this.dayRain = Double.parseDouble(elementValue);
                if (this.digitalSensors != null) {
                    for (int i = 0; i < this.digitalSensors.length; i++) {
                        DigitalSensor digitalSensor = this.digitalSensors[i];
                        if (digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET && digitalSensor.currentValues.length > 1) {
                            digitalSensor.currentValues[1] = dayRain;
                        }
                    }
                }
            } catch (NumberFormatException e) {
            }
            wasAssigned = true;
        } else if (elementName.equals(context.getString(R.string.kFCYtdRain))) {
            try {
                this.ytdRain = Double.parseDouble(elementValue);
                if (this.digitalSensors != null) {
                    for (int i = 0; i < this.digitalSensors.length; i++) {
                        DigitalSensor digitalSensor = this.digitalSensors[i];
                        if (digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET && digitalSensor.currentValues.length > 2) {
                            digitalSensor.currentValues[2] = ytdRain;
                        }
                    }
                }
            } catch (NumberFormatException e) {
            }
            wasAssigned = true;
        } else if (elementName.equals(context.getString(R.string.kFCCurrRain2))) {
            try {
                this.currRain2 = Double.parseDouble(elementValue);
                if (this.digitalSensors != null) {
                    // sensorCount numbers tipping buckets in array order, and only the second and
                    // later ones (count 2 and up) take the second-gauge values. With input 1
                    // hydraulic and input 2 a bucket there is only one bucket, so currRain2 is
                    // stored but shown on no sensor.
                    int sensorCount = 0;
                    for (int i = 0; i < this.digitalSensors.length; i++) {
                        DigitalSensor digitalSensor = this.digitalSensors[i];
                        if (digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET) {
                            sensorCount++;
                            if (sensorCount >= 2) {
                                digitalSensor.currentValues[0] = currRain2;
                            }
                        }
                    }
                }
            } catch (NumberFormatException e) {
            }
            wasAssigned = true;
        } else if (elementName.equals(context.getString(R.string.kFCDayRain2))) {
            try {
                this.dayRain2 = Double.parseDouble(elementValue);
                if (this.digitalSensors != null) {
                    int sensorCount = 0;
                    for (int i = 0; i < this.digitalSensors.length; i++) {
                        DigitalSensor digitalSensor = this.digitalSensors[i];
                        if (digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET) {
                            sensorCount++;
                            if (digitalSensor.currentValues.length > 1 && sensorCount >= 2) {
                                digitalSensor.currentValues[1] = dayRain2;
                            }
                        }
                    }
                }
            } catch (NumberFormatException e) {
            }
            wasAssigned = true;
        } else if (elementName.equals(context.getString(R.string.kFCYtdRain2))) {
            try {
                this.ytdRain2 = Double.parseDouble(elementValue);
                if (this.digitalSensors != null) {
                    int sensorCount = 0;
                    for (int i = 0; i < this.digitalSensors.length; i++) {
                        DigitalSensor digitalSensor = this.digitalSensors[i];
                        if (digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET) {
                            sensorCount++;
                            if (digitalSensor.currentValues.length > 2 && sensorCount >= 2) {
                                digitalSensor.currentValues[2] = ytdRain2;
                            }
                        }
                    }
                }
            } catch (NumberFormatException e) {
            }
            wasAssigned = true;
        } else if (elementName.equals(context.getString(R.string.kCurrET))) {
            try {
                this.currET = Double.parseDouble(elementValue);
                if (this.digitalSensors != null) {
                    for (int i = 0; i < this.digitalSensors.length; i++) {
                        DigitalSensor digitalSensor = this.digitalSensors[i];
                        if (digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_ET_GAGE) {
                            digitalSensor.currentValues[0] = currET;
                        }
                    }
                }
            } catch (NumberFormatException e) {
            }
            wasAssigned = true;
        } else if (elementName.equals(context.getString(R.string.kDayET))) {
            try {
                this.dayET = Double.parseDouble(elementValue);
                if (this.digitalSensors != null) {
                    for (int i = 0; i < this.digitalSensors.length; i++) {
                        DigitalSensor digitalSensor = this.digitalSensors[i];
                        if (digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_ET_GAGE && digitalSensor.currentValues.length > 1) {
                            digitalSensor.currentValues[1] = dayET;
                        }
                    }
                }
            } catch (NumberFormatException e) {
            }
            wasAssigned = true;
        } else if (elementName.equals(context.getString(R.string.kYTDET))) {
            try {
                this.ytdET = Double.parseDouble(elementValue);
                if (this.digitalSensors != null) {
                    for (int i = 0; i < this.digitalSensors.length; i++) {
                        DigitalSensor digitalSensor = this.digitalSensors[i];
                        if (digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_ET_GAGE && digitalSensor.currentValues.length > 2) {
                            digitalSensor.currentValues[2] = ytdET;
                        }
                    }
                }
            } catch (NumberFormatException e) {
            }
            wasAssigned = true;
        } else if (elementName.equals(context.getString(R.string.kAutoRestart))) {
            // Only "1" turns auto restart on; any other text turns it off.
            if (elementValue.equals("1")) {
                this.autoRestartFlag = true;
            } else {
                this.autoRestartFlag = false;
            }
            wasAssigned = true;
        } else if(elementName.equals(context.getString(R.string.kPCStopAtDirChange))){
            try {
                int stopDirectionFrequency = Integer.parseInt(elementValue);
                this.stopDirChangeFrequency = RenraRenApplication.commandFrequency.assignCommandFrequency(stopDirectionFrequency);
            } catch (NumberFormatException e){
            }
            wasAssigned = true;
        } else if (elementName.equals(context.getString(R.string.kGoTable))) {
            try {
                this.gotable = Integer.parseInt(elementValue);
            } catch (NumberFormatException e) { }
            wasAssigned = true;
        }
        return wasAssigned;

    }

    /**
     * Super gets the first chance, then the FieldCommander config elements. Each handled element
     * returns true even when its number fails to parse.
     */
    public boolean assignMainConfigElement(String elementName, String elementValue) {
        boolean wasAssigned = false;
        if (super.assignMainConfigElement(elementName, elementValue)) {
            wasAssigned = true;
        } else if (elementName.equals(context.getString(R.string.kLowPSI))) {
            try {
                psil = Integer.parseInt(elementValue);
            } catch (NumberFormatException e) {
            }
            wasAssigned = true;
        } else if (elementName.equals(context.getString(R.string.kHighPSI))) {
            try {
                psih = Integer.parseInt(elementValue);
            } catch (NumberFormatException e) {
            }
            wasAssigned = true;
        } else if (elementName.equals(context.getString(R.string.kPressType))) {
            try {
                pressType = Integer.parseInt(elementValue);
            } catch (NumberFormatException e) {
            }
            wasAssigned = true;
        } else if (elementName.equals(context.getString(R.string.kHydroTrm))) {
            try {
                hydroTrm = Integer.parseInt(elementValue);
            } catch (NumberFormatException e) {
            }
            wasAssigned = true;
        } else if (elementName.equals(context.getString(R.string.kExt2))) {
            try {
                ext2 = Integer.parseInt(elementValue);
            } catch (NumberFormatException e) {
            }
            wasAssigned = true;
        } else if (elementName.equals(context.getString(R.string.kSrse))) {
            // Only "1" sets the flag; any other text clears it. The same holds for wre and w2cp
            // below.
            if (elementValue.equals("1")) {
                this.srse = true;
            } else {
                this.srse = false;
            }
            wasAssigned = true;
        } else if (elementName.equals(context.getString(R.string.kWre))) {
            if (elementValue.equals("1")) {
                this.wre = true;
            } else {
                this.wre = false;
            }
            wasAssigned = true;
        } else if (elementName.equals(context.getString(R.string.kW2cp))) {
            if (elementValue.equals("1")) {
                this.w2cp = true;
            } else {
                this.w2cp = false;
            }
            wasAssigned = true;
        } else if (elementName.equals(context.getString(R.string.kDcp))) {
            try {
                this.dutyCyclePeriod = RenraRenApplication.adjustableDutyCycleType.setType(Integer.parseInt(elementValue));
            } catch (NumberFormatException e){
                this.dutyCyclePeriod = RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_1_MIN;
            }
            wasAssigned = true;
        }
        return wasAssigned;
    }

    /**
     * The element is not read. Both overloads rebuild the sensors from fields that
     * assignMainConfigElement already filled, so they must run after it has seen the whole config.
     */
    public void assignMainConfig(Element mainConfig) {
        this.assignAnalogSensors(mainConfig);
        this.assignDigitalSensors(mainConfig);
    }

    public void assignMainConfig() {
        this.assignAnalogSensors();
        this.assignDigitalSensors();
    }

    /**
     * Builds a fresh array of numAnalogInputs with only slot 0 set: type from pressType, triggers
     * from psil and psih, value from pressure(). Unlike the new-API builder, it leaves the
     * preferred measurement type at the sensor's default.
     */
    public void assignAnalogSensors(Element mainConfig) {
        analogSensors = new AnalogSensor[numAnalogInputs];
        AnalogSensor pressureSensor = new AnalogSensor(context, 1);
        pressureSensor.type = assignAnalogSensorType(pressType);
        pressureSensor.lowTrigger = psil;
        pressureSensor.highTrigger = psih;
        pressureSensor.currentValues[0] = this.pressure();
        analogSensors[0] = pressureSensor;
    }

    /**
     * Same body as the Element overload, so a change to one needs the same change in the other.
     */
    public void assignAnalogSensors() {
        analogSensors = new AnalogSensor[numAnalogInputs];
        AnalogSensor pressureSensor = new AnalogSensor(context, 1);
        pressureSensor.type = assignAnalogSensorType(pressType);
        pressureSensor.lowTrigger = psil;
        pressureSensor.highTrigger = psih;
        pressureSensor.currentValues[0] = this.pressure();
        analogSensors[0] = pressureSensor;
    }

    /**
     * Input 1's type comes from hydroTrm and input 2's from ext2. The loop then gives tipping
     * buckets and ET gages a three-value array (current, day, year-to-date). The loop reads the
     * type of every slot, so numDigitalInputs has to match the two sensors set here.
     */
    public void assignDigitalSensors(Element mainConfig) {
        digitalSensors = new DigitalSensor[numDigitalInputs];
        DigitalSensor hydroTrmSensor = new DigitalSensor(context, 1);
        hydroTrmSensor.setType(assignDigital1SensorType(hydroTrm));
        digitalSensors[0]= hydroTrmSensor;

        DigitalSensor twoSensor = new DigitalSensor(context, 2);
        twoSensor.setType(assignDigital2SensorType(ext2));
        digitalSensors[1] = twoSensor;

        // Buckets are counted in input order. With both inputs set to tipping bucket (code 2),
        // input 1 shows currRain, dayRain and ytdRain and input 2 the currRain2 set. A lone bucket
        // on input 2 shows the first set.
        int tippingBucketIndex = 0;
        for (int i = 0; i < digitalSensors.length; i++){
            DigitalSensor currentSensor = digitalSensors[i];
            if (currentSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET) {
                tippingBucketIndex++;
                currentSensor.currentValues = new double[3];
                if (tippingBucketIndex >= 2) {
                    currentSensor.currentValues[0] = this.currRain2;
                    currentSensor.currentValues[1] = this.dayRain2;
                    currentSensor.currentValues[2] = this.ytdRain2;
                } else {
                    currentSensor.currentValues[0] = this.currRain;
                    currentSensor.currentValues[1] = this.dayRain;
                    currentSensor.currentValues[2] = this.ytdRain;
                }
            } else if (currentSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_ET_GAGE) {
                currentSensor.currentValues = new double[3];
                currentSensor.currentValues[0] = this.currET;
                currentSensor.currentValues[1] = this.dayET;
                currentSensor.currentValues[2] = this.ytdET;
            }
        }
    }

    /**
     * Same body as the Element overload; keep the two in step.
     */
    public void assignDigitalSensors() {
        digitalSensors = new DigitalSensor[numDigitalInputs];
        DigitalSensor hydroTrmSensor = new DigitalSensor(context, 1);
        hydroTrmSensor.setType(assignDigital1SensorType(hydroTrm));
        digitalSensors[0] = hydroTrmSensor;

        DigitalSensor twoSensor = new DigitalSensor(context, 2);
        twoSensor.setType(assignDigital2SensorType(ext2));
        digitalSensors[1] = twoSensor;

        int tippingBucketIndex = 0;
        for (int i = 0; i < digitalSensors.length; i++){
            DigitalSensor currentSensor = digitalSensors[i];
            if (currentSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET) {
                tippingBucketIndex++;
                currentSensor.currentValues = new double[3];
                if (tippingBucketIndex >= 2) {
                    currentSensor.currentValues[0] = this.currRain2;
                    currentSensor.currentValues[1] = this.dayRain2;
                    currentSensor.currentValues[2] = this.ytdRain2;
                } else {
                    currentSensor.currentValues[0] = this.currRain;
                    currentSensor.currentValues[1] = this.dayRain;
                    currentSensor.currentValues[2] = this.ytdRain;
                }
            } else if (currentSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_ET_GAGE) {
                currentSensor.currentValues = new double[3];
                currentSensor.currentValues[0] = this.currET;
                currentSensor.currentValues[1] = this.dayET;
                currentSensor.currentValues[2] = this.ytdET;
            }
        }
    }

    /**
     * Turns the list of pending command keys into one query string. Only parameters whose keys are
     * present are appended, and each value is read from the unit's current fields. The base URL
     * and the final send differ by API: the new API uses apiPath, username and a token and expects
     * JSON, while the old API uses uid. Some speed cases also send a second request straight away.
     */
    public void sendPendingCommands(ArrayList<String> pendingCommands) {
        DecimalFormat pcOneDecFormatter = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        RenraRenApplication applicationContext = (RenraRenApplication) context.getApplicationContext();
        String userID = applicationContext.userID;
        String requestCommand;
        if(applicationContext.useNewAPI(unitType, -1)) {
            requestCommand = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPICommandURL) + serial;
            requestCommand = requestCommand + "&username=" + Uri.encode(applicationContext.name);
        } else {
            requestCommand = context.getString(R.string.sendPendingCommandsURL) + this.serial;
            requestCommand = requestCommand + "&uid=" + userID;
        }
        // Start takes precedence: if both start and stop are pending, only start is sent.
        if (pendingCommands.contains(context.getString(R.string.kPCStart))) {
            requestCommand = requestCommand + "&" + context.getString(R.string.kPCStart) + "=1";
        } else if (pendingCommands.contains(context.getString(R.string.kPCStop))) {
            requestCommand = requestCommand + "&" + context.getString(R.string.kPCStop) + "=1";
        }
        // A generic direction key sends 1 when rndir is set, otherwise the current direction. Only
        // without that key are the explicit forward and reverse entries used;
        // sendImmediateTimedCommand adds those entries by their toString text.
        if (pendingCommands.contains(context.getString(R.string.kPCDirection))) {
            if (rndir) {
                requestCommand = requestCommand + "&" + context.getString(R.string.kPCDirection) + "=1";
            } else {
                requestCommand = requestCommand + "&" + context.getString(R.string.kPCDirection) + "=" + this.dir.toInt();
            }
        } else if (pendingCommands.contains(RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD.toString())) {
            requestCommand = requestCommand + "&" + context.getString(R.string.kPCDirection) + "=" + RenraRenApplication.directionStatus.DIRECTION_FORWARD.toInt();
        } else if (pendingCommands.contains(RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE.toString())) {
            requestCommand = requestCommand + "&" + context.getString(R.string.kPCDirection) + "=" + RenraRenApplication.directionStatus.DIRECTION_REVERSE.toInt();
        }
        if (pendingCommands.contains(context.getString(R.string.kPCSpeed))) {
            // Dual flat rate sends table 6 twice, one request per direction: the current direction
            // first with its own speed, then the other. Moving in reverse with table 6 at 40 and
            // table 8 at 60, the main request carries spd=6, dc=60.0 and the reverse direction,
            // and the extra request carries dc=40.0 forward.
            if (dualFlatRateEnabled) {
                // Both tables are looked up by number and used without a null check, so tables 6
                // and 8 must exist in speedTables.
                SpeedTable dutyCycleTable = (SpeedTable)getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED, 6);
                SpeedTable reverseTable = (SpeedTable)getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED, 8);
                double dutyCycle = dutyCycleTable.speeds[0];
                double reverseSpeed = reverseTable.speeds[0];
                RenraRenApplication.directionStatus firstDir;
                RenraRenApplication.directionStatus secondDir;
                double firstSpeed;
                double secondSpeed;
                if (dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                    firstDir = RenraRenApplication.directionStatus.DIRECTION_REVERSE;
                    secondDir = RenraRenApplication.directionStatus.DIRECTION_FORWARD;
                    firstSpeed = reverseSpeed;
                    secondSpeed = dutyCycle;

                } else {
                    firstDir = RenraRenApplication.directionStatus.DIRECTION_FORWARD;
                    secondDir = RenraRenApplication.directionStatus.DIRECTION_REVERSE;
                    firstSpeed = dutyCycle;
                    secondSpeed = reverseSpeed;
                }
                requestCommand = requestCommand + "&" + context.getString(R.string.kPCSpeed) + "=" + 6;
                requestCommand = requestCommand + "&" + context.getString(R.string.kPCDutyCycle) + "=" + pcOneDecFormatter.format(firstSpeed);
                requestCommand = requestCommand + "&" + context.getString(R.string.kPCSpeedDirection) + "=" + firstDir.toInt();

                //Now build second command for second dir
                String secondCommand;
                // The second request is built from scratch on the same base as the main one. It is
                // handed off with request type NONE here, before the main request is handed off at
                // the end of the method.
                if(applicationContext.useNewAPI(unitType, -1)) {
                    secondCommand = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPICommandURL) + serial;
                    secondCommand = secondCommand + "&username=" + Uri.encode(applicationContext.name);
                } else {
                    secondCommand = context.getString(R.string.sendPendingCommandsURL) + this.serial;
                    secondCommand = secondCommand + "&uid=" + userID;
                }
                secondCommand = secondCommand + "&" + context.getString(R.string.kPCSpeed) + "=" + 6;
                secondCommand = secondCommand + "&" + context.getString(R.string.kPCDutyCycle) + "=" + pcOneDecFormatter.format(secondSpeed);
                secondCommand = secondCommand + "&" + context.getString(R.string.kPCSpeedDirection) + "=" + secondDir.toInt();
                secondCommand = secondCommand + "&os=droid&v=1.25.41";
                if(applicationContext.useNewAPI(unitType, -1)) {
                    secondCommand = secondCommand + "&token=" + applicationContext.token;
                    this.assignJSONParametersFromRequest(secondCommand, RenraRenApplication.requestType.NONE);
                } else {
                    this.assignParametersFromRequest(secondCommand, RenraRenApplication.requestType.NONE);
                }
            } else if (this.activeSpeedTable == 6) {
                requestCommand = requestCommand + "&" + context.getString(R.string.kPCSpeed) + "=" + this.activeSpeedTable;
                requestCommand = requestCommand + "&" + context.getString(R.string.kPCDutyCycle) + "=" + pcOneDecFormatter.format(this.pivotSpeed);
            } else if (this.activeSpeedTable == 4) {
                requestCommand = requestCommand + "&" + context.getString(R.string.kPCSpeed) + "=" + this.activeSpeedTable;
                SpeedTable selectedTable = this.getCurrentSpeedTable();
                if (this.hasDirectionalSpeedControl && selectedTable.direction != RenraRenApplication.directionStatus.DIRECTION_IDLE && selectedTable.direction != RenraRenApplication.directionStatus.DIRECTION_UNKNOWN) {
                    requestCommand = requestCommand + "&" + context.getString(R.string.kPCSpeedDirection) + "=" + selectedTable.direction.toInt();
                } else {
                    requestCommand = requestCommand + "&" + context.getString(R.string.kPCSpeedDirection) + "=0";
                }
            } else if (this.hasDirectionalSpeedControl) {
                int numSpeedCommands = 0;
                for (int i = 0; i < pendingCommands.size(); i++) {
                    if(pendingCommands.get(i).equals(context.getString(R.string.kPCSpeed))){
                        numSpeedCommands++;
                    }
                }
                if (numSpeedCommands > 1 && activeFwdSpeedTable > 0 && activeRevSpeedTable > 0 && activeFwdSpeedTable != activeRevSpeedTable) {
                    //Send forward first
                    requestCommand = requestCommand + "&" + context.getString(R.string.kPCSpeed) + "=" + activeFwdSpeedTable;
                    requestCommand = requestCommand + "&" + context.getString(R.string.kPCSpeedDirection) + "=" + RenraRenApplication.directionStatus.DIRECTION_FORWARD.toInt();

                    //Now build second command for reverse
                    String reverseCommand;
                    if(applicationContext.useNewAPI(unitType, -1)) {
                        reverseCommand = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPICommandURL) + serial;
                        reverseCommand = reverseCommand + "&username=" + Uri.encode(applicationContext.name);

                    } else {
                        reverseCommand = context.getString(R.string.sendPendingCommandsURL) + this.serial;
                        reverseCommand = reverseCommand + "&uid=" + userID;
                    }
                    reverseCommand = reverseCommand + "&" + context.getString(R.string.kPCSpeed) + "=" + activeRevSpeedTable;
                    reverseCommand = reverseCommand + "&" + context.getString(R.string.kPCSpeedDirection) + "=" + RenraRenApplication.directionStatus.DIRECTION_REVERSE.toInt();
                    reverseCommand = reverseCommand + "&os=droid&v=1.25.41";
                    if(applicationContext.useNewAPI(unitType, -1)) {
                        reverseCommand = reverseCommand + "&token=" + applicationContext.token;
                        this.assignJSONParametersFromRequest(reverseCommand, RenraRenApplication.requestType.NONE);
                    } else {
                        this.assignParametersFromRequest(reverseCommand, RenraRenApplication.requestType.NONE);
                    }
                } else {
                    requestCommand = requestCommand + "&" + context.getString(R.string.kPCSpeed) + "=" + this.activeSpeedTable;
                    SpeedTable selectedTable = this.getCurrentSpeedTable();
                    if (selectedTable.direction != RenraRenApplication.directionStatus.DIRECTION_IDLE && selectedTable.direction != RenraRenApplication.directionStatus.DIRECTION_UNKNOWN) {
                        requestCommand = requestCommand + "&" + context.getString(R.string.kPCSpeedDirection) + "=" + selectedTable.direction.toInt();
                    } else {
                        requestCommand = requestCommand + "&" + context.getString(R.string.kPCSpeedDirection) + "=0";
                    }
                }
            } else {
                // Without directional control, the active table goes out with direction 0.
                requestCommand = requestCommand + "&" + context.getString(R.string.kPCSpeed) + "=" + this.activeSpeedTable;
                requestCommand = requestCommand + "&" + context.getString(R.string.kPCSpeedDirection) + "=0";
            }
        }

        if (pendingCommands.contains(context.getString(R.string.kPCPumpState))) {
            // The pump value mirrors relay2.state at send time.
            if (relay2.state) {
                requestCommand = requestCommand + "&" + context.getString(R.string.kPCPumpState) + "=1";
            } else {
                requestCommand = requestCommand + "&" + context.getString(R.string.kPCPumpState) + "=0";
            }
        }
        // The single stop-in-slot sends only 0 when it is off. When it is on, it sends 1, the
        // angle with one decimal and the frequency, plus a dual value of 0 when dual is currently
        // enabled.
        if (pendingCommands.contains(context.getString(R.string.kPCSISSingle))) {
            if (!this.stopAngleEnabled) {
                requestCommand = requestCommand + "&" + context.getString(R.string.kPCSISSingle) + "=0";
            } else {
                requestCommand = requestCommand + "&" + context.getString(R.string.kPCSISSingle) + "=1";
                requestCommand = requestCommand + "&" + context.getString(R.string.kPCSISAngle) + "=" + pcOneDecFormatter.format(this.stopAtAngle);
                requestCommand = requestCommand + "&" + context.getString(R.string.kPCSISFrequency) + "=" + this.stopAngleFrequency.toInt();
                if(this.dualSISEnabled) requestCommand = requestCommand + "&" + context.getString(R.string.kPCSISDual) + "=0";
            }
        }
        // Dual stop-in-slot sends 0 when off, or 1 with both positions at one decimal.
        if (pendingCommands.contains(context.getString(R.string.kPCSISDual))) {
            if (!this.dualSISEnabled){
                requestCommand = requestCommand + "&" + context.getString(R.string.kPCSISDual) + "=0";
            } else {
                requestCommand = requestCommand + "&" + context.getString(R.string.kPCSISDual) + "=1";
                requestCommand = requestCommand + "&" + context.getString(R.string.kPCDualSISAngle) + "=" + pcOneDecFormatter.format(this.dualSISAngle);
                requestCommand = requestCommand + "&" + context.getString(R.string.kPCDualSISAngle2) + "=" + pcOneDecFormatter.format(this.dualSISAngle2);
            }
        }
        if(pendingCommands.contains(context.getString(R.string.kPCStopAtDirChange))){
            requestCommand = requestCommand + "&" + context.getString(R.string.kPCStopAtDirChange) + "=" + this.stopDirChangeFrequency.toInt();
        }
        // The endgun keys send the active table number for each endgun.
        if(pendingCommands.contains(context.getString(R.string.kPCEndgun))){
            requestCommand = requestCommand + "&" + context.getString(R.string.kPCEndgun) + "=" + this.activeEndgunTable;
        }
        if(pendingCommands.contains(context.getString(R.string.kPCEndgun2))){
            requestCommand = requestCommand + "&" + context.getString(R.string.kPCEndgun2) + "=" + this.activeEndgun2Table;
        }
        // The auto-restart wait-for-pressure value is added only when restart is on and the WFP
        // key is also pending.
        if(pendingCommands.contains(context.getString(R.string.kPCAutoRestart))){
            if (this.autoRestartFlag) {
                requestCommand = requestCommand + "&" + context.getString(R.string.kPCAutoRestart) + "=1";
                if(pendingCommands.contains(context.getString(R.string.kPCAutoRestartWFP))){
                    if (this.autoRestartWFPFlag) {
                        requestCommand = requestCommand + "&" + context.getString(R.string.kPCAutoRestartWFP) + "=1";
                    } else {
                        requestCommand = requestCommand + "&" + context.getString(R.string.kPCAutoRestartWFP) + "=0";
                    }
                }
            } else {
                requestCommand = requestCommand + "&" + context.getString(R.string.kPCAutoRestart) + "=0";
            }
        }
        // Each linked entry is numbered by its 1-based position in the linkedCLs key order and
        // sent under kPCLinkedRelays plus that number, only if that exact key is pending. The key
        // array is rebuilt on each pass and indexed by i.
        for (int i = 0; i < this.linkedCLs.size(); i++) {
            String mac = (String)this.linkedCLs.keySet().toArray()[i];
            HashMap<String,Object> info = (HashMap<String,Object>)this.linkedCLs.get(mac);
            ArrayList<Relay> relays = (ArrayList<Relay>)info.get("relays");
            if (relays != null) {
                // The four relay slots default to manual. Relays numbered 1-4 overwrite their
                // slot, and any other number is ignored. The value is the MAC followed by the four
                // toInt codes, so relays 1 and 3 set give mac,code1,manual,code3,manual.
                ArrayList<RenraRenApplication.relayCommandType> relayOrder = new ArrayList<RenraRenApplication.relayCommandType>();
                int numRelays = relays.size();
                //Initialize relay commands (for loop)
                for (int j = 0; j < 4; j++){
                    relayOrder.add(RenraRenApplication.relayCommandType.RELAY_COMMAND_MANUAL);
                }
                for (int j = 0; j < numRelays; j++){
                    Relay relay = relays.get(j);
                    int relayNumber = relay.relayNum;
                    RenraRenApplication.relayCommandType relayCommand = relay.commandType;
                    if(relayNumber > 0 && relayNumber <= 4){
                        relayOrder.set(relayNumber - 1, relayCommand);
                    }
                }
                int linkedRelayNumber = i + 1;
                if(pendingCommands.contains(context.getString(R.string.kPCLinkedRelays) + linkedRelayNumber)){
                    requestCommand = requestCommand + "&" + context.getString(R.string.kPCLinkedRelays) + linkedRelayNumber + "=" + mac;
                    for (int j = 0; j < relayOrder.size(); j++){
                        RenraRenApplication.relayCommandType relayCommand = relayOrder.get(j);
                        requestCommand = requestCommand + "," + relayCommand.toInt();
                    }
                }
            }
        }
        // For VFD, the first linked entry with an activeVFDTable sends that number and ends the
        // search. An entry that has vfd info but no active table is removed from linkedCLs through
        // the iterator, so later calls no longer see it either.
        if (pendingCommands.contains(context.getString(R.string.kPCVFDTable))) {
            Iterator it = this.linkedCLs.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry)it.next();
                HashMap<String,Object> info = (HashMap<String,Object>)entry.getValue();
                if (info.containsKey("vfd")) {
                    HashMap<String,Object> vfdInfo = (HashMap<String,Object>)info.get("vfd");
                    if (vfdInfo.containsKey("activeVFDTable")) {
                        String activeVFDTableNumber = String.valueOf(vfdInfo.get("activeVFDTable"));
                        requestCommand = requestCommand + "&" + context.getString(R.string.kPCVFDTable) + "=" + activeVFDTableNumber;
                        break;
                    }
                    //Linked unit has VFD info but no active table
                    it.remove();
                }
            }
        }
        if (pendingCommands.contains(context.getString(R.string.kPCWaitForPressure))) {
            if (this.waitForPressure){
                requestCommand = requestCommand + "&" + context.getString(R.string.kPCWaitForPressure) + "=1";
            } else {
                requestCommand = requestCommand + "&" + context.getString(R.string.kPCWaitForPressure) + "=0";
            }
        }
        // Any of the three direction-angle keys sends all three values together, with the angles
        // at one decimal.
        if(pendingCommands.contains(context.getString(R.string.kPCDirAngleType)) || pendingCommands.contains(context.getString(R.string.kPCDirFwdAngle)) || pendingCommands.contains(context.getString(R.string.kPCDirRevAngle))){
            requestCommand = requestCommand + "&" + context.getString(R.string.kPCDirAngleType) + "=" + this.directionFrequency.toInt();
            requestCommand = requestCommand + "&" + context.getString(R.string.kPCDirFwdAngle) + "=" + pcOneDecFormatter.format(this.fwdAngle);
            requestCommand = requestCommand + "&" + context.getString(R.string.kPCDirRevAngle) + "=" + pcOneDecFormatter.format(this.revAngle);
        }
        // Load-control auto restart sends 1 or 0; its wait-for-pressure value rides along only
        // when that key is also pending.
        if(pendingCommands.contains(context.getString(R.string.kLoadControlAutoRestart))){
            if(loadControlRestartEnabled){
                requestCommand = requestCommand + "&" + context.getString(R.string.kLoadControlAutoRestart) + "=1";
            } else {
                requestCommand = requestCommand + "&" + context.getString(R.string.kLoadControlAutoRestart) + "=0";
            }
            if(pendingCommands.contains(context.getString(R.string.kLoadControlRestartWFP))){
                if(loadControlWFPFlag){
                    requestCommand = requestCommand + "&" + context.getString(R.string.kLoadControlRestartWFP) + "=1";
                } else {
                    requestCommand = requestCommand + "&" + context.getString(R.string.kLoadControlRestartWFP) + "=0";
                }
            }
        }
        if(pendingCommands.contains(context.getString(R.string.kLoadControlIgnoreTimedCmds))){
            if(ignoreTimedCommands){
                requestCommand = requestCommand + "&" + context.getString(R.string.kLoadControlIgnoreTimedCmds) + "=1";
            } else {
                requestCommand = requestCommand + "&" + context.getString(R.string.kLoadControlIgnoreTimedCmds) + "=0";
            }
        }
        if(pendingCommands.contains(context.getString(R.string.kLoadControlAutoStop))){
            if(loadControlAutoStop){
                requestCommand = requestCommand + "&" + context.getString(R.string.kLoadControlAutoStop) + "=1";
            } else {
                requestCommand = requestCommand + "&" + context.getString(R.string.kLoadControlAutoStop) + "=0";
            }
        }
        // The os and app-version parameters close every request. The new API also gets the token
        // and the SEND_NEW_API_COMMAND_REQUEST type; the old API uses SEND_COMMAND_REQUEST.
        requestCommand = requestCommand + "&os=droid&v=1.25.41";
        if(applicationContext.useNewAPI(unitType, -1)) {
            requestCommand = requestCommand + "&token=" + applicationContext.token;
            this.assignJSONParametersFromRequest(requestCommand, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
        } else {
            assignParametersFromRequest(requestCommand, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
        }
    }

    /**
     * Turns an immediate timed command into pending keys and sends them through
     * sendPendingCommands. A start adds the start key, a direction entry from startSide when the
     * unit has start direction, and the wait-for-pressure key only with a pressure sensor, w2cp
     * set and version 38 or later. Command types other than start and stop send a request with no
     * command keys.
     */
    public void sendImmediateTimedCommand(TimedCommand thisCommand) {
        ArrayList<String> pendingCommands = new ArrayList<>();
        if(thisCommand.type == RenraRenApplication.pendingCommandType.PC_START_NOW){
            pendingCommands.add(context.getString(R.string.kPCStart));
            if (this.hasStartDir) {
                switch (thisCommand.startSide) {
                    case FORWARD_DRY:
                    case FORWARD_WET:
                    case FORWARD_ONLY:
                        pendingCommands.add(RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD.toString());
                        break;
                    case REVERSE_DRY:
                    case REVERSE_WET:
                    case REVERSE_ONLY:
                        pendingCommands.add(RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE.toString());
                        break;
                    default:
                        break;
                }
            }
            if (this.hasPressureSensor() && this.w2cp && this.version >= 38) {
                pendingCommands.add(context.getString(R.string.kPCWaitForPressure));
                // The field is set before sending because sendPendingCommands reads
                // waitForPressure from the unit, not from the command.
                this.waitForPressure = thisCommand.waitForPressure;
            }
        } else if(thisCommand.type == RenraRenApplication.pendingCommandType.PC_STOP_NOW){
            pendingCommands.add(context.getString(R.string.kPCStop));
        }
        this.sendPendingCommands(pendingCommands);
    }

    /**
     * Old-API start. Every option shares serial, cmd, tnl and uid, then the ext and timing
     * parameters depend on startOption, and d carries the current UNIX time. The date is read in
     * the unit's timezone and is the current time when startDate is null.
     */
    public void sendStartCommand(RenraRenApplication.startCommandOption startOption, RenraRenApplication.startSideType startSide, Date startDate) {
        String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
        String requestCommand = context.getString(R.string.sendFCCommandURL) + this.serial + "&cmd=130&tnl=" + this.tnlstart;
        requestCommand = requestCommand + "&uid=" + userID;
        Calendar theDate = Calendar.getInstance(timezone);
        if (startDate != null) {
            theDate.setTime(startDate);
        }
        switch (startOption) {
            case START_NOW:
                requestCommand = requestCommand + "&ext=1";
                break;
            case START_FORWARD:
                // Units with sim_dir_start 1 take the alternate ext code for each direction, 11 or
                // 12 instead of 9 or 10.
                if (this.sim_dir_start != 1) {
                    requestCommand = requestCommand + "&ext=9&v=" + this.version;
                } else {
                    requestCommand = requestCommand + "&ext=11&v=" + this.version;
                }
                break;
            case START_REVERSE:
                if (this.sim_dir_start != 1) {
                    requestCommand = requestCommand + "&ext=10&v=" + this.version;
                } else {
                    requestCommand = requestCommand + "&ext=12&v=" + this.version;
                }
                break;
            case START_ONCE:
                // Calendar months are zero-based, hence the +1: 5 March at 14:07 sends start_m=3,
                // start_d=5, start_hr=14 and start_min=7. START_ALWAYS below sends only hour and
                // minute.
                requestCommand = requestCommand + "&ext=1&v=" + this.version + "&start_timing=1";
                requestCommand = requestCommand + "&start_m=" + (theDate.get(Calendar.MONTH) + 1) + "&start_d=" + theDate.get(Calendar.DATE) + "&start_hr=" + theDate.get(Calendar.HOUR_OF_DAY) + "&start_min=" + theDate.get(Calendar.MINUTE);
                break;
            case START_ALWAYS:
                requestCommand = requestCommand + "&ext=1&v=" + this.version + "&start_timing=2";
                requestCommand = requestCommand + "&start_hr=" + theDate.get(Calendar.HOUR_OF_DAY) + "&start_min=" + theDate.get(Calendar.MINUTE);
                break;
            default:
                break;
        }
        // From version 38, a pending wait-for-pressure is sent as w2cp=1 and then cleared, so it
        // applies to this start only.
        if (this.version >= 38) {
            if (this.waitForPressure) {
                requestCommand = requestCommand + "&w2cp=1";
                this.waitForPressure = false;
            }
        }
        requestCommand = requestCommand + "&d=" + RenraRenApplication.getUNIXTimeString();
        this.assignParametersFromRequest(requestCommand, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
    }

    /**
     * requestedValues is positional: 0 speed table (Integer), 1 duty cycle (Double), 2 and 3
     * endgun and endgun 2 tables (Integer), 4 direction option, 5 stop enabled and 6 repeat
     * (Boolean), 7 stop angle (Double), 8 wait for pressure (Boolean). Mostly only changed
     * settings are added, but dir and w2cp are sent in every case.
     */
    public void sendCustomStartCommand(ArrayList<Object> requestedValues) {
        String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
        String requestCommand = context.getString(R.string.sendFCMultiCommandURL) + this.serial;
        requestCommand = requestCommand + "&uid=" + userID;
        if (this.hasSpeedControl) {
            //Check if speed table changed
            int requestedSpeedTabNum = (Integer)requestedValues.get(0);
            // The duty cycle and later the stop angle are truncated to int, so 45.9 becomes 45.
            int requestedDutyCycle = (int)((Double)requestedValues.get(1)).doubleValue();
            // A changed table sends spd and dc, with dc left empty unless the new table is 6. An
            // unchanged table 6 sends spd=6 only when the duty cycle differs from that table's
            // first speed.
            if (requestedSpeedTabNum != this.activeSpeedTable) {
                requestCommand = requestCommand + "&spd=" + requestedSpeedTabNum;
                if (requestedSpeedTabNum == 6) {
                    requestCommand = requestCommand + "&dc=" + requestedDutyCycle;
                } else {
                    requestCommand = requestCommand + "&dc=";
                }
            } else {
                if (requestedSpeedTabNum == 6) {
                    SpeedTable dcTable = (SpeedTable) this.getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED, 6);
                    if (dcTable != null && requestedDutyCycle != dcTable.speeds[0]) {
                        requestCommand = requestCommand + "&spd=6&dc=" + requestedDutyCycle;
                    }
                }
            }
        }
        if (this.hasEndgunControl) {
            int requestedEndgunTabNum = (Integer)requestedValues.get(2);
            if (requestedEndgunTabNum != this.activeEndgunTable) {
                requestCommand = requestCommand + "&eg=" + requestedEndgunTabNum;
            }
        }
        if (this.hasEndgun2Control) {
            int requestedEndgun2TabNum = (Integer)requestedValues.get(3);
            if (requestedEndgun2TabNum != this.activeEndgun2Table) {
                requestCommand = requestCommand + "&eg2=" + requestedEndgun2TabNum;
            }
        }
        RenraRenApplication.startDirectionOption requestedDirection = (RenraRenApplication.startDirectionOption)requestedValues.get(4);
        if (requestedDirection == RenraRenApplication.startDirectionOption.OPTION_REVERSE) {
            requestCommand = requestCommand + "&dir=2";
        } else {
            requestCommand = requestCommand + "&dir=1";
        }
        int requestedStopAngle = (int)((Double)requestedValues.get(7)).doubleValue();
        // A stopAtAngle of -1 means no stop is set, and then a stop is sent only if one is
        // requested. With a stop already set, a requested stop is sent only when its angle
        // differs, and turning the stop off sends stop=400.
        if (stopAtAngle == -1) {
            // Boolean entries are compared with == Boolean.TRUE, which matches autoboxed true and
            // Boolean.valueOf(true) but not an instance made with new Boolean(true).
            if (requestedValues.get(5) == Boolean.TRUE) {
                requestCommand = requestCommand + "&stop=" + requestedStopAngle;
                if (requestedValues.get(6) == Boolean.TRUE) {
                    requestCommand = requestCommand + "&per=1";
                }
            }
        } else {
            if (requestedValues.get(5) == Boolean.TRUE) {
                if (requestedStopAngle != stopAtAngle) {
                    requestCommand = requestCommand + "&stop=" + requestedStopAngle;
                    if (requestedValues.get(6) == Boolean.TRUE) {
                        requestCommand = requestCommand + "&per=1";
                    }
                }
            } else {
                requestCommand = requestCommand + "&stop=400";
            }
        }
        if (requestedValues.get(8) == Boolean.TRUE) {
            requestCommand = requestCommand + "&w2cp=1";
        } else {
            requestCommand = requestCommand + "&w2cp=0";
        }
        this.assignParametersFromRequest(requestCommand, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
    }

    /**
     * Old-API stop. ext and timing depend on stopOption, as in sendStartCommand. angle is used
     * only by the two stop-at-angle options, and the repeating one adds per=1.
     */
    public void sendStopCommand(RenraRenApplication.stopCommandOption stopOption, Date stopDate, int angle) {
        String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
        String requestCommand = context.getString(R.string.sendFCCommandURL) + this.serial + "&cmd=130&tnl=" + this.tnlstart;
        requestCommand = requestCommand + "&uid=" + userID;
        Calendar theDate = Calendar.getInstance(timezone);
        if (stopDate != null) {
            theDate.setTime(stopDate);
        }
        switch (stopOption) {
            case STOP_NOW:
                requestCommand = requestCommand + "&ext=2";
                break;
            case STOP_ONCE:
                requestCommand = requestCommand + "&ext=14&v=" + this.version + "&stop_timing=1";
                // Month is shifted by one as in sendStartCommand; STOP_ALWAYS sends only hour and
                // minute.
                requestCommand = requestCommand + "&stop_m=" + (theDate.get(Calendar.MONTH) + 1) + "&stop_d=" + theDate.get(Calendar.DATE) + "&stop_hr="+ theDate.get(Calendar.HOUR_OF_DAY) + "&stop_min=" + theDate.get(Calendar.MINUTE);
                break;
            case STOP_ALWAYS:
                requestCommand = requestCommand + "&ext=14&v=" + this.version + "&stop_timing=0";
                requestCommand = requestCommand + "&stop_hr=" + theDate.get(Calendar.HOUR_OF_DAY) + "&stop_min=" + theDate.get(Calendar.MINUTE);
                break;
            case STOP_AT_ANGLE:
                requestCommand = requestCommand + "&ext=13&v=" + this.version + "&para=" + angle;
                break;
            case STOP_AT_ANGLE_ALWAYS:
                requestCommand = requestCommand + "&ext=13&v=" + this.version + "&para=" + angle + "&per=1";
                break;
            default:
                break;
        }
        requestCommand = requestCommand + "&d=" + RenraRenApplication.getUNIXTimeString();
        this.assignParametersFromRequest(requestCommand, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
    }

    /**
     * With rndir set, code 26 is sent and goForward is ignored; otherwise 3 means forward and 4
     * reverse.
     */
    public void sendChangeDirCommand(boolean goForward) {
        String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
        int requestedDirection;
        if (this.rndir) {
            requestedDirection = 26;
        } else {
            if (goForward) {
                requestedDirection = 3;
            } else {
                requestedDirection = 4;
            }
        }
        String requestCommand = context.getString(R.string.sendFCCommandURL) + this.serial + "&cmd=130";
        requestCommand = requestCommand + "&uid=" + userID;
        requestCommand = requestCommand + "&ext=" + requestedDirection + "&v=" + this.version;
        requestCommand = requestCommand + "&d=" + RenraRenApplication.getUNIXTimeString();
        this.assignParametersFromRequest(requestCommand, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
    }

    /**
     * Tables numbered 10 and up, the big tables, go through sendBigSpeedTable. The rest are sent
     * here with power, user id, tnl, a timestamp and a direction. The table's own direction is
     * used only with directional control and a known direction; otherwise it is 0.
     */
    public void sendSpeedTable(SpeedTable table, boolean isPartial) {
        String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
        if (table.index >= 10) {
            this.sendBigSpeedTable(table, isPartial);
        } else {
            String requestCommand = context.getString(R.string.sendSpeedTableURL) + this.serial;
            requestCommand = requestCommand + "&cp=" + power.toInt();
            requestCommand = requestCommand + "&uid=" + userID;
            requestCommand = requestCommand + "&fc=1&tnl=" + tnlstart + "&d=" + RenraRenApplication.getUNIXTimeString();
            if (this.hasDirectionalSpeedControl) {
                if (table.direction != RenraRenApplication.directionStatus.DIRECTION_IDLE && table.direction != RenraRenApplication.directionStatus.DIRECTION_UNKNOWN) {
                    requestCommand = requestCommand + "&dir=" + table.direction.toInt();
                } else {
                    requestCommand = requestCommand + "&dir=0";
                }
            } else {
                requestCommand = requestCommand + "&dir=0";
            }
            DecimalFormat twoDecimalFormatter = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
            DecimalFormat oneDecimalFormatter = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
            DecimalFormat noDecimalFormatter = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
            // Angles use one decimal when the table has fractional angles, otherwise none, and
            // speeds follow the same rule. Entry 0 with start 0, stop 90.5 and speed 50, on a
            // table with fractional angles but whole speeds, gives
            // start0=0.0&stop0=90.5&speed0=50.
            DecimalFormat dateFormatter = (table.hasFractionalAngles) ? oneDecimalFormatter : noDecimalFormatter;
            DecimalFormat speedFormatter = (table.hasFractionalSpeeds) ? oneDecimalFormatter : noDecimalFormatter;
            if (table.hasBaseRate) {
                // The base rate always has two decimals, so 1.5 is sent as 1.50.
                requestCommand = requestCommand + "&base=1&baseinches=" + twoDecimalFormatter.format(table.currentBaseRate);
            }
            // save=0 marks a partial upload and save=1 a complete one.
            requestCommand = requestCommand + "&save=" + (isPartial ? 0 : 1);
            // Only the first numEntries rows are sent, indexed from 0.
            for (int i = 0; i < table.numEntries; i++) {
                requestCommand = requestCommand + "&start" + i + "=" + dateFormatter.format(table.starts[i]);
                requestCommand = requestCommand + "&stop" + i + "=" + dateFormatter.format(table.stops[i]);
                requestCommand = requestCommand + "&speed" + i + "=" + speedFormatter.format(table.speeds[i]);
            }
            requestCommand = requestCommand + "&sel=" + table.index;
            requestCommand = requestCommand + "&os=droid&v=1.25.41";
            this.assignParametersFromRequest(requestCommand, RenraRenApplication.requestType.SEND_TABLE_REQUEST);
        }
    }

    /**
     * Same query layout as sendSpeedTable minus speeds, direction and base rate; the formatter
     * again follows hasFractionalAngles.
     */
    public void sendEndgunTable(EndgunTable table) {
        String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
        String requestCommand = context.getString(R.string.sendEndgunTableURL) + this.serial;
        requestCommand = requestCommand + "&cp=" + power.toInt();
        requestCommand = requestCommand + "&uid=" + userID;
        requestCommand = requestCommand + "&fc=1&tnl=" + this.tnlstart + "&d=" + RenraRenApplication.getUNIXTimeString();
        DecimalFormat oneDecimalFormatter = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        DecimalFormat noDecimalFormatter = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
        DecimalFormat formatter = (table.hasFractionalAngles) ? oneDecimalFormatter : noDecimalFormatter;
        for (int i = 0; i < table.numEntries; i++) {
            requestCommand = requestCommand + "&start" + i + "=" + formatter.format(table.starts[i]);
            requestCommand = requestCommand + "&stop" + i + "=" + formatter.format(table.stops[i]);
        }
        requestCommand = requestCommand + "&sel=" + table.index;
        requestCommand = requestCommand + "&os=droid&v=1.25.41";
        this.assignParametersFromRequest(requestCommand, RenraRenApplication.requestType.SEND_TABLE_REQUEST);
    }

    /**
     * Identical to sendEndgunTable except for the endpoint resource it starts from.
     */
    public void sendEndgun2Table(EndgunTable table) {
        String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
        String requestCommand = context.getString(R.string.sendEndgun2TableURL) + this.serial;
        requestCommand = requestCommand + "&cp=" + power.toInt();
        requestCommand = requestCommand + "&uid=" + userID;
        requestCommand = requestCommand + "&fc=1&tnl=" + this.tnlstart + "&d=" + RenraRenApplication.getUNIXTimeString();
        DecimalFormat oneDecimalFormatter = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        DecimalFormat noDecimalFormatter = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
        DecimalFormat formatter = (table.hasFractionalAngles) ? oneDecimalFormatter : noDecimalFormatter;
        for (int i = 0; i < table.numEntries; i++) {
            requestCommand = requestCommand + "&start" + i + "=" + formatter.format(table.starts[i]);
            requestCommand = requestCommand + "&stop" + i + "=" + formatter.format(table.stops[i]);
        }
        requestCommand = requestCommand + "&sel=" + table.index;
        requestCommand = requestCommand + "&os=droid&v=1.25.41";
        this.assignParametersFromRequest(requestCommand, RenraRenApplication.requestType.SEND_TABLE_REQUEST);
    }

    /**
     * Pattern "#.000000000000" gives twelve decimals and drops a leading zero: 0.5 becomes
     * .500000000000 and -98.25 becomes -98.250000000000. US symbols keep the point as decimal
     * separator.
     */
    public void sendLateralCoordinate(double lat, double lng) {
        String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
        DecimalFormat coordFormatter = new DecimalFormat("#.000000000000", new DecimalFormatSymbols(Locale.US));
        String latString = coordFormatter.format(lat);
        String lngString = coordFormatter.format(lng);
        String requestCommand = context.getString(R.string.sendLateralCoordsURL) + this.serial + "&fc=1";
        requestCommand = requestCommand + "&uid=" + userID;
        requestCommand = requestCommand + "&lat=" + latString + "&lng=" + lngString;
        requestCommand = requestCommand + "&d=" + RenraRenApplication.getUNIXTimeString();
        this.assignParametersFromRequest(requestCommand, RenraRenApplication.requestType.SEND_LATERAL_COORDS_REQUEST);
    }

    /**
     * Clears a scheduled start by sending start_timing=3 with ext=1.
     */
    public void sendClearStart() {
        String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
        String requestCommand = context.getString(R.string.sendFCCommandURL) + this.serial + "&cmd=130&tnl=" + this.tnlstart;
        requestCommand = requestCommand + "&uid=" + userID;
        requestCommand = requestCommand + "&ext=1&v=" + this.version + "&start_timing=3";
        requestCommand = requestCommand + "&d=" + RenraRenApplication.getUNIXTimeString();
        this.assignParametersFromRequest(requestCommand, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
    }

    /**
     * Clears a scheduled stop by sending stop_timing=2 with ext=14.
     */
    public void sendClearStop() {
        String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
        String requestCommand = context.getString(R.string.sendFCCommandURL) + this.serial + "&cmd=130&tnl=" + this.tnlstart;
        requestCommand = requestCommand + "&uid=" + userID;
        requestCommand = requestCommand + "&ext=14&v=" + this.version + "&stop_timing=2";
        requestCommand = requestCommand + "&d=" + RenraRenApplication.getUNIXTimeString();
        this.assignParametersFromRequest(requestCommand, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
    }

    /**
     * Clears the stop angle with ext=13: para=99999 on a lateral and para=400 on a circle.
     */
    public void sendClearStopAngle() {
        String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
        String requestCommand = context.getString(R.string.sendFCCommandURL) + this.serial + "&cmd=130&tnl=" + this.tnlstart;
        requestCommand = requestCommand + "&uid=" + userID;
        if (this.lateral != RenraRenApplication.lateralType.CIRCLE) {
            requestCommand = requestCommand + "&ext=13&para=99999";
        } else {
            requestCommand = requestCommand + "&ext=13&para=400";
        }
        requestCommand = requestCommand + "&d=" + RenraRenApplication.getUNIXTimeString();
        this.assignParametersFromRequest(requestCommand, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
    }

    /**
     * Uses the lateral-coordinates request type, so the reply goes through the same handling as
     * sendLateralCoordinate.
     */
    public void sendClearLateralCoordinates() {
        String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
        String requestCommand = context.getString(R.string.clearLateralCoordURL) + this.serial + "&fc=1&d=" + RenraRenApplication.getUNIXTimeString();
        requestCommand = requestCommand + "&uid=" + userID;
        this.assignParametersFromRequest(requestCommand, RenraRenApplication.requestType.SEND_LATERAL_COORDS_REQUEST);
    }

    /**
     * Only relay.state is read: true sends code 56 and false sends 55, whichever relay object is
     * passed.
     */
    public void sendRelayCommand(Relay relay) {
        String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
        String requestCommand = context.getResources().getString(R.string.sendFCCommandURL) + this.serial + "&cmd=130";
        requestCommand = requestCommand + "&uid=" + userID;
        int relayNum;
        if (relay.state) {
            relayNum = 56;
        } else {
            relayNum = 55;
        }
        requestCommand = requestCommand + "&ext=" + relayNum + "&v=" + this.version;
        requestCommand = requestCommand + "&d=" + RenraRenApplication.getUNIXTimeString();
        this.assignParametersFromRequest(requestCommand, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
    }

    /**
     * Renaming resends the whole main configuration, alias included.
     */
    public void sendAliasTrigger() {
        this.sendMainConfig();
    }

    /**
     * With the new API, sendNewAPIMainConfig does the work. The old API uses its own key names:
     * pivot_length for every layout, full_hour and full_min separately, psil, psih, pres_type,
     * eg_length, hydro_trm, ext2 and gpm. It has no road angle, endgun flow or yearly allotment.
     */
    public void sendMainConfig() {
        RenraRenApplication applicationContext = (RenraRenApplication) context.getApplicationContext();
        String userID = applicationContext.userID;

        if(applicationContext.useNewAPI(unitType, -1)) {
            this.sendNewAPIMainConfig();
            return;
        }
        DecimalFormat mainConfigOneDecimalFormatter = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
        DecimalFormat mainConfigTwoDecimalFormatter = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
        String mainConfigRequest = context.getString(R.string.sendFCMainConfigURL) + this.serial;
        mainConfigRequest = mainConfigRequest + "&uid=" + userID;
        DecimalFormat coordFormatter = new DecimalFormat("0.00000000000000", new DecimalFormatSymbols(Locale.US));
        if (lateral == RenraRenApplication.lateralType.CIRCLE) {
            mainConfigRequest = mainConfigRequest + "&lat=" + coordFormatter.format(latitude) + "&lng=" + coordFormatter.format(longitude);
        } else {
            mainConfigRequest = mainConfigRequest + "&lat1=" + coordFormatter.format(cornerCoords[0].getLatitude()) + "&lng1=" + coordFormatter.format(cornerCoords[0].getLongitude());
            mainConfigRequest = mainConfigRequest + "&lat2=" + coordFormatter.format(cornerCoords[1].getLatitude()) + "&lng2=" + coordFormatter.format(cornerCoords[1].getLongitude());
            mainConfigRequest = mainConfigRequest + "&lat3=" + coordFormatter.format(cornerCoords[2].getLatitude()) + "&lng3=" + coordFormatter.format(cornerCoords[2].getLongitude());
            mainConfigRequest = mainConfigRequest + "&lat4=" + coordFormatter.format(cornerCoords[3].getLatitude()) + "&lng4=" + coordFormatter.format(cornerCoords[3].getLongitude());
        }
        mainConfigRequest = mainConfigRequest + "&alias=" + Uri.encode(alias);
        mainConfigRequest = mainConfigRequest + "&pivot_length=" + mainConfigOneDecimalFormatter.format(pivotLength);
        mainConfigRequest = mainConfigRequest + "&lateral=" + lateral.toInt();
        mainConfigRequest = mainConfigRequest + "&pivot_type=" + pivotType.toInt();
        mainConfigRequest = mainConfigRequest + "&full_hour=" + fullHr + "&full_min=" + fullMin;
        AnalogSensor pressureSensor = analogSensors[0];
        // As in the new-API sender, the triggers come from analogSensors[0] in Double's own string
        // form.
        mainConfigRequest = mainConfigRequest + "&psil=" + pressureSensor.lowTrigger + "&psih=" + pressureSensor.highTrigger;
        mainConfigRequest = mainConfigRequest + "&zpsi=" + mainConfigTwoDecimalFormatter.format(zpsi);
        mainConfigRequest = mainConfigRequest + "&pres_type=" + this.getPressureSensorURLIdentifier();
        mainConfigRequest = mainConfigRequest + "&eg_length=" + mainConfigOneDecimalFormatter.format(endgunLength);
        mainConfigRequest = mainConfigRequest + "&min_angle=" + mainConfigOneDecimalFormatter.format(min_angle);
        mainConfigRequest = mainConfigRequest + "&max_angle=" + mainConfigOneDecimalFormatter.format(max_angle);
        mainConfigRequest = mainConfigRequest + "&zoom=14";
        mainConfigRequest = mainConfigRequest + "&hydro_trm=" + this.getDigitalSensorURLIdentifierForInput(1);
        mainConfigRequest = mainConfigRequest + "&ext2=" + this.getDigitalSensorURLIdentifierForInput(2);
        mainConfigRequest = mainConfigRequest + "&gpm=" + flowRate;
        int srse = this.srse ? 1 : 0;
        mainConfigRequest = mainConfigRequest + "&srse=" + srse;
        int wre = this.wre ? 1 : 0;
        mainConfigRequest = mainConfigRequest + "&wre=" + wre;
        int w2cp = this.w2cp ? 1 : 0;
        mainConfigRequest = mainConfigRequest + "&w2cp=" + w2cp;
        mainConfigRequest = mainConfigRequest + "&dcp=" + this.dutyCyclePeriod.toInt();
        if (relay2.controlType != RenraRenApplication.relayControlType.RELAY_CONTROL_NONE) {
            mainConfigRequest = mainConfigRequest + "&eg2p=" + this.getRelay2ControlIdentifier();
            mainConfigRequest = mainConfigRequest + "&eg2pname=" + Uri.encode(relay2.alias);
        }

        mainConfigRequest = mainConfigRequest + "&os=droid&v=1.25.41";
        this.assignParametersFromRequest(mainConfigRequest, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
    }

    /**
     * The new API has its own reading request; the old API sends cmd=123 with a timestamp.
     */
    public void sendReadingRequest() {
        RenraRenApplication applicationContext = (RenraRenApplication) context.getApplicationContext();
        String userID = applicationContext.userID;

        if(applicationContext.useNewAPI(unitType, -1)) {
            this.sendNewAPIReadingRequest();
            return;
        }

        String readingCommand = context.getString(R.string.sendFCCommandURL) + this.serial;
        readingCommand = readingCommand + "&uid=" + userID;
        readingCommand = readingCommand + "&cmd=123&d=" + RenraRenApplication.getUNIXTimeString();
        readingCommand = readingCommand + "&os=droid&v=1.25.41";
        this.assignParametersFromRequest(readingCommand, RenraRenApplication.requestType.SEND_READING_REQUEST);
    }

    /**
     * Applies FieldCommander limits after the inherited permissions. Order matters, because later
     * rules here override earlier ones.
     */
    public void setPermissions(){
        super.setPermissions();
        if (this.version < 5){
            this.hasStartDir = false;
        }
        if (this.tnlstart == 1){
            this.hasStartDir = false;
        }
        if (rndir) this.hasStartDir = false;
        // sim_dir_start 1 turns start direction back on even when version, tnlstart or rndir
        // turned it off above, and it removes plain start and start time.
        if (this.sim_dir_start == 1){
            this.hasStart = false;
            this.hasStartTime = false;
            this.hasStartDir = true;
        }
        // Laterals gain the stop angle from version 41.
        if (this.lateral != RenraRenApplication.lateralType.CIRCLE && this.version >= 41) {
            this.hasStopAngle = true;
        }
        // Change direction is removed for sim_dir_start 1 or 2, for tnlstart 1, and for cdas 1
        // unless sim_dir_start is 1.
        if (this.sim_dir_start == 1 || this.sim_dir_start == 2){
            this.hasChangeDir = false;
        }
        if (this.tnlstart == 1){
            this.hasChangeDir = false;
        }
        if (this.cdas == 1 && this.sim_dir_start != 1){
            this.hasChangeDir = false;
        }

        // Below version 6 all speed and endgun control goes and both relays are set to no control
        // and disabled.
        if (this.version < 6) {
            this.hasSpeedControl = false;
            this.hasEndgunControl = false;
            this.hasEndgun2Control = false;
            this.relay1.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_NONE;
            this.relay1.disabledFlag = true;
            this.relay2.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_NONE;
            this.relay2.disabledFlag = true;
        } else if (bigSpeedFlag) {
            this.hasBigSpeedTables = true;
        }
    }

    /**
     * With no command abilities loaded, nothing can be controlled. Only relay 2 in "other" mode
     * can be, and then it follows hasEndgun2Control; every other relay returns false.
     */
    public boolean allowsControlOfRelay(int relayNum) {
        if (this.cmdAbilities == null) {
            return false;
        }
        boolean allowControl = false;
        if (relayNum == 2 && relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER) {
            allowControl = this.hasEndgun2Control;
        }
        return allowControl;
    }

    /**
     * Laterals and TL pivots show ipm as a whole number with grouping (1234.6 becomes 1,235) plus
     * a unit label, centimetres per minute when metric. Circles show pivotSpeed with one decimal
     * and a percent sign (45 becomes 45.0%). These formatters use the default locale's symbols.
     */
    public String getSpeedString() {
        DecimalFormat oneDecimalFormatter = new DecimalFormat("#,##0");
        DecimalFormat ipmFormatter = new DecimalFormat("#,##0.0");
        String units;
        if (this.pivotType == RenraRenApplication.pivotTypeNumber.TL_PIVOT || this.lateral != RenraRenApplication.lateralType.CIRCLE) {
            units = RenraRenApplication.englishUnitType.ENGLISH_UNIT_IPM.toString(context);
            if (this.shouldDisplayMetricUnits()) units = RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETERS_PER_MINUTE.toString(context);
            return oneDecimalFormatter.format(this.getIpm()) + units;

        } else {
            return ipmFormatter.format(this.pivotSpeed) + "%";
        }
    }

    /**
     * Starts from the inherited text and replaces it with the sensor's own text when the pressure
     * sensor does not show a number, e.g. a switch state.
     */
    public String getPressureString() {
        String pres_str = super.getPressureString();
        if (analogSensors != null && analogSensors.length > 0) {
            AnalogSensor presSensor = analogSensors[0];
            if (presSensor != null && !presSensor.showsNumericValue(0)) {
                pres_str = presSensor.getNonNumericValueString(0);
            }
        }
        return pres_str;
    }

    /**
     * The argument is cast to Integer, so callers must pass an int or Integer; any other type
     * throws ClassCastException. Codes 0, 1, 4, 5, 6, 7 and 8 are mapped, and any other code, 2 or
     * 3 for instance, becomes ANALOG_NONE.
     */
    public RenraRenApplication.analogSensorType assignAnalogSensorType(Object integerValue) {
        int intVal = (Integer)integerValue;
        RenraRenApplication.analogSensorType analogType = RenraRenApplication.analogSensorType.ANALOG_NONE;
        switch(intVal){
            case 0:
                analogType = RenraRenApplication.analogSensorType.ANALOG_NONE;
                break;
            case 1:
                analogType = RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER_100;
                break;
            case 4:
                analogType = RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER_200;
                break;
            case 5:
                analogType = RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER_250;
                break;
            case 6:
                analogType = RenraRenApplication.analogSensorType.ANALOG_PRESSURE_SWITCH;
                break;
            case 7:
                analogType = RenraRenApplication.analogSensorType.ANALOG_IRROMETER_200;
                break;
            case 8:
                analogType = RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER_VALLEY;
                break;
        }
        return analogType;
    }

    /**
     * Reverse of assignAnalogSensorType for the pressure sensor in slot 0: 6, 7 and 8 are fixed,
     * and the remaining types use analogSensorType.toInt. It reads analogSensors[0], so the
     * sensors must be built.
     */
    public int getPressureSensorURLIdentifier() {
        AnalogSensor pressureSensor = analogSensors[0];
        int sensorIdentifier = 0;
        switch (pressureSensor.type) {
            case ANALOG_PRESSURE_SWITCH:
                sensorIdentifier = 6;
                break;
            case ANALOG_IRROMETER_200:
                sensorIdentifier = 7;
                break;
            case ANALOG_TRANSDUCER_VALLEY:
                sensorIdentifier = 8;
                break;
            case ANALOG_NONE:
            case ANALOG_TRANSDUCER_100:
            case ANALOG_TRANSDUCER_200:
            case ANALOG_TRANSDUCER_250:
                sensorIdentifier = RenraRenApplication.analogSensorType.toInt(pressureSensor.type);
                break;
            default:
                break;
        }
        return sensorIdentifier;
    }

    /**
     * Input 1 accepts codes 0, 1 and 2; anything else is DIGITAL_NONE.
     */
    public RenraRenApplication.digitalSensorType assignDigital1SensorType(int integerValue) {
        RenraRenApplication.digitalSensorType digitalType = RenraRenApplication.digitalSensorType.DIGITAL_NONE;
        switch (integerValue) {
            case 0:
                digitalType = RenraRenApplication.digitalSensorType.DIGITAL_NONE;
                break;
            case 1:
                digitalType = RenraRenApplication.digitalSensorType.DIGITAL_TL_HYDRAULIC;
                break;
            case 2:
                digitalType = RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET;
                break;
        }
        return digitalType;
    }

    /**
     * Input 2 accepts codes 0, 2 and 4 and has no hydraulic option; anything else is DIGITAL_NONE.
     */
    public RenraRenApplication.digitalSensorType assignDigital2SensorType(int integerValue) {
        RenraRenApplication.digitalSensorType digitalType = RenraRenApplication.digitalSensorType.DIGITAL_NONE;
        switch (integerValue) {
            case 0:
                digitalType = RenraRenApplication.digitalSensorType.DIGITAL_NONE;
                break;
            case 2:
                digitalType = RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET;
                break;
            case 4:
                digitalType = RenraRenApplication.digitalSensorType.DIGITAL_ET_GAGE;
                break;
        }
        return digitalType;
    }

    /**
     * Input 1 reads slot 0 and any other number reads slot 1. The codes 1, 2 and 4 match the ones
     * assignDigital1SensorType and assignDigital2SensorType decode, and unknown types send 0.
     */
    public int getDigitalSensorURLIdentifierForInput(int inputNumber) {
        DigitalSensor activeSensor = null;
        if (inputNumber == 1) {
            activeSensor = digitalSensors[0];
        } else {
            activeSensor = digitalSensors[1];
        }
        int sensorIdentifier = 0;
        switch (activeSensor.type) {
            case DIGITAL_TL_HYDRAULIC:
                sensorIdentifier = 1;
                break;
            case DIGITAL_TIPPING_BUCKET:
                sensorIdentifier = 2;
                break;
            case DIGITAL_ET_GAGE:
                sensorIdentifier = 4;
                break;
            case DIGITAL_NONE:
            default:
                sensorIdentifier = 0;
                break;
        }
        return sensorIdentifier;
    }

    /**
     * Pump sends 1 and other sends 2, while endgun 2 and none both send 0.
     */
    public int getRelay2ControlIdentifier() {
        int controlIdentifier = 0;
        switch (relay2.controlType) {
            case RELAY_CONTROL_PUMP:
                controlIdentifier = 1;
                break;
            case RELAY_CONTROL_OTHER:
                controlIdentifier = 2;
                break;
            case RELAY_CONTROL_ENDGUN_2:
            case RELAY_CONTROL_NONE:
            default:
                break;
        }
        return controlIdentifier;
    }

    /**
     * The list always starts with circle, followed by east-west if that is the current layout and
     * north-south in every other case.
     */
    public ArrayList<RenraRenApplication.lateralType> getLateralTypeDisplayArray() {
        ArrayList<RenraRenApplication.lateralType> lateralTypeArray = new ArrayList<>();
        lateralTypeArray.add(RenraRenApplication.lateralType.CIRCLE);
        if (lateral == RenraRenApplication.lateralType.LATERAL_EW) {
            lateralTypeArray.add(RenraRenApplication.lateralType.LATERAL_EW);
        } else {
            lateralTypeArray.add(RenraRenApplication.lateralType.LATERAL_NS);
        }
        return lateralTypeArray;
    }

    /**
     * The input number is clamped into 1..FIELD_COMMANDER_ANALOG_INPUT_SIZE, so 0 becomes 1.
     * View-only users do not get the 250 transducer or the irrometer option; the rest keep the
     * order added below.
     */
    public ArrayList<AnalogSensor> getAnalogSensorOptionsForInput(int inputNumber) {
        inputNumber = Math.max(1, inputNumber);
        inputNumber = Math.min(RenraRenApplication.FIELD_COMMANDER_ANALOG_INPUT_SIZE, inputNumber);
        ArrayList<AnalogSensor> optionsArray = new ArrayList<>();
        AnalogSensor pressureSensor = new AnalogSensor(context, inputNumber);
        pressureSensor.type = RenraRenApplication.analogSensorType.ANALOG_NONE;
        AnalogSensor transducerSensor100 = new AnalogSensor(context, inputNumber);
        transducerSensor100.type = RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER_100;
        AnalogSensor transducerSensor200 = new AnalogSensor(context, inputNumber);
        transducerSensor200.type = RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER_200;
        AnalogSensor transducerSensor250 = new AnalogSensor(context, inputNumber);
        transducerSensor250.type = RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER_250;
        AnalogSensor pressureSwitchSensor = new AnalogSensor(context, inputNumber);
        pressureSwitchSensor.type = RenraRenApplication.analogSensorType.ANALOG_PRESSURE_SWITCH;
        AnalogSensor irrometerSensor200 = new AnalogSensor(context, inputNumber);
        irrometerSensor200.type = RenraRenApplication.analogSensorType.ANALOG_IRROMETER_200;
        AnalogSensor transducerSensorValley = new AnalogSensor(context, inputNumber);
        transducerSensorValley.type = RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER_VALLEY;

        optionsArray.add(pressureSensor);
        optionsArray.add(transducerSensor100);
        optionsArray.add(transducerSensor200);
        if (!isViewOnly()) optionsArray.add(transducerSensor250);
        if (!isViewOnly()) optionsArray.add(irrometerSensor200);
        optionsArray.add(pressureSwitchSensor);
        optionsArray.add(transducerSensorValley);
        return optionsArray;
    }

    /**
     * The input is clamped as for analog options. Input 1 offers hydraulic unless tnlstart is 1,
     * plus bucket, ET gage and none; input 2 offers the same without hydraulic. Any other clamped
     * number gets an empty list.
     */
    public ArrayList<DigitalSensor> getDigitalSensorOptionsForInput(int inputNumber) {
        inputNumber = Math.max(1, inputNumber);
        inputNumber = Math.min(RenraRenApplication.FIELD_COMMANDER_DIGITAL_INPUT_SIZE, inputNumber);
        ArrayList<DigitalSensor> optionsArray = new ArrayList<>();
        DigitalSensor digitalHydroTrimSensor = new DigitalSensor(context, inputNumber);
        digitalHydroTrimSensor.type = RenraRenApplication.digitalSensorType.DIGITAL_TL_HYDRAULIC;
        DigitalSensor tippingBucketSensor = new DigitalSensor(context, inputNumber);
        tippingBucketSensor.type = RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET;
        DigitalSensor etGageSensor = new DigitalSensor(context, inputNumber);
        etGageSensor.type = RenraRenApplication.digitalSensorType.DIGITAL_ET_GAGE;
        DigitalSensor noSensor = new DigitalSensor(context, inputNumber);
        noSensor.type = RenraRenApplication.digitalSensorType.DIGITAL_NONE;

        if (inputNumber == 1) {
            if (this.tnlstart != 1) optionsArray.add(digitalHydroTrimSensor);
            optionsArray.add(tippingBucketSensor);
            optionsArray.add(etGageSensor);
            optionsArray.add(noSensor);
        } else if (inputNumber == 2) {
            optionsArray.add(tippingBucketSensor);
            optionsArray.add(etGageSensor);
            optionsArray.add(noSensor);
        }
        return optionsArray;
    }

    /**
     * The eight periods are listed shortest first.
     */
    public ArrayList<RenraRenApplication.adjustableDutyCycleType> getAdjustableDutyCycleOptions() {
        ArrayList<RenraRenApplication.adjustableDutyCycleType> optionsArray = new ArrayList<>();
        optionsArray.add(RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_30_SEC);
        optionsArray.add(RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_1_MIN);
        optionsArray.add(RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_1_MIN_30_SEC);
        optionsArray.add(RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_2_MIN);
        optionsArray.add(RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_3_MIN);
        optionsArray.add(RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_4_MIN);
        optionsArray.add(RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_5_MIN);
        optionsArray.add(RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_10_MIN);
        return optionsArray;
    }

    /**
     * Offers three relay 2 modes, each with the default alias "<relay_title> 2". The "other"
     * option keeps relay 2's current alias when relay 2 is already in that mode, so editing does
     * not lose the custom name.
     */
    public ArrayList<Relay> getRelay2Options() {
        ArrayList<Relay> relayControlOptions = new ArrayList<>();
        Relay endgunControlOption = new Relay();
        endgunControlOption.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_ENDGUN_2;
        endgunControlOption.alias = context.getString(R.string.relay_title) + " 2";

        Relay pumpControlOption = new Relay();
        pumpControlOption.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_PUMP;
        pumpControlOption.alias = context.getString(R.string.relay_title) + " 2";

        Relay otherControlOption = new Relay();
        otherControlOption.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
        otherControlOption.alias = context.getString(R.string.relay_title) + " 2";
        if (relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER) otherControlOption.alias = relay2.alias;

        relayControlOptions.add(endgunControlOption);
        relayControlOptions.add(pumpControlOption);
        relayControlOptions.add(otherControlOption);

        return relayControlOptions;
    }

    /**
     * Time from angle 0 back to angle 0, as worked out by calculateTimeBetweenAngles.
     */
    public double getCompleteRevolutionTime() {
        return calculateTimeBetweenAngles(0, 0);
    }

    /**
     * Time from the current pivot angle to startAtAngle.
     */
    public double getRemainingRevolutionTime() {
        return calculateTimeBetweenAngles(pivotAngle, startAtAngle);
    }

    /**
     * Draws a 1024-pixel square overlay: a translucent grey wedge over the field's angle range,
     * then a blue wedge between the forward and reverse angles. Canvas arcs start at three o'clock
     * and run clockwise, so 90 is subtracted to put compass 0 at the top. Equal graphical min and
     * max mean a full circle.
     */
    public Bitmap drawDirectionTableOverlayBitmap() {
        float centerPointX = 1024 / 2;
        float centerPointY = 1024 / 2;
        float outerCircleRadius = 1024 / 2;
        Bitmap directionTableBitmap = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
        Canvas directionTableCanvas = new Canvas(directionTableBitmap);

        double minAngle = getGraphicalMin();
        double maxAngle = getGraphicalMax();
        if (minAngle == maxAngle) {
            minAngle = 0.0f;
            maxAngle = 360.0f;
        }

        RectF drawingRect = new RectF();
        drawingRect.set(0, 0, 1024, 1024);
        float angleOffset = 90.0f;
        float arcStart = (float)minAngle - angleOffset;
        float arcDifference = (float)(maxAngle - minAngle);
        float arcLength;
        // A span of 359 or 360 is drawn as a full circle; otherwise it wraps into 0-360. With min
        // 300 and max 60, the difference -240 becomes 120, so the wedge runs clockwise from
        // north-west through north.
        if ((arcDifference == 359) || (arcDifference == 360)) {
            arcLength = 360.0f;
        } else {
            arcLength = (arcDifference + 360.0f) % 360.0f;
        }

        Paint ringPaint = new Paint();
        ringPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.FILL);

        ringPaint.setColor(Color.argb(128, 230, 230, 230));
        directionTableCanvas.drawArc(drawingRect, arcStart, arcLength, true, ringPaint);

        double fwdAngleTemp = fwdAngle;
        double revAngleTemp = revAngle;
        float fwdStartAngle = (float) (fwdAngleTemp - 90);
        float revStartAngle = (float) (revAngleTemp - 90);
        // The blue wedge is drawn only when the two angles differ and direction angles are
        // enabled. It runs clockwise from forward to reverse: forward 30 and reverse 120 start it
        // at -60 with a length of 90.
        if ((fwdStartAngle != revStartAngle) && (directionFrequency != RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED)) {
            ringPaint.setColor(Color.BLUE);
            float angleLength = (revStartAngle - fwdStartAngle + 360.0f) % 360.0f;
            directionTableCanvas.drawArc(drawingRect, fwdStartAngle, angleLength, true, ringPaint);

            // Each yellow line is drawn only for a non-negative angle, since negative values are
            // the unset default from parsing.
            if (fwdAngle >= 0) drawPivotLineAtAngle(directionTableCanvas, fwdAngleTemp, outerCircleRadius, centerPointX, centerPointY, 1, Color.YELLOW);
            if (revAngle >= 0) drawPivotLineAtAngle(directionTableCanvas, revAngleTemp, outerCircleRadius, centerPointX, centerPointY, -1, Color.YELLOW);
        }

        return directionTableBitmap;
    }

    /**
     * Draws the dual-stop overlay on a 1024-pixel square. Laterals get two straight lines across
     * an inset span, and circles get the grey range wedge with red lines at both angles. The lines
     * appear only when dualSISEnabled; a lateral with dual off returns a transparent bitmap.
     */
    public Bitmap drawDualSISOverlayBitmap() {
        float centerPointX = 1024 / 2;
        float centerPointY = 1024 / 2;
        float outerCircleRadius = 1024 / 2;
        // The white stroke is 0.875*512/4 = 112 pixels and the red one 0.65625*512/4 = 84.
        float strokeWidthWhite = 0.875f * (1024 / 2) / 4.0f;
        float strokeWidthRed = 0.65625f * (1024 / 2) / 4.0f;

        Bitmap stopTableBitmap = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
        Canvas stopTableCanvas = new Canvas(stopTableBitmap);

        if (lateral != RenraRenApplication.lateralType.CIRCLE) {
            // With a 512 radius, the line length is 486.4, the span starts at 512 - 0.95*486.4 =
            // 49.92 and is 1.9*486.4 = 924.16 long, ending at 974.08.
            float innerRectLineLength = 0.95f * outerCircleRadius;
            float innerRectStartValue = centerPointY - 0.95f * innerRectLineLength;
            float innerRectEndValue = centerPointY + 0.95f * innerRectLineLength;
            double innerRectLengthNumber = innerRectLineLength * 1.9f;
            double innerRectStartValueNumber = innerRectStartValue;
            RectF drawingRect = new RectF();
            drawingRect.set(0, 0, 1024, 1024);

            if (dualSISEnabled) {
                Paint ringPaint = new Paint();
                ringPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                ringPaint.setStyle(Paint.Style.FILL);
                ringPaint.setColor(Color.argb(128, 230, 230, 230));
                stopTableCanvas.drawRect(drawingRect, ringPaint);

                if (lateral == RenraRenApplication.lateralType.LATERAL_NS) {
                    float lineStartX = innerRectStartValue;
                    float lineEndX = innerRectEndValue;
                    // getLateralPositionValue is divided by 100 and used as a fraction of the
                    // span: 25 gives 49.92 + 231.04 = 280.96, truncated to 280.
                    double normalizedPos1 = getLateralPositionValue(dualSISAngle) / 100.0;
                    float linePos1 = (int) (innerRectStartValueNumber + normalizedPos1 * innerRectLengthNumber);
                    double normalizedPos2 = getLateralPositionValue(dualSISAngle2) / 100.0;
                    float linePos2 = (int) (innerRectStartValueNumber + normalizedPos2 * innerRectLengthNumber);

                    ringPaint.setStyle(Paint.Style.STROKE);
                    ringPaint.setShader(null);
                    ringPaint.setColor(Color.WHITE);
                    ringPaint.setStrokeWidth(strokeWidthWhite);
                    ringPaint.setStrokeCap(Paint.Cap.ROUND);
                    // Each stop line is drawn twice in the same place, first white at 112 and then
                    // red at 84, which leaves a 14-pixel white border on each side with round
                    // caps.
                    stopTableCanvas.drawLine(lineStartX, linePos1, lineEndX, linePos1, ringPaint);
                    ringPaint.setColor(Color.RED);
                    ringPaint.setStrokeWidth(strokeWidthRed);
                    ringPaint.setStrokeCap(Paint.Cap.ROUND);
                    stopTableCanvas.drawLine(lineStartX, linePos1, lineEndX, linePos1, ringPaint);

                    ringPaint.setStyle(Paint.Style.STROKE);
                    ringPaint.setShader(null);
                    ringPaint.setColor(Color.WHITE);
                    ringPaint.setStrokeWidth(strokeWidthWhite);
                    ringPaint.setStrokeCap(Paint.Cap.ROUND);
                    stopTableCanvas.drawLine(lineStartX, linePos2, lineEndX, linePos2, ringPaint);
                    ringPaint.setColor(Color.RED);
                    ringPaint.setStrokeWidth(strokeWidthRed);
                    ringPaint.setStrokeCap(Paint.Cap.ROUND);
                    stopTableCanvas.drawLine(lineStartX, linePos2, lineEndX, linePos2, ringPaint);
                } else {
                    float lineStartY = innerRectStartValue;
                    float lineEndY = innerRectEndValue;
                    double normalizedPos1 = getLateralPositionValue(dualSISAngle) / 100.0;
                    float linePos1 = (int) (innerRectStartValueNumber + normalizedPos1 * innerRectLengthNumber);
                    double normalizedPos2 = getLateralPositionValue(dualSISAngle2) / 100.0;
                    float linePos2 = (int) (innerRectStartValueNumber + normalizedPos2 * innerRectLengthNumber);

                    ringPaint.setStyle(Paint.Style.STROKE);
                    ringPaint.setShader(null);
                    ringPaint.setColor(Color.WHITE);
                    ringPaint.setStrokeWidth(strokeWidthWhite);
                    ringPaint.setStrokeCap(Paint.Cap.ROUND);
                    stopTableCanvas.drawLine(linePos1, lineStartY, linePos1, lineEndY, ringPaint);
                    ringPaint.setColor(Color.RED);
                    ringPaint.setStrokeWidth(strokeWidthRed);
                    ringPaint.setStrokeCap(Paint.Cap.ROUND);
                    stopTableCanvas.drawLine(linePos1, lineStartY, linePos1, lineEndY, ringPaint);

                    ringPaint.setStyle(Paint.Style.STROKE);
                    ringPaint.setShader(null);
                    ringPaint.setColor(Color.WHITE);
                    ringPaint.setStrokeWidth(strokeWidthWhite);
                    ringPaint.setStrokeCap(Paint.Cap.ROUND);
                    stopTableCanvas.drawLine(linePos2, lineStartY, linePos2, lineEndY, ringPaint);
                    ringPaint.setColor(Color.RED);
                    ringPaint.setStrokeWidth(strokeWidthRed);
                    ringPaint.setStrokeCap(Paint.Cap.ROUND);
                    stopTableCanvas.drawLine(linePos2, lineStartY, linePos2, lineEndY, ringPaint);
                }
            }
        } else {
            // Circle branch: the same translucent range wedge and wrap rule as
            // drawDirectionTableOverlayBitmap, drawn whether or not dual stops are on.
            double minAngle = getGraphicalMin();
            double maxAngle = getGraphicalMax();
            if (minAngle == maxAngle) {
                minAngle = 0.0f;
                maxAngle = 360.0f;
            }

            RectF drawingRect = new RectF();
            drawingRect.set(0, 0, 1024, 1024);
            float angleOffset = 90.0f;
            float arcStart = (float)minAngle - angleOffset;
            float arcDiff = (float)(maxAngle - minAngle);
            float arcLength;
            if ((arcDiff == 359) || (arcDiff == 360)) {
                arcLength = 360.0f;
            } else {
                arcLength = (arcDiff + 360.0f) % 360.0f;
            }
            Paint ringPaint = new Paint();
            ringPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            ringPaint.setStyle(Paint.Style.FILL);
            ringPaint.setColor(Color.argb(128, 230, 230, 230));
            stopTableCanvas.drawArc(drawingRect, arcStart, arcLength, true, ringPaint);

            float dual = (float)dualSISAngle;
            float dual2 = (float)dualSISAngle2;
            if (dualSISEnabled) {
                drawPivotLineAtAngle(stopTableCanvas, dual, outerCircleRadius, centerPointX, centerPointY, 0, Color.RED);
                drawPivotLineAtAngle(stopTableCanvas, dual2, outerCircleRadius, centerPointX, centerPointY, 0, Color.RED);
            }
        }
        return stopTableBitmap;
    }

    /**
     * Needs dual stops on, a valid pivot angle and neither position at -1. Each time from
     * calculateTimeBetweenAngles is divided by 60 and truncated before the nearer one wins: 150
     * and 400 give 2 and 6, so 2. A time under 60 truncates to 0, which
     * getMinutesUntilNextStopEvent treats as no event.
     */
    public int getMinutesUntilDualSIS() {
        if (dualSISEnabled && hasValidPivotAngle() && dualSISAngle != -1 && dualSISAngle2 != -1) {
            double firstStopIn = calculateTimeBetweenAngles(pivotAngle, dualSISAngle);
            double secondStopIn = calculateTimeBetweenAngles(pivotAngle, dualSISAngle2);
            return Math.min((int)(firstStopIn / 60), (int)(secondStopIn / 60));
        }
        return 0;
    }

    /**
     * Heading in reverse counts to the forward angle; any other direction counts to the reverse
     * angle. The result is truncated to whole minutes as in getMinutesUntilDualSIS.
     */
    public int getMinutesUntilAutoReverse() {
        if (directionFrequency != RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED && hasValidPivotAngle()) {
            double stopIn;
            if (dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                stopIn = calculateTimeBetweenAngles(pivotAngle, fwdAngle);
            } else {
                stopIn = calculateTimeBetweenAngles(pivotAngle, revAngle);
            }
            return (int)(stopIn / 60);
        }
        return 0;
    }

    /**
     * Smallest non-zero time among the timed stop, the single stop, the dual stops and auto
     * reverse; 0 means no event. With 0, 45 and 30 the result is 30.
     */
    public int getMinutesUntilNextStopEvent() {
        // Each later source replaces the running value only when it is non-zero and either smaller
        // or the first one found.
        int minutesUntilStop = this.getMinutesUntilNextStopCommand();
        int minutesUntilSISEvent = this.getMinutesUntilSIS();
        if (minutesUntilSISEvent != 0) {
            minutesUntilStop = (minutesUntilStop != 0) ? Math.min(minutesUntilStop, minutesUntilSISEvent) : minutesUntilSISEvent;
        }
        int minutesUntilDualSISEvent = this.getMinutesUntilDualSIS();
        if (minutesUntilDualSISEvent != 0) {
            if (minutesUntilStop != 0) {
                minutesUntilStop = Math.min(minutesUntilStop, minutesUntilDualSISEvent);
            } else {
                minutesUntilStop = minutesUntilDualSISEvent;
            }
        }
        int minutesUntilAutoRev = this.getMinutesUntilAutoReverse();
        if (minutesUntilAutoRev != 0) {
            if (minutesUntilStop != 0) {
                minutesUntilStop = Math.min(minutesUntilStop, minutesUntilAutoRev);
            } else {
                minutesUntilStop = minutesUntilAutoRev;
            }
        }
        return minutesUntilStop;
    }

    /**
     * Circle units return the stored angle untouched. Lateral units store feet and convert to
     * metres when metric is shown.
     */
    public double getDualSISDistance() {
        if (lateral == RenraRenApplication.lateralType.CIRCLE) return dualSISAngle;
        double distanceDouble = dualSISAngle;
        if (!this.shouldDisplayMetricUnits()) return distanceDouble;
        return RenraRenApplication.convertValue(distanceDouble, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET, RenraRenApplication.metricUnitType.METRIC_UNIT_METER);
    }

    /**
     * Same rule as getDualSISDistance, for the second position.
     */
    public double getDualSISDistance2() {
        if (lateral == RenraRenApplication.lateralType.CIRCLE) return dualSISAngle2;
        double distanceDouble = dualSISAngle2;
        if (!this.shouldDisplayMetricUnits()) return distanceDouble;
        return RenraRenApplication.convertValue(distanceDouble, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET, RenraRenApplication.metricUnitType.METRIC_UNIT_METER);
    }

    /**
     * Inverse of getDualSISDistance: metric input is converted to feet before it is stored. Circle
     * units ignore the call, so this setter cannot change a circle's stop angle.
     */
    public void setDualSISDistance(double distance) {
        if (lateral == RenraRenApplication.lateralType.CIRCLE) return;
        double distanceDouble = distance;
        if (this.shouldDisplayMetricUnits()) distanceDouble = RenraRenApplication.convertValue(distanceDouble, RenraRenApplication.metricUnitType.METRIC_UNIT_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET);
        dualSISAngle = distanceDouble;
    }

    /**
     * Same rule as setDualSISDistance, for the second position.
     */
    public void setDualSISDistance2(double distance) {
        if (lateral == RenraRenApplication.lateralType.CIRCLE) return;
        double distanceDouble = distance;
        if (this.shouldDisplayMetricUnits()) distanceDouble = RenraRenApplication.convertValue(distanceDouble, RenraRenApplication.metricUnitType.METRIC_UNIT_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET);
        dualSISAngle2 = distanceDouble;
    }

    /**
     * ET is held in inches and converted to centimetres only for metric display; getDayET and
     * getYtdET follow the same rule.
     */
    public double getCurrET() {
        if (!this.shouldDisplayMetricUnits()) return currET;
        return RenraRenApplication.convertValue(currET, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETER);
    }

    public double getDayET()  {
        if (!this.shouldDisplayMetricUnits()) return dayET;
        return RenraRenApplication.convertValue(dayET, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETER);
    }

    public double getYtdET() {
        if (!this.shouldDisplayMetricUnits()) return ytdET;
        return RenraRenApplication.convertValue(ytdET, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETER);
    }

    /**
     * Triggers are held in PSI and converted to bar only for metric display; getPsih follows the
     * same rule.
     */
    public double getPsil() {
        if (!this.shouldDisplayMetricUnits()) return psil;
        return RenraRenApplication.convertValue(psil, RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI, RenraRenApplication.metricUnitType.METRIC_UNIT_BAR);
    }

    public double getPsih() {
        if (!this.shouldDisplayMetricUnits()) return psih;
        return RenraRenApplication.convertValue(psih, RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI, RenraRenApplication.metricUnitType.METRIC_UNIT_BAR);
    }
}
