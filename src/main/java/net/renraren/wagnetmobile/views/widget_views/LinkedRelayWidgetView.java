/*
 * Shows one relay of a linked crop link as a row of command buttons and turns taps on them into
 * pending commands. initView finds the relay by relayAlias in thisUnit's linkedCLs entry for
 * cropLinkSerial, picks a two- or three-button layout from its momentary flag, inflates it and
 * calls setupView. setupView compares the committed relay in thisUnit with the edited copy in
 * tempUnit to mark the selected button, then enables or disables the buttons depending on the API
 * path and the unit's state. Each button action writes the chosen command into tempRelay, updates
 * pendingCommandAdapter, and calls setupView again to redraw. cropLinkSerial and relayAlias are
 * read by both methods, so they need to be set before initView runs.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.Relay;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pendingCommandType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.powerStatus;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.relayCommandType;

@SuppressWarnings({"Convert2Lambda", "ConstantConditions"})
public class LinkedRelayWidgetView extends WidgetView {

    // Relay from thisUnit whose alias equals relayAlias, reflecting the unit's committed state;
    // setupView replaces it with a blank Relay when no match exists.
    public Relay  thisRelay;
    // Matching Relay from tempUnit, holding the command chosen in this view but not yet sent; a
    // pending change shows as its commandType differing from thisRelay's.
    public Relay  tempRelay;
    public String relayAlias;
    public String cropLinkAlias;
    public String cropLinkSerial;
    // Copied unchanged into every pending command map built by the button actions.
    public int cropLinkIndex;

    public TextView titleLabel;
    public Button selection1Button;
    public Button selection2Button;
    public Button selection3Button;
    public FrameLayout cropLinkLayout;
    public Button cropLinkButton;

    public LinkedRelayWidgetView(Context context) {
        super(context);
    }

    public LinkedRelayWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Reads the momentary flag before inflating because that flag decides which layout, and so how
    // many selection buttons, exist.
    @Override
    public void initView(Context context) {
        super.initView(context);

        boolean momentaryFlag = false;
        // Throws if thisUnit.linkedCLs has no entry for cropLinkSerial; a missing "relays" list
        // only leaves momentaryFlag false, which selects the three-button layout.
        HashMap<String, Object> linkedInfo = (HashMap<String, Object>) thisUnit.linkedCLs.get(cropLinkSerial);
        ArrayList<Relay> relayList = (ArrayList<Relay>) linkedInfo.get("relays");
        if (relayList != null) {
            for (int i = 0; i < relayList.size(); i++) {
                thisRelay = relayList.get(i);
                if (thisRelay.alias.equals(relayAlias)) {
                    momentaryFlag = thisRelay.momentaryFlag;
                }
            }
        }
        if (momentaryFlag) {
            layoutResourceID = R.layout.view_linked_relay_widget_2_selections;
        }
        else {
            layoutResourceID = R.layout.view_linked_relay_widget_3_selections;
        }

        if (layoutResourceID != -1) {
            View relayWidgetView = View.inflate(context, layoutResourceID, this);
            titleLabel = relayWidgetView.findViewById(R.id.title_label);
            selection1Button = relayWidgetView.findViewById(R.id.selection_1_button);
            selection2Button = relayWidgetView.findViewById(R.id.selection_2_button);
            selection3Button = relayWidgetView.findViewById(R.id.selection_3_button);
            cropLinkLayout = relayWidgetView.findViewById(R.id.crop_link_layout);
            cropLinkButton = relayWidgetView.findViewById(R.id.crop_link_button);
            // setupView uses the view fields found above, so it can run only after inflation.
            setupView();
        }
    }

    // Rebuilds all visible state from thisUnit and tempUnit; every button action calls it again
    // after a tap, so it has to give the same result however often it runs.
    public void setupView() {
        int selection1State = 0;
        int selection2State = 0;
        int selection3State = 0;

        // Fresh blank relays serve as defaults when no relay named relayAlias is found in the
        // lists below.
        thisRelay = new Relay();
        tempRelay = new Relay();

        HashMap<String, Object> linkedInfo = (HashMap<String, Object>) thisUnit.linkedCLs.get(cropLinkSerial);
        ArrayList<Relay> relayList = (ArrayList<Relay>) linkedInfo.get("relays");
        if (relayList != null) {
            cropLinkAlias = (String) linkedInfo.get("alias");
            for (int i = 0; i < relayList.size(); i++) {
                Relay tempRelay = relayList.get(i);
                if (tempRelay.alias.equals(relayAlias)) {
                    thisRelay = tempRelay;
                }
            }
        }

        // Same lookup against tempUnit, so tempRelay becomes the very object in tempUnit's list
        // and the button actions' edits to it change tempUnit directly.
        HashMap<String, Object> tempLinkedInfo = (HashMap<String, Object>) tempUnit.linkedCLs.get(cropLinkSerial);
        ArrayList<Relay> tempRelayList = (ArrayList<Relay>) tempLinkedInfo.get("relays");
        if (tempRelayList != null) {
            for (int i = 0; i < tempRelayList.size(); i++) {
                Relay tempRelay = tempRelayList.get(i);
                if (tempRelay.alias.equals(relayAlias)) {
                    this.tempRelay = tempRelay;
                }
            }
        }
        // cropLinkAlias is set only when thisUnit's entry has a relay list; otherwise it stays
        // unset and string concatenation writes "null" into the title.
        String labelString = cropLinkAlias + " - " + relayAlias;
        titleLabel.setText(labelString);

        // State 1 marks the button of the committed command, 2 marks a chosen command that differs
        // from the committed one, 0 the rest. For example committed MANUAL with edited AUTO_OFF
        // gives 0, 2, 0; both MANUAL gives 1, 0, 0. Any command other than MANUAL or AUTO_OFF
        // lands on the third button.
        if (!thisRelay.momentaryFlag) {
            selection1Button.setText(relayCommandType.RELAY_COMMAND_MANUAL.toString(mContext));
            selection2Button.setText(relayCommandType.RELAY_COMMAND_AUTO_OFF.toString(mContext));
            selection3Button.setText(relayCommandType.RELAY_COMMAND_FULL_AUTO.toString(mContext));
            if (tempRelay.commandType == relayCommandType.RELAY_COMMAND_MANUAL) {
                selection1State = 2;
                if (thisRelay.commandType == tempRelay.commandType) {
                    selection1State = 1;
                }
            }
            else if (tempRelay.commandType == relayCommandType.RELAY_COMMAND_AUTO_OFF) {
                selection2State = 2;
                if (thisRelay.commandType == tempRelay.commandType) {
                    selection2State = 1;
                }
            }
            else {
                selection3State = 2;
                if (thisRelay.commandType == tempRelay.commandType) {
                    selection3State = 1;
                }
            }
            setSelectionButtonState(selection1Button, selection1State);
            setSelectionButtonState(selection2Button, selection2State);
            setSelectionButtonState(selection3Button, selection3State);
        }
        else {
            // The momentary layout has two buttons, so any command other than MANUAL is shown on
            // the second one.
            selection1Button.setText(relayCommandType.RELAY_COMMAND_MANUAL.toString(mContext));
            selection2Button.setText(relayCommandType.RELAY_COMMAND_AUTO_OFF.toString(mContext));
            if (tempRelay.commandType == relayCommandType.RELAY_COMMAND_MANUAL) {
                selection1State = 2;
                if (thisRelay.commandType == tempRelay.commandType) {
                    selection1State = 1;
                }
            }
            else {
                selection2State = 2;
                if (thisRelay.commandType == tempRelay.commandType) {
                    selection2State = 1;
                }
            }
            setSelectionButtonState(selection1Button, selection1State);
            setSelectionButtonState(selection2Button, selection2State);
        }

        // Label for the link button comes from the go_to_unit_title format string filled with the
        // crop link alias.
        String goToString = mContext.getString(R.string.go_to_unit_title, cropLinkAlias);
        cropLinkButton.setText(goToString);

        RenraRenApplication thisApp = (RenraRenApplication) mContext.getApplicationContext();
        // On the newer API path the buttons are live only when the unit reports the remote pump
        // command ability; the older path below checks control permission and power instead.
        if (thisApp.useNewAPI(thisUnit.unitType, -1)) {
            if (thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kRemotePumpCmdAbility), null)) {
                setViewOpacity(selection1Button, 1.0f);
                setViewOpacity(selection2Button, 1.0f);
                // findViewById returns null when the inflated layout has no view with that id, so
                // every use of selection3Button is guarded.
                if (selection3Button != null) {
                    setViewOpacity(selection3Button, 1.0f);
                }
                selection1Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selection1ButtonAction();
                    }
                });
                selection2Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selection2ButtonAction();
                    }
                });
                if (selection3Button != null) {
                    selection3Button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selection3ButtonAction();
                        }
                    });
                }
                // The link button is shown only when the app holds a unit with the linked serial,
                // because its click handler looks that unit up again by serial.
                if (thisApp.getUnitWithSerial(cropLinkSerial) != null) {
                    cropLinkLayout.setVisibility(View.VISIBLE);
                    cropLinkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            RenraRenApplication app = (RenraRenApplication) mContext.getApplicationContext();
                            int destinationIdentifier = app.getUnitWithSerial(cropLinkSerial).identifier;
                            app.setCurrentUnit(destinationIdentifier);
                            // Along with switching the current unit, currentTable and tempUnit are
                            // cleared before a local kUnitSelectedBroadcast tells receivers the
                            // selection changed.
                            app.currentTable = null;
                            app.tempUnit = null;
                            Intent message = new Intent(mContext.getString(R.string.kUnitSelectedBroadcast));
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(message);
                        }
                    });
                }
                else {
                    cropLinkLayout.setVisibility(View.GONE);
                }
            }
            else {
                // Disabled buttons are dimmed to half opacity and lose their listeners, so taps do
                // nothing.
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
        }
        else {
            // Older API path: the buttons are live only when the unit allows control and its power
            // is not POWER_OFF.
            if (thisUnit.allowsControl() && thisUnit.power != powerStatus.POWER_OFF) {
                setViewOpacity(selection1Button, 1.0f);
                setViewOpacity(selection2Button, 1.0f);
                if (selection3Button != null) {
                    setViewOpacity(selection3Button, 1.0f);
                }
                selection1Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selection1ButtonAction();
                    }
                });
                selection2Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selection2ButtonAction();
                    }
                });
                if (selection3Button != null) {
                    selection3Button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selection3ButtonAction();
                        }
                    });
                }
            }
            else {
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
        }
    }

    // Chooses MANUAL for this relay. The three maps differ only in commandType and let the adapter
    // add or remove the queued command for each choice on this relay.
    public void selection1ButtonAction() {
        tempRelay.commandType = relayCommandType.RELAY_COMMAND_MANUAL;
        HashMap<String, Object> manualRelayCommand = new HashMap<>();
        manualRelayCommand.put("commandType", pendingCommandType.PC_LINKED_RELAY_MANUAL);
        manualRelayCommand.put("cropLinkAlias", cropLinkAlias);
        manualRelayCommand.put("relayAlias", relayAlias);
        manualRelayCommand.put("cropLinkIndex", cropLinkIndex);
        HashMap<String, Object> offRelayCommand = new HashMap<>();
        offRelayCommand.put("commandType", pendingCommandType.PC_LINKED_RELAY_AUTO_OFF);
        offRelayCommand.put("cropLinkAlias", cropLinkAlias);
        offRelayCommand.put("relayAlias", relayAlias);
        offRelayCommand.put("cropLinkIndex", cropLinkIndex);
        HashMap<String, Object> automaticRelayCommand = new HashMap<>();
        automaticRelayCommand.put("commandType", pendingCommandType.PC_LINKED_RELAY_FULL_AUTO);
        automaticRelayCommand.put("cropLinkAlias", cropLinkAlias);
        automaticRelayCommand.put("relayAlias", relayAlias);
        automaticRelayCommand.put("cropLinkIndex", cropLinkIndex);
        // Queues the command only when the choice differs from the committed state; picking the
        // committed command removes it instead. E.g. committed AUTO_OFF: tapping MANUAL queues
        // PC_LINKED_RELAY_MANUAL, and tapping AUTO_OFF afterwards removes both alternatives,
        // leaving nothing pending.
        if (thisRelay.commandType != tempRelay.commandType) {
            pendingCommandAdapter.pendingCommandAdded(manualRelayCommand);
        }
        else {
            pendingCommandAdapter.removeCmdIfExists(manualRelayCommand);
        }
        // Removing the other two command types keeps conflicting choices for this relay from
        // staying queued together.
        pendingCommandAdapter.removeCmdIfExists(offRelayCommand);
        pendingCommandAdapter.removeCmdIfExists(automaticRelayCommand);
        // Refreshes the pending list, then setupView redraws the button states from the updated
        // tempRelay.
        pendingCommandAdapter.notifyDataSetChanged();
        setupView();
    }

    // Same flow as selection1ButtonAction with AUTO_OFF as the chosen command and
    // PC_LINKED_RELAY_AUTO_OFF as the one queued or removed.
    public void selection2ButtonAction() {
        tempRelay.commandType = relayCommandType.RELAY_COMMAND_AUTO_OFF;
        HashMap<String, Object> manualRelayCommand = new HashMap<>();
        manualRelayCommand.put("commandType", pendingCommandType.PC_LINKED_RELAY_MANUAL);
        manualRelayCommand.put("cropLinkAlias", cropLinkAlias);
        manualRelayCommand.put("relayAlias", relayAlias);
        manualRelayCommand.put("cropLinkIndex", cropLinkIndex);
        HashMap<String, Object> offRelayCommand = new HashMap<>();
        offRelayCommand.put("commandType", pendingCommandType.PC_LINKED_RELAY_AUTO_OFF);
        offRelayCommand.put("cropLinkAlias", cropLinkAlias);
        offRelayCommand.put("relayAlias", relayAlias);
        offRelayCommand.put("cropLinkIndex", cropLinkIndex);
        HashMap<String, Object> automaticRelayCommand = new HashMap<>();
        automaticRelayCommand.put("commandType", pendingCommandType.PC_LINKED_RELAY_FULL_AUTO);
        automaticRelayCommand.put("cropLinkAlias", cropLinkAlias);
        automaticRelayCommand.put("relayAlias", relayAlias);
        automaticRelayCommand.put("cropLinkIndex", cropLinkIndex);
        if (thisRelay.commandType != tempRelay.commandType) {
            pendingCommandAdapter.pendingCommandAdded(offRelayCommand);
        }
        else {
            pendingCommandAdapter.removeCmdIfExists(offRelayCommand);
        }
        pendingCommandAdapter.removeCmdIfExists(manualRelayCommand);
        pendingCommandAdapter.removeCmdIfExists(automaticRelayCommand);
        pendingCommandAdapter.notifyDataSetChanged();
        setupView();
    }

    // Same flow for FULL_AUTO; setupView attaches this action only when selection3Button exists.
    public void selection3ButtonAction() {
        tempRelay.commandType = relayCommandType.RELAY_COMMAND_FULL_AUTO;
        HashMap<String, Object> manualRelayCommand = new HashMap<>();
        manualRelayCommand.put("commandType", pendingCommandType.PC_LINKED_RELAY_MANUAL);
        manualRelayCommand.put("cropLinkAlias", cropLinkAlias);
        manualRelayCommand.put("relayAlias", relayAlias);
        manualRelayCommand.put("cropLinkIndex", cropLinkIndex);
        HashMap<String, Object> offRelayCommand = new HashMap<>();
        offRelayCommand.put("commandType", pendingCommandType.PC_LINKED_RELAY_AUTO_OFF);
        offRelayCommand.put("cropLinkAlias", cropLinkAlias);
        offRelayCommand.put("relayAlias", relayAlias);
        offRelayCommand.put("cropLinkIndex", cropLinkIndex);
        HashMap<String, Object> automaticRelayCommand = new HashMap<>();
        automaticRelayCommand.put("commandType", pendingCommandType.PC_LINKED_RELAY_FULL_AUTO);
        automaticRelayCommand.put("cropLinkAlias", cropLinkAlias);
        automaticRelayCommand.put("relayAlias", relayAlias);
        automaticRelayCommand.put("cropLinkIndex", cropLinkIndex);
        if (thisRelay.commandType != tempRelay.commandType) {
            pendingCommandAdapter.pendingCommandAdded(automaticRelayCommand);
        }
        else {
            pendingCommandAdapter.removeCmdIfExists(automaticRelayCommand);
        }
        pendingCommandAdapter.removeCmdIfExists(manualRelayCommand);
        pendingCommandAdapter.removeCmdIfExists(offRelayCommand);
        pendingCommandAdapter.notifyDataSetChanged();
        setupView();
    }
}
