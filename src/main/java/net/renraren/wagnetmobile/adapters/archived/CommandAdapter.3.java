package net.renraren.wagnetmobile.adapters.archived;

import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.setViewBackgroundDrawable;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.Relay;
import net.renraren.wagnetmobile.dataobjects.TrackerSP;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.lateralType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.powerStatus;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.startCommandOption;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.startDirectionOption;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.stopCommandOption;

// Expandable list of the commands that can be sent to the current unit.
public class CommandAdapter extends BaseExpandableListAdapter {

	/**
	 * This holds the table type and, in the two-argument form, the relay it refers to.
	 */
	private class SelectionListener implements View.OnClickListener {
		public int _tableType;
		public Relay _lastSelectedRelay;
		
		public SelectionListener(int tableType){
			_tableType = tableType;
			
		}
		
		public SelectionListener(int tableType, Relay relay){
			_tableType = tableType;
			_lastSelectedRelay = relay;
        }
	}
	
	public Activity thisActivity;
	public Unit thisUnit;
	public Unit tempUnit;
	
	/**
	 * Group positions are matched against these in a fixed if/else order. If two sections hold the
	 * same value, the earlier branch always wins.
	 */
	public int startSection, stopSection, changeDirSection, changeRateSection, waterSection,
					dutyCycleSection, autoRestartSection, autoStopRevSection,
					customStartSection, stopAngleSection, relaySection;
	
	/**
	 * These are read by index. FCStartOptions slot 1 holds the flat rate as a Double percentage,
	 * and slot 5 TRUE adds two custom start rows. TKRStartOptions slot 7 TRUE adds one row.
	 */
	public ArrayList<Object> FCStartOptions;
	public ArrayList<Object> TKRStartOptions;
	
	public startCommandOption startCommand;
	public stopCommandOption stopCommand, stopAngleCommand;
	public startDirectionOption directionOption;
	/**
	 * This is set by the wait-for-pressure alert before the start confirmation is shown.
	 */
	public boolean waitForPressure; 
	
	@Override
	public int getChildrenCount(int groupPosition) {
		PivotController pc;
		// This cast throws ClassCastException unless the current unit is a PivotController, so
		// every unit shown here must be one.
		pc = (PivotController) thisUnit;
		int count=1;
		
		if(groupPosition == customStartSection){
			if(tempUnit.isFieldCommander()){
				int numberOfExtras = 0;
				
				FieldCommander fc;
				fc = (FieldCommander) tempUnit;
				
				if(startCommand == startCommandOption.START_NONE){
					count = 1;
				}else{
					if(pc.hasSpeedControl)
						numberOfExtras++;
					if(pc.hasEndgunControl)
						numberOfExtras++;
					if(pc.hasEndgun2Control)
						numberOfExtras++;						

					//Two options are always shown.
					numberOfExtras++;
					numberOfExtras++;
					
					if(FCStartOptions.get(5) == Boolean.TRUE)
						numberOfExtras += 2;
					if((pc.version >= 38) && (fc.w2cp)) 
						numberOfExtras++;
					
					count = numberOfExtras;
					
					ArrayList<Object> possibleCLs = new ArrayList<Object>();
					for(int i = 0; i < fc.linkedCLs.size(); i++){
						String key;
						key = (String) fc.linkedCLs.keySet().toArray()[i];
						
						count += possibleCLs.size();
					}
					
				}
			}else if(tempUnit.isTrackerSP() || tempUnit.isCommanderVP()){
				if(startCommand == startCommandOption.START_NONE)
					count = 1;
				else
				       count += (TKRStartOptions.get(7) == Boolean.TRUE) ? 8 + 1 : 8;
			}else{
				// Unit types other than these get no custom start rows and, through the final
				// check, no footer.
				count = 0;
			}
			
		}else if(groupPosition == startSection){
			if(startCommand == startCommandOption.START_NONE)
				count = 1;
			else 
				count = (pc.hasStartDir) ? 3 : 2;
		}else if(groupPosition == changeDirSection){
			count = 1;
		}else if(groupPosition == stopSection){
			count = (stopCommand == stopCommandOption.STOP_NONE) ? 1 : 2;
		}else if(groupPosition == stopAngleSection){
			// The second row is shown only for a FieldCommander with a stop angle command
			// selected.
			count = (pc.isFieldCommander() && (stopAngleCommand != stopCommandOption.STOP_NONE)) ? 2 : 1;
		}else if(groupPosition == changeRateSection){
			count = 1;
		}else if(groupPosition == autoRestartSection){
			count = 1;
		}else if(groupPosition == autoStopRevSection){ 
			// The extra rows appear only when the unit allows control and has power.
			count = (thisUnit.allowsControl() && (thisUnit.power != powerStatus.POWER_OFF)) ? 3 : 1;
		}else if(groupPosition == waterSection){
			count = 1;
		}else if(groupPosition == dutyCycleSection){
			count = 1;
		}else if(groupPosition == relaySection){
			count = 2;
		}
		
		// The footer row is added only to a group that has rows, so a group counted as 0 gets no
		// footer either. For example, a stop section with a stop command gives 2 + 1 = 3 rows.
		return count != 0 ? count + 1 : count; //Adding 1 at the end for the footer.
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// No child data object is kept. Rows are built from the adapter's own fields.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions. hasStableIds returns false because counts change with the unit
		// and the selected options.
		return childPosition;
	}
	
