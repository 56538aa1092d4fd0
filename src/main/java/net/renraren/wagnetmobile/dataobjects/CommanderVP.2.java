package net.renraren.wagnetmobile.dataobjects;

import android.net.Uri;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.ParseTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tracker that adds endgun, wide boundary and aux relay tables, cruise control and control panel
 * readings on top of TrackerSP.
 */
public class CommanderVP extends TrackerSP {
    public boolean programFlag;
    public RenraRenApplication.adjustableDutyCycleType dutyCyclePeriod;
    public boolean hasEndgunConfig;
    public boolean hasEndgun3Equipped;
    public boolean hasEndgun4Equipped;
    public RenraRenApplication.autoStopRevOption autoRevStop;
    public int autoRestartDelay;
    public RenraRenApplication.autoRestartSetting autoRestart;

    // pressure limits
    public int pressureDelay;
    public double pressureLowerLimit;

    // wide boundary tables
    public EndgunTable[] wideBoundaryTables;

    // aux relay tables
    public AuxRelayTable[] auxRelay1Tables;
    public AuxRelayTable[] auxRelay2Tables;

    // physical control panel values
    public boolean panelLockoutFlag;

    // panel flow/total
    public String panelFlow;
    /**
     * The raw panel strings are kept alongside the numeric values held in the panel sensor.
     */
    public String panelFlowTotal;

    // digital panel sensors
    public DigitalSensor[] digitalPanelSensors = new DigitalSensor[0];

    // cruise control values
    public boolean cruiseControlEnabled;
    public boolean cruiseControlActive;
    public Date cruiseControlStartDate;
    public Date cruiseControlEndDate;
    public double cruiseControlStartAngle;
    public double cruiseControlEndAngle;
    public double cruiseControlHours;
    public double cruiseControlPercent;

    /**
     * Builds three sets of five endgun tables: standard, endgun 3 and endgun 4. Slots 0-2 hold
     * numbered tables 1-3, slot 3 holds the "on" table (number 4) and slot 4 holds the remote
     * table (number 5).
     */
    public void initEndgunTables() {
        // initialize endgun tables
        endgunTables = new EndgunTable[5];
        // Table numbers are the slot index plus one.
        for (int j = 0; j < 3; j++) {
            EndgunTable egTable = new EndgunTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, j + 1);
            egTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN;
            endgunTables[j] = egTable;
        }

