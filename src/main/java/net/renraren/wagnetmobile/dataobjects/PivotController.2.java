package net.renraren.wagnetmobile.dataobjects;

import android.location.Location;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.ParseTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the last parsed state of a pivot unit. The -1 defaults on speed and angle mean no reading
 * has been parsed yet.
 */
public abstract class PivotController extends Unit
{
    public boolean dualFlatRateEnabled;        // Whether a dual flat rate is enabled
    
	public int activeSpeedTable;
	public int activeFwdSpeedTable;
	public int activeRevSpeedTable;
	
    public double maxRate;                    // Maximum Application Rate
    public double minRate;                    // Minimum Application Rate
    public double currDistance;               // The distance travelled by this pivot
    public boolean isCalculatingRate;         // Whether this pivot is calculating a rate
    
	public double pivotSpeed = -1;
    public double pivotAngle = -1;
    public double errorAngle = -1;
    public RenraRenApplication.directionStatus dir = RenraRenApplication.directionStatus.DIRECTION_IDLE;				// The current direction of travel
    public RenraRenApplication.directionStatus lastDir = RenraRenApplication.directionStatus.DIRECTION_IDLE;			// The last direction
    public boolean endgunState;
    public boolean endgun2State;
    public boolean endgun3State;
    public boolean endgun4State;
    public double pressureMV;
    public boolean hasEndgunDisplay;
    public boolean stopAngleEnabled;           // Whether the stop-in-slot angle is enabled
    public double stopAtAngle;                 // The stop-in-slot angle
    public boolean underSpeedOverride;
    public ArrayList<Location[]> crashZoneArray = new ArrayList<Location[]>();
    public boolean hasCrashZones;
    
    public int fullRevTime;
    public int remainingRevTime;              // The time remaining in the round
    
    public int timeToSIS;					  // The time until the next 'Stop In Slot'
    public int currentCycleTime;					// The current cycle time
    
    public String panelType;				// The control panel type
    
    public boolean wfpFlag;
    
    public double acreInches;				// Acre-inches
    
    public boolean hasVRIisGrid;			// Whether this controller has VRI grid
    public boolean hasVRIis;				// Whether this controller has VRIis
    
    public String maxSpeed;					// The max speed of the controller
    
    public String lastWheelTrack;			// The last wheel track location
	
