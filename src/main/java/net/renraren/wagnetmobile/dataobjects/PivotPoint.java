/*
 * Represents one controller unit on top of PivotController. It fills capability flags and
 * pressure-sensor settings from parsed reading and configuration key/value pairs, builds the local
 * speed and endgun tables, and turns user actions into query strings handed to
 * assignParametersFromRequest with a request type. Parsing has to come before setup. The flags
 * from assignLongReadingElement decide initSpeedTables' array size and setPermissions' results.
 * psensor, set by assignMainConfigElement, must exist before assignAnalogSensors builds the single
 * pressure sensor that sendMainConfig later reads. Each request built here carries the unit handle
 * (or sid_id for lateral coordinates) and the application userID.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.renraren.wagnetmobile.R;

import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Subclass for specific configurations of Pivot Point units
 */
public class PivotPoint extends PivotController {
    /**
     * Used in place of handle by sendLateralCoordinate and sendClearLateralCoordinates, and set
     * from the kSidId configuration key.
     */
    public String sid_id;           // identifier used in the lateral coordinate requests

    public boolean speedFlag;       // whether speed is controllable
    /**
     * Read by initSpeedTables to size speedTables and by setPermissions to turn on
     * hasBigSpeedTables. It is true only when the reading value is exactly "1".
     */
    public boolean bigSpeedFlag;    // whether we have 14 speed tables or just 5
    public boolean endgunFlag;      // whether the unit is able to control an onboard endgun
    public boolean startFlag;       // whether start timing is available
    public boolean dirFlag;         // whether direction (forward/reverse) control is available

    /**
     * Matched by assignAnalogSensorType against fixed strings; text it does not recognize maps to
     * ANALOG_NONE.
     */
    public String  psensor;         // analog sensor type text
    /**
     * Sent by sendMainConfig with three fixed decimals, so 100 goes out as "100.000". Unparsable
     * configuration text leaves the previous value in place.
     */
    public double  hunpsi;          // hundred-PSI value of the pressure sensor

    /**
     * A value of 1 makes getSpeedString show the inches-per-minute figure; any other value falls
     * back to the parent's speed text.
     */
    public int displayType;         // the type of speed display to use

    /**
     * Each of the four argument-taking constructors only forwards to the matching parent
     * constructor.
     */
    public PivotPoint(String unitString) {
        super(unitString);
    }

    public PivotPoint(JSONObject thisJSONObject) {
        super(thisJSONObject);
    }

    public PivotPoint(Context _context, String unitString) {
        super(_context, unitString);
    }

    public PivotPoint(Context _context, JSONObject thisJSONObject) {
        super(_context, thisJSONObject);
    }

    /**
     * Sets the input counts directly because no init method runs here. copy() starts from this
     * constructor and then overwrites these counts with the source's values.
     */
    public PivotPoint() {
        super();
        this.numAnalogInputs = RenraRenApplication.PIVOT_POINT_ANALOG_INPUT_SIZE;
        this.numDigitalInputs = RenraRenApplication.PIVOT_POINT_DIGITAL_INPUT_SIZE;
    }

    /**
     * Runs the parent parsing first, then takes the handle from the fourth comma-separated field,
     * so "a,b,c,H7" gives handle "H7". String.split drops trailing empty fields, so "a,b,c," has
     * only three elements. In that case, or with fewer fields, the handle keeps whatever the
     * parent left.
     */
    public void initWithString(String unitString) {
        super.initWithString(unitString);
        String[] components = unitString.split(",");

        try {
            this.handle         = components[3];
        } catch (IndexOutOfBoundsException e ) {
            // should never happen
        }

        // Unit type and input counts are assigned after the parent call so they replace anything
        // the parent set.
        this.unitType = RenraRenApplication.unitTypeNumber.PIVOT_POINT_UNIT_TYPE;
        this.numAnalogInputs = RenraRenApplication.PIVOT_POINT_ANALOG_INPUT_SIZE;
        this.numDigitalInputs = RenraRenApplication.PIVOT_POINT_DIGITAL_INPUT_SIZE;
    }

