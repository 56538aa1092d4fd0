/*
 * Models one analog input channel of a device: its sensor type, the values read from it, low and
 * high alert triggers, and per-type extra settings. Almost every method switches on the type field
 * to choose labels, measurement kinds, English and metric units, icons, default voltages and
 * display formatting. The three array methods return lists in the same order, so index i of each
 * describes currentValues[i]; the trigger and display methods rely on that order. Trigger values
 * are kept in English units and converted to or from metric with RenraRenApplication.convertValue
 * whenever the preferred measurement system is metric.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;

import java.text.DecimalFormat;
import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.analogSensorType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.measurementSystemType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.measurementType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType;

/**
 * Extends Sensor, whose shared fields (mContext, alias, inputNum, sensorStrings, currentValues,
 * preferredMeasurementType, UNAVAILABLE_CONSTANT) the methods here read and write directly.
 */
public class AnalogSensor extends Sensor {
	/**
	 * Builds an unconfigured input: type ANALOG_NONE, one value of 0.0 and one optional value
	 * holding the Integer 0; for input 3 the alias becomes the analog title plus " 3" and the
	 * sensor string "an3".
	 */
	public AnalogSensor(Context context, int inputNumber) {
		mContext = context;
		type = analogSensorType.ANALOG_NONE;
		alias = mContext.getString(R.string.analog_title) + " " + inputNumber;
		inputNum = inputNumber;
        sensorStrings = new String[1];
        sensorStrings[0] = "an" + inputNumber;
        currentValues = new double[1]; // NONE
        currentValues[0] = 0.0;
        optionalValues = new Object[1];
		// The Integer 0 here means a 4-20 mA input does not count as a tank in isTankMonitor, and
		// reading this slot as a unit name fails its cast and yields an empty unit.
		optionalValues[0] = 0;
	}
	
	/**
	 * Only the fields assigned below carry over; the rest keep what the constructor sets for the
	 * same context and input number.
	 */
	public AnalogSensor copy() {
		AnalogSensor returnVal = new AnalogSensor(mContext, inputNum);
		returnVal.alias = alias;
		returnVal.type = type;
        // sensorStrings and currentValues are assigned by reference, so the copy and this object
        // share the same arrays and a write to an element through one shows through the other.
        returnVal.sensorStrings = sensorStrings;
        returnVal.currentValues = currentValues;
        returnVal.lowTrigger = lowTrigger;
        returnVal.highTrigger = highTrigger;
		
        // optionalValues gets a new array of the same length, so replacing a slot in the copy
        // leaves this object's array unchanged, though the element objects themselves are shared.
        returnVal.optionalValues = new Object[optionalValues.length];
		for (int i = 0; i < optionalValues.length; i++) {
			returnVal.optionalValues[i] = optionalValues[i];
		}
		return returnVal;
	}
	
	@Override
	public String getDisplayString(Context context) {
		// Maps each sensor type to its label; most come from string resources, while Decagon GS1,
		// CT Amps and Pk-Ultrasonic return fixed English text.
		switch (type) {
			case ANALOG_NONE:
				return context.getResources().getString(R.string.kAnalogNone);
			case ANALOG_TRANSDUCER_100:
				return context.getResources().getString(R.string.kAnalogTransducer100);
			case ANALOG_GEMS_TEMP:
				return context.getResources().getString(R.string.kAnalogGemsTemp);
			case ANALOG_RHT_HUMIDITY:
				return context.getResources().getString(R.string.kAnalogRHTHumidity);
			case ANALOG_TRANSDUCER_200:
				return context.getResources().getString(R.string.kAnalogTransducer200);
			case ANALOG_TRANSDUCER_250:
				return context.getResources().getString(R.string.kAnalogTransducer250);
			case ANALOG_DAVIS_WIND_DIRECTION:
				return context.getResources().getString(R.string.kAnalogDavisWindDirection);
			case ANALOG_THERMISTOR:
				return context.getResources().getString(R.string.kAnalogThermistor);
			case ANALOG_WATERMARK_200SS:
				return context.getResources().getString(R.string.kAnalogWatermark200SS);
			case ANALOG_PRESSURE_SWITCH:
				return context.getResources().getString(R.string.switch_closure_title);
			case ANALOG_IRROMETER_200:
				return context.getResources().getString(R.string.kAnalogIrrometer200);
			case ANALOG_TANK_MONITOR:
				return context.getResources().getString(R.string.kAnalogTankMonitor);
			case ANALOG_DECAGON_10HS:
				return context.getResources().getString(R.string.kAnalogDecagon10HS);
			case ANALOG_WATERMARK_200SSVA:
				return context.getResources().getString(R.string.kAnalogWatermark200SSVA);
			case ANALOG_A2X200:
				return context.getResources().getString(R.string.kAnalogA2X200);
			case ANALOG_ROCHESTER_R3D:
				return context.getResources().getString(R.string.kAnalogRochesterR3D);
			case ANALOG_DECAGON_LEAF_WETNESS:
				return context.getResources().getString(R.string.kAnalogDecagonLeafWetness);
			case ANALOG_SOLAR_RADIATION:
				return context.getResources().getString(R.string.kAnalogSolarRadiation);
			case ANALOG_SPECTRUM_SM100:
				return context.getResources().getString(R.string.kAnalogSpectrumSM100);
			case ANALOG_TRANSDUCER_30:
				return context.getResources().getString(R.string.kAnalogTransducer30);
			case ANALOG_VOLTAGE_INPUT: {
				return context.getResources().getString(R.string.kAnalogVoltageInput);
			}
            case ANALOG_DECAGON_GS1: {
                return "Decagon GS1";
            }
            case ANALOG_CT_AMPS: {
                return "CT Amps";
            }
			case ANALOG_E_TAPE_LIQUID_LEVELS: {
                return context.getString(R.string.e_tape_title);
            }
			case ANALOG_SURE_FIRE_400_PSI: {
				return context.getString(R.string.surefire_400psi_title);
			}
			case ANALOG_SCALED_INPUT: {
				return context.getString(R.string.scaled_input_title);
			}
			case ANALOG_420_MA: {
				return context.getString(R.string.scaled_input_420_ma_title);
			}
			case ANALOG_420_MA_TANK: {
				return context.getString(R.string.tank_420_ma_title);
			}
			case ANALOG_UV_SENSOR: {
				return context.getString(R.string.uv_sensor_title);
			}
			case ANALOG_BAROMETRIC_PRESSURE: {
				return context.getString(R.string.barometric_pressure_title);
			}
			case ANALOG_TRANSDUCER: {
				return context.getResources().getString(R.string.kAnalogTransducer);
			}
			case ANALOG_TRANSDUCER_OTHER: {
				return context.getResources().getString(R.string.kAnalogTransducerOther);
			}
			case ANALOG_RAW_DATA: {
				return context.getResources().getString(R.string.kAnalogRawData);
			}
			case ANALOG_TRANSDUCER_VALLEY: {
				return context.getResources().getString(R.string.kAnalogTransducerValley);
			}
			// This case reads the string through the stored mContext rather than the context
			// argument.
			case ANALOG_ICON_LINK_TEMPERATURE: {
				return mContext.getString(R.string.panel_temperature_title); 
			}
            case ANALOG_PK_ULTRASONIC: {
                return "Pk-Ultrasonic";
            }
			// Any type with no case above is labelled the same as ANALOG_NONE.
			default:
				return context.getResources().getString(R.string.kAnalogNone);
		}
	}
	