	@Override
	public int getGroupCount() {
		// A circle machine gets one more group than a lateral of the same unit type. Unknown types
		// show a single group.
		switch(thisUnit.unitType){
			case FIELD_COMMANDER_UNIT_TYPE:
				PivotController pc;
				pc = (PivotController) tempUnit;
				return (pc.lateral == lateralType.CIRCLE) ? 5 : 4;
			case PIVOT_POINT_UNIT_TYPE:
				return 4;
			case COMMANDER_VP_UNIT_TYPE:
				pc = (PivotController) tempUnit;
				return (pc.lateral == lateralType.CIRCLE) ? 8 : 7;
			case TRACKER_SP_UNIT_TYPE:
				pc = (PivotController) tempUnit;
				return (pc.lateral == lateralType.CIRCLE) ? 8 : 7;
			case PRECISION_LINK_UNIT_TYPE:
				return 7;
			default:
				return 1;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		// No group data object is kept. Groups are identified by position only.
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	@Override 
	public View getGroupView(final int groupPosition, final boolean isExpanded, 
							 View convertView, final ViewGroup parent){
		View theView = convertView;
		
		// A new group view is inflated only when there is no recycled view to reuse.
		if(theView == null)
			theView = thisActivity.getLayoutInflater().inflate(R.layout.command_adapter_group, parent, false);
		
		TextView commandCaption = (TextView) theView.findViewById(R.id.commandTitle);
        Button sendButton = (Button) theView.findViewById(R.id.sendButton);
        Button clearButton = (Button) theView.findViewById(R.id.clearButton);
        
        // Views are recycled across groups, so colour and button visibility are reset on every
        // call. Without this, a greyed or hidden state from another group would carry over.
        commandCaption.setTextColor(Color.WHITE);
		clearButton.setVisibility(View.INVISIBLE);
		sendButton.setVisibility(View.VISIBLE);
		
		PivotController pc;
		pc = (PivotController) thisUnit;
		
		if(groupPosition == customStartSection){
        	commandCaption.setText(thisActivity.getString(R.string.custom_start_title));
        	
        	setViewBackgroundDrawable(theView, new GradientDrawable(Orientation.TOP_BOTTOM, 
                    new int[] {0xFF003300, 0xFF008800})); 
        	
        	if(startCommand == startCommandOption.START_NONE){
				sendButton.setVisibility(View.INVISIBLE);
				// This runs after the gradient is set, so it replaces the gradient with grey for a
				// disabled command. Swapping the order would leave the gradient showing.
				theView.setBackgroundColor(Color.GRAY);
				commandCaption.setTextColor(Color.DKGRAY);
			}
			
			// The listener is attached even when the send button is hidden.
			sendButton.setOnClickListener(new SendCustomStartListener());
			
        }else if(groupPosition == startSection){
			commandCaption.setText(thisActivity.getResources().getString(R.string.start));
			
			setViewBackgroundDrawable(theView, new GradientDrawable(Orientation.TOP_BOTTOM, 
				                                new int[] {0xFF003300, 0xFF008800})); 	
			
			if(startCommand == startCommandOption.START_NONE){
				sendButton.setVisibility(View.INVISIBLE);
				theView.setBackgroundColor(Color.GRAY);
				commandCaption.setTextColor(Color.DKGRAY);
			}else{
				// Clear is offered only when a start has been scheduled.
				if(pc.startDate != null)
					clearButton.setVisibility(View.VISIBLE);
			}
			
			sendButton.setOnClickListener(new SendStartListener());
			clearButton.setOnClickListener(new ClearStartListener());
			
		}else if(groupPosition == changeDirSection){
			commandCaption.setText(thisActivity.getResources().getString(R.string.change_direction_title));
			
			setViewBackgroundDrawable(theView, new GradientDrawable(Orientation.TOP_BOTTOM, 
                                                new int[] {0xFF000088, 0xFF0000FF})); 
			
			if(directionOption == startDirectionOption.OPTION_NONE){
				sendButton.setVisibility(View.INVISIBLE);
				theView.setBackgroundColor(Color.GRAY);
				commandCaption.setTextColor(Color.DKGRAY);
			}
			
			sendButton.setOnClickListener(new SendChangeDirListener());
		}else if(groupPosition == stopSection){
			commandCaption.setText(thisActivity.getResources().getString(R.string.stop));
			
			setViewBackgroundDrawable(theView, new GradientDrawable(Orientation.TOP_BOTTOM, 
                                                new int[] {0xFF880000, 0xFFFF0000})); 
			
			if(stopCommand == stopCommandOption.STOP_NONE){
				sendButton.setVisibility(View.INVISIBLE);
				theView.setBackgroundColor(Color.GRAY);
				commandCaption.setTextColor(Color.DKGRAY);
			}else{
				if(pc.stopDate != null)
					clearButton.setVisibility(View.VISIBLE);
			}
			
			sendButton.setOnClickListener(new SendStopListener());
			clearButton.setOnClickListener(new ClearStopListener());
		}else if(groupPosition == stopAngleSection){
			PivotController tpc;
			tpc = (PivotController) tempUnit;
			
			if(tempUnit.isTrackerSP() || tempUnit.isCommanderVP())
				commandCaption.setText(thisActivity.getResources().getString(R.string.stop_in_slot_title));
			else if(tpc.lateral != lateralType.CIRCLE)
				commandCaption.setText(thisActivity.getString(R.string.stop_distance_title));
			else
				commandCaption.setText(thisActivity.getResources().getString(R.string.stop_at_angle_title));
			
			setViewBackgroundDrawable(theView, new GradientDrawable(Orientation.TOP_BOTTOM, 
                    new int[] {0xFF880000, 0xFFFF0000})); 
			
			if((pc.hasStopAngle == false) || (pc.power == powerStatus.POWER_OFF)){
				sendButton.setVisibility(View.INVISIBLE);
				theView.setBackgroundColor(Color.GRAY);
				commandCaption.setTextColor(Color.DKGRAY);
			}else{
				// A stopAtAngle of -1 means no stop angle is set, so there is nothing to clear.
				if(pc.stopAtAngle != -1)
					clearButton.setVisibility(View.VISIBLE);
			}
			
			// Non-circle machines use the distance listeners, to match the distance caption chosen
			// above.
			if(tpc.lateral != lateralType.CIRCLE){
				sendButton.setOnClickListener(new SendStopDistanceListener());
				clearButton.setOnClickListener(new ClearStopDistanceListener());
			}else{
				sendButton.setOnClickListener(new SendStopAngleListener());
				clearButton.setOnClickListener(new ClearStopAngleListener());
			}
		}else if(groupPosition == autoRestartSection){
			commandCaption.setText(thisActivity.getResources().getString(R.string.auto_restart_title));
			
			setViewBackgroundDrawable(theView, new GradientDrawable(Orientation.TOP_BOTTOM, 
                    new int[] {0xFF000088, 0xFF0000FF})); 
			
			if(pc.allowsControl() == false){
				sendButton.setVisibility(View.INVISIBLE);
				theView.setBackgroundColor(Color.GRAY);
				commandCaption.setTextColor(Color.DKGRAY);
			}
			
			sendButton.setOnClickListener(new AutoRestartListener());
		}else if(groupPosition == changeRateSection){
			if(thisUnit.isPrecisionLink()){
				commandCaption.setText(thisActivity.getResources().getString(R.string.change_app_rate_title));
				
				setViewBackgroundDrawable(theView, new GradientDrawable(Orientation.TOP_BOTTOM, 
                        new int[] {0xFF000088, 0xFF0000FF}));
				
				PrecisionLink plc = (PrecisionLink) thisUnit;
				
				// Rate change is also disabled while an aux selection is active or the VRI flag is
				// set.
				if((plc.allowsControl() == false) || (plc.power == powerStatus.POWER_OFF) || 
				   (plc.currAuxSelect != 0) || plc.VRIFlag){
					sendButton.setVisibility(View.INVISIBLE);
					theView.setBackgroundColor(Color.GRAY);
					commandCaption.setTextColor(Color.DKGRAY);
				}
				
				sendButton.setOnClickListener(new ChangeRateListener());
				
			}else if(thisUnit.isTrackerSP() || thisUnit.isCommanderVP()){
				commandCaption.setText(thisActivity.getResources().getString(R.string.application_depth));
				
				setViewBackgroundDrawable(theView, new GradientDrawable(Orientation.TOP_BOTTOM, 
                        new int[] {0xFF003300, 0xFF008800}));
				
				TrackerSP tpc = (TrackerSP) thisUnit;
				
				if((tpc.allowsControl() == false) || (tpc.power == powerStatus.POWER_OFF)){
					sendButton.setVisibility(View.INVISIBLE);
					theView.setBackgroundColor(Color.GRAY);
					commandCaption.setTextColor(Color.DKGRAY);
				}
				
				sendButton.setOnClickListener(new ChangeRateListener());
			}
			
		}else if(groupPosition == autoStopRevSection){
			commandCaption.setText(thisActivity.getResources().getString(R.string.auto_stop_rev_title));
			
			setViewBackgroundDrawable(theView, new GradientDrawable(Orientation.TOP_BOTTOM, 
                    new int[] {0xFF000088, 0xFF0000FF})); 
			
			if((pc.allowsControl() == false) || (pc.power == powerStatus.POWER_OFF)){
				sendButton.setVisibility(View.INVISIBLE);
				theView.setBackgroundColor(Color.GRAY);
				commandCaption.setTextColor(Color.DKGRAY);
			}
			
			sendButton.setOnClickListener(new AutoStopRevListener());
		}else if(groupPosition == waterSection){
			commandCaption.setText(thisActivity.getResources().getString(R.string.water_on_title));
			
			setViewBackgroundDrawable(theView, new GradientDrawable(Orientation.TOP_BOTTOM, 
                    new int[] {0xFF000088, 0xFF0000FF})); 
			
			if((pc.allowsControl() == false) || (pc.power == powerStatus.POWER_OFF)){
				sendButton.setVisibility(View.INVISIBLE);
				theView.setBackgroundColor(Color.GRAY);
				commandCaption.setTextColor(Color.DKGRAY);
			}
			
			sendButton.setOnClickListener(new SendWaterListener());
			
		}else if(groupPosition == dutyCycleSection){
			commandCaption.setText(thisActivity.getString(R.string.speed) + "/" + thisActivity.getString(R.string.percent_title));
			
			setViewBackgroundDrawable(theView, new GradientDrawable(Orientation.TOP_BOTTOM, 
                    new int[] {0xFF003300, 0xFF008800})); 
			
			if((pc.allowsControl() == false) || (pc.power == powerStatus.POWER_OFF)){
				sendButton.setVisibility(View.INVISIBLE);
				theView.setBackgroundColor(Color.GRAY);
				commandCaption.setTextColor(Color.DKGRAY);
			}
			
			sendButton.setOnClickListener(new SendDutyCycleListener());
			
		}else if(groupPosition == relaySection){
			commandCaption.setText(thisActivity.getString(R.string.relays_title));
		}
		
		return theView;
	}
	
	/**
	 * Either answer records the choice and then shows the start confirmation. The confirmation
	 * therefore follows a button press, never comes before it.
	 */
	public void showWaitForPressureAlert(final AlertDialog startConfirmAlert){
		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style); // Use the Builder class for convenient dialog construction
		
		builder.setInverseBackgroundForced(true);
		builder.setTitle(thisActivity.getString(R.string.wait_for_pressure_title));
		builder.setMessage(thisActivity.getString(R.string.wait_for_pressure_message));
		
		builder.setPositiveButton(thisActivity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id){
				waitForPressure = true;
				startConfirmAlert.show();
			}
		});
		builder.setNegativeButton(thisActivity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id){
				waitForPressure = false;
				startConfirmAlert.show();
			}
      	});
		
		AlertDialog dialog = builder.create();
        dialog.show();
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	public void showFCFlatRatelert(){
		final EditText rateInput;
		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style); // Use the Builder class for convenient dialog construction
		
		builder.setInverseBackgroundForced(true);
		
		LayoutInflater inflater = (LayoutInflater) thisActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_one_text_input, null);
		
		builder.setTitle(thisActivity.getString(R.string.edit_flat_rate_title));
		TextView promptText = (TextView) layout.findViewById(R.id.pressureLabel); 
		TextView speedLabel = (TextView) layout.findViewById(R.id.textView10); 
		rateInput = (EditText) layout.findViewById(R.id.editText1);
		TextView speedUnits = (TextView) layout.findViewById(R.id.textVie12);
		
		promptText.setText(thisActivity.getString(R.string.edit_flat_rate_message));
		speedLabel.setText(thisActivity.getResources().getString(R.string.speed) + ":");
		
		DecimalFormat df = new DecimalFormat("#,##0.0");
		// The field is prefilled with a trailing "%". NumberFormat.parse reads the leading number
		// and stops at the sign, so "45.0%" parses as 45.0.
		rateInput.setText(df.format((Double) FCStartOptions.get(1)) + "%");
		
		speedUnits.setText("");
		
		builder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id){
				double rate;
				rate = 0.0;
				try {
					// Text that cannot be parsed leaves rate at 0.0, so bad input sets a 0% rate.
					rate = NumberFormat.getInstance().parse(rateInput.getText().toString()).doubleValue();
				} catch (ParseException e) {
					
				}
				// This clamps to 0–100, so "150" becomes 100.0 and "-5" becomes 0.0.
				rate = Math.min(100.0, Math.max(rate, 0.0));
                
				// Slot 0 is set to 6 and slot 1 takes the new percentage. Other slots are left as
				// they were.
				FCStartOptions.set(0, 6);
				FCStartOptions.set(1, rate); //rate is already in percent.  
				
				// This redraws the rows so the new rate is shown.
				notifyDataSetChanged();
			}
		});
		builder.setNegativeButton(thisActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id){
				
			}
        });
		builder.setView(layout);
		AlertDialog dialog = builder.create();
        dialog.show();

	}

	public String getFooterForGroup(int groupPosition){
		SharedPreferences preferences;
		preferences = PreferenceManager.getDefaultSharedPreferences(thisActivity);
		
		boolean useMetricUnits;
		// With no stored preference, values are shown in inches.
		useMetricUnits = preferences.getBoolean("usesMetricUnits", false);
		
		if(groupPosition == startSection)
			return thisActivity.getString(R.string.send_or_schedule_command_message, thisActivity.getString(R.string.start).toUpperCase());
		else if(groupPosition == customStartSection)
			return thisActivity.getString(R.string.custom_start_message);
		else if(groupPosition == changeDirSection)
			return thisActivity.getString(R.string.change_direction_message);
		else if(groupPosition == stopSection)
			return thisActivity.getString(R.string.send_or_schedule_command_message, thisActivity.getString(R.string.stop).toUpperCase());
		else if(groupPosition == stopAngleSection){
			PivotController tpc;
			tpc = (PivotController) tempUnit;
			
			if(tpc.lateral != lateralType.CIRCLE)
				return thisActivity.getString(R.string.clear_distance_message);
			else
				return thisActivity.getString(R.string.clear_angle_message, thisActivity.getString(R.string.stop).toUpperCase());
		}else if(groupPosition == autoRestartSection)
			return thisActivity.getString(R.string.auto_restart_message);
		else if(groupPosition == changeRateSection){
			DecimalFormat df1, df2, df3;
			df1 = new DecimalFormat("#,##0");
			df2 = new DecimalFormat("#,##0.0");
			df3 = new DecimalFormat("#,##0.00");
			String minRateString, maxRateString, incString;
			
			if(thisUnit.isPrecisionLink()){
				
				PrecisionLink tpc;
				tpc = (PrecisionLink) tempUnit;
				
				minRateString = df3.format(tpc.getMinRate()) + "\"";
				maxRateString = df3.format(tpc.getMaxRate()) + "\"";
				// The increment is 0.05 inch, or 0.5 in metric units below.
				incString = df3.format(0.05) + "\"";
				
				if(useMetricUnits){
					String units = metricUnitType.METRIC_UNIT_MILLIMETER.toString(thisActivity);
					
					// Metric values of 100 or more are shown with no decimal, and smaller ones
					// with one, so 150 gives "150" and 12.7 gives "12.7". Inch values always show
					// two decimals.
					minRateString = (tpc.getMinRate() >= 100) ? df1.format(tpc.getMinRate()) + units : df2.format(tpc.getMinRate()) + units;
					maxRateString = (tpc.getMaxRate() >= 100) ? df1.format(tpc.getMaxRate()) + units : df2.format(tpc.getMaxRate()) + units;
					incString = df2.format(0.5) + units;
				}
				
				return thisActivity.getString(R.string.enter_application_rate_message, minRateString, maxRateString, incString);
			}else if(thisUnit.isTrackerSP() || thisUnit.isCommanderVP()){
				TrackerSP tpc;
				tpc = (TrackerSP) tempUnit;
				
				minRateString = df3.format(tpc.getMinRate()) + "\"";
				maxRateString = df3.format(tpc.getMaxRate()) + "\"";
				
				if(useMetricUnits){
					String units = metricUnitType.METRIC_UNIT_MILLIMETER.toString(thisActivity);
					
					minRateString = (tpc.getMinRate() >= 100) ? df1.format(tpc.getMinRate()) + units : df2.format(tpc.getMinRate()) + units;
					maxRateString = (tpc.getMaxRate() >= 100) ? df1.format(tpc.getMaxRate()) + units : df2.format(tpc.getMaxRate()) + units;
				}
				
				return thisActivity.getString(R.string.enter_application_depth_message, minRateString, maxRateString);
			}
		}else if(groupPosition == autoStopRevSection)
			return thisActivity.getString(R.string.auto_stop_options_message);
		else if(groupPosition == waterSection)
			return thisActivity.getString(R.string.turn_water_on_off_message);
		else if(groupPosition == dutyCycleSection)
			return thisActivity.getResources().getString(R.string.speed_message);
		
		// Sections without a message, including change rate on other unit types, get a single
		// space.
		return " ";
	}	
	
	/**
	 * The order matters here. The unit and its copy are refreshed first, then the command defaults
	 * and section numbers are reset. Only after that is the list told to redraw, because the
	 * counts and views depend on all of them.
	 */
	public void notifyUnitChanged(){
		thisUnit = ((RenraRenApplication) thisActivity.getApplication()).getCurrentUnit();
		tempUnit = thisUnit.copy();
		
		setDefaultCommandState();
		
		setSectionNumbers();
		
		super.notifyDataSetChanged();
	}
}
