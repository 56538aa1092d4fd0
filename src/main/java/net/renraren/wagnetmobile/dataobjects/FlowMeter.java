/*
 * Models a digital flow meter input whose meter model, flowType, decides how the optionalValues
 * array is laid out and which labels, choices and prompts the options screens show. The
 * constructor names the input "dig" plus its number and leaves one empty option slot.
 * setFlowMeterType then installs per-model defaults, while assignOptionalValues rebuilds the array
 * from an incoming values array whose first element is a numeric model code, translated by
 * assignFlowMeterType. getNumOptionsSections, getOptionsTitleForSection,
 * getOptionalValueDisplayArrayForSection and getOptionsInstructions all read the same flowType,
 * and a model without its own case falls through to their default branches. Display text comes
 * from mContext resources, with units chosen by the inherited preferredMeasurementType.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;

import net.renraren.wagnetmobile.R;

public class FlowMeter extends DigitalSensor {
	/**
	 * Starts as FLOW_NETAFIM and changes only through setFlowMeterType or assignOptionalValues,
	 * which also replace optionalValues to match.
	 */
	public RenraRenApplication.flowMeterType flowType;
	
	public FlowMeter(final Context context, final int inputI) {
		super();
		
		mContext = context;
		type = RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER;
		flowType = RenraRenApplication.flowMeterType.FLOW_NETAFIM;
		inputNum = inputI;
		
		// One reading per sensor: for inputNum 3 the single key is "dig3", and its current value
		// starts at 0.0.
		sensorStrings =  new String[1];
		sensorStrings[0] = "dig" + inputNum;
		currentValues = new double[1];
		currentValues[0] = 0.0;
		
		// A single null slot until setFlowMeterType or assignOptionalValues replaces the array.
		optionalValues = new Object[1];
	}
	
	@Override
	public FlowMeter copy() {
		// The constructor resets flowType to FLOW_NETAFIM and builds fresh arrays; the assignments
		// below then overwrite them with this meter's values.
		FlowMeter thisCopy = new FlowMeter(mContext, inputNum);
		
		thisCopy.alias = alias;
		thisCopy.type = type;
		thisCopy.flowType = flowType;
		// Each array gets its own copy, so writing an element in either object does not show in
		// the other. The elements of optionalValues are still shared.
		thisCopy.sensorStrings = sensorStrings.clone();
		thisCopy.currentValues = currentValues.clone();
		
		thisCopy.optionalValues = new Object[optionalValues.length];
		for (int i=0; i<optionalValues.length; ++i) {
			thisCopy.optionalValues[i] = optionalValues[i];
		}
		
		return thisCopy;
	}
	
	/**
	 * Expects newVals[0] to be an Integer model code and reads up to newVals[5], so newVals needs
	 * at least six elements, and a null code fails on unboxing. Each case builds an array one slot
	 * longer than the values it copies, and that last slot is then filled with newVals[5].
	 */
	@Override
	public void assignOptionalValues(Object[] newVals) {
		// check input flow meter type and behave appropriately
        flowType = assignFlowMeterType((Integer)newVals[0]);
		
		// flowType is replaced before the switch, so the layout follows the incoming code even if
		// an earlier call set a different model.
		switch (flowType) {
		   case FLOW_GF_SIGNET_DIRECT:
			   optionalValues = new Object[3];
			   optionalValues[0] = newVals[1]; // k factor
			   optionalValues[1] = newVals[2];
			   break;
		   case FLOW_ENDRESS_HAUSER:
			   optionalValues = new Object[3];
			   optionalValues[0] = newVals[1]; // gal per pulse
			   optionalValues[1] = newVals[2];
			   break;
		   case FLOW_MCCROMETER:
			   // McCrometer takes its leading slots from newVals[3] and newVals[4] and puts
			   // newVals[2] third, giving [newVals[3], newVals[4], newVals[2], newVals[5]].
			   optionalValues = new Object[4];
			   optionalValues[0] = newVals[3];
			   optionalValues[1] = newVals[4];
			   optionalValues[2] = newVals[2];
			   break;
		   case FLOW_MCMAG_3000:
			   optionalValues = new Object[3];
			   optionalValues[0] = newVals[1]; // gal per pulse
			   optionalValues[1] = newVals[2];
			   break;
		   case FLOW_GF_SIGNET_8550:
			   // Only one model value here, so newVals[5] lands in slot 1, giving [newVals[1],
			   // newVals[5]].
			   optionalValues = new Object[2];
			   optionalValues[0] = newVals[1]; // gal per pulse
			   break;
		   case FLOW_SIEMENS_MAG5000:
			   optionalValues = new Object[3];
			   optionalValues[0] = newVals[1]; // gal per pulse
			   optionalValues[1] = newVals[2];
			   break;
		   case FLOW_SEAMETRICS_PE102:
			   optionalValues = new Object[3];
			   optionalValues[0] = newVals[1]; // pulses per gallon
			   optionalValues[1] = newVals[2];
			   break;
		   case FLOW_NETAFIM:
			   optionalValues = new Object[3];
			   optionalValues[0] = newVals[1]; // gal per pulse
			   optionalValues[1] = newVals[2];
			   break;
		   case FLOW_SEAMETRICS:
			   optionalValues = new Object[3];
			   optionalValues[0] = newVals[1]; // meter size
			   optionalValues[1] = newVals[2];
			   break;
		   case FLOW_SEAMETRICS_AG2000LF:
			   optionalValues = new Object[3];
			   optionalValues[0] = newVals[1]; // gal per pulse
			   optionalValues[1] = newVals[2];
			   break;
		   case FLOW_MCCROMETER_FC100:
			   optionalValues = new Object[3];
			   optionalValues[0] = newVals[1]; // gal per pulse
			   optionalValues[1] = newVals[2];
			   break;
			default:
				break;
		}
		
		// For a three-slot case such as FLOW_NETAFIM this fills slot 2, giving [newVals[1],
		// newVals[2], newVals[5]]; in the default branch it overwrites the last slot of the
		// existing array.
		optionalValues[optionalValues.length - 1] = newVals[5];
	}
	
	/**
	 * McCrometer has three sections, matching the pipe diameter, model number and count-pulses
	 * titles in getOptionsTitleForSection; every other model has two.
	 */
	@Override
	public int getNumOptionsSections() {
		if (flowType == RenraRenApplication.flowMeterType.FLOW_MCCROMETER) 
			return 3;
		else 
			return 2;
	}
	
	/**
	 * Every case except McCrometer builds two slots: a model value followed by Boolean false.
	 * McCrometer gets three slots, the integers 3 and 1 followed by false. A flowType with no case
	 * leaves optionalValues unchanged.
	 */
	public void setFlowMeterType(final RenraRenApplication.flowMeterType thisType) {
		flowType = thisType;

		// set sensor type to appropriate values by default, to be updated when polled
		switch (flowType) {
		   case FLOW_GF_SIGNET_DIRECT:
			   optionalValues = new Object[2];
			   optionalValues[0] = 0.0; // k factor
			   optionalValues[1] = false;
			   break;
		   case FLOW_ENDRESS_HAUSER:
			   optionalValues = new Object[2];
			   optionalValues[0] = 0.0; // gal per pulse
			   optionalValues[1] = false;
			   break;
		   case FLOW_MCCROMETER:
			   optionalValues = new Object[3];
			   optionalValues[0] = 3;
			   optionalValues[1] = 1;
			   optionalValues[2] = false;
			   break;
		   case FLOW_MCMAG_3000:
			   optionalValues = new Object[2];
			   optionalValues[0] = 0.0; // gal per pulse
			   optionalValues[1] = false;
			   break;
		   case FLOW_GF_SIGNET_8550:
			   optionalValues = new Object[2];
			   optionalValues[0] = 0.0; // gal per pulse
			   optionalValues[1] = false;
			   break;
		   case FLOW_SIEMENS_MAG5000:
			   optionalValues = new Object[2];
			   optionalValues[0] = 0.0; // gal per pulse
			   optionalValues[1] = false;
			   break;
		   case FLOW_SEAMETRICS_PE102:
			   optionalValues = new Object[2];
			   optionalValues[0] = 0.0; // pulses per gallon
			   optionalValues[1] = false;
			   break;
		   case FLOW_NETAFIM:
			   optionalValues = new Object[2];
			   optionalValues[0] = 0.0; // gal per pulse
			   optionalValues[1] = false;
			   break;
		   case FLOW_SEAMETRICS:
			   optionalValues = new Object[2];
			   optionalValues[0] = 4; // meter size
			   optionalValues[1] = false;
			   break;
		   case FLOW_MCCROMETER_FC100:
			   optionalValues = new Object[2];
			   optionalValues[0] = 0.0; // gal per pulse
			   optionalValues[1] = false;
			   break;
		   case FLOW_SEAMETRICS_AG2000LF:
			   optionalValues = new Object[2];
			   optionalValues[0] = 0.0; // gal per pulse
			   optionalValues[1] = false;
			   break;
		   default:
			   break;
		}
	}
	
	/**
	 * Section 1 is the model-specific value, section 2 is the model number for McCrometer, and any
	 * other index gives the count-pulses title. Most models return a one-element array holding a
	 * label, while McCrometer sections 1 and 2 and SeaMetrics section 1 return fixed lists of
	 * choices. A flowType with no case returns an array holding one null.
	 */
	public CharSequence[] getOptionalValueDisplayArrayForSection(final int index) {
		CharSequence[] retArray = new CharSequence[1];
		
		// check for metric settings
        boolean useMetric = (preferredMeasurementType == RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC);
		
	    // The metric setting changes only section-1 labels: FLOW_NETAFIM section 1 shows the
	    // cubic-meters-per-pulse title under metric and the gallons-per-pulse title otherwise,
	    // while PE102 switches between pulses-per-cubic-meter and pulses-per-gallon.
	    switch (flowType) {
		   case FLOW_GF_SIGNET_DIRECT:
			   if (index == 1)  
				   retArray[0] = mContext.getString(R.string.k_factor_title);
		       else 
		    	   retArray[0] = mContext.getString(R.string.count_pulses_title);
		       break;
		   case FLOW_ENDRESS_HAUSER:
			   if (index == 1) {  
				   if (useMetric) 
					   retArray[0] = mContext.getString(R.string.cubic_meters_per_pulse_title);
				   else 
					   retArray[0] = mContext.getString(R.string.gallons_per_pulse_title);
			   } else {
				   retArray[0] = mContext.getString(R.string.count_pulses_title);
			   }
			   break;
		   case FLOW_MCCROMETER:
		   {
			   if (index == 1) {
				   // Nine pipe diameter choices, from 3" to 18".
				   CharSequence[] thisSeq = {"3\"", "4\"", "6\"", "8\"", "10\"", "12\"", "14\"", "16\"", "18\""}; 
				   retArray = thisSeq;
			   } else if (index == 2) {
				   // Ten model number choices, shown under the model number title.
				   CharSequence[] thisSeq = {"#EA631-001", "#EA631-002", "#EA631-003", "#EA631-004", "#EA631-005", 
					   					     "#EA631-006", "#EA631-007", "#EA631-008", "#EA631-009", "#EA631-010"};
				   retArray = thisSeq;
			   } else {
				   retArray[0] = mContext.getString(R.string.count_pulses_title);
			   }
			   break;
		   }
		   case FLOW_MCMAG_3000:
			   if (index == 1) {  
				   if (useMetric) 
					   retArray[0] = mContext.getString(R.string.cubic_meters_per_pulse_title);
				   else 
					   retArray[0] = mContext.getString(R.string.gallons_per_pulse_title);
			   } else {
				   retArray[0] = mContext.getString(R.string.count_pulses_title);
			   }
			   break;
		   case FLOW_GF_SIGNET_8550:
			   if (index == 1) { 
				   if (useMetric) 
					   retArray[0] = mContext.getString(R.string.cubic_meters_per_pulse_title);
				   else 
					   retArray[0] = mContext.getString(R.string.gallons_per_pulse_title);
			   } else {
				   retArray[0] = mContext.getString(R.string.count_pulses_title);
			   }
			   break;
		   case FLOW_SEAMETRICS:
			   if (index == 1) {
				   // Four meter size choices, from 4" to 10".
				   CharSequence[] thisSeq = {"4\"", "6\"", "8\"", "10\""}; 
				   retArray = thisSeq;
			   } else {
				   retArray[0] = mContext.getString(R.string.count_pulses_title);
			   }
			   break;
		   case FLOW_SIEMENS_MAG5000:
			   if (index == 1) {  
				   if (useMetric) 
					   retArray[0] = mContext.getString(R.string.cubic_meters_per_pulse_title);
				   else 
					   retArray[0] = mContext.getString(R.string.gallons_per_pulse_title);
			   } else {
				   retArray[0] = mContext.getString(R.string.count_pulses_title);
			   }
			   break;
		   case FLOW_SEAMETRICS_AG2000LF:
			   if (index == 1) {  
				   if (useMetric) 
					   retArray[0] = mContext.getString(R.string.cubic_meters_per_pulse_title);
				   else 
					   retArray[0] = mContext.getString(R.string.gallons_per_pulse_title);
			   } else {
				   retArray[0] = mContext.getString(R.string.count_pulses_title);
			   }
			   break;
		   case FLOW_MCCROMETER_FC100:
			   if (index == 1) {  
				   if (useMetric) 
					   retArray[0] = mContext.getString(R.string.cubic_meters_per_pulse_title);
				   else 
					   retArray[0] = mContext.getString(R.string.gallons_per_pulse_title);
			   } else {
				   retArray[0] = mContext.getString(R.string.count_pulses_title);
			   }
			   break;
		   case FLOW_SEAMETRICS_PE102:
			   if (index == 1) {  
				   if (useMetric) 
					   retArray[0] = mContext.getString(R.string.pulses_per_cubic_meter_title);
				   else 
					   retArray[0] = mContext.getString(R.string.pulses_per_gallon_title);
			   } else {
				   retArray[0] = mContext.getString(R.string.count_pulses_title);
			   }
			   break;
		   case FLOW_NETAFIM:
			   if (index == 1) {  
				   if (useMetric) 
					   retArray[0] = mContext.getString(R.string.cubic_meters_per_pulse_title);
				   else 
					   retArray[0] = mContext.getString(R.string.gallons_per_pulse_title);
			   } else {
				   retArray[0] = mContext.getString(R.string.count_pulses_title);
			   }
			   break;
		   default:
			   break;
		}
		
		return retArray;
	}

	/**
	 * Maps the numeric code from incoming values to a model, 1 to FLOW_NETAFIM through 11 to
	 * FLOW_MCMAG_3000. Any other code, such as 0 or 12, falls back to FLOW_NETAFIM, the same as 1.
	 * It only returns the model and does not change flowType.
	 */
	public RenraRenApplication.flowMeterType assignFlowMeterType(final int flowMeterTypeIndex) {
		RenraRenApplication.flowMeterType thisType = RenraRenApplication.flowMeterType.FLOW_NETAFIM;
		switch(flowMeterTypeIndex) {
			   case 1:
				   thisType = RenraRenApplication.flowMeterType.FLOW_NETAFIM;
				   break;
			   case 2:
				   thisType = RenraRenApplication.flowMeterType.FLOW_GF_SIGNET_DIRECT;
				   break;
			   case 3:
				   thisType = RenraRenApplication.flowMeterType.FLOW_MCCROMETER;
				   break;
			   case 4:
				   thisType = RenraRenApplication.flowMeterType.FLOW_GF_SIGNET_8550;
				   break;
			   case 5:
				   thisType = RenraRenApplication.flowMeterType.FLOW_SEAMETRICS;
				   break;
			   case 6:
				   thisType = RenraRenApplication.flowMeterType.FLOW_ENDRESS_HAUSER;
				   break;
			   case 7:
				   thisType = RenraRenApplication.flowMeterType.FLOW_SEAMETRICS_PE102;
				   break;
			   case 8:
				   thisType = RenraRenApplication.flowMeterType.FLOW_SIEMENS_MAG5000;
				   break;
			   case 9:
				   thisType = RenraRenApplication.flowMeterType.FLOW_SEAMETRICS_AG2000LF;
				   break;
			   case 10:
				   thisType = RenraRenApplication.flowMeterType.FLOW_MCCROMETER_FC100;
				   break;
			   case 11:
				   thisType = RenraRenApplication.flowMeterType.FLOW_MCMAG_3000;
				   break;
			   default:
				   break;
		}
		
		return thisType;
	}
	
	/**
	 * Model names are fixed strings rather than resources, so they are not translated; a flowType
	 * with no case falls back to the localized flow meter title.
	 */
	public String getFlowMeterDisplayString() {
		switch(flowType) {
		   case FLOW_NETAFIM:
			   return "Netafim/Dwyer";
		   case FLOW_GF_SIGNET_DIRECT:
			   return "GF Signet Direct";
		   case FLOW_MCCROMETER:
			   return "McCrometer EA-631";
		   case FLOW_GF_SIGNET_8550:
			   return "GF Signet 8550/9900";
		   case FLOW_SEAMETRICS:
			   return "SeaMetrics AG2000HF";
		   case FLOW_ENDRESS_HAUSER:
			   return "Endress Hauser";
		   case FLOW_SEAMETRICS_PE102:
			   return "SeaMetrics PE102/FT520";
		   case FLOW_SIEMENS_MAG5000:
			   return "Siemens MAG5000";
		   case FLOW_SEAMETRICS_AG2000LF:
			   return "SeaMetrics AG2000LF";
		   case FLOW_MCCROMETER_FC100:
			   return "McCrometer FC100-01";
		   case FLOW_MCMAG_3000:
			   return "McMag 3000";
		   default:
			   break;
		}		
		
		return mContext.getString(R.string.flow_meter_title);
	}

	/**
	 * McCrometer and SeaMetrics sections show lists of choices, so their titles come from
	 * dedicated resources. Every other model reuses the single label from
	 * getOptionalValueDisplayArrayForSection; for example, FLOW_NETAFIM section 1 gives the
	 * gallons-per-pulse or cubic-meters-per-pulse title. For a model with no case there, element 0
	 * is null, and so is the result.
	 */
	public String getOptionsTitleForSection(final int section) {
		switch(flowType) {
		   case FLOW_MCCROMETER:
			   if (section == 1)  
				   return mContext.getString(R.string.pipe_diameter_title);
			   else if (section == 2)
				   return mContext.getString(R.string.model_number_title);
			   else 
				   return mContext.getString(R.string.count_pulses_title);
			   
		   case FLOW_SEAMETRICS:
			   if (section == 1)  
				   return mContext.getString(R.string.meter_size_title);
			   else
				   return mContext.getString(R.string.count_pulses_title);
			   
		   default:
			   // The cast holds because those labels are built with getString, which returns
			   // String.
			   return (String)getOptionalValueDisplayArrayForSection(section)[0];
		}		
	}
	
	/**
	 * One prompt per model; unlike the section labels, it does not depend on the metric setting.
	 */
	public String getOptionsInstructions() {
		switch(flowType) {
		   case FLOW_GF_SIGNET_DIRECT:
			   return mContext.getString(R.string.k_factor_prompt);
		   case FLOW_MCCROMETER:
			   // Leaves the switch to reach the generic prompt at the end, the same text the
			   // default branch returns.
			   break;
		   case FLOW_NETAFIM:
		   case FLOW_GF_SIGNET_8550:
		   case FLOW_ENDRESS_HAUSER:
		   case FLOW_SIEMENS_MAG5000:
		   case FLOW_SEAMETRICS_AG2000LF:
		   case FLOW_MCCROMETER_FC100:
		   case FLOW_MCMAG_3000:
			   return mContext.getString(R.string.gallons_per_pulse_prompt);
		   case FLOW_SEAMETRICS:
			   return mContext.getString(R.string.meter_size_prompt);
		   case FLOW_SEAMETRICS_PE102:
			   return mContext.getString(R.string.pulses_per_gallon_prompt);
		   default:
			   return mContext.getString(R.string.optional_values_prompt);
		}		
		
		return mContext.getString(R.string.optional_values_prompt);
	}
	
}
