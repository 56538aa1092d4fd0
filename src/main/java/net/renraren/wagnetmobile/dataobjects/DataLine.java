/*
 * Holds one line of measurement data (a title, id and value arrays, a type and display fields) and
 * answers questions about it from its type and title. The plotting predicates switch on the type
 * alone. The three measurement and unit lookups fall back to keyword matching on the title when
 * the type is DATALINE_OTHER, and they test the keywords in the same order so the measurement,
 * English unit and metric unit they pick agree. modifyDataForPressureSwitch rewrites values in
 * place, while clone copies both arrays into new ones.
 */
package net.renraren.wagnetmobile.dataobjects;

import java.util.Locale;

public class DataLine implements Cloneable {
    public String title;
    public String sen;
    public int[] xids;
    /**
     * modifyDataForPressureSwitch casts each element to Double, so every element must be a Double
     * before that method is called.
     */
    public Object[] values;
    /**
     * Every type-based switch below reads this field, so it must be set first; a null type makes
     * those switch statements, and the ordinal() call in canConvertValues, throw
     * NullPointerException.
     */
    public RenraRenApplication.dataLineType type;
    public int gid;
    public int color;
    public boolean isPkSensorSelected;

    /**
     * Returns true for exactly the seven listed types and false for every other type, including
     * DATALINE_OTHER.
     */
    public boolean needsPlottedAlone() {
        switch (type) {
            case DATALINE_SUM:
                return true;
            case DATALINE_AVERAGE:
                return true;
            case DATALINE_PREV_DAY_ET:
                return true;
            case DATALINE_BATTERY:
                return true;
            case DATALINE_SIGNAL:
                return true;
            case DataLineAnalogSensor1:
                return true;
            case DataLineAnalogSensor2:
                return true;
            default:
                return false;
        }
    }

    /**
     * Five types return false; every other type falls through to the default and returns true.
     */
    public boolean isSelectable() {
        switch (type) {
            case DATALINE_TIME:
                return false;
            case DATALINE_BAR_TIME:
                return false;
            case DATALINE_FULL:
                return false;
            case DATALINE_STRESS:
                return false;
            case DATALINE_REFILL:
                return false;
            default:
                return true;
        }
    }

    public boolean canConvertValues() {
        // Only the data line types at these ordinals hold convertible values
        switch (type.ordinal()) {
            // These cases match enum declaration positions, not named constants, so reordering
            // constants or inserting new ones before these positions changes which types answer
            // true.
            case 11:
            case 12:
            case 15:
            case 16:
                return true;
            default:
                return false;
        }
    }

    /**
     * DATALINE_PREV_DAY_ET is the only bar-graph type; it also needs plotting alone and maps to
     * day ET, inch and millimeter in the lookups below.
     */
    public boolean containsBarGraphData() {
        switch (type) {
            case DATALINE_PREV_DAY_ET:
                return true;
            default:
                return false;
        }
    }

    /**
     * Data line measurement type. "Other" type requires the title to determine.
     * @return measurement type
     */
    public RenraRenApplication.measurementType getMeasurementType() {
        // The first keyword found wins, and the tests run in the order pres, angle, temp, hum,
        // flow, rain. For example, "Pressure Temp" returns pressure, "Air Temperature" returns
        // temperature, and a null or unmatched title returns MEASUREMENT_NONE.
        if (type == RenraRenApplication.dataLineType.DATALINE_OTHER) {
            String pressTitle = title;
            if (pressTitle != null && pressTitle.toLowerCase(Locale.US).contains("pres")) {
                return RenraRenApplication.measurementType.MEASUREMENT_PRESSURE;
            }

            String angleTitle = title;
            if (angleTitle != null && angleTitle.toLowerCase(Locale.US).contains("angle")) {
                return RenraRenApplication.measurementType.MEASUREMENT_ANGLE;
            }

            String tempTitle = title;
            if (tempTitle != null && tempTitle.toLowerCase(Locale.US).contains("temp")) {
                return RenraRenApplication.measurementType.MEASUREMENT_TEMPERATURE;
            }

            String humTitle = title;
            if (humTitle != null && humTitle.toLowerCase(Locale.US).contains("hum")) {
                return RenraRenApplication.measurementType.MEASUREMENT_RELATIVE_HUMIDITY;
            }

            String flowTitle = title;
            if (flowTitle != null && flowTitle.toLowerCase(Locale.US).contains("flow")) {
                return RenraRenApplication.measurementType.MEASUREMENT_FLOW_RATE;
            }

            String rainTitle = title;
            if (rainTitle != null && rainTitle.toLowerCase(Locale.US).contains("rain")) {
                return RenraRenApplication.measurementType.MEASUREMENT_CURRENT_RAIN;
            }

            return RenraRenApplication.measurementType.MEASUREMENT_NONE;
        }
        else if (type == RenraRenApplication.dataLineType.DATALINE_PREV_DAY_ET) {
            return RenraRenApplication.measurementType.MEASUREMENT_DAY_ET;
        }
        else {
            return RenraRenApplication.measurementType.MEASUREMENT_NONE;
        }
    }

