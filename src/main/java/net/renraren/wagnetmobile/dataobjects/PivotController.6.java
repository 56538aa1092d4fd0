package net.renraren.wagnetmobile.dataobjects;
import android.content.Intent;
import android.location.Location;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.ParseTool;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Class for controlling Pivot Points and Precision Links.
 */
public abstract class PivotController extends Unit
{
    public double pivotLength;
    /**
     * -1 marks angle, speed and error angle as not yet read.
     */
    public double pivotAngle = -1;
    public double pivotSpeed = -1;
    public double errorAngle = -1;
    public RenraRenApplication.directionStatus dir = RenraRenApplication.directionStatus.DIRECTION_IDLE;
    public RenraRenApplication.directionStatus lastDir = RenraRenApplication.directionStatus.DIRECTION_IDLE;
	public boolean endgunState;
	public RenraRenApplication.lateralType lateral = RenraRenApplication.lateralType.CIRCLE;
    public double travelDistance;
    public double min_angle;
    public double max_angle;
    public double pressureMV;
    public double last_lat, last_lng;
    public boolean wfpFlag;

    /**
     * The corners start in NW, NE, SE, SW order and are addressed by corner number minus one.
     */
    public Location[] cornerCoords = new Location[] {
            new Location("NW"),
            new Location("NE"),
            new Location("SE"),
            new Location("SW")
    };

    @Override
    public ArrayList<Runnable> getCriticalRequests()
    {
        RenraRenApplication application = (RenraRenApplication) context.getApplicationContext();

        // clear the requests arrays
        requests = new ArrayList<>();
        // These reset the unit's request fields. The list filled and returned below is a separate
        // local with the same name, so the field stays empty.
        completedRequests = new ArrayList<>();

        ArrayList<Runnable> requests = new ArrayList<>();
        // With the new API, only the fast reading is requested. With the old API, main config
        // comes first, then the fast reading, then the long reading for everything except
        // Precision Link and Tracker SP.
        if(application.useNewAPI(unitType, -1))
        {
            requests.add(new RenraRenApplication.FastReadingRequestTask(this));
        }
        else
        {
            requests.add(new RenraRenApplication.MainConfigRequestTask(this));
            requests.add(new RenraRenApplication.FastReadingRequestTask(this));
            if(!isPrecisionLink() && !isTrackerSP())
            {
                requests.add(new RenraRenApplication.LongReadingRequestTask(this));
            }
        }
        return requests;
    }

    @Override
    public ArrayList<Runnable> getBasicRequests()
    {
        RenraRenApplication application = (RenraRenApplication) context.getApplicationContext();
        // Basic requests extend the critical list, so critical tasks always run first. This call
        // also resets the request fields.
        ArrayList<Runnable> requests = getCriticalRequests();
        if(!application.useNewAPI(unitType, -1))
        {
            requests.add(new RenraRenApplication.FiveCmdsRequestTask(this));
            requests.add(new RenraRenApplication.TimedCmdsRequestTask(this));
            requests.add(new RenraRenApplication.NotesRequestTask(this));
            requests.add(new RenraRenApplication.CurrentSpeedTableRequestTask(this));
            requests.add(new RenraRenApplication.CurrentEndgunTableRequestTask(this));
            requests.add(new RenraRenApplication.CurrentEndgun2TableRequestTask(this));
            if(isPrecisionLink())
            {
                // This relies on isPrecisionLink() meaning the object is a PrecisionLink;
                // otherwise the cast throws ClassCastException.
                PrecisionLink link = (PrecisionLink) this;
                requests.add(new RenraRenApplication.AuxTablesRequestTask(link));
            }
        }
		return requests;
    }


