/*
 * Builds an expandable list of the current unit's inputs and relays from copies of its configured
 * entries. Groups run in a fixed order: one group per analog sensor, then one per digital sensor,
 * then a single relay group if any relay is listed, then a load control group if the unit has it
 * enabled. getGroupCount works out relaySection and loadControlSection, and the child, count and
 * group-view methods compare positions against them, so getGroupCount must run first. Alias and
 * trigger edits change only the copied sensors and raise a one-time save reminder. A relay tap
 * passes through a permission check, a load control check and a confirmation dialog before a
 * background command task starts.
 */
package net.renraren.wagnetmobile.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.GlanceActivity;
import net.renraren.wagnetmobile.dataobjects.AnalogSensor;
import net.renraren.wagnetmobile.dataobjects.CropLink;
import net.renraren.wagnetmobile.dataobjects.DigitalSensor;
import net.renraren.wagnetmobile.dataobjects.LoadControlEvent;
import net.renraren.wagnetmobile.dataobjects.Relay;
import net.renraren.wagnetmobile.dataobjects.Sensor;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.SendRelayCommandTask;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.analogSensorType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.digitalSensorType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.measurementType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.relayControlType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.unitTypeNumber;
import net.renraren.wagnetmobile.views.GlanceGraphicView;

public class SensorArrayAdapter extends BaseExpandableListAdapter
{
	/**
	 * Used for inflating views, reading strings and building dialogs; the code later casts it to
	 * AppCompatActivity and GlanceActivity, so it must be both for those paths to work.
	 */
	public Activity thisActivity;
	/**
	 * Taken from the application's current unit; notifyUnitChanged replaces it.
	 */
	public Unit thisUnit;
	
	/**
	 * Hold copies of the unit's entries, so edits made through the dialogs change these lists and
	 * not the unit's own arrays until something else saves them.
	 */
	public ArrayList<AnalogSensor> analogSensors;
	public ArrayList<DigitalSensor> digitalSensors;
	public ArrayList<Relay> relays;
	
	/**
	 * Group indices of the relay and load control sections, or -1 when that section is absent;
	 * only getGroupCount assigns them.
	 */
	public int relaySection;
	public int loadControlSection;
	
	/**
	 * Becomes true only when the user presses OK on the save reminder, and notifyUnitChanged
	 * resets it to false.
	 */
	public boolean hasShownSaveAlert;
	
	/**
	 * Requires the activity's application to be a RenraRenApplication with a current unit, because
	 * the cast and the array building both use it right away.
	 */
	public SensorArrayAdapter(Activity activity)
	{
		super();
		this.thisActivity = activity;
		this.thisUnit = ((RenraRenApplication)activity.getApplication()).getCurrentUnit(); 
		
		this.createSensorArrays();
	}
	/**
	 * Rebuilds all three lists from thisUnit, replacing the old lists, so edits not yet saved on
	 * previous copies are dropped.
	 */
	public void createSensorArrays()
	{
		analogSensors = new ArrayList<AnalogSensor>();
		digitalSensors = new ArrayList<DigitalSensor>();
		relays = new ArrayList<Relay>();
		// Only the first numAnalogInputs slots of the unit's array are read; entries of type
		// ANALOG_NONE are skipped, so list index and input number can differ, and group titles use
		// inputNum for that reason.
		for(int i = 0; i < thisUnit.numAnalogInputs; i++)
		{
			AnalogSensor newSensor = thisUnit.analogSensors[i];
			if(newSensor.type != analogSensorType.ANALOG_NONE)
			{
				analogSensors.add(newSensor.copy());
			}
		}
		for(int i = 0; i < thisUnit.numDigitalInputs; i++)
		{
			DigitalSensor newSensor = thisUnit.digitalSensors[i];
			if(newSensor.type != digitalSensorType.DIGITAL_NONE)
			{
				digitalSensors.add(newSensor.copy());
			}
		}
//		relays 1 and 2 are listed unless disabled or used as an endgun
		if(!thisUnit.relay1.disabledFlag && thisUnit.relay1.controlType != relayControlType.RELAY_CONTROL_ENDGUN && thisUnit.relay1.controlType != relayControlType.RELAY_CONTROL_ENDGUN_2)
			relays.add(thisUnit.relay1.copy());
		if(!thisUnit.relay2.disabledFlag && thisUnit.relay2.controlType != relayControlType.RELAY_CONTROL_ENDGUN && thisUnit.relay2.controlType != relayControlType.RELAY_CONTROL_ENDGUN_2)
			relays.add(thisUnit.relay2.copy());
		if(thisUnit.isCropLink())
		{
			CropLink cl = (CropLink)thisUnit;
			
			//units with extra relays also list relays 3 to 5 when they are enabled
			if(cl.hasExtraRelays)
			{
				if(!cl.relay3.disabledFlag)
					relays.add(cl.relay3.copy());
				if(!cl.relay4.disabledFlag)
					relays.add(cl.relay4.copy());
				if(!cl.relay5.disabledFlag)
					relays.add(cl.relay5.copy());
			}
		}
	}

