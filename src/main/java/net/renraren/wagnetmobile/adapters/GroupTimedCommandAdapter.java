/*
 * Drives the command-setup screen for a group of units, shown as a two-section expandable list:
 * the first section holds selection widgets and the second lists each unit with a summary of what
 * the chosen command will do to it. Button presses change the inherited selected* fields, recheck
 * the group's permissions and call updateWidgetArray, which refreshes the widgets and asks the
 * activity to redraw. Confirming a send records each listed unit's serial as PENDING in
 * pendingCommandSerials and passes the command to the UnitGroup. commandResponseReceived then
 * marks serials as acked or not, and once every serial has a reply it shows a result dialog. While
 * showCommandStatus is set, the summary rows read that map to show a spinner, check mark or cross,
 * and groups with load control get an extra widget at the head of the setup section with its own
 * confirm-and-send path.
 */
package net.renraren.wagnetmobile.adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.TimedCmdActivity;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.TimedCommand;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.UnitGroup;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.utilities.RoundedFrameLayout;
import net.renraren.wagnetmobile.views.AgSenseViewHolders;
import net.renraren.wagnetmobile.views.widget_views.GenericSelectionWidgetView;
import net.renraren.wagnetmobile.views.widget_views.LoadControlWidgetView;

/**
 * Reuses the parent's selection fields, widget fields and button handlers, but checks permissions
 * against the whole UnitGroup rather than a single unit.
 */
public class GroupTimedCommandAdapter extends TimedCommandAdapter {
    /**
     * Status values stored in pendingCommandSerials; commandResponseReceived writes ACKNOWLOEDGED
     * or NOT_ACKNOWLEDGED over PENDING, and the summary rows compare against these three strings
     * to pick an indicator.
     */
    public static String ACKNOWLOEDGED = "ack";
    public static String NOT_ACKNOWLEDGED = "nack";
    public static String PENDING = "pending";

    /**
     * Id for the load control row in widgetArray; getChildItemViewType and onBindChildViewHolder
     * look for it to use the load control layout instead of the inherited widget handling.
     */
    public static final int LOAD_CONTROL_WIDGET = 9;

    /**
     * Units of the group, taken from getTempUnits in the two-argument constructor; the summary
     * section shows one row per entry, in list order.
     */
    public ArrayList<Unit> tempUnits = new ArrayList<>();
    /**
     * Maps unit serial to PENDING, ack or nack. A fresh map replaces it each time a send
     * confirmation is built, so it only covers the units listed in the latest dialog.
     */
    public HashMap<String, String> pendingCommandSerials = new HashMap<>();
    /**
     * True from the moment a send is confirmed until every serial in pendingCommandSerials has a
     * reply; while it is true, selection presses leave showCommandStatus set.
     */
    public boolean awaitingCommands = false;
    /**
     * Gates the per-unit status indicators in the summary rows; set when a send is confirmed and
     * cleared by the next selection press once awaitingCommands is false.
     */
    public boolean showCommandStatus = false;

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null
     * and hasPermissionForSelectedCommand returns false for every command.
     */
    UnitGroup thisUnitGroup;

    /**
     * Holds the load control view most recently bound through getLoadControlWidget.
     */
    public LoadControlWidgetView loadControlWidget;

    public GroupTimedCommandAdapter(TimedCmdActivity activity) {
        mActivity = activity;
    }

    /**
     * Section indices: setting one-time and recurring to -1 keeps those inherited sections out of
     * range, so only setup (0) and summary (1) exist, which gives numSections 2.
     */
    public GroupTimedCommandAdapter(TimedCmdActivity activity, UnitGroup theGroup)  {
        this(activity);

        thisUnitGroup = theGroup;

        tempUnits = theGroup.getTempUnits();

        // section / position values for this adapter
        this.oneTimeCmdsSection = -1;
        this.recurringCmdsSection = -1;
        this.setupCmdsSection = 0;
        this.summarySection = 1;
        this.numSections = 2;
    }

    // setup selections
    @Override
    public void initializeSelections() {
        // tempUnits must hold at least one unit, because get(0) throws on an empty list.
        // selectedPermission starts true without a check, so the widgets appear enabled until
        // frequencyBtnPress recomputes it.
        thisUnit = tempUnits.get(0);
        selectedCommandType = RenraRenApplication.pendingCommandType.PC_START_NOW;
        selectedFrequency = RenraRenApplication.commandFrequency.FREQUENCY_NOW;
        selectedDirection = RenraRenApplication.startSideType.FORWARD_WET;
        selectedWFP = false;
        selectedTime = new Date();
        selectedPermission = true;
    }

    @Override
    public boolean hasPermissionForSelectedCommand(RenraRenApplication.pendingCommandType commandType)    {
        // Permission is judged for the current selectedFrequency, so the same command can be
        // allowed for send-now yet refused for recurring. The argument is what gets checked, not
        // selectedCommandType.
        if (thisUnitGroup != null)  {
            return thisUnitGroup.hasPermissionForCommand(commandType, selectedFrequency);
        } else {
            return false;
        }
    }

