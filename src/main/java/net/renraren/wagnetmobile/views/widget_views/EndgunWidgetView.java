/*
 * Shows and edits the mode of one endgun as three choices: always on, always off, or running from
 * a table. The endgun is picked by thisTable's type: endgun 4, 3 or 2, or the first endgun for any
 * other type. setupView compares the mode stored in thisUnit with the one in tempUnit, marks the
 * chosen button, shows either the table name or a selection hint, and enables the buttons only
 * when the unit accepts the command. Each selection action writes a new mode into tempUnit, adds
 * or removes entries in pendingCommandAdapter by comparing against thisUnit, then calls setupView
 * again to redraw. The table button instead hands tempUnit to the application and broadcasts a
 * request for the table list screen.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.EndgunTable;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.views.TableGraphicButton;

public class EndgunWidgetView extends WidgetView
{
	public TextView titleLabel;
	public TableGraphicButton tableButton;
	public TextView tableButtonLabel;
	public TextView tableLabel;
	public Button selection1Button;
	public Button selection2Button;
	public Button selection3Button;
	/**
	 * Its type decides which endgun every method works on. The selection actions replace it with
	 * tempUnit's current table of the same endgun, so later taps branch on the replaced object's
	 * type.
	 */
	public EndgunTable thisTable;

	public EndgunWidgetView(Context context) {
		super(context);
	}

	public EndgunWidgetView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Inflates the three-selection layout into this view, caches its children, then calls
	 * setupView. setupView reads thisTable.type, thisUnit and tempUnit, so all three must be
	 * assigned before initView runs, or it throws NullPointerException.
	 */
	@Override
	public void initView(Context context) {
		super.initView(context);
		
		layoutResourceID = R.layout.view_endgun_widget_3_selections;

		if (layoutResourceID != -1)
		{
			View mainView = inflate(context, layoutResourceID, this);
			titleLabel = (TextView)mainView.findViewById(R.id.title_label);
			tableButton = (TableGraphicButton)mainView.findViewById(R.id.table_button);
			tableButtonLabel = (TextView)mainView.findViewById(R.id.table_button_label);
			tableLabel = (TextView)mainView.findViewById(R.id.table_label);
			selection1Button = (Button)mainView.findViewById(R.id.selection_1_button);
			selection2Button = (Button)mainView.findViewById(R.id.selection_2_button);
			selection3Button = (Button)mainView.findViewById(R.id.selection_3_button);

			setupView();
		}
	}

	/**
	 * Rebuilds the whole widget from state. thisUnit's mode value is treated as the applied state
	 * and tempUnit's as the edited one. The code's own comments use 4 for always on and 5 for
	 * always off; any other value is a table selection. It is safe to call repeatedly, because
	 * every label, state and listener is set again on each call.
	 */
	public void setupView() {
		int modelEndgunNum;
		int tempEndgunNum;
		// Each branch reads the mode field of a single endgun from both units. The table button is
		// pointed at tempUnit so that it previews the edited choice rather than the applied one.
		if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4) {
			titleLabel.setText(mContext.getString(R.string.endgun_4_title));
			modelEndgunNum = thisUnit.activeEndgun4Table;
			tempEndgunNum = tempUnit.activeEndgun4Table;
			tableButton.thisUnit = tempUnit;
			tableButton.thisTable = tempUnit.getCurrentEndgun4Table();
		} else if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3) {
			titleLabel.setText(mContext.getString(R.string.endgun_3_title));
			modelEndgunNum = thisUnit.activeEndgun3Table;
			tempEndgunNum = tempUnit.activeEndgun3Table;
			tableButton.thisUnit = tempUnit;
			tableButton.thisTable = tempUnit.getCurrentEndgun3Table();
		} else if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2) {
			titleLabel.setText(mContext.getString(R.string.endgun_2_title));
			modelEndgunNum = thisUnit.activeEndgun2Table;
			tempEndgunNum = tempUnit.activeEndgun2Table;
			tableButton.thisUnit = tempUnit;
			tableButton.thisTable = tempUnit.getCurrentEndgun2Table();
		} else {
			titleLabel.setText(mContext.getString(R.string.endgun_title));
			modelEndgunNum = thisUnit.activeEndgunTable;
			tempEndgunNum = tempUnit.activeEndgunTable;
			tableButton.thisUnit = tempUnit;
			tableButton.thisTable = tempUnit.getCurrentEndgunTable();
		}
		
		selection1Button.setText(mContext.getString(R.string.always_on_title));
		selection2Button.setText(mContext.getString(R.string.always_off_title));
		// findViewById returns null when the layout has no selection_3_button, so every use of the
		// third button is guarded. The first two buttons are not guarded and must exist in the
		// layout.
		if (selection3Button != null) {
			selection3Button.setText(mContext.getString(R.string.table));
		}
		// Forces the table graphic to redraw with the thisTable and shouldDrawTable values set
		// just above.
		tableButton.invalidate();
		
		boolean isEnabled = true; //Enabled or disabled?
		
		//Show the table selection hint while the endgun is set to always off
		if (tempEndgunNum == 5) {
			String selectionHint = mContext.getResources().getString(R.string.select_table_title);
			tableButtonLabel.setText(selectionHint.toUpperCase());
			tableButtonLabel.setVisibility(View.VISIBLE);
			tableLabel.setText("");
			tableButton.shouldDrawTable = false;
		} else {
			tableButtonLabel.setText("");
			tableButtonLabel.setVisibility(View.GONE);
			tableLabel.setText(tableButton.thisTable.name);
			tableButton.shouldDrawTable = true;
		}
		// For any value other than 5, this overwrites the name set in the else branch above. The
		// label is left showing the name of this widget's own thisTable, not tableButton's table.
		if (tempEndgunNum != 5) {
			tableLabel.setText(thisTable.name);
		}
		
		// Each state stays 0 unless its button is the chosen one. It becomes 1 when tempUnit's
		// value equals thisUnit's, and 2 when they differ, meaning an edit that is not yet
		// applied.
		int button1State = 0; //Always On
		int button2State = 0; //Always Off
		int button3State = 0; //Table
		
		// Example: thisUnit holds 5 and tempUnit holds 4, so this branch runs and the values
		// differ; button1State becomes 2 and the other two stay 0. With both at 3, the table
		// branch gives button3State 1.
		if (tempEndgunNum == 4) { //Always On
			if (modelEndgunNum == tempEndgunNum) {
				button1State = 1;
			} else {
				button1State = 2;
			}
		} else if (tempEndgunNum == 5) { //Always Off
			if (modelEndgunNum == tempEndgunNum) {
				button2State = 1;
			} else {
				button2State = 2;
			}
		} else { //Table
			if (modelEndgunNum == tempEndgunNum) {
				button3State = 1;
			} else {
				button3State = 2;
			}
		}
		setSelectionButtonState(selection1Button,button1State);
		setSelectionButtonState(selection2Button,button2State);
		if (selection3Button != null) {
			setSelectionButtonState(selection3Button,button3State);
		}
		
		// Check whether the unit accepts endgun commands
		if (((RenraRenApplication)mContext.getApplicationContext()).useNewAPI(thisUnit.unitType, -1))
		{
			// On the newer protocol, the always-on command ability for the endgun's key is used as
			// the test for enabling all three choices.
			if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4)
			{
				isEnabled = thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kEndgun4), mContext.getString(R.string.kAlwaysOnCmdAbility));
			} else if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3) {
				isEnabled = thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kEndgun3), mContext.getString(R.string.kAlwaysOnCmdAbility));
			} else if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2) {
				isEnabled = thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kEndgun2), mContext.getString(R.string.kAlwaysOnCmdAbility));
			} else {
				// The first endgun counts as controllable if either the kEndgun1 key or the
				// kPCEndgun key offers the ability.
				isEnabled = thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kEndgun1), mContext.getString(R.string.kAlwaysOnCmdAbility)) || thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kPCEndgun), mContext.getString(R.string.kAlwaysOnCmdAbility));

			}
		} else { //Old CommandProtocol
			// The older protocol has no per-command abilities, so control is allowed only when the
			// unit allows control and its power status is not POWER_OFF.
			isEnabled = thisUnit.allowsControl() && thisUnit.power != RenraRenApplication.powerStatus.POWER_OFF;
		}
		// When disabled, the buttons are dimmed to half opacity and their listeners are cleared,
		// so taps do nothing until a later setupView enables them again.
		if (isEnabled) {
			setViewOpacity(selection1Button, 1.0f);
			setViewOpacity(selection2Button, 1.0f);
			if (selection3Button != null) {
				setViewOpacity(selection3Button, 1.0f);
			}
			
			selection1Button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selection1ButtonAction();
				}
			});
			selection2Button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selection2ButtonAction();
				}
			});
			if (selection3Button != null) {
				selection3Button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						selection3ButtonAction();
					}
				});
			}
		} else {
			setViewOpacity(selection1Button, 0.5f);
			setViewOpacity(selection2Button, 0.5f);
			if (selection3Button != null) {
				setViewOpacity(selection3Button, 0.5f);
			}
			selection1Button.setOnClickListener(null);
			selection2Button.setOnClickListener(null);
			if (selection3Button != null) {
				selection3Button.setOnClickListener(null);
			}
		}

		// Set whatever isEnabled is, so the table list can always be opened even when the
		// selection buttons are disabled.
		tableButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tableButtonAction();
			}
		});
	}
	
	/**
	 * Selects always on (4) for the current endgun in tempUnit. The three maps are lookup keys for
	 * the endgun's on, off and table pending commands; the table key also carries the current
	 * table name.
	 */
	public void selection1ButtonAction() {
		HashMap<String, Object> itemMap1 = new HashMap<String, Object>();
		HashMap<String, Object> itemMap2 = new HashMap<String, Object>();
		HashMap<String, Object> itemMap3 = new HashMap<String, Object>();
		int modelEndgunNum;
		int tempEndgunNum;
		if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4) {
			tempUnit.activeEndgun4Table = 4;
			thisTable = tempUnit.getCurrentEndgun4Table();
			modelEndgunNum = thisUnit.activeEndgun4Table;
			tempEndgunNum = tempUnit.activeEndgun4Table;
			itemMap1.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_4_ON);
			itemMap2.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_4_OFF);
			itemMap3.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_4_TABLE);
			itemMap3.put("tableName",thisTable.name);
		} else if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3) {
			tempUnit.activeEndgun3Table = 4;
			thisTable = tempUnit.getCurrentEndgun3Table();
			modelEndgunNum = thisUnit.activeEndgun3Table;
			tempEndgunNum = tempUnit.activeEndgun3Table;
			itemMap1.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_3_ON);
			itemMap2.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_3_OFF);
			itemMap3.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_3_TABLE);
			itemMap3.put("tableName",thisTable.name);
		} else if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2) {
			// Endgun 2 is written through a setter, while the other endguns assign the field
			// directly. That difference is kept in every action method.
			tempUnit.setActiveEndgun2TableValue(4);
			thisTable = tempUnit.getCurrentEndgun2Table();
			modelEndgunNum = thisUnit.activeEndgun2Table;
			tempEndgunNum = tempUnit.activeEndgun2Table;
			itemMap1.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_2_ON);
			itemMap2.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_2_OFF);
			itemMap3.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_2_TABLE);
			itemMap3.put("tableName",thisTable.name);
		} else {
			tempUnit.activeEndgunTable = 4;
			thisTable = tempUnit.getCurrentEndgunTable();
			modelEndgunNum = thisUnit.activeEndgunTable;
			tempEndgunNum = tempUnit.activeEndgunTable;
			itemMap1.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_ON);
			itemMap2.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_OFF);
			itemMap3.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_TABLE);
			itemMap3.put("tableName",thisTable.name);
		}
		
		// The on command is queued only when the edit differs from thisUnit. If the unit is
		// already on, choosing on queues nothing, and the removals below just discard the other
		// pending choices.
		if (modelEndgunNum != tempEndgunNum) {
			pendingCommandAdapter.pendingCommandAdded(itemMap1);
		}
		
		// The off and table commands are removed whatever happens, so at most one of the three
		// choices stays pending for this endgun.
		pendingCommandAdapter.removeCmdIfExists(itemMap2); 
		pendingCommandAdapter.removeCmdIfExists(itemMap3);
		
		pendingCommandAdapter.notifyDataSetChanged();
		// Redraws from the updated tempUnit and registers the listeners again.
		setupView();
	}

	/**
	 * Mirrors selection1ButtonAction for always off (5): it queues the off command only when it
	 * differs from thisUnit, then removes the on and table commands.
	 */
	public void selection2ButtonAction() {
		HashMap<String, Object> itemMap1 = new HashMap<String, Object>();
		HashMap<String, Object> itemMap2 = new HashMap<String, Object>();
		HashMap<String, Object> itemMap3 = new HashMap<String, Object>();
		int modelEndgunNum;
		int tempEndgunNum;
		if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4) {
			tempUnit.activeEndgun4Table = 5;
			thisTable = tempUnit.getCurrentEndgun4Table();
			modelEndgunNum = thisUnit.activeEndgun4Table;
			tempEndgunNum = tempUnit.activeEndgun4Table;
			itemMap1.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_4_ON);
			itemMap2.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_4_OFF);
			itemMap3.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_4_TABLE);
			itemMap3.put("tableName",thisTable.name);
		} else if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3) {
			tempUnit.activeEndgun3Table = 5;
			thisTable = tempUnit.getCurrentEndgun3Table();
			modelEndgunNum = thisUnit.activeEndgun3Table;
			tempEndgunNum = tempUnit.activeEndgun3Table;
			itemMap1.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_3_ON);
			itemMap2.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_3_OFF);
			itemMap3.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_3_TABLE);
			itemMap3.put("tableName",thisTable.name);
		} else if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2) {
			tempUnit.setActiveEndgun2TableValue(5);
			thisTable = tempUnit.getCurrentEndgun2Table();
			modelEndgunNum = thisUnit.activeEndgun2Table;
			tempEndgunNum = tempUnit.activeEndgun2Table;
			itemMap1.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_2_ON);
			itemMap2.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_2_OFF);
			itemMap3.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_2_TABLE);
			itemMap3.put("tableName",thisTable.name);
		} else {
			tempUnit.activeEndgunTable = 5;
			thisTable = tempUnit.getCurrentEndgunTable();
			modelEndgunNum = thisUnit.activeEndgunTable;
			tempEndgunNum = tempUnit.activeEndgunTable;
			itemMap1.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_ON);
			itemMap2.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_OFF);
			itemMap3.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_TABLE);
			itemMap3.put("tableName",thisTable.name);
		}
		

		
		if (modelEndgunNum != tempEndgunNum) {
			pendingCommandAdapter.pendingCommandAdded(itemMap2);
		}
		
		pendingCommandAdapter.removeCmdIfExists(itemMap1);
		pendingCommandAdapter.removeCmdIfExists(itemMap3);
		
		pendingCommandAdapter.notifyDataSetChanged();
		setupView();
	}

	/**
	 * Switches the endgun to table mode. If thisUnit is on or off (4 or 5), tempUnit is set to 1;
	 * otherwise tempUnit takes thisUnit's own table number, so it matches the applied table.
	 */
	public void selection3ButtonAction() {
		HashMap<String, Object> itemMap1 = new HashMap<String, Object>();
		HashMap<String, Object> itemMap2 = new HashMap<String, Object>();
		HashMap<String, Object> itemMap3 = new HashMap<String, Object>();
		int modelEndgunNum;
		int tempEndgunNum;
		if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4) {
			// Example: thisUnit holds 5, tempUnit gets 1, the values differ, and a table command
			// naming tempUnit's current table is queued. If thisUnit holds 3, tempUnit gets 3, the
			// values match, and any pending table command is removed.
			if (thisUnit.activeEndgun4Table == 4 || thisUnit.activeEndgun4Table == 5) {
				tempUnit.activeEndgun4Table = 1;
			} else {
				tempUnit.activeEndgun4Table = thisUnit.activeEndgun4Table;
			}
			thisTable = tempUnit.getCurrentEndgun4Table();
			modelEndgunNum = thisUnit.activeEndgun4Table;
			tempEndgunNum = tempUnit.activeEndgun4Table;
			itemMap1.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_4_ON);
			itemMap2.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_4_OFF);
			itemMap3.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_4_TABLE);
			itemMap3.put("tableName",thisTable.name);
		} else if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3) {
			if (thisUnit.activeEndgun3Table == 4 || thisUnit.activeEndgun3Table == 5) {
				tempUnit.activeEndgun3Table = 1;
			} else {
				tempUnit.activeEndgun3Table = thisUnit.activeEndgun3Table;
			}
			thisTable = tempUnit.getCurrentEndgun3Table();
			modelEndgunNum = thisUnit.activeEndgun3Table;
			tempEndgunNum = tempUnit.activeEndgun3Table;
			itemMap1.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_3_ON);
			itemMap2.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_3_OFF);
			itemMap3.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_3_TABLE);
			itemMap3.put("tableName",thisTable.name);
		} else if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2) {
			if (thisUnit.activeEndgun2Table == 4 || thisUnit.activeEndgun2Table == 5) {
				tempUnit.setActiveEndgun2TableValue(1);
			} else {
				tempUnit.setActiveEndgun2TableValue(thisUnit.activeEndgun2Table);
			}
			thisTable = tempUnit.getCurrentEndgun2Table();
			modelEndgunNum = thisUnit.activeEndgun2Table;
			tempEndgunNum = tempUnit.activeEndgun2Table;
			itemMap1.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_2_ON);
			itemMap2.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_2_OFF);
			itemMap3.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_2_TABLE);
			itemMap3.put("tableName",thisTable.name);
		} else {
			if (thisUnit.activeEndgunTable == 4 || thisUnit.activeEndgunTable == 5) {
				tempUnit.activeEndgunTable = 1;
			} else {
				tempUnit.activeEndgunTable = thisUnit.activeEndgunTable;
			}
			thisTable = tempUnit.getCurrentEndgunTable();
			modelEndgunNum = thisUnit.activeEndgunTable;
			tempEndgunNum = tempUnit.activeEndgunTable;
			itemMap1.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_ON);
			itemMap2.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_OFF);
			itemMap3.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_TABLE);
			itemMap3.put("tableName",thisTable.name);
		}
		
		// Unlike the other two actions, a matching value also removes the table command, so
		// switching back to the applied table cancels a pending table change.
		if (modelEndgunNum != tempEndgunNum) {
			pendingCommandAdapter.pendingCommandAdded(itemMap3);
		} else {
			pendingCommandAdapter.removeCmdIfExists(itemMap3);
		}

		// The on and off commands are dropped in every case, so at most one choice stays pending.
		pendingCommandAdapter.removeCmdIfExists(itemMap1);
		pendingCommandAdapter.removeCmdIfExists(itemMap2);
		
		pendingCommandAdapter.notifyDataSetChanged();
		setupView();
	}

	/**
	 * Publishes the edited tempUnit on the application object before broadcasting, so whatever
	 * screen answers the broadcast works from the same edited unit.
	 */
	public void tableButtonAction() {
		// Update the application tempUnit from the current local tempUnit
		((RenraRenApplication)thisActivity.getApplication()).tempUnit = tempUnit;
		// Send a broadcast to show the table list screen, sending the tableType with it
		final Intent tableListIntent = new Intent(thisActivity.getString(R.string.kTableListBroadcast));
		// The table type tells the receiver which endgun's tables to list.
		tableListIntent.putExtra("tableType", thisTable.type);
		// LocalBroadcastManager delivers only to receivers registered in this app's process, and
		// only for the action string from kTableListBroadcast.
		LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(tableListIntent);
	}

}