    /**
     * Applies the same unit type and input-count overrides as initWithString for units built from
     * JSON; here the handle comes only from the parent parse.
     */
    public void initWithDictionary(JSONObject thisJSONObject) {
        super.initWithDictionary(thisJSONObject);
        this.unitType = RenraRenApplication.unitTypeNumber.PIVOT_POINT_UNIT_TYPE;
        this.numAnalogInputs = RenraRenApplication.PIVOT_POINT_ANALOG_INPUT_SIZE;
        this.numDigitalInputs = RenraRenApplication.PIVOT_POINT_DIGITAL_INPUT_SIZE;
    }
    /**
     * Builds a new instance field by field from the no-argument constructor. Collections with a
     * copy helper (commands, notes, sensors, tables, linked CLs, corner coordinates) get their own
     * copies, as do weatherData, relay1 and relay2, so those three must not be null. Every other
     * field is assigned directly, so any object it refers to is shared with the original. A field
     * added to this class or its parent must also be added here, or the copy keeps that field's
     * default.
     */
    public PivotPoint copy() {
        PivotPoint result;

        result = new PivotPoint();
        result.identifier       = this.identifier;
        result.context          = this.context;
        result.alias            = this.alias;
        result.unitType         = this.unitType;
        result.handle           = this.handle;
        result.groupNumber      = this.groupNumber;
        result.orderInGroup     = this.orderInGroup;
        result.serial           = this.serial;
        result.version          = this.version;
        result.service          = this.service;
        result.sharedFlag       = this.sharedFlag;
        result.solarFlag        = this.solarFlag;
        result.shared_ctl       = this.shared_ctl;
        result.latitude         = this.latitude;
        result.longitude        = this.longitude;
        result.timezone         = this.timezone;
        result.powerTypeText    = this.powerTypeText;
        result.serviceLevelText = this.serviceLevelText;
        result.carrierText      = this.carrierText;
        result.power               = this.power;
        result.batt                = this.batt;
        result.signal              = this.signal;
        result.quickCommandStatus  = this.quickCommandStatus;
        result.lastReadingString   = this.lastReadingString;
        result.lastReading         = this.lastReading;
        result.lastReadingUNIXTime = this.lastReadingUNIXTime;
        result.hasNewReading       = this.hasNewReading;
        result.checkForNewReading  = this.checkForNewReading;
        result.activeCmds    = this.activeCmds;
        result.fiveCmds      = this.copyFiveCmds();
        result.notes         = this.copyNotes();
        result.weatherData   = this.weatherData.copy();
        result.analogSensors = this.copyAnalogSensors();
        result.digitalSensors = this.copyDigitalSensors();
        result.numAnalogInputs  = this.numAnalogInputs;
        result.numDigitalInputs = this.numDigitalInputs;
        result.hasInputNames  = this.hasInputNames;
        result.loadControlMonitorEnabled = this.loadControlMonitorEnabled;
        result.pendingLoadControl = this.pendingLoadControl;
        result.underLoadControl   = this.underLoadControl;
        result.loadControlArray  = this.copyLoadControlArray();
        result.pendingOverride = this.pendingOverride;
        result.underOverride   = this.underOverride;
        result.overrideArray   = this.copyOverrideArray();
        result.loadControlRestartEnabled = this.loadControlRestartEnabled;
        result.ignoreTimedCommands = this.ignoreTimedCommands;
        result.loadControlAutoStop = this.loadControlAutoStop;
        result.relay1                = this.relay1.copy();
        result.relay2                = this.relay2.copy();
        result.data = this.data;
        result.currentSoilPlotType = this.currentSoilPlotType;
        result.requests = this.requests;
        result.behind = this.behind;
        result.status = this.status;
        result.pivotSpeed = this.pivotSpeed;
        result.ipm = this.ipm;
        result.pivotAngle = this.pivotAngle;
        result.errorAngle = this.errorAngle;
        result.stopAtAngle = this.stopAtAngle;
        result.stopAngleEnabled = this.stopAngleEnabled;
        result.dir = this.dir;
        result.pressureMV = this.pressureMV;
        result.acreInches = this.acreInches;
        result.endgunState = this.endgunState;
        result.endgun2State = this.endgun2State;
        result.endgun3State = this.endgun3State;
        result.endgun4State = this.endgun4State;
        result.currRain = this.currRain;
        result.dayRain = this.dayRain;
        result.ytdRain = this.ytdRain;
        result.last_lat = this.last_lat;
        result.last_lng = this.last_lng;
        result.currDistance = this.currDistance;
        result.travelDistance = this.travelDistance;
        result.fullRevTime = this.fullRevTime;
        result.remainingRevTime = this.remainingRevTime;
        result.timeToSIS = this.timeToSIS;
        result.currentCycleTime = this.currentCycleTime;
        result.currentCycle = this.currentCycle;
        result.wfpFlag = this.wfpFlag;
        result.hasStart = this.hasStart;
        result.hasStartTime = this.hasStartTime;
        result.hasStartDir = this.hasStartDir;
        result.hasStop = this.hasStop;
        result.hasStopTime = this.hasStopTime;
        result.hasStopAngle = this.hasStopAngle;
        result.hasChangeDir = this.hasChangeDir;
        result.startDate = this.startDate;
        result.stopDate = this.stopDate;
        result.startFrequency = this.startFrequency;
        result.stopFrequency = this.stopFrequency;
        result.timedCommands = this.copyTimedCommands();
        result.sim_dir_start = this.sim_dir_start;
        result.hasSpeedControl        = this.hasSpeedControl;
        result.hasDirectionalSpeedControl = this.hasDirectionalSpeedControl;
        result.hasBigSpeedTables      = this.hasBigSpeedTables;
        result.hasEndgunControl       = this.hasEndgunControl;
        result.hasEndgunDisplay       = this.hasEndgunDisplay;
        result.hasEndgun2Control      = this.hasEndgun2Control;
        result.hasEndgun3Control      = this.hasEndgun3Control;
        result.hasEndgun4Control      = this.hasEndgun4Control;
        result.speedTables   = this.copySpeedTables();
        result.endgunTables  = this.copyEndgunTables();
        result.endgun2Tables = this.copyEndgun2Tables();
        result.endgun3Tables = this.copyEndgun3Tables();
        result.endgun4Tables = this.copyEndgun4Tables();
        result.activeSpeedTable     = this.activeSpeedTable;
        result.activeFwdSpeedTable  = this.activeFwdSpeedTable;
        result.activeRevSpeedTable  = this.activeRevSpeedTable;
        result.activeEndgunTable    = this.activeEndgunTable;
        result.activeEndgun2Table   = this.activeEndgun2Table;
        result.activeEndgun3Table   = this.activeEndgun3Table;
        result.activeEndgun4Table   = this.activeEndgun4Table;
        result.showAngleIndicators = this.showAngleIndicators;
        result.underSpeedOverride = this.underSpeedOverride;
        result.linkedCLs = this.copyLinkedCLs();
        result.pivotType        = this.pivotType;
        result.lateral          = this.lateral;
        result.lateralInverseFlag = this.lateralInverseFlag;
        result.pivotLength      = this.pivotLength;
        result.endgunLength     = this.endgunLength;
        result.fullHr = this.fullHr;
        result.fullMin = this.fullMin;
        result.min_angle = this.min_angle;
        result.max_angle = this.max_angle;
        result.zpsi = this.zpsi;
        result.flowRate = this.flowRate;
        result.minRate = this.minRate;
        result.maxRate = this.maxRate;
        result.cornerCoords = this.copyCornerCoords();
        result.sid_id = this.sid_id;
        result.speedFlag      = this.speedFlag;
        result.bigSpeedFlag   = this.bigSpeedFlag;
        result.endgunFlag     = this.endgunFlag;
        result.startFlag      = this.startFlag;
        result.dirFlag        = this.dirFlag;
        result.psensor = this.psensor;
        result.hunpsi = this.hunpsi;
        result.displayType = this.displayType;

        return result;
    }

