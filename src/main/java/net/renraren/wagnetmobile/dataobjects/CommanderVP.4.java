package net.renraren.wagnetmobile.dataobjects;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import net.renraren.wagnetmobile.R;

public class CommanderVP extends TrackerSP {
    public boolean hasEndgunConfig;
    public RenraRenApplication.adjustableDutyCycleType dutyCyclePeriod;
    public RenraRenApplication.autoStopRevOption autoRevStop;
    public int autoRestartDelay;
    public int pressureDelay;
    public RenraRenApplication.autoRestartSetting autoRestart;
    public boolean hasEndgun3Equipped;
    public boolean hasEndgun4Equipped;
    public boolean hasAuxRelay1Control;
    public boolean hasAuxRelay2Control;
    public double pressureLowerLimit;

    @Override
    public void sendNewAPIMainConfig() {
        RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
        String userID = app.userID;
        // Locale.US symbols keep '.' as the decimal separator whatever the device locale; under a
        // German locale "0.0" would otherwise give "1,5" instead of "1.5".
        DecimalFormat zeroPlace = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
        DecimalFormat onePlace = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        DecimalFormat twoPlace = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

        // Build URL from selected items
        String url = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPIMainConfigURL) + serial;
        url += "&username=" + Uri.encode(app.name);
        // Coordinates are sent with 14 fixed decimal places, e.g. 41.5 becomes
        // "41.50000000000000".
        DecimalFormat threeDec = new DecimalFormat("0.00000000000000", new DecimalFormatSymbols(Locale.US));
        // A circle sends only its centre point. Any other lateral type sends four corners, so
        // cornerCoords must hold at least four entries.
        if (lateral == RenraRenApplication.lateralType.CIRCLE) {
            // Circle
            url += "&lat="+threeDec.format(this.latitude);
            url += "&lng="+threeDec.format(this.longitude);
        } else {
            url += "&lat1="+threeDec.format(cornerCoords[0].getLatitude());
            url += "&lng1="+threeDec.format(cornerCoords[0].getLongitude());
            url += "&lat2="+threeDec.format(cornerCoords[1].getLatitude());
            url += "&lng2="+threeDec.format(cornerCoords[1].getLongitude());
            url += "&lat3="+threeDec.format(cornerCoords[2].getLatitude());
            url += "&lng3="+threeDec.format(cornerCoords[2].getLongitude());
            url += "&lat4="+threeDec.format(cornerCoords[3].getLatitude());
            url += "&lng4="+threeDec.format(cornerCoords[3].getLongitude());
        }
        url += "&alias="+Uri.encode(this.alias);
        url += "&lateral="+this.lateral.toInt();
        if (this.lateral == RenraRenApplication.lateralType.CIRCLE) {
            url += "&pivot_length="+zeroPlace.format(this.pivotLength);
        } else {
            url += "&field_length="+zeroPlace.format(this.travelDistance);
        }
        // Runtime is sent in whole minutes, e.g. fullHr 2 and fullMin 30 give 150.
        url += "&pivot_runtime="+(60*fullHr+fullMin);
        url += "&endgun_length="+zeroPlace.format(this.endgunLength);
        url += "&min_angle="+zeroPlace.format(this.min_angle);
        url += "&max_angle="+zeroPlace.format(this.max_angle);
        // The server reads -1 as "road angle disabled", so a disabled road never sends its stored
        // angle.
        if (this.roadAngleEnabled) {
            url += "&pivot_road="+zeroPlace.format(this.roadAngle);
        } else {
            // No road angle
            url += "&pivot_road=-1";
        }
        url += "&zoom=14";
        url += "&estflow="+this.flowRate;
        url += "&estegflow="+this.endgunFlowRate;
        url += "&yrallot="+this.yearlyAllotment;
        SimpleDateFormat yearStart = new SimpleDateFormat("MM/dd", Locale.US);
        // The year start is formatted in the unit's time zone, so the month and day match the
        // unit's calendar rather than the phone's. Uri.encode turns the slash into %2F.
        yearStart.setTimeZone(this.timezone);
        String startString = yearStart.format(this.yearStartDate);

        // Send year start date
        url += "&yrstart="+Uri.encode(startString);

        // Endgun 3 and 4 selections are sent only when this unit has the endgun config.
        if (hasEndgunConfig) {
            url += "&eg3sel=";
            int eg3Var = (this.hasEndgun3Equipped ? 1 : 0);
            url += eg3Var;
            url += "&eg4sel=";
            int eg4Var = (this.hasEndgun4Equipped ? 1 : 0);
            url += eg4Var;
        }

