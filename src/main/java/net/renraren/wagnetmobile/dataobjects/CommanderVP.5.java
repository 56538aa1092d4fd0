package net.renraren.wagnetmobile.dataobjects;

import android.location.Location;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.renraren.wagnetmobile.R;

/**
 * Panel-specific state for this controller type, filled from the raw fast-reading values on top of
 * what TrackerSP already assigns.
 */
public class CommanderVP extends TrackerSP{
	
	public boolean			wideBoundaryState;
	
	public String panelFlow;
	public int panelFlowRate;
	public String panelFlowTotal;
	
	public boolean panelLockoutFlag;
	public boolean programFlag;
	
	public RenraRenApplication.autoStopRevOption			autoRevStop;
	public int							autoRestartDelay;
	public RenraRenApplication.autoRestartSetting			autoRestart;
	public int							pressureDelay;
	public double						pressureLowerLimit;
	
	public boolean						hasEndgunConfig;
	public boolean						hasCruiseControl, cruiseControlEnabled, cruiseControlActive;
	public double						cruiseControlStartAngle, cruiseControlEndAngle, 
										cruiseControlHours, cruiseControlPercent;
	public Date							cruiseControlStartDate, cruiseControlEndDate;
	
	public boolean						hasAuxRelay1Control, hasAuxRelay2Control;
	
