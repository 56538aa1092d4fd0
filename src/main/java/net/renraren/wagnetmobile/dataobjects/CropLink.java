/*
 * Models one CropLink field unit on top of SerialUnit, adding relays 3 to 5, a variable-frequency
 * drive, flow allotments and flow totals. One of the init methods must run first: they rebuild the
 * sensor arrays and the five Relay objects that every later parse, copy and draw step dereferences
 * without null checks. Unit state is filled either from a newer JSON payload through
 * assignNewAPILastReading, or from older XML or key/value fast readings through the
 * assignFastReading overloads. The request methods build query strings from that same state and
 * pick JSON or legacy endpoints through renrarenApp.useNewAPI. The VFD min/max fields drive a
 * clamped linear conversion between drive frequency and flow rate.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ParseException;
import android.net.Uri;
import android.view.View;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.ParseTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Relays 1 and 2 come from the superclass, and this class adds 3 to 5; relay 5 is filled from
 * monitor-relay data rather than from the main relay map.
 */
public class CropLink extends SerialUnit
{
	public Relay relay3;
	public Relay relay4;
	public Relay relay5;
	/**
	 * Gates parsing, state reading and counting of relays 3 and 4 (and relay 5 in the key/value
	 * fast reading); it is set from config JSON or from the fast-reading map before either uses
	 * it.
	 */
	public boolean hasExtraRelays;
	/**
	 * True only when the config JSON carries a non-null VFD object; reading-time frequency and
	 * flow rate are parsed only while this is set.
	 */
	public boolean hasVFD;
	/**
	 * Current drive frequency from the last reading; sendPendingCommands sends this value, rounded
	 * to a whole number, when a frequency or flow-rate command is pending.
	 */
	public double vfdFrequency;
	/**
	 * The four range fields below define the straight line used by getVFDFrequencyForFlowRate and
	 * getVFDFlowRateForFrequency; a negative minimum or a maximum below its minimum disables that
	 * conversion.
	 */
	public double vfdFrequencyMin;
	public double vfdFrequencyMax;
	public double vfdFlowRate;
	public double vfdFlowRateMin;
	public double vfdFlowRateMax;
	/**
	 * Unit label parsed from the VFD config, falling back to "gph" when the key is absent.
	 */
	public String vfdUnitString;
	/**
	 * Indexed by digital input number minus one, so slot 0 holds input 1's yearly allotment; the
	 * array has three slots whatever numDigitalInputs is set to.
	 */
	public int yearlyAllotment[] = new int[3];
	/**
	 * The three flow totals are carried across by copyPropertiesToUnit but are not parsed anywhere
	 * in this class.
	 */
	public String flowTotal1;
	public String flowTotal2;
	public String flowTotal3;
	
	/**
	 * Sets only the input counts; sensors and relays stay unset until an init method or
	 * copyPropertiesToUnit fills them, which is how copy() uses this constructor.
	 */
	public CropLink() {
		super();
		this.numAnalogInputs = RenraRenApplication.CROP_LINK_ANALOG_INPUT_SIZE;
		this.numDigitalInputs = RenraRenApplication.CROP_LINK_DIGITAL_INPUT_SIZE;
	}
	
	/**
	 * The remaining constructors hand the context and the string or JSON straight to SerialUnit
	 * and add nothing here.
	 */
	public CropLink(Context _context, String initStr)
	{
		super(_context, initStr);
	}
	
	public CropLink(String initStr)
	{
		super(initStr);
	}
	
	public CropLink(JSONObject initJSONObject)
	{
		super(initJSONObject);
	}
	public CropLink(Context _context, JSONObject initJSONObject)
	{
		super(_context, initJSONObject);
	}
	
	/**
	 * Takes the comma-separated record, with field 3 as the serial and field 6 as the bin number,
	 * then resets the CropLink-specific sensors and relays. Example: "a,b,c,SN1,d,e,7" gives
	 * serial "SN1" and a grain bin with binNum 7.
	 */
	public void initWithString(String initStr)
	{
		super.initWithString(initStr);
		String unitItems[] = initStr.split(",");
		
		// A record with fewer than four fields leaves serial as it was instead of failing.
		try
		{
			this.serial = unitItems[3];
		}	
		catch (IndexOutOfBoundsException ex)
		{
			// IndexOutOfBoundsException
		}
		
		// The index is read before the GrainBin is built, so a record with fewer than seven fields
		// throws first and leaves grainBin untouched.
		try
		{
			String binNumStr = unitItems[6];
			this.grainBin = new GrainBin();
			this.grainBin.binNum = Integer.parseInt(binNumStr);
		}	
		catch (IndexOutOfBoundsException ex)
		{
			// IndexOutOfBoundsException
		}
		
		// These assignments run after the superclass init, so they override whatever type and
		// input counts it set.
		this.unitType = RenraRenApplication.unitTypeNumber.CROP_LINK_UNIT_TYPE;
		this.numAnalogInputs = RenraRenApplication.CROP_LINK_ANALOG_INPUT_SIZE;
		this.numDigitalInputs = RenraRenApplication.CROP_LINK_DIGITAL_INPUT_SIZE;
		this.hasInputNames = true;
		
		// The sensor arrays are rebuilt from scratch, discarding any earlier sensor state; each
		// sensor is handed its zero-based index.
		this.analogSensors = new AnalogSensor[this.numAnalogInputs];
		for (int i = 0; i < this.numAnalogInputs; i++)
			this.analogSensors[i] = new AnalogSensor(this.context, i);
		
		this.digitalSensors = new DigitalSensor[this.numDigitalInputs];
		for (int i = 0; i < this.numDigitalInputs; i++)
			this.digitalSensors[i] = new DigitalSensor(this.context, i);
		
		// Fresh Relay objects replace any earlier ones, so all aliases, flags and states reset
		// here. Defaults are the localized relay title plus the number (for example the title
		// followed by " 3"), RELAY_CONTROL_OTHER, and relayNum 1 to 5, which getRelayByNumber and
		// sendRelayCommand rely on.
		this.relay1 = new Relay();
		this.relay2 = new Relay();
		this.relay3 = new Relay();
		this.relay4 = new Relay();
		this.relay5 = new Relay();
		this.relay1.alias = this.context.getResources().getString(R.string.relay_title) + " 1";
		this.relay2.alias = this.context.getResources().getString(R.string.relay_title) + " 2";
		this.relay3.alias = this.context.getResources().getString(R.string.relay_title) + " 3";
		this.relay4.alias = this.context.getResources().getString(R.string.relay_title) + " 4";
		this.relay5.alias = this.context.getResources().getString(R.string.relay_title) + " 5";
		this.relay1.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
		this.relay2.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
		this.relay3.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
		this.relay4.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
		this.relay5.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
		this.relay1.relayNum = 1;
		this.relay2.relayNum = 2;
		this.relay3.relayNum = 3;
		this.relay4.relayNum = 4;
		this.relay5.relayNum = 5;
	}
	
	/**
	 * JSON counterpart of initWithString; after the superclass parse it applies the same CropLink
	 * defaults for sensors and relays.
	 */
	public void initWithDictionary(JSONObject initDic)
	{
		super.initWithDictionary(initDic);
		
		// A parsed bin number of 0 is treated as no bin and leaves grainBin as it was; any other
		// value creates a new GrainBin.
		int binNum = ParseTool.parseInt(initDic, this.context.getString(R.string.kBinNum));
		if (binNum != 0)
		{
			this.grainBin = new GrainBin();
			this.grainBin.binNum = binNum;
		}
		
		// The steps from here match initWithString, so both init paths leave the unit in the same
		// default shape apart from serial and bin.
		this.unitType = RenraRenApplication.unitTypeNumber.CROP_LINK_UNIT_TYPE;
		this.numAnalogInputs = RenraRenApplication.CROP_LINK_ANALOG_INPUT_SIZE;
		this.numDigitalInputs = RenraRenApplication.CROP_LINK_DIGITAL_INPUT_SIZE;
		this.hasInputNames = true;
		
		this.analogSensors = new AnalogSensor[this.numAnalogInputs];
		for (int i = 0; i < this.numAnalogInputs; i++)
			this.analogSensors[i] = new AnalogSensor(this.context, i);
		
		this.digitalSensors = new DigitalSensor[this.numDigitalInputs];
		for (int i = 0; i < this.numDigitalInputs; i++)
			this.digitalSensors[i] = new DigitalSensor(this.context, i);
		
		this.relay1 = new Relay();
		this.relay2 = new Relay();
		this.relay3 = new Relay();
		this.relay4 = new Relay();
		this.relay5 = new Relay();
		this.relay1.alias = this.context.getResources().getString(R.string.relay_title) + " 1";
		this.relay2.alias = this.context.getResources().getString(R.string.relay_title) + " 2";
		this.relay3.alias = this.context.getResources().getString(R.string.relay_title) + " 3";
		this.relay4.alias = this.context.getResources().getString(R.string.relay_title) + " 4";
		this.relay5.alias = this.context.getResources().getString(R.string.relay_title) + " 5";
		this.relay1.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
		this.relay2.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
		this.relay3.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
		this.relay4.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
		this.relay5.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
		this.relay1.relayNum = 1;
		this.relay2.relayNum = 2;
		this.relay3.relayNum = 3;
		this.relay4.relayNum = 4;
		this.relay5.relayNum = 5;
		
	}
	
