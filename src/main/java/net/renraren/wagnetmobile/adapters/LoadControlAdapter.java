/*
 * Drives the load-control screen for one unit as an expandable list, from section layout through
 * to the override commands it sends. setUnit keeps the live unit and an editable copy (tempUnit),
 * works out which group position holds which section, and seeds a default override window from now
 * to twelve hours later. getGroupCount and getChildrenCount report that layout, and getChildView
 * inflates a fresh row for each section; switch rows flip flags on tempUnit and call
 * notifyDataSetChanged so the rows redraw. The schedule rows chain a date dialog into a time
 * dialog that clamp the window, and the send and delete dialogs start RenraRenApplication tasks on
 * new threads with tempUnit. setUnit must run before the list is shown; with only the one-argument
 * constructor numSections stays 0 and no groups appear.
 */
package net.renraren.wagnetmobile.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.LoadControlEvent;
import net.renraren.wagnetmobile.dataobjects.LoadControlOverride;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class LoadControlAdapter extends BaseExpandableListAdapter {
	/**
	 * Group positions of each section, set by setSectionNumbers. A value of -1 means the section
	 * is absent, so an equality test against a real group position never matches it.
	 */
	public int summarySection;
	public int overrideTimeSection;
	public int twelveHourSection;
	public int scheduleSection;
	public int ignoreTimedCmdsSection;
	public int autoStopSection;
	public int restartSection;
	public int numSections;
	
	/**
	 * thisUnit is the live unit, and tempUnit is the copy from unit.copy() that the switches and
	 * dialogs edit and that the send tasks receive. The section layout is computed from thisUnit,
	 * while the summary and switch states are read from tempUnit.
	 */
	public Unit thisUnit;
	public Unit tempUnit;
	/**
	 * Start and end of the custom override window, shown in schedule children 1 and 2.
	 * tempTimeSelection tells the picker dialogs which one to edit: 0 is the start and 1 is the
	 * end.
	 */
	public Date tempOverrideStart;
	public Date tempOverrideEnd;
	public int tempTimeSelection;
	
	/**
	 * Only assigned when the unit is a FieldCommander. It is true when w2cp is set and the version
	 * is at least 38, and it decides whether the restart row uses the layout with the extra WFP
	 * switch.
	 */
	public boolean wfpIsEnabled;
	
	public Activity thisActivity;
	
	public LoadControlAdapter(Activity thisA){
		thisActivity = thisA;
	}

	public LoadControlAdapter(Activity thisA, Unit unit){
		this(thisA);
		setUnit(unit);
	}
	
	/**
	 * Must run before the adapter is displayed, because every list callback reads the fields set
	 * here.
	 */
	public void setUnit(Unit unit){
		thisUnit = unit;
		
		tempUnit = unit.copy();
		
		if (thisUnit.isFieldCommander()){
			FieldCommander fieldCommander = (FieldCommander) thisUnit;
			wfpIsEnabled = fieldCommander.w2cp && fieldCommander.version >= 38;
		}
		
		// Runs after thisUnit is set because the layout depends on its override state, its service
		// type and its class.
		setSectionNumbers();
		
		// Default custom window is now to twelve hours later, for example 09:00 to 21:00 the same
		// day.
		tempOverrideStart = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(tempOverrideStart);
		calendar.add(Calendar.HOUR, 12);
		tempOverrideEnd =  calendar.getTime();
	}
	
	/**
	 * Chooses one of three layouts. Under or pending override, groups are summary, override list,
	 * twelve-hour, schedule and then the PRO sections. With any load-control events, the override
	 * list is dropped. Otherwise the summary is dropped too. Example: a PRO unit under override
	 * that is not a PivotController gets summary 0, overrideTime 1, twelveHour 2, schedule 3,
	 * restart 4, ignore 5, autoStop -1 and numSections 6. A non-PRO unit with no events gets
	 * twelveHour 0, schedule 1 and numSections 2.
	 */
	public void setSectionNumbers(){
		if (thisUnit.underOverride || thisUnit.pendingOverride){
			summarySection = 0;
			overrideTimeSection = 1;
			twelveHourSection = 2;
			scheduleSection = 3;
			if (thisUnit.service == RenraRenApplication.serviceType.PRO){
				restartSection = 4;
				ignoreTimedCmdsSection = 5;
				autoStopSection = 6;
				numSections = 7;
				// Auto-stop applies only to PivotController units. Decrementing the count works
				// because auto-stop is always the last index.
				if (!(thisUnit instanceof PivotController)){
					autoStopSection = -1;
					numSections--;
				}
			}else{
				restartSection = -1;
				ignoreTimedCmdsSection = -1;
				autoStopSection = -1;
				numSections = 4;
			}
		}else if (thisUnit.loadControlArray.size() > 0){
			summarySection = 0;
			overrideTimeSection = -1;
			twelveHourSection = 1;
			scheduleSection = 2;
			if (thisUnit.service == RenraRenApplication.serviceType.PRO){
				restartSection = 3;
				ignoreTimedCmdsSection = 4;
				autoStopSection = 5;
				numSections = 6;
				if (!(thisUnit instanceof PivotController)){
					autoStopSection = -1;
					numSections--;
				}
			}else{
				restartSection = -1;
				ignoreTimedCmdsSection = -1;
				autoStopSection = -1;
				numSections = 3;
			}
		}else{
			summarySection = -1;
			overrideTimeSection = -1;
			twelveHourSection = 0;
			scheduleSection = 1;
			if (thisUnit.service == RenraRenApplication.serviceType.PRO){
				restartSection = 2;
				ignoreTimedCmdsSection = 3;
				autoStopSection = 4;
				numSections = 5;
				if (!(thisUnit instanceof PivotController)){
					autoStopSection = -1;
					numSections--;
				}
			}else{
				restartSection = -1;
				ignoreTimedCmdsSection = -1;
				autoStopSection = -1;
				numSections = 2;
			}
		}
	}
	
	/**
	 * Picks one summary string by precedence: an override (current or pending), then active load
	 * control, then pending load control, otherwise an empty string. Dates use the unit's
	 * timezone, with "MMMM dd" giving, for example, "March 05" and "h:mm a" giving "3:07 PM".
	 */
	public String getLoadControlSummary(){
		LoadControlEvent loadControl;
		Date stopDate;
		
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd");
		sdf.setTimeZone(thisUnit.timezone);
		SimpleDateFormat stf = new SimpleDateFormat("h:mm a");
		stf.setTimeZone(thisUnit.timezone);
		
		// State flags come from tempUnit, so the summary reflects the copy rather than thisUnit.
		if (tempUnit.underOverride || tempUnit.pendingOverride){
			LoadControlOverride loadControlOverride = tempUnit.getCurrentLoadControlOverride();
			// No current override object yields an empty summary even though the override flags
			// are set.
			if (loadControlOverride == null)
				return "";
			Date startDate = loadControlOverride.startDate;
			// A null stop date selects the second string, which carries only the alias and the
			// start time and date.
			if (loadControlOverride.stopDate != null)
				return thisActivity.getString(R.string.load_control_override_summary,
						tempUnit.alias,
						stf.format(startDate),
						sdf.format(startDate),
						stf.format(loadControlOverride.stopDate),
						sdf.format(loadControlOverride.stopDate));
			return thisActivity.getString(R.string.load_control_override_summary_2,
					tempUnit.alias,
					stf.format(startDate),
					sdf.format(startDate));
		}else if (tempUnit.underLoadControl){
			if (tempUnit.loadControlArray == null || tempUnit.loadControlArray.size()==0)
				return "";
			// Only the first event in loadControlArray is summarised.
			loadControl = tempUnit.loadControlArray.get(0);
			stopDate = loadControl.stopDate;
			if (stopDate != null){
				return thisActivity.getString(R.string.under_load_control_summary,
						tempUnit.alias,
						sdf.format(stopDate),
						stf.format(stopDate));
			}else{
				return thisActivity.getString(R.string.under_load_control_summary_2,
						tempUnit.alias);
			}
		}else if (tempUnit.pendingLoadControl){
			if (tempUnit.loadControlArray == null || tempUnit.loadControlArray.size()==0){
				return "";
			}else{
				loadControl = tempUnit.loadControlArray.get(0);
				Date startDate = loadControl.startDate;
				return thisActivity.getString(R.string.pending_load_control_summary,
						tempUnit.alias,
						sdf.format(startDate),
						stf.format(startDate));
			}
		}else{
			return "";
		}		
	}
	
	/**
	 * Both observer methods only delegate to the base class, so notifyDataSetChanged reaches the
	 * list as usual.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	    super.registerDataSetObserver(observer);
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	    super.unregisterDataSetObserver(observer);
	}
	
	
	/**
	 * Equals the count worked out by setSectionNumbers, so it changes only when setUnit or
	 * setSectionNumbers runs again.
	 */
	@Override
	public int getGroupCount() {
		return numSections;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The override group has one child per entry in tempUnit.overrideArray, or none when it is
		// null or empty. The schedule group has three children (send button, start row, end row),
		// and every other group has one.
		if (groupPosition == overrideTimeSection){
			if (tempUnit.overrideArray != null && tempUnit.overrideArray.size() > 0)
				return tempUnit.overrideArray.size();
			return 0;
		}else if (groupPosition == scheduleSection){
			return 3;
		}
		return 1;
	}

	/**
	 * getGroup, getChild and the ids carry no data, because rows are built straight from the
	 * adapter's fields.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	/**
	 * convertView is ignored, and a new header is inflated on every call.
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, 
			View convertView, ViewGroup parent) {
		View rowView;
		TextView textLabel;
		ImageButton imageButton;
		
		LayoutInflater inflater = thisActivity.getLayoutInflater();

		// The tablet header hides the left and centre buttons and applies 8dp margins to the
		// button, label and underline.
		if (thisActivity.getResources().getBoolean(R.bool.isTablet)){
		
			rowView = inflater.inflate(R.layout.list_item_group_underlined_2_view_button, parent, false);
			
			ImageButton leftImageButton =  (ImageButton) rowView.findViewById(R.id.left_image_button);
			leftImageButton.setVisibility(View.GONE);
			
			ImageButton centerImageButton =  (ImageButton) rowView.findViewById(R.id.center_image_button);
			centerImageButton.setVisibility(View.GONE);
			
			// Converts 8dp to pixels with the display density; at density 2.0 this gives 16 px.
			int marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, thisActivity.getResources().getDisplayMetrics());
			
			imageButton = (ImageButton) rowView.findViewById(R.id.image_button);
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)imageButton.getLayoutParams();
			params.rightMargin = marginPx;
			
			textLabel = (TextView) rowView.findViewById(R.id.text_label);
			params = (ViewGroup.MarginLayoutParams)textLabel.getLayoutParams();
			params.leftMargin = marginPx;
			
			View baselineView = rowView.findViewById(R.id.baseline_bar_view);
			params = (ViewGroup.MarginLayoutParams)baselineView.getLayoutParams();
			params.setMargins(marginPx, 0, marginPx, 0);
			
		}else{
			rowView = inflater.inflate(R.layout.list_item_group_view_button, parent, false);
			textLabel = (TextView) rowView.findViewById(R.id.text_label);
			imageButton = (ImageButton) rowView.findViewById(R.id.image_button);
		}
		
		//Only the override time section gets a header; all other groups get a spacer
		if (groupPosition == overrideTimeSection){
			textLabel.setText(R.string.scheduled_overrides_title);
			imageButton.setVisibility(View.GONE);
		}else{
			rowView = inflater.inflate(R.layout.list_item_clear_15dp_height, parent, false);
		}
		return rowView;

	}

	/**
	 * Builds a new row on each call. The branch is chosen by comparing groupPosition with the
	 * section fields, and sections set to -1 never match.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		View rowView = null;
		LayoutInflater inflater = thisActivity.getLayoutInflater();
		
		//If load control commands are being sent through the new API, determine if the
		//currently connected user has access to send this command
		boolean hasLoadControlAbility = true;
		if (((RenraRenApplication)thisActivity.getApplicationContext()).useNewAPI && 
				!thisUnit.hasAvailableCommandForKey(thisActivity.getString(R.string.kLoadControlCmdAbility), 
				null))
			hasLoadControlAbility = false;
		
		// Gives rowView a summary layout up front, so a non-null view is returned even when no
		// branch below matches.
		rowView = inflater.inflate(R.layout.list_item_load_control_summary, parent, false);
		//If we are in the summary section
		if (groupPosition == summarySection){
			rowView = inflater.inflate(R.layout.list_item_load_control_summary, parent, false);
			ImageView warningIcon = (ImageView)rowView.findViewById(R.id.warning_icon);
			TextView summaryLabel = (TextView)rowView.findViewById(R.id.summary_label);
			LinearLayout topLayout = (LinearLayout)rowView.findViewById(R.id.top_layout);
			
			summaryLabel.setText(getLoadControlSummary());
			
			// The strip colour follows the summary precedence: red for a current or pending
			// override, yellow for active load control, and gray otherwise, which includes pending
			// load control.
			if (tempUnit.underOverride || tempUnit.pendingOverride){
				topLayout.setBackgroundColor(thisActivity.getResources().getColor(R.color.agsense_alert_red));
				warningIcon.setImageResource(R.drawable.load_control_red);
			}
			else if (tempUnit.underLoadControl){
				topLayout.setBackgroundColor(thisActivity.getResources().getColor(R.color.agsense_alert_yellow));
				warningIcon.setImageResource(R.drawable.load_control_yellow);
			}
			else{
				topLayout.setBackgroundColor(thisActivity.getResources().getColor(R.color.agsense_alert_gray));
				warningIcon.setImageResource(R.drawable.load_control_grey);
			}
		}
		//If we are in the override time section
		else if (groupPosition == overrideTimeSection){
			rowView = inflater.inflate(R.layout.list_item_override_time, parent, false);
			
			SimpleDateFormat timeFormatter = new SimpleDateFormat("MMMM d, h:mm a");
			timeFormatter.setTimeZone(thisUnit.timezone);
			
			// childPosition indexes overrideArray directly, which stays within bounds because
			// getChildrenCount returns that list's size.
			final LoadControlOverride thisOverride = tempUnit.overrideArray.get( 
					childPosition);
			
			TextView typeLabel = (TextView) rowView.findViewById(R.id.type_label);
			TextView startLabel = (TextView) rowView.findViewById(R.id.start_label);
			TextView stopLabel = (TextView) rowView.findViewById(R.id.stop_label);
			ImageButton button = (ImageButton) rowView.findViewById(R.id.delete_button);
			
			// A non-empty username is appended, so the label reads "<type> - <username>".
			if (thisOverride.username == null || thisOverride.username.equals(""))
				typeLabel.setText(thisOverride.overrideType.toString(thisActivity));
			else
				typeLabel.setText(thisOverride.overrideType.toString(thisActivity)+" - "+thisOverride.username);
			startLabel.setText(thisActivity.getString(R.string.start)+": "+
					timeFormatter.format(thisOverride.startDate));
			// An override without a stop date hides the stop label instead of formatting null.
			if (thisOverride.stopDate != null)
				stopLabel.setText(thisActivity.getString(R.string.stop)+": "+
						timeFormatter.format(thisOverride.stopDate));
			else
				stopLabel.setVisibility(View.GONE);
			// Delete is offered only for removable overrides, and only when the user may send
			// load-control commands.
			if (thisOverride.removable && hasLoadControlAbility){
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						deleteOverride(thisOverride);
					}
				});
			}else{
				button.setVisibility(View.GONE);
			}
		}
		else if (groupPosition == twelveHourSection){
			rowView = inflater.inflate(R.layout.list_item_override, parent, false);
			
			Button twelveHourButton = (Button) rowView.findViewById(R.id.schedule_button);
			((TextView) rowView.findViewById(R.id.title_label)).setText(thisActivity.getString(R.string.twelve_hour_override_title));
			((TextView) rowView.findViewById(R.id.detail_label)).setText(thisActivity.getString(R.string.twelve_hour_override_info_text));
			// Without permission the button is dimmed to half alpha and its listener is cleared,
			// so taps do nothing.
			if (hasLoadControlAbility){
				twelveHourButton.setAlpha(1.0f);
				twelveHourButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {		
						showTwelveHourOverrideAlert();
					}
				});
			}else{
				twelveHourButton.setAlpha(0.5f);
				twelveHourButton.setOnClickListener(null);
			}
		}else if (groupPosition == scheduleSection){
			TextView title;
			TextView detailLabel;
			Button button;
			TextView textLabel;
			TextView detailTextLabel;
			
			// Start and end are shown in the unit's timezone, not the device's.
			SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("MMMM d, yyyy h:mm a");
			dateTimeFormatter.setTimeZone(thisUnit.timezone);

			// Child 0 is the send button, child 1 the start row, and any higher child the end row.
			if (childPosition == 0){
				rowView = inflater.inflate(R.layout.list_item_override, parent, false);
				
				title = (TextView) rowView.findViewById(R.id.title_label);
				detailLabel = (TextView) rowView.findViewById(R.id.detail_label);
				button = (Button) rowView.findViewById(R.id.schedule_button);
				
				title.setText(thisActivity.getString(R.string.schedule_override_title));
				detailLabel.setText(thisActivity.getString(R.string.override_activation_warning));
				
				if (hasLoadControlAbility){
					button.setAlpha(1.0f);
					button.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							showCustomOverrideAlert();
						}
					});
				}else{
					button.setAlpha(0.5f);
					button.setOnClickListener(null);
				}
				
			}else if (childPosition == 1){
				rowView = inflater.inflate(R.layout.list_item_two_labels, parent, false);
				
				textLabel = (TextView)rowView.findViewById(R.id.text_label);
				detailTextLabel = (TextView)rowView.findViewById(R.id.detail_text_label);
				
				textLabel.setText(R.string.start);
				detailTextLabel.setText(dateTimeFormatter.format(tempOverrideStart));
				
				// Without permission no listener is attached, so the start date cannot be changed.
				if (hasLoadControlAbility){
					rowView.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// Records which date the picker dialogs should edit before opening
							// them.
							tempTimeSelection = 0;
							showDatePickerAlert();
						}
					});
				}
			}else{
				rowView = inflater.inflate(R.layout.list_item_two_labels, parent, false);
				
				textLabel = (TextView)rowView.findViewById(R.id.text_label);
				detailTextLabel = (TextView)rowView.findViewById(R.id.detail_text_label);
				
				textLabel.setText(R.string.end_short_title);
				detailTextLabel.setText(dateTimeFormatter.format(tempOverrideEnd));
				
				if (hasLoadControlAbility){
					rowView.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							tempTimeSelection = 1;
							showDatePickerAlert();
						}
					});
				}
				
			}
		}else if (groupPosition == restartSection){
			
			TextView titleLabel;
			TextView detailLabel;
			Button button;
			
			// The plain switch layout is the default. For a FieldCommander with WFP enabled it is
			// replaced by a layout that also has a WFP switch.
			rowView = inflater.inflate(R.layout.list_item_override_switch, parent, false);
			
			if (thisUnit.isFieldCommander()){
				FieldCommander fieldCommander = (FieldCommander)thisUnit;
				FieldCommander tempFieldCommander = (FieldCommander)tempUnit;
				if (wfpIsEnabled){
					rowView = inflater.inflate(R.layout.list_item_override_switch_wfp, parent, false);
					titleLabel = (TextView)rowView.findViewById(R.id.wfp_title_label);
					button = (Button)rowView.findViewById(R.id.wfp_switch_button);
					if (hasLoadControlAbility){
						// The WFP switch is active only while restart is enabled on tempUnit.
						// Toggling restart calls notifyDataSetChanged, so this is re-evaluated on
						// the next redraw.
						if (tempFieldCommander.loadControlRestartEnabled){
							button.setAlpha(1.0f);
							button.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									((FieldCommander)tempUnit).loadControlWFPFlag = !((FieldCommander)tempUnit).loadControlWFPFlag;
									notifyDataSetChanged();
								}
							});
						}else{
							button.setAlpha(.5f);
							button.setOnClickListener(null);
						}
					}else{
						button.setAlpha(.5f);
						button.setOnClickListener(null);
					}
					if (tempFieldCommander.loadControlWFPFlag)
						RenraRenApplication.setViewBackgroundDrawable(button, ContextCompat.getDrawable(thisActivity, R.drawable.on_switch));
					else
						RenraRenApplication.setViewBackgroundDrawable(button, ContextCompat.getDrawable(thisActivity, R.drawable.off_switch));
				}
			}
					
			// Binds the restart switch in whichever layout rowView now holds, so the WFP layout
			// must also contain title_label, detail_label and switch_button.
			titleLabel = (TextView)rowView.findViewById(R.id.title_label);
			detailLabel = (TextView)rowView.findViewById(R.id.detail_label);
			button = (Button)rowView.findViewById(R.id.switch_button);
			
			titleLabel.setText(R.string.load_control_restart_title);
			detailLabel.setText(R.string.load_control_restart_warning);
			
			// The drawable reflects the current flag on tempUnit, and the click handler below
			// flips it and redraws.
			if (tempUnit.loadControlRestartEnabled)
				RenraRenApplication.setViewBackgroundDrawable(button, ContextCompat.getDrawable(thisActivity, R.drawable.on_switch));
			else
				RenraRenApplication.setViewBackgroundDrawable(button, ContextCompat.getDrawable(thisActivity, R.drawable.off_switch));
			
			if (hasLoadControlAbility){
				button.setAlpha(1.0f);
				button.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {		
						tempUnit.loadControlRestartEnabled = !tempUnit.loadControlRestartEnabled;
						notifyDataSetChanged();
					}
				});
			}else{
				button.setAlpha(0.5f);
				button.setOnClickListener(null);
			}
		}else if (groupPosition == ignoreTimedCmdsSection){
			
			TextView titleLabel;
			TextView detailLabel;
			Button button;
			
			// The ignore-timed-commands row follows the same pattern as the restart switch, backed
			// by tempUnit.ignoreTimedCommands.
			rowView = inflater.inflate(R.layout.list_item_override_switch, parent, false);
			
			titleLabel = (TextView)rowView.findViewById(R.id.title_label);
			detailLabel = (TextView)rowView.findViewById(R.id.detail_label);
			button = (Button)rowView.findViewById(R.id.switch_button);
			
			titleLabel.setText(R.string.ignore_timed_commands_title);
			detailLabel.setText(R.string.ignore_timed_commands_message);
			
			if (tempUnit.ignoreTimedCommands)
				RenraRenApplication.setViewBackgroundDrawable(button, ContextCompat.getDrawable(thisActivity, R.drawable.on_switch));
			else
				RenraRenApplication.setViewBackgroundDrawable(button, ContextCompat.getDrawable(thisActivity, R.drawable.off_switch));
			
			if (hasLoadControlAbility){
				button.setAlpha(1.0f);
				button.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {		
						tempUnit.ignoreTimedCommands = !tempUnit.ignoreTimedCommands;
						notifyDataSetChanged();
					}
				});
			}else{
				button.setAlpha(0.5f);
				button.setOnClickListener(null);
			}
		}else if (groupPosition == autoStopSection){
			
			TextView titleLabel;
			TextView detailLabel;
			Button button;
			
			// The auto-stop row follows the same pattern. It is reached only for PivotController
			// units, the only case where autoStopSection is not -1.
			rowView = inflater.inflate(R.layout.list_item_override_switch, parent, false);
			
			titleLabel = (TextView)rowView.findViewById(R.id.title_label);
			detailLabel = (TextView)rowView.findViewById(R.id.detail_label);
			button = (Button)rowView.findViewById(R.id.switch_button);
			
			titleLabel.setText(R.string.load_control_auto_stop_title);
			detailLabel.setText(R.string.load_control_auto_stop_message);
			
			if (tempUnit.loadControlAutoStop)
				RenraRenApplication.setViewBackgroundDrawable(button, ContextCompat.getDrawable(thisActivity, R.drawable.on_switch));
			else
				RenraRenApplication.setViewBackgroundDrawable(button, ContextCompat.getDrawable(thisActivity, R.drawable.off_switch));
			
			if (hasLoadControlAbility){
				button.setAlpha(1.0f);
				button.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {		
						tempUnit.loadControlAutoStop = !tempUnit.loadControlAutoStop;
						notifyDataSetChanged();
					}
				});
			}else{
				button.setAlpha(0.5f);
				button.setOnClickListener(null);
			}
		}
		return rowView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// No row is selectable; all interaction goes through the buttons and row click listeners
		// set in getChildView.
		return false;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	/**
	 * Asks for confirmation. On OK it starts the clear task on a new thread, then removes the
	 * override from tempUnit's list at once without waiting for the task. The refresh then shrinks
	 * the override group through getChildrenCount.
	 */
	public void deleteOverride(final LoadControlOverride thisOverride){
		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
		builder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), 
				new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				RenraRenApplication.SendClearLoadControlOverrideTask task = new RenraRenApplication.SendClearLoadControlOverrideTask(tempUnit, thisOverride);
				new Thread(task).start();
				tempUnit.overrideArray.remove(thisOverride);
				notifyDataSetChanged();
			}
		});
		builder.setNegativeButton(thisActivity.getResources().getString(R.string.cancel), 
				new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {	
			}
		});
		AlertDialog alert = builder.create();
		alert.setTitle(thisActivity.getString(R.string.delete_scheduled_override_title));
		alert.setMessage(thisActivity.getString(R.string.delete_scheduled_override_message));
		alert.show();
	}
	
	/**
	 * First step of editing a schedule date. The picker starts at the selected date in the unit's
	 * timezone, and OK hands off to the time dialog.
	 */
	public void showDatePickerAlert(){
		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
		LayoutInflater inflater = thisActivity.getLayoutInflater();
		
		if (tempTimeSelection == 0)
			builder.setTitle(R.string.override_start_title);
		else
			builder.setTitle(R.string.override_end_title);
		
		final View layout = inflater.inflate(R.layout.dialog_date_picker, null);
		final DatePicker datePicker = (DatePicker) layout.findViewById(R.id.datePicker1);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(tempUnit.timezone);
		if (tempTimeSelection == 0)
			calendar.setTime(tempOverrideStart);
		else
			calendar.setTime(tempOverrideEnd);
		
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) );
		
		builder.setPositiveButton(thisActivity.getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The calendar starts at the current instant, so only the year, month and
						// day come from the picker. The time of day stays at the present time
						// until the time dialog sets it.
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeZone(tempUnit.timezone);
						calendar.set(Calendar.YEAR, datePicker.getYear());
						calendar.set(Calendar.MONTH, datePicker.getMonth());
						calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
						Date date = calendar.getTime();
						// The date is stored before the time dialog opens. Cancelling that dialog
						// therefore keeps this date with the current time of day, and the clamping
						// there does not run.
						if (tempTimeSelection == 1)
							tempOverrideEnd = date;
						else
							tempOverrideStart = date;
						
						showTimePickerAlert();
					}
				});
		
		builder.setNegativeButton(thisActivity.getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
					} 
		}); 
		
		builder.setView(layout);
		AlertDialog theAlert = builder.create();
		theAlert.show();
	}
	
	/**
	 * Second step of editing a schedule date. The picker starts at the selected date's hour and
	 * minute, and OK writes them onto that stored date.
	 */
	public void showTimePickerAlert(){
		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
		LayoutInflater inflater = thisActivity.getLayoutInflater();
		
		if (tempTimeSelection == 0)
			builder.setTitle(R.string.override_start_title);
		else
			builder.setTitle(R.string.override_end_title);
		
		final View layout = inflater.inflate(R.layout.dialog_time_picker, null);
		final TimePicker timePicker = (TimePicker) layout.findViewById(R.id.timePicker1);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(tempUnit.timezone);
		if (tempTimeSelection == 0)
			calendar.setTime(tempOverrideStart);
		else
			calendar.setTime(tempOverrideEnd);
		
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY) );
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE) );
		
		
		builder.setPositiveButton(thisActivity.getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {	
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeZone(tempUnit.timezone);
						if (tempTimeSelection == 1)
							calendar.setTime(tempOverrideEnd);
						else
							calendar.setTime(tempOverrideStart);
						
						// Only the hour and minute change, so the day chosen in the date dialog is
						// kept.
						calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
						calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
						
						Date date = calendar.getTime();
						if (tempTimeSelection == 1)
							tempOverrideEnd = date;
						else
							tempOverrideStart = date;
						
						//An override can't start in the past
						Date now = Calendar.getInstance().getTime();
						// Example: if now is 10:00 and a start of 08:00 today was picked, the
						// start becomes 10:00.
						if (now.after(tempOverrideStart))
							tempOverrideStart = now;
						
						//An override lasts at least twelve hours
						Calendar tempCal = Calendar.getInstance();
						tempCal.setTime(tempOverrideStart);
						tempCal.add(Calendar.HOUR, 12);
						Date twelveHoursAfterStart = tempCal.getTime();
						
						// Continuing the example, an end of 18:00 is before 22:00, so the end
						// becomes 22:00. This applies after editing either the start or the end.
						if (tempOverrideEnd.before(twelveHoursAfterStart))
							tempOverrideEnd = twelveHoursAfterStart;
						
						// Redraws the start and end rows with the clamped values.
						notifyDataSetChanged();
					}
				}
		);
		
		builder.setNegativeButton(thisActivity.getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
					} 
		}); 
		
		builder.setView(layout);
		AlertDialog theAlert = builder.create();
		theAlert.show();
	}
	
	/**
	 * Always proposes now to twelve hours from now, ignoring the custom window and the one-day
	 * check in showCustomOverrideAlert.
	 */
	public void showTwelveHourOverrideAlert(){
		Date start = new Date();

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(start);
		calendar.add(Calendar.HOUR, 12);
		
		Date end =  calendar.getTime();
		showScheduleOverrideAlert(start, end);
	}
	
	/**
	 * Sends the custom window only if it lasts at least one day. Otherwise it shows a message and
	 * sends nothing. Example: a start of 10:00 on one day requires an end at or after 10:00 the
	 * next day; an equal end passes because before() is strict. A window of exactly twelve hours,
	 * allowed by the time dialog, is rejected here.
	 */
	public void showCustomOverrideAlert(){
		
		Date start = tempOverrideStart;
		Date end = tempOverrideEnd;
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(start);
		// DATE adds one calendar day in the default timezone.
		calendar.add(Calendar.DATE, 1);
		Date startPlusOneDay = calendar.getTime();
		
		if (end.before(startPlusOneDay)){
			AlertDialog.Builder alert = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
			alert.setIcon(0);
			alert.setTitle(thisActivity.getString(R.string.schedule_override_title));
			alert.setMessage(R.string.override_duration_message);
			alert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alert.create().show();
		}else{
			showScheduleOverrideAlert(start, end);
		}
	}
	
	/**
	 * Shows the start and end in the unit's timezone with a long date and short time, and asks
	 * before sending.
	 */
	public void showScheduleOverrideAlert(final Date start, final Date end){
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
		df.setTimeZone(thisUnit.timezone);
		
		String title = thisActivity.getString(R.string.schedule_override_title);
		String message = thisActivity.getString(R.string.schedule_override_message)+"\n\n";
		message += thisActivity.getString(R.string.start) +": "+df.format(start)+"\n";
		message += thisActivity.getString(R.string.end_short_title) +": "+df.format(end);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
		builder.setPositiveButton(thisActivity.getResources().getString(R.string.send), 
				new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// On Send it builds a manual, non-removable override whose username is the
				// application's name. It starts the send task on a new thread with tempUnit.
				// Unlike deleteOverride, it does not add the override to overrideArray, so the
				// list changes only when tempUnit's data does.
				String tempUsername = ((RenraRenApplication)thisActivity.getApplicationContext()).name;
				LoadControlOverride loadControlOverride = new LoadControlOverride();
				loadControlOverride.username = tempUsername;
				loadControlOverride.startDate = start;
				loadControlOverride.stopDate = end;
				loadControlOverride.overrideType = RenraRenApplication.loadControlOverrideType.OVERRIDE_MANUAL;
				loadControlOverride.removable = false;
				RenraRenApplication.SendLoadControlOverrideTask task = new RenraRenApplication.SendLoadControlOverrideTask(tempUnit, loadControlOverride);
				new Thread(task).start();
				notifyDataSetChanged();
			}
		});
		builder.setNegativeButton(thisActivity.getResources().getString(R.string.dont_send), 
				new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {	
			}
		});
		AlertDialog alert = builder.create();
		
		alert.setTitle(title);
		alert.setMessage(message);
		alert.show();
	}

}