        // The pressure flags go out only for Icon link units.
        if (this.isIconLink()) {
            url += "&presflag=";
            int presFlag = (this.pressureMVFlag ? 1 : 0);
            url += presFlag;
            url += "&rempresflag=";
            int remPressureFlag = (this.pressureMAFlag ? 1 : 0);
            url += remPressureFlag;
            url += "&psflag=";
            int psFlag = (this.pressureSwitchFlag ? 1 : 0);
            url += psFlag;
            url += "&endpresflag=";

            int endPresFlag = (this.endPressureTPMSFlag ? 1 : 0);
            url += endPresFlag;
        }
        url += "&dcp=";
        // Both the duty cycle and the auto reverse/stop codes depend on unitType, so the same
        // setting can send different numbers for different unit types.
        int dcp = this.dutyCyclePeriod.toInt(unitType);
        url += dcp;
        url += "&aras=";
        int aras = this.autoRevStop.getStateNumber(unitType);
        url += aras;
        url += "&arasdel=";
        url += zeroPlace.format(this.autoRestartDelay);
        url += "&ar=";
        int autoRestartOn = (this.autoRestartFlag ? 1 : 0);
        url += autoRestartOn;
        url += "&arsetting=";
        int arsetting = this.autoRestart.toInt();
        url += arsetting;

        url += "&presdel=";
        url += zeroPlace.format(this.pressureDelay);
        url += "&presll=";
        url += twoPlace.format(this.pressureLowerLimit);

        // Analog input parameters
        url += "&panel_zero="+zeroPlace.format(this.panelZero);
        // Sensor keys are 1-based (an1, an2, ...), while the array index is 0-based. analogSensors
        // must hold at least COMMANDER_VP_ANALOG_INPUT_SIZE entries.
        for (int i = 0; i < RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE; i++) {
            String anSelText = "&an"+(i+1)+"sel=";
            String anLoText = "&an"+(i+1)+"trlo=";
            String anHiText = "&an"+(i+1)+"trhi=";

            AnalogSensor sensor = this.analogSensors[i];
            int anSel = RenraRenApplication.analogSensorType.toInt(sensor.type);
            double lo = sensor.lowTrigger;
            double hi = sensor.highTrigger;

            url += "&an"+(i+1)+"alias="+Uri.encode(sensor.alias);
            url += anSelText+anSel;
            url += anLoText+twoPlace.format(lo); // lo input value
            url += anHiText+twoPlace.format(hi); // hi input value
        }

        // Digital input parameters
        for (int i = 0; i < RenraRenApplication.COMMANDER_VP_DIGITAL_INPUT_SIZE; i++) {
            String digSelText = "&dig"+(i+1)+"sel=";

            DigitalSensor sensor = this.digitalSensors[i];
            int digSel = RenraRenApplication.digitalSensorType.toInt(sensor.type);

            url += "&dig"+(i+1)+"alias="+Uri.encode(sensor.alias);

            int meterType = 0;
            String value = "";
            // Only flow meters are cast to FlowMeter. For McCrometer each optional value must be
            // an Integer or a Double, or the casts throw.
            if (sensor.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
                // Flow meter parameters
                FlowMeter flowMeter = (FlowMeter) sensor;

                meterType = RenraRenApplication.flowMeterType.toInt(flowMeter.flowType);
                if (flowMeter.flowType == RenraRenApplication.flowMeterType.FLOW_MCCROMETER) {
                    // McCrometer sends pid and hid
                    if (flowMeter.optionalValues[0] instanceof Integer) {
                        url += "&dig"+(i+1)+"pid="+((Integer)flowMeter.optionalValues[0]).intValue();
                    } else {
                        url += "&dig"+(i+1)+"pid="+((Double)flowMeter.optionalValues[0]).doubleValue();
                    }
                    if (flowMeter.optionalValues[1] instanceof Integer) {
                        url += "&dig"+(i+1)+"hid="+((Integer)flowMeter.optionalValues[1]).intValue();
                    } else {
                        url += "&dig"+(i+1)+"hid="+((Double)flowMeter.optionalValues[1]).doubleValue();
                    }
                } else {
                    // For other meter types, optionalValues[0] must be a boxed Double for this
                    // cast to unbox.
                    value = twoPlace.format((double)flowMeter.optionalValues[0]);
                }
            }
            // The last optional value carries the count-per-second flag; anything other than
            // Boolean.TRUE sends 0. An empty optionalValues array throws here.
            int countPerSecond = (sensor.optionalValues[sensor.optionalValues.length-1] == Boolean.TRUE ? 1 : 0);

            // Send 'em
            url += digSelText+digSel;
            url += "&dig"+(i+1)+"m="+meterType;
            url += "&dig"+(i+1)+"cps="+countPerSecond;

            // v is sent for every flow meter. It stays empty for McCrometer, whose values went out
            // as pid and hid instead.
            if (sensor.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
                url += "&dig"+(i+1)+"v="+value;
            }
        }

