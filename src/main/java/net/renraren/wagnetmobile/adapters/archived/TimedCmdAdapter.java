/*
 * Turns a PivotController's timed commands into a two-group expandable list. One group lists
 * scheduled start and stop commands, each with a live countdown and a delete button; the other
 * holds one form row for composing a new command. The form's state lives in the public selected*
 * fields. setPivotController picks a layout style from the controller's kind and resets those
 * fields, so it must run before any view is built. getChildView redraws the form from the fields
 * on every call, the date and time pickers write selectedTime and trigger a redraw, and
 * getCurrentTimedCommand turns the fields into a TimedCommand; deleting a row starts
 * SendTimedCommandTask on a new thread and drops the command from the controller's list.
 */
package net.renraren.wagnetmobile.adapters.archived;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Map;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.TimedCommand;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.SendTimedCommandTask;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.commandFrequency;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pendingCommandType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.startDirectionOption;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.startSideType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.weekdays;

/**
 * getGroup and getChild return null, so the list carries no item objects; rows are drawn straight
 * from the controller's timedCommands list and from the selection fields.
 */
public class TimedCmdAdapter extends BaseExpandableListAdapter {


	/**
	 * Kind of command being composed in the setup form; NONE is chosen by initializeSelections
	 * only when the controller supports neither start nor stop.
	 */
	public enum setupCommandType {		
		SETUP_COMMAND_TYPE_NONE,
		SETUP_COMMAND_TYPE_START,
		SETUP_COMMAND_TYPE_STOP;
		
		/**
		 * An overload taking a Context, separate from Object.toString(); NONE and any unmatched
		 * value give an empty string, so callers can concatenate the result without a null check.
		 */
		public String toString(Context localContext) {			
			switch (this) {
			case SETUP_COMMAND_TYPE_START:
				return localContext.getString(R.string.start);
			case SETUP_COMMAND_TYPE_STOP:
				return localContext.getString(R.string.stop);
			case SETUP_COMMAND_TYPE_NONE:
			default:
				return "";
			}
		}
	}

	/**
	 * Direction choice for the style 5 form; getCurrentTimedCommand combines it with
	 * cvpPumpStateOption into a single startSideType.
	 */
	public enum cvpDirectionOption {
		CVP_DIRECTION_OPTION_FORWARD,			
		CVP_DIRECTION_OPTION_REVERSE,
		CVP_DIRECTION_OPTION_NO_CHANGE
	}
	
	/**
	 * Pump-state choice for the style 5 form, labelled off/on or dry/wet depending on the
	 * controller kind; NO_CHANGE leads to the *_ONLY or NONE start sides.
	 */
	public enum cvpPumpStateOption {
		CVP_PUMP_STATE_OPTION_DRY,			
		CVP_PUMP_STATE_OPTION_WET,
		CVP_PUMP_STATE_OPTION_NO_CHANGE
	}
	
	
	
	// CONTEXT
	public Activity mActivity;

	// SECTIONS
	public int numSections;
	/**
	 * Group index of the scheduled-commands list, compared against groupPosition in
	 * getChildrenCount, getChildView and getGroupView.
	 */
	public int scheduledCmdsSection;
	/**
	 * Group index of the single setup-form row.
	 */
	public int setupCmdsSection;
	
	// CONTROLLER OBJECT
	public PivotController mPivotController;

	// CURRENT SELECTIONS
	public enum setupTimedCommandLayoutStyle {
		/**
		 * Style 4 draws four startSideType buttons. Style 5 draws three direction and three
		 * pump-state buttons. Styles 3 and 4_FC share the three-button direction row, and each
		 * _WFP variant adds the checkbox that feeds selectedWFP.
		 */
		SETUP_TIMED_COMMAND_LAYOUT_STYLE_4,
		SETUP_TIMED_COMMAND_LAYOUT_STYLE_4_FC,
		SETUP_TIMED_COMMAND_LAYOUT_STYLE_4_FC_WFP,
		SETUP_TIMED_COMMAND_LAYOUT_STYLE_3,
		SETUP_TIMED_COMMAND_LAYOUT_STYLE_3_WFP,
		SETUP_TIMED_COMMAND_LAYOUT_STYLE_5		
	};
	/**
	 * Set once per controller by setSetupCommandLayoutStyle; it picks the setup layout in
	 * getChildView and decides how getCurrentTimedCommand derives startSide.
	 */
	public setupTimedCommandLayoutStyle cmdLayoutStyle;	
	public setupCommandType selectedCommandType;
	public commandFrequency selectedFrequency;
	/**
	 * Read by the three-button direction row; getCurrentTimedCommand maps it to FORWARD_DRY,
	 * REVERSE_DRY or NONE.
	 */
	public startDirectionOption selectedDirection3;
	/**
	 * Read only by style 4, which copies it straight into the new command's startSide.
	 */
	public startSideType selectedDirection4;
	public cvpDirectionOption selectedCVPDirectionOption;
	public cvpPumpStateOption selectedCVPPumpStateOption;
	public boolean selectedWFP;
	/**
	 * Bitmask of weekdays.toInt() flags, each tested with &; it starts at 0 (no days) and
	 * initializeSelections does not reset it.
	 */
	public int selectedDays = 0;
	/**
	 * Date and time chosen through the pickers, shown in the form and copied into new commands.
	 */
	public Date selectedTime;
	

	/********************************************************************************
	 * BASE OVERRIDE METHODS
	 ********************************************************************************/
	
	/* deprecate this after using separate constructor to add PC */
	public TimedCmdAdapter(Activity localActivity) {
		// Only the activity is stored here. mPivotController stays null until setPivotController
		// runs, and every view and dialog method dereferences it.
		mActivity = localActivity;

		// INIT ALERT VIEWS
		initAlertViews();
	}

	/* use this constructor in the Activities that launch this adapter */
	public TimedCmdAdapter(Activity localActivity, PivotController pc) {
		// Chains to the one-argument form first, so mActivity is set before the
		// controller-dependent setup runs.
		this(localActivity);
		setPivotController(pc);
	}	
	
	public void setPivotController(PivotController pc) {
		// The controller is stored before the two calls below because both of them read it.
		mPivotController = pc;
		setSetupCommandLayoutStyle();
		initializeSelections();
	}
	private void setSectionNumbers(){
		// Puts the scheduled list at group 0 and the setup form at group 1.
		scheduledCmdsSection = 0;
		setupCmdsSection = 1;
	}
	
	/**
	 * Formats in the controller's timezone rather than the device's, so shown times follow the
	 * unit's clock. A FREQUENCY_ONCE command gets the short date plus time. Any other frequency,
	 * repeating or NONE, gets only the short time.
	 */
	private String getStrForDate(Date date, commandFrequency thisFrequency) {
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);		
		df.setTimeZone(mPivotController.timezone);
		
		DateFormat tf = DateFormat.getTimeInstance(DateFormat.SHORT);
		tf.setTimeZone(mPivotController.timezone);
		
		String formattedDate;
		if(thisFrequency == commandFrequency.FREQUENCY_ONCE) {
			formattedDate = df.format(date);
		} else {
			formattedDate = tf.format(date);
		}
		
