package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.io.IOException;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.requestType;
import net.renraren.wagnetmobile.utilities.ParseTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Base of every unit. It holds what all units share (identity, last reading, sensors, relays,
 * notes, commands, load control, graph data, weather), builds the requests that are the same for
 * every unit type, and parses the replies that no subclass handles. Subclasses parse their own
 * fields first or last and hand every other request type on to this class.
 */
public abstract class Unit
{
	public Context context;
	public int identifier;
	public String alias = "";
	public RenraRenApplication.unitTypeNumber unitType;
	public String handle = "";
	public int groupNumber;
	public int orderInGroup;
	public String serial = "";
	public int version;
	public RenraRenApplication.serviceType service = RenraRenApplication.serviceType.BASIC;
	public boolean sharedFlag;
	public boolean solarFlag;
	public int shared_ctl;
	public double latitude, longitude;
	public TimeZone timezone = TimeZone.getDefault();
	
	public String powerTypeText = "";
	public String serviceLevelText = "";
	public String carrierText = "";
	public RenraRenApplication.powerStatus power = RenraRenApplication.powerStatus.POWER_OFF;
	public double batt;
	public double signal;
	public RenraRenApplication.commandStatus quickCommandStatus = RenraRenApplication.commandStatus.COMMAND_UNKNOWN;
	
	public String lastReadingString = "";
	public Date lastReading;
	public String lastReadingUNIXTime;
	public boolean hasNewReading;
	public boolean checkForNewReading;
	/**
	 * False until a reading has been parsed, so the list and the map draw the unit without data.
	 */
	public boolean dataIsAvailable;
	public boolean unavailableFlag;
	public boolean ownerLockedFlag;
	public boolean behind;
	// timed relay on and off commands (crop links, pump controllers)
	public boolean hasRelayOnTime;
	public boolean hasRelayOffTime;
	
	public ArrayList<Command> activeCmds = new ArrayList<Command>();
	public ArrayList<Command> fiveCmds = new ArrayList<Command>();
	public ArrayList<Note> notes = new ArrayList<Note>();
	public ArrayList<TimedCommand> timedCommands = new ArrayList<TimedCommand>();
	public WeatherData weatherData;
	
	public AnalogSensor[] analogSensors = new AnalogSensor[0];
	public DigitalSensor[] digitalSensors = new DigitalSensor[0];
	public int numAnalogInputs;
	public int numDigitalInputs;
	public boolean hasInputNames;
	// PK ultrasonic tank sensors on analog inputs 1 and 2
	public boolean isPkAnalog1;
	public boolean isPkAnalog2;
	
	// Load control monitor
	public boolean loadControlMonitorEnabled;
	public boolean pendingLoadControl;
	public boolean underLoadControl;
	public ArrayList<LoadControlEvent> loadControlArray = new ArrayList<LoadControlEvent>();
	public boolean pendingOverride;
	public boolean underOverride;
	public ArrayList<LoadControlOverride> overrideArray = new ArrayList<LoadControlOverride>();
	public boolean loadControlRestartEnabled;
	public boolean ignoreTimedCommands;
	public boolean loadControlAutoStop;
	
	public Relay relay1 = new Relay();
	public Relay relay2 = new Relay();
	{
		relay1.relayNum = 1;
		relay2.relayNum = 2;
	}
	
	/**
	 * Serial of each linked unit mapped to a HashMap with its "alias" and "relays".
	 */
	public LinkedHashMap<String, Object> linkedCLs = new LinkedHashMap<String, Object>();
	
	// graph data
	public ArrayList<DataGroup> data = new ArrayList<DataGroup>();
	public RenraRenApplication.dataPlotType currentSoilPlotType = RenraRenApplication.dataPlotType.DATAPLOT_LINE;
	
	/**
	 * Request types asked for since the lists were last cleared (tasks add theirs when built). The
	 * lists are raw because getCriticalRequests also resets them with Runnable lists.
	 */
	public ArrayList requests = new ArrayList();
	public ArrayList completedRequests = new ArrayList();
	
	public HashMap<String, String> tempFastReadingValues = new HashMap<String, String>();
	public HashMap<String, String> tempLongReadingValues = new HashMap<String, String>();
	public HashMap<String, String> tempMainConfigValues = new HashMap<String, String>();
	
	/**
	 * The command abilities object of the last reading. Each key names a command, and a key's value
	 * is either a flag or an object of sub-commands.
	 */
	public JSONObject cmdAbilities;
	
	public Unit()
	{
	}
	public Unit(String unitString)
	{
		initWithString(unitString);
	}
	public Unit(Context _context, String unitString)
	{
		context = _context;
		initWithString(unitString);
	}
	public Unit(JSONObject jUnit)
	{
		initWithDictionary(jUnit);
	}
	public Unit(Context _context, JSONObject jUnit)
	{
		context = _context;
		initWithDictionary(jUnit);
	}
	
	/**
	 * Old group list entry: "group,order,alias,serial,type,...". Missing or bad fields keep their
	 * defaults.
	 */
	public void initWithString(String unitString)
	{
		weatherData = new WeatherData(context);
		String[] fields = unitString.split(",");
		try
		{
			groupNumber = Integer.parseInt(fields[0].trim());
			orderInGroup = Integer.parseInt(fields[1].trim());
			alias = fields[2];
			serial = fields[3];
			unitType = RenraRenApplication.unitTypeNumber.setType(Integer.parseInt(fields[4].trim()));
		}
		catch (IndexOutOfBoundsException | NumberFormatException e) {}
	}
	
	/**
	 * One unit of the new group list. The serial and alias are read here, the map position when the
	 * entry has one, and the owner lock flag.
	 */
	public void initWithDictionary(JSONObject jUnit)
	{
		weatherData = new WeatherData(context);
		serial = ParseTool.parseString(jUnit, context.getString(R.string.kSerial));
		alias = ParseTool.parseString(jUnit, context.getString(R.string.kAlias));
		latitude = ParseTool.parseDouble(jUnit, context.getString(R.string.kCenterLat));
		longitude = ParseTool.parseDouble(jUnit, context.getString(R.string.kCenterLng));
		ownerLockedFlag = ParseTool.parseBoolean(jUnit, context.getString(R.string.kLocked));
	}
	
	/**
	 * Subclasses copy into a unit of their own class.
	 */
	public Unit copy()
	{
		return copyPropertiesToUnit(new Unit() {});
	}
	
	/**
	 * Copies the shared fields into newUnit and returns it. Lists go through the copy helpers, the
	 * graph data and request lists are shared.
	 */
	public Unit copyPropertiesToUnit(Unit newUnit)
	{
		newUnit.context = context;
		newUnit.identifier = identifier;
		newUnit.alias = alias;
		newUnit.unitType = unitType;
		newUnit.handle = handle;
		newUnit.groupNumber = groupNumber;
		newUnit.orderInGroup = orderInGroup;
		newUnit.serial = serial;
		newUnit.version = version;
		newUnit.service = service;
		newUnit.sharedFlag = sharedFlag;
		newUnit.solarFlag = solarFlag;
		newUnit.shared_ctl = shared_ctl;
		newUnit.latitude = latitude;
		newUnit.longitude = longitude;
		newUnit.timezone = timezone;
		newUnit.powerTypeText = powerTypeText;
		newUnit.serviceLevelText = serviceLevelText;
		newUnit.carrierText = carrierText;
		newUnit.power = power;
		newUnit.batt = batt;
		newUnit.signal = signal;
		newUnit.quickCommandStatus = quickCommandStatus;
		newUnit.lastReadingString = lastReadingString;
		newUnit.lastReading = lastReading;
		newUnit.lastReadingUNIXTime = lastReadingUNIXTime;
		newUnit.hasNewReading = hasNewReading;
		newUnit.checkForNewReading = checkForNewReading;
		newUnit.dataIsAvailable = dataIsAvailable;
		newUnit.unavailableFlag = unavailableFlag;
		newUnit.ownerLockedFlag = ownerLockedFlag;
		newUnit.behind = behind;
		newUnit.hasRelayOnTime = hasRelayOnTime;
		newUnit.hasRelayOffTime = hasRelayOffTime;
		newUnit.activeCmds = activeCmds;
		newUnit.fiveCmds = copyFiveCmds();
		newUnit.notes = copyNotes();
		newUnit.timedCommands = copyTimedCommands();
		newUnit.weatherData = weatherData.copy();
		newUnit.analogSensors = copyAnalogSensors();
		newUnit.digitalSensors = copyDigitalSensors();
		newUnit.numAnalogInputs = numAnalogInputs;
		newUnit.numDigitalInputs = numDigitalInputs;
		newUnit.hasInputNames = hasInputNames;
		newUnit.isPkAnalog1 = isPkAnalog1;
		newUnit.isPkAnalog2 = isPkAnalog2;
		newUnit.loadControlMonitorEnabled = loadControlMonitorEnabled;
		newUnit.pendingLoadControl = pendingLoadControl;
		newUnit.underLoadControl = underLoadControl;
		newUnit.loadControlArray = copyLoadControlArray();
		newUnit.pendingOverride = pendingOverride;
		newUnit.underOverride = underOverride;
		newUnit.overrideArray = copyOverrideArray();
		newUnit.loadControlRestartEnabled = loadControlRestartEnabled;
		newUnit.ignoreTimedCommands = ignoreTimedCommands;
		newUnit.loadControlAutoStop = loadControlAutoStop;
		newUnit.relay1 = relay1.copy();
		newUnit.relay2 = relay2.copy();
		newUnit.data = data;
		newUnit.currentSoilPlotType = currentSoilPlotType;
		newUnit.requests = requests;
		newUnit.completedRequests = completedRequests;
		newUnit.cmdAbilities = cmdAbilities;
		return newUnit;
	}
	
	public ArrayList<Command> copyFiveCmds()
	{
		ArrayList<Command> newArray = new ArrayList<Command>();
		for (int i = 0; i < fiveCmds.size(); i++)
		{
			newArray.add(fiveCmds.get(i).copy());
		}
		return newArray;
	}
	public ArrayList<Note> copyNotes()
	{
		ArrayList<Note> newArray = new ArrayList<Note>();
		for (int i = 0; i < notes.size(); i++)
		{
			newArray.add(notes.get(i).copy());
		}
		return newArray;
	}
	public ArrayList<TimedCommand> copyTimedCommands()
	{
		ArrayList<TimedCommand> newArray = new ArrayList<TimedCommand>();
		for (int i = 0; i < timedCommands.size(); i++)
		{
			newArray.add(timedCommands.get(i).copy());
		}
		return newArray;
	}
	public AnalogSensor[] copyAnalogSensors()
	{
		AnalogSensor[] newArray = new AnalogSensor[analogSensors.length];
		for (int i = 0; i < analogSensors.length; i++)
		{
			if (analogSensors[i] != null)
				newArray[i] = analogSensors[i].copy();
		}
		return newArray;
	}
	public DigitalSensor[] copyDigitalSensors()
	{
		DigitalSensor[] newArray = new DigitalSensor[digitalSensors.length];
		for (int i = 0; i < digitalSensors.length; i++)
		{
			if (digitalSensors[i] != null)
				newArray[i] = digitalSensors[i].copy();
		}
		return newArray;
	}
	public ArrayList<LoadControlEvent> copyLoadControlArray()
	{
		ArrayList<LoadControlEvent> newArray = new ArrayList<LoadControlEvent>();
		for (int i = 0; i < loadControlArray.size(); i++)
		{
			newArray.add(loadControlArray.get(i).copy());
		}
		return newArray;
	}
	public ArrayList<LoadControlOverride> copyOverrideArray()
	{
		ArrayList<LoadControlOverride> newArray = new ArrayList<LoadControlOverride>();
		for (int i = 0; i < overrideArray.size(); i++)
		{
			newArray.add(overrideArray.get(i).copy());
		}
		return newArray;
	}
	
