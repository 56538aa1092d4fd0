package net.renraren.wagnetmobile.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.AnalogSensor;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.DigitalSensor;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.FlowMeter;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.PivotPoint;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.Relay;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.adjustableDutyCycleType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.autoRestartSetting;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.autoStopRevOption;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.digitalSensorType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.lateralType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pivotTypeNumber;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.relayControlType;

/**
 * Expandable list adapter for unit configuration. Tapping a setting opens a dialog that edits
 * tempUnit directly.
 */
public class MainConfigArrayAdapter extends BaseExpandableListAdapter 
{
	/**
	 * The unit whose settings the dialogs read and change. Its concrete type must match the
	 * selections the rows offer.
	 */
	public Unit tempUnit;
	/**
	 * Used for every dialog and string lookup, so it must hold a live activity before any row is
	 * tapped. Being static, it is shared by all instances.
	 */
	public static Activity thisActivity;
	
	/**
	 * Opens a single-choice dialog for one configuration setting. _selectionIndex picks the
	 * setting, and OK writes the choice into tempUnit and refreshes the list.
	 */
	private class SelectionListener implements View.OnClickListener 
	{
		/**
		 * This must be set before the click. Its value decides which case below runs.
		 */
		public int _selectionIndex;
		 
		@Override
		public void onClick(View v) 
		{ 
			// Setup the dialog for showing selections
			AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
			builder.setInverseBackgroundForced(true);
			
			// For an index not listed below, the dialog gets no title or items and only offers
			// Cancel.
			switch(_selectionIndex)
			{
			case 1: // Pivot Type
			{
				builder.setTitle(thisActivity.getString(R.string.pivot_type_title));
				ArrayList<pivotTypeNumber> pivotTypeList = pivotTypeNumber.getPivotTypeDisplayArray();
				
				CharSequence pivotTypeStrings[] = new CharSequence[pivotTypeList.size()];
				
				for(int index = 0; index < pivotTypeList.size(); index++)
				{
					pivotTypeStrings[index] = pivotTypeList.get(index).toString(thisActivity);
				}
				
				// The pivot type and lateral cases cast without a check, so tempUnit must be a
				// PivotController for selections 1 and 2.
				PivotController tempPivot = (PivotController)tempUnit;
				int checkedItem = 0;
				
				// The last match wins, and with no match the first row stays checked.
				for(int index = 0; index < pivotTypeList.size(); index++)
				{
					if(tempPivot.pivotType == pivotTypeList.get(index))
					{
						checkedItem = index;
					}
				}
				
				// The item listener does nothing. The choice lives only in the list view's checked
				// position and is read back when OK is pressed.
				builder.setSingleChoiceItems(
					pivotTypeStrings,
					checkedItem,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int item)
						{
							
						}
					}
				);
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							// tempUnit is read when OK is pressed, not when the dialog opened. If
							// the adapter's unit changes while the dialog is open, the edit goes
							// to the new unit.
							PivotController tempPivot = (PivotController)tempUnit;
							// The value is read from the dialog's list view at the moment OK is
							// pressed. It indexes the same list that built the rows, so positions
							// line up one to one.
							int index = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							tempPivot.pivotType = pivotTypeList.get(index);
							notifyDataSetChanged();
						}
					}
				);
				break;
			}
			case 2: // Circle / Linear
			{
				builder.setTitle(thisActivity.getString(R.string.circle_title) + "/" + thisActivity.getString(R.string.linear_title));
				
				PivotController tempPivot = (PivotController)tempUnit;
				
				ArrayList<lateralType> tempLateralArray = tempPivot.getLateralTypeDisplayArray();
				
				CharSequence lateralTypeStrings[] = new CharSequence[tempLateralArray.size()];
				
				for(int index = 0; index < tempLateralArray.size(); index++)
				{
					lateralTypeStrings[index] = tempLateralArray.get(index).toString(thisActivity, tempUnit.unitType);
				}
				
				int checkedItem = 0;
				
				for(int index = 0; index < tempLateralArray.size(); index++)
				{
					if(tempPivot.lateral == tempLateralArray.get(index))
					{
						checkedItem = index;
					}
				}
				
				builder.setSingleChoiceItems(
					lateralTypeStrings,
					checkedItem,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int item)
						{
							
						}
					}
				);
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							PivotController tempPivot = (PivotController)tempUnit;
							
							int index = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							
							tempPivot.lateral = tempLateralArray.get(index);
							
							notifyDataSetChanged();
						}
					}
				);
				break;
			}
			case 3: // Pressure Sensor
			{
				builder.setTitle(thisActivity.getString(R.string.pressure_sensor_title));
				
				// A new default PivotPoint supplies the option list and current sensor when the
				// unit is not a pivot point, so building the dialog needs no cast.
				PivotPoint tempPivot = new PivotPoint();
				
				if(tempUnit.isPivotPoint())
				{
					tempPivot = (PivotPoint)tempUnit;
				}
				ArrayList<AnalogSensor> pressureSensorList = tempPivot.getAnalogSensorOptionsForInput(1);
				
				CharSequence pressureSensorStrings[] = new CharSequence[pressureSensorList.size()];
				for(int i = 0; i < pressureSensorList.size(); i++)
				{
					pressureSensorStrings[i] = pressureSensorList.get(i).getDisplayString(thisActivity);
				}
				
				int checkedItem = 0;
				// With no sensors the first option is preselected. Otherwise the row whose type
				// matches slot 0 is checked.
				if(tempPivot.analogSensors.length > 0 )
				{
					for(int i = 0; i < pressureSensorList.size(); i++)
					{
						if(tempPivot.analogSensors[0].type == pressureSensorList.get(i).type)
						{
							checkedItem = i;
						}
					}
				}
				
				builder.setSingleChoiceItems(
					pressureSensorStrings,
					checkedItem,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int item)
						{
							
						}
					}
				);
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							PivotPoint tempPivot = (PivotPoint)tempUnit;
							int index = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							
							AnalogSensor tempPressureSensor = pressureSensorList.get(index);
							// The sensor object is replaced only when the type changes. At that
							// point zpsi and hunpsi are reset to the new sensor's defaults.
							// Re-picking the same type keeps the current calibration values.
							if(tempPivot.analogSensors[0].type != tempPressureSensor.type)
							{
								tempPivot.analogSensors[0] = tempPressureSensor;
								tempPivot.zpsi = tempPressureSensor.getDefaultZpsiValue();
								tempPivot.hunpsi = tempPressureSensor.getDefaultHunpsiValue();
							}
							
							// The check reads the slot after the possible replacement, so it
							// reflects the sensor now stored. notifyDataSetChanged runs here only
							// when no trigger dialog follows.
							if(tempPivot.analogSensors[0].usesTriggers())
							{
								showTriggerValuesDialog(tempPivot.analogSensors[0]);
							}
							else
							{
								notifyDataSetChanged();
							}
						}
					}
				);
				break;
			}
			case 4: // Field Commander Pressure Sensor
			{
				builder.setTitle(thisActivity.getString(R.string.pressure_sensor_title));
				
				// A new default FieldCommander supplies the options when the unit is not a field
				// commander.
				FieldCommander tempFC = new FieldCommander();
				
				if(tempUnit.isFieldCommander())
				{
					tempFC = (FieldCommander)tempUnit;
				}
				ArrayList<AnalogSensor> pressureSensorList = tempFC.getAnalogSensorOptionsForInput(1);
				
				CharSequence pressureSensorStrings[] = new CharSequence[pressureSensorList.size()];
				for(int i = 0; i < pressureSensorList.size(); i++)
				{
					pressureSensorStrings[i] = pressureSensorList.get(i).getDisplayString(thisActivity);
				}
				
				int checkedItem = 0;
				if(tempFC.analogSensors.length > 0 )
				{
					for(int i = 0; i < pressureSensorList.size(); i++)
					{
						if(tempFC.analogSensors[0].type == pressureSensorList.get(i).type)
						{
							checkedItem = i;
						}
					}
				}
				
				builder.setSingleChoiceItems(
					pressureSensorStrings,
					checkedItem,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int item)
						{
							
						}
					}
				);
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							FieldCommander tempFC = (FieldCommander)tempUnit;
							int index = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							
							AnalogSensor tempPressureSensor = pressureSensorList.get(index);
							// Same rule as the pivot point case, but only zpsi is reset when the
							// type changes.
							if(tempFC.analogSensors[0].type != tempPressureSensor.type)
							{
								tempFC.analogSensors[0] = tempPressureSensor;
								tempFC.zpsi = tempPressureSensor.getDefaultZpsiValue();
							}
							
							if(tempFC.analogSensors[0].usesTriggers())
							{
								showTriggerValuesDialog(tempFC.analogSensors[0]);
							}
							else
							{
								notifyDataSetChanged();
							}
						}
					}
				);
				break;
			}
			case 5: // Display Type
			{
				builder.setTitle(thisActivity.getString(R.string.display_type_title));
				
				PivotPoint tempPivot = new PivotPoint();
				
				if(tempUnit.isPivotPoint())
					tempPivot = (PivotPoint)tempUnit;
				
				CharSequence displayTypeStrings[] = {"AgSense", "T-L"};
				
				int checkedItem = 0;

				// Only a stored value of 1 preselects the second entry. Every other value shows
				// the first entry checked.
				if(tempPivot.displayType == 1)
				{
					checkedItem = 1;
				}
				
				builder.setSingleChoiceItems(
					displayTypeStrings,
					checkedItem,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int item)
						{
							
						}
					}
				);
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							PivotPoint tempPivotPoint = (PivotPoint)tempUnit;
							// The stored displayType is the list position itself: 0 for the first
							// entry and 1 for the second.
							tempPivotPoint.displayType = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							notifyDataSetChanged();
						}
					}
				);
				break;
			}
			case 6: // External Device 1
			{
				builder.setTitle(thisActivity.getString(R.string.external_device_1_title));
				
				// A default FieldCommander is used for the options unless the unit is one. Device
				// 1 reads and writes digitalSensors[0].
				FieldCommander tempFC = new FieldCommander();
				
				if(tempUnit.isFieldCommander())
				{
					tempFC = (FieldCommander)tempUnit;
				}
				
				ArrayList<DigitalSensor> digitalSensorList = tempFC.getDigitalSensorOptionsForInput(1);
				
				CharSequence digitalSensorStrings[] = new CharSequence[digitalSensorList.size()];
				for(int i = 0; i < digitalSensorList.size(); i++)
				{
					digitalSensorStrings[i] = digitalSensorList.get(i).getDisplayString(thisActivity);
				}
				
				int checkedItem = 0;
				if(tempFC.digitalSensors.length > 0)
				{
					for(int i = 0; i < digitalSensorList.size(); i++)
					{
						if(tempFC.digitalSensors[0].type == digitalSensorList.get(i).type)
						{
							checkedItem = i;
						}
					}
				}
				
				builder.setSingleChoiceItems(
					digitalSensorStrings,
					checkedItem,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int item)
						{
							
						}
					}
				);
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							FieldCommander tempFC = (FieldCommander)tempUnit;
							
							int index = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							DigitalSensor digitalSensor = digitalSensorList.get(index);
							
							tempFC.digitalSensors[0] = digitalSensor;
							
							notifyDataSetChanged();
						}
					}
				);
				break;
			}
			case 7: // External Device 2
			{
				builder.setTitle(thisActivity.getString(R.string.external_device_2_title));
				
				FieldCommander tempFC = new FieldCommander();
				
				if(tempUnit.isFieldCommander())
				{
					tempFC = (FieldCommander)tempUnit;
				}
				
				// Device 2 uses input 2 for the options and reads and writes digitalSensors[1].
				ArrayList<DigitalSensor> digitalSensorList = tempFC.getDigitalSensorOptionsForInput(2);
				
				CharSequence digitalSensorStrings[] = new CharSequence[digitalSensorList.size()];
				for(int i = 0; i < digitalSensorList.size(); i++)
				{
					digitalSensorStrings[i] = digitalSensorList.get(i).getDisplayString(thisActivity);
				}
				
				int checkedItem = 0;
				if(tempFC.digitalSensors.length > 0)
				{
					for(int i = 0; i < digitalSensorList.size(); i++)
					{
						if(tempFC.digitalSensors[1].type == digitalSensorList.get(i).type)
						{
							checkedItem = i;
						}
					}
				}
				
				builder.setSingleChoiceItems(
					digitalSensorStrings,
					checkedItem,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int item)
						{
							
						}
					}
				);
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							FieldCommander tempFC = (FieldCommander)tempUnit;
							
							int index = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							DigitalSensor digitalSensor = digitalSensorList.get(index);
							
							tempFC.digitalSensors[1] = digitalSensor;
							
							notifyDataSetChanged();
						}
					}
				);
				break;
			}
			case 8: // Precision Link Analog Sensor 1
			case 9: // Precision Link Analog Sensor 2
			case 10: // Precision Link Analog Sensor 3
			case 11: // Precision Link Analog Sensor 4
			case 12: // Precision Link Analog Sensor 5
			case 13: // Precision Link Analog Sensor 6
			{
				// Selections 8 to 13 map to sensor numbers 1 to 6 (index minus 7) and to array
				// slots 0 to 5 (index minus 8). For example, 10 is "Analog 3" and
				// analogSensors[2].
				Log.d("MainConfigArrayAdapter", "PrecisionLink analog sensor number: " + (_selectionIndex - 7));
				builder.setTitle(thisActivity.getString(R.string.analog_title) + " " + (_selectionIndex - 7));
				
				// A default PrecisionLink supplies the options unless the unit is a PrecisionLink.
				PrecisionLink tempPL = new PrecisionLink();
				
				
				if(tempUnit.isPrecisionLink())
				{
					tempPL = (PrecisionLink)tempUnit;
				}
				
				ArrayList<AnalogSensor> analogSensorList = tempPL.getAnalogSensorOptionsForInput(_selectionIndex - 7);
				
				CharSequence analogSensorStrings[] = new CharSequence[analogSensorList.size()];
				for(int i = 0; i < analogSensorList.size(); i++)
				{
					analogSensorStrings[i] = analogSensorList.get(i).getDisplayString(thisActivity);
				}
				
				int checkedItem = 0;
				if(tempPL.analogSensors.length > 0)
				{
					for(int i = 0; i < analogSensorList.size(); i++)
					{
						// The slot is _selectionIndex - 8, one below the sensor number used for
						// the title and the option list.
						if(tempPL.analogSensors[_selectionIndex - 8].type == analogSensorList.get(i).type)
						{
							checkedItem = i;
						}
					}
				}
				
				builder.setSingleChoiceItems(
					analogSensorStrings,
					checkedItem,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int item)
						{
							
						}
					}
				);
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							PrecisionLink tempPL = (PrecisionLink)tempUnit;
							
							int index = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							AnalogSensor analogSensor = analogSensorList.get(index);
							
							// The slot is replaced only when the type changes, so re-picking the
							// same type keeps the existing sensor object and its settings.
							if(tempPL.analogSensors[_selectionIndex - 8].type != analogSensor.type)
							{
								tempPL.analogSensors[_selectionIndex - 8] = analogSensor;
							}
							
							Log.d("MainConfigArrayAdapter", (tempPL.analogSensors[_selectionIndex - 8].usesTriggers()) ? "uses triggers" : "does not use triggers");
							
							// When the sensor uses triggers, the trigger dialog opens and the list
							// is not refreshed here. Otherwise the list is refreshed at once.
							if(tempPL.analogSensors[_selectionIndex - 8].usesTriggers())
							{
								showTriggerValuesDialog(tempPL.analogSensors[_selectionIndex - 8]);
							}
							else
							{
								notifyDataSetChanged();
							}
						}
					}
				);
				break;
			}
			case 14: // Digital Sensor 1
			case 15: // Digital Sensor 2
			{
				// Selections 14 and 15 give digital input 1 and 2 (index minus 13) and array slots
				// 0 and 1 (index minus 14).
				builder.setTitle(thisActivity.getString(R.string.digital_title) + " " + (_selectionIndex - 13));
				
				PrecisionLink tempPL = new PrecisionLink();
				
				if(tempUnit.isPrecisionLink())
				{
					tempPL = (PrecisionLink)tempUnit;
				}
				
				ArrayList<DigitalSensor> digitalSensorList = tempPL.getDigitalSensorOptionsForInput(_selectionIndex - 13);
				
				CharSequence digitalSensorStrings[] = new CharSequence[digitalSensorList.size()];
				for(int i = 0; i < digitalSensorList.size(); i++)
				{
					digitalSensorStrings[i] = digitalSensorList.get(i).getDisplayString(thisActivity);
				}
				
				int checkedItem = 0;
				if(tempPL.digitalSensors.length > 0)
				{
					for(int i = 0; i < digitalSensorList.size(); i++)
					{
						if(tempPL.digitalSensors[_selectionIndex - 14].type == digitalSensorList.get(i).type)
						{
							checkedItem = i;
						}
					}
				}
				
				builder.setSingleChoiceItems(
					digitalSensorStrings,
					checkedItem,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int item)
						{
							
						}
					}
				);
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							PrecisionLink tempPL = (PrecisionLink)tempUnit;
							
							int index = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							DigitalSensor digitalSensor = digitalSensorList.get(index);
							
							// Only DIGITAL_NONE is written to the slot here. A flow meter goes to
							// showFlowMeterDialog and any other type to showDigitalOptionsDialog,
							// and neither of those branches assigns the slot or refreshes the list
							// in this handler.
							if(digitalSensor.type == digitalSensorType.DIGITAL_NONE)
							{
								tempPL.digitalSensors[_selectionIndex - 14] = digitalSensor;
								notifyDataSetChanged();
							}
							else if(digitalSensor.type == digitalSensorType.DIGITAL_FLOW_METER)
							{
								FlowMeter tempFlowMeter = (FlowMeter)digitalSensor;
								showFlowMeterDialog(tempFlowMeter);
							}
							else
							{								
								showDigitalOptionsDialog(digitalSensor);
							}
						}
					}
				);
				break;
			}
			case 16: // Duty Cycle Period
			{
				builder.setTitle(thisActivity.getString(R.string.duty_cycle_period));
				
				ArrayList<adjustableDutyCycleType> adjustableDutyCycleTypeList;
				adjustableDutyCycleType value;
				
				if(tempUnit.isFieldCommander())
				{
					FieldCommander tempFC = (FieldCommander)tempUnit;
					
					adjustableDutyCycleTypeList = tempFC.getAdjustableDutyCycleOptions();
					value = tempFC.dutyCyclePeriod;
				}
				else if(tempUnit.isCommanderVP() || tempUnit.isIconLink())
				{
					CommanderVP tempCVP = (CommanderVP)tempUnit;
					
					adjustableDutyCycleTypeList = tempCVP.getAdjustableDutyCycleOptions();
					value = tempCVP.dutyCyclePeriod;
				}
				else
				{
					adjustableDutyCycleTypeList = new ArrayList<adjustableDutyCycleType>();
					value = adjustableDutyCycleType.DUTY_CYCLE_1_MIN;
				}
				
				CharSequence dutyCyclePeriodStrings[] = new CharSequence[adjustableDutyCycleTypeList.size()];
				
				for(int index = 0; index < adjustableDutyCycleTypeList.size(); index++)
				{
					dutyCyclePeriodStrings[index] = adjustableDutyCycleTypeList.get(index).toString(thisActivity);
				}
				
				int checkedItem = 0;
				
				for(int index = 0; index < adjustableDutyCycleTypeList.size(); index++)
				{
					if(value == adjustableDutyCycleTypeList.get(index))
					{
						checkedItem = index;
					}
				}
				
				builder.setSingleChoiceItems(
					dutyCyclePeriodStrings,
					checkedItem,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int item)
						{
							
						}
					}
				);
				
				ArrayList<adjustableDutyCycleType> dutyCycleList = adjustableDutyCycleTypeList;
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							int index = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							
							// The unit type is checked again when OK is pressed, with
							// FieldCommander tested first. For a unit that is neither kind,
							// nothing is stored, but the list is still refreshed.
							if(tempUnit.isFieldCommander())
							{
								FieldCommander tempFC = (FieldCommander)tempUnit;
								tempFC.dutyCyclePeriod = dutyCycleList.get(index);
							}
							else if(tempUnit.isCommanderVP() || tempUnit.isIconLink())
							{
								CommanderVP tempCVP = (CommanderVP)tempUnit;
								tempCVP.dutyCyclePeriod = dutyCycleList.get(index);
							}
							
							notifyDataSetChanged();
						}
					}
				);
				break;
			}
			case 17: // Relay 2 Option
			{
				// Find what option the user change
				builder.setTitle(thisActivity.getString(R.string.relay_title) + " " + 2);
				
				FieldCommander tempFC = new FieldCommander();
				
				if(tempUnit.isFieldCommander())
				{
					tempFC = (FieldCommander)tempUnit;
				}
				
				ArrayList<Relay> relay2List = tempFC.getRelay2Options();
				
				CharSequence relayControlStrings[] = new CharSequence[relay2List.size()];
				for(int i = 0; i < relay2List.size(); i++)
				{
					relayControlStrings[i] = relay2List.get(i).controlType.toString(thisActivity);
				}
				
				int checkedItem = 0;
				
				for(int i = 0; i < relay2List.size(); i++)
				{
					if(tempFC.relay2.controlType == relay2List.get(i).controlType)
					{
						checkedItem = i;
					}
				}
				
				builder.setSingleChoiceItems(
					relayControlStrings,
					checkedItem,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int item)
						{
							
						}
					}
				);
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							FieldCommander tempFC = (FieldCommander)tempUnit;
							
							int index = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							// relay2 takes the result of copy() instead of the option entry
							// itself. This keeps relay2 from being the same object as the one in
							// relay2List.
							tempFC.relay2 = relay2List.get(index).copy();
							
							// For RELAY_CONTROL_OTHER the name dialog is opened.
							// notifyDataSetChanged below still runs straight away, not after that
							// dialog closes.
							if(tempFC.relay2.controlType == relayControlType.RELAY_CONTROL_OTHER)
							{
								showRelayNameDialog();
							}
							
							notifyDataSetChanged();
						}
					}
				);
				break;
			}
			case 18: // Analog Sensor
			{
				// Selection 18 is the only case for this block, so the title reads "1" and the
				// array slot is 0 (index minus 18). This matches the [0] used when OK is pressed.
				builder.setTitle(thisActivity.getString(R.string.analog_title) + " " + (_selectionIndex - 17));
				
				// Selections 18 to 22 cast without a check, so tempUnit must be a CommanderVP
				// here.
				CommanderVP tempCVP = (CommanderVP)tempUnit;
				
				ArrayList<AnalogSensor> analogSensorList = tempCVP.getAnalogSensorOptionsForInput(_selectionIndex - 7);
				
				CharSequence sensorStrings[] = new CharSequence[analogSensorList.size()];
				for(int i = 0; i < analogSensorList.size(); i++)
				{
					sensorStrings[i] = analogSensorList.get(i).getDisplayString(thisActivity);
				}
				
				int checkedItem = 0;
				if(tempCVP.analogSensors.length > 0)
				{
					for(int i = 0; i < analogSensorList.size(); i++)
					{
						if(tempCVP.analogSensors[_selectionIndex - 18].type == analogSensorList.get(i).type)
						{
							checkedItem = i;
						}
					}
				}
				
				builder.setSingleChoiceItems(
					sensorStrings,
					checkedItem,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int item)
						{
							
						}
					}
				);
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							CommanderVP tempCVP = (CommanderVP)tempUnit;
							
							int index = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							AnalogSensor analogSensor = analogSensorList.get(index);
							
							if(tempCVP.analogSensors[0].type != analogSensor.type)
							{
								tempCVP.analogSensors[0] = analogSensor;
							}
							
							if(tempCVP.analogSensors[0].usesTriggers())
							{
								showTriggerValuesDialog(tempCVP.analogSensors[0]);
							}
							else
							{
								notifyDataSetChanged();
							}
						}
					}
				);
				break;
			}
			case 19: // Digital Sensor 1
			case 20: // Digital Sensor 2
			{
				// Selections 19 and 20 give digital input 1 and 2 (index minus 18) and array slots
				// 0 and 1 (index minus 19).
				builder.setTitle(thisActivity.getString(R.string.digital_title) + " " + (_selectionIndex - 18));
				
				CommanderVP tempCVP = (CommanderVP)tempUnit;
				
				ArrayList<DigitalSensor> digitalSensorList = tempCVP.getDigitalSensorOptionsForInput(_selectionIndex - 18);
				
				CharSequence digitalSensorStrings[] = new CharSequence[digitalSensorList.size()];
				for(int i = 0; i < digitalSensorList.size(); i++)
				{
					digitalSensorStrings[i] = digitalSensorList.get(i).getDisplayString(thisActivity);
				}
				
				int checkedItem = 0;
				if(tempCVP.digitalSensors.length > 0)
				{
					for(int i = 0; i < digitalSensorList.size(); i++)
					{
						if(tempCVP.digitalSensors[_selectionIndex - 19].type == digitalSensorList.get(i).type)
						{
							checkedItem = i;
						}
					}
				}
				
				builder.setSingleChoiceItems(
					digitalSensorStrings,
					checkedItem,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int item)
						{
							
						}
					}
				);
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							CommanderVP tempCVP = (CommanderVP)tempUnit;
							
							int index = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							DigitalSensor digitalSensor = digitalSensorList.get(index);
							
							// Same dispatch as the PrecisionLink digital case: only DIGITAL_NONE
							// is stored and refreshed here.
							if(digitalSensor.type == digitalSensorType.DIGITAL_NONE)
							{
								tempCVP.digitalSensors[_selectionIndex - 19] = digitalSensor;
								notifyDataSetChanged();
							}
							else if(digitalSensor.type == digitalSensorType.DIGITAL_FLOW_METER)
							{
								FlowMeter tempFlowMeter = (FlowMeter)digitalSensor;
								showFlowMeterDialog(tempFlowMeter);
							}
							else
							{								
								showDigitalOptionsDialog(digitalSensor);
							}
						}
					}
				);
				break;
			}
			case 21: // Auto Stop Rev
			{
                builder.setTitle(thisActivity.getString(R.string.auto_stop_rev_title));

				CommanderVP tempCVP = (CommanderVP)tempUnit;
				
				ArrayList<autoStopRevOption> autoRevStopList = tempCVP.getAutoStopRevOptions();
				
				CharSequence autoRevStopStrings[] = new CharSequence[autoRevStopList.size()];
				for(int i = 0; i < autoRevStopList.size(); i++)
				{
					autoRevStopStrings[i] = autoRevStopList.get(i).toString(thisActivity);
				}
				
				int checkedItem = 0;
				
				for(int i = 0; i < autoRevStopList.size(); i++)
				{
					if(tempCVP.autoRevStop == autoRevStopList.get(i))
					{
						checkedItem = i;
					}
				}
				
				builder.setSingleChoiceItems(
					autoRevStopStrings,
					checkedItem,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int item)
						{
							
						}
					}
				);
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							CommanderVP tempCVP = (CommanderVP)tempUnit;
							
							int index = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							tempCVP.autoRevStop = autoRevStopList.get(index);
							
							notifyDataSetChanged();
						}
					}
				);
                
				break;
			}
			case 22: // Auto Restart
			{
                builder.setTitle(thisActivity.getString(R.string.auto_restart_setting_title));
                
				CommanderVP tempCVP = (CommanderVP)tempUnit;
				
				ArrayList<autoRestartSetting> autoRestartList = tempCVP.getAutoRestartSettingOptions();
				
				CharSequence autoRestartStrings[] = new CharSequence[autoRestartList.size()];
				for(int i = 0; i < autoRestartList.size(); i++)
				{
					autoRestartStrings[i] = autoRestartList.get(i).toString(thisActivity);
				}
				
				int checkedItem = 0;
				
				for(int i = 0; i < autoRestartList.size(); i++)
				{
					if(tempCVP.autoRestart == autoRestartList.get(i))
					{
						checkedItem = i;
					}
				}
				
				builder.setSingleChoiceItems(
					autoRestartStrings,
					checkedItem,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int item)
						{
							
						}
					}
				);
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							CommanderVP tempCVP = (CommanderVP)tempUnit;
							
							int index = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							tempCVP.autoRestart = autoRestartList.get(index);
							// autoRestartFlag is derived from the chosen setting. It is true for
							// every option except AUTO_RESTART_DISABLED, so the two fields stay in
							// step.
							tempCVP.autoRestartFlag = (tempCVP.autoRestart != autoRestartSetting.AUTO_RESTART_DISABLED);
							
							notifyDataSetChanged();
						}
					}
				);
				
				break;
			}
			case 23: // Aux 1 Option
			case 24: // Aux 2 Option
			{
				// Find what option the user change
				builder.setTitle(thisActivity.getString(R.string.aux_1_relay_abbreviation));
				if(_selectionIndex == 24)
				{
					builder.setTitle(thisActivity.getString(R.string.aux_2_relay_abbreviation));
				}
				
				// Selection 23 edits relay1 and 24 edits relay2 of the current unit. The chosen
				// relay is changed in place, and only its controlType is written.
				Relay tempRelay = tempUnit.relay1;
				if(_selectionIndex == 24)
				{
					tempRelay = tempUnit.relay2;
				}
				
				CommanderVP tempCVP = (CommanderVP)tempUnit;
				
				ArrayList<relayControlType> controlTypeList = tempCVP.getAuxRelayControlTypeOptions();
				
				CharSequence optionStrings[] = new CharSequence[controlTypeList.size()];
				for(int i = 0; i < controlTypeList.size(); i++)
				{
					optionStrings[i] = controlTypeList.get(i).toString(thisActivity);
				}
				
				int checkedItem = 0; 
				for(int i = 0; i < controlTypeList.size(); i++)
				{
					if(tempRelay.controlType == controlTypeList.get(i))
					{
						checkedItem = i;
					}
				}
				
				builder.setSingleChoiceItems(
					optionStrings,
					checkedItem,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int item)
						{
							
						}
					}
				);
				
				final Relay theRelay = tempRelay;
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							int index = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							relayControlType type = controlTypeList.get(index);
							
							theRelay.controlType = type;
							
							notifyDataSetChanged();
						}
					}
				);
				
				break;
			}
			case 25: // Relay 3, Relay 4, Relay 5 Delay
			case 26:
			case 27:
			{
				// Selections 25 to 29 cast without a check, so tempUnit must be a PrecisionLink.
				PrecisionLink tempPL = (PrecisionLink)tempUnit;
				
				int relayNumber = 3;
				Relay tempRelay;
				
				// Selection 25 is relay3, 26 is relay4 and any other value in this block is
				// relay5. The number only feeds the title.
				if(_selectionIndex == 25)
				{
					tempRelay = tempPL.relay3;
					relayNumber = 3;
				}
				else if(_selectionIndex == 26)
				{
					tempRelay = tempPL.relay4;
					relayNumber = 4;
				}
				else
				{
					tempRelay = tempPL.relay5;
					relayNumber = 5;
				}
				
				builder.setTitle(thisActivity.getString(R.string.relay_title) + " " + relayNumber);
				
				final Relay theRelay = tempRelay;
				
				ArrayList<Integer> delayList = tempPL.getExtraRelayDelayTimerOptions();
									
				CharSequence delayStrings[] = new CharSequence[delayList.size()];
				
				int checkedItem = 0;
				
				for(int i = 0; i < delayList.size(); i++)
				{
					// Each delay option is shown as its number followed by the minutes label.
					delayStrings[i] = delayList.get(i).toString() + " " + thisActivity.getString(R.string.minutes_title);
					
					if(delayList.get(i) == tempRelay.delayTimer)
					{
						checkedItem = i;
					}
				}
				
				builder.setSingleChoiceItems(
					delayStrings,
					checkedItem,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int item)
						{
							
						}
					}
				);
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							int index = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							theRelay.delayTimer = index;
							
							notifyDataSetChanged();
						}
					}
				);
				
				break;
			}
			case 28: // Relay 3, Relay 4
			case 29:
			{
				PrecisionLink tempPL = (PrecisionLink)tempUnit;
				
				int relayNumber = 3;
				Relay tempRelay;
				
				// Selection 28 is relay3. Any other value in this block is relay4.
				if(_selectionIndex == 28)
				{
					tempRelay = tempPL.relay3;
					relayNumber = 3;
				}
				else
				{
					tempRelay = tempPL.relay4;
					relayNumber = 4;
				}
				
				builder.setTitle(thisActivity.getString(R.string.relay_title) + " " + relayNumber);
				
				final Relay theRelay = tempRelay;
				
				ArrayList<String> relayTypeStrings = tempPL.getExtraRelayTypeOptions();
				
				CharSequence relayTypeStringsArray[] = new CharSequence[relayTypeStrings.size()];
				
				int checkedItem = 0;
				
				for(int i = 0; i < relayTypeStrings.size(); i++)
				{
					relayTypeStringsArray[i] = relayTypeStrings.get(i);
					
					// The three rows map to relay flags: row 0 means neither flag is set, row 1
					// means momentaryFlag and row 2 means disabledFlag. The checks run in row
					// order and the last match wins, so a relay with both flags set shows row 2. A
					// relay with only disabledFlag set also shows row 2.
					if((i == 0) && (theRelay.momentaryFlag == false) && (theRelay.disabledFlag == false))
					{
						checkedItem = i;
					}
					else if((i == 1) && (theRelay.momentaryFlag == true))
					{
						checkedItem = i;
					}
					else if((i == 2) && (theRelay.disabledFlag == true))
					{
						checkedItem = i;
					}
				}
				
				builder.setSingleChoiceItems(
					relayTypeStringsArray,
					checkedItem,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int item)
						{
							
						}
					}
				);
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							int index = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							
							// This keeps the flags mutually exclusive: every row writes both
							// flags, so a relay that had both set comes out with exactly one or
							// none. Any index outside 0 to 2 leaves both flags unchanged but still
							// refreshes the list.
							if(index == 0)
							{
								theRelay.disabledFlag = false;
								theRelay.momentaryFlag = false;
							}
							else if(index == 1)
							{
								theRelay.disabledFlag = false;
								theRelay.momentaryFlag = true;
							}
							else if(index == 2)
							{
								theRelay.disabledFlag = true;
								theRelay.momentaryFlag = false;
							}
							
							notifyDataSetChanged();
						}
					}
				);
				break;
			}
			}; // end switch(_selectionIndex)
			
			// Cancel does nothing. Every change is made only in the OK handlers, so dismissing the
			// dialog leaves the unit untouched.
			builder.setNegativeButton(thisActivity.getString(R.string.cancel),
	   			new DialogInterface.OnClickListener() 
	   			{
					public void onClick(DialogInterface dialog, int id) 
					{

					}
				}
			);
			
			// A builder is filled per click, so each tap opens a fresh dialog that reflects the
			// unit's current values.
			AlertDialog d = builder.create();
			d.show();
		}
	}
	
	/**
	 * Keeps the config number it was built with. A click currently has no effect.
	 */
	private class InputTextListener implements View.OnClickListener 
	{
		public int _configNumber;

		public InputTextListener(int configNumber)
		{
			_configNumber = configNumber;
		}
	 
		@Override
		public void onClick(View v)
		{
		}
	}
}
