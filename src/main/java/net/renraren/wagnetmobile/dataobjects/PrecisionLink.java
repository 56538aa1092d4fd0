/*
 * Models one pivot-control panel and moves its state between two server interfaces: an XML,
 * query-string interface and a JSON interface, chosen per call by useNewAPI for this unit type.
 * Replies enter through assignParametersFromRequest or assignJSONParametersFromRequest, which
 * route into the assign methods. Those methods fill the public fields, relays 1 to 5 and the
 * speedTables and endgun arrays. The send methods read the same fields back and encode them as URL
 * parameters, so callers set a field before sending the command that carries it. minRate, maxRate
 * and panelVersion drive the conversions between speed percentages and application rates, and
 * speedTables keeps a fixed slot layout that the aux-table code builds lazily.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.ParseTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Adds three more relays, auxiliary speed tables, auto-stop reversal settings and rate-based speed
 * control to the inherited pivot controller, whose context, serial, tables and request plumbing
 * are used throughout.
 */
public class PrecisionLink extends PivotController {
	/**
	 * When non-null, assignFastReading(Element) reapplies this element's digital-sensor settings
	 * after every sensor pass, so its values win over whatever the sensor pass wrote.
	 */
	public Element savedMainConfigElement;
	/**
	 * At 7.0 or above, getRoundedRate rounds rates of 2.0 or less to the nearest 0.01 instead of
	 * the nearest 0.05.
	 */
	public double panelVersion;
	/**
	 * hasExtraRelays decides whether relays 3 and 4 are parsed and their states applied from JSON
	 * readings, and whether relays 3 to 5 are sent in the JSON main config; VRIFlag is recomputed
	 * on every JSON speed table and set from the XML reading element.
	 */
	public boolean pumpState, arasFlag, VRIFlag, hasExtraRelays;
	/**
	 * Relays beyond the inherited relay1 and relay2; relay3 and relay4 are the extra relays,
	 * relay5 is read from the monitor-relay objects and only its alias and disabled flag are ever
	 * sent back.
	 */
	public Relay relay3, relay4, relay5;
	public RenraRenApplication.measurementSystemType panelMeasurementType;
	public double autoReverseDelay;
	/**
	 * currRate is stored in the panel's own unit; getCurrRate converts it only for metric display,
	 * and the JSON reading derives pivotSpeed from it against minRate and maxRate.
	 */
	public double currRate, fwdAutoStopLocation, revAutoStopLocation;
	/**
	 * The auto-stop states and locations are inputs to assignAutoStopRevOption, which derives
	 * fwdOption and revOption, so the options are only current after both state and location have
	 * been stored.
	 */
	public int currAuxSelect, fwdAutoStopState, revAutoStopState;
	public RenraRenApplication.autoStopRevOption fwdOption, revOption;
	public boolean fwdAuxEnabled, revAuxEnabled;
	public String revolutionTime, currentRunTime, currentSafetyMessage;
	/**
	 * One-shot marker: requestAuxTablesWithDirection sets it, and the aux-table reply handler
	 * resets it to DIRECTION_UNKNOWN once it has looked up the matching table.
	 */
	public RenraRenApplication.directionStatus requestedAuxDirection = RenraRenApplication.directionStatus.DIRECTION_UNKNOWN;
	/**
	 * Overwritten by assignTimedCmds with the start side parsed from each timed-command element.
	 */
	public RenraRenApplication.startSideType startSide = RenraRenApplication.startSideType.FORWARD_DRY;
	
	/**
	 * Used by copy() as a blank target; only the input counts are set here, since no descriptor or
	 * dictionary is parsed on this path.
	 */
	public PrecisionLink() {
		super();
		
		numAnalogInputs = RenraRenApplication.PRECISION_LINK_ANALOG_INPUT_SIZE; 
		numDigitalInputs = RenraRenApplication.PRECISION_LINK_DIGITAL_INPUT_SIZE; 

	}

	/**
	 * The descriptor and dictionary constructors leave all setup to the parent constructor; unit
	 * type, input counts and relays are set by the init overrides below.
	 */
	public PrecisionLink(String unitString) {
		super(unitString);
	}

	public PrecisionLink(Context _context, String unitString) {
		super(_context, unitString);
	}

	public PrecisionLink(JSONObject thisJSONObject) {
		super(thisJSONObject);
	}

	public PrecisionLink(Context _context, JSONObject thisJSONObject) {
		super(_context, thisJSONObject);
	}

	/**
	 * Takes the serial from the fourth comma-separated field of the descriptor; a descriptor with
	 * fewer than four fields throws the caught index error and keeps whatever serial the parent
	 * set. Unlike initWithDictionary, this path creates no relay objects.
	 */
	@Override
	public void initWithString(String unitString) {
		super.initWithString(unitString);
		String[] infoStringArray = unitString.split(",");

		// make sure our serial number was present in the string
		try {
			this.serial = infoStringArray[3];
		} catch (IndexOutOfBoundsException e) {
		}

		// This is a Precision Link
		this.unitType = RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE;

		numAnalogInputs = RenraRenApplication.PRECISION_LINK_ANALOG_INPUT_SIZE; 
		numDigitalInputs = RenraRenApplication.PRECISION_LINK_DIGITAL_INPUT_SIZE; 
		
		hasInputNames = true;
	}

	/**
	 * After the parent parses the dictionary, replaces relay1 through relay5 with new relays,
	 * discarding any the parent created. Each gets the relay_title resource, a space and its
	 * number as alias, the generic control type and a relayNum equal to its slot, so
	 * getRelayByNumber and the relay parameters agree. context must already be set, as every alias
	 * comes from a resource lookup.
	 */
	@Override
	public void initWithDictionary(JSONObject thisJSONObject) {
		super.initWithDictionary(thisJSONObject);
		
		unitType = RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE;
		
		numAnalogInputs = RenraRenApplication.PRECISION_LINK_ANALOG_INPUT_SIZE; 
		numDigitalInputs = RenraRenApplication.PRECISION_LINK_DIGITAL_INPUT_SIZE;
		
		hasInputNames = true;

		// These are the only places relay3 to relay5 are created, so copyPropertiesToUnit, which
		// calls copy() on them, needs this init to have run first.
		relay1 = new net.renraren.wagnetmobile.dataobjects.Relay();
		relay2 = new net.renraren.wagnetmobile.dataobjects.Relay();
		relay3 = new net.renraren.wagnetmobile.dataobjects.Relay();
		relay4 = new net.renraren.wagnetmobile.dataobjects.Relay();
		relay5 = new net.renraren.wagnetmobile.dataobjects.Relay();
		
		relay1.alias = context.getResources().getString(R.string.relay_title) + " 1";
		relay2.alias = context.getResources().getString(R.string.relay_title) + " 2";
		relay3.alias = context.getResources().getString(R.string.relay_title) + " 3";
		relay4.alias = context.getResources().getString(R.string.relay_title) + " 4";
		relay5.alias = context.getResources().getString(R.string.relay_title) + " 5";	    
		
		relay1.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
		relay2.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
		relay3.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
		relay4.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
		relay5.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
		
		relay1.relayNum = 1;
		relay2.relayNum = 2;
		relay3.relayNum = 3;
		relay4.relayNum = 4;
		relay5.relayNum = 5;
	}

	// utility method to handle updating duplicate properties within a subclass
	@Override
	public PrecisionLink copyPropertiesToUnit(Unit newUnit) {

		// The parent copies the shared fields and its result is cast back, so newUnit must be a
		// PrecisionLink or the cast fails. The extra relays are duplicated through Relay.copy() so
		// later edits to the copy's relays do not reach this unit, while numbers, flags, strings
		// and enum values are assigned directly.
		PrecisionLink plUnit = (PrecisionLink) super.copyPropertiesToUnit(newUnit);

		plUnit.panelVersion = this.panelVersion;
		plUnit.panelMeasurementType = this.panelMeasurementType;
		plUnit.pumpState = this.pumpState;
		plUnit.relay3 = this.relay3.copy();
		plUnit.relay4 = this.relay4.copy();
		plUnit.relay5 = this.relay5.copy();
		plUnit.autoReverseDelay = this.autoReverseDelay;
		plUnit.arasFlag = this.arasFlag;
		plUnit.currAuxSelect = this.currAuxSelect;
		plUnit.currRate = this.currRate;
		plUnit.fwdAutoStopLocation = this.fwdAutoStopLocation;
		plUnit.fwdAutoStopState = this.fwdAutoStopState;
		plUnit.fwdOption = this.fwdOption;
		plUnit.fwdAuxEnabled = this.fwdAuxEnabled;
		plUnit.revAutoStopLocation = this.revAutoStopLocation;
		plUnit.revAutoStopState = this.revAutoStopState;
		plUnit.revOption = this.revOption;
		plUnit.revAuxEnabled = this.revAuxEnabled;
		plUnit.revolutionTime = this.revolutionTime;
		plUnit.currentRunTime = this.currentRunTime;
		plUnit.requestedAuxDirection = this.requestedAuxDirection;
		plUnit.currentSafetyMessage = this.currentSafetyMessage;
		plUnit.startSide = this.startSide;
		plUnit.VRIFlag = this.VRIFlag;
		plUnit.hasExtraRelays = this.hasExtraRelays;

		return plUnit;
	}

	/**
	 * Clones onto a blank unit made by the no-argument constructor, which itself sets only the
	 * input counts.
	 */
	@Override
	public PrecisionLink copy() {
		return copyPropertiesToUnit(new PrecisionLink());
	}

	/**
	 * Builds the 13-slot layout used with the JSON interface: slots 0 to 8 are rate tables with
	 * IDs 10 to 90, slot 9 is flat-rate table 6, slot 10 is table 8, and slots 11 and 12 are the
	 * forward and reverse aux tables. Tables 6 and 8 hold a single entry covering the whole field
	 * at minRate; those values are captured now, so later changes to minRate, lateral or
	 * travelDistance do not reach them.
	 */
	@Override
	public void initNewAPISpeedTables() {
		this.speedTables = new SpeedTable[4 * 3 + 1];

		for (int i = 0; i < 3 * 3; ++i) {
			// (i + 1) * 10 gives the IDs 10, 20 and so on up to 90 for slots 0 to 8.
			SpeedTable thisTable = new SpeedTable(context, RenraRenApplication.PRECISION_LINK_BIG_SPEED_TABLE_SIZE, (i + 1) * 10);
			thisTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE;
			this.speedTables[i] = thisTable;
		}

		SpeedTable table6 = new SpeedTable(context, 1, 6);
		table6.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE;
		// A circle ends at 360 degrees, while any lateral uses its travelDistance as the single
		// stop.
		table6.stops[0] = (this.lateral == RenraRenApplication.lateralType.CIRCLE) ? 360.0 : this.travelDistance;
		table6.rates[0] = this.minRate;
		// Table 6 carries no direction, while table 8 below is marked reverse.
		table6.direction = RenraRenApplication.directionStatus.DIRECTION_UNKNOWN;
		this.speedTables[9] = table6;

		SpeedTable table8 = new SpeedTable(context, 1, 8);
		table8.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE;
		table8.stops[0] = (this.lateral == RenraRenApplication.lateralType.CIRCLE) ? 360.0 : this.travelDistance;
		table8.rates[0] = this.minRate;
		table8.direction = RenraRenApplication.directionStatus.DIRECTION_REVERSE;
		this.speedTables[10] = table8;

		// Aux tables all get ID 0; updateSpeedTableArray and getCurrentAuxiliaryTable find them by
		// type and direction instead.
		SpeedTable table7 = new SpeedTable(context, RenraRenApplication.PRECISION_LINK_AUXILIARY_TABLE_SIZE, 0);
		table7.name = context.getResources().getString(R.string.fwd_aux_table_title);
		table7.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY;
		table7.direction = RenraRenApplication.directionStatus.DIRECTION_FORWARD;
		this.speedTables[11] = table7;

		SpeedTable table9 = new SpeedTable(context, RenraRenApplication.PRECISION_LINK_AUXILIARY_TABLE_SIZE, 0);
		table9.name = context.getResources().getString(R.string.rev_aux_table_title);
		table9.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY;
		table9.direction = RenraRenApplication.directionStatus.DIRECTION_REVERSE;
		this.speedTables[12] = table9;
	}

	/**
	 * Builds the 11-slot layout used with the XML interface: slots 0 to 8 are rate tables 10 to 90
	 * with names taken from the element, and slots 9 and 10 are the forward and reverse aux
	 * tables. Unlike initNewAPISpeedTables there are no slots for tables 6 and 8 here, so code
	 * that expects them only finds them after the JSON layout is built.
	 */
	@Override
	public void initSpeedTables(Element thisElement) {
		this.speedTables = new SpeedTable[3 * 3 + 2];

		for (int i = 0; i < 3 * 3; ++i) {
			int tableNumber = i + 1;
			int tableID = tableNumber * 10;
			SpeedTable thisTable = new SpeedTable(context, RenraRenApplication.PRECISION_LINK_BIG_SPEED_TABLE_SIZE, tableID);
			thisTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE;
			// The name key is the kNamePrefix resource followed by the table ID, so table ID 30
			// reads the child named with that prefix and "30".
			String thisPrefix = context.getString(R.string.kNamePrefix);
			String base64NameString = XMLParser.getValue(thisElement, thisPrefix + tableID);            
			// A missing or empty name, or base64 that fails to decode, leaves the table with its
			// constructor name; decoded bytes become a String in the platform default charset.
			if (base64NameString != null && !base64NameString.equals("")) {
				try{
					byte[] decoded64Name = Base64.decode(base64NameString,Base64.DEFAULT);
					thisTable.name = new String(decoded64Name);
				} catch(IllegalArgumentException ex){
					//Do nothing
				}
			}
			this.speedTables[i] = thisTable;
		}

		SpeedTable table7 = new SpeedTable(context,RenraRenApplication.PRECISION_LINK_AUXILIARY_TABLE_SIZE, 0);
		table7.name = context.getResources().getString(R.string.fwd_aux_table_title);
		table7.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY;
		table7.direction = RenraRenApplication.directionStatus.DIRECTION_FORWARD;
		this.speedTables[9] = table7;

		SpeedTable table9 = new SpeedTable(context,RenraRenApplication.PRECISION_LINK_AUXILIARY_TABLE_SIZE, 0);
		table9.name = context.getResources().getString(R.string.rev_aux_table_title);
		table9.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY;
		table9.direction = RenraRenApplication.directionStatus.DIRECTION_REVERSE;
		this.speedTables[10] = table9;
	}

	/**
	 * Fills five slots: 0 to 2 hold endgun tables 1 to 3 named from base64 values in the element,
	 * slot 3 holds table 4 with one stop at the field end, and slot 4 holds table 5 with no
	 * entries set. Only tables 1 to 3 get PIVOT_TABLE_ENDGUN set here; tables 4 and 5 keep their
	 * constructor type.
	 */
	@Override
	public void initEndgunTables(Element thisElement) {
		this.endgunTables = new EndgunTable[5];

		for (int i = 0; i < 3; ++i) {
			int tableID = i + 1;
			EndgunTable thisTable = new EndgunTable(context,RenraRenApplication.PRECISION_LINK_ENDGUN_TABLE_SIZE, tableID);
			thisTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN;
			String thisPrefix = context.getString(R.string.kNamePrefix);
			String base64NameString = XMLParser.getValue(thisElement, thisPrefix + tableID);
			if (base64NameString != null && !base64NameString.equals("")) {
				try{
					byte[] decoded64Name = Base64.decode(base64NameString,Base64.DEFAULT);
					thisTable.name = new String(decoded64Name);
				} catch(IllegalArgumentException ex){
					//Do nothing
				}
			}
			this.endgunTables[i] = thisTable;
		}

		EndgunTable fifthTable = new EndgunTable(context, RenraRenApplication.PRECISION_LINK_ENDGUN_TABLE_SIZE, 4);
		// For a circle this end stop is 359, while the flat-rate speed tables use 360; laterals
		// use travelDistance in both places.
		double lastStop = this.lateral == RenraRenApplication.lateralType.CIRCLE ? 359 : this.travelDistance;
		fifthTable.stops[0] = lastStop;
		this.endgunTables[3] = fifthTable;

		EndgunTable sixthTable = new EndgunTable(context, RenraRenApplication.PRECISION_LINK_ENDGUN_TABLE_SIZE, 5);
		this.endgunTables[4] = sixthTable;
	}

