/*
 * Drives a sectioned RecyclerView that lists a unit's timed commands and hosts a form for
 * scheduling new ones, in three sections: one-time commands, a weekly grid of recurring commands,
 * and the setup widgets with a send button. setUnit splits the unit's timedCommands into a
 * time-sorted one-time list and a grid with one row per time slot, collects the relays that can be
 * chosen, and decides which widgets the form shows. Widget buttons change the shared selected*
 * fields and then call updateWidgetArray to redraw every attached widget. scheduleCommandBtnPress
 * turns those fields into a TimedCommand, and sends and clears run on new threads while the local
 * list changes at once.
 */
package net.renraren.wagnetmobile.adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.TimedCmdActivity;
import net.renraren.wagnetmobile.dataobjects.CropLink;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.Relay;
import net.renraren.wagnetmobile.dataobjects.TimedCommand;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.utilities.RoundedFrameLayout;
import net.renraren.wagnetmobile.views.AgSenseViewHolders;
import net.renraren.wagnetmobile.views.widget_views.GenericSelectionWidgetView;

/**
 * Rows come from the SectionedRecyclerViewAdapter overrides below. The view types are layout
 * resource ids, so onCreateViewHolder inflates the type as given and only has to pick the holder
 * class for it.
 */
public class TimedCommandAdapter extends SectionedRecyclerViewAdapter {

    /**
     * Supplies resources, strings, the layout inflater and the application object.
     * initializeSelections (through hasPermissionForSelectedCommand), every bind method and every
     * dialog dereference it, so it has to be set before setUnit or any binding.
     */
    public TimedCmdActivity mActivity;
    /**
     * The unit whose timedCommands list this adapter shows and edits in place. The schedule,
     * delete and modify paths add to, remove from or change entries of that same list before any
     * reply arrives.
     */
    public Unit thisUnit;

    /**
     * Widget codes stored in widgetArray. onBindChildViewHolder switches on the literal values 0
     * to 8 rather than on these names, so renumbering a constant needs the matching case there
     * changed too.
     */
    public static final int RELAY_WIDGET=0, COMMAND_TYPE_WIDGET=1, COMMAND_FREQUENCY_WIDGET=2, DAY_FREQUENCT_WIDGET=3, DIRECTION_WIDGET=4, DIRECTION_PUMP_WIDGET=5;
    public static final int PUMP_WIDGET=6, WAIT_FOR_PRESSURE_WIDGET=7, TIME_WIDGET=8;

    /**
     * Section indices compared by getChildrenCount, getChildItemViewType and both bind methods.
     * getGroupCount reports numSections, so the framework asks for sections 0 to numSections-1 and
     * these three values have to cover exactly that range.
     */
    public int oneTimeCmdsSection = 0, recurringCmdsSection = 1, setupCmdsSection = 2;
    public int summarySection = -1; // un-used for now
    public int numSections = 3;

    /**
     * oneTimeCmds is sorted by full date and time. recurringCmdArray is a weekly grid: each inner
     * list holds seven command ids, Sunday first, row n holds the n-th earliest command of each
     * day, and 0 fills a day that has fewer commands than the busiest day.
     */
    public ArrayList<TimedCommand> oneTimeCmds = new ArrayList<>();
    public ArrayList<TimedCommand> recurringCmds = new ArrayList<>();
    public ArrayList<ArrayList<Integer>> recurringCmdArray = new ArrayList<>();

    /**
     * relayArray holds at most four relays, those the unit offers for switching, in relay1 to
     * relay4 order, and the relay widget's buttons map one to one onto its indices. widgetArray
     * lists widget codes in the order the phone layout shows them as rows.
     */
    public ArrayList<Relay> relayArray = new ArrayList<>();
    public ArrayList<Integer> widgetArray = new ArrayList<>();

    /**
     * Form state. The *BtnPress handlers write these fields, the update* methods read them to draw
     * button states, and getCurrentCommand copies them into a new TimedCommand. selectedPermission
     * caches hasPermissionForSelectedCommand for selectedCommandType and is recomputed in
     * initializeSelections and commandTypeBtnPress.
     */
    public boolean selectedPermission = false;
    public RenraRenApplication.pendingCommandType selectedCommandType = RenraRenApplication.pendingCommandType.PC_START_NOW;
    public RenraRenApplication.commandFrequency selectedFrequency = RenraRenApplication.commandFrequency.FREQUENCY_ONCE;
    /**
     * Bitmask built from weekdays toInt values. 0 means no day is chosen, which
     * scheduleCommandBtnPress refuses for a recurring command.
     */
    public int selectedDays = 0;
    public RenraRenApplication.startSideType selectedDirection = RenraRenApplication.startSideType.FORWARD_ONLY;
    public boolean selectedWFP = false;
    /**
     * Starts at 0 and changes only in setupCommands, when the unit offers relays and this number
     * is not among them, or in relayBtnPress.
     */
    public int selectedRelayNum;
    public Date selectedTime = new Date();

    // widget views
    public GenericSelectionWidgetView relayWidget;
    /**
     * Each field holds the view most recently passed to its get*Widget method. The matching
     * update* method does nothing while the field is null, so update* calls are harmless before
     * the first bind or for widgets this unit never shows.
     */
    public GenericSelectionWidgetView commandTypeWidget;
    public GenericSelectionWidgetView commandFrequencyWidget;
    public GenericSelectionWidgetView dayFrequencyWidget;
    public GenericSelectionWidgetView directionWidget;
    public GenericSelectionWidgetView directionPumpWidget;
    public GenericSelectionWidgetView pumpWidget;
    public GenericSelectionWidgetView waitForPressureWidget;
    public GenericSelectionWidgetView timeWidget;

    // The countdown currently running in each countdown label.
    private final Map<TextView, CountDownTimer> countDownTimers = new HashMap<>();

    /**
     * Leaves mActivity and thisUnit null. Both must be assigned before the adapter is counted or
     * bound, since getChildrenCount, the view-type methods and the bind methods read them.
     */
    public TimedCommandAdapter() {
        super();
    }

    public TimedCommandAdapter(TimedCmdActivity newActivity) {
        super();

        mActivity = newActivity;
    }

    /**
     * setUnit runs after mActivity is assigned, because initializeSelections reaches mActivity
     * through hasPermissionForSelectedCommand.
     */
    public TimedCommandAdapter(TimedCmdActivity newActivity, Unit newUnit) {
        this(newActivity);
        setUnit(newUnit);
    }

    /**
     * Resets the form to defaults for the new unit and rebuilds the derived lists; it does not
     * notify the list itself. thisUnit must not be null here, since initializeSelections calls its
     * methods without a check even though setupCommands alone tolerates null. setupWidgetArray
     * reads only the unit, not the lists built before it.
     */
    public void setUnit(Unit thisUnit) {

        this.thisUnit = thisUnit;
        initializeSelections();
        setupCommands();
        setupWidgetArray();

    }

    /**
     * Preselects start when the unit reports it can take a timed start (hasStartTime or
     * hasRelayOnTime), otherwise stop; unit types outside these three branches keep the previous
     * command type. Direction defaults to FORWARD_ONLY for field commanders, NONE for CropLink and
     * ValleyPumpController units, and FORWARD_DRY otherwise. selectedDays and selectedRelayNum are
     * not reset here, so they carry over from an earlier unit.
     */
    public void initializeSelections() {
        // selected command type
        if (thisUnit.isPivotController()) {

            PivotController pivot = (PivotController) thisUnit;
            if (pivot.hasStartTime) {

                selectedCommandType = RenraRenApplication.pendingCommandType.PC_START_NOW;
            } else {
                selectedCommandType = RenraRenApplication.pendingCommandType.PC_STOP_NOW;
            }


        } else if (thisUnit.isCropLink()) {

            CropLink thisCropLink = (CropLink) thisUnit;
            if (thisCropLink.hasRelayOnTime) {
                selectedCommandType = RenraRenApplication.pendingCommandType.PC_START_NOW;
            } else {
                selectedCommandType = RenraRenApplication.pendingCommandType.PC_STOP_NOW;
            }
        } else if (thisUnit.isValleyPumpController()) {

            ValleyPumpController thisVPC = (ValleyPumpController) thisUnit;
            if (thisVPC.hasRelayOnTime) {
                selectedCommandType = RenraRenApplication.pendingCommandType.PC_START_NOW;
            } else {
                selectedCommandType = RenraRenApplication.pendingCommandType.PC_STOP_NOW;
            }
        }

        // selected repeat
        selectedFrequency = RenraRenApplication.commandFrequency.FREQUENCY_ONCE;

        // selected direction
        if (thisUnit.isFieldCommander()) {
            selectedDirection = RenraRenApplication.startSideType.FORWARD_ONLY;

        } else if (thisUnit.isCropLink() || thisUnit.isValleyPumpController()) {
            selectedDirection = RenraRenApplication.startSideType.NONE;
        } else {
            selectedDirection = RenraRenApplication.startSideType.FORWARD_DRY;
        }

        selectedWFP = false;
        selectedTime = new Date();

        // Computed last because it depends on the command type chosen above.
        selectedPermission = hasPermissionForSelectedCommand(selectedCommandType);

    }

    /**
     * Any type other than PC_START_NOW is checked as a stop. When useNewAPI holds, the answer
     * comes from the unit's ability keys, so any unit type can be permitted. On the other path
     * only pivot controllers can be permitted, through their hasStartTime or hasStopTime flags,
     * and every other unit gets false.
     */
    public boolean hasPermissionForSelectedCommand(RenraRenApplication.pendingCommandType commandType) {

        boolean hasPermission = false;
        if (((RenraRenApplication) mActivity.getApplication()).useNewAPI(thisUnit.unitType, -1)) {

            if (commandType == RenraRenApplication.pendingCommandType.PC_START_NOW) {
                hasPermission = thisUnit.hasAvailableCommandForKey(mActivity.getString(R.string.kTimedStartCmdAbility), null);
            } else {
                hasPermission = thisUnit.hasAvailableCommandForKey(mActivity.getString(R.string.kTimedStopCmdAbility), null);
            }

        } else {

            if (thisUnit.isPivotController()) {

                PivotController pivot = (PivotController) thisUnit;

                if (commandType == RenraRenApplication.pendingCommandType.PC_START_NOW) {
                    hasPermission = pivot.hasStartTime;
                } else {
                    hasPermission = pivot.hasStopTime;
                }
            }
        }

        return hasPermission;
    }

