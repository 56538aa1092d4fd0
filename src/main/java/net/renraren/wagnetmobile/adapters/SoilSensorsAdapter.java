/*
 * Turns one soil probe's readings into two parallel lists of row labels and formatted values,
 * which the constructor builds through createSensorArrays and getView shows as two-label rows. For
 * probes other than the two Watermark types, the list opens with summary rows (sum, full, an
 * optional stress row, refill). One row per sensor follows, and its label may carry a depth in
 * inches or centimeters depending on the usesMetricUnits preference. getCount reads the name list,
 * so rows come from these lists rather than the ArrayAdapter's own item storage, and changes to
 * the unit show only after createSensorArrays runs again.
 */
package net.renraren.wagnetmobile.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class SoilSensorsAdapter extends ArrayAdapter<Object> {

    // The context.
    public Context mContext;

    // This unit
    public SerialUnit thisUnit;

    // Sensor info arrays
    public ArrayList<String> sensorNames = new ArrayList<>();
    /**
     * Kept in step with sensorNames: every add in createSensorArrays pushes one entry to each
     * list, so index i in both lists describes the same row.
     */
    public ArrayList<String> sensorValues = new ArrayList<>();

    public SoilSensorsAdapter(Context context, int textViewResourceId, SerialUnit _unit) {
        super(context, textViewResourceId);
        mContext = context;
        // Both fields must be set before createSensorArrays runs below, because it reads the
        // context and the unit's soilProbe.
        thisUnit = _unit;

        // Build arrays to show in the list
        this.createSensorArrays();
    }

    // how many items?
    @Override
    public int getCount() {
        return sensorNames.size();
    }

    // what to show in the row
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // get the view and populate the data
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // A new row is inflated on every call, and both labels are filled from the lists at this
        // position.
        View rowView = layoutInflater.inflate(R.layout.list_item_two_labels_small, parent, false);

        // Get the labels from the new row view.
        TextView nameLabel = (TextView) rowView.findViewById(R.id.textLabel);
        TextView valueLabel =  (TextView) rowView.findViewById(R.id.detailTextLabel);

        // Display row information
        nameLabel.setText(sensorNames.get(position));
        valueLabel.setText(sensorValues.get(position));

        return rowView;
    }

    // Show data depending on type of device
    public void createSensorArrays()
    {
        // Are we using Metric Units?
        final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(mContext);
        // The key defaults to false, so sensor depths show in inches unless the preference is set.
        boolean metric = prefs.getBoolean("usesMetricUnits", false);

        // reset arrays
        sensorNames = new ArrayList<>();
        // Fresh lists replace the old ones, so a repeated call rebuilds the rows instead of
        // appending to them.
        sensorValues = new ArrayList<>();

        // Different data for different devices
        String prefix = "s";

        if (thisUnit.soilProbe.smType == RenraRenApplication.soilProbeType.SOIL_PROBE_WATERMARK_200SS
                || thisUnit.soilProbe.smType == RenraRenApplication.soilProbeType.SOIL_PROBE_WATERMARK_200SSVA ) {
            // Watermark probes get no summary rows, and their sensors are labeled WM1, WM2 and so
            // on instead of s1, s2.
            prefix = "WM";
        } else {
            // One decimal place with grouping: for example, a sum of 1234.56 is shown as 1,234.6.
            DecimalFormat formatter = new DecimalFormat("#,##0.0");

            // first row is the sum
            sensorNames.add(mContext.getString(R.string.sum_title));
            sensorValues.add(formatter.format(thisUnit.soilProbe.sum));

            sensorNames.add( mContext.getString(R.string.full_label));
            sensorValues.add(formatter.format(thisUnit.soilProbe.full));

            // The stress row is added only for a positive value, so a zero or negative stress
            // leaves three summary rows instead of four.
            if( thisUnit.soilProbe.stress > 0.0 ) {
                sensorNames.add( mContext.getString(R.string.stress_label));
                sensorValues.add(formatter.format(thisUnit.soilProbe.stress));
            }

            sensorNames.add( mContext.getString(R.string.refill_label));
            sensorValues.add(formatter.format(thisUnit.soilProbe.refill));
        }

        String labelString;

        // for all the readings
        for( int loopCnt = 0; loopCnt < thisUnit.soilProbe.numSensors; loopCnt++ )
        {
            DecimalFormat formatter = new DecimalFormat("#,##0.00");

            // When depths are present, smDepths must hold at least numSensors entries, because it
            // is indexed by loopCnt.
            if( thisUnit.soilProbe.hasDepthValues )
            {
                if( metric )
                {
                    // Depths are held in inches and converted to centimeters, then shown with one
                    // decimal place, the centimeter unit text and a space.
                    double cm = RenraRenApplication.convertValue(thisUnit.soilProbe.smDepths[loopCnt],
                            RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETER);
                    formatter = new DecimalFormat("#,##0.0");
                    String cmString = formatter.format(cm);
                    labelString = cmString + RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETER.toString( mContext ) + " ";
                }
                else
                {
                    // The cast truncates, so a depth of 8.9 inches is shown as 8 followed by an
                    // inch mark and a space.
                    labelString = String.valueOf(((int) thisUnit.soilProbe.smDepths[loopCnt])) + "\" ";
                }

            }
            else
            {
                labelString = "";
            }

            // Sensor numbers start at 1: loopCnt 0 at an 8 inch depth gives 8, an inch mark, a
            // space and s1, or just s1 when the probe has no depths.
            labelString += prefix + (loopCnt + 1);

            String formattedValue;

            // The probe's measurement type picks the display method for this sensor's value, and
            // any type not listed falls back to the same soil moisture string used for SWT.
            switch( thisUnit.soilProbe.getSoilProbeMeasurementType() )
            {
                case SOIL_PROBE_MEASUREMENT_TEMP:
                    formattedValue = thisUnit.soilProbe.getTempDisplayString(mContext, loopCnt);
                    break;
                case SOIL_PROBE_MEASUREMENT_VIC:
                    formattedValue = thisUnit.soilProbe.getSalDisplayString(mContext, loopCnt);
                    break;
                case SOIL_PROBE_MEASUREMENT_SEC:
                    formattedValue = thisUnit.soilProbe.getSecDisplayString(mContext, loopCnt);
                    break;
                case SOIL_PROBE_MEASUREMENT_SWT:
                    formattedValue = thisUnit.soilProbe.getSMDisplayString(mContext, loopCnt);
                    break;
                default:
                    formattedValue = thisUnit.soilProbe.getSMDisplayString(mContext, loopCnt);
                    break;
            }



            sensorNames.add(labelString);
            sensorValues.add(formattedValue);
        }

    }
}
