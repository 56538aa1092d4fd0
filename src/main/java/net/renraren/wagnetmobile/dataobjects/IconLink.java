/*
 * Represents one IconLink controller unit on top of CommanderVP, which supplies the shared
 * reading, request and table machinery; this class replaces the IconLink-specific parts. Readings
 * arrive either as a JSON document, parsed by assignNewAPILastReading into stop-angle, dual SIS,
 * direction-angle and panel-sensor state, or as a key/value map, read by assignFastReading and the
 * endgun table parsers. Four endguns each get five EndgunTable slots from initEndgunTables, and
 * the generic assignEndgunTable replaces slots by table index, so the arrays must exist before any
 * table is parsed into them. The two overlay drawing methods and the distance accessors then read
 * the parsed angle fields, adding panelZero where panel-relative angles are needed.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Base64;

import java.text.DecimalFormat;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.ParseTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields here are read from the latest device reading and can be changed by the UI. Lateral
 * units store the dual SIS values in feet even though the fields are named as angles; circle units
 * store them as angles.
 */
public class IconLink extends CommanderVP {

	/** The pivot's stop angle frequency */
	public RenraRenApplication.commandFrequency stopAngleFrequency = RenraRenApplication.commandFrequency.FREQUENCY_ONCE;
	
	/** The first dual SIS location in location-adjusted degrees */ 
	public double dualSISAngle;
	
	/** The second dual SIS location in location-adjusted degrees */ 
	public double dualSISAngle2;
	
	/** Set to enable dual SIS mode */
	public boolean dualSISEnabled;
	
	/** The pivot's direction frequency */
	public RenraRenApplication.directionAngleFrequency directionFrequency = RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED;
	
	/** The scan zone starting angle in panel degrees */
	public double fwdAngle;
	
	/** The scan zone ending angle in panel degrees */
	public double revAngle;
	
	/**
	 * Default constructor
	 */
	public IconLink() {
		// The input counts are set here as well as in both init methods, so a bare instance, such
		// as the one copy() builds, has the same input counts as a parsed one.
		super();
		
		// These counts are the offsets after which panel sensors are numbered in
		// assignNewAPILastReading.
		numAnalogInputs = RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE;
		numDigitalInputs = RenraRenApplication.COMMANDER_VP_DIGITAL_INPUT_SIZE;
	}
	
	/**
	 * Constructor that tries to create an IconLink unit from
	 * a saved string file.
	 */
	public IconLink(Context _context, String unitString) {
		// All four parsing constructors only delegate to CommanderVP. IconLink's unit type and
		// input counts reach these instances only through the overridden init methods below.
		super(_context, unitString);
	}
	
	/**
	 * Constructor that tries to create an IconLink unit from
	 * a saved string file.
	 */
	public IconLink(String unitString) {
		super(unitString);
	}
	
	/**
	 * Constructor that tries to create an IconLink unit from
	 * a JSON-encoded object file.
	 */
	public IconLink(Context _context, JSONObject thisJSONObject) {
		super(_context, thisJSONObject);
	}
	
	/**
	 * Constructor that tries to create an IconLink unit from
	 * a JSON-encoded object file.
	 */
	public IconLink(JSONObject thisJSONObject) {
		super(thisJSONObject);
	}
	
	@Override
	public void initWithString(String unitString) {
		// The superclass parses the common fields first, so every assignment after this call
		// overrides what it set.
		super.initWithString(unitString);
		// The saved string is comma-separated, and the serial is its fourth field. For example,
		// "a,b,c,XYZ" gives serial "XYZ".
		String[] components = unitString.split(",");
		
		/* Serial number */
		try {
			// If the string has fewer than four fields, the exception is swallowed and serial
			// keeps whatever the superclass assigned.
			serial = components[3];
		}
		catch(IndexOutOfBoundsException err) {}
		
		// Forces the IconLink type after the superclass has run, whatever type it read from the
		// string.
		unitType = RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE;
		numAnalogInputs = RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE;
		numDigitalInputs = RenraRenApplication.COMMANDER_VP_DIGITAL_INPUT_SIZE;
	}
	
	@Override
	public void initWithDictionary(JSONObject thisJSONObject) {
		// The JSON path parses nothing extra here. It only pins the type and input counts after
		// the superclass has filled in the rest.
		super.initWithDictionary(thisJSONObject);
		
		unitType = RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE;
		numAnalogInputs = RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE;
		numDigitalInputs = RenraRenApplication.COMMANDER_VP_DIGITAL_INPUT_SIZE;
	}
	
	public IconLink copyPropertiesToUnit(Unit newUnit) {
		// The cast throws ClassCastException unless the superclass returns an IconLink, so newUnit
		// has to be an IconLink. The fields below are then copied by plain assignment; the enums
		// are shared references.
		IconLink newIconLinkUnit = (IconLink)super.copyPropertiesToUnit(newUnit);
		
		newIconLinkUnit.dualSISAngle = this.dualSISAngle;
		newIconLinkUnit.dualSISAngle2 = this.dualSISAngle2;
		newIconLinkUnit.dualSISEnabled = this.dualSISEnabled;
		newIconLinkUnit.stopAngleFrequency = this.stopAngleFrequency;
		newIconLinkUnit.directionFrequency = this.directionFrequency;
		newIconLinkUnit.fwdAngle = this.fwdAngle;
		newIconLinkUnit.revAngle = this.revAngle;
		
		return newIconLinkUnit;
	}
	
	public IconLink copy() {
		// A default-constructed instance starts with IconLink's input counts before the superclass
		// copies the common properties onto it.
		IconLink newIconLinkUnit = new IconLink();
		// Reassigning from the return value keeps the result as whatever copyPropertiesToUnit
		// hands back, which here is the same object after the cast.
		newIconLinkUnit = this.copyPropertiesToUnit(newIconLinkUnit);
		
		return newIconLinkUnit;
	}
	
	/**
	 * For each of the four endguns, builds five tables with indexes 1 to 5 in slots 0 to 4. Table
	 * 4 has its first stop preset to 359 for circle units, or to travelDistance otherwise. If the
	 * pending fast reading names a selection for that endgun, the selected table is parsed from
	 * the numbered keys and replaces the slot with the same index.
	 */
	public void initEndgunTables() {
		// Slot number = table index − 1. For example, table 4 goes in slot 3.
		// updateEndgunTableArray matches slots by index, not by position.
		endgunTables = new EndgunTable[5];
		
		for(int t=0; t<3; ++t) {
			EndgunTable table = new EndgunTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, t+1);
			table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN;
			
			endgunTables[t] = table;
		}
		
