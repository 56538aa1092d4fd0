package net.renraren.wagnetmobile.dataobjects;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

import net.renraren.wagnetmobile.R;
import org.w3c.dom.Element;

public abstract class PivotController extends Unit {
    public double endgunLength;
    public int fullHr;
    public int fullMin;
    public double zpsi;
    public double flowRate;
    public boolean hasCrashZones;
    public boolean hasStartDir;
    public int sim_dir_start;
    public EndgunTable[] endgunTables;
    public int activeEndgunTable;
    public EndgunTable[] endgun2Tables;
    public int activeEndgun2Table;

    public RenraRenApplication.pivotStatus status = RenraRenApplication.pivotStatus.OFF;
    public RenraRenApplication.directionStatus dir = RenraRenApplication.directionStatus.DIRECTION_IDLE;
    public LinkedHashMap<String,String> tempLinkedCLValues = new LinkedHashMap<String, String>();
    public ArrayList<Location[]> crashZoneArray = new ArrayList<Location[]>();
    public RenraRenApplication.lateralType lateral = RenraRenApplication.lateralType.CIRCLE;

    @Override
    public boolean assignMainConfigElement(String key, String value) {
        // The superclass gets the first chance at each key. Only keys it does not claim reach the
        // checks below.
        if(super.assignMainConfigElement(key,value)) return true;

        if (key.equals(context.getString(R.string.kEndgunLength))) { //Endgun Length
            // A value that fails to parse leaves the old field value, but the key still counts as
            // handled.
            try{ endgunLength = Double.parseDouble(value); } catch (NumberFormatException e) {}
            return true;
        }

        if (key.equals(context.getString(R.string.kFullHour))) { //FH
            try{ fullHr = Integer.parseInt(value); } catch (NumberFormatException e) {}
            return true;
        }

        if (key.equals(context.getString(R.string.kFullMinute))) { //FH Minute value
            try{ fullMin = Integer.parseInt(value); } catch (NumberFormatException e) {}
            return true;
        }

        if (key.equals(context.getString(R.string.kZeroPSI))) { //Zero PSI value
            try{ zpsi = Double.parseDouble(value); } catch (NumberFormatException e) {}
            return true;
        }

        if (key.equals(context.getString(R.string.kGallonsPerMin))) { //Flow Rate in GPM
            // Flow rate is parsed as an integer, so a value like "12.5" fails and keeps the
            // previous rate.
            try{ flowRate = Integer.parseInt(value); } catch (NumberFormatException e) {}
            return true;
        }

        return false;

    }

