package net.renraren.wagnetmobile.dataobjects;

import android.util.Base64;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import net.renraren.wagnetmobile.R;
import org.w3c.dom.Element;

public abstract class PivotController extends Unit {

	public double pivotLength;
	
	public double currDistance;
	public double travelDistance;
	public double acreInches;
	public double stopAtAngle;
	public boolean stopAngleEnabled;
	public String currentCycle;
	public int currentCycleTime;
	public int fullRevTime;
	public int remainingRevTime;
	public int timeToSIS;
	public int sim_dir_start;

	public boolean underSpeedOverride;
	public boolean isCalculatingRate;
	public boolean endgun2State;
	public RenraRenApplication.lateralType lateral = RenraRenApplication.lateralType.CIRCLE;
	public boolean hasDirectionalSpeedControl;
	public int activeSpeedTable;
	public int activeFwdSpeedTable;
	public int activeRevSpeedTable;
	
	public double flowRate;
	public int fullHr;

	public SpeedTable[] speedTables;
	public LinkedHashMap<String, String> tempLinkedCLValues = new LinkedHashMap<String, String>();

	public Date startDate;
	public Date stopDate;

	@Override
	public boolean assignLongReadingElement(String element, String value) {

		// This runs before the base class, so the base class never sees kNewReading. Only "NO" or
		// "No" clear the flag; any other text, including empty, sets it.
		if (element.equals(context.getString(R.string.kNewReading))) {
			if (value.equals("NO") || value.equals("No")) {
				hasNewReading = false;
			} else {
				hasNewReading = true;
			}
			return true;
		}

		if (super.assignLongReadingElement(element, value)) {
			return true;
		}

		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
		sdf.setTimeZone(timezone);

		if (element.equals(context.getString(R.string.kVersion))) {
			try {
				this.version = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				return true;
			}
			return true;
		} else if (element.equals(context.getString(R.string.kCalculatingRate))) {
			// The flag is stored, but the element is still reported as not consumed
			if (value.equals("0")) {
				isCalculatingRate = false;
			} else {
				isCalculatingRate = true;
			}
		} else if (element.equals(context.getString(R.string.kAcreInches))) {
			try {
				this.acreInches = Double.parseDouble(value);
			} catch (NumberFormatException e) {
				return true;
			}
			return true;
		} else if (element.equals(context.getString(R.string.kSimDirStart))) {
			try {
				this.sim_dir_start = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				return true;
			}
			return true;
		} else if (element.equals(context.getString(R.string.kSharedCtl))) {
			try {
				this.shared_ctl = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				return true;
			}
			return true;
		} else if (element.equals(context.getString(R.string.kStopAtAngle))) {
			// Field Commander units consume this element without storing it. A negative or
			// unparsable angle clears the angle to 0 and disables stopping at it.
			if (this.unitType != RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE) {
				try {
					double tempDouble = Double.parseDouble(value);
					if (tempDouble < 0) {
						this.stopAtAngle = 0;
						this.stopAngleEnabled = false;
					} else {
						this.stopAtAngle = tempDouble;
						this.stopAngleEnabled = true;
					}
				} catch (NumberFormatException e) {
					this.stopAtAngle = 0;
					this.stopAngleEnabled = false;
				}
			}
			return true;
		} else if (element.equals(context.getString(R.string.kCurrDistance))) {
			try {
				this.currDistance = Double.parseDouble(value);
			} catch (NumberFormatException e) {
				return true;
			}
			return true;
		} else if (element.equals(context.getString(R.string.kTravelDistance))) {
			try {
				this.travelDistance = Double.parseDouble(value);
			} catch (NumberFormatException e) {
				return true;
			}
			return true;
		} else if (element.equals(context.getString(R.string.kFullRevTime))) {
			try {
				this.fullRevTime = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				return true;
			}
			return true;
		} else if (element.equals(context.getString(R.string.kRemRevTime))) {
			try {
				this.remainingRevTime = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				return true;
			}
			return true;
		} else if (element.equals(context.getString(R.string.kTimeToSIS))) {
			try {
				this.timeToSIS = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				return true;
			}
			return true;
		} else if (element.equals(context.getString(R.string.kCycleTime))) {
			try {
				this.currentCycleTime = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				return true;
			}
			return true;
		} else if (element.equals(context.getString(R.string.kCycle))) {
			currentCycle = value;
			return true;
		} else if (element.equals(context.getString(R.string.kEndgun2Flag))) {
			try {
				RenraRenApplication app = (RenraRenApplication)this.context.getApplicationContext();
				int tempType = Integer.parseInt(value);
				// If the control type is pump, the alias becomes the pump title. A later
				// kEndgun2Name element in the same report then replaces it, so the final alias
				// depends on element order.
				this.relay2.controlType = RenraRenApplication.relayControlType.assignRelayControlType(tempType, app.useNewAPI(unitType, -1));
				if (this.relay2.controlType != RenraRenApplication.relayControlType.RELAY_CONTROL_NONE) {
					this.relay2.disabledFlag = false;
					if (this.relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_PUMP) {
						this.relay2.alias = context.getString(R.string.pump_control_title);
					}
				}
			} catch (NumberFormatException e) {
				return true;
			}
			return true;
		} else if (element.equals(context.getString(R.string.kEndgun2Name))) {
			try {
				this.relay2.alias = value;
			} catch (NumberFormatException e) {
				return true;
			}
			return true;
		} else if (element.equals(context.getString(R.string.kEndgun2State))) {
			try {
				// Only "1" turns the relay on. endgun2State always mirrors relay2.state.
				if (value.equals("1")) {
					this.relay2.state = true;
				} else {
					this.relay2.state = false;
				}
				this.endgun2State = this.relay2.state;
			} catch (NumberFormatException e) {
				return true;
			}
			return true;
		} else if (element.equals(context.getString(R.string.kSpeedOverride))) {
			if (value.equals("1")) {
				this.underSpeedOverride = true;
			 } else {
				this.underSpeedOverride = false;
			}
			return true;
		} else if (element.startsWith("cl") || element.equals(context.getString(R.string.kNumLinkedCLs))) {
			tempLinkedCLValues.put(element, value);
			return true;
		}

		return false;
	}

