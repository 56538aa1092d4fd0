package net.renraren.wagnetmobile.dataobjects;

import android.net.Uri;
import android.util.Base64;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import net.renraren.wagnetmobile.R;

/**
 * This is the base for pivot units. Each method builds a query URL for the unit and hands it to
 * the shared request handler together with a request type, which tells the handler how to treat
 * the response.
 */
public abstract class PivotController extends Unit {

    /**
     * When true, requestActiveSpeedTable fetches one table per direction.
     */
    public boolean hasDirectionalSpeedControl;

    public void sendNewAPISpeedTableName(SpeedTable table) {
        RenraRenApplication application = (RenraRenApplication)context.getApplicationContext();
        String urlString = context.getString(R.string.apiPath) +
                context.getString(R.string.sendNewAPISpeedTableNameURL) + serial;
        // The user name is URI-encoded so spaces or '&' in it cannot split the query.
        urlString += "&username=" + Uri.encode(application.name);

        urlString += "&sel=" + table.index;

        // Base64.DEFAULT wraps long output and ends it with a newline, so the name can contain
        // '+', '/', '=' and '\n'. All of these are percent-encoded on the next line, for example
        // '\n' becomes %0A. Without that step they would break the query string. getBytes() uses
        // the platform default charset.
        String encodedString = Base64.encodeToString(table.name.getBytes(),Base64.DEFAULT);
        try {
            // Base64 output is plain ASCII, so ISO-8859-1 and UTF-8 give the same result here.
            // ISO-8859-1 is a charset every JVM must support, so the catch is not expected to run;
            // if it did, the unescaped Base64 would be sent.
            encodedString = URLEncoder.encode(encodedString, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        urlString += "&name=" + encodedString;
        urlString += "&os=droid&v=1.25.41";
        urlString += "&token=" + application.token;

        assignJSONParametersFromRequest(urlString, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
    }

    public void sendNewAPIEndgunTable(EndgunTable table) {
        sendNewAPIEndgunTable(table, false);
    }

    public void sendNewAPIEndgunTable(EndgunTable table, boolean saveOnly) {
        RenraRenApplication application = (RenraRenApplication)context.getApplicationContext();
        String urlString = context.getString(R.string.apiPath) +
                context.getString(R.string.sendNewAPIEndgunTableURL) + serial;
        urlString += "&username=" + Uri.encode(application.name);

        // Any table type other than the four endgun types is sent as endgun 1.
        int endgunType = 1;
        switch (table.type) {
            case PIVOT_TABLE_ENDGUN: endgunType = 1; break;
            case PIVOT_TABLE_ENDGUN_2: endgunType = 2; break;
            case PIVOT_TABLE_ENDGUN_3: endgunType = 3; break;
            case PIVOT_TABLE_ENDGUN_4: endgunType = 4; break;
        }
        urlString += "&eg=" + endgunType;
        DecimalFormat fmt;
        // Locale.US symbols keep '.' as the decimal separator on every device. A comma separator
        // would also collide with the comma list used for VFD tables. DecimalFormat rounds
        // half-even: 12.46 gives "12.5" with "0.0", and 12.5 gives "12" with "0".
        DecimalFormat fracFmt = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        DecimalFormat intFmt = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
        if (table.hasFractionalAngles) fmt = fracFmt;
        else fmt = intFmt;
        // numEntries must not exceed the length of starts or stops. The entries become
        // start0/stop0 through start(n-1)/stop(n-1).
        for (int i = 0; i < table.numEntries; i++) {
            String startString = fmt.format(table.starts[i]);
            urlString += "&start" + i + "=" + startString;

            String stopString = fmt.format(table.stops[i]);
            urlString += "&stop" + i + "=" + stopString;
        }
        urlString += "&tblnum=" + table.index;
        // saveOnly true sends send=0, and the default overload sends send=1.
        urlString += "&send=" + (!saveOnly ? 1 : 0);
        urlString += "&os=droid&v=1.25.41";
        urlString += "&token=" + application.token;

        assignJSONParametersFromRequest(urlString,
                RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
    }

    public void sendNewAPIEndgunTableName(EndgunTable table) {
        RenraRenApplication application = (RenraRenApplication)context.getApplicationContext();
        String urlString = context.getString(R.string.apiPath) +
                context.getString(R.string.sendNewAPIEndgunTableNameURL) + serial;
        urlString += "&username=" + Uri.encode(application.name);

        int endgunType = 1;
        switch (table.type) {
            case PIVOT_TABLE_ENDGUN: endgunType = 1; break;
            case PIVOT_TABLE_ENDGUN_2: endgunType = 2; break;
            case PIVOT_TABLE_ENDGUN_3: endgunType = 3; break;
            case PIVOT_TABLE_ENDGUN_4: endgunType = 4; break;
        }
        // This request names the endgun "egnum", while sendNewAPIEndgunTable uses "eg".
        urlString += "&egnum=" + endgunType;

        urlString += "&tblnum=" + table.index;

        String encodedString = Base64.encodeToString(table.name.getBytes(),Base64.DEFAULT);
        try {
            encodedString = URLEncoder.encode(encodedString, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        urlString += "&name=" + encodedString;
        urlString += "&os=droid&v=1.25.41";
        urlString += "&token=" + application.token;

        assignJSONParametersFromRequest(urlString,
                RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
    }

    public void sendNewAPIVFDTable(VFDTable table) {
        RenraRenApplication application = (RenraRenApplication)context.getApplicationContext();
        String urlString = context.getString(R.string.apiPath) +
                context.getString(R.string.sendNewAPIVFDTableURL) + serial;
        urlString += "&username=" + Uri.encode(application.name);

        urlString += "&sel=" + table.index;

        // Direction is always sent as 0 here, whatever the table holds.
        urlString += "&dir=0";

        // The value is one flat comma list of start,stop,frequency triples with no trailing comma.
        // For example, (0, 90, 45.6) and (90, 180, 30) with integer angles give
        // "0,90,46,90,180,30". With no entries the value is empty.
        urlString += "&tbltry=";

        DecimalFormat fracFmt = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        DecimalFormat intFmt = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
        DecimalFormat fmt;

        if (table.hasFractionalAngles) fmt = fracFmt;
        else fmt = intFmt;

        for (int i = 0; i < table.numEntries; i++) {
            String startStr = fmt.format(table.starts[i]);
            String stopStr = fmt.format(table.stops[i]);
            // Frequencies always use the integer format, even when the angles are fractional.
            double freq = table.frequencies[i];

            urlString += startStr + "," + stopStr + ",";
            if (i != table.numEntries - 1)
                urlString += intFmt.format(freq) + ",";
            else
                urlString += intFmt.format(freq);
        }

        urlString += "&os=droid&v=1.25.41";
        urlString += "&token=" + application.token;

        assignJSONParametersFromRequest(urlString, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
    }

    public void requestLast5Commands() {
        String urlString = getRequestLast5CommandsString();
        assignParametersFromRequest(urlString,RenraRenApplication.requestType.FIVE_CMDS_REQUEST);
    }

    public String getRequestLast5CommandsString() {
        RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
        String urlString = "";

        String uid = app.userID;
        // fc identifies the unit type: 0 pivot point, 1 field commander, 2 precision link. Pivot
        // point units are addressed by handle, the others by serial. Unlisted types return "", and
        // that empty string is passed on to the request.
        switch(unitType) {
            case PIVOT_POINT_UNIT_TYPE:
                urlString = context.getString(R.string.getFiveCmdsURL) + handle + "&uid=" + uid;
                urlString += "&fc=0&d=" + app.getUNIXTimeString();
                break;
            case FIELD_COMMANDER_UNIT_TYPE:
                urlString = context.getString(R.string.getFiveCmdsURL) + serial + "&uid=" + uid;
                urlString += "&fc=1&d=" + app.getUNIXTimeString();
                break;
            case PRECISION_LINK_UNIT_TYPE:
                urlString = context.getString(R.string.getFiveCmdsURL) + serial + "&uid=" + uid;
                urlString += "&delay=0&fc=2&d=" + app.getUNIXTimeString();
                break;
            case TRACKER_SP_UNIT_TYPE:
                urlString = context.getString(R.string.getTKRFiveCmdsURL) + serial + "&uid=" + uid;

                urlString += "&d=" + app.getUNIXTimeString();

                break;
        }
        return urlString;
    }


    public void requestTimedCommands() {
        String urlString = getRequestTimedCommandsString();
        assignParametersFromRequest(urlString,RenraRenApplication.requestType.TIMED_CMDS_REQUEST);
    }

    public String getRequestTimedCommandsString() {
        RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
        String urlString = "";

        String uid = app.userID;
        switch(unitType) {
            case PIVOT_POINT_UNIT_TYPE:
                urlString = context.getString(R.string.getTimedCmdsURL) + handle + "&uid=" + uid;
                urlString += "&fc=0&d=" + app.getUNIXTimeString();
                break;
            case FIELD_COMMANDER_UNIT_TYPE:
                urlString = context.getString(R.string.getTimedCmdsURL) + serial + "&uid=" + uid;
                urlString += "&fc=1&d=" + app.getUNIXTimeString();
                break;
            case PRECISION_LINK_UNIT_TYPE:
                urlString = context.getString(R.string.getTimedCmdsURL) + serial + "&uid=" + uid;
                urlString += "&fc=2&side=0&d=" + app.getUNIXTimeString();
                break;
            // Only the timed request sends fc=3 for Tracker SP, and it uses the shared timed URL
            // rather than a TKR one.
            case TRACKER_SP_UNIT_TYPE:
                urlString = context.getString(R.string.getTimedCmdsURL) + serial + "&uid=" + uid;
                urlString += "&fc=3";

                urlString += "&d=" + app.getUNIXTimeString();

                break;
        }
        return urlString;
    }

    public void requestActiveSpeedTable() {
        // Units with directional control need two requests, forward then reverse, each handled as
        // its own response.
        if (hasDirectionalSpeedControl) {
            requestActiveSpeedTable(RenraRenApplication.directionStatus.DIRECTION_FORWARD);
            requestActiveSpeedTable(RenraRenApplication.directionStatus.DIRECTION_REVERSE);
        }
        else
            requestActiveSpeedTable(RenraRenApplication.directionStatus.DIRECTION_UNKNOWN);
    }

    public void requestActiveSpeedTable(RenraRenApplication.directionStatus direction) {
        String urlString = getRequestActiveSpeedTableString(direction);
        assignParametersFromRequest(urlString,RenraRenApplication.requestType.CURRENT_SPEED_TABLE_REQUEST);
    }

    public String getRequestActiveSpeedTableString(RenraRenApplication.directionStatus direction) {
        RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
        String urlString = "";
        String uid = app.userID;
        String dirStr = "";
        switch (direction) {
            case DIRECTION_FORWARD:
            case DIRECTION_REVERSE:
                // There is no break here; it falls into default, which only breaks. Unknown
                // direction leaves dirStr empty.
                dirStr = "&dir=" + direction.toInt();
            default:
                break;
        }
        switch (unitType) {
            case PIVOT_POINT_UNIT_TYPE:
                urlString = context.getString(R.string.getSpeedTableURL) + handle + "&sel=1&cmd=1&fc=0";
                urlString += "&uid=" + uid + "&d=" + app.getUNIXTimeString();
                break;
            case FIELD_COMMANDER_UNIT_TYPE:
                urlString = context.getString(R.string.getSpeedTableURL) + serial + "&sel=1&cmd=1&fc=1";
                // Of all unit types, only field commander units add the direction parameter.
                urlString += dirStr;
                urlString += "&uid=" + uid;
                urlString += "&d=" + app.getUNIXTimeString();
                break;
            case PRECISION_LINK_UNIT_TYPE:
                // Precision link units select 10 here, while the other types select 1.
                urlString = context.getString(R.string.getSpeedTableURL) + serial + "&sel=10&cmd=1&fc=2";
                urlString += "&uid=" + uid + "&d=" + app.getUNIXTimeString();
                break;
            case TRACKER_SP_UNIT_TYPE:
                // Tracker SP has no break, but default only breaks, so the URL is kept.
                urlString = context.getString(R.string.getTKRSpeedTableURL) + serial + "&sel=1"; //Do Not need the command here
                urlString += "&uid=" + uid + "&d=" + app.getUNIXTimeString();
            default:
                break;
        }
        return urlString;
    }

    public void requestActiveEndgunTable() {
        RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
        String urlString = "";

        String uid = app.userID;
        switch (unitType) {
            case PIVOT_POINT_UNIT_TYPE:
                urlString = context.getString(R.string.getEndgunTableURL) + handle + "&eg_sel=1&cmd=1&fc=0";
                urlString += "&uid=" + uid + "&d=" + app.getUNIXTimeString();
                break;
            case FIELD_COMMANDER_UNIT_TYPE:
                urlString = context.getString(R.string.getEndgunTableURL) + serial + "&eg_sel=1&cmd=1&fc=1";
                urlString += "&uid=" + uid + "&d=" + app.getUNIXTimeString();
                break;
            case PRECISION_LINK_UNIT_TYPE:
                urlString = context.getString(R.string.getEndgunTableURL) + serial + "&eg_sel=1&cmd=1&fc=2";
                urlString += "&uid=" + uid + "&d=" + app.getUNIXTimeString();
                break;
            // Other unit types return without sending any request.
            default:
                return;
        }
        assignParametersFromRequest(urlString,RenraRenApplication.requestType.CURRENT_ENDGUN_TABLE_REQUEST);
    }

    public void requestActiveEndgun2Table() {
        RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
        String urlString = "";

        String uid = app.userID;
        switch (unitType) {
            case PIVOT_POINT_UNIT_TYPE:
                urlString = context.getString(R.string.getEndgun2TableURL) + handle + "&eg_sel=1&cmd=1&fc=0";
                urlString += "&uid=" + uid + "&d=" + app.getUNIXTimeString();
                break;
            case FIELD_COMMANDER_UNIT_TYPE:
                urlString = context.getString(R.string.getEndgun2TableURL) + serial + "&eg_sel=1&cmd=1&fc=1";
                urlString += "&uid=" + uid + "&d=" + app.getUNIXTimeString();
                break;
            case PRECISION_LINK_UNIT_TYPE:
                urlString = context.getString(R.string.getEndgun2TableURL) + serial + "&eg_sel=1&cmd=1&fc=2";
                urlString += "&uid=" + uid + "&d=" + app.getUNIXTimeString();
                break;
            default:
                return;
        }
        assignParametersFromRequest(urlString,RenraRenApplication.requestType.CURRENT_ENDGUN_2_TABLE_REQUEST);
    }

    public void requestSpeedTable(int tableNum) {
        // Table numbers of 10 and above, and every Tracker SP unit, go to requestBigSpeedTable.
        // Below 10, only pivot point and field commander units send a request; other unit types
        // return without one.
        if (tableNum < 10 && !isTrackerSP()) {
            RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
            String urlString = "";

            String uid = app.userID;
            switch (unitType) {
                case PIVOT_POINT_UNIT_TYPE:
                    urlString = context.getString(R.string.getSpeedTableURL) + handle + "&sel=" + tableNum + "&cmd=0&fc=0";
                    urlString += "&uid=" + uid + "&d=" + app.getUNIXTimeString();
                    break;
                case FIELD_COMMANDER_UNIT_TYPE:
                    urlString = context.getString(R.string.getSpeedTableURL) + serial + "&sel=" + tableNum + "&cmd=0&fc=1";
                    urlString += "&uid=" + uid + "&d=" + app.getUNIXTimeString();
                    break;
                default:
                    return;
            }
            assignParametersFromRequest(urlString, RenraRenApplication.requestType.SPEED_TABLE_REQUEST);
        }
        else {
            requestBigSpeedTable(tableNum);
        }
    }

    public void requestEndgunTable(int tableNum, int endgunNum) {
        // Endgun numbers outside 1 to 4 fall back to endgun 1.
        switch (endgunNum) {
            case 1:
                requestEndgunTable(tableNum);
                break;
            case 2:
                requestEndgun2Table(tableNum);
                break;
            case 3:
                requestEndgun3Table(tableNum);
                break;
            case 4:
                requestEndgun4Table(tableNum);
                break;
            default:
                requestEndgunTable(tableNum); // Go default for 1 endgun
        }
    }

    public void requestEndgunTable(int tableNum) {
        RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
        String urlString = "";

        String uid = app.userID;
        switch (unitType) {
            case PIVOT_POINT_UNIT_TYPE:
                urlString = context.getString(R.string.getEndgunTableURL) + handle + "&eg_sel=" + tableNum + "&cmd=0&fc=0";
                urlString += "&uid=" + uid + "&d=" + app.getUNIXTimeString();
                break;
            case FIELD_COMMANDER_UNIT_TYPE:
                urlString = context.getString(R.string.getEndgunTableURL) + serial + "&eg_sel=" + tableNum + "&cmd=0&fc=1";
                urlString += "&uid=" + uid + "&d=" + app.getUNIXTimeString();
                break;
            case PRECISION_LINK_UNIT_TYPE:
                urlString = context.getString(R.string.getEndgunTableURL) + serial + "&eg_sel=" + tableNum + "&cmd=0&fc=2";
                urlString += "&uid=" + uid + "&d=" + app.getUNIXTimeString();
                break;
            // Only endgun 1 handles Commander VP units. They use their own URL with "sel" in place
            // of "eg_sel" and send no cmd or fc.
            case COMMANDER_VP_UNIT_TYPE:
                urlString = context.getString(R.string.getCVPEndgunTableURL) + serial + "&sel=" + tableNum;
                urlString += "&uid=" + uid + "&d=" + app.getUNIXTimeString();
                break;
            default:
                return;
        }
        assignParametersFromRequest(urlString,RenraRenApplication.requestType.ENDGUN_TABLE_REQUEST);
    }

    public void requestEndgun2Table(int tableNum) {
        RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
        String urlString = "";

        String uid = app.userID;
        switch (unitType) {
            case PIVOT_POINT_UNIT_TYPE:
                urlString = context.getString(R.string.getEndgun2TableURL) + handle + "&eg_sel=" + tableNum + "&cmd=0&fc=0";
                urlString += "&uid=" + uid + "&d=" + app.getUNIXTimeString();
                break;
            case FIELD_COMMANDER_UNIT_TYPE:
                urlString = context.getString(R.string.getEndgun2TableURL) + serial + "&eg_sel=" + tableNum + "&cmd=0&fc=1";
                urlString += "&uid=" + uid + "&d=" + app.getUNIXTimeString();
                break;
            case PRECISION_LINK_UNIT_TYPE:
                urlString = context.getString(R.string.getEndgun2TableURL) + serial + "&eg_sel=" + tableNum + "&cmd=0&fc=2";
                urlString += "&uid=" + uid + "&d=" + app.getUNIXTimeString();
                break;
            default:
                return;
        }
        assignParametersFromRequest(urlString,RenraRenApplication.requestType.ENDGUN_2_TABLE_REQUEST);
    }

    public void requestTable(PivotTable thisTable) {
        requestTable(thisTable,null);
    }

    /**
     * clSerial is read only for VFD tables; the single-argument overload passes null.
     */
    public void requestTable(PivotTable thisTable, String clSerial) {
        int tableNum = thisTable.index;
        RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
        switch (thisTable.type) {
            case PIVOT_TABLE_ENDGUN:
                // Every branch here chooses between the new and the old API per unit type.
                if (app.useNewAPI(unitType, -1)) {
                    requestNewAPIEndgunTable(tableNum, 1);
                }
                else {
                    requestEndgunTable(tableNum, 1);
                }


                break;
            case PIVOT_TABLE_ENDGUN_2:
                if (app.useNewAPI(unitType, -1)) {
                    requestNewAPIEndgunTable(tableNum, 2);
                }
                else {
                    requestEndgunTable(tableNum,2);
                }
                break;
            case PIVOT_TABLE_ENDGUN_3:
                if (app.useNewAPI(unitType, -1)) {
                    requestNewAPIEndgunTable(tableNum, 3);
                }
                else {
                    requestEndgunTable(tableNum,3);
                }
                break;
            case PIVOT_TABLE_ENDGUN_4:
                if (app.useNewAPI(unitType, -1)) {
                    requestNewAPIEndgunTable(tableNum, 4);
                }
                else {
                    requestEndgunTable(tableNum,4);
                }
                break;
            case PIVOT_TABLE_SPEED:
            case PIVOT_TABLE_RATE:
            case PIVOT_TABLE_SPEED_RATE:
            case PIVOT_TABLE_BASE_RATE:
            case PIVOT_TABLE_ZONE_VRI:
                if (app.useNewAPI(unitType, -1)) {
                    requestNewAPISpeedTable(tableNum);
                }
                else {
                    requestSpeedTable(tableNum);
                }
                break;
            case PIVOT_TABLE_VFD:
                requestNewAPIVFDTable(tableNum, clSerial);
                break;
            // Aux tables are requested only for precision link units; other types do nothing.
            case PIVOT_TABLE_AUXILIARY:
                if (unitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE) {
                    // This cast holds only if every unit typed PRECISION_LINK is a PrecisionLink
                    // instance. Otherwise it throws ClassCastException.
                    PrecisionLink thisLink = (PrecisionLink)this;
                    if (app.useNewAPI(unitType, -1)) {
                        thisLink.requestNewAPIAuxiliaryTables();
                    } else {
                        // The old API asks for the aux table of this table's direction. The new
                        // API call takes no direction.
                        thisLink.requestAuxTablesWithDirection(thisTable.direction);
                    }
                }
                break;
            case PIVOT_TABLE_AUX_RELAY_1:
                if (unitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE ||
                    unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    // Both Commander VP and Icon Link units must be CommanderVP instances, or this
                    // cast throws.
                    CommanderVP thisCVP = (CommanderVP)this;
                    if (app.useNewAPI(unitType, -1)) {
                        thisCVP.requestNewAPIAuxTable(thisTable.index, 1);
                    }
                    else {
                        thisCVP.requestAuxTable(thisTable.index, 1);
                    }
                }
                break;
            case PIVOT_TABLE_AUX_RELAY_2:
                if (unitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE ||
                        unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    CommanderVP thisCVP = (CommanderVP)this;
                    if (app.useNewAPI(unitType, -1)) {
                        thisCVP.requestNewAPIAuxTable(thisTable.index, 2);
                    }
                    else {
                        thisCVP.requestAuxTable(thisTable.index, 2);
                    }
                }
                break;
        }
    }
}