	@Override
	public ArrayList<measurementType> getMeasurementTypeArray() {
		ArrayList<measurementType> returnVal = new ArrayList<measurementType>();
		switch (type) {
			case ANALOG_NONE:
				returnVal.add(measurementType.MEASUREMENT_NONE);
				break;
			case ANALOG_TRANSDUCER_100:
				returnVal.add(measurementType.MEASUREMENT_PRESSURE);
				break;
			case ANALOG_GEMS_TEMP:
				returnVal.add(measurementType.MEASUREMENT_TEMPERATURE);
				break;
			case ANALOG_RHT_HUMIDITY:
				returnVal.add(measurementType.MEASUREMENT_RELATIVE_HUMIDITY);
				break;
			case ANALOG_TRANSDUCER_200:
				returnVal.add(measurementType.MEASUREMENT_PRESSURE);
				break;
			case ANALOG_TRANSDUCER_250:
				returnVal.add(measurementType.MEASUREMENT_PRESSURE);
				break;
			case ANALOG_DAVIS_WIND_DIRECTION:
				returnVal.add(measurementType.MEASUREMENT_WIND_DIRECTION);
				break;
			case ANALOG_THERMISTOR:
				returnVal.add(measurementType.MEASUREMENT_TEMPERATURE);
				// A thermistor's list grows with the number of values read: one value gives
				// [TEMPERATURE], two add growing degree days, and four give [TEMPERATURE,
				// GROWING_DEGREE_DAYS, TEMPERATURE, TEMPERATURE].
				if (currentValues.length > 1) {
					returnVal.add(measurementType.MEASUREMENT_GROWING_DEGREE_DAYS);
				}
				if (currentValues.length > 2) {
					returnVal.add(measurementType.MEASUREMENT_TEMPERATURE);
				}
				if (currentValues.length > 3) {
					returnVal.add(measurementType.MEASUREMENT_TEMPERATURE);
				}
				break;
			case ANALOG_WATERMARK_200SS:
				returnVal.add(measurementType.MEASUREMENT_SOIL_WATER_TENSION);
				break;
			case ANALOG_PRESSURE_SWITCH:
				returnVal.add(measurementType.MEASUREMENT_SWITCH);
				break;
			case ANALOG_IRROMETER_200:
				returnVal.add(measurementType.MEASUREMENT_PRESSURE);
				break;
			// Tank types report three values in the fixed order volume, fill level, liquid height;
			// showsNumericValue and getNonNumericValueString find the height entry by its kind,
			// not by position.
			case ANALOG_TANK_MONITOR:
				returnVal.add(measurementType.MEASUREMENT_TANK_LIQUID_VOLUME);
				returnVal.add(measurementType.MEASUREMENT_TANK_FILL_LEVEL);
				returnVal.add(measurementType.MEASUREMENT_TANK_LIQUID_HEIGHT);
				break;
			case ANALOG_DECAGON_10HS:
				returnVal.add(measurementType.MEASUREMENT_VOLUMETRIC_WATER_CONTENT);
				break;
			case ANALOG_WATERMARK_200SSVA:
				returnVal.add(measurementType.MEASUREMENT_SOIL_WATER_TENSION);
				break;
			case ANALOG_A2X200: 
				returnVal.add(measurementType.MEASUREMENT_PRESSURE);
				break;
			case ANALOG_ROCHESTER_R3D:
				returnVal.add(measurementType.MEASUREMENT_TANK_LIQUID_VOLUME);
				returnVal.add(measurementType.MEASUREMENT_TANK_FILL_LEVEL);
				returnVal.add(measurementType.MEASUREMENT_TANK_LIQUID_HEIGHT);
				break;
			case ANALOG_DECAGON_LEAF_WETNESS:
				returnVal.add(measurementType.MEASUREMENT_LEAF_WETNESS);
				break;
			case ANALOG_SOLAR_RADIATION:
				returnVal.add(measurementType.MEASUREMENT_SOLAR_RADIATION);
				break;
			case ANALOG_SPECTRUM_SM100:
				returnVal.add(measurementType.MEASUREMENT_VOLUMETRIC_WATER_CONTENT);
				break;
			case ANALOG_TRANSDUCER_30:
				returnVal.add(measurementType.MEASUREMENT_PRESSURE);
				break;
			case ANALOG_VOLTAGE_INPUT: {
				returnVal.add(measurementType.MEASUREMENT_VOLTAGE);
				break;
			}
            case ANALOG_DECAGON_GS1: {
                returnVal.add(measurementType.MEASUREMENT_VOLUMETRIC_WATER_CONTENT);
                break;
            }
            case ANALOG_CT_AMPS: {
                returnVal.add(measurementType.MEASUREMENT_VOLTAGE);
                returnVal.add(measurementType.MEASUREMENT_CURRENT);
                break;
            }
			case ANALOG_E_TAPE_LIQUID_LEVELS: {
				returnVal.add(measurementType.MEASUREMENT_TANK_LIQUID_HEIGHT);
                break;
            }
			case ANALOG_SURE_FIRE_400_PSI: {
				returnVal.add(measurementType.MEASUREMENT_PRESSURE);
				break;
			}
			// Scaled and 4-20 mA inputs report the raw reading at index 0 and an untyped scaled
			// value at index 1, which getMeasurementTypeString and getNonNumericValueString single
			// out.
			case ANALOG_SCALED_INPUT: {
				returnVal.add(measurementType.MEASUREMENT_VOLTAGE);
				returnVal.add(measurementType.MEASUREMENT_NONE);
				break;
			}
			case ANALOG_420_MA: {
				returnVal.add(measurementType.MEASUREMENT_CURRENT);
				returnVal.add(measurementType.MEASUREMENT_NONE);
				break;
			}
			// The 4-20 mA tank list puts the raw current and scaled value first, so its volume,
			// fill level and height sit at indexes 2 to 4.
			case ANALOG_420_MA_TANK: {
				returnVal.add(measurementType.MEASUREMENT_CURRENT);
				returnVal.add(measurementType.MEASUREMENT_NONE);
				returnVal.add(measurementType.MEASUREMENT_TANK_LIQUID_VOLUME);
				returnVal.add(measurementType.MEASUREMENT_TANK_FILL_LEVEL);
				returnVal.add(measurementType.MEASUREMENT_TANK_LIQUID_HEIGHT);
				break;
			}
			case ANALOG_UV_SENSOR: {
				returnVal.add(measurementType.MEASUREMENT_NONE);
				break;
			}
			case ANALOG_BAROMETRIC_PRESSURE: {
				returnVal.add(measurementType.MEASUREMENT_NONE);
				break;
			}
			case ANALOG_TRANSDUCER: {
				returnVal.add(measurementType.MEASUREMENT_PRESSURE);
				break;
			}
			case ANALOG_TRANSDUCER_OTHER: {
				returnVal.add(measurementType.MEASUREMENT_PRESSURE);
				break;
			}
			case ANALOG_RAW_DATA: {
				returnVal.add(measurementType.MEASUREMENT_NONE);
				break;
			}
			case ANALOG_TRANSDUCER_VALLEY: {
				returnVal.add(measurementType.MEASUREMENT_PRESSURE);
				break;
			}
			case ANALOG_ICON_LINK_TEMPERATURE: {
				returnVal.add(measurementType.MEASUREMENT_TEMPERATURE);
				break;
			}
			// Types with no case here, ANALOG_PK_ULTRASONIC among them, get a single
			// MEASUREMENT_NONE entry.
			default:
				returnVal.add(measurementType.MEASUREMENT_NONE);
				break;
		}
		return returnVal;
	}
	