	/**
	 * Same five-slot layout as initEndgunTables, but every table including 4 and 5 is typed
	 * PIVOT_TABLE_ENDGUN_2. Both methods read names from the same keys, kNamePrefix plus 1 to 3,
	 * so each pair of endgun and endgun-2 tables gets the same name from one element.
	 */
	@Override
	public void initEndgun2Tables(Element thisElement) {
		this.endgun2Tables = new EndgunTable[5];

		for (int i = 0; i < 3; ++i) {
			int tableID = i + 1;
			EndgunTable thisTable = new EndgunTable(context,RenraRenApplication.PRECISION_LINK_ENDGUN_TABLE_SIZE, tableID);
			thisTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2;
			String thisPrefix = context.getString(R.string.kNamePrefix);
			String base64NameString = XMLParser.getValue(thisElement, thisPrefix + tableID);       
			if (base64NameString != null && !base64NameString.equals("")) {
				try{
					byte[] decoded64Name = Base64.decode(base64NameString,Base64.DEFAULT);
					thisTable.name = new String(decoded64Name);
				} catch(IllegalArgumentException ex){
					//Do nothing
				}
			}
			this.endgun2Tables[i] = thisTable;
		}

		EndgunTable fifthTable = new EndgunTable(context, RenraRenApplication.PRECISION_LINK_ENDGUN_TABLE_SIZE, 4);
		fifthTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2;
		double lastStop = this.lateral == RenraRenApplication.lateralType.CIRCLE ? 359 : this.travelDistance;
		fifthTable.stops[0] = lastStop;
		this.endgun2Tables[3] = fifthTable;

		EndgunTable sixthTable = new EndgunTable(context, RenraRenApplication.PRECISION_LINK_ENDGUN_TABLE_SIZE, 5);
		sixthTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2;
		this.endgun2Tables[4] = sixthTable;
	}


	/**
	 * Asks the JSON interface for both aux tables; the reply is handled by this class's
	 * assignJSONParametersFromRequest, which passes the kAux array to assignNewAPIAuxiliaryTables.
	 * The username is URL-encoded, the token is appended as it is stored.
	 */
	public void requestNewAPIAuxiliaryTables() {

		RenraRenApplication appContext = (RenraRenApplication) context.getApplicationContext();

		// Address
		String requestURLString = context.getString(R.string.apiPath) + context.getString(R.string.getNewAPIAuxTableURL) + this.serial;

		// Add user id
		requestURLString += "&username=" + Uri.encode(appContext.name);

		// Add token
		requestURLString += "&token=" + appContext.token;

		assignJSONParametersFromRequest(requestURLString, RenraRenApplication.requestType.NEW_API_AUX_TABLE_REQUEST);
	}

	/**
	 * Applies a JSON last-reading reply in stages: error check, the parent's shared fields, relay
	 * configuration, the first reading entry, then the speed, aux and endgun tables. Each stage
	 * sits in its own try block, so a malformed section only skips that section and leaves the
	 * fields it would have set unchanged. A missing or malformed device object ends processing
	 * right after the parent's pass.
	 */
	@Override
	public void assignNewAPILastReading(JSONObject theJSONArray) {
		// Set up and parse the status object first
		this.hasNewReading = true;
		// hasNewReading is set before the error check, so it stays true even when an error code
		// makes the method return early. An error object alone does not stop processing; only a
		// code that handleNewAPIError reports as an error does.
		JSONObject statusObject = ParseTool.parseJSONObject(theJSONArray,context.getString(R.string.kError));
		if (statusObject != null) {
			int returnedErrorCode = ParseTool.parseInt(statusObject,context.getString(R.string.kCode));

			// Check for errors
			boolean errorFound = this.handleNewAPIError(returnedErrorCode);
			if (errorFound) {
				return;
			}
		}

		super.assignNewAPILastReading(theJSONArray);

		JSONObject deviceObject;

		if (theJSONArray.isNull(context.getString(R.string.kDevice))) {
			return;
		}
		try {
			deviceObject = theJSONArray.getJSONObject(context.getString(R.string.kDevice));
		} catch (JSONException e) {
			return;
		}

		if (!deviceObject.isNull(context.getString(R.string.kConfig))) {
			try {
				// hasExtraRelays is read first because it decides below whether relays 3 and 4 are
				// parsed from the config and whether their on/off states are applied from the
				// reading.
				JSONObject configObject = deviceObject.getJSONObject(context.getString(R.string.kConfig));

				// Has Extra Relays
				this.hasExtraRelays = ParseTool.parseBoolean(configObject, context.getString(R.string.kHasExtraRelays));

				// Load control relay flags
				JSONObject loadControlObject = null;
				JSONObject x;

				{
					// Load-control flags come from the device object under kLoadControlPrefix, not
					// from the config; when the object is absent every relay keeps its previous
					// loadControlEnabledFlag.
					x = ParseTool.parseJSONObject(deviceObject,context.getString(R.string.kLoadControlPrefix));
					if (x != null)
						loadControlObject = ParseTool.parseJSONObject(x,context.getString(R.string.kLoadControlRelay));
				}

				// Relays
				{
					// Relay entries are keyed by the strings "1" to "4"; a missing alias falls
					// back to the relay's current alias, so the default names from
					// initWithDictionary survive replies without aliases.
					x = ParseTool.parseJSONObject(configObject,context.getString(R.string.kRelays));

					if (x == null) {
						// Do nothing;
					} else {
						JSONObject theRelayObject;
						if ((theRelayObject = ParseTool.parseJSONObject(x,"1")) != null) {
							this.relay1.alias = ParseTool.parseString(theRelayObject,context.getString(R.string.kAlias),this.relay1.alias);
							this.relay1.momentaryFlag = ParseTool.parseBoolean(theRelayObject,context.getString(R.string.kRelayMomentary));
							this.relay1.disabledFlag = ParseTool.parseBoolean(theRelayObject,context.getString(R.string.kRelayDis));
							if (loadControlObject != null)
								this.relay1.loadControlEnabledFlag = ParseTool.parseBoolean(loadControlObject, "1");
						}

						if ((theRelayObject = ParseTool.parseJSONObject(x,"2")) != null) {
							this.relay2.alias = ParseTool.parseString(theRelayObject,context.getString(R.string.kAlias),this.relay2.alias);
							this.relay2.momentaryFlag = ParseTool.parseBoolean(theRelayObject,context.getString(R.string.kRelayMomentary));
							this.relay2.disabledFlag = ParseTool.parseBoolean(theRelayObject,context.getString(R.string.kRelayDis));
							if (loadControlObject != null)
								this.relay2.loadControlEnabledFlag = ParseTool.parseBoolean(loadControlObject, "2");
						}

						// Relays 3 and 4 additionally read continuous-radio, on/off-opposite and
						// delay-timer settings, which relays 1 and 2 never receive here.
						if (this.hasExtraRelays) {
							if ((theRelayObject = ParseTool.parseJSONObject(x,"3")) != null) {
								this.relay3.alias = ParseTool.parseString(theRelayObject,context.getString(R.string.kAlias),this.relay3.alias);
								this.relay3.momentaryFlag = ParseTool.parseBoolean(theRelayObject,context.getString(R.string.kRelayMomentary));
								this.relay3.continuousRadioCommFlag = ParseTool.parseBoolean(theRelayObject,context.getString(R.string.kRelayContinuousRadioComm));
								this.relay3.disabledFlag = ParseTool.parseBoolean(theRelayObject,context.getString(R.string.kRelayDis));
								this.relay3.onOffOppFlag = ParseTool.parseBoolean(theRelayObject,context.getString(R.string.kRelayOnOffOpp));
								this.relay3.delayTimer = ParseTool.parseInt(theRelayObject,context.getString(R.string.kRelayDelayTimer));
								if (loadControlObject != null)
									this.relay3.loadControlEnabledFlag = ParseTool.parseBoolean(loadControlObject, "3");
							}

							if ((theRelayObject = ParseTool.parseJSONObject(x,"4")) != null) {
								this.relay4.alias = ParseTool.parseString(theRelayObject,context.getString(R.string.kAlias),this.relay4.alias);
								this.relay4.momentaryFlag = ParseTool.parseBoolean(theRelayObject,context.getString(R.string.kRelayMomentary));
								this.relay4.continuousRadioCommFlag = ParseTool.parseBoolean(theRelayObject,context.getString(R.string.kRelayContinuousRadioComm));
								this.relay4.disabledFlag = ParseTool.parseBoolean(theRelayObject,context.getString(R.string.kRelayDis));
								this.relay4.onOffOppFlag = ParseTool.parseBoolean(theRelayObject,context.getString(R.string.kRelayOnOffOpp));
								this.relay4.delayTimer = ParseTool.parseInt(theRelayObject,context.getString(R.string.kRelayDelayTimer));
								if (loadControlObject != null)
									this.relay4.loadControlEnabledFlag = ParseTool.parseBoolean(loadControlObject, "4");
							}
						}

						// Monitor Relays are only fetchable in the config
						if ((theRelayObject = ParseTool.parseJSONObject(configObject,context.getString(R.string.kMonitorRelays))) != null) {
							// Relay 5 comes from the config's monitor-relay object rather than the
							// relay map and is always forced non-momentary. It is only reached
							// when the config also holds a relay map, because this block sits
							// inside that branch.
							this.relay5.alias = ParseTool.parseString(theRelayObject, context.getString(R.string.kAlias), this.relay5.alias);
							this.relay5.momentaryFlag = false;
							this.relay5.continuousRadioCommFlag = ParseTool.parseBoolean(theRelayObject,context.getString(R.string.kRelayContinuousRadioComm));
							this.relay5.disabledFlag = ParseTool.parseBoolean(theRelayObject,context.getString(R.string.kRelayDis));
							this.relay5.onOffOppFlag = ParseTool.parseBoolean(theRelayObject,context.getString(R.string.kRelayOnOffOpp));
							this.relay5.delayTimer = ParseTool.parseInt(theRelayObject,context.getString(R.string.kRelayDelayTimer));
						}
					}
				}
			} catch (JSONException e) {
			}
		}

		// No other information can be piped in.
		if (deviceObject.isNull(context.getString(R.string.kReading)))
			return;

		// Only the first element of the reading array is used; an empty or malformed array throws
		// before any field below is touched, so every reading field keeps its previous value.
		try {
			// Assign the reading
			JSONObject readingObject = deviceObject.getJSONArray(context.getString(R.string.kReading)).getJSONObject(0);

			// Both endgun flags are cleared before parsing so a reading without an endgun value
			// shows no endgun. Any of "2", "ON", "On" or "on" counts as on, and the display flag
			// is set whenever a value is present, on or off.
			this.endgunState = false;
			this.hasEndgunDisplay = false;
			{
				String endgunString = context.getString(R.string.kEndgun);
				if (!readingObject.isNull(endgunString)) {
					try {
						String endgunValue = readingObject.getString(endgunString);
						if (endgunValue.equals("2") || endgunValue.equals("ON") || endgunValue.equals("On") || endgunValue.equals("on")) {
							this.endgunState = true;
						}
						this.hasEndgunDisplay = true;
					} catch (JSONException e) {
					}
				}
			}

			// Only the exact text "ON" turns the pump on here, while the XML path in
			// assignFastReadingElement also accepts "1", "On" and "on".
			String pumpStateString = ParseTool.parseString(readingObject, context.getString(R.string.kWater));
			this.pumpState = pumpStateString.equals("ON");

			this.ipm = ParseTool.parseDouble(readingObject, context.getString(R.string.kInchesPerMin));
			this.currRate = ParseTool.parseDouble(readingObject, context.getString(R.string.kDepth));

			// Maps the rate linearly onto speed so that minRate gives 100 and maxRate gives 1,
			// then clamps to 1 to 100. Example: minRate 0.5, maxRate 2.0 and currRate 1.25 give
			// (0.75 / 1.5) × -99 + 100 = 50.5. While both limits are zero the step is skipped and
			// pivotSpeed keeps its previous value.
			if (this.maxRate != 0.0 || this.minRate != 0.0) {
				this.pivotSpeed = (this.currRate - this.minRate) / (this.maxRate - this.minRate) * -99 + 100;
				this.pivotSpeed = Math.min(100, this.pivotSpeed);
				this.pivotSpeed = Math.max(1, this.pivotSpeed);
			}

			this.autoRestartFlag = ParseTool.parseBoolean(readingObject, context.getString(R.string.kAutoRestartFlag));

			// Reversal
			this.fwdAutoStopState = ParseTool.parseInt(readingObject, context.getString(R.string.kFwdAutoStopState));
			this.revAutoStopState = ParseTool.parseInt(readingObject, context.getString(R.string.kRevAutoStopState));
			this.fwdAutoStopLocation = ParseTool.parseInt(readingObject, context.getString(R.string.kFwdAutoStopAngle));
			this.revAutoStopLocation = ParseTool.parseInt(readingObject, context.getString(R.string.kRevAutoStopAngle));
			// Options are derived only after both states and both locations are stored, since
			// assignAutoStopRevOption combines the two.
			this.fwdOption = RenraRenApplication.autoStopRevOption.assignAutoStopRevOption(fwdAutoStopState, fwdAutoStopLocation);
			this.revOption = RenraRenApplication.autoStopRevOption.assignAutoStopRevOption(revAutoStopState, revAutoStopLocation);

			// Other
			this.currAuxSelect = ParseTool.parseInt(readingObject, context.getString(R.string.kCurrAuxSelect));

			// Extra Relays
			{
				// Extra relay states apply only when the config above enabled hasExtraRelays;
				// values are lower-cased first, so "ON", "On" and "on" all mean on and anything
				// else means off.
				JSONObject x = ParseTool.parseJSONObject(readingObject,context.getString(R.string.kRelays));
				if (x != null && this.hasExtraRelays) {
					String parsedString = ParseTool.parseString(x,String.valueOf(3)).toLowerCase();
					this.relay3.state = parsedString.equals("on");
					parsedString = ParseTool.parseString(x, String.valueOf(4)).toLowerCase();
					this.relay4.state = parsedString.equals("on");
				}
				// The monitor relay's state sits under key "1" of its own reading object and is
				// applied to relay5 regardless of hasExtraRelays.
				x = ParseTool.parseJSONObject(readingObject, context.getString(R.string.kMonitorRelays));
				if (x != null) {
					String parsedString = ParseTool.parseString(x, String.valueOf(1)).toLowerCase();
					this.relay5.state = parsedString.equals("on");
				}
			}

			// ARAS Flag
			this.arasFlag = ParseTool.parseBoolean(readingObject, context.getString(R.string.kArasFlag));
		} catch (JSONException e) {
		}

		// The speed table is passed on as a fast-reading table, which through the override below
		// also refreshes VRIFlag.
		try{
			if (!deviceObject.isNull(context.getString(R.string.kSpeed))) {
				JSONObject thisSpeedTable = deviceObject.getJSONObject(context.getString(R.string.kSpeed));
				this.assignNewAPISpeedTable(thisSpeedTable,true);
			}
		}
		catch(JSONException e){
		}

		// Reset on every JSON reading, after the speed table has been parsed; sendPendingCommands
		// reads this flag to decide whether to send the paired table 6 and table 8 depths.
		this.dualFlatRateEnabled = false;

		try {
			// Array of 2 auxils
			if (!deviceObject.isNull(context.getString(R.string.kAux))) {
				// kAux holds the forward and reverse aux tables; each element replaces the stored
				// table of the same direction.
				JSONArray auxTables = deviceObject.getJSONArray(context.getString(R.string.kAux));
				this.assignNewAPIAuxiliaryTables(auxTables);
			}
		} catch (JSONException e) {
		}

		// Both the endgun and the endgun-2 object are handed to the same assignNewAPIEndgunTable
		// call with the fast-reading flag set.
		try{
			if (!deviceObject.isNull(context.getString(R.string.kPCEndgun))) {
				JSONObject theTable = deviceObject.getJSONObject(context.getString(R.string.kPCEndgun));
				this.assignNewAPIEndgunTable(theTable,true);
			}
		}
		catch(JSONException e){
		}

		try{
			if (!deviceObject.isNull(context.getString(R.string.kPCEndgun2))) {
				JSONObject theTable = deviceObject.getJSONObject(context.getString(R.string.kPCEndgun2));
				this.assignNewAPIEndgunTable(theTable,true);
			}
		}
		catch(JSONException e){
		}
	}
	
