package net.renraren.wagnetmobile.dataobjects;

import java.util.ArrayList;

import net.renraren.wagnetmobile.R;

public class CommanderVP extends TrackerSP {
	public double startAtAngle;

	public AuxRelayTable[]	auxRelay1Tables;
	public int				activeAuxRelay1Table;
	
	public AuxRelayTable[]	auxRelay2Tables;
	public int				activeAuxRelay2Table;
	
	public EndgunTable[]	wideBoundaryTables;
	public int				activeWideBoundaryTable;

	public boolean			hasAuxRelay1Control;
	public boolean			hasAuxRelay2Control;

	public double			pressureLowerLimit;

	public int				panelFlowRate;

	@Override
	public void sendTableName(PivotTable table) {
		switch (table.type) {
			case PIVOT_TABLE_AUX_RELAY_1:
			case PIVOT_TABLE_AUX_RELAY_2:
				// Aux relay tables are sent through the new-API aux path. Every other table type
				// goes to the superclass.
				sendNewAPIAuxTableName((AuxRelayTable) table);
				break;

			default:
				super.sendTableName(table);
				break;
		}
	}

	@Override
	public void sendEndgun2TableName(EndgunTable table) {
		// Endgun 2 names are sent as wide boundary tables on this unit.
		sendWideBoundaryTable(table, true);
	}

	@Override
	public void sendEndgun3TableName(EndgunTable table) {
		sendEndgun3Table(table, true);
	}

	@Override
	public void sendEndgun4TableName(EndgunTable table) {
		sendEndgun4Table(table, true);
	}

	@Override
	public void sendEndgunTableName(EndgunTable table) {
		sendEndgunTable(table, true);
	}

	@Override
	public void setPermissions() {
		service = RenraRenApplication.serviceType.PRO;

		// hasSpeedControl is set here and then cleared again below when control is not allowed, so
		// the final value depends on allowsControl().
		hasSpeedControl = true;
		hasBigSpeedTables = true;
		hasDirectionalSpeedControl = true;

		if (allowsControl()) {
			hasStart = true;
			hasStartTime = true;
			hasStartDir = true;
			hasStop = true;
			hasStopTime = true;
			hasStopAngle = true;
			hasChangeDir = true;
		}
		else {
			hasStart = false;
			hasStartTime = false;
			hasStartDir = false;
			hasStop = false;
			hasStopTime = false;
			hasStopAngle = false;
			hasChangeDir = false;
			hasSpeedControl = false;
		}

		if (isCommanderVP()) {
			// On a CommanderVP both main relays are marked RELAY_CONTROL_OTHER, whatever they were
			// set to before.
			relay1.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
			relay2.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
		}
	}

	@Override
	public boolean allowsControlOfRelay(int relayNum) {
		boolean response = false;

		// With no command abilities loaded, no relay is controllable.
		if (cmdAbilities == null) {
			return false;
		}

		if (relayNum == 1) {
			// A relay counts as controllable if any one of always-on, always-off or table commands
			// is available for its aux key. Relay numbers other than 1 and 2 return false.
			response = hasAvailableCommandForKey(context.getString(R.string.kAux1CmdAbility), context.getString(R.string.kAlwaysOnCmdAbility));
			response = response || hasAvailableCommandForKey(context.getString(R.string.kAux1CmdAbility), context.getString(R.string.kAlwaysOffCmdAbility));
			response = response || hasAvailableCommandForKey(context.getString(R.string.kAux1CmdAbility), context.getString(R.string.kTableCmdAbility));
		}
		else if (relayNum == 2) {
			response = hasAvailableCommandForKey(context.getString(R.string.kAux2CmdAbility), context.getString(R.string.kAlwaysOnCmdAbility));
			response = response || hasAvailableCommandForKey(context.getString(R.string.kAux2CmdAbility), context.getString(R.string.kAlwaysOffCmdAbility));
			response = response || hasAvailableCommandForKey(context.getString(R.string.kAux2CmdAbility), context.getString(R.string.kTableCmdAbility));
		}
		return response;
	}

	@Override
	public boolean usesTables() {
		return true;
	}

	@Override
	public String getSerialForDisplay() {
		// The serial is shown as stored, without formatting.
		String display = this.serial;
		return display;
	}

	public void updateWideBoundaryTableArray(EndgunTable thisTable) {
		// Every entry whose index matches is replaced by the given table. If none matches, the
		// array is unchanged. The array and its entries must be non-null.
		for (int i = 0; i < wideBoundaryTables.length; i++) {
			if (thisTable.index == wideBoundaryTables[i].index) {
				wideBoundaryTables[i] = thisTable;
			}
		}
	}