	@Override
	public ArrayList<englishUnitType> getMeasurementUnitArray() {
		ArrayList<englishUnitType> returnVal = new ArrayList<englishUnitType>();
		switch (type) {
			case ANALOG_NONE:
				returnVal.add(englishUnitType.ENGLISH_UNIT_NONE);
				break;
			case ANALOG_TRANSDUCER_100:
				returnVal.add(englishUnitType.ENGLISH_UNIT_PSI);
				break;
			case ANALOG_GEMS_TEMP:
				returnVal.add(englishUnitType.ENGLISH_UNIT_FAHRENHEIT);
				break;
			case ANALOG_RHT_HUMIDITY:
				returnVal.add(englishUnitType.ENGLISH_UNIT_PERCENT);
				break;
			case ANALOG_TRANSDUCER_200:
				returnVal.add(englishUnitType.ENGLISH_UNIT_PSI);
				break;
			case ANALOG_TRANSDUCER_250:
				returnVal.add(englishUnitType.ENGLISH_UNIT_PSI);
				break;
			case ANALOG_DAVIS_WIND_DIRECTION:
				returnVal.add(englishUnitType.ENGLISH_UNIT_DEGREE);
				break;
			// Grows with currentValues.length exactly as the thermistor entry in
			// getMeasurementTypeArray does, so both lists keep the same length.
			case ANALOG_THERMISTOR:
				returnVal.add(englishUnitType.ENGLISH_UNIT_FAHRENHEIT);
				if (currentValues.length > 1) {
					returnVal.add(englishUnitType.ENGLISH_UNIT_GDD_FAHRENHEIT);
				}
				if (currentValues.length > 2) {
					returnVal.add(englishUnitType.ENGLISH_UNIT_FAHRENHEIT);
				}
				if (currentValues.length > 3) {
					returnVal.add(englishUnitType.ENGLISH_UNIT_FAHRENHEIT);
				}
				break;
			case ANALOG_WATERMARK_200SS:
				returnVal.add(englishUnitType.ENGLISH_UNIT_CENTIBAR);
				break;
			case ANALOG_PRESSURE_SWITCH:
				returnVal.add(englishUnitType.ENGLISH_UNIT_NONE);
				break;
			case ANALOG_IRROMETER_200:
				returnVal.add(englishUnitType.ENGLISH_UNIT_PSI);
				break;
			// Gallons, percent and feet line up with volume, fill level and height;
			// getNonNumericValueString treats the height value as feet.
			case ANALOG_TANK_MONITOR:
				returnVal.add(englishUnitType.ENGLISH_UNIT_GALLON);
				returnVal.add(englishUnitType.ENGLISH_UNIT_PERCENT);
				returnVal.add(englishUnitType.ENGLISH_UNIT_FEET);
				break;
			case ANALOG_DECAGON_10HS:
				returnVal.add(englishUnitType.ENGLISH_UNIT_PERCENT);
				break;
			case ANALOG_WATERMARK_200SSVA:
				returnVal.add(englishUnitType.ENGLISH_UNIT_CENTIBAR);
				break;
			case ANALOG_A2X200: 
				returnVal.add(englishUnitType.ENGLISH_UNIT_PSI);
				break;
			case ANALOG_ROCHESTER_R3D:
				returnVal.add(englishUnitType.ENGLISH_UNIT_GALLON);
				returnVal.add(englishUnitType.ENGLISH_UNIT_PERCENT);
				returnVal.add(englishUnitType.ENGLISH_UNIT_FEET);
				break;
			case ANALOG_DECAGON_LEAF_WETNESS:
				returnVal.add(englishUnitType.ENGLISH_UNIT_NONE);
				break;
			case ANALOG_SOLAR_RADIATION:
				returnVal.add(englishUnitType.ENGLISH_UNIT_WPM2);
				break;
			case ANALOG_SPECTRUM_SM100:
				returnVal.add(englishUnitType.ENGLISH_UNIT_PERCENT);
				break;
			case ANALOG_TRANSDUCER_30:
				returnVal.add(englishUnitType.ENGLISH_UNIT_PSI);
				break;
			case ANALOG_VOLTAGE_INPUT: {
				returnVal.add(englishUnitType.ENGLISH_UNIT_VOLT);
				break;
			}
			case ANALOG_DECAGON_GS1: {
                returnVal.add(englishUnitType.ENGLISH_UNIT_PERCENT);
                break;
            }
            case ANALOG_CT_AMPS: {
                returnVal.add(englishUnitType.ENGLISH_UNIT_VOLT);
                returnVal.add(englishUnitType.ENGLISH_UNIT_AMPERE);
                break;
            }
			case ANALOG_E_TAPE_LIQUID_LEVELS: {
                returnVal.add(englishUnitType.ENGLISH_UNIT_INCH);
                break;
            }
			case ANALOG_SURE_FIRE_400_PSI: {
				returnVal.add(englishUnitType.ENGLISH_UNIT_PSI);
				break;
			}
			case ANALOG_SCALED_INPUT: {
				returnVal.add(englishUnitType.ENGLISH_UNIT_VOLT);
				returnVal.add(englishUnitType.ENGLISH_UNIT_NONE);
				break;
			}
			case ANALOG_420_MA: {
				returnVal.add(englishUnitType.ENGLISH_UNIT_MILLIAMPERE);
				returnVal.add(englishUnitType.ENGLISH_UNIT_NONE);
				break;
			}
			case ANALOG_420_MA_TANK: {
				returnVal.add(englishUnitType.ENGLISH_UNIT_MILLIAMPERE);
				returnVal.add(englishUnitType.ENGLISH_UNIT_NONE);
				returnVal.add(englishUnitType.ENGLISH_UNIT_GALLON);
				returnVal.add(englishUnitType.ENGLISH_UNIT_PERCENT);
				returnVal.add(englishUnitType.ENGLISH_UNIT_FEET);
				break;
			}
			case ANALOG_UV_SENSOR: {
				returnVal.add(englishUnitType.ENGLISH_UNIT_NONE);
				break;
			}
			case ANALOG_BAROMETRIC_PRESSURE: {
				returnVal.add(englishUnitType.ENGLISH_UNIT_NONE);
				break;
			}
			case ANALOG_TRANSDUCER: {
				returnVal.add(englishUnitType.ENGLISH_UNIT_PSI);
				break;
			}
			case ANALOG_TRANSDUCER_OTHER: {
				returnVal.add(englishUnitType.ENGLISH_UNIT_PSI);
				break;
			}
			case ANALOG_RAW_DATA: {
				returnVal.add(englishUnitType.ENGLISH_UNIT_NONE);
				break;
			}
			case ANALOG_TRANSDUCER_VALLEY: {
				returnVal.add(englishUnitType.ENGLISH_UNIT_PSI);
				break;
			}
			case ANALOG_ICON_LINK_TEMPERATURE: {
				returnVal.add(englishUnitType.ENGLISH_UNIT_FAHRENHEIT);
				break;
			}
            // ANALOG_PK_ULTRASONIC has a unit here although getMeasurementTypeArray gives it
            // MEASUREMENT_NONE.
            case ANALOG_PK_ULTRASONIC: {
                returnVal.add(englishUnitType.ENGLISH_UNIT_INCH);
                break;
            }
			default:
				returnVal.add(englishUnitType.ENGLISH_UNIT_NONE);
				break;
		}
		return returnVal;
	}
	
