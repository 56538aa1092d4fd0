/*
 * Shows a three-way choice for a commander's auto reverse and auto stop setting (disabled, reverse
 * or stop) and turns each tap into a pending command. The widget reads two units from its parent:
 * thisUnit holds the unit's current setting and tempUnit holds the value the buttons edit.
 * setupView draws the buttons from the comparison of the two and wires or clears their click
 * handlers. Each selection action writes tempUnit, rebuilds the pending command list so that at
 * most one of the three commands stays queued, and then calls setupView again to redraw.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class ARASWidgetView extends WidgetView {
    
    public TextView titleLabel;
    public Button selection1Button;
    public Button selection2Button;
    public Button selection3Button;
    
    public ARASWidgetView(Context context) {
        super(context);
    }

    public ARASWidgetView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public void initView(Context context)
    {
        super.initView(context);
        
        layoutResourceID = R.layout.view_aras_widget;
        
        if (layoutResourceID != -1) {
            
            // Inflating with this view as root attaches the layout's children here, so the lookups
            // below find them; setupView has to run after all four lookups because it writes to
            // every one of them.
            View layout = View.inflate(context, layoutResourceID, this);

            titleLabel = (TextView)layout.findViewById(R.id.title_label);
            selection1Button = (Button)layout.findViewById(R.id.selection_1_button);
            selection2Button = (Button)layout.findViewById(R.id.selection_2_button);
            selection3Button = (Button)layout.findViewById(R.id.selection_3_button);
            
            setupView();
        }
    }
    
    public void setupView()
    {
        // Both casts assume the attached units are CommanderVP instances; a different unit type
        // throws ClassCastException here and in each selection action.
        CommanderVP thisCommander = (CommanderVP)thisUnit;
        CommanderVP tempCommander = (CommanderVP)tempUnit;
        
        titleLabel.setText(mContext.getString(R.string.auto_reverse_title) + "/" + mContext.getString(R.string.auto_stop_title));
        selection1Button.setText(mContext.getString(R.string.disabled));
        selection2Button.setText(mContext.getString(R.string.reverse));
        selection3Button.setText(mContext.getString(R.string.stop));
        
        // Exactly one button ends up nonzero: 1 when the edited setting equals the unit's current
        // one, 2 when it differs, and 0 for the other two. Example: unit on reverse, user picks
        // stop, so button3State is 2 and the other two are 0.
        int button1State = 0;
        int button2State = 0;
        int button3State = 0;
        
        if (tempCommander.autoRevStop == RenraRenApplication.autoStopRevOption.AUTO_STOP_REV_DISABLED) {
            if (thisCommander.autoRevStop == tempCommander.autoRevStop)
                button1State = 1;
            else
                button1State = 2;
        }
        else {
            
            if (tempCommander.autoRevStop == RenraRenApplication.autoStopRevOption.AUTO_REVERSE) {
                if (thisCommander.autoRevStop == tempCommander.autoRevStop)
                    button2State = 1;
                else
                    button2State = 2;
            }
            else {
                // Any value that is neither disabled nor reverse reaches this branch and marks the
                // stop button.
                if (thisCommander.autoRevStop == tempCommander.autoRevStop)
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
        
        // Units on the new API are enabled only if they list the ARAS command ability; other units
        // need to allow control and must not be powered off.
        if (app.useNewAPI(thisUnit.unitType, -1)) {
            controlsEnabled = thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kARASCmdAbility), null);
        }
        else {
            controlsEnabled = thisUnit.allowsControl() && (thisUnit.power != RenraRenApplication.powerStatus.POWER_OFF);
        }
        
        if (controlsEnabled) {
            setViewOpacity(selection1Button, 1.0f);
            setViewOpacity(selection2Button, 1.0f);
            setViewOpacity(selection3Button, 1.0f);
            
            // setupView runs again after every tap, and setOnClickListener replaces the previous
            // handler, so the handlers never pile up.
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
            // Disabled controls stay visible at half opacity and keep their selection state, but
            // with null listeners taps do nothing.
            setViewOpacity(selection1Button, 0.5f);
            setViewOpacity(selection2Button, 0.5f);
            setViewOpacity(selection3Button, 0.5f);
            
            selection1Button.setOnClickListener(null);
            selection2Button.setOnClickListener(null);
            selection3Button.setOnClickListener(null);
        }
    }
    
    /**
     * Selects disabled. The disabled command is queued only when the unit is not already disabled;
     * otherwise any earlier one is dropped. Both other commands are always dropped, so only one
     * option can be pending at a time.
     */
    public void selection1ButtonAction()
    {
        CommanderVP thisCommander = (CommanderVP)thisUnit;
        CommanderVP tempCommander = (CommanderVP)tempUnit;
        
        tempCommander.autoRevStop = RenraRenApplication.autoStopRevOption.AUTO_STOP_REV_DISABLED;
        
        // Each map carries only a command type, which is what the adapter is given to add or
        // remove.
        HashMap<String, Object>offCommand = new HashMap<String, Object>();
        offCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_ARAS_OFF);
        
        HashMap<String, Object>revCommand = new HashMap<String, Object>();
        revCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_ARAS_REVERSE);
        
        HashMap<String, Object>stopCommand = new HashMap<String, Object>();
        stopCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_ARAS_STOP);
        
        // Example: unit on stop, user taps disabled, so the off command is queued and any queued
        // stop command is removed. Tapping disabled on a unit that is already disabled removes the
        // off command instead.
        if (thisCommander.autoRevStop != RenraRenApplication.autoStopRevOption.AUTO_STOP_REV_DISABLED)
            pendingCommandAdapter.pendingCommandAdded(offCommand);
        else
            pendingCommandAdapter.removeCmdIfExists(offCommand);
        
        pendingCommandAdapter.removeCmdIfExists(revCommand);
        pendingCommandAdapter.removeCmdIfExists(stopCommand);
        
        // The list is refreshed after all adds and removals, and setupView then redraws the
        // buttons from the new tempUnit value.
        pendingCommandAdapter.notifyDataSetChanged();
        
        setupView();
    }
    
    /**
     * Selects reverse, following the same rule as selection1ButtonAction: the reverse command is
     * queued only if the unit is not already on reverse, and the off and stop commands are always
     * removed.
     */
    public void selection2ButtonAction()
    {
        CommanderVP thisCommander = (CommanderVP)thisUnit;
        CommanderVP tempCommander = (CommanderVP)tempUnit;
        
        tempCommander.autoRevStop = RenraRenApplication.autoStopRevOption.AUTO_REVERSE;
        
        HashMap<String, Object>offCommand = new HashMap<String, Object>();
        offCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_ARAS_OFF);
        
        HashMap<String, Object>revCommand = new HashMap<String, Object>();
        revCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_ARAS_REVERSE);
        
        HashMap<String, Object>stopCommand = new HashMap<String, Object>();
        stopCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_ARAS_STOP);
        
        if (thisCommander.autoRevStop != RenraRenApplication.autoStopRevOption.AUTO_REVERSE)
            pendingCommandAdapter.pendingCommandAdded(revCommand);
        else
            pendingCommandAdapter.removeCmdIfExists(revCommand);
        
        pendingCommandAdapter.removeCmdIfExists(offCommand);
        pendingCommandAdapter.removeCmdIfExists(stopCommand);
        
        pendingCommandAdapter.notifyDataSetChanged();
        
        setupView();
    }
    
    /**
     * Selects stop: the stop command is queued only if the unit is not already on stop, and the
     * off and reverse commands are always removed.
     */
    public void selection3ButtonAction()
    {
        CommanderVP thisCommander = (CommanderVP)thisUnit;
        CommanderVP tempCommander = (CommanderVP)tempUnit;
        
        tempCommander.autoRevStop = RenraRenApplication.autoStopRevOption.AUTO_STOP;
        
        HashMap<String, Object>offCommand = new HashMap<String, Object>();
        offCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_ARAS_OFF);
        
        HashMap<String, Object>revCommand = new HashMap<String, Object>();
        revCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_ARAS_REVERSE);
        
        HashMap<String, Object>stopCommand = new HashMap<String, Object>();
        stopCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_ARAS_STOP);
        
        if (thisCommander.autoRevStop != RenraRenApplication.autoStopRevOption.AUTO_STOP)
            pendingCommandAdapter.pendingCommandAdded(stopCommand);
        else
            pendingCommandAdapter.removeCmdIfExists(stopCommand);
        
        pendingCommandAdapter.removeCmdIfExists(offCommand);
        pendingCommandAdapter.removeCmdIfExists(revCommand);
        
        pendingCommandAdapter.notifyDataSetChanged();
        
        setupView();
    }
}
