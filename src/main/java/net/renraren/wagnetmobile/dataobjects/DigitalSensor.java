/*
 * DigitalSensor models one numbered digital input whose type decides how many readings it holds,
 * what each reading measures, its English and metric units, its label, its icon and how it is
 * shown. setType resizes sensorStrings and currentValues, and the measurement and unit lists are
 * built in the same slot order, so index i of each list describes currentValues[i]. The flow meter
 * unit comes from optionalValuesDictionary when it holds the unit key, and otherwise from the last
 * entry of optionalValues. showsNumericValue and getNonNumericValueString split the work of
 * displaying a slot: a slot either shows a number or shows the text the second method returns.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.renraren.wagnetmobile.R;

/**
 * Sensor supplies mContext, alias, inputNum, sensorStrings, currentValues and
 * optionalValuesDictionary. Each method here reads or writes those shared fields.
 */
public class DigitalSensor extends Sensor {

	/**
	 * Every switch below branches on this value. setType sets it, and the two-argument constructor
	 * starts it at DIGITAL_NONE.
	 */
	public RenraRenApplication.digitalSensorType type;
	/**
	 * The two-argument constructor creates a single null slot here. assignOptionalValues later
	 * fills it, and the flow meter unit lookup reads the last slot when the dictionary has no unit
	 * key.
	 */
	public Object[] optionalValues;

    // for restoring a dsensor
    public DigitalSensor() {}
	
	/**
	 * val is the input number. For example, val 3 gives sensor string "dig3" and an alias made of
	 * the localized digital title, a space and 3. The sensor starts untyped with one reading of
	 * 0.0.
	 */
	public DigitalSensor(Context context,int val) {
		mContext = context;

		type = RenraRenApplication.digitalSensorType.DIGITAL_NONE;

        alias = mContext.getString(R.string.digital_title) + " " + val;
		
		inputNum=val;
        sensorStrings = new String[1];
		sensorStrings[0] = "dig" + val;
        currentValues = new double[1];
		currentValues[0] = 0.0;
		optionalValues = new Object[1];
        // The dictionary starts empty, so a flow meter's unit falls back to optionalValues until a
        // unit key is put here.
        optionalValuesDictionary = new HashMap<String,Object>();
	}

    // makes a copy of this dsensor; sensorStrings and currentValues are shared with the original
    public DigitalSensor copy() {
        // The constructor's fresh defaults are all overwritten below, so only mContext and
        // inputNum really come through it.
        DigitalSensor dup = new DigitalSensor(mContext,inputNum);
        dup.alias = alias;
        dup.type = type;
        dup.sensorStrings = sensorStrings;
        // The arrays stay shared only until setType runs on either object, because setType assigns
        // new arrays to that object alone.
        dup.currentValues = currentValues;
        // This is a new array and a new map, but the element objects are the same references as in
        // the original.
        dup.optionalValues = new Object[optionalValues.length];
        for ( int i=0; i<optionalValues.length; i++ ) dup.optionalValues[i] = optionalValues[i];
        dup.optionalValuesDictionary = new HashMap<String,Object>();
        for ( Map.Entry<String,Object> entry: optionalValuesDictionary.entrySet() ) {
            String key = entry.getKey();
            Object value = entry.getValue();
            dup.optionalValuesDictionary.put(key,value);
        }
        return dup;
    }

