package net.renraren.wagnetmobile.dataobjects;
import android.net.Uri;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import net.renraren.wagnetmobile.R;

/**
 * This unit type builds query-string requests by hand and passes each one to
 * assignParametersFromRequest, which does the sending.
 */
public class CommanderVP extends TrackerSP{
	/**
	 * This is sent as dcp through toInt(unitType), so the value depends on the unit type.
	 */
	public RenraRenApplication.adjustableDutyCycleType dutyCyclePeriod;

	public int autoRestartDelay;
	public RenraRenApplication.autoStopRevOption autoRevStop;
	public boolean hasEndgun3Equipped;
	public boolean hasEndgun4Equipped;
	public boolean hasEndgunConfig;
	public RenraRenApplication.autoRestartSetting autoRestart;
	public int pressureDelay;
	public double pressureLowerLimit;

	/**
	 * Each one-shot command shares the same base: command URL plus serial, uid, cmd 131, an ext
	 * code, an optional parameter, then the d timestamp.
	 */
	@Override
	public void sendClearStart(){
		//Send a clear start command
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		String urlString = context.getString(R.string.sendCVPCommandURL) + serial;
		urlString += "&uid=" + userID;

		//Adding command
		urlString += "&cmd=" + Integer.toString(131);

		//Adding extended command
		urlString += "&ext=2";

		//Adding parameter for clearStart
		urlString += "&start_time=3";

		//Add time
		urlString += "&d=" + RenraRenApplication.getUNIXTimeString();

		assignParametersFromRequest(urlString, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
	}
	@Override
	public void sendClearStop(){
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		String urlString = context.getString(R.string.sendCVPCommandURL) + serial;
		urlString += "&uid=" + userID;

		//Adding command
		urlString += "&cmd=" + Integer.toString(131);

		//Adding extended command
		urlString += "&ext=10";

		//Adding parameter for clearStop
		urlString += "&stop_time=3";

		//Add time
		urlString += "&d=" + RenraRenApplication.getUNIXTimeString();

		assignParametersFromRequest(urlString, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
	}
	@Override
	public void sendClearStopAngle(){
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		String urlString = context.getString(R.string.sendCVPCommandURL) + serial;
		urlString += "&uid=" + userID;

		//Adding command
		urlString += "&cmd=" + Integer.toString(131);

		//Adding extended command
		urlString += "&ext=11";

		//Adding parameter for clearStopAngle
		urlString += "&para=400";

		//Add time
		urlString += "&d=" + RenraRenApplication.getUNIXTimeString();

		assignParametersFromRequest(urlString, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
	}
	/**
	 * The alias is part of the main config, so changing it resends the whole config.
	 */
	@Override
	public void sendAliasTrigger(){
		//Send the saved alias
		sendMainConfig();
	}
	@Override
	public void sendMainConfig(){
		RenraRenApplication application = ((RenraRenApplication)context.getApplicationContext());
		String userID = application.userID;

		// When the new API applies, none of the query string below is built.
		if (application.useNewAPI(unitType, -1)) {
			sendNewAPIMainConfig();
			return;
		}

		//Decimal formatting
		DecimalFormat noDecimals = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
		DecimalFormat oneDecimal = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		DecimalFormat twoDecimals = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

		String urlString;
		switch (unitType){
			case ICON_LINK_UNIT_TYPE:
				urlString = context.getString(R.string.sendIconMainConfigURL) + serial;
				break;
			default:
				urlString = context.getString(R.string.sendCVPMainConfigURL) + serial;
				break;
		}
		urlString += "&uid=" + userID;
		//Adding center pivot location data
		//Locations
		DecimalFormat fifteenDecimals = new DecimalFormat("0.00000000000000", new DecimalFormatSymbols(Locale.US));

		// Circles send a single centre point. Every other lateral type reads four corners, so
		// cornerCoords needs four non-null entries.
		if(lateral == RenraRenApplication.lateralType.CIRCLE) {
			urlString += "&lat=" + fifteenDecimals.format(latitude);
			urlString += "&lng=" + fifteenDecimals.format(longitude);
		} else {
			urlString += "&lat1=" + fifteenDecimals.format(cornerCoords[0].getLatitude());
			urlString += "&lng1=" + fifteenDecimals.format(cornerCoords[0].getLongitude());
			urlString += "&lat2=" + fifteenDecimals.format(cornerCoords[1].getLatitude());
			urlString += "&lng2=" + fifteenDecimals.format(cornerCoords[1].getLongitude());
			urlString += "&lat3=" + fifteenDecimals.format(cornerCoords[2].getLatitude());
			urlString += "&lng3=" + fifteenDecimals.format(cornerCoords[2].getLongitude());
			urlString += "&lat4=" + fifteenDecimals.format(cornerCoords[3].getLatitude());
			urlString += "&lng4=" + fifteenDecimals.format(cornerCoords[3].getLongitude());
		}
		//Alias
		urlString += "&alias=" + Uri.encode(alias);

		//Pivot Length
		urlString += "&pivot_length=" + noDecimals.format(pivotLength);

		//Lateral
		urlString += "&lateral=" + lateral.toInt();

		//Full Time
		urlString += "&full_hour=" + fullHr + "&full_min=" + fullMin;

		//Endgun length
		urlString += "&eg_length=" + noDecimals.format(endgunLength);

		//Endgun Swing Limits
		//Min Angle
		urlString += "&min_angle=" + noDecimals.format(min_angle);

		//Max Angle
		urlString += "&max_angle=" + noDecimals.format(max_angle);

		//Zoom Level
		urlString += "&zoom=14";

		//Flow Rate
		urlString += "&gpm=" + flowRate;

		//Endgun 3 and 4
		if (hasEndgunConfig) {
			// haseg3 and haseg4 are only sent when hasEndgunConfig is set. Otherwise both are left
			// out of the request.
			if (hasEndgun3Equipped){
				urlString += "&haseg3=1";
			}
			else{
				urlString += "&haseg3=0";
			}
			if (hasEndgun4Equipped){
				urlString += "&haseg4=1";
			}
			else{
				urlString += "&haseg4=0";
			}
		}

		//Duty cycle length
		urlString += "&dcp=" + dutyCyclePeriod.toInt(unitType);

		//Auxiliary Relay Standby (Auto Rev Stop)
		urlString += "&aras=" + autoRevStop.getStateNumber(unitType);

		//Auto Restart Delay
		urlString += "&arasdel=" + noDecimals.format(autoRestartDelay);

		//Auto Restart Settings
		urlString += "&arsetting=" + autoRestart.toInt();

		//Pressure Sensor Stuff
		//Press Sensor Delay
		urlString += "&presdel=" + noDecimals.format(pressureDelay);

		//Pressure Lower Limit
		urlString += "&presll=" + twoDecimals.format(pressureLowerLimit);

		//Panel Zero
		urlString += "&pz=" + noDecimals.format(panelZero);

		//Analog inputs
		for (int i = 0; i < RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE; i++){
			String an = "";
			String atlo = "";
			String athi = "";
			// This local alias shadows the field alias inside the loop. The unit alias was already
			// appended above.
			String alias = "";

			an += "&an"+(i+1)+"sel=";
			atlo += "&an"+(i+1)+"trlo=";
			athi += "&an"+(i+1)+"trhi=";
			alias += "&an"+(i+1)+"alias=";

			// analogSensors needs at least COMMANDER_VP_ANALOG_INPUT_SIZE entries. Parameter
			// numbers start at 1, so index 0 becomes an1.
			AnalogSensor as = analogSensors[i];
			//Analog type
			int tt = RenraRenApplication.analogSensorType.toInt(as.type);
			//Low trigger
			double lt = as.lowTrigger;
			//High trigger
			double ht = as.highTrigger;
			String sensorAlias = as.alias;

			alias += Uri.encode(sensorAlias);

			an+= tt;
			atlo += twoDecimals.format(lt);
			athi += twoDecimals.format(ht);

			urlString += alias;
			urlString += an;
			urlString += atlo;
			urlString += athi;
		}

		//Digital inputs
		for (int i = 0; i < RenraRenApplication.PRECISION_LINK_DIGITAL_INPUT_SIZE; i++){
			// digitalSensors needs at least PRECISION_LINK_DIGITAL_INPUT_SIZE entries, numbered
			// dig1 upward.
			DigitalSensor ds = digitalSensors[i];
			String dig = "&dig"+(i+1)+"sel=";
			//Digital type
			int tt = RenraRenApplication.digitalSensorType.toInt(ds.type);
			urlString += "&dig"+(i+1)+"alias=" + Uri.encode(ds.alias);

			//Flow meter type and value
			int meterType;
			String meterValue;
			if (ds.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
				// This cast needs every sensor typed DIGITAL_FLOW_METER to be a FlowMeter
				// instance, or it throws ClassCastException.
				FlowMeter meter = (FlowMeter)ds;
				meterType = RenraRenApplication.flowMeterType.toInt(meter.flowType);
				if (meter.flowType == RenraRenApplication.flowMeterType.FLOW_MCCROMETER) {
					// The McCrometer value joins two Integer options with the literal ",00", which
					// is not zero padding: {12, 5} gives "12,005" and {12, 34} gives "12,0034".
					// Any option that is not an Integer throws ClassCastException.
					meterValue = ((Integer)meter.optionalValues[0]).intValue() + ",00" + ((Integer)meter.optionalValues[1]).intValue();
				}
				else {
					// Meters other than McCrometer must hold a Double in optionalValues[0], sent
					// with two decimals, so 1.5 is sent as "1.50".
					meterValue = twoDecimals.format(((Double)meter.optionalValues[0]).doubleValue());
				}
			}
			else {
				meterValue = "";
				meterType = 0;
			}

			//Last optional value holds the cps flag
			int cps = ds.optionalValues[ds.optionalValues.length - 1] == Boolean.TRUE ? 1 : 0;

			urlString += dig + tt;
			urlString += "&dig"+(i+1)+"m=" + meterType;
			urlString += "&dig"+(i+1)+"cps=" + cps;
			// The v parameter is only sent for flow meters. For other sensors meterValue stays
			// empty and m is 0.
			if (ds.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
				urlString += "&dig"+(i+1)+"v=" + meterValue;
			}
		}

		//Aux relay options, alias and rate
		if (isIconLink()){
			// Aux options are only sent for Icon Link units. Alias and rate follow only for
			// chemigation or fertigation.
			urlString += "&" + context.getString(R.string.kAux1Option) + "=" + relay1.controlType.toInt();

			//Only put additional alias and flow rate if in chem or fert mode
			if (relay1.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_CHEMIGATION || relay1.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_FERTIGATION) {
				urlString += "&" + context.getString(R.string.kAux1Alias) + "=" + Uri.encode(relay1.alias);
				urlString += "&" + context.getString(R.string.kAux1Rate) + "=" + oneDecimal.format(relay1.rate);
			}

			//Relay 2 the same stuff
			urlString += "&" + context.getString(R.string.kAux2Option) + "=" + relay2.controlType.toInt();

			if (relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_CHEMIGATION || relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_FERTIGATION) {
				urlString += "&" + context.getString(R.string.kAux2Alias) + "=" + Uri.encode(relay2.alias);
				urlString += "&" + context.getString(R.string.kAux2Rate) + "=" + oneDecimal.format(relay2.rate);
			}
		}

		// The os and v tags are appended last, just before the request is handed off.
		urlString += "&os=droid&v=1.25.41";

		// Last call, be sure to send parameters
		assignParametersFromRequest(urlString, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
    }
	@Override
	public void sendRelayCommand(Relay relay){
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		String urlString = context.getResources().getString(R.string.sendCVPCommandURL) + serial;
		urlString += "&uid=" + userID;

		//Adding command
		urlString += "&cmd=" + Integer.toString(131);

		//Adding extended command
		int eCode; //extended code bitvalue
		// Relay 1 sends 40 when state is false and 41 when true. Relay 2 sends 50 or 51 the same
		// way.
		if (relay.relayNum == 1 ){
			eCode =  40;
			eCode += (relay.state ? 1 : 0);
		}
		else if (relay.relayNum == 2){
			eCode =  50;
			eCode += (relay.state ? 1 : 0);
		}
		else{
			eCode = 41;
		}

		urlString += "&ext=" + Integer.toString(eCode);

		//Add time
		urlString += "&d=" + RenraRenApplication.getUNIXTimeString();

		assignParametersFromRequest(urlString, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
	}
	@Override
	public void sendWaterCommand(boolean state){
		//Send a water command
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		String urlString = context.getString(R.string.sendCVPCommandURL) + serial;
		urlString += "&uid=" + userID;

		//Adding command
		urlString += "&cmd=" + Integer.toString(131);

		//Adding extended command
		int eCode = 21;
		// This sends 20 when state is true and 21 when false.
		if (state) {
			eCode =  20;
		}
		urlString += "&ext=" + Integer.toString(eCode);

		//Add time
		urlString += "&d=" + RenraRenApplication.getUNIXTimeString();

		assignParametersFromRequest(urlString, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
	}
	@Override
	public void sendDutyCycleCommand(int dc){
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		String urlString = context.getString(R.string.sendCVPCommandURL) + serial;
		urlString += "&uid=" + userID;

		//Adding command
		urlString += "&cmd=" + Integer.toString(131);

		//Adding extended command
		int eCode = 30;
		urlString += "&ext=" + Integer.toString(eCode);

		//Adding parameter for DutyCycle Change
		urlString += "&para=" + Integer.toString(dc);

		//Add time
		urlString += "&d=" + RenraRenApplication.getUNIXTimeString();

		assignParametersFromRequest(urlString, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
	}
	@Override
	public void sendChangeRateCommand(double rate){
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		String urlString = context.getString(R.string.sendCVPCommandURL) + serial;
		urlString += "&uid=" + userID;

		//Adding command
		urlString += "&cmd=" + Integer.toString(131);

		//Adding extended command
		int eCode = 31;
		urlString += "&ext=" + Integer.toString(eCode);

		//Adding parameter for Rate Change
		urlString += "&para=" + rate;

		//Add time
		urlString += "&d=" + RenraRenApplication.getUNIXTimeString();

		assignParametersFromRequest(urlString, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
	}
	@Override
	public void sendReadingRequest() {
		RenraRenApplication application = ((RenraRenApplication)context.getApplicationContext());
		String userID = application.userID;

		// When the new API applies, the legacy reading request below is skipped.
		if (application.useNewAPI(unitType, -1)) {
			sendNewAPIReadingRequest();
			return;
		}

		String urlString = context.getString(R.string.sendCVPCommandURL) + serial;
		urlString += "&uid=" + userID;

		//Adding command
		urlString += "&cmd=123";

		//Add time
		urlString += "&d=" + RenraRenApplication.getUNIXTimeString();

		urlString += "&os=droid&v=1.25.41";

		assignParametersFromRequest(urlString,RenraRenApplication.requestType.SEND_COMMAND_REQUEST );
	}
	@Override
	public void sendTable(PivotTable table, boolean justSave) {
		// Aux relay tables go through the new API aux path. Every other table type is left to the
		// superclass.
		switch (table.type){
			case PIVOT_TABLE_AUX_RELAY_2:
			case PIVOT_TABLE_AUX_RELAY_1:
				sendNewAPIAuxTable((AuxRelayTable)table, justSave);
				break;
			default:
				super.sendTable(table, justSave);
				break;
		}
	}
	/**
	 * The one-argument versions always send the full table, never just the name.
	 */
	@Override
	public void sendEndgunTable(EndgunTable table){
		sendEndgunTable(table, false);
	}
	@Override
	public void sendEndgun3Table(EndgunTable table){
		sendEndgun3Table(table, false);
	}
	@Override
	public void sendEndgun4Table(EndgunTable table){
		sendEndgun4Table(table, false);
	}
	/**
	 * Endgun 1 is the default number.
	 */
	public void sendEndgunTable(EndgunTable table, boolean nameOnly){
		sendEndgunTable(table, nameOnly, 1);
	}
	public void sendEndgunTable(EndgunTable table, boolean nameOnly, int endgunNum){
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		String urlString;
		switch (unitType){
			case ICON_LINK_UNIT_TYPE:
				urlString = context.getString(R.string.sendIconEndgunTableURL) + serial;
				// Only the Icon Link URL carries the endgun number. The default URL ignores
				// endgunNum.
				urlString += "&eg=" + endgunNum;
				break;
			default:
				urlString = context.getString(R.string.sendCVPEndgunTableURL) + serial;
				break;
		}

		urlString += "&sel=" + table.index;
		urlString += "&uid=" + userID;

		DecimalFormat oneDecimal = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		DecimalFormat noDecimal = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
		DecimalFormat decForm = oneDecimal;
		// Angles go out with one decimal or none. DecimalFormat rounds half-even, so without
		// fractional angles 12.5 is sent as "12" and 13.5 as "14".
		if (!table.hasFractionalAngles) {
			decForm = noDecimal;
		}

		// starts and stops need at least numEntries elements. Table entries are numbered from 0,
		// unlike sensor parameters.
		for (int i = 0; i < table.numEntries; i++){
			urlString += "&start" + i + "=" + decForm.format(table.starts[i]);
			urlString += "&stop" + i + "=" + decForm.format(table.stops[i]);
		}

		// The table name is Base64 encoded and then URL encoded. Base64.DEFAULT ends with a
		// newline and may contain '+', '/' and '=', so "ab" becomes "YWI=\n" and then "YWI%3D%0A".
		// If the encoding throws, the raw Base64 text is sent.
		String alias = Base64.encodeToString(table.name.getBytes(), Base64.DEFAULT);
		try {
			alias = URLEncoder.encode(alias, "ISO-8859-1");
		} catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}
		urlString += "&name=" + alias;
		//If just a name, send 0 otherwise 1
		if (nameOnly) {
			urlString += "&send=0";
		}
		else {
			urlString += "&send=1";
		}

		//Add time
		urlString += "&d=" + RenraRenApplication.getUNIXTimeString();
		urlString += "&os=droid&v=1.25.41";
		RenraRenApplication.requestType type = RenraRenApplication.requestType.SEND_TABLE_REQUEST;
		// nameOnly changes both the send flag and the request type, so the two must stay in step.
		if (nameOnly) {
			type = RenraRenApplication.requestType.SEND_TABLE_NAME_REQUEST;
		}

		assignParametersFromRequest(urlString, type);
	}

	/**
	 * This uses the same format as the endgun tables, but always with the wide boundary URL
	 * whatever the unitType.
	 */
	public void sendWideBoundaryTable(EndgunTable table, boolean nameOnly){
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		String urlString;
		urlString = context.getString(R.string.sendCVPWideBoundaryTableURL) + serial;
		urlString += "&sel=" + table.index;
		urlString += "&uid=" + userID;

		DecimalFormat oneDecimal = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		DecimalFormat noDecimal = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
		DecimalFormat decForm = oneDecimal;
		if (!table.hasFractionalAngles) { decForm = noDecimal; }

		for (int i = 0; i < table.numEntries; i++){
			urlString += "&start" + i + "=" + decForm.format(table.starts[i]);
			urlString += "&stop" + i + "=" + decForm.format(table.stops[i]);
		}

		String alias = Base64.encodeToString(table.name.getBytes(), Base64.DEFAULT);
		try {
			alias = URLEncoder.encode(alias, "ISO-8859-1");
		} catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}
		urlString += "&name=" + alias;
		//If just a name, send 0 otherwise 1
		if (nameOnly) { urlString += "&send=0"; }
		else { urlString += "&send=1"; }

		//Add time
		urlString += "&d=" + RenraRenApplication.getUNIXTimeString();
		urlString += "&os=droid&v=1.25.41";
		RenraRenApplication.requestType type = RenraRenApplication.requestType.SEND_TABLE_REQUEST;
		if (nameOnly) { type = RenraRenApplication.requestType.SEND_TABLE_NAME_REQUEST; }

		assignParametersFromRequest(urlString, type);
	}

	/**
	 * This always uses the CVP endgun 3 URL whatever the unitType.
	 */
	public void sendEndgun3Table(EndgunTable table, boolean nameOnly){
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		String urlString;
		urlString = context.getString(R.string.sendCVPEndgun3TableURL) + serial;
		urlString += "&sel=" + table.index;
		urlString += "&uid=" + userID;

		DecimalFormat oneDecimal = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		DecimalFormat noDecimal = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
		DecimalFormat decForm = oneDecimal;
		if (!table.hasFractionalAngles) { decForm = noDecimal; }

		for (int i = 0; i < table.numEntries; i++){
			urlString += "&start" + i + "=" + decForm.format(table.starts[i]);
			urlString += "&stop" + i + "=" + decForm.format(table.stops[i]);
		}

		String alias = Base64.encodeToString(table.name.getBytes(), Base64.DEFAULT);
		try {
			alias = URLEncoder.encode(alias, "ISO-8859-1");
		} catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}
		urlString += "&name=" + alias;
		urlString += "&os=droid&v=1.25.41";
		//If just a name, send 0 otherwise 1
		if (nameOnly) { urlString += "&send=0"; }
		else { urlString += "&send=1"; }

		//Add time
		urlString += "&d=" + RenraRenApplication.getUNIXTimeString();
		RenraRenApplication.requestType type = RenraRenApplication.requestType.SEND_TABLE_REQUEST;
		if (nameOnly) { type = RenraRenApplication.requestType.SEND_TABLE_NAME_REQUEST; }

		assignParametersFromRequest(urlString, type);
	}

	/**
	 * This always uses the CVP endgun 4 URL whatever the unitType.
	 */
	public void sendEndgun4Table(EndgunTable table, boolean nameOnly){
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		String urlString;
		urlString = context.getString(R.string.sendCVPEndgun4TableURL) + serial;
		urlString += "&sel=" + table.index;
		urlString += "&uid=" + userID;

		DecimalFormat oneDecimal = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		DecimalFormat noDecimal = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
		DecimalFormat decForm = oneDecimal;
		if (!table.hasFractionalAngles) { decForm = noDecimal; }

		for (int i = 0; i < table.numEntries; i++){
			urlString += "&start" + i + "=" + decForm.format(table.starts[i]);
			urlString += "&stop" + i + "=" + decForm.format(table.stops[i]);
		}

		String alias = Base64.encodeToString(table.name.getBytes(), Base64.DEFAULT);
		try {
			alias = URLEncoder.encode(alias, "ISO-8859-1");
		} catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}
		urlString += "&name=" + alias;
		urlString += "&os=droid&v=1.25.41";
		//If just a name, send 0 otherwise 1
		if (nameOnly) { urlString += "&send=0"; }
		else { urlString += "&send=1"; }

		//Add time
		urlString += "&d=" + RenraRenApplication.getUNIXTimeString();
		RenraRenApplication.requestType type = RenraRenApplication.requestType.SEND_TABLE_REQUEST;
		if (nameOnly) { type = RenraRenApplication.requestType.SEND_TABLE_NAME_REQUEST; }

		assignParametersFromRequest(urlString, type);
	}

	/**
	 * auxNum picks the relay and goes out as aux ahead of the table selection.
	 */
	public void sendAuxTable(AuxRelayTable table, boolean nameOnly, int auxNum){
		String userID = ((RenraRenApplication)context.getApplicationContext()).userID;
		String urlString;
		switch (unitType){
			case ICON_LINK_UNIT_TYPE:
				urlString = context.getString(R.string.sendIconAuxTableURL) + serial;
				break;
			default:
				urlString = context.getString(R.string.sendCVPAuxTableURL) + serial;
				break;
		}
		urlString += "&aux=" + auxNum;
		urlString += "&sel=" + table.index;
		urlString += "&uid=" + userID;

		DecimalFormat oneDecimal = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		DecimalFormat noDecimal = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
		DecimalFormat decForm = oneDecimal;
		if (!table.hasFractionalAngles) { decForm = noDecimal; }

		for (int i = 0; i < table.numEntries; i++){
			urlString += "&start" + i + "=" + decForm.format(table.starts[i]);
			urlString += "&stop" + i + "=" + decForm.format(table.stops[i]);
		}

		String alias = Base64.encodeToString(table.name.getBytes(), Base64.DEFAULT);
		try {
			alias = URLEncoder.encode(alias, "ISO-8859-1");
		} catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}
		urlString += "&name=" + alias;
		urlString += "&os=droid&v=1.25.41";
		//If just a name, send 0 otherwise 1
		if (nameOnly) { urlString += "&send=0"; }
		else { urlString += "&send=1"; }

		//Add time
		urlString += "&d=" + RenraRenApplication.getUNIXTimeString();
		RenraRenApplication.requestType type = RenraRenApplication.requestType.SEND_TABLE_REQUEST;
		if (nameOnly) { type = RenraRenApplication.requestType.SEND_TABLE_NAME_REQUEST; }

		assignParametersFromRequest(urlString, type);
	}
}
