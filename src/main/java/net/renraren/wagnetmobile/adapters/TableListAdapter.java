/*
 * Shows a pivot controller's tables of one type (speed, end gun, aux relay, VFD or Zone VRI) as a
 * sectioned list, and lets the user pick which tables to make active or mark VRI tables to send,
 * enable or delete. It holds two controller objects: thisUnit has the controller's current
 * settings and is read for display and for restoring values, while tempUnit receives every pending
 * pick and flag change. setSectionNumbers maps table groups to section positions, and the group,
 * count and bind callbacks read those positions, so thisTableType and both units must be set
 * before the list binds. Listeners attached while binding call the action methods, which change
 * tempUnit and call notifyDataSetChanged so rows redraw. Editing a table is handed off through a
 * local broadcast rather than done here.
 */
package net.renraren.wagnetmobile.adapters;

import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.directionStatus.DIRECTION_FORWARD;
import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.directionStatus.DIRECTION_REVERSE;
import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED;
import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD;
import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.PivotTable;
import net.renraren.wagnetmobile.dataobjects.SpeedTable;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pivotTableType;
import net.renraren.wagnetmobile.dataobjects.ZoneVRITable;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GroupButtonViewHolder;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GroupUnderlinedButton2ViewHolder;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.TableGridViewHolder;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.TableListViewHolder;

/**
 * Callers assign thisTableType, thisActivity and cropLinkSerial directly as public fields. The two
 * selection slots hold pending picks, and -1 means a slot is empty.
 */
public class TableListAdapter extends SectionedRecyclerViewAdapter
{
	/**
	 * Serial of the linked CropLink whose tables are shown. It is passed to table lookups, keys
	 * tempUnit.linkedCLs and thisUnit.linkedCLs for VFD tables, and is added to edit broadcasts
	 * for VFD tables.
	 */
	public String cropLinkSerial;
	public String cropLinkAlias;
	/**
	 * Section positions, where -1 means the section is not shown. setSectionNumbers resets all
	 * three to -1 on each call and assigns activeTableSection only -1.
	 */
	int activeTableSection;
	int simpleTableSection;
	int VRITableSection;
	/**
	 * Rows in the active-table section: 2 when the controller has distinct standard forward and
	 * reverse speed tables, otherwise 1.
	 */
	int numActiveTableRows;
	public PivotController thisUnit;
	/**
	 * Pending copy that picks and toggles write into; thisUnit supplies the values copied back on
	 * deselect and undo.
	 */
	public PivotController tempUnit;
	public pivotTableType thisTableType;
	/**
	 * Slot 1 holds a forward or directionless pick and slot 2 a reverse pick; both hold table
	 * indices, with -1 for none.
	 */
	public int selectedTableIndex1 = -1;
	public int selectedTableIndex2 = -1;
	public Activity thisActivity;

	/**
	 * Leaves thisActivity null, so it must be assigned before binding, because resource lookups,
	 * dialogs and broadcasts all read it.
	 */
	public TableListAdapter()
	{
		super();
	}
	
	public TableListAdapter(Activity activity)
	{
		thisActivity = activity;
	}
	
	/**
	 * Stores both units and recomputes the sections. setSectionNumbers reads thisTableType and,
	 * for speed tables, dereferences tempUnit, so set the type first and pass a non-null temp.
	 */
	public void setUnitandTempUnit(PivotController unit, PivotController temp)
	{
		thisUnit = unit;
		tempUnit = temp;
		setSectionNumbers();
	}
	
	/**
	 * Example traces: speed tables on a Field Commander with hasBigSpeedTables give simple 0 and
	 * VRI 1, so getGroupCount returns 2; speed tables on other units give VRI 0 alone; VFD gives 0
	 * and 1; every other type gives simple 0 alone.
	 */
	public void setSectionNumbers()
	{
		activeTableSection = -1;
		simpleTableSection = -1;
		VRITableSection = -1;
		numActiveTableRows = 1;
		
		// With no unit every section stays -1, so getGroupCount returns 0 and nothing is drawn.
		if (thisUnit == null) {
			return;
		}
		
		// The Field Commander and big-table checks read tempUnit, while the directional checks
		// below read thisUnit.
		if (thisTableType == PIVOT_TABLE_SPEED) {
			//simple table section (Field Commander units)
			if (tempUnit.isFieldCommander()) {
				simpleTableSection = 0;
				
				//VRI table section
				if (tempUnit.hasBigSpeedTables) {
					VRITableSection = 1;
				}
			} else {
				simpleTableSection = -1;
				
				//VRI table section
				VRITableSection = 0;
			}

			//Active Table Section, some controllers have both a Forward & Reverse Speed Table
			if (thisUnit.hasDirectionalSpeedControl) {
				// The two lookups are compared by reference, so one object serving both directions
				// keeps a single row. Two different tables raise the count to 2 only when both are
				// standard tables.
				SpeedTable fwdTable = thisUnit.getCurrentSpeedTableForDirection(DIRECTION_FORWARD);
				SpeedTable revTable = thisUnit.getCurrentSpeedTableForDirection(DIRECTION_REVERSE);
				if (fwdTable != revTable) {
					//active table section ... there is a Forward and Reverse Table
					if (fwdTable.isStandardTable() && revTable.isStandardTable()) {
						numActiveTableRows = 2;
					}
				}
			}
		} else if (thisTableType == PIVOT_TABLE_VFD) {
			simpleTableSection = 0;
			VRITableSection = 1;
		} else {
			simpleTableSection = 0;//most units put the simple tables into this single list/grid
		}
	}
	
