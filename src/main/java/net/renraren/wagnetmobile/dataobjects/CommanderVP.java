/*
 * Extends TrackerSP with the settings, readings and table sets of one remote panel unit. It fills
 * them either from a flat key/value map parsed out of an XML fast reading or from JSON replies of
 * the new API, and sends changes back as query-string URLs. On the XML path,
 * assignParametersFromRequest stores the parsed map in tempFastReadingValues and calls
 * assignFastReading. That method reads scalar fields, lateral geometry, sensors and command lists
 * from the map, then rebuilds the speed, endgun 1/3/4, wide boundary and aux relay 1/2 tables from
 * it, so the builders need the map and the geometry set first. On the JSON path,
 * assignNewAPILastReading, assignNewAPIMainConfig, assignNewAPIPermissions, assignNewAPISpeedTable
 * and assignNewAPIAuxTable update the same fields and build table arrays lazily. Each table set is
 * a fixed array whose slots are replaced by matching table index, and senders choose the JSON or
 * XML URL by app.useNewAPI.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.util.Base64;
import java.util.Date;

import net.renraren.wagnetmobile.R;
import org.json.JSONObject;
import android.net.Uri;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import net.renraren.wagnetmobile.utilities.ParseTool;
import org.json.JSONArray;
import org.json.JSONException;
import android.graphics.Color;
import android.content.Intent;
import android.util.Log;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import android.location.Location;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

public class CommanderVP extends TrackerSP
{
	/**
	 * Command code sent as the cmd parameter by the single-command senders; the start, stop and
	 * direction senders write 127+4 instead, which Integer.toString turns into the same "131".
	 */
	private static final int CVP_CMD = 131;
	/**
	 * End angle used by getRemainingRevolutionTime, counted from the current pivotAngle; inside
	 * this class it is only carried over by copyPropertiesToUnit and is never read from a reply.
	 */
	public double  startAtAngle;
	/**
	 * Mirrors the wide boundary value of the XML fast reading, where "1" or any of the spellings
	 * ON, On and on make it true; assignFastReading sets endgun2State to the same value so both
	 * views agree.
	 */
	public boolean wideBoundaryState;
	/**
	 * Five slots built by initWideBoundaryTables: table numbers 1 to 3, a table numbered 4 whose
	 * first stop is the field end, and a table numbered 5. updateWideBoundaryTableArray later
	 * swaps a slot whose index matches.
	 */
	public EndgunTable[] wideBoundaryTables;
	/**
	 * Holds a table number, not an array position; getCurrentEndgun2Table scans wideBoundaryTables
	 * for a slot whose index equals it and falls back to slot 0 when none matches.
	 */
	public int     activeWideBoundaryTable;

	/**
	 * Kept in the English flow unit that getPanelFlowRate converts from, so display code should go
	 * through that getter to honour the metric setting; a missing or non-numeric reading leaves
	 * the previous value in place.
	 */
	public int     panelFlowRate;
	/**
	 * True only when the reading's lockout text, lower-cased with the US locale, is exactly "on";
	 * any other text, such as "off" or "1", clears it.
	 */
	public boolean panelLockoutFlag;
	/**
	 * Raw text from the reading, never parsed here; the JSON reading also turns the same value
	 * into the first reading of the panel flow sensor in digitalPanelSensors.
	 */
	public String  panelFlow;
	/**
	 * Running total text kept beside panelFlow; on the XML path the lookup result is stored as is,
	 * so a reading without the key leaves it null.
	 */
	public String  panelFlowTotal;
	/**
	 * Set from the program-running value of the JSON reading or the program value of the XML
	 * reading, true only for "on" in any letter case.
	 */
	public boolean programFlag;

	/**
	 * Carried from unit to unit by copyPropertiesToUnit; nothing else in this class reads or
	 * writes it.
	 */
	public boolean waitForPressure;

	/**
	 * Decides whether requestAuxTable may fetch relay 1 tables and whether
	 * getCurrentAuxRelay1Table looks at the stored tables; the JSON path sets it from command
	 * permissions, the XML path from a "1" under the aux 1 control key.
	 */
	public boolean hasAuxRelay1Control;
	/**
	 * Relay 2 counterpart of hasAuxRelay1Control, filled the same two ways and guarding
	 * requestAuxTable and getCurrentAuxRelay2Table for relay 2.
	 */
	public boolean hasAuxRelay2Control;
	/**
	 * Five-slot arrays built by initAuxRelayTables or, lazily, by initNewAPIAuxRelayTables;
	 * updateAuxRelay1Tables and updateAuxRelay2Tables replace slots by table index, so an array
	 * must exist before any table for that relay is stored.
	 */
	public AuxRelayTable[] auxRelay1Tables;
	public AuxRelayTable[] auxRelay2Tables;
	/**
	 * Table numbers of the relay tables in use, written when a table is assigned as active;
	 * getCurrentAuxRelay1Table and getCurrentAuxRelay2Table look them up by index, and
	 * sendPendingCommands sends them as they are.
	 */
	public int          activeAuxRelay1Table;
	public int          activeAuxRelay2Table;
	/**
	 * Gates the endgun 3 and 4 parameters in both config senders; the JSON config forces it true
	 * on an IconLink unit whatever the reply says.
	 */
	public boolean      hasEndgunConfig;
	/**
	 * Sent as 1 or 0 in the config URLs, but only while hasEndgunConfig is true; otherwise neither
	 * flag appears in the URL.
	 */
	public boolean      hasEndgun3Equipped;
	public boolean      hasEndgun4Equipped;
	
    /**
     * Set from the cruise control command permission on the JSON path and from a "1" under the
     * has-cruise-control key on the XML path.
     */
    public boolean hasCruiseControl;
    public boolean cruiseControlEnabled;
    /**
     * Read by sendPendingCommands: when false the cruise control command goes out as 0, when true
     * as 1 together with cruiseControlHours to one decimal.
     */
    public boolean cruiseControlActive;
    /**
     * Parsed with the pattern MM/dd/yy HH:mm:ss in the unit's timezone; a value that fails to
     * parse leaves the previous date in place rather than clearing it.
     */
    public Date    cruiseControlStartDate;
    public Date    cruiseControlEndDate;
    public double  cruiseControlStartAngle;
    public double  cruiseControlEndAngle;
	/**
	 * Hours per pass; sendPendingCommands formats it with one decimal, so 7.25 goes out as "7.2"
	 * under DecimalFormat's default half-even rounding.
	 */
	public double  cruiseControlHours;
	public double  cruiseControlPercent;
	
	/**
	 * Stays null until a config reply or fast reading fills it, and both config senders call toInt
	 * on it, so one of those must have run before a config is sent.
	 */
	public RenraRenApplication.adjustableDutyCycleType dutyCyclePeriod;
	/**
	 * Same ordering rule as dutyCyclePeriod: getStateNumber is called on it whenever a config or
	 * the auto reverse/stop pending command is sent.
	 */
	public RenraRenApplication.autoStopRevOption autoRevStop;
	public int     autoRestartDelay;
	/**
	 * Set to AUTO_RESTART_DISABLED whenever the JSON auto restart flag is off or the XML setting
	 * cannot be parsed as an integer.
	 */
	public RenraRenApplication.autoRestartSetting autoRestart;

	/**
	 * Sent as a whole number with no decimals; a failed XML parse keeps the previous value.
	 */
	public int          pressureDelay;
	/**
	 * Stored in psi: setPressureLowerLimit converts bar input when metric display is on and
	 * getPressureLowerLimit converts back, so display code should use those two methods rather
	 * than the field.
	 */
	public double       pressureLowerLimit;
	
	/**
	 * Start as empty arrays rather than null, so the copy helpers return empty arrays for a unit
	 * that never had a panel sensor; the JSON reading replaces digitalPanelSensors with a new
	 * array of zero or one sensor.
	 */
	public AnalogSensor[]  analogPanelSensors  = new AnalogSensor[0];
	public DigitalSensor[] digitalPanelSensors = new DigitalSensor[0];
	
	
	/**
	 * Used by copy(); unlike the other constructors it presets the analog and digital input counts
	 * itself, so a fresh copy already has them when copyPropertiesToUnit runs.
	 */
	public CommanderVP()
	{
		super();
		numAnalogInputs  = RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE;
		numDigitalInputs = RenraRenApplication.COMMANDER_VP_DIGITAL_INPUT_SIZE;
	}
	
	/**
	 * Hands the JSON object to the superclass; unitType and the input counts are only forced if
	 * that path reaches the initWithDictionary override below.
	 */
	public CommanderVP(Context import_context, JSONObject thisJSONObject)
	{
		super(import_context, thisJSONObject);
	}

	/**
	 * Passes the comma-separated property string to the superclass, which may reach the
	 * initWithString override below.
	 */
	public CommanderVP(Context import_context, String thisPropertyString)
	{
		super(import_context, thisPropertyString);
	}

	public CommanderVP(JSONObject thisJSONObject)
	{
		super(thisJSONObject);
	}

	public CommanderVP(String thisPropertyString)
	{
		super(thisPropertyString);
	}

	/**
	 * Runs the superclass parse first and then overrides serial, unitType and the input counts, so
	 * values the base parse put in those fields do not survive.
	 */
	public void initWithString(String theProperties)
	{
		super.initWithString(theProperties);
		
		// The serial is the fourth comma-separated field: "a,b,c,SN" gives "SN".
		String[] tokens = theProperties.split(",");
		try {
			// A string with fewer than four fields throws here, and the empty catch leaves serial
			// as the superclass set it.
			serial = tokens[3];
		} catch (IndexOutOfBoundsException e) {}
		
		unitType = RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE;
		numAnalogInputs  = RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE;
		numDigitalInputs = RenraRenApplication.COMMANDER_VP_DIGITAL_INPUT_SIZE;
	}

	/**
	 * Same pattern as initWithString: the superclass reads the dictionary, then this unit's type
	 * and input counts are forced over whatever it set.
	 */
	public void initWithDictionary(JSONObject bigD)
	{
		super.initWithDictionary(bigD);
		unitType = RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE;
		numAnalogInputs  = RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE;
		numDigitalInputs = RenraRenApplication.COMMANDER_VP_DIGITAL_INPUT_SIZE;
	}

	/**
	 * Copies the panel-specific fields onto newUnit after the superclass copies the shared ones;
	 * tables and panel sensors are deep copies, while strings, enum values and the cruise control
	 * Date objects are shared references.
	 */
	public CommanderVP copyPropertiesToUnit(Unit newUnit)
	{
		// The superclass result is cast to CommanderVP, so newUnit must itself be a CommanderVP or
		// a subclass, or the cast throws ClassCastException.
		CommanderVP newPivot = (CommanderVP) super.copyPropertiesToUnit(newUnit);
		newPivot.startAtAngle              = startAtAngle;
		newPivot.wideBoundaryState         = wideBoundaryState;
		newPivot.panelFlowRate             = panelFlowRate;
		newPivot.panelLockoutFlag          = panelLockoutFlag;
		newPivot.panelFlow                 = panelFlow;
		newPivot.programFlag               = programFlag;
		newPivot.panelFlowTotal            = panelFlowTotal;
		newPivot.waitForPressure           = waitForPressure;
		
		newPivot.hasCruiseControl          = hasCruiseControl;
	    newPivot.cruiseControlEnabled      = cruiseControlEnabled;
	    newPivot.cruiseControlActive       = cruiseControlActive;
	    newPivot.cruiseControlStartDate    = cruiseControlStartDate;
	    newPivot.cruiseControlEndDate      = cruiseControlEndDate;
	    newPivot.cruiseControlStartAngle   = cruiseControlStartAngle;
	    newPivot.cruiseControlEndAngle     = cruiseControlEndAngle;
		newPivot.cruiseControlHours        = cruiseControlHours;
		newPivot.cruiseControlPercent      = cruiseControlPercent;
		
		// Deep copies through the copy helpers, so editing a table on the copy does not alter this
		// unit's tables; a null source array stays null.
		newPivot.wideBoundaryTables        = copyWideBoundaryTables();
		newPivot.activeWideBoundaryTable   = activeWideBoundaryTable;

		newPivot.hasAuxRelay1Control       = hasAuxRelay1Control;
		newPivot.hasAuxRelay2Control       = hasAuxRelay2Control;
		newPivot.auxRelay1Tables           = copyAuxRelay1Tables();
		newPivot.auxRelay2Tables           = copyAuxRelay2Tables();
		newPivot.activeAuxRelay1Table      = activeAuxRelay1Table;
		newPivot.activeAuxRelay2Table      = activeAuxRelay2Table;
		newPivot.hasEndgunConfig           = hasEndgunConfig;
		newPivot.hasEndgun3Equipped        = hasEndgun3Equipped;
		newPivot.hasEndgun4Equipped        = hasEndgun4Equipped;
		
		newPivot.dutyCyclePeriod           = dutyCyclePeriod;
		newPivot.autoRevStop               = autoRevStop;
		newPivot.autoRestartDelay          = autoRestartDelay;
		newPivot.autoRestart               = autoRestart;
		
		newPivot.pressureDelay             = pressureDelay;
		newPivot.pressureLowerLimit        = pressureLowerLimit;
		
		// Panel sensor copies; unlike the table copies, a null slot in the source becomes a fresh
		// sensor rather than staying null.
		newPivot.analogPanelSensors  = copyAnalogPanelSensors();
		newPivot.digitalPanelSensors = copyDigitalPanelSensors();
		
		return newPivot;
	}
	
	/**
	 * Returns null for a null array and otherwise an array of the same length; each present sensor
	 * is copied with copy(), and each null slot gets a fresh sensor numbered after the regular
	 * inputs.
	 */
	public AnalogSensor[] copyAnalogPanelSensors()
	{
		if (analogPanelSensors == null) {
			return null;
		}

		AnalogSensor[] newArray = new AnalogSensor[analogPanelSensors.length];
		for (int x = 0; x < analogPanelSensors.length; x++) {
			if (analogPanelSensors[x] == null) {
				// Numbering continues past the regular inputs: if getNumAnalogInputs() returns 4,
				// slot 0 becomes sensor 5 and slot 1 sensor 6.
				newArray[x] = new AnalogSensor(context, getNumAnalogInputs() + x + 1);
			} else {
				newArray[x] = analogPanelSensors[x].copy();
			}
		}
		return newArray;
	}
	
	public DigitalSensor[] copyDigitalPanelSensors()
	{
		// Read once: a reading's thread may give the unit a panel array of another length meanwhile.
		DigitalSensor[] digitalPanelSensors = this.digitalPanelSensors;
		if (digitalPanelSensors == null) {
			return null;
		}

		DigitalSensor[] newArray = new DigitalSensor[digitalPanelSensors.length];
		for (int x = 0; x < digitalPanelSensors.length; x++) {
			if (digitalPanelSensors[x] == null) {
				// Same numbering as the analog copy: with 4 digital inputs slot 0 becomes sensor
				// 5, the same number the JSON reading gives the panel flow sensor it puts in slot
				// 0.
				newArray[x] = new DigitalSensor(context, getNumDigitalInputs() + x + 1);
			} else {
				newArray[x] = digitalPanelSensors[x].copy();
			}
		}
		return newArray;
	}
	
	/**
	 * Builds the copy on a no-arg CommanderVP, so the result is a CommanderVP even when called on
	 * a subclass that does not override copy().
	 */
	public CommanderVP copy()
	{
		return this.copyPropertiesToUnit(new CommanderVP());
	}

	/**
	 * Builds an empty speedTables array for the JSON path in one of three layouts picked by the
	 * VRI flags, then fills its last two slots with one-entry tables at full speed;
	 * assignNewAPISpeedTable calls it when speedTables is null.
	 */
	public void initNewAPISpeedTables()
	{
		int totalTableCount;
		// Defaults for the numbers of the two one-entry tables, adjusted once the layout is known:
		// a grid unit ends with 11 and 13, any other unit with 6 and 8.
		int firstSmallTableNumber = 11;
		int secondSmallTableNumber = 8;

		// Zone VRI or VRIis layout: seven slots, zone tables numbered 1 to 5 in slots 0 to 4, and
		// the one-entry tables in slots 5 and 6.
		if (hasZoneVRI || hasVRIis) {
			totalTableCount = 7;
			speedTables = new SpeedTable[totalTableCount];
			for (int x = 0; x < 5; x++)
			{
				ZoneVRITable newTable = new ZoneVRITable(context, 10, x + 1);
				newTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI;
				speedTables[x] = newTable;
			}
		} else if (hasVRIisGrid) {
			// Grid layout: twelve slots, zone tables numbered 0 to 9 in slots 0 to 9, and the
			// one-entry tables in slots 10 and 11.
			totalTableCount = 12;
			speedTables = new SpeedTable[totalTableCount];
			for (int x = 0; x < 10; x++)
			{
				ZoneVRITable newTable = new ZoneVRITable(context, 10, x);
				newTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI;
				speedTables[x] = newTable;
			}
		} else {
			// Plain layout: eleven slots, rate tables numbered 10, 20 up to 90 in slots 0 to 8, so
			// slot 3 holds table 40; the one-entry tables go in slots 9 and 10.
			totalTableCount = 11;
			speedTables = new SpeedTable[totalTableCount];
			for (int x = 0; x < 9; x++)
			{
				int tableNumber = (x + 1) * 10;
				SpeedTable newTable = new SpeedTable(context, RenraRenApplication.COMMANDER_VP_BIG_SPEED_TABLE_SIZE, tableNumber);
				newTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE;
				speedTables[x] = newTable;
			}
		}
		
		// Only one default changes per case: a grid keeps 11 and moves the second table to 13,
		// other layouts keep 8 and move the first table to 6.
		if (hasVRIisGrid) {
			secondSmallTableNumber = 13;
		} else {
			firstSmallTableNumber = 6;
		}
		
		SpeedTable speedTable = new SpeedTable(context, 1, firstSmallTableNumber);
		speedTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE;
		// The only row runs to the end of the field: 360 degrees on a circle, travelDistance on a
		// lateral, so lateral and travelDistance must be current before this runs.
		speedTable.stops[0] = ( (lateral == RenraRenApplication.lateralType.CIRCLE) ? 360.0 : travelDistance );
		speedTable.speeds[0] = 100.0;
		// Rate for 100 percent speed, worked out through getRateForSpeed, so it follows minRate
		// and the panel type as they stand when the tables are built.
		speedTable.rates[0] = getRateForSpeed(100.0);
		// The first one-entry table carries no direction; the second one below is marked reverse.
		speedTable.direction = RenraRenApplication.directionStatus.DIRECTION_UNKNOWN;
		speedTables[totalTableCount-2] = speedTable;

		speedTable = new SpeedTable(context, 1, secondSmallTableNumber);
		speedTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE;
		// Same end value as the first table, written with the test inverted: 360 on a circle,
		// travelDistance otherwise.
		speedTable.stops[0] = ( (lateral != RenraRenApplication.lateralType.CIRCLE) ? travelDistance : 360.0 );
		speedTable.speeds[0] = 100.0;
		speedTable.rates[0] = getRateForSpeed(100.0);
		speedTable.direction = RenraRenApplication.directionStatus.DIRECTION_REVERSE;
		speedTables[totalTableCount-1] = speedTable;
	}
	
	/**
	 * Builds the five-slot table array for one aux relay on the JSON path; relayNumber 2 picks
	 * relay 2, and any other value, not only 1, picks relay 1. Tables 1 to 3 get the endgun table
	 * size, table 4 one entry running to the field end, table 5 one blank entry.
	 */
	public void initNewAPIAuxRelayTables(int relayNumber)
	{
		// Only the first three slots are full tables; the last two slots are filled separately
		// below.
		int auxTableCount = 3;
		RenraRenApplication.pivotTableType tableType;
		
		if (relayNumber == 2) {
			auxRelay2Tables = new AuxRelayTable[5];
			tableType = RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2;
		} else {
			auxRelay1Tables = new AuxRelayTable[5];
			tableType = RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_1;
		}

		for (int x=0; x<auxTableCount; x++)
		{
			AuxRelayTable newTable = new AuxRelayTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, x + 1);
			newTable.type = tableType;
			if (relayNumber == 2) {
				auxRelay2Tables[x] = newTable;
			} else {
				auxRelay1Tables[x] = newTable;
			}
		}

		AuxRelayTable usedNBTable = new AuxRelayTable(context, 1, 4);
		usedNBTable.type = tableType;
		// Circle units stop at 359 degrees in this table, while the speed tables use 360.
		usedNBTable.stops[0] = ( (lateral == RenraRenApplication.lateralType.CIRCLE) ? 359.0 : travelDistance );
		if (relayNumber == 2) {
			auxRelay2Tables[3] = usedNBTable;
		} else {
			auxRelay1Tables[3] = usedNBTable;
		}

		// Table 5 keeps its single default entry with no stop set.
		usedNBTable = new AuxRelayTable(context, 1, 5);
		usedNBTable.type = tableType;
		if (relayNumber == 2) {
			auxRelay2Tables[4] = usedNBTable;
		} else {
			auxRelay1Tables[4] = usedNBTable;
		}
	}

	/**
	 * Rebuilds speedTables from the XML fast reading in tempFastReadingValues, so
	 * assignFastReading must have stored the map first. It lays out eleven default tables, then
	 * for each of the reverse, forward and both-direction selections present in the map builds the
	 * selected table from its rows and stores it over the default with the same number.
	 */
	public void initSpeedTables()
	{
		int totalTableCount = 11;
		int normalTableCount = 9;

		speedTables = new SpeedTable[totalTableCount];

		// Default rate tables numbered 10 to 90 in steps of 10, one per slot from 0 to 8.
		for (int x = 0; x < normalTableCount; x++)
		{
			int tableNumber = (x + 1) * 10;
			SpeedTable newTable = new SpeedTable(context, RenraRenApplication.COMMANDER_VP_BIG_SPEED_TABLE_SIZE, tableNumber);
			newTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE;
			speedTables[x] = newTable;
		}
		
		// Default tables 6 and 7 sit in the last two slots at full speed to the field end; they
		// take the TrackerSP table size, unlike the tables numbered 10 to 90.
		SpeedTable revUsedNBTable           = new SpeedTable(context, RenraRenApplication.TRACKER_SP_BIG_SPEED_TABLE_SIZE, 6);
		revUsedNBTable.type           = RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE;
		revUsedNBTable.stops[0]       = ( (lateral == RenraRenApplication.lateralType.CIRCLE) ? 360.0 : travelDistance );
		revUsedNBTable.speeds[0]      = 100.0;
		speedTables[normalTableCount] = revUsedNBTable;

		SpeedTable fwdUsedNBTable     = new SpeedTable(context, RenraRenApplication.TRACKER_SP_BIG_SPEED_TABLE_SIZE, 7);
		fwdUsedNBTable.type     = RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE;
		fwdUsedNBTable.stops[0] = ( (lateral != RenraRenApplication.lateralType.CIRCLE) ? travelDistance : 360.0 );
		fwdUsedNBTable.speeds[0]= 100.0;
		speedTables[normalTableCount + 1] = fwdUsedNBTable;

		// p selects which key set is read: 0 the reverse keys, 1 the forward keys, 2 the keys for
		// both directions.
		for (int p = 0; p < 3; p++) {
			String     selectionKey  = null;
			String     sizeKey       = null;
			String     baseKey       = null;
			String     baseRateKey   = null;
			String     tableDataKey  = null;
			SpeedTable newTable;
			
			if (p == 0) // Reverse Table
			{
				selectionKey = context.getString(R.string.kSpeedRevSelection);
				sizeKey      = context.getString(R.string.kSpeedRevSize);
				baseKey      = context.getString(R.string.kSpeedRevBase);
				baseRateKey  = context.getString(R.string.kSpeedRevBaserate);
				tableDataKey = context.getString(R.string.kSpeedRevTable);
			}
			else if (p == 1) // Forward Table
			{
				selectionKey = context.getString(R.string.kSpeedFwdSelection);
				sizeKey      = context.getString(R.string.kSpeedFwdSize);
				baseKey      = context.getString(R.string.kSpeedFwdBase);
				baseRateKey  = context.getString(R.string.kSpeedFwdBaserate);
				tableDataKey = context.getString(R.string.kSpeedFwdTable);
			}
			else
			{
				selectionKey = context.getString(R.string.kSpeedBothSelection);
				sizeKey      = context.getString(R.string.kSpeedBothSize);
				baseKey      = context.getString(R.string.kSpeedBothBase);
				baseRateKey  = context.getString(R.string.kSpeedBothBaserate);
				tableDataKey = context.getString(R.string.kSpeedBothTable);
			}

			String selectedTableString = getValueForSubstringKey(tempFastReadingValues, selectionKey);
			if (selectedTableString == null) // If a table wasn't chosen, stop reading tables for this direction.
			{
				continue;
			}

			// A selection that is present but not an integer leaves table number 0.
			int selectedTable = 0;
			try {
				selectedTable = Integer.parseInt(selectedTableString);
			} catch (NumberFormatException e) {}
			
			// The size falls back to the standard big table size when missing or unparseable, and
			// also when it lies below that size or above the maximum; an out-of-range size is
			// reset to the standard size, not clamped to the nearest limit.
			int newTableSize = RenraRenApplication.COMMANDER_VP_BIG_SPEED_TABLE_SIZE;
			String newTableSizeString = getValueForSubstringKey(tempFastReadingValues, sizeKey);
			if (newTableSizeString != null) {
				try {
					newTableSize = Integer.parseInt(newTableSizeString);
				} catch (NumberFormatException e) {
					newTableSize = RenraRenApplication.COMMANDER_VP_BIG_SPEED_TABLE_SIZE;
				}
			}
			if (newTableSize < RenraRenApplication.COMMANDER_VP_BIG_SPEED_TABLE_SIZE ||
				newTableSize > RenraRenApplication.COMMANDER_VP_MAX_BIG_SPEED_TABLE_SIZE) {
				newTableSize = RenraRenApplication.COMMANDER_VP_BIG_SPEED_TABLE_SIZE;
			}

			newTable = new SpeedTable(context, newTableSize, selectedTable);
			// Every selection present overwrites activeSpeedTable, so when reverse, forward and
			// both are all in the reading, the both-direction table ends up active.
			activeSpeedTable = selectedTable;
			if (p == 0) {
				newTable.direction = RenraRenApplication.directionStatus.DIRECTION_REVERSE;
				// Direction-specific active numbers are only recorded for the reverse and forward
				// passes; the both-direction pass leaves them as they were.
				activeRevSpeedTable = selectedTable;
			} else if (p == 1) {
				newTable.direction = RenraRenApplication.directionStatus.DIRECTION_FORWARD;
				activeFwdSpeedTable = selectedTable;
			} else {
				newTable.direction = RenraRenApplication.directionStatus.DIRECTION_UNKNOWN;
			}
			
			// The name key is the speed-name key, a colon and the table number, so table 30 is
			// named under a key ending ":30".
			String newTableNameString = context.getString(R.string.kSpeedName)
								+ ":"
								+ selectedTable;
			
			String readName = getValueForSubstringKey(tempFastReadingValues, newTableNameString);
			if ( (readName != null) && (!readName.equals("")) ) {
				// Decodes the Base64 name with the platform charset; Base64.decode throws
				// IllegalArgumentException for malformed text and nothing in this method catches
				// it.
				newTable.name = new String(Base64.decode(readName, Base64.DEFAULT));
			}

			String newTableBaseString = getValueForSubstringKey(tempFastReadingValues, baseKey);
			// Only the exact text "1" marks a base-rate table; "true" or "01" do not.
			if ( (newTableBaseString != null) && (newTableBaseString.equals("1")) ) {
				newTable.hasBaseRate = true;
			} else {
				newTable.hasBaseRate = false;
			}

			if (newTable.hasBaseRate)
			{
				String newTableBaseRateString = getValueForSubstringKey(tempFastReadingValues, baseRateKey);
				try {
					// A missing base rate makes parseDouble throw NullPointerException, caught
					// alongside NumberFormatException, so the base rate becomes 0.0.
					newTable.currentBaseRate = Double.parseDouble(newTableBaseRateString);
				} catch (NumberFormatException | NullPointerException e) {
					newTable.currentBaseRate = 0.0;
				}
			}
			if (newTable.hasBaseRate) {
				newTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE;
			} else {
				newTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE;
			}

			// Each row is read from four keys built from the table key, a field name and the row
			// number; for row 2 the start comes from the table key followed by ":start:2".
			for (int itemIndex = 0; itemIndex < newTableSize; itemIndex++)
			{
				String startString = null;
				String stopString  = null;
				String baseString  = null;
				String timeString  = null;
				String mapKey      = tableDataKey + ":start:" + itemIndex;
				startString = getValueForSubstringKey(tempFastReadingValues, mapKey);
				mapKey = tableDataKey + ":stop:" + itemIndex;
				stopString = getValueForSubstringKey(tempFastReadingValues, mapKey);
				mapKey = tableDataKey + ":base:" + itemIndex;
				baseString = getValueForSubstringKey(tempFastReadingValues, mapKey);
				mapKey = tableDataKey + ":" + context.getString(R.string.kDepth) + ":" + itemIndex;
				timeString = getValueForSubstringKey(tempFastReadingValues, mapKey);

				// Missing fields count as "0", so a reading that lists fewer rows than
				// newTableSize leaves the remaining rows at zero.
				if (startString == null) {
					startString = "0";
				}
				if (stopString == null) {
					stopString = "0";
				}
				if (baseString == null) {
					baseString = "0";
				}
				if (timeString == null) {
					timeString = "0";
				}

				try {
					newTable.starts[itemIndex] = Double.parseDouble(startString);
				} catch (NumberFormatException e) {
					newTable.starts[itemIndex] = 0.0;
				}
				try {
					newTable.stops[itemIndex] = Double.parseDouble(stopString);
				} catch (NumberFormatException e) {
					newTable.stops[itemIndex] = 0.0;
				}
				try {
					newTable.bases[itemIndex] = Double.parseDouble(baseString);
				} catch (NumberFormatException e) {
					newTable.bases[itemIndex] = 0.0;
				}
				
				// Table 7 stores speeds in percent and derives rates from them; every other number
				// stores rates and derives speeds, so the same field is read as two different
				// quantities depending on the table.
				if (selectedTable == 7)
				{
					try {
						newTable.speeds[itemIndex] = Double.parseDouble(timeString);
					} catch (NumberFormatException e) {
						// An unparseable value zeros both rate and speed for the row and skips the
						// derivation step.
						newTable.rates[itemIndex] = 0.0;
						newTable.speeds[itemIndex] = 0.0;
						continue;
					}
					newTable.rates[itemIndex] = getRateForSpeed(newTable.speeds[itemIndex]);
				}
				else
				{
					try {
						newTable.rates[itemIndex] = Double.parseDouble(timeString);
					} catch (NumberFormatException e) {
						newTable.rates[itemIndex] = 0.0;
						newTable.speeds[itemIndex] = 0.0;
						continue;
					}
					newTable.speeds[itemIndex] = getSpeedForRate(newTable.rates[itemIndex]);
				}
			}
			
			// Hands the finished table to updateSpeedTableArray from the superclass, which places
			// it among the defaults built above.
			updateSpeedTableArray(newTable);
		}
	}


    /**
     * Builds five-slot tables for endguns 1, 3 and 4 in turn, each with tables 1 to 3, a table 4
     * whose first stop is the field end, and a table 5. It then loads each endgun's selected table
     * from tempFastReadingValues when its selection key is present.
     */
    public void initEndgunTables() {
        // initialize endgun tables
        endgunTables = new EndgunTable[5];
        for (int j = 0; j < 3; j++) {
            EndgunTable egTable = new EndgunTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, j + 1);
            egTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN;
            endgunTables[j] = egTable;
        }

        // on table first
        EndgunTable onEGTable = new EndgunTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, 4);
        onEGTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN;
        // On a circle the table numbered 4 stops at 359 degrees, on a lateral at travelDistance,
        // so lateral and travelDistance must be set before this runs.
        onEGTable.stops[0] = lateral == RenraRenApplication.lateralType.CIRCLE ? 359.0 : travelDistance;
        endgunTables[3] = onEGTable;

        // on remote
        EndgunTable remEGTable = new EndgunTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, 5);
        remEGTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN;
        endgunTables[4] = remEGTable;

        // Passing true records the selection as the active endgun table and leaves the app's
        // currentTable untouched.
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

        if (getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kEg4Selection)) != null) {
            assignEndgun4Table(tempFastReadingValues, true);
        }
    }

    /**
     * Wide boundary tables follow the endgun layout but are typed as endgun 2 tables;
     * assignWideBoundaryTable also copies the active number into activeEndgun2Table on a
     * CommanderVP.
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

        // Loaded with updatingPreference true, so activeWideBoundaryTable is set from the
        // selection.
        if (getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kWbSelection)) != null) {
            assignWideBoundaryTable(tempFastReadingValues, true);
        }
    }

    /**
     * Builds the five-slot arrays for both aux relays from scratch, then loads each relay's
     * selected table through assignAuxTable with the per-relay key names, as active and without
     * touching the app's currentTable.
     */
    public void initAuxRelayTables() {
        // initialize relay 1 tables
        auxRelay1Tables = new AuxRelayTable[5];
        for (int j = 0; j < 3; j++) {
            // The first three tables take the endgun table size; tables 4 and 5 below take the aux
            // relay table size.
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

        if (getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kAux1Selection)) != null) {
            // legacy false makes assignAuxTable read keys built from the relay number, such as
            // "aux1_table_sel".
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

        if (getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kAux2Selection)) != null) {
            assignAuxTable(tempFastReadingValues, true, 2, false);
        }
    }

    /**
     * Fetches one aux relay table through the JSON API; the NEW_API_AUX_TABLE_REQUEST branch of
     * assignJSONParametersFromRequest stores the reply as a non-active table, which makes it the
     * app's currentTable, and then sends a table-downloaded broadcast.
     */
    public void requestNewAPIAuxTable(int tableNum, int auxNumber) {
        RenraRenApplication renraRenApplication = (RenraRenApplication) context.getApplicationContext();
        String urlString = context.getString(R.string.apiPath) + context.getString(R.string.getNewAPIAuxTableURL) + serial;
        // Uri.encode escapes the user name, so spaces or ampersands in it cannot split the query
        // string.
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

        // hasNewReading is set before the error check, so a reply carrying a handled error still
        // counts as a new reading. When the reply holds an error object, its code goes to
        // handleNewAPIError, and a true result stops all further parsing, the superclass part
        // included.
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

        // Everything below lives under the device object; without it, the panel fields, cruise
        // control values and aux tables keep their previous values.
        if (!theJSONArray.isNull(context.getString(R.string.kDevice))) {
            try {
                JSONObject deviceReading = theJSONArray.getJSONObject(context.getString(R.string.kDevice));

                if (!deviceReading.isNull(context.getString(R.string.kReading))) {
                    JSONArray readings = ParseTool.parseJSONArray(deviceReading, context.getString(R.string.kReading));
                    if (readings != null) {
                        // Only the first element of the reading array is used; an empty array
                        // throws JSONException here, which the outer catch absorbs, so the aux
                        // tables below are skipped for that reply as well.
                        JSONObject mostRecentReading = readings.getJSONObject(0);

                        // parse acres inches
                        this.acreInches = ParseTool.parseDouble(mostRecentReading, context.getString(R.string.kDepth));

                        // parse control panel
                        String panelLockout = ParseTool.parseString(mostRecentReading, context.getString(R.string.kPanelLockout)).toLowerCase(Locale.US);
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
                            df.setTimeZone(timezone);
                            // Start and end share one try, so if the start time fails to parse,
                            // the end time is not read and both keep their previous values.
                            try {
                                this.cruiseControlStartDate = df.parse(ParseTool.parseString(cruiseControlSettings, context.getString(R.string.kStartTime)));
                                this.cruiseControlEndDate = df.parse(ParseTool.parseString(cruiseControlSettings, context.getString(R.string.kStopTime)));
                            } catch (ParseException e) {

                            }
                            this.cruiseControlStartAngle = ParseTool.parseDouble(cruiseControlSettings, context.getString(R.string.kCCStartAngle));
                            this.cruiseControlEndAngle = ParseTool.parseDouble(cruiseControlSettings, context.getString(R.string.kCCStopAngle));
                            this.cruiseControlHours = ParseTool.parseDouble(cruiseControlSettings, context.getString(R.string.kCCHoursPerPass));
                            this.cruiseControlPercent = ParseTool.parseDouble(cruiseControlSettings, context.getString(R.string.kCCAdjustedPercentTimer));
                        }

                        // parse panel sensor
                        int numDigitalPanelSensors = 0;
                        if (!mostRecentReading.isNull(context.getString(R.string.kPanelFlow)) || !mostRecentReading.isNull(context.getString(R.string.KPanelFlowTotal))) {
                            numDigitalPanelSensors++;
                        }

                        DigitalSensor[] panelSensors = new DigitalSensor[numDigitalPanelSensors];

                        // parse panel flow/total as a sensor
                        int numDigitalInputs = this.getNumDigitalInputs();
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

                            // Converts the sensor number back to a slot: (4 + 1) − 4 − 1 = 0 with
                            // four inputs, so the panel flow sensor always lands in slot 0.
                            int adjustedSensorIndex = currentSensor - this.getNumDigitalInputs() - 1;
                            panelSensors[adjustedSensorIndex] = panelSensor;
                        }
                        // The array is swapped in one assignment and never filled in place, so
                        // readers see either the old array or the complete new one.
                        this.digitalPanelSensors = panelSensors;
                    }
                }

                if (!deviceReading.isNull(context.getString(R.string.kAux))) {
                    JSONArray auxTableArray = deviceReading.getJSONArray(context.getString(R.string.kAux));
                    // Each aux entry is stored as active; a malformed element is skipped without
                    // stopping the rest.
                    for (int a = 0; a < auxTableArray.length(); a++) {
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
        // An IconLink unit is always treated as having endgun configuration, overriding the flag
        // the reply just supplied.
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
        // The delay is read unconditionally, but the restart setting only when the flag is on;
        // with the flag off the setting becomes AUTO_RESTART_DISABLED whatever the reply holds.
        this.autoRestartFlag = ParseTool.parseBoolean(theJSONArray, context.getString(R.string.kAutoRestartFlag));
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
        // Both relay options are decoded with the IconLink unit type, whatever this unit's own
        // type is.
        relay1.controlType = RenraRenApplication.relayControlType.assignRelayControlType(theOption, RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE);

        // parse relay 2 option
        theOption = ParseTool.parseInt(theJSONArray, context.getString(R.string.kAux2Option));
        relay2.controlType = RenraRenApplication.relayControlType.assignRelayControlType(theOption, RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE);

        // parse relay rates
        relay1.rate = ParseTool.parseDouble(theJSONArray, context.getString(R.string.kAux1Rate));
        relay2.rate = ParseTool.parseDouble(theJSONArray, context.getString(R.string.kAux2Rate));
    }

    /**
     * Builds one speed table from a JSON reply, stores it in speedTables and returns it. Table
     * number 0 is rejected with null, storing nothing, except on a VRIis grid unit whose zone
     * tables start at 0. The speedTables array is built lazily on first use.
     */
    @Override
    public SpeedTable assignNewAPISpeedTable(JSONObject theJSONArray, boolean active) {
        if (speedTables == null) {
            initNewAPISpeedTables();
        }

        int tableNumber = ParseTool.parseInt(theJSONArray, context.getString(R.string.kTableNumber));
        if (! hasVRIisGrid && tableNumber == 0)
            return null;

        // A size of 0 means the reply gave none: zone tables then try the size key with the
        // standard size as fallback, other tables take the standard size directly.
        int numEntries = ParseTool.parseInt(theJSONArray, context.getString(R.string.kTableSize));
        if (numEntries == 0) {
            // The zone test recurs through this method: zone VRI or VRIis units treat tables 1 to
            // 5 as zone tables, grid units tables 0 to 9. Table 4 on a VRIis unit is a zone table;
            // table 10 on a grid unit is not.
            if (((hasZoneVRI || hasVRIis) && tableNumber <= 5) || (hasVRIisGrid && tableNumber <= 9))
                numEntries = ParseTool.parseInt(theJSONArray, context.getString(R.string.kSize), getSpeedTableSize());
            else
                numEntries = getSpeedTableSize();
        }

        // A plain SpeedTable is built first and replaced by a ZoneVRITable when the zone test
        // passes, so currentTable has the right class for the casts below.
        SpeedTable currentTable = new SpeedTable(context, numEntries, tableNumber);
        if (((hasZoneVRI || hasVRIis) && tableNumber <= 5) || (hasVRIisGrid && tableNumber <= 9))
            currentTable = new ZoneVRITable(context, numEntries, tableNumber);

        // The state, running, panel and permission flags are only read for VRIis and grid units;
        // plain zone VRI tables skip them.
        if ((currentTable instanceof ZoneVRITable) && (hasVRIis || hasVRIisGrid)) {
            ZoneVRITable zoneVRITable = (ZoneVRITable) currentTable;
            zoneVRITable.stateFlag = ParseTool.parseBoolean(theJSONArray, context.getString(R.string.kStateFlag));
            zoneVRITable.runningFlag = ParseTool.parseBoolean(theJSONArray, context.getString(R.string.kRunningFlag));
            zoneVRITable.panel = ParseTool.parseString(theJSONArray, context.getString(R.string.kPanelID));
            zoneVRITable.canSend = ParseTool.parseBoolean(theJSONArray, context.getString(R.string.kSend));
            zoneVRITable.canEnable = ParseTool.parseBoolean(theJSONArray, context.getString(R.string.kEnable));
            zoneVRITable.canDisable = ParseTool.parseBoolean(theJSONArray, context.getString(R.string.kDisable));
            zoneVRITable.canDelete = ParseTool.parseBoolean(theJSONArray, context.getString(R.string.kDelete));
            zoneVRITable.canSendThenEnable = ParseTool.parseBoolean(theJSONArray, context.getString(R.string.kSendThenEnable));
        }

        int tempDirection = ParseTool.parseInt(theJSONArray, context.getString(R.string.kDirection));
        currentTable.direction = RenraRenApplication.directionStatus.setStatus(tempDirection);

        // Circle units keep fractional angles; the table senders in this class format angles with
        // one decimal only when this flag is set.
        if(lateral == RenraRenApplication.lateralType.CIRCLE)
            currentTable.hasFractionalAngles = true;

        // On a grid unit a one-entry table 6 is stored as table 11, matching the first one-entry
        // slot initNewAPISpeedTables creates for grids; a one-entry table 12 keeps its number.
        if (hasVRIisGrid && (tableNumber == 6 || tableNumber == 12) && numEntries == 1) {
        if (tableNumber == 6) {
            tableNumber = 11;
            currentTable.index = tableNumber;
        } else if (tableNumber == 12) {
            tableNumber = 12;
            currentTable.index = tableNumber;
            }
        }

        // Only active tables change the active numbers. currentTableReset starts true, so
        // activeSpeedTable is set unless a branch below for tables without their own direction
        // clears it.
        if (active) {
            boolean currentTableReset = true;
            if (hasDirectionalSpeedControl) {
                if (currentTable.direction == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
                    activeFwdSpeedTable = tableNumber;
                } else if (currentTable.direction == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                    // A reverse table numbered 6 or 7 on a non-grid unit is recorded and stored as
                    // 8, and a reverse table 12 on a grid unit as 13, the numbers
                    // initNewAPISpeedTables gives its reverse one-entry tables.
                    if (!hasVRIisGrid && (tableNumber == 6 || tableNumber == 7)) {
                        activeRevSpeedTable = 8;
                        currentTable.index = 8;
                    } else if (hasVRIisGrid && tableNumber == 12) {
                        activeRevSpeedTable = 13;
                        currentTable.index = 13;
                    } else {
                        activeRevSpeedTable = tableNumber;
                        currentTable.index = tableNumber;
                    }
                } else if (dir == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
                    currentTableReset = (activeFwdSpeedTable == 0);
                    if (!currentTableReset)
                        activeRevSpeedTable = tableNumber;
                } else if (dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                    currentTableReset = (activeRevSpeedTable == 0);
                    if (!currentTableReset)
                        activeFwdSpeedTable = tableNumber;
                }
            }

            if (currentTableReset)
                activeSpeedTable = tableNumber;
        }

        // Zone tables are always base-rate tables, whatever the base key says.
        currentTable.hasBaseRate = (ParseTool.parseInt(theJSONArray, context.getString(R.string.kBase)) == 1)?true:false;
        if (((hasZoneVRI || hasVRIis) && tableNumber <= 5) || (hasVRIisGrid && tableNumber <= 9))
            currentTable.hasBaseRate = true;

        if (currentTable.hasBaseRate) {
            currentTable.currentBaseRate = ParseTool.parseDouble(theJSONArray, context.getString(R.string.kBaseInches));
            if (((hasZoneVRI || hasVRIis) && tableNumber <= 5) || (hasVRIisGrid && tableNumber <= 9))
                currentTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI;
            else
                currentTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE;
        } else {
            currentTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE;
        }

        JSONArray speedJSONTable = ParseTool.parseJSONArray(theJSONArray, context.getString(R.string.kTable));
        // A placeholder ZoneVRITable sized like currentTable stands in unless the table really is
        // a zone table; the distance and color writes below only run for zone tables, where it is
        // replaced by currentTable itself.
        ZoneVRITable zoneVRITable = new ZoneVRITable(context, currentTable.numEntries, currentTable.index);
        if (currentTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI) {
            zoneVRITable = (ZoneVRITable) currentTable;
        }

        if (!theJSONArray.isNull(context.getString(R.string.kTable))) {
            // Rows past the end of the JSON array keep the values the constructor gave them, so a
            // reply with 3 rows for a 10-entry table fills only rows 0 to 2.
            for (int index = 0; index < numEntries; index++) {
                if (index < speedJSONTable.length()) {
                    try {
                        JSONObject jsonObject = (JSONObject) speedJSONTable.get(index);
                        double start = ParseTool.parseDouble(jsonObject, context.getString(R.string.kStartPrefix));
                        double stop = ParseTool.parseDouble(jsonObject, context.getString(R.string.kStopPrefix));
                        double base = ParseTool.parseDouble(jsonObject, context.getString(R.string.kBase));
                        double value = ParseTool.parseDouble(jsonObject, context.getString(R.string.kDepth));
                        double speed = ParseTool.parseDouble(jsonObject, context.getString(R.string.kSpeed));

                        currentTable.starts[index] = start;
                        currentTable.stops[index] = stop;
                        currentTable.bases[index] = base;

                        // Zone rows keep start and stop distances and get no rate or speed.
                        if (currentTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI) {
                            double startDistance = ParseTool.parseDouble(jsonObject, context.getString(R.string.kStartDistance));
                            double stopDistance = ParseTool.parseDouble(jsonObject, context.getString(R.string.kStopDistance));

                            zoneVRITable.startDistances[index] = startDistance;
                            zoneVRITable.stopDistances[index] = stopDistance;
                        } else {
                            // The check uses the stored index after any renumbering above, so the
                            // index, not the reply's table number, decides whether the value is a
                            // speed.
                            if (currentTable.index == 7) {
                                currentTable.speeds[index] = value;
                                currentTable.rates[index] = getRateForSpeed(currentTable.speeds[index]);
                            } else {
                                currentTable.rates[index] = value;

                                // A positive speed sent with the row is used as is; otherwise the
                                // speed is derived from the rate, so a rate of 1.0 with minRate
                                // 0.5 gives 50 when getSpeedForRate uses its minRate formula.
                                if (speed > 0)
                                    currentTable.speeds[index] = speed;
                                else
                                    currentTable.speeds[index] = getSpeedForRate(currentTable.rates[index]);
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
            }

            if (currentTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI) {
                if(!theJSONArray.isNull(context.getString(R.string.kColors))) {
                    JSONArray jsonArray = ParseTool.parseJSONArray(theJSONArray, context.getString(R.string.kColors));
                    if (jsonArray != null) {
                        // Colors arrive as hex strings without a leading '#'; each is prefixed and
                        // parsed by Color.parseColor, and an invalid string becomes 0.
                        int[] tempColors = new int[jsonArray.length()];
                        for (int index = 0; index < jsonArray.length(); index++) {
                            try {
                                String temp = jsonArray.getString(index);
                                if (temp == null)
                                    temp = "00000000";
                                temp = "#" + temp;
                                try {
                                    tempColors[index] = Color.parseColor(temp);
                                } catch (IllegalArgumentException impossibleArgument) {
                                    tempColors[index] = 0;
                                }
                            } catch (JSONException e) {
                            }
                        }

                        // Each row's base value, truncated to an int, picks its color from the
                        // palette: a base of 3.0 takes the fourth palette entry when the palette
                        // has at least four; a row whose base is past the palette's end keeps its
                        // color.
                        for (int colorIndex = 0; colorIndex < zoneVRITable.bases.length; colorIndex++) {
                            int num = (int)zoneVRITable.bases[colorIndex];
                            if (num < tempColors.length)
                                zoneVRITable.colors[colorIndex] = tempColors[num];
                        }
                    }
                }
            }
        }

        // The name key wins; the table-command key is read only when the name key is absent or
        // JSON null.
        currentTable.name = ParseTool.parseString(theJSONArray, context.getString(R.string.kName), currentTable.name);
        if (theJSONArray.isNull(context.getString(R.string.kName)))
            currentTable.name = ParseTool.parseString(theJSONArray, context.getString(R.string.kTableCmdAbility), currentTable.name);
        updateSpeedTableArray(currentTable);

        // A table not marked active also becomes the app's currentTable; active tables, such as
        // those stored from a reading, do not.
        if (!active) {
            ((RenraRenApplication) context.getApplicationContext()).currentTable = currentTable;
        }

        return currentTable;
    }

    /**
     * Stores one aux relay table from a JSON object; a missing aux number counts as relay 1, and
     * that relay's table array is built lazily before anything else.
     */
    public void assignNewAPIAuxTable(JSONObject theJSONArray, boolean active) {
        int auxNumber = ParseTool.parseInt(theJSONArray, context.getString(R.string.kAuxNumber), 1);

        boolean reInit = false;
        switch (auxNumber) {
            case 2:
                reInit = (auxRelay2Tables == null);
                break;
            case 1:
            default:
                reInit = (auxRelay1Tables == null);
        }
        if (reInit) {
            initNewAPIAuxRelayTables(auxNumber);
        }

        int tableNumber = ParseTool.parseInt(theJSONArray, context.getString(R.string.kTableNumber));
        // The array has already been built at this point, so a table-0 reply still leaves a
        // default array if none existed.
        if (tableNumber == 0)
            return;

        int numEntries = ParseTool.parseInt(theJSONArray, context.getString(R.string.kTableSize));
        if (numEntries == 0)
            numEntries = RenraRenApplication.COMMANDER_VP_AUX_RELAY_TABLE_SIZE;

        AuxRelayTable auxRelayTable = new AuxRelayTable(context, numEntries, tableNumber);

        // Any aux number other than 2 counts as relay 1 for the active number and the table type.
        if (active) {
            switch (auxNumber) {
                case 2:
                    activeAuxRelay2Table = tableNumber;
                    break;
                case 1:
                    activeAuxRelay1Table = tableNumber;
                    break;
                default:
                    activeAuxRelay1Table = tableNumber;
                    break;
            }
        }

        switch (auxNumber) {
            case 2:
                auxRelayTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2;
                break;
            case 1:
                auxRelayTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_1;
                break;
            default:
                auxRelayTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_1;
                break;
        }

        if(lateral == RenraRenApplication.lateralType.CIRCLE)
            auxRelayTable.hasFractionalAngles = true;

        JSONArray auxRelayJSONtable = ParseTool.parseJSONArray(theJSONArray, context.getString(R.string.kTable));
        // Without a table array nothing is stored and, for a non-active reply, currentTable is not
        // replaced either.
        if (auxRelayJSONtable == null)
            return;

        for (int index = 0; index < numEntries; index++) {
            if (index < auxRelayJSONtable.length()) {
                try {
                    JSONObject jsonArray = (JSONObject)auxRelayJSONtable.get(index);
                    double start = ParseTool.parseDouble(jsonArray, context.getString(R.string.kStartPrefix));
                    double stop = ParseTool.parseDouble(jsonArray, context.getString(R.string.kStopPrefix));

                    auxRelayTable.starts[index] = start;
                    auxRelayTable.stops[index] = stop;
                } catch (JSONException e) {
                }
            }
        }

        // The name is read only when canEditName() allows it, so fixed-name tables keep their
        // built-in names.
        if(auxRelayTable.canEditName()) {
            auxRelayTable.name = ParseTool.parseString(theJSONArray, context.getString(R.string.kName), auxRelayTable.name);
        }

        // Only relay numbers 1 and 2 store the table; any other number leaves both arrays as they
        // were.
        switch (auxNumber) {
            case 2:
                updateAuxRelay2Tables(auxRelayTable);
                break;
            case 1:
                updateAuxRelay1Tables(auxRelayTable);
                break;
            default:
                break;
        }

        if (!active) {
            ((RenraRenApplication) context.getApplicationContext()).currentTable = auxRelayTable;
        }
    }

    /**
     * Rebuilds the cruise control, aux relay and VRI capability flags from command permissions
     * after the superclass has processed them.
     */
    @Override
    public void assignNewAPIPermissions(JSONObject theJSONArray) {
        super.assignNewAPIPermissions(theJSONArray);
        hasCruiseControl = hasCommandForKey(context.getString(R.string.kCruiseControlCmdAbility), null);

        hasAuxRelay1Control = hasCommandForKey(context.getString(R.string.kAux1CmdAbility), context.getString(R.string.kAlwaysOnCmdAbility))
                || hasCommandForKey(context.getString(R.string.kAux1CmdAbility), context.getString(R.string.kAlwaysOffCmdAbility))
                || hasCommandForKey(context.getString(R.string.kAux1CmdAbility), context.getString(R.string.kTableCmdAbility));
        hasAuxRelay2Control = hasCommandForKey(context.getString(R.string.kAux2CmdAbility), context.getString(R.string.kAlwaysOnCmdAbility))
                || hasCommandForKey(context.getString(R.string.kAux2CmdAbility), context.getString(R.string.kAlwaysOffCmdAbility))
                || hasCommandForKey(context.getString(R.string.kAux2CmdAbility), context.getString(R.string.kTableCmdAbility));

        // Clearing all three first means a reply that no longer grants a VRI command turns its
        // flag off instead of keeping the old value.
        hasZoneVRI = false;
        hasVRIis = false;
        hasVRIisGrid = false;

        // Checked in priority order grid, VRIis, zone VRI, so at most one of the three flags ends
        // up true.
        hasVRIisGrid = hasCommandForKey(context.getString(R.string.kSpeed), context.getString(R.string.kVRIisGridCmdAbility));
        if (!hasVRIisGrid) {
            hasVRIis = hasCommandForKey(context.getString(R.string.kSpeed), context.getString(R.string.kVRIisCmdAbility));
            if (!hasVRIis) {
                hasZoneVRI = hasCommandForKey(context.getString(R.string.kSpeed), context.getString(R.string.kZoneVRICmdAbility));
            }
        }

        // Directional speed control is off for VRIis and grid units, which changes how
        // assignNewAPISpeedTable and sendPendingCommands pick speed tables.
        hasDirectionalSpeedControl = !hasVRIis && !hasVRIisGrid;
    }

    /**
     * Builds one GET URL carrying the whole configuration for the JSON API and sends it as a
     * command request; every number formatter uses the US locale, so decimals always use a dot
     * whatever the phone's language.
     */
    @Override
    public void sendNewAPIMainConfig() {
        RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
        String userID = app.userID;
        DecimalFormat zeroPlace = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
        DecimalFormat onePlace = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        DecimalFormat twoPlace = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

        // Build URL from selected items
        String url = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPIMainConfigURL) + serial;
        url += "&username=" + Uri.encode(app.name);
        // Fourteen decimal places: a latitude of 41.5 goes out as "41.50000000000000".
        DecimalFormat threeDec = new DecimalFormat("0.00000000000000", new DecimalFormatSymbols(Locale.US));
        if (lateral == RenraRenApplication.lateralType.CIRCLE) {
            // Circle
            url += "&lat="+threeDec.format(this.latitude);
            url += "&lng="+threeDec.format(this.longitude);
        } else {
            // Laterals send four corners, so cornerCoords must hold four Locations, in the order
            // the reading's reorder step left them.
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
        // Runtime goes out in minutes: 20 hours 30 minutes sends 1230.
        url += "&pivot_runtime="+(60*fullHr+fullMin);
        url += "&endgun_length="+zeroPlace.format(this.endgunLength);
        url += "&min_angle="+zeroPlace.format(this.min_angle);
        url += "&max_angle="+zeroPlace.format(this.max_angle);
        // A disabled road angle is sent as -1 instead of the stored angle.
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
        // Only month and day are sent, formatted in the unit's timezone so the day matches the
        // unit's calendar.
        SimpleDateFormat yearStart = new SimpleDateFormat("MM/dd", Locale.US);
        yearStart.setTimeZone(this.timezone);
        String startString = yearStart.format(this.yearStartDate);

        // Send year start date
        url += "&yrstart="+Uri.encode(startString);

        // Endgun 3 and 4 flags go out only for units with endgun configuration.
        if (hasEndgunConfig) {
            url += "&eg3sel=";
            int eg3Var = (this.hasEndgun3Equipped ? 1 : 0);
            url += eg3Var;
            url += "&eg4sel=";
            int eg4Var = (this.hasEndgun4Equipped ? 1 : 0);
            url += eg4Var;
        }

        // The four pressure flags are sent only for IconLink units.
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
        // The duty cycle and auto reverse/stop codes are computed for this unit's type.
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
        // Loops over the full analog input count, so analogSensors must have at least that many
        // entries.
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
            // Only flow meters send a meter type and value; other digital sensors send meter type
            // 0 and no value parameter.
            if (sensor.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
                // Flow meter parameters
                FlowMeter flowMeter = (FlowMeter) sensor;

                meterType = RenraRenApplication.flowMeterType.toInt(flowMeter.flowType);
                // This meter kind sends two separate parameters instead of one value; each may be
                // stored as Integer or Double, and the boxed type decides whether "12" or "12.0"
                // goes out.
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
                    // For other meter types optionalValues[0] is a number: a Double, or the
                    // Integer size a SeaMetrics AG2000HF pick stores.
                    value = twoPlace.format(((Number)flowMeter.optionalValues[0]).doubleValue());
                }
            }
            // The last optionalValues slot holds the counts-per-second flag; the identity test
            // with Boolean.TRUE works because assignDigitalSensors stores an autoboxed boolean,
            // and autoboxing true yields Boolean.TRUE itself.
            int countPerSecond = (sensor.optionalValues[sensor.optionalValues.length-1] == Boolean.TRUE ? 1 : 0);

            // Send 'em
            url += digSelText+digSel;
            url += "&dig"+(i+1)+"m="+meterType;
            url += "&dig"+(i+1)+"cps="+countPerSecond;

            if (sensor.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
                url += "&dig"+(i+1)+"v="+value;
            }
        }

        // Aux parameters
        url += "&"+context.getString(R.string.kAux1Option)+"="+this.relay1.controlType.toInt();
        // Alias and rate are sent only for chemigation or fertigation relays.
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
        // The log copy is taken before the token is appended, so the debug log never contains the
        // token.
        String logUrl = url;
        url += "&token="+app.token;

        assignJSONParametersFromRequest(url, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
        Log.d("CommanderVP","--->"+logUrl+"<---");
    }

    /**
     * Sends the table and asks for it to be applied; the two-argument form with saveOnly true
     * stores it without sending.
     */
    public void sendNewAPIAuxTable(AuxRelayTable aux) {
        sendNewAPIAuxTable(aux, false);
    }

    public void sendNewAPIAuxTable(AuxRelayTable aux, boolean saveOnly) {
        RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();

        // Build URL from selected items
        String url = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPIAuxTableURL) + serial;
        url += "&username="+Uri.encode(app.name);
        int auxNum = 1;
        // Only a relay 2 table sends aux=2; every other type, relay 1 included, sends 1.
        switch (aux.type) {
            case PIVOT_TABLE_AUX_RELAY_2:
                auxNum = 2; break;
            default:
                break;
        }
        url += "&aux="+auxNum;
        DecimalFormat decFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        DecimalFormat intFormat = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
        DecimalFormat format = intFormat;
        // Fractional angles keep one decimal, others are rounded to whole degrees: 12.7 goes out
        // as "12.7" or "13".
        if (aux.hasFractionalAngles) {
            format = decFormat;
        }
        for (int i = 0; i < aux.numEntries; i++) {
            url += "&start"+i+"="+format.format(aux.starts[i]);
            url += "&stop"+i+"="+format.format(aux.stops[i]);
        }

        url += "&tblnum="+aux.index;
        // saveOnly maps to send=0, otherwise send=1.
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
        // Base64 DEFAULT appends a line break, and URLEncoder escapes it along with '=': a name
        // "A" becomes "QQ==\n" and then "QQ%3D%3D%0A". getBytes uses the platform charset.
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
        // On units using the new API this hands over to requestNewAPILastReading and builds no XML
        // URL.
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
        // A fresh UNIX time string on each request makes every URL distinct.
        theURL += "&d=" + RenraRenApplication.getUNIXTimeString();

        // Adds the last reading time only when checkForNewReading is on and a time is known;
        // assignFastReading treats NO or No under the new-reading key as no new data.
        if (checkForNewReading) {
            if (lastReadingUNIXTime != null) {
                theURL += "&t="+lastReadingUNIXTime;
            }
        }

        assignParametersFromRequest(theURL, RenraRenApplication.requestType.FAST_READING_REQUEST);
    }

    @Override
    public void requestEndgun2Table(int sel) {
        // Endgun 2 table is the wide boundary table
        requestWideBoundaryTable(sel);
    }

    /**
     * sel picks the table; the reply is routed by WIDE_BOUNDARY_TABLE_REQUEST to
     * assignWideBoundaryTable as a non-active table, so it becomes the app's currentTable.
     */
    public void requestWideBoundaryTable(int sel) {
        String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
        String theURL = context.getString(R.string.getCVPWideBoundaryTableURL)+serial+"&sel="+sel;
        theURL+= "&uid="+userID;
        theURL += "&d=" + RenraRenApplication.getUNIXTimeString();

        assignParametersFromRequest(theURL, RenraRenApplication.requestType.WIDE_BOUNDARY_TABLE_REQUEST);
    }

    @Override
    public void requestEndgun3Table(int sel) {
        // Returns silently, with no request and no broadcast, when the unit lacks endgun 3
        // control.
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

    public void requestAuxTable(int sel, int auxNumber) {
        // Returns silently without permission for the requested relay; an aux number other than 1
        // or 2 passes both checks.
        if (auxNumber == 1 && !this.hasAuxRelay1Control) {
            return;
        } else if (auxNumber == 2 && !this.hasAuxRelay2Control) {
            return;
        }

        String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
        String theURL;

        // IconLink units use their own table URL; every other unit type uses the CommanderVP one.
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

        // Any aux number other than 2 is routed as a relay 1 reply.
        RenraRenApplication.requestType requestType = RenraRenApplication.requestType.AUX_RELAY_1_TABLE_REQUEST;
        if (auxNumber == 2) {
            requestType = RenraRenApplication.requestType.AUX_RELAY_2_TABLE_REQUEST;
        }
        assignParametersFromRequest(theURL, requestType);
    }

    @Override
    public ArrayList<Runnable> getCriticalRequests() {
        // Starts fresh request bookkeeping lists and schedules only the fast reading, which
        // assignFastReading turns into config, sensors, commands and every table set.
        requests = new ArrayList<Runnable>();
        completedRequests = new ArrayList<Runnable>();

        ArrayList<Runnable> criticalRequests = new ArrayList<Runnable>();
        criticalRequests.add(new RenraRenApplication.FastReadingRequestTask(this));

        return criticalRequests;
    }

    @Override
    public ArrayList<Runnable> getBasicRequests() {
        // Basic and critical requests are the same single fast reading task.
        return this.getCriticalRequests();
    }

    @Override
    public void assignParametersFromRequest(String url, RenraRenApplication.requestType requestType) {
        // The map stays empty for request types this class leaves to the superclass.
        HashMap<String,String> xmlElements = new HashMap<String, String>();

        // Fetches and parses the XML for reading and table requests; any other type, sent commands
        // included, is handled entirely by the superclass.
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
                // A failed download returns before any assignment or broadcast, so listeners hear
                // nothing for that request.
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
                // The map must be stored before assignFastReading, which reads it and passes it on
                // to the table builders.
                this.tempFastReadingValues = xmlElements;

                this.assignFastReading();
                // Permissions and status are refreshed only when the reading was new.
                if (this.hasNewReading) {
                    this.setPermissions();
                    this.assignStatus();
                }
                break;
            case SPEED_TABLE_REQUEST:
            case BIG_SPEED_TABLE_REQUEST:
                // Downloaded tables go in with updatingPreference false, so they become the app's
                // currentTable and leave the active numbers alone.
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

        // The broadcast carries groupNumber and identifier so a listener can tell which unit
        // finished; types handled by the superclass send nothing from here.
        if (broadcastResource != -1) {
            Intent intent = new Intent(context.getString(broadcastResource));
            intent.putExtra("groupNumber", groupNumber);
            intent.putExtra("identifier", identifier);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    @Override
    public void assignJSONParametersFromRequest(String url, RenraRenApplication.requestType requestType) {
        JSONObject jsonObject;

        // Only NEW_API_AUX_TABLE_REQUEST is handled here; its broadcast carries no unit extras,
        // unlike the XML path, and every other type goes to the superclass.
        switch (requestType) {
            case NEW_API_AUX_TABLE_REQUEST:
                jsonObject = JSONParser.getJSONFromUrl(url, this.context);
                this.assignNewAPIAuxTable(jsonObject, false);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(context.getString(R.string.kTableDownloadedBroadcast)));
                break;
            default:
                super.assignJSONParametersFromRequest(url, requestType);
        }
    }
	
	
	/**
	 * Copies the XML fast reading in tempFastReadingValues into this unit. NO or No under the
	 * new-reading key clears hasNewReading and changes nothing else; any other value, or no key at
	 * all, counts as new data.
	 */
	@Override
	public void assignFastReading() {
		// assign fast reading
		String newFR = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kNewReading));
		if (newFR != null && (newFR.equals("NO")|| newFR.equals("No"))){
			hasNewReading=false;
		}
		else{
			hasNewReading=true;
			
			// Every key, stripped of its parent tags, first goes through the superclass reading
			// and config handlers; the panel-specific parsing below runs afterwards, so its values
			// win where both set the same field.
			HashMap<String, String> tempTags=removeParentTags(tempFastReadingValues);
			
			Object[] keySet=tempTags.keySet().toArray();
			for (int i=0; i<keySet.length; i++){
				String key=(String)keySet[i];
				
			
				super.assignFastReadingElement(key, tempTags.get(key));
				super.assignMainConfigElement(key, tempTags.get(key));
				
			}
			
			// Lockout and program values are lower-cased directly, so their keys must be present
			// in the reading.
			String panelLock=getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kPanelLockout)).toLowerCase(Locale.US);
			panelLockoutFlag=panelLock.equals("on");
			
			panelFlow=getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kPanelFlow));
			panelFlowTotal=getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.KPanelFlowTotal));
			
			String program=getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kProgram)).toLowerCase(Locale.US);
			programFlag=program.equals("on");
			
			try{
				// Runtime arrives in minutes: 1230 gives fullHr 20 and fullMin 30.
				// Integer.parseInt also throws NumberFormatException for a missing value, so a
				// missing runtime keeps the old hours and minutes.
				int PivotRuntime = Integer.parseInt(getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kPivotRuntime)));
				fullHr = PivotRuntime/60;
				fullMin = PivotRuntime - (fullHr*60);
				
				
			}
			catch(NumberFormatException e){
					
			}
			catch (NullPointerException e) {
				
			}
			
			
			//calculate min and max rates before setting the rate so its correct per the config
			calculateMinandMaxRates();
			String minRateStr = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kTrackerSPMinRate));
			
			// An empty or non-numeric minimum rate keeps the value calculateMinandMaxRates just
			// set.
			if( minRateStr != null && !minRateStr.equals("") )
			{
				try
				{
					minRate = Double.parseDouble(minRateStr);
				}
				catch( NumberFormatException ex )
				{
					//ignore it
				}
			}
			
			
			try
			{
				String DCP = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kDcp));
				// A missing value also raises NumberFormatException from Integer.parseInt, so
				// missing and malformed values both reset the period to DUTY_CYCLE_1_MIN.
				dutyCyclePeriod=RenraRenApplication.adjustableDutyCycleType.setType(Integer.parseInt(DCP));
			}
			catch (NumberFormatException e)
			{
				dutyCyclePeriod = RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_1_MIN;
			}
			catch (NullPointerException e)
			{
				
			}
			
		
			
			try{
				// The depth key is the device key, a colon and the depth key; a missing value
				// makes parseDouble throw NullPointerException, which keeps the old acreInches.
				String depthKey = context.getString(R.string.kDevice) + ":" + context.getString(R.string.kDepth);
				String depthVal = getValueForSubstringKey(tempFastReadingValues, depthKey);
				acreInches = Double.parseDouble(depthVal);
			}
			catch (NumberFormatException e){
				
			}
			catch (NullPointerException e){
				
			}
			
			//stop angle parameters
			//stop angle in slot
			try{
				// A negative angle disables stopping and zeroes the angle; missing or malformed
				// values do the same.
				double stopAngleTemp = Double.parseDouble(getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kPCSISAngle)));
				if (stopAngleTemp<0.0){
					stopAngleEnabled=false;
					stopAtAngle=0.0;
				}
				else{
					stopAngleEnabled=true;
					stopAtAngle=stopAngleTemp;
				}
			}
			catch (NumberFormatException | NullPointerException e){
				stopAngleEnabled=false;
				stopAtAngle=0.0;
			}
			
			//check if stop in slot is enabled
			String stopInSlot=getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kPCStopInSlot));
			// This overwrites the flag from the angle step, so stopAngleEnabled is decided by this
			// key alone ("1" or "Enabled"), while the angle step only decides stopAtAngle.
			if ("1".equals(stopInSlot) || "Enabled".equals(stopInSlot))
				stopAngleEnabled=true;
			else
				stopAngleEnabled=false;
			
			//wide boundary state
			String wideboundary=getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kWideBoundary));
			// Several spellings count as on; anything else, a missing key included, turns both the
			// wide boundary and the endgun 2 state off.
			if ("1".equals(wideboundary) || "ON".equals(wideboundary) || "On".equals(wideboundary) || "on".equals(wideboundary)){
				wideBoundaryState=true;
				endgun2State=true;
			}
			else{
				wideBoundaryState=false;
				endgun2State=false;
			}
			
			//lateral
			int latVal=0;
			try{
				latVal=Integer.parseInt(getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kLateral)));
			}
			catch (NumberFormatException e){
				
			}
			catch (NullPointerException e){
				
			}
			
			// Only the circle code picks a circle; any other value reads four corner points from
			// keys made of the lateral configuration key, the lat-long key and a corner number 0
			// to 3.
			if ( latVal==RenraRenApplication.lateralType.CIRCLE.toInt() ){
				lateral=RenraRenApplication.lateralType.CIRCLE;
			}
			else{	
				String lat1ID=context.getString(R.string.kLateralConfiguration) + ":" + context.getString(R.string.kLatLong) + ":0";
				String lat2ID=context.getString(R.string.kLateralConfiguration) + ":" + context.getString(R.string.kLatLong) + ":1";
				String lat3ID=context.getString(R.string.kLateralConfiguration) + ":" + context.getString(R.string.kLatLong) + ":2";
				String lat4ID=context.getString(R.string.kLateralConfiguration) + ":" + context.getString(R.string.kLatLong) + ":3";
				
				String lat1Val=getValueForSubstringKey(tempFastReadingValues, lat1ID);
				String lat2Val=getValueForSubstringKey(tempFastReadingValues, lat2ID);
	            String lat3Val=getValueForSubstringKey(tempFastReadingValues, lat3ID);
	            String lat4Val=getValueForSubstringKey(tempFastReadingValues, lat4ID);
	            
	            // Any missing corner falls back to a north-south lateral with the inverse flag
	            // cleared, leaving the corner points untouched.
	            if (lat1Val==null || lat2Val==null || lat3Val==null || lat4Val==null)
	            {
	            	lateral=RenraRenApplication.lateralType.LATERAL_NS;
					lateralInverseFlag=false;
	            }
				else
				{
					try {
						// Each corner value is "latitude,longitude"; all eight numbers are parsed
						// before any corner changes, so one bad number leaves every corner as it
						// was.
						double lat1Lat = Double.parseDouble(lat1Val.split(",")[0]);
						double lat1Lng = Double.parseDouble(lat1Val.split(",")[1]);
		            	double lat2Lat = Double.parseDouble(lat2Val.split(",")[0]);
		            	double lat2Lng = Double.parseDouble(lat2Val.split(",")[1]);
		            	double lat3Lat = Double.parseDouble(lat3Val.split(",")[0]);
		            	double lat3Lng = Double.parseDouble(lat3Val.split(",")[1]);
		            	double lat4Lat = Double.parseDouble(lat4Val.split(",")[0]);
		            	double lat4Lng = Double.parseDouble(lat4Val.split(",")[1]);
		            	
		            	// The existing Location objects are updated in place, then reordered and
		            	// used to recompute travelDistance, which the table builders at the end of
		            	// this method read.
		            	Location corner0 = cornerCoords[0];
		            	corner0.setLatitude(lat1Lat);
		            	corner0.setLongitude(lat1Lng);
		            	cornerCoords[1].setLatitude(lat2Lat);
		            	cornerCoords[1].setLongitude(lat2Lng);
		            	cornerCoords[2].setLatitude(lat3Lat);
		            	cornerCoords[2].setLongitude(lat3Lng);
		            	cornerCoords[3].setLatitude(lat4Lat);
		            	cornerCoords[3].setLongitude(lat4Lng);
		            	
		            	reorderCornerCoordsAndDefineFlags(cornerCoords);
		            	calculateTravelDistance();
					} catch (NumberFormatException e) {
						
					}
				}
			}
			
			// Relay aliases are replaced only when the reading contains them.
			String aux1 = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kAux1Alias));
			if(aux1 != null)
				relay1.alias = aux1;
			
			String aux2 = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kAux2Alias));
			if(aux2 != null)
				relay2.alias = aux2;
			
			try{
				panelFlowRate=Integer.parseInt(getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kPanelFlowRate)));
			}
			catch (NumberFormatException e){
				
			}
			catch (NullPointerException e){
				
			}
			
			// Flags in this block are true only for the exact text "1".
			String hasCC = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kHasCruiseControl));
			if ("1".equals(hasCC))
				hasCruiseControl=true;
			else
				hasCruiseControl=false;
			
			String CC = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kCruiseControl));
			if ("1".equals(CC))
				cruiseControlEnabled=true;
			else
				cruiseControlEnabled=false;
			
			String activeCC = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kCruiseControlActive));
			if ("1".equals(activeCC))
				cruiseControlActive=true;
			else
				cruiseControlActive=false;
			
			SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
			
			format.setTimeZone(timezone);
			
			String s = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kCruiseControlStartDate));
			// A date that fails to parse only prints a stack trace and keeps the previous date.
			if (s != null){
				try {
					cruiseControlStartDate=format.parse(s);
				} catch (ParseException e) {
		        	e.printStackTrace();
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }
			}
			
			s = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kCruiseControlEndDate));
			if (s != null){
				try {
					cruiseControlEndDate=format.parse(s);
				} catch (ParseException e) {
		        	e.printStackTrace();
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }
			}
			 
			try{
				// Double.parseDouble throws NullPointerException for a missing value, caught
				// below, so missing angles, hours and percent keep their previous values.
				cruiseControlStartAngle=Double.parseDouble(getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kCruiseControlStartAngle)));
			}
			catch (NumberFormatException e){
				
			}
			catch (NullPointerException e){
				
			}
			
			try{
				cruiseControlEndAngle=Double.parseDouble(getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kCruiseControlEndAngle)));
			}
			catch (NumberFormatException e){
				
			}
			catch (NullPointerException e){
				
			}
			
			try{
				cruiseControlHours=Double.parseDouble(getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kCruiseControlHours)));
			}
			catch (NumberFormatException e){
				
			}
			catch (NullPointerException e){
				
			}
			
			try{
				cruiseControlPercent=Double.parseDouble(getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kCruiseControlPercent)));
			}
			catch (NumberFormatException e){
				
			}
			catch (NullPointerException e){
				
			}
			
			String hasEndCfg=getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kHasEndgunConfig));
			if ("1".equals(hasEndCfg))
				hasEndgunConfig=true;
			else
				hasEndgunConfig=false;
		
			String asr = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kCVPAutoRevStop));
			try
			{
				// A missing value fails Integer.parseInt with NumberFormatException too, so
				// missing and malformed values both disable the option.
				int val=Integer.parseInt(asr);
				autoRevStop=RenraRenApplication.autoStopRevOption.assignAutoStopRevOption(val, -1.0);
			}
			catch( NumberFormatException ex )
			{
				autoRevStop = RenraRenApplication.autoStopRevOption.AUTO_STOP_REV_DISABLED;
			}
			
			String arst = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kCVPAutoRestartDelay));
			try
			{
				// A missing or malformed delay keeps the previous value.
				autoRestartDelay=Integer.parseInt(arst);
			}
			catch( NumberFormatException ex )
			{
				//ignore it
			}
			
			String arss = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kCVPAutoRestartSetting));
			try
			{
				int val=Integer.parseInt(arss);
				this.autoRestart=RenraRenApplication.autoRestartSetting.assignAutoRestartSetting(val);
			}
			catch( NumberFormatException ex )
			{
				autoRestart = RenraRenApplication.autoRestartSetting.AUTO_RESTART_DISABLED;
			}
			
			String ppdly = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kCVPPresDelay));
			try
			{
				pressureDelay=Integer.parseInt(ppdly);
			}
			catch( NumberFormatException ex )
			{
				//ignore it
			}
			
			String pplmt = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kCVPPresLimit));
			try
			{
				pressureLowerLimit=Integer.parseInt(pplmt);
			}
			catch( NumberFormatException ex )
			{
				//ignore it
			}
			
			String hasEnd = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kHasEndgun));
			// One key yields two exclusive flags: "1" means endgun control, "2" endgun display
			// only, anything else neither.
			if ("1".equals(hasEnd))
				hasEndgunControl=true;
			else
				hasEndgunControl=false;
			if ("2".equals(hasEnd))
				hasEndgunDisplay=true;
			else
				hasEndgunDisplay=false;
			
			String hasEnd2 = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kHasWideBoundary));
			if ("1".equals(hasEnd2))
				hasEndgun2Control=true;
			else
				hasEndgun2Control=false;
			
			String hasEnd3 = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kHasEndgun3));
			if ("1".equals(hasEnd3))
				hasEndgun3Control=true;
			else
				hasEndgun3Control=false;
			
			String hasEnd4 = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kHasEndgun4));
			if ("1".equals(hasEnd4))
				hasEndgun4Control=true;
			else
				hasEndgun4Control=false;
			
			String hasAux1 = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kHasAux1Control));
			if ("1".equals(hasAux1))
				hasAuxRelay1Control=true;
			else
				hasAuxRelay1Control=false;
			
			String hasAux2 = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kHasAux2Control));
			if ("1".equals(hasAux2))
				hasAuxRelay2Control=true;
			else
				hasAuxRelay2Control=false;
			
			// Order matters: sensors, commands, load control, faults and notes read the same map,
			// and the table builders come last because their field-end stops use lateral and
			// travelDistance and their rates use minRate, all settled above.
			assignAnalogSensors();
			assignDigitalSensors();
			assignLinkedCLs();
			assignFiveCmds();
			assignTimedCmds();
			assignActiveCmds();
			assignLoadControlProperties(tempFastReadingValues);
			assignFaults();
			assignNotes();
			
			initSpeedTables();
			initEndgunTables();
			initWideBoundaryTables();
			initAuxRelayTables();
			
			assignLinkedCLs();
		}
	}
	
	/**
	 * Rebuilds analogSensors with numAnalogInputs sensors numbered from 1, reading keys such as
	 * "an1sel", "an1val", "an1alias", "an1trlo" and "an1trhi".
	 */
	@Override
	public void assignAnalogSensors(){
		//make it the max analog inputs on the panel
		analogSensors = new AnalogSensor[RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE];

		
		//resize the analog object array to the proper size
		analogSensors = new AnalogSensor[numAnalogInputs];
			
		int i=0;
		// One pass per input; the array was sized to numAnalogInputs, so that count must be set
		// before this runs.
		while (i<numAnalogInputs){
			AnalogSensor a1=new AnalogSensor(context, i+1);
			
			String aType="";
			int analogType=0;
			String aValue="";
			String aLabel="";
			String trigLo="";
			String trigHi="";
			
			//get the analog type
            aType="an" + (i+1) + "sel";
            aType=getValueForSubstringKey(tempFastReadingValues, aType);
            
            try{
            	// A missing or malformed type leaves 0, which assignAnalogSensorType then maps.
            	analogType=Integer.parseInt(aType);
            }
            catch (NumberFormatException e){
            	
            }
            a1.type=assignAnalogSensorType(analogType);
            
            	//get the analog value
            	aValue = "an" + (i+1) + "val";
				aValue = getValueForSubstringKey(tempFastReadingValues, aValue);
				
            	// An empty or missing value gives a reading of 0.0.
            	if (aValue != null && !aValue.equals("")){
            		String [] valueArray;
            		
            		//Check to see if the analog sensor value should be treated like a tank monitor
            		if( a1.type == RenraRenApplication.analogSensorType.ANALOG_TANK_MONITOR || a1.type == RenraRenApplication.analogSensorType.ANALOG_ROCHESTER_R3D )
            		{
            			// These two sensor types send "temperature,depth,gallons"; missing
            			// trailing parts and bad numbers become 0.0, so "61.2,3.5" gives
            			// temperature 61.2, depth 3.5 and gallons 0.0.
            			valueArray = aValue.split(",");
            			
            			double temperature = 0.0;
            			double depth = 0.0;
            			double gallons = 0.0;
            			
            			//the first element is the temperature
            			if( valueArray.length > 0 )
            			{
            				try
            				{
            					temperature = Double.parseDouble(valueArray[0]);
            				}
            				catch( NumberFormatException ex )
            				{
            					//ignore it
            				}
            			}
            			
            			//the second element is the depth
            			if( valueArray.length > 1 )
            			{
            				try
            				{
            					depth = Double.parseDouble(valueArray[1]);
            				}
            				catch( NumberFormatException ex )
            				{
            					//ignore it
            				}
            			}
            			
            			//the third element is the gallons
            			if( valueArray.length > 2 )
            			{
            				try
            				{
            					gallons = Double.parseDouble(valueArray[2]);
            				}
            				catch( NumberFormatException ex )
            				{
            					//ignore it
            				}
            			}
            			
            			// A three-element array replaces the sensor's current values for these
            			// types.
            			a1.currentValues = new double[3];
            			a1.currentValues[0] = temperature;
            			a1.currentValues[1] = depth;
            			a1.currentValues[2] = gallons;
            		}
            		else
            		{
            			//not a tank monitor, so only the leading number is used
            			valueArray = aValue.split(" ");
                		
                		//The first element is the value
                		String tempValue = valueArray[0];
                		// Only the number before the first space is used: "72.5 F" gives 72.5, and
                		// text that is not a number gives 0.0.
                		double value = 0.0;
                		
                		try
                		{
                			value = Double.parseDouble(tempValue);
                		}
                		catch(NumberFormatException ex)
                		{
                			//ignore it
                		}
                		
                		//the second element is the units. not needed
                		
            			a1.currentValues[0] = value;
            		}
            	}
            	else{
            		a1.currentValues[0] = 0.0;
            	}
            	
                //get label
                aLabel = "an" + (i+1) + "alias";
                aLabel = getValueForSubstringKey(tempFastReadingValues, aLabel);
                
                if (aLabel != null && !aLabel.equals("")){
                	a1.alias=aLabel;
                }
                else {
                	// Unnamed inputs get the analog title resource followed by the input number.
                	a1.alias = context.getResources().getString(R.string.analog_title) + " " + (i+1);
                }
                
            	//get trigger low
                trigLo = "an" + (i+1) + "trlo";
                trigLo = getValueForSubstringKey(tempFastReadingValues, trigLo);
                
                // Triggers keep their constructor values when missing or malformed.
                if (trigLo != null && !trigLo.equals("")){
                	try{
                		a1.lowTrigger=Double.parseDouble(trigLo);
                	}
                	catch (NumberFormatException e){
                		
                	}
                }
                
            	//get trigger high
                trigHi = "an" + (i+1) + "trhi";
                trigHi = getValueForSubstringKey(tempFastReadingValues, trigHi);
                
                if (trigHi != null && !trigHi.equals("")){
                	try{
                		a1.highTrigger=Double.parseDouble(trigHi);
                	}
                	catch (NumberFormatException e){
                		
                	}
                }
            
            analogSensors[i]=a1;
            i++;
		}
	}

    /**
     * Rebuilds digitalSensors with numDigitalInputs sensors from keys made of "dig", the input
     * number and a suffix; flow meter inputs get a FlowMeter so the flow-specific fields below
     * exist.
     */
    @Override
    public void assignDigitalSensors() {
        digitalSensors = new DigitalSensor[numDigitalInputs];
        for (int i = 0; i < numDigitalInputs; i++) {
            String selectedTypeKey = "dig" + (i + 1) + "sel";
            String selectedTypeStr = getValueForSubstringKey(tempFastReadingValues, selectedTypeKey);
            Integer selectedTypeInt;
            try {
                // Integer.parseInt throws NumberFormatException for null as well, so a missing
                // selection becomes type 0.
                selectedTypeInt = Integer.parseInt(selectedTypeStr);
            } catch (NumberFormatException nfe) {
                selectedTypeInt = 0;
            }

            RenraRenApplication.digitalSensorType selectedType = assignDigitalSensorType(selectedTypeInt);
            DigitalSensor sensor;
            if (selectedType == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
                sensor = new FlowMeter(context, i + 1);
            } else {
                sensor = new DigitalSensor(context, i + 1);
            }
            sensor.setType(selectedType);

            // The raw reading sits under "dig" plus the number with no suffix; missing or empty
            // readings are treated as "0".
            String currentValueKey = "dig" + (i + 1);
            String currentValue = getValueForSubstringKey(tempFastReadingValues, currentValueKey);
            if ((currentValue == null) || (currentValue.equals(""))) {
                currentValue = "0";
            }

            if (sensor.type == RenraRenApplication.digitalSensorType.DIGITAL_DAVIS_WIND_SPEED) {
                sensor.currentValues = new double[2];
                try {
                    // The value is space-separated and only tokens 1 and 3 are used: "a 5.2 b 9.8"
                    // gives gust 9.8 in slot 0 and speed 5.2 in slot 1; a shorter value zeros
                    // both.
                    double currentWindGust = Double.parseDouble(currentValue.split(" ")[3]);
                    double currentWindSpeed= Double.parseDouble(currentValue.split(" ")[1]);
                    sensor.currentValues[0] = currentWindGust;
                    sensor.currentValues[1] = currentWindSpeed;
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException nfe) {
                    sensor.currentValues[0] = 0;
                    sensor.currentValues[1] = 0;
                }
            } else if (sensor.type == RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET) {
                sensor.currentValues = new double[3];
                // Rain values come from fixed keys that are not tied to the input number.
                String currentRainKey = context.getString(R.string.kVPCurrRain);
                String currentRainStr = getValueForSubstringKey(tempFastReadingValues, currentRainKey);
                try {
                    double currentRain = Double.parseDouble(currentRainStr);
                    sensor.currentValues[0] = currentRain;
                } catch (NumberFormatException | NullPointerException nfe) {
                    sensor.currentValues[0] = 0;
                }

                String todayRainKey = context.getString(R.string.kVPDayRain);
                String todayRainStr = getValueForSubstringKey(tempFastReadingValues, todayRainKey);
                try {
                    double todayRain = Double.parseDouble(todayRainStr);
                    sensor.currentValues[1] = todayRain;
                } catch (NumberFormatException | NullPointerException nfe) {
                    sensor.currentValues[1] = 0;
                }

                String yesterdayRainKey = context.getString(R.string.kVPYtdRain);
                String yesterdayRainStr = getValueForSubstringKey(tempFastReadingValues, yesterdayRainKey);
                try {
                    double yesterdayRain = Double.parseDouble(yesterdayRainStr);
                    sensor.currentValues[2] = yesterdayRain;
                } catch (NumberFormatException | NullPointerException nfe) {
                    sensor.currentValues[2] = 0;
                }
            } else if (sensor.type == RenraRenApplication.digitalSensorType.DIGITAL_ET_GAGE) {
                sensor.currentValues = new double[3];
                // ET values likewise come from fixed keys, not per-input ones.
                String currentETKey = context.getString(R.string.kCurrET);
                String currentETStr = getValueForSubstringKey(tempFastReadingValues, currentETKey);
                try {
                    double currentET = Double.parseDouble(currentETStr);
                    sensor.currentValues[0] = currentET;
                } catch (NumberFormatException nfe) {
                    sensor.currentValues[0] = 0;
                }

                String todayETKey = context.getString(R.string.kDayET);
                String todayETStr = getValueForSubstringKey(tempFastReadingValues, todayETKey);
                try {
                    double todayET = Double.parseDouble(todayETStr);
                    sensor.currentValues[1] = todayET;
                } catch (NumberFormatException nfe) {
                    sensor.currentValues[1] = 0;
                }

                String yesterdayETKey = context.getString(R.string.kYTDET);
                String yesterdayETStr = getValueForSubstringKey(tempFastReadingValues, yesterdayETKey);
                try {
                    double yesterdayET = Double.parseDouble(yesterdayETStr);
                    sensor.currentValues[2] = yesterdayET;
                } catch (NumberFormatException nfe) {
                    sensor.currentValues[2] = 0;
                }
            } else if (sensor.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
                FlowMeter meter = (FlowMeter) sensor;
                // The flow rate also comes from a fixed key rather than one numbered per input.
                String currentFlowKey = context.getString(R.string.kVPGpm);
                String currentFlowStr = getValueForSubstringKey(tempFastReadingValues, currentFlowKey);
                try {
                    double currentFlow = Double.parseDouble(currentFlowStr);
                    sensor.currentValues[0] = currentFlow;
                } catch (NumberFormatException nfe) {
                    sensor.currentValues[0] = 0;
                }

                // "digNm" picks the meter kind; an unparseable number keeps the meter's current
                // kind.
                String flowTypeKey = "dig" + (i + 1) + "m";
                String flowTypeStr = getValueForSubstringKey(tempFastReadingValues, flowTypeKey);

                if (flowTypeStr != null) {
                    try {
                        RenraRenApplication.flowMeterType flowType = meter.assignFlowMeterType(Integer.parseInt(flowTypeStr));
                        meter.setFlowMeterType(flowType);
                    } catch (NumberFormatException ignored) { }
                }

                String optionalValueKey = "dig" + (i + 1) + "v";
                String optionalValueStr = getValueForSubstringKey(tempFastReadingValues, optionalValueKey);
                if (optionalValueStr != null) {
                    // This meter kind stores two integers from "K,LF": "10,3" gives 10 and 3, and
                    // a value without a comma sets only the first.
                    if (meter.flowType == RenraRenApplication.flowMeterType.FLOW_MCCROMETER) {
                        String[] optionalValueSplit = optionalValueStr.split(",");
                        try {
                            int K = Integer.parseInt(optionalValueSplit[0]);
                            meter.optionalValues[0] = K;

                            if (optionalValueSplit.length > 1) {
                                int LF = Integer.parseInt(optionalValueSplit[1]);
                                meter.optionalValues[1] = LF;
                            }
                        } catch (NumberFormatException ignored) { }
                    } else {
                        // Other kinds store one Double, which sendNewAPIMainConfig later reads
                        // through Number.
                        try {
                            double optionalValueDouble = Double.parseDouble(optionalValueStr);
                            meter.optionalValues[0] = optionalValueDouble;
                        } catch (NumberFormatException ignored) { }
                    }
                }
            } else {
                // Other sensor types keep only the leading number, dropping anything after the
                // first space.
                String valueNoCpsOrTimestamp = currentValue.split(" ")[0];
                try {
                    double reading = Double.parseDouble(valueNoCpsOrTimestamp);
                    sensor.currentValues[0] = reading;
                } catch (NumberFormatException nfe) {
                    sensor.currentValues[0] = 0;
                }
            }

            boolean useCPSUnits = false;
            String cpsKey = "dig" + (i + 1) + "cps";
            String cpsStr = getValueForSubstringKey(tempFastReadingValues, cpsKey);
            if (cpsStr != null) {
                if (cpsStr.equals("1")) {
                    useCPSUnits = true;
                }
            }

            // The counts-per-second flag always goes into the last optionalValues slot, where both
            // config senders read it back.
            int cpsIndex = sensor.optionalValues.length - 1;
            sensor.optionalValues[cpsIndex] = useCPSUnits;

            String aliasKey = "dig" + (i + 1) + "alias";
            String aliasStr = getValueForSubstringKey(tempFastReadingValues, aliasKey);

            // Unnamed inputs get the digital title resource plus the input number.
            if ((aliasStr == null) || (aliasStr.equals(""))) {
                aliasStr = context.getResources().getString(R.string.digital_title) + " " + (i + 1);
            }
            sensor.alias = aliasStr;

            digitalSensors[i] = sensor;
        }
    }

    /**
     * Adds entries to linkedCLs from numbered keys: for linked unit i, "serial:i" and "alias:i",
     * and for its relay j keys such as "r2alias:i" or "r2sel:i". Entries are added or replaced,
     * never removed.
     */
    @Override
    public void assignLinkedCLs() {
        String numLinkedCLsKey = context.getString(R.string.kNumLinkedCLs);
        String numLinkedCLsStr = getValueForSubstringKey(tempFastReadingValues, numLinkedCLsKey);
        int numLinkedCLs = 0;

        try {
            numLinkedCLs = Integer.parseInt(numLinkedCLsStr);
        } catch (NumberFormatException ignored) { }

        for (int i = 0; i < numLinkedCLs; i++) {
            String serialKey = "serial:" + i;
            String serialStr = getValueForSubstringKey(tempFastReadingValues, serialKey);

            if (serialStr != null) {
                String aliasKey = "alias:" + i;
                String aliasStr = getValueForSubstringKey(tempFastReadingValues, aliasKey);

                // Each list holds the unit alias first and then one Relay per named relay;
                // sendPendingCommands reads this layout by skipping element 0.
                ArrayList items = new ArrayList();
                items.add(aliasStr);

                for (int j = 1; j <= 4; j++) {
                    String relayAliasKey = "r" + j + "alias:" + i;
                    String relayAliasStr = getValueForSubstringKey(tempFastReadingValues, relayAliasKey);

                    // Relays without an alias are left out entirely.
                    if (relayAliasStr != null && !relayAliasStr.equals("")) {
                        String relayDisableKey = "r" + j + "disable:" + i;
                        String relayDisableStr = getValueForSubstringKey(tempFastReadingValues, relayDisableKey);

                        String relayMomentaryKey = "r" + j + "mo:" + i;
                        String relayMomentaryStr = getValueForSubstringKey(tempFastReadingValues, relayMomentaryKey);

                        String relayTypeKey = "r" + j + "sel:" + i;
                        String relayTypeStr = getValueForSubstringKey(tempFastReadingValues, relayTypeKey);

                        int relayType = 0;
                        try {
                            relayType = Integer.parseInt(relayTypeStr);
                        } catch (NumberFormatException | NullPointerException ignored) { }

                        Relay relay = new Relay();
                        relay.alias = relayAliasStr;
                        relay.disabledFlag = "1".equals(relayDisableStr);
                        relay.momentaryFlag = "1".equals(relayMomentaryStr);
                        relay.commandType = RenraRenApplication.relayCommandType.assignRelayCommandType(relayType);
                        relay.relayNum = j;
                        relay.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;

                        items.add(relay);
                    }
                }
                // A linked unit with no named relay is not stored.
                if (items.size() > 1)  {
                    linkedCLs.put(serialStr, items);
                }
            }
        }
    }

    /**
     * Rebuilds fiveCmds from up to five slots of the last-commands block, keyed as the block key,
     * a part name and the slot number 0 to 4.
     */
    @Override
    public void assignFiveCmds() {
        fiveCmds = new ArrayList<>();

        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
        df.setTimeZone(timezone);

        for (int i = 0; i < 5; i++) {
            String commandKey = context.getString(R.string.kLastCmds) + ":" + context.getString(R.string.kCommandPrefix) + ":" + i;
            String timeKey = context.getString(R.string.kLastCmds) + ":time:" + i;
            String statusKey = context.getString(R.string.kLastCmds) + ":ack:" + i;

            String commandString = getValueForSubstringKey(tempFastReadingValues, commandKey);
            String timeString = getValueForSubstringKey(tempFastReadingValues, timeKey);
            String statusString = getValueForSubstringKey(tempFastReadingValues, statusKey);

            // A slot is kept only when command text, time and status are all present and
            // non-empty.
            if ((commandString != null) && (timeString != null) && (statusString != null) &&
                    !commandString.isEmpty() && !timeString.isEmpty() && !statusString.isEmpty()) {
                Command newCommand = new Command();
                newCommand.text = commandString;
                try {
                    // A time that fails to parse leaves the command without a time, but it is
                    // still added.
                    newCommand.time = df.parse(timeString);
                } catch (ParseException pe) { }
                newCommand.status = getCommandStatus(statusString);

                fiveCmds.add(newCommand);
            }
        }
    }

    /**
     * Rebuilds timedCommands from the timed-command block and keeps only start and stop commands
     * still ahead: a past command is dropped unless it repeats, in which case it moves to its next
     * run time.
     */
    public void assignTimedCmds() {
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
        df.setTimeZone(timezone);

        ArrayList timedCommandsFromReading = new ArrayList<>();
        // The new list is assigned before filling, so earlier entries are gone even if parsing
        // stops early.
        timedCommands = timedCommandsFromReading;

        String numTimedCmdsKey = context.getString(R.string.kNumTimedCmds);
        String numTimedCmdsStr = getValueForSubstringKey(tempFastReadingValues, numTimedCmdsKey);
        int numTimedCmds = 0;

        try {
            numTimedCmds = Integer.parseInt(numTimedCmdsStr);
        } catch (NumberFormatException ignored) { }

        for (int i = 0; i < numTimedCmds; i++) {
            String commandKey = context.getString(R.string.kTimedCmds) + ":msg:" + i;
            String commandStr = getValueForSubstringKey(tempFastReadingValues, commandKey);

            if (commandStr != null) {
                TimedCommand timedCommand = new TimedCommand();

                String idKey = context.getString(R.string.kTimedCmds) + ":id:" + i;
                String cmdId = getValueForSubstringKey(tempFastReadingValues, idKey);
                int identifier = 0;
                try {
                    identifier = Integer.parseInt(cmdId);
                } catch (NumberFormatException nfe) { }

                String timeKey = context.getString(R.string.kTimedCmds) + ":time:" + i;
                String timeStr = getValueForSubstringKey(tempFastReadingValues, timeKey);

                String typeKey = context.getString(R.string.kTimedCmds) + ":type:" + i;
                String typeStr = getValueForSubstringKey(tempFastReadingValues, typeKey);

                try {
                    int type = Integer.parseInt(typeStr);
                    // Any number but the always code counts as once; an unparseable type leaves
                    // frequency as the TimedCommand constructor set it.
                    if (type == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS.toInt()) {
                        timedCommand.frequency = RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS;
                    } else {
                        timedCommand.frequency= RenraRenApplication.commandFrequency.FREQUENCY_ONCE;
                    }
                } catch (NumberFormatException nfe) { }

                String daysKey = context.getString(R.string.kTimedCmds) + ":days:" + i;
                String daysStr = getValueForSubstringKey(tempFastReadingValues, daysKey);
                int days = 0;
                try {
                    days = Integer.parseInt(daysStr);
                } catch (NumberFormatException ignored) { }

                timedCommand.days = days;

                // Start is tested before Stop, so a message containing both words is treated as a
                // start command.
                if (commandStr.contains("Start") || commandStr.contains("START")) {    //can check by all upper and all lower
                    timedCommand.identifier = identifier;
                    timedCommand.type = RenraRenApplication.pendingCommandType.PC_START_NOW;
                    // FORWARD_DRY is the default side; the words found below change it only for a
                    // forward or reverse plus dry or wet pair, and forward wins when both
                    // directions appear.
                    timedCommand.startSide = RenraRenApplication.startSideType.FORWARD_DRY;

                    boolean forward = false;
                    if (commandStr.contains("FWD") || commandStr.contains("Fwd") || commandStr.contains("FORWARD") || commandStr.contains("Forward")) {
                        forward = true;
                    }
                    boolean reverse = false;
                    if (commandStr.contains("REV") || commandStr.contains("Rev") || commandStr.contains("REVERSE") || commandStr.contains("Reverse")) {
                        reverse = true;
                    }
                    boolean dry = false;
                    if (commandStr.contains("DRY") || commandStr.contains("Dry")) {
                        dry = true;
                    }
                    boolean wet = false;
                    if (commandStr.contains("WET") || commandStr.contains("Wet")) {
                        wet = true;
                    }
                    if (forward && dry) {
                        timedCommand.startSide = RenraRenApplication.startSideType.FORWARD_DRY;
                    } else if (reverse && dry) {
                        timedCommand.startSide = RenraRenApplication.startSideType.REVERSE_DRY;
                    } else if (forward && wet) {
                        timedCommand.startSide = RenraRenApplication.startSideType.FORWARD_WET;
                    } else if (reverse && wet) {
                        timedCommand.startSide = RenraRenApplication.startSideType.REVERSE_WET;
                    }

                    // A start without a time is never added.
                    if (timeStr != null) {
                        try {
                            Date time = df.parse(timeStr);
                            timedCommand.time = time;
                            // Past one-time commands are dropped; past repeating ones take the
                            // time from getNextExecutionTimeForCommand.
                            if (time.after(new Date())) {
                                timedCommands.add(timedCommand);
                            } else {
                                if (timedCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
                                    Date nextExecution = getNextExecutionTimeForCommand(timedCommand);
                                    timedCommand.time = nextExecution;
                                    timedCommands.add(timedCommand);
                                }
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (commandStr.contains("Stop") || commandStr.contains("STOP")) {    //can check by all upper and all lower
                    timedCommand.identifier = identifier;
                    timedCommand.type = RenraRenApplication.pendingCommandType.PC_STOP_NOW;

                    try {
                        // df.parse(null) throws NullPointerException, caught by the general catch
                        // below, so a stop without a time is dropped as well.
                        Date executionTime = df.parse(timeStr);
                        if (executionTime.after(new Date())) {
                            timedCommand.time = executionTime;
                            timedCommands.add(timedCommand);
                        } else {
                            if (timedCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
                                Date nextExecution = getNextExecutionTimeForCommand(timedCommand);
                                timedCommand.time = nextExecution;
                                timedCommands.add(timedCommand);
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void assignActiveCmds() {
        activeCmds = new ArrayList();
        String numActiveCmdsKey = context.getString(R.string.kNumActiveCmds);
        String numActiveCmdsStr = getValueForSubstringKey(tempFastReadingValues, numActiveCmdsKey);
        // With the count missing the list stays empty; a malformed count stops before the loop
        // starts.
        if (numActiveCmdsStr != null) {
            try {
                int numActiveCmds = Integer.parseInt(numActiveCmdsStr);
                for (int i = 0; i < numActiveCmds; i++) {

                    String activeCmdKey = context.getString(R.string.kActiveCmdPrefix) + ":" + context.getString(R.string.kCommandPrefix) + ":" + i;
                    String activeCmdStr = getValueForSubstringKey(tempFastReadingValues, activeCmdKey);

                    if (activeCmdStr != null) {
                        Command activeCmd = new Command();
                        activeCmd.text = activeCmdStr;
                        activeCmds.add(activeCmd);
                    }
                }
            } catch (NumberFormatException nfe) { }
        }
    }

    /**
     * Rebuilds faults as plain strings from the fault count and the fault key plus index.
     */
    public void assignFaults() {
        faults = new ArrayList<String>();
        String numFaultsKey = context.getString(R.string.kNumFaults);
        String numFaultsStr = getValueForSubstringKey(tempFastReadingValues, numFaultsKey);
        // Missing entries within the count are skipped, so the list can be shorter than the count.
        if (numFaultsStr != null) {
            try {
                int numFaults = Integer.parseInt(numFaultsStr);
                for (int i = 0; i < numFaults; i++) {
                    String faultKey = context.getString(R.string.kFault) + ":" + i;
                    String faultStr = getValueForSubstringKey(tempFastReadingValues, faultKey);
                    if (faultStr != null) {
                        faults.add(faultStr);
                    }
                }
            } catch (NumberFormatException nfe) { }
        }
    }

    /**
     * Rebuilds notes from the notes block, reading text, time and author for each index up to the
     * count.
     */
    public void assignNotes() {
        notes = new ArrayList();
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
        df.setTimeZone(timezone);
        String numNotesKey = context.getString(R.string.kNumNotes);
        String numNotesStr = getValueForSubstringKey(tempFastReadingValues, numNotesKey);
        if (numNotesStr != null) {
            int numNotes = 0;
            try {
                numNotes = Integer.parseInt(numNotesStr);
            } catch (NumberFormatException nfe) { }
            for (int i = 0; i < numNotes; i++) {
                String textKey = "notes:" + context.getString(R.string.kBody) + ":" + i;
                String timeKey = "notes:" + context.getString(R.string.kTimestamp) + ":" + i;
                String nameKey = "notes:" + context.getString(R.string.kNoteby) + ":" + i;
                String textStr = getValueForSubstringKey(tempFastReadingValues, textKey);
                String timeStr = getValueForSubstringKey(tempFastReadingValues, timeKey);
                String nameStr = getValueForSubstringKey(tempFastReadingValues, nameKey);
                // A note needs text and time; the author is optional, and an unparseable time
                // still keeps the note.
                if ((textStr != null) && (timeStr != null)) {
                    Note note = new Note();
                    note.text = textStr;
                    try {
                        note.time = df.parse(timeStr);
                    } catch (ParseException pe) { }
                    if (nameStr != null) {
                        note.name = nameStr;
                    }
                    notes.add(note);
                }
            }
        }
    }

	/**
	 * Builds one speed table from an XML reply. updatingPreference true marks it active and leaves
	 * currentTable alone; false leaves the active numbers and makes it the app's currentTable.
	 */
	public void assignSpeedTable(HashMap<String, String> theXMLTree, boolean updatingPreference) {
		int i;
		SpeedTable tempTable;	// This is the table we're going to fill.

		// Start figuring out the table.
		// First, what's the SELECTED table?
        String theTableSelection = this.getValueForSubstringKey(theXMLTree, context.getString(R.string.kSpeedSel));
        int theID = 0;
        try {
            // A missing or malformed selection gives table 0.
            theID = Integer.parseInt(theTableSelection);
        } catch (NumberFormatException e) {
            // next line makes it a default value on exception
            theID = 0;
        }

		// Now we know the id number of the table we're working on.  So initialize the tempTable with the theID

        int numEntries = RenraRenApplication.COMMANDER_VP_BIG_SPEED_TABLE_SIZE;

		// now let's check if we have a standardized length.

        String theSize = this.getValueForSubstringKey(theXMLTree, context.getString(R.string.kSpeedSize));

        if (theSize != null) {
            try {
                numEntries = Integer.parseInt(theSize);
            } catch (NumberFormatException e) {
                numEntries = RenraRenApplication.COMMANDER_VP_BIG_SPEED_TABLE_SIZE;
            }
        }
        // verify that what we got is between the allowable extremes
        if((numEntries < RenraRenApplication.COMMANDER_VP_BIG_SPEED_TABLE_SIZE) ||   (numEntries > RenraRenApplication.COMMANDER_VP_MAX_BIG_SPEED_TABLE_SIZE)) {
            numEntries = RenraRenApplication.COMMANDER_VP_BIG_SPEED_TABLE_SIZE;
        }

        tempTable = new SpeedTable(context, numEntries, theID);
		// And grab the optional stuff.


        String theDirection = this.getValueForSubstringKey(theXMLTree, context.getString(R.string.kSpeedDir));
        int tempDirection;

        tempDirection = -1;
        try {
            // A missing or malformed direction becomes -1 before setStatus maps it.
            tempDirection = Integer.parseInt(theDirection);
        } catch (NumberFormatException e) {
            tempDirection = -1;
        }



        tempTable.direction = RenraRenApplication.directionStatus.setStatus(tempDirection);

        if (updatingPreference) {
            // Only forward and reverse tables update the direction-specific active numbers.
            activeSpeedTable = theID;
            if(tempTable.direction == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
                activeFwdSpeedTable = theID;
            } else if(tempTable.direction == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                activeRevSpeedTable = theID;
            }
        }

		// Some tables have base rates, some don't.
		String theBaseBoolean = this.getValueForSubstringKey(theXMLTree, context.getString(R.string.kSpeedBase));
		// Only the exact text "1" marks a base-rate table.
		if ((theBaseBoolean != null) && (theBaseBoolean.equals("1"))) {
			tempTable.hasBaseRate = true;
		}
		else {
			tempTable.hasBaseRate = false;
		}

		// But if it's true, let's get the base rate itself.
		if (tempTable.hasBaseRate) {
			String baseRateToParse = this.getValueForSubstringKey(theXMLTree, context.getString(R.string.kSpeedBaserate));
			try {
				Double tempDouble = Double.parseDouble(baseRateToParse);
				tempTable.currentBaseRate = tempDouble;
			}
			catch (NumberFormatException e) {
				tempTable.currentBaseRate = 0.0;
			}
		}

		if (tempTable.hasBaseRate) {
			tempTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE;
		}
		else {
			tempTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE;
		}

		// Now we grab all the meat of the table itself.
		for (i = 0; i < numEntries; i++) {

			// Row keys use the speed table key followed by ":start:", ":stop:", ":base:" or the
			// depth key, and then the row number.
			String startSuffixedKey = this.getContext().getString(R.string.kSpdTable)+":start:"+i;
			String stopSuffixedKey = this.getContext().getString(R.string.kSpdTable)+":stop:"+i;
			String baseSuffixedKey = this.getContext().getString(R.string.kSpdTable)+":base:"+i;
			String rateSuffixedKey = this.getContext().getString(R.string.kSpdTable)+":"+ this.getContext().getString(R.string.kDepth)+":"+i;


			String theStartStringToParse = this.getValueForSubstringKey(theXMLTree, startSuffixedKey);
			String theStopStringToParse = this.getValueForSubstringKey(theXMLTree, stopSuffixedKey);
			String theBaseStringToParse = this.getValueForSubstringKey(theXMLTree, baseSuffixedKey);
			String theRateStringToParse = this.getValueForSubstringKey(theXMLTree, rateSuffixedKey);
            String theTmpVal = "0";

			// Missing values count as zero.
			if (theStartStringToParse == null) {
                theStartStringToParse = theTmpVal;
            }
			if (theStopStringToParse == null) {
                theStopStringToParse = theTmpVal;
            }
			if (theBaseStringToParse == null) {
                theBaseStringToParse = theTmpVal;
            }
			if (theRateStringToParse == null) {
                theRateStringToParse = theTmpVal;
            }

			if (theStartStringToParse != null) {
				try {
                    tempTable.starts[i] = Double.parseDouble(theStartStringToParse);
                }
				catch (NumberFormatException e) {
					tempTable.starts[i] = 0.0;
				}
			}
			if (theStopStringToParse != null) {
				try {
                 	tempTable.stops[i] = Double.parseDouble(theStopStringToParse);
				}
				catch (NumberFormatException e) {
					tempTable.stops[i] = 0.0;
				}
			}
			if (theBaseStringToParse != null) {
				try {
					Double tempDouble = Double.parseDouble(theBaseStringToParse);
					tempTable.bases[i] = tempDouble;
				}
				catch (NumberFormatException e) {
					tempTable.bases[i] = 0.0;
				}
			}
			if (theRateStringToParse != null) {
				try {
                    // Table 7 holds speeds; the others hold rates.
                    if(theID == 7) {
                        tempTable.speeds[i] = Double.parseDouble(theRateStringToParse);
                        tempTable.rates[i] = getRateForSpeed(tempTable.speeds[i]);
                    } else {
                        tempTable.rates[i] = Double.parseDouble(theRateStringToParse);
                        tempTable.speeds[i] = getSpeedForRate(tempTable.rates[i]);
                    }
				}
				catch (NumberFormatException e) {
					tempTable.rates[i] = 0.0;
                    tempTable.speeds[i] = 0.0;
				}
			}
		}

		// If the table was named, then we'll establish the table name.  Otherwise, leave it alone.
		// The name arrives base64 encoded.
		String theTableName = this.getValueForSubstringKey(theXMLTree, context.getString(R.string.kSpeedName)+":"+ theID);
		// Empty or missing names leave the table's default name.
		if ((theTableName != null) && (!theTableName.equals(""))) {
			tempTable.name = new String(Base64.decode(theTableName, Base64.DEFAULT));
		}

		// Store it in the master array.
        this.updateSpeedTableArray(tempTable);
        // A table fetched on request, rather than as a preference, becomes the app's currentTable.
        if(!updatingPreference) {
            ((RenraRenApplication) context.getApplicationContext()).currentTable = tempTable;
        }
	}


	/**
	 * Builds an endgun 1 table from XML with the selected number and a fixed size; rows with
	 * missing values keep their defaults, and unparseable ones become 0.0.
	 */
	public void assignEndgunTable(HashMap<String, String> theXMLTree, boolean updatingPreference) {
		int i;
		EndgunTable tempTable;	// This is the table we're going to fill.


		// Start figuring out the table.
		// First, what's the SELECTED table?
        String theTableSelection = this.getValueForSubstringKey(theXMLTree, context.getString(R.string.kEgSelection));
        int theID = 0;
        try {
            theID = Integer.parseInt(theTableSelection);
        } catch (NumberFormatException e) {
            // next line makes it a default value on exception
            theID = 0;
        }

        // Endgun tables never take a size from the reply.
        int numEntries = RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE;

		// Now we know the id number of the table we're working on.  So initialize the tempTable with the theID

        tempTable = new EndgunTable(context, numEntries, theID);

        // The active endgun number changes only when the table is loaded as a preference.
        if (updatingPreference) {activeEndgunTable=theID;}

        tempTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN;

		// Now we grab all the meat of the table itself.
		for (i = 0; i < numEntries; i++) {

			String startSuffixedKey = this.getContext().getString(R.string.kEgTable)+":start:"+i;
			String stopSuffixedKey = this.getContext().getString(R.string.kEgTable)+":stop:"+i;



			String theStartStringToParse = this.getValueForSubstringKey(theXMLTree, startSuffixedKey);
			String theStopStringToParse = this.getValueForSubstringKey(theXMLTree, stopSuffixedKey);


			if (theStartStringToParse != null) {
				try {
                    Double dblTemp=Double.parseDouble(theStartStringToParse);
                    tempTable.starts[i] = dblTemp;
				}
				catch (NumberFormatException e) {
					tempTable.starts[i] = 0.0;
				}
			}
			if (theStopStringToParse != null) {
                try {
                    Double dblTemp=Double.parseDouble(theStopStringToParse);
                    tempTable.stops[i] = dblTemp;
                }
                catch (NumberFormatException e) {
                    tempTable.stops[i] = 0.0;
                }
			}

		}

		// If the table was named, then we'll establish the table name.  Otherwise, leave it alone.
		// The name arrives base64 encoded.
		if (tempTable.canEditName()) {
			// The name is read only when the table allows editing.
			String theTableName = this.getValueForSubstringKey(theXMLTree, context.getString(R.string.kEgName)+":"+ theID);
			if ((theTableName != null) && (!theTableName.equals(""))) {
				tempTable.name = new String(Base64.decode(theTableName, Base64.DEFAULT));
			}
		}

		// Store it in the master array.
		this.updateEndgunTableArray(tempTable);
        if(!updatingPreference)
            ((RenraRenApplication)(context.getApplicationContext())).currentTable=tempTable;


	}


	/**
	 * Same parse as assignEndgunTable with the wide boundary keys and the endgun 2 type; loaded as
	 * a preference it also sets activeEndgun2Table on a CommanderVP, which sendPendingCommands
	 * sends for the endgun 2 command.
	 */
	public void assignWideBoundaryTable(HashMap<String, String> theXMLTree, boolean updatingPreference) {
		int i;
		EndgunTable tempTable;	// This is the table we're going to fill.


		// Start figuring out the table.
		// First, what's the SELECTED table?
        String theTableSelection = this.getValueForSubstringKey(theXMLTree, context.getString(R.string.kWbSelection));
        int theID = 0;
        try {
            theID = Integer.parseInt(theTableSelection);
        } catch (NumberFormatException e) {
            // next line makes it a default value on exception
            theID = 0;
        }

        int numEntries = RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE;

		// Now we know the id number of the table we're working on.  So initialize the tempTable with the theID

        tempTable = new EndgunTable(context, numEntries, theID);

        if (updatingPreference) {
            activeWideBoundaryTable = theID;
            if(isCommanderVP()) {
                activeEndgun2Table = theID;
            }
        }

        tempTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2;

        // Now we grab all the meat of the table itself.
		for (i = 0; i < numEntries; i++) {

			String startSuffixedKey = this.getContext().getString(R.string.kWbTable)+":start:"+i;
			String stopSuffixedKey = this.getContext().getString(R.string.kWbTable)+":stop:"+i;



			String theStartStringToParse = this.getValueForSubstringKey(theXMLTree, startSuffixedKey);
			String theStopStringToParse = this.getValueForSubstringKey(theXMLTree, stopSuffixedKey);


			if (theStartStringToParse != null) {
				try {
                    Double dblTemp=Double.parseDouble(theStartStringToParse);
                    tempTable.starts[i] = dblTemp;
				}
				catch (NumberFormatException e) {
					tempTable.starts[i] = 0.0;
				}
			}
			if (theStopStringToParse != null) {
                try {
                    Double dblTemp=Double.parseDouble(theStopStringToParse);
                    tempTable.stops[i] = dblTemp;
                }
                catch (NumberFormatException e) {
                    tempTable.stops[i] = 0.0;
                }
			}

		}

		// If the table was named, then we'll establish the table name.  Otherwise, leave it alone.
		// The name arrives base64 encoded.
		if (tempTable.canEditName()) {
			String theTableName = this.getValueForSubstringKey(theXMLTree, context.getString(R.string.kWbName)+":"+ theID);
			if ((theTableName != null) && (!theTableName.equals(""))) {
				tempTable.name = new String(Base64.decode(theTableName, Base64.DEFAULT));
			}
		}

		// Store it in the master array.
		this.updateWideBoundaryTableArray(tempTable);
        if(!updatingPreference) {
            ((RenraRenApplication) context.getApplicationContext()).currentTable = tempTable;
        }

	}

	/**
	 * Endgun 2 is the wide boundary on this unit, so the call goes straight through.
	 */
	public void assignEndgun2Table(HashMap<String, String> theXMLTree, boolean updatingPreference) {

        assignWideBoundaryTable(theXMLTree, updatingPreference);
	}

	/**
	 * Endgun 3 counterpart of assignEndgunTable; loaded as a preference it sets
	 * activeEndgun3Table.
	 */
	public void assignEndgun3Table(HashMap<String, String> theXMLTree, boolean updatingPreference) {
		int i;
		EndgunTable tempTable;	// This is the table we're going to fill.


		// Start figuring out the table.
		// First, what's the SELECTED table?
        String theTableSelection = this.getValueForSubstringKey(theXMLTree, context.getString(R.string.kEg3Selection));
        int theID = 0;
        try {
            theID = Integer.parseInt(theTableSelection);
        } catch (NumberFormatException e) {
            // next line makes it a default value on exception
            theID = 0;
        }

        int numEntries = RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE;

		// Now we know the id number of the table we're working on.  So initialize the tempTable with the theID

        tempTable = new EndgunTable(context, numEntries, theID);

        if (updatingPreference) {
            activeEndgun3Table = theID;
        }

        tempTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3;

		// Now we grab all the meat of the table itself.
		for (i = 0; i < numEntries; i++) {

			String startSuffixedKey = this.getContext().getString(R.string.kEg3Table)+":start:"+i;
			String stopSuffixedKey = this.getContext().getString(R.string.kEg3Table)+":stop:"+i;



			String theStartStringToParse = this.getValueForSubstringKey(theXMLTree, startSuffixedKey);
			String theStopStringToParse = this.getValueForSubstringKey(theXMLTree, stopSuffixedKey);


			if (theStartStringToParse != null) {
				try {
                    Double dblTemp=Double.parseDouble(theStartStringToParse);
                    tempTable.starts[i] = dblTemp;
				}
				catch (NumberFormatException e) {
					tempTable.starts[i] = 0.0;
				}
			}
			if (theStopStringToParse != null) {
				try {
                    Double dblTemp=Double.parseDouble(theStopStringToParse);
                    tempTable.stops[i] = dblTemp;
                }
                catch (NumberFormatException e) {
                    tempTable.stops[i] = 0.0;
                }
			}

		}

		// If the table was named, then we'll establish the table name.  Otherwise, leave it alone.
		// The name arrives base64 encoded.
		if (tempTable.canEditName()) {
			String theTableName = this.getValueForSubstringKey(theXMLTree, context.getString(R.string.kEg3Name)+":"+ theID);
			if ((theTableName != null) && (!theTableName.equals(""))) {
				tempTable.name = new String(Base64.decode(theTableName, Base64.DEFAULT));
			}
		}

		// Store it in the master array.
		this.updateEndgun3TableArray(tempTable);
        if(!updatingPreference) {
            ((RenraRenApplication) context.getApplicationContext()).currentTable = tempTable;
        }

	}


	/**
	 * Endgun 4 counterpart of assignEndgunTable; loaded as a preference it sets
	 * activeEndgun4Table.
	 */
	public void assignEndgun4Table(HashMap<String, String> theXMLTree, boolean updatingPreference) {
		int i;
		EndgunTable tempTable;	// This is the table we're going to fill.

		// Start figuring out the table.
		// First, what's the SELECTED table?
        String theTableSelection = this.getValueForSubstringKey(theXMLTree, context.getString(R.string.kEg4Selection));
        int theID = 0;
        try {
            theID = Integer.parseInt(theTableSelection);
        } catch (NumberFormatException e) {
            // next line makes it a default value on exception
            theID = 0;
        }

        int numEntries = RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE;

		// Now we know the id number of the table we're working on.  So initialize the tempTable with the theID

        tempTable = new EndgunTable(context, numEntries, theID);

        if (updatingPreference) {
            activeEndgun4Table = theID;
        }

        tempTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4;

		// Now we grab all the meat of the table itself.
        for (i = 0; i < numEntries; i++) {

			String startSuffixedKey = this.getContext().getString(R.string.kEg4Table)+":start:"+i;
			String stopSuffixedKey = this.getContext().getString(R.string.kEg4Table)+":stop:"+i;


			String theStartStringToParse = this.getValueForSubstringKey(theXMLTree, startSuffixedKey);
			String theStopStringToParse = this.getValueForSubstringKey(theXMLTree, stopSuffixedKey);


			if (theStartStringToParse != null) {
				try {
                    Double dblTemp=Double.parseDouble(theStartStringToParse);
                    tempTable.starts[i] = dblTemp;
				}
				catch (NumberFormatException e) {
					tempTable.starts[i] = 0.0;
				}
			}
			if (theStopStringToParse != null) {
				try {
                    Double dblTemp=Double.parseDouble(theStopStringToParse);
                    tempTable.stops[i] = dblTemp;
                }
                catch (NumberFormatException e) {
                    tempTable.stops[i] = 0.0;
                }
			}

		}

		// If the table was named, then we'll establish the table name.  Otherwise, leave it alone.
		// The name arrives base64 encoded.
		if (tempTable.canEditName()) {
			String theTableName = this.getValueForSubstringKey(theXMLTree, context.getString(R.string.kEg4Name)+":"+ theID);
			if ((theTableName != null) && (!theTableName.equals(""))) {
				tempTable.name = new String(Base64.decode(theTableName, Base64.DEFAULT));
			}
		}

		// Store it in the master array.
		this.updateEndgun4TableArray(tempTable);
        if(!updatingPreference) {
            ((RenraRenApplication) context.getApplicationContext()).currentTable = tempTable;
        }

	}


	/**
	 * Builds one aux relay table from XML. legacy true uses the shared aux key resources; false
	 * builds keys from auxID, so auxID 2 reads "aux2_table_sel", rows such as
	 * "aux2_table:start:0", and the name under "aux2name:" plus the table number.
	 */
	public void assignAuxTable(HashMap<String, String> theXMLTree, boolean updatingPreference, int auxID, boolean legacy) {
		int i;
		AuxRelayTable tempTable;	// This is the table we're going to fill.

        String stringAuxSelKey = this.getContext().getString(R.string.kAuxSelection);
        String stringAuxTblKey = this.getContext().getString(R.string.kAuxTable);
        String stringAuxNameKey = this.getContext().getString(R.string.kAuxName);
        if(!legacy) {
            stringAuxSelKey = "aux" + auxID + "_table_sel";
            stringAuxTblKey = "aux" + auxID + "_table";
            stringAuxNameKey = "aux" + auxID + "name";
        }

		// Start figuring out the table.
		// First, what's the SELECTED table?
        String theTableSelection = this.getValueForSubstringKey(theXMLTree, stringAuxSelKey);
        int theID = 0;
        try {
            theID = Integer.parseInt(theTableSelection);
        } catch (NumberFormatException e) {
            // next line makes it a default value on exception
            theID = 0;
        }

        int numEntries = RenraRenApplication.COMMANDER_VP_AUX_RELAY_TABLE_SIZE;

		// Now we know the id number of the table we're working on.  So initialize the tempTable with the theID

        tempTable = new AuxRelayTable(context, numEntries, theID);

		// Circle units keep fractional angles for this table.
		if (lateral == RenraRenApplication.lateralType.CIRCLE) {
			tempTable.hasFractionalAngles = true;
		}


		// Now we grab all the meat of the table itself.
		for (i = 0; i < numEntries; i++) {

			String startSuffixedKey = stringAuxTblKey+":start:"+i;
			String stopSuffixedKey = stringAuxTblKey+":stop:"+i;


			String theStartStringToParse = this.getValueForSubstringKey(theXMLTree, startSuffixedKey);
			String theStopStringToParse = this.getValueForSubstringKey(theXMLTree, stopSuffixedKey);


			if (theStartStringToParse != null) {
				try {
					Double dblTemp=Double.parseDouble(theStartStringToParse);
					tempTable.starts[i] = dblTemp;
				}
				catch (NumberFormatException e) {
					tempTable.starts[i] = 0.0;
				}
			}
			if (theStopStringToParse != null) {
				try {
					Double dblTemp=Double.parseDouble(theStopStringToParse);
					tempTable.stops[i] = dblTemp;
				}
				catch (NumberFormatException e) {
					tempTable.stops[i] = 0.0;
				}
			}

		}

		// If the table was named, then we'll establish the table name.  Otherwise, leave it alone.
		// The name arrives base64 encoded.
		if (tempTable.canEditName()) {
			String theTableName = this.getValueForSubstringKey(theXMLTree, stringAuxNameKey+":"+ theID);
			if ((theTableName != null) && (!theTableName.equals(""))) {
				tempTable.name = new String(Base64.decode(theTableName, Base64.DEFAULT));
			}
		}

		// Store it in the master array for its relay.
        switch (auxID) {
            // Type and active number are set only for relays 1 and 2; any other ID stores nothing.
            case 1:
                if (updatingPreference) {
                    activeAuxRelay1Table = theID;
                }
                tempTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_1;
                this.updateAuxRelay1Tables(tempTable);
                break;
            case 2:
                if (updatingPreference) {
                    activeAuxRelay2Table = theID;
                }
                tempTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2;
                this.updateAuxRelay2Tables(tempTable);

                break;
        }
        if(!updatingPreference) {
            ((RenraRenApplication) context.getApplicationContext()).currentTable = tempTable;
        }

	}

	/**
	 * Builds one command URL for every pending change named in commands, where each entry is a key
	 * or a key=value pair, and sends it through the new or XML API. Parameters are appended in a
	 * fixed order and only for commands present; some speed cases first send a separate
	 * reverse-direction request.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void sendPendingCommands(ArrayList<String> commands) {

		final DecimalFormat twoDecimals = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		final DecimalFormat oneDecimal = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		String requestURL = "";
		String requestSuffix = "";
		
		RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();
		// The new API identifies the user by name, the XML API by user ID.
		if(app.useNewAPI(unitType, -1)) {
			requestURL = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPICommandURL)
					+ serial;
			requestURL = requestURL + "&username=" + Uri.encode(app.name);
		} else {
			requestURL = context.getString(R.string.sendPendingCommandsURL) + serial;
			requestURL = requestURL + "&uid=" + app.userID;
		}

		// Determine which of these commands has been performed
		if (commands.contains(context.getString(R.string.kPCStart))) {
			requestURL = requestURL + "&" + context.getString(R.string.kPCStart) + "=1";
		} else if (commands.contains(context.getString(R.string.kPCStop))) {
			requestURL = requestURL + "&" + context.getString(R.string.kPCStop) + "=1";
		}
		// A plain direction command sends the unit's current dir; otherwise explicit forward or
		// reverse entries pick the direction.
		if (commands.contains(context.getString(R.string.kPCDirection))) {
			requestURL = requestURL + "&" + context.getString(R.string.kPCDirection) + "=" + dir.toInt();
		} else if (commands.contains(RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD.toString())) {
			requestURL = requestURL + "&" + context.getString(R.string.kPCDirection) + "=" + RenraRenApplication.directionStatus.DIRECTION_FORWARD.toInt();
		} else if (commands.contains(RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE.toString())) {
			requestURL = requestURL + "&" + context.getString(R.string.kPCDirection) + "=" + RenraRenApplication.directionStatus.DIRECTION_REVERSE.toInt();
		}
		if (commands.contains(context.getString(R.string.kPCSpeed))) {
			// Dual flat rate sends the forward rate in the main request and the reverse rate in
			// its own request, both as speed 6 with the rate to two decimals, so 1.234 goes out as
			// "1.23".
			if (dualFlatRateEnabled) {

				SpeedTable fwdTable = getForwardFlatRateTable();
				SpeedTable revTable = getReverseFlatRateTable();

				double fwdRate = fwdTable.rates[0];
				double revRate = revTable.rates[0];
				double fwdSpeed = fwdTable.speeds[0];
				double revSpeed = revTable.speeds[0];
				requestURL = requestURL + "&" + context.getString(R.string.kPCSpeed) + "=6";
				requestURL = requestURL + "&" + context.getString(R.string.kPCAppDepth) + "=" + twoDecimals.format(fwdRate);	// Send value to 2 decimal places.
				requestURL = requestURL + "&" + context.getString(R.string.kPCSpeedDirection) + "=" + RenraRenApplication.directionStatus.DIRECTION_FORWARD.toInt();

				// The reverse table goes out in its own request
				String revRequestURL;
				if(app.useNewAPI(unitType, -1)) {
					revRequestURL = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPICommandURL)
							+ serial;
					revRequestURL = revRequestURL + "&username=" + Uri.encode(app.name);
				} else {
					revRequestURL = context.getString(R.string.sendPendingCommandsURL) + serial;
					revRequestURL = revRequestURL + "&uid=" + app.userID;
				}

				revRequestURL = revRequestURL + "&" + context.getString(R.string.kPCSpeed) + "=6";
				revRequestURL = revRequestURL + "&" + context.getString(R.string.kPCAppDepth) + "=" + twoDecimals.format(revRate);	// Send value to two decimal places.
				revRequestURL = revRequestURL + "&" + context.getString(R.string.kPCSpeedDirection) + "=" + RenraRenApplication.directionStatus.DIRECTION_REVERSE.toInt();

				requestSuffix = "&os=droid";

				requestSuffix = requestSuffix + "&v=1.25.41";

				// Add token to URL
				if(app.useNewAPI(unitType, -1)) {
					requestSuffix = requestSuffix + "&token=" + app.token;
					// The reverse request goes out immediately with request type NONE, before the
					// main request is finished and sent.
					assignJSONParametersFromRequest(revRequestURL + requestSuffix, RenraRenApplication.requestType.NONE);
				} else {
					assignParametersFromRequest(revRequestURL + requestSuffix, RenraRenApplication.requestType.NONE);
				}
			} else {
				// Flat tables, 6 or 7 on a non-grid unit and 11 or 12 on a grid unit, send speed 6
				// with pivotSpeed as the duty cycle to one decimal.
				if ((!hasVRIisGrid && (activeSpeedTable == 6)) || (hasVRIisGrid && (activeSpeedTable == 11))) {

					requestURL = requestURL + "&" + context.getString(R.string.kPCSpeed) + "=6";
					requestURL = requestURL + "&" + context.getString(R.string.kPCDutyCycle) + "=" + oneDecimal.format(pivotSpeed);

				} else if ((!hasVRIisGrid && (activeSpeedTable == 7)) || (hasVRIisGrid && (activeSpeedTable == 12))) {
					requestURL = requestURL + "&" + context.getString(R.string.kPCSpeed) + "=6";
					requestURL = requestURL + "&" + context.getString(R.string.kPCDutyCycle) + "=" + oneDecimal.format(pivotSpeed);
					
				} else if(hasDirectionalSpeedControl) {
					// Check to see if speed has been sent more than one time.
					int speedMsgCount = 0;
					// Counts the plain speed entries; more than one means changes for both
					// directions are pending.
					for (int i=0; i < commands.size(); i++) {
						if (commands.get(i).equals(context.getString(R.string.kPCSpeed))) {
							speedMsgCount++;
						}
					}

					// If count is greater than one, need to send two separate messages
					if (speedMsgCount > 1) {
						// Two requests only when both directional tables are set and differ;
						// otherwise the single active table is sent.
						if ((activeFwdSpeedTable > 0) && (activeRevSpeedTable > 0) && (activeFwdSpeedTable != activeRevSpeedTable)) {
							requestURL = requestURL + "&" + context.getString(R.string.kPCSpeed) + "=" + activeFwdSpeedTable;
							requestURL = requestURL + "&" + context.getString(R.string.kPCSpeedDirection) + "=" + RenraRenApplication.directionStatus.DIRECTION_FORWARD.toInt();

							// The reverse table goes out in its own request
							String revRequestURL;
							if(app.useNewAPI(unitType, -1)) {
								revRequestURL = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPICommandURL)
										+ serial;
								revRequestURL = revRequestURL + "&username=" + Uri.encode(app.name);
							} else {
								revRequestURL = context.getString(R.string.sendPendingCommandsURL) + serial;
								revRequestURL = revRequestURL + "&uid=" + app.userID;
							}
							
							revRequestURL = revRequestURL + "&" + context.getString(R.string.kPCSpeed) + "=" + activeRevSpeedTable;
							revRequestURL = revRequestURL + "&" + context.getString(R.string.kPCSpeedDirection) + "=" + RenraRenApplication.directionStatus.DIRECTION_REVERSE.toInt();

							requestSuffix = "&os=droid";

							requestSuffix = requestSuffix + "&v=1.25.41";

							// Add token to URL
							if(app.useNewAPI(unitType, -1)) {
								requestSuffix = requestSuffix + "&token=" + app.token;
								assignJSONParametersFromRequest(revRequestURL + requestSuffix, RenraRenApplication.requestType.NONE);
							} else {
								assignParametersFromRequest(revRequestURL + requestSuffix, RenraRenApplication.requestType.NONE);
							}
						} else {

							requestURL = requestURL + "&" + context.getString(R.string.kPCSpeed) + "=" + activeSpeedTable;

							SpeedTable table = getCurrentSpeedTable();
							// An idle or unknown table direction is sent as 0.
							if((table.direction != RenraRenApplication.directionStatus.DIRECTION_IDLE) && (table.direction != RenraRenApplication.directionStatus.DIRECTION_UNKNOWN)) {
								requestURL = requestURL + "&" + context.getString(R.string.kPCSpeedDirection) + "=" + table.direction.toInt();
							} else {
								requestURL = requestURL + "&" + context.getString(R.string.kPCSpeedDirection) + "=0";
							}
						}
					} else {

						requestURL = requestURL + "&" + context.getString(R.string.kPCSpeed) + "=" + activeSpeedTable;

						SpeedTable table = getCurrentSpeedTable();
						if((table.direction != RenraRenApplication.directionStatus.DIRECTION_IDLE) && (table.direction != RenraRenApplication.directionStatus.DIRECTION_UNKNOWN)) {
							requestURL = requestURL + "&" + context.getString(R.string.kPCSpeedDirection) + "=" + table.direction.toInt();
						} else {
							requestURL = requestURL + "&" + context.getString(R.string.kPCSpeedDirection) + "=0";
						}
					}
				} else {
					// Without directional control the active table goes out with direction 0.
					requestURL = requestURL + "&" + context.getString(R.string.kPCSpeed) + "=" + activeSpeedTable;
					requestURL = requestURL + "&" + context.getString(R.string.kPCSpeedDirection) + "=0";
				}
			}
		}
		/*
			Pass through all lines of VRIIS table input
		 */
		final String kPCVRIISTable = context.getString(R.string.kPCVRIISTable)+"=";
		final String kPCVRIIS = context.getString(R.string.kPCVRIIS)+"=";
		final String kPCVRIISDelete = context.getString(R.string.kPCVRIISDelete)+"=";
		final String kPCVRIISEnable = context.getString(R.string.kPCVRIISEnable)+"=";

		// VRIIS entries already hold key=value text and are copied verbatim.
		for(int i=0; i < commands.size(); i++) { 
			String curCmd = commands.get(i); 
			if(curCmd.startsWith(kPCVRIISTable) ||
					curCmd.startsWith(kPCVRIIS) ||
					curCmd.startsWith(kPCVRIISDelete) ||
					curCmd.startsWith(kPCVRIISEnable)) {
				requestURL = requestURL + "&" + curCmd;
			}
		}
		if (commands.contains(context.getString(R.string.kPCPumpState))) {
			if (pumpState) {
				requestURL = requestURL + "&" + context.getString(R.string.kPCPumpState) + "=1";
			} else {
				requestURL = requestURL + "&" + context.getString(R.string.kPCPumpState) + "=0";
			} 
		}

		// IconLink units use the single and dual stop-in-slot keys; other units send one enable
		// flag with the angle.
		if (isIconLink()) {
			IconLink link = (IconLink) this;

			// Stop in slot
			if (commands.contains(context.getString(R.string.kPCSISSingle))) {
				if (!stopAngleEnabled) {
					requestURL = requestURL + "&" + context.getString(R.string.kPCSISSingle) + "=0";
				} else {
					requestURL = requestURL + "&" + context.getString(R.string.kPCSISSingle) + "=1";
					requestURL = requestURL + "&" + context.getString(R.string.kPCSISAngle) + "=" + oneDecimal.format(stopAtAngle);
					requestURL = requestURL + "&" + context.getString(R.string.kPCSISFrequency) + "=" + link.stopAngleFrequency.toInt();
					// Enabling single stop-in-slot also sends dual=0 when dual stop-in-slot was
					// enabled.
					if(link.dualSISEnabled) {
						requestURL = requestURL + "&" + context.getString(R.string.kPCSISDual) + "=0";
					}
				}
			}

			// Dual Stop in slot
			if(commands.contains(context.getString(R.string.kPCSISDual))) {
				if (!link.dualSISEnabled) {
					requestURL = requestURL + "&" + context.getString(R.string.kPCSISDual) + "=0";
				} else {
					requestURL = requestURL + "&" + context.getString(R.string.kPCSISDual) + "=1";
					requestURL = requestURL + "&" + context.getString(R.string.kPCDualSISAngle) + "=" + oneDecimal.format(link.dualSISAngle);
					requestURL = requestURL + "&" + context.getString(R.string.kPCDualSISAngle2) + "=" + oneDecimal.format(link.dualSISAngle2);
				}
			}
		} else {

			// Stop in slot enable flag and angle
			if(commands.contains(context.getString(R.string.kPCStopInSlot))) {
				if (!stopAngleEnabled) {
					requestURL = requestURL + "&" + context.getString(R.string.kPCStopInSlot) + "=0";
				} else {
					requestURL = requestURL + "&" + context.getString(R.string.kPCStopInSlot) + "=1";
					requestURL = requestURL + "&" + context.getString(R.string.kPCSISAngle) + "=" + oneDecimal.format(stopAtAngle);
				}
			}
		}
		// Aux Relay 1
		if (commands.contains(context.getString(R.string.kPCAux1State))) {
			if (relay1.state) {
				requestURL = requestURL + "&" + context.getString(R.string.kPCAux1State) + "=1";
			} else {
				requestURL = requestURL + "&" + context.getString(R.string.kPCAux1State) + "=0";
			}
		}
		// Aux Relay 2
		if (commands.contains(context.getString(R.string.kPCAux2State))) {
			if (relay2.state) {
				requestURL = requestURL + "&" + context.getString(R.string.kPCAux2State) + "=1";
			} else {
				requestURL = requestURL + "&" + context.getString(R.string.kPCAux2State) + "=0";
			}
		}
		// Cruise Control
		// state 0 or 1 (cruise control off/on), hours with 1 decimal place
		if(commands.contains(context.getString(R.string.kPCCruiseControl))) {
			if(!cruiseControlActive) {
				requestURL = requestURL + "&" + context.getString(R.string.kPCCruiseControl) + "=0";
			} else {
				requestURL = requestURL + "&" + context.getString(R.string.kPCCruiseControl) + "=1";
				requestURL = requestURL + "&" + context.getString(R.string.kPCCruiseControlHours) + "=" + oneDecimal.format(cruiseControlHours);
			}
		}
		// Send command even if disabled
		if (commands.contains(context.getString(R.string.kPCEndgun))) {
			requestURL = requestURL + "&" + context.getString(R.string.kPCEndgun) + "=" + activeEndgunTable;
		}
		// Send command even if disabled
		if (commands.contains(context.getString(R.string.kPCEndgun2))) {
			requestURL = requestURL + "&" + context.getString(R.string.kPCEndgun2) + "=" + activeEndgun2Table;
		}
		// Send command even if disabled
		if (commands.contains(context.getString(R.string.kPCEndgun3))) {
			requestURL = requestURL + "&" + context.getString(R.string.kPCEndgun3) + "=" + activeEndgun3Table;
		}
		// Send command even if disabled
		if (commands.contains(context.getString(R.string.kPCEndgun4))) {
			requestURL = requestURL + "&" + context.getString(R.string.kPCEndgun4) + "=" + activeEndgun4Table;
		}

		// The active aux relay table numbers go out as stored.
		if (commands.contains(context.getString(R.string.kPCAuxRelay1Table))) {
			requestURL = requestURL + "&" + context.getString(R.string.kPCAuxRelay1Table) + "=" + activeAuxRelay1Table;
		}
		if (commands.contains(context.getString(R.string.kPCAuxRelay2Table))) {
			requestURL = requestURL + "&" + context.getString(R.string.kPCAuxRelay2Table) + "=" + activeAuxRelay2Table;
		}
		
		// Linked relay commands, one slot per linked CL
		for(int i=0; i < linkedCLs.size(); i++) {
			// The slot number in each linked relay command key is the serial's position plus one
			// in linkedCLs' key order.
			HashMap<String, Object> linkedCL = null;
			String linkedCLSerial = (String) linkedCLs.keySet().toArray()[i];
			Object linkedCLValue = linkedCLs.get(linkedCLSerial);
			ArrayList<Relay> linkedRelays = null;
			// A value may be a map with a "relays" list or the list assignLinkedCLs stores, whose
			// first element is the alias.
			if (linkedCLValue instanceof HashMap) {
				linkedCL = (HashMap<String, Object>) linkedCLValue;
				linkedRelays = (ArrayList<Relay>) linkedCL.get("relays");
			} else if (linkedCLValue instanceof ArrayList) {
				// The fast reading stores the CL alias first and then its relays.
				ArrayList<Object> linkedItems = (ArrayList<Object>) linkedCLValue;
				linkedRelays = new ArrayList<Relay>();
				for (int k = 1; k < linkedItems.size(); k++) {
					linkedRelays.add((Relay) linkedItems.get(k));
				}
			}
			if(linkedRelays != null) {
				ArrayList<RenraRenApplication.relayCommandType> linkedRelayCommands = new ArrayList<RenraRenApplication.relayCommandType>();
				int numRelaysReturned = linkedRelays.size();
				// All four relays start as manual and are overwritten by relay number; numbers
				// outside 1 to 4 are ignored. Relays 1 and 3 present give their codes in positions
				// 1 and 3 and manual in positions 2 and 4.
				for(int m=0; m<4; m++) {
					linkedRelayCommands.add(RenraRenApplication.relayCommandType.RELAY_COMMAND_MANUAL);
				}
				for(int m=0; m<numRelaysReturned; m++) {
					Relay linkedRelay = linkedRelays.get(m);
					int relayNum = linkedRelay.relayNum;
					RenraRenApplication.relayCommandType relayCommand = linkedRelay.commandType;
					if(relayNum > 0 && relayNum <= 4) { 
						linkedRelayCommands.set(relayNum-1, relayCommand);
					}
				}
				String linkedCLRelaysCmd = context.getString(R.string.kPCLinkedRelays);
				if(commands.contains(linkedCLRelaysCmd + (i+1))) {
					// Sent as the serial followed by four comma-separated command codes.
					requestURL = requestURL + "&" + context.getString(R.string.kPCLinkedRelays) + (i+1) + "=" + linkedCLSerial;
					for(int m=0; m < linkedRelayCommands.size(); m++) {
						int curCode = linkedRelayCommands.get(m).toInt();
						requestURL = requestURL + "," + curCode;
					}
				}
			}
		}
		// Sends the active VFD table of the first linked entry that has one; entries whose vfd map
		// lacks an active table are removed from linkedCLs along the way.
		if (commands.contains(context.getString(R.string.kPCVFDTable))) {
			Iterator<Map.Entry<String, Object>> iter = linkedCLs.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Object> entry = iter.next(); 
				HashMap<String, Object> linkedCLInfo = (HashMap<String, Object>) entry.getValue();
				if(linkedCLInfo.containsKey("vfd")) {
					HashMap<String, Object> linkedVFDInfo = (HashMap<String, Object>) linkedCLInfo.get("vfd");
					if(linkedVFDInfo.containsKey("activeVFDTable")) {
						Object activeTableNumber = linkedVFDInfo.get("activeVFDTable");
						String vfdTableOut = String.valueOf(activeTableNumber);
						requestURL = requestURL + "&" + context.getString(R.string.kPCVFDTable) + "=" + vfdTableOut;
						break;
					} else {
						// Removal goes through the iterator so the loop can continue over the
						// remaining entries.
						iter.remove();
					}
				}
			}
		}

		if(commands.contains(context.getString(R.string.kPCAutoRevAutoStop))) {
			// The auto reverse/stop state is encoded for the CommanderVP unit type, whatever this
			// unit's own type is.
			requestURL = requestURL + "&" + context.getString(R.string.kPCAutoRevAutoStop) + "=" + autoRevStop.getStateNumber(RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE);
		}
		if (isIconLink()) {
			IconLink link = (IconLink) this;
			// Any one of the three angle commands sends all three values together.
			if((commands.contains(context.getString(R.string.kPCDirAngleType))) ||
					(commands.contains(context.getString(R.string.kPCDirFwdAngle))) ||
					commands.contains(context.getString(R.string.kPCDirRevAngle))) {
				requestURL = requestURL + "&" + context.getString(R.string.kPCDirAngleType) + "=" + link.directionFrequency.toInt();
				requestURL = requestURL + "&" + context.getString(R.string.kPCDirFwdAngle) + "=" + oneDecimal.format(link.fwdAngle);
				requestURL = requestURL + "&" + context.getString(R.string.kPCDirRevAngle) + "=" + oneDecimal.format(link.revAngle);
			}
		}
		
		if(commands.contains(context.getString(R.string.kPCAutoRestart))) {
			if (autoRestartFlag) {
				requestURL = requestURL + "&" + context.getString(R.string.kPCAutoRestart) + "=1";
			} else {
				requestURL = requestURL + "&" + context.getString(R.string.kPCAutoRestart) + "=0";
			}
		}
		if(commands.contains(context.getString(R.string.kLoadControlAutoRestart))) {
			if(loadControlRestartEnabled) {
				requestURL = requestURL + "&" + context.getString(R.string.kLoadControlAutoRestart) + "=1";
			} else {
				requestURL = requestURL + "&" + context.getString(R.string.kLoadControlAutoRestart) + "=0";
			}
		}
		if(commands.contains(context.getString(R.string.kLoadControlIgnoreTimedCmds))) {
			if(ignoreTimedCommands) {
				requestURL = requestURL + "&" + context.getString(R.string.kLoadControlIgnoreTimedCmds) + "=1";
			} else {
				requestURL = requestURL + "&" + context.getString(R.string.kLoadControlIgnoreTimedCmds) + "=0";
			}
		}
		if(commands.contains(context.getString(R.string.kLoadControlAutoStop))) {
			if(loadControlAutoStop) {
				requestURL = requestURL + "&" + context.getString(R.string.kLoadControlAutoStop) + "=1";
			} else {
				requestURL = requestURL + "&" + context.getString(R.string.kLoadControlAutoStop) + "=0";
			}
		}
		
		requestSuffix = "&os=droid";

		requestSuffix = requestSuffix + "&v=1.25.41";

		// Add token to URL
		if(app.useNewAPI(unitType, -1)) {
			// The token is added only on the new API; the XML request goes out as
			// SEND_COMMAND_REQUEST, which this class leaves to the superclass.
			requestSuffix = requestSuffix + "&token=" + app.token;
			assignJSONParametersFromRequest(requestURL + requestSuffix, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
		} else {
			assignParametersFromRequest(requestURL + requestSuffix, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
		}
	} 

	/**
	 * Sends a start through the single-command URL. The side picks ext: reverse dry 4, forward wet
	 * 3, reverse wet 5, any other side 2. The option then decides which time fields go with it.
	 */
	@Override
	public void sendStartCommand(RenraRenApplication.startCommandOption startOption, RenraRenApplication.startSideType startSide, Date startTime) 
	{
		final RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();

		String userID = app.userID;

		String requestURL = context.getString(R.string.sendCVPCommandURL) + serial;
		requestURL = requestURL + "&uid=" + userID;
		requestURL = requestURL + "&cmd=" + Integer.toString(127+4);

		int extCode = 0;

		// The calendar uses the unit's timezone, so hours and minutes are in the unit's local
		// time; a null startTime leaves it at now.
		Calendar cal = Calendar.getInstance(timezone);

		if (startTime != null) {
			cal.setTime(startTime);
		}

		switch (startSide) {

		case REVERSE_DRY:
			extCode = 4;
			break;		
		case FORWARD_WET:
			extCode = 3;
			break;
		case REVERSE_WET:
			extCode = 5;
			break;
		default:
			extCode = 2;
			break;
		}

		switch (startOption) {
		case START_ALWAYS:
			// Start always
			requestURL = requestURL + "&ext=" + extCode + "&start_time=2";
			requestURL = requestURL + "&start_hr=" + cal.get(Calendar.HOUR_OF_DAY) + "&start_min="+ cal.get(Calendar.MINUTE);
			break;
		case START_ONCE:
			// Start time
			// start_x : &start_time=1&start_m=6&start_d=12&start_hr=14&start_min=2
			requestURL = requestURL + "&ext=" + extCode + "&start_time=1";
			// Calendar.MONTH counts from 0, hence the +1: the sixth month is sent as 6.
			requestURL = requestURL + "&start_m=" + (cal.get(Calendar.MONTH) + 1)+ "&start_d=" + cal.get(Calendar.DAY_OF_MONTH);
			requestURL = requestURL + "&start_hr=" + cal.get(Calendar.HOUR_OF_DAY) + "&start_min="+ cal.get(Calendar.MINUTE);
			break;
		case START_NOW:
		case START_FORWARD:
		case START_REVERSE:
			// Immediate and direction starts send only ext.
			requestURL = requestURL + "&ext=" + extCode;
		}
		requestURL = requestURL + "&d=" + RenraRenApplication.getUNIXTimeString(); 
		assignParametersFromRequest(requestURL, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
	}

	/**
	 * Stops use ext 10, with time fields for scheduled stops, or ext 11 with the angle as para for
	 * both angle options.
	 */
	@Override
	public void sendStopCommand(RenraRenApplication.stopCommandOption stopOption, Date stopTime,int pivotAngle) {

		final RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();

		String userID = app.userID;

		String requestURL = context.getString(R.string.sendCVPCommandURL) + serial;
		requestURL = requestURL + "&uid=" + userID;
		requestURL = requestURL + "&cmd=" + Integer.toString(127+4);

		Calendar cal = Calendar.getInstance(timezone);

		if (stopTime != null) {
			cal.setTime(stopTime);
		}
		// stop_time 1 sends a one-time stop with month and day; stop_time 2 a repeating one with
		// hour and minute only.
		switch (stopOption) {
		case STOP_ONCE:
			requestURL = requestURL + "&ext=" + 10;
			requestURL = requestURL + "&stop_time=" + 1 + "&stop_m=" + (cal.get(Calendar.MONTH) + 1)+ "&stop_d=" + cal.get(Calendar.DAY_OF_MONTH);
			requestURL = requestURL + "&stop_hr=" + cal.get(Calendar.HOUR_OF_DAY) + "&stop_min="+ cal.get(Calendar.MINUTE);
			break;
		case STOP_ALWAYS:
			requestURL = requestURL + "&ext=" + 10;
			requestURL = requestURL + "&stop_time=" + 2 + "&stop_hr=" + cal.get(Calendar.HOUR_OF_DAY) + "&stop_min="+ cal.get(Calendar.MINUTE);
			break;
		case STOP_NOW:
			requestURL = requestURL + "&ext=" + 10;
			break;
		case STOP_AT_ANGLE:
		case STOP_AT_ANGLE_ALWAYS:
			requestURL = requestURL + "&ext=" + 11;
			requestURL = requestURL + "&para=" + pivotAngle;
			break;
		}

		requestURL = requestURL + "&d=" + RenraRenApplication.getUNIXTimeString();
		assignParametersFromRequest(requestURL, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
	}

	// Change direction command
	@Override
	public void sendChangeDirCommand(boolean fwd) {
		final RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();

		String userID = app.userID;

		// Forward sends ext 60, reverse 61.
		int ext = 60;
		if(!fwd) {
			ext = 61;
		}
		String requestURL = context.getString(R.string.sendCVPCommandURL) + serial;
		requestURL = requestURL + "&uid=" + userID;
		requestURL = requestURL + "&cmd=" + Integer.toString(127+4);

		requestURL = requestURL + "&ext=" + ext;
		requestURL = requestURL + "&d=" + RenraRenApplication.getUNIXTimeString();

		assignParametersFromRequest(requestURL, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);

	}

	/**
	 * Uses ext 2 with start_time 3, a value distinct from the 1 and 2 the start sender uses for
	 * one-time and repeating starts.
	 */
	@Override
	public void sendClearStart(){
		//Send a clear start command
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		String urlString = context.getString(R.string.sendCVPCommandURL) + serial;
		urlString += "&uid=" + userID;

		//Adding command
		urlString += "&cmd=" + Integer.toString(CVP_CMD);

		//Adding extended command
		urlString += "&ext=2";

		//Adding parameter for clearStart
		urlString += "&start_time=3";

		//Add time
		urlString += "&d=" + RenraRenApplication.getUNIXTimeString();

		assignParametersFromRequest(urlString, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
	}
	/**
	 * Uses ext 10 with stop_time 3, alongside the 1 and 2 used for scheduled stops.
	 */
	@Override
	public void sendClearStop(){
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		String urlString = context.getString(R.string.sendCVPCommandURL) + serial;
		urlString += "&uid=" + userID;

		//Adding command
		urlString += "&cmd=" + Integer.toString(CVP_CMD);

		//Adding extended command
		urlString += "&ext=10";

		//Adding parameter for clearStop
		urlString += "&stop_time=3";

		//Add time
		urlString += "&d=" + RenraRenApplication.getUNIXTimeString();

		assignParametersFromRequest(urlString, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
	}
	/**
	 * Uses ext 11 with the fixed para 400.
	 */
	@Override
	public void sendClearStopAngle(){
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		String urlString = context.getString(R.string.sendCVPCommandURL) + serial;
		urlString += "&uid=" + userID;

		//Adding command
		urlString += "&cmd=" + Integer.toString(CVP_CMD);

		//Adding extended command
		urlString += "&ext=11";

		//Adding parameter for clearStopAngle
		urlString += "&para=400";

		//Add time
		urlString += "&d=" + RenraRenApplication.getUNIXTimeString();

		assignParametersFromRequest(urlString, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
	}
	@Override
	public void sendAliasTrigger(){
		//Send the saved alias
		sendMainConfig();
	}
	/**
	 * On new-API units this delegates to sendNewAPIMainConfig; otherwise it builds the XML config
	 * URL, IconLink units using their own base URL, and sends it without a token.
	 */
	@Override
	public void sendMainConfig(){
		RenraRenApplication application = ((RenraRenApplication)context.getApplicationContext());
		String userID = application.userID;

		if (application.useNewAPI(unitType, -1)) {
			sendNewAPIMainConfig();
			return;
		}

		//Decimal formatting
		DecimalFormat noDecimals = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
		DecimalFormat oneDecimal = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		DecimalFormat twoDecimals = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

		String urlString;
		switch (unitType){
			case ICON_LINK_UNIT_TYPE:
				urlString = context.getString(R.string.sendIconMainConfigURL) + serial;
				break;
			default:
				urlString = context.getString(R.string.sendCVPMainConfigURL) + serial;
				break;
		}
		urlString += "&uid=" + userID;
		//Adding center pivot location data
		//Locations
		DecimalFormat fifteenDecimals = new DecimalFormat("0.00000000000000", new DecimalFormatSymbols(Locale.US));

		// Coordinates carry fourteen decimals, as in the JSON sender.
		if(lateral == RenraRenApplication.lateralType.CIRCLE) {
			urlString += "&lat=" + fifteenDecimals.format(latitude);
			urlString += "&lng=" + fifteenDecimals.format(longitude);
		} else {
			urlString += "&lat1=" + fifteenDecimals.format(cornerCoords[0].getLatitude());
			urlString += "&lng1=" + fifteenDecimals.format(cornerCoords[0].getLongitude());
			urlString += "&lat2=" + fifteenDecimals.format(cornerCoords[1].getLatitude());
			urlString += "&lng2=" + fifteenDecimals.format(cornerCoords[1].getLongitude());
			urlString += "&lat3=" + fifteenDecimals.format(cornerCoords[2].getLatitude());
			urlString += "&lng3=" + fifteenDecimals.format(cornerCoords[2].getLongitude());
			urlString += "&lat4=" + fifteenDecimals.format(cornerCoords[3].getLatitude());
			urlString += "&lng4=" + fifteenDecimals.format(cornerCoords[3].getLongitude());
		}
		//Alias
		urlString += "&alias=" + Uri.encode(alias);

		//Pivot Length
		urlString += "&pivot_length=" + noDecimals.format(pivotLength);

		//Lateral
		urlString += "&lateral=" + lateral.toInt();

		//Full Time
		urlString += "&full_hour=" + fullHr + "&full_min=" + fullMin;

		//Endgun length
		urlString += "&eg_length=" + noDecimals.format(endgunLength);

		//Endgun Swing Limits
		//Min Angle
		urlString += "&min_angle=" + noDecimals.format(min_angle);

		//Max Angle
		urlString += "&max_angle=" + noDecimals.format(max_angle);

		//Zoom Level
		urlString += "&zoom=14";

		//Flow Rate
		urlString += "&gpm=" + flowRate;

		//Endgun 3 and 4
		if (hasEndgunConfig) {
			// Endgun 3 and 4 flags go out only for units with endgun configuration.
			if (hasEndgun3Equipped){
				urlString += "&haseg3=1";
			}
			else{
				urlString += "&haseg3=0";
			}
			if (hasEndgun4Equipped){
				urlString += "&haseg4=1";
			}
			else{
				urlString += "&haseg4=0";
			}
		}

		//Duty cycle length
		urlString += "&dcp=" + dutyCyclePeriod.toInt(unitType);

		//Auxiliary Relay Standby (Auto Rev Stop)
		urlString += "&aras=" + autoRevStop.getStateNumber(unitType);

		//Auto Restart Delay
		urlString += "&arasdel=" + noDecimals.format(autoRestartDelay);

		//Auto Restart Settings
		urlString += "&arsetting=" + autoRestart.toInt();

		//Pressure Sensor Stuff
		//Press Sensor Delay
		urlString += "&presdel=" + noDecimals.format(pressureDelay);

		//Pressure Lower Limit
		urlString += "&presll=" + twoDecimals.format(pressureLowerLimit);

		//Panel Zero
		urlString += "&pz=" + noDecimals.format(panelZero);

		//Analog inputs
		for (int i = 0; i < RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE; i++){
			String an = "";
			String atlo = "";
			String athi = "";
			String alias = "";

			an += "&an"+(i+1)+"sel=";
			atlo += "&an"+(i+1)+"trlo=";
			athi += "&an"+(i+1)+"trhi=";
			alias += "&an"+(i+1)+"alias=";

			AnalogSensor as = analogSensors[i];
			//Analog type
			int tt = RenraRenApplication.analogSensorType.toInt(as.type);
			//Low trigger
			double lt = as.lowTrigger;
			//High trigger
			double ht = as.highTrigger;
			String sensorAlias = as.alias;

			alias += Uri.encode(sensorAlias);

			an+= tt;
			atlo += twoDecimals.format(lt);
			athi += twoDecimals.format(ht);

			urlString += alias;
			urlString += an;
			urlString += atlo;
			urlString += athi;
		}

		//Digital inputs
		for (int i = 0; i < RenraRenApplication.PRECISION_LINK_DIGITAL_INPUT_SIZE; i++){
			// Each input sends alias, type, meter type, the counts-per-second flag and, for flow
			// meters, a value.
			DigitalSensor ds = digitalSensors[i];
			String dig = "&dig"+(i+1)+"sel=";
			//Digital type
			int tt = RenraRenApplication.digitalSensorType.toInt(ds.type);
			urlString += "&dig"+(i+1)+"alias=" + Uri.encode(ds.alias);

			//Flow meter type and value
			int meterType;
			String meterValue;
			if (ds.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
				FlowMeter meter = (FlowMeter)ds;
				meterType = RenraRenApplication.flowMeterType.toInt(meter.flowType);
				if (meter.flowType == RenraRenApplication.flowMeterType.FLOW_MCCROMETER) {
					// This meter kind sends both values joined by ",00": 12 and 3 become "12,003";
					// both slots must hold Integer objects for the casts.
					meterValue = ((Integer)meter.optionalValues[0]).intValue() + ",00" + ((Integer)meter.optionalValues[1]).intValue();
				}
				else {
					// Other meter kinds need a Double in slot 0 for this cast.
					meterValue = twoDecimals.format(((Double)meter.optionalValues[0]).doubleValue());
				}
			}
			else {
				meterValue = "";
				meterType = 0;
			}

			//Last optional value holds the cps flag
			int cps = ds.optionalValues[ds.optionalValues.length - 1] == Boolean.TRUE ? 1 : 0;

			urlString += dig + tt;
			urlString += "&dig"+(i+1)+"m=" + meterType;
			urlString += "&dig"+(i+1)+"cps=" + cps;
			if (ds.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
				urlString += "&dig"+(i+1)+"v=" + meterValue;
			}
		}

		//Aux relay options, alias and rate
		if (isIconLink()){
			// In this sender the aux relay options go out only for IconLink units.
			urlString += "&" + context.getString(R.string.kAux1Option) + "=" + relay1.controlType.toInt();

			//Only put additional alias and flow rate if in chem or fert mode
			if (relay1.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_CHEMIGATION || relay1.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_FERTIGATION) {
				urlString += "&" + context.getString(R.string.kAux1Alias) + "=" + Uri.encode(relay1.alias);
				urlString += "&" + context.getString(R.string.kAux1Rate) + "=" + oneDecimal.format(relay1.rate);
			}

			//Relay 2 the same stuff
			urlString += "&" + context.getString(R.string.kAux2Option) + "=" + relay2.controlType.toInt();

			if (relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_CHEMIGATION || relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_FERTIGATION) {
				urlString += "&" + context.getString(R.string.kAux2Alias) + "=" + Uri.encode(relay2.alias);
				urlString += "&" + context.getString(R.string.kAux2Rate) + "=" + oneDecimal.format(relay2.rate);
			}
		}

		urlString += "&os=droid&v=1.25.41";

		// Last call, be sure to send parameters
		assignParametersFromRequest(urlString, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
    }
	/**
	 * ext is 40 plus the state for relay 1 and 50 plus the state for relay 2, so relay 1 on sends
	 * 41 and relay 2 off sends 50; any other relay number sends 41.
	 */
	@Override
	public void sendRelayCommand(Relay relay){
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		String urlString = context.getResources().getString(R.string.sendCVPCommandURL) + serial;
		urlString += "&uid=" + userID;

		//Adding command
		urlString += "&cmd=" + Integer.toString(CVP_CMD);

		//Adding extended command
		int eCode; //extended code bitvalue
		if (relay.relayNum == 1 ){
			eCode =  40;
			eCode += (relay.state ? 1 : 0);
		}
		else if (relay.relayNum == 2){
			eCode =  50;
			eCode += (relay.state ? 1 : 0);
		}
		else{
			eCode = 41;
		}

		urlString += "&ext=" + Integer.toString(eCode);

		//Add time
		urlString += "&d=" + RenraRenApplication.getUNIXTimeString();

		assignParametersFromRequest(urlString, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
	}
	/**
	 * A true state sends ext 20, false sends 21.
	 */
	@Override
	public void sendWaterCommand(boolean state){
		//Send a water command
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		String urlString = context.getString(R.string.sendCVPCommandURL) + serial;
		urlString += "&uid=" + userID;

		//Adding command
		urlString += "&cmd=" + Integer.toString(CVP_CMD);

		//Adding extended command
		int eCode = 21;
		if (state) {
			eCode =  20;
		}
		urlString += "&ext=" + Integer.toString(eCode);

		//Add time
		urlString += "&d=" + RenraRenApplication.getUNIXTimeString();

		assignParametersFromRequest(urlString, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
	}
	/**
	 * ext 30 with the duty cycle value as para.
	 */
	@Override
	public void sendDutyCycleCommand(int dc){
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		String urlString = context.getString(R.string.sendCVPCommandURL) + serial;
		urlString += "&uid=" + userID;

		//Adding command
		urlString += "&cmd=" + Integer.toString(CVP_CMD);

		//Adding extended command
		int eCode = 30;
		urlString += "&ext=" + Integer.toString(eCode);

		//Adding parameter for DutyCycle Change
		urlString += "&para=" + Integer.toString(dc);

		//Add time
		urlString += "&d=" + RenraRenApplication.getUNIXTimeString();

		assignParametersFromRequest(urlString, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
	}
	/**
	 * ext 31 with the rate in Java's default double text, so 2 goes out as "2.0".
	 */
	@Override
	public void sendChangeRateCommand(double rate){
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		String urlString = context.getString(R.string.sendCVPCommandURL) + serial;
		urlString += "&uid=" + userID;

		//Adding command
		urlString += "&cmd=" + Integer.toString(CVP_CMD);

		//Adding extended command
		int eCode = 31;
		urlString += "&ext=" + Integer.toString(eCode);

		//Adding parameter for Rate Change
		urlString += "&para=" + rate;

		//Add time
		urlString += "&d=" + RenraRenApplication.getUNIXTimeString();

		assignParametersFromRequest(urlString, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
	}
	/**
	 * On new-API units this delegates to sendNewAPIReadingRequest; otherwise it sends cmd 123.
	 */
	@Override
	public void sendReadingRequest() {
		RenraRenApplication application = ((RenraRenApplication)context.getApplicationContext());
		String userID = application.userID;

		if (application.useNewAPI(unitType, -1)) {
			sendNewAPIReadingRequest();
			return;
		}

		String urlString = context.getString(R.string.sendCVPCommandURL) + serial;
		urlString += "&uid=" + userID;

		//Adding command
		urlString += "&cmd=123";

		//Add time
		urlString += "&d=" + RenraRenApplication.getUNIXTimeString();

		urlString += "&os=droid&v=1.25.41";

		assignParametersFromRequest(urlString,RenraRenApplication.requestType.SEND_COMMAND_REQUEST );
	}
	/**
	 * Aux relay tables go through the new-API aux sender; other table types go to the superclass.
	 */
	@Override
	public void sendTable(PivotTable table, boolean justSave) {
		switch (table.type){
			case PIVOT_TABLE_AUX_RELAY_2:
			case PIVOT_TABLE_AUX_RELAY_1:
				sendNewAPIAuxTable((AuxRelayTable)table, justSave);
				break;
			default:
				super.sendTable(table, justSave);
				break;
		}
	}
	@Override
	public void sendEndgunTable(EndgunTable table){
		sendEndgunTable(table, false);
	}
	@Override
	public void sendEndgun3Table(EndgunTable table){
		sendEndgun3Table(table, false);
	}
	@Override
	public void sendEndgun4Table(EndgunTable table){
		sendEndgun4Table(table, false);
	}
	/**
	 * Defaults to endgun 1.
	 */
	public void sendEndgunTable(EndgunTable table, boolean nameOnly){
		sendEndgunTable(table, nameOnly, 1);
	}
	/**
	 * Sends an endgun table or only its name; IconLink units add the endgun number, other units
	 * use the single endgun URL. nameOnly sends send=0 and the name request type.
	 */
	public void sendEndgunTable(EndgunTable table, boolean nameOnly, int endgunNum){
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		String urlString;
		switch (unitType){
			case ICON_LINK_UNIT_TYPE:
				urlString = context.getString(R.string.sendIconEndgunTableURL) + serial;
				urlString += "&eg=" + endgunNum;
				break;
			default:
				urlString = context.getString(R.string.sendCVPEndgunTableURL) + serial;
				break;
		}

		// sel is the table's index number, not an array position.
		urlString += "&sel=" + table.index;
		urlString += "&uid=" + userID;

		DecimalFormat oneDecimal = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		DecimalFormat noDecimal = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
		DecimalFormat decForm = oneDecimal;
		// Fractional angles keep one decimal; otherwise angles are rounded to whole degrees.
		if (!table.hasFractionalAngles) {
			decForm = noDecimal;
		}

		for (int i = 0; i < table.numEntries; i++){
			urlString += "&start" + i + "=" + decForm.format(table.starts[i]);
			urlString += "&stop" + i + "=" + decForm.format(table.stops[i]);
		}

		// The name is Base64 encoded and then URL-encoded, as in sendNewAPIAuxTableName.
		String alias = Base64.encodeToString(table.name.getBytes(), Base64.DEFAULT);
		try {
			alias = URLEncoder.encode(alias, "ISO-8859-1");
		} catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}
		urlString += "&name=" + alias;
		//If just a name, send 0 otherwise 1
		if (nameOnly) {
			urlString += "&send=0";
		}
		else {
			urlString += "&send=1";
		}

		//Add time
		urlString += "&d=" + RenraRenApplication.getUNIXTimeString();
		urlString += "&os=droid&v=1.25.41";
		RenraRenApplication.requestType type = RenraRenApplication.requestType.SEND_TABLE_REQUEST;
		if (nameOnly) {
			type = RenraRenApplication.requestType.SEND_TABLE_NAME_REQUEST;
		}

		assignParametersFromRequest(urlString, type);
	}

	/**
	 * Same layout as sendEndgunTable with the wide boundary URL and no endgun number.
	 */
	public void sendWideBoundaryTable(EndgunTable table, boolean nameOnly){
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		String urlString;
		urlString = context.getString(R.string.sendCVPWideBoundaryTableURL) + serial;
		urlString += "&sel=" + table.index;
		urlString += "&uid=" + userID;

		DecimalFormat oneDecimal = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		DecimalFormat noDecimal = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
		DecimalFormat decForm = oneDecimal;
		if (!table.hasFractionalAngles) { decForm = noDecimal; }

		for (int i = 0; i < table.numEntries; i++){
			urlString += "&start" + i + "=" + decForm.format(table.starts[i]);
			urlString += "&stop" + i + "=" + decForm.format(table.stops[i]);
		}

		String alias = Base64.encodeToString(table.name.getBytes(), Base64.DEFAULT);
		try {
			alias = URLEncoder.encode(alias, "ISO-8859-1");
		} catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}
		urlString += "&name=" + alias;
		//If just a name, send 0 otherwise 1
		if (nameOnly) { urlString += "&send=0"; }
		else { urlString += "&send=1"; }

		//Add time
		urlString += "&d=" + RenraRenApplication.getUNIXTimeString();
		urlString += "&os=droid&v=1.25.41";
		RenraRenApplication.requestType type = RenraRenApplication.requestType.SEND_TABLE_REQUEST;
		if (nameOnly) { type = RenraRenApplication.requestType.SEND_TABLE_NAME_REQUEST; }

		assignParametersFromRequest(urlString, type);
	}

	/**
	 * Endgun 3 version of the same layout; here the os and version parameters come before the send
	 * flag.
	 */
	public void sendEndgun3Table(EndgunTable table, boolean nameOnly){
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		String urlString;
		urlString = context.getString(R.string.sendCVPEndgun3TableURL) + serial;
		urlString += "&sel=" + table.index;
		urlString += "&uid=" + userID;

		DecimalFormat oneDecimal = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		DecimalFormat noDecimal = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
		DecimalFormat decForm = oneDecimal;
		if (!table.hasFractionalAngles) { decForm = noDecimal; }

		for (int i = 0; i < table.numEntries; i++){
			urlString += "&start" + i + "=" + decForm.format(table.starts[i]);
			urlString += "&stop" + i + "=" + decForm.format(table.stops[i]);
		}

		String alias = Base64.encodeToString(table.name.getBytes(), Base64.DEFAULT);
		try {
			alias = URLEncoder.encode(alias, "ISO-8859-1");
		} catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}
		urlString += "&name=" + alias;
		urlString += "&os=droid&v=1.25.41";
		//If just a name, send 0 otherwise 1
		if (nameOnly) { urlString += "&send=0"; }
		else { urlString += "&send=1"; }

		//Add time
		urlString += "&d=" + RenraRenApplication.getUNIXTimeString();
		RenraRenApplication.requestType type = RenraRenApplication.requestType.SEND_TABLE_REQUEST;
		if (nameOnly) { type = RenraRenApplication.requestType.SEND_TABLE_NAME_REQUEST; }

		assignParametersFromRequest(urlString, type);
	}

	public void sendEndgun4Table(EndgunTable table, boolean nameOnly){
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		String urlString;
		urlString = context.getString(R.string.sendCVPEndgun4TableURL) + serial;
		urlString += "&sel=" + table.index;
		urlString += "&uid=" + userID;

		DecimalFormat oneDecimal = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		DecimalFormat noDecimal = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
		DecimalFormat decForm = oneDecimal;
		if (!table.hasFractionalAngles) { decForm = noDecimal; }

		for (int i = 0; i < table.numEntries; i++){
			urlString += "&start" + i + "=" + decForm.format(table.starts[i]);
			urlString += "&stop" + i + "=" + decForm.format(table.stops[i]);
		}

		String alias = Base64.encodeToString(table.name.getBytes(), Base64.DEFAULT);
		try {
			alias = URLEncoder.encode(alias, "ISO-8859-1");
		} catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}
		urlString += "&name=" + alias;
		urlString += "&os=droid&v=1.25.41";
		//If just a name, send 0 otherwise 1
		if (nameOnly) { urlString += "&send=0"; }
		else { urlString += "&send=1"; }

		//Add time
		urlString += "&d=" + RenraRenApplication.getUNIXTimeString();
		RenraRenApplication.requestType type = RenraRenApplication.requestType.SEND_TABLE_REQUEST;
		if (nameOnly) { type = RenraRenApplication.requestType.SEND_TABLE_NAME_REQUEST; }

		assignParametersFromRequest(urlString, type);
	}

	/**
	 * Aux table sender for the XML API; auxNum goes in as given, and IconLink units use their own
	 * URL.
	 */
	public void sendAuxTable(AuxRelayTable table, boolean nameOnly, int auxNum){
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		String urlString;
		switch (unitType){
			case ICON_LINK_UNIT_TYPE:
				urlString = context.getString(R.string.sendIconAuxTableURL) + serial;
				break;
			default:
				urlString = context.getString(R.string.sendCVPAuxTableURL) + serial;
				break;
		}
		urlString += "&aux=" + auxNum;
		urlString += "&sel=" + table.index;
		urlString += "&uid=" + userID;

		DecimalFormat oneDecimal = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		DecimalFormat noDecimal = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
		DecimalFormat decForm = oneDecimal;
		if (!table.hasFractionalAngles) { decForm = noDecimal; }

		for (int i = 0; i < table.numEntries; i++){
			urlString += "&start" + i + "=" + decForm.format(table.starts[i]);
			urlString += "&stop" + i + "=" + decForm.format(table.stops[i]);
		}

		String alias = Base64.encodeToString(table.name.getBytes(), Base64.DEFAULT);
		try {
			alias = URLEncoder.encode(alias, "ISO-8859-1");
		} catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}
		urlString += "&name=" + alias;
		urlString += "&os=droid&v=1.25.41";
		//If just a name, send 0 otherwise 1
		if (nameOnly) { urlString += "&send=0"; }
		else { urlString += "&send=1"; }

		//Add time
		urlString += "&d=" + RenraRenApplication.getUNIXTimeString();
		RenraRenApplication.requestType type = RenraRenApplication.requestType.SEND_TABLE_REQUEST;
		if (nameOnly) { type = RenraRenApplication.requestType.SEND_TABLE_NAME_REQUEST; }

		assignParametersFromRequest(urlString, type);
	}

	/**
	 * Aux relay table names go through the new-API name sender; other types go to the superclass.
	 */
	@Override
	public void sendTableName(PivotTable table) {
		switch (table.type) {
			case PIVOT_TABLE_AUX_RELAY_1:
			case PIVOT_TABLE_AUX_RELAY_2:
				sendNewAPIAuxTableName((AuxRelayTable) table);
				break;

			default:
				super.sendTableName(table);
				break;
		}
	}

	/**
	 * The endgun 2 name is sent as a wide boundary table with nameOnly true.
	 */
	@Override
	public void sendEndgun2TableName(EndgunTable table) {
		sendWideBoundaryTable(table, true);
	}

	@Override
	public void sendEndgun3TableName(EndgunTable table) {
		sendEndgun3Table(table, true);
	}

	@Override
	public void sendEndgun4TableName(EndgunTable table) {
		sendEndgun4Table(table, true);
	}

	@Override
	public void sendEndgunTableName(EndgunTable table) {
		sendEndgunTable(table, true);
	}

	/**
	 * Grants speed, big table and directional control, then withdraws every start, stop and
	 * direction ability, speed control included, when allowsControl() is false.
	 */
	@Override
	public void setPermissions() {
		service = RenraRenApplication.serviceType.PRO;

		hasSpeedControl = true;
		hasBigSpeedTables = true;
		hasDirectionalSpeedControl = true;

		if (allowsControl()) {
			hasStart = true;
			hasStartTime = true;
			hasStartDir = true;
			hasStop = true;
			hasStopTime = true;
			hasStopAngle = true;
			hasChangeDir = true;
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

		// CommanderVP units always use the plain relay control type.
		if (isCommanderVP()) {
			relay1.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
			relay2.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
		}
	}

	/**
	 * Returns false when cmdAbilities is null or the relay number is not 1 or 2; otherwise true if
	 * any of the always-on, always-off or table commands is available for that relay.
	 */
	@Override
	public boolean allowsControlOfRelay(int relayNum) {
		boolean response = false;

		if (cmdAbilities == null) {
			return false;
		}

		if (relayNum == 1) {
			response = hasAvailableCommandForKey(context.getString(R.string.kAux1CmdAbility), context.getString(R.string.kAlwaysOnCmdAbility));
			response = response || hasAvailableCommandForKey(context.getString(R.string.kAux1CmdAbility), context.getString(R.string.kAlwaysOffCmdAbility));
			response = response || hasAvailableCommandForKey(context.getString(R.string.kAux1CmdAbility), context.getString(R.string.kTableCmdAbility));
		}
		else if (relayNum == 2) {
			response = hasAvailableCommandForKey(context.getString(R.string.kAux2CmdAbility), context.getString(R.string.kAlwaysOnCmdAbility));
			response = response || hasAvailableCommandForKey(context.getString(R.string.kAux2CmdAbility), context.getString(R.string.kAlwaysOffCmdAbility));
			response = response || hasAvailableCommandForKey(context.getString(R.string.kAux2CmdAbility), context.getString(R.string.kTableCmdAbility));
		}
		return response;
	}

	/**
	 * Always true for this unit type.
	 */
	@Override
	public boolean usesTables() {
		return true;
	}

	@Override
	public String getSerialForDisplay() {
		String display = this.serial;
		return display;
	}

	/**
	 * Replaces every slot whose table index equals thisTable's; with no match nothing changes. The
	 * array and all its slots must be non-null.
	 */
	public void updateWideBoundaryTableArray(EndgunTable thisTable) {
		for (int i = 0; i < wideBoundaryTables.length; i++) {
			if (thisTable.index == wideBoundaryTables[i].index) {
				wideBoundaryTables[i] = thisTable;
			}
		}
	}

	/**
	 * Same index-matching replacement for relay 1; duplicate indices would all be replaced.
	 */
	public void updateAuxRelay1Tables(AuxRelayTable thisTable) {
		for (int i = 0; i < auxRelay1Tables.length; i++) {
			if (thisTable.index == auxRelay1Tables[i].index) {
				auxRelay1Tables[i] = thisTable;
			}
		}
	}

	public void updateAuxRelay2Tables(AuxRelayTable thisTable) {
		for (int i = 0; i < auxRelay2Tables.length; i++) {
			if (thisTable.index == auxRelay2Tables[i].index) {
				auxRelay2Tables[i] = thisTable;
			}
		}
	}

	/**
	 * New-API units use the superclass lookup; otherwise it returns the table matching
	 * activeWideBoundaryTable, or slot 0 when none matches, or a fresh table 1 without endgun 2
	 * control or tables.
	 */
	@Override
	public EndgunTable getCurrentEndgun2Table() {
		if (((RenraRenApplication) context.getApplicationContext()).useNewAPI(unitType, -1)) {
			return super.getCurrentEndgun2Table();
		}
		else if (hasEndgun2Control && wideBoundaryTables != null) {
			for (int i = 0; i < wideBoundaryTables.length; i++) {
				EndgunTable thisTable = wideBoundaryTables[i];
				if (thisTable.index == activeWideBoundaryTable) {
					return thisTable;
				}
			}
			return wideBoundaryTables[0];
		}
		return new EndgunTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, 1);
	}

	/**
	 * Does nothing, so no request is made; speed tables are rebuilt from the fast reading by
	 * assignFastReading.
	 */
	@Override
	public void requestActiveSpeedTable() {
	}

	@Override
	public void requestActiveSpeedTable(RenraRenApplication.directionStatus direction) {
	}

	/**
	 * Without relay 1 control or tables it returns a fresh default table 1; otherwise the table
	 * matching activeAuxRelay1Table, or slot 0 when none matches.
	 */
	public AuxRelayTable getCurrentAuxRelay1Table() {
		if (!hasAuxRelay1Control || auxRelay1Tables == null) {
			return new AuxRelayTable(context, RenraRenApplication.COMMANDER_VP_AUX_RELAY_TABLE_SIZE, 1);
		}

		if (auxRelay1Tables != null) {
			for (int i = 0; i < auxRelay1Tables.length; i++) {
				AuxRelayTable thisTable = auxRelay1Tables[i];
				if (thisTable.index == activeAuxRelay1Table) {
					return thisTable;
				}
			}
		}
		return auxRelay1Tables[0];
	}

	/**
	 * The fallback table is typed for relay 2, so code that routes by table type sends it to relay
	 * 2; null slots are skipped in the lookup.
	 */
	public AuxRelayTable getCurrentAuxRelay2Table() {
		if (!hasAuxRelay2Control || auxRelay2Tables == null) {
			AuxRelayTable relay2Table = new AuxRelayTable(context, RenraRenApplication.COMMANDER_VP_AUX_RELAY_TABLE_SIZE, 1);
			relay2Table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2;
			return relay2Table;
		}

		for (int i = 0; i < auxRelay2Tables.length; i++) {
			AuxRelayTable thisTable = auxRelay2Tables[i];
			if (thisTable != null && thisTable.index == activeAuxRelay2Table) {
				return thisTable;
			}
		}
		return auxRelay2Tables[0];
	}

	/**
	 * These request methods are empty, so none of these requests is made; the notes and command
	 * lists are filled from the fast reading instead.
	 */
	@Override
	public void requestNotes() {
	}

	@Override
	public void requestMainConfig() {
	}

	@Override
	public void requestLongReading() {
	}

	@Override
	public void requestActiveEndgunTable() {
	}

	@Override
	public void requestActiveEndgun2Table() {
	}

	@Override
	public void requestActiveEndgun3Table() {
	}

	@Override
	public void requestActiveEndgun4Table() {
	}

	@Override
	public void requestLast5Commands() {
	}

	@Override
	public void requestTimedCommands() {
	}

	/**
	 * Copies each table with copy(); null slots stay null, and a null array returns null.
	 */
	public EndgunTable[] copyWideBoundaryTables() {
		if (wideBoundaryTables == null) {
			return null;
		}

		EndgunTable[] response = new EndgunTable[wideBoundaryTables.length];
		for (int i = 0; i < wideBoundaryTables.length; i++) {
			if (wideBoundaryTables[i] != null) {
				response[i] = wideBoundaryTables[i].copy();
			}
		}
		return response;
	}

	public AuxRelayTable[] copyAuxRelay1Tables() {
		if (auxRelay1Tables == null) {
			return null;
		}

		AuxRelayTable[] response = new AuxRelayTable[auxRelay1Tables.length];
		for (int i = 0; i < auxRelay1Tables.length; i++) {
			if (auxRelay1Tables[i] != null) {
				response[i] = auxRelay1Tables[i].copy();
			}
		}
		return response;
	}

	public AuxRelayTable[] copyAuxRelay2Tables() {
		if (auxRelay2Tables == null) {
			return null;
		}

		AuxRelayTable[] response = new AuxRelayTable[auxRelay2Tables.length];
		for (int i = 0; i < auxRelay2Tables.length; i++) {
			if (auxRelay2Tables[i] != null) {
				response[i] = auxRelay2Tables[i].copy();
			}
		}
		return response;
	}

	/**
	 * Clamps speed to 0..100 and turns it into a fraction; 0 gives rate 0. A select panel or a
	 * zero minRate uses the pivot formula; otherwise rate is minRate divided by the fraction, so
	 * minRate 0.5 at 50 percent gives 1.0, and at 25 percent gives 2.0.
	 */
	@Override
	public double getRateForSpeed(double speed) {
		double response = 0.0;

		speed = Math.max(0.0, speed);
		speed = Math.min(100.0, speed);
		speed = speed / 100.0;
		
		if (speed == 0.0) {
			response = 0;
		}
		else if ((panelType != null && panelType.equalsIgnoreCase(context.getResources().getString(R.string.kSelect))) || minRate == 0.0) {
			response = getRateForSpeedForPivot(speed);
		}
		else {
			response = minRate/speed;
		}

		return response;
	}

	/**
	 * Rate 0 gives 0. Other rates are first raised to at least minRate, so with minRate 0.5 a rate
	 * of 1.0 gives 50 and a rate of 0.25 gives 100.
	 */
	@Override
	public double getSpeedForRate(double rate) {
		double response = 0.0;

		if (rate == 0.0) {
			response = 0.0;
		}
		else {
			rate = Math.max(minRate, rate);

			if ((panelType != null && panelType.equalsIgnoreCase(context.getResources().getString(R.string.kSelect))) || minRate == 0.0) {
				response = getSpeedForRateForPivot(rate);
			}
			else {
				response = (minRate/rate)*100;
			}
		}

		return response;
	}

	/**
	 * The listed request types are reported as already executed without asking the superclass.
	 */
	@Override
	public boolean hasExecutedRequest(RenraRenApplication.requestType type) {
		if (type == RenraRenApplication.requestType.MAIN_CONFIG_REQUEST ||
			type == RenraRenApplication.requestType.LONG_READING_REQUEST ||
			type == RenraRenApplication.requestType.NOTES_REQUEST ||
			type == RenraRenApplication.requestType.FIVE_CMDS_REQUEST ||
			type == RenraRenApplication.requestType.TIMED_CMDS_REQUEST ||
			type == RenraRenApplication.requestType.CURRENT_SPEED_TABLE_REQUEST ||
			type == RenraRenApplication.requestType.CURRENT_ENDGUN_TABLE_REQUEST ||
			type == RenraRenApplication.requestType.CURRENT_ENDGUN_2_TABLE_REQUEST ||
			type == RenraRenApplication.requestType.SPEED_TABLE_REQUEST) {
			return true;
		}
		else {
			return super.hasExecutedRequest(type);
		}
	}

	/**
	 * Always offers circle, plus east-west if the unit is east-west, otherwise north-south.
	 */
	@Override
	public ArrayList<RenraRenApplication.lateralType> getLateralTypeDisplayArray() {
		ArrayList<RenraRenApplication.lateralType> response = new ArrayList<RenraRenApplication.lateralType>();
		response.add(RenraRenApplication.lateralType.CIRCLE);
		if (lateral == RenraRenApplication.lateralType.LATERAL_EW) {
			response.add(RenraRenApplication.lateralType.LATERAL_EW);
		}
		else {
			response.add(RenraRenApplication.lateralType.LATERAL_NS);
		}
		return response;
	}

	/**
	 * Clamps inputNum to 1..the analog input count, so 0 becomes 1; each input offers no sensor or
	 * a thermistor.
	 */
	@Override
	public ArrayList<AnalogSensor> getAnalogSensorOptionsForInput(int inputNum) {
		inputNum = Math.max(1, inputNum);
		inputNum = Math.min(RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE, inputNum);

		ArrayList<AnalogSensor> response = new ArrayList<AnalogSensor>();
		AnalogSensor nullSensor = new AnalogSensor(context, inputNum);
		nullSensor.type = RenraRenApplication.analogSensorType.ANALOG_NONE;
		AnalogSensor thermistor = new AnalogSensor(context, inputNum);
		thermistor.type = RenraRenApplication.analogSensorType.ANALOG_THERMISTOR;
		response.add(nullSensor);
		response.add(thermistor);

		return response;
	}

	/**
	 * Input 1 offers no sensor or a tipping bucket; every other input offers no sensor or a flow
	 * meter.
	 */
	@Override
	public ArrayList<DigitalSensor> getDigitalSensorOptionsForInput(int inputNum) {
		inputNum = Math.max(1, inputNum);
		inputNum = Math.min(RenraRenApplication.COMMANDER_VP_DIGITAL_INPUT_SIZE, inputNum);

		ArrayList<DigitalSensor> response = new ArrayList<DigitalSensor>();
		DigitalSensor nullSensor = new DigitalSensor(context, inputNum);
		nullSensor.type = RenraRenApplication.digitalSensorType.DIGITAL_NONE;
		
		FlowMeter flowMeter = new FlowMeter(context, inputNum);
		flowMeter.flowType = RenraRenApplication.flowMeterType.FLOW_NETAFIM;
		
		DigitalSensor tippingBucket = new DigitalSensor(context, inputNum);
		tippingBucket.type = RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET;
		
		if (inputNum == 1) {
			response.add(nullSensor);
			response.add(tippingBucket);
		}
		else {
			response.add(nullSensor);
			response.add(flowMeter);
		}

		return response;
	}

	/**
	 * Offers eleven meter kinds, each set through setFlowMeterType for the clamped input number.
	 */
	public ArrayList<FlowMeter> getFlowMeterOptionsForInput(int inputNum) {
		inputNum = Math.max(1, inputNum);
		inputNum = Math.min(RenraRenApplication.COMMANDER_VP_DIGITAL_INPUT_SIZE, inputNum);
		
		ArrayList<FlowMeter> response = new ArrayList<FlowMeter>();
		FlowMeter f1 = new FlowMeter(context, inputNum);
		f1.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_NETAFIM);
		FlowMeter f2 = new FlowMeter(context, inputNum);
		f2.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_GF_SIGNET_DIRECT);
		FlowMeter f3 = new FlowMeter(context, inputNum);
		f3.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_GF_SIGNET_8550);
		FlowMeter f4 = new FlowMeter(context, inputNum);
		f4.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_MCCROMETER);
		FlowMeter f5 = new FlowMeter(context, inputNum);
		f5.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_MCCROMETER_FC100);
		FlowMeter f6 = new FlowMeter(context, inputNum);
		f6.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_MCMAG_3000);
		FlowMeter f7 = new FlowMeter(context, inputNum);
		f7.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_SEAMETRICS);
		FlowMeter f8 = new FlowMeter(context, inputNum);
		f8.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_SEAMETRICS_AG2000LF);
		FlowMeter f9 = new FlowMeter(context, inputNum);
		f9.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_SEAMETRICS_PE102);
		FlowMeter f10 = new FlowMeter(context, inputNum);
		f10.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_ENDRESS_HAUSER);
		FlowMeter f11 = new FlowMeter(context, inputNum);
		f11.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_SIEMENS_MAG5000);
		
		response.add(f1);
		response.add(f2);
		response.add(f3);
		response.add(f4);
		response.add(f5);
		response.add(f6);
		response.add(f7);
		response.add(f8);
		response.add(f9);
		response.add(f10);
		response.add(f11);
		
		return response;
	}
	
	/**
	 * Options in ascending order from 30 seconds to 10 minutes.
	 */
	public ArrayList<RenraRenApplication.adjustableDutyCycleType> getAdjustableDutyCycleOptions() {
		ArrayList<RenraRenApplication.adjustableDutyCycleType> response = new ArrayList<RenraRenApplication.adjustableDutyCycleType>();
		response.add(RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_30_SEC);
		response.add(RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_1_MIN);
		response.add(RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_1_MIN_30_SEC);
		response.add(RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_2_MIN);
		response.add(RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_3_MIN);
		response.add(RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_4_MIN);
		response.add(RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_5_MIN);
		response.add(RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_10_MIN);
		return response;
	}

	public ArrayList<RenraRenApplication.autoStopRevOption> getAutoStopRevOptions() {
		ArrayList<RenraRenApplication.autoStopRevOption> response = new ArrayList<RenraRenApplication.autoStopRevOption>();
		response.add(RenraRenApplication.autoStopRevOption.AUTO_STOP_REV_DISABLED);
		response.add(RenraRenApplication.autoStopRevOption.AUTO_REVERSE);
		response.add(RenraRenApplication.autoStopRevOption.AUTO_STOP);
		return response;
	}

	public ArrayList<RenraRenApplication.autoRestartSetting> getAutoRestartSettingOptions() {
		ArrayList<RenraRenApplication.autoRestartSetting> response = new ArrayList<RenraRenApplication.autoRestartSetting>();
		response.add(RenraRenApplication.autoRestartSetting.AUTO_RESTART_DISABLED);
		response.add(RenraRenApplication.autoRestartSetting.AUTO_RESTART_BY_PRESSURE);
		response.add(RenraRenApplication.autoRestartSetting.AUTO_RESTART_BY_POWER);
		response.add(RenraRenApplication.autoRestartSetting.AUTO_RESTART_BY_BOTH);
		return response;
	}

	public ArrayList<RenraRenApplication.relayControlType> getAuxRelayControlTypeOptions() {
		ArrayList<RenraRenApplication.relayControlType> response = new ArrayList<RenraRenApplication.relayControlType>();
		response.add(RenraRenApplication.relayControlType.RELAY_CONTROL_NONE);
		response.add(RenraRenApplication.relayControlType.RELAY_CONTROL_CHEMIGATION);
		response.add(RenraRenApplication.relayControlType.RELAY_CONTROL_FERTIGATION);
		return response;
	}

	/**
	 * Asks calculateTimeBetweenAngles for the span from 0 to 0.
	 */
	public double getCompleteRevolutionTime() {
		return calculateTimeBetweenAngles(0.0, 0.0);
	}
	
	/**
	 * Time from the current pivotAngle to startAtAngle.
	 */
	public double getRemainingRevolutionTime() {
		return calculateTimeBetweenAngles(pivotAngle, startAtAngle);
	}

	/**
	 * Sets stateFlag to the given state on every ZoneVRI speed table in speedTables,
	 * except the one whose index is ignoreTableIndex.
	 */
	public void setZoneVRISpeedTableState(boolean state, int ignoreTableIndex) {
		// The cast holds because every table given the zone VRI type in this class is created as a
		// ZoneVRITable; speedTables must be built and have no null slots.
		for (int i = 0; i < speedTables.length; i++) {
			SpeedTable thisTable = speedTables[i];
			if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI) {
				if (thisTable.index != ignoreTableIndex) {
					ZoneVRITable zvriTable = (ZoneVRITable) thisTable;
					zvriTable.stateFlag = state;
				}
			}
		}
	}
	
	/**
	 * Sets runningFlag to the given value on every ZoneVRI speed table in speedTables,
	 * except the one whose index is ignoreTableIndex.
	 */
	public void setZoneVRISpeedTableRunning(boolean running, int ignoreTableIndex) {
		for (int i = 0; i < speedTables.length; i++) {
			SpeedTable thisTable = speedTables[i];
			if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI) {
				if (thisTable.index != ignoreTableIndex) {
					ZoneVRITable zvriTable = (ZoneVRITable) thisTable;
					zvriTable.runningFlag = running;
				}
			}
		}
	}
	
	/**
	 * With metric display on, the input is taken as bar and stored as psi.
	 */
	public void setPressureLowerLimit(double limit) {
		if (shouldDisplayMetricUnits()) {
			limit = RenraRenApplication.convertValue(limit, RenraRenApplication.metricUnitType.METRIC_UNIT_BAR, RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI);
		}
		this.pressureLowerLimit = limit;
	}

	/**
	 * The cast drops the fraction, so a converted 10.9 becomes 10.
	 */
	public int getPanelFlowRate() {
		int response = panelFlowRate;
		if (shouldDisplayMetricUnits()) {
			response = (int) (RenraRenApplication.convertValue(panelFlowRate, RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM, RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR));
		}
		return response;
	}

	/**
	 * Returns bar when metric display is on, psi otherwise.
	 */
	public double getPressureLowerLimit() {
		double response = pressureLowerLimit;
		if (shouldDisplayMetricUnits()) {
			response = RenraRenApplication.convertValue(pressureLowerLimit, RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI, RenraRenApplication.metricUnitType.METRIC_UNIT_BAR);
		}
		return response;
	}
}
