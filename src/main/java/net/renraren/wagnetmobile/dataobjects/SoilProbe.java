/*
 * Holds one soil probe's configuration and latest readings, and turns them into display output: a
 * colour between blue and red from the summed or averaged reading against the full and refill
 * levels, and unit-labelled strings for each reading. The measurement type decides both the first
 * entry of getSensorTypeArray and which units getSMDisplayString uses. SWT is used for the two
 * soilProbeType values tested in getSoilProbeMeasurementType, and VWC for every other type. The
 * display-string methods read the "usesMetricUnits" preference on each call, default to English
 * units, and need the matching reading array to be non-null.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.*;

public class SoilProbe 
{
	public RenraRenApplication.soilProbeType smType;
	public int numSensors;
	public int numTempSensors;
	public int numSalSensors;
	public int numSecSensors;
	public int numDpSensors;
	public double[] smDepths;
	public boolean hasDepthValues;
	public ArrayList<Integer> exclusions;
	public Date SMLastReading;
	public double sum;
	public double full;
	public double refill;
	public double stress = -1;
	public double average;
	/**
	 * A value of 1 makes getSumValueForDisplay, and so getProbeColor, use average; any other value
	 * uses sum.
	 */
	public int displayType;
	public double[] currSMReadings;
	public double[] currTempReadings;
	public double[] currSalReadings;
	public double[] currSecReadings;
	public double[] currDpReadings;
	
	/**
	 * Makes a new probe with the same values. Only exclusions gets a fresh list, through
	 * copyExclusions; the depth and reading arrays and the Date are the same objects, so changing
	 * an array element in one probe changes it in the other.
	 */
	public SoilProbe copy()
	{
		SoilProbe a = new SoilProbe();
		
		a.smType = smType;
		a.numSensors = numSensors;
		a.numTempSensors = numTempSensors;
		a.numSalSensors = numSalSensors;
		a.numSecSensors = numSecSensors;
		a.numDpSensors = numDpSensors;
		a.smDepths = smDepths;
		a.hasDepthValues = hasDepthValues;
		a.exclusions = copyExclusions();
		a.SMLastReading = SMLastReading;
		a.sum = sum;
		a.full = full;
		a.refill = refill;
		a.stress = stress;
		a.average = average;
		a.displayType = displayType;
		a.currSMReadings = currSMReadings;
		a.currTempReadings = currTempReadings;
		a.currSalReadings = currSalReadings;
		a.currSecReadings = currSecReadings;
		a.currDpReadings = currDpReadings;
		
		return a;
	}
	
	public int getProbeColor()
	{
		// Map the reading onto T1 (full, blue) .. T3 (refill, red), with green at T2
		double T1 = 10;
		double T2 = 15;
		double T3 = 20;
		double R3 = 204;
		double G3 = 204;
		double B3 = 204;
		// This works out to temp = 10 + (diff / range1) * 10, so a value at full gives 10 and a
		// value at refill gives 20. For example, full 30, refill 20 and a value of 22 give diff 8
		// and temp 18.
		double range1 = full - refill;
		double diff = full - (getSumValueForDisplay());
		double temp = T1 - (((diff) / range1) * (T1 - T3));
		
    	// When full equals refill and the value equals both, 0/0 gives NaN, which falls back to
    	// the full colour. A nonzero diff over a zero range gives an infinity, which the clamp
    	// pins to 10 or 20.
    	temp = Double.isNaN(temp)? T1 : temp;
    	temp = Math.min(Math.max(temp, T1), T3);
    	double RPercent = 0;
    	double GPercent = 0;
    	double BPercent = 0;
    	
    	// Red rises from 0 at T2 to 1 at T3, green falls from 1 at T2 to 0 at either end, and blue
    	// rises from 0 at T2 to 1 at T1. With temp 18 this gives red 0.6 and green 0.4, which is
    	// about (122, 81, 0) after scaling by 204 and truncating.
    	if(temp > T2)
    		RPercent = (temp - T2) / (T3 - T2);
    	double v2 = Math.abs(temp - T2) / Math.abs(T1 - T2);
    	GPercent = 1 - v2;
    	if(temp < T2)
    		BPercent = (temp - T2) / (T1 - T2);

    	double R = (R3 * RPercent);
    	double G = (G3 * GPercent);
    	double B = (B3* BPercent);
    	
		int color = Color.argb(255, (int)R, (int)G, (int)B);
		return color;

	}
    
    public double getMaxDepth()
    {
    	// Starting from 0 means an empty array, or one holding only negative depths, returns 0.
    	double max = 0;
    	for(int i = 0; i < smDepths.length; i++)
    	{
    		if(smDepths[i] > max)
    			max = smDepths[i];
    	}
    	return max;
    }
    
    public double getMinDepth()
    {
    	// Seeding with the first depth keeps the true minimum for any values; an empty array
    	// returns 0.
    	double min = smDepths.length > 0 ? smDepths[0] : 0;
    	for(int i = 0; i < smDepths.length; i++)
    	{
    		if(smDepths[i] < min)
    			min = smDepths[i];
    	}
    	return min;
    }
    
        
    /**
     * Counts the primary reading as one type, plus one for each extra sensor kind with a positive
     * count, so the result is 1 to 5. Unlike getSensorTypeArray it does not check that the reading
     * arrays are present, so the two can differ.
     */
    public int getNumSensorTypes()
    {
    	int numTypes = 1;
    	if(numTempSensors > 0)
    		numTypes++;
    	if(numSalSensors > 0)
    		numTypes++;
    	if(numSecSensors > 0)
    		numTypes++;
    	if(numDpSensors > 0)
    		numTypes++;
    	return numTypes;
    }
    
        
    /**
     * Any depth equal to 0 clears the flag, while an empty array leaves it true; smDepths must be
     * non-null.
     */
    public void checkForValidDepths()
    {
    	hasDepthValues = true;
		for(int i = 0; i < smDepths.length; i++)
			if(smDepths[i] == 0)
				hasDepthValues = false;
    }

	public ArrayList<soilProbeMeasurementType> getSensorTypeArray() 
	{
		ArrayList<soilProbeMeasurementType> results = new ArrayList<soilProbeMeasurementType>();
		
		if(smType == soilProbeType.SOIL_PROBE_WATERMARK_200SSVA || smType == soilProbeType.SOIL_PROBE_WATERMARK_200SS)
		{
			results.add(soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_SWT);
		}

		else
		{
			results.add(soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_VWC);
		}
		// Extra kinds are listed only when their count is positive and their reading array is
		// non-null, and they always come in the order TEMP, VIC, SEC, DP.
		if(numTempSensors > 0 && currTempReadings != null)
			results.add(soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_TEMP);
		if(numSalSensors > 0 && currSalReadings != null)
			results.add(soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_VIC);	
		if(numSecSensors > 0 && currSecReadings != null)
			results.add(soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_SEC);
		if(numDpSensors > 0 && currDpReadings != null)
			results.add(soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_DP);
		
		return results;
	}
	

	public String getSMDisplayString(Context context, int elementNum)
	{
		boolean showEnglish = !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("usesMetricUnits", false);

		// elementNum indexes currSMReadings; an index past the end returns "0.0" with no unit
		// instead of throwing.
		if(currSMReadings.length <= elementNum) return "0.0";
		
		double value = currSMReadings[elementNum];
		soilProbeMeasurementType type = getSoilProbeMeasurementType();

		// Only metric mode converts. The stored value is passed to convertValue as its English
		// unit, for example the centibar unit for SWT.
		if(!showEnglish)
		{
			if(type == soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_SWT)
			{
				value = convertValue(value, englishUnitType.ENGLISH_UNIT_CENTIBAR, metricUnitType.METRIC_UNIT_CENTIBAR);
			}	
			else if(type == soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_VWC)
			{
				value = convertValue(value, englishUnitType.ENGLISH_UNIT_PERCENT, metricUnitType.METRIC_UNIT_PERCENT);
			}


		}
		
		// DecimalFormat follows the default locale, so in an English locale 1234.5 becomes
		// "1,234.50"; the unit text is then appended with no space.
		String formattedNumber = new DecimalFormat("#,##0.00").format(value);
		
		String unitString = "";
		
		if(showEnglish)
		{
			if(type == soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_SWT)
				unitString = englishUnitType.ENGLISH_UNIT_CENTIBAR.toString(context);
			else if(type == soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_VWC)
				unitString = englishUnitType.ENGLISH_UNIT_PERCENT.toString(context);

		}
		else
		{
			if(type == soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_SWT)
				unitString = metricUnitType.METRIC_UNIT_CENTIBAR.toString(context);
			else if(type == soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_VWC)
				unitString = metricUnitType.METRIC_UNIT_PERCENT.toString(context);
		}
		
		
		return formattedNumber + unitString;
	}
	
	public String getTempDisplayString(Context context, int elementNum)
	{
		boolean showEnglish = !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("usesMetricUnits", false);

		if(currTempReadings.length <= elementNum) return "0.0";
		
		double value = currTempReadings[elementNum];
		
		// Readings are taken as the Fahrenheit unit and go through convertValue to Celsius only in
		// metric mode.
		if(!showEnglish)
		{
			value = convertValue(value, englishUnitType.ENGLISH_UNIT_FAHRENHEIT, metricUnitType.METRIC_UNIT_CELSIUS);
		}
		
		String formattedNumber = new DecimalFormat("#,##0.00").format(value);
		
		String unitString = "";
		
		if(showEnglish)
		{
			unitString = englishUnitType.ENGLISH_UNIT_FAHRENHEIT.toString(context);
		}
		else
		{
			unitString = metricUnitType.METRIC_UNIT_CELSIUS.toString(context);
		}		
		
		return formattedNumber + unitString;

	}
	
	public String getSalDisplayString(Context context, int elementNum)
	{
		boolean showEnglish = !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("usesMetricUnits", false);

		if(currSalReadings.length <= elementNum) return "0.0";
		
		double value = currSalReadings[elementNum];
		
		if(!showEnglish)
		{
			value = convertValue(value, englishUnitType.ENGLISH_UNIT_PERCENT, metricUnitType.METRIC_UNIT_PERCENT);
		}
		
		String formattedNumber = new DecimalFormat("#,##0.00").format(value);
		
		String unitString = "";
		
		if(showEnglish)
		{
			unitString = englishUnitType.ENGLISH_UNIT_PERCENT.toString(context);
		}
		else
		{
			unitString = metricUnitType.METRIC_UNIT_PERCENT.toString(context);
		}		
		
		return formattedNumber + unitString;
	}	
	
	
	public String getSecDisplayString(Context context, int elementNum)
	{
		boolean showEnglish = !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("usesMetricUnits", false);

		// This method uses three decimals both here and in the formatted value, unlike the SM,
		// temperature and salinity methods.
		if(currSecReadings.length <= elementNum) return "0.000";
		
		double value = currSecReadings[elementNum];
		
		if(!showEnglish)
		{
			value = convertValue(value, englishUnitType.ENGLISH_UNIT_DSPM, metricUnitType.METRIC_UNIT_DSPM);
		}
		
		String formattedNumber = new DecimalFormat("#,##0.000").format(value);
		
		String unitString = "";
		
		if(showEnglish)
		{
			unitString = englishUnitType.ENGLISH_UNIT_DSPM.toString(context);
		}
		else
		{
			unitString = metricUnitType.METRIC_UNIT_DSPM.toString(context);
		}		
		
		return formattedNumber + unitString;
	}	
	
	/**
	 * Ignores the unit preference and adds no unit, formatting with one decimal, so 12.34 becomes
	 * "12.3".
	 */
	public String getDpDisplayString(Context context, int elementNum)
	{
		if(currDpReadings.length <= elementNum) return "0.0";
		
		double value = currDpReadings[elementNum];
		
		String formattedNumber = new DecimalFormat("#,##0.0").format(value);
		
		return formattedNumber;
	}	
		
	public double getSumValueForDisplay()
	{
		return displayType == 1 ? average : sum;
	}

	public soilProbeMeasurementType getSoilProbeMeasurementType() {
		soilProbeMeasurementType type;
		if(smType == soilProbeType.SOIL_PROBE_WATERMARK_200SSVA || smType == soilProbeType.SOIL_PROBE_WATERMARK_200SS)    
		{
			type = soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_SWT;
		}

		else                                            
		{
			type = soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_VWC;
		}
		return type;
	}		

	/**
	 * Returns null when exclusions is null. Otherwise it returns a new list with the same Integer
	 * values in the same order, so adding or removing entries in the copy leaves the original list
	 * alone.
	 */
	public ArrayList<Integer> copyExclusions()
	{
		if(exclusions == null)
			return null;
		
		ArrayList<Integer> retVal = new ArrayList<Integer>();
		
		for(int i = 0; i < exclusions.size(); i++)
			retVal.add(exclusions.get(i));
			
		return retVal;
	}

}
