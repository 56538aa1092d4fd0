/*
 * Keeps the state of a serial-numbered field unit beyond what Unit holds: soil probe, grain bin,
 * tank and linked-relay data. Readings come in two ways. The newer JSON path starts at
 * assignNewAPILastReading, which sets the config flags and then builds soilProbe, grainBin, the
 * timed commands and linkedCLs. The XML and fast-reading path fills the same SoilProbe and
 * GrainBin objects. Outgoing settings and data requests are built as query-string URLs ending in
 * username, version and token, and are handed to the assign*ParametersFromRequest methods, which
 * fetch, parse and post local broadcasts. The SMFlag, BTFlag, tankFlag and WMFlag values set while
 * parsing later decide which probe, tank or bin graphics are drawn, which graph titles and units
 * appear, and which navigation sections are offered.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.io.IOException;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.FastReadingRequestTask;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.GrainBinDataRequestTask;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.LongReadingRequestTask;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.NotesRequestTask;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.analogSensorType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.commandFrequency;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.dataGroupType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.dataLineType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.dataPlotType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.digitalSensorType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.measurementType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pendingCommandType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.requestType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.soilProbeType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.unitTypeNumber;
import net.renraren.wagnetmobile.utilities.ParseTool;
import net.renraren.wagnetmobile.views.GrainBinView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Abstract base for serial units. Some methods cast this to ValleyPumpController or CropLink, so
 * each such method must only be reached on an instance of that subclass; the VPC paths check
 * isValleyPumpController() before they cast.
 */
public abstract class SerialUnit extends Unit
{
	/**
	 * Stays null until a reading reports soil moisture. drawProbeGraphic returns early when it is
	 * null, and the navigation items check it before offering the soil section.
	 */
	public SoilProbe soilProbe;
	/**
	 * The grain-bin builders reuse this instance instead of replacing it, so entries in
	 * currBinReadings are overwritten by cable key and are not cleared between readings.
	 */
	public GrainBin grainBin;
	
	/**
	 * Set from the config block of a new-API reading, and forced to true by every analog-probe
	 * builder. It picks the probe graphic on the map marker and, together with soilProbe, shows
	 * the soil section.
	 */
	public boolean SMFlag; // does it have a soil probe?
	/**
	 * Set only when at least one analog input has a soil-moisture type. When it is set, the
	 * analog-probe builder is used even if SMFlag is also true.
	 */
	public boolean analogProbeFlag; // does it have an analog soil probe?
	/**
	 * Gates grain-bin parsing, cable data requests, the per-cable graph titles and the grain-bin
	 * marker graphic.
	 */
	public boolean BTFlag; // does it have a grain bin?
	
	/**
	 * Only the analog-probe builders in this class set it, and only to true. Nothing here clears
	 * it. shouldPlotInvertedForDataGroup reads it to choose an inverted soil plot.
	 */
	public boolean WMFlag; // does it have watermark soil sensors?
	/**
	 * Not assigned in this class. It is read to decide whether a tank is drawn on the marker and
	 * in drawTankGraphic.
	 */
	public boolean tankFlag; // does it have a tank monitor?
	/**
	 * drawTankBitmap uses its horizontal capsule path only for the value 1. Any other value gets
	 * the vertical drawing.
	 */
	public int tankOrientation = 0; //0 vertical, 1 horizontal
	/**
	 * Each constructor passes its arguments straight to the matching Unit constructor and adds no
	 * state of its own.
	 */
	public SerialUnit()
	{
		super();
	}
	public SerialUnit(String _serial)
	{
		super(_serial);
	}	
	public SerialUnit(Context _context, String _serial)
	{
		super(_context, _serial);
	}	
	public SerialUnit(JSONObject jUnit)
	{
		super(jUnit);
	}	
	public SerialUnit(Context _context, JSONObject jUnit)
	{
		super(_context, jUnit);
	}
	
	@Override
	public void initWithString(String serial)
	{
		super.initWithString(serial);
	}
	
	@Override
	public SerialUnit copyPropertiesToUnit(Unit newUnit)
	{	
		SerialUnit thisUnit = (SerialUnit)super.copyPropertiesToUnit(newUnit);

		thisUnit.identifier = identifier;
		thisUnit.context = context;
		thisUnit.alias = alias;
		thisUnit.unitType = unitType;
		thisUnit.handle = handle;
		thisUnit.groupNumber = groupNumber;
		thisUnit.orderInGroup = orderInGroup;
		thisUnit.serial = serial;
		thisUnit.version = version;
		thisUnit.service = service; 
    	thisUnit.sharedFlag = sharedFlag;
    	thisUnit.solarFlag = solarFlag;
    	thisUnit.shared_ctl = shared_ctl;
    	thisUnit.latitude = latitude;
    	thisUnit.longitude = longitude;
    	thisUnit.timezone = timezone;

		thisUnit.powerTypeText = powerTypeText;
		thisUnit.serviceLevelText = serviceLevelText;
		thisUnit.carrierText = carrierText;
		thisUnit.power = power;
		thisUnit.batt = batt;
		thisUnit.signal = signal;
		thisUnit.quickCommandStatus = quickCommandStatus;

		thisUnit.lastReadingString = lastReadingString;
		thisUnit.lastReading = lastReading;
		thisUnit.lastReadingUNIXTime = lastReadingUNIXTime;
		thisUnit.hasNewReading = hasNewReading;
		thisUnit.checkForNewReading = checkForNewReading;
		
		thisUnit.activeCmds = activeCmds;
		// These helpers build new collections, so changes to the copy's commands and notes do not
		// reach the original's lists.
		thisUnit.fiveCmds = copyFiveCmds();
		thisUnit.notes = copyNotes();

		// copy() is called directly, so weatherData, relay1 and relay2 must be non-null on the
		// source unit.
		thisUnit.weatherData = weatherData.copy();

    	thisUnit.analogSensors = copyAnalogSensors();
    	thisUnit.digitalSensors = copyDigitalSensors();
    	thisUnit.numAnalogInputs = numAnalogInputs;
    	thisUnit.numDigitalInputs = numDigitalInputs;
    	thisUnit.hasInputNames = hasInputNames;
    	
    	// Load control monitor
    	thisUnit.loadControlMonitorEnabled = loadControlMonitorEnabled;
    	thisUnit.pendingLoadControl = pendingLoadControl;
    	thisUnit.underLoadControl = underLoadControl;
    	thisUnit.loadControlArray = copyLoadControlArray();
    	
    	// Analog sensor override
    	thisUnit.pendingOverride = pendingOverride;
    	thisUnit.underOverride = underOverride;
    	thisUnit.overrideArray = copyOverrideArray();
    	
    	thisUnit.loadControlRestartEnabled = loadControlRestartEnabled;
    	thisUnit.ignoreTimedCommands = ignoreTimedCommands;
    	thisUnit.loadControlAutoStop = loadControlAutoStop;
    	
    	thisUnit.relay1 = relay1.copy();
    	thisUnit.relay2 = relay2.copy();
    	
    	// Assigned by reference, so graph data loaded later through either unit is seen by both.
    	thisUnit.data = data;
    	thisUnit.currentSoilPlotType = currentSoilPlotType;
    	
    	thisUnit.requests = requests;


        thisUnit.linkedCLs = copyLinkedCLs();
		
		return thisUnit;
	}	
	
	/**
	 * Builds a new LinkedHashMap with the same serial keys in the same order. Each value is a new
	 * HashMap holding the same alias and a list of relay copies, e.g. {"4512": {alias,
	 * relays:[r1]}} becomes {"4512": {alias, relays:[r1.copy()]}}. linkedCLs must be non-null and
	 * its values must be HashMaps.
	 */
	public LinkedHashMap<String, Object> copyLinkedCLs()
	{
		LinkedHashMap<String, Object> theHashMap = new LinkedHashMap<String, Object>();
		
		// The key array is rebuilt on each pass. Index i stays valid because nothing changes
		// linkedCLs during the loop.
		for (int i = 0; i < linkedCLs.keySet().toArray().length; i++)
		{
			HashMap<String, Object> aHashMap = (HashMap<String, Object>)linkedCLs.get(linkedCLs.keySet().toArray()[i]);
			HashMap<String, Object> newHashMap = new HashMap<String, Object>();
			newHashMap.put("alias", aHashMap.get("alias"));
			ArrayList<Relay> relays = (ArrayList<Relay>)aHashMap.get("relays");
			ArrayList<Relay> newArray = new ArrayList<Relay>();
			// An entry that had no relays gets no "relays" key in the copy either, so readers of
			// the copy still have to null-check it.
			if (relays != null)
			{
				for (int j = 0; j < relays.size(); j++)
				{
					Relay aRelay = relays.get(j);
					newArray.add(aRelay.copy());
				}
				newHashMap.put("relays", newArray);
			}
			
			theHashMap.put((String)linkedCLs.keySet().toArray()[i], newHashMap);
		}
		
		return theHashMap;
	}
	