		return formattedDate;
	}
	
	/**
	 * The checks run in order: isPrecisionLink or isTrackerSP gives style 4, isCommanderVP or
	 * isIconLink gives style 5, and isFieldCommander gives one of the 3 or 4_FC styles. If no
	 * check matches, cmdLayoutStyle keeps the value it already had.
	 */
	private void setSetupCommandLayoutStyle() {
		if (mPivotController.isPrecisionLink() || mPivotController.isTrackerSP()) {
			cmdLayoutStyle = setupTimedCommandLayoutStyle.SETUP_TIMED_COMMAND_LAYOUT_STYLE_4;
		} else if (mPivotController.isCommanderVP() || mPivotController.isIconLink()) {
			cmdLayoutStyle = setupTimedCommandLayoutStyle.SETUP_TIMED_COMMAND_LAYOUT_STYLE_5;
		}
		else if(mPivotController.isFieldCommander() ){
			// The cast is reached only after isFieldCommander returned true.
			FieldCommander fc = (FieldCommander)mPivotController;
			// When hasStartDir is set, the 4_FC family is chosen, which is the three-button layout
			// with its direction row made visible; otherwise a plain 3 style is used.
			if(fc.hasStartDir){
				// The _WFP variant needs all three conditions: a pressure sensor, w2cp set, and
				// version 38 or later.
				if(fc.hasPressureSensor() && fc.w2cp && fc.version >= 38 ){
					cmdLayoutStyle = setupTimedCommandLayoutStyle.SETUP_TIMED_COMMAND_LAYOUT_STYLE_4_FC_WFP;					
				} else {
					cmdLayoutStyle = setupTimedCommandLayoutStyle.SETUP_TIMED_COMMAND_LAYOUT_STYLE_4_FC;
				}
			} else {
				if(fc.hasPressureSensor() && fc.w2cp && fc.version >= 38 ){
					cmdLayoutStyle = setupTimedCommandLayoutStyle.SETUP_TIMED_COMMAND_LAYOUT_STYLE_3_WFP;					
				} else {
					cmdLayoutStyle = setupTimedCommandLayoutStyle.SETUP_TIMED_COMMAND_LAYOUT_STYLE_3;
				}
			}
		}		
		
	}

	/**
	 * Resets the form for the current controller. Command type is start if supported, else stop,
	 * else NONE. Frequency is once, both direction fields are forward, pump state is dry, WFP is
	 * off, and the time is now.
	 */
	private void initializeSelections() {
		if(mPivotController.hasStart)
			selectedCommandType = setupCommandType.SETUP_COMMAND_TYPE_START;
		else if(mPivotController.hasStop)
			selectedCommandType = setupCommandType.SETUP_COMMAND_TYPE_STOP;
		else
			selectedCommandType = setupCommandType.SETUP_COMMAND_TYPE_NONE;
		selectedFrequency = commandFrequency.FREQUENCY_ONCE;
		selectedDirection3 = startDirectionOption.OPTION_FORWARD;
		selectedDirection4 = startSideType.FORWARD_DRY;
		selectedCVPDirectionOption = cvpDirectionOption.CVP_DIRECTION_OPTION_FORWARD;
		selectedCVPPumpStateOption = cvpPumpStateOption.CVP_PUMP_STATE_OPTION_DRY;
		selectedWFP = false;
		// Calendar.getInstance() uses the device timezone, but a Date is an instant, so later
		// formatting in the controller's timezone still shows the same moment.
		selectedTime = Calendar.getInstance().getTime();
	}

	
	@Override
	public int getChildrenCount(int groupPosition) {
		// Any group other than the two known sections also reports one child.
		int count = 1;
		if (groupPosition == scheduledCmdsSection) {
			// A null or empty list still reports one child, which leaves a slot for the "none
			// scheduled" placeholder row.
			if (mPivotController.timedCommands == null || mPivotController.timedCommands.size() <= 0) {
				count = 1;
			} else {
				count = mPivotController.timedCommands.size();
			}
		} else if (groupPosition == setupCmdsSection) {
			count = 1;
		}
		return count;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// No child object is exposed; getChildView reads the controller's list directly by
		// childPosition.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions, which fits hasStableIds returning false.
		return childPosition;
	}

	/**
	 * The map is keyed by object identity, so each TimedCommand instance has its own entry even
	 * when two instances compare equal under equals(). getChildView restarts a row's countdown on
	 * every bind, so without this map repeated redraws would leave several timers writing to rows.
	 */
	private final Map<TimedCommand, CountDownTimer> mCountDownTimers = new IdentityHashMap<TimedCommand, CountDownTimer>();

	/**
	 * Starts a countdown on countdownView that ticks once a second. When it finishes, it asks the
	 * controller for the command's next execution time, writes that into smc.time and starts a
	 * fresh countdown to it. One CountDownTimer is kept per command, and starting a new one for
	 * the same command cancels the previous timer.
	 */
	public void startCountDown(final TextView countdownView, final TimedCommand smc, long cdTime) {
		// onFinish asks this captured controller for the next execution time.
		final PivotController pc = mPivotController;
		// Removing the old timer and cancelling it keeps the map holding only the timer that is
		// actually running.
		CountDownTimer previous = mCountDownTimers.remove(smc);
		if (previous != null)
			previous.cancel();
		// CountDownTimer fires its first tick right away, so the label fills at once. A zero or
		// negative cdTime, which is what a command whose time has passed produces, makes it call
		// onFinish immediately, so such a command is rescheduled at once.
		CountDownTimer cdt = new CountDownTimer(cdTime, 1000) {
			public void onTick(long millisUntilFinished) {
				// The remaining milliseconds are split into hours, minutes and seconds by flooring
				// and subtracting. Example: 3,723,000 ms gives 1 h and leaves 123,000 ms, then 2
				// min and leaves 3,000 ms, then 3 s, shown as 01:02:03.
				double time = (double)millisUntilFinished;
				double hours = Math.floor(time / (60 * 60 * 1000));
				time -= (hours * (60 * 60 * 1000));
				double minutes = Math.floor(time / (60 * 1000));
				time -= (minutes * (60 * 1000));
				double seconds = Math.floor(time / 1000);
				// The "00" pattern pads each part to two digits but does not cap it, so 100 or
				// more hours show three digits.
				DecimalFormat df = new DecimalFormat("00");
				countdownView.setText(df.format(hours) + ":" + df.format(minutes) + ":" + df.format(seconds));				
			}
			public void onFinish() {
				// The label is zeroed before the next time is fetched, so it reads 00:00:00 at the
				// moment of execution.
				countdownView.setText("00:00:00");
				// RESCHEDULE THE COUNTDOWN FOR THE COMMAND'S NEXT EXECUTION
				smc.time = pc.getNextExecutionTimeForCommand(smc);
				Calendar currentTime = Calendar.getInstance(mPivotController.timezone);
				currentTime.setTime(new Date());

				Calendar futureTime = Calendar.getInstance(mPivotController.timezone);
				futureTime.setTime(smc.time);
				// Both Calendars wrap epoch milliseconds, so their timezone does not change this
				// difference; it is the plain gap between now and the next execution.
				long millis = futureTime.getTimeInMillis() - currentTime.getTimeInMillis();
				// Calling startCountDown again puts the new timer in the map in place of this
				// finished one.
				startCountDown(countdownView, smc, millis);				
			}
		};
		mCountDownTimers.put(smc, cdt);
		cdt.start();
	}	
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View childView;
		final int thisChildPosition = childPosition;
		LayoutInflater inflater = mActivity.getLayoutInflater();
		// This default view is replaced in both known sections; only a groupPosition that matches
		// neither section returns it with the "none scheduled" label.
		childView = inflater.inflate(R.layout.list_item_two_labels_drop_shadow, parent, false);
		TextView label = (TextView) childView.findViewById(R.id.text_label);
		label.setText(mActivity.getString(R.string.none_scheduled));
		
		// convertView is never reused. Each call inflates a fresh row, so no state from an earlier
		// bind carries over.
		if (groupPosition == scheduledCmdsSection) {
			childView = inflater.inflate(R.layout.list_item_scheduled_command, parent, false);
			TextView commandText = (TextView) childView.findViewById(R.id.commandText);
			TextView dateTimeText = (TextView) childView.findViewById(R.id.dateTimeText);
			TextView countdownText = (TextView) childView.findViewById(R.id.countdownText);
							
			// With nothing scheduled, the row just inflated is swapped for a placeholder, and the
			// countdown and delete wiring below is skipped.
			if (mPivotController.timedCommands == null || mPivotController.timedCommands.size() == 0) {
				childView = inflater.inflate(R.layout.list_item_two_labels_drop_shadow, parent, false);
				TextView textLabel = (TextView) childView.findViewById(R.id.text_label);
				TextView detailTextLabel = (TextView) childView.findViewById(R.id.detail_text_label);
				textLabel.setText(mActivity.getString(R.string.none_scheduled));
				detailTextLabel.setText("");				
				LinearLayout interior_layout = (LinearLayout) childView.findViewById(R.id.interior_layout);
					interior_layout.setBackgroundColor(Color.WHITE);
					
			} else {			
				// childPosition indexes straight into the controller's list; getChildrenCount
				// reports that list's size, so positions stay in range while the list is
				// unchanged.
				final TimedCommand smc = mPivotController.timedCommands.get(childPosition);
								
				TextView directionText = (TextView) childView.findViewById(R.id.directionText);
				// Direction is shown only for start commands that carry a start side; for stops,
				// and for starts with NONE, the view is removed from the layout.
				if (smc.type == pendingCommandType.PC_START_NOW && smc.startSide != startSideType.NONE) {
					directionText.setText(smc.startSide.toString(mActivity, mPivotController.unitType));
				} else {
					directionText.setVisibility(View.GONE);
				}
				
				// Weekday labels appear only for repeating commands. Each label whose bit is set
				// in smc.days gets white text on the green background color; unset days keep the
				// layout's default look. Example: if days holds only the Monday and Friday flags,
				// just those two labels are highlighted.
				if(smc.frequency == commandFrequency.FREQUENCY_ALWAYS) {
					// INCLUDE DAYS WEEK LABELS
					TextView colorLabel;
					
					TextView mondayLabel = (TextView) childView.findViewById(R.id.monday_label);
					TextView tuesdayLabel = (TextView) childView.findViewById(R.id.tuesday_label);
					TextView wednesdayLabel = (TextView) childView.findViewById(R.id.wednesday_label);
					TextView thursdayLabel = (TextView) childView.findViewById(R.id.thursday_label);
					TextView fridayLabel = (TextView) childView.findViewById(R.id.friday_label);
					TextView saturdayLabel = (TextView) childView.findViewById(R.id.saturday_label);
					TextView sundayLabel = (TextView) childView.findViewById(R.id.sunday_label);
					
					// MONDAY
					if((smc.days & weekdays.WEEKDAY_MONDAY.toInt()) > 0) {
						colorLabel = mondayLabel;
						colorLabel.setTextColor(Color.WHITE);
						colorLabel.setBackgroundColor(mActivity.getResources().getColor(R.color.agsense_green));
						setViewOpacity(colorLabel, 1.0f);
					} 
					// TUESDAY
					if((smc.days & weekdays.WEEKDAY_TUESDAY.toInt()) > 0) {
						colorLabel = tuesdayLabel;
						colorLabel.setTextColor(Color.WHITE);
						colorLabel.setBackgroundColor(mActivity.getResources().getColor(R.color.agsense_green));
						setViewOpacity(colorLabel, 1.0f);
					}
					// WEDNESDAY
					if((smc.days & weekdays.WEEKDAY_WEDNESDAY.toInt()) > 0) {
						colorLabel = wednesdayLabel;
						colorLabel.setTextColor(Color.WHITE);
						colorLabel.setBackgroundColor(mActivity.getResources().getColor(R.color.agsense_green));
						setViewOpacity(colorLabel, 1.0f);
					}
					// THURSDAY
					if((smc.days & weekdays.WEEKDAY_THURSDAY.toInt()) > 0) {
						colorLabel = thursdayLabel;
						colorLabel.setTextColor(Color.WHITE);
						colorLabel.setBackgroundColor(mActivity.getResources().getColor(R.color.agsense_green));
						setViewOpacity(colorLabel, 1.0f);
					}
					// FRIDAY
					if((smc.days & weekdays.WEEKDAY_FRIDAY.toInt()) > 0) {
						colorLabel = fridayLabel;
						colorLabel.setTextColor(Color.WHITE);
						colorLabel.setBackgroundColor(mActivity.getResources().getColor(R.color.agsense_green));
						setViewOpacity(colorLabel, 1.0f);
					}
					// SATURDAY
					if((smc.days & weekdays.WEEKDAY_SATURDAY.toInt()) > 0) {
						colorLabel = saturdayLabel;
						colorLabel.setTextColor(Color.WHITE);
						colorLabel.setBackgroundColor(mActivity.getResources().getColor(R.color.agsense_green));
						setViewOpacity(colorLabel, 1.0f);
					}
					// SUNDAY
					if((smc.days & weekdays.WEEKDAY_SUNDAY.toInt()) > 0) {
						colorLabel = sundayLabel;
						colorLabel.setTextColor(Color.WHITE);
						colorLabel.setBackgroundColor(mActivity.getResources().getColor(R.color.agsense_green));
						setViewOpacity(colorLabel, 1.0f);
					}					
				} else {
					// DO NOT INCLUDE DAYS WEEK LABELS
					LinearLayout daysLayout = (LinearLayout) childView.findViewById(R.id.days_layout);
					daysLayout.setVisibility(View.GONE);
				}
				
				
				// Any type other than PC_START_NOW, PC_STOP_NOW included, is drawn by the stop
				// branch.
				if(smc.type == pendingCommandType.PC_START_NOW) {	
					String commandStr;
					// START
					if (smc.frequency == commandFrequency.FREQUENCY_NONE) {
						commandStr = mActivity.getString(R.string.start);
						if(mPivotController.isFieldCommander()  && mPivotController.version >= 38 && smc.waitForPressure )
							commandStr += " "+mActivity.getString(R.string.wait_for_pressure_abbreviation);						
					} else {
						commandStr = mActivity.getString(R.string.start);
						if(mPivotController.isFieldCommander()  && mPivotController.version >= 38 && smc.waitForPressure )
							commandStr += " "+mActivity.getString(R.string.wait_for_pressure_abbreviation);
						commandStr += " - " + smc.frequency.toString(mActivity);
					}
					commandText.setText(commandStr);				
					// Once-only commands show date and time, all others only the time, following
					// getStrForDate.
					dateTimeText.setText(getStrForDate(smc.time, smc.frequency));
															
					
					// The countdown length is the gap from now to smc.time. Each bind recomputes
					// it from the current clock before restarting the timer.
					Calendar currentTime = Calendar.getInstance(mPivotController.timezone);
					currentTime.setTime(new Date());

					Calendar futureTime = Calendar.getInstance(mPivotController.timezone);
					futureTime.setTime(smc.time);
					long millis = futureTime.getTimeInMillis() - currentTime.getTimeInMillis();
					startCountDown(countdownText, smc, millis);
					
					// The row keeps its list position in its tag.
					childView.setTag(thisChildPosition);
				
				
					// The click handler captures this position, and showDeleteStartAlert checks it
					// against the list size again, since the list can shrink before the click.
					ImageButton deleteBtn = (ImageButton) childView.findViewById(R.id.deleteBtn);
					deleteBtn.setOnClickListener(new OnClickListener() {				
						@Override
						public void onClick(View v) {
							showDeleteStartAlert(thisChildPosition);					
						}
					});

					LinearLayout interior_layout = (LinearLayout) childView.findViewById(R.id.interior_layout);
					// A fixed tint marks start rows; stop rows below use a different one.
					interior_layout.setBackgroundColor(Color.argb(255, 224, 232, 226));
					
					
				} else {	
					
					// Stop rows have no direction or pressure markers, only the command word and,
					// for frequencies other than NONE, the frequency text.
					if (smc.frequency == commandFrequency.FREQUENCY_NONE) {
						commandText.setText(mActivity.getString(R.string.stop));
					} else {						
						commandText.setText(mActivity.getString(R.string.stop) + " - " + smc.frequency.toString(mActivity));
					}
					dateTimeText.setText(getStrForDate(smc.time, smc.frequency));
					
					Calendar currentTime = Calendar.getInstance(mPivotController.timezone);
					currentTime.setTime(new Date());

					Calendar futureTime = Calendar.getInstance(mPivotController.timezone);
					futureTime.setTime(smc.time);
					long millis = futureTime.getTimeInMillis() - currentTime.getTimeInMillis();						
					// Countdown wiring is the same as for start rows, and both go through the same
					// identity-keyed timer map.
					startCountDown(countdownText, smc, millis);
					
					childView.setTag(thisChildPosition);
				
				

					ImageButton deleteBtn = (ImageButton) childView.findViewById(R.id.deleteBtn);
					deleteBtn.setOnClickListener(new OnClickListener() {				
						@Override
						public void onClick(View v) {
							// Stop rows open the stop confirmation, whose dialog text names STOP.
							showDeleteStopAlert(thisChildPosition);					
						}
					});
					
					LinearLayout interior_layout = (LinearLayout) childView.findViewById(R.id.interior_layout);
					interior_layout.setBackgroundColor(Color.argb(255, 241, 203, 208));
					
					
					
				}				
			}
			
			// This runs for the placeholder and for real rows alike, so every layout inflated in
			// this section must contain content_layout.
			LinearLayout content_layout = (LinearLayout) childView.findViewById(R.id.content_layout);
	        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)content_layout.getLayoutParams();
	        // Converts 1.5 dp to whole pixels by truncation: at density 2.0 that is 3 px, and at
	        // 1.5 it is 2.25, truncated to 2.
	        int pixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, mActivity.getResources().getDisplayMetrics());
	        
	        // Only the last row gets the bottom gap; other rows get explicit zero margins.
	        if (isLastChild) {
	        	
	            params.setMargins(0, 0, 0, pixels);//left, top, right, bottom
	            content_layout.setLayoutParams(params);
	        } else {
	            params.setMargins(0, 0, 0, 0);
	            content_layout.setLayoutParams(params);
	        }

			childView.setBackgroundColor(mActivity.getResources().getColor(R.color.agsense_light_gray_color));

		} else if (groupPosition == setupCmdsSection) {
			
			// Zero-duration animations with fill-after hold a fixed 50% or 100% alpha on devices
			// before API 11, where View.setAlpha does not exist.
			AlphaAnimation opacity = new AlphaAnimation(0.5F, 0.5F);
			opacity.setDuration(0);
			opacity.setFillAfter(true);		
			AlphaAnimation fullOpacity = new AlphaAnimation(1.0F, 1.0F);
			fullOpacity.setDuration(0);
			fullOpacity.setFillAfter(true);

			// 4_FC and 4_FC_WFP reuse the three-direction layouts and set their direction_layout
			// to VISIBLE; the plain 3 styles leave it as the layout file declares.
			switch (cmdLayoutStyle) {
			case SETUP_TIMED_COMMAND_LAYOUT_STYLE_3:
				childView = inflater.inflate(R.layout.list_item_timed_commands_setup_3dir, parent, false);
				break;
			case SETUP_TIMED_COMMAND_LAYOUT_STYLE_3_WFP:
				childView = inflater.inflate(R.layout.list_item_timed_commands_setup_3dir_wfp, parent, false);
				break;
			case SETUP_TIMED_COMMAND_LAYOUT_STYLE_4_FC:
				childView = inflater.inflate(R.layout.list_item_timed_commands_setup_3dir, parent, false);
				LinearLayout direction_Layout = (LinearLayout) childView.findViewById(R.id.direction_layout);
				direction_Layout.setVisibility(View.VISIBLE);
				break;
			case SETUP_TIMED_COMMAND_LAYOUT_STYLE_4_FC_WFP:
				childView = inflater.inflate(R.layout.list_item_timed_commands_setup_3dir_wfp, parent, false);
				LinearLayout direction_Layout_ = (LinearLayout) childView.findViewById(R.id.direction_layout);
				direction_Layout_.setVisibility(View.VISIBLE);
				break;
			case SETUP_TIMED_COMMAND_LAYOUT_STYLE_4:
				childView = inflater.inflate(R.layout.list_item_timed_commands_setup_4dir, parent, false);
				break;
			case SETUP_TIMED_COMMAND_LAYOUT_STYLE_5:
				childView = inflater.inflate(R.layout.list_item_timed_commands_setup_5dir, parent, false);
				break;
			default:
				childView = inflater.inflate(R.layout.list_item_timed_commands_setup_3dir, parent, false);
			}
			
			// Button states follow setSelectionButtonState: 1 is selected, 0 unselected, -1
			// disabled.
			TextView commandTypeStr = (TextView) childView.findViewById(R.id.command_type_title_label);
			commandTypeStr.setText(mActivity.getString(R.string.command_type_title));			
			Button commandTypeSelection1Btn = (Button) childView.findViewById(R.id.cmd_type_sel_1);
			commandTypeSelection1Btn.setText(mActivity.getString(R.string.start));
			Button commandTypeSelection2Btn = (Button) childView.findViewById(R.id.cmd_type_sel_2);
			commandTypeSelection2Btn.setText(mActivity.getString(R.string.stop));
			if (selectedCommandType == setupCommandType.SETUP_COMMAND_TYPE_START) {
				setSelectionButtonState(commandTypeSelection1Btn, 1);
				setSelectionButtonState(commandTypeSelection2Btn, 0);
			} else if (selectedCommandType == setupCommandType.SETUP_COMMAND_TYPE_STOP) {
				setSelectionButtonState(commandTypeSelection1Btn, 0);
				setSelectionButtonState(commandTypeSelection2Btn, 1);
			}
			
			// The capability checks run after the selection is drawn, so a command type the
			// controller lacks is shown disabled even when it is the selected one.
			if (!mPivotController.hasStart) {
				setSelectionButtonState(commandTypeSelection1Btn, -1);
			}
			if (!mPivotController.hasStop) {
				setSelectionButtonState(commandTypeSelection2Btn, -1);
			}
						
			TextView commandFreqStr = (TextView) childView.findViewById(R.id.frequency_title_label);
			commandFreqStr.setText(mActivity.getString(R.string.command_frequency_title));			
			Button freqSelection1Btn = (Button) childView.findViewById(R.id.freq_sel_1);
			freqSelection1Btn.setText(mActivity.getString(R.string.once));
			Button freqSelection2Btn = (Button) childView.findViewById(R.id.freq_sel_2);
			freqSelection2Btn.setText(mActivity.getString(R.string.always));
			
			// Frequency is locked when the controller supports neither start nor stop. A frequency
			// other than ONCE or ALWAYS leaves both buttons unselected but enabled.
			if (mPivotController.hasStart || mPivotController.hasStop) {
				if (selectedFrequency == commandFrequency.FREQUENCY_ONCE) {
					setSelectionButtonState(freqSelection1Btn, 1);
					setSelectionButtonState(freqSelection2Btn, 0);
				} else if (selectedFrequency == commandFrequency.FREQUENCY_ALWAYS) {
					setSelectionButtonState(freqSelection1Btn, 0);
					setSelectionButtonState(freqSelection2Btn, 1);
				} else {
					setSelectionButtonState(freqSelection1Btn, 0);
					setSelectionButtonState(freqSelection2Btn, 0);
				}
			} else {
				setSelectionButtonState(freqSelection1Btn, -1);
				setSelectionButtonState(freqSelection2Btn, -1);
			}
						
			TextView directionStr = (TextView) childView.findViewById(R.id.direction_title_label);
			directionStr.setText(mActivity.getString(R.string.direction));
			// The direction rows depend on layout style: style 4 offers four start sides, style 5
			// offers direction plus pump state, and every other style offers three directions.
			if (cmdLayoutStyle == setupTimedCommandLayoutStyle.SETUP_TIMED_COMMAND_LAYOUT_STYLE_4) {
				Button selection1Btn = (Button) childView.findViewById(R.id.dir_sel_1);
				selection1Btn.setText(startSideType.FORWARD_DRY.toString(mActivity));
				Button selection2Btn = (Button) childView.findViewById(R.id.dir_sel_2);
				selection2Btn.setText(startSideType.REVERSE_DRY.toString(mActivity));
				Button selection3Btn = (Button) childView.findViewById(R.id.dir_sel_3);
				selection3Btn.setText(startSideType.FORWARD_WET.toString(mActivity));
				Button selection4Btn = (Button) childView.findViewById(R.id.dir_sel_4);
				selection4Btn.setText(startSideType.REVERSE_WET.toString(mActivity));
			
				// Style 4 directions need hasStart and hasStartDir, except that isPrecisionLink
				// controllers need only hasStart. They are disabled whenever the form is composing
				// a stop.
				boolean enabled = (mPivotController.hasStart && mPivotController.hasStartDir);
				if(mPivotController.isPrecisionLink())
					enabled = mPivotController.hasStart;
				if (selectedCommandType == setupCommandType.SETUP_COMMAND_TYPE_START && enabled) {
					// Exactly one of the four buttons is marked, from selectedDirection4; any
					// other start side leaves all four unselected.
					switch(selectedDirection4) {
					case FORWARD_DRY:
						setSelectionButtonState(selection1Btn, 1);
						setSelectionButtonState(selection2Btn, 0);
						setSelectionButtonState(selection3Btn, 0);
						setSelectionButtonState(selection4Btn, 0);
						break;
					case REVERSE_DRY:
						setSelectionButtonState(selection1Btn, 0);
						setSelectionButtonState(selection2Btn, 1);
						setSelectionButtonState(selection3Btn, 0);
						setSelectionButtonState(selection4Btn, 0);
						break;
					case FORWARD_WET:
						setSelectionButtonState(selection1Btn, 0);
						setSelectionButtonState(selection2Btn, 0);
						setSelectionButtonState(selection3Btn, 1);
						setSelectionButtonState(selection4Btn, 0);
						break;
					case REVERSE_WET:
						setSelectionButtonState(selection1Btn, 0);
						setSelectionButtonState(selection2Btn, 0);
						setSelectionButtonState(selection3Btn, 0);
						setSelectionButtonState(selection4Btn, 1);
						break;
					default:
						setSelectionButtonState(selection1Btn, 0);
						setSelectionButtonState(selection2Btn, 0);
						setSelectionButtonState(selection3Btn, 0);
						setSelectionButtonState(selection4Btn, 0);
					}
				} else {
					setSelectionButtonState(selection1Btn, -1);
					setSelectionButtonState(selection2Btn, -1);
					setSelectionButtonState(selection3Btn, -1);
					setSelectionButtonState(selection4Btn, -1);
				}
			} else if(cmdLayoutStyle == setupTimedCommandLayoutStyle.SETUP_TIMED_COMMAND_LAYOUT_STYLE_5) {
				Button selection1Btn = (Button) childView.findViewById(R.id.dir_sel_1);
				selection1Btn.setText(mActivity.getString(R.string.forward));
				Button selection2Btn = (Button) childView.findViewById(R.id.dir_sel_2);
				selection2Btn.setText(mActivity.getString(R.string.reverse));
				Button selection3Btn = (Button) childView.findViewById(R.id.dir_sel_3);
				selection3Btn.setText(mActivity.getString(R.string.no_change_title));

				
				TextView pumpstateStr = (TextView) childView.findViewById(R.id.pump_state_title_label);
				// Controllers for which isCommanderVP, isIconLink or isFieldCommander is true
				// label this row as water with off/on choices; the rest use pump state with
				// dry/wet.
				if (mPivotController.isCommanderVP()  || mPivotController.isIconLink() || mPivotController.isFieldCommander() ) {
					pumpstateStr.setText(mActivity.getString(R.string.water_title));	
				} else {
					pumpstateStr.setText(mActivity.getString(R.string.pump_state));
				}
				
				Button selection4Btn = (Button) childView.findViewById(R.id.pump_state_sel_1);
				if (mPivotController.isCommanderVP()  || mPivotController.isIconLink()  || mPivotController.isFieldCommander()) {
					selection4Btn.setText(mActivity.getString(R.string.off));	
				} else {
					selection4Btn.setText(mActivity.getString(R.string.dry_title));
				}
				Button selection5Btn = (Button) childView.findViewById(R.id.pump_state_sel_2);
				if (mPivotController.isCommanderVP()  || mPivotController.isIconLink()  || mPivotController.isFieldCommander()) {
					selection5Btn.setText(mActivity.getString(R.string.on));
				} else {
					selection5Btn.setText(mActivity.getString(R.string.wet_title));
				}			
				Button selection6Btn = (Button) childView.findViewById(R.id.pump_state_sel_3);
				selection6Btn.setText(mActivity.getString(R.string.no_change_title));

				
				// isCommanderVP and isIconLink controllers need only hasStart; others need both
				// hasStart and hasStartDir.
				boolean enabled = (mPivotController.hasStart && mPivotController.hasStartDir);
				if ((mPivotController.isCommanderVP() || mPivotController.isIconLink() ))
					enabled = mPivotController.hasStart;

				if (selectedCommandType == setupCommandType.SETUP_COMMAND_TYPE_START && enabled) {
					// Direction and pump state are marked independently. NO_CHANGE, or any
					// unmatched value, selects the third button of each trio.
					if (selectedCVPDirectionOption == cvpDirectionOption.CVP_DIRECTION_OPTION_FORWARD) {
						setSelectionButtonState(selection1Btn, 1);
						setSelectionButtonState(selection2Btn, 0);
						setSelectionButtonState(selection3Btn, 0);
					} else if (selectedCVPDirectionOption == cvpDirectionOption.CVP_DIRECTION_OPTION_REVERSE) {
						setSelectionButtonState(selection1Btn, 0);
						setSelectionButtonState(selection2Btn, 1);
						setSelectionButtonState(selection3Btn, 0);
					} else {
						setSelectionButtonState(selection1Btn, 0);
						setSelectionButtonState(selection2Btn, 0);
						setSelectionButtonState(selection3Btn, 1);
					}
					if (selectedCVPPumpStateOption == cvpPumpStateOption.CVP_PUMP_STATE_OPTION_DRY) {
						setSelectionButtonState(selection4Btn, 1);
						setSelectionButtonState(selection5Btn, 0);
						setSelectionButtonState(selection6Btn, 0);
					} else if (selectedCVPPumpStateOption == cvpPumpStateOption.CVP_PUMP_STATE_OPTION_WET) {
						setSelectionButtonState(selection4Btn, 0);
						setSelectionButtonState(selection5Btn, 1);
						setSelectionButtonState(selection6Btn, 0);
					} else {
						setSelectionButtonState(selection4Btn, 0);
						setSelectionButtonState(selection5Btn, 0);
						setSelectionButtonState(selection6Btn, 1);
					}
				} else {
					setSelectionButtonState(selection1Btn, -1);
					setSelectionButtonState(selection2Btn, -1);
					setSelectionButtonState(selection3Btn, -1);
					setSelectionButtonState(selection4Btn, -1);
					setSelectionButtonState(selection5Btn, -1);
					setSelectionButtonState(selection6Btn, -1);
				}
			} else {
				// Covers styles 3, 3_WFP, 4_FC and 4_FC_WFP, all drawn with the three-direction
				// buttons driven by selectedDirection3.
				Button selection1Btn = (Button) childView.findViewById(R.id.dir_sel_1);
				selection1Btn.setText(startDirectionOption.OPTION_FORWARD.toString(mActivity));
				Button selection2Btn = (Button) childView.findViewById(R.id.dir_sel_2);
				selection2Btn.setText(startDirectionOption.OPTION_REVERSE.toString(mActivity));
				Button selection3Btn = (Button) childView.findViewById(R.id.dir_sel_3);
				selection3Btn.setText(startDirectionOption.OPTION_LAST.toString(mActivity));
				
				// Directions are disabled while composing a stop, or when the controller lacks
				// start or start-direction support.
				if (selectedCommandType == setupCommandType.SETUP_COMMAND_TYPE_START) {
					if(mPivotController.hasStart && mPivotController.hasStartDir) {
						switch(selectedDirection3) {
						case OPTION_FORWARD:
							setSelectionButtonState(selection1Btn, 1);
							setSelectionButtonState(selection2Btn, 0);
							// When sim_dir_start is positive, the "last" option is disabled unless
							// it is the current selection. Example: sim_dir_start = 1 with FORWARD
							// selected gives forward selected, reverse unselected and last
							// disabled.
							setSelectionButtonState(selection3Btn, mPivotController.sim_dir_start > 0 ? -1 : 0);
							break;
						case OPTION_REVERSE:
							setSelectionButtonState(selection1Btn, 0);
							setSelectionButtonState(selection2Btn, 1);
							setSelectionButtonState(selection3Btn, mPivotController.sim_dir_start > 0 ? -1 : 0);
							break;
						case OPTION_LAST:
							setSelectionButtonState(selection1Btn, 0);
							setSelectionButtonState(selection2Btn, 0);
							setSelectionButtonState(selection3Btn, 1);
							break;
						default:
							// DEFAULT SELECT FORWARD IF sim_dir_start IS SET, OTHERWISE LAST
							if(mPivotController.sim_dir_start > 0) {
								setSelectionButtonState(selection1Btn, 1);
								setSelectionButtonState(selection2Btn, 0);
								setSelectionButtonState(selection3Btn, mPivotController.sim_dir_start > 0 ? -1 : 0);
							} else {
								setSelectionButtonState(selection1Btn, 0);
								setSelectionButtonState(selection2Btn, 0);
								setSelectionButtonState(selection3Btn, 1);
							}
						}
					} else {
						setSelectionButtonState(selection1Btn, -1);
						setSelectionButtonState(selection2Btn, -1);
						setSelectionButtonState(selection3Btn, -1);
					}
				} else {
					setSelectionButtonState(selection1Btn, -1);
					setSelectionButtonState(selection2Btn, -1);
					setSelectionButtonState(selection3Btn, -1);
				}
			}

			Button mondaySelectionBtn = (Button) childView.findViewById(R.id.monday_btn);		
			Button tuesdaySelectionBtn = (Button) childView.findViewById(R.id.tuesday_btn);
			Button wednesdaySelectionBtn = (Button) childView.findViewById(R.id.wednesday_btn);
			Button thursdaySelectionBtn = (Button) childView.findViewById(R.id.thursday_btn);
			Button fridaySelectionBtn = (Button) childView.findViewById(R.id.friday_btn);
			Button saturdaySelectionBtn = (Button) childView.findViewById(R.id.saturday_btn);
			Button sundaySelectionBtn = (Button) childView.findViewById(R.id.sunday_btn);
			// Weekday buttons mirror selectedDays only for repeating commands. For any other
			// frequency they are all disabled, while selectedDays keeps its bits.
			if (selectedFrequency == commandFrequency.FREQUENCY_ALWAYS) {
				if ((selectedDays & weekdays.WEEKDAY_MONDAY.toInt()) > 0) {
					setSelectionButtonState(mondaySelectionBtn, 1);
				} else {
					setSelectionButtonState(mondaySelectionBtn, 0);
				}
				if ((selectedDays & weekdays.WEEKDAY_TUESDAY.toInt()) > 0) {
					setSelectionButtonState(tuesdaySelectionBtn, 1);
				} else {
					setSelectionButtonState(tuesdaySelectionBtn, 0);
				}
				if ((selectedDays & weekdays.WEEKDAY_WEDNESDAY.toInt()) > 0) {
					setSelectionButtonState(wednesdaySelectionBtn, 1);
				} else {
					setSelectionButtonState(wednesdaySelectionBtn, 0);
				}
				if ((selectedDays & weekdays.WEEKDAY_THURSDAY.toInt()) > 0) {
					setSelectionButtonState(thursdaySelectionBtn, 1);
				} else {
					setSelectionButtonState(thursdaySelectionBtn, 0);
				}
				if ((selectedDays & weekdays.WEEKDAY_FRIDAY.toInt()) > 0) {
					setSelectionButtonState(fridaySelectionBtn, 1);
				} else {
					setSelectionButtonState(fridaySelectionBtn, 0);
				}
				if ((selectedDays & weekdays.WEEKDAY_SATURDAY.toInt()) > 0) {
					setSelectionButtonState(saturdaySelectionBtn, 1);
				} else {
					setSelectionButtonState(saturdaySelectionBtn, 0);
				}
				if ((selectedDays & weekdays.WEEKDAY_SUNDAY.toInt()) > 0) {
					setSelectionButtonState(sundaySelectionBtn, 1);
				} else {
					setSelectionButtonState(sundaySelectionBtn, 0);
				}						
			} else {
				setSelectionButtonState(mondaySelectionBtn, -1);
				setSelectionButtonState(tuesdaySelectionBtn, -1);
				setSelectionButtonState(wednesdaySelectionBtn, -1);
				setSelectionButtonState(thursdaySelectionBtn, -1);
				setSelectionButtonState(fridaySelectionBtn, -1);
				setSelectionButtonState(saturdaySelectionBtn, -1);
				setSelectionButtonState(sundaySelectionBtn, -1);
			}
			
						
			// Only the two _WFP styles have the checkbox. It shows selectedWFP and is enabled only
			// when composing a start on a controller with hasStart and hasStartTime; otherwise it
			// is dimmed and disabled but keeps its checked state.
			if (cmdLayoutStyle == setupTimedCommandLayoutStyle.SETUP_TIMED_COMMAND_LAYOUT_STYLE_3_WFP || 
				cmdLayoutStyle == setupTimedCommandLayoutStyle.SETUP_TIMED_COMMAND_LAYOUT_STYLE_4_FC_WFP) {				
				TextView wfpStr = (TextView) childView.findViewById(R.id.wfp_title_label);
				wfpStr.setText(mActivity.getString(R.string.wait_for_pressure_title));
				CheckBox wfpCB = (CheckBox) childView.findViewById(R.id.wfp_checkbox);
				wfpCB.setChecked(selectedWFP);
				if (selectedCommandType == setupCommandType.SETUP_COMMAND_TYPE_START && mPivotController.hasStart && mPivotController.hasStartTime) {
					if (Build.VERSION.SDK_INT < 11) {
						wfpStr.startAnimation(fullOpacity);
						wfpCB.startAnimation(fullOpacity);
					} else {
						wfpStr.setAlpha(1.0f);
						wfpCB.setAlpha(1.0f);
					}
					wfpCB.setEnabled(true);
				} else {
					if (Build.VERSION.SDK_INT < 11) {
						wfpStr.startAnimation(opacity);
						wfpCB.startAnimation(opacity);
					} else {
						wfpStr.setAlpha(0.5f);
						wfpCB.setAlpha(0.5f);
					}
					wfpCB.setEnabled(false);
				}
			}
			
						
			TextView timeStr = (TextView) childView.findViewById(R.id.time_title_label);
			timeStr.setText(mActivity.getString(R.string.time));
						
			TextView setTimeStr = (TextView) childView.findViewById(R.id.set_time_label);
			// Shows selectedTime according to selectedFrequency: date and time for once, time only
			// for every other frequency.
			setTimeStr.setText(getStrForDate(selectedTime, selectedFrequency));
			
			// When the controller supports neither start nor stop, the time labels are only
			// dimmed, not disabled.
			if (mPivotController.hasStart || mPivotController.hasStop) {
				if (Build.VERSION.SDK_INT < 11) {
					timeStr.startAnimation(fullOpacity);
					setTimeStr.startAnimation(fullOpacity);
				} else {
					timeStr.setAlpha(1.0f);
					setTimeStr.setAlpha(1.0f);
				}
			} else {
				if (Build.VERSION.SDK_INT < 11) {
					timeStr.startAnimation(opacity);
					setTimeStr.startAnimation(opacity);
				} else {
					timeStr.setAlpha(0.5f);
					setTimeStr.setAlpha(0.5f);
				}
			}
			
			
			Button scheduleCmdBtn = (Button) childView.findViewById(R.id.schedule_command_button);
			scheduleCmdBtn.setText(mActivity.getString(R.string.schedule_command_title));
			// The schedule button follows the same start-or-stop rule as the frequency buttons.
			if(mPivotController.hasStart || mPivotController.hasStop){				
				if (Build.VERSION.SDK_INT < 11) {
					scheduleCmdBtn.startAnimation(fullOpacity);
				} else {
					scheduleCmdBtn.setAlpha(1.0f);
				}
				scheduleCmdBtn.setEnabled(true);
			} else {
				if (Build.VERSION.SDK_INT < 11) {
					scheduleCmdBtn.startAnimation(opacity);
				} else {
					scheduleCmdBtn.setAlpha(0.5f);
				}
				scheduleCmdBtn.setEnabled(false);
			}
		}
		return childView;
	}

	
	@Override
	public int getGroupCount() {
		// The group count is whatever numSections holds; groups are matched by index against the
		// two section fields.
		return numSections;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Groups expose no object; getGroupView derives its title from the position alone.
		return null;
	}	
    
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LayoutInflater infalInflater = mActivity.getLayoutInflater();
        // A fresh header view is inflated on each call, and convertView is ignored.
        View v = infalInflater.inflate(R.layout.unit_info_adapter_group, parent, false);
        TextView groupName = (TextView) v.findViewById(R.id.groupName);                  
                
		// A position that matches neither section gets an empty title.
		String groupNameStr = "";
		if (groupPosition == scheduledCmdsSection) {
			groupNameStr = mActivity.getString(R.string.scheduled_commands_title);
		} else if (groupPosition == setupCmdsSection) {
			groupNameStr = mActivity.getString(R.string.setup_commands_title);
		}
		

		groupName.setText(groupNameStr);        	        
        v.setBackgroundColor(mActivity.getResources().getColor(R.color.agsense_light_gray_color));       
       
        return v;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable as list items; all interaction goes through the buttons inside
		// them.
		return false;
	}

	
	/********************************************************************************
	 * ALERT VIEWS (PERMANENT, NOT <LAYOUT>)
	 ********************************************************************************/
	private void showDeleteStopAlert(int index) {		
		// Confirms, then deletes the stop command at index. The builder is created before the
		// range check, but a dialog is shown only while index still falls inside the list.
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.agsense_alert_dialog_style);

		if(index < mPivotController.timedCommands.size()) {
			final TimedCommand thisCommand = mPivotController.timedCommands.get(index);
			
			/* positive button handler */
			builder.setPositiveButton(mActivity.getResources().getString(R.string.ok), 
				new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int id) {	    		
			    		// SendTimedCommandTask runs as a Runnable on its own thread, so this
			    		// callback returns at once.
			    		SendTimedCommandTask task = new SendTimedCommandTask(mPivotController, thisCommand, true);
			    		new Thread(task).start();
			    		
			    		// The local list is updated immediately, without waiting for the send.
			    		// Removal is by object rather than by index, so the captured command is
			    		// the one dropped even if positions shifted after the dialog opened.
			    		mPivotController.timedCommands.remove(thisCommand);
			    		notifyDataSetChanged();
						
			    	}
			});
		
			/* negative button handler */
			builder.setNegativeButton(mActivity.getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
			    	// Cancel only dismisses the dialog.
			    	public void onClick(DialogInterface dialog, int id) {}
				}
			);
			AlertDialog alertDialog = builder.create();			
			// Both strings are format resources: the title takes the upper-cased command word, and
			// the message takes that word plus the controller's alias.
			alertDialog.setTitle(mActivity.getString(R.string.confirm_clear_title, mActivity.getString(R.string.stop).toUpperCase()));
			alertDialog.setMessage(mActivity.getString(R.string.confirm_clear_message, mActivity.getString(R.string.stop).toUpperCase(), mPivotController.alias));
			alertDialog.show();
		}
	}
	
	/**
	 * Follows the same flow as showDeleteStopAlert with START in the dialog text; both send
	 * SendTimedCommandTask with the flag set to true.
	 */
	private void showDeleteStartAlert(int index) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.agsense_alert_dialog_style);
		
		if(index < mPivotController.timedCommands.size()) {
			final TimedCommand thisCommand = mPivotController.timedCommands.get(index);
		
			/* positive button handler */
			builder.setPositiveButton(mActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {	    		
			    		SendTimedCommandTask task = new SendTimedCommandTask(mPivotController, thisCommand, true);
			    		new Thread(task).start();				
			    		mPivotController.timedCommands.remove(thisCommand);
			    		notifyDataSetChanged();
			    	}
			});
		
			/* negative button handler */
			builder.setNegativeButton(mActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.setTitle(mActivity.getString(R.string.confirm_clear_title, mActivity.getString(R.string.start).toUpperCase()));
			alertDialog.setMessage(mActivity.getString(R.string.confirm_clear_message, mActivity.getString(R.string.start).toUpperCase(), mPivotController.alias));
			alertDialog.show();
		}
	}
		
	private void initAlertViews() {

	}	
	
	// shows a date picker, then continues with the time picker
	public void showDatePickerAlert() {
	    // First step of a two-dialog flow. Confirming a date stores it in selectedTime and opens
	    // the time picker, which completes the choice and redraws the form.
	    final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.agsense_alert_dialog_style);
	    
	    LayoutInflater inflater = mActivity.getLayoutInflater();
	    // The title follows the command type; NONE shares the stop title.
	    if(selectedCommandType == setupCommandType.SETUP_COMMAND_TYPE_START) {
	    	builder.setTitle(mActivity.getString(R.string.select_start_time_title));
	    } else {
	    	builder.setTitle(mActivity.getString(R.string.select_stop_time_title));
	    }
	    	    
	    View dialogView = inflater.inflate(R.layout.dialog_date_picker, null);	    	 
	    final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.datePicker1);
	    
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTimeZone(mPivotController.timezone);
	    calendar.setTime(selectedTime);
	    // The minimum date is one second before now, so past days cannot be picked while today
	    // stays available.
	    datePicker.setMinDate(System.currentTimeMillis() - 1000);
	    // The picker opens on selectedTime's date as read in the controller's timezone; Calendar
	    // months are zero-based, matching DatePicker.
	    datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));	
	    
	    /* positive button handler */
	    builder.setPositiveButton(mActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int id) {
	    		// Starting from now keeps the current time of day and replaces only year, month
	    		// and day, read in the controller's timezone; the time picker then overwrites hour
	    		// and minute.
	    		Calendar newDate = Calendar.getInstance();
	    		newDate.setTimeZone(mPivotController.timezone);
				newDate.set(Calendar.YEAR, datePicker.getYear());
				newDate.set(Calendar.MONTH, datePicker.getMonth());
				newDate.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
				
				selectedTime = newDate.getTime();

				showTimePickerAlert();
			}
		});
	    
	    /* negative button handler */
	    builder.setNegativeButton(mActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int id) {}
		});
	    
	    builder.setView(dialogView);
	    AlertDialog alertDialog = builder.create();
	    alertDialog.show();
	}
	
	
	/**
	 * Can also be opened directly. It starts from selectedTime's hour and minute in the
	 * controller's timezone.
	 */
	public void showTimePickerAlert() {
	    final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.agsense_alert_dialog_style);
	    
	    LayoutInflater inflater = mActivity.getLayoutInflater();
	    if(selectedCommandType == setupCommandType.SETUP_COMMAND_TYPE_START) {
	    	builder.setTitle(mActivity.getString(R.string.select_start_time_title));
	    } else {
	    	builder.setTitle(mActivity.getString(R.string.select_stop_time_title));
	    }
	    

	    View dialogView = inflater.inflate(R.layout.dialog_time_picker, null);		
	    final TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.timePicker1);		
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTimeZone(mPivotController.timezone);
	    calendar.setTime(selectedTime);
	    timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
	    timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
	    
	    /* positive button handler */
		builder.setPositiveButton(mActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
								
				Calendar newTime;
				Calendar currentTime;
				// Repeating commands start from now, so any earlier chosen date is dropped and
				// only the time of day counts; once commands keep the chosen date. In both
				// branches a result earlier than now moves one day ahead. Example: at 14:30 today,
				// picking 09:00 gives tomorrow at 09:00, while picking 16:00 gives today at 16:00.
				if(selectedFrequency == commandFrequency.FREQUENCY_ALWAYS) {
					newTime = Calendar.getInstance();
					currentTime = Calendar.getInstance();					
					newTime.setTimeZone(mPivotController.timezone);
					// Seconds and milliseconds carry over from the starting Calendar; only hour
					// and minute are set.
					newTime.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
					newTime.set(Calendar.MINUTE, timePicker.getCurrentMinute());
					if(newTime.before(currentTime)) {
						newTime.add(Calendar.DATE, 1);
					}
					selectedTime = newTime.getTime();
				} else {
					newTime = Calendar.getInstance();
					currentTime = Calendar.getInstance();
					newTime.setTimeZone(mPivotController.timezone);
					newTime.setTime(selectedTime);
					newTime.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
					newTime.set(Calendar.MINUTE, timePicker.getCurrentMinute());
					if(newTime.before(currentTime)) {
						newTime.add(Calendar.DATE, 1);
					}
					selectedTime = newTime.getTime();
	    		}
				// Redraws so the setup row shows the new time.
				notifyDataSetChanged();
			}			
		});
		
	    /* negative button handler */
		builder.setNegativeButton(mActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				/* Do Nothing */
			}
		});
		builder.setView(dialogView);
	    AlertDialog alertDialog = builder.create();
	    alertDialog.show();
	}
	
	
	/********************************************************************************
	 * AUX METHODS
	 ********************************************************************************/
	public TimedCommand getCurrentTimedCommand() {
		// Builds a new command from the form fields without validating them. With NONE selected,
		// type keeps whatever value TimedCommand's constructor gives it.
		TimedCommand newTimedCommand = new TimedCommand();
		
		if(selectedCommandType == setupCommandType.SETUP_COMMAND_TYPE_START)
			newTimedCommand.type = pendingCommandType.PC_START_NOW;
		else if(selectedCommandType == setupCommandType.SETUP_COMMAND_TYPE_STOP)
			newTimedCommand.type = pendingCommandType.PC_STOP_NOW;
						
		newTimedCommand.frequency = selectedFrequency;
		newTimedCommand.time = selectedTime;
		// Days are copied for every frequency, so a once command still carries any bits set
		// earlier.
		newTimedCommand.days = selectedDays;
		newTimedCommand.startSide = selectedDirection4;
		newTimedCommand.waitForPressure = selectedWFP;
	
		/* NOTE: STYLE 4 MEANS full TimedCommand SUPPORT (Precision Link, Tracker SP) */
		if (cmdLayoutStyle == setupTimedCommandLayoutStyle.SETUP_TIMED_COMMAND_LAYOUT_STYLE_4
			||	cmdLayoutStyle == setupTimedCommandLayoutStyle.SETUP_TIMED_COMMAND_LAYOUT_STYLE_5) {
			
			// Style 5 maps each direction and pump-state pair onto one of nine start sides. For
			// example, REVERSE with NO_CHANGE gives REVERSE_ONLY, and NO_CHANGE with NO_CHANGE
			// gives NONE. Style 4 keeps the selectedDirection4 value copied above.
			if (cmdLayoutStyle == setupTimedCommandLayoutStyle.SETUP_TIMED_COMMAND_LAYOUT_STYLE_5) {
				if(selectedCVPDirectionOption == cvpDirectionOption.CVP_DIRECTION_OPTION_FORWARD) {
					if(selectedCVPPumpStateOption == cvpPumpStateOption.CVP_PUMP_STATE_OPTION_DRY) {
						newTimedCommand.startSide = startSideType.FORWARD_DRY;
					} else if(selectedCVPPumpStateOption == cvpPumpStateOption.CVP_PUMP_STATE_OPTION_WET) {
						newTimedCommand.startSide = startSideType.FORWARD_WET;
					} else {
						newTimedCommand.startSide = startSideType.FORWARD_ONLY;
					}
				} else if (selectedCVPDirectionOption == cvpDirectionOption.CVP_DIRECTION_OPTION_REVERSE) {
					if(selectedCVPPumpStateOption == cvpPumpStateOption.CVP_PUMP_STATE_OPTION_DRY) {
						newTimedCommand.startSide = startSideType.REVERSE_DRY;
					} else if(selectedCVPPumpStateOption == cvpPumpStateOption.CVP_PUMP_STATE_OPTION_WET) {
						newTimedCommand.startSide = startSideType.REVERSE_WET;
					} else {
						newTimedCommand.startSide = startSideType.REVERSE_ONLY;
					}
				} else {
					if(selectedCVPPumpStateOption == cvpPumpStateOption.CVP_PUMP_STATE_OPTION_DRY) {
						newTimedCommand.startSide = startSideType.DRY_ONLY;
					} else if(selectedCVPPumpStateOption == cvpPumpStateOption.CVP_PUMP_STATE_OPTION_WET) {
						newTimedCommand.startSide = startSideType.WET_ONLY;
					} else {
						newTimedCommand.startSide = startSideType.NONE;
					}		
				}
			}					
		} else {
			// The three-button styles ignore selectedDirection4. Forward maps to FORWARD_DRY,
			// reverse to REVERSE_DRY and last to NONE, and FORWARD_DRY is the fallback.
			newTimedCommand.startSide = startSideType.FORWARD_DRY;
			if(selectedDirection3 == startDirectionOption.OPTION_REVERSE) {
				newTimedCommand.startSide = startSideType.REVERSE_DRY;			
			} else if(selectedDirection3 == startDirectionOption.OPTION_LAST) {
				newTimedCommand.startSide = startSideType.NONE;			
			}
		}
		
		return newTimedCommand;
	}
	
	/**
	 * Applies one of four looks: 0 unselected, 1 selected, 2 hatched in-use, -1 dimmed and
	 * disabled. Any other value leaves the button unchanged.
	 */
	private void setSelectionButtonState(Button btn, int state) {
		
		// Both pre-API-11 animations are built on every call, though each case uses at most one of
		// them.
		AlphaAnimation opacity = new AlphaAnimation(0.5F, 0.5F);
		opacity.setDuration(0);
		opacity.setFillAfter(true);
		
		AlphaAnimation fullOpacity = new AlphaAnimation(1.0F, 1.0F);
		fullOpacity.setDuration(0);
		fullOpacity.setFillAfter(true);
		
		switch(state) {
			case 0:	/* unselected */
				btn.setTextColor(mActivity.getResources().getColor(R.color.agsense_green));
				btn.setBackgroundColor(Color.WHITE);
				btn.setEnabled(true);
				if (Build.VERSION.SDK_INT < 11) {
					btn.startAnimation(fullOpacity);
				} else {
					btn.setAlpha(1.0f);
				}
				break;
			case 1: /* selected */
				btn.setTextColor(Color.WHITE);
				btn.setBackgroundColor(mActivity.getResources().getColor(R.color.agsense_green));
				btn.setEnabled(true);
				if (Build.VERSION.SDK_INT < 11) {
					btn.startAnimation(fullOpacity);
				} else {
					btn.setAlpha(1.0f);
				}
				break;
			case 2:	/* occupied - IN USE*/
				btn.setTextColor(Color.WHITE);
				RenraRenApplication.setViewBackgroundDrawable(btn, ContextCompat.getDrawable(mActivity, R.drawable.agsense_green_hatch_background));
				btn.setEnabled(true);
				if (Build.VERSION.SDK_INT < 11) {
					btn.startAnimation(fullOpacity);
				} else {
					btn.setAlpha(1.0f);
				}
				break;			
			case -1: /* disabled */
				btn.setTextColor(mActivity.getResources().getColor(R.color.agsense_green));
				btn.setBackgroundColor(Color.WHITE);			
				btn.setEnabled(false);
				if (Build.VERSION.SDK_INT < 11) {
					btn.startAnimation(opacity);
				} else {
					btn.setAlpha(0.5f);
				}
				break;
		}
	}	
	
	/**
	 * On API 11 and later the alpha is set directly; older versions get a zero-duration
	 * AlphaAnimation held in place by fill-after.
	 */
	public void setViewOpacity(View v, float opacityVal) {
		if (Build.VERSION.SDK_INT < 11) {
	        AlphaAnimation opacity = new AlphaAnimation(opacityVal, opacityVal);
	        opacity.setDuration(0);
	        opacity.setFillAfter(true);
	        v.startAnimation(opacity);
		} else {
			v.setAlpha(opacityVal);
		}
   
	}

}
