/*
 * Lets the user pick a pump system mode (automatic, manual set point or manual speed) and edit a
 * pressure set point, then queues the resulting changes as pending commands. Two controllers are
 * held side by side: thisValleyPumpController describes the pump as it is and which command keys
 * it offers, while tempValleyPumpController collects the user's edits. Button taps and the text
 * field write into the temp controller, then one of the three updateCommandFor methods adds or
 * removes command maps in the shared PendingCommandAdapter. setupView redraws buttons and field by
 * comparing the two controllers, so both controllers and the adapter must be set before initView
 * or setupView runs.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.PendingCommandAdapter;
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.utilities.GenericTextWatcher;

/**
 * <p>This view displays options for setting various system modes as well as (optionally) a pressure
 * or speed set point.</p>
 */
public class SystemModeWidgetView extends WidgetView {

    public TextView titleLabel;
    public Button selection1Button;
    public Button selection2Button;
    public Button selection3Button;
    public EditText textField1;
    /**
     * Latest text of textField1, refreshed on every edit by the text watcher and handed to
     * processTextField when the keyboard's Done action fires.
     */
    private String resString = "";
    private LinearLayout textField1Layout = null;
    public TextView textField1Label;
    public TextView textField1TitleLabel;
    /**
     * Live pump state; used to decide which options exist and whether an edit differs from what
     * the pump already has.
     */
    public ValleyPumpController thisValleyPumpController;
    /**
     * Edited copy that the buttons and text field change; pending commands are built from its
     * values.
     */
    public ValleyPumpController tempValleyPumpController;

    public SystemModeWidgetView(Context context) {
        super(context);
    }

    public SystemModeWidgetView(Context context, AttributeSet params) {
        super(context, params);
    }