	/**
	 * Sends a local broadcast whose action string comes from the kTableEditBroadcast resource,
	 * carrying the table type and number. No field of the adapter changes here.
	 */
	public void editButtonAction(int index)
	{
		//send broadcast to tell activity to edit this table
		Intent intent = new Intent(thisActivity.getString(R.string.kTableEditBroadcast));
		intent.putExtra("tableType", thisTableType);
		intent.putExtra("tableNum", index);
		if (thisTableType == PIVOT_TABLE_VFD) {
			intent.putExtra("cropLinkSerial", cropLinkSerial);
		}
		
		LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
	}
	
	/**
	 * Tapping an index already in a slot clears that slot. Otherwise, for speed tables on units
	 * with directional control, the table's direction picks the slot: forward goes to slot 1;
	 * reverse goes to slot 2 and empties slot 1 if that no longer holds a forward table; any other
	 * direction fills slot 1 and empties slot 2. Every other case uses slot 1 only.
	 */
	public void selectButtonAction(int index)
	{
		PivotTable thisTable = thisUnit.getTableOfTypeByIndex(thisTableType, index, cropLinkSerial);
		if (index == selectedTableIndex1) {
			selectedTableIndex1 = -1;
		} else if (index == selectedTableIndex2) {
			selectedTableIndex2 = -1;
		} else if ((thisTableType == PIVOT_TABLE_SPEED) && (thisUnit.hasDirectionalSpeedControl)) {
			if (thisTable.direction == DIRECTION_FORWARD) {
				selectedTableIndex1 = index;
			} else if (thisTable.direction == DIRECTION_REVERSE) {
				selectedTableIndex2 = index;
				
				// Example: slot 1 holds table 4, whose direction is not forward, and the user
				// picks reverse table 6. Slot 2 becomes 6 and slot 1 becomes -1, so a reverse pick
				// is never paired with a non-forward one.
				if (selectedTableIndex1 != -1) {
					PivotTable otherTable = thisUnit.getTableOfTypeByIndex(thisTableType, selectedTableIndex1);
					if (otherTable.direction != DIRECTION_FORWARD) {
						selectedTableIndex1 = -1;
					}
				}
			} else {
				selectedTableIndex1 = index;
				selectedTableIndex2 = -1;
			}
		} else {
			selectedTableIndex1 = index;
		}
		
		// A slot 1 pick is written into tempUnit's active field for the current type. When slot 1
		// is empty, the field is copied back from thisUnit, so clearing a pick returns the pending
		// value to the controller's current one. Speed picks set both activeSpeedTable and
		// activeFwdSpeedTable.
		if (selectedTableIndex1 != -1) {
			//table 1 has been select ... make any new edits
			switch (thisTableType) {
				case PIVOT_TABLE_SPEED:
					tempUnit.activeSpeedTable = selectedTableIndex1;
					tempUnit.activeFwdSpeedTable = selectedTableIndex1;
					break;
				case PIVOT_TABLE_ENDGUN:
					tempUnit.activeEndgunTable = selectedTableIndex1;
					break;
				case PIVOT_TABLE_ENDGUN_2:
					tempUnit.setActiveEndgun2TableValue(selectedTableIndex1);
					break;
				case PIVOT_TABLE_ENDGUN_3:
					tempUnit.activeEndgun3Table = selectedTableIndex1;
					break;
				case PIVOT_TABLE_ENDGUN_4:
					tempUnit.activeEndgun4Table = selectedTableIndex1;
					break;
				// The aux relay fields exist only on CommanderVP, so the cast is guarded by the
				// unit checks; other units leave tempUnit unchanged for these types.
				case PIVOT_TABLE_AUX_RELAY_1:
					if (thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
						((CommanderVP)tempUnit).activeAuxRelay1Table = selectedTableIndex1;
					}
					break;
				case PIVOT_TABLE_AUX_RELAY_2:
					if (thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
						((CommanderVP)tempUnit).activeAuxRelay2Table = selectedTableIndex1;
					}
					break;
				// The VFD active table lives in nested maps. tempUnit.linkedCLs, keyed by
				// cropLinkSerial, holds a map whose "vfd" entry holds "activeVFDTable"; the int is
				// autoboxed on put.
				case PIVOT_TABLE_VFD:
					//CropLink VFDs only
					HashMap tUnitLink = (HashMap) tempUnit.linkedCLs.get(cropLinkSerial);
					HashMap tUnitVFD = (HashMap) tUnitLink.get("vfd");
					tUnitVFD.put("activeVFDTable", selectedTableIndex1);
					break;
			}
		} else {
			//no table has been selected on the type, reset the table number to its original value
			switch (thisTableType) {
				case PIVOT_TABLE_SPEED:
					tempUnit.activeSpeedTable = thisUnit.activeSpeedTable;
					tempUnit.activeFwdSpeedTable = thisUnit.activeFwdSpeedTable;
					break;
				case PIVOT_TABLE_ENDGUN:
					tempUnit.activeEndgunTable = thisUnit.activeEndgunTable;
					break;
				case PIVOT_TABLE_ENDGUN_2:
					tempUnit.setActiveEndgun2TableValue(thisUnit.activeEndgun2Table);
					break;
				case PIVOT_TABLE_ENDGUN_3:
					tempUnit.activeEndgun3Table = thisUnit.activeEndgun3Table;
					break;
				case PIVOT_TABLE_ENDGUN_4:
					tempUnit.activeEndgun4Table = thisUnit.activeEndgun4Table;
					break;
				case PIVOT_TABLE_AUX_RELAY_1:
					if (thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
						CommanderVP thisCVP = (CommanderVP)thisUnit;
						((CommanderVP)tempUnit).activeAuxRelay1Table = thisCVP.activeAuxRelay1Table;
					}
					break;
				case PIVOT_TABLE_AUX_RELAY_2:
					if (thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
						CommanderVP thisCVP = (CommanderVP)thisUnit;
						((CommanderVP)tempUnit).activeAuxRelay2Table = thisCVP.activeAuxRelay2Table;
					}
					break;
				case PIVOT_TABLE_VFD:
					//CropLink VFDs only
					HashMap thisUnitLink = (HashMap) thisUnit.linkedCLs.get(cropLinkSerial);
					HashMap thisUnitVFD = (HashMap) thisUnitLink.get("vfd");
					
					HashMap tempUnitLink = (HashMap) tempUnit.linkedCLs.get(cropLinkSerial);
					HashMap tempUnitVFD = (HashMap) tempUnitLink.get("vfd");
					
					// The (int) cast unboxes the stored Object, so thisUnit's map must hold an
					// Integer under "activeVFDTable".
					tempUnitVFD.put("activeVFDTable", (int) thisUnitVFD.get("activeVFDTable"));
					break;

			}
		}
		
		// Slot 2 only affects speed tables: its pick, or thisUnit's value when it is empty, goes
		// to activeRevSpeedTable.
		if (selectedTableIndex2 != -1) {
			//table 2 has been selected, update the reverse speed table
			if (thisTableType == PIVOT_TABLE_SPEED) {
				tempUnit.activeRevSpeedTable = selectedTableIndex2;
			}
		} else {
			//no table was selected for table 2, reset to the orginal value
			if (thisTableType == PIVOT_TABLE_SPEED) {
				tempUnit.activeRevSpeedTable = thisUnit.activeRevSpeedTable;
			}

		}
		
		// Redraws so row highlights and Select or Deselect labels follow the new slots.
		notifyDataSetChanged();
	}
	
