/*
 * Keeps an in-memory queue of pending unit commands and shows it both as list rows and as a header
 * with a title, a background color and send and clear buttons. Each command is a HashMap holding a
 * "commandType" key plus values specific to that type. Callers hand new commands to
 * pendingCommandAdded, which uses cmdExists and removeCmdIfExists to replace, reposition or cancel
 * queued entries that conflict with the new one. It then stops or restarts the application's long
 * refresh timer and sends local broadcasts for speed, start and direction changes. Changes made
 * through these methods end in notifyDataSetChanged, which also calls updateTitleLabel, so the
 * header view fields must be assigned before the first change. Row text comes from
 * getTextForCommandAtChildPosition, and getPendingDirection reads the queue to tell which way the
 * unit will move.
 */
package net.renraren.wagnetmobile.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.CropLink;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.SpeedTable;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

/**
 * ArrayAdapter whose row data lives in pendingCmdArray rather than in ArrayAdapter's own list.
 * getCount, getView and the text builder all read that field, so the list and header only update
 * when entries go through pendingCommandAdded or a change is followed by notifyDataSetChanged.
 */
public class PendingCommandAdapter extends ArrayAdapter<Object> {

    /**
     * Context used for string and color resources, for the layout inflater and for
     * LocalBroadcastManager, and cast to RenraRenApplication through getApplicationContext; both
     * constructors set it.
     */
    public Context mContext;
    /**
     * Queue in display order. Every entry must hold a "commandType" key with a
     * RenraRenApplication.pendingCommandType value. Relay, linked relay, VFD table, angle, flat
     * rate and similar types also need the extra keys that removeCmdIfExists and
     * getTextForCommandAtChildPosition cast and unbox, or those casts and unboxings throw.
     */
    public ArrayList<HashMap<String, Object>> pendingCmdArray = new ArrayList<>();

    /**
     * Unit set by outside code. removeCmdIfExists casts it to PivotController when comparing speed
     * tables, and getPendingDirection reads its dir when no direction command is queued.
     * updateTitleLabel and getTextForCommandAtChildPosition instead use their own local unit from
     * getCurrentUnit.
     */
    public Unit tempUnit;
    /**
     * While true, a call to updateTitleLabel with a null title shows the sending title and
     * progress bar instead of the command count, and leaves the send and clear buttons as they
     * were.
     */
    public boolean waitingForCommandResponse = false;

    /**
     * Header views belonging to the hosting screen and assigned from outside after construction.
     * updateTitleLabel dereferences them on every call, and notifyDataSetChanged calls it, so they
     * must be non-null before any command is added or removed.
     */
    public ProgressBar progressBar;
    public TextView singleCommandLabel;
    public Button singleCommandButton;
    public TextView titleLabel;
    public FrameLayout titleLayout;
    public Button clearButton;
    public Button sendButton;

    /**
     * getView inflates list_item_two_labels itself, so resourceId only reaches the ArrayAdapter
     * superclass.
     */
    public PendingCommandAdapter(Activity activity, int resourceId) {
        super(activity, resourceId);
        mContext = activity;
    }

    /**
     * Same as the Activity constructor; keeps the context for resources, broadcasts and the
     * application lookup.
     */
    public PendingCommandAdapter(Context context, int resourceId) {
        super(context, resourceId);
        mContext = context;
    }

