package net.renraren.wagnetmobile.dataobjects;

import android.location.Location;
import android.util.Log;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.ParseTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pivot configuration state, filled from the server's timed commands, linked
 * control lines, faults and main configuration.
 */
public abstract class PivotController extends Unit {
	
	public RenraRenApplication.pivotTypeNumber pivotType;
	public RenraRenApplication.lateralType lateral = RenraRenApplication.lateralType.CIRCLE;
	public double pivotLength;
	public double endgunLength;
	public double min_angle;
	public double max_angle;
	public double roadAngle;
	public boolean roadAngleEnabled;
	public double flowRate;
	public double endgunFlowRate;
	public int yearlyAllotment;
	public double yearlyAllotmentInches;
	public Date yearStartDate;
	public int fullHr;
	public int fullMin;
	
	public Location[] cornerCoords = {new Location("NW"), new Location("NE"), new Location("SE"), new Location("SW")};
	public double travelDistance;
	public boolean lateralInverseFlag;
	
	public boolean endgun2State;
	
	public ArrayList<String> faults;

	/**
	 * Rebuilds the timed-command list from the server array. Only start and stop commands are
	 * kept, and only if their time is still ahead or they repeat.
	 */
	public void assignNewAPITimedCmds(JSONArray theJSONArray) {
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
		formatter.setTimeZone(timezone);
		// The list is replaced, not merged, so commands missing from this array are dropped.
		timedCommands = new ArrayList<TimedCommand>();
		int commandId;
		for (int i = 0; i < theJSONArray.length(); i++) {
			try {
				// A JSON error skips only this element; the remaining commands are still read.
				JSONObject theJSONObject = theJSONArray.getJSONObject(i);
				TimedCommand pendingCommand = new TimedCommand();
				String commandString = ParseTool.parseString(theJSONObject, context.getString(R.string.kCommandPrefix));
				// The id is read from kId first, then from kCommandId, and falls back to 0 when
				// both are null.
				if (!theJSONObject.isNull(context.getString(R.string.kId))) {
					commandId = ParseTool.parseInt(theJSONObject, context.getString(R.string.kId));
				} else if (!theJSONObject.isNull(context.getString(R.string.kCommandId))) {
					commandId = ParseTool.parseInt(theJSONObject, context.getString(R.string.kCommandId));
				} else {
					commandId = 0;
				}
				String dateString = ParseTool.parseString(theJSONObject, context.getString(R.string.kTime));
				int typeInt = ParseTool.parseInt(theJSONObject, context.getString(R.string.kType));
				// Only the exact ALWAYS code repeats. Any other type value, including a missing
				// one, makes the command run once.
				if (typeInt == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS.toInt()) {
					pendingCommand.frequency = RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS;
				} else {
					pendingCommand.frequency = RenraRenApplication.commandFrequency.FREQUENCY_ONCE;
				}
				pendingCommand.days = ParseTool.parseInt(theJSONObject, context.getString(R.string.kDays));
				// Start is tested before stop, so a command string holding both words is treated
				// as a start.
				if (commandString.contains("Start") || commandString.contains("START")) {
					pendingCommand.identifier = commandId;
					pendingCommand.type = RenraRenApplication.pendingCommandType.PC_START_NOW;
					
					Boolean fwdTest = false;
					Boolean revTest = false;
					Boolean dryTest = false;
					Boolean wetTest = false;
					
					// The wait-for-pressure marker is honoured only on Field Commander units at
					// version 38 or later.
					if (isFieldCommander() && version >= 38) {
						if (commandString.contains("WFP")) {
							pendingCommand.waitForPressure = true;
						}
					}
					
					pendingCommand.startSide = RenraRenApplication.startSideType.FORWARD_DRY;
					
					// Side of Tower
					
					if (commandString.contains("FWD") || commandString.contains("Fwd") || commandString.contains("FORWARD") || commandString.contains("Forward")) {
						fwdTest = true;
					}
					
					if (commandString.contains("REV") || commandString.contains("Rev") || commandString.contains("REVERSE") || commandString.contains("Reverse")) {
						revTest = true;
					}
					
					// Wet or Dry
					
					if (commandString.contains("DRY") || commandString.contains("Dry")) {
						dryTest = true;
					}
					
					if (commandString.contains("WET") || commandString.contains("Wet")) {
						wetTest = true;
					}
					
					// The branch order sets precedence. FWD beats REV and DRY beats WET when a
					// string holds both. Every combination of the four flags reaches one of these
					// branches.
					if (fwdTest && dryTest) {
						pendingCommand.startSide = RenraRenApplication.startSideType.FORWARD_DRY;
					} else if (revTest && dryTest) {
						pendingCommand.startSide = RenraRenApplication.startSideType.REVERSE_DRY;
					} else if (fwdTest && wetTest) {
						pendingCommand.startSide = RenraRenApplication.startSideType.FORWARD_WET;
					} else if (revTest && wetTest) {
						pendingCommand.startSide = RenraRenApplication.startSideType.REVERSE_WET;
					} else if (fwdTest && !dryTest && !wetTest) {
						pendingCommand.startSide = RenraRenApplication.startSideType.FORWARD_ONLY;
					} else if (revTest && !dryTest && !wetTest) {
						pendingCommand.startSide = RenraRenApplication.startSideType.REVERSE_ONLY;
					} else if (!fwdTest && !revTest && dryTest) {
						pendingCommand.startSide = RenraRenApplication.startSideType.DRY_ONLY;
					} else if (!fwdTest && !revTest && wetTest) {
						pendingCommand.startSide = RenraRenApplication.startSideType.WET_ONLY;
					} else if (!fwdTest && !revTest && !dryTest && !wetTest) {
						pendingCommand.startSide = RenraRenApplication.startSideType.NONE;
					}
					
					// A start command with no time is skipped.
					if (dateString != null) {
						try {
							Date theDate = formatter.parse(dateString);
							// A future time is kept as sent. A past time is kept only for
							// repeating commands, and is then moved on to their next run. A past
							// one-off command is dropped.
							if (theDate.after(new Date())) {
								pendingCommand.time = theDate;
								timedCommands.add(pendingCommand);
							} else if (pendingCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
								pendingCommand.time = theDate;
								// The command is handed over with its stored time already set, and
								// the result replaces that time.
								pendingCommand.time = getNextExecutionTimeForCommand(pendingCommand);
								timedCommands.add(pendingCommand);
							}
						} catch (ParseException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (commandString.contains("Stop") || commandString.contains("STOP")) {
					pendingCommand.identifier = commandId;
					pendingCommand.type = RenraRenApplication.pendingCommandType.PC_STOP_NOW;
					try {
						// This branch has no null check. A missing time makes parse throw a
						// NullPointerException, which the general catch swallows, so the stop
						// command is dropped.
						Date theDate = formatter.parse(dateString);
						if (theDate.after(new Date())) {
							pendingCommand.time = theDate;
							timedCommands.add(pendingCommand);
						} else if (pendingCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
							pendingCommand.time = theDate;
							pendingCommand.time = getNextExecutionTimeForCommand(pendingCommand);
							timedCommands.add(pendingCommand);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Rebuilds the linked control lines, keyed by serial number. Each entry holds an alias, an
	 * optional relay list and an optional VFD map.
	 */
	public void assignNewAPILinkedCLs(JSONObject theJSONObject) {
		String serialKey;
		
		// A LinkedHashMap keeps the server's order. A repeated serial replaces the earlier entry
		// but keeps its first position.
		linkedCLs = new LinkedHashMap<String, HashMap<String, Object>>();
		
		if (!theJSONObject.isNull(context.getString(R.string.kCropLinkUnits))) {
			try {
				// A JSON error in any control line ends the loop; lines already read stay in the
				// map.
				JSONArray theJSONArray = theJSONObject.getJSONArray(context.getString(R.string.kCropLinkUnits));
				for (int i = 0; i < theJSONArray.length(); i++) {
					JSONObject clJSONObject = (JSONObject)theJSONArray.get(i);
					// The key is the serial parsed as an int and written back in decimal, so
					// "00123" and "123" collide.
					serialKey = Integer.toString(ParseTool.parseInt(clJSONObject, context.getString(R.string.kSerial)));
					
					String controlLineAlias = ParseTool.parseString(clJSONObject, context.getString(R.string.kAlias));
					
					HashMap <String, Object> controlLineHash = new HashMap<String, Object>();
					
					controlLineHash.put("alias", controlLineAlias);
					
					ArrayList<Relay> relayList = new ArrayList<Relay>();
					if (!clJSONObject.isNull(context.getString(R.string.kRelays))) {
						try {
							// A JSON error inside the relays keeps the relays read so far and
							// drops the rest.
							JSONArray relayJSONArray = ParseTool.parseJSONArray(clJSONObject, context.getString(R.string.kRelays));
							if (relayJSONArray != null) {
								for (int j = 0; j < relayJSONArray.length(); j++) {
									JSONObject relayJSONArrayObject = (JSONObject)relayJSONArray.get(j);
									
									int relayNum = ParseTool.parseInt(relayJSONArrayObject, context.getString(R.string.kRelayNum));
									String relayAlias = ParseTool.parseString(relayJSONArrayObject, context.getString(R.string.kAlias));
									boolean relayDisabled = ParseTool.parseBoolean(relayJSONArrayObject, context.getString(R.string.kRelayDisabled));
									boolean relayMomentary = ParseTool.parseBoolean(relayJSONArrayObject, context.getString(R.string.kRelayMomentary));
									int relaySelection;
									// A missing or non-integer selection becomes 0 before it is
									// mapped to a command type.
									if (!relayJSONArrayObject.isNull(context.getString(R.string.kRelaySel))) {
										try {
											relaySelection = relayJSONArrayObject.getInt(context.getString(R.string.kRelaySel));
										} catch (JSONException ex) {
											relaySelection = 0;
										}
									} else {
										relaySelection = 0;
									}
									
									Relay controlLineRelay = new Relay();
									
									controlLineRelay.alias = relayAlias;
									controlLineRelay.disabledFlag = relayDisabled;
									controlLineRelay.momentaryFlag = relayMomentary;
									controlLineRelay.commandType = RenraRenApplication.relayCommandType.assignRelayCommandType(relaySelection);
									controlLineRelay.relayNum = relayNum;
									controlLineRelay.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
									
									relayList.add(controlLineRelay);
								}
							}
						} catch (JSONException ex) {
							
						}
					}
					// The "relays" key is present only when at least one relay was read, so
					// readers must treat its absence as no relays.
					if (relayList.size() > 0) {
						controlLineHash.put("relays", relayList);
					}
					
					
					if (ParseTool.parseBoolean(clJSONObject, context.getString(R.string.kVFD))) {
						double vfdFrequencyMin = ParseTool.parseDouble(clJSONObject, context.getString(R.string.kHertzMin));
						double vfdFrequencyMax = ParseTool.parseDouble(clJSONObject, context.getString(R.string.kHertzMax));
						double vfdFlowRateMin = ParseTool.parseDouble(clJSONObject, context.getString(R.string.kVFDFlowRateMin));
						double vfdFlowRateMax = ParseTool.parseDouble(clJSONObject, context.getString(R.string.kVFDFlowRateMax));
						
						// Units default to "gph" when the server omits them.
						String vfdUnitString = ParseTool.parseString(clJSONObject, context.getString(R.string.kVFDUnits), "gph");
						
						HashMap <String, Object> vfdHash = new HashMap<String, Object>();
						vfdHash.put("vfdFrequencyMin", vfdFrequencyMin);
						vfdHash.put("vfdFrequencyMax", vfdFrequencyMax);
						vfdHash.put("vfdFlowRateMin", vfdFlowRateMin);
						vfdHash.put("vfdFlowRateMax", vfdFlowRateMax);
						vfdHash.put("vfdUnitString", vfdUnitString);
						vfdHash.put("activeVFDTable", 1);
						controlLineHash.put("vfd", vfdHash);
					}
					
					if (controlLineHash.size() > 0) {
						linkedCLs.put(serialKey, controlLineHash);
					}
				}
			} catch (JSONException ex) {
				
			}
		}
	}

	/**
	 * Rebuilds the fault list, skipping entries that cannot be read and those whose fault text is
	 * empty.
	 */
	public void assignNewAPIFaults(JSONArray theJSONArray) {
		faults = new ArrayList<String>();
		for (int i = 0; i < theJSONArray.length(); i++) {
			try {
				JSONObject theJSONObject = (JSONObject)theJSONArray.get(i);
				String aFault = ParseTool.parseString(theJSONObject, context.getString(R.string.kFault));
				if (!aFault.equals("")) {
					faults.add(aFault);
				}
			} catch (JSONException ex) {
				
			}
		}
	}
	
	@Override
	public void assignNewAPIMainConfig(JSONObject theJSONObject) {
		// The base class is filled first; the pivot fields below are set after it.
		super.assignNewAPIMainConfig(theJSONObject);
		
		pivotType = RenraRenApplication.pivotTypeNumber.setType(ParseTool.parseInt(theJSONObject, context.getString(R.string.kPivotType)));
		lateral = RenraRenApplication.lateralType.setType(ParseTool.parseInt(theJSONObject, context.getString(R.string.kLateral)));
		pivotLength = ParseTool.parseDouble(theJSONObject, context.getString(R.string.kLength));
		endgunLength = ParseTool.parseDouble(theJSONObject, context.getString(R.string.kTrackerSPEndgunLength));
		if (!theJSONObject.isNull(context.getString(R.string.kLateralConfig))) {
			try {
				JSONObject theJSONChildObject = theJSONObject.getJSONObject(context.getString(R.string.kLateralConfig));
				
				if (!theJSONChildObject.isNull(context.getString(R.string.kBounds))) {
					try {
						JSONArray theJSONArray = theJSONChildObject.getJSONArray(context.getString(R.string.kBounds));
						// Fewer than four bounds throw a JSONException, which is ignored, so the
						// corners and the lateral type stay as they were.
						String coordPoint1 = (String)theJSONArray.get(0);
						String coordPoint2 = (String)theJSONArray.get(1);
						String coordPoint3 = (String)theJSONArray.get(2);
						String coordPoint4 = (String)theJSONArray.get(3);
						
						if (coordPoint1 != null && coordPoint2 != null && coordPoint3 != null && coordPoint4 != null) {								
							// Each bound is a "lat,lon" string. Text that is not a number throws
							// NumberFormatException, which no catch here handles.
							double coord1Lat = Double.parseDouble(coordPoint1.split(",")[0]);
							double coord1Lon = Double.parseDouble(coordPoint1.split(",")[1]);
							double coord2Lat = Double.parseDouble(coordPoint2.split(",")[0]);
							double coord2Lon = Double.parseDouble(coordPoint2.split(",")[1]);
							double coord3Lat = Double.parseDouble(coordPoint3.split(",")[0]);
							double coord3Lon = Double.parseDouble(coordPoint3.split(",")[1]);
							double coord4Lat = Double.parseDouble(coordPoint4.split(",")[0]);
							double coord4Lon = Double.parseDouble(coordPoint4.split(",")[1]);
							
							// First load the bounds into the existing corner coords
							Location theCoord1 = cornerCoords[0];
							Location theCoord2 = cornerCoords[1];
							Location theCoord3 = cornerCoords[2];
							Location theCoord4 = cornerCoords[3];
							
							// These Location objects are the array's own, so their provider names
							// ("NW" and so on) no longer match their position once the array is
							// reordered.
							theCoord1.setLatitude(coord1Lat);
							theCoord1.setLongitude(coord1Lon);
							theCoord2.setLatitude(coord2Lat);
							theCoord2.setLongitude(coord2Lon);
							theCoord3.setLatitude(coord3Lat);
							theCoord3.setLongitude(coord3Lon);
							theCoord4.setLatitude(coord4Lat);
							theCoord4.setLongitude(coord4Lon);
							
							// Now determine if we need to flip the starting side
							
							ArrayList<Location> listOfCoords = new ArrayList<Location>();
							// Corners named in the starting side are pushed to the front, so the
							// last match ends up first. If points 2 and 3 match, the order becomes
							// 3, 2, 1, 4 with two flips.
							int numberOfFlippedCoords = 0;
							
							JSONArray theStartingSideJSONArray = ParseTool.parseJSONArray(theJSONChildObject, context.getString(R.string.kStartingSide));
							
							if (theStartingSideJSONArray != null) {
								String startingSide1 = (String)theStartingSideJSONArray.get(0);
								String startingSide2 = (String)theStartingSideJSONArray.get(1);
								
								if (startingSide1 != null && startingSide2 != null) {
									if (!startingSide1.equals(coordPoint1) && !startingSide2.equals(coordPoint1)) {
										listOfCoords.add(theCoord1);
									} else {
										listOfCoords.add(0, theCoord1);
										numberOfFlippedCoords += 1;
									}
									
									if (!startingSide1.equals(coordPoint2) && !startingSide2.equals(coordPoint2)) {
										listOfCoords.add(theCoord2);
									} else {
										listOfCoords.add(0, theCoord2);
										numberOfFlippedCoords += 1;
									}
									
									if (!startingSide1.equals(coordPoint3) && !startingSide2.equals(coordPoint3)) {
										listOfCoords.add(theCoord3);
									} else {
										listOfCoords.add(0, theCoord3);
										numberOfFlippedCoords += 1;
									}
									
									if (!startingSide1.equals(coordPoint4) && !startingSide2.equals(coordPoint4)) {
										listOfCoords.add(theCoord4);
									} else {
										listOfCoords.add(0, theCoord4);
										numberOfFlippedCoords += 1;
									}
								} else {
									numberOfFlippedCoords = 0;
								}
							} else {
								numberOfFlippedCoords = 0;
							}
							
							// if we need to flip:
							
							if (numberOfFlippedCoords >= 2) {
								// Two or more matches apply the reordered list. Fewer matches keep
								// the server order.
								cornerCoords[0] = listOfCoords.get(0);
								cornerCoords[1] = listOfCoords.get(1);
								cornerCoords[2] = listOfCoords.get(2);
								cornerCoords[3] = listOfCoords.get(3);
							} else {
								cornerCoords[0] = theCoord1;
								cornerCoords[1] = theCoord2;
								cornerCoords[2] = theCoord3;
								cornerCoords[3] = theCoord4;
							}

							// These three unit kinds also set direction flags during reordering;
							// the others only reorder.
							if (isFieldCommander() || isCommanderVP() || isIconLink()) {
								reorderCornerCoordsAndDefineFlags(cornerCoords);
							} else {
								reorderCornerCoords(cornerCoords);
							}
						} else {
							// A null bound turns the unit into a north-south lateral, not a
							// flipped one.
							lateral = RenraRenApplication.lateralType.LATERAL_NS;
							lateralInverseFlag = false;
						}
					} catch (JSONException e) {
						
					} catch (NullPointerException ex) {
						lateral = RenraRenApplication.lateralType.LATERAL_NS;
						lateralInverseFlag = false;
					}
				}
				
				travelDistance = ParseTool.parseDouble(theJSONChildObject, context.getString(R.string.kTravelDistance));
			} catch (JSONException ex) {
				
			}
		}
		travelDistance = ParseTool.parseDouble(theJSONObject, context.getString(R.string.kTravelDistance));
		// A lateral with no travel distance from the server has it computed from the corners.
		if (lateral != RenraRenApplication.lateralType.CIRCLE && travelDistance == 0) {
			calculateTravelDistance();
		}
		min_angle = ParseTool.parseDouble(theJSONObject, context.getString(R.string.kMinAngle));
		max_angle = ParseTool.parseDouble(theJSONObject, context.getString(R.string.kMaxAngle));
		// A missing road angle defaults to -1. Any negative value disables the road and stores 0.
		roadAngle = ParseTool.parseDouble(theJSONObject, context.getString(R.string.kPivotRoad), -1.0);
		if (roadAngle < 0) {
			roadAngleEnabled = false;
			roadAngle = 0;
		} else {
			roadAngleEnabled = true;
		}
		flowRate = ParseTool.parseDouble(theJSONObject, context.getString(R.string.kEstimatedFlow), 0.0);
		endgunFlowRate =ParseTool.parseDouble(theJSONObject, context.getString(R.string.kEstimatedEndgunFlow), 0.0);
		yearlyAllotment = ParseTool.parseInt(theJSONObject, context.getString(R.string.kYearAllotment));
		yearlyAllotmentInches = ParseTool.parseDouble(theJSONObject, context.getString(R.string.kYearAllotmentInches));

		
		// The pattern has no year, so a parsed start date carries month and day only, in the
		// formatter's default year, 1970.
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd", Locale.US);
		formatter.setTimeZone(timezone);
		String theDateString = ParseTool.parseString(theJSONObject, context.getString(R.string.kYearStart));
		// An unparseable start date falls back to January 1 of the current year.
		try {
			yearStartDate = formatter.parse(theDateString);
		} catch (ParseException e) {
			// fall back to January 1 of the current year
			Calendar theCalendar = Calendar.getInstance();
			theCalendar.set(Calendar.DAY_OF_YEAR, 1);
			theCalendar.set(Calendar.HOUR, 0);
			theCalendar.set(Calendar.MINUTE, 0);
			theCalendar.set(Calendar.SECOND, 0);
			theCalendar.set(Calendar.MILLISECOND, 0);
			yearStartDate = theCalendar.getTime();
		}
		int fullRuntime = (ParseTool.parseInt(theJSONObject, context.getString(R.string.kPivotRuntime)));
		// The runtime arrives in minutes. For example, 135 gives 2 h 15 min, and -75 gives -1 h
		// -15 min because integer division truncates toward zero.
		fullHr = (int)fullRuntime/60;
		fullMin = (int)fullRuntime - fullHr * 60;
		
		if (ParseTool.parseBoolean(theJSONObject, context.getString(R.string.kHasEndgun2))) {
			RenraRenApplication theApplication = (RenraRenApplication)context.getApplicationContext();
			int pumpSelection = ParseTool.parseInt(theJSONObject, context.getString(R.string.kEndgun2Selection));
			
			// The control type depends on both the selection and whether this unit type uses the
			// new API.
			relay2.controlType = RenraRenApplication.relayControlType.assignRelayControlType(pumpSelection, theApplication.useNewAPI(unitType, -1));
			
			if (relay2.controlType != RenraRenApplication.relayControlType.RELAY_CONTROL_NONE) {
				relay2.disabledFlag = false;
				if (relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_PUMP) {
					if (isFieldCommander()) {
						relay2.alias = context.getString(R.string.water_title);
					} else {
						relay2.alias = context.getString(R.string.pump_title);
					}
				} else if (relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER) {
					String pumpSelectionName = ParseTool.parseString(theJSONObject, context.getString(R.string.kEndgun2SelectionName));
					// An empty selection name leaves the relay's existing alias in place.
					if (!pumpSelectionName.equals("")) {
						relay2.alias = pumpSelectionName;
					}
				}
				// The state comes from endgun2State as it stands; this method never sets that
				// field.
				relay2.state = endgun2State;
			}
		}
		
		if (serial.equals("42202")) {
			Log.d("PivotController", "assignNewAPIMainConfig 42202");
		}

	}
	
}