    /**
     * Request Big Speed Table
     * @param selNum int
     **/
    public void requestBigSpeedTable(int selNum)
    {
        // Unit types without a case return with no request made.
        String url = "";
        String uid = ((RenraRenApplication)context.getApplicationContext()).userID;
        switch(unitType)
        {
            case PIVOT_POINT_UNIT_TYPE:
                // A Pivot Point is addressed by handle and the others by serial. The fc value of
                // 0, 1 or 2 tells the shared speed-table URL which kind of unit is asking.
                url = context.getString(R.string.getSpeedTableURL) + handle + "&sel=" + selNum + "&fc=0&uid=" + uid + "&d=" + RenraRenApplication.getUNIXTimeString(); break;
            case FIELD_COMMANDER_UNIT_TYPE:
                url = context.getString(R.string.getSpeedTableURL) + serial + "&sel=" + selNum + "&fc=1&uid=" + uid + "&d=" + RenraRenApplication.getUNIXTimeString(); break;
            case PRECISION_LINK_UNIT_TYPE:
                url = context.getString(R.string.getSpeedTableURL) + serial + "&sel=" + selNum + "&fc=2&uid=" + uid + "&d=" + RenraRenApplication.getUNIXTimeString(); break;
            case TRACKER_SP_UNIT_TYPE:
                url = context.getString(R.string.getTKRSpeedTableURL) + serial + "&sel=" + selNum + "&uid=" + uid + "&d=" + RenraRenApplication.getUNIXTimeString(); break;
            case COMMANDER_VP_UNIT_TYPE:
                url = context.getString(R.string.getCVPSpeedTableURL) + serial + "&sel=" + selNum + "&uid=" + uid + "&d=" + RenraRenApplication.getUNIXTimeString(); break;
            case ICON_LINK_UNIT_TYPE:
                url = context.getString(R.string.getIconSpeedTableURL) + serial + "&sel=" + selNum + "&uid=" + uid + "&d=" + RenraRenApplication.getUNIXTimeString(); break;
            default:
                return;
        }
        assignParametersFromRequest(url, RenraRenApplication.requestType.BIG_SPEED_TABLE_REQUEST);
    }

