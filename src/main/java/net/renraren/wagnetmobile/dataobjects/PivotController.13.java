package net.renraren.wagnetmobile.dataobjects;

import android.location.Location;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.renraren.wagnetmobile.R;

/**
 * Subclass of Unit that represents a pivot controller
 *
 */
public abstract class PivotController extends Unit {

	/**
	 * The current status
	 */
	public RenraRenApplication.pivotStatus status = RenraRenApplication.pivotStatus.OFF;
	
	
	/**
	 * The current lateral type
	 */
	public  RenraRenApplication.lateralType lateral = RenraRenApplication.lateralType.CIRCLE;
	
	/**
	 * Capability flags read by showWidgetOfType. The new API path reads only the speed, VFD, start
	 * and change direction, and endgun2 flags, and takes the other endguns from command abilities.
	 */
	public boolean hasSpeedControl;
	public boolean hasStartDir;
	public boolean hasChangeDir;
	public boolean hasEndgunControl;
	public boolean hasEndgun2Control;
	public boolean hasEndgun3Control;
	public boolean hasEndgun4Control;
	public boolean hasVFDControl;
	
	/**
	 * Read only on the old API path of hasPermisssionForCommand.
	 */
	public boolean hasStart;
	public boolean hasStop;
	public boolean hasStartTime;
	public boolean hasStopTime;
	
	
	/**
	 * The yearly allotment
	 */
	public int yearlyAllotment;
	
	/**
	 * A value of 1 or 2 hides the direction and auto-reverse widgets under the old API.
	 */
	public int sim_dir_start;

	
	/**
	 * true if the lateral has been flipped
	 */
	public boolean lateralInverseFlag;
	