	/**
	 * Casts the superclass result, so newUnit has to be a CropLink or the cast throws
	 * ClassCastException. soilProbe, grainBin and yearlyAllotment are assigned by reference, so
	 * the copy and the original point at the same objects and array, while relays 3 to 5 go
	 * through Relay.copy().
	 */
	public CropLink copyPropertiesToUnit(Unit newUnit)
	{
		CropLink dc = (CropLink)super.copyPropertiesToUnit(newUnit);
		
		dc.SMFlag = this.SMFlag;
		dc.analogProbeFlag = this.analogProbeFlag;
		dc.WMFlag = this.WMFlag;
		dc.BTFlag = this.BTFlag;
		dc.tankFlag = this.tankFlag;
		dc.tankOrientation = this.tankOrientation;
		dc.soilProbe = this.soilProbe;
		dc.grainBin = this.grainBin;
		
		dc.hasExtraRelays = this.hasExtraRelays;
		dc.relay3 = this.relay3.copy();
		dc.relay4 = this.relay4.copy();
		dc.relay5 = this.relay5.copy();
		
		dc.hasVFD = this.hasVFD;
		dc.vfdFrequency = this.vfdFrequency;
		dc.vfdFrequencyMin = this.vfdFrequencyMin;
		dc.vfdFrequencyMax = this.vfdFrequencyMax;
		dc.vfdFlowRate = this.vfdFlowRate;
		dc.vfdFlowRateMin = this.vfdFlowRateMin;
		dc.vfdFlowRateMax = this.vfdFlowRateMax;
		dc.vfdUnitString = this.vfdUnitString;
		
		dc.yearlyAllotment = this.yearlyAllotment;
		
		dc.flowTotal1 = this.flowTotal1;
		dc.flowTotal2 = this.flowTotal2;
		dc.flowTotal3 = this.flowTotal3;
		
		return dc;
	}
	
	/**
	 * Starts from the bare constructor and lets copyPropertiesToUnit fill the new instance from
	 * this one.
	 */
	public CropLink copy()
	{
		CropLink dc = new CropLink();
		return this.copyPropertiesToUnit(dc);
	}
	
	/**
	 * Builds the reading URL as base plus serial, the URL-encoded user name, an optional bin
	 * number, an optional last-reading time, then the token. Example: serial "12", name "a b", no
	 * bin, no pending refresh gives base + "12&username=a%20b&token=" + token.
	 */
	public String getNewAPILastReadingString()
	{
		RenraRenApplication renrarenApp = (RenraRenApplication)context.getApplicationContext();
		String devString = this.context.getString(R.string.getNewAPILastReadingURL) + this.serial;
		devString += "&username=" + Uri.encode(renrarenApp.name);
		
		if (this.grainBin != null)
			devString += "&bin_num=" + this.grainBin.binNum;
		
		// The t parameter is added only when checkForNewReading is set and the refresh manager
		// exists and reports a pending refresh for this unit; otherwise the request carries no
		// time.
		if (checkForNewReading)
		{
			if (renrarenApp.refreshManager != null && renrarenApp.refreshManager.hasPendingRefresh(this))
			{
				devString += "&t=" + this.lastReadingUNIXTime;
			}
		}
		
		devString += "&token=" + renrarenApp.token;
		
		return devString;
	}
	
	/**
	 * hasNewReading is set before anything else, so it stays true even when an error code ends the
	 * method early.
	 */
	public void assignNewAPILastReading(JSONObject newJSON)
	{
		hasNewReading = true;
		JSONObject lastReadingError = ParseTool.parseJSONObject(newJSON, this.context.getString(R.string.kError));
		// When handleNewAPIError returns true for the error code, the method returns before the
		// superclass parse, leaving every field from the previous reading in place.
		if (lastReadingError != null)
		{
			int errorCode = ParseTool.parseInt(lastReadingError, this.context.getString(R.string.kCode));
			if (handleNewAPIError(errorCode) == true)
				return;
		}
		
		super.assignNewAPILastReading(newJSON);
		
		// From here the device object is read in two parts, config first and then the latest
		// reading; relay 3/4 and VFD handling in the reading part depend on flags the config part
		// has just set.
		if (newJSON.isNull(this.context.getString(R.string.kDevice)) == false)
		{
			try
			{
				JSONObject devJSON = newJSON.getJSONObject(this.context.getString(R.string.kDevice));
				if (devJSON.isNull(this.context.getString(R.string.kConfig)) == false)
				{
					// This inner catch keeps a malformed config from stopping the reading section
					// below.
					try 
					{
						JSONObject configJSON = devJSON.getJSONObject(this.context.getString(R.string.kConfig));
						
						// Set here before the relay map is walked, so relays 3 and 4 are parsed
						// only when this same config says they exist.
						this.hasExtraRelays = ParseTool.parseBoolean(configJSON, this.context.getString(R.string.kHasExtraRelays));
						this.hasVFD = (configJSON.isNull(this.context.getString(R.string.kVFD)) == false);
						if (this.hasVFD == true)
						{
							// The min/max values are refreshed only when the VFD object parses as
							// JSON; otherwise they keep their old values.
							JSONObject vfdJSON = ParseTool.parseJSONObject(configJSON, this.context.getString(R.string.kVFD));
							if (vfdJSON != null)
							{
								this.vfdFrequencyMin = ParseTool.parseDouble(vfdJSON, this.context.getString(R.string.kHertzMin));
								this.vfdFrequencyMax = ParseTool.parseDouble(vfdJSON, this.context.getString(R.string.kHertzMax));
								this.vfdFlowRateMin = ParseTool.parseDouble(vfdJSON, this.context.getString(R.string.kVFDFlowRateMin));
								this.vfdFlowRateMax = ParseTool.parseDouble(vfdJSON, this.context.getString(R.string.kVFDFlowRateMax));
								this.vfdUnitString = ParseTool.parseString(vfdJSON, this.context.getString(R.string.kVFDUnits), "gph");
							}
						}
						
						// Load-control flags sit under a separate prefix object on the device, not
						// under config, keyed by relay number "1" to "4"; when either level is
						// missing, loadControlEnabledFlag is left unchanged for every relay.
						JSONObject loadControlJSON = null;
						JSONObject loadControlPrefixJSON = ParseTool.parseJSONObject(devJSON, this.context.getString(R.string.kLoadControlPrefix));
						if (loadControlPrefixJSON != null)
							loadControlJSON = ParseTool.parseJSONObject(loadControlPrefixJSON, this.context.getString(R.string.kLoadControlRelay));
						
						JSONObject relaysJSON = ParseTool.parseJSONObject(configJSON, this.context.getString(R.string.kRelays));
						if (relaysJSON != null)
						{
							// Each relay entry is optional, and a missing alias keeps the current
							// alias, so the default "<title> N" survives when the server sends
							// none.
							JSONObject relay1JSON = ParseTool.parseJSONObject(relaysJSON, "1");
							if (relay1JSON != null)
							{
								this.relay1.alias = ParseTool.parseString(relay1JSON, this.context.getString(R.string.kAlias), this.relay1.alias);
								this.relay1.momentaryFlag = ParseTool.parseBoolean(relay1JSON, this.context.getString(R.string.kRelayMomentary));
								this.relay1.disabledFlag = ParseTool.parseBoolean(relay1JSON, this.context.getString(R.string.kRelayDis));
								if (loadControlJSON != null)
									this.relay1.loadControlEnabledFlag = ParseTool.parseBoolean(loadControlJSON, "1");
							}
							
							JSONObject relay2JSON = ParseTool.parseJSONObject(relaysJSON, "2");
							if (relay2JSON != null)
							{
								this.relay2.alias = ParseTool.parseString(relay2JSON, this.context.getString(R.string.kAlias), this.relay2.alias);
								this.relay2.momentaryFlag = ParseTool.parseBoolean(relay2JSON, this.context.getString(R.string.kRelayMomentary));
								this.relay2.disabledFlag = ParseTool.parseBoolean(relay2JSON, this.context.getString(R.string.kRelayDis));
								if (loadControlJSON != null)
									this.relay2.loadControlEnabledFlag = ParseTool.parseBoolean(loadControlJSON, "2");
							}
							
							if (this.hasExtraRelays == true)
							{
								JSONObject relay3JSON = ParseTool.parseJSONObject(relaysJSON, "3");
								if (relay3JSON != null)
								{
									this.relay3.alias = ParseTool.parseString(relay3JSON, this.context.getString(R.string.kAlias), this.relay3.alias);
									this.relay3.momentaryFlag = ParseTool.parseBoolean(relay3JSON, this.context.getString(R.string.kRelayMomentary));
									this.relay3.disabledFlag = ParseTool.parseBoolean(relay3JSON, this.context.getString(R.string.kRelayDis));
									if (loadControlJSON != null)
										this.relay3.loadControlEnabledFlag = ParseTool.parseBoolean(loadControlJSON, "3");
								}
								JSONObject relay4JSON = ParseTool.parseJSONObject(relaysJSON, "4");
								if (relay4JSON != null)
								{
									this.relay4.alias = ParseTool.parseString(relay4JSON, this.context.getString(R.string.kAlias), this.relay4.alias);
									this.relay4.momentaryFlag = ParseTool.parseBoolean(relay4JSON, this.context.getString(R.string.kRelayMomentary));
									this.relay4.disabledFlag = ParseTool.parseBoolean(relay4JSON, this.context.getString(R.string.kRelayDis));
									if (loadControlJSON != null)
										this.relay4.loadControlEnabledFlag = ParseTool.parseBoolean(loadControlJSON, "4");
								}
							}
							
							// Relay 5 is read from the monitor-relay key of the config itself, but
							// only inside the branch where a relays object exists; it is always
							// forced non-momentary.
							JSONObject relay5JSON = ParseTool.parseJSONObject(configJSON, this.context.getString(R.string.kMonitorRelays));
							if (relay5JSON != null)
							{
								this.relay5.alias = ParseTool.parseString(relay5JSON, this.context.getString(R.string.kAlias), this.relay5.alias);
								this.relay5.momentaryFlag = false;
								this.relay5.disabledFlag = ParseTool.parseBoolean(relay5JSON, this.context.getString(R.string.kRelayDis));
							}
						}
						// numDigitalInputs is overwritten from config, and inputs are walked from
						// 1 upward; each one with a flow object stores its yearly allotment in
						// yearlyAllotment[i-1], so input 2's value lands in slot 1.
						if (!configJSON.isNull(this.context.getString(R.string.kNumDigitals)))
						{
							this.numDigitalInputs = ParseTool.parseInt(configJSON, this.context.getString(R.string.kNumDigitals));
							for (int i=1; i <= this.numDigitalInputs; i++)
							{
								JSONObject digitalsJSON = ParseTool.parseJSONObject(configJSON, this.context.getString(R.string.kDigitals));
								if (digitalsJSON != null)
								{
									JSONObject digJSON = ParseTool.parseJSONObject(digitalsJSON, String.valueOf(i));
									if (digJSON != null && digJSON.isNull(this.context.getString(R.string.kFlow)) == false)
									{
										JSONObject flowJSON = ParseTool.parseJSONObject(digJSON, this.context.getString(R.string.kFlow));
										this.yearlyAllotment[i-1] = ParseTool.parseInt(flowJSON, this.context.getString(R.string.kYearAllotment));
									}
								}	
							}
						}
					}
					catch (JSONException e)
					{
						
					}
				}
				
				// Only the first entry of the reading array is used; an empty array makes
				// getJSONObject(0) throw JSONException, which the outer catch absorbs, skipping
				// the relay and VFD state updates.
				if (devJSON.isNull(this.context.getString(R.string.kReading)) == false)
				{
					JSONArray readingArr = devJSON.getJSONArray(this.context.getString(R.string.kReading));
					JSONObject readingJSON = readingArr.getJSONObject(0);
				
					JSONObject relaysJSON = ParseTool.parseJSONObject(readingJSON, this.context.getString(R.string.kRelays));
					if (relaysJSON != null)
					{
						// A relay is on only when its state string equals "on" ignoring case, so
						// "ON" and "On" count as on and any other text counts as off.
						String r1State = ParseTool.parseString(relaysJSON, String.valueOf(1));
						this.relay1.state = (r1State.toLowerCase().equals("on"));
						String r2State = ParseTool.parseString(relaysJSON, String.valueOf(2));
						this.relay2.state = (r2State.toLowerCase().equals("on"));
						if (this.hasExtraRelays == true)
						{
							String r3State = ParseTool.parseString(relaysJSON, String.valueOf(3));
							this.relay3.state = (r3State.toLowerCase().equals("on"));
							String r4State = ParseTool.parseString(relaysJSON, String.valueOf(4));
							this.relay4.state = (r4State.toLowerCase().equals("on"));
						}
					}
					// The monitor-relay reading keeps relay 5's state under key "1".
					JSONObject monRelaysJSON = ParseTool.parseJSONObject(readingJSON, this.context.getString(R.string.kMonitorRelays));
					if (monRelaysJSON != null)
					{
						String r5State = ParseTool.parseString(monRelaysJSON, String.valueOf(1));
						this.relay5.state = (r5State.toLowerCase().equals("on"));
					}
					
					// The reading's hertz and gallons-per-hour values are read only when the
					// config marked a VFD; otherwise vfdFrequency and vfdFlowRate keep their
					// previous values.
					if (this.hasVFD == true)
					{
						JSONObject vfdJSON = ParseTool.parseJSONObject(readingJSON, this.context.getString(R.string.kVFD));
						if (vfdJSON != null)
						{
							this.vfdFrequency = ParseTool.parseDouble(vfdJSON, this.context.getString(R.string.kHertz));
							this.vfdFlowRate = ParseTool.parseDouble(vfdJSON, this.context.getString(R.string.kGallonsPerHr));
						}
					}
					
				}
			}
			catch (JSONException e)
			{
				
			}
		}
	}
	
