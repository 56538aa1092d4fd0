/*
 * Lets the user set a commander's aux relay 1 or aux relay 2 to always on, always off or a named
 * table, and queues the matching pending command. thisTable has to be set before setupView runs,
 * because its type picks which relay's fields, strings, commands and ability key are used; any
 * type other than aux relay 2 is handled as relay 1. thisUnit carries the active table number the
 * unit currently has and tempUnit the number the buttons edit. Each selection action writes the
 * edited number, rebuilds the three pending commands for that relay, refreshes the adapter and
 * redraws through setupView. The table graphic button passes tempUnit to the application and sends
 * a local broadcast that names the table type.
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
import net.renraren.wagnetmobile.dataobjects.AuxRelayTable;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.views.TableGraphicButton;

public class AuxRelayTableWidgetView extends WidgetView {
    
    /**
     * Decides relay 1 or relay 2 in every method. The selection actions reassign it to tempUnit's
     * current table for the same relay.
     */
    public AuxRelayTable thisTable;
    /**
     * Cast from thisUnit and tempUnit on each setupView call; the selection actions read these
     * cached fields, so setupView must have run at least once before any tap.
     */
    public CommanderVP thisCommanderVP;
    public CommanderVP tempCommanderVP;
    
    public TextView titleLabel;
    public TableGraphicButton tableButton;
    public TextView tableButtonLabel;
    public TextView tableLabel;
    public Button selection1Button;
    public Button selection2Button;
    public Button selection3Button;
    
    public AuxRelayTableWidgetView(Context context) {
        super(context);
    }

    public AuxRelayTableWidgetView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public void initView(Context context)
    {
        super.initView(context);
        
        layoutResourceID = R.layout.view_aux_relay_table_widget;
        
        if (layoutResourceID != -1) {
            
            View layout = View.inflate(context, layoutResourceID, this);

            titleLabel = (TextView)layout.findViewById(R.id.title_label);
            tableButton = (TableGraphicButton)layout.findViewById(R.id.table_button);
            tableButtonLabel = (TextView)layout.findViewById(R.id.table_button_label);
            tableLabel = (TextView)layout.findViewById(R.id.table_label);
            selection1Button = (Button)layout.findViewById(R.id.selection_1_button);
            selection2Button = (Button)layout.findViewById(R.id.selection_2_button);
            selection3Button = (Button)layout.findViewById(R.id.selection_3_button);
            
            setupView();
        }
    }
    
    public void setupView()
    {
        thisCommanderVP = (CommanderVP)thisUnit;
        tempCommanderVP = (CommanderVP)tempUnit;
        
        int thisUnitActiveTable;
        int tempUnitActiveTable;
        
        // Both relays share the same buttons and differ only in which CommanderVP field and table
        // getter they read here.
        if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2) {
            titleLabel.setText(R.string.aux_relay_2_table_title);
            thisUnitActiveTable = thisCommanderVP.activeAuxRelay2Table;
            tempUnitActiveTable = tempCommanderVP.activeAuxRelay2Table;
            // The table graphic always draws tempUnit's current table, so it follows the user's
            // pending choice rather than the unit's current one.
            tableButton.thisUnit = tempCommanderVP;
            tableButton.thisTable = tempCommanderVP.getCurrentAuxRelay2Table();
        }
        else {
            titleLabel.setText(R.string.aux_relay_1_table_title);
            thisUnitActiveTable = thisCommanderVP.activeAuxRelay1Table;
            tempUnitActiveTable = tempCommanderVP.activeAuxRelay1Table;
            tableButton.thisUnit = tempCommanderVP;
            tableButton.thisTable = tempCommanderVP.getCurrentAuxRelay1Table();
        }
        
        selection1Button.setText(mContext.getString(R.string.always_on_title));
        selection2Button.setText(mContext.getString(R.string.always_off_title));
        selection3Button.setText(mContext.getString(R.string.table));
        
        tableButton.invalidate();
        
        // The value 5 is the one selection2ButtonAction writes. In that case the graphic is
        // hidden, the select-table prompt is shown in upper case and the table name is blanked.
        // Any other value draws the table and shows its name, which needs getCurrentAuxRelay1Table
        // or getCurrentAuxRelay2Table to return a non-null table.
        if (tempUnitActiveTable == 5) {
            String buttonText = mContext.getResources().getString(R.string.select_table_title);
            tableButtonLabel.setText(buttonText.toUpperCase());
            tableButtonLabel.setVisibility(VISIBLE);
            tableLabel.setText("");
            tableButton.shouldDrawTable = false;
        }
        else {
            tableButtonLabel.setText("");
            tableButtonLabel.setVisibility(GONE);
            tableLabel.setText(tableButton.thisTable.name);
            tableButton.shouldDrawTable = true;
        }

        
        int button1State = 0;
        int button2State = 0;
        int button3State = 0;
        
        // The value 4 is written by selection 1 and 5 by selection 2; every other number counts as
        // a table and marks selection 3. The state is 1 when the edited number equals the unit's
        // current one and 2 when it differs. Example: unit on table 2, user taps always on, so
        // tempUnitActiveTable is 4 and button1State is 2.
        if (tempUnitActiveTable == 4) {
            if (thisUnitActiveTable == tempUnitActiveTable)
                button1State = 1;
            else
                button1State = 2;
        }
        else {
            if (tempUnitActiveTable == 5) {
                if (thisUnitActiveTable == tempUnitActiveTable)
                    button2State = 1;
                else
                    button2State = 2;
            }
            else {
                if (thisUnitActiveTable == tempUnitActiveTable)
                    button3State = 1;
                else
                    button3State = 2;
            }
        }
        
        setSelectionButtonState(selection1Button, button1State);
        setSelectionButtonState(selection2Button, button2State);
        setSelectionButtonState(selection3Button, button3State);
        
        // Enable if controls are enabled
        RenraRenApplication app = ((RenraRenApplication)mContext.getApplicationContext());
        
        boolean controlsEnabled = false;
        
        // On the new API, control depends on the relay's ability key paired with the always-on
        // ability; other units need to allow control and must not be powered off.
        if (app.useNewAPI(thisUnit.unitType, -1)) {
            if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2) {
                controlsEnabled = this.thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kAux2CmdAbility), mContext.getString(R.string.kAlwaysOnCmdAbility));
            }
            else {
                controlsEnabled = this.thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kAux1CmdAbility), mContext.getString(R.string.kAlwaysOnCmdAbility));
            }
        }
        else {
            controlsEnabled = thisUnit.allowsControl() && (thisUnit.power != RenraRenApplication.powerStatus.POWER_OFF);
        }
        
        if (controlsEnabled) {
            setViewOpacity(selection1Button, 1.0f);
            setViewOpacity(selection2Button, 1.0f);
            setViewOpacity(selection3Button, 1.0f);
            
            selection1Button.setOnClickListener(new OnClickListener() {
                public void onClick(View v)
                {
                    selection1ButtonAction();
                }
            });
            selection2Button.setOnClickListener(new OnClickListener() {
                public void onClick(View v)
                {
                    selection2ButtonAction();
                }
            });
            selection3Button.setOnClickListener(new OnClickListener() {
                public void onClick(View v)
                {
                    selection3ButtonAction();
                }
            });
            
        }
        else {
            // Disabled buttons stay visible at half opacity with no listener, so their state is
            // still shown but taps are ignored.
            setViewOpacity(selection1Button, 0.5f);
            setViewOpacity(selection2Button, 0.5f);
            setViewOpacity(selection3Button, 0.5f);
            
            selection1Button.setOnClickListener(null);
            selection2Button.setOnClickListener(null);
            selection3Button.setOnClickListener(null);
        }
        
        // The table button is wired whether or not controls are enabled, so the table list can
        // still be opened when selection is blocked.
        tableButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v)
            {
                tableButtonAction();
            }
        });
    }
    
    /**
     * Selects always on by writing 4 into the relay's edited field. The always-on command is
     * queued only when the unit's current number differs. The off and table commands are always
     * removed. Unlike selection 3, an existing always-on command is not removed when the two
     * numbers match.
     */
    public void selection1ButtonAction()
    {
        HashMap<String, Object>alwaysOnCommand = new HashMap<String, Object>();
        HashMap<String, Object>alwaysOffCommand = new HashMap<String, Object>();
        HashMap<String, Object>tableCommand = new HashMap<String, Object>();
        
        int thisUnitActiveTable;
        int tempUnitActiveTable;
        
        if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2) {
            tempCommanderVP.activeAuxRelay2Table = 4;
            // thisTable is reassigned here so the table command used for removal carries the
            // current table's name.
            thisTable = tempCommanderVP.getCurrentAuxRelay2Table();
            thisUnitActiveTable = thisCommanderVP.activeAuxRelay2Table;
            tempUnitActiveTable = tempCommanderVP.activeAuxRelay2Table;
            
            alwaysOnCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_AUX_RELAY_2_TABLE_ON);
            alwaysOffCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_AUX_RELAY_2_TABLE_OFF);
            tableCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_AUX_RELAY_2_TABLE);
            tableCommand.put("tableName", thisTable.name);
        }
        else {
            tempCommanderVP.activeAuxRelay1Table = 4;
            thisTable = tempCommanderVP.getCurrentAuxRelay1Table();
            thisUnitActiveTable = thisCommanderVP.activeAuxRelay1Table;
            tempUnitActiveTable = tempCommanderVP.activeAuxRelay1Table;
            
            alwaysOnCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_AUX_RELAY_1_TABLE_ON);
            alwaysOffCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_AUX_RELAY_1_TABLE_OFF);
            tableCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_AUX_RELAY_1_TABLE);
            tableCommand.put("tableName", thisTable.name);
        }
        
        // Example: unit on table 3 and user taps always on, so 3 differs from 4 and the always-on
        // command is queued.
        if (thisUnitActiveTable != tempUnitActiveTable)
            pendingCommandAdapter.pendingCommandAdded(alwaysOnCommand);
        
        pendingCommandAdapter.removeCmdIfExists(alwaysOffCommand);
        pendingCommandAdapter.removeCmdIfExists(tableCommand);
        
        pendingCommandAdapter.notifyDataSetChanged();
        
        setupView();
    }
    
    /**
     * Selects always off by writing 5, with the same queue rule as selection1ButtonAction: the off
     * command is queued only on a difference, and the on and table commands are always removed.
     */
    public void selection2ButtonAction()
    {
        HashMap<String, Object>alwaysOnCommand = new HashMap<String, Object>();
        HashMap<String, Object>alwaysOffCommand = new HashMap<String, Object>();
        HashMap<String, Object>tableCommand = new HashMap<String, Object>();
        
        int thisUnitActiveTable;
        int tempUnitActiveTable;
        
        if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2) {
            tempCommanderVP.activeAuxRelay2Table = 5;
            thisTable = tempCommanderVP.getCurrentAuxRelay2Table();
            thisUnitActiveTable = thisCommanderVP.activeAuxRelay2Table;
            tempUnitActiveTable = tempCommanderVP.activeAuxRelay2Table;
            
            alwaysOnCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_AUX_RELAY_2_TABLE_ON);
            alwaysOffCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_AUX_RELAY_2_TABLE_OFF);
            tableCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_AUX_RELAY_2_TABLE);
            tableCommand.put("tableName", thisTable.name);
        }
        else {
            tempCommanderVP.activeAuxRelay1Table = 5;
            thisTable = tempCommanderVP.getCurrentAuxRelay1Table();
            thisUnitActiveTable = thisCommanderVP.activeAuxRelay1Table;
            tempUnitActiveTable = tempCommanderVP.activeAuxRelay1Table;
            
            alwaysOnCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_AUX_RELAY_1_TABLE_ON);
            alwaysOffCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_AUX_RELAY_1_TABLE_OFF);
            tableCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_AUX_RELAY_1_TABLE);
            tableCommand.put("tableName", thisTable.name);
        }
        
        if (thisUnitActiveTable != tempUnitActiveTable)
            pendingCommandAdapter.pendingCommandAdded(alwaysOffCommand);
        
        pendingCommandAdapter.removeCmdIfExists(alwaysOnCommand);
        pendingCommandAdapter.removeCmdIfExists(tableCommand);
        
        pendingCommandAdapter.notifyDataSetChanged();
        
        setupView();
    }
    
    /**
     * Selects table mode. If the unit already runs a table, that table number is kept; if it is on
     * always on or always off, table 1 is chosen.
     */
    public void selection3ButtonAction()
    {
        HashMap<String, Object>alwaysOnCommand = new HashMap<String, Object>();
        HashMap<String, Object>alwaysOffCommand = new HashMap<String, Object>();
        HashMap<String, Object>tableCommand = new HashMap<String, Object>();
        
        int thisUnitActiveTable;
        int tempUnitActiveTable;
        
        if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2) {
            
            // The choice starts from the unit's current number, not the edited one, so any earlier
            // pick of always on or off in tempUnit is replaced.
            int activeTable = thisCommanderVP.activeAuxRelay2Table;
            
            // If the active table isn't always on or off
            if (activeTable != 4 && activeTable != 5) {
                tempCommanderVP.activeAuxRelay2Table = activeTable;
            }
            else {
                tempCommanderVP.activeAuxRelay2Table = 1;
            }
            
            // The table name in the command comes from the table just chosen for tempUnit.
            thisTable = tempCommanderVP.getCurrentAuxRelay2Table();
            thisUnitActiveTable = thisCommanderVP.activeAuxRelay2Table;
            tempUnitActiveTable = tempCommanderVP.activeAuxRelay2Table;
            
            alwaysOnCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_AUX_RELAY_2_TABLE_ON);
            alwaysOffCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_AUX_RELAY_2_TABLE_OFF);
            tableCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_AUX_RELAY_2_TABLE);
            tableCommand.put("tableName", thisTable.name);
        }
        else {
            
            int activeTable = thisCommanderVP.activeAuxRelay1Table;
            
            // If the active table isn't always on or off
            if (activeTable != 4 && activeTable != 5) {
                tempCommanderVP.activeAuxRelay1Table = activeTable;
            }
            else {
                tempCommanderVP.activeAuxRelay1Table = 1;
            }
            
            thisTable = tempCommanderVP.getCurrentAuxRelay1Table();
            thisUnitActiveTable = thisCommanderVP.activeAuxRelay1Table;
            tempUnitActiveTable = tempCommanderVP.activeAuxRelay1Table;
            
            alwaysOnCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_AUX_RELAY_1_TABLE_ON);
            alwaysOffCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_AUX_RELAY_1_TABLE_OFF);
            tableCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_AUX_RELAY_1_TABLE);
            tableCommand.put("tableName", thisTable.name);
        }
        
        // Example: unit on always on (4), so tempUnit becomes 1, the numbers differ and a table
        // command naming table 1 is queued. With the unit on table 3, tempUnit stays 3 and any
        // queued table command is removed.
        if (thisUnitActiveTable != tempUnitActiveTable)
            pendingCommandAdapter.pendingCommandAdded(tableCommand);
        else
            pendingCommandAdapter.removeCmdIfExists(tableCommand);
        
        // The on and off commands are removed in every case, leaving at most the table command for
        // this relay pending.
        pendingCommandAdapter.removeCmdIfExists(alwaysOnCommand);
        pendingCommandAdapter.removeCmdIfExists(alwaysOffCommand);
        
        pendingCommandAdapter.notifyDataSetChanged();
        
        setupView();
    }
    
    /**
     * Puts tempUnit on the application so that the receiver of the broadcast can use the edited
     * unit. The intent action comes from a string resource, and the extra passes the current
     * thisTable's type.
     */
    public void tableButtonAction()
    {
        ((RenraRenApplication)thisActivity.getApplication()).tempUnit = tempUnit;
        
        Intent intent = new Intent(thisActivity.getString(R.string.kTableListBroadcast));
        intent.putExtra("tableType", thisTable.type);
        LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
    }
}
