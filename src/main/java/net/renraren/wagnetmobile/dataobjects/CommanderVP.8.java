package net.renraren.wagnetmobile.dataobjects;
import android.net.Uri;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import net.renraren.wagnetmobile.R;

public class CommanderVP extends TrackerSP {

	public int activeAuxRelay1Table;

	public int activeAuxRelay2Table;

	public RenraRenApplication.autoStopRevOption autoRevStop;

	public boolean cruiseControlActive;

	public double cruiseControlHours;

	@SuppressWarnings("unchecked")
	@Override
	public void sendPendingCommands(ArrayList<String> commands) {

		// Locale.US keeps a period as the decimal separator whatever the device locale is, so 2.5
		// is sent as "2.50" and never as "2,50".
		final DecimalFormat twoDecimals = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		final DecimalFormat oneDecimal = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		String requestURL = "";
		String requestSuffix = "";
		
		RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();
		// The base URL depends on the API choice: the new API identifies the user by encoded name,
		// the old one by uid.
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
		// A generic direction command sends the current dir. The explicit forward and reverse
		// entries are matched by their enum names.
		if (commands.contains(context.getString(R.string.kPCDirection))) {
			requestURL = requestURL + "&" + context.getString(R.string.kPCDirection) + "=" + dir.toInt();
		} else if (commands.contains(RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD.toString())) {
			requestURL = requestURL + "&" + context.getString(R.string.kPCDirection) + "=" + RenraRenApplication.directionStatus.DIRECTION_FORWARD.toInt();
		} else if (commands.contains(RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE.toString())) {
			requestURL = requestURL + "&" + context.getString(R.string.kPCDirection) + "=" + RenraRenApplication.directionStatus.DIRECTION_REVERSE.toInt();
		}
		if (commands.contains(context.getString(R.string.kPCSpeed))) {
			// With dual flat rate, the reverse table is sent first as a separate request of type
			// NONE. The forward rate and direction travel with the main request built below. Only
			// the first rate of each table is used.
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
					assignJSONParametersFromRequest(revRequestURL + requestSuffix, RenraRenApplication.requestType.NONE);
				} else {
					assignParametersFromRequest(revRequestURL + requestSuffix, RenraRenApplication.requestType.NONE);
				}
			} else {
				// Tables 6 and 7 without the grid, or 11 and 12 with it, all go out as speed table
				// 6 with the pivot speed as a one-decimal duty cycle.
				if ((!hasVRIisGrid && (activeSpeedTable == 6)) || (hasVRIisGrid && (activeSpeedTable == 11))) {

					requestURL = requestURL + "&" + context.getString(R.string.kPCSpeed) + "=6";
					requestURL = requestURL + "&" + context.getString(R.string.kPCDutyCycle) + "=" + oneDecimal.format(pivotSpeed);

				} else if ((!hasVRIisGrid && (activeSpeedTable == 7)) || (hasVRIisGrid && (activeSpeedTable == 12))) {
					requestURL = requestURL + "&" + context.getString(R.string.kPCSpeed) + "=6";
					requestURL = requestURL + "&" + context.getString(R.string.kPCDutyCycle) + "=" + oneDecimal.format(pivotSpeed);
					
				} else if(hasDirectionalSpeedControl) {
					// Check to see if speed has been sent more than one time.
					int speedMsgCount = 0;
					// contains() only shows that speed is pending, so the entries are counted to
					// tell a double speed change from a single one.
					for (int i=0; i < commands.size(); i++) {
						if (commands.get(i).equals(context.getString(R.string.kPCSpeed))) {
							speedMsgCount++;
						}
					}

					// If count is greater than one, need to send two separate messages
					if (speedMsgCount > 1) {
						// The speed command is split into forward and reverse requests only when
						// both tables are set (above 0) and differ. Otherwise one request carries
						// activeSpeedTable.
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
							// An idle or unknown table direction is sent as 0, and any other
							// direction as its own code.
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

		// VRIIS entries are already "key=value" strings and are appended unchanged, in list order.
		// Adding "=" to each prefix stops a key from matching a longer key that merely starts with
		// it.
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

		// isIconLink() is checked before each cast to IconLink below.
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
					// Turning single stop-in-slot on also sends dual stop-in-slot off whenever
					// dual is enabled on the link.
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

		if (commands.contains(context.getString(R.string.kPCAuxRelay1Table))) {
			requestURL = requestURL + "&" + context.getString(R.string.kPCAuxRelay1Table) + "=" + activeAuxRelay1Table;
		}
		if (commands.contains(context.getString(R.string.kPCAuxRelay2Table))) {
			requestURL = requestURL + "&" + context.getString(R.string.kPCAuxRelay2Table) + "=" + activeAuxRelay2Table;
		}
		
		// Linked relay commands, one slot per linked CL
		for(int i=0; i < linkedCLs.size(); i++) {
			HashMap<String, Object> linkedCL = null;
			// The slot number sent for a linked CL is its position in the key set's iteration
			// order plus one. linkedCLs must not change during this loop or the slots shift.
			String linkedCLSerial = (String) linkedCLs.keySet().toArray()[i];
			linkedCL = (HashMap<String, Object>) linkedCLs.get(linkedCLSerial);
			ArrayList<Relay> linkedRelays = (ArrayList<Relay>) linkedCL.get("relays");
			if(linkedRelays != null) {
				ArrayList<RenraRenApplication.relayCommandType> linkedRelayCommands = new ArrayList<RenraRenApplication.relayCommandType>();
				int numRelaysReturned = linkedRelays.size();
				// All four relay slots start as manual so the command always carries four codes. A
				// returned relay only overwrites its own slot, and relay numbers outside 1..4 are
				// dropped. For example, relays 2 and 4 returned give "serial,manual,c2,manual,c4".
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
				// The key checked is the linked-relays key plus the slot number, so slot 1 needs
				// that key with "1" appended. The relay codes are built either way but go out only
				// when that key is pending.
				if(commands.contains(linkedCLRelaysCmd + (i+1))) {
					requestURL = requestURL + "&" + context.getString(R.string.kPCLinkedRelays) + (i+1) + "=" + linkedCLSerial;
					for(int m=0; m < linkedRelayCommands.size(); m++) {
						int curCode = ((RenraRenApplication.relayCommandType)linkedRelayCommands.get(m)).toInt();
						requestURL = requestURL + "," + curCode;
					}
				}
			}
		}
		// Only the first linked CL whose "vfd" map holds "activeVFDTable" is sent, and the loop
		// then stops. Any entry reached earlier that has a "vfd" map but no active table is
		// removed from linkedCLs itself through the iterator. Entries with no "vfd" key are left
		// in place.
		if (commands.contains(context.getString(R.string.kPCVFDTable))) {
			Iterator<Map.Entry<String, Object>> iter = linkedCLs.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Object> entry = (Map.Entry<String, Object>) iter.next(); 
				HashMap<String, Object> linkedCLInfo = (HashMap<String, Object>) entry.getValue();
				if(linkedCLInfo.containsKey("vfd")) {
					HashMap<String, Object> linkedVFDInfo = (HashMap<String, Object>) linkedCLInfo.get("vfd");
					if(linkedVFDInfo.containsKey("activeVFDTable")) {
						Object activeTableNumber = linkedVFDInfo.get("activeVFDTable");
						String vfdTableOut = String.valueOf(activeTableNumber);
						requestURL = requestURL + "&" + context.getString(R.string.kPCVFDTable) + "=" + vfdTableOut;
						break;
					} else {
						iter.remove();
					}
				}
			}
		}

		// The auto reverse/stop state is encoded with the Commander VP unit type number.
		if(commands.contains(context.getString(R.string.kPCAutoRevAutoStop))) {
			requestURL = requestURL + "&" + context.getString(R.string.kPCAutoRevAutoStop) + "=" + autoRevStop.getStateNumber(RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE);
		}
		if (isIconLink()) {
			IconLink link = (IconLink) this;
			// Any one of the three angle commands sends all three values together, because they
			// are always written as a set.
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
		
		// The suffix is rebuilt from scratch here, so values set for a separate reverse request
		// are not appended twice.
		requestSuffix = "&os=droid";

		requestSuffix = requestSuffix + "&v=1.25.41";

		// Add token to URL
		if(app.useNewAPI(unitType, -1)) {
			requestSuffix = requestSuffix + "&token=" + app.token;
			assignJSONParametersFromRequest(requestURL + requestSuffix, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
		} else {
			assignParametersFromRequest(requestURL + requestSuffix, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
		}
	} 

	@Override
	public void sendStartCommand(RenraRenApplication.startCommandOption startOption, RenraRenApplication.startSideType startSide, Date startTime) 
	{
		final RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();

		String userID = app.userID;

		String requestURL = context.getString(R.string.sendCVPCommandURL) + serial;
		requestURL = requestURL + "&uid=" + userID;
		// The cmd value is 131. Start, stop and direction commands always use this old-style URL,
		// whatever the API choice.
		requestURL = requestURL + "&cmd=" + Integer.toString(127+4);

		int extCode = 0;

		// The calendar uses the unit's timezone. With a null time it holds the current time in
		// that zone.
		Calendar cal = Calendar.getInstance(timezone);

		if (startTime != null) {
			cal.setTime(startTime);
		}

		// Reverse dry maps to 4, forward wet to 3, reverse wet to 5, and every other side to 2.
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
			// A repeating start sends only hour and minute, with no date.
			requestURL = requestURL + "&start_hr=" + cal.get(Calendar.HOUR_OF_DAY) + "&start_min="+ cal.get(Calendar.MINUTE);
			break;
		case START_ONCE:
			// Start time
			// start_x : &start_time=1&start_m=6&start_d=12&start_hr=14&start_min=2
			requestURL = requestURL + "&ext=" + extCode + "&start_time=1";
			// Calendar.MONTH is zero-based, so June (5) is sent as 6.
			requestURL = requestURL + "&start_m=" + (cal.get(Calendar.MONTH) + 1)+ "&start_d=" + cal.get(Calendar.DAY_OF_MONTH);
			requestURL = requestURL + "&start_hr=" + cal.get(Calendar.HOUR_OF_DAY) + "&start_min="+ cal.get(Calendar.MINUTE);
			break;
		// These options send only the side code, and startTime is not used.
		case START_NOW:
		case START_FORWARD:
		case START_REVERSE:
			requestURL = requestURL + "&ext=" + extCode;
		}
		// The time parameter is added last on every start request.
		requestURL = requestURL + "&d=" + RenraRenApplication.getUNIXTimeString(); 
		assignParametersFromRequest(requestURL, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
	}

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
		// Stop-at-time and stop-now use ext 10. An option not listed here sends no ext at all.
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
		// Both angle options send ext 11 with the angle as "para", and stopTime is ignored.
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

		// Forward is ext 60 and reverse is ext 61.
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
}