	/**
	 * After the superclass stores permissions, the timed start and stop abilities are looked up
	 * through hasCommandForKey with no sub-key, and they set hasRelayOnTime and hasRelayOffTime.
	 */
	public void assignNewAPIPermissions(JSONObject newJSON)
	{
		super.assignNewAPIPermissions(newJSON);
		
		this.hasRelayOnTime = this.hasCommandForKey(this.context.getString(R.string.kTimedStartCmdAbility), null);
		this.hasRelayOffTime = this.hasCommandForKey(this.context.getString(R.string.kTimedStopCmdAbility), null);
	}		
	
	/**
	 * When the new API applies to this unit type, the method hands off to requestNewAPILastReading
	 * and builds no legacy URL.
	 */
	public void requestFastReading()
	{
		RenraRenApplication renrarenApp = (RenraRenApplication)this.context.getApplicationContext();
		String userID = renrarenApp.userID;
		
		if (renrarenApp.useNewAPI(this.unitType, -1) == true)
		{
			this.requestNewAPILastReading();
			return;
		}
		
		// Legacy URL example: serial "55", uid "9", no bin, not shared gives base +
		// "55&uid=9&bin_num=0&shared=0&d=" + the current UNIX time string, so bin_num is always
		// present and is 0 when there is no bin.
		String devString = this.context.getString(R.string.getCropLinkURL) + this.serial;
		devString += "&uid=" + userID;
		if (this.grainBin != null)
			devString += "&bin_num=" + this.grainBin.binNum;
		else
			devString += "&bin_num=" + 0;
		devString += "&shared=" + (this.sharedFlag ? 1 : 0);
		devString += "&d=" + RenraRenApplication.getUNIXTimeString();
		
		// The t parameter needs both checkForNewReading and a non-null lastReadingUNIXTime.
		if (this.checkForNewReading == true)
			if (this.lastReadingUNIXTime != null)
				devString += "&t=" + this.lastReadingUNIXTime;

		this.assignParametersFromRequest(devString, RenraRenApplication.requestType.FAST_READING_REQUEST);
	}
	
	/**
	 * Builds apiPath + water-report path + serial with the encoded user name and token, and sends
	 * it as a JSON request tagged NEW_API_WATER_REPORT_DATA_REQUEST.
	 */
	public void requestNewAPIWaterReport()
	{
		RenraRenApplication renrarenApp = (RenraRenApplication)this.context.getApplicationContext();

		String devString = this.context.getString(R.string.apiPath) + this.context.getString(R.string.getNewAPIWaterReportURL) + this.serial;
		devString += "&username=" + Uri.encode(renrarenApp.name);
		devString += "&token=" + renrarenApp.token;
	
		this.assignJSONParametersFromRequest(devString, RenraRenApplication.requestType.NEW_API_WATER_REPORT_DATA_REQUEST);
	}
	
