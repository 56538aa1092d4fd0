/*
 * Abstract base for a sensor whose readings sit in currentValues, one slot per value index, with
 * UNAVAILABLE_CONSTANT marking a reading that is not available. Subclasses supply per-index
 * measurement types and English and metric unit lists. The base versions return null, and
 * getCurrentValueString calls size() on them, so subclasses must override them.
 * getCurrentValueString and getMeasurementUnitString turn a slot into text and a unit label, using
 * the metric list and a unit conversion when preferredMeasurementType is metric.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;

public abstract class Sensor {
	/**
	 * Compared by exact equality, so only this exact value marks a slot as unavailable.
	 */
	public static final double UNAVAILABLE_CONSTANT = -99999.0;
	public int inputNum;
	public String alias;
	public double[] currentValues;
    public RenraRenApplication.measurementSystemType preferredMeasurementType;
    public String[] sensorStrings;
    public Context mContext;

    public HashMap<String, Object> optionalValuesDictionary = new HashMap<>();

    /**
     * Reads the title through mContext rather than the context argument, so mContext must be set.
     */
    public String getDisplayString(Context context){
        return mContext.getString(R.string.sensor_title);
    }

    /**
     * A missing measurement type falls back to MEASUREMENT_NONE. The format pattern is "0" plus a
     * point and one zero per significant digit, so 2 digits gives "0.00" and 21.456 prints as
     * "21.46". With metric preferred, the value is first converted from the English unit at this
     * index to the metric unit at the same index, each defaulting to its NONE unit when absent.
     */
    public String getCurrentValueString(Context context, int curValueIndex){
        boolean usesMetricSystem = preferredMeasurementType == RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC;
        ArrayList<RenraRenApplication.measurementType> measurementTypeArray = getMeasurementTypeArray();

        RenraRenApplication.measurementType curMeasurementType = RenraRenApplication.measurementType.MEASUREMENT_NONE;
        if (measurementTypeArray.size() > curValueIndex){
            curMeasurementType = measurementTypeArray.get(curValueIndex);
        }

        String stringVal;
        if (showsNumericValue(curValueIndex)) {
            // An index past the end of currentValues still counts as numeric, so it prints a fixed
            // 0.0 instead of reading the array.
            if (currentValues.length <= curValueIndex){
                stringVal = "0.0"; // No value at this index
            } else {
                double value = currentValues[curValueIndex];

                String pattern = "0";
                if (curMeasurementType.getSignificantDigits() > 0) {
                    pattern += ".";
                    for (int i = 0; i < curMeasurementType.getSignificantDigits(); i++) {
                        pattern += "0";
                    }
                }
                DecimalFormat sensorFormatter = new DecimalFormat(pattern);

                if (usesMetricSystem) {
                    ArrayList<RenraRenApplication.englishUnitType> measurementUnitArray = getMeasurementUnitArray();
                    ArrayList<RenraRenApplication.metricUnitType> metricMeasurementUnitArray = getMetricMeasurementUnitArray();

                    RenraRenApplication.englishUnitType curEnglishUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_NONE;
                    if (measurementUnitArray.size() > curValueIndex) {
                        curEnglishUnit = measurementUnitArray.get(curValueIndex);
                    }

                    RenraRenApplication.metricUnitType curMetricUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_NONE;
                    if (metricMeasurementUnitArray.size() > curValueIndex) {
                        curMetricUnit = metricMeasurementUnitArray.get(curValueIndex);
                    }

                    value = RenraRenApplication.convertValue(value, curEnglishUnit, curMetricUnit);
                }

                stringVal = sensorFormatter.format(value);
            }
        } else {
            stringVal = getNonNumericValueString(curValueIndex);
        }

        return stringVal;
    }

    /**
     * Empty when the slot is unavailable or the chosen list has no entry at this index. Otherwise
     * it is the unit's localized label from the metric or English list, following the preference.
     */
    public String getMeasurementUnitString(Context context, int curValueIndex){
        String measurementUnitStr = "";
        if (showsNumericValue(curValueIndex)) {
            boolean usesMetricSystem = preferredMeasurementType == RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC;

            if (usesMetricSystem){
                ArrayList<RenraRenApplication.metricUnitType> metricMeasurementUnitArray = getMetricMeasurementUnitArray();
                if (metricMeasurementUnitArray.size() > curValueIndex){
                    measurementUnitStr = metricMeasurementUnitArray.get(curValueIndex).toString(context);
                }
            } else {
                ArrayList<RenraRenApplication.englishUnitType> measurementUnitArray = getMeasurementUnitArray();
                if (measurementUnitArray.size() > curValueIndex){
                    measurementUnitStr = measurementUnitArray.get(curValueIndex).toString(context);
                }
            }
        }

        return measurementUnitStr;
    }

    /**
     * Localizes through mContext; empty when the type list has no entry at this index.
     */
    public String getMeasurementTypeString(int curValueIndex){
        String measurementTypeStr = "";

        ArrayList<RenraRenApplication.measurementType> measurementTypeArray = getMeasurementTypeArray();
        if (measurementTypeArray.size() > curValueIndex){
            measurementTypeStr = measurementTypeArray.get(curValueIndex).toString(mContext);
        }

        return measurementTypeStr;
    }

    /**
     * False only for a slot that holds UNAVAILABLE_CONSTANT.
     */
    public boolean showsNumericValue(int curValueIndex){
        if (currentValues.length <= curValueIndex){
            return true; // No value at this index
        }

        return (currentValues[curValueIndex] != UNAVAILABLE_CONSTANT);
    }

    /**
     * Gives "N/A" for an unavailable slot, and "" for an out-of-range index or any other value.
     */
    public String getNonNumericValueString(int curValueIndex){
        String nonNumericValueString = "";
        if (currentValues.length <= curValueIndex){
            return ""; // No value at this index
        }

        double curValue = currentValues[curValueIndex];
        if (curValue == UNAVAILABLE_CONSTANT){
            nonNumericValueString = "N/A";
        }

        return nonNumericValueString;
    }

    public boolean canShowBarGraph(){
        return false;
    }

    /**
     * Null by default; an override should return a list indexed like currentValues.
     */
    public ArrayList<RenraRenApplication.measurementType> getMeasurementTypeArray() {
		return null;
	}

	public ArrayList<RenraRenApplication.englishUnitType> getMeasurementUnitArray() {
		return null;
	}

	public ArrayList<RenraRenApplication.metricUnitType> getMetricMeasurementUnitArray() {
		return null;
	}

    /**
     * Default image for sensors that do not override it.
     */
    public int getSensorImageResource() {
        return R.drawable.thermometer;
    }
}