	public RenraRenApplication.adjustableDutyCycleType dutyCyclePeriod;
	
	
	/**
	 * Parses one fast reading into this object. Fields whose key is missing or unparseable usually
	 * keep their previous values rather than being reset.
	 */
	@Override
	public void assignFastReading() {
		// assign fast reading
		String newFR = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kNewReading));
		// Only an explicit "NO" or "No" skips parsing; any other value, including a missing key,
		// is treated as a new reading.
		if (newFR != null && (newFR.equals("NO")|| newFR.equals("No"))){
			hasNewReading=false;
		}
		else{
			hasNewReading=true;
			
			HashMap<String, String> tempTags=removeParentTags(tempFastReadingValues);
			
			Object[] keySet=tempTags.keySet().toArray();
			for (int i=0; i<keySet.length; i++){
				String key=(String)keySet[i];
				
			
				// Every tag goes through both the generic fast-reading and the main-config
				// handling first, so the panel-specific parsing below can overwrite what these
				// set.
				super.assignFastReadingElement(key, tempTags.get(key));
				super.assignMainConfigElement(key, tempTags.get(key));
				
			}
			
			String panelLock=getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kPanelLockout)).toLowerCase(Locale.US);
			if (panelLock.equals("on"))
				panelLockoutFlag=true;
			
			panelFlow=getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kPanelFlow));
			panelFlowTotal=getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.KPanelFlowTotal));
			
			String program=getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kProgram)).toLowerCase(Locale.US);
			if (program.equals("on"))
				programFlag=true;
			
			try{
				// Runtime arrives in whole minutes and is split into hours and remainder, e.g. 135
				// gives fullHr 2 and fullMin 15. A missing value also throws NumberFormatException
				// and keeps the old split.
				int PivotRuntime = Integer.parseInt(getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kPivotRuntime)));
				fullHr = PivotRuntime/60;
				fullMin = PivotRuntime - (fullHr*60);
				
				
			}
			catch(NumberFormatException e){
					
			}
			catch (NullPointerException e) {
				
			}
			
			
			//calculate min and max rates before setting the rate so its correct per the config
			calculateMinandMaxRates();
			// A reported minimum rate replaces the calculated one only when it parses; an empty
			// value keeps the calculated minimum.
			String minRateStr = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kTrackerSPMinRate));
			
			if( minRateStr != null && !minRateStr.equals("") )
			{
				try
				{
					minRate = Double.parseDouble(minRateStr);
				}
				catch( NumberFormatException ex )
				{
					//ignore it
				}
			}
			
			
			try
			{
				String DCP = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kDcp));
				// A non-numeric or missing period falls back to the one-minute duty cycle, because
				// Integer.parseInt also throws NumberFormatException on null.
				dutyCyclePeriod=RenraRenApplication.adjustableDutyCycleType.setType(Integer.parseInt(DCP));
			}
			catch (NumberFormatException e)
			{
				dutyCyclePeriod = RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_1_MIN;
			}
			catch (NullPointerException e)
			{
				
			}
			
		
			
			try{
				String depthKey = context.getString(R.string.kDevice) + ":" + context.getString(R.string.kDepth);
				String depthVal = getValueForSubstringKey(tempFastReadingValues, depthKey);
				acreInches = Double.parseDouble(depthVal);
			}
			catch (NumberFormatException e){
				
			}
			catch (NullPointerException e){
				
			}
			
			//stop angle parameters
			//stop angle in slot
			try{
				double stopAngleTemp = Double.parseDouble(getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kPCSISAngle)));
				// A negative angle means "no stop angle"; the stored angle is then zeroed.
				if (stopAngleTemp<0.0){
					stopAngleEnabled=false;
					stopAtAngle=0.0;
				}
				else{
					stopAngleEnabled=true;
					stopAtAngle=stopAngleTemp;
				}
			}
			catch (NumberFormatException e){
				stopAngleEnabled=false;
				stopAtAngle=0.0;
			}
			
			//check if stop in slot is enabled
			String stopInSlot=getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kPCStopInSlot));
			if (stopInSlot.equals("1") || stopInSlot.equals("Enabled"))
				stopAngleEnabled=true;
			else
				stopAngleEnabled=false;
			
			//wide boundary state
			String wideboundary=getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kWideBoundary));
			// Wide boundary and endgun 2 share one state, so both flags always move together.
			if (wideboundary.equals("1") || wideboundary.equals("ON") || wideboundary.equals("On") || wideboundary.equals("on")){
				wideBoundaryState=true;
				endgun2State=true;
			}
			else{
				wideBoundaryState=false;
				endgun2State=false;
			}
			
			//lateral
			int latVal=0;
			try{
				latVal=Integer.parseInt(getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kLateral)));
			}
			catch (NumberFormatException e){
				
			}
			catch (NullPointerException e){
				
			}
			
			// latVal stays 0 when the value is missing or unparseable, and that 0 is compared
			// against the circle code like any other value.
			if ( latVal==RenraRenApplication.lateralType.CIRCLE.toInt() ){
				lateral=RenraRenApplication.lateralType.CIRCLE;
			}
			else{	
				// The four corners are stored as "lat,lng" strings under indexes 0 to 3 of the
				// lateral configuration.
				String lat1ID=context.getString(R.string.kLateralConfiguration) + ":" + context.getString(R.string.kLatLong) + ":0";
				String lat2ID=context.getString(R.string.kLateralConfiguration) + ":" + context.getString(R.string.kLatLong) + ":1";
				String lat3ID=context.getString(R.string.kLateralConfiguration) + ":" + context.getString(R.string.kLatLong) + ":2";
				String lat4ID=context.getString(R.string.kLateralConfiguration) + ":" + context.getString(R.string.kLatLong) + ":3";
				
				String lat1Val=getValueForSubstringKey(tempFastReadingValues, lat1ID);
				String lat2Val=getValueForSubstringKey(tempFastReadingValues, lat2ID);
	            String lat3Val=getValueForSubstringKey(tempFastReadingValues, lat3ID);
	            String lat4Val=getValueForSubstringKey(tempFastReadingValues, lat4ID);
	            
	            // If any corner is missing, the lateral is taken as north-south and not inverted,
	            // and the stored corner coordinates stay as they were.
	            if (lat1Val==null || lat2Val==null || lat3Val==null || lat4Val==null)
	            {
	            	lateral=RenraRenApplication.lateralType.LATERAL_NS;
					lateralInverseFlag=false;
	            }
				else
				{
					try {
						double lat1Lat = Double.parseDouble(lat1Val.split(",")[0]);
						double lat1Lng = Double.parseDouble(lat1Val.split(",")[1]);
		            	double lat2Lat = Double.parseDouble(lat2Val.split(",")[0]);
		            	double lat2Lng = Double.parseDouble(lat2Val.split(",")[1]);
		            	double lat3Lat = Double.parseDouble(lat3Val.split(",")[0]);
		            	double lat3Lng = Double.parseDouble(lat3Val.split(",")[1]);
		            	double lat4Lat = Double.parseDouble(lat4Val.split(",")[0]);
		            	double lat4Lng = Double.parseDouble(lat4Val.split(",")[1]);
		            	
		            	// The existing Location objects are updated in place, so cornerCoords must
		            	// already hold four instances.
		            	Location corner0 = cornerCoords[0];
		            	corner0.setLatitude(lat1Lat);
		            	corner0.setLongitude(lat1Lng);
		            	cornerCoords[1].setLatitude(lat2Lat);
		            	cornerCoords[1].setLongitude(lat2Lng);
		            	cornerCoords[2].setLatitude(lat3Lat);
		            	cornerCoords[2].setLongitude(lat3Lng);
		            	cornerCoords[3].setLatitude(lat4Lat);
		            	cornerCoords[3].setLongitude(lat4Lng);
		            	
		            	// Reordering and travel distance must follow all four corner updates. A
		            	// bad number stops the updates part way, so some corners may hold new
		            	// values while these two steps are skipped.
		            	reorderCornerCoordsAndDefineFlags(cornerCoords);
		            	calculateTravelDistance();
					} catch (NumberFormatException e) {
						
					}
				}
			}
			
			String aux1 = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kAux1Alias));
			// Aliases are replaced only when sent; otherwise the previous alias stays.
			if(aux1 != null)
				relay1.alias = aux1;
			
			String aux2 = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kAux2Alias));
			if(aux2 != null)
				relay2.alias = aux2;
			
			try{
				panelFlowRate=Integer.parseInt(getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kPanelFlowRate)));
			}
			catch (NumberFormatException e){
				
			}
			catch (NullPointerException e){
				
			}
			
			String hasCC = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kHasCruiseControl));
			if (hasCC.equals("1"))
				hasCruiseControl=true;
			else
				hasCruiseControl=false;
			
			String CC = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kCruiseControl));
			if (CC.equals("1"))
				cruiseControlEnabled=true;
			else
				cruiseControlEnabled=false;
			
			String activeCC = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kCruiseControlActive));
			if (activeCC.equals("1"))
				cruiseControlActive=true;
			else
				cruiseControlActive=false;
			
			// Dates use a two-digit year and are read in the panel's timezone. The formatter stays
			// local to this call because SimpleDateFormat is not thread-safe.
			SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
			
			format.setTimeZone(timezone);
			
			String s = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kCruiseControlStartDate));
			if (s != null){
				try {
					// An unparseable date keeps the previous value.
					cruiseControlStartDate=format.parse(s);
				} catch (ParseException e) {
		        	e.printStackTrace();
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }
			}
			
			s = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kCruiseControlEndDate));
			if (s != null){
				try {
					cruiseControlEndDate=format.parse(s);
				} catch (ParseException e) {
		        	e.printStackTrace();
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }
			}
			 
			try{
				cruiseControlStartAngle=Double.parseDouble(getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kCruiseControlStartAngle)));
			}
			catch (NumberFormatException e){
				
			}
			catch (NullPointerException e){
				
			}
			
			try{
				cruiseControlEndAngle=Double.parseDouble(getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kCruiseControlEndAngle)));
			}
			catch (NumberFormatException e){
				
			}
			catch (NullPointerException e){
				
			}
			
			try{
				cruiseControlHours=Double.parseDouble(getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kCruiseControlHours)));
			}
			catch (NumberFormatException e){
				
			}
			catch (NullPointerException e){
				
			}
			
			try{
				cruiseControlPercent=Double.parseDouble(getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kCruiseControlPercent)));
			}
			catch (NumberFormatException e){
				
			}
			catch (NullPointerException e){
				
			}
			
			String hasEndCfg=getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kHasEndgunConfig));
			if (hasEndCfg.equals("1"))
				hasEndgunConfig=true;
			else
				hasEndgunConfig=false;
		
			String asr = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kCVPAutoRevStop));
			try
			{
				int val=Integer.parseInt(asr);
				autoRevStop=RenraRenApplication.autoStopRevOption.assignAutoStopRevOption(val, -1.0);
			}
			catch( NumberFormatException ex )
			{
				// A non-numeric or missing option turns auto reverse/stop off.
				autoRevStop = RenraRenApplication.autoStopRevOption.AUTO_STOP_REV_DISABLED;
			}
			
			String arst = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kCVPAutoRestartDelay));
			try
			{
				autoRestartDelay=Integer.parseInt(arst);
			}
			catch( NumberFormatException ex )
			{
				//ignore it
			}
			
			String arss = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kCVPAutoRestartSetting));
			try
			{
				int val=Integer.parseInt(arss);
				this.autoRestart=RenraRenApplication.autoRestartSetting.assignAutoRestartSetting(val);
			}
			catch( NumberFormatException ex )
			{
				// A non-numeric or missing setting turns auto restart off.
				autoRestart = RenraRenApplication.autoRestartSetting.AUTO_RESTART_DISABLED;
			}
			
			String ppdly = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kCVPPresDelay));
			try
			{
				pressureDelay=Integer.parseInt(ppdly);
			}
			catch( NumberFormatException ex )
			{
				//ignore it
			}
			
			String pplmt = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kCVPPresLimit));
			try
			{
				// The value is parsed as a whole number and widened, so a decimal such as "12.5"
				// is rejected and the previous limit stays.
				pressureLowerLimit=Integer.parseInt(pplmt);
			}
			catch( NumberFormatException ex )
			{
				//ignore it
			}
			
			String hasEnd = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kHasEndgun));
			// "1" means endgun control and "2" means display only. The two flags are never both
			// true, and any other value clears both.
			if (hasEnd.equals("1"))
				hasEndgunControl=true;
			else
				hasEndgunControl=false;
			if (hasEnd.equals("2"))
				hasEndgunDisplay=true;
			else
				hasEndgunDisplay=false;
			
			// Endgun 2 control follows the wide-boundary capability key, matching the state
			// mirroring above.
			String hasEnd2 = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kHasWideBoundary));
			if (hasEnd2.equals("1"))
				hasEndgun2Control=true;
			else
				hasEndgun2Control=false;
			
			String hasEnd3 = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kHasEndgun3));
			if (hasEnd3.equals("1"))
				hasEndgun3Control=true;
			else
				hasEndgun3Control=false;
			
			String hasEnd4 = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kHasEndgun4));
			if (hasEnd4.equals("1"))
				hasEndgun4Control=true;
			else
				hasEndgun4Control=false;
			
			String hasAux1 = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kHasAux1Control));
			if (hasAux1.equals("1"))
				hasAuxRelay1Control=true;
			else
				hasAuxRelay1Control=false;
			
			String hasAux2 = getValueForSubstringKey(tempFastReadingValues, context.getString(R.string.kHasAux2Control));
			if (hasAux2.equals("1"))
				hasAuxRelay2Control=true;
			else
				hasAuxRelay2Control=false;
			
			// Sensors, commands, faults and notes are read before the tables are initialised.
			assignAnalogSensors();
			assignDigitalSensors();
			assignLinkedCLs();
			assignFiveCmds();
			assignTimedCmds();
			assignActiveCmds();
			assignLoadControlProperties(tempFastReadingValues);
			assignFaults();
			assignNotes();
			
			initSpeedTables();
			initEndgunTables();
			initWideBoundaryTables();
			initAuxRelayTables();
			
			// Linked CLs are assigned again after the tables are built; keep this call after the
			// table initialisers.
			assignLinkedCLs();
		}
	}
	
	@Override
	public void assignAnalogSensors(){
		//make it the max analog inputs on the panel
		analogSensors = new AnalogSensor[RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE];

		
		//resize the analog object array to the proper size
		analogSensors = new AnalogSensor[numAnalogInputs];
			
		// One sensor is built per input and numbered from 1, so the keys for i = 0 are "an1sel",
		// "an1val", "an1alias", "an1trlo" and "an1trhi".
		int i=0;
		while (i<numAnalogInputs){
			AnalogSensor a1=new AnalogSensor(context, i+1);
			
			String aType="";
			int analogType=0;
			String aValue="";
			String aLabel="";
			String trigLo="";
			String trigHi="";
			
			//get the analog type
            aType="an" + (i+1) + "sel";
            aType=getValueForSubstringKey(tempFastReadingValues, aType);
            
            try{
            	// A missing type also throws NumberFormatException here, leaving analogType at 0.
            	analogType=Integer.parseInt(aType);
            }
            catch (NumberFormatException e){
            	
            }
            a1.type=assignAnalogSensorType(analogType);
            
            	//get the analog value
            	aValue = "an" + (i+1) + "val";
				aValue = getValueForSubstringKey(tempFastReadingValues, aValue);
				
            	if (aValue != null && !aValue.equals("")){
            		String [] valueArray;
            		
            		//Check to see if the analog sensor value should be treated like a tank monitor
            		if( a1.type == RenraRenApplication.analogSensorType.ANALOG_TANK_MONITOR || a1.type == RenraRenApplication.analogSensorType.ANALOG_ROCHESTER_R3D )
            		{
            			// Tank monitors and R3D sensors send "temperature,depth,gallons". Trailing
            			// fields that are missing or unparseable stay 0.0, and a new three-element
            			// array replaces the current values.
            			valueArray = aValue.split(",");
            			
            			double temperature = 0.0;
            			double depth = 0.0;
            			double gallons = 0.0;
            			
            			//the first element is the temperature
            			if( valueArray.length > 0 )
            			{
            				try
            				{
            					temperature = Double.parseDouble(valueArray[0]);
            				}
            				catch( NumberFormatException ex )
            				{
            					//ignore it
            				}
            			}
            			
            			//the second element is the depth
            			if( valueArray.length > 1 )
            			{
            				try
            				{
            					depth = Double.parseDouble(valueArray[1]);
            				}
            				catch( NumberFormatException ex )
            				{
            					//ignore it
            				}
            			}
            			
            			//the third element is the gallons
            			if( valueArray.length > 2 )
            			{
            				try
            				{
            					gallons = Double.parseDouble(valueArray[2]);
            				}
            				catch( NumberFormatException ex )
            				{
            					//ignore it
            				}
            			}
            			
            			a1.currentValues = new double[3];
            			a1.currentValues[0] = temperature;
            			a1.currentValues[1] = depth;
            			a1.currentValues[2] = gallons;
            		}
            		else
            		{
            			//not a tank monitor, so only the leading number is used
            			valueArray = aValue.split(" ");
                		
                		//The first element is the value
                		String tempValue = valueArray[0];
                		double value = 0.0;
                		
                		try
                		{
                			value = Double.parseDouble(tempValue);
                		}
                		catch(NumberFormatException ex)
                		{
                			//ignore it
                		}
                		
                		//the second element is the units. not needed
                		
            			a1.currentValues[0] = value;
            		}
            	}
            	else{
            		// A missing or empty value reads as 0.
            		a1.currentValues[0] = 0.0;
            	}
            	
                //get label
                aLabel = "an" + (i+1) + "alias";
                aLabel = getValueForSubstringKey(tempFastReadingValues, aLabel);
                
                if (aLabel != null && !aLabel.equals("")){
                	a1.alias=aLabel;
                }
                else {
                	// Without an alias the label becomes the analog title plus the input number,
                	// e.g. "<title> 1".
                	a1.alias = context.getResources().getString(R.string.analog_title) + " " + (i+1);
                }
                
            	//get trigger low
                trigLo = "an" + (i+1) + "trlo";
                trigLo = getValueForSubstringKey(tempFastReadingValues, trigLo);
                
                if (trigLo != null && !trigLo.equals("")){
                	try{
                		// Triggers that are missing or unparseable keep the values the sensor
                		// already has.
                		a1.lowTrigger=Double.parseDouble(trigLo);
                	}
                	catch (NumberFormatException e){
                		
                	}
                }
                
            	//get trigger high
                trigHi = "an" + (i+1) + "trhi";
                trigHi = getValueForSubstringKey(tempFastReadingValues, trigHi);
                
                if (trigHi != null && !trigHi.equals("")){
                	try{
                		a1.highTrigger=Double.parseDouble(trigHi);
                	}
                	catch (NumberFormatException e){
                		
                	}
                }
            
            analogSensors[i]=a1;
            i++;
		}
	}


}