    /**
     * Rebuilds speedTables from scratch, discarding existing tables. bigSpeedFlag must already be
     * parsed because it picks the array size. Only the first three tables and the big tables get
     * names from the configuration element.
     */
    public void initSpeedTables(Element configurationElement) {
        SpeedTable  newTable;
        int tableNum = 1;

        // Five regular slots plus nine big tables for speeds 10 through 90 gives 14 slots.
        if (this.bigSpeedFlag) {
            this.speedTables = new SpeedTable[14];
        } else {
            this.speedTables = new SpeedTable[5];
        }

        // the first 3 tables are normal tables
        for (int tableIndex = 0; tableIndex < 3; tableIndex++) {
            // Table numbers are 1-based: position 0 holds table 1, and its name is looked up under
            // kNamePrefix followed by 1, 2 or 3.
            tableNum = tableIndex + 1;

            newTable = new SpeedTable(context, RenraRenApplication.PIVOT_POINT_REGULAR_SPEED_TABLE_SIZE, tableNum);
            newTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED;

            String speedTableName = XMLParser.getValue(configurationElement, context.getString(R.string.kNamePrefix) + tableNum);

            // Null or empty values skip decoding, so the table keeps its default name.
            if ((speedTableName != null) && !speedTableName.equals("")) {
                try {
                    // Names arrive Base64-encoded. Malformed text makes decode throw
                    // IllegalArgumentException, which is caught and leaves the default name.
                    newTable.name = new String(Base64.decode(speedTableName, Base64.DEFAULT));
                } catch (IllegalArgumentException e) {
                    // can't find the name, not a problem
                }
            }
            this.speedTables[tableIndex] = newTable;
        }

        // the 4th table uses index 4
        newTable = new SpeedTable(context, RenraRenApplication.PIVOT_POINT_REGULAR_SPEED_TABLE_SIZE, 4);
        this.speedTables[3] = newTable;

        // the 5th table uses index 6 and runs at 100% over the full travel
        newTable = new SpeedTable(context, RenraRenApplication.PIVOT_POINT_REGULAR_SPEED_TABLE_SIZE, 6);
        // A circle's full travel is written as 359 degrees; other lateral types use
        // travelDistance. This single entry therefore spans the whole path at speed 100.
        newTable.stops[0] = this.lateral == RenraRenApplication.lateralType.CIRCLE ? 359.0 : this.travelDistance;
        newTable.speeds[0] = 100;

        this.speedTables[4] = newTable;

        if (this.bigSpeedFlag) {
            // add the big speed tables for speeds 10-90
            for (int tableIndex = 5; tableIndex < 14; tableIndex++) {
                // Maps positions 5 through 13 to speeds 10 through 90: position 5 gives (5-4)*10 =
                // 10 and position 13 gives 90. The speed is both the table index and the suffix of
                // the kSpeedPrefix name key. An index of 10 or more is what sends sendSpeedTable
                // down the big-table path.
                int thisSpeed = (tableIndex - 4) * 10;

                newTable = new SpeedTable(context, RenraRenApplication.PIVOT_POINT_BIG_SPEED_TABLE_SIZE, thisSpeed);
                String speedTableName = XMLParser.getValue(configurationElement, context.getString(R.string.kSpeedPrefix) + thisSpeed);
                if ((speedTableName != null) && !speedTableName.equals("")) {
                    try {
                        newTable.name = new String(Base64.decode(speedTableName, Base64.DEFAULT));
                    } catch (IllegalArgumentException e) {
                        // can't find the name, not a problem
                    }
                }
                this.speedTables[tableIndex] = newTable;
            }
        }
    }

    /**
     * Builds five endgunTables with the same layout as the regular speed tables: three named
     * tables numbered 1-3, a full-travel table numbered 4 and one numbered 5. Names are read under
     * the same kNamePrefix keys that initSpeedTables uses, so which names appear depends on the
     * element passed in.
     */
    public void initEndgunTables(Element configurationElement) {
        EndgunTable newTable;
        int count1 = 5;

        this.endgunTables = new EndgunTable[count1];

        for (int tableIndex = 0; tableIndex < 3; tableIndex++) {
            int tableNum = tableIndex + 1;

            newTable = new EndgunTable(context, RenraRenApplication.PIVOT_POINT_ENDGUN_TABLE_SIZE, tableNum);
            newTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN;

            String endgunTableName = XMLParser.getValue(configurationElement, context.getString(R.string.kNamePrefix) + tableNum);
            if ((endgunTableName != null) && !endgunTableName.equals("")) {
                try {
                    newTable.name = new String(Base64.decode(endgunTableName, Base64.DEFAULT));
                } catch (IllegalArgumentException e) {
                    // can't find the name, not a problem
                }
            }
            this.endgunTables[tableIndex] = newTable;
        }

        // the 4th table uses index 4 and covers the full travel
        newTable = new EndgunTable(context, RenraRenApplication.PIVOT_POINT_ENDGUN_TABLE_SIZE, 4);
        // As with speed tables, 359.0 covers a full circle and travelDistance covers other lateral
        // paths.
        newTable.stops[0] = this.lateral == RenraRenApplication.lateralType.CIRCLE ? 359.0 : this.travelDistance;
        this.endgunTables[3] = newTable;

        // the 5th table uses index 5
        newTable = new EndgunTable(context, RenraRenApplication.PIVOT_POINT_ENDGUN_TABLE_SIZE, 5);
        this.endgunTables[4] = newTable;
    }

