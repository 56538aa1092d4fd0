package net.renraren.wagnetmobile.adapters.archived;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.TrackerSP;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType;

/**
 * Expandable-list adapter whose row clicks open edit dialogs. Every dialog writes into tempUnit or
 * into the start-option lists, never into thisUnit, and refreshes the list after OK.
 */
public class CommandAdapter extends BaseExpandableListAdapter {

	// data variables
	public Unit thisUnit;
	/**
	 * Working copy that all dialogs read and change. It is cast to PivotController on every click,
	 * so it must be one before any dialog opens.
	 */
	public Unit tempUnit;
	
	public Activity thisActivity;
	
	/**
	 * Indexed by position. Index 7 holds the stop angle as a Double; the hint casts it back to
	 * Double.
	 */
	public ArrayList<Object> FCStartOptions;
	/**
	 * Indexed by position: 4 records whether depth (true) or speed (false) was entered last, 5 is
	 * speed, 6 is depth and 8 is stop angle. The hints cast these back to Double.
	 */
	public ArrayList<Object> TKRStartOptions;
	
	
	/**
	 * Click handler for one command row. _commandNumber selects which dialog is built, and every
	 * dialog gets a Cancel button that changes nothing.
	 */
	private class InputTextListener implements View.OnClickListener {

		public int _commandNumber;
		
		@Override
		public void onClick(View v) {
			
			// Holds the "usesMetricUnits" preference, false when it was never set. True switches
			// labels and hints to millimetres and meters.
			boolean shouldAllHighPrecision = PreferenceManager.getDefaultSharedPreferences(thisActivity).getBoolean("usesMetricUnits", false);


			// A new builder is made on each click, so nothing from the previous dialog carries
			// over.
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
			alertBuilder.setInverseBackgroundForced(true);
			
			
			LayoutInflater inflater = thisActivity.getLayoutInflater();
			View inputView = null;
			
			// This cast runs before the switch, so every command number needs a PivotController,
			// even the tracker cases.
			PivotController temp_ctrlUnit = (PivotController)tempUnit;
			
			
			switch (_commandNumber) {
				case 0: // start date and time
					
					inputView = inflater.inflate(R.layout.dialog_date_time_picker, null);
					alertBuilder.setTitle(thisActivity.getString(R.string.select_start_time_title));
					
					final DatePicker datePicker = (DatePicker) inputView.findViewById(R.id.datePicker1);
					final TimePicker timePicker = (TimePicker) inputView.findViewById(R.id.timePicker1);
					
					Calendar temp_cal = Calendar.getInstance();
					// The time zone is set before the date is read, so the pickers show the unit's
					// local time rather than the device's.
					temp_cal.setTimeZone(tempUnit.timezone);

					if (temp_ctrlUnit.startDate != null){
						
						temp_cal.setTime(temp_ctrlUnit.startDate);
					}else{	// a specific start may not have been set yet, just go off of the current date/time
						temp_cal.setTime(new Date());
					}
					
					// Calendar.MONTH and DatePicker months are both zero-based, so no offset is
					// needed.
					datePicker.updateDate(temp_cal.get(Calendar.YEAR), temp_cal.get(Calendar.MONTH), temp_cal.get(Calendar.DAY_OF_MONTH));
					// HOUR_OF_DAY gives the picker a 0–23 value regardless of its 12/24-hour
					// display.
					timePicker.setCurrentHour(temp_cal.get(Calendar.HOUR_OF_DAY));
					timePicker.setCurrentMinute(temp_cal.get(Calendar.MINUTE));
	
					// set the buttons
					alertBuilder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							// tempUnit is read again when OK is pressed, so the edit goes to
							// whatever unit the field holds at that moment.
							PivotController temp_ctrlUnit = (PivotController)tempUnit;
							
							// Only year, month, day, hour and minute are set. Seconds and
							// milliseconds keep the values from the moment OK is pressed.
							Calendar temp_cal = Calendar.getInstance();		
							temp_cal.setTimeZone(tempUnit.timezone);
							int year = datePicker.getYear();
							int month = datePicker.getMonth();
							int dayOfMonth = datePicker.getDayOfMonth();
							
							temp_cal.set(Calendar.YEAR, year);
							temp_cal.set(Calendar.MONTH, month);
							temp_cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
							
							
							int hour = timePicker.getCurrentHour();
							int minutes = timePicker.getCurrentMinute();
							
							temp_cal.set(Calendar.HOUR_OF_DAY, hour);
							temp_cal.set(Calendar.MINUTE, minutes);
							
							temp_ctrlUnit.startDate = temp_cal.getTime();
	
							notifyDataSetChanged();
						}
					});				
					break;
				case 1: // start time only
			