    // widgets - this is an ordered array that will be used to determine what widget to display in the expandable adapter
    @Override
    public void setupWidgetArray()   {
        // Rebuilt from scratch on each call, and list order is row order in the setup section, so
        // a group with load control and every other option gives 9, 2, 3, 8, 1, 4, 6, 7.
        widgetArray = new ArrayList<>();
        // When present, the load control row always comes first; setupWidgetCorners and the
        // portrait-tablet counts in getChildrenCount rely on it sitting at position 0.
        if(thisUnitGroup.hasLoadControl())  {
            widgetArray.add(LOAD_CONTROL_WIDGET);
        }
        // A load-control-only group gets just the single LOAD_CONTROL_WIDGET entry, which
        // getChildrenCount turns into a one-row setup section.
        if (!thisUnitGroup.hasLoadControlOnly())    {

            widgetArray.add(2);
            widgetArray.add(3);
            widgetArray.add(8);
            widgetArray.add(1);
            // Id 4 and id 6 are added only when the group permits PC_DIRECTION_FORWARD or
            // PC_PUMP_DRY with FREQUENCY_NONE; updateWidgetArray uses the same two checks before
            // updating the direction and pump widgets, which keeps rows and updates in step.
            if (thisUnitGroup != null && thisUnitGroup.hasPermissionForCommand(RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD, RenraRenApplication.commandFrequency.FREQUENCY_NONE))   {
                widgetArray.add(4);
            }
            if(thisUnitGroup != null && thisUnitGroup.hasPermissionForCommand(RenraRenApplication.pendingCommandType.PC_PUMP_DRY, RenraRenApplication.commandFrequency.FREQUENCY_NONE))   {
                widgetArray.add(6);
            }

            // Added only when the group reports hasWFP, the same guard updateWidgetArray uses
            // before calling updateWaitForPressureWidget.
            if(thisUnitGroup != null && thisUnitGroup.hasWFP()) {
                widgetArray.add(7);
            }
        }

    }

    @Override
    public void updateWidgetArray()  {
        // Each updater restyles the widget held in its field and rebinds its click listeners; the
        // command type and frequency updaters below do nothing while their field is still null.
        updateCommandTypeWidget();
        updateCommandFrequencyWidget();
        updateDayFrequencyWidget();

        // direction widget
        if(thisUnitGroup != null && thisUnitGroup.hasPermissionForCommand(RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD, RenraRenApplication.commandFrequency.FREQUENCY_NONE)) {
            updateDirectionWidget();
        }

        if(thisUnitGroup != null && thisUnitGroup.hasPermissionForCommand(RenraRenApplication.pendingCommandType.PC_PUMP_DRY, RenraRenApplication.commandFrequency.FREQUENCY_NONE)) {
            updatePumpWidget();
        }

        // time widget
        updateTimeWidget();

        // WFP widget
        if (thisUnitGroup != null && thisUnitGroup.hasWFP())    {
            updateWaitForPressureWidget();
        }

        // The redraw lets the summary rows rebuild their labels from the new selections through
        // getCurrentCommand.
        mActivity.notifyDataSetChanged();
    }

    // Widgets
    @Override
    public void getWidgetViewsForContainer(AgSenseViewHolders.CommandSetupViewHolder theHolder)    {
        // Lays the six selection widgets out in two columns inside one container holder, each
        // widget filling its column's width and wrapping its height.
        LinearLayout.LayoutParams widgetParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // first remove any existing views
        theHolder.leftLayout.removeAllViews();
        // Together with the left-column clear above, this keeps a rebound holder from stacking a
        // second set of widgets under the first.
        theHolder.rightLayout.removeAllViews();

        // The container rounds only its top corners here.
        theHolder.containerLayout.cornersToRound = RoundedFrameLayout.CornersToRound.Top;

        // left side
        GenericSelectionWidgetView thisFrequencyWidget = new GenericSelectionWidgetView(mActivity);
        GenericSelectionWidgetView thisDayFrequencyWidget = new GenericSelectionWidgetView(mActivity);
        GenericSelectionWidgetView thisTimeWidget = new GenericSelectionWidgetView(mActivity);
        // Each get*Widget call stores the new view in its field; getCommandFrequencyWidget below
        // assigns commandFrequencyWidget, for example. These calls must therefore run before the
        // addView calls, which read those fields rather than the local variables.
        getCommandFrequencyWidget(thisFrequencyWidget);
        getDayFrequencyWidget(thisDayFrequencyWidget);
        getTimeWidget(thisTimeWidget);
        theHolder.leftLayout.addView(commandFrequencyWidget, widgetParams);
        theHolder.leftLayout.addView(dayFrequencyWidget, widgetParams);
        theHolder.leftLayout.addView(timeWidget, widgetParams);

        // right side
        GenericSelectionWidgetView thisTypeWidget = new GenericSelectionWidgetView(mActivity);
        GenericSelectionWidgetView thisDirectionWidget = new GenericSelectionWidgetView(mActivity);
        GenericSelectionWidgetView thisWaterWidget = new GenericSelectionWidgetView(mActivity);

        // Same pattern for the right column; getDirectionWidget and getPumpWidget below assign
        // directionWidget and pumpWidget before they are added.
        getCommandTypeWidget(thisTypeWidget);
        getDirectionWidget(thisDirectionWidget);
        getPumpWidget(thisWaterWidget);
        theHolder.rightLayout.addView(commandTypeWidget, widgetParams);
        theHolder.rightLayout.addView(directionWidget, widgetParams);
        theHolder.rightLayout.addView(pumpWidget, widgetParams);
    }



