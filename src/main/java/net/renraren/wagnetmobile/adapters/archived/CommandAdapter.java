/*
 * Builds the command screen for the application's current unit as an expandable list. Each group
 * is one command (start, custom start, change direction, stop, stop at angle or distance, auto
 * restart, rate or depth, auto stop/reverse, water, speed or relays), and its children are that
 * command's editable settings followed by a footer row. The constructor and notifyUnitChanged take
 * the current unit, work on a copy held in tempUnit, seed the command choices in
 * setDefaultCommandState and then map group positions to commands in setSectionNumbers. Child rows
 * open SelectionListener or InputTextListener dialogs; these write into tempUnit, the
 * start/stop/direction fields or the FCStartOptions and TKRStartOptions lists, then call
 * notifyDataSetChanged so getChildrenCount and getChildView redraw from that shared state. Each
 * group header's send or clear button opens a confirmation whose positive button runs a
 * RenraRenApplication command task on a new thread.
 */
package net.renraren.wagnetmobile.adapters.archived;

import android.app.Activity;
import android.widget.BaseExpandableListAdapter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.SpeedTable;
import net.renraren.wagnetmobile.dataobjects.TrackerSP;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;
import java.text.DecimalFormat;
import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.PivotTable;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.Relay;
import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.setViewBackgroundDrawable;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.widget.Button;
import android.widget.EditText;
import java.text.NumberFormat;
import java.text.ParseException;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.lateralType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.powerStatus;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.startCommandOption;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.startDirectionOption;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.stopCommandOption;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.autoStopRevOption;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.commandFrequency;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.relayCommandType;
import android.widget.DatePicker;
import android.widget.TimePicker;
import java.util.Calendar;
import java.util.Date;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType;

/**
 * Holds no row objects: getGroup and getChild return null, and every header and row is rebuilt
 * from the fields below each time the list asks for it, so changing a field and calling
 * notifyDataSetChanged is the only way the screen is updated.
 */
public class CommandAdapter extends BaseExpandableListAdapter {

    /* Sections of the listview - used to determine what is shown in the list */
    public int startSection;
    /**
     * Each section field holds the group position of one command for the current unit.
     * setSectionNumbers writes them, and getGroupView, getChildView, getChildrenCount and
     * getFooterForGroup compare groupPosition against them in if-else chains. A section set to -1
     * can never equal a real position, so that command is simply absent.
     */
    public int changeDirSection;
    public int stopSection;
    public int stopAngleSection;
    public int waterSection;
    public int dutyCycleSection;
    public int customStartSection;
    public int autoStopRevSection;
    public int changeRateSection;
    public int autoRestartSection;
    public int relaySection;

    /**
     * The unit as the application holds it when the adapter is built or when notifyUnitChanged
     * last ran. Its type decides the group layout, and its permissions, power and version decide
     * which header buttons are enabled.
     */
    public Unit thisUnit;
    /**
     * Working object produced by thisUnit.copy(). Every dialog writes its edits here, child rows
     * display from it, and each send or clear task is handed this object, so the values shown in
     * the list are the values the task receives.
     */
    public Unit tempUnit;

    public Activity thisActivity;

    /**
     * Chosen start mode. setDefaultCommandState seeds it from permissions and status; the start
     * frequency and start direction dialogs change it. START_NONE greys the start and custom start
     * headers and reduces their groups to one unavailable row.
     */
    public RenraRenApplication.startCommandOption startCommand;
    /**
     * Chosen stop mode, seeded the same way and changed only by the stop frequency dialog;
     * STOP_NONE greys the stop header and hides the stop time row.
     */
    public RenraRenApplication.stopCommandOption stopCommand;
    /**
     * Stop-at-angle mode: STOP_AT_ANGLE or STOP_AT_ANGLE_ALWAYS when available, otherwise
     * STOP_NONE. Both the angle and the distance send buttons pass it unchanged to the stop task.
     */
    public RenraRenApplication.stopCommandOption stopAngleCommand;
    /**
     * Direction the change-direction command will request, normally the opposite of the current
     * direction. OPTION_NONE disables that group, and OPTION_UNDEFINED or OPTION_LAST are refused
     * by SendChangeDirListener until forward or reverse is picked.
     */
    public RenraRenApplication.startDirectionOption directionOption;

    /**
     * Date-and-time format for one-time schedules; timeFormatter shows only the time for ALWAYS
     * schedules. setDefaultCommandState creates both and sets them to the unit's time zone.
     */
    public SimpleDateFormat datetimeFormatter;
    public SimpleDateFormat timeFormatter;

    /**
     * Positional options for a field commander custom start. Index 0 is the speed table index
     * (Integer, 6 meaning a flat percent), 1 the percent speed (Double), 2 and 3 the endgun table
     * indexes (Integer), 4 the direction, 5 stop-at-angle on (Boolean), 6 its frequency, 7 the
     * angle (Double) and 8 the wait-for-pressure flag (Boolean). getChildView, the dialogs and
     * SendCustomStartListener read these fixed indexes, and the whole list goes to the send task,
     * so the order must not change.
     */
    public ArrayList<Object> FCStartOptions;
    /**
     * Positional options for a tracker or commander VP custom start. Index 0 is the direction, 1
     * pump on, 2 relay 1 on, 3 relay 2 on, 4 depth mode instead of speed, 5 speed percent, 6
     * application depth, 7 stop in slot and 8 the stop angle. Booleans are tested with ==
     * Boolean.TRUE; that works because every shown write stores a Boolean from valueOf or from
     * autoboxing, both of which return the cached TRUE and FALSE instances.
     */
    public ArrayList<Object> TKRStartOptions;
    /**
     * Answer from showWaitForPressureAlert. SendStartListener copies it onto the field commander
     * just before building the start task, so it affects only that path and keeps its last value
     * between starts.
     */
    public boolean waitForPressure;

    /**
     * Builds the adapter for the activity's current unit. The activity must belong to
     * RenraRenApplication, because the cast on the next line needs it.
     */
    public CommandAdapter(Activity activity) {
        thisActivity = activity;
        thisUnit = ((RenraRenApplication)activity.getApplication()).getCurrentUnit();
        // The copy has to exist before the next two calls, since setDefaultCommandState casts
        // tempUnit and setSectionNumbers reads its lateral setting.
        tempUnit = thisUnit.copy();
        // Both calls have to finish before the list first asks for groups or rows, because those
        // methods read the command fields, the option lists and the section positions set here.
        setDefaultCommandState();
        setSectionNumbers();
    }