    /**
     * Redraws the header. A non-null temporaryTitle shows that text for 5000 ms and then calls
     * notifyDataSetChanged, which calls back here with null and restores the normal header. A null
     * title picks, in this order, the sending state, the pending-count state or the empty state.
     * Every call first hides the progress bar and the single-command views, so only the chosen
     * branch shows them again.
     */
    public void updateTitleLabel(String temporaryTitle){
        progressBar.setVisibility(View.GONE);
        singleCommandLabel.setVisibility(View.GONE);
        singleCommandButton.setVisibility(View.GONE);
        titleLabel.setVisibility(View.VISIBLE);
        if (temporaryTitle != null) {
            titleLabel.setText(temporaryTitle);
            // The background turns green or red only when the temporary text exactly equals the
            // sent or not-sent string resource; any other temporary text keeps whatever background
            // color was set before.
            if (temporaryTitle.equals(mContext.getString(R.string.command_sent_title)))
                titleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_light_green));
            else if (temporaryTitle.equals(mContext.getString(R.string.command_not_sent_title)))
                titleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_light_red));

            // Handler() binds to the calling thread's Looper, so this branch must run on a thread
            // that has one, such as the main thread. Each call queues its own refresh, and
            // whichever refresh fires first restores the normal header.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            }, 5000);
        }
        else if (waitingForCommandResponse) {
            // Sending state: yellow header and spinning progress bar. The buttons keep the alpha
            // and clickability from the previous redraw.
            titleLabel.setText(mContext.getString(R.string.sending_commands_title));
            titleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_light_yellow));
            progressBar.setVisibility(View.VISIBLE);
        }
        else if (pendingCmdArray.size() > 0) {
            // This local shadows the tempUnit field, so the Field Commander check below uses the
            // application's current unit, not the field.
            Unit tempUnit = ((RenraRenApplication) mContext.getApplicationContext()).getCurrentUnit();
            // A lone start-now or stop-now is shown as one labeled button instead of a count. For
            // example, one queued PC_STOP_NOW hides titleLabel and shows the stop label and
            // singleCommandButton. Any other single command reads "1" followed by the singular
            // pending title.
            if (pendingCmdArray.size() == 1) {
                HashMap<String, Object> cmdDict = pendingCmdArray.get(0);
                RenraRenApplication.pendingCommandType commandType = (RenraRenApplication.pendingCommandType) cmdDict.get("commandType");
                if (commandType == RenraRenApplication.pendingCommandType.PC_START_NOW) {
                    singleCommandLabel.setText(mContext.getString(R.string.start));
                    singleCommandLabel.setVisibility(View.VISIBLE);
                    singleCommandButton.setVisibility(View.VISIBLE);
                    titleLabel.setVisibility(View.GONE);
                }
                else if (commandType == RenraRenApplication.pendingCommandType.PC_STOP_NOW) {
                    singleCommandLabel.setText(mContext.getString(R.string.stop));
                    singleCommandLabel.setVisibility(View.VISIBLE);
                    singleCommandButton.setVisibility(View.VISIBLE);
                    titleLabel.setVisibility(View.GONE);
                }
                else{
                    titleLabel.setText("1 " + mContext.getString(R.string.pending_command_title));
                }
            }
            else if (tempUnit.isFieldCommander() && pendingCmdArray.size() == 2) {
                HashMap<String, Object> startNowMap = new HashMap<>();
                startNowMap.put("commandType", RenraRenApplication.pendingCommandType.PC_START_NOW);
                HashMap<String, Object> forwardMap = new HashMap<>();
                forwardMap.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD);
                HashMap<String, Object> reverseMap = new HashMap<>();
                reverseMap.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE);
                if (cmdExists(startNowMap) && cmdExists(forwardMap)) {
                    singleCommandLabel.setText(mContext.getString(R.string.start_fwd_title));
                    singleCommandLabel.setVisibility(View.VISIBLE);
                    singleCommandButton.setVisibility(View.VISIBLE);
                    titleLabel.setVisibility(View.GONE);
                } else if (cmdExists(startNowMap) && cmdExists(reverseMap)) {
                    singleCommandLabel.setText(mContext.getString(R.string.start_rev_title));
                    singleCommandLabel.setVisibility(View.VISIBLE);
                    singleCommandButton.setVisibility(View.VISIBLE);
                    titleLabel.setVisibility(View.GONE);
                } else {
                    // Two commands that are not a start-and-direction pair fall back to the plural
                    // count, for example "2" plus the plural title.
                    titleLabel.setText(pendingCmdArray.size() + " " + mContext.getString(R.string.pending_commands_title));
                }
            }
            else{
                // Any other queue of two or more commands, or any unit that is not a Field
                // Commander, shows the plural count.
                titleLabel.setText(pendingCmdArray.size() + " " + mContext.getString(R.string.pending_commands_title));
            }

            // Any non-empty queue enables both buttons at full opacity and sets the header to
            // yellow. This also applies to the single-button cases above.
            sendButton.setAlpha(1.0f);
            clearButton.setAlpha(1.0f);
            sendButton.setClickable(true);
            clearButton.setClickable(true);
            titleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_light_yellow));
        }
        else{
            // Empty queue: gray header, and both buttons dimmed to half opacity and made
            // unclickable, so there is nothing to send or clear.
            titleLabel.setText(mContext.getString(R.string.no_commands_title));
            titleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.button_background_gray));
            sendButton.setAlpha(0.5f);
            clearButton.setAlpha(0.5f);
            sendButton.setClickable(false);
            clearButton.setClickable(false);
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    //  Check to see if a new command already exists and return true if it does
    //------------------------------------------------------------------------------------------------------------------
    public boolean cmdExists(HashMap<String, Object> thisDictionary) {
        // Matches on commandType alone, so other keys in thisDictionary are ignored; for example,
        // a PC_RELAY_ON probe finds a relay command for any alias. The loop keeps scanning after a
        // hit and returns true when one or more entries match, and false for an empty queue.
        HashMap<String, Object> tempDict;
        RenraRenApplication.pendingCommandType newCmdType = (RenraRenApplication.pendingCommandType) thisDictionary.get("commandType");
        boolean phrReturn = false;
        for (int nn = pendingCmdArray.size() - 1; nn >= 0; nn--) {
            tempDict = pendingCmdArray.get(nn);
            RenraRenApplication.pendingCommandType commandType = (RenraRenApplication.pendingCommandType) tempDict.get("commandType");
            if (commandType == newCmdType)
                phrReturn = true;
        }
        return phrReturn;
    }

    //------------------------------------------------------------------------------------------------------------------
    //  Check to see if a new command already exists and remove it if it does
    //------------------------------------------------------------------------------------------------------------------
    public int removeCmdIfExists(HashMap<String, Object> thisDictionary) {
        // Walks from the end toward the front so that remove(nn) never shifts an index still to be
        // visited. More than one entry can be removed. The returned index is that of the last
        // removal, which is the lowest index, or -1 when nothing was removed. Example: matches at
        // 3 and 1 are removed in that order and 1 is returned.
        HashMap<String, Object> tempDict;
        int indexOfRemovedCmd = -1;
        RenraRenApplication.pendingCommandType newCmdType = (RenraRenApplication.pendingCommandType) thisDictionary.get("commandType");
        for (int nn = pendingCmdArray.size() - 1; nn >= 0; nn--) {
            tempDict = pendingCmdArray.get(nn);
            RenraRenApplication.pendingCommandType commandType = (RenraRenApplication.pendingCommandType) tempDict.get("commandType");
            // A type match alone is not enough for the types handled below; they also compare
            // identifying keys, so commands for different relays, crop links or tables can stay
            // queued side by side. Types reaching default are replaced on type alone.
            if (commandType == newCmdType) {
                boolean removeExisting = false;
                switch (commandType) {
                    case PC_RELAY_OFF:
                    case PC_RELAY_ON:
                        // Relay entries must carry "relayAlias". tempAlias1 is dereferenced, so a
                        // null alias on the new command throws instead of comparing unequal.
                        String tempAlias1 = (String) thisDictionary.get("relayAlias");
                        String tempAlias2 = (String) tempDict.get("relayAlias");
                        // don't remove if the aliases don't match
                        if (tempAlias1.equals(tempAlias2))
                            removeExisting = true;
                        break;

                    case PC_LINKED_RELAY_MANUAL:
                    case PC_LINKED_RELAY_AUTO_OFF:
                    case PC_LINKED_RELAY_FULL_AUTO:
                        // The Integer casts unbox, so both maps need "cropLinkIndex". A relay with
                        // the same alias on another crop link, for example index 0 versus 1, is
                        // kept.
                        int cropLinkIndex1 = (Integer) thisDictionary.get("cropLinkIndex");
                        int cropLinkIndex2 = (Integer) tempDict.get("cropLinkIndex");
                        String linkedAlias1 = (String) thisDictionary.get("relayAlias");
                        String linkedAlias2 = (String) tempDict.get("relayAlias");
                        // only remove if both the crop link and the relay match
                        if (cropLinkIndex1 == cropLinkIndex2 && linkedAlias1.equals(linkedAlias2))
                            removeExisting = true;
                        break;

                    case PC_VFD_TABLE:
                        // A VFD table command is replaced only when the crop link serial, crop
                        // link alias and table name all equal the new command's values; each of
                        // the three must be present on the new map because equals is called on it.
                        String cropLinkSerial1 = (String) thisDictionary.get("cropLinkSerial");
                        String cropLinkAlias1 = (String) thisDictionary.get("cropLinkAlias");
                        String tableName1 = (String) thisDictionary.get("tableName");
                        String cropLinkSerial2 = (String) tempDict.get("cropLinkSerial");
                        String cropLinkAlias2 = (String) tempDict.get("cropLinkAlias");
                        String tableName2 = (String) tempDict.get("tableName");
                        if (cropLinkSerial1.equals(cropLinkSerial2) && cropLinkAlias1.equals(cropLinkAlias2) && tableName1.equals(tableName2))
                            removeExisting = true;
                        break;

                    case PC_SPEED_TABLE:
                        // Reads the tempUnit field, which must be a PivotController at this point;
                        // comparing speed table commands while it holds another unit type fails
                        // the cast.
                        PivotController pivotUnit = (PivotController) tempUnit;
                        // If this is a dual table and the table names are different then we can remove only
                        //      if they both refer to the same direction
                        if (pivotUnit.hasDirectionalSpeedControl) {
                            String tableNameA = (String) thisDictionary.get("tableName");
                            String tableNameB = (String) tempDict.get("tableName");
                            if (tableNameA.equals(tableNameB))
                                removeExisting = true;
                            else {
                                // Both tables are looked up by name among the unit's speed tables
                                // so their directions can be read. Example: a queued "FWD-A" is
                                // forward and a new "REV-B" is reverse, so both stay, and one
                                // forward and one reverse table can be pending together. A new
                                // forward "FWD-C" would replace "FWD-A".
                                SpeedTable tableA = (SpeedTable) pivotUnit.getTableOfTypeByName(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED, tableNameA);
                                SpeedTable tableB = (SpeedTable) pivotUnit.getTableOfTypeByName(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED, tableNameB);

                                // if we couldn't find the table names then remove them because something is wrong
                                if (tableA == null || tableB == null)
                                    removeExisting = true;
                                    // If they're not opposite directions then we can remove one of them
                                else if (!((tableA.direction == RenraRenApplication.directionStatus.DIRECTION_FORWARD && tableB.direction == RenraRenApplication.directionStatus.DIRECTION_REVERSE)
                                        || (tableA.direction == RenraRenApplication.directionStatus.DIRECTION_REVERSE && tableB.direction == RenraRenApplication.directionStatus.DIRECTION_FORWARD)))
                                    removeExisting = true;
                            }
                        }
                        else
                            removeExisting = true;

                        break;

                    default:
                        removeExisting = true;
                        break;
                }

                // Each removal notifies observers and therefore also redraws the header through
                // updateTitleLabel, so pendingCommandAdded may refresh the view several times
                // before its own final notify.
                if (removeExisting) {
                    indexOfRemovedCmd = nn;
                    pendingCmdArray.remove(nn);
                    notifyDataSetChanged();
                }
            }
        }

        // Callers use this index to put a replacement back where the old command was.
        return indexOfRemovedCmd;
    }

    //------------------------------------------------------------------------------------------------------------------
    //  Called when a new pending command is added to the queue.  The long refresh timer is
    //      stopped while commands are pending and restarted when the queue is empty
    //------------------------------------------------------------------------------------------------------------------
    public void pendingCommandAdded(HashMap<String, Object> thisDictionary) {
        HashMap<String, Object> tempDict;
        // The switch below reads this value, so a map without "commandType" gives a null switch
        // value and a NullPointerException.
        RenraRenApplication.pendingCommandType newCmdType = (RenraRenApplication.pendingCommandType) thisDictionary.get("commandType");
        int removedCommandIndex;

        int frequencyIndex;
        // Each branch decides which queued commands conflict with the new one, removes them, and
        // usually inserts the new map where the removed one was, so the queue keeps its order.
        // Types with no case reach default and are not queued.
        switch (newCmdType) {
            case PC_SPEED_PANEL:
            case PC_FLAT_RATE:
            case PC_FLAT_RATE_FWD:
            case PC_FLAT_RATE_DIRECTION:
            case PC_FLAT_RATE_REV:
            case PC_FLAT_SPEED:
            case PC_FLAT_SPEED_FWD:
            case PC_FLAT_SPEED_REV:
            case PC_SPEED_TABLE:
            case PC_VRI_IS_SEND_THEN_ENABLE:
            case PC_VRI_IS_SEND:
            case PC_VRI_IS_ENABLE:
            case PC_VRI_IS_DISABLE:
                //---------------------------------------------------------------------
                //  Remove the old command if it exists and move the command to the
                //      previous location because dual speed tables can be assigned
                //      with 2 speed table commands being sent that should be
                //      independent of each other
                //---------------------------------------------------------------------
                removedCommandIndex = removeCmdIfExists(thisDictionary);
                // Insert-in-place rule shared by most branches: append when nothing was removed,
                // when the removed entry was the last one (its index now equals the size) or when
                // the queue is empty; otherwise insert at the old index. Example: for [A, SPEED x,
                // B], a new speed command removes index 1, the size becomes 2, and the insert at 1
                // gives [A, SPEED new, B].
                if (removedCommandIndex == -1 || removedCommandIndex >= pendingCmdArray.size() || pendingCmdArray.size() == 0)
                    pendingCmdArray.add(thisDictionary);
                else
                    pendingCmdArray.add(removedCommandIndex, thisDictionary);

                // Notifies local receivers registered for the speed broadcast action. The intent
                // carries no extras, so receivers must read the queue themselves.
                Intent speedBroadcastIntent = new Intent(mContext.getString(R.string.kPendingCommandsSpeedBroadcast));
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(speedBroadcastIntent);
                break;

                /* We need to treat the start now and stop now commands as if they are the same command
                   since we only want to have one of these commands at a time.  Pending wait for pressure
                   commands are removed as well */
            case PC_START_NOW:
                //-------------------------------------------------
                //  Remove the old command if it exists
                //-------------------------------------------------
                tempDict = new HashMap<>();
                // The probe map holds only the type, so removeCmdIfExists applies its default rule
                // and removes any queued start-now.
                tempDict.put("commandType", RenraRenApplication.pendingCommandType.PC_START_NOW);
                removedCommandIndex = removeCmdIfExists(tempDict);
                // Unlike the shared rule, a removed start-now is never put back at its old index,
                // so repeating the command can cancel it. Because && binds before ||, the test
                // reads: nothing removed, or the removed index is past the end of a non-empty
                // queue. Example: with [START_NOW] queued, removal returns 0 and empties the
                // queue; 0 >= 0 && 0 != 0 is false, so nothing is added. With nothing queued the
                // index is -1 and the command is appended.
                if (removedCommandIndex == -1 || removedCommandIndex >= pendingCmdArray.size() && pendingCmdArray.size() != 0)
                    pendingCmdArray.add(thisDictionary);

                Intent startBroadcastIntent = new Intent(mContext.getString(R.string.kPendingCommandsStartBroadcast));
                // startSelected reports whether a start-now is still queued after the step above,
                // so receivers can show the current selection.
                startBroadcastIntent.putExtra("startSelected", cmdExists(tempDict));
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(startBroadcastIntent);

                //--------------------------------------------------------------------------
                //  Also remove the opposite command since it represents the same thing
                //--------------------------------------------------------------------------
                tempDict = new HashMap<>();
                // Start and stop are never left queued together: adding either one removes any
                // queued opposite, even when the new command was itself cancelled by the step
                // above.
                tempDict.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_NOW);
                removeCmdIfExists(tempDict);

                //--------------------------------------------------------------------------
                //  Remove wait for pressure commands
                //--------------------------------------------------------------------------
                tempDict = new HashMap<>();
                // Any queued wait-for-pressure command, on or off, is dropped whenever a start or
                // stop is added.
                tempDict.put("commandType", RenraRenApplication.pendingCommandType.PC_WAIT_FOR_PRESSURE_ON);
                removeCmdIfExists(tempDict);
                tempDict = new HashMap<>();
                tempDict.put("commandType", RenraRenApplication.pendingCommandType.PC_WAIT_FOR_PRESSURE_OFF);
                removeCmdIfExists(tempDict);
                break;

            case PC_STOP_NOW:
                //------------------------------------------------------------------------------------
                //  Remove the old command if it exists
                //------------------------------------------------------------------------------------
                tempDict = new HashMap<>();
                tempDict.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_NOW);
                removedCommandIndex = removeCmdIfExists(tempDict);
                // Same cancel rule as start-now. For example, a queued [STOP_NOW] pressed again is
                // removed and not re-added. Stop-now sends no broadcast.
                if (removedCommandIndex == -1 || removedCommandIndex >= pendingCmdArray.size() && pendingCmdArray.size() != 0)
                    pendingCmdArray.add(thisDictionary);

                //------------------------------------------------------------------------------------
                //  Also remove the opposite command since it represents the same thing
                //------------------------------------------------------------------------------------
                tempDict = new HashMap<>();
                tempDict.put("commandType", RenraRenApplication.pendingCommandType.PC_START_NOW);
                removeCmdIfExists(tempDict);

                //------------------------------------------------------------------------------------
                //  Remove wait for pressure commands
                //------------------------------------------------------------------------------------
                tempDict = new HashMap<>();
                tempDict.put("commandType", RenraRenApplication.pendingCommandType.PC_WAIT_FOR_PRESSURE_ON);
                removeCmdIfExists(tempDict);
                tempDict = new HashMap<>();
                tempDict.put("commandType", RenraRenApplication.pendingCommandType.PC_WAIT_FOR_PRESSURE_OFF);
                removeCmdIfExists(tempDict);
                break;

            // Settings that replace an earlier command of the same type in place. For relays,
            // linked relays and VFD tables, removeCmdIfExists also compares aliases, indexes or
            // names, so settings for different targets are kept as separate entries.
            case PC_RELAY_ON:
            case PC_RELAY_OFF:
            case PC_LINKED_RELAY_MANUAL:
            case PC_LINKED_RELAY_AUTO_OFF:
            case PC_LINKED_RELAY_FULL_AUTO:
            case PC_VFD_TABLE:
            case PC_STOP_IN_SLOT_OFF:
            case PC_STOP_IN_SLOT_ANGLE:
            case PC_DUAL_SIS_OFF:
            case PC_DUAL_SIS_ANGLE:
            case PC_DUAL_SIS_ANGLE_2:
            case PC_STOP_AT_DIR_OFF:
            case PC_STOP_AT_DIR_ONCE:
            case PC_STOP_AT_DIR_ALWAYS:
            case PC_FORWARD_AUX_OFF:
            case PC_FORWARD_AUX_ON:
            case PC_REVERSE_AUX_OFF:
            case PC_REVERSE_AUX_ON:
            case PC_ARAS_OFF:
            case PC_ARAS_ON:
            case PC_ARAS_REVERSE:
            case PC_ARAS_STOP:
            case PC_AUTO_RESTART_OFF:
            case PC_AUTO_RESTART_ON:
            case PC_FORWARD_ANGLE:
            case PC_REVERSE_ANGLE:
            case PC_CRUISE_CONTROL_OFF:
            case PC_CRUISE_CONTROL_ON:
            case PC_CRUISE_CONTROL_HOURS:
            case PC_ENDGUN_OFF:
            case PC_ENDGUN_ON:
            case PC_ENDGUN_TABLE:
            case PC_ENDGUN_2_OFF:
            case PC_ENDGUN_2_ON:
            case PC_ENDGUN_2_TABLE:
            case PC_ENDGUN_3_OFF:
            case PC_ENDGUN_3_ON:
            case PC_ENDGUN_3_TABLE:
            case PC_ENDGUN_4_OFF:
            case PC_ENDGUN_4_ON:
            case PC_ENDGUN_4_TABLE:
            case PC_AUX_RELAY_1_TABLE_OFF:
            case PC_AUX_RELAY_1_TABLE_ON:
            case PC_AUX_RELAY_1_TABLE:
            case PC_AUX_RELAY_2_TABLE_OFF:
            case PC_AUX_RELAY_2_TABLE_ON:
            case PC_AUX_RELAY_2_TABLE:
            case PC_FORWARD_ARAS_STOP:
            case PC_FORWARD_ARAS_REVERSE:
            case PC_FORWARD_ARAS_BY_SWITCH:
            case PC_FORWARD_ARAS_BY_ANGLE:
            case PC_FORWARD_ARAS_ANGLE:
            case PC_REVERSE_ARAS_STOP:
            case PC_REVERSE_ARAS_REVERSE:
            case PC_REVERSE_ARAS_BY_SWITCH:
            case PC_REVERSE_ARAS_BY_ANGLE:
            case PC_REVERSE_ARAS_ANGLE:
            case PC_VFD_FREQUENCY:
            case PC_VFD_FLOW_RATE:
            case PC_SYSTEM_MODE_AUTOMATIC:
            case PC_SYSTEM_MODE_MANUAL:
            case PC_SET_POINT_PRESSURE:
            case PC_SET_POINT_SPEED:
                //---------------------------------------------------------------------
                //  Remove the old command if it exists and insert them into the
                //      existing location for the command if they're the same
                //---------------------------------------------------------------------
                removedCommandIndex = removeCmdIfExists(thisDictionary);
                if (removedCommandIndex == -1 || removedCommandIndex >= pendingCmdArray.size() || pendingCmdArray.size() == 0)
                    pendingCmdArray.add(thisDictionary);
                else
                    pendingCmdArray.add(removedCommandIndex, thisDictionary);
                break;

            case PC_WAIT_FOR_PRESSURE_ON:
                /* We need to treat the wait for pressure on and off commands as if they are the same command
                   since we only want to have one at a time.  So, remove the old wfp command if it exists */
                tempDict = new HashMap<>();
                // Only the opposite type is looked up, so a queued PC_WAIT_FOR_PRESSURE_OFF is
                // swapped in place for the new on command.
                tempDict.put("commandType", RenraRenApplication.pendingCommandType.PC_WAIT_FOR_PRESSURE_OFF);
                removedCommandIndex = removeCmdIfExists(tempDict);
                if (removedCommandIndex == -1 || removedCommandIndex >= pendingCmdArray.size() || pendingCmdArray.size() == 0)
                    pendingCmdArray.add(thisDictionary);
                else
                    pendingCmdArray.add(removedCommandIndex, thisDictionary);
                break;

            case PC_WAIT_FOR_PRESSURE_OFF:
                /* We need to treat the wait for pressure on and off commands as if they are the same command
                   since we only want to have one at a time.  So, remove the old wfp command if it exists */
                tempDict = new HashMap<>();
                // Mirror of the on branch: a queued PC_WAIT_FOR_PRESSURE_ON is swapped in place
                // for the new off command.
                tempDict.put("commandType", RenraRenApplication.pendingCommandType.PC_WAIT_FOR_PRESSURE_ON);
                removedCommandIndex = removeCmdIfExists(tempDict);
                if (removedCommandIndex == -1 || removedCommandIndex >= pendingCmdArray.size() || pendingCmdArray.size() == 0)
                    pendingCmdArray.add(thisDictionary);
                else
                    pendingCmdArray.add(removedCommandIndex, thisDictionary);
                break;

            case PC_AUTO_RESTART_WFP_ON:
                /* We need to treat the wait for pressure auto-restart on and off commands as if they are the same command
                   since we only want to have one at a time.  So, remove the old wfp autorestart command if it exists */
                tempDict = new HashMap<>();
                // A queued PC_AUTO_RESTART_WFP_OFF is swapped in place for the new on command.
                tempDict.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_WFP_OFF);
                removedCommandIndex = removeCmdIfExists(tempDict);
                if (removedCommandIndex == -1 || removedCommandIndex >= pendingCmdArray.size() || pendingCmdArray.size() == 0)
                    pendingCmdArray.add(thisDictionary);
                else
                    pendingCmdArray.add(removedCommandIndex, thisDictionary);
                break;

            case PC_AUTO_RESTART_WFP_OFF:
                /* We need to treat the wait for pressure auto-restart on and off commands as if they are the same command
                   since we only want to have one at a time.  So, remove the old wfp autorestart command if it exists */
                tempDict = new HashMap<>();
                // A queued PC_AUTO_RESTART_WFP_ON is swapped in place for the new off command.
                tempDict.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_WFP_ON);
                removedCommandIndex = removeCmdIfExists(tempDict);
                if (removedCommandIndex == -1 || removedCommandIndex >= pendingCmdArray.size() || pendingCmdArray.size() == 0)
                    pendingCmdArray.add(thisDictionary);
                else
                    pendingCmdArray.add(removedCommandIndex, thisDictionary);
                break;

            case PC_PUMP_WET:
                /* We need to treat the pump commands as if they are the same command
                   since we only want to have one at a time.  So, remove the old pump command if it exists */
                tempDict = new HashMap<>();
                // A queued dry command is swapped in place for the new wet command.
                tempDict.put("commandType", RenraRenApplication.pendingCommandType.PC_PUMP_DRY);
                removedCommandIndex = removeCmdIfExists(tempDict);
                if (removedCommandIndex == -1 || removedCommandIndex >= pendingCmdArray.size() || pendingCmdArray.size() == 0)
                    pendingCmdArray.add(thisDictionary);
                else
                    pendingCmdArray.add(removedCommandIndex, thisDictionary);
                break;

            case PC_PUMP_DRY:
                /* We need to treat the pump commands as if they are the same command
                   since we only want to have one at a time.  So, remove the old pump command if it exists */
                tempDict = new HashMap<>();
                // A queued wet command is swapped in place for the new dry command.
                tempDict.put("commandType", RenraRenApplication.pendingCommandType.PC_PUMP_WET);
                removedCommandIndex = removeCmdIfExists(tempDict);
                if (removedCommandIndex == -1 || removedCommandIndex >= pendingCmdArray.size() || pendingCmdArray.size() == 0)
                    pendingCmdArray.add(thisDictionary);
                else
                    pendingCmdArray.add(removedCommandIndex, thisDictionary);
                break;

            case PC_STOP_IN_SLOT_ON:
                /* We need to treat the slot on commands as if they are the same command
                   since we only want to have one at a time.  So, remove the old slot on command if it exists */
                tempDict = new HashMap<>();
                // Here the probe uses the same type, so a newer stop-in-slot-on replaces the
                // queued one in place.
                tempDict.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_ON);
                removedCommandIndex = removeCmdIfExists(tempDict);
                if (removedCommandIndex == -1 || removedCommandIndex >= pendingCmdArray.size() || pendingCmdArray.size() == 0)
                    pendingCmdArray.add(thisDictionary);
                else
                    pendingCmdArray.add(removedCommandIndex, thisDictionary);
                break;

            case PC_DUAL_SIS_ON:
                /* We need to treat the dual sis on commands as if they are the same command
                   since we only want to have one at a time.  So, remove the old dual sis on command if it exists */
                tempDict = new HashMap<>();
                // Same-type probe, so a newer dual SIS on replaces the queued one at its position.
                tempDict.put("commandType", RenraRenApplication.pendingCommandType.PC_DUAL_SIS_ON);
                removedCommandIndex = removeCmdIfExists(tempDict);
                if (removedCommandIndex == -1 || removedCommandIndex >= pendingCmdArray.size() || pendingCmdArray.size() == 0)
                    pendingCmdArray.add(thisDictionary);
                else
                    pendingCmdArray.add(removedCommandIndex, thisDictionary);
                break;

            case PC_STOP_IN_SLOT_FREQUENCY_ONCE:
                /* We need to treat the frequency commands as if they are the same command
                   since we only want to have one at a time.  So, remove the old frequency command if it exists */
                tempDict = new HashMap<>();
                tempDict.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_FREQUENCY_ALWAYS);
                // Frequency once and always exclude each other. Both the opposite type and the
                // same type are removed. The new command goes to the same type's old index if that
                // is still valid, else to the opposite type's index, else to the end. Example: for
                // [ALWAYS, X, ONCE] plus ONCE, ALWAYS leaves from 0, then ONCE leaves from 1,
                // leaving [X]; 1 < 1 fails and 0 < 1 holds, giving [ONCE, X].
                frequencyIndex = removeCmdIfExists(tempDict);
                removedCommandIndex = removeCmdIfExists(thisDictionary);

                if (removedCommandIndex >= 0 && removedCommandIndex < pendingCmdArray.size() && pendingCmdArray.size() > 0)
                    pendingCmdArray.add(removedCommandIndex, thisDictionary);
                else if (frequencyIndex >= 0 && frequencyIndex < pendingCmdArray.size() && pendingCmdArray.size() > 0)
                    pendingCmdArray.add(frequencyIndex, thisDictionary);
                else
                    pendingCmdArray.add(thisDictionary);
                break;

            case PC_STOP_IN_SLOT_FREQUENCY_ALWAYS:
                /* We need to treat the frequency commands as if they are the same command
                   since we only want to have one at a time.  So, remove the old frequency command if it exists */
                tempDict = new HashMap<>();
                tempDict.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_FREQUENCY_ONCE);
                // Mirror of the once branch with the two types swapped.
                frequencyIndex = removeCmdIfExists(tempDict);
                removedCommandIndex = removeCmdIfExists(thisDictionary);

                if (removedCommandIndex >= 0 && removedCommandIndex < pendingCmdArray.size() && pendingCmdArray.size() > 0)
                    pendingCmdArray.add(removedCommandIndex, thisDictionary);
                else if (frequencyIndex >= 0 && frequencyIndex < pendingCmdArray.size() && pendingCmdArray.size() > 0)
                    pendingCmdArray.add(frequencyIndex, thisDictionary);
                else
                    pendingCmdArray.add(thisDictionary);
                break;

            case PC_DIRECTION_FORWARD:
                /* We need to treat the direction commands as if they are the same command
                   since we only want to have one at a time.  So, remove the old direction command if it exists */
                tempDict = new HashMap<>();
                // Forward replaces a queued reverse at its position. Any queued auto-reverse is
                // then dropped, and the direction broadcast fires with no extras; receivers can
                // call getPendingDirection to learn the result.
                tempDict.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE);
                removedCommandIndex = removeCmdIfExists(tempDict);
                if (removedCommandIndex == -1 || removedCommandIndex >= pendingCmdArray.size() || pendingCmdArray.size() == 0)
                    pendingCmdArray.add(thisDictionary);
                else
                    pendingCmdArray.add(removedCommandIndex, thisDictionary);

                // Remove any pending auto reverse command since a direction command replaces it
                tempDict = new HashMap<>();
                tempDict.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_REVERSE);
                removeCmdIfExists(tempDict);

                // Notify listeners that the pending direction has changed
                Intent directionBroadcastIntent = new Intent(mContext.getString(R.string.kPendingCommandsDirBroadcast));
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(directionBroadcastIntent);
                break;

            case PC_DIRECTION_REVERSE:
                /* We need to treat the direction commands as if they are the same command
                   since we only want to have one at a time.  So, remove the old direction command if it exists */
                tempDict = new HashMap<>();
                // Mirror of the forward branch: a queued forward is replaced in place,
                // auto-reverse is dropped, and the same direction broadcast is sent.
                tempDict.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD);
                removedCommandIndex = removeCmdIfExists(tempDict);
                if (removedCommandIndex == -1 || removedCommandIndex >= pendingCmdArray.size() || pendingCmdArray.size() == 0)
                    pendingCmdArray.add(thisDictionary);
                else
                    pendingCmdArray.add(removedCommandIndex, thisDictionary);

                // Remove any pending auto reverse command since a direction command replaces it
                tempDict = new HashMap<>();
                tempDict.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_REVERSE);
                removeCmdIfExists(tempDict);

                // Notify listeners that the pending direction has changed
                Intent reverseBroadcastIntent = new Intent(mContext.getString(R.string.kPendingCommandsDirBroadcast));
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(reverseBroadcastIntent);
                break;

            case PC_DIRECTION_CHANGE:
                // If the command already exists, just remove it instead of adding another one
                tempDict = new HashMap<>();
                // Direction change works as a toggle. If one is already queued it is removed and
                // the new one is discarded, so two presses leave nothing queued; otherwise the new
                // one is appended.
                tempDict.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_CHANGE);
                removedCommandIndex = removeCmdIfExists(tempDict);
                if (removedCommandIndex == -1)
                    pendingCmdArray.add(thisDictionary);
                break;

            case PC_AUTO_REVERSE:
                // Auto-reverse replaces its own earlier entry in place and then removes both fixed
                // direction commands. The direction branches remove auto-reverse in turn, so of
                // these the most recently added one is what stays queued.
                removedCommandIndex = removeCmdIfExists(thisDictionary);
                if (removedCommandIndex == -1 || removedCommandIndex >= pendingCmdArray.size() || pendingCmdArray.size() == 0)
                    pendingCmdArray.add(thisDictionary);
                else
                    pendingCmdArray.add(removedCommandIndex, thisDictionary);

                // A pending auto reverse command replaces any separate direction command
                tempDict = new HashMap<>();
                tempDict.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD);
                removeCmdIfExists(tempDict);
                tempDict = new HashMap<>();
                tempDict.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE);
                removeCmdIfExists(tempDict);
                break;

            //------------------------------------------------------------------------
            // Remove an existing vri delete command for this table index
            //------------------------------------------------------------------------
            case PC_VRI_IS_DELETE:
                // Delete commands are matched by "tableIndex" instead of by type alone. The scan
                // runs forward and steps cmdIndex back after each removal, so the element shifted
                // into that slot is checked too; removedCommandIndex keeps the first match.
                // Example: deletes for index 2 at positions 1 and 3 are both removed, and the new
                // delete goes to position 1. A map without "tableIndex" removes nothing and is
                // appended.
                removedCommandIndex = -1;
                if (thisDictionary.containsKey("tableIndex")) {
                    int indexToDelete = ((Integer) thisDictionary.get("tableIndex")).intValue();
                    for (int cmdIndex = 0; cmdIndex < pendingCmdArray.size(); cmdIndex++) {
                        HashMap<String, Object> tempWidthCmdDict = pendingCmdArray.get(cmdIndex);
                        // The containsKey guards make entries that lack a type or a table index
                        // get skipped instead of throwing.
                        if (tempWidthCmdDict.containsKey("commandType") && (RenraRenApplication.pendingCommandType) tempWidthCmdDict.get("commandType") == RenraRenApplication.pendingCommandType.PC_VRI_IS_DELETE) {
                            if (tempWidthCmdDict.containsKey("tableIndex")) {
                                int currentWidthTableIndex = ((Integer) tempWidthCmdDict.get("tableIndex")).intValue();
                                if (currentWidthTableIndex == indexToDelete) {
                                    if (removedCommandIndex == -1)
                                        removedCommandIndex = cmdIndex;
                                    pendingCmdArray.remove(cmdIndex--);
                                }
                            }
                        }
                    }
                }

                if (removedCommandIndex == -1 || removedCommandIndex >= pendingCmdArray.size() || pendingCmdArray.size() == 0)
                    pendingCmdArray.add(thisDictionary);
                else
                    pendingCmdArray.add(removedCommandIndex, thisDictionary);
                break;

            // Unlisted types are not queued, but the timer and notify steps below still run.
            default:
                break;
        }

        // The long refresh timer runs only while the queue is empty. Any pending entry stops it.
        // An empty queue after this call, for example after a toggle cancelled the last command,
        // restarts it.
        RenraRenApplication tempApplication = (RenraRenApplication) mContext.getApplicationContext();
        if (pendingCmdArray.size() > 0) {
            tempApplication.stopLongRefreshTimer();
        } else {
            // if there's nothing in the command array then restart the long refresh timer
            tempApplication.startLongRefreshTimer();
        }

        // Refreshes the rows and, through the override below, the header.
        notifyDataSetChanged();
    }

    //------------------------------------------------------------------------------------------------------------------
    //  Return the pending direction in a pending command
    //------------------------------------------------------------------------------------------------------------------
    public RenraRenApplication.directionStatus getPendingDirection() {
        // Reverse is tested first, so if both directions were queued reverse would win. With
        // neither queued, the answer falls back to the tempUnit field's current dir;
        // PC_DIRECTION_CHANGE and PC_AUTO_REVERSE entries are not consulted.
        HashMap<String, Object> tempDict;
        RenraRenApplication.directionStatus dirStatus;
        tempDict = new HashMap<>();
        tempDict.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD);
        HashMap<String, Object> tempDict2 = new HashMap<>();
        tempDict2.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE);
        if (cmdExists(tempDict2))
            dirStatus = RenraRenApplication.directionStatus.DIRECTION_REVERSE;
        else if (cmdExists(tempDict))
            dirStatus = RenraRenApplication.directionStatus.DIRECTION_FORWARD;
        else {
            // instanceof is false for null, so an unset tempUnit also yields DIRECTION_UNKNOWN and
            // the error log line.
            if (tempUnit instanceof PivotController) {
                PivotController tempUnit = (PivotController) this.tempUnit;
                dirStatus = tempUnit.dir;
            } else {
                dirStatus = RenraRenApplication.directionStatus.DIRECTION_UNKNOWN;
                Log.e("PendingCommandAdapter", "getPendingDirection assigned DIRECTION_UNKNOWN because unit is not a pivot.");
            }
        }

        return dirStatus;
    }

    //------------------------------------------------------------------------------------------------------------------
    //  Build the title and detail text shown for the pending command at the given position
    //------------------------------------------------------------------------------------------------------------------
    public ArrayList<String> getTextForCommandAtChildPosition(int groupPosition) {
        // Returns a two-item list of title then detail for the row at groupPosition, or an empty
        // list for types with no case. groupPosition must lie within pendingCmdArray. The text
        // comes from string resources, from the unit returned by getCurrentUnit and from values
        // stored in the command map.
        HashMap<String, Object> tempPendingCmdDict = pendingCmdArray.get(groupPosition);
        String tempString;
        Unit tempUnit;
        String title, detail;
        Double rate;
        Double angle, hours;
        // pivotUnit starts as a new FieldCommander, so the pivot-only branches below have an
        // object to read when the current unit is not a PivotController; their titles then depend
        // on that default object's fields.
        PivotController pivotUnit = new FieldCommander();
        DecimalFormat noDecimalFormat = new DecimalFormat("#,##0");
        DecimalFormat oneDecimalFormat = new DecimalFormat("#,##0.0");
        DecimalFormat currentDecimalFormat;

        RenraRenApplication.pendingCommandType commandType = (RenraRenApplication.pendingCommandType) tempPendingCmdDict.get("commandType");

        ArrayList<String> returnArray = new ArrayList<>();

        // Get the current unit and format the rate number according to the unit type and if it's a pivot and field commander
        tempUnit = ((RenraRenApplication) mContext.getApplicationContext()).getCurrentUnit();

        // Angles and distances show whole numbers unless the unit is a circle Field Commander,
        // Commander VP or Icon Link pivot, which gets one decimal. Example: 1234.56 prints "1,235"
        // with #,##0 and "1,234.6" with #,##0.0.
        currentDecimalFormat = noDecimalFormat;
        if (tempUnit instanceof PivotController) {
            pivotUnit = (PivotController) tempUnit;
            if ((pivotUnit.isFieldCommander() || pivotUnit.isCommanderVP() || pivotUnit.isIconLink()) && pivotUnit.lateral == RenraRenApplication.lateralType.CIRCLE)
                currentDecimalFormat = oneDecimalFormat;
        }

        // Every case that reaches the adds at the end must set both title and detail, which Java's
        // definite-assignment check enforces at compile time.
        switch (commandType) {
            case PC_DIRECTION_FORWARD:
                title = mContext.getString(R.string.direction);
                detail = mContext.getString(R.string.forward);
                break;

            case PC_DIRECTION_REVERSE:
                title = mContext.getString(R.string.direction);
                detail = mContext.getString(R.string.reverse);
                break;

            case PC_DIRECTION_CHANGE:
                title = mContext.getString(R.string.direction);
                detail = mContext.getString(R.string.change_title);
                break;

            case PC_SPEED_TABLE:
                // Table-based commands store the chosen table's name under "tableName" and show it
                // as the detail.
                tempString = (String) tempPendingCmdDict.get("tableName");
                title = mContext.getString(R.string.speed);
                detail = tempString;
                break;

            case PC_AUTO_REVERSE:
                RenraRenApplication.directionAngleFrequency tempFrequency = (RenraRenApplication.directionAngleFrequency) tempPendingCmdDict.get("directionFrequency");
                title = mContext.getString(R.string.direction);
                // Auto-reverse with DIRECTION_ANGLES_DISABLED reads as the auto-reverse label, a
                // "-" and the off text; any other frequency shows the label alone.
                if (tempFrequency == RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED)
                    detail = mContext.getString(R.string.auto_reverse_title) + "-" + mContext.getString(R.string.off);
                else
                    detail = mContext.getString(R.string.auto_reverse_title);
                break;

            case PC_SPEED_PANEL:
                title = mContext.getString(R.string.speed);
                detail = mContext.getString(R.string.panel_title);
                break;

            case PC_START_NOW:
                title = mContext.getString(R.string.run_title);
                detail = mContext.getString(R.string.start);
                break;

            case PC_AUTO_RESTART_WFP_ON:
                // This title is a fixed English string, not a resource, so it is not localized.
                title = "Auto Restart Wait For Pressure";
                detail = mContext.getString(R.string.on);
                break;

            case PC_AUTO_RESTART_WFP_OFF:
                title = "Auto Restart Wait For Pressure";
                detail = mContext.getString(R.string.off);
                break;

            case PC_WAIT_FOR_PRESSURE_ON:
                title = mContext.getString(R.string.wait_for_pressure_title);
                detail = mContext.getString(R.string.on);
                break;

            case PC_WAIT_FOR_PRESSURE_OFF:
                title = mContext.getString(R.string.wait_for_pressure_title);
                detail = mContext.getString(R.string.off);
                break;

            case PC_PUMP_WET:
                // These unit types label the pump command as water on or off; other units show
                // pump state wet or dry.
                if (tempUnit.isCommanderVP() || tempUnit.isIconLink() || tempUnit.isFieldCommander()) {
                    title = mContext.getString(R.string.water_title);
                    detail = mContext.getString(R.string.on);
                } else {
                    title = mContext.getString(R.string.pump_state);
                    detail = mContext.getString(R.string.wet_title);
                }
                break;

            case PC_PUMP_DRY:
                if (tempUnit.isCommanderVP() || tempUnit.isIconLink() || tempUnit.isFieldCommander()) {
                    title = mContext.getString(R.string.water_title);
                    detail = mContext.getString(R.string.off);
                } else {
                    title = mContext.getString(R.string.pump_state);
                    detail = mContext.getString(R.string.dry_title);
                }
                break;

            case PC_STOP_NOW:
                title = mContext.getString(R.string.run_title);
                detail = mContext.getString(R.string.stop);
                break;

            case PC_STOP_IN_SLOT_OFF:
                // if the pivotUnit is a precision link treat it like a TL
                if (pivotUnit.isPrecisionLink() || pivotUnit.pivotType == RenraRenApplication.pivotTypeNumber.TL_PIVOT) {
                    if (pivotUnit.lateral == RenraRenApplication.lateralType.CIRCLE)
                        title = mContext.getString(R.string.stop_a_angle_title);
                    else
                        title = mContext.getString(R.string.stop_a_distance_title);
                } else
                    title = mContext.getString(R.string.sis_title);
                detail = mContext.getString(R.string.off);
                break;

            case PC_STOP_IN_SLOT_ANGLE:
                angle = (Double) tempPendingCmdDict.get("angle");
                if (pivotUnit.isPrecisionLink() || pivotUnit.pivotType == RenraRenApplication.pivotTypeNumber.TL_PIVOT) {
                    if (pivotUnit.lateral == RenraRenApplication.lateralType.CIRCLE)
                        title = mContext.getString(R.string.stop_angle);
                    else
                        title = mContext.getString(R.string.stop_distance);
                } else {
                    if (pivotUnit.lateral == RenraRenApplication.lateralType.CIRCLE)
                        title = mContext.getString(R.string.sis_angle_title);
                    else
                        title = mContext.getString(R.string.stop_distance);
                }

                // For non-circle units the stored "angle" is a distance. Circle units print
                // degrees; otherwise meters or feet follow the current unit's
                // shouldDisplayMetricUnits. Example: 90.0 on a circle pivot with whole-number
                // format reads "90°".
                if (pivotUnit.lateral == RenraRenApplication.lateralType.CIRCLE)
                    detail = currentDecimalFormat.format(angle) + "°";
                else if (tempUnit.shouldDisplayMetricUnits())
                    detail = currentDecimalFormat.format(angle) + RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(mContext);
                else
                    detail = currentDecimalFormat.format(angle) + RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(mContext);
                break;

            case PC_STOP_IN_SLOT_ON:
                if (pivotUnit.isPrecisionLink() || pivotUnit.pivotType == RenraRenApplication.pivotTypeNumber.TL_PIVOT) {
                    if (pivotUnit.lateral == RenraRenApplication.lateralType.CIRCLE)
                        title = mContext.getString(R.string.stop_a_angle_title);
                    else
                        title = mContext.getString(R.string.stop_a_distance_title);
                } else
                    title = mContext.getString(R.string.sis_title);
                detail = mContext.getString(R.string.on);
                break;

            case PC_DUAL_SIS_OFF:
            case PC_DUAL_SIS_ON:
                if (pivotUnit.isPrecisionLink() || pivotUnit.pivotType == RenraRenApplication.pivotTypeNumber.TL_PIVOT)
                    title = mContext.getString(R.string.dual_stop_a_angle_title);
                else
                    title = mContext.getString(R.string.dual_sis_title);
                // One case serves both on and off; the ternary picks the detail string from the
                // type.
                detail = mContext.getString(commandType == RenraRenApplication.pendingCommandType.PC_DUAL_SIS_ON ? R.string.on : R.string.off);
                break;

            case PC_DUAL_SIS_ANGLE:
                angle = (Double) tempPendingCmdDict.get("angle");
                if (pivotUnit.isPrecisionLink() || pivotUnit.pivotType == RenraRenApplication.pivotTypeNumber.TL_PIVOT) {
                    title = mContext.getString(R.string.dual_stop_angle_title);
                } else {
                    if (pivotUnit.lateral == RenraRenApplication.lateralType.CIRCLE)
                        title = mContext.getString(R.string.dual_sis_angle_title);
                    else
                        title = mContext.getString(R.string.stop_distance);
                }

                // Non-circle Field Commanders show a distance, with the metric choice taken from
                // the FieldCommander cast; every other unit gets degrees.
                if (tempUnit.isFieldCommander() && pivotUnit.lateral != RenraRenApplication.lateralType.CIRCLE) {
                    FieldCommander tempFCUnit = (FieldCommander) tempUnit;
                    if (tempFCUnit.shouldDisplayMetricUnits())
                        detail = currentDecimalFormat.format(angle) + RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(mContext);
                    else
                        detail = currentDecimalFormat.format(angle) + RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(mContext);
                } else
                    detail = currentDecimalFormat.format(angle) + "°";
                break;

            case PC_DUAL_SIS_ANGLE_2:
                angle = (Double) tempPendingCmdDict.get("angle");
                if (pivotUnit.isPrecisionLink() || pivotUnit.pivotType == RenraRenApplication.pivotTypeNumber.TL_PIVOT) {
                    title = mContext.getString(R.string.dual_stop_angle_2_title);
                } else {
                    if (pivotUnit.lateral == RenraRenApplication.lateralType.CIRCLE)
                        title = mContext.getString(R.string.dual_sis_angle_2_title);
                    else
                        title = mContext.getString(R.string.stop_distance_2);
                }

                if (tempUnit.isFieldCommander() && pivotUnit.lateral != RenraRenApplication.lateralType.CIRCLE) {
                    // Unlike the first dual angle, the metric choice here comes from the default
                    // SharedPreferences key "usesMetricUnits", which defaults to false and so to
                    // feet.
                    SharedPreferences units = PreferenceManager.getDefaultSharedPreferences(mContext);
                    if (units.getBoolean("usesMetricUnits", false))
                        detail = currentDecimalFormat.format(angle) + RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(mContext);
                    else
                        detail = currentDecimalFormat.format(angle) + RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(mContext);
                } else
                    detail = currentDecimalFormat.format(angle) + "°";
                break;

            case PC_STOP_IN_SLOT_FREQUENCY_ONCE:
                if (pivotUnit.isPrecisionLink() || pivotUnit.pivotType == RenraRenApplication.pivotTypeNumber.TL_PIVOT)
                    title = mContext.getString(R.string.stop_angle_frequency_title);
                else
                    title = mContext.getString(R.string.sis_frequency_title);
                // The detail text comes from the commandFrequency enum's own toString(Context).
                detail = RenraRenApplication.commandFrequency.FREQUENCY_ONCE.toString(mContext);
                break;


            case PC_STOP_IN_SLOT_FREQUENCY_ALWAYS:
                if (pivotUnit.isPrecisionLink() || pivotUnit.pivotType == RenraRenApplication.pivotTypeNumber.TL_PIVOT)
                    title = mContext.getString(R.string.stop_angle_frequency_title);
                else
                    title = mContext.getString(R.string.sis_frequency_title);
                detail = RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS.toString(mContext);
                break;

            case PC_FORWARD_AUX_OFF:
                title = mContext.getString(R.string.forward_aux_title);
                detail = mContext.getString(R.string.off);
                break;

            case PC_FORWARD_AUX_ON:
                title = mContext.getString(R.string.forward_aux_title);
                detail = mContext.getString(R.string.table);
                break;

            case PC_REVERSE_AUX_OFF:
                title = mContext.getString(R.string.reverse_aux_title);
                detail = mContext.getString(R.string.off);
                break;

            case PC_REVERSE_AUX_ON:
                title = mContext.getString(R.string.reverse_aux_title);
                detail = mContext.getString(R.string.table);
                break;

            case PC_ARAS_OFF:
                title = mContext.getString(R.string.auto_stop_auto_rev_abbreviation);
                detail = mContext.getString(R.string.off);
                break;

            case PC_ARAS_ON:
                title = mContext.getString(R.string.auto_stop_auto_rev_abbreviation);
                detail = mContext.getString(R.string.on);
                break;

            case PC_ARAS_REVERSE:
                title = mContext.getString(R.string.auto_stop_auto_rev_abbreviation);
                detail = mContext.getString(R.string.reverse);
                break;

            case PC_ARAS_STOP:
                title = mContext.getString(R.string.auto_stop_auto_rev_abbreviation);
                detail = mContext.getString(R.string.stop);
                break;

            case PC_AUTO_RESTART_OFF:
                title = mContext.getString(R.string.auto_restart_title);
                detail = mContext.getString(R.string.off);
                break;

            case PC_AUTO_RESTART_ON:
                title = mContext.getString(R.string.auto_restart_title);
                detail = mContext.getString(R.string.on);
                break;

            case PC_STOP_AT_DIR_OFF:
                title = mContext.getString(R.string.stop_at_direction_change_title_short);
                detail = mContext.getString(R.string.disabled);
                break;

            // Stop-at-direction-change has three states: disabled, one time and persistent.
            case PC_STOP_AT_DIR_ONCE:
                title = mContext.getString(R.string.stop_at_direction_change_title_short);
                detail = mContext.getString(R.string.one_time_title);
                break;

            case PC_STOP_AT_DIR_ALWAYS:
                title = mContext.getString(R.string.stop_at_direction_change_title_short);
                detail = mContext.getString(R.string.persistent_title);
                break;

            case PC_ENDGUN_OFF:
                title = mContext.getString(R.string.endgun_title);
                detail = mContext.getString(R.string.off);
                break;

            case PC_ENDGUN_ON:
                title = mContext.getString(R.string.endgun_title);
                detail = mContext.getString(R.string.on);
                break;

            case PC_ENDGUN_TABLE:
                tempString = (String) tempPendingCmdDict.get("tableName");
                title = mContext.getString(R.string.endgun_title);
                detail = tempString;
                break;

            case PC_ENDGUN_2_OFF:
                title = mContext.getString(R.string.endgun_2_title);
                detail = mContext.getString(R.string.off);
                break;

            case PC_ENDGUN_2_ON:
                title = mContext.getString(R.string.endgun_2_title);
                detail = mContext.getString(R.string.on);
                break;

            case PC_ENDGUN_2_TABLE:
                tempString = (String) tempPendingCmdDict.get("tableName");
                title = mContext.getString(R.string.endgun_2_title);
                detail = tempString;
                break;

            case PC_ENDGUN_3_OFF:
                title = mContext.getString(R.string.endgun_3_title);
                detail = mContext.getString(R.string.off);
                break;

            case PC_ENDGUN_3_ON:
                title = mContext.getString(R.string.endgun_3_title);
                detail = mContext.getString(R.string.on);
                break;

            case PC_ENDGUN_3_TABLE:
                tempString = (String) tempPendingCmdDict.get("tableName");
                title = mContext.getString(R.string.endgun_3_title);
                detail = tempString;
                break;

            case PC_ENDGUN_4_OFF:
                title = mContext.getString(R.string.endgun_4_title);
                detail = mContext.getString(R.string.off);
                break;

            case PC_ENDGUN_4_ON:
                title = mContext.getString(R.string.endgun_4_title);
                detail = mContext.getString(R.string.on);
                break;

            case PC_ENDGUN_4_TABLE:
                tempString = (String) tempPendingCmdDict.get("tableName");
                title = mContext.getString(R.string.endgun_4_title);
                detail = tempString;
                break;

            case PC_AUX_RELAY_1_TABLE_OFF:
                title = mContext.getString(R.string.aux_relay_1_table_title);
                detail = mContext.getString(R.string.off);
                break;

            case PC_AUX_RELAY_1_TABLE_ON:
                title = mContext.getString(R.string.aux_relay_1_table_title);
                detail = mContext.getString(R.string.on);
                break;

            case PC_AUX_RELAY_1_TABLE:
                tempString = (String) tempPendingCmdDict.get("tableName");
                title = mContext.getString(R.string.aux_relay_1_table_title);
                detail = tempString;
                break;

            case PC_AUX_RELAY_2_TABLE_OFF:
                title = mContext.getString(R.string.aux_relay_2_table_title);
                detail = mContext.getString(R.string.off);
                break;

            case PC_AUX_RELAY_2_TABLE_ON:
                title = mContext.getString(R.string.aux_relay_2_table_title);
                detail = mContext.getString(R.string.on);
                break;

            case PC_AUX_RELAY_2_TABLE:
                tempString = (String) tempPendingCmdDict.get("tableName");
                title = mContext.getString(R.string.aux_relay_2_table_title);
                detail = tempString;
                break;

            case PC_FORWARD_ANGLE:
                angle = (Double) tempPendingCmdDict.get("angle");
                title = mContext.getString(R.string.forward_at_title);
                // Forward and reverse angles are always circle degrees and use the unit-dependent
                // decimal format chosen above.
                detail = currentDecimalFormat.format(angle) + "°";
                break;

            case PC_REVERSE_ANGLE:
                angle = (Double) tempPendingCmdDict.get("angle");
                title = mContext.getString(R.string.reverse_at_title);
                detail = currentDecimalFormat.format(angle) + "°";
                break;

            case PC_FORWARD_ARAS_BY_SWITCH:
                title = mContext.getString(R.string.forward_aras_title);
                detail = mContext.getString(R.string.switch_title);
                break;

            case PC_FORWARD_ARAS_STOP:
                title = mContext.getString(R.string.forward_aras_title);
                detail = mContext.getString(R.string.stop);
                break;

            case PC_FORWARD_ARAS_REVERSE:
                title = mContext.getString(R.string.forward_aras_title);
                detail = mContext.getString(R.string.reverse);
                break;

            case PC_FORWARD_ARAS_BY_ANGLE:
                title = mContext.getString(R.string.forward_aras_title);
                detail = mContext.getString(R.string.angle_title);
                break;

            case PC_FORWARD_ARAS_ANGLE:
                angle = (Double) tempPendingCmdDict.get("angle");
                title = mContext.getString(R.string.forward_aras_angle_title);
                detail = currentDecimalFormat.format(angle) + "°";
                break;

            case PC_REVERSE_ARAS_BY_SWITCH:
                title = mContext.getString(R.string.reverse_aras_title);
                detail = mContext.getString(R.string.switch_title);
                break;

            case PC_REVERSE_ARAS_STOP:
                title = mContext.getString(R.string.reverse_aras_title);
                detail = mContext.getString(R.string.stop);
                break;

            case PC_REVERSE_ARAS_REVERSE:
                title = mContext.getString(R.string.reverse_aras_title);
                detail = mContext.getString(R.string.reverse);
                break;

            case PC_CRUISE_CONTROL_OFF:
                title = mContext.getString(R.string.cruise_control_title);
                detail = mContext.getString(R.string.off);
                break;

            case PC_CRUISE_CONTROL_ON:
                title = mContext.getString(R.string.cruise_control_title);
                detail = mContext.getString(R.string.on);
                break;

            case PC_CRUISE_CONTROL_HOURS:
                hours = (Double) tempPendingCmdDict.get("hours");
                title = mContext.getString(R.string.hours_per_pass_title);
                // Hours always use one decimal regardless of unit type; for example, 12.0 prints
                // "12.0".
                detail = oneDecimalFormat.format(hours);
                break;

            case PC_REVERSE_ARAS_BY_ANGLE:
                title = mContext.getString(R.string.reverse_aras_title);
                detail = mContext.getString(R.string.angle_title);
                break;

            case PC_REVERSE_ARAS_ANGLE:
                angle = (Double) tempPendingCmdDict.get("angle");
                title = mContext.getString(R.string.reverse_aras_angle_title);
                detail = currentDecimalFormat.format(angle) + "°";
                break;

            case PC_VFD_FREQUENCY:
                Double frequency = (Double) tempPendingCmdDict.get("frequency");
                title = mContext.getString(R.string.vfd_title);
                // The frequency is rounded to a whole number before the hertz suffix; for example,
                // 59.7 prints "60".
                detail = noDecimalFormat.format(frequency) + " " + mContext.getString(R.string.hertz_abbreviation);
                break;

            case PC_VFD_FLOW_RATE:
                Double flowRate = (Double) tempPendingCmdDict.get("flowRate");
                // The current unit must be a CropLink here; its vfdUnitString supplies the flow
                // rate unit text.
                CropLink tempCropLink = (CropLink) tempUnit;
                String rateString = tempCropLink.vfdUnitString;
                title = mContext.getString(R.string.vfd_title);
                detail = noDecimalFormat.format(flowRate) + " " + rateString;
                break;

            case PC_VFD_TABLE:
                String cropLinkAlias = (String) tempPendingCmdDict.get("cropLinkAlias");
                tempString = (String) tempPendingCmdDict.get("tableName");
                // The crop link alias comes first in the title so that tables for different crop
                // links are told apart.
                title = cropLinkAlias + " - " + mContext.getString(R.string.vfd_title);
                detail = tempString;
                break;

            case PC_SYSTEM_MODE_AUTOMATIC:
                title = mContext.getString(R.string.system_mode_title);
                detail = mContext.getString(R.string.automatic_title);
                break;

            case PC_SYSTEM_MODE_MANUAL:
                title = mContext.getString(R.string.system_mode_title);
                detail = mContext.getString(R.string.manual_set_point_title);
                break;

            case PC_SET_POINT_PRESSURE:
                // The set point is stored as ready-made text, unlike the numeric speed in the next
                // case.
                tempString = (String) tempPendingCmdDict.get("setPoint");
                title = mContext.getString(R.string.set_point_title);
                detail = tempString;
                break;

            case PC_SET_POINT_SPEED:
                double tempSpeed = ((Double) tempPendingCmdDict.get("speed")).doubleValue();
                title = mContext.getString(R.string.speed);
                // Speed is shown with one decimal, followed by the hertz unit string with no space
                // in between.
                detail = oneDecimalFormat.format(tempSpeed) + RenraRenApplication.englishUnitType.ENGLISH_UNIT_HERTZ.toString(mContext);
                break;

            case PC_FLAT_RATE_DIRECTION:
                String textLabel, directionString;
                // Both texts are stored ready-made on the command by whoever queued it.
                textLabel = (String) tempPendingCmdDict.get("textLabel");
                directionString = (String) tempPendingCmdDict.get("direction");
                title = textLabel;
                detail = directionString;
                break;

            case PC_FLAT_RATE:
                rate = (Double) tempPendingCmdDict.get("rate");
                // Flat rate commands carry their own DecimalFormat and unit text, so the code that
                // queued them controls the formatting. The forward and reverse variants read their
                // value from "speed", not from "rate".
                DecimalFormat formatter = (DecimalFormat) tempPendingCmdDict.get("decimalFormat");
                String unitString = (String) tempPendingCmdDict.get("unitString");
                title = mContext.getString(R.string.flat_rate_title);
                detail = formatter.format(rate) + " " + unitString;
                break;

            case PC_FLAT_RATE_FWD:
                rate = (Double) tempPendingCmdDict.get("speed");
                formatter = (DecimalFormat) tempPendingCmdDict.get("decimalFormat");
                unitString = (String) tempPendingCmdDict.get("unitString");
                title = mContext.getString(R.string.flat_rate_title) + " - " + mContext.getString(R.string.forward_short);
                detail = formatter.format(rate) + " " + unitString;
                break;

            case PC_FLAT_RATE_REV:
                rate = (Double) tempPendingCmdDict.get("speed");
                formatter = (DecimalFormat) tempPendingCmdDict.get("decimalFormat");
                unitString = (String) tempPendingCmdDict.get("unitString");
                title = mContext.getString(R.string.flat_rate_title) + " - " + mContext.getString(R.string.reverse_short);
                detail = formatter.format(rate) + " " + unitString;
                break;

            case PC_FLAT_SPEED:
                rate = (Double) tempPendingCmdDict.get("rate");
                title = mContext.getString(R.string.flat_speed_title);
                // Flat speed is a percentage: one decimal for Field Commander, Commander VP and
                // Icon Link, whole numbers otherwise; for example, 42.7 reads "42.7%" or "43%".
                if (tempUnit.isFieldCommander() || tempUnit.isCommanderVP() || tempUnit.isIconLink())
                    detail = oneDecimalFormat.format(rate) + "%";
                else
                    detail = noDecimalFormat.format(rate) + "%";
                break;

            case PC_FLAT_SPEED_FWD:
                rate = (Double) tempPendingCmdDict.get("speed");
                formatter = (DecimalFormat) tempPendingCmdDict.get("decimalFormat");
                unitString = (String) tempPendingCmdDict.get("unitString");
                title = mContext.getString(R.string.flat_speed_title) + " - " + mContext.getString(R.string.forward_short);
                detail = formatter.format(rate) + " " + unitString;
                break;

            case PC_FLAT_SPEED_REV:
                rate = (Double) tempPendingCmdDict.get("speed");
                formatter = (DecimalFormat) tempPendingCmdDict.get("decimalFormat");
                unitString = (String) tempPendingCmdDict.get("unitString");
                title = mContext.getString(R.string.flat_speed_title) + " - " + mContext.getString(R.string.reverse_short);
                detail = formatter.format(rate) + " " + unitString;
                break;

            case PC_VRI_IS_SEND_THEN_ENABLE:
                tempString = (String) tempPendingCmdDict.get("tableName");
                title = mContext.getString(R.string.send_then_enable_title);
                detail = tempString;
                break;

            case PC_VRI_IS_SEND:
                tempString = (String) tempPendingCmdDict.get("tableName");
                title = mContext.getString(R.string.send_only_title);
                detail = tempString;
                break;

            case PC_VRI_IS_ENABLE:
                tempString = (String) tempPendingCmdDict.get("tableName");
                title = mContext.getString(R.string.enable_only_title);
                detail = tempString;
                break;

            case PC_VRI_IS_DISABLE:
                tempString = (String) tempPendingCmdDict.get("tableName");
                title = mContext.getString(R.string.disable_title);
                detail = tempString;
                break;

            case PC_VRI_IS_DELETE:
                tempString = (String) tempPendingCmdDict.get("tableName");
                title = mContext.getString(R.string.delete);
                detail = tempString;
                break;

            case PC_RELAY_OFF:
                tempString = (String) tempPendingCmdDict.get("relayAlias");
                // Plain relay rows use the relay alias as the title and on or off as the detail.
                title = tempString;
                detail = mContext.getString(R.string.off);
                break;

            case PC_RELAY_ON:
                tempString = (String) tempPendingCmdDict.get("relayAlias");
                title = tempString;
                detail = mContext.getString(R.string.on);
                break;

            case PC_LINKED_RELAY_AUTO_OFF:
                // Linked relay rows combine the crop link alias and the relay alias as the title;
                // the detail comes from relayCommandType's toString(Context).
                tempString = (String) tempPendingCmdDict.get("cropLinkAlias") + " - " + (String) tempPendingCmdDict.get("relayAlias");
                title = tempString;
                detail = RenraRenApplication.relayCommandType.RELAY_COMMAND_AUTO_OFF.toString(mContext);
                break;

            case PC_LINKED_RELAY_FULL_AUTO:
                tempString = (String) tempPendingCmdDict.get("cropLinkAlias") + " - " + (String) tempPendingCmdDict.get("relayAlias");
                title = tempString;
                detail = RenraRenApplication.relayCommandType.RELAY_COMMAND_FULL_AUTO.toString(mContext);
                break;

            case PC_LINKED_RELAY_MANUAL:
                tempString = (String) tempPendingCmdDict.get("cropLinkAlias") + " - " + (String) tempPendingCmdDict.get("relayAlias");
                title = tempString;
                detail = RenraRenApplication.relayCommandType.RELAY_COMMAND_MANUAL.toString(mContext);
                break;

            default:
                // unknown command types get no text
                return returnArray;
        }

        // Title first, detail second; getView relies on this order.
        returnArray.add(title);
        returnArray.add(detail);

        return returnArray;
    }


