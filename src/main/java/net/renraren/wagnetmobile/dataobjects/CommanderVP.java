package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.util.Base64;
import java.util.Date;

import net.renraren.wagnetmobile.R;
import org.json.JSONObject;

public class CommanderVP extends TrackerSP
{
	private static final int CVP_CMD = 131;
	public double  startAtAngle;
	public boolean wideBoundaryState;
	public EndgunTable[] wideBoundaryTables;
	public int     activeWideBoundaryTable;

	public int     panelFlowRate;
	public boolean panelLockoutFlag;
	public String  panelFlow;
	public String  panelFlowTotal;
	public boolean programFlag;

	public boolean waitForPressure;

	public boolean hasAuxRelay1Control;
	public boolean hasAuxRelay2Control;
	public AuxRelayTable[] auxRelay1Tables;
	public AuxRelayTable[] auxRelay2Tables;
	public int          activeAuxRelay1Table;
	public int          activeAuxRelay2Table;
	public boolean      hasEndgunConfig;
	public boolean      hasEndgun3Equipped;
	public boolean      hasEndgun4Equipped;
	
    public boolean hasCruiseControl;
    public boolean cruiseControlEnabled;
    public boolean cruiseControlActive;
    public Date    cruiseControlStartDate;
    public Date    cruiseControlEndDate;
    public double  cruiseControlStartAngle;
    public double  cruiseControlEndAngle;
	public double  cruiseControlHours;
	public double  cruiseControlPercent;
	
	public RenraRenApplication.adjustableDutyCycleType dutyCyclePeriod;
	public RenraRenApplication.autoStopRevOption autoRevStop;
	public int     autoRestartDelay;
	public RenraRenApplication.autoRestartSetting autoRestart;

	public int          pressureDelay;
	public double       pressureLowerLimit;
	
	public AnalogSensor[]  analogPanelSensors  = new AnalogSensor[0];
	public DigitalSensor[] digitalPanelSensors = new DigitalSensor[0];
	
	
	public CommanderVP()
	{
		super();
		numAnalogInputs  = RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE;
		numDigitalInputs = RenraRenApplication.COMMANDER_VP_DIGITAL_INPUT_SIZE;
	}
	
	public CommanderVP(Context import_context, JSONObject thisJSONObject)
	{
		super(import_context, thisJSONObject);
	}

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

	public void initWithString(String theProperties)
	{
		super.initWithString(theProperties);
		
		String[] tokens = theProperties.split(",");
		// The serial is the fourth comma-separated field. A shorter string leaves the serial as
		// the base init set it.
		try {
			serial = tokens[3];
		} catch (IndexOutOfBoundsException e) {}
		
		// These are set after the base init so the commander type and input counts are the ones
		// left in place.
		unitType = RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE;
		numAnalogInputs  = RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE;
		numDigitalInputs = RenraRenApplication.COMMANDER_VP_DIGITAL_INPUT_SIZE;
	}

	public void initWithDictionary(JSONObject bigD)
	{
		super.initWithDictionary(bigD);
		unitType = RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE;
		numAnalogInputs  = RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE;
		numDigitalInputs = RenraRenApplication.COMMANDER_VP_DIGITAL_INPUT_SIZE;
	}

	public CommanderVP copyPropertiesToUnit(Unit newUnit)
	{
		// The cast throws ClassCastException unless the base copy returns a CommanderVP, so
		// newUnit must be one.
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
	    // Dates are shared references, not copies, so changing one in place also changes it in the
	    // copy.
	    newPivot.cruiseControlStartDate    = cruiseControlStartDate;
	    newPivot.cruiseControlEndDate      = cruiseControlEndDate;
	    newPivot.cruiseControlStartAngle   = cruiseControlStartAngle;
	    newPivot.cruiseControlEndAngle     = cruiseControlEndAngle;
		newPivot.cruiseControlHours        = cruiseControlHours;
		newPivot.cruiseControlPercent      = cruiseControlPercent;
		
		// Tables and sensors go through the copy helpers so the new unit does not share arrays
		// with this one.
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
		
		newPivot.analogPanelSensors  = copyAnalogPanelSensors();
		newPivot.digitalPanelSensors = copyDigitalPanelSensors();
		
		return newPivot;
	}
	
	public AnalogSensor[] copyAnalogPanelSensors()
	{
		// A null array stays null in the copy. The field defaults to an empty array, so an
		// untouched unit copies as empty.
		if (analogPanelSensors == null) {
			return null;
		}

		AnalogSensor[] newArray = new AnalogSensor[analogPanelSensors.length];
		for (int x = 0; x < analogPanelSensors.length; x++) {
			// A null slot becomes a new sensor numbered past the unit's own inputs. For example,
			// if getNumAnalogInputs() returns 8, slot 0 becomes sensor 9.
			if (analogPanelSensors[x] == null) {
				newArray[x] = new AnalogSensor(context, getNumAnalogInputs() + x + 1);
			} else {
				newArray[x] = analogPanelSensors[x].copy();
			}
		}
		return newArray;
	}
	