					inputView = inflater.inflate(R.layout.dialog_time_picker, null);
					alertBuilder.setTitle(thisActivity.getString(R.string.select_start_time_title));
					
					final TimePicker timePicker2 = (TimePicker) inputView.findViewById(R.id.timePicker1);
					
					temp_cal = Calendar.getInstance();		
					temp_cal.setTimeZone(tempUnit.timezone);

					if (temp_ctrlUnit.startDate != null){
						temp_cal.setTime(temp_ctrlUnit.startDate);
					}else{	// a specific start may not have been set yet, just go off of the current date/time
						temp_cal.setTime(new Date());
					}
					
					timePicker2.setCurrentHour(temp_cal.get(Calendar.HOUR_OF_DAY));
					timePicker2.setCurrentMinute(temp_cal.get(Calendar.MINUTE));
	
					// set the buttons
					alertBuilder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							PivotController temp_ctrlUnit = (PivotController)tempUnit;
							
							Calendar temp_cal = Calendar.getInstance();		
							temp_cal.setTimeZone(tempUnit.timezone);
							
							// The calendar starts from the current instant, not from the saved
							// startDate, so a time-only edit always falls on today in the unit's
							// time zone.
							temp_cal.setTime(new Date());
							int hour = timePicker2.getCurrentHour();
							int minutes = timePicker2.getCurrentMinute();
							
							temp_cal.set(Calendar.HOUR_OF_DAY, hour);
							temp_cal.set(Calendar.MINUTE, minutes);
							