	/**
	 * VRIFlag is computed after the parent call, so it reflects activeSpeedTable as the parent
	 * leaves it; table 6 means flat rate and any other active table counts as variable rate.
	 */
	@Override
	public SpeedTable assignNewAPISpeedTable(JSONObject thisJSONArray, boolean isFromFastReading) {
		SpeedTable table = super.assignNewAPISpeedTable(thisJSONArray, isFromFastReading);
		// Table 6 is the flat rate table, any other table means VRI
		VRIFlag = activeSpeedTable != 6;
		return table;
	}
	
	/**
	 * Processes each element in order; one that throws JSONException is skipped without stopping
	 * the remaining tables.
	 */
	public void assignNewAPIAuxiliaryTables(JSONArray thisJSONArray)
	{
		for (int i = 0; i < thisJSONArray.length(); ++i) {
			try {
				JSONObject tableJSONObject = (JSONObject) thisJSONArray.get(i);
				this.assignNewAPIAuxiliaryTable(tableJSONObject);
			} catch (JSONException e) {
			}
		}
	}
		
	/**
	 * Builds one aux table from a JSON object and stores it over the aux slot with the same
	 * direction. Table number 2 is reverse and any other nonzero number is forward, while 0 drops
	 * the input untouched. The parsed enabled flag goes to revAuxEnabled or fwdAuxEnabled to
	 * match.
	 */
	public void assignNewAPIAuxiliaryTable(JSONObject theJSONArray) 
	{
		// The slot layout must exist before updateSpeedTableArray searches it, so the JSON layout
		// is built on first use.
		if (this.speedTables == null) {
			this.initNewAPISpeedTables();
		}
		
		// Table number
		int tableNumber = ParseTool.parseInt(theJSONArray, context.getString(R.string.kTableNumber));
		if (tableNumber == 0) {
			return;
		}
		
		// Table size
		int tableSize = ParseTool.parseInt(theJSONArray, context.getString(R.string.kTableSize));
		// A size of 0 falls back to PRECISION_LINK_AUXILIARY_TABLE_SIZE, so the table always has
		// room for the default row count.
		if (tableSize == 0) {
			tableSize = RenraRenApplication.PRECISION_LINK_AUXILIARY_TABLE_SIZE;
		}
		
		// Enabled
		boolean enabled = ParseTool.parseBoolean(theJSONArray, context.getString(R.string.kEnabled));
		
		// Create new table
		SpeedTable table = new SpeedTable(context, tableSize, 0);
		table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY;
		
		if (tableNumber == 2) {
			table.direction = RenraRenApplication.directionStatus.DIRECTION_REVERSE;
			table.name = context.getResources().getString(R.string.rev_aux_table_title);
			this.revAuxEnabled = enabled;
		} else {
			table.direction = RenraRenApplication.directionStatus.DIRECTION_FORWARD;
			table.name = context.getResources().getString(R.string.fwd_aux_table_title);
			this.fwdAuxEnabled = enabled;
		}

		// Parse the table		
		JSONArray tableArray = ParseTool.parseJSONArray(theJSONArray, context.getString(R.string.kTable));
		// With no table array, an empty table of the right direction still replaces the stored
		// one, clearing its previous rows.
		if (theJSONArray.isNull(context.getString(R.string.kTable))) {
			this.updateSpeedTableArray(table);
			return;
		}
		
		// Rows past the array's length keep the constructor defaults. Speeds are derived from
		// rates through getSpeedForRate, so minRate must already be current: minRate 0.5 and a
		// depth of 1.0 give speed 50.
		for (int i = 0; i < tableSize; i++) {
			if (i < tableArray.length()) {
				try {
					JSONObject object = (JSONObject) tableArray.get(i);
					double startAngle = ParseTool.parseDouble(object,context.getString(R.string.kStartPrefix));
					double stopAngle = ParseTool.parseDouble(object,context.getString(R.string.kStopPrefix));
					double rateDepth = ParseTool.parseDouble(object,context.getString(R.string.kDepth));
					
					table.starts[i] = startAngle;
					table.stops[i] = stopAngle;
					table.rates[i] = rateDepth;
					table.speeds[i] = this.getSpeedForRate(table.rates[i]);
				} catch (JSONException e) {
				}
			}
		}
		
		this.updateSpeedTableArray(table);
	}

	/**
	 * Endgun control is granted when the endgun key has any of the always-on, always-off or table
	 * command abilities, and endgun-2 control likewise under its own key. Directional speed
	 * control is only ever switched on here, for ENHANCED or PRO service; other service levels
	 * leave the value it already had.
	 */
	@Override
	public void assignNewAPIPermissions(JSONObject theJSONArray) 
	{
		super.assignNewAPIPermissions(theJSONArray);

		this.hasEndgunControl = (this.hasCommandForKey(context.getString(R.string.kPCEndgun),context.getString(R.string.kAlwaysOnCmdAbility)) ||
				this.hasCommandForKey(context.getString(R.string.kPCEndgun),context.getString(R.string.kAlwaysOffCmdAbility)) ||
				this.hasCommandForKey(context.getString(R.string.kPCEndgun),context.getString(R.string.kTableCmdAbility)));
		this.hasEndgun2Control = (this.hasCommandForKey(context.getString(R.string.kPCEndgun2),context.getString(R.string.kAlwaysOnCmdAbility)) ||
				this.hasCommandForKey(context.getString(R.string.kPCEndgun2),context.getString(R.string.kAlwaysOffCmdAbility)) ||
				this.hasCommandForKey(context.getString(R.string.kPCEndgun2),context.getString(R.string.kTableCmdAbility)));


		if (this.service == RenraRenApplication.serviceType.ENHANCED || this.service == RenraRenApplication.serviceType.PRO)
			this.hasDirectionalSpeedControl = true;
	}

	/**
	 * Serializes the whole configuration into one JSON-interface request: location, geometry,
	 * runtime, flow rates, every analog and digital input and, with hasExtraRelays, relays 3 to 5.
	 * All numbers use Locale.US symbols so decimals use a period whatever the device locale. The
	 * request goes out as SEND_NEW_API_COMMAND_REQUEST through the parent's handler.
	 */
	@Override
	public void sendNewAPIMainConfig() {
		RenraRenApplication appContext = (RenraRenApplication) context.getApplicationContext();

		DecimalFormat zeroDecimals = new DecimalFormat("0",new DecimalFormatSymbols(Locale.US));
		DecimalFormat oneDecimal = new DecimalFormat("0.0",new DecimalFormatSymbols(Locale.US));
		DecimalFormat sensorDecimals = new DecimalFormat("0.00",new DecimalFormatSymbols(Locale.US));

		// Address
		String requestURLString = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPIMainConfigURL) + this.serial;

		// Add user id
		requestURLString += "&username=" + Uri.encode(appContext.name);

		// Lat-lng
		String cornerString;
		DecimalFormat enduranceDecimals = new DecimalFormat("0.00000000000000",new DecimalFormatSymbols(Locale.US));
		// A circle sends only its center; anything else sends four corner pairs, so cornerCoords
		// must hold at least four points.
		if (this.lateral == RenraRenApplication.lateralType.CIRCLE) {
			cornerString = "&lat=" + enduranceDecimals.format(this.latitude)
					+ "&lng=" + enduranceDecimals.format(this.longitude);
		} else {
			cornerString = "&lat1=" + enduranceDecimals.format(this.cornerCoords[0].getLatitude()) + "&lng1="
					+ enduranceDecimals.format(this.cornerCoords[0].getLongitude())
					+ "&lat2=" + enduranceDecimals.format(this.cornerCoords[1].getLatitude()) + "&lng2="
					+ enduranceDecimals.format(this.cornerCoords[1].getLongitude())
					+ "&lat3=" + enduranceDecimals.format(this.cornerCoords[2].getLatitude()) + "&lng3="
					+ enduranceDecimals.format(this.cornerCoords[2].getLongitude())
					+ "&lat4=" + enduranceDecimals.format(this.cornerCoords[3].getLatitude()) + "&lng4="
					+ enduranceDecimals.format(this.cornerCoords[3].getLongitude());
		}

		// Add LATLNG
		requestURLString += cornerString;

		// Add Alias
		requestURLString += "&alias=" + Uri.encode(this.alias);

		// Add pivot length
		requestURLString += "&pivot_length=" + zeroDecimals.format(this.pivotLength);

		// Add lateral type
		requestURLString += "&lateral=" + this.lateral.toInt();

		// Add pivot full time
		int pivotFullTime = (fullHr * 60) + fullMin;
		// Runtime is sent as total minutes: 20 hours and 30 minutes become 1230.
		requestURLString += "&pivot_runtime=" + pivotFullTime;

		// Add endgun length
		requestURLString += "&endgun_length=" + zeroDecimals.format(this.endgunLength);

		// Add min max angle
		requestURLString += "&min_angle=" + zeroDecimals.format(this.min_angle);
		requestURLString += "&max_angle=" + zeroDecimals.format(this.max_angle);

		// Add pivot road
		if (this.roadAngleEnabled)
		{
			// A disabled road angle is still sent, as -1, rather than left out.
			requestURLString += "&pivot_road=" + zeroDecimals.format(this.roadAngle);
		}
		else
		{
			requestURLString += "&pivot_road=-1";
		}

		// Zoom level			
		requestURLString += "&zoom=14";

		// Add flow rate
		requestURLString += "&estflow=" + this.flowRate;

		// Add egun flow rate
		requestURLString += "&estegflow=" + this.endgunFlowRate;

		// For loop for each sensor
		for (int i = 0; i < RenraRenApplication.PRECISION_LINK_ANALOG_INPUT_SIZE; i++) 
		{
			// Parameters are numbered from 1: array index 0 produces an1sel, an1trlo and an1trhi,
			// with triggers formatted to two decimals.
			String idx = String.valueOf(i + 1);
			String anXSelString = "&an" + idx + "sel=";
			String anXTrLoString = "&an" + idx + "trlo=";
			String anXTrHiString = "&an" + idx + "trhi=";

			AnalogSensor thisSensor = this.analogSensors[i];

			int sensorSelection = RenraRenApplication.analogSensorType.toInt(thisSensor.type);
			double lowTrig = thisSensor.lowTrigger;
			double highTrig = thisSensor.highTrigger;

			String sensorString = anXSelString + sensorSelection;
			sensorString += anXTrLoString + sensorDecimals.format(lowTrig);
			sensorString += anXTrHiString + sensorDecimals.format(highTrig);
			requestURLString += sensorString;
		}

		// For loop for digital sensors
		for (int i = 0; i < RenraRenApplication.PRECISION_LINK_DIGITAL_INPUT_SIZE; i++) 
		{
			DigitalSensor thisSensor = this.digitalSensors[i];
			String idx = String.valueOf(i + 1);
			String digXSelString = "&dig" + idx + "sel=";
			String digitalString = digXSelString + RenraRenApplication.digitalSensorType.toInt(thisSensor.type);

			// An input set to DIGITAL_NONE sends only its dig selection; every other type adds the
			// innerd, distance, kfactor, cps, pdi and hid parameters below.
			if (thisSensor.type != RenraRenApplication.digitalSensorType.DIGITAL_NONE) 
			{
				// Flow Meter Type
				int flowMeterTypeInt = 0;
				if (thisSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
					FlowMeter tempFlowMeter = (FlowMeter)thisSensor;
					flowMeterTypeInt = RenraRenApplication.flowMeterType.toInt(tempFlowMeter.flowType);
				}

				// The first optional value is a Double or an Integer size where the input has one, else 0 is sent.
				double kFactorOrTippingBucketDouble = thisSensor.optionalValues[0] instanceof Number ? ((Number) thisSensor.optionalValues[0]).doubleValue() : 0.0;
				// kfactor and pdi carry the same number: the first optional value when it is any
				// Number, else 0.
				double pulseCountDouble = kFactorOrTippingBucketDouble;

				int hoursOrInches = 0;
				// hid is read from the second optional value only when more than two values exist;
				// otherwise 0 is sent.
				if (thisSensor.optionalValues.length > 2) {
					hoursOrInches = (int) thisSensor.optionalValues[1];
				}

				// Inner and distance values both carry the flow meter type
				int innerValuesInt = flowMeterTypeInt;
				int distanceValuesInt = flowMeterTypeInt;

				// CPS flag
				int cpsFlagInt = thisSensor.optionalValues[thisSensor.optionalValues.length - 1] == Boolean.TRUE ? 1 : 0;

				// The cps flag came from the last optional value and is 1 only when that value is
				// the very Boolean.TRUE instance, since the test compares references.
				digitalString += "&innerd" + idx + "=" + innerValuesInt + "&distance" + idx + "=" + distanceValuesInt + "&kfactor" + idx + "=" + sensorDecimals.format(kFactorOrTippingBucketDouble);
				digitalString += "&cps" + idx + "=" + cpsFlagInt;
				digitalString += "&pdi" + idx + "=" + sensorDecimals.format(pulseCountDouble);
				digitalString += "&hid" + idx + "=" + hoursOrInches;
			}

			requestURLString += digitalString;
		}

		// Extra relays
		if (this.hasExtraRelays) 
		{
			// Relays are numbered by position, so index 0 produces relay3 parameters and index 1
			// relay4.
			Relay[] relays = new Relay[2];
			relays[0] = this.relay3;
			relays[1] = this.relay4;

			for (int i = 0; i < relays.length; i++) 
			{
				Relay thisRelay = relays[i];

				String relayNumberString = String.valueOf(3 + i);

				// Relay alias
				requestURLString += "&relay" + relayNumberString + "alias=";
				requestURLString += Uri.encode(thisRelay.alias);

				// Relay type
				requestURLString += "&relay" + relayNumberString + "no=";
				// no and mo are always complementary: a momentary relay sends no=0 and mo=1, a
				// normal relay no=1 and mo=0.
				if (thisRelay.momentaryFlag)
					requestURLString += "0";
				else
					requestURLString += "1";

				// Relay type
				requestURLString += "&relay" + relayNumberString + "mo=";
				if (thisRelay.momentaryFlag)
					requestURLString += "1";
				else
					requestURLString += "0";

				// Relay continuous radio
				requestURLString += "&relay" + relayNumberString + "co=";
				if (thisRelay.continuousRadioCommFlag)
					requestURLString += "1";
				else
					requestURLString += "0";

				// Relay disabled
				requestURLString += "&relay" + relayNumberString + "dis=";
				if (thisRelay.disabledFlag)
					requestURLString += "1";
				else
					requestURLString += "0";

				// Relay onoffopp
				requestURLString += "&relay" + relayNumberString + "opp=";
				if (thisRelay.onOffOppFlag)
					requestURLString += "1";
				else
					requestURLString += "0";

				// Relay dlytime
				requestURLString += "&relay" + relayNumberString + "dlytime=" + thisRelay.delayTimer;
			}

			// Monitor relays
			{
				// The monitor relay sends only its alias and disabled flag and, sitting inside the
				// extra-relay branch, is left out entirely when hasExtraRelays is false.
				Relay relay = this.relay5;

				// Relay alias
				requestURLString += "&relay" + 5 + "alias=";
				requestURLString += Uri.encode(relay.alias);

				// Disabled
				requestURLString += "&relay5dis=";
				if (relay.disabledFlag)
					requestURLString += "1";
				else
					requestURLString += "0";
			}
		}

		// Add OS
		requestURLString += "&os=droid";

		// Version
		requestURLString += "&v=1.25.41";

		// Add token
		requestURLString += "&token="+appContext.token;

		// Send info
		assignJSONParametersFromRequest(requestURLString, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
	}
	
	/**
	 * Sends the table with send=1, so it is applied and not only saved.
	 */
	public void sendNewAPIAuxTable(SpeedTable table)
	{
		this.sendNewAPIAuxTable(table, false);
	}
	/**
	 * Encodes the aux table as one comma-separated tbltry list of start, stop and rate triples,
	 * with its direction in spdir. Angles get one decimal when the table has fractional angles,
	 * otherwise none; rates always get two. Example: rows (0, 90, 1.5) and (90, 180, 2) give
	 * tbltry=0,90,1.50,90,180,2.00.
	 */
	public void sendNewAPIAuxTable(SpeedTable table, boolean thisAuxSaveOnly)
	{
		RenraRenApplication appContext = (RenraRenApplication) context.getApplicationContext();

		// Address
		String requestURLString = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPIPLAuxTableURL) + this.serial;

