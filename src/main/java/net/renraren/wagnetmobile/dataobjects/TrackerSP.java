/*
 * Models one kind of irrigation controller unit on top of PivotController. It fills its fields
 * from three sources: comma-separated unit strings, JSON dictionaries and the reading and config
 * payloads of the newer API, and XML tag/value pairs from the older reading responses. It builds
 * GET query strings that send commands, tables and config to the server, and every request goes
 * through assignParametersFromRequest with a requestType. The responses come back through
 * assignParametersFromXML and the element hooks. panelZero is shared state: it is read from config
 * or readings and then added to every angle shown to the user, so it must be loaded before any
 * angle is drawn. setPermissions and usesTables both depend on VRIConfiguration.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.requestType;
import net.renraren.wagnetmobile.utilities.ParseTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TrackerSP extends PivotController {
	
	/**
	 * Water pump on/off, as read from readings; sendPendingCommands and sendImmediateTimedCommand
	 * also read and set it before a pump flag is sent.
	 */
	public boolean pumpState;
	public double panelVoltage;
	public double hr_meter;
	public double hr_wet;
	/**
	 * Replaced by assignTimedCmds from the timed-commands response; the default is only used until
	 * that response arrives.
	 */
	public RenraRenApplication.startSideType startSide = RenraRenApplication.startSideType.FORWARD_DRY;
	/**
	 * Controls whether speed tables and speed control are offered (see usesTables and
	 * setPermissions); set from the VRI config tag in fast readings.
	 */
	public RenraRenApplication.VRIConfig VRIConfiguration = RenraRenApplication.VRIConfig.VRI_DISABLED;
	public boolean relay1InputState;
	public boolean relay2InputState;
	/**
	 * Free text from the readings; getVRIFlag looks for "ON", "Prescript" or "RUNNING" inside it.
	 */
	public String VRIStatus = "";
	/**
	 * Rebuilt from scratch by both assignFastReading overloads, from the "op0".."opN-1" values.
	 */
	public ArrayList<String> operations;		// operations log (separate from faults)
	
	/**
	 * Angular offset in degrees that is added, modulo 360, to pivot, stop, road, min/max and table
	 * angles before they are displayed.
	 */
	public double panelZero;
	/**
	 * Three alternative pressure readings; the flag fields below decide which one pressure() and
	 * getPressureString report.
	 */
	public double pressureMA;
	public double pressureSwitch;
	public double endPressureTPMS;	
	
	/**
	 * At most one of these is expected to matter, because pressure() and getConfiguredPressureType
	 * test them in the same fixed order: MV, MA, switch, TPMS.
	 */
	public boolean pressureMVFlag;
	public boolean pressureMAFlag;
	public boolean pressureSwitchFlag;
	public boolean endPressureTPMSFlag;

	/**
	 * Blank unit used by copy() as the target for copyPropertiesToUnit; only the input counts are
	 * set here.
	 */
	public TrackerSP() {
		super();
		numAnalogInputs = RenraRenApplication.TRACKER_SP_ANALOG_INPUT_SIZE;
		numDigitalInputs = RenraRenApplication.TRACKER_SP_DIGITAL_INPUT_SIZE;
	} 
	
	public TrackerSP(String unparsed_response) {
		super(unparsed_response);		
	}
	
	public TrackerSP(Context _context, String unparsed_response) {
		super(_context, unparsed_response);
	}
	
	public TrackerSP(JSONObject pivotDict) {
		super(pivotDict);
	}
	
	public TrackerSP(Context _context, JSONObject pivotDict) {
		super(_context, pivotDict);
	}
	
	@Override
	public void initWithString(String unparsedResponse) {
		// This initializes the unit from a comma-separated unit string
		super.initWithString(unparsedResponse);
		
		// Field index 3 holds the serial; a shorter string leaves serial as the superclass left it
		// instead of failing.
		String[] fields = unparsedResponse.split(",");
		
		try {
			serial = fields[3];
		}
		catch (IndexOutOfBoundsException ioobe) {}
		
		// Type and input counts are reassigned after super so that the values for this unit type
		// win over whatever the parent set.
		unitType = RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE;
		numAnalogInputs = RenraRenApplication.TRACKER_SP_ANALOG_INPUT_SIZE;
		numDigitalInputs = RenraRenApplication.TRACKER_SP_DIGITAL_INPUT_SIZE;

		// The relay defaults below are identical to those in initWithDictionary; change both
		// together. The labels may later be replaced by the aux label keys in
		// assignMainConfigElement.
		relay1.alias = context.getString(R.string.auxiliary_title) + " 1";
		relay2.alias = context.getString(R.string.auxiliary_title) + " 2";
		
		relay1.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
		relay2.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
		
		relay1.disabledFlag = false;
		relay2.disabledFlag = false;
		
		relay1.momentaryFlag = false;
		relay2.momentaryFlag = false;
		
		// relayNum selects the command codes in sendRelayCommand (1 gives 17/16, 2 gives 19/18).
		relay1.relayNum = 1;
		relay2.relayNum = 2;
	}
	
	@Override
	public void initWithDictionary(JSONObject pivotDict) {
		// This initializes the unit from JSON
		super.initWithDictionary(pivotDict);
		
		// Same post-super overrides as initWithString, so a unit built from JSON ends up with the
		// same relay setup.
		unitType = RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE;
		
		numAnalogInputs = RenraRenApplication.TRACKER_SP_ANALOG_INPUT_SIZE;
		numDigitalInputs = RenraRenApplication.TRACKER_SP_DIGITAL_INPUT_SIZE;
		
		relay1.alias = context.getString(R.string.auxiliary_title) + " 1";
		relay2.alias = context.getString(R.string.auxiliary_title) + " 2";
		
		relay1.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
		relay2.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
		
		relay1.disabledFlag = false;
		relay2.disabledFlag = false;
		
		relay1.momentaryFlag = false;
		relay2.momentaryFlag = false;
		
		relay1.relayNum = 1;
		relay2.relayNum = 2;
	}
	
	@Override
    public TrackerSP copyPropertiesToUnit(Unit newController) {
		
		// The cast requires newController to be a TrackerSP; copy() guarantees this by passing a
		// fresh one.
		TrackerSP tSP = (TrackerSP)super.copyPropertiesToUnit(newController);
		
		tSP.pumpState = pumpState;
		tSP.panelVoltage = panelVoltage;
		
		tSP.hr_meter = hr_meter;
		tSP.hr_wet = hr_wet;
		
		tSP.startSide = startSide;
		tSP.VRIConfiguration = VRIConfiguration;
		
		tSP.relay1InputState = relay1InputState;
		tSP.relay2InputState = relay2InputState;
		
		tSP.VRIStatus = VRIStatus;
		// The list reference is assigned, so the copy and the original share one operations list
		// until either assignFastReading replaces it.
		tSP.operations = operations;
		
		tSP.panelZero = panelZero;
		
		tSP.pressureMA = pressureMA;
		tSP.pressureSwitch = pressureSwitch;
		tSP.endPressureTPMS = endPressureTPMS;
		
		tSP.pressureMVFlag = pressureMVFlag;
		tSP.pressureMAFlag = pressureMAFlag;
		tSP.pressureSwitchFlag = pressureSwitchFlag;
		tSP.endPressureTPMSFlag = endPressureTPMSFlag;
		
		return tSP;
	}
	
	@Override
    public TrackerSP copy() {
		
		// Superclass properties are copied first, inside copyPropertiesToUnit, and then the fields
		// specific to this class.
		return copyPropertiesToUnit(new TrackerSP());
	}
	
	@Override
	public void initSpeedTables(Element rootElement) {
		// Seven tables: slots 0-4 are editable rate tables numbered 1-5, and slots 5 and 6 are
		// fixed one-entry tables numbered 6 and 7. Those numbers match the activeSpeedTable values
		// 6 and 7 that sendPendingCommands treats specially.
		speedTables = new SpeedTable[7];
		
		
		for (int i = 0; i < 5 ; i++) {
			int index = i + 1;
			SpeedTable tempTable = new SpeedTable(context, RenraRenApplication.TRACKER_SP_BIG_SPEED_TABLE_SIZE, index);
			// Default name "<table> N"; it is overwritten below only when a stored name decodes.
			tempTable.name = context.getResources().getString(R.string.table) + " " + index;
			tempTable.isEditable = true;
			tempTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE;
			
			// Two keys may carry a Base64 name; the "n0.N" key is read second, so when both are
			// present it wins. Invalid Base64 throws IllegalArgumentException, and the default
			// name is then kept.
			String value = XMLParser.getValue(rootElement, context.getString(R.string.kNamePrefix) + (index));

			if ((value != null) && (!value.equals(""))) {
				try {
					String tableName = new String(Base64.decode(value, Base64.DEFAULT));
					tempTable.name = tableName;
				}
				catch (IllegalArgumentException iae) {}
			}

			value = XMLParser.getValue(rootElement, "n0." + index);

			if ((value != null) && (!value.equals(""))) {
				try {
					String tableName = new String(Base64.decode(value, Base64.DEFAULT));
					tempTable.name = tableName;
				}
				catch (IllegalArgumentException iae) {}
			}

			speedTables[i] = tempTable;
		}
		
		SpeedTable tempTable = null;

		tempTable = new SpeedTable(context, RenraRenApplication.TRACKER_SP_BIG_SPEED_TABLE_SIZE, 6);
		// One entry covering the whole travel at speed 100: 360 degrees for a circle,
		// travelDistance for anything else.
		tempTable.stops[0] = (lateral == RenraRenApplication.lateralType.CIRCLE) ? 360 : travelDistance;
		tempTable.speeds[0] = 100;

		speedTables[5] = tempTable;

		tempTable = new SpeedTable(context, RenraRenApplication.TRACKER_SP_BIG_SPEED_TABLE_SIZE, 7);
		// Same whole-travel span as table 6, written with the condition inverted.
		tempTable.stops[0] = (lateral != RenraRenApplication.lateralType.CIRCLE) ? travelDistance : 360;
		tempTable.speeds[0] = 100;

		speedTables[6] = tempTable;

	}

	@Override
	public void assignNewAPILastReading(JSONObject lastReading) {
		super.assignNewAPILastReading(lastReading);
		
		// With no device object or no reading array, only the superclass fields are updated.
		if (lastReading.isNull(context.getString(R.string.kDevice))) {
			return;
		}
		
		try {
			JSONObject device = lastReading.getJSONObject(context.getString(R.string.kDevice));
			
			if (device.isNull(context.getString(R.string.kReading))) {
				return;
			}

			JSONArray readingArray = device.getJSONArray(context.getString(R.string.kReading));
			// Only the first reading is used; an empty array throws JSONException, which is
			// caught, so the rest of the fields keep their prior values.
			JSONObject reading = readingArray.getJSONObject(0);
			
			pumpState = ParseTool.parseString(reading, context.getString(R.string.kWater)).equals("ON");
			
			acreInches = ParseTool.parseDouble(reading, context.getString(R.string.kDepth));
			
			// The same depth key is read twice: once as a number and once as text, where a value
			// containing "calc" in any case marks the rate as still being calculated.
			isCalculatingRate = ParseTool.parseString(reading, context.getString(R.string.kDepth)).toLowerCase(Locale.US).contains("calc");
			
			panelVoltage = ParseTool.parseDouble(reading, context.getString(R.string.kPanelVoltage));
			
			pressureMA = ParseTool.parseDouble(reading, context.getString(R.string.kPressAmp));
			// Values above 500 are treated as no reading and stored as 0; the same limit applies
			// to the switch and TPMS values below.
			if (pressureMA > 500) {pressureMA = 0;}
			
			pressureSwitch = ParseTool.parseDouble(reading, context.getString(R.string.kPressSwitch));
			if (pressureSwitch > 500) {pressureSwitch = 0;}
			
			endPressureTPMS = ParseTool.parseDouble(reading, context.getString(R.string.kEndPressTPMS));
			if (endPressureTPMS > 500) {endPressureTPMS = 0;}
			
			String aux1String = ParseTool.parseString(reading, context.getString(R.string.kAux1Input));
			
			// Only "1", "ON", "On" and "on" count as on; any other text, including "true" or "oN",
			// gives false. The same rule applies to every aux input and output below.
			if (aux1String.equals("1") || aux1String.equals("ON") || aux1String.equals("On") || aux1String.equals("on")) {
				relay1InputState = true;
			}
			else {
				relay1InputState = false;
			}
			
			String aux2String = ParseTool.parseString(reading, context.getString(R.string.kAux2Input));
			
			if (aux2String.equals("1") || aux2String.equals("ON") || aux2String.equals("On") || aux2String.equals("on")) {
				relay2InputState = true;
			}
			else {
				relay2InputState = false;
			}
			
			String Aux1OutputString = ParseTool.parseString(reading, context.getString(R.string.kAux1Output));
			
			if (Aux1OutputString.equals("1") || Aux1OutputString.equals("ON") || Aux1OutputString.equals("On") || Aux1OutputString.equals("on")) {
				relay1.state = true;
			}
			else {
				relay1.state = false;
			}
			
			String Aux2OutputString = ParseTool.parseString(reading, context.getString(R.string.kAux2Output));
			
			if (Aux2OutputString.equals("1") || Aux2OutputString.equals("ON") || Aux2OutputString.equals("On") || Aux2OutputString.equals("on")) {
				relay2.state = true;
			}
			else {
				relay2.state = false;
			}
		}
		catch (JSONException je) {}
	}

	@Override
	public void assignNewAPIMainConfig(JSONObject config) {
		// Superclass config is applied first; then the panel offset and the four pressure source
		// flags are taken from the same JSON object.
		super.assignNewAPIMainConfig(config);
		
		panelZero = ParseTool.parseDouble(config, context.getString(R.string.kPanelZero));
		
		pressureMVFlag = ParseTool.parseBoolean(config, context.getString(R.string.kPressFlag));
		pressureMAFlag = ParseTool.parseBoolean(config, context.getString(R.string.kPressAmpFlag));
		pressureSwitchFlag = ParseTool.parseBoolean(config, context.getString(R.string.kPressSwitchFlag));
		endPressureTPMSFlag = ParseTool.parseBoolean(config, context.getString(R.string.kEndPressTPMSFlag));
	}
	
	@Override
	public void assignNewAPIPermissions(JSONObject permissions) {
		super.assignNewAPIPermissions(permissions);
		
		// Directional speed control is switched off after super so that whatever the parent
		// granted is overridden. This makes sendPendingCommands and sendSpeedTableWithInt send dir
		// 0.
		hasDirectionalSpeedControl = false;
	}

	@Override
	public void requestMainConfig() {
		// setup post data for HTTPRequest
		String baseString = context.getString(R.string.getTKRMainConfigURL);
		String getString = getRequestMainConfigString();
		String urlString = baseString + getString;
		
		assignParametersFromRequest(urlString, requestType.MAIN_CONFIG_REQUEST);
	}
	
	@Override
	public String getRequestMainConfigString() {
		
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		// Query tail that follows the base URL: serial, shared flag as 1/0, user id, and the
		// current UNIX time in d.
		String getString = serial + "&shared=" + (sharedFlag ? 1 : 0) + "&uid=" + userID + "&d=" + RenraRenApplication.getUNIXTimeString();
		
		return getString;
	}

	@Override
	public void requestFastReading() {
		// setup post data for HTTPRequest
		String baseString = context.getString(R.string.getTrackerSPURL);
		String getString = getRequestFastReadingString();
		String urlString = baseString + getString;
		
		assignParametersFromRequest(urlString, requestType.FAST_READING_REQUEST);
	}
	
	@Override
	public String getRequestFastReadingString() {		
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		
		String getString = serial + "&pz=1&shared=" + (sharedFlag ? 1 : 0) + "&uid=" + userID + "&d=" + RenraRenApplication.getUNIXTimeString();
		
		// The t parameter asks only for readings newer than the last one seen; it is omitted when
		// no reading time is known yet or when the check is off.
		if (checkForNewReading && lastReadingUNIXTime != null) {
			getString += "&t=" + lastReadingUNIXTime; 
		}
		
		return getString;
	}
	
	@Override
	public void requestLast5Commands() {
		String baseString = context.getString(R.string.getTKRFiveCmdsURL);
		String getString = getRequestLast5CommandsString();
		String urlString = baseString + getString;
		
		assignParametersFromRequest(urlString, requestType.FIVE_CMDS_REQUEST);
	}
	
	@Override
	public String getRequestLast5CommandsString() {
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		String getString = serial + "&uid=" + userID;
		getString += "&d=" + RenraRenApplication.getUNIXTimeString();
		
		return getString;
	}
	
	@Override
	public void requestTimedCommands() {
		String baseString = context.getString(R.string.getTimedCmdsURL);
		String getString = getRequestTimedCommandsString();
		String urlString = baseString + getString;
		
		assignParametersFromRequest(urlString, requestType.TIMED_CMDS_REQUEST);
	}

	@Override
	public String getRequestTimedCommandsString() {
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		String getString = serial + "&uid=" + userID;
		getString += "&fc=3";
		getString += "&d=" + RenraRenApplication.getUNIXTimeString();
		
		return getString;
	}
	
	@Override
	public void requestNotes() {
		String baseString = context.getString(R.string.getNotesURL);
		String getString = getRequestNotesString();
		String urlString = baseString + getString;
		
		assignParametersFromRequest(urlString, requestType.NOTES_REQUEST);
	}
	
	@Override
	public String getRequestNotesString() {
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		// Unlike the other request strings, this one names the serial parameter itself and asks
		// for 5 notes.
		String getString = "serial=" + serial;
		getString += "&uid=" + userID;
		getString += "&d=" + RenraRenApplication.getUNIXTimeString();
		getString += "&num=5";
		
		return getString;
	}
	
	@Override
	public void requestActiveSpeedTable(RenraRenApplication.directionStatus dir) {
		// setup post data for HTTPRequest
		String baseString = context.getString(R.string.getTKRSpeedTableURL);
		String getString = getRequestActiveSpeedTableString(dir); 
		String urlString = baseString + getString;
		
		assignParametersFromRequest(urlString, requestType.CURRENT_SPEED_TABLE_REQUEST);
	}
	
	@Override
	public String getRequestActiveSpeedTableString(RenraRenApplication.directionStatus dir) {
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		// dir is not used; the request always selects 1.
		String getString = serial + "&sel=" + 1 + "&uid=" + userID + "&d=" + RenraRenApplication.getUNIXTimeString(); 
		
		return getString;
	}
	
	@Override
	public void assignParametersFromXML(String unparsedResponse, RenraRenApplication.requestType rt) {
		// These two response types get local handling before the superclass sees them. A null
		// response returns early without reaching super, but only for these two types; all other
		// types go straight to super.
		if (rt == RenraRenApplication.requestType.SEND_MAIN_CONFIG_REQUEST || rt == RenraRenApplication.requestType.SEND_VRI_DISABLE_REQUEST) {
			// make sure data is non-nil
			if (unparsedResponse == null) { return; }
			Document doc = XMLParser.getDomElement(unparsedResponse);
			switch (rt) {
			// The local handler runs first (refresh timer and broadcast), then the superclass
			// parses the same XML.
			case SEND_MAIN_CONFIG_REQUEST: assignSendMainConfigResponse(doc.getDocumentElement()); super.assignParametersFromXML(unparsedResponse, rt); return;
			case SEND_VRI_DISABLE_REQUEST: assignDisableTableResponse(doc.getDocumentElement()); super.assignParametersFromXML(unparsedResponse, rt); return;
			default: break;
			}
		}
		super.assignParametersFromXML(unparsedResponse, rt);
		return;
	}
	
	@Override
	public boolean assignFastReadingElement(String tagName, String elementString) {
		// handle only things unique to TrackerSP
		
		//new reading
		if (tagName.equals(context.getString(R.string.kNewReading))) {
			// Only "NO" and "No" mean no new reading; any other text, including empty, sets
			// hasNewReading.
			if (elementString.equals("NO") || (elementString.equals("No"))) {
				hasNewReading = false;
			}
			else {
				hasNewReading = true;
			}
			return true;
		}
		
		//panel voltage (also battery voltage)
		else if (tagName.equals(context.getString(R.string.kBatteryVoltage))) {
			// An unparsable number leaves the previous value but still returns true, so the tag
			// counts as consumed. Every numeric tag below follows this pattern.
			try {
				panelVoltage = Double.parseDouble(elementString);
			}
			catch (NumberFormatException nfe) {}
			return true;
		}
		else if (super.assignFastReadingElement(tagName, elementString)) {
			return true;
		}
		else if (super.assignLongReadingElement(tagName, elementString)) {
			return true;
		}
		// pump state
		else if (tagName.equals(context.getString(R.string.kPumpState))) {
			if (elementString.equals("1") || elementString.equals("ON") || elementString.equals("On") || elementString.equals("on")) {
				pumpState = true;
			}
			else {
				pumpState = false;
			}
			return true;
		}
		//meter
		else if (tagName.equals(context.getString(R.string.kHourMeter))) {
			try {			
				hr_meter = Double.parseDouble(elementString);
			}
			catch (NumberFormatException nfe) {}
			return true;
		}
		//wet-meter
		else if (tagName.equals(context.getString(R.string.kHourWetMeter))) {
			try {			
				hr_wet = Double.parseDouble(elementString);
			}
			catch (NumberFormatException nfe) {}
			return true;
		}
		else if (tagName.equals(context.getString(R.string.kVRIConfig))) {
			// Setting the config can turn table use off; in that case the fixed whole-field table
			// 6 becomes active. setPermissions then recomputes the feature flags for the new
			// config.
			VRIConfiguration = RenraRenApplication.VRIConfig.assignVRIConfig(elementString.trim());

			if (!usesTables()) {
				activeSpeedTable = 6;
			}

			setPermissions();
			return true;
		}
		else if (tagName.equals(context.getString(R.string.kVRIStatus))) {
			VRIStatus = elementString;
			return true;
		}
		else if (tagName.equals(context.getString(R.string.kPanelAngle))) {
			try {
				panelZero = Double.parseDouble(elementString);
			}
			catch (NumberFormatException nfe) {}
			return true;
		}
		else if (tagName.equals(context.getString(R.string.kPressAmp))) {
			try {
				pressureMA = Double.parseDouble(elementString);
			}
			catch (NumberFormatException nfe) {}
			return true;
		}
		else if (tagName.equals(context.getString(R.string.kPressSwitch))) {
			try {
				pressureSwitch = Double.parseDouble(elementString);
			}
			catch (NumberFormatException nfe) {}
			return true;
		}
		else if (tagName.equals(context.getString(R.string.kEndPressTPMS))) {
			try {
				endPressureTPMS = Double.parseDouble(elementString);
			}
			catch (NumberFormatException nfe) {}
			return true;
		}
		
		// AUX Inputs
		else if (tagName.equals(context.getString(R.string.kAux1Input))) {
			if (elementString.equals("1") || elementString.equals("ON") || elementString.equals("On") || elementString.equals("on")) {
				relay1InputState = true;
			}
			else {
				relay1InputState = false;
			}
			return true;
		}
		else if (tagName.equals(context.getString(R.string.kAux2Input))) {
			if (elementString.equals("1") || elementString.equals("ON") || elementString.equals("On") || elementString.equals("on")) {
				relay2InputState = true;
			}
			else {
				relay2InputState = false;
			}
			return true;
		}
		
		//AUX Outputs
		else if (tagName.equals(context.getString(R.string.kAux1Output))) {
			if (elementString.equals("1") || elementString.equals("ON") || elementString.equals("On") || elementString.equals("on")) {
				relay1.state = true;
			}
			else {
				relay1.state = false;
			}
			return true;
		}
		else if (tagName.equals(context.getString(R.string.kAux2Output))) {
			if (elementString.equals("1") || elementString.equals("ON") || elementString.equals("On") || elementString.equals("on")) {
				relay2.state = true;
			}
			else {
				relay2.state = false;
			}
			return true;
		}
		
		// Latitude and longitude
		else if (tagName.equals(context.getString(R.string.kTrackerSPLatitude))) {
			try {
				latitude = Double.parseDouble(elementString);
			}
			catch (NumberFormatException nfe) {}
			return true;
		}

		else if (tagName.equals(context.getString(R.string.kTrackerSPLongitude))) {
			try {
				longitude = Double.parseDouble(elementString);
			}
			catch (NumberFormatException nfe) {}
			return true;
		}
		
		// use default handling
		else {
			// false tells the caller to apply its default handling to this tag.
			return false;
		}
	}
	
	@Override
    public void assignFastReading(Element rootElement) {
		// handle non-standard reading
		
		faults = new ArrayList<String>();
		
		int numFaults = 0;
		try {
			// A count that is not a number leaves numFaults at 0 and produces an empty list; with
			// a count of 3, the tags fault0, fault1 and fault2 are read.
			numFaults = Integer.parseInt(XMLParser.getValue(rootElement, context.getString(R.string.kNumFaults)).trim());
		}
		catch (NumberFormatException nfe) {}

		for (int i = 0; i < numFaults; i++) {

			String faultPhrase = XMLParser.getValue(rootElement, "fault" + (i));
			// Missing fault tags are skipped, so the list can be shorter than the count.
			if (faultPhrase != null) {
				faults.add(faultPhrase);
			}
		}
		
		operations = new ArrayList<String>();
		
		int numOps = 0;
		try {
			// Same scheme for the operations log: count tag, then op0 to opN-1.
			numOps = Integer.parseInt(XMLParser.getValue(rootElement, context.getString(R.string.kNumOps)).trim());
		}
		catch (NumberFormatException nfe) {}

		for (int i = 0; i < numOps; i++) {

			String operationPhrase = XMLParser.getValue(rootElement, "op" + (i));
			if (operationPhrase != null) {
				operations.add(operationPhrase);
			}
		}
	}
	
	@Override
	public void assignFastReading() {
		// Key/value variant that reads tempFastReadingValues by substring key. The endgun flags
		// are cleared first so that a reading without an endgun value hides the display.
		endgunState = false;
		hasEndgunDisplay = false;
		
		String endgunString = context.getString(R.string.kEndgun);
		
		if (!getValueForSubstringKey(tempFastReadingValues,endgunString).equals("")) {
			
			String endgunVal = getValueForSubstringKey(tempFastReadingValues, endgunString);
			
			// Here "2" or an ON spelling means on; "1" only enables the display. For example, "1"
			// gives hasEndgunDisplay true and endgunState false.
			if (endgunVal.equals("2") || endgunVal.equals("ON") ||
					endgunVal.equals("On") || endgunVal.equals("on")) {
				
				endgunState = true;
			}
			
			hasEndgunDisplay = true;
		}
		
		faults = new ArrayList<String>();
		
		int numFaults = 0;
		try {
			// No trim here; a count with surrounding spaces fails to parse and yields no faults.
			numFaults = Integer.parseInt(getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kNumFaults)));
		}
		catch (NumberFormatException nfe) {}

		for (int i = 0; i < numFaults; i++) {

			String faultPhrase = getValueForSubstringKey(tempFastReadingValues, "fault" + (i));
			if (faultPhrase != null) {
				faults.add(faultPhrase);
			}
		}
		
		operations = new ArrayList<String>();
		
		int numOps = 0;
		try {
			numOps = Integer.parseInt(getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kNumOps)));
		}
		catch (NumberFormatException nfe) {}

		for (int i = 0; i < numOps; i++) {

			String operationPhrase = getValueForSubstringKey(tempFastReadingValues, "op" + (i));
			if (operationPhrase != null) {
				operations.add(operationPhrase);
			}
		}
	}
	
	@Override
	public boolean assignMainConfigElement(String _name, String _value) {
		
		// The parent gets first chance, so keys it knows never reach the unit-specific branches
		// below.
		if (super.assignMainConfigElement(_name, _value)) {
			return true;
		}
		
		else if (_name.equals(context.getString(R.string.kAux1Label))) {
			relay1.alias = _value;
			return true;
		}
		else if (_name.equals(context.getString(R.string.kAux2Label))) {
			relay2.alias = _value;
			return true;
		}
		else if (_name.equals(context.getString(R.string.kTrackerSPEndgunLength))) {
			try {
				endgunLength = Double.parseDouble(_value);
			}
			catch (NumberFormatException nfe) {}
			return true;
		}
		else if (_name.equals(context.getString(R.string.kTrackerSPMinRate))) {
			try {
				minRate = Double.parseDouble(_value);
			}
			catch (NumberFormatException nfe) {}
			return true;
		}
		else if (_name.equals(context.getString(R.string.kTrackerSPMaxRate))) {
			try {
				maxRate = Double.parseDouble(_value);
			}
			catch (NumberFormatException nfe) {}
			return true;
		}
		else if (_name.equals(context.getString(R.string.kPress))) {
			try {
				// Boolean.parseBoolean accepts "true" in any case and maps any other text to
				// false.
				pressureMVFlag = Boolean.parseBoolean(_value);
			}
			catch (NumberFormatException nfe) {}
			return true;
		}
		else if (_name.equals(context.getString(R.string.kPressAmpFlag))) {
			try {
				pressureMAFlag = Boolean.parseBoolean(_value);
			}
			catch (NumberFormatException nfe) {}
			return true;
		}
		else if (_name.equals(context.getString(R.string.kPressSwitchFlag))) {
			try {
				pressureSwitchFlag = Boolean.parseBoolean(_value);
			}
			catch (NumberFormatException nfe) {}
			return true;
		}
		else if (_name.equals(context.getString(R.string.kEndPressTPMSFlag))) {
			try {
				endPressureTPMSFlag = Boolean.parseBoolean(_value);
			}
			catch (NumberFormatException nfe) {}
			return true;
		}
		else {
			return false;
		}
	}
	
	@Override
    public void assignTimedCmds(Element rootElement) {		
		// Only the start side is kept from the timed-commands response.
		startSide = assignTimedCmdsWithStartSide(rootElement);
	}
	
	public void assignSendMainConfigResponse(Element rootElement) {
		RenraRenApplication wagApp = (RenraRenApplication)context.getApplicationContext();
		
		wagApp.new PerformShortRefreshTask();
		final Timer t = new Timer();
		// One-shot refresh after 30000 ms. The timer is cancelled in finally, so its background
		// thread ends even if the refresh throws.
		final TimerTask tt = wagApp.new ScheduleShortRefreshTask(100);
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					tt.run();
				}
				finally {
					t.cancel();
				}
			}
		}, 30000);
		
		Intent broadcastIntent = new Intent(context.getString(R.string.kCommandBroadcast));
		// Listeners for the command broadcast get "good" set to true whenever a send-config
		// response is handled.
		broadcastIntent.putExtra("good", true);
		LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
	}
	
	public void assignDisableTableResponse(Element rootElement) {
		int returned = 0;
		try {
			// A missing or non-numeric status is broadcast as 0.
			returned = Integer.parseInt(XMLParser.getValue(rootElement, context.getString(R.string.kReturnedStatus)));
		}
		catch (NumberFormatException nfe) {}
		
		Intent broadcastIntent = new Intent(context.getString(R.string.kDisableSentBroadcast));
		broadcastIntent.putExtra("returned", returned);
		LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
	}
	
	@Override
	public String getSerialForDisplay() {
		
		// The serial must be numeric or a NumberFormatException propagates. Dividing by 100000 and
		// truncating drops the last five digits: "1234567890" becomes 12345.6789, which is shown
		// as "12345".
		double tempSerial = Double.parseDouble(serial);
		// drop the last 5 digits
		tempSerial /= 100000;
		return String.valueOf((int)tempSerial);
		
	}
	//
	//	The Following methods are for server request functions
	//
	
	@Override
	public void sendPendingCommands(ArrayList<String> newCommandsFlags) {
		DecimalFormat df2 = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		DecimalFormat df1 = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		// setup post data for HTTPRequest
		String baseString = context.getString(R.string.sendPendingCommandsURL) + serial; 
		String commandsString = baseString + "&uid=" + userID;
		
		// first send start/stop
		// if both are set, send start
		if (newCommandsFlags.contains(context.getString(R.string.kPCStart))) {
			commandsString += "&" + context.getString(R.string.kPCStart) + "=1";	
		}
		else if (newCommandsFlags.contains(context.getString(R.string.kPCStop))) {
			commandsString += "&" + context.getString(R.string.kPCStop) + "=1";	
		}
		
		// dir
		if (newCommandsFlags.contains(context.getString(R.string.kPCDirection))) {
			// The generic direction flag sends the current dir field. The forward/reverse flags
			// below come from sendImmediateTimedCommand and send a fixed value instead.
			commandsString += "&" + context.getString(R.string.kPCDirection) + "=" + dir.toInt();	
		}
		else if (newCommandsFlags.contains(RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD.toString())) {
			commandsString += "&" + context.getString(R.string.kPCDirection) + "=" + RenraRenApplication.directionStatus.DIRECTION_FORWARD.toInt();	
		}
		else if (newCommandsFlags.contains(RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE.toString())) {
			commandsString += "&" + context.getString(R.string.kPCDirection) + "=" + RenraRenApplication.directionStatus.DIRECTION_REVERSE.toInt();	
		}
		
		// speed
		if (newCommandsFlags.contains(context.getString(R.string.kPCSpeed))) {
			// activeSpeedTable is sent as the speed selector; table 6 also sends the application
			// depth with two decimals (1.5 goes as "1.50"), and table 7 sends pivotSpeed truncated
			// as a duty cycle (42.9 goes as 42).
			commandsString += "&" + context.getString(R.string.kPCSpeed) + "=" + activeSpeedTable;	

			if (activeSpeedTable == 6) {
				commandsString += "&" + context.getString(R.string.kPCAppDepth) + "=" + df2.format(acreInches);
			}
			
			if (activeSpeedTable == 7) {
				commandsString += "&" + context.getString(R.string.kPCDutyCycle) + "=" + (int)pivotSpeed;
			}
			
			SpeedTable currentSpeedTable = this.getCurrentSpeedTable();
			
			// Speed direction is 0 unless directional speed control is on and the current table
			// has a real direction; setPermissions and assignNewAPIPermissions both turn that
			// control off.
			if (hasDirectionalSpeedControl && 
					(currentSpeedTable.direction != RenraRenApplication.directionStatus.DIRECTION_IDLE &&
					currentSpeedTable.direction != RenraRenApplication.directionStatus.DIRECTION_UNKNOWN)) {

				int directionInt = currentSpeedTable.direction.toInt();

				commandsString += "&" + context.getString(R.string.kPCSpeedDirection) + "=" + directionInt;		
			}
			else {
				commandsString += "&" + context.getString(R.string.kPCSpeedDirection) + "=" + "0";	
			}
		}
		
		
		// pump
		if (newCommandsFlags.contains(context.getString(R.string.kPCPumpState))) {
			// The pump value comes from pumpState at send time, so callers must set pumpState
			// before passing the pump flag.
			if (pumpState) {
				commandsString += "&" + context.getString(R.string.kPCPumpState) + "=" + "1";	
			}
			else {
				commandsString += "&" + context.getString(R.string.kPCPumpState) + "=" + "0";
			}
		}
		
		// stop at angle
		if (newCommandsFlags.contains(context.getString(R.string.kPCStopInSlot))) {
			if (!stopAngleEnabled) {
				commandsString += "&" + context.getString(R.string.kPCStopInSlot) + "=" + 0;
			}
			else {
				// The angle is sent only when stop-at-angle is enabled, with one decimal.
				commandsString += "&" + context.getString(R.string.kPCStopInSlot) + "=" + 1;
				commandsString += "&" + context.getString(R.string.kPCSISAngle) + "=" + df1.format(stopAtAngle);
			}
		}
		
		// Aux1
		if (newCommandsFlags.contains(context.getString(R.string.kPCAux1State))) {
			if (relay1.state) {
				commandsString += "&" + context.getString(R.string.kPCAux1State) + "=" + 1;
			}
			else {
				commandsString += "&" + context.getString(R.string.kPCAux1State) + "=" + 0;
			}
		}
		
		// Aux2
		if (newCommandsFlags.contains(context.getString(R.string.kPCAux2State))) {
			if (relay2.state) {
				commandsString += "&" + context.getString(R.string.kPCAux2State) + "=" + 1;
			}
			else {
				commandsString += "&" + context.getString(R.string.kPCAux2State) + "=" + 0;
			}
		}
		
		// auto restart
		if (newCommandsFlags.contains(context.getString(R.string.kLoadControlAutoRestart))) {
			if (loadControlRestartEnabled) {
				commandsString += "&" + context.getString(R.string.kLoadControlAutoRestart) + "=" + 1;
			}
			else {
				commandsString += "&" + context.getString(R.string.kLoadControlAutoRestart) + "=" + 0;
			}
		}
		
		// ignore timed commands
		if (newCommandsFlags.contains(context.getString(R.string.kLoadControlIgnoreTimedCmds))) {
			if (ignoreTimedCommands) {
				commandsString += "&" + context.getString(R.string.kLoadControlIgnoreTimedCmds) + "=" + 1;
			}
			else {
				commandsString += "&" + context.getString(R.string.kLoadControlIgnoreTimedCmds) + "=" + 0;
			}
		}
		
		// auto stop
		if (newCommandsFlags.contains(context.getString(R.string.kLoadControlAutoStop))) {
			if (loadControlAutoStop) {
				commandsString += "&" + context.getString(R.string.kLoadControlAutoStop) + "=" + 1;
			}
			else {
				commandsString += "&" + context.getString(R.string.kLoadControlAutoStop) + "=" + 0;
			}
		}
		
		String osString = "&os=droid";
		String versionString = "&v=1.25.41";
		
		commandsString += osString + versionString;
		
		// Each section is added only when its flag is in the list, so an empty list sends just the
		// serial, user id and client identification.
		assignParametersFromRequest(commandsString, requestType.SEND_COMMAND_REQUEST);
	}
	
	@Override
	public void sendImmediateTimedCommand(TimedCommand immediateCommand) {
		
		ArrayList<String> pendingCommands = new ArrayList<String>();
		
		// if start now
		if (immediateCommand.type == RenraRenApplication.pendingCommandType.PC_START_NOW) {
			// add start command
			pendingCommands.add(context.getString(R.string.kPCStart));
			// add start command's dir
			switch (immediateCommand.startSide) {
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
			// add pump command
			switch (immediateCommand.startSide) {
			case FORWARD_DRY:
			case REVERSE_DRY:
			case DRY_ONLY:
				pendingCommands.add(context.getString(R.string.kPCPumpState));
				// pumpState is set before sendPendingCommands runs because that method reads it to
				// decide the pump value.
				pumpState = false;
				break;
			case FORWARD_WET:
			case REVERSE_WET:
			case WET_ONLY:
				pendingCommands.add(context.getString(R.string.kPCPumpState));
				pumpState = true;
				break;
			default:
				break;
			}
		}
		else if (immediateCommand.type == RenraRenApplication.pendingCommandType.PC_STOP_NOW) {
			pendingCommands.add(context.getString(R.string.kPCStop));
		}

		// A command type other than start-now or stop-now leaves the list empty, and the request
		// is still sent.
		sendPendingCommands(pendingCommands);
	}

	// START_NOW, START_ONCE, and START_ALWAYS
	// commandDate may be null, in which case the current time is used
	@Override
	public void sendStartCommand(RenraRenApplication.startCommandOption option, RenraRenApplication.startSideType side, Date commandDate) {
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		// setup post data for HTTPRequest
		String baseString = context.getString(R.string.sendTKRCommandURL) + serial;
		String commandString = baseString + "&uid=" + userID;
		
		Calendar dateObject = Calendar.getInstance(timezone);
		// if we were passed a date, change to that
		if (commandDate != null) {
			dateObject.setTime(commandDate);
		}
		// Command 2 is sent for any side other than the four directional ones (for example
		// DRY_ONLY).
		int command = 2;
		// change to appropriate command for the start side
		switch (side) {
		case FORWARD_DRY: command = 3; break;
		case FORWARD_WET: command = 4; break;
		case REVERSE_DRY: command = 5; break;
		case REVERSE_WET: command = 6; break;
		default: break;
		}
		
		switch (option) {
		case START_NOW:
		case START_FORWARD:
		case START_REVERSE:	commandString += "&cmd=" + command; break;
		case START_ONCE:
			commandString += "&cmd=" + command + "&start_time=1";
			// Calendar.MONTH is zero-based, hence +1. A date of 5 March 14:30 gives
			// start_m=3&start_d=5&start_hr=14&start_min=30, in the unit's timezone.
			commandString += "&start_m=" + (dateObject.get(Calendar.MONTH)+1) + "&start_d=" + dateObject.get(Calendar.DAY_OF_MONTH);
			commandString += "&start_hr=" + dateObject.get(Calendar.HOUR_OF_DAY) + "&start_min=" + dateObject.get(Calendar.MINUTE);
			break;
		case START_ALWAYS:
			// start_time=2 repeats daily, so only hour and minute are sent; start_time=1 above is
			// a single dated start.
			commandString += "&cmd=" + command + "&start_time=2";
			commandString += "&start_hr=" + dateObject.get(Calendar.HOUR_OF_DAY) + "&start_min=" + dateObject.get(Calendar.MINUTE);
			break;
		default: break;
		}
		
		String dString = "&d=" + RenraRenApplication.getUNIXTimeString();

		commandString += dString;
		
		assignParametersFromRequest(commandString, requestType.SEND_COMMAND_REQUEST);
	}
	
	@Override
	public void sendCustomStartCommand(ArrayList<Object> customStartParameters) {
		// Main cmd
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		// setup post data for HTTPRequest
		String baseString = isCommanderVP() ? context.getString(R.string.sendCVPCommandURL) + 
				serial + "&cmd=131&ext=255" : context.getString(R.string.sendTKRCommandURL) + 
				serial + "&cmd=40"; 
		// customStartParameters is positional: 0 direction option, 1 pump, 2 aux1, 3 aux2, 4 use
		// app depth, 5 speed, 6 app depth, 7 stop in slot, 8 angle. Indices 5, 6 and 8 must hold
		// Double values when they are read.
		String commandString = baseString + "&uid=" + userID;
		
		// Direction
		int directionInteger = 0;
		if (customStartParameters.get(0) == RenraRenApplication.startDirectionOption.OPTION_REVERSE) {
			directionInteger = 1;
		}
		commandString += "&dir=" + directionInteger;
		
		// Pump
		boolean pumpBool = customStartParameters.get(1) == Boolean.TRUE;
		commandString += "&pmp=" + (pumpBool ? 1 : 0);
		
		// Aux1
		boolean aux1Bool = customStartParameters.get(2) == Boolean.TRUE;
		commandString += "&aux1=" + (aux1Bool ? 1 : 0);
		
		// Aux2
		boolean aux2Bool = customStartParameters.get(3) == Boolean.TRUE;
		commandString += "&aux2=" + (aux2Bool ? 1 : 0);
		
		// Speed/Appdepth
		boolean useAppDepth = customStartParameters.get(4) == Boolean.TRUE;
		// Exactly one of speed and appdepth gets a value, and the other is sent empty. For
		// example, speed 45.6 goes as "&speed=46&appdepth=", rounded with no decimals.
		if (useAppDepth) {
			double appDepth = (Double)customStartParameters.get(6);
			DecimalFormat df2 = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
			commandString += "&speed=&appdepth=" + df2.format(appDepth);
		}
		else {
			double speed = (Double)customStartParameters.get(5);
			DecimalFormat df0 = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
			commandString += "&speed=" + df0.format(speed) + "&appdepth=";
		}
		
		// Stop in slot
		boolean stopInSlotBool = customStartParameters.get(7) == Boolean.TRUE;
		if (stopInSlotBool) {
			double sisAngle = (Double)customStartParameters.get(8);
			// The angle is truncated to a whole number: 90.7 is sent as 90.
			commandString += "&sis=1&sis_angle=" + (int)sisAngle;
		}
		else {
			commandString += "&sis=0";
		}
		
		assignParametersFromRequest(commandString, requestType.SEND_COMMAND_REQUEST);
	}
		
	// STOP_NOW, STOP_ONCE, STOP_ALWAYS, STOP_AT_ANGLE
	@Override
	public void sendStopCommand(RenraRenApplication.stopCommandOption option, Date commandDate, int stopAngle) {
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		// setup post data for HTTPRequest
		String baseString = context.getString(R.string.sendTKRCommandURL) + serial;
		String commandString = baseString + "&uid=" + userID;
				
		Calendar dateObject = Calendar.getInstance(timezone);
		// if we were passed a date, change to that
		if (commandDate != null) {
			dateObject.setTime(commandDate);
		}
		
		// commandDate is used only by STOP_ONCE and STOP_ALWAYS, and stopAngle only by the two
		// at-angle options, which both send command 14 with the angle in ext.
		switch (option) {
			case STOP_NOW:		commandString += "&cmd=1"; break;
			case STOP_ONCE:
				commandString += "&cmd=1&stop_time=1";
				commandString += "&stop_m=" + (dateObject.get(Calendar.MONTH)+1) + "&stop_d=" + dateObject.get(Calendar.DAY_OF_MONTH);
				commandString += "&stop_hr=" + dateObject.get(Calendar.HOUR_OF_DAY) + "&stop_min=" + dateObject.get(Calendar.MINUTE);
				break;
			case STOP_ALWAYS:
				 commandString += "&cmd=1&stop_time=2";
				 commandString += "&stop_hr=" + dateObject.get(Calendar.HOUR_OF_DAY) + "&stop_min=" + dateObject.get(Calendar.MINUTE);
				 break;
			case STOP_AT_ANGLE: 
			case STOP_AT_ANGLE_ALWAYS: 
				commandString += "&cmd=14&ext=" + stopAngle;
				break;
			default: break;
		}
		
		String dString = "&d=" + RenraRenApplication.getUNIXTimeString();
		commandString += dString;
		
		assignParametersFromRequest(commandString, requestType.SEND_COMMAND_REQUEST);
		
	}

	@Override
	public void sendChangeDirCommand(boolean forward) {
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		// Command 7 reverses to forward and 8 to reverse; the codes are fixed by the server
		// protocol used throughout this class.
		int command = forward ? 7 : 8;
		
		// setup post data for HTTPRequest
		String baseString = context.getString(R.string.sendTKRCommandURL) + serial;
		String commandString = baseString + "&uid=" + userID;
		commandString += "&cmd=" + command;
		String dString = "&d=" + RenraRenApplication.getUNIXTimeString();
		commandString += dString;
		
		assignParametersFromRequest(commandString, requestType.SEND_COMMAND_REQUEST);
	}
	
	@Override
	public void sendClearStart() {
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		// setup post data for HTTPRequest
		String baseString = context.getString(R.string.sendTKRCommandURL) + serial;
		String commandString = baseString + "&uid=" + userID;
		// Start command 2 with start_time=3 clears a scheduled start; sendClearStop uses the
		// matching stop_time=3.
		commandString += "&cmd=2&start_time=3";
		String dString = "&d=" + RenraRenApplication.getUNIXTimeString();
		commandString += dString;
		
		assignParametersFromRequest(commandString, requestType.SEND_COMMAND_REQUEST);
	}
	
	@Override
	public void sendClearStop() {
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		// setup post data for HTTPRequest
		String baseString = context.getString(R.string.sendTKRCommandURL) + serial;
		String commandString = baseString + "&uid=" + userID;
		commandString += "&cmd=1&stop_time=3";
		String dString = "&d=" + RenraRenApplication.getUNIXTimeString();
		commandString += dString;
		
		assignParametersFromRequest(commandString, requestType.SEND_COMMAND_REQUEST);
	}
	
	@Override
	public void sendClearStopAngle() {
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		// setup post data for HTTPRequest
		String baseString = context.getString(R.string.sendTKRCommandURL) + serial;
		String commandString = baseString + "&uid=" + userID;
		commandString += "&cmd=15";
		String dString = "&d=" + RenraRenApplication.getUNIXTimeString();
		commandString += dString;
		
		assignParametersFromRequest(commandString, requestType.SEND_COMMAND_REQUEST);
	}

	@Override
	public void sendRelayCommand(Relay thisRelay) {
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		// setup post data for HTTPRequest
		String baseString = context.getResources().getString(R.string.sendTKRCommandURL) + serial;
		String commandString = baseString + "&uid=" + userID;
		
		// A relay number other than 1 or 2 falls back to command 17.
		int command = 17;
		
		if (thisRelay.relayNum == 1) {
			command = thisRelay.state ? 17 : 16;
		}
		else if (thisRelay.relayNum == 2) {
			command = thisRelay.state ? 19 : 18;
		}
		commandString += "&cmd=" + command;
		String dString = "&d=" + RenraRenApplication.getUNIXTimeString();
		commandString += dString;
		
		assignParametersFromRequest(commandString, requestType.SEND_COMMAND_REQUEST);			
	}

	@Override
	public void sendMainConfig() {
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		DecimalFormat df0 = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
		DecimalFormat df2 = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		
		String baseString = context.getString(R.string.sendTKRMainConfigURL) + serial;
		String commandString = baseString + "&uid=" + userID;
		
		// Latitude and longitude
		DecimalFormat latLonFormatter = new DecimalFormat("0.00000000000000", new DecimalFormatSymbols(Locale.US));
		// A circle sends its center point; any other layout sends four corner points from
		// cornerCoords, which must hold at least four locations. All are formatted with 14
		// decimals.
		if (lateral == RenraRenApplication.lateralType.CIRCLE) {
			commandString += "&lat=" + latLonFormatter.format(latitude);
			commandString += "&lng=" + latLonFormatter.format(longitude);
		}
		else {
			commandString += "&lat1=" + latLonFormatter.format(cornerCoords[0].getLatitude());
			commandString += "&lng1=" + latLonFormatter.format(cornerCoords[0].getLongitude());
			commandString += "&lat2=" + latLonFormatter.format(cornerCoords[1].getLatitude());
			commandString += "&lng2=" + latLonFormatter.format(cornerCoords[1].getLongitude());
			commandString += "&lat3=" + latLonFormatter.format(cornerCoords[2].getLatitude());
			commandString += "&lng3=" + latLonFormatter.format(cornerCoords[2].getLongitude());
			commandString += "&lat4=" + latLonFormatter.format(cornerCoords[3].getLatitude());
			commandString += "&lng4=" + latLonFormatter.format(cornerCoords[3].getLongitude());
		}
		
		// alias
		commandString += "&alias=" + android.net.Uri.encode(alias);
		// pivot length
		commandString += "&pivot_length=" + df0.format(pivotLength);
		// lateral
		commandString += "&lateral=" + lateral.toInt();
		// endgun length
		commandString += "&eg_length=" + df0.format(endgunLength);
		// min angle
		commandString += "&min_angle=" + df0.format(min_angle);
		// max angle
		commandString += "&max_angle=" + df0.format(max_angle);
		// zoom
		commandString += "&zoom=14";
		// gpm
		commandString += "&gpm=" + flowRate;
		// aux1outlabel, aux2outlabel
		commandString += "&aux1outlabel=" + android.net.Uri.encode(relay1.alias);
		commandString += "&aux2outlabel=" + android.net.Uri.encode(relay2.alias);
		
		// VRI min and max rate
		commandString += "&minapprate=" + df2.format(minRate);
		commandString += "&maxapprate=" + df2.format(maxRate);
		
		commandString += "&panel_zero=" + df0.format(panelZero);
		
		// versioning
		String osString = "&os=droid";
		String versionString = "&v=1.25.41";
		
		commandString += osString + versionString;
		
		// The SEND_MAIN_CONFIG_REQUEST type routes the reply to assignSendMainConfigResponse
		// through assignParametersFromXML.
		assignParametersFromRequest(commandString, requestType.SEND_MAIN_CONFIG_REQUEST);
	}
	
	@Override
	public void sendReadingRequest() {
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		
		String baseString = context.getString(R.string.sendTKRCommandURL) + serial;
		String commandString = baseString + "&uid=" + userID;
		
		// "Request Reading" Command
		commandString += "&cmd=13";
		
		// timestamp
		String dString = "&d=" + RenraRenApplication.getUNIXTimeString();
		commandString += dString;
		
		// versioning
		String osString = "&os=droid";
		String versionString = "&v=1.25.41";
		
		commandString += osString + versionString;
		
		assignParametersFromRequest(commandString, requestType.SEND_READING_REQUEST);
	}
	
	public void sendWaterCommand(boolean state) {
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		String baseString = context.getString(R.string.sendTKRCommandURL) + serial;
		String commandString = baseString + "&uid=" + userID;
		
		// "Water Off/On" Command
		commandString += "&cmd=" + (state ? 9 : 10);
		
		// timestamp
		String dString = "&d=" + RenraRenApplication.getUNIXTimeString();
		commandString += dString;
		
		assignParametersFromRequest(commandString, requestType.SEND_COMMAND_REQUEST);
	}
	
	public void sendDutyCycleCommand(int dutyCycle) {
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		String baseString = context.getString(R.string.sendTKRCommandURL) + serial;
		String commandString = baseString + "&uid=" + userID;
		
		// "Duty Cycle" Command
		commandString += "&cmd=12&ext=" + dutyCycle;
		
		// timestamp
		String dString = "&d=" + RenraRenApplication.getUNIXTimeString();
		commandString += dString;
		
		assignParametersFromRequest(commandString, requestType.SEND_COMMAND_REQUEST);
	}
	
	public void sendChangeRateCommand(double newZoneRate) {
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		String baseString = context.getString(R.string.sendTKRCommandURL) + serial;
		String commandString = baseString + "&uid=" + userID;
		
		// "Change Rate" Command
		commandString += "&cmd=11&ext=" + newZoneRate;
		
		// timestamp
		String dString = "&d=" + RenraRenApplication.getUNIXTimeString();
		commandString += dString;
		
		assignParametersFromRequest(commandString, requestType.SEND_COMMAND_REQUEST);
	}
	
	@Override
	public void sendSpeedTable(SpeedTable localTable, boolean ignoreSend) {
		sendBigSpeedTable(localTable, ignoreSend);
	}
	
	@Override
	public void sendBigSpeedTable(SpeedTable localTable, boolean ignoreSend) {
		// ignoreSend maps to send=0, otherwise send=1; a name change also uses 0 but is labelled
		// with its own request type.
		sendSpeedTableWithInt(localTable, !ignoreSend ? 1 : 0, false);
	}

	@Override
	public void sendSpeedTableName(SpeedTable localTable) {
		sendSpeedTableWithInt(localTable, 0, true);
	}

	public void sendSpeedTableWithInt(SpeedTable localTable, int sendType, boolean nameChange) {
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		// setup post data for HTTPRequest
		String baseString = null;

		// The base URL depends on the unit kind: this unit type uses the shortened display serial,
		// and the other two kinds use the full serial plus the table direction. An unknown kind
		// starts the query with no URL.
		if (isTrackerSP()) {
			baseString = context.getString(R.string.sendTKRBigSpeedTableURL) + getSerialForDisplay(); 
		}
		else if (isCommanderVP()) {
			baseString = context.getString(R.string.sendCVPSpeedTableURL) + serial;
			baseString += "&dir=" + localTable.direction.toInt();
		}
		else if (isIconLink()) {
			baseString = context.getString(R.string.sendIconSpeedTableURL) + serial;
			baseString += "&dir=" + localTable.direction.toInt();
		}
		else {
			baseString = "";
		}
		
		String tableString = baseString + "&uid=" + userID;
		
		// specific 
		tableString += "&sel=" + localTable.index;

		DecimalFormat df2 = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		DecimalFormat df1 = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		DecimalFormat df0 = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
		
		DecimalFormat angleDF;
		// Angles go as whole numbers unless the table has fractional angles, in which case one
		// decimal is used.
		if (!localTable.hasFractionalAngles) {
			angleDF = df0;
		}
		else {
			angleDF = df1;
		}
		
		if (hasDirectionalSpeedControl) {
			if (localTable.direction == RenraRenApplication.directionStatus.DIRECTION_IDLE ||
					localTable.direction == RenraRenApplication.directionStatus.DIRECTION_UNKNOWN) {
				tableString += "&dir=0";
			}
			else {
				tableString += "&dir=" + localTable.direction.toInt();
			}
		}
		else {
			tableString += "&dir=0";
		}
		
		String baseRateString = df2.format(localTable.currentBaseRate);
		tableString += "&baserate=" + baseRateString;

		// send name
		String encodedTableName = Base64.encodeToString(localTable.name.getBytes(), Base64.DEFAULT);

		try {
			encodedTableName = URLEncoder.encode(encodedTableName, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		tableString += "&name=" + encodedTableName;

		tableString += "&send=" + sendType;
		
		tableString += "&tbltry=";
		
		// Each entry adds start,stop,value with commas between entries and none at the end. For
		// example, two entries (0-90 base 50.7, 90-180 base 30) give "0,90,50.0,90,180,30.0": the
		// base is truncated but printed as a double.
		for (int i = 0; i < localTable.numEntries; i++) {
			
			String startString = angleDF.format(localTable.starts[i]);
			tableString += startString + ",";
			
			String stopString = angleDF.format(localTable.stops[i]);
			tableString += stopString + ",";

			// for tracker, add base (truncated to a whole number, sent as a double)
			if (!isCommanderVP() && !isIconLink()) {
				double wholeBase = (int)localTable.bases[i];
				
				if (i != localTable.numEntries-1) {
					tableString += wholeBase + ",";
				}
				else {
					tableString += wholeBase;
				}
			}
			// for commander, add rate
			else {
				double rateDouble = localTable.rates[i];
				
				if (i != localTable.numEntries-1) {
					tableString += df2.format(rateDouble) + ",";
				}
				else {
					tableString += df2.format(rateDouble);
				}
			}
		}
		
		String osString = "&os=droid";
		String versionString = "&v=1.25.41";
		
		tableString += osString + versionString;
		
		requestType type = requestType.SEND_TABLE_REQUEST;

		// send type 2 routes the reply to assignDisableTableResponse; otherwise a name change gets
		// its own request type.
		if (sendType == 2) { type = requestType.SEND_VRI_DISABLE_REQUEST; }
		else if (nameChange) { type = requestType.SEND_TABLE_NAME_REQUEST; }
		
		assignParametersFromRequest(tableString, type);
	}

	@Override
	public void setPermissions() {
		// Every unit of this type is treated as PRO with no directional speed or endgun control;
		// the remaining flags depend on allowsControl and VRIConfiguration.
		service = RenraRenApplication.serviceType.PRO;
		hasDirectionalSpeedControl = false;
		hasEndgunControl = false;
		hasEndgun2Control = false;
		
		if (allowsControl()) {
			hasStart = true;
			hasStartTime = true;
			hasStartDir = true;
			
			hasStop = true;
			hasStopTime = true;
			hasStopAngle = true;

			hasChangeDir = true;
			
			// With control allowed, speed control and big tables are offered only when VRI is not
			// disabled.
			if (VRIConfiguration != RenraRenApplication.VRIConfig.VRI_DISABLED) {
				hasSpeedControl = true;
				hasBigSpeedTables = true;
			}
			else {
				hasSpeedControl = false;
				hasBigSpeedTables = false;
			}

		}
		else {
			hasStart = false;
			hasStartTime = false;
			hasStartDir = false;
			
			hasStop = false;
			hasStopTime = false;
			hasStopAngle = false;
			
			hasChangeDir = false;
			
			hasSpeedControl = false;
		}
		
		// Relays always end up with the OTHER control type, whatever the branch.
		relay1.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
		relay2.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
	}
	
	@Override
	public boolean usesTables() {
		
		return VRIConfiguration != RenraRenApplication.VRIConfig.VRI_DISABLED;
	} 
	
		
	@Override
	public SpeedTable getSpeedTableForDisplay(SpeedTable originalTable, double fieldAngle, double cropIrrigationAngle) {
		
		ArrayList<Double> newMins = new ArrayList<Double>();
		ArrayList<Double> newMaxes = new ArrayList<Double>();
		
		// Each start/stop pair is rotated by panelZero into display degrees. For example, start 10
		// and stop 100 with panelZero 300 become 310 and 40. A pair with start equal to stop is
		// written as 0,0.
		for (int i = 0; i < originalTable.starts.length; i++) {
			// get starts
			double inputStart = originalTable.starts[i];
			// get end
			double inputStop = originalTable.stops[i];
			// if start == stop, set both to 0
			if (inputStart == inputStop) {
				newMins.add(0.0);
				newMaxes.add(0.0);
			}
			// else, rotate and display
			else {
				newMins.add((inputStart + panelZero) % 360);
				newMaxes.add((inputStop + panelZero) % 360);
			}
		}
		
		// The rotated arrays replace the arrays of the table returned by copy(); originalTable's
		// fields are not reassigned here.
		SpeedTable output = originalTable.copy();
		
		double[] finalMinArray = new double[newMins.size()];
		double[] finalMaxArray = new double[newMins.size()];
		for (int i = 0; i < newMins.size(); i++) {
			finalMinArray[i] = newMins.get(i);
			finalMaxArray[i] = newMaxes.get(i);
		}
	
		output.starts = finalMinArray;
		output.stops = finalMaxArray;
	
		
		// Zone VRI tables are returned after rotation only; other table types go through the
		// parent's further display conversion.
		if (originalTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI) {
			
			return output;
			
		}
		else {
		
			return super.getSpeedTableForDisplay(output, fieldAngle, cropIrrigationAngle);
		}
	}
		
	@Override
	public EndgunTable getEndgunTableForDisplay(EndgunTable originalTable, double fieldAngle, double cropIrrigationAngle) {
		
		ArrayList<Double> newMins = new ArrayList<Double>();
		ArrayList<Double> newMaxes = new ArrayList<Double>();
		
		// Same panelZero rotation as getSpeedTableForDisplay, but every endgun table is then
		// passed on to the parent.
		for (int i = 0; i < originalTable.starts.length; i++) {
			// get starts
			double inputStart = originalTable.starts[i];
			
			// get end
			double inputStop = originalTable.stops[i];
			// if start == stop, set both to 0
			if (inputStart == inputStop) {
				newMins.add(0.0);
				newMaxes.add(0.0);
			}
			// else, rotate and display
			else {
				newMins.add((inputStart + panelZero) % 360);
				newMaxes.add((inputStop + panelZero) % 360);
			}
		}
	
		EndgunTable output = originalTable.copy();
		
		double[] finalMinArray = new double[newMins.size()];
		double[] finalMaxArray = new double[newMins.size()];
		for (int i = 0; i < newMins.size(); i++) {
			finalMinArray[i] = newMins.get(i);
			finalMaxArray[i] = newMaxes.get(i);
		}
	
		output.starts = finalMinArray;
		output.stops = finalMaxArray;
		
		return super.getEndgunTableForDisplay(output, fieldAngle, cropIrrigationAngle);
	}
	
	@Override
	public Location getOverlayLocation() {
		Location retLoc = new Location(alias);
		
		if (lateral == RenraRenApplication.lateralType.CIRCLE) {
			// A zero latitude or longitude is treated as unset, and the application default
			// location is used; otherwise the pin location is returned.
			if (latitude == 0 || longitude == 0) {
				retLoc.setLatitude(RenraRenApplication.DEFAULT_LATITUDE);
				retLoc.setLongitude(RenraRenApplication.DEFAULT_LONGITUDE);
			}
			else {
				retLoc = getPinLocation();
			}
			return retLoc;
		}
		else {
			return super.getOverlayLocation();
		}
	}
	
	@Override
	public boolean hasExecutedRequest(requestType type) {
		// Endgun table requests are reported as already executed, since setPermissions gives this
		// unit no endgun control.
		if (type == requestType.CURRENT_ENDGUN_TABLE_REQUEST) return true;
		if (type == requestType.CURRENT_ENDGUN_2_TABLE_REQUEST) return true;
		if (type == requestType.ENDGUN_TABLE_REQUEST) return true;
		if (type == requestType.ENDGUN_2_TABLE_REQUEST) return true;
		return super.hasExecutedRequest(type);
	}

	public boolean getVRIFlag() {
		if ((VRIStatus != null) && ((VRIStatus.contains("ON")) || (VRIStatus.contains("Prescript")) || (VRIStatus.contains("RUNNING")))) {
			return true;
		}
		else {
			return false;
		}
	}
	
	
	public RenraRenApplication.PressureType getConfiguredPressureType() {
		// Priority order MV, MA, switch, TPMS, falling back to MV; pressure() uses the same order,
		// so keep the two in step.
		if (pressureMVFlag) {
			return RenraRenApplication.PressureType.PRESSURE_MV;
		}
		else if (pressureMAFlag) {
			return RenraRenApplication.PressureType.PRESSURE_MA;
		}
		else if (pressureSwitchFlag) {
			return RenraRenApplication.PressureType.PRESSURE_SWITCH;
		}
		else if (endPressureTPMSFlag) {
			return RenraRenApplication.PressureType.PRESSURE_END_TPMS;
		}
		else {
			// default to pressure_MV
			return RenraRenApplication.PressureType.PRESSURE_MV;
		}
	}
	
	@Override
	public String getPressureString() {
		if (getConfiguredPressureType() == RenraRenApplication.PressureType.PRESSURE_SWITCH) {
			String returnString;
			
			// A switch reading is shown as ON/OFF: any value above 0 is on.
			if (pressureSwitch > 0) {
				returnString = context.getString(R.string.on).toUpperCase();
			}
			else {
				returnString = context.getString(R.string.off).toUpperCase();
			}
			return returnString;
		}
		else {
			return super.getPressureString();
		}
	}
	
	@Override
	public double getPivotAngle() {
		// Raw angle plus panel offset, wrapped: 350 + 20 gives 10. The result lies in [0, 360)
		// only while the sum is non-negative.
		return (pivotAngle + panelZero) % 360;
	}
	
	@Override
	public double getStopAtAngle() {
		// -1.0 marks no stop angle and is passed through unrotated.
		if (stopAtAngle == -1.0) {
			return stopAtAngle;
		}
		else {
			return (stopAtAngle + panelZero) % 360;
		}
	}
	
	@Override
	public double getGraphicalMin() {
		double output = (min_angle + panelZero) % 360;

		return output;
	}
	
	@Override
	public double getGraphicalMax() {
		double output = (max_angle + panelZero) % 360;

		// A full circle would wrap to 0 and collapse: with min 0 and max 359.5 (offset 0), the max
		// becomes 360 so the drawn range stays closed.
		if ((output >= 359) && (output < 360) && (getGraphicalMin() == 0)) {
			output = 360;
		}

		return output;
	}
	
	@Override
	public double getRoadAngle() {
		return (roadAngle + panelZero) % 360;
	}
	
	@Override
	public double pressure() {
		// Returns the reading matching the first set flag; with no flag set it falls back to the
		// inherited pressureMV.
		if (pressureMVFlag) {
			return pressureMV;
		}
		else if (pressureMAFlag) {
			return pressureMA;
		}
		else if (pressureSwitchFlag) {
			return pressureSwitch;
		}
		else if (endPressureTPMSFlag) {
			return endPressureTPMS;
		}
		else {
			return pressureMV;
		}
	}
}