    public void assignCrashZoneArray(HashMap<String,String> theXMLTree) {
        //Read in from XML Data

        String hasCZString = getValueForSubstringKey(theXMLTree,context.getString(R.string.kHasCrashZones));
        // Only "1" turns crash zones on.
        if (hasCZString.equals("1")) hasCrashZones = true;
        else hasCrashZones = false;

        if (hasCrashZones) {

            int numCZ = 0;
            // A missing or non-numeric count gives zero zones, though the list is still cleared
            // below.
            try { numCZ = Integer.parseInt(getValueForSubstringKey(theXMLTree,context.getString(R.string.kNumCrashZones))); } catch(NumberFormatException |NullPointerException e) {}

            // The list is replaced, not appended to, so rereading rebuilds it. When hasCrashZones
            // is false this line is not reached and the old zones stay.
            crashZoneArray = new ArrayList<Location[]>();

            for (int i = 0; i < numCZ;i++) {
                String czStart = getValueForSubstringKey(theXMLTree,context.getString(R.string.kCrashZoneStartPrefix) + Integer.toString(i));
                String czStop = getValueForSubstringKey(theXMLTree,context.getString(R.string.kCrashZoneStopPrefix) + Integer.toString(i));
                String czBuddyStart = getValueForSubstringKey(theXMLTree,context.getString(R.string.kCrashBuddyStartPrefix) + Integer.toString(i));
                String czBuddyStop = getValueForSubstringKey(theXMLTree,context.getString(R.string.kCrashBuddyStopPrefix) + Integer.toString(i));

                // A zone is kept only when all four corners are non-empty. Skipped indexes leave
                // no gap, so a position in crashZoneArray need not equal the zone number.
                if ((czStart != null) && (!czStart.equals("")) && (czStop != null) && (!czStop.equals("")) &&
                    (czBuddyStart != null) && (!czBuddyStart.equals("")) && (czBuddyStop != null) && (!czBuddyStop.equals(""))) {

                    // Each corner is read as "lat,lon", with latitude before the comma.
                    double czStartLat = Double.parseDouble(czStart.split(",")[0]);
                    double czStartLon = Double.parseDouble(czStart.split(",")[1]);

                    double czStopLat = Double.parseDouble(czStop.split(",")[0]);
                    double czStopLon = Double.parseDouble(czStop.split(",")[1]);

                    double czBuddyStartLat = Double.parseDouble(czBuddyStart.split(",")[0]);
                    double czBuddyStartLon = Double.parseDouble(czBuddyStart.split(",")[1]);

                    double czBuddyStopLat = Double.parseDouble(czBuddyStop.split(",")[0]);
                    double czBuddyStopLon = Double.parseDouble(czBuddyStop.split(",")[1]);

                    Location tempLocation1 = new Location("");
                    tempLocation1.setLatitude(czStartLat);
                    tempLocation1.setLongitude(czStartLon);

                    Location tempLocation2 = new Location("");
                    tempLocation2.setLatitude(czStopLat);
                    tempLocation2.setLongitude(czStopLon);

                    Location tempLocation3 = new Location("");
                    tempLocation3.setLatitude(czBuddyStartLat);
                    tempLocation3.setLongitude(czBuddyStartLon);

                    Location tempLocation4 = new Location("");
                    tempLocation4.setLatitude(czBuddyStopLat);
                    tempLocation4.setLongitude(czBuddyStopLon);

                    // Before reordering, the corners are in the order start, stop, buddy start,
                    // buddy stop.
                    Location[] newZone = {tempLocation1,tempLocation2,tempLocation3,tempLocation4};

                    // The return value is not used, so any reordering must happen inside newZone
                    // itself.
                    reorderCornerCoords(newZone);

                    crashZoneArray.add(newZone);
                }
            }
        }
    }

    /**
     * Builds one endgun table from doc and stores it with updateEndgunTableArray. When activeTable
     * is true the selection number becomes activeEndgunTable. Otherwise the new table becomes the
     * application's currentTable.
     */
    public void assignEndgunTable(Element doc, boolean activeTable) {
        // The table array is set up on the first call only.
        if (endgunTables == null) {
            initEndgunTables(doc);
        }

        int num = 0;

        try {
            // A missing or bad selection makes this table number 0.
            num = Integer.parseInt(XMLParser.getValue(doc,context.getString(R.string.kEndgunSelection)));
        } catch (NumberFormatException e) {}

        if (activeTable) {
            activeEndgunTable = num;
        }

        int tblSize = 0;

        // Unit types not listed use the field commander table size.
        switch (unitType) {
            case PIVOT_POINT_UNIT_TYPE:
                tblSize = RenraRenApplication.PIVOT_POINT_ENDGUN_TABLE_SIZE;
                break;
            case FIELD_COMMANDER_UNIT_TYPE:
                tblSize = RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE;
                break;
            case PRECISION_LINK_UNIT_TYPE:
                tblSize = RenraRenApplication.PRECISION_LINK_ENDGUN_TABLE_SIZE;
                break;
            default:
                tblSize = RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE; //Standard
                break;
        }

        EndgunTable newEGTable = new EndgunTable(this.context, tblSize,num);
        newEGTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN;

        // Fractional angles are used only for field commander units on circle laterals.
        if ((unitType == RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE) && (lateral == RenraRenApplication.lateralType.CIRCLE)) {
            newEGTable.hasFractionalAngles = true;
        }

        for (int i = 0; i < tblSize; i++) {
            //A bad start or stop value clears both
            try {
                // Keys are not prefixed and run from start0/stop0 to one below tblSize. With a
                // size of 4, start0 through start3 are read.
                newEGTable.starts[i] = Double.parseDouble(XMLParser.getValue(doc, "start" + i ));
                newEGTable.stops[i] = Double.parseDouble(XMLParser.getValue(doc, "stop" + i ));
            }
            catch (NumberFormatException e) {
                newEGTable.starts[i] = 0;
                newEGTable.stops[i] = 0;
            }
        }

        //Read in the table name, if the table allows naming
        String tableNameKey = context.getString(R.string.kNamePrefix) + num;

        if (newEGTable.canEditName()) {
            String valueFromXML = XMLParser.getValue(doc, tableNameKey);

            if ((valueFromXML != null) && (!valueFromXML.equals(""))) {
                try {
                    // Base64 text that does not decode leaves the table's default name.
                    newEGTable.name = new String(Base64.decode(valueFromXML, Base64.DEFAULT));
                } catch (IllegalArgumentException e) {}
            }
        }

        updateEndgunTableArray(newEGTable);

        if (!activeTable) {
            ((RenraRenApplication) context.getApplicationContext()).currentTable = newEGTable;
        }
    }