	/**
	 * Same replacement rule as for wide boundary tables, applied to aux relay 1.
	 */
	public void updateAuxRelay1Tables(AuxRelayTable thisTable) {
		for (int i = 0; i < auxRelay1Tables.length; i++) {
			if (thisTable.index == auxRelay1Tables[i].index) {
				auxRelay1Tables[i] = thisTable;
			}
		}
	}

	/**
	 * Same replacement rule as for wide boundary tables, applied to aux relay 2.
	 */
	public void updateAuxRelay2Tables(AuxRelayTable thisTable) {
		for (int i = 0; i < auxRelay2Tables.length; i++) {
			if (thisTable.index == auxRelay2Tables[i].index) {
				auxRelay2Tables[i] = thisTable;
			}
		}
	}

	@Override
	public EndgunTable getCurrentEndgun2Table() {
		// Under the new API, endgun 2 is handled by the superclass. Otherwise the wide boundary
		// tables act as the endgun 2 tables.
		if (((RenraRenApplication) context.getApplicationContext()).useNewAPI(unitType, -1)) {
			return super.getCurrentEndgun2Table();
		}
		else if (hasEndgun2Control && wideBoundaryTables != null) {
			for (int i = 0; i < wideBoundaryTables.length; i++) {
				EndgunTable thisTable = wideBoundaryTables[i];
				if (thisTable.index == activeWideBoundaryTable) {
					return thisTable;
				}
			}
			// If no table index matches the active one, the first table is returned. A non-null
			// array is expected to hold at least one table.
			return wideBoundaryTables[0];
		}
		// Without control or tables, a fresh default-sized table is returned, so callers always
		// get a non-null table.
		return new EndgunTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, 1);
	}

	/**
	 * Left empty for this unit. CURRENT_SPEED_TABLE_REQUEST and SPEED_TABLE_REQUEST are reported
	 * as executed in hasExecutedRequest.
	 */
	@Override
	public void requestActiveSpeedTable() {
	}

	@Override
	public void requestActiveSpeedTable(RenraRenApplication.directionStatus direction) {
	}

	public AuxRelayTable getCurrentAuxRelay1Table() {
		// Without aux relay 1 control or loaded tables, a fresh default table is returned and
		// stored state is left alone.
		if (!hasAuxRelay1Control || auxRelay1Tables == null) {
			return new AuxRelayTable(context, RenraRenApplication.COMMANDER_VP_AUX_RELAY_TABLE_SIZE, 1);
		}

		if (auxRelay1Tables != null) {
			for (int i = 0; i < auxRelay1Tables.length; i++) {
				AuxRelayTable thisTable = auxRelay1Tables[i];
				if (thisTable.index == activeAuxRelay1Table) {
					return thisTable;
				}
			}
		}
		// If no index matches the active table, this falls back to the first table.
		return auxRelay1Tables[0];
	}

	public AuxRelayTable getCurrentAuxRelay2Table() {
		if (!hasAuxRelay2Control || auxRelay2Tables == null) {
			return new AuxRelayTable(context, RenraRenApplication.COMMANDER_VP_AUX_RELAY_TABLE_SIZE, 1);
		}

		for (int i = 0; i < auxRelay2Tables.length; i++) {
			AuxRelayTable thisTable = auxRelay2Tables[i];
			if (thisTable != null && thisTable.index == activeAuxRelay2Table) {
				return thisTable;
			}
		}
		// If no index matches, this falls back to the first table, so the array is expected to be
		// non-empty.
		return auxRelay2Tables[0];
	}

	/**
	 * The empty request overrides from here on send nothing. The matching request types, except
	 * endgun 3 and 4, are reported as executed below.
	 */
	@Override
	public void requestNotes() {
	}

	@Override
	public void requestMainConfig() {
	}

	@Override
	public void requestLongReading() {
	}

	@Override
	public void requestActiveEndgunTable() {
	}

	@Override
	public void requestActiveEndgun2Table() {
	}

	@Override
	public void requestActiveEndgun3Table() {
	}

	@Override
	public void requestActiveEndgun4Table() {
	}

	@Override
	public void requestLast5Commands() {
	}

	@Override
	public void requestTimedCommands() {
	}

	/**
	 * Each table is copied one by one, so edits to the result do not touch the stored tables. Null
	 * slots stay null, and a null array returns null.
	 */
	public EndgunTable[] copyWideBoundaryTables() {
		if (wideBoundaryTables == null) {
			return null;
		}

		EndgunTable[] response = new EndgunTable[wideBoundaryTables.length];
		for (int i = 0; i < wideBoundaryTables.length; i++) {
			if (wideBoundaryTables[i] != null) {
				response[i] = wideBoundaryTables[i].copy();
			}
		}
		return response;
	}

	public AuxRelayTable[] copyAuxRelay1Tables() {
		if (auxRelay1Tables == null) {
			return null;
		}

		AuxRelayTable[] response = new AuxRelayTable[auxRelay1Tables.length];
		for (int i = 0; i < auxRelay1Tables.length; i++) {
			if (auxRelay1Tables[i] != null) {
				response[i] = auxRelay1Tables[i].copy();
			}
		}
		return response;
	}

	public AuxRelayTable[] copyAuxRelay2Tables() {
		if (auxRelay2Tables == null) {
			return null;
		}

		AuxRelayTable[] response = new AuxRelayTable[auxRelay2Tables.length];
		for (int i = 0; i < auxRelay2Tables.length; i++) {
			if (auxRelay2Tables[i] != null) {
				response[i] = auxRelay2Tables[i].copy();
			}
		}
		return response;
	}

	@Override
	public double getRateForSpeed(double speed) {
		double response = 0.0;

		// The speed is clamped to 0..100 percent and turned into a fraction, so out-of-range input
		// never yields a negative rate or one below minRate. Example: minRate 20 and speed 50 give
		// 0.5, so the rate is 20/0.5 = 40.
		speed = Math.max(0.0, speed);
		speed = Math.min(100.0, speed);
		speed = speed / 100.0;
		
		// A zero speed returns a rate of 0 instead of dividing by zero.
		if (speed == 0.0) {
			response = 0;
		}
		else if ((panelType != null && panelType.equalsIgnoreCase(context.getResources().getString(R.string.kSelect))) || minRate == 0.0) {
			response = getRateForSpeedForPivot(speed);
		}
		else {
			response = minRate/speed;
		}

		return response;
	}

	@Override
	public double getSpeedForRate(double rate) {
		double response = 0.0;

		// A zero rate returns speed 0, which also avoids dividing by zero below.
		if (rate == 0.0) {
			response = 0.0;
		}
		else {
			// Raising the rate to at least minRate keeps the result at or below 100 percent.
			// Example: minRate 20 and rate 40 give (20/40)*100 = 50; a rate of 10 is first raised
			// to 20 and gives 100.
			rate = Math.max(minRate, rate);

			if ((panelType != null && panelType.equalsIgnoreCase(context.getResources().getString(R.string.kSelect))) || minRate == 0.0) {
				response = getSpeedForRateForPivot(rate);
			}
			else {
				response = (minRate/rate)*100;
			}
		}

		return response;
	}

	@Override
	public boolean hasExecutedRequest(RenraRenApplication.requestType type) {
		// These request types count as done without any request being sent, matching the empty
		// request overrides above.
		if (type == RenraRenApplication.requestType.MAIN_CONFIG_REQUEST ||
			type == RenraRenApplication.requestType.LONG_READING_REQUEST ||
			type == RenraRenApplication.requestType.NOTES_REQUEST ||
			type == RenraRenApplication.requestType.FIVE_CMDS_REQUEST ||
			type == RenraRenApplication.requestType.TIMED_CMDS_REQUEST ||
			type == RenraRenApplication.requestType.CURRENT_SPEED_TABLE_REQUEST ||
			type == RenraRenApplication.requestType.CURRENT_ENDGUN_TABLE_REQUEST ||
			type == RenraRenApplication.requestType.CURRENT_ENDGUN_2_TABLE_REQUEST ||
			type == RenraRenApplication.requestType.SPEED_TABLE_REQUEST) {
			return true;
		}
		else {
			return super.hasExecutedRequest(type);
		}
	}

	@Override
	public ArrayList<RenraRenApplication.lateralType> getLateralTypeDisplayArray() {
		ArrayList<RenraRenApplication.lateralType> response = new ArrayList<RenraRenApplication.lateralType>();
		// Circle is always offered, along with exactly one lateral orientation. Any value other
		// than LATERAL_EW offers north-south.
		response.add(RenraRenApplication.lateralType.CIRCLE);
		if (lateral == RenraRenApplication.lateralType.LATERAL_EW) {
			response.add(RenraRenApplication.lateralType.LATERAL_EW);
		}
		else {
			response.add(RenraRenApplication.lateralType.LATERAL_NS);
		}
		return response;
	}

	@Override
	public ArrayList<AnalogSensor> getAnalogSensorOptionsForInput(int inputNum) {
		// The input number is clamped to 1..COMMANDER_VP_ANALOG_INPUT_SIZE, so out-of-range input
		// maps to the nearest valid input.
		inputNum = Math.max(1, inputNum);
		inputNum = Math.min(RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE, inputNum);

		ArrayList<AnalogSensor> response = new ArrayList<AnalogSensor>();
		AnalogSensor nullSensor = new AnalogSensor(context, inputNum);
		nullSensor.type = RenraRenApplication.analogSensorType.ANALOG_NONE;
		AnalogSensor thermistor = new AnalogSensor(context, inputNum);
		thermistor.type = RenraRenApplication.analogSensorType.ANALOG_THERMISTOR;
		response.add(nullSensor);
		response.add(thermistor);

		return response;
	}

	@Override
	public ArrayList<DigitalSensor> getDigitalSensorOptionsForInput(int inputNum) {
		inputNum = Math.max(1, inputNum);
		inputNum = Math.min(RenraRenApplication.COMMANDER_VP_DIGITAL_INPUT_SIZE, inputNum);

		ArrayList<DigitalSensor> response = new ArrayList<DigitalSensor>();
		DigitalSensor nullSensor = new DigitalSensor(context, inputNum);
		nullSensor.type = RenraRenApplication.digitalSensorType.DIGITAL_NONE;
		
		FlowMeter flowMeter = new FlowMeter(context, inputNum);
		flowMeter.flowType = RenraRenApplication.flowMeterType.FLOW_NETAFIM;
		
		DigitalSensor tippingBucket = new DigitalSensor(context, inputNum);
		tippingBucket.type = RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET;
		
		// Input 1 offers only a tipping bucket, and every other input offers only a flow meter.
		// Both options are built either way.
		if (inputNum == 1) {
			response.add(nullSensor);
			response.add(tippingBucket);
		}
		else {
			response.add(nullSensor);
			response.add(flowMeter);
		}

		return response;
	}

	public ArrayList<FlowMeter> getFlowMeterOptionsForInput(int inputNum) {
		// The input number is clamped to the digital input range. The same eleven meter types are
		// offered for every input, in this order.
		inputNum = Math.max(1, inputNum);
		inputNum = Math.min(RenraRenApplication.COMMANDER_VP_DIGITAL_INPUT_SIZE, inputNum);
		
		ArrayList<FlowMeter> response = new ArrayList<FlowMeter>();
		FlowMeter f1 = new FlowMeter(context, inputNum);
		f1.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_NETAFIM);
		FlowMeter f2 = new FlowMeter(context, inputNum);
		f2.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_GF_SIGNET_DIRECT);
		FlowMeter f3 = new FlowMeter(context, inputNum);
		f3.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_GF_SIGNET_8550);
		FlowMeter f4 = new FlowMeter(context, inputNum);
		f4.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_MCCROMETER);
		FlowMeter f5 = new FlowMeter(context, inputNum);
		f5.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_MCCROMETER_FC100);
		FlowMeter f6 = new FlowMeter(context, inputNum);
		f6.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_MCMAG_3000);
		FlowMeter f7 = new FlowMeter(context, inputNum);
		f7.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_SEAMETRICS);
		FlowMeter f8 = new FlowMeter(context, inputNum);
		f8.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_SEAMETRICS_AG2000LF);
		FlowMeter f9 = new FlowMeter(context, inputNum);
		f9.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_SEAMETRICS_PE102);
		FlowMeter f10 = new FlowMeter(context, inputNum);
		f10.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_ENDRESS_HAUSER);
		FlowMeter f11 = new FlowMeter(context, inputNum);
		f11.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_SIEMENS_MAG5000);
		
		response.add(f1);
		response.add(f2);
		response.add(f3);
		response.add(f4);
		response.add(f5);
		response.add(f6);
		response.add(f7);
		response.add(f8);
		response.add(f9);
		response.add(f10);
		response.add(f11);
		
		return response;
	}
	
	public ArrayList<RenraRenApplication.adjustableDutyCycleType> getAdjustableDutyCycleOptions() {
		ArrayList<RenraRenApplication.adjustableDutyCycleType> response = new ArrayList<RenraRenApplication.adjustableDutyCycleType>();
		response.add(RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_30_SEC);
		response.add(RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_1_MIN);
		response.add(RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_1_MIN_30_SEC);
		response.add(RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_2_MIN);
		response.add(RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_3_MIN);
		response.add(RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_4_MIN);
		response.add(RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_5_MIN);
		response.add(RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_10_MIN);
		return response;
	}

	public ArrayList<RenraRenApplication.autoStopRevOption> getAutoStopRevOptions() {
		ArrayList<RenraRenApplication.autoStopRevOption> response = new ArrayList<RenraRenApplication.autoStopRevOption>();
		response.add(RenraRenApplication.autoStopRevOption.AUTO_STOP_REV_DISABLED);
		response.add(RenraRenApplication.autoStopRevOption.AUTO_REVERSE);
		response.add(RenraRenApplication.autoStopRevOption.AUTO_STOP);
		return response;
	}

	public ArrayList<RenraRenApplication.autoRestartSetting> getAutoRestartSettingOptions() {
		ArrayList<RenraRenApplication.autoRestartSetting> response = new ArrayList<RenraRenApplication.autoRestartSetting>();
		response.add(RenraRenApplication.autoRestartSetting.AUTO_RESTART_DISABLED);
		response.add(RenraRenApplication.autoRestartSetting.AUTO_RESTART_BY_PRESSURE);
		response.add(RenraRenApplication.autoRestartSetting.AUTO_RESTART_BY_POWER);
		response.add(RenraRenApplication.autoRestartSetting.AUTO_RESTART_BY_BOTH);
		return response;
	}

	public ArrayList<RenraRenApplication.relayControlType> getAuxRelayControlTypeOptions() {
		ArrayList<RenraRenApplication.relayControlType> response = new ArrayList<RenraRenApplication.relayControlType>();
		response.add(RenraRenApplication.relayControlType.RELAY_CONTROL_NONE);
		response.add(RenraRenApplication.relayControlType.RELAY_CONTROL_CHEMIGATION);
		response.add(RenraRenApplication.relayControlType.RELAY_CONTROL_FERTIGATION);
		return response;
	}

	public double getCompleteRevolutionTime() {
		return calculateTimeBetweenAngles(0.0, 0.0);
	}
	
	public double getRemainingRevolutionTime() {
		// This measures from the current pivot angle back to the angle the run started at.
		return calculateTimeBetweenAngles(pivotAngle, startAtAngle);
	}

	/**
	 * Sets stateFlag to the given state on every ZoneVRI speed table in speedTables,
	 * except the one whose index is ignoreTableIndex.
	 */
	public void setZoneVRISpeedTableState(boolean state, int ignoreTableIndex) {
		for (int i = 0; i < speedTables.length; i++) {
			SpeedTable thisTable = speedTables[i];
			if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI) {
				if (thisTable.index != ignoreTableIndex) {
					ZoneVRITable zvriTable = (ZoneVRITable) thisTable;
					zvriTable.stateFlag = state;
				}
			}
		}
	}
	
	/**
	 * Sets runningFlag to the given value on every ZoneVRI speed table in speedTables,
	 * except the one whose index is ignoreTableIndex.
	 */
	public void setZoneVRISpeedTableRunning(boolean running, int ignoreTableIndex) {
		for (int i = 0; i < speedTables.length; i++) {
			SpeedTable thisTable = speedTables[i];
			if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI) {
				if (thisTable.index != ignoreTableIndex) {
					ZoneVRITable zvriTable = (ZoneVRITable) thisTable;
					zvriTable.runningFlag = running;
				}
			}
		}
	}
	
	/**
	 * The limit is stored in PSI. Metric input is taken as bar and converted before storing.
	 */
	public void setPressureLowerLimit(double limit) {
		if (shouldDisplayMetricUnits()) {
			limit = RenraRenApplication.convertValue(limit, RenraRenApplication.metricUnitType.METRIC_UNIT_BAR, RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI);
		}
		this.pressureLowerLimit = limit;
	}

	public int getPanelFlowRate() {
		int response = panelFlowRate;
		if (shouldDisplayMetricUnits()) {
			// The flow rate is stored in GPM. The metric value in cubic metres per hour is
			// truncated to an int, so 22.7 becomes 22.
			response = (int) (RenraRenApplication.convertValue(panelFlowRate, RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM, RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR));
		}
		return response;
	}

	public double getPressureLowerLimit() {
		double response = pressureLowerLimit;
		if (shouldDisplayMetricUnits()) {
			// The stored PSI value is converted to bar only for display, and the stored field is
			// left unchanged.
			response = RenraRenApplication.convertValue(pressureLowerLimit, RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI, RenraRenApplication.metricUnitType.METRIC_UNIT_BAR);
		}
		return response;
	}

}
