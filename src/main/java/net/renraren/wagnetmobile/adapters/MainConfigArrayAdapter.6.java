package net.renraren.wagnetmobile.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.TextView;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.PivotPoint;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.Relay;
import net.renraren.wagnetmobile.dataobjects.TrackerSP;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

/**
 * Expandable list adapter whose rows edit settings of tempUnit through pop-up dialogs. The OK
 * handlers write straight into tempUnit and then refresh the list with notifyDataSetChanged.
 */
public class MainConfigArrayAdapter extends BaseExpandableListAdapter
{      							
	
	/**
	 * The unit every dialog reads its hints from and writes into. Most OK handlers fetch tempUnit
	 * again when pressed, not when the dialog was built. It has to keep pointing at the same unit
	 * while a dialog is open.
	 */
	public Unit tempUnit;
	
	/**
	 * Static so the inner listener can inflate layouts, read preferences, load strings and build
	 * dialogs. It has to be set before any row is tapped, since onClick uses it first thing.
	 */
	public static Activity thisActivity;

	/**
	 * Click handler for one configuration row. Each instance carries its item number in
	 * _configNumber and, on click, shows an AlertDialog for that single setting.
	 */
	private class InputTextListener implements View.OnClickListener {
		
		// Config item identifiers carried in _configNumber
		private static final int nameConfig = 1;
		private static final int pivotLengthCircleConfig = 2;
		private static final int pivotLengthLateralConfig = 3;
		private static final int graphicalLimitsConfig = 4;
		private static final int fullRunTimeConfig = 5;
		private static final int voltageAtZeroConfig = 6;
		private static final int voltageAt100PsiConfig = 7;
		private static final int voltageFCConfig = 8;
		private static final int flowRateConfig = 9;
		private static final int gpsCoordinatesConfig = 10;
		private static final int auxOutputLabelsConfig = 11;
		private static final int trackerSpacingConfig = 12;
		private static final int trackerZeroConfig = 13;
		private static final int trackerStopDelayConfig = 14;
		private static final int trackerOutputDelayConfig = 15;
		private static final int pressureLowerLimitConfig = 16;
		private static final int aux1NameConfig = 17;
		private static final int aux2NameConfig = 18;
		private static final int aux1RateConfig = 19;
		private static final int aux2RateConfig = 20;
		private static final int endgunFlowRateConfig = 21;
		private static final int yearlyAllotmentConfig = 22;
		private static final int startDateConfig = 23;
		/**
		 * No item uses 24. A number without a case falls to the default branch, which shows a
		 * dialog with only Cancel.
		 */
		private static final int precisionAux3Config = 25;
		private static final int precisionAux4Config = 26;
		private static final int precisionAux5Config = 27;
		private static final int RoadAngleConfig = 28;
		
		/**
		 * Must be one of the constants above, and it must match the runtime type of tempUnit. Most
		 * cases cast tempUnit to PivotController, PivotPoint, FieldCommander, TrackerSP,
		 * CommanderVP or PrecisionLink. A mismatch throws ClassCastException, either when the row
		 * is tapped or when OK is pressed.
		 */
		public int _configNumber;		
				
		/**
		 * Builds a new dialog on every tap. Each field starts empty and shows the current value
		 * only as a hint. Pressing OK with a field left blank therefore keeps that value; only
		 * non-empty fields are parsed and written.
		 */
		public void onClick(View v) {
			
			AlertDialog.Builder configureAlert = null;
			
			// Preferences are read on every tap, so a change to the unit setting applies from the
			// next dialog opened.
			final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(thisActivity);
			// A missing preference means English units. The flag only picks the unit words in
			// prompts and labels; the typed number is handed to the setters as parsed.
			final boolean using_metric = settings.getBoolean("usesMetricUnits", false);
			
			configureAlert = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
			configureAlert.setInverseBackgroundForced(true);

            LayoutInflater inflater = thisActivity.getLayoutInflater();
            View titleDialogView;		
            
            
            // Every case except startDateConfig has to assign titleDialogView and break, because
            // setView after the switch uses it.
            switch (_configNumber){
            case nameConfig: {
            	titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
            	configureAlert.setTitle(thisActivity.getString(R.string.name_title));
            	
            	TextView nameDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView nameDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText nameDialogEditText = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView nameDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
        		String topMessage = thisActivity.getString(R.string.enter_name_message);
        		String label = thisActivity.getString(R.string.name_title);        	
        		
        		nameDialogLabel.setText(topMessage);
                nameDialogTextLabel.setText(label);
                // The current alias is a hint, not text, so an empty field means "keep the name".
                nameDialogEditText.setHint(tempUnit.alias);
                
                nameDialogValue.setText("");
                
                // The visible-password variation together with no-suggestions keeps the keyboard
                // from offering or applying word suggestions while the typed name stays readable.
                nameDialogEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            	 
            	configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    	        		String enteredName = nameDialogEditText.getText().toString();
    	        		// Blank input leaves the alias unchanged. Any other text, including spaces
    	        		// only, replaces it.
    	        		if (enteredName != null && !enteredName.equals(""))
    	        		{
    	        			tempUnit.alias = nameDialogEditText.getText().toString();							
    	        		}
    					
    					// Called on OK even when nothing changed, so the list always redraws from
    					// tempUnit.
    					notifyDataSetChanged();                				
    				}
    			});
            	break;
            }
            			
            case pivotLengthCircleConfig:
            	
            	// The cast runs on tap, so this row may only be shown for a PivotController unit.
            	final PivotController circleDistance = (PivotController) tempUnit;
            	titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
            	