    /**
     * Same layout as initEndgunTables, but fills endgun2Tables and tags all five tables
     * PIVOT_TABLE_ENDGUN_2 so the second endgun's tables carry their own type.
     */
    public void initEndgun2Tables(Element configurationElement) {
        EndgunTable newTable;

        this.endgun2Tables = new EndgunTable[5];

        for (int tableIndex = 0; tableIndex < 3; tableIndex++) {
            int tableNum = tableIndex + 1;

            newTable = new EndgunTable(context, RenraRenApplication.PIVOT_POINT_ENDGUN_TABLE_SIZE, tableNum);
            newTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2;
            String endgun2TableName = XMLParser.getValue(configurationElement, context.getString(R.string.kNamePrefix) + tableNum);
            if ((endgun2TableName != null) && !endgun2TableName.equals("")) {
                try {
                    newTable.name = new String(Base64.decode(endgun2TableName, Base64.DEFAULT));
                } catch (IllegalArgumentException e) {
                    // can't find the name, not a problem
                }
            }
            this.endgun2Tables[tableIndex] = newTable;
        }

        // the 4th table uses index 4 and covers the full travel
        newTable = new EndgunTable(context, RenraRenApplication.PIVOT_POINT_ENDGUN_TABLE_SIZE, 4);
        newTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2;
        newTable.stops[0] = this.lateral == RenraRenApplication.lateralType.CIRCLE ? 359.0 : this.travelDistance;
        this.endgun2Tables[3] = newTable;

        // the 5th table uses index 5
        newTable = new EndgunTable(context, RenraRenApplication.PIVOT_POINT_ENDGUN_TABLE_SIZE, 5);
        newTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2;
        this.endgun2Tables[4] = newTable;
    }

    /**
     * Builds a fast-reading query from the handle, shared flag, numeric unit type and user ID,
     * ending with the current UNIX time string as d.
     */
    public void requestFastReading() {
        String id = ((RenraRenApplication) this.context.getApplicationContext()).userID;

        String fastReadingRequestString = this.context.getString(R.string.getPivotPointURL2) + this.handle;
        fastReadingRequestString += "&shared=" + (this.sharedFlag ? "1" : "0") + "&type=" + this.unitType.toInt();
        fastReadingRequestString += "&uid=" + id;
        fastReadingRequestString += "&d=" + RenraRenApplication.getUNIXTimeString();

        this.assignParametersFromRequest(fastReadingRequestString, RenraRenApplication.requestType.FAST_READING_REQUEST);
    }

    /**
     * Parent keys are tried first and take priority, so a key the parent accepts never reaches
     * these checks. Returns true when this class consumed the key, even if a number failed to
     * parse, and false for unknown keys so the caller sees them as unhandled.
     */
    public boolean assignLongReadingElement(String targetString, String value) {
        if (super.assignLongReadingElement(targetString, value))
            return true;

        if (targetString.equals(this.context.getString(R.string.kSerial))) {
            this.serial = value;
            return true;
        }

        if (targetString.equals(this.context.getString(R.string.kSpeed))) {
            try {
                // A value that is not a number leaves ipm at its previous value.
                this.ipm = Double.parseDouble(value);
            } catch (NumberFormatException e) {
                // leave as default
            }
            return true;
        }

        if (targetString.equals(this.context.getString(R.string.kSpeedFlag))) {
            // Only the exact text "1" sets a flag; "0", "true", an empty string or anything else
            // clears it. The same rule holds for each flag below.
            if (value.equals("1")) {
                this.speedFlag = true;
            } else {
                this.speedFlag = false;
            }
            return true;
        }

        if (targetString.equals(this.context.getString(R.string.kBigSpeedFlag))) {
            if (value.equals("1")) {
                this.bigSpeedFlag = true;
            } else {
                this.bigSpeedFlag = false;
            }
            return true;
        }

        if (targetString.equals(this.context.getString(R.string.kEndgunFlag))) {
            if (value.equals("1")) {
                this.endgunFlag = true;
            } else {
                this.endgunFlag = false;
            }
            return true;
        }

        if (targetString.equals(this.context.getString(R.string.kDirFlag))) {
            if (value.equals("1")) {
                this.dirFlag = true;
            } else {
                this.dirFlag = false;
            }
            return true;
        }

        if (targetString.equals(this.context.getString(R.string.kStartFlag))) {
            if (value.equals("1")) {
                this.startFlag = true;
            } else {
                this.startFlag = false;
            }
            return true;
        }

        return false;
    }

    /**
     * Same priority rules as assignLongReadingElement: the parent is asked first, and true means
     * the key was consumed even when its number did not parse.
     */
    public boolean assignMainConfigElement(String targetString, String value) {
        if (super.assignMainConfigElement(targetString, value))
            return true;

        if (targetString.equals(this.context.getString(R.string.kSidId))) {
            this.sid_id = value;
            return true;
        }

        if (targetString.equals(this.context.getString(R.string.kPressSensor))) {
            this.psensor = value;
            return true;
        }

        if (targetString.equals(this.context.getString(R.string.kHundredPSI))) {
            try {
                this.hunpsi = Double.parseDouble(value);
            } catch (NumberFormatException e) {
                // leave as default
            }
            return true;

        }

        if (targetString.equals(this.context.getString(R.string.kDisplayType))) {
            try {
                this.displayType = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                // leave as default
            }
            return true;
        }

        if (targetString.equals(this.context.getString(R.string.kPivotType))) {
            // Unparsable text leaves val at 0, so setType always receives a number and pivotType
            // is reassigned either way.
            int val = 0;

            try {
                val = Integer.parseInt(value);
            } catch (NumberFormatException e) {

            }
            this.pivotType = RenraRenApplication.pivotTypeNumber.setType(val);
            return true;
        }

        return false;
    }

    /**
     * For this unit type, applying main configuration only means rebuilding the analog sensor
     * array; the no-argument overload below does the same.
     */
    public void assignMainConfig(Element value) {
        this.assignAnalogSensors(value);
    }

    public void assignMainConfig() {
        this.assignAnalogSensors();
    }

    /**
     * Replaces analogSensors with numAnalogInputs slots and fills only slot 0, as input 1, with
     * the pressure sensor; the other slots stay null. psensor must be set first because
     * assignAnalogSensorType calls toString() on it.
     */
    public void assignAnalogSensors(Element value) {
        this.analogSensors = new AnalogSensor[this.numAnalogInputs];
        AnalogSensor newAnalogSensor = new AnalogSensor(this.context, 1);
        newAnalogSensor.type = this.assignAnalogSensorType(this.psensor);
        // Holds the pressure() result at the time of this call; a later reading needs another call
        // to refresh it.
        newAnalogSensor.currentValues[0] = this.pressure();
        this.analogSensors[0] = newAnalogSensor;
    }