        // Aux parameters
        url += "&"+context.getString(R.string.kAux1Option)+"="+this.relay1.controlType.toInt();
        // Alias and rate apply only to chemigation and fertigation; other control types send just
        // the option code.
        if (this.relay1.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_CHEMIGATION ||
                this.relay1.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_FERTIGATION) {
            url += "&"+context.getString(R.string.kAux1Alias)+"="+Uri.encode(this.relay1.alias);
            url += "&"+context.getString(R.string.kAux1Rate)+"="+onePlace.format(this.relay1.rate);
        }
        url += "&"+context.getString(R.string.kAux2Option)+"="+this.relay2.controlType.toInt();
        if (this.relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_CHEMIGATION ||
                this.relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_FERTIGATION) {
            url += "&"+context.getString(R.string.kAux2Alias)+"="+Uri.encode(this.relay2.alias);
            url += "&"+context.getString(R.string.kAux2Rate)+"="+onePlace.format(this.relay2.rate);
        }

        // App operating system and version
        url += "&os=droid&v=1.25.41";
        // The URL is copied before the token is appended, so the debug log below never contains
        // the token.
        String logUrl = url;
        url += "&token="+app.token;

        // The command type is not handled in this class, so the request goes to the superclass.
        assignJSONParametersFromRequest(url, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
        Log.d("CommanderVP","--->"+logUrl+"<---");
    }

    public void sendNewAPIAuxTable(AuxRelayTable aux) {
        sendNewAPIAuxTable(aux, false);
    }

    /**
     * With saveOnly true the server receives send=0.
     */
    public void sendNewAPIAuxTable(AuxRelayTable aux, boolean saveOnly) {
        RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();

        // Build URL from selected items
        String url = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPIAuxTableURL) + serial;
        url += "&username="+Uri.encode(app.name);
        int auxNum = 1;
        // Any table type other than PIVOT_TABLE_AUX_RELAY_2 is treated as relay 1.
        switch (aux.type) {
            case PIVOT_TABLE_AUX_RELAY_2:
                auxNum = 2; break;
            default:
                break;
        }
        url += "&aux="+auxNum;
        DecimalFormat decFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        DecimalFormat intFormat = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
        // Angles are whole numbers unless the table has fractional angles, which get one decimal
        // place. Entry keys are 0-based (start0, stop0), unlike the 1-based sensor keys.
        DecimalFormat format = intFormat;
        if (aux.hasFractionalAngles) {
            format = decFormat;
        }
        for (int i = 0; i < aux.numEntries; i++) {
            url += "&start"+i+"="+format.format(aux.starts[i]);
            url += "&stop"+i+"="+format.format(aux.stops[i]);
        }

        url += "&tblnum="+aux.index;
        url += "&send="+(saveOnly ? 0 : 1);

        // App operating system and version
        url += "&os=droid&v=1.25.41";
        url += "&token="+app.token;

        assignJSONParametersFromRequest(url, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
    }

