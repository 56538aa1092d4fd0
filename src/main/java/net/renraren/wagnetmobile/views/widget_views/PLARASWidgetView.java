/*
 * Shows and edits the auto-reverse/auto-stop settings of a PrecisionLink unit by comparing an
 * edited copy (tempUnit) with the unit's current state (thisUnit), and keeps a queue of pending
 * commands in step with the edits. initView inflates the layout, finds the controls, builds one
 * command map per command type and then calls setupView. setupView paints every control from the
 * two objects and attaches or detaches listeners. Each click or committed text entry changes the
 * edited copy, adds or removes maps in pendingCommandAdapter, notifies the adapter and calls
 * setupView again, so the screen always shows the latest state. Forward and reverse are handled by
 * mirror-image code.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

/**
 * Relies on state inherited from WidgetView: thisUnit, tempUnit, mContext, pendingCommandAdapter
 * and layoutResourceID, plus the helpers that paint button, text-field and opacity states.
 */
public class PLARASWidgetView extends WidgetView {

    // Outlets
    public TextView titleLabel;
    /**
     * Single on/off toggle for the whole feature; switchLabel1 and switchLabel2 beside it are set
     * to the disabled and enabled strings in setupView.
     */
    public Button switchButton1;
    public TextView switchLabel1;
    public TextView switchLabel2;
    public TextView forwardLabel;
    public Button forwardSelection1;
    public Button forwardSelection2;
    public Button forwardSwitchButton;
    public Button forwardAngleButton;
    /**
     * Holds the forward angle as whole degrees, formatted with grouping; typed values are
     * committed by processTextField on the Done action or when the field loses focus.
     */
    public EditText forwardTextField;
    public TextView reverseLabel;
    public Button reverseSelection1;
    public Button reverseSelection2;
    public Button reverseSwitchButton;
    public Button reverseAngleButton;
    public EditText reverseTextField;

    /**
     * thisPrecisionLink is the unit as it currently is and tempPrecisionLink is the copy the user
     * edits; both are re-cast from thisUnit and tempUnit on every setupView call, and every
     * comparison between them decides both how a control is painted and whether a command must be
     * queued.
     */
    public PrecisionLink thisPrecisionLink, tempPrecisionLink;

    // Commands
    public HashMap<String, Object> onCommand;
    /**
     * Each map holds a "commandType" key set once in initView; the maps are reused, so the same
     * objects are added to and removed from the pending queue repeatedly.
     */
    public HashMap<String, Object> offCommand;
    public HashMap<String, Object> fwdStopCommand;
    public HashMap<String, Object> fwdReverseCommand;
    public HashMap<String, Object> fwdBySwitchCommand;
    public HashMap<String, Object> fwdByAngleCommand;
    /**
     * Besides "commandType", this map carries an "angle" entry that is replaced with the current
     * forward location before each queueing, so the queued entry reflects the latest angle.
     */
    public HashMap<String, Object> fwdAngleCommand;
    public HashMap<String, Object> revStopCommand;
    public HashMap<String, Object> revReverseCommand;
    public HashMap<String, Object> revBySwitchCommand;
    public HashMap<String, Object> revByAngleCommand;
    /**
     * Reverse counterpart of fwdAngleCommand; its "angle" entry is rewritten from
     * revAutoStopLocation before each queueing.
     */
    public HashMap<String, Object> revAngleCommand;

    public PLARASWidgetView(Context c) {
        super(c);
    }