	@Override
	public ArrayList<metricUnitType> getMetricMeasurementUnitArray() {
		ArrayList<metricUnitType> returnVal = new ArrayList<metricUnitType>();
		switch (type) {
			case ANALOG_NONE:
				returnVal.add(metricUnitType.METRIC_UNIT_NONE);
				break;
			case ANALOG_TRANSDUCER_100:
				returnVal.add(metricUnitType.METRIC_UNIT_BAR);
				break;
			case ANALOG_GEMS_TEMP:
				returnVal.add(metricUnitType.METRIC_UNIT_CELSIUS);
				break;
			case ANALOG_RHT_HUMIDITY:
				returnVal.add(metricUnitType.METRIC_UNIT_PERCENT);
				break;
			case ANALOG_TRANSDUCER_200:
				returnVal.add(metricUnitType.METRIC_UNIT_BAR);
				break;
			case ANALOG_TRANSDUCER_250:
				returnVal.add(metricUnitType.METRIC_UNIT_BAR);
				break;
			case ANALOG_DAVIS_WIND_DIRECTION:
				returnVal.add(metricUnitType.METRIC_UNIT_DEGREE);
				break;
			case ANALOG_THERMISTOR:
				returnVal.add(metricUnitType.METRIC_UNIT_CELSIUS);
				if (currentValues.length > 1) {
					returnVal.add(metricUnitType.METRIC_UNIT_GDD_CELSIUS);
				}
				if (currentValues.length > 2) {
					returnVal.add(metricUnitType.METRIC_UNIT_CELSIUS);
				}
				if (currentValues.length > 3) {
					returnVal.add(metricUnitType.METRIC_UNIT_CELSIUS);
				}
				break;
			case ANALOG_WATERMARK_200SS:
				returnVal.add(metricUnitType.METRIC_UNIT_CENTIBAR);
				break;
			case ANALOG_PRESSURE_SWITCH:
				returnVal.add(metricUnitType.METRIC_UNIT_NONE);
				break;
			case ANALOG_IRROMETER_200:
				returnVal.add(metricUnitType.METRIC_UNIT_BAR);
				break;
			// Liters, percent and meters pair with gallons, percent and feet at the same indexes.
			case ANALOG_TANK_MONITOR:
				returnVal.add(metricUnitType.METRIC_UNIT_LITER);
				returnVal.add(metricUnitType.METRIC_UNIT_PERCENT);
				returnVal.add(metricUnitType.METRIC_UNIT_METER);
				break;
			case ANALOG_DECAGON_10HS:
				returnVal.add(metricUnitType.METRIC_UNIT_PERCENT);
				break;
			case ANALOG_WATERMARK_200SSVA:
				returnVal.add(metricUnitType.METRIC_UNIT_CENTIBAR);
				break;
			case ANALOG_A2X200: 
				returnVal.add(metricUnitType.METRIC_UNIT_BAR);
				break;
			case ANALOG_ROCHESTER_R3D:
				returnVal.add(metricUnitType.METRIC_UNIT_LITER);
				returnVal.add(metricUnitType.METRIC_UNIT_PERCENT);
				returnVal.add(metricUnitType.METRIC_UNIT_METER);
				break;
			case ANALOG_DECAGON_LEAF_WETNESS:
				returnVal.add(metricUnitType.METRIC_UNIT_NONE);
				break;
			case ANALOG_SOLAR_RADIATION:
				returnVal.add(metricUnitType.METRIC_UNIT_WPM2);
				break;
			case ANALOG_SPECTRUM_SM100:
				returnVal.add(metricUnitType.METRIC_UNIT_PERCENT);
				break;
			case ANALOG_TRANSDUCER_30:
				returnVal.add(metricUnitType.METRIC_UNIT_BAR);
				break;
			case ANALOG_VOLTAGE_INPUT: {
				returnVal.add(metricUnitType.METRIC_UNIT_VOLT);
				break;
			}
			case ANALOG_DECAGON_GS1: {
                returnVal.add(metricUnitType.METRIC_UNIT_PERCENT);
                break;
            }
            case ANALOG_CT_AMPS: {
                returnVal.add(metricUnitType.METRIC_UNIT_VOLT);
                returnVal.add(metricUnitType.METRIC_UNIT_AMPERE);
                break;
            }
			case ANALOG_E_TAPE_LIQUID_LEVELS: {
                returnVal.add(metricUnitType.METRIC_UNIT_MILLIMETER);
                break;
            }
			case ANALOG_SURE_FIRE_400_PSI: {
				returnVal.add(metricUnitType.METRIC_UNIT_BAR);
				break;
			}
			case ANALOG_SCALED_INPUT: {
				returnVal.add(metricUnitType.METRIC_UNIT_VOLT);
				returnVal.add(metricUnitType.METRIC_UNIT_NONE);
				break;
			}
			case ANALOG_420_MA: {
				returnVal.add(metricUnitType.METRIC_UNIT_MILLIAMPERE);
				returnVal.add(metricUnitType.METRIC_UNIT_NONE);
				break;
			}
			case ANALOG_420_MA_TANK: {
				returnVal.add(metricUnitType.METRIC_UNIT_MILLIAMPERE);
				returnVal.add(metricUnitType.METRIC_UNIT_NONE);
				returnVal.add(metricUnitType.METRIC_UNIT_LITER);
				returnVal.add(metricUnitType.METRIC_UNIT_PERCENT);
				returnVal.add(metricUnitType.METRIC_UNIT_METER);
				break;
			}
			case ANALOG_UV_SENSOR: {
				returnVal.add(metricUnitType.METRIC_UNIT_NONE);
				break;
			}
			case ANALOG_BAROMETRIC_PRESSURE: {
				returnVal.add(metricUnitType.METRIC_UNIT_NONE);
				break;
			}
			case ANALOG_TRANSDUCER: {
				returnVal.add(metricUnitType.METRIC_UNIT_BAR);
				break;
			}
			case ANALOG_TRANSDUCER_OTHER: {
				returnVal.add(metricUnitType.METRIC_UNIT_BAR);
				break;
			}
			case ANALOG_RAW_DATA: {
				returnVal.add(metricUnitType.METRIC_UNIT_NONE);
				break;
			}
			case ANALOG_TRANSDUCER_VALLEY: {
				returnVal.add(metricUnitType.METRIC_UNIT_BAR);
				break;
			}
			case ANALOG_ICON_LINK_TEMPERATURE: {
				returnVal.add(metricUnitType.METRIC_UNIT_CELSIUS);
				break;
			}
            case ANALOG_PK_ULTRASONIC : {
                returnVal.add(metricUnitType.METRIC_UNIT_CENTIMETER);
                break;
            }
			default:
				returnVal.add(metricUnitType.METRIC_UNIT_NONE);
				break;
		}
		return returnVal;
	}
	