	// unit types
	public boolean isPivotController() { return this instanceof PivotController; }
	public boolean isPivotPoint() { return unitType == RenraRenApplication.unitTypeNumber.PIVOT_POINT_UNIT_TYPE; }
	public boolean isFieldCommander() { return unitType == RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE; }
	public boolean isCropLink() { return unitType == RenraRenApplication.unitTypeNumber.CROP_LINK_UNIT_TYPE; }
	public boolean isPrecisionLink() { return unitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE; }
	public boolean isAquaTrac() { return unitType == RenraRenApplication.unitTypeNumber.AQUA_TRAC_UNIT_TYPE; }
	public boolean isTrackerSP() { return unitType == RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE; }
	public boolean isCommanderVP() { return unitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE; }
	public boolean isIconLink() { return unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE; }
	public boolean isWeatherTrac() { return unitType == RenraRenApplication.unitTypeNumber.WEATHER_TRAC_UNIT_TYPE; }
	public boolean isValleyPumpController() { return unitType == RenraRenApplication.unitTypeNumber.VALLEY_PUMP_CONTROLLER_UNIT_TYPE; }
	
	// service levels
	public boolean isBasic() { return service == RenraRenApplication.serviceType.BASIC; }
	public boolean isEnhanced() { return service == RenraRenApplication.serviceType.ENHANCED; }
	public boolean isPro() { return service == RenraRenApplication.serviceType.PRO; }
	public boolean isViewOnly() { return service == RenraRenApplication.serviceType.MONITOR; }
	
	public String getServiceLevelString()
	{
		return service.toString(context);
	}
	
	public Context getContext()
	{
		return context;
	}
	
	public String getSerialForDisplay()
	{
		return serial;
	}
	