    /**
     * Handles one reply intent, reading the "good" flag (false when absent) and the "serial"
     * extra. A null serial, or one not in pendingCommandSerials, changes no status but still
     * triggers the redraw and the completion check.
     */
    public void commandResponseReceived(Intent intent) {
        boolean acked = intent.getBooleanExtra("good", false);
        String serial = intent.getStringExtra("serial");

        if(serial != null)  {
            if (pendingCommandSerials.containsKey(serial))    {
                pendingCommandSerials.put(serial, acked ? ACKNOWLOEDGED : NOT_ACKNOWLEDGED);
            }
        }

        mActivity.notifyDataSetChanged();

        // check to see all of them are complete
        Object[] serialKeys = pendingCommandSerials.keySet().toArray();
        boolean allComplete = true;
        boolean allAcked = true;
        for(int j = 0; j < serialKeys.length; j++)  {
            String currentSerial = (String) serialKeys[j];
            String statusValue = pendingCommandSerials.get(currentSerial);
            if(!(statusValue.equals(ACKNOWLOEDGED) || (statusValue.equals(NOT_ACKNOWLEDGED)))) {
                allComplete = false;
            }
            if (statusValue == NOT_ACKNOWLEDGED)  {
                allAcked = false;
            }
        }

        if (allComplete)    {
            // Cleared before the dialog opens, so the next selection press hides the status
            // indicators again.
            awaitingCommands = false;

            // now show the ok / alert to the user
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.agsense_alert_dialog_style);
            AlertDialog alert;
            String dialogTitle = "";
            String dialogMessage = "";
            // OK only dismisses the dialog; no further action is attached.
            builder.setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            // All acknowledged gives the sent title and message; any nack adds the yellow alert
            // icon and uses the not-sent texts.
            if(allAcked) {
                dialogTitle = mActivity.getString(R.string.commands_sent_title);
                dialogMessage = mActivity.getString(R.string.commands_sent_message);
            }   else {
                builder.setIcon(R.drawable.yellow_alert);
                dialogTitle = mActivity.getString(R.string.commands_not_sent_title);
                dialogMessage = mActivity.getString(R.string.commands_not_sent_message);
            }
            alert = builder.create();
            alert.setTitle(dialogTitle);
            alert.setMessage(dialogMessage);
            // show this message
            alert.show();
        }
    }

    /**
     * Stores the bound load control view and wires its schedule button to the confirmation flow in
     * scheduleLoadControlBtnPress.
     */
    public void getLoadControlWidget(LoadControlWidgetView thisView) {
        loadControlWidget = thisView;
        thisView.scheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduleLoadControlBtnPress();
            }
        });
    }

    @Override
    public void getCommandFrequencyWidget(GenericSelectionWidgetView thisView)  {
        commandFrequencyWidget = thisView;

        // Three visible buttons for send now, one time and recurring, matching the three cases
        // handled by frequencyBtnPress.
        thisView.setVisibleSelections(3);
        thisView.titleLabel.setText(mActivity.getString(R.string.command_frequency_title));

        updateCommandFrequencyWidget();
    }

    @Override
    public void getDirectionWidget(GenericSelectionWidgetView thisView) {
        // Stored before updating so updateDirectionWidget and later updateWidgetArray calls
        // restyle this view.
        directionWidget = thisView;

        thisView.setVisibleSelections(3);
        thisView.titleLabel.setText(mActivity.getString(R.string.direction));
        updateDirectionWidget();
    }

    @Override
    public void getPumpWidget(GenericSelectionWidgetView thisView)    {

        // Stored in pumpWidget so updateWidgetArray can refresh it when the group permits
        // PC_PUMP_DRY.
        pumpWidget = thisView;

        thisView.setVisibleSelections(3);
        thisView.titleLabel.setText(mActivity.getString(R.string.water_title));

        updatePumpWidget();
    }

    @Override
    public void updateCommandTypeWidget() {
        // Button states: 1 marks the selected choice, 0 an available one and -1 a command the
        // group does not permit at the current frequency. Example: start selected, start
        // permitted, stop not permitted gives start 1 and stop -1.
        if(commandTypeWidget != null)   {
            GenericSelectionWidgetView thisCommandWidget = commandTypeWidget;

            boolean hasStartPermission = hasPermissionForSelectedCommand(RenraRenApplication.pendingCommandType.PC_START_NOW);
            boolean hasStopPermission = hasPermissionForSelectedCommand(RenraRenApplication.pendingCommandType.PC_STOP_NOW);
            thisCommandWidget.selection1Button.setText(mActivity.getString(R.string.start));        // start
            thisCommandWidget.selection2Button.setText(mActivity.getString(R.string.stop));         // stop

            if (selectedCommandType == RenraRenApplication.pendingCommandType.PC_START_NOW)   {
                thisCommandWidget.setSelectionButtonState(thisCommandWidget.selection1Button, hasStartPermission ? 1 : -1);
                thisCommandWidget.setSelectionButtonState(thisCommandWidget.selection2Button, hasStopPermission ? 0 : -1);
            }   else    {
                thisCommandWidget.setSelectionButtonState(thisCommandWidget.selection1Button, hasStartPermission ? 0 : -1);
                thisCommandWidget.setSelectionButtonState(thisCommandWidget.selection2Button, hasStopPermission ? 1 : -1);
            }

            // Listeners are attached again on every update; button 1 passes 1 (start) and button 2
            // passes 2 (stop) to commandTypeBtnPress.
            thisCommandWidget.selection1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    commandTypeBtnPress(1);
                }
            });

            // stop
            thisCommandWidget.selection2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    commandTypeBtnPress(2);
                }
            });
        }
    }

    @Override
    public void updateCommandFrequencyWidget() {

        // Exactly one of the three buttons is set to 1, according to selectedFrequency; any other
        // frequency value leaves all three at 0.
        if(commandFrequencyWidget != null)  {
            GenericSelectionWidgetView thisSpeedWidget = commandFrequencyWidget;

            // update the button images based on the selected values
            thisSpeedWidget.selection1Button.setText(mActivity.getString((R.string.send_now_title)));       // send now
            thisSpeedWidget.selection2Button.setText(mActivity.getString((R.string.schedule_one_time_title)));       // one time
            thisSpeedWidget.selection3Button.setText(mActivity.getString((R.string.schedule_recurring_title)));       // recurring
            if (selectedFrequency == RenraRenApplication.commandFrequency.FREQUENCY_NOW)   {
                thisSpeedWidget.setSelectionButtonState(thisSpeedWidget.selection1Button, 1);
                thisSpeedWidget.setSelectionButtonState(thisSpeedWidget.selection2Button, 0);
                thisSpeedWidget.setSelectionButtonState(thisSpeedWidget.selection3Button, 0);
            }   else if(selectedFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE)     {
                thisSpeedWidget.setSelectionButtonState(thisSpeedWidget.selection1Button, 0);
                thisSpeedWidget.setSelectionButtonState(thisSpeedWidget.selection2Button, 1);
                thisSpeedWidget.setSelectionButtonState(thisSpeedWidget.selection3Button, 0);

            }   else if(selectedFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS)     {
                thisSpeedWidget.setSelectionButtonState(thisSpeedWidget.selection1Button, 0);
                thisSpeedWidget.setSelectionButtonState(thisSpeedWidget.selection2Button, 0);
                thisSpeedWidget.setSelectionButtonState(thisSpeedWidget.selection3Button, 1);
            }   else    {
                thisSpeedWidget.setSelectionButtonState(thisSpeedWidget.selection1Button, 0);
                thisSpeedWidget.setSelectionButtonState(thisSpeedWidget.selection2Button, 0);
                thisSpeedWidget.setSelectionButtonState(thisSpeedWidget.selection3Button, 0);
            }


            // When the selected command is not permitted at the chosen frequency, all three
            // buttons are set to -1, overriding the highlighting above; the click listeners below
            // are still attached.
            if(!selectedPermission) {
                thisSpeedWidget.setSelectionButtonState(thisSpeedWidget.selection1Button, -1);
                thisSpeedWidget.setSelectionButtonState(thisSpeedWidget.selection2Button, -1);
                thisSpeedWidget.setSelectionButtonState(thisSpeedWidget.selection3Button, -1);
            }

            // send now
            thisSpeedWidget.selection1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    frequencyBtnPress(1);
                }
            });

            // schedule one time
            thisSpeedWidget.selection2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    frequencyBtnPress(2);
                }
            });

            // schedule always
            thisSpeedWidget.selection3Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    frequencyBtnPress(3);
                }
            });
        }
    }

    @Override
    public void updateWaitForPressureWidget()    {
        // Runs the inherited update first, so these -1 states win over whatever the parent set
        // whenever the group lacks hasWFP or selectedPermission is false.
        super.updateWaitForPressureWidget();
        if (!thisUnitGroup.hasWFP() || !selectedPermission)    {
            waitForPressureWidget.setSelectionButtonState(waitForPressureWidget.selection1Button, -1);
            waitForPressureWidget.setSelectionButtonState(waitForPressureWidget.selection2Button, -1);
        }
    }

    /**
     * Lists the units that support load control and asks for confirmation; the send happens only
     * on OK, and it goes through the group rather than to each listed unit.
     */
    public void scheduleLoadControlBtnPress()   {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.agsense_alert_dialog_style);

        String messageString = "";
        mActivity.getString(R.string.confirm_title);

        messageString = "Do you want to schedule a 12 hour load control override for the following units?" + "\n\n";

        // The application object supplies useNewAPI, which decides how each unit's support is
        // checked.
        RenraRenApplication renrarenApp = (RenraRenApplication)mActivity.getApplicationContext();

        // reset the pending serials for this validation
        pendingCommandSerials = new HashMap<>();
        int unitIndex = 0;
        for(int i = 0; i < tempUnits.size(); i++)   {
            Unit temp = tempUnits.get(i);

            // if the unit or group supports the load control command
            boolean supportsLoadControl = false;
            // Units on the new API need the load control command ability; other units need both
            // allowsConfig and loadControlMonitorEnabled.
            if (renrarenApp.useNewAPI(temp.unitType, -1)) {
                // check to see if the unit has a load control ability
                supportsLoadControl = temp.hasAvailableCommandForKey(mActivity.getString(R.string.kLoadControlCmdAbility), null);
            } else {
                supportsLoadControl = temp.allowsConfig() && temp.loadControlMonitorEnabled;
            }

            if (supportsLoadControl)  {
                unitIndex ++;
                pendingCommandSerials.put(temp.serial, PENDING);
                // At most ten aliases are listed. For example, 13 supporting units give ten names
                // followed by the additional-units line formatted with 3.
                if(unitIndex <= 10)    {
                    messageString += temp.alias + "\n";
                }
            }
        }

        if(unitIndex > 10)   {
            messageString += String.format(mActivity.getString(R.string.additional_units_format), unitIndex - 10);
        }

        builder.setPositiveButton(mActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Flags are set before sending, so the summary rows show the PENDING spinners at
                // once and replies are tracked by commandResponseReceived.
                awaitingCommands = true;
                showCommandStatus = true;
                thisUnitGroup.sendLoadControlOverride();
            }
        });

        // cancel button
        builder.setNegativeButton(mActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()    {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alert = builder.create();
        alert.setTitle(mActivity.getString(R.string.confirm_title));
        alert.setMessage(messageString);
        alert.show();
    }

    // override the parent command type button press implementation
    @Override
    public void commandTypeBtnPress(int buttonNumber)    {
        // A selection change made after the last send has finished hides the old status
        // indicators; during a send they stay visible.
        if (!awaitingCommands) {
            showCommandStatus = false;
        }

        super.commandTypeBtnPress(buttonNumber);
    }

    // override the frequency btn press implementation
    // to fall back to start / stop when the selected command isn't permitted
    @Override
    public void frequencyBtnPress(int buttonNumber)   {
        if (!awaitingCommands) {
            showCommandStatus = false;
        }

        // Only 1, 2 and 3 change selectedFrequency; any other number keeps it but still reruns the
        // permission checks and the refresh.
        switch (buttonNumber)   {
            case 1:
                selectedFrequency = RenraRenApplication.commandFrequency.FREQUENCY_NOW;
                break;
            case 2:
                selectedFrequency = RenraRenApplication.commandFrequency.FREQUENCY_ONCE;
                break;
            case 3:
                selectedFrequency = RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS;
                break;
            default:
                break;
        }

        // Falls back between start and stop. Example: start selected, the user picks recurring,
        // and the group refuses recurring start but allows recurring stop, so the selection
        // becomes stop with selectedPermission true. If neither is allowed, selectedPermission
        // stays false, which greys the frequency buttons and makes scheduleCommandBtnPress return
        // early.
        selectedPermission = hasPermissionForSelectedCommand(selectedCommandType);
        boolean startPermission = hasPermissionForSelectedCommand(RenraRenApplication.pendingCommandType.PC_START_NOW);
        boolean stopPermission = hasPermissionForSelectedCommand(RenraRenApplication.pendingCommandType.PC_STOP_NOW);
        if (!selectedPermission)   {
            if (selectedCommandType == RenraRenApplication.pendingCommandType.PC_START_NOW)    {
                if (stopPermission)    {
                    selectedCommandType = RenraRenApplication.pendingCommandType.PC_STOP_NOW;
                    selectedPermission = hasPermissionForSelectedCommand(selectedCommandType);
                }
            }   else if (selectedCommandType == RenraRenApplication.pendingCommandType.PC_STOP_NOW)    {
                if (startPermission)   {
                    selectedCommandType = RenraRenApplication.pendingCommandType.PC_START_NOW;
                    selectedPermission = hasPermissionForSelectedCommand(selectedCommandType);

                }
            }
        }

        // The full refresh restyles every widget and the summary rows for the new frequency and
        // command type.
        updateWidgetArray();
    }

    // days btn press
    @Override
    public void daysBtnPress(int buttonNumber)   {
        if (!awaitingCommands) {
            showCommandStatus = false;
        }

        super.daysBtnPress(buttonNumber);
    }

    // direction btn press
    @Override
    public void directionBtnPress(int buttonNumber)  {
        if (!awaitingCommands) {
            showCommandStatus = false;
        }

        super.directionBtnPress(buttonNumber);
    }

    // pump btn press
    @Override
    public void pumpBtnPress(int buttonNumber)   {
        if (!awaitingCommands) {
            showCommandStatus = false;
        }

        super.pumpBtnPress(buttonNumber);
    }

    // wfp btn press
    @Override
    public void waitForPressureBtnPress(int buttonNumber)   {
        if (!awaitingCommands) {
            showCommandStatus = false;
        }

        super.waitForPressureBtnPress(buttonNumber);
    }

    @Override
    public void scheduleCommandBtnPress() {
        // don't process the command if the user currently isn't allowed
        if (!selectedPermission) {
            return;
        }

        AlertDialog alert;

        // A recurring command with selectedDays equal to 0 gets a warning dialog and is not sent.
        if((selectedFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) && (selectedDays == 0))  {
            AlertDialog.Builder invalidBuilder = new AlertDialog.Builder(mActivity, R.style.agsense_alert_dialog_style);

            // set the icon to use
            invalidBuilder.setIcon(R.drawable.yellow_alert);
            String dialogTitle = mActivity.getString(R.string.invalid_days_title);
            String dialogMessage = mActivity.getString(R.string.invalid_days_message);

            invalidBuilder.setNegativeButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            alert = invalidBuilder.create();
            alert.setTitle(dialogTitle);
            alert.setMessage(dialogMessage);
            // show this message
            alert.show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.agsense_alert_dialog_style);

        String unitActionString = mActivity.getString(R.string.units_command_message);
        unitActionString += "\n\n";

        // Each unit is checked against this command's type and frequency to decide whether it is
        // listed and tracked.
        TimedCommand currentCommand = getCurrentCommand();

        // reset the pending serials for this validation
        pendingCommandSerials = new HashMap<>();
        int unitIndex = 0;
        for(int i = 0; i < tempUnits.size(); i++)   {
            Unit temp = tempUnits.get(i);
            // Only pivot controllers are considered; other units never enter
            // pendingCommandSerials, so they never show status indicators.
            if(! (temp.isPivotController()))  {
                continue;
            }
            PivotController thisController = (PivotController)temp;
            if(thisController.hasPermisssionForCommand(currentCommand.type, currentCommand.frequency)) {
                unitIndex ++;
                pendingCommandSerials.put(thisController.serial, PENDING);
                if(unitIndex <= 10)    {
                    unitActionString += thisController.alias;
                    unitActionString += "\n";
                }
            }
        }

        // Same ten-name cap as the load control flow; if formatting throws, the error is printed
        // and the message goes out without the count line.
        if(unitIndex > 10)   {
            try {
                unitActionString += String.format(mActivity.getString(R.string.additional_units_format), unitIndex - 10);
            } catch (Exception e)   {
                System.out.println("UnknownFormatConversionException:: " + e);
            }

        }

        // OK marks the send as in progress and passes a freshly built getCurrentCommand() to the
        // group; replies come back through commandResponseReceived.
        builder.setPositiveButton(mActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                awaitingCommands = true;
                showCommandStatus = true;
                thisUnitGroup.sendTimedCommand(getCurrentCommand());
            }
        });

        // cancel button
        builder.setNegativeButton(mActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()    {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alert = builder.create();
        alert.setTitle(mActivity.getString(R.string.confirm_title));
        alert.setMessage(unitActionString);
        alert.show();


        // show() returns without waiting for the user, so setupCommands and the refresh run while
        // the dialog is still open.
        setupCommands();

        // refresh the UI
        notifyDataSetChanged();
    }

    @Override
    public int getChildrenCount(int position) {
        // The summary section has one row per temp unit, including non-pivot units, which are
        // bound as dimmed rows.
        if (position == summarySection)   {
            return tempUnits.size();
        }   else if(position == setupCmdsSection)    {
            // On portrait tablets the setup section uses fixed counts: load control plus other
            // widgets gives 3, load control only gives 3 - 2 = 1, and no load control gives 2.
            int decrementCount = thisUnitGroup.hasLoadControlOnly() ? 1 : 0;
            if(mActivity.getResources().getBoolean(R.bool.isPortraitTablet))    {
                if (thisUnitGroup.hasLoadControl()) {
                    return 3 - 2 * decrementCount;
                } else  {
                    return 2 - decrementCount;
                }
            }   else    {
                // Other layouts add one row beyond widgetArray. Example: seven ids give 8 rows,
                // whose last index 7 equals widgetArray.size(), and setupWidgetCorners treats that
                // row as the bottom. A load-control-only array gives 1 + 1 - 1 = 1.
                return widgetArray.size() + 1 - decrementCount;
            }
        }
        else    {
            return super.getChildrenCount(position);
        }
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition)   {
        // View types are layout resource ids, which onCreateViewHolder inflates directly. The size
        // check keeps the extra last row, whose index equals widgetArray.size(), from reading past
        // the list.
        if ((groupPosition == summarySection))    {
            return R.layout.list_item_group_command_summary;
        }   else if ((groupPosition == setupCmdsSection) && (childPosition < widgetArray.size()) && (widgetArray.get(childPosition) == LOAD_CONTROL_WIDGET))   {
            return R.layout.list_item_load_control_widget;
        } else  {
            return super.getChildItemViewType(groupPosition, childPosition);
        }
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition) {
        if (groupPosition == summarySection) {
            final AgSenseViewHolders.GroupCommandSummaryViewHolder summaryHolder = (AgSenseViewHolders.GroupCommandSummaryViewHolder) holder;
            // Tags the row view with its child position.
            summaryHolder.itemView.setTag(childPosition);

            Unit thisUnit = tempUnits.get(childPosition);
            if (thisUnit.isPivotController()) {
                final PivotController thisController = (PivotController) thisUnit;
                if (thisController != null) {
                    summaryHolder.aliasLabel.setText(thisController.alias);
                    summaryHolder.glanceGraphicView.thisUnit = thisController;

                    // hide the in-progress views
                    summaryHolder.statusImage.setVisibility(View.GONE);
                    summaryHolder.progressIndicatorView.setVisibility(View.GONE);

                    TimedCommand currentCommand = getCurrentCommand();
                    // Controllers not permitted for this command type and frequency are drawn at
                    // half opacity and labelled with the none text.
                    if (thisController.hasPermisssionForCommand(currentCommand.type, currentCommand.frequency)) {
                        summaryHolder.interiorLayout.setAlpha(1.0f);

                        // Builds the label. Example: START_NOW, FREQUENCY_NOW and FORWARD_WET on a
                        // controller permitted for forward and wet give the start, now, forward
                        // and wet strings, written as "start now, forward, wet".
                        String actionString = mActivity.getString(R.string.start);
                        if (currentCommand.type == RenraRenApplication.pendingCommandType.PC_STOP_NOW) {
                            actionString = mActivity.getString(R.string.stop);
                        }

                        if (currentCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_NOW) {
                            actionString = actionString + " " + mActivity.getString(R.string.now);
                        } else if (currentCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
                            actionString = actionString + " " + mActivity.getString(R.string.one_time_title);
                        } else if (currentCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
                            actionString = actionString + " " + mActivity.getString(R.string.recurring_title);
                        }

                        // Direction, pump and wait suffixes are added only for start commands; a
                        // stop label ends after the frequency word.
                        if (currentCommand.type == RenraRenApplication.pendingCommandType.PC_START_NOW) {
                            // check the direction(s) that are sent
                            RenraRenApplication.pendingCommandType commandType = RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD;
                            boolean noDirection = true;
                            // FORWARD_* values pick PC_DIRECTION_FORWARD and REVERSE_* values pick
                            // PC_DIRECTION_REVERSE; DRY_ONLY and WET_ONLY add no direction. A
                            // suffix appears only if the controller permits that command at this
                            // frequency.
                            if ((selectedDirection == RenraRenApplication.startSideType.FORWARD_DRY) || (selectedDirection == RenraRenApplication.startSideType.FORWARD_WET) || (selectedDirection == RenraRenApplication.startSideType.FORWARD_ONLY))   {
                                noDirection = false;
                                commandType = RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD;
                            } else if ((selectedDirection == RenraRenApplication.startSideType.REVERSE_DRY) || (selectedDirection == RenraRenApplication.startSideType.REVERSE_WET) || (selectedDirection == RenraRenApplication.startSideType.REVERSE_ONLY))    {
                                noDirection = false;
                                commandType = RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE;
                            }

                            if ((!noDirection) && (thisController.hasPermisssionForCommand(commandType, currentCommand.frequency))) {
                                if (commandType == RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD) {
                                    // if the command type is forward, assume that they want a 'FWD ONLY', 'FWD DRY', 'FWD WET' option
                                    actionString += ", " + mActivity.getString(R.string.forward);
                                } else {
                                    // if here, it is reverse
                                    actionString += ", " + mActivity.getString(R.string.reverse);
                                }
                            }

                            // check the wet / dry command
                            commandType = RenraRenApplication.pendingCommandType.PC_PUMP_DRY;
                            noDirection = true;
                            // Same pattern for the pump: the dry variants and DRY_ONLY map to
                            // PC_PUMP_DRY, the wet variants and WET_ONLY map to PC_PUMP_WET, and
                            // FORWARD_ONLY and REVERSE_ONLY add nothing.
                            if ((selectedDirection == RenraRenApplication.startSideType.FORWARD_DRY) || (selectedDirection == RenraRenApplication.startSideType.REVERSE_DRY) || (selectedDirection == RenraRenApplication.startSideType.DRY_ONLY))   {
                                noDirection = false;
                                commandType = RenraRenApplication.pendingCommandType.PC_PUMP_DRY;
                            } else if ((selectedDirection == RenraRenApplication.startSideType.FORWARD_WET) || (selectedDirection == RenraRenApplication.startSideType.REVERSE_WET) || (selectedDirection == RenraRenApplication.startSideType.WET_ONLY))    {
                                noDirection = false;
                                commandType = RenraRenApplication.pendingCommandType.PC_PUMP_WET;
                            }

                            if ((!noDirection) && (thisController.hasPermisssionForCommand(commandType, currentCommand.frequency))) {
                                if (commandType == RenraRenApplication.pendingCommandType.PC_PUMP_DRY) {
                                    // dry
                                    actionString += ", " + mActivity.getString(R.string.dry_title);
                                } else {
                                    // if here, it is wet
                                    actionString += ", " + mActivity.getString(R.string.wet_title);
                                }
                            }

                            // The wait suffix applies only to FieldCommander units that pass the
                            // pressure-sensor, w2cp and version checks, and only when selectedWFP
                            // is set.
                            if(thisController.unitType == RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE)   {
                                FieldCommander FCUnit = (FieldCommander)thisController;
                                if(FCUnit.hasPressureSensor() && FCUnit.w2cp && ((FCUnit.version >= 38)))    {


                                    if (this.selectedWFP)   {
                                        actionString
                                                += ", "
                                                + mActivity.getString(R.string.wait_for_pressure_abbreviation);
                                    }

                                }
                            }
                        }
                        // set the text
                        summaryHolder.directionLabel.setText(actionString);

                        // Indicators appear only after a confirmed send and only for serials in
                        // the latest map: PENDING shows the spinner, ack shows the check mark and
                        // any other value shows the red cross.
                        if (showCommandStatus && pendingCommandSerials.containsKey(thisController.serial))   {
                            String serialStatus = pendingCommandSerials.get(thisController.serial);
                            if (serialStatus.equals(PENDING))   {
                                // show the progress indicator
                                summaryHolder.progressIndicatorView.setVisibility(View.VISIBLE);
                            }   else if(serialStatus.equals(ACKNOWLOEDGED))    {
                                // show the green checkmark
                                summaryHolder.statusImage.setVisibility(View.VISIBLE);
                                summaryHolder.statusImage.setImageResource(R.drawable.green_checkmark);
                            }   else    {
                                // show the red x
                                summaryHolder.statusImage.setVisibility(View.VISIBLE);
                                summaryHolder.statusImage.setImageResource(R.drawable.red_x);
                            }
                        }

                    }   else {
                        // notify that the user does not have permission
                        summaryHolder.interiorLayout.setAlpha(0.5f);
                        summaryHolder.directionLabel.setText(mActivity.getString(R.string.none_title));
                    }
                }
            }   else    {
                // Non-pivot units always read none and never get status indicators; CROP_LINK
                // units keep full opacity while every other type is dimmed.
                summaryHolder.aliasLabel.setText(thisUnit.alias);
                summaryHolder.glanceGraphicView.thisUnit = thisUnit;

                // hide the in-progress views
                summaryHolder.statusImage.setVisibility(View.GONE);
                summaryHolder.progressIndicatorView.setVisibility(View.GONE);
                // apply highlighting depending on the unit type
                if(thisUnit.unitType == RenraRenApplication.unitTypeNumber.CROP_LINK_UNIT_TYPE) {
                    // leave it the same as the other units
                    summaryHolder.interiorLayout.setAlpha(1.0f);
                } else {
                    summaryHolder.interiorLayout.setAlpha(0.5f);
                }
                summaryHolder.directionLabel.setText(mActivity.getString(R.string.none_title));
            }

        } else if ((groupPosition == setupCmdsSection) && (childPosition < widgetArray.size()) && (widgetArray.get(childPosition) == LOAD_CONTROL_WIDGET))   {
            // Corners and margins are applied first, so the 8dp bottom margin set below for
            // load-control-only groups is not reset to 0 by setupWidgetCorners, which writes to
            // the same params object.
            setupWidgetCorners(holder, childPosition);

            AgSenseViewHolders.LoadControlWidgetViewHolder loadControlWidgetHolder = (AgSenseViewHolders.LoadControlWidgetViewHolder) holder;

            // In a load-control-only group this widget is the sole setup row, so it also gets the
            // bottom spacing that the last generic row would otherwise provide.
            if(thisUnitGroup.hasLoadControlOnly())  {
                ViewGroup.MarginLayoutParams containerLayoutParams = (ViewGroup.MarginLayoutParams) loadControlWidgetHolder.containerLayout.getLayoutParams();
                containerLayoutParams.bottomMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, mActivity.getResources().getDisplayMetrics());
            }
            getLoadControlWidget(loadControlWidgetHolder.widgetView);
        } else {
            super.onBindChildViewHolder(holder, groupPosition, childPosition);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View itemView;
        LayoutInflater inflater = mActivity.getLayoutInflater();

        // viewType is the layout resource id returned by getChildItemViewType, so it can be
        // inflated directly.
        itemView = inflater.inflate(viewType, parent, false);
        if (viewType == R.layout.list_item_group_command_summary) {
            vh = new AgSenseViewHolders.GroupCommandSummaryViewHolder(itemView);
        } else if (viewType == R.layout.list_item_load_control_widget) {
            vh = new AgSenseViewHolders.LoadControlWidgetViewHolder(itemView);
        } else {
            vh = super.onCreateViewHolder(parent, viewType);
        }

        return vh;
    }

    @Override
    public void setupWidgetCorners(RecyclerView.ViewHolder widgetViewHolder, int childPosition)   {
        // With load control, row 0 is the load control widget, which rounds all its corners
        // because it stands alone, and row 1 opens the generic block with top corners; both get a
        // 12dp top margin. Later rows fall through to the else branch.
        if((childPosition <= 1) && (thisUnitGroup.hasLoadControl())) {
            if(childPosition == 0)  {
                AgSenseViewHolders.LoadControlWidgetViewHolder loadControlViewHolder = (AgSenseViewHolders.LoadControlWidgetViewHolder)widgetViewHolder;
                // The load control container's parent uses LinearLayout params while the generic
                // container's parent uses FrameLayout params, so each cast must match the layout
                // it comes from.
                LinearLayout.LayoutParams widgetLayoutParams = (LinearLayout.LayoutParams) loadControlViewHolder.containerLayout.getLayoutParams();

                // applyDimension converts dp to pixels by screen density; for example, 12dp at
                // density 2.0 gives 24 pixels, truncated to int on assignment.
                float thisTopMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12 ,mActivity.getResources().getDisplayMetrics());
                loadControlViewHolder.containerLayout.cornersToRound = RoundedFrameLayout.CornersToRound.All;
                widgetLayoutParams.topMargin =(int) thisTopMargin;
                widgetLayoutParams.bottomMargin = 0;
                
                loadControlViewHolder.containerLayout.setLayoutParams(widgetLayoutParams);
            }   else if (childPosition == 1)    {
                AgSenseViewHolders.GenericSelectionWidgetViewHolder genericWidgetViewHolder = (AgSenseViewHolders.GenericSelectionWidgetViewHolder)widgetViewHolder;
                FrameLayout.LayoutParams widgetLayoutParams = (FrameLayout.LayoutParams) genericWidgetViewHolder.containerLayout.getLayoutParams();

                float thisTopMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12 ,mActivity.getResources().getDisplayMetrics());
                genericWidgetViewHolder.containerLayout.cornersToRound = RoundedFrameLayout.CornersToRound.Top;
                widgetLayoutParams.topMargin = (int)thisTopMargin;
                widgetLayoutParams.bottomMargin = 0;

                genericWidgetViewHolder.containerLayout.setLayoutParams(widgetLayoutParams);
            }
        }   else    {
            AgSenseViewHolders.GenericSelectionWidgetViewHolder genericWidgetViewHolder = (AgSenseViewHolders.GenericSelectionWidgetViewHolder)widgetViewHolder;
            FrameLayout.LayoutParams widgetLayoutParams = (FrameLayout.LayoutParams) genericWidgetViewHolder.containerLayout.getLayoutParams();

            // if the first object then we will need to adjust the corners / margins
            float thisTopMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12 ,mActivity.getResources().getDisplayMetrics());
            // Without load control, row 0 gets top corners and the top margin, and the last row
            // (index widgetArray.size()) gets bottom corners and a bottom margin, so the block
            // reads as one rounded card. With load control and eight ids, rows 2 to 7 get no
            // rounding and row 8 gets Bottom.
            if(childPosition == 0){
                genericWidgetViewHolder.containerLayout.cornersToRound = RoundedFrameLayout.CornersToRound.Top;
                widgetLayoutParams.topMargin = (int)thisTopMargin;
                widgetLayoutParams.bottomMargin = 0;

            }   else if (childPosition == widgetArray.size())   {
                genericWidgetViewHolder.containerLayout.cornersToRound = RoundedFrameLayout.CornersToRound.Bottom;
                widgetLayoutParams.topMargin = 0;
                widgetLayoutParams.bottomMargin = (int)thisTopMargin;
            }   else    {
                genericWidgetViewHolder.containerLayout.cornersToRound = RoundedFrameLayout.CornersToRound.None;
                widgetLayoutParams.topMargin = 0;
                widgetLayoutParams.bottomMargin = 0;
            }

            // Setting the params again applies the margin changes made above to the container.
            genericWidgetViewHolder.containerLayout.setLayoutParams(widgetLayoutParams);
        }

    }
}