    /**
     * Same steps as assignEndgunTable, but for the second endgun: the PIVOT_TABLE_ENDGUN_2 type,
     * endgun2Tables and activeEndgun2Table.
     */
    public void assignEndgun2Table(Element doc, boolean activeTable) {
        if (endgun2Tables == null) {
            initEndgun2Tables(doc);
        }

        int num = 0;

        try {
            num = Integer.parseInt(XMLParser.getValue(doc,context.getString(R.string.kEndgunSelection)));
        } catch (NumberFormatException e) {}

        if (activeTable) {
            activeEndgun2Table = num;
        }

        int tblSize = 0;

        switch (unitType) {
            case PIVOT_POINT_UNIT_TYPE:
                tblSize = RenraRenApplication.PIVOT_POINT_ENDGUN_TABLE_SIZE;
                break;
            case FIELD_COMMANDER_UNIT_TYPE:
                tblSize = RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE;
                break;
            case PRECISION_LINK_UNIT_TYPE:
                tblSize = RenraRenApplication.PRECISION_LINK_ENDGUN_TABLE_SIZE;
                break;
            default:
                tblSize = RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE; //Standard
                break;
        }

        EndgunTable newEGTable = new EndgunTable(this.context, tblSize,num);
        newEGTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2;

        if ((unitType == RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE) && (lateral == RenraRenApplication.lateralType.CIRCLE)) {
            newEGTable.hasFractionalAngles = true;
        }

        for (int i = 0; i < tblSize; i++) {
            //A bad start or stop value clears both
            try {
                newEGTable.starts[i] = Double.parseDouble(XMLParser.getValue(doc, "start" + i ));
                newEGTable.stops[i] = Double.parseDouble(XMLParser.getValue(doc, "stop" + i ));
            }
            catch (NumberFormatException e) {
                newEGTable.starts[i] = 0;
                newEGTable.stops[i] = 0;
            }
        }

        //Read in the table name, if the table allows naming
        String tableNameKey = context.getString(R.string.kNamePrefix) + num;

        if (newEGTable.canEditName()) {
            String valueFromXML = XMLParser.getValue(doc, tableNameKey);

            if ((valueFromXML != null) && (!valueFromXML.equals(""))) {
                try {
                    newEGTable.name = new String(Base64.decode(valueFromXML, Base64.DEFAULT));
                } catch (IllegalArgumentException e) {}
            }
        }

        updateEndgun2TableArray(newEGTable);

        if (!activeTable) {
            ((RenraRenApplication) context.getApplicationContext()).currentTable = newEGTable;
        }
    }

