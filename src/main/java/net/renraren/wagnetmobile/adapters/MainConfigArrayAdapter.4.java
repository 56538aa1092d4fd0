package net.renraren.wagnetmobile.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.AnalogSensor;
import net.renraren.wagnetmobile.dataobjects.DigitalSensor;
import net.renraren.wagnetmobile.dataobjects.FlowMeter;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class MainConfigArrayAdapter extends BaseExpandableListAdapter {
	/**
	 * Static and shared by all instances. It must be set before any show method runs, because
	 * every dialog is built from it.
	 */
	public static Activity thisActivity;
	/**
	 * The unit being edited. Confirmed dialogs write their results here and then refresh the list.
	 */
	public Unit tempUnit;

	
	public void showFlowOptionsDialog(final FlowMeter thisSensor, final int section) {
		// inputNum is 1-based, so input N is stored at slot N - 1 of the unit's digitalSensors
		// array.
		final DigitalSensor sensor = this.tempUnit.digitalSensors[thisSensor.inputNum - 1];

		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
		builder.setInverseBackgroundForced(true);
		builder.setTitle(thisSensor.getOptionsTitleForSection(section + 1));
		
		// Options are shown as a chain of dialogs, one per section, with section running from 0 to
		// getNumOptionsSections() - 1. The FlowMeter methods take 1-based section numbers, hence
		// section + 1. For Seametrics and McCrometer every section but the last is a pick-list,
		// and the last section falls to the yes/no branch below.
		if ((thisSensor.flowType == RenraRenApplication.flowMeterType.FLOW_SEAMETRICS || thisSensor.flowType == RenraRenApplication.flowMeterType.FLOW_MCCROMETER) && section < thisSensor.getNumOptionsSections() - 1) {
			CharSequence[] items = thisSensor.getOptionalValueDisplayArrayForSection(section + 1);
			int selectedIndex = 0;
			
			//determine which item should be selected already.
			FlowMeter sensorFlowMeter = thisSensor;
			
			// Preselect from the stored sensor only when it has the same flow type. Otherwise its
			// optionalValues would not line up, so thisSensor's own values are used.
			if (sensor instanceof FlowMeter && ((FlowMeter) sensor).flowType == thisSensor.flowType) {
				sensorFlowMeter = (FlowMeter) sensor;
			}
			
			if (sensorFlowMeter.flowType == RenraRenApplication.flowMeterType.FLOW_SEAMETRICS)  {
				for (int i = 0; i < items.length; i++) {
					// Item labels are reduced to their digits and dots before comparing. For
					// example, a label of "10 gal" compares as 10.
					if (Integer.parseInt(((String)items[i]).replaceAll("[^0-9.]", "")) == (Integer)sensorFlowMeter.optionalValues[0]) {
						selectedIndex = i;
					}
				}
			} else if (sensorFlowMeter.flowType == RenraRenApplication.flowMeterType.FLOW_MCCROMETER) {				
				if (section == 0) {										
					for (int i = 0; i < items.length; i++) {
						String currentValue = ((String)items[i]).replaceAll("[^0-9.]", "");
						// optionalValues[0] may hold an Integer or another number type, so the
						// comparison is done as int or as double to match.
						if (sensorFlowMeter.optionalValues[0] instanceof Integer
								? Integer.parseInt(currentValue) == (Integer)sensorFlowMeter.optionalValues[0]
								: Double.parseDouble(currentValue) == Double.parseDouble(sensorFlowMeter.optionalValues[0].toString())) {
							selectedIndex = i;
						}
					}
				} else if (section == 1) {							
					for (int i = 0; i < items.length; i++) {
						// Section 1 stores a 1-based position rather than a value, so item i
						// matches a stored value of i + 1.
						if (sensorFlowMeter.optionalValues[1] instanceof Integer
								? i + 1 == (Integer)sensorFlowMeter.optionalValues[1]
								: i + 1 == Double.parseDouble(sensorFlowMeter.optionalValues[1].toString())) {
							selectedIndex = i;
						}
					}
				}
			}

			// The listener is empty because the choice is read from the list view when OK is
			// pressed.
			builder.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
				}
			});

			builder.setPositiveButton(this.thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					
					AlertDialog alert = (AlertDialog)dialog;
					int checkedItemPosition = alert.getListView().getCheckedItemPosition();
					if (thisSensor.flowType == RenraRenApplication.flowMeterType.FLOW_SEAMETRICS) {												
						int selectedChoice = Integer.parseInt(((String)items[checkedItemPosition]).replaceAll("[^0-9.]", ""));
						thisSensor.optionalValues[0] = selectedChoice;
						
					} else if (thisSensor.flowType == RenraRenApplication.flowMeterType.FLOW_MCCROMETER) {
						if (section == 0) {
							int selectedChoice = Integer.parseInt(((String)items[checkedItemPosition]).replaceAll("[^0-9.]", ""));							
							thisSensor.optionalValues[0] = selectedChoice;							
						} else if (section == 1) {
							thisSensor.optionalValues[1] = checkedItemPosition + 1;
						}
					}
										
					// Each OK writes into thisSensor and opens the next section. The unit's slot
					// is replaced only after the last section is confirmed.
					if (section < thisSensor.getNumOptionsSections() - 1) {
						showFlowOptionsDialog(thisSensor, section + 1);
					} else {
						tempUnit.digitalSensors[thisSensor.inputNum - 1] = thisSensor;
						//Finished!
						notifyDataSetChanged();
					}
				}

			});

			builder.setNegativeButton(this.thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});

			AlertDialog alert = builder.create();
			alert.show();


		} else if (thisSensor.flowType != RenraRenApplication.flowMeterType.FLOW_SEAMETRICS && thisSensor.flowType != RenraRenApplication.flowMeterType.FLOW_MCCROMETER && section == 0) {
			
			final CharSequence[] displayArray = thisSensor.getOptionalValueDisplayArrayForSection(section + 1);
			LinearLayout editLayout = new LinearLayout(this.thisActivity);
			editLayout.setOrientation(LinearLayout.VERTICAL);
			editLayout.setGravity(Gravity.CENTER_HORIZONTAL);

			TextView instructionsView = new TextView(this.thisActivity);
			instructionsView.setPadding(10, 10, 10, 10);
			instructionsView.setGravity(Gravity.CENTER);
			instructionsView.setText(thisSensor.getOptionsInstructions());

			final EditText valueInput = new EditText(thisActivity);
			valueInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			DecimalFormat df = new DecimalFormat("#,##0.0");
			// "#,##0.0" shows one decimal and grouping, so 0 becomes "0.0" and 1234.5 becomes
			// "1,234.5".
			String placeholderText = df.format(0L);

			if (sensor instanceof FlowMeter && ((FlowMeter) sensor).flowType == thisSensor.flowType) {
				FlowMeter digitalSensor = (FlowMeter)sensor;
				// For these flow types a stored optionalValues[0] must be a Double, or this cast
				// throws.
				placeholderText = df.format((Double)digitalSensor.optionalValues[0]);
			}

			valueInput.setHint(placeholderText);

			TextView unitView = new TextView(this.thisActivity);
			unitView.setText(displayArray[0]);
			unitView.setPadding(10, 0, 0, 5);
			editLayout.addView(instructionsView);
			editLayout.addView(unitView);
			editLayout.addView(valueInput);


			builder.setView(editLayout);
			// This empty listener only makes the button exist. The real handler is attached in
			// onShow so that a click does not close the dialog by itself.
			builder.setPositiveButton(this.thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {

				}

			});

			builder.setNegativeButton(this.thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});

			final AlertDialog alert = builder.create();

			// Releases the views when the dialog closes by any path, including cancel and back.
			alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					//remove our layout
					editLayout.removeAllViews();
				}
			});

			alert.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					// getButton only returns the button after the dialog is shown, which is why
					// the handler is attached here.
					Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
					b.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							//check to see if they really provided a value.


							try {
								//Keep only characters matching the regular expression
								//All digits and the decimal separator are allowed
								String digitsOnly = valueInput.getText().toString().replaceAll("[^\\d.]", "");

								double enteredValue = 0;

								// With nothing typed, the hint is parsed back. In a locale that
								// groups with commas, "1,234.5" gives 1234.5.
								if (digitsOnly == null || digitsOnly.equals("")) {
									try {
										//If there are no digits within the entered value,
										//then use the "hint" as the value.
										enteredValue = NumberFormat.getInstance().parse(valueInput.getHint().toString()).doubleValue();
									} catch (ParseException e) {
									}
								} else {
									try {
										enteredValue = NumberFormat.getInstance().parse(valueInput.getText().toString()).doubleValue();
									} catch (ParseException e) {
									}
								}	                    		

								// Negative results are stored as 0. Unparsable text also leaves 0,
								// because ParseException is swallowed.
								if (enteredValue < 0) {
									enteredValue = 0;
								}


								if (thisSensor.optionalValues.length > 0) {
									thisSensor.optionalValues[0]= enteredValue;
								}

								// Views are cleared and the dialog dismissed before the next
								// section's dialog may be opened.
								editLayout.removeAllViews();
								alert.dismiss();

								//Go through the options sections (if multiple) 
								if (section < thisSensor.getNumOptionsSections() - 1) {
									showFlowOptionsDialog(thisSensor, section + 1);
								} else {
									tempUnit.digitalSensors[thisSensor.inputNum - 1] = thisSensor;
									//Finished!
									notifyDataSetChanged();
								}
							} catch(NumberFormatException e) {
								Toast toast = Toast.makeText(thisActivity.getApplicationContext(), thisActivity.getString(R.string.check_values_message), Toast.LENGTH_SHORT);
								toast.show();
							} 

						}
					});
				}
			});
			alert.show();
		} else {
			// This is the count-pulses question. Its answer is kept as a Boolean in the last slot
			// of optionalValues.
			CharSequence[] items = {this.thisActivity.getString(R.string.yes), this.thisActivity.getString(R.string.no)};
			int selectedIndex = 0;

			FlowMeter sensorFlowMeter = thisSensor;	
			//Use the stored sensor's values only when it has the same flow type.
			if (sensor instanceof FlowMeter && ((FlowMeter) sensor).flowType == thisSensor.flowType) {
				sensorFlowMeter = (FlowMeter) sensor;
			}

			// If the last slot does not hold a Boolean yet, "No" is preselected.
			if (sensorFlowMeter.optionalValues[sensorFlowMeter.optionalValues.length - 1] instanceof Boolean) {
				boolean isCounting = (Boolean)sensorFlowMeter.optionalValues[sensorFlowMeter.optionalValues.length - 1];
				if (isCounting) {
					selectedIndex = 0;
				} else {
					selectedIndex = 1; 
				}
			} else {
				selectedIndex = 1;
			}

			AlertDialog.Builder optionsBuilder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
			optionsBuilder.setInverseBackgroundForced(true);
			optionsBuilder.setTitle(thisActivity.getString(R.string.count_pulses_title));

			optionsBuilder.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});

			optionsBuilder.setPositiveButton(this.thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					AlertDialog alert = (AlertDialog)dialog;
					int checkedItemPosition = alert.getListView().getCheckedItemPosition();
					// Position 0 is "Yes" and any other position is "No", matching the order of
					// items.
					if (checkedItemPosition == 0) {

						//If Yes is checked, ensure that the counting setting is set to true
						thisSensor.optionalValues[thisSensor.optionalValues.length - 1] = true;						
					} else {

						thisSensor.optionalValues[thisSensor.optionalValues.length - 1] = false;
					}

					tempUnit.digitalSensors[thisSensor.inputNum - 1] = thisSensor;
					//Finished!
					notifyDataSetChanged();


				}
			});

			optionsBuilder.setNegativeButton(this.thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});

			AlertDialog optionsDialog = optionsBuilder.create();
			optionsDialog.show();						
		} 
	}

		
	public void showRelayNameDialog() {
		AlertDialog.Builder editRelayNameBuilder = new AlertDialog.Builder(this.thisActivity, R.style.agsense_alert_dialog_style);
		editRelayNameBuilder.setInverseBackgroundForced(true);
		LayoutInflater inflater = this.thisActivity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_one_text_input, null);

		//set the title
		String title = this.thisActivity.getString(R.string.edit_relay_2_name_title);
		editRelayNameBuilder.setTitle(title);


		TextView pressureLabel = (TextView)layout.findViewById(R.id.pressureLabel);
		TextView nameTextView = (TextView)layout.findViewById(R.id.textView10);
		final EditText nameView = (EditText)layout.findViewById(R.id.editText1);		
		TextView namePlaceholder = (TextView)layout.findViewById(R.id.textVie12);

		pressureLabel.setText(this.thisActivity.getString(R.string.edit_relay_2_name_message));
		nameTextView.setText(this.thisActivity.getString(R.string.name_title));
		
		nameView.setHint(this.tempUnit.relay2.alias);
		nameView.setText("");
		namePlaceholder.setText("");
		// The visible-password variation together with no-suggestions keeps the keyboard from
		// autocorrecting the name.
		nameView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		
		editRelayNameBuilder.setPositiveButton(this.thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				String relay2_name = null;
				
				// An empty entry keeps the current alias, which is shown as the hint.
				if (nameView.getText().toString() != null && !nameView.getText().toString().isEmpty()) {

	                relay2_name = nameView.getText().toString(); 
				} else {
	                relay2_name = nameView.getHint().toString();
				}
				
				// Any confirmed rename also sets the relay's control type to "other".
				tempUnit.relay2.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
				tempUnit.relay2.alias = relay2_name; 
				//Finished!
				notifyDataSetChanged();
				
			}
		});

		editRelayNameBuilder.setNegativeButton(this.thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});

		
		editRelayNameBuilder.setView(layout);				
		
		editRelayNameBuilder.create().show();
	}
	
	public void showDatePickerAlert() {
        // tempUnit must be a PivotController here, or this cast throws.
        PivotController thisPivotController = (PivotController) this.tempUnit;

        AlertDialog.Builder yearStartDialogBuilder = new AlertDialog.Builder(this.thisActivity, R.style.agsense_alert_dialog_style);
        LayoutInflater inflater = this.thisActivity.getLayoutInflater();
        
        yearStartDialogBuilder.setTitle(this.thisActivity.getString(R.string.year_start_date_title));
        
        View view = inflater.inflate(R.layout.dialog_date_picker, null);
        DatePicker yearStartDatePicker = (DatePicker) view.findViewById(R.id.datePicker1);
        
        TextView yearStartMessageTextView = (TextView)view.findViewById(R.id.textView1);
        
        yearStartMessageTextView.setText(this.thisActivity.getString(R.string.year_start_date_message));
        
        
        Calendar yearStartCalendar = Calendar.getInstance();
        
        // The year is taken from the current date in the default time zone. Only the stored date's
        // month and day are carried into it.
        int year = yearStartCalendar.get(Calendar.YEAR);
        
        yearStartCalendar.setTimeZone(thisPivotController.timezone);
        yearStartCalendar.setTime(thisPivotController.yearStartDate);
        yearStartCalendar.set(Calendar.YEAR, year);
        yearStartDatePicker.updateDate(yearStartCalendar.get(Calendar.YEAR), yearStartCalendar.get(Calendar.MONTH), yearStartCalendar.get(Calendar.DAY_OF_MONTH));
        
        
        // The picker is limited to January 1 through December 31 of the current year, so only a
        // month and day can be chosen.
        Calendar minCalendar = Calendar.getInstance();
        minCalendar.setTimeZone(thisPivotController.timezone);
        minCalendar.set(Calendar.MONTH, Calendar.JANUARY);
        minCalendar.set(Calendar.DATE, 1);
        
        Calendar maxCalendar = Calendar.getInstance();
        maxCalendar.setTimeZone(thisPivotController.timezone);
        maxCalendar.set(Calendar.MONTH, Calendar.DECEMBER);
        maxCalendar.set(Calendar.DATE, 31);
        
        yearStartDatePicker.setMinDate(minCalendar.getTimeInMillis());
        yearStartDatePicker.setMaxDate(maxCalendar.getTimeInMillis());
        
        yearStartDialogBuilder.setPositiveButton(this.thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				
				// Only year, month and day are set, so the stored date keeps the current time of
				// day in the controller's time zone.
				Calendar yearStartCalendar = Calendar.getInstance();
                yearStartCalendar.setTimeZone(thisPivotController.timezone );
                
                yearStartCalendar.set(Calendar.YEAR, yearStartDatePicker.getYear());
                
                yearStartCalendar.set(Calendar.MONTH, yearStartDatePicker.getMonth());
                yearStartCalendar.set(Calendar.DATE, yearStartDatePicker.getDayOfMonth());
                
                thisPivotController.yearStartDate = yearStartCalendar.getTime();
                
                //Finished!
                notifyDataSetChanged();
				
			}
		});
        
        yearStartDialogBuilder.setNegativeButton(this.thisActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});

        
        yearStartDialogBuilder.setView(view);
        
        yearStartDialogBuilder.create().show();

	}
	
	public void showTriggerValuesDialog(final AnalogSensor thisSensor) {
		AlertDialog.Builder editTriggersBuilder = new AlertDialog.Builder(this.thisActivity, R.style.agsense_alert_dialog_style);
		String message = this.thisActivity.getString(R.string.edit_triggers_message, thisSensor.alias);


		//set the title
		String title = this.thisActivity.getString(R.string.edit_triggers_title);
		editTriggersBuilder.setTitle(title);

		LinearLayout editLayout = new LinearLayout(this.thisActivity);
		editLayout.setOrientation(LinearLayout.VERTICAL);
		editLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		TextView instructions = new TextView(this.thisActivity);
		instructions.setPadding(10, 10, 10, 10);
		instructions.setGravity(Gravity.CENTER);
		instructions.setText(message);

		//set up the low trigger information
		final EditText lowTrigger = new EditText(thisActivity);
		//set up the high trigger information
		final EditText highTrigger = new EditText(thisActivity);

		// Signed input is accepted by the keyboard, but negative triggers are stored as 0 below.
		lowTrigger.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		highTrigger.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

		String lowTriggerHint = thisSensor.getTriggerDisplayString(this.thisActivity, true);
		String highTriggerHint = thisSensor.getTriggerDisplayString(this.thisActivity, false);

		lowTrigger.setHint(lowTriggerHint);
		highTrigger.setHint(highTriggerHint);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 0, 10, 0);

		//label
		TextView lowLabel = new TextView(this.thisActivity);
		lowLabel.setText(this.thisActivity.getString(R.string.low_trigger_title));
		lowLabel.setPadding(10, 0, 0, 5);
		editLayout.addView(instructions);
		editLayout.addView(lowLabel);
		editLayout.addView(lowTrigger, params);

		//label
		TextView highLabel = new TextView(this.thisActivity);
		highLabel.setText(this.thisActivity.getString(R.string.high_trigger_title));
		highLabel.setPadding(10, 0, 0, 5);
		editLayout.addView(highLabel);
		editLayout.addView(highTrigger);

		editTriggersBuilder.setView(editLayout);


		editTriggersBuilder.setPositiveButton(this.thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {

			}
		});

		editTriggersBuilder.setNegativeButton(this.thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});



		final AlertDialog alert = editTriggersBuilder.create();

		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				//remove our layout
				editLayout.removeAllViews();
			}
		});

		alert.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						//check to see if they really provided a value.
						try {
							String lowTriggerString = lowTrigger.getText().toString(); 
							String highTriggerString = highTrigger.getText().toString();

							// A blank field leaves that trigger unchanged, so either trigger can
							// be edited alone.
							if (lowTriggerString != null && !lowTriggerString.equals("")) {

								double enteredValue = 0;
								try {
									enteredValue = NumberFormat.getInstance().parse(lowTrigger.getText().toString()).doubleValue();
								} catch (ParseException e) {
								}

								if (enteredValue < 0) {
									enteredValue = 0;
								}


								thisSensor.setTriggerValue(enteredValue, true);
							} 

							if (highTriggerString != null && !highTriggerString.equals("")) {
								double enteredValue = 0;
								try {
									enteredValue = NumberFormat.getInstance().parse(highTrigger.getText().toString()).doubleValue();
								} catch (ParseException e) {
								}

								if (enteredValue < 0) {
									enteredValue = 0;
								}

								thisSensor.setTriggerValue(enteredValue, false);
							} 

							// analogSensors is indexed from 0 while inputNum starts at 1.
							tempUnit.analogSensors[thisSensor.inputNum - 1] = thisSensor;
							//Finished!
							notifyDataSetChanged();

							editLayout.removeAllViews();
							alert.dismiss();
						} catch (NumberFormatException e) {
							Toast toast = Toast.makeText(thisActivity.getApplicationContext(), thisActivity.getString(R.string.try_again_message), Toast.LENGTH_SHORT);
							toast.show();
						}

					}
				});
			}
		});


		alert.show();


	}

	//Click listener that remembers the index of the selected entry.
	private class SelectionListener implements View.OnClickListener {
		/**
		 * Holds the index this listener was created for.
		 */
		public int _selectionIndex; 

		public SelectionListener(int selectionIndex) {
			_selectionIndex = selectionIndex;
		}

		@Override
		public void onClick(View v) {

		}

	}

	
	//nasty methods required to get everything hooked up.
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The ids are plain positions, which is why hasStableIds returns false.
		return childPosition;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

}