	public DigitalSensor[] copyDigitalPanelSensors()
	{
		if (digitalPanelSensors == null) {
			return null;
		}

		DigitalSensor[] newArray = new DigitalSensor[digitalPanelSensors.length];
		for (int x = 0; x < digitalPanelSensors.length; x++) {
			if (digitalPanelSensors[x] == null) {
				// As with the analog sensors, a null slot becomes a new sensor numbered after the
				// unit's digital inputs.
				newArray[x] = new DigitalSensor(context, getNumDigitalInputs() + x + 1);
			} else {
				newArray[x] = digitalPanelSensors[x].copy();
			}
		}
		return newArray;
	}
	
	public CommanderVP copy()
	{
		// This is a deep copy for arrays and sensors, as far as copyPropertiesToUnit goes.
		return this.copyPropertiesToUnit(new CommanderVP());
	}

	public void initNewAPISpeedTables()
	{
		int totalTableCount;
		int firstSmallTableNumber = 11;
		int secondSmallTableNumber = 8;

		// Each branch fills every slot but the last two, which the two one-entry tables below
		// take: zone VRI fills 0 to 4 of 7, grid fills 0 to 9 of 12, and the rate layout fills 0
		// to 8 of 11.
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
			totalTableCount = 12;
			speedTables = new SpeedTable[totalTableCount];
			for (int x = 0; x < 10; x++)
			{
				// Grid tables are numbered from 0, unlike the zone tables above, which start at 1.
				ZoneVRITable newTable = new ZoneVRITable(context, 10, x);
				newTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI;
				speedTables[x] = newTable;
			}
		} else {
			totalTableCount = 11;
			speedTables = new SpeedTable[totalTableCount];
			for (int x = 0; x < 9; x++)
			{
				// Rate tables are numbered in steps of ten, so index 0 is table 10 and index 8 is
				// table 90.
				int tableNumber = (x + 1) * 10;
				SpeedTable newTable = new SpeedTable(context, RenraRenApplication.COMMANDER_VP_BIG_SPEED_TABLE_SIZE, tableNumber);
				newTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE;
				speedTables[x] = newTable;
			}
		}
		
		// The small-table numbers depend only on hasVRIisGrid, so a unit with both a zone flag and
		// hasVRIisGrid set gets the seven-slot layout but the grid numbers 11 and 13.
		if (hasVRIisGrid) {
			secondSmallTableNumber = 13;
		} else {
			firstSmallTableNumber = 6;
		}
		
		SpeedTable speedTable = new SpeedTable(context, 1, firstSmallTableNumber);
		speedTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE;
		// A circle ends at 360 degrees; a lateral ends at its travel distance. Both small tables
		// run at 100 percent, and only their direction differs.
		speedTable.stops[0] = ( (lateral == RenraRenApplication.lateralType.CIRCLE) ? 360.0 : travelDistance );
		speedTable.speeds[0] = 100.0;
		speedTable.rates[0] = getRateForSpeed(100.0);
		speedTable.direction = RenraRenApplication.directionStatus.DIRECTION_UNKNOWN;
		speedTables[totalTableCount-2] = speedTable;