    /**
     * Get the data line's unit type.
     * @return unit type
     */
    public RenraRenApplication.englishUnitType getMeasurementUnitType() {
        // The keyword order must stay the same as in getMeasurementType so that the unit fits the
        // measurement. For example, "Flow Temp" matches temp before flow in both methods, which
        // gives temperature and Fahrenheit.
        if (type == RenraRenApplication.dataLineType.DATALINE_OTHER) {
            String pressTitle = title;
            if (pressTitle != null && pressTitle.toLowerCase(Locale.US).contains("pres")) {
                return RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI;
            }

            String angleTitle = title;
            if (angleTitle != null && angleTitle.toLowerCase(Locale.US).contains("angle")) {
                return RenraRenApplication.englishUnitType.ENGLISH_UNIT_DEGREE;
            }

            String tempTitle = title;
            if (tempTitle != null && tempTitle.toLowerCase(Locale.US).contains("temp")) {
                return RenraRenApplication.englishUnitType.ENGLISH_UNIT_FAHRENHEIT;
            }

            String humTitle = title;
            if (humTitle != null && humTitle.toLowerCase(Locale.US).contains("hum")) {
                return RenraRenApplication.englishUnitType.ENGLISH_UNIT_PERCENT;
            }

            String flowTitle = title;
            if (flowTitle != null && flowTitle.toLowerCase(Locale.US).contains("flow")) {
                return RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM;
            }

            String rainTitle = title;
            if (rainTitle != null && rainTitle.toLowerCase(Locale.US).contains("rain")) {
                return RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH;
            }

            return RenraRenApplication.englishUnitType.ENGLISH_UNIT_NONE;
        }
        else if (type == RenraRenApplication.dataLineType.DATALINE_PREV_DAY_ET) {
            return RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH;
        }
        else {
            return RenraRenApplication.englishUnitType.ENGLISH_UNIT_NONE;
        }
    }

    /**
     * Get the data line's metric unit type.
     * @return metric unit type
     */
    public RenraRenApplication.metricUnitType getMetricMeasurementUnitType() {
        // This is the metric counterpart of getMeasurementUnitType with the same keyword order.
        // For example, "Rain Gauge" gives millimeter here and inch in the English lookup.
        if (type == RenraRenApplication.dataLineType.DATALINE_OTHER) {
            String pressTitle = title;
            if (pressTitle != null && pressTitle.toLowerCase(Locale.US).contains("pres")) {
                return RenraRenApplication.metricUnitType.METRIC_UNIT_BAR;
            }

            String angleTitle = title;
            if (angleTitle != null && angleTitle.toLowerCase(Locale.US).contains("angle")) {
                return RenraRenApplication.metricUnitType.METRIC_UNIT_DEGREE;
            }

            String tempTitle = title;
            if (tempTitle != null && tempTitle.toLowerCase(Locale.US).contains("temp")) {
                return RenraRenApplication.metricUnitType.METRIC_UNIT_CELSIUS;
            }

            String humTitle = title;
            if (humTitle != null && humTitle.toLowerCase(Locale.US).contains("hum")) {
                return RenraRenApplication.metricUnitType.METRIC_UNIT_PERCENT;
            }

            String flowTitle = title;
            if (flowTitle != null && flowTitle.toLowerCase(Locale.US).contains("flow")) {
                return RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR;
            }

            String rainTitle = title;
            if (rainTitle != null && rainTitle.toLowerCase(Locale.US).contains("rain")) {
                return RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER;
            }

            return RenraRenApplication.metricUnitType.METRIC_UNIT_NONE;
        }
        else if (type == RenraRenApplication.dataLineType.DATALINE_PREV_DAY_ET) {
            return RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER;
        }
        else {
            return RenraRenApplication.metricUnitType.METRIC_UNIT_NONE;
        }
    }

    /**
     * Modify the pressure sensor data when used with switch.
     */
    public void modifyDataForPressureSwitch() {
        // The loop overwrites the array in place, so any other holder of this array reference sees
        // the new values; a clone made earlier keeps its own array. values must be non-null.
        for (int i = 0; i < values.length; ++i) {
            // Values above 100 (other than 32678) become 10, all others 0
            if ((Double) values[i] > 100 && (Double) values[i] != 32678) {
                values[i] = 10;
            } else {
                values[i] = 0;
            }
        }
    }

    /**
     * This does not call super.clone. It builds the copy with the no-arg constructor and assigns
     * every field by hand, so a field added to the class must also be copied here. xids and values
     * must both be non-null, or reading their length throws.
     */
    @Override
    public DataLine clone() {
        // Return a newly created DataLine object with shared values
        DataLine newDataLine = new DataLine();
        newDataLine.title = this.title;
        newDataLine.gid = this.gid;
        newDataLine.sen = this.sen;
        newDataLine.color = this.color;
        // A new xids array lets the clone's ids change without affecting the original.
        newDataLine.xids = new int[this.xids.length];
        for (int i = 0; i < this.xids.length; i++) {
            newDataLine.xids[i] = this.xids[i];
        }
        // The array is new, but each element reference is copied as is, so both lines refer to the
        // same value objects while either array can be reassigned independently.
        newDataLine.values = new Object[this.values.length];
        for (int i = 0; i < this.values.length; i++) {
            newDataLine.values[i] = this.values[i];
        }
        newDataLine.type = this.type;
        newDataLine.isPkSensorSelected = this.isPkSensorSelected;
        return newDataLine;
    }
}