    /**
     * Turns the flat key/value pairs buffered in tempLinkedCLValues into linkedCLs, keyed by each
     * CL's serial.
     */
    public void assignLinkedCLs() {

        int numLinkedCLs = 0;

        // A missing count makes parseInt(null) throw NumberFormatException, which leaves zero CLs.
        try { numLinkedCLs = Integer.parseInt(tempLinkedCLValues.get(context.getString(R.string.kNumLinkedCLs))); }
        catch (NumberFormatException e) {}

        for (int i = 1; i <= numLinkedCLs; i++) { //Starts at 1 because the linked CL uses one-based counting

            // Entries without a serial are skipped, because the serial is the key stored in
            // linkedCLs.
            if (tempLinkedCLValues.containsKey("cl" + i + "serial")) {
                String curSerial = tempLinkedCLValues.get("cl" + i + "serial");
                String curName = tempLinkedCLValues.get("cl" + i + "alias");

                ArrayList<Object> curLinkedArray = new ArrayList<Object>();
                curLinkedArray.add(curName); //First Position is Name

                // Relays are numbered 1 to 4, and relayNum keeps that one-based number.
                for (int r = 1; r <= 4; r++) {
                    if (tempLinkedCLValues.containsKey("cl" + i + "r" + r + "alias")) {

                        String relAlias = tempLinkedCLValues.get("cl" + i + "r" + r + "alias");
                        String tempDisableFlag = tempLinkedCLValues.get("cl" + i + "r" + r + "disable");
                        String tempMomentaryFlag = tempLinkedCLValues.get("cl" + i + "r" + r + "mo");
                        int tempCommandFlag = 0;
                        // A missing or non-numeric selector falls back to command type 0.
                        try { tempCommandFlag = Integer.parseInt(tempLinkedCLValues.get("cl" + i + "r" + r + "sel")); }
                        catch (NumberFormatException |NullPointerException e) {}

                        Relay newRelay = new Relay();
                        newRelay.alias = relAlias;
                        // Only the exact string "1" sets a flag. Any other value clears it.
                        newRelay.disabledFlag = (tempDisableFlag.equals("1"));
                        newRelay.momentaryFlag = (tempMomentaryFlag.equals("1"));
                        newRelay.commandType = RenraRenApplication.relayCommandType.assignRelayCommandType(tempCommandFlag);
                        newRelay.relayNum = r;//One-based
                        newRelay.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;

                        curLinkedArray.add(newRelay);
                    }
                }

                // Index 0 holds the alias and the rest are Relay objects. A CL with no relay
                // aliases is not stored at all.
                if (curLinkedArray.size() > 1) { //If this object has something in it besides the name...
                    linkedCLs.put(curSerial, curLinkedArray);
                }
            }
        }

        // The buffer is always replaced, even when the count was zero, so keys from one parse
        // never leak into the next.
        tempLinkedCLValues = new LinkedHashMap<String, String>();
    }

    /**
     * Derives status from power and dir, so dir must be set before this is called. POWER_IDLE
     * gives IDLE. POWER_ON gives FWD or REV from dir, or ON if no direction. Any other power gives
     * OFF.
     */
    public void assignStatus() {
        //Turning ON/OFF
        switch (power)
        {

            case POWER_IDLE :
                status = RenraRenApplication.pivotStatus.IDLE;
                break;

            case POWER_ON :
                //Direction
                switch (dir)
                {
                    case DIRECTION_FORWARD :
                        status = RenraRenApplication.pivotStatus.FWD;
                        break;

                    case DIRECTION_REVERSE :
                        status = RenraRenApplication.pivotStatus.REV;
                        break;

                    default :
                        status = RenraRenApplication.pivotStatus.ON;
                        break;
                }

                break;

            default:
                status = RenraRenApplication.pivotStatus.OFF;
                break;
        }
    }

    public void assignSendTableResponse(Element doc) {
        //The 'table sent' has returned; it may have failed or succeeded

        System.out.println("Trying to assign the table response");
        // Stays -1 when the status is missing or not numeric. Only 1 counts as success.
        int basicTableReturn = -1;

        try {
            basicTableReturn = Integer.parseInt(XMLParser.getValue(doc, context.getString(R.string.kReturnedStatus)));
        }
        catch (NumberFormatException e) {}

        boolean returnedSuccess = (basicTableReturn == 1);

        if (returnedSuccess) {
            // A refresh is scheduled only on success, but the broadcast below goes out either way.
            scheduleCommandRefresh();
        }

        String errorCode = XMLParser.getValue(doc, context.getString(R.string.kErrorCode));

        System.out.println("Getting ready to send the table broadcast");
        Intent thisIntent = new Intent(context.getString(R.string.kTableSentBroadcast));
        thisIntent.putExtra("returned", basicTableReturn);
        thisIntent.putExtra("errorCode", errorCode);

        LocalBroadcastManager.getInstance(context).sendBroadcast(thisIntent);
    }

