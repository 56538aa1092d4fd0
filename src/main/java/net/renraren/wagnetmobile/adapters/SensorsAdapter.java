/*
 * Builds two parallel string lists of sensor names and current values from a unit and shows each
 * pair as a two-label ListView row. Analog sensors are read for five unit types and digital
 * sensors for those five plus FIELD_COMMANDER_UNIT_TYPE; any other type leaves both lists empty,
 * so no rows appear. Sensors whose type is the NONE value are skipped. A sensor with several
 * current values adds one row per value, named by its measurement type, while a single-value
 * sensor adds one row named by its alias.
 */
package net.renraren.wagnetmobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.AnalogSensor;
import net.renraren.wagnetmobile.dataobjects.DigitalSensor;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class SensorsAdapter extends ArrayAdapter<Object> {

	public Context mContext;
	public Unit thisUnit;
	/**
	 * Index i here and in sensorValues describe the same row; both lists grow by one entry per
	 * value in each pass.
	 */
	public ArrayList<String> sensorNames = new ArrayList<String>(  );
	public ArrayList<String> sensorValues = new ArrayList<String>(  );

	public SensorsAdapter(Context context, int textviewResourceId, Unit unit) {
        super(context, textviewResourceId);

		mContext = context;
		thisUnit = unit;
		
		createSensorArrays();
		
	}

	public void createSensorArrays()
	{
        //Arrays to hold what we need to know for our ListView
        sensorNames = new ArrayList<>(  );
        sensorValues = new ArrayList<>(  );

        //Add the analog sensors
		switch(thisUnit.unitType)
		{
			case PRECISION_LINK_UNIT_TYPE:
			case COMMANDER_VP_UNIT_TYPE:
			case CROP_LINK_UNIT_TYPE:
			case AQUA_TRAC_UNIT_TYPE:
			case WEATHER_TRAC_UNIT_TYPE:
            {
				// The loop is bounded by numAnalogInputs, so analogSensors must hold at least that
				// many entries.
				for (int sensorNum = 0; sensorNum < thisUnit.numAnalogInputs; sensorNum++) {

                    AnalogSensor analogSensor = thisUnit.analogSensors[sensorNum];

                    if (analogSensor.type != RenraRenApplication.analogSensorType.ANALOG_NONE )
                    {
                        for (int valueIndex = 0; valueIndex < analogSensor.currentValues.length; valueIndex++)
                        {
                            // The measurement type list must have an entry for each index of
                            // currentValues.
                            RenraRenApplication.measurementType measurementType = analogSensor.getMeasurementTypeArray().get(valueIndex);
                            // For example, a sensor with two current values adds two rows, each
                            // labelled with its measurement type name, and its alias is not shown.
                            if (analogSensor.currentValues.length > 1)
                            {
                                sensorNames.add(measurementType.toString(mContext));
                            } else
                            {
                                sensorNames.add(analogSensor.alias);
                            }

                            //Set the values for the given units
                            if (analogSensor.showsNumericValue(valueIndex))
                            {
                                String valueString = analogSensor.getCurrentValueString(mContext, valueIndex);
                                String unitString = analogSensor.getMeasurementUnitString(mContext, valueIndex);
                                // The value and unit are joined with no separator, so any spacing
                                // must come from the unit string.
                                sensorValues.add(valueString + unitString);
                            } else
                            {
                                // Values that are not numeric come from the sensor as text and get
                                // no unit appended.
                                sensorValues.add(analogSensor.getNonNumericValueString(valueIndex));
                            }
                        }
                    }
				}
				break;
			}
		}

		//Now add the digital sensors
        switch (thisUnit.unitType)
        {
            case PRECISION_LINK_UNIT_TYPE:
			case COMMANDER_VP_UNIT_TYPE:
            case CROP_LINK_UNIT_TYPE:
            case AQUA_TRAC_UNIT_TYPE:
            case WEATHER_TRAC_UNIT_TYPE:
            // This unit type reaches only this switch, so its rows list digital sensors only.
            case FIELD_COMMANDER_UNIT_TYPE:
            {
                // Bounded by numDigitalInputs in the same way, so digitalSensors must hold at
                // least that many entries.
                for (int sensorNum = 0; sensorNum < thisUnit.numDigitalInputs; sensorNum++) {
                    DigitalSensor digitalSensor = thisUnit.digitalSensors[sensorNum];

                    if (digitalSensor.type != RenraRenApplication.digitalSensorType.DIGITAL_NONE )
                    {
                        for (int valueIndex = 0; valueIndex < digitalSensor.currentValues.length; valueIndex++) {
                            RenraRenApplication.measurementType measurementType = digitalSensor.getMeasurementTypeArray().get(valueIndex);
                            if (digitalSensor.currentValues.length > 1) {
                                sensorNames.add(measurementType.toString(mContext));
                            } else {
                                sensorNames.add(digitalSensor.alias);
                            }

                            //Set the values for the given units
                            if (digitalSensor.showsNumericValue(valueIndex)) {
                                String valueString = digitalSensor.getCurrentValueString(mContext, valueIndex);
                                String unitString = digitalSensor.getMeasurementUnitString(mContext, valueIndex);
                                sensorValues.add(valueString + unitString);
                            } else {
                                sensorValues.add(digitalSensor.getNonNumericValueString(valueIndex));
                            }
                        }
                    }
                }
                break;
            }
        }
	}

	@Override
	public int getCount()
	{
        // Counting names is enough because createSensorArrays adds to both lists in step.
        int count = sensorNames.size();

		return count;
	}

	@Override
  public View getView(int position, View convertView, ViewGroup parent) 
  {
		final LayoutInflater inflater = LayoutInflater.from(mContext);
	    // Each call inflates a new row from the two-label layout and fills it from the lists at
	    // the same position.
	    View sensorView = inflater.inflate(R.layout.list_item_two_labels_small, parent, false);
	    
	    TextView nameTextView =  (TextView) sensorView.findViewById(R.id.textLabel);
	    TextView valueTextView =  (TextView) sensorView.findViewById(R.id.detailTextLabel);
	    
	    nameTextView.setText(sensorNames.get(position));
	    valueTextView.setText(sensorValues.get(position));
	
	
		return sensorView; 
	}


	
	
}
