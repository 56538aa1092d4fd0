/*
 * Shows the current readings of one sensor: a title plus either one reading or, for three
 * rainfall-type digital sensors, three readings. thisSensor must be assigned before initView runs,
 * because initView reads it to choose between the one-value and three-value layouts and then to
 * fill in the labels. The unit's metric preference is copied onto the sensor before any value or
 * unit string is requested, so every string is built in that system.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.AnalogSensor;
import net.renraren.wagnetmobile.dataobjects.DigitalSensor;
import net.renraren.wagnetmobile.dataobjects.Sensor;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class SensorWidgetView extends WidgetView {

    /**
     * Must be set before initView. Its concrete class and, for digital sensors, its type decide
     * the layout and which labels are filled.
     */
    public Sensor thisSensor;

    public TextView titleLabel;
    public TextView measurement1Label;
    public TextView measurement2Label;
    public TextView measurement3Label;
    public TextView value1Label;
    public TextView value2Label;
    public TextView value3Label;
    public TextView unit1Label;
    public TextView unit2Label;
    public TextView unit3Label;

    public SensorWidgetView(Context context) {
        super(context);
    }

    public SensorWidgetView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        layoutResourceID = R.layout.view_sensor_widget_1_value;

        // Only these three digital types get the three-value layout. This list must match the one
        // used when filling values below, because that branch writes the second and third value
        // labels.
        if (this.thisSensor instanceof DigitalSensor) {
            DigitalSensor digitalSensor = (DigitalSensor)this.thisSensor;
            if (digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET || digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_ET_GAGE || digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_ICON_LINK_RAIN) {
                layoutResourceID = R.layout.view_sensor_widget_3_values;
            }
        }

        if (layoutResourceID != -1) {
            View view = View.inflate(context, layoutResourceID, this);

            // All ten labels are looked up whichever layout was inflated, but only those used by
            // the chosen branch are written.
            titleLabel = view.findViewById(R.id.title_label);
            measurement1Label = view.findViewById(R.id.measurement_1_label);
            measurement2Label = view.findViewById(R.id.measurement_2_label);
            measurement3Label = view.findViewById(R.id.measurement_3_label);
            value1Label = view.findViewById(R.id.value_1_label);
            value2Label = view.findViewById(R.id.value_2_label);
            value3Label = view.findViewById(R.id.value_3_label);
            unit1Label = view.findViewById(R.id.unit_1_label);
            unit2Label = view.findViewById(R.id.unit_2_label);
            unit3Label = view.findViewById(R.id.unit_3_label);

            titleLabel.setText(thisSensor.alias);

            // Set before any string is built, so values and units all use the unit's preferred
            // measurement system.
            this.thisSensor.preferredMeasurementType = (thisUnit.shouldDisplayMetricUnits()) ? RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC : RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH;

            if (this.thisSensor instanceof AnalogSensor) {
                // Only the first measurement type is shown. Its unit is appended to the value text
                // rather than written to a unit label.
                RenraRenApplication.measurementType mType = thisSensor.getMeasurementTypeArray().get(0);

                measurement1Label.setText(mType.toString(mContext) + ":");

                if (this.thisSensor.showsNumericValue(0)) {
                    value1Label.setText(this.thisSensor.getCurrentValueString(mContext, 0) + this.thisSensor.getMeasurementUnitString(mContext, 0));
                } else {
                    // When index 0 has no numeric value, the sensor's non-numeric text replaces
                    // both value and unit.
                    value1Label.setText(this.thisSensor.getNonNumericValueString(0));
                }
            } else if (this.thisSensor instanceof DigitalSensor) {
                DigitalSensor digitalSensor = (DigitalSensor)this.thisSensor;
                if (digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET || digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_ET_GAGE || digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_ICON_LINK_RAIN) {
                    int oneHour, twoHour, thirdHour;

                    // ICON_LINK_RAIN readings are read from indices 1 to 3 and the other two types
                    // from indices 0 to 2. The same three label rows therefore show shifted
                    // indices.
                    if (digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_ICON_LINK_RAIN) {
                        oneHour = 1;
                        twoHour = 2;
                        thirdHour = 3;
                    } else {
                        oneHour = 0;
                        twoHour = 1;
                        thirdHour = 2;
                    }

                    // Row captions are fixed: 12 hours, 24 hours and year, in that order, matching
                    // the three indices chosen above.
                    measurement1Label.setText("12" + mContext.getString(R.string.hour_abbreviation));
                    measurement2Label.setText("24" + mContext.getString(R.string.hour_abbreviation));
                    measurement3Label.setText(mContext.getString(R.string.year_title));

                    // Units go to their own labels in this layout, so the values below are written
                    // without units.
                    unit1Label.setText(digitalSensor.getMeasurementUnitString(mContext, oneHour));
                    unit2Label.setText(digitalSensor.getMeasurementUnitString(mContext, twoHour));
                    unit3Label.setText(digitalSensor.getMeasurementUnitString(mContext, thirdHour));

                    if (this.thisSensor.showsNumericValue(oneHour)) {
                        value1Label.setText(this.thisSensor.getCurrentValueString(mContext, oneHour));
                    } else {
                        value1Label.setText(this.thisSensor.getNonNumericValueString(oneHour));
                    }

                    if (this.thisSensor.showsNumericValue(twoHour)) {
                        value2Label.setText(this.thisSensor.getCurrentValueString(mContext, twoHour));
                    } else {
                        value2Label.setText(this.thisSensor.getNonNumericValueString(twoHour));
                    }

                    if (this.thisSensor.showsNumericValue(thirdHour)) {
                        value3Label.setText(this.thisSensor.getCurrentValueString(mContext, thirdHour));
                    } else {
                        value3Label.setText(this.thisSensor.getNonNumericValueString(thirdHour));
                    }
                } else {
                    // Other digital types render like an analog sensor, from index 0 with the unit
                    // appended.
                    RenraRenApplication.measurementType mType = thisSensor.getMeasurementTypeArray().get(0);

                    measurement1Label.setText(mType.toString(mContext) + ":");

                    if (this.thisSensor.showsNumericValue(0)) {
                        value1Label.setText(this.thisSensor.getCurrentValueString(mContext, 0) + this.thisSensor.getMeasurementUnitString(mContext, 0));
                    } else {
                        value1Label.setText(this.thisSensor.getNonNumericValueString(0));
                    }
                }
            }
        }
    }

}