	/**
	 * Rebuilds timedCommands from scratch out of num entries, using the keys cmd_numN, idN, timeN,
	 * typeN and daysN for N from 0 to num-1. A missing or bad num leaves the list empty.
	 */
	public void assignTimedCmds(Element report) {

		// Refresh the date variables
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
		sdf.setTimeZone(timezone);
		startDate = null;
		stopDate = null;

		String startCmd = XMLParser.getValue(report, "cmd_num0").trim();
		String stopCmd = XMLParser.getValue(report, "cmd_num1").trim();
		String startCmdTime = XMLParser.getValue(report, "time0").trim();
		String stopCmdTime = XMLParser.getValue(report, "time1").trim();

		timedCommands = new ArrayList<TimedCommand>();

		int numCmds = 0;
		try {
			numCmds = Integer.parseInt(XMLParser.getValue(report, "num").trim());
		} catch (NumberFormatException e) {
		}

		for (int i = 0; i < numCmds; i++) {
			String myCmd = XMLParser.getValue(report, "cmd_num" + i).trim();
			if (myCmd == null) {	// This shouldn't happen
				continue;
			}

			TimedCommand cmd = new TimedCommand();

			String idString = "id" + i;
			// A missing or bad id becomes 0.
			int tempID = 0;
			try {
				tempID = Integer.parseInt(XMLParser.getValue(report, idString).trim());
			} catch (NumberFormatException e) {
			}

			String tempTimeString = XMLParser.getValue(report, "time" + i).trim();

			String freqString = "type" + i;
			// Any number other than FREQUENCY_ALWAYS's value means run once. An unparsable type
			// leaves the frequency as constructed.
			try {
				int freqFlag = Integer.parseInt(XMLParser.getValue(report, freqString).trim());
				if (freqFlag == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS.toInt()) {
					cmd.frequency = RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS;
				} else {
					cmd.frequency = RenraRenApplication.commandFrequency.FREQUENCY_ONCE;
				}
			} catch (NumberFormatException e) {
			}

			String daysString = "days" + i;
			cmd.days = 0;
			try {
				cmd.days = Integer.parseInt(XMLParser.getValue(report, daysString).trim());
			} catch (NumberFormatException e) {
			}

			if (myCmd.contains("Start") || myCmd.contains("Stop")) {
				cmd.identifier = tempID;

				// "Start" is tested before "Stop", so text containing both becomes a start
				// command. Matching is case-sensitive here, unlike the start-side variant.
				if (myCmd.contains("Start")) {
					cmd.type = RenraRenApplication.pendingCommandType.PC_START_NOW;
					// Wait-for-pressure is set only for a Field Commander at version 38 or later
					// whose command text contains "WFP".
					if (isFieldCommander() && version >= 38 && myCmd.contains("WFP")) {			// Wait for pressure
						cmd.waitForPressure = true;
					}

				} else {
					cmd.type = RenraRenApplication.pendingCommandType.PC_STOP_NOW;
				}

				try {
					Date checkDate = sdf.parse(tempTimeString);

					Date currTime = new Date();

					// A future time is kept as sent. A past one-time command is dropped, and a
					// past repeating command is moved to its next execution time. An unparsable
					// time drops the command.
					if (checkDate.after(currTime)) {
						cmd.time = checkDate;
						timedCommands.add(cmd);
					} else if (cmd.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
						cmd.time = getNextExecutionTimeForCommand(cmd);
						timedCommands.add(cmd);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Same parsing as assignTimedCmds, but it also accepts upper-case START and STOP, and it reads
	 * the start side from direction and wetness words in the command text.
	 */
	public RenraRenApplication.startSideType assignTimedCmdsWithStartSide(Element report) {

		// Refresh the date variables
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
		sdf.setTimeZone(timezone);
		startDate = null;
		stopDate = null;

		String startCmd = XMLParser.getValue(report, "cmd_num0").trim();
		String stopCmd = XMLParser.getValue(report, "cmd_num1").trim();
		String startCmdTime = XMLParser.getValue(report, "time0").trim();
		String stopCmdTime = XMLParser.getValue(report, "time1").trim();

		RenraRenApplication.startSideType tempStartSide = RenraRenApplication.startSideType.FORWARD_DRY;

		timedCommands = new ArrayList<TimedCommand>();

		int numCmds = 0;
		try {
			numCmds = Integer.parseInt(XMLParser.getValue(report, "num").trim());
		} catch (NumberFormatException e) {
		}

		for (int i = 0; i < numCmds; i++) {
			String myCmd = XMLParser.getValue(report, "cmd_num" + i).trim();
			if (myCmd == null) {	// This shouldn't happen
				continue;
			}

			TimedCommand cmd = new TimedCommand();

			String idString = "id" + i;
			int tempID = 0;
			try {
				tempID = Integer.parseInt(XMLParser.getValue(report, idString).trim());
			} catch (NumberFormatException e) {
			}

			String tempTimeString = XMLParser.getValue(report, "time" + i).trim();

			String freqString = "type" + i;
			try {
				int freqFlag = Integer.parseInt(XMLParser.getValue(report, freqString).trim());
				if (freqFlag == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS.toInt()) {
					cmd.frequency = RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS;
				} else {
					cmd.frequency = RenraRenApplication.commandFrequency.FREQUENCY_ONCE;
				}
			} catch (NumberFormatException e) {
			}

			String daysString = "days" + i;
			cmd.days = 0;
			try {
				cmd.days = Integer.parseInt(XMLParser.getValue(report, daysString).trim());
			} catch (NumberFormatException e) {
			}

			if (myCmd.contains("Start") || myCmd.contains("START")) {
				cmd.identifier = tempID;
				cmd.type = RenraRenApplication.pendingCommandType.PC_START_NOW;

				cmd.startSide = RenraRenApplication.startSideType.FORWARD_DRY;

				boolean fwd = false, rev = false, dry = false, wet = false;
				if (myCmd.contains("FWD") || myCmd.contains("Fwd") || myCmd.contains("FORWARD") || myCmd.contains("Forward")) {
					fwd = true;
				}
				if (myCmd.contains("REV") || myCmd.contains("Rev") || myCmd.contains("REVERSE") || myCmd.contains("Reverse")) {
					rev = true;
				}
				if (myCmd.contains("DRY") || myCmd.contains("Dry")) {
					dry = true;
				}
				if (myCmd.contains("WET") || myCmd.contains("Wet")) {
					wet = true;
				}

				// The checks run in this order, so text naming both directions with "Dry" becomes
				// FORWARD_DRY. Text with no direction or no dry/wet marker keeps the FORWARD_DRY
				// default.
				if (fwd && dry) {
					cmd.startSide = RenraRenApplication.startSideType.FORWARD_DRY;
				} else if (rev && dry) {
					cmd.startSide = RenraRenApplication.startSideType.REVERSE_DRY;
				} else if (fwd && wet) {
					cmd.startSide = RenraRenApplication.startSideType.FORWARD_WET;
				} else if (rev && wet) {
					cmd.startSide = RenraRenApplication.startSideType.REVERSE_WET;
				}

			} else if (myCmd.contains("Stop") || myCmd.contains("STOP")) {
				cmd.identifier = tempID;
				cmd.type = RenraRenApplication.pendingCommandType.PC_STOP_NOW;

			} else {	// myCmd wasn't Start or Stop
				// Commands that are neither start nor stop are skipped before their time is
				// parsed.
				continue;
			}

			if (tempTimeString != null) {
				try {
					Date checkDate = sdf.parse(tempTimeString);

					Date currTime = new Date();

					if (checkDate.after(currTime)) {
						cmd.time = checkDate;
						timedCommands.add(cmd);
					} else if (cmd.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
						cmd.time = getNextExecutionTimeForCommand(cmd);
						timedCommands.add(cmd);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return tempStartSide;
	}

	public SpeedTable assignSpeedTable(Element report, boolean isActiveTable) {

		// The speed table array is built lazily from the first report that needs it.
		if (speedTables == null) {

			initSpeedTables(report);

		}

		int speedSelection = 0;
		try {
			speedSelection = Integer.parseInt(XMLParser.getValue(report, context.getString(R.string.kSpeedSelection)));
		} catch (NumberFormatException e) {
			speedSelection = 0;
		}

		int sizeFlag = 0;
		try {
			sizeFlag = Integer.parseInt(XMLParser.getValue(report, context.getString(R.string.kSize)));
		} catch (NumberFormatException e) {
			sizeFlag = 0;
		}

		// For laterals this forces the active table to 4 unless the selection is 4 or 6, but the
		// assignment to activeSpeedTable further down overwrites it whenever that later condition
		// holds. So the forced 4 only sticks for an active Tracker SP table that does not use
		// tables.
		if (lateral != RenraRenApplication.lateralType.CIRCLE) {
			if (speedSelection != 4 && speedSelection != 6) {
				if (isActiveTable) {
					activeSpeedTable = 4;
				}
			}
		}

		int size = 0;

		switch (unitType) {
		case PIVOT_POINT_UNIT_TYPE:
			// A selection of 10 or more uses the big table size.
			if (speedSelection >= 10) {
				size = RenraRenApplication.PIVOT_POINT_BIG_SPEED_TABLE_SIZE;
			} else {
				size = RenraRenApplication.PIVOT_POINT_REGULAR_SPEED_TABLE_SIZE;
			}

			break;
		case FIELD_COMMANDER_UNIT_TYPE:
			if (speedSelection >= 10) {
				size = RenraRenApplication.FIELD_COMMANDER_BIG_SPEED_TABLE_SIZE;
			} else {
				size = RenraRenApplication.FIELD_COMMANDER_REGULAR_SPEED_TABLE_SIZE;
			}

			break;
		case PRECISION_LINK_UNIT_TYPE:
			size = RenraRenApplication.PRECISION_LINK_BIG_SPEED_TABLE_SIZE;
			break;
		case TRACKER_SP_UNIT_TYPE:
			// Tracker SP takes its size from kSize only when the value lies between the big and
			// the maximum big sizes, inclusive. Anything else falls back to the big size.
			if (sizeFlag >= RenraRenApplication.TRACKER_SP_BIG_SPEED_TABLE_SIZE &&
					sizeFlag <= RenraRenApplication.TRACKER_SP_MAX_BIG_SPEED_TABLE_SIZE) {
				size = sizeFlag;
			} else {
				size = RenraRenApplication.TRACKER_SP_BIG_SPEED_TABLE_SIZE;
			}
			break;
		default:
			size = RenraRenApplication.FIELD_COMMANDER_REGULAR_SPEED_TABLE_SIZE;
			break;
		}

		SpeedTable tempTable = new SpeedTable(context, size, speedSelection);

		if (this.isTrackerSP()) {
			tempTable.name = context.getResources().getString(R.string.table) + " " + String.valueOf(speedSelection);
			tempTable.isEditable = true;
		}

		int dirFlag = 0;
		try {
			dirFlag = Integer.parseInt(XMLParser.getValue(report, context.getString(R.string.kDirection)));
		} catch (NumberFormatException e) {
			dirFlag = 0;
		}
		tempTable.direction = RenraRenApplication.directionStatus.setStatus(dirFlag);

		// Field Commander and ICON Link tables allow fractional speeds, but fractional angles only
		// on circles.
		if (this.unitType == RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE || this.unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE) {
			tempTable.hasFractionalSpeeds = true;
			if (this.lateral == RenraRenApplication.lateralType.CIRCLE) {
				tempTable.hasFractionalAngles = true;
			}
		}

		if (isActiveTable && (!isTrackerSP() || usesTables())) {

			this.activeSpeedTable = speedSelection;

			// Only forward or reverse updates a directional slot. Any other direction leaves both
			// slots as they were.
			if (this.hasDirectionalSpeedControl) {
				if (tempTable.direction == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
					this.activeFwdSpeedTable = speedSelection;
				} else if (tempTable.direction == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
					this.activeRevSpeedTable = speedSelection;
				}
			}
		}

		// Tracker SP tables always have a base rate. Other units have one only when the flag reads
		// exactly "1".
		if (isTrackerSP()) {
			tempTable.hasBaseRate = true;
		} else if (XMLParser.getValue(report, context.getString(R.string.kBaseRateFlag)).equals("1")) {
			tempTable.hasBaseRate = true;
		}

		if (isPrecisionLink()) {
			if (tempTable.hasBaseRate) {
				tempTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE;
			} else {
				tempTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE;
			}
		} else if (isTrackerSP()) {

			tempTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE;

		} else {
			// The speed-rate type needs flow rate, hours and pivot length all nonzero. If any is
			// zero, the table stays speed-only and no rates are derived in the loop below.
			if (this.flowRate != 0 && this.fullHr != 0 && this.pivotLength != 0) {
				tempTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED_RATE;
			} else {
				tempTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED;
			}
		}

		for (int i = 0; i < size; i++) {

			String startTag = "start" + i;
			String stopTag = "stop" + i;
			String speedTag = "speed" + i;
			String baseTag = "base" + i;

			// Tracker SP rows carry their value under "inchesN" instead of "speedN".
			if (this.isTrackerSP()) {
				speedTag = "inches" + i;
			}

			try {
				// Each row i reads its own keys, so for i = 3 the keys are start3, stop3, base3
				// and either speed3 or inches3. A missing or bad value becomes 0.
				tempTable.starts[i] = Double.parseDouble(XMLParser.getValue(report, startTag));
			} catch (NumberFormatException e) {
				tempTable.starts[i] = 0;
			}
			try {
				tempTable.stops[i] = Double.parseDouble(XMLParser.getValue(report, stopTag));
			} catch (NumberFormatException e) {
				tempTable.stops[i] = 0;
			}
			try {
				tempTable.bases[i] = Double.parseDouble(XMLParser.getValue(report, baseTag));
			} catch (NumberFormatException e) {
				tempTable.bases[i] = 0;
			}

			// Precision Link tables, and Tracker SP tables other than selection 7, are
			// rate-driven: the rate is read and the speed derived from it. All other tables read
			// the speed, and derive a rate only for PIVOT_TABLE_SPEED_RATE.
			if (isPrecisionLink() || (isTrackerSP() && speedSelection != 7)) {
				try {
					tempTable.rates[i] = Double.parseDouble(XMLParser.getValue(report, speedTag));
				} catch (NumberFormatException e) {
					tempTable.rates[i] = 0;
				}

				tempTable.speeds[i] = getSpeedForRate(tempTable.rates[i]);
			} else {
				try {
					tempTable.speeds[i] = Double.parseDouble(XMLParser.getValue(report, speedTag));
				} catch (NumberFormatException e) {
					tempTable.speeds[i] = 0;
				}

				if (tempTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED_RATE) {
					tempTable.rates[i] = getRateForSpeed(tempTable.speeds[i]);	// calculate the rate when there is a flow and hours present
				}
			}
		}

		// An unparsable base rate leaves the table's value as constructed.
		try {
			tempTable.currentBaseRate = Double.parseDouble(XMLParser.getValue(report, context.getString(R.string.kBaseRate)));
		} catch (NumberFormatException e) {
		}

		// Table names arrive Base64-encoded; a value under the "n0." key overrides the prefixed one
		if (tempTable.canEditName() || this.isTrackerSP()) {
			String tempTableName = XMLParser.getValue(report, context.getString(R.string.kNamePrefix) + String.valueOf(speedSelection));

			// An empty name or invalid Base64 leaves the name unchanged. Decoded bytes are turned
			// into text with the platform default charset.
			if (tempTableName != null && !tempTableName.equals("")) {
				try {
					tempTable.name = new String(Base64.decode(tempTableName, Base64.DEFAULT));
				} catch (IllegalArgumentException e) {
				}
			}

			String tempTableNameWN = XMLParser.getValue(report, "n0." + speedSelection);
			if (tempTableNameWN != null && !tempTableNameWN.equals("")) {
				try {
					tempTable.name = new String(Base64.decode(tempTableNameWN, Base64.DEFAULT));
				} catch (IllegalArgumentException e) {
				}
			}
		}

		updateSpeedTableArray(tempTable);

		return tempTable;
	}

}
