/*
 * Models an Aqua-Trac serial unit. Both init paths set its unit type, input counts and Bluetooth
 * flag and build fresh analog and digital sensor arrays; only the string path also reads the
 * serial number. requestFastReading either hands off to the newer API or builds a legacy query
 * URL. Fast-reading data is read by one of two assignFastReading overloads, one taking an XML
 * element and one taking the tempFastReadingValues map. Each fills sensors, shared control and the
 * soil moisture flag, then picks a soil probe source, and drawGlanceGraphic later uses those flags
 * to choose probe, tank or generic artwork.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import net.renraren.wagnetmobile.R;

import org.json.JSONObject;
import org.w3c.dom.Element;

public class AquaTrac extends SerialUnit {
	
	/**
	 * This body sets only the counts and the input-name flag and allocates no sensor arrays; the
	 * init methods do that. copy() starts from this constructor.
	 */
	public AquaTrac() {
		super();
		numAnalogInputs = RenraRenApplication.AQUA_TRAC_ANALOG_INPUT_SIZE;
		numDigitalInputs = RenraRenApplication.AQUA_TRAC_DIGITAL_INPUT_SIZE;
		hasInputNames = true;
	}
	
	public AquaTrac(String unitString) {
		super(unitString);
		
	}
	
	public AquaTrac(JSONObject thisJSONObject) {
		super(thisJSONObject);
		
	}
	
	public AquaTrac(Context _context, String unitString) {
		super(_context, unitString);
		
	}
	
	public AquaTrac(Context _context, JSONObject thisJSONObject) {
		super(_context, thisJSONObject);
	}
	
	public void initWithString(String unitString) {
		
		super.initWithString(unitString);
		
		// The serial number is the fourth comma-separated field. With fewer fields the exception
		// is swallowed and serial keeps whatever value it already had.
		String unitStringVector[] = unitString.split(",");
		
		try {
			serial = unitStringVector[3];
		}
		catch (IndexOutOfBoundsException e) {
			
		}
		
		unitType = RenraRenApplication.unitTypeNumber.AQUA_TRAC_UNIT_TYPE;
		// The Bluetooth flag is forced off on every init of this unit type.
		BTFlag = false;
        numAnalogInputs = RenraRenApplication.AQUA_TRAC_ANALOG_INPUT_SIZE;
		numDigitalInputs = RenraRenApplication.AQUA_TRAC_DIGITAL_INPUT_SIZE;
		hasInputNames = true;
		
		// The arrays are rebuilt on every init, so sensors from an earlier init are dropped. Each
		// new sensor gets the unit's context and its index, 0 to count minus one.
		analogSensors = new AnalogSensor[numAnalogInputs];
		
		for (int i = 0; i < numAnalogInputs; i++) {
			analogSensors[i] = new AnalogSensor(context,i);
		}
		
		digitalSensors = new DigitalSensor[numDigitalInputs];
		
		for (int i = 0; i < numDigitalInputs; i++) {
			digitalSensors[i] = new DigitalSensor(context,i);
		}
		
	}
	
	public void initWithDictionary(JSONObject dictionary) {
		
		// Same setup as initWithString except the serial number, which this method does not read
		// from the dictionary.
		super.initWithDictionary(dictionary);
		
		unitType = RenraRenApplication.unitTypeNumber.AQUA_TRAC_UNIT_TYPE;
		BTFlag = false;
        numAnalogInputs = RenraRenApplication.AQUA_TRAC_ANALOG_INPUT_SIZE;
		numDigitalInputs = RenraRenApplication.AQUA_TRAC_DIGITAL_INPUT_SIZE;
		hasInputNames = true;
		
		analogSensors = new AnalogSensor[numAnalogInputs];
		
		for (int i = 0; i < numAnalogInputs; i++) {
			analogSensors[i] = new AnalogSensor(context,i);
		}
		
		digitalSensors = new DigitalSensor[numDigitalInputs];
		
		for (int i = 0; i < numDigitalInputs; i++) {
			digitalSensors[i] = new DigitalSensor(context,i);
		}
		
	}
	
	public AquaTrac copyPropertiesToUnit(Unit newUnit) {
		// The cast requires the object returned by super to be an AquaTrac, otherwise a
		// ClassCastException is thrown.
		AquaTrac lastAquaTrac = (AquaTrac) super.copyPropertiesToUnit(newUnit);		
		lastAquaTrac.SMFlag = this.SMFlag;
		lastAquaTrac.analogProbeFlag = this.analogProbeFlag;
		lastAquaTrac.WMFlag = this.WMFlag;
		lastAquaTrac.BTFlag = this.BTFlag;
		lastAquaTrac.tankFlag = this.tankFlag;
		lastAquaTrac.tankOrientation = this.tankOrientation;
		// The soil probe gets its own copy through copy(), while grainBin below is assigned by
		// reference, so both units share that object.
		if(this.soilProbe != null) {
			lastAquaTrac.soilProbe = this.soilProbe.copy();
		}		
		lastAquaTrac.grainBin = this.grainBin;
		return lastAquaTrac;
	}
	
	public AquaTrac copy() {
		AquaTrac lastAquaTrac = this.copyPropertiesToUnit(new AquaTrac());		
		return lastAquaTrac;
	}
	
	public void requestFastReading() {
		String baseURLString;
		
		RenraRenApplication theApp = ((RenraRenApplication) context.getApplicationContext());
		String userID = theApp.userID;
		
		// When the app reports the newer API for this unit type, the whole request is delegated;
		// otherwise a legacy query URL is built.
		if (theApp.useNewAPI(unitType, -1)) { 
			requestNewAPILastReading();
		}
		else {
			// The URL is the resource base string, then the serial, then "&s=1&uid=" plus the user
			// id. For example, serial 123 and user U give base+"123&s=1&uid=U".
			baseURLString = context.getString(R.string.getSMProbeURL) + serial;
			baseURLString = baseURLString + "&s=1&uid=" + userID;
			// "&t=" is appended only when checking for a newer reading and a previous timestamp
			// exists, so a unit with no stored time always asks without it.
			if(checkForNewReading && lastReadingUNIXTime != null) {
				baseURLString = baseURLString + "&t=" + lastReadingUNIXTime;
			}
			assignParametersFromRequest(baseURLString,RenraRenApplication.requestType.FAST_READING_REQUEST);
		}
		
	}
	
	public void assignFastReading(Element element) {
		
		assignAnalogSensors(element);
		assignDigitalSensors(element);
		
		// Aqua-Trac Shared Control
		if(XMLParser.getValue(element, context.getString(R.string.kSharedCtl)) != null && !XMLParser.getValue(element, context.getString(R.string.kSharedCtl)).equals("")) {
			// A shared control value that does not parse leaves shared_ctl unchanged.
			try {
				shared_ctl = Integer.parseInt(XMLParser.getValue(element, context.getString(R.string.kSharedCtl)));
			}
			catch (NumberFormatException e) {
			}
		}
		
		// Aqua-Trac Soil Moisture Flag
		if(XMLParser.getValue(element, context.getString(R.string.kAquaTracSMFlag)) != null && !XMLParser.getValue(element, context.getString(R.string.kAquaTracSMFlag)).equals("")) {
			try {
				// The flag is numeric: 1 means set
				if(Integer.parseInt(XMLParser.getValue(element, context.getString(R.string.kAquaTracSMFlag)))==1) {
					SMFlag = true;
				}
				else {
					SMFlag = false;
				}
			}
			catch (NumberFormatException e) {
			}
		}
		
		// This XML path records analog soil moisture sensors in WMFlag, while the map path uses
		// analogProbeFlag. The loop only ever sets the flag and never clears it.
		for(int i = 0; i < numAnalogInputs; i++) {
			if(analogSensors[i].type.isSoilMoistureSensor()) {
				WMFlag = true;
			}
		}
		
		// An analog soil moisture sensor takes priority over the SMFlag probe. If neither applies,
		// soilProbe keeps its previous value.
		if(WMFlag) {
			soilProbe = assignAnalogProbeProperties(element);
		}
		else if(SMFlag) {
			soilProbe = assignSoilProbeProperties(element);
			if(XMLParser.getValue(element, context.getString(R.string.kCLSMType)) != null && !XMLParser.getValue(element, context.getString(R.string.kCLSMType)).equals("")) {
				try {
					int tempInt = Integer.parseInt(XMLParser.getValue(element, context.getString(R.string.kCLSMType)));
					soilProbe.smType = RenraRenApplication.soilProbeType.setType(tempInt);
				}
				catch (NumberFormatException e) {
				}
			}
		}
		// Full, refill and sum are written onto whichever probe was chosen above. A missing key
		// leaves the value untouched, while a value that does not parse resets it to 0.0.
		if (SMFlag) {
			// Full
			if(XMLParser.getValue(element, context.getString(R.string.kFull)) != null && !XMLParser.getValue(element, context.getString(R.string.kFull)).equals("")) {
				try {
					soilProbe.full = Double.parseDouble(XMLParser.getValue(element, context.getString(R.string.kFull)));
				}
				catch(NumberFormatException e) {
					soilProbe.full = 0.0;
				}
			}
			// Refill
			if(XMLParser.getValue(element, context.getString(R.string.kRefill)) != null && !XMLParser.getValue(element, context.getString(R.string.kRefill)).equals("")) {
				try {
					soilProbe.refill = Double.parseDouble(XMLParser.getValue(element, context.getString(R.string.kRefill)));
				}
				catch(NumberFormatException e) {
					soilProbe.refill = 0.0;
				}
			}
			// SMSum
			if(XMLParser.getValue(element, context.getString(R.string.kSMSum)) != null && !XMLParser.getValue(element, context.getString(R.string.kSMSum)).equals("")) {
				try {
					soilProbe.sum = Double.parseDouble(XMLParser.getValue(element, context.getString(R.string.kSMSum)));
				}
				catch(NumberFormatException e) {
					soilProbe.sum = 0.0;
				}
			}
		}
	}
	
	public void assignFastReading() {
		
		// A status of "NO" or "No" means nothing new arrived, so hasNewReading goes false and all
		// assignment is skipped, keeping the previous values. Any other non-empty status sets it
		// true. An absent key leaves the flag as it was, and parsing continues.
		if(tempFastReadingValues.get(context.getString(R.string.kNewReading)) != null && !tempFastReadingValues.get(context.getString(R.string.kNewReading)).equals("")) {
			String status = tempFastReadingValues.get(context.getString(R.string.kNewReading));
			if (status.equals("NO") || status.equals("No")) {
				hasNewReading = false;
				return;
			}
			hasNewReading = true;
		}
		
		assignAnalogSensors(tempFastReadingValues);
		assignDigitalSensors(tempFastReadingValues);
		// Only this map path assigns the five commands.
		assignFiveCmds();
		
		// Shared Control
		if(tempFastReadingValues.get(context.getString(R.string.kSharedCtl)) != null && !tempFastReadingValues.get(context.getString(R.string.kSharedCtl)).equals("")) {
			try {
				shared_ctl = Integer.parseInt(tempFastReadingValues.get(context.getString(R.string.kSharedCtl)));
			}
			catch (NumberFormatException e) {
			}
		}
		
		// Soil Moisture Compatibility Flag
		if(tempFastReadingValues.get(context.getString(R.string.kAquaTracSMFlag)) != null && !tempFastReadingValues.get(context.getString(R.string.kAquaTracSMFlag)).equals("")) {
			try {
				// The flag is numeric: 1 means set
				if(Integer.parseInt(tempFastReadingValues.get(context.getString(R.string.kAquaTracSMFlag)))==1) {
					SMFlag = true;
				}
				else {
					SMFlag = false;
				}
			}
			catch (NumberFormatException e) {
			}
		}
		
		// This path records analog soil moisture sensors in analogProbeFlag. It is only ever set
		// here, never cleared.
		for(int i = 0; i < numAnalogInputs; i++) {
			if (analogSensors[i].type.isSoilMoistureSensor()) {
				analogProbeFlag = true;
			}
		}
		
		if(analogProbeFlag) {
			soilProbe = assignAnalogProbeProperties();
		}
		else if(SMFlag) {
			soilProbe = assignSoilProbeProperties();
			if(tempFastReadingValues.get(context.getString(R.string.kCLSMType)) != null && !tempFastReadingValues.get(context.getString(R.string.kCLSMType)).equals("")) {
				try {
					int tempInt = Integer.parseInt(tempFastReadingValues.get(context.getString(R.string.kCLSMType)));
					soilProbe.smType = RenraRenApplication.soilProbeType.setType(tempInt);
				}
				catch (NumberFormatException e) {
				}
			}
		}
		// The same rules as the XML path apply: a missing key keeps the old value, and a parse
		// failure stores 0.0.
		if (SMFlag) {
			// Full
			if(tempFastReadingValues.get(context.getString(R.string.kFull)) != null && !tempFastReadingValues.get(context.getString(R.string.kFull)).equals("")) {
				try {
					soilProbe.full = Double.parseDouble(tempFastReadingValues.get(context.getString(R.string.kFull)));
				}
				catch(NumberFormatException e) {
					soilProbe.full = 0.0;
				}
			}
			// Refill
			if(tempFastReadingValues.get(context.getString(R.string.kRefill)) != null && !tempFastReadingValues.get(context.getString(R.string.kRefill)).equals("")) {
				try {
					soilProbe.refill = Double.parseDouble(tempFastReadingValues.get(context.getString(R.string.kRefill)));
				}
				catch(NumberFormatException e) {
					soilProbe.refill = 0.0;
				}
			}
			// SMSum
			if(tempFastReadingValues.get(context.getString(R.string.kSMSum)) != null && !tempFastReadingValues.get(context.getString(R.string.kSMSum)).equals("")) {
				try {
					soilProbe.sum = Double.parseDouble(tempFastReadingValues.get(context.getString(R.string.kSMSum)));
				}
				catch(NumberFormatException e) {
					soilProbe.sum = 0.0;
				}
			}
		}
	}
	
	public void drawGlanceGraphic(View drawView,Canvas drawCanvas) {
		
		Bitmap myBitmap;
		double currentValue;
		// Bitmaps are scaled to a square the height of the view and drawn at the top-left corner.
		float finalSize = drawView.getHeight();
		
		// Priority order: no data shows the generic device image, then the soil moisture flag,
		// then the tank flag, then the generic image again.
		if (!dataIsAvailable) {
			myBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.other_device);

			myBitmap = Bitmap.createScaledBitmap(myBitmap, (int) finalSize, (int) finalSize, true);

			drawCanvas.drawBitmap(myBitmap,0,0,null);
		}
		else if (SMFlag) {
			
			drawProbeGraphic(drawView,drawCanvas);
			
		}
		else if (tankFlag) {
			// Defaults to 0 when no tank sensor has enough values. Each matching sensor overwrites
			// the value, so the last qualifying sensor in array order wins. Example: a tank
			// monitor with values {5, 42} followed by a 4-20 mA tank with only two values yields
			// 42, because the second sensor has too few values.
			currentValue = 0;
			for (AnalogSensor thisAnalogSensor : this.analogSensors) {
				// The value index depends on the type: index 1 for a tank monitor or R3D, index 3
				// for a 4-20 mA tank, and index 2 for a plain 4-20 mA sensor set up as a tank
				// monitor.
				if (thisAnalogSensor.type == RenraRenApplication.analogSensorType.ANALOG_TANK_MONITOR || thisAnalogSensor.type == RenraRenApplication.analogSensorType.ANALOG_ROCHESTER_R3D) {
					if (thisAnalogSensor.currentValues.length > 1) {
						currentValue = thisAnalogSensor.currentValues[1];
					}
				}
				else if (thisAnalogSensor.type == RenraRenApplication.analogSensorType.ANALOG_420_MA_TANK) {
					if (thisAnalogSensor.currentValues.length > 3) {
						currentValue = thisAnalogSensor.currentValues[3];
					}
				}
				else if (thisAnalogSensor.type == RenraRenApplication.analogSensorType.ANALOG_420_MA) {
					// A plain 4-20 mA sensor counts only if it reports itself as a tank monitor.
					if (thisAnalogSensor.isTankMonitor()) {
						if (thisAnalogSensor.currentValues.length > 2) {
							currentValue = thisAnalogSensor.currentValues[2];
						}
					}
				}
			}
			
			drawTankGraphic(drawView,drawCanvas,currentValue);
		}
		else {
			myBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.other_device);

			myBitmap = Bitmap.createScaledBitmap(myBitmap, (int) finalSize, (int) finalSize, true);

			drawCanvas.drawBitmap(myBitmap,0,0,null);
		}

	}
}
