package net.renraren.wagnetmobile.dataobjects;

import android.net.Uri;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.ParseTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PivotController extends Unit {
    // MARK: - Member Variables -
    /**
     * PC Table Variables
     */
    public SpeedTable[] speedTables;
    public EndgunTable[] endgunTables;
    public EndgunTable[] endgun2Tables;
    public EndgunTable[] endgun3Tables;
    public EndgunTable[] endgun4Tables;

    /**
     * The active fields hold table numbers rather than array positions; 0 means no table has been
     * recorded.
     */
    public int activeSpeedTable;
    public int activeFwdSpeedTable;
    public int activeRevSpeedTable;
    public int activeEndgunTable;
    public int activeEndgun2Table;
    public int activeEndgun3Table;
    public int activeEndgun4Table;

    public RenraRenApplication.directionStatus dir = RenraRenApplication.directionStatus.DIRECTION_IDLE;

    /**
     * PC Permissions Variables
     */
    public boolean hasStart, hasStop, hasStartTime, hasStopTime, hasStartDir, hasChangeDir;
    public boolean hasSpeedControl;
    public boolean hasDirectionalSpeedControl;
    public boolean hasEndgunControl;
    public boolean hasEndgun2Control;
    public boolean hasEndgun3Control;
    public boolean hasEndgun4Control;

    public boolean hasVFDControl;

    /**
     * PC Water / Crop Link Related Variables
     */
    public double flowRate;
    public int fullHr;
    public double pivotLength;
    /**
     * PC System Specific Variables
     */
    public int yearlyAllotment;
    public int yearlyAllotmentUsed;
    public double yearlyAllotmentInches, yearlyAllotmentUsedInches;

    public RenraRenApplication.lateralType lateral = RenraRenApplication.lateralType.CIRCLE;



    // parses out the API speed table
    public SpeedTable assignNewAPISpeedTable(JSONObject theJSONArray, boolean active) {
        SpeedTable table;
        JSONObject jsonObject;
        int tableSize, tableNumber;
        double start, stop,  base, speed;
        JSONArray jsonArray;
        String speedEntryString;

        // Arrays are allocated before parsing so updateSpeedTableArray always has an array to
        // store into, even if this call returns early.
        if(speedTables == null)
            initNewAPISpeedTables();

        tableNumber = ParseTool.parseInt(theJSONArray,context.getString(R.string.kTableNumber));
        // A table number of 0 produces no table, and neither the active fields nor the stored
        // tables change.
        if(tableNumber == 0)
            return null;

        tableSize = ParseTool.parseInt(theJSONArray,context.getString(R.string.kTableSize));
        // A size of 0 falls back to the unit's default speed table size.
        if (tableSize == 0)
            tableSize = getSpeedTableSize();

        table = new SpeedTable(context, tableSize, tableNumber);

        if(isTrackerSP()) {
            table.name = context.getResources().getString(R.string.table) + " " + tableNumber;
            table.isEditable = true;
        }

        table.direction = RenraRenApplication.directionStatus.setStatus(ParseTool.parseInt(theJSONArray,context.getString(R.string.kDirection)));

        //Field Commander and Icon Link units use fractional speeds
        if( unitType == RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE || unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE) {
            table.hasFractionalSpeeds = true;

            //fractional angles only apply to a circle lateral
            if(lateral == RenraRenApplication.lateralType.CIRCLE)
                table.hasFractionalAngles = true;

        }

        if (active) {
            boolean setToActive = true;

            /*
            with directional speed control we track 2 active tables - one
            for fwd and one for rev in addition to a general active table
            */
            if( hasDirectionalSpeedControl ) {
                // FWD SPEED TABLE
                if (table.direction == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
                    activeFwdSpeedTable = tableNumber;
                    // A forward table becomes the general active table unless the pivot is
                    // currently moving in reverse; a reverse table becomes active only when it is.
                    setToActive = dir != RenraRenApplication.directionStatus.DIRECTION_REVERSE;
                // REV SPEED TABLE
                } else if (table.direction == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                    // A reverse table numbered 6 is stored and later sent with index 8, and
                    // activeRevSpeedTable records 8 rather than 6; every other reverse table keeps
                    // its own number as its index. sendNewAPISpeedTable sends this index as "sel",
                    // so changing the mapping changes which slot the unit writes.
                    if (tableNumber == 6) {
                        activeRevSpeedTable = 8;
                        table.index = 8;
                    }
                    else {
                        activeRevSpeedTable = tableNumber;
                        table.index = tableNumber;
                    }

                    setToActive = dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE;
                // ALL TABLES
                } else {
                    // A table with no direction becomes the general active table only if no
                    // directional table has yet been recorded for the current travel direction.
                    // When dir is idle or unknown, setToActive stays true.
                    if(dir == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
                        setToActive = activeFwdSpeedTable == 0;
                        if(setToActive) {
                            activeRevSpeedTable = tableNumber;
                        }
                    } else if(dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                        setToActive = activeRevSpeedTable == 0;
                        if(setToActive) {
                            activeFwdSpeedTable = tableNumber;
                        }
                    }
                }
            }

            /*
             track which table is active
            */
            if(setToActive)
                activeSpeedTable = tableNumber;
        }

        // Tracker SP tables are always base-rate tables, whatever the kBase flag says.
        if (isTrackerSP())
            table.hasBaseRate = true;
        else
            table.hasBaseRate = ParseTool.parseInt(theJSONArray, context.getString(R.string.kBase)) == 1;


        if(isPrecisionLink()) {
            if(table.hasBaseRate) {
                table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE;
            } else {
                table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE;
            }
        } else if (isTrackerSP()) {
            table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE;
        } else {
            // if we have a base rate, we have a base rate table!
            if(table.hasBaseRate)
                table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE;
            else {
                // if we have flow rate we speed/rate table
                if(flowRate != 0 && fullHr != 0 && pivotLength != 0)
                    table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED_RATE;
                else
                    table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED;
            }
        }

        jsonArray = ParseTool.parseJSONArray(theJSONArray, context.getString(R.string.kTable));

        // Field Commanders report the value under the speed key, all others under the depth key.
        // The same value becomes a rate or a speed, depending on the unit.
        speedEntryString = context.getString(R.string.kDepth);
        //if it's a commander, we specifically look for a speed parameter
        if(isFieldCommander())
            speedEntryString = context.getString(R.string.kSpeed);

        // With no entry array, the table is returned but never stored by updateSpeedTableArray,
        // although the active table numbers above have already been updated.
        if (jsonArray == null)
            return table;


        // At most tableSize entries are read, so extra JSON entries are ignored. Slots past the
        // end of a short array, or whose entry raises JSONException, keep the values the
        // constructor gave them.
        for (int i = 0; i < tableSize; i++) {
            if (i < jsonArray.length()) {
                try {
                    jsonObject = (JSONObject) jsonArray.get(i);
                    start = ParseTool.parseDouble(jsonObject, context.getString(R.string.kStartPrefix));
                    stop = ParseTool.parseDouble(jsonObject, context.getString(R.string.kStopPrefix));
                    base = ParseTool.parseDouble(jsonObject, context.getString(R.string.kBase));
                    speed = ParseTool.parseDouble(jsonObject, speedEntryString);

                    table.starts[i] = start;
                    table.stops[i] = stop;
                    table.bases[i] = base;

                    // Precision Link units, and Tracker SP units on every table except 7, deliver
                    // rates in this field, so speeds are derived from them. All other units
                    // deliver speeds, and rates are derived only for speed/rate and base-rate
                    // tables.
                    if(isPrecisionLink() || (isTrackerSP() && tableNumber != 7)) {
                        try {
                            table.rates[i] = speed;
                        } catch (NumberFormatException e) {
                            table.rates[i] = 0;
                        }

                        table.speeds[i] = getSpeedForRate(table.rates[i]);
                    } else {
                        try {
                            table.speeds[i] = speed;
                        } catch(NumberFormatException e) {
                            table.speeds[i] = 0;
                        }

                        if(table.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED_RATE || table.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE) {
                            table.rates[i] = getRateForSpeed(table.speeds[i]);
                        }


                    }
                } catch(JSONException ignored) {}
            }
        }

        if (table.hasBaseRate) {
            table.currentBaseRate = ParseTool.parseDouble(theJSONArray, context.getString(R.string.kBaseInches));
        }

        // The current name is passed as the fallback, so a Tracker SP table keeps its "Table N"
        // name when no name is sent.
        if(table.canEditName() || isTrackerSP())
            table.name = ParseTool.parseString(theJSONArray, context.getString(R.string.kName), table.name);

        // store table
        updateSpeedTableArray(table);

        return table;
    }

    // parses out the endgun set
    public void assignNewAPIEndgunTable(JSONObject theJSONArray, boolean active) {
        int tableNumber,endgunNumber;
        JSONArray jsonArray;
        JSONObject jsonObject;
        int i;
        EndgunTable table;
        double start, stop;
        boolean allocateEndgun = false;
        boolean hasEndgun;

        // Endgun number defaults to 1. In the allocation, permission, active and type switches,
        // any value other than 2 to 4 is treated as endgun 1.
        endgunNumber = ParseTool.parseInt(theJSONArray, context.getString(R.string.kEndgunNumber), 1);
        switch(endgunNumber) {
            case 2:
                if (endgun2Tables == null)
                    allocateEndgun = true;
                break;
            case 3:
                if (endgun3Tables == null)
                    allocateEndgun = true;
                break;
            case 4:
                if (endgun4Tables == null)
                    allocateEndgun = true;
                break;
            default:
                if (endgunTables == null)
                    allocateEndgun = true;
                break;
        }
        if(allocateEndgun)
            initNewAPIEndgunTables(endgunNumber);

        //Precision Link units are not checked here
        if(unitType != RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE && !theJSONArray.isNull(context.getString(R.string.kHasEndgun))) {
            //Keep track locally, as well
            hasEndgun = ParseTool.parseBoolean(theJSONArray, context.getString(R.string.kHasEndgun));
            switch (endgunNumber) {
                case 2:
                    hasEndgun2Control = hasEndgun;
                    break;
                case 3:
                    hasEndgun3Control = hasEndgun;
                    break;
                case 4:
                    hasEndgun4Control = hasEndgun;
                    break;
                default:
                    hasEndgunControl = hasEndgun;
                    break;
            }
        }
        

        tableNumber = ParseTool.parseInt(theJSONArray,context.getString(R.string.kTableNumber));
        // Table number 0 builds no table. If active, it selects table 1 for that endgun.
        if(tableNumber == 0) {
            if(active) {
                switch(endgunNumber) {
                    case 2:
                        activeEndgun2Table = 1;
                        break;
                    case 3:
                        activeEndgun3Table = 1;
                        break;
                    case 4:
                        activeEndgun4Table = 1;
                        break;
                    default:
                        activeEndgunTable = 1;
                        break;

                }
            }
            return;
        }

        // Endgun tables always use the unit's fixed size; any table size in the JSON is ignored.
        int tableSize = getEndgunTableSize();
        table = new EndgunTable(context, tableSize, tableNumber);

        if (active) {
            switch(endgunNumber) {
                case 2:
                    activeEndgun2Table = tableNumber;
                    break;
                case 3:
                    activeEndgun3Table = tableNumber;
                    break;
                case 4:
                    activeEndgun4Table = tableNumber;
                    break;
                default:
                    activeEndgunTable = tableNumber;
                    break;

            }
        }

        switch(endgunNumber) {
            case 2:
                table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2;
                break;
            case 3:
                table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3;
                break;
            case 4:
                table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4;
                break;
            default:
                table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN;
                break;

        }
        
        // Unlike speed tables, endgun angles are fractional on any circle lateral, whatever the
        // unit type.
        if(lateral == RenraRenApplication.lateralType.CIRCLE)
            table.hasFractionalAngles = true;
        

        jsonArray = ParseTool.parseJSONArray(theJSONArray, context.getString(R.string.kTable));

        // With no entry array, the table is neither stored nor made the current table.
        if (jsonArray == null)
            return;

        // parse start / stop entries for the table
        for (i = 0; i < tableSize; i++) {
            if (i < jsonArray.length()) {
                try {
                    jsonObject = (JSONObject) jsonArray.get(i);
                    start = ParseTool.parseDouble(jsonObject, context.getString(R.string.kStartPrefix));
                    stop = ParseTool.parseDouble(jsonObject, context.getString(R.string.kStopPrefix));

                    table.starts[i] = start;
                    table.stops[i] = stop;
                } catch(JSONException ignored) {}
            }
        }

        // The name is replaced only when the key is present and not null.
        if(table.canEditName() && !theJSONArray.isNull(context.getString(R.string.kName)))
            table.name = ParseTool.parseString(theJSONArray,context.getString(R.string.kName), table.name);

        // store table
        switch(endgunNumber) {
            case 1:
                updateEndgunTableArray(table);
                break;
            case 2:
                updateEndgun2TableArray(table);
                break;
            case 3:
                updateEndgun3TableArray(table);
                break;
            case 4:
                updateEndgun4TableArray(table);
                break;

        }

        // Tables parsed as inactive become the application's current table; an active table leaves
        // it unchanged.
        if(!active)
            ((RenraRenApplication)context.getApplicationContext()).currentTable = table;
    }

    // parses out a VFD table
    public void assignNewAPIVFDTable(JSONObject theJSONArray, boolean active, String clSerial) {
        String vfdPrefix = "vfd";
        HashMap dict, plSettings;
        int tableNumber,i,tableSize;
        VFDTable table;
        JSONArray jsonArray;
        JSONObject jsonObject;
        double start,stop,hz;
        VFDTable[] tables;

        // VFD settings live in linkedCLs under the crop link serial, then in a "vfd" sub-map. If
        // either is missing, nothing is parsed.
        if(linkedCLs == null || !linkedCLs.containsKey(clSerial))
            return;

        //put in a local temp - we use them a bunch after
        dict = (HashMap)linkedCLs.get(clSerial);
        if (dict == null)
            return;

        //do the same once more
        plSettings = (HashMap)dict.get(vfdPrefix);
        if (plSettings == null)
            return;

        //allocate table array (vfd can be more than one table)
        if (plSettings.containsKey("vfdTables"))
            tables = (VFDTable[])plSettings.get("vfdTables");
        else
            tables =  initNewAPIVFDTables();

        tableNumber = ParseTool.parseInt(theJSONArray,context.getString(R.string.kTableNumber));
        if(tableNumber == 0)
            return;

        tableSize = ParseTool.parseInt(theJSONArray,context.getString(R.string.kTableSize));
        if(tableSize == 0)
            tableSize = RenraRenApplication.PIVOT_CONTROLLER_REGULAR_VFD_TABLE_SIZE;

        table = new VFDTable(context, tableSize, tableNumber);

        //keep track of our active table
        if (active)
            plSettings.put("activeVFDTable",tableNumber);
        else {
            // Table 1 is the default active table, set only if no active table was recorded, so an
            // inactive table never overrides an earlier active one.
            if (!plSettings.containsKey("activeVFDTable"))
                plSettings.put("activeVFDTable",1);
        }

        table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD;
        table.cropLinkSerial = clSerial;

        // copy the VFD limits onto the table
        if(plSettings.containsKey("vfdFrequencyMin"))
            table.vfdFrequencyMin = (Double)plSettings.get("vfdFrequencyMin");

        if(plSettings.containsKey("vfdFrequencyMax"))
            table.vfdFrequencyMax = (Double)plSettings.get("vfdFrequencyMax");

        if(plSettings.containsKey("vfdFlowRateMin"))
            table.vfdFlowRateMin = (Double)plSettings.get("vfdFlowRateMin");

        if(plSettings.containsKey("vfdFlowRateMax"))
            table.vfdFlowRateMax = (Double)plSettings.get("vfdFlowRateMax");

        if(plSettings.containsKey("vfdUnitString"))
            table.vfdUnitString = (String)plSettings.get("vfdUnitString");


        jsonArray = ParseTool.parseJSONArray(theJSONArray, context.getString(R.string.kTable));

        if (jsonArray == null)
            return;

        // parse start / stop entries for the table
        for (i = 0; i < tableSize; i++) {
            if (i < jsonArray.length()) {
                try {
                    jsonObject = (JSONObject) jsonArray.get(i);

                    start = ParseTool.parseDouble(jsonObject, context.getString(R.string.kStartPrefix));
                    stop = ParseTool.parseDouble(jsonObject, context.getString(R.string.kStopPrefix));
                    hz = ParseTool.parseDouble(jsonObject, context.getString(R.string.kHertz));

                    table.starts[i] = start;
                    table.stops[i] = stop;
                    table.frequencies[i] = hz;
                } catch(JSONException ignored) {}
            }
        }

        table.name = ParseTool.parseString(theJSONArray,context.getString(R.string.kName), table.name);

        // store table
        updateVFDTableArray(tables, table);

        plSettings.put("vfdTables", tables);

        if(!active)
            ((RenraRenApplication)context.getApplicationContext()).currentTable = table;
    }


    // parses API permissions for system array
    @Override
    public void assignNewAPIPermissions(JSONObject theJSONArray) {

        // The superclass parses the command list first; every flag below is read from it through
        // hasCommandForKey.
        super.assignNewAPIPermissions(theJSONArray);
        // base permissions
        hasStart = hasCommandForKey(context.getString(R.string.kStartPrefix),null);
        hasStartTime = hasCommandForKey(context.getString(R.string.kTimedStartCmdAbility),null);
        hasStartDir = hasCommandForKey(context.getString(R.string.kStartFwdCmdAbility),null) || hasCommandForKey(context.getString(R.string.kStartRevCmdAbility),null);

        hasStop = hasCommandForKey(context.getString(R.string.kStopPrefix),null);
        hasStopTime = hasCommandForKey(context.getString(R.string.kTimedStopCmdAbility),null);
        hasChangeDir = hasCommandForKey(context.getString(R.string.kFwdCmdAbility), null) || hasCommandForKey(context.getString(R.string.kRevCmdAbility), null);

        // Speed control is granted if the speed command allows any one of percent, application
        // depth or VRI.
        hasSpeedControl = hasCommandForKey(context.getString(R.string.kSpeed),context.getString(R.string.kPercentCmdAbility)) || hasCommandForKey(context.getString(R.string.kSpeed),context.getString(R.string.kAppDepthCmdAbility)) || hasCommandForKey(context.getString(R.string.kSpeed),context.getString(R.string.kVRI));

        //VFD puppet settings
        hasVFDControl = hasCommandForKey(context.getString(R.string.kVFDCmdAbility),null);

    }

    // parses API system array
    public void assignNewAPIWaterAllotment(JSONObject theJSONArray) {

        yearlyAllotment = ParseTool.parseInt(theJSONArray, context.getString(R.string.kYearlyAllotment));
        yearlyAllotmentUsed = ParseTool.parseInt(theJSONArray, context.getString(R.string.kYearlyAllotmentUsed));

        yearlyAllotmentUsedInches = ParseTool.parseDouble(theJSONArray, context.getString(R.string.kYearlyAllotmentInchesUsed));
        // Inches are derived only while yearlyAllotmentInches is still 0, so a value set once is
        // kept. For example, allotment 100, used 25 and 3 used inches give 3 * 100 / 25 = 12
        // inches. With 0 used, the double division gives Infinity, or NaN when used inches are
        // also 0.
        if(yearlyAllotmentInches == 0) {
            if(yearlyAllotment > 0) {
                double yearlyAllotmentDouble = yearlyAllotment;
                double yearlyAllotmentUsedDouble = yearlyAllotmentUsed;

                // scale the used inches by the allotment / used ratio
                yearlyAllotmentInches = yearlyAllotmentUsedInches * (yearlyAllotmentDouble / yearlyAllotmentUsedDouble);
            }
        }
    }

    @Override
    public void sendNewAPIGraphDefaults(HashMap<String, Object> pivotDefaults) {
        ArrayList<DataLine> dlArray;
        String urlString;
        RenraRenApplication theApp;

        // A null or empty map, or no default lines, sends nothing.
        if(pivotDefaults == null || pivotDefaults.size() <= 0)
            return;

        dlArray = (ArrayList<DataLine>)pivotDefaults.get(context.getString(R.string.kPCGraphDefaultLines));

        if(dlArray == null || dlArray.size() <= 0)
            return;

        theApp = ((RenraRenApplication)context.getApplicationContext());

        urlString = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPIGraphDefaultsURL) + serial;

        urlString += "&username=" + Uri.encode(theApp.name);

        urlString += "&" + context.getString(R.string.kPCGraphDefaultLines) + "=";

        // Sensor values are joined with commas and no trailing comma; for example, lines with sen
        // 3 and 7 give "=3,7".
        for (int i = 0; i < dlArray.size(); i++) {
            DataLine dl = dlArray.get(i);

            urlString += dl.sen;

            if (i != dlArray.size() - 1)
                urlString += ",";
        }

        //Need to know which version of the phone the API is talking to
        String versionParamater = "&os=droid&v=1.25.41";

        urlString += versionParamater;

        // The token is appended last, after the version parameter.
        urlString += "&token=" + theApp.token;

        assignJSONParametersFromRequest(urlString, RenraRenApplication.requestType.SEND_NEW_API_GRAPH_DEFAULTS_REQUEST);

    }

    public void sendNewAPISpeedTable(SpeedTable table) {
        // This overload always sends the table to the unit (send=1) rather than only saving it.
        this.sendNewAPISpeedTable(table, false);
    }

    public void sendNewAPISpeedTable(SpeedTable table, boolean saveOnly) {
        String urlString;
        RenraRenApplication theApp;
        int i;
        String speedTableParamater;
        // Locale.US symbols keep the decimal separator a period on any device locale, since these
        // strings go straight into the URL. For example, 45.67 becomes "45.7" with one decimal
        // place, "45.67" with two and "46" as a whole number.
        DecimalFormat wholeDF = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
        DecimalFormat OneDecimalPlaceDF = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        DecimalFormat TwoDecimalPlaceDF = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        double base,start,stop,speed,rate;

        theApp = ((RenraRenApplication)context.getApplicationContext());

    	/*
    	 * route the commands through the API to the unit
    	 */

        urlString = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPISpeedTableURL) + serial;

        urlString += "&username=" + Uri.encode(theApp.name);

        // Idle and unknown directions are sent as 0; units without directional speed control
        // always get 0.
        if(hasDirectionalSpeedControl) {
            if(table.direction == RenraRenApplication.directionStatus.DIRECTION_IDLE || table.direction == RenraRenApplication.directionStatus.DIRECTION_UNKNOWN)
                urlString += "&dir=0";
            else
                urlString += "&dir=" + table.direction.toInt();
        } else {
            urlString += "&dir=0";
        }

        if (table.hasBaseRate) {
            urlString += "&base=1";
            urlString += "&baserate=" + TwoDecimalPlaceDF.format(table.currentBaseRate);
        }

        urlString += "&sel=" + table.index;
        // saveOnly sends send=0; otherwise send=1.
        urlString += "&send=" + (saveOnly ? 0 : 1);

        // build speed table array
        speedTableParamater = "&tbltry=";

        // Angles get one decimal place only on tables with fractional angles, speeds only on
        // tables with fractional speeds.
        DecimalFormat DF = (table.hasFractionalAngles ? OneDecimalPlaceDF : wholeDF);
        DecimalFormat speedDF = (table.hasFractionalSpeeds ? OneDecimalPlaceDF : wholeDF);

        for (i = 0; i < table.numEntries; i++){
            start = table.starts[i];
            stop = table.stops[i];

            speed = table.speeds[i];
            base = table.bases[i];
            rate = table.rates[i];

            speedTableParamater += DF.format(start) + ",";
            speedTableParamater += DF.format(stop) + ",";

            // Dangling else: the first else pairs with the last-entry check, and the following
            // "else if" pairs with hasBaseRate. Base values are always sent as whole numbers, even
            // on tables with fractional speeds.
            if(table.hasBaseRate)
                if(i != table.numEntries - 1)
                    speedTableParamater += wholeDF.format(base) + ",";
                else
                    speedTableParamater += wholeDF.format(base);
            else if (isPrecisionLink() || isCommanderVP() || isIconLink()) {
                // These unit types receive rates with two decimals in place of speeds.
                if (i != table.numEntries - 1)
                    speedTableParamater += TwoDecimalPlaceDF.format(rate) + ",";
                else
                    speedTableParamater += TwoDecimalPlaceDF.format(rate);

            } else {
                if (i != table.numEntries - 1)
                    speedTableParamater += speedDF.format(speed) + ",";
                    //If it's the last item, it won't have a comma on the end
                else
                    speedTableParamater += speedDF.format(speed);

            }
        }

        //Need to know which version of the phone the API is talking to
        String versionParamater = "&os=droid&v=1.25.41";

        urlString += speedTableParamater + versionParamater;
        urlString += "&token=" + theApp.token;

        assignJSONParametersFromRequest(urlString, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
    }


}