    /**
     * Rebuilds all derived lists from scratch, so stale entries never survive a refresh. A null
     * unit leaves them empty; a null command list leaves the command lists empty. Commands whose frequency is neither once nor
     * always appear in neither section.
     */
    public void setupCommands(){

        // Fresh list objects rather than clear(), so a caller still holding one of the previous
        // lists keeps its old contents instead of seeing it emptied mid-use.
        oneTimeCmds = new ArrayList<>();
        recurringCmds = new ArrayList<>();
        recurringCmdArray  = new ArrayList<>();
        relayArray  = new ArrayList<>();

        if (thisUnit == null){
            return;
        }

        for (int i=0; thisUnit.timedCommands != null && i < thisUnit.timedCommands.size(); i++){
            TimedCommand thisCmd = thisUnit.timedCommands.get(i);

            if (thisCmd.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE){
                oneTimeCmds.add(thisCmd);
            } else if (thisCmd.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS){
                recurringCmds.add(thisCmd);
            }
        }

        if (oneTimeCmds.size() > 0){
            // Sorted by the full Date, so commands on different days keep calendar order even at
            // the same hour. Date.compareTo throws on a null time, so every one-time command needs
            // a time set before this runs.
            Collections.sort(oneTimeCmds, new Comparator<TimedCommand>() {
                @Override
                public int compare(TimedCommand lhs, TimedCommand rhs) {
                    return lhs.time. compareTo(rhs.time);
                }
            });
        }

        if (recurringCmds.size() > 0){

            // The lists store ids, not commands; the grid cells turn them back into commands with
            // getTimedCommandById when bound.
            ArrayList<Integer> sundayCmdIdArray = new ArrayList<>();
            ArrayList<Integer> mondayCmdIdArray = new ArrayList<>();
            ArrayList<Integer> tuesdayCmdIdArray = new ArrayList<>();
            ArrayList<Integer> wednesdayCmdIdArray = new ArrayList<>();
            ArrayList<Integer> thursdayCmdIdArray = new ArrayList<>();
            ArrayList<Integer> fridayCmdIdArray = new ArrayList<>();
            ArrayList<Integer> saturdayCmdIdArray = new ArrayList<>();

            for (int i=0; i < recurringCmds.size(); i++){
                TimedCommand thisCmd = recurringCmds.get(i);

                // The seven tests are independent rather than else-if, so a command whose mask has
                // several day bits is added to each of those days and its id can appear in several
                // columns.
                if ((thisCmd.days & RenraRenApplication.weekdays.WEEKDAY_SUNDAY.toInt()) > 0 ){
                    sundayCmdIdArray.add(thisCmd.identifier);
                }
                if ((thisCmd.days & RenraRenApplication.weekdays.WEEKDAY_MONDAY.toInt()) > 0 ){
                    mondayCmdIdArray.add(thisCmd.identifier);
                }
                if ((thisCmd.days & RenraRenApplication.weekdays.WEEKDAY_TUESDAY.toInt()) > 0 ){
                    tuesdayCmdIdArray.add(thisCmd.identifier);
                }
                if ((thisCmd.days & RenraRenApplication.weekdays.WEEKDAY_WEDNESDAY.toInt()) > 0 ){
                    wednesdayCmdIdArray.add(thisCmd.identifier);
                }
                if ((thisCmd.days & RenraRenApplication.weekdays.WEEKDAY_THURSDAY.toInt()) > 0 ){
                    thursdayCmdIdArray.add(thisCmd.identifier);
                }
                if ((thisCmd.days & RenraRenApplication.weekdays.WEEKDAY_FRIDAY.toInt()) > 0 ){
                    fridayCmdIdArray.add(thisCmd.identifier);
                }
                if ((thisCmd.days & RenraRenApplication.weekdays.WEEKDAY_SATURDAY.toInt()) > 0 ){
                    saturdayCmdIdArray.add(thisCmd.identifier);
                }
            }

            // Orders ids by hour and then minute of their commands, ignoring the date, so a
            // recurring command sorts by its time of day. Date.getHours and getMinutes read the
            // device's default time zone. Example: 07:45 against 07:10 gives an hour difference of
            // 0, then 45 - 10 = 35, so 07:10 sorts first.
            Comparator<Integer>hourMinCompare = new Comparator<Integer>() {
                @Override
                public int compare(Integer lhs, Integer rhs) {

                    TimedCommand lhsCommand = thisUnit.getTimedCommandById(lhs);
                    TimedCommand rhsCommand = thisUnit.getTimedCommandById(rhs);

                    int timeCompare = lhsCommand.time.getHours() - rhsCommand.time.getHours();
                    if (timeCompare == 0) {
                        timeCompare = lhsCommand.time.getMinutes() - rhsCommand.time.getMinutes();
                    }

                    return timeCompare;
                }
            };

            // sort each array of the same day by the time of day
            Collections.sort(sundayCmdIdArray, hourMinCompare);
            // Each day is sorted on its own, so row n holds the n-th earliest command of each day
            // rather than a shared time slot. Example: 07:00 on Monday and 21:00 on Tuesday both
            // land in row 1.
            Collections.sort(mondayCmdIdArray, hourMinCompare);
            Collections.sort(tuesdayCmdIdArray, hourMinCompare);
            Collections.sort(wednesdayCmdIdArray, hourMinCompare);
            Collections.sort(thursdayCmdIdArray, hourMinCompare);
            Collections.sort(fridayCmdIdArray, hourMinCompare);
            Collections.sort(saturdayCmdIdArray, hourMinCompare);


            // get the maximum size array
            int dayRows = Math.max(sundayCmdIdArray.size(), mondayCmdIdArray.size());
            // dayRows ends as the busiest day's command count, which becomes the number of grid
            // rows.
            dayRows = Math.max(dayRows, tuesdayCmdIdArray.size());
            dayRows = Math.max(dayRows, wednesdayCmdIdArray.size());
            dayRows = Math.max(dayRows, thursdayCmdIdArray.size());
            dayRows = Math.max(dayRows, fridayCmdIdArray.size());
            dayRows = Math.max(dayRows, saturdayCmdIdArray.size());

            // Example: command 4 at 08:00 on Monday and command 2 at 18:30 on Monday and Wednesday
            // give Monday [4, 2] and Wednesday [2], so dayRows is 2 and the rows are
            // [0,4,0,2,0,0,0] and [0,2,0,0,0,0,0]. i counts from 1 so that i <= size tests whether
            // a day has an i-th command, read at index i-1.
            for (int i=1; i<= dayRows; i++){
                ArrayList<Integer> weeklyArray = new ArrayList<>();
                // 0 marks an empty cell. The grid binder still looks it up by id, and
                // showModifyDeleteCmdAlert acts only if that lookup returns a command.
                int thisCmdId = 0;

                if (i <= sundayCmdIdArray.size()){
                    thisCmdId = sundayCmdIdArray.get(i-1);
                }
                weeklyArray.add(thisCmdId);

                thisCmdId = 0;
                if (i <= mondayCmdIdArray.size()){
                    thisCmdId = mondayCmdIdArray.get(i-1);
                }
                weeklyArray.add(thisCmdId);

                thisCmdId = 0;
                if (i <= tuesdayCmdIdArray.size()){
                    thisCmdId = tuesdayCmdIdArray.get(i-1);
                }
                weeklyArray.add(thisCmdId);

                thisCmdId = 0;
                if (i <= wednesdayCmdIdArray.size()){
                    thisCmdId = wednesdayCmdIdArray.get(i-1);
                }
                weeklyArray.add(thisCmdId);

                thisCmdId = 0;
                if (i <= thursdayCmdIdArray.size()){
                    thisCmdId = thursdayCmdIdArray.get(i-1);
                }
                weeklyArray.add(thisCmdId);

                thisCmdId = 0;
                if (i <= fridayCmdIdArray.size()){
                    thisCmdId = fridayCmdIdArray.get(i-1);
                }
                weeklyArray.add(thisCmdId);

                thisCmdId = 0;
                if (i <= saturdayCmdIdArray.size()){
                    thisCmdId = saturdayCmdIdArray.get(i-1);
                }
                weeklyArray.add(thisCmdId);

                recurringCmdArray.add(weeklyArray);

            }
        }

        // setup relay array
        boolean containsSelectedRelayNum = false;
        // A relay is offered when the unit has either its "on" or its "mo" command under "relays".
        // The CropLink and ValleyPumpController branches below differ only in the cast.
        if (thisUnit.isCropLink()){
            CropLink cropLink = (CropLink) thisUnit;

            if (cropLink.hasCommandForKey("relays", "1", "on") || cropLink.hasCommandForKey("relays", "1", "mo"))
                relayArray.add(cropLink.relay1);
            if (cropLink.hasCommandForKey("relays", "2", "on") || cropLink.hasCommandForKey("relays", "2", "mo"))
                relayArray.add(cropLink.relay2);
            if (cropLink.hasCommandForKey("relays", "3", "on") || cropLink.hasCommandForKey("relays", "3", "mo"))
                relayArray.add(cropLink.relay3);
            if (cropLink.hasCommandForKey("relays", "4", "on") || cropLink.hasCommandForKey("relays", "4", "mo"))
                relayArray.add(cropLink.relay4);

            // Keeps the user's relay across refreshes while it is still offered and otherwise
            // falls back to the first offered relay. Example: offered relays 2 and 4 with 3
            // selected gives 2. With no relay offered, selectedRelayNum keeps its old value.
            if (relayArray.size() > 0){

                // check whether the selectedRelayNum is in the array
                for (int i=0; i< relayArray.size(); i++){
                    Relay thisRelay = relayArray.get(i);
                    if (thisRelay.relayNum == selectedRelayNum){
                        containsSelectedRelayNum = true;
                        break;
                    }
                }

                // pick new relay if currently selectedRelayNum not available
                if (!containsSelectedRelayNum){

                    Relay firstRelay = relayArray.get(0);
                    selectedRelayNum = firstRelay.relayNum;
                }

            }

        } else if (thisUnit.isValleyPumpController()){
            ValleyPumpController thisVPC = (ValleyPumpController) thisUnit;

            if (thisVPC.hasCommandForKey("relays", "1", "on") || thisVPC.hasCommandForKey("relays", "1", "mo"))
                relayArray.add(thisVPC.relay1);
            if (thisVPC.hasCommandForKey("relays", "2", "on") || thisVPC.hasCommandForKey("relays", "2", "mo"))
                relayArray.add(thisVPC.relay2);
            if (thisVPC.hasCommandForKey("relays", "3", "on") || thisVPC.hasCommandForKey("relays", "3", "mo"))
                relayArray.add(thisVPC.relay3);
            if (thisVPC.hasCommandForKey("relays", "4", "on") || thisVPC.hasCommandForKey("relays", "4", "mo"))
                relayArray.add(thisVPC.relay4);

            if (relayArray.size() > 0){

                // check whether the selectedRelayNum is in the array
                for (int i=0; i< relayArray.size(); i++){
                    Relay thisRelay = relayArray.get(i);
                    if (thisRelay.relayNum == selectedRelayNum){
                        containsSelectedRelayNum = true;
                        break;
                    }
                }

                // pick new relay if currently selectedRelayNum not available
                if (!containsSelectedRelayNum){

                    Relay firstRelay = relayArray.get(0);
                    selectedRelayNum = firstRelay.relayNum;
                }

            }
        }
    }

    /**
     * Builds the phone layout's row order. Frequency, days and time always come first, then the
     * relay widget for CropLink and ValleyPumpController units, then command type, then direction
     * controls by unit type. Field commanders get direction only with hasStartDir, and
     * wait-for-pressure only with a pressure sensor, w2cp set and version 38 or later.
     * updateWidgetArray and getWidgetViewsForContainer repeat these conditions and must stay in
     * step with this method.
     */
    public void setupWidgetArray(){

        widgetArray = new ArrayList<>();
        widgetArray.add(COMMAND_FREQUENCY_WIDGET);
        widgetArray.add(DAY_FREQUENCT_WIDGET);
        widgetArray.add(TIME_WIDGET);

        // isPrecisionLink and isTrackerSP units get one combined direction-and-pump widget below;
        // isCommanderVP and isIconLink units get separate direction and pump widgets.
        if (thisUnit.isCropLink() || thisUnit.isValleyPumpController()){
            widgetArray.add(RELAY_WIDGET);
        }

        widgetArray.add(COMMAND_TYPE_WIDGET);

        if (thisUnit.isPrecisionLink() || thisUnit.isTrackerSP()){

            widgetArray.add(DIRECTION_PUMP_WIDGET);

        } else if (thisUnit.isCommanderVP() || thisUnit.isIconLink()){

            widgetArray.add(DIRECTION_WIDGET);
            widgetArray.add(PUMP_WIDGET);

        } else if (thisUnit.isFieldCommander()) {

            FieldCommander thisFC = (FieldCommander) thisUnit;
            if (thisFC.hasStartDir) {
                widgetArray.add(DIRECTION_WIDGET);
            }

            if (thisFC.hasPressureSensor() && thisFC.w2cp && thisFC.version >= 38) {
                widgetArray.add(WAIT_FOR_PRESSURE_WIDGET);
            }

        }
    }

    /**
     * Redraws every widget this unit shows from the current selections. Each button press calls it
     * because one choice changes other widgets' states: a stop command sets direction, pump and
     * wait-for-pressure to -1, and a non-recurring frequency sets all day buttons to -1. An update
     * method whose view field is still null returns without drawing.
     */
    public void updateWidgetArray() {

        if (thisUnit.isCropLink() || thisUnit.isValleyPumpController()){
            updateRelayWidget();
        }

        updateCommandTypeWidget();
        updateCommandFrequencyWidget();
        updateDayFrequencyWidget();

        if (thisUnit.isPrecisionLink() || thisUnit.isTrackerSP()){

            updateDirectionPumpWidget();

        } else if (thisUnit.isCommanderVP() || thisUnit.isIconLink()){

            updateDirectionWidget();
            updatePumpWidget();

        } else if (thisUnit.isFieldCommander()) {

            FieldCommander thisFC = (FieldCommander) thisUnit;
            if (thisFC.hasStartDir) {
                updateDirectionWidget();
            }

            if (thisFC.hasPressureSensor() && thisFC.w2cp && thisFC.version >= 38) {
                updateWaitForPressureWidget();
            }

        }

        updateTimeWidget();
    }

    /**
     * Formats in the unit's timezone, not the device's, with the default locale's short styles. A
     * one-time command gets the application's semantic date text, then " - ", then the short time;
     * every other frequency gets only the short time.
     */
    public String getStrForDate(Date date, RenraRenApplication.commandFrequency thisFrequency) {

        DateFormat thisFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
        thisFormat.setTimeZone(thisUnit.timezone);

        DateFormat timeFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
        timeFormat.setTimeZone(thisUnit.timezone);

        String dateStr = "";
        if (thisFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
            dateStr = RenraRenApplication.getSemanticStringForDate(mActivity, date, thisFormat) + " - " + timeFormat.format(date);
        } else {
            dateStr = timeFormat.format(date);
        }


        return (dateStr);
    }

    @Override
    public int getGroupCount() {
        return numSections;
    }

    /**
     * The one-time section has at least one row, so an empty section keeps its placeholder. The
     * recurring section adds a header row to the grid rows; with no recurring commands the grid is
     * empty and its single row becomes the placeholder. The setup section has one row per widget
     * plus the button row on phones, for example five widgets give six rows; on portrait tablets
     * all widgets share one container row, followed by the button row.
     */
    @Override
    public int getChildrenCount(int groupPosition) {

        if (groupPosition == oneTimeCmdsSection){
            return Math.max(oneTimeCmds.size(), 1);
        } else if (groupPosition == recurringCmdsSection){
            return 1 + recurringCmdArray.size();
        } else if (groupPosition == setupCmdsSection){
            if (mActivity.getResources().getBoolean(R.bool.isPortraitTablet)) {
                // when tablet-sized show two sections - one for the widgets and another for the command button
                // one section holds the array of widgets and the other holds the section with one child in the column layout

                return 2;
            } else {
                return 1 + widgetArray.size();
            }

        } else if (groupPosition == summarySection){
            return 1;
        }

        return 1;

    }