	/**
	 * Fills state from an XML details element, but the new-reading marker comes from
	 * tempFastReadingValues. Each field is applied only when present and non-empty, and a failed
	 * number parse keeps the old value, except for full, refill and sum, which fall back to 0.
	 */
	public void assignFastReading(Element detailsElement)
	{
		String newReadingStr;
		// A marker of "NO" or "No" ends the method with hasNewReading false and nothing else
		// parsed; a missing or empty marker leaves hasNewReading as it is and parsing continues.
		if (this.tempFastReadingValues.get(this.context.getString(R.string.kNewReading)) != null && this.tempFastReadingValues.get(this.context.getString(R.string.kNewReading)).equals("") == false)
		{
			newReadingStr = this.tempFastReadingValues.get(this.context.getString(R.string.kNewReading));
			if (newReadingStr.equals("NO") || newReadingStr.equals("No"))
			{
				this.hasNewReading = false;
				return;
			}
			else
				this.hasNewReading = true;
		}

		// Sensors are assigned first because the soil-moisture scan below reads each analog
		// sensor's type.
		this.assignAnalogSensors(detailsElement);
		this.assignDigitalSensors(detailsElement);
		
		if (XMLParser.getValue(detailsElement, this.context.getString(R.string.kSharedCtl)) != null && XMLParser.getValue(detailsElement, this.context.getString(R.string.kSharedCtl)).equals("") == false)
		{
			try
			{
				this.shared_ctl = Integer.parseInt(XMLParser.getValue(detailsElement, this.context.getString(R.string.kSharedCtl)));
			}
			catch (NumberFormatException ex)
			{
				//NumberFormatException
			}
		}
		
		// SMFlag can only be switched on here: a value of 0 leaves an earlier true in place.
		if (XMLParser.getValue(detailsElement, this.context.getString(R.string.kSMFlag)) != null && XMLParser.getValue(detailsElement, this.context.getString(R.string.kSMFlag)).equals("") == false)
		{
			try
			{
				int tempFlag = Integer.parseInt(XMLParser.getValue(detailsElement, this.context.getString(R.string.kSMFlag)));
				if (tempFlag == 1)
					this.SMFlag = true;
			}
			catch (NumberFormatException ex)
			{
				//NumberFormatException
			}
		}
		
		
		// Any single soil-moisture analog sensor is enough to set analogProbeFlag, and that flag
		// wins over SMFlag in choosing how soilProbe is built.
		for (int i = 0; i < this.numAnalogInputs; i++)
		{
			if (this.analogSensors[i].type.isSoilMoistureSensor())
			{
				this.analogProbeFlag = true;
			}
		}
		
		if (this.analogProbeFlag)
		{
			this.soilProbe = this.assignAnalogProbeProperties(detailsElement);
		}
		else
		{
			// Only without an analog probe does SMFlag build the soil probe from XML, optionally
			// overriding its sensor type from the type field.
			if (this.SMFlag)
			{
				this.soilProbe = this.assignSoilProbeProperties(detailsElement);
				if (XMLParser.getValue(detailsElement, this.context.getString(R.string.kCLSMType)) != null && XMLParser.getValue(detailsElement, this.context.getString(R.string.kCLSMType)).equals("") == false)
				{
					try
					{
						int typeVal = Integer.parseInt(XMLParser.getValue(detailsElement, this.context.getString(R.string.kCLSMType)));
						this.soilProbe.smType = RenraRenApplication.soilProbeType.setType(typeVal);
					}
					catch (NumberFormatException ex)
					{
						//NumberFormatException
					}
				}
			}
		}
		
		
		// full, refill and sum are written onto whichever soilProbe was just built whenever SMFlag
		// is set, even if it came from the analog-probe branch.
		if (this.SMFlag)
		{
			if (XMLParser.getValue(detailsElement, this.context.getString(R.string.kCLFull)) != null && XMLParser.getValue(detailsElement, this.context.getString(R.string.kCLFull)).equals("") == false)
			{
				try
				{
					this.soilProbe.full = Double.parseDouble(XMLParser.getValue(detailsElement, this.context.getString(R.string.kCLFull)));
				}
				catch (NumberFormatException ex)
				{
					//NumberFormatException
					this.soilProbe.full = 0;
				}
			}
			
			if (XMLParser.getValue(detailsElement, this.context.getString(R.string.kCLRefill)) != null && XMLParser.getValue(detailsElement, this.context.getString(R.string.kCLRefill)).equals("") == false)
			{
				try
				{
					this.soilProbe.refill = Double.parseDouble(XMLParser.getValue(detailsElement, this.context.getString(R.string.kCLRefill)));
				}
				catch (NumberFormatException ex)
				{
					//NumberFormatException
					this.soilProbe.refill = 0;
				}
			}
			
			if (XMLParser.getValue(detailsElement, this.context.getString(R.string.kCLSum)) != null && XMLParser.getValue(detailsElement, this.context.getString(R.string.kCLSum)).equals("") == false)
			{
				try
				{
					this.soilProbe.sum = Double.parseDouble(XMLParser.getValue(detailsElement, this.context.getString(R.string.kCLSum)));
				}
				catch (NumberFormatException ex)
				{
					//NumberFormatException
					this.soilProbe.sum = 0;
				}
			}
		}
		
		
		// Check BT/GB Flag
		if (XMLParser.getValue(detailsElement, this.context.getString(R.string.kBTFlag)) != null && XMLParser.getValue(detailsElement, this.context.getString(R.string.kBTFlag)).equals("") == false)
		{
			try
			{
				int btFlag = Integer.parseInt(XMLParser.getValue(detailsElement, this.context.getString(R.string.kBTFlag)));
				if (btFlag == 1)
					this.BTFlag = true;
			}
			catch (NumberFormatException ex)
			{
				//NumberFormatException
			}
		}
		
		// The grain bin object is replaced from XML only while BTFlag is set; BTFlag, like SMFlag,
		// is never cleared here.
		if (this.BTFlag)
			this.grainBin = this.assignGrainBinProperties(detailsElement);
		
		if (XMLParser.getValue(detailsElement, this.context.getString(R.string.kR1Alias)) != null && XMLParser.getValue(detailsElement, this.context.getString(R.string.kR1Alias)).equals("") == false)
		{
			try
			{
				this.relay1.alias = XMLParser.getValue(detailsElement, this.context.getString(R.string.kR1Alias));
			}
			catch (ParseException ex)
			{
				//ParseException
			}
		}
		
		if (XMLParser.getValue(detailsElement, this.context.getString(R.string.kR2Alias)) != null && XMLParser.getValue(detailsElement, this.context.getString(R.string.kR2Alias)).equals("") == false)
		{
			try
			{
				this.relay2.alias = XMLParser.getValue(detailsElement, this.context.getString(R.string.kR2Alias));
			}
			catch (ParseException ex)
			{
				//ParseException
			}
		}
		
		// Momentary flags are only ever set to true from a value of 1; disabled flags and states
		// below are set both ways, so 0 clears them.
		if (XMLParser.getValue(detailsElement, this.context.getString(R.string.kR1Mom)) != null && XMLParser.getValue(detailsElement, this.context.getString(R.string.kR1Mom)).equals("") == false)
		{
			try
			{
				int relayFlag = Integer.parseInt(XMLParser.getValue(detailsElement, this.context.getString(R.string.kR1Mom))); 
				if (relayFlag == 1)
					this.relay1.momentaryFlag = true;
			}
			catch (NumberFormatException ex)
			{
				//NumberFormatException
			}
		}
		
		if (XMLParser.getValue(detailsElement, this.context.getString(R.string.kR2Mom)) != null && XMLParser.getValue(detailsElement, this.context.getString(R.string.kR2Mom)).equals("") == false)
		{
			try
			{
				int relayFlag = Integer.parseInt(XMLParser.getValue(detailsElement, this.context.getString(R.string.kR2Mom))); 
				if (relayFlag == 1)
					this.relay2.momentaryFlag = true;
			}
			catch (NumberFormatException ex)
			{
				//NumberFormatException
			}
		}
		
		if (XMLParser.getValue(detailsElement, this.context.getString(R.string.kR1Dis)) != null && XMLParser.getValue(detailsElement, this.context.getString(R.string.kR1Dis)).equals("") == false)
		{
			try
			{
				int disFlag = Integer.parseInt(XMLParser.getValue(detailsElement, this.context.getString(R.string.kR1Dis)));
				if (disFlag == 1)
					this.relay1.disabledFlag = true;
				else
					this.relay1.disabledFlag = false;
			}
			catch (NumberFormatException ex)
			{
				//NumberFormatException
			}
		}
		
		if (XMLParser.getValue(detailsElement, this.context.getString(R.string.kR2Dis)) != null && XMLParser.getValue(detailsElement, this.context.getString(R.string.kR2Dis)).equals("") == false)
		{
			try
			{
				int disFlag = Integer.parseInt(XMLParser.getValue(detailsElement, this.context.getString(R.string.kR2Dis)));
				if (disFlag == 1)
					this.relay2.disabledFlag = true;
				else
					this.relay2.disabledFlag = false;
			}
			catch (NumberFormatException ex)
			{
				//NumberFormatException
			}
		}
		
		if (XMLParser.getValue(detailsElement, this.context.getString(R.string.kR1State)) != null && XMLParser.getValue(detailsElement, this.context.getString(R.string.kR1State)).equals("") == false)
		{
			try
			{
				int r1StateFlag = Integer.parseInt(XMLParser.getValue(detailsElement, this.context.getString(R.string.kR1State)));
				if (r1StateFlag == 1)
					this.relay1.state = true;
				else
					this.relay1.state = false;
			}
			catch (NumberFormatException ex)
			{
				//NumberFormatException
			}
		}
		
		if (XMLParser.getValue(detailsElement, this.context.getString(R.string.kR2State)) != null && XMLParser.getValue(detailsElement, this.context.getString(R.string.kR2State)).equals("") == false)
		{
			try
			{
				int r2StateFlag = Integer.parseInt(XMLParser.getValue(detailsElement, this.context.getString(R.string.kR2State)));
				if (r2StateFlag == 1)
					this.relay2.state = true;
				else
					this.relay2.state = false;
			}
			catch (NumberFormatException ex)
			{
				//NumberFormatException
			}
		}
	}
	