/*          ---------------------------------------------------------
                Override ArrayAdapter Methods
            --------------------------------------------------------- */

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Pass-through to ArrayAdapter; observers registered here receive the notify calls made
        // throughout this class.
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Pass-through to ArrayAdapter.
        super.unregisterDataSetObserver(observer);
    }


    @Override
    public int getCount() {
        // The row count comes from pendingCmdArray, not from ArrayAdapter's internal list.
        return pendingCmdArray.size();
    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty even at zero rows, so an AdapterView does not switch in its empty view
        // for this adapter.
        return false;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the command map; code that needs the command reads
        // pendingCmdArray.get(position).
        return (position);
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0, which is consistent with hasStableIds returning false.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // A single row layout, so recycling never has to tell view types apart.
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are not stable because rows move when commands are inserted in place or removed.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // A new row is inflated on every call and convertView is not reused, so each row is
        // rebuilt from the current queue.
        view = LayoutInflater.from(mContext).inflate(R.layout.list_item_two_labels, parent, false);

        LinearLayout backgroundLayout = view.findViewById(R.id.background_layout);
        // 0x00FFFFFF has zero alpha, which makes the row background fully transparent.
        backgroundLayout.setBackgroundColor(0x00FFFFFF);
        // Indexes 0 and 1 of the returned list are read, so a queued type with no text case would
        // throw IndexOutOfBoundsException here.
        ArrayList<String> tempArray = getTextForCommandAtChildPosition(position);
        TextView textLabel = view.findViewById(R.id.text_label);
        TextView detailTextLabel = view.findViewById(R.id.detail_text_label);
        textLabel.setText(tempArray.get(0));
        detailTextLabel.setText(tempArray.get(1));

        view.setClickable(true);
        return (view);
    }

    @Override
    public void notifyDataSetChanged() {
        // Every refresh, including those fired by removeCmdIfExists and by the delayed runnable in
        // updateTitleLabel, also redraws the header with no temporary title.
        super.notifyDataSetChanged();
        updateTitleLabel(null);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the ListView ask isEnabled for each row, and isEnabled enables
        // every row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is enabled and so can be selected and clicked.
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, matching getViewTypeCount.
        return 0;
    }
}