		// Add user id
		requestURLString += "&username=" + Uri.encode(appContext.name);

		// Add Direction
		requestURLString += "&spdir=" + table.direction.toInt();
		
		DecimalFormat twoDecimals = new DecimalFormat("0.00",new DecimalFormatSymbols(Locale.US));
		DecimalFormat oneDecimal = new DecimalFormat("0.0",new DecimalFormatSymbols(Locale.US));
		DecimalFormat zeroDecimals = new DecimalFormat("0",new DecimalFormatSymbols(Locale.US));
		
		// Save only? If this is false, that means it will be sent
		requestURLString += "&send=" + (thisAuxSaveOnly ? 0 : 1);
		
		// Parse the table
		requestURLString += "&tbltry=";
		DecimalFormat dataFormatter = (table.hasFractionalAngles ? oneDecimal : zeroDecimals);
		boolean hasDecimalSpeeds = table.hasFractionalSpeeds;
		for (int i = 0; i < table.numEntries; i++) {
			requestURLString += dataFormatter.format(table.starts[i]) + ",";
			requestURLString += dataFormatter.format(table.stops[i]) + ",";
			// Rate or speed
			double rateOrSpeed = table.rates[i];
			
			// The separator is left off after the last rate so the list has no trailing comma.
			if (i != table.numEntries - 1) {
				requestURLString += twoDecimals.format(rateOrSpeed) + ",";
			} else {
				requestURLString += twoDecimals.format(rateOrSpeed);
			}			
		}

		// Add OS
		requestURLString += "&os=droid";

		// Version
		requestURLString += "&v=1.25.41";

		// Add token
		requestURLString += "&token="+appContext.token;

		// Send info
		assignJSONParametersFromRequest(requestURLString, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
	}

	/**
	 * When the JSON interface applies to this unit type, defers to requestNewAPILastReading;
	 * otherwise builds an XML reading request carrying the shared flag as 1 or 0, the user id and
	 * a timestamp.
	 */
	@Override
	public void requestFastReading() {
		RenraRenApplication appContext = (RenraRenApplication) context.getApplicationContext();
		String userID = appContext.userID;

		if (appContext.useNewAPI(this.unitType,-1)) {
			this.requestNewAPILastReading();
			return;}

		String requestURL = context.getString(R.string.getPrecisionLinkURL) + this.serial;
		requestURL += "&shared=" + (this.sharedFlag ? 1 : 0) + "&uid=" + userID + "&d=" + RenraRenApplication.getUNIXTimeString();
		// The t parameter is added only when checkForNewReading is set and a previous reading time
		// is known.
		if (this.checkForNewReading && this.lastReadingUNIXTime != null)
			requestURL += "&t=" + this.lastReadingUNIXTime;

		this.assignParametersFromRequest(requestURL, RenraRenApplication.requestType.FAST_READING_REQUEST);
	}
	
	/**
	 * Fetches both aux tables over the XML interface; the reply is parsed by assignAuxTables
	 * inside assignParametersFromRequest before this call returns.
	 */
	public void requestAuxTables()
	{
		RenraRenApplication appContext = (RenraRenApplication) context.getApplicationContext();
		String userID = appContext.userID;
		// Getting the element directly from the server
		this.assignParametersFromRequest(
				context.getString(R.string.getPLAuxTablesURL)
				+ this.serial
				+ "&sel=0&cmd=1&uid="
				+ userID
				+ "&d="
				+ RenraRenApplication.getUNIXTimeString(),
				RenraRenApplication.requestType.AUX_TABLES_REQUEST);
	}
	
	/**
	 * The direction must be stored before the request, because the AUX_TABLES_REQUEST handler
	 * reads it to choose which table to publish and then resets it.
	 */
	public void requestAuxTablesWithDirection(RenraRenApplication.directionStatus direction)
	{
		this.requestedAuxDirection = direction;
		this.requestAuxTables();
	}

	/**
	 * Handles the two XML replies specific to this panel and passes every other request type to
	 * the parent. The reply text is fetched inside this call; a null reply returns with no state
	 * change and no broadcast.
	 */
	@Override
	public void assignParametersFromRequest(String urlString,
			RenraRenApplication.requestType requestType) {// for parsing XML

		{
			switch (requestType) {
			case AUX_TABLES_REQUEST:
			case SEND_VRI_DISABLE_REQUEST:
				// Actually grab the string
				String output;
				output = XMLParser.getXmlFromUrl(urlString, context);
				if (output == null) {
					return;}
				Document doc = XMLParser.getDomElement(output);

				switch (requestType) {
				case AUX_TABLES_REQUEST:
					Element root = doc.getDocumentElement();
					this.assignAuxTables(root);

					// Tell the current activity
					SpeedTable find = null;
					// Tables are found by their localized title, so the names given in
					// assignAuxTables must match these resources. Resetting to DIRECTION_UNKNOWN
					// makes each directed request publish at most once.
					if (this.requestedAuxDirection == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
						find = (SpeedTable)getTableOfTypeByName(
								RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY,
								context.getResources().getString(R.string.fwd_aux_table_title));
						this.requestedAuxDirection = RenraRenApplication.directionStatus.DIRECTION_UNKNOWN;
					}

					if (this.requestedAuxDirection == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
						find = (SpeedTable)this.getTableOfTypeByName(
								RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY,
								context.getResources().getString(R.string.rev_aux_table_title));
						this.requestedAuxDirection = RenraRenApplication.directionStatus.DIRECTION_UNKNOWN;
					}

					// The found table becomes the application's currentTable before the local
					// broadcast, so receivers can read it as soon as they are notified.
					if (find != null) {
						((RenraRenApplication) context.getApplicationContext()).currentTable = find;
						Intent intent = new Intent(
								context.getString(R.string.kTableDownloadedBroadcast));
						LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
					}

					break;

				// The VRI-disable reply is turned into a local broadcast carrying its returned
				// status.
				case SEND_VRI_DISABLE_REQUEST:
					Element rootElement = doc.getDocumentElement();
					this.assignDisableTableResponse(rootElement);
					break;
				default:
					break;
				}

				break;
			default:
				super.assignParametersFromRequest(urlString, requestType);
				break;
			}
		}

	}

	// use this method to parse a JSON from the web
	@Override
	public void assignJSONParametersFromRequest(String urlString, RenraRenApplication.requestType type) {
		// Only the aux-table request is handled here: a present kAux array replaces both aux
		// tables, an absent one changes nothing. All other types, including the NONE used for
		// secondary commands in sendPendingCommands, go to the parent.
		switch (type) {
		case NEW_API_AUX_TABLE_REQUEST: {
			JSONObject responseObject = JSONParser.getJSONFromUrl(urlString, context);
			JSONArray auxTables = ParseTool.parseJSONArray(responseObject,context.getString(R.string.kAux));
			if (auxTables != null) {
				this.assignNewAPIAuxiliaryTables(auxTables);
			}
			break;
		}
		default:
			super.assignJSONParametersFromRequest(urlString, type);
			break;
		}

	}

	@Override
	public boolean assignFastReadingElement(String thisElementName, String thisElementValue) {
		// Applies one XML reading element and returns true when some branch consumed its name. The
		// parent's fast and long reading handlers run before the panel-specific keys, so a name
		// they accept never reaches the branches below. A numeric value that fails to parse keeps
		// the previous field value but still counts as handled.
		if (thisElementName.equals(context.getString(R.string.kNewReading))) {
			// Only "NO" or "No" mark the reading as not new; any other text, including an empty
			// one, counts as new.
			if (thisElementValue.equals("NO") || thisElementValue.equals("No"))
				this.hasNewReading = false;
			else
				this.hasNewReading = true;
			return true;
		} else if (super.assignFastReadingElement(thisElementName,
				thisElementValue))
			return true;
		else if (super.assignLongReadingElement(thisElementName,
				thisElementValue))
			return true;
		else if (thisElementName.equals(context.getString(R.string.kRevolutionTime))) {
			this.revolutionTime = thisElementValue;
			return true;
		} else if (thisElementName.equals(context.getString(R.string.kPumpState))) {
			// "1" and three spellings of ON turn the pump on; any other text turns it off.
			if (thisElementValue.equals("1") || thisElementValue.equals("ON") || thisElementValue.equals("On") || thisElementValue.equals("on"))
				this.pumpState = true;
			else this.pumpState = false;
			return true;
		} else if (thisElementName.equals(context.getString(R.string.kInchesPerMin))) {
			try {
				this.ipm = Double.parseDouble(thisElementValue);
			} catch (NumberFormatException e) {
			}
			return true;
		} else if (thisElementName.equals(context.getString(R.string.kVRIFlag))) {
			if (thisElementValue.equals("1"))
				this.VRIFlag = true;
			else this.VRIFlag = false;
			return true;
		} else if (thisElementName.equals(context.getString(R.string.kService))) {
			// An unparsable service value falls back to setType(0).
			int thisServiceInt = 0;
			try {
				thisServiceInt = Integer.parseInt(thisElementValue);
			} catch (NumberFormatException e) {
			}

			this.service = RenraRenApplication.serviceType
					.setType(thisServiceInt);
			return true;
		} else if (thisElementName.equals(context.getString(R.string.kCurrRate))) {
			try {
				// The XML value is divided by 20 before storing: "25" becomes a currRate of 1.25.
				this.currRate = (Double.parseDouble(thisElementValue) / 20.0);
			} catch (NumberFormatException e) {
			}
			return true;
		} else if (thisElementName.equals(context.getString(R.string.kMinRate))) {
			try {
				this.minRate = Double.parseDouble(thisElementValue);
			} catch (NumberFormatException e) {
			}
			return true;
		} else if (thisElementName.equals(context.getString(R.string.kMaxRate))) {
			try {
				this.maxRate = Double.parseDouble(thisElementValue);
			} catch (NumberFormatException e) {
			}
			return true;
		} else if (thisElementName.equals(context.getString(R.string.kAutoRevDelay))) {
			try {
				this.autoReverseDelay = Double.parseDouble(thisElementValue);
			} catch (NumberFormatException e) {
			}
			return true;
		} else if (thisElementName.equals(context.getString(R.string.kAutoRestart))) {
			if (thisElementValue.equals("1")) {this.autoRestartFlag = true;}
			else this.autoRestartFlag = false;
			return true;
		}
		else if (thisElementName.equals(context.getString(R.string.kCurrAuxSelect))) {
			try {
				this.currAuxSelect = Integer.parseInt(thisElementValue);
			} catch (NumberFormatException e) {
			}
			return true;
		} else if (thisElementName.equals(context.getString(R.string.kCurrRunTime))) {
			this.currentRunTime = thisElementValue;
			return true;
		} else if (thisElementName.equals(context.getString(R.string.kSafetyMessage))) {
			this.currentSafetyMessage = thisElementValue;
			return true;
		} else
			return false;
	}

	/**
	 * Sensor passes run first and the saved config after them, so the config's optional values
	 * land on the digital sensors as the sensor pass leaves them.
	 */
	@Override
	public void assignFastReading(Element theElement) {
		this.assignAnalogSensors(theElement);
		this.assignDigitalSensors(theElement);

		if (this.savedMainConfigElement != null)
			this.assignMainConfig(this.savedMainConfigElement);
	}

	@Override
	public void assignFastReading() {
		// Reads the buffered fast-reading values by key substring. The ARAS flag is true only for
		// "1"; missing or malformed auto-stop states keep their previous values.
		String arasFlagString = this.getValueForSubstringKey(
				tempFastReadingValues, context.getString(R.string.kArasFlag));
		if (arasFlagString.equals("1"))
			this.arasFlag = true;
		else this.arasFlag = false;

		try {
			this.fwdAutoStopState = Integer.parseInt(this
					.getValueForSubstringKey(tempFastReadingValues,
							context.getString(R.string.kFwdAutoStopState)));
		} catch (NumberFormatException e) {
		} catch (NullPointerException e2) {
		}
		try {
			this.revAutoStopState = Integer.parseInt(this
					.getValueForSubstringKey(tempFastReadingValues,
							context.getString(R.string.kRevAutoStopState)));
		} catch (NumberFormatException e) {
		} catch (NullPointerException e2) {
		}
		// Each location is reset to 0 and only filled when the matching location selector equals
		// 2: selector "2" with angle "145.5" gives 145.5, while selector "1" leaves 0.
		this.fwdAutoStopLocation = 0;
		try {
			if (Integer.parseInt(this.getValueForSubstringKey(
					tempFastReadingValues,
					context.getString(R.string.kFwdAutoStopLoc))) == 2)
				this.fwdAutoStopLocation = Double.parseDouble(this
						.getValueForSubstringKey(tempFastReadingValues,
								context.getString(R.string.kFwdAutoStopAngle)));
		} catch (NumberFormatException e) {
		} catch (NullPointerException e2) {
		}
		this.revAutoStopLocation = 0;
		try {
			if (Integer.parseInt(this.getValueForSubstringKey(
					tempFastReadingValues,
					context.getString(R.string.kRevAutoStopLoc))) == 2)
				this.revAutoStopLocation = Double.parseDouble(this
						.getValueForSubstringKey(tempFastReadingValues,
								context.getString(R.string.kRevAutoStopAngle)));
		} catch (NumberFormatException e) {
		} catch (NullPointerException e2) {
		}

		// Options are derived only after all four values above are settled, matching the JSON
		// reading path.
		this.fwdOption = RenraRenApplication.autoStopRevOption.assignAutoStopRevOption(
				this.fwdAutoStopState, this.fwdAutoStopLocation);
		this.revOption = RenraRenApplication.autoStopRevOption.assignAutoStopRevOption(
				this.revAutoStopState, this.revAutoStopLocation);

		// Assign the sensors
		this.assignAnalogSensors(removeParentTags(tempFastReadingValues));
		// Sensors and then config are applied in the same order as in assignFastReading(Element).
		this.assignDigitalSensors(removeParentTags(tempFastReadingValues));

		// Assign config
		this.assignMainConfig();
	}

	/**
	 * Only the start side is kept from the timed-command element, replacing startSide on every
	 * call.
	 */
	@Override
	public void assignTimedCmds(Element theElement) {
		// start
		this.startSide = this.assignTimedCmdsWithStartSide(theElement);
	}

	/**
	 * Adds no config keys of its own; the parent's result is returned as it stands.
	 */
	@Override
	public boolean assignMainConfigElement(String elementName, String value) {
		if (super.assignMainConfigElement(elementName, value)) {return true;}

		else return false;
	}

	/**
	 * For each digital input N reads innerdN, kfactorN, cpsN, pdiN and hidN from the element and
	 * hands them to the sensor as a five-slot array in that order. A failed parse stores Integer 0
	 * in its slot, including the slots that otherwise hold a Double, and cps is true only for the
	 * text "1". Inputs beyond the digitalSensors array are skipped.
	 */
	@Override
	public void assignMainConfig(Element theElement) {
		for (int i = 0; i < this.numDigitalInputs; i++) {
			int thisSensorIdx = i + 1;
			String innerd = "innerd" + thisSensorIdx;
			String kfactor = "kfactor" + thisSensorIdx;
			String cps = "cps" + thisSensorIdx;
			String pdi = "pdi" + thisSensorIdx;
			String hid = "hid" + thisSensorIdx;

			String innerdString = XMLParser.getValue(theElement, innerd);
			String kfactorString = XMLParser.getValue(theElement, kfactor);
			String cpsString = XMLParser.getValue(theElement, cps);
			String pdiString = XMLParser.getValue(theElement, pdi);
			String hidString = XMLParser.getValue(theElement, hid);

			// Make sure we read a valid sensor before applying it
			if (i < this.digitalSensors.length) {
				DigitalSensor currentDigitalSensor = this.digitalSensors[i];
				Object[] vals = new Object[5];

				// Inner d
				try {
					vals[0] = Integer.parseInt(innerdString);
				} catch (NumberFormatException e1) {
					vals[0] = 0;
				}

				// kfactor
				try {
					vals[1] = Double.parseDouble(kfactorString);
				} catch (NumberFormatException e1) {
					vals[1] = 0;
				}

				// cps
				if (cpsString.equals("1")) {vals[2] = true;}
				else vals[2] = false;

				// pulse
				try {
					vals[3] = Double.parseDouble(pdiString);
				} catch (NumberFormatException e1) {
					vals[3] = 0;
				}

				// hid
				try {
					vals[4] = Double.parseDouble(hidString);
				} catch (NumberFormatException e1) {
					vals[4] = 0;
				}

				currentDigitalSensor.assignOptionalValues(vals);
			}

		}
	}