            	TextView circlePivotDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView circlePivotDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText circlePivotDialogEditText = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView circlePivotDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);                               	
            	
            	String circleTopMessage_unit1 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toTitle(thisActivity);    				
				String circleTopMessage_unit2 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(thisActivity).trim();
				// Grouping plus two decimals in the default locale: 1234.5 shows as "1,234.50" in
				// a US locale. Typing that hint back in the same locale parses to 1234.5 again.
				DecimalFormat df = new DecimalFormat("#,##0.00");
				
				if (using_metric) {
					circleTopMessage_unit1 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toTitle(thisActivity);	
					circleTopMessage_unit2 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(thisActivity).trim();
				}
            	
            	// Circular machines edit the pivot length. Every other lateral type edits the
            	// travel distance, with its own title and prompt.
            	if (circleDistance.lateral == RenraRenApplication.lateralType.CIRCLE) {
            		
            		configureAlert.setTitle(thisActivity.getString(R.string.pivot_length_title));
            		
            		String pivotTopMessage = thisActivity.getString(R.string.enter_pivot_length_message, circleTopMessage_unit1);
            		String pivotLabel = thisActivity.getString(R.string.pivot_length_title) + " ("+ circleTopMessage_unit2 +")"; 
            		
            		circlePivotDialogLabel.setText(pivotTopMessage);
            		circlePivotDialogTextLabel.setText(pivotLabel);
            		circlePivotDialogEditText.setHint(df.format(circleDistance.getPivotLength()));
            		
            		circlePivotDialogValue.setText("");
            	}
            	else {
            		
            		configureAlert.setTitle(thisActivity.getString(R.string.field_length_title));
            		
            		String pivotTopMessage = thisActivity.getString(R.string.enter_field_length_message, circleTopMessage_unit1);
            		String pivotLabel = thisActivity.getString(R.string.pivot_length_title) + " ("+ circleTopMessage_unit2 +")"; 
            		
            		circlePivotDialogLabel.setText(pivotTopMessage);
            		circlePivotDialogTextLabel.setText(pivotLabel);
            		circlePivotDialogEditText.setHint(df.format(circleDistance.getTravelDistance(false)));
            		
            		circlePivotDialogValue.setText("");
            	}
            		

            	configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) {
    		    		String editCircle = circlePivotDialogEditText.getText().toString();
    		    		if (editCircle != null && !editCircle.equals(""))
    		    		{
    		    			// inputNum starts at 0 and any ParseException is ignored. Text with no
    		    			// leading number, such as "abc", is therefore stored as 0 instead of
    		    			// keeping the old length.
    		    			double inputNum = 0.0d;
							try {
								// The parser follows the device's default locale and stops at the
								// first character it cannot use. In a US locale "1,250 ft" gives
								// 1250 and "12.5m" gives 12.5. In a German locale "12,5" gives
								// 12.5.
								inputNum = NumberFormat.getInstance().parse(circlePivotDialogEditText.getText().toString()).doubleValue();
							} catch (ParseException e) { }
    		    			
    		    			PivotController thisPivotController = (PivotController)tempUnit;
    		    			// The lateral type is read again at OK time, from tempUnit, to choose
    		    			// which setter receives the number.
    		    			if (thisPivotController.lateral == RenraRenApplication.lateralType.CIRCLE) {
    		    				((PivotController)tempUnit).setPivotLength(inputNum);
    		    			}
    		    			else {
    		    				((PivotController)tempUnit).setTravelDistance(inputNum);	
    		    			}
    		    		}
    					
    					notifyDataSetChanged();
    				}
    			});            	
            	break;
            	
            case pivotLengthLateralConfig: {
            	
            	titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
            	configureAlert.setTitle(thisActivity.getString(R.string.endgun_length_title));
            	
            	final PivotController pivotDistance = (PivotController) tempUnit;
            	
            	TextView pivotDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView pivotDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText pivotDialogEditText = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView pivotDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
            	String pivotTopMessage_unit1 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toTitle(thisActivity);    				
				String pivotTopMessage_unit2 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(thisActivity).trim();
				
				if (using_metric) {
					pivotTopMessage_unit1 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toTitle(thisActivity);	
					pivotTopMessage_unit2 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(thisActivity).trim();	
				}
            	
            	String topMessage = thisActivity.getString(R.string.enter_endgun_length_message, pivotTopMessage_unit1);
        		String label = thisActivity.getString(R.string.endgun_length_title) + " ("+ pivotTopMessage_unit2 +")"; 
            	
        		pivotDialogLabel.setText(topMessage);
                pivotDialogTextLabel.setText(label);
                // Same two-decimal hint as the pivot length, so 85 shows as "85.00".
                DecimalFormat pivotPlus = new DecimalFormat("#,##0.00");
            	pivotDialogEditText.setHint(pivotPlus.format(pivotDistance.getEndgunLength()));
                
                pivotDialogValue.setText("");
                
            	configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    		    		String endging = pivotDialogEditText.getText().toString();
    		    		if (endging != null && !endging.equals(""))
    		    		{
    		    			// Unparseable text stores an end gun length of 0.
    		    			double inputNum = 0.0d;
							try {
								inputNum = NumberFormat.getInstance().parse(pivotDialogEditText.getText().toString()).doubleValue();
							} catch (ParseException e) { }
    		    			
    		    			((PivotController)tempUnit).setEndgunLength(inputNum);
    		    		}
    					
    					notifyDataSetChanged();                				
    				}
    			});            	
            	break;
            }
            	
            case graphicalLimitsConfig: {
            	
            	titleDialogView = inflater.inflate(R.layout.dialog_two_text_inputs, null);
            	configureAlert.setTitle(thisActivity.getString(R.string.graphical_limits_title));
            	
            	final PivotController limits = (PivotController) tempUnit;
            	
            	TextView limitsDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView limitsDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText limitsDialogEditText_1 = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView endgunLabel = (TextView)titleDialogView.findViewById(R.id.endgunLabel);
            	final EditText limitsDialogEditText_2 = (EditText)titleDialogView.findViewById(R.id.editText2);
            	TextView limitsDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
        		String topMessage = thisActivity.getString(R.string.graphical_limits_prompt);
        		String label_1 = thisActivity.getString(R.string.min_angle_title);
        		String label_2 = thisActivity.getString(R.string.max_angle_title);
        		
        		limitsDialogLabel.setText(topMessage);
                limitsDialogTextLabel.setText(label_1);
                // Angles are shown raw with a degree sign, e.g. 45.0 shows as "45.0°". If the sign
                // is typed, the parser stops at it, so "45°" still gives 45.
                limitsDialogEditText_1.setHint(String.valueOf(limits.min_angle) + "°");
                
                endgunLabel.setText(label_2);
                limitsDialogEditText_2.setHint(String.valueOf(limits.max_angle) + "°");
                
                limitsDialogValue.setText("");

            	configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    		    		// Each field is handled on its own, so leaving one blank changes only the
    		    		// other limit.
    		    		if (limitsDialogEditText_1.getText().toString() != null && !limitsDialogEditText_1.getText().toString().equals(""))
    		    		{
    		    			double inputNum = 0.0d;
							try {
								// Unparseable text stores an angle of 0.
								inputNum = NumberFormat.getInstance().parse(limitsDialogEditText_1.getText().toString()).doubleValue();
							} catch (ParseException e) { }
    		    			if (limits.lateral == RenraRenApplication.lateralType.CIRCLE) {
    		    				((PivotController)tempUnit).min_angle = (inputNum);
    		    			}
    		    			else {
    		    				((PivotController)tempUnit).min_angle = (inputNum);
    		    			}
    		    		}
    		    		
    		    		if(limitsDialogEditText_2.getText().toString() != null && !limitsDialogEditText_2.getText().toString().equals(""))
    		    		{
    		    			double inputNum = 0.0d;
							try {
								inputNum = NumberFormat.getInstance().parse(limitsDialogEditText_2.getText().toString()).doubleValue();
							} catch (ParseException e) { }
    		    			if (limits.lateral == RenraRenApplication.lateralType.CIRCLE) {
    		    				((PivotController)tempUnit).max_angle = (inputNum);
    		    			}
    		    			else {
    		    				((PivotController)tempUnit).max_angle = (inputNum);
    		    			}
    		    		}
    		    		
    					notifyDataSetChanged();
    				}
    			});            	
            	break;
            }
            	
            case fullRunTimeConfig:
            	
            	titleDialogView = inflater.inflate(R.layout.dialog_two_text_inputs, null);
            	configureAlert.setTitle(thisActivity.getString(R.string.full_run_time_title));
            	
            	final PivotController fullRun = (PivotController) tempUnit;
            	
            	TextView fullRunDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView fullRunDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText fullRunDialogEditText_1 = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView fullRunEndGunLabel = (TextView)titleDialogView.findViewById(R.id.endgunLabel);
            	final EditText fullRunDialogEditText_2 = (EditText)titleDialogView.findViewById(R.id.editText2);
            	TextView fullRunDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
            	
            	if (fullRun.lateral == RenraRenApplication.lateralType.CIRCLE) {
            		String topMessage = thisActivity.getString(R.string.full_run_time_circle_prompt);
            		String label_1 = thisActivity.getString(R.string.hours_title);
            		String label_2 = thisActivity.getString(R.string.minutes_title);
            		
            		fullRunDialogLabel.setText(topMessage);
            		fullRunDialogTextLabel.setText(label_1);
            		// Hours and minutes are two separate integers, each edited only if its own
            		// field is non-empty.
            		fullRunDialogEditText_1.setHint(String.valueOf(fullRun.fullHr));
                    
            		fullRunEndGunLabel.setText(label_2);
            		fullRunDialogEditText_2.setHint(String.valueOf(fullRun.fullMin));
                
            		fullRunDialogValue.setText("");
            	}
            	else {
            		String topMessage = thisActivity.getString(R.string.full_run_time_lateral_prompt);
            		String label_1 = thisActivity.getString(R.string.hours_title);
            		String label_2 = thisActivity.getString(R.string.minutes_title);
            		
            		fullRunDialogLabel.setText(topMessage);
            		fullRunDialogTextLabel.setText(label_1);
            		fullRunDialogEditText_1.setHint(String.valueOf(fullRun.fullHr));
                    
            		fullRunEndGunLabel.setText(label_2);
            		fullRunDialogEditText_2.setHint(String.valueOf(fullRun.fullMin));
                
            		fullRunDialogValue.setText("");
            	}

            	configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    		    		if (fullRunDialogEditText_1.getText().toString() != null && !fullRunDialogEditText_1.getText().toString().equals(""))
    		    		{
    		    			double inputNum = 0.0d;
							try {
								// The int cast truncates toward zero: 2.9 hours stores 2 and 45.5
								// minutes stores 45. Minutes over 59 are stored as typed and are
								// not carried into hours.
								inputNum = NumberFormat.getInstance().parse(fullRunDialogEditText_1.getText().toString()).doubleValue();
							} catch (ParseException e) { }
    		    			if (fullRun.lateral == RenraRenApplication.lateralType.CIRCLE) {
    		    				((PivotController)tempUnit).fullHr = (int) (inputNum);
    		    			}
    		    			else {
    		    				((PivotController)tempUnit).fullHr = (int) (inputNum);
    		    			}
    		    		}
    		    		
    		    		
    		    		if (fullRunDialogEditText_2.getText().toString() != null && !fullRunDialogEditText_2.getText().toString().equals(""))
    		    		{
    		    			double inputNum = 0.0d;
							try {
								inputNum = NumberFormat.getInstance().parse(fullRunDialogEditText_2.getText().toString()).doubleValue();
							} catch (ParseException e) { }
    		    			
    		    			if (fullRun.lateral == RenraRenApplication.lateralType.CIRCLE) {
    		    				((PivotController)tempUnit).fullMin = (int) (inputNum);
    		    			}
    		    			else {
    		    				((PivotController)tempUnit).fullMin = (int) (inputNum);
    		    			}
    		    		}
    		    		
    					notifyDataSetChanged();
    				}
    			});
            	break;
            	
            case voltageAtZeroConfig: {
            	
            	titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
            	configureAlert.setTitle(thisActivity.getString(R.string.edit_voltage_title));
            	
            	// When tempUnit is not a PivotPoint, a blank PivotPoint supplies the hint so the
            	// dialog still opens. The OK handler casts tempUnit to PivotPoint either way.
            	PivotPoint throttlePivot = new PivotPoint();
            	if (tempUnit.isPivotPoint()) {
            		throttlePivot = (PivotPoint)tempUnit;
            	}
            	
            	TextView throttleDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView throttleDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText throttleDialogEditText = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView throttleDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
        		// The limits 0.4 and 0.8 named in the prompt are the same bounds the OK handler
        		// clamps to.
        		String topMessage = thisActivity.getString(R.string.edit_voltage_message, "0.4", "0.8");
        		String label = thisActivity.getString(R.string.voltage_at_0_title);
        		
        		throttleDialogLabel.setText(topMessage);
        		throttleDialogTextLabel.setText(label);
        		// Three decimals, so 0.5 shows as "0.500".
        		DecimalFormat throttlePercision = new DecimalFormat("#,##0.000");
        		throttleDialogEditText.setHint(throttlePercision.format(throttlePivot.zpsi));
        		
        		throttleDialogValue.setText("");

            	configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    		    		if (throttleDialogEditText.getText().toString() != null && !throttleDialogEditText.getText().toString().equals(""))
    		    		{
    		    			double inputNum = 0.0d;
							try {
								// Clamped into 0.4..0.8: 1.2 stores 0.8 and 0.1 stores 0.4.
								// Unparseable text parses as 0 and so stores 0.4.
								inputNum = NumberFormat.getInstance().parse(throttleDialogEditText.getText().toString()).doubleValue();
							} catch (ParseException e) { }
    		    			((PivotPoint)tempUnit).zpsi = (Math.min(0.8d, Math.max(0.4d, inputNum)));
    		    		}
    		    			
    					notifyDataSetChanged();
    				}
    			});
            	break;
            }
            	
            case voltageAt100PsiConfig:
            	
            	titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
            	configureAlert.setTitle(thisActivity.getString(R.string.edit_voltage_title));
            	
            	// Same blank-PivotPoint fallback for the hint as the zero-psi voltage.
            	PivotPoint sliderPivotPercision = new PivotPoint();
            	if (tempUnit.isPivotPoint()) {
            		sliderPivotPercision = (PivotPoint)tempUnit;
            	}
            	
            	TextView sliderPivotDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView sliderPivotDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText sliderPivotDialogEditText = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView sliderPivotDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
        		// The prompt limits 0 and 5.5 are the bounds the OK handler clamps to.
        		String topMessage_110 = thisActivity.getString(R.string.edit_voltage_message, "0", "5.5");
        		String label_110 = thisActivity.getString(R.string.voltage_at_100_psi);
        		
        		sliderPivotDialogLabel.setText(topMessage_110);
        		sliderPivotDialogTextLabel.setText(label_110);
        		DecimalFormat plus = new DecimalFormat("#,##0.000");
        		sliderPivotDialogEditText.setHint(plus.format(sliderPivotPercision.hunpsi));
        		
        		sliderPivotDialogValue.setText("");
        		
            	configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    		    		if (sliderPivotDialogEditText.getText().toString() != null && !sliderPivotDialogEditText.getText().toString().equals(""))
    		    		{
    		    			double inputNum = 0.0d;
							try {
								// Clamped into 0..5.5: 7 stores 5.5, -1 stores 0, and unparseable
								// text stores 0.
								inputNum = NumberFormat.getInstance().parse(sliderPivotDialogEditText.getText().toString()).doubleValue();
							} catch (ParseException e) { }
    		    			((PivotPoint)tempUnit).hunpsi = (Math.min(5.5d, Math.max(0.0d, inputNum)));            		    				
    		    		}
    		    		notifyDataSetChanged();
    				}
    			});
            	break;
            	
            case voltageFCConfig:
            	
            	titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
            	configureAlert.setTitle(thisActivity.getString(R.string.edit_voltage_title));
            	
            	// A blank FieldCommander supplies the hint when tempUnit is of another type. The
            	// OK handler casts to FieldCommander either way.
            	FieldCommander fc = new FieldCommander();
            	if (tempUnit.isFieldCommander()) {
            		fc = (FieldCommander)tempUnit;
            	}
            	
            	TextView fcDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView fcDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText fcDialogEditText = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView fcDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
        		// Same 0.4..0.8 range as the zero-psi voltage of a PivotPoint, and the OK handler
        		// clamps to it.
        		String fcMessage = thisActivity.getString(R.string.edit_voltage_message, "0.4", "0.8");
        		String fcLabel = thisActivity.getString(R.string.voltage_at_0_title);
        		
        		fcDialogLabel.setText(fcMessage);
        		fcDialogTextLabel.setText(fcLabel);
        		DecimalFormat fcPlace = new DecimalFormat("#,##0.000");
        		fcDialogEditText.setHint(fcPlace.format(fc.zpsi));
        		
        		fcDialogValue.setText("");
            	
            	configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    		    		if (fcDialogEditText.getText().toString() != null && !fcDialogEditText.getText().toString().equals(""))
    		    		{
    		    			double inputNum = 0.0d;
							try {
								// Clamped into 0.4..0.8: 0.95 stores 0.8, and unparseable text
								// stores 0.4.
								inputNum = NumberFormat.getInstance().parse(fcDialogEditText.getText().toString()).doubleValue();
							} catch (ParseException e) { }
    		    			((FieldCommander)tempUnit).zpsi = (Math.min(0.8d, Math.max(0.4d, inputNum)));
    		    		}
    					
    					notifyDataSetChanged();
    				}
    			});
            	break;
            	
            case flowRateConfig:
            	
            	titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
            	configureAlert.setTitle(thisActivity.getString(R.string.flow_rate_title));
            	
            	final PivotController flowRate = (PivotController) tempUnit;
            	
            	TextView flowRateDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView flowRateDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText flowRateDialogEditText = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView flowRateDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
            	String flowRateTopMessage_unit1 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM.toTitle(thisActivity);    				
				String flowRateTopMessage_unit2 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM.toString(thisActivity).trim();
				
				if (using_metric) {
					flowRateTopMessage_unit1 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toTitle(thisActivity);	
					flowRateTopMessage_unit2 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toString(thisActivity).trim(); 	
				}
            	
            	String flowRateTopMessage = thisActivity.getString(R.string.enter_flow_rate_message, flowRateTopMessage_unit1);
        		String flowRateLabel = thisActivity.getString(R.string.flow_rate_title) + " ("+ flowRateTopMessage_unit2 +")"; 
            	
            	flowRateDialogLabel.setText(flowRateTopMessage);
                flowRateDialogTextLabel.setText(flowRateLabel);
                // The hint is the plain double text without grouping, e.g. 800.0.
                flowRateDialogEditText.setHint(String.valueOf(flowRate.getFlowRate()));
                
                flowRateDialogValue.setText("");
            	
            	configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    		    		if (flowRateDialogEditText.getText().toString() != null && !flowRateDialogEditText.getText().toString().equals(""))
    		    		{
    		    			double inputNum = 0.0d;
							try {
								// Unparseable text stores a flow rate of 0.
								inputNum = NumberFormat.getInstance().parse(flowRateDialogEditText.getText().toString()).doubleValue();
							} catch (ParseException e) { }  		    			
    		    			((PivotController)tempUnit).setFlowRate(inputNum);
    		    		}
    						
    					notifyDataSetChanged();
    				}
    			});
            	break;
            	
            case gpsCoordinatesConfig:
            	
            	titleDialogView = inflater.inflate(R.layout.dialog_two_text_inputs, null);
            	configureAlert.setTitle(thisActivity.getString(R.string.gps_coords_title));
            	
            	TextView coordinatesDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView coordinatesDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText coordinatesDialogEditText_1 = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView coordinatesEndGunLabel = (TextView)titleDialogView.findViewById(R.id.endgunLabel);
            	final EditText coordinatesDialogEditText_2 = (EditText)titleDialogView.findViewById(R.id.editText2);
            	TextView coordinatesDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
            	String coordinatesTopMessage = thisActivity.getString(R.string.edit_coordinates_message);
        		String coordinatesLabel_1 = thisActivity.getString(R.string.latitude);
        		String coordinatesLabel_2 = thisActivity.getString(R.string.longitude);
        		
        		coordinatesDialogLabel.setText(coordinatesTopMessage);
        		coordinatesDialogTextLabel.setText(coordinatesLabel_1);
        		// The degree sign is only in the hint. Each coordinate is written as parsed, and
        		// only when its own field is non-empty.
        		coordinatesDialogEditText_1.setHint(String.valueOf(tempUnit.latitude) + "°");
        		
        		coordinatesEndGunLabel.setText(coordinatesLabel_2);
        		coordinatesDialogEditText_2.setHint(String.valueOf(tempUnit.longitude) + "°");            		
        		
        		coordinatesDialogValue.setText("");
        		
            	configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    		    		if (coordinatesDialogEditText_1.getText().toString() != null && !coordinatesDialogEditText_1.getText().toString().equals(""))
    		    		{
    		    			double inputNum = 0.0d;
							try {
								// Unparseable text stores 0 for that coordinate.
								inputNum = NumberFormat.getInstance().parse(coordinatesDialogEditText_1.getText().toString()).doubleValue();
							} catch (ParseException e) { }		    			
    	            		tempUnit.latitude = (inputNum);
    	            	}
    		    		
    		    		if (coordinatesDialogEditText_2.getText().toString() != null && !coordinatesDialogEditText_2.getText().toString().equals(""))
    		    		{            			
    		    			double inputNum = 0.0d;
							try {
								inputNum = NumberFormat.getInstance().parse(coordinatesDialogEditText_2.getText().toString()).doubleValue();
							} catch (ParseException e) { }
    	            		tempUnit.longitude = (inputNum);
    	            	}
    		    		
    					notifyDataSetChanged();
    				}
    			});
            	break;
            	
            case auxOutputLabelsConfig:
            	
            	titleDialogView = inflater.inflate(R.layout.dialog_two_text_inputs, null);
            	configureAlert.setTitle(thisActivity.getString(R.string.aux_out_labels_title));
            	
            	TextView auxOutputLabelsDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView auxOutputLabelsDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText auxOutputLabelsDialogEditText_1 = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView auxOutputLabelsEndGunLabel = (TextView)titleDialogView.findViewById(R.id.endgunLabel);
            	final EditText auxOutputLabelsDialogEditText_2 = (EditText)titleDialogView.findViewById(R.id.editText2);
            	TextView auxOutputLabelsDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
        		String auxOutputLabelsTopMessage = thisActivity.getString(R.string.aux_out_labels_message);
        		String auxOutputLabelsLabel_1 = thisActivity.getString(R.string.aux_1_out_title);
        		String auxOutputLabelsLabel_2 = thisActivity.getString(R.string.aux_2_out_title);
        		
        		auxOutputLabelsDialogLabel.setText(auxOutputLabelsTopMessage);
        		auxOutputLabelsDialogTextLabel.setText(auxOutputLabelsLabel_1);
        		// relay1 and relay2 have to be non-null on any unit reaching this case, since
        		// their aliases are read for the hints.
        		auxOutputLabelsDialogEditText_1.setHint(tempUnit.relay1.alias);
        		
        		auxOutputLabelsEndGunLabel.setText(auxOutputLabelsLabel_2);
        		auxOutputLabelsDialogEditText_2.setHint(tempUnit.relay2.alias);
        		
        		auxOutputLabelsDialogValue.setText("");            		
            	
        		configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    		    		if (auxOutputLabelsDialogEditText_1.getText().toString() != null && !auxOutputLabelsDialogEditText_1.getText().toString().equals(""))
    		    		{
    		    			// Each label changes only if its field is non-empty, so either relay
    		    			// can be renamed on its own.
    		    			tempUnit.relay1.alias = auxOutputLabelsDialogEditText_1.getText().toString();
    		    		}
    		    			
    		    		if (auxOutputLabelsDialogEditText_2.getText().toString() != null && !auxOutputLabelsDialogEditText_2.getText().toString().equals(""))
    		    		{
    		    			tempUnit.relay2.alias = auxOutputLabelsDialogEditText_2.getText().toString();
    		    		}
    		    			
    					notifyDataSetChanged();  								
    				}
    			});  		
          	 	break;
          	 	
            case trackerSpacingConfig:
            	
            	titleDialogView = inflater.inflate(R.layout.dialog_two_text_inputs, null);
            	configureAlert.setTitle(thisActivity.getString(R.string.application_rates_title));
            	
            	// Captured here and used by the OK handler. The rates are written to this
            	// TrackerSP even if tempUnit is replaced while the dialog is open.
            	final TrackerSP rates = (TrackerSP) tempUnit;
            	
            	DecimalFormat format6Digits = new DecimalFormat("#,##0");
            	DecimalFormat format5Digits = new DecimalFormat("#,##0.0");
            	DecimalFormat format2Digits = new DecimalFormat("#,##0.00");
            	
            	TextView ratesDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView ratesDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText ratesDialogEditText_1 = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView ratesEndGunLabel = (TextView)titleDialogView.findViewById(R.id.endgunLabel);
            	final EditText ratesDialogEditText_2 = (EditText)titleDialogView.findViewById(R.id.editText2);
            	TextView ratesDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
            	String unit1 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toTitle(thisActivity);
				String unit2 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toString(thisActivity).trim();
            	
				if (using_metric) {
					unit1 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toTitle(thisActivity);	
					unit2 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(thisActivity).trim(); 
					
					double min = rates.getMinRate();
					double max = rates.getMaxRate();
					
					// In millimetres, values of 100 or more drop the decimal and smaller ones keep
					// one: 152.4 shows "152", 25.4 shows "25.4".
					if (min >= 100)
					{
						ratesDialogEditText_1.setHint(format6Digits.format(min));
					}
					else
					{
						ratesDialogEditText_1.setHint(format5Digits.format(min));
					}
					
					if (max >= 100)
					{
						ratesDialogEditText_2.setHint(format6Digits.format(max));
					}
					else
					{
						ratesDialogEditText_2.setHint(format5Digits.format(max));
					}
					
				}
				else
				{
					// In inches two decimals are always shown, so 1.5 shows "1.50".
					ratesDialogEditText_1.setHint(format2Digits.format(rates.getMinRate()));
					ratesDialogEditText_2.setHint(format2Digits.format(rates.getMaxRate()));
				}            	
            	String ratesTopMessage = thisActivity.getString(R.string.enter_rates_message, unit1);
        		String ratesLabel_1 = thisActivity.getString(R.string.min_app_rate_title) + " ("+ unit2 +")";
        		String ratesLabel_2 = thisActivity.getString(R.string.max_app_rate_title) + " ("+ unit2 +")";
        		
        		ratesDialogLabel.setText(ratesTopMessage);
        		ratesDialogTextLabel.setText(ratesLabel_1);        		
        		
        		ratesEndGunLabel.setText(ratesLabel_2);

        		
        		ratesDialogValue.setText("");
            	
            	configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    		    		if (ratesDialogEditText_1.getText().toString() != null && !ratesDialogEditText_1.getText().toString().equals(""))
    		    		{
    		    			double inputNum = 0.0d;
							try {
								inputNum = NumberFormat.getInstance().parse(ratesDialogEditText_1.getText().toString()).doubleValue();
							} catch (ParseException e) { }
    		    			// Each rate is set separately and blank fields are skipped.
    		    			// Unparseable text passes 0 to the setter.
    		    			rates.setMinRate(inputNum);
    		    		}
    		    			
                		if (ratesDialogEditText_2.getText().toString() != null && !ratesDialogEditText_2.getText().toString().equals(""))
                		{
                			double inputNum = 0.0d;
                			try {
								inputNum = NumberFormat.getInstance().parse(ratesDialogEditText_2.getText().toString()).doubleValue();
							} catch (ParseException e) { }
                			rates.setMaxRate(inputNum);
                		}
    		    			
    					notifyDataSetChanged();
    				}
    			});
          	 	
          	 	break;
          	 	
            case trackerZeroConfig:
            	
            	titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
            	configureAlert.setTitle(thisActivity.getString(R.string.panel_zero_angle_title));
            	
            	final TrackerSP panel = (TrackerSP)tempUnit;
            	
            	TextView panelDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView panelDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText panelDialogEditText = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView panelDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
            	String panelTopMessage = thisActivity.getString(R.string.panel_zero_angle_instructions);
        		String panelLabel = thisActivity.getString(R.string.panel_zero_angle_title);
        		
        		panelDialogLabel.setText(panelTopMessage);
        		panelDialogTextLabel.setText(panelLabel);
        		panelDialogEditText.setHint(String.valueOf(panel.panelZero) + "°");
        		
        		panelDialogValue.setText("");        		
            	
        		configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    		    		if(panelDialogEditText.getText().toString() != null && !panelDialogEditText.getText().toString().equals(""))
    		    		{
    		    			double inputNum = 0.0d;
							try {
								// Clamped to 0..359, then truncated by the int cast: 359.9 stores
								// 359, 12.7 stores 12, -5 stores 0, and unparseable text stores 0.
								inputNum = NumberFormat.getInstance().parse(panelDialogEditText.getText().toString()).doubleValue();
							} catch (ParseException e) { }
    		    			((TrackerSP)(tempUnit)).panelZero = ((int) Math.min(Math.max(0, inputNum), 359));
    		    		}
    		    			
    					notifyDataSetChanged();
    				}
    			});
          	 	
          	 	break;
          	 	
            case trackerStopDelayConfig:
            	titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
            	configureAlert.setTitle(thisActivity.getString(R.string.auto_reverse_stop_delay_title));
            	
            	final CommanderVP auto = (CommanderVP) tempUnit;
            	
            	TextView autoDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView autoDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText autoDialogEditText = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView autoDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
            	String autoTopMessage = thisActivity.getString(R.string.auto_restart_delay_prompt);
        		String autoLabel = thisActivity.getString(R.string.auto_reverse_stop_delay_title);
        		
        		autoDialogLabel.setText(autoTopMessage);
        		autoDialogTextLabel.setText(autoLabel);
        		// The delay is shown and stored as a whole number.
        		autoDialogEditText.setHint(String.valueOf(auto.autoRestartDelay));
        		
        		autoDialogValue.setText("");
            	        		
        		configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    		    		if (autoDialogEditText.getText().toString() != null && !autoDialogEditText.getText().toString().equals(""))
    		    		{
    		    			double inputNum = 0.0d;
							try {
								// Clamped to 0..3000, then truncated by the int cast: 4500 stores
								// 3000 and 2.5 stores 2.
								inputNum = NumberFormat.getInstance().parse(autoDialogEditText.getText().toString()).doubleValue();
							} catch (ParseException e) { }
    		    			
							((CommanderVP)(tempUnit)).autoRestartDelay = ((int) Math.min(Math.max(0, inputNum), 3000));
    		    		}
    					
    					notifyDataSetChanged();
    				}
    			});
          	 	
          	 	break;
          	 	
            case trackerOutputDelayConfig:
            	titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
            	configureAlert.setTitle(thisActivity.getString(R.string.pressure_delay_title));
            	
            	final CommanderVP midIrrEnd = (CommanderVP) tempUnit;
            	
            	TextView outputDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView outputDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText outputDialogEditText = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView outputDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
            	String outputTopMessage = thisActivity.getString(R.string.auto_restart_delay_prompt);
        		String outputLabel = thisActivity.getString(R.string.pressure_delay_title);
        		
        		outputDialogLabel.setText(outputTopMessage);
        		outputDialogTextLabel.setText(outputLabel);
        		outputDialogEditText.setHint(String.valueOf(midIrrEnd.pressureDelay));
        		
        		outputDialogValue.setText("");
            	        		
        		configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    		    		if (outputDialogEditText.getText().toString() != null && !outputDialogEditText.getText().toString().equals(""))
    		    		{
    		    			double inputNum = 0.0d;
							try {
								// Same 0..3000 clamp and truncation as the stop delay, so -10
								// stores 0.
								inputNum = NumberFormat.getInstance().parse(outputDialogEditText.getText().toString()).doubleValue();
							} catch (ParseException e) { }
    		    			
    						((CommanderVP) tempUnit).pressureDelay = ((int) Math.min(Math.max(0, inputNum), 3000));
    		    		}
    					
    					notifyDataSetChanged();
    				}
    			});
          	 	
          	 	break;
          	 	
            case pressureLowerLimitConfig:
            	titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
            	configureAlert.setTitle(thisActivity.getString(R.string.pressure_lower_limit_title));
            	
            	final CommanderVP pressureLL = (CommanderVP) tempUnit;
            	
            	// "#.##" shows at most two decimals, no grouping and no forced zeros: 20 shows
            	// "20" and 12.5 shows "12.5".
            	DecimalFormat format = new DecimalFormat("#.##");
            	
            	TextView pressureLLDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView pressureLLDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText pressureLLDialogEditText = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView pressureLLDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
            	String unity = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(thisActivity);
            	// The prompt's maximum is 255 psi. With metric units the same figure is converted
            	// to bar and printed with String.valueOf, so it carries the full double digits.
            	String max = "255";
            	if (using_metric) {
					max = String.valueOf(RenraRenApplication.convertValue(255.0, RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI, RenraRenApplication.metricUnitType.METRIC_UNIT_BAR));
	            	unity = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(thisActivity);  	            	
            	}            	
            	String pressureLLTopMessage = thisActivity.getString(R.string.pressure_lower_limit_prompt, max, unity);
        		String pressureLLLabel = thisActivity.getString(R.string.pressure_lower_limit_title);
        		
        		pressureLLDialogLabel.setText(pressureLLTopMessage);
        		pressureLLDialogTextLabel.setText(pressureLLLabel);
        		pressureLLDialogEditText.setHint(String.valueOf(format.format(pressureLL.getPressureLowerLimit())));
        		
        		pressureLLDialogValue.setText("");

        		configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    		    		if (pressureLLDialogEditText.getText().toString() != null && !pressureLLDialogEditText.getText().toString().equals(""))
    		    		{
    		    			double inputNum = 0.0d;
							try {
								inputNum = NumberFormat.getInstance().parse(pressureLLDialogEditText.getText().toString()).doubleValue();
							} catch (ParseException e) { }
    		    			// The setter runs first, then the stored field is clamped to 0..255
    		    			// whatever the setter wrote. For example, -3 ends as 0 and 300 ends as
    		    			// 255.
    		    			CommanderVP thisCommander = (CommanderVP) tempUnit;
    		    			thisCommander.setPressureLowerLimit(inputNum);
    		    			thisCommander.pressureLowerLimit = Math.max(0, thisCommander.pressureLowerLimit);
    		    			thisCommander.pressureLowerLimit = Math.min(thisCommander.pressureLowerLimit, 255d);
    		    		}
    					notifyDataSetChanged();
    				}
    			});
          	 	
          	 	break;
          	 	
          	// Both aux name rows share this case. nameRelay picks relay1 or relay2 from
          	// _configNumber, and the title and label follow the same choice.
          	case aux1NameConfig:
          	case aux2NameConfig:
          		titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
            	configureAlert.setTitle(thisActivity.getString(R.string.aux_1_alias_abbreviation));
            	
            	Relay nameRelay = tempUnit.relay1;
            	if (_configNumber == aux2NameConfig) {
            		nameRelay = tempUnit.relay2;
            		configureAlert.setTitle(thisActivity.getString(R.string.aux_2_alias_abbreviation));
            	}
            		
            	
            	TextView relayNameDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView relayNameDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText relayNameDialogEditText = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView relayNameDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
        		String relayNameTopMessage = thisActivity.getString(R.string.relay_name_message);
        		String relayNameLabel = thisActivity.getString(R.string.aux_1_alias_abbreviation);
        		if (_configNumber == aux2NameConfig) {
        			relayNameLabel = thisActivity.getString(R.string.aux_2_alias_abbreviation);
        		}
        		
        		relayNameDialogLabel.setText(relayNameTopMessage);
        		relayNameDialogTextLabel.setText(relayNameLabel);
        		relayNameDialogEditText.setHint(nameRelay.alias);
        		
        		relayNameDialogValue.setText("");
            	
                relayNameDialogEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                
            	// Final copy so the OK handler renames the relay chosen when the dialog opened.
            	final Relay theRelay = nameRelay;

            	configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    		    		if (relayNameDialogEditText.getText().toString() != null && !relayNameDialogEditText.getText().toString().equals(""))
    		    		{
    		    			theRelay.alias = (relayNameDialogEditText.getText().toString());
    		    		}
    					
    		    		
    		    		notifyDataSetChanged();
    				}
    			});
          		break;
          		
          	// Both aux rate rows share this case. relay picks relay1 or relay2, and the title and
          	// label switch with it.
          	case aux1RateConfig:
          	case aux2RateConfig:
          		titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
          		configureAlert.setTitle(thisActivity.getString(R.string.aux_1_rate_abbreviation));
            	
          		Relay relay = tempUnit.relay1;
            	if (_configNumber == aux2RateConfig) {
            		relay = tempUnit.relay2;
            		configureAlert.setTitle(thisActivity.getString(R.string.aux_2_rate_abbreviation));
            	}
          		DecimalFormat aux1RatePlus = new DecimalFormat("#,##0.0");
            	
            	TextView aux1RateDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView aux1RateDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText aux1RateDialogEditText = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView aux1RateDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
            	String aux1RateTopMessage_unit1 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPH.toTitle(thisActivity);    				
				String aux1RateTopMessage_unit2 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPH.toString(thisActivity).trim();
				
				if (using_metric) {
					aux1RateTopMessage_unit1 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toTitle(thisActivity);	
					aux1RateTopMessage_unit2 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toString(thisActivity).trim(); 	
				}
            	
            	// One decimal, so a rate of 12 shows as "12.0". The value comes from getRelayRate
            	// for the chosen relay.
            	aux1RateDialogEditText.setHint(aux1RatePlus.format(tempUnit.getRelayRate(relay)));
            	
        		String aux1RateTopMessage = thisActivity.getString(R.string.enter_aux_rate_message, aux1RateTopMessage_unit1);
        		String aux1RateLabel = thisActivity.getString(R.string.aux_1_rate_abbreviation) + " ("+ aux1RateTopMessage_unit2 +")";
        		
        		if (_configNumber == aux2RateConfig) {
        			aux1RateLabel = thisActivity.getString(R.string.aux_2_rate_abbreviation) + " ("+ aux1RateTopMessage_unit2 +")";
        		}
        		
        		aux1RateDialogLabel.setText(aux1RateTopMessage);
        		aux1RateDialogTextLabel.setText(aux1RateLabel);        		
        		
        		aux1RateDialogValue.setText("");
            	
                // Final copy so the OK handler sets the rate of the relay chosen when the dialog
                // opened.
                final Relay theRelay2 = relay;
                
            	configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    		    		if (aux1RateDialogEditText.getText().toString() != null && !aux1RateDialogEditText.getText().toString().equals("")) {
    		    			double inputNum = 0.0d;
    		    			try {
								inputNum = NumberFormat.getInstance().parse(aux1RateDialogEditText.getText().toString()).doubleValue();
							} catch (ParseException e) { }
    		    			// Unparseable text passes 0 to setRelayRateValue.
    		    			tempUnit.setRelayRateValue(theRelay2, inputNum);
    		    		}
    		    		
    					notifyDataSetChanged();
    				}
    			});
          		break;
            	
          	case endgunFlowRateConfig :
          		titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
            	configureAlert.setTitle(thisActivity.getString(R.string.endgun_flow_rate_title));
            	
            	final PivotController endgunFlowRate = (PivotController) tempUnit;
            	
            	TextView endgunFlowRateDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView endgunFlowRateDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText endgunFlowRateDialogEditText = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView endgunFlowRateDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
            	String endgunFlowRateTopMessage_unit1 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM.toTitle(thisActivity);    				
				String endgunFlowRateTopMessage_unit2 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM.toString(thisActivity).trim();
				
				if (using_metric) {
					endgunFlowRateTopMessage_unit1 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toTitle(thisActivity);	
					endgunFlowRateTopMessage_unit2 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toString(thisActivity).trim(); 	
				}
            	
            	String endgunFlowRateTopMessage = thisActivity.getString(R.string.enter_endgun_flow_rate_message, endgunFlowRateTopMessage_unit1);
        		String endgunFlowRateLabel = thisActivity.getString(R.string.endgun_flow_rate_title) + " ("+ endgunFlowRateTopMessage_unit2 +")"; 
            	
        		endgunFlowRateDialogLabel.setText(endgunFlowRateTopMessage);
        		endgunFlowRateDialogTextLabel.setText(endgunFlowRateLabel);
            	// Plain double text without grouping, as in the main flow rate hint.
            	endgunFlowRateDialogEditText.setHint(String.valueOf(endgunFlowRate.getEndgunFlowRate()));
            	
        		endgunFlowRateDialogValue.setText("");

        		configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    		    		if (endgunFlowRateDialogEditText.getText().toString() != null && !endgunFlowRateDialogEditText.getText().toString().equals("")) {
    		    			double inputNum = 0.0d;
							try {
								// Unparseable text stores an end gun flow rate of 0.
								inputNum = NumberFormat.getInstance().parse(endgunFlowRateDialogEditText.getText().toString()).doubleValue();
							} catch (ParseException e) { }
    		    			((PivotController)tempUnit).setEndgunFlowRate(inputNum);
    		    		}
    					
    					notifyDataSetChanged();
     				}
    			});      		
          		break;
          		
          	case yearlyAllotmentConfig :
          		titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
            	configureAlert.setTitle(thisActivity.getString(R.string.yearly_allotment_title));
            	
            	final PivotController allotment = (PivotController) tempUnit;
            	
            	TextView allotmentDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView allotmentDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText allotmentDialogEditText = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView allotmentDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
            	String allotmentTopMessage_unit1 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType.ENGLISH_UNIT_GALLON.toTitle(thisActivity);    				
				String allotmentTopMessage_unit2 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType.ENGLISH_UNIT_GALLON.toString(thisActivity).trim();            	
            	
				if (using_metric) {
					allotmentTopMessage_unit1 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType.METRIC_UNIT_LITER.toTitle(thisActivity);	
					allotmentTopMessage_unit2 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType.METRIC_UNIT_LITER.toString(thisActivity).trim();	
				}
            	 
            	String allotmentTopMessage = thisActivity.getString(R.string.enter_yearly_allotment_message, allotmentTopMessage_unit1);
        		String allotmentLabel = thisActivity.getString(R.string.yearly_allotment_title) + " ("+ allotmentTopMessage_unit2 +")"; 
            	
        		allotmentDialogLabel.setText(allotmentTopMessage);
        		allotmentDialogTextLabel.setText(allotmentLabel);
            	allotmentDialogEditText.setHint(String.valueOf(allotment.getYearlyAllotment()));
            	
        		allotmentDialogValue.setText("");

        		configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    		    		if (allotmentDialogEditText.getText().toString() != null && !allotmentDialogEditText.getText().toString().equals("")) {
    		    			double inputNum = 0.0d;
							try {
								// The int cast drops fractions, so 1500.75 stores 1500. Values
								// above 2147483647 saturate to that maximum, and unparseable text
								// stores 0.
								inputNum = NumberFormat.getInstance().parse(allotmentDialogEditText.getText().toString()).doubleValue();
							} catch (ParseException e) { }
    		    			((PivotController)tempUnit).setYearlyAllotment((int) inputNum);
    		    		}
    						
    					notifyDataSetChanged();
     				}
    			});
          		break;
          		
          	case startDateConfig:
          		// The start date has its own picker. This case returns before the shared Cancel
          		// button, setView and show below, so titleDialogView is never needed here.
          		showDatePickerAlert();
          		return;
          		          		
          	case precisionAux3Config:
          		// The cast runs on tap, so only PrecisionLink units may use the aux 3 to 5 name
          		// rows.
          		final PrecisionLink theLink = (PrecisionLink) tempUnit;
          		titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
                configureAlert.setTitle(thisActivity.getString(R.string.name_title));
        
	            TextView precisionAuxDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
	            TextView precisionAuxDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
	            final EditText precisionAuxDialogEditText = (EditText)titleDialogView.findViewById(R.id.editText1);
	            TextView precisionAuxDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
	
	            precisionAuxDialogLabel.setText(R.string.enter_relay_name_message);
	            precisionAuxDialogTextLabel.setText(thisActivity.getString(R.string.name_title));
	            precisionAuxDialogEditText.setHint(theLink.relay3.alias);
	            
	            precisionAuxDialogValue.setText("");
	            
	            precisionAuxDialogEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
	                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	
	            configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int id) 
		    	{
		    		String enteredName = precisionAuxDialogEditText.getText().toString();
		    		// Without braces only the assignment is conditional. A blank field keeps the
		    		// relay 3 alias, and notifyDataSetChanged always runs.
		    		if (enteredName != null && !enteredName.equals("")) 
		    			theLink.relay3.alias = (precisionAuxDialogEditText.getText().toString());
		    		notifyDataSetChanged();                				
				}});
	            
          		break;
          		
          	case precisionAux4Config:
          		final PrecisionLink theLink2 = (PrecisionLink) tempUnit;
          		titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
                configureAlert.setTitle(thisActivity.getString(R.string.name_title));
        
	            TextView precision4AuxDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
	            TextView precision4AuxDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
	            final EditText precision4AuxDialogEditText = (EditText)titleDialogView.findViewById(R.id.editText1);
	            TextView precision4AuxDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
	
	            precision4AuxDialogLabel.setText(R.string.enter_relay_name_message);
	            precision4AuxDialogTextLabel.setText(thisActivity.getString(R.string.name_title));
	            precision4AuxDialogEditText.setHint(theLink2.relay4.alias);
	            
	            precision4AuxDialogValue.setText("");
	            
	            precision4AuxDialogEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
	                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	
	            configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int id) 
		    	{
		    		String enteredName = precision4AuxDialogEditText.getText().toString();
		    		// A blank field keeps the relay 4 alias, and the list is refreshed either way.
		    		if (enteredName != null && !enteredName.equals("")) 
		    			theLink2.relay4.alias = (precision4AuxDialogEditText.getText().toString());
		    		notifyDataSetChanged();                				
				}});
	            
          		break;
          	case precisionAux5Config:
          		final PrecisionLink theLink3 = (PrecisionLink) tempUnit;
          		titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
                configureAlert.setTitle(thisActivity.getString(R.string.name_title));
        
	            TextView precision5AuxDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
	            TextView precision5AuxDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
	            final EditText precision5AuxDialogEditText = (EditText)titleDialogView.findViewById(R.id.editText1);
	            TextView precision5AuxDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
	
	            precision5AuxDialogLabel.setText(R.string.enter_relay_name_message);
	            precision5AuxDialogTextLabel.setText(thisActivity.getString(R.string.name_title));
	            precision5AuxDialogEditText.setHint(theLink3.relay5.alias);	            
	            precision5AuxDialogValue.setText("");	            
	            precision5AuxDialogEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
	                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	
	            configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int id) 
		    	{
		    		String enteredName = precision5AuxDialogEditText.getText().toString();
		    		// A blank field keeps the relay 5 alias, and the list is refreshed either way.
		    		if (enteredName != null && !enteredName.equals("")) 
		    			theLink3.relay5.alias = (precision5AuxDialogEditText.getText().toString());
		    		notifyDataSetChanged();                				
				}});
	            
          		break;
          		
          	case RoadAngleConfig:
          		titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
            	configureAlert.setTitle(thisActivity.getString(R.string.road_angle_title));
            	
            	final PivotController roadControl = (PivotController) tempUnit;
            	
            	TextView roadDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView roadDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText roadDialogEditText = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView roadDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
            	String roadMessage = thisActivity.getString(R.string.road_angle_message);
            	
        		roadDialogLabel.setText(roadMessage);
        		// This dialog hides the field label, so only the message and the input are shown.
        		roadDialogTextLabel.setVisibility(View.GONE);
        		roadDialogEditText.setHint(String.valueOf(roadControl.roadAngle) + "°");
                
        		roadDialogValue.setText("");
                
            	configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    		    		if (roadDialogEditText.getText().toString() != null && !roadDialogEditText.getText().toString().equals(""))
    		    		{
    		    			double inputNum = 0.0d;
							try {
								// Clamped to 0..359 but kept as a double, with no truncation. So
								// 359.5 stores 359.0 and 90.25 stays 90.25.
								inputNum = NumberFormat.getInstance().parse(roadDialogEditText.getText().toString()).doubleValue();
							} catch (ParseException e) { }
    		    			
    		    			((PivotController)tempUnit).roadAngle = Math.min(Math.max(0, inputNum), 359);	 							
    		    		}
    					
    					notifyDataSetChanged();                				
    				}
    			});            	
            	break;             			
          	 	
          	default :
          		
          		// An unknown item number still opens a dialog, but with an empty one-input layout
          		// and only Cancel.
          		titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
          		
            }  
	        
            // Added after the switch so every dialog except the start date gets Cancel. Cancelling
            // writes nothing to tempUnit.
            configureAlert.setNegativeButton(thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int id) 
		    	{
		    	    // User cancelled the dialog
		    		return;
		    	}
			});
            // The view is attached last, after the case has filled it in. create().show() builds a
            // fresh dialog on every tap.
            configureAlert.setView(titleDialogView);
        	configureAlert.create().show();	
		}
	}
	
}