	/**
	 * Fills the pivot fields from one API reading. The error check runs before the base parse, and
	 * device-specific fields are only read when a device object is present.
	 */
	@Override
	public void assignNewAPILastReading(JSONObject theJSONArray)
	{
		// Set before the error check, so it stays true even when the error handler ends parsing
		// early.
		hasNewReading = true;
		
		JSONObject errorJSONObject = ParseTool.parseJSONObject(theJSONArray, context.getString(R.string.kError));
		if(errorJSONObject != null)
		{
			// A handled error returns before any field is touched, so every value keeps its
			// previous reading.
			if(handleNewAPIError(ParseTool.parseInt(errorJSONObject, context.getString(R.string.kCode))) == true)
			{
				return;
			}
		}
		
		super.assignNewAPILastReading(theJSONArray);
		
		// Add device specific stuff
		if(!theJSONArray.isNull(context.getString(R.string.kDevice)))
		{
			try
			{
				// Any JSONException at this level skips every section after the failing step.
				JSONObject deviceJSONObject = theJSONArray.getJSONObject(context.getString(R.string.kDevice));
							
				// First get the alias
				alias = ParseTool.parseString(deviceJSONObject, context.getString(R.string.kAlias));
				// Next get the reading sub-structure
				if(!deviceJSONObject.isNull(context.getString(R.string.kReading)))
				{
					try
					{
						// Make sure there is something in there
						JSONArray readingArray = deviceJSONObject.getJSONArray(context.getString(R.string.kReading));
						if(readingArray != null)
						{
							try
							{
								// Only the first reading is used. An empty array throws here and
								// skips the rest of the reading fields, but permissions, crash
								// zones and the later sections are still parsed.
								JSONObject readingJSONObject = readingArray.getJSONObject(0);
								
								// Test that key-value pairs exist
								if(readingJSONObject.isNull(context.getString(R.string.kDir)) == false)
								{
									try
									{
										dir = RenraRenApplication.directionStatus.setStatus(readingJSONObject.getString(context.getString(R.string.kDir)));
									}
									catch(JSONException e)
									{
										// Not a correct parse
									}
								}
								
								if(readingJSONObject.isNull(context.getString(R.string.kLastDir)) == false)
								{
									try
									{
										lastDir = RenraRenApplication.directionStatus.setStatus(readingJSONObject.getString(context.getString(R.string.kLastDir)));
									}
									catch(JSONException e)
									{
										// Not a correct parse
									}
								}
								
								if(readingJSONObject.isNull(context.getString(R.string.kAngle)) == false)
								{
									try
									{
										double tempAngle = readingJSONObject.getDouble(context.getString(R.string.kAngle));
										// Only 0 to 360 inclusive is taken as the pivot angle. Out
										// of range, the angle reads 0 and the raw value is kept in
										// errorAngle, so 365 gives pivotAngle 0 and errorAngle
										// 365. An errorAngle of -1 means no angle error.
										if(tempAngle >= 0 && tempAngle <= 360)
										{
											pivotAngle = tempAngle;
											errorAngle = -1;
										}
										else
										{
											pivotAngle = 0;
											errorAngle = tempAngle;
										}
									}
									catch(JSONException e)
									{
										// Not a correct parse
										pivotAngle = 0;
										errorAngle = -1;
									}
									catch(NumberFormatException e)
									{
										// Not a correct parse
										pivotAngle = 0;
										errorAngle = -1;
									}
								}
								
								currDistance = ParseTool.parseDouble(readingJSONObject, context.getString(R.string.kCurrDistance));
								
								// Get boolean values
								endgunState = false;
								hasEndgunDisplay = false;
								if(readingJSONObject.isNull(context.getString(R.string.kEndgun) + "1") == false)
								{
									try
									{
										String endgunString = readingJSONObject.getString(context.getString(R.string.kEndgun) + "1");
										// Only "2", "ON", "On" or "on" count as on; any other
										// value is off.
										if(endgunString.equals("2") || endgunString.equals("ON") || endgunString.equals("On") || endgunString.equals("on"))
										{
											endgunState = true;
										}
										
										hasEndgunDisplay = true;
									}
									catch(JSONException e)
									{
										// Not a correct parse
									}
								}

								endgun2State = false;
								if(readingJSONObject.isNull(context.getString(R.string.kEndgun) + "2") == false)
								{
									try
									{
										String endgun2String = readingJSONObject.getString(context.getString(R.string.kEndgun) + "2");
										if(endgun2String.equals("2") || endgun2String.equals("ON") || endgun2String.equals("On") || endgun2String.equals("on"))
										{
											endgun2State = true;
										}
									}
									catch(JSONException e)
									{
										// Not a correct parse
									}
								}
								
								// Runs after endgun2State is parsed, so the relay mirrors this
								// reading rather than the last one.
								if(isFieldCommander())
								{
									// FC mirrors endgun 2 on relay 2
									relay2.state = endgun2State;
								}
								
								endgun3State = false;
								if(readingJSONObject.isNull(context.getString(R.string.kEndgun) + "3") == false)
								{
									try
									{
										String endgun3String = readingJSONObject.getString(context.getString(R.string.kEndgun) + "3");
										if(endgun3String.equals("2") || endgun3String.equals("ON") || endgun3String.equals("On") || endgun3String.equals("on"))
										{
											endgun3State = true;
										}
									}
									catch(JSONException e)
									{
										// Not a correct parse
									}
								}
								
								endgun4State = false;
								if(readingJSONObject.isNull(context.getString(R.string.kEndgun) + "4") == false)
								{
									try
									{
										String endgun4String = readingJSONObject.getString(context.getString(R.string.kEndgun) + "4");
										if(endgun4String.equals("2") || endgun4String.equals("ON") || endgun4String.equals("On") || endgun4String.equals("on"))
										{
											endgun4State = true;
										}
									}
									catch(JSONException e)
									{
										// Not a correct parse
									}
								}
								
								pivotSpeed = ParseTool.parseDouble(readingJSONObject, context.getString(R.string.kSpeed));
								
								pressureMV = ParseTool.parseDouble(readingJSONObject, context.getString(R.string.kPress));
								// Pressures above 500 read as 0, so 612 becomes 0.0 while 500 is
								// kept.
								if(pressureMV > 500)
								{
									pressureMV = 0.0;
								}
								
								underSpeedOverride = ParseTool.parseBoolean(readingJSONObject, context.getString(R.string.kRemoteSpeedOverride));
						
								String stopInSlotString = ParseTool.parseString(readingJSONObject, context.getString(R.string.kStopInSlot));
								// "enabled" in any case, or "1", turns stop-in-slot on. Other
								// values fall back to the boolean parser.
								if(stopInSlotString.toLowerCase(Locale.US).equals("enabled") || stopInSlotString.equals("1"))
								{
									stopAngleEnabled = true;
								}
								else
								{
									stopAngleEnabled = ParseTool.parseBoolean(readingJSONObject, context.getString(R.string.kStopInSlot));
								}
								// A missing angle reads 0 and a negative angle is clamped to 0. A
								// value that fails to parse keeps the previous angle.
								if(readingJSONObject.isNull(context.getString(R.string.kStopInSlotAngle)) == false)
								{
									try
									{
										double angle = readingJSONObject.getDouble(context.getString(R.string.kStopInSlotAngle));
										if(angle < 0)
										{
											stopAtAngle = 0;
										}
										else
										{
											stopAtAngle = angle;
										}
									}
									catch(JSONException e)
									{
										// Not a correct parse
									}
								}
								else
								{
									stopAtAngle = 0;
								}

								fullRevTime = ParseTool.parseInt(readingJSONObject, context.getString(R.string.kFullRevTime));
								remainingRevTime = ParseTool.parseInt(readingJSONObject, context.getString(R.string.kRemRevTime));

								timeToSIS = ParseTool.parseInt(readingJSONObject, context.getString(R.string.kTimeToSIS));
								currentCycleTime = ParseTool.parseInt(readingJSONObject, context.getString(R.string.kCycleTime));

								wfpFlag = ParseTool.parseBoolean(readingJSONObject, context.getString(R.string.kWfpFlag));
								
								acreInches = ParseTool.parseDouble(readingJSONObject, context.getString(R.string.kAcreInches));
								isCalculatingRate = false;
								// The same key is read both as a number and as text. Text
								// containing "calc" means the rate is still being calculated.
								if(ParseTool.parseString(readingJSONObject, context.getString(R.string.kAcreInches)).toLowerCase(Locale.US).contains("calc"))
								{
									isCalculatingRate = true;
								}
								
								if(readingJSONObject.isNull(context.getString(R.string.kFaults)) == false)
								{
									JSONArray faultsJSONArray = readingJSONObject.getJSONArray(context.getString(R.string.kFaults));
									
									assignNewAPIFaults(faultsJSONArray);
								}
							}
							catch(JSONException e)
							{
								// Not a correct parse
							}
						}
					}
					catch(JSONException e)
					{
						// Not a correct parse
					}
				}

				// Parsed even when the reading block failed, since it has its own try.
				try
				{
					if(!deviceJSONObject.isNull(context.getString(R.string.kCommandAbilities)))
					{
						assignNewAPIPermissions(deviceJSONObject.getJSONObject(context.getString(R.string.kCommandAbilities)));
					}
				}
				catch(JSONException e)
				{
					// Not a correct parse
				}
				
				
				
				// hasCrashZones is true whenever the array is non-empty, even if no zone parses.
				// crashZoneArray is only replaced when the array is present, so a missing key
				// leaves the old zones in place while hasCrashZones reads false.
				hasCrashZones = false;
				if(!deviceJSONObject.isNull(context.getString(R.string.kHasCrashZones)))
				{
					JSONArray hasCrashZonesArray = ParseTool.parseJSONArray(deviceJSONObject, context.getString(R.string.kHasCrashZones));
					if(hasCrashZonesArray != null)
					{
						if(hasCrashZonesArray.length() > 0)
						{
							hasCrashZones = true;
						}

						//Parse crash zone information
						crashZoneArray = new ArrayList<Location[]>();
						for(int i=0; i < hasCrashZonesArray.length(); i++)
						{
							try
							{
								JSONObject currentPair = (JSONObject)hasCrashZonesArray.get(i);
								JSONObject mainJSONObject = currentPair.getJSONObject(context.getString(R.string.kMain));
								JSONObject buddyJSONObject= currentPair.getJSONObject(context.getString(R.string.kBuddy));
								
								String mainStartString = ParseTool.parseString(mainJSONObject, context.getString(R.string.kStartPrefix));
								String mainStopString = ParseTool.parseString(mainJSONObject, context.getString(R.string.kStopPrefix));
								String buddyStartString = ParseTool.parseString(buddyJSONObject, context.getString(R.string.kStartPrefix));
								String buddyStopString = ParseTool.parseString(buddyJSONObject, context.getString(R.string.kStopPrefix));
								
								// A zone is kept only when all four corners are non-empty
								// "lat,long" strings. Corners go in as main start, main stop,
								// buddy start, buddy stop, and are then reordered.
								if(mainStartString != null && !mainStartString.equals("") &&
								   mainStopString != null && !mainStopString.equals("") &&
								   buddyStartString != null && !buddyStartString.equals("") &&
								   buddyStopString != null && !buddyStopString.equals(""))
								{
									double mainStartLat = Double.parseDouble(mainStartString.split(",")[0]);	
									double mainStartLong = Double.parseDouble(mainStartString.split(",")[1]);
									double mainStopLat = Double.parseDouble(mainStopString.split(",")[0]);
									double mainStopLong = Double.parseDouble(mainStopString.split(",")[1]);
									
									double buddyStartLat = Double.parseDouble(buddyStartString.split(",")[0]);
									double buddyStartLong = Double.parseDouble(buddyStartString.split(",")[1]);
									double buddyStopLat = Double.parseDouble(buddyStopString.split(",")[0]);
									double buddyStopLong = Double.parseDouble(buddyStopString.split(",")[1]);

									Location plat1 = new Location("");
									plat1.setLatitude(mainStartLat);
									plat1.setLongitude(mainStartLong);
									Location plat2 = new Location("");
									plat2.setLatitude(mainStopLat);
									plat2.setLongitude(mainStopLong);
									Location plat3 = new Location("");
									plat3.setLatitude(buddyStartLat);
									plat3.setLongitude(buddyStartLong);
									Location plat4 = new Location("");
									plat4.setLatitude(buddyStopLat);
									plat4.setLongitude(buddyStopLong);

									Location[] coordArray = new Location[4];
									coordArray[0] = plat1;
									coordArray[1] = plat2;
									coordArray[2] = plat3;
									coordArray[3] = plat4;

									// Reorder the coord array
									reorderCornerCoords(coordArray);

									crashZoneArray.add(coordArray);
								}
							}
							catch(JSONException e)
							{
								// Not a correct parse
							}
						}
					}
				}
				
				assignStatus();
				
				// Add the specifics
				if(isPrecisionLink())
				{
					PrecisionLink precisionLink = (PrecisionLink)this;

					// Get the panel configuration information, only if it exists.
					JSONObject panelJSONObject = ParseTool.parseJSONObject(deviceJSONObject, context.getString(R.string.kPanelCfg));
					if(panelJSONObject != null)
					{
						// We have the JSONObject, so parse the min rate, and unit system type		
						minRate = ParseTool.parseDouble(panelJSONObject, context.getString(R.string.kPnlCfgMinRate));
						maxSpeed = ParseTool.parseString(panelJSONObject, "maxspeed");
						lastWheelTrack = ParseTool.parseString(panelJSONObject, "lastwheeltrack");
						maxRate = ParseTool.parseDouble(panelJSONObject, context.getString(R.string.kPnlCfgMaxRate));
						precisionLink.panelVersion = ParseTool.parseDouble(panelJSONObject, context.getString(R.string.kPanelVersion));
						// Compare the string and set the response we need for UI formatting
						precisionLink.panelMeasurementType = RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_NONE;
						String measurementTypeString = ParseTool.parseString(panelJSONObject, context.getString(R.string.kUnits));
						// Starts at NONE for each reading. "metric" is tested before "english", so
						// text containing both reads as metric.
						if(measurementTypeString.toLowerCase().contains("metric"))
						{
							precisionLink.panelMeasurementType = RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC;
						}
						else if(measurementTypeString.toLowerCase().contains("english"))
						{
							precisionLink.panelMeasurementType = RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH;
						}				
					}
				}
				if(isTrackerSP() || isCommanderVP() || isIconLink())
				{
					// Only do this for SP, VP and Icon Link units
					JSONObject panelJSONObject = ParseTool.parseJSONObject(deviceJSONObject, context.getString(R.string.kPanelCfg));
					if(panelJSONObject != null)
					{
						minRate = ParseTool.parseDouble(panelJSONObject, context.getString(R.string.kTrackerSPMinRate));
						panelType = ParseTool.parseString(panelJSONObject, context.getString(R.string.kPanelType));
					}
					
					// A zero min rate, including one left over when no panel config came, triggers
					// calculation of both the min and max rates.
					if(minRate == 0)
					{
						calculateMinandMaxRates();
					}
				}
				
				// Now parse speed tables
				if(unitType != RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE)
				{
					// Table selections are reset on every reading, so tables absent from this
					// reading do not stay active.
					activeFwdSpeedTable = 0;
					activeRevSpeedTable = 0;

					activeSpeedTable = 1;
					
					// If there are speed tables
					if(!deviceJSONObject.isNull(context.getString(R.string.kSpeed)))
					{
						try
						{
							JSONArray speedTableArray = deviceJSONObject.getJSONArray(context.getString(R.string.kSpeed));
							// With VRI and more than one table, only one table is applied: the
							// last entry typed "vriis" or "vriisgrid", or else the first entry. A
							// single table goes through the loop below instead.
							if((hasVRIis || hasVRIisGrid) && speedTableArray.length() > 1)
							{
								JSONObject vriJSONObject = null;
								for(int i=0; i < speedTableArray.length(); i++)
								{
									try
									{
										JSONObject speedJSONObject = speedTableArray.getJSONObject(i);
										String speedTableType = ParseTool.parseString(speedJSONObject, "type");
										if(speedTableType.equals("vriis") || speedTableType.equals("vriisgrid"))
										{
											vriJSONObject = speedJSONObject;
										}
									}
									catch(JSONException e)
									{
									}
								}
								
								if(vriJSONObject == null)
								{
									vriJSONObject = speedTableArray.getJSONObject(0);
								}
								assignNewAPISpeedTable(vriJSONObject, true);
							}
							else
							{
								for(int i=0; i < speedTableArray.length(); i++)
								{
									try
									{
										JSONObject speedJSONObject = (JSONObject)speedTableArray.get(i);
										assignNewAPISpeedTable(speedJSONObject, true);
									}
									catch(JSONException e)
									{
										// Not a correct parse
									}
								}
							}
						}
						catch(JSONException e)
						{
							// Not a correct parse
						}
					}
				
					// Dual flat rate means forward table 6 with reverse table 8. When it is off
					// and the pump is off, a CommanderVP or Icon Link unit moves to the next table
					// number: 11 to 12 and 13 to 14 with a VRI grid, otherwise 6 to 7 and 8 to 9.
					// Forward only shifts from 11 or 6, and reverse only from 13 or 8.
					dualFlatRateEnabled = (activeFwdSpeedTable == 6 && activeRevSpeedTable == 8);
					if((isCommanderVP() || isIconLink()) && !dualFlatRateEnabled)
					{
						CommanderVP commander = (CommanderVP)this;
						if(commander.pumpState == false)
						{
							if(commander.hasVRIisGrid)
							{
								if(commander.activeSpeedTable == 11)
								{
									commander.activeSpeedTable = 12;
								}
								if(commander.activeSpeedTable == 13)
								{
									commander.activeSpeedTable = 14;
								}
								if(commander.activeFwdSpeedTable == 11)
								{
									commander.activeFwdSpeedTable = 12;
								}
								if(commander.activeRevSpeedTable == 13)
								{
									commander.activeRevSpeedTable = 14;
								}
							}
							else
							{
								if(commander.activeSpeedTable == 6)
								{
									commander.activeSpeedTable = 7;
								}
								if(commander.activeSpeedTable == 8)
								{
									commander.activeSpeedTable = 9;
								}
								if(commander.activeFwdSpeedTable == 6)
								{
									commander.activeFwdSpeedTable = 7;
								}
								if(commander.activeRevSpeedTable == 8)
								{
									commander.activeRevSpeedTable = 9;
								}
							}
						}
					}
				}
				
				// Pivot central endguns are only read for non-PrecisionLink units.
				if(unitType != RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE)
				{
					//If there are pivot central endguns
					if(!deviceJSONObject.isNull(context.getString(R.string.kPCEndgun)))
					{
						try
						{
							JSONArray pivotCentralArray = deviceJSONObject.getJSONArray(context.getString(R.string.kPCEndgun));
							for(int i=0; i < pivotCentralArray.length(); i++)
							{
								try
								{
									JSONObject pcJSONObject = (JSONObject)pivotCentralArray.get(i);
									assignNewAPIEndgunTable(pcJSONObject, true);
								}
								catch(JSONException e)
								{
									// Not a correct parse
								}
							}
						}
						catch(JSONException e)
						{
							// Not a correct parse
						}
					}

				}
				
				//If there are timed cmds
				if(!deviceJSONObject.isNull(context.getString(R.string.kTimedCmds)))
				{
					try
					{
						// An empty array is still passed on, so zero timed commands clear what was
						// there before.
						JSONArray timedCmdsJSONArray = deviceJSONObject.getJSONArray(context.getString(R.string.kTimedCmds));
						//It's possible that there is 0 time commands
						
						//parse timedCmdsJSONObject and assign the values
						assignNewAPITimedCmds(timedCmdsJSONArray);	
					}
					catch(JSONException e)
					{
						// Not a correct parse
					}
				}
				
				//If there is Linked CL Information
				if(!deviceJSONObject.isNull(context.getString(R.string.kCropLinks)))
				{
					JSONObject linkedCLJSONObject = deviceJSONObject.getJSONObject(context.getString(R.string.kCropLinks));
					
					//parse linkedCLJSONObject
					assignNewAPILinkedCLs(linkedCLJSONObject);
					
					//If there is VFD information
					if(!deviceJSONObject.isNull(context.getString(R.string.kVFD)))
					{
						JSONArray vfdJSONArray = deviceJSONObject.getJSONArray(context.getString(R.string.kVFD));
						// The line serial defaults to the first key of linkedCLs. Any serial whose
						// entry holds a "vfd" key replaces it, so the last such key in iteration
						// order wins, and every VFD table below gets that serial.
						String lineSN = (String)linkedCLs.keySet().toArray()[0]; //set it to the first one
						
						//Get the VFD line serial
				        for (int i = 0; i < linkedCLs.size(); i++) 
				        {
				        	String currentSerial = (String)linkedCLs.keySet().toArray()[i];
				        	if(((HashMap)linkedCLs.get(currentSerial)).containsKey("vfd"))
				        	{
				        		lineSN = currentSerial;
				        	}
				        }
						
						//parse vfdJSONObject and assign the values
						for(int i=0; i < vfdJSONArray.length(); i++)
						{
							try
							{
								JSONObject jsonObject = (JSONObject)vfdJSONArray.get(i);
								assignNewAPIVFDTable(jsonObject, true, lineSN);
							}
							catch(JSONException e)
							{
								// Not a correct parse
							}
						}
					}
				}
			}
			catch(JSONException e)
			{
				// Not a correct parse
			}
		}
	}
}