		EndgunTable table = new EndgunTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, 4);
		table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN;
		
		// Only table 4 gets a preset stop. The other tables keep the constructor's defaults until
		// a reading overwrites them.
		if(lateral == RenraRenApplication.lateralType.CIRCLE) {
			table.stops[0] = 359;
		}
		else {
			table.stops[0] = this.travelDistance;
		}
		
		endgunTables[3] = table;
		
		/* Finally Endgun1 table */
		table = new EndgunTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, 5);
		table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN;
		
		endgunTables[4] = table;
		
		// The selection key is only used as a presence test. Its value is read again inside
		// assignEndgunTable.
		String tempValue = this.getValueForSubstringKey(this.tempFastReadingValues, context.getString(R.string.kEg1Selection));
		
		if(tempValue != null) {
			// testForDisplay false makes assignEndgunTable read the numbered keys "eg1_table_sel",
			// "eg1_table:…" and "eg1name:…". assignAsActive true also marks the parsed table as
			// the active one.
			this.assignEndgunTable(this.tempFastReadingValues, true, 1, false);
		}
		
		/* Endgun2 tables */
		endgun2Tables = new EndgunTable[5];

		for (int t = 0; t < 3; ++t) {
			EndgunTable endgun2Table = new EndgunTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, t + 1);
			endgun2Table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2;

			endgun2Tables[t] = endgun2Table;
		}

		table = new EndgunTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, 4);
		table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2;

		if (lateral == RenraRenApplication.lateralType.CIRCLE) {
			table.stops[0] = 359;
		}
		else {
			table.stops[0] = this.travelDistance;
		}

		endgun2Tables[3] = table;

		/* Finally Endgun2 table */
		table = new EndgunTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, 5);
		table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2;

		endgun2Tables[4] = table;

		tempValue = this.getValueForSubstringKey(this.tempFastReadingValues, context.getString(R.string.kEg2Selection));

		if (tempValue != null) {
			this.assignEndgunTable(this.tempFastReadingValues, true, 2, false);
		}
		
		/* Endgun3 tables */
		endgun3Tables = new EndgunTable[5];

		for (int t = 0; t < 3; ++t) {
			EndgunTable endgun3Table = new EndgunTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, t + 1);
			endgun3Table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3;

			endgun3Tables[t] = endgun3Table;
		}

		table = new EndgunTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, 4);
		table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3;

		if (lateral == RenraRenApplication.lateralType.CIRCLE) {
			table.stops[0] = 359;
		}
		else {
			table.stops[0] = this.travelDistance;
		}

		endgun3Tables[3] = table;

		/* Finally Endgun3 table */
		table = new EndgunTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, 5);
		table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3;

		endgun3Tables[4] = table;

		tempValue = this.getValueForSubstringKey(this.tempFastReadingValues, context.getString(R.string.kEg3Selection));

		if (tempValue != null) {
			this.assignEndgunTable(this.tempFastReadingValues, true, 3, false);
		}
		
		/* Endgun4 tables */
		endgun4Tables = new EndgunTable[5];

		for (int t = 0; t < 3; ++t) {
			EndgunTable endgun4Table = new EndgunTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, t + 1);
			endgun4Table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4;

			endgun4Tables[t] = endgun4Table;
		}

		table = new EndgunTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, 4);
		table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4;

		// The condition is written the other way round from the other three endguns, but it
		// assigns the same values: 359 for circles, travelDistance otherwise.
		if (lateral != RenraRenApplication.lateralType.CIRCLE) {
			table.stops[0] = this.travelDistance;
		}
		else {
			table.stops[0] = 359;
		}

		endgun4Tables[3] = table;

		/* Finally Endgun4 table */
		table = new EndgunTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, 5);
		table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4;

		endgun4Tables[4] = table;

		tempValue = this.getValueForSubstringKey(this.tempFastReadingValues, context.getString(R.string.kEg4Selection));

		if (tempValue != null) {
			this.assignEndgunTable(this.tempFastReadingValues, true, 4, false);
		}
	}
	
	@Override
	public void assignNewAPILastReading(JSONObject theJSONArray) {
		// Set before the error check, so hasNewReading is true even when a handled error ends the
		// parse early.
		hasNewReading = true;
		
		// check for an error
		JSONObject theError = ParseTool.parseJSONObject(theJSONArray, context.getString(R.string.kError));
				
		// If handleNewAPIError returns true, parsing stops before the superclass sees the
		// document. If it returns false, the document is parsed normally despite the error object.
		if(theError != null) {
			// stops here if the error was handled
			if(handleNewAPIError(ParseTool.parseInt(theError, context.getString(R.string.kCode))) == true)
				return;
		}
		
		super.assignNewAPILastReading(theJSONArray);
		
		// org.json's isNull is true both for a missing key and for an explicit JSON null, so
		// either case skips all device parsing.
		if(!theJSONArray.isNull(context.getString(R.string.kDevice))) {
			try {
				JSONObject theDevice = theJSONArray.getJSONObject(context.getString(R.string.kDevice));
				
				if(!theDevice.isNull(context.getString(R.string.kReading))) {
					// Only the first element of the reading array is used. A non-array value or an
					// empty array throws JSONException, which is caught at the end and leaves
					// every field below unchanged.
					JSONObject theDeviceReading = theDevice.getJSONArray(context.getString(R.string.kReading)).getJSONObject(0);
					
					JSONObject pcStopInSlot = ParseTool.parseJSONObject(theDeviceReading, context.getString(R.string.kPCStopInSlot));
	
					if(pcStopInSlot != null) {
						JSONObject pcStopSingle = ParseTool.parseJSONObject(pcStopInSlot, context.getString(R.string.kSingle));
						
						if(pcStopSingle != null) {
							double newStopAngle = ParseTool.parseDouble(pcStopSingle, context.getString(R.string.kAngle));
							
							// Negative stop angles are clamped to 0.0. For example, -5 becomes
							// 0.0, while 12.5 is stored as is.
							if(newStopAngle < 0) stopAtAngle = 0.0;
							else stopAtAngle = newStopAngle;
							
							// Frequency and enabled state are taken only from the single-stop
							// object. Dual stops keep their own enabled flag below.
							stopAngleFrequency = RenraRenApplication.commandFrequency.assignCommandFrequency(ParseTool.parseInt(pcStopSingle, context.getString(R.string.kFrequency)));
							stopAngleEnabled = ParseTool.parseBoolean(pcStopSingle, context.getString(R.string.kEnabled));
						}
						
						JSONObject pcStopDual = ParseTool.parseJSONObject(pcStopInSlot, context.getString(R.string.kDual));
						
						if(pcStopDual != null) {
							// The dual angle keys are formed by appending "1" and "2" to the
							// shared angle key. Each value is clamped at 0 like the single stop
							// angle.
							double angleValue1 = ParseTool.parseDouble(pcStopDual, context.getString(R.string.kAngle) + "1");
							
							if(angleValue1 < 0) dualSISAngle = 0.0;
							else dualSISAngle = angleValue1;
							
							double angleValue2 = ParseTool.parseDouble(pcStopDual, context.getString(R.string.kAngle) + "2");
							
							if(angleValue2 < 0) dualSISAngle2 = 0.0;
							else dualSISAngle2 = angleValue2;
							
							dualSISEnabled = ParseTool.parseBoolean(pcStopDual, context.getString(R.string.kEnabled));
						}
					}
					
					directionFrequency = RenraRenApplication.directionAngleFrequency.assignDirectionAngleFrequency(ParseTool.parseInt(theDeviceReading, context.getString(R.string.kPCDirAngleType), 2));
		
					// fwdAngle and revAngle may stay negative here.
					// drawDirectionTableOverlayBitmap draws a guide line only for an angle that is
					// zero or more.
					fwdAngle = ParseTool.parseDoubleWithDefaultNegative(theDeviceReading, context.getString(R.string.kPCDirFwdAngle));
							
					revAngle = ParseTool.parseDoubleWithDefaultNegative(theDeviceReading, context.getString(R.string.kPCDirRevAngle));

							
					// Panel weather values become extra sensors, numbered after the unit's own
					// inputs. Without a weather object, the previous panel sensor arrays are kept,
					// including the flow sensor, even though flow is read from the device reading
					// itself.
					JSONObject theWeather = ParseTool.parseJSONObject(theDeviceReading, context.getString(R.string.kPanelWeather));
							
					if(theWeather != null) {
						// Only the temperature can produce an analog panel sensor, so this count
						// is 0 or 1.
						int numPanelAnalogSensors = 0;
							
						if(!theWeather.isNull(context.getString(R.string.kPanelTemperature))) ++numPanelAnalogSensors;
							
						AnalogSensor[] analogs = new AnalogSensor[numPanelAnalogSensors];
							
						int offset = this.getNumAnalogInputs();
						int panelInputNumber = 0;
							
						if(!theWeather.isNull(context.getString(R.string.kPanelTemperature))) {
							// Panel inputs continue the unit's numbering. For example, with 4
							// analog inputs the temperature becomes input 5 and goes in slot 5 − 4
							// − 1 = 0.
							int inputNumber = offset + panelInputNumber + 1;
							AnalogSensor theSensor = new AnalogSensor(context, inputNumber);
							theSensor.type = RenraRenApplication.analogSensorType.ANALOG_ICON_LINK_TEMPERATURE;
							theSensor.alias = context.getString(R.string.panel_temperature_title);
							theSensor.currentValues = new double[1];
							theSensor.currentValues[0] = ParseTool.parseDouble(theWeather, context.getString(R.string.kPanelTemperature));
								
							// Each panel sensor copies the unit's current metric or English
							// display preference when it is created.
							theSensor.preferredMeasurementType = shouldDisplayMetricUnits() ? RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC : RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH;
								
							analogs[inputNumber - this.getNumAnalogInputs() - 1] = theSensor;
							++panelInputNumber;
						}
						// Replaced even when the array is empty, so a reading without temperature
						// clears an earlier temperature sensor.
						analogPanelSensors = analogs;
							
						int numDigitalPanelSensors = 0;
							
						// The counting conditions must match the placement conditions below
						// exactly. Otherwise a slot index would fall outside the array or be left
						// null.
						if(!theWeather.isNull(context.getString(R.string.kPanelWindSpeed))) ++numDigitalPanelSensors;
						if(!theWeather.isNull(context.getString(R.string.kPanel12HrRain))
								|| !theWeather.isNull(context.getString(R.string.kPanel24HrRain))
								|| !theWeather.isNull(context.getString(R.string.kPanel7DayRain))
								|| !theWeather.isNull(context.getString(R.string.kPanelYtdRain))) ++numDigitalPanelSensors;
							
						// Flow is tested on the device reading, not on the weather object. Either
						// the current flow or the total is enough to create the sensor.
						if(!theDeviceReading.isNull(context.getString(R.string.kPanelFlow)) || !theDeviceReading.isNull(context.getString(R.string.KPanelFlowTotal))) ++numDigitalPanelSensors;
							
						DigitalSensor[] digitals = new DigitalSensor[numDigitalPanelSensors];
							
						offset = this.getNumDigitalInputs();
						// Sensors are placed in a fixed order: wind, rain, flow. Each present
						// sensor takes the next slot. For example, with no wind but with rain and
						// flow, rain is input offset+1 in slot 0 and flow is input offset+2 in
						// slot 1.
						panelInputNumber = 0;
							
						if(!theWeather.isNull(context.getString(R.string.kPanelWindSpeed))) {
							int inputNumber = offset + panelInputNumber + 1;
							DigitalSensor theSensor = new DigitalSensor(context, inputNumber);
							theSensor.type = RenraRenApplication.digitalSensorType.DIGITAL_ICON_LINK_WIND_SPEED;
							theSensor.alias = context.getString(R.string.panel_wind_speed_title);
							theSensor.currentValues = new double[1];
							theSensor.currentValues[0] = ParseTool.parseDouble(theWeather, context.getString(R.string.kPanelWindSpeed));
								
							theSensor.preferredMeasurementType = shouldDisplayMetricUnits() ? RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC : RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH;
								
							digitals[inputNumber - this.getNumDigitalInputs() - 1] = theSensor;
							++panelInputNumber;
						}
							
						// One rain sensor holds all four rain totals. It is created if any one of
						// them is present, and missing totals are still parsed with ParseTool's
						// default.
						if(!theWeather.isNull(context.getString(R.string.kPanel12HrRain))
									|| !theWeather.isNull(context.getString(R.string.kPanel24HrRain))
									|| !theWeather.isNull(context.getString(R.string.kPanel7DayRain))
									|| !theWeather.isNull(context.getString(R.string.kPanelYtdRain))) {
							int inputNumber = offset + panelInputNumber + 1;
							DigitalSensor theSensor = new DigitalSensor(context, inputNumber);
							theSensor.type = RenraRenApplication.digitalSensorType.DIGITAL_ICON_LINK_RAIN;
							theSensor.alias = context.getString(R.string.panel_rain_title);
							// The rain values go in the order 12 h, 24 h, 7 days, year-to-date.
							// The fifth value is always 0.
							theSensor.currentValues = new double[5];
							theSensor.currentValues[0] = ParseTool.parseDouble(theWeather, context.getString(R.string.kPanel12HrRain));
							theSensor.currentValues[1] = ParseTool.parseDouble(theWeather, context.getString(R.string.kPanel24HrRain));
							theSensor.currentValues[2] = ParseTool.parseDouble(theWeather, context.getString(R.string.kPanel7DayRain));
							theSensor.currentValues[3] = ParseTool.parseDouble(theWeather, context.getString(R.string.kPanelYtdRain));
							theSensor.currentValues[4] = 0;
								
							theSensor.preferredMeasurementType = shouldDisplayMetricUnits() ? RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC : RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH;
								
							digitals[inputNumber - this.getNumDigitalInputs() - 1] = theSensor;
							++panelInputNumber;
						}
							
						if(!theDeviceReading.isNull(context.getString(R.string.kPanelFlow)) || !theDeviceReading.isNull(context.getString(R.string.KPanelFlowTotal))) {
							int inputNumber = offset + panelInputNumber + 1;
							DigitalSensor theSensor = new DigitalSensor(context, inputNumber);
							theSensor.type = RenraRenApplication.digitalSensorType.DIGITAL_ICON_LINK_FLOW;
							theSensor.alias = context.getString(R.string.panel_flow_title);
							// The flow sensor holds the current flow in value 0 and the flow total
							// in value 1.
							theSensor.currentValues = new double[2];
							theSensor.currentValues[0] = ParseTool.parseDouble(theDeviceReading, context.getString(R.string.kPanelFlow));
							theSensor.currentValues[1] = ParseTool.parseDouble(theDeviceReading, context.getString(R.string.KPanelFlowTotal));
								
							theSensor.preferredMeasurementType = shouldDisplayMetricUnits() ? RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC : RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH;
								
							// The counter is not advanced because flow is always the last sensor
							// placed.
							digitals[inputNumber - this.getNumDigitalInputs() - 1] = theSensor;
						}
						digitalPanelSensors = digitals;
					}
				}
			} catch(JSONException err) {
				
			}
		}
	}
	
	/**
	 * Uses the JSON API when the application allows it for this unit type. Otherwise it builds the
	 * older query URL and passes it to the superclass request handler.
	 */
	public void requestFastReading() {
		RenraRenApplication appState = (RenraRenApplication)context.getApplicationContext();
		String userID = appState.userID;
		
		if(appState.useNewAPI(unitType, -1)) {
			requestNewAPILastReading();
			
			return;
		}
		
		final String getIconURLFormat = context.getString(R.string.getIconURL);
		String urlString = getIconURLFormat + serial;
		// The query is made of the base string, then the serial, then shared as 1 or 0, the user
		// id, and a d parameter set to the current UNIX time string.
		urlString += "&shared=" + (sharedFlag ? 1 : 0) + "&uid=" + userID + "&d=" + RenraRenApplication.getUNIXTimeString();
		
		// adds a time parameter if this is an update request
		if(checkForNewReading && lastReadingUNIXTime != null)
			urlString += "&t=" + lastReadingUNIXTime;
    	
		assignParametersFromRequest(urlString, RenraRenApplication.requestType.FAST_READING_REQUEST);
	}
	
	/**
	 * An index of 1 to 4 selects the request type, and the request is dropped silently if that
	 * endgun has no control. Any other index skips the control check and keeps the endgun 1
	 * request type, while still sending that index as the eg parameter.
	 */
	public void requestEndgunTable(int tableNumber, int index) {
		RenraRenApplication.requestType requestValue = RenraRenApplication.requestType.ENDGUN_TABLE_REQUEST;
		
		switch(index) {
			case 1:
				if(!hasEndgunControl) return;
				
				requestValue = RenraRenApplication.requestType.ENDGUN_TABLE_REQUEST;
			break;
			case 2:
				if(!hasEndgun2Control) return;
				
				requestValue = RenraRenApplication.requestType.ENDGUN_2_TABLE_REQUEST;
			break;
			case 3:
				if(!hasEndgun3Control) return;
				
				requestValue = RenraRenApplication.requestType.ENDGUN_3_TABLE_REQUEST;
			break;
			case 4:
				if(!hasEndgun4Control) return;
				
				requestValue = RenraRenApplication.requestType.ENDGUN_4_TABLE_REQUEST;
			break;
		}
		
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		
    	final String getIconEndgunURLFormat = context.getString(R.string.getIconEndgunTableURL);
    	
    	// tableNumber goes in the sel parameter and index in the eg parameter. For example, endgun
    	// 2, table 3 gives "…&eg=2&sel=3&uid=…&d=…".
    	String urlString = getIconEndgunURLFormat + serial + "&eg=" + index + "&sel=" + tableNumber;
    	urlString += "&uid=" + userID + "&d=" + RenraRenApplication.getUNIXTimeString();
    	
    	assignParametersFromRequest(urlString, requestValue);
	}
	
	/**
	 * Assigns the last fast reading data to this logger
	 */
	public void assignFastReading() {
		// The superclass first processes the same fast reading. The IconLink keys below are read
		// from the tempFastReadingValues map it leaves behind.
		super.assignFastReading();
		
		// exit immediately if there is no data
		if(!hasNewReading)
			return;
		
        // Each relay field below is updated only when its key is present. A value that fails to
        // parse is ignored and the previous value kept.
        String tempValue = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kAux1Alias));
       
        if(tempValue != null) {
        	relay1.alias = tempValue;
        }
        
        tempValue = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kAux2Alias));
        
        if(tempValue != null) {
        	relay2.alias = tempValue;
        }
        
        tempValue = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kAux1Option));
        
        if(tempValue != null) {
        	try {
        		int tempOption = Integer.parseInt(tempValue);
        		
        		relay1.controlType = RenraRenApplication.relayControlType.assignRelayControlType(tempOption, RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE);
        	} catch(NumberFormatException err) {
        		
        	}
        }
        
        tempValue = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kAux2Option));
        
        if(tempValue != null) {
        	try {
        		int tempOption = Integer.parseInt(tempValue);
        		
        		relay2.controlType = RenraRenApplication.relayControlType.assignRelayControlType(tempOption, RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE);
        	} catch(NumberFormatException err) {
        		
        	}
        }
        
        tempValue = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kAux1Rate));
        
        if(tempValue != null) {
        	try {
        		relay1.rate = Double.parseDouble(tempValue);
        	} catch(NumberFormatException err) {
        		
        	}
        }
        
        tempValue = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kAux2Rate));
        
        if(tempValue != null) {
        	try {
        		relay2.rate = Double.parseDouble(tempValue);
        	} catch(NumberFormatException err) {
        		
        	}
        }
        
        tempValue = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kEndgun1));
        
        // Only "ON", "On" and "on" count as on. Any other spelling, such as "oN", and a missing
        // key (null) both turn the endgun off.
        if("ON".equals(tempValue) || "On".equals(tempValue) || "on".equals(tempValue)) {
        	endgunState = true;
        }
        else {
        	endgunState = false;
        }
        
        tempValue = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kEndgun2));

        if ("ON".equals(tempValue) || "On".equals(tempValue) || "on".equals(tempValue)) {
        	endgun2State = true;
        } else {
        	endgun2State = false;
        }
        
        tempValue = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kEndgun3));

        if ("ON".equals(tempValue) || "On".equals(tempValue) || "on".equals(tempValue)) {
        	endgun3State = true;
        } else {
        	endgun3State = false;
        }
        
        tempValue = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kEndgun4));

        if ("ON".equals(tempValue) || "On".equals(tempValue) || "on".equals(tempValue)) {
        	endgun4State = true;
        } else {
        	endgun4State = false;
        }
        
		// The endgun 1 value is tri-state. "1" means control, "2" means display only, and anything
		// else, including a missing key, clears both flags.
		tempValue = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kHasEndgun1));
		
		if("1".equals(tempValue)) {
			hasEndgunControl = true;
		}
		else {
			hasEndgunControl = false;
		}
		
		if("2".equals(tempValue)) {
			hasEndgunDisplay = true;
		}
		else {
			hasEndgunDisplay = false;
		}
		
		// Endguns 2 to 4 track only control. Any value other than "1", including "2", leaves them
		// without control.
		tempValue = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kHasEndgun2));
		
		if("1".equals(tempValue)) {
			hasEndgun2Control = true;
		} else {
			hasEndgun2Control = false;
		}
		
		tempValue = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kHasEndgun3));
		
		if("1".equals(tempValue)) {
			hasEndgun3Control = true;
		} else {
			hasEndgun3Control = false;
		}
		
		tempValue = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kHasEndgun4));
		
		if("1".equals(tempValue)) {
			hasEndgun4Control = true;
		} else {
			hasEndgun4Control = false;
		}
	}
	
	@Override
	public void assignEndgunTable(HashMap<String, String> theXMLTree, boolean assignAsActive) {
		// The four single-endgun overrides route here with testForDisplay true, so they read the
		// generic, unnumbered keys from the string resources instead of the "egN_" keys.
		assignEndgunTable(theXMLTree, assignAsActive, 1, true);
	}
	
	@Override
	public void assignEndgun2Table(HashMap<String, String> theXMLTree, boolean assignAsActive) {
		assignEndgunTable(theXMLTree, assignAsActive, 2, true);
	}
	
	@Override
	public void assignEndgun3Table(HashMap<String, String> theXMLTree, boolean assignAsActive) {
		assignEndgunTable(theXMLTree, assignAsActive, 3, true);
	}

	@Override
	public void assignEndgun4Table(HashMap<String, String> theXMLTree, boolean assignAsActive) {
		assignEndgunTable(theXMLTree, assignAsActive, 4, true);
	}
	
	/**
	 * Parses one endgun table from a key/value map and stores it in the slot with the same table
	 * index for endgun index (1 to 4). Any other index builds the table but stores nothing. When
	 * assignAsActive is false, the table is also published as the application's current table.
	 */
	public void assignEndgunTable(HashMap<String, String> theXMLTree, boolean assignAsActive, int index, boolean testForDisplay) {
		String selectionValue = context.getString(R.string.kEgSelection);
		String tableValue = context.getString(R.string.kEgTable);
		String nameValue = context.getString(R.string.kEgName);
		
		// non-generic keys carry the endgun number
		if(!testForDisplay) {
			// Numbered key stems, for example for index 3: "eg3_table_sel", "eg3_table" and
			// "eg3name".
			selectionValue = "eg" + index + "_table_sel";
			tableValue = "eg" + index + "_table";
			nameValue = "eg" + index + "name";
		}
		
        // sets the selection
        String tempValue = getValueForSubstringKey(theXMLTree, selectionValue);
       
        int newIndex = 0;
        
        try {
        	// Integer.parseInt also throws NumberFormatException for null, so both a missing and a
        	// malformed selection leave newIndex at 0.
        	newIndex = Integer.parseInt(tempValue);
        } catch(NumberFormatException err) {
        	
        }
        
        int maxStart = RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE;
        
        EndgunTable newTable = new EndgunTable(context, maxStart, newIndex);
        
        // Circle units get fractional angles. Lateral tables keep the default set by the
        // EndgunTable constructor.
        if(lateral == RenraRenApplication.lateralType.CIRCLE)
        	newTable.hasFractionalAngles = true;
        
        for(int i=0; i<maxStart; ++i) {
        	// Keys are indexed from 0. For example, "eg2_table:start:0" and "eg2_table:stop:0"
        	// fill row 0.
        	String sKey = tableValue + ":start:" + i;
        	String eKey = tableValue + ":stop:" + i;
        	
        	String ssValue = getValueForSubstringKey(theXMLTree, sKey);
        	String seValue = getValueForSubstringKey(theXMLTree, eKey);
        	
        	// A missing key leaves the constructor's default in that row. A value present but
        	// unparsable is stored as 0.
        	if(ssValue != null) {
	        	try {
	        		newTable.starts[i] = Double.parseDouble(ssValue);
	        	} catch(NumberFormatException err) {
	        		newTable.starts[i] = 0;
	        	}
        	}
        	
        	if(seValue != null) {
        		try {
	        		newTable.stops[i] = Double.parseDouble(seValue);
	        	} catch(NumberFormatException err) {
	        		newTable.stops[i] = 0;
	        	}
        	}
        }
        
        if(newTable.canEditName()) {
        	// The name key carries the selected table index. For example, "eg2name:4" names table
        	// 4 of endgun 2.
        	nameValue = nameValue + ":" + newIndex;
        	tempValue = getValueForSubstringKey(theXMLTree, nameValue);
        	
        	if(tempValue != null && !tempValue.equals("")) {
        		// Names are Base64 text decoded with Android's Base64 and the platform default
        		// charset. An empty string keeps the existing name.
        		newTable.name = new String(Base64.decode(tempValue, Base64.DEFAULT));
        	}
        }
        
        switch(index) {
	        case 1:
	        	// Only tables parsed as active change the active index. Tables loaded for viewing
	        	// leave it alone.
	        	if(assignAsActive)
		        	activeEndgunTable = newIndex;
		       
		       newTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN;
		       // Replaces the array slot whose table index equals newIndex. If no slot matches,
		       // for example index 0 after a failed parse, the table is not stored anywhere.
		       updateEndgunTableArray(newTable);
	        break;
	        case 2:
	        	if(assignAsActive)
		        	activeEndgun2Table = newIndex;
		       
		       newTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2;
		       updateEndgun2TableArray(newTable);
	        break;
	        case 3:
	        	if(assignAsActive)
		        	activeEndgun3Table = newIndex;
		       
		       newTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3;
		       updateEndgun3TableArray(newTable);
	        break;
	        case 4:
	        	if(assignAsActive)
		        	activeEndgun4Table = newIndex;
		       
		       newTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4;
		       updateEndgun4TableArray(newTable);
	        break;
        }
        
       if(!assignAsActive) {
	       RenraRenApplication appState = (RenraRenApplication)context.getApplicationContext();
	       
	       // Tables fetched without becoming active are still handed to the application as the
	       // table currently being viewed.
	       appState.currentTable = newTable;
       }
	}
	
	/**
	 * Draws a 1024-pixel square overlay with a translucent gray wedge for the unit's graphical
	 * range. When direction angles are enabled and differ, it adds a blue scan-zone wedge and
	 * yellow guide lines.
	 */
	public Bitmap drawDirectionTableOverlayBitmap() {
		final int imageSize = 1024;
		final float centerF = (float)imageSize / 2;
		Bitmap overlayBitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
		
		Canvas iconCanvas = new Canvas(overlayBitmap);
		
		double graphicalMinPosition = getGraphicalMin();
		double graphicalMaxPosition = getGraphicalMax();
		
		// equal min and max fall back to a full circle
		if(graphicalMinPosition == graphicalMaxPosition) {
			graphicalMinPosition = 0;
			graphicalMaxPosition = 360;
		}
		
		// draws the gray status guide region
		RectF guideRegion = new RectF();
		guideRegion.set(0, 0, 1024, 1024);
		
		// Android's drawArc measures angles clockwise from 3 o'clock, so subtracting 90 puts 0
		// degrees at 12 o'clock.
		float startAngle = (float)(graphicalMinPosition - 90.0);
		double tempSweepAngle = (graphicalMaxPosition - graphicalMinPosition);
		// A difference of 359 or 360 is drawn as a full circle. Any other difference is wrapped
		// into 0–360. For example, min 300 and max 60 give −240 + 360 = 120 degrees, starting at
		// 210.
		float sweepAngle = (tempSweepAngle == 359 || tempSweepAngle == 360) ? 360 : (float)((tempSweepAngle + 360.0) % 360.0);
		
		Paint p = new Paint();
		p.setFlags(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(Paint.Style.FILL);
		p.setColor(Color.argb(128, 230, 230, 230));
		iconCanvas.drawArc(guideRegion, startAngle, sweepAngle, true, p);
		
		// The scan zone uses the panelZero-adjusted angles. If both angles hold the same value,
		// for example both unset, the sums are equal and no scan zone is drawn.
		float fwdSD = (float)(getFwdAngle() - 90.0);
		float revSD = (float)(getRevAngle() - 90.0);
		
		if(fwdSD != revSD && directionFrequency != RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
			// draws the blue scan zone region
			float scanStartAngle = fwdSD;
			float scanSweepAngle = (revSD - fwdSD);
			// The scan zone sweeps clockwise from forward to reverse. For example, forward 350 and
			// reverse 10 give a sweep of (−80 − 260 + 360) % 360 = 20 degrees.
			scanSweepAngle = (scanSweepAngle + 360.0f) % 360.0f;
			
			p.setColor(Color.BLUE);
			iconCanvas.drawArc(guideRegion, scanStartAngle, scanSweepAngle, true, p);
			
			// draws the yellow scan zone forward guide line
			if(fwdAngle >= 0) {
				// The guide lines are given the stored fwdAngle and revAngle, not the
				// panelZero-adjusted getters, together with opposite direction arguments of 1.0
				// and −1.0.
				drawPivotLineAtAngle(iconCanvas, fwdAngle, centerF, centerF, centerF, 1.0, Color.YELLOW);
			}
			
			// draws the yellow scan zone reverse guide line
			if(revAngle >= 0) {
				drawPivotLineAtAngle(iconCanvas, revAngle, centerF, centerF, centerF, -1.0, Color.YELLOW);
			}
		}
		
		return overlayBitmap;
	}
	
	/**
	 * Draws the dual SIS marks on a 1024-pixel overlay. Lateral units get two straight lines
	 * across a gray field, drawn only when dual SIS is enabled. Circle units always get the gray
	 * range wedge, plus two red radial lines when enabled.
	 */
	public Bitmap drawDualSISOverlayBitmap() {
		int imageSize = 1024;
		float centerF = (float)imageSize / 2;
		// With centerF = 512, the white outline stroke is (int)112.0 = 112 pixels and the red
		// highlight stroke is (int)84.0 = 84 pixels. The red is drawn over the white, leaving a
		// white border.
		int lineWidth = (int)(centerF * 0.875f / 4.0f);
		int lineHighlightWidth = (int)(centerF / 4.0f * 0.65625f);
		Bitmap overlayBitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
		
		Canvas iconCanvas = new Canvas(overlayBitmap);
		
		if(lateral != RenraRenApplication.lateralType.CIRCLE) {
			float pivotWidth = centerF * 0.95f;
			RectF areaRect = new RectF();
			areaRect.set(0, 0, 1024, 1024);
			
			if(dualSISEnabled) {
				// draws the gray status guide region
				Paint p = new Paint();
				p.setFlags(Paint.ANTI_ALIAS_FLAG);
				p.setStyle(Paint.Style.FILL);
				p.setColor(Color.argb(128, 230, 230, 230));
				iconCanvas.drawRect(areaRect, p);
				
				if(lateral == RenraRenApplication.lateralType.LATERAL_NS) {
					// With pivotWidth = 486.4, lines run from 49.92 to 974.08, and scanRange =
					// 924.16 is exactly that span.
					float lineLength = (centerF - (0.95f * pivotWidth));
					float lineEnd = (0.95f * pivotWidth) + centerF;
					double invStartPoint = lineLength;
					double scanRange = pivotWidth * 1.9f;
					
					// The lateral position value is treated as a percentage of the span. For
					// example, 50 gives 49.92 + 462.08 = 512, the center, truncated to a whole
					// pixel.
					double dualSISFraction = getLateralPositionValue(dualSISAngle) / 100.0;
					
					double scanSector = scanRange * dualSISFraction;
					float normalYPos = (int)(invStartPoint + scanSector);
					
					// horizontal line across the field
					p.setStyle(Paint.Style.STROKE);
					p.setShader(null);
					p.setColor(Color.WHITE);
					p.setStrokeWidth((float)lineWidth);
					p.setStrokeCap(Paint.Cap.ROUND);
					
					// North–south laterals vary y, so the mark is a horizontal line. The else
					// branch handles every other lateral type by varying x instead.
					iconCanvas.drawLine(lineLength, normalYPos, lineEnd, normalYPos, p);
					p.setColor(Color.RED);
					p.setStrokeWidth((float)lineHighlightWidth);
					p.setStrokeCap(Paint.Cap.ROUND);
					
					iconCanvas.drawLine(lineLength, normalYPos, lineEnd, normalYPos, p);
					
					dualSISFraction = getLateralPositionValue(dualSISAngle2) / 100.0;
					
					scanSector = scanRange * dualSISFraction;
					normalYPos = (int)(invStartPoint + scanSector);
					
					// draws second dual SIS line
					p.setStyle(Paint.Style.STROKE);
					p.setShader(null);
					p.setColor(Color.WHITE);
					p.setStrokeWidth((float)lineWidth);
					p.setStrokeCap(Paint.Cap.ROUND);
					
					iconCanvas.drawLine(lineLength, normalYPos, lineEnd, normalYPos, p);
					p.setColor(Color.RED);
					p.setStrokeWidth((float)lineHighlightWidth);
					p.setStrokeCap(Paint.Cap.ROUND);
					
					iconCanvas.drawLine(lineLength, normalYPos, lineEnd, normalYPos, p);
				}
				else {
					float lineLength = (centerF - (0.95f * pivotWidth));
					float lineEnd = (0.95f * pivotWidth) + centerF;
					double invStartPoint = lineLength;
					double scanRange = pivotWidth * 1.9f;
					
					double dualSISFraction = getLateralPositionValue(dualSISAngle) / 100.0;
					
					double scanSector = scanRange * dualSISFraction;
					float normalXPos = (int)(invStartPoint + scanSector);
					
					// vertical line across the field
					p.setStyle(Paint.Style.STROKE);
					p.setShader(null);
					p.setColor(Color.WHITE);
					p.setStrokeWidth((float)lineWidth);
					p.setStrokeCap(Paint.Cap.ROUND);
					
					iconCanvas.drawLine(normalXPos, lineLength, normalXPos, lineEnd, p);
					p.setColor(Color.RED);
					p.setStrokeWidth((float)lineHighlightWidth);
					p.setStrokeCap(Paint.Cap.ROUND);
					
					iconCanvas.drawLine(normalXPos, lineLength, normalXPos, lineEnd, p);
					
					dualSISFraction = getLateralPositionValue(dualSISAngle2) / 100.0;
					
					scanSector = scanRange * dualSISFraction;
					normalXPos = (int)(invStartPoint + scanSector);
					
					// draws second dual SIS line
					p.setStyle(Paint.Style.STROKE);
					p.setShader(null);
					p.setColor(Color.WHITE);
					p.setStrokeWidth((float)lineWidth);
					p.setStrokeCap(Paint.Cap.ROUND);
					
					iconCanvas.drawLine(normalXPos, lineLength, normalXPos, lineEnd, p);
					p.setColor(Color.RED);
					p.setStrokeWidth(lineHighlightWidth);
					p.setStrokeCap(Paint.Cap.ROUND);
					
					iconCanvas.drawLine(normalXPos, lineLength, normalXPos, lineEnd, p);
				}
			}
		}
		else {
			double graphicalMinPosition = getGraphicalMin();
			double graphicalMaxPosition = getGraphicalMax();
			
			// equal min and max fall back to a full circle
			if(graphicalMinPosition == graphicalMaxPosition) {
				graphicalMinPosition = 0;
				graphicalMaxPosition = 360;
			}
			
			// draws the gray status guide region
			RectF guideRegion = new RectF();
			guideRegion.set(0, 0, 1024, 1024);
			
			float startAngle = (float)(graphicalMinPosition - 90.0);
			double tempSweepAngle = (graphicalMaxPosition - graphicalMinPosition);
			float sweepAngle = (tempSweepAngle == 359 || tempSweepAngle == 360) ? 360 : (float)((tempSweepAngle + 360.0) % 360.0);
			
			Paint p = new Paint();
			p.setFlags(Paint.ANTI_ALIAS_FLAG);
			p.setStyle(Paint.Style.FILL);
			p.setColor(Color.argb(128, 230, 230, 230));
			iconCanvas.drawArc(guideRegion, startAngle, sweepAngle, true, p);
			
			float fullScaleScanAngle1 = (float)dualSISAngle;
			float fullScaleScanAngle2 = (float)dualSISAngle2;
			
			if(dualSISEnabled) {
				// On circles the dual SIS values are angles, passed with a direction argument of
				// 0.0.
				drawPivotLineAtAngle(iconCanvas, fullScaleScanAngle1, centerF, centerF, centerF, 0.0, Color.RED);
				drawPivotLineAtAngle(iconCanvas, fullScaleScanAngle2, centerF, centerF, centerF, 0.0, Color.RED);
			}
		}
		
		return overlayBitmap;
	}
	
	public String getSpeedString() {
		// Always shows one decimal, with grouping in the default locale. For example, 1234.56
		// becomes "1,234.6%" and 5 becomes "5.0%" in an English locale.
		DecimalFormat formatter = new DecimalFormat("#,##0.0");
		
		return formatter.format(pivotSpeed) + "%";
	}
	
	@Override
	public EndgunTable getCurrentEndgun2Table() {
		// Returns the endgun 2 table whose index equals activeEndgun2Table. If none matches, it
		// falls back to slot 0.
		int i = 0;
		
		// Without endgun 2 control or built tables, returns a new throwaway table with index 1,
		// sized with the FIELD_COMMANDER constant. It is never stored.
		if (!hasEndgun2Control || endgun2Tables == null)
			return new EndgunTable(context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE, 1);
		
		while (i < endgun2Tables.length) {
			EndgunTable thisTable = endgun2Tables[i];
			
			if (thisTable.index == activeEndgun2Table)
				return thisTable;
			++i;
		}
		
		return endgun2Tables[0];
	}
	
	@Override
	public void updateEndgun2TableArray(EndgunTable thisTable) {
		// Replaces every slot whose index matches thisTable, so the array then holds thisTable
		// itself. If no slot matches, nothing changes, and the array must already exist, as
		// initEndgunTables ensures.
		int i = 0;
		
		while (i < endgun2Tables.length) {
			EndgunTable candidateTable = endgun2Tables[i];
			
			if (thisTable.index == candidateTable.index)
				endgun2Tables[i] = thisTable;
			++i;
		}
	}
	
	/**
	 * Layers 1 to 3 are answered from the panel rain sensor if one exists. The last rain sensor in
	 * the array wins. Other layers return null without asking the superclass.
	 */
	public String getRainAccessoryText(int layerSelection, boolean shouldShowMeasurementUnit) {
		String curText = null;
		
		if(layerSelection >= 1 && layerSelection <= 3) {
			if(digitalPanelSensors != null) {
				for(int i=0; i<digitalPanelSensors.length; ++i) {
					DigitalSensor testSensor = digitalPanelSensors[i];
					
					if(testSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_ICON_LINK_RAIN) {
						if(shouldShowMeasurementUnit)
							curText = testSensor.getCurrentValueString(context, layerSelection) + testSensor.getMeasurementUnitString(context, layerSelection);
						else
							curText = testSensor.getCurrentValueString(context, layerSelection);
					}
				}
			}
			
			// Falls back to the superclass only when no panel rain sensor produced text.
			if(curText == null)
				curText = super.getRainAccessoryText(layerSelection, shouldShowMeasurementUnit);
		}
		
		return curText;
	}
	
	/**
	 * Circle units return the stored angle unchanged. Lateral units store feet and convert to
	 * meters only for metric display.
	 */
	public double getDualSISDistance() {
		if(lateral == RenraRenApplication.lateralType.CIRCLE) {
			return dualSISAngle;
		}
		else {
			if(shouldDisplayMetricUnits()) {
				return RenraRenApplication.convertValue(dualSISAngle, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET, RenraRenApplication.metricUnitType.METRIC_UNIT_METER);
			}
			
			return dualSISAngle;
		}
	}
	
	public double getDualSISDistance2() {
		if(lateral == RenraRenApplication.lateralType.CIRCLE) {
			return dualSISAngle2;
		}
		else {
			if(shouldDisplayMetricUnits()) {
				return RenraRenApplication.convertValue(dualSISAngle2, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET, RenraRenApplication.metricUnitType.METRIC_UNIT_METER);
			}
			
			return dualSISAngle2;
		}
	}
	
	/**
	 * Circle units ignore this setter, so their dual SIS angles change only through readings.
	 * Metric input is converted back to feet so storage stays in one unit.
	 */
	public void setDualSISDistance(double newDualSISDistance) {
		if(lateral == RenraRenApplication.lateralType.CIRCLE) return;
		 
		double newDistance = shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(newDualSISDistance, RenraRenApplication.metricUnitType.METRIC_UNIT_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET) : newDualSISDistance;
		
		dualSISAngle = newDistance;
	}
	
	public void setDualSISDistance2(double newDualSISDistance2) {
		if(lateral == RenraRenApplication.lateralType.CIRCLE) return;
		 
		double newDistance = shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(newDualSISDistance2, RenraRenApplication.metricUnitType.METRIC_UNIT_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET) : newDualSISDistance2;
		
		dualSISAngle2 = newDistance;
	}
	
	public double getFwdAngle() {
		// Converts a panel-relative angle to a displayed angle. For example, fwdAngle 300 with
		// panelZero 90 gives 390 % 360 = 30. Java's % keeps the sign, so a negative sum stays
		// negative.
		return (fwdAngle + this.panelZero) % 360.0;
	}
	
	public double getRevAngle() {
		return (revAngle + this.panelZero) % 360.0;
	}
	
	public boolean usesTables() {
		// IconLink units always report table support, independent of the unit's state.
		return true;
	}
}