	@Override
	public String getMeasurementTypeString(int index) {
		ArrayList<measurementType> types = getMeasurementTypeArray();
		if (types.size() > index) {
			measurementType valueType = types.get(index);
			// the untyped value of a scaled input is its scaled value
			boolean isScaled = (type == analogSensorType.ANALOG_SCALED_INPUT) || (type == analogSensorType.ANALOG_420_MA)
					|| (type == analogSensorType.ANALOG_420_MA_TANK);
			// For a scaled or 4-20 mA input, index 1 is the MEASUREMENT_NONE entry, so asking for
			// index 1 returns the scaled input title.
			if (isScaled && (valueType == measurementType.MEASUREMENT_NONE)) {
				return mContext.getString(R.string.scaled_input_title);
			}
			// A barometric pressure input's only entry is MEASUREMENT_NONE, so index 0 gets the
			// barometric pressure title.
			if ((type == analogSensorType.ANALOG_BAROMETRIC_PRESSURE) && (valueType == measurementType.MEASUREMENT_NONE)) {
				return mContext.getString(R.string.barometric_pressure_title);
			}
		}
		return super.getMeasurementTypeString(index);
	}
	
	/**
	 * Formats one trigger in the user's preferred system, using the decimal places of the first
	 * measurement kind and the unit string for index 0.
	 */
	public String getTriggerDisplayString(Context context, boolean isLow) {
		boolean isMetric = preferredMeasurementType == measurementSystemType.MEASUREMENT_SYSTEM_METRIC;
	
		double val = highTrigger;
		if (isLow) val = lowTrigger;
		
		measurementType tempType = getMeasurementTypeArray().get(0);
		
		// Builds the DecimalFormat pattern from the significant digits: 0 gives "0", 2 gives
		// "0.00".
		String returnString = "0";
		if (tempType.getSignificantDigits() > 0) {
			returnString += ".";
			for (int i = 0; i < tempType.getSignificantDigits(); i++) {
				returnString += "0";
			}
		}
		
		DecimalFormat df = new DecimalFormat(returnString);
		
		// Stored triggers are English, so metric display converts from English unit 0 to metric
		// unit 0, for example psi to bar for a transducer.
		if (isMetric) {
			ArrayList<englishUnitType> englishTypes = getMeasurementUnitArray();
			ArrayList<metricUnitType> metricTypes = getMetricMeasurementUnitArray();
			
			val = RenraRenApplication.convertValue(val, englishTypes.get(0), metricTypes.get(0));
		}
		
		return df.format(val) + getMeasurementUnitString(context, 0);
	}
	
