package net.renraren.wagnetmobile.adapters.archived;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.PivotTable;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.Relay;
import net.renraren.wagnetmobile.dataobjects.TrackerSP;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

// This adapter handles all the data displayed in the command
// activity. It creates a list of groups, where each group, and
// element in the group, correspond to commands that can be set
// for the current unit, and the current state of the command.
public class CommandAdapter extends BaseExpandableListAdapter {

	// Group positions of the command sections
	public int startSection;
	public int stopSection;
	public int changeDirSection;
	public int stopAngleSection;
	public int autoRestartSection;
	public int changeRateSection;
	public int customStartSection;
	public int autoStopRevSection;
	public int waterSection;
	public int dutyCycleSection;
	
	// The main activity used by this adapter
	public Activity thisActivity;
	public Unit thisUnit;
	/**
	 * Taps below write fields of tempUnit directly; nothing in this adapter writes thisUnit.
	 */
	public Unit tempUnit;
	
	/**
	 * A NONE value in any of these fields marks the matching command's rows as unavailable.
	 */
	public RenraRenApplication.startCommandOption startCommand;	
	public RenraRenApplication.stopCommandOption stopCommand;	
	public RenraRenApplication.stopCommandOption stopAngleCommand;	
	public RenraRenApplication.startDirectionOption directionOption;	

	// Date formatter used to show the date in the list items
	public SimpleDateFormat datetimeFormatter;
	
	// Date formatter used to show the time in the list items
	public SimpleDateFormat timeFormatter;

	// An array to store editable data for FCs and TKRs
	public ArrayList<Object> FCStartOptions;
	/**
	 * TKRStartOptions slots are: 0 the start direction, 1 pump, 2 relay 1, 3 relay 2, 4 the flag
	 * choosing depth over percent, 5 the percent, 6 the depth as a Double, 7 stop-in-slot and 8
	 * the stop angle as a Double. The flag slots must hold non-null Booleans, since the tap
	 * handlers unbox them.
	 */
	public ArrayList<Object> TKRStartOptions;