    /**
     * Maps each command to a group position for the unit type. Positions run from 0 without gaps,
     * and their count has to match getGroupCount; for example a circle TrackerSP uses 0 to 7 and
     * getGroupCount returns 8. startSection, changeDirSection, stopSection and stopAngleSection
     * are written only in the branches that use them.
     */
    public void setSectionNumbers() {
        /* reset all sections to negative */
        customStartSection = autoRestartSection = changeRateSection
                = autoStopRevSection = waterSection = dutyCycleSection = relaySection = -1;
        // The type comes from thisUnit while lateral is read from tempUnit; the casts assume every
        // type reaching these branches is a PivotController.
        switch(thisUnit.unitType) {
            // Pivot point units get only the four common groups: start, change direction, stop and
            // stop at angle.
            case PIVOT_POINT_UNIT_TYPE:
                startSection = 0;
                changeDirSection = 1;
                stopSection = 2;
                stopAngleSection = 3;
                break;
            case FIELD_COMMANDER_UNIT_TYPE:
                // Only circle field commanders get the custom start group. It takes position 1, so
                // every later group moves down one; getGroupCount returns 5 in this case and 4
                // otherwise.
                if((((PivotController)tempUnit).lateral == RenraRenApplication.lateralType.CIRCLE)) {
                    startSection = 0;
                    customStartSection = 1;
                    changeDirSection = 2;
                    stopSection = 3;
                    stopAngleSection = 4;
                } else {
                    startSection = 0;
                    changeDirSection = 1;
                    stopSection = 2;
                    stopAngleSection = 3;
                }
                break;
            // Precision links add auto restart, rate change and auto stop/reverse after the four
            // common groups, seven groups in all.
            case PRECISION_LINK_UNIT_TYPE:
                startSection = 0;
                changeDirSection = 1;
                stopSection = 2;
                stopAngleSection = 3;
                autoRestartSection = 4;
                changeRateSection = 5;
                autoStopRevSection = 6;
                break;
            // Trackers and commander VPs share one layout with water, duty cycle and rate groups.
            // The circle variant again inserts custom start at 1, giving eight groups instead of
            // seven.
            case TRACKER_SP_UNIT_TYPE:
            case COMMANDER_VP_UNIT_TYPE:
                if(((PivotController)tempUnit).lateral == RenraRenApplication.lateralType.CIRCLE) {
                    startSection = 0;
                    customStartSection = 1;
                    changeDirSection = 2;
                    stopSection = 3;
                    stopAngleSection = 4;
                    waterSection = 5;
                    dutyCycleSection = 6;
                    changeRateSection = 7;
                } else {
                    startSection = 0;
                    changeDirSection = 1;
                    stopSection = 2;
                    stopAngleSection = 3;
                    waterSection = 4;
                    dutyCycleSection = 5;
                    changeRateSection = 6;
                }
                break;
            // These types show only the relay group at position 0, and getGroupCount's default
            // case returns 1 for them.
            case CROP_LINK_UNIT_TYPE:
            case AQUA_TRAC_UNIT_TYPE:
            case WEATHER_TRAC_UNIT_TYPE:
                relaySection = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Seeds startCommand, stopCommand, directionOption, stopAngleCommand and both custom start
     * lists from tempUnit's permissions and status. It requires tempUnit to be a PivotController.
     * Calling it again builds new lists, so any custom start edits held in the old ones are
     * dropped.
     */
    public void setDefaultCommandState() {
        PivotController pc = (PivotController)tempUnit;
        // Called before anything else because every branch below reads the has* flags.
        pc.setPermissions();

        /* formatters for the time stamps of the commands */
        datetimeFormatter = new SimpleDateFormat("MM/dd/yy h:mm a zzz");
        // Formatting in the unit's zone shows scheduled times as they read at the unit, not on the
        // phone's clock.
        datetimeFormatter.setTimeZone(thisUnit.timezone);

        timeFormatter = new SimpleDateFormat("h:mm a zzz");
        timeFormatter.setTimeZone(thisUnit.timezone);

        /*  Setup START Options */
        if(pc.status == RenraRenApplication.pivotStatus.IDLE) {
            // With start-time permission, a missing start date together with start permission
            // picks START_NOW. A stored start date, or the lack of start permission, picks
            // START_ONCE.
            if (pc.hasStartTime) {
                if ((pc.startDate == null) && (pc.hasStart)) {
                    startCommand = RenraRenApplication.startCommandOption.START_NOW;
                } else {
                    startCommand = RenraRenApplication.startCommandOption.START_ONCE;
                }
            } else {
                // Without start-time permission, direction permission without plain start
                // permission picks START_FORWARD; plain start permission picks START_NOW;
                // otherwise start is disabled.
                if ((pc.hasStartDir) && (!pc.hasStart) && (!pc.hasStartTime)) {
                    startCommand = RenraRenApplication.startCommandOption.START_FORWARD;
                } else if (pc.hasStart) {
                    startCommand = RenraRenApplication.startCommandOption.START_NOW;
                } else {
                    startCommand = RenraRenApplication.startCommandOption.START_NONE;
                }
            }
        } else {
            // Not idle: only START_ONCE is possible, and only with start-time permission.
            if(pc.hasStartTime) {
                startCommand = RenraRenApplication.startCommandOption.START_ONCE;
            } else {
                startCommand = RenraRenApplication.startCommandOption.START_NONE;
            }
        }

        /*  Setup STOP Options */
        if ((pc.status == RenraRenApplication.pivotStatus.IDLE) || (pc.status == RenraRenApplication.pivotStatus.OFF) ) {
            if (pc.hasStopTime) {
                stopCommand = RenraRenApplication.stopCommandOption.STOP_ONCE;
            } else {
                stopCommand = RenraRenApplication.stopCommandOption.STOP_NONE;
            }
        } else {
            // For any other status the rule mirrors the idle start: stop permission with no stop
            // date gives STOP_NOW, a stored stop date gives STOP_ONCE, stop permission alone gives
            // STOP_NOW.
            if (pc.hasStopTime) {
                if ((pc.stopDate == null) && (pc.hasStop)) {
                    stopCommand = RenraRenApplication.stopCommandOption.STOP_NOW;
                } else {
                    stopCommand = RenraRenApplication.stopCommandOption.STOP_ONCE;
                }
            } else if (pc.hasStop) {
                stopCommand = RenraRenApplication.stopCommandOption.STOP_NOW;
            } else {
                stopCommand = RenraRenApplication.stopCommandOption.STOP_NONE;
            }
        }

        /*  Setup Direction Options */
        if (pc.hasChangeDir) {
            if ((pc.status == RenraRenApplication.pivotStatus.FWD) ||
                    (pc.status == RenraRenApplication.pivotStatus.REV) ||
                    (pc.status == RenraRenApplication.pivotStatus.ON)) {
                if (pc.dir == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
                    directionOption = RenraRenApplication.startDirectionOption.OPTION_REVERSE;
                } else if (pc.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                    directionOption = RenraRenApplication.startDirectionOption.OPTION_FORWARD;
                } else {
                    directionOption = RenraRenApplication.startDirectionOption.OPTION_UNDEFINED;
                }
            } else {
                directionOption = RenraRenApplication.startDirectionOption.OPTION_NONE;
            }
        } else {
            directionOption = RenraRenApplication.startDirectionOption.OPTION_NONE;
        }

        /*  Setup Stop at Angle Options */
        if ((pc.hasStopAngle) && (tempUnit.power != RenraRenApplication.powerStatus.POWER_OFF)) {
            stopAngleCommand = RenraRenApplication.stopCommandOption.STOP_AT_ANGLE;
        } else {
            stopAngleCommand = RenraRenApplication.stopCommandOption.STOP_NONE;
        }

        /* Setup FIELD COMMANDER */
        FCStartOptions = new ArrayList<Object>();
        if (tempUnit.isFieldCommander()) {
            FieldCommander fc = (FieldCommander)tempUnit;
            // Index 0: the speed table active on the unit.
            FCStartOptions.add(Integer.valueOf(fc.activeSpeedTable));
            // Table index 6 is the flat percent table. Its first speed becomes the starting
            // percent at index 1, or 0 when the table is missing.
            SpeedTable st = (SpeedTable)fc.getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED, 6);
            double outside = 0;
            if (st != null) {
                outside = st.speeds[0];
            }
            FCStartOptions.add(Double.valueOf(outside));
            /* Add Endguns */
            FCStartOptions.add(Integer.valueOf(fc.activeEndgunTable));
            FCStartOptions.add(Integer.valueOf(fc.activeEndgun2Table));

            // Index 4: reverse stays reverse; every other direction, including an unknown one,
            // starts as forward.
            if(fc.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                FCStartOptions.add(RenraRenApplication.startDirectionOption.OPTION_REVERSE);
            } else {
                FCStartOptions.add(RenraRenApplication.startDirectionOption.OPTION_FORWARD);
            }

            /* Stop at Angle */
            if(fc.stopAtAngle != -1.0) {
                FCStartOptions.add(Boolean.valueOf(true));
                FCStartOptions.add(RenraRenApplication.commandFrequency.FREQUENCY_ONCE);
                FCStartOptions.add(Double.valueOf(fc.stopAtAngle));
            } else {
                FCStartOptions.add(Boolean.valueOf(false));
                FCStartOptions.add(RenraRenApplication.commandFrequency.FREQUENCY_ONCE);
                FCStartOptions.add(Double.valueOf(-1.0));
            }
            // Index 8, the wait-for-pressure flag, always starts off.
            FCStartOptions.add(Boolean.valueOf(false));
        }

        /* Setup TRACKER */
        TKRStartOptions = new ArrayList<Object>();
        if (tempUnit.isTrackerSP() || tempUnit.isCommanderVP()) {
            TrackerSP tsp = (TrackerSP)tempUnit;
            // Index 0: reverse stays reverse, everything else starts forward.
            if (tsp.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                TKRStartOptions.add(RenraRenApplication.startDirectionOption.OPTION_REVERSE);
            } else {
                TKRStartOptions.add(RenraRenApplication.startDirectionOption.OPTION_FORWARD);
            }

            // Indexes 1 to 3 copy the pump and both relay states from the unit, so the switches
            // start where the unit is.
            TKRStartOptions.add(Boolean.valueOf(tsp.pumpState));
            TKRStartOptions.add(Boolean.valueOf(tsp.relay1.state));
            TKRStartOptions.add(Boolean.valueOf(tsp.relay2.state));
            // Index 4 starts true, so a custom start begins in depth mode, with speed 0.0 at index
            // 5 and the unit's current acre-inches at index 6.
            TKRStartOptions.add(Boolean.valueOf(true));
            TKRStartOptions.add(Double.valueOf(0.0));
            TKRStartOptions.add(Double.valueOf(tsp.getAcreInches()));
            /* Stop at Angle */
            if(tsp.stopAtAngle != -1.0) {
                TKRStartOptions.add(Boolean.valueOf(true));
                TKRStartOptions.add(Double.valueOf(tsp.stopAtAngle));
            } else {
                TKRStartOptions.add(Boolean.valueOf(false));
                TKRStartOptions.add(Double.valueOf(-1.0));
            }
        }
    }


	/**
	 * Builds one child row. A new view is inflated on every call rather than reusing convertView,
	 * so a row never carries listeners, colours or switch layouts from another position. The last
	 * child of every group is the footer, matching the extra row getChildrenCount adds. Other rows
	 * are chosen by comparing groupPosition with the section fields, custom start first, and by
	 * childPosition inside each section.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		// Check if the user prefers  metric units or not
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(thisActivity);
		// Read on every call, so a changed unit preference shows on the next redraw without
		// rebuilding the adapter.
		boolean prefersMetric = settings.getBoolean("usesMetricUnits", false);
		
		// Create the view and get the text elements
		LayoutInflater inflater = thisActivity.getLayoutInflater();
		// commandText and commandDetailText belong to this default layout. Branches that inflate a
		// switch layout instead look their text views up again, and anything set on the discarded
		// default row is lost.
		View rowView = inflater.inflate(R.layout.command_adapter_child, parent, false);
		TextView commandText = (TextView) rowView.findViewById(R.id.commandText);
		TextView commandDetailText = (TextView) rowView.findViewById(R.id.commandDetailText);			
		
		// See if the unit, or select connector, is a PivotController
		PivotController thisPivotController = (PivotController)tempUnit;
		
		// Add a footer to the end of each child list
		if(isLastChild) {
			// The footer layout replaces the row built above, so nothing set on the default row
			// appears for the last position.
			rowView = inflater.inflate(R.layout.list_item_footer, parent, false);
			TextView footerText = (TextView) rowView.findViewById(R.id.footer_text);
        	footerText.setText(getFooterForGroup(groupPosition));
			
		} else {
			if(groupPosition == customStartSection) {
				// Field commanders and trackers lay out custom start rows differently; any other
				// unit has no rows here because getChildrenCount returns 0 for it.
				if (tempUnit.isFieldCommander()) {
					FieldCommander thisFieldCommander = (FieldCommander)tempUnit;

					// There are several options here that are dependent on the other options,
					// so their child positions are worked out first
					int startingTag = thisPivotController.hasSpeedControl ? 1 : 0;
					int speedOption = thisPivotController.hasSpeedControl ? 0 : -1;
					int endgunOption = -1;
					int endgun2Option = -1;
					
					if(thisPivotController.hasEndgunControl) {
						// Post-increment hands out the current free position and then advances it
						// for the next optional row.
						endgunOption = startingTag++;
					}
					if(thisPivotController.hasEndgun2Control) {
						endgun2Option = startingTag++;
					}
					int directionOptionTag = startingTag;					
					int directionSubOption = directionOptionTag + 1;
					int angleSubOption = directionSubOption + 1;
					int stopFreqTag = -1;
					int stopAngleTag = -1;
					// The stop frequency and stop angle rows are inserted after the direction
					// switch only when index 5 is TRUE, which pushes angleSubOption down by two.
					if(FCStartOptions.get(5) == Boolean.TRUE) {
						stopFreqTag = angleSubOption;
						stopAngleTag = angleSubOption + 1;
						angleSubOption = stopAngleTag + 1;
					}
					int endRelaysTag;
					// The row at angleSubOption exists only for version 38 or later with w2cp set,
					// the same condition getChildrenCount counts. Otherwise its position goes to
					// the relays and angleSubOption becomes -1 so no row matches it.
					if( (thisPivotController.version >= 38) && (thisFieldCommander.w2cp == true) ) {
						endRelaysTag = angleSubOption + 1;
					} else {
						endRelaysTag = angleSubOption;
						angleSubOption = -1;
					}
					
					// Default text for any position no branch claims, which includes the single
					// row shown while startCommand is START_NONE.
					commandText.setText(thisActivity.getResources().getString(R.string.unavailable));
					commandDetailText.setText("");
					
					// With START_NONE getChildrenCount gives only one row plus the footer, and
					// that row keeps the unavailable text.
					if(startCommand != RenraRenApplication.startCommandOption.START_NONE) {
						if(childPosition == speedOption) {
							commandText.setText(thisActivity.getString(R.string.speed_table_title));
							int speedTable = ((Integer)FCStartOptions.get(0)).intValue();
							// The table at index 0 is looked up among speed tables; when none is
							// found the detail stays the panel speed title.
							PivotTable thisActivatedTable = thisPivotController.getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED, speedTable);
							String detailString = thisActivity.getString(R.string.panel_speed_title);
							if(thisActivatedTable != null) {
								// Index 6 holds a percent speed rather than a named table
								if(speedTable == 6) {
									DecimalFormat numberFormatter = new DecimalFormat("#,##0.0");
									// The percent comes from index 1 with one decimal, e.g. 42.5
									// shows "42.5%".
									detailString = numberFormatter.format(FCStartOptions.get(1)) + "%";
								} else {
									detailString = thisActivatedTable.name;
								}
							}
							commandDetailText.setText(detailString);
							if(startCommand == RenraRenApplication.startCommandOption.START_NONE) {
								commandText.setText(thisActivity.getResources().getString(R.string.unavailable));
								commandDetailText.setText("");
							} else {
								// Dialog type 8 picks a speed table, or opens the flat rate dialog
								// when the percent table is chosen.
								rowView.setOnClickListener(new SelectionListener(8));
							}
						} else if(childPosition == endgunOption) {
							commandText.setText(thisActivity.getString(R.string.endgun_table_title));
							// Index 2 is looked up among endgun tables; a missing table shows the
							// always-off title.
							int endgunTable = ((Integer)FCStartOptions.get(2)).intValue();
							PivotTable thisActivatedTable = thisPivotController.getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN, endgunTable);
							String detailString = thisActivity.getString(R.string.always_off_title);
							if(thisActivatedTable != null) {
								detailString = thisActivatedTable.name;								
							}	
							commandDetailText.setText(detailString);
							// Dialog type 9 lists the endgun tables and writes index 2.
							rowView.setOnClickListener(new SelectionListener(9));
						} else if(childPosition == endgun2Option) {
							commandText.setText(thisActivity.getString(R.string.endgun_2_table_title));
							// Same as the endgun row, using index 3 and the second endgun table
							// type; dialog type 10 writes index 3.
							int endgunTable = ((Integer)FCStartOptions.get(3)).intValue();
							PivotTable thisActivatedTable = thisPivotController.getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2, endgunTable);
							String detailString = thisActivity.getString(R.string.always_off_title);
							if(thisActivatedTable != null) {
								detailString = thisActivatedTable.name;								
							}	
							commandDetailText.setText(detailString);
							rowView.setOnClickListener(new SelectionListener(10));
						} else if(childPosition == directionOptionTag) {
							commandText.setText(thisActivity.getResources().getString(R.string.direction));
							// Index 4 holds a startDirectionOption; dialog type 11 changes it.
							RenraRenApplication.startDirectionOption currDirOption = (RenraRenApplication.startDirectionOption)FCStartOptions.get(4);							
							commandDetailText.setText(currDirOption.toString(thisActivity));
							rowView.setOnClickListener(new SelectionListener(11));
						} else if(childPosition == directionSubOption) {
							rowView = inflater.inflate(R.layout.list_item_switch, parent, false);
						} else if(childPosition == stopFreqTag) {
							// Index 6 holds the stop-angle frequency; dialog type 12 picks once or
							// always.
							commandText.setText(thisActivity.getString(R.string.stop_angle_frequency_title));
							RenraRenApplication.commandFrequency currFreqOption = (RenraRenApplication.commandFrequency)FCStartOptions.get(6);							
							commandDetailText.setText(currFreqOption.toString(thisActivity));
							rowView.setOnClickListener(new SelectionListener(12));
						} else if(childPosition == stopAngleTag) {
							commandText.setText(thisActivity.getResources().getString(R.string.stop_angle));
							// The -1.0 "no angle" value is clamped so it shows as 0°, and
							// fractions are dropped by the whole-number format.
							double stopAngle = Math.max((Double)FCStartOptions.get(7), 0.0);
							DecimalFormat wholeNumberFormatter = new DecimalFormat("#,##0");
							String degreeString = "\u00b0";
							commandDetailText.setText(wholeNumberFormatter.format(stopAngle) + degreeString);
							// Text dialog 7 accepts 0 to 360 and writes index 7.
							rowView.setOnClickListener(new InputTextListener(7));
						} else if(childPosition == angleSubOption) {
							rowView = inflater.inflate(R.layout.list_item_switch, parent, false);
						} else if(childPosition >= endRelaysTag)  {
							int relayIndex = childPosition - endRelaysTag;

							// Combine the outputs of all linked links into one array
							ArrayList<Object> allOutputs = new ArrayList<Object>();
							ArrayList<Object> parkOutputs = new ArrayList<Object>();
							
							for(int index=0; index<thisFieldCommander.linkedCLs.size(); index++) {
								String ccIdToShow = (String)thisFieldCommander.linkedCLs.keySet().toArray()[index];
								allOutputs.addAll(parkOutputs);
							}

							// Each entry is either a String title shown on a grey row or a Relay
							// row. Momentary relays open dialog type 14 with two command choices,
							// the rest type 13 with three. Positions past the end of the list keep
							// the unavailable text.
							if(relayIndex < allOutputs.size()) {
								if(allOutputs.get(relayIndex) instanceof String) {
									String ccHeader = (String)allOutputs.get(relayIndex);
									rowView.setBackgroundColor(0xFFCCCCCC);
									commandText.setText(ccHeader + " " + thisActivity.getString(R.string.relays_title));										
									commandDetailText.setText("");
								} else if(allOutputs.get(relayIndex) instanceof Relay) {
									Relay currRelay = (Relay)allOutputs.get(relayIndex);
									commandText.setText(currRelay.alias);
									commandDetailText.setText(currRelay.commandType.toString(thisActivity));
									if(currRelay.momentaryFlag == true) {
										rowView.setOnClickListener(new SelectionListener(14, currRelay));
									} else {
										rowView.setOnClickListener(new SelectionListener(13, currRelay));
									}
								}
							}
						}
					}
				} else if (tempUnit.isTrackerSP() || tempUnit.isCommanderVP()) {
					// Tracker and commander VP custom start rows sit at fixed positions 0 to 8,
					// plus 9 for the stop angle.
					TrackerSP thisTracker = (TrackerSP)tempUnit;
					int stopDepthTag = -1;					
					// The stop angle row exists only when stop in slot (index 7) is on; otherwise
					// -1 matches no position. getChildrenCount follows the same flag.
					if(TKRStartOptions.get(7) == Boolean.TRUE) {
						stopDepthTag = 9;
					}
					
					// Index 0 is the direction; dialog type 7 picks forward or reverse.
					if(childPosition == 0) {
						commandText.setText(thisActivity.getResources().getString(R.string.direction));
						commandDetailText.setText(((RenraRenApplication.startDirectionOption)TKRStartOptions.get(0)).toString(thisActivity));

						if(startCommand == RenraRenApplication.startCommandOption.START_NONE) {
							commandText.setText(thisActivity.getResources().getString(R.string.unavailable));
							commandDetailText.setText("");
						}						
						
						rowView.setOnClickListener(new SelectionListener(7));
					} else if(childPosition == 1) {
						// Pump switch backed by index 1. setChecked runs before the listener is
						// attached, so showing the current state does not write it back. Both the
						// toggle and a tap anywhere on the row flip index 1 and call
						// notifyDataSetChanged to rebuild the rows.
						rowView = inflater.inflate(R.layout.command_adapter_child_switch, parent, false);
						TextView thisCommandText = (TextView) rowView.findViewById(R.id.commandText);
						ToggleButton switchButton = (ToggleButton) rowView.findViewById(R.id.toggleButton1);
						
						if(TKRStartOptions.get(1) == Boolean.TRUE) {
							thisCommandText.setText(thisActivity.getResources().getString(R.string.pump_state) + ": " + thisActivity.getResources().getString(R.string.on));
							switchButton.setChecked(true);
						} else {
							thisCommandText.setText(thisActivity.getResources().getString(R.string.pump_state) + ": " + thisActivity.getResources().getString(R.string.off));
							switchButton.setChecked(false);
						}
						switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								TKRStartOptions.set(1, isChecked);
								notifyDataSetChanged();
							}
						});

						rowView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								boolean prevSwitchState = (Boolean)TKRStartOptions.get(1);
								TKRStartOptions.set(1, !prevSwitchState);
								notifyDataSetChanged();				
							}
						});						 						
					} else if(childPosition == 2) {
						// Relay 1 switch backed by index 2, labelled with relay1's alias, with the
						// same toggle and row-tap behaviour as the pump row.
						rowView = inflater.inflate(R.layout.command_adapter_child_switch, parent, false);
						TextView thisCommandText = (TextView) rowView.findViewById(R.id.commandText);
						ToggleButton switchButton = (ToggleButton) rowView.findViewById(R.id.toggleButton1);
						
						thisCommandText.setText(thisActivity.getResources().getString(R.string.relay_title) + " 1 - " + thisTracker.relay1.alias);
						switchButton.setChecked( ((Boolean)TKRStartOptions.get(2)) );
						switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								TKRStartOptions.set(2, isChecked);
								notifyDataSetChanged();
							}
						});

						rowView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								boolean prevSwitchState = (Boolean)TKRStartOptions.get(2);
								TKRStartOptions.set(2, !prevSwitchState);
								notifyDataSetChanged();				
							}
						});						 						
					} else if(childPosition == 3) {
						// Relay 2 switch backed by index 3, labelled with relay2's alias.
						rowView = inflater.inflate(R.layout.command_adapter_child_switch, parent, false);
						TextView thisCommandText = (TextView) rowView.findViewById(R.id.commandText);
						ToggleButton switchButton = (ToggleButton) rowView.findViewById(R.id.toggleButton1);
						
						thisCommandText.setText(thisActivity.getResources().getString(R.string.relay_title) + " 2 - " + thisTracker.relay2.alias);
						switchButton.setChecked( ((Boolean)TKRStartOptions.get(3)) );
						switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								TKRStartOptions.set(3, isChecked);
								notifyDataSetChanged();
							}
						});

						rowView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								boolean prevSwitchState = (Boolean)TKRStartOptions.get(3);
								TKRStartOptions.set(3, !prevSwitchState);
								notifyDataSetChanged();				
							}
						});						 						
					} else if(childPosition == 4) {
						// Grey heading for the speed and depth rows; it has no click listener.
						rowView.setBackgroundColor(0xFFCCCCCC);
						commandText.setText(thisActivity.getString(R.string.speed_options_title));
						commandDetailText.setText("");											
					} else if(childPosition == 5) {
						commandText.setText(thisActivity.getString(R.string.percent_title) + " (%)");
						// Index 4 FALSE means speed mode, so the percent at index 5 is shown only
						// then. Entering a speed (dialog 8) switches to speed mode and entering a
						// depth (dialog 9) switches back, so only one of the two rows ever shows a
						// value.
						if(TKRStartOptions.get(4) == Boolean.FALSE) {
							commandDetailText.setText(TKRStartOptions.get(5).toString());
						} else {
							commandDetailText.setText("");							
						}
						rowView.setOnClickListener(new InputTextListener(8));
					} else if(childPosition == 6) {
						String unitLabel = RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toString(thisActivity).trim();
						if(prefersMetric) {
							unitLabel = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(thisActivity).trim();
						}
						commandText.setText(thisActivity.getResources().getString(R.string.application_depth) + " (" + unitLabel + ")");
						if(TKRStartOptions.get(4) == Boolean.TRUE) {
							// Depth from index 6: in metric, 100 or more shows whole and smaller
							// values one decimal; inches always show two. For example 150.4 shows
							// "150", 12.34 shows "12.3" and 0.5 inches shows "0.50".
							double depth = (Double)TKRStartOptions.get(6);
							
							DecimalFormat wholeNumberFormatter = new DecimalFormat("#,##0");
							DecimalFormat largeNumberFormatter = new DecimalFormat("#,##0.0");						
							DecimalFormat smallNumberFormatter = new DecimalFormat("#,##0.00");
							
							if(prefersMetric) {
								if(depth >= 100) {
									commandDetailText.setText(wholeNumberFormatter.format(depth));
								} else {
									commandDetailText.setText(largeNumberFormatter.format(depth));								
								}
							} else {
								commandDetailText.setText(smallNumberFormatter.format(depth));
							}
						} else {
							commandDetailText.setText("");							
						}
						rowView.setOnClickListener(new InputTextListener(9));
					} else if(childPosition == 7) {
						// Grey heading for the stop-in-slot rows.
						rowView.setBackgroundColor(0xFFCCCCCC);
						commandText.setText(thisActivity.getString(R.string.stop_in_slot_options_title));
						commandDetailText.setText("");
					} else if(childPosition == 8) {
						// Stop-in-slot switch backed by index 7. Turning it on adds the stop angle
						// row at position 9, because getChildrenCount and stopDepthTag both follow
						// this flag.
						rowView = inflater.inflate(R.layout.command_adapter_child_switch, parent, false);
						TextView thisCommandText = (TextView) rowView.findViewById(R.id.commandText);
						ToggleButton switchButton = (ToggleButton) rowView.findViewById(R.id.toggleButton1);
						
						if(TKRStartOptions.get(7) == Boolean.TRUE) {
							thisCommandText.setText(thisActivity.getResources().getString(R.string.stop_in_slot_title) + ": " + thisActivity.getResources().getString(R.string.on));
							switchButton.setChecked(true);
						} else {
							thisCommandText.setText(thisActivity.getResources().getString(R.string.stop_in_slot_title) + ": " + thisActivity.getResources().getString(R.string.off));
							switchButton.setChecked(false);
						}
						switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								TKRStartOptions.set(7, isChecked);
								notifyDataSetChanged();
							}
						});

						rowView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								boolean prevSwitchState = (Boolean)TKRStartOptions.get(7);
								TKRStartOptions.set(7, !prevSwitchState);
								notifyDataSetChanged();				
							}
						});
					} else if(childPosition == stopDepthTag) {
						commandText.setText(thisActivity.getResources().getString(R.string.stop_angle));
						// Index 8 is truncated to an int and clamped, so -1.0 shows as 0°.
						int stopAngle = Math.max( ((Double)TKRStartOptions.get(8)).intValue(), 0);
						DecimalFormat wholeNumberFormatter = new DecimalFormat("#,##0");
						commandDetailText.setText(wholeNumberFormatter.format(stopAngle) + "\u00b0");
						// Dialog 10 accepts 0 to 360 and writes index 8.
						rowView.setOnClickListener(new InputTextListener(10));
					}
				}
			} else if (groupPosition == startSection) {
				// Start rows: frequency at 0, time at 1 and, when getChildrenCount allows a third
				// row, direction at 2.
				switch(childPosition) {
				case 0:
					commandText.setText(thisActivity.getResources().getString(R.string.frequency));
					// START_NONE shows the unavailable title and attaches no listener; any other
					// mode opens the frequency dialog, type 0.
					commandDetailText.setText(startCommand.getFrequency().toString(thisActivity));
					if(startCommand == RenraRenApplication.startCommandOption.START_NONE) {
						commandText.setText(thisActivity.getResources().getString(R.string.unavailable));
					} else {
						rowView.setOnClickListener(new SelectionListener(0));
					}					
					break;

				case 1:
					commandText.setText(thisActivity.getResources().getString(R.string.time));
					// The time row depends on the mode. ALWAYS shows only a time and opens the
					// time-only picker (dialog 1); ONCE shows date and time and opens the
					// date-time picker (dialog 0); immediate modes show the frequency text and
					// cannot be tapped.
					switch(startCommand) {
					case START_ALWAYS:
						if(thisPivotController.startDate != null) {
							commandDetailText.setText(timeFormatter.format(thisPivotController.startDate));
						} else {
							commandDetailText.setText(thisActivity.getResources().getString(R.string.set_time));
						}						
						rowView.setOnClickListener(new InputTextListener(1));
						break;
					case START_ONCE:
						if(thisPivotController.startDate != null) {
							commandDetailText.setText(datetimeFormatter.format(thisPivotController.startDate));
						} else {
							commandDetailText.setText(thisActivity.getResources().getString(R.string.set_time));
						}						
						rowView.setOnClickListener(new InputTextListener(0));
						break;
					case START_FORWARD:
					case START_NOW:
					case START_REVERSE:
						commandDetailText.setText(startCommand.getFrequency().toString(thisActivity));
						break;
					case START_NONE:
					default:
						commandDetailText.setText(thisActivity.getResources().getString(R.string.set_time));
						break;
					}
					break;
					
				case 2:
					commandText.setText(thisActivity.getResources().getString(R.string.direction));
					// Plain pivots show the direction encoded in startCommand. Precision links,
					// trackers and commander VPs show their start side instead, and dialog type 2
					// edits whichever applies.
					commandDetailText.setText(startCommand.getDirection().toString(thisActivity));

					// Precision links and trackers show their own start side
					if(tempUnit.isPrecisionLink()) {
						commandDetailText.setText(((PrecisionLink)tempUnit).startSide.toString(thisActivity));
					} else if(tempUnit.isTrackerSP() || tempUnit.isCommanderVP()) {
						commandDetailText.setText(((TrackerSP)tempUnit).startSide.toString(thisActivity));
					}
					
					rowView.setOnClickListener(new SelectionListener(2));
					break;
				}
			} else if(groupPosition == changeDirSection) {
				// A single row. OPTION_NONE shows the unavailable title without a listener;
				// otherwise dialog type 3 picks forward or reverse.
				commandText.setText(thisActivity.getResources().getString(R.string.change_direction_to_caps));				
				commandDetailText.setText(directionOption.toString(thisActivity));
				if(directionOption == RenraRenApplication.startDirectionOption.OPTION_NONE) {
					commandText.setText(thisActivity.getResources().getString(R.string.unavailable));
				} else {
					rowView.setOnClickListener(new SelectionListener(3));
				}
				
			} else if(groupPosition == stopSection) {
				// Stop rows mirror the start rows: frequency at 0, then time at 1.
				switch(childPosition) {
				case 0:
					// STOP_NONE shows the unavailable title without a listener; otherwise dialog
					// type 1 picks the stop frequency.
					commandText.setText(thisActivity.getResources().getString(R.string.frequency));
					commandDetailText.setText(stopCommand.getFrequency().toString(thisActivity));
					if(stopCommand == RenraRenApplication.stopCommandOption.STOP_NONE) {
						commandText.setText(thisActivity.getResources().getString(R.string.unavailable));
					} else {
						rowView.setOnClickListener(new SelectionListener(1));
					}					
					break;

				case 1:
					commandText.setText(thisActivity.getResources().getString(R.string.time));
					// ALWAYS shows only a time and opens dialog 3; ONCE shows date and time and
					// opens dialog 2; STOP_NOW shows the frequency text and cannot be tapped.
					switch(stopCommand) {
					case STOP_ALWAYS:
						if(thisPivotController.stopDate != null) {
							commandDetailText.setText(timeFormatter.format(thisPivotController.stopDate));
						} else {
							commandDetailText.setText(thisActivity.getResources().getString(R.string.set_time));
						}
						rowView.setOnClickListener(new InputTextListener(3));
						break;
					case STOP_ONCE:
						if(thisPivotController.stopDate != null) {
							commandDetailText.setText(datetimeFormatter.format(thisPivotController.stopDate));
						} else {
							commandDetailText.setText(thisActivity.getResources().getString(R.string.set_time));
						}
						rowView.setOnClickListener(new InputTextListener(2));
						break;						
					case STOP_NOW:
						commandDetailText.setText(stopCommand.getFrequency().toString(thisActivity));
						break;						
					case STOP_NONE:
					default:
						commandDetailText.setText(thisActivity.getResources().getString(R.string.set_time));
						break;
					}
					break;
				}
			} else if(groupPosition == stopAngleSection) {
				switch(childPosition) {
				case 0:
					// Circle units stop at an angle; other units stop at a distance labelled in
					// feet or meters by the metric preference.
					if(thisPivotController.lateral == RenraRenApplication.lateralType.CIRCLE) {
						commandText.setText(thisActivity.getResources().getString(R.string.stop_angle));
						if(stopAngleCommand != RenraRenApplication.stopCommandOption.STOP_NONE) {
							// -1.0 means no angle has been entered yet, so a prompt is shown
							// instead of a number.
							if(thisPivotController.stopAtAngle != -1.0) {
								commandDetailText.setText(String.valueOf((int)thisPivotController.stopAtAngle) + "\u00b0");
							} else {
								commandDetailText.setText(thisActivity.getResources().getString(R.string.set_angle));
							}
							rowView.setOnClickListener(new InputTextListener(4));
						} else {
							commandText.setText(thisActivity.getResources().getString(R.string.unavailable));
							commandDetailText.setText("");							
						}
					} else {
						String unitLabel = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(thisActivity).trim();
						if(prefersMetric) {
							unitLabel = RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(thisActivity).trim();
						}
						commandText.setText(thisActivity.getString(R.string.stop_distance) + " (" + unitLabel + ")");
						if(stopAngleCommand != RenraRenApplication.stopCommandOption.STOP_NONE) {
							// The distance row also tests stopAtAngle against -1, because the
							// distance is read back through getStopDistance and cleared with the
							// stop-angle clear task.
							if(thisPivotController.stopAtAngle != -1.0) {
								commandDetailText.setText(String.valueOf((int)thisPivotController.getStopDistance()));
							} else {
								commandDetailText.setText(thisActivity.getString(R.string.set_distance_prompt));
							}
							// Dialog 11 accepts a distance from 0 up to getTravelDistance(true).
							rowView.setOnClickListener(new InputTextListener(11));
						} else {
							commandText.setText(thisActivity.getResources().getString(R.string.unavailable));
							commandDetailText.setText("");
						}
					}
					break;

				case 1:
					// getChildrenCount gives this second row only to field commanders whose
					// stop-angle mode is active; dialog type 6 picks once or always.
					commandText.setText(thisActivity.getResources().getString(R.string.frequency));
					commandDetailText.setText(stopAngleCommand.getFrequency().toString(thisActivity));
					rowView.setOnClickListener(new SelectionListener(6));
					break;
				}
			} else if(groupPosition == autoRestartSection) {
				// Switch row; the toggle itself has no listener, so only a tap on the row flips
				// autoRestartFlag on tempUnit. The header's send button confirms and sends the
				// flag.
				rowView = inflater.inflate(R.layout.command_adapter_child_switch, parent, false);

				PrecisionLink tempPL = (PrecisionLink)tempUnit;				
				commandText = (TextView) rowView.findViewById(R.id.commandText);
				ToggleButton switchButton = (ToggleButton) rowView.findViewById(R.id.toggleButton1);

				// Control permission is read from thisPivotController, which is the same object as
				// tempUnit.
				if(thisPivotController.allowsControl()) {				
					if(tempPL.autoRestartFlag) {
						commandText.setText(thisActivity.getResources().getString(R.string.enabled));
						switchButton.setChecked(true);
					} else {
						commandText.setText(thisActivity.getResources().getString(R.string.disabled));
						switchButton.setChecked(false);
					}					
					rowView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PrecisionLink tempPL = (PrecisionLink)tempUnit;
							if(tempPL.autoRestartFlag == true) {
								tempPL.autoRestartFlag = false;
							} else {
								tempPL.autoRestartFlag = true;
							}
							notifyDataSetChanged();				
						}
					});
				} else {
					commandText.setText(thisActivity.getResources().getString(R.string.unavailable));
					switchButton.setVisibility(View.INVISIBLE);
				}
								
			} else if(groupPosition == changeRateSection) {
				// The branch is chosen by thisUnit's type, while the values shown come from
				// tempUnit.
				if(thisUnit.isPrecisionLink()) {
					PrecisionLink thisPrecisionLink = (PrecisionLink)tempUnit;
					DecimalFormat largeNumFormatter = new DecimalFormat("#,##0");
					DecimalFormat smallNumFormatter = new DecimalFormat("#,##0.0");
					DecimalFormat microNumFormatter = new DecimalFormat("#,##0.00");
					
					// The rate cannot change without control, with power off, with currAuxSelect
					// other than 0, or with VRIFlag set; getGroupView greys the header under the
					// same conditions, read from thisUnit.
					if(!thisPrecisionLink.allowsControl() ||
							thisPrecisionLink.power == RenraRenApplication.powerStatus.POWER_OFF ||
							thisPrecisionLink.currAuxSelect != 0 || thisPrecisionLink.VRIFlag == true) {
						commandText.setText(thisActivity.getResources().getString(R.string.unavailable));
						commandDetailText.setText("");						
					} else {
						String unitLabel = RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toString(thisActivity).trim();
						if(prefersMetric) {
							unitLabel = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(thisActivity).trim();
							double metricRate = thisPrecisionLink.getCurrRate();
							// Metric rates of 100 or more show whole, smaller ones one decimal;
							// inches always show two, e.g. 0.25 shows "0.25".
							if(metricRate >= 100) {
								commandDetailText.setText(largeNumFormatter.format(metricRate));
							} else {
								commandDetailText.setText(smallNumFormatter.format(metricRate));								
							}
						} else {
							commandDetailText.setText(microNumFormatter.format(thisPrecisionLink.getCurrRate()));
						}
						commandText.setText(thisActivity.getResources().getString(R.string.current_rate) + " (" + unitLabel + ")");
						// Dialog 5 edits the rate for precision links and the depth for trackers.
						rowView.setOnClickListener(new InputTextListener(5));
					}
				} else if(thisUnit.isTrackerSP() || thisUnit.isCommanderVP()) {
					// Trackers and commander VPs show application depth from getAcreInches and
					// reuse dialog 5.
					TrackerSP thisTracker = (TrackerSP)tempUnit;
					DecimalFormat largeNumFormatter = new DecimalFormat("#,##0");
					DecimalFormat smallNumFormatter = new DecimalFormat("#,##0.0");
					DecimalFormat microNumFormatter = new DecimalFormat("#,##0.00");
					
					if(!thisTracker.allowsControl() ||
							thisTracker.power == RenraRenApplication.powerStatus.POWER_OFF) {
						commandText.setText(thisActivity.getResources().getString(R.string.unavailable));
						commandDetailText.setText("");
					} else {
						String unitLabel = RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toString(thisActivity).trim();
						if(prefersMetric) {
							unitLabel = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(thisActivity).trim();
							double metricRate = thisTracker.getAcreInches();
							if(metricRate >= 100) {
								commandDetailText.setText(largeNumFormatter.format(metricRate));
							} else {
								commandDetailText.setText(smallNumFormatter.format(metricRate));								
							}
						} else {
							commandDetailText.setText(microNumFormatter.format(thisTracker.getAcreInches()));
						}
						commandText.setText(thisActivity.getResources().getString(R.string.application_depth) + " (" + unitLabel + ")");
						rowView.setOnClickListener(new InputTextListener(5));
					}
				}
			} else if(groupPosition == autoStopRevSection) {
				// Three rows when available: an enable switch, then the forward and reverse
				// options.
				PrecisionLink tempPL = (PrecisionLink)tempUnit;
				
				switch(childPosition) {
				case 0:
					// The switch shows only with control and power on; otherwise the row says
					// unavailable and getChildrenCount returns a single row.
					if(tempPL.allowsControl() && tempPL.power != RenraRenApplication.powerStatus.POWER_OFF) {
						rowView = inflater.inflate(R.layout.command_adapter_child_switch, parent, false);				
						commandText = (TextView) rowView.findViewById(R.id.commandText);
						ToggleButton thisToggleButton = (ToggleButton) rowView.findViewById(R.id.toggleButton1);
						
						if( (tempPL.fwdOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_REV_DISABLED) &&
								(tempPL.revOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_REV_DISABLED) ) {
							commandText.setText(thisActivity.getResources().getString(R.string.disabled));
							thisToggleButton.setChecked(false);
						} else {
							commandText.setText(thisActivity.getResources().getString(R.string.enabled));
							thisToggleButton.setChecked(true);
						}					
						// A tap turns both directions to AUTO_STOP_BY_SWITCH when both are
						// disabled, and disables both otherwise, so the switch only ever moves
						// between those two states.
						rowView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								PrecisionLink tempPL = (PrecisionLink)tempUnit;
								if( (tempPL.fwdOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_REV_DISABLED) &&
										(tempPL.revOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_REV_DISABLED) ) {
									tempPL.fwdOption = RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH;
									tempPL.revOption = RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH;
								} else {
									tempPL.fwdOption = RenraRenApplication.autoStopRevOption.AUTO_STOP_REV_DISABLED;
									tempPL.revOption = RenraRenApplication.autoStopRevOption.AUTO_STOP_REV_DISABLED;									
								}
								notifyDataSetChanged();				
							}
						});
					} else {
						commandText.setText(thisActivity.getResources().getString(R.string.unavailable));
						commandDetailText.setText("");						
					}
					break;
					
				case 1:
					commandText.setText(thisActivity.getResources().getString(R.string.forward));
					// Angle-based options append the stored location, e.g. a location of -1 shows
					// "0.0°" after the option name.
					if( (tempPL.fwdOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE) ||
							(tempPL.fwdOption == RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE) ) {
						// Angles outside 0-360 are shown as 0
						double angleToUse = tempPL.fwdAutoStopLocation;
						if( (angleToUse < 0.0) || (angleToUse > 360.0) ) {
							angleToUse = 0.0f;
						}
							DecimalFormat numberFormatter = new DecimalFormat("#,##0.0");
							commandDetailText.setText(tempPL.fwdOption.toString(thisActivity) + " " + numberFormatter.format(angleToUse) + "\u00B0");
					} else {
						commandDetailText.setText(tempPL.fwdOption.toString(thisActivity));						
					}
					// Dialog type 4 edits the forward option and asks for an angle when an angle
					// option is chosen.
					rowView.setOnClickListener(new SelectionListener(4));
					break;

				case 2:
					commandText.setText(thisActivity.getResources().getString(R.string.reverse));
					if( (tempPL.revOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE) ||
							(tempPL.revOption == RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE) ) {
						double angleToUse = tempPL.revAutoStopLocation;
						if( (angleToUse < 0.0) || (angleToUse > 360.0) ) {
							angleToUse = 0.0f;
						}
							DecimalFormat numberFormatter = new DecimalFormat("#,##0.0");
							commandDetailText.setText(tempPL.revOption.toString(thisActivity) + " " + numberFormatter.format(angleToUse) + "\u00B0");
					} else {
						commandDetailText.setText(tempPL.revOption.toString(thisActivity));						
					}
					// Dialog type 5 does the same for the reverse option.
					rowView.setOnClickListener(new SelectionListener(5));
					break;
 				}							
			} else if(groupPosition == waterSection) {
				// Pump switch; as with auto restart only the row tap flips pumpState on tempUnit,
				// and SendWaterListener sends the result.
				rowView = inflater.inflate(R.layout.command_adapter_child_switch, parent, false);

				TrackerSP tempTracker = (TrackerSP)tempUnit;				
				commandText = (TextView) rowView.findViewById(R.id.commandText);
				ToggleButton switchButton = (ToggleButton) rowView.findViewById(R.id.toggleButton1);

				if(!thisPivotController.allowsControl() || thisPivotController.power == RenraRenApplication.powerStatus.POWER_OFF) {				
					commandText.setText(thisActivity.getResources().getString(R.string.unavailable));
					switchButton.setVisibility(View.INVISIBLE);
				} else {
					if(tempTracker.pumpState == true) {
						commandText.setText(thisActivity.getResources().getString(R.string.pump_state) + ": " + thisActivity.getResources().getString(R.string.on).toUpperCase());
						switchButton.setChecked(true);
					} else {
						commandText.setText(thisActivity.getResources().getString(R.string.pump_state) + ": " + thisActivity.getResources().getString(R.string.off).toUpperCase());
						switchButton.setChecked(false);
					}
					rowView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TrackerSP tempTracker = (TrackerSP)tempUnit;
							if(tempTracker.pumpState == true) {
								tempTracker.pumpState = false;							
							} else {
								tempTracker.pumpState = true;
							}
							notifyDataSetChanged();				
						}
					});
				}				
			} else if(groupPosition == dutyCycleSection) {
				// Shows pivotSpeed truncated to a whole percent; dialog 6 accepts 0 to 100.
				TrackerSP tempTracker = (TrackerSP)tempUnit;
				if(!tempTracker.allowsControl() || tempTracker.power == RenraRenApplication.powerStatus.POWER_OFF) {
					commandText.setText(thisActivity.getResources().getString(R.string.unavailable));
					commandDetailText.setText("");
				} else {
					commandText.setText(thisActivity.getString(R.string.percent_title) + " (%)");
					commandDetailText.setText(String.valueOf((int)tempTracker.pivotSpeed) + "%");
					rowView.setOnClickListener(new InputTextListener(6));
				}
			}
		}
		// Returns the new view built for this position.
		return rowView;
	}
	
	/**
	 * Returns the number of rows in a group, plus one for the footer whenever that number is not
	 * zero. Example: a tracker custom start with start allowed and stop in slot on has 1 + 8 + 1 =
	 * 10 setting rows at positions 0 to 9, and the footer at 10. Permissions are read from
	 * thisUnit, while the custom start counts depend on tempUnit and the option lists.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		PivotController pc;
		pc = (PivotController) thisUnit;
		// Default of one row, used by the single-row groups and by a group matching no section.
		int count=1;
		
		if(groupPosition == customStartSection){
			if(tempUnit.isFieldCommander()){
				int numberOfExtras = 0;
				
				FieldCommander fc;
				fc = (FieldCommander) tempUnit;
				
				// START_NONE leaves one unavailable row plus the footer.
				if(startCommand == startCommandOption.START_NONE){
					count = 1;
				}else{
					// These counts must match the positions getChildView hands out: speed and the
					// two endguns when present, direction and its switch always, stop frequency
					// and angle when index 5 is on, and the wait-for-pressure row for version 38
					// or later with w2cp.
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
				// One base row plus eight fixed rows, and a ninth for the stop angle when index 7
				// is TRUE.
				if(startCommand == startCommandOption.START_NONE)
					count = 1;
				else
				       count += (TKRStartOptions.get(7) == Boolean.TRUE) ? 8 + 1 : 8;
			}else{
				// Other units have no custom start rows, and returning 0 also leaves out the
				// footer.
				count = 0;
			}
			
		}else if(groupPosition == startSection){
			// Three rows when the unit has start direction permission, so the direction row shows;
			// otherwise only frequency and time.
			if(startCommand == startCommandOption.START_NONE)
				count = 1;
			else 
				count = (pc.hasStartDir) ? 3 : 2;
		}else if(groupPosition == changeDirSection){
			count = 1;
		}else if(groupPosition == stopSection){
			// Only the frequency row when stop is disabled, since a time row would have nothing to
			// edit.
			count = (stopCommand == stopCommandOption.STOP_NONE) ? 1 : 2;
		}else if(groupPosition == stopAngleSection){
			// The frequency row is only added for field commanders with an active stop-angle mode.
			count = (pc.isFieldCommander() && (stopAngleCommand != stopCommandOption.STOP_NONE)) ? 2 : 1;
		}else if(groupPosition == changeRateSection){
			count = 1;
		}else if(groupPosition == autoRestartSection){
			count = 1;
		}else if(groupPosition == autoStopRevSection){ 
			// The forward and reverse rows appear only when the switch row is usable, the same
			// condition getChildView checks.
			count = (thisUnit.allowsControl() && (thisUnit.power != powerStatus.POWER_OFF)) ? 3 : 1;
		}else if(groupPosition == waterSection){
			count = 1;
		}else if(groupPosition == dutyCycleSection){
			count = 1;
		}else if(groupPosition == relaySection){
			// Two relay rows, plus the footer.
			count = 2;
		}
		
		// For example the stop group with STOP_ONCE has 2 setting rows and returns 3.
		return count != 0 ? count + 1 : count; //Adding 1 at the end for the footer.
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Rows are built directly from adapter fields, so there is no child object to hand out.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions only; hasStableIds returns false, so the list does not rely on them
		// across changes.
		return childPosition;
	}
	
	/**
	 * Has to equal the number of sections setSectionNumbers assigns for the same type; circle
	 * units add the custom start group. For example a non-circle commander VP has sections 0 to 6
	 * and returns 7.
	 */
	@Override
	public int getGroupCount() {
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
				// Relay-only units and any other type get a single group.
				return 1;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		// As with getChild, no group object is exposed.
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	/**
	 * Builds a group header with a caption, a send button and a clear button. Unlike child rows it
	 * reuses convertView, so the next lines reset caption colour and button visibility every time;
	 * without that, a recycled header from a greyed or clearable group would keep that look.
	 */
	@Override 
	public View getGroupView(final int groupPosition, final boolean isExpanded, 
							 View convertView, final ViewGroup parent){
		View theView = convertView;
		
		if(theView == null)
			theView = thisActivity.getLayoutInflater().inflate(R.layout.command_adapter_group, parent, false);
		
		TextView commandCaption = (TextView) theView.findViewById(R.id.commandTitle);
        Button sendButton = (Button) theView.findViewById(R.id.sendButton);
        Button clearButton = (Button) theView.findViewById(R.id.clearButton);
        
        commandCaption.setTextColor(Color.WHITE);
		// Clear starts hidden and send visible; each branch below only hides send or reveals clear
		// when its condition holds.
		clearButton.setVisibility(View.INVISIBLE);
		sendButton.setVisibility(View.VISIBLE);
		
		PivotController pc;
		// Enabling is decided from thisUnit, while captions and listeners that depend on lateral
		// read tempUnit.
		pc = (PivotController) thisUnit;
		
		if(groupPosition == customStartSection){
        	commandCaption.setText(thisActivity.getString(R.string.custom_start_title));
        	
        	// Green gradients mark start commands, blue direction and settings, red stop commands.
        	// A disabled group replaces the gradient with plain grey and dark grey text.
        	setViewBackgroundDrawable(theView, new GradientDrawable(Orientation.TOP_BOTTOM, 
                    new int[] {0xFF003300, 0xFF008800})); 
        	
        	if(startCommand == startCommandOption.START_NONE){
				sendButton.setVisibility(View.INVISIBLE);
				theView.setBackgroundColor(Color.GRAY);
				commandCaption.setTextColor(Color.DKGRAY);
			}
			
			// The listener is set even when the button is hidden; SendCustomStartListener itself
			// reports START_NONE as unavailable.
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
				// Clear appears only when start is enabled and a start date is stored, i.e. there
				// is a schedule to clear.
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
			
			// SendChangeDirListener refuses OPTION_NONE, UNDEFINED and LAST, so the button stays
			// harmless even if shown.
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
				// Clear appears only when stop is enabled and a stop date is stored.
				if(pc.stopDate != null)
					clearButton.setVisibility(View.VISIBLE);
			}
			
			sendButton.setOnClickListener(new SendStopListener());
			clearButton.setOnClickListener(new ClearStopListener());
		}else if(groupPosition == stopAngleSection){
			PivotController tpc;
			tpc = (PivotController) tempUnit;
			
			// Trackers and commander VPs are captioned stop in slot, other non-circle units stop
			// distance, circle units stop at angle.
			if(tempUnit.isTrackerSP() || tempUnit.isCommanderVP())
				commandCaption.setText(thisActivity.getResources().getString(R.string.stop_in_slot_title));
			else if(tpc.lateral != lateralType.CIRCLE)
				commandCaption.setText(thisActivity.getString(R.string.stop_distance_title));
			else
				commandCaption.setText(thisActivity.getResources().getString(R.string.stop_at_angle_title));
			
			setViewBackgroundDrawable(theView, new GradientDrawable(Orientation.TOP_BOTTOM, 
                    new int[] {0xFF880000, 0xFFFF0000})); 
			
			// Disabled without stop-angle permission or with power off; clear appears when a stop
			// angle or distance is stored, which both show as stopAtAngle not equal to -1.
			if((pc.hasStopAngle == false) || (pc.power == powerStatus.POWER_OFF)){
				sendButton.setVisibility(View.INVISIBLE);
				theView.setBackgroundColor(Color.GRAY);
				commandCaption.setTextColor(Color.DKGRAY);
			}else{
				if(pc.stopAtAngle != -1)
					clearButton.setVisibility(View.VISIBLE);
			}
			
			// Non-circle units send and clear a distance, circle units an angle.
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
			
			// Only control permission matters here; the auto restart switch row applies the same
			// test.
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
				
				// Same four conditions as the rate row in getChildView, but read from thisUnit.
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
				
				// Trackers and commander VPs need only control and power for a depth change.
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
			
			// Same condition getChildrenCount uses to show the forward and reverse rows.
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
			// The relay group gets only a caption; its send button keeps the visible state set at
			// the top.
			commandCaption.setText(thisActivity.getString(R.string.relays_title));
		}
		
		return theView;
	}
	
	/**
	 * Asks whether the start should wait for pressure, stores the answer in waitForPressure and
	 * then shows the already built start confirmation, whichever button is pressed. The answer
	 * only takes effect when that confirmation's send button runs and copies it onto the field
	 * commander.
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
		// Rows react through their own click listeners, so the list never selects a child.
		return false;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	/**
	 * Lets the user type a flat percent speed for a field commander custom start; the result is
	 * stored as table index 6 at index 0 plus the percent at index 1.
	 */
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
		// Prefilled with the current percent and a "%" sign, e.g. "42.5%", so the user edits the
		// existing value.
		rateInput.setText(df.format((Double) FCStartOptions.get(1)) + "%");
		
		speedUnits.setText("");
		
		builder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id){
				double rate;
				rate = 0.0;
				try {
					// NumberFormat.parse reads the leading number and stops at the "%", so in a
					// locale with a point decimal "42.5%" gives 42.5. Text with no leading number
					// throws ParseException, and rate stays 0.
					rate = NumberFormat.getInstance().parse(rateInput.getText().toString()).doubleValue();
				} catch (ParseException e) {
					
				}
				// Clamped to 0 to 100, e.g. 150 becomes 100 and -5 becomes 0.
				rate = Math.min(100.0, Math.max(rate, 0.0));
                
				// Index 0 set to 6 marks a percent speed; getChildView and SendCustomStartListener
				// then show index 1 instead of a table name.
				FCStartOptions.set(0, 6);
				FCStartOptions.set(1, rate); //rate is already in percent.  
				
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

	/**
	 * Returns the explanatory text for a group's footer row. The rate and depth footers include
	 * the allowed range formatted for the unit preference; unmatched groups get a single space.
	 */
	public String getFooterForGroup(int groupPosition){
		SharedPreferences preferences;
		preferences = PreferenceManager.getDefaultSharedPreferences(thisActivity);
		
		boolean useMetricUnits;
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
			// Whole, one-decimal and two-decimal formats used by the range text below.
			DecimalFormat df1, df2, df3;
			df1 = new DecimalFormat("#,##0");
			df2 = new DecimalFormat("#,##0.0");
			df3 = new DecimalFormat("#,##0.00");
			String minRateString, maxRateString, incString;
			
			if(thisUnit.isPrecisionLink()){
				
				PrecisionLink tpc;
				tpc = (PrecisionLink) tempUnit;
				
				// Inches use two decimals and a 0.05 inch step. In metric the step becomes 0.5 mm
				// and limits of 100 or more show whole, e.g. 127 mm shows "127" and 25.4 mm
				// "25.4".
				minRateString = df3.format(tpc.getMinRate()) + "\"";
				maxRateString = df3.format(tpc.getMaxRate()) + "\"";
				incString = df3.format(0.05) + "\"";
				
				if(useMetricUnits){
					String units = metricUnitType.METRIC_UNIT_MILLIMETER.toString(thisActivity);
					
					minRateString = (tpc.getMinRate() >= 100) ? df1.format(tpc.getMinRate()) + units : df2.format(tpc.getMinRate()) + units;
					maxRateString = (tpc.getMaxRate() >= 100) ? df1.format(tpc.getMaxRate()) + units : df2.format(tpc.getMaxRate()) + units;
					incString = df2.format(0.5) + units;
				}
				
				return thisActivity.getString(R.string.enter_application_rate_message, minRateString, maxRateString, incString);
			}else if(thisUnit.isTrackerSP() || thisUnit.isCommanderVP()){
				TrackerSP tpc;
				tpc = (TrackerSP) tempUnit;
				
				// Trackers and commander VPs show only the depth range, with no step.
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
		
		// A space rather than an empty string, returned for the relay group and any other
		// unmatched position.
		return " ";
	}	
	
	/**
	 * Reloads after the application's current unit changes, repeating the constructor's order:
	 * fresh copy, command defaults, section numbers, then a redraw. Edits held in tempUnit or in
	 * the option lists are dropped.
	 */
	public void notifyUnitChanged(){
		thisUnit = ((RenraRenApplication) thisActivity.getApplication()).getCurrentUnit();
		tempUnit = thisUnit.copy();
		
		setDefaultCommandState();
		
		setSectionNumbers();
		
		super.notifyDataSetChanged();
	}

    /**
     * Shows a single-choice dialog for the option selected by _tableType.
     */
    private class SelectionListener implements View.OnClickListener {
        /**
         * Selects the dialog onClick builds: 0 start frequency, 1 stop frequency, 2 start
         * direction or side, 3 change direction, 4 and 5 forward and reverse auto stop, 6
         * stop-angle frequency, 7 tracker direction, 8 speed table, 9 and 10 endgun tables, 11
         * custom start direction, 12 custom stop frequency, 13 and 14 relay command type.
         */
        public int _tableType;
        /**
         * The relay that types 13 and 14 edit; it is null for every other type.
         */
        public Relay _lastSelectedRelay;
		
		public SelectionListener(int tableType){
			_tableType = tableType;
			
		}
		
		public SelectionListener(int tableType, Relay relay){
			_tableType = tableType;
			_lastSelectedRelay = relay;
        }



        /**
         * Builds a single-choice dialog from two parallel lists: tableData holds the values and
         * nameArray their labels at the same index. The current value is preselected by scanning
         * tableData. The item listener does nothing; the OK button reads the checked position from
         * the dialog's list and writes the value at that position.
         */
        public void onClick(View v)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity,
                    R.style.agsense_alert_dialog_style);
            builder.setInverseBackgroundForced(true);

            final ArrayList tableData = new ArrayList<Object>();
            final ArrayList nameArray = new ArrayList<Object>();
            PivotController tempPivotController = (PivotController) tempUnit;

            switch (_tableType) {
                case 0: // start flow
                    builder.setTitle(thisActivity.getResources().getString(R.string.select_start_frequency));
                    // NOW is offered only while idle, so the list has two or three entries and
                    // positions shift; that is why the choice is read back through tableData
                    // rather than by fixed numbers.
                    if (tempPivotController.status == RenraRenApplication.pivotStatus.IDLE) {
                        tableData.add(RenraRenApplication.commandFrequency.FREQUENCY_NOW);
                        nameArray.add(RenraRenApplication.commandFrequency.FREQUENCY_NOW.toString(thisActivity));
                    }
                    tableData.add(RenraRenApplication.commandFrequency.FREQUENCY_ONCE);
                    tableData.add(RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS);
                    nameArray.add(RenraRenApplication.commandFrequency.FREQUENCY_ONCE.toString(thisActivity));
                    nameArray.add(RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS.toString(thisActivity));
                    // Labels are copied into an array because setSingleChoiceItems takes
                    // CharSequence items.
                    final CharSequence items[] = new CharSequence[nameArray.size()];
                    for (int i = 0; i < nameArray.size(); i++) {
                        items[i] = (CharSequence) nameArray.get(i);
                    }

                    int selectedItem = -1;
                    for (int i = 0; i < tableData.size(); i++) {
                        // Identity comparison works because enum constants are singletons; with no
                        // match, -1 leaves nothing checked.
                        if (startCommand.getFrequency() == tableData.get(i)) {
                            selectedItem = i;
                        }
                    }

                    builder.setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                }
                            }
                    );