	/**
	 * Flips the delete mark on tempUnit's copy of the Zone VRI table. Setting it clears the send
	 * flag (stateFlag) and enable flag (runningFlag), so a table is never marked both to delete
	 * and to send or run. Clearing it leaves those flags as they are.
	 */
	public void toggleTableDeletion(int index)
	{
		ZoneVRITable tableTemp = (ZoneVRITable) tempUnit.getTableOfTypeByIndex(PIVOT_TABLE_ZONE_VRI, index);
		
		boolean b = tableTemp.deleteFlag;
		b = !b;
		tableTemp.deleteFlag = b;
		//make sure only one of send, enable and delete flags are set to true, disable make sure to send stateFlag back to ZoneVRI
		if (tableTemp.deleteFlag) {
			tableTemp.stateFlag = false;
			tableTemp.runningFlag = false;
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Flips the send flag and clears delete; tempUnit must be a CommanderVP. When sending turns
	 * on, the unit setters get this index for state and -1 for running, and the pending
	 * activeSpeedTable points here. When it turns off, activeSpeedTable goes back to thisUnit's
	 * value.
	 */
	public void toggleTableSend(int index)
	{
		ZoneVRITable tableTemp = (ZoneVRITable) tempUnit.getTableOfTypeByIndex(PIVOT_TABLE_ZONE_VRI, index);
		boolean b = tableTemp.stateFlag;
		b = !b;
		tableTemp.stateFlag = b;
		//make sure only one of send, enable and delete flags are set to true, disable make sure to send stateFlag back to ZoneVRI
		tableTemp.deleteFlag = false;
		
		CommanderVP tUnit = (CommanderVP) tempUnit;
		if (tableTemp.stateFlag) {
			tUnit.setZoneVRISpeedTableState(false, index);
			tUnit.setZoneVRISpeedTableRunning(false, -1);
			tUnit.activeSpeedTable = index;
		} else {
			tUnit.activeSpeedTable = thisUnit.activeSpeedTable;
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Mirrors toggleTableSend for the running flag: turning it on passes -1 for state and this
	 * index for running. Turning it off also clears stateFlag and restores activeSpeedTable from
	 * thisUnit.
	 */
	public void toggleTableEnable(int index)
	{
		ZoneVRITable tableTemp = (ZoneVRITable) tempUnit.getTableOfTypeByIndex(PIVOT_TABLE_ZONE_VRI, index);
		boolean b = tableTemp.runningFlag;
		b = !b;
		tableTemp.runningFlag = b;
		//make sure only one of send, enable and delete flags are set to true, disable make sure to send stateFlag back to ZoneVRI
		tableTemp.deleteFlag = false;
		
		CommanderVP tUnit = (CommanderVP) tempUnit;
		if (tableTemp.runningFlag) {
			tUnit.setZoneVRISpeedTableState(false, -1);
			tUnit.setZoneVRISpeedTableRunning(false, index);
			tUnit.activeSpeedTable = index;
		} else {
			//make sure that the table state is also showing as not running
			tableTemp.stateFlag = false;
			tUnit.activeSpeedTable = thisUnit.activeSpeedTable;
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Builds a single-choice dialog that lists only the actions this table allows. Nothing changes
	 * until OK is pressed, and Cancel leaves every flag as it was.
	 */
	public void presentSendEnableAlert(final int tableNum)
	{
		final ZoneVRITable tableTemp = (ZoneVRITable) tempUnit.getTableOfTypeByIndex(PIVOT_TABLE_ZONE_VRI, tableNum);
		final CommanderVP tUnit = (CommanderVP) tempUnit;
		
		String alertTitle = thisActivity.getString(R.string.select_action_message);
		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
		builder.setTitle(alertTitle);
		
		int num = 0;
		// This local is the initially checked position, 0, so the first listed action starts
		// checked. It is not the table's canSend flag.
		int canSend = 0;
		// Each action the dialog lists (Disable only while the table runs) takes the next free slot
		// in the choice list, and the others get -1. With canSend false, canEnable true,
		// canSendThenEnable true and canDisable false, the slots are -1, 0, 1 and -1, and num ends at 2.
		int canSendWhatEver = tableTemp.canSend ? (++num) - 1 : -1;
		int canEnable = tableTemp.canEnable ? (++num) - 1 : -1;
		int canSendThenEnable = tableTemp.canSendThenEnable ? (++num) - 1 : -1;
		int canDisable = tableTemp.canDisable && tableTemp.runningFlag ? (++num) - 1 : -1;
		
		CharSequence[] sendEnableNames = new CharSequence[num];
		if (tableTemp.canSend) {
			sendEnableNames[canSendWhatEver] = thisActivity.getString(R.string.send_only_title);
		}
		if (tableTemp.canEnable) {
			sendEnableNames[canEnable] = thisActivity.getString(R.string.enable_only_title);
		}
		if (tableTemp.canSendThenEnable) {
			sendEnableNames[canSendThenEnable] = thisActivity.getString(R.string.send_then_enable_title);
		}
		if (tableTemp.canDisable && tableTemp.runningFlag) {
			sendEnableNames[canDisable] = thisActivity.getString(R.string.disable_title);
		}
		
		final int canSendIndex = canSendWhatEver;
		final int canEnableIndex = canEnable;
		final int canSendEnableIndex = canSendThenEnable;
		final int canDisableIndex = canDisable;
		
		// Taps on items do nothing; the choice is read from the dialog's ListView only when OK is
		// pressed.
		builder.setSingleChoiceItems(sendEnableNames, canSend, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
			}
		});
		
		builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The checked position is matched against the slot numbers computed above. An
				// action that is not listed has slot -1, so it cannot match a listed position.
				ListView modeList = ((AlertDialog)dialog).getListView();
				
				int checkedItem = modeList.getCheckedItemPosition();
				
				if (checkedItem == canSendIndex) {
					//send only ...reset delete, enable and disable flags
					tableTemp.deleteFlag = false;
					
					//send flag ...
					tableTemp.stateFlag = true;
					//make sure only one of send, enable and delete flags are set to true
					tUnit.setZoneVRISpeedTableState(false, tableNum);
					tUnit.setZoneVRISpeedTableRunning(false, -1);
					// Send only: the state flag goes on, the setters get this index for state and
					// -1 for running, and this becomes the pending active speed table.
					tUnit.activeSpeedTable = tableNum;
				} else if (checkedItem == canEnableIndex) {
					//enable only ...

					tableTemp.deleteFlag = false;
					
					//enable flag ...
					tableTemp.runningFlag = true;
					//make sure that the table is not also being sent at the same time
					tUnit.setZoneVRISpeedTableState(false, -1);
					// Enable only is the reverse pairing: -1 for state and this index for running.
					tUnit.setZoneVRISpeedTableRunning(false, tableNum);
					tUnit.activeSpeedTable = tableNum;
				} else if (checkedItem == canSendEnableIndex) {
					//send then enable ... reset delete and disable flags to false

					tableTemp.deleteFlag = false;
					
					// Send then enable sets both flags and passes this index to both setters.
					tableTemp.stateFlag = true;
					tableTemp.runningFlag = true;
					//update ZoneVRI
					tUnit.setZoneVRISpeedTableState(false, tableNum);
					tUnit.setZoneVRISpeedTableRunning(false, tableNum);
					tUnit.activeSpeedTable = tableNum;
				} else if (checkedItem == canDisableIndex) {
					//user has selected disable, turn off both flags and don't change anything in what's been prepared to send to ZoneVRI
					tableTemp.stateFlag = false;
					// Disable clears all three flags on the table only. It calls no unit setter
					// and leaves activeSpeedTable as it was.
					tableTemp.runningFlag = false;
					//reset delete flag
					tableTemp.deleteFlag = false;
				}
				// Redraws so the row shows the new flags, arrows and highlight.
				notifyDataSetChanged();
			}
		});
		
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int id) {
			   //don't do anything, CANCEL
		   }
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Clears all three flags on the pending table and restores the active speed table. Unlike
	 * undoChanges, it does not copy the controller's flags and calls no setter.
	 */
	public void deselectTable(int tabNum)
	{
		//turn off both send & enable settings without changing anything sent to ZoneVRI
		ZoneVRITable tableTemp = (ZoneVRITable) tempUnit.getTableOfTypeByIndex(PIVOT_TABLE_ZONE_VRI, tabNum);
		tableTemp.stateFlag = false;
		tableTemp.runningFlag = false;
		//reset delete flag
		tableTemp.deleteFlag = false;
		tempUnit.activeSpeedTable = thisUnit.activeSpeedTable;
		
		notifyDataSetChanged();
	}

	
	/**
	 * Copies the send and enable flags from thisUnit's copy of the same table and clears delete.
	 * If either restored flag is on, both setters get tabNum. Example: the controller had table 2
	 * sending and the user disabled it, so undo sets stateFlag true and calls both setters with 2.
	 */
	public void undoChanges(int tabNum)
	{
		//undo any changes, they should be reversed back to the editUnitController settings
		ZoneVRITable tableTemp = (ZoneVRITable) tempUnit.getTableOfTypeByIndex(PIVOT_TABLE_ZONE_VRI, tabNum);
		ZoneVRITable thisTable = (ZoneVRITable) thisUnit.getTableOfTypeByIndex(PIVOT_TABLE_ZONE_VRI, tabNum);
		
		tableTemp.stateFlag = thisTable.stateFlag;
		tableTemp.runningFlag = thisTable.runningFlag;
		tableTemp.deleteFlag = false;
		
		if (tableTemp.stateFlag || tableTemp.runningFlag) {
			//make sure to inform ZoneVRI that not tables are being sent or enabled
			CommanderVP tUnit = (CommanderVP) tempUnit;
			tUnit.setZoneVRISpeedTableState(false, tabNum);
			tUnit.setZoneVRISpeedTableRunning(false, tabNum);
		}
		
		tempUnit.activeSpeedTable = thisUnit.activeSpeedTable;
		
		notifyDataSetChanged();
	}
	
	/**
	 * The group object is just the boxed position; getChild and both id methods return constant 0.
	 */
	@Override
	public Object getGroup(int groupPosition)
	{
		return groupPosition;
	}

	/**
	 * Example: Field Commander speed tables with big tables use sections 0 and 1, so there are 2
	 * groups; with no unit both sections are -1 and the count is 0. activeTableSection is not part
	 * of the max.
	 */
	@Override
	public int getGroupCount()
	{
		// Number of groups is the highest section index in use plus 1.
		return Math.max(simpleTableSection, VRITableSection) + 1;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return 0;
	}

	/**
	 * Unused sections hold -1, which never equals a real position. The simple section counts
	 * tables of thisTableType, and the VRI section uses getNumVRITables.
	 */
	@Override
	public int getChildrenCount(int groupPosition)
	{
		if (thisUnit == null) {
			return 0;
		}
		
		if (groupPosition == activeTableSection) {
			return numActiveTableRows;
		} else if (groupPosition == simpleTableSection) {
			return thisUnit.getNumTablesOfType(thisTableType);
		} else if (groupPosition == VRITableSection) {
			return thisUnit.getNumVRITables();
		}
		
		return 0;
	}

	/**
	 * The layout id returned here doubles as the view type, and onCreateViewHolder inflates that
	 * id. The isTablet resource picks the underlined header on tablets.
	 */
	@Override
	public int getGroupItemViewType(int groupPosition)
	{
		if (thisActivity.getResources().getBoolean(R.bool.isTablet)) {
			return R.layout.list_item_group_underlined_2_view_button;
		} else {
			return R.layout.list_item_group_view_button;
		}
	}

	/**
	 * Children use the grid layout on tablets and the list layout otherwise, chosen by the same
	 * flag.
	 */
	@Override
	public int getChildItemViewType(int groupPosition, int childPosition)
	{
		if (thisActivity.getResources().getBoolean(R.bool.isTablet)) {
			return R.layout.grid_item_table_list;
		} else {
			return R.layout.list_item_table_list;
		}
	}

	/**
	 * The cast follows the same isTablet check as getGroupItemViewType, so the holder class
	 * matches the inflated layout. The tablet header also hides its left and center buttons.
	 */
	@Override
	public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition)
	{
		GroupButtonViewHolder holderG;
		if (thisActivity.getResources().getBoolean(R.bool.isTablet)) {
			holderG = (GroupUnderlinedButton2ViewHolder)holder;
			
			((GroupUnderlinedButton2ViewHolder)holderG).leftImageButton.setVisibility(View.GONE);
			((GroupUnderlinedButton2ViewHolder)holderG).centerImageButton.setVisibility(View.GONE);
			holderG.topLayout.setBackgroundColor(Color.WHITE);
		} else {
			holderG = (GroupButtonViewHolder)holder;
			
			holderG.topLayout.setBackgroundColor(thisActivity.getResources().getColor(R.color.light_gray_background));
		}

		// The active section title is plural when it has two rows. The simple section uses the
		// simple-tables title for speed tables and the type's own name for the unit type
		// otherwise. The VRI section uses the VRI-is title for units with hasVRIis or
		// hasVRIisGrid.
		if (groupPosition == activeTableSection) {
			if (numActiveTableRows > 1) {
				holderG.textLabel.setText(thisActivity.getString(R.string.active_tables_title));
			} else {
				holderG.textLabel.setText(thisActivity.getString(R.string.active_table_title));
			}
		} else if (groupPosition == simpleTableSection) {
			if (thisTableType == PIVOT_TABLE_SPEED) {
				holderG.textLabel.setText(thisActivity.getString(R.string.simple_tables_title));
			} else {
				holderG.textLabel.setText(thisTableType.toString(thisActivity, thisUnit.unitType));
			}
		} else if (groupPosition == VRITableSection) {
			if (thisUnit.hasVRIis || thisUnit.hasVRIisGrid) {
				holderG.textLabel.setText(thisActivity.getString(R.string.vri_is_tables_title));
			} else {
				holderG.textLabel.setText(thisActivity.getString(R.string.vri_tables_title));
			}
		} else {
			holderG.textLabel.setText("");
		}

		holderG.imageButton.setVisibility(View.GONE);

	}

