/*
 * Shows and edits a unit's speed setting in one of four modes: panel, single flat rate,
 * forward/reverse flat rate, and table-driven. Controls and button meanings depend on the unit
 * family: FieldCommander, PrecisionLink, or the TrackerSP/CommanderVP/IconLink group. initView
 * binds the inflated controls and calls setupView. setupView derives the mode from tempUnit, shows
 * one of three layouts, fills the fields from tempUnit and marks each one that differs from
 * thisUnit. Button taps and IME Done in a field write to tempUnit; an updateCommandFor... method
 * then adds or removes pendingCommandAdapter entries so the pending list follows the differences
 * from thisUnit, and setupView redraws. While attached, a local broadcast receiver registered for
 * CommanderVP and IconLink types redraws on pump-state changes and dims or enables the rate
 * fields.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.Command;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.SpeedTable;
import net.renraren.wagnetmobile.dataobjects.TrackerSP;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.utilities.GenericTextWatcher;
import net.renraren.wagnetmobile.views.TableGraphicButton;

/**
 * Relies on state inherited from WidgetView: thisUnit, tempUnit, mContext, thisActivity,
 * pendingCommandAdapter and layoutResourceID. Every edit in this class writes to tempUnit, and
 * nothing here assigns to thisUnit. thisUnit is only read, as the baseline that decides field
 * highlighting, button states and which commands stay pending.
 */
public class SpeedWidgetView extends WidgetView {

    /**
     * Derived again by setSpeedSelection at the start of each setupView, purely from tempUnit. It
     * is not kept as independent state for the unit families handled there.
     */
    public enum speedSelection {
        SPEED_SELECTION_PANEL,
        SPEED_SELECTION_FLAT_RATE,
        SPEED_SELECTION_DUAL_FLAT_RATE,
        SPEED_SELECTION_VRI
    }

    /**
     * Chooses among the three layouts. Panel and table selections share
     * SPEED_SETUP_STATE_STANDARD, which shows the read-only static fields, so only flat-rate modes
     * offer editable text fields.
     */
    public enum speedSetupState {
        SPEED_SETUP_STATE_STANDARD,
        SPEED_SETUP_STATE_FLAT_RATE,
        SPEED_SETUP_STATE_DUAL_FLAT_RATE
    }

    /**
     * Only the FieldCommander, PrecisionLink and TrackerSP-family branches of setSpeedSelection
     * assign these two fields; for any other unit type they keep whatever they held before.
     */
    public speedSelection currentSpeedSelection;
    public speedSetupState currentSpeedSetupState;

    public ImageView speedCmdStatusImageView;
    public TextView titleLabel;

    /**
     * setupView points this button at tempUnit and at its current table for tempUnit's direction.
     * It draws the table contents only in table mode (shouldDrawTable), and tableButtonAction runs
     * on tap.
     */
    public TableGraphicButton tableButton;
    public TextView tableButtonLabel;
    public TextView tableLabel;

    /**
     * A button's meaning depends on its position and the unit family. setSelectionButtonTitles
     * assigns the labels and selection1..4ButtonAction map the same positions to modes, so the two
     * must be changed together or the labels will not match the actions.
     */
    public Button selection1Button;
    public Button selection2Button;
    public Button selection3Button;
    public Button selection4Button;

    /**
     * Single-direction editor. textField1 holds percent (rate for PrecisionLink), textField2 rate,
     * textField3 hours. processTextField ignores a commit from any of them unless this layout is
     * visible.
     */
    public LinearLayout flatRateLayout;
    public EditText textField1;
    public TextView textField1Label;
    public TextView textField1TitleLabel;
    public EditText textField2;
    public TextView textField2Label;
    public TextView textField2TitleLabel;
    public EditText textField3;
    public TextView textField3Label;
    public TextView textField3TitleLabel;

    public TextView overrideLabel;
    public LinearLayout overrideLayout;
    public TextView panelSpeedLabel;
    public LinearLayout textField2Layout;
    public LinearLayout textField3Layout;

    public ProgressBar progressBar;

    /**
     * Forward/reverse editor. Each fwd and rev row mirrors textField1..3: percent, rate and hours,
     * or rate only for PrecisionLink.
     */
    public LinearLayout dualFlatRateLayout;
    //Forward Controls
    public TextView fwdLabel;
    public EditText fwdTextField1;
    public EditText fwdTextField2;
    public EditText fwdTextField3;
    public TextView fwdTextField1Label;
    public TextView fwdTextField2Label;
    public TextView fwdTextField3Label;
    public LinearLayout fwdTextField2Layout;
    public LinearLayout fwdTextField3Layout;

    //Reverse Controls
    public TextView revLabel;
    public EditText revTextField1;
    public EditText revTextField2;
    public EditText revTextField3;
    public TextView revTextField1Label;
    public TextView revTextField2Label;
    public TextView revTextField3Label;
    public LinearLayout revTextField2Layout;
    public LinearLayout revTextField3Layout;

    /**
     * Read-only summary for panel and table modes. Values are shown as labels with units appended
     * and cannot be edited.
     */
    public LinearLayout staticFieldLayout;
    public TextView field1TitleLabel;
    public TextView field1Label;
    public LinearLayout field2Layout;
    public TextView field2TitleLabel;
    public TextView field2Label;
    public LinearLayout field3Layout;
    public TextView field3TitleLabel;
    public TextView field3Label;

    /**
     * Set by the panel, flat-rate and table selection actions to the table tempUnit then resolves
     * for its direction. Every updateCommandFor... method and showEditDirectionAlert read
     * thisTable.name or thisTable.direction, so one of those selection actions must have run
     * first.
     */
    public SpeedTable thisTable;

    /**
     * Text last reported by a field's text watcher.
     */
    private String resString = "";

    /**
     * Set once the text watchers have been attached, so repeated setupView calls add no more.
     */
    private boolean textWatchersAdded = false;

    public SpeedWidgetView(Context context) {
        super(context);
    }

    public SpeedWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * super.initView runs first, and the checks below read thisUnit and tempUnit, so the units
     * must already be set on the base view when this is called. The method binds all controls,
     * applies fixed visibility, sets button titles, registers the pump receiver where relevant,
     * and ends with the first setupView.
     */
    public void initView(Context context) {
        super.initView(context);
        layoutResourceID  = R.layout.view_speed_widget;

        if (layoutResourceID == -1) {
            return;
        }

        // Inflating with this view as the root attaches the layout to the widget, so each
        // findViewById below looks only among this widget's own children.
        View rootViewOne = inflate(context, layoutResourceID, this);

        titleLabel = rootViewOne.findViewById(R.id.title_label);

        tableButton =  rootViewOne.findViewById(R.id.table_button);
        tableButtonLabel =  rootViewOne.findViewById(R.id.table_button_label);
        tableLabel =  rootViewOne.findViewById(R.id.table_label);

        selection1Button = rootViewOne.findViewById(R.id.selection_1_button);
        selection2Button = rootViewOne.findViewById(R.id.selection_2_button);
        selection3Button = rootViewOne.findViewById(R.id.selection_3_button);
        selection4Button = rootViewOne.findViewById(R.id.selection_4_button);

        //Flat Rate Layout
        flatRateLayout = rootViewOne.findViewById(R.id.flat_rate_layout);
        textField1 = rootViewOne.findViewById(R.id.text_field_1);
        textField2 = rootViewOne.findViewById(R.id.text_field_2);
        textField3 = rootViewOne.findViewById(R.id.text_field_3);
        textField1Label = rootViewOne.findViewById(R.id.text_field_1_label);
        textField2Label = rootViewOne.findViewById(R.id.text_field_2_label);
        textField3Label = rootViewOne.findViewById(R.id.text_field_3_label);
        textField1TitleLabel = rootViewOne.findViewById(R.id.text_field_1_title_label);
        textField2TitleLabel = rootViewOne.findViewById(R.id.text_field_2_title_label);
        textField3TitleLabel = rootViewOne.findViewById(R.id.text_field_3_title_label);
        textField2Layout = rootViewOne.findViewById(R.id.text_field_2_layout);
        textField3Layout = rootViewOne.findViewById(R.id.text_field_3_layout);

        //Panel Speed Override Layout
        overrideLayout = rootViewOne.findViewById(R.id.override_layout);
        overrideLabel  =  rootViewOne.findViewById(R.id.override_label);

        //Panel Speed Warning
        panelSpeedLabel  =  rootViewOne.findViewById(R.id.panel_speed_label);

        speedCmdStatusImageView = rootViewOne.findViewById(R.id.speed_command_status_img);
        progressBar            = rootViewOne.findViewById(R.id.progressBar);

        dualFlatRateLayout = rootViewOne.findViewById(R.id.dual_flat_rate_layout);

        fwdLabel        = rootViewOne.findViewById(R.id.forward_label);
        revLabel        = rootViewOne.findViewById(R.id.reverse_label);

        fwdTextField1   = rootViewOne.findViewById(R.id.fwd_text_field_1);
        fwdTextField2   = rootViewOne.findViewById(R.id.fwd_text_field_2);
        fwdTextField3   = rootViewOne.findViewById(R.id.fwd_text_field_3);

        fwdTextField1Label   = rootViewOne.findViewById(R.id.fwd_text_field_1_label);
        fwdTextField2Label   = rootViewOne.findViewById(R.id.fwd_text_field_2_label);
        fwdTextField3Label   = rootViewOne.findViewById(R.id.fwd_text_field_3_label);

        revTextField1     = rootViewOne.findViewById(R.id.rev_text_field_1);
        revTextField2     = rootViewOne.findViewById(R.id.rev_text_field_2);
        revTextField3     = rootViewOne.findViewById(R.id.rev_text_field_3);

        revTextField1Label    = rootViewOne.findViewById(R.id.rev_text_field_1_label);
        revTextField2Label    = rootViewOne.findViewById(R.id.rev_text_field_2_label);
        revTextField3Label    = rootViewOne.findViewById(R.id.rev_text_field_3_label);

        fwdTextField2Layout  = rootViewOne.findViewById(R.id.fwd_text_field_2_layout);
        fwdTextField3Layout  = rootViewOne.findViewById(R.id.fwd_text_field_3_layout);
        revTextField2Layout  = rootViewOne.findViewById(R.id.rev_text_field_2_layout);
        revTextField3Layout  = rootViewOne.findViewById(R.id.rev_text_field_3_layout);

        staticFieldLayout = rootViewOne.findViewById(R.id.static_field_layout);
        field1TitleLabel = rootViewOne.findViewById(R.id.field_1_title_label);
        field1Label = rootViewOne.findViewById(R.id.field_1_label);
        field2Layout = rootViewOne.findViewById(R.id.field_2_layout);
        field2TitleLabel = rootViewOne.findViewById(R.id.field_2_title_label);
        field2Label = rootViewOne.findViewById(R.id.field_2_label);
        field3Layout = rootViewOne.findViewById(R.id.field_3_layout);
        field3TitleLabel = rootViewOne.findViewById(R.id.field_3_title_label);
        field3Label = rootViewOne.findViewById(R.id.field_3_label);

        // FieldCommander units that are not CIRCLE laterals keep only the percent entry. The rate
        // and hours rows are hidden in both editors, along with the rate row of the static
        // summary. Nothing in this class sets these layouts back to VISIBLE, so the choice holds
        // for the life of the view.
        if (thisUnit.isFieldCommander() && thisUnit.lateral != RenraRenApplication.lateralType.CIRCLE) {
            textField2Layout.setVisibility(View.GONE);
            textField3Layout.setVisibility(View.GONE);

            fwdTextField2Layout.setVisibility(View.GONE);
            fwdTextField3Layout.setVisibility(View.GONE);

            revTextField2Layout.setVisibility(View.GONE);
            revTextField3Layout.setVisibility(View.GONE);
            field2Layout.setVisibility(View.GONE);
        }

        // Titles and the hiding of unused buttons happen once here, not on each redraw. A button
        // hidden here therefore stays hidden while setupView later only changes its state and
        // listener.
        setSelectionButtonTitles();

        // The receiver is registered only when tempUnit is a CommanderVP or IconLink type, the
        // same two types its onReceive acts on. onAttachedToWindow re-registers it under the same
        // test, and onDetachedFromWindow removes it.
        if (tempUnit != null && thisUnit != null) {
            if (tempUnit.unitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE ||
                    tempUnit.unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                IntentFilter newFilter = new IntentFilter(mContext.getString(R.string.kPumpCommandStateChangedBroadcast));
                LocalBroadcastManager.getInstance(mContext).registerReceiver(this.pumpCommandStateChangedReceiver, newFilter);
            }
        }

        // The first call fills every control and attaches listeners. The same method runs again
        // after every edit, selection and pump-state broadcast.
        setupView();

    }