    /**
     * Same steps as the Element overload, for callers without a configuration element.
     */
    public void assignAnalogSensors() {
        this.analogSensors = new AnalogSensor[this.numAnalogInputs];
        AnalogSensor newAnalogSensor = new AnalogSensor(this.context, 1);
        newAnalogSensor.type = this.assignAnalogSensorType(this.psensor);
        newAnalogSensor.currentValues[0] = this.pressure();
        this.analogSensors[0] = newAnalogSensor;
    }


    /**
     * Builds a start command whose parameters depend on type. The Calendar is created in the
     * unit's timezone so the hour and minute go out in the unit's local time rather than the
     * device's.
     */
    public void sendStartCommand(RenraRenApplication.startCommandOption type, RenraRenApplication.startSideType side, Date time) {
        String id = ((RenraRenApplication) this.context.getApplicationContext()).userID;
        Calendar localCal = Calendar.getInstance(this.timezone);
        String removeTimingString = this.context.getString(R.string.sendPPCommandURL) + this.handle + "&shared=" + (this.sharedFlag ? "1" : "0");
        removeTimingString += "&uid=" + id;

        // A null time leaves the calendar at the current instant. START_ONCE or START_ALWAYS with
        // no time therefore sends the present month, day, hour and minute.
        if (time != null) {
            localCal.setTime(time);
        }

        switch (type) {
            case START_NOW:
                removeTimingString += "&cmd=4&start_timing=0"; // command 4 is Start, timing 0 is Now
                break;
            case START_FORWARD:
                removeTimingString += "&cmd=5";
                break;
            case START_REVERSE:
                removeTimingString += "&cmd=6";
                break;
            case START_ONCE:
                removeTimingString += "&cmd=4&start_timing=1";
                // Calendar.MONTH is zero-based, so March is 2 and is sent as 3.
                removeTimingString += "&start_m=" + (localCal.get(Calendar.MONTH) + 1);
                removeTimingString += "&start_d=" + localCal.get(Calendar.DAY_OF_MONTH);
                removeTimingString += "&start_hr=" + localCal.get(Calendar.HOUR_OF_DAY);  // 24hr time
                removeTimingString += "&start_min=" + localCal.get(Calendar.MINUTE);
                break;
            case START_ALWAYS:
                // A recurring start sends only hour and minute, with no date.
                removeTimingString += "&cmd=4&start_timing=2";
                removeTimingString += "&start_hr=" + localCal.get(Calendar.HOUR_OF_DAY);  // 24hr time
                removeTimingString += "&start_min=" + localCal.get(Calendar.MINUTE);
                break;
        }
        // r carries the numeric form of the power field.
        removeTimingString += "&r=" + this.power.toInt();
        removeTimingString += "&d=" + RenraRenApplication.getUNIXTimeString(); // current UNIX time
        this.assignParametersFromRequest(removeTimingString, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
    }

    /**
     * angle reaches the URL only for the two angle options, which produce identical parameters.
     * Date fields follow the same unit-timezone Calendar rules as sendStartCommand: STOP_ONCE
     * sends month, day, hour and minute, and STOP_ALWAYS sends only hour and minute.
     */
    public void sendStopCommand(RenraRenApplication.stopCommandOption type, Date time, int angle) {
        String id = ((RenraRenApplication) this.context.getApplicationContext()).userID;
        Calendar localCal = Calendar.getInstance(this.timezone);

        String stopString = this.context.getString(R.string.sendPPCommandURL) + this.handle + "&shared=" + (this.sharedFlag ? "1" : "0");
        stopString += "&uid=" + id;
        if (time != null) {
            localCal.setTime(time);
        }
        switch (type) {
            case STOP_AT_ANGLE:
                stopString += "&cmd=2&angle=" + angle;
                break;
            case STOP_AT_ANGLE_ALWAYS:
                stopString += "&cmd=2&angle=" + angle;
                break;
            case STOP_NOW:
                stopString += "&cmd=1"; // Stop Now
                break;
            case STOP_ONCE:
                stopString += "&cmd=3&stop_timing=1";
                stopString += "&stop_m=" + (localCal.get(Calendar.MONTH) + 1);
                stopString += "&stop_d=" + localCal.get(Calendar.DAY_OF_MONTH);
                stopString += "&stop_hr=" + localCal.get(Calendar.HOUR_OF_DAY);
                stopString += "&stop_min=" + localCal.get(Calendar.MINUTE);
                break;
            case STOP_ALWAYS:
                stopString += "&cmd=3&stop_timing=0";
                stopString += "&stop_hr=" + localCal.get(Calendar.HOUR_OF_DAY);
                stopString += "&stop_min=" + localCal.get(Calendar.MINUTE);
                break;
        }
        stopString += "&r=" + this.power.toInt();
        stopString += "&d=" + RenraRenApplication.getUNIXTimeString();
        this.assignParametersFromRequest(stopString, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
    }

    /**
     * forward selects command code 7 and reverse code 8; no timing fields are sent.
     */
    public void sendChangeDirCommand(boolean forward) {
        String id = ((RenraRenApplication) this.context.getApplicationContext()).userID;
        int cmdCode = forward ? 7 : 8;

        String cDirString = this.context.getString(R.string.sendPPCommandURL) + this.handle + "&shared=" + (this.sharedFlag ? "1" : "0");
        cDirString += "&uid=" + id;
        cDirString += "&cmd=" + cmdCode;
        cDirString += "&r=" + this.power.toInt();
        cDirString += "&d=" + RenraRenApplication.getUNIXTimeString();
        this.assignParametersFromRequest(cDirString, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
    }

    /**
     * Tables with index 10 or more are the 10-90 speed tables from initSpeedTables and go to
     * sendBigSpeedTable along with saveOnly. Regular tables, numbered 1-4 and 6, are sent here as
     * one query.
     */
    public void sendSpeedTable(SpeedTable table, boolean saveOnly) {
        if (table.index >= 10) {
            this.sendBigSpeedTable(table, saveOnly);
        } else {
            String id = ((RenraRenApplication) this.context.getApplicationContext()).userID;

            // cp carries power.toInt(), the same value the command URLs send as r; fc is always 0
            // here.
            String speedTableString = this.context.getString(R.string.sendSpeedTableURL) + this.handle + "&cp=" + this.power.toInt();
            speedTableString += "&uid=" + id;
            speedTableString += "&fc=0";
            speedTableString += "&d=" + RenraRenApplication.getUNIXTimeString();

            // Each entry becomes start, stop and speed parameters numbered from 0. Values are cast
            // to int, which truncates toward zero, so a stop of 359.0 sends 359 and 12.7 sends 12.
            for (int entry = 0; entry < table.numEntries; entry++) {
                speedTableString += "&start" + entry + "=" + (int) table.starts[entry];
                speedTableString += "&stop" + entry + "=" + (int) table.stops[entry];
                speedTableString += "&speed" + entry + "=" + (int) table.speeds[entry];
            }

            speedTableString += "&sel=" + table.index;

            this.assignParametersFromRequest(speedTableString, RenraRenApplication.requestType.SEND_TABLE_REQUEST);
        }
    }

    /**
     * Same shape as a regular speed-table send, with only start and stop per entry, sent to the
     * endgun-table URL with the table's index as sel.
     */
    public void sendEndgunTable(EndgunTable table) {
        String id = ((RenraRenApplication) this.context.getApplicationContext()).userID;

        String endgunTableString = this.context.getString(R.string.sendEndgunTableURL) + this.handle + "&cp=" + this.power.toInt();
        endgunTableString += "&uid=" + id;
        endgunTableString += "&fc=0";
        endgunTableString += "&d=" + RenraRenApplication.getUNIXTimeString();

        // Stops are truncated to int exactly as in sendSpeedTable.
        for (int entry = 0; entry < table.numEntries; entry++) {
            endgunTableString += "&start" + entry + "=" + (int) table.starts[entry];
            endgunTableString += "&stop" + entry + "=" + (int) table.stops[entry];
        }
        endgunTableString += "&sel=" + table.index;

        this.assignParametersFromRequest(endgunTableString, RenraRenApplication.requestType.SEND_TABLE_REQUEST);
    }

    /**
     * Identical to sendEndgunTable except for the sendEndgun2TableURL base. Tables 1-5 of both
     * endguns share index numbers, so only the URL tells them apart.
     */
    public void sendEndgun2Table(EndgunTable table) {
        String id = ((RenraRenApplication) this.context.getApplicationContext()).userID;

        String endgunTableString = this.context.getString(R.string.sendEndgun2TableURL) + this.handle + "&cp=" + this.power.toInt();
        endgunTableString += "&uid=" + id;
        endgunTableString += "&fc=0";
        endgunTableString += "&d=" + RenraRenApplication.getUNIXTimeString();

        for (int entry = 0; entry < table.numEntries; entry++) {
            endgunTableString += "&start" + entry + "=" + (int) table.starts[entry];
            endgunTableString += "&stop" + entry + "=" + (int) table.stops[entry];
        }
        endgunTableString += "&sel=" + table.index;

        this.assignParametersFromRequest(endgunTableString, RenraRenApplication.requestType.SEND_TABLE_REQUEST);
    }

    /**
     * Addressed by sid_id rather than handle. US symbols keep the decimal separator a period
     * whatever the device locale, with exactly twelve fraction digits: 41.25 becomes
     * "41.250000000000". The '#' integer part requires no digit, so 0.5 would be written
     * ".500000000000".
     */
    public void sendLateralCoordinate(double lat, double lng) {
        String id = ((RenraRenApplication) this.context.getApplicationContext()).userID;
        DecimalFormat df = new DecimalFormat("#.000000000000", new DecimalFormatSymbols(Locale.US));
        String coordString = context.getString(R.string.sendLateralCoordsURL) + this.sid_id + "&fc=0";
        coordString += "&uid=" + id;
        coordString += "&lat=" + df.format(lat);
        coordString += "&lng=" + df.format(lng);
        coordString += "&d=" + RenraRenApplication.getUNIXTimeString();
        this.assignParametersFromRequest(coordString, RenraRenApplication.requestType.SEND_LATERAL_COORDS_REQUEST);
    }

    /**
     * Shares sendStartCommand's URL and command 4 but uses a timing value of its own, so no date
     * fields are needed.
     */
    public void sendClearStart() {
        String id = ((RenraRenApplication) this.context.getApplicationContext()).userID;

        String clearStartString = this.context.getString(R.string.sendPPCommandURL) + this.handle + "&shared=" + (this.sharedFlag ? "1" : "0");
        clearStartString += "&uid=" + id;
        clearStartString += "&cmd=4&start_timing=3"; // command 4 is Start, timing 3 clears it
        clearStartString += "&r=" + this.power.toInt();
        clearStartString += "&d=" + RenraRenApplication.getUNIXTimeString(); // current UNIX time
        this.assignParametersFromRequest(clearStartString, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
    }

    /**
     * Like sendClearStart, this reuses the timed-stop command with its own timing value and no
     * date fields.
     */
    public void sendClearStop() {
        String id = ((RenraRenApplication) this.context.getApplicationContext()).userID;

        String clearStopString = this.context.getString(R.string.sendPPCommandURL) + this.handle + "&shared=" + (this.sharedFlag ? "1" : "0");
        clearStopString += "&uid=" + id;
        clearStopString += "&cmd=3&stop_timing=2"; // command 3 is timed Stop, timing 2 clears it
        clearStopString += "&r=" + this.power.toInt();
        clearStopString += "&d=" + RenraRenApplication.getUNIXTimeString(); // current UNIX time
        this.assignParametersFromRequest(clearStopString, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
    }

    /**
     * Uses the stop-at-angle command with a fixed angle of 400 instead of a caller-supplied angle.
     */
    public void sendClearStopAngle() {
        String id = ((RenraRenApplication) this.context.getApplicationContext()).userID;

        String clearAngleString = this.context.getString(R.string.sendPPCommandURL) + this.handle + "&shared=" + (this.sharedFlag ? "1" : "0");
        clearAngleString += "&uid=" + id;
        clearAngleString += "&cmd=2&angle=400";
        clearAngleString += "&r=" + this.power.toInt();
        clearAngleString += "&d=" + RenraRenApplication.getUNIXTimeString(); // current UNIX time
        this.assignParametersFromRequest(clearAngleString, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
    }

    /**
     * Addressed by sid_id like sendLateralCoordinate and sent with the same request type.
     */
    public void sendClearLateralCoordinates() {
        String id = ((RenraRenApplication) this.context.getApplicationContext()).userID;

        String clearCoordString = this.context.getString(R.string.clearLateralCoordURL) + this.sid_id + "&fc=0&d=" + RenraRenApplication.getUNIXTimeString();
        clearCoordString += "&uid=" + id;
        this.assignParametersFromRequest(clearCoordString, RenraRenApplication.requestType.SEND_LATERAL_COORDS_REQUEST);
    }

    /**
     * Sends the whole main configuration in one query. analogSensors must hold slot 0 because the
     * pressure sensor identifier is read from it, so assignAnalogSensors has to have run first.
     * Unlike the command sends, this query carries no r or d parameter.
     */
    public void sendMainConfig() {
        String  urlString;
        String  id = ((RenraRenApplication) this.context.getApplicationContext()).userID;
        // Both formats use US symbols so numbers always use a period as the decimal separator.
        DecimalFormat intFormat = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
        DecimalFormat millFormat = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
        double tempDegrees;
        double tempMinutes;
        double combinedCoords;

        urlString  = this.context.getString(R.string.sendPPMainConfigURL) + this.handle;
        urlString += "&uid=" + id;
        urlString += "&pivot_type=" + this.pivotType.toInt();
        // Uri.encode percent-escapes the alias so spaces or ampersands in it cannot break the
        // query.
        urlString += "&sid_alias=" + Uri.encode(this.alias);
        urlString += "&full_hour=" + this.fullHr + "&full_min=" + this.fullMin;
        // Fractional degrees become minutes packed beside whole degrees. For 41.5: degrees 41,
        // fraction 0.5, 4100 + 30 = 4130, sent as 41300000. The int cast truncates toward zero, so
        // a negative value stays consistent: -96.25 gives -9600 - 15 = -9615, sent as -96150000.
        tempDegrees = (int) (this.latitude);
        tempMinutes = this.latitude - tempDegrees;
        combinedCoords = (tempDegrees * 100) + (60 * tempMinutes);
        urlString += "&lat=" + (int) (combinedCoords * 10000); // degrees*100 + minutes, scaled by 10000
        tempDegrees = (int) (this.longitude);
        tempMinutes = this.longitude - tempDegrees;
        combinedCoords = (tempDegrees * 100) + (60 * tempMinutes);
        urlString += "&lng=" + (int) (combinedCoords * 10000); // degrees*100 + minutes, scaled by 10000
        // The "0" pattern rounds to a whole number with DecimalFormat's default half-even
        // rounding, so 1320.5 becomes "1320" and 1321.5 becomes "1322".
        urlString += "&pivot_length=" + intFormat.format(this.pivotLength);
        urlString += "&lateral=" + this.lateral.toInt();
        urlString += "&eg_length=" + intFormat.format(this.endgunLength);
        urlString += "&min_angle=" + intFormat.format(this.min_angle);
        urlString += "&max_angle=" + intFormat.format(this.max_angle);
        urlString += "&zoom=14"; // always sends a fixed zoom value
        // Comes from the type stored in sensor slot 0, not from the psensor text, so whatever type
        // that sensor holds is what gets sent.
        urlString += "&psensor=" + getPressureSensorURLIdentifier();
        // Three fixed decimals, so 0.5 becomes "0.500".
        urlString += "&zpsi=" + millFormat.format(this.zpsi);
        urlString += "&hunpsi=" + millFormat.format(this.hunpsi);
        urlString += "&gpm=" + this.flowRate;
        urlString += "&d_type=" + this.displayType;
        this.assignParametersFromRequest(urlString, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
    }

    /**
     * Asks the unit for a long reading through the command URL, sent with its own
     * SEND_READING_REQUEST type.
     */
    public void sendReadingRequest() {
        String urlString;
        String id = ((RenraRenApplication) this.context.getApplicationContext()).userID;

        urlString  = context.getString(R.string.sendPPCommandURL) + this.handle + "&shared=" + (this.sharedFlag ? "1" : "0");
        urlString += "&uid=" + id;
        urlString += "&cmd=123"; // 123 is the "Long Reading Request" command
        urlString += "&r=" + this.power.toInt();
        urlString += "&d=" + RenraRenApplication.getUNIXTimeString(); // current UNIX time
        this.assignParametersFromRequest(urlString, RenraRenApplication.requestType.SEND_READING_REQUEST);
    }

    /**
     * Turns capability flags into permissions. Without control rights, every start, stop and
     * direction permission is cleared. With control, start and direction permissions are only ever
     * switched on, so a false startFlag leaves hasStart at its previous value. Stop and timed stop
     * are always granted with control, and stop-at-angle also needs version 14 or later.
     */
    public void setPermissions() {
        if (!allowsControl()) {
            this.hasStart       = false;
            this.hasStartTime   = false;
            this.hasStartDir    = false;
            this.hasStop        = false;
            this.hasStopTime    = false;
            this.hasStopAngle   = false;
            this.hasChangeDir   = false;
        } else {
            if (this.startFlag) {
                this.hasStart       = true;
                this.hasStartTime   = true;
            }
            // Choosing a direction at start is allowed either by the unit's direction flag or when
            // sim_dir_start is 1.
            if (this.dirFlag || (this.sim_dir_start == 1)) {
                this.hasStartDir    = true;
            }
            this.hasStop        = true;
            this.hasStopTime    = true;
            if (this.version >= 14) {
                this.hasStopAngle   = true;
            }
            if (this.dirFlag) {
                this.hasChangeDir   = true;
            }
        }

        // Like the start permissions, these capability flags are only ever set to true here, never
        // cleared.
        if (this.speedFlag) {
            this.hasSpeedControl = true;
        }

        // An endgun-capable unit gives relay 1 to endgun control and enables it.
        if (this.endgunFlag) {
            this.hasEndgunControl = true;
            this.relay1.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_ENDGUN;
            this.relay1.disabledFlag = false;
        }

        if (this.bigSpeedFlag) {
            this.hasBigSpeedTables = true;
        }

        // The second endgun permission follows relay 2's existing control type, not a flag parsed
        // by this class.
        if (this.relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_ENDGUN_2) {
            this.hasEndgun2Control = true;
        }

        // Must stay last. For any lateral type other than CIRCLE it overrides the endgun settings
        // above, disabling both relays and both endgun permissions even when endgunFlag is set.
        if (this.lateral != RenraRenApplication.lateralType.CIRCLE) {
            this.hasEndgunControl = false;
            this.hasEndgun2Control = false;
            this.relay1.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_NONE;
            this.relay1.disabledFlag = true;
            this.relay2.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_NONE;
            this.relay2.disabledFlag = true;
        }
    }

    /**
     * With displayType 1, the text is the getIpm() value truncated to an int plus a unit label, so
     * 12.8 gives "12" followed by the label. The metric check only swaps the label; this method
     * does not scale the number itself.
     */
    public String getSpeedString() {
        String  result;
        String  tempString;

        if (this.displayType == 1) {
            tempString = RenraRenApplication.englishUnitType.ENGLISH_UNIT_IPM.toString(this.context);

            if (this.shouldDisplayMetricUnits()) {
                tempString = RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETERS_PER_MINUTE.toString(this.context);
            }
            result = String.valueOf((int) this.getIpm()) + tempString;
        } else {
            result = super.getSpeedString();
        }
        return result;
    }

    /**
     * Starts from the parent's text and replaces it with sensor 0's non-numeric text when that
     * sensor does not show a numeric value. With a null or empty sensor array, the parent's text
     * is returned unchanged.
     */
    public String getPressureString() {
        String  mainString = super.getPressureString();
        AnalogSensor relevantSensor;

        if ((this.analogSensors != null) && (this.analogSensors.length > 0)) {
            relevantSensor = this.analogSensors[0]; // get the only analog sensor reading from the sensor array

            if (!relevantSensor.showsNumericValue(0)) {
                mainString = relevantSensor.getNonNumericValueString(0);
            }
        }
        return mainString;
    }

    /**
     * Exact, case-sensitive match on the value's toString(). Unknown text such as "MSP300" falls
     * to ANALOG_NONE, the same result as "none". getPressureSensorURLIdentifier is the reverse
     * mapping, so the two string sets must stay in step.
     */
    public RenraRenApplication.analogSensorType assignAnalogSensorType(Object value) {
        if (value.toString().equals("none")) {
            return RenraRenApplication.analogSensorType.ANALOG_NONE;
        } else if (value.toString().equals("msp300")) {
            return RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER;
        } else if (value.toString().equals("raw")) {
            return RenraRenApplication.analogSensorType.ANALOG_RAW_DATA;
        } else if (value.toString().equals("pswitch")) {
            return RenraRenApplication.analogSensorType.ANALOG_PRESSURE_SWITCH;
        } else if (value.toString().equals("200psi")) {
            return RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER_200;
        } else if (value.toString().equals("other")) {
            return RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER_OTHER;
        }
        return RenraRenApplication.analogSensorType.ANALOG_NONE;
    }

    /**
     * Reverse of assignAnalogSensorType: ANALOG_NONE and any type not listed both give "none".
     * Requires analogSensors to hold at least one element.
     */
    public String getPressureSensorURLIdentifier() {
        AnalogSensor relevantSensor = this.analogSensors[0];

        switch (relevantSensor.type) {
            case ANALOG_TRANSDUCER:
                return "msp300";
            case ANALOG_RAW_DATA:
                return "raw";
            case ANALOG_PRESSURE_SWITCH:
                return "pswitch";
            case ANALOG_TRANSDUCER_200:
                return "200psi";
            case ANALOG_TRANSDUCER_OTHER:
                return "other";
            default:
                return "none";
        }
    }

    /**
     * Clamps the requested input into 1..PIVOT_POINT_ANALOG_INPUT_SIZE, so 0 or a negative index
     * yields input 1 and a too-large index yields the last input. It then offers one new sensor
     * per supported type, in a fixed order ending with ANALOG_NONE. Each call returns new objects,
     * so changing an option does not touch analogSensors.
     */
    public ArrayList<AnalogSensor> getAnalogSensorOptionsForInput(int index) {
        int inputNum = Math.max(1, index);

        inputNum = Math.min(RenraRenApplication.PIVOT_POINT_ANALOG_INPUT_SIZE, inputNum);

        ArrayList<AnalogSensor> sensorOptions = new ArrayList<>();

        AnalogSensor newSensor = new AnalogSensor(this.context, inputNum);
        newSensor.type = RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER;
        AnalogSensor newSensor2 = new AnalogSensor(this.context, inputNum);
        newSensor2.type = RenraRenApplication.analogSensorType.ANALOG_RAW_DATA;
        AnalogSensor newSensor3 = new AnalogSensor(this.context, inputNum);
        newSensor3.type = RenraRenApplication.analogSensorType.ANALOG_PRESSURE_SWITCH;
        AnalogSensor newSensor4 = new AnalogSensor(this.context, inputNum);
        newSensor4.type = RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER_200;
        AnalogSensor newSensor5 = new AnalogSensor(this.context, inputNum);
        newSensor5.type = RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER_OTHER;
        AnalogSensor newSensor6 = new AnalogSensor(this.context, inputNum);
        newSensor6.type = RenraRenApplication.analogSensorType.ANALOG_NONE;

        sensorOptions.add(newSensor);
        sensorOptions.add(newSensor2);
        sensorOptions.add(newSensor3);
        sensorOptions.add(newSensor4);
        sensorOptions.add(newSensor5);
        sensorOptions.add(newSensor6);

        return sensorOptions;
    }

    /**
     * Empty override, so calling it on this unit type sends nothing.
     */
    public void sendAliasTrigger() {
        // nothing to send for Pivot Point units
    }
}