    /**
     * Constructor used for layout inflation; like the one above it only passes its arguments to
     * WidgetView.
     */
    public PLARASWidgetView(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    /**
     * The order matters: controls and command maps must exist before setupView runs, because
     * setupView writes to every control and its listeners queue these maps.
     */
    public void initView(Context c) {
        super.initView(c);

        // Inflating with this as the root attaches the layout's views directly under this widget,
        // so findViewById on the returned root finds them.
        layoutResourceID = R.layout.view_plaras_widget;

        if (layoutResourceID != -1) {
            View rootView = View.inflate(c, layoutResourceID, this);
            titleLabel = rootView.findViewById(R.id.title_label);
            switchButton1 = rootView.findViewById(R.id.switch_button_1);
            switchLabel1 = rootView.findViewById(R.id.switch_label_1);
            switchLabel2 = rootView.findViewById(R.id.switch_label_2);
            forwardLabel = rootView.findViewById(R.id.forward_label);
            forwardSelection1 = rootView.findViewById(R.id.forward_selection_1);
            forwardSelection2 = rootView.findViewById(R.id.forward_selection_2);
            forwardSwitchButton = rootView.findViewById(R.id.forward_switch_button);
            forwardAngleButton = rootView.findViewById(R.id.forward_angle_button);
            forwardTextField = rootView.findViewById(R.id.forward_text_field);
            reverseLabel = rootView.findViewById(R.id.reverse_label);
            reverseSelection1 = rootView.findViewById(R.id.reverse_selection_1);
            reverseSelection2 = rootView.findViewById(R.id.reverse_selection_2);
            reverseSwitchButton = rootView.findViewById(R.id.reverse_switch_button);
            reverseAngleButton = rootView.findViewById(R.id.reverse_angle_button);
            reverseTextField = rootView.findViewById(R.id.reverse_text_field);

            // Only the command type is set here; the angle maps get their "angle" entry later,
            // when an angle option is chosen or an angle is typed.
            onCommand = new HashMap<>();
            onCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_ARAS_ON);
            offCommand = new HashMap<>();
            offCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_ARAS_OFF);
            fwdStopCommand = new HashMap<>();
            fwdStopCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_FORWARD_ARAS_STOP);
            fwdReverseCommand = new HashMap<>();
            fwdReverseCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_FORWARD_ARAS_REVERSE);
            fwdBySwitchCommand = new HashMap<>();
            fwdBySwitchCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_FORWARD_ARAS_BY_SWITCH);
            fwdByAngleCommand = new HashMap<>();
            fwdByAngleCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_FORWARD_ARAS_BY_ANGLE);
            fwdAngleCommand = new HashMap<>();
            fwdAngleCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_FORWARD_ARAS_ANGLE);
            revStopCommand = new HashMap<>();
            revStopCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_REVERSE_ARAS_STOP);
            revReverseCommand = new HashMap<>();
            revReverseCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_REVERSE_ARAS_REVERSE);
            revBySwitchCommand = new HashMap<>();
            revBySwitchCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_REVERSE_ARAS_BY_SWITCH);
            revByAngleCommand = new HashMap<>();
            revByAngleCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_REVERSE_ARAS_BY_ANGLE);
            revAngleCommand = new HashMap<>();
            revAngleCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_REVERSE_ARAS_ANGLE);
            
            // First paint; the same method is called again after every user action to refresh all
            // controls.
            setupView();
        }
    }

    /**
     * Rebuilds the whole widget from scratch each time: labels, button and field states, then
     * either a disabled look with no listeners or a full set of fresh listeners. The casts below
     * need thisUnit and tempUnit to already hold PrecisionLink objects; any other type throws
     * ClassCastException.
     */
    public void setupView() {

        int buttonState;
        double fwdAutoStopLocation;
        double revAutoStopLocation;
        int textFieldState;
        boolean controlsDisabled;

        thisPrecisionLink = (PrecisionLink)thisUnit;
        tempPrecisionLink = (PrecisionLink)tempUnit;

        // The pattern rounds to a whole number with grouping, so 90.6 shows as "91" and 1234 would
        // show as "1,234".
        DecimalFormat formatter = new DecimalFormat("#,##0");
            
        titleLabel.setText((mContext.getString(R.string.auto_reverse_title)) + "/"
                + (mContext.getString(R.string.auto_stop_title)));
        switchLabel1.setText(mContext.getString(R.string.disabled));
        switchLabel2.setText(mContext.getString(R.string.enabled));
        
        // Four states come from the edited flag and whether it matches the unit: edited off and
        // unchanged gives 1, edited off but unit on gives 3, edited on and unchanged gives 0,
        // edited on but unit off gives 2.
        if (tempPrecisionLink.arasFlag == false) {
            if (thisPrecisionLink.arasFlag == tempPrecisionLink.arasFlag) {
                buttonState = 1;
            } else {
                buttonState = 3;
            }
        } else if (thisPrecisionLink.arasFlag == tempPrecisionLink.arasFlag) {
            buttonState = 0;
        } else {
            buttonState = 2;
        }
        // Example: the unit has the feature off and the user has just switched it on, so temp is
        // true and this is false, giving state 2.
        setSwitchButtonState(switchButton1, buttonState);
        
        forwardLabel.setText(mContext.getString(R.string.forward));
        forwardSelection1.setText(mContext.getString(R.string.stop));
        forwardSelection2.setText(mContext.getString(R.string.reverse));
        forwardSwitchButton.setText(mContext.getString(R.string.switch_title));
        forwardAngleButton.setText(mContext.getString(R.string.angle_title));

        // buttonState1: stop, buttonState2: reverse, buttonState3: switch, buttonState: angle
        buttonState = 0;
        int buttonState1 = 0;
        int buttonState2 = 0;
        int buttonState3 = 0;

        // Exactly one branch runs for the four active options; for any other value, including
        // disabled, all four states stay 0. The stop or reverse button gets 1 when the edited
        // option equals the unit's and 2 when it differs, and the same number is copied to the
        // switch or angle button that matches the option's trigger.
        if (tempPrecisionLink.fwdOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH) {
            if (thisPrecisionLink.fwdOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH) {
                buttonState1 = 1;
            } else {
                buttonState1 = 2;
            }
            buttonState3 = buttonState1;
        } else if (tempPrecisionLink.fwdOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE) {
            if (thisPrecisionLink.fwdOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE) {
                buttonState1 = 1;
            } else {
                buttonState1 = 2;
            }
            // Example: edited AUTO_STOP_BY_ANGLE while the unit uses AUTO_STOP_BY_SWITCH gives the
            // stop button 2 and the angle button 2, and the reverse and switch buttons stay 0.
            buttonState = buttonState1;
        } else if (tempPrecisionLink.fwdOption == RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_SWITCH) {
            if (thisPrecisionLink.fwdOption == RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_SWITCH) {
                buttonState2 = 1;
            } else {
                buttonState2 = 2;
            }
            buttonState3 = buttonState2;
        } else if (tempPrecisionLink.fwdOption == RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE) {
            if (thisPrecisionLink.fwdOption == RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE) {
                buttonState2 = 1;
            } else {
                buttonState2 = 2;
            }
            buttonState = buttonState2;
        }

        setSelectionButtonState(forwardSelection1, buttonState1);
        setSelectionButtonState(forwardSelection2, buttonState2);
        setSelectionButtonState(forwardSwitchButton, buttonState3);
        setSelectionButtonState(forwardAngleButton, buttonState);

        // The field shows 0 unless the edited option is angle-based and the stored location lies
        // in 0 to 360 inclusive; a switch-based option with a location of 45 still shows "0", and
        // an angle option with 400 also shows "0".
        fwdAutoStopLocation = 0.0;
        if ((tempPrecisionLink.fwdOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE)
                || (tempPrecisionLink.fwdOption == RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE)) {
            if ((tempPrecisionLink.fwdAutoStopLocation >= 0.0)
                    && (tempPrecisionLink.fwdAutoStopLocation <= 360.0)) {
                fwdAutoStopLocation = tempPrecisionLink.fwdAutoStopLocation;
            }
        }
        forwardTextField.setText(formatter.format(fwdAutoStopLocation));
        // This compares the raw doubles rather than the shown text, so 90.4 against 90.0 marks the
        // field as changed (state 1) even though both display "90".
        if (tempPrecisionLink.fwdAutoStopLocation == thisPrecisionLink.fwdAutoStopLocation) {
            textFieldState = 0;
        } else {
            textFieldState = 1;
        }
        setTextFieldState(forwardTextField, textFieldState);

        reverseLabel.setText(mContext.getString(R.string.reverse));
        reverseSelection1.setText(mContext.getString(R.string.stop));
        reverseSelection2.setText(mContext.getString(R.string.reverse));
        reverseSwitchButton.setText(mContext.getString(R.string.switch_title));
        reverseAngleButton.setText(mContext.getString(R.string.angle_title));

        // All four states are reset because they still hold the forward values; without this a
        // reverse branch that does not run would leave forward numbers on the reverse buttons.
        buttonState = 0;
        buttonState1 = 0;
        buttonState2 = 0;
        buttonState3 = 0;
        if (tempPrecisionLink.revOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH) {
            if (thisPrecisionLink.revOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH) {
                buttonState1 = 1;
            } else {
                buttonState1 = 2;
            }
            buttonState3 = buttonState1;
        } else if (tempPrecisionLink.revOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE) {
            if (thisPrecisionLink.revOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE) {
                buttonState1 = 1;
            } else {
                buttonState1 = 2;
            }
            buttonState = buttonState1;
        } else if (tempPrecisionLink.revOption == RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_SWITCH) {
            if (thisPrecisionLink.revOption == RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_SWITCH) {
                buttonState2 = 1;
            } else {
                buttonState2 = 2;
            }
            buttonState3 = buttonState2;
        } else if (tempPrecisionLink.revOption == RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE) {
            if (thisPrecisionLink.revOption == RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE) {
                buttonState2 = 1;
            } else {
                buttonState2 = 2;
            }
            buttonState = buttonState2;
        }

        setSelectionButtonState(reverseSelection1, buttonState1);
        setSelectionButtonState(reverseSelection2, buttonState2);
        setSelectionButtonState(reverseSwitchButton, buttonState3);
        setSelectionButtonState(reverseAngleButton, buttonState);

        // Same display rule as the forward field: 0 unless the edited reverse option is
        // angle-based and the location is within 0 to 360.
        revAutoStopLocation = 0.0;
        if ((tempPrecisionLink.revOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE)
                || (tempPrecisionLink.revOption == RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE)) {
            if ((tempPrecisionLink.revAutoStopLocation >= 0.0)
                    && (tempPrecisionLink.revAutoStopLocation <= 360.0)) {
                revAutoStopLocation = tempPrecisionLink.revAutoStopLocation;
            }
        }
        reverseTextField.setText(formatter.format(revAutoStopLocation));
        if (tempPrecisionLink.revAutoStopLocation == thisPrecisionLink.revAutoStopLocation) {
            textFieldState = 0;
        } else {
            textFieldState = 1;
        }
        setTextFieldState(reverseTextField, textFieldState);


        // The unit's type selects one of two rules for whether controls may be used: availability
        // of the ARAS command key, or the older check below.
        if (((RenraRenApplication) mContext.getApplicationContext()).useNewAPI(thisUnit.unitType, -1)) {
            controlsDisabled = !thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kARASCmdAbility),null);
        } else {
            // In the older rule, controls are off when the unit forbids control, when its power is
            // off or when its status is idle; any one of these suffices.
            controlsDisabled = !thisUnit.allowsControl() ||
                    thisUnit.power == RenraRenApplication.powerStatus.POWER_OFF ||
                    thisUnit.status == RenraRenApplication.pivotStatus.IDLE;
        }

        // Disabled controls are dimmed to half opacity and lose their click listeners, so tapping
        // them does nothing.
        if (controlsDisabled) {
            setViewOpacity(switchButton1, 0.5f);
            setViewOpacity(forwardSelection1, 0.5f);
            setViewOpacity(forwardSelection2, 0.5f);
            setViewOpacity(forwardSwitchButton, 0.5f);
            setViewOpacity(forwardAngleButton, 0.5f);
            setViewOpacity(forwardTextField, 0.5f);
            setViewOpacity(reverseSelection1, 0.5f);
            setViewOpacity(reverseSelection2, 0.5f);
            setViewOpacity(reverseSwitchButton, 0.5f);
            setViewOpacity(reverseAngleButton, 0.5f);
            setViewOpacity(reverseTextField, 0.5f);

            switchButton1.setOnClickListener(null);
            forwardSelection1.setOnClickListener(null);
            forwardSelection2.setOnClickListener(null);
            forwardSwitchButton.setOnClickListener(null);
            forwardAngleButton.setOnClickListener(null);
            // Not focusable in touch mode means a tap cannot focus the field for typing.
            forwardTextField.setFocusableInTouchMode(false);
            reverseSelection1.setOnClickListener(null);
            reverseSelection2.setOnClickListener(null);
            reverseSwitchButton.setOnClickListener(null);
            reverseAngleButton.setOnClickListener(null);
            reverseTextField.setFocusableInTouchMode(false);
        } else {
            setViewOpacity(switchButton1, 1.0f);
            setViewOpacity(forwardSelection1, 1.0f);
            setViewOpacity(forwardSelection2, 1.0f);
            setViewOpacity(forwardSwitchButton, 1.0f);
            setViewOpacity(forwardAngleButton, 1.0f);
            setViewOpacity(forwardTextField, 1.0f);
            setViewOpacity(reverseSelection1, 1.0f);
            setViewOpacity(reverseSelection2, 1.0f);
            setViewOpacity(reverseSwitchButton, 1.0f);
            setViewOpacity(reverseAngleButton, 1.0f);
            setViewOpacity(reverseTextField, 1.0f);

            // Re-enabled here because an earlier call may have cleared it while controls were
            // disabled.
            forwardTextField.setFocusableInTouchMode(true);
            reverseTextField.setFocusableInTouchMode(true);

            // Set onClick listeners
            switchButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchButton1Action();
                }
            });

            forwardSelection1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    forwardSelection1Action();
                }
            });

            forwardSelection2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    forwardSelection2Action();
                }
            });

            forwardSwitchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    forwardSwitchButtonAction();
                }
            });

            forwardAngleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    forwardAngleButtonAction();
                }
            });

            reverseSelection1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reverseSelection1Action();
                }
            });

            reverseSelection2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reverseSelection2Action();
                }
            });

            reverseSwitchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reverseSwitchButtonAction();
                }
            });

            reverseAngleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reverseAngleButtonAction();
                }
            });

            // Only the Done action commits the forward field; other editor actions fall through
            // without parsing.
            forwardTextField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    if (i == EditorInfo.IME_ACTION_DONE) {
                        processTextField(forwardTextField);
                    }
                    // Returning false leaves the event unconsumed, so the framework's own handling
                    // of the action still runs after the value is processed.
                    return false;
                }
            });

            reverseTextField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    if (i == EditorInfo.IME_ACTION_DONE) {
                        processTextField(reverseTextField);
                    }
                    return false;
                }
            });

            // Leaving the field also commits its text, so a value typed without pressing Done is
            // not lost.
            forwardTextField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus == false) {
                        // An empty field is skipped; parsing it would only raise ParseException,
                        // which processTextField swallows anyway.
                        if(!forwardTextField.getText().toString().isEmpty()) {
                            processTextField(forwardTextField);
                        }
                    }
                }
            });

            reverseTextField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus == false) {
                        if(!reverseTextField.getText().toString().isEmpty()) {
                            processTextField(reverseTextField);
                        }
                    }
                }
            });
        }
    }

    /**
     * Parses the field, compares it with what the field should be showing for the current edited
     * state, and only on a real change clamps the value, switches the direction to its angle-based
     * variant, queues the angle commands and repaints.
     */
    public void processTextField(EditText thisTextField) {

        double newValue;

        try {
            // Same pattern as setupView, so the comparison below is made on the exact text that
            // setupView would display.
            DecimalFormat formatter = new DecimalFormat("#,##0");
            if (thisTextField == forwardTextField) {
                // Parsing uses the default locale's number format and reads from the start of the
                // text, so a leading number followed by other characters is accepted; text with no
                // leading number throws ParseException.
                newValue = NumberFormat.getInstance().parse(forwardTextField.getText().toString()).doubleValue();
                // fval mirrors the value setupView shows: the stored location only for an angle
                // option within 0 to 360, otherwise 0.
                double fval = 0.0;
                if (((tempPrecisionLink.fwdOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE) ||
                        (tempPrecisionLink.fwdOption == RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE)))
                {
                    if ((tempPrecisionLink.fwdAutoStopLocation >= 0.0) &&
                            (tempPrecisionLink.fwdAutoStopLocation <= 360.0)) {
                        fval = tempPrecisionLink.fwdAutoStopLocation;
                    }
                }

                // Comparing formatted strings ignores edits that round to the shown value: with 90
                // shown, typing 90.4 formats as "90" and nothing changes. With a switch option
                // shown as 0, typing 0 also does nothing, so the option is not moved to angle.
                if (!formatter.format(newValue).equals(formatter.format(fval))) {
                    // Clamping happens after the comparison: typing 400 when 90 is shown differs,
                    // then becomes 360; typing -5 becomes 0.
                    newValue = Math.min(360.0, Math.max(0.0,newValue));

                    // Keeps the user's stop-or-reverse choice and only changes the trigger to
                    // angle: a reverse option becomes AUTO_REVERSE_BY_ANGLE, while stop options
                    // and disabled become AUTO_STOP_BY_ANGLE.
                    if ((tempPrecisionLink.fwdOption != RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_SWITCH) &&
                            (tempPrecisionLink.fwdOption != RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE)) {
                        tempPrecisionLink.fwdOption = RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE;
                    } else {
                        tempPrecisionLink.fwdOption = RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE;
                    }
                    tempPrecisionLink.fwdAutoStopLocation = newValue;
                    // The option is already angle-based here, so updateCommandForForwardAngle
                    // keeps it and queues the commands when the option or location differs from
                    // the unit.
                    updateCommandForForwardAngle();

                    pendingCommandAdapter.notifyDataSetChanged();
                    // Repainting reformats the field, so a clamped 400 reappears as "360".
                    setupView();
                }
            } else if (thisTextField == reverseTextField) {
                // Reverse counterpart; same parsing, comparison, clamping and option rules applied
                // to the reverse fields and commands.
                newValue = NumberFormat.getInstance().parse(reverseTextField.getText().toString()).doubleValue();
                double fval = 0.0;
                if ((tempPrecisionLink.revOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE) ||
                        (tempPrecisionLink.revOption == RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE)) {
                    if ((tempPrecisionLink.revAutoStopLocation >= 0.0) &&
                            (tempPrecisionLink.revAutoStopLocation <= 360.0)) {
                        fval = tempPrecisionLink.revAutoStopLocation;
                    }
                }

                if (!formatter.format(newValue).equals(formatter.format(fval))) {
                    newValue = Math.min(360.0, Math.max(0.0, newValue));

                    if ((tempPrecisionLink.revOption != RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_SWITCH) &&
                            (tempPrecisionLink.revOption != RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE)) {
                        tempPrecisionLink.revOption = RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE;
                    } else {
                        tempPrecisionLink.revOption = RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE;
                    }
                    tempPrecisionLink.revAutoStopLocation = newValue;
                    // Unlike the forward path, updateCommandForReverseAngle also defaults a
                    // disabled forward option to stop-by-switch.
                    updateCommandForReverseAngle();

                    pendingCommandAdapter.notifyDataSetChanged();
                    setupView();
                }
            }
        }catch (ParseException e) {}
    }

    /**
     * Toggles the whole feature in the edited copy and rewrites the queue to match, then notifies
     * the adapter and repaints.
     */
    public void switchButton1Action() {
        // Turning on sets both directions to AUTO_STOP_BY_SWITCH, whatever they were before.
        if (!tempPrecisionLink.arasFlag) {
            tempPrecisionLink.fwdOption = RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH;
            tempPrecisionLink.revOption = RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH;
            tempPrecisionLink.arasFlag = true;

            // If the unit is off, enabling queues on plus stop-by-switch for both directions, five
            // commands in all.
            if (!thisPrecisionLink.arasFlag) {
                pendingCommandAdapter.pendingCommandAdded(onCommand);
                pendingCommandAdapter.pendingCommandAdded(fwdStopCommand);
                pendingCommandAdapter.pendingCommandAdded(fwdBySwitchCommand);
                pendingCommandAdapter.pendingCommandAdded(revStopCommand);
                pendingCommandAdapter.pendingCommandAdded(revBySwitchCommand);
            } else {
                // If the unit is already on, switching back on cancels the queued off and every
                // queued direction command instead of queueing new ones.
                pendingCommandAdapter.removeCmdIfExists(offCommand);
                pendingCommandAdapter.removeCmdIfExists(fwdStopCommand);
                pendingCommandAdapter.removeCmdIfExists(fwdReverseCommand);
                pendingCommandAdapter.removeCmdIfExists(fwdBySwitchCommand);
                pendingCommandAdapter.removeCmdIfExists(fwdByAngleCommand);
                pendingCommandAdapter.removeCmdIfExists(fwdAngleCommand);
                pendingCommandAdapter.removeCmdIfExists(revStopCommand);
                pendingCommandAdapter.removeCmdIfExists(revReverseCommand);
                pendingCommandAdapter.removeCmdIfExists(revBySwitchCommand);
                pendingCommandAdapter.removeCmdIfExists(revByAngleCommand);
                pendingCommandAdapter.removeCmdIfExists(revAngleCommand);
            }
        } else {
            // Turning off disables both directions in the edited copy.
            tempPrecisionLink.fwdOption = RenraRenApplication.autoStopRevOption.AUTO_STOP_REV_DISABLED;
            tempPrecisionLink.revOption = RenraRenApplication.autoStopRevOption.AUTO_STOP_REV_DISABLED;
            tempPrecisionLink.arasFlag = false;

            // off is queued only when the unit is actually on; if the unit was already off, the
            // edit just returns to the unit's state.
            if (thisPrecisionLink.arasFlag) {
                pendingCommandAdapter.pendingCommandAdded(offCommand);
            }

            // Every other command is dropped, because no direction change matters once the feature
            // is being turned off.
            pendingCommandAdapter.removeCmdIfExists(onCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdStopCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdReverseCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdBySwitchCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdByAngleCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdAngleCommand);
            pendingCommandAdapter.removeCmdIfExists(revStopCommand);
            pendingCommandAdapter.removeCmdIfExists(revReverseCommand);
            pendingCommandAdapter.removeCmdIfExists(revBySwitchCommand);
            pendingCommandAdapter.removeCmdIfExists(revByAngleCommand);
            pendingCommandAdapter.removeCmdIfExists(revAngleCommand);
        }

        pendingCommandAdapter.notifyDataSetChanged();
        setupView();
    }

    /**
     * Forward Stop button: keeps the current trigger (switch or angle) and changes the action to
     * stop, queueing commands only where the result differs from the unit.
     */
    public void forwardSelection1Action() {

        // Choosing any option also turns the feature on in the edited copy.
        tempPrecisionLink.arasFlag = true;

        // Switch-based options stay switch-based; angle options and disabled both land in the
        // angle branch below.
        if ((tempPrecisionLink.fwdOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH) ||
                (tempPrecisionLink.fwdOption == RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_SWITCH)) {
            tempPrecisionLink.fwdOption = RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH;
            if (thisPrecisionLink.fwdOption != RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH) {
                // on is queued only when the unit is off and it is not already queued, so repeated
                // selections do not stack on entries.
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }
                pendingCommandAdapter.pendingCommandAdded(fwdStopCommand);
                pendingCommandAdapter.pendingCommandAdded(fwdBySwitchCommand);
            }

            // Picking an option means the feature is on, so any queued off is withdrawn together
            // with the forward commands that conflict with stop-by-switch.
            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdReverseCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdByAngleCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdAngleCommand);

        } else {
            // A disabled forward option also ends here, so pressing Stop from disabled selects
            // stop-by-angle.
            tempPrecisionLink.fwdOption = RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE;
            if (thisPrecisionLink.fwdOption != RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE) {
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }

                pendingCommandAdapter.pendingCommandAdded(fwdStopCommand);
                pendingCommandAdapter.pendingCommandAdded(fwdByAngleCommand);
                // The angle entry is replaced before the map is re-queued; removing any existing
                // entry first and then adding makes the queue carry the map with the new angle.
                fwdAngleCommand.remove("angle");
                fwdAngleCommand.put("angle", tempPrecisionLink.fwdAutoStopLocation);
                pendingCommandAdapter.removeCmdIfExists(fwdAngleCommand);
                pendingCommandAdapter.pendingCommandAdded(fwdAngleCommand);
            }

            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdReverseCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdBySwitchCommand);
        }

        // If reverse is still disabled, enabling from the forward side also defaults reverse to
        // stop-by-switch, so both directions are set once the feature is on.
        if (tempPrecisionLink.revOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_REV_DISABLED) {
            tempPrecisionLink.revOption = RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH;
            if (thisPrecisionLink.revOption != RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH) {
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }
                pendingCommandAdapter.pendingCommandAdded(revStopCommand);
                pendingCommandAdapter.pendingCommandAdded(revBySwitchCommand);
            }

            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(revReverseCommand);
            pendingCommandAdapter.removeCmdIfExists(revByAngleCommand);
            pendingCommandAdapter.removeCmdIfExists(revAngleCommand);
        }

        // The adapter is notified once after all queue edits, then setupView repaints from the new
        // edited state.
        pendingCommandAdapter.notifyDataSetChanged();
        setupView();
    }

    /**
     * Forward Reverse button: mirror of forwardSelection1Action that keeps the trigger and changes
     * the action to reverse, including the same default for a disabled reverse side.
     */
    public void forwardSelection2Action() {

        tempPrecisionLink.arasFlag = true;

        // Switch-based options become reverse-by-switch; angle options and disabled become
        // reverse-by-angle.
        if ((tempPrecisionLink.fwdOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH) ||
                (tempPrecisionLink.fwdOption == RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_SWITCH)) {
            tempPrecisionLink.fwdOption = RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_SWITCH;
            if (thisPrecisionLink.fwdOption != RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_SWITCH) {
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }
                pendingCommandAdapter.pendingCommandAdded(fwdReverseCommand);
                pendingCommandAdapter.pendingCommandAdded(fwdBySwitchCommand);
            }

            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdStopCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdByAngleCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdAngleCommand);
        } else {
            // The queue then holds fwdReverseCommand, fwdByAngleCommand and a fresh
            // fwdAngleCommand, and any stop, by-switch or off commands are removed.
            tempPrecisionLink.fwdOption = RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE;
            if (thisPrecisionLink.fwdOption != RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE) {
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }
                pendingCommandAdapter.pendingCommandAdded(fwdReverseCommand);
                pendingCommandAdapter.pendingCommandAdded(fwdByAngleCommand);
                fwdAngleCommand.remove("angle");
                fwdAngleCommand.put("angle", tempPrecisionLink.fwdAutoStopLocation);
                pendingCommandAdapter.removeCmdIfExists(fwdAngleCommand);
                pendingCommandAdapter.pendingCommandAdded(fwdAngleCommand);
            }

            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdStopCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdBySwitchCommand);

        }

        // Same reverse-side default as in forwardSelection1Action.
        if (tempPrecisionLink.revOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_REV_DISABLED) {
            tempPrecisionLink.revOption = RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH;
            if (thisPrecisionLink.revOption != RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH) {
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }
                pendingCommandAdapter.pendingCommandAdded(revStopCommand);
                pendingCommandAdapter.pendingCommandAdded(revBySwitchCommand);
            }

            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(revReverseCommand);
            pendingCommandAdapter.removeCmdIfExists(revByAngleCommand);
            pendingCommandAdapter.removeCmdIfExists(revAngleCommand);
        }

        pendingCommandAdapter.notifyDataSetChanged();
        setupView();
    }

    /**
     * Forward Switch button: keeps the stop-or-reverse action and changes the trigger to switch.
     */
    public void forwardSwitchButtonAction() {

        tempPrecisionLink.arasFlag = true;

        // Anything that is not a stop option, including disabled, becomes reverse-by-switch; so
        // pressing Switch from disabled selects reverse, not stop.
        if ((tempPrecisionLink.fwdOption != RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH) &&
                (tempPrecisionLink.fwdOption != RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE)) {
            tempPrecisionLink.fwdOption = RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_SWITCH;
            if (thisPrecisionLink.fwdOption != RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_SWITCH) {
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }
                pendingCommandAdapter.pendingCommandAdded(fwdReverseCommand);
                pendingCommandAdapter.pendingCommandAdded(fwdBySwitchCommand);
            }

            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdStopCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdByAngleCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdAngleCommand);
        } else {
            // Both stop options become stop-by-switch, and the angle commands are withdrawn since
            // the angle no longer applies.
            tempPrecisionLink.fwdOption = RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH;
            if (thisPrecisionLink.fwdOption != RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH) {
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }
                pendingCommandAdapter.pendingCommandAdded(fwdStopCommand);
                pendingCommandAdapter.pendingCommandAdded(fwdBySwitchCommand);
            }

            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdReverseCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdByAngleCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdAngleCommand);
        }

        // Unlike the selection actions, the reverse option is not touched here, so a disabled
        // reverse side stays disabled in the edited copy.
        pendingCommandAdapter.notifyDataSetChanged();
        setupView();
    }

    /**
     * Forward Angle button: all the logic lives in updateCommandForForwardAngle, which
     * processTextField shares.
     */
    public void forwardAngleButtonAction() {
        updateCommandForForwardAngle();
        pendingCommandAdapter.notifyDataSetChanged();
        setupView();
    }

    /**
     * Reverse Stop button: mirror of forwardSelection1Action with the directions swapped.
     */
    public void reverseSelection1Action() {

        tempPrecisionLink.arasFlag = true;

        if ((tempPrecisionLink.revOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH) ||
                (tempPrecisionLink.revOption == RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_SWITCH)) {
            tempPrecisionLink.revOption = RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH;
            if (thisPrecisionLink.revOption != RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH) {
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }
                pendingCommandAdapter.pendingCommandAdded(revStopCommand);
                pendingCommandAdapter.pendingCommandAdded(revBySwitchCommand);
            }

            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(revReverseCommand);
            pendingCommandAdapter.removeCmdIfExists(revByAngleCommand);
            pendingCommandAdapter.removeCmdIfExists(revAngleCommand);
        } else {
            // Disabled and angle-based reverse options both become stop-by-angle, queued with the
            // current revAutoStopLocation.
            tempPrecisionLink.revOption = RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE;
            if (thisPrecisionLink.revOption != RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE) {
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }
                pendingCommandAdapter.pendingCommandAdded(revStopCommand);
                pendingCommandAdapter.pendingCommandAdded(revByAngleCommand);
                revAngleCommand.remove("angle");
                revAngleCommand.put("angle", tempPrecisionLink.revAutoStopLocation);
                pendingCommandAdapter.removeCmdIfExists(revAngleCommand);
                pendingCommandAdapter.pendingCommandAdded(revAngleCommand);
            }

            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(revReverseCommand);
            pendingCommandAdapter.removeCmdIfExists(revBySwitchCommand);
        }

        // Enabling from the reverse side defaults a disabled forward option to stop-by-switch.
        if (tempPrecisionLink.fwdOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_REV_DISABLED) {
            tempPrecisionLink.fwdOption = RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH;
            if (thisPrecisionLink.fwdOption != RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH) {
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }
                pendingCommandAdapter.pendingCommandAdded(fwdStopCommand);
                pendingCommandAdapter.pendingCommandAdded(fwdBySwitchCommand);
            }

            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdReverseCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdByAngleCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdAngleCommand);
        }

        pendingCommandAdapter.notifyDataSetChanged();
        setupView();
    }

    /**
     * Reverse Reverse button: keeps the trigger and changes the reverse action to reverse,
     * defaulting the forward side as the other reverse actions do.
     */
    public void reverseSelection2Action() {

        tempPrecisionLink.arasFlag = true;

        if ((tempPrecisionLink.revOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH) ||
                (tempPrecisionLink.revOption == RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_SWITCH)) {
            tempPrecisionLink.revOption = RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_SWITCH;
            if (thisPrecisionLink.revOption != RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_SWITCH) {
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }
                pendingCommandAdapter.pendingCommandAdded(revReverseCommand);
                pendingCommandAdapter.pendingCommandAdded(revBySwitchCommand);
            }

            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(revStopCommand);
            pendingCommandAdapter.removeCmdIfExists(revByAngleCommand);
            pendingCommandAdapter.removeCmdIfExists(revAngleCommand);
        } else {
            // Angle options and disabled become reverse-by-angle, with the current reverse angle
            // placed in revAngleCommand before it is re-queued.
            tempPrecisionLink.revOption = RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE;
            if (thisPrecisionLink.revOption != RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE) {
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }
                pendingCommandAdapter.pendingCommandAdded(revReverseCommand);
                pendingCommandAdapter.pendingCommandAdded(revByAngleCommand);
                revAngleCommand.remove("angle");
                revAngleCommand.put("angle", tempPrecisionLink.revAutoStopLocation);
                pendingCommandAdapter.removeCmdIfExists(revAngleCommand);
                pendingCommandAdapter.pendingCommandAdded(revAngleCommand);
            }

            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(revStopCommand);
            pendingCommandAdapter.removeCmdIfExists(revBySwitchCommand);
        }

        if (tempPrecisionLink.fwdOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_REV_DISABLED) {
            tempPrecisionLink.fwdOption = RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH;
            if (thisPrecisionLink.fwdOption != RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH) {
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }
                pendingCommandAdapter.pendingCommandAdded(fwdStopCommand);
                pendingCommandAdapter.pendingCommandAdded(fwdBySwitchCommand);
            }

            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdReverseCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdByAngleCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdAngleCommand);
        }

        pendingCommandAdapter.notifyDataSetChanged();
        setupView();
    }

    /**
     * Reverse Switch button: keeps the stop-or-reverse action and changes the reverse trigger to
     * switch.
     */
    public void reverseSwitchButtonAction() {

        tempPrecisionLink.arasFlag = true;


        // Anything other than a stop option, including disabled, becomes reverse-by-switch.
        if ((tempPrecisionLink.revOption != RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH) &&
                (tempPrecisionLink.revOption != RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE)) {
            tempPrecisionLink.revOption = RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_SWITCH;
            if (thisPrecisionLink.revOption != RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_SWITCH) {
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }
                pendingCommandAdapter.pendingCommandAdded(revReverseCommand);
                pendingCommandAdapter.pendingCommandAdded(revBySwitchCommand);
            }

            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(revStopCommand);
            pendingCommandAdapter.removeCmdIfExists(revByAngleCommand);
            pendingCommandAdapter.removeCmdIfExists(revAngleCommand);
        } else {
            tempPrecisionLink.revOption = RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH;
            if (thisPrecisionLink.revOption != RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH) {
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }
                pendingCommandAdapter.pendingCommandAdded(revStopCommand);
                pendingCommandAdapter.pendingCommandAdded(revBySwitchCommand);
            }

            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(revReverseCommand);
            pendingCommandAdapter.removeCmdIfExists(revByAngleCommand);
            pendingCommandAdapter.removeCmdIfExists(revAngleCommand);
        }

        // Unlike forwardSwitchButtonAction, this one also defaults a disabled forward option to
        // stop-by-switch.
        if (tempPrecisionLink.fwdOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_REV_DISABLED) {
            tempPrecisionLink.fwdOption = RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH;
            if (thisPrecisionLink.fwdOption != RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH) {
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }
                pendingCommandAdapter.pendingCommandAdded(fwdStopCommand);
                pendingCommandAdapter.pendingCommandAdded(fwdBySwitchCommand);
            }

            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdReverseCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdByAngleCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdAngleCommand);
        }

        pendingCommandAdapter.notifyDataSetChanged();
        setupView();
    }

    /**
     * Reverse Angle button; delegates to updateCommandForReverseAngle, which processTextField also
     * uses.
     */
    public void reverseAngleButtonAction() {
        updateCommandForReverseAngle();
        pendingCommandAdapter.notifyDataSetChanged();
        setupView();
    }

    /**
     * Changes the forward trigger to angle while keeping stop or reverse, and queues commands when
     * either the option or the stored angle differs from the unit. It does not notify the adapter
     * or repaint, so callers must do both.
     */
    public void updateCommandForForwardAngle() {

        tempPrecisionLink.arasFlag = true;

        // Reverse options stay reverse; stop options and disabled become stop-by-angle.
        if ((tempPrecisionLink.fwdOption == RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_SWITCH) ||
                (tempPrecisionLink.fwdOption == RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE)) {
            tempPrecisionLink.fwdOption = RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE;
            // The location test lets a new angle re-queue commands even when the option already
            // matches: unit at reverse-by-angle 90 and edit at 120 still queues.
            if ((thisPrecisionLink.fwdOption != RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE) ||
                    (thisPrecisionLink.fwdAutoStopLocation != tempPrecisionLink.fwdAutoStopLocation)) {
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }
                pendingCommandAdapter.pendingCommandAdded(fwdReverseCommand);
                pendingCommandAdapter.pendingCommandAdded(fwdByAngleCommand);
                fwdAngleCommand.remove("angle");
                fwdAngleCommand.put("angle", tempPrecisionLink.fwdAutoStopLocation);
                pendingCommandAdapter.removeCmdIfExists(fwdAngleCommand);
                pendingCommandAdapter.pendingCommandAdded(fwdAngleCommand);
            }

            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdStopCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdBySwitchCommand);
        } else {
            // Example: edited stop-by-switch with the unit at stop-by-angle 45 and the edited
            // location still 45; the option differs, so stop, by-angle and an angle command
            // carrying 45 are queued.
            tempPrecisionLink.fwdOption = RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE;
            if ((thisPrecisionLink.fwdOption != RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE) ||
                    (thisPrecisionLink.fwdAutoStopLocation != tempPrecisionLink.fwdAutoStopLocation)) {
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }
                pendingCommandAdapter.pendingCommandAdded(fwdStopCommand);
                pendingCommandAdapter.pendingCommandAdded(fwdByAngleCommand);
                fwdAngleCommand.remove("angle");
                fwdAngleCommand.put("angle", tempPrecisionLink.fwdAutoStopLocation);
                pendingCommandAdapter.removeCmdIfExists(fwdAngleCommand);
                pendingCommandAdapter.pendingCommandAdded(fwdAngleCommand);
            }

            // The switch-triggered and reverse commands no longer apply and are withdrawn even
            // when nothing new was queued.
            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdReverseCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdBySwitchCommand);
        }
    }

    /**
     * Reverse counterpart of updateCommandForForwardAngle, using revOption, revAutoStopLocation
     * and revAngleCommand; callers again notify the adapter and repaint.
     */
    public void updateCommandForReverseAngle() {

        tempPrecisionLink.arasFlag = true;

        if ((tempPrecisionLink.revOption == RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_SWITCH) ||
                (tempPrecisionLink.revOption == RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE)) {
            tempPrecisionLink.revOption = RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE;
            if ((thisPrecisionLink.revOption != RenraRenApplication.autoStopRevOption.AUTO_REVERSE_BY_ANGLE) ||
                    (thisPrecisionLink.revAutoStopLocation != tempPrecisionLink.revAutoStopLocation)) {
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }
                pendingCommandAdapter.pendingCommandAdded(revReverseCommand);
                pendingCommandAdapter.pendingCommandAdded(revByAngleCommand);
                revAngleCommand.remove("angle");
                revAngleCommand.put("angle", tempPrecisionLink.revAutoStopLocation);
                pendingCommandAdapter.removeCmdIfExists(revAngleCommand);
                pendingCommandAdapter.pendingCommandAdded(revAngleCommand);
            }

            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(revStopCommand);
            pendingCommandAdapter.removeCmdIfExists(revBySwitchCommand);
        } else {
            tempPrecisionLink.revOption = RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE;
            if ((thisPrecisionLink.revOption != RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_ANGLE) ||
                    (thisPrecisionLink.revAutoStopLocation != tempPrecisionLink.revAutoStopLocation)) {
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }
                pendingCommandAdapter.pendingCommandAdded(revStopCommand);
                pendingCommandAdapter.pendingCommandAdded(revByAngleCommand);
                revAngleCommand.remove("angle");
                revAngleCommand.put("angle", tempPrecisionLink.revAutoStopLocation);
                pendingCommandAdapter.removeCmdIfExists(revAngleCommand);
                pendingCommandAdapter.pendingCommandAdded(revAngleCommand);
            }

            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(revReverseCommand);
            pendingCommandAdapter.removeCmdIfExists(revBySwitchCommand);
        }

        // Unlike the forward version, this also defaults a disabled forward option to
        // stop-by-switch, as the reverse selection and switch actions do.
        if (tempPrecisionLink.fwdOption == RenraRenApplication.autoStopRevOption.AUTO_STOP_REV_DISABLED) {
            tempPrecisionLink.fwdOption = RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH;
            if (thisPrecisionLink.fwdOption != RenraRenApplication.autoStopRevOption.AUTO_STOP_BY_SWITCH) {
                if (!thisPrecisionLink.arasFlag && !pendingCommandAdapter.cmdExists(onCommand)) {
                    pendingCommandAdapter.pendingCommandAdded(onCommand);
                }
                pendingCommandAdapter.pendingCommandAdded(fwdStopCommand);
                pendingCommandAdapter.pendingCommandAdded(fwdBySwitchCommand);
            }

            pendingCommandAdapter.removeCmdIfExists(offCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdReverseCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdByAngleCommand);
            pendingCommandAdapter.removeCmdIfExists(fwdAngleCommand);
        }
    }
}