	/**
	 * Reads the "usesMetricUnits" preference on every call.
	 */
	public boolean shouldDisplayMetricUnits()
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("usesMetricUnits", false);
	}
	
	// permissions
	
	/**
	 * A unit that is unavailable, locked or view only is never controlled. A shared unit needs a
	 * control share (50 only edits tables), and a new-API unit needs the command abilities of its
	 * last reading.
	 */
	public boolean allowsControl()
	{
		if (unavailableFlag || ownerLockedFlag || isViewOnly())
		{
			return false;
		}
		if (sharedFlag && (shared_ctl == 0 || shared_ctl == 50))
		{
			return false;
		}
		RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
		if (app.useNewAPI(unitType, -1))
		{
			return cmdAbilities != null && cmdAbilities.length() > 0;
		}
		return true;
	}
	
	/**
	 * Only the owner configures a unit.
	 */
	public boolean allowsConfig()
	{
		return allowsControl() && !sharedFlag;
	}
	
	public boolean allowsNotes()
	{
		return !unavailableFlag && !ownerLockedFlag && !isViewOnly();
	}
	
	/**
	 * The value in cmdAbilities at key, then subKey, then subSubKey (a null key ends the path), or
	 * null when the path is missing.
	 */
	private Object getCommandAbility(String key, String subKey, String subSubKey)
	{
		if (cmdAbilities == null || key == null)
		{
			return null;
		}
		Object value = cmdAbilities.opt(key);
		String[] path = { subKey, subSubKey };
		for (int i = 0; i < path.length && path[i] != null; i++)
		{
			if (!(value instanceof JSONObject))
			{
				return null;
			}
			value = ((JSONObject)value).opt(path[i]);
		}
		if (value == JSONObject.NULL)
		{
			return null;
		}
		return value;
	}
	
	/**
	 * True when the unit knows the command, whether or not it may be sent now.
	 */
	public boolean hasCommandForKey(String key, String subKey)
	{
		return getCommandAbility(key, subKey, null) != null;
	}
	public boolean hasCommandForKey(String key, String subKey, String subSubKey)
	{
		return getCommandAbility(key, subKey, subSubKey) != null;
	}
	
	/**
	 * True when the command may be sent now: its flag is true, 1 or "1", or it holds sub-commands.
	 */
	public boolean hasAvailableCommandForKey(String key, String subKey)
	{
		return hasAvailableCommandForKey(key, subKey, null);
	}
	public boolean hasAvailableCommandForKey(String key, String subKey, String subSubKey)
	{
		Object value = getCommandAbility(key, subKey, subSubKey);
		if (value == null)
		{
			return false;
		}
		if (value instanceof Boolean)
		{
			return (Boolean)value;
		}
		if (value instanceof Number)
		{
			return ((Number)value).intValue() != 0;
		}
		if (value instanceof String)
		{
			return value.equals("1") || ((String)value).equalsIgnoreCase("true");
		}
		return true;
	}
	
	public boolean hasExecutedRequest(requestType type)
	{
		return requests.contains(type);
	}
	
	// requests
	
	/**
	 * Clears the request lists and queues the fast reading.
	 */
	public ArrayList<Runnable> getCriticalRequests()
	{
		requests = new ArrayList<Runnable>();
		completedRequests = new ArrayList<Runnable>();
		ArrayList<Runnable> runnables = new ArrayList<Runnable>();
		runnables.add(new RenraRenApplication.FastReadingRequestTask(this));
		return runnables;
	}
	public ArrayList<Runnable> getBasicRequests()
	{
		return getCriticalRequests();
	}
	
	public void requestFastReading()
	{
		requestNewAPILastReading();
	}
	
	public void sendMainConfig()
	{
		sendNewAPIMainConfig();
	}
	
	/**
	 * The last reading URL carries the whole address, so the string is used as it is. The last
	 * reading time is sent only while a refresh of this unit is pending.
	 */
	public String getNewAPILastReadingString()
	{
		RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
		String devString = context.getString(R.string.getNewAPILastReadingURL) + serial;
		devString += "&username=" + Uri.encode(app.name);
		if (checkForNewReading && app.refreshManager != null && app.refreshManager.hasPendingRefresh(this))
		{
			devString += "&t=" + lastReadingUNIXTime;
		}
		devString += "&token=" + app.token;
		return devString;
	}
	
	public void requestNewAPILastReading()
	{
		assignJSONParametersFromRequest(getNewAPILastReadingString(), requestType.NEW_API_LAST_READING_REQUEST);
	}
	
	/**
	 * The parts of an old-API request that follow the URL resource.
	 */
	public String getRequestFastReadingString()
	{
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		String getString = serial + "&shared=" + (sharedFlag ? 1 : 0) + "&uid=" + userID + "&d=" + RenraRenApplication.getUNIXTimeString();
		if (checkForNewReading && lastReadingUNIXTime != null)
		{
			getString += "&t=" + lastReadingUNIXTime;
		}
		return getString;
	}
	public String getRequestMainConfigString()
	{
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		return serial + "&shared=" + (sharedFlag ? 1 : 0) + "&uid=" + userID + "&d=" + RenraRenApplication.getUNIXTimeString();
	}
	public String getRequestNotesString()
	{
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		return "serial=" + serial + "&uid=" + userID + "&d=" + RenraRenApplication.getUNIXTimeString() + "&num=5";
	}
	
	/**
	 * The query every new-API request of this unit starts with.
	 */
	private String getNewAPIRequestString(int urlResource)
	{
		RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
		return context.getString(R.string.apiPath) + context.getString(urlResource) + serial + "&username=" + Uri.encode(app.name);
	}
	private String getNewAPIRequestEnd()
	{
		return "&os=droid&v=1.25.41&token=" + ((RenraRenApplication)context.getApplicationContext()).token;
	}
	
	public void requestMainConfig()
	{
		assignJSONParametersFromRequest(getNewAPIRequestString(R.string.getNewAPIMainConfigURL) + getNewAPIRequestEnd(), requestType.NEW_API_MAIN_CONFIG_REQUEST);
	}
	
	/**
	 * The new API sends everything with the last reading.
	 */
	public void requestLongReading()
	{
		requestNewAPILastReading();
	}
	
	public void requestNotes()
	{
		assignJSONParametersFromRequest(getNewAPIRequestString(R.string.getNewAPINotesURL) + getNewAPIRequestEnd(), requestType.NOTES_REQUEST);
	}
	
	/**
	 * The 30 days ending now.
	 */
	public void requestGraphData()
	{
		Calendar aOldDate = Calendar.getInstance();
		aOldDate.add(Calendar.DATE, -30);
		requestNewAPIGraphData(aOldDate.getTime(), new Date());
	}
	
	/**
	 * Dates are split in the unit's timezone, in the same parameters as the grain bin request.
	 */
	public void requestNewAPIGraphData(Date startDate, Date stopDate)
	{
		String _URL = getNewAPIRequestString(R.string.getNewAPIGraphDataURL);
		Calendar aStartCal = Calendar.getInstance(timezone);
		aStartCal.setTime(startDate);
		Calendar aStopCal = Calendar.getInstance(timezone);
		aStopCal.setTime(stopDate);
		_URL += "&" + context.getString(R.string.kGraphStartDay) + "=" + aStartCal.get(Calendar.DAY_OF_MONTH);
		_URL += "&" + context.getString(R.string.kGraphStartMonth) + "=" + (aStartCal.get(Calendar.MONTH) + 1);
		_URL += "&" + context.getString(R.string.kGraphStartYear) + "=" + aStartCal.get(Calendar.YEAR);
		_URL += "&" + context.getString(R.string.kGraphStopDay) + "=" + aStopCal.get(Calendar.DAY_OF_MONTH);
		_URL += "&" + context.getString(R.string.kGraphStopMonth) + "=" + (aStopCal.get(Calendar.MONTH) + 1);
		_URL += "&" + context.getString(R.string.kGraphStopYear) + "=" + aStopCal.get(Calendar.YEAR);
		_URL += getNewAPIRequestEnd();
		assignJSONParametersFromRequest(_URL, requestType.NEW_API_GRAPH_DATA_REQUEST);
	}
	
	/**
	 * The weather at this unit, asked for by serial.
	 */
	public void requestWeatherData()
	{
		assignJSONParametersFromRequest(getWeatherRequestString(R.string.weatherCellURL) + "&serial=" + serial + getWeatherUnitsString(), requestType.WEATHER_REQUEST);
	}
	public void requestWeatherDataForLocation(Location location)
	{
		assignJSONParametersFromRequest(getWeatherRequestString(R.string.weatherCellURL) + "&lat=" + location.getLatitude() + "&lng=" + location.getLongitude() + getWeatherUnitsString(), requestType.LOCAL_WEATHER_REQUEST);
	}
	public void requestHourWeatherData()
	{
		assignJSONParametersFromRequest(getWeatherRequestString(R.string.hourlyForecastURL) + "&serial=" + serial + getWeatherUnitsString(), requestType.HOUR_WEATHER_REQUEST);
	}
	public void requestDayWeatherData()
	{
		assignJSONParametersFromRequest(getWeatherRequestString(R.string.dailyForecastURL) + "&serial=" + serial + getWeatherUnitsString(), requestType.DAY_WEATHER_REQUEST);
	}
	private String getWeatherRequestString(int urlResource)
	{
		return context.getString(urlResource) + ((RenraRenApplication)context.getApplicationContext()).userID;
	}
	private String getWeatherUnitsString()
	{
		return "&units=" + (shouldDisplayMetricUnits() ? "metric" : "usa");
	}
	
	// senders
	
	/**
	 * For units without a sender of their own: each command key is sent with 1, the relay keys
	 * with the relay state.
	 */
	public void sendPendingCommands(ArrayList<String> pendingCommands)
	{
		String cmdString = getNewAPIRequestString(R.string.sendNewAPICommandURL);
		for (int i = 0; i < pendingCommands.size(); i++)
		{
			String aCommand = pendingCommands.get(i);
			if (aCommand.equals(context.getString(R.string.kPCRelay1)))
				cmdString += "&" + aCommand + "=" + (relay1.state ? 1 : 0);
			else if (aCommand.equals(context.getString(R.string.kPCRelay2)))
				cmdString += "&" + aCommand + "=" + (relay2.state ? 1 : 0);
			else
				cmdString += "&" + aCommand + "=1";
		}
		cmdString += getNewAPIRequestEnd();
		assignJSONParametersFromRequest(cmdString, requestType.SEND_NEW_API_COMMAND_REQUEST);
	}
	
	/**
	 * Relays 1 to 4 on or off.
	 */
	public void sendRelayCommand(Relay thisRelay)
	{
		int[] relayKeys = { R.string.kPCRelay1, R.string.kPCRelay2, R.string.kPCRelay3, R.string.kPCRelay4 };
		String cmdString = getNewAPIRequestString(R.string.sendNewAPICommandURL);
		cmdString += "&" + context.getString(relayKeys[thisRelay.relayNum - 1]) + "=" + (thisRelay.state ? 1 : 0);
		cmdString += getNewAPIRequestEnd();
		assignJSONParametersFromRequest(cmdString, requestType.SEND_NEW_API_COMMAND_REQUEST);
	}
	
	/**
	 * A start turns the command's relay on and a stop turns it off, once or on the command's days.
	 * Clearing sends only the command's id.
	 */
	public void sendTimedCommand(TimedCommand thisCommand, boolean clearing)
	{
		String prefix = (thisCommand.type == RenraRenApplication.pendingCommandType.PC_START_NOW) ? "start" : "stop";
		String url = getNewAPIRequestString(R.string.sendNewAPICommandURL);
		url += "&" + prefix + "=1";
		if (thisCommand.relayNum > 0)
		{
			url += "&relay=" + thisCommand.relayNum;
		}
		if (clearing)
		{
			url += "&" + prefix + "_timing=3&" + prefix + "_id=" + thisCommand.identifier;
		}
		else
		{
			Calendar calendar = Calendar.getInstance(timezone);
			if (thisCommand.time != null) calendar.setTime(thisCommand.time);
			if (thisCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE)
			{
				url += "&" + prefix + "_timing=1";
				url += "&" + prefix + "_m=" + (calendar.get(Calendar.MONTH) + 1) + "&" + prefix + "_d=" + calendar.get(Calendar.DAY_OF_MONTH);
			}
			else
			{
				url += "&" + prefix + "_timing=2";
				url += "&" + prefix + "_days=" + thisCommand.days;
			}
			url += "&" + prefix + "_hr=" + calendar.get(Calendar.HOUR_OF_DAY) + "&" + prefix + "_min=" + calendar.get(Calendar.MINUTE);
		}
		url += getNewAPIRequestEnd();
		assignJSONParametersFromRequest(url, requestType.SEND_NEW_API_COMMAND_REQUEST);
	}
	
	/**
	 * A recurring command with one day taken off. The caller has already removed the day from the
	 * command's days; the remaining days are sent with it (0 deletes the command).
	 */
	public void sendNewAPIModifiedTimedCommand(int commandIdentifier, RenraRenApplication.weekdays day)
	{
		TimedCommand thisCommand = getTimedCommandById(commandIdentifier);
		String url = getNewAPIRequestString(R.string.sendNewAPIModifiedTimedCommandURL);
		url += "&" + context.getString(R.string.kId) + "=" + commandIdentifier;
		url += "&day=" + day.toInt();
		url += "&" + context.getString(R.string.kDays) + "=" + (thisCommand != null ? thisCommand.days : 0);
		url += getNewAPIRequestEnd();
		assignJSONParametersFromRequest(url, requestType.SEND_NEW_API_MODIFIED_TIMED_COMMAND_REQUEST);
	}
	
	/**
	 * Times go out as unix seconds.
	 */
	public void sendLoadControlOverride(LoadControlOverride override)
	{
		String url = getNewAPIRequestString(R.string.sendNewAPILoadControlOverrideURL);
		url += "&start=" + (override.startDate.getTime() / 1000);
		url += "&stop=" + (override.stopDate.getTime() / 1000);
		url += "&" + context.getString(R.string.kType) + "=" + override.overrideType.name().replace("OVERRIDE_", "").toLowerCase(Locale.US);
		url += getNewAPIRequestEnd();
		assignJSONParametersFromRequest(url, requestType.SEND_NEW_API_COMMAND_REQUEST);
	}
	public void sendClearLoadControlOverride(LoadControlOverride override)
	{
		String url = getNewAPIRequestString(R.string.sendNewAPIClearLoadControlOverrideURL);
		url += "&" + context.getString(R.string.kId) + "=" + override.identifier;
		url += getNewAPIRequestEnd();
		assignJSONParametersFromRequest(url, requestType.SEND_NEW_API_COMMAND_REQUEST);
	}
	
	public void sendReadingRequest()
	{
		sendNewAPIReadingRequest();
	}
	public void sendNewAPIReadingRequest()
	{
		assignJSONParametersFromRequest(getNewAPIRequestString(R.string.sendNewAPIReadingRequestURL) + getNewAPIRequestEnd(), requestType.SEND_NEW_API_READING_REQUEST);
	}
	
	/**
	 * The sensor aliases and triggers travel with the main config.
	 */
	public void sendAliasTrigger()
	{
		sendNewAPIMainConfig();
	}
	public void sendNewAPIMainConfig()
	{
		assignJSONParametersFromRequest(getNewAPIRequestString(R.string.sendNewAPIMainConfigURL) + getNewAPIRequestEnd(), requestType.SEND_NEW_API_COMMAND_REQUEST);
	}
	
	/**
	 * Each named setting goes out empty (units without soil probes exclude nothing).
	 */
	public void sendNewAPIGraphDefaults(ArrayList<String> exclusions)
	{
		String url = getNewAPIRequestString(R.string.sendNewAPIGraphDefaultsURL);
		for (int i = 0; i < exclusions.size(); i++)
		{
			url += "&" + exclusions.get(i) + "=";
		}
		url += getNewAPIRequestEnd();
		assignJSONParametersFromRequest(url, requestType.SEND_NEW_API_GRAPH_DEFAULTS_REQUEST);
	}
	public void sendNewAPIGraphDefaults(HashMap<String, Object> defaults)
	{
		sendNewAPIGraphDefaults(new ArrayList<String>(defaults.keySet()));
	}
	
	public void sendNote(Note thisNote)
	{
		String url = getNewAPIRequestString(R.string.sendNewAPINoteURL);
		url += "&" + context.getString(R.string.kBody) + "=" + Uri.encode(thisNote.text);
		url += "&lat=" + thisNote.latitude + "&lng=" + thisNote.longitude;
		url += getNewAPIRequestEnd();
		assignJSONParametersFromRequest(url, requestType.SEND_NOTE_REQUEST);
	}
	public void sendNewAPIEditNote(Note thisNote)
	{
		String url = getNewAPIRequestString(R.string.sendNewAPIEditNoteURL);
		url += "&" + context.getString(R.string.kId) + "=" + thisNote.identifier;
		url += "&" + context.getString(R.string.kBody) + "=" + Uri.encode(thisNote.text);
		url += getNewAPIRequestEnd();
		assignJSONParametersFromRequest(url, requestType.SEND_NOTE_REQUEST);
	}
	public void sendNewAPIDeleteNote(Note thisNote)
	{
		String url = getNewAPIRequestString(R.string.sendNewAPIDeleteNoteURL);
		url += "&" + context.getString(R.string.kId) + "=" + thisNote.identifier;
		url += getNewAPIRequestEnd();
		assignJSONParametersFromRequest(url, requestType.SEND_NEW_API_DELETE_NOTE_REQUEST);
	}
	
	/**
	 * After a command went out, the unit (the group list's own instance, since commands are often
	 * sent from a copy) polls for the new reading. The session starts on the main thread, which
	 * reads the refresh manager's sessions, as replies to a group command come in on several
	 * threads at once.
	 */
	public void scheduleCommandRefresh()
	{
		final RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
		Unit thisUnit = app.getUnitWithIdentifier(identifier);
		if (thisUnit == null)
		{
			thisUnit = this;
		}
		thisUnit.checkForNewReading = true;
		final Unit polledUnit = thisUnit;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (app.refreshManager != null)
				{
					app.refreshManager.initTimersForUnit(polledUnit);
				}
			}
		});
	}
	
	// replies
	
	/**
	 * Downloads the JSON reply of a request and parses it. A failed download of a send still
	 * answers the screen waiting for it.
	 */
	public void assignJSONParametersFromRequest(String url, requestType type)
	{
		JSONObject jObject = JSONParser.getJSONFromUrl(url, context);
		if (jObject == null)
		{
			if (getResponseBroadcast(type) != -1)
			{
				assignNewAPICommandResponse(null, type);
			}
			return;
		}
		assignJSONParametersFromRequest(jObject, type);
	}
	
	public void assignJSONParametersFromRequest(JSONObject jObject, requestType type)
	{
		int requestHandledBroadcast = -1;
		switch (type)
		{
			case FAST_READING_REQUEST:
			case NEW_API_LAST_READING_REQUEST:
				assignNewAPILastReading(jObject);
				requestHandledBroadcast = R.string.kFastReadingBroadcast;
				break;
			case NEW_API_MAIN_CONFIG_REQUEST:
			{
				JSONObject jConfig = ParseTool.parseJSONObject(jObject, context.getString(R.string.kConfig));
				assignNewAPIMainConfig(jConfig != null ? jConfig : jObject);
				requestHandledBroadcast = R.string.kMainConfigBroadcast;
				break;
			}
			case NOTES_REQUEST:
			{
				JSONObject jDevice = ParseTool.parseJSONObject(jObject, context.getString(R.string.kDevice));
				assignNewAPINotes(jDevice != null ? jDevice : jObject);
				requestHandledBroadcast = R.string.kNotesBroadcast;
				break;
			}
			case NEW_API_GRAPH_DATA_REQUEST:
				assignNewAPIGraphData(jObject, 0);
				requestHandledBroadcast = R.string.kDataDownloadedBroadcast;
				break;
			case WEATHER_REQUEST:
			case LOCAL_WEATHER_REQUEST:
				assignWeatherData(jObject);
				requestHandledBroadcast = R.string.kWeatherDataBroadcast;
				break;
			case HOUR_WEATHER_REQUEST:
				assignHourWeatherData(jObject);
				requestHandledBroadcast = R.string.kWeatherDataBroadcast;
				break;
			case DAY_WEATHER_REQUEST:
				assignDayWeatherData(jObject);
				requestHandledBroadcast = R.string.kWeatherDataBroadcast;
				break;
			default:
				if (getResponseBroadcast(type) != -1)
				{
					assignNewAPICommandResponse(jObject, type);
				}
				break;
		}
		if (requestHandledBroadcast != -1)
		{
			Intent aIntent = new Intent(context.getString(requestHandledBroadcast));
			aIntent.putExtra("groupNumber", groupNumber);
			aIntent.putExtra("identifier", identifier);
			LocalBroadcastManager.getInstance(context).sendBroadcast(aIntent);
		}
	}
	
	/**
	 * The broadcast that answers a send, or -1 for a request that is no send.
	 */
	private int getResponseBroadcast(requestType type)
	{
		switch (type)
		{
			case SEND_NEW_API_COMMAND_REQUEST:
			case SEND_NEW_API_MODIFIED_TIMED_COMMAND_REQUEST:
				return R.string.kCommandBroadcast;
			case SEND_NOTE_REQUEST:
				return R.string.kNoteSentBroadcast;
			case SEND_NEW_API_DELETE_NOTE_REQUEST:
				return R.string.kDeleteNoteBroadcast;
			case SEND_NEW_API_READING_REQUEST:
				return R.string.kReadingRequestBroadcast;
			case SEND_NEW_API_GRAPH_DEFAULTS_REQUEST:
				return R.string.kGraphSettingsSentBroadcast;
			default:
				return -1;
		}
	}
	
	/**
	 * Like UnitGroup's: no error object, or code 0, is good. A good command or reading request
	 * starts polling for the new reading. A null reply (failed download) is not good.
	 */
	public void assignNewAPICommandResponse(JSONObject jResponse, requestType type)
	{
		String errorText = "";
		int errorCode = (jResponse == null) ? -1 : 0;
		JSONObject errorObj = ParseTool.parseJSONObject(jResponse, context.getString(R.string.kError));
		if (errorObj != null)
		{
			errorCode = ParseTool.parseInt(errorObj, context.getString(R.string.kCode));
			errorText = ParseTool.parseString(errorObj, context.getString(R.string.kErrorText));
		}
		boolean commandOK = (errorCode == 0);
		if (type == requestType.SEND_NEW_API_COMMAND_REQUEST || type == requestType.SEND_NEW_API_READING_REQUEST)
		{
			assignCommandResult(commandOK);
		}
		RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
		broadcastCommandResult(getResponseBroadcast(type), commandOK, commandOK ? null : app.localizedCommandErrorText(errorText, errorCode));
	}
	
	/** The result of a sent request to its screen; error (the server's reason) only when given. */
	private void broadcastCommandResult(int responseBroadcast, boolean commandOK, String error)
	{
		Intent aIntent = new Intent(context.getString(responseBroadcast));
		aIntent.putExtra("good", commandOK);
		aIntent.putExtra("success", commandOK);
		aIntent.putExtra("identifier", identifier);
		aIntent.putExtra("serial", serial);
		if (error != null)
		{
			aIntent.putExtra("error", error);
		}
		LocalBroadcastManager.getInstance(context).sendBroadcast(aIntent);
	}
	
	/**
	 * The quick command status of this unit and of the group list's instance (commands are often
	 * sent from a copy). A good command then polls for the new reading.
	 */
	private void assignCommandResult(boolean commandOK)
	{
		quickCommandStatus = commandOK ? RenraRenApplication.commandStatus.COMMAND_ACKNOWLEDGED : RenraRenApplication.commandStatus.COMMAND_NOT_ACKNOWLEDGED;
		Unit listedUnit = ((RenraRenApplication)context.getApplicationContext()).getUnitWithIdentifier(identifier);
		if (listedUnit != null)
		{
			listedUnit.quickCommandStatus = quickCommandStatus;
		}
		if (commandOK)
		{
			scheduleCommandRefresh();
		}
	}
	
	/**
	 * Returns true when the error ends the parsing of the reply. No new reading keeps the old values,
	 * an invalid token logs the user out, an unavailable unit is marked so.
	 */
	public boolean handleNewAPIError(int errorCode)
	{
		switch (errorCode)
		{
			case 1:
				hasNewReading = false;
				return true;
			case 2:
				power = RenraRenApplication.powerStatus.POWER_OFF;
				return false;
			case 7:
			{
				RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
				if (!app.tokenIsInvalid)
				{
					app.tokenIsInvalid = true;
					LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(context.getString(R.string.kInvalidTokenBroadcast)));
				}
				return true;
			}
			case 8:
				unavailableFlag = true;
				return true;
			default:
				return false;
		}
	}
	
	/**
	 * What every unit's last reading carries in "device": alias, service level, firmware version,
	 * the reading time, power, battery and position, sensors, the config (assignNewAPIMainConfig),
	 * permissions, notes, recent commands and load control.
	 * Subclasses check the error first and call this before their own fields.
	 */
	public void assignNewAPILastReading(JSONObject jUnit)
	{
		JSONObject jDevice = ParseTool.parseJSONObject(jUnit, context.getString(R.string.kDevice));
		if (jDevice == null)
		{
			return;
		}
		dataIsAvailable = true;
		unavailableFlag = false;
		alias = ParseTool.parseString(jDevice, context.getString(R.string.kAlias), alias);
		
		String theType = ParseTool.parseString(jDevice, context.getString(R.string.kDevTypeExtra)).toLowerCase(Locale.US);
		if (theType.equals("enhanced"))
			service = RenraRenApplication.serviceType.ENHANCED;
		else if (theType.equals("pro"))
			service = RenraRenApplication.serviceType.PRO;
		else if (theType.equals("lite"))
			service = RenraRenApplication.serviceType.LITE;
		else if (theType.equals("view"))
			service = RenraRenApplication.serviceType.MONITOR;
		else
			service = RenraRenApplication.serviceType.BASIC;
		serviceLevelText = getServiceLevelString();
		powerTypeText = ParseTool.parseString(jDevice, context.getString(R.string.kPowerType));
		carrierText = ParseTool.parseString(jDevice, context.getString(R.string.kCarrier));
		version = ParseTool.parseInt(jDevice, context.getString(R.string.kVersion), version);
		
		JSONObject jConfig = ParseTool.parseJSONObject(jDevice, context.getString(R.string.kConfig));
		JSONObject jReading = null;
		JSONArray jReadings = ParseTool.parseJSONArray(jDevice, context.getString(R.string.kReading));
		if (jReadings != null && jReadings.length() > 0)
		{
			jReading = jReadings.optJSONObject(0);
		}
		
		if (jReading != null)
		{
			assignLastReadingTime(ParseTool.parseString(jReading, context.getString(R.string.kTimestamp)));
			power = RenraRenApplication.powerStatus.setStatus(ParseTool.parseString(jReading, "power"));
			batt = ParseTool.parseDouble(jReading, context.getString(R.string.kBatteryVoltage), batt);
			behind = ParseTool.parseBoolean(jReading, context.getString(R.string.kBehind));
			JSONObject jLoc = ParseTool.parseJSONObject(jReading, context.getString(R.string.kCurrLocation));
			if (jLoc != null)
			{
				latitude = ParseTool.parseDouble(jLoc, context.getString(R.string.kCenterLat));
				longitude = ParseTool.parseDouble(jLoc, context.getString(R.string.kCenterLng));
			}
		}
		
		// sensors: "an1sel", "an1alias", "an1trlo", "an1trhi" (config) and "an1val" (reading) under
		// the analog inputs' numbers, the same for "dig"
		if (jConfig != null)
		{
			JSONObject jAnalogs = ParseTool.parseJSONObject(jConfig, context.getString(R.string.kAnalogs));
			if (jAnalogs != null)
			{
				HashMap<String, String> sensorValues = new HashMap<String, String>();
				addSensorValues(sensorValues, "an", jAnalogs, false);
				addSensorValues(sensorValues, "an", ParseTool.parseJSONObject(jReading, context.getString(R.string.kAnalogs)), true);
				assignAnalogSensors(sensorValues);
			}
			JSONObject jDigitals = ParseTool.parseJSONObject(jConfig, context.getString(R.string.kDigitals));
			if (jDigitals != null)
			{
				HashMap<String, String> sensorValues = new HashMap<String, String>();
				addSensorValues(sensorValues, "dig", jDigitals, false);
				addSensorValues(sensorValues, "dig", ParseTool.parseJSONObject(jReading, context.getString(R.string.kDigitals)), true);
				assignDigitalSensors(sensorValues);
			}
			assignNewAPIMainConfig(jConfig);
		}
		JSONObject jPermissions = ParseTool.parseJSONObject(jDevice, context.getString(R.string.kCommandAbilities));
		if (jPermissions != null)
		{
			assignNewAPIPermissions(jPermissions);
		}
		assignNewAPINotes(jDevice);
		JSONArray jLastCmds = ParseTool.parseJSONArray(jDevice, context.getString(R.string.kLastCmds));
		if (jLastCmds != null)
		{
			assignNewAPIFiveCmds(jLastCmds);
		}
		JSONObject jLoadControl = ParseTool.parseJSONObject(jDevice, context.getString(R.string.kLoadControlPrefix));
		if (jLoadControl != null)
		{
			assignNewAPILoadControl(jLoadControl);
		}
	}
	
	/**
	 * Puts each input's values under "an" + number + key; reading values go under "an" + number +
	 * "val" for analog inputs and "dig" + number for digital ones.
	 */
	private void addSensorValues(HashMap<String, String> sensorValues, String prefix, JSONObject jInputs, boolean isReading)
	{
		if (jInputs == null)
		{
			return;
		}
		Iterator<String> inputs = jInputs.keys();
		while (inputs.hasNext())
		{
			String input = inputs.next();
			JSONObject jInput = jInputs.optJSONObject(input);
			if (isReading)
			{
				sensorValues.put(prefix + input + (prefix.equals("an") ? "val" : ""), jInputs.optString(input));
			}
			else if (jInput != null)
			{
				Iterator<String> keys = jInput.keys();
				while (keys.hasNext())
				{
					String key = keys.next();
					sensorValues.put(prefix + input + key, jInput.optString(key));
				}
			}
		}
	}
	
	/**
	 * The command abilities, read by hasCommandForKey and hasAvailableCommandForKey.
	 */
	public void assignNewAPIPermissions(JSONObject jPermissions)
	{
		cmdAbilities = jPermissions;
	}
	
	/**
	 * Fields that every unit's config shares.
	 */
	public void assignNewAPIMainConfig(JSONObject jConfig)
	{
		if (jConfig == null)
		{
			return;
		}
		alias = ParseTool.parseString(jConfig, context.getString(R.string.kAlias), alias);
	}
	
	/** The readings' time format, in the unit's time zone. */
	private SimpleDateFormat readingDateFormat()
	{
		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
		df.setTimeZone(timezone);
		return df;
	}
	
	/** The last reading's time from its text; text that doesn't parse leaves it as it was. */
	private void assignLastReadingTime(String timestamp)
	{
		try
		{
			lastReading = readingDateFormat().parse(timestamp);
			lastReadingUNIXTime = String.valueOf(lastReading.getTime() / 1000);
			lastReadingString = timestamp;
		}
		catch (ParseException e) {}
	}
	
	/**
	 * kNotes: [{kId, kBody, kNoteby, kTimestamp "MM/dd/yy HH:mm:ss"}], newest first.
	 */
	public void assignNewAPINotes(JSONObject jDevice)
	{
		JSONArray jNotes = ParseTool.parseJSONArray(jDevice, context.getString(R.string.kNotes));
		if (jNotes == null)
		{
			return;
		}
		SimpleDateFormat df = readingDateFormat();
		ArrayList<Note> newNotes = new ArrayList<Note>();
		for (int i = 0; i < jNotes.length(); i++)
		{
			JSONObject jNote = jNotes.optJSONObject(i);
			if (jNote == null)
			{
				continue;
			}
			Note aNote = new Note();
			aNote.identifier = ParseTool.parseInt(jNote, context.getString(R.string.kId));
			aNote.text = ParseTool.parseString(jNote, context.getString(R.string.kBody));
			aNote.name = ParseTool.parseString(jNote, context.getString(R.string.kNoteby));
			try
			{
				aNote.time = df.parse(ParseTool.parseString(jNote, context.getString(R.string.kTimestamp)));
			}
			catch (ParseException e) {}
			newNotes.add(aNote);
		}
		notes = newNotes;
	}
	
	/**
	 * kLastCmds: [{kCommandPrefix, kTime "MM/dd/yy HH:mm:ss", "ack"}], at most five.
	 */
	public void assignNewAPIFiveCmds(JSONArray jLastCmds)
	{
		SimpleDateFormat df = readingDateFormat();
		ArrayList<Command> newCmds = new ArrayList<Command>();
		for (int i = 0; i < jLastCmds.length() && i < 5; i++)
		{
			JSONObject jCmd = jLastCmds.optJSONObject(i);
			if (jCmd == null)
			{
				continue;
			}
			Command aCommand = new Command();
			aCommand.text = ParseTool.parseString(jCmd, context.getString(R.string.kCommandPrefix));
			try
			{
				aCommand.time = df.parse(ParseTool.parseString(jCmd, context.getString(R.string.kTime)));
			}
			catch (ParseException e) {}
			aCommand.status = getCommandStatus(ParseTool.parseString(jCmd, "ack"));
			newCmds.add(aCommand);
		}
		fiveCmds = newCmds;
	}
	
	/**
	 * "1", "Y" or "ACK" is acknowledged, "0", "N" or "NACK" is not, an empty status is pending.
	 */
	public RenraRenApplication.commandStatus getCommandStatus(String status)
	{
		if (status == null)
		{
			return RenraRenApplication.commandStatus.COMMAND_UNKNOWN;
		}
		status = status.trim();
		if (status.equals("1") || status.equalsIgnoreCase("Y") || status.equalsIgnoreCase("ACK"))
			return RenraRenApplication.commandStatus.COMMAND_ACKNOWLEDGED;
		if (status.equals("0") || status.equalsIgnoreCase("N") || status.equalsIgnoreCase("NACK"))
			return RenraRenApplication.commandStatus.COMMAND_NOT_ACKNOWLEDGED;
		if (status.equals(""))
			return RenraRenApplication.commandStatus.COMMAND_PENDING;
		return RenraRenApplication.commandStatus.COMMAND_UNKNOWN;
	}
	
	/**
	 * kLoadControlPrefix: {kEnabled, kLoadControlAutoRestart, kLoadControlIgnoreTimedCmds,
	 * kLoadControlAutoStop, "state" ("pending", "active", "override", "pending_override"),
	 * "events": [{kId, kName, kStartTime, kStopTime (unix seconds), "allows_override"}],
	 * "overrides": [{kId, kType, kStartTime, kStopTime, kName (user), "removable"}]}.
	 */
	public void assignNewAPILoadControl(JSONObject jLoadControl)
	{
		loadControlMonitorEnabled = ParseTool.parseBoolean(jLoadControl, context.getString(R.string.kEnabled));
		loadControlRestartEnabled = ParseTool.parseBoolean(jLoadControl, context.getString(R.string.kLoadControlAutoRestart));
		ignoreTimedCommands = ParseTool.parseBoolean(jLoadControl, context.getString(R.string.kLoadControlIgnoreTimedCmds));
		loadControlAutoStop = ParseTool.parseBoolean(jLoadControl, context.getString(R.string.kLoadControlAutoStop));
		String state = ParseTool.parseString(jLoadControl, "state");
		pendingLoadControl = state.equals("pending");
		underLoadControl = state.equals("active");
		underOverride = state.equals("override");
		pendingOverride = state.equals("pending_override");
		
		loadControlArray = new ArrayList<LoadControlEvent>();
		JSONArray jEvents = ParseTool.parseJSONArray(jLoadControl, "events");
		for (int i = 0; jEvents != null && i < jEvents.length(); i++)
		{
			JSONObject jEvent = jEvents.optJSONObject(i);
			if (jEvent == null) continue;
			LoadControlEvent anEvent = new LoadControlEvent();
			anEvent.identifier = ParseTool.parseInt(jEvent, context.getString(R.string.kId));
			anEvent.name = ParseTool.parseString(jEvent, context.getString(R.string.kName));
			anEvent.startDate = new Date(ParseTool.parseInt(jEvent, context.getString(R.string.kStartTime)) * 1000L);
			anEvent.stopDate = new Date(ParseTool.parseInt(jEvent, context.getString(R.string.kStopTime)) * 1000L);
			anEvent.allowsOverride = ParseTool.parseBoolean(jEvent, "allows_override");
			loadControlArray.add(anEvent);
		}
		overrideArray = new ArrayList<LoadControlOverride>();
		JSONArray jOverrides = ParseTool.parseJSONArray(jLoadControl, "overrides");
		for (int i = 0; jOverrides != null && i < jOverrides.length(); i++)
		{
			JSONObject jOverride = jOverrides.optJSONObject(i);
			if (jOverride == null) continue;
			LoadControlOverride anOverride = new LoadControlOverride();
			anOverride.identifier = ParseTool.parseInt(jOverride, context.getString(R.string.kId));
			anOverride.overrideType = RenraRenApplication.loadControlOverrideType.assignLoadControlOverrideType(ParseTool.parseString(jOverride, context.getString(R.string.kType)));
			anOverride.startDate = new Date(ParseTool.parseInt(jOverride, context.getString(R.string.kStartTime)) * 1000L);
			anOverride.stopDate = new Date(ParseTool.parseInt(jOverride, context.getString(R.string.kStopTime)) * 1000L);
			anOverride.username = ParseTool.parseString(jOverride, context.getString(R.string.kName));
			anOverride.removable = ParseTool.parseBoolean(jOverride, "removable");
			overrideArray.add(anOverride);
		}
	}
	
	/**
	 * The override running now, else the first one, else null.
	 */
	public LoadControlOverride getCurrentLoadControlOverride()
	{
		Date now = new Date();
		for (int i = 0; i < overrideArray.size(); i++)
		{
			LoadControlOverride anOverride = overrideArray.get(i);
			if (!now.before(anOverride.startDate) && (anOverride.stopDate == null || now.before(anOverride.stopDate)))
			{
				return anOverride;
			}
		}
		if (overrideArray.size() > 0)
		{
			return overrideArray.get(0);
		}
		return null;
	}
	
	// old API (XML)
	
	/**
	 * Downloads the XML reply of an old-API request and parses it. A pivot's fast reading is
	 * announced here, after its subclasses have read it.
	 */
	public void assignParametersFromRequest(String url, requestType type)
	{
		String xmlString = XMLParser.getXmlFromUrl(url, context);
		assignParametersFromXML(xmlString, type);
		if (xmlString != null && type == requestType.FAST_READING_REQUEST && isPivotController())
		{
			Intent aIntent = new Intent(context.getString(R.string.kFastReadingBroadcast));
			aIntent.putExtra("groupNumber", groupNumber);
			aIntent.putExtra("identifier", identifier);
			LocalBroadcastManager.getInstance(context).sendBroadcast(aIntent);
		}
	}
	
	/**
	 * The old-API replies no subclass handles: readings and main config go tag by tag to the
	 * assign...Element methods, notes are read, and a send's kReturnedStatus (1 = good) is
	 * broadcast like a new-API command response.
	 */
	public void assignParametersFromXML(String response, requestType type)
	{
		int responseBroadcast = -1;
		switch (type)
		{
			case FAST_READING_REQUEST:
			{
				if (response == null) return;
				if (requestType.shouldParseWithParentTags(type, unitType))
				{
					tempFastReadingValues = parseWithParentTags(response);
				}
				else
				{
					tempFastReadingValues = parseTags(response);
				}
				Object[] keys = tempFastReadingValues.keySet().toArray();
				for (int i = 0; i < keys.length; i++)
				{
					String key = removeParentTagsFromKey((String)keys[i]);
					if (key != null)
					{
						assignFastReadingElement(key, tempFastReadingValues.get(keys[i]));
					}
				}
				dataIsAvailable = true;
				break;
			}
			case LONG_READING_REQUEST:
			{
				if (response == null) return;
				tempLongReadingValues = parseTags(response);
				for (String key : tempLongReadingValues.keySet())
				{
					assignLongReadingElement(key, tempLongReadingValues.get(key));
				}
				break;
			}
			case MAIN_CONFIG_REQUEST:
			{
				if (response == null) return;
				tempMainConfigValues = parseTags(response);
				for (String key : tempMainConfigValues.keySet())
				{
					assignMainConfigElement(key, tempMainConfigValues.get(key));
				}
				Intent aIntent = new Intent(context.getString(R.string.kMainConfigBroadcast));
				aIntent.putExtra("identifier", identifier);
				LocalBroadcastManager.getInstance(context).sendBroadcast(aIntent);
				break;
			}
			case NOTES_REQUEST:
			{
				Document doc = (response == null) ? null : XMLParser.getDomElement(response);
				if (doc == null) return;
				assignNotes(doc.getDocumentElement());
				Intent aIntent = new Intent(context.getString(R.string.kNotesBroadcast));
				aIntent.putExtra("identifier", identifier);
				LocalBroadcastManager.getInstance(context).sendBroadcast(aIntent);
				break;
			}
			case DATA_REQUEST:
			{
				if (response == null) return;
				assignData(response, 0);
				Intent aIntent = new Intent(context.getString(R.string.kDataDownloadedBroadcast));
				LocalBroadcastManager.getInstance(context).sendBroadcast(aIntent);
				break;
			}
			case SEND_COMMAND_REQUEST:
				responseBroadcast = R.string.kCommandBroadcast;
				break;
			case SEND_READING_REQUEST:
				responseBroadcast = R.string.kReadingRequestBroadcast;
				break;
			default:
				break;
		}
		
		if (responseBroadcast != -1)
		{
			int returned = 0;
			Document doc = (response == null) ? null : XMLParser.getDomElement(response);
			if (doc != null)
			{
				try
				{
					returned = Integer.parseInt(XMLParser.getValue(doc.getDocumentElement(), context.getString(R.string.kReturnedStatus)));
				}
				catch (NumberFormatException e) {}
			}
			boolean commandOK = (returned == 1);
			assignCommandResult(commandOK);
			broadcastCommandResult(responseBroadcast, commandOK, null);
		}
	}
	
	/**
	 * Every element with text, by tag name. A repeated tag keeps its last value.
	 */
	public HashMap<String, String> parseTags(String xml)
	{
		return removeParentTags(parseWithParentTags(xml));
	}
	
	/**
	 * Every element with text, keyed by its parents' tags and its own (the root left out) and the
	 * count of earlier elements on the same path: the second <cmd> in <lastcmds> is
	 * "lastcmds:cmd:1".
	 */
	public HashMap<String, String> parseWithParentTags(String xml)
	{
		HashMap<String, String> values = new HashMap<String, String>();
		HashMap<String, Integer> pathCounts = new HashMap<String, Integer>();
		ArrayList<String> path = new ArrayList<String>();
		ArrayList<Boolean> hasChildren = new ArrayList<Boolean>();
		String text = "";
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(xml));
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				if (eventType == XmlPullParser.START_TAG)
				{
					if (hasChildren.size() > 0)
					{
						hasChildren.set(hasChildren.size() - 1, true);
					}
					path.add(xpp.getName());
					hasChildren.add(false);
					text = "";
				}
				else if (eventType == XmlPullParser.TEXT)
				{
					text += xpp.getText();
				}
				else if (eventType == XmlPullParser.END_TAG)
				{
					if (!hasChildren.get(hasChildren.size() - 1) && path.size() > 1)
					{
						String pathKey = TextUtils.join(":", path.subList(1, path.size()));
						Integer count = pathCounts.get(pathKey);
						count = (count == null) ? 0 : count;
						pathCounts.put(pathKey, count + 1);
						values.put(pathKey + ":" + count, text.trim());
					}
					path.remove(path.size() - 1);
					hasChildren.remove(hasChildren.size() - 1);
					text = "";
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
		return values;
	}
	
	/**
	 * The element's own tag: "lastcmds:cmd:1" gives "cmd". Null when nothing but numbers is left.
	 */
	public String removeParentTagsFromKey(String key)
	{
		String[] parts = key.split(":");
		for (int i = parts.length - 1; i >= 0; i--)
		{
			if (!parts[i].matches("\\d*"))
			{
				return parts[i];
			}
		}
		return null;
	}
	
	public HashMap<String, String> removeParentTags(HashMap<String, String> values)
	{
		HashMap<String, String> newValues = new HashMap<String, String>();
		for (String key : values.keySet())
		{
			String tag = removeParentTagsFromKey(key);
			if (tag != null)
			{
				newValues.put(tag, values.get(key));
			}
		}
		return newValues;
	}
	
	/**
	 * The value whose key holds subKey as whole ":"-separated parts ("cmd:1" matches
	 * "lastcmds:cmd:1" but "endgun" does not match "endgun2:0"), or null.
	 */
	public String getValueForSubstringKey(HashMap<String, String> values, String subKey)
	{
		if (values == null || subKey == null)
		{
			return null;
		}
		String wrappedKey = ":" + subKey + ":";
		for (String key : values.keySet())
		{
			if ((":" + key + ":").contains(wrappedKey))
			{
				return values.get(key);
			}
		}
		return null;
	}
	
	/**
	 * Returns true when the tag was consumed.
	 */
	public boolean assignFastReadingElement(String tagName, String value)
	{
		return assignCommonElement(tagName, value);
	}
	public boolean assignLongReadingElement(String tagName, String value)
	{
		return assignCommonElement(tagName, value);
	}
	public boolean assignMainConfigElement(String tagName, String value)
	{
		if (tagName.equals(context.getString(R.string.kAlias)))
		{
			alias = value;
			return true;
		}
		return false;
	}
	
	/**
	 * Tags every old-API reading shares.
	 */
	private boolean assignCommonElement(String tagName, String value)
	{
		if (tagName.equals(context.getString(R.string.kSharedCtl)))
		{
			try
			{
				shared_ctl = Integer.parseInt(value);
			}
			catch (NumberFormatException e) {}
			return true;
		}
		else if (tagName.equals(context.getString(R.string.kTimestamp)))
		{
			assignLastReadingTime(value);
			return true;
		}
		else if (tagName.equals("power"))
		{
			power = RenraRenApplication.powerStatus.setStatus(value);
			return true;
		}
		else if (tagName.equals(context.getString(R.string.kBatteryVoltage)))
		{
			try
			{
				batt = Double.parseDouble(value);
			}
			catch (NumberFormatException e) {}
			return true;
		}
		return false;
	}
	
	/**
	 * The fast reading's sensors, for units that read nothing else from it.
	 */
	public void assignFastReading()
	{
		HashMap<String, String> values = removeParentTags(tempFastReadingValues);
		assignAnalogSensors(values);
		assignDigitalSensors(values);
	}
	
	/**
	 * The sensors of an old-API fast reading document.
	 */
	public void assignFastReading(Element rootElement)
	{
		assignAnalogSensors(rootElement);
		assignDigitalSensors(rootElement);
	}
	
	/**
	 * kLoadControlPrefix is "1" while the monitor is on; the option tags are "1" when set.
	 */
	public void assignLoadControlProperties(HashMap<String, String> values)
	{
		loadControlMonitorEnabled = "1".equals(getValueForSubstringKey(values, context.getString(R.string.kLoadControlPrefix)));
		loadControlRestartEnabled = "1".equals(getValueForSubstringKey(values, context.getString(R.string.kLoadControlAutoRestart)));
		ignoreTimedCommands = "1".equals(getValueForSubstringKey(values, context.getString(R.string.kLoadControlIgnoreTimedCmds)));
		loadControlAutoStop = "1".equals(getValueForSubstringKey(values, context.getString(R.string.kLoadControlAutoStop)));
	}
	
	/**
	 * The five commands of the fast reading: "lastcmds:cmd:i", "lastcmds:time:i", "lastcmds:ack:i".
	 */
	public void assignFiveCmds()
	{
		SimpleDateFormat df = readingDateFormat();
		fiveCmds = new ArrayList<Command>();
		for (int i = 0; i < 5; i++)
		{
			String commandString = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kLastCmds) + ":" + context.getString(R.string.kCommandPrefix) + ":" + i);
			if (commandString == null || commandString.equals(""))
			{
				continue;
			}
			Command newCommand = new Command();
			newCommand.text = commandString;
			try
			{
				newCommand.time = df.parse(getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kLastCmds) + ":time:" + i));
			}
			catch (ParseException | NullPointerException e) {}
			newCommand.status = getCommandStatus(getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kLastCmds) + ":ack:" + i));
			fiveCmds.add(newCommand);
		}
	}
	
	/**
	 * The five commands reply: <cmd>, <time> and <ack> elements in order.
	 */
	public void assignFiveCmds(Element rootElement)
	{
		SimpleDateFormat df = readingDateFormat();
		NodeList cmds = rootElement.getElementsByTagName(context.getString(R.string.kCommandPrefix));
		NodeList times = rootElement.getElementsByTagName("time");
		NodeList acks = rootElement.getElementsByTagName("ack");
		fiveCmds = new ArrayList<Command>();
		for (int i = 0; i < cmds.getLength() && i < 5; i++)
		{
			Command newCommand = new Command();
			newCommand.text = XMLParser.getElementValue(cmds.item(i));
			if (i < times.getLength())
			{
				try
				{
					newCommand.time = df.parse(XMLParser.getElementValue(times.item(i)));
				}
				catch (ParseException e) {}
			}
			if (i < acks.getLength())
			{
				newCommand.status = getCommandStatus(XMLParser.getElementValue(acks.item(i)));
			}
			fiveCmds.add(newCommand);
		}
	}
	
	/**
	 * The notes reply: <body>, <timestamp> and <noteby> elements in order.
	 */
	public void assignNotes(Element rootElement)
	{
		SimpleDateFormat df = readingDateFormat();
		NodeList bodies = rootElement.getElementsByTagName(context.getString(R.string.kBody));
		NodeList times = rootElement.getElementsByTagName(context.getString(R.string.kTimestamp));
		NodeList names = rootElement.getElementsByTagName(context.getString(R.string.kNoteby));
		notes = new ArrayList<Note>();
		for (int i = 0; i < bodies.getLength(); i++)
		{
			Note aNote = new Note();
			aNote.text = XMLParser.getElementValue(bodies.item(i));
			if (i < times.getLength())
			{
				try
				{
					aNote.time = df.parse(XMLParser.getElementValue(times.item(i)));
				}
				catch (ParseException e) {}
			}
			if (i < names.getLength())
			{
				aNote.name = XMLParser.getElementValue(names.item(i));
			}
			notes.add(aNote);
		}
	}
	
	// sensors
	
	public RenraRenApplication.analogSensorType assignAnalogSensorType(int sensorType)
	{
		return RenraRenApplication.analogSensorType.setType(sensorType);
	}
	public RenraRenApplication.digitalSensorType assignDigitalSensorType(Integer sensorType)
	{
		return RenraRenApplication.digitalSensorType.setType(sensorType);
	}
	
	public void assignAnalogSensors(Element element)
	{
		assignAnalogSensors(getChildValues(element));
	}
	public void assignDigitalSensors(Element element)
	{
		assignDigitalSensors(getChildValues(element));
	}
	private HashMap<String, String> getChildValues(Element element)
	{
		HashMap<String, String> values = new HashMap<String, String>();
		NodeList children = element.getElementsByTagName("*");
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			values.put(child.getNodeName(), XMLParser.getElementValue(child));
		}
		return values;
	}
	
	/**
	 * One sensor per analog input from "an" + n + "sel" (type), "val", "alias", "trlo" and "trhi".
	 * A tank monitor's value is "temperature,depth,gallons", a PK ultrasonic's "level,colour" (the
	 * colour kept in optionalValues[1]); other values are the leading number. The unit gets the
	 * array once it is filled, as the screens read it while a request's thread assigns it.
	 */
	public void assignAnalogSensors(HashMap<String, String> values)
	{
		AnalogSensor[] sensors = new AnalogSensor[numAnalogInputs];
		for (int i = 0; i < numAnalogInputs; i++)
		{
			String prefix = "an" + (i + 1);
			AnalogSensor aSensor = new AnalogSensor(context, i + 1);
			aSensor.type = assignAnalogSensorType(parseInt(getValueForSubstringKey(values, prefix + "sel")));
			String aValue = getValueForSubstringKey(values, prefix + "val");
			if (aValue != null && !aValue.equals(""))
			{
				if (aSensor.type == RenraRenApplication.analogSensorType.ANALOG_TANK_MONITOR || aSensor.type == RenraRenApplication.analogSensorType.ANALOG_ROCHESTER_R3D)
				{
					String[] valueArray = aValue.split(",");
					aSensor.currentValues = new double[3];
					for (int j = 0; j < valueArray.length && j < 3; j++)
					{
						aSensor.currentValues[j] = parseDouble(valueArray[j]);
					}
				}
				else if (aSensor.type == RenraRenApplication.analogSensorType.ANALOG_PK_ULTRASONIC)
				{
					aSensor.optionalValues = aValue.split(",");
					aSensor.currentValues[0] = parseDouble((String)aSensor.optionalValues[0]);
				}
				else
				{
					aSensor.currentValues[0] = parseDouble(aValue.trim().split(" ")[0]);
				}
			}
			String aLabel = getValueForSubstringKey(values, prefix + "alias");
			if (aLabel != null && !aLabel.equals(""))
			{
				aSensor.alias = aLabel;
			}
			String trigLo = getValueForSubstringKey(values, prefix + "trlo");
			if (trigLo != null && !trigLo.equals(""))
			{
				aSensor.lowTrigger = parseDouble(trigLo);
			}
			String trigHi = getValueForSubstringKey(values, prefix + "trhi");
			if (trigHi != null && !trigHi.equals(""))
			{
				aSensor.highTrigger = parseDouble(trigHi);
			}
			sensors[i] = aSensor;
		}
		analogSensors = sensors;
	}
	
	/**
	 * One sensor per digital input from "dig" + n + "sel" (type), the value "dig" + n, "alias" and "unit"
	 * (a flow meter's unit, kept under unitKey). The array is the unit's once filled, as the analog one.
	 */
	public void assignDigitalSensors(HashMap<String, String> values)
	{
		DigitalSensor[] sensors = new DigitalSensor[numDigitalInputs];
		for (int i = 0; i < numDigitalInputs; i++)
		{
			String prefix = "dig" + (i + 1);
			RenraRenApplication.digitalSensorType selectedType = assignDigitalSensorType(parseInt(getValueForSubstringKey(values, prefix + "sel")));
			DigitalSensor aSensor;
			if (selectedType == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER)
			{
				aSensor = new FlowMeter(context, i + 1);
			}
			else
			{
				aSensor = new DigitalSensor(context, i + 1);
			}
			aSensor.setType(selectedType);
			String aValue = getValueForSubstringKey(values, prefix);
			if (aValue != null && !aValue.equals(""))
			{
				aSensor.currentValues[0] = parseDouble(aValue.trim().split(" ")[0]);
			}
			String aLabel = getValueForSubstringKey(values, prefix + "alias");
			if (aLabel != null && !aLabel.equals(""))
			{
				aSensor.alias = aLabel;
			}
			String aUnit = getValueForSubstringKey(values, prefix + "unit");
			if (aUnit != null && !aUnit.equals(""))
			{
				aSensor.optionalValuesDictionary.put(context.getString(R.string.unitKey), aUnit);
			}
			sensors[i] = aSensor;
		}
		digitalSensors = sensors;
	}
	
	private static int parseInt(String value)
	{
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException | NullPointerException e)
		{
			return 0;
		}
	}
	private static double parseDouble(String value)
	{
		try
		{
			return Double.parseDouble(value.trim());
		}
		catch (NumberFormatException | NullPointerException e)
		{
			return 0.0;
		}
	}
	
	public int getNumAnalogInputs() { return numAnalogInputs; }
	public int getNumDigitalInputs() { return numDigitalInputs; }
	
	/**
	 * Inputs with a sensor set (not ANALOG_NONE).
	 */
	public int getNumAnalogSensors()
	{
		int count = 0;
		for (int i = 0; i < analogSensors.length; i++)
		{
			if (analogSensors[i] != null && analogSensors[i].type != RenraRenApplication.analogSensorType.ANALOG_NONE) count++;
		}
		return count;
	}
	public int getNumDigitalSensors()
	{
		int count = 0;
		for (int i = 0; i < digitalSensors.length; i++)
		{
			if (digitalSensors[i] != null && digitalSensors[i].type != RenraRenApplication.digitalSensorType.DIGITAL_NONE) count++;
		}
		return count;
	}
	public int getNumAttachedSensors()
	{
		return getNumAnalogSensors() + getNumDigitalSensors();
	}
	
	/**
	 * One glance entry per attached sensor: "text" is its alias and value, "image" its drawable id.
	 */
	public ArrayList<HashMap<String, String>> getGlanceViewSensorData()
	{
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		ArrayList<Sensor> sensors = new ArrayList<Sensor>();
		for (int i = 0; i < analogSensors.length; i++)
		{
			if (analogSensors[i] != null && analogSensors[i].type != RenraRenApplication.analogSensorType.ANALOG_NONE) sensors.add(analogSensors[i]);
		}
		for (int i = 0; i < digitalSensors.length; i++)
		{
			if (digitalSensors[i] != null && digitalSensors[i].type != RenraRenApplication.digitalSensorType.DIGITAL_NONE) sensors.add(digitalSensors[i]);
		}
		for (int i = 0; i < sensors.size(); i++)
		{
			Sensor aSensor = sensors.get(i);
			HashMap<String, String> item = new HashMap<String, String>();
			aSensor.preferredMeasurementType = (shouldDisplayMetricUnits()) ? RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC : RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH;
			item.put("text", aSensor.alias + ": " + aSensor.getCurrentValueString(context, 0) + aSensor.getMeasurementUnitString(context, 0));
			item.put("image", String.valueOf(aSensor.getSensorImageResource()));
			result.add(item);
		}
		return result;
	}
	
	/**
	 * A tipping bucket's current, today's or yesterday's rain for map layers 1 to 3, else null.
	 */
	public String getRainAccessoryText(int layerSelection, boolean shouldShowMeasurementUnit)
	{
		if (layerSelection < 1 || layerSelection > 3)
		{
			return null;
		}
		for (int i = 0; i < digitalSensors.length; i++)
		{
			DigitalSensor aSensor = digitalSensors[i];
			if (aSensor != null && aSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET && aSensor.currentValues.length >= layerSelection)
			{
				String text = aSensor.getCurrentValueString(context, layerSelection - 1);
				if (shouldShowMeasurementUnit)
				{
					text += aSensor.getMeasurementUnitString(context, layerSelection - 1);
				}
				return text;
			}
		}
		return null;
	}
	
	// relays
	
	/**
	 * A relay's rate is kept in gallons per hour and shown in cubic metres per hour when metric
	 * units are on.
	 */
	public double getRelayRate(Relay thisRelay)
	{
		if (shouldDisplayMetricUnits())
		{
			return RenraRenApplication.convertValue(thisRelay.rate, RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPH, RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR);
		}
		return thisRelay.rate;
	}
	public void setRelayRateValue(Relay thisRelay, double rate)
	{
		if (shouldDisplayMetricUnits())
		{
			rate = RenraRenApplication.convertValue(rate, RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR, RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPH);
		}
		thisRelay.rate = rate;
	}
	
	public Relay getRelayByNumber(int number)
	{
		switch (number)
		{
			case 1: return relay1;
			case 2: return relay2;
			default: return null;
		}
	}
	
	/**
	 * Enabled relays that the user switches (RELAY_CONTROL_OTHER).
	 */
	public int getNumEnabledRelays()
	{
		int count = 0;
		if (!relay1.disabledFlag && relay1.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER) count++;
		if (!relay2.disabledFlag && relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER) count++;
		return count;
	}
	
	public boolean allowsControlOfRelay(int relayNum)
	{
		Relay thisRelay = getRelayByNumber(relayNum);
		return allowsControl() && thisRelay != null && !thisRelay.disabledFlag;
	}
	
	// timed commands
	
	public TimedCommand getTimedCommandById(int commandIdentifier)
	{
		for (int i = 0; i < timedCommands.size(); i++)
		{
			if (timedCommands.get(i).identifier == commandIdentifier)
			{
				return timedCommands.get(i);
			}
		}
		return null;
	}
	
	/**
	 * A one-time command runs at its time. A recurring one runs at its hour and minute on the next
	 * of its days (today counts while the time is still ahead), in the unit's timezone.
	 */
	public Date getNextExecutionTimeForCommand(TimedCommand thisCommand)
	{
		if (thisCommand.time == null)
		{
			return new Date();
		}
		if (thisCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE || thisCommand.days == 0)
		{
			return thisCommand.time;
		}
		Calendar commandCal = Calendar.getInstance(timezone);
		commandCal.setTime(thisCommand.time);
		Calendar nextCal = Calendar.getInstance(timezone);
		nextCal.set(Calendar.HOUR_OF_DAY, commandCal.get(Calendar.HOUR_OF_DAY));
		nextCal.set(Calendar.MINUTE, commandCal.get(Calendar.MINUTE));
		nextCal.set(Calendar.SECOND, 0);
		nextCal.set(Calendar.MILLISECOND, 0);
		Date now = new Date();
		for (int i = 0; i < 8; i++)
		{
			// Calendar.SUNDAY is 1 and the weekday bits start with Sunday at 1.
			int dayBit = 1 << (nextCal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
			if ((thisCommand.days & dayBit) != 0 && nextCal.getTime().after(now))
			{
				break;
			}
			nextCal.add(Calendar.DATE, 1);
		}
		return nextCal.getTime();
	}
	
	// display
	
	/**
	 * pressure is already in the display unit (bar when metric, PSI otherwise).
	 */
	public String getPressureString(double pressure)
	{
		DecimalFormat df = new DecimalFormat("0.0");
		if (shouldDisplayMetricUnits())
		{
			return df.format(pressure) + " " + RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(context).trim();
		}
		return df.format(pressure) + " " + RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(context).trim();
	}
	
	/**
	 * A level in inches, shown in centimetres when metric units are on.
	 */
	public String getMetricConvertedValue(double inches)
	{
		DecimalFormat df = new DecimalFormat("0.0");
		if (shouldDisplayMetricUnits())
		{
			return df.format(RenraRenApplication.convertValue(inches, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETER));
		}
		return df.format(inches);
	}
	
	public int getImageForBatteryVoltage()
	{
		return R.drawable.fullbattery;
	}
	public int getImageForSignalStrength()
	{
		return R.drawable.fullsignal;
	}
	
	/**
	 * Units without a glance graphic of their own leave the view empty.
	 */
	public void drawGlanceGraphic(View view, Canvas canvas)
	{
	}
	
	/**
	 * Units without PK ultrasonic drawing use their glance graphic.
	 */
	public void drawPKGlanceGraphic(View view, Canvas canvas, int dropResourceId)
	{
		drawGlanceGraphic(view, canvas);
	}
	
	public ArrayList<Integer> getNavigationItems(boolean isSmallScreen)
	{
		ArrayList<Integer> supportedNavigationItems = new ArrayList<Integer>();
		supportedNavigationItems.add(R.string.kUnitInfoSection);
		return supportedNavigationItems;
	}
	public int getDefaultNavigationItem(boolean isSmallScreen)
	{
		return R.string.kUnitInfoSection;
	}
	
	// map
	
	public double getMinLatitude() { return latitude; }
	public double getMaxLatitude() { return latitude; }
	public double getMinLongitude() { return longitude; }
	public double getMaxLongitude() { return longitude; }
	
	public Location getPinLocation()
	{
		Location location = new Location("");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}
	public Location getOverlayLocation()
	{
		return getPinLocation();
	}
	public Location getAccessoryLocation(RenraRenApplication.cardinalDirection direction)
	{
		return getPinLocation();
	}
	
	/**
	 * Custom pins show from the world view up to the zoom where the unit's own graphic takes over.
	 * A negative zoom (pins turned off) shows none.
	 */
	public boolean shouldShowMarkerForZoomLevel(double zoom)
	{
		return zoom >= 0 && zoom <= RenraRenApplication.MAP_GRAPHIC_TRANSPARENCY_ZOOM;
	}
	
	public BitmapDescriptor getMarkerIcon(double zoom, String text)
	{
		return getMarkerIcon(text);
	}
	/**
	 * The plain red pin; pivots and serial units draw their own.
	 */
	public BitmapDescriptor getMarkerIcon(String text)
	{
		float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RenraRenApplication.MAP_MARKER_HEIGHT_DEFAULT, context.getResources().getDisplayMetrics());
		return BitmapDescriptorFactory.fromBitmap(getScaledBitmap(R.drawable.default_map_marker_red, height));
	}
	public BitmapDescriptor getMarkerIcon()
	{
		return getMarkerIcon(null);
	}
	
	/**
	 * The drawable scaled to height pixels, keeping its shape.
	 */
	public Bitmap getScaledBitmap(int resource, double height)
	{
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resource);
		int newHeight = Math.max(1, (int)height);
		int newWidth = Math.max(1, (int)(height * bitmap.getWidth() / Math.max(1, bitmap.getHeight())));
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}
	
	/**
	 * The text alone on a blue label, for a pin that is not drawn.
	 */
	public BitmapDescriptor getMarkerAccessory(String text)
	{
		float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RenraRenApplication.MAP_MARKER_HEIGHT_ACCESSORY, context.getResources().getDisplayMetrics());
		Paint white = new Paint();
		white.setFlags(Paint.ANTI_ALIAS_FLAG);
		white.setColor(Color.WHITE);
		white.setTextAlign(Paint.Align.CENTER);
		white.setTextSize(height * 0.7f);
		int width = (int)(white.measureText(text) + height);
		Bitmap bitmap = Bitmap.createBitmap(width, (int)height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(context.getResources().getColor(R.color.agsense_pump_blue_color));
		canvas.drawText(text, width / 2.0f, height * 0.75f, white);
		return BitmapDescriptorFactory.fromBitmap(bitmap);
	}
	
	/**
	 * Metres to each unit of the group, in the group's order; the unit itself is infinitely far.
	 */
	public ArrayList<Double> distanceToGroupMembers(UnitGroup group)
	{
		ArrayList<Double> distances = new ArrayList<Double>();
		float[] results = new float[1];
		for (int i = 0; i < group.units.size(); i++)
		{
			Unit otherUnit = group.units.get(i);
			if (otherUnit.identifier == identifier)
			{
				distances.add(Double.MAX_VALUE);
				continue;
			}
			Location.distanceBetween(latitude, longitude, otherUnit.latitude, otherUnit.longitude, results);
			distances.add((double)results[0]);
		}
		return distances;
	}
	
	// weather
	
	/**
	 * The current conditions in the weather cell reply (current_*, forecast_*, past_*).
	 */
	public void assignWeatherData(JSONObject jWeather)
	{
		weatherData.downloadTime = new Date();
		weatherData.locationName = ParseTool.parseString(jWeather, "location_name", alias);
		weatherData.currentTemp = ParseTool.parseDouble(jWeather, "current_temp");
		weatherData.currentWindSpeed = ParseTool.parseDouble(jWeather, "current_wind_speed");
		weatherData.currentWindDirection = ParseTool.parseDouble(jWeather, "current_wind_direction");
		weatherData.currentClimateState = RenraRenApplication.climateType.assignClimateType(ParseTool.parseInt(jWeather, "current_climate"));
		weatherData.forecastPrecipChance = ParseTool.parseInt(jWeather, "forecast_precip_chance");
		weatherData.forecastPrecipAmount = ParseTool.parseDouble(jWeather, "forecast_precip_amount");
		weatherData.forecastTempHigh = ParseTool.parseDouble(jWeather, "forecast_temp_high");
		weatherData.forecastTempLow = ParseTool.parseDouble(jWeather, "forecast_temp_low");
		weatherData.pastPrecipDay = ParseTool.parseDouble(jWeather, "past_precip_day");
		weatherData.pastPrecipYear = ParseTool.parseDouble(jWeather, "past_precip_year");
		weatherData.pastIrrigatedDay = ParseTool.parseDouble(jWeather, "past_irrigated_day");
		weatherData.pastIrrigatedYear = ParseTool.parseDouble(jWeather, "past_irrigated_year");
		weatherData.pastBucketDay = ParseTool.parseDouble(jWeather, "past_bucket_day");
		weatherData.pastBucketYear = ParseTool.parseDouble(jWeather, "past_bucket_year");
		weatherData.yearlyAllocation = ParseTool.parseInt(jWeather, "yearly_allocation");
	}
	
	/**
	 * The next 24 hours: "hourly_forecast" entries in hour order after the current conditions.
	 */
	public void assignHourWeatherData(JSONObject jWeather)
	{
		weatherData.currentHourTemp = ParseTool.parseDouble(jWeather, "current_temp");
		weatherData.currentHourWindSpeed = ParseTool.parseDouble(jWeather, "current_wind_speed");
		weatherData.currentHourWindDirection = ParseTool.parseDouble(jWeather, "current_wind_direction");
		weatherData.currentHourClimateState = RenraRenApplication.climateType.assignClimateType(ParseTool.parseInt(jWeather, "current_climate"));
		weatherData.initializeHourlyForecastArray();
		assignForecasts(ParseTool.parseJSONArray(jWeather, "hourly_forecast"), weatherData.hourlyForecastArray);
	}
	public void assignDayWeatherData(JSONObject jWeather)
	{
		weatherData.initializeDailyForecastArray();
		assignForecasts(ParseTool.parseJSONArray(jWeather, "daily_forecast"), weatherData.dailyForecastArray);
	}
	private void assignForecasts(JSONArray jForecasts, ArrayList<WeatherForecast> forecasts)
	{
		for (int i = 0; jForecasts != null && i < jForecasts.length() && i < forecasts.size(); i++)
		{
			JSONObject jForecast = jForecasts.optJSONObject(i);
			WeatherForecast forecast = forecasts.get(i);
			forecast.forecastClimateState = RenraRenApplication.climateType.assignClimateType(ParseTool.parseInt(jForecast, "forecast_climate"));
			forecast.forecastPrecipChance = ParseTool.parseInt(jForecast, "forecast_precip_chance");
			forecast.forecastPrecipAmount = ParseTool.parseDouble(jForecast, "forecast_precip_amount");
			forecast.forecastTempHigh = ParseTool.parseDouble(jForecast, "forecast_temp_high");
			forecast.forecastTempLow = ParseTool.parseDouble(jForecast, "forecast_temp_low");
			forecast.forecastTempAverage = ParseTool.parseDouble(jForecast, "forecast_temp_avg");
			forecast.forecastWindSpeed = ParseTool.parseDouble(jForecast, "forecast_wind_speed");
		}
	}
	
	// graph data
	
	/**
	 * Graph reply: kList: [{kName, kType (0 sensors, 1 soil sensors, 2 grain bin), kTimestamp:
	 * ["MM/dd/yy HH:mm:ss", ...], kSensors: [{kName, kSel, kType (data line type number), kValues:
	 * [numbers, one per time]}]}]. A cable's groups are named after the cable. A group already in
	 * data gets the new range merged in.
	 */
	public void assignNewAPIGraphData(JSONObject jData, int cableNum)
	{
		JSONArray jGroups = ParseTool.parseJSONArray(jData, context.getString(R.string.kList));
		if (jGroups == null)
		{
			return;
		}
		SimpleDateFormat df = readingDateFormat();
		int[] lineColors = {R.color.agsense_pump_blue_color, R.color.agsense_alert_red, R.color.agsense_green, R.color.agsense_alert_yellow, R.color.agsense_dark_text_color, R.color.agsense_alert_gray};
		for (int g = 0; g < jGroups.length(); g++)
		{
			JSONObject jGroup = jGroups.optJSONObject(g);
			if (jGroup == null) continue;
			int groupType = ParseTool.parseInt(jGroup, context.getString(R.string.kType));
			if (cableNum > 0) groupType = RenraRenApplication.dataGroupType.DATAGROUP_GRAIN_BIN.ordinal();
			DataGroup newGroup = new DataGroup(context, RenraRenApplication.dataGroupType.values()[Math.min(groupType, 2)]);
			if (cableNum > 0)
				newGroup.title = context.getString(R.string.cable) + " " + cableNum;
			else if (!jGroup.isNull(context.getString(R.string.kName)))
				newGroup.title = ParseTool.parseString(jGroup, context.getString(R.string.kName));
			
			JSONArray jTimes = ParseTool.parseJSONArray(jGroup, context.getString(R.string.kTimestamp));
			int numTimes = (jTimes == null) ? 0 : jTimes.length();
			newGroup.times = new DataLine();
			newGroup.times.type = RenraRenApplication.dataLineType.DATALINE_TIME;
			newGroup.times.values = new Object[numTimes];
			newGroup.times.xids = new int[numTimes];
			for (int t = 0; t < numTimes; t++)
			{
				try
				{
					newGroup.times.values[t] = df.parse(jTimes.optString(t));
				}
				catch (ParseException e)
				{
					newGroup.times.values[t] = new Date(0);
				}
				newGroup.times.xids[t] = t;
			}
			newGroup.barTimes = newGroup.times;
			
			JSONArray jLines = ParseTool.parseJSONArray(jGroup, context.getString(R.string.kSensors));
			for (int l = 0; jLines != null && l < jLines.length(); l++)
			{
				JSONObject jLine = jLines.optJSONObject(l);
				if (jLine == null) continue;
				DataLine aLine = new DataLine();
				aLine.title = ParseTool.parseString(jLine, context.getString(R.string.kName));
				aLine.sen = ParseTool.parseString(jLine, context.getString(R.string.kSel));
				aLine.type = RenraRenApplication.dataLineType.values()[ParseTool.parseInt(jLine, context.getString(R.string.kType), RenraRenApplication.dataLineType.DATALINE_OTHER.ordinal())];
				aLine.gid = l;
				aLine.color = context.getResources().getColor(lineColors[l % lineColors.length]);
				aLine.xids = newGroup.times.xids;
				JSONArray jValues = ParseTool.parseJSONArray(jLine, context.getString(R.string.kValues));
				aLine.values = new Object[numTimes];
				for (int t = 0; t < numTimes; t++)
				{
					aLine.values[t] = (jValues == null) ? 0.0 : jValues.optDouble(t, 0.0);
				}
				newGroup.insertDataLine(aLine);
				newGroup.selectedLines.add(false);
			}
			
			DataGroup oldGroup = getDataGroupByTitle(newGroup.title);
			if (oldGroup != null && oldGroup.times != null && oldGroup.times.values.length > 0)
			{
				oldGroup.mergeDataFromGroup(newGroup);
			}
			else
			{
				if (oldGroup != null) data.remove(oldGroup);
				newGroup.index = data.size();
				data.add(newGroup);
			}
		}
	}
	
	/**
	 * The old XML graph reply: <timestamp> elements, then <sensors> elements each with a <name> and
	 * comma-separated <values>.
	 */
	public void assignData(String xml, int cableNum)
	{
		Document doc = XMLParser.getDomElement(xml);
		if (doc == null)
		{
			return;
		}
		try
		{
			JSONObject jGroup = new JSONObject();
			JSONArray jTimes = new JSONArray();
			NodeList times = doc.getElementsByTagName(context.getString(R.string.kTimestamp));
			for (int i = 0; i < times.getLength(); i++)
			{
				jTimes.put(XMLParser.getElementValue(times.item(i)));
			}
			jGroup.put(context.getString(R.string.kTimestamp), jTimes);
			JSONArray jLines = new JSONArray();
			NodeList sensors = doc.getElementsByTagName(context.getString(R.string.kSensors));
			for (int i = 0; i < sensors.getLength(); i++)
			{
				Element sensor = (Element)sensors.item(i);
				JSONObject jLine = new JSONObject();
				jLine.put(context.getString(R.string.kName), XMLParser.getValue(sensor, context.getString(R.string.kName)));
				JSONArray jValues = new JSONArray();
				String[] values = XMLParser.getValue(sensor, context.getString(R.string.kValues)).split(",");
				for (int j = 0; j < values.length; j++)
				{
					jValues.put(parseDouble(values[j]));
				}
				jLine.put(context.getString(R.string.kValues), jValues);
				jLines.put(jLine);
			}
			jGroup.put(context.getString(R.string.kSensors), jLines);
			JSONObject jData = new JSONObject();
			jData.put(context.getString(R.string.kList), new JSONArray().put(jGroup));
			assignNewAPIGraphData(jData, cableNum);
		}
		catch (JSONException e) {}
	}
	
	/**
	 * Titles of the downloaded groups, cables left out (SerialUnit adds those).
	 */
	public ArrayList<String> getDataGroupTitles()
	{
		ArrayList<String> titles = new ArrayList<String>();
		for (int i = 0; i < data.size(); i++)
		{
			if (data.get(i).type != RenraRenApplication.dataGroupType.DATAGROUP_GRAIN_BIN)
			{
				titles.add(data.get(i).title);
			}
		}
		return titles;
	}
	public DataGroup getDataGroupByTitle(String title)
	{
		for (int i = 0; i < data.size(); i++)
		{
			if (data.get(i).title != null && data.get(i).title.equals(title))
			{
				return data.get(i);
			}
		}
		return null;
	}
	public DataGroup getDefaultDataGroup()
	{
		if (data.size() == 0)
		{
			return null;
		}
		return data.get(0);
	}
	
	public boolean canShowBarGraphForDataGroup(DataGroup dataGroup)
	{
		ArrayList<DataLine> lines = dataGroup.getSelectedDataLines();
		for (int i = 0; i < lines.size(); i++)
		{
			if (lines.get(i).containsBarGraphData())
			{
				return true;
			}
		}
		return false;
	}
	public RenraRenApplication.dataPlotType getDefaultPlotTypeForDataGroup(DataGroup dataGroup)
	{
		if (dataGroup.type == RenraRenApplication.dataGroupType.DATAGROUP_SOIL_SENSORS)
		{
			return currentSoilPlotType;
		}
		return dataGroup.getDefaultDataPlotType();
	}
	public boolean shouldPlotInvertedForDataGroup(DataGroup dataGroup)
	{
		return false;
	}
	public String getGraphTitleForDataGroup(DataGroup dataGroup, RenraRenApplication.dataPlotType plotType, RenraRenApplication.dateRangeType dateRange)
	{
		return dataGroup.title;
	}
	public RenraRenApplication.measurementType getMeasurementTypeForDataLine(DataLine thisLine)
	{
		return thisLine.getMeasurementType();
	}
	
	/**
	 * The line's title with its unit, e.g. "Pressure (PSI)".
	 */
	public String getLongTitleForDataLine(DataLine thisLine, DataGroup thisDataGroup)
	{
		String unit = getUnitStringForDataLine(thisLine);
		if (unit.equals(""))
		{
			return thisLine.title;
		}
		return thisLine.title + " (" + unit + ")";
	}
	private String getUnitStringForDataLine(DataLine thisLine)
	{
		if (shouldDisplayMetricUnits())
		{
			RenraRenApplication.metricUnitType metricUnit = thisLine.getMetricMeasurementUnitType();
			return (metricUnit == null) ? "" : metricUnit.toString(context).trim();
		}
		RenraRenApplication.englishUnitType englishUnit = thisLine.getMeasurementUnitType();
		return (englishUnit == null) ? "" : englishUnit.toString(context).trim();
	}
	
	/**
	 * The first selected line's measurement with its unit.
	 */
	public String getMeasurementStringForDataGroup(DataGroup dataGroup, RenraRenApplication.dataPlotType plotType)
	{
		ArrayList<DataLine> lines = dataGroup.getSelectedDataLines();
		if (lines.size() == 0)
		{
			return "";
		}
		String theString = getMeasurementTypeForDataLine(lines.get(0)).toString(context);
		String unit = getUnitStringForDataLine(lines.get(0));
		if (!unit.equals(""))
		{
			theString += " (" + unit + ")";
		}
		return theString;
	}
	
	/**
	 * Converts the convertible lines of every group to the units now chosen.
	 */
	public void checkDataMeasurementUnits()
	{
		boolean metric = shouldDisplayMetricUnits();
		for (int g = 0; g < data.size(); g++)
		{
			DataGroup aGroup = data.get(g);
			if (aGroup.hasMetricData == metric)
			{
				continue;
			}
			for (int l = 0; l < aGroup.lines.size(); l++)
			{
				DataLine aLine = aGroup.lines.get(l);
				if (!aLine.canConvertValues() || aLine.getMeasurementUnitType() == null || aLine.getMetricMeasurementUnitType() == null)
				{
					continue;
				}
				for (int v = 0; v < aLine.values.length; v++)
				{
					if (!(aLine.values[v] instanceof Double)) continue;
					double value = (Double)aLine.values[v];
					aLine.values[v] = metric ?
							RenraRenApplication.convertValue(value, aLine.getMeasurementUnitType(), aLine.getMetricMeasurementUnitType()) :
							RenraRenApplication.convertValue(value, aLine.getMetricMeasurementUnitType(), aLine.getMeasurementUnitType());
				}
			}
			aGroup.hasMetricData = metric;
		}
	}
}