	/**
	 * For sensor groups the sensor itself is returned whatever the child position is; for later
	 * groups the child position indexes the relay list.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) 
	{
		if(groupPosition < analogSensors.size())
		{
			return analogSensors.get(groupPosition);
		}
		else if(groupPosition < analogSensors.size() + digitalSensors.size())
		{
			return digitalSensors.get(groupPosition - analogSensors.size());
		}
		else
		{
			return relays.get(childPosition);
		}
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) 
	{
		// The id is just the position inside the group; hasStableIds reports false to match.
		return childPosition;
	}

	/**
	 * Inflates a fresh view on every call and ignores convertView, picking the layout from the
	 * group kind and the row. For analog rows, 0 is the header, 1 to n are current values, n+1 is
	 * the low trigger and n+2 the high trigger; for example, with 3 values the triggers are rows 4
	 * and 5.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) 
	{
		LayoutInflater inflater = thisActivity.getLayoutInflater();
		// This two-label layout is kept for value rows, trigger rows and the load control row; the
		// header and relay branches replace it.
		View newView = inflater.inflate(R.layout.list_item_two_labels_drop_shadow, parent, false);
		if(groupPosition < analogSensors.size())
		{
			final AnalogSensor thisSensor = analogSensors.get(groupPosition);
			if(childPosition == 0) //a sensor acts differently than others - the title and sensor image
			{
				newView = inflater.inflate(R.layout.sensor_array_adapter_image_child, parent, false);
				ImageView sensorImage = (ImageView)newView.findViewById(R.id.sensor_image);
				sensorImage.setImageResource( thisSensor.getSensorImageResource());
				sensorImage.setVisibility(View.VISIBLE);
				
				GlanceGraphicView graphicView = (GlanceGraphicView)newView.findViewById(R.id.glance_graphic_view);
				graphicView.setVisibility(View.GONE);
				// tank sensors show the level graphic instead of the sensor image
				if(thisSensor.type == analogSensorType.ANALOG_TANK_MONITOR || thisSensor.type == analogSensorType.ANALOG_ROCHESTER_R3D
						|| thisSensor.type == analogSensorType.ANALOG_420_MA_TANK)
				{
					graphicView.thisUnit = this.thisUnit;
					graphicView.setVisibility(View.VISIBLE);
					sensorImage.setVisibility(View.GONE);
				}
				
				TextView aliasText = (TextView)newView.findViewById(R.id.sensor_alias);
				aliasText.setText(thisSensor.alias);
				
				TextView typeText = (TextView)newView.findViewById(R.id.sensor_type);
				typeText.setText(thisSensor.getDisplayString(this.thisActivity));
				
				if(this.thisUnit.allowsConfig() && this.thisUnit.hasInputNames)
					newView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							showAliasDialog(thisSensor);
						}
					});
			}
			else if(childPosition <= thisSensor.currentValues.length)
			{
				TextView labelText = (TextView)newView.findViewById(R.id.text_label);
				ArrayList<measurementType> measurementArray = thisSensor.getMeasurementTypeArray();
				labelText.setText(measurementArray.get(childPosition - 1).toString(this.thisActivity));
				
				TextView detailText = (TextView)newView.findViewById(R.id.detail_text_label);
				if(thisSensor.showsNumericValue(childPosition - 1))
				{
					detailText.setText(thisSensor.getCurrentValueString(this.thisActivity, childPosition - 1) +
									   thisSensor.getMeasurementUnitString(this.thisActivity, childPosition - 1));
				}
				else
				{
					String nonNumericValue = thisSensor.getNonNumericValueString(childPosition - 1);
					detailText.setText(nonNumericValue);
					// The non-numeric text is matched against the localized ON and OFF strings in
					// upper case: ON is shown green, OFF red and anything else in the dark text
					// color.
					if(nonNumericValue.equals(this.thisUnit.context.getString(R.string.on).toUpperCase()))
					{
						detailText.setTextColor(this.thisUnit.context.getResources().getColor(R.color.agsense_green));
					}
					else if(nonNumericValue.equals(this.thisUnit.context.getString(R.string.off).toUpperCase()))
					{
						detailText.setTextColor(Color.RED);
					}
					else
					{
						detailText.setTextColor(this.thisUnit.context.getResources().getColor(R.color.agsense_dark_text_color));
					}
				}
			}
			else if(childPosition == thisSensor.currentValues.length + 1)
			{
				TextView labelText = (TextView)newView.findViewById(R.id.text_label);
				labelText.setText(thisActivity.getString(R.string.low_trigger_title));
				
				TextView detailText = (TextView)newView.findViewById(R.id.detail_text_label);
				detailText.setText(thisSensor.getTriggerDisplayString(this.thisActivity, true));
				
				if(this.thisUnit.allowsConfig())
					newView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							showTriggerValuesDialog(thisSensor);
						}
					});
			}
			else if(childPosition == thisSensor.currentValues.length + 2)
			{
				TextView labelText = (TextView)newView.findViewById(R.id.text_label);
				labelText.setText(thisActivity.getString(R.string.high_trigger_title));
				
				TextView detailText = (TextView)newView.findViewById(R.id.detail_text_label);
				detailText.setText(thisSensor.getTriggerDisplayString(this.thisActivity, false));
				
				if(this.thisUnit.allowsConfig())
					newView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							showTriggerValuesDialog(thisSensor);
						}
					});
			}
		}
		else if(groupPosition < analogSensors.size() + digitalSensors.size())
		{
			// Digital groups come after the analog ones, so subtracting the analog count gives the
			// list index; with 2 analog sensors, group 2 is digital index 0.
			final DigitalSensor thisSensor = digitalSensors.get(groupPosition - analogSensors.size());
			if(childPosition == 0) //a sensor acts differently than others - the title and sensor image
			{
				newView = inflater.inflate(R.layout.sensor_array_adapter_image_child, parent, false);
				ImageView sensorImage = (ImageView)newView.findViewById(R.id.sensor_image);
				sensorImage.setImageResource( thisSensor.getSensorImageResource());
				sensorImage.setVisibility(View.VISIBLE);
				
				GlanceGraphicView graphicView = (GlanceGraphicView)newView.findViewById(R.id.glance_graphic_view);
				graphicView.setVisibility(View.GONE);
				
				TextView aliasText = (TextView)newView.findViewById(R.id.sensor_alias);
				aliasText.setText(thisSensor.alias);
				
				TextView typeText = (TextView)newView.findViewById(R.id.sensor_type);
				typeText.setText(thisSensor.getDisplayString(this.thisActivity));
				
				if(this.thisUnit.allowsConfig())
					newView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							showAliasDialog(thisSensor);
						}
					});
			}
			else if(childPosition <= thisSensor.currentValues.length)
			{
				TextView labelText = (TextView)newView.findViewById(R.id.text_label);
				ArrayList<measurementType> measurementArray = thisSensor.getMeasurementTypeArray();
				labelText.setText(measurementArray.get(childPosition - 1).toString(this.thisActivity));
				
				TextView detailText = (TextView)newView.findViewById(R.id.detail_text_label);
				if(thisSensor.showsNumericValue(childPosition - 1))
				{
					detailText.setText(thisSensor.getCurrentValueString(this.thisActivity, childPosition - 1) +
									   thisSensor.getMeasurementUnitString(this.thisActivity, childPosition - 1));
				}
				else
				{
					detailText.setText(thisSensor.getNonNumericValueString(childPosition - 1));
				}
			}
		}
		else if(groupPosition == relaySection)
		{
			final Relay thisRelay = relays.get(childPosition);
			
			// Relay 5 gets a monitor layout that only shows ON or OFF and never gets a click
			// handler, because of the check further down.
			if(thisRelay.relayNum == 5)
			{
				newView = inflater.inflate(R.layout.list_item_monitor_relay, parent, false);
				TextView aliasText = (TextView)newView.findViewById(R.id.relay_alias);
				aliasText.setText(thisRelay.alias);
				
				TextView typeText = (TextView)newView.findViewById(R.id.relay_type);
				typeText.setText(this.thisActivity.getString(R.string.relay_persistent_title, thisRelay.relayNum));
				
				TextView stateText = (TextView)newView.findViewById(R.id.state_label);
		
				if(thisRelay.state)
				{
					stateText.setText(this.thisActivity.getString(R.string.on).toUpperCase());
					stateText.setTextColor(this.thisActivity.getResources().getColor(R.color.agsense_dark_green));
				}
				else
				{
					stateText.setText(this.thisActivity.getString(R.string.off).toUpperCase());
					stateText.setTextColor(Color.RED);
				}
			}
			else if(thisRelay.momentaryFlag)
			{
				newView = inflater.inflate(R.layout.list_item_momentary_relay, parent, false);
				TextView aliasText = (TextView)newView.findViewById(R.id.relay_alias);
				aliasText.setText(thisRelay.alias);
				
				TextView typeText = (TextView)newView.findViewById(R.id.relay_type);
				typeText.setText(this.thisActivity.getString(R.string.relay_momentary_title, thisRelay.relayNum));
			}
			else
			{
				newView = inflater.inflate(R.layout.list_item_persistent_relay, parent, false);
				TextView aliasText = (TextView)newView.findViewById(R.id.relay_alias);
				aliasText.setText(thisRelay.alias);
				
				TextView typeText = (TextView)newView.findViewById(R.id.relay_type);
				typeText.setText(this.thisActivity.getString(R.string.relay_persistent_title, thisRelay.relayNum));
				
				CheckBox checkBox = (CheckBox)newView.findViewById(R.id.relay_switch);
				// The listener is cleared before setChecked so that showing the stored state does
				// not count as a user change and open the confirmation flow.
				checkBox.setOnCheckedChangeListener(null);
				checkBox.setChecked(thisRelay.state);
				checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
					{
						//revert the switch to its previous state; it only changes once the relay
						//itself reports the new state
						Boolean reverseState = !isChecked;
						// The listener is removed while the switch is set back, so this revert
						// does not call the handler again.
						buttonView.setOnCheckedChangeListener(null);
						buttonView.setChecked(reverseState);
						buttonView.setOnCheckedChangeListener(this);
						
						//then check whether the relay may be changed before asking for confirmation
						if(!thisUnit.allowsControl())
						{
							showSharedDialog();
						}
						else
						{
							if(thisUnit.underLoadControl && !thisUnit.underOverride)
								presentLoadControlAlert();
							else
								showConfirmRelayDialog(thisRelay);
						}
					}
				});
			}
			// Every relay except number 5 also reacts to taps on the whole row and goes through
			// the same checks as the switch: a permission dialog when control is not allowed, the
			// load control alert when under load control without override, and the confirmation
			// dialog otherwise.
			if(thisRelay.relayNum != 5)
			{
				newView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						if(!thisUnit.allowsControl())
						{
							showSharedDialog();
						}
						else
						{
							if(thisUnit.underLoadControl && !thisUnit.underOverride)
								presentLoadControlAlert();
							else
								showConfirmRelayDialog(thisRelay);
						}
					}
				});
			}
		}
		else if(groupPosition == loadControlSection)
		{
			TextView labelText = (TextView)newView.findViewById(R.id.text_label);
			TextView detailText = (TextView)newView.findViewById(R.id.detail_text_label);
			
			labelText.setText(R.string.load_control_title);
			detailText.setText("");
			
			newView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					((GlanceActivity)thisActivity).presentLoadControlActivity();
						
				}
			});
		}
		// Every layout inflated above must contain a LinearLayout with id content_layout, since it
		// is used here without a null check.
		final LinearLayout contentLayout = (LinearLayout)newView.findViewById(R.id.content_layout);
		LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams)contentLayout.getLayoutParams(); 
		// Converts 1.5 dp to whole pixels, truncating the result; at a density of 2.0 this gives 3
		// px and at 1.5 it gives 2 px (2.25 cut down).
		int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, this.thisActivity.getResources().getDisplayMetrics());
		// Only the last child of a group gets the bottom margin; other rows set it back to zero.
		if(isLastChild)
		{
			layoutParams.setMargins(0, 0, 0, px);
			contentLayout.setLayoutParams(layoutParams);
		}
        else
        {
        	layoutParams.setMargins(0, 0, 0, 0);
        	contentLayout.setLayoutParams(layoutParams);
		}
        return newView;
	}

	@Override
	public int getChildrenCount(int groupPosition) 
	{
		// Must agree with the row layout in getChildView. For example, an analog sensor with 2
		// values and triggers has 1 header + 2 values + 2 triggers = 5 rows, and a digital sensor
		// with 2 values has 3 rows.
		int childrenCount = 0;
		if(groupPosition < analogSensors.size())
		{
			AnalogSensor sensor = analogSensors.get(groupPosition);
			
			//low and high trigger rows
			if(this.thisUnit.unitType != unitTypeNumber.PIVOT_POINT_UNIT_TYPE && sensor.usesTriggers())
				childrenCount += 2;
			
			childrenCount += 1; //edit alias
			childrenCount += sensor.currentValues.length; //then display of current values
		}
		else if(groupPosition < analogSensors.size() + digitalSensors.size())
		{
			DigitalSensor sensor = digitalSensors.get(groupPosition - analogSensors.size());

			childrenCount += 1;
			childrenCount += sensor.currentValues.length;
		}
		else if(groupPosition == relaySection)
		{
			// The relay group has one row per listed relay, and getChildView indexes relays
			// directly by child position.
			childrenCount += relays.size();
		}
		else if(groupPosition == loadControlSection)
		{
			childrenCount += 1;
		}
		return childrenCount;
	}

	@Override
	public Object getGroup(int groupPosition) 
	{
		// No group object is exposed; the group views are built from the position alone.
		return null;
	}

	@Override
	public int getGroupCount() 
	{	
		// Also records the section indices as a side effect. For example, with 2 analog, 1
		// digital, 3 relays and load control on, relaySection is 3, loadControlSection is 4 and
		// the count is 5; with no relays, relaySection is -1 and load control moves to 3.
		int sectionsCount = 0;
		
		relaySection = -1;
		if(relays.size() > 0)
		{
			relaySection = analogSensors.size() + digitalSensors.size();
			sectionsCount += 1;
		}
		
		loadControlSection = -1;
		if(thisUnit.loadControlMonitorEnabled)
		{
			loadControlSection = analogSensors.size() + digitalSensors.size() + sectionsCount;
			sectionsCount += 1;
		}
			
		sectionsCount += analogSensors.size();
		sectionsCount += digitalSensors.size();
	
		return sectionsCount;
	}

	@Override
	public long getGroupId(int groupPosition) 
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent)
	{
		// Group views, unlike child views, reuse convertView and only refresh the title text.
		if (convertView == null) 
		{
			LayoutInflater inflater = thisActivity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.unit_info_adapter_group, parent, false);
		}
		TextView groupTitle = (TextView)convertView.findViewById(R.id.groupName);
		if(groupPosition < analogSensors.size())
		{
			AnalogSensor sensor = analogSensors.get(groupPosition);
			groupTitle.setText(thisActivity.getString(R.string.analog_input_title, sensor.inputNum));
		}
		else if(groupPosition < analogSensors.size() + digitalSensors.size())
		{
			DigitalSensor sensor = digitalSensors.get(groupPosition - analogSensors.size());
			groupTitle.setText(thisActivity.getString(R.string.digital_input_title, sensor.inputNum));
		}
		else if(groupPosition == relaySection)
		{
			groupTitle.setText(thisActivity.getString(R.string.relays_title));
		}
		else if(groupPosition == loadControlSection)
		{
			groupTitle.setText(thisActivity.getString(R.string.load_control_title));
		}
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() 
	{
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) 
	{
		return false;
	}

	/**
	 * Reloads the current unit, rebuilds the copies and clears the reminder flag, so a different
	 * unit gets its own save reminder.
	 */
	public void notifyUnitChanged()
	{
		this.thisUnit = ((RenraRenApplication)thisActivity.getApplication()).getCurrentUnit();
		this.hasShownSaveAlert = false;	
		this.createSensorArrays();
		super.notifyDataSetChanged(); //now that the data is fresh and corrected to the new device, inform the UI
	}
	