	/**
	 * This method only resets slots to 0.0 for the listed types. Flow meter, PPC, switch closure,
	 * TL hydraulic, ICON_LINK wind speed and none keep whatever arrays they already had. Only the
	 * Davis case also changes sensorStrings.
	 */
	public void setType(RenraRenApplication.digitalSensorType thisType) {
		if ( thisType == RenraRenApplication.digitalSensorType.DIGITAL_DAVIS_WIND_SPEED ) {
            // A second string with a "g" suffix is added for the gust reading. For example, input
            // 2 gives ["dig2", "dig2g"].
            sensorStrings = new String[2];
			sensorStrings[0] = "dig" + inputNum;
			sensorStrings[1] = "dig" + inputNum + "g";
            currentValues = new double[2];
			currentValues[0] = 0.0;
			currentValues[1] = 0.0;
		}
		else if ( thisType == RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET ) {
            // The five slots match the five measurement entries listed for this type in
            // getMeasurementTypeArray.
            currentValues = new double[5];
			currentValues[0] = 0.0;
			currentValues[1] = 0.0;
			currentValues[2] = 0.0;
			currentValues[3] = 0.0;
			currentValues[4] = 0.0;
		}
		else if ( thisType == RenraRenApplication.digitalSensorType.DIGITAL_ET_GAGE ) {
            currentValues = new double[3];
			currentValues[0] = 0.0;
			currentValues[1] = 0.0;
			currentValues[2] = 0.0;
		}
		else if ( thisType == RenraRenApplication.digitalSensorType.DIGITAL_FLUSH_MONITOR ) {
            currentValues = new double[5];
			currentValues[0] = 0.0;
			currentValues[1] = 0.0;
			currentValues[2] = 0.0;
			currentValues[3] = 0.0;
			currentValues[4] = 0.0;
		}
        else if ( thisType == RenraRenApplication.digitalSensorType.DIGITAL_ICON_LINK_RAIN ) {
            currentValues = new double[5];
            currentValues[0] = 0.0;
            currentValues[1] = 0.0;
            currentValues[2] = 0.0;
            currentValues[3] = 0.0;
            currentValues[4] = 0.0;
        }
        else if ( thisType == RenraRenApplication.digitalSensorType.DIGITAL_ICON_LINK_FLOW ) {
            currentValues = new double[2];
            currentValues[0] = 0.0;
            currentValues[1] = 0.0;
        }
		// The type is set after the arrays are resized, so the lists built from it match the new
		// slot count.
		type = thisType;
	}

	
	/**
	 * Only vals[2] is kept, and it becomes the sole optional value, so vals must have at least
	 * three elements. Because the array has length 1, this is also the "last" entry that the flow
	 * meter unit fallback reads.
	 */
	public void assignOptionalValues(Object[] vals) {
		this.optionalValues = new Object[1];
		this.optionalValues[0] = vals[2];
	}

	/**
	 * The count is 0 for DIGITAL_NONE and 1 for every other type, including null-measurement types
	 * such as switch closure.
	 */
	public int getNumOptionsSections() {
		if (type == RenraRenApplication.digitalSensorType.DIGITAL_NONE) return 0;
		else return 1;
	}

	@Override
	public ArrayList<RenraRenApplication.measurementType> getMeasurementTypeArray() {
		ArrayList<RenraRenApplication.measurementType> typeArray = new ArrayList<RenraRenApplication.measurementType>();
		
		switch (type) {
		case DIGITAL_NONE:
			typeArray.add(RenraRenApplication.measurementType.MEASUREMENT_NONE);
			break;
		case DIGITAL_FLOW_METER:
			typeArray.add(RenraRenApplication.measurementType.MEASUREMENT_FLOW_RATE);
			break;
		case DIGITAL_DAVIS_WIND_SPEED:
			typeArray.add(RenraRenApplication.measurementType.MEASUREMENT_WIND_SPEED);
			typeArray.add(RenraRenApplication.measurementType.MEASUREMENT_WIND_GUST);
			break;
		case DIGITAL_TIPPING_BUCKET:
			typeArray.add(RenraRenApplication.measurementType.MEASUREMENT_12HR_RAIN);
			typeArray.add(RenraRenApplication.measurementType.MEASUREMENT_DAY_RAIN);
			typeArray.add(RenraRenApplication.measurementType.MEASUREMENT_WEEK_RAIN);
			typeArray.add(RenraRenApplication.measurementType.MEASUREMENT_YTD_RAIN);
			typeArray.add(RenraRenApplication.measurementType.MEASUREMENT_PREV_DAY_ET);
			break;
		case DIGITAL_ET_GAGE:
			typeArray.add(RenraRenApplication.measurementType.MEASUREMENT_CURRENT_ET);
			typeArray.add(RenraRenApplication.measurementType.MEASUREMENT_DAY_ET);
			typeArray.add(RenraRenApplication.measurementType.MEASUREMENT_YTD_ET);
			break;
		case DIGITAL_PPC_MONITOR:
			typeArray.add(RenraRenApplication.measurementType.MEASUREMENT_NONE);
			break;
		case DIGITAL_FLUSH_MONITOR:
			// Slot 0 of the flush monitor is an on/off state with no measurement.
			// showsNumericValue hides it as a number, and getNonNumericValueString renders it.
			typeArray.add(RenraRenApplication.measurementType.MEASUREMENT_NONE);
			typeArray.add(RenraRenApplication.measurementType.MEASUREMENT_1HR_FLUSHES);
			typeArray.add(RenraRenApplication.measurementType.MEASUREMENT_12HR_FLUSHES);
			typeArray.add(RenraRenApplication.measurementType.MEASUREMENT_24HR_FLUSHES);
			typeArray.add(RenraRenApplication.measurementType.MEASUREMENT_YTD_FLUSHES);
			break;
		case DIGITAL_SWITCH_CLOSURE:
			typeArray.add(RenraRenApplication.measurementType.MEASUREMENT_NONE);
			break;
		case DIGITAL_TL_HYDRAULIC:
			typeArray.add(RenraRenApplication.measurementType.MEASUREMENT_NONE);
			break;
        case DIGITAL_ICON_LINK_WIND_SPEED:
            typeArray.add(RenraRenApplication.measurementType.MEASUREMENT_WIND_SPEED);
            break;
        case DIGITAL_ICON_LINK_RAIN:
            typeArray.add(RenraRenApplication.measurementType.MEASUREMENT_12HR_RAIN);
            typeArray.add(RenraRenApplication.measurementType.MEASUREMENT_DAY_RAIN);
            typeArray.add(RenraRenApplication.measurementType.MEASUREMENT_WEEK_RAIN);
            typeArray.add(RenraRenApplication.measurementType.MEASUREMENT_YTD_RAIN);
            typeArray.add(RenraRenApplication.measurementType.MEASUREMENT_PREV_DAY_ET);
            break;
        case DIGITAL_ICON_LINK_FLOW:
            typeArray.add(RenraRenApplication.measurementType.MEASUREMENT_FLOW_RATE);
            typeArray.add(RenraRenApplication.measurementType.MEASUREMENT_FLOW_TOTAL_RATE);
            break;
		default:
			typeArray.add(RenraRenApplication.measurementType.MEASUREMENT_NONE);
			break;
		}
		
		
		return typeArray;
	}