	// Api 2.0 configurations
	@Override
	public void sendNewAPIMainConfig()
	{
		RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
		// US symbols force '.' as the decimal mark whatever the device locale is, e.g. 2.5 formats
		// as "2.5" and "2.50".
		DecimalFormat df = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		DecimalFormat df2 = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		String theRequest = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPIMainConfigURL) + serial;
		theRequest += "&username=" + Uri.encode(app.name);
		String analogType = "";
		if (getNumAnalogSensors() > 0)
		{
			// Any unit type not listed falls back to the crop-link parameter name.
			switch (unitType)
			{
			case CROP_LINK_UNIT_TYPE:
				analogType = app.getString(R.string.kCLAnalogType); break;
			case AQUA_TRAC_UNIT_TYPE:
				analogType = app.getString(R.string.kATAnalogType); break;
			case WEATHER_TRAC_UNIT_TYPE:
				analogType = app.getString(R.string.kWTAnalogType); break;
			case VALLEY_PUMP_CONTROLLER_UNIT_TYPE:
				analogType = app.getString(R.string.kVPCAnalogType); break;
			default:
				analogType = app.getString(R.string.kCLAnalogType); break;
			}
			// The "=1" flag marks that an analog section follows in the query.
			theRequest += "&" + analogType + "=1";
			for (int i = 0; i < analogSensors.length; i++)
			{
				AnalogSensor thisSensor = analogSensors[i]; //sending names below
				// The selector key uses the sensor's own inputNum. The alias and trigger keys
				// below use the array position plus one.
				theRequest += "&an" + thisSensor.inputNum + context.getString(R.string.kSel) + "=" + analogSensorType.toInt(thisSensor.type);
				if (thisSensor.type != analogSensorType.ANALOG_NONE)
				{
					// Example: the first array sensor with lowTrigger 2.5 and highTrigger 10 adds
					// "&an1trlo=2.50&an1trhi=10.00".
					String trlo = "&an" + (i + 1) + "trlo=";
					String trhi = "&an" + (i + 1) + "trhi=";
					double lowTrigger = thisSensor.lowTrigger;
					double highTrigger = thisSensor.highTrigger;
					String names = "&an" + (i+1) + "alias=" + Uri.encode(thisSensor.alias);
					theRequest +=names; 
					theRequest += trlo + df2.format(lowTrigger);
					theRequest += trhi + df2.format(highTrigger);
				}
			}
		}
		if (getNumDigitalSensors() > 0)
		{
			String digitalType = "";
			switch (unitType)
			{
			case CROP_LINK_UNIT_TYPE:
				digitalType = app.getString(R.string.kCLDigitalType); break;
			case AQUA_TRAC_UNIT_TYPE:
				digitalType = app.getString(R.string.kATDigitalType); break;
			case WEATHER_TRAC_UNIT_TYPE:
				digitalType = app.getString(R.string.kWTDigitalType); break;
			case VALLEY_PUMP_CONTROLLER_UNIT_TYPE:
				digitalType = app.getString(R.string.kVPCDigitalType); break;
			default:
				digitalType = app.getString(R.string.kCLDigitalType); break;
			}
			theRequest += "&" + digitalType + "=1";
			for (int i = 0; i < digitalSensors.length; i++)
			{
				DigitalSensor thisSensor = digitalSensors[i];
				// Digital inputs of type NONE send no alias. Only the section flag above is sent
				// for them.
				if (thisSensor.type != digitalSensorType.DIGITAL_NONE)
				{
					theRequest += "&dig" + (i+1) + "alias=" + Uri.encode(thisSensor.alias);
				}
			}
		}
		if (isValleyPumpController())
		{
			String alias = "&alias=" + Uri.encode(this.alias);
			theRequest +=alias;
			ValleyPumpController aVPC = (ValleyPumpController)this;
			// Each link map must hold a String "serial" and Double set points. The casts and
			// unboxing below throw if either is missing or has another type.
			if (aVPC.irrigationLinks.size() > 0)
			{
				String str = "&vpc_pivot_link=1";
				theRequest += str;
				for (int i = 0; i < aVPC.irrigationLinks.size(); i++)
				{
					HashMap<String, Object> aHashMap = aVPC.irrigationLinks.get(i);
					
					// Links are indexed from zero, so two links produce vpc_pivot_links-0 and
					// vpc_pivot_links-1, each followed by its two set-point keys with the same
					// suffix.
					str = "&vpc_pivot_links-" + i + "=";
					theRequest += str + (String)aHashMap.get("serial");
					
					double endSet = (Double)aHashMap.get("end_set_point");
					str = "&" + context.getString(R.string.kPivotEndSetPoint) + "-" + i + "=";
					theRequest += str + df.format(endSet);
					double centerSet = (Double)aHashMap.get("center_set_point");
					str = "&" + context.getString(R.string.kPivotCenterSetPoint) + "-" + i + "=";
					theRequest += str + df.format(centerSet);
				}
			}
			else
			{
				// Sent when there are no links, so the server still gets an explicit value for
				// them.
				String str = "&vpc_pivot_links=0";
				theRequest += str;
			}
			
			ValleyPumpController aValley = (ValleyPumpController)this;
			String var = "&" + context.getString(R.string.kVariance) + "=";
			theRequest += var + df.format(aValley.variance);
		}
		theRequest += "&os=droid&v=1.25.41";   //send the version of the app
		theRequest += "&token=" + app.token;
		// SEND_NEW_API_COMMAND_REQUEST has no case of its own in assignJSONParametersFromRequest
		// here, so Unit's handler processes it.
		assignJSONParametersFromRequest(theRequest, requestType.SEND_NEW_API_COMMAND_REQUEST);
	}
	@Override
	public void sendNewAPIGraphDefaults(ArrayList<String> exclusions)
	{
		RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
		String theRequest = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPIGraphDefaultsURL) + this.serial;
		theRequest += "&username=" + Uri.encode(app.name);
		theRequest += buildNewAPIGraphDefaultsExclusionsForURL(exclusions);
		theRequest += "&os=droid&v=1.25.41";   //send the version of the app
		theRequest += "&token=" + app.token;
		assignJSONParametersFromRequest(theRequest, requestType.SEND_NEW_API_GRAPH_DEFAULTS_REQUEST);
	}
	@Override
	public void sendNewAPIGraphDefaults(HashMap<String, Object> defaults)
	{
		RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
		String theRequest = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPIGraphDefaultsURL) + this.serial;
		theRequest += "&username=" + Uri.encode(app.name);
		ArrayList<String> commands = new ArrayList<String>(defaults.keySet());
		theRequest += buildNewAPIGraphDefaultsExclusionsForURL(commands);
		ArrayList<DataLine> lines = (ArrayList<DataLine>)defaults.get(context.getString(R.string.kPCGraphDefaultLines));
		if (lines != null && lines.size() > 0)
		{
			theRequest += "&" + context.getString(R.string.kPCGraphDefaultLines) + "=";
			for (int i = 0; i < lines.size(); i++)
			{
				DataLine aLine = lines.get(i);
				theRequest += aLine.sen;
				if (i != (lines.size()-1))
				{
					theRequest += ",";
				}
			}
		}
		theRequest += "&os=droid&v=1.25.41";   //send the version of the app
		theRequest += "&token=" + app.token;
		assignJSONParametersFromRequest(theRequest, requestType.NONE);
	}
	/**
	 * Adds "&<key>=" for each of the two sum keys present in exclusions. Each key is followed by
	 * soilProbe.exclusions joined with commas, e.g. [2,5] gives "&<key>=2,5". A missing or empty
	 * exclusion list leaves the key with no value.
	 */
	private String buildNewAPIGraphDefaultsExclusionsForURL(ArrayList<String> exclusions)
	{
		String returnVal = "";
		if (exclusions.contains(context.getString(R.string.kPCSoilMoisutreSums)))
		{
			String string = context.getString(R.string.kPCSoilMoisutreSums);
			returnVal += "&" + string + "=";
			if (soilProbe != null &&
				soilProbe.exclusions != null &&
				soilProbe.exclusions.size() > 0)
			{
				// Every item but the last is written with a trailing comma, and the last one is
				// added below, so the list has no trailing comma.
				for (int i = 0; i < (soilProbe.exclusions.size() - 1); i++)
				{
					returnVal += soilProbe.exclusions.get(i) + ",";
				}
				returnVal += soilProbe.exclusions.get(soilProbe.exclusions.size() - 1);
			}
		}
		if (exclusions.contains(context.getString(R.string.kPCWatermarkSums)))
		{
			String string = context.getString(R.string.kPCWatermarkSums);
			returnVal += "&" + string + "=";
			if (soilProbe != null &&
				soilProbe.exclusions != null &&
				soilProbe.exclusions.size() > 0)
			{
				for (int i = 0; i < (soilProbe.exclusions.size() - 1); i++)
				{
					returnVal += soilProbe.exclusions.get(i) + ",";
				}
				returnVal += soilProbe.exclusions.get(soilProbe.exclusions.size() - 1);
			}
		}
		return returnVal;
	}
	
	/**
	 * Uses a default window of the last 30 days ending now. The second overload then splits both
	 * ends into day, month and year in the unit's own timezone.
	 */
	public void requestNewAPIGrainBinCableData(int cable)
	{
		Date stopDate = new Date();
		Calendar aOldDate = Calendar.getInstance();
		
		aOldDate.add(Calendar.DATE, -30);
		Date startDate = aOldDate.getTime();
		
		requestNewAPIGrainBinCableData(startDate, stopDate, cable);
	}
	/**
	 * Sends the start and stop dates as separate day, month and year parameters, plus the bin
	 * number and cable. grainBin must be non-null. The response goes to the three-argument
	 * assignJSONParametersFromRequest, which broadcasts the cable number.
	 */
	public void requestNewAPIGrainBinCableData(Date startDate, Date stopDate, int cable)
	{
		RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
		String _URL = context.getString(R.string.apiPath) + context.getString(R.string.getNewAPIGraphDataURL) + serial;
		_URL += "&username=" + Uri.encode(app.name);
		String str = "";

		// The calendars use the unit's timezone, so the day sent is the one at the unit, not on
		// the phone.
		Calendar aStartCal = Calendar.getInstance(timezone);
		aStartCal.setTime(startDate);
		Calendar aStopCal = Calendar.getInstance(timezone);
		aStopCal.setTime(stopDate);
		
		int day = aStartCal.get(Calendar.DAY_OF_MONTH);
		int month = aStartCal.get(Calendar.MONTH) + 1; // months are zero-based
		int year = aStartCal.get(Calendar.YEAR);
		
		str = "&" + context.getString(R.string.kGraphStartDay) + "=" + day;
		_URL += str;	
		str = "&" + context.getString(R.string.kGraphStartMonth) + "=" + month;
		_URL += str;	
		str = "&" + context.getString(R.string.kGraphStartYear) + "=" + year;
		_URL += str;	

		day = aStopCal.get(Calendar.DAY_OF_MONTH);
		month = aStopCal.get(Calendar.MONTH) + 1; // months are zero-based
		year = aStopCal.get(Calendar.YEAR);
		
		str = "&" + context.getString(R.string.kGraphStopDay) + "=" + day;
		_URL += str;	
		str = "&" + context.getString(R.string.kGraphStopMonth) + "=" + month;
		_URL += str;	
		str = "&" + context.getString(R.string.kGraphStopYear) + "=" + year;
		_URL += str;	
		
		str = "&bin_num=" + grainBin.binNum;
		_URL += str;
		
		str = "&cable=" + cable;
		_URL += str;
		_URL += "&os=droid&v=1.25.41";   //send the version of the app
		_URL += "&token=" + app.token;

		assignJSONParametersFromRequest(_URL, requestType.NEW_API_GRAIN_BIN_DATA_REQUEST, cable);
	}		
	@Override
	public void assignNewAPILastReading(JSONObject jUnit)
	{
		hasNewReading = true;
		boolean specialReturn = false;
		JSONObject jError = ParseTool.parseJSONObject(jUnit, context.getString(R.string.kError));
		if (jError != null)
		{
			int theCode = ParseTool.parseInt(jError, context.getString(R.string.kCode));
			specialReturn = handleNewAPIError(theCode);
		}
		if (specialReturn)
		{
			return;
		}
		super.assignNewAPILastReading(jUnit);
		
		if (!jUnit.isNull(context.getString(R.string.kDevice)))
		{
			try
			{
				JSONObject jDevice = jUnit.getJSONObject(context.getString(R.string.kDevice));
				
				// Starts at BASIC so a missing or unknown type string leaves the basic level.
				// Matching ignores case, so "Pro" maps to PRO.
				service = RenraRenApplication.serviceType.BASIC;
				String theType = ParseTool.parseString(jDevice, context.getString(R.string.kDevTypeExtra));
				if (theType.toLowerCase().equals("enhanced"))
				{
					service = RenraRenApplication.serviceType.ENHANCED;
				}
				else if (theType.toLowerCase().equals("pro"))
				{
					service = RenraRenApplication.serviceType.PRO;
				}
				else if (theType.toLowerCase().equals("lite"))
				{
					service = RenraRenApplication.serviceType.LITE;
				}
				else if (theType.toLowerCase().equals("view"))
				{
					service = RenraRenApplication.serviceType.MONITOR;
				}
				if (!jDevice.isNull(context.getString(R.string.kConfig)))
				{
					// Each section has its own try, so bad JSON in the config block stops only the
					// config parsing. Location, timed commands and linked units are still read.
					try
					{
						JSONObject jConfig = jDevice.getJSONObject(context.getString(R.string.kConfig));
						
						SMFlag = ParseTool.parseBoolean(jConfig, context.getString(R.string.kSMFlag));
						
						// These flags are cleared before the scan so a sensor that was removed no
						// longer counts.
						analogProbeFlag = false;
						isPkAnalog1 = false;
						isPkAnalog2 = false;
						
						// This scan reads analogSensors and numAnalogInputs as they stand after
						// the Unit pass above, so they must be current before the probe is chosen.
						// The soil-moisture test comes first, so one input sets at most one flag.
						for (int i = 0; i < numAnalogInputs; i++)
						{
							AnalogSensor anAnalogSensor = analogSensors[i];
							if (anAnalogSensor.type.isSoilMoistureSensor())
							{
								analogProbeFlag = true;
							}
							else if (anAnalogSensor.type.isPkUltraSonicSensor() &&
									 anAnalogSensor.inputNum == 1)
							{
								isPkAnalog1 = true;
							}
							else if (anAnalogSensor.type.isPkUltraSonicSensor() &&
									 anAnalogSensor.inputNum == 2)
							{
								isPkAnalog2 = true;
							}
						}
						
						// The analog probe takes precedence over SMFlag, and its builder sets
						// SMFlag to true.
						if (analogProbeFlag)
						{
							soilProbe = assignNewAPIAnalogProbeProperties(jDevice);
						}
						else if (SMFlag)
						{
							soilProbe = assignNewAPISoilProbeProperties(jDevice);
							
							// The probe type is only read on the serial-probe path. The analog
							// builder derives the type from its sensors instead.
							int sType = ParseTool.parseInt(jConfig, context.getString(R.string.kCLSMType));
							soilProbe.smType = soilProbeType.setType(sType);
						}
						
						BTFlag = ParseTool.parseBoolean(jConfig, context.getString(R.string.kBTFlag));
						if (BTFlag)
						{
							// The bin builder starts from the existing grainBin, so readings
							// already in it carry over.
							grainBin = assignNewAPIGrainBinProperties(jDevice);
						}
					}
					catch (JSONException e) {}
				}
				
				// location
				
				if (!jDevice.isNull(context.getString(R.string.kReading)))
				{
					try
					{
						JSONArray jReadings = jDevice.getJSONArray(context.getString(R.string.kReading));
						// Only the first element of the reading array is used for the location.
						JSONObject theReading = jReadings.getJSONObject(0);
						if (!theReading.isNull(context.getString(R.string.kCurrLocation)))
						{
							JSONObject jLoc = theReading.getJSONObject(context.getString(R.string.kCurrLocation));
							latitude = ParseTool.parseDouble(jLoc, context.getString(R.string.kCenterLat));
							longitude = ParseTool.parseDouble(jLoc, context.getString(R.string.kCenterLng));
						}
					}
					catch (JSONException e) {}
				}
				
				if (!jDevice.isNull(context.getString(R.string.kTimedCmds)))
				{
					try
					{
						JSONArray jTimedCmds = jDevice.getJSONArray(context.getString(R.string.kTimedCmds));
						assignNewAPITimedCmds(jTimedCmds);
					}
					catch (JSONException e) {}
				}

                // getJSONObject throws if the value is not an object. The outer catch takes that
                // and skips the rest of the device block.
                if (!jDevice.isNull(context.getString(R.string.kCropLinks)))
                {
                    JSONObject jCropLinks = jDevice.getJSONObject(context.getString(R.string.kCropLinks));
                    assignLinkedCLs(jCropLinks);
                }
			}
			catch (JSONException e) {}
		}
	}

	/**
	 * Replaces linkedCLs with a fresh map keyed by serial string. Each value holds the unit's
	 * alias and, when any were parsed, its relays. An empty or missing unit list leaves the map
	 * empty.
	 */
	public void assignLinkedCLs(JSONObject jCropLinks)
	{
		linkedCLs = new LinkedHashMap<String, Object>();

		if (!jCropLinks.isNull(context.getString(R.string.kCropLinkUnits)))
		{
			try
			{
				JSONArray jUnits = jCropLinks.getJSONArray(context.getString(R.string.kCropLinkUnits));
				for (int i = 0; i < jUnits.length(); i++)
				{
					JSONObject jUnit = (JSONObject)jUnits.get(i);

					// The serial is parsed as an int and turned back into text, so the key is the
					// plain decimal form, e.g. 4512 becomes "4512".
					String aSerial = Integer.toString(ParseTool.parseInt(jUnit, context.getString(R.string.kSerial)));
					String anAlias = ParseTool.parseString(jUnit, context.getString(R.string.kAlias));

					HashMap<String, Object> aHashMap = new HashMap<String, Object>();
					aHashMap.put("alias", anAlias);

					ArrayList<Relay> aRelayArray = new ArrayList<Relay>();
					if (!jUnit.isNull(context.getString(R.string.kRelays)))
					{
						try
						{
							JSONArray jRelays = ParseTool.parseJSONArray(jUnit, context.getString(R.string.kRelays));
							if (jRelays != null)
							{
								for (int j = 0; j < jRelays.length(); j++)
								{
									JSONObject jRelay = (JSONObject)jRelays.get(j);

									int relayNum = ParseTool.parseInt(jRelay,
											context.getString(R.string.kRelayNum));
									String relayAlias = ParseTool.parseString(jRelay,
											context.getString(R.string.kAlias));
									boolean disabledFlag = ParseTool.parseBoolean(jRelay,
											context.getString(R.string.kRelayDisabled));
									boolean momentaryFlag = ParseTool.parseBoolean(jRelay,
											context.getString(R.string.kRelayMomentary));
									// The select value stays 0 when the key is absent or
									// unreadable, and assignRelayCommandType maps that 0 like any
									// other value.
									int select = 0;
									if (!jRelay.isNull(context.getString(R.string.kRelaySel)))
									{
										try
										{
											select = jRelay.getInt(context.getString(R.string.kRelaySel));
										}
										catch (JSONException e) {}
									}

									Relay aRelay = new Relay();
									aRelay.alias = relayAlias;
									aRelay.disabledFlag = disabledFlag;
									aRelay.momentaryFlag = momentaryFlag;
									aRelay.commandType = RenraRenApplication.relayCommandType.assignRelayCommandType(select);
									aRelay.relayNum = relayNum;
									aRelay.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
									aRelayArray.add(aRelay);
								}
							}
						}
						catch (JSONException e) {}
					}
					// The "relays" key is only present when at least one relay was parsed.
					// copyLinkedCLs and showWidgetOfType both check it for null.
					if (aRelayArray.size() > 0)
					{
						aHashMap.put("relays", aRelayArray);
					}

					// The alias is always put above, so each parsed unit gets an entry. A
					// duplicate serial replaces the earlier entry.
					if (aHashMap.size() > 0)
					{
						linkedCLs.put(aSerial, aHashMap);
					}
				}
			}
			catch (JSONException e) {}
		}
	}

	/**
	 * Rebuilds timedCommands from scratch. A prefix ending in "on" becomes a start command and one
	 * ending in "off" becomes a stop command; any other prefix is dropped. A future time is kept
	 * as it is. A past time is kept only for repeating commands, after being moved to its next
	 * run. Past one-time commands are dropped.
	 */
	public void assignNewAPITimedCmds(JSONArray jTimedCmds)
	{
		String timeFormat = "MM/dd/yy HH:mm:ss";
		// Times are read as MM/dd/yy HH:mm:ss in the unit's timezone, so they compare correctly
		// with the device clock through Date.
		SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat, Locale.US);
		dateFormat.setTimeZone(this.timezone);
		
		timedCommands = new ArrayList<TimedCommand>();
		for (int i = 0; i < jTimedCmds.length(); i++)
		{
			// The try wraps each entry, so one malformed command skips only that entry.
			try
			{
				JSONObject jTimedCmd = jTimedCmds.getJSONObject(i);
				
				TimedCommand aTimedCommand = new TimedCommand();
				
				String prefix = ParseTool.parseString(jTimedCmd, context.getString(R.string.kCommandPrefix));
				
				int id = 0;
				// The id comes from the primary id key, then the command id key, and is 0 when
				// neither is present.
				if (!jTimedCmd.isNull(context.getString(R.string.kId)))
				{
					id = ParseTool.parseInt(jTimedCmd, context.getString(R.string.kId));
				}
				else if (!jTimedCmd.isNull(context.getString(R.string.kCommandId)))
				{
					id = ParseTool.parseInt(jTimedCmd, context.getString(R.string.kCommandId));
				}
				String time = ParseTool.parseString(jTimedCmd, context.getString(R.string.kTime));
				
				int type = ParseTool.parseInt(jTimedCmd, context.getString(R.string.kType));
				// Any type value other than the always-code is treated as a one-time command.
				if (type == commandFrequency.FREQUENCY_ALWAYS.toInt())
				{
					aTimedCommand.frequency = commandFrequency.FREQUENCY_ALWAYS;
				}
				else
				{
					aTimedCommand.frequency = commandFrequency.FREQUENCY_ONCE;
				}
				
				aTimedCommand.days = ParseTool.parseInt(jTimedCmd, context.getString(R.string.kDays));
				aTimedCommand.relayNum = ParseTool.parseInt(jTimedCmd, context.getString(R.string.kRelay));
				
				if (prefix.toLowerCase().endsWith("on"))
				{
					aTimedCommand.identifier = id;
					aTimedCommand.type = pendingCommandType.PC_START_NOW;
					if (time != null)
					{
						try
						{
							Date date = dateFormat.parse(time);
							if (date.after(new Date()))
							{
								aTimedCommand.time = date;
								timedCommands.add(aTimedCommand);
							}
							else
							{
								// past repeating commands are moved to their next run
								if (aTimedCommand.frequency == commandFrequency.FREQUENCY_ALWAYS)
								{
									aTimedCommand.time = date;
									// The past time is stored first because
									// getNextExecutionTimeForCommand computes the next run from
									// the command's current time.
									aTimedCommand.time = getNextExecutionTimeForCommand(aTimedCommand);
									timedCommands.add(aTimedCommand);
								}
							}
						}
						catch (ParseException e)
						{
							e.printStackTrace();
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				else if (prefix.toLowerCase().endsWith("off"))
				{
					aTimedCommand.identifier = id;
					aTimedCommand.type = pendingCommandType.PC_STOP_NOW;
					// This branch does not check time for null. A null time makes parse throw, the
					// catch below takes it, and the stop command is skipped.
					try
					{
						Date date = dateFormat.parse(time);
						if (date.after(new Date()))
						{
							aTimedCommand.time = date;
							timedCommands.add(aTimedCommand);
						}
						else
						{
							if (aTimedCommand.frequency == commandFrequency.FREQUENCY_ALWAYS)
							{
								aTimedCommand.time = date;
								aTimedCommand.time = getNextExecutionTimeForCommand(aTimedCommand);
								timedCommands.add(aTimedCommand);
							}
						}
					}
					catch (ParseException e)
					{
						e.printStackTrace();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			catch (JSONException e) {}
		}
	}
	
	/**
	 * Builds a probe from the first reading's soil block. It reads the timestamp, then per-type
	 * sensor counts and value objects keyed "1".."n" for moisture, temperature, salinity,
	 * conductivity and the dp values. It then reads thresholds, depths and exclusions from the
	 * config and checks the depths last.
	 */
	public SoilProbe assignNewAPISoilProbeProperties(JSONObject jDevice)
	{
		double[] values;
		SoilProbe thisProbe = new SoilProbe();
		JSONObject jLivePrefix;
		
		if (!jDevice.isNull(context.getString(R.string.kReading)))
		{
			try
			{
				JSONArray jReading = jDevice.getJSONArray(context.getString(R.string.kReading));
				JSONObject theJReading = jReading.getJSONObject(0);
				jLivePrefix = ParseTool.parseJSONObject(theJReading, context.getString(R.string.kSMPrefix));
				if (jLivePrefix != null)
				{
					JSONObject jSMObject = ParseTool.parseJSONObject(jLivePrefix, context.getString(R.string.kReading));
					if (jSMObject != null)
					{
						String timestamp = ParseTool.parseString(jSMObject, context.getString(R.string.kTimestamp));
						if (timestamp != null)
						{
							String timeFormat = "MM/dd/yy HH:mm:ss";
							SimpleDateFormat ft = new SimpleDateFormat(timeFormat, Locale.US);
							ft.setTimeZone(this.timezone);
							try
							{
								Date date = ft.parse(timestamp);
								thisProbe.SMLastReading = date;
							}
							catch (ParseException e)
							{
								e.printStackTrace();
							} catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						
						thisProbe.numSensors = ParseTool.parseInt(jSMObject, context.getString(R.string.kNumSM));
						// The array is sized by the reported count before the values are looked
						// up. If the value object is missing, the array keeps Java's default zeros
						// at the full length.
						values = new double[thisProbe.numSensors];
						JSONObject jSMValues = ParseTool.parseJSONObject(jSMObject, context.getString(R.string.kSMPrefix));
						if (jSMValues != null)
						{
							for (int i = 0; i < thisProbe.numSensors; i++)
							{
								String key = String.valueOf(i+1);
								double value = ParseTool.parseDouble(jSMValues, key);
								values[i] = value;
							}
							double sum = ParseTool.parseDouble(jSMValues, context.getString(R.string.kSum));
							thisProbe.sum = sum;
							double average = ParseTool.parseDouble(jSMValues, context.getString(R.string.kAverage));
							thisProbe.average = average;
							// A display setting equal to the average key sets displayType to 1.
							// Anything else gives 0, the summed display.
							if (ParseTool.parseString(jSMValues, context.getString(R.string.kDisplay)).equals(context.getString(R.string.kAverage)))
							{
								thisProbe.displayType = 1;
							}
							else
							{
								thisProbe.displayType = 0;
							}
						}
						thisProbe.currSMReadings = values;
						
						thisProbe.numTempSensors = ParseTool.parseInt(jSMObject, context.getString(R.string.kNumTemp));
						values = new double[thisProbe.numTempSensors];
						jSMValues = ParseTool.parseJSONObject(jSMObject, context.getString(R.string.kTempPrefix));
						if (jSMValues != null)
						{
							for (int i = 0; i < thisProbe.numTempSensors; i++)
							{
								String key = String.valueOf(i+1);
								double value = ParseTool.parseDouble(jSMValues, key);
								values[i] = value;
							}
						}
						thisProbe.currTempReadings = values;
						
						thisProbe.numSalSensors = ParseTool.parseInt(jSMObject, context.getString(R.string.kNumSal));
						values = new double[thisProbe.numSalSensors];
						jSMValues = ParseTool.parseJSONObject(jSMObject, context.getString(R.string.kSalPrefix));
						if (jSMValues != null)
						{
							for (int i = 0; i < thisProbe.numSalSensors; i++)
							{
								String key = String.valueOf(i+1);
								double value = ParseTool.parseDouble(jSMValues, key);
								values[i] = value;
							}
						}
						thisProbe.currSalReadings = values;
						
						thisProbe.numSecSensors = ParseTool.parseInt(jSMObject, context.getString(R.string.kNumEc));
						values = new double[thisProbe.numSecSensors];
						jSMValues = ParseTool.parseJSONObject(jSMObject, context.getString(R.string.kSecPrefix));
						if (jSMValues != null)
						{
							for (int i = 0; i < thisProbe.numSecSensors; i++)
							{
								String key = String.valueOf(i+1);
								double value = ParseTool.parseDouble(jSMValues, key);
								values[i] = value;
							}
						}
						thisProbe.currSecReadings = values;
						
						thisProbe.numDpSensors = ParseTool.parseInt(jSMObject, context.getString(R.string.kNumDp));
						values = new double[thisProbe.numDpSensors];
						jSMValues = ParseTool.parseJSONObject(jSMObject, context.getString(R.string.kDpPrefix));
						if (jSMValues != null)
						{
							for (int i = 0; i < thisProbe.numDpSensors; i++)
							{
								String key = String.valueOf(i+1);
								double value = ParseTool.parseDouble(jSMValues, key);
								values[i] = value;
							}
						}
						thisProbe.currDpReadings = values;
					}
				}
			}
			catch (JSONException e) {}
		}
		
		// Config
		JSONObject jSMConfigPrefix = ParseTool.parseJSONObject(jDevice, context.getString(R.string.kConfig));
		if (jSMConfigPrefix != null)
		{
			JSONObject jSMConfig = ParseTool.parseJSONObject(jSMConfigPrefix, context.getString(R.string.kSMConfig));
			if (jSMConfig != null)
			{
				thisProbe.full = ParseTool.parseDouble(jSMConfig, context.getString(R.string.kFull));
				thisProbe.refill = ParseTool.parseDouble(jSMConfig, context.getString(R.string.kRefill));
				thisProbe.stress = ParseTool.parseDouble(jSMConfig, context.getString(R.string.kStress));
				
				// Depths are sized by numSensors from the reading block. Extra depth entries are
				// ignored, and an empty or non-numeric depth becomes 0. Example: ["4","8","x"]
				// with two sensors gives [4.0, 8.0].
				double smDepths[] = new double[thisProbe.numSensors];
				JSONArray jTempDepthArray = ParseTool.parseJSONArray(jSMConfig, context.getString(R.string.kDepths));
				if (jTempDepthArray != null)
				{
					for (int i = 0; i < jTempDepthArray.length(); i++)
					{
						if (i < thisProbe.numSensors)
						{
							String depthString = "";
							try
							{
								depthString = jTempDepthArray.getString(i);
							}
							catch (JSONException e) {}
							if (!depthString.equals(""))
							{
								try
								{
									double theDepthNum = Double.parseDouble(depthString);
									smDepths[i] = theDepthNum;
								}
								catch (NumberFormatException e)
								{
									smDepths[i] = 0.0f;
								}
							}
							else
							{
								smDepths[i] = 0.0f;
							}
						}
					}
				}
				thisProbe.smDepths = smDepths;

				// Only the first numSensors array positions are read, and non-numeric entries are
				// dropped. Example: ["1","abc","3"] with three sensors gives [1, 3].
				thisProbe.exclusions = new ArrayList<Integer>();
				JSONArray jExclusionsArray = ParseTool.parseJSONArray(jSMConfig, context.getString(R.string.kExclusions));
				if (jExclusionsArray != null)
				{
					for (int i = 0; i < jExclusionsArray.length(); i++)
					{
						if (i < thisProbe.numSensors)
						{
							String exclusionString = "";
							try
							{
								exclusionString = jExclusionsArray.getString(i);
							}
							catch (JSONException e) {}
							if (!exclusionString.equals(""))
							{
								try 
								{
									int theExclusionNum = Integer.parseInt(exclusionString);
									thisProbe.exclusions.add(theExclusionNum);
								}
								catch (NumberFormatException e) {}
							}
						}
					}
				}
			}
		}
		// Validation runs after both the reading and config blocks, so it sees the final depth
		// array.
		thisProbe.checkForValidDepths();
		return thisProbe;
	}
	/**
	 * Builds a probe from the unit's analog inputs instead of a probe block. Every soil-moisture
	 * input gives one slot, holding its first current value and the depth from config. The probe
	 * type comes from the last such input. The sum is taken from the reading as sent.
	 */
	public SoilProbe assignNewAPIAnalogProbeProperties(JSONObject jDevice)
	{
		SoilProbe thisProbe = new SoilProbe();

		SMFlag = true;

		double[] values = new double[1];
		double smDepths[] = new double[1];
		soilProbeType smSensorType = soilProbeType.SOIL_PROBE_WATERMARK_200SSVA;
		int numSMSensors = 0;

		JSONArray jReading = ParseTool.parseJSONArray(jDevice, context.getString(R.string.kReading));
		JSONObject jSMObject = null;
		if (jReading != null)
		{
			try
			{
				jSMObject = jReading.getJSONObject(0);
			}
			catch (JSONException e) {}
		}
		if (jSMObject != null)
		{
			double sum = ParseTool.parseDouble(jSMObject, context.getString(R.string.kAnalogSMSum));
			thisProbe.sum = sum;
		}

		// Config
		JSONObject jSMConfigPrefix = ParseTool.parseJSONObject(jDevice, context.getString(R.string.kConfig));
		if (jSMConfigPrefix != null)
		{
			JSONObject jSMValues = ParseTool.parseJSONObject(jSMConfigPrefix, context.getString(R.string.kAnalogs));
			if (jSMValues != null)
			{
				// Two passes: the first counts the soil-moisture inputs so the arrays can be
				// sized, and the second fills them in input order.
				for (int i = 0; i < numAnalogInputs; i++)
				{
					AnalogSensor theAnalogSensor = analogSensors[i];
					if (theAnalogSensor.type.isSoilMoistureSensor())
					{
						numSMSensors++;
					}
				}
				smDepths = new double[numSMSensors];
				values = new double[numSMSensors];
				int smIndex = 0;
				for (int i = 0; i < numAnalogInputs; i++)
				{
					AnalogSensor theAnalogSensor = analogSensors[i];
					if (theAnalogSensor.type.isSoilMoistureSensor())
					{
						values[smIndex] = theAnalogSensor.currentValues[0];
						// The config key is the input's position among all analog inputs, not its
						// slot. Example: moisture inputs at positions 2 and 4 read keys "2" and
						// "4" into slots 0 and 1.
						JSONObject jSMObject2 = ParseTool.parseJSONObject(jSMValues, String.valueOf(i+1));
						if (jSMObject2 != null)
						{
							double smDepth = ParseTool.parseDouble(jSMObject2, context.getString(R.string.kSoilDepth));
							smDepths[smIndex] = smDepth;
						}
						else
						{
							smDepths[smIndex] = 0.0f;
						}
						smIndex++;
						// Each matching input overwrites this, so the probe takes the type of the
						// last soil-moisture input.
						smSensorType = theAnalogSensor.type.getSoilProbeType();

						if (theAnalogSensor.type == analogSensorType.ANALOG_WATERMARK_200SSVA ||
							theAnalogSensor.type == analogSensorType.ANALOG_WATERMARK_200SS)
						{
							WMFlag = true;
						}
					}
				}
			}

			JSONObject jSMConfig = ParseTool.parseJSONObject(jSMConfigPrefix, context.getString(R.string.kAnalogSoilMoisture));
			if (jSMConfig != null)
			{
				thisProbe.full = ParseTool.parseDouble(jSMConfig, context.getString(R.string.kFull));
				thisProbe.refill = ParseTool.parseDouble(jSMConfig, context.getString(R.string.kRefill));
				thisProbe.stress = ParseTool.parseDouble(jSMConfig, context.getString(R.string.kStress));

				thisProbe.exclusions = new ArrayList<Integer>();
				JSONArray jExclusionsArray = ParseTool.parseJSONArray(jSMConfig, context.getString(R.string.kExclusions));
				if (jExclusionsArray != null)
				{
					for (int i = 0; i < jExclusionsArray.length(); i++)
					{
						// Exclusions are read only for the first numSMSensors positions of the
						// array.
						if (i < numSMSensors)
						{
							String exclusionString = "";
							try
							{
								exclusionString = jExclusionsArray.getString(i);
							}
							catch (JSONException e) {}
							if (!exclusionString.equals(""))
							{
								try
								{
									int theExclusionNum = Integer.parseInt(exclusionString);
									thisProbe.exclusions.add(theExclusionNum);
								}
								catch (NumberFormatException e) {}
							}
						}
					}
				}
			}
		}
		thisProbe.numSensors = numSMSensors;
		thisProbe.currSMReadings = values;
		thisProbe.smDepths = smDepths;
		thisProbe.checkForValidDepths();
		thisProbe.smType = smSensorType;
		// Analog values come with the main reading, so the unit's lastReading serves as the
		// probe's reading time.
		thisProbe.SMLastReading = lastReading;
		return thisProbe;
	}
	/**
	 * Fills grainBin, or a new bin if there is none. The config gives the bin number, cable and
	 * sensor counts, and the list of cable numbers. The reading supplies each cable's sensor
	 * values and hex colours. The cable numbers then become orderedCables on the new API, or
	 * defineOrderedCables decides them otherwise.
	 */
	public GrainBin assignNewAPIGrainBinProperties(JSONObject jDevice)
	{
		GrainBin thisBin = grainBin;
		if (thisBin == null)
		{
			thisBin = new GrainBin();
		}
		JSONObject jBinConfig = ParseTool.parseJSONObject(jDevice, context.getString(R.string.kBinConfig));
		ArrayList<String> binCables = new ArrayList<String>();
		if (jBinConfig != null)
		{
			thisBin.binNum = ParseTool.parseInt(jBinConfig, context.getString(R.string.kBin));
			thisBin.numCables = ParseTool.parseInt(jBinConfig, context.getString(R.string.kMaxCables));
			thisBin.numBinSensors = ParseTool.parseInt(jBinConfig, context.getString(R.string.kMaxSensors));
			
			JSONArray jCables = ParseTool.parseJSONArray(jBinConfig, context.getString(R.string.kCables));
			if (jCables != null)
			{
				for (int i = 0; i < jCables.length(); i++)
				{
					String cableNum = "";
					try
					{
						JSONObject jCable = (JSONObject)(jCables.get(i));
						cableNum = ParseTool.parseString(jCable, context.getString(R.string.kCableNum));
					}
					catch (JSONException e) 
					{
						// If an entry cannot be read, its 1-based position is used as the cable
						// number.
						cableNum = String.valueOf(i+1);
					}
					binCables.add(cableNum);
				}
			}
		}

		if (!jDevice.isNull(context.getString(R.string.kReading)))
		{
			try 
			{
				JSONArray jReadings = jDevice.getJSONArray(context.getString(R.string.kReading));
				JSONObject jTheReading = jReadings.getJSONObject(0);
				JSONObject jValues = ParseTool.parseJSONObject(jTheReading, context.getString(R.string.kBin));
				if (jValues != null)
				{
					jValues = ParseTool.parseJSONObject(jValues, context.getString(R.string.kReading));
					if (jValues != null)
					{
						String currCableNum = "";
						// Only cables listed in the config are read.
						for (int i = 0; i < Math.min(thisBin.numCables, binCables.size()); i++)
						{
							currCableNum = String.valueOf((i+1));
							String mapKey = "";
							Hashtable<String, Object> currCable = new Hashtable<String, Object>();
							String[] currCableReadings = new String[thisBin.numBinSensors];
							int[] currCableColors = new int[thisBin.numBinSensors];
							
							// The map key uses the configured cable number, and "order" uses the
							// position. Example: config cables ["3","5"] give keys "cable3" and
							// "cable5" with orders "1" and "2".
							mapKey = "cable" + binCables.get(i);
							currCable.put("order", currCableNum);
							
							// When the cable object is missing, the stored arrays keep their
							// defaults: null strings and zero colours.
							JSONObject jCables = ParseTool.parseJSONObject(jValues, binCables.get(i));
							if (jCables != null)
							{
								JSONObject jCableValues = ParseTool.parseJSONObject(jCables, context.getString(R.string.kSensors));
								if (jCableValues != null)
								{
									for (int j = 0; j < thisBin.numBinSensors; j++)
									{
										currCableReadings[j] = ParseTool.parseString(jCableValues, String.valueOf(j+1));
									}
								}
								else
								{
									// A cable without a sensors block shows "0" for every sensor.
									for (int j = 0; j < thisBin.numBinSensors; j++)
									{
										String theSensorValue = "0";
										currCableReadings[j] = theSensorValue;
									}
								}
								
								JSONObject jCableColors = ParseTool.parseJSONObject(jCables, context.getString(R.string.kColors));
								if (jCableColors != null)
								{
									for (int j = 0; j < thisBin.numBinSensors; j++)
									{
										// Colours arrive as hex without '#', e.g. "FF0000" becomes
										// "#FF0000", which parseColor reads as opaque red. A
										// missing key defaults to white.
										String theColorString = ParseTool.parseString(jCableColors, String.valueOf(j+1), "FFFFFF");
										theColorString = "#"+theColorString;
										currCableColors[j] = Color.parseColor(theColorString);
									}
								}
								else
								{
									for (int j = 0; j < thisBin.numBinSensors; j++)
									{
										String theColorString = "#"+"FFFFFF";
										currCableColors[j] = Color.parseColor(theColorString);
									}
								}
							}
							
							currCable.put("values", currCableReadings);
							currCable.put("colors", currCableColors);
							
							// A shallow copy of the table is stored, so the value and colour
							// arrays inside are the same objects built above.
							thisBin.currBinReadings.put(mapKey, currCable.clone());
						}
						
						String timeFormat = "MM/dd/yy HH:mm:ss";
						SimpleDateFormat ft = new SimpleDateFormat(timeFormat, Locale.US);
						ft.setTimeZone(this.timezone);
						try 
						{
							String timestamp = ParseTool.parseString(jValues, context.getString(R.string.kTimestamp));
							// "None" clears binLastReading. A missing timestamp makes equals
							// throw, the catch takes it, and the previous time is kept.
							if (!(timestamp.equals("None")))
							{
								Date date = ft.parse(timestamp);
								thisBin.binLastReading = date;
							}
							else
							{
								thisBin.binLastReading = null;
							}
						}
						catch (ParseException e) 
						{
							e.printStackTrace();
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
			catch (JSONException e) {}
		}

		if (((RenraRenApplication)context.getApplicationContext()).useNewAPI(unitType, -1))
		{
			// The array length is numCables. Positions past the parsed list and entries that are
			// not numbers stay 0.
			thisBin.orderedCables = new int[thisBin.numCables];
			for (int i = 0; i < Math.min(thisBin.numCables, binCables.size()); i++)
			{
				try
				{
					thisBin.orderedCables[i] = Integer.valueOf(binCables.get(i));
				}
				catch (NumberFormatException e) {}
			}
		}
		else
		{
			thisBin.defineOrderedCables();
		}
		
		return thisBin;
	}
	
	/**
	 * Does nothing for units without a grain bin. The new API sends a 30-day JSON request.
	 * Otherwise a legacy URL with the user id and bin number is sent, and the reply is parsed by
	 * the three-argument assignParametersFromRequest.
	 */
	public void requestGrainBinCableData(int cableNum)
	{
		RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
		String _UID = app.userID;
		
		if (!BTFlag) 
		{
			return;
		}
		
		if (app.useNewAPI(unitType, -1))
		{
			requestNewAPIGrainBinCableData(cableNum);
			return;
		}
		
		String _URL = context.getString(R.string.getCLSensorDataURL) + serial;
		String str = "&uid=";
		_URL += str + _UID;
		_URL += "&dr=m";
		
		str = "&bin_num=" + grainBin.binNum;
		_URL += str;
		
		str = "&cable=" + cableNum;
		_URL += str;

		assignParametersFromRequest(_URL, requestType.GRAIN_BIN_CABLE_DATA_REQUEST, cableNum);
	}
	@Override
	public ArrayList<Runnable> getCriticalRequests()
	{
		requests = new ArrayList<Runnable>();
		completedRequests = new ArrayList<Runnable>();
		
		ArrayList<Runnable> runnables = new ArrayList<Runnable>();
		Runnable aRunnable = new FastReadingRequestTask(this);
		runnables.add(aRunnable);
		
		return runnables;
	}
	@Override
	public ArrayList<Runnable> getBasicRequests()
	{
		RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
		ArrayList<Runnable> runnables = getCriticalRequests();

		if (!(app.useNewAPI(unitType, -1)))
		{
			if (!(unitType == unitTypeNumber.AQUA_TRAC_UNIT_TYPE))
			{
				Runnable theRunnable = new LongReadingRequestTask(this);
				runnables.add(theRunnable);
			}
			Runnable theRunnable = new NotesRequestTask(this);
			runnables.add(theRunnable);
		}

		return runnables;
	}
	@Override
	public void assignParametersFromRequest(String _URL, requestType _RT)
	{
		String xmlString;
		Document doc = null;
		
		switch (_RT)
		{
			case LONG_READING_REQUEST:			
				xmlString = XMLParser.getXmlFromUrl(_URL, context);
				
				// A failed fetch returns before any broadcast, so listeners are not told about a
				// long reading that was never parsed.
				if (xmlString == null) { return; }
				
				boolean parseWithParents = RenraRenApplication.requestType.shouldGetDocument(_RT);
				if (_RT == RenraRenApplication.requestType.LONG_READING_REQUEST)
				{
					//will need to parse with no parents and a custom handler
					tempLongReadingValues = parseWithParentTags(xmlString);
					// Setting this to true sends this request down the DOM branch below, so
					// assignFiveCmds gets the document root.
					parseWithParents = true;
				}
				if (!parseWithParents)
				{
					XmlPullParserFactory factory;
					factory = null;
					try 
					{
						factory = XmlPullParserFactory.newInstance();
						factory.setNamespaceAware(true); 
						XmlPullParser xpp = null;
	
						xpp = factory.newPullParser();
						
						StringReader reader = new StringReader(xmlString);
						xpp.setInput(reader);
						int eventType = xpp.getEventType();
						
						while (eventType != XmlPullParser.END_DOCUMENT)
						{
							if (eventType == XmlPullParser.START_TAG)
							{
								String name = xpp.getName();
								String aString = "";
								try
								{
									aString = xpp.nextText();
									aString = aString.trim();
								}
								catch (Exception e)
								{
									
								}
								switch (_RT)
								{
									case FAST_READING_REQUEST:
										;
								}
							}
							eventType = xpp.next();
						}
					}
					catch (XmlPullParserException e)
					{
						e.printStackTrace();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					doc = XMLParser.getDomElement(xmlString);
				}
				switch (_RT)
				{
					case FAST_READING_REQUEST:
					{
						break;
					}
					case LONG_READING_REQUEST:
					{
						Element elem = doc.getDocumentElement();
						
						assignFiveCmds(elem);
						break;
					}
					default:
					{
						break;
					}
				}
				break;
			case DATA_REQUEST:
				super.assignParametersFromRequest(_URL, _RT);
				// Create a thread that when it completes download grain bin data if applicable
				if (BTFlag && grainBin != null)
				{
					// Only cable 1 is fetched from here, on a background thread so this call
					// returns without waiting for the download.
					int cableNum = 1;
					GrainBinDataRequestTask aDataRequestTask = new GrainBinDataRequestTask(this, cableNum);					
					Thread aThread = new Thread(aDataRequestTask);
					aThread.start();
				}
				break;
			case FAST_READING_REQUEST:
			default:
				super.assignParametersFromRequest(_URL, _RT);
		}
		
		int requestHandledBroadcast = -1;
		switch (_RT)
		{
		case FAST_READING_REQUEST:
		    // Runs after Unit's parse in the switch above, so the fast-reading values are in place
		    // when it is called.
		    assignFastReading();
		    requestHandledBroadcast = R.string.kFastReadingBroadcast;
		    break;
		case LONG_READING_REQUEST:
			requestHandledBroadcast = R.string.kLongReadingBroadcast;
		    break;
		default:
			break;
		}
		
		if (requestHandledBroadcast != -1) 
		{
			// The broadcast carries groupNumber so receivers can tell which unit group was
			// refreshed.
			Intent aIntent = new Intent(context.getString(requestHandledBroadcast));
			aIntent.putExtra("groupNumber", groupNumber);
			LocalBroadcastManager.getInstance(context).sendBroadcast(aIntent);
		}		
	}
	
	/**
	 * Handles the legacy XML reply for one grain-bin cable. assignData parses it for cable aNum,
	 * then a broadcast with cableNum tells listeners which cable's data arrived. A null download
	 * returns without any broadcast.
	 */
	public void assignParametersFromRequest(String aURL, requestType aRT, int aNum)
	{
		switch (aRT)
		{
			case GRAIN_BIN_CABLE_DATA_REQUEST:
			{
				String xmlString = XMLParser.getXmlFromUrl(aURL, context);
				
				if (xmlString == null) { return; }
				
				assignData(xmlString, aNum);
				
				Intent aIntent = new Intent(context.getString(R.string.kDataDownloadedBroadcast));
				aIntent.putExtra("cableNum", aNum);
				LocalBroadcastManager.getInstance(context).sendBroadcast(aIntent);
				break;
			}
			default:
				break;
		}		
	}
	@Override
	public void assignJSONParametersFromRequest(String aURL, requestType aRT)
	{
		JSONObject thisJSON = null;
		int requestHandledBroadcast = -1;
		switch (aRT)
		{
			case NEW_API_WATER_REPORT_DATA_REQUEST:
			{
				thisJSON = JSONParser.getJSONFromUrl(aURL, context);
			    assignNewAPIWaterReport(thisJSON);
			    requestHandledBroadcast = R.string.kWaterReportDownloadedBroadcast;
				break;
			}
			case NEW_API_GRAPH_DATA_REQUEST:
			{
				super.assignJSONParametersFromRequest(aURL, aRT);
				// Create a thread that when it completes download grain bin data if applicable
				if (BTFlag && grainBin != null && data.size() == 1)
				{
					int cableNum = 1;
					GrainBinDataRequestTask aDataRequestTask = new GrainBinDataRequestTask(this, cableNum);					
					Thread aThread = new Thread(aDataRequestTask);
					aThread.start();
				}
				break;
			}
			default:
				super.assignJSONParametersFromRequest(aURL, aRT);
		}
		if (requestHandledBroadcast != -1)
		{
			Intent aIntent = new Intent(context.getString(requestHandledBroadcast));
			LocalBroadcastManager.getInstance(context).sendBroadcast(aIntent);
		}
	}
	
	/**
	 * this must be a CropLink because of the cast. Nothing changes unless status equals "success",
	 * ignoring case. Each flow total "1" to "3" is replaced only when its key is present, so a
	 * missing key keeps the old total.
	 */
	public void assignNewAPIWaterReport(JSONObject thisJSON)
	{
		CropLink thisCL = (CropLink)this;
		
		String response = "";
		if (thisJSON != null && !thisJSON.isNull("status"))
		{
			response = ParseTool.parseString(thisJSON, "status");
		}
		if (!(response.equalsIgnoreCase("success")))
		{
			return;
		}
		
		JSONObject thisJSONObject = ParseTool.parseJSONObject(thisJSON, context.getString(R.string.kFlowTotal));
		if (thisJSONObject != null)
		{
			if (!thisJSONObject.isNull("1"))
			{
				thisCL.flowTotal1 = ParseTool.parseString(thisJSONObject, "1");
			}
			if (!thisJSONObject.isNull("2"))
			{
				thisCL.flowTotal2 = ParseTool.parseString(thisJSONObject, "2");
			}
			if (!thisJSONObject.isNull("3"))
			{
				thisCL.flowTotal3 = ParseTool.parseString(thisJSONObject, "3");
			}
		}
	}
	
	/**
	 * Handles the JSON graph data for one grain-bin cable. assignNewAPIGraphData gets the cable
	 * number, then a broadcast with cableNum follows. Other request types are ignored.
	 */
	public void assignJSONParametersFromRequest(String aURL, requestType aRT, int aNum)
	{
		JSONObject jUnit = null;
		switch (aRT)
		{
			case NEW_API_GRAIN_BIN_DATA_REQUEST:
			{
				jUnit = JSONParser.getJSONFromUrl(aURL, context);
				assignNewAPIGraphData(jUnit, aNum);
				
				Intent aIntent = new Intent(context.getString(R.string.kDataDownloadedBroadcast));
				aIntent.putExtra("cableNum", aNum);
				LocalBroadcastManager.getInstance(context).sendBroadcast(aIntent);
				break;
			}
			default:
				break;
		}		
	}
	
	@Override
	public boolean assignFastReadingElement(String tagName, String value)
	{
		if (super.assignFastReadingElement(tagName, value))
		{
			return true;
		}
		
		if (tagName.equals(context.getString(R.string.kVersion)))
		{
			try
			{
				version = Integer.parseInt(value);
			}
			catch (NumberFormatException e) {}
			return true;
		}
		
		if (tagName.equals(context.getString(R.string.kProOrLite)))
		{
			// The level starts at BASIC, so any value other than pro or lite leaves the basic
			// level.
			service = RenraRenApplication.serviceType.BASIC; 
			try
			{
				if (value.equals(context.getString(R.string.kPro)))
				{	
					service = RenraRenApplication.serviceType.PRO;
				}
				else if (value.equals(context.getString(R.string.kLite)))
				{
					service = RenraRenApplication.serviceType.LITE;
				}
			}
			catch (NumberFormatException e) {}
			return true;
		}

		return false;
	}
	
	/**
	 * Reads probe values from a legacy XML element. Each count key gives a number n, then keys
	 * named prefix+1 to prefix+n are read. Depth keys add "depth", e.g. prefix+"2depth" for the
	 * second sensor. A missing or non-numeric value becomes 0, and a bad count gives an empty
	 * array.
	 */
	public SoilProbe assignSoilProbeProperties(Element aElement)
	{
		SoilProbe thisProbe = new SoilProbe();

		int numSM = 0;
		try
		{
			numSM = Integer.parseInt(XMLParser.getValue(aElement, context.getString(R.string.kNumSM)));
		}
		catch (NumberFormatException e)
		{
			numSM = 0;
		}
		
		thisProbe.numSensors = numSM;
		//SM
		double[] smReadings = new double[thisProbe.numSensors];
		for (int i = 1; i <= thisProbe.numSensors; i++)
		{
			String aKey = context.getString(R.string.kSMPrefix) + i;
			try
			{
				double theDoubleValue = Double.parseDouble(XMLParser.getValue(aElement, aKey));
				smReadings[i-1] = theDoubleValue;
			}
			catch (NumberFormatException e)
			{
				smReadings[i-1] = 0.0f;
			}
		}
		thisProbe.currSMReadings = smReadings;
		
		double smDepths[] = new double[thisProbe.numSensors];
		for (int i = 1; i <= thisProbe.numSensors; i++)
		{
			String aKey = context.getString(R.string.kSMPrefix) + i + "depth";
			String depthString = XMLParser.getValue(aElement, aKey);
			if (!depthString.equals(""))
			{
				try
				{
					double theDepthNum = Double.parseDouble(depthString);
					smDepths[i - 1] = theDepthNum;
				}
				catch (NumberFormatException e)
				{
					smDepths[i - 1] = 0.0f;
				}
			}
			else
			{
				smDepths[i - 1] = 0.0f;
			}
		}
		thisProbe.smDepths = smDepths;
        thisProbe.checkForValidDepths();
		
		//temps
		int numSMTemp = 0;
		try
		{
			numSMTemp = Integer.parseInt(XMLParser.getValue(aElement, context.getString(R.string.kNumSMTemp)));
		}
		catch (NumberFormatException e)
		{
			numSMTemp = 0;
		}
		
		thisProbe.numTempSensors = numSMTemp;
		double[] smTempReadings = new double[thisProbe.numTempSensors];
		for (int i = 1; i <= thisProbe.numTempSensors; i++)
		{
			String aKey = context.getString(R.string.kSMTempPrefix) + i;
			try
			{
				double theDoubleValue = Double.parseDouble(XMLParser.getValue(aElement, aKey));
				smTempReadings[i-1] = theDoubleValue;
			}
			catch (NumberFormatException e)
			{
				smTempReadings[i-1] = 0.0f;
			}
		}
		thisProbe.currTempReadings = smTempReadings;
		
		//salinity
		int numSMSal = 0;
		try
		{
			numSMSal = Integer.parseInt(XMLParser.getValue(aElement, context.getString(R.string.kNumSal)));
		}
		catch (NumberFormatException e)
		{
			numSMSal = 0;
		}
		
		thisProbe.numSalSensors = numSMSal;
		double[] smSalReadings = new double[thisProbe.numSalSensors];
		for (int i = 1; i <= thisProbe.numSalSensors; i++)
		{
			String aKey = context.getString(R.string.kSMSalPrefix) + i;
			try
			{
				double theDoubleValue = Double.parseDouble(XMLParser.getValue(aElement, aKey));
				smSalReadings[i-1] = theDoubleValue;
			}
			catch (NumberFormatException e)
			{
				smSalReadings[i-1] = 0.0f;
			}
		}
		thisProbe.currSalReadings = smSalReadings;
		
		//conductivity
		int numSMSec = 0;
		try
		{
			numSMSec = Integer.parseInt(XMLParser.getValue(aElement, context.getString(R.string.kNumSec)));
		}
		catch (NumberFormatException e)
		{
			numSMSec = 0;
		}
		
		thisProbe.numSecSensors = numSMSec;
		double[] smSecReadings = new double[thisProbe.numSecSensors];
		for (int i = 1; i <= thisProbe.numSecSensors; i++)
		{
			String aKey = context.getString(R.string.kSMSecPrefix) + i;
			try
			{
				double theDoubleValue = Double.parseDouble(XMLParser.getValue(aElement, aKey));
				smSecReadings[i-1] = theDoubleValue;
			}
			catch (NumberFormatException e)
			{
				smSecReadings[i-1] = 0.0f;
			}
		}
		thisProbe.currSecReadings = smSecReadings;
		
		// When the conductivity count is zero, the alternate EC keys are tried and replace the
		// empty array.
		if (thisProbe.numSecSensors == 0)
		{
			try
			{
				numSMSec = Integer.parseInt(XMLParser.getValue(aElement, context.getString(R.string.kNumEc)));
			}
			catch (NumberFormatException e)
			{
				numSMSec = 0;
			}
			
			thisProbe.numSecSensors = numSMSec;
			smSecReadings = new double[thisProbe.numSecSensors];
			for (int i = 1; i <= thisProbe.numSecSensors; i++)
			{
				String aKey = context.getString(R.string.kSMEcPrefix) + i;
				try
				{
					double theDoubleValue = Double.parseDouble(XMLParser.getValue(aElement, aKey));
					smSecReadings[i-1] = theDoubleValue;
				}
				catch (NumberFormatException e)
				{
					smSecReadings[i-1] = 0.0f;
				}
			}
			thisProbe.currSecReadings = smSecReadings;
		}
		
		//last reading
		String timeFormat = "MM/dd/yy HH:mm:ss";
		SimpleDateFormat ft = new SimpleDateFormat(timeFormat, Locale.US);
		ft.setTimeZone(this.timezone);
		try
		{
			String dateString = XMLParser.getValue(aElement, context.getString(R.string.kSMLastReading));
			// A missing or malformed timestamp is caught and logged, and SMLastReading keeps its
			// default.
			Date date = ft.parse(dateString);
			thisProbe.SMLastReading = date;
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return thisProbe;
	}
	
	/**
	 * Mirrors the XML version, but reads from tempFastReadingValues, which must already be filled
	 * by the fast-reading parse. It also reads the dp sensors, which the XML version does not.
	 */
	public SoilProbe assignSoilProbeProperties()
	{
		SoilProbe thisProbe = new SoilProbe();

		int numSM = 0;
		try
		{
			numSM = Integer.parseInt(tempFastReadingValues.get(context.getString(R.string.kNumSM)));
		}
		catch (NumberFormatException e)
		{
			numSM = 0;
		}
		
		thisProbe.numSensors = numSM;
		//SM
		double[] smReadings = new double[thisProbe.numSensors];
		for (int i = 1; i <= thisProbe.numSensors; i++)
		{
			String aKey = context.getString(R.string.kSMPrefix) + i;
			try
			{
				double theDoubleValue = Double.parseDouble(tempFastReadingValues.get(aKey));
				smReadings[i-1] = theDoubleValue;
			}
			catch (NumberFormatException e)
			{
				smReadings[i-1] = 0.0f;
			}
		}
		thisProbe.currSMReadings = smReadings;
		
		double smDepths[] = new double[thisProbe.numSensors];
		for (int i = 1; i <= thisProbe.numSensors; i++)
		{
			String aKey = context.getString(R.string.kSMPrefix) + i + "depth";
			String depthString = tempFastReadingValues.get(aKey);
			if (!depthString.equals(""))
			{
				try
				{
					double theDepthNum = Double.parseDouble(depthString);
					smDepths[i - 1] = theDepthNum;
				}
				catch (NumberFormatException e)
				{
					smDepths[i - 1] = 0.0f;
				}
			}
			else
			{
				smDepths[i - 1] = 0.0f;
			}
		}
		thisProbe.smDepths = smDepths;
        thisProbe.checkForValidDepths();
		
		//temps
		int numSMTemp = 0;
		try
		{
			numSMTemp = Integer.parseInt(tempFastReadingValues.get(context.getString(R.string.kNumSMTemp)));
		}
		catch (NumberFormatException e)
		{
			numSMTemp = 0;
		}
		
		thisProbe.numTempSensors = numSMTemp;
		double[] smTempReadings = new double[thisProbe.numTempSensors];
		for (int i = 1; i <= thisProbe.numTempSensors; i++)
		{
			String aKey = context.getString(R.string.kSMTempPrefix) + i;
			try
			{
				double theDoubleValue = Double.parseDouble(tempFastReadingValues.get(aKey));
				smTempReadings[i-1] = theDoubleValue;
			}
			catch (NumberFormatException e)
			{
				smTempReadings[i-1] = 0.0f;
			}
		}
		thisProbe.currTempReadings = smTempReadings;
		
		//salinity
		int numSMSal = 0;
		try
		{
			numSMSal = Integer.parseInt(tempFastReadingValues.get(context.getString(R.string.kNumSal)));
		}
		catch (NumberFormatException e)
		{
			numSMSal = 0;
		}
		
		thisProbe.numSalSensors = numSMSal;
		double[] smSalReadings = new double[thisProbe.numSalSensors];
		for (int i = 1; i <= thisProbe.numSalSensors; i++)
		{
			String aKey = context.getString(R.string.kSMSalPrefix) + i;
			try
			{
				double theDoubleValue = Double.parseDouble(tempFastReadingValues.get(aKey));
				smSalReadings[i-1] = theDoubleValue;
			}
			catch (NumberFormatException e)
			{
				smSalReadings[i-1] = 0.0f;
			}
		}
		thisProbe.currSalReadings = smSalReadings;
		
		//conductivity
		int numSMSec = 0;
		try
		{
			numSMSec = Integer.parseInt(tempFastReadingValues.get(context.getString(R.string.kNumSec)));
		}
		catch (NumberFormatException e)
		{
			numSMSec = 0;
		}
		
		thisProbe.numSecSensors = numSMSec;
		double[] smSecReadings = new double[thisProbe.numSecSensors];
		for (int i = 1; i <= thisProbe.numSecSensors; i++)
		{
			String aKey = context.getString(R.string.kSMSecPrefix) + i;
			try
			{
				double theDoubleValue = Double.parseDouble(tempFastReadingValues.get(aKey));
				smSecReadings[i-1] = theDoubleValue;
			}
			catch (NumberFormatException e)
			{
				smSecReadings[i-1] = 0.0f;
			}
		}
		thisProbe.currSecReadings = smSecReadings;
		
		if (thisProbe.numSecSensors == 0)
		{
			try
			{
				numSMSec = Integer.parseInt(tempFastReadingValues.get(context.getString(R.string.kNumEc)));
			}
			catch (NumberFormatException e)
			{
				numSMSec = 0;
			}
			
			thisProbe.numSecSensors = numSMSec;
			smSecReadings = new double[thisProbe.numSecSensors];
			for (int i = 1; i <= thisProbe.numSecSensors; i++)
			{
				String aKey = context.getString(R.string.kSMEcPrefix) + i;
				try
				{
					double theDoubleValue = Double.parseDouble(tempFastReadingValues.get(aKey));
					smSecReadings[i-1] = theDoubleValue;
				}
				catch (NumberFormatException e)
				{
					smSecReadings[i-1] = 0.0f;
				}
			}
			thisProbe.currSecReadings = smSecReadings;
		}
		
		//DP
		int numSMDp = 0;
		try
		{
			numSMDp = Integer.parseInt(tempFastReadingValues.get(context.getString(R.string.kNumDp)));
		}
		catch (NumberFormatException e)
		{
			numSMDp = 0;
		}

		thisProbe.numDpSensors = numSMDp;
		double[] smDpReadings = new double[thisProbe.numDpSensors];
		for (int i = 1; i <= thisProbe.numDpSensors; i++)
		{
			String aKey = context.getString(R.string.kSMDpPrefix) + i;
			try
			{
				double theDoubleValue = Double.parseDouble(tempFastReadingValues.get(aKey));
				smDpReadings[i-1] = theDoubleValue;
			}
			catch (NumberFormatException e)
			{
				smDpReadings[i-1] = 0.0f;
			}
		}
		thisProbe.currDpReadings = smDpReadings;
		
		//last reading
		String timeFormat = "MM/dd/yy HH:mm:ss";
		SimpleDateFormat ft = new SimpleDateFormat(timeFormat, Locale.US);
		ft.setTimeZone(this.timezone);
		try
		{
			String dateString = tempFastReadingValues.get(context.getString(R.string.kSMLastReading));
			Date date = ft.parse(dateString);
			thisProbe.SMLastReading = date;
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return thisProbe;
	}
	
	/**
	 * Builds an analog probe from an XML element. The first pass counts the soil-moisture inputs.
	 * The second fills one slot per input with its first current value and its depth from
	 * "an<position>depth", e.g. the input at index 2 reads "an3depth". A missing or bad depth
	 * becomes 0.
	 */
	public SoilProbe assignAnalogProbeProperties(Element aElement)
	{	
		SMFlag = true;
		
		double[] values = {};
		soilProbeType smSensorType = soilProbeType.SOIL_PROBE_WATERMARK_200SSVA;
		
		int currSMSensor = 0;
		int numSMSensors = 0;
		for (int i = 0; i < numAnalogInputs; i++)
		{
			AnalogSensor theAnalogSensor = analogSensors[i];
			if (theAnalogSensor.type.isSoilMoistureSensor())
			{
				numSMSensors++;
			}
		}
		double smDepths[] = new double[numSMSensors];
		values = new double[numSMSensors];
		for (int i = 0; i < numAnalogInputs; i++)
		{
			AnalogSensor theAnalogSensor = analogSensors[i];
			if (theAnalogSensor.type.isSoilMoistureSensor())
			{
				values[currSMSensor] = theAnalogSensor.currentValues[0];
				
				String aKey = "an" + (i+1) + "depth";
				String depthString = XMLParser.getValue(aElement, aKey);
				if (!(depthString == null) && !depthString.equals(""))
				{
					try
					{
						double theDepthNum = Double.parseDouble(depthString);
						smDepths[currSMSensor] = theDepthNum;
					}
					catch (NumberFormatException e)
					{
						smDepths[currSMSensor] = 0.0f;
					}
				}
				else
				{
					smDepths[currSMSensor] = 0.0f;
				}
				currSMSensor++;
				
				// Each matching input overwrites the type, so the last soil-moisture input decides
				// it.
				smSensorType = theAnalogSensor.type.getSoilProbeType();
			}
		}

		SoilProbe thisProbe = new SoilProbe();
		thisProbe.numSensors = numSMSensors;
		thisProbe.currSMReadings = values;
		
		thisProbe.smDepths = smDepths;
        thisProbe.checkForValidDepths();
		
		thisProbe.smType = smSensorType;
		
		//last reading
		String timeFormat = "MM/dd/yy HH:mm:ss";
		SimpleDateFormat ft = new SimpleDateFormat(timeFormat, Locale.US);
		ft.setTimeZone(this.timezone);
		try
		{
			String dateString = XMLParser.getValue(aElement, context.getString(R.string.kSMLastReading));
			Date date = ft.parse(dateString);
			thisProbe.SMLastReading = date;
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return thisProbe;
	}
	
	/**
	 * Same two-pass build as the Element version, reading depths and the timestamp from
	 * tempFastReadingValues, and it also sets WMFlag when a Watermark input is found.
	 */
	public SoilProbe assignAnalogProbeProperties()
	{	
		SMFlag = true;
		
		double[] values = {};
		soilProbeType smSensorType = soilProbeType.SOIL_PROBE_WATERMARK_200SSVA;
		
		int currSMSensor = 0;
		int numSMSensors = 0;
		for (int i = 0; i < numAnalogInputs; i++)
		{
			AnalogSensor theAnalogSensor = analogSensors[i];
			if (theAnalogSensor.type.isSoilMoistureSensor())
			{
				numSMSensors++;
			}
		}
		double smDepths[] = new double[numSMSensors];
		values = new double[numSMSensors];
		for (int i = 0; i < numAnalogInputs; i++)
		{
			AnalogSensor theAnalogSensor = analogSensors[i];
			if (theAnalogSensor.type.isSoilMoistureSensor())
			{
				values[currSMSensor] = theAnalogSensor.currentValues[0];
				
				String aKey = "an" + (i+1) + "depth";
				String depthString = tempFastReadingValues.get(aKey);
				if (!(depthString == null) && !depthString.equals(""))
				{
					try
					{
						double theDepthNum = Double.parseDouble(depthString);
						smDepths[currSMSensor] = theDepthNum;
					}
					catch (NumberFormatException e)
					{
						smDepths[currSMSensor] = 0.0f;
					}
				}
				else
				{
					smDepths[currSMSensor] = 0.0f;
				}
				currSMSensor++;
				
				smSensorType = theAnalogSensor.type.getSoilProbeType();
				if (theAnalogSensor.type == analogSensorType.ANALOG_WATERMARK_200SSVA ||
					theAnalogSensor.type == analogSensorType.ANALOG_WATERMARK_200SS)
				{
					WMFlag = true;
				}
			}
		}

		SoilProbe thisProbe = new SoilProbe();
		thisProbe.numSensors = numSMSensors;
		thisProbe.currSMReadings = values;
		
		thisProbe.smDepths = smDepths;
        thisProbe.checkForValidDepths();
		
		thisProbe.smType = smSensorType;
		
		//last reading
		String timeFormat = "MM/dd/yy HH:mm:ss";
		SimpleDateFormat ft = new SimpleDateFormat(timeFormat, Locale.US);
		ft.setTimeZone(this.timezone);
		try
		{
			String dateString = tempFastReadingValues.get(context.getString(R.string.kSMLastReading));
			Date date = ft.parse(dateString);
			thisProbe.SMLastReading = date;
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return thisProbe;
	}

	/**
	 * Fills grainBin from XML keys built per cable i and sensor j. "c{i}s{j}" is the value and r,
	 * g or b is added for colour parts, e.g. "c2s3r". The order comes only from sensor 1's
	 * "c{i}s1c" key. Counts that cannot be parsed become 0, and a zero count skips the loops.
	 */
	public GrainBin assignGrainBinProperties(Element aElement)
	{
		GrainBin thisBin = grainBin;
		if (thisBin == null)
		{
			thisBin = new GrainBin();
		}
		
		try
		{
			int binNum = Integer.parseInt(XMLParser.getValue(aElement, context.getString(R.string.kBinNum)));
			thisBin.binNum = binNum;
		}
		catch (NumberFormatException e)
		{
			thisBin.binNum = 0;
		}
		
		try
		{
			int numCables = Integer.parseInt(XMLParser.getValue(aElement, context.getString(R.string.kNumCables)));
			thisBin.numCables = numCables;
			// orderedCables is only reallocated when the cable count parses. defineOrderedCables
			// fills it at the end.
			thisBin.orderedCables = new int[numCables];
		}
		catch (NumberFormatException e)
		{
			thisBin.numCables = 0;
		}
		
		try
		{
			int numBinSensors = Integer.parseInt(XMLParser.getValue(aElement, context.getString(R.string.kNumBinSensors)));
			thisBin.numBinSensors = numBinSensors;
		}
		catch (NumberFormatException e)
		{
			thisBin.numBinSensors = 0;
		}
		
		for (int i = 1; i <= thisBin.numCables; i++)
		{
			Hashtable<String, Object> currCable = new Hashtable<String, Object>();
			String[] currCableReadings = new String[thisBin.numBinSensors];
			int[] currCableColors = new int[thisBin.numBinSensors];
			String mapKey = "cable" + i;
			
			for (int j = 1; j <= thisBin.numBinSensors; j++)
			{
				if (j == 1)
				{
					String orderString = "c" + i + "s" + j + "c";
					currCable.put("order", XMLParser.getValue(aElement, orderString));	
				}
				
				String valueString = "c" + i + "s" + j; // c1s1, etc.
				currCableReadings[j - 1] = XMLParser.getValue(aElement, valueString);
				
				int r = 0;
				int g = 0;
				int b = 0;
				
				String rString = "c" + i + "s" + j + "r";
				String gString = "c" + i + "s" + j + "g";
				String bString = "c" + i + "s" + j + "b";
				try
				{
					r = Integer.parseInt(XMLParser.getValue(aElement, rString));
					g = Integer.parseInt(XMLParser.getValue(aElement, gString));
					b = Integer.parseInt(XMLParser.getValue(aElement, bString));
				}
				catch (NumberFormatException e)
				{
					r = 0;
					g = 0;
				}
				
				try
				{
					// Color.rgb packs the parts into an opaque colour int, e.g. r=255, g=0, b=0
					// gives opaque red.
					int theColor = Color.rgb(r, g, b);
					currCableColors[j-1] = theColor;
				}
				catch (Exception e)
				{
					currCableColors[j-1] = -1;
				}
			}
			currCable.put("values", currCableReadings);
			currCable.put("colors", currCableColors);
			
			thisBin.currBinReadings.put(mapKey, currCable.clone());
		}
		
		String timeFormat = "MM/dd/yy HH:mm:ss";
		SimpleDateFormat ft = new SimpleDateFormat(timeFormat, Locale.US);
		ft.setTimeZone(this.timezone);
		try 
		{
			String binLastReading = XMLParser.getValue(aElement, context.getString(R.string.kBinLastReading));
			Date date = ft.parse(binLastReading);
			thisBin.binLastReading = date;
		}
		catch (ParseException e) 
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		thisBin.defineOrderedCables();
		// A plain stdout trace, not an Android log call.
		System.out.println("Assigned the grain bin for "+alias);
		return thisBin;
	}	
	
	/**
	 * Same parse as the Element version, with every key looked up in tempFastReadingValues
	 * instead.
	 */
	public GrainBin assignGrainBinProperties()
	{
		GrainBin thisBin = grainBin;
		if (thisBin == null)
		{
			thisBin = new GrainBin();
		}
		
		try
		{
			int binNum = Integer.parseInt(tempFastReadingValues.get(context.getString(R.string.kBinNum)));
			thisBin.binNum = binNum;
		}
		catch (NumberFormatException e)
		{
			thisBin.binNum = 0;
		}
		
		try
		{
			int numCables = Integer.parseInt(tempFastReadingValues.get(context.getString(R.string.kNumCables)));
			thisBin.numCables = numCables;
			thisBin.orderedCables = new int[numCables];
		}
		catch (NumberFormatException e)
		{
			thisBin.numCables = 0;
		}
		
		try
		{
			int numBinSensors = Integer.parseInt(tempFastReadingValues.get(context.getString(R.string.kNumBinSensors)));
			thisBin.numBinSensors = numBinSensors;
		}
		catch (NumberFormatException e)
		{
			thisBin.numBinSensors = 0;
		}
		
		for (int i = 1; i <= thisBin.numCables; i++)
		{
			Hashtable<String, Object> currCable = new Hashtable<String, Object>();
			String[] currCableReadings = new String[thisBin.numBinSensors];
			int[] currCableColors = new int[thisBin.numBinSensors];
			String mapKey = "cable" + i;
			
			for (int j = 1; j <= thisBin.numBinSensors; j++)
			{
				if (j == 1)
				{
					String orderString = "c" + i + "s" + j + "c";
					currCable.put("order", tempFastReadingValues.get(orderString));	
				}
				
				String valueString = "c" + i + "s" + j; // c1s1, etc.
				currCableReadings[j - 1] = tempFastReadingValues.get(valueString);
				
				int r = 0;
				int g = 0;
				int b = 0;
				
				String rString = "c" + i + "s" + j + "r";
				String gString = "c" + i + "s" + j + "g";
				String bString = "c" + i + "s" + j + "b";
				try
				{
					r = Integer.parseInt(tempFastReadingValues.get(rString));
					g = Integer.parseInt(tempFastReadingValues.get(gString));
					b = Integer.parseInt(tempFastReadingValues.get(bString));
				}
				catch (NumberFormatException e)
				{
					r = 0;
					g = 0;
				}
				
				try
				{
					int theColor = Color.rgb(r, g, b);
					currCableColors[j-1] = theColor;
				}
				catch (Exception e)
				{
					currCableColors[j-1] = -1;
				}
			}
			currCable.put("values", currCableReadings);
			currCable.put("colors", currCableColors);
			
			thisBin.currBinReadings.put(mapKey, currCable.clone());
		}
		
		String timeFormat = "MM/dd/yy HH:mm:ss";
		SimpleDateFormat ft = new SimpleDateFormat(timeFormat, Locale.US);
		ft.setTimeZone(this.timezone);
		try 
		{
			String binLastReading = tempFastReadingValues.get(context.getString(R.string.kBinLastReading));
			Date date = ft.parse(binLastReading);
			thisBin.binLastReading = date;
		}
		catch (ParseException e) 
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		thisBin.defineOrderedCables();
		System.out.println("Assigned the grain bin for "+alias);
		return thisBin;
	}	
	
	@Override
	public void sendMainConfig()
	{
		RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
		if (app.useNewAPI(unitType, -1))
		{
			sendNewAPIMainConfig();
		}
		else
		{
			sendAliasTrigger();
		}
	}

	/**
	 * The graphic is sized from the view's height, leaving 10% of margin, and nothing is drawn
	 * without a probe.
	 */
	public void drawProbeGraphic(View theView, Canvas canvas)
	{
		if (soilProbe == null) { return; }
		
		float w = theView.getHeight() * 0.90f;
		
		drawProbeBitmap(canvas, w);
	}
	
	/**
	 * Draws the probe gauge in a square of side w at (x, y). When thresholds exist, a
	 * probe-coloured block is painted first so the gradient bitmap sits on top of it. After the
	 * bitmap, a triangular pointer marks the current level between full and refill.
	 */
	public void drawProbeBitmap(Canvas canvas, float w, float x, float y)
	{
		if (soilProbe != null)
		{
			if (soilProbe.full != 0.0f || soilProbe.refill != 0.0f)
			{
				float x2 = (w*0.3f) + x;
				float y2 = (w*0.1f) + y;
				float w2 = (w*0.95f) + x;
				float h2 = (w*0.82f) + y;
				Paint color = new Paint();
				color.setFlags(Paint.ANTI_ALIAS_FLAG);
				color.setStyle(Paint.Style.FILL);
				color.setColor(soilProbe.getProbeColor());
				canvas.drawRect(new RectF((int)x2, (int)y2, (int)w2, (int)h2), color);
			}
		}		
		
		// The bitmap is decoded and scaled again on every call. It is placed 0.1w right of x and
		// is 0.9w square.
		Bitmap asset = BitmapFactory.decodeResource(context.getResources(), R.drawable.gradient_box); 
		asset = Bitmap.createScaledBitmap(asset, (int)(w * 0.9f), (int)(w * 0.9f), true);
		
		int xPos = (int)(w * 0.1f + x);
		int yPos = (int)y;
		canvas.drawBitmap(asset, xPos, yPos, null);
		
		if (soilProbe != null)
		{
			// With both thresholds zero there is no scale to place the pointer on, so only the
			// bitmap is drawn.
			if (soilProbe.full == 0.0f && soilProbe.refill == 0.0f) 
			{
				return;
			}
			
			Paint color = new Paint();
			color.setFlags(Paint.ANTI_ALIAS_FLAG);
			color.setStyle(Paint.Style.FILL);
			color.setColor(soilProbe.getProbeColor());
			
			int xPoint = (int)x;
			int yPoint = (int)((double)w*0.06 + y);
			int heightPoint = (int)(y + (double)w*0.9);
			int fillRectWidth = (int)((double)w*0.2);
			int fillRectRight = xPoint + fillRectWidth;
			
			// A sum equal to full gives 0, which places the pointer at the top, and a sum equal to
			// refill gives 1, at the bottom. Example: w=100, y=0, full 30, refill 20, sum 25 gives
			// a scaler of 0.5. yPoint is 6 and heightPoint is 90, so the level is 6 + 84×0.5 = 48.
			double yScaler = (soilProbe.full - soilProbe.getSumValueForDisplay()) / (soilProbe.full - soilProbe.refill);
			float level = (float)((double)yPoint - ((double)(yPoint - heightPoint) * yScaler));
			// full == refill can give 0/0, which is NaN, and that pins the pointer to the top. Any
			// other out-of-range result is clamped into yPoint..heightPoint.
			if (Float.isNaN(level)) { level = yPoint; }
			level = Math.max(level, yPoint);
			level = Math.min(level, heightPoint);
			
			// fillRectWidth/2 is integer division. With w=100 the width is 20, so the triangle
			// runs (0,38), (20,48), (0,58).
			Point point1 = new Point(xPoint, (int)(level - fillRectWidth / 2));
			Point point2 = new Point(fillRectRight, (int)level);
			Point point3 = new Point(xPoint, (int)(level + fillRectWidth / 2));
			
			Path fillTriangle = new Path();
			fillTriangle.setFillType(Path.FillType.EVEN_ODD);
			fillTriangle.moveTo(point1.x, point1.y);
			fillTriangle.lineTo(point2.x, point2.y);
			fillTriangle.lineTo(point3.x, point3.y);
			fillTriangle.lineTo(point1.x, point1.y);
			fillTriangle.close();
			
			canvas.drawPath(fillTriangle, color);
		}
	}
	/**
	 * Draws at the left edge with a top margin of 5% of w.
	 */
	public void drawProbeBitmap(Canvas canvas, float w)
	{
		drawProbeBitmap(canvas, w, 0, w * 0.05f);
	}
	
	/**
	 * The tank is drawn as a square whose side is the view's height, and only when tankFlag is
	 * set.
	 */
	public void drawTankGraphic(View theView, Canvas canvas, double theTank)
	{
		if (!tankFlag) { return; }
		
		float w = (float)(theView.getHeight());
		
		drawTankBitmap(canvas, theTank, w);
	}
	
	/**
	 * Draws the water first, then the tank bitmap over it. The percentage is clamped to 0–100,
	 * e.g. 120 becomes 100 and -5 becomes 0, which draws no water.
	 */
	public void drawTankBitmap(Canvas canvas, double theTank, float w, float x, float y)
	{
		double tank = Math.max(0.0, Math.min(100.0, theTank));
		
		//Draw Water
		if (tank > 0.0)
		{
			int fillColor = Color.argb(255, 0, 146, 207);
			if (tankOrientation == 1) // horizontal tanks
			{
				double tankInset = w*0.225;
				double capWidth = w*0.275;
				
				double fillLeftWithX = x + w*0.07;
				double fillTopWithY = y + tankInset;
				double fillRightWithX = (x + w) - w*0.06;
				float fillBottomWithY = (float)((y + w) - tankInset);
				
				// The water spans from the inset at the top to the inset at the bottom. Example:
				// w=200, tank 50 gives inset 45 and a range of 110, so the top is 0.5×110 + 45 =
				// 100 below y.
				float fillTopAsLevel = (float)((1.0 - tank/100.0) * (w - tankInset - tankInset) + fillTopWithY);
				
				canvas.save();
				
				// the full tank shape is drawn and clipped to the water level
				RectF fillRect = new RectF((float)fillLeftWithX, fillTopAsLevel, (float)fillRightWithX, fillBottomWithY);
				Path p = new Path();
				p.addRect(fillRect, Path.Direction.CW);
				// The clip keeps the capsule drawn below only under the water line. The ovals and
				// rectangle form the full rounded tank shape, and restore removes the clip
				// afterwards.
				canvas.clipPath(p);
				
				Paint theFillColor = new Paint();
				theFillColor.setFlags(Paint.ANTI_ALIAS_FLAG);
				theFillColor.setStyle(Paint.Style.FILL);
				theFillColor.setColor(fillColor);
				
				RectF ovalRectLeft = new RectF((float)fillLeftWithX, (float)fillTopWithY, (float)(fillLeftWithX + capWidth), fillBottomWithY);
				RectF ovalRectRight = new RectF((float)(fillRightWithX - capWidth), (float)fillTopWithY, (float)fillRightWithX, fillBottomWithY);
				
				double drawRectLeft = fillLeftWithX + (capWidth / 2.0);
				double drawRectRight = fillRightWithX - (capWidth / 2.0);
				
				RectF drawRect = new RectF((float)drawRectLeft, (float)fillTopWithY, (float)drawRectRight, fillBottomWithY);
				
				canvas.drawOval(ovalRectLeft, theFillColor);
				canvas.drawOval(ovalRectRight, theFillColor);
				canvas.drawRect(drawRect, theFillColor);
				canvas.restore();
			}
			else
			{
				float fillLeft = w*0.07f;
				float fillRight = w*0.93f;
				float fillBottom = w*0.95f;
				
				// The level runs from 0.065w when full down through a span of 0.885w. Example:
				// w=100, tank 25 gives 6.5 + 0.75×88.5 ≈ 72.9.
				float fillTopAsLevel = (float)(w*0.065f + (1.0f - tank/100.0f) * (w*0.935f - w*0.05f));
				
				Paint theFillColor = new Paint();
				theFillColor.setFlags(Paint.ANTI_ALIAS_FLAG);
				theFillColor.setStyle(Paint.Style.FILL);
				theFillColor.setColor(fillColor);
				float a = fillLeft + x;
				float b = fillTopAsLevel + y;
				float c = fillRight + x;
				float d = fillBottom + y;
				canvas.drawRect(new RectF((int)a, (int)b, (int)c, (int)d), theFillColor);
				
				// A darker oval 0.1w tall, centred on the level, is drawn over the rectangle's top
				// edge as the water surface.
				theFillColor.setColor(Color.argb(255, 0, 120, 195));
				a = (w*0.0650f) + x;
				b = fillTopAsLevel + y - (w*0.10f / 2.0f);
				c = a + (w - w*0.0650f * 2f);
				d = fillTopAsLevel + y + (w*0.10f / 2.0f);
				canvas.drawOval(new RectF((int)a, (int)b, (int)c, (int)d), theFillColor);
			}
		}
		
		//Draw Bitmap
		if (tankOrientation == 1)
		{
			Bitmap asset = BitmapFactory.decodeResource(context.getResources(), R.drawable.tank_horizontal);
			// The horizontal bitmap keeps its aspect ratio and is centred vertically in the
			// square. Example: ratio 0.5 and w=200 gives a height of 100 drawn 50 below y.
			double ratio = (double)asset.getHeight() / (double)asset.getWidth();
			asset = Bitmap.createScaledBitmap(asset, (int)(w), (int)(w * ratio), true);
			canvas.drawBitmap(asset, (int)x, (int)(y + w * (1.0 - ratio) / 2.0), null);
		}
		else
		{
			Bitmap asset = BitmapFactory.decodeResource(context.getResources(), R.drawable.tank);
			asset = Bitmap.createScaledBitmap(asset, (int)(w), (int)(w), true);
			canvas.drawBitmap(asset, (int)x, (int)y, null);
		}
	}
	/**
	 * Draws at the canvas origin.
	 */
	public void drawTankBitmap(Canvas canvas, double theTank, float w)
	{
		drawTankBitmap(canvas, theTank, w, 0, 0);
	}
	
	@Override
	public BitmapDescriptor getMarkerIcon(double zoom, String text) 
	{
		if (!(shouldShowMarkerForZoomLevel(zoom)))
		{
			float defaultMarkerSizeInPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RenraRenApplication.MAP_MARKER_HEIGHT_DEFAULT, context.getResources().getDisplayMetrics());
			Bitmap bitmap = getScaledBitmap(R.drawable.default_map_marker_red, defaultMarkerSizeInPixels);
			return BitmapDescriptorFactory.fromBitmap(bitmap); 
		}
		return getMarkerIcon(text);
	}
	
	@Override
	public BitmapDescriptor getMarkerIcon(String text)
	{
		float markerHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RenraRenApplication.MAP_MARKER_HEIGHT_CUSTOM, context.getResources().getDisplayMetrics());
		// room above the pin for the accessory text
		double rectHeight = 0.0;
		if (text != null)
		{
			// The strip is a third of the marker height, e.g. a 60px marker gets a 20px strip.
			// With no text it has no height and the pin starts at the top.
			rectHeight = markerHeight / 3.0;
		}
		
		Bitmap pin = getScaledBitmap(R.drawable.custom_pin, markerHeight);
		double height = pin.getHeight() + rectHeight;
		float width = pin.getWidth();
		
		// The bitmap is the pin's width and the pin height plus the strip. The double height is
		// truncated to an int.
		Bitmap bitmap = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		if (text != null)
		{
			float w = width;
			float x = 0.0f;
			float y = 0.0f;
			Paint rectColor = new Paint();
			rectColor.setStyle(Paint.Style.FILL);
			rectColor.setFlags(Paint.ANTI_ALIAS_FLAG);
			rectColor.setColor(context.getResources().getColor(R.color.agsense_pump_blue_color));
			canvas.drawRect(x, y, (int)w, (int)rectHeight, rectColor);
			
			Paint textColor = new Paint();
			textColor.setFlags(Paint.ANTI_ALIAS_FLAG);
			textColor.setStyle(Paint.Style.FILL);
			textColor.setColor(Color.WHITE);
			textColor.setTextAlign(Paint.Align.CENTER);
			textColor.setTextSize((int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11, context.getResources().getDisplayMetrics())));
			
			Rect bounds = new Rect();
			textColor.getTextBounds(text, 0, text.length(), bounds);
			// Setting the baseline at (text height + strip)/2 centres the text vertically.
			// Example: 10px text in a 20px strip gets baseline 15.
			canvas.drawText(text, width / 2.0f, (float)((bounds.height() + rectHeight) / 2.0), textColor);
		}
		
		canvas.drawBitmap(pin, 0.0f, (int)rectHeight, null);
		if (SMFlag)
		{
			float w = width * 0.8f;
			float xPos = width * 0.1f;
			float yPos = (float)(xPos + rectHeight);
			drawProbeBitmap(canvas, w, xPos, yPos);
		}
		else if (BTFlag)
		{
			Bitmap asset = BitmapFactory.decodeResource(context.getResources(), R.drawable.grain_bin_glance);
			asset = Bitmap.createScaledBitmap(asset, (int)(width * 0.8f), (int)(width * 0.8f), true);
			canvas.drawBitmap(asset, (int)(width * 0.1f), (int)(width * 0.1f), null);
			// A GrainBinView is made off screen, measured and laid out by hand, then drawn through
			// a translated canvas. save and restore keep the translation from affecting later
			// drawing.
			GrainBinView theView = new GrainBinView(context);
			
			theView.setUnit(this);
			theView.canTouchGradientView = false;
			theView.initLayout(context);
			theView.showGradientView();			
			theView.mTopLayout.setVisibility(View.INVISIBLE);
			theView.mReadingLabel.setVisibility(View.INVISIBLE);
			
			int size = (int)(width * 0.72f);
			int wLeft = (int)(0.14f * width);
			theView.measure(size, size);
			theView.layout(wLeft, (int)(0.16f * width), size, (int)(width * 0.72f + rectHeight));
			
			canvas.save();
			canvas.translate(wLeft, (int)(rectHeight + 0.18f * width));
			theView.draw(canvas);
			canvas.restore();
		}
		else if (tankFlag)
		{
			double tankPercent = 0.0f;
			// The last tank or R3D sensor with at least two values supplies the percentage from
			// its second value. With none found, 0 is passed and no water is drawn.
			for (int i = 0; i < analogSensors.length; i++)
			{
				AnalogSensor theAnalogSensor = analogSensors[i];
				if ((theAnalogSensor.type == analogSensorType.ANALOG_TANK_MONITOR ||
					 theAnalogSensor.type == analogSensorType.ANALOG_ROCHESTER_R3D) && 
					theAnalogSensor.currentValues.length > 1)
				{
					tankPercent = theAnalogSensor.currentValues[1];
				}
			}
			float w = width * 0.8f;
			float xPos = width * 0.1f;
			float yPos = (float)(xPos + rectHeight);
			drawTankBitmap(canvas, tankPercent, w, xPos, yPos);
		}
		else if (isValleyPumpController())
		{
			ValleyPumpController aValley = (ValleyPumpController)this;
			float w = width * 0.9f;
			float xPos = width * 0.05f;
			float yPos = (float)(xPos + rectHeight);
			// Pump controllers draw their own glance graphic at 90% of the width, using the same
			// width for both sides.
			aValley.drawGlanceGraphic(canvas, w, w, xPos, yPos, true);
		}
		else
		{
			Bitmap asset = BitmapFactory.decodeResource(context.getResources(), R.drawable.other_device);
			asset = Bitmap.createScaledBitmap(asset, (int)(width * 0.8f), (int)(width * 0.8f), true);
			canvas.drawBitmap(asset, (int)(width * 0.1f), (int)(width * 0.1f + rectHeight), null);
		}
		return BitmapDescriptorFactory.fromBitmap(bitmap); 
	}
	
	@Override
	public boolean shouldPlotInvertedForDataGroup(DataGroup dataGroup)
	{
		if (dataGroup.type != dataGroupType.DATAGROUP_SOIL_SENSORS) { return false;	}
		boolean shouldPlotInverted = false;

		if (WMFlag)
		{
			shouldPlotInverted = true;
			// only invert when just soil sensor, sum or average lines are selected
			for (int i = 0; i < dataGroup.selectedLines.size(); i++)
			{
				// lines and selectedLines are read by the same index, so the two lists must stay
				// parallel.
				DataLine aLine = dataGroup.lines.get(i);
				if (dataGroup.selectedLines.get(i))
				{
					if (aLine.type != dataLineType.DATALINE_SOIL_SENSOR &&
						aLine.type != dataLineType.DATALINE_SUM &&
						aLine.type != dataLineType.DATALINE_AVERAGE)
					{
						shouldPlotInverted = false;
					}
				}
			}
		}	
		return shouldPlotInverted;
	}
	
	@Override
	public ArrayList<String> getDataGroupTitles()
	{
		ArrayList<String> dataGroupTitles = super.getDataGroupTitles();
		
		DecimalFormat df = new DecimalFormat("#,##0");
		
		if (BTFlag && grainBin != null)
		{
			for (int i = 0; i < grainBin.numCables; i++)
			{
				dataGroupTitles.add(context.getResources().getString(R.string.cable) + " " + df.format(i+1));
			}
		}
		return dataGroupTitles;
	}
	
	@Override
	public String getMeasurementStringForDataGroup(DataGroup dataGroup, dataPlotType plotType)
	{
		boolean displayingMetric = shouldDisplayMetricUnits();
		if (dataGroup.type == dataGroupType.DATAGROUP_SENSORS)
		{
			return super.getMeasurementStringForDataGroup(dataGroup, plotType);
		}
		else
		{
			DataLine d = dataGroup.getSelectedDataLines().get(0);
			if (d.type == dataLineType.DATALINE_BATTERY)
			{
				String theString = measurementType.MEASUREMENT_VOLTAGE.toString(context);
				theString += " (" + englishUnitType.ENGLISH_UNIT_VOLT.toString(context).trim() + ")";
				return theString;
			}
			else if (d.type == dataLineType.DATALINE_SIGNAL)
			{
				String theString = measurementType.MEASUREMENT_SIGNAL_STRENGTH.toString(context);
				return theString;
			}
			else if (dataGroup.type == dataGroupType.DATAGROUP_GRAIN_BIN)
			{
				String theString = measurementType.MEASUREMENT_TEMPERATURE.toString(context);
				String unit = englishUnitType.ENGLISH_UNIT_FAHRENHEIT.toString(context).trim();
				if (displayingMetric)
				{
					unit = RenraRenApplication.metricUnitType.METRIC_UNIT_CELSIUS.toString(context).trim();
				}
				theString += " (" + unit + ")";
				return theString;
			}
			else if (dataGroup.type == dataGroupType.DATAGROUP_SOIL_SENSORS)
			{
				if (plotType == dataPlotType.DATAPLOT_CUMULATIVE_CHANGE_BAR)
				{
					String changeString = context.getResources().getString(R.string.change_soil_moisture_title);
					return changeString;
				}
				else
				{
					// soilProbe must be non-null on a unit that shows a soil group.
					String theString = soilProbe.getSoilProbeMeasurementType().toString(context);
					return theString;
				}
			}
		}
		return "";
	}
	
	@Override
	public String getGraphTitleForDataGroup(DataGroup dataGroup, dataPlotType plotType, RenraRenApplication.dateRangeType dateRange)
	{
		if (dataGroup.type != dataGroupType.DATAGROUP_SOIL_SENSORS)
		{
			return super.getGraphTitleForDataGroup(dataGroup, plotType, dateRange);
		}
		
		String graphTitle = context.getString(R.string.soil_moisture_sensors_title);
		if (dataGroup.getSelectedDataLines().size() == 1)
		{
			DataLine thisLine = dataGroup.getSelectedDataLines().get(0);
			switch (thisLine.type)
			{
			case DATALINE_BATTERY:
			case DATALINE_SIGNAL:
				graphTitle = getLongTitleForDataLine(thisLine, dataGroup);
				break;
			case DATALINE_SUM:
				graphTitle = context.getString(R.string.soil_summed_value_title);
				if (plotType == dataPlotType.DATAPLOT_CUMULATIVE_CHANGE_BAR)
				{
					if (dateRange == RenraRenApplication.dateRangeType.DATE_RANGE_DAY)
					{
						graphTitle = context.getString(R.string.soil_hourly_change_title);
					}
					else
					{
						graphTitle = context.getString(R.string.soil_daily_change_title);
					}
				}
				break;
			default:
				break;
			}
		}
		return graphTitle;
	}
	
	@Override
	public String getLongTitleForDataLine(DataLine thisLine, DataGroup thisDataGroup)
	{
		String measurementUnit = "";
		
		boolean displayingMetric = shouldDisplayMetricUnits();
		
		if (thisDataGroup.type == dataGroupType.DATAGROUP_SOIL_SENSORS &&
			thisLine.type != dataLineType.DATALINE_BATTERY &&
			thisLine.type != dataLineType.DATALINE_SIGNAL)
		{
			if (thisLine.type == dataLineType.DATALINE_SOIL_SENSOR_TEMP)
			{
				measurementUnit = englishUnitType.ENGLISH_UNIT_FAHRENHEIT.toString(context);
				if (displayingMetric)
				{
					measurementUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_CELSIUS.toString(context);
				}
			}
			else
			{
				switch (soilProbe.getSoilProbeMeasurementType())
				{
				case SOIL_PROBE_MEASUREMENT_VWC:
					measurementUnit = englishUnitType.ENGLISH_UNIT_PERCENT.toString(context);
					if (displayingMetric)
					{
						measurementUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_PERCENT.toString(context);
					}
					break;
					
				case SOIL_PROBE_MEASUREMENT_TEMP:
					measurementUnit = englishUnitType.ENGLISH_UNIT_FAHRENHEIT.toString(context);
					if (displayingMetric)
					{
						measurementUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_CELSIUS.toString(context);
					}
					break;
					
				case SOIL_PROBE_MEASUREMENT_VIC:
					measurementUnit = englishUnitType.ENGLISH_UNIT_PERCENT.toString(context);
					if (displayingMetric)
					{
						measurementUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_PERCENT.toString(context);
					}
					break;
					
				case SOIL_PROBE_MEASUREMENT_SEC:
					measurementUnit = englishUnitType.ENGLISH_UNIT_DSPM.toString(context);
					if (displayingMetric)
					{
						measurementUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_DSPM.toString(context);
					}
					break;
					
				case SOIL_PROBE_MEASUREMENT_SWT:
					measurementUnit = englishUnitType.ENGLISH_UNIT_CENTIBAR.toString(context);
					if (displayingMetric)
					{
						measurementUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIBAR.toString(context);
					}
					break;
					
				default:
					measurementUnit = englishUnitType.ENGLISH_UNIT_PERCENT.toString(context);
					
					if (displayingMetric)
					{
						measurementUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_PERCENT.toString(context);
					}
					break;
				}
			}
			
			if (!measurementUnit.equals(""))
			{
				// Trimmed after the emptiness check, so a unit string that is only spaces still
				// adds parentheses.
				measurementUnit = measurementUnit.trim();
				return thisLine.title + " (" + measurementUnit + ")";
			}
			
			return thisLine.title;
		}
		
		return super.getLongTitleForDataLine(thisLine, thisDataGroup);
	}
	
	@Override
	public String getServiceLevelString()
	{
		if (isBasic() || isEnhanced())
		{
			return "";
		}
		else
		{
			return service.toString(context);
		}
	}
	
	@Override
	public ArrayList<Integer> getNavigationItems(boolean isSmallScreen)
	{
		ArrayList<Integer> supportedNavigationItems = new ArrayList<Integer>();

		Integer gradientSection = R.string.kGrainBinSection;
		Integer soilSection = R.string.kSoilDataSection;
		Integer sensorSection = R.string.kSensorSection;
		Integer dataSection = R.string.kGraphsSection;
		
		if (isSmallScreen)
		{
			supportedNavigationItems.add(R.string.kAtAGlanceSection);
			supportedNavigationItems.add(R.string.kUnitInfoSection);
			if (isValleyPumpController() || getNumAttachedSensors() > 0)
			{
				supportedNavigationItems.add(sensorSection);
			}
			if (isValleyPumpController())
			{
				supportedNavigationItems.add(R.string.kPumpsSection);
			}
			if (SMFlag && soilProbe != null)
			{
				supportedNavigationItems.add(soilSection);
			}
			if (BTFlag && grainBin != null)
			{
				supportedNavigationItems.add(gradientSection);
			}
			supportedNavigationItems.add(dataSection);
		}
		else
		{
			supportedNavigationItems.add(R.string.kGroupMapSection);
			if (isValleyPumpController() || getNumAttachedSensors() > 0)
			{
				supportedNavigationItems.add(sensorSection);
			}
			if (SMFlag && soilProbe != null)
			{
				supportedNavigationItems.add(soilSection);
			}
			if (BTFlag && grainBin != null)
			{
				supportedNavigationItems.add(gradientSection);
			}
			supportedNavigationItems.add(dataSection);
		}
		
		return supportedNavigationItems;
	}
	
	@Override
	public int getDefaultNavigationItem(boolean isSmallScreen)
	{
		ArrayList<Integer> supportedNavigationItems = getNavigationItems(isSmallScreen);
		if (supportedNavigationItems.contains(R.string.kSoilDataSection))
		{
			return R.string.kSoilDataSection;
		}
		if (supportedNavigationItems.contains(R.string.kGrainBinSection))
		{
			return R.string.kGrainBinSection;
		}
		if (supportedNavigationItems.contains(R.string.kSensorSection))
		{
			return R.string.kSensorSection;
		}
		else
		{
			return R.string.kUnitInfoSection;
		}
	}
	
    /**
     * Only "LinkedRelayWidgetView" can return true. It needs the remote-pump command ability and
     * at least one enabled relay on any linked unit. The inner break and the check after it stop
     * both loops at the first enabled relay.
     */
    public boolean showWidgetOfType(String type)
    {
    	
    	if (type.equals("LinkedRelayWidgetView"))
    	{
    		boolean hasRemotePumpCmd = hasCommandForKey(context.getString(R.string.kRemotePumpCmdAbility), null);
    		boolean hasLinkedRelays = false;
    		Set<String> theKeys = linkedCLs.keySet(); 
    		Iterator<String> keys = theKeys.iterator();
    		while (keys.hasNext())
    		{
    			String key = keys.next();
    			HashMap<String, Object> aHashMap = (HashMap<String, Object>)linkedCLs.get(key);
    			ArrayList<Relay> relayArray = (ArrayList<Relay>)aHashMap.get("relays");
    			if (relayArray != null && relayArray.size() > 0)
    			{
    				for (int i = 0; i < relayArray.size(); i++)
    				{
    					Relay aRelay = relayArray.get(i);
    					if (!aRelay.disabledFlag)
    					{
    						hasLinkedRelays = true;
    						break;
    					}
    				}
    			}
    			if (hasLinkedRelays)
    			{
    				break;
    			}
    		}
    		if (hasRemotePumpCmd && hasLinkedRelays)
    		{
    			return true;
    		}
    		else
    		{
    			return false;
    		}
    	}
    	
    	return false;
    }

	/**
	 * With metric units, gallons are converted to cubic metres with up to three decimals.
	 * Otherwise gallons are shown with up to two, e.g. 1234.5678 becomes "1234.57" before the
	 * unit. These formats use the device locale's symbols.
	 */
	public String getMetricConvertedValueFlow(Context applicationContext,
			Double inGallons) {
		DecimalFormat df = new DecimalFormat("#.###");
		DecimalFormat df2 = new DecimalFormat("#.##");
		if (shouldDisplayMetricUnits())
		{
			double metric = RenraRenApplication.convertValue(inGallons.doubleValue(), englishUnitType.ENGLISH_UNIT_GALLON, metricUnitType.METRIC_UNIT_CUBIC_METER);
			return df.format(metric) + " " + RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METER.toString(applicationContext).trim();
		}
		return df2.format(inGallons) + " " + englishUnitType.ENGLISH_UNIT_GALLON.toString(applicationContext);
	}
}