    //Timed Commands
    @Override
    public void sendTimedCommand(TimedCommand thisCommand, boolean clearing) {
        // Immediate commands go through a copy of this unit and return before any URL is built, so
        // clearing has no effect on them.
        if (thisCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_NOW) {
            //A special kind of command that's sent immediately
            PivotController immediateCopy = (PivotController) copy();
            immediateCopy.sendImmediateTimedCommand(thisCommand);
            return;
        }

        RenraRenApplication app = (RenraRenApplication) context.getApplicationContext(); //Shorthand
        String uid = app.userID;

        String url;
        // The new API identifies the user by name and adds a token at the end. The older URL sends
        // the user ID instead.
        if (app.useNewAPI(unitType,-1)) {
            url = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPICommandURL) + serial;
            url += "&username=" + Uri.encode(app.name);
        }
        else {
            url = context.getString(R.string.sendPendingCommandsURL) + serial;//This still takes a user ID
            url += "&uid=" + app.userID;
        }

        // Any command type other than PC_START_NOW builds a stop command.
        if (thisCommand.type == RenraRenApplication.pendingCommandType.PC_START_NOW) {
            url += "&start=1";
            if (clearing) {
                // Clearing sends only the identifier with timing 3. No time fields are added.
                url += "&start_timing=3&start_id=" + thisCommand.identifier;
            }
            else {
                // Times are read in the unit's timezone. If the command has no time, the current
                // time is used.
                Calendar calendar = Calendar.getInstance(timezone);
                if (thisCommand.time != null) calendar.setTime(thisCommand.time);

                if (thisCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
                    url += "&start_timing=1";
                    // Calendar.MONTH is zero-based, so March gives 2 and is sent as start_m=3.
                    url += "&start_m=" + (calendar.get(Calendar.MONTH) + 1) + "&start_d=" + calendar.get(Calendar.DAY_OF_MONTH);
                    url += "&start_hr=" + calendar.get(Calendar.HOUR_OF_DAY) + "&start_min=" + calendar.get(Calendar.MINUTE);
                }
                else {//Repeating
                    // Repeating commands send the hour, minute and days, but no date.
                    url += "&start_timing=2";
                    url += "&start_hr=" + calendar.get(Calendar.HOUR_OF_DAY) + "&start_min=" + calendar.get(Calendar.MINUTE);
                    url += "&start_days=" + thisCommand.days;
                }

                // Unit types not listed add no direction or pump setting.
                switch (unitType) {
                    //Direction
                    case FIELD_COMMANDER_UNIT_TYPE:
                        // A direction is sent only if the unit supports a start direction. NONE
                        // sends nothing, and unlisted sides default to forward.
                        if (hasStartDir || (sim_dir_start > 0)) {

                            int dirToSend = -1;

                            switch(thisCommand.startSide) {
                                case FORWARD_DRY:
                                case FORWARD_WET:
                                case FORWARD_ONLY:
                                    dirToSend = RenraRenApplication.directionStatus.DIRECTION_FORWARD.toInt();
                                    break;
                                case REVERSE_DRY:
                                case REVERSE_WET:
                                case REVERSE_ONLY:
                                    dirToSend = RenraRenApplication.directionStatus.DIRECTION_REVERSE.toInt();
                                    break;
                                case NONE: //No direction sent
                                    break;
                                default:
                                    dirToSend = RenraRenApplication.directionStatus.DIRECTION_FORWARD.toInt();
                                    break;
                            }

                            if (dirToSend != -1) {
                                url += "&dir=" + dirToSend;
                            }
                        }

                        if ((version >= 38) && (thisCommand.waitForPressure)) { //w2cp needs version 38 or later
                            url += "&w2cp=1";
                        }

                        break;

                    case PRECISION_LINK_UNIT_TYPE:
                    case TRACKER_SP_UNIT_TYPE:
                    case COMMANDER_VP_UNIT_TYPE:
                    case ICON_LINK_UNIT_TYPE:
                        // For these units the start side sets both direction and pump: DRY gives
                        // pmp=0 and WET gives pmp=1. The *_ONLY sides set just one of the two, and
                        // unlisted sides send forward dry.
                        switch (thisCommand.startSide) {
                            case FORWARD_DRY :
                                url += "&dir=" + RenraRenApplication.directionStatus.DIRECTION_FORWARD.toInt() + "&pmp=0";
                                break;

                            case FORWARD_WET :
                                url += "&dir=" + RenraRenApplication.directionStatus.DIRECTION_FORWARD.toInt() + "&pmp=1";
                                break;

                            case FORWARD_ONLY :
                                url += "&dir=" + RenraRenApplication.directionStatus.DIRECTION_FORWARD.toInt();
                                break;

                            case REVERSE_DRY :
                                url += "&dir=" + RenraRenApplication.directionStatus.DIRECTION_REVERSE.toInt() + "&pmp=0";
                                break;

                            case REVERSE_WET :
                                url += "&dir=" + RenraRenApplication.directionStatus.DIRECTION_REVERSE.toInt() + "&pmp=1";
                                break;

                            case REVERSE_ONLY :
                                url += "&dir=" + RenraRenApplication.directionStatus.DIRECTION_REVERSE.toInt();
                                break;

                            case NONE: //No direction or pump setting sent
                                break;

                            case DRY_ONLY :
                                url += "&pmp=0";
                                break;

                            case WET_ONLY :
                                url += "&pmp=1";
                                break;

                            default:
                                url += "&dir=" + RenraRenApplication.directionStatus.DIRECTION_FORWARD.toInt() + "&pmp=0";
                                break;
                        }
                        break;
                }

            }
        }
        else {
            url += "&stop=1";
            if (clearing) {
                url += "&stop_timing=3&stop_id=" + thisCommand.identifier;
            }
            else {
                Calendar calendar = Calendar.getInstance(timezone);
                if (thisCommand.time != null) calendar.setTime(thisCommand.time);

                if (thisCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
                    url += "&stop_timing=1";
                    url += "&stop_m=" + (calendar.get(Calendar.MONTH) + 1) + "&stop_d=" + calendar.get(Calendar.DAY_OF_MONTH);
                    url += "&stop_hr=" + calendar.get(Calendar.HOUR_OF_DAY) + "&stop_min=" + calendar.get(Calendar.MINUTE);
                }
                else {//Repeating
                    url += "&stop_timing=2";
                    url += "&stop_hr=" + calendar.get(Calendar.HOUR_OF_DAY) + "&stop_min=" + calendar.get(Calendar.MINUTE);
                    url += "&stop_days=" + thisCommand.days;
                }
            }
        }