	/**
	 * Key/value version of the fast-reading parse with the same present-and-non-empty rule. It
	 * also handles load control, the extra-relay flag and relays 3 to 5, and it uses WMFlag where
	 * the XML version uses analogProbeFlag.
	 */
	public void assignFastReading()
	{
		// Load-control properties are read from the map before it is replaced by the result of
		// removeParentTags; every later lookup goes to the replaced map.
		this.assignLoadControlProperties(this.tempFastReadingValues);
		this.tempFastReadingValues = this.removeParentTags(this.tempFastReadingValues);
		
		// Sensors are assigned before the soil-moisture scan, which reads their types.
		this.assignAnalogSensors(this.tempFastReadingValues);
		this.assignDigitalSensors(this.tempFastReadingValues);
		
		if (this.tempFastReadingValues.get(this.context.getString(R.string.kSharedCtl)) != null && this.tempFastReadingValues.get(this.context.getString(R.string.kSharedCtl)).equals("") == false)
		{
			try
			{
				this.shared_ctl = Integer.parseInt(this.tempFastReadingValues.get(this.context.getString(R.string.kSharedCtl)));
			}
			catch (NumberFormatException ex)
			{
				//NumberFormatException
			}
		}
		
		if (this.tempFastReadingValues.get(this.context.getString(R.string.kSMFlag)) != null && this.tempFastReadingValues.get(this.context.getString(R.string.kSMFlag)).equals("") == false)
		{
			try
			{
				int tempFlag = Integer.parseInt(this.tempFastReadingValues.get(this.context.getString(R.string.kSMFlag)));
				if (tempFlag == 1)
					this.SMFlag = true;
			}
			catch (NumberFormatException ex)
			{
				//NumberFormatException
			}
		}
		
		// A soil-moisture analog sensor sets WMFlag, which then selects the analog-probe builder
		// over the SMFlag builder.
		for (int i = 0; i < this.numAnalogInputs; i++)
		{
			if (this.analogSensors[i].type.isSoilMoistureSensor())
				this.WMFlag = true;
		}
		
		if (this.WMFlag)
			this.soilProbe = this.assignAnalogProbeProperties();
		else
		{
			if (this.SMFlag)
			{
				this.soilProbe = this.assignSoilProbeProperties();
				
				if (this.tempFastReadingValues.get(this.context.getString(R.string.kCLSMType)) != null && this.tempFastReadingValues.get(this.context.getString(R.string.kCLSMType)).equals("") == false)
				{
					try
					{
						int typeVal = Integer.parseInt(this.tempFastReadingValues.get(this.context.getString(R.string.kCLSMType)));
						this.soilProbe.smType = RenraRenApplication.soilProbeType.setType(typeVal);
					}
					catch (NumberFormatException ex)
					{
						//NumberFormatException
					}
				}
			}
		}
		
		// As in the XML version, a failed parse of full, refill or sum writes 0 rather than
		// keeping the previous value.
		if (this.SMFlag)
		{
			if (this.tempFastReadingValues.get(this.context.getString(R.string.kCLFull)) != null && this.tempFastReadingValues.get(this.context.getString(R.string.kCLFull)).equals("") == false)
			{
				try
				{
					this.soilProbe.full = Double.parseDouble(this.tempFastReadingValues.get(this.context.getString(R.string.kCLFull)));
				}
				catch (NumberFormatException ex)
				{
					//NumberFormatException
					this.soilProbe.full = 0;
				}
			}
			
			if (this.tempFastReadingValues.get(this.context.getString(R.string.kCLRefill)) != null && this.tempFastReadingValues.get(this.context.getString(R.string.kCLRefill)).equals("") == false)
			{
				try
				{
					this.soilProbe.refill = Double.parseDouble(this.tempFastReadingValues.get(this.context.getString(R.string.kCLRefill)));
				}
				catch (NumberFormatException ex)
				{
					//NumberFormatException
					this.soilProbe.refill = 0;
				}
			}
			
			if (this.tempFastReadingValues.get(this.context.getString(R.string.kCLSum)) != null && this.tempFastReadingValues.get(this.context.getString(R.string.kCLSum)).equals("") == false)
			{
				try
				{
					this.soilProbe.sum = Double.parseDouble(this.tempFastReadingValues.get(this.context.getString(R.string.kCLSum)));
				}
				catch (NumberFormatException ex)
				{
					//NumberFormatException
					this.soilProbe.sum = 0;
				}
			}
		}
		
		// Check BT/GB Flag
		if (this.tempFastReadingValues.get(this.context.getString(R.string.kBTFlag)) != null && this.tempFastReadingValues.get(this.context.getString(R.string.kBTFlag)).equals("") == false)
		{
			try
			{
				int btFlag = Integer.parseInt(this.tempFastReadingValues.get(this.context.getString(R.string.kBTFlag)));
				if (btFlag == 1)
					this.BTFlag = true;
			}
			catch (NumberFormatException ex)
			{
				//NumberFormatException
			}
		}
		
		// grainBin is rebuilt from the map only while BTFlag is set.
		if (this.BTFlag)
			this.grainBin = this.assignGrainBinProperties();
		
		if (this.tempFastReadingValues.get(this.context.getString(R.string.kR1Alias)) != null && this.tempFastReadingValues.get(this.context.getString(R.string.kR1Alias)).equals("") == false)
		{
			try
			{
				this.relay1.alias = this.tempFastReadingValues.get(this.context.getString(R.string.kR1Alias));
			}
			catch (ParseException ex)
			{
				//ParseException
			}
		}
		
		if (this.tempFastReadingValues.get(this.context.getString(R.string.kR2Alias)) != null && this.tempFastReadingValues.get(this.context.getString(R.string.kR2Alias)).equals("") == false)
		{
			try
			{
				this.relay2.alias = this.tempFastReadingValues.get(this.context.getString(R.string.kR2Alias));
			}
			catch (ParseException ex)
			{
				//ParseException
			}
		}
		
		if (this.tempFastReadingValues.get(this.context.getString(R.string.kR1Mom)) != null && this.tempFastReadingValues.get(this.context.getString(R.string.kR1Mom)).equals("") == false)
		{
			try
			{
				int relayFlag = Integer.parseInt(this.tempFastReadingValues.get(this.context.getString(R.string.kR1Mom))); 
				if (relayFlag == 1)
					this.relay1.momentaryFlag = true;
			}
			catch (NumberFormatException ex)
			{
				//NumberFormatException
			}
		}
		
		if (this.tempFastReadingValues.get(this.context.getString(R.string.kR2Mom)) != null && this.tempFastReadingValues.get(this.context.getString(R.string.kR2Mom)).equals("") == false)
		{
			try
			{
				int relayFlag = Integer.parseInt(this.tempFastReadingValues.get(this.context.getString(R.string.kR2Mom))); 
				if (relayFlag == 1)
					this.relay2.momentaryFlag = true;
			}
			catch (NumberFormatException ex)
			{
				//NumberFormatException
			}
		}
		
		if (this.tempFastReadingValues.get(this.context.getString(R.string.kR1Dis)) != null && this.tempFastReadingValues.get(this.context.getString(R.string.kR1Dis)).equals("") == false)
		{
			try
			{
				int disFlag = Integer.parseInt(this.tempFastReadingValues.get(this.context.getString(R.string.kR1Dis)));
				if (disFlag == 1)
					this.relay1.disabledFlag = true;
				else
					this.relay1.disabledFlag = false;
			}
			catch (NumberFormatException ex)
			{
				//NumberFormatException
			}
		}
		
		if (this.tempFastReadingValues.get(this.context.getString(R.string.kR2Dis)) != null && this.tempFastReadingValues.get(this.context.getString(R.string.kR2Dis)).equals("") == false)
		{
			try
			{
				int disFlag = Integer.parseInt(this.tempFastReadingValues.get(this.context.getString(R.string.kR2Dis)));
				if (disFlag == 1)
					this.relay2.disabledFlag = true;
				else
					this.relay2.disabledFlag = false;
			}
			catch (NumberFormatException ex)
			{
				//NumberFormatException
			}
		}
		
		// The load-control key for each relay is the load-control resource string with the relay
		// number appended; a value of 1 turns the flag on, and nothing here turns it off.
		String relay1Str = this.context.getString(R.string.kLoadControlRelay) + "1";
		String relay2Str = this.context.getString(R.string.kLoadControlRelay) + "2";
		
		if (this.tempFastReadingValues.get(relay1Str) != null && this.tempFastReadingValues.get(relay1Str).equals("") == false)
		{
			try
			{
				int lcFlag = Integer.parseInt(this.tempFastReadingValues.get(relay1Str));
				if (lcFlag == 1)
					this.relay1.loadControlEnabledFlag = true;
			}
			catch (NumberFormatException ex)
			{
				//NumberFormatException
			}
		}
		
		if (this.tempFastReadingValues.get(relay2Str) != null && this.tempFastReadingValues.get(relay2Str).equals("") == false)
		{
			try
			{
				int lcFlag = Integer.parseInt(this.tempFastReadingValues.get(relay2Str));
				if (lcFlag == 1)
					this.relay2.loadControlEnabledFlag = true;
			}
			catch (NumberFormatException ex)
			{
				//NumberFormatException
			}
		}
		
		if (this.tempFastReadingValues.get(this.context.getString(R.string.kR1State)) != null && this.tempFastReadingValues.get(this.context.getString(R.string.kR1State)).equals("") == false)
		{
			try
			{
				int r1StateFlag = Integer.parseInt(this.tempFastReadingValues.get(this.context.getString(R.string.kR1State)));
				if (r1StateFlag == 1)
					this.relay1.state = true;
				else
					this.relay1.state = false;
			}
			catch (NumberFormatException ex)
			{
				//NumberFormatException
			}
		}
		
		if (this.tempFastReadingValues.get(this.context.getString(R.string.kR2State)) != null && this.tempFastReadingValues.get(this.context.getString(R.string.kR2State)).equals("") == false)
		{
			try
			{
				int r2StateFlag = Integer.parseInt(this.tempFastReadingValues.get(this.context.getString(R.string.kR2State)));
				if (r2StateFlag == 1)
					this.relay2.state = true;
				else
					this.relay2.state = false;
			}
			catch (NumberFormatException ex)
			{
				//NumberFormatException
			}
		}
		
		// Parsed before the block that handles relays 3 to 5, so the same map decides whether
		// those relays are read; an unparsable value keeps the previous setting.
		if (this.tempFastReadingValues.get(this.context.getString(R.string.kHasExtraRelays)) != null && this.tempFastReadingValues.get(this.context.getString(R.string.kHasExtraRelays)).equals("") == false)
		{
			try
			{
				int extraRelaysFlag = Integer.parseInt(this.tempFastReadingValues.get(this.context.getString(R.string.kHasExtraRelays)));
				if (extraRelaysFlag == 1)
					this.hasExtraRelays = true;
				else
					this.hasExtraRelays = false;
			}
			catch (NumberFormatException ex)
			{
				//NumberFormatException
			}
		}
		
		// Relays 3 to 5 are parsed only while the extra-relay flag holds, so a map without that
		// flag leaves them unchanged.
		if (this.hasExtraRelays)
		{
			if (this.tempFastReadingValues.get(this.context.getString(R.string.kR3Alias)) != null && this.tempFastReadingValues.get(this.context.getString(R.string.kR3Alias)).equals("") == false)
			{
				try
				{
					this.relay3.alias = this.tempFastReadingValues.get(this.context.getString(R.string.kR3Alias));
				}
				catch (ParseException ex)
				{
					//ParseException
				}
			}
			
			if (this.tempFastReadingValues.get(this.context.getString(R.string.kR4Alias)) != null && this.tempFastReadingValues.get(this.context.getString(R.string.kR4Alias)).equals("") == false)
			{
				try
				{
					this.relay4.alias = this.tempFastReadingValues.get(this.context.getString(R.string.kR4Alias));
				}
				catch (ParseException ex)
				{
					//ParseException
				}
			}
			
			if (this.tempFastReadingValues.get(this.context.getString(R.string.kR3Mom)) != null && this.tempFastReadingValues.get(this.context.getString(R.string.kR3Mom)).equals("") == false)
			{
				try
				{
					int relayFlag = Integer.parseInt(this.tempFastReadingValues.get(this.context.getString(R.string.kR3Mom))); 
					if (relayFlag == 1)
						this.relay3.momentaryFlag = true;
				}
				catch (NumberFormatException ex)
				{
					//NumberFormatException
				}
			}
			
			if (this.tempFastReadingValues.get(this.context.getString(R.string.kR4Mom)) != null && this.tempFastReadingValues.get(this.context.getString(R.string.kR4Mom)).equals("") == false)
			{
				try
				{
					int relayFlag = Integer.parseInt(this.tempFastReadingValues.get(this.context.getString(R.string.kR4Mom))); 
					if (relayFlag == 1)
						this.relay4.momentaryFlag = true;
				}
				catch (NumberFormatException ex)
				{
					//NumberFormatException
				}
			}
			
			if (this.tempFastReadingValues.get(this.context.getString(R.string.kR3Dis)) != null && this.tempFastReadingValues.get(this.context.getString(R.string.kR3Dis)).equals("") == false)
			{
				try
				{
					int disFlag = Integer.parseInt(this.tempFastReadingValues.get(this.context.getString(R.string.kR3Dis)));
					if (disFlag == 1)
						this.relay3.disabledFlag = true;
					else
						this.relay3.disabledFlag = false;
				}
				catch (NumberFormatException ex)
				{
					//NumberFormatException
				}
			}
			
			if (this.tempFastReadingValues.get(this.context.getString(R.string.kR4Dis)) != null && this.tempFastReadingValues.get(this.context.getString(R.string.kR4Dis)).equals("") == false)
			{
				try
				{
					int disFlag = Integer.parseInt(this.tempFastReadingValues.get(this.context.getString(R.string.kR4Dis)));
					if (disFlag == 1)
						this.relay4.disabledFlag = true;
					else
						this.relay4.disabledFlag = false;
				}
				catch (NumberFormatException ex)
				{
					//NumberFormatException
				}
			}
			
			// Same key pattern as relays 1 and 2, with "3" and "4" appended to the load-control
			// resource string.
			String relay3Str = this.context.getString(R.string.kLoadControlRelay) + "3";
			String relay4Str = this.context.getString(R.string.kLoadControlRelay) + "4";
			
			if (this.tempFastReadingValues.get(relay3Str) != null && this.tempFastReadingValues.get(relay3Str).equals("") == false)
			{
				try
				{
					int lcFlag = Integer.parseInt(this.tempFastReadingValues.get(relay3Str));
					if (lcFlag == 1)
						this.relay3.loadControlEnabledFlag = true;
				}
				catch (NumberFormatException ex)
				{
					//NumberFormatException
				}
			}
			
			if (this.tempFastReadingValues.get(relay4Str) != null && this.tempFastReadingValues.get(relay4Str).equals("") == false)
			{
				try
				{
					int lcFlag = Integer.parseInt(this.tempFastReadingValues.get(relay4Str));
					if (lcFlag == 1)
						this.relay4.loadControlEnabledFlag = true;
				}
				catch (NumberFormatException ex)
				{
					//NumberFormatException
				}
			}
			
			if (this.tempFastReadingValues.get(this.context.getString(R.string.kR3State)) != null && this.tempFastReadingValues.get(this.context.getString(R.string.kR3State)).equals("") == false)
			{
				try
				{
					int r3StateFlag = Integer.parseInt(this.tempFastReadingValues.get(this.context.getString(R.string.kR3State)));
					if (r3StateFlag == 1)
						this.relay3.state = true;
					else
						this.relay3.state = false;
				}
				catch (NumberFormatException ex)
				{
					//NumberFormatException
				}
			}
			
			if (this.tempFastReadingValues.get(this.context.getString(R.string.kR4State)) != null && this.tempFastReadingValues.get(this.context.getString(R.string.kR4State)).equals("") == false)
			{
				try
				{
					int r4StateFlag = Integer.parseInt(this.tempFastReadingValues.get(this.context.getString(R.string.kR4State)));
					if (r4StateFlag == 1)
						this.relay4.state = true;
					else
						this.relay4.state = false;
				}
				catch (NumberFormatException ex)
				{
					//NumberFormatException
				}
			}
			
			if (this.tempFastReadingValues.get(this.context.getString(R.string.kR5Alias)) != null && this.tempFastReadingValues.get(this.context.getString(R.string.kR5Alias)).equals("") == false)
			{
				try
				{
					this.relay5.alias = this.tempFastReadingValues.get(this.context.getString(R.string.kR5Alias));
				}
				catch (ParseException ex)
				{
					//ParseException
				}
			}
			
			// Relay 5 is always treated as non-momentary, and this is reset on every parse that
			// reaches this block.
			this.relay5.momentaryFlag = false;
			
			if (this.tempFastReadingValues.get(this.context.getString(R.string.kR5Dis)) != null && this.tempFastReadingValues.get(this.context.getString(R.string.kR5Dis)).equals("") == false)
			{
				try
				{
					int disFlag = Integer.parseInt(this.tempFastReadingValues.get(this.context.getString(R.string.kR5Dis)));
					if (disFlag == 1)
						this.relay5.disabledFlag = true;
					else
						this.relay5.disabledFlag = false;
				}
				catch (NumberFormatException ex)
				{
					//NumberFormatException
				}
			}
			
			if (this.tempFastReadingValues.get(this.context.getString(R.string.kR5State)) != null && this.tempFastReadingValues.get(this.context.getString(R.string.kR5State)).equals("") == false)
			{
				try
				{
					int r5StateFlag = Integer.parseInt(this.tempFastReadingValues.get(this.context.getString(R.string.kR5State)));
					if (r5StateFlag == 1)
						this.relay5.state = true;
					else
						this.relay5.state = false;
				}
				catch (NumberFormatException ex)
				{
					//NumberFormatException
				}
			}
		}
	}
	