	/**
	 * Selects the branch taken in every switch of this class; changing it changes the length and
	 * meaning of all three unit and measurement lists.
	 */
	public analogSensorType type;
	/**
	 * Low and high alert thresholds, held in the English unit at index 0 of
	 * getMeasurementUnitArray whatever system the user prefers.
	 */
	public double lowTrigger;
	public double highTrigger;

	/**
	 * The parameter shadows the field, so the conversion rewrites the parameter and the last line
	 * stores the English result in the field.
	 */
	public void setLowTrigger(double lowTrigger, boolean isMetric) {
		// trigger values are always stored in english
		if (isMetric) {
			ArrayList<englishUnitType> englishTypes = getMeasurementUnitArray();
			ArrayList<metricUnitType> metricTypes = getMetricMeasurementUnitArray();
			
			lowTrigger = RenraRenApplication.convertValue(lowTrigger, metricTypes.get(0), englishTypes.get(0));
		}
		this.lowTrigger = lowTrigger;
	}

	/**
	 * Same as setLowTrigger for the high threshold: a metric input is converted from metric unit 0
	 * to English unit 0 before it is stored.
	 */
	public void setHighTrigger(double highTrigger, boolean isMetric) {
		// trigger values are always stored in english
		if (isMetric) {
			ArrayList<englishUnitType> englishTypes = getMeasurementUnitArray();
			ArrayList<metricUnitType> metricTypes = getMetricMeasurementUnitArray();
			
			highTrigger = RenraRenApplication.convertValue(highTrigger, metricTypes.get(0), englishTypes.get(0));
		}
		this.highTrigger = highTrigger;
	}
	
	/**
	 * Per-type extra settings whose layout depends on the type: slot 0 is read as an Integer tank
	 * flag by isTankMonitor, or as a String unit name for scaled, 4-20 mA and e-tape values; slot
	 * 3 holds the unit name for a 4-20 mA input in tank mode.
	 */
	public Object[] optionalValues;
	/**
	 * Returns the title of the first unit in the preferred system, matching the unit
	 * getTriggerDisplayString appends.
	 */
	public String getTriggerDisplayUnits() {
		if (preferredMeasurementType == measurementSystemType.MEASUREMENT_SYSTEM_METRIC) {
			return getMetricMeasurementUnitArray().get(0).toTitle(mContext);
		}
		
		return getMeasurementUnitArray().get(0).toTitle(mContext);
	}		
	
	/**
	 * Unlike setLowTrigger and setHighTrigger, decides on conversion from the stored
	 * preferredMeasurementType rather than a caller flag, then stores the English value in the
	 * chosen field.
	 */
	public void setTriggerValue(double value, boolean isLow) {
		boolean isMetric = preferredMeasurementType == measurementSystemType.MEASUREMENT_SYSTEM_METRIC;
		if (isMetric) {
			englishUnitType englishType = getMeasurementUnitArray().get(0);
			metricUnitType metricType = getMetricMeasurementUnitArray().get(0);
			value = RenraRenApplication.convertValue(value, metricType, englishType);
		}
		if (isLow) {
			lowTrigger = value;
		} else {
			highTrigger = value;
		}
	}
	
	@Override
	public boolean showsNumericValue(int index) {
		if (index >= currentValues.length) return true; // these are only for things with multiple values, so if index is too high, just return true;
		
		// A value equal to UNAVAILABLE_CONSTANT is never shown as a number, which leads
		// getNonNumericValueString to return "N/A".
		if (currentValues[index] == UNAVAILABLE_CONSTANT) return false;
		
		switch (type) {
			case ANALOG_PRESSURE_SWITCH:
				return false;
			// Tank liquid height is shown as text (feet and inches, or a metric figure) while
			// volume and fill level stay numeric.
			case ANALOG_TANK_MONITOR: 
			case ANALOG_ROCHESTER_R3D:
				return (getMeasurementTypeArray().get(index) != measurementType.MEASUREMENT_TANK_LIQUID_HEIGHT);
			case ANALOG_DAVIS_WIND_DIRECTION:
				return false;
			// Index 0 of an e-tape input is its level with a unit name, shown as text; higher
			// indexes are numeric.
			case ANALOG_E_TAPE_LIQUID_LEVELS:
				return index <= 0 ? false : true;
			// Index 1 is the scaled value, which is formatted as text with its unit name.
			case ANALOG_SCALED_INPUT:
			case ANALOG_420_MA:
				return index != 1;
			// A 4-20 mA tank shows both its height and its scaled value at index 1 as text; its
			// raw current, volume and fill level stay numeric.
			case ANALOG_420_MA_TANK: {
				if (getMeasurementTypeArray().get(index) == measurementType.MEASUREMENT_TANK_LIQUID_HEIGHT) return false;
				return index != 1; // scaled value
			}
		}
		
		return true;
	}