	/**
	 * should the given widget be displayed as a standard field within the detail screen?
	 * @param classType -- name of the class for the widget
	 * @return
	 */
	public boolean showWidgetOfType(String classType) {
		// Starts false, so an unknown class name, or a unit type that no branch handles, hides the
		// widget.
		boolean shouldShow = false;
		
		// find out whether we have to deal with the old or the new API
		RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();
		// The choice between the new and old API comes from RenraRenApplication for this unit type.
		// The new API reads command abilities, and the old one reads capability flags, unit type,
		// service and version.
		boolean usingNewAPI = app.useNewAPI(this.unitType, -1);
		if (usingNewAPI) {
			// NEW COMMANDS API
			
			// GENERAL ALL --------------------------------------------------------------------
			if (classType.equals("TimeStartStopWidgetView")) {

				// start now
				boolean hasStart = hasCommandForKey(context.getString(R.string.kStartCmdAbility),null);
				
				// start in
				boolean hasTimedStart = hasCommandForKey(context.getString(R.string.kTimedStartCmdAbility),null);
				
				// fwd start now
				boolean hasStartFwd = hasCommandForKey(context.getString(R.string.kStartFwdCmdAbility),null);		
				
				// rev start now
				boolean hasStartRev = hasCommandForKey(context.getString(R.string.kStartRevCmdAbility),null);
				
				boolean hasStartCmd = false;
				if (hasStart || hasTimedStart || hasStartFwd || hasStartRev) hasStartCmd = true;
				
				
				// stop now
				boolean hasStop = hasCommandForKey(context.getString(R.string.kStopCmdAbility),null);
				
				// stop in
				boolean hasTimedStop = hasCommandForKey(context.getString(R.string.kTimedStopCmdAbility),null);
				boolean hasStopCmd = false;
				if (hasStop || hasTimedStop) hasStopCmd = true;
				
			
				if (hasStartCmd || hasStopCmd) {
					shouldShow = true;
				}
				else {
					shouldShow = false;
				}
				
			}
			else if (classType.equals("DirectionWidgetView")) {
				boolean hasDir = hasStartDir;
				boolean hasChange = hasChangeDir;
				boolean hasRNDir = false;
				if (this.isFieldCommander()) {
					FieldCommander fc = (FieldCommander) this;
					hasRNDir = fc.rndir;
				}
				
				if (hasDir || hasChange || hasRNDir) shouldShow = true;
				else shouldShow = false;
			
			}
			else if (classType.equals("WFPWidgetView")) {
				shouldShow = false;
				if (this.isFieldCommander() && this.service == RenraRenApplication.serviceType.PRO && this.hasPressureSensor()) {
					FieldCommander fc = (FieldCommander) this;
					// Hidden when w2cp is off or firmware version is below 38, even for a PRO unit
					// with a pressure sensor.
					if (!fc.w2cp || fc.version < 38) shouldShow = false;
					else shouldShow = true;
				}
			}
			else if (classType.equals("PumpWidgetView")) {
				// pump on off
				if (this.isFieldCommander()) {
					// On a Field Commander, relay2's controlType decides which one of Pump, Relay
					// or Endgun2 shows, and all three then depend on hasEndgun2Control. Unlike the
					// old API, relay2.disabledFlag is not checked here.
					if (relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_PUMP) shouldShow = hasEndgun2Control;
					else shouldShow = false;
				}
				else {
					boolean hasPumpOn = hasCommandForKey(context.getString(R.string.kWaterOnCmdAbility), null);
					boolean hasPumpOff = hasCommandForKey(context.getString(R.string.kWaterOffCmdAbility), null);
					if (hasPumpOn || hasPumpOff) shouldShow = true;
					else shouldShow = false;
				}
			}
			else if (classType.equals("RelayWidgetView")) {
				if (this.isFieldCommander()) {
					if (relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER) shouldShow = hasEndgun2Control;
					else shouldShow = false;
				}
				else shouldShow = false;
			}
			else if (classType.equals("LinkedRelayWidgetView")) {
				// show when remote pump is available and a linked CL has at least one enabled relay
				boolean hasRemotePump = hasCommandForKey(context.getString(R.string.kRemotePumpCmdAbility), null);
				boolean hasRelays = false;
				// Each linkedCLs value is expected to hold an ArrayList<Relay> under "relays"; the
				// cast is unchecked. A missing or empty list is skipped. An empty linkedCLs leaves
				// hasRelays false.
				for (Iterator<HashMap<String, Object>> stit = linkedCLs.values().iterator(); stit.hasNext();) {
					HashMap<String, Object> item = stit.next();
					ArrayList<Relay> alr = (ArrayList<Relay>) item.get("relays");
					if (alr != null && alr.size() > 0) {
						for (int j = 0; j < alr.size(); j++) {
							Relay rr = alr.get(j);
							if (!rr.disabledFlag) {
								hasRelays = true;
								break;
							}
						}
					}
					
					// The inner break only leaves the relay loop, so this stops the outer loop
					// once an enabled relay has been found.
					if (hasRelays) break;
				}

				if (hasRemotePump && hasRelays) shouldShow = true;
				else shouldShow = false;
				
			}
			else if (classType.equals("SISWidgetView")) {
				// sis for pc is stop in slot -- sis1 is sis for fc
				if (unitType == RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE) {
					shouldShow = hasCommandForKey(context.getString(R.string.kSIS1CmdAbility), null);
				}
				else shouldShow = hasCommandForKey(context.getString(R.string.kPCStopInSlot), null);
				
			}
			else if (classType.equals("DualSISWidgetView")) {
				// sis2
				shouldShow = hasCommandForKey(context.getString(R.string.kSIS2CmdAbility), null);
			}
			else if (classType.equals("StopAtDirChangeWidgetView")) {
				shouldShow = hasCommandForKey(context.getString(R.string.kStopAtDirChangeCmdAbility), null);
			}
			else if (classType.equals("AutoReverseWidgetView")) {
				shouldShow = hasCommandForKey(context.getString(R.string.kDirTableCmdAbility),null);
			}
			
			
			
			
			// SPEED OR VFD
			else if (classType.equals("SpeedWidgetView")) {
				shouldShow = hasSpeedControl;
			}
			else if (classType.equals("VFDTableWidgetView")) {
			
				shouldShow = hasVFDControl;
			}
			
			
			else if (classType.equals("CruiseControlWidgetView")) {
				shouldShow = hasCommandForKey(context.getString(R.string.kCruiseControlCmdAbility), null);
			}
			
			
			// endgun always / endgun always off / endgun table
			// endgun2 always / endgun2 always off / endgun2 table
			// endgun3 always / endgun3 always off / endgun3 table
			// endgun4 always / endgun4 always off /endgun4 table
			else if (classType.equals("EndgunWidgetView")) {
				boolean hasAlways;
				boolean hasAlwaysOff;
				boolean hasTable;
				
				// Precision Link reports its first endgun under the unnumbered endgun key, and
				// other units use the Endgun1 key.
				if (this.unitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE) {
					hasAlways = hasCommandForKey(context.getString(R.string.kEndgunCmdAbility), context.getString(R.string.kAlwaysOnCmdAbility));
					hasAlwaysOff = hasCommandForKey(context.getString(R.string.kEndgunCmdAbility), context.getString(R.string.kAlwaysOffCmdAbility));
					hasTable = hasCommandForKey(context.getString(R.string.kEndgunCmdAbility), context.getString(R.string.kTableCmdAbility));
				}
				else {
					hasAlways = hasCommandForKey(context.getString(R.string.kEndgun1CmdAbility), context.getString(R.string.kAlwaysOnCmdAbility));
					hasAlwaysOff = hasCommandForKey(context.getString(R.string.kEndgun1CmdAbility), context.getString(R.string.kAlwaysOffCmdAbility));
					hasTable = hasCommandForKey(context.getString(R.string.kEndgun1CmdAbility), context.getString(R.string.kTableCmdAbility));
				}
				
				if (hasAlways || hasAlwaysOff || hasTable) shouldShow = true;
				else shouldShow = false;
				
			}
			else if (classType.equals("Endgun2WidgetView")) {
				if (this.isFieldCommander()) {
					if (relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_ENDGUN_2) shouldShow = hasEndgun2Control;
					else shouldShow = false;
				}
				else {
					boolean hasAlways = hasCommandForKey(context.getString(R.string.kEndgun2CmdAbility), context.getString(R.string.kAlwaysOnCmdAbility));
					boolean hasAlwaysOff = hasCommandForKey(context.getString(R.string.kEndgun2CmdAbility), context.getString(R.string.kAlwaysOffCmdAbility));
					boolean hasTable = hasCommandForKey(context.getString(R.string.kEndgun2CmdAbility), context.getString(R.string.kTableCmdAbility));
					
					if (hasAlways || hasAlwaysOff || hasTable) shouldShow = true;
					else shouldShow = false;
				}
			}
			else if (classType.equals("Endgun3WidgetView")) {
				boolean hasAlways = hasCommandForKey(context.getString(R.string.kEndgun3CmdAbility), context.getString(R.string.kAlwaysOnCmdAbility));
				boolean hasAlwaysOff = hasCommandForKey(context.getString(R.string.kEndgun3CmdAbility), context.getString(R.string.kAlwaysOffCmdAbility));
				boolean hasTable = hasCommandForKey(context.getString(R.string.kEndgun3CmdAbility), context.getString(R.string.kTableCmdAbility));
					
				if (hasAlways || hasAlwaysOff || hasTable) shouldShow = true;
				else shouldShow = false;
			}
			else if (classType.equals("Endgun4WidgetView")) {
				boolean hasAlways = hasCommandForKey(context.getString(R.string.kEndgun4CmdAbility), context.getString(R.string.kAlwaysOnCmdAbility));
				boolean hasAlwaysOff = hasCommandForKey(context.getString(R.string.kEndgun4CmdAbility), context.getString(R.string.kAlwaysOffCmdAbility));
				boolean hasTable = hasCommandForKey(context.getString(R.string.kEndgun4CmdAbility), context.getString(R.string.kTableCmdAbility));
				
				if (hasAlways || hasAlwaysOff || hasTable) shouldShow = true;
				else shouldShow = false;
			}
			else if (classType.equals("AuxRelay1WidgetView")) {
				if (this.isCommanderVP() || this.isIconLink()) {
					// An IconLink unit must also be a CommanderVP, or this cast throws
					// ClassCastException.
					CommanderVP commandervp = (CommanderVP) this;
					shouldShow = commandervp.hasAuxRelay1Control;
				}
				else if (this.isTrackerSP()) shouldShow = true;
			}
			else if (classType.equals("AuxRelay2WidgetView")) {
				if (this.isCommanderVP() || this.isIconLink()) {
					CommanderVP commandervp = (CommanderVP) this;
					shouldShow = commandervp.hasAuxRelay2Control;
				}
				else if (this.isTrackerSP()) shouldShow = true;
			}
			else if (classType.equals("AuxTableWidgetView")) {
				if (this.isPrecisionLink()) shouldShow = hasSpeedControl;
			}
			else if (classType.equals("PLAutoRestartWidgetView")) {
				if (this.isPrecisionLink() || this.isFieldCommander() || this.isCommanderVP() || this.isIconLink()) {
					shouldShow = hasCommandForKey(context.getString(R.string.kAutoRestartCmdAbility), null);
				}
				else shouldShow = false;
			}
			else if (classType.equals("PLARASWidgetView")) {
				shouldShow = hasCommandForKey(context.getString(R.string.kARASCmdAbility), null);
				// The ability alone is not enough; only a Precision Link shows this widget.
				if (!this.isPrecisionLink()) shouldShow = false;
			}
			else if (classType.equals("ARASWidgetView")) {	
				shouldShow = hasCommandForKey(context.getString(R.string.kARASCmdAbility), null);
				if (!this.isCommanderVP() && !this.isIconLink()) shouldShow = false;
			}
			else if (classType.equals("YearlyAllotmentWidgetView")) {	
				if (this.isCommanderVP() || this.isIconLink() || this.isFieldCommander()) {
					// A zero or negative allotment hides the widget.
					if (this.yearlyAllotment > 0) shouldShow = true;
					else shouldShow = false;
				}
				else shouldShow = false;
			}
			
			
		}
		else {
			// OLD COMMANDS API
			if (classType.equals("TimeStartStopWidgetView")) {
				// always show time/start/stop
				shouldShow = true;
			}
			else if (classType.equals("DirectionWidgetView")) {
				boolean hasDir = hasStartDir || hasChangeDir;
				
				// hide the direction widget when sim_dir_start is 1 or 2
				if (sim_dir_start == 1 || sim_dir_start == 2) hasDir = false;
				
				// hide for a field commander with cdas or tnlstart set
				if (this.isFieldCommander()) {
					FieldCommander fc = (FieldCommander) this;
					// A cdas or tnlstart value of 1 hides the direction widget.
					if (fc.cdas == 1 || fc.tnlstart == 1) hasDir = false;
				}
				
				if (hasDir) shouldShow = true;
				else shouldShow = false;
			}
			else if (classType.equals("PumpWidgetView")) {
				if (this.isFieldCommander()) {
					if (!relay2.disabledFlag && relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_PUMP) {
						shouldShow = true;
					}
					else shouldShow = false;
				}
				else shouldShow = true;
			}
			else if (classType.equals("RelayWidgetView")) {
				if (!this.isFieldCommander()) shouldShow = false;
				else {
					if (!relay2.disabledFlag && relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER) {
						shouldShow = true;
					}
					else shouldShow = false;
				}
			}
			else if (classType.equals("LinkedRelayWidgetView")) {
				// show for anything but a Tracker SP when a linked CL has at least one enabled relay
				shouldShow = true;
				// A Tracker SP is always hidden, but the relay scan still runs.
				if (unitType == RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE) {
					shouldShow = false;
				}

				boolean hasRelays = false;
				for (Iterator<HashMap<String, Object>> stit = linkedCLs.values().iterator(); stit.hasNext();) {
					HashMap<String, Object> item = stit.next();
					ArrayList<Relay> alr = (ArrayList<Relay>) item.get("relays");
					if (alr != null && alr.size() > 0) {
						for (int j = 0; j < alr.size(); j++) {
							Relay rr = alr.get(j);
							if (!rr.disabledFlag) {
								hasRelays = true;
								break;
							}
						}
					}
					
					if (hasRelays) break;
				}
				
				// Otherwise shown only when some linked CL has an enabled relay.
				if (shouldShow && hasRelays == false) shouldShow = false;
			}
			else if (classType.equals("SISWidgetView")) {
				shouldShow = true;
			}
			else if (classType.equals("DualSISWidgetView")) {
				// dual sis for field commander
				if (!this.isFieldCommander()) shouldShow = false;
				else {
					// circle only
					if (lateral != RenraRenApplication.lateralType.CIRCLE) shouldShow = false;
					else shouldShow = true;
				}
			}
			else if (classType.equals("StopAtDirChangeWidgetView")) {
				if (!this.isFieldCommander()) shouldShow = false;
				else if (this.version < 40) shouldShow = false;
				else shouldShow = true;
			}
			else if (classType.equals("AutoReverseWidgetView")) {
				// Only a PRO Field Commander on a circle with no start direction, cdas, tnlstart,
				// rndir or gotable setting gets auto reverse.
				if (!this.isFieldCommander() || this.service != RenraRenApplication.serviceType.PRO) shouldShow = false;
				else {
					// circle only, and only when no start direction, cdas, tnlstart, rndir or gotable is set
					FieldCommander fc = (FieldCommander) this;
					if (lateral != RenraRenApplication.lateralType.CIRCLE) shouldShow = false;
					else {
						if (sim_dir_start == 1 || sim_dir_start == 2) shouldShow = false;
						else if (fc.cdas == 1 || fc.tnlstart == 1) shouldShow = false;
						else if (fc.rndir) shouldShow = false;
						else if (fc.gotable != 0) shouldShow = false;
						else shouldShow = true;
					}
				}
			}
			else if (classType.equals("SpeedWidgetView")) {
				if (this.unitType == RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE) {
					// A Field Commander needs ENHANCED or PRO service for speed, and every other
					// unit type always shows it.
					if (this.service == RenraRenApplication.serviceType.ENHANCED || this.service == RenraRenApplication.serviceType.PRO) shouldShow = true;
					else shouldShow = false;
				}
				else shouldShow = true;
			}
			else if (classType.equals("CruiseControlWidgetView")) {
				if (!this.isCommanderVP() && !this.isIconLink()) shouldShow = false;
				else {
					// circle only
					if (lateral != RenraRenApplication.lateralType.CIRCLE) shouldShow = false;
					else {
						CommanderVP commandervp = (CommanderVP) this;
						shouldShow = commandervp.hasCruiseControl;
					}
				}
			}
			else if (classType.equals("EndgunWidgetView")) {
				shouldShow = hasEndgunControl;
			}
			else if (classType.equals("Endgun2WidgetView")) {
				shouldShow = hasEndgun2Control;
			}
			else if (classType.equals("Endgun3WidgetView")) {
				shouldShow = hasEndgun3Control;
			}
			else if (classType.equals("Endgun4WidgetView")) {
				shouldShow = hasEndgun4Control;
			}
			else if (classType.equals("AuxRelay1WidgetView")) {
				if (this.isCommanderVP() || this.isIconLink()) {
					CommanderVP commandervp = (CommanderVP) this;
					shouldShow = commandervp.hasAuxRelay1Control;
				}
				else if (this.isTrackerSP()) shouldShow = true;
			}
			else if (classType.equals("AuxRelay2WidgetView")) {
				if (this.isCommanderVP() || this.isIconLink()) {
					CommanderVP commandervp = (CommanderVP) this;
					shouldShow = commandervp.hasAuxRelay2Control;
				}
				else if (this.isTrackerSP()) shouldShow = true;
			}
			else if (classType.equals("AuxTableWidgetView")) {
				shouldShow = this.isPrecisionLink();
			}
			else if (classType.equals("PLAutoRestartWidgetView")) {
				// precision link, or a PRO field commander from version 19 on
				if (this.isPrecisionLink()) shouldShow = true;
				else if (this.isFieldCommander() && this.service == RenraRenApplication.serviceType.PRO && this.version >= 19) shouldShow = true;
				else shouldShow = false;
			}
			else if (classType.equals("PLARASWidgetView")) {
				shouldShow = this.isPrecisionLink();
			}
			else if (classType.equals("ARASWidgetView")) {
				if (this.isCommanderVP() || this.isIconLink()) shouldShow = true;
				else shouldShow = false;
			}
			else if (classType.equals("YearlyAllotmentWidgetView")) {
				if (this.isCommanderVP() || this.isIconLink() || this.isFieldCommander()) {
					if (yearlyAllotment > 0) shouldShow = true;
					else shouldShow = false;
				}
				else {
					shouldShow = false;
				}
			}
		}
		
		return shouldShow;
	}