	/**
	 * Same five-slot mapping as assignMainConfig(Element), but the values come from the
	 * tempMainConfigValues map instead of an XML element.
	 */
	@Override
	public void assignMainConfig() {
		for (int i = 0; i < this.numDigitalInputs; i++) {
			int thisSensorIdx = i + 1;
			String innerd = "innerd" + thisSensorIdx;
			String kfactor = "kfactor" + thisSensorIdx;
			String cps = "cps" + thisSensorIdx;
			String pdi = "pdi" + thisSensorIdx;
			String hid = "hid" + thisSensorIdx;

			String innerdString = tempMainConfigValues.get(innerd);
			String kfactorString = tempMainConfigValues.get(kfactor);
			String cpsString  = tempMainConfigValues.get(cps);
			String pdiString = tempMainConfigValues.get(pdi);
			String hidString = tempMainConfigValues.get(hid);

			if (i < this.digitalSensors.length) 
			{
				// Make sure we read a valid sensor before applying it
				DigitalSensor currentDigitalSensor = this.digitalSensors[i];
				Object[] vals = new Object[5];

				// Inner d
				try {
					vals[0] = Integer.parseInt(innerdString);
				} catch (NumberFormatException e1) {
					vals[0] = 0;
				}

				// kfactor
				try {
					vals[1] = Double.parseDouble(kfactorString);
				} catch (NumberFormatException e1) {
					vals[1] = 0;
				}

				// cps
				if (cpsString.equals("1")) {vals[2] = true;} else vals[2] = false;

				// pulse
				try {
					vals[3] = Double.parseDouble(pdiString);
				} catch (NumberFormatException e1) {
					vals[3] = 0;
				}

				// hid
				try {
					vals[4] = Double.parseDouble(hidString);
				} catch (NumberFormatException e1) {
					vals[4] = 0;
				}

				currentDigitalSensor.assignOptionalValues(vals);
			}

		}
	}

	/**
	 * Rebuilds both aux tables from an XML element with four rows each, keyed fstart0 to fspeed3
	 * for forward and rstart0 to rspeed3 for reverse. The values fill speeds rather than rates,
	 * and any value that fails to parse becomes 0.0. Each table replaces the stored one of its
	 * direction, so the XML slot layout is built first when missing.
	 */
	public void assignAuxTables(Element theElement) {
		if (this.speedTables == null) {initSpeedTables(theElement);}

		// Read forward auxiliary table
		SpeedTable table7 = new SpeedTable(context, 4, 0);
		table7.name = context.getString(R.string.fwd_aux_table_title);
		table7.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY;
		table7.direction = RenraRenApplication.directionStatus.DIRECTION_FORWARD;

		for (int i = 0; i < 4; i++) {
			String fstart = "fstart" + i;
			String fstop = "fstop" + i;
			String fspeed = "fspeed" + i;

			double start = 0.0;
			double stop = 0.0;
			double speed = 0.0;

			try {
				start = Double.parseDouble(XMLParser.getValue(theElement, fstart));
			} catch (NumberFormatException e1) {
			}
			try {
				stop = Double.parseDouble(XMLParser.getValue(theElement, fstop));
			} catch (NumberFormatException e1) {
			}
			try {
				speed = Double.parseDouble(XMLParser.getValue(theElement, fspeed));
			} catch (NumberFormatException e1) {
			}

			table7.starts[i] = start;
			table7.stops[i] = stop;
			table7.speeds[i] = speed;
		}

		// Replacing by direction means this forward table overwrites whichever aux table was
		// stored as forward, including one from the JSON path.
		updateSpeedTableArray(table7);

		// Read reverse auxiliary table
		SpeedTable table9 = new SpeedTable(context, 4, 0);
		table9.name = context.getString(R.string.rev_aux_table_title);
		table9.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY;
		table9.direction = RenraRenApplication.directionStatus.DIRECTION_REVERSE;

		for (int i = 0; i < 4; i++) {
			String rstart = "rstart" + i;
			String rstop = "rstop" + i;
			String rspeed = "rspeed" + i;

			// Try to parse values
			double start = 0.0;
			double stop = 0.0;
			double speed = 0.0;

			try {
				start = Double.parseDouble(XMLParser.getValue(theElement, rstart));
			} catch (NumberFormatException e1) {
			}
			try {
				stop = Double.parseDouble(XMLParser.getValue(theElement, rstop));
			} catch (NumberFormatException e1) {
			}
			try {
				speed = Double.parseDouble(XMLParser.getValue(theElement, rspeed));
			} catch (NumberFormatException e1) {
			}

			table9.starts[i] = start;
			table9.stops[i] = stop;
			table9.speeds[i] = speed;
		}

		updateSpeedTableArray(table9);

		// Check the enabled bools
		this.fwdAuxEnabled = false;
		// Both flags start false; forward is enabled when its value is 1, reverse when its value
		// is 2, and an unparsable value leaves the flag false.
		try {
			if (Integer.parseInt(XMLParser.getValue(theElement,context.getResources().getString(R.string.kFwdAuxEnabled))) == 1)
				this.fwdAuxEnabled = true;
		} catch (NumberFormatException e) {
		}

		this.revAuxEnabled = false;
		try {
			if (Integer.parseInt(XMLParser.getValue(theElement,context.getResources().getString(R.string.kRevAuxEnabled))) == 2)
				this.revAuxEnabled = true;
		} catch (NumberFormatException e) {
		}
	}