	@Override
	public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition)
	{
		final TableListViewHolder holderT = (TableListViewHolder) holder;
		
		boolean isSelectedTable = false;
		
		// Placeholders are used when no lookup below replaces them; thisTable is only replaced in
		// the VRI branch, so elsewhere it stays a placeholder.
		PivotTable thisTable = new PivotTable(thisActivity, 0, 0);
		PivotTable tempTable = new PivotTable(thisActivity, 0, 0);
		
		if (groupPosition == simpleTableSection) {
			//handle the simple table section (of type)
			tempTable = tempUnit.getTableOfTypeByIndex(thisTableType, childPosition + 1, cropLinkSerial);
		} else if (groupPosition == VRITableSection) {
			// VRI-is units have their VRI rows drawn by setupVRIISViewHolder, which returns early
			// here.
			if (thisUnit.hasVRIis || thisUnit.hasVRIisGrid) {
				setupVRIISViewHolder(holderT, groupPosition, childPosition);
				return;
			} else {
				//handle vri sections
				if (thisUnit.isTrackerSP() || thisUnit.hasZoneVRI || thisUnit.hasVRIis) {
					//instead of adding 0 to the child position, add 1, this will make the first vri table index = 1
					tempTable = tempUnit.getTableOfTypeByIndex(thisTableType, childPosition + 1);
					thisTable = thisUnit.getTableOfTypeByIndex(thisTableType, childPosition + 1);
				} else if (thisUnit.hasVRIisGrid) {
					tempTable = tempUnit.getTableOfTypeByIndex(thisTableType, childPosition);
					thisTable = thisUnit.getTableOfTypeByIndex(thisTableType, childPosition);
				} else {
					//other VRI tables are looked up at ten times the position
					tempTable = tempUnit.getTableOfTypeByIndex(thisTableType, (childPosition + 1) * 10, cropLinkSerial);			
				}
			}
		}
		
		// For VRI-is units, a controller-side Zone VRI table that has its send flag set counts as
		// selected.
		if (thisUnit.hasVRIis || thisUnit.hasVRIisGrid) {

			if (thisTable instanceof ZoneVRITable) {
				isSelectedTable = ((ZoneVRITable)thisTable).stateFlag;
			}
			
		}
		
		//current speed table - split tables have separate forward and reverse tables
		if (thisUnit.getCurrentTableOfType(thisTableType, cropLinkSerial).index == tempTable.index) {
			isSelectedTable = true;
		} else if (tempTable instanceof SpeedTable) {
			if (thisUnit.getCurrentSpeedTableForDirection(DIRECTION_FORWARD).index == tempTable.index) {
				isSelectedTable = true;
			}
			
			if (thisUnit.getCurrentSpeedTableForDirection(DIRECTION_REVERSE).index == tempTable.index) {
				isSelectedTable = true;
			}
		}
		
		// showImage marks the pending active table in tempUnit; for VRI-is units it is the pending
		// send flag. A directional match counts only when tempUnit's activeFwdSpeedTable or
		// activeRevSpeedTable is nonzero.
		boolean showImage = false;
		if (tempUnit.hasVRIis || tempUnit.hasVRIisGrid) {
			
			if (tempTable instanceof ZoneVRITable) {
				showImage = ((ZoneVRITable)tempTable).stateFlag;
			}
							
		} else if (tempUnit.getCurrentTableOfType(thisTableType, cropLinkSerial).index == tempTable.index) {
			showImage = true;
		} else if (tempTable instanceof SpeedTable) {
			if ((tempUnit.activeFwdSpeedTable != 0) &&
				(tempUnit.getCurrentSpeedTableForDirection(DIRECTION_FORWARD).index == tempTable.index)) {
				showImage = true;
			}
			if ((tempUnit.activeRevSpeedTable != 0) && 
				(tempUnit.getCurrentSpeedTableForDirection(DIRECTION_REVERSE).index == tempTable.index)) {
				showImage = true;
			}
		}
		
		holderT.titleLabel.setText(tempTable.name);
		
		// The direction label is made INVISIBLE, keeping its space, when the table's direction
		// cannot be edited.
		switch (tempTable.direction) {
			case DIRECTION_FORWARD:
				holderT.directionLabel.setText(thisActivity.getString(R.string.direction) + ": " + thisActivity.getString(R.string.forward));
				break;
			case DIRECTION_REVERSE:
				holderT.directionLabel.setText(thisActivity.getString(R.string.direction) + ": " + thisActivity.getString(R.string.reverse));
				break;
			default:
				holderT.directionLabel.setText(thisActivity.getString(R.string.direction) + ": " + thisActivity.getString(R.string.any));
		}
		if (tempTable.canEditDirection()) {
			holderT.directionLabel.setVisibility(View.VISIBLE);
		} else {
			holderT.directionLabel.setVisibility(View.INVISIBLE);
		}
		
		// The table button draws from the unit and table it is given, so both are set before
		// invalidate.
		holderT.tableButton.thisUnit = thisUnit;
		holderT.tableButton.thisTable = tempTable;
		
		//these images update automatically when the table is changed
		holderT.tableButton.invalidate();
		
		// A table in either slot shows Deselect with a pale green row, unless it is the
		// controller's active table. That table always keeps Select.
		if (((tempTable.index == selectedTableIndex1) || (tempTable.index == selectedTableIndex2)) && !isSelectedTable) {
			holderT.rightButton.setText(thisActivity.getString(R.string.deselect_title));
			
			//using pale green to show the user that this table is selected
			holderT.topLayout.setBackgroundColor(Color.argb(255, 224, 232, 226));//Pale Green
		} else {
			holderT.rightButton.setText(thisActivity.getString(R.string.select_title));
			if (thisActivity.getResources().getBoolean(R.bool.isTablet)) {
				holderT.topLayout.setBackgroundColor(thisActivity.getResources().getColor(R.color.agsense_light_gray_color));
			} else {
				holderT.topLayout.setBackgroundColor(Color.WHITE);
			}
		}
		
		if (isSelectedTable) {
			//user can never deselect the table that is loaded in the controller
			holderT.rightButton.setText(thisActivity.getString(R.string.select_title));
		}
		
		if (!showImage) {
			holderT.rightImage.setVisibility(View.INVISIBLE);
		} else {
			holderT.rightImage.setVisibility(View.VISIBLE);
		}
		
		// Alpha is reset on every bind because recycled holders may have been dimmed by an earlier
		// row.
		holderT.leftButton.setAlpha(1.0f);
		holderT.rightButton.setAlpha(1.0f);
		
		// With the new API (useNewAPI for this unit type), VFD tables need the VFD command ability
		// and every other type needs any one of three speed sub-abilities. Otherwise the old rule
		// applies: allowsControl, or shared_ctl equal to 50.
		boolean hasEditAbility = true;
		if (((RenraRenApplication)thisActivity.getApplicationContext()).useNewAPI(thisUnit.unitType, -1)) {
			//new API
			if (thisTableType == PIVOT_TABLE_VFD) {
				hasEditAbility = thisUnit.hasAvailableCommandForKey(thisActivity.getString(R.string.kVFDCmdAbility), null);
			} else {
				hasEditAbility = thisUnit.hasAvailableCommandForKey(thisActivity.getString(R.string.kSpeed), thisActivity.getString(R.string.kPercentCmdAbility)) ||
						thisUnit.hasAvailableCommandForKey(thisActivity.getString(R.string.kSpeed), thisActivity.getString(R.string.kAppDepthCmdAbility)) ||
						thisUnit.hasAvailableCommandForKey(thisActivity.getString(R.string.kSpeed), thisActivity.getString(R.string.kVRI));
			}
		} else {
			//old API
			hasEditAbility = thisUnit.allowsControl() || (thisUnit.shared_ctl == 50);
		}
		// The captured index feeds both listeners. The right button is disabled only when the
		// table is both the controller's active table and the pending one. Zone VRI tables get a
		// dimmed edit button.
		if (hasEditAbility) {
			final int tableNum = tempTable.index;
			if (isSelectedTable && showImage) {
				holderT.rightButton.setAlpha(0.5f);
				holderT.rightButton.setClickable(false);
			} else {
				holderT.rightButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						selectButtonAction(tableNum);
					}
				});
			}

			if (tempTable.type == PIVOT_TABLE_ZONE_VRI) {
				holderT.leftButton.setAlpha(0.5f);
				holderT.leftButton.setClickable(false);
			} else {
				holderT.leftButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						editButtonAction(tableNum);
					}
				});
			}


		} else {
			//user is viewing data and will NOT be able to edit tables
			holderT.leftButton.setAlpha(0.5f);
			// For view-only access, both buttons are dimmed and made unclickable.
			holderT.rightButton.setAlpha(0.5f);
			holderT.leftButton.setClickable(false);
			holderT.rightButton.setClickable(false);
		}
	}
	
	/**
	 * Casts both units to CommanderVP, so both must be one. It looks up the pending and controller
	 * copies of the same table at index child+1, or child for VRIis grid units; otherwise empty
	 * ZoneVRITable placeholders are shown.
	 */
	public void setupVRIISViewHolder(TableListViewHolder holderT, int groupPosition, int childPosition)
	{
		CommanderVP thisUnit = (CommanderVP) this.thisUnit;
		ZoneVRITable tableTemp;
		ZoneVRITable thisTable;

		CommanderVP tempUnit = (CommanderVP) this.tempUnit;
		
		tableTemp = new ZoneVRITable(thisActivity, 0, 0);
		thisTable = new ZoneVRITable(thisActivity, 0, 0);
		
		if (thisUnit.isTrackerSP() || thisUnit.hasZoneVRI || thisUnit.hasVRIis) {
			//add 1 so that our table index never starts with 0
			tableTemp = (ZoneVRITable) tempUnit.getTableOfTypeByIndex(thisTableType, childPosition + 1);
			thisTable = (ZoneVRITable) thisUnit.getTableOfTypeByIndex(thisTableType, childPosition + 1);
		} else if (thisUnit.hasVRIisGrid) {
			tableTemp = (ZoneVRITable) tempUnit.getTableOfTypeByIndex(thisTableType, childPosition);
			thisTable = (ZoneVRITable) thisUnit.getTableOfTypeByIndex(thisTableType, childPosition);
		}
		
		holderT.titleLabel.setText(tableTemp.name);
		
		// For these rows the direction label shows the table's panel instead of a direction.
		holderT.directionLabel.setText(tableTemp.panel);
		
		//these images update automatically when the table is changed
		holderT.tableButton.thisUnit = tempUnit;
		holderT.tableButton.thisTable = tableTemp;
		holderT.tableButton.invalidate();
		
		holderT.leftButton.setAlpha(1.0f);
		holderT.leftButton.setClickable(true);
		// The left button reads Undo while a delete is pending and Delete otherwise, and both call
		// toggleTableDeletion. It is dimmed when canDelete is false.
		if (tableTemp.deleteFlag) {
			holderT.leftButton.setText(R.string.undo_title);
		} else {
			holderT.leftButton.setText(thisActivity.getString(R.string.delete));
		}
		
		
		final int tableIndex = tableTemp.index;
		if (tableTemp.canDelete) {
			holderT.leftButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleTableDeletion(tableIndex);
				}
			});
		} else {
			//table cannot be deleted
			holderT.leftButton.setAlpha(0.5f);
			holderT.leftButton.setClickable(false);
		}
		
		holderT.rightButton.setAlpha(1.0f);
		holderT.rightButton.setClickable(true);
		holderT.rightButton.setBackgroundColor(thisActivity.getResources().getColor(R.color.agsense_green));
		
		// Counts allowed actions, including disable. The count is used only after the send-only
		// and enable-only cases are ruled out.
		int counter = 0;
		if (tableTemp.canSend) {
			counter++;
		}
		if (tableTemp.canEnable) {
			counter++;
		}
		if (tableTemp.canSendThenEnable) {
			counter++;
		}
		if (tableTemp.canDisable) {
			counter++;
		}
		
		// Order: any flag differing from the controller gives Undo; send alone gives a Send or
		// Disable toggle; enable alone gives Enable or Disable; two or more actions give Disable
		// while running, otherwise Select, which opens the dialog. Example: canSend and canEnable,
		// unchanged and not running, make counter 2, so the button opens the dialog.
		if ((tableTemp.stateFlag != thisTable.stateFlag) || (tableTemp.runningFlag != thisTable.runningFlag)) {
			//display undo if either state has changed
			holderT.rightButton.setText(R.string.undo_title);
			holderT.rightButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					undoChanges(tableIndex);
				}
			});
		} else if (tableTemp.canSend && !tableTemp.canEnable && !tableTemp.canSendThenEnable) {
			if (tableTemp.stateFlag) {
				holderT.rightButton.setText(thisActivity.getString(R.string.disable_title));
				holderT.rightButton.setBackgroundColor(Color.RED);
			} else {
				holderT.rightButton.setText(thisActivity.getString(R.string.send_button_title));
				holderT.rightButton.setBackgroundColor(thisActivity.getResources().getColor(R.color.agsense_green));
			}
			
			holderT.rightButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleTableSend(tableIndex);
				}
			});
		} else if (tableTemp.canEnable && !tableTemp.canSend && !tableTemp.canSendThenEnable) {
			if (tableTemp.runningFlag) {
				holderT.rightButton.setText(thisActivity.getString(R.string.disable_title));
				holderT.rightButton.setBackgroundColor(Color.RED);
			} else {
				holderT.rightButton.setText(thisActivity.getString(R.string.enable_title));
				holderT.rightButton.setBackgroundColor(thisActivity.getResources().getColor(R.color.agsense_green));
			}
			
			holderT.rightButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleTableEnable(tableIndex);
				}
			});
		} else if (counter > 1) {
			if (tableTemp.runningFlag) {
				holderT.rightButton.setText(thisActivity.getString(R.string.disable_title));
				holderT.rightButton.setBackgroundColor(Color.RED);
				holderT.rightButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleTableEnable(tableIndex);
					}
				});
			} else {
				holderT.rightButton.setText(thisActivity.getString(R.string.select_title));
				holderT.rightButton.setBackgroundColor(thisActivity.getResources().getColor(R.color.agsense_green));
				holderT.rightButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						presentSendEnableAlert(tableIndex);
					}
				});
			}
		} else if (tableTemp.canDisable) {
			if (tableTemp.stateFlag) {
				holderT.rightButton.setText(thisActivity.getString(R.string.disable_table_title));
				holderT.rightButton.setBackgroundColor(Color.RED);
			} else {
				holderT.rightButton.setText(R.string.undo_title);
				holderT.rightButton.setBackgroundColor(thisActivity.getResources().getColor(R.color.agsense_green));
			}
			
			holderT.rightButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleTableEnable(tableIndex);
				}
			});
		} else if (tableTemp.canEnable || tableTemp.canSend || tableTemp.canSendThenEnable || tableTemp.canDelete){
			holderT.rightButton.setText(thisActivity.getString(R.string.select_title));
			holderT.rightButton.setBackgroundColor(thisActivity.getResources().getColor(R.color.agsense_green));
			holderT.rightButton.setAlpha(0.5f);
			holderT.rightButton.setClickable(false);
		} else {
			//this table cannot be sent, enabled, disabled or deleted
			holderT.rightButton.setText(thisActivity.getString(R.string.select_title));
			holderT.rightButton.setBackgroundColor(thisActivity.getResources().getColor(R.color.agsense_green));
			holderT.rightButton.setAlpha(0.5f);
			holderT.rightButton.setClickable(false);
		}
		
		//this block of code will add images to the left & right arrows to give visual feedback to the user
		if (tableTemp.runningFlag && tableTemp.stateFlag) {
			holderT.leftImage.setVisibility(View.VISIBLE);
			holderT.rightImage.setVisibility(View.VISIBLE);
		} else if (tableTemp.stateFlag) {
			holderT.leftImage.setVisibility(View.GONE);
			holderT.rightImage.setVisibility(View.VISIBLE);
		} else if (tableTemp.runningFlag) {
			holderT.leftImage.setVisibility(View.VISIBLE);
			holderT.rightImage.setVisibility(View.GONE);
		} else {
			//there are no changes
			holderT.leftImage.setVisibility(View.GONE);
			holderT.rightImage.setVisibility(View.GONE);
		}
		
		// Each flag is compared with the controller's copy. A delete change wins as light red,
		// send or enable changes give light green, and the default colour applies otherwise.
		boolean sendChanged = tableTemp.stateFlag != thisTable.stateFlag;
		boolean enableChanged = tableTemp.runningFlag != thisTable.runningFlag;
		boolean deleteChanged = tableTemp.deleteFlag != thisTable.deleteFlag;
		
		if (deleteChanged) {
			//change color of item row to a light red highlight
			holderT.topLayout.setBackgroundColor(thisActivity.getResources().getColor(R.color.agsense_light_red));
		} else if (sendChanged || enableChanged) {
			//change color of item row to a light green highlight
			holderT.topLayout.setBackgroundColor(thisActivity.getResources().getColor(R.color.agsense_light_green));
		} else {
			//no changes, set topLayout color back to default
			if (thisActivity.getResources().getBoolean(R.bool.isTablet)) {
				holderT.topLayout.setBackgroundColor(thisActivity.getResources().getColor(R.color.agsense_light_gray_color));
			} else {
				holderT.topLayout.setBackgroundColor(Color.WHITE);
			}
		}

	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return 0;
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return 0;
	}

	/**
	 * The view type is a layout id, so it is inflated directly and the switch picks the matching
	 * holder class. An unknown id returns null.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View v = thisActivity.getLayoutInflater().inflate(viewType, parent, false);
		
		switch (viewType) {
		case R.layout.list_item_group_underlined_2_view_button:
			return new GroupUnderlinedButton2ViewHolder(v);
		case R.layout.list_item_group_view_button:
			return new GroupButtonViewHolder(v);
		case R.layout.list_item_table_list:
			return new TableListViewHolder(v);
		case R.layout.grid_item_table_list:
			return new TableGridViewHolder(v);
		default:
			return null;
		}
	}

}