    /**
     * Rows are bound straight from the adapter's own lists by section and position, so the item
     * getters return null.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * onBindGroupViewHolder tests the same isTablet flag to choose which holder class to cast to,
     * so both places must read the same resource.
     */
    @Override
    public int getGroupItemViewType(int section) {
        // Return the layout you need for group item. returned int should be result of R.layout.***
        if (mActivity.getResources().getBoolean(R.bool.isTablet)) {
            return R.layout.list_item_group_underlined_2_view_button;
        } else {
            return R.layout.list_item_group_view_button;
        }

    }

    /**
     * The returned layout id is also the view type. Empty sections use the two-label placeholder
     * and the recurring section's position 0 is its header. In the setup section, positions at or
     * past the last index get the button layout and the rest get either the portrait-tablet
     * container or a single widget row. The final return covers any other section.
     */
    @Override
    public int getChildItemViewType(int section, int position) {

        if (section == oneTimeCmdsSection) {
            if (oneTimeCmds.size() == 0) {
                return R.layout.list_item_two_labels;
            } else {
                return R.layout.list_item_one_time_command;
            }
        } else if (section == recurringCmdsSection) {
            if (recurringCmds.size() == 0) {
                return R.layout.list_item_two_labels;
            } else if (position == 0) {
                // header view
                return R.layout.list_item_recurring_command_header;
            } else {
                return R.layout.list_item_recurring_command;
            }
        } else if (section == setupCmdsSection){
            if (position >= getChildrenCount(setupCmdsSection)-1){

                // the last child is the command button
               return R.layout.list_item_centered_button;
            } else {

                if (mActivity.getResources().getBoolean(R.bool.isPortraitTablet)) {
                    // there is a column layout with an array within
                    return R.layout.list_item_command_setup_tablet;
                } else {
                    return R.layout.list_item_generic_widget;
                }
            }

        }
        return  R.layout.list_item_one_time_command;
    }

    /**
     * viewType is the layout id chosen above, so it is inflated as is and mapped to its holder
     * class. An id not listed here returns null, so a new layout added to the view-type methods
     * needs a case here too.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroupParent, int viewType) {

        LayoutInflater inflater = mActivity.getLayoutInflater();
        View view = inflater.inflate(viewType, viewGroupParent, false);
        // create a new view holder
        switch (viewType) {
            case R.layout.list_item_group_view_button:
                return new AgSenseViewHolders.GroupButtonViewHolder(view);
            case R.layout.list_item_group_underlined_2_view_button:
                return new AgSenseViewHolders.GroupUnderlinedButton2ViewHolder(view);
            case R.layout.list_item_two_labels:
                return new AgSenseViewHolders.DetailTextViewHolder(view);
            case R.layout.list_item_one_time_command:
                return new AgSenseViewHolders.OneTimeCommandViewHolder(view);
            case R.layout.list_item_recurring_command:
                return new AgSenseViewHolders.RecurringCommandViewHolder(view);
            case R.layout.list_item_recurring_command_header:
                return new AgSenseViewHolders.RecurringCommandHeaderViewHolder(view);
            case R.layout.list_item_generic_widget:
                return new AgSenseViewHolders.GenericSelectionWidgetViewHolder(view);
            case R.layout.list_item_centered_button:
                return new AgSenseViewHolders.CenteredButtonViewHolder(view);
            case R.layout.list_item_command_setup_tablet:
                return new AgSenseViewHolders.CommandSetupViewHolder(view);
        }

        return null;
    }

    /**
     * Starts a one-second countdown in timerTextView toward millisInFuture. Each call cancels any
     * timer already running in timerTextView and starts a new one. When millisInFuture is zero or negative, CountDownTimer calls
     * onFinish straight away, so commands already due show 00:00:00.
     */
    public void startCountDown(final TextView timerTextView, final TimedCommand thisCommand, long millisInFuture) {

        // The unit in use now is captured for onFinish, so a later setUnit call doesn't change
        // which unit computes this command's next run.
        final Unit thisTempUnit = thisUnit;

        // Countdown labels belong to recycled holders. Without this cancel, rebinding a holder
        // would leave its earlier timer writing into the same TextView alongside the new one.
        CountDownTimer previousTimer = countDownTimers.remove(timerTextView);
        if (previousTimer != null) {
            previousTimer.cancel();
        }

        CountDownTimer newTimer = new CountDownTimer(millisInFuture, 1000) {

            public void onTick(long millisUntilFinished) {

                // Splits the remaining milliseconds into whole hours, minutes and seconds by
                // flooring. Example: 3,725,000 ms gives 1 hour, the 125,000 ms left give 2
                // minutes, and the 5,000 ms left give 5 seconds, shown as 01:02:05. The "00"
                // pattern pads to two digits but doesn't cap, so 125 hours print as 125.
                double doubleVal = (double) millisUntilFinished;
                double numHours = Math.floor(doubleVal / (1000.0 * 60.0 * 60.0));
                double numMins =  Math.floor((doubleVal - (1000.0 * 60.0 * 60.0 * numHours)) / (1000.0 * 60.0));
                double numSeconds =  Math.floor((doubleVal - (1000.0 * 60.0 * 60.0 * numHours) - (1000.0 * 60.0 * numMins)) / (1000.0) );

                DecimalFormat df = new DecimalFormat("00");
                String hhStr = df.format(numHours);
                String mmStr = df.format(numMins);
                String ssStr = df.format(numSeconds);
                timerTextView.setText( hhStr + ":" + mmStr + ":" + ssStr);
            }

            // Only a FREQUENCY_ALWAYS command restarts. Its time is replaced in place by the
            // unit's next execution time, and startCountDown runs again for the same label, which
            // drops this finished timer from the map. Any other command stays at zero.
            public void onFinish() {
                timerTextView.setText("00:00:00");

                // Restart the countdowntimer when the command's frequency is recurring
                if (thisCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS){
                    // set the execution time to the next time from now
                    thisCommand.time = thisTempUnit.getNextExecutionTimeForCommand(thisCommand);

                    // calculate the this time in the future from now
                    Calendar nowCalendar = Calendar.getInstance(thisTempUnit.timezone);
                    nowCalendar.setTime(new Date());

                    Calendar newDateCalendar = Calendar.getInstance(thisTempUnit.timezone);
                    newDateCalendar.setTime(thisCommand.time);

                    // Calendar.getTimeInMillis is measured from the epoch, so the timezone set on
                    // either calendar does not change this difference.
                    long millisToNextExecution = newDateCalendar.getTimeInMillis() - nowCalendar.getTimeInMillis();
                    startCountDown(timerTextView, thisCommand, millisToNextExecution);

                }
            }

        };
        // Stored before start so that the next call for this label can find and cancel it.
        countDownTimers.put(timerTextView, newTimer);
        newTimer.start();
    }

    /**
     * Confirms and clears the one-time command at position in oneTimeCmds; a position past the end
     * shows no dialog. The command object is captured when the dialog is built, so OK acts on that
     * command even if the list is rebuilt while the dialog is open.
     */
    private void showDeleteStartAlert(int position){
        //start alert
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.agsense_alert_dialog_style);
        builder.setIcon(R.drawable.yellow_alert);

