/*
 * Shows one pivot table in a list and lets the user edit its rows, name, direction, base rate and
 * an overall percentage increment through dialogs, then asks whether to send, save or disable it.
 * setTable keeps the given table as thisTable and puts every edit into a working copy, tempTable,
 * which the adapter displays. Most editing dialogs write into tempTable and then call
 * sendTableEditedBroadcast, so the application holds a fresh copy and listeners are told. Row
 * dialogs parse their fields with the default-locale NumberFormat, fall back to each field's hint
 * when a field is left empty, and pass the numbers to validateInputs, which checks range and order
 * before storing anything. thisUnit must be assigned before setTable or any dialog runs, because
 * nearly every path reads it, and rates entered in millimetres are converted to inches before they
 * are stored.
 */
package net.renraren.wagnetmobile.views;

import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH;
import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.TableEditActivity;
import net.renraren.wagnetmobile.adapters.PivotTableAdapter;
import net.renraren.wagnetmobile.dataobjects.AuxRelayTable;
import net.renraren.wagnetmobile.dataobjects.EndgunTable;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.PivotTable;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.SpeedTable;
import net.renraren.wagnetmobile.dataobjects.TrackerSP;
import net.renraren.wagnetmobile.dataobjects.VFDTable;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.SendAuxTableTask;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.SendDisableVRITableTask;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.SendTableNameTask;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.SendTableTask;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.measurementSystemType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pivotTableType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.unitTypeNumber;

public class PivotTableView extends LinearLayout implements View.OnClickListener {
    /**
     * Set to true when the user picks a save-only choice in showConfirmationAlert; nothing in this
     * class sets it back to false.
     */
    public boolean 		saveOnly;
	/**
	 * Adapter behind the list; this view sets its thisTable and inEditMode fields directly and
	 * refreshes it after each edit.
	 */
	public PivotTableAdapter pivotTableAdapter;
    /**
     * Controller whose tables are edited; assigned from outside and read by setTable,
     * getEditOptions, onClick, every dialog and both validators, so it has to be set first.
     */
    public PivotController thisUnit;
	/**
	 * Table as handed to setTable; this class never writes to it, so cancel can restore from it
	 * and the rename path can send a renamed copy of it.
	 */
	public PivotTable		thisTable;
	/**
	 * Working copy that takes every edit and that the adapter shows; replaced by a new copy of
	 * thisTable in setTable, and therefore also on cancel.
	 */
	public PivotTable		tempTable;
	public Button titleButton;
	public Button directionButton;
	public Button baseRateButton;
	public ImageButton incrementButton;
	public ImageButton angleIndicatorButton;
	/**
	 * Header above the list; setTable passes it the unit type, the VFD unit string when there is
	 * one, and the table type.
	 */
	public PivotTableHeaderView headerView;
	/**
	 * List of table rows; in edit mode a tap on a row opens the editor for that position.
	 */
	public ListView pivotTable;
	/**
	 * Context from construction; the angle button casts it to TableEditActivity, and the dialogs
	 * and the layout inflater are built from it.
	 */
	public Context mContext;
	
	/**
	 * Option labels loaded once in initView; getEditOptions returns them, and the increment dialog
	 * uses the two increment strings as its title.
	 */
	public String EDIT_NAME_STRING;
	public String EDIT_DIRECTION_STRING;
	public String EDIT_VALUES_STRING;
	public String EDIT_BASE_RATE_STRING;
	public String INCREMENT_SPEEDS_STRING;
    public String INCREMENT_RATES_STRING;
	
	/**
	 * Used when the view is inflated from XML; both constructors do all their setup through
	 * initView.
	 */
	public PivotTableView(Context context, AttributeSet attrs) {
		super(context, attrs);		
		initView(context);
	}
	
	public PivotTableView(Context context) {
		super(context);
		initView(context);
	}
	