    @Override
    public void assignParametersFromXML(String response, RenraRenApplication.requestType requestType)
    {
        switch(requestType)
        {
            case LONG_READING_REQUEST:
            case FIVE_CMDS_REQUEST:
            case TIMED_CMDS_REQUEST:
            case CURRENT_SPEED_TABLE_REQUEST:
            case CURRENT_ENDGUN_TABLE_REQUEST:
            case CURRENT_ENDGUN_2_TABLE_REQUEST:
            case SPEED_TABLE_REQUEST:
            case BIG_SPEED_TABLE_REQUEST:
            case ENDGUN_TABLE_REQUEST:
            case ENDGUN_2_TABLE_REQUEST:
            case ENDGUN_3_TABLE_REQUEST:
            case ENDGUN_4_TABLE_REQUEST:
            case SEND_TABLE_REQUEST:
            case SEND_LATERAL_COORDS_REQUEST:
                // A null response returns before the broadcast step, so listeners get no notice.
                if(response == null)
                    return ;
                // Only LONG_READING_REQUEST is handled inside this branch. Any other type routed
                // here assigns nothing but still reaches the broadcast step.
                if (RenraRenApplication.requestType.shouldParseWithParentTags(requestType, unitType))
                {
                    HashMap<String, String> properties = parseWithParentTags(response);
                    switch(requestType)
                    {
                        case LONG_READING_REQUEST:
                            tempLongReadingValues = properties;
                            // if it's not a new reading we can just stop here
                            String hasNewReading = getValueForSubstringKey(tempLongReadingValues, context.getString(R.string.kNewReading));
                            // Only the exact texts "NO" and "No" mark a stale reading; "no" or any
                            // other value counts as new. The break leaves only the inner switch,
                            // so the long-reading broadcast below is still sent.
                            if(hasNewReading != null) {
                                if (hasNewReading.equals("NO") || hasNewReading.equals("No")) {
                                    this.hasNewReading = false;
                                    break;
                                }
                            }
                            this.hasNewReading = true;
                            // There are some properties in the Long Reading that are worth updating in the fast reading intermittently
                            if(isPivotPoint() || isFieldCommander())
                            {
                                assignLoadControlProperties(tempLongReadingValues);
                            }
                            if(isFieldCommander())
                            {
                                FieldCommander fc = (FieldCommander) this;
                                fc.assignCrashZoneArray(tempLongReadingValues);
                            }
                            // assign the properties from the hash map
                            Object[] keys = tempLongReadingValues.keySet().toArray();
                            for (int i = 0; i < keys.length; i++)
                            {
                                String key = (String) keys[i];
                                String value = tempLongReadingValues.get(key);
                                // Keys that leave nothing after their parent tags are removed are
                                // skipped.
                                String parsedKey = removeParentTagsFromKey(key);
                                if(parsedKey != null)
                                {
                                    assignLongReadingElement(parsedKey, value);
                                }
                            }
                            // The travel distance is worked out only while it is still 0, so the
                            // first non-circle long reading sets it.
                            if(lateral != RenraRenApplication.lateralType.CIRCLE && travelDistance == 0)
                                calculateTravelDistance();
                            break;
                    }
                }
                else
                {
                    if (RenraRenApplication.requestType.shouldGetDocument(requestType))
                    {
                        // A document that fails to parse also returns here without any broadcast.
                        Document document = XMLParser.getDomElement(response);
                        if (document != null)
                        {
                            switch (requestType)
                            {
                                case FIVE_CMDS_REQUEST:
                                    assignFiveCmds(document.getDocumentElement());
                                    break;
                                case TIMED_CMDS_REQUEST:
                                    assignTimedCmds(document.getDocumentElement());
                                    break;
                                case CURRENT_SPEED_TABLE_REQUEST:
                                    assignSpeedTable(document.getDocumentElement(), true);
                                    break;
                                case CURRENT_ENDGUN_TABLE_REQUEST:
                                    assignEndgunTable(document.getDocumentElement(), true);
                                    break;
                                case CURRENT_ENDGUN_2_TABLE_REQUEST:
                                    assignEndgun2Table(document.getDocumentElement(), true);
                                    break;
                                case SPEED_TABLE_REQUEST:
                                case BIG_SPEED_TABLE_REQUEST:
                                    SpeedTable table = assignSpeedTable(document.getDocumentElement(), false);
                                    ((RenraRenApplication) context.getApplicationContext()).currentTable = table;
                                    break;
                                case ENDGUN_TABLE_REQUEST:
                                    assignEndgunTable(document.getDocumentElement(), false);
                                    break;
                                case ENDGUN_2_TABLE_REQUEST:
                                    assignEndgun2Table(document.getDocumentElement(), false);
                                    break;
                                case ENDGUN_3_TABLE_REQUEST:
                                    assignEndgun3Table(document.getDocumentElement(), false);
                                    break;
                                case ENDGUN_4_TABLE_REQUEST:
                                    assignEndgun4Table(document.getDocumentElement(), false);
                                    break;
                                case SEND_TABLE_REQUEST:
                                    assignSendTableResponse(document.getDocumentElement());
                                    break;
                            }
                        }
                        else
                        {
                            System.out.println("The document was null for " + requestType.toString());
                            return;
                        }
                    }
                    else
                    {
                        // Only LONG_READING_REQUEST stores anything on this path; other types are
                        // parsed and then dropped. Values are added to the existing
                        // tempLongReadingValues without clearing it first.
                        try
                        {
                            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                            factory.setNamespaceAware(true);
                            XmlPullParser parser = factory.newPullParser();
                            parser.setInput(new StringReader(response));
                            int parserEvent = parser.getEventType();
                            while (parserEvent != XmlPullParser.END_DOCUMENT)
                            {
                                if (parserEvent == XmlPullParser.START_TAG)
                                {
                                    String key = parser.getName();
                                    String value = "";
                                    try
                                    {
                                        // nextText() throws when the tag contains child elements,
                                        // so container tags get an empty value. On success it
                                        // stops at the end tag, and next() moves past it.
                                        value = parser.nextText().trim();
                                    } catch (Exception e)
                                    {
                                        // Keep the value empty when the tag holds no plain text
                                    }
                                    switch (requestType)
                                    {
                                        case LONG_READING_REQUEST:
                                            tempLongReadingValues.put(key, value);
                                            assignLongReadingElement(key, value);
                                            break;
                                    }
                                }
                                parserEvent = parser.next();
                            }
                        } catch (XmlPullParserException e)
                        {
                            // A parse failure only stops the parsing loop; the method still goes
                            // on to send the broadcast.
                            e.printStackTrace();
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                super.assignParametersFromXML(response, requestType);
                break;
        }

        // This runs for every request type, including those passed to the superclass.
        // FAST_READING_REQUEST never broadcasts.
        Intent intent = null;
        switch(requestType)
        {
            case FAST_READING_REQUEST:
                if(hasNewReading)
                {
                    assignStatus();
                    if(isPrecisionLink())
                    {
                        ((PrecisionLink) this).assignFastReading();
                        setPermissions();
                    }
                    else if(isTrackerSP())
                    {
                        assignFastReading();
                    }
                    // Pivot Point and Field Commander are left out because they already took these
                    // values from the long reading.
                    if(unitType != RenraRenApplication.unitTypeNumber.PIVOT_POINT_UNIT_TYPE &&
                            unitType != RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE)
                    {
                        assignLoadControlProperties(tempFastReadingValues);
                    }
                }
                break;
            case LONG_READING_REQUEST:
                if(hasNewReading)
                {
                    // Commander VP and Icon Link do not load linked CLs. Every other type does.
                    if(unitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE ||
                            unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE)
                    {
                        // do nothing
                    }
                    else
                    {
                        assignLinkedCLs();
                    }
                    setPermissions();
                }
                // This is sent even when hasNewReading is false.
                intent = new Intent(context.getString(R.string.kLongReadingBroadcast));
                break;
            case FIVE_CMDS_REQUEST:
                intent = new Intent(context.getString(R.string.kFiveCmdsBroadcast));
                break;
            case TIMED_CMDS_REQUEST:
                intent = new Intent(context.getString(R.string.kTimedCmdsBroadcast));
                break;
            case CURRENT_SPEED_TABLE_REQUEST:
                intent = new Intent(context.getString(R.string.kCurrentSpeedTableBroadcast));
                break;
            case CURRENT_ENDGUN_TABLE_REQUEST:
                intent = new Intent(context.getString(R.string.kCurrentEndgunTableBroadcast));
                break;
            case CURRENT_ENDGUN_2_TABLE_REQUEST:
                intent = new Intent(context.getString(R.string.kCurrentEndgun2TableBroadcast));
                break;
            case SPEED_TABLE_REQUEST:
            case BIG_SPEED_TABLE_REQUEST:
            case ENDGUN_TABLE_REQUEST:
            case ENDGUN_2_TABLE_REQUEST:
                // The endgun 3 and 4 tables and send-table replies send no broadcast.
                intent = new Intent(context.getString(R.string.kTableDownloadedBroadcast));
                break;
        }

        if(intent != null)
        {
            // These extras let receivers tell which unit the broadcast belongs to.
            intent.putExtra("groupNumber", groupNumber);
            intent.putExtra("identifier", identifier);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Assigns parameters from a JSON request feed
     * @param requestString String
     * @param requestType RenraRenApplication.requestType
     * **/
    @Override
    public void assignJSONParametersFromRequest(String requestString, RenraRenApplication.requestType requestType)
    {
        JSONObject jObject;

        Intent downloadedIntent = null;
        switch(requestType)
        {
            case NEW_API_SPEED_TABLE_REQUEST:
                jObject = JSONParser.getJSONFromUrl(requestString, context);
                // The table is assigned, and the broadcast sent, only when the key is present and
                // not JSON null.
                if(!jObject.isNull(context.getString(R.string.kPCSpeed)))
                {
                    JSONObject speedObject = ParseTool.parseJSONObject(jObject, context.getString(R.string.kPCSpeed));
                    assignNewAPISpeedTable(speedObject, false);
                    downloadedIntent = new Intent(context.getString(R.string.kTableDownloadedBroadcast));
                }
                break;
            case NEW_API_ENDGUN_TABLE_REQUEST:
                jObject = JSONParser.getJSONFromUrl(requestString, context);
                if(!jObject.isNull(context.getString(R.string.kPCEndgun)))
                {
                    JSONObject endgunObject = ParseTool.parseJSONObject(jObject, context.getString(R.string.kPCEndgun));
                    assignNewAPIEndgunTable(endgunObject, false);
                    downloadedIntent = new Intent(context.getString(R.string.kTableDownloadedBroadcast));
                }
                break;
            case NEW_API_WATER_ALLOTMENT_DATA_REQUEST:
                jObject = JSONParser.getJSONFromUrl(requestString, context);
                assignNewAPIWaterAllotment(jObject);
                // The water allotment broadcast is sent no matter what the JSON held.
                downloadedIntent = new Intent(context.getString(R.string.kWaterAllotmentDownloadedBroadcast));
                break;
            default:
                super.assignJSONParametersFromRequest(requestString, requestType);
                break;
        }

        if(downloadedIntent != null)
        {
            LocalBroadcastManager.getInstance(context).sendBroadcast(downloadedIntent);
        }
    }

    public void assignJSONParametersFromRequest(String requestString, RenraRenApplication.requestType requestType, String serial)
    {
        // This overload differs only for VFD tables, which need the serial passed to
        // assignNewAPIVFDTable. Every other type falls through to the two-argument version.
        if (requestType != RenraRenApplication.requestType.NEW_API_VFD_TABLE_REQUEST)
        {
            assignJSONParametersFromRequest(requestString, requestType);
        }
        else
        {
            JSONObject jObject = JSONParser.getJSONFromUrl(requestString, context);
            Intent downloadedIntent = null;
            if (!jObject.isNull(context.getString(R.string.kVFD)))
            {
                JSONObject vfdObject = ParseTool.parseJSONObject(jObject, context.getString(R.string.kVFD));
                assignNewAPIVFDTable(vfdObject, false, serial);
                downloadedIntent = new Intent(context.getString(R.string.kTableDownloadedBroadcast));
            }
            if (downloadedIntent != null)
            {
                LocalBroadcastManager.getInstance(context).sendBroadcast(downloadedIntent);
            }
        }
    }

    /**
     * Assigns an element from the fast reading data for the unit
     * @param key String
     * @param value String
     * **/
    @Override
    public boolean assignFastReadingElement(String key, String value)
    {
        // The new-reading flag is checked before the superclass, so the superclass never sees this
        // key.
        if(key.equals(context.getString(R.string.kNewReading)))
        {
            if(value.equals("NO") || value.equals("No"))
            {
                hasNewReading = false;
            }
            else
            {
                hasNewReading = true;
            }
        }
        else if(super.assignFastReadingElement(key, value))
        {
            return true;
        }
        else if(key.equals(context.getString(R.string.kAngle)))
        {
            try
            {
                double newAngle = Double.parseDouble(value);
                // Only 0 to 360 inclusive counts as a real angle. A reading of 400 leaves
                // pivotAngle 0 and errorAngle 400. Text that won't parse gives pivotAngle 0 and
                // errorAngle -1, where -1 means no error angle.
                if(newAngle >= 0 && newAngle <= 360)
                {
                    pivotAngle = newAngle;
                    errorAngle = -1;
                }
                else
                {
                    pivotAngle = 0;
                    errorAngle = newAngle;
                }
            }
            catch (NumberFormatException e)
            {
                pivotAngle = 0;
                errorAngle = -1;
            }
        }
        else if(key.equals(context.getString(R.string.kLength)))
        {
            try
            {
                // A value that won't parse keeps the previous length.
                pivotLength = Double.parseDouble(value);
            }
            catch (NumberFormatException e)
            {
                // Do nothing if we got a bad value
            }
        }
        else if(key.equals(context.getString(R.string.kBehind)))
        {
            // Only "1" sets behind; any other value clears it.
            behind = value.equals("1");
        }
        else if(key.equals(context.getString(R.string.kEndgun)))
        {
            // The endgun is on for "2" or for ON, On or on; any other value means off.
            endgunState =  value.equals("2") || value.equals("ON") || value.equals("On") || value.equals("on");
        }
        else if(key.equals(context.getString(R.string.kDirection)))
        {
            int status = 0;
            // These three unit types send direction as text; the rest send it as an integer, and a
            // value that won't parse becomes status 0.
            if(isTrackerSP() || isCommanderVP() || isIconLink())
            {
                dir = RenraRenApplication.directionStatus.setStatus(value);
            }
            else
            {
                try {
                    status = Integer.parseInt(value);
                }
                catch (NumberFormatException e) {
                    // Do nothing
                }
                dir = RenraRenApplication.directionStatus.setStatus(status);
            }
            // lastDir always follows dir here.
            lastDir = dir;
        }
        else if(key.equals(context.getString(R.string.kPressure)))
        {
            try
            {
                pressureMV = Double.parseDouble(value);
                // Readings above 500 are stored as 0, so 612 becomes 0 while 500 is kept.
                if (pressureMV > 500)
                {
                    pressureMV = 0;
                }
                // Analog sensors are recomputed only for Pivot Point and Field Commander, and only
                // after a pressure value that parses.
                if(isPivotPoint() || isFieldCommander())
                {
                    assignAnalogSensors();
                }
            }
            catch (NumberFormatException e)
            {
                // Do nothing
            }
        }
        else if(key.equals(context.getString(R.string.kLateral)) || key.equals(context.getString(R.string.kFCLateral)))
        {
            int num;
            try
            {
                num = Integer.parseInt(value);
            } catch (NumberFormatException e)
            {
                // Do nothing
                num = 0;
            }
            // A lateral value that won't parse is treated as type 0.
            lateral = RenraRenApplication.lateralType.setType(num);
        }
        else if(key.equals(context.getString(R.string.kDutyCycle)))
        {
            try
            {
                pivotSpeed = Double.parseDouble(value);
            }
            catch (NumberFormatException e)
            {
                // Do nothing
            }
        }
        else if(key.equals(context.getString(R.string.kMinAngle)))
        {
            try
            {
                min_angle = Double.parseDouble(value);
            }
            catch (NumberFormatException e)
            {
                // Do nothing
            }
        }
        else if(key.equals(context.getString(R.string.kMaxAngle)))
        {
            try
            {
                max_angle = Double.parseDouble(value);
            }
            catch (NumberFormatException e)
            {
                // Do nothing
            }
        }
        else if(key.equals(context.getString(R.string.kLastLat)))
        {
            try
            {
                last_lat = Double.parseDouble(value);
            }
            catch (NumberFormatException e)
            {
                // Do nothing
            }
        }
        else if(key.equals(context.getString(R.string.kLastLon)))
        {
            try
            {
                last_lng = Double.parseDouble(value);
            }
            catch (NumberFormatException e)
            {
                // Do nothing
            }
        }
        else if(key.startsWith(context.getString(R.string.kLatLong)))
        {
            try
            {
                // The key is split on the kLatLong prefix, and the text after it is the 1-based
                // corner number. For example, prefix + "3" writes cornerCoords[2]. The value must
                // read "lat,lng". Only NumberFormatException is caught, so the number must be 1 to
                // 4 and the value must contain a comma.
                String[] parts = key.split(context.getString(R.string.kLatLong));
                int num = Integer.parseInt(parts[1]);

                parts = value.split(",");
                double lat = Double.parseDouble(parts[0]);
                double lng = Double.parseDouble(parts[1]);
                Location location = cornerCoords[num-1];
                location.setLatitude(lat);
                location.setLongitude(lng);

                // The corner array is reordered after every single corner update, not once after
                // all four have arrived.
                if(isFieldCommander())
                {
                    reorderCornerCoordsAndDefineFlags(cornerCoords);
                }
                else
                {
                    reorderCornerCoords(cornerCoords);
                }
            }
            catch (NumberFormatException e)
            {
                // do nothing
            }
        }
        else if(key.equals(context.getString(R.string.kWfpFlag)))
        {
            // Only "1" sets the flag.
            wfpFlag = value.equals("1");
        }
        else
        {
            // Returning false tells the caller this key was not handled here.
            return false;
        }
        return true;
    }
}