        final TimedCommand thisCommand;
        if (position < oneTimeCmds.size()){

            thisCommand = oneTimeCmds.get(position);

            builder.setPositiveButton(mActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // clear command with the pivot
                    RenraRenApplication.SendTimedCommandTask thisTask = new RenraRenApplication.SendTimedCommandTask( thisUnit, thisCommand, true);
                    Thread thisThread = new Thread( thisTask );
                    thisThread.start();

                    // remove the command from the array
                    thisUnit.timedCommands.remove(thisCommand);

                    // Set to the number of sends this action starts, one here.
                    mActivity.cmdsAwaitingResponse = 1;

                    // re-organize array
                    mActivity.setupCommands();

                    // refresh the ui
                    notifyDataSetChanged();
                }
            });

            builder.setNegativeButton(mActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                }
            });

            AlertDialog alert = builder.create();
            // Title and message pass the upper-cased start word to the format strings, and the
            // message also gets the unit's alias.
            alert.setTitle( mActivity.getString(R.string.confirm_clear_title,  mActivity.getString(R.string.start).toUpperCase()) );
            alert.setMessage( mActivity.getString(R.string.confirm_clear_message, mActivity.getString(R.string.start).toUpperCase(), thisUnit.alias ));

            alert.show();

        }
    }

    /**
     * Same flow as showDeleteStartAlert; only the dialog's title and message use the stop word
     * instead.
     */
    private void showDeleteStopAlert(int position){
        //stop alert
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.agsense_alert_dialog_style);
        builder.setIcon(R.drawable.yellow_alert);

        final TimedCommand thisCommand;

        if (position < oneTimeCmds.size()){
            thisCommand = oneTimeCmds.get(position);

            builder.setPositiveButton(mActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // clear command with the pivot

                    RenraRenApplication.SendTimedCommandTask thisTask = new RenraRenApplication.SendTimedCommandTask( thisUnit, thisCommand, true);
                    Thread thisThread = new Thread( thisTask );
                    thisThread.start();

                    // remove the command from the array
                    thisUnit.timedCommands.remove(thisCommand);

                    mActivity.cmdsAwaitingResponse = 1;

                    // re-organize array
                    mActivity.setupCommands();

                    // refresh the ui
                    notifyDataSetChanged();
                }
            });

            builder.setNegativeButton(mActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                }
            });

            AlertDialog alert = builder.create();
            alert.setTitle( mActivity.getString(R.string.confirm_clear_title,  mActivity.getString(R.string.stop).toUpperCase()) );
            alert.setMessage( mActivity.getString(R.string.confirm_clear_message, mActivity.getString(R.string.stop).toUpperCase(), thisUnit.alias ));

            alert.show();

        }
    }

    /**
     * After confirmation, clears every command of one section's frequency: FREQUENCY_ONCE for the
     * one-time section and FREQUENCY_ALWAYS for the recurring one. Any other section collects
     * nothing but still refreshes.
     */
    public void showDeleteAllCmdsAlert(final int section){

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.agsense_alert_dialog_style);
        builder.setIcon(R.drawable.yellow_alert);

        builder.setPositiveButton(mActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Create new array to delete
                ArrayList<TimedCommand> commandsToDelete = new ArrayList<TimedCommand>();
                TimedCommand thisCommand;

                for (int i = 0; i < thisUnit.timedCommands.size(); i++) {
                    thisCommand = thisUnit.timedCommands.get(i);

                    // clear commands
                    if (section == oneTimeCmdsSection && thisCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
                        commandsToDelete.add(thisCommand);
                    } else if (section == recurringCmdsSection && thisCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
                        commandsToDelete.add(thisCommand);
                    }

                }

                if (commandsToDelete.size() > 0) {

                    // Set to the total before any task starts, for example three matching commands
                    // give 3.
                    mActivity.cmdsAwaitingResponse = commandsToDelete.size();

                    // clear timed commands
                    for (int i = 0; i < commandsToDelete.size(); i++) {

                        // Each command is removed locally and then gets its own clear task on its
                        // own thread.
                        TimedCommand cmdToDelete = commandsToDelete.get(i);

                        // remove the command from the array
                        thisUnit.timedCommands.remove(cmdToDelete);

                        RenraRenApplication.SendTimedCommandTask thisTask = new RenraRenApplication.SendTimedCommandTask( thisUnit, cmdToDelete, true);
                        Thread thisThread = new Thread( thisTask );
                        thisThread.start();

                    }
                }

                // re-organize array
                mActivity.setupCommands();

                // refresh the ui
                notifyDataSetChanged();

            }
        });

        builder.setNegativeButton(mActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });

        AlertDialog alert = builder.create();
        alert.setTitle(mActivity.getString(R.string.delete_command_title));
        alert.setMessage( mActivity.getString(R.string.delete_command_message));
        alert.show();
    }

    /**
     * First step of picking a one-time time. The date picked here is combined with the current
     * time of day, and showTimePickerAlert then sets the hour and minute. Cancel leaves
     * selectedTime unchanged and skips the time step.
     */
    public void showDatePickerAlert() {

        AlertDialog.Builder thisBuilder = new AlertDialog.Builder(mActivity, R.style.agsense_alert_dialog_style);

        // Get the layout inflater
        LayoutInflater inflater = mActivity.getLayoutInflater();
        // The title follows the command type being set up: the start title for PC_START_NOW and
        // the stop title otherwise.
        if (selectedCommandType == RenraRenApplication.pendingCommandType.PC_START_NOW) {
            thisBuilder.setTitle(mActivity.getString(R.string.select_start_time_title));
        } else {
            thisBuilder.setTitle(mActivity.getString(R.string.select_stop_time_title));
        }

        View dialogView = inflater.inflate(R.layout.dialog_date_picker, null);
        final DatePicker dateTimePicker = (DatePicker) dialogView.findViewById(R.id.datePicker1);

        // Set the picker to the currently selected time
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(thisUnit.timezone);
        calendar.setTime(selectedTime);

        // The earliest date the picker allows is one second before now, which rules out past days.
        dateTimePicker.setMinDate(System.currentTimeMillis() - 1000);

        dateTimePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // Add action buttons
        thisBuilder.setPositiveButton(mActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // need to create date from time of day
                Calendar currentCalendar = Calendar.getInstance();
                currentCalendar.setTimeZone(thisUnit.timezone);

                currentCalendar.set(Calendar.YEAR, dateTimePicker.getYear());
                currentCalendar.set(Calendar.MONTH, dateTimePicker.getMonth());
                currentCalendar.set(Calendar.DAY_OF_MONTH, dateTimePicker.getDayOfMonth());
                selectedTime = currentCalendar.getTime();

                showTimePickerAlert();

            }
        });

        thisBuilder.setNegativeButton(mActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog.
            }
        });

        thisBuilder.setView(dialogView);

        AlertDialog thisAlert = thisBuilder.create();
        thisAlert.show();

    }

    /**
     * Sets the hour and minute of selectedTime in the unit's timezone, moving the result forward
     * one day when it falls before now. It opens directly for any frequency other than once, and
     * after the date step for one-time commands.
     */
    public void showTimePickerAlert() {

        AlertDialog.Builder thisBuilder = new AlertDialog.Builder(mActivity, R.style.agsense_alert_dialog_style);

        // Get the layout inflater
        LayoutInflater inflater = mActivity.getLayoutInflater();
        if (selectedCommandType == RenraRenApplication.pendingCommandType.PC_START_NOW) {
            thisBuilder.setTitle(mActivity.getString(R.string.select_start_time_title));
        } else {
            thisBuilder.setTitle(mActivity.getString(R.string.select_stop_time_title));
        }

        View dialogView = inflater.inflate(R.layout.dialog_time_picker, null);
        final TimePicker dateTimePicker = (TimePicker) dialogView.findViewById(R.id.timePicker1);

        // Set the picker to the currently selected time
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(thisUnit.timezone);
        calendar.setTime(selectedTime);
        // Preselects selectedTime's hour and minute as seen in the unit's timezone.
        dateTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        dateTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        // Add action buttons
        thisBuilder.setPositiveButton(mActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // need to create date from time of day
                if (selectedFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS){

                    // Built from the present moment, ignoring any date chosen earlier. Example: at
                    // 14:00, picking 09:30 gives tomorrow 09:30 and picking 16:00 gives today
                    // 16:00. Seconds and milliseconds stay those of now.
                    Calendar thisCalendar = Calendar.getInstance();
                    Calendar nowCalendar = Calendar.getInstance();
                    thisCalendar.setTimeZone(thisUnit.timezone);

                    thisCalendar.set(Calendar.HOUR_OF_DAY, dateTimePicker.getCurrentHour());
                    thisCalendar.set(Calendar.MINUTE, dateTimePicker.getCurrentMinute());

                    if (thisCalendar.before(nowCalendar)){
                        // move to the next day if the time has already passed
                        thisCalendar.add(Calendar.DAY_OF_MONTH, 1);
                    }

                    selectedTime = thisCalendar.getTime();

                } else {

                    // Keeps the date from the date step. Example: with today chosen at 10:00,
                    // picking 06:00 falls before now and becomes tomorrow 06:00.
                    Calendar thisCalendar = Calendar.getInstance();
                    Calendar nowCalendar = Calendar.getInstance();
                    thisCalendar.setTimeZone(thisUnit.timezone);

                    thisCalendar.setTime(selectedTime);
                    thisCalendar.set(Calendar.HOUR_OF_DAY, dateTimePicker.getCurrentHour());
                    thisCalendar.set(Calendar.MINUTE, dateTimePicker.getCurrentMinute());

                    if (thisCalendar.before(nowCalendar)){
                        // move to the next day if the time has already passed
                        thisCalendar.add(Calendar.DAY_OF_MONTH, 1);
                    }

                    selectedTime = thisCalendar.getTime();
                }

                // Rebinding reruns getTimeWidget, so the time button shows the new value.
                notifyDataSetChanged();

            }
        });

        thisBuilder.setNegativeButton(mActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog.
            }
        });

        thisBuilder.setView(dialogView);

        AlertDialog thisAlert = thisBuilder.create();
        thisAlert.show();

    }

    /**
     * Removes one weekday from a recurring command after confirmation. isTrackerSP units return
     * before any dialog, and the grid binder also attaches no cell listeners for the tracker SP
     * unit type.
     */
    public void showModifyDeleteCmdAlert(final int thisCmdId, final RenraRenApplication.weekdays selectedDay) {

        if (thisUnit.isTrackerSP()) {
            return;
        }

        //start alert
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.agsense_alert_dialog_style);
        builder.setIcon(R.drawable.yellow_alert);

        String titleStr = mActivity.getString(R.string.modify_command_title);
        String messageStr = mActivity.getString(R.string.modify_command_message, selectedDay.toString(mActivity));

        builder.setPositiveButton(mActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Looked up again when OK is pressed, so a command removed while the dialog was
                // open is skipped.
                TimedCommand thisCommand = thisUnit.getTimedCommandById(thisCmdId);
                if (thisCommand != null) {

                    // Toggle selected day off
                    thisCommand.days = thisCommand.days - selectedDay.toInt();

                    // With no day left the command is dropped from the unit's list; otherwise the
                    // same object stays in the list with its smaller mask.
                    if (thisCommand.days == 0) {
                        // no days left, remove the command from the array
                        mActivity.cmdsAwaitingResponse = 1;
                        thisUnit.timedCommands.remove(thisCommand);
                    }

                    // re-organize array
                    mActivity.setupCommands();

                    // refresh the ui
                    notifyDataSetChanged();

                    // send the modified command
                    RenraRenApplication.SendModifiedTimedCommandTask thisTask = new RenraRenApplication.SendModifiedTimedCommandTask( thisUnit, thisCommand.identifier, selectedDay);
                    Thread thisThread = new Thread( thisTask );
                    thisThread.start();
                }
            }
        });

        builder.setNegativeButton(mActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });

        AlertDialog alert = builder.create();
        alert.setTitle(titleStr);
        alert.setMessage(messageStr);

        alert.show();
    }

    // widget setup

    public void getRelayWidget(GenericSelectionWidgetView newView) {

        // Every get*Widget method stores the view in its field, sets how many buttons show and the
        // title, then draws state through its update* method. The bind methods call them on each
        // rebind, so the fields always point at the latest views.
        relayWidget = newView;
        // Capped at four because the widget has four selection buttons for updateRelayWidget to
        // map relays onto.
        relayWidget.setVisibleSelections(Math.min(4,relayArray.size()));
        relayWidget.titleLabel.setText(mActivity.getString(R.string.relays_title));
        updateRelayWidget();
    }

    public void getCommandTypeWidget(GenericSelectionWidgetView newView) {

        commandTypeWidget = newView;
        commandTypeWidget.setVisibleSelections(2);
        commandTypeWidget.titleLabel.setText(mActivity.getString(R.string.command_type_title));
        updateCommandTypeWidget();
    }

    public void getCommandFrequencyWidget(GenericSelectionWidgetView newView) {

        commandFrequencyWidget = newView;
        commandFrequencyWidget.setVisibleSelections(2);
        commandFrequencyWidget.titleLabel.setText(mActivity.getString(R.string.command_frequency_title));
        updateCommandFrequencyWidget();
    }

    public void getDayFrequencyWidget(GenericSelectionWidgetView newView) {

        dayFrequencyWidget = newView;
        dayFrequencyWidget.setVisibleSelections(7);
        dayFrequencyWidget.titleLabel.setText(mActivity.getString(R.string.day_frequency_title));
        updateDayFrequencyWidget();
    }

    public void getDirectionWidget(GenericSelectionWidgetView newView) {

        directionWidget = newView;
        directionWidget.setVisibleSelections(3);
        directionWidget.titleLabel.setText(mActivity.getString(R.string.direction));
        updateDirectionWidget();

    }

    public void getDirectionPumpWidget(GenericSelectionWidgetView newView) {

        directionPumpWidget = newView;
        directionPumpWidget.setVisibleSelections(4);
        directionPumpWidget.titleLabel.setText(mActivity.getString(R.string.direction));
        updateDirectionPumpWidget();
    }

    public void getPumpWidget(GenericSelectionWidgetView newView) {

        pumpWidget = newView;
        pumpWidget.setVisibleSelections(3);

        // The same widget is titled with the water string for these unit types and with the
        // pump-state string for any other.
        if (thisUnit.isCommanderVP() || thisUnit.isIconLink() || thisUnit.isFieldCommander()) {
            pumpWidget.titleLabel.setText(mActivity.getString(R.string.water_title));
        } else {
            pumpWidget.titleLabel.setText(mActivity.getString(R.string.pump_state));
        }

        updatePumpWidget();
    }

    public void getWaitForPressureWidget(GenericSelectionWidgetView newView) {

        waitForPressureWidget = newView;
        waitForPressureWidget.setVisibleSelections(2);
        waitForPressureWidget.titleLabel.setText(mActivity.getString(R.string.wait_for_pressure_title));
        updateWaitForPressureWidget();
    }

    public void getTimeWidget(GenericSelectionWidgetView newView) {

        timeWidget = newView;
        // A single button whose text is the formatted selectedTime; pressing it opens the pickers.
        timeWidget.setVisibleSelections(1);
        timeWidget.titleLabel.setText(mActivity.getString(R.string.time));

        updateTimeWidget();
    }

    // update actions

    public void updateRelayWidget() {

        GenericSelectionWidgetView thisView = relayWidget;
        if (thisView != null) {

            // Button n shows relayArray[n-1]. buttonNum is copied into a final so each listener
            // keeps its own number. The selected relay gets state 1 and the others 0, and without
            // permission every button is then forced to -1.
            for (int i=0; i< relayArray.size(); i++) {

                Button thisButton;
                final int buttonNum = i+1;

                final Relay thisRelay = relayArray.get(i);

                if (i == 0) {
                    thisButton = thisView.selection1Button;
                } else if (i == 1) {
                    thisButton = thisView.selection2Button;
                } else if (i == 2) {
                    thisButton = thisView.selection3Button;
                } else {
                    thisButton = thisView.selection4Button;
                }

                thisButton.setText( thisRelay.alias);
                if (thisRelay.relayNum == selectedRelayNum) {
                    thisView.setSelectionButtonState(thisButton, 1);
                } else {
                    thisView.setSelectionButtonState(thisButton, 0);
                }

                if (!selectedPermission) {
                    thisView.setSelectionButtonState(thisButton, -1);
                }


                thisButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        relayBtnPress(buttonNum);
                    }

                });

            }
        }
    }

    public void updateCommandTypeWidget() {

        GenericSelectionWidgetView thisView = commandTypeWidget;

        if (thisView != null) {

            // Permission is checked for each type separately, so one button can be available while
            // the other isn't; selectedPermission only covers the current type.
            boolean hasStartPermission = hasPermissionForSelectedCommand(RenraRenApplication.pendingCommandType.PC_START_NOW);
            boolean hasStopPermission = hasPermissionForSelectedCommand(RenraRenApplication.pendingCommandType.PC_STOP_NOW);

            if (thisUnit.isCropLink() || thisUnit.isValleyPumpController()){
                thisView.selection1Button.setText(mActivity.getString(R.string.on));
            } else {
               thisView.selection1Button.setText(mActivity.getString(R.string.start));
            }

            if (thisUnit.isCropLink() || thisUnit.isValleyPumpController()) {
                thisView.selection2Button.setText(mActivity.getString(R.string.off));
            } else {
                thisView.selection2Button.setText(mActivity.getString(R.string.stop));
            }

            // The current type gets 1 and the other 0, and either gets -1 when its own type isn't
            // permitted. Example: start selected with stop not permitted gives start 1 and stop
            // -1.
            if (selectedCommandType == RenraRenApplication.pendingCommandType.PC_START_NOW) {
                thisView.setSelectionButtonState(thisView.selection1Button, hasStartPermission ? 1 : -1);
                thisView.setSelectionButtonState(thisView.selection2Button, hasStopPermission ? 0 : -1);
            } else {
                thisView.setSelectionButtonState(thisView.selection1Button, hasStartPermission ? 0 : -1);
                thisView.setSelectionButtonState(thisView.selection2Button, hasStopPermission ? 1 : -1);
            }

            // Set off button disabled if we have a momentary
            if ( thisUnit.isCropLink() || thisUnit.isValleyPumpController() ) {
                // This -1 applies regardless of permission; relayBtnPress switches to start
                // whenever a momentary relay is chosen, so the selected type is never left on a
                // button set to -1 here.
                Relay thisRelay = thisUnit.getRelayByNumber(selectedRelayNum);

                if (thisRelay != null && thisRelay.momentaryFlag) {
                    thisView.setSelectionButtonState(thisView.selection2Button, -1);
                }
            }

            thisView.selection1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    commandTypeBtnPress(1);
                }
            });

            thisView.selection2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    commandTypeBtnPress(2);
                }
            });

        }
    }

    public void updateCommandFrequencyWidget() {

        GenericSelectionWidgetView thisView = commandFrequencyWidget;

        if (thisView != null) {

            thisView.selection1Button.setText(mActivity.getString(R.string.one_time_title));
            thisView.selection2Button.setText(mActivity.getString(R.string.recurring_title));

            // A frequency other than once or always highlights neither button.
            if (selectedFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
                thisView.setSelectionButtonState(thisView.selection1Button,1);
                thisView.setSelectionButtonState(thisView.selection2Button,0);

            } else if (selectedFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
                thisView.setSelectionButtonState(thisView.selection1Button,0);
                thisView.setSelectionButtonState(thisView.selection2Button,1);
            } else {
                thisView.setSelectionButtonState(thisView.selection1Button,0);
                thisView.setSelectionButtonState(thisView.selection2Button,0);
            }

            if (!selectedPermission) {
                thisView.setSelectionButtonState(thisView.selection1Button, -1);
                thisView.setSelectionButtonState(thisView.selection2Button, -1);
            }


            thisView.selection1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    frequencyBtnPress(1);
                }
            });

            thisView.selection2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    frequencyBtnPress(2);
                }
            });

        }
    }

    public void updateDayFrequencyWidget() {

        GenericSelectionWidgetView thisView = dayFrequencyWidget;
        if (thisView != null) {

            // Buttons run Monday to Sunday here, while recurringCmdArray columns run Sunday to
            // Saturday; daysBtnPress uses this widget's Monday-first numbering.
            thisView.selection1Button.setText(mActivity.getString(R.string.monday_title));
            thisView.selection2Button.setText(mActivity.getString(R.string.tuesday_title));
            thisView.selection3Button.setText(mActivity.getString(R.string.wednesday_title));
            thisView.selection4Button.setText(mActivity.getString(R.string.thursday_title));
            thisView.selection5Button.setText(mActivity.getString(R.string.friday_title));
            thisView.selection6Button.setText(mActivity.getString(R.string.saturday_title));
            thisView.selection7Button.setText(mActivity.getString(R.string.sunday_title));

            // Days can only be chosen for a recurring command with permission; otherwise all seven
            // buttons get -1. selectedDays keeps its bits meanwhile, so they show again after
            // switching back to recurring.
            if (selectedFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS && selectedPermission){

                if ((selectedDays & RenraRenApplication.weekdays.WEEKDAY_MONDAY.toInt()) > 0 ){
                    thisView.setSelectionButtonState(thisView.selection1Button,1);
                } else {
                    thisView.setSelectionButtonState(thisView.selection1Button,0);
                }
                if ((selectedDays & RenraRenApplication.weekdays.WEEKDAY_TUESDAY.toInt()) > 0 ){
                    thisView.setSelectionButtonState(thisView.selection2Button,1);
                } else {
                    thisView.setSelectionButtonState(thisView.selection2Button,0);
                }
                if ((selectedDays & RenraRenApplication.weekdays.WEEKDAY_WEDNESDAY.toInt()) > 0 ){
                    thisView.setSelectionButtonState(thisView.selection3Button,1);
                } else {
                    thisView.setSelectionButtonState(thisView.selection3Button,0);
                }
                if ((selectedDays & RenraRenApplication.weekdays.WEEKDAY_THURSDAY.toInt()) > 0 ){
                    thisView.setSelectionButtonState(thisView.selection4Button,1);
                } else {
                    thisView.setSelectionButtonState(thisView.selection4Button,0);
                }
                if ((selectedDays & RenraRenApplication.weekdays.WEEKDAY_FRIDAY.toInt()) > 0 ){
                    thisView.setSelectionButtonState(thisView.selection5Button,1);
                } else {
                    thisView.setSelectionButtonState(thisView.selection5Button,0);
                }
                if ((selectedDays & RenraRenApplication.weekdays.WEEKDAY_SATURDAY.toInt()) > 0 ){
                    thisView.setSelectionButtonState(thisView.selection6Button,1);
                } else {
                    thisView.setSelectionButtonState(thisView.selection6Button,0);
                }
                if ((selectedDays & RenraRenApplication.weekdays.WEEKDAY_SUNDAY.toInt()) > 0 ){
                    thisView.setSelectionButtonState(thisView.selection7Button,1);
                } else {
                    thisView.setSelectionButtonState(thisView.selection7Button,0);
                }

            } else {
                thisView.setSelectionButtonState(thisView.selection1Button,-1);
                thisView.setSelectionButtonState(thisView.selection2Button,-1);
                thisView.setSelectionButtonState(thisView.selection3Button,-1);
                thisView.setSelectionButtonState(thisView.selection4Button,-1);
                thisView.setSelectionButtonState(thisView.selection5Button,-1);
                thisView.setSelectionButtonState(thisView.selection6Button,-1);
                thisView.setSelectionButtonState(thisView.selection7Button,-1);
            }

            thisView.selection1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    daysBtnPress(1);
                }
            });

            thisView.selection2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    daysBtnPress(2);
                }
            });

            thisView.selection3Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    daysBtnPress(3);
                }
            });

            thisView.selection4Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    daysBtnPress(4);
                }
            });

            thisView.selection5Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    daysBtnPress(5);
                }
            });

            thisView.selection6Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    daysBtnPress(6);
                }
            });

            thisView.selection7Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    daysBtnPress(7);
                }
            });

        }
    }

    public void updateDirectionWidget() {

        GenericSelectionWidgetView thisView = directionWidget;
        if (thisView != null) {

            // This widget shows only the forward-or-reverse half of selectedDirection, and
            // updatePumpWidget shows the dry-or-wet half of the same value. Labels come from the
            // startSideType values for this unit type.
            thisView.selection1Button.setText(RenraRenApplication.startSideType.FORWARD_ONLY.toString(mActivity, thisUnit.unitType));
            thisView.selection2Button.setText(RenraRenApplication.startSideType.REVERSE_ONLY.toString(mActivity, thisUnit.unitType));
            thisView.selection3Button.setText(mActivity.getString(R.string.no_change_title));

            // Direction is only offered for a start command with permission; otherwise all three
            // buttons get -1.
            if (selectedCommandType == RenraRenApplication.pendingCommandType.PC_START_NOW && selectedPermission) {

                // Any forward value lights the first button, any reverse value the second, and
                // DRY_ONLY, WET_ONLY or NONE the third. A value in none of these groups changes no
                // button state.
                if (selectedDirection == RenraRenApplication.startSideType.FORWARD_DRY || selectedDirection == RenraRenApplication.startSideType.FORWARD_WET|| selectedDirection == RenraRenApplication.startSideType.FORWARD_ONLY) {
                    thisView.setSelectionButtonState(thisView.selection1Button,1);
                    thisView.setSelectionButtonState(thisView.selection2Button,0);
                    thisView.setSelectionButtonState(thisView.selection3Button,0);

                } else if (selectedDirection == RenraRenApplication.startSideType.REVERSE_DRY || selectedDirection == RenraRenApplication.startSideType.REVERSE_WET || selectedDirection == RenraRenApplication.startSideType.REVERSE_ONLY) {
                    thisView.setSelectionButtonState(thisView.selection1Button,0);
                    thisView.setSelectionButtonState(thisView.selection2Button,1);
                    thisView.setSelectionButtonState(thisView.selection3Button,0);
                } else if (selectedDirection == RenraRenApplication.startSideType.DRY_ONLY || selectedDirection == RenraRenApplication.startSideType.WET_ONLY || selectedDirection == RenraRenApplication.startSideType.NONE) {
                    thisView.setSelectionButtonState(thisView.selection1Button,0);
                    thisView.setSelectionButtonState(thisView.selection2Button,0);
                    thisView.setSelectionButtonState(thisView.selection3Button,1);
                }

            } else {
                thisView.setSelectionButtonState(thisView.selection1Button,-1);
                thisView.setSelectionButtonState(thisView.selection2Button,-1);
                thisView.setSelectionButtonState(thisView.selection3Button,-1);
            }

            thisView.selection1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    directionBtnPress(1);
                }
            });

            thisView.selection2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    directionBtnPress(2);
                }
            });

            thisView.selection3Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    directionBtnPress(3);
                }
            });

        }
    }

    public void updateDirectionPumpWidget() {

        GenericSelectionWidgetView thisView = directionPumpWidget;
        if (thisView != null) {

            // Shows the four combined direction and dry/wet choices as one widget. The default
            // case highlights the first button without changing selectedDirection, so a value such
            // as FORWARD_ONLY or NONE shows as the first choice until a button is pressed.
            thisView.selection1Button.setText(RenraRenApplication.startSideType.FORWARD_DRY.toString(mActivity, thisUnit.unitType));
            thisView.selection2Button.setText(RenraRenApplication.startSideType.REVERSE_DRY.toString(mActivity, thisUnit.unitType));
            thisView.selection3Button.setText(RenraRenApplication.startSideType.FORWARD_WET.toString(mActivity, thisUnit.unitType));
            thisView.selection4Button.setText(RenraRenApplication.startSideType.REVERSE_WET.toString(mActivity, thisUnit.unitType));

            if (selectedCommandType == RenraRenApplication.pendingCommandType.PC_START_NOW && selectedPermission){
                switch (selectedDirection) {
                    case FORWARD_DRY:
                        thisView.setSelectionButtonState(thisView.selection1Button, 1);
                        thisView.setSelectionButtonState(thisView.selection2Button, 0);
                        thisView.setSelectionButtonState(thisView.selection3Button, 0);
                        thisView.setSelectionButtonState(thisView.selection4Button, 0);
                        break;

                    case REVERSE_DRY:
                        thisView.setSelectionButtonState(thisView.selection1Button, 0);
                        thisView.setSelectionButtonState(thisView.selection2Button, 1);
                        thisView.setSelectionButtonState(thisView.selection3Button, 0);
                        thisView.setSelectionButtonState(thisView.selection4Button, 0);
                        break;

                    case FORWARD_WET:
                        thisView.setSelectionButtonState(thisView.selection1Button, 0);
                        thisView.setSelectionButtonState(thisView.selection2Button, 0);
                        thisView.setSelectionButtonState(thisView.selection3Button, 1);
                        thisView.setSelectionButtonState(thisView.selection4Button, 0);
                        break;

                    case REVERSE_WET:
                        thisView.setSelectionButtonState(thisView.selection1Button, 0);
                        thisView.setSelectionButtonState(thisView.selection2Button, 0);
                        thisView.setSelectionButtonState(thisView.selection3Button, 0);
                        thisView.setSelectionButtonState(thisView.selection4Button, 1);
                        break;
                    default:
                        thisView.setSelectionButtonState(thisView.selection1Button, 1);
                        thisView.setSelectionButtonState(thisView.selection2Button, 0);
                        thisView.setSelectionButtonState(thisView.selection3Button, 0);
                        thisView.setSelectionButtonState(thisView.selection4Button, 0);
                }
            } else {
                thisView.setSelectionButtonState(thisView.selection1Button,-1);
                thisView.setSelectionButtonState(thisView.selection2Button,-1);
                thisView.setSelectionButtonState(thisView.selection3Button,-1);
                thisView.setSelectionButtonState(thisView.selection4Button,-1);
            }

            thisView.selection1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    directionPumpBtnPress(1);
                }
            });

            thisView.selection2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    directionPumpBtnPress(2);
                }
            });

            thisView.selection3Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    directionPumpBtnPress(3);
                }
            });

            thisView.selection4Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    directionPumpBtnPress(4);
                }
            });
        }
    }

    public void updatePumpWidget() {

        GenericSelectionWidgetView thisView = pumpWidget;
        if (thisView != null) {

            thisView.selection1Button.setText(RenraRenApplication.startSideType.DRY_ONLY.toString(mActivity, thisUnit.unitType));
            thisView.selection2Button.setText(RenraRenApplication.startSideType.WET_ONLY.toString(mActivity, thisUnit.unitType));
            thisView.selection3Button.setText(mActivity.getString(R.string.no_change_title));

            if (selectedCommandType == RenraRenApplication.pendingCommandType.PC_START_NOW && selectedPermission) {

                // Groups by the dry-or-wet half: dry values light the first button, wet values the
                // second, and values without a dry/wet part the third. A startSideType not listed
                // in this switch leaves the states as they were.
                switch (selectedDirection) {

                    case FORWARD_DRY:
                    case REVERSE_DRY:
                    case DRY_ONLY:
                        thisView.setSelectionButtonState(thisView.selection1Button,1);
                        thisView.setSelectionButtonState(thisView.selection2Button,0);
                        thisView.setSelectionButtonState(thisView.selection3Button,0);
                        break;
                    case FORWARD_WET:
                    case REVERSE_WET:
                    case WET_ONLY:
                        thisView.setSelectionButtonState(thisView.selection1Button,0);
                        thisView.setSelectionButtonState(thisView.selection2Button,1);
                        thisView.setSelectionButtonState(thisView.selection3Button,0);
                        break;
                    case FORWARD_ONLY:
                    case REVERSE_ONLY:
                    case NONE:
                        thisView.setSelectionButtonState(thisView.selection1Button,0);
                        thisView.setSelectionButtonState(thisView.selection2Button,0);
                        thisView.setSelectionButtonState(thisView.selection3Button,1);
                        break;
                }

            } else {
                thisView.setSelectionButtonState(thisView.selection1Button,-1);
                thisView.setSelectionButtonState(thisView.selection2Button,-1);
                thisView.setSelectionButtonState(thisView.selection3Button,-1);
            }

            thisView.selection1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    pumpBtnPress(1);
                }
            });

            thisView.selection2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    pumpBtnPress(2);
                }
            });

            thisView.selection3Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    pumpBtnPress(3);
                }
            });

        }
    }

    public void updateWaitForPressureWidget() {

        GenericSelectionWidgetView thisView = waitForPressureWidget;
        if (thisView != null) {

            thisView.selection1Button.setText(mActivity.getString(R.string.dont_wait_title));
            thisView.selection2Button.setText(mActivity.getString(R.string.wait_title));

            if (selectedWFP) {
                thisView.setSelectionButtonState(thisView.selection1Button,0);
                thisView.setSelectionButtonState(thisView.selection2Button,1);
            } else {
                thisView.setSelectionButtonState(thisView.selection1Button,1);
                thisView.setSelectionButtonState(thisView.selection2Button,0);
            }

            // Both buttons get -1 without permission or for a stop command, so wait-for-pressure
            // is only offered on starts.
            if (!selectedPermission || selectedCommandType == RenraRenApplication.pendingCommandType.PC_STOP_NOW) {
                thisView.setSelectionButtonState(thisView.selection1Button,-1);
                thisView.setSelectionButtonState(thisView.selection2Button,-1);
            }

            thisView.selection1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    waitForPressureBtnPress(1);
                }
            });

            thisView.selection2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    waitForPressureBtnPress(2);
                }
            });
        }
    }

    public void updateTimeWidget() {

        GenericSelectionWidgetView thisView = timeWidget;
        if (thisView != null) {

            // The text is reformatted from selectedTime on each update, so switching frequency
            // changes it between date-and-time and time only. This button's state is 0 or -1,
            // never 1.
            thisView.selection1Button.setText(getStrForDate(selectedTime, selectedFrequency));

            thisView.setSelectionButtonState(thisView.selection1Button, 0);
            if (!selectedPermission) {
                thisView.setSelectionButtonState(thisView.selection1Button, -1);
            }

            thisView.selection1Button.setTextColor(mActivity.getResources().getColor(R.color.agsense_dark_text_color));

            thisView.selection1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    timeBtnPress();
                }
            });

        }
    }

    // WIDGET ACTION USER INTERACTION

    public void relayBtnPress(int buttonNum) {

        // buttonNum is 1-based, as set by updateRelayWidget. Choosing a momentary relay forces
        // start, because updateCommandTypeWidget sets the off button to -1 for such a relay.
        Relay selectedRelay = relayArray.get(buttonNum - 1);
        selectedRelayNum = selectedRelay.relayNum;
        if (selectedRelay.momentaryFlag) {
            // when switching to a momentary relay select the start command
            selectedCommandType = RenraRenApplication.pendingCommandType.PC_START_NOW;
        }

        updateWidgetArray();
    }

    public void commandTypeBtnPress(int buttonNum) {
        switch (buttonNum) {
            case 1:
                selectedCommandType = RenraRenApplication.pendingCommandType.PC_START_NOW;
                break;
            case 2:
                selectedCommandType = RenraRenApplication.pendingCommandType.PC_STOP_NOW;
                break;
        }
        // Permission depends on the type, so it is recomputed before the redraw that every widget
        // reads it in.
        selectedPermission = hasPermissionForSelectedCommand(selectedCommandType);

        updateWidgetArray();
    }

    /**
     * Switching frequency changes the day widget's availability and the time button's text, which
     * the full redraw picks up; selectedTime itself is not changed.
     */
    public void frequencyBtnPress(int buttonNum) {
        switch (buttonNum) {
            case 1:
                selectedFrequency = RenraRenApplication.commandFrequency.FREQUENCY_ONCE;
                break;
            case 2:
                selectedFrequency = RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS;
                break;
        }

        updateWidgetArray();
    }

    /**
     * Button numbers follow the day widget, Monday first. Each case tests the day's bit and
     * subtracts it when set or adds it when clear, which toggles that bit and leaves the others
     * alone as long as each toInt value is a distinct single bit.
     */
    public void daysBtnPress(int buttonNum) {

        switch (buttonNum) {
            case 1:
                if ((selectedDays & RenraRenApplication.weekdays.WEEKDAY_MONDAY.toInt()) > 0 ){
                    // already selected, toggle off
                    selectedDays -= RenraRenApplication.weekdays.WEEKDAY_MONDAY.toInt();
                } else {
                    selectedDays += RenraRenApplication.weekdays.WEEKDAY_MONDAY.toInt();
                }
                break;
            case 2:
                if ((selectedDays & RenraRenApplication.weekdays.WEEKDAY_TUESDAY.toInt()) > 0 ){
                    // already selected, toggle off
                    selectedDays -= RenraRenApplication.weekdays.WEEKDAY_TUESDAY.toInt();
                } else {
                    selectedDays += RenraRenApplication.weekdays.WEEKDAY_TUESDAY.toInt();
                }
                break;
            case 3:
                if ((selectedDays & RenraRenApplication.weekdays.WEEKDAY_WEDNESDAY.toInt()) > 0 ){
                    // already selected, toggle off
                    selectedDays -= RenraRenApplication.weekdays.WEEKDAY_WEDNESDAY.toInt();
                } else {
                    selectedDays += RenraRenApplication.weekdays.WEEKDAY_WEDNESDAY.toInt();
                }
                break;
            case 4:
                if ((selectedDays & RenraRenApplication.weekdays.WEEKDAY_THURSDAY.toInt()) > 0 ){
                    // already selected, toggle off
                    selectedDays -= RenraRenApplication.weekdays.WEEKDAY_THURSDAY.toInt();
                } else {
                    selectedDays += RenraRenApplication.weekdays.WEEKDAY_THURSDAY.toInt();
                }
                break;
            case 5:
                if ((selectedDays & RenraRenApplication.weekdays.WEEKDAY_FRIDAY.toInt()) > 0 ){
                    // already selected, toggle off
                    selectedDays -= RenraRenApplication.weekdays.WEEKDAY_FRIDAY.toInt();
                } else {
                    selectedDays += RenraRenApplication.weekdays.WEEKDAY_FRIDAY.toInt();
                }
                break;
            case 6:
                if ((selectedDays & RenraRenApplication.weekdays.WEEKDAY_SATURDAY.toInt()) > 0 ){
                    // already selected, toggle off
                    selectedDays -= RenraRenApplication.weekdays.WEEKDAY_SATURDAY.toInt();
                } else {
                    selectedDays += RenraRenApplication.weekdays.WEEKDAY_SATURDAY.toInt();
                }
                break;
            case 7:
                if ((selectedDays & RenraRenApplication.weekdays.WEEKDAY_SUNDAY.toInt()) > 0 ){
                    // already selected, toggle off
                    selectedDays -= RenraRenApplication.weekdays.WEEKDAY_SUNDAY.toInt();
                } else {
                    selectedDays += RenraRenApplication.weekdays.WEEKDAY_SUNDAY.toInt();
                }
                break;
        }

        updateWidgetArray();
    }

    /**
     * Changes the forward-or-reverse half of selectedDirection and keeps its dry-or-wet half.
     * Example: REVERSE_WET with button 1 becomes FORWARD_WET, FORWARD_ONLY with button 2 becomes
     * REVERSE_ONLY, and FORWARD_DRY with button 3 becomes DRY_ONLY; a value without a dry/wet part
     * becomes NONE on button 3.
     */
    public void directionBtnPress(int buttonNum) {
        switch (buttonNum) {
            case 1:

                switch (selectedDirection){

                    case FORWARD_DRY:
                    case REVERSE_DRY:
                    case DRY_ONLY:
                        selectedDirection = RenraRenApplication.startSideType.FORWARD_DRY;
                        break;
                    case FORWARD_WET:
                    case REVERSE_WET:
                    case WET_ONLY:
                        selectedDirection = RenraRenApplication.startSideType.FORWARD_WET;
                        break;
                    case NONE:
                    case FORWARD_ONLY:
                    default:
                        selectedDirection = RenraRenApplication.startSideType.FORWARD_ONLY;
                        break;
                }

                break;
            case 2:

                switch (selectedDirection){

                    case FORWARD_DRY:
                    case REVERSE_DRY:
                    case DRY_ONLY:
                        selectedDirection = RenraRenApplication.startSideType.REVERSE_DRY;
                        break;
                    case FORWARD_WET:
                    case REVERSE_WET:
                    case WET_ONLY:
                        selectedDirection = RenraRenApplication.startSideType.REVERSE_WET;
                        break;
                    case NONE:
                    case REVERSE_ONLY:
                    default:
                        selectedDirection = RenraRenApplication.startSideType.REVERSE_ONLY;
                        break;
                }

                break;
            case 3:

                switch (selectedDirection){

                    case FORWARD_DRY:
                    case REVERSE_DRY:
                    case DRY_ONLY:
                        selectedDirection = RenraRenApplication.startSideType.DRY_ONLY;
                        break;
                    case FORWARD_WET:
                    case REVERSE_WET:
                    case WET_ONLY:
                        selectedDirection = RenraRenApplication.startSideType.WET_ONLY;
                        break;
                    default:
                        selectedDirection = RenraRenApplication.startSideType.NONE;
                        break;
                }

                break;
        }

        updateWidgetArray();
    }

    /**
     * Sets the whole value directly, replacing any earlier direction and dry/wet choice.
     */
    public void directionPumpBtnPress(int buttonNum) {
        switch (buttonNum) {
            case 1:
                selectedDirection = RenraRenApplication.startSideType.FORWARD_DRY;
                break;
            case 2:
                selectedDirection = RenraRenApplication.startSideType.REVERSE_DRY;
                break;
            case 3:
                selectedDirection = RenraRenApplication.startSideType.FORWARD_WET;
                break;
            case 4:
                selectedDirection = RenraRenApplication.startSideType.REVERSE_WET;
                break;
        }

        updateWidgetArray();
    }

    /**
     * Mirror of directionBtnPress: changes the dry-or-wet half and keeps the direction. Example:
     * REVERSE_ONLY with button 2 becomes REVERSE_WET, and FORWARD_WET with button 3 becomes
     * FORWARD_ONLY. DRY_ONLY, WET_ONLY or NONE with button 1 becomes DRY_ONLY, since none of them
     * carries a direction.
     */
    public void pumpBtnPress(int buttonNum) {

        switch (buttonNum) {
            case 1:

                switch (selectedDirection){
                    case FORWARD_DRY:
                    case FORWARD_WET:
                    case FORWARD_ONLY:
                        selectedDirection = RenraRenApplication.startSideType.FORWARD_DRY;
                        break;
                    case REVERSE_DRY:
                    case REVERSE_WET:
                    case REVERSE_ONLY:
                        selectedDirection = RenraRenApplication.startSideType.REVERSE_DRY;
                        break;
                    default:
                        selectedDirection = RenraRenApplication.startSideType.DRY_ONLY;
                        break;
                }

                break;
            case 2:

                switch (selectedDirection){
                    case FORWARD_DRY:
                    case FORWARD_WET:
                    case FORWARD_ONLY:
                        selectedDirection = RenraRenApplication.startSideType.FORWARD_WET;
                        break;
                    case REVERSE_DRY:
                    case REVERSE_WET:
                    case REVERSE_ONLY:
                        selectedDirection = RenraRenApplication.startSideType.REVERSE_WET;
                        break;
                    default:
                        selectedDirection = RenraRenApplication.startSideType.WET_ONLY;
                        break;
                }

                break;
            case 3:

                switch (selectedDirection){
                    case FORWARD_DRY:
                    case FORWARD_WET:
                    case FORWARD_ONLY:
                        selectedDirection = RenraRenApplication.startSideType.FORWARD_ONLY;
                        break;
                    case REVERSE_DRY:
                    case REVERSE_WET:
                    case REVERSE_ONLY:
                        selectedDirection = RenraRenApplication.startSideType.REVERSE_ONLY;
                        break;
                    default:
                        selectedDirection = RenraRenApplication.startSideType.NONE;
                        break;
                }

                break;
        }

        updateWidgetArray();
    }

    public void waitForPressureBtnPress(int buttonNum) {
        switch (buttonNum) {
            case 1:
                selectedWFP = false;
                break;
            case 2:
                selectedWFP = true;
                break;
        }

        updateWidgetArray();
    }

    /**
     * Any frequency other than once skips the date step and goes straight to the time picker.
     */
    public void timeBtnPress() {
        // show the appropriate alert for if the command is one time or recurring
        if (selectedFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
            showDatePickerAlert();
        } else {
            showTimePickerAlert();
        }
    }

    /**
     * Does nothing without permission for the current command type. A recurring command needs at
     * least one day; the alert then returns without sending. Otherwise the new command is appended
     * to the unit's list before the send starts, so the refresh below already includes it.
     */
    public void scheduleCommandBtnPress() {

        if (!selectedPermission){
            return;
        }

        if (selectedFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS && selectedDays == 0){

            // Alert, at least one day must be selected in order to send the command
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.agsense_alert_dialog_style);
            builder.setIcon(R.drawable.yellow_alert);

            // The only button is the negative one, labelled OK, and it just closes the alert.
            builder.setNegativeButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                }
            });

            AlertDialog alert = builder.create();
            alert.setTitle(mActivity.getString(R.string.invalid_days_title));
            alert.setMessage(mActivity.getString(R.string.invalid_days_message));

            alert.show();
            return;

        }

        // get the timed command for the settings selected
        TimedCommand thisCommand = getCurrentCommand();

        // add it to the local pivot to show the immediate response
        if (thisUnit.timedCommands == null) {
            // Created on demand, so a unit that had no command list can take its first command.
            thisUnit.timedCommands = new ArrayList<TimedCommand>();
        }

        thisUnit.timedCommands.add(thisCommand);

        // Send the command
        mActivity.cmdsAwaitingResponse = 1;
        // false here; the delete paths pass true. The task runs on its own thread, so the refresh
        // below does not wait for the send to finish.
        RenraRenApplication.SendTimedCommandTask thisTask = new RenraRenApplication.SendTimedCommandTask( thisUnit, thisCommand, false);
        Thread thisThread = new Thread( thisTask );
        thisThread.start();

        // re-organize array
       mActivity.setupCommands();

        // refresh the UI
        notifyDataSetChanged();
    }

    /**
     * Copies every selected* field whether or not this unit's widgets show it; for example
     * selectedRelayNum and selectedWFP are copied for any unit. The identifier is one more than
     * the largest existing id and at least 1: ids 3 and 7 give 8, and an empty or null list gives
     * 1. Ids made here are never 0, the value recurringCmdArray uses for empty cells.
     */
    public TimedCommand getCurrentCommand() {
        TimedCommand newTimedCommand = new TimedCommand();

        newTimedCommand.type = selectedCommandType;
        newTimedCommand.frequency = selectedFrequency;
        newTimedCommand.time = selectedTime;
        newTimedCommand.days = selectedDays;
        newTimedCommand.startSide = selectedDirection;
        newTimedCommand.waitForPressure = selectedWFP;
        newTimedCommand.relayNum = selectedRelayNum;

        // determine identifier
        int newId = 1;
        if (thisUnit.timedCommands != null) {
            for (int i = 0; i < thisUnit.timedCommands.size(); i++) {

                TimedCommand thisCommand = thisUnit.timedCommands.get(i);
                newId = Math.max(newId, thisCommand.identifier + 1);
            }
        }
        newTimedCommand.identifier = newId;

        return newTimedCommand;
    }

    /**
     * Builds the portrait-tablet form as two columns in one holder: frequency, days and time on
     * the left, unit-specific controls on the right, with the same unit conditions as
     * setupWidgetArray. Both columns are emptied first because the holder is rebound on every
     * refresh and would otherwise stack duplicates. New widget views are made on each bind, and
     * each get*Widget call points its field at the new view.
     */
    public void getWidgetViewsForContainer(final AgSenseViewHolders.CommandSetupViewHolder commandSetupViewHolder) {

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        commandSetupViewHolder.leftLayout.removeAllViews();
        commandSetupViewHolder.rightLayout.removeAllViews();

        commandSetupViewHolder.containerLayout.cornersToRound = RoundedFrameLayout.CornersToRound.Top;

        GenericSelectionWidgetView freqWidget = new GenericSelectionWidgetView(mActivity);
        getCommandFrequencyWidget(freqWidget);
        commandSetupViewHolder.leftLayout.addView(freqWidget, layoutParams);

        GenericSelectionWidgetView dayWidget = new GenericSelectionWidgetView(mActivity);
        getDayFrequencyWidget(dayWidget);
        commandSetupViewHolder.leftLayout.addView(dayWidget, layoutParams);

        // This local timeWidget hides the field of the same name; getTimeWidget still assigns the
        // field.
        GenericSelectionWidgetView timeWidget = new GenericSelectionWidgetView(mActivity);
        getTimeWidget(timeWidget);
        commandSetupViewHolder.leftLayout.addView(timeWidget, layoutParams);

        if (thisUnit.isCropLink() || thisUnit.isValleyPumpController()){

            GenericSelectionWidgetView thisWidget = new GenericSelectionWidgetView(mActivity);
            getRelayWidget(thisWidget);
            commandSetupViewHolder.rightLayout.addView(thisWidget, layoutParams);

            GenericSelectionWidgetView cmdTypeWidget = new GenericSelectionWidgetView(mActivity);
            getCommandTypeWidget(cmdTypeWidget);
            commandSetupViewHolder.rightLayout.addView(cmdTypeWidget, layoutParams);

        } else if (thisUnit.isPrecisionLink() || thisUnit.isTrackerSP()){

            GenericSelectionWidgetView cmdTypeWidget = new GenericSelectionWidgetView(mActivity);
            getCommandTypeWidget(cmdTypeWidget);
            commandSetupViewHolder.rightLayout.addView(cmdTypeWidget, layoutParams);

            GenericSelectionWidgetView thisWidget = new GenericSelectionWidgetView(mActivity);
            getDirectionPumpWidget(thisWidget);
            commandSetupViewHolder.rightLayout.addView(thisWidget, layoutParams);

        } else if (thisUnit.isCommanderVP() || thisUnit.isIconLink()) {

            GenericSelectionWidgetView cmdTypeWidget = new GenericSelectionWidgetView(mActivity);
            getCommandTypeWidget(cmdTypeWidget);
            commandSetupViewHolder.rightLayout.addView(cmdTypeWidget, layoutParams);

            GenericSelectionWidgetView dirWidget = new GenericSelectionWidgetView(mActivity);
            getDirectionWidget(dirWidget);
            commandSetupViewHolder.rightLayout.addView(dirWidget, layoutParams);

            GenericSelectionWidgetView pumpWidget = new GenericSelectionWidgetView(mActivity);
            getPumpWidget(pumpWidget);
            commandSetupViewHolder.rightLayout.addView(pumpWidget, layoutParams);

        } else if (thisUnit.isFieldCommander()) {

            FieldCommander thisFC = (FieldCommander) thisUnit;
            GenericSelectionWidgetView cmdTypeWidget = new GenericSelectionWidgetView(mActivity);
            getCommandTypeWidget(cmdTypeWidget);
            commandSetupViewHolder.rightLayout.addView(cmdTypeWidget, layoutParams);

            if (thisFC.hasStartDir) {
                GenericSelectionWidgetView dir = new GenericSelectionWidgetView(mActivity);
                getDirectionWidget(dir);
                commandSetupViewHolder.rightLayout.addView(dir, layoutParams);
            }

            if (thisFC.hasPressureSensor() && thisFC.w2cp && thisFC.version >= 38) {
                GenericSelectionWidgetView thisWidgetView = new GenericSelectionWidgetView(mActivity);
                getWaitForPressureWidget(thisWidgetView);
                commandSetupViewHolder.rightLayout.addView(thisWidgetView, layoutParams);
            }
        }
    }

    /**
     * Makes the phone-layout widget rows look like one rounded card. The first row rounds its top
     * corners and gets a top margin of 12dp converted to pixels, middle rows are square with no
     * margins, and the button row bound in onBindChildViewHolder closes the card with its own
     * bottom rounding and margin.
     */
    public void setupWidgetCorners(RecyclerView.ViewHolder viewHolder, int position) {

        AgSenseViewHolders.GenericSelectionWidgetViewHolder thisHolder = (AgSenseViewHolders.GenericSelectionWidgetViewHolder) viewHolder;
        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams)thisHolder.containerLayout.getLayoutParams();

        float marginPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, mActivity.getResources().getDisplayMetrics());


        if (position == 0) {
            thisHolder.containerLayout.cornersToRound = RoundedFrameLayout.CornersToRound.Top;
            frameParams.topMargin = (int)marginPadding;
            frameParams.bottomMargin = 0;


        } else if (position == widgetArray.size()) {
            thisHolder.containerLayout.cornersToRound = RoundedFrameLayout.CornersToRound.Bottom;
            frameParams.topMargin = 0;
            frameParams.bottomMargin = (int)marginPadding;

        } else {
            thisHolder.containerLayout.cornersToRound = RoundedFrameLayout.CornersToRound.None;
            frameParams.topMargin = 0;
            frameParams.bottomMargin = 0;
        }

        thisHolder.containerLayout.setLayoutParams(frameParams);

    }

    /**
     * On tablets the holder is the underlined variant. Assigning it to a GroupButtonViewHolder
     * variable compiles only because it is a subclass, which lets the section code below serve
     * both. Tablet headers hide the two extra image buttons and inset the label, action button and
     * underline by 8dp converted to pixels.
     */
    @Override
    public void onBindGroupViewHolder(RecyclerView.ViewHolder groupViewHolder, final int section) {
        // Setup the view for the section ie a header view in this case

        AgSenseViewHolders.GroupButtonViewHolder thisHolder;
        if (mActivity.getResources().getBoolean(R.bool.isTablet)){
            AgSenseViewHolders.GroupUnderlinedButton2ViewHolder thisTabletHolder = (AgSenseViewHolders.GroupUnderlinedButton2ViewHolder) groupViewHolder;
            thisHolder = thisTabletHolder;

            thisTabletHolder.leftImageButton.setVisibility(View.GONE);
            thisTabletHolder.centerImageButton.setVisibility(View.GONE);
            thisTabletHolder.topLayout.setBackgroundColor(Color.WHITE);

            int leftRightPadding = 8;
            int leftRightMargins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftRightPadding, mActivity.getResources().getDisplayMetrics());
            ViewGroup.MarginLayoutParams thisRightMargin = (ViewGroup.MarginLayoutParams) thisTabletHolder.imageButton.getLayoutParams();
            thisRightMargin.rightMargin = leftRightMargins;
            ViewGroup.MarginLayoutParams thisLeftMargin = (ViewGroup.MarginLayoutParams) thisTabletHolder.textLabel.getLayoutParams();
            thisLeftMargin.leftMargin = leftRightMargins;

            ViewGroup.MarginLayoutParams thisBaselineMargins = (ViewGroup.MarginLayoutParams) thisTabletHolder.baselineBarView.getLayoutParams();
            thisBaselineMargins.leftMargin = leftRightMargins;
            thisBaselineMargins.rightMargin = leftRightMargins;


        } else {
            thisHolder = (AgSenseViewHolders.GroupButtonViewHolder) groupViewHolder;
            thisHolder.topLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.light_gray_background));
        }


        // The header button opens the delete-all dialog for its section and is visible only on a
        // command section that has commands. The click listener is attached for every section,
        // including those where the button is hidden.
        if (section == oneTimeCmdsSection){

            thisHolder.textLabel.setText(mActivity.getString(R.string.one_time_command_title));
            if (oneTimeCmds.size() > 0) {
                thisHolder.imageButton.setVisibility(View.VISIBLE);
            } else {
                thisHolder.imageButton.setVisibility(View.GONE);
            }

        } else if (section == recurringCmdsSection){

            thisHolder.textLabel.setText(mActivity.getString(R.string.recurring_command_title));
            if (recurringCmds.size() > 0) {
                thisHolder.imageButton.setVisibility(View.VISIBLE);
            } else {
                thisHolder.imageButton.setVisibility(View.GONE);
            }

        } else if (section == setupCmdsSection) {
            thisHolder.textLabel.setText(mActivity.getString(R.string.setup_commands_title));
            thisHolder.imageButton.setVisibility(View.GONE);

        } else if (section == summarySection) {
            thisHolder.textLabel.setText(R.string.summary_title);
            thisHolder.imageButton.setVisibility(View.GONE);
        }

        thisHolder.imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteAllCmdsAlert(section);
            }
        });
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int section, int position) {

        if (section == oneTimeCmdsSection) {

            if (oneTimeCmds.size() == 0) {

                AgSenseViewHolders.DetailTextViewHolder thisHolder = (AgSenseViewHolders.DetailTextViewHolder) holder;


                thisHolder.textLabel.setText(mActivity.getString(R.string.no_commands_title));
                // The placeholder reuses the two-label row with its detail label emptied and
                // hidden.
                thisHolder.detailTextLabel.setText("");

                thisHolder.detailTextLabel.setVisibility(View.GONE);

            } else {

                AgSenseViewHolders.OneTimeCommandViewHolder thisHolder = (AgSenseViewHolders.OneTimeCommandViewHolder) holder;

                final TimedCommand theCommand = oneTimeCmds.get(position);

                String directionStr = theCommand.startSide.toString(mActivity, thisUnit.unitType);
                Relay thisRelay;
                // The direction label is hidden for stop commands, for NONE, and when the start
                // side's text for this unit type is empty.
                if (theCommand.type == RenraRenApplication.pendingCommandType.PC_STOP_NOW || theCommand.startSide == RenraRenApplication.startSideType.NONE || directionStr.equals("")) {
                    thisHolder.directionLabel.setVisibility(View.GONE);
                } else {
                    thisHolder.directionLabel.setVisibility(View.VISIBLE);
                    thisHolder.directionLabel.setText(directionStr);
                }

                // Start label: the start word for pivot controllers, plus the wait-for-pressure
                // abbreviation for field commanders at version 38 or later whose command waits.
                // Other units show the relay alias and ON, keeping the start word when the relay
                // number isn't found.
                if (theCommand.type == RenraRenApplication.pendingCommandType.PC_START_NOW) {

                    String onLabel = mActivity.getString(R.string.start);
                    if (thisUnit.isPivotController()) {
                        if (thisUnit.isFieldCommander() && thisUnit.version >= 38 && theCommand.waitForPressure) {
                            onLabel += " " + mActivity.getString(R.string.wait_for_pressure_abbreviation);
                        }


                    } else {
                        thisRelay = thisUnit.getRelayByNumber(theCommand.relayNum);
                        if (thisRelay != null) {
                            onLabel =  thisRelay.alias + " " + mActivity.getString(R.string.on).toUpperCase();
                        }
                    }

                    thisHolder.commandLabel.setText(onLabel);
                    thisHolder.backgroundLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.agsense_light_green));

                } else {
                    // Stop label: the stop word for pivot controllers; other units show the relay
                    // alias and OFF, and when the relay isn't found the label is not set at all,
                    // so it keeps whatever the holder showed before.
                    if (thisUnit.isPivotController()){
                        thisHolder.commandLabel.setText(mActivity.getString(R.string.stop));
                    } else {
                        thisRelay = thisUnit.getRelayByNumber(theCommand.relayNum);
                        String offLabel = "";
                        if (thisRelay != null) {
                            offLabel = thisRelay.alias + " " + mActivity.getString(R.string.off).toUpperCase();
                            thisHolder.commandLabel.setText(offLabel);
                        }
                    }
                    thisHolder.backgroundLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.agsense_light_red));
                }

                // The date text follows the command's own frequency, so a one-time command shows
                // its date and time.
                thisHolder.dateLabel.setText(getStrForDate(theCommand.time, theCommand.frequency));

                // calculate the this time in the future from now
                Calendar nowCalendar = Calendar.getInstance(thisUnit.timezone);
                nowCalendar.setTime(new Date());

                Calendar newDateCalendar = Calendar.getInstance(thisUnit.timezone);
                newDateCalendar.setTime(theCommand.time);

                // Example: a command at 10:30 seen at 10:00 gives 1,800,000 ms, which the
                // countdown shows as 00:30:00. A time already past gives a negative value and the
                // countdown shows 00:00:00.
                long millisToNextExecution = newDateCalendar.getTimeInMillis() - nowCalendar.getTimeInMillis();

                startCountDown(thisHolder.countdownLabel, theCommand, millisToNextExecution);

                // position is captured per bind; the dialog methods check it against oneTimeCmds
                // again before using it.
                thisHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (theCommand.type == RenraRenApplication.pendingCommandType.PC_START_NOW) {
                            showDeleteStartAlert(position);
                        } else {
                            showDeleteStopAlert(position);
                        }
                    }
                });

            }

        } else if (section == recurringCmdsSection) {

            if (recurringCmds.size() == 0) {

                AgSenseViewHolders.DetailTextViewHolder thisHolder = (AgSenseViewHolders.DetailTextViewHolder) holder;

                thisHolder.textLabel.setText(mActivity.getString(R.string.no_commands_title));
                thisHolder.detailTextLabel.setText("");

                thisHolder.detailTextLabel.setVisibility(View.GONE);

            } else {

                if (position == 0) {
                    AgSenseViewHolders.RecurringCommandHeaderViewHolder thisHolder = (AgSenseViewHolders.RecurringCommandHeaderViewHolder) holder;

                    if (mActivity.getResources().getBoolean(R.bool.isPortraitTablet) ) {

                        // Fills the day labels in the device locale by formatting a fixed Sunday
                        // and stepping one day at a time, so their order matches the grid's
                        // Sunday-first columns. All labels are reset to gray before today's label
                        // is highlighted below.
                        Calendar weekDate = Calendar.getInstance();
                        weekDate.set(2018, 0, 7, 0, 0, 0); // jan 7, 2018 is a sunday
                        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE", Locale.getDefault());
                        thisHolder.sundayLabel.setText(dateFormat.format(weekDate.getTime()));
                        weekDate.add(Calendar.DAY_OF_YEAR, 1);

                        thisHolder.mondayLabel.setText(dateFormat.format(weekDate.getTime()));
                        weekDate.add(Calendar.DAY_OF_YEAR, 1);

                        thisHolder.tuesdayLabel.setText(dateFormat.format(weekDate.getTime()));
                        weekDate.add(Calendar.DAY_OF_YEAR, 1);

                        thisHolder.wednesdayLabel.setText(dateFormat.format(weekDate.getTime()));
                        weekDate.add(Calendar.DAY_OF_YEAR, 1);

                        thisHolder.thursdayLabel.setText(dateFormat.format(weekDate.getTime()));
                        weekDate.add(Calendar.DAY_OF_YEAR, 1);

                        thisHolder.fridayLabel.setText(dateFormat.format(weekDate.getTime()));
                        weekDate.add(Calendar.DAY_OF_YEAR, 1);

                        thisHolder.saturdayLabel.setText(dateFormat.format(weekDate.getTime()));
                        weekDate.add(Calendar.DAY_OF_YEAR, 1);


                        thisHolder.sundayLabel.setBackgroundColor(mActivity.getResources().getColor(R.color.widget_background_gray));
                        thisHolder.mondayLabel.setBackgroundColor(mActivity.getResources().getColor(R.color.widget_background_gray));
                        thisHolder.tuesdayLabel.setBackgroundColor(mActivity.getResources().getColor(R.color.widget_background_gray));
                        thisHolder.wednesdayLabel.setBackgroundColor(mActivity.getResources().getColor(R.color.widget_background_gray));
                        thisHolder.thursdayLabel.setBackgroundColor(mActivity.getResources().getColor(R.color.widget_background_gray));
                        thisHolder.fridayLabel.setBackgroundColor(mActivity.getResources().getColor(R.color.widget_background_gray));
                        thisHolder.saturdayLabel.setBackgroundColor(mActivity.getResources().getColor(R.color.widget_background_gray));


                    }

                    // determine the current day of the week
                    Calendar nowCalendar = Calendar.getInstance(thisUnit.timezone);
                    nowCalendar.setTime(new Date());

                    // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, matching the
                    // grid columns. Sunday's label is the starting choice and values 2 to 7
                    // replace it. Today is computed in the unit's timezone, not the device's.
                    int currentDay = nowCalendar.get(Calendar.DAY_OF_WEEK);
                    TextView thisLabel = thisHolder.sundayLabel;
                    RoundedFrameLayout roundedLayout = thisHolder.sundayLayout;

                    if (currentDay == 2) {
                        thisLabel = thisHolder.mondayLabel;
                        roundedLayout = thisHolder.mondayLayout;
                    }
                    if (currentDay == 3) {
                        thisLabel = thisHolder.tuesdayLabel;
                        roundedLayout = thisHolder.tuesdayLayout;
                    }
                    if (currentDay == 4) {
                        thisLabel = thisHolder.wednesdayLabel;
                        roundedLayout = thisHolder.wednesdayLayout;
                    }
                    if (currentDay == 5) {
                        thisLabel = thisHolder.thursdayLabel;
                        roundedLayout = thisHolder.thursdayLayout;
                    }
                    if (currentDay == 6) {
                        thisLabel = thisHolder.fridayLabel;
                        roundedLayout = thisHolder.fridayLayout;
                    }
                    if (currentDay == 7) {
                        thisLabel = thisHolder.saturdayLabel;
                        roundedLayout = thisHolder.saturdayLayout;
                    }

                    thisLabel.setTextColor(Color.WHITE);
                    thisLabel.setBackgroundColor(mActivity.getResources().getColor(R.color.agsense_green));

                    // The rounded background for today's column is set only outside portrait
                    // tablets.
                    if (!mActivity.getResources().getBoolean(R.bool.isPortraitTablet)) {
                        roundedLayout.cornerRadius = 19.0F;
                    }


                } else {

                    AgSenseViewHolders.RecurringCommandViewHolder thisHolder = (AgSenseViewHolders.RecurringCommandViewHolder) holder;

                    // Row n of the grid is recurringCmdArray[n-1] because child 0 is the header.
                    // The list is raw, so each cell is cast back to Integer. Indices 0 to 6 are
                    // Sunday to Saturday, and each cell's id, 0 for an empty slot, is looked up on
                    // the unit before display.
                    final ArrayList thisArray = recurringCmdArray.get(position - 1);

                    thisHolder.sundayView.setViewFromTimedCommand(thisUnit.getTimedCommandById((Integer) thisArray.get(0)), thisUnit);
                    thisHolder.mondayView.setViewFromTimedCommand(thisUnit.getTimedCommandById((Integer) thisArray.get(1)), thisUnit);
                    thisHolder.tuesdayView.setViewFromTimedCommand(thisUnit.getTimedCommandById((Integer) thisArray.get(2)), thisUnit);
                    thisHolder.wednesdayView.setViewFromTimedCommand(thisUnit.getTimedCommandById((Integer) thisArray.get(3)), thisUnit);
                    thisHolder.thursdayView.setViewFromTimedCommand(thisUnit.getTimedCommandById((Integer) thisArray.get(4)), thisUnit);
                    thisHolder.fridayView.setViewFromTimedCommand(thisUnit.getTimedCommandById((Integer) thisArray.get(5)), thisUnit);
                    thisHolder.saturdayView.setViewFromTimedCommand(thisUnit.getTimedCommandById((Integer) thisArray.get(6)), thisUnit);

                    // Cells get tap listeners only when the unit type isn't the tracker SP type.
                    // Each listener passes its cell's id and the weekday of its column to
                    // showModifyDeleteCmdAlert.
                    if (thisUnit.unitType != RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE) {
                        thisHolder.sundayView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showModifyDeleteCmdAlert((Integer) thisArray.get(0), RenraRenApplication.weekdays.WEEKDAY_SUNDAY);
                            }
                        });

                        thisHolder.mondayView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showModifyDeleteCmdAlert((Integer) thisArray.get(1), RenraRenApplication.weekdays.WEEKDAY_MONDAY);
                            }
                        });

                        thisHolder.tuesdayView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showModifyDeleteCmdAlert((Integer) thisArray.get(2), RenraRenApplication.weekdays.WEEKDAY_TUESDAY);
                            }
                        });

                        thisHolder.wednesdayView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showModifyDeleteCmdAlert((Integer) thisArray.get(3), RenraRenApplication.weekdays.WEEKDAY_WEDNESDAY);
                            }
                        });

                        thisHolder.thursdayView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showModifyDeleteCmdAlert((Integer) thisArray.get(4), RenraRenApplication.weekdays.WEEKDAY_THURSDAY);
                            }
                        });

                        thisHolder.fridayView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showModifyDeleteCmdAlert((Integer) thisArray.get(5), RenraRenApplication.weekdays.WEEKDAY_FRIDAY);
                            }
                        });

                        thisHolder.saturdayView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showModifyDeleteCmdAlert((Integer) thisArray.get(6), RenraRenApplication.weekdays.WEEKDAY_SATURDAY);
                            }
                        });
                    }
                }
            }

        } else if (section == setupCmdsSection) {

            // The last child is the send button. Its row rounds its bottom corners and adds a 12dp
            // bottom margin, closing the card that setupWidgetCorners opens at the first widget
            // row.
            if (position >= getChildrenCount(setupCmdsSection) - 1) {
                AgSenseViewHolders.CenteredButtonViewHolder thisHolder = (AgSenseViewHolders.CenteredButtonViewHolder) holder;

                if (selectedFrequency == RenraRenApplication.commandFrequency.FREQUENCY_NOW){
                    thisHolder.centerButton.setText(mActivity.getString(R.string.send_command_title));

                } else {
                    thisHolder.centerButton.setText(mActivity.getString(R.string.schedule_command_title));
                }

                float marginPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, mActivity.getResources().getDisplayMetrics());

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)thisHolder.containerLayout.getLayoutParams();
                thisHolder.containerLayout.cornersToRound = RoundedFrameLayout.CornersToRound.Bottom;
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = (int)marginPadding;
                thisHolder.containerLayout.setLayoutParams(layoutParams);


                thisHolder.centerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        scheduleCommandBtnPress();
                    }

                });


            } else {

                // Portrait tablets bind every widget into the single container row; phones bind
                // one widget per row, taking the widget code from widgetArray at the same
                // position.
                if (mActivity.getResources().getBoolean(R.bool.isPortraitTablet) ){

                    getWidgetViewsForContainer( (AgSenseViewHolders.CommandSetupViewHolder) holder);

                } else {

                    AgSenseViewHolders.GenericSelectionWidgetViewHolder thisHolder = (AgSenseViewHolders.GenericSelectionWidgetViewHolder) holder;

                    // setup the split styles
                    setupWidgetCorners(holder, position);

                    // The case labels are the values of the *_WIDGET constants; an unknown code
                    // falls back to the command-type widget.
                    int widgetNum = widgetArray.get(position);

                    switch (widgetNum) {

                        case 0:
                            getRelayWidget(thisHolder.widgetView);
                            break;
                        case 1:
                            getCommandTypeWidget(thisHolder.widgetView);
                            break;
                        case 2:
                            getCommandFrequencyWidget(thisHolder.widgetView);
                            break;
                        case 3:
                            getDayFrequencyWidget(thisHolder.widgetView);
                            break;
                        case 4:
                            getDirectionWidget(thisHolder.widgetView);
                            break;
                        case 5:
                            getDirectionPumpWidget(thisHolder.widgetView);
                            break;
                        case 6:
                            getPumpWidget(thisHolder.widgetView);
                            break;
                        case 7:
                            getWaitForPressureWidget(thisHolder.widgetView);
                            break;
                        case 8:
                            getTimeWidget(thisHolder.widgetView);
                            break;
                        default:
                            getCommandTypeWidget(thisHolder.widgetView);
                            break;
                    }

                }
            }
        }
    }
}