	/**
	 * Inflates the layout, caches the strings and child views, registers this view as click
	 * listener of the five buttons, installs an adapter over a blank table and turns on edit mode.
	 * Everything here runs before thisUnit can be assigned, so nothing in this method may depend
	 * on the unit.
	 */
	public void initView(Context context) {
		mContext = context;
		// inflate the layout into this view
		inflate(context, R.layout.view_pivot_table, this);
		
		// Load strings for later use
		EDIT_NAME_STRING = mContext.getString(R.string.edit_table_name_title);
		// Loaded here once so later dialogs and getEditOptions reuse the same text rather than
		// resolving resources each time.
		EDIT_DIRECTION_STRING = mContext.getString(R.string.edit_table_direction_title);
		EDIT_VALUES_STRING = mContext.getString(R.string.edit_table_values_title);
        EDIT_BASE_RATE_STRING = mContext.getString(R.string.edit_base_rate_title);
		INCREMENT_SPEEDS_STRING = mContext.getString(R.string.increment_speed_title);
        INCREMENT_RATES_STRING = mContext.getString(R.string.increment_rates_title);
		pivotTable = (ListView) findViewById(R.id.pivot_table_list);
		
		titleButton = (Button)findViewById(R.id.title_button);
		titleButton.setOnClickListener(this);
		directionButton = (Button)findViewById(R.id.direction_button);
		directionButton.setOnClickListener(this);
		baseRateButton = (Button)findViewById(R.id.base_rate_button);
		baseRateButton.setOnClickListener(this);
		// The header is a custom view; setTable configures it later for the real table.
		headerView = (PivotTableHeaderView)findViewById(R.id.pivotTableHeaderView1);
		incrementButton = (ImageButton) findViewById(R.id.increment_button);
		incrementButton.setOnClickListener(this);
		angleIndicatorButton = (ImageButton) findViewById(R.id.angle_button);
		angleIndicatorButton.setOnClickListener(this);
		
		// blank table shown until setTable is called
		PivotTable blankTable = new PivotTable(mContext, 10, 1);
		// Marked as a speed table so the adapter and the later row-tap code have a known table
		// type before setTable runs.
		blankTable.type = pivotTableType.PIVOT_TABLE_SPEED;
		
		// Uses the two-column row layout; the adapter keeps working over whatever table is later
		// assigned to its thisTable field.
		pivotTableAdapter = new PivotTableAdapter(context, R.layout.pivot_table_adapter_2column, blankTable);

		pivotTableAdapter.thisUnit = thisUnit;
		
        // The adapter must be attached before the click listener can act on rows.
        pivotTable.setAdapter(pivotTableAdapter);
        
        // Taps only do something while the adapter is in edit mode; the handler chooses which
        // dialog edits the tapped row.
        pivotTable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override 
        	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long row) {
				if (pivotTableAdapter.inEditMode) {
					// index 6 is the flat table
					if (thisTable instanceof SpeedTable && ((SpeedTable)thisTable).index == 6) {
						// On the flat table, every unit except a Tracker SP gets the single
						// flat-rate dialog, which always edits the first entry whatever row was
						// tapped; Tracker SP units use the normal per-row editor.
						if (thisUnit.unitType != unitTypeNumber.TRACKER_SP_UNIT_TYPE) {
							showFlatRateAlert();
						} else {
							showTextInputAlert(position);
						}
					} else {
						showTextInputAlert(position);
					}
				}
        	}
        });
		
        // put the pivot table in edit mode
        setEditMode(true);
	}
	
	/**
	 * Makes t the shown table: stores it, takes a working copy, relabels the title, direction and
	 * base rate buttons, configures the header, points the adapter at the copy and re-enters edit
	 * mode. t must not be null, and for speed-family types with a base rate thisUnit must already
	 * be set, since the label code calls its methods.
	 */
	public void setTable(PivotTable t) {

		thisTable = t;
		
		tempTable = thisTable.copy();
		
		// setup button labels
		titleButton.setText(thisTable.name);
		// The label comes from the working copy; DIRECTION_UNKNOWN and any other value show the
		// word for any, which matches what showEditDirectionAlert stores for that choice.
		switch(tempTable.direction) {
		case DIRECTION_FORWARD:
			directionButton.setText(mContext.getString(R.string.forward));
			break;
		case DIRECTION_REVERSE:
			directionButton.setText(mContext.getString(R.string.reverse));
			break;
		default:
			directionButton.setText(mContext.getString(R.string.any));
			break;
		}
		
		// Hidden first and shown below only for speed-family tables that have a base rate, so
		// moving to another table never leaves an old base rate label visible.
		baseRateButton.setVisibility(INVISIBLE);
		
		switch(thisTable.type) {
		case PIVOT_TABLE_SPEED:
		case PIVOT_TABLE_RATE:
		case PIVOT_TABLE_SPEED_RATE:
		case PIVOT_TABLE_BASE_RATE:
			// All four speed-family types are expected to be SpeedTable instances; the cast relies
			// on that.
			SpeedTable speedTable = (SpeedTable)thisTable;
			
			// hasBaseRate decides both whether the button appears here and whether getEditOptions
			// offers the base rate edit.
			if (speedTable.hasBaseRate) {
				baseRateButton.setVisibility(VISIBLE);
				// DECIMAL FORMATS TO DISPLAY THE BASE RATE 
                DecimalFormat wholeNumber = new DecimalFormat("#,##0");
                DecimalFormat tenthsNumber = new DecimalFormat("#,##0.0");
                DecimalFormat rateNumberFormat = new DecimalFormat("#,##0.00");
                
                //Display base rate
                String baseRateString = rateNumberFormat.format(speedTable.getBaseRate(thisUnit.shouldDisplayMetricUnits() ? measurementSystemType.MEASUREMENT_SYSTEM_METRIC : measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH));
                String units = "\"";
                
				if (thisUnit.shouldDisplayMetricUnits()) {
					// Metric values of 100 or more drop the decimal: 127 shows as 127, 38.1 as
					// 38.1, and 1234.6 as 1,235 because of the grouping pattern.
					if (speedTable.getBaseRate(MEASUREMENT_SYSTEM_METRIC) >= 100) {
						baseRateString = wholeNumber.format(speedTable.getBaseRate(MEASUREMENT_SYSTEM_METRIC));
					} else {
						baseRateString = tenthsNumber.format(speedTable.getBaseRate(MEASUREMENT_SYSTEM_METRIC));
					}
					
					// Metric labels end in the millimetre unit name instead of the double-quote
					// mark.
					units = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(mContext);
				}
				
				// The label reads as the base rate word, a colon, the number and its unit, for
				// example the base rate word followed by ": 1.50" and a double-quote mark.
				baseRateButton.setText(mContext.getString(R.string.base_rate) +": "+baseRateString + units);
			}
			
            break;
		}
		
		// Without a unit the header keeps whatever unit type it had before.
		if (thisUnit != null) {
			headerView.unitType = thisUnit.unitType;
		}
		
		// Only VFD tables supply their own unit string for the header; for other tables the header
		// keeps its previous string.
		if (thisTable instanceof VFDTable) {
			headerView.unitString = ((VFDTable)thisTable).vfdUnitString;
		}
		
		headerView.setType(thisTable.type);
        // The adapter shows the working copy, so any edit to tempTable appears in the list after
        // the next refresh.
        pivotTableAdapter.thisTable = tempTable;
        
        setEditMode(true);
        setButtonVisibility();
	}
	
	/**
	 * Shows the direction controls only when the table permits direction edits, and the increment
	 * controls only for the four speed-family types; each group's button, layout and spacer change
	 * together so no empty gap remains. Reads thisTable, so setTable must have run first.
	 */
	public void setButtonVisibility() {
		if (thisUnit == null) {
			// Only prints a notice; nothing below reads thisUnit, so the method continues either
			// way.
			System.out.println("The unit is null");
		}
		
		LinearLayout directionLayout = (LinearLayout)findViewById(R.id.direction_button_layout);
        View spacer_direction = findViewById(R.id.spacer_view_vertical_direction);
        
		// Direction visibility depends only on the table, whereas editing a direction also needs
		// the unit's directional speed control (see onClick and getEditOptions).
		if (thisTable.canEditDirection() == false) {
			directionButton.setVisibility(GONE);
			directionLayout.setVisibility(GONE);
			spacer_direction.setVisibility(GONE);
		} else {
			directionLayout.setVisibility(VISIBLE);
			directionButton.setVisibility(VISIBLE);
			spacer_direction.setVisibility(VISIBLE);
		}
		
		LinearLayout incrementLayout = (LinearLayout)findViewById(R.id.increment_button_layout);
		View incrementVertTextSpacer = findViewById(R.id.spacer_view_increment_angle);
		
		// The increment controls are hidden first and shown again in the switch, so every other
		// table type leaves them gone.
		incrementButton.setVisibility(GONE);
		incrementVertTextSpacer.setVisibility(GONE);
		incrementLayout.setVisibility(GONE);
		
		switch(thisTable.type) {
			case PIVOT_TABLE_SPEED:
			case PIVOT_TABLE_RATE:
			case PIVOT_TABLE_SPEED_RATE:
			case PIVOT_TABLE_BASE_RATE:
			// Layout, button and spacer are shown together to mirror the hiding above.
			incrementLayout.setVisibility(VISIBLE);
			incrementButton.setVisibility(VISIBLE);
			incrementVertTextSpacer.setVisibility(VISIBLE);
			break;
			}
	}
	
	/**
	 * Builds the labels of the edit actions that apply to the current table and unit, always
	 * starting with edit values and then, where they apply, name, increment, direction and base
	 * rate in that order. Because options drop out, a given index means different actions for
	 * different tables. Example: a speed table that allows renaming, on a unit that is neither
	 * Precision Link nor Tracker SP, has no directional control and no base rate, yields edit
	 * values, edit name, increment speeds.
	 */
	public CharSequence[] getEditOptions() {
		ArrayList<String> editOptions = new ArrayList<String>();
		
		// Tracker SP units may always rename, even when the table itself says its name can't be
		// edited; thisUnit must be non-null here.
		boolean showName = thisTable.canEditName() || thisUnit.isTrackerSP();
		boolean showIncrement = false;
		boolean showDirection = false;
        boolean showBaseRate = false;

		// Only the speed-family types can add increment, direction or base rate options; every
		// other type offers values and possibly name.
		switch(thisTable.type) {
		case PIVOT_TABLE_SPEED:
		case PIVOT_TABLE_RATE:
		case PIVOT_TABLE_SPEED_RATE:
        case PIVOT_TABLE_BASE_RATE:
			// The working copy is cast to read hasBaseRate; the same SpeedTable assumption as in
			// setTable applies.
			SpeedTable table = (SpeedTable)this.tempTable;
			
			// Tracker SP units never get the increment option.
			showIncrement = (thisUnit.unitType != unitTypeNumber.TRACKER_SP_UNIT_TYPE);
			
			// if the unit has directional speed control and the table can be edited, show edit direction
			showDirection = thisUnit.hasDirectionalSpeedControl && thisTable.canEditDirection();
            
            if (table.hasBaseRate) {
                showBaseRate = true;
            }
			
			break;
		}
		
		
		// the list of options always includes edit values
		editOptions.add(EDIT_VALUES_STRING);
		// Name comes second whenever it is offered.
		if (showName) {
			editOptions.add(EDIT_NAME_STRING);
		} 
		
		if (showIncrement) {
			// Precision Link and Tracker SP units word the increment as rates, all other units as
			// speeds.
			if (thisUnit.isPrecisionLink() || thisUnit.isTrackerSP()) {
				editOptions.add(INCREMENT_RATES_STRING);
			} else {
				editOptions.add(INCREMENT_SPEEDS_STRING);
			}
		}
		
		// Direction needs both the unit's directional control and the table's permission.
		if (showDirection) {
			editOptions.add(EDIT_DIRECTION_STRING);
		}
        
        if (showBaseRate) {
            editOptions.add(EDIT_BASE_RATE_STRING);
        }
		
		// Copied into a CharSequence array, the form dialog list APIs take.
		CharSequence[] options = new CharSequence[editOptions.size()];
		
		for (int i=0;i<editOptions.size();i++) {
			options[i] = editOptions.get(i);
		}
		
		return options;
	}
	
	// called when a view is clicked
	public void onClick(View v) {
		// Buttons are matched by identity against the fields cached in initView.
		if (v == titleButton) {
			
			if (!thisTable.canEditName()) {
				return;
			}
			
			showEditNameAlert();
			
		} else if (v == directionButton) {
			
			// Both the unit's directional control and the table's permission are needed, as in
			// getEditOptions.
			if (!(thisUnit.hasDirectionalSpeedControl && thisTable.canEditDirection())) {
				return;
			}
			
			showEditDirectionAlert();
			
		} else if (v == incrementButton) {
			
			// The increment button is only visible for speed-family tables, so the SpeedTable cast
			// inside the dialog holds for taps.
			showIncrementAlert();
			
		} else if (v == angleIndicatorButton) {
			
			((TableEditActivity)mContext).toggleAngleIndicators();
			
		} else if (v == baseRateButton) {
			
			// The base rate button is only visible for speed-family tables with a base rate, so
			// the SpeedTable cast in showBaseRateAlert holds for taps.
			showBaseRateAlert();
		}
	}
	
	// asks how the edited table should be sent or saved
	public void showConfirmationAlert() {
		// Ask the user they want to send the table 
		
		AlertDialog.Builder confirmationAlert = null;
		// Three paths: auxiliary tables get an enable prompt or a send/disable choice; other
		// tables are validated first, then Precision Link and Tracker SP speed tables get a
		// send/save/disable choice and all others a send prompt with an optional save-only button.
		// The two choice dialogs return early, so the final setTitle and setMessage apply only to
		// the enable prompt and the plain send prompt.
		String alertMessage = "", alertTitle = "";

		// Auxiliary tables skip validateTable and assume the unit is a PrecisionLink and the table
		// a SpeedTable.
		if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) {
			confirmationAlert = new AlertDialog.Builder(mContext, R.style.agsense_alert_dialog_style);
			
			PrecisionLink auxUnit = (PrecisionLink)thisUnit;
			
			String positiveButtonText = "Send Table", negativeButtonText = "Don't Send Table";
			boolean alertNotNeeded = false;
			
			// The enable flag checked depends on direction; any direction other than forward,
			// including unknown, is checked against the reverse flag.
			if (thisTable.direction == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
				if (auxUnit.fwdAuxEnabled == false) {
					// The prompt names the unit by its alias and reuses the enable title as the
					// positive button label.
					alertTitle = mContext.getString(R.string.enable_table_title);
					alertMessage = mContext.getString(R.string.enable_fwd_aux_prompt, thisUnit.alias);
					positiveButtonText = mContext.getString(R.string.enable_table_title);
					negativeButtonText = mContext.getString(R.string.dont_enable_table_title);
				} else {
					alertNotNeeded = true;
				}
			} else {
				if (auxUnit.revAuxEnabled == false) {
					alertTitle = mContext.getString(R.string.enable_table_title);
					alertMessage = mContext.getString(R.string.enable_rev_aux_prompt, thisUnit.alias);
					positiveButtonText = mContext.getString(R.string.enable_table_title);
					negativeButtonText = mContext.getString(R.string.dont_enable_table_title);
				} else {
					alertNotNeeded = true;
				}
			}
			
			// When the matching aux table is already enabled, the user chooses between sending and
			// disabling instead of being asked to enable.
			if (alertNotNeeded == true) {
				// show the send/disable alert
				confirmationAlert.setInverseBackgroundForced(true);
				confirmationAlert.setTitle(mContext.getString(R.string.table_editing_options));
				String[] items = new String[] {	mContext.getResources().getString(R.string.send_table_title),
												mContext.getResources().getString(R.string.disable_table_title) };
				// Item 0 starts checked, so pressing the positive button without touching the list
				// sends the table.
				confirmationAlert.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				        // DO NOTHING THIS JUST NEEDS TO EXIST
				    } 
				});
				confirmationAlert.setPositiveButton(mContext.getResources().getString(R.string.send_command_title), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The checked row is read only when the positive button is pressed; a
						// listener on the list is not needed for that.
						int selectedItem = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
						RenraRenApplication application = (RenraRenApplication)mContext.getApplicationContext();
						
						switch (selectedItem) {
							case 0: // send
								// currentTable is set before the task starts so the application
								// already refers to the outgoing working copy when the task runs.
								application.currentTable = tempTable;
								
								// Send and disable differ only in the last argument, true for send
								// and false for disable; each runs on its own new thread so the
								// dialog callback returns at once.
								SendAuxTableTask task = new SendAuxTableTask((PrecisionLink)thisUnit, (SpeedTable)tempTable, true);
								new Thread(task).start();
								
								break;
								
							case 1: // disable
								application.currentTable = tempTable;
								
								SendAuxTableTask task1 = new SendAuxTableTask((PrecisionLink)thisUnit, (SpeedTable)tempTable, false);
								new Thread(task1).start();
								
								break;
						}
					}
				});
				
				// Cancel closes the dialog without sending anything or changing either table.
				confirmationAlert.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						 // DO NOTHING THIS JUST NEEDS TO EXIST
					}
				});
				
				AlertDialog alert = confirmationAlert.create();
				alert.show();
				
				return;
			}
			
			// Reached only when the matching enable flag is off: the positive button makes the
			// same call as the send choice above, with true as the last argument.
			confirmationAlert.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    
                    RenraRenApplication application = (RenraRenApplication)mContext.getApplicationContext();
                    application.currentTable = tempTable;
                    
					SendAuxTableTask task = new SendAuxTableTask((PrecisionLink)thisUnit, (SpeedTable)tempTable, true);
					new Thread(task).start();
                }
            });
            confirmationAlert.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Do nothing
                }
            });
		} else {
			// make sure the table is valid
			if (!thisUnit.validateTable(tempTable)) {
				showInvalidAlert();
				return; // don't attempt to do anything else since the table is invalid
			} else if (thisTable instanceof SpeedTable && (thisUnit.isPrecisionLink() || thisUnit.isTrackerSP())) {
				confirmationAlert = new AlertDialog.Builder(mContext, R.style.agsense_alert_dialog_style);
				
				// show the send/save/disable alert
				confirmationAlert.setInverseBackgroundForced(true);
				// The title names the unit by its alias.
				confirmationAlert.setTitle(mContext.getString(R.string.vri_options_title, thisUnit.alias));
				String[] items = new String[] {	mContext.getResources().getString(R.string.send_table_title),
												mContext.getResources().getString(R.string.save_only_title),
												mContext.getResources().getString(R.string.disable_vri_title) };
				confirmationAlert.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				        // DO NOTHING THIS JUST NEEDS TO EXIST
				    } 
				});
				confirmationAlert.setPositiveButton(mContext.getResources().getString(R.string.send_command_title), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Position 0 sends, 1 saves only, 2 disables, matching the order of items
						// above.
						int selectedItem = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
						RenraRenApplication application = (RenraRenApplication)mContext.getApplicationContext();
						
						switch (selectedItem) {
							case 0: // send
								application.currentTable = tempTable;
								// The adapter is pointed at the working copy and refreshed before
								// the task starts, so the list shows what is being sent.
								pivotTableAdapter.thisTable = tempTable;
								pivotTableAdapter.notifyDataSetChanged();
								
								// The last argument false marks a normal send; the save choice
								// below passes true.
								SendTableTask task = new SendTableTask(thisUnit, tempTable, false);
								new Thread(task).start();
								
								break;
								
							case 1: // Save
								// The save choice differs from send only in setting saveOnly and
								// passing true as the task's last argument.
								saveOnly = true;
								application.currentTable = tempTable;
								pivotTableAdapter.thisTable = tempTable;
								pivotTableAdapter.notifyDataSetChanged();
								
								SendTableTask task1 = new SendTableTask(thisUnit, tempTable, true);
								new Thread(task1).start();
								
								break;
								
							case 2: // Disable
								// A Precision Link disable needs only the unit, a Tracker SP
								// disable also passes the working table; any other unit type
								// starts no task.
								if (thisUnit.isPrecisionLink()) {
									SendDisableVRITableTask task2 = new SendDisableVRITableTask((PrecisionLink)thisUnit);
									new Thread(task2).start();
								} else if (thisUnit.isTrackerSP()) {
									SendDisableVRITableTask task2 = new SendDisableVRITableTask((TrackerSP)thisUnit, (SpeedTable)tempTable);
									new Thread(task2).start();

								}
								break;
						}
					}
				});
				
				confirmationAlert.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						 // DO NOTHING THIS JUST NEEDS TO EXIST
					}
				});
				
				AlertDialog alert = confirmationAlert.create();
				alert.show();
				
				return; // don't present any of the following alerts. the above alert is the only one to be shown
			}
            
			// Plain send prompt for every other unit and table; its title is the send word
			// followed by the working table's name.
			confirmationAlert = new AlertDialog.Builder(mContext, R.style.agsense_alert_dialog_style);
			alertTitle = mContext.getResources().getString(R.string.send) +" "+tempTable.name;
			alertMessage = mContext.getString(R.string.send_table_prompt, tempTable.name, thisUnit.alias);
			
			// Positive and negative labels are the send and don't send strings, used by both
			// buttons below.
			String positiveButtonText = mContext.getString(R.string.send);
			String negativeButtonText = mContext.getString(R.string.dont_send);
			            
            // Same sequence as the choice dialog's send: set currentTable, refresh the adapter,
            // then start a send task with false.
            confirmationAlert.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    
                    RenraRenApplication application = (RenraRenApplication)mContext.getApplicationContext();
                    application.currentTable = tempTable;
                    
                    pivotTableAdapter.thisTable = tempTable;
			        pivotTableAdapter.notifyDataSetChanged();
                    
                    SendTableTask task = new SendTableTask(thisUnit, tempTable, false);
                    new Thread(task).start();
                }
            });

            confirmationAlert.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Do nothing
                }
            });
            
			// Save only is offered when the table has more than 20 entries, is an endgun table on
			// an Icon Link, is an aux relay table, or is a speed table on a Field Commander, and
			// in each case only when it is not the unit's active table of its type. Example: a
			// 24-entry table that is already active gets only send and don't send.
			if ((thisTable.numEntries > 20 || (thisTable instanceof EndgunTable && thisUnit.isIconLink()) || thisTable instanceof AuxRelayTable || (thisTable instanceof SpeedTable && thisUnit.isFieldCommander())) && !tableIsActive()) {

                confirmationAlert.setNeutralButton(mContext.getString(R.string.save_only_title), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

						saveOnly = true;
                        
                        RenraRenApplication application = (RenraRenApplication)mContext.getApplicationContext();
                        application.currentTable = tempTable;
                   
						pivotTableAdapter.thisTable = tempTable;
			        	pivotTableAdapter.notifyDataSetChanged();
                        
						// As in the choice dialog, saving is the send task with true as its last
						// argument after saveOnly is set.
						SendTableTask task = new SendTableTask(thisUnit, tempTable, true);
						new Thread(task).start();
                    }
                });
			}
		}
		confirmationAlert.setTitle(alertTitle);
		confirmationAlert.setMessage(alertMessage);
		
		AlertDialog alert = confirmationAlert.create();
		alert.show();
	}

	//called when the increment button is pressed
	public void showIncrementAlert() {
		// Asks for a signed whole percentage, clamps it to -100..100, snaps it to a multiple of 5
		// and applies it to the working copy through thisUnit.incrementTableByValue.
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext, R.style.agsense_alert_dialog_style);
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		final View dialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
			// The title uses rate wording only for rate tables, while the message below uses it
			// for rate and base rate tables alike.
			if (tempTable.type == pivotTableType.PIVOT_TABLE_RATE) {
				alert.setTitle(INCREMENT_RATES_STRING);
			} else {
				alert.setTitle(INCREMENT_SPEEDS_STRING);
			}
			
			// The one-input layout's fields are found by their ids as they stand; the same layout
			// serves the name and base rate dialogs.
			TextView messageText = (TextView)dialogView.findViewById(R.id.pressureLabel);
			TextView title = (TextView)dialogView.findViewById(R.id.textView10);
			final EditText inputText = (EditText)dialogView.findViewById(R.id.editText1);
			TextView text = (TextView)dialogView.findViewById(R.id.textVie12);
			
			if ((tempTable.type == pivotTableType.PIVOT_TABLE_RATE) || (tempTable.type == pivotTableType.PIVOT_TABLE_BASE_RATE)) {
                messageText.setText(mContext.getString(R.string.increment_rate_message));
                title.setText(mContext.getString(R.string.increment_rate_label));
            } else {
                messageText.setText(mContext.getString(R.string.increment_speed_message));
                title.setText(mContext.getString(R.string.increment_speed_label));
            }
            
			// The hint doubles as the default: an empty field parses "5%" as 5, because
			// NumberFormat.parse stops at the first character it can't use.
			inputText.setHint("5%");
			text.setText(mContext.getString(R.string.increment_prompt));

			// Signed integer keyboard, so negative increments can be typed.
			inputText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED);

			alert.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					double inputValue = 0;

					if (inputText.getText().toString() != null && !(inputText.getText().toString().equals(""))) {
						try {
							// A parse failure leaves inputValue at 0, which survives clamping and
							// snapping as 0.
							inputValue = NumberFormat.getInstance().parse(inputText.getText().toString()).doubleValue();
						} 
						catch (ParseException e) {
							// Here we know error entered
						}

					} else {
						try {
							// Reached only when the field is empty; the hint set above always
							// parses to 5.
							inputValue = NumberFormat.getInstance().parse(inputText.getHint().toString()).doubleValue();
						} 
						catch (ParseException e) {
							// Here we know error entered
						}
					}

					// Enforce min and max values for the increment
					inputValue = Math.max(inputValue, -100.0f);
					inputValue = Math.min(inputValue, 100.0f);


					//for the speed tables, only allow values in 5% increments
					inputValue = Math.round(inputValue / 5);
					// Dividing by 5, rounding and multiplying back snaps to the nearest multiple
					// of 5: 12 becomes 2.4, rounds to 2 and ends as 10; 13 ends as 15; -12.5
					// becomes -2.5, which Math.round takes to -2, giving -10.
					inputValue *= 5;

					// The increment button is only shown for speed-family types, so this cast
					// holds for taps from it.
					SpeedTable theTable = (SpeedTable)tempTable;

					// Only the working copy changes; edit mode, the edit broadcast and the list
					// refresh follow so listeners and the list see the result.
					thisUnit.incrementTableByValue(theTable, inputValue);
					setEditMode(true);
					sendTableEditedBroadcast();
					pivotTableAdapter.notifyDataSetChanged();
				}

			});

			alert.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// DO NOTHING
				}
			});
			alert.setView(dialogView);

			AlertDialog a = alert.create();
			a.show();
	}

	//called when the direction button is pressed
	public void showEditDirectionAlert() {
		// Offers any, reverse and forward with the current direction preselected; OK writes the
		// choice into the working copy and relabels the direction button. No edit broadcast is
		// sent here, so within this class the new direction reaches the application only with a
		// later edit broadcast or a send.
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext, R.style.agsense_alert_dialog_style);
		alert.setTitle(mContext.getResources().getString(R.string.edit_table_direction_title));
		
		
		// The order here fixes the index mapping used below: 0 any, 1 reverse, 2 forward.
		CharSequence[] options = new CharSequence[3];
		options[0] = mContext.getString(R.string.any);
		options[1] = mContext.getString(R.string.reverse);
		options[2] = mContext.getString(R.string.forward);
		
		
		// Defaults to 0 so that unknown or any other direction preselects any.
		int checkedItem = 0;
		switch(tempTable.direction) {
		case DIRECTION_FORWARD:
			checkedItem = 2;
			break;
		case DIRECTION_REVERSE:
			checkedItem =1;
			break;
		default:
			// DO NOTHING THIS IS ALREADY SET TO ANY
			break;
		}
		
		// Preselecting checkedItem means OK without a new choice keeps the current direction.
		alert.setSingleChoiceItems(options, checkedItem, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		        // DO NOTHING THIS JUST NEEDS TO EXIST
		    }
		});

		alert.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Read from the dialog's list when OK is pressed, using the same index mapping as
				// the options array.
				int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
				
				switch (selectedPosition) {
				case 0:
					// directionStatus doesn't have an item for "any", so unknown is used
					tempTable.direction = RenraRenApplication.directionStatus.DIRECTION_UNKNOWN;
					directionButton.setText(mContext.getResources().getString(R.string.any));
					break;
				case 1:
					tempTable.direction = RenraRenApplication.directionStatus.DIRECTION_REVERSE;
					directionButton.setText(mContext.getResources().getString(R.string.reverse));
					break;
				case 2:
					tempTable.direction = RenraRenApplication.directionStatus.DIRECTION_FORWARD;
					directionButton.setText(mContext.getResources().getString(R.string.forward));
					break;
				}
			}
		});
		
		alert.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// DO NOTHING
			}
		});

		AlertDialog a = alert.create();
		a.show();
	}

	//called when the title button is pressed
	public void showEditNameAlert() {
		// Renames at once: OK stores the name in the working copy and on the title button, and
		// starts a task that sends a copy of the original table carrying only the new name, so
		// other unsent edits in the working copy travel separately.
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext, R.style.agsense_alert_dialog_style);
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		final View dialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
		
		alert.setTitle(mContext.getResources().getString(R.string.edit_table_name_title));
		
		// Same one-input layout as the increment dialog, relabelled for a name.
		TextView messageText = (TextView)dialogView.findViewById(R.id.pressureLabel);
		TextView title = (TextView)dialogView.findViewById(R.id.textView10);
		final EditText inputText = (EditText)dialogView.findViewById(R.id.editText1);
		TextView text = (TextView)dialogView.findViewById(R.id.textVie12);
		messageText.setText(mContext.getString(R.string.edit_table_name_message));
		title.setText(mContext.getString(R.string.table_name_title));
		// The hint shows the current name, and an empty field keeps it.
		inputText.setHint(tempTable.name);
		text.setText("");
		
		// Plain text without suggestions so the keyboard doesn't alter the typed name.
		inputText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		alert.setPositiveButton(mContext.getString(R.string.save), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String value = "";

				// Empty text falls back to the hint, so pressing save with an untouched field
				// resends the current name.
				if (inputText.getText().toString() != null && !(inputText.getText().toString().equals(""))) {
					value = (inputText.getText().toString());
				} else {
					value = (inputText.getHint().toString());
				}

				//names must be no longer than 32 characters
				if (value.length() > 32) {
					// Longer input keeps only its first 32 characters; a 40-character name loses
					// its last 8.
					value = value.substring(0, 32);
				}

				// The working copy gets the name too, so a later send or edit broadcast carries
				// it.
				tempTable.name = value;
				titleButton.setText(value);

				//send a copy of the current table with the new name to the unit
				PivotTable newTable = thisTable.copy();
				newTable.name = value;
				
				// The rename runs on its own thread; thisTable itself keeps its old name.
				SendTableNameTask task = new SendTableNameTask(thisUnit, newTable);
				new Thread(task).start();
			}
		});
		alert.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// DO NOTHING
			}
		});
		
		alert.setView(dialogView);

		AlertDialog a = alert.create();
		a.show();
	}
	
	// show the base rate alert
    public void showBaseRateAlert() {
        // Reads a new base rate in the unit's display system, converts millimetres to inches when
        // metric, hands it to thisUnit.updateBaseRateForTable for the working copy, then relabels
        // the base rate button with the same formatting setTable uses.
        SpeedTable theTable = (SpeedTable)tempTable;
		DecimalFormat wholeNumber = new DecimalFormat("#,##0");
		DecimalFormat tenthsNumber = new DecimalFormat("#,##0.0");
		DecimalFormat rateNumberFormat = new DecimalFormat("#,##0.00");

		AlertDialog.Builder alert = new AlertDialog.Builder(mContext, R.style.agsense_alert_dialog_style);
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		final View dialogView = inflater.inflate(R.layout.dialog_one_text_input, null);

		alert.setTitle(mContext.getResources().getString(R.string.edit_base_rate_title));

		TextView messageText = (TextView)dialogView.findViewById(R.id.pressureLabel);
		TextView title = (TextView)dialogView.findViewById(R.id.textView10);
		final EditText inputText = (EditText)dialogView.findViewById(R.id.editText1);
		TextView text = (TextView)dialogView.findViewById(R.id.textVie12);
		messageText.setText(mContext.getString(R.string.edit_base_rate_message));
		title.setText(mContext.getResources().getString(R.string.base_rate));
		
		
		// The hint shows the current rate: metric as whole or tenths of a millimetre depending on
		// whether it reaches 100, English as hundredths.
		if (thisUnit.shouldDisplayMetricUnits()) {
			if (theTable.getBaseRate(MEASUREMENT_SYSTEM_METRIC) >= 100) {
				inputText.setHint(wholeNumber.format(theTable.getBaseRate(MEASUREMENT_SYSTEM_METRIC)));
			} else {
				inputText.setHint(tenthsNumber.format(theTable.getBaseRate(MEASUREMENT_SYSTEM_METRIC)));
			}
		} else {		
			inputText.setHint(rateNumberFormat.format(theTable.getBaseRate(MEASUREMENT_SYSTEM_ENGLISH)));
		}
		
		text.setText("");

		// Decimal keyboard without a sign, since base rates are entered as positive values.
		inputText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);

		alert.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				double inputValue = 0;

				// Unlike the other dialogs, an empty field is not replaced by the hint; the value
				// stays 0.
				if (inputText.getText().toString() != null && !(inputText.getText().toString().equals(""))) {
					try {
						inputValue = NumberFormat.getInstance().parse(inputText.getText().toString()).doubleValue();
					} 
					catch (ParseException e) {
						// Here we know error entered
					}

				}

				
				// Zero, empty input and unparseable text all skip the update, so a base rate of 0
				// can't be set through this dialog.
				if (inputValue != 0) {
					SpeedTable theTable = (SpeedTable)tempTable;
					
					double newBaseRate = inputValue;
					if (thisUnit.shouldDisplayMetricUnits()) {
						// Entered millimetres become inches before the update, so the table always
						// receives an inch value from this dialog.
						newBaseRate = RenraRenApplication.convertValue(inputValue, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER, englishUnitType.ENGLISH_UNIT_INCH);
					}
					
					// The unit applies the new base rate to the working copy; the refresh and
					// broadcast afterwards make the change visible.
					thisUnit.updateBaseRateForTable(theTable, newBaseRate);
					setEditMode(true);
					sendTableEditedBroadcast();
					pivotTableAdapter.notifyDataSetChanged();
					
					// DECIMAL FORMATS TO DISPLAY THE BASE RATE 
	                DecimalFormat wholeNumber = new DecimalFormat("#,##0");
	                DecimalFormat tenthsNumber = new DecimalFormat("#,##0.0");
	                DecimalFormat rateNumberFormat = new DecimalFormat("#,##0.00");
	                
	                //Display base rate
	                String baseRateString = rateNumberFormat.format(theTable.getBaseRate(thisUnit.shouldDisplayMetricUnits() ? measurementSystemType.MEASUREMENT_SYSTEM_METRIC : measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH));
	                String units = "\"";
	                
					if (thisUnit.shouldDisplayMetricUnits()) {
						if (theTable.getBaseRate(MEASUREMENT_SYSTEM_METRIC) >= 100) {
							baseRateString = wholeNumber.format(theTable.getBaseRate(MEASUREMENT_SYSTEM_METRIC));
						} else {
							baseRateString = tenthsNumber.format(theTable.getBaseRate(MEASUREMENT_SYSTEM_METRIC));
						}
						
						units = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(mContext);
					}
					
					// Relabels the button with the rate read back from the table rather than the
					// typed text, so it shows what the unit stored.
					baseRateButton.setText(mContext.getString(R.string.base_rate) +": "+baseRateString + units);
					
				}
			}

		});

		alert.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// DO NOTHING
			}
		});
		
		alert.setView(dialogView);

		AlertDialog a = alert.create();
		a.show();
    }
	
	//called when an entry in the flat speed table is pressed
	public void showFlatRateAlert() {
		// Edits only the first entry of the flat table, whichever row was tapped: speed and rate
		// for speed+rate tables, speed alone for every other type. Values go straight into the
		// working copy without validateInputs, so no angle or range checks run on OK, although the
		// focus listeners clamp and reformat fields as they lose focus.
		SpeedTable theTable = (SpeedTable)tempTable;
		
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext, R.style.agsense_alert_dialog_style);

		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);

		alert.setTitle(mContext.getString(R.string.edit_flat_rate_title));

		// Only speed+rate tables need a second field for the rate.
		if (theTable.type == pivotTableType.PIVOT_TABLE_SPEED_RATE) {
			final View dialogView = inflater.inflate(R.layout.dialog_two_text_inputs, null);

			TextView header = (TextView)dialogView.findViewById(R.id.pressureLabel);
			TextView label1 = (TextView)dialogView.findViewById(R.id.textView10);
			final EditText input1 = (EditText)dialogView.findViewById(R.id.editText1);
			TextView label2 = (TextView)dialogView.findViewById(R.id.endgunLabel);
			final EditText input2 = (EditText)dialogView.findViewById(R.id.editText2);
			TextView footer = (TextView)dialogView.findViewById(R.id.textVie12);

			header.setText(mContext.getString(R.string.edit_flat_rate_message));
			label1.setText(mContext.getResources().getString(R.string.speed) + ":");
			// The speed is prefilled as text ending in a percent sign; whole-number tables show
			// the raw double through String.valueOf, so 50 appears as "50.0%".
			if (theTable.hasFractionalSpeeds) {
				input1.setText((new DecimalFormat("#,##0.0")).format(theTable.speeds[0]) +"%");
			} else {
				input1.setText(String.valueOf(theTable.speeds[0])+"%");
			}
			

			label2.setText(mContext.getResources().getString(R.string.rate)+":");
			
			// DECIMAL FORMATS FOR ROUNDING
			DecimalFormat wholeNumber = new DecimalFormat("#,##0");
			DecimalFormat tenthsNumber = new DecimalFormat("#,##0.0");
			DecimalFormat hundredthsNumber = new DecimalFormat("#,##0.00");
			
			// SET UP THE RATE
			String min_rate_text = hundredthsNumber.format(theTable.rates[0]);
			String units = "\"";
			if (thisUnit.shouldDisplayMetricUnits()) {
				double minRateValue = RenraRenApplication.convertValue(theTable.rates[0], englishUnitType.ENGLISH_UNIT_INCH, metricUnitType.METRIC_UNIT_MILLIMETER);
				if (minRateValue >= 100) {
					min_rate_text = wholeNumber.format(minRateValue);
				} else {
					min_rate_text = tenthsNumber.format(minRateValue);
				}
				units = metricUnitType.METRIC_UNIT_MILLIMETER.toString(mContext);
			}
			
			input2.setHint(min_rate_text +units);
			footer.setText("");
			
			// UPDATE THE RATE WHEN THE USER DEFOCUSES THE SPEED FIELD
			input1.setOnFocusChangeListener(new OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus == false && !input1.getText().toString().isEmpty()) {
						validateSpeedRateFields(input1, input2, false);
					}
				}
			});
			
			// UPDATE THE SPEED WHEN THE USER DEFOCUSES THE RATE FIELD
			input2.setOnFocusChangeListener(new OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus == false && !input2.getText().toString().isEmpty()) {
						validateSpeedRateFields(input1, input2, true);
					}
				}
			});

			// Decimal keyboards without a sign for both fields.
			input1.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
			input2.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);

			alert.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					double speedValue, rateValue;

					// The prefilled speed text ends in a percent sign, where NumberFormat stops,
					// so an untouched field parses to its number.
					if (input1.getText().toString() != null && !(input1.getText().toString().equals(""))) {
						try {
							speedValue = NumberFormat.getInstance().parse(input1.getText().toString()).doubleValue();
						} 
						catch (ParseException e) {
							// Here we know error entered
							speedValue = 0;
						}
					} else {
						try {
							speedValue = NumberFormat.getInstance().parse(input1.getHint().toString()).doubleValue();
						} 
						catch (ParseException e) {
							// Here we know error entered
							speedValue = 0;
						}
					} 

					// The rate field starts empty, so an untouched rate falls back to its hint,
					// whose unit suffix parsing ignores.
					if (input2.getText().toString() != null && !(input2.getText().toString().equals(""))) {
						try {
							rateValue = NumberFormat.getInstance().parse(input2.getText().toString()).doubleValue();
						} 
						catch (ParseException e) {
							// Here we know error entered
							rateValue = 0;
						}
					} else {
						try {
							rateValue = NumberFormat.getInstance().parse(input2.getHint().toString()).doubleValue();
						} 
						catch (ParseException e) {
							// Here we know error entered
							rateValue = 0;
						}
					}

					// The rate is converted to inches before storage, matching the rest of the
					// table.
					if (thisUnit.shouldDisplayMetricUnits()) {
						rateValue = RenraRenApplication.convertValue(rateValue, metricUnitType.METRIC_UNIT_MILLIMETER, englishUnitType.ENGLISH_UNIT_INCH);
					}
           			
					SpeedTable theTable = (SpeedTable)tempTable;
					// Only index 0 is written; the other entries of the flat table stay as they
					// were.
					theTable.speeds[0] = speedValue;
					theTable.rates[0] = rateValue;

					sendTableEditedBroadcast();
					setEditMode(true);
					pivotTableAdapter.notifyDataSetChanged();
				}

			});

			alert.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// DO NOTHING
				}
			});
			
			alert.setView(dialogView);

			AlertDialog a = alert.create();
			a.show();
		} else {
			// Speed-only variant for every type other than speed+rate.
			final View dialogView = inflater.inflate(R.layout.dialog_one_text_input, null);

			TextView header = (TextView)dialogView.findViewById(R.id.pressureLabel);
			TextView label1 = (TextView)dialogView.findViewById(R.id.textView10);
			final EditText input1 = (EditText)dialogView.findViewById(R.id.editText1);
			TextView footer = (TextView)dialogView.findViewById(R.id.textVie12);

			// Same prefill rule for the speed as in the speed+rate branch.
			header.setText(mContext.getString(R.string.edit_flat_speed_message));
			label1.setText(mContext.getResources().getString(R.string.speed) + ":");
			if (theTable.hasFractionalSpeeds) {
				input1.setText((new DecimalFormat("#,##0.0")).format(theTable.speeds[0]) +"%");
			} else {
				input1.setText(String.valueOf(theTable.speeds[0])+"%");
			}
			footer.setText("");

			// Leaving the field clamps the speed to 0..100 and rewrites it in the table's
			// precision.
			input1.setOnFocusChangeListener(new OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus == false && !input1.getText().toString().isEmpty()) {
						validateSpeedRateFields(input1, null, false);
					}
				}
			});

			input1.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);

			alert.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					double inputValue;

					if (input1.getText().toString() != null && !(input1.getText().toString().equals(""))) {
						try {
							inputValue = NumberFormat.getInstance().parse(input1.getText().toString()).doubleValue();
						} 
						catch (ParseException e) {
							// Here we know error entered
							inputValue = 0;
						}
					} else {
						try {
							inputValue = NumberFormat.getInstance().parse(input1.getHint().toString()).doubleValue();
						} 
						catch (ParseException e) {
							// Here we know error entered
							inputValue = 0;
						}
					}

					SpeedTable theTable = (SpeedTable)tempTable;
					// The rate at index 0 is left as it was; only the speed changes.
					theTable.speeds[0] = inputValue;

					sendTableEditedBroadcast();
					setEditMode(true);
					pivotTableAdapter.notifyDataSetChanged();
				}

			});

			alert.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// DO NOTHING
				}
			});

			alert.setView(dialogView);

			AlertDialog a = alert.create();
			a.show();
		}
	}
	
	public void showCancelEditsAlert() {
		// On yes, discards every edit by recopying thisTable, announces the restored table and
		// calls setTable with that copy. setTable makes the copy the new thisTable, takes another
		// copy as tempTable and ends with setEditMode(true), so the view is in edit mode again
		// when the handler returns.
		AlertDialog.Builder cancelEditsAlert = new AlertDialog.Builder(mContext, R.style.agsense_alert_dialog_style);

		cancelEditsAlert.setTitle(mContext.getString(R.string.cancel_edits_title));
		cancelEditsAlert.setMessage(mContext.getString(R.string.cancel_edits_message));

		cancelEditsAlert.setPositiveButton(mContext.getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The new copy replaces the working table before the broadcast, so listeners
				// receive the unedited values.
				tempTable = thisTable.copy();

				sendTableEditedBroadcast();
				setEditMode(false);
				setTable(tempTable);
				pivotTableAdapter.notifyDataSetChanged();
			}
		});

		cancelEditsAlert.setNegativeButton(mContext.getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// do nothing
			}
		});
		AlertDialog a = cancelEditsAlert.create();
		a.show();
	}
	
	public void showTextInputAlert(final int position) {
		// Opens the editor for one row, choosing the layout by table type: begin and end for
		// endgun and aux relay tables; begin, end and speed or rate for speed, rate and auxiliary
		// tables; begin, end, speed or base change, and rate for speed+rate and base rate tables.
		// Each field's hint holds the current value and an untouched field falls back to it. Other
		// table types return without a dialog, and OK hands the parsed numbers to validateInputs,
		// which stores them only if they pass.
		Log.d("PivotTableView", "showTextInputAlert");
		
		// Read once here and reused for every hint below.
		boolean displayMetric = thisUnit.shouldDisplayMetricUnits();

		AlertDialog.Builder alert = new AlertDialog.Builder(mContext, R.style.agsense_alert_dialog_style);
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);

		// The title numbers rows from 1, so position 0 is shown as row 1.
		alert.setTitle(mContext.getString(R.string.edit_table_row_title) + " "+(position+1));
		
		DecimalFormat wholeNumber = new DecimalFormat("#,##0");
		DecimalFormat tenthsNumber = new DecimalFormat("#,##0.0");
		DecimalFormat hundredthsNumber = new DecimalFormat("#,##0.00");

		View dialogView;

		switch(thisTable.type) {
		case PIVOT_TABLE_ENDGUN:
		case PIVOT_TABLE_ENDGUN_2:
		case PIVOT_TABLE_ENDGUN_3:
		case PIVOT_TABLE_ENDGUN_4:
		case PIVOT_TABLE_AUX_RELAY_1:
		case PIVOT_TABLE_AUX_RELAY_2:
			// Two-input layout; its header and footer are hidden so only the begin and end fields
			// remain.
			dialogView = inflater.inflate(R.layout.dialog_two_text_inputs, null);
			
			TextView header = (TextView)dialogView.findViewById(R.id.pressureLabel);
			TextView label1 = (TextView)dialogView.findViewById(R.id.textView10);
			final EditText input1 = (EditText)dialogView.findViewById(R.id.editText1);
			TextView label2 = (TextView)dialogView.findViewById(R.id.endgunLabel);
			final EditText input2 = (EditText)dialogView.findViewById(R.id.editText2);
			TextView footer = (TextView)dialogView.findViewById(R.id.textVie12);
			
			header.setVisibility(GONE);
			footer.setVisibility(GONE);
			label1.setText(mContext.getString(R.string.begin_angle_title)+":");
			label2.setText(mContext.getString(R.string.end_angle_title)+":");
			input1.setText("");
			input2.setText("");
			
			// Circle units show begin and end as angles with a degree sign; other units show
			// distances in feet, converted to metres when metric, in whole numbers.
			if (thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
				if (thisTable.hasFractionalAngles) {
					// Fractional-angle tables show tenths, others whole degrees: 45.3 appears as
					// 45.3° or 45°.
					input1.setHint(tenthsNumber.format(tempTable.starts[position])+"\u00B0");
					input2.setHint(tenthsNumber.format(tempTable.stops[position])+"\u00B0");
				} else {
					input1.setHint(wholeNumber.format(tempTable.starts[position])+"\u00B0"); 
					input2.setHint(wholeNumber.format(tempTable.stops[position])+"\u00B0");
				}
			} else {
				// Start and stop are stored in feet and converted only for the hints.
				String units = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(mContext);
				double startValue = tempTable.starts[position];
				double stopValue = tempTable.stops[position];
				
				if (displayMetric) {
					units = RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(mContext);
					startValue = RenraRenApplication.convertValue(startValue, englishUnitType.ENGLISH_UNIT_FEET, metricUnitType.METRIC_UNIT_METER);
					stopValue = RenraRenApplication.convertValue(stopValue, englishUnitType.ENGLISH_UNIT_FEET, metricUnitType.METRIC_UNIT_METER);
				}
				
				input1.setHint(wholeNumber.format(startValue)+units);
				input2.setHint(wholeNumber.format(stopValue)+units);
			}
                
			// Decimal keyboards without a sign; negative positions are rejected later by
			// validateInputs anyway.
			input1.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
			input2.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
                
			alert.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					double starts, stops;

					if (input1.getText().toString() != null && !(input1.getText().toString().equals(""))) {
						try {
							starts = (NumberFormat.getInstance().parse(input1.getText().toString())).doubleValue();
						} 
						catch (ParseException e) {
							// Here we know error entered
							starts = 0;
						}
					} else {
						try {
							// The hint carries a unit suffix such as the degree sign; parsing
							// stops there, so the bare number is recovered.
							starts = (NumberFormat.getInstance().parse(input1.getHint().toString())).doubleValue();
						} 
						catch (ParseException e) {
							// Here we know error entered
							starts = 0;
						}
					}

					if (input2.getText().toString() != null && !(input2.getText().toString().equals(""))) {
						try {
							stops = (NumberFormat.getInstance().parse(input2.getText().toString())).doubleValue();
						} 
						catch (ParseException e) {
							// Here we know error entered
							stops = 0;
						}
					} else {
						try {
							stops = (NumberFormat.getInstance().parse(input2.getHint().toString())).doubleValue();
						} 
						catch (ParseException e) {
							// Here we know error entered
							stops = 0;
						}
					}
					
					// Endgun and aux relay rows carry no speed or rate, so zeros are passed and
					// validateInputs' type switch does nothing further for these types.
					validateInputs(position, starts, stops, 0.0f, 0.0f);
				}
               
			});
			break;

		case PIVOT_TABLE_SPEED:
		case PIVOT_TABLE_RATE:
		case PIVOT_TABLE_AUXILIARY:
			// Three-input layout: begin, end and one speed or rate field.
			final View dialogView1 = inflater.inflate(R.layout.dialog_three_text_inputs, null);
			dialogView = dialogView1;
			
			// Speed, rate and auxiliary tables are expected to be SpeedTable instances.
			SpeedTable theTable4 = (SpeedTable)tempTable;
			
			TextView header1 = (TextView)dialogView1.findViewById(R.id.dialogTitleLabel);
			TextView label3 = (TextView)dialogView1.findViewById(R.id.input0Label);
			final EditText input3 = (EditText)dialogView1.findViewById(R.id.input0);
			TextView label4 = (TextView)dialogView1.findViewById(R.id.input1Label);
			final EditText input4 = (EditText)dialogView1.findViewById(R.id.input1);
			TextView label5 = (TextView)dialogView1.findViewById(R.id.input2Label);
			final EditText input5 = (EditText)dialogView1.findViewById(R.id.input2);
			TextView footer1 = (TextView)dialogView1.findViewById(R.id.textVie12);
			
			// Header and footer are hidden so the dialog shows only the three labelled fields.
			header1.setVisibility(GONE);
			footer1.setVisibility(GONE);
			label3.setText(mContext.getString(R.string.begin_angle_title)+":");
			label4.setText(mContext.getString(R.string.end_angle_title)+":");
			input3.setText("");
			input4.setText("");
			
			if (thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
				if (thisTable.hasFractionalAngles) {
					input3.setHint(tenthsNumber.format(tempTable.starts[position])+"\u00B0");
					input4.setHint(tenthsNumber.format(tempTable.stops[position])+"\u00B0");
				} else {
					input3.setHint(wholeNumber.format(tempTable.starts[position])+"\u00B0"); 
					input4.setHint(wholeNumber.format(tempTable.stops[position])+"\u00B0");
				}
				
			} else {
				String units = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(mContext);
				double startValue = tempTable.starts[position];
				double stopValue = tempTable.stops[position];
				
				if (displayMetric) {
					units = RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(mContext);
					startValue = RenraRenApplication.convertValue(startValue, englishUnitType.ENGLISH_UNIT_FEET, metricUnitType.METRIC_UNIT_METER);
					stopValue = RenraRenApplication.convertValue(stopValue, englishUnitType.ENGLISH_UNIT_FEET, metricUnitType.METRIC_UNIT_METER);
				}
				
				input3.setHint(wholeNumber.format(startValue)+units);
				input4.setHint(wholeNumber.format(stopValue)+units);
			}

			// The third field holds speed for speed tables, shown without a percent sign, and rate
			// for rate and auxiliary tables.
			if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED) {
				label5.setText(mContext.getResources().getString(R.string.speed)+":");
				input5.setText("");
				if (theTable4.hasFractionalSpeeds) {
					input5.setHint(tenthsNumber.format(theTable4.speeds[position]));
				} else {
					input5.setHint(wholeNumber.format(theTable4.speeds[position]));
				}
			} else {
                label5.setText(mContext.getResources().getString(R.string.rate)+":");
				input5.setText("");
				double value = theTable4.rates[position];
				// The English hint is set first and replaced with millimetres when metric, whole
				// if 100 or more and tenths otherwise.
				input5.setHint(hundredthsNumber.format(value)+"\"");
				if (displayMetric) {
					double rateValue = RenraRenApplication.convertValue(value, englishUnitType.ENGLISH_UNIT_INCH, metricUnitType.METRIC_UNIT_MILLIMETER);
					String min_rate_text = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(mContext);

					if (rateValue >= 100) {
						input5.setHint(wholeNumber.format(rateValue)+ min_rate_text);
					} else {
						input5.setHint(tenthsNumber.format(rateValue)+ min_rate_text);
					}
				}
			}
			
			// Leaving the third field clamps a speed to 0..100, or rounds a rate on Precision Link
			// units, and rewrites the field.
			input5.setOnFocusChangeListener(new OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus == false && !input5.getText().toString().isEmpty()) {
						if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED) {
							validateSpeedRateFields(input5, null, false);
						} else {
							validateSpeedRateFields(null, input5, false);
						}
					}
				}
			});

			input3.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
			input4.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
			input5.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);

			alert.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					double inputValue1;
					double inputValue2;
					// Defaults to 0 so a failed parse below leaves a defined value.
					double inputValue3 = 0.0f;
                    
					if (input3.getText().toString() != null && !(input3.getText().toString().equals(""))) {
						try {
							inputValue1 = NumberFormat.getInstance().parse(input3.getText().toString()).doubleValue();
						} 
						catch (ParseException e) {
							// Here we know error entered
							inputValue1 = 0;
						}
					} else {
						try {
							inputValue1 = NumberFormat.getInstance().parse(input3.getHint().toString()).doubleValue();
						} 
						catch (ParseException e) {
							// Here we know error entered
							inputValue1 = 0;
						}
					}

					if (input4.getText().toString() != null && !(input4.getText().toString().equals(""))) {
						try {
							inputValue2 = NumberFormat.getInstance().parse(input4.getText().toString()).doubleValue();
						} 
						catch (ParseException e) {
							// Here we know error entered
							inputValue2 = 0;
						}
					} else {
						try {
							inputValue2 = NumberFormat.getInstance().parse(input4.getHint().toString()).doubleValue();
						} 
						catch (ParseException e) {
							// Here we know error entered
							inputValue2 = 0;
						}
					}

					// Before reading, the third field is normalised through
					// validateSpeedRateFields: a speed is clamped to 0..100, a rate rounded on
					// Precision Link units. Example: 120 typed into a speed field becomes 100
					// before it is parsed.
					if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED ) {
						validateSpeedRateFields(input5, null, false);
					} else {
						validateSpeedRateFields(null, input5, true);
					}

					// Reads the field after normalisation, so the value passed on is the clamped
					// or rounded one.
					if (input5.getText().toString() != null && !(input5.getText().toString().equals(""))) {
						try {
							inputValue3 = NumberFormat.getInstance().parse(input5.getText().toString()).doubleValue();
						} 
						catch (ParseException e) {
							// Here we know error entered
							inputValue3 = 0;
						}
					} else {
						try {
							inputValue3 = NumberFormat.getInstance().parse(input5.getHint().toString()).doubleValue();
						} 
						catch (ParseException e) {
							// Here we know error entered
							inputValue3 = 0;
						}
					}

					// the third field is the speed for speed tables and the rate otherwise
					if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED) {
						validateInputs(position, inputValue1, inputValue2, inputValue3, 0.0f);
					} else {
						// The rate reaches validateInputs in display units; validateInputs
						// converts millimetres to inches before storing.
						validateInputs(position, inputValue1, inputValue2, 0.0f, inputValue3);
					}
				}
                     
			});

			break;
		case PIVOT_TABLE_SPEED_RATE:
        case PIVOT_TABLE_BASE_RATE:
			// Four-input layout: begin, end, speed or base change, and rate.
			final View dialogView2 = inflater.inflate(R.layout.dialog_four_text_inputs, null);
			dialogView = dialogView2;
			
			// Speed+rate and base rate tables are expected to be SpeedTable instances.
			SpeedTable theTable2 = (SpeedTable)tempTable;
			
			TextView header2 = (TextView)dialogView2.findViewById(R.id.dialogTitleLabel);
			TextView label6 = (TextView)dialogView2.findViewById(R.id.input0Label);
			final EditText input6 = (EditText)dialogView2.findViewById(R.id.input0);
			TextView label7 = (TextView)dialogView2.findViewById(R.id.input1Label);
			final EditText input7 = (EditText)dialogView2.findViewById(R.id.input1);
			TextView label8 = (TextView)dialogView2.findViewById(R.id.input2Label);
			final EditText input8 = (EditText)dialogView2.findViewById(R.id.input2);
			TextView label9 = (TextView)dialogView2.findViewById(R.id.input3Label);
			final EditText input9 = (EditText)dialogView2.findViewById(R.id.input3);
			TextView footer2 = (TextView)dialogView2.findViewById(R.id.textVie12);
			
			header2.setVisibility(GONE);
			footer2.setVisibility(GONE);
			
			label6.setText(mContext.getString(R.string.begin_angle_title)+":");
			label7.setText(mContext.getString(R.string.end_angle_title)+":");
			input6.setText("");
			input7.setText("");
			
			if (thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
				if (thisTable.hasFractionalAngles) {
					input6.setHint(tenthsNumber.format(tempTable.starts[position])+"\u00B0");
					input7.setHint(tenthsNumber.format(tempTable.stops[position])+"\u00B0");
				} else {
					input6.setHint(wholeNumber.format(tempTable.starts[position])+"\u00B0"); 
					input7.setHint(wholeNumber.format(tempTable.stops[position])+"\u00B0");
				}
				
			} else {
				String units = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(mContext);
				
				if (displayMetric) {
					units = RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(mContext);
				}
				
				input6.setHint(wholeNumber.format(tempTable.starts[position])+units);
				input7.setHint(wholeNumber.format(tempTable.stops[position])+units);
			}

			// Speed+rate tables show speed with a percent sign in the table's precision; base rate
			// tables show the base change from the bases array as a whole percentage.
			if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED_RATE) {
				label8.setText(mContext.getResources().getString(R.string.speed)+":");
				input8.setText("");
				if (theTable2.hasFractionalSpeeds) {
					input8.setHint(tenthsNumber.format(theTable2.speeds[position])+"%");
				} else {
					input8.setHint(wholeNumber.format(theTable2.speeds[position])+"%");
				}
				
			} else {
                label8.setText(mContext.getString(R.string.base_change_title)+":");
                input8.setText("");
                
                input8.setHint(wholeNumber.format(theTable2.bases[position]) + "%");
                
            }

			// The rate field works as in the three-input layout: hundredths of an inch, or
			// millimetres when metric.
			label9.setText(mContext.getResources().getString(R.string.rate)+":");
			input9.setText("");
			double value = theTable2.rates[position];
			input9.setHint(hundredthsNumber.format(value)+"\"");
			if (displayMetric) {
				double rateValue = RenraRenApplication.convertValue(value, englishUnitType.ENGLISH_UNIT_INCH, metricUnitType.METRIC_UNIT_MILLIMETER);
				String min_rate_text = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(mContext);

				if (rateValue >= 100) {
					input9.setHint(wholeNumber.format(rateValue)+ min_rate_text);
				} else {
					input9.setHint(tenthsNumber.format(rateValue)+ min_rate_text);
				}
			}
			
			// Leaving the speed or base change field recomputes the rate from it.
			input8.setOnFocusChangeListener(new OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus == false && !input8.getText().toString().isEmpty()) {
						validateSpeedRateFields(input8, input9, false);
					}
				}
			});

			// Leaving the rate field recomputes the speed or base change from it.
			input9.setOnFocusChangeListener(new OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus == false && !input9.getText().toString().isEmpty()) {
						validateSpeedRateFields(input8, input9, true);
					}
				}
			});

			// Decimal keyboards without a sign for begin, end and the third field.
			input6.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
			input7.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
			input8.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);

			alert.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					double inputValue1;
					double inputValue2;
					double inputValue3;
					// Defaults to 0 so a failed parse leaves a defined rate.
					double inputValue4 = 0.0f;

					if (input6.getText().toString() != null && !(input6.getText().toString().equals(""))) {
						try {
							inputValue1 = NumberFormat.getInstance().parse(input6.getText().toString()).doubleValue();
						} 
						catch (ParseException e) {
							// Here we know error entered
							inputValue1 = 0;
						}
					} else {
						try {
							inputValue1 = NumberFormat.getInstance().parse(input6.getHint().toString()).doubleValue();
						} 
						catch (ParseException e) {
							// Here we know error entered
							inputValue1 = 0;
						}
					}

					if (input7.getText().toString() != null && !(input7.getText().toString().equals(""))) {
						try {
							inputValue2 = NumberFormat.getInstance().parse(input7.getText().toString()).doubleValue();
						} 
						catch (ParseException e) {
							// Here we know error entered
							inputValue2 = 0;
						}
					} else {
						try {
							inputValue2 = NumberFormat.getInstance().parse(input7.getHint().toString()).doubleValue();
						} 
						catch (ParseException e) {
							// Here we know error entered
							inputValue2 = 0;
						}
					}

					// The pair is reconciled before reading, and input9.hasFocus() picks the
					// direction: if the rate field still has focus when OK is pressed, the speed
					// or base change is recomputed from the rate, otherwise the rate is recomputed
					// from the speed or base change.
					validateSpeedRateFields(input8, input9, input9.hasFocus());

					if (input8.getText().toString() != null && !(input8.getText().toString().equals(""))) {
						try {
							inputValue3 = NumberFormat.getInstance().parse(input8.getText().toString()).doubleValue();
						} 
						catch (ParseException e) {
							// Here we know error entered
							inputValue3 = 0;
						}
					} else {
						try {
							inputValue3 = NumberFormat.getInstance().parse(input8.getHint().toString()).doubleValue();
						} 
						catch (ParseException e) {
							// Here we know error entered
							inputValue3 = 0;
						}
					}

					if (input9.getText().toString() != null && !(input9.getText().toString().equals(""))) {
						try {
							inputValue4 = NumberFormat.getInstance().parse(input9.getText().toString()).doubleValue();
						} 
						catch (ParseException e) {
							// Here we know error entered
							inputValue4 = 0;
						}
					} else {
						try {
							inputValue4 = NumberFormat.getInstance().parse(input9.getText().toString()).doubleValue();
						} 
						catch (ParseException e) {
							// Here we know error entered
							inputValue4 = 0;
						}
					}

					// The third value is speed for speed+rate tables and base change for base rate
					// tables; the fourth is the rate in display units.
					validateInputs(position, inputValue1, inputValue2, inputValue3, inputValue4);
				}
                       
			});

			break;
		// Any other table type gets no dialog.
		default:
			return;
		}

		// Cancel is shared by all three layouts and changes nothing.
		alert.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// DO NOTHING
			}
		});
		
		// dialogView is assigned in every case that reaches this point, since the default case
		// returns.
		alert.setView(dialogView);

		AlertDialog a = alert.create();
		a.show();
	}
	
	public void showInvalidAlert() {
		// Warning shown by showConfirmationAlert when the unit rejects the working table; nothing
		// is sent.
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext, R.style.agsense_alert_dialog_style);

		alert.setIcon(R.drawable.yellow_alert);
		alert.setTitle(mContext.getString(R.string.invalid_table_title));
		alert.setMessage(mContext.getString(R.string.invalid_table_message));

		alert.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// do nothing
			}
		});
		AlertDialog a = alert.create();
		a.show();
	}
	
	public void setEditMode(boolean mode) {

		// Edit mode is held by the adapter, and row taps are ignored while it is false; the list
		// is refreshed after the change.
		pivotTableAdapter.inEditMode = mode;		
		pivotTableAdapter.notifyDataSetChanged();
	}
	
	public void validateInputs(int position, double begin, double end, double degreeValue, double rateValue) {
		// Checks one row's begin and end, stores them in the working copy at position, then fills
		// the row's speed, rate or base fields by table type and announces the edit. On a failed
		// check it shows one warning and returns without changing anything. degreeValue carries
		// speed for speed and speed+rate tables and base change for base rate tables; rateValue
		// arrives in display units.
		boolean valid = true, displayMetric = thisUnit.shouldDisplayMetricUnits();
		
		// Whole-number format for the range limits shown in the distance warning.
		DecimalFormat format = new DecimalFormat("#,##0");
		
		// THIS ALERT IS USED TO SHOW WARNING MESSAGES 
		// IF ONE OF THE FIELDS IS INVALID
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext, R.style.agsense_alert_dialog_style);

		// One builder serves every warning; each failing check sets the title and message it
		// needs.
		alert.setIcon(R.drawable.yellow_alert);
		
		// CHECK OUT THE BEGIN AND END DEGREE VALUES
		if (thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
			// Angles must lie within 0..360 inclusive; begin is checked first, then end, then
			// order, and only the first failure is reported.
			if (begin < 0 || begin > 360) {
				alert.setTitle(mContext.getString(R.string.invalid_angle_title));
				alert.setMessage(mContext.getResources().getString(R.string.begin_angle_prompt));
				valid = false;
			} else if (end < 0 || end > 360) {
				alert.setTitle(mContext.getString(R.string.invalid_angle_title));
				alert.setMessage(mContext.getString(R.string.end_angle_prompt));
				valid = false;
			} else if (end < begin && !(thisUnit.isPrecisionLink() && end == 0)) {
				// it's okay if precision link is set to end at 0
				alert.setTitle(mContext.getString(R.string.invalid_angle_title));
				alert.setMessage(mContext.getString(R.string.backward_angles_message));
				valid = false;
			} 
			
			// A failed angle check stops here, before any field of the table is touched.
			if (valid == false) {
				alert.setNegativeButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// DO NOTHING
					}
				});
				AlertDialog a = alert.create();
				a.show();
				return;
			}
		// CHECK OUT THE BEGIN AND END FEET VALUES IN CASE THE UNIT ISNT CIRCULAR
		} else {

			// Distances are converted to feet first, so the checks below and the stored values are
			// in feet.
			if (displayMetric) {
				begin = RenraRenApplication.convertValue(begin, metricUnitType.METRIC_UNIT_METER, englishUnitType.ENGLISH_UNIT_FEET);
				end = RenraRenApplication.convertValue(end, metricUnitType.METRIC_UNIT_METER, englishUnitType.ENGLISH_UNIT_FEET);
			} 
			
			// Limits shown in the warning are zero and the unit's travel distance, with the unit
			// name matching the display system.
			String start = format.format(0) + RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(mContext);
			String stop = format.format(thisUnit.getTravelDistance(true)) + RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(mContext);

			if (displayMetric) {
				start = format.format(0) + RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(mContext);
				stop = format.format(thisUnit.getTravelDistance(true)) + RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(mContext);
			}

			// The range message is set up front and kept unless the order check replaces it, so a
			// row that is both out of range and backwards reports the backwards message.
			alert.setTitle(mContext.getString(R.string.invalid_distance_title));
			alert.setMessage(mContext.getString(R.string.invalid_distance_prompt, start, stop));

			//verify fields
			if (begin < 0 || begin > thisUnit.getTravelDistance(true)) {
				valid = false;
			}
			if (end < 0 || end > thisUnit.getTravelDistance(true)) {
				valid = false;
			}
			if (end < begin) {
				alert.setTitle(mContext.getString(R.string.invalid_distance_title));
				alert.setMessage(mContext.getString(R.string.backwards_distance_message));
				valid = false;
			}
					
			// A failed distance check returns before any field of the table is touched.
			if (valid == false) {
				alert.setNegativeButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// DO NOTHING
					}
				});
				AlertDialog a = alert.create();
				a.show();
				return;
			}
		}
		
		// Begin and end are stored only after every check has passed.
		tempTable.starts[position] = begin;
		tempTable.stops[position] = end;

		// ASSIGN THE VALUES TO THE REST OF THE TABLE
		switch(thisTable.type) {
		case PIVOT_TABLE_SPEED:
			
			SpeedTable table2 = (SpeedTable)tempTable;
			
			table2.speeds[position] = degreeValue;
			// Speed tables derive the stored rate from the entered speed through the unit, so the
			// rate column follows the speed.
			table2.rates[position] = thisUnit.getRateForSpeed(degreeValue);
			break;
		case PIVOT_TABLE_RATE:
        case PIVOT_TABLE_AUXILIARY:
			SpeedTable table = (SpeedTable)tempTable;
			
			// Rate and auxiliary tables convert a metric rate to inches, then derive the speed
			// from it, the reverse of speed tables.
			if (thisUnit.shouldDisplayMetricUnits()) {
				rateValue = RenraRenApplication.convertValue(rateValue, metricUnitType.METRIC_UNIT_MILLIMETER, englishUnitType.ENGLISH_UNIT_INCH);
			}
			table.rates[position] = rateValue;
			table.speeds[position] = thisUnit.getSpeedForRate(rateValue);
			break;
			
		case PIVOT_TABLE_SPEED_RATE:
			SpeedTable table1 = (SpeedTable)tempTable;
			
			// Speed+rate tables store both values as given, with the rate converted to inches when
			// metric; the row dialog has already reconciled them through validateSpeedRateFields.
			table1.speeds[position] = degreeValue;

			if (thisUnit.shouldDisplayMetricUnits()) {
				double convertedRate = RenraRenApplication.convertValue(rateValue, metricUnitType.METRIC_UNIT_MILLIMETER, englishUnitType.ENGLISH_UNIT_INCH);
				table1.rates[position] = convertedRate;
			} else {
				table1.rates[position] = rateValue;
			} 
			break;
          
        case PIVOT_TABLE_BASE_RATE:
            SpeedTable table3 = (SpeedTable)tempTable;
            
            // Base rate tables store degreeValue as the row's base change.
            table3.bases[position] = degreeValue;

            if (thisUnit.shouldDisplayMetricUnits()) {
				double convertedRate = RenraRenApplication.convertValue(rateValue, metricUnitType.METRIC_UNIT_MILLIMETER, englishUnitType.ENGLISH_UNIT_INCH);
				table3.rates[position] = convertedRate;
			} else {
				table3.rates[position] = rateValue;
			}
            
            default:
            break;
		}
		
		// The broadcast copies the updated working table, then the adapter is repointed and
		// refreshed to show the stored row.
		sendTableEditedBroadcast();
		pivotTableAdapter.thisTable = tempTable;
        pivotTableAdapter.notifyDataSetChanged();
	}

	/**
	 * Normalises a speed field, a rate field, or a speed or base change and rate pair in place,
	 * rewriting both text and hint. A null rateInput means a speed-only field, clamped to 0..100;
	 * a null speedInput means a rate-only field, rounded only on Precision Link units; with both
	 * present, shouldUpdateSpeed chooses whether the first field is derived from the rate or the
	 * rate from the first field. Empty fields read their hint and unparseable text reads 0.
	 */
	public void validateSpeedRateFields(EditText speedInput, EditText rateInput, boolean shouldUpdateSpeed) {
		double speedValue = 0, rateValue = 0;

		// The working copy is expected to be a SpeedTable; hasFractionalSpeeds and currentBaseRate
		// come from it.
		SpeedTable theTable = (SpeedTable)tempTable;

		DecimalFormat wholeNumber = new DecimalFormat("#,##0");
		DecimalFormat tenthsNumber = new DecimalFormat("#,##0.0");
		DecimalFormat hundredthsNumber = new DecimalFormat("#,##0.00");

		// Rates are labelled with a double-quote mark unless a metric branch switches to the
		// millimetre unit name.
		String units = "\"";
		
		// A null field is left unread, so its value stays 0.
		if (speedInput != null) {
			if (speedInput.getText().toString() != null && !(speedInput.getText().toString().equals(""))) {
				try {
					speedValue = (NumberFormat.getInstance().parse(speedInput.getText().toString())).doubleValue();
				} 
				catch (ParseException e) {
					// Here we know error entered
					speedValue = 0;
				}
			} else {
				try {
					speedValue = (NumberFormat.getInstance().parse(speedInput.getHint().toString())).doubleValue();
				} 
				catch (ParseException e) {
					// Here we know error entered
					speedValue = 0;
				}
			}

			
		}

		// The rate is read in display units; each branch below converts it where needed.
		if (rateInput != null) {
			if (rateInput.getText().toString() != null && !(rateInput.getText().toString().equals(""))) {
				try {
					rateValue = (NumberFormat.getInstance().parse(rateInput.getText().toString())).doubleValue();
				} 
				catch (ParseException e) {
					// Here we know error entered
					rateValue = 0;
				}
			} else {
				try {
					rateValue = (NumberFormat.getInstance().parse(rateInput.getHint().toString())).doubleValue();
				} 
				catch (ParseException e) {
					// Here we know error entered
					rateValue = 0;
				}
			}
		}

		// Speed-only branch: example, 120 becomes 100 and -5 becomes 0, then both text and hint
		// are rewritten, the hint with a percent sign.
		if (rateInput == null) {// SPEED TABLE (NO RATES FIELD)
			speedValue = Math.max(speedValue, 0.0f);
			speedValue = Math.min(speedValue, 100.0f);
			
			if (theTable.hasFractionalSpeeds) {
				speedInput.setText(tenthsNumber.format(speedValue));
				speedInput.setHint(tenthsNumber.format(speedValue) + "%");
			} else {
				speedInput.setText(wholeNumber.format(speedValue));
				speedInput.setHint(wholeNumber.format(speedValue) + "%");
			}
		} else {
			if (speedInput == null) {// RATE TABLE (NO SPEEDS FIELD)
				// CONVERT THE RATE INPUT VALUE
				if (thisUnit.shouldDisplayMetricUnits()) {
					// A rate-only field is converted to inches for rounding and converted back for
					// display, so the field stays in display units.
					rateValue = RenraRenApplication.convertValue(rateValue, metricUnitType.METRIC_UNIT_MILLIMETER, englishUnitType.ENGLISH_UNIT_INCH);
				}
				
				// only precision links round and rewrite the rate field
				if (thisUnit.isPrecisionLink()) {
					rateValue = ((PrecisionLink)thisUnit).getRoundedRate(rateValue);
					String rateString = hundredthsNumber.format(rateValue);
					
					// The rounded rate is shown as whole or tenths of a millimetre when metric,
					// hundredths of an inch otherwise.
					if (thisUnit.shouldDisplayMetricUnits()) {
						rateValue = RenraRenApplication.convertValue(rateValue, englishUnitType.ENGLISH_UNIT_INCH, metricUnitType.METRIC_UNIT_MILLIMETER);
						if (rateValue >= 100) {
							rateString = wholeNumber.format(rateValue);
						} else {
							rateString = tenthsNumber.format(rateValue);
						}
						units = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(mContext);
					}
					
					rateInput.setText(rateString);
					rateInput.setHint(rateString+ units);
				}
			} else if (shouldUpdateSpeed) {// SPEED+RATE TABLE
				
				double paramRate = 0;
				
				// Rate drives speed: the rate is converted to inches, turned into a clamped speed,
				// and the rate is then recomputed from that speed, so a rate whose speed had to be
				// clamped is replaced by the rate at the clamped speed. A rate of exactly 0 forces
				// speed 0 without calling the unit.
				if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED_RATE) {
						paramRate = rateValue;
						if (thisUnit.shouldDisplayMetricUnits()) {
							paramRate = RenraRenApplication.convertValue(rateValue, metricUnitType.METRIC_UNIT_MILLIMETER, englishUnitType.ENGLISH_UNIT_INCH);
						} 
					
					// SET THE SPEED VALUE
					if (rateValue == 0) {
						speedValue = 0;
					} else {
						speedValue = thisUnit.getSpeedForRate(paramRate);
						speedValue = Math.max(speedValue, 0.0f);
						speedValue = Math.min(speedValue, 100.0f);

						paramRate = thisUnit.getRateForSpeed(speedValue);
					}

					// The speed is written back in the table's precision with a percent sign in
					// the hint.
					if (theTable.hasFractionalSpeeds) {
						speedInput.setText(tenthsNumber.format(speedValue));
						speedInput.setHint(tenthsNumber.format(speedValue) + "%");
					} else {
						speedInput.setText(wholeNumber.format(speedValue));
						speedInput.setHint(wholeNumber.format(speedValue) + "%");
					}
					
					// Formats the recomputed rate, not the typed one, so the field shows the value
					// the speed implies.
					String rateString = hundredthsNumber.format(paramRate);
				
					if (thisUnit.shouldDisplayMetricUnits()) {
						paramRate = RenraRenApplication.convertValue(paramRate, englishUnitType.ENGLISH_UNIT_INCH, metricUnitType.METRIC_UNIT_MILLIMETER);
						if (paramRate >= 100) {
							rateString = wholeNumber.format(paramRate);
						} else {
							rateString = tenthsNumber.format(paramRate);
						}
						units = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(mContext);
					}
					
					rateInput.setText(rateString);
					rateInput.setHint(rateString + units);
				} else if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE) { // BASE RATE TABLE
					paramRate = rateValue;
					if (thisUnit.shouldDisplayMetricUnits()) {
						paramRate = RenraRenApplication.convertValue(paramRate, metricUnitType.METRIC_UNIT_MILLIMETER, englishUnitType.ENGLISH_UNIT_INCH);
					} 
					
					if (thisUnit.isPrecisionLink()) {
						paramRate = ((PrecisionLink)thisUnit).getRoundedRate(paramRate);
					}
					
					speedValue = thisUnit.getBaseChangeForRate(theTable, paramRate);
					speedInput.setText(wholeNumber.format(speedValue));
					speedInput.setHint(wholeNumber.format(speedValue)+"%");
					
					
					String rateString = hundredthsNumber.format(paramRate);
				
					if (thisUnit.shouldDisplayMetricUnits()) {
						paramRate = RenraRenApplication.convertValue(paramRate, englishUnitType.ENGLISH_UNIT_INCH, metricUnitType.METRIC_UNIT_MILLIMETER);
						if (paramRate >= 100) {
							rateString = wholeNumber.format(paramRate);
						} else {
							rateString = tenthsNumber.format(paramRate);
						}
						units = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(mContext);
					}
					
					rateInput.setText(rateString);
					rateInput.setHint(rateString + units);
				}
			} else if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED_RATE) {
				// CALCULATE THE RATE FOR THE INPUT SPEED
				speedValue = Math.max(speedValue, 0.0f);
				speedValue = Math.min(speedValue, 100.0f);

				if (theTable.hasFractionalSpeeds) {
					speedInput.setText(tenthsNumber.format(speedValue));
					speedInput.setHint(tenthsNumber.format(speedValue) + "%");
				} else {
					speedInput.setText(wholeNumber.format(speedValue));
					speedInput.setHint(wholeNumber.format(speedValue) + "%");
				}

				// The rate comes from the unit in inches and is converted only for display.
				rateValue = thisUnit.getRateForSpeed(speedValue);
				
				String rateString = hundredthsNumber.format(rateValue);
				
				
				if (thisUnit.shouldDisplayMetricUnits()) {
					rateValue = RenraRenApplication.convertValue(rateValue, englishUnitType.ENGLISH_UNIT_INCH, metricUnitType.METRIC_UNIT_MILLIMETER);
					if (rateValue >= 100) {
						rateString = wholeNumber.format(rateValue);
					} else {
						rateString = tenthsNumber.format(rateValue);
					}
					units = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(mContext);
				}
				
				rateInput.setText(rateString);
				rateInput.setHint(rateString + units);
			} else if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE) { // base rate table
				// CALCULATE THE RATE
                double initialRate = theTable.currentBaseRate;
                double newRate = initialRate * (speedValue / 100.0f);
                
                System.out.println("The newRateValue is "+newRate);
               
				if (thisUnit.isPrecisionLink()) {
					newRate = ((PrecisionLink)thisUnit).getRoundedRate(newRate);
					speedValue = thisUnit.getBaseChangeForRate(theTable, newRate);
				} 
				
				
				speedInput.setText(wholeNumber.format(speedValue));
				speedInput.setHint(wholeNumber.format(speedValue)+"%");
                
                // Formatted before any metric conversion, so the English form shows the inch value
                // in hundredths.
                String rateString = hundredthsNumber.format(newRate);
				
				
				if (thisUnit.shouldDisplayMetricUnits()) {
					newRate = RenraRenApplication.convertValue(newRate, englishUnitType.ENGLISH_UNIT_INCH, metricUnitType.METRIC_UNIT_MILLIMETER);
					if (newRate >= 100) {
						rateString = wholeNumber.format(newRate);
					} else {
						rateString = tenthsNumber.format(newRate);
					}
					units = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(mContext);
				}
				
				rateInput.setText(rateString);
				rateInput.setHint(rateString + units);
			}
		}
	}
	
	/**
	 * Stores a fresh copy of the working table as the application's editedTable, then sends a
	 * local broadcast whose action comes from the kTableEditedBroadcast string resource. Because
	 * editedTable is a copy, later edits to tempTable don't change it until the next broadcast.
	 */
	public void sendTableEditedBroadcast() {
		RenraRenApplication application = (RenraRenApplication)getContext().getApplicationContext();
		application.editedTable = tempTable.copy();
		
		// A local broadcast stays within the app; receivers registered for this action are
		// notified after editedTable has been set.
		Intent intent = new Intent(getContext().getString(R.string.kTableEditedBroadcast));
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
	}
	
	public boolean tableIsActive() {
		// The table counts as active when the unit's current table of the same type has the same
		// index as thisTable; showConfirmationAlert uses this to withhold save only for the active
		// table.
		PivotTable activeTable =  thisUnit.getCurrentTableOfType(thisTable.type);
		// if this table is the active table, do not show the save redundant table button
		return (thisTable.index == activeTable.index);
	}
}