	/**
	 * The new name is shown as the field's hint. An empty entry leaves the alias unchanged, yet
	 * the list still refreshes and the save reminder can still appear.
	 */
	public void showAliasDialog(final Sensor thisSensor) 
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
		alert.setTitle(thisActivity.getString(R.string.edit_sensor_name_title));
		
		LinearLayout layout = new LinearLayout(thisActivity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		TextView message = new TextView(thisActivity);
		message.setPadding(10, 10, 10, 10);
		message.setGravity(Gravity.CENTER);
		message.setText(thisActivity.getString(R.string.edit_sensor_name_message, thisSensor.alias));
		final EditText input = new EditText(thisActivity);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.setHint(thisSensor.alias);
		layout.addView(message);
		layout.addView(input);
		alert.setView(layout);

		alert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				String newDeviceName = input.getText().toString();
				if(newDeviceName != null && !newDeviceName.equals(""))
				{
					thisSensor.alias = newDeviceName;
				}
				SensorArrayAdapter.this.notifyDataSetChanged();
				if(!hasShownSaveAlert)
					showSaveDialog();
			}
		});

		alert.setNegativeButton(thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id)
			{

			}
		});

		alert.create().show();
	}

	/**
	 * Lets the user edit both trigger values of one analog sensor. The dialog stays open until
	 * every non-empty field parses, and a parse failure shows a retry toast.
	 */
	public void showTriggerValuesDialog(final AnalogSensor thisSensor) 
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
		alert.setTitle(thisActivity.getString(R.string.edit_triggers_title));
		
		final LinearLayout editLayout = new LinearLayout(thisActivity);
		editLayout.setOrientation(LinearLayout.VERTICAL);
		editLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		TextView message = new TextView(thisActivity);
		message.setPadding(10, 10, 10, 10);
		message.setGravity(Gravity.CENTER);
		message.setText(thisActivity.getString(R.string.edit_triggers_message, thisSensor.alias));
		final EditText inputLow = new EditText(thisActivity);
		final EditText inputHigh = new EditText(thisActivity);
		// A signed decimal keyboard is requested, yet the text is still parsed below, since the
		// field can hold text that is not a number.
		inputLow.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
		inputHigh.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
		String lowValueText = thisSensor.getTriggerDisplayString(thisActivity, true);
		String highValueText = thisSensor.getTriggerDisplayString(thisActivity, false);
		inputLow.setHint(lowValueText);
		inputHigh.setHint(highValueText);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 0, 10, 0);
		
		TextView lowHeading = new TextView(thisActivity);
		
		lowHeading.setText(thisActivity.getString(R.string.low_trigger_title));
		lowHeading.setPadding(10, 0, 0, 5);
		
		editLayout.addView(message);
		editLayout.addView(lowHeading);
		editLayout.addView(inputLow, params);
		
		TextView highHeading = new TextView(thisActivity);
		highHeading.setText(thisActivity.getString(R.string.high_trigger_title));
		highHeading.setPadding(10, 0, 0, 5);
		editLayout.addView(highHeading);
		editLayout.addView(inputHigh);
		
		alert.setView(editLayout);

		// This empty handler only makes the positive button exist; onShow replaces its click
		// listener so the dialog is not dismissed on its own when input is bad.
		alert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				
			}
		});

		alert.setNegativeButton(thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id)
			{

			}
		});

		final AlertDialog dialog = alert.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog) 
			{
				// Removes the input views once the dialog is closed, whichever way it closes.
				editLayout.removeAllViews();
			}	
		});
		dialog.setOnShowListener(new OnShowListener()
		{
			@Override
			public void onShow(final DialogInterface dialogShow)
			{
				//replace the positive button handler so the dialog only closes after the values are applied
				Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View view) 
					{
						try
						{
							String lowText = inputLow.getText().toString();
							String highText = inputHigh.getText().toString();
							double newLowValue = 0.0;
							double newHighValue = 0.0;
							// An empty field leaves that trigger unchanged. Text that does not
							// parse shows the retry message, and negatives are clamped to 0, so "-3" stores 0.0.
							if(lowText != null && !lowText.equals(""))
							{
								try
								{
									// NumberFormat.getInstance() uses the device's default locale,
									// so the decimal and grouping separators follow that locale.
									newLowValue = NumberFormat.getInstance().parse(inputLow.getText().toString()).doubleValue();
								}
								catch(ParseException e)
								{
									throw new NumberFormatException();
								}
								if(newLowValue < 0)
									newLowValue = 0.0;
								// The low value is stored before the high field is parsed, so if
								// only the high text is bad, the new low trigger is already set
								// while the toast asks the user to try again.
								thisSensor.setTriggerValue(newLowValue, true);
							}
							if(highText != null && !highText.equals(""))
							{
								try
								{
									newHighValue = NumberFormat.getInstance().parse(inputHigh.getText().toString()).doubleValue();
								}
								catch(ParseException e)
								{
									throw new NumberFormatException();
									
								}
								if(newHighValue < 0)
									newHighValue = 0.0;
								thisSensor.setTriggerValue(newHighValue, false);
							}
							SensorArrayAdapter.this.notifyDataSetChanged();
							// The reminder opens only until the user has pressed OK on it once.
							if(!hasShownSaveAlert)
								showSaveDialog();
							editLayout.removeAllViews();
							dialog.dismiss();
						}
						catch(NumberFormatException e)
						{
							Toast.makeText(thisActivity.getApplicationContext(), thisActivity.getString(R.string.try_again_message), Toast.LENGTH_SHORT).show();  
						}
					}
				});
			}
		});
		
		
		dialog.show();
	}
	
	/**
	 * Reminds the user to save sensor changes. Only its OK button sets hasShownSaveAlert, and the
	 * cast requires an AppCompatActivity to refresh the options menu.
	 */
	public void showSaveDialog()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
		alert.setTitle(thisActivity.getString(R.string.save_sensor_properties_title));
		alert.setMessage(thisActivity.getString(R.string.save_sensor_reminder));
		alert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				hasShownSaveAlert = true;
				((AppCompatActivity) thisActivity).supportInvalidateOptionsMenu(); 
			}
		});
		alert.create().show();
	}
	
	/**
	 * Shown when the unit does not allow control, in place of any relay action.
	 */
	public void showSharedDialog()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
		alert.setTitle(thisActivity.getString(R.string.permission_denied_title));
		alert.setMessage(thisActivity.getString(R.string.permission_denied_message));
		alert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
								
			}
		});
		alert.create().show();
	}

	/**
	 * Asks the user to confirm a relay command before anything is sent.
	 */
	public void showConfirmRelayDialog(final Relay thisRelay)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
		alert.setTitle(thisActivity.getString(R.string.send_relay_command_title));
		// A persistent relay's message names the opposite of its current state, such as OFF when
		// state is true; momentary relays use the activate message.
		if(!thisRelay.momentaryFlag)
		{
			if(thisRelay.state)
				alert.setMessage(thisActivity.getString(R.string.send_relay_command_message, thisRelay.alias, thisActivity.getString(R.string.off).toUpperCase()));
			else
				alert.setMessage(thisActivity.getString(R.string.send_relay_command_message, thisRelay.alias, thisActivity.getString(R.string.on).toUpperCase()));
		}
		else
			alert.setMessage(thisActivity.getString(R.string.activate_relay_message, thisRelay.alias));
		alert.setPositiveButton(thisActivity.getString(R.string.send_command_title), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{			
				//send relay command on a background thread
				SendRelayCommandTask sendRelayCommandTask = new SendRelayCommandTask(thisUnit, thisRelay);
				// The task runs on its own thread and this adapter does not change relay state
				// here; the switch shows the new state only after the list is rebuilt from updated
				// data.
				new Thread(sendRelayCommandTask).start();
			}
		});
		alert.setNegativeButton(thisActivity.getString(R.string.dont_send_command_title), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				
			}
		});
		alert.create().show();
	}

	/**
	 * Shown in place of the relay confirmation while the unit is under load control and not
	 * overridden; it offers only OK.
	 */
	public void presentLoadControlAlert()
	{
		LoadControlEvent control = null;
		//the first load control event decides whether an override is offered
		if(thisUnit.loadControlArray.size() > 0)
			control = thisUnit.loadControlArray.get(0);
		String title = this.thisActivity.getString(R.string.under_load_control_title);
		String messsage = this.thisActivity.getString(R.string.load_control_messsage_1);
		// The first message is kept only when a first event exists and allows override; an empty
		// event list or a first event without override shows the second message.
		if(control == null || !control.allowsOverride)
			messsage = this.thisActivity.getString(R.string.load_control_message_2);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this.thisActivity, R.style.agsense_alert_dialog_style);
		alert.setIcon(R.drawable.load_control_yellow);
		alert.setTitle(title);
		alert.setMessage(messsage);
		alert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which)
			{
				
			}
		});
		alert.create().show();
	}
}
