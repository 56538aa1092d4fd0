/*
 * Lets the user edit a unit's dual stop-in-slot setting (on or off, plus two stop angles on
 * circular units or two distances on other units) and turns the edits into pending commands.
 * initView inflates the layout once, initDualSISVariables copies the applied values from thisUnit
 * and the pending values from tempUnit into the this* and temp* fields, and setupView redraws
 * everything from those fields. Text entry goes through processTextField, and the disable and
 * always buttons go through selection1ButtonAction and selection3ButtonAction. Both paths write
 * into tempUnit, then call updateCommands, which compares applied against pending values to add or
 * remove commands on the shared pendingCommandAdapter, and then redraw. canAddCommand and
 * showCommandConflictAlert block dual stop changes that clash with stop-in-slot commands already
 * pending.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.GlanceActivity;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.IconLink;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.utilities.GenericTextWatcher;
import net.renraren.wagnetmobile.views.TableGraphicButton;

public class DualSISWidgetView extends WidgetView {

    public TextView titleLabel;
    public TextView tableButtonLabel;
    public TextView timeToSIS1TitleLabel;
    public TextView timeToSIS1Label;
    public TextView timeToSIS2TitleLabel;
    public TextView timeToSIS2Label;
    public LinearLayout timeToSISLayout;
    public Button selection1Button;
    public Button selection2Button;
    public Button selection3Button;
    public TableGraphicButton tableButton;
    /**
     * Pending values, read from tempUnit and changed by edits. On non-circular units these "angle"
     * fields hold distances instead.
     */
    public double tempDualSISAngle;
    public double tempDualSISAngle2;
    /**
     * Applied values, read from thisUnit. updateCommands and setupView compare them with the temp*
     * fields to decide what is pending.
     */
    public double thisDualSISAngle;
    public double thisDualSISAngle2;
    /**
     * Applied and pending on/off state. setupView derives the button states from these two flags
     * together.
     */
    public boolean thisDualSISEnabled;
    public boolean tempDualSISEnabled;
    /**
     * Set in initView, and true only for circular FieldCommander, PrecisionLink, CommanderVP or
     * IconLink units. It gates the time-to-stop labels in setupView.
     */
    public boolean canShowTimeToSIS;
    public TextView textField1Label;
    public EditText textField1;
    public TextView unitsLabel1;
    public TextView textField2Label;
    public EditText textField2;
    public TextView unitsLabel2;
    /**
     * Both text watchers write into this one field, so it holds the text of whichever field
     * reported a change last.
     */
    private String resString = "";




    public DualSISWidgetView(Context context) {
        super(context);
    }

    public DualSISWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);

        layoutResourceID = R.layout.view_sis_widget;
        if ((thisUnit.isFieldCommander() || thisUnit.isPrecisionLink() || thisUnit.isCommanderVP() || thisUnit.isIconLink()) &&
                thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
            canShowTimeToSIS = true;
        } else {
            canShowTimeToSIS = false;
        }

        if (layoutResourceID != -1) {

            // titleLabel is only null before the first inflation, so inflation and
            // initDualSISVariables run once. Later calls, such as those from the selection button
            // actions, skip straight to setupView and do not reload the this* and temp* values
            // from the units.
            if (titleLabel == null) {

                initDualSISVariables();

                // With this view as root, inflate attaches the layout to this widget and returns
                // this widget, so the lookups below find children inside it.
                View newView = View.inflate(context, layoutResourceID, this);
                titleLabel = (TextView) newView.findViewById(R.id.title_label);
                tableButton = (TableGraphicButton) newView.findViewById(R.id.table_button);
                tableButtonLabel = (TextView) newView.findViewById(R.id.table_button_label);
                selection1Button = (Button)newView.findViewById(R.id.selection_1_button);
                selection2Button = (Button)newView.findViewById(R.id.selection_2_button);
                selection3Button = (Button)newView.findViewById(R.id.selection_3_button);

                textField1 = (EditText)newView.findViewById(R.id.text_field_1);
                GenericTextWatcher holder = new GenericTextWatcher(textField1,
                        (text, v) -> resString = text.toString());
                textField1.addTextChangedListener(holder);

                // Only the Done action commits the typed text. Returning false leaves the event
                // unconsumed, so the keyboard's default Done handling still runs.
                textField1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if(actionId == EditorInfo.IME_ACTION_DONE){
                            processTextField(textField1, v.getText().toString());
                        }
                        return false;
                    }
                });

                textField1Label = (TextView)newView.findViewById(R.id.text_field_1_label);
                unitsLabel1 = (TextView)newView.findViewById(R.id.unit_1_label);

                textField2 = (EditText)newView.findViewById(R.id.text_field_2);
                GenericTextWatcher holder2 = new GenericTextWatcher(textField2,
                        (text, v) -> resString = text.toString());
                textField2.addTextChangedListener(holder2);

                textField2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if(actionId == EditorInfo.IME_ACTION_DONE){
                            processTextField(textField2, v.getText().toString());
                        }
                        return false;
                    }
                });

                textField2Label = (TextView)newView.findViewById(R.id.text_field_2_label);
                unitsLabel2 = (TextView)newView.findViewById(R.id.unit_2_label);
                timeToSISLayout = (LinearLayout)newView.findViewById(R.id.time_to_sis_layout);
                timeToSIS1TitleLabel = (TextView)newView.findViewById(R.id.time_to_sis_1_title_label);
                timeToSIS1Label = (TextView)newView.findViewById(R.id.time_to_sis_1_label);
                timeToSIS2TitleLabel = (TextView)newView.findViewById(R.id.time_to_sis_2_title_label);
                timeToSIS2Label = (TextView)newView.findViewById(R.id.time_to_sis_2_label);

                //the second selection is not used
                this.selection2Button.setVisibility(GONE);
            }

            setupView();
        }

    }

    /**
     * Commits typed text for whichever of the two fields is passed in. The first field drives
     * tempDualSISAngle and the unit's first stop, and the second drives tempDualSISAngle2 and the
     * second stop. The resString parameter is the field's current text and shadows the
     * watcher-filled field of the same name.
     */
    public void processTextField(EditText thisTextField, String resString) {

        if (thisTextField == textField1) {

            // The parse uses the device locale's number format. Text that cannot be parsed throws
            // ParseException, which lands in the empty catch, so nothing is stored or queued and
            // the field keeps the typed text.
            NumberFormat formatter = NumberFormat.getInstance();
            try {
                //need to check if this is a valid number and that it is within range
                double updateValue = formatter.parse(resString).doubleValue();
                DecimalFormat displayFormatter = new DecimalFormat("#,##0.0");
                String resStringFormatted = displayFormatter.format(updateValue);
                String thisStringFormatted = displayFormatter.format(tempDualSISAngle);
                // Both sides are compared at one decimal place. For example, typing 45.04 while
                // the pending value is 45.0 gives "45.0" twice, so no command is queued and the
                // field is not redrawn.
                if (!resStringFormatted.equals(thisStringFormatted)) {
                    if (tempUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
                        // Circular units clamp to 0..360. For example, 400 becomes 360 and -5
                        // becomes 0.
                        updateValue = Math.min(360, Math.max(0, updateValue));
                    } else {
                        // Linear units clamp to 0..travel distance, but only when a travel
                        // distance is known (greater than 0). Otherwise the typed value passes
                        // through unclamped.
                        if (tempUnit.travelDistance > 0) {
                            updateValue = Math.max(0, updateValue);
                            updateValue = Math.min(tempUnit.getTravelDistance(true), updateValue);
                        }
                    }

                    tempDualSISAngle = updateValue;
                    // The type test uses thisUnit but the cast uses tempUnit, so tempUnit must be
                    // the same concrete type as thisUnit. Units that are neither FieldCommander
                    // nor IconLink only update the local field.
                    if (thisUnit.isFieldCommander()) {

                        FieldCommander thisFieldCommander = (FieldCommander)tempUnit;

                        if (thisFieldCommander.lateral == RenraRenApplication.lateralType.CIRCLE) {
                            thisFieldCommander.dualSISAngle = tempDualSISAngle;
                        } else {
                            thisFieldCommander.setDualSISDistance(tempDualSISAngle);
                        }
                    } else if (thisUnit.isIconLink()) {

                        IconLink thisIconLink = (IconLink)tempUnit;

                        if (thisIconLink.lateral == RenraRenApplication.lateralType.CIRCLE) {
                            thisIconLink.dualSISAngle = tempDualSISAngle;
                        } else {
                            thisIconLink.setDualSISDistance(tempDualSISAngle);
                        }

                    }

                    // While dual SIS is pending on, queues the on command and both stop commands
                    // when the values now differ from the unit, then redraws the fields from the
                    // new pending values.
                    updateCommands(tempDualSISEnabled);
                    setupView();
                }


            } catch (ParseException e) {

            }
        } else {

            if (thisTextField == textField2) {

                // Same parse, compare, clamp and store sequence as the first field, but against
                // tempDualSISAngle2 and the unit's second stop.
                NumberFormat formatter = NumberFormat.getInstance();
                try {
                    //need to check if this is a valid number and that it is within range
                    double updateValue = formatter.parse(resString).doubleValue();
                    DecimalFormat displayFormatter = new DecimalFormat("#,##0.0");
                    String resStringFormatted = displayFormatter.format(updateValue);
                    String thisStringFormatted = displayFormatter.format(tempDualSISAngle2);
                    if (!resStringFormatted.equals(thisStringFormatted)) {
                        if (tempUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
                            updateValue = Math.min(360, Math.max(0, updateValue));
                        } else {
                            if (tempUnit.travelDistance > 0) {
                                updateValue = Math.max(0, updateValue);
                                updateValue = Math.min(tempUnit.getTravelDistance(true), updateValue);
                            }
                        }

                        tempDualSISAngle2 = updateValue;
                        if (thisUnit.isFieldCommander()) {

                            // Circular units take the value as dualSISAngle2. Linear units convert
                            // it through setDualSISDistance2.
                            FieldCommander thisFieldCommander = (FieldCommander)tempUnit;

                            if (thisFieldCommander.lateral == RenraRenApplication.lateralType.CIRCLE) {
                                thisFieldCommander.dualSISAngle2 = tempDualSISAngle2;
                            } else {
                                thisFieldCommander.setDualSISDistance2(tempDualSISAngle2);
                            }

                        } else if (thisUnit.isIconLink()) {

                            IconLink thisIconLink = (IconLink)tempUnit;
                            if (thisIconLink.lateral == RenraRenApplication.lateralType.CIRCLE) {
                                thisIconLink.dualSISAngle2 = tempDualSISAngle2;
                            } else {
                                thisIconLink.setDualSISDistance2(tempDualSISAngle2);
                            }
                        }
                        // Queues or clears commands using the current pending on/off state, then
                        // redraws so the field shows the clamped, formatted value.
                        updateCommands(tempDualSISEnabled);
                        setupView();
                    }

                } catch (ParseException e) {


                }

            }
        }


    }

    //initializes the dual sis variables. handles /both/ field commander and icon link.
    //circular units use the angle, other units use the distance.
    public void initDualSISVariables() {

        //set values from this unit
        if (thisUnit.isFieldCommander()) {

            // Both casts assume thisUnit and tempUnit are the same kind of unit. A mismatch throws
            // ClassCastException here.
            FieldCommander thisFieldCommander = (FieldCommander)thisUnit;
            FieldCommander tempFieldCommander = (FieldCommander)tempUnit;

            // The branch uses thisUnit's lateral type for both units, so circular units read
            // stored angles and linear units read distances through the getters.
            if (thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {

                //value set to the unit
                thisDualSISAngle = thisFieldCommander.dualSISAngle;
                thisDualSISAngle2 = thisFieldCommander.dualSISAngle2;

                tempDualSISAngle = tempFieldCommander.dualSISAngle;
                tempDualSISAngle2 = tempFieldCommander.dualSISAngle2;

            } else {

                //value set to the unit
                thisDualSISAngle = thisFieldCommander.getDualSISDistance();
                thisDualSISAngle2 = thisFieldCommander.getDualSISDistance2();

                //value that may or may not have been changed
                tempDualSISAngle = tempFieldCommander.getDualSISDistance();
                tempDualSISAngle2 = tempFieldCommander.getDualSISDistance2();
            }

            // Copies the on/off flags so later comparisons in updateCommands and setupView can
            // tell an untouched state from a pending change.
            thisDualSISEnabled = thisFieldCommander.dualSISEnabled;

            tempDualSISEnabled = tempFieldCommander.dualSISEnabled;

        } else if (thisUnit.isIconLink()) {

            IconLink thisIconLink = (IconLink)thisUnit;
            IconLink tempIconLink = (IconLink)tempUnit;

            if (thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {

                thisDualSISAngle = thisIconLink.dualSISAngle;
                thisDualSISAngle2 = thisIconLink.dualSISAngle2;

                tempDualSISAngle = tempIconLink.dualSISAngle;
                tempDualSISAngle2 = tempIconLink.dualSISAngle2;
            } else {
                thisDualSISAngle = thisIconLink.getDualSISDistance();
                thisDualSISAngle2 = thisIconLink.getDualSISDistance2();

                //value that may or may not have been changed
                tempDualSISAngle = tempIconLink.getDualSISDistance();
                tempDualSISAngle2 = tempIconLink.getDualSISDistance2();
            }

            thisDualSISEnabled = thisIconLink.dualSISEnabled;
            tempDualSISEnabled = tempIconLink.dualSISEnabled;
        }
    }

    /**
     * Redraws the whole widget from the this* and temp* fields in four steps: titles and units,
     * selection button states, edit fields and time-to-stop labels, then the control checks that
     * attach or remove click handlers. It must run after initDualSISVariables has filled those
     * fields.
     */
    public void setupView() {

        String titleString;

        //1. setup titles (textfield and widget)
        if (this.thisUnit.pivotType == RenraRenApplication.pivotTypeNumber.TL_PIVOT) {
            if (thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
                titleString = getResources().getString(R.string.dual_stop_a_angle_title);
            } else {
                titleString = getResources().getString(R.string.stop_a_distance_title);
            }
        } else {
            titleString = mContext.getResources().getString(R.string.dual_sis_title);
        }

        titleLabel.setText(titleString);

        // Only the disabled and always buttons are used, because the layout's second selection
        // button is hidden in initView.
        this.selection1Button.setText(this.mContext.getString(R.string.disabled));
        this.selection3Button.setText(mContext.getString(R.string.always));

        //intialize the graphic button
        tableButton.thisUnit = this.tempUnit;
        // The graphic button is pointed at the pending unit with no table, then invalidated so it
        // redraws from the pending values.
        tableButton.thisTable = null;
        tableButton.drawDualSIS = true;
        tableButton.invalidate();

        // When dual stop is pending off, the button shows an upper-cased open-editor label and no
        // table. When it is on, the label is hidden and the table is drawn.
        if (!this.tempDualSISEnabled) {
            String tableLabelString = mContext.getString(R.string.open_editor_title);
            tableButtonLabel.setText(tableLabelString.toUpperCase());
            tableButtonLabel.setVisibility(View.VISIBLE);
            tableButton.shouldDrawTable = false;
        } else {
            //hide the label and do not show icon
            tableButtonLabel.setText("");
            tableButtonLabel.setVisibility(GONE);
            tableButton.shouldDrawTable = true;
        }

        //if the unit is a circular unit, we will always show a degree in the number field.
        if (this.thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
            unitsLabel1.setText("°");
            unitsLabel2.setText("°");
        } else if (this.thisUnit.isFieldCommander()) {
            //if in fact linear, want to pull from english/metric as needed
            if (tempUnit.shouldDisplayMetricUnits()) {
                unitsLabel1.setText(RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(mContext).trim());
                unitsLabel2.setText(RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(mContext).trim());
            } else {
                unitsLabel1.setText(RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(mContext).trim());
                unitsLabel2.setText(RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(mContext).trim());
            }
        }


        //2. setup the buttons options
        int selection1ButtonState;
        int selection3ButtonState;

        // Each button gets one of three state codes. 0 means not selected, 1 means selected and
        // matching the applied unit, and 2 means selected but differing from the unit. For
        // example, if the unit is on and the pending state is off, button 1 gets 2 and button 3
        // gets 0.
        selection1ButtonState = 2;

        if (!tempDualSISEnabled) {

            selection3ButtonState = 0;

            if (!thisDualSISEnabled) {
                selection1ButtonState = 1;
            }
        } else {

            selection1ButtonState = 0;

            // Always counts as matching the unit only when the unit is on and both stop values are
            // unchanged. Any edited value makes it 2.
            if (thisDualSISEnabled && thisDualSISAngle == tempDualSISAngle && thisDualSISAngle2 == tempDualSISAngle2) {
                selection3ButtonState = 1;
            } else {
                selection3ButtonState = 2;
            }
        }


        setSelectionButtonState(selection1Button, selection1ButtonState);
        setSelectionButtonState(selection3Button, selection3ButtonState);

        //3. setup the edit fields
        DecimalFormat wholeNumberFormat = new DecimalFormat("#,##0");
        DecimalFormat oneDecimalFormat = new DecimalFormat("#,##0.0");

        double newDefaultValue = 0;
        int textFieldStateType;

        // Negative values show as 0 in the field, while the stored value is left as is.
        newDefaultValue = Math.max(0, tempDualSISAngle);


        if (thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
            // Circular values are rounded to tenths before formatting. For example, 45.26 becomes
            // round(452.6) = 453, then 45.3, shown as "45.3". Linear values show as whole numbers
            // with grouping, for example 1234.7 shows as "1,235".
            textField1.setText(oneDecimalFormat.format(((double) Math.round(newDefaultValue * 10) / 10)));
        } else {
            textField1.setText(wholeNumberFormat.format(newDefaultValue));
        }

        // State 1 marks a field whose pending value differs from the applied one, but only while
        // dual stop is pending on.
        if ((tempDualSISAngle != thisDualSISAngle) && tempDualSISEnabled) {
            textFieldStateType = 1;
        } else {
            textFieldStateType = 0;
        }

        setTextFieldState(textField1, textFieldStateType);

        newDefaultValue = Math.max(0, tempDualSISAngle2);

        if (thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
            textField2.setText(oneDecimalFormat.format(((double) Math.round(newDefaultValue * 10) / 10)));
        } else {
            textField2.setText(wholeNumberFormat.format(newDefaultValue));
        }

        if ((tempDualSISAngle2 != thisDualSISAngle2) && tempDualSISEnabled) {
            textFieldStateType = 1;
        } else {
            textFieldStateType = 0;
        }
        setTextFieldState(textField2, textFieldStateType);

        if (! this.tempDualSISEnabled) {
            setViewOpacity(textField1, 0.5f);
            setViewOpacity(textField2, 0.5f);
        }

        // Without a pending command adapter, the direction defaults to forward. The labels are
        // filled in even when the layout is then hidden.
        if (canShowTimeToSIS) {
            RenraRenApplication.directionStatus dir = RenraRenApplication.directionStatus.DIRECTION_FORWARD;
            if (pendingCommandAdapter != null) {
                dir = pendingCommandAdapter.getPendingDirection();
            }
            timeToSIS1TitleLabel.setText(R.string.time_to_sis1_title);
            timeToSIS2TitleLabel.setText(R.string.time_to_sis2_title);
            timeToSIS1Label.setText(tempUnit.getTimeBetweenAnglesString(tempUnit.pivotAngle,tempDualSISAngle,dir));
            timeToSIS2Label.setText(tempUnit.getTimeBetweenAnglesString(tempUnit.pivotAngle,tempDualSISAngle2,dir));
            // The time-to-stop rows are shown only when dual stop is pending on, the unit's power
            // is on and its pivot angle is valid.
            if (!tempDualSISEnabled || thisUnit.power == RenraRenApplication.powerStatus.POWER_OFF || !thisUnit.hasValidPivotAngle()) {
                timeToSISLayout.setVisibility(GONE);
            } else {
                timeToSISLayout.setVisibility(VISIBLE);
            }
        } else {
            timeToSISLayout.setVisibility(GONE);
        }

        //4. verify that we can write to this unit
        boolean userHasControl = false;

        boolean canExecuteCommands = false;

        RenraRenApplication app = (RenraRenApplication)mContext.getApplicationContext();

        // Under the newer API, control depends only on whether the unit offers the command keyed
        // by kSIS2CmdAbility. Under the older path, the unit must allow control and its power must
        // not be off.
        if (app.useNewAPI(thisUnit.unitType, -1)) {

            String ability = mContext.getString(R.string.kSIS2CmdAbility);

            userHasControl = thisUnit.hasAvailableCommandForKey(ability, null);

            canExecuteCommands = userHasControl;

        } else {

            canExecuteCommands = thisUnit.allowsControl() && !(this.thisUnit.power == RenraRenApplication.powerStatus.POWER_OFF);

        }

        // Without control, every input is dimmed, the fields are disabled and all three click
        // handlers are removed, so no commands can be queued from this widget.
        if (!canExecuteCommands) {
            setViewOpacity(selection1Button, 0.5f);
            setViewOpacity(selection3Button, 0.5f);
            setViewOpacity(textField1, 0.5f);
            setViewOpacity(textField2, 0.5f);
            setViewOpacity(tableButton, 0.5f);
            selection1Button.setOnClickListener(null);
            selection3Button.setOnClickListener(null);
            textField1.setEnabled(false);
            textField2.setEnabled(false);
            tableButton.setOnClickListener(null);
        } else {

            setViewOpacity(selection1Button, 1.0f);
            setViewOpacity(selection3Button, 1.0f);
            // The fields stay enabled but dimmed while dual stop is pending off, matching the
            // dimming applied earlier in this method.
            setViewOpacity(textField1, tempDualSISEnabled ? 1.0f : 0.5f);
            setViewOpacity(textField2, tempDualSISEnabled ? 1.0f : 0.5f);
            textField1.setEnabled(true);
            textField2.setEnabled(true);
            setViewOpacity(tableButton, 1.0f);
            selection1Button.setOnClickListener(null);
            selection3Button.setOnClickListener(null);
            tableButton.setOnClickListener(null);

            //add in the unique button actions
            //action 1
            selection1Button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Turning dual stop off is refused with an alert when it clashes with a
                    // pending stop-in-slot command, as decided by canAddCommand.
                    if (canAddCommand(RenraRenApplication.pendingCommandType.PC_DUAL_SIS_OFF)) {
                        selection1ButtonAction();
                    } else {
                        showCommandConflictAlert(RenraRenApplication.pendingCommandType.PC_DUAL_SIS_OFF);
                    }
                }
            });

            //action 3
            selection3Button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(canAddCommand(RenraRenApplication.pendingCommandType.PC_DUAL_SIS_ON)) {
                        selection3ButtonAction();
                    } else {
                        showCommandConflictAlert(RenraRenApplication.pendingCommandType.PC_DUAL_SIS_ON);
                    }
                }
            });


            tableButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_OFF);
                    // A pending stop-in-slot off command blocks the editor and shows the same
                    // message as a refused dual-stop-on.
                    if (pendingCommandAdapter.cmdExists(params)) {
                        showCommandConflictAlert(RenraRenApplication.pendingCommandType.PC_DUAL_SIS_ON);
                    } else {
                        tableButtonAction();
                    }
                }
            });
        }
    }


    /**
     * Selecting disabled writes the off state into tempUnit, queues or clears the off command
     * through updateCommands(false), and re-runs initView. Because the layout already exists,
     * initView only recomputes canShowTimeToSIS and calls setupView.
     */
    public void selection1ButtonAction() {

        // Clearing focus from an active field happens before the state change and redraw.
        clearTextFieldFocus();

        this.tempDualSISEnabled = false;


        if (this.thisUnit.isFieldCommander()) {

            FieldCommander tempFieldCommander = (FieldCommander)tempUnit;
            tempFieldCommander.dualSISEnabled = tempDualSISEnabled;

        } else  if (this.thisUnit.isIconLink()) {

            IconLink tempIconLink = (IconLink)tempUnit;
            tempIconLink.dualSISEnabled = tempDualSISEnabled;
        }

        updateCommands(false);

        initView(mContext);

    }

    /**
     * Mirror of selection1ButtonAction for the always button. It turns dual stop on in tempUnit
     * and queues the on command and both stop values when they differ from the unit.
     */
    public void selection3ButtonAction() {

        clearTextFieldFocus();

        this.tempDualSISEnabled = true;


        if (this.thisUnit.isFieldCommander()) {

            FieldCommander tempFieldCommander = (FieldCommander)tempUnit;

            tempFieldCommander.dualSISEnabled = tempDualSISEnabled;



        } else  if (this.thisUnit.isIconLink()) {

            IconLink tempIconLink = (IconLink)tempUnit;

            tempIconLink.dualSISEnabled = tempDualSISEnabled;
        }

        updateCommands(true);

        initView(mContext);

    }

    public void tableButtonAction() {

        ((RenraRenApplication)thisActivity.getApplication()).tempUnit = tempUnit;

        // The pending unit is stored on the application before the broadcast is sent, so a
        // receiver of kEditorBroadcast can read the unit being edited. The extra tells it to edit
        // the dual stop angles.
        Intent i = new Intent(thisActivity.getString(R.string.kEditorBroadcast));
        i.putExtra("commandType", RenraRenApplication.pendingCommandType.PC_DUAL_SIS_ANGLE);
        LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(i);

    }

    //changes were made on the widget, update everything to point to these changes.
    public void updateCommands(boolean on) {
        // Defaults to sending the dual-stop broadcast. That broadcast is only ever sent from the
        // on branch.
        updateCommands(on, true);
    }
    public void updateCommands(boolean on, boolean broadcastChange) {

        // The adapter is fetched lazily from the hosting activity, so thisActivity must be a
        // GlanceActivity or the cast throws.
        if (this.pendingCommandAdapter == null) {

            this.pendingCommandAdapter = ((GlanceActivity) thisActivity).deviceFragment.pendingCommandAdapter;

        }

        HashMap<String, Object> onParams = new HashMap<String, Object>();
        onParams.put("commandType", RenraRenApplication.pendingCommandType.PC_DUAL_SIS_ON);

        HashMap<String, Object> offParams = new HashMap<String, Object>();
        offParams.put("commandType", RenraRenApplication.pendingCommandType.PC_DUAL_SIS_OFF);

        HashMap<String, Object> angleParams = new HashMap<String, Object>();
        angleParams.put("commandType", RenraRenApplication.pendingCommandType.PC_DUAL_SIS_ANGLE);
        angleParams.put("angle", this.tempDualSISAngle);

        //prep angle 2 (b stop) for processing.
        HashMap<String, Object> angle2Params = new HashMap<String, Object>();
        angle2Params.put("commandType", RenraRenApplication.pendingCommandType.PC_DUAL_SIS_ANGLE_2);
        angle2Params.put("angle", tempDualSISAngle2);

        // For the on case, any difference in state or either stop queues the on command and both
        // stop values and drops a pending off. If nothing differs, all four are removed. For
        // example, with the unit on at 90 and 270, typing 100 queues on, 100 and 270, and typing
        // 90 back clears them.
        if (on) {

            if (!(thisDualSISEnabled == tempDualSISEnabled) ||
                    !(thisDualSISAngle == tempDualSISAngle) || !(thisDualSISAngle2 == tempDualSISAngle2)) {
                this.pendingCommandAdapter.pendingCommandAdded(onParams);
                this.pendingCommandAdapter.pendingCommandAdded(angleParams);
                this.pendingCommandAdapter.pendingCommandAdded(angle2Params);

                this.pendingCommandAdapter.removeCmdIfExists(offParams);
            } else {

                this.pendingCommandAdapter.removeCmdIfExists(onParams);
                this.pendingCommandAdapter.removeCmdIfExists(angleParams);
                this.pendingCommandAdapter.removeCmdIfExists(angle2Params);

                this.pendingCommandAdapter.removeCmdIfExists(offParams);
            }

            if (broadcastChange) {
                Intent i = new Intent(this.mContext.getString(R.string.kPendingCommandDualSISBroadcast));
                LocalBroadcastManager.getInstance(this.mContext).sendBroadcast(i);
            }

        } else {

            // For the off case, an off command is queued only when the unit is currently on. If
            // the unit is already off, every dual stop command is removed, since nothing would
            // change.
            if (!(thisDualSISEnabled == tempDualSISEnabled)) {
                this.pendingCommandAdapter.pendingCommandAdded(offParams);

                this.pendingCommandAdapter.removeCmdIfExists(onParams);
                this.pendingCommandAdapter.removeCmdIfExists(angleParams);
                this.pendingCommandAdapter.removeCmdIfExists(angle2Params);

            } else {

                this.pendingCommandAdapter.removeCmdIfExists(onParams);
                this.pendingCommandAdapter.removeCmdIfExists(angleParams);
                this.pendingCommandAdapter.removeCmdIfExists(angle2Params);

                this.pendingCommandAdapter.removeCmdIfExists(offParams);
            }


        }

        // Tells the adapter's list to refresh after the adds and removals above.
        this.pendingCommandAdapter.notifyDataSetChanged();
    }

    /**
     * Focus is cleared and then requested again on the same field, so whichever field had focus
     * still ends up focused.
     */
    public void clearTextFieldFocus() {
        if (textField1.hasFocus()) {
            textField1.clearFocus();
            textField1.requestFocus();
        }

        if (textField2.hasFocus()) {
            textField2.clearFocus();
            textField2.requestFocus();
        }
    }

    //checks whether the command conflicts with pending stop-in-slot commands
    public boolean canAddCommand(RenraRenApplication.pendingCommandType newCommand) {

        // Checks against the applied state, not the pending one. Turning off is only checked while
        // the unit is on, and it conflicts with a pending stop-in-slot on command or either
        // frequency command. Turning on is only checked while the unit is off, and it conflicts
        // with a pending stop-in-slot off command.
        if (newCommand == RenraRenApplication.pendingCommandType.PC_DUAL_SIS_OFF) {

            //only checked if dual stop a is currently on
            if (this.thisDualSISEnabled) {
                //test stop-in-slot
                HashMap<String, Object> onRemoveParams = new HashMap<String, Object>();
                onRemoveParams.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_ON);

                HashMap<String, Object> freqOnceRemoveParams = new HashMap<String, Object>();
                freqOnceRemoveParams.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_FREQUENCY_ONCE);

                HashMap<String, Object> freqAlwaysRemoveParams = new HashMap<String, Object>();
                freqAlwaysRemoveParams.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_FREQUENCY_ALWAYS);

                // Any one of the three pending stop-in-slot commands is enough to refuse turning
                // dual stop off.
                boolean stopInSlotIncluded = this.pendingCommandAdapter.cmdExists(onRemoveParams) ||
                        this.pendingCommandAdapter.cmdExists(freqOnceRemoveParams) ||
                        this.pendingCommandAdapter.cmdExists(freqAlwaysRemoveParams);


                return !stopInSlotIncluded;
            }

        } else if (newCommand == RenraRenApplication.pendingCommandType.PC_DUAL_SIS_ON) {

            //only checked if dual stop a is currently off
            if (!this.thisDualSISEnabled) {
                //test stop-in-slot
                HashMap<String, Object> offRemoveParams = new HashMap<String, Object>();
                offRemoveParams.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_OFF);

                boolean stopInSlotIncluded = this.pendingCommandAdapter.cmdExists(offRemoveParams);

                return !stopInSlotIncluded;
            }
        } else {
            //other commands are not handled by this widget
            return false;
        }

        //no conflict to check
        return true;

    }

    /**
     * Returns true when a stop-in-slot off command is already pending in the adapter.
     */
    public boolean isSISDisableEnqueued() {
        HashMap<String, Object> offRemoveParams = new HashMap<String, Object>();
        offRemoveParams.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_OFF);

        return this.pendingCommandAdapter.cmdExists(offRemoveParams);
    }

    public void showCommandConflictAlert(RenraRenApplication.pendingCommandType command) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.agsense_alert_dialog_style );

        String title = getContext().getString(R.string.command_conflict_title);
        String message = "";

        // Stop-in-slot on and dual-stop off share one message, and stop-in-slot off and dual-stop
        // on share the other. Any other command type gets an empty message.
        if ((command == RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_ON) ||
                (command == RenraRenApplication.pendingCommandType.PC_DUAL_SIS_OFF)) {
            message = getContext().getString(R.string.sis_disable_dualsis_enabable_message);
        } else if ((command == RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_OFF) ||
                (command == RenraRenApplication.pendingCommandType.PC_DUAL_SIS_ON)) {
            message = getContext().getString(R.string.sis_enable_dualsis_disable_message);
        }

        builder.setTitle(title);
        builder.setMessage(message);
        // The OK button has no listener, so it only dismisses the dialog.
        builder.setPositiveButton(R.string.ok, null);

        AlertDialog commandConflict = builder.create();
        commandConflict.show();
    }
}