    /**
     * Stores the live controller, the edited controller and the shared pending-command list, then
     * inflates and fills the view, which reads all three.
     */
    public void setUnitandTempUnit(ValleyPumpController unit1, ValleyPumpController tempUnit, PendingCommandAdapter adapter) {
        this.thisValleyPumpController = unit1;
        this.tempValleyPumpController = tempUnit;
        this.pendingCommandAdapter = adapter;
        this.initView(mContext);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        boolean hasManualSpeedOption = false;
        boolean hasManualOption = false;
        boolean hasAutomaticOption;

        layoutResourceID = R.layout.view_system_mode_widget;

        if (layoutResourceID != -1) {
            View wrapper = inflate(context, layoutResourceID, this);
            titleLabel = wrapper.findViewById(R.id.title_label);
            selection1Button = wrapper.findViewById(R.id.selection_1_button);
            selection2Button = wrapper.findViewById(R.id.selection_2_button);
            selection3Button = wrapper.findViewById(R.id.selection_3_button);

            textField1 = wrapper.findViewById(R.id.text_field_1);
            textField1Layout = wrapper.findViewById(R.id.text_field_1_layout);
            // Keeps resString in step with each keystroke so the Done handler sees the whole
            // entry.
            textField1.addTextChangedListener(new GenericTextWatcher(textField1, (thisText, textView) -> resString = thisText.toString()));

            // Returning false leaves the action unconsumed, so the keyboard still performs its
            // default Done handling after the value is processed.
            textField1.setOnEditorActionListener((textView, actionId, event) -> {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    processTextField(textField1, resString);
                }

                return false;
            });

            textField1Label = wrapper.findViewById(R.id.text_field_1_label);
            textField1TitleLabel = wrapper.findViewById(R.id.text_field_1_title_label);

            // Button visibility follows the options the pump lists under kSysModeOptions: manual
            // speed shows button 3, manual set point or plain manual shows button 2, automatic
            // shows button 1. Visibility is set only here; setupView changes only opacity and
            // click listeners.
            hasManualSpeedOption = thisValleyPumpController.hasCommandForKey(mContext.getString(R.string.kSysModeOptions), mContext.getString(R.string.kManualSpeed));
            hasManualOption = thisValleyPumpController.hasCommandForKey(mContext.getString(R.string.kSysModeOptions), mContext.getString(R.string.kManualSetPoint)) || thisValleyPumpController.hasCommandForKey(mContext.getString(R.string.kSysModeOptions), mContext.getString(R.string.kManual));
            hasAutomaticOption = thisValleyPumpController.hasCommandForKey(mContext.getString(R.string.kSysModeOptions), mContext.getString(R.string.kAutomatic));

            if (hasManualSpeedOption) {
                selection3Button.setVisibility(View.VISIBLE);
            } else {
                selection3Button.setVisibility(View.GONE);
            }

            if (hasManualOption) {
                selection2Button.setVisibility(View.VISIBLE);
            } else {
                selection2Button.setVisibility(View.GONE);
            }

            if (hasAutomaticOption) {
                selection1Button.setVisibility(View.VISIBLE);
            } else {
                selection1Button.setVisibility(View.GONE);
            }

            setupView();
        }

    }

    /**
     * Parses with the device locale's NumberFormat, so in a US locale "1,234.5" becomes 1234.5.
     * NumberFormat parses a leading number and ignores trailing text, so "45psi" reads as 45. Text
     * with no leading number throws ParseException and the method returns with nothing changed.
     */
    public void processTextField(EditText thisField, String resString) {
        if (thisField == this.textField1) {
            double newValue;
            double oldValue;
            DecimalFormat displayDecimal = new DecimalFormat("#,##0.0");

            Number newN = null;
            try {
                NumberFormat nf = NumberFormat.getInstance();
                newN = nf.parse(resString);

                newValue = newN.doubleValue();
            } catch (ParseException e) {
                return;
            }

            // The old set point is converted to the same unit system as the displayed value so the
            // two compare like for like.
            oldValue = RenraRenApplication.convertPressureForCurrentUnitSystem(this.tempValleyPumpController.setPointPressure, this.tempValleyPumpController.shouldDisplayMetricUnits());

            // Both values are compared after rounding to one decimal, so typing 45.04 over a shown
            // 45.0 formats both as "45.0" and is ignored. Negative input is clamped to 0 only
            // after this check.
            if (!displayDecimal.format(newValue).equals(displayDecimal.format(oldValue))) {
                newValue = Math.max(0, newValue);
                // The edited mode decides where the number goes: manual local stores it as a speed
                // and queues a speed command, automatic and every other mode store it as pressure
                // and queue the matching pressure commands.
                if (this.tempValleyPumpController.systemMode == RenraRenApplication.pumpSystemMode.PUMP_MODE_MANUAL_LOCAL) {
                    this.tempValleyPumpController.setPointSpeed = newValue;
                    this.updateCommandForManualSpeed();
                } else if (this.tempValleyPumpController.systemMode == RenraRenApplication.pumpSystemMode.PUMP_MODE_AUTOMATIC) {
                    this.tempValleyPumpController.setSetPointPressure(newValue);
                    this.updateCommandForAutomaticPressure();

                } else {
                    this.tempValleyPumpController.setSetPointPressure(newValue);
                    this.updateCommandForManualPressure();
                }

                // Redraws so button states and the field reflect the new pending value.
                setupView();
            }
        }
    }

    /**
     * Each selection state is 0 for an unselected button, 1 when the edited mode matches the
     * pump's current mode, and 2 when it differs, so a chosen but unsent mode can be drawn
     * differently. For example, pump in manual with the edit set to automatic gives button 1 state
     * 2 and the others 0.
     */
    public void setupView() {
        boolean hasAutomaticOption;
        int selection1State = 0;
        int selection2State = 0;
        int selection3State = 0;
        int textField1State = 0;
        DecimalFormat displayDecimal = new DecimalFormat("#,##0.0");
        double tempValue;


        this.titleLabel.setText(R.string.system_mode_title);

        this.selection1Button.setText(RenraRenApplication.pumpSystemMode.PUMP_MODE_AUTOMATIC.toString(mContext));
        this.selection2Button.setText(RenraRenApplication.pumpSystemMode.PUMP_MODE_MANUAL.toString(mContext));
        this.selection3Button.setText(RenraRenApplication.pumpSystemMode.PUMP_MODE_MANUAL_LOCAL.toString(mContext));

        if (this.tempValleyPumpController.systemMode == RenraRenApplication.pumpSystemMode.PUMP_MODE_AUTOMATIC) {
            if (this.thisValleyPumpController.systemMode == this.tempValleyPumpController.systemMode) {
                selection1State = 1;
            } else {
                selection1State = 2;
            }
        } else if (this.tempValleyPumpController.systemMode == RenraRenApplication.pumpSystemMode.PUMP_MODE_MANUAL) {
            if (this.thisValleyPumpController.systemMode == this.tempValleyPumpController.systemMode) {
                selection2State = 1;
            } else {
                selection2State = 2;
            }
        } else {
            if (this.thisValleyPumpController.systemMode == this.tempValleyPumpController.systemMode) {
                selection3State = 1;
            } else {
                selection3State = 2;
            }
        }

        setSelectionButtonState(selection1Button, selection1State);
        setSelectionButtonState(selection2Button, selection2State);
        setSelectionButtonState(selection3Button, selection3State);

        // The unit label follows the live controller's metric setting, while the value below is
        // converted using the edited controller's setting.
        if (this.thisValleyPumpController.shouldDisplayMetricUnits()) {
            this.textField1Label.setText(RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(mContext));
        } else {
            this.textField1Label.setText(RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(mContext));
        }
        this.textField1TitleLabel.setText(R.string.set_point_title);

        tempValue = RenraRenApplication.convertPressureForCurrentUnitSystem(this.tempValleyPumpController.setPointPressure, this.tempValleyPumpController.shouldDisplayMetricUnits());
        this.textField1.setText(displayDecimal.format(tempValue));

        // Field state 1 marks a set point that differs from the live one; the comparison is exact
        // equality on the stored, unconverted doubles.
        if (this.tempValleyPumpController.setPointPressure == this.thisValleyPumpController.setPointPressure) {
            textField1State = 0;
        } else {
            textField1State = 1;
        }

        setTextFieldState(this.textField1, textField1State);

        // Enhanced and pro pumps show the field whenever kPCSetPointPressure is listed and enable
        // it only when that command is currently available; other pumps show it only while the
        // edited mode is manual.
        if (this.thisValleyPumpController.isEnhanced() || this.thisValleyPumpController.isPro()) {
            if (this.thisValleyPumpController.hasCommandForKey(mContext.getString(R.string.kPCSetPointPressure), null)) {
                if (this.thisValleyPumpController.hasAvailableCommandForKey(mContext.getString(R.string.kPCSetPointPressure), null)) {
                    this.textField1.setEnabled(true);
                    setViewOpacity(this.textField1, 1);
                } else {
                    this.textField1.setEnabled(false);
                    setViewOpacity(this.textField1, 0.5f);
                }

                this.textField1Layout.setVisibility(View.VISIBLE);

            } else {
                this.textField1Layout.setVisibility(View.GONE);
            }
        } else {
            if (this.tempValleyPumpController.systemMode == RenraRenApplication.pumpSystemMode.PUMP_MODE_MANUAL) {
                this.textField1.setEnabled(true);
                setViewOpacity(this.textField1, 1);
                this.textField1Layout.setVisibility(View.VISIBLE);

            } else {
                setViewOpacity(textField1, (float) 0.5);
                this.textField1Layout.setVisibility(View.GONE);
                this.textField1.setEnabled(false);
            }
        }

        // Without kSystemModeCmdAbility available, all three buttons and the field are dimmed and
        // made inert, overriding any enabling done above.
        hasAutomaticOption = this.thisValleyPumpController.hasAvailableCommandForKey(mContext.getString(R.string.kSystemModeCmdAbility), null);

        if (!hasAutomaticOption) {
            setViewOpacity(this.selection1Button, 0.5f);
            setViewOpacity(this.selection2Button, 0.5f);
            setViewOpacity(this.selection3Button, 0.5f);
            setViewOpacity(this.textField1, 0.5f);
            this.selection1Button.setOnClickListener(null);
            this.selection2Button.setOnClickListener(null);
            this.selection3Button.setOnClickListener(null);
            this.textField1.setEnabled(false);
        } else {
            // Each mode button is clickable only when its option is currently available, not
            // merely listed; listed but unavailable options stay visible at half opacity.
            if (this.thisValleyPumpController.hasAvailableCommandForKey(mContext.getString(R.string.kSysModeOptions), mContext.getString(R.string.kAutomatic))) {
                setViewOpacity(this.selection1Button, 1);
                this.selection1Button.setOnClickListener(v -> selection1ButtonAction());
            } else {
                setViewOpacity(this.selection1Button, 0.5f);
                this.selection1Button.setOnClickListener(null);
            }

            if (this.thisValleyPumpController.hasAvailableCommandForKey(mContext.getString(R.string.kSysModeOptions), mContext.getString(R.string.kManualSetPoint)) || this.thisValleyPumpController.hasAvailableCommandForKey(mContext.getString(R.string.kSysModeOptions), mContext.getString(R.string.kManual))) {
                setViewOpacity(this.selection2Button, 1);
                this.selection2Button.setOnClickListener(v -> selection2ButtonAction());
            } else {
                setViewOpacity(this.selection2Button, 0.5f);
                this.selection2Button.setOnClickListener(null);
            }

            // Button 3 is dimmed and left without a click listener in this branch as well as in
            // the one above.
            setViewOpacity(this.selection3Button, 0.5f);
            this.selection3Button.setOnClickListener(null);
        }
    }

    /**
     * Each selection action sets the edited mode, rebuilds the matching pending commands, then
     * redraws.
     */
    public void selection1ButtonAction() {
        this.tempValleyPumpController.systemMode = RenraRenApplication.pumpSystemMode.PUMP_MODE_AUTOMATIC;
        this.updateCommandForAutomaticPressure();
        setupView();
    }

    public void selection2ButtonAction() {
        this.tempValleyPumpController.systemMode = RenraRenApplication.pumpSystemMode.PUMP_MODE_MANUAL;
        this.updateCommandForManualPressure();
        setupView();
    }

    public void selection3ButtonAction() {
        this.tempValleyPumpController.systemMode = RenraRenApplication.pumpSystemMode.PUMP_MODE_MANUAL_LOCAL;
        this.updateCommandForManualSpeed();
        setupView();
    }


    /**
     * Queues a switch to automatic. If the pump is not yet automatic, it adds the automatic-mode
     * command and, on enhanced or pro pumps listing kPCSetPointPressure, the pressure command. If
     * the pump is already automatic, the pressure command is added only when the edited set point
     * differs; otherwise both are removed. Manual-mode and speed commands are always removed.
     * Example: an enhanced pump in manual plus a tap on automatic adds PC_SYSTEM_MODE_AUTOMATIC
     * and PC_SET_POINT_PRESSURE and removes PC_SYSTEM_MODE_MANUAL and PC_SET_POINT_SPEED.
     */
    private void updateCommandForAutomaticPressure() {
        double tempSetPressure;
        HashMap<String, Object> curCmd = new HashMap<>();
        HashMap<String, Object> curCmd2 = new HashMap<>();
        HashMap<String, Object> curCmd3 = new HashMap<>();
        HashMap<String, Object> curCmd4 = new HashMap<>();
        curCmd.put("commandType", RenraRenApplication.pendingCommandType.PC_SYSTEM_MODE_AUTOMATIC);
        curCmd2.put("commandType", RenraRenApplication.pendingCommandType.PC_SYSTEM_MODE_MANUAL);
        curCmd3.put("commandType", RenraRenApplication.pendingCommandType.PC_SET_POINT_PRESSURE);
        // The setPoint entry is filled only for enhanced or pro pumps listing the key; otherwise
        // curCmd3 carries just its commandType.
        if (this.thisValleyPumpController.isEnhanced() || this.thisValleyPumpController.isPro()) {
            if (this.thisValleyPumpController.hasCommandForKey(mContext.getString(R.string.kPCSetPointPressure), null)) {
                tempSetPressure = RenraRenApplication.convertPressureForCurrentUnitSystem(this.tempValleyPumpController.setPointPressure, this.tempValleyPumpController.shouldDisplayMetricUnits());
                curCmd3.put("setPoint", this.tempValleyPumpController.getPressureString(tempSetPressure));
            }
        }
        curCmd4.put("commandType", RenraRenApplication.pendingCommandType.PC_SET_POINT_SPEED);

        if (this.thisValleyPumpController.systemMode != RenraRenApplication.pumpSystemMode.PUMP_MODE_AUTOMATIC) {
            this.pendingCommandAdapter.pendingCommandAdded(curCmd);

            if (this.thisValleyPumpController.isEnhanced() || this.thisValleyPumpController.isPro()) {
                if (this.thisValleyPumpController.hasCommandForKey(mContext.getString(R.string.kPCSetPointPressure), null)) {
                    this.pendingCommandAdapter.pendingCommandAdded(curCmd3);
                }
            }

        } else {
            if (this.thisValleyPumpController.setPointPressure != this.tempValleyPumpController.setPointPressure) {
                this.pendingCommandAdapter.pendingCommandAdded(curCmd3);
            } else {
                this.pendingCommandAdapter.removeCmdIfExists(curCmd);
                this.pendingCommandAdapter.removeCmdIfExists(curCmd3);
            }
        }

        this.pendingCommandAdapter.removeCmdIfExists(curCmd2);

        // Basic pumps that do not list kPCSetPointPressure never keep a pressure command, even one
        // added in the already-automatic branch above.
        if (this.thisValleyPumpController.isBasic()) {
            if (!this.thisValleyPumpController.hasCommandForKey(mContext.getString(R.string.kPCSetPointPressure), null)) {
                this.pendingCommandAdapter.removeCmdIfExists(curCmd3);
            }

        }

        this.pendingCommandAdapter.removeCmdIfExists(curCmd4);
        // Notified once after all adds and removals so the list redraws with the final set.
        this.pendingCommandAdapter.notifyDataSetChanged();
    }

    /**
     * Queues a switch to manual set-point mode. The pressure command always carries setPoint,
     * converted to display units and formatted by the edited controller. Example: a pump in
     * automatic plus a tap on manual adds PC_SYSTEM_MODE_MANUAL and PC_SET_POINT_PRESSURE and
     * removes the automatic and speed commands. If the pump is already manual and the set point is
     * unchanged, the manual and pressure entries are removed, so nothing stays queued for this
     * widget.
     */
    public void updateCommandForManualPressure() {
        double tempSetPressure;
        HashMap<String, Object> curCmd = new HashMap<>();
        HashMap<String, Object> curCmd2 = new HashMap<>();
        HashMap<String, Object> curCmd3 = new HashMap<>();
        HashMap<String, Object> curCmd4 = new HashMap<>();
        curCmd.put("commandType", RenraRenApplication.pendingCommandType.PC_SYSTEM_MODE_AUTOMATIC);
        curCmd2.put("commandType", RenraRenApplication.pendingCommandType.PC_SYSTEM_MODE_MANUAL);
        curCmd3.put("commandType", RenraRenApplication.pendingCommandType.PC_SET_POINT_PRESSURE);
        tempSetPressure = RenraRenApplication.convertPressureForCurrentUnitSystem(this.tempValleyPumpController.setPointPressure, this.tempValleyPumpController.shouldDisplayMetricUnits());
        curCmd3.put("setPoint", this.tempValleyPumpController.getPressureString(tempSetPressure));
        curCmd4.put("commandType", RenraRenApplication.pendingCommandType.PC_SET_POINT_SPEED);


        if (this.thisValleyPumpController.systemMode != RenraRenApplication.pumpSystemMode.PUMP_MODE_MANUAL) {

            this.pendingCommandAdapter.pendingCommandAdded(curCmd2);
            this.pendingCommandAdapter.pendingCommandAdded(curCmd3);

        } else {
            if (this.thisValleyPumpController.setPointPressure != this.tempValleyPumpController.setPointPressure) {
                this.pendingCommandAdapter.pendingCommandAdded(curCmd3);
            } else {
                this.pendingCommandAdapter.removeCmdIfExists(curCmd2);
                this.pendingCommandAdapter.removeCmdIfExists(curCmd3);
            }
        }
        // Commands for the other modes are cleared so only one mode's commands stay pending.
        this.pendingCommandAdapter.removeCmdIfExists(curCmd);
        this.pendingCommandAdapter.removeCmdIfExists(curCmd4);
        this.pendingCommandAdapter.notifyDataSetChanged();
    }

    /**
     * Queues a switch to manual speed using the same PC_SYSTEM_MODE_MANUAL command as manual
     * pressure, plus a speed command. When the pump is already in manual local, both are removed
     * whether or not setPointSpeed was edited. Automatic-mode and pressure commands are always
     * removed.
     */
    public void updateCommandForManualSpeed() {
        HashMap<String, Object> curCmd = new HashMap<>();
        HashMap<String, Object> curCmd2 = new HashMap<>();
        HashMap<String, Object> curCmd3 = new HashMap<>();
        HashMap<String, Object> curCmd4 = new HashMap<>();
        curCmd.put("commandType", RenraRenApplication.pendingCommandType.PC_SYSTEM_MODE_AUTOMATIC);
        curCmd2.put("commandType", RenraRenApplication.pendingCommandType.PC_SYSTEM_MODE_MANUAL);
        curCmd4.put("commandType", RenraRenApplication.pendingCommandType.PC_SET_POINT_SPEED);
        curCmd3.put("commandType", RenraRenApplication.pendingCommandType.PC_SET_POINT_PRESSURE);
        // The speed is passed as the raw double from the edited controller, with no unit
        // conversion or formatting.
        curCmd4.put("speed", this.tempValleyPumpController.setPointSpeed);

        if (this.thisValleyPumpController.systemMode != RenraRenApplication.pumpSystemMode.PUMP_MODE_MANUAL_LOCAL) {
            this.pendingCommandAdapter.pendingCommandAdded(curCmd2);
            this.pendingCommandAdapter.pendingCommandAdded(curCmd4);
        } else {
            this.pendingCommandAdapter.removeCmdIfExists(curCmd2);
            this.pendingCommandAdapter.removeCmdIfExists(curCmd4);
        }
        this.pendingCommandAdapter.removeCmdIfExists(curCmd);
        this.pendingCommandAdapter.removeCmdIfExists(curCmd3);
        this.pendingCommandAdapter.notifyDataSetChanged();
    }

}
