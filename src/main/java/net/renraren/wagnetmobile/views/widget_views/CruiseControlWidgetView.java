/*
 * Shows a CommanderVP unit's cruise control run (start and end date and angle, and percent) and
 * lets the user toggle cruise control and edit its hours. setupView casts tempUnit and thisUnit
 * into tempCommanderVP and thisCommanderVP. It displays the temp values and marks where they
 * differ from the unit's, and the actions rely on those fields being set. Edits flow from the
 * hours field or the switch into tempCommanderVP. updateCommands then adds or removes cruise on,
 * off and hours commands in pendingCommandAdapter by comparing the two units, and setupView or
 * initView redraws. Whether the controls respond depends on command availability, or on control,
 * power and status.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.GlanceActivity;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.utilities.GenericTextWatcher;

public class CruiseControlWidgetView extends WidgetView {

    public TextView titleLabel;
    public EditText textField1;
    public CommanderVP thisCommanderVP;
    public CommanderVP tempCommanderVP;

    /**
     * Latest text of the hours field, kept by the text watcher so the Done action can parse what
     * was typed.
     */
    private String resString = "";

    public Button switchButton1;

    public TextView startAngleLabel;
    public TextView cruiseStartLabel;
    public TextView endAngleLabel;
    public TextView endDateLabel;
    public TextView percentLabel;
    public TextView warningLabel;

    public CruiseControlWidgetView(Context context) {
        super(context);
    }

    public CruiseControlWidgetView (Context context, AttributeSet atts) {
        super (context, atts);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);

        layoutResourceID = R.layout.view_cruise_control_widget;

        if (layoutResourceID != -1) {
            // initView is called again from switchButton1Action, so inflation and listener setup
            // happen only on the first call and later calls just rerun setupView. Without this
            // guard, the layout and another text watcher would be added a second time.
            if (titleLabel == null) {
                View thisView = View.inflate(context, layoutResourceID, this);

                titleLabel = (TextView) thisView.findViewById(R.id.title_label);
                textField1 = (EditText) thisView.findViewById(R.id.text_field_1);

                textField1.addTextChangedListener(new GenericTextWatcher(textField1, (resText, resView) -> {

                        resString = resText.toString();
                }));

                // Only the Done action processes the text. Returning false leaves the event
                // unconsumed, so the default editor action handling still runs.
                textField1.setOnEditorActionListener((v, actionId, event) -> {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            processTextField(textField1, resString);
                        }
                        return false;
                });

                switchButton1 = (Button) thisView.findViewById(R.id.switch_button_1);

                cruiseStartLabel = (TextView) thisView.findViewById(R.id.cruise_start_label);
                startAngleLabel = (TextView) thisView.findViewById(R.id.start_angle_label);

                endAngleLabel = (TextView) thisView.findViewById(R.id.end_angle_label);
                endDateLabel = (TextView) thisView.findViewById(R.id.cruise_end_label);

                percentLabel = (TextView) thisView.findViewById(R.id.cruise_percent_label);
                warningLabel = (TextView) thisView.findViewById(R.id.warning_label);
            }

            setupView();
        }
    }

    /**
     * Parses the hours with the default locale's NumberFormat, which reads the leading number of
     * the string. It only acts when the value formatted to one decimal differs from the stored
     * one. For example, typing 12.04 with 12.0 stored gives "12.0" both times, so nothing changes;
     * typing -3 stores 0. Text with no leading number throws ParseException, which is ignored.
     */
    public void processTextField (EditText thisTextField, String resString) {
        if (thisTextField == textField1) {
            try {
                NumberFormat defaultFormat = NumberFormat.getInstance();
                Number editTextHours = defaultFormat.parse(resString);
                double parsedHours = editTextHours.doubleValue();

                // format and compare the results before actually changing the value in the object

                DecimalFormat df = new DecimalFormat("#,##0.0");

                String formattedEditValue = df.format(parsedHours);
                String formattedHours = df.format(tempCommanderVP.cruiseControlHours);
                if (!formattedEditValue.equals(formattedHours)) {
                    double fixedHours = Math.max(0, parsedHours);
                    tempCommanderVP.cruiseControlHours = fixedHours;

                    // Commands follow tempCommanderVP's active flag, so with cruise switched off
                    // in tempCommanderVP this edit queues no hours command.
                    updateCommands(tempCommanderVP.cruiseControlActive);
                    setupView();
                }
            }
            catch (ParseException exc) {
                // Hours field did not contain a number
            }
        }
    }

    /**
     * Rereads both units on every call, so changes to thisUnit or tempUnit show at the next
     * redraw. Dates are formatted in thisUnit's timezone, and a null start or end date shows "--".
     */
    public void setupView() {

        thisCommanderVP = (CommanderVP) thisUnit;
        tempCommanderVP = (CommanderVP) tempUnit;

        titleLabel.setText(mContext.getString(R.string.cruise_control_title));

        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d, h:mm a", Locale.getDefault());
        dateFormat.setTimeZone(thisUnit.timezone);

        // Both formats group thousands. twoPlaces keeps one decimal, so 1234.56 shows as 1,234.6,
        // and whole rounds 99.6 to 100.
        DecimalFormat whole = new DecimalFormat("#,##0");
        DecimalFormat twoPlaces = new DecimalFormat("#,##0.0");

        if (tempCommanderVP.cruiseControlStartDate != null) {
            cruiseStartLabel.setText(dateFormat.format(tempCommanderVP.cruiseControlStartDate));
        }
        else {
            cruiseStartLabel.setText("--");
        }
        startAngleLabel.setText(twoPlaces.format(tempCommanderVP.cruiseControlStartAngle) + "°");

        endAngleLabel.setText(twoPlaces.format(tempCommanderVP.cruiseControlEndAngle) + "°");
        if (tempCommanderVP.cruiseControlEndDate != null) {
            endDateLabel.setText(dateFormat.format(tempCommanderVP.cruiseControlEndDate));
        }
        else {
            endDateLabel.setText("--");
        }

        percentLabel.setText(whole.format(tempCommanderVP.cruiseControlPercent) + "%");

        warningLabel.setText(R.string.cruise_control_warning_message);

        // The warning is hidden only when the unit's status is FWD, REV or ON.
        if (thisUnit.status == RenraRenApplication.pivotStatus.FWD ||
                thisUnit.status == RenraRenApplication.pivotStatus.REV ||
                thisUnit.status == RenraRenApplication.pivotStatus.ON) {

           warningLabel.setVisibility(GONE);
        }
        else {
            warningLabel.setVisibility(VISIBLE);
        }

        textField1.setText(twoPlaces.format(tempCommanderVP.cruiseControlHours));

        // Mark the field when its value differs from the unit's while cruise is active

        int textField1Active = 0;
        // The field is marked only when tempCommanderVP's hours differ exactly from
        // thisCommanderVP's and cruise is on in tempCommanderVP.
        if ((tempCommanderVP.cruiseControlHours != thisCommanderVP.cruiseControlHours) && tempCommanderVP.cruiseControlActive) {
            textField1Active = 1;
        }

        setTextFieldState(textField1, textField1Active);

        // set the state of the switch buttons
        int state1 = 0;

        // state1 encodes the pair (temp active, unit active): off/off gives 1, off/on gives 3,
        // on/on gives 0, and on/off gives 2. So 2 and 3 mark a toggle that differs from the unit.
        if (!tempCommanderVP.cruiseControlActive) {
            if (!thisCommanderVP.cruiseControlActive) {
                state1 = 1;
            }
            else {
                state1 = 3;
            }
        }
        else if (thisCommanderVP.cruiseControlActive) {
            state1 = 0;
        }
        else {
            state1 = 2;
        }

        setSwitchButtonState(switchButton1, state1);

        // Grey out the field if the cruise switch is off

        if (!tempCommanderVP.cruiseControlActive) {
            setViewOpacity(textField1, 0.5f);
            textField1.setEnabled(false);
        }


        // ensure the user is in control before you let them change the value

        // Check the state of the view controls (textfields and switches)

        boolean hasConfigCmd = false;

        // Newer units need the cruise control command to be available. Older units need
        // allowsControl, power not off and a status other than IDLE.
        if (((RenraRenApplication) mContext.getApplicationContext()).useNewAPI(thisUnit.unitType, -1)) {
            // Use new logic for checking for the cruise control command
            hasConfigCmd = thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kCruiseControlCmdAbility), null);
        }
        else {
            // Use old logic for checking if the cruise enable/disable command should be available
            hasConfigCmd = thisUnit.allowsControl();

            if (thisUnit.power == RenraRenApplication.powerStatus.POWER_OFF) {
                hasConfigCmd = false;
            }

            if (thisUnit.status == RenraRenApplication.pivotStatus.IDLE) {
                hasConfigCmd = false;
            }
        }

        // This block runs after the grey-out above and sets the field's opacity and enabled state
        // again from hasConfigCmd.
        if (hasConfigCmd) {

            setViewOpacity(textField1, 1);
            setViewOpacity(switchButton1, 1);

            textField1.setEnabled(true);
            switchButton1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchButton1Action();
                }
            });

        }
        else {
            setViewOpacity(textField1, 0.5f);
            setViewOpacity(switchButton1, 0.5f);

            textField1.setEnabled(false);
            switchButton1.setOnClickListener(null);
        }

    }

    /**
     * Toggles cruise control in tempCommanderVP. When turning on, the hours are parsed from the
     * field's current text rather than from resString, clamped at 0, and stored so the hours
     * command carries them. Unparsable text leaves the stored hours. initView then reruns
     * setupView, and the titleLabel guard prevents a second inflation.
     */
    public void switchButton1Action () {

        clearTextFieldFocus();

        tempCommanderVP.cruiseControlActive = !tempCommanderVP.cruiseControlActive;

        if (tempCommanderVP.cruiseControlActive) {

            // get the value for tempCommanderVP.cruiseControlHours from the text field
            // also, this updates the value of tempCommanderVP.cruiseControlHours so the correct value gets sent

            try {
                NumberFormat defaultFormat = NumberFormat.getInstance();
                Number editTextHours = defaultFormat.parse(textField1.getText().toString());
                double parsedHours = editTextHours.doubleValue();

                tempCommanderVP.cruiseControlHours = Math.max(0, parsedHours);
                updateCommands(true);

                initView(mContext);
            }
            catch (ParseException exc) {
                // Hours field did not contain a number, so the stored hours are sent
                updateCommands(true);
                initView(mContext);
            }
        }
        else {
            updateCommands(false);
            initView(mContext);
        }
    }
    
    /**
     * Needs thisCommanderVP and tempCommanderVP, which setupView sets. If no adapter was provided,
     * it is fetched from the GlanceActivity's device fragment, so thisActivity must then be a
     * GlanceActivity. The hours command carries tempCommanderVP's current hours.
     */
    public void updateCommands (boolean isEnabled) {

        if (pendingCommandAdapter == null) {
            pendingCommandAdapter = ((GlanceActivity) thisActivity).deviceFragment.pendingCommandAdapter;
        }

        HashMap<String, Object> cruiseButtonCommandOn = new HashMap<>();
        cruiseButtonCommandOn.put("commandType", RenraRenApplication.pendingCommandType.PC_CRUISE_CONTROL_ON);

        HashMap<String, Object> cruiseButtonCommandOff = new HashMap<>();
        cruiseButtonCommandOff.put("commandType",  RenraRenApplication.pendingCommandType.PC_CRUISE_CONTROL_OFF);

        HashMap<String, Object> cruiseHoursCommand = new HashMap<>();
        cruiseHoursCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_CRUISE_CONTROL_HOURS);
        cruiseHoursCommand.put("hours", tempCommanderVP.cruiseControlHours);

        // Example: with the unit off, switching on with 8 hours makes the states differ, so on and
        // hours are queued and any off command is removed. Switching back off then finds the
        // active flags equal again and removes all three.
        if (isEnabled) {

            if ((thisCommanderVP.cruiseControlActive == tempCommanderVP.cruiseControlActive) &&
                    (thisCommanderVP.cruiseControlHours == tempCommanderVP.cruiseControlHours)) {

                // no need to send out new  commands, remove any that exist already in queue

                pendingCommandAdapter.removeCmdIfExists(cruiseButtonCommandOn);
                pendingCommandAdapter.removeCmdIfExists(cruiseHoursCommand);
                pendingCommandAdapter.removeCmdIfExists(cruiseButtonCommandOff);


            }
            else {

                // there's a difference between the old value and new value, go ahead and send

                pendingCommandAdapter.pendingCommandAdded(cruiseButtonCommandOn);
                pendingCommandAdapter.pendingCommandAdded(cruiseHoursCommand);
                pendingCommandAdapter.removeCmdIfExists(cruiseButtonCommandOff); // make sure the "off command isn't in the queue
            }

        }
        else {
            // Turning off while the unit reports cruise on queues off and drops on and hours. When
            // the unit is already off, nothing is left to send, so all three are removed.
            if (thisCommanderVP.cruiseControlActive != tempCommanderVP.cruiseControlActive) {
                // send off command, mark cruise as inactive
                pendingCommandAdapter.pendingCommandAdded(cruiseButtonCommandOff);

                pendingCommandAdapter.removeCmdIfExists(cruiseButtonCommandOn);
                pendingCommandAdapter.removeCmdIfExists(cruiseHoursCommand);
            }
            else {
                pendingCommandAdapter.removeCmdIfExists(cruiseButtonCommandOn);
                pendingCommandAdapter.removeCmdIfExists(cruiseHoursCommand);
                pendingCommandAdapter.removeCmdIfExists(cruiseButtonCommandOff);
            }
        }

        pendingCommandAdapter.notifyDataSetChanged();
    }

    public void clearTextFieldFocus () {

        if (textField1.hasFocus()) {
            textField1.clearFocus();
            textField1.requestFocus();
        }
    }
}