	@Override
	public String getNonNumericValueString(int index) {
		if (index >= currentValues.length) return "";

		if (currentValues[index] == UNAVAILABLE_CONSTANT) {
			return "N/A";
		}

		DecimalFormat df = null;
		switch (type) {
			// Always reads currentValues[0] whatever the index: any value above 100 except 32678
			// shows ON, so 150 gives ON and 80 or 32678 give OFF.
			case ANALOG_PRESSURE_SWITCH:
				if ((currentValues[0] > 100) && (currentValues[0] != 32678)) {
					return mContext.getResources().getString(R.string.on).toUpperCase();
				}
				return mContext.getResources().getString(R.string.off).toUpperCase();

			case ANALOG_TANK_MONITOR:
			case ANALOG_ROCHESTER_R3D:
			case ANALOG_420_MA_TANK: {
				String significantDigitsString = "0";

				// This local shadows the type field until the block closes, which is why the tank
				// check further down uses this.type.
				measurementType type = getMeasurementTypeArray().get(index);
				if (type == measurementType.MEASUREMENT_TANK_LIQUID_HEIGHT) {
					// In metric the height in feet is converted with the units at the same index
					// and formatted with the measurement kind's decimal places.
					if (preferredMeasurementType == measurementSystemType.MEASUREMENT_SYSTEM_METRIC) {
						englishUnitType englishType = getMeasurementUnitArray().get(index);
						metricUnitType metricType = getMetricMeasurementUnitArray().get(index);
						double feet = currentValues[index];
						double metricValue = RenraRenApplication.convertValue(feet, englishType, metricType);

						if (type.getSignificantDigits() > 0) {
							significantDigitsString += ".";
							for (int i = 0; i < type.getSignificantDigits(); i++) {
								significantDigitsString += "0";
							}
						}

						DecimalFormat tempDf = new DecimalFormat(significantDigitsString);

						return tempDf.format(metricValue) + metricType.toString(mContext);
					}
					// In English the height is split into whole feet and inches: 5.25 feet becomes
					// "5" plus the feet unit, a space, then "3.0" plus the inch unit.
					double feet = currentValues[index];
					double wholeFeet = Math.floor(feet);
					df = new DecimalFormat("#,##0.0");
					return String.valueOf((int) wholeFeet) + englishUnitType.ENGLISH_UNIT_FEET.toString(mContext) + " "
							+ df.format((feet - wholeFeet) * 12) + englishUnitType.ENGLISH_UNIT_INCH.toString(mContext);
				}
				// Volume and fill level of the two plain tank types have no text form; a 4-20 mA
				// tank continues into the scaled case below.
				if (this.type != analogSensorType.ANALOG_420_MA_TANK) {
					return "";
				}
			} // 4-20 mA tanks also show their scaled value
			case ANALOG_SCALED_INPUT:
			case ANALOG_420_MA: {
				// A 4-20 mA input flagged as a tank shows element 2 of currentValues at index 1,
				// with its unit name from optionalValues[3].
				if ((type == analogSensorType.ANALOG_420_MA) && (isTankMonitor()) && (index == 1)) {
					double scaledValue = currentValues[2];

					String unitName = "";
					if ((optionalValues != null) && (optionalValues.length > 3)) {
						try {
							// A slot that is not a String, such as the constructor's Integer 0,
							// makes the cast fail; the catch leaves the unit empty, so 12.34
							// prints as "12.3 " with a trailing space.
							unitName = (String) optionalValues[3];
						} catch (ClassCastException e) {
						}
					}

					df = new DecimalFormat("#,##0.0");
					return df.format(scaledValue) + " " + unitName;
				}
				// Other scaled inputs, including a 4-20 mA tank falling through from above, show
				// currentValues[1] with one decimal and the unit name from optionalValues[0].
				if (index == 1) {
					double scaledValue = currentValues[1];
					String unitName = "";
					if ((optionalValues != null) && (optionalValues.length > 0)) {
						try {
							unitName = (String) optionalValues[0];
						} catch (ClassCastException e) {
						}
					}
					df = new DecimalFormat("#,##0.0");
					return df.format(scaledValue) + " " + unitName;
				}
				return "";
			}
			case ANALOG_E_TAPE_LIQUID_LEVELS: {
				// The e-tape level at index 0 gets two decimals and the unit name from
				// optionalValues[0], falling back to an empty unit the same way as above.
				if (index == 0) {
					String unitName = "";
					if ((optionalValues != null) && (optionalValues.length > 0)) {
						try {
							unitName = (String) optionalValues[0];
						} catch (ClassCastException e) {
						}
					}
					df = new DecimalFormat("#,##0.00");
					return df.format(currentValues[0]) + " " + unitName;
				}
				return "";
			}
			case ANALOG_DAVIS_WIND_DIRECTION: {
				// Always reads currentValues[0] and sorts degrees into 16 compass sectors of 22.5
				// degrees centred on each point: 200 is below 213.75, so it gives south-southwest.
				double wind = currentValues[0];
				if (wind < 11.25) return mContext.getString(R.string.north_abbreviation);
				if (wind < 33.75) return mContext.getString(R.string.north_northeast_abbreviation);
				if (wind < 56.25) return mContext.getString(R.string.northeast_abbreviation);
				if (wind < 78.75) return mContext.getString(R.string.east_northeast_abbreviation);
				if (wind < 101.25) return mContext.getString(R.string.east_abbreviation);
				if (wind < 123.75) return mContext.getString(R.string.east_southeast_abbreviation);
				if (wind < 146.25) return mContext.getString(R.string.southeast_abbreviation);
				if (wind < 168.75) return mContext.getString(R.string.south_southeast_abbreviation);
				if (wind < 191.25) return mContext.getString(R.string.south_abbreviation);
				if (wind < 213.75) return mContext.getString(R.string.south_southwest_abbreviation);
				if (wind < 236.25) return mContext.getString(R.string.southwest_abbreviation);
				if (wind < 258.75) return mContext.getString(R.string.west_southwest_abbreviation);
				if (wind < 281.25) return mContext.getString(R.string.west_abbreviation);
				if (wind < 303.75) return mContext.getString(R.string.west_northwest_abbreviation);
				if (wind < 326.25) return mContext.getString(R.string.northwest_abbreviation);
				if (wind < 348.75) return mContext.getString(R.string.north_northwest_abbreviation);

				// Values of 348.75 or more wrap round to north, as do values below 11.25 above.
				return mContext.getResources().getString(R.string.north_abbreviation);
			}
            default: {
                break;
            }
		}
		return "";
	}
	
	/**
	 * Types whose voltage settings can be edited; the default voltages for them come from
	 * getDefaultZpsiValue and getDefaultHunpsiValue.
	 */
	public boolean hasEditableVoltages() {
		switch (type) {
			case ANALOG_TRANSDUCER_100:
			case ANALOG_TRANSDUCER_200:
			case ANALOG_TRANSDUCER_250:
			case ANALOG_PRESSURE_SWITCH:
			case ANALOG_IRROMETER_200:
            case ANALOG_TRANSDUCER_OTHER:
            case ANALOG_TRANSDUCER_VALLEY:
                return true;
		}
		return false;
	}
	