	/**
	 * Is the command part of the predefined commands that this CL has?
	 * @param commandType
	 * @param theFreq - now or timed
	 * @return
	 */
	public boolean hasPermisssionForCommand(RenraRenApplication.pendingCommandType commandType, RenraRenApplication.commandFrequency theFreq) {
		// Command types not handled below keep this default of true. For example, direction or
		// pump commands on a unit that is not a Field Commander are allowed.
		boolean bRet = true;

		RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();
		
		// Direction and pump checks come before the API choice, so they apply under both the old
		// and the new API.
		if (commandType == RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD || commandType == RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE) {
			if (this.unitType == RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE) {
				if (this.hasStartDir == false) {
					bRet = false;
				}
			}
			
		}
		else if (commandType == RenraRenApplication.pendingCommandType.PC_PUMP_WET || commandType == RenraRenApplication.pendingCommandType.PC_PUMP_DRY) {
			if (this.unitType == RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE) {
				bRet = false;
			}
		}
		else if (!app.useNewAPI(this.unitType, -1)) {
			// Old API: start now also needs status IDLE, and stop now also needs the unit to be
			// moving. Timed variants check only their capability flag.
			if (commandType == RenraRenApplication.pendingCommandType.PC_START_NOW) {
				if (theFreq == RenraRenApplication.commandFrequency.FREQUENCY_NOW) {
					bRet = hasStart;
					if (status != RenraRenApplication.pivotStatus.IDLE) bRet = false;
				}
				else {
					bRet = hasStartTime;
				}
			}
			else if (commandType == RenraRenApplication.pendingCommandType.PC_STOP_NOW) {
				if (theFreq == RenraRenApplication.commandFrequency.FREQUENCY_NOW) {
					bRet = hasStop;
					if (isMoving() == false) {
						bRet = false;
					}
				}
				else {
					bRet = hasStopTime;
				}
			}
			else {
				// Under either API, any other command type is refused.
				bRet = false;
			}
		}
		else
		{
			//new API
			
			if (commandType == RenraRenApplication.pendingCommandType.PC_START_NOW) {
				if (theFreq == RenraRenApplication.commandFrequency.FREQUENCY_NOW) {
					// Start now is looked up under the start prefix key, while a timed start uses
					// the timed-start ability.
					String thePrefix = context.getResources().getString(R.string.kStartPrefix);
					bRet = hasAvailableCommandForKey(thePrefix,null);
				}
				else {
					bRet = hasAvailableCommandForKey(context.getResources().getString(R.string.kTimedStartCmdAbility),null);
				}
			}
			else if (commandType == RenraRenApplication.pendingCommandType.PC_STOP_NOW) {
				if (theFreq == RenraRenApplication.commandFrequency.FREQUENCY_NOW) {
					String thePrefix = context.getResources().getString(R.string.kStopPrefix);
					bRet = hasAvailableCommandForKey(thePrefix,null);
				}
				else {
					bRet = hasAvailableCommandForKey(context.getResources().getString(R.string.kTimedStopCmdAbility),null);
				}
			}
			else {
				bRet = false;
			}
		}
		
		return bRet;
	}
	
	
	/**
	 * Keep the coordinates in north-west, north-east, south-east, south-west order
	 * @param coords
	 */
	public void reorderCornerCoords(android.location.Location[] coords) {
		// First, make sure no coordinate is zero - if so, don't
		boolean zeroFound = false;
		// Needs an array of at least four non-null Locations. An exact 0 in either axis of any
		// corner leaves the array untouched.
		for(int i = 0; i < 4; i++) {
			android.location.Location coord = coords[i];
			if (coord.getLatitude() == (double)0 || coord.getLongitude() == (double)0) {
				zeroFound = true;
				break;
			}
		}
		
		if (zeroFound == false) {
			// Sort by latitude
			ArrayList<android.location.Location> sorted = new ArrayList<android.location.Location>();
			// Insertion sort by descending latitude, so the northern pair comes first. The strict
			// comparison places a coordinate after existing ones of equal latitude. For example,
			// inputs (41.0,-96.0), (41.1,-96.1), (41.1,-96.0), (41.0,-96.1) sort to (41.1,-96.1),
			// (41.1,-96.0), (41.0,-96.0), (41.0,-96.1).
			for(int i = 0; i < 4; i++) {
				Location coord = coords[i];
				
				int count = sorted.size();
				// The inner loop does not run on an empty list, so the first coordinate needs its
				// own add.
				if (count == 0) {
					sorted.add(coord);
				}
				else {
					for(int j = 0; j < count; j++) {
						Location coord2 = sorted.get(j);
						if (coord.getLatitude() > coord2.getLatitude()) {
							sorted.add(j, coord);
							break;
						}
						else if (j == count - 1) {
							sorted.add(coord);
						}
					}
				}
			}
			
			Location coord0 = sorted.get(0);
			Location coord1 = sorted.get(1);

			// Sort first two by longitude
			if (!(coord0.getLongitude() < coord1.getLongitude())) {
				Location coordT = coord0;
				coord0 = coord1;
				coord1 = coordT;
			}
			
			Location coord2 = sorted.get(2);
			Location coord3 = sorted.get(3);

			// Sort last two by longitude
			if (coord2.getLongitude() < coord3.getLongitude()) {
				Location coordT = coord2;
				coord2 = coord3;
				coord3 = coordT;
			}
			
			// Put 'em back
			coords[0] = coord0;
			coords[1] = coord1;
			coords[2] = coord2;
			coords[3] = coord3;
		}
	}

	
	/**
	 * Keep the coordinates in north-west, north-east, south-east, south-west order, and determine if it's East/West or North/South
	 * @param coords
	 */
	public void reorderCornerCoordsAndDefineFlags(android.location.Location[] coords) {
		// First, make sure no coordinate is zero - if so, don't
		boolean zeroFound = false;
		for(int i = 0; i < 4; i++) {
			android.location.Location coord = coords[i];
			if (coord.getLatitude() == (double)0 || coord.getLongitude() == (double)0) {
				zeroFound = true;
				break;
			}
		}
		
		if (zeroFound == false) {
			// The start and end corners are taken before sorting, since reorderCornerCoords
			// permutes the array; they are later matched by reference, which works because the
			// sort only moves the same Location objects.
			Location startCorner = coords[0];
			Location endCorner = coords[1];
			
			reorderCornerCoords(coords);
			
			Location coord0 = coords[0];
			Location coord1 = coords[1];
			Location coord2 = coords[2];
			Location coord3 = coords[3];

			// Start and end on the north edge (NW, NE) give LATERAL_NS; on the west edge (NW, SW)
			// LATERAL_EW; on the south edge (SE, SW) inverted NS; on the east edge (NE, SE)
			// inverted EW. The tests run in this order, so the first matching edge wins.
			if ((startCorner == coord0 || startCorner == coord1) && (endCorner == coord0 || endCorner == coord1)) {
				lateral = RenraRenApplication.lateralType.LATERAL_NS;
				lateralInverseFlag = false;
			}
			else if ((startCorner == coord0 || startCorner == coord3) && (endCorner == coord0 || endCorner == coord3)) {
				lateral = RenraRenApplication.lateralType.LATERAL_EW;
				lateralInverseFlag = false;
			}
			else if ((startCorner == coord3 || startCorner == coord2) && (endCorner == coord3 || endCorner == coord2)) {
				lateral = RenraRenApplication.lateralType.LATERAL_NS;
				lateralInverseFlag = true;
			}
			else if ((startCorner == coord1 || startCorner == coord2) && (endCorner == coord1 || endCorner == coord2)) {
				lateral = RenraRenApplication.lateralType.LATERAL_EW;
				lateralInverseFlag = true;
			}
			else {
				lateral = RenraRenApplication.lateralType.LATERAL_NS;
				lateralInverseFlag = false;
			}
		}
		else {
			lateral = RenraRenApplication.lateralType.LATERAL_NS;
			lateralInverseFlag = false;
		}
	}
}