	/**
	 * Broadcasts the disable result under the extra "returned"; a status that fails to parse is
	 * sent as 0.
	 */
	public void assignDisableTableResponse(Element theElement) {
		int returned = 0;
		try {
			returned = Integer.parseInt(XMLParser.getValue(theElement, context.getString(R.string.kReturnedStatus)));
		} catch (NumberFormatException e) {
		}

		Intent intent = new Intent(context.getString(R.string.kDisableSentBroadcast));
		intent.putExtra("returned", returned);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Turns a list of pending command keys into one command request whose values come from the
	 * unit's current fields, so those fields must be set before the call. Keys are tested with
	 * contains, so order and repeats do not matter, except that repeats of kPCSpeed select the
	 * paired directional tables. Paired speed settings send their reverse half as a separate
	 * request before the main one goes out.
	 */
	@Override
	public void sendPendingCommands(ArrayList<String> allCommandsToSend) {
		DecimalFormat oneDecimal = new DecimalFormat("0.0",new DecimalFormatSymbols(Locale.US));
		// This format gives two decimals and is used for the depth values below.
		DecimalFormat fourDecimals = new DecimalFormat("0.00",new DecimalFormatSymbols(Locale.US));

		RenraRenApplication appContext = (RenraRenApplication) context.getApplicationContext();

		// Start "offset" string with address
		String offsetString;
		// The base address, the user parameter and whether a token is added all follow useNewAPI
		// for this unit type.
		if (appContext.useNewAPI(this.unitType,-1)) {
			offsetString = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPICommandURL) + this.serial;
			// Add user id
			offsetString += "&username=" + Uri.encode(appContext.name);
		}
		else
		{
			offsetString = context.getString(R.string.sendPendingCommandsURL) + this.serial;
			offsetString += "&uid=" + appContext.userID;
		}

		// START
		if (allCommandsToSend.contains(context.getString(R.string.kPCStart))) 
		{
			// Start and stop exclude each other: when both keys are present only start is sent.
			offsetString += "&" + context.getString(R.string.kPCStart) + "=1";
		}

		// STOP
		else if (allCommandsToSend.contains(context.getString(R.string.kPCStop)))
		{
			offsetString += "&" + context.getString(R.string.kPCStop) + "=1";
		}

		// DIR
		if (allCommandsToSend.contains(context.getString(R.string.kPCDirection)))
		{
			// kPCDirection sends the current dir; without it, the enum names PC_DIRECTION_FORWARD
			// or PC_DIRECTION_REVERSE, as added by sendImmediateTimedCommand, force a fixed
			// direction.
			offsetString += "&" + context.getString(R.string.kPCDirection) + "=" + this.dir.toInt();
		} else if (allCommandsToSend.contains(RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD.toString())) {
			offsetString += "&" + context.getString(R.string.kPCDirection) + "=" + RenraRenApplication.directionStatus.DIRECTION_FORWARD.toInt();
		}
		else if (allCommandsToSend.contains(RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE.toString())) {
			offsetString += "&" + context.getString(R.string.kPCDirection) + "=" + RenraRenApplication.directionStatus.DIRECTION_REVERSE.toInt();
		}

		// RELAYS 3
		if (allCommandsToSend.contains(context.getString(R.string.kPCRelay3)))
		{
			// Relay commands send the relay's current state field, 1 for on and 0 for off.
			if (this.relay3.state)
				offsetString += "&" + context.getString(R.string.kPCRelay3) + "=1";
			else
				offsetString += "&" + context.getString(R.string.kPCRelay3) + "=0";
		}

		// RELAYS 4
		if (allCommandsToSend.contains(context.getString(R.string.kPCRelay4)))
		{
			if (this.relay4.state)
				offsetString += "&" + context.getString(R.string.kPCRelay4) + "=1";
			else
				offsetString += "&" + context.getString(R.string.kPCRelay4) + "=0";
		}

		// Check for speed commands
		if (allCommandsToSend.contains(context.getString(R.string.kPCSpeed))) 
		{
			// Check if two-tries is enabled
			if (this.dualFlatRateEnabled) 
			{
				// Get the tables of each table
				SpeedTable table6 = (SpeedTable)this.getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED, 6);
				SpeedTable table8 = (SpeedTable)this.getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED, 8);

				// Dual flat rate sends table 6's first depth as the forward setting on the main
				// request and table 8's first depth as a separate reverse request, both under
				// speed 6. Both tables must be found, since their rates are read without checks.
				double tryDepth = table6.rates[0];
				double catchDepth = table8.rates[0];

				// Send speed 6
				offsetString += "&" + context.getString(R.string.kPCSpeed) + "=6";
				offsetString += "&" + context.getString(R.string.kPCAppDepth) + "=" + fourDecimals.format(tryDepth);
				offsetString += "&" + context.getString(R.string.kPCSpeedDirection) + "="+ RenraRenApplication.directionStatus.DIRECTION_FORWARD.toInt();

				// Send the reverse command as its own request
				{
					// The reverse request carries its own address, user, client and token
					// parameters and is dispatched with type NONE right away, so it goes out
					// before the main request.
					String reverseString;

					// Address
					if (appContext.useNewAPI(this.unitType,-1))
					{
						reverseString = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPICommandURL) + this.serial;
						// Add user id
						reverseString += "&username=" + Uri.encode(appContext.name);
					}
					else
					{
						reverseString = context.getString(R.string.sendPendingCommandsURL) + this.serial;
						reverseString += "&uid=" + appContext.userID;
					}

					// Speed
					reverseString += "&" + context.getString(R.string.kPCSpeed) + "=6";
					reverseString += "&" + context.getString(R.string.kPCAppDepth) + "=" + fourDecimals.format(catchDepth);
					reverseString += "&" + context.getString(R.string.kPCSpeedDirection) + "=" + RenraRenApplication.directionStatus.DIRECTION_REVERSE.toInt();

					// Add OS
					reverseString += "&os=droid";

					// Version
					reverseString += "&v=1.25.41";

					// Add the token (if new API is enabled)
					if (appContext.useNewAPI(this.unitType,-1))
						reverseString += "&token="+appContext.token;

					// New API
					if (appContext.useNewAPI(this.unitType,-1))
						assignJSONParametersFromRequest(reverseString, RenraRenApplication.requestType.NONE);
					else
						assignParametersFromRequest(reverseString, RenraRenApplication.requestType.NONE);
				}

			} 
			else 
			{
				// Only handle the speed variable if we are in a speed table
				if (this.activeSpeedTable == 6) 
				{
					// Flat rate 6 sends the stored currRate as depth, not the metric value
					// getCurrRate may display.
					offsetString += "&" + context.getString(R.string.kPCSpeed) + "=" + this.activeSpeedTable;
					offsetString += "&" + context.getString(R.string.kPCAppDepth) + "=" + fourDecimals.format(this.currRate);

				} 
				else if (this.hasDirectionalSpeedControl)
				{
					// Normal directional support
					int numSpeedTables = 0;

					// Check the number of occurances of the speed arg
					for (int i = 0; i < allCommandsToSend.size(); i++)
					{
						// Counting repeats of kPCSpeed: with two or more, forward table 20 and
						// reverse table 40, the main request carries 20 as forward and a second
						// request carries 40 as reverse.
						String currentCommand = allCommandsToSend.get(i);
						if (currentCommand.equals(context.getString(R.string.kPCSpeed)))
							numSpeedTables++;
					}

					if (numSpeedTables > 1) 
					{
						// Check if the two tables are different
						if (this.activeFwdSpeedTable > 0 && this.activeRevSpeedTable > 0 && this.activeFwdSpeedTable != this.activeRevSpeedTable) 
						{
							// There are two tables to be sent
							offsetString += "&" + context.getString(R.string.kPCSpeed) + "=" + this.activeFwdSpeedTable;
							offsetString += "&" + context.getString(R.string.kPCSpeedDirection) + "=" + RenraRenApplication.directionStatus.DIRECTION_FORWARD.toInt();

							// Send the reverse table as its own request
							{
								String reverseString;

								// Proper URL assemblage
								if (appContext.useNewAPI(this.unitType,-1)) {

									reverseString = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPICommandURL) + this.serial;

									// Add user id
									reverseString += "&username=" + Uri.encode(appContext.name);
								} else {
									reverseString = context.getString(R.string.sendPendingCommandsURL) + this.serial;
									reverseString += "&uid=" + appContext.userID;
								}

								// Add the rest of the variables
								reverseString += "&" + context.getString(R.string.kPCSpeed) + "=" + this.activeRevSpeedTable;
								reverseString += "&" + context.getString(R.string.kPCSpeedDirection) + "=" + RenraRenApplication.directionStatus.DIRECTION_REVERSE.toInt();

								// Add OS
								reverseString += "&os=droid";

								// Version
								reverseString += "&v=1.25.41";

								// Add the token (if new API is enabled)
								if (appContext.useNewAPI(this.unitType,-1) )
									reverseString += "&token="+appContext.token;

								// New API
								if (appContext.useNewAPI(this.unitType,-1))
									assignJSONParametersFromRequest(reverseString, RenraRenApplication.requestType.NONE);
								else
									assignParametersFromRequest(reverseString, RenraRenApplication.requestType.NONE);
							}

						} 
						else 
						{
							// Not in a table, grab the metadata of the current
							// table
							offsetString += "&" + context.getString(R.string.kPCSpeed) + "=" + this.activeSpeedTable;
							// Otherwise the active table is sent with its own direction, or 0 when
							// that table is idle or undirected.
							SpeedTable currentTable = this.getCurrentSpeedTable();
							if (currentTable.direction != RenraRenApplication.directionStatus.DIRECTION_IDLE && currentTable.direction != RenraRenApplication.directionStatus.DIRECTION_UNKNOWN)
								offsetString += "&" + context.getString(R.string.kPCSpeedDirection) + "=" + currentTable.direction.toInt();
							else
								offsetString += "&" + context.getString(R.string.kPCSpeedDirection) + "=" + "0";
						}
					} 
					else 
					{
						// Not in a table, grab the metadata of the current
						// table
						offsetString += "&" + context.getString(R.string.kPCSpeed) + "=" + this.activeSpeedTable;
						SpeedTable currentTable = this.getCurrentSpeedTable();
						if (currentTable.direction != RenraRenApplication.directionStatus.DIRECTION_IDLE && currentTable.direction != RenraRenApplication.directionStatus.DIRECTION_UNKNOWN)
							offsetString += "&" + context.getString(R.string.kPCSpeedDirection) + "=" + currentTable.direction.toInt();
						else
							offsetString += "&" + context.getString(R.string.kPCSpeedDirection) + "=" + "0";
					}

				}
				else
				{
					// Not in a table, grab the metadata of the current table
					offsetString += "&" + context.getString(R.string.kPCSpeed) + "=" + this.activeSpeedTable;
					// Without directional speed control the direction is always sent as 0.
					offsetString += "&" + context.getString(R.string.kPCSpeedDirection) + "=" + "0";
				}
			}
		}

		// Check for pump command
		if (allCommandsToSend.contains(context.getString(R.string.kPCPumpState))) 
		{
			if (this.pumpState)
				offsetString += "&" + context.getString(R.string.kPCPumpState) + "=1";
			else
				offsetString += "&" + context.getString(R.string.kPCPumpState) + "=0";
		}

		// Check for stopinslot
		if (allCommandsToSend.contains(context.getString(R.string.kPCStopInSlot)))
		{
			if (!this.stopAngleEnabled)
				offsetString += "&" + context.getString(R.string.kPCStopInSlot) + "=0";
			else 
			{
				offsetString += "&" + context.getString(R.string.kPCStopInSlot) + "=1";
				// The stop angle is sent with one decimal and only when stopping at an angle is
				// enabled; otherwise only the 0 flag goes out.
				offsetString += "&" + context.getString(R.string.kPCSISAngle) + "=" + oneDecimal.format(this.stopAtAngle);
			}
		}

		// Check for forward aux command
		if (allCommandsToSend.contains(context.getString(R.string.kPCFwdAux))) 
		{
			if (this.fwdAuxEnabled)
				offsetString += "&" + context.getString(R.string.kPCFwdAux) + "=1";
			else
				offsetString += "&" + context.getString(R.string.kPCFwdAux) + "=0";
		}

		// Check for reverse aux command
		if (allCommandsToSend.contains(context.getString(R.string.kPCRevAux))) 
		{
			if (this.revAuxEnabled)
				offsetString += "&" + context.getString(R.string.kPCRevAux) + "=1";
			else
				offsetString += "&" + context.getString(R.string.kPCRevAux) + "=0";
		}

		// Check for endgun table
		if (allCommandsToSend.contains(context.getString(R.string.kPCEndgun))) 
		{
			offsetString += "&" + context.getString(R.string.kPCEndgun) + "=" + this.activeEndgunTable;
		}

		// Check for endgun table
		if (allCommandsToSend.contains(context.getString(R.string.kPCEndgun2))) 
		{
			offsetString += "&" + context.getString(R.string.kPCEndgun2) + "=" + this.activeEndgun2Table;
		}

		// Linked CLs
		for (int i = 0; i < this.linkedCLs.size(); i++) 
		{
			// Each linked controller is numbered by its 1-based position in the key order of
			// linkedCLs, and its relay commands are sent only when the list holds kPCLinkedRelays
			// followed by that number.
			String clID = (String)this.linkedCLs.keySet().toArray()[i];

			HashMap<String,Object> clObject = (HashMap<String,Object>)this.linkedCLs.get(clID);
			ArrayList<Relay> relays = (ArrayList<Relay>)clObject.get("relays");
			if (relays != null) 
			{
				ArrayList<RenraRenApplication.relayCommandType> allRelayCommands = new ArrayList<RenraRenApplication.relayCommandType>();

				// Fill it with manual commands
				int rangedRelayCount = relays.size();
				// Every relay position starts as manual; each relay's own command then lands at
				// position relayNum - 1 when relayNum is between 1 and the relay count. Example:
				// three relays with relay 2 set to command X give manual, X, manual, sent as the
				// controller ID followed by three comma-separated command numbers.
				for (int z = 0; z < rangedRelayCount; z++)
				{
					allRelayCommands.add(RenraRenApplication.relayCommandType.RELAY_COMMAND_MANUAL);
				}

				// Commit all of the commands from the local relays to the
				// global array
				for (int z = 0; z < rangedRelayCount; z++)
				{
					Relay currRelay = relays.get(z);
					int realRelayIdx = currRelay.relayNum;
					RenraRenApplication.relayCommandType cmd = currRelay.commandType;

					if (realRelayIdx > 0 && realRelayIdx <= rangedRelayCount)
						allRelayCommands.set(realRelayIdx - 1, cmd);// shifting
					// left
				}

				// Check for relay command
				if (allCommandsToSend.contains(context.getString(R.string.kPCLinkedRelays) + (i + 1)))
				{
					offsetString += "&" + context.getString(R.string.kPCLinkedRelays) + (i + 1) + "=" + clID;
					for (int z = 0; z < allRelayCommands.size(); z++) 
					{
						offsetString += "," + allRelayCommands.get(z).toInt();
					}
				}

			}
		}

		// Send the VFD command
		if (allCommandsToSend.contains(context.getString(R.string.kPCVFDTable)))
		{
			// Uses the first controller whose vfd map has activeVFDTable and stops there. A
			// controller with a vfd map but no active table met before that one is removed from
			// linkedCLs, so this call can change the linked-controller map.
			Iterator<Map.Entry<String, Object>> iterator = this.linkedCLs.entrySet().iterator();
			while (iterator.hasNext()) 
			{
				HashMap<String, Object> controller = (HashMap<String, Object>) iterator.next().getValue();
				if (controller.containsKey("vfd")) 
				{
					HashMap<String, Object> vfdDictionary = (HashMap<String, Object>) controller.get("vfd");
					if (vfdDictionary.containsKey("activeVFDTable")) 
					{
						String activeVFDTable = String.valueOf(vfdDictionary.get("activeVFDTable"));
						offsetString += "&" + context.getString(R.string.kPCVFDTable) + "=" + activeVFDTable;
						break;
					} 

					// No active VFD table, drop this controller
					iterator.remove();
				}
			}
		}

		// Check for auto restart, the only one that is not part of load control
		if (allCommandsToSend.contains(context.getString(R.string.kPCAutoRestart))) 
		{
			if (this.autoRestartFlag)
				offsetString += "&" + context.getString(R.string.kPCAutoRestart) + "=1";
			else
				offsetString += "&" + context.getString(R.string.kPCAutoRestart) + "=0";
		}

		// Check for reverse ARAS
		if (allCommandsToSend.contains(context.getString(R.string.kPCAutoRevAutoStop))) 
		{
			// With ARAS on, sends the state and selection numbers for both directions. An angle is
			// sent, truncated to whole degrees, only for a direction whose selection number is 2,
			// and an empty value otherwise: forward selection 2 at 145.7 sends 145.
			if (!this.arasFlag)
				offsetString += "&" + context.getString(R.string.kPCAutoRevAutoStop) + "=0";
			else {
				offsetString += "&" + context.getString(R.string.kPCAutoRevAutoStop) + "=1";

				int fwdARAS = this.fwdOption.getStateNumber();
				int revARAS = this.revOption.getStateNumber();

				offsetString += "&" + context.getString(R.string.kPCARASFwd) + "=" + fwdARAS + "&" + context.getString(R.string.kPCARASRev) + "=" + revARAS;

				// Additional info
				fwdARAS = this.fwdOption.getSelectionNumber();
				revARAS = this.revOption.getSelectionNumber();

				offsetString += "&" + context.getString(R.string.kPCARASFwdSelection) + "=" + fwdARAS + "&" + context.getString(R.string.kPCARASRevSelection) + "=" + revARAS;

				// Check if fwdARAS is offset
				if (fwdARAS == 2)
					offsetString += "&" + context.getString(R.string.kPCARASFwdAngle) + "=" + (int) this.fwdAutoStopLocation;
				else
					offsetString += "&" + context.getString(R.string.kPCARASFwdAngle) + "=";

				// Check if revARAS is offset
				if (revARAS == 2)
					offsetString += "&" + context.getString(R.string.kPCARASRevAngle) + "=" + (int) this.revAutoStopLocation;
				else
					offsetString += "&" + context.getString(R.string.kPCARASRevAngle) + "=";
			}
		}

		// Auto restart with loadcontrol
		if (allCommandsToSend.contains(context.getString(R.string.kLoadControlAutoRestart)))
		{
			// The load-control flags each send 1 or 0 from their field and are independent of the
			// auto-restart key above.
			if (this.loadControlRestartEnabled)
				offsetString += "&" + context.getString(R.string.kLoadControlAutoRestart) + "=1";
			else
				offsetString += "&" + context.getString(R.string.kLoadControlAutoRestart) + "=0";
		}

		// Ignore timed commands with loadcontrol
		if (allCommandsToSend.contains(context.getString(R.string.kLoadControlIgnoreTimedCmds)))
		{
			if (this.ignoreTimedCommands)
				offsetString += "&" + context.getString(R.string.kLoadControlIgnoreTimedCmds) + "=1";
			else
				offsetString += "&" + context.getString(R.string.kLoadControlIgnoreTimedCmds) + "=0";
		}

		// Autostop
		if (allCommandsToSend.contains(context.getString(R.string.kLoadControlAutoStop))) 
		{
			if (this.loadControlAutoStop)
				offsetString += "&" + context.getString(R.string.kLoadControlAutoStop) + "=1";
			else
				offsetString += "&" + context.getString(R.string.kLoadControlAutoStop) + "=0";
		}

		// Add OS
		offsetString += "&os=droid";

		// Version
		offsetString += "&v=1.25.41";

		// Add the token (if new API is enabled)
		if (appContext.useNewAPI(this.unitType,-1) )
			offsetString += "&token="+appContext.token;

		// Send commands
		// Are we sending it with the new api?
		if (appContext.useNewAPI(this.unitType,-1))
		{
			// New API
			assignJSONParametersFromRequest(offsetString, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
		}
		else
		{
			// Old API
			this.assignParametersFromRequest(offsetString, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
		}
	}

	/**
	 * Turns an immediate start or stop into pending-command keys and sends them through
	 * sendPendingCommands. Any other command type still sends a request, carrying no command keys.
	 */
	@Override
	public void sendImmediateTimedCommand(TimedCommand thisCommand) {
		ArrayList<String> thisParamArray = new ArrayList<String>();

		// Forward and reverse sides add a direction key; dry and wet sides add the pump key after
		// setting pumpState, because sendPendingCommands reads pumpState for its value.
		// FORWARD_ONLY and REVERSE_ONLY add no pump key, DRY_ONLY and WET_ONLY no direction key.
		if (thisCommand.type == RenraRenApplication.pendingCommandType.PC_START_NOW) {
			thisParamArray.add(context.getString(R.string.kPCStart));
			switch (thisCommand.startSide) {
			case FORWARD_DRY:
			case FORWARD_WET:
			case FORWARD_ONLY:
				// forward
				thisParamArray
				.add(RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD
						.toString());
				break;
			case REVERSE_DRY:
			case REVERSE_WET:
			case REVERSE_ONLY:
				// reverse
				thisParamArray
				.add(RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE
						.toString());
				break;
			default:
				break;
			}
			switch (thisCommand.startSide) {
			case FORWARD_DRY:
			case REVERSE_DRY:
			case DRY_ONLY:
				thisParamArray.add(context.getString(R.string.kPCPumpState));
				this.pumpState = false;
				break;
			case FORWARD_WET:
			case REVERSE_WET:
			case WET_ONLY:
				thisParamArray.add(context.getString(R.string.kPCPumpState));
				this.pumpState = true;
				break;
			default:
				break;
			}
		} else if (thisCommand.type == RenraRenApplication.pendingCommandType.PC_STOP_NOW) {
			thisParamArray.add(context.getString(R.string.kPCStop));
		}

		this.sendPendingCommands(thisParamArray);
	}

	/**
	 * Builds an XML-interface start command. Times come from withDate, or the current time when it
	 * is null, read in the unit's timezone. An option outside the listed cases sends no extension,
	 * version or start option at all.
	 */
	@Override
	public void sendStartCommand(RenraRenApplication.startCommandOption option,RenraRenApplication.startSideType side, java.util.Date withDate) {
		RenraRenApplication appContext = (RenraRenApplication) context.getApplicationContext();
		String userID = appContext.userID;

		String thisURLString = context.getString(R.string.sendPLCommandURL) + this.serial + "&cmd=130";
		thisURLString += "&uid=" + userID;
		Calendar thisCalendar = Calendar.getInstance(this.timezone);

		if (withDate != null)
			thisCalendar.setTime(withDate);

		// Map the start side to its command extension, forward dry by default
		int startSetting = 9;
		// The side picks the extension value; sides the switch does not list keep the forward-dry
		// value 9.
		switch (side) {
		case FORWARD_DRY:
			startSetting = 9;
			break;
		case REVERSE_DRY:
			startSetting = 10;
			break;
		case FORWARD_WET:
			startSetting = 11;
			break;
		case REVERSE_WET:
			startSetting = 12;
			break;
		default:
			break;
		}
		
		switch (option) {
		case START_NOW:
		case START_FORWARD:
		case START_REVERSE:
			thisURLString += "&ext=" + startSetting + "&v=" + this.version + "&start_option=" + side.toInt();
			break;

		case START_ONCE:
			thisURLString += "&ext=" + startSetting + "&v=" + this.version + "&start_option=" + side.toInt() + "&start_timing=1";

			// Calendar months are zero-based, so the month gets +1: Calendar.MONTH 2 is sent as
			// start_m=3. START_ALWAYS below sends only hour and minute.
			int month = thisCalendar.get(Calendar.MONTH) + 1;
			int day = thisCalendar.get(Calendar.DATE);
			int hour = thisCalendar.get(Calendar.HOUR_OF_DAY);
			int minute = thisCalendar.get(Calendar.MINUTE);
			thisURLString += "&start_m=" + month + "&start_d=" + day + "&start_hr=" + hour + "&start_min=" + minute;
			break;

		case START_ALWAYS:
			thisURLString += "&ext=" + startSetting + "&v=" + this.version + "&start_option=" + side.toInt() + "&start_timing=2";

			hour = thisCalendar.get(Calendar.HOUR_OF_DAY);
			minute = thisCalendar.get(Calendar.MINUTE);
			thisURLString += "&start_hr=" + hour + "&start_min=" + minute;
			break;
		default:
			break;
		}

		// Add the timestamp
		thisURLString += "&d=" + RenraRenApplication.getUNIXTimeString();

		assignParametersFromRequest(thisURLString, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
	}

	/**
	 * Stop commands follow the same pattern: STOP_NOW sends only its extension, timed stops add
	 * time fields from withDate or the current time in the unit's timezone, and options outside
	 * the switch send the base command with no extension.
	 */
	@Override
	public void sendStopCommand(RenraRenApplication.stopCommandOption option,
			java.util.Date withDate, int withAngle) {
		RenraRenApplication appContext = ((RenraRenApplication) context.getApplicationContext());
		String userID = appContext.userID;

		String thisURLString = context.getString(R.string.sendPLCommandURL) + this.serial + "&cmd=130";
		thisURLString += "&uid=" + userID;
		Calendar thisCalendar = Calendar.getInstance(this.timezone);
		if (withDate != null)
			thisCalendar.setTime(withDate);

		switch (option) {
		case STOP_NOW:
			thisURLString += "&ext=2";
			break;
		case STOP_ONCE:
			thisURLString += "&ext=14&v=" + this.version + "&stop_timing=1";
			int month = thisCalendar.get(Calendar.MONTH) + 1;
			int day = thisCalendar.get(Calendar.DATE);
			int hour = thisCalendar.get(Calendar.HOUR_OF_DAY);
			int minute = thisCalendar.get(Calendar.MINUTE);
			thisURLString += "&stop_m=" + month + "&stop_d=" + day
					+ "&stop_hr=" + hour + "&stop_min=" + minute;
			break;
		case STOP_ALWAYS:
			thisURLString += "&ext=14&v=" + this.version + "&stop_timing=0";
			hour = thisCalendar.get(Calendar.HOUR_OF_DAY);
			minute = thisCalendar.get(Calendar.MINUTE);
			thisURLString += "&stop_hr=" + hour + "&stop_min=" + minute;
			break;
		case STOP_AT_ANGLE:
		case STOP_AT_ANGLE_ALWAYS:
			// Both angle options produce the same parameters, with withAngle sent as para.
			thisURLString += "&ext=13&v=" + this.version + "&para=" + withAngle;
			break;
		default:
			break;
		}

		thisURLString += "&d=" + RenraRenApplication.getUNIXTimeString();
		assignParametersFromRequest(thisURLString,RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
	}

	/**
	 * Forward and reverse select between extension values 3 and 4; no direction field is changed
	 * locally.
	 */
	@Override
	public void sendChangeDirCommand(boolean forward) {
		RenraRenApplication appContext = ((RenraRenApplication) context.getApplicationContext());
		String userID = appContext.userID;
		int ext = (forward ? 3 : 4);
		String thisURLString = context.getString(R.string.sendPLCommandURL) + this.serial + "&cmd=130";
		thisURLString += "&uid=" + userID;
		thisURLString += "&ext=" + ext + "&v=" + this.version + "&d=" + RenraRenApplication.getUNIXTimeString();
		assignParametersFromRequest(thisURLString,RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
	}

	/**
	 * All speed tables go through the parent's large-table sender, with writeOnly passed on
	 * unchanged.
	 */
	@Override
	public void sendSpeedTable(SpeedTable sendTable, boolean writeOnly) {
		this.sendBigSpeedTable(sendTable, writeOnly);
	}

	/**
	 * Sends rows as startN and stopN counted from 0, with one decimal when the table has
	 * fractional angles, and sel carries the table's index. Example: whole-angle rows (10, 40) and
	 * (200, 260) give start0=10, stop0=40, start1=200, stop1=260. No token is added, as this goes
	 * through the XML path.
	 */
	@Override
	public void sendEndgunTable(EndgunTable sendTable) {
		// PowerSetting
		String userID = ((RenraRenApplication) context.getApplicationContext()).userID;
		String thisURLString = context.getString(R.string.sendEndgunTableURL) + this.serial + "&cp=" + this.power.toInt();
		thisURLString += "&uid=" + userID;
		thisURLString += "&fc=2&d=" + RenraRenApplication.getUNIXTimeString();
		DecimalFormat oneDecimal = new DecimalFormat("0.0",new DecimalFormatSymbols(Locale.US));
		DecimalFormat zeroDecimals = new DecimalFormat("0",new DecimalFormatSymbols(Locale.US));
		DecimalFormat dataFormatter = sendTable.hasFractionalAngles ? oneDecimal : zeroDecimals;
		for (int i = 0; i < sendTable.numEntries; i++) {
			thisURLString += "&start" + i + "="
					+ dataFormatter.format(sendTable.starts[i]);
			thisURLString += "&stop" + i + "="
					+ dataFormatter.format(sendTable.stops[i]);
		}
		thisURLString += "&sel=" + sendTable.index;

		// Add OS
		thisURLString += "&os=droid";

		thisURLString += "&v=1.25.41";
		
		assignParametersFromRequest(thisURLString,RenraRenApplication.requestType.SEND_TABLE_REQUEST);
	}

	/**
	 * Identical to sendEndgunTable except for the endgun-2 address.
	 */
	@Override
	public void sendEndgun2Table(EndgunTable sendTable) {
		// PowerSetting
		String userID = ((RenraRenApplication) context.getApplicationContext()).userID;
		String thisURLString = context.getString(R.string.sendEndgun2TableURL) + this.serial + "&cp=" + this.power.toInt();
		thisURLString += "&uid=" + userID;
		thisURLString += "&fc=2&d=" + RenraRenApplication.getUNIXTimeString();
		DecimalFormat oneDecimal = new DecimalFormat("0.0",new DecimalFormatSymbols(Locale.US));
		DecimalFormat zeroDecimals = new DecimalFormat("0",new DecimalFormatSymbols(Locale.US));
		DecimalFormat dataFormatter = sendTable.hasFractionalAngles ? oneDecimal : zeroDecimals;
		for (int i = 0; i < sendTable.numEntries; i++) {
			thisURLString += "&start" + i + "=" + dataFormatter.format(sendTable.starts[i]);
			thisURLString += "&stop" + i + "=" + dataFormatter.format(sendTable.stops[i]);
		}
		thisURLString += "&sel=" + sendTable.index;

		// Add OS
		thisURLString += "&os=droid";

		thisURLString += "&v=1.25.41";
		assignParametersFromRequest(thisURLString,RenraRenApplication.requestType.SEND_TABLE_REQUEST);
	}

	/**
	 * The pattern keeps twelve fractional digits and drops a zero integer part: 40.1 becomes
	 * 40.100000000000 and 0.5 becomes .500000000000.
	 */
	@Override
	public void sendLateralCoordinate(double lat, double lon) {
		RenraRenApplication appContext = ((RenraRenApplication) context.getApplicationContext());
		String userID = appContext.userID;
		DecimalFormat strip = new DecimalFormat("#.000000000000",new DecimalFormatSymbols(Locale.US));
		String thisURLString = context.getString(R.string.sendLateralCoordsURL) + this.serial;
		thisURLString += "&fc=2";
		thisURLString += "&uid=" + userID;
		thisURLString += "&lat=" + strip.format(lat) + "&lng=" + strip.format(lon) + "&d=" + RenraRenApplication.getUNIXTimeString();
		assignParametersFromRequest(thisURLString,RenraRenApplication.requestType.SEND_LATERAL_COORDS_REQUEST);
	}

	/**
	 * Sends the timed command form with extension 14 and start_timing=3, with no time fields.
	 */
	@Override
	public void sendClearStart() {
		RenraRenApplication appContext = ((RenraRenApplication) context.getApplicationContext());
		String userID = appContext.userID;

		String thisURLString = context.getString(R.string.sendPLCommandURL) + this.serial + "&cmd=130";
		thisURLString += "&uid=" + userID + "&ext=14&v=" + this.version + "&start_timing=3" + "&d=" + RenraRenApplication.getUNIXTimeString();
		assignParametersFromRequest(thisURLString,RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
	}

	/**
	 * Sends the timed command form with extension 14 and stop_timing=2, with no time fields.
	 */
	@Override
	public void sendClearStop() {
		RenraRenApplication appContext = ((RenraRenApplication) context.getApplicationContext());
		String userID = appContext.userID;

		String thisURLString = context.getString(R.string.sendPLCommandURL) + this.serial + "&cmd=130";
		thisURLString += "&uid=" + userID + "&ext=14&v=" + this.version + "&stop_timing=2" + "&d=" + RenraRenApplication.getUNIXTimeString();
		assignParametersFromRequest(thisURLString,RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
	}

	/**
	 * Uses the same angle-stop extension as sendStopCommand, with the fixed parameter 400 in place
	 * of an angle.
	 */
	@Override
	public void sendClearStopAngle() {
		RenraRenApplication appContext = ((RenraRenApplication) context.getApplicationContext());
		String userID = appContext.userID;

		String thisURLString = context.getString(R.string.sendPLCommandURL) + this.serial + "&cmd=130";
		thisURLString += "&uid=" + userID + "&ext=13" + "&para=" + 400 + "&d=" + RenraRenApplication.getUNIXTimeString();
		assignParametersFromRequest(thisURLString,RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
	}

	@Override
	public void sendClearLateralCoordinates() {
		RenraRenApplication appContext = ((RenraRenApplication) context.getApplicationContext());
		String userID = appContext.userID;

		String thisURLString = context.getString(R.string.clearLateralCoordURL) + this.serial;
		thisURLString += "&fc=2&d=" + RenraRenApplication.getUNIXTimeString();
		thisURLString += "&uid=" + userID;
		assignParametersFromRequest(thisURLString,
				RenraRenApplication.requestType.SEND_LATERAL_COORDS_REQUEST);
	}

	/**
	 * Uses sendNewAPIMainConfig when the JSON interface applies. Unlike the JSON form, the XML
	 * form sends runtime as full_hour and full_min, sends only flowRate, and sends no road angle,
	 * relays or token. It also sends detail parameters for every digital input, even one set to
	 * none.
	 */
	@Override
	public void sendMainConfig() {
		RenraRenApplication appContext = ((RenraRenApplication) context.getApplicationContext());
		String userID = appContext.userID;

		if (appContext.useNewAPI(this.unitType,-1)) {
			this.sendNewAPIMainConfig();
			return;
		}

		DecimalFormat zeroDecimals = new DecimalFormat("0",new DecimalFormatSymbols(Locale.US));
		DecimalFormat oneDecimal = new DecimalFormat("0.0",new DecimalFormatSymbols(Locale.US));
		DecimalFormat sensorDecimals = new DecimalFormat("0.00",new DecimalFormatSymbols(Locale.US));

		String thisURLString = context.getString(R.string.sendPLMainConfigURL) + this.serial;
		thisURLString += "&uid=" + userID;

		String cornerString;
		DecimalFormat enduranceDecimals = new DecimalFormat(
				"0.00000000000000",new DecimalFormatSymbols(Locale.US));
		if (this.lateral == RenraRenApplication.lateralType.CIRCLE)
			cornerString = "&lat=" + enduranceDecimals.format(this.latitude) + "&lng=" + enduranceDecimals.format(this.longitude);
		else
			cornerString = "&lat1=" + enduranceDecimals.format(this.cornerCoords[0].getLatitude()) + "&lng1=" + enduranceDecimals.format(this.cornerCoords[0].getLongitude()) + "&lat2="
					+ enduranceDecimals.format(this.cornerCoords[1].getLatitude()) + "&lng2=" + enduranceDecimals.format(this.cornerCoords[1].getLongitude()) + "&lat3="
					+ enduranceDecimals.format(this.cornerCoords[2].getLatitude()) + "&lng3=" + enduranceDecimals.format(this.cornerCoords[2].getLongitude()) + "&lat4="
					+ enduranceDecimals.format(this.cornerCoords[3].getLatitude()) + "&lng4=" + enduranceDecimals.format(this.cornerCoords[3].getLongitude());
		thisURLString += cornerString;
		thisURLString += "&alias=" + Uri.encode(this.alias);

		thisURLString += "&pivot_length=" + zeroDecimals.format(this.pivotLength);
		thisURLString += "&lateral=" + this.lateral.toInt();
		thisURLString += "&full_hour=" + this.fullHr + "&full_min=" + this.fullMin;
		thisURLString += "&eg_length=" + zeroDecimals.format(this.endgunLength);
		thisURLString += "&min_angle=" + zeroDecimals.format(this.min_angle);
		thisURLString += "&max_angle=" + zeroDecimals.format(this.max_angle);

		thisURLString += "&zoom=14";

		thisURLString += "&gpm=" + this.flowRate;

		for (int i = 0; i < RenraRenApplication.PRECISION_LINK_ANALOG_INPUT_SIZE; i++) {
			String idx = String.valueOf(i + 1);
			String anXSelString = "&an" + idx + "sel=";
			String anXTrLoString = "&an" + idx + "trlo=";
			String anXTrHiString = "&an" + idx + "trhi=";

			AnalogSensor thisSensor = this.analogSensors[i];
			int sensorSelection = RenraRenApplication.analogSensorType
					.toInt(thisSensor.type);
			double lowTrig = thisSensor.lowTrigger;
			double highTrig = thisSensor.highTrigger;

			String sensorString = anXSelString + sensorSelection;
			sensorString += anXTrLoString + sensorDecimals.format(lowTrig);
			sensorString += anXTrHiString + sensorDecimals.format(highTrig);
			thisURLString += sensorString;
		}
		for (int i = 0; i < RenraRenApplication.PRECISION_LINK_DIGITAL_INPUT_SIZE; i++) {
			DigitalSensor thisSensor = this.digitalSensors[i];
			String idx = String.valueOf(i + 1);

			String digXSelString = "&dig" + idx + "sel=";
			String digitalString = digXSelString + RenraRenApplication.digitalSensorType.toInt(thisSensor.type);

			// Flow Meter
			int flowMeterTypeInt = 0;
			if (thisSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
				FlowMeter tempFlowMeter = (FlowMeter) thisSensor;
				flowMeterTypeInt = RenraRenApplication.flowMeterType.toInt(tempFlowMeter.flowType);
			}

			double kFactorOrTippingBucketDouble = 0.0;
			double pulseCountDouble = 0.0;
			int cpsFlagInt = 0;
			// The first optional value is read by type: a Boolean becomes the cps flag, a Double
			// supplies both kfactor and pdi, and any other type leaves all three at 0.
			if (thisSensor.optionalValues[0] instanceof Boolean) {
				// Check the CPS flag
				cpsFlagInt = (boolean) thisSensor.optionalValues[0] ? 1 : 0;
			} else if (thisSensor.optionalValues[0] instanceof Double) {
				kFactorOrTippingBucketDouble = (double) thisSensor.optionalValues[0];
				pulseCountDouble = (double) thisSensor.optionalValues[0];
			}

			int hoursOrInches = 0;
			// hid uses the second optional value whenever one exists, a looser test than the JSON
			// form.
			if (thisSensor.optionalValues.length > 1) {
				hoursOrInches = (int) thisSensor.optionalValues[1];
			}

			// Inner and distance values both carry the flow meter type
			int innerValuesInt = flowMeterTypeInt;
			int distanceValuesInt = flowMeterTypeInt;

			digitalString += "&innerd" + idx + "=" + innerValuesInt + "&distance" + idx + "=" + distanceValuesInt + "&kfactor" + idx + "=" + sensorDecimals.format(kFactorOrTippingBucketDouble);
			digitalString += "&cps" + idx + "=" + cpsFlagInt;
			digitalString += "&pdi" + idx + "=" + sensorDecimals.format(pulseCountDouble);
			digitalString += "&hid" + idx + "=" + hoursOrInches;

			thisURLString += digitalString;
		}

		// Add OS
		thisURLString += "&os=droid";

		thisURLString += "&v=1.25.41";
		assignParametersFromRequest(thisURLString,RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
	}

	/**
	 * Requests a fresh reading: the JSON path delegates to sendNewAPIReadingRequest, the XML path
	 * sends command 123 with a timestamp.
	 */
	@Override
	public void sendReadingRequest() {

		RenraRenApplication appContext = ((RenraRenApplication) context.getApplicationContext());
		String userID = appContext.userID;

		// Send a new API request
		if (appContext.useNewAPI(this.unitType,-1)) {
			this.sendNewAPIReadingRequest();
			return;
		}

		String thisURLString = context.getString(R.string.sendPLCommandURL) + this.serial;
		thisURLString += "&uid=" + userID + "&cmd=123&d=" + RenraRenApplication.getUNIXTimeString();

		// Add OS
		thisURLString += "&os=droid";

		thisURLString += "&v=1.25.41";
		assignParametersFromRequest(thisURLString,RenraRenApplication.requestType.SEND_READING_REQUEST);
	}

	/**
	 * Enabled and disabled map to extension values 24 and 25.
	 */
	public void sendAutoRestartCommand(boolean enabled) {
		RenraRenApplication appContext = ((RenraRenApplication) context.getApplicationContext());
		String userID = appContext.userID;
		int ext = enabled ? 24 : 25;

		String thisURLString = context.getString(R.string.sendPLCommandURL) + this.serial + "&cmd=200";
		thisURLString += "&uid=" + userID;
		thisURLString += "&ext=" + ext + "&v=" + this.version + "&d=" + RenraRenApplication.getUNIXTimeString();
		assignParametersFromRequest(thisURLString,RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
	}

	/**
	 * The pattern drops a zero integer part and keeps two decimals: 1.5 becomes 1.50 and 0.75
	 * becomes .75.
	 */
	public void sendChangeRateCommand(double rate) {
		RenraRenApplication appContext = ((RenraRenApplication) context.getApplicationContext());
		String userID = appContext.userID;
		DecimalFormat rateDecimal = new DecimalFormat("#.00",new DecimalFormatSymbols(Locale.US));

		String thisURLString = context.getString(R.string.sendPLCommandURL) + this.serial + "&cmd=200&ext=16" ;
		thisURLString += "&uid=" + userID;
		thisURLString += "&dc=" + rateDecimal.format(rate) + "&v=" + this.version + "&d=" + RenraRenApplication.getUNIXTimeString();
		assignParametersFromRequest(thisURLString,RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
	}

	/**
	 * Sends both directions' states and selections in one command. An angle is included, with one
	 * decimal, only for a direction whose selection is 2, otherwise its parameter is sent empty:
	 * fwdSelection 2 with 90 sends fwddeg=90.0.
	 */
	public void sendAutoStopCommand(int fwdState, int revState, int fwdSelection, int revSelection, double fwdAngle, double revAngle) {
		RenraRenApplication appContext = ((RenraRenApplication) context.getApplicationContext());
		String userID = appContext.userID;

		DecimalFormat decimalKeeper = new DecimalFormat("#.0",new DecimalFormatSymbols(Locale.US));

		String thisURLString = context.getString(R.string.sendPLCommandURL) + this.serial + "&cmd=200&ext=26&dc=0&para=0";
		thisURLString += "&uid=" + userID;
		thisURLString += "&v=" + this.version;
		thisURLString += "&fasars=" + fwdState + "&rasars=" + revState;
		thisURLString += "&fwdsel=" + fwdSelection + "&revsel=" + revSelection;

		if (fwdSelection == 2)
			thisURLString += "&fwddeg=" + decimalKeeper.format(fwdAngle);
		else
			thisURLString += "&fwddeg=";

		if (revSelection == 2)
			thisURLString += "&revdeg=" + decimalKeeper.format(revAngle);
		else
			thisURLString += "&revdeg=";

		thisURLString += "&d=" + RenraRenApplication.getUNIXTimeString();
		assignParametersFromRequest(thisURLString,RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
	}

	/**
	 * The selection value encodes direction and enable together: forward is 1 when enabled or 4
	 * when not, reverse 2 or 5. Rows are sent as startN, stopN and speedN from 0, with angles
	 * truncated to whole degrees and the table's rates, not its speeds, under the speed keys with
	 * two decimals.
	 */
	public void sendAuxTable(SpeedTable table, boolean enable) {
		RenraRenApplication appContext = ((RenraRenApplication) context.getApplicationContext());
		String userID = appContext.userID;

		DecimalFormat rateDecimal = new DecimalFormat("0.00",new DecimalFormatSymbols(Locale.US));

		int selection = 1;
		if (table.direction == RenraRenApplication.directionStatus.DIRECTION_REVERSE)
			selection = (enable ? 2 : 5);
		else
			selection = (enable ? 1 : 4);

		String thisURLString = context.getString(R.string.sendPLAuxTableURL) + this.serial + "&cp=" + this.power.toInt() + "&sel=" + selection;
		thisURLString += "&uid=" + userID;

		int i = 0;
		// Walks every row once, from 0 to numEntries - 1.
		while (true) {
			if (i < table.numEntries) {
				thisURLString += "&start" + i + "=" + (int) table.starts[i];
				thisURLString += "&stop" + i + "=" + (int) table.stops[i];
				thisURLString += "&speed" + i + "="	+ rateDecimal.format(table.rates[i]);
				i++;
				continue;
			} else
				break;
		}

		// Add OS
		thisURLString += "&os=droid";

		thisURLString += "&v=1.25.41";
		assignParametersFromRequest(thisURLString,RenraRenApplication.requestType.SEND_TABLE_REQUEST);
	}

	/**
	 * Its XML reply is routed through SEND_VRI_DISABLE_REQUEST to assignDisableTableResponse,
	 * which broadcasts the result.
	 */
	public void sendDisableVRITableCommand() {
		RenraRenApplication appContext = ((RenraRenApplication) context.getApplicationContext());
		String userID = appContext.userID;

		String thisURLString = context.getString(R.string.sendPLCommandURL) + this.serial + "&cp=" + this.power.toInt() + "&sel=255&d="
				+ RenraRenApplication.getUNIXTimeString();
		thisURLString += "&uid=" + userID;
		assignParametersFromRequest(thisURLString,RenraRenApplication.requestType.SEND_VRI_DISABLE_REQUEST);
	}

	/**
	 * Truncates getIpm() to a whole number, so 3.9 shows as 3, then appends the metric or imperial
	 * unit label.
	 */
	@Override
	public String getSpeedString() {
		// Change the speed string
		String apppend = shouldDisplayMetricUnits() ? RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETERS_PER_MINUTE.toString(context) : RenraRenApplication.englishUnitType.ENGLISH_UNIT_IPM.toString(context);

		return String.valueOf((int) this.getIpm()) + apppend;
	}

	/**
	 * Chooses precision by size: values of 100 or more show whole numbers, 10 up to 100 one
	 * decimal, and smaller values two, so 1.5 becomes 1.50 followed by an inch mark. These formats
	 * use the device locale, unlike the Locale.US formats used for requests.
	 */
	@Override
	public String getRateString() {
		DecimalFormat decimalFormatWhole = new DecimalFormat("#,##0");
		DecimalFormat decimalFormatHalf = new DecimalFormat("#,##0.0");
		DecimalFormat decimalFormat2 = new DecimalFormat("#,##0.00");

		// Change the depth string
		String closeAppend = shouldDisplayMetricUnits() ? RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(context) : "\"";

		if (this.getCurrRate() >= 100.0)
			return decimalFormatWhole.format(this.getCurrRate()) + closeAppend;
		else if (this.getCurrRate() >= 10.0)
			return decimalFormatHalf.format(this.getCurrRate()) + closeAppend;
		else return decimalFormat2.format(this.getCurrRate()) + closeAppend;
	}

	/**
	 * An aux table replaces the first stored aux table with the same direction; when no such slot
	 * exists it is not stored at all. Other table types go to the parent.
	 */
	@Override
	public void updateSpeedTableArray(SpeedTable thisTable) {
		if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) {
			for (int i = 0; i < this.speedTables.length; i++) {
				if (this.speedTables[i] != null) {
					if (this.speedTables[i].type == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) {
						if (this.speedTables[i].direction == thisTable.direction) {
							this.speedTables[i] = thisTable;
							return;
						}
					}
				}
			}
		} else super.updateSpeedTableArray(thisTable);
	}
	
	
	/**
	 * Returns only the forward aux table, or null when none is stored.
	 */
	public SpeedTable getCurrentAuxiliaryTable()
	{
		for (int i = 0; i < this.speedTables.length; i++) {
			if (this.speedTables[i] != null) {
				if (this.speedTables[i].type == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) {
					if (this.speedTables[i].direction == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
						return this.speedTables[i];
					}
				}
			}
		}
		
		return null;
	}

	/**
	 * Inverse of getSpeedForRate: the speed is clamped to 0 to 100 and the rate is minRate divided
	 * by the speed fraction, then rounded through getRoundedRate. Example: minRate 0.5 at speed 50
	 * gives 1.0; speed 0 returns 0.
	 */
	@Override
	public double getRateForSpeed(double pivotSpeed) {
		// Get pivot speed within constraints
		pivotSpeed = Math.min(100, pivotSpeed);
		pivotSpeed = Math.max(0, pivotSpeed);

		double percentage = (pivotSpeed) / 100.0;

		double newRate = 0.0;
		if (percentage != 0) 
		{
			// Calculate the rate by dividing min rate by percentage
			newRate = this.minRate / percentage;

			// Round the number
			newRate = getRoundedRate(newRate);
		}

		return newRate;
	}

	/**
	 * The speed percentage is minRate divided by the rate, with rates below minRate raised to it
	 * so the result never exceeds 100. Example: minRate 0.5 and rate 2.0 give 25; a rate of 0
	 * returns 0.
	 */
	@Override
	public double getSpeedForRate(double currentRate) {
		// Run a quick check
		double newSpeed = 0;
		if (currentRate != 0) 
		{
			// Calculate the variable rate cancellation
			currentRate = Math.max(this.minRate, currentRate);
			newSpeed = (this.minRate / currentRate) * 100.0;
		}

		return newSpeed;
	}

	/**
	 * Clamps to the minRate to maxRate range and rounds to the nearest 0.05; panels at version 7.0
	 * or later round rates of 2.0 or less to the nearest 0.01. Example: 1.23 becomes 1.25 on an
	 * older panel and stays 1.23 on a newer one.
	 */
	public double getRoundedRate(double currentRate) {
		// Make sure number is within constraints
		if (currentRate >= this.maxRate)
			return this.maxRate;
		else if (currentRate <= this.minRate)
			return this.minRate;

		// Round to the nearest available rate
		double nearestRate = (double) Math.round(currentRate * 20.0) / 20.0;
		if (this.panelVersion >= 7.0) 
		{
			// New versions support more rates
			if (currentRate <= 2.0)
				nearestRate = (double) Math.round(currentRate * 100) / 100.0;
		}

		// Make sure number is within constraints
		if (nearestRate < this.minRate)
			nearestRate = this.minRate;
		// Rounding can move a value just past a limit, so both limits are applied again.
		if (nearestRate > this.maxRate)
			nearestRate = this.maxRate;

		return nearestRate;
	}

	/**
	 * Clamps the input to 1 to PRECISION_LINK_ANALOG_INPUT_SIZE. Inputs 1 to 4 offer none plus
	 * eight sensor types, leaving out the thermistor, while higher inputs offer only none and the
	 * thermistor.
	 */
	@Override
	public ArrayList<AnalogSensor> getAnalogSensorOptionsForInput(int thisInput) {
		thisInput = Math.max(1, thisInput);
		thisInput = Math.min(RenraRenApplication.PRECISION_LINK_ANALOG_INPUT_SIZE,thisInput);
		// Build a basic array
		ArrayList<AnalogSensor> newArray = new ArrayList<AnalogSensor>();

		// Build the sensor options
		AnalogSensor sensor0 = new AnalogSensor(context, thisInput);
		sensor0.type = RenraRenApplication.analogSensorType.ANALOG_NONE;

		AnalogSensor sensor1 = new AnalogSensor(context, thisInput);
		sensor1.type = RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER_100;

		AnalogSensor sensor2 = new AnalogSensor(context, thisInput);
		sensor2.type = RenraRenApplication.analogSensorType.ANALOG_RHT_HUMIDITY;

		AnalogSensor sensor3 = new AnalogSensor(context, thisInput);
		sensor3.type = RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER_200;

		AnalogSensor sensor4 = new AnalogSensor(context, thisInput);
		sensor4.type = RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER_250;

		AnalogSensor sensor5 = new AnalogSensor(context, thisInput);
		sensor5.type = RenraRenApplication.analogSensorType.ANALOG_PRESSURE_SWITCH;

		AnalogSensor sensor6 = new AnalogSensor(context, thisInput);
		sensor6.type = RenraRenApplication.analogSensorType.ANALOG_IRROMETER_200;

		AnalogSensor sensor7 = new AnalogSensor(context, thisInput);
		sensor7.type = RenraRenApplication.analogSensorType.ANALOG_THERMISTOR;

		AnalogSensor sensor8 = new AnalogSensor(context, thisInput);
		sensor8.type = RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER_30;

		AnalogSensor sensor9 = new AnalogSensor(context, thisInput);
		sensor9.type = RenraRenApplication.analogSensorType.ANALOG_VOLTAGE_INPUT;

		// Finish up
		if (thisInput <= 4) 
		{
			newArray.add(sensor0);
			newArray.add(sensor1);
			newArray.add(sensor2);
			newArray.add(sensor3);
			newArray.add(sensor4);
			newArray.add(sensor5);
			newArray.add(sensor6);
			newArray.add(sensor8);
			newArray.add(sensor9);

		} 
		else 
		{
			newArray.add(sensor0);
			newArray.add(sensor7);
		}

		return newArray;
	}

	/**
	 * Every input gets the same five choices in this order, after clamping the input number; the
	 * second choice is built as a FlowMeter with a preset flow type.
	 */
	@Override
	public ArrayList<DigitalSensor> getDigitalSensorOptionsForInput(int thisInput) 
	{
		thisInput = Math.max(1, thisInput);
		thisInput = Math.min(RenraRenApplication.PRECISION_LINK_DIGITAL_INPUT_SIZE,thisInput);

		// Build a basic array
		ArrayList<DigitalSensor> newArray = new ArrayList<DigitalSensor>();

		// Build the objs
		DigitalSensor sensor0 = new DigitalSensor(context, thisInput);
		sensor0.type = RenraRenApplication.digitalSensorType.DIGITAL_NONE;

		FlowMeter sensor1 = new FlowMeter(context, thisInput);
		sensor1.flowType = RenraRenApplication.flowMeterType.FLOW_NETAFIM;

		DigitalSensor sensor2 = new DigitalSensor(context, thisInput);
		sensor2.type = RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET;

		DigitalSensor sensor3 = new DigitalSensor(context, thisInput);
		sensor3.type = RenraRenApplication.digitalSensorType.DIGITAL_ET_GAGE;

		DigitalSensor sensor4 = new DigitalSensor(context, thisInput);
		sensor4.type = RenraRenApplication.digitalSensorType.DIGITAL_PPC_MONITOR;

		// Finish up
		newArray.add(sensor0);
		newArray.add(sensor1);
		newArray.add(sensor2);
		newArray.add(sensor3);
		newArray.add(sensor4);

		return newArray;
	}

	// For the flow meter class
	public ArrayList<FlowMeter> getFlowMeterOptionsForInput(int thisInput) {
		// Eleven flow meter choices, each typed through setFlowMeterType and added in the order
		// built; the input is clamped like the other option builders.
		thisInput = Math.max(1, thisInput);
		thisInput = Math.min(RenraRenApplication.PRECISION_LINK_DIGITAL_INPUT_SIZE,thisInput);

		// Build a basic array
		ArrayList<FlowMeter> newArray = new ArrayList<FlowMeter>();

		// Build the objs
		FlowMeter sensor1 = new FlowMeter(context, thisInput);
		sensor1.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_NETAFIM);

		FlowMeter sensor2 = new FlowMeter(context, thisInput);
		sensor2.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_GF_SIGNET_DIRECT);

		FlowMeter sensor3 = new FlowMeter(context, thisInput);
		sensor3.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_GF_SIGNET_8550);

		FlowMeter sensor4 = new FlowMeter(context, thisInput);
		sensor4.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_MCCROMETER);

		FlowMeter sensor5 = new FlowMeter(context, thisInput);
		sensor5.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_MCCROMETER_FC100);

		FlowMeter sensor6 = new FlowMeter(context, thisInput);
		sensor6.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_MCMAG_3000);

		FlowMeter sensor7 = new FlowMeter(context, thisInput);
		sensor7.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_SEAMETRICS);

		FlowMeter sensor8 = new FlowMeter(context, thisInput);
		sensor8.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_SEAMETRICS_AG2000LF);

		FlowMeter sensor9 = new FlowMeter(context, thisInput);
		sensor9.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_SEAMETRICS_PE102);

		FlowMeter sensor10 = new FlowMeter(context, thisInput);
		sensor10.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_ENDRESS_HAUSER);

		FlowMeter sensor11 = new FlowMeter(context, thisInput);
		sensor11.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_SIEMENS_MAG5000);

		// Finish up
		newArray.add(sensor1);
		newArray.add(sensor2);
		newArray.add(sensor3);
		newArray.add(sensor4);
		newArray.add(sensor5);
		newArray.add(sensor6);
		newArray.add(sensor7);
		newArray.add(sensor8);
		newArray.add(sensor9);
		newArray.add(sensor10);
		newArray.add(sensor11);

		return newArray;
	}

	// For the drop down
	public ArrayList<String> getExtraRelayTypeOptions() {
		// Three labels in fixed order: normal, momentary, disabled.
		ArrayList<String> newArray = new ArrayList<String>();

		// Build our strings
		String toAddOne = context.getString(R.string.normal_title);
		String toAddTwo = context.getString(R.string.momentary_relay_title);
		String toAddThree = context.getString(R.string.disabled);

		// Finish up
		newArray.add(toAddOne);
		newArray.add(toAddTwo);
		newArray.add(toAddThree);

		return newArray;
	}

	// Relay delay timer
	public ArrayList<Integer> getExtraRelayDelayTimerOptions() {
		// Create time array
		ArrayList<Integer> newArray = new ArrayList<Integer>(Arrays.asList(0, 1, 2, 3, 4, 5));
		// Delay choices 0 through 5, matching the whole-number delayTimer values that relays 3 and
		// 4 send.
		return newArray;
	}

	/**
	 * Relays 3, 4 and 5 are held here; any other number is resolved by the parent.
	 */
	@Override
	public Relay getRelayByNumber(int thisRelayNum) {
		if (thisRelayNum == 3)
			return this.relay3;
		else if (thisRelayNum == 4)
			return this.relay4;
		else if (thisRelayNum == 5)
			return relay5;
		else return super.getRelayByNumber(thisRelayNum);
	}

	/**
	 * Converts from the stored unit, treated as inches per minute, to millimetres per minute only
	 * for metric display; commands keep sending the raw currRate.
	 */
	public double getCurrRate() 
	{
		if (shouldDisplayMetricUnits())
		{
			return RenraRenApplication.convertValue(this.currRate,RenraRenApplication.englishUnitType.ENGLISH_UNIT_IPM,RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETERS_PER_MINUTE);
		}
		else return this.currRate;
	}

}