		speedTable = new SpeedTable(context, 1, secondSmallTableNumber);
		speedTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE;
		speedTable.stops[0] = ( (lateral != RenraRenApplication.lateralType.CIRCLE) ? travelDistance : 360.0 );
		speedTable.speeds[0] = 100.0;
		speedTable.rates[0] = getRateForSpeed(100.0);
		speedTable.direction = RenraRenApplication.directionStatus.DIRECTION_REVERSE;
		speedTables[totalTableCount-1] = speedTable;
	}
	
	public void initNewAPIAuxRelayTables(int relayNumber)
	{
		int auxTableCount = 3;
		RenraRenApplication.pivotTableType tableType;
		
		// Any relay number other than 2 builds relay 1's tables. Only the chosen relay's array is
		// replaced.
		if (relayNumber == 2) {
			auxRelay2Tables = new AuxRelayTable[5];
			tableType = RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2;
		} else {
			auxRelay1Tables = new AuxRelayTable[5];
			tableType = RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_1;
		}

		// Tables 1 to 3 are full-size. Table 4 holds one entry that stops at 359 degrees on a
		// circle or at the travel distance. Table 5 holds one entry left at its defaults.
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
		usedNBTable.stops[0] = ( (lateral == RenraRenApplication.lateralType.CIRCLE) ? 359.0 : travelDistance );
		if (relayNumber == 2) {
			auxRelay2Tables[3] = usedNBTable;
		} else {
			auxRelay1Tables[3] = usedNBTable;
		}

		usedNBTable = new AuxRelayTable(context, 1, 5);
		usedNBTable.type = tableType;
		if (relayNumber == 2) {
			auxRelay2Tables[4] = usedNBTable;
		} else {
			auxRelay1Tables[4] = usedNBTable;
		}
	}

	public void initSpeedTables()
	{
		int totalTableCount = 11;
		int normalTableCount = 9;

		speedTables = new SpeedTable[totalTableCount];

		for (int x = 0; x < normalTableCount; x++)
		{
			int tableNumber = (x + 1) * 10;
			SpeedTable newTable = new SpeedTable(context, RenraRenApplication.COMMANDER_VP_BIG_SPEED_TABLE_SIZE, tableNumber);
			newTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE;
			speedTables[x] = newTable;
		}
		
		// These two single-stop tables, numbers 6 and 7, fill the last two slots. They are sized
		// with the tracker constant, not the commander one.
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
			// Any of the three directions can be absent, and each found one is handed to
			// updateSpeedTableArray separately.
			if (selectedTableString == null) // If a table wasn't chosen, stop reading tables for this direction.
			{
				continue;
			}

			// An unparseable selection leaves table number 0.
			int selectedTable = 0;
			try {
				selectedTable = Integer.parseInt(selectedTableString);
			} catch (NumberFormatException e) {}
			
			int newTableSize = RenraRenApplication.COMMANDER_VP_BIG_SPEED_TABLE_SIZE;
			String newTableSizeString = getValueForSubstringKey(tempFastReadingValues, sizeKey);
			if (newTableSizeString != null) {
				try {
					newTableSize = Integer.parseInt(newTableSizeString);
				} catch (NumberFormatException e) {
					newTableSize = RenraRenApplication.COMMANDER_VP_BIG_SPEED_TABLE_SIZE;
				}
			}
			// A size outside the range from the big table size to the max big table size falls
			// back to the big table size. This keeps the item loop below within the table's
			// arrays.
			if (newTableSize < RenraRenApplication.COMMANDER_VP_BIG_SPEED_TABLE_SIZE ||
				newTableSize > RenraRenApplication.COMMANDER_VP_MAX_BIG_SPEED_TABLE_SIZE) {
				newTableSize = RenraRenApplication.COMMANDER_VP_BIG_SPEED_TABLE_SIZE;
			}

			newTable = new SpeedTable(context, newTableSize, selectedTable);
			// Every selected pass overwrites activeSpeedTable, so the last direction that was
			// found wins, and "both" wins over forward and reverse.
			activeSpeedTable = selectedTable;
			if (p == 0) {
				newTable.direction = RenraRenApplication.directionStatus.DIRECTION_REVERSE;
				activeRevSpeedTable = selectedTable;
			} else if (p == 1) {
				newTable.direction = RenraRenApplication.directionStatus.DIRECTION_FORWARD;
				activeFwdSpeedTable = selectedTable;
			} else {
				newTable.direction = RenraRenApplication.directionStatus.DIRECTION_UNKNOWN;
			}
			
			String newTableNameString = context.getString(R.string.kSpeedName)
								+ ":"
								+ selectedTable;
			
			String readName = getValueForSubstringKey(tempFastReadingValues, newTableNameString);
			if ( (readName != null) && (!readName.equals("")) ) {
				// The name is Base64 text and is decoded with the platform default charset. An
				// empty value keeps the table's own name.
				newTable.name = new String(Base64.decode(readName, Base64.DEFAULT));
			}

			String newTableBaseString = getValueForSubstringKey(tempFastReadingValues, baseKey);
			// Only the exact value "1" turns the base rate on; the table type follows that flag.
			if ( (newTableBaseString != null) && (newTableBaseString.equals("1")) ) {
				newTable.hasBaseRate = true;
			} else {
				newTable.hasBaseRate = false;
			}

			if (newTable.hasBaseRate)
			{
				String newTableBaseRateString = getValueForSubstringKey(tempFastReadingValues, baseRateKey);
				try {
					newTable.currentBaseRate = Double.parseDouble(newTableBaseRateString);
				} catch (NumberFormatException e) {
					newTable.currentBaseRate = 0.0;
				}
			}
			if (newTable.hasBaseRate) {
				newTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE;
			} else {
				newTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE;
			}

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

				// Missing entries read as 0 rather than leaving the slot unset.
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
				
				// Table 7 stores the depth field as a speed and derives the rate from it; every
				// other table stores it as a rate and derives the speed. If parsing fails, both
				// are zeroed and the derivation is skipped.
				if (selectedTable == 7)
				{
					try {
						newTable.speeds[itemIndex] = Double.parseDouble(timeString);
					} catch (NumberFormatException e) {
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
			
			updateSpeedTableArray(newTable);
		}
	}

}