	@Override
	public ArrayList<RenraRenApplication.englishUnitType> getMeasurementUnitArray() {
		ArrayList<RenraRenApplication.englishUnitType> typeArray = new ArrayList<RenraRenApplication.englishUnitType>();
		
		switch (type) {
		case DIGITAL_NONE:
			typeArray.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_NONE);
			break;
		case DIGITAL_FLOW_METER:
			// The unit key and the values it is compared with are localized resource strings. The
			// stored value is matched through toString() against the DPM, gallons-per-minute and
			// gallons-per-hour strings.
			if (this.optionalValuesDictionary.containsKey(mContext.getString(R.string.unitKey))) {
				if (this.optionalValuesDictionary.get(mContext.getString(R.string.unitKey)).toString().equals(mContext.getResources().getString(R.string.dpm))) {
					typeArray.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_DPM);
				}
				else if (this.optionalValuesDictionary.get(mContext.getString(R.string.unitKey)).toString().equals(mContext.getResources().getString(R.string.kGallonsPerMin))) {
					typeArray.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM);
				}
				else if (this.optionalValuesDictionary.get(mContext.getString(R.string.unitKey)).toString().equals(mContext.getResources().getString(R.string.kGallonsPerHr))) {
					typeArray.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPH);
				}
			} 
			else { // no unit key: the last optional value selects the unit
				// The fallback expects the last optional value to hold an Integer. A value of 0
				// selects gallons per minute, and any other number, such as 1, selects gallons per
				// hour.
				if (((Integer)optionalValues[this.optionalValues.length - 1]).intValue() == 0) {
					typeArray.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM);
				}
				else {
					typeArray.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPH);
				}
			}
			break;
		case DIGITAL_DAVIS_WIND_SPEED:
			typeArray.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_MPH);
			typeArray.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_MPH);
			break;
		case DIGITAL_TIPPING_BUCKET:
			typeArray.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
			typeArray.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
			typeArray.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
			typeArray.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
			typeArray.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
			break;
		case DIGITAL_ET_GAGE:
			typeArray.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
			typeArray.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
			typeArray.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
			break;
		case DIGITAL_PPC_MONITOR:
			typeArray.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_NONE);
			break;
		case DIGITAL_FLUSH_MONITOR:
			typeArray.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_NONE);
			typeArray.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_NONE);
			typeArray.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_NONE);
			typeArray.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_NONE);
			typeArray.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_NONE);
			break;
		case DIGITAL_SWITCH_CLOSURE:
			typeArray.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_NONE);
			break;
		case DIGITAL_TL_HYDRAULIC:
			typeArray.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_NONE);
			break;
        case DIGITAL_ICON_LINK_WIND_SPEED:
            typeArray.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_MPH);
            break;
        case DIGITAL_ICON_LINK_RAIN:
            typeArray.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
            typeArray.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
            typeArray.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
            typeArray.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
            typeArray.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
            break;
        case DIGITAL_ICON_LINK_FLOW:
            typeArray.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM);
            typeArray.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_GALLON);
            break;
		default:
			typeArray.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_NONE);
			break;
		}
		
		
		return typeArray;
	}
	
	@Override
	public ArrayList<RenraRenApplication.metricUnitType> getMetricMeasurementUnitArray() {
		ArrayList<RenraRenApplication.metricUnitType> typeArray = new ArrayList<RenraRenApplication.metricUnitType>();
		
		switch (type) {
		case DIGITAL_NONE:
			typeArray.add(RenraRenApplication.metricUnitType.METRIC_UNIT_NONE);
			break;
		case DIGITAL_FLOW_METER:
			if (this.optionalValuesDictionary.containsKey(mContext.getString(R.string.unitKey))) {
				if (this.optionalValuesDictionary.get(mContext.getString(R.string.unitKey)).toString().equals(mContext.getResources().getString(R.string.dpm))) {
					typeArray.add(RenraRenApplication.metricUnitType.METRIC_UNIT_DPM);
				}
				else if (this.optionalValuesDictionary.get(mContext.getString(R.string.unitKey)).toString().equals(mContext.getResources().getString(R.string.kGallonsPerMin))) {
					typeArray.add(RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_MINUTE);
				}
				else if (this.optionalValuesDictionary.get(mContext.getString(R.string.unitKey)).toString().equals(mContext.getResources().getString(R.string.kGallonsPerHr))) {
					typeArray.add(RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR);
				}
			}
			else { // no unit key: the last optional value selects the unit
				// The same Integer fallback applies here: 0 gives cubic meters per minute, and any
				// other number gives cubic meters per hour.
				if (((Integer)optionalValues[this.optionalValues.length - 1]).intValue() == 0) {
					typeArray.add(RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_MINUTE);
				}
				else {
					typeArray.add(RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR);
				}
			}
			break;
		case DIGITAL_DAVIS_WIND_SPEED:
			typeArray.add(RenraRenApplication.metricUnitType.METRIC_UNIT_KPH);
			typeArray.add(RenraRenApplication.metricUnitType.METRIC_UNIT_KPH);
			break;
		case DIGITAL_TIPPING_BUCKET:
			typeArray.add(RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
			typeArray.add(RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
			typeArray.add(RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
			typeArray.add(RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
			typeArray.add(RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
			break;
		case DIGITAL_ET_GAGE:
			typeArray.add(RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETER);
			typeArray.add(RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETER);
			typeArray.add(RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETER);
			break;
		case DIGITAL_PPC_MONITOR:
			typeArray.add(RenraRenApplication.metricUnitType.METRIC_UNIT_NONE);
			break;
		case DIGITAL_FLUSH_MONITOR:
			typeArray.add(RenraRenApplication.metricUnitType.METRIC_UNIT_NONE);
			typeArray.add(RenraRenApplication.metricUnitType.METRIC_UNIT_NONE);
			typeArray.add(RenraRenApplication.metricUnitType.METRIC_UNIT_NONE);
			typeArray.add(RenraRenApplication.metricUnitType.METRIC_UNIT_NONE);
			typeArray.add(RenraRenApplication.metricUnitType.METRIC_UNIT_NONE);
			break;
		case DIGITAL_SWITCH_CLOSURE:
			typeArray.add(RenraRenApplication.metricUnitType.METRIC_UNIT_NONE);
			break;
		case DIGITAL_TL_HYDRAULIC:
			typeArray.add(RenraRenApplication.metricUnitType.METRIC_UNIT_NONE);
			break;
        case DIGITAL_ICON_LINK_WIND_SPEED:
            typeArray.add(RenraRenApplication.metricUnitType.METRIC_UNIT_KPH);
            break;
        case DIGITAL_ICON_LINK_RAIN:
            typeArray.add(RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
            typeArray.add(RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
            typeArray.add(RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
            typeArray.add(RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
            typeArray.add(RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
            break;
        case DIGITAL_ICON_LINK_FLOW:
            typeArray.add(RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_MINUTE);
            typeArray.add(RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METER);
            break;
		default:
			typeArray.add(RenraRenApplication.metricUnitType.METRIC_UNIT_NONE);
			break;
		}
		
		
		return typeArray;
	}
	
	@Override
	public String getDisplayString(Context ctxt) {
		switch (type) {
		case DIGITAL_NONE:
			return ctxt.getResources().getString(R.string.kDigitalNone);
		case DIGITAL_FLOW_METER:
			return ctxt.getResources().getString(R.string.kDigitalFlowMeter);
		case DIGITAL_DAVIS_WIND_SPEED:
			return ctxt.getResources().getString(R.string.kDigitalDavisWindSpeed);
		case DIGITAL_TIPPING_BUCKET:
			return ctxt.getResources().getString(R.string.kDigitalTippingBucket);
		case DIGITAL_ET_GAGE:
			return ctxt.getResources().getString(R.string.kDigitalETGage);
		case DIGITAL_PPC_MONITOR:
			return ctxt.getResources().getString(R.string.kDigitalPPCMonitor);
		case DIGITAL_FLUSH_MONITOR:
			return ctxt.getResources().getString(R.string.kDigitalFlushMonitor);
		case DIGITAL_SWITCH_CLOSURE:
			return ctxt.getString(R.string.switch_closure_title);
		case DIGITAL_TL_HYDRAULIC:
			return ctxt.getResources().getString(R.string.kDigitalTLHydraulic);
        case DIGITAL_ICON_LINK_WIND_SPEED:
            return mContext.getString(R.string.panel_wind_speed_title);
        case DIGITAL_ICON_LINK_RAIN:
            return mContext.getString(R.string.panel_rain_title);
        case DIGITAL_ICON_LINK_FLOW:
            return ctxt.getString(R.string.panel_flow_title);
		default:
			return ctxt.getResources().getString(R.string.kDigitalNone);
		}
	}

    @Override
    public int getSensorImageResource() {
        switch (type) {
            case DIGITAL_FLOW_METER:
            case DIGITAL_ICON_LINK_FLOW:
                return R.drawable.pipe;
            case DIGITAL_DAVIS_WIND_SPEED:
            case DIGITAL_ICON_LINK_WIND_SPEED:
                return R.drawable.wind_speed;
            case DIGITAL_TIPPING_BUCKET:
            case DIGITAL_ICON_LINK_RAIN:
                return R.drawable.rain_bucket;
            case DIGITAL_ET_GAGE:
                return R.drawable.et_gauge;
            case DIGITAL_SWITCH_CLOSURE:
                return R.drawable.switch_icon;
            default:
                return R.drawable.other_device;
        }
    }

    @Override
    public boolean canShowBarGraph() {
        switch ( type ) {
            case DIGITAL_FLOW_METER:
            case DIGITAL_TIPPING_BUCKET:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean showsNumericValue(int valueNum) {
        if ( valueNum >= currentValues.length ) return true;

        // This check runs before the type switch, so any type with an unavailable reading is
        // routed to getNonNumericValueString, which shows "N/A".
        if ( currentValues[valueNum] == UNAVAILABLE_CONSTANT ) return false;

        switch ( type ) {
            case DIGITAL_FLUSH_MONITOR:
                return valueNum != 0;
            case DIGITAL_SWITCH_CLOSURE:
                return false;
            default:
                return true;
        }
    }

    @Override
    public String getNonNumericValueString(int valueNum) {
        if ( valueNum >= currentValues.length ) return "";

        if ( currentValues[valueNum] == UNAVAILABLE_CONSTANT ) return "N/A";

        boolean on;
        switch ( type ) {
            case DIGITAL_FLUSH_MONITOR:
                if ( valueNum == 0 ) {
                    // The state is ON only when the value is exactly 1. A value of 0, 2 or any
                    // other number shows OFF. The localized word is upper-cased, so 1.0 gives
                    // "ON".
                    on = ( currentValues[0] == 1 );
                    return (on ? mContext.getString(R.string.on) : mContext.getString(R.string.off)).toUpperCase();
                }
                else return "";
            case DIGITAL_SWITCH_CLOSURE:
                // A switch closure always reads slot 0, whatever valueNum is, so every slot index
                // displays the same ON/OFF state.
                on = ( currentValues[0] == 1 );
                return (on ? mContext.getString(R.string.on) : mContext.getString(R.string.off)).toUpperCase();
            default:
                return "";
        }
    }

}