	/**
	 * Builds one command request with a key=value pair for each pending key, taken from the unit's
	 * current fields, then sends it through the JSON or legacy request path. Keys that are not in
	 * pendingCommands add nothing to the URL.
	 */
	public void sendPendingCommands(ArrayList<String> pendingCommands)
	{
		// The US symbols keep a dot as the decimal separator whatever the device locale is; df0
		// rounds to a whole number, so 47.6 Hz is sent as 48.
		DecimalFormat df0 = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
		DecimalFormat df1 = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		
		RenraRenApplication renrarenApp = (RenraRenApplication)this.context.getApplicationContext();
		String userID = renrarenApp.userID;
		
		String cmdString;
		
		// The endpoint and identity are chosen here, and useNewAPI is checked again at the end to
		// add the token and pick the request type, so both checks must agree.
		if (renrarenApp.useNewAPI(this.unitType, -1) == true)
		{
			cmdString = this.context.getString(R.string.apiPath) + this.context.getString(R.string.sendNewAPICommandURL) + this.serial;
			cmdString += "&username=" + Uri.encode(renrarenApp.name);
		}
		else
		{
			cmdString = this.context.getString(R.string.sendPendingCommandsURL) + this.serial;
			cmdString += "&uid=" + userID;
		}
		
		// Each relay command sends the relay's current state field as 1 or 0, so callers set the
		// state they want before calling.
		if (pendingCommands.contains(this.context.getString(R.string.kPCRelay1)))
		{
			// Relay Commands
			if (this.relay1.state)
				cmdString += "&" + this.context.getString(R.string.kPCRelay1) + "=1";
			else
				cmdString += "&" + this.context.getString(R.string.kPCRelay1) + "=0";
		}
		
		if (pendingCommands.contains(this.context.getString(R.string.kPCRelay2)))
		{
			// Relay Commands
			if (this.relay2.state)
				cmdString += "&" + this.context.getString(R.string.kPCRelay2) + "=1";
			else
				cmdString += "&" + this.context.getString(R.string.kPCRelay2) + "=0";
		}
		
		if (pendingCommands.contains(this.context.getString(R.string.kPCRelay3)))
		{
			// Relay Commands
			if (this.relay3.state)
				cmdString += "&" + this.context.getString(R.string.kPCRelay3) + "=1";
			else
				cmdString += "&" + this.context.getString(R.string.kPCRelay3) + "=0";
		}
		
		if (pendingCommands.contains(this.context.getString(R.string.kPCRelay4)))
		{
			// Relay Commands
			if (this.relay4.state)
				cmdString += "&" + this.context.getString(R.string.kPCRelay4) + "=1";
			else
				cmdString += "&" + this.context.getString(R.string.kPCRelay4) + "=0";
		}
		
		if (pendingCommands.contains(this.context.getString(R.string.kLoadControlAutoRestart)))
		{
			// Load control commands
			if (this.loadControlRestartEnabled)
				cmdString += "&" + this.context.getString(R.string.kLoadControlAutoRestart) + "=1";
			else
				cmdString += "&" + this.context.getString(R.string.kLoadControlAutoRestart) + "=0";
		}
		
		if (pendingCommands.contains(this.context.getString(R.string.kLoadControlIgnoreTimedCmds)))
		{
			// Load control commands
			if (this.ignoreTimedCommands)
				cmdString += "&" + this.context.getString(R.string.kLoadControlIgnoreTimedCmds) + "=1";
			else
				cmdString += "&" + this.context.getString(R.string.kLoadControlIgnoreTimedCmds) + "=0";
		}
		
		// A pending flow-rate change is sent as a frequency too, so callers convert flow to
		// frequency first, for example through getVFDFrequencyForFlowRate.
		if (pendingCommands.contains(this.context.getString(R.string.kPCVFDFrequency)) || pendingCommands.contains(this.context.getString(R.string.kPCVFDFlowRate)))
		{
			// VFD Commands
			cmdString += "&" + this.context.getString(R.string.kPCVFDFrequency) + "=" + df0.format(this.vfdFrequency);
		}
		
		// Linked unit i is found by position in linkedCLs' key set, and its pending key is the
		// linked-relays resource string with i+1 appended, so the pairing follows the map's
		// iteration order.
		for (int i = 0; i < this.linkedCLs.size(); i++)
		{
			// Linked CLs
			String serialNumberStr = (String)this.linkedCLs.keySet().toArray()[i];
			// Each linked entry is a map whose "relays" value is expected to be a list of Relay
			// objects; entries without it are skipped.
			@SuppressWarnings("unchecked")
			ArrayList<Relay> theRelays = (ArrayList<Relay>)((HashMap<?, ?>)this.linkedCLs.get(serialNumberStr)).get("relays");
			if (theRelays != null)
			{
				// Always four slots, one per linked relay 1 to 4, each starting as
				// RELAY_COMMAND_MANUAL.
				ArrayList<RenraRenApplication.relayCommandType> cmdTypes = new ArrayList<RenraRenApplication.relayCommandType>();
				int numLinkedRelays = theRelays.size();
						
				for (int relNum = 0; relNum < 4; relNum++)
				{
					cmdTypes.add(RenraRenApplication.relayCommandType.RELAY_COMMAND_MANUAL);
				}
					
				// Each linked relay's command type replaces its slot; relay numbers outside 1 to 4
				// are ignored, and with two relays of the same number the later one wins.
				for (int relNum = 0; relNum < numLinkedRelays; relNum++)
				{
					Relay theRelay = theRelays.get(relNum);
					int relayNum = theRelay.relayNum;
					RenraRenApplication.relayCommandType cmdType = theRelay.commandType;
					if (relayNum > 0 && relayNum <= 4)
						cmdTypes.set(relayNum-1, cmdType);
				}
						
				// The value is the linked serial followed by four comma-separated integer command
				// codes in relay order; for example, a single linked relay 2 leaves slots 1, 3 and
				// 4 at the manual code.
				if (pendingCommands.contains(this.context.getString(R.string.kPCLinkedRelays) + (i+1)))
				{
					cmdString += "&" + this.context.getString(R.string.kPCLinkedRelays) + (i+1) + "=" + serialNumberStr;
					for (int rly = 0; rly < cmdTypes.size(); rly++)
					{
						cmdString += "," + cmdTypes.get(rly).toInt();
					}
				}
			}
		}
		
		// The platform and client version tags are appended to every command URL before it is
		// sent.
		cmdString += "&os=droid&v=1.25.41";
		
		if (renrarenApp.useNewAPI(this.unitType, -1) == true)
		{
			cmdString += "&token=" + renrarenApp.token;
			this.assignJSONParametersFromRequest(cmdString, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
		}
		else
		{
			this.assignParametersFromRequest(cmdString, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
		}
	}
	
	/**
	 * Sends a single relay command on the legacy endpoint only. The ext code is 3 for a momentary
	 * relay whatever its state, otherwise 2 when the state is on and 1 when it is off; for example
	 * a non-momentary relay with state true sends ext=2.
	 */
	public void sendRelayCommand(Relay theRelay)
	{
		RenraRenApplication renrarenApp = (RenraRenApplication)this.context.getApplicationContext();
		String userID = renrarenApp.userID;
		
		String cmdString = this.context.getString(R.string.sendCLCommandURL) + this.serial;
		cmdString += "&cmdnum=" + theRelay.relayNum;
		cmdString += "&uid=" + userID;
		cmdString += "&ext=" + (theRelay.momentaryFlag ? 3 : (theRelay.state ? 2 : 1));
		cmdString += "&d=" + RenraRenApplication.getUNIXTimeString();
		
		cmdString += "&os=droid&v=1.25.41";
		
		this.assignParametersFromRequest(cmdString, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
	}
	
	/**
	 * With the new API this defers to sendNewAPIReadingRequest; otherwise it sends the fixed
	 * command code to the legacy command endpoint, tagged SEND_READING_REQUEST.
	 */
	public void sendReadingRequest()
	{
		RenraRenApplication renrarenApp = (RenraRenApplication)this.context.getApplicationContext();
		String userID = renrarenApp.userID;
		
		if (renrarenApp.useNewAPI(this.unitType, -1) == true)
		{
			this.sendNewAPIReadingRequest();
			return;
		}
		
		String cmdString = this.context.getString(R.string.sendCLCommandURL) + this.serial;
		cmdString += "&uid=" + userID;
		cmdString += "&cmd=123";
		cmdString += "&d=" + RenraRenApplication.getUNIXTimeString();
		
		cmdString += "&os=droid&v=1.25.41";
		
		this.assignParametersFromRequest(cmdString, RenraRenApplication.requestType.SEND_READING_REQUEST);
	}
	
	/**
	 * Any command type other than PC_START_NOW is encoded as a stop, so the start and stop
	 * branches mirror each other with start_ or stop_ prefixes and rly<N>=1 or 0.
	 */
	public void sendTimedCommand(TimedCommand thisCommand, boolean exclude)
	{
		RenraRenApplication renrarenApp = (RenraRenApplication)this.context.getApplicationContext();
		String userID = renrarenApp.userID;
		
		String dateCmdStr;
		if (renrarenApp.useNewAPI(this.unitType, -1) == true)
		{
			dateCmdStr = this.context.getString(R.string.apiPath) + this.context.getString(R.string.sendNewAPICommandURL) + this.serial;
			dateCmdStr += "&username=" + Uri.encode(renrarenApp.name);
		}
		else
		{
			dateCmdStr = this.context.getString(R.string.sendPendingCommandsURL) + this.serial;
			dateCmdStr += "&uid=" + renrarenApp.userID;
		}
		
		if (thisCommand.type == RenraRenApplication.pendingCommandType.PC_START_NOW)
		{
			dateCmdStr += "&start=1";
			
			// With exclude set, timing 3 and the command identifier are sent and no time fields
			// are added.
			if (exclude)
			{
				dateCmdStr += "&start_timing=3";
				dateCmdStr += "&start_id=" + thisCommand.identifier;
			}
			else
			{
				// Times are broken down in the unit's own time zone, and a null time means the
				// current moment. Calendar.MONTH counts from 0, hence the +1. A one-off command
				// sends timing 1 with month, day, hour and minute; any other frequency sends
				// timing 2 with hour, minute and the days value, for example
				// start_hr=6&start_min=5 for 06:05.
				Calendar tempCal = Calendar.getInstance(this.timezone);
				if (thisCommand.time != null)
					tempCal.setTime(thisCommand.time);
				if (thisCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE)
				{
					dateCmdStr += "&start_timing=1";
					dateCmdStr += "&start_m=" + (tempCal.get(Calendar.MONTH) + 1);
					dateCmdStr += "&start_d=" + tempCal.get(Calendar.DAY_OF_MONTH);
					dateCmdStr += "&start_hr=" + tempCal.get(Calendar.HOUR_OF_DAY);
					dateCmdStr += "&start_min=" + tempCal.get(Calendar.MINUTE);
				}
				else
				{
					dateCmdStr += "&start_timing=2";
					dateCmdStr += "&start_hr=" + tempCal.get(Calendar.HOUR_OF_DAY);
					dateCmdStr += "&start_min=" + tempCal.get(Calendar.MINUTE);
					dateCmdStr += "&start_days=" + thisCommand.days;
				}
			}
			
			dateCmdStr += "&rly" + thisCommand.relayNum + "=1";
		}
		else
		{
			dateCmdStr += "&stop=1";
			if (exclude)
			{
				dateCmdStr += "&stop_timing=3";
				dateCmdStr += "&stop_id=" + thisCommand.identifier;
			}
			else
			{
				Calendar tempCal = Calendar.getInstance(this.timezone);
				if (thisCommand.time != null)
					tempCal.setTime(thisCommand.time);
				if (thisCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE)
				{
					dateCmdStr += "&stop_timing=1";
					dateCmdStr += "&stop_m=" + (tempCal.get(Calendar.MONTH) + 1);
					dateCmdStr += "&stop_d=" + tempCal.get(Calendar.DAY_OF_MONTH);
					dateCmdStr += "&stop_hr=" + tempCal.get(Calendar.HOUR_OF_DAY);
					dateCmdStr += "&stop_min=" + tempCal.get(Calendar.MINUTE);
				}
				else
				{
					dateCmdStr += "&stop_timing=2";
					dateCmdStr += "&stop_hr=" + tempCal.get(Calendar.HOUR_OF_DAY);
					dateCmdStr += "&stop_min=" + tempCal.get(Calendar.MINUTE);
					dateCmdStr += "&stop_days=" + thisCommand.days;
				}
			}
			
			dateCmdStr += "&rly" + thisCommand.relayNum + "=0";
		}
		
		dateCmdStr += "&os=droid&v=1.25.41";
		
		// The token is added only on the new API path, and the request type differs to match the
		// endpoint chosen at the top.
		if (renrarenApp.useNewAPI(this.unitType, -1) == true)
		{
			dateCmdStr += "&token=" + renrarenApp.token;
			this.assignJSONParametersFromRequest(dateCmdStr, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
		}
		else
		{
			this.assignParametersFromRequest(dateCmdStr, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
		}
	}
	
	/**
	 * Returns the flow rate from the last parsed reading, which is only updated while hasVFD is
	 * set.
	 */
	public double getVFDFlowRate()
	{	
		return this.vfdFlowRate;
	}
	
	/**
	 * A fillPercentRsrcId of -1 draws the fixed red list background drawable; any other value is
	 * decoded as a drawable resource id. Either bitmap is stretched to the full view size and
	 * drawn at the top-left corner.
	 */
	public void drawPKGlanceGraphic(View myView, Canvas canvas, int fillPercentRsrcId)
	{
		float my_scrwidth = myView.getWidth();
		float my_scrheight = myView.getHeight();
		
		int x = 0;
		int y = 0;
		
		if (fillPercentRsrcId == -1)
		{
			Resources cRes = this.context.getResources();
			Bitmap background = BitmapFactory.decodeResource(cRes, R.drawable.mobile_drop_listview_red);
			background = Bitmap.createScaledBitmap(background, (int)my_scrwidth, (int)my_scrheight, true);
		
			canvas.drawBitmap( background, x, y, null );
		}
		else
		{	
			Resources cRes = this.context.getResources();
			Bitmap background = BitmapFactory.decodeResource(cRes, fillPercentRsrcId);
			background = Bitmap.createScaledBitmap(background, (int)my_scrwidth, (int)my_scrheight, true);
		
			canvas.drawBitmap( background, x, y, null );
		}
		
		
	}
	
	/**
	 * Picks one glance graphic in priority order: the generic icon when no data is available, then
	 * the grain bin icon, then the probe graphic, then a tank graphic, and the generic icon last.
	 * Icons are scaled to a square the size of the view height.
	 */
	public void drawGlanceGraphic(View myView, Canvas canvas)
	{
		float scaleFactor = myView.getHeight();
		int x;
		int y;
		
		if (this.dataIsAvailable == false)
		{
			
			Resources myResources = this.context.getResources();
			Bitmap dcIcon = BitmapFactory.decodeResource(myResources, R.drawable.other_device);
			dcIcon = Bitmap.createScaledBitmap(dcIcon, (int)scaleFactor, (int)scaleFactor, true);
			
			x = 0;
			y = 0;
			
			canvas.drawBitmap(dcIcon, x, y, null);

			return;
		}
		
		if (this.BTFlag)
		{
			Resources myResources = this.context.getResources();
			Bitmap dcIcon = BitmapFactory.decodeResource(myResources, R.drawable.grain_bin_glance);
			dcIcon = Bitmap.createScaledBitmap(dcIcon, (int)scaleFactor, (int)scaleFactor, true);
			
			x = 0;
			y = 0;
			
			canvas.drawBitmap(dcIcon, x, y, null);
		}
		else if (this.SMFlag)
		{
			this.drawProbeGraphic(myView, canvas);
		}
		else
		{

			// Scans every analog sensor, and the last matching one sets the level: value index 1
			// for tank monitor and R3D types, index 3 for 4-20 mA tank, index 2 for a 4-20 mA
			// sensor that reports itself as a tank. Length checks skip short value arrays, and the
			// level stays 0.0 if nothing matches.
			if (this.tankFlag)
			{
				double currentTankHeight = 0.0;
			
				for (AnalogSensor as : this.analogSensors)
				{
					if (as.type == RenraRenApplication.analogSensorType.ANALOG_TANK_MONITOR || as.type == RenraRenApplication.analogSensorType.ANALOG_ROCHESTER_R3D)
					{
						if (as.currentValues.length > 1)
						{
							double currentPercentFull = as.currentValues[1];
							currentTankHeight = currentPercentFull;
						}
					}
					else if (as.type == RenraRenApplication.analogSensorType.ANALOG_420_MA_TANK)
					{
						if (as.currentValues.length > 3)
						{
							double currentLevel = as.currentValues[3];
							currentTankHeight = currentLevel;
						}
					}
					else if (as.type == RenraRenApplication.analogSensorType.ANALOG_420_MA)
					{
						if (as.isTankMonitor())
						{
							if (as.currentValues.length > 2)
							{
								double currentLevel = as.currentValues[2];
								currentTankHeight = currentLevel;
							}
						}
					}
				}
				
				this.drawTankGraphic(myView, canvas, currentTankHeight);
			}
			else
			{
				Resources myResources = this.context.getResources();
				Bitmap dcIcon = BitmapFactory.decodeResource(myResources, R.drawable.other_device);
				dcIcon = Bitmap.createScaledBitmap(dcIcon, (int)scaleFactor, (int)scaleFactor, true);
				
				x = 0;
				y = 0;
				
				canvas.drawBitmap(dcIcon, x, y, null);
			}
		}
	}
	
	/**
	 * Without extra relays the superclass count is used. Otherwise all five relays are counted
	 * when not disabled, so with only relay 3 disabled the result is 4.
	 */
	public int getNumEnabledRelays()
	{
		if (this.hasExtraRelays == false)
			return super.getNumEnabledRelays();
		int numEnabledRelays = 0;
		numEnabledRelays += (this.relay1.disabledFlag) ? 0 : 1;
		numEnabledRelays += (this.relay2.disabledFlag) ? 0 : 1;
		numEnabledRelays += (this.relay3.disabledFlag) ? 0 : 1;
		numEnabledRelays += (this.relay4.disabledFlag) ? 0 : 1;
		numEnabledRelays += (this.relay5.disabledFlag) ? 0 : 1;
		return numEnabledRelays;
	}
	
	/**
	 * Counts relays 1 to 4 that have any of the "on", "off" or "mo" relay commands available, so
	 * the result is between 0 and 4 and relay 5 never counts.
	 */
	public int getNumAvailableRelays()
	{
		int numAvailableRelays = 0;
		
		numAvailableRelays += (this.hasAvailableCommandForKey("relays", "1", "on") || this.hasAvailableCommandForKey("relays", "1", "off") || this.hasAvailableCommandForKey("relays", "1", "mo")) ? 1 : 0;
		numAvailableRelays += (this.hasAvailableCommandForKey("relays", "2", "on") || this.hasAvailableCommandForKey("relays", "2", "off") || this.hasAvailableCommandForKey("relays", "2", "mo")) ? 1 : 0;
		numAvailableRelays += (this.hasAvailableCommandForKey("relays", "3", "on") || this.hasAvailableCommandForKey("relays", "3", "off") || this.hasAvailableCommandForKey("relays", "3", "mo")) ? 1 : 0;
		numAvailableRelays += (this.hasAvailableCommandForKey("relays", "4", "on") || this.hasAvailableCommandForKey("relays", "4", "off") || this.hasAvailableCommandForKey("relays", "4", "mo")) ? 1 : 0;
		
		return numAvailableRelays;
	}
	
	/**
	 * Inverts the frequency-to-flow line and clamps the result to the frequency range, returning
	 * the input unchanged when the ranges are invalid. Example: 30–60 Hz mapped to flow 100–400
	 * gives slope 300/30 = 10 and intercept 400 - 600 = -200, so flow 250 becomes (250+200)/10 =
	 * 45 Hz, and flow 500 would give 70, clamped to 60.
	 */
	public double getVFDFrequencyForFlowRate(double flowRate)
	{
		if (this.vfdFrequencyMin < 0 || this.vfdFrequencyMax < this.vfdFrequencyMin || this.vfdFlowRateMin < 0 || this.vfdFlowRateMax < this.vfdFlowRateMin)
			return flowRate;
		
		double slope = (this.vfdFlowRateMax-this.vfdFlowRateMin)/(this.vfdFrequencyMax-this.vfdFrequencyMin);
		double yIntercept = this.vfdFlowRateMax - (this.vfdFrequencyMax*slope);
		
		return Math.min(this.vfdFrequencyMax, Math.max(this.vfdFrequencyMin, ((flowRate - yIntercept)/slope)));
	}
	
	/**
	 * Only relays 3 to 5 are answered here, and every other number goes to the superclass.
	 */
	public Relay getRelayByNumber(int relayNum)
	{
		if (relayNum == 3)
			return this.relay3;
		if (relayNum == 4)
			return this.relay4;
		if (relayNum == 5)
			return this.relay5;
		return super.getRelayByNumber(relayNum);
	}
	
	/**
	 * Forward form of the same line, clamped to the flow range. With the ranges from the example
	 * above, 45 Hz gives 45×10 - 200 = 250, and 20 Hz gives 0, clamped up to 100.
	 */
	public double getVFDFlowRateForFrequency(double freq)
	{
		if (this.vfdFrequencyMin < 0 || this.vfdFrequencyMax < this.vfdFrequencyMin || this.vfdFlowRateMin < 0 || this.vfdFlowRateMax < this.vfdFlowRateMin)
			return freq;
		
		double slope = (this.vfdFlowRateMax-this.vfdFlowRateMin)/(this.vfdFrequencyMax-this.vfdFrequencyMin);
		double yIntercept = this.vfdFlowRateMax - (this.vfdFrequencyMax*slope);
		
		return Math.min(this.vfdFlowRateMax, Math.max(this.vfdFlowRateMin, ((freq * slope) + yIntercept)));
	}
}