        // on table first
        EndgunTable onEGTable = new EndgunTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, 4);
        onEGTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN;
        // The "on" table's first stop is 359.0 on a circle and travelDistance otherwise.
        onEGTable.stops[0] = lateral == RenraRenApplication.lateralType.CIRCLE ? 359.0 : travelDistance;
        endgunTables[3] = onEGTable;

        // on remote
        EndgunTable remEGTable = new EndgunTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, 5);
        remEGTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN;
        endgunTables[4] = remEGTable;

        // The cached selection is applied only when the fast readings carry its key. Otherwise the
        // five tables keep the defaults built above.
        if (getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kEgSelection)) != null) {
            assignEndgunTable(tempFastReadingValues, true);
        }

        // initialize endgun 3 tables
        endgun3Tables = new EndgunTable[5];
        for (int j = 0; j < 3; j++) {
            EndgunTable egTable = new EndgunTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, j + 1);
            egTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3;
            endgun3Tables[j] = egTable;
        }

        // on table first
        onEGTable = new EndgunTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, 4);
        onEGTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3;
        onEGTable.stops[0] = lateral == RenraRenApplication.lateralType.CIRCLE ? 359.0 : travelDistance;
        endgun3Tables[3] = onEGTable;

        // on remote
        remEGTable = new EndgunTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, 5);
        remEGTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3;
        endgun3Tables[4] = remEGTable;

        // As above, the endgun 3 selection is applied only after all five slots are filled.
        if (getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kEg3Selection)) != null) {
            assignEndgun3Table(tempFastReadingValues, true);
        }

        // initialize endgun 4 tables
        endgun4Tables = new EndgunTable[5];
        for (int j = 0; j < 3; j++) {
            EndgunTable egTable = new EndgunTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, j + 1);
            egTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4;
            endgun4Tables[j] = egTable;
        }

        // on table first
        onEGTable = new EndgunTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, 4);
        onEGTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4;
        onEGTable.stops[0] = lateral == RenraRenApplication.lateralType.CIRCLE ? 359.0 : travelDistance;
        endgun4Tables[3] = onEGTable;

        // on remote
        remEGTable = new EndgunTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, 5);
        remEGTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4;
        endgun4Tables[4] = remEGTable;

        // As above, the endgun 4 selection is applied only after all five slots are filled.
        if (getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kEg4Selection)) != null) {
            assignEndgun4Table(tempFastReadingValues, true);
        }
    }

    /**
     * Uses the same five-slot layout as the endgun tables, typed as PIVOT_TABLE_ENDGUN_2.
     */
    public void initWideBoundaryTables() {
        // initialize wide boundary tables
        wideBoundaryTables = new EndgunTable[5];
        for (int j = 0; j < 3; j++) {
            EndgunTable egTable = new EndgunTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, j + 1);
            egTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2;
            wideBoundaryTables[j] = egTable;
        }

        // on table first
        EndgunTable onEGTable = new EndgunTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, 4);
        onEGTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2;
        onEGTable.stops[0] = lateral == RenraRenApplication.lateralType.CIRCLE ? 359.0 : travelDistance;
        wideBoundaryTables[3] = onEGTable;

        // on remote
        EndgunTable remEGTable = new EndgunTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, 5);
        remEGTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2;
        wideBoundaryTables[4] = remEGTable;

        if (getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kWbSelection)) != null) {
            assignWideBoundaryTable(tempFastReadingValues, true);
        }
    }

    /**
     * Builds two sets of five relay tables, one per aux relay, in the same slot layout as the
     * endgun tables.
     */
    public void initAuxRelayTables() {
        // initialize relay 1 tables
        auxRelay1Tables = new AuxRelayTable[5];
        for (int j = 0; j < 3; j++) {
            AuxRelayTable relayTable = new AuxRelayTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, j + 1);
            relayTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_1;
            auxRelay1Tables[j] = relayTable;
        }

        // on table first
        AuxRelayTable onRelayTable = new AuxRelayTable(context, RenraRenApplication.COMMANDER_VP_AUX_RELAY_TABLE_SIZE, 4);
        onRelayTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_1;
        onRelayTable.stops[0] = lateral == RenraRenApplication.lateralType.CIRCLE ? 359.0 : travelDistance;
        auxRelay1Tables[3] = onRelayTable;

        // on remote
        AuxRelayTable remRelayTable = new AuxRelayTable(context, RenraRenApplication.COMMANDER_VP_AUX_RELAY_TABLE_SIZE, 5);
        remRelayTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_1;
        auxRelay1Tables[4] = remRelayTable;

        // The relay 1 selection from the cached fast readings is applied only after its five
        // tables exist.
        if (getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kAux1Selection)) != null) {
            assignAuxTable(tempFastReadingValues, true, 1, false);
        }

        // initialize relay 2 tables
        auxRelay2Tables = new AuxRelayTable[5];
        for (int j = 0; j < 3; j++) {
            AuxRelayTable relayTable = new AuxRelayTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, j + 1);
            relayTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2;
            auxRelay2Tables[j] = relayTable;
        }

        // on table first
        onRelayTable = new AuxRelayTable(context, RenraRenApplication.COMMANDER_VP_AUX_RELAY_TABLE_SIZE, 4);
        onRelayTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2;
        onRelayTable.stops[0] = lateral == RenraRenApplication.lateralType.CIRCLE ? 359.0 : travelDistance;
        auxRelay2Tables[3] = onRelayTable;

        // on remote
        remRelayTable = new AuxRelayTable(context, RenraRenApplication.COMMANDER_VP_AUX_RELAY_TABLE_SIZE, 5);
        remRelayTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2;
        auxRelay2Tables[4] = remRelayTable;

        // The relay 2 selection is applied the same way, after its five tables exist.
        if (getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kAux2Selection)) != null) {
            assignAuxTable(tempFastReadingValues, true, 2, false);
        }
    }

    /**
     * Requests one aux table by relay number and table number. The reply is handled under
     * NEW_API_AUX_TABLE_REQUEST.
     */
    public void requestNewAPIAuxTable(int tableNum, int auxNumber) {
        RenraRenApplication renraRenApplication = (RenraRenApplication) context.getApplicationContext();
        String urlString = context.getString(R.string.apiPath) + context.getString(R.string.getNewAPIAuxTableURL) + serial;
        // The username is URI-encoded because it can contain characters that would otherwise break
        // the query string.
        urlString += "&username=" + Uri.encode(renraRenApplication.name);
        urlString += "&auxnum=" + auxNumber + "&tblnum=" + tableNum;
        urlString += "&token=" + renraRenApplication.token;
        assignJSONParametersFromRequest(urlString, RenraRenApplication.requestType.NEW_API_AUX_TABLE_REQUEST);
    }

    // ==================================================
    // === RENRAREN API DE/SERIALIZATION
    // ==================================================

    // ----------------------------------
    // assignNewAPILastReading
    // ----------------------------------

    @Override
    public void assignNewAPILastReading(JSONObject theJSONArray) {
        // mark reading
        hasNewReading = true;

        // An error object is checked before the base class parses. When handleNewAPIError reports
        // it handled the error, no field is updated, though hasNewReading is already true.
        JSONObject tempErrorReading = ParseTool.parseJSONObject(theJSONArray, context.getString(R.string.kError));
        if (tempErrorReading != null) {
            int theErrorCode = ParseTool.parseInt(tempErrorReading, context.getString(R.string.kCode));

            // handle error, return if handled
            if (handleNewAPIError(theErrorCode)) {
                return;
            }
        }

        // parse base class
        super.assignNewAPILastReading(theJSONArray);

        // A missing or null device object leaves every field below at its previous value.
        if (!theJSONArray.isNull(context.getString(R.string.kDevice))) {
            try {
                JSONObject deviceReading = theJSONArray.getJSONObject(context.getString(R.string.kDevice));

                if (!deviceReading.isNull(context.getString(R.string.kReading))) {
                    JSONArray readings = ParseTool.parseJSONArray(deviceReading, context.getString(R.string.kReading));
                    if (readings != null) {
                        // Only the first element is parsed and treated as the most recent reading.
                        // Any later elements are ignored.
                        JSONObject mostRecentReading = readings.getJSONObject(0);

                        // parse acres inches
                        this.acreInches = ParseTool.parseDouble(mostRecentReading, context.getString(R.string.kDepth));

                        // parse control panel
                        String panelLockout = ParseTool.parseString(mostRecentReading, context.getString(R.string.kPanelLockout)).toLowerCase(Locale.US);
                        // Matching is case-insensitive through the Locale.US lowercasing above.
                        // Any value other than "on" clears the flag.
                        if (panelLockout.equals("on")) {
                            this.panelLockoutFlag = true;
                        } else {
                            this.panelLockoutFlag = false;
                        }

                        // parse panel flow
                        this.panelFlow = ParseTool.parseString(mostRecentReading, context.getString(R.string.kPanelFlow));
                        this.panelFlowTotal = ParseTool.parseString(mostRecentReading, context.getString(R.string.KPanelFlowTotal));

                        // parse program running
                        String programRunning = ParseTool.parseString(mostRecentReading, context.getString(R.string.kProgramRunning)).toLowerCase(Locale.US);
                        // As with the lockout, any value other than a case-insensitive "on" means
                        // the program is not running.
                        if (programRunning.equals("on")) {
                            this.programFlag = true;
                        } else {
                            this.programFlag = false;
                        }

                        // parse cruise control
                        this.cruiseControlEnabled = ParseTool.parseBoolean(mostRecentReading, context.getString(R.string.kCruiseControlEnabled));

                        // parse cruise control active
                        this.cruiseControlActive = ParseTool.parseBoolean(mostRecentReading, context.getString(R.string.kCruiseControlActive));

                        if (!mostRecentReading.isNull(context.getString(R.string.kCCSettings))) {
                            JSONObject cruiseControlSettings = ParseTool.parseJSONObject(mostRecentReading, context.getString(R.string.kCCSettings));

                            // parse CC dates
                            SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
                            // Dates are read in the unit's timezone using a two-digit year
                            // pattern.
                            df.setTimeZone(timezone);
                            // If the start time fails to parse, the stop time is not tried and
                            // both dates keep their earlier values. If only the stop time fails,
                            // the start date is already updated.
                            try {
                                this.cruiseControlStartDate = df.parse(ParseTool.parseString(cruiseControlSettings, context.getString(R.string.kStartTime)));
                                this.cruiseControlEndDate = df.parse(ParseTool.parseString(cruiseControlSettings, context.getString(R.string.kStopTime)));
                            } catch (ParseException e) {

                            }
                            // The angles, hours and percent are still read when the dates fail to
                            // parse.
                            this.cruiseControlStartAngle = ParseTool.parseDouble(cruiseControlSettings, context.getString(R.string.kCCStartAngle));
                            this.cruiseControlEndAngle = ParseTool.parseDouble(cruiseControlSettings, context.getString(R.string.kCCStopAngle));
                            this.cruiseControlHours = ParseTool.parseDouble(cruiseControlSettings, context.getString(R.string.kCCHoursPerPass));
                            this.cruiseControlPercent = ParseTool.parseDouble(cruiseControlSettings, context.getString(R.string.kCCAdjustedPercentTimer));
                        }

                        // parse panel sensor
                        int numDigitalPanelSensors = 0;
                        // At most one panel sensor exists. Either the flow key or the total key
                        // being present is enough to create it.
                        if (!mostRecentReading.isNull(context.getString(R.string.kPanelFlow)) || !mostRecentReading.isNull(context.getString(R.string.KPanelFlowTotal))) {
                            numDigitalPanelSensors++;
                        }

                        // The array is replaced on every reading. When neither panel key is
                        // present it becomes empty, so a sensor from an earlier reading does not
                        // linger.
                        this.digitalPanelSensors = new DigitalSensor[numDigitalPanelSensors];

                        // parse panel flow/total as a sensor
                        int numDigitalInputs = this.getNumDigitalInputs();
                        // This is the same test used for the count above, so slot 0 exists
                        // whenever this branch runs.
                        if (!mostRecentReading.isNull(context.getString(R.string.kPanelFlow)) || !mostRecentReading.isNull(context.getString(R.string.KPanelFlowTotal))) {
                            // add sensor
                            int currentSensor = numDigitalInputs + 1;

                            // allocate
                            DigitalSensor panelSensor = new DigitalSensor(context, currentSensor);

                            // assign preferred measurement type
                            panelSensor.preferredMeasurementType = shouldDisplayMetricUnits()
                                    ? RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC
                                    : RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH;

                            // assign main properties
                            panelSensor.type = RenraRenApplication.digitalSensorType.DIGITAL_ICON_LINK_FLOW;
                            panelSensor.alias = context.getString(R.string.panel_flow_title);

                            // assign flow/total values (we have flow and total values)
                            panelSensor.currentValues = new double[2];
                            panelSensor.currentValues[0] = ParseTool.parseDouble(mostRecentReading, context.getString(R.string.kPanelFlow));
                            panelSensor.currentValues[1] = ParseTool.parseDouble(mostRecentReading, context.getString(R.string.KPanelFlowTotal));

                            // currentSensor is getNumDigitalInputs() + 1, so this index is always
                            // 0 while the input count stays the same between the two calls. For
                            // example, 4 inputs gives sensor number 5 at slot 5 - 4 - 1 = 0.
                            int adjustedSensorIndex = currentSensor - this.getNumDigitalInputs() - 1;
                            digitalPanelSensors[adjustedSensorIndex] = panelSensor;
                        }
                    }
                }

                if (!deviceReading.isNull(context.getString(R.string.kAux))) {
                    JSONArray auxTableArray = deviceReading.getJSONArray(context.getString(R.string.kAux));
                    for (int a = 0; a < auxTableArray.length(); a++) {
                        // Each aux table entry is parsed on its own, so one malformed entry is
                        // skipped without stopping the rest.
                        try {
                            assignNewAPIAuxTable((JSONObject) auxTableArray.get(a), true);
                        } catch (JSONException e) {

                        }
                    }
                }
            } catch (JSONException e) {

            }
        }
    }

    // ----------------------------------
    // assignNewAPIMainConfig
    // ----------------------------------

    @Override
    public void assignNewAPIMainConfig(JSONObject theJSONArray) {
        // do base class stuff
        super.assignNewAPIMainConfig(theJSONArray);

        // parse endgun flag
        this.hasEndgunConfig = ParseTool.parseBoolean(theJSONArray, context.getString(R.string.kHasEndgunConfig));
        // Icon link units are always treated as having an endgun config, whatever the parsed flag
        // says.
        if (isIconLink()) {
            this.hasEndgunConfig = true;
        }

        // parse endgun 3/4 flags
        this.hasEndgun3Equipped = ParseTool.parseBoolean(theJSONArray, context.getString(R.string.kEndgun3Selection));
        this.hasEndgun4Equipped = ParseTool.parseBoolean(theJSONArray, context.getString(R.string.kEndgun4Selection));

        // parse duty cycle
        this.dutyCyclePeriod = RenraRenApplication.adjustableDutyCycleType.setType(ParseTool.parseInt(theJSONArray, context.getString(R.string.kDcp)));

        // parse auto rev stop
        this.autoRevStop = RenraRenApplication.autoStopRevOption.assignAutoStopRevOption(ParseTool.parseInt(theJSONArray, context.getString(R.string.kCVPAutoRevStop)), -1.0);

        // parse auto restart
        this.autoRestartDelay = ParseTool.parseInt(theJSONArray, context.getString(R.string.kCVPAutoRestartDelay));
        this.autoRestartFlag = ParseTool.parseBoolean(theJSONArray, context.getString(R.string.kAutoRestartFlag));
        // The restart setting is read only when the flag is set. Otherwise it is forced to
        // disabled, whatever value the setting key holds.
        if (this.autoRestartFlag) {
            this.autoRestart = RenraRenApplication.autoRestartSetting.assignAutoRestartSetting(ParseTool.parseInt(theJSONArray, context.getString(R.string.kCVPAutoRestartSetting)));
        } else {
            this.autoRestart = RenraRenApplication.autoRestartSetting.AUTO_RESTART_DISABLED;
        }

        // parse pressure limits
        this.pressureDelay = ParseTool.parseInt(theJSONArray, context.getString(R.string.kCVPPresDelay));
        this.pressureLowerLimit = ParseTool.parseDouble(theJSONArray, context.getString(R.string.kCVPPresLimit));

        // parse aux relays
        relay1.alias = ParseTool.parseString(theJSONArray, context.getString(R.string.kAux1Alias));
        relay2.alias = ParseTool.parseString(theJSONArray, context.getString(R.string.kAux2Alias));

        // parse relay 1 option
        int theOption = ParseTool.parseInt(theJSONArray, context.getString(R.string.kAux1Option));
        // Both relays map their option with the icon link unit type, whether or not isIconLink()
        // is true.
        relay1.controlType = RenraRenApplication.relayControlType.assignRelayControlType(theOption, RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE);

        // parse relay 2 option
        theOption = ParseTool.parseInt(theJSONArray, context.getString(R.string.kAux2Option));
        relay2.controlType = RenraRenApplication.relayControlType.assignRelayControlType(theOption, RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE);

        // parse relay rates
        relay1.rate = ParseTool.parseDouble(theJSONArray, context.getString(R.string.kAux1Rate));
        relay2.rate = ParseTool.parseDouble(theJSONArray, context.getString(R.string.kAux2Rate));
    }
}