    public void sendNewAPIAuxTableName(AuxRelayTable aux) {
        RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();

        // Build URL from selected items
        String url = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPIAuxTableNameURL) + serial;
        url += "&username="+Uri.encode(app.name);
        int auxNum = 1;
        switch (aux.type) {
            case PIVOT_TABLE_AUX_RELAY_2:
                auxNum = 2; break;
            default:
                break;
        }
        url += "&aux="+auxNum;
        url += "&tblnum="+aux.index;
        // The name is Base64-encoded with the platform default charset. Base64.DEFAULT output can
        // contain '+', '/', '=' and a trailing newline, so it must be percent-encoded before going
        // into the query.
        String encoded64Data8Bit = Base64.encodeToString(aux.name.getBytes(), Base64.DEFAULT);
        try {
            encoded64Data8Bit = URLEncoder.encode(encoded64Data8Bit, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        url += "&name=" + encoded64Data8Bit;

        // App operating system and version
        url += "&os=droid&v=1.25.41";
        url += "&token="+app.token;

        assignJSONParametersFromRequest(url, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
    }

    @Override
    public void requestFastReading() {
        RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
        String userID = app.userID;

        // Check if we should switch to new API
        if (app.useNewAPI(unitType, -1)) {
            this.requestNewAPILastReading();
            return;
        }

        String theURL = context.getString(R.string.getCommanderVPURL)+serial;

        theURL += "&shared=" + (this.sharedFlag ? "1" : "0");
        theURL += "&uid=" + userID;
        theURL += "&d=" + RenraRenApplication.getUNIXTimeString();

        // t is added only when new-reading checks are on and a previous reading time is known.
        if (checkForNewReading) {
            if (lastReadingUNIXTime != null) {
                theURL += "&t="+lastReadingUNIXTime;
            }
        }

        assignParametersFromRequest(theURL, RenraRenApplication.requestType.FAST_READING_REQUEST);
    }

    /**
     * Endgun 2 requests are routed to the wide boundary table, so they complete as
     * WIDE_BOUNDARY_TABLE_REQUEST, not ENDGUN_2_TABLE_REQUEST.
     */
    @Override
    public void requestEndgun2Table(int sel) {
        // Endgun 2 table is the wide boundary table
        requestWideBoundaryTable(sel);
    }

    public void requestWideBoundaryTable(int sel) {
        String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
        String theURL = context.getString(R.string.getCVPWideBoundaryTableURL)+serial+"&sel="+sel;
        theURL+= "&uid="+userID;
        theURL += "&d=" + RenraRenApplication.getUNIXTimeString();

        assignParametersFromRequest(theURL, RenraRenApplication.requestType.WIDE_BOUNDARY_TABLE_REQUEST);
    }

    @Override
    public void requestEndgun3Table(int sel) {
        // Without endgun 3 control this returns silently, with no request and no broadcast; endgun
        // 4 below works the same way.
        if (!this.hasEndgun3Control) {
            return;
        }

        String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
        String theURL = context.getString(R.string.getCVPEndgun3TableURL)+serial+"&sel="+sel;
        theURL+= "&uid="+userID;
        theURL += "&d=" + RenraRenApplication.getUNIXTimeString();

        assignParametersFromRequest(theURL, RenraRenApplication.requestType.ENDGUN_3_TABLE_REQUEST);
    }

    @Override
    public void requestEndgun4Table(int sel) {
        if (!this.hasEndgun4Control) {
            return;
        }

        String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
        String theURL = context.getString(R.string.getCVPEndgun4TableURL)+serial+"&sel="+sel;
        theURL+= "&uid="+userID;
        theURL += "&d=" + RenraRenApplication.getUNIXTimeString();

        assignParametersFromRequest(theURL, RenraRenApplication.requestType.ENDGUN_4_TABLE_REQUEST);
    }

    /**
     * Only auxNumber 1 and 2 are checked against control flags. Any other value is still sent and
     * completes as an AUX_RELAY_1 request.
     */
    public void requestAuxTable(int sel, int auxNumber) {
        if (auxNumber == 1 && !this.hasAuxRelay1Control) {
            return;
        } else if (auxNumber == 2 && !this.hasAuxRelay2Control) {
            return;
        }

        String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
        String theURL;

        // Icon link units fetch aux tables from a different URL; every other unit type uses the
        // CVP one.
        switch (this.unitType) {
            case ICON_LINK_UNIT_TYPE:
                theURL = context.getString(R.string.getIconAuxTableURL)+serial;
                break;
            default:
                theURL = context.getString(R.string.getCVPAuxTableURL)+serial;
                break;
        }
        theURL+="&aux="+auxNumber+"&sel="+sel;
        theURL+="&uid="+userID;
        theURL += "&d=" + RenraRenApplication.getUNIXTimeString();

        RenraRenApplication.requestType requestType = RenraRenApplication.requestType.AUX_RELAY_1_TABLE_REQUEST;
        if (auxNumber == 2) {
            requestType = RenraRenApplication.requestType.AUX_RELAY_2_TABLE_REQUEST;
        }
        assignParametersFromRequest(theURL, requestType);
    }

    @Override
    public ArrayList<Runnable> getCriticalRequests() {
        // Each call resets the requests and completedRequests lists. Only the fast reading counts
        // as critical.
        requests = new ArrayList<Runnable>();
        completedRequests = new ArrayList<Runnable>();

        ArrayList<Runnable> criticalRequests = new ArrayList<Runnable>();
        criticalRequests.add(new RenraRenApplication.FastReadingRequestTask(this));

        return criticalRequests;
    }

    @Override
    public ArrayList<Runnable> getBasicRequests() {
        // Basic requests are the same set as critical requests for this unit.
        return this.getCriticalRequests();
    }

    @Override
    public void assignParametersFromRequest(String url, RenraRenApplication.requestType requestType) {
        HashMap<String,String> xmlElements = new HashMap<String, String>();

        // Table and fast reading types are fetched and parsed as XML here. Every other type is
        // handled entirely by the superclass; the switches below then do nothing for it and send
        // no broadcast.
        switch (requestType) {
            case FAST_READING_REQUEST:
            case SPEED_TABLE_REQUEST:
            case BIG_SPEED_TABLE_REQUEST:
            case ENDGUN_TABLE_REQUEST:
            case WIDE_BOUNDARY_TABLE_REQUEST:
            case ENDGUN_2_TABLE_REQUEST:
            case ENDGUN_3_TABLE_REQUEST:
            case ENDGUN_4_TABLE_REQUEST:
            case AUX_RELAY_1_TABLE_REQUEST:
            case AUX_RELAY_2_TABLE_REQUEST:
                String xml = XMLParser.getXmlFromUrl(url, this.context); // getting XML
                // A failed fetch returns before any assignment, so no broadcast is sent and
                // listeners are not notified.
                if (xml == null) {
                    return;
                }
                xmlElements = this.parseWithParentTags(xml);
                break;
            default:
                super.assignParametersFromRequest(url, requestType);
                break;
        }

        switch (requestType) {
            case FAST_READING_REQUEST:
                this.tempFastReadingValues = xmlElements;

                this.assignFastReading();
                // Permissions and status are refreshed only when assignFastReading found a newer
                // reading.
                if (this.hasNewReading) {
                    this.setPermissions();
                    this.assignStatus();
                }
                break;
            case SPEED_TABLE_REQUEST:
            case BIG_SPEED_TABLE_REQUEST:
                this.assignSpeedTable(xmlElements, false);
                break;
            case ENDGUN_TABLE_REQUEST:
                this.assignEndgunTable(xmlElements, false);
                break;
            case WIDE_BOUNDARY_TABLE_REQUEST:
                this.assignWideBoundaryTable(xmlElements, false);
                break;
            case ENDGUN_2_TABLE_REQUEST:
                this.assignEndgun2Table(xmlElements, false);
                break;
            case ENDGUN_3_TABLE_REQUEST:
                this.assignEndgun3Table(xmlElements, false);
                break;
            case ENDGUN_4_TABLE_REQUEST:
                this.assignEndgun4Table(xmlElements, false);
                break;
            case AUX_RELAY_1_TABLE_REQUEST:
                // The relay number picks which aux table is filled.
                this.assignAuxTable(xmlElements, false, 1, true);
                break;
            case AUX_RELAY_2_TABLE_REQUEST:
                this.assignAuxTable(xmlElements, false, 2, true);
                break;
            default:
                break;
        }

        int broadcastResource = -1;
        switch (requestType) {
            case FAST_READING_REQUEST:
                broadcastResource = R.string.kFastReadingBroadcast;
                break;
            case SPEED_TABLE_REQUEST:
            case BIG_SPEED_TABLE_REQUEST:
            case ENDGUN_TABLE_REQUEST:
            case WIDE_BOUNDARY_TABLE_REQUEST:
            case ENDGUN_2_TABLE_REQUEST:
            case ENDGUN_3_TABLE_REQUEST:
            case ENDGUN_4_TABLE_REQUEST:
            case AUX_RELAY_1_TABLE_REQUEST:
            case AUX_RELAY_2_TABLE_REQUEST:
                broadcastResource = R.string.kTableDownloadedBroadcast;
                break;
            default:
                break;
        }

        if (broadcastResource != -1) {
            Intent intent = new Intent(context.getString(broadcastResource));
            // Receivers identify the unit by groupNumber and identifier.
            intent.putExtra("groupNumber", groupNumber);
            intent.putExtra("identifier", identifier);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    @Override
    public void assignJSONParametersFromRequest(String url, RenraRenApplication.requestType requestType) {
        JSONObject jsonObject;

        // Only new API aux tables are parsed here; every other JSON request goes to the
        // superclass.
        switch (requestType) {
            case NEW_API_AUX_TABLE_REQUEST:
                jsonObject = JSONParser.getJSONFromUrl(url, this.context);
                this.assignNewAPIAuxTable(jsonObject, false);
                break;
            default:
                super.assignJSONParametersFromRequest(url, requestType);
        }
    }

}