	/**
	 * This builds the row for one command entry. The numeric codes passed to SelectionListener and
	 * InputTextListener tell them which setting to edit; InputTextListener 5 is shared by the
	 * precision link rate and the tracker depth.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		// Check if the user prefers  metric units or not
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(thisActivity);
		// A missing preference reads as false, so values show in inches and feet until metric is
		// chosen.
		boolean prefersMetric = settings.getBoolean("usesMetricUnits", false);
		
		// Create the view and get the text elements
		LayoutInflater inflater = thisActivity.getLayoutInflater();
		// A new row is inflated on every call and convertView is never reused, so listeners
		// attached below never carry over to another position.
		View rowView = inflater.inflate(R.layout.command_adapter_child, parent, false);
		TextView commandText = (TextView) rowView.findViewById(R.id.commandText);
		TextView commandDetailText = (TextView) rowView.findViewById(R.id.commandDetailText);			
		
		// See if the unit, or select connector, is a PivotController
		PivotController thisPivotController = (PivotController)tempUnit;
		
		// Add a footer to the end of each child list
		if(isLastChild) {
			rowView = inflater.inflate(R.layout.list_item_footer, parent, false);
			TextView footerText = (TextView) rowView.findViewById(R.id.footer_text);
        	footerText.setText(getFooterForGroup(groupPosition));
			
		} else {
			// The section fields are compared in this order, so if two of them hold the same group
			// position only the first matching branch draws.
			if(groupPosition == customStartSection) {
				if (tempUnit.isFieldCommander()) {
					// FCStartOptions slots read here are: 0 the speed table index, 1 the speed
					// percent, 2 and 3 the endgun table indexes, 4 the start direction, 5 the
					// stop-angle flag, 6 the stop frequency and 7 the stop angle as a Double.
					FieldCommander thisFieldCommander = (FieldCommander)tempUnit;

					// There are several options here that are dependent on the other options,
					// so their child positions are worked out first
					int startingTag = thisPivotController.hasSpeedControl ? 1 : 0;
					int speedOption = thisPivotController.hasSpeedControl ? 0 : -1;
					int endgunOption = -1;
					int endgun2Option = -1;
					
					if(thisPivotController.hasEndgunControl) {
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
					// This reference test matches only the shared Boolean.TRUE instance, which
					// autoboxing of true yields; a separately constructed Boolean would read as
					// off.
					if(FCStartOptions.get(5) == Boolean.TRUE) {
						stopFreqTag = angleSubOption;
						stopAngleTag = angleSubOption + 1;
						angleSubOption = stopAngleTag + 1;
					}
					int endRelaysTag;
					if( (thisPivotController.version >= 38) && (thisFieldCommander.w2cp == true) ) {
						endRelaysTag = angleSubOption + 1;
					} else {
						endRelaysTag = angleSubOption;
						angleSubOption = -1;
					}
					
					// These are the defaults for any position no branch below fills, including
					// every row while startCommand is START_NONE.
					commandText.setText(thisActivity.getResources().getString(R.string.unavailable));
					commandDetailText.setText("");
					
					if(startCommand != RenraRenApplication.startCommandOption.START_NONE) {
						if(childPosition == speedOption) {
							commandText.setText(thisActivity.getString(R.string.speed_table_title));
							int speedTable = ((Integer)FCStartOptions.get(0)).intValue();
							PivotTable thisActivatedTable = thisPivotController.getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED, speedTable);
							String detailString = thisActivity.getString(R.string.panel_speed_title);
							// When no table exists at the chosen index, the panel speed title is
							// shown, even for index 6.
							if(thisActivatedTable != null) {
								// Index 6 holds a percent speed rather than a named table
								if(speedTable == 6) {
									DecimalFormat numberFormatter = new DecimalFormat("#,##0.0");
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
								rowView.setOnClickListener(new SelectionListener(8));
							}
						} else if(childPosition == endgunOption) {
							commandText.setText(thisActivity.getString(R.string.endgun_table_title));
							int endgunTable = ((Integer)FCStartOptions.get(2)).intValue();
							PivotTable thisActivatedTable = thisPivotController.getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN, endgunTable);
							String detailString = thisActivity.getString(R.string.always_off_title);
							if(thisActivatedTable != null) {
								detailString = thisActivatedTable.name;								
							}	
							commandDetailText.setText(detailString);
							rowView.setOnClickListener(new SelectionListener(9));
						} else if(childPosition == endgun2Option) {
							commandText.setText(thisActivity.getString(R.string.endgun_2_table_title));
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
							RenraRenApplication.startDirectionOption currDirOption = (RenraRenApplication.startDirectionOption)FCStartOptions.get(4);							
							commandDetailText.setText(currDirOption.toString(thisActivity));
							rowView.setOnClickListener(new SelectionListener(11));
						} else if(childPosition == directionSubOption) {
							rowView = inflater.inflate(R.layout.list_item_switch, parent, false);
						} else if(childPosition == stopFreqTag) {
							commandText.setText(thisActivity.getString(R.string.stop_angle_frequency_title));
							RenraRenApplication.commandFrequency currFreqOption = (RenraRenApplication.commandFrequency)FCStartOptions.get(6);							
							commandDetailText.setText(currFreqOption.toString(thisActivity));
							rowView.setOnClickListener(new SelectionListener(12));
						} else if(childPosition == stopAngleTag) {
							commandText.setText(thisActivity.getResources().getString(R.string.stop_angle));
							// Negative stored angles are shown as 0°, and the format rounds to a
							// whole degree.
							double stopAngle = Math.max((Double)FCStartOptions.get(7), 0.0);
							DecimalFormat wholeNumberFormatter = new DecimalFormat("#,##0");
							String degreeString = "\u00b0";
							commandDetailText.setText(wholeNumberFormatter.format(stopAngle) + degreeString);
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

							// Positions past the end of the list keep the unavailable text set
							// above and get no listener.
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
					TrackerSP thisTracker = (TrackerSP)tempUnit;
					int stopDepthTag = -1;					
					// Tracker rows use fixed positions: 0 direction, 1 pump, 2 and 3 relays, 4 a
					// header, 5 percent, 6 depth, 7 a header and 8 the stop-in-slot switch.
					// Position 9 gets content only while slot 7 is on; otherwise stopDepthTag
					// stays -1 and matches nothing.
					if(TKRStartOptions.get(7) == Boolean.TRUE) {
						stopDepthTag = 9;
					}
					
					if(childPosition == 0) {
						commandText.setText(thisActivity.getResources().getString(R.string.direction));
						commandDetailText.setText(((RenraRenApplication.startDirectionOption)TKRStartOptions.get(0)).toString(thisActivity));

						if(startCommand == RenraRenApplication.startCommandOption.START_NONE) {
							commandText.setText(thisActivity.getResources().getString(R.string.unavailable));
							commandDetailText.setText("");
						}						
						
						rowView.setOnClickListener(new SelectionListener(7));
					} else if(childPosition == 1) {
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
						// setChecked runs before this listener is attached, so drawing the initial
						// state does not fire it and cause another notifyDataSetChanged.
						switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								TKRStartOptions.set(1, isChecked);
								notifyDataSetChanged();
							}
						});

						// Tapping the row and flipping the switch change the same slot, then
						// redraw so the label follows.
						rowView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								boolean prevSwitchState = (Boolean)TKRStartOptions.get(1);
								TKRStartOptions.set(1, !prevSwitchState);
								notifyDataSetChanged();				
							}
						});						 						
					} else if(childPosition == 2) {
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
						rowView.setBackgroundColor(0xFFCCCCCC);
						commandText.setText(thisActivity.getString(R.string.speed_options_title));
						commandDetailText.setText("");											
					} else if(childPosition == 5) {
						commandText.setText(thisActivity.getString(R.string.percent_title) + " (%)");
						// Percent and depth are exclusive. Slot 4 FALSE shows the percent here and
						// blanks the depth row, and TRUE does the reverse; both rows stay tappable
						// either way.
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
							double depth = (Double)TKRStartOptions.get(6);
							
							DecimalFormat wholeNumberFormatter = new DecimalFormat("#,##0");
							DecimalFormat largeNumberFormatter = new DecimalFormat("#,##0.0");						
							DecimalFormat smallNumberFormatter = new DecimalFormat("#,##0.00");
							
							// Metric depth shows a whole number from 100 up and one decimal below,
							// while imperial always shows two. So 125.4 mm gives "125", 12.34 mm
							// gives "12.3" and 0.5 in gives "0.50".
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
						rowView.setBackgroundColor(0xFFCCCCCC);
						commandText.setText(thisActivity.getString(R.string.stop_in_slot_options_title));
						commandDetailText.setText("");
					} else if(childPosition == 8) {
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
						// intValue truncates toward zero before the clamp, so 12.9 shows as 12°
						// and any value of -1 or below as 0°.
						int stopAngle = Math.max( ((Double)TKRStartOptions.get(8)).intValue(), 0);
						DecimalFormat wholeNumberFormatter = new DecimalFormat("#,##0");
						commandDetailText.setText(wholeNumberFormatter.format(stopAngle) + "\u00b0");
						rowView.setOnClickListener(new InputTextListener(10));
					}
				}
			} else if (groupPosition == startSection) {
				switch(childPosition) {
				case 0:
					commandText.setText(thisActivity.getResources().getString(R.string.frequency));
					commandDetailText.setText(startCommand.getFrequency().toString(thisActivity));
					if(startCommand == RenraRenApplication.startCommandOption.START_NONE) {
						commandText.setText(thisActivity.getResources().getString(R.string.unavailable));
					} else {
						rowView.setOnClickListener(new SelectionListener(0));
					}					
					break;

				case 1:
					commandText.setText(thisActivity.getResources().getString(R.string.time));
					// Recurring starts show only the time and use input 1, while one-time starts
					// show date and time and use input 0. Immediate and directional starts show
					// their frequency text and are not tappable.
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
				commandText.setText(thisActivity.getResources().getString(R.string.change_direction_to_caps));				
				commandDetailText.setText(directionOption.toString(thisActivity));
				// With no direction option the detail text still shows, but the title reads
				// unavailable and the row gets no listener.
				if(directionOption == RenraRenApplication.startDirectionOption.OPTION_NONE) {
					commandText.setText(thisActivity.getResources().getString(R.string.unavailable));
				} else {
					rowView.setOnClickListener(new SelectionListener(3));
				}
				
			} else if(groupPosition == stopSection) {
				switch(childPosition) {
				case 0:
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
					// This follows the start-time scheme: STOP_ALWAYS shows the time with input 3,
					// STOP_ONCE shows date and time with input 2, and STOP_NOW is not tappable.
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
					// Only circle pivots show an angle, and other lateral types show a stop
					// distance in feet or meters. In both cases a stopAtAngle of -1.0 counts as
					// not yet set, and the shown number is truncated, so 123.7 becomes "123".
					if(thisPivotController.lateral == RenraRenApplication.lateralType.CIRCLE) {
						commandText.setText(thisActivity.getResources().getString(R.string.stop_angle));
						if(stopAngleCommand != RenraRenApplication.stopCommandOption.STOP_NONE) {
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
							if(thisPivotController.stopAtAngle != -1.0) {
								commandDetailText.setText(String.valueOf((int)thisPivotController.getStopDistance()));
							} else {
								commandDetailText.setText(thisActivity.getString(R.string.set_distance_prompt));
							}
							rowView.setOnClickListener(new InputTextListener(11));
						} else {
							commandText.setText(thisActivity.getResources().getString(R.string.unavailable));
							commandDetailText.setText("");
						}
					}
					break;

				case 1:
					commandText.setText(thisActivity.getResources().getString(R.string.frequency));
					commandDetailText.setText(stopAngleCommand.getFrequency().toString(thisActivity));
					rowView.setOnClickListener(new SelectionListener(6));
					break;
				}
			} else if(groupPosition == autoRestartSection) {
				rowView = inflater.inflate(R.layout.command_adapter_child_switch, parent, false);

				// This group works only for PrecisionLink units; the cast throws for any other
				// unit.
				PrecisionLink tempPL = (PrecisionLink)tempUnit;				
				// commandText now points into the switch layout, but commandDetailText still
				// belongs to the discarded row, so writes to it would not appear.
				commandText = (TextView) rowView.findViewById(R.id.commandText);
				ToggleButton switchButton = (ToggleButton) rowView.findViewById(R.id.toggleButton1);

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
							// The unit is read again at tap time, so the toggle edits whatever
							// tempUnit holds then.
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
				// The branch is picked by the type of thisUnit but values come from tempUnit, so
				// both must be the same kind of unit for the casts to hold.
				if(thisUnit.isPrecisionLink()) {
					PrecisionLink thisPrecisionLink = (PrecisionLink)tempUnit;
					DecimalFormat largeNumFormatter = new DecimalFormat("#,##0");
					DecimalFormat smallNumFormatter = new DecimalFormat("#,##0.0");
					DecimalFormat microNumFormatter = new DecimalFormat("#,##0.00");
					
					// The rate cannot be changed while control is not allowed, power is off,
					// currAuxSelect is nonzero or VRIFlag is set.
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
							// Metric rates show a whole number from 100 up and one decimal below,
							// while imperial rates always show two decimals, so 0.756 in gives
							// "0.76".
							if(metricRate >= 100) {
								commandDetailText.setText(largeNumFormatter.format(metricRate));
							} else {
								commandDetailText.setText(smallNumFormatter.format(metricRate));								
							}
						} else {
							commandDetailText.setText(microNumFormatter.format(thisPrecisionLink.getCurrRate()));
						}
						commandText.setText(thisActivity.getResources().getString(R.string.current_rate) + " (" + unitLabel + ")");
						rowView.setOnClickListener(new InputTextListener(5));
					}
				} else if(thisUnit.isTrackerSP() || thisUnit.isCommanderVP()) {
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
				PrecisionLink tempPL = (PrecisionLink)tempUnit;
				
				switch(childPosition) {
				case 0:
					if(tempPL.allowsControl() && tempPL.power != RenraRenApplication.powerStatus.POWER_OFF) {
						rowView = inflater.inflate(R.layout.command_adapter_child_switch, parent, false);				
						commandText = (TextView) rowView.findViewById(R.id.commandText);
						ToggleButton thisToggleButton = (ToggleButton) rowView.findViewById(R.id.toggleButton1);
						
						// The feature counts as enabled when either direction is anything but
						// DISABLED. Tapping from fully disabled sets both directions to BY_SWITCH;
						// otherwise both go to DISABLED, which drops any angle setting.
						if( (tempPL.fwdOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_REV_DISABLED) &&
								(tempPL.revOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_REV_DISABLED) ) {
							commandText.setText(thisActivity.getResources().getString(R.string.disabled));
							thisToggleButton.setChecked(false);
						} else {
							commandText.setText(thisActivity.getResources().getString(R.string.enabled));
							thisToggleButton.setChecked(true);
						}					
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
					if( (tempPL.fwdOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE) ||
							(tempPL.fwdOption == RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE) ) {
						// Angles outside 0-360 are shown as 0
						double angleToUse = tempPL.fwdAutoStopLocation;
						// Both bounds are inclusive, so 0 and 360 show as stored; 360 gives
						// "360.0°".
						if( (angleToUse < 0.0) || (angleToUse > 360.0) ) {
							angleToUse = 0.0f;
						}
							DecimalFormat numberFormatter = new DecimalFormat("#,##0.0");
							commandDetailText.setText(tempPL.fwdOption.toString(thisActivity) + " " + numberFormatter.format(angleToUse) + "\u00B0");
					} else {
						commandDetailText.setText(tempPL.fwdOption.toString(thisActivity));						
					}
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
					rowView.setOnClickListener(new SelectionListener(5));
					break;
 				}							
			} else if(groupPosition == waterSection) {
				rowView = inflater.inflate(R.layout.command_adapter_child_switch, parent, false);

				TrackerSP tempTracker = (TrackerSP)tempUnit;				
				commandText = (TextView) rowView.findViewById(R.id.commandText);
				ToggleButton switchButton = (ToggleButton) rowView.findViewById(R.id.toggleButton1);

				if(!thisPivotController.allowsControl() || thisPivotController.power == RenraRenApplication.powerStatus.POWER_OFF) {				
					commandText.setText(thisActivity.getResources().getString(R.string.unavailable));
					// INVISIBLE hides the switch but keeps its space, so the row layout does not
					// shift.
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
				TrackerSP tempTracker = (TrackerSP)tempUnit;
				if(!tempTracker.allowsControl() || tempTracker.power == RenraRenApplication.powerStatus.POWER_OFF) {
					commandText.setText(thisActivity.getResources().getString(R.string.unavailable));
					commandDetailText.setText("");
				} else {
					commandText.setText(thisActivity.getString(R.string.percent_title) + " (%)");
					// The cast truncates, so a speed of 47.8 shows as "47%".
					commandDetailText.setText(String.valueOf((int)tempTracker.pivotSpeed) + "%");
					rowView.setOnClickListener(new InputTextListener(6));
				}
			}
		}
		return rowView;
	}
}