        url += "&os=droid&v=1.25.41";

        if (app.useNewAPI(unitType,-1)) {
            // The token is appended only for the new API, after every other parameter.
            url += "&token=" + app.token;
            assignJSONParametersFromRequest(url, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
        }
        else {
            assignParametersFromRequest(url, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
        }

    }

    /**
     * Routing depends on the ordinal of the table type, so reordering or inserting pivotTableType
     * constants silently changes which sender runs. Ordinals 3 to 6 go to the endgun sender, 0, 1,
     * 2 and 8 to a speed sender, and 12 to the VFD sender. Every other ordinal is ignored.
     */
    public void sendTable(PivotTable table, boolean saveOnly) {
        //Dispatch on the table type's ordinal
        switch (table.type.ordinal()) {
            case 3:
            case 4:
            case 5:
            case 6:
                // The cast throws ClassCastException if the table's type ordinal does not match
                // its class.
                sendNewAPIEndgunTable(((EndgunTable) table), saveOnly);
                break;

            case 0:
            case 1:
            case 2:
            case 8:
                // Tracker SP units use the older speed table sender. All other units use the new
                // API sender.
                if (unitType == RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE) { //SP
                    sendSpeedTable(((SpeedTable) table), saveOnly);
                }
                else {
                    sendNewAPISpeedTable((SpeedTable) table, saveOnly);
                }
                break;

            case 12:
                // saveOnly is not passed on, so VFD tables are handled the same whether saving or
                // sending.
                sendNewAPIVFDTable((VFDTable) table);
                break;

            default:
                break;
        }
    }
}