    /**
     * Commits the text of one field into tempUnit, then refreshes pending commands and redraws.
     * The field is identified by reference, and every branch returns at once if its layout is
     * hidden, so a stale field in an invisible editor is never applied. A parse failure throws
     * ParseException, which is caught and ignored, leaving tempUnit untouched. The resString
     * parameter shadows the field of the same name, so the text used here is whatever the caller
     * passes.
     */
    public void processTextField(EditText thisTextField, String resString) {
        // Patterns for 0, 1 and 2 decimals. The match tests below format both the typed value and
        // the stored value with the same pattern and only act when the strings differ. For
        // example, with two decimals 12.336 and 12.34 both give 12.34 and count as unchanged, so
        // no command is queued.
        DecimalFormat decimalFormat0 = new DecimalFormat("#,##0");
        DecimalFormat decimalFormat1 = new DecimalFormat("#,##0.0");
        DecimalFormat decimalFormat2 = new DecimalFormat("#,##0.00");

        if (thisTextField == textField1) {
            if (flatRateLayout.getVisibility() != View.VISIBLE) {
                return;
            }

            try {
                // NumberFormat.getInstance uses the default locale, so "1,5" parses as 1.5 where
                // comma is the decimal mark. parse(String) reads only the leading number, so
                // "40abc" gives 40. Text with no leading number, including empty text, throws
                // ParseException.
                NumberFormat decimalFormat = NumberFormat.getInstance();
                double percent = decimalFormat.parse(resString).doubleValue();

                // For PrecisionLink, textField1 is a rate, not a percent, so this branch compares
                // against getCurrRate() and stores into currRate.
                if (thisUnit.isPrecisionLink()) {
                    PrecisionLink thisUnitPL = (PrecisionLink) tempUnit;
                    boolean match;


                    double currRate = thisUnitPL.getCurrRate();
                    // Inch display compares at two decimals. Metric display compares at no
                    // decimals when the stored rate is 100 or more, and at one decimal below that.
                    // The threshold is tested on the stored value, not on the typed one.
                    if (!thisUnit.shouldDisplayMetricUnits()) {
                        match = decimalFormat2.format(percent).equals(decimalFormat2.format(currRate));
                    } else {
                        if (currRate >= 100.0) {
                            match = decimalFormat0.format(percent).equals(decimalFormat0.format(currRate));
                        } else {
                            match = decimalFormat1.format(percent).equals(decimalFormat1.format(currRate));
                        }
                    }

                    if (!match) {
                        double rate = percent;
                        // Typed text is in millimetres when metric display is on and is converted
                        // to inches before getRoundedRate, so the value stored in currRate is in
                        // inches.
                        if (thisUnit.shouldDisplayMetricUnits()) {
                            rate = RenraRenApplication.convertValue(rate, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
                        }
                        thisUnitPL.currRate = thisUnitPL.getRoundedRate(rate);

                        // Table 6 is the number flatRateSelectionAction also assigns for
                        // PrecisionLink flat rate. Clearing VRIFlag is what makes
                        // setSpeedSelection keep this unit in flat-rate mode on the redraw below.
                        tempUnit.setActiveSpeedTableValue(6);
                        thisUnitPL.VRIFlag = false;
                        // Must come after the tempUnit edits above, because it compares tempUnit's
                        // currRate and table with thisUnit's to decide whether the flat-rate
                        // command is queued or dropped.
                        updateCommandForPLFlatRate();
                        pendingCommandAdapter.notifyDataSetChanged();

                        setupView();
                    }
                } else {
                    // Whole-number comparison by default. CommanderVP, IconLink and FieldCommander
                    // compare at one decimal instead, the same precision setupView displays for
                    // them. For example, a TrackerSP with pivotSpeed 50 and typed 50.4 formats to
                    // "50" both ways, so nothing changes.
                    boolean match = decimalFormat0.format(percent).equals(decimalFormat0.format(tempUnit.pivotSpeed));

                    if (thisUnit.isCommanderVP() || thisUnit.isIconLink() || thisUnit.isFieldCommander()) {
                        match = decimalFormat1.format(percent).equals(decimalFormat1.format(tempUnit.pivotSpeed));
                    }

                    if (!match) {
                        // Clamped to 0..100, so -5 becomes 0 and 130 becomes 100.
                        double value = Math.max(0.0,percent);
                        value = Math.min(100.0, value);

                        // FieldCommander speed is then rounded to the nearest half percent: 47.3
                        // doubles to 94.6, rounds to 95 and halves to 47.5. A value that is
                        // exactly half-way, like 47.25, doubles to 94.5 and Math.round takes it up
                        // to 95, giving 47.5.
                        if (thisUnit.isFieldCommander()) {
                            value = Math.round(2*value) / 2.0;
                        }
                        tempUnit.pivotSpeed = value;

                        // FieldCommander derives the rate from the new speed and stays on table 6
                        // with the FieldCommander flat-rate command, so the speed and rate fields
                        // agree after the redraw.
                        if (thisUnit.isFieldCommander()) {
                            tempUnit.acreInches = tempUnit.getRateForSpeed(tempUnit.pivotSpeed);
                            tempUnit.setActiveSpeedTableValue(6);
                            updateCommandForFCFlatRate();
                            pendingCommandAdapter.notifyDataSetChanged();

                            setupView();
                        } else {
                            // CommanderVP and IconLink also derive the rate from the speed, but
                            // switch to table 7 and queue a flat-speed command, because the value
                            // entered is a percent.
                            if (thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
                                tempUnit.acreInches = tempUnit.getRateForSpeed(tempUnit.pivotSpeed);
                                tempUnit.setActiveSpeedTableValue(7);
                                updateCommandForTKRFlatSpeed();
                            }
                            // TrackerSP restores thisUnit's rate rather than deriving one, so a
                            // percent edit changes only the speed. It too uses table 7 and the
                            // flat-speed command.
                            if (thisUnit.isTrackerSP()) {
                                tempUnit.acreInches = thisUnit.acreInches;
                                tempUnit.setActiveSpeedTableValue(7);
                                updateCommandForTKRFlatSpeed();
                            }

                            pendingCommandAdapter.notifyDataSetChanged();
                            setupView();
                        }
                    }
                }
            } catch (ParseException ignored) {

            }
        } else if (thisTextField == textField2) {
            if (flatRateLayout.getVisibility() != View.VISIBLE) {
                return;
            }

            try {
                NumberFormat decimalFormat = NumberFormat.getInstance();
                // textField2 is a rate in the display unit. It is compared against getAcreInches()
                // using the same decimal rules as the PrecisionLink rate above.
                double appRate = decimalFormat.parse(resString).doubleValue();

                double rate = tempUnit.getAcreInches();
                boolean match;

                if (!thisUnit.shouldDisplayMetricUnits()) {
                    match = decimalFormat2.format(appRate).equals(decimalFormat2.format(rate));
                } else {
                    if (rate >= 100.0) {
                        match = decimalFormat0.format(appRate).equals(decimalFormat0.format(rate));
                    } else {
                        match = decimalFormat1.format(appRate).equals(decimalFormat1.format(rate));
                    }
                }

                if (!match) {
                    // The typed value is handed to setAcreInches as typed; any unit handling is
                    // left to that setter.
                    tempUnit.setAcreInches(appRate);

                    // FieldCommander derives speed from the new rate and queues its flat-rate
                    // command. CommanderVP and IconLink also derive speed; TrackerSP keeps
                    // thisUnit's speed. All three of those use table 6 and the rate command, since
                    // the value entered is a rate.
                    if (thisUnit.isFieldCommander()) {
                        tempUnit.pivotSpeed = tempUnit.getSpeedForRate(tempUnit.acreInches);

                        tempUnit.setActiveSpeedTableValue(6);
                        updateCommandForFCFlatRate();

                        pendingCommandAdapter.notifyDataSetChanged();
                        setupView();
                    } else if (thisUnit.isTrackerSP() || thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
                        if (thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
                            tempUnit.pivotSpeed = tempUnit.getSpeedForRate(tempUnit.acreInches);
                        }
                        if (thisUnit.isTrackerSP()) {
                            tempUnit.pivotSpeed = thisUnit.pivotSpeed;
                        }
                        tempUnit.setActiveSpeedTableValue(6);
                        updateCommandForTKRFlatRate();

                        pendingCommandAdapter.notifyDataSetChanged();
                        setupView();
                    }
                }
            } catch (ParseException ignored) {

            }
        } else if (thisTextField == textField3) {
            if (flatRateLayout.getVisibility() != View.VISIBLE) {
                return;
            }

            try {
                NumberFormat decimalFormat = NumberFormat.getInstance();
                // textField3 holds hours. Speed is derived from it and the rate from that speed,
                // so all three fields stay consistent. There is no match test here, so every
                // commit, even of an unchanged value, re-runs the command update.
                double revolutions = decimalFormat.parse(resString).doubleValue();

                tempUnit.pivotSpeed = tempUnit.getSpeedForHours(revolutions);

                tempUnit.acreInches = tempUnit.getRateForSpeed(tempUnit.pivotSpeed);

                // An hours edit is a speed setting. FieldCommander keeps table 6; the TrackerSP
                // family switches to table 7 and queues a flat-speed command.
                if (tempUnit.isFieldCommander()) {
                    tempUnit.setActiveSpeedTableValue(6);
                    updateCommandForFCFlatRate();

                    pendingCommandAdapter.notifyDataSetChanged();
                    setupView();
                } else if (tempUnit.isTrackerSP() || tempUnit.isCommanderVP() || tempUnit.isIconLink()) {
                    tempUnit.setActiveSpeedTableValue(7);
                    updateCommandForTKRFlatSpeed();

                    pendingCommandAdapter.notifyDataSetChanged();
                    setupView();
                }
            } catch (ParseException ignored) {

            }
        } else if (thisTextField == fwdTextField1) {
            if (dualFlatRateLayout.getVisibility() != View.VISIBLE) {
                return;
            }
            try {
                NumberFormat decimalFormat   = NumberFormat.getInstance();
                // Forward percent, or forward rate for PrecisionLink. The reverse field's current
                // text is parsed as well, so if that field holds text with no leading number this
                // commit also fails and is dropped.
                double forwardPivotSpeed = decimalFormat.parse(resString).doubleValue();
                double revPivotSpeed = decimalFormat.parse(revTextField1.getText().toString()).doubleValue();

                if (thisUnit.isPrecisionLink()) {
                    PrecisionLink thisUnitPL = (PrecisionLink) tempUnit;
                    double currentForwardRateToTest;
                    boolean match;

                    // The live value (currRate here, pivotSpeed elsewhere) holds the setting for
                    // the direction tempUnit is moving in. The other direction's setting lives in
                    // slot 0 of its flat-rate table. So while reversing, the forward value is read
                    // from the forward table.
                    if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                        currentForwardRateToTest = tempUnit.getForwardFlatRateTable().rates[0];
                    } else {
                        currentForwardRateToTest = thisUnitPL.currRate;
                    }

                    // The stored value is in inches, so it is converted to millimetres before
                    // being compared with the typed millimetre text. The 0- or 1-decimal choice is
                    // then made on the converted value.
                    if (thisUnit.shouldDisplayMetricUnits()) {
                        currentForwardRateToTest = RenraRenApplication.convertValue(currentForwardRateToTest, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
                        revPivotSpeed = RenraRenApplication.convertValue(revPivotSpeed, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);

                        if (currentForwardRateToTest >= 100.0) {
                            match = decimalFormat0.format(forwardPivotSpeed).equals(decimalFormat0.format(currentForwardRateToTest));
                        } else {
                            match = decimalFormat1.format(forwardPivotSpeed).equals(decimalFormat1.format(currentForwardRateToTest));
                        }

                    } else {
                        match = decimalFormat2.format(forwardPivotSpeed).equals(decimalFormat2.format(currentForwardRateToTest));
                    }

                    // On a change, the typed value goes back to inches if needed and is rounded.
                    // It is written to forward table slot 0 in every direction, and to currRate
                    // only while not reversing, so the live rate follows only when forward is the
                    // active direction.
                    if (!match) {
                        double newRate = forwardPivotSpeed;
                        if (thisUnit.shouldDisplayMetricUnits()) {
                            newRate = RenraRenApplication.convertValue(forwardPivotSpeed, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
                        }

                        newRate = thisUnitPL.getRoundedRate(newRate);

                        thisUnitPL.getRoundedRate(revPivotSpeed);

                        //When reversing, only the forward table changes
                        if (tempUnit.dir != RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                            thisUnitPL.currRate = newRate;
                        }

                        tempUnit.getForwardFlatRateTable().rates[0] = newRate;

                        updateCommandForPLDualFlatRate();
                        pendingCommandAdapter.notifyDataSetChanged();

                        setupView();
                    }
                } else{
                    // Non-PrecisionLink forward percent, compared with the same per-family
                    // precision as textField1: whole numbers for TrackerSP, one decimal for
                    // CommanderVP, IconLink and FieldCommander.
                    double currentForwardSpeedToTest;
                    boolean match;

                    if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                        currentForwardSpeedToTest = tempUnit.getForwardFlatRateTable().speeds[0];
                    } else  {
                        currentForwardSpeedToTest = tempUnit.pivotSpeed;
                    }

                    match = decimalFormat0.format(forwardPivotSpeed).equals(decimalFormat0.format(currentForwardSpeedToTest));

                    if (thisUnit.isCommanderVP() || thisUnit.isIconLink() || thisUnit.isFieldCommander()) {
                        match = decimalFormat1.format(forwardPivotSpeed).equals(decimalFormat1.format(currentForwardSpeedToTest));
                    }

                    if (!match) {
                        // Same clamping and FieldCommander half-percent rounding as the single
                        // flat-rate path. For example, 120.2 becomes 100, and for FieldCommander
                        // 33.1 becomes 33.0.
                        double value = Math.max(0.0, forwardPivotSpeed);
                        value = Math.min(100.0, value);
                        if (thisUnit.isFieldCommander()) {
                            value = Math.round(2 * value) / 2.0;
                        }
                        double wrappedValue = value;

                        // Only while not reversing does the edit reach the live pivotSpeed, and
                        // for CommanderVP/IconLink the live rate too. The forward table's slot 0
                        // is updated in both directions below.
                        if (tempUnit.dir != RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                            tempUnit.pivotSpeed = wrappedValue;
                            if (thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
                                tempUnit.acreInches = tempUnit.getRateForSpeed(tempUnit.pivotSpeed);
                            }
                        }

                        SpeedTable table = tempUnit.getForwardFlatRateTable();

                        table.speeds[0] = wrappedValue;
                        // Slot 0 keeps speed and rate as a pair, with the rate derived from the
                        // clamped speed, so reading either later gives a consistent setting.
                        table.rates[0]  = tempUnit.getRateForSpeed(wrappedValue);

                        if (thisUnit.isFieldCommander()) {
                            updateCommandForFCDualFlatRate();
                            pendingCommandAdapter.notifyDataSetChanged();

                            setupView();
                        } else {
                            // A percent edit selects the forward speed table: 12 on grid units,
                            // otherwise 7. updateCommandForTKRDualFlatRate treats exactly these
                            // numbers as forward speed mode, so the two must stay in step. The
                            // overall active table follows only when forward is the moving
                            // direction.
                            tempUnit.activeFwdSpeedTable = thisUnit.hasVRIisGrid ? 12 : 7;
                            if (tempUnit.dir != RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                                tempUnit.setActiveSpeedTableValue(7);
                            }
                            updateCommandForTKRDualFlatRate();
                            pendingCommandAdapter.notifyDataSetChanged();

                            setupView();
                        }
                    }
                }
            } catch (ParseException ignored) {

            }
        } else if (thisTextField == fwdTextField2) {
            if (dualFlatRateLayout.getVisibility() != View.VISIBLE) {
                return;
            }
            try {
                NumberFormat decimalFormat   = NumberFormat.getInstance();
                // Forward rate in the display unit. The current forward rate to compare against is
                // derived from the current forward speed rather than read from the table's rate
                // slot.
                double forwardPivotSpeed = decimalFormat.parse(resString).doubleValue();
                double revPivotSpeed       = decimalFormat.parse(resString).doubleValue();

                double currentForwardSpeedToTest = tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE ? tempUnit.getForwardFlatRateTable().speeds[0] : tempUnit.pivotSpeed;
                double currentForwardRateToTest = tempUnit.getRateForSpeed(currentForwardSpeedToTest);

                boolean match;

                // Metric comparisons use 0 decimals at 100 or more and 1 below; inch comparisons
                // use 2 decimals. For example, 2.345 in and a stored 2.35 in both give "2.35" and
                // count as unchanged.
                if (thisUnit.shouldDisplayMetricUnits()) {
                    if (currentForwardRateToTest >= 100.0) {
                        match = decimalFormat0.format(forwardPivotSpeed).equals(decimalFormat0.format(currentForwardRateToTest));
                    } else {
                        match = decimalFormat1.format(forwardPivotSpeed).equals(decimalFormat1.format(currentForwardRateToTest));
                    }
                } else {
                    match = decimalFormat2.format(forwardPivotSpeed).equals(decimalFormat2.format(currentForwardRateToTest));
                }

                if (!match) {
                    double wrappedForwardPivotSpeed = forwardPivotSpeed;

                    if (thisUnit.shouldDisplayMetricUnits()) {
                        // With metric display the typed rate is converted to inches first. The
                        // speed is then derived from the inch rate, so both the live speed and the
                        // table use inch-based values.
                        wrappedForwardPivotSpeed = RenraRenApplication.convertValue(forwardPivotSpeed, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
                        RenraRenApplication.convertValue(revPivotSpeed, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
                    }

                    if (tempUnit.dir != RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                        tempUnit.pivotSpeed = tempUnit.getSpeedForRate(wrappedForwardPivotSpeed);
                        if (thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
                            tempUnit.acreInches = tempUnit.getRateForSpeed(tempUnit.pivotSpeed);
                        }
                    }

                    SpeedTable table = tempUnit.getForwardFlatRateTable();

                    // The reverse of the percent path: here the typed rate is stored in slot 0 and
                    // the speed is derived from it.
                    table.speeds[0] = tempUnit.getSpeedForRate(wrappedForwardPivotSpeed);
                    table.rates[0]  = wrappedForwardPivotSpeed;

                    if (thisUnit.isFieldCommander()) {
                        updateCommandForFCDualFlatRate();

                        pendingCommandAdapter.notifyDataSetChanged();
                        setupView();
                    } else if (thisUnit.isTrackerSP() || thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
                        // A rate edit selects forward table 11 on grid units, otherwise 6. These
                        // are the numbers updateCommandForTKRDualFlatRate reads as rate mode, so a
                        // rate command is queued.
                        tempUnit.activeFwdSpeedTable = thisUnit.hasVRIisGrid ? 11 : 6;
                        if (tempUnit.dir != RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                            tempUnit.setActiveSpeedTableValue(6);
                        }
                        updateCommandForTKRDualFlatRate();

                        pendingCommandAdapter.notifyDataSetChanged();
                        setupView();
                    }
                }
            } catch (ParseException ignored) {

            }
        } else if (thisTextField == fwdTextField3) {
            if (dualFlatRateLayout.getVisibility() != View.VISIBLE) {
                return;
            }
            try {
                NumberFormat decimalFormat   = NumberFormat.getInstance();
                // Forward hours. Speed comes from the hours and the rate from that speed. As with
                // textField3 there is no match test, so every commit updates commands.
                double forwardPivotSpeed = decimalFormat.parse(resString).doubleValue();
                decimalFormat.parse(resString).doubleValue();

                // Only the moving direction's live values change; the forward table below is
                // written either way.
                if (tempUnit.dir != RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                    tempUnit.pivotSpeed = tempUnit.getSpeedForHours(forwardPivotSpeed);
                    if (thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
                        tempUnit.acreInches = tempUnit.getRateForSpeed(tempUnit.pivotSpeed);
                    }
                }

                SpeedTable table = tempUnit.getForwardFlatRateTable();

                double speed = tempUnit.getSpeedForHours(forwardPivotSpeed);
                table.speeds[0] = speed;
                table.rates[0]  = tempUnit.getRateForSpeed(speed);

                if (tempUnit.isFieldCommander()) {
                    updateCommandForFCDualFlatRate();

                    pendingCommandAdapter.notifyDataSetChanged();
                    setupView();
                } else if (tempUnit.isTrackerSP() || tempUnit.isCommanderVP() || tempUnit.isIconLink()) {
                    // Selects the forward speed table, 12 on grid units or 7 otherwise, as a
                    // percent edit does, so the command sent is a speed command.
                    tempUnit.activeFwdSpeedTable = thisUnit.hasVRIisGrid ? 12 : 7;
                    if (tempUnit.dir != RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                        tempUnit.setActiveSpeedTableValue(7);
                    }
                    updateCommandForTKRDualFlatRate();

                    pendingCommandAdapter.notifyDataSetChanged();
                    setupView();
                }
            } catch (ParseException ignored) {

            }
        } else if (thisTextField == revTextField1) {
            if (dualFlatRateLayout.getVisibility() != View.VISIBLE) {
                return;
            }

            try {
                NumberFormat decimalFormat   = NumberFormat.getInstance();
                // Mirror of the forward percent path with the directions swapped. While reversing,
                // the live values hold the reverse setting; otherwise the reverse setting lives in
                // reverse table slot 0.
                double revPivotSpeed       = decimalFormat.parse(resString).doubleValue();
                double forwardPivotSpeed   = decimalFormat.parse(resString).doubleValue();

                if (thisUnit.isPrecisionLink()) {
                    PrecisionLink thisUnitPL = (PrecisionLink) tempUnit;
                    double currentReverseRateToTest;
                    boolean match;

                    if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                        currentReverseRateToTest = thisUnitPL.currRate;
                    } else {
                        currentReverseRateToTest = tempUnit.getReverseFlatRateTable().rates[0];
                    }

                    if (thisUnit.shouldDisplayMetricUnits()) {
                        currentReverseRateToTest = RenraRenApplication.convertValue(currentReverseRateToTest, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
                        forwardPivotSpeed = RenraRenApplication.convertValue(forwardPivotSpeed, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);

                        if (currentReverseRateToTest >= 100.0) {
                            match = decimalFormat0.format(revPivotSpeed).equals(decimalFormat0.format(currentReverseRateToTest));
                        } else {
                            match = decimalFormat1.format(revPivotSpeed).equals(decimalFormat1.format(currentReverseRateToTest));
                        }

                    } else {
                        match = decimalFormat2.format(revPivotSpeed).equals(decimalFormat2.format(currentReverseRateToTest));
                    }

                    // On a change, the reverse rate is converted to inches if needed and rounded,
                    // then stored in reverse slot 0. It goes into currRate only while reversing.
                    if (!match) {
                        double newRate = revPivotSpeed;
                        if (thisUnit.shouldDisplayMetricUnits()) {
                            newRate = RenraRenApplication.convertValue(revPivotSpeed, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
                        }

                        newRate = thisUnitPL.getRoundedRate(newRate);

                        thisUnitPL.getRoundedRate(forwardPivotSpeed);

                        if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                            thisUnitPL.currRate = newRate;
                        }

                        tempUnit.getReverseFlatRateTable().rates[0] = newRate;

                        updateCommandForPLDualFlatRate();

                        pendingCommandAdapter.notifyDataSetChanged();
                        setupView();
                    }
                } else {
                    double currentReverseSpeedToTest;
                    boolean match;

                    if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                        currentReverseSpeedToTest = tempUnit.pivotSpeed;
                    } else {
                        currentReverseSpeedToTest = tempUnit.getReverseFlatRateTable().speeds[0];
                    }

                    match = decimalFormat0.format(revPivotSpeed).equals(decimalFormat0.format(currentReverseSpeedToTest));

                    if (thisUnit.isCommanderVP() || thisUnit.isIconLink() || thisUnit.isFieldCommander()) {
                        match = decimalFormat1.format(revPivotSpeed).equals(decimalFormat1.format(currentReverseSpeedToTest));
                    }

                    if (!match) {
                        // Clamped to 0..100 and, for FieldCommander, rounded to the nearest half,
                        // the same rules as the forward percent.
                        double wrappedReversePivotSpeed = Math.max(0.0, revPivotSpeed);
                        wrappedReversePivotSpeed = Math.min(100.0, wrappedReversePivotSpeed);

                        if (thisUnit.isFieldCommander()) {
                            wrappedReversePivotSpeed = Math.round(2 * wrappedReversePivotSpeed) / 2.0;
                        }

                        // The live pivotSpeed changes only while reversing. Otherwise the value
                        // lands only in reverse table slot 0.
                        if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                            tempUnit.pivotSpeed = wrappedReversePivotSpeed;
                            if (thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
                                tempUnit.acreInches = tempUnit.getRateForSpeed(tempUnit.pivotSpeed);
                            }
                        }

                        SpeedTable table = tempUnit.getReverseFlatRateTable();

                        table.speeds[0] = wrappedReversePivotSpeed;
                        table.rates[0]  = tempUnit.getRateForSpeed(wrappedReversePivotSpeed);

                        if (thisUnit.isFieldCommander()) {
                            updateCommandForFCDualFlatRate();

                            pendingCommandAdapter.notifyDataSetChanged();
                            setupView();
                        } else {
                            // A reverse percent selects reverse speed table 14 on grid units,
                            // otherwise 9. These are the numbers updateCommandForTKRDualFlatRate
                            // treats as reverse speed mode.
                            tempUnit.activeRevSpeedTable = thisUnit.hasVRIisGrid ? 14 : 9;
                            if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                                tempUnit.setActiveSpeedTableValue(9);
                            }
                            updateCommandForTKRDualFlatRate();

                            pendingCommandAdapter.notifyDataSetChanged();
                            setupView();
                        }
                    }
                }
            } catch (ParseException ignored) {

            }
        } else if (thisTextField == revTextField2) {
            if (dualFlatRateLayout.getVisibility() != View.VISIBLE) {
                return;
            }
            try {
                NumberFormat decimalFormat   = NumberFormat.getInstance();
                // Reverse rate in the display unit. It follows the same comparison and conversion
                // rules as the forward rate field, with the live values used only while reversing.
                double revPivotSpeed       = decimalFormat.parse(resString).doubleValue();
                double forwardPivotSpeed   = decimalFormat.parse(resString).doubleValue();

                // While reversing, the current reverse speed is the live pivotSpeed; otherwise it
                // is reverse slot 0. Either way the rate to compare is derived from that speed.
                double currentReverseSpeedToTest = tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE ? tempUnit.pivotSpeed : tempUnit.getReverseFlatRateTable().speeds[0];
                double currentReverseRateToTest = tempUnit.getRateForSpeed(currentReverseSpeedToTest);

                boolean match;
                if (thisUnit.shouldDisplayMetricUnits()) {
                    if (currentReverseRateToTest >= 100.0) {
                        match = decimalFormat0.format(revPivotSpeed).equals(decimalFormat0.format(currentReverseRateToTest));
                    } else {
                        match = decimalFormat1.format(revPivotSpeed).equals(decimalFormat1.format(currentReverseRateToTest));
                    }
                } else {
                    match = decimalFormat2.format(revPivotSpeed).equals(decimalFormat2.format(currentReverseRateToTest));
                }

                if (!match) {
                    double wrappedRevPivotSpeed     = revPivotSpeed;

                    if (thisUnit.shouldDisplayMetricUnits()) {
                        wrappedRevPivotSpeed = RenraRenApplication.convertValue(revPivotSpeed, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
                        RenraRenApplication.convertValue(forwardPivotSpeed, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
                    }

                    if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                        tempUnit.pivotSpeed = tempUnit.getSpeedForRate(wrappedRevPivotSpeed);
                        if (thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
                            tempUnit.acreInches = tempUnit.getRateForSpeed(tempUnit.pivotSpeed);
                        }
                    }

                    SpeedTable table = tempUnit.getReverseFlatRateTable();

                    // The typed rate, in inches, is stored directly and the speed is derived from
                    // it, as in the forward rate path.
                    table.speeds[0] = tempUnit.getSpeedForRate(wrappedRevPivotSpeed);
                    table.rates[0] = wrappedRevPivotSpeed;

                    if (thisUnit.isFieldCommander()) {
                        updateCommandForFCDualFlatRate();

                        pendingCommandAdapter.notifyDataSetChanged();
                        setupView();
                    } else if (thisUnit.isTrackerSP() || thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
                        // A reverse rate edit selects reverse table 13 on grid units, otherwise 8,
                        // the rate-mode numbers.
                        tempUnit.activeRevSpeedTable = thisUnit.hasVRIisGrid ? 13 : 8;
                        if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                            tempUnit.setActiveSpeedTableValue(8);
                        }
                        updateCommandForTKRDualFlatRate();
                        pendingCommandAdapter.notifyDataSetChanged();
                        setupView();
                    }
                }
            } catch (ParseException ignored) {

            }
        } else if (thisTextField == revTextField3) {
            if (dualFlatRateLayout.getVisibility() != View.VISIBLE) {
                return;
            }

            try {
                NumberFormat decimalFormat   = NumberFormat.getInstance();
                // Reverse hours. Speed comes from the hours and the rate from that speed; there is
                // no match test.
                double revPivotSpeed       = decimalFormat.parse(resString).doubleValue();
                decimalFormat.parse(resString).doubleValue();

                // Live values change only while reversing; reverse slot 0 is written regardless.
                if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                    tempUnit.pivotSpeed = tempUnit.getSpeedForHours(revPivotSpeed);
                    if (thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
                        tempUnit.acreInches = tempUnit.getRateForSpeed(tempUnit.pivotSpeed);
                    }
                }

                SpeedTable table = tempUnit.getReverseFlatRateTable();

                double speed = tempUnit.getSpeedForHours(revPivotSpeed);
                table.speeds[0] = speed;
                table.rates[0]  = tempUnit.getRateForSpeed(speed);

                if (tempUnit.isFieldCommander()) {
                    updateCommandForFCDualFlatRate();

                    pendingCommandAdapter.notifyDataSetChanged();
                    setupView();

                } else if (tempUnit.isTrackerSP() || tempUnit.isCommanderVP() || tempUnit.isIconLink()) {
                    // A reverse time is a speed setting, so the reverse speed table is used.
                    tempUnit.activeRevSpeedTable = thisUnit.hasVRIisGrid ? 14 : 9;
                    if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                        tempUnit.setActiveSpeedTableValue(9);
                    }
                    updateCommandForTKRDualFlatRate();

                    pendingCommandAdapter.notifyDataSetChanged();
                    setupView();
                }
            } catch (ParseException ignored) {

            }
        }
    }

    /**
     * Works from tempUnit only, so the selection actions switch the layout by editing tempUnit.
     * Dual flat rate wins whenever thisUnit has directional speed control and tempUnit has it
     * enabled. FieldCommander then maps activeSpeedTable 4 to panel, 6 to flat rate and anything
     * else to table mode. PrecisionLink decides by VRIFlag, and the TrackerSP family by
     * isFlatRateSelected().
     */
    public void setSpeedSelection() {
        if (thisUnit.isFieldCommander()) {
            if (thisUnit.hasDirectionalSpeedControl && tempUnit.dualFlatRateEnabled) {
                currentSpeedSelection = speedSelection.SPEED_SELECTION_DUAL_FLAT_RATE;
            } else if (tempUnit.activeSpeedTable == 4) {
                currentSpeedSelection = speedSelection.SPEED_SELECTION_PANEL;
            } else if (tempUnit.activeSpeedTable == 6) {
                currentSpeedSelection = speedSelection.SPEED_SELECTION_FLAT_RATE;
            } else {
                currentSpeedSelection = speedSelection.SPEED_SELECTION_VRI;
            }
        } else if (thisUnit.isPrecisionLink()) {
            PrecisionLink thisUnitPL = (PrecisionLink) tempUnit;

            if (thisUnit.hasDirectionalSpeedControl && tempUnit.dualFlatRateEnabled) {
                currentSpeedSelection = speedSelection.SPEED_SELECTION_DUAL_FLAT_RATE;
            } else if (thisUnitPL.VRIFlag == true) {
                currentSpeedSelection = speedSelection.SPEED_SELECTION_VRI;
            } else {
                currentSpeedSelection = speedSelection.SPEED_SELECTION_FLAT_RATE;
            }
        } else if ((thisUnit.isTrackerSP()) || thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
            TrackerSP thisUnitTKR = (TrackerSP) tempUnit;

            if (thisUnit.hasDirectionalSpeedControl && tempUnit.dualFlatRateEnabled) {
                currentSpeedSelection = speedSelection.SPEED_SELECTION_DUAL_FLAT_RATE;
            } else if (tempUnit.isFlatRateSelected()) {
                currentSpeedSelection = speedSelection.SPEED_SELECTION_FLAT_RATE;
            } else {
                currentSpeedSelection = speedSelection.SPEED_SELECTION_VRI;
            }
        }
    }

    /**
     * Exactly one of the three layouts is left visible. processTextField relies on these
     * visibilities to ignore fields in hidden editors, so this must run before any field can be
     * committed, which setupView ensures by calling it first.
     */
    public void setSpeedSetupState() {
        if (currentSpeedSelection == speedSelection.SPEED_SELECTION_DUAL_FLAT_RATE) {
            currentSpeedSetupState = speedSetupState.SPEED_SETUP_STATE_DUAL_FLAT_RATE;

            flatRateLayout.setVisibility(View.GONE);
            dualFlatRateLayout.setVisibility(View.VISIBLE);
            staticFieldLayout.setVisibility(View.GONE);
        } else if (currentSpeedSelection == speedSelection.SPEED_SELECTION_FLAT_RATE) {
            currentSpeedSetupState = speedSetupState.SPEED_SETUP_STATE_FLAT_RATE;

            flatRateLayout.setVisibility(View.VISIBLE);
            dualFlatRateLayout.setVisibility(View.GONE);
            staticFieldLayout.setVisibility(View.GONE);
        } else {
            currentSpeedSetupState = speedSetupState.SPEED_SETUP_STATE_STANDARD;

            flatRateLayout.setVisibility(View.GONE);
            dualFlatRateLayout.setVisibility(View.GONE);
            staticFieldLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Assigns button positions per family. FieldCommander gets panel, flat rate, forward/reverse,
     * table. PrecisionLink gets rate and table. The TrackerSP family gets flat rate,
     * forward/reverse, table. The forward/reverse entry exists only with directional speed
     * control, and unused buttons are hidden. selection1..4ButtonAction use the same order.
     */
    public void setSelectionButtonTitles() {
        if (thisUnit.isFieldCommander()) {
            if (thisUnit.hasDirectionalSpeedControl) {
                selection1Button.setText(mContext.getString(R.string.panel_speed_title));
                selection2Button.setText(mContext.getString(R.string.flat_rate_title));
                selection3Button.setText(mContext.getString(R.string.fwd_rev_flat_rate_title));
                selection4Button.setText(mContext.getString(R.string.vri_table_title));
            } else {
                selection1Button.setText(mContext.getString(R.string.panel_speed_title));
                selection2Button.setText(mContext.getString(R.string.flat_rate_title));
                selection3Button.setText(mContext.getString(R.string.vri_table_title));

                selection4Button.setVisibility(View.GONE);
            }
        } else if (thisUnit.isPrecisionLink()) {
            selection1Button.setText(mContext.getString(R.string.application_rate));
            selection2Button.setText(mContext.getString(R.string.vri_table_title));

            selection3Button.setVisibility(View.GONE);
            selection4Button.setVisibility(View.GONE);
        } else if ((thisUnit.isTrackerSP() || thisUnit.isCommanderVP() || thisUnit.isIconLink())) {
            if (thisUnit.hasDirectionalSpeedControl) {
                selection1Button.setText(mContext.getString(R.string.flat_rate_title));
                selection2Button.setText(mContext.getString(R.string.fwd_rev_flat_rate_title));
                selection3Button.setText(mContext.getString(R.string.vri_table_title));

                selection4Button.setVisibility(View.GONE);
            } else {
                selection1Button.setText(mContext.getString(R.string.flat_rate_title));
                selection2Button.setText(mContext.getString(R.string.vri_table_title));

                selection3Button.setVisibility(View.GONE);
                selection4Button.setVisibility(View.GONE);

                // A TrackerSP that does not use tables also loses its table button, leaving flat
                // rate as the only choice shown.
                boolean usesTables = thisUnit.usesTables();
                if (thisUnit.isTrackerSP() && !usesTables) {
                    selection2Button.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The active selection gets state 1 when it matches the unit's current setting
     * and state 2 when it differs; all other buttons get state 0.
     */
    public void setSelectionButtonStates() {
        // currentTable is the unit's table and tempTable the edited one; most states compare these
        // two. Every button not chosen below stays at 0.
        int currentTable = thisUnit.activeSpeedTable;
        int tempTable = tempUnit.activeSpeedTable;
        int selection1 = 0;
        int selection2 = 0;
        int selection3 = 0;
        int selection4 = 0;

        // Without directional control, FieldCommander maps table 4 to the first button, 6 to the
        // second, and anything else to the third. For example, tempTable 6 with currentTable 4
        // gives the second button state 2.
        if (thisUnit.isFieldCommander()) {
            if (!thisUnit.hasDirectionalSpeedControl) {
                switch (tempTable) {
                    case 4: //Panel
                        selection1 = currentTable == tempTable ? 1 : 2;
                        break;
                    case 6: //Flat Rate
                        if (currentTable == tempTable) {
                            selection2 = 1;
                        } else {
                            selection2 = 2;
                        }
                        break;
                    default: //VRI Table
                        if (currentTable == tempTable) {
                            selection3 = 1;
                        } else {
                            selection3 = 2;
                        }
                        break;
                }
            } else {
                // With directional control, an enabled dual flat rate takes the third button. It
                // shows state 1 only if thisUnit also has dual flat rate enabled.
                if (tempUnit.dualFlatRateEnabled) { //Forward/Reverse Flat Rate
                    if (thisUnit.dualFlatRateEnabled == tempUnit.dualFlatRateEnabled) {
                        selection3 = 1;
                    } else {
                        selection3 = 2;
                    }
                } else {
                    if (tempTable == 4) { //Panel
                        selection1 = currentTable == tempTable ? 1 : 2;
                    } else if (tempTable == 6) { //Flat Rate
                        // Flat rate counts as unchanged only if dual flat rate also matches. Going
                        // from dual back to single flat rate on the same table therefore still
                        // shows state 2.
                        if (currentTable == tempTable && thisUnit.dualFlatRateEnabled == tempUnit.dualFlatRateEnabled) {
                            selection2 = 1;
                        } else {
                            selection2 = 2;
                        }
                    } else { //VRI Table
                        if (currentTable == tempTable) {
                            selection4 = 1;
                        } else {
                            selection4 = 2;
                        }
                    }
                }
            }
        } else if (thisUnit.isPrecisionLink()) {
            PrecisionLink thisUnitPL = (PrecisionLink) thisUnit;
            PrecisionLink tempUnitPL = (PrecisionLink) tempUnit;

            // PrecisionLink has no table test for flat rate. The first button is state 1 only when
            // both VRIFlag and currRate equal thisUnit's, so editing the rate from 1.00 to 1.10
            // gives state 2.
            if (!tempUnitPL.VRIFlag) {
                if ((thisUnitPL.VRIFlag != tempUnitPL.VRIFlag) ||
                        (thisUnitPL.currRate != tempUnitPL.currRate)) {
                    selection1 = 2;
                } else {
                    selection1 = 1;
                }
            } else {
                // For the table button both the table number and VRIFlag must match. A
                // PrecisionLink switching to VRI on the same table number still shows state 2.
                if (currentTable == tempTable && thisUnitPL.VRIFlag == tempUnitPL.VRIFlag) {
                    selection2 = 1;
                } else {
                    selection2 = 2;
                }
            }
        } else if ((thisUnit.isTrackerSP()) || thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
            TrackerSP thisUnitTKR = (TrackerSP) thisUnit;
            TrackerSP tempUnitTKR = (TrackerSP) tempUnit;

            if (thisUnit.hasDirectionalSpeedControl) {
                if (tempUnit.dualFlatRateEnabled) { //Forward/Reverse Flat Rate
                    if (thisUnit.dualFlatRateEnabled == tempUnit.dualFlatRateEnabled) {
                        selection2 = 1;
                    } else {
                        selection2 = 2;
                    }
                } else {
                    // TrackerSP family with directional control: dual flat rate is on button 2,
                    // table on 3, flat rate on 1. Table mode also requires the VRI flags to match.
                    if (!tempUnit.isFlatRateSelected()) { //VRI Table
                        if (currentTable == tempTable &&
                                thisUnitTKR.getVRIFlag() == tempUnitTKR.getVRIFlag()) {
                            selection3 = 1;
                        } else {
                            selection3 = 2;
                        }
                    } else { //Flat Rate
                        if (currentTable != tempTable) {
                            selection1 = 2;
                        } else {
                            selection1 = 1;
                        }
                    }
                }
            } else {
                // Without directional control the table button moves to position 2, matching the
                // titles set by setSelectionButtonTitles.
                if (!tempUnit.isFlatRateSelected()) { //VRI Table
                    if (currentTable == tempTable &&
                            thisUnitTKR.getVRIFlag() == tempUnitTKR.getVRIFlag()) {
                        selection2 = 1;
                    } else {
                        selection2 = 2;
                    }
                } else { //Flat Rate
                    if (currentTable == tempTable) {
                        selection1 = 1;
                    } else {
                        selection1 = 2;
                    }
                }
            }
        }

        // Assign Button States
        setSelectionButtonState(selection1Button, selection1);
        setSelectionButtonState(selection2Button, selection2);
        setSelectionButtonState(selection3Button, selection3);
        setSelectionButtonState(selection4Button, selection4);
    }

    /**
     * Rebuilds the whole widget from tempUnit and thisUnit and re-attaches every listener. That is
     * why each edit path ends by calling it. Each editable field is filled from tempUnit and given
     * state 1 when its value differs from thisUnit, 0 otherwise. Input is then enabled or dimmed
     * depending on whether the unit accepts speed commands.
     */
    public void setupView() {
        // Order matters: the setup state is derived from the selection, and everything below reads
        // both.
        setSpeedSelection();
        setSpeedSetupState();

        DecimalFormat decimalFormat0 = new DecimalFormat("#,##0"); //Used for 0 decimal places
        DecimalFormat decimalFormat1 = new DecimalFormat("#,##0.0"); //Used for 1 decimal places
        DecimalFormat decimalFormat2 = new DecimalFormat("#,##0.00"); //Used for 2 decimal places

        titleLabel.setText(mContext.getString(R.string.speed));

        // The button shows tempUnit's table for tempUnit's direction and is invalidated so it
        // redraws with the new table.
        tableButton.thisUnit = tempUnit;
        tableButton.thisTable = tempUnit.getCurrentSpeedTableForDirection(tempUnit.dir);
        tableButton.invalidate();

        // Outside table mode the button shows an upper-case "select table" caption instead of
        // drawing table contents. In table mode the caption is hidden and the table's name shown;
        // a TrackerSP without tables gets an empty caption or name.
        if (currentSpeedSelection != speedSelection.SPEED_SELECTION_VRI) {
            String text = mContext.getResources().getString(R.string.select_table_title).toUpperCase();
            if (thisUnit.isTrackerSP() && !(thisUnit.usesTables())) {
                tableButton.setOnClickListener(null);
                text = "";
            }

            tableButtonLabel.setText(text.toUpperCase());
            tableButtonLabel.setVisibility(View.VISIBLE);
            tableLabel.setText("");

            tableButton.shouldDrawTable = false;
        } else {
            tableButtonLabel.setText("");
            tableButtonLabel.setVisibility(View.GONE);
            tableLabel.setText(tableButton.thisTable.name);

            tableButton.shouldDrawTable = true;

            if (thisUnit.isTrackerSP() && !(thisUnit.usesTables())) {
                tableButton.setOnClickListener(null);
                tableLabel.setText("");
            }
        }

        setSelectionButtonStates();

        // Unit label appended to every rate value and used as the rate fields' suffix: inches, or
        // millimetres when metric display is on.
        String rateDisplayString = RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toString(mContext);

        if (thisUnit.shouldDisplayMetricUnits()) {
            rateDisplayString = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(mContext);
        }

        // Setup Speed Layout
        if (currentSpeedSetupState == speedSetupState.SPEED_SETUP_STATE_DUAL_FLAT_RATE) {
            // FieldCommander dual flat rate. forwardSpeed and revSpeed take thisUnit's percent for
            // each direction, and forwardRate and revRate take tempUnit's, so each pair is
            // compared directly.
            if (thisUnit.isFieldCommander()) {
                double forwardSpeed;
                double forwardRate;
                double revSpeed;
                double revRate;
                boolean forwardSpeedMatch;
                boolean forwardRateMatch;
                boolean forwardTimeMatch;
                boolean revSpeedMatch;
                boolean revRateMatch;
                boolean revTimeMatch;

                // The live pivotSpeed supplies the direction tempUnit is moving in, and table slot
                // 0 the other, the same split processTextField writes with.
                if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                    forwardSpeed = thisUnit.getForwardFlatRateTable().speeds[0];
                    forwardRate  = tempUnit.getForwardFlatRateTable().speeds[0];
                    revSpeed     = thisUnit.pivotSpeed;
                    revRate      = tempUnit.pivotSpeed;
                } else { 
                    forwardSpeed = thisUnit.pivotSpeed;
                    forwardRate  = tempUnit.pivotSpeed;
                    revSpeed     = thisUnit.getReverseFlatRateTable().speeds[0];
                    revRate      = tempUnit.getReverseFlatRateTable().speeds[0];
                }

                fwdTextField1Label.setText("%");
                fwdTextField2Label.setText(rateDisplayString);
                fwdTextField3Label.setText(R.string.hour_abbreviation);
                revTextField1Label.setText("%");
                revTextField2Label.setText(rateDisplayString);
                revTextField3Label.setText(R.string.hour_abbreviation);

                if (thisUnit.lateral != RenraRenApplication.lateralType.CIRCLE) {
                    fwdTextField3Layout.setVisibility(View.GONE);
                    revTextField3Layout.setVisibility(View.GONE);
                }

                // All three forward fields derive from the same percent, so they share one state:
                // each is 1 when tempUnit's forward percent differs from thisUnit's. For example,
                // 60.0 against 55.0 marks the percent, rate and hours fields together.
                fwdTextField1.setText(decimalFormat1.format(forwardRate));
                forwardSpeedMatch = forwardRate == forwardSpeed;
                setTextFieldState(fwdTextField1, !forwardSpeedMatch ? 1 : 0);

                // The rate is derived from the percent and, for metric, converted to millimetres,
                // then shown with 0 decimals at 100 or more and 1 below. Inches always show 2
                // decimals. For example, 123.4 mm shows "123" and 45.67 mm shows "45.7".
                double currRate = tempUnit.getRateForSpeed(forwardRate);
                String rateString = "";
                if (!thisUnit.shouldDisplayMetricUnits()) {
                    rateString = decimalFormat2.format(currRate);
                } else {
                    currRate = RenraRenApplication.convertValue(currRate, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
                    if (currRate >= 100.0) {
                        rateString = decimalFormat0.format(currRate);
                    } else {
                        rateString = decimalFormat1.format(currRate);
                    }
                }
                fwdTextField2.setText(rateString);
                forwardRateMatch = forwardRate == forwardSpeed;
                setTextFieldState(fwdTextField2, !forwardRateMatch ? 1 : 0);

                // Hours appear only for CIRCLE laterals; the row was hidden above otherwise.
                if (thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
                    fwdTextField3.setText(decimalFormat1.format(tempUnit.getHoursForSpeed(forwardRate)));
                    forwardTimeMatch = forwardRate == forwardSpeed;
                    setTextFieldState(fwdTextField3, !forwardTimeMatch ? 1 : 0);
                }

                revTextField1.setText(decimalFormat1.format(revRate));
                revSpeedMatch = revRate == revSpeed;
                setTextFieldState(revTextField1, !revSpeedMatch ? 1 : 0);

                currRate = tempUnit.getRateForSpeed(revRate);
                rateString = "";
                if (!thisUnit.shouldDisplayMetricUnits()) {
                    rateString = decimalFormat2.format(currRate);
                } else {
                    currRate = RenraRenApplication.convertValue(currRate, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
                    if (currRate >= 100.0) {
                        rateString = decimalFormat0.format(currRate);
                    } else {
                        rateString = decimalFormat1.format(currRate);
                    }
                }

                revTextField2.setText(rateString);
                revRateMatch = revRate == revSpeed;
                setTextFieldState(revTextField2, !revRateMatch ? 1 : 0);

                if (thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
                    revTextField3.setText(decimalFormat1.format(tempUnit.getHoursForSpeed(revRate)));
                    revTimeMatch = revRate == revSpeed;
                    setTextFieldState(revTextField3, !revTimeMatch ? 1 : 0);
                }
            } else if (thisUnit.isPrecisionLink()) {
                // PrecisionLink edits rates only, so the second and third rows of each direction
                // are hidden. Each direction shows its rate and is compared straight against
                // thisUnit's.
                PrecisionLink thisUnitPL = (PrecisionLink) thisUnit;
                PrecisionLink tempUnitPL = (PrecisionLink) tempUnit;
                double forwardRate;
                boolean forwardRateMatch;

                double reverseRate;
                double tempForwardRate;
                double tempReverseRate;
                boolean reverseRateMatch;

                // As elsewhere, currRate belongs to the moving direction and rate slot 0 of the
                // other direction's table to the opposite one.
                if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                    forwardRate     = thisUnit.getForwardFlatRateTable().rates[0];
                    tempForwardRate = tempUnit.getForwardFlatRateTable().rates[0];
                    reverseRate     = thisUnitPL.currRate;
                    tempReverseRate = tempUnitPL.currRate;
                } else { 
                    forwardRate     = thisUnitPL.currRate;
                    tempForwardRate = tempUnitPL.currRate;
                    reverseRate     = thisUnit.getReverseFlatRateTable().rates[0];
                    tempReverseRate = tempUnit.getReverseFlatRateTable().rates[0];
                }

                fwdTextField1Label.setText(rateDisplayString);
                fwdTextField2Layout.setVisibility(View.GONE);
                fwdTextField3Layout.setVisibility(View.GONE);

                revTextField1Label.setText(rateDisplayString);
                revTextField2Layout.setVisibility(View.GONE);
                revTextField3Layout.setVisibility(View.GONE);

                String rateString = "";
                if (!thisUnit.shouldDisplayMetricUnits()) {
                    rateString = decimalFormat2.format(tempForwardRate);
                } else {
                    // Stored rates are in inches and converted to millimetres only for display.
                    // The 0- or 1-decimal choice is made on the converted value.
                    double tempRate = RenraRenApplication.convertValue(tempForwardRate, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
                    if (tempRate >= 100.0) {
                        rateString = decimalFormat0.format(tempRate);
                    } else {
                        rateString = decimalFormat1.format(tempRate);
                    }
                }

                fwdTextField1.setText(rateString);
                forwardRateMatch = tempForwardRate == forwardRate;
                setTextFieldState(fwdTextField1, !forwardRateMatch ? 1 : 0);

                rateString = "";
                if (!thisUnit.shouldDisplayMetricUnits()) {
                    rateString = decimalFormat2.format(tempReverseRate);
                } else {
                    double tempRate = RenraRenApplication.convertValue(tempReverseRate, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
                    if (tempRate >= 100.0) {
                        rateString = decimalFormat0.format(tempRate);
                    } else {
                        rateString = decimalFormat1.format(tempRate);
                    }
                }

                revTextField1.setText(rateString);
                reverseRateMatch = tempReverseRate == reverseRate;
                setTextFieldState(revTextField1, !reverseRateMatch ? 1 : 0);
            } else if ((thisUnit.isTrackerSP() || thisUnit.isCommanderVP() || thisUnit.isIconLink())) {
                // TrackerSP family dual flat rate. Same pairing of thisUnit and tempUnit percent
                // per direction as the FieldCommander branch.
                TrackerSP thisUnitTKR = (TrackerSP) thisUnit;
                TrackerSP tempUnitTKR = (TrackerSP) tempUnit;
                double forwardSpeed;
                double forwardRate;
                double revSpeed;
                double revRate;
                boolean forwardSpeedMatch;
                boolean forwardRateMatch;
                boolean forwardTimeMatch;
                boolean revSpeedMatch;
                boolean revRateMatch;
                boolean revTimeMatch;

                if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                    forwardSpeed = thisUnit.getForwardFlatRateTable().speeds[0];
                    forwardRate  = tempUnit.getForwardFlatRateTable().speeds[0];
                    revSpeed     = thisUnit.pivotSpeed;
                    revRate      = tempUnit.pivotSpeed;
                } else { 
                    forwardSpeed = thisUnit.pivotSpeed;
                    forwardRate  = tempUnit.pivotSpeed;
                    revSpeed     = thisUnit.getReverseFlatRateTable().speeds[0];
                    revRate      = tempUnit.getReverseFlatRateTable().speeds[0];
                }

                fwdTextField1Label.setText("%");
                fwdTextField2Label.setText(rateDisplayString);
                fwdTextField3Label.setText(mContext.getString(R.string.hour_abbreviation));
                revTextField1Label.setText("%");
                revTextField2Label.setText(rateDisplayString);
                revTextField3Label.setText(mContext.getString(R.string.hour_abbreviation));

                if (thisUnit.lateral != RenraRenApplication.lateralType.CIRCLE) {
                    fwdTextField3Layout.setVisibility(View.GONE);
                    revTextField3Layout.setVisibility(View.GONE);
                }

                // CommanderVP and IconLink show percent with one decimal and TrackerSP as a whole
                // number, the same precision processTextField uses in its match tests.
                if (thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
                    fwdTextField1.setText(decimalFormat1.format(forwardRate));
                } else {
                    fwdTextField1.setText(decimalFormat0.format(forwardRate));
                }
                forwardSpeedMatch = forwardRate == forwardSpeed;
                setTextFieldState(fwdTextField1, !forwardSpeedMatch ? 1 : 0);

                // While the unit moves forward, the forward rate shown is tempUnit's live
                // acreInches, so a rate entered directly appears as entered. Otherwise the rate is
                // derived from the stored forward speed. It is then converted to millimetres for
                // metric display.
                double currRate = tempUnit.getRateForSpeed(forwardRate);
                if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
                    currRate = tempUnit.acreInches;
                }

                String rateString = "";
                if (!thisUnit.shouldDisplayMetricUnits()) {
                    rateString = decimalFormat2.format(currRate);
                } else {
                    currRate = RenraRenApplication.convertValue(currRate, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
                    if (currRate >= 100.0) {
                        rateString = decimalFormat0.format(currRate);
                    } else {
                        rateString = decimalFormat1.format(currRate);
                    }
                }

                fwdTextField2.setText(rateString);
                forwardRateMatch = forwardRate == forwardSpeed;
                // The rate and hours states still compare percents, so a rate-only change that
                // leaves both percents equal shows no highlight.
                setTextFieldState(fwdTextField2, !forwardRateMatch ? 1 : 0);

                if (thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
                    fwdTextField3.setText(decimalFormat1.format(tempUnit.getHoursForSpeed(forwardRate)));
                    forwardTimeMatch = forwardRate == forwardSpeed;
                    setTextFieldState(fwdTextField3, !forwardTimeMatch ? 1 : 0);
                }

                if (thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
                    revTextField1.setText(decimalFormat1.format(revRate));
                } else {
                    revTextField1.setText(decimalFormat0.format(revRate));
                }

                revSpeedMatch = revRate == revSpeed;
                setTextFieldState(revTextField1, !revSpeedMatch ? 1 : 0);

                // The reverse rate is derived from the reverse speed unless the unit is reversing,
                // in which case the live acreInches is shown, mirroring the forward case.
                currRate = tempUnit.getRateForSpeed(revRate);
                if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                    currRate = tempUnit.acreInches;
                }

                rateString = "";
                if (!thisUnit.shouldDisplayMetricUnits()) {
                    rateString = decimalFormat2.format(currRate);
                } else {
                    currRate = RenraRenApplication.convertValue(currRate, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
                    if (currRate >= 100.0) {
                        rateString = decimalFormat0.format(currRate);
                    } else {
                        rateString = decimalFormat1.format(currRate);
                    }
                }
                revTextField2.setText(rateString);

                revRateMatch = revRate == revSpeed;
                setTextFieldState(revTextField2, !revRateMatch ? 1 : 0);

                if (thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
                    revTextField3.setText(decimalFormat1.format(tempUnit.getHoursForSpeed(revRate)));
                    revTimeMatch = revRate == revSpeed;
                    setTextFieldState(revTextField3, !revTimeMatch ? 1 : 0);
                }
            }
        } else if (currentSpeedSetupState == speedSetupState.SPEED_SETUP_STATE_FLAT_RATE) {
            // FieldCommander single flat rate: percent, rate and hours all come from
            // tempUnit.pivotSpeed. Each is marked when that speed differs from thisUnit's.
            if (thisUnit.isFieldCommander()) {
                textField1TitleLabel.setText(mContext.getString(R.string.percent_title));
                textField2TitleLabel.setText(mContext.getString(R.string.rate));
                textField3TitleLabel.setText(mContext.getString(R.string.revolution_title));
                textField1Label.setText("%");
                textField2Label.setText(rateDisplayString);
                textField3Label.setText(R.string.hour_abbreviation);

                if (thisUnit.lateral != RenraRenApplication.lateralType.CIRCLE) {
                    textField3Layout.setVisibility(View.GONE);
                }

                // Percent is shown with one decimal, the precision the textField1 match test uses
                // for FieldCommander.
                textField1.setText(decimalFormat1.format(tempUnit.pivotSpeed));
                boolean speedMatch = tempUnit.pivotSpeed == thisUnit.pivotSpeed;
                setTextFieldState(textField1, !speedMatch ? 1 : 0);

                double currRate = tempUnit.getRateForSpeed(tempUnit.pivotSpeed);
                String rateString = "";
                if (!thisUnit.shouldDisplayMetricUnits()){
                    rateString = decimalFormat2.format(currRate);
                } else {
                    currRate = RenraRenApplication.convertValue(currRate, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
                    if (currRate >= 100.0) {
                        rateString = decimalFormat0.format(currRate);
                    } else {
                        rateString = decimalFormat1.format(currRate);
                    }
                }
                textField2.setText(rateString);

                boolean rateMatch = tempUnit.pivotSpeed == thisUnit.pivotSpeed;
                setTextFieldState(textField2, !rateMatch ? 1 : 0);

                if (thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
                    double revolutions = tempUnit.getHoursForSpeed(tempUnit.pivotSpeed);

                    textField3.setText(decimalFormat1.format(revolutions));
                    boolean revolutionsMatch = tempUnit.pivotSpeed == thisUnit.pivotSpeed;
                    setTextFieldState(textField3, !revolutionsMatch ? 1 : 0);
                }
            } else if (thisUnit.isPrecisionLink()) {
                // PrecisionLink uses only the first field, for the rate. The other two rows are
                // hidden and this class never makes them visible again.
                PrecisionLink thisUnitPL = (PrecisionLink) thisUnit;
                PrecisionLink tempUnitPL = (PrecisionLink) tempUnit;
                //Reset UI
                textField1TitleLabel.setText(mContext.getString(R.string.rate));
                textField1Label.setText(rateDisplayString);

                textField2Layout.setVisibility(View.GONE);
                textField3Layout.setVisibility(View.GONE);

                String rateString = "";
                if (!thisUnit.shouldDisplayMetricUnits()) {
                    // getCurrRate() is formatted without conversion in both unit systems; only the
                    // number of decimals depends on metric display.
                    rateString = decimalFormat2.format(tempUnitPL.getCurrRate());
                } else {
                    double rate = tempUnitPL.getCurrRate();
                    if (rate >= 100.0) {
                        rateString = decimalFormat0.format(rate);
                    } else {
                        rateString = decimalFormat1.format(rate);
                    }
                }
                textField1.setText(rateString);

                boolean rateMatch = tempUnitPL.currRate == thisUnitPL.currRate;
                setTextFieldState(textField1, !rateMatch ? 1 : 0);
            } else if ((thisUnit.isTrackerSP() || thisUnit.isCommanderVP() || thisUnit.isIconLink())) {
                TrackerSP thisUnitTKR = (TrackerSP) thisUnit;
                TrackerSP tempUnitTKR = (TrackerSP) tempUnit;
                textField1TitleLabel.setText(mContext.getString(R.string.percent_title));
                textField2TitleLabel.setText(mContext.getString(R.string.rate));
                textField3TitleLabel.setText(mContext.getString(R.string.revolution_title));
                textField1Label.setText("%");
                textField2Label.setText(rateDisplayString);
                textField3Label.setText(R.string.hour_abbreviation);

                // The hours row is hidden for non-CIRCLE units and also for TrackerSP units that
                // do not use tables.
                if (thisUnit.lateral != RenraRenApplication.lateralType.CIRCLE || ((thisUnit.isTrackerSP() && !(thisUnit.usesTables())))) {
                    textField3Layout.setVisibility(View.GONE);
                }

                if (thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
                    textField1.setText(decimalFormat1.format(tempUnit.pivotSpeed));
                } else {
                    textField1.setText(decimalFormat0.format(tempUnit.pivotSpeed));
                }

                boolean speedMatch = tempUnit.pivotSpeed == thisUnit.pivotSpeed;
                setTextFieldState(textField1, !speedMatch ? 1 : 0);

                // The rate comes from getAcreInches() and is highlighted by comparing acreInches
                // directly, unlike the FieldCommander branch, which compares speeds.
                double currRate = tempUnit.getAcreInches();
                String rateString = "";
                if (!thisUnit.shouldDisplayMetricUnits()) {
                    rateString = decimalFormat2.format(currRate);
                } else {
                    double rate = currRate;
                    if (rate >= 100.0) {
                        rateString = decimalFormat0.format(rate);
                    } else {
                        rateString = decimalFormat1.format(rate);
                    }
                }
                textField2.setText(rateString);

                boolean rateMatch = tempUnit.acreInches == thisUnit.acreInches;
                setTextFieldState(textField2, !rateMatch ? 1 : 0);

                if (thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
                    double revolutions = tempUnit.getHoursForSpeed(tempUnit.pivotSpeed);

                    textField3.setText(decimalFormat1.format(revolutions));
                    boolean revolutionsMatch = tempUnit.pivotSpeed == thisUnit.pivotSpeed;
                    setTextFieldState(textField3, !revolutionsMatch ? 1 : 0);
                }
            }
        } else {
            // Read-only summary for panel and table modes: the same percent, rate and time values
            // as the editor, but as labels with units appended.
            if (thisUnit.isFieldCommander()) {
                field1TitleLabel.setText(mContext.getString(R.string.percent_title));
                field2TitleLabel.setText(mContext.getString(R.string.rate));
                field3TitleLabel.setText(mContext.getString(R.string.revolution_title));

                if (thisUnit.lateral != RenraRenApplication.lateralType.CIRCLE) {
                    field3Layout.setVisibility(View.GONE);
                }

                // One decimal plus a percent sign, for example "52.5%".
                String percentText = decimalFormat1.format(tempUnit.pivotSpeed) + "%";
                field1Label.setText(percentText);

                double currRate = tempUnit.getRateForSpeed(tempUnit.pivotSpeed);
                String rateString = "";
                if (!thisUnit.shouldDisplayMetricUnits()) {
                    rateString = decimalFormat2.format(currRate);
                } else {
                    currRate = RenraRenApplication.convertValue(currRate, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
                    if (currRate >= 100.0) {
                        rateString = decimalFormat0.format(currRate);
                    } else {
                        rateString = decimalFormat1.format(currRate);
                    }
                }
                rateString += rateDisplayString;
                field2Label.setText(rateString);

                if (thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
                    // For tables 4, 6 and 7 the time comes from the single current speed: hours
                    // times 60 gives minutes, so 2.5 h becomes 150. For other tables it comes from
                    // calculateTimeBetweenAngles over 0 to 360, whose result is divided by 60
                    // before being formatted as minutes.
                    if (tempUnit.activeSpeedTable == 4 ||
                            tempUnit.activeSpeedTable == 6 ||
                            tempUnit.activeSpeedTable == 7) {
                        double fillTime = tempUnit.getHoursForSpeed(tempUnit.pivotSpeed);
                        double fillMinutes = fillTime * 60.0;
                        String timeString = RenraRenApplication.convertMinutesToTextString(fillMinutes, mContext);
                        field3Label.setText(timeString);
                    } else {
                        double circleTime = tempUnit.calculateTimeBetweenAngles(0.0, 360.0);
                        String timeString = RenraRenApplication.convertMinutesToTextString(circleTime / 60.0, mContext);
                        field3Label.setText(timeString);
                    }
                }
            } else if (thisUnit.isPrecisionLink()) {
                // PrecisionLink shows only its rate; the percent and time rows are hidden.
                PrecisionLink thisUnitPL = (PrecisionLink) thisUnit;
                PrecisionLink tempUnitPL = (PrecisionLink) tempUnit;
                //Reset UI
                field1TitleLabel.setText(mContext.getString(R.string.rate));

                String rateString = "";
                if (!thisUnit.shouldDisplayMetricUnits()) {
                    rateString = decimalFormat2.format(tempUnitPL.getCurrRate());
                } else {
                    double currRate = tempUnitPL.getCurrRate();
                    if (currRate >= 100.0) {
                        rateString = decimalFormat0.format(currRate);
                    } else {
                        rateString = decimalFormat1.format(currRate);
                    }
                }
                rateString += rateDisplayString;
                field1Label.setText(rateString);

                field2Layout.setVisibility(View.GONE);
                field3Layout.setVisibility(View.GONE);
            } else if ((thisUnit.isTrackerSP() || thisUnit.isCommanderVP() || thisUnit.isIconLink())) {
                // TrackerSP family summary: the rate comes from getAcreInches() as stored and the
                // time follows the same table rule as FieldCommander.
                TrackerSP thisUnitTKR = (TrackerSP) thisUnit;
                TrackerSP tempUnitTKR = (TrackerSP) tempUnit;

                field1TitleLabel.setText(mContext.getString(R.string.percent_title));
                field2TitleLabel.setText(mContext.getString(R.string.rate));
                field3TitleLabel.setText(mContext.getString(R.string.revolution_title));

                if (thisUnit.lateral != RenraRenApplication.lateralType.CIRCLE) {
                    field3Layout.setVisibility(View.GONE);
                }

                // Whole percent for TrackerSP and one decimal for CommanderVP/IconLink, matching
                // the editable fields.
                String percentText = "";
                if (thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
                    percentText = decimalFormat1.format(tempUnit.pivotSpeed) + "%";
                } else {
                    percentText = decimalFormat0.format(tempUnit.pivotSpeed) + "%";
                }

                field1Label.setText(percentText);

                double currRate = tempUnit.getAcreInches();
                String rateString = "";
                if (!thisUnit.shouldDisplayMetricUnits()) {
                    rateString = decimalFormat2.format(currRate);
                } else {
                    double rate = currRate;
                    if (rate >= 100.0) {
                        rateString = decimalFormat0.format(rate);
                    } else {
                        rateString = decimalFormat1.format(rate);
                    }
                }
                rateString += rateDisplayString;
                field2Label.setText(rateString);

                if (thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
                    if (tempUnit.activeSpeedTable == 4 ||
                            tempUnit.activeSpeedTable == 6 ||
                            tempUnit.activeSpeedTable == 7) {
                        double fillTime = tempUnit.getHoursForSpeed(tempUnit.pivotSpeed);
                        double fillMinutes = fillTime * 60.0;
                        String timeString = RenraRenApplication.convertMinutesToTextString(fillMinutes, mContext);
                        field3Label.setText(timeString);
                    } else {
                        double circleTime = tempUnit.calculateTimeBetweenAngles(0.0, 360.0);
                        String timeString = RenraRenApplication.convertMinutesToTextString(circleTime / 60.0, mContext);
                        field3Label.setText(timeString);
                    }
                }
            }
        }

        // Display Speed Override
        overrideLabel.setText(R.string.speed_override_title);

        // Show the label only if speed override is active
        if (tempUnit.underSpeedOverride) {
            overrideLayout.setVisibility(View.VISIBLE);
        } else {
            overrideLayout.setVisibility(View.GONE);
        }

        // Display speed warning -- only applies to FieldCommander units
        if (thisUnit.isFieldCommander()) {
            // With table 4 the text depends on whether the dual flat-rate selection is showing.
            // Any other table uses the same text as the dual case.
            if (tempUnit.activeSpeedTable == 4) {

                // Set text label depending if a dual flat rate is currently being used
                if (currentSpeedSelection == speedSelection.SPEED_SELECTION_DUAL_FLAT_RATE) {
                    panelSpeedLabel.setText(R.string.fC_speed_warning);
                } else {
                    panelSpeedLabel.setText(R.string.panel_speed_warning);
                }
            } else {
                panelSpeedLabel.setText(R.string.fC_speed_warning);
            }
            panelSpeedLabel.setVisibility(View.VISIBLE);
        } else {
            panelSpeedLabel.setVisibility(View.GONE);
        }

        // Notify pending command adapter
        if (pendingCommandAdapter != null) {
            pendingCommandAdapter.notifyDataSetChanged();
        }

        // Collected so all selection buttons and all nine editable fields can be enabled or dimmed
        // together in the loops below.
        ArrayList<Button> selectArray = new ArrayList<Button>();
        selectArray.add(selection1Button);
        selectArray.add(selection2Button);
        selectArray.add(selection3Button);
        selectArray.add(selection4Button);
        ArrayList<EditText> textFieldsArray = new ArrayList<EditText>();
        textFieldsArray.add(textField1);
        textFieldsArray.add(textField2);
        textFieldsArray.add(textField3);
        textFieldsArray.add(fwdTextField1);
        textFieldsArray.add(fwdTextField2);
        textFieldsArray.add(fwdTextField3);
        textFieldsArray.add(revTextField1);
        textFieldsArray.add(revTextField2);
        textFieldsArray.add(revTextField3);

        RenraRenApplication applicationContext = (RenraRenApplication) mContext.getApplicationContext();

        boolean enableControls = false;
        // Input is allowed when the unit reports any of the percent, application-depth or VRI
        // speed commands as available under the newer API. Otherwise it is allowed when the unit
        // permits control and is not powered off.
        if (applicationContext.useNewAPI(thisUnit.unitType, -1)) {
            boolean percentEnabled = thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kSpeed), mContext.getString(R.string.kPercentCmdAbility));

            boolean applicationEnabled = thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kSpeed), mContext.getString(R.string.kAppDepthCmdAbility));

            boolean vriEnabled = thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kSpeed), mContext.getString(R.string.kVRI));

            enableControls = percentEnabled || applicationEnabled || vriEnabled;
        } else {
            if (thisUnit.allowsControl() && thisUnit.power != RenraRenApplication.powerStatus.POWER_OFF) {
                enableControls = true;
            }
        }

        // Listeners are attached again on every redraw. setOnClickListener and
        // setOnEditorActionListener replace the previous listener, so handlers do not pile up.
        if (enableControls) {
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

            selection3Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selection3ButtonAction();
                }
            });

            selection4Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selection4ButtonAction();
                }
            });

            for (int i = 0; i < selectArray.size(); ++i) {
                setViewOpacity(selectArray.get(i), 1.0f);
            }

            // Each enabled field is made editable, records typed text into resString, and applies
            // its own text on IME Done.
            for (int i = 0; i < textFieldsArray.size(); ++i) {
                // Captured as final so each editor-action listener commits its own field, not
                // whichever field the loop reached last.
                final EditText thisTextField = textFieldsArray.get(i);
                setViewOpacity(thisTextField, 1.0f);
                thisTextField.setFocusableInTouchMode(true);
                // addTextChangedListener adds a listener rather than replacing one. The
                // editor-action listener below is replaced on each pass, which is why only the
                // watcher needs this guard.
                if (!textWatchersAdded) {
                    thisTextField.addTextChangedListener(new GenericTextWatcher(textField2,
                            (resText, resView) -> resString = resText.toString()));
                }
                thisTextField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                        // Only IME Done commits a value. Returning false leaves the event
                        // unconsumed, so the platform's default handling of the action still runs.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            // The field's own current text is passed, so processTextField does not
                            // depend on the shared resString field.
                            processTextField(thisTextField, thisTextField.getText().toString());
                        }
                        return false;
                    }
                });
            }
            // Set only on the enabled path. A view first drawn with controls disabled gets its
            // watchers on the first redraw that enables them.
            textWatchersAdded = true;

            // CommanderVP and IconLink units in single flat rate with pumpState false get their
            // three rate fields dimmed and made unfocusable after being enabled above. The pump
            // receiver toggles the same fields when the state changes.
            if ((tempUnit.isCommanderVP() || tempUnit.isIconLink()) &&
                    (!tempUnit.dualFlatRateEnabled && !((CommanderVP) tempUnit).pumpState)) {
                setViewOpacity(textField2, 0.5f);
                textField2.setFocusableInTouchMode(false);
                setViewOpacity(fwdTextField2, 0.5f);
                fwdTextField2.setFocusableInTouchMode(false);
                setViewOpacity(revTextField2, 0.5f);
                revTextField2.setFocusableInTouchMode(false);
            }
        } else {
            // Disabled controls are dimmed, buttons lose their click handler and fields stop
            // taking touch focus. The enabled path restores all three on a later redraw.
            for (int i = 0; i < selectArray.size(); ++i) {
                Button thisButton = selectArray.get(i);
                setViewOpacity(thisButton, 0.5f);

                // Disable Listener -- Cannot Use Controls
                thisButton.setOnClickListener(null);
            }

            for (int i = 0; i < textFieldsArray.size(); ++i) {
                EditText thisTextField = textFieldsArray.get(i);
                setViewOpacity(thisTextField, 0.5f);

                thisTextField.setFocusableInTouchMode(false);
            }
        }

        // Attached whether or not controls are enabled, so the table list can be opened in either
        // case.
        tableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tableButtonAction();
            }
        });

        // The status icon appears only when the unit has recent commands and the user ID is one of
        // those listed. With two or more commands, the first is used if its text mentions Speed
        // and the second otherwise; with exactly one, that one is used.
        if (thisUnit.fiveCmds.size() > 1 &&
                (applicationContext.userID.equals("10001") || applicationContext.userID.equals("10002") || applicationContext.userID.equals("10003"))) {
            speedCmdStatusImageView.setVisibility(VISIBLE);
            Command cmd1 = thisUnit.fiveCmds.get(0);
            Command cmd2 = thisUnit.fiveCmds.get(1);
            if (cmd1.text.contains("Speed")) {
                setSpeedCmdStatusImageFromRecentCommandsHistory(cmd1);
            } else {
                setSpeedCmdStatusImageFromRecentCommandsHistory(cmd2);
            }
        } else if (thisUnit.fiveCmds.size() > 0 &&
                (applicationContext.userID.equals("10001") || applicationContext.userID.equals("10002") || applicationContext.userID.equals("10003"))) {
            setSpeedCmdStatusImageFromRecentCommandsHistory(thisUnit.fiveCmds.get(0));
        } else {
            progressBar.setVisibility(INVISIBLE);
            speedCmdStatusImageView.setVisibility(GONE);
        }
    }

    /**
     * Shows a progress bar while the command is pending, and otherwise the drawable from
     * getStatusResource(). A command whose text does not contain "Speed" hides both, so the icon
     * never reflects a non-speed command.
     */
    private void setSpeedCmdStatusImageFromRecentCommandsHistory(Command thisCommand) {
        if (thisCommand.text.contains("Speed")) {
            if (thisCommand.status == RenraRenApplication.commandStatus.COMMAND_PENDING) {
                speedCmdStatusImageView.setVisibility(INVISIBLE);
                progressBar.setVisibility(VISIBLE);
            } else {
                progressBar.setVisibility(INVISIBLE);
                speedCmdStatusImageView.setVisibility(VISIBLE);
                Drawable newDrawable = thisActivity.getResources().getDrawable(thisCommand.getStatusResource());
                speedCmdStatusImageView.setImageDrawable(newDrawable);
            }
        } else {
            progressBar.setVisibility(INVISIBLE);
            speedCmdStatusImageView.setVisibility(GONE);
        }
    }

    /**
     * Each selection action follows the same sequence: drop field focus, apply the mode for this
     * position and family, broadcast that speed commands changed, refresh the pending list and
     * redraw. Position 1 is panel for FieldCommander and flat rate for the others.
     */
    public void selection1ButtonAction() {
        clearTextFieldFocus();

        if (thisUnit.isFieldCommander()) {
            panelSpeedSelectionAction();
        } else if (thisUnit.isPrecisionLink()) {
            flatRateSelectionAction();
        } else if ((thisUnit.isTrackerSP()) || thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
            flatRateSelectionAction();
        }

        sendSpeedBroadcast();

        pendingCommandAdapter.notifyDataSetChanged();
        setupView();
    }

    /**
     * Position 2 is flat rate for FieldCommander and table mode for PrecisionLink. For the
     * TrackerSP family it is forward/reverse with directional control, or table mode without.
     */
    public void selection2ButtonAction() {
        clearTextFieldFocus();

        if (thisUnit.isFieldCommander()) {
            flatRateSelectionAction();
        } else if (thisUnit.isPrecisionLink()) {
            vriSelectionAction();
        } else if ((thisUnit.isTrackerSP()) || thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
            if (thisUnit.hasDirectionalSpeedControl) {
                dualFlatRateSelectionAction();
            } else {
                vriSelectionAction();
            }
        }

        sendSpeedBroadcast();

        pendingCommandAdapter.notifyDataSetChanged();
        setupView();
    }

    /**
     * Position 3 is forward/reverse or table mode for FieldCommander, depending on directional
     * control. For the TrackerSP family it is table mode only with directional control; otherwise
     * nothing changes but the broadcast and redraw still happen.
     */
    public void selection3ButtonAction() {
        clearTextFieldFocus();

        if (thisUnit.isFieldCommander()) {
            if (thisUnit.hasDirectionalSpeedControl) {
                dualFlatRateSelectionAction();
            } else {
                vriSelectionAction();
            }
        } else if ((thisUnit.isTrackerSP()) || thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
            if (thisUnit.hasDirectionalSpeedControl) {
                vriSelectionAction();
            }
        }

        sendSpeedBroadcast();

        pendingCommandAdapter.notifyDataSetChanged();
        setupView();
    }

    /**
     * Position 4 is used only by FieldCommander with directional control, for table mode.
     */
    public void selection4ButtonAction() {
        clearTextFieldFocus();

        if (thisUnit.isFieldCommander() && thisUnit.hasDirectionalSpeedControl) {
            vriSelectionAction();
        }

        sendSpeedBroadcast();

        pendingCommandAdapter.notifyDataSetChanged();
        setupView();
    }

    /**
     * Switches tempUnit to table 4 and copies thisUnit's speed and rate back into it, discarding
     * any flat-rate edits. It drops pending flat-rate, directional and table commands, so only the
     * panel command can remain.
     */
    public void panelSpeedSelectionAction() {
        // Clearing dual flat rate and the directional tables first lets setSpeedSelection fall
        // through to the single-direction tests on the next redraw. This happens for every family,
        // although only FieldCommander continues below.
        tempUnit.dualFlatRateEnabled = false;
        tempUnit.activeFwdSpeedTable = 0;
        tempUnit.activeRevSpeedTable = 0;

        if (thisUnit.isFieldCommander()) {
            int currentTable = thisUnit.activeSpeedTable;

            tempUnit.activeSpeedTable = 4;
            thisTable = tempUnit.getCurrentSpeedTableForDirection(tempUnit.dir);

            int tempTable = tempUnit.activeSpeedTable;

            tempUnit.pivotSpeed = thisUnit.pivotSpeed;
            tempUnit.acreInches = thisUnit.acreInches;

            HashMap<String, Object> panelSpeedCmdData = new HashMap<>();
            panelSpeedCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_SPEED_PANEL);

            HashMap<String, Object> pivotSpeedCmdData = new HashMap<>();
            pivotSpeedCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_RATE);

            HashMap<String, Object> flatRateForwardSpeedCmdData = new HashMap<>();
            flatRateForwardSpeedCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_RATE_DIRECTION);

            HashMap<String, Object> vriTableCmdData = new HashMap<>();
            vriTableCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_SPEED_TABLE);
            vriTableCmdData.put("tableName", thisTable.name);

            // The panel command is queued only on a real table change. Choosing panel while the
            // unit is already on table 4 leaves nothing pending.
            if (currentTable != tempTable) {
                pendingCommandAdapter.pendingCommandAdded(panelSpeedCmdData);
            }

            pendingCommandAdapter.removeCmdIfExists(pivotSpeedCmdData);
            pendingCommandAdapter.removeCmdIfExists(flatRateForwardSpeedCmdData);
            pendingCommandAdapter.removeCmdIfExists(vriTableCmdData);
        }
    }

    /**
     * Puts tempUnit into single flat-rate mode for the unit's family, refreshes thisTable, and
     * queues the matching command through the family's update method.
     */
    public void flatRateSelectionAction() {
        tempUnit.dualFlatRateEnabled = false;
        tempUnit.activeFwdSpeedTable = 0;
        tempUnit.activeRevSpeedTable = 0;

        if (thisUnit.isFieldCommander()) {
            tempUnit.activeSpeedTable = 6;
            thisTable = tempUnit.getCurrentSpeedTableForDirection(tempUnit.dir);

            updateCommandForFCFlatRate();
        } else if (thisUnit.isPrecisionLink()) {
            PrecisionLink thisUnitPL = (PrecisionLink) tempUnit;
            tempUnit.activeSpeedTable = 6;
            thisTable = tempUnit.getCurrentSpeedTableForDirection(tempUnit.dir);
            thisUnitPL.VRIFlag = false;
            updateCommandForPLFlatRate();
        } else if ((thisUnit.isTrackerSP() || thisUnit.isCommanderVP() || thisUnit.isIconLink())){
            // Table 6 is the rate table, or table 7 when the pump is off, in which case a
            // flat-speed command is sent instead of a rate.
            boolean useFlatSpeed = false;
            tempUnit.activeSpeedTable = 6;

            //CommanderVP pivots with pumps off use activeSpeedTable 7 (flat speed)
            if ((tempUnit.isCommanderVP() || tempUnit.isIconLink()) && !((CommanderVP) tempUnit).pumpState) {
                useFlatSpeed = true;
                tempUnit.activeSpeedTable = 7;
            }

            //Grid based VRI units use their own table numbers
            if (thisUnit.hasVRIisGrid) {
                // For example, 6 becomes 11 and 7 becomes 12.
                tempUnit.activeSpeedTable = tempUnit.activeSpeedTable == 6 ? 11 : 12;
            }

            thisTable = tempUnit.getCurrentSpeedTableForDirection(tempUnit.dir);

            // Speed is reset to thisUnit's so flat rate starts from the unit's current value; the
            // rate is left as it was in tempUnit.
            tempUnit.pivotSpeed = thisUnit.pivotSpeed;

            if (useFlatSpeed) {
                updateCommandForTKRFlatSpeed();
            } else {
                updateCommandForTKRFlatRate();
            }
        }
    }

    /**
     * Enables dual flat rate on tempUnit with forward table 6 and reverse table 8. For the
     * TrackerSP family on grid units these become 11 and 13. updateCommandForTKRDualFlatRate reads
     * these numbers as rate mode in both directions. activeSpeedTable and thisTable are left
     * unchanged.
     */
    public void dualFlatRateSelectionAction() {
        if (thisUnit.isFieldCommander()) {
            tempUnit.dualFlatRateEnabled = true;
            tempUnit.activeFwdSpeedTable = 6;
            tempUnit.activeRevSpeedTable = 8;

            updateCommandForFCDualFlatRate();
        } else if (thisUnit.isPrecisionLink()) {
            PrecisionLink thisUnitPL = (PrecisionLink) tempUnit;
            tempUnit.dualFlatRateEnabled = true;
            tempUnit.activeFwdSpeedTable = 6;
            tempUnit.activeRevSpeedTable = 8;
            thisUnitPL.VRIFlag = false;
            updateCommandForPLDualFlatRate();
        } else if ((thisUnit.isTrackerSP() || thisUnit.isCommanderVP() || thisUnit.isIconLink())){
            tempUnit.dualFlatRateEnabled = true;
            tempUnit.activeFwdSpeedTable = 6;
            tempUnit.activeRevSpeedTable = 8;

            //Grid based VRI units use their own table numbers
            if (thisUnit.hasVRIisGrid) {
                tempUnit.activeFwdSpeedTable = tempUnit.activeFwdSpeedTable == 6 ? 11 : 12;
                tempUnit.activeRevSpeedTable = tempUnit.activeRevSpeedTable == 8 ? 13 : 14;
            }

            updateCommandForTKRDualFlatRate();
        }
    }

    /**
     * Switches tempUnit to table mode. It resets the live values to thisUnit's, queues a table
     * command only when the table actually changes, and removes every flat-rate and flat-speed
     * command so no other speed mode stays pending.
     */
    public void vriSelectionAction() {
        tempUnit.dualFlatRateEnabled = false;
        tempUnit.activeFwdSpeedTable = 0;
        tempUnit.activeRevSpeedTable = 0;

        // With directional control, thisUnit's forward and reverse flat-rate tables are pushed
        // into tempUnit, discarding any unsent edits to those tables.
        if (thisUnit.hasDirectionalSpeedControl) {
            SpeedTable forwardTable = thisUnit.getForwardFlatRateTable();
            SpeedTable reverseTable = thisUnit.getReverseFlatRateTable();

            tempUnit.updateSpeedTableArray(forwardTable);
            tempUnit.updateSpeedTableArray(reverseTable);
        }

        HashMap<String, Object> forwardSpeedCmdData = new HashMap<String, Object>();
        forwardSpeedCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_RATE_FWD);

        HashMap<String, Object> reverseSpeedCmdData = new HashMap<String, Object>();
        reverseSpeedCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_RATE_REV);

        HashMap<String, Object> forwardTableCmdData = new HashMap<String, Object>();
        forwardTableCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_SPEED_FWD);

        HashMap<String, Object> reverseTableCmdData = new HashMap<String, Object>();
        reverseTableCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_SPEED_REV);

        if (thisUnit.isFieldCommander()) {
            int currentTable = thisUnit.activeSpeedTable;

            // Coming from panel (4) or flat (6), table mode starts at table 1; otherwise the
            // unit's current table is kept. For example, a unit on table 3 stays on 3 and, being
            // unchanged, queues no table command.
            if (currentTable == 4 || currentTable == 6) { //Panel or Flat Speed
                tempUnit.activeSpeedTable = 1;
            } else {
                tempUnit.activeSpeedTable = currentTable;
            }

            thisTable = tempUnit.getCurrentSpeedTableForDirection(tempUnit.dir);

            int tempTable = tempUnit.activeSpeedTable;

            tempUnit.pivotSpeed = thisUnit.pivotSpeed;
            tempUnit.acreInches = thisUnit.acreInches;

            HashMap<String, Object> panelSpeedCmdData = new HashMap<String, Object>();
            panelSpeedCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_SPEED_PANEL);

            HashMap<String, Object> pivotSpeedCmdData = new HashMap<String, Object>();
            pivotSpeedCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_RATE);

            HashMap<String, Object> vriTableCmdData = new HashMap<String, Object>();
            vriTableCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_SPEED_TABLE);
            vriTableCmdData.put("tableName", thisTable.name);

            if (currentTable != tempTable) {
                pendingCommandAdapter.pendingCommandAdded(vriTableCmdData);
            } else {
                pendingCommandAdapter.removeCmdIfExists(vriTableCmdData);
            }

            pendingCommandAdapter.removeCmdIfExists(panelSpeedCmdData);
            pendingCommandAdapter.removeCmdIfExists(pivotSpeedCmdData);
            pendingCommandAdapter.removeCmdIfExists(forwardSpeedCmdData);
            pendingCommandAdapter.removeCmdIfExists(reverseSpeedCmdData);
        } else if (thisUnit.isPrecisionLink()) {
            PrecisionLink thisUnitPL = (PrecisionLink) thisUnit;
            PrecisionLink tempUnitPL = (PrecisionLink) tempUnit;

            int currentTable = thisUnit.activeSpeedTable;

            // PrecisionLink maps flat-rate table 6 to table 10 and otherwise keeps the current
            // table.
            if (currentTable == 6) { //Flat Rate
                tempUnit.activeSpeedTable = 10;
            } else {
                tempUnit.activeSpeedTable = currentTable;
            }

            tempUnitPL.VRIFlag = true;

            thisTable = tempUnit.getCurrentSpeedTableForDirection(tempUnit.dir);

            int tempTable = tempUnit.activeSpeedTable;

            tempUnitPL.currRate = thisUnitPL.currRate;

            HashMap<String, Object> pivotSpeedCmdData = new HashMap<String, Object>();
            pivotSpeedCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_RATE);

            HashMap<String, Object> vriTableCmdData = new HashMap<String, Object>();
            vriTableCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_SPEED_TABLE);
            vriTableCmdData.put("tableName", thisTable.name);

            // The table command is dropped only when the table is unchanged and thisUnit is
            // already in VRI mode. On the same table number with VRIFlag still false on thisUnit,
            // it is queued, since the flag alone differs.
            if (currentTable == tempTable && thisUnitPL.VRIFlag == true) {
                pendingCommandAdapter.removeCmdIfExists(vriTableCmdData);
            } else {
                pendingCommandAdapter.pendingCommandAdded(vriTableCmdData);
            }

            pendingCommandAdapter.removeCmdIfExists(pivotSpeedCmdData);
            pendingCommandAdapter.removeCmdIfExists(forwardSpeedCmdData);
            pendingCommandAdapter.removeCmdIfExists(reverseSpeedCmdData);
        } else if ((thisUnit.isTrackerSP() || thisUnit.isCommanderVP() || thisUnit.isIconLink())){
            int currentTable = thisUnit.activeSpeedTable;

            // If thisUnit is in flat rate, table mode starts at table 1; otherwise it keeps the
            // unit's current table.
            if (thisUnit.isFlatRateSelected()) { //Flat Rate
                tempUnit.activeSpeedTable = 1;
            } else {
                tempUnit.activeSpeedTable = currentTable;
            }

            thisTable = tempUnit.getCurrentSpeedTableForDirection(tempUnit.dir);

            // activeSpeedTable is taken back from the resolved table's index, so it matches
            // whatever getCurrentSpeedTableForDirection returned for this direction. That index
            // can differ from the number set just above.
            tempUnit.activeSpeedTable = thisTable.index;

            int tempTable = tempUnit.activeSpeedTable;

            tempUnit.pivotSpeed = thisUnit.pivotSpeed;
            tempUnit.acreInches = thisUnit.acreInches;

            HashMap<String, Object> pivotSpeedCmdData = new HashMap<String, Object>();
            pivotSpeedCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_SPEED);

            HashMap<String, Object> pivotRateCmdData = new HashMap<String, Object>();
            pivotRateCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_RATE);

            HashMap<String, Object> vriTableCmdData = new HashMap<String, Object>();
            vriTableCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_SPEED_TABLE);
            vriTableCmdData.put("tableName", thisTable.name);

            HashMap<String, Object> vriISSendPlusCmdData = new HashMap<String, Object>();
            vriISSendPlusCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_VRI_IS_SEND_THEN_ENABLE);
            vriISSendPlusCmdData.put("tableName", thisTable.name);
            vriISSendPlusCmdData.put("tableIndex", thisTable.index);

            // Units with VRIis or grid VRIis get a send-then-enable command carrying the table
            // name and index, after other VRIis commands are removed so only one is pending. Other
            // units get the plain table command.
            if (currentTable != tempTable) {
                if (thisUnit.hasVRIisGrid || thisUnit.hasVRIis) {
                    removeVRIISCommands();
                    pendingCommandAdapter.pendingCommandAdded(vriISSendPlusCmdData);
                } else  {
                    pendingCommandAdapter.pendingCommandAdded(vriTableCmdData);
                }
            } else {
                if (thisUnit.hasVRIisGrid || thisUnit.hasVRIis) {
                    removeVRIISCommands();
                    pendingCommandAdapter.removeCmdIfExists(vriISSendPlusCmdData);
                } else {
                    pendingCommandAdapter.removeCmdIfExists(vriTableCmdData);
                }
            }

            // After this selection no flat-speed, flat-rate or directional command stays pending,
            // whichever mode came before.
            pendingCommandAdapter.removeCmdIfExists(pivotSpeedCmdData);
            pendingCommandAdapter.removeCmdIfExists(pivotRateCmdData);
            pendingCommandAdapter.removeCmdIfExists(forwardSpeedCmdData);
            pendingCommandAdapter.removeCmdIfExists(reverseSpeedCmdData);
            pendingCommandAdapter.removeCmdIfExists(forwardTableCmdData);
            pendingCommandAdapter.removeCmdIfExists(reverseTableCmdData);
        }
    }

    /**
     * Stores tempUnit on the application object, then broadcasts a request for the speed-table
     * list. LocalBroadcastManager.sendBroadcast delivers asynchronously on the main looper, and
     * the unit is already in place when the request is sent.
     */
    public void tableButtonAction() {
        RenraRenApplication applicationContext = (RenraRenApplication) thisActivity.getApplication();
        applicationContext.tempUnit = tempUnit;
        Intent broadcastIntent = new Intent(thisActivity.getString(R.string.kTableListBroadcast));
        broadcastIntent.putExtra("tableType", RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED);
        LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(broadcastIntent);
    }

    /**
     * Keeps the pending list in line with a FieldCommander flat-rate setting. The flat-rate
     * command carries tempUnit's percent, shown at one decimal with a "%" suffix. Panel,
     * directional and table commands are always removed, so only the flat-rate command can stay
     * pending.
     */
    public void updateCommandForFCFlatRate() {
        int currentTable = thisUnit.activeSpeedTable;
        int tempTable = tempUnit.activeSpeedTable;

        double currentRate = thisUnit.pivotSpeed;
        double tempRate = tempUnit.pivotSpeed;

        HashMap<String, Object> panelSpeedCmdData = new HashMap<String, Object>();
        panelSpeedCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_SPEED_PANEL);

        HashMap<String, Object> pivotSpeedCmdData = new HashMap<String, Object>();
        pivotSpeedCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_RATE);
        pivotSpeedCmdData.put("textLabel", mContext.getString(R.string.flat_rate_title));
        pivotSpeedCmdData.put("rate", tempRate);

        HashMap<String, Object> flatRateForwardSpeedCmdData = new HashMap<String, Object>();
        flatRateForwardSpeedCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_RATE_FWD);

        HashMap<String, Object> flatRateReverseSpeedCmdData = new HashMap<String, Object>();
        flatRateReverseSpeedCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_RATE_REV);

        DecimalFormat decimalFormat = new DecimalFormat("#,##0.0"); //Used for 1 decimal places
        pivotSpeedCmdData.put("decimalFormat", decimalFormat);
        pivotSpeedCmdData.put("unitString", "%");

        HashMap<String, Object> vriTableCmdData = new HashMap<String, Object>();
        vriTableCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_SPEED_TABLE);
        vriTableCmdData.put("tableName", thisTable.name);

        // The command is queued outright when the table differs from thisUnit's or tempUnit still
        // has a directional table set. In that case the percent is not compared.
        if (currentTable != tempTable ||
                tempUnit.activeFwdSpeedTable != 0 ||
                tempUnit.activeRevSpeedTable != 0) {
            pendingCommandAdapter.pendingCommandAdded(pivotSpeedCmdData);
        } else {
            // On the same table, a changed percent first removes any earlier flat-rate entry and
            // then adds the new one. A percent equal to thisUnit's only removes it, so reverting
            // an edit clears the pending command.
            if (tempRate != currentRate) {
                pendingCommandAdapter.removeCmdIfExists(pivotSpeedCmdData);
                pendingCommandAdapter.pendingCommandAdded(pivotSpeedCmdData);
            } else {
                pendingCommandAdapter.removeCmdIfExists(pivotSpeedCmdData);
            }
        }

        pendingCommandAdapter.removeCmdIfExists(panelSpeedCmdData);
        pendingCommandAdapter.removeCmdIfExists(flatRateForwardSpeedCmdData);
        pendingCommandAdapter.removeCmdIfExists(flatRateReverseSpeedCmdData);
        pendingCommandAdapter.removeCmdIfExists(vriTableCmdData);
    }

    /**
     * Pairs each direction's percent for thisUnit and tempUnit: the live pivotSpeed for the moving
     * direction and table slot 0 for the other, the same split setupView displays. Panel, single
     * flat-rate and table commands are always removed.
     */
    public void updateCommandForFCDualFlatRate() {
        double forwardSpeed;
        double forwardRate;
        double revSpeed;
        double revRate;
        if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
            forwardSpeed = thisUnit.getForwardFlatRateTable().speeds[0];
            forwardRate  = tempUnit.getForwardFlatRateTable().speeds[0];
            revSpeed     = thisUnit.pivotSpeed;
            revRate      = tempUnit.pivotSpeed;
        } else {
            forwardSpeed = thisUnit.pivotSpeed;
            forwardRate  = tempUnit.pivotSpeed;
            revSpeed     = thisUnit.getReverseFlatRateTable().speeds[0];
            revRate      = tempUnit.getReverseFlatRateTable().speeds[0];
        }

        HashMap<String, Object> panelSpeedCmdData = new HashMap<String, Object>();
        panelSpeedCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_SPEED_PANEL);

        HashMap<String, Object> pivotSpeedCmdData = new HashMap<String, Object>();
        pivotSpeedCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_RATE);

        HashMap<String, Object> flatRateForwardSpeedCmdData = new HashMap<String, Object>();
        flatRateForwardSpeedCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_RATE_FWD);
        flatRateForwardSpeedCmdData.put("speed", forwardRate);

        HashMap<String, Object> flatRateReverseSpeedCmdData = new HashMap<String, Object>();
        flatRateReverseSpeedCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_RATE_REV);
        flatRateReverseSpeedCmdData.put("speed", revRate);

        DecimalFormat   decimalFormat    = new DecimalFormat("#,##0.0"); //Used for 1 decimal places
        flatRateForwardSpeedCmdData.put("decimalFormat", decimalFormat);
        flatRateForwardSpeedCmdData.put("unitString" ,"%");
        flatRateReverseSpeedCmdData.put("decimalFormat", decimalFormat);
        flatRateReverseSpeedCmdData.put("unitString" ,"%");

        HashMap<String, Object> vriTableCmdData = new HashMap<String, Object>();
        vriTableCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_SPEED_TABLE);
        vriTableCmdData.put("tableName", thisTable.name);

        // Toggling dual flat rate queues both directions. Otherwise each direction is queued only
        // if its percent changed: forward 50 against 50 and reverse 30 against 25 queue only the
        // reverse command.
        if (thisUnit.dualFlatRateEnabled != tempUnit.dualFlatRateEnabled) {
            pendingCommandAdapter.pendingCommandAdded(flatRateForwardSpeedCmdData);
            pendingCommandAdapter.pendingCommandAdded(flatRateReverseSpeedCmdData);
        } else {
            pendingCommandAdapter.removeCmdIfExists(flatRateForwardSpeedCmdData);
            pendingCommandAdapter.removeCmdIfExists(flatRateReverseSpeedCmdData);
            if (forwardRate != forwardSpeed) {
                pendingCommandAdapter.pendingCommandAdded(flatRateForwardSpeedCmdData);
            }

            if (revRate != revSpeed) {
                pendingCommandAdapter.pendingCommandAdded(flatRateReverseSpeedCmdData);
            }
        }

        pendingCommandAdapter.removeCmdIfExists(panelSpeedCmdData);
        pendingCommandAdapter.removeCmdIfExists(pivotSpeedCmdData);
        pendingCommandAdapter.removeCmdIfExists(vriTableCmdData);
    }

    /**
     * PrecisionLink counterpart of the FieldCommander flat-rate update. It compares table numbers
     * and currRate, and removes the directional and table commands.
     */
    public void updateCommandForPLFlatRate() {
        PrecisionLink thisUnitPL = (PrecisionLink) thisUnit;
        PrecisionLink tempUnitPL = (PrecisionLink) tempUnit;

        int currentTable = thisUnit.activeSpeedTable;
        int tempTable = tempUnit.activeSpeedTable;

        HashMap<String, Object> pivotRateCmdData = new HashMap<String, Object>();
        pivotRateCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_RATE);
        pivotRateCmdData.put("textLabel", mContext.getString(R.string.flat_rate_title));
        pivotRateCmdData.put("rate", tempUnitPL.getCurrRate());

        HashMap<String, Object> pivotSpeedForwardCmdData = new HashMap<String, Object>();
        pivotSpeedForwardCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_RATE_FWD);

        HashMap<String, Object> pivotSpeedReverseCmdData = new HashMap<String, Object>();
        pivotSpeedReverseCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_RATE_REV);

        DecimalFormat decimalFormat0 = new DecimalFormat("#,##0"); //Used for 0 decimal places
        DecimalFormat decimalFormat1 = new DecimalFormat("#,##0.0"); //Used for 1 decimal places
        DecimalFormat decimalFormat2 = new DecimalFormat("#,##0.00"); //Used for 2 decimal places

        String rateDisplayString = RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toString(mContext);
        DecimalFormat decimalFormat = decimalFormat2;

        if (thisUnit.shouldDisplayMetricUnits()) {
            rateDisplayString = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(mContext);
            // The decimal count is picked from tempUnit's getCurrRate(): two decimals in inches,
            // or in millimetres 0 decimals at 100 or more and 1 below.
            decimalFormat = tempUnitPL.getCurrRate() >= 100.0 ? decimalFormat0 : decimalFormat1;
        }

        boolean tryConvertingForMetricDisplay = thisUnit.shouldDisplayMetricUnits();
        pivotRateCmdData.put("decimalFormat", decimalFormat);
        pivotRateCmdData.put("unitString", rateDisplayString);

        HashMap<String, Object> vriTableCmdData = new HashMap<String, Object>();
        vriTableCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_SPEED_TABLE);
        vriTableCmdData.put("tableName", thisTable.name);

        //Check to see if you changed from VRI
        if (currentTable != tempTable) {
            pendingCommandAdapter.pendingCommandAdded(pivotRateCmdData);
        } else {
            if (tempUnitPL.currRate != thisUnitPL.currRate) {
                pendingCommandAdapter.removeCmdIfExists(pivotRateCmdData);
                pendingCommandAdapter.pendingCommandAdded(pivotRateCmdData);
            } else {
                pendingCommandAdapter.removeCmdIfExists(pivotRateCmdData);
            }
        }

        pendingCommandAdapter.removeCmdIfExists(pivotSpeedForwardCmdData);
        pendingCommandAdapter.removeCmdIfExists(pivotSpeedReverseCmdData);
        pendingCommandAdapter.removeCmdIfExists(vriTableCmdData);
    }

    /**
     * PrecisionLink forward/reverse update. Rates per direction come from currRate and rate slot
     * 0, split by direction, and the queue rule is the same as the FieldCommander dual version.
     * One format, chosen from tempUnit's live currRate, is used for both directions.
     */
    public void updateCommandForPLDualFlatRate() {
        PrecisionLink thisUnitPL = (PrecisionLink) thisUnit;
        PrecisionLink tempUnitPL = (PrecisionLink) tempUnit;

        double forwardRate;
        double tempForwardRate;
        double reverseRate;
        double tempReverseRate;
        if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
            forwardRate     = thisUnit.getForwardFlatRateTable().rates[0];
            tempForwardRate = tempUnit.getForwardFlatRateTable().rates[0];
            reverseRate     = thisUnitPL.currRate;
            tempReverseRate = tempUnitPL.currRate;
        } else {
            forwardRate     = thisUnitPL.currRate;
            tempForwardRate = tempUnitPL.currRate;
            reverseRate     = thisUnit.getReverseFlatRateTable().rates[0];
            tempReverseRate = tempUnit.getReverseFlatRateTable().rates[0];
        }

        HashMap<String, Object> pivotRateCmdData = new HashMap<String, Object>();
        pivotRateCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_RATE);

        HashMap<String, Object> pivotSpeedForwardCmdData = new HashMap<String, Object>();
        pivotSpeedForwardCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_RATE_FWD);
        pivotSpeedForwardCmdData.put("speed", tempForwardRate);

        HashMap<String, Object> pivotSpeedReverseCmdData = new HashMap<String, Object>();
        pivotSpeedReverseCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_RATE_REV);
        pivotSpeedReverseCmdData.put("speed", tempReverseRate);

        DecimalFormat decimalFormat0 = new DecimalFormat("#,##0"); //Used for 0 decimal places
        DecimalFormat decimalFormat1 = new DecimalFormat("#,##0.0"); //Used for 1 decimal places
        DecimalFormat decimalFormat2 = new DecimalFormat("#,##0.00"); //Used for 2 decimal places

        String rateDisplayString = RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toString(mContext);
        DecimalFormat decimalFormat = decimalFormat2;

        if (thisUnit.shouldDisplayMetricUnits()) {
            rateDisplayString = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(mContext);
            decimalFormat = tempUnitPL.getCurrRate() >= 100.0 ? decimalFormat0 : decimalFormat1;
        }

        pivotSpeedForwardCmdData.put("decimalFormat", decimalFormat);
        pivotSpeedForwardCmdData.put("unitString", rateDisplayString);
        pivotSpeedReverseCmdData.put("decimalFormat", decimalFormat);
        pivotSpeedReverseCmdData.put("unitString", rateDisplayString);

        HashMap<String, Object> vriTableCmdData = new HashMap<String, Object>();
        vriTableCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_SPEED_TABLE);
        vriTableCmdData.put("tableName", thisTable.name);

        if (thisUnit.dualFlatRateEnabled != tempUnit.dualFlatRateEnabled) {
            pendingCommandAdapter.pendingCommandAdded(pivotSpeedForwardCmdData);
            pendingCommandAdapter.pendingCommandAdded(pivotSpeedReverseCmdData);
        } else {
            pendingCommandAdapter.removeCmdIfExists(pivotSpeedForwardCmdData);
            pendingCommandAdapter.removeCmdIfExists(pivotSpeedReverseCmdData);
            if (tempForwardRate != forwardRate) {
                pendingCommandAdapter.pendingCommandAdded(pivotSpeedForwardCmdData);
            }

            if (tempReverseRate != reverseRate) {
                pendingCommandAdapter.pendingCommandAdded(pivotSpeedReverseCmdData);
            }
        }

        pendingCommandAdapter.removeCmdIfExists(pivotRateCmdData);
        pendingCommandAdapter.removeCmdIfExists(vriTableCmdData);
    }

    /**
     * Flat-rate update for the TrackerSP family. The command carries getAcreInches() with a
     * unit-dependent format. On an unchanged table it is re-queued only if acreInches differs from
     * thisUnit's. Every other speed command, VRIis ones included, is cleared.
     */
    public void updateCommandForTKRFlatRate() {
        int currentTable = thisUnit.activeSpeedTable;
        int tempTable = tempUnit.activeSpeedTable;

        HashMap<String, Object> pivotSpeedCmdData = new HashMap<String, Object>();
        pivotSpeedCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_SPEED);

        HashMap<String, Object> pivotRateCmdData = new HashMap<String, Object>();
        pivotRateCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_RATE);
        pivotRateCmdData.put("textLabel", mContext.getString(R.string.rate));
        pivotRateCmdData.put("rate", tempUnit.getAcreInches());

        HashMap<String, Object> flatRateForwardSpeedCmdData = new HashMap<String, Object>();
        flatRateForwardSpeedCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_RATE_FWD);

        HashMap<String, Object> flatRateReverseSpeedCmdData = new HashMap<String, Object>();
        flatRateReverseSpeedCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_RATE_REV);

        HashMap<String, Object> flatSpeedForwardCmdData = new HashMap<String, Object>();
        flatSpeedForwardCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_SPEED_FWD);

        HashMap<String, Object> flatSpeedReverseCmdData = new HashMap<String, Object>();
        flatSpeedReverseCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_SPEED_REV);

        DecimalFormat decimalFormat0 = new DecimalFormat("#,##0"); //Used for 0 decimal places
        DecimalFormat decimalFormat1 = new DecimalFormat("#,##0.0"); //Used for 1 decimal places
        DecimalFormat decimalFormat2 = new DecimalFormat("#,##0.00"); //Used for 2 decimal places

        String rateDisplayString = RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toString(mContext);
        DecimalFormat decimalFormat = decimalFormat2;

        if (thisUnit.shouldDisplayMetricUnits()) {
            rateDisplayString = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(mContext);
            decimalFormat = tempUnit.getAcreInches() >= 100.0 ? decimalFormat0 : decimalFormat1;
        }

        pivotRateCmdData.put("decimalFormat", decimalFormat);
        pivotRateCmdData.put("unitString", rateDisplayString);

        HashMap<String, Object> vriTableCmdData = new HashMap<String, Object>();
        vriTableCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_SPEED_TABLE);
        vriTableCmdData.put("tableName", thisTable.name);

        if (currentTable != tempTable) {
            pendingCommandAdapter.pendingCommandAdded(pivotRateCmdData);
        } else {
            if (tempUnit.acreInches != thisUnit.acreInches) {
                pendingCommandAdapter.removeCmdIfExists(pivotRateCmdData);
                pendingCommandAdapter.pendingCommandAdded(pivotRateCmdData);
            } else {
                pendingCommandAdapter.removeCmdIfExists(pivotRateCmdData);
            }
        }

        pendingCommandAdapter.removeCmdIfExists(pivotSpeedCmdData);
        pendingCommandAdapter.removeCmdIfExists(flatRateForwardSpeedCmdData);
        pendingCommandAdapter.removeCmdIfExists(flatRateReverseSpeedCmdData);
        pendingCommandAdapter.removeCmdIfExists(flatSpeedForwardCmdData);
        pendingCommandAdapter.removeCmdIfExists(flatSpeedReverseCmdData);
        pendingCommandAdapter.removeCmdIfExists(vriTableCmdData);
        removeVRIISCommands();
    }

    /**
     * Flat-speed counterpart. The command carries pivotSpeed with no format or unit string
     * attached, and on an unchanged table it is compared by pivotSpeed. Flat-rate, directional,
     * table and VRIis commands are cleared.
     */
    public void updateCommandForTKRFlatSpeed() {
        int currentTable = thisUnit.activeSpeedTable;
        int tempTable = tempUnit.activeSpeedTable;

        HashMap<String, Object> pivotSpeedCmdData = new HashMap<String, Object>();
        pivotSpeedCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_SPEED);
        pivotSpeedCmdData.put("rate", tempUnit.pivotSpeed);

        HashMap<String, Object> pivotRateCmdData = new HashMap<String, Object>();
        pivotRateCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_RATE);

        HashMap<String, Object> pivotSpeedForwardCmdData = new HashMap<String, Object>();
        pivotSpeedForwardCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_RATE_FWD);

        HashMap<String, Object> pivotSpeedReverseCmdData = new HashMap<String, Object>();
        pivotSpeedReverseCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_RATE_REV);

        HashMap<String, Object> flatSpeedForwardCmdData = new HashMap<String, Object>();
        flatSpeedForwardCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_SPEED_FWD);

        HashMap<String, Object> flatSpeedReverseCmdData = new HashMap<String, Object>();
        flatSpeedReverseCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_SPEED_REV);

        HashMap<String, Object> vriTableCmdData = new HashMap<String, Object>();
        vriTableCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_SPEED_TABLE);
        vriTableCmdData.put("tableName", thisTable.name);

        if (currentTable != tempTable) {
            pendingCommandAdapter.pendingCommandAdded(pivotSpeedCmdData);
        } else {
            if (tempUnit.pivotSpeed != thisUnit.pivotSpeed) {
                pendingCommandAdapter.removeCmdIfExists(pivotSpeedCmdData);
                pendingCommandAdapter.pendingCommandAdded(pivotSpeedCmdData); //Make this pending again
            } else {
                pendingCommandAdapter.removeCmdIfExists(pivotSpeedCmdData);
            }
        }

        pendingCommandAdapter.removeCmdIfExists(pivotRateCmdData);
        pendingCommandAdapter.removeCmdIfExists(pivotSpeedForwardCmdData);
        pendingCommandAdapter.removeCmdIfExists(pivotSpeedReverseCmdData);
        pendingCommandAdapter.removeCmdIfExists(flatSpeedForwardCmdData);
        pendingCommandAdapter.removeCmdIfExists(flatSpeedReverseCmdData);
        pendingCommandAdapter.removeCmdIfExists(vriTableCmdData);
        removeVRIISCommands();
    }

    /**
     * Works out for each direction whether thisUnit and tempUnit are in speed or rate mode from
     * the directional table numbers. It then reads each side's value from the live fields for the
     * moving direction and from table slot 0 for the other. Only CommanderVP and IconLink can be
     * in speed mode; other units are always treated as rate.
     */
    public void updateCommandForTKRDualFlatRate() {
        boolean forwardIsSpeed = false;
        boolean tempForwardIsSpeed = false;
        boolean reverseIsSpeed = false;
        boolean tempReverseIsSpeed = false;

        // CommanderVP/IconLink flat rates can also be set by speed
        if (thisUnit.isCommanderVP() || thisUnit.isIconLink()) {

            // Grid based units use tables 12 and 14 for speed
            if (thisUnit.hasVRIisGrid) {

                // For example, a grid unit with forward table 12 and reverse table 13 is in speed
                // mode forward and rate mode reverse.
                forwardIsSpeed = thisUnit.activeFwdSpeedTable == 12;
                tempForwardIsSpeed = tempUnit.activeFwdSpeedTable == 12;

                reverseIsSpeed = thisUnit.activeRevSpeedTable == 14;
                tempReverseIsSpeed = tempUnit.activeRevSpeedTable == 14;
            } else {
                forwardIsSpeed = thisUnit.activeFwdSpeedTable == 7;
                tempForwardIsSpeed = tempUnit.activeFwdSpeedTable == 7;

                reverseIsSpeed = thisUnit.activeRevSpeedTable == 9;
                tempReverseIsSpeed = tempUnit.activeRevSpeedTable == 9;
            }
        }

        double forwardSpeed;
        double forwardRate;
        double revSpeed;
        double revRate;
        // Table rates are converted to millimetres under metric display; live rates come from
        // getAcreInches() without conversion.
        if (tempUnit.dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
            SpeedTable thisFWDTable = thisUnit.getForwardFlatRateTable();
            SpeedTable tempFWDTable = tempUnit.getForwardFlatRateTable();

            if (forwardIsSpeed) {
                forwardSpeed = thisFWDTable.speeds[0];
            } else {
                forwardSpeed = thisFWDTable.rates[0];
                if (thisUnit.shouldDisplayMetricUnits())
                    forwardSpeed = RenraRenApplication.convertValue(forwardSpeed, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
            }

            if (tempForwardIsSpeed) {
                forwardRate = tempFWDTable.speeds[0];
            } else {
                forwardRate = tempFWDTable.rates[0];
                if (tempUnit.shouldDisplayMetricUnits())
                    forwardRate = RenraRenApplication.convertValue(forwardRate, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
            }

            if (reverseIsSpeed) {
                revSpeed = thisUnit.pivotSpeed;
            } else {
                revSpeed = thisUnit.getAcreInches();
            }

            if (tempReverseIsSpeed) {
                revRate = tempUnit.pivotSpeed;
            } else {
                revRate = tempUnit.getAcreInches();
            }
        } else {
            if (forwardIsSpeed) {
                forwardSpeed = thisUnit.pivotSpeed;
            } else {
                forwardSpeed = thisUnit.getAcreInches();
            }

            if (tempForwardIsSpeed) {
                forwardRate = tempUnit.pivotSpeed;
            } else {
                forwardRate = tempUnit.getAcreInches();
            }

            SpeedTable thisREVTable = thisUnit.getReverseFlatRateTable();
            SpeedTable tempREVTable = tempUnit.getReverseFlatRateTable();

            if (reverseIsSpeed) {
                revSpeed = thisREVTable.speeds[0];
            } else {
                revSpeed = thisREVTable.rates[0];
                if (thisUnit.shouldDisplayMetricUnits())
                    revSpeed = RenraRenApplication.convertValue(revSpeed, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
            }

            if (tempReverseIsSpeed) {
                revRate = tempREVTable.speeds[0];
            } else {
                revRate = tempREVTable.rates[0];
                if (tempUnit.shouldDisplayMetricUnits())
                    revRate = RenraRenApplication.convertValue(revRate, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
            }
        }

        HashMap<String, Object> pivotSpeedCmdData = new HashMap<String, Object>();
        pivotSpeedCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_SPEED);

        HashMap<String, Object> pivotRateCmdData = new HashMap<String, Object>();
        pivotRateCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_RATE);

        HashMap<String, Object> pivotSpeedForwardCmdData = new HashMap<String, Object>();
        pivotSpeedForwardCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_RATE_FWD);
        pivotSpeedForwardCmdData.put("speed", forwardRate);

        HashMap<String, Object> pivotSpeedReverseCmdData = new HashMap<String, Object>();
        pivotSpeedReverseCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_RATE_REV);
        pivotSpeedReverseCmdData.put("speed", revRate);

        HashMap<String, Object> flatSpeedForwardCmdData = new HashMap<String, Object>();
        flatSpeedForwardCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_SPEED_FWD);
        flatSpeedForwardCmdData.put("speed", forwardRate);

        HashMap<String, Object> flatSpeedReverseCmdData = new HashMap<String, Object>();
        flatSpeedReverseCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_SPEED_REV);
        flatSpeedReverseCmdData.put("speed", revRate);

        DecimalFormat decimalFormat;
        DecimalFormat decimalFormat2;
        DecimalFormat decimalFormat0 = new DecimalFormat("#,##0"); //Used for 0 decimal places
        DecimalFormat decimalFormat1 = new DecimalFormat("#,##0.0"); //Used for 1 decimal places
        DecimalFormat decimalFormat3 = new DecimalFormat("#,##0.00"); //Used for 2 decimal places

        String rateDisplayString = RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toString(mContext);

        // Metric: 0 decimals when the direction is in rate mode and thisUnit's value is 100 or
        // more, 1 otherwise. Inches: 1 decimal for speed and 2 for rate. For example, an inch rate
        // of 1.5 shows "1.50".
        if (thisUnit.shouldDisplayMetricUnits()) {
            rateDisplayString = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(mContext);
            decimalFormat    = (!tempForwardIsSpeed && forwardSpeed >= 100.0) ? decimalFormat0 : decimalFormat1;
            decimalFormat2 = (!tempReverseIsSpeed && revSpeed >= 100.0) ? decimalFormat0 : decimalFormat1;
        } else {
            decimalFormat    = tempForwardIsSpeed ? decimalFormat1 : decimalFormat3;
            decimalFormat2 = tempReverseIsSpeed ? decimalFormat1 : decimalFormat3;
        }

        // Each direction's format is shared by its speed command, which carries "%", and its rate
        // command, which carries the distance unit.
        flatSpeedForwardCmdData.put("decimalFormat", decimalFormat);
        flatSpeedForwardCmdData.put("unitString", "%");
        flatSpeedReverseCmdData.put("decimalFormat", decimalFormat2);
        flatSpeedReverseCmdData.put("unitString", "%");

        pivotSpeedForwardCmdData.put("decimalFormat", decimalFormat);
        pivotSpeedForwardCmdData.put("unitString", rateDisplayString);
        pivotSpeedReverseCmdData.put("decimalFormat", decimalFormat2);
        pivotSpeedReverseCmdData.put("unitString", rateDisplayString);

        HashMap<String, Object> vriTableCmdData = new HashMap<String, Object>();
        vriTableCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_SPEED_TABLE);
        vriTableCmdData.put("tableName", thisTable.name);

        // When dual flat rate is being toggled, each direction queues the command kind matching
        // its tempUnit mode and removes the other kind, so a direction never has both pending.
        if (thisUnit.dualFlatRateEnabled != tempUnit.dualFlatRateEnabled) {
            if (tempForwardIsSpeed) {
                pendingCommandAdapter.removeCmdIfExists(pivotSpeedForwardCmdData);
                pendingCommandAdapter.pendingCommandAdded(flatSpeedForwardCmdData);
            } else {
                pendingCommandAdapter.removeCmdIfExists(flatSpeedForwardCmdData);
                pendingCommandAdapter.pendingCommandAdded(pivotSpeedForwardCmdData);
            }

            if (tempReverseIsSpeed) {
                pendingCommandAdapter.removeCmdIfExists(pivotSpeedReverseCmdData);
                pendingCommandAdapter.pendingCommandAdded(flatSpeedReverseCmdData);
            } else {
                pendingCommandAdapter.removeCmdIfExists(flatSpeedReverseCmdData);
                pendingCommandAdapter.pendingCommandAdded(pivotSpeedReverseCmdData);
            }
        } else {
            // Otherwise all four directional commands are cleared, then re-added per direction
            // only where the value differs from thisUnit's.
            pendingCommandAdapter.removeCmdIfExists(pivotSpeedForwardCmdData);
            pendingCommandAdapter.removeCmdIfExists(flatSpeedForwardCmdData);
            pendingCommandAdapter.removeCmdIfExists(pivotSpeedReverseCmdData);
            pendingCommandAdapter.removeCmdIfExists(flatSpeedReverseCmdData);
            if (forwardRate != forwardSpeed) {
                if (tempForwardIsSpeed) {
                    pendingCommandAdapter.pendingCommandAdded(flatSpeedForwardCmdData);
                } else {
                    pendingCommandAdapter.pendingCommandAdded(pivotSpeedForwardCmdData);
                }
            }

            if (revRate != revSpeed) {
                if (tempReverseIsSpeed) {
                    pendingCommandAdapter.pendingCommandAdded(flatSpeedReverseCmdData);
                } else {
                    pendingCommandAdapter.pendingCommandAdded(pivotSpeedReverseCmdData);
                }
            }
        }

        pendingCommandAdapter.removeCmdIfExists(pivotSpeedCmdData);
        pendingCommandAdapter.removeCmdIfExists(pivotRateCmdData);
        pendingCommandAdapter.removeCmdIfExists(vriTableCmdData);
        removeVRIISCommands();
    }

    /**
     * Removes all four VRIis command kinds. It returns early when there is no adapter, so callers
     * need not check for one.
     */
    public void removeVRIISCommands() {
        if (pendingCommandAdapter == null) {
            return;
        }

        HashMap<String, Object> vriISSendPlusCmdData = new HashMap<String, Object>();
        vriISSendPlusCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_VRI_IS_SEND_THEN_ENABLE);
        pendingCommandAdapter.removeCmdIfExists(vriISSendPlusCmdData);

        HashMap<String, Object> vriISSendCmdData = new HashMap<String, Object>();
        vriISSendCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_VRI_IS_SEND);
        pendingCommandAdapter.removeCmdIfExists(vriISSendCmdData);

        HashMap<String, Object> vriISEnableCmdData = new HashMap<String, Object>();
        vriISEnableCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_VRI_IS_ENABLE);
        pendingCommandAdapter.removeCmdIfExists(vriISEnableCmdData);

        HashMap<String, Object> vriISDisableCmdData = new HashMap<String, Object>();
        vriISDisableCmdData.put("commandType", RenraRenApplication.pendingCommandType.PC_VRI_IS_DISABLE);
        pendingCommandAdapter.removeCmdIfExists(vriISDisableCmdData);
    }

    /**
     * Announces with a local broadcast, carrying no extras, that the pending speed commands
     * changed.
     */
    public void sendSpeedBroadcast() {
        Intent broadcastIntent = new Intent(mContext.getString(R.string.kPendingCommandsSpeedBroadcast));
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcastIntent);
    }

    /**
     * Handles only the first focused field found among the nine, in the order listed, clearing its
     * focus and requesting it again. If no field has focus nothing happens.
     */
    public void clearTextFieldFocus() {
        if (textField1.hasFocus()) {
            textField1.clearFocus();
            textField1.requestFocus();
        } else if (textField2.hasFocus()) {
            textField2.clearFocus();
            textField2.requestFocus();
        } else if (textField3.hasFocus()) {
            textField3.clearFocus();
            textField3.requestFocus();
        } else if (fwdTextField1.hasFocus()) {
            fwdTextField1.clearFocus();
            fwdTextField1.requestFocus();
        } else if (fwdTextField2.hasFocus()) {
            fwdTextField2.clearFocus();
            fwdTextField2.requestFocus();
        } else if (fwdTextField3.hasFocus()) {
            fwdTextField3.clearFocus();
            fwdTextField3.requestFocus();
        } else if (revTextField1.hasFocus()) {
            revTextField1.clearFocus();
            revTextField1.requestFocus();
        } else if (revTextField2.hasFocus()) {
            revTextField2.clearFocus();
            revTextField2.requestFocus();
        } else if (revTextField3.hasFocus()) {
            revTextField3.clearFocus();
            revTextField3.requestFocus();
        }
    }

    /**
     * Lets the user set thisTable's direction from Any, Reverse and Forward. The list order fixes
     * positions 0, 1 and 2, both for the preselected item and when applying. OK applies the choice
     * only for FieldCommander units, then updates the flat-rate command and redraws. Cancel does
     * nothing beyond closing the dialog.
     */
    public void showEditDirectionAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.agsense_alert_dialog_style);

        builder.setTitle(mContext.getResources().getString(R.string.direction));

        final CharSequence[] choices = {mContext.getString(R.string.any), mContext.getString(R.string.reverse), mContext.getString(R.string.forward)};

        int choice = 0;
        // A direction with no matching case keeps the default position 0, Any.
        switch (thisTable.direction) {
            case DIRECTION_UNKNOWN: {
                choice = 0;
            } break;
            case DIRECTION_FORWARD: {
                choice = 2;
            } break;
            case DIRECTION_REVERSE: {
                choice = 1;
            } break;
        }

        builder.setSingleChoiceItems(choices, choice , new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

            }

        }).setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The position is read from the dialog's checked list item, since the item-click
                // listener above stores nothing.
                int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

                if (thisUnit.isFieldCommander()) {
                    switch (selectedPosition) {
                        case 0 : {
                            thisTable.direction = RenraRenApplication.directionStatus.DIRECTION_UNKNOWN;
                        } break;
                        case 1 : {
                            thisTable.direction = RenraRenApplication.directionStatus.DIRECTION_REVERSE;
                        } break;
                        case 2 : {
                            thisTable.direction = RenraRenApplication.directionStatus.DIRECTION_FORWARD;
                        } break;
                    }

                    updateCommandForFCFlatRate();
                    pendingCommandAdapter.notifyDataSetChanged();
                    setupView();
                }
            }
        }).setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Short label per direction; any value other than forward or reverse gets the Any label.
     */
    String getStringForDirection(RenraRenApplication.directionStatus direction) {
        String label = "";
        switch (direction) {
            case DIRECTION_FORWARD: {
                label = mContext.getString(R.string.forward_short);
            } break;
            case DIRECTION_REVERSE: {
                label = mContext.getString(R.string.reverse_short);
            } break;
            default: {
                label = mContext.getString(R.string.any);
            } break;
        }
        return label;
    }

    /**
     * Removing the receiver before registering it again keeps one registration even when initView
     * already registered it, or after repeated attach cycles. The unit-type test matches the one
     * in initView.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mContext != null && tempUnit != null && thisUnit != null &&
                (tempUnit.unitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE ||
                        tempUnit.unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE)) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mContext);
            manager.unregisterReceiver(pumpCommandStateChangedReceiver);
            manager.registerReceiver(pumpCommandStateChangedReceiver,
                    new IntentFilter(mContext.getString(R.string.kPumpCommandStateChangedBroadcast)));
        }
    }

    /**
     * Unregisters for every unit type. LocalBroadcastManager ignores a receiver that was never
     * registered, so no type test is needed here.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (mContext != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(pumpCommandStateChangedReceiver);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Reacts only for CommanderVP and IconLink types, and does nothing while dual flat rate is
     * enabled. Otherwise it redraws and then sets the three rate fields' opacity and focusability
     * from pumpState.
     */
    private BroadcastReceiver pumpCommandStateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (tempUnit.unitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE ||
                    tempUnit.unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE) {

                //Don't change state if using dual flat rates
                if (tempUnit.dualFlatRateEnabled) {
                    return;
                }

                // setupView runs first because it re-enables the fields when controls are allowed.
                // The pump toggle below has to come after it to take effect.
                setupView();

                //Enable or disable the rate fields based on pump state
                if (!((CommanderVP) tempUnit).pumpState) {
                    setViewOpacity(textField2, 0.5f);
                    textField2.setFocusableInTouchMode(false);
                    setViewOpacity(fwdTextField2, 0.5f);
                    fwdTextField2.setFocusableInTouchMode(false);
                    setViewOpacity(revTextField2, 0.5f);
                    revTextField2.setFocusableInTouchMode(false);
                } else {
                    setViewOpacity(textField2, 1.0f);
                    textField2.setFocusableInTouchMode(true);
                    setViewOpacity(fwdTextField2, 1.0f);
                    fwdTextField2.setFocusableInTouchMode(true);
                    setViewOpacity(revTextField2, 1.0f);
                    revTextField2.setFocusableInTouchMode(true);
                }
            }
        }
    };
}