							temp_ctrlUnit.startDate = temp_cal.getTime();
	
							
							notifyDataSetChanged();
						}
					});
					
					break;
				case 2: // stop date and time
					
					inputView = inflater.inflate(R.layout.dialog_date_time_picker, null);
					alertBuilder.setTitle(thisActivity.getString(R.string.select_stop_time_title));
					
					final DatePicker datePicker2 = (DatePicker) inputView.findViewById(R.id.datePicker1);
					final TimePicker timePicker3 = (TimePicker) inputView.findViewById(R.id.timePicker1);
					
					temp_cal = Calendar.getInstance();		
					temp_cal.setTimeZone(tempUnit.timezone);

					if (temp_ctrlUnit.stopDate != null){
					
						temp_cal.setTime(temp_ctrlUnit.stopDate);
						
					}else{	// it may not have been set yet, in that case just go off of the current date/time
						temp_cal.setTime(new Date());
					}
					
					// Both units and their time zones must be non-null here, or this logging line
					// throws.
					System.out.println("thisUnit's timezone is " + thisUnit.timezone.toString());
					System.out.println("tempUnit's timezone is " + tempUnit.timezone.toString());
					
					datePicker2.updateDate(temp_cal.get(Calendar.YEAR), temp_cal.get(Calendar.MONTH), temp_cal.get(Calendar.DAY_OF_MONTH));
					timePicker3.setCurrentHour(temp_cal.get(Calendar.HOUR_OF_DAY));
					timePicker3.setCurrentMinute(temp_cal.get(Calendar.MINUTE));
	
					// set the buttons
					alertBuilder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							PivotController temp_ctrlUnit = (PivotController)tempUnit;
							
							Calendar temp_cal = Calendar.getInstance();		
							temp_cal.setTimeZone(tempUnit.timezone);
							int year = datePicker2.getYear();
							int month = datePicker2.getMonth();
							int dayOfMonth = datePicker2.getDayOfMonth();
							
							temp_cal.set(Calendar.YEAR, year);
							temp_cal.set(Calendar.MONTH, month);
							temp_cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
							
							
							int hour = timePicker3.getCurrentHour();
							int minutes = timePicker3.getCurrentMinute();
							
							temp_cal.set(Calendar.HOUR_OF_DAY, hour);
							temp_cal.set(Calendar.MINUTE, minutes);
							
							temp_ctrlUnit.stopDate = temp_cal.getTime();
							
							notifyDataSetChanged();
						}
					});		
					break;
				case 3: // stop time only
					
					inputView = inflater.inflate(R.layout.dialog_time_picker, null);
					alertBuilder.setTitle(thisActivity.getString(R.string.select_stop_time_title));
					
					final TimePicker timePicker4 = (TimePicker) inputView.findViewById(R.id.timePicker1);
					
					temp_cal = Calendar.getInstance();
					temp_cal.setTimeZone(tempUnit.timezone);

					if (temp_ctrlUnit.stopDate != null){
						temp_cal.setTime(temp_ctrlUnit.stopDate);
					}else{	// a specific stop may not have been set yet, just go off of the current date/time
						temp_cal.setTime(new Date());
					}
					
					timePicker4.setCurrentHour(temp_cal.get(Calendar.HOUR_OF_DAY));
					timePicker4.setCurrentMinute(temp_cal.get(Calendar.MINUTE));
	
					// set the buttons
					alertBuilder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							PivotController temp_ctrlUnit = (PivotController)tempUnit;
							
							Calendar temp_cal = Calendar.getInstance();		
							temp_cal.setTimeZone(tempUnit.timezone);				
							
							// As in the start-time case, the stop falls on today in the unit's
							// time zone, and the previous stopDate's day is dropped.
							temp_cal.setTime(new Date());
							int hour = timePicker4.getCurrentHour();
							int minutes = timePicker4.getCurrentMinute();
							
							temp_cal.set(Calendar.HOUR_OF_DAY, hour);
							temp_cal.set(Calendar.MINUTE, minutes);
							
							temp_ctrlUnit.stopDate = temp_cal.getTime();
	
							notifyDataSetChanged();
						}
					});		
					
					break;
					
					
				case 4: // stop angle of the controller
					
					inputView = inflater.inflate(R.layout.dialog_one_text_input, null);
					alertBuilder.setTitle(thisActivity.getString(R.string.enter_stop_angle_title));
									
					final TextView stopAngleMSGTV = (TextView)inputView.findViewById(R.id.pressureLabel);
					final TextView stopAngeTitleTV = (TextView)inputView.findViewById(R.id.textView10);
					
					final EditText stopAngleET = (EditText)inputView.findViewById(R.id.editText1);
					final TextView stopAngleUnitTV = (TextView)inputView.findViewById(R.id.textVie12);

					stopAngleMSGTV.setText(thisActivity.getString(R.string.enter_angle_prompt));
					stopAngeTitleTV.setText(thisActivity.getString(R.string.stop_angle));
					
					
					// -1 marks an unset stop angle. The hint truncates the angle, for example
					// 123.7 shows as "123°".
					if (temp_ctrlUnit.stopAtAngle != -1){
						stopAngleET.setHint(String.valueOf((int)temp_ctrlUnit.stopAtAngle) + "\u00b0");
					}else{
						stopAngleET.setHint(thisActivity.getResources().getString(R.string.set_angle));
					}
					stopAngleET.setText("");
					stopAngleUnitTV.setText("");
									
					// set the buttons
					alertBuilder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							double val = -1;
							// The parse is locale-aware and reads only a leading number: "45abc"
							// gives 45. Empty text throws, leaving -1, so the range check rejects
							// it.
							try{
								val = NumberFormat.getInstance().parse(stopAngleET.getText().toString()).doubleValue();
							}catch(ParseException e){}
							
							// Both ends are inclusive. Values outside 0–360 are ignored, but the
							// list is still refreshed.
							if (val >= 0 && val <= 360){
								
								PivotController temp_ctrlUnit = (PivotController)tempUnit;
								temp_ctrlUnit.stopAtAngle = val;
							}
							
							notifyDataSetChanged();
						}
					});
					
					break;
					
				case 5: // application rate or depth of the controller
					
					inputView = inflater.inflate(R.layout.dialog_one_text_input, null);
 								
					final TextView rateMSGTV = (TextView)inputView.findViewById(R.id.pressureLabel);
					final TextView rateTitleTV = (TextView)inputView.findViewById(R.id.textView10);
					

					final EditText rateET = (EditText)inputView.findViewById(R.id.editText1);
					final TextView rateUnitTV = (TextView)inputView.findViewById(R.id.textVie12);
					
					
					// application rate
					if (tempUnit.isPrecisionLink()){
						
						alertBuilder.setTitle(thisActivity.getResources().getString(R.string.change_app_rate_title));
						
						PrecisionLink temp_pl = (PrecisionLink)tempUnit;
						final DecimalFormat noDecimalFormat = new DecimalFormat("#,##0");
						final DecimalFormat oneDecimalFormat = new DecimalFormat("#,##0.0");
						final DecimalFormat twoDecimalFormat = new DecimalFormat("#,##0.00");
						
						
						// Imperial labels always use two decimals with an inch mark, for example
						// 1.5 shows as 1.50".
						String lowRange = twoDecimalFormat.format(temp_pl.getMinRate())+"\"";;
						String highRange = twoDecimalFormat.format(temp_pl.getMaxRate())+"\"";
						String rateAmount = twoDecimalFormat.format(0.05)+"\"";
						
						// if metric
						if (shouldAllHighPrecision) {
							String lineUnit = metricUnitType.METRIC_UNIT_MILLIMETER.toString(thisActivity);

							// Metric values of 100 or more drop the decimal: 125.4 shows as "125",
							// 12.34 shows as "12.3".
							if (temp_pl.getMinRate() >= 100) {
								lowRange = noDecimalFormat.format(temp_pl.getMinRate())+lineUnit;
							}else{
								lowRange = oneDecimalFormat.format(temp_pl.getMinRate())+lineUnit;
							}

							if (temp_pl.getMaxRate() >= 100) {
								highRange = noDecimalFormat.format(temp_pl.getMaxRate())+lineUnit;
							}else{
								highRange = oneDecimalFormat.format(temp_pl.getMaxRate())+lineUnit;
							}
							
							// The step shown to the user is 0.05 inch or 0.5 mm.
							rateAmount = oneDecimalFormat.format(0.5)+lineUnit;
						}
						
						rateMSGTV.setText(thisActivity.getString(R.string.enter_application_rate_message, lowRange, highRange, rateAmount));

						rateTitleTV.setText(thisActivity.getResources().getString(R.string.application_rate));
						rateET.setText("");
						rateET.setHint(twoDecimalFormat.format(temp_pl.getCurrRate()));
						if (shouldAllHighPrecision) {
							if (temp_pl.getCurrRate() >= 100) {
								rateET.setHint(noDecimalFormat.format(temp_pl.getCurrRate()));
							}else{
								rateET.setHint(oneDecimalFormat.format(temp_pl.getCurrRate()));
							}
						}

						rateUnitTV.setText("");
										
						// set the buttons
						alertBuilder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try{
									// A parse failure skips the store and the refresh. Any parsed
									// number, including a negative one, goes to getRoundedRate
									// with no range check here.
									double val = NumberFormat.getInstance().parse(rateET.getText().toString()).doubleValue();
									
									PrecisionLink temp_pl = (PrecisionLink)tempUnit;
									
									temp_pl.currRate = temp_pl.getRoundedRate(val);

									notifyDataSetChanged();
								}catch(ParseException e){}
							}
						});	
						// or the depth
					}else if (tempUnit.isTrackerSP() || tempUnit.isCommanderVP()) {
					
						alertBuilder.setTitle(thisActivity.getString(R.string.change_app_depth_title));
						
						TrackerSP temp_ts = (TrackerSP)tempUnit;
						
						final DecimalFormat noDecimalFormat = new DecimalFormat("#,##0");
						final DecimalFormat oneDecimalFormat = new DecimalFormat("#,##0.0");
						final DecimalFormat twoDecimalFormat = new DecimalFormat("#,##0.00");
						
						
						String lowRange = twoDecimalFormat.format(temp_ts.getMinRate())+"\"";;
						String highRange = twoDecimalFormat.format(temp_ts.getMaxRate())+"\"";
						String unit = englishUnitType.ENGLISH_UNIT_INCH.toString(thisActivity);
						
						if (shouldAllHighPrecision) {
							unit = metricUnitType.METRIC_UNIT_MILLIMETER.toString(thisActivity);
							if (temp_ts.getMinRate() >= 100) {
								lowRange = noDecimalFormat.format(temp_ts.getMinRate())+unit;
							}else{
								lowRange = oneDecimalFormat.format(temp_ts.getMinRate())+unit;
							}

							if (temp_ts.getMaxRate() >= 100) {
								highRange = noDecimalFormat.format(temp_ts.getMaxRate())+unit;
							}else{
								highRange = oneDecimalFormat.format(temp_ts.getMaxRate())+unit;
							}
							
							if (temp_ts.getAcreInches() >= 100) {
								rateET.setHint(noDecimalFormat.format(temp_ts.getAcreInches()));
							}else{
								rateET.setHint(oneDecimalFormat.format(temp_ts.getAcreInches()));
							}
						}else {
							rateET.setHint(twoDecimalFormat.format(temp_ts.getAcreInches()));
						}
						
						rateMSGTV.setText(thisActivity.getString(R.string.enter_application_depth_message, lowRange, highRange));

						rateTitleTV.setText(thisActivity.getResources().getString(R.string.application_depth)+" ("+unit.trim()+")");
						
						rateET.setText("");

						rateUnitTV.setText("");
										
						// set the buttons
						alertBuilder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try{
									// No range check is made here. The parsed value goes straight
									// to setAcreInches.
									double val = NumberFormat.getInstance().parse(rateET.getText().toString()).doubleValue();
									
									TrackerSP temp_ts = (TrackerSP)tempUnit;
									
									temp_ts.setAcreInches(val);

									notifyDataSetChanged();
								}catch(ParseException e){}
							}
						});						
					}
					
					break;
				case 6: // speed of the controller
					
					inputView = inflater.inflate(R.layout.dialog_one_text_input, null);
					alertBuilder.setTitle(thisActivity.getResources().getString(R.string.enter_speed_title));
					
					final TextView speedMSGTV = (TextView)inputView.findViewById(R.id.pressureLabel);
					final TextView speedTitleTV = (TextView)inputView.findViewById(R.id.textView10);
					
					final EditText speedET = (EditText)inputView.findViewById(R.id.editText1);
					final TextView speedUnitTV = (TextView)inputView.findViewById(R.id.textVie12);

					speedMSGTV.setText(thisActivity.getString(R.string.speed_message));
					speedTitleTV.setText(thisActivity.getString(R.string.percent_title)+" (%)");
					// A negative pivotSpeed means no speed is set, so the hint asks for one
					// instead.
					if (temp_ctrlUnit.pivotSpeed >= 0){
						speedET.setHint(String.valueOf((int)temp_ctrlUnit.pivotSpeed) + "%");
					}else{
						speedET.setHint(thisActivity.getString(R.string.set_speed));
					}
					speedET.setText("");
					speedUnitTV.setText("");
									
					// set the buttons
					alertBuilder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							double val = -1;
							try{
								val = NumberFormat.getInstance().parse(speedET.getText().toString()).doubleValue();
							}catch(ParseException e){}
							
							if (val >= 0 && val <= 100){
								
								PivotController temp_ctrlUnit = (PivotController)tempUnit;
								
								temp_ctrlUnit.pivotSpeed = val;
							}
							
							notifyDataSetChanged();
						}
					});	
					
					break;
				case 11: // stop distance of the controller
					
					inputView = inflater.inflate(R.layout.dialog_one_text_input, null);
					alertBuilder.setTitle(thisActivity.getString(R.string.enter_stop_distance_title));
					
					final TextView stopDistanceMSGTV = (TextView)inputView.findViewById(R.id.pressureLabel);
					final TextView stopDistanceTitleTV = (TextView)inputView.findViewById(R.id.textView10);

					final EditText stopDistanceET = (EditText)inputView.findViewById(R.id.editText1);
					final TextView stopDistanceUnitTV = (TextView)inputView.findViewById(R.id.textVie12);
					
					DecimalFormat distanceDF = new DecimalFormat("#,##0");
					// Only the unit suffix differs between the imperial and metric labels. The
					// maximum is the same getTravelDistance(true) number in both.
					String minDistStr = distanceDF.format(0)+englishUnitType.ENGLISH_UNIT_FEET.toString(thisActivity);
					String maxDistStr = distanceDF.format(temp_ctrlUnit.getTravelDistance(true))+englishUnitType.ENGLISH_UNIT_FEET.toString(thisActivity);
					
					if (shouldAllHighPrecision) {
						minDistStr = distanceDF.format(0)+metricUnitType.METRIC_UNIT_METER.toString(thisActivity);
						maxDistStr = distanceDF.format(temp_ctrlUnit.getTravelDistance(true))+metricUnitType.METRIC_UNIT_METER.toString(thisActivity);
					}

					stopDistanceMSGTV.setText(thisActivity.getString(R.string.enter_distance_prompt, minDistStr, maxDistStr));
					stopDistanceTitleTV.setText(thisActivity.getString(R.string.stop_distance));
					
					
					// The distance hint depends on stopAtAngle being set, not on a stored
					// distance.
					if (temp_ctrlUnit.stopAtAngle != -1){
						stopDistanceET.setHint(distanceDF.format((int)temp_ctrlUnit.getStopDistance()));
					}else{
						stopDistanceET.setHint(thisActivity.getResources().getString(R.string.set_distance_prompt));
					}
					stopDistanceET.setText("");
					stopDistanceUnitTV.setText("");
									
					// set the buttons
					alertBuilder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							PivotController temp_ctrlUnit = (PivotController)tempUnit;
							
							double val = -1;
							try{
								val = NumberFormat.getInstance().parse(stopDistanceET.getText().toString()).doubleValue();
							}catch(ParseException e){}
							
							
							// The upper bound matches the maximum shown in the prompt. Values
							// outside 0 to that bound are ignored.
							if (val >= 0 && val <= temp_ctrlUnit.getTravelDistance(true)){
								
								temp_ctrlUnit.setStopDistance(val);
	
							}
							
							notifyDataSetChanged();
						}
					});		
					
					
					break;
				
				case 9: // tracker application depth
					
					inputView = inflater.inflate(R.layout.dialog_one_text_input, null);
					

					final TextView TKRStartDelayMSGTV = (TextView)inputView.findViewById(R.id.pressureLabel);
					final TextView TKRStartDelayTitleTV = (TextView)inputView.findViewById(R.id.textView10);
					

					final EditText TKRStartDelayET = (EditText)inputView.findViewById(R.id.editText1);
					final TextView TKRStartDelayUnitTV = (TextView)inputView.findViewById(R.id.textVie12);
					
					
					// Precision link units build nothing here and fall through into the stop angle
					// dialog below.
					if (tempUnit.isPrecisionLink()){
						
					}else if (tempUnit.isTrackerSP() || tempUnit.isCommanderVP()) {// or the depth
					
						alertBuilder.setTitle(thisActivity.getString(R.string.change_app_depth_title));
						
						TrackerSP temp_ts = (TrackerSP)tempUnit;
						
						final DecimalFormat noDecimalFormat = new DecimalFormat("#,##0");
						final DecimalFormat oneDecimalFormat = new DecimalFormat("#,##0.0");
						final DecimalFormat twoDecimalFormat = new DecimalFormat("#,##0.00");
						
						
						String lowRange = twoDecimalFormat.format(temp_ts.getMinRate())+"\"";;
						String highRange = twoDecimalFormat.format(temp_ts.getMaxRate())+"\"";
						String unit = englishUnitType.ENGLISH_UNIT_INCH.toString(thisActivity);
						
						if (shouldAllHighPrecision) {
							unit = metricUnitType.METRIC_UNIT_MILLIMETER.toString(thisActivity);
							if (temp_ts.getMinRate() >= 100) {
								lowRange = noDecimalFormat.format(temp_ts.getMinRate())+unit;
							}else{
								lowRange = oneDecimalFormat.format(temp_ts.getMinRate())+unit;
							}

							if (temp_ts.getMaxRate() >= 100) {
								highRange = noDecimalFormat.format(temp_ts.getMaxRate())+unit;
							}else{
								highRange = oneDecimalFormat.format(temp_ts.getMaxRate())+unit;
							}
							
							if (temp_ts.getAcreInches() >= 100) {
								TKRStartDelayET.setHint(noDecimalFormat.format(temp_ts.getAcreInches()));
							}else{
								TKRStartDelayET.setHint(oneDecimalFormat.format(temp_ts.getAcreInches()));
							}
						}else {
							// DecimalFormat.format(Object) needs index 6 to hold a Number.
							TKRStartDelayET.setHint(twoDecimalFormat.format(TKRStartOptions.get(6)));
						}
						
						TKRStartDelayMSGTV.setText(thisActivity.getString(R.string.enter_application_depth_message, lowRange, highRange));

						TKRStartDelayTitleTV.setText(thisActivity.getResources().getString(R.string.application_depth)+" ("+unit.trim()+")");
						
						TKRStartDelayET.setText("");

						TKRStartDelayUnitTV.setText("");
										
						// set the buttons
						alertBuilder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try{
									double val = NumberFormat.getInstance().parse(TKRStartDelayET.getText().toString()).doubleValue();
									
									// Storing a depth also sets index 4 to true. Entering a speed
									// sets it back to false.
									TKRStartOptions.set(6, val);
									TKRStartOptions.set(4, true);
									
									notifyDataSetChanged();
								}catch(ParseException e){}
							}
						});
						
						// The break sits inside this branch, so only units that have a depth skip
						// the case below.
						break;
					}
					
					// units without an application depth continue with the stop angle dialog
				case 10: // tracker stop angle
					
					inputView = inflater.inflate(R.layout.dialog_one_text_input, null);
					alertBuilder.setTitle(thisActivity.getString(R.string.enter_stop_angle_title));
					
					// The cast needs tempUnit to be a TrackerSP, including when case 9 falls
					// through to here.
					final TrackerSP tempTracker = (TrackerSP)tempUnit;					
									
					final TextView TKRStopAngleMSGTV = (TextView)inputView.findViewById(R.id.pressureLabel);
					final TextView TKRStopAngleTitleTV = (TextView)inputView.findViewById(R.id.textView10);
					
					final EditText TKRStopAngleET = (EditText)inputView.findViewById(R.id.editText1);
					final TextView TKRStopAngleUnitTV = (TextView)inputView.findViewById(R.id.textVie12);

					TKRStopAngleMSGTV.setText(thisActivity.getString(R.string.enter_angle_prompt));
					TKRStopAngleTitleTV.setText(thisActivity.getString(R.string.stop_angle));
					
					
					if (temp_ctrlUnit.stopAtAngle != -1){
						// Math.max keeps a negative stored angle from showing, so it displays as
						// 0°.
						TKRStopAngleET.setHint(String.valueOf(Math.max(((Double)TKRStartOptions.get(8)).intValue(), 0)) + "\u00B0");
					}else{
						TKRStopAngleET.setHint(thisActivity.getResources().getString(R.string.set_angle) + "\u00B0");
					}
					
					TKRStopAngleET.setText("");
					TKRStopAngleUnitTV.setText("");
									
					// set the buttons
					alertBuilder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							double val = -1;
							try{
								val = NumberFormat.getInstance().parse(TKRStopAngleET.getText().toString()).doubleValue();
							}catch(ParseException e){}
							
							if (val >= 0 && val <= 360){
								TKRStartOptions.set(8, val);
							}
							
							notifyDataSetChanged();
						}
					});						
					
					break;
				case 8: // tracker speed
					inputView = inflater.inflate(R.layout.dialog_one_text_input, null);
					alertBuilder.setTitle(thisActivity.getString(R.string.enter_speed_title));
					
					final TextView TKRSpeedMSGTV = (TextView)inputView.findViewById(R.id.pressureLabel);
					final TextView TKRSpeedTitleTV = (TextView)inputView.findViewById(R.id.textView10);
					
					final EditText TKRSpeedET = (EditText)inputView.findViewById(R.id.editText1);
					final TextView TKRSpeedUnitTV = (TextView)inputView.findViewById(R.id.textVie12);

					
					
					TKRSpeedMSGTV.setText(thisActivity.getString(R.string.speed_message));
					TKRSpeedTitleTV.setText(thisActivity.getString(R.string.percent_title));
					
					// A negative stored speed shows as "0%".
					TKRSpeedET.setHint(new DecimalFormat("#,##0").format(Math.max(((Double)TKRStartOptions.get(5)), 0d)) + "%");
					TKRSpeedET.setText("");
					TKRSpeedUnitTV.setText("");
									
					// set the buttons
					alertBuilder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							double val = -1;
							try{
								val = NumberFormat.getInstance().parse(TKRSpeedET.getText().toString()).doubleValue();
							}catch(ParseException e){}
							
							// Unlike the other inputs, speed is clamped rather than rejected:
							// "150" becomes 100, and empty or unparsable text (-1) becomes 0.
							val = Math.min(100, Math.max(0, val));
							
							// Entering a speed clears the depth flag that case 9 sets.
							TKRStartOptions.set(4, false);
							TKRStartOptions.set(5, val);
							
							notifyDataSetChanged();
						}
					});
					
					break;
					
				case 7: // stop angle of the start options
					
					inputView = inflater.inflate(R.layout.dialog_one_text_input, null);
					alertBuilder.setTitle(thisActivity.getString(R.string.enter_stop_angle_title));
					
									
					final TextView FCStopAngleMSGTV = (TextView)inputView.findViewById(R.id.pressureLabel);
					final TextView FCStopAngleTitleTV = (TextView)inputView.findViewById(R.id.textView10);
					
					final EditText FCStopAngleET = (EditText)inputView.findViewById(R.id.editText1);
					final TextView FCStopAngleUnitTV = (TextView)inputView.findViewById(R.id.textVie12);

					FCStopAngleMSGTV.setText(thisActivity.getString(R.string.enter_angle_prompt));
					FCStopAngleTitleTV.setText(thisActivity.getString(R.string.stop_angle));
					
					// A negative stored angle shows as "0°".
					FCStopAngleET.setHint(new DecimalFormat("#,##0").format(Math.max(((Double)FCStartOptions.get(7)), 0d)) + "\u00B0");
					FCStopAngleET.setText("");
					FCStopAngleUnitTV.setText("");
									
					// set the buttons
					alertBuilder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							double val = -1;
							try{
								val = NumberFormat.getInstance().parse(FCStopAngleET.getText().toString()).doubleValue();
							}catch(ParseException e){}
							
							if (val >= 0 && val <= 360){
								FCStartOptions.set(7, val);
							}
							
							notifyDataSetChanged();
						}
					});						
					
					break;
				
				// Unknown command numbers get an untitled input dialog with only a Cancel button,
				// so nothing can be saved.
				default:
					inputView = inflater.inflate(R.layout.dialog_one_text_input, null);
					break;
			}
			

			
			// Cancel only dismisses. Edits are applied only in the OK handlers, so nothing needs
			// undoing.
			alertBuilder.setNegativeButton(thisActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});

			alertBuilder.setView(inputView);
			AlertDialog alert = alertBuilder.create();
			
			alert.show();

		}		
	}

}