                    builder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            int position = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                            // Returning on -1 keeps the current mode when OK is pressed with
                            // nothing checked.
                            if (position < 0) {
                                return;
                            }
                            // The chosen frequency maps to a start mode: NOW to START_NOW, ONCE to
                            // START_ONCE, ALWAYS to START_ALWAYS.
                            if ((commandFrequency)tableData.get(position) == RenraRenApplication.commandFrequency.FREQUENCY_NOW) {
                                startCommand = RenraRenApplication.startCommandOption.START_NOW;
                            }
                            else if ((commandFrequency)tableData.get(position) == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
                                startCommand = RenraRenApplication.startCommandOption.START_ONCE;
                            }
                            else if ((commandFrequency)tableData.get(position) == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
                                startCommand = RenraRenApplication.startCommandOption.START_ALWAYS;
                            }
                            notifyDataSetChanged();

                        }
                    });
                    break;

                case 1: // stop flow
                    builder.setTitle(thisActivity.getResources().getString(R.string.select_stop_frequency));
                    // NOW is offered only while status is FWD, REV or ON, the same running states
                    // used for direction changes.
                    if (tempPivotController.status == RenraRenApplication.pivotStatus.FWD ||
                        tempPivotController.status == RenraRenApplication.pivotStatus.REV ||
                        tempPivotController.status == RenraRenApplication.pivotStatus.ON)
                    {
                        tableData.add(RenraRenApplication.commandFrequency.FREQUENCY_NOW);
                        nameArray.add(RenraRenApplication.commandFrequency.FREQUENCY_NOW.toString(thisActivity));
                    }
                    tableData.add(RenraRenApplication.commandFrequency.FREQUENCY_ONCE);
                    tableData.add(RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS);
                    nameArray.add(RenraRenApplication.commandFrequency.FREQUENCY_ONCE.toString(thisActivity));
                    nameArray.add(RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS.toString(thisActivity));

                    final CharSequence items1[] = new CharSequence[nameArray.size()];
                    for (int i = 0; i < nameArray.size(); i++) {
                        items1[i] = (CharSequence) nameArray.get(i);
                    }

                    int selectedItem1 = -1;
                    for (int i = 0; i < tableData.size(); i++) {
                        if (stopCommand.getFrequency() == tableData.get(i)) {
                            selectedItem1 = i;
                        }
                    }

                    builder.setSingleChoiceItems(items1, selectedItem1, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                }
                            }
                    );

                    builder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            int position = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                            if (position < 0) {
                                return;
                            }
                            // The chosen frequency maps to STOP_NOW, STOP_ONCE or STOP_ALWAYS.
                            if ((commandFrequency)tableData.get(position) == RenraRenApplication.commandFrequency.FREQUENCY_NOW) {
                                stopCommand = RenraRenApplication.stopCommandOption.STOP_NOW;
                            }
                            else if ((commandFrequency)tableData.get(position) == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
                                stopCommand = RenraRenApplication.stopCommandOption.STOP_ONCE;
                            }
                            else if ((commandFrequency)tableData.get(position) == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
                                stopCommand = RenraRenApplication.stopCommandOption.STOP_ALWAYS;
                            }
                            notifyDataSetChanged();
                        }
                    });

                    break;//end stop flow

                case  2: //start Direction
                    builder.setTitle(thisActivity.getResources().getString(R.string.select_start_direction));
                    // Precision links, trackers and commander VPs pick one of four start sides
                    // instead of a direction.
                    if (tempUnit.isPrecisionLink() ||
                            tempUnit.isTrackerSP()  ||
                            tempUnit.isCommanderVP()) {
                        tableData.add(RenraRenApplication.startSideType.FORWARD_DRY);
                        tableData.add(RenraRenApplication.startSideType.REVERSE_DRY);
                        tableData.add(RenraRenApplication.startSideType.FORWARD_WET);
                        tableData.add(RenraRenApplication.startSideType.REVERSE_WET);
                        nameArray.add(RenraRenApplication.startSideType.FORWARD_DRY.toString(thisActivity));
                        nameArray.add(RenraRenApplication.startSideType.REVERSE_DRY.toString(thisActivity));
                        nameArray.add(RenraRenApplication.startSideType.FORWARD_WET.toString(thisActivity));
                        nameArray.add(RenraRenApplication.startSideType.REVERSE_WET.toString(thisActivity));

                    } else {
                        // Forward and reverse are offered when idle or when sim_dir_start is 1;
                        // LAST is offered whenever sim_dir_start is not 1. For example a running
                        // unit with sim_dir_start 0 is offered only LAST.
                        if (tempPivotController.status == RenraRenApplication.pivotStatus.IDLE || tempPivotController.sim_dir_start == 1) {
                            tableData.add(RenraRenApplication.startDirectionOption.OPTION_FORWARD); // add all options
                            tableData.add(RenraRenApplication.startDirectionOption.OPTION_REVERSE);
                            nameArray.add(RenraRenApplication.startDirectionOption.OPTION_FORWARD.toString(thisActivity));
                            nameArray.add(RenraRenApplication.startDirectionOption.OPTION_REVERSE.toString(thisActivity));
                        }
                        if (tempPivotController.sim_dir_start != 1) {
                            tableData.add(RenraRenApplication.startDirectionOption.OPTION_LAST);
                            nameArray.add(RenraRenApplication.startDirectionOption.OPTION_LAST.toString(thisActivity));
                        }
                    }

                    final CharSequence items4[] = new CharSequence[nameArray.size()];
                    for (int i = 0; i < nameArray.size(); i++) {
                        items4[i] = (CharSequence) nameArray.get(i);
                    }

                    int selectedItem4 = -1;

                    // Preselection compares with startSide for units that have one, and with the
                    // direction encoded in startCommand otherwise.
                    if (tempUnit.isPrecisionLink()) {
                        PrecisionLink tempUnit1 = (PrecisionLink) tempUnit;
                        for (int i = 0; i < tableData.size(); i++) {
                            if (tempUnit1.startSide == tableData.get(i)) {
                                selectedItem4 = i;
                            }
                        }
                    } else if (tempUnit.isTrackerSP() || tempUnit.isCommanderVP()) {
                        TrackerSP tempUnit1 = (TrackerSP) tempUnit;
                        for (int i = 0; i < tableData.size(); i++) {
                            if (tempUnit1.startSide == tableData.get(i)) {
                                selectedItem4 = i;
                            }
                        }
                    } else {
                        for (int i = 0; i < tableData.size(); i++) {
                            if (startCommand.getDirection() == tableData.get(i)) {
                                selectedItem4 = i;
                            }
                        }
                    }

                    builder.setSingleChoiceItems(items4, selectedItem4, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                }
                            }
                    );

                    builder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            int position = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                            // Units with a start side store the chosen side directly; startCommand
                            // is left as it is.
                            if (tempUnit.isPrecisionLink()) {
                                PrecisionLink tempUnit2 = (PrecisionLink) tempUnit;
                                tempUnit2.startSide = (RenraRenApplication.startSideType) tableData.get(position);
                            } else if (tempUnit.isTrackerSP() || tempUnit.isCommanderVP()) {
                                TrackerSP tempUnit2 = (TrackerSP) tempUnit;
                                tempUnit2.startSide = (RenraRenApplication.startSideType) tableData.get(position);
                            } else {
                                // Forward and reverse replace any scheduled mode with an immediate
                                // directed start.
                                if ((startDirectionOption)tableData.get(position) == RenraRenApplication.startDirectionOption.OPTION_FORWARD) {
                                    startCommand = RenraRenApplication.startCommandOption.START_FORWARD;
                                }
                                else if ((startDirectionOption)tableData.get(position) == RenraRenApplication.startDirectionOption.OPTION_REVERSE) {
                                    startCommand = RenraRenApplication.startCommandOption.START_REVERSE;
                                }
                                else if ((startDirectionOption) tableData.get(position) == RenraRenApplication.startDirectionOption.OPTION_LAST) {
                                    // LAST keeps a scheduled ONCE or ALWAYS mode and otherwise
                                    // becomes START_NOW.
                                    if (startCommand != RenraRenApplication.startCommandOption.START_ONCE &&
                                            startCommand != RenraRenApplication.startCommandOption.START_ALWAYS) {
                                        startCommand = RenraRenApplication.startCommandOption.START_NOW;
                                    }
                                }
                            }
                            notifyDataSetChanged();
                        }
                    });

                    break; //end start direction

                case 3:
                    builder.setTitle(thisActivity.getResources().getString(R.string.select_direction));
                    // Only forward and reverse are offered, which is how SendChangeDirListener's
                    // UNDEFINED and LAST refusals get resolved.
                    tableData.add(RenraRenApplication.startDirectionOption.OPTION_FORWARD);
                    tableData.add(RenraRenApplication.startDirectionOption.OPTION_REVERSE);
                    nameArray.add(RenraRenApplication.startDirectionOption.OPTION_FORWARD.toString(thisActivity));
                    nameArray.add(RenraRenApplication.startDirectionOption.OPTION_REVERSE.toString(thisActivity));

                    final CharSequence items3[] = new CharSequence[nameArray.size()];
                    for (int i = 0; i < nameArray.size(); i++) {
                        items3[i] = (CharSequence) nameArray.get(i);
                    }

                    int selectedItem3 = -1;

                    for (int i = 0; i < tableData.size(); i++) {
                        if (directionOption == tableData.get(i)) {
                            selectedItem3 = i;
                        }

                    }


                    builder.setSingleChoiceItems(items3, selectedItem3, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                }
                            }
                    );

                    builder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            int position = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                            // The chosen option becomes directionOption, read by getChildView and
                            // SendChangeDirListener.
                            directionOption = (startDirectionOption) tableData.get(position);
                            notifyDataSetChanged();
                        }
                    });

                    break;

                case 4: // "forward" auto-stop/auto-reverse option

                    builder.setTitle(thisActivity.getResources().getString(R.string.select_forward_option));
                    // Final so the positive-button listener can read the current option for
                    // preselection.
                    final PrecisionLink tempUnit4 = (PrecisionLink) tempUnit;

                    tableData.add(RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH);
                    tableData.add(RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE);
                    tableData.add(RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_SWITCH);
                    tableData.add(RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE);
                    nameArray.add(RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH.toString(thisActivity));
                    nameArray.add(RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE.toString(thisActivity));
                    nameArray.add(RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_SWITCH.toString(thisActivity));
                    nameArray.add(RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE.toString(thisActivity));

                    final CharSequence items4n[] =
                            new CharSequence[nameArray.size()];
                    for (int i = 0; i < nameArray.size(); i++) {
                        items4n[i] = (CharSequence) nameArray.get(i);
                    }

                    int selectedItem4n = -1;
                    for (int i = 0; i < tableData.size(); i++) {
                        if (tempUnit4.fwdOption == tableData.get(i)) {
                            selectedItem4n = i;
                        }
                    }

                    builder.setSingleChoiceItems(items4n, selectedItem4n, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                }

                            }
                    );

                    builder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            int position = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                            PrecisionLink tempUnit2 = (PrecisionLink) tempUnit;
                            RenraRenApplication.autoStopRevOption option;
                            // OK with nothing checked changes nothing.
                            if ((position >= 0)  && (position < tableData.size())) {
                                option = (autoStopRevOption) tableData.get(position);
                                // Angle options are stored only after a valid angle is entered in
                                // a second dialog; cancelling it, or entering a bad value, leaves
                                // both option and location as they were.
                                if ((option == RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE) ||
                                        (option == RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE)) {
                                    final AlertDialog.Builder builder5 = new AlertDialog.Builder(thisActivity,
                                            R.style.agsense_alert_dialog_style);
                                    builder5.setInverseBackgroundForced(true);
                                    final LayoutInflater inflater = thisActivity.getLayoutInflater();
                                    final View theView = inflater.inflate(R.layout.dialog_one_text_input, null);

                                    builder5.setTitle(thisActivity.getResources().getString(R.string.enter_angle_title));
                                    TextView msgView = (TextView) theView.findViewById(R.id.pressureLabel);
                                    TextView unitLabel = (TextView) theView.findViewById(R.id.textView10);
                                    final EditText input0 = (EditText) theView.findViewById(R.id.editText1);
                                    TextView textView12 = (TextView) theView.findViewById(R.id.textVie12);



                                    msgView.setText(thisActivity.getResources().getString(R.string.enter_angle_prompt));
                                    unitLabel.setText(thisActivity.getResources().getString(R.string.angle_title));

                                    DecimalFormat df = new DecimalFormat("#,##0.0");
                                    // The hint shows the stored location when it lies within 0 to
                                    // 360, otherwise a prompt.
                                    if (tempUnit2.fwdAutoStopLocation >= 0.0 && tempUnit2.fwdAutoStopLocation <= 360.0) {
                                        input0.setHint(df.format(tempUnit2.fwdAutoStopLocation) + "\u00b0");
                                    } else {
                                        input0.setHint(thisActivity.getResources().getString(R.string.set_angle));
                                    }
                                    input0.setText("");
                                    textView12.setText("");

                                    builder5.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            // value stays -1 when parsing fails, so the range test
                                            // rejects unreadable input: "abc" changes nothing,
                                            // while "90" stores 90.0.
                                            double value = -1;
                                            try {
                                                NumberFormat nm = NumberFormat.getInstance();
                                                value = nm.parse(input0.getText().toString()).doubleValue();
                                            } catch (final ParseException e) {
                                            }
                                            if ((value >= 0) && (value <= 360.0)) {
                                                PrecisionLink tempUnit3 = (PrecisionLink) tempUnit;
                                                tempUnit3.fwdAutoStopLocation = value;
                                                // Option and location are written together, so an
                                                // angle option is never stored without its location.
                                                tempUnit3.fwdOption = option;
                                            }
                                            notifyDataSetChanged();
                                        }

                                    });
                                    builder5.setNegativeButton(thisActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            // do nothing
                                        }
                                    });
                                    builder5.setView(theView);
                                    final AlertDialog alertDialog = builder5.create();
                                    alertDialog.show();
                                } else {
                                    // Switch-based options need no angle and are stored directly.
                                    tempUnit2.fwdOption = (RenraRenApplication.autoStopRevOption) tableData.get(position);
                                    notifyDataSetChanged();
                                }
                            }
                        }
                    });

                    break;//end auto "forward" stop/reverse

                case 5: // "reverse" auto-stop/auto-reverse option
                    builder.setTitle(thisActivity.getResources().getString(R.string.select_reverse_option));
                    // Mirrors type 4 for the reverse direction, writing revOption and
                    // revAutoStopLocation.
                    final PrecisionLink tempUnit5 = (PrecisionLink) tempUnit;

                    tableData.add(RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH);
                    tableData.add(RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE);
                    tableData.add(RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_SWITCH);
                    tableData.add(RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE);
                    nameArray.add(RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH.toString(thisActivity));
                    nameArray.add(RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE.toString(thisActivity));
                    nameArray.add(RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_SWITCH.toString(thisActivity));
                    nameArray.add(RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE.toString(thisActivity));

                    final CharSequence items5[] =
                            new CharSequence[nameArray.size()];
                    for (int i = 0; i < nameArray.size(); i++) {
                        // Each label is a String here, cast and converted to the CharSequence
                        // array the dialog needs.
                        items5[i] = ((String) nameArray.get(i)).toString();
                    }

                    int selectedItem5 = -1;
                    for (int i = 0; i < tableData.size(); i++) {
                        if (tempUnit5.revOption == tableData.get(i)) {
                            selectedItem5 = i;
                        }
                    }

                    builder.setSingleChoiceItems(items5, selectedItem5, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                }

                            }
                    );

                    builder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            int position = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                            PrecisionLink tempUnit2 = (PrecisionLink) tempUnit;
                            RenraRenApplication.autoStopRevOption option;
                            if ((position >= 0)  && (position < tableData.size())) {
                                option = (autoStopRevOption) tableData.get(position);
                                if ((option == RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE) ||
                                        (option == RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE)) {
                                    final AlertDialog.Builder builder5 = new AlertDialog.Builder(thisActivity,
                                            R.style.agsense_alert_dialog_style);
                                    builder5.setInverseBackgroundForced(true);
                                    final LayoutInflater inflater = thisActivity.getLayoutInflater();
                                    final View theView = inflater.inflate(R.layout.dialog_one_text_input, null);

                                    builder5.setTitle(thisActivity.getResources().getString(R.string.enter_angle_title));
                                    TextView msgView = (TextView) theView.findViewById(R.id.pressureLabel);
                                    TextView unitLabel = (TextView) theView.findViewById(R.id.textView10);
                                    final EditText input0 = (EditText) theView.findViewById(R.id.editText1);
                                    TextView textView12 = (TextView) theView.findViewById(R.id.textVie12);



                                    msgView.setText(thisActivity.getResources().getString(R.string.enter_angle_prompt));
                                    unitLabel.setText(thisActivity.getResources().getString(R.string.angle_title));

                                    DecimalFormat df = new DecimalFormat("#,##0.0");
                                    if (tempUnit2.revAutoStopLocation >= 0.0 && tempUnit2.revAutoStopLocation <= 360.0) {
                                        input0.setHint(df.format(tempUnit2.revAutoStopLocation) + "\u00b0");
                                    } else {
                                        input0.setHint(thisActivity.getResources().getString(R.string.set_angle));
                                    }
                                    input0.setText("");
                                    textView12.setText("");

                                    builder5.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            double value = -1;
                                            try {
                                                NumberFormat nm = NumberFormat.getInstance();
                                                value = nm.parse(input0.getText().toString()).doubleValue();
                                            } catch (final ParseException e) {
                                            }
                                            if ((value >= 0) && (value <= 360.0)) {
                                                PrecisionLink tempUnit3 = (PrecisionLink) tempUnit;
                                                tempUnit3.revAutoStopLocation = value;
                                                tempUnit3.revOption = option;
                                            }
                                            notifyDataSetChanged();
                                        }

                                    });
                                    builder5.setNegativeButton(thisActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            // do nothing
                                        }
                                    });
                                    builder5.setView(theView);
                                    final AlertDialog alertDialog = builder5.create();
                                    alertDialog.show();
                                } else {
                                    tempUnit2.revOption = (RenraRenApplication.autoStopRevOption) tableData.get(position);
                                    notifyDataSetChanged();
                                }
                            }
                        }
                    });

                    break;//end auto "reverse" stop/reverse

                case 6: // auto stop at angle once/always
                    builder.setTitle(thisActivity.getResources().getString(R.string.select_stop_angle_frequency));
                    tableData.add(RenraRenApplication.commandFrequency.FREQUENCY_ONCE);
                    tableData.add(RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS);
                    nameArray.add(RenraRenApplication.commandFrequency.FREQUENCY_ONCE.toString(thisActivity));
                    nameArray.add(RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS.toString(thisActivity));

                    final CharSequence itemsF1[] = new CharSequence[nameArray.size()];
                    for (int i = 0; i < nameArray.size(); i++) {
                        itemsF1[i] = (CharSequence) nameArray.get(i);
                    }

                    int selectedItemF1 = -1;
                    for (int i = 0; i < tableData.size(); i++) {
                        if (stopAngleCommand.getFrequency() == tableData.get(i)) {
                            selectedItemF1 = i;
                        }
                    }

                    builder.setSingleChoiceItems(itemsF1, selectedItemF1, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                }
                            }
                    );

                    builder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            int position = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                            // ONCE maps to STOP_AT_ANGLE and ALWAYS to STOP_AT_ANGLE_ALWAYS, the
                            // two values SendStopAngleListener reports.
                            if ((commandFrequency)tableData.get(position) == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
                                stopAngleCommand = RenraRenApplication.stopCommandOption.STOP_AT_ANGLE;
                            }
                            else if ((commandFrequency)tableData.get(position) == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
                                stopAngleCommand = RenraRenApplication.stopCommandOption.STOP_AT_ANGLE_ALWAYS;
                            }
                            notifyDataSetChanged();
                        }
                    });
                    break; // end auto stop at angle once/always

                case 7: //TKR start direction
                    builder.setTitle(thisActivity.getResources().getString(R.string.select_direction));
                    tableData.add(RenraRenApplication.startDirectionOption.OPTION_FORWARD);
                    tableData.add(RenraRenApplication.startDirectionOption.OPTION_REVERSE);
                    nameArray.add(RenraRenApplication.startDirectionOption.OPTION_FORWARD.toString(thisActivity));
                    nameArray.add(RenraRenApplication.startDirectionOption.OPTION_REVERSE.toString(thisActivity));

                    final CharSequence itemsF2[] = new CharSequence[nameArray.size()];
                    for (int i = 0; i < nameArray.size(); i++) {
                        itemsF2[i] = (CharSequence) nameArray.get(i);
                    }

                    int selectedItemF2 = -1;

                    for (int i = 0; i < tableData.size(); i++) {
                        // Index 0 of the tracker list holds an enum constant, so identity
                        // comparison finds it.
                        if (TKRStartOptions.get(0) == tableData.get(i)) {
                            selectedItemF2 = i;
                        }

                    }


                    builder.setSingleChoiceItems(itemsF2, selectedItemF2, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                }
                            }
                    );

                    builder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            int position = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                            // The chosen direction replaces index 0 of TKRStartOptions.
                            TKRStartOptions.set(0, (startDirectionOption) tableData.get(position));
                            notifyDataSetChanged();
                        }
                    });

                    break;
                case 8:  // application speed parameters
                    builder.setTitle(thisActivity.getString(R.string.select_speed_option_title));
                    // Names come from the controller's speed tables; the table at index 0 is
                    // preselected by matching its name.
                    final ArrayList nameArray1 = tempPivotController.getTableNameArray(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED);

                    final CharSequence items6[] = new CharSequence[nameArray1.size()];
                    for (int i = 0; i < nameArray1.size(); i++) {
                        items6[i] = (CharSequence) nameArray1.get(i);
                    }

                    int selectedItem6 = -1;
                    int currentSpeedTableIndex = (int) FCStartOptions.get(0);
                    PivotTable currentSpeedTable = tempPivotController.getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED, currentSpeedTableIndex);
                    if (currentSpeedTable != null) {
                        for (int i = 0; i < nameArray1.size(); i++) {
                            if (currentSpeedTable.name.equals((String) nameArray1.get(i))) {
                                selectedItem6 = i;
                            }
                        }
                    }

                    builder.setSingleChoiceItems(items6, selectedItem6, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int item) {
                                }
                            }
                    );

                    builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            final int position = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                            // The chosen name is turned back into a table index, falling back to 4
                            // when no table has that name.
                            final String speedTableName = (String) nameArray1.get(position);
                            final PivotTable table = tempPivotController.getTableOfTypeByName(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED, speedTableName);
                            int selectedSpeedTableIndex;
                            if (table != null) {
                                selectedSpeedTableIndex = table.index;
                            } else {
                                selectedSpeedTableIndex = 4;
                            }
                            // Index 6 is the percent table, so choosing it opens
                            // showFCFlatRatelert, which stores both index 0 and the percent; any
                            // other table index is stored at index 0 directly.
                            if (selectedSpeedTableIndex == 6) {
                                showFCFlatRatelert();
                            } else {
                                FCStartOptions.set(0, selectedSpeedTableIndex);
                                notifyDataSetChanged();
                            }
                        }
                    });

                    break;
                case 9:  // end gun table
                    builder.setTitle(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN.toString(thisActivity, tempUnit.unitType));
                    // Same name-based pattern for endgun tables: preselect by name, write index 2,
                    // fall back to 5 when the name matches no table.
                    final ArrayList nameArray2 = tempPivotController.getTableNameArray(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN);

                    final CharSequence items7[] = new CharSequence[nameArray2.size()];
                    for (int i = 0; i < nameArray2.size(); i++) {
                        items7[i] = (CharSequence) nameArray2.get(i);
                    }

                    int selectedItem7 = -1;
                    int currentEndgunTableIndex = (int) FCStartOptions.get(2);
                    PivotTable currentEndgunTable = tempPivotController.getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN, currentEndgunTableIndex);
                    if (currentEndgunTable != null) {
                        for (int i = 0; i < nameArray2.size(); i++) {
                            if (currentEndgunTable.name.equals((String) nameArray2.get(i))) {
                                selectedItem7 = i;
                            }
                        }
                    }

                    builder.setSingleChoiceItems(items7, selectedItem7, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int item) {
                                }
                            }
                    );

                    builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            final int position = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                            final String endgunTableName = (String) nameArray2.get(position);
                            final PivotTable table = tempPivotController.getTableOfTypeByName(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN, endgunTableName);
                            final int selectedEndgunTableIndex;
                            if (table != null) {
                                selectedEndgunTableIndex = table.index;
                            } else {
                                selectedEndgunTableIndex = 5;
                            }
                            FCStartOptions.set(2, selectedEndgunTableIndex);
                            notifyDataSetChanged();
                        }
                    });

                    break;

                case 10:  // second end gun table
                    builder.setTitle(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2.toString(thisActivity, tempUnit.unitType));
                    // Second endgun tables, written to index 3 with the same fallback of 5.
                    final ArrayList nameArray3 = tempPivotController.getTableNameArray(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2);

                    final CharSequence items9[] = new CharSequence[nameArray3.size()];
                    for (int i = 0; i < nameArray3.size(); i++) {
                        items9[i] = (CharSequence) nameArray3.get(i);
                    }

                    int selectedItem9 = -1;
                    int currentEndgun2TableIndex = (int) FCStartOptions.get(3);
                    PivotTable currentEndgun2Table = tempPivotController.getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2, currentEndgun2TableIndex);
                    if (currentEndgun2Table != null) {
                        for (int i = 0; i < nameArray3.size(); i++) {
                            if (currentEndgun2Table.name.equals((String) nameArray3.get(i))) {
                                selectedItem9 = i;
                            }
                        }
                    }

                    builder.setSingleChoiceItems(items9, selectedItem9, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int item) {
                                }
                            }
                    );

                    builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            final int position = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                            final String endgun2TableName = (String) nameArray3.get(position);
                            final PivotTable table = tempPivotController.getTableOfTypeByName(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2, endgun2TableName);
                            final int selectedEndgun2TableIndex;
                            if (table != null) {
                                selectedEndgun2TableIndex = table.index;
                            } else {
                                selectedEndgun2TableIndex = 5;
                            }
                            FCStartOptions.set(3, selectedEndgun2TableIndex);
                            notifyDataSetChanged();
                        }
                    });

                    break;
                case 11:
                    builder.setTitle(thisActivity.getResources().getString(R.string.select_start_direction));
                    tableData.add(RenraRenApplication.startDirectionOption.OPTION_FORWARD);
                    tableData.add(RenraRenApplication.startDirectionOption.OPTION_REVERSE);
                    nameArray.add(RenraRenApplication.startDirectionOption.OPTION_FORWARD.toString(thisActivity));
                    nameArray.add(RenraRenApplication.startDirectionOption.OPTION_REVERSE.toString(thisActivity));

                    final CharSequence itemsF3[] = new CharSequence[nameArray.size()];
                    for (int i = 0; i < nameArray.size(); i++) {
                        itemsF3[i] = (CharSequence) nameArray.get(i);
                    }

                    int selectedItemF3 = -1;

                    // Index 4 of FCStartOptions is preselected by identity.
                    startDirectionOption thisOption1 = (startDirectionOption) FCStartOptions.get(4);
                    for (int i = 0; i < tableData.size(); i++) {
                        if (thisOption1 == tableData.get(i)) {
                            selectedItemF3 = i;
                        }

                    }


                    builder.setSingleChoiceItems(itemsF3, selectedItemF3, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                }
                            }
                    );

                    builder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            int position = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                            startDirectionOption thisOption = (startDirectionOption) tableData.get(position);
                            // The chosen direction replaces index 4, which SendCustomStartListener
                            // later lists.
                            FCStartOptions.set(4, thisOption);
                            notifyDataSetChanged();
                        }
                    });

                    break;//end start direction option
                case 12:
                    builder.setTitle(thisActivity.getResources().getString(R.string.select_stop_angle_frequency));
                    tableData.add(RenraRenApplication.commandFrequency.FREQUENCY_ONCE);
                    tableData.add(RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS);
                    nameArray.add(RenraRenApplication.commandFrequency.FREQUENCY_ONCE.toString(thisActivity));
                    nameArray.add(RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS.toString(thisActivity));

                    final CharSequence itemsF4[] = new CharSequence[nameArray.size()];
                    for (int i = 0; i < nameArray.size(); i++) {
                        itemsF4[i] = (CharSequence) nameArray.get(i);
                    }

                    int selectedItemF4 = -1;
                    // Index 6 of FCStartOptions is preselected by identity.
                    commandFrequency thisOption2 = (commandFrequency) FCStartOptions.get(6);
                    for (int i = 0; i < tableData.size(); i++) {
                        if (thisOption2 == tableData.get(i)) {
                            selectedItemF4 = i;
                        }
                    }

                    builder.setSingleChoiceItems(itemsF4, selectedItemF4, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                }
                            }
                    );

                    builder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            int position = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                            commandFrequency thisOption = (commandFrequency) tableData.get(position);
                            FCStartOptions.set(6, thisOption);
                            notifyDataSetChanged();
                        }
                    });
                    break; // end auto stop at angle once/always

                case 13:  //relay command type
                    // The relay given to the constructor supplies the title and the current
                    // command type.
                    builder.setTitle(_lastSelectedRelay.alias);
                    tableData.add(RenraRenApplication.relayCommandType.RELAY_COMMAND_MANUAL);
                    tableData.add(RenraRenApplication.relayCommandType.RELAY_COMMAND_AUTO_OFF);
                    tableData.add(RenraRenApplication.relayCommandType.RELAY_COMMAND_FULL_AUTO);

                    nameArray.add(RenraRenApplication.relayCommandType.RELAY_COMMAND_MANUAL.toString(thisActivity));
                    nameArray.add(RenraRenApplication.relayCommandType.RELAY_COMMAND_AUTO_OFF.toString(thisActivity));
                    nameArray.add(RenraRenApplication.relayCommandType.RELAY_COMMAND_FULL_AUTO.toString(thisActivity));

                    final CharSequence items8c[] = new CharSequence[nameArray.size()];
                    for (int i = 0; i < nameArray.size(); i++) {
                        items8c[i] = (CharSequence) nameArray.get(i);
                    }

                    int selectedItem8c = -1;
                    for (int i = 0; i < tableData.size(); i++) {
                        if (_lastSelectedRelay.commandType == tableData.get(i)) {
                            selectedItem8c = i;
                        }
                    }

                    builder.setSingleChoiceItems(items8c, selectedItem8c, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                }
                            }
                    );

                    builder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            int position = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                            // Writes straight onto the Relay object rather than into the option
                            // lists.
                            _lastSelectedRelay.commandType = (relayCommandType)tableData.get(position);
                            notifyDataSetChanged();
                        }
                    });
                    break;
                case 14: //command type of auto off
                    builder.setTitle(_lastSelectedRelay.alias);
                    // Momentary relays are offered only manual and auto off, so full auto cannot
                    // be chosen for them.
                    tableData.add(RenraRenApplication.relayCommandType.RELAY_COMMAND_MANUAL);
                    tableData.add(RenraRenApplication.relayCommandType.RELAY_COMMAND_AUTO_OFF);


                    nameArray.add(RenraRenApplication.relayCommandType.RELAY_COMMAND_MANUAL.toString(thisActivity));
                    nameArray.add(RenraRenApplication.relayCommandType.RELAY_COMMAND_AUTO_OFF.toString(thisActivity));


                    final CharSequence items10c[] = new CharSequence[nameArray.size()];
                    for (int i = 0; i < nameArray.size(); i++) {
                        items10c[i] = (CharSequence) nameArray.get(i);
                    }

                    int selectedItem10c = -1;
                    for (int i = 0; i < tableData.size(); i++) {
                        if (_lastSelectedRelay.commandType == tableData.get(i)) {
                            selectedItem10c = i;
                        }
                    }

                    builder.setSingleChoiceItems(items10c, selectedItem10c, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                }
                            }
                    );

                    builder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            int position = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                            // Nothing checked leaves the relay's command type as it was.
                            if (position < 0) {
                                return;
                            }
                            _lastSelectedRelay.commandType = (relayCommandType)tableData.get(position);
                            notifyDataSetChanged();
                        }
                    });
                    break;
            }
            //end switch for the types


            builder.setNegativeButton(thisActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }

    }
	
	
	/**
	 * Opens a text, date or time input for one value: 0 to 3 start and stop date/time, 4 stop
	 * angle, 5 rate or depth, 6 speed, 7 custom start stop angle, 8 tracker speed, 9 tracker
	 * depth, 10 tracker stop angle, 11 stop distance. Each case inflates its own layout and
	 * positive button; the shared cancel button and setView are added after the switch.
	 */
	private class InputTextListener implements View.OnClickListener {

		public int _commandNumber;

        public InputTextListener(final  int commandNumber) {
            _commandNumber = commandNumber;
        }
		
		@Override
		public void onClick(View v) {
			
			// The same metric preference used elsewhere; here it switches range text and hints to
			// millimetres and meters.
			boolean shouldAllHighPrecision = PreferenceManager.getDefaultSharedPreferences(thisActivity).getBoolean("usesMetricUnits", false);


			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
			alertBuilder.setInverseBackgroundForced(true);
			
			
			LayoutInflater inflater = thisActivity.getLayoutInflater();
			View inputView = null;
			
			// Used to seed hints and pickers; the OK handlers cast tempUnit again when they run.
			PivotController temp_ctrlUnit = (PivotController)tempUnit;
			
			
			switch (_commandNumber) {
				case 0: // start date and time
					
					inputView = inflater.inflate(R.layout.dialog_date_time_picker, null);
					alertBuilder.setTitle(thisActivity.getString(R.string.select_start_time_title));
					
					final DatePicker datePicker = (DatePicker) inputView.findViewById(R.id.datePicker1);
					final TimePicker timePicker = (TimePicker) inputView.findViewById(R.id.timePicker1);
					
					// The calendar uses the unit's zone, so the pickers show a stored time as it
					// reads at the unit; with no stored date they start from now.
					Calendar temp_cal = Calendar.getInstance();
					temp_cal.setTimeZone(tempUnit.timezone);

					if (temp_ctrlUnit.startDate != null){
						
						temp_cal.setTime(temp_ctrlUnit.startDate);
					}else{	// a specific start may not have been set yet, just go off of the current date/time
						temp_cal.setTime(new Date());
					}
					
					datePicker.updateDate(temp_cal.get(Calendar.YEAR), temp_cal.get(Calendar.MONTH), temp_cal.get(Calendar.DAY_OF_MONTH));
					timePicker.setCurrentHour(temp_cal.get(Calendar.HOUR_OF_DAY));
					timePicker.setCurrentMinute(temp_cal.get(Calendar.MINUTE));
	
					// set the buttons
					alertBuilder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							// Rebuilds the date in the unit's zone from the picker fields.
							// DatePicker months and Calendar.MONTH are both zero-based, so
							// getMonth passes through unchanged.
							PivotController temp_ctrlUnit = (PivotController)tempUnit;
							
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
							
							// Only the date is stored; SendStartListener later refuses a ONCE date
							// that is already past.
							temp_ctrlUnit.startDate = temp_cal.getTime();
	
							notifyDataSetChanged();
						}
					});				
					break;
				case 1: // start time only
			
					// Time-only picker for ALWAYS starts.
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
							
							// The date part is today in the unit's zone; only hour and minute come
							// from the picker.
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
					
					// Same as type 0, writing stopDate.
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
					
					// Same as type 1, writing stopDate.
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
					
					// Stop angle dialog for the stop-at-angle group.
					inputView = inflater.inflate(R.layout.dialog_one_text_input, null);
					alertBuilder.setTitle(thisActivity.getString(R.string.enter_stop_angle_title));
									
					final TextView stopAngleMSGTV = (TextView)inputView.findViewById(R.id.pressureLabel);
					final TextView stopAngeTitleTV = (TextView)inputView.findViewById(R.id.textView10);
					
					final EditText stopAngleET = (EditText)inputView.findViewById(R.id.editText1);
					final TextView stopAngleUnitTV = (TextView)inputView.findViewById(R.id.textVie12);

					stopAngleMSGTV.setText(thisActivity.getString(R.string.enter_angle_prompt));
					stopAngeTitleTV.setText(thisActivity.getString(R.string.stop_angle));
					
					
					// -1 means no angle is set, so a prompt replaces the numeric hint.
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
							
							// val stays -1 on a parse failure and fails the 0 to 360 test, leaving
							// stopAtAngle unchanged.
							double val = -1;
							try{
								val = NumberFormat.getInstance().parse(stopAngleET.getText().toString()).doubleValue();
							}catch(ParseException e){}
							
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
						
						
						// Range text in inches by default; the metric block replaces it with
						// millimetre text and a 0.5 mm step.
						String lowRange = twoDecimalFormat.format(temp_pl.getMinRate())+"\"";;
						String highRange = twoDecimalFormat.format(temp_pl.getMaxRate())+"\"";
						String rateAmount = twoDecimalFormat.format(0.05)+"\"";
						
						// if metric
						if (shouldAllHighPrecision) {
							String lineUnit = metricUnitType.METRIC_UNIT_MILLIMETER.toString(thisActivity);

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
							
							rateAmount = oneDecimalFormat.format(0.5)+lineUnit;
						}
						
						rateMSGTV.setText(thisActivity.getString(R.string.enter_application_rate_message, lowRange, highRange, rateAmount));

						rateTitleTV.setText(thisActivity.getResources().getString(R.string.application_rate));
						rateET.setText("");
						// The hint shows the current rate in the same precision rules as the rate
						// row: two decimals in inches, whole or one decimal in metric.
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
									// A parse failure changes nothing; otherwise getRoundedRate
									// decides the stored rate.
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
						
						// Depth dialog for trackers and commander VPs.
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
									double val = NumberFormat.getInstance().parse(rateET.getText().toString()).doubleValue();
									
									TrackerSP temp_ts = (TrackerSP)tempUnit;
									
									// setAcreInches stores the depth on tempUnit; a parse failure
									// skips it.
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
					// A negative speed shows a prompt instead of a number.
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
							
							// Only 0 to 100 is accepted; -1 from a parse failure is ignored.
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
					
					// Range text runs from 0 to getTravelDistance(true), labelled feet or meters.
					DecimalFormat distanceDF = new DecimalFormat("#,##0");
					String minDistStr = distanceDF.format(0)+englishUnitType.ENGLISH_UNIT_FEET.toString(thisActivity);
					String maxDistStr = distanceDF.format(temp_ctrlUnit.getTravelDistance(true))+englishUnitType.ENGLISH_UNIT_FEET.toString(thisActivity);
					
					if (shouldAllHighPrecision) {
						minDistStr = distanceDF.format(0)+metricUnitType.METRIC_UNIT_METER.toString(thisActivity);
						maxDistStr = distanceDF.format(temp_ctrlUnit.getTravelDistance(true))+metricUnitType.METRIC_UNIT_METER.toString(thisActivity);
					}

					stopDistanceMSGTV.setText(thisActivity.getString(R.string.enter_distance_prompt, minDistStr, maxDistStr));
					stopDistanceTitleTV.setText(thisActivity.getString(R.string.stop_distance));
					
					
					// A stored stopAtAngle means a distance exists, so its value becomes the hint.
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
							
							
							// Accepted only inside that range, then stored through
							// setStopDistance.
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
					
					
					// Precision links get neither a title nor a positive button in this case.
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
							// In inches the hint shows the custom start depth at index 6, while
							// the metric hints show the unit's current depth.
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
									
									// Storing a depth also sets index 4 to true, switching the
									// custom start to depth mode.
									TKRStartOptions.set(6, val);
									TKRStartOptions.set(4, true);
									
									notifyDataSetChanged();
								}catch(ParseException e){}
							}
						});
						
						break;
					}
					
					// units without an application depth continue with the stop angle dialog
				case 10: // tracker stop angle
					
					inputView = inflater.inflate(R.layout.dialog_one_text_input, null);
					alertBuilder.setTitle(thisActivity.getString(R.string.enter_stop_angle_title));
					
					// The cast requires a tracker or commander VP.
					final TrackerSP tempTracker = (TrackerSP)tempUnit;					
									
					final TextView TKRStopAngleMSGTV = (TextView)inputView.findViewById(R.id.pressureLabel);
					final TextView TKRStopAngleTitleTV = (TextView)inputView.findViewById(R.id.textView10);
					
					final EditText TKRStopAngleET = (EditText)inputView.findViewById(R.id.editText1);
					final TextView TKRStopAngleUnitTV = (TextView)inputView.findViewById(R.id.textVie12);

					TKRStopAngleMSGTV.setText(thisActivity.getString(R.string.enter_angle_prompt));
					TKRStopAngleTitleTV.setText(thisActivity.getString(R.string.stop_angle));
					
					
					// With a stop angle on the unit, the hint shows index 8 clamped so -1.0 reads
					// 0°.
					if (temp_ctrlUnit.stopAtAngle != -1){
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
							
							// Only 0 to 360 is stored in index 8; -1 from a parse failure is
							// ignored.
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
					
					// The hint shows index 5 clamped to 0 or more as a whole percent.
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
							
							// Clamped rather than rejected: "150" becomes 100 and unparsable text,
							// still -1, becomes 0.
							val = Math.min(100, Math.max(0, val));
							
							// Entering a speed switches the custom start to speed mode.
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
					
					// The hint shows index 7 clamped so -1.0 reads 0°.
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
							
							// Only 0 to 360 is stored; index 5 still decides whether the angle is
							// used.
							if (val >= 0 && val <= 360){
								FCStartOptions.set(7, val);
							}
							
							notifyDataSetChanged();
						}
					});						
					
					break;
				
				default:
					// Any other number gets an empty input layout with only the cancel button.
					inputView = inflater.inflate(R.layout.dialog_one_text_input, null);
					break;
			}
			

			
			alertBuilder.setNegativeButton(thisActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});

			// The view chosen by the case becomes the dialog body; positive buttons were added
			// inside each case.
			alertBuilder.setView(inputView);
			AlertDialog alert = alertBuilder.create();
			
			alert.show();

		}		
	}

    /**
     * Confirms clearing the scheduled start, then runs ClearStartCommandTask for tempUnit on a new
     * thread, so the dialog's click handler returns at once instead of waiting for the task.
     */
    private class ClearStartListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
            builder.setInverseBackgroundForced(true);

            builder.setPositiveButton(thisActivity.getResources().getString(R.string.send_command_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    PivotController tempPivotController = (PivotController) tempUnit;

                    RenraRenApplication.ClearStartCommandTask clearStartCommandTask = new RenraRenApplication.ClearStartCommandTask(tempPivotController);
                    (new Thread(clearStartCommandTask)).start();
                }
            });

            builder.setNegativeButton(thisActivity.getResources().getString(R.string.dont_send_command_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    return;
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setTitle(thisActivity.getString(R.string.confirm_clear_title, thisActivity.getString(R.string.start).toUpperCase()));
            dialog.setMessage(thisActivity.getString(R.string.confirm_clear_message, thisActivity.getString(R.string.start).toUpperCase(), tempUnit.alias));
            dialog.show();
        }
    }

    /**
     * Confirms and clears the scheduled stop through ClearStopCommandTask on a new thread.
     */
    private class ClearStopListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
            builder.setInverseBackgroundForced(true);

            builder.setPositiveButton(thisActivity.getResources().getString(R.string.send_command_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    PivotController tempPivotController = (PivotController) tempUnit;

                    RenraRenApplication.ClearStopCommandTask clearStopCommandTask = new RenraRenApplication.ClearStopCommandTask(tempPivotController);
                    (new Thread(clearStopCommandTask)).start();
                }
            });

            builder.setNegativeButton(thisActivity.getResources().getString(R.string.dont_send_command_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    return;
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setTitle(thisActivity.getString(R.string.confirm_clear_title, thisActivity.getString(R.string.stop).toUpperCase()));
            dialog.setMessage(thisActivity.getString(R.string.confirm_clear_message, thisActivity.getString(R.string.stop).toUpperCase(), tempUnit.alias));
            dialog.show();
        }
    }

    /**
     * Confirms and clears the stop angle through ClearStopAngleCommandTask on a new thread.
     */
    private class ClearStopAngleListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
            builder.setInverseBackgroundForced(true);

            builder.setPositiveButton(thisActivity.getResources().getString(R.string.send_command_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    PivotController tempPivotController = (PivotController) tempUnit;

                    RenraRenApplication.ClearStopAngleCommandTask clearStopAngleCommandTask = new RenraRenApplication.ClearStopAngleCommandTask(tempPivotController);
                    (new Thread(clearStopAngleCommandTask)).start();
                }
            });

            builder.setNegativeButton(thisActivity.getResources().getString(R.string.dont_send_command_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    return;
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setTitle(thisActivity.getString(R.string.confirm_clear_title, thisActivity.getString(R.string.stop_angle).toUpperCase()));
            dialog.setMessage(thisActivity.getString(R.string.confirm_clear_message, thisActivity.getString(R.string.stop_angle).toUpperCase(), tempUnit.alias));
            dialog.show();
        }
    }

    /**
     * Distance stops use the stop-angle clear task, matching how the distance row and the clear
     * button both test stopAtAngle.
     */
    private class ClearStopDistanceListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
            builder.setInverseBackgroundForced(true);

            builder.setPositiveButton(thisActivity.getResources().getString(R.string.send_command_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    PivotController tempPivotController = (PivotController) tempUnit;

                    RenraRenApplication.ClearStopAngleCommandTask clearStopAngleCommandTask = new RenraRenApplication.ClearStopAngleCommandTask(tempPivotController);
                    (new Thread(clearStopAngleCommandTask)).start();
                }
            });

            builder.setNegativeButton(thisActivity.getResources().getString(R.string.dont_send_command_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    return;
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setTitle(thisActivity.getString(R.string.confirm_clear_title, thisActivity.getString(R.string.stop_distance).toUpperCase()));
            dialog.setMessage(thisActivity.getString(R.string.confirm_clear_message, thisActivity.getString(R.string.stop_distance).toUpperCase(), tempUnit.alias));
            dialog.show();
        }
    }

    /**
     * The message follows autoRestartFlag as already toggled on tempUnit by the row tap: true asks
     * to enable and adds a warning, false asks to disable. Sending hands tempUnit to
     * AutoRestartCommandTask on a new thread.
     */
    private class AutoRestartListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
            builder.setInverseBackgroundForced(true);

            PrecisionLink tempPrecisionLink = (PrecisionLink) tempUnit;

            String positiveResponse;
            String negativeResponse;

            String title;
            String message;

            if (tempPrecisionLink.autoRestartFlag == true) {
                positiveResponse = thisActivity.getString(R.string.enable_title);
                negativeResponse = thisActivity.getString(R.string.dont_enable_title);

                title = thisActivity.getString(R.string.confirm_auto_restart_title);
                message = thisActivity.getString(R.string.enable_auto_restart_message, tempPrecisionLink.alias) + "\n\n";
                message += thisActivity.getString(R.string.warning_title).toUpperCase() + "\n\n";

                message += thisActivity.getString(R.string.auto_restart_message);
            } else {
                positiveResponse = thisActivity.getString(R.string.disable_title);
                negativeResponse = thisActivity.getString(R.string.dont_disable_title);

                title = thisActivity.getString(R.string.confirm_auto_restart_title);
                message = thisActivity.getString(R.string.disable_auto_restart_message, tempPrecisionLink.alias);
            }

            builder.setPositiveButton(positiveResponse, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    RenraRenApplication.AutoRestartCommandTask autoRestartCommandTask = new RenraRenApplication.AutoRestartCommandTask(tempPrecisionLink);
                    (new Thread(autoRestartCommandTask)).start();
                }
            });

            builder.setNegativeButton(negativeResponse, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    return;
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.show();
        }
    }

    /**
     * Confirms and sends a rate for precision links or a depth for trackers and commander VPs
     * through ChangeRateCommandTask; other units get no dialog.
     */
    private class ChangeRateListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(thisActivity);
            boolean isMetric = settings.getBoolean("usesMetricUnits", false);

            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
            builder.setInverseBackgroundForced(true);

            if (tempUnit.isPrecisionLink()) { // PL
                final PrecisionLink tempPrecisionLink = (PrecisionLink) tempUnit;

                builder.setPositiveButton(thisActivity.getResources().getString(R.string.send_command_title), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        RenraRenApplication.ChangeRateCommandTask changeRateCommandTask = new RenraRenApplication.ChangeRateCommandTask(tempPrecisionLink);
                        (new Thread(changeRateCommandTask)).start();
                    }
                });

                builder.setNegativeButton(thisActivity.getResources().getString(R.string.dont_send_command_title), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        return;
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.setTitle(thisActivity.getResources().getString(R.string.change_app_rate_title));

                DecimalFormat mmDecimalFormat = new DecimalFormat("#,##0");
                DecimalFormat inchesDecimalFormat = new DecimalFormat("#,##0.0");
                DecimalFormat twoDigitDecimalFormat = new DecimalFormat("#,##0.00");

                String unitString = "\"";
                String formattedRate = twoDigitDecimalFormat.format(tempPrecisionLink.getCurrRate());

                if (isMetric) {
                    unitString = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(thisActivity);

                    double currRate = tempPrecisionLink.getCurrRate();
                    // In metric, 100 or more shows whole and smaller values one decimal, e.g.
                    // 12.34 shows "12.3"; inches use two decimals with an inch mark.
                    formattedRate = currRate >= 100 ? mmDecimalFormat.format(currRate) : inchesDecimalFormat.format(currRate);
                }

                dialog.setMessage(thisActivity.getString(R.string.change_application_rate_message, tempPrecisionLink.alias, formattedRate, unitString));
                dialog.show();
            } else if (tempUnit.isTrackerSP() || tempUnit.isCommanderVP()) { // SP or VP
                final TrackerSP tempTrackerSP = (TrackerSP)tempUnit;

                builder.setPositiveButton(thisActivity.getResources().getString(R.string.send_command_title), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        RenraRenApplication.ChangeRateCommandTask changeRateCommandTask = new RenraRenApplication.ChangeRateCommandTask(tempTrackerSP);
                        (new Thread(changeRateCommandTask)).start();
                    }
                });

                builder.setNegativeButton(thisActivity.getResources().getString(R.string.dont_send_command_title), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        return;
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.setTitle(thisActivity.getResources().getString(R.string.change_app_depth_title));

                DecimalFormat mmDecimalFormat = new DecimalFormat("#,##0");
                DecimalFormat inchesDecimalFormat = new DecimalFormat("#,##0.0");
                DecimalFormat twoDigitDecimalFormat = new DecimalFormat("#,##0.00");

                String unitString = "\"";
                String formattedRate = twoDigitDecimalFormat.format(tempTrackerSP.getAcreInches());

                if (isMetric) {
                    unitString = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(thisActivity);

                    double currRate = tempTrackerSP.getAcreInches();
                    // Same formatting rule for the tracker's depth.
                    formattedRate = currRate >= 100 ? mmDecimalFormat.format(currRate) : inchesDecimalFormat.format(currRate);
                }

                dialog.setMessage(thisActivity.getString(R.string.change_application_depth_message, tempTrackerSP.alias, formattedRate, unitString));
                dialog.show();
            }
        }
    }

    /**
     * Confirms the auto stop/reverse options held on tempUnit and sends them through
     * AutoStopRevCommandTask on a new thread.
     */
    private class AutoStopRevListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
            builder.setInverseBackgroundForced(true);

            final PrecisionLink tempPrecisionLink = (PrecisionLink) tempUnit;

            String msg;
            // When both directions are disabled the message only confirms disabling; otherwise it
            // lists each direction's option.
            if (tempPrecisionLink.fwdOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_REV_DISABLED && tempPrecisionLink.revOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_REV_DISABLED)
                msg = thisActivity.getString(R.string.disable_auto_stop_title, tempPrecisionLink.alias);
            else {
                // show what the options will be and an 'are you sure you would like to do this?
                DecimalFormat angleDecimalFormat = new DecimalFormat("#,##0.0");

                msg = thisActivity.getString(R.string.enable_auto_restart_message, tempPrecisionLink.alias) + "\n\n";

                // add forward options first
                msg += thisActivity.getString(R.string.forward) + ": " + tempPrecisionLink.fwdOption.toString(thisActivity);

                if (tempPrecisionLink.fwdOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE || tempPrecisionLink.fwdOption == RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE) {
                    // modify the 'Auto <FWD><REV> STOP by ANGLE' to now just add the location
                    double fwdStopAngle = tempPrecisionLink.fwdAutoStopLocation >= 0 && tempPrecisionLink.fwdAutoStopLocation <= 360 ? tempPrecisionLink.fwdAutoStopLocation : 0;

                    msg += " - " + angleDecimalFormat.format(fwdStopAngle) + "\u00b0\n";
                } else
                    msg += "\n";

                // then add reverse options
                msg += thisActivity.getString(R.string.reverse) + ": " + tempPrecisionLink.revOption.toString(thisActivity);

                if (tempPrecisionLink.revOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE || tempPrecisionLink.revOption == RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE) {
                    // modify the 'Auto STOP {FWD | REV} by ANGLE' to now just add the location
                    double revStopAngle = tempPrecisionLink.revAutoStopLocation >= 0 && tempPrecisionLink.revAutoStopLocation <= 360 ? tempPrecisionLink.revAutoStopLocation : 0;

                    msg += " - " + angleDecimalFormat.format(revStopAngle) + "\u00b0\n";
                } else
                    msg += "\n";
            }

            builder.setPositiveButton(thisActivity.getResources().getString(R.string.send_command_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    RenraRenApplication.AutoStopRevCommandTask autoStopRevCommandTask = new RenraRenApplication.AutoStopRevCommandTask(tempPrecisionLink);
                    (new Thread(autoStopRevCommandTask)).start();
                }
            });

            builder.setNegativeButton(thisActivity.getResources().getString(R.string.dont_send_command_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    return;
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setTitle(thisActivity.getString(R.string.confirm_auto_stop_title));
            dialog.setMessage(msg);
            dialog.show();
        }
    }

    private class SendWaterListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
            builder.setInverseBackgroundForced(true);

            final TrackerSP tempTrackerSP = (TrackerSP) tempUnit;

            // The message names the state that will be sent, in upper case.
            final String stateText = (tempTrackerSP.pumpState ? thisActivity.getString(R.string.on) : thisActivity.getString(R.string.off)).toUpperCase();

            builder.setPositiveButton(thisActivity.getResources().getString(R.string.send_command_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // SendWaterCommandTask receives tempUnit with the pumpState toggled on the
                    // row.
                    RenraRenApplication.SendWaterCommandTask sendWaterCommandTask = new RenraRenApplication.SendWaterCommandTask(tempTrackerSP);
                    (new Thread(sendWaterCommandTask)).start();
                }
            });

            builder.setNegativeButton(thisActivity.getResources().getString(R.string.dont_send_command_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    return;
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setTitle(thisActivity.getResources().getString(R.string.water_on_title));
            dialog.setMessage(thisActivity.getString(R.string.confirm_pump_message, stateText, tempTrackerSP.alias));
            dialog.show();
        }
    }

    private class SendDutyCycleListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
            builder.setInverseBackgroundForced(true);

            final TrackerSP tempTrackerSP = (TrackerSP) tempUnit;

            builder.setPositiveButton(thisActivity.getResources().getString(R.string.send_command_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    RenraRenApplication.SendDutyCycleCommandTask sendDutyCycleCommandTask = new RenraRenApplication.SendDutyCycleCommandTask(tempTrackerSP);
                    (new Thread(sendDutyCycleCommandTask)).start();
                }
            });

            builder.setNegativeButton(thisActivity.getResources().getString(R.string.dont_send_command_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    return;
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setTitle(thisActivity.getResources().getString(R.string.speed));
            // The speed is shown truncated to a whole percent, as on the duty cycle row.
            dialog.setMessage(thisActivity.getString(R.string.confirm_duty_cycle_message, tempTrackerSP.alias, String.valueOf((int) tempTrackerSP.pivotSpeed)));
            dialog.show();
        }
    }

    private class SendStopDistanceListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            boolean usesMetricUnsits = PreferenceManager.getDefaultSharedPreferences(thisActivity)
                    .getBoolean("usesMetricUnits", false);
            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity,
                    R.style.agsense_alert_dialog_style);
            builder.setInverseBackgroundForced(true);

            // //// Only allow this command for Pivots!
            final PivotController tempPivot = (PivotController) tempUnit;
            // The distance is truncated to an int and must lie between 0 and
            // getTravelDistance(true); a missing distance fails this check and the missing-data
            // dialog is shown instead.
            int stopDistance = (int) tempPivot.getStopDistance();
            double machineDistance = tempPivot.getTravelDistance(true);
            if (stopDistance < 0 || stopDistance > machineDistance) {
                builder.setPositiveButton(
                        thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                AlertDialog alert = builder.create();
                alert.setTitle(thisActivity.getResources().getString(R.string.missing_data_title));
                alert.setMessage(thisActivity.getString(R.string.define_distance_message));
                alert.show();
                return;
            }
            builder.setPositiveButton(
                    thisActivity.getResources().getString(R.string.send_command_title), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PivotController pivot = (PivotController) tempUnit;
                            // The stop task receives stopAngleCommand, no date and stopAtAngle
                            // truncated to an int, which is the field the distance is stored in.
                            RenraRenApplication.SendStopCommandTask stopCommand = new RenraRenApplication.SendStopCommandTask(pivot,
                                    stopAngleCommand, null, (int) pivot.stopAtAngle);
                            Thread stopThread = new Thread(stopCommand);
                            stopThread.start();
                        }
                    });
            builder.setNegativeButton(
                    thisActivity.getResources().getString(R.string.dont_send_command_title), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            AlertDialog alert = builder.create();
            alert.setTitle(thisActivity.getString(R.string.confirm_command_title, thisActivity.getString(R.string.stop_distance)
                    .toUpperCase()));
            String message = thisActivity.getString(R.string.send_command_params_title,
                    thisActivity.getString(R.string.stop_distance).toUpperCase(), tempUnit.alias) + "\n\n";
            // Units follow the metric preference, while the number is shown as getStopDistance
            // returns it.
            String distUnits = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(thisActivity).trim();
            if (usesMetricUnsits)
                distUnits = RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(thisActivity).trim();
            message += thisActivity.getString(R.string.stop_distance) + ": "
                    + String.valueOf((int) tempPivot.getStopDistance()) + distUnits + "\n";
            alert.setMessage(message);
            alert.show();
        }
    }

    private class SendStopAngleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity,
                    R.style.agsense_alert_dialog_style);
            builder.setInverseBackgroundForced(true);

            // //// Only allow this command for Pivots!
            final PivotController tempPivot = (PivotController) tempUnit;
            double stopAngle = tempPivot.stopAtAngle;
            // A missing angle (-1) or one outside 0 to 360 is refused with the missing-data
            // dialog.
            if (stopAngle < 0.0 || stopAngle > 360.0) {
                builder.setPositiveButton(
                        thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                AlertDialog alert = builder.create();
                alert.setTitle(thisActivity.getResources().getString(R.string.missing_data_title));
                alert.setMessage(thisActivity.getString(R.string.define_angle_message));
                alert.show();
                return;
            }
            builder.setPositiveButton(
                    thisActivity.getResources().getString(R.string.send_command_title), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PivotController pivot = (PivotController) tempUnit;
                            RenraRenApplication.SendStopCommandTask stopCommand = new RenraRenApplication.SendStopCommandTask(pivot,
                                    stopAngleCommand, null, (int) pivot.stopAtAngle);
                            Thread stopThread = new Thread(stopCommand);
                            stopThread.start();
                        }
                    });
            builder.setNegativeButton(
                    thisActivity.getResources().getString(R.string.dont_send_command_title), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            AlertDialog alert = builder.create();
            alert.setTitle(thisActivity.getString(R.string.confirm_command_title, thisActivity.getString(R.string.stop_angle)
                    .toUpperCase()));
            String message = thisActivity.getString(R.string.send_command_params_title,
                    thisActivity.getString(R.string.stop_angle).toUpperCase(), tempUnit.alias) + "\n\n";
            message += thisActivity.getString(R.string.stop_angle) + ": "
                    + String.valueOf((int) tempPivot.stopAtAngle) + "°\n";
            // Field commanders also see whether the angle stop runs once or always.
            if (thisUnit.isFieldCommander()) {
                switch (stopAngleCommand) {
                case STOP_AT_ANGLE:
                    message += thisActivity.getString(R.string.frequency) + ": "
                            + RenraRenApplication.commandFrequency.FREQUENCY_ONCE.toString(thisActivity) + "\n";
                    break;
                case STOP_AT_ANGLE_ALWAYS:
                    message += thisActivity.getString(R.string.frequency) + ": "
                            + RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS.toString(thisActivity) + "\n";
                    break;
                default:
                    break;
                }
            }
            alert.setMessage(message);
            alert.show();
        }
    }

    private class SendStopListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity,
                    R.style.agsense_alert_dialog_style);
            builder.setInverseBackgroundForced(true);

            // //// Only allow this command for Pivots!
            final PivotController tempPivot = (PivotController) tempUnit;
            // Checks run in order: disabled stop, missing date for scheduled modes, then a ONCE
            // date already past. The null check must come first because Date.after throws a
            // NullPointerException for a null argument; ALWAYS is never compared with the current
            // time.
            if (stopCommand == RenraRenApplication.stopCommandOption.STOP_NONE) {
                builder.setPositiveButton(
                        thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                AlertDialog alert = builder.create();
                alert.setTitle(thisActivity.getResources().getString(R.string.command_unavailable_title));
                alert.setMessage(thisActivity.getResources().getString(R.string.command_unavailable_message));
                alert.show();
                return;
            }
            if ((stopCommand == RenraRenApplication.stopCommandOption.STOP_ONCE || stopCommand == RenraRenApplication.stopCommandOption.STOP_ALWAYS) && tempPivot.stopDate == null) {
                builder.setPositiveButton(
                        thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                AlertDialog alert = builder.create();
                alert.setTitle(thisActivity.getResources().getString(R.string.missing_data_title));
                alert.setMessage(thisActivity.getResources().getString(R.string.select_time_message));
                alert.show();
                return;
            }
            if (stopCommand == RenraRenApplication.stopCommandOption.STOP_ONCE && new Date().after(tempPivot.stopDate)) {
                builder.setPositiveButton(
                        thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                AlertDialog alert = builder.create();
                alert.setTitle(thisActivity.getResources().getString(R.string.missing_data_title));
                alert.setMessage(thisActivity.getResources().getString(R.string.select_future_time_message));
                alert.show();
                return;
            }
            builder.setPositiveButton(
                    thisActivity.getResources().getString(R.string.send_command_title), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PivotController pivot = (PivotController) tempUnit;
                            RenraRenApplication.SendStopCommandTask stopCommand = new RenraRenApplication.SendStopCommandTask(pivot,
                                    CommandAdapter.this.stopCommand, pivot.stopDate, 0);
                            Thread stopThread = new Thread(stopCommand);
                            stopThread.start();
                        }
                    });
            builder.setNegativeButton(
                    thisActivity.getResources().getString(R.string.dont_send_command_title), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            AlertDialog alert = builder.create();
            alert.setTitle(thisActivity.getString(R.string.confirm_command_title, thisActivity.getString(R.string.stop)
                    .toUpperCase()));
            String message = thisActivity.getString(R.string.send_command_params_title,
                    thisActivity.getString(R.string.stop).toUpperCase(), tempUnit.alias) + "\n\n";
            // Message lines per mode: NOW says now, ONCE adds frequency and full date, ALWAYS adds
            // frequency and time of day.
            switch (stopCommand) {
            case STOP_NOW:
                message += thisActivity.getString(R.string.stop_time_title) + ": "
                        + RenraRenApplication.commandFrequency.FREQUENCY_NOW.toString(thisActivity) + "\n";
                break;
            case STOP_ONCE:
                message += thisActivity.getString(R.string.frequency) + ": "
                        + RenraRenApplication.commandFrequency.FREQUENCY_ONCE.toString(thisActivity) + "\n";
                message += thisActivity.getString(R.string.stop_time_title) + ": "
                        + datetimeFormatter.format(tempPivot.stopDate) + "\n";
                break;
            case STOP_ALWAYS:
                message += thisActivity.getString(R.string.frequency) + ": "
                        + RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS.toString(thisActivity) + "\n";
                message += thisActivity.getString(R.string.stop_time_title) + ": "
                        + timeFormatter.format(tempPivot.stopDate) + "\n";
                break;
            default:
                break;
            }
            alert.setMessage(message);
            alert.show();
        }
    }

    private class SendChangeDirListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity,
                    R.style.agsense_alert_dialog_style);
            builder.setInverseBackgroundForced(true);

            // OPTION_NONE means no change is allowed; UNDEFINED or LAST mean forward or reverse
            // still has to be picked.
            if (directionOption == RenraRenApplication.startDirectionOption.OPTION_NONE) {
                builder.setPositiveButton(
                        thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                AlertDialog alert = builder.create();
                alert.setTitle(thisActivity.getResources().getString(R.string.command_unavailable_title));
                alert.setMessage(thisActivity.getResources().getString(R.string.command_unavailable_message));
                alert.show();
                return;
            }
            if (directionOption == RenraRenApplication.startDirectionOption.OPTION_UNDEFINED || directionOption == RenraRenApplication.startDirectionOption.OPTION_LAST) {
                builder.setPositiveButton(
                        thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                AlertDialog alert = builder.create();
                alert.setTitle(thisActivity.getResources().getString(R.string.missing_data_title));
                alert.setMessage(thisActivity.getResources().getString(R.string.select_direction_message));
                alert.show();
                return;
            }
            builder.setPositiveButton(
                    thisActivity.getResources().getString(R.string.send_command_title), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            RenraRenApplication.SendChangeDirCommandTask stopCommand = new RenraRenApplication.SendChangeDirCommandTask(
                                    (PivotController) tempUnit,
                                    directionOption == RenraRenApplication.startDirectionOption.OPTION_REVERSE ? false : true);
                            Thread stopThread = new Thread(stopCommand);
                            stopThread.start();
                        }
                    });
            builder.setNegativeButton(
                    thisActivity.getResources().getString(R.string.dont_send_command_title), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            AlertDialog alert = builder.create();
            alert.setTitle(thisActivity.getString(R.string.confirm_command_title, thisActivity
                    .getString(R.string.change_direction_title).toUpperCase()));
            String message = thisActivity.getString(R.string.send_command_params_title,
                    thisActivity.getString(R.string.change_direction_title).toUpperCase(), tempUnit.alias) + "\n\n";
            message += thisActivity.getResources().getString(R.string.change_direction_to) + ": "
                    + directionOption.toString(thisActivity) + "\n";
            alert.setMessage(message);
            alert.show();
        }
    }

	/*
	 * Validates the selected start command and shows either an error dialog
	 * or a confirmation dialog that sends the start command.
	 */
	private class SendStartListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
			builder.setInverseBackgroundForced(true);
			
			final PivotController tempPController = (PivotController)tempUnit;
			if (startCommand==RenraRenApplication.startCommandOption.START_NONE){
				builder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {}});
				final AlertDialog startAlert = builder.create();
				startAlert.setTitle(thisActivity.getResources().getString(R.string.command_unavailable_title));
				startAlert.setMessage(thisActivity.getResources().getString(R.string.command_unavailable_message));
				startAlert.show();
			}
			else if ((startCommand==RenraRenApplication.startCommandOption.START_ONCE || startCommand==RenraRenApplication.startCommandOption.START_ALWAYS) && (tempPController.startDate==null)){
				builder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {}});
				final AlertDialog startAlert = builder.create();
				startAlert.setTitle(thisActivity.getResources().getString(R.string.missing_data_title));
				startAlert.setMessage(thisActivity.getResources().getString(R.string.select_time_message));
				startAlert.show();
			}
			else if (startCommand==RenraRenApplication.startCommandOption.START_ONCE && new Date().after(tempPController.startDate)){
				builder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {}});
				final AlertDialog startAlert = builder.create();
				startAlert.setTitle(thisActivity.getResources().getString(R.string.missing_data_title));
				startAlert.setMessage(thisActivity.getResources().getString(R.string.select_future_time_message));
				startAlert.show();
			}
			else {
				builder.setPositiveButton(thisActivity.getResources().getString(R.string.send_command_title), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Precision links, trackers and commander VPs send their start side and
						// date; other units send no side and, for field commanders, carry
						// waitForPressure.
						if (tempUnit.isPrecisionLink()){
							final PrecisionLink tempLink = (PrecisionLink)tempUnit;
							RenraRenApplication.SendStartCommandTask sendCommandRun = new RenraRenApplication.SendStartCommandTask(tempLink, startCommand, tempLink.startSide, tempLink.startDate);
							(new Thread(sendCommandRun)).start();
						}
						else if (tempUnit.isTrackerSP() || tempUnit.isCommanderVP()){
							final TrackerSP tempSP = (TrackerSP)tempUnit;
							RenraRenApplication.SendStartCommandTask sendCommandRun = new RenraRenApplication.SendStartCommandTask(tempSP, startCommand, tempSP.startSide, tempSP.startDate);
							(new Thread(sendCommandRun)).start();
						}
						else {
							final PivotController tempPivot = (PivotController)tempUnit;
							if (tempUnit.isFieldCommander()){
								FieldCommander tempCommander = (FieldCommander)tempPivot;
								// Copied here so the answer from showWaitForPressureAlert is on
								// the unit when the task is built.
								tempCommander.waitForPressure = waitForPressure;
							}
							RenraRenApplication.SendStartCommandTask sendCommandRun = new RenraRenApplication.SendStartCommandTask(tempPivot, startCommand, null, tempPivot.startDate);
							(new Thread(sendCommandRun)).start();
						}
					}});
				builder.setNegativeButton(thisActivity.getResources().getString(R.string.dont_send_command_title), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {}});
				AlertDialog startConfirmAlert = builder.create();
					
				startConfirmAlert.setTitle(thisActivity.getString(R.string.confirm_command_title,thisActivity.getString(R.string.start).toUpperCase()));
				String tempMsg = thisActivity.getString(R.string.send_command_params_title, thisActivity.getString(R.string.start).toUpperCase(), tempUnit.alias);
				tempMsg+="\n\n";
				// Message lines per mode: immediate modes say now, forward and reverse add the
				// direction for plain pivots, ONCE adds the full date and ALWAYS the time of day;
				// units with a start side always list it.
				switch (startCommand){
				case START_NOW:
					tempMsg+= thisActivity.getString(R.string.start_time_title)+": " + RenraRenApplication.commandFrequency.FREQUENCY_NOW.toString(thisActivity);
					tempMsg+="\n";
					if (tempUnit.isPrecisionLink()) {
						final PrecisionLink tempLink = (PrecisionLink)tempUnit;
						tempMsg+= thisActivity.getString(R.string.direction)+": " + tempLink.startSide.toString(thisActivity);
						tempMsg+="\n";
					}
					else if (tempUnit.isTrackerSP() || tempUnit.isCommanderVP()) {
						final TrackerSP tempSP = (TrackerSP)tempUnit;
						tempMsg+= thisActivity.getString(R.string.direction)+": " + tempSP.startSide.toString(thisActivity);
						tempMsg+="\n";
					}
					break;
				case START_FORWARD:
					tempMsg+= thisActivity.getString(R.string.start_time_title)+": " + RenraRenApplication.commandFrequency.FREQUENCY_NOW.toString(thisActivity);
					tempMsg+="\n";
					if (tempUnit.isPrecisionLink()) {
						final PrecisionLink tempLink = (PrecisionLink)tempUnit;
						tempMsg+= thisActivity.getString(R.string.direction)+": " + tempLink.startSide.toString(thisActivity);
						tempMsg+="\n";
					}
					else if (tempUnit.isTrackerSP() || tempUnit.isCommanderVP()) {
						final TrackerSP tempSP = (TrackerSP)tempUnit;
						tempMsg+= thisActivity.getString(R.string.direction)+": " + tempSP.startSide.toString(thisActivity);
						tempMsg+="\n";
					}
					else {
						tempMsg+= thisActivity.getString(R.string.direction)+": " + RenraRenApplication.startDirectionOption.OPTION_FORWARD.toString(thisActivity);
						tempMsg+="\n";
					}
					break;
				case START_REVERSE:
					tempMsg+= thisActivity.getString(R.string.start_time_title)+": " + RenraRenApplication.commandFrequency.FREQUENCY_NOW.toString(thisActivity);
					tempMsg+="\n";
					if (tempUnit.isPrecisionLink()) {
						final PrecisionLink tempLink = (PrecisionLink)tempUnit;
						tempMsg+= thisActivity.getString(R.string.direction)+": " + tempLink.startSide.toString(thisActivity);
						tempMsg+="\n";
					}
					else if (tempUnit.isTrackerSP() || tempUnit.isCommanderVP()) {
						final TrackerSP tempSP = (TrackerSP)tempUnit;
						tempMsg+= thisActivity.getString(R.string.direction)+": " + tempSP.startSide.toString(thisActivity);
						tempMsg+="\n";
					}
					else {
						tempMsg+= thisActivity.getString(R.string.direction)+": " + RenraRenApplication.startDirectionOption.OPTION_REVERSE.toString(thisActivity);
						tempMsg+="\n";
					}
					break;
				case START_ONCE:
					tempMsg+= thisActivity.getString(R.string.frequency)+": " + RenraRenApplication.commandFrequency.FREQUENCY_ONCE.toString(thisActivity);
					tempMsg+="\n";
					tempMsg+= thisActivity.getString(R.string.start_time_title)+": " + datetimeFormatter.format(tempPController.startDate);
					tempMsg+="\n";
					if (tempUnit.isPrecisionLink()) {
						final PrecisionLink tempLink = (PrecisionLink)tempUnit;
						tempMsg+= thisActivity.getString(R.string.direction)+": " + tempLink.startSide.toString(thisActivity);
						tempMsg+="\n";
					}
					else if (tempUnit.isTrackerSP() || tempUnit.isCommanderVP()) {
						final TrackerSP tempSP = (TrackerSP)tempUnit;
						tempMsg+= thisActivity.getString(R.string.direction)+": " + tempSP.startSide.toString(thisActivity);
						tempMsg+="\n";
					}
					break;
				case START_ALWAYS:
					tempMsg+= thisActivity.getString(R.string.frequency)+": " + RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS.toString(thisActivity);
					tempMsg+="\n";
					tempMsg+= thisActivity.getString(R.string.start_time_title)+": " + timeFormatter.format(tempPController.startDate);
					tempMsg+="\n";
					if (tempUnit.isPrecisionLink()) {
						final PrecisionLink tempLink = (PrecisionLink)tempUnit;
						tempMsg+= thisActivity.getString(R.string.direction)+": " + tempLink.startSide.toString(thisActivity);
						tempMsg+="\n";
					}
					else if (tempUnit.isTrackerSP() || tempUnit.isCommanderVP()) {
						final TrackerSP tempSP = (TrackerSP)tempUnit;
						tempMsg+= thisActivity.getString(R.string.direction)+": " + tempSP.startSide.toString(thisActivity);
						tempMsg+="\n";
					}
					break;
				}
				startConfirmAlert.setMessage(tempMsg);
						
				// Version 38 or later field commanders with w2cp are asked about pressure first,
				// and that dialog then shows this confirmation.
				if (thisUnit.isFieldCommander() && thisUnit.version>=38){
					FieldCommander tempCommander = (FieldCommander)tempUnit;
					if (tempCommander.w2cp){
						showWaitForPressureAlert(startConfirmAlert);
					}
					else startConfirmAlert.show();
				}
				else startConfirmAlert.show();
				
			}
		}
	}
	
	/**
	 * Confirms a custom start built from the option lists and sends the whole list with tempUnit
	 * through SendCustomStartCommandTask on a new thread.
	 */
	private class SendCustomStartListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(thisActivity);

			
	        AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
	        confirmationDialogBuilder.setInverseBackgroundForced(true);
	        
	        if (startCommand == RenraRenApplication.startCommandOption.START_NONE)
	        {
				// display not available dialog
		        confirmationDialogBuilder.setPositiveButton(thisActivity.getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() 
		        {
		            public void onClick(DialogInterface dialog, int id) 
		            {		            	
		            }
		        });	        
				
		        AlertDialog confirmationDialog = confirmationDialogBuilder.create();
		        confirmationDialog.setTitle(thisActivity.getResources().getString(R.string.command_unavailable_title));        
		        confirmationDialog.setMessage(thisActivity.getResources().getString(R.string.command_unavailable_message));
		        confirmationDialog.show();	
	        }
	        else
	        {	        
		        confirmationDialogBuilder.setPositiveButton(thisActivity.getResources().getString(R.string.send_command_title), 
		        new DialogInterface.OnClickListener() 
		        {
		            public void onClick(DialogInterface dialog, int id) 
		            {           		          	
		            	
		            	// Trackers and commander VPs send TKRStartOptions, field commanders
		            	// FCStartOptions; the list is passed as it stands, so the task reads the
		            	// same indexes.
		            	if (tempUnit.isTrackerSP() || tempUnit.isCommanderVP())
		            	{
		            		TrackerSP supportedTKR = (TrackerSP)tempUnit;
		            		RenraRenApplication.SendCustomStartCommandTask sendCustomStartTask = 
		            				new RenraRenApplication.SendCustomStartCommandTask(supportedTKR, TKRStartOptions);
		            		new Thread(sendCustomStartTask).start();	            		            		
		            	}
		            	else if (tempUnit.isFieldCommander())
		            	{
		            		FieldCommander fc = (FieldCommander)tempUnit;
		            		RenraRenApplication.SendCustomStartCommandTask sendCustomStartTask = 
		            				new RenraRenApplication.SendCustomStartCommandTask(fc, FCStartOptions);
		            		new Thread(sendCustomStartTask).start();	            		            		
		            	}
		            }
		        });
		        
		        confirmationDialogBuilder.setNegativeButton(thisActivity.getResources().getString(R.string.dont_send_command_title), 
		        new DialogInterface.OnClickListener() 
		        {
		            public void onClick(DialogInterface dialog, int id) 
		            {
		            }
		        });
		        
		        AlertDialog confirmationDialog = confirmationDialogBuilder.create();
		        confirmationDialog.setTitle(thisActivity.getString(R.string.confirm_command_title, thisActivity.getString(R.string.custom_start_title).toUpperCase()));
		        
		        String confirmationMessage = "";
		        
		        confirmationMessage = thisActivity.getString(R.string.send_command_params_title, thisActivity.getString(R.string.custom_start_title).toUpperCase(), tempUnit.alias) 
		        		+ "\n\n";
		        
            	if (tempUnit.isTrackerSP() || tempUnit.isCommanderVP())
            	{
            		TrackerSP supportedTKR = (TrackerSP)tempUnit;
            		
            		// direction
            		
            		RenraRenApplication.startDirectionOption startDirectionOption = (RenraRenApplication.startDirectionOption) TKRStartOptions.get(0);
            		
            		// Message lines follow the list order: direction, pump, both relays, then
            		// speed or depth by index 4, then stop in slot with its angle.
            		confirmationMessage += 
            				thisActivity.getString(R.string.direction) + ": " + startDirectionOption.toString(thisActivity) + "\n";
            		
            		// sprinkler, f1, f2, speed (or application depth), and/or stop in slot
                	
                	// sprinkler
                	
                	confirmationMessage += 
                			thisActivity.getString(R.string.pump_state) + ": " + ((TKRStartOptions.get(1) == Boolean.TRUE) ? thisActivity.getString(R.string.on) : thisActivity.getString(R.string.off)) + "\n";
                	
                	// f1
                	
                	confirmationMessage += 
                			thisActivity.getString(R.string.relay_title) + " 1: " + ((TKRStartOptions.get(2) == Boolean.TRUE) ? thisActivity.getString(R.string.on) : thisActivity.getString(R.string.off)) + "\n";
                	
                	// f2
                	
                	confirmationMessage += 
                			thisActivity.getString(R.string.relay_title) + " 2: " + ((TKRStartOptions.get(3) == Boolean.TRUE) ? thisActivity.getString(R.string.on) : thisActivity.getString(R.string.off)) + "\n";
                	
                	// use application depth
                	
                	if (TKRStartOptions.get(4) == Boolean.FALSE) 
                		// speed
                		confirmationMessage += 
                			thisActivity.getString(R.string.speed) + ": " + TKRStartOptions.get(5).toString() + "%" + "\n";   
                	else
                	{
                		boolean metricUnits = prefs.getBoolean("usesMetricUnits", false);
                		
                		double pivotAppDepth = (Double) TKRStartOptions.get(6);
                		String appDepthStr;                		
                		String appDepthUnits;
                		
                		if (metricUnits)
                		{
                			appDepthUnits = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(thisActivity).trim();
    						DecimalFormat millimeterAppDepthFormat = new DecimalFormat("#,##0");
    						DecimalFormat centimeterAppDepthFormat = new DecimalFormat("#,##0.0");
    						// Same depth formatting as the child row: metric 100 or more whole,
    						// below that one decimal; inches two decimals.
    						appDepthStr = (pivotAppDepth >= 100.0) ? millimeterAppDepthFormat.format(pivotAppDepth) : centimeterAppDepthFormat.format(pivotAppDepth);
                		}
                		else 
                		{
                			appDepthUnits = RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toString(thisActivity).trim();
    						DecimalFormat inchAppDepthFormat = new DecimalFormat("#,##0.00");
    						appDepthStr = inchAppDepthFormat.format(pivotAppDepth);
                		}
                			
                		confirmationMessage += 
                			thisActivity.getResources().getString(R.string.application_depth)  + ": " + appDepthStr + " (" + appDepthUnits + ")\n";
                			
                	}
                	
                	// stop in slot
                	
            		confirmationMessage += 
            				thisActivity.getResources().getString(R.string.stop_in_slot_title) + ": " + ((TKRStartOptions.get(7) == Boolean.TRUE) ? thisActivity.getString(R.string.on) : thisActivity.getString(R.string.off)) + "\n";
                	
                	if (TKRStartOptions.get(7) == Boolean.TRUE)
                	{
                		int stopAngle = Math.max(((Double)TKRStartOptions.get(8)).intValue(), 0);
                		
                    	// stop angle
                    	
                		confirmationMessage += 
                				thisActivity.getResources().getString(R.string.stop_angle) + ": " + String.valueOf(stopAngle) + "\u00B0\n";                		
                	}          		            		
            	}
            	else if (tempUnit.isFieldCommander())
            	{
            		FieldCommander fc = (FieldCommander)tempUnit;

            		// Only the controls the unit has are listed, the same ones that get rows in
            		// getChildView.
            		if (fc.hasSpeedControl)
            		{            			
		       
            			int speedTableOrPercent = (Integer) FCStartOptions.get(0);
            			
    	                PivotTable speedTable = fc.getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED, speedTableOrPercent);   	            	                
    	                
    	                String templateTitle = thisActivity.getString(R.string.speed);
    	                String castTitle = thisActivity.getString(R.string.panel_speed_title);
    	                
    	                if (speedTable != null)
    	                {
    	                	// Index 6 means a percent speed from index 1, e.g. 42.0 shows "42%";
    	                	// other indexes show the table name, and a missing table keeps the
    	                	// panel speed title.
    	                	if (speedTableOrPercent == 6) // fixed speed
    	                	{
                				DecimalFormat fixedSpeedFormat = new DecimalFormat("#,##0");

                				Object fixedSpeed = FCStartOptions.get(1);

                				castTitle = fixedSpeedFormat.format(fixedSpeed) + "%";
    	                	}
    	                	else
    	                	{
    	                		templateTitle = thisActivity.getString(R.string.speed_table_title);
    	                		castTitle = speedTable.name;
    	                	}
    	                }
    	                
    	                confirmationMessage += 
    	                		templateTitle + ": " + castTitle + "\n";
            			
            		}
            		
            		if (fc.hasEndgunControl)
            		{
	            		int endgunTableIndex = (Integer) FCStartOptions.get(2);
	            		
		                PivotTable endgunTable = fc.getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN, endgunTableIndex);   
		                
		                String templateTitle = thisActivity.getString(R.string.always_off_title);
		            	
		                // A missing endgun table is reported as always off, as on the child row.
		                if (endgunTable != null) templateTitle = endgunTable.name;
	            		                
	            		confirmationMessage += 
	            				thisActivity.getString(R.string.endgun_table_title) + ": " + templateTitle + "\n";    
            		}
            		
            		if (fc.hasEndgun2Control)
            		{
	            		int endgunTableIndex = (Integer) FCStartOptions.get(3);
	            		
		                PivotTable endgunTable = fc.getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2, endgunTableIndex);   
		                
		                String templateTitle = thisActivity.getString(R.string.always_off_title);
		            	
		                if (endgunTable != null) templateTitle = endgunTable.name;
	            		                
	            		confirmationMessage += 
	            				thisActivity.getString(R.string.endgun_2_table_title) + ": " + templateTitle + "\n";    
            		}
            		
            		// direction
            		
            		RenraRenApplication.startDirectionOption startDirectionOption = (RenraRenApplication.startDirectionOption) FCStartOptions.get(4);
            		
            		confirmationMessage += 
            				thisActivity.getString(R.string.direction) + ": " + startDirectionOption.toString(thisActivity) + "\n";
            			            		            		            		
            		// stop at angle
            		
            		confirmationMessage += 
            				thisActivity.getString(R.string.stop_at_angle_title) + ": ";
            		
        			// Frequency and angle are listed only when index 5 is on; the angle is clamped
        			// so -1.0 reads 0°.
        			if ( FCStartOptions.get(5) == Boolean.TRUE ) 
        			{
        				confirmationMessage += 
        						thisActivity.getString(R.string.on) + "\n";
        						
            			// stop angle frequency
            			
        				RenraRenApplication.commandFrequency stopAngleFrequency = (RenraRenApplication.commandFrequency) FCStartOptions.get(6);
                		
                		confirmationMessage += 
                				thisActivity.getString(R.string.stop_angle_frequency_title) + ": " + stopAngleFrequency.toString(thisActivity) + "\n";
        				
            			// stop angle
            			
                		double stopAngle = Math.max(((Double)FCStartOptions.get(7)).doubleValue(), 0.0);
                		
                		DecimalFormat stopAngleFormat = new DecimalFormat("#,##0");
                		
                		confirmationMessage += 
                				thisActivity.getString(R.string.stop_angle) + ": " + stopAngleFormat.format(stopAngle) + "\u00B0" + "\n"; 
        				
        			}
        			else
        			{
        				confirmationMessage += 
        						thisActivity.getString(R.string.off) + "\n";            				
        			}      
	            		
            		// wait for pressure
            		
            		if (fc.version >= 38 && fc.w2cp)
            		{
	            		confirmationMessage += 
	            				thisActivity.getString(R.string.wait_for_pressure_title) + ": ";
	            		
	        			if ( FCStartOptions.get(8) == Boolean.TRUE )
	        				confirmationMessage += 
	        						thisActivity.getString(R.string.on) + "\n";
	        			else
	        				confirmationMessage += 
	        						thisActivity.getString(R.string.off) + "\n";            		
            		}
            		
            		// relays
            		
            		ArrayList<Object> relayArguments = new ArrayList<Object>();
            		
            		for (int i=0; i < fc.linkedCLs.size() && relayArguments.size() >= 2; i++)
            		{
            			String serialNumber = (String) fc.linkedCLs.keySet().toArray()[i];
            			
            			String clTitle = (String) relayArguments.get(0);
            			Relay firstRelay = (Relay) relayArguments.get(1);
            			
            			confirmationMessage += 
            					clTitle + " - " + firstRelay.alias + ": " + firstRelay.commandType.toString(thisActivity) + "\n";

            			if (relayArguments.size() >= 3)
            			{
                			Relay secondRelay = (Relay) relayArguments.get(2);
                			
                			confirmationMessage += 
                					clTitle + " - " + secondRelay.alias + ": " + secondRelay.commandType.toString(thisActivity) + "\n";    
            			}            			
            		}
            		
            	}
            	
            	// The message is set on the dialog already created above, just before showing it.
            	confirmationDialog.setMessage(confirmationMessage);
            	
                confirmationDialog.show();
	        }
		}	
    }	
}
