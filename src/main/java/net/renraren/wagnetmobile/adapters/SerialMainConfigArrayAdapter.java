/*
 * Builds the rows of an expandable configuration list for one unit, and lets the user edit that
 * configuration through dialogs. Valley pump controllers get a General group and an Irrigation
 * Links group first. Every unit then gets one group per analog sensor in use, followed by one per
 * digital sensor in use. Group positions map onto this layout through sensorSectionOffset and the
 * sizes of the two filtered sensor lists. Dialog edits are written into tempUnit or into the
 * sensor entries held here, and then notifyDataSetChanged redraws the rows. notifyUnitChanged
 * reloads the current unit and rebuilds the sensor lists.
 */
package net.renraren.wagnetmobile.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.MainConfigActivity;
import net.renraren.wagnetmobile.dataobjects.AnalogSensor;
import net.renraren.wagnetmobile.dataobjects.DigitalSensor;
import net.renraren.wagnetmobile.dataobjects.Sensor;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class SerialMainConfigArrayAdapter extends MainConfigArrayAdapter {

	/**
	 * Number of group positions before the first sensor group: 2 when the General and Links groups
	 * exist, 0 otherwise.
	 */
	public int sensorSectionOffset;
	/**
	 * Group position of the Irrigation Links group, or -1 when it is absent. A group position is
	 * never negative, so -1 makes every links comparison fail.
	 */
	public int linksSection;

	/**
	 * Analog sensors in use on the unit, in input order. Sensor groups are indexed into this list,
	 * not into the unit's input numbers.
	 */
	public ArrayList<AnalogSensor> analogSensors;
	public ArrayList<DigitalSensor> digitalSensors;


	/**
	 * createSensorArrays reads thisUnit, so it relies on thisUnit being set once super(activity)
	 * returns.
	 */
	public SerialMainConfigArrayAdapter(Activity activity) {
		super(activity);
		createSensorArrays();
	}

	/**
	 * For a valley pump controller, General is group 0, Links is group 1 and sensors start at
	 * group 2. For any other unit, both section numbers are -1 and sensors start at group 0.
	 */
	@Override
	public void setSectionNumbers() {
		generalSection = -1;
		linksSection = -1;
		sensorSectionOffset = 0;
		if (thisUnit.isValleyPumpController()) {
			generalSection = 0;
			linksSection = 1;
			sensorSectionOffset = 2;
		}
	}

	/**
	 * Each list holds what copy() returns, not the unit's own array entries, so alias and trigger
	 * edits go to these entries. Inputs whose type is NONE are skipped. For example, four analog
	 * inputs with the second set to NONE give three entries, so group order no longer matches
	 * input numbers and labels use inputNum instead.
	 */
	public void createSensorArrays() {
		analogSensors = new ArrayList<AnalogSensor>();
		digitalSensors = new ArrayList<DigitalSensor>();
		for (int i = 0; i < thisUnit.numAnalogInputs; i++) {
			AnalogSensor thisSensor = thisUnit.analogSensors[i];
			if (thisSensor.type != RenraRenApplication.analogSensorType.ANALOG_NONE)
				analogSensors.add(thisSensor.copy());
		}
		for (int j = 0; j < thisUnit.numDigitalInputs; j++) {
			DigitalSensor thisSensor = thisUnit.digitalSensors[j];
			if (thisSensor.type != RenraRenApplication.digitalSensorType.DIGITAL_NONE)
				digitalSensors.add(thisSensor.copy());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getChild(int, int)
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {

		// Positions below the offset are the General and Links groups, which have no child object.
		// Example: offset 2, three analog sensors and one digital sensor. Group 4 returns analog
		// entry 2, and group 5 returns digital entry 5 - 2 - 3 = 0.
		if (groupPosition < sensorSectionOffset) {
			return null;
		} else if (groupPosition < sensorSectionOffset + analogSensors.size()) {
			return analogSensors.get(groupPosition - sensorSectionOffset);
		} else {
			return digitalSensors.get(groupPosition - sensorSectionOffset - analogSensors.size());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getChildId(int, int)
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {

		// This id is unique only within one group. That is allowed here because hasStableIds
		// returns false.
		return childPosition;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getChildView(int, int,
	 * boolean, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {

		View view = null;

		LayoutInflater inflater = thisActivity.getLayoutInflater();

		// A new row is inflated on every call and convertView is ignored, so click listeners from
		// an earlier row never carry over to this one.
		view = inflater.inflate(R.layout.list_item_two_labels, parent, false);
		// initialize text label
		final TextView titleText = (TextView) view.findViewById(R.id.text_label);
		// initialize text label
		final TextView valueText = (TextView) view.findViewById(R.id.detail_text_label);

		// The General group has two rows: row 0 is the name and row 1 is the allowed pressure
		// variance. Both are read from tempUnit, so unsaved edits show here.
		if (groupPosition == generalSection) {
			if (childPosition == 0) {
				titleText.setText(thisActivity.getString(R.string.name_title));
				valueText.setText(tempUnit.alias);
				if (thisUnit.allowsConfig()) {
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showNameDialog();
						}
					});
				}
			} else if (childPosition == 1) {
				// The cast depends on tempUnit being a ValleyPumpController whenever thisUnit
				// reports being one, because only then does setSectionNumbers create this group.
				ValleyPumpController vpc = (ValleyPumpController) tempUnit;
				// The stored variance is converted for display according to thisUnit's metric
				// setting. showVarianceDialog uses the same conversion for its hint.
				double metricVariance = RenraRenApplication.convertPressureForCurrentUnitSystem(
						vpc.variance, thisUnit.shouldDisplayMetricUnits());
				titleText.setText(R.string.allowed_pressure_variance_title);
				valueText.setText(vpc.getPressureString(metricVariance));
				if (thisUnit.allowsConfig()) {
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showVarianceDialog();
						}
					});
				}
			}
		} else if (groupPosition == linksSection) {
			ValleyPumpController vpc = (ValleyPumpController) tempUnit;
			// When there are no links, a single placeholder row is shown. This matches the count
			// of 1 that getChildrenCount returns for an empty list.
			if (vpc.irrigationLinks.size() > 0) {
				// display info for this link
				final HashMap<String, Object> thisIrrigationLink = vpc.irrigationLinks
						.get(childPosition);
				titleText.setText(thisActivity.getString(R.string.link_title) + " "
						+ thisIrrigationLink.get("index"));
				String thisSerial = (String) thisIrrigationLink.get("serial");

				// now try and match the serial to one of the known units
				String description = "";
				// The serial is looked up among the units the application knows. The row shows
				// that unit's alias if one is found, and the raw serial otherwise.
				Unit thisIrrigationUnit = ((RenraRenApplication) thisActivity.getApplication())
						.getUnitWithSerial(thisSerial);

				if (thisIrrigationUnit != null) {
					description = thisIrrigationUnit.alias;
				} else {
					description = thisSerial;
				}
				valueText.setText(description);
				if (thisUnit.allowsConfig()) {
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							((MainConfigActivity) thisActivity)
									.presentIrrigationLinkActivity(thisIrrigationLink);
						}
					});
					// Returning false leaves the long press unconsumed, so it is passed on to any
					// other handler.
					view.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View view) {
							return false;
						}
					});
				}
			} else {
				// display a none irrigation link section
				titleText.setText(R.string.none_title);
				valueText.setText("");
			}
		} else if (groupPosition < sensorSectionOffset + analogSensors.size()) {
			// An analog group has a name row, a low trigger row and a high trigger row. Rows 1 and
			// 2 are requested only when getChildrenCount gives 3 rows.
			final AnalogSensor thisSensor = analogSensors.get(groupPosition - sensorSectionOffset);
			if (childPosition == 0) {
				titleText.setText(thisActivity.getString(R.string.name_title));
				valueText.setText(thisSensor.alias);
				// The name can be edited only when configuration is allowed, the unit has input
				// names, and the unit is not a WeatherTrac unit.
				if (thisUnit.allowsConfig()
						&& (thisUnit.hasInputNames && (thisUnit.unitType != RenraRenApplication.unitTypeNumber.WEATHER_TRAC_UNIT_TYPE))) {
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							showAliasDialog(thisSensor);
						}
					});
				}
			} else if (childPosition == 1) {
				titleText.setText(thisActivity.getString(R.string.low_trigger_title));
				valueText.setText(thisSensor.getTriggerDisplayString(thisActivity, true));
				// On a WeatherTrac unit only input 1 has editable triggers; on other unit types
				// every analog input does. The high trigger row below uses the same rule and opens
				// the same two-field dialog.
				if (thisUnit.allowsConfig()
						&& ((thisUnit.unitType != RenraRenApplication.unitTypeNumber.WEATHER_TRAC_UNIT_TYPE) || (thisSensor.inputNum == 1))) {
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							showTriggerValuesDialog(thisSensor);
						}
					});
				}
			} else if (childPosition == 2) {
				titleText.setText(thisActivity.getString(R.string.high_trigger_title));
				valueText.setText(thisSensor.getTriggerDisplayString(thisActivity, false));
				if (thisUnit.allowsConfig()
						&& ((thisUnit.unitType != RenraRenApplication.unitTypeNumber.WEATHER_TRAC_UNIT_TYPE) || (thisSensor.inputNum == 1))) {
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							showTriggerValuesDialog(thisSensor);
						}
					});
				}
			}

		} else if (groupPosition < sensorSectionOffset + analogSensors.size()
				+ digitalSensors.size()) {
			// Digital groups come after all analog groups, so both the offset and the analog count
			// are subtracted to get the list index.
			final DigitalSensor thisSensor = digitalSensors.get(groupPosition - sensorSectionOffset
					- analogSensors.size());

			if (childPosition == 0) {
				titleText.setText(thisActivity.getString(R.string.name_title));
				valueText.setText(thisSensor.alias);
				// On a WeatherTrac unit only digital inputs 1 and 2 can be renamed, and the unit
				// must still have input names.
				if (thisUnit.allowsConfig()
						&& (thisUnit.hasInputNames && ((thisUnit.unitType != RenraRenApplication.unitTypeNumber.WEATHER_TRAC_UNIT_TYPE)
								|| (thisSensor.inputNum == 1) || (thisSensor.inputNum == 2)))) {
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							showAliasDialog(thisSensor);
						}
					});
				}
			}

		}

		return view;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// Rows per group: General 2; Links one per link, or 1 for the placeholder. An analog
		// sensor has 1 row on a pivot point unit or when it uses no triggers, and 3 otherwise. A
		// digital sensor has 1. Any other position gets 0.
		int rows = 0;

		if (groupPosition == generalSection) {
			rows = 2;
		} else if (groupPosition == linksSection) {
			ValleyPumpController vpc = (ValleyPumpController) tempUnit;
			if (vpc.irrigationLinks.size() > 0) {
				rows = vpc.irrigationLinks.size();
			} else {
				rows = 1;
			}
		} else if (groupPosition < sensorSectionOffset + analogSensors.size()) {
			AnalogSensor thisSensor = analogSensors.get(groupPosition - sensorSectionOffset);
			if (thisUnit.unitType == RenraRenApplication.unitTypeNumber.PIVOT_POINT_UNIT_TYPE) {
				rows = 1;
			} else {
				if (thisSensor.usesTriggers()) {
					rows = 3;
				} else {
					rows = 1;
				}
			}
		} else if (groupPosition < sensorSectionOffset + analogSensors.size()
				+ digitalSensors.size()) {
			rows = 1;
		}

		return rows;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getGroup(int)
	 */
	@Override
	public Object getGroup(int groupPosition) {

		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getGroupCount()
	 */
	@Override
	public int getGroupCount() {

		// Example: a valley pump controller with three analog sensors and one digital sensor has 2
		// + 3 + 1 = 6 groups.
		return sensorSectionOffset + analogSensors.size() + digitalSensors.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getGroupId(int)
	 */
	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean,
	 * android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		View view = null;
		TextView groupLabel = null;
		ImageButton configButton = null;
		// A recycled row is reused as is. Only a newly inflated tablet row gets the hidden side
		// buttons and the tighter margins, and a recycled row keeps whatever layout it was
		// inflated with. Both layouts are expected to provide text_label and image_button.
		if (convertView == null) {
			LayoutInflater inflater = thisActivity.getLayoutInflater();

			if (thisActivity.getResources().getBoolean(R.bool.isTablet)) {
				view = inflater.inflate(R.layout.list_item_group_underlined_2_view_button, parent,
						false);
				// hide unused buttons on the tablet version
				((ImageButton) view.findViewById(R.id.left_image_button))
						.setVisibility(View.GONE);
				((ImageButton) view.findViewById(R.id.center_image_button))
						.setVisibility(View.GONE);

				// adjust the margins on the labels and baseline bar to closer
				// the separation
				// between the image button and label
				int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
						thisActivity.getResources().getDisplayMetrics());

				ViewGroup.MarginLayoutParams params = null;
				configButton = (ImageButton) view.findViewById(R.id.image_button);
				params = (ViewGroup.MarginLayoutParams) configButton.getLayoutParams();
				params.rightMargin = margin;

				groupLabel = (TextView) view.findViewById(R.id.text_label);
				params = (ViewGroup.MarginLayoutParams) groupLabel.getLayoutParams();
				params.leftMargin = margin;

				View baselineBarView = view.findViewById(R.id.baseline_bar_view);
				params = (ViewGroup.MarginLayoutParams) baselineBarView.getLayoutParams();
				params.setMargins(margin, 0, margin, 0);

			} else {
				view = inflater.inflate(R.layout.list_item_group_view_button, parent, false);
				groupLabel = (TextView) view.findViewById(R.id.text_label);
				configButton = (ImageButton) view.findViewById(R.id.image_button);
			}

		} else {
			view = convertView;
			groupLabel = (TextView) view.findViewById(R.id.text_label);
			configButton = (ImageButton) view.findViewById(R.id.image_button);
		}

		if (groupPosition == generalSection) {
			// get the general Label
			groupLabel.setText(thisActivity.getString(R.string.general_title));
		} else if (groupPosition == linksSection) {
			// get the link label
			groupLabel.setText(thisActivity.getString(R.string.irrigation_links_title));
		} else if (groupPosition < sensorSectionOffset + analogSensors.size()) {
			AnalogSensor thisSensor = analogSensors.get(groupPosition - sensorSectionOffset);
			// The label uses the sensor's inputNum rather than the group position, so skipped NONE
			// inputs leave gaps in the numbering, for example "1", "3", "4".
			groupLabel.setText(thisActivity.getString(R.string.analog_title) + " "
					+ thisSensor.inputNum + " - " + thisSensor.getDisplayString(thisActivity));
		} else if (groupPosition < sensorSectionOffset + analogSensors.size()
				+ digitalSensors.size()) {
			DigitalSensor thisSensor = digitalSensors.get(groupPosition - sensorSectionOffset
					- analogSensors.size());
			groupLabel.setText(thisActivity.getString(R.string.digital_title) + " "
					+ thisSensor.inputNum + " - " + thisSensor.getDisplayString(thisActivity));
		}

		// The button is hidden first on every call, so a recycled row that last showed the Links
		// group does not keep its plus button.
		configButton.setVisibility(View.GONE);
		if (groupPosition == linksSection) {
			ValleyPumpController vpc = (ValleyPumpController) tempUnit;
			// Adding is offered while there are fewer than 4 links, or without that limit on
			// enhanced or pro controllers. Example: a controller with 4 links that is neither
			// enhanced nor pro shows no plus button.
			if ((thisUnit.allowsConfig())
					&& ((vpc.irrigationLinks.size() < 4) || vpc.isEnhanced() || vpc.isPro())) {

				configButton.setImageDrawable(thisActivity.getResources().getDrawable(
						R.drawable.config_plus));
				configButton.setVisibility(View.VISIBLE);
				configButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View clickedView) {
						(((MainConfigActivity) thisActivity)).presentIrrigationLinkActivity(null);
					}
				});
			}
		}

		return view;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#hasStableIds()
	 */
	@Override
	public boolean hasStableIds() {

		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		// No child can be selected; row clicks are handled by the listeners set on each row view
		// in getChildView.
		return false;
	}

	@Override
	public void notifyUnitChanged() {
		// The current unit is fetched again from the application state. The rebuilt lists replace
		// the old sensor entries, so edits made to the previous entries are no longer shown.
		RenraRenApplication appState = ((RenraRenApplication) thisActivity.getApplication());
		thisUnit = appState.getCurrentUnit();

		// Refresh the array of sensors
		createSensorArrays();

		// The superclass method is called so that this class's own override, if any, is bypassed.
		super.notifyDataSetChanged();
	}

	/**
	 * Renames the unit by writing into tempUnit.alias, which the General name row reads. The
	 * current alias is shown as the hint, not as prefilled text.
	 */
	public void showNameDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity,
				R.style.agsense_alert_dialog_style);
		builder.setInverseBackgroundForced(true);
		LayoutInflater inflater = thisActivity.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
		builder.setTitle(thisActivity.getString(R.string.name_title));

		TextView messageTextView = (TextView) dialogView.findViewById(R.id.pressureLabel);
		final TextView inputLabelTextView = (TextView) dialogView.findViewById(R.id.textView10);
		final EditText inputEditText = (EditText) dialogView.findViewById(R.id.editText1);
		TextView inputTrailingLabelTextView = (TextView) dialogView.findViewById(R.id.textVie12);
		messageTextView.setText(thisActivity.getString(R.string.enter_name_message));

		inputLabelTextView.setText(thisActivity.getString(R.string.name_title));
		inputEditText.setHint(tempUnit.alias);
		inputTrailingLabelTextView.setText("");

		// visible text input without suggestions
		int inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		inputEditText.setInputType(inputType);

		builder.setPositiveButton(thisActivity.getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						// An empty entry leaves the alias unchanged, but the list is still
						// refreshed.
						if ((inputEditText.getText().toString() != null)
								&& !inputEditText.getText().toString().equals("")) {
							tempUnit.alias = inputEditText.getText().toString();
						}
						notifyDataSetChanged();
					}

				});

		builder.setNegativeButton(thisActivity.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						// just remove the dialog
					}

				});

		builder.setView(dialogView);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * The sensor passed in is an entry from analogSensors or digitalSensors, so the new alias is
	 * written to that entry and shown in its name row after the refresh.
	 */
	public void showAliasDialog(final Sensor thisSensor) {

		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity,
				R.style.agsense_alert_dialog_style);
		builder.setInverseBackgroundForced(true);
		LayoutInflater inflater = thisActivity.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
		builder.setTitle(thisActivity.getString(R.string.edit_sensor_name_title));

		TextView messageTextView = (TextView) dialogView.findViewById(R.id.pressureLabel);
		final TextView inputLabelTextView = (TextView) dialogView.findViewById(R.id.textView10);
		final EditText inputEditText = (EditText) dialogView.findViewById(R.id.editText1);
		TextView inputTrailingLabelTextView = (TextView) dialogView.findViewById(R.id.textVie12);
		messageTextView.setText(thisActivity
				.getString(R.string.edit_sensor_name_message, thisSensor.alias));

		inputLabelTextView.setText(thisActivity.getString(R.string.name_title));
		inputEditText.setHint(thisSensor.alias);
		inputTrailingLabelTextView.setText("");

		// visible text input without suggestions
		int inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		inputEditText.setInputType(inputType);

		builder.setPositiveButton(thisActivity.getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						String input = inputEditText.getText().toString();
						// Blank input keeps the old alias, so a sensor name cannot be cleared this
						// way.
						if ((input != null) && !input.equals("")) {
							thisSensor.alias = input;
						}
						notifyDataSetChanged();
					}
				});

		builder.setNegativeButton(thisActivity.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						// just remove the dialog
					}

				});

		builder.setView(dialogView);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void showTriggerValuesDialog(final AnalogSensor thisSensor) {
		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity,
				R.style.agsense_alert_dialog_style);
		builder.setInverseBackgroundForced(true);
		LayoutInflater inflater = thisActivity.getLayoutInflater();
		// Uses the two-field layout: the first field is the low trigger and the second is the high
		// trigger. The current values are shown only as hints.
		View dialogView = inflater.inflate(R.layout.dialog_two_text_inputs, null);
		builder.setTitle(thisActivity.getString(R.string.edit_triggers_title));

		TextView messageTextView = (TextView) dialogView.findViewById(R.id.pressureLabel);
		final TextView lowLabelTextView = (TextView) dialogView.findViewById(R.id.textView10);
		final EditText lowEditText = (EditText) dialogView.findViewById(R.id.editText1);
		TextView endgunLabelTextView = (TextView) dialogView.findViewById(R.id.endgunLabel);
		final EditText highEditText = (EditText) dialogView.findViewById(R.id.editText2);
		TextView trailingLabelTextView = (TextView) dialogView.findViewById(R.id.textVie12);

		lowEditText.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		highEditText.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);

		messageTextView.setText(thisActivity.getString(R.string.edit_triggers_message,
				thisSensor.alias));
		lowLabelTextView.setText(thisActivity.getString(R.string.low_trigger_title));
		lowEditText.setHint(thisSensor.getTriggerDisplayString(thisActivity, true));
		endgunLabelTextView.setText(thisActivity.getString(R.string.high_trigger_title));
		highEditText.setHint(thisSensor.getTriggerDisplayString(thisActivity, false));
		trailingLabelTextView.setText("");

		// A positive button must be registered so that getButton can return it after show. This
		// do-nothing listener is replaced in onShow.
		builder.setPositiveButton(thisActivity.getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});

		builder.setNegativeButton(thisActivity.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						// just remove the dialog
					}

				});

		builder.setView(dialogView);

		final AlertDialog alert = builder.create();

		// replace the positive button handler so the dialog only closes after valid input
		alert.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(final DialogInterface dialog) {

				// getButton can return the button only once the dialog is showing, which is why
				// the listener is swapped inside onShow. The replacement listener does not dismiss
				// the dialog by itself, so the dialog closes only through alert.dismiss().
				Button b = alert.getButton(DialogInterface.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						try {
							String lowInput = lowEditText.getText().toString();
							String highInput = highEditText.getText().toString();

							// A blank field leaves that trigger unchanged, so the user can update
							// just one side.
							if ((lowInput != null) && !lowInput.equals("")) {
								double lowTriggerInput = 0;
								// get the new trigger value for the low
								// input
								try {
									// The default-locale NumberFormat accepts local separators and
									// parses only the leading number. For example, "12.5abc" gives
									// 12.5 in an English locale, and text with no leading number
									// gives 0 through the ParseException branch.
									lowTriggerInput = NumberFormat.getInstance()
											.parse(lowEditText.getText().toString()).doubleValue();
								} catch (ParseException e) {
									lowTriggerInput = 0;
								}
								
								// enforce the minimum
								if (lowTriggerInput < 0) {
									lowTriggerInput = 0;
								}
								
								// The low trigger is stored before the high field is parsed. If
								// anything later throws, the low value has already been applied.
								thisSensor.setTriggerValue(lowTriggerInput, true);
							}

							if ((highInput != null) && !highInput.equals("")) {
								double highTriggerInput = 0;
								// get the new trigger value for the high
								// input
								try {
									highTriggerInput = NumberFormat.getInstance()
											.parse(highEditText.getText().toString()).doubleValue();
								} catch (ParseException e) {
									highTriggerInput = 0;
								}
								
								// enforce the minimum
								if (highTriggerInput < 0) {
									highTriggerInput = 0;

								}
								
								// The high value goes through the same parse, fallback to 0, and
								// clamp to 0 as the low value.
								thisSensor.setTriggerValue(highTriggerInput, false);
							}

							notifyDataSetChanged();
							// Dismissing only after both fields are handled means that if the
							// catch below runs, the dialog stays open for another try.
							alert.dismiss();

						} catch (NumberFormatException ne) {
							Toast.makeText(thisActivity.getApplicationContext(),
									thisActivity.getString(R.string.try_again_message),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});

		alert.show();		
	}

	/**
	 * Edits the allowed pressure variance of tempUnit. Unlike the trigger dialog, it keeps the
	 * standard positive button, so the dialog closes even when the input is replaced by 0.
	 */
	public void showVarianceDialog() {
		final ValleyPumpController vpc = (ValleyPumpController) tempUnit;
		// The hint has no decimal places and uses grouping separators: 1234.6 is shown as "1,235".
		DecimalFormat pressFormatter = new DecimalFormat("#,##0");
		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity,
				R.style.agsense_alert_dialog_style);
		builder.setInverseBackgroundForced(true);
		LayoutInflater inflater = thisActivity.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
		builder.setTitle(R.string.edit_variance_title);

		TextView messageTextView = (TextView) dialogView.findViewById(R.id.pressureLabel);
		final TextView inputLabelTextView = (TextView) dialogView.findViewById(R.id.textView10);
		final EditText inputEditText = (EditText) dialogView.findViewById(R.id.editText1);
		TextView inputTrailingLabelTextView = (TextView) dialogView.findViewById(R.id.textVie12);

		messageTextView.setText(R.string.enter_variance_message);
		inputLabelTextView.setText(R.string.variance_title);
		inputEditText.setHint(pressFormatter.format(RenraRenApplication
				.convertPressureForCurrentUnitSystem(vpc.variance,
						thisUnit.shouldDisplayMetricUnits())));
		inputTrailingLabelTextView.setText("");

		inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);

		builder.setPositiveButton(thisActivity.getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						String input = inputEditText.getText().toString();

						// Blank input leaves the variance unchanged. Unparseable input becomes 0,
						// and negative values are clamped to 0.
						if ((input != null) && !input.equals("")) {
							double variance = 0;
							try {
								variance = NumberFormat.getInstance()
										.parse(inputEditText.getText().toString()).doubleValue();
							} catch (ParseException e) {
								variance = 0;
							}
							if (variance < 0) {
								variance = 0;
							}
							((ValleyPumpController) tempUnit).setVariance(variance);
						}
						notifyDataSetChanged();
					}
				});

		builder.setNegativeButton(thisActivity.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						// just remove the dialog
					}

				});

		builder.setView(dialogView);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Only rows of the Links group on a valley pump controller can be deleted; child is the index
	 * into irrigationLinks. Any other group just triggers a refresh.
	 */
	public void deleteItem(int group, int child) {
		if ((group == linksSection) && tempUnit.isValleyPumpController()) {
			ValleyPumpController vpc = (ValleyPumpController) tempUnit;
			// Removing an entry shifts later links down by one, so link row positions taken before
			// this call are no longer valid.
			vpc.irrigationLinks.remove(child);
		}
		notifyDataSetChanged();
	}
}