	/**
	 * Per-type default for the Zpsi setting; ANALOG_RAW_DATA returns -1, and types without a case,
	 * including ANALOG_TRANSDUCER_OTHER and ANALOG_TRANSDUCER_VALLEY, return 0.
	 */
	public double getDefaultZpsiValue() {
		switch (type) {
			case ANALOG_TRANSDUCER_100:
                return 0.500000;
			case ANALOG_TRANSDUCER_200:
                return 0.500000;
			case ANALOG_TRANSDUCER_250:
                return 0.500000;
			case ANALOG_PRESSURE_SWITCH:
                return 0.500000;
			case ANALOG_IRROMETER_200:
                return 0.525000;
			case ANALOG_TRANSDUCER:
                return 0.500000;
			case ANALOG_RAW_DATA:
                return -1.000000;
			default:
                return 0.000000;
		}
	}
	
	/**
	 * Per-type default for the Hunpsi setting; only four types have a case, and every other type,
	 * ANALOG_TRANSDUCER_100 included, returns 0.
	 */
	public double getDefaultHunpsiValue() {
		switch (type) {
			case ANALOG_TRANSDUCER_200:
                return 2.250000;
			case ANALOG_PRESSURE_SWITCH:
                return 5.500000;
			case ANALOG_TRANSDUCER:
                return 4.500000;
			case ANALOG_RAW_DATA:
                return -1.000000;
			default:
                return 0.000000;
		}
	}
	
	/**
	 * Three types are tanks by type alone; a plain 4-20 mA input counts as one only when
	 * optionalValues[0] is the Integer 1, so the default Integer 0 or a String unit name gives
	 * false.
	 */
	public boolean isTankMonitor() {
		boolean isTank = (type == analogSensorType.ANALOG_ROCHESTER_R3D) || (type == analogSensorType.ANALOG_TANK_MONITOR) || (type == analogSensorType.ANALOG_420_MA_TANK);
		if (type == analogSensorType.ANALOG_420_MA) {
			if ((optionalValues != null) && (optionalValues.length > 0) && (optionalValues[0] instanceof Integer) && (((Integer) optionalValues[0]).intValue() == 1)) {
				return true;
			}
		}
		return isTank;
	}
	
	/**
	 * Types treated as pressure sensors; ANALOG_A2X200 reports a pressure measurement but is not
	 * in this set.
	 */
	public boolean isPressureSensor() {
		switch (type) {
			case ANALOG_TRANSDUCER_100:
			case ANALOG_TRANSDUCER_200:
			case ANALOG_TRANSDUCER_250:
			case ANALOG_PRESSURE_SWITCH:
			case ANALOG_IRROMETER_200:
            case ANALOG_TRANSDUCER_30:
            case ANALOG_SURE_FIRE_400_PSI:
            case ANALOG_TRANSDUCER:
            case ANALOG_TRANSDUCER_OTHER:
            case ANALOG_TRANSDUCER_VALLEY:
                return true;
		}
		return false;
	}
	
	@Override
	public int getSensorImageResource() {
		switch (type) {
			case ANALOG_TRANSDUCER_100:
			case ANALOG_TRANSDUCER_200:
			case ANALOG_TRANSDUCER_250:
			case ANALOG_IRROMETER_200:
            case ANALOG_A2X200:
            case ANALOG_TRANSDUCER_30:
            case ANALOG_SURE_FIRE_400_PSI:
            case ANALOG_TRANSDUCER:
            case ANALOG_TRANSDUCER_OTHER:
            case ANALOG_RAW_DATA:
            case ANALOG_TRANSDUCER_VALLEY:
                return R.drawable.pressure;
			case ANALOG_GEMS_TEMP:
            case ANALOG_THERMISTOR:
            case ANALOG_ICON_LINK_TEMPERATURE:
                return R.drawable.therm;
			case ANALOG_RHT_HUMIDITY:
				return R.drawable.water_therm;
			case ANALOG_DAVIS_WIND_DIRECTION:
				return R.drawable.wind_dir;
			case ANALOG_WATERMARK_200SS:
			case ANALOG_DECAGON_10HS:
			case ANALOG_WATERMARK_200SSVA:
			case ANALOG_SPECTRUM_SM100:
			case ANALOG_DECAGON_GS1:
                return R.drawable.gradient_box;
			case ANALOG_PRESSURE_SWITCH:
				return R.drawable.switch_icon;
			case ANALOG_DECAGON_LEAF_WETNESS:
				return R.drawable.leaf;
			case ANALOG_SOLAR_RADIATION:
			case ANALOG_UV_SENSOR:
				return R.drawable.solar;
			case ANALOG_VOLTAGE_INPUT:
            case ANALOG_CT_AMPS:
            case ANALOG_SCALED_INPUT:
            case ANALOG_420_MA:
                return R.drawable.voltage;
            // Tank types, e-tape and every other type without a case here share the generic device
            // icon.
            case ANALOG_NONE:
            case ANALOG_PK_ULTRASONIC:
            case ANALOG_BAROMETRIC_PRESSURE:
            default:
				return R.drawable.other_device;
		}
	}
	
	/**
	 * Types that offer low and high triggers; for these the first entry of each unit list is the
	 * one getTriggerDisplayString, getTriggerDisplayUnits and the trigger setters work in.
	 */
	public boolean usesTriggers() {
		switch (type) {
			case ANALOG_TRANSDUCER_100:
			case ANALOG_TRANSDUCER_200:
			case ANALOG_TRANSDUCER_250:
			case ANALOG_GEMS_TEMP:
			case ANALOG_RHT_HUMIDITY:
			case ANALOG_THERMISTOR:
			case ANALOG_IRROMETER_200:
            case ANALOG_A2X200:
            case ANALOG_DECAGON_LEAF_WETNESS:
            case ANALOG_SOLAR_RADIATION:
            case ANALOG_TRANSDUCER_30:
            case ANALOG_VOLTAGE_INPUT:
            case ANALOG_CT_AMPS:
            case ANALOG_SURE_FIRE_400_PSI:
            case ANALOG_TRANSDUCER_VALLEY:
                return true;
		}
		return false;
	}
}
