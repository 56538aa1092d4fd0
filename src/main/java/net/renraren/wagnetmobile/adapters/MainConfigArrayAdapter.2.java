package net.renraren.wagnetmobile.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.AnalogSensor;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.DigitalSensor;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.FlowMeter;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.PivotPoint;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.Relay;
import net.renraren.wagnetmobile.dataobjects.TrackerSP;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

/**
 * Expandable list adapter that draws the configuration rows for one unit. Group indices come from
 * the section fields, and row positions within a group depend on the unit type and its current
 * flags.
 */
public class MainConfigArrayAdapter extends BaseExpandableListAdapter {
    /**
     * Must be set before any row is drawn, because every inflater, string and preference lookup
     * goes through it. It is static, so all instances share one activity.
     */
    public static Activity thisActivity;
    /**
     * Group indices are matched in the order of the chain in getChildView. Any field left at the
     * default 0 collides with group 0, and the first branch tested wins.
     */
    public int commanderVPMiscSection;
    public int coordsSection;
    public int generalSection;
    public int limitsSection;
    public int miscSection;
    public int precisionLinkRelay3Section;
    public int precisionLinkRelay4Section;
    public int precisionLinkRelay5Section;
    public int runTimeSection;
    public int secondRelayRow;
    public int sensorsSection;
    public int trackerMiscSection;
    public int w2cpRow;
    /**
     * Rows read and write tempUnit. thisUnit is consulted for some type checks, the unit's metric
     * setting and allowsConfig.
     */
    public Unit thisUnit;
    public Unit tempUnit;

    /**
     * Builds one child row for the given group and position, attaching the click or checkbox
     * handlers that edit tempUnit. Positions that match no row in a group come back as an empty
     * two-label row with no handler.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        // When the preference has never been set, English units are used.
        SharedPreferences cachedSettings = PreferenceManager.getDefaultSharedPreferences(thisActivity);
        boolean usesMetricUnits = cachedSettings.getBoolean("usesMetricUnits", false);

        LayoutInflater inflater = thisActivity.getLayoutInflater();

        // The recycled view is ignored and a new row is inflated each time, because a row may need
        // the two-label, switch or footer layout.
        view = inflater.inflate(R.layout.list_item_two_labels, parent, false);
        TextView title_view = ((TextView)view.findViewById(R.id.text_label));
        final TextView detail_view = ((TextView)view.findViewById(R.id.detail_text_label));

        // Every unit that reaches this adapter must be a PivotController. The cast runs for every
        // row, footer rows included, so any other unit type throws a ClassCastException before a
        // row is drawn.
        PivotController tempUnit = (PivotController)this.tempUnit;

        // When a group's footer text is anything but a single space, its last child is drawn as
        // the footer instead of a data row. The group's child count must therefore include one
        // extra row for the footer.
        if (isLastChild && !getFooterForGroup(groupPosition).equals(" ")) {
            view = inflater.inflate(R.layout.list_item_footer, parent, false);
            TextView footer_view = ((TextView) view.findViewById(R.id.footer_text));
            footer_view.setText(getFooterForGroup(groupPosition));

            // Tablets get a white footer background, and phones get the light gray one.
            if (thisActivity.getResources().getBoolean(R.bool.isTablet)) {
                view.setBackgroundColor(Color.WHITE);
            } else {
                view.setBackgroundColor(thisActivity.getResources().getColor(R.color.light_gray_background));
            }
        } else if (groupPosition == generalSection) {
            // Row positions depend on the unit type; -1 means the row is not shown.
            int flowRateSection;
            int pivotTypeSection;
            int endgunLengthSection;
            int endgunFlowRateSection;
            int yearlyAllotmentSection;
            int yearStartDateSection;
            int lengthSection;
            int lateralSection;

            // Each branch numbers the general rows for one unit type, with the name always at row
            // 0. Example for PrecisionLink: lateral 1, length 2, endgun length 3, flow rate 4,
            // endgun flow rate 5, giving six rows. The group's child count must agree with the
            // numbering chosen here.
            if (!this.tempUnit.isCommanderVP() && !this.tempUnit.isIconLink()) {
                if (this.tempUnit.isPrecisionLink()) {
                    flowRateSection = 4;
                    pivotTypeSection = -1;
                    endgunLengthSection = 3;
                    endgunFlowRateSection = 5;
                    yearlyAllotmentSection = -1;
                    yearStartDateSection = -1;
                    lengthSection = 2;
                    lateralSection = 1;
                } else if (this.tempUnit.isTrackerSP()) {
                    flowRateSection = 4;
                    pivotTypeSection = -1;
                    endgunLengthSection = 3;
                    endgunFlowRateSection = -1;
                    yearlyAllotmentSection = -1;
                    yearStartDateSection = -1;
                    lengthSection = 2;
                    lateralSection = 1;
                } else if (this.tempUnit.isFieldCommander() && this.tempUnit.isViewOnly()) {
                    flowRateSection = 4;
                    pivotTypeSection = 1;
                    endgunLengthSection = -1;
                    endgunFlowRateSection = -1;
                    yearlyAllotmentSection = 5;
                    yearStartDateSection = 6;
                    lengthSection = 3;
                    lateralSection = 2;
                } else {
                    flowRateSection = 5;
                    pivotTypeSection = 1;
                    endgunLengthSection = 4;
                    endgunFlowRateSection = 6;
                    yearlyAllotmentSection = 7;
                    yearStartDateSection = 8;
                    lengthSection = 3;
                    lateralSection = 2;
                }
            } else {
                flowRateSection = 4;
                pivotTypeSection = -1;
                endgunLengthSection = 3;
                endgunFlowRateSection = 5;
                yearlyAllotmentSection = 6;
                yearStartDateSection = 7;
                lengthSection = 2;
                lateralSection = 1;
            }

            if (childPosition == 0) {
                title_view.setText(thisActivity.getString(R.string.name_title));
                detail_view.setText(this.tempUnit.alias);

                view.setOnClickListener(new InputTextListener(1));
            } else if (childPosition == pivotTypeSection) {
                title_view.setText(thisActivity.getString(R.string.pivot_type_title));
                detail_view.setText(((PivotController) this.tempUnit).pivotType.toString(thisActivity));

                view.setOnClickListener(new SelectionListener(1));
            } else if (childPosition == lateralSection) {
                title_view.setText(thisActivity.getString(R.string.circle_title) + "/" + thisActivity.getString(R.string.linear_title));
                detail_view.setText(((PivotController) this.tempUnit).lateral.toString(thisActivity, this.tempUnit.unitType));

                view.setOnClickListener(new SelectionListener(2));
            } else if (childPosition == lengthSection) {
                // Whole numbers with grouping, using the default locale's separators. Example:
                // 1320.6 shows as "1,321".
                DecimalFormat myFormatter = new DecimalFormat("#,##0");
                String units = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(thisActivity).trim();
                if (usesMetricUnits) {
                    units = RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(thisActivity).trim();
                }

                // A circle shows the pivot length. Any other lateral type shows the field length
                // from getTravelDistance(false).
                if (tempUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
                    title_view.setText(thisActivity.getString(R.string.pivot_length_title) + " (" + units + ")");
                    detail_view.setText(myFormatter.format(tempUnit.getPivotLength()));
                } else {
                    title_view.setText(thisActivity.getString(R.string.field_length_title) + " (" + units + ")");
                    detail_view.setText(myFormatter.format(tempUnit.getTravelDistance(false)));
                }
                view.setOnClickListener(new InputTextListener(2));
            } else if (childPosition == endgunLengthSection) {
                String units = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(thisActivity).trim();

                if (usesMetricUnits) {
                    units = RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(thisActivity).trim();
                }
                title_view.setText(thisActivity.getString(R.string.endgun_length_title) + " (" + units + ")");
                DecimalFormat myFormatter = new DecimalFormat("#,##0");
                detail_view.setText(myFormatter.format(tempUnit.getEndgunLength()));

                view.setOnClickListener(new InputTextListener(3));
            } else if (childPosition == flowRateSection) {
                // Up to five decimals, with trailing zeros dropped. Example: 1000.5 shows as
                // "1,000.5" and 800.0 as "800".
                DecimalFormat myFormatter = new DecimalFormat("#,##0.#####");
                String units = RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM.toString(thisActivity).trim();

                if (usesMetricUnits) {
                    units = RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toString(thisActivity).trim();
                }
                title_view.setText(thisActivity.getString(R.string.flow_rate_title) + " (" + units + ")");

                double flowRate = tempUnit.getFlowRate();
                detail_view.setText(myFormatter.format(flowRate));

                view.setOnClickListener(new InputTextListener(9));
            } else if (childPosition == endgunFlowRateSection) {
                DecimalFormat myFormatter = new DecimalFormat("#,##0.#####");
                String units = RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM.toString(thisActivity).trim();

                if (usesMetricUnits) {
                    units = RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toString(thisActivity).trim();
                }
                title_view.setText(thisActivity.getString(R.string.endgun_flow_rate_title) + " (" + units + ")");

                double endgunFlowRate = tempUnit.getEndgunFlowRate();
                detail_view.setText(myFormatter.format(endgunFlowRate));

                view.setOnClickListener(new InputTextListener(21));
            } else if (childPosition == yearlyAllotmentSection) {
                DecimalFormat myFormatter = new DecimalFormat("#,##0");

                String units = RenraRenApplication.englishUnitType.ENGLISH_UNIT_GALLON.toString(thisActivity).trim();
                if (usesMetricUnits) {
                    units = RenraRenApplication.metricUnitType.METRIC_UNIT_LITER.toString(thisActivity).trim();
                }
                title_view.setText(thisActivity.getString(R.string.yearly_allotment_title) + " (" + units + ")");

                detail_view.setText(myFormatter.format(tempUnit.getYearlyAllotment()));

                view.setOnClickListener(new InputTextListener(22));
            } else if (childPosition == yearStartDateSection) {
                // The month and day are formatted in the unit's time zone. The date shown is the
                // unit's local day, not the phone's.
                SimpleDateFormat MDFormatter = new SimpleDateFormat("MM/dd", Locale.getDefault());
                MDFormatter.setTimeZone(tempUnit.timezone);

                title_view.setText(thisActivity.getString(R.string.year_start_date_title));
                detail_view.setText(MDFormatter.format(tempUnit.yearStartDate));

                view.setOnClickListener(new InputTextListener(23));
            }
        } else if (groupPosition == limitsSection) {
            final PivotController pivotController = (PivotController)this.tempUnit;

            // By default road angle is row 4, shown only while enabled. The branches below move it
            // to row 3 for PrecisionLink and FieldCommander and drop it for TrackerSP.
            int roadAngleSection = pivotController.roadAngleEnabled ? 4 : -1;
            int roadAngleSwitchSection;
            int panelZeroAngleSection;

            // TrackerSP shows min angle, max angle and panel zero only, in rows 0 to 2.
            if (this.tempUnit.isTrackerSP()) {
                roadAngleSwitchSection = -1;
                roadAngleSection = -1;
                panelZeroAngleSection = 2;
            } else if (this.tempUnit.isPrecisionLink() || this.tempUnit.isFieldCommander()) {
                roadAngleSection = pivotController.roadAngleEnabled ? 3 : -1;
                roadAngleSwitchSection = 2;
                panelZeroAngleSection = -1;
            } else {
                roadAngleSwitchSection = 3;
                panelZeroAngleSection = 2;
            }

            if (childPosition == 0) {
                title_view.setText(thisActivity.getString(R.string.min_angle_title));
                detail_view.setText(String.valueOf(pivotController.min_angle) + "\u00b0");

                view.setOnClickListener(new InputTextListener(4));
            } else if (childPosition == 1) {
                title_view.setText(thisActivity.getString(R.string.max_angle_title));
                detail_view.setText(String.valueOf(pivotController.max_angle) + "\u00b0");

                // Min and max angle share input code 4, so one handler serves both rows.
                view.setOnClickListener(new InputTextListener(4));
            } else if (childPosition == panelZeroAngleSection) {
                TrackerSP tracker = (TrackerSP)this.tempUnit;

                title_view.setText(thisActivity.getString(R.string.panel_zero_angle_title));
                DecimalFormat myFormatter = new DecimalFormat("#,##0");

                detail_view.setText(myFormatter.format(tracker.panelZero) + "\u00b0");

                view.setOnClickListener(new InputTextListener(13));
            } else if (childPosition == roadAngleSwitchSection) {
                view = inflater.inflate(R.layout.list_item_switch, parent, false);
                TextView title_textView = ((TextView)view.findViewById(R.id.text_label));
                CheckBox checkbox = ((CheckBox)view.findViewById(R.id.checkbox));
                title_textView.setText(R.string.road_angle_enabled_title);

                // The checked state is set before the listener is attached. Filling in the row
                // therefore never writes back into the unit or triggers notifyDataSetChanged.
                if (pivotController.roadAngleEnabled) {
                    checkbox.setChecked(true);
                } else {
                    checkbox.setChecked(false);
                }

                // Toggling road angle changes whether the road angle row exists, so the list is
                // redrawn to add or remove that row.
                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        pivotController.roadAngleEnabled = b;
                        notifyDataSetChanged();
                    }
                });
                // The row click flips the same flag as the checkbox and redraws, so the checkbox
                // picks up the new state.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pivotController.roadAngleEnabled = !pivotController.roadAngleEnabled;
                        notifyDataSetChanged();
                    }
                });
            } else if (childPosition == roadAngleSection) {
                title_view.setText(thisActivity.getString(R.string.road_angle_title));
                DecimalFormat myFormatter = new DecimalFormat("#,##0");
                detail_view.setText(myFormatter.format(pivotController.roadAngle) + "\u00b0");

                view.setOnClickListener(new InputTextListener(28));
            }
        } else if (groupPosition == runTimeSection) {
            // Every child of this group shows the full run time as hours and minutes, whatever its
            // position.
            title_view.setText(thisActivity.getString(R.string.full_run_time_title));
            detail_view.setText(String.valueOf(tempUnit.fullHr) + " " +
                    thisActivity.getString(R.string.hours_title).toLowerCase() + " " + String.valueOf(tempUnit.fullMin) +
                    " " + thisActivity.getString(R.string.minute_abbreviation));

            view.setOnClickListener(new InputTextListener(5));
        } else if (groupPosition == sensorsSection) {
            if (this.tempUnit.isPivotPoint()) {
                PivotPoint pivotPoint = (PivotPoint) this.tempUnit;
                // A PivotPoint reads its sensor type from the first analog sensor only.
                AnalogSensor analogSensor = this.tempUnit.analogSensors[0];

                DecimalFormat myFormatter = new DecimalFormat("#,##0.000");
                switch (childPosition) {
                    case 0:
                        title_view.setText(thisActivity.getString(R.string.sensor_type_title));
                        detail_view.setText(analogSensor.getDisplayString(thisActivity));

                        view.setOnClickListener(new SelectionListener(3));

                        break;
                    case 1:
                        title_view.setText(thisActivity.getString(R.string.voltage_at_0_title));
                        detail_view.setText(myFormatter.format(pivotPoint.zpsi));

                        view.setOnClickListener(new InputTextListener(6));

                        break;
                    case 2:
                        title_view.setText(thisActivity.getString(R.string.voltage_at_100_psi));
                        detail_view.setText(myFormatter.format(pivotPoint.hunpsi));

                        view.setOnClickListener(new InputTextListener(7));

                        break;
                }
            } else if (this.tempUnit.isFieldCommander()) {
                FieldCommander fieldCommander = (FieldCommander) this.tempUnit;
                AnalogSensor analogSensor = this.tempUnit.analogSensors[0];

                DecimalFormat myFormatter = new DecimalFormat("#,##0.000");
                switch (childPosition) {
                    case 0:
                        title_view.setText(thisActivity.getString(R.string.sensor_type_title));
                        detail_view.setText(analogSensor.getDisplayString(thisActivity));

                        view.setOnClickListener(new SelectionListener(4));

                        break;
                    case 1:
                        title_view.setText(thisActivity.getString(R.string.voltage_at_0_title));
                        detail_view.setText(myFormatter.format(fieldCommander.zpsi));

                        view.setOnClickListener(new InputTextListener(8));

                        break;
                }
            } else if (thisUnit.isPrecisionLink()) {
                // Analog rows come first, then digital rows. With an analog count of N, row N is
                // Digital 1 and reads digitalSensors[0].
                if (childPosition < RenraRenApplication.PRECISION_LINK_ANALOG_INPUT_SIZE) {
                    AnalogSensor analogSensor = this.tempUnit.analogSensors[childPosition];

                    title_view.setText(thisActivity.getString(R.string.analog_title) + " " + (childPosition + 1));
                    detail_view.setText(analogSensor.getDisplayString(thisActivity));

                    // The selection code is the row position plus 8, so the analog and digital
                    // rows take consecutive codes starting at 8.
                    view.setOnClickListener(new SelectionListener(childPosition + 8));
                } else {
                    int digitalChildPostion = childPosition - RenraRenApplication.PRECISION_LINK_ANALOG_INPUT_SIZE;

                    title_view.setText(thisActivity.getString(R.string.digital_title) + " " + (digitalChildPostion + 1));

                    DigitalSensor digitalSensor = this.tempUnit.digitalSensors[digitalChildPostion];

                    // Only a sensor whose type is DIGITAL_FLOW_METER is cast to FlowMeter and
                    // shown with its flow meter string.
                    if (digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
                        FlowMeter flowMeter = (FlowMeter) digitalSensor;
                        detail_view.setText(flowMeter.getFlowMeterDisplayString());
                    } else {
                        detail_view.setText(digitalSensor.getDisplayString(thisActivity));
                    }

                    view.setOnClickListener(new SelectionListener(childPosition + 8));
                }
            } else if (thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
                if (childPosition < RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE) {
                    AnalogSensor analogSensor = this.tempUnit.analogSensors[childPosition];

                    title_view.setText(thisActivity.getString(R.string.analog_title) + " " + (childPosition + 1));
                    detail_view.setText(analogSensor.getDisplayString(thisActivity));

                    // The same scheme is used here with an offset of 18: row 0 is code 18, and
                    // each following row is the next code.
                    view.setOnClickListener(new SelectionListener(childPosition + 18));
                } else {
                    int digitalChildPostion = childPosition - RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE;

                    title_view.setText(thisActivity.getString(R.string.digital_title) + " " + (digitalChildPostion + 1));

                    DigitalSensor digitalSensor = this.tempUnit.digitalSensors[digitalChildPostion];

                    if (digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
                        FlowMeter flowMeter = (FlowMeter) digitalSensor;
                        detail_view.setText(flowMeter.getFlowMeterDisplayString());
                    } else {
                        detail_view.setText(digitalSensor.getDisplayString(thisActivity));
                    }

                    view.setOnClickListener(new SelectionListener(childPosition + 18));
                }
            }
        } else if (groupPosition == miscSection) {
            // When the unit is not of this type, a new default instance supplies the values the
            // rows read. This keeps the reads below free of casts on the wrong type.
            PivotPoint pivotPointUnit = new PivotPoint();
            if (this.tempUnit.isPivotPoint()) {
                pivotPointUnit = (PivotPoint) this.tempUnit;
            }

            FieldCommander fieldCommanderUnit = new FieldCommander();
            if (this.tempUnit.isFieldCommander()) {
                fieldCommanderUnit = (FieldCommander) this.tempUnit;
            }

            if (childPosition == 0) {
                if (this.tempUnit.isPivotPoint()) {
                    title_view.setText(thisActivity.getString(R.string.display_type_title));
                    // A displayType of 1 shows "T-L"; any other value shows the second label.
                    if (pivotPointUnit.displayType == 1) {
                        detail_view.setText("T-L");
                    } else {
                        detail_view.setText("AgSense");
                    }
                    view.setOnClickListener(new SelectionListener(5));
                } else {
                    title_view.setText(thisActivity.getString(R.string.external_device_title) + " 1");
                    // External device 1 reads digitalSensors[0], and device 2 reads
                    // digitalSensors[1].
                    detail_view.setText(this.tempUnit.digitalSensors[0].getDisplayString(thisActivity));

                    // View-only units show a fixed pressure switch closure label in gray, and the
                    // row has no click handler.
                    if (this.tempUnit.isViewOnly()) {
                        detail_view.setText(thisActivity.getString(R.string.kDigitalPressureSwitchClosure));
                        detail_view.setTextColor(Color.GRAY);
                        view.setOnClickListener(null);
                    } else {
                        view.setOnClickListener(new SelectionListener(6));
                    }
                }
            } else if (childPosition == 1) {
                title_view.setText(thisActivity.getString(R.string.external_device_title) + " 2");
                detail_view.setText(this.tempUnit.digitalSensors[1].getDisplayString(thisActivity));

                view.setOnClickListener(new SelectionListener(7));
            } else if (childPosition == 2) {
                view = inflater.inflate(R.layout.list_item_switch, parent, false);
                // title_view is rebound to the switch layout's label. detail_view still points
                // into the discarded two-label view and is not used by this row.
                title_view = ((TextView)view.findViewById(R.id.text_label));
                CheckBox checkBox = ((CheckBox)view.findViewById(R.id.checkbox));

                title_view.setText(thisActivity.getString(R.string.saftey_speed_endgun_message));

                if (fieldCommanderUnit.srse) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }

                // No redraw is needed here because the checkbox already shows the new state and no
                // row count depends on this flag.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        ((FieldCommander) MainConfigArrayAdapter.this.tempUnit).srse = b;
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((FieldCommander) MainConfigArrayAdapter.this.tempUnit).srse = !(((FieldCommander) MainConfigArrayAdapter.this.tempUnit).srse);
                        notifyDataSetChanged();
                    }
                });
            } else if (childPosition == 3) {
                view = inflater.inflate(R.layout.list_item_switch, parent, false);
                title_view = ((TextView)view.findViewById(R.id.text_label));
                CheckBox checkBox = ((CheckBox)view.findViewById(R.id.checkbox));

                title_view.setText(thisActivity.getString(R.string.water_endgun_message));

                if (fieldCommanderUnit.wre) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        ((FieldCommander) MainConfigArrayAdapter.this.tempUnit).wre = b;
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((FieldCommander) MainConfigArrayAdapter.this.tempUnit).wre = !(((FieldCommander) MainConfigArrayAdapter.this.tempUnit).wre);
                        notifyDataSetChanged();
                    }
                });
            } else if (childPosition == 4) {
                title_view.setText(thisActivity.getString(R.string.duty_cycle_period));
                detail_view.setText(fieldCommanderUnit.dutyCyclePeriod.toString(thisActivity));

                view.setOnClickListener(new SelectionListener(16));
            } else if (childPosition == w2cpRow) {
                view = inflater.inflate(R.layout.list_item_switch, parent, false);
                TextView title_textView = ((TextView)view.findViewById(R.id.text_label));
                CheckBox checkBox = ((CheckBox)view.findViewById(R.id.checkbox));

                title_textView.setText(thisActivity.getString(R.string.water_speed_message));

                if (fieldCommanderUnit.w2cp) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        ((FieldCommander) MainConfigArrayAdapter.this.tempUnit).w2cp = b;
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((FieldCommander) MainConfigArrayAdapter.this.tempUnit).w2cp = !(((FieldCommander) MainConfigArrayAdapter.this.tempUnit).w2cp);
                        notifyDataSetChanged();
                    }
                });
            } else if (childPosition == secondRelayRow) {
                title_view.setText(thisActivity.getString(R.string.relay_2_control_title));
                detail_view.setText(this.tempUnit.relay2.getDisplayString(thisActivity));

                view.setOnClickListener(new SelectionListener(17));
            }
        } else if (groupPosition == trackerMiscSection) {
            // This group is drawn only for TrackerSP units; the cast throws otherwise.
            TrackerSP tracker = (TrackerSP)this.tempUnit;

            DecimalFormat myFormatter = new DecimalFormat("#,##0");
            DecimalFormat myFormatter2 = new DecimalFormat("#,##0.0");
            DecimalFormat myFormatter3 = new DecimalFormat("#,##0.00");
            String units;

            switch (childPosition) {
                case 0:
                    title_view.setText(thisActivity.getString(R.string.aux_1_out_title));
                    detail_view.setText(tracker.relay1.alias);

                    // Aux 1 and Aux 2 out share input code 11.
                    view.setOnClickListener(new InputTextListener(11));

                    break;
                case 1:
                    title_view.setText(thisActivity.getString(R.string.aux_2_out_title));
                    detail_view.setText(tracker.relay2.alias);

                    view.setOnClickListener(new InputTextListener(11));

                    break;
                case 2:
                    units = RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toString(thisActivity).trim();

                    // Metric rates of 100 or more show no decimals, and smaller ones show one
                    // decimal. Example: 125.4 shows as "125" and 12.34 as "12.3". English rates
                    // always show two decimals, so 0.5 shows as "0.50".
                    if (usesMetricUnits) {
                        units = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(thisActivity).trim();
                        double val = tracker.getMinRate();
                        if (val >= 100.0) {
                            detail_view.setText(myFormatter.format(val));
                        } else {
                            detail_view.setText(myFormatter2.format(val));
                        }
                    } else {
                        detail_view.setText(myFormatter3.format(tracker.getMinRate()));
                    }
                    title_view.setText(thisActivity.getString(R.string.min_app_rate_title) + " (" + units + ")");

                    // Min and max application rate share input code 12.
                    view.setOnClickListener(new InputTextListener(12));

                    break;
                case 3:
                    units = RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toString(thisActivity).trim();
                    if (usesMetricUnits) {
                        units = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(thisActivity).trim();
                        double val = tracker.getMaxRate();
                        if (val >= 100.0) {
                            detail_view.setText(myFormatter.format(val));
                        } else {
                            detail_view.setText(myFormatter2.format(val));
                        }
                    } else {
                        detail_view.setText(myFormatter3.format(tracker.getMaxRate()));
                    }
                    title_view.setText(thisActivity.getString(R.string.max_app_rate_title) + " (" + units + ")");

                    view.setOnClickListener(new InputTextListener(12));

                    break;
                case 4:
                    title_view.setText(thisActivity.getString(R.string.panel_zero_angle_title));

                    detail_view.setText(myFormatter.format(tracker.panelZero) + "\u00b0");

                    // Panel zero shares input code 13 with the panel zero row in the limits group.
                    view.setOnClickListener(new InputTextListener(13));

                    break;
            }
        } else if (groupPosition == commanderVPMiscSection) {
            // This group is drawn only for units that are CommanderVP instances; the cast throws
            // otherwise.
            CommanderVP commanderVP = (CommanderVP)this.tempUnit;

            // Row positions depend on the unit type; -1 means the row is not shown.
            int endgun3Section;
            int endgun4Section;
            int pressureMVFlagSection;
            int pressureMAFlagSection;
            int pressureSwitchFlagSection;
            int endPressureTPMSFlagSection;
            int dutyCyclePeriodSection;
            int autoRevStopSection;
            int autoReverseStopDelaySection;
            int autoRestartSection;
            int pressureDelaySection;
            int pressureLowerLimitSection;
            int aux1RelaySection;
            int aux1AliasSection;
            int aux1RateSection;
            int aux2RelaySection;
            int aux2AliasSection;
            int aux2RateSection;

            // The type checks here use thisUnit, while the values shown and edited come from
            // tempUnit.
            if (thisUnit.isCommanderVP()) {
                if (commanderVP.hasEndgunConfig) {
                    // CommanderVP with endgun config: endgun 3 and 4 take rows 0 and 1, and the
                    // remaining settings take rows 2 to 7.
                    endgun3Section = 0;
                    endgun4Section = 1;
                    pressureMVFlagSection = -1;
                    pressureMAFlagSection = -1;
                    pressureSwitchFlagSection = -1;
                    endPressureTPMSFlagSection = -1;
                    dutyCyclePeriodSection = 2;
                    autoRevStopSection = 3;
                    autoReverseStopDelaySection = 4;
                    autoRestartSection = 5;
                    pressureDelaySection = 6;
                    pressureLowerLimitSection = 7;
                } else {
                    endgun3Section = -1;
                    endgun4Section = -1;
                    pressureMVFlagSection = -1;
                    pressureMAFlagSection = -1;
                    pressureSwitchFlagSection = -1;
                    endPressureTPMSFlagSection = -1;
                    dutyCyclePeriodSection = 0;
                    autoRevStopSection = 1;
                    autoReverseStopDelaySection = 2;
                    autoRestartSection = 3;
                    pressureDelaySection = 4;
                    pressureLowerLimitSection = 5;
                }
            } else if (thisUnit.isIconLink()) {
                // Icon Link adds the four pressure flag rows before the duty cycle row. Rows run 0
                // to 11 with endgun config and 0 to 9 without it.
                if (commanderVP.hasEndgunConfig) {
                    endgun3Section = 0;
                    endgun4Section = 1;
                    pressureMVFlagSection = 2;
                    pressureMAFlagSection = 3;
                    pressureSwitchFlagSection = 4;
                    endPressureTPMSFlagSection = 5;
                    dutyCyclePeriodSection = 6;
                    autoRevStopSection = 7;
                    autoReverseStopDelaySection = 8;
                    autoRestartSection = 9;
                    pressureDelaySection = 10;
                    pressureLowerLimitSection = 11;
                } else {
                    endgun3Section = -1;
                    endgun4Section = -1;
                    pressureMVFlagSection = 0;
                    pressureMAFlagSection = 1;
                    pressureSwitchFlagSection = 2;
                    endPressureTPMSFlagSection = 3;
                    dutyCyclePeriodSection = 4;
                    autoRevStopSection = 5;
                    autoReverseStopDelaySection = 6;
                    autoRestartSection = 7;
                    pressureDelaySection = 8;
                    pressureLowerLimitSection = 9;
                }
            } else {
                endgun3Section = -1;
                endgun4Section = -1;
                pressureMVFlagSection = -1;
                pressureMAFlagSection = -1;
                pressureSwitchFlagSection = -1;
                endPressureTPMSFlagSection = -1;
                dutyCyclePeriodSection = 0;
                autoRevStopSection = 1;
                autoReverseStopDelaySection = 2;
                autoRestartSection = 3;
                pressureDelaySection = 4;
                pressureLowerLimitSection = 5;
            }

            // For units that are neither CommanderVP nor Icon Link, no aux rows appear and the
            // group ends at the pressure lower limit row.
            if (!thisUnit.isIconLink() && !thisUnit.isCommanderVP()) {
                aux1RelaySection = -1;
                aux1AliasSection = -1;
                aux1RateSection = -1;
                aux2RelaySection = -1;
                aux2AliasSection = -1;
                aux2RateSection = -1;
            } else {
                // Alias and rate rows follow an aux relay only for chemigation or fertigation.
                aux1RelaySection = pressureLowerLimitSection + 1;
                if (this.tempUnit.relay1.controlType != RenraRenApplication.relayControlType.RELAY_CONTROL_CHEMIGATION
                        && this.tempUnit.relay1.controlType != RenraRenApplication.relayControlType.RELAY_CONTROL_FERTIGATION) {
                    aux1AliasSection = -1;
                    aux1RateSection = -1;
                    aux2RelaySection = aux1RelaySection + 1;
                } else {
                    aux1AliasSection = aux1RelaySection + 1;
                    aux1RateSection = aux1AliasSection + 1;
                    aux2RelaySection = aux1RateSection + 1;
                }
                if (this.tempUnit.relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_CHEMIGATION
                        || this.tempUnit.relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_FERTIGATION) {
                    aux2AliasSection = aux2RelaySection + 1;
                    aux2RateSection = aux2AliasSection + 1;
                } else {
                    aux2AliasSection = -1;
                    aux2RateSection = -1;
                }
            }

            if (childPosition == endgun3Section) {
                view = inflater.inflate(R.layout.list_item_switch, parent, false);
                TextView title_textView = ((TextView)view.findViewById(R.id.text_label));
                CheckBox checkBox = ((CheckBox)view.findViewById(R.id.checkbox));

                title_textView.setText(thisActivity.getString(R.string.endgun_3_title));

                if (commanderVP.hasEndgun3Equipped) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        ((CommanderVP) MainConfigArrayAdapter.this.tempUnit).hasEndgun3Equipped = b;
                    }
                });

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CommanderVP) MainConfigArrayAdapter.this.tempUnit).hasEndgun3Equipped = !((CommanderVP) MainConfigArrayAdapter.this.tempUnit).hasEndgun3Equipped;

                        notifyDataSetChanged();
                    }
                });

            } else if (childPosition == endgun4Section) {
                view = inflater.inflate(R.layout.list_item_switch, parent, false);
                TextView title_textView = ((TextView)view.findViewById(R.id.text_label));
                CheckBox checkBox = ((CheckBox)view.findViewById(R.id.checkbox));

                title_textView.setText(thisActivity.getString(R.string.endgun_4_title));

                if (commanderVP.hasEndgun4Equipped) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        ((CommanderVP) MainConfigArrayAdapter.this.tempUnit).hasEndgun4Equipped = b;
                    }
                });

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CommanderVP) MainConfigArrayAdapter.this.tempUnit).hasEndgun4Equipped = !((CommanderVP) MainConfigArrayAdapter.this.tempUnit).hasEndgun4Equipped;

                        notifyDataSetChanged();
                    }
                });
            } else if (childPosition == pressureMVFlagSection) {
                view = inflater.inflate(R.layout.list_item_switch, parent, false);
                TextView title_textView = ((TextView)view.findViewById(R.id.text_label));
                CheckBox checkBox = ((CheckBox)view.findViewById(R.id.checkbox));

                title_textView.setText(thisActivity.getString(R.string.pressure_mv_title));

                if (commanderVP.pressureMVFlag) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        ((TrackerSP) MainConfigArrayAdapter.this.tempUnit).pressureMVFlag = b;
                    }
                });

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((TrackerSP) MainConfigArrayAdapter.this.tempUnit).pressureMVFlag = !((TrackerSP) MainConfigArrayAdapter.this.tempUnit).pressureMVFlag;

                        notifyDataSetChanged();
                    }
                });
            } else if (childPosition == pressureMAFlagSection) {
                view = inflater.inflate(R.layout.list_item_switch, parent, false);
                TextView title_textView = ((TextView)view.findViewById(R.id.text_label));
                CheckBox checkBox = ((CheckBox)view.findViewById(R.id.checkbox));

                title_textView.setText(thisActivity.getString(R.string.pressure_ma_title));

                if (commanderVP.pressureMAFlag) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        ((TrackerSP) MainConfigArrayAdapter.this.tempUnit).pressureMAFlag = b;
                    }
                });

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((TrackerSP) MainConfigArrayAdapter.this.tempUnit).pressureMAFlag = !((TrackerSP) MainConfigArrayAdapter.this.tempUnit).pressureMAFlag;

                        notifyDataSetChanged();
                    }
                });
            } else if (childPosition == pressureSwitchFlagSection) {
                view = inflater.inflate(R.layout.list_item_switch, parent, false);
                TextView title_textView = ((TextView)view.findViewById(R.id.text_label));
                CheckBox checkBox = ((CheckBox)view.findViewById(R.id.checkbox));

                title_textView.setText(thisActivity.getString(R.string.pressure_switch_title));

                if (commanderVP.pressureSwitchFlag) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        ((TrackerSP) MainConfigArrayAdapter.this.tempUnit).pressureSwitchFlag = b;
                    }
                });

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((TrackerSP) MainConfigArrayAdapter.this.tempUnit).pressureSwitchFlag = !((TrackerSP) MainConfigArrayAdapter.this.tempUnit).pressureSwitchFlag;

                        notifyDataSetChanged();
                    }
                });
            } else if (childPosition == endPressureTPMSFlagSection) {
                view = inflater.inflate(R.layout.list_item_switch, parent, false);
                TextView title_textView = ((TextView)view.findViewById(R.id.text_label));
                CheckBox checkBox = ((CheckBox)view.findViewById(R.id.checkbox));

                title_textView.setText(thisActivity.getString(R.string.end_pressure_tpms_title));

                if (commanderVP.endPressureTPMSFlag) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        ((TrackerSP) MainConfigArrayAdapter.this.tempUnit).endPressureTPMSFlag = b;
                    }
                });

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((TrackerSP) MainConfigArrayAdapter.this.tempUnit).endPressureTPMSFlag = !((TrackerSP) MainConfigArrayAdapter.this.tempUnit).endPressureTPMSFlag;

                        notifyDataSetChanged();
                    }
                });
            } else if (childPosition == dutyCyclePeriodSection) {
                title_view.setText(thisActivity.getString(R.string.duty_cycle_period));
                detail_view.setText(commanderVP.dutyCyclePeriod.toString(thisActivity));

                view.setOnClickListener(new SelectionListener(16));
            } else if (childPosition == autoRevStopSection) {
                title_view.setText(thisActivity.getString(R.string.auto_stop_rev_title));
                detail_view.setText(commanderVP.autoRevStop.toString(thisActivity));

                view.setOnClickListener(new SelectionListener(21));
            } else if (childPosition == autoReverseStopDelaySection) {
                title_view.setText(thisActivity.getString(R.string.auto_reverse_stop_delay_title));
                // The value shown is autoRestartDelay, in seconds.
                detail_view.setText(commanderVP.autoRestartDelay + " " + thisActivity.getString(R.string.second_abbreviation));

                view.setOnClickListener(new InputTextListener(14));
            } else if (childPosition == autoRestartSection) {
                title_view.setText(thisActivity.getString(R.string.auto_restart_setting_title));
                detail_view.setText(commanderVP.autoRestart.toString(thisActivity));

                view.setOnClickListener(new SelectionListener(22));
            } else if (childPosition == pressureDelaySection) {
                title_view.setText(thisActivity.getString(R.string.pressure_delay_title));
                // The pressure delay is shown in seconds.
                detail_view.setText(commanderVP.pressureDelay + " " + thisActivity.getString(R.string.second_abbreviation));

                view.setOnClickListener(new InputTextListener(15));
            } else if (childPosition == pressureLowerLimitSection) {
                DecimalFormat myFormatter = new DecimalFormat("#.##");

                title_view.setText(thisActivity.getString(R.string.pressure_lower_limit_title));

                // These rows follow the unit's own metric setting rather than the usesMetricUnits
                // preference read at the top. The unit label is appended with no space. Example:
                // 30.5 shows as "30.5" and 30.0 as "30".
                if (thisUnit.shouldDisplayMetricUnits()) {
                    detail_view.setText(myFormatter.format(commanderVP.getPressureLowerLimit()) +
                        RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(thisActivity));
                } else {
                    detail_view.setText(myFormatter.format(commanderVP.getPressureLowerLimit()) +
                            RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(thisActivity));
                }

                view.setOnClickListener(new InputTextListener(16));
            } else if (childPosition == aux1RelaySection) {
                title_view.setText(thisActivity.getString(R.string.aux_1_relay_abbreviation));
                detail_view.setText(this.tempUnit.relay1.controlType.toString(thisActivity));

                view.setOnClickListener(new SelectionListener(23));
            } else if (childPosition == aux1AliasSection) {
                title_view.setText(thisActivity.getString(R.string.aux_1_alias_abbreviation));
                detail_view.setText(this.tempUnit.relay1.alias);

                view.setOnClickListener(new InputTextListener(17));
            } else if (childPosition == aux1RateSection) {
                title_view.setText(thisActivity.getString(R.string.aux_1_rate_abbreviation));

                DecimalFormat myFormatter = new DecimalFormat("#,##0.0");
                // One decimal place is kept. Example: a rate of 12.34 shows as "12.3" followed by
                // the cubic meters per hour or gallons per hour label.
                if (thisUnit.shouldDisplayMetricUnits()) {
                    detail_view.setText(myFormatter.format(tempUnit.getRelayRate(tempUnit.relay1)) +
                            RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toString(thisActivity));
                } else {
                    detail_view.setText(myFormatter.format(tempUnit.getRelayRate(tempUnit.relay1)) +
                            RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPH.toString(thisActivity));
                }

                view.setOnClickListener(new InputTextListener(19));
            } else if (childPosition == aux2RelaySection) {
                title_view.setText(thisActivity.getString(R.string.aux_2_relay_abbreviation));
                detail_view.setText(this.tempUnit.relay2.controlType.toString(thisActivity));

                view.setOnClickListener(new SelectionListener(24));
            } else if (childPosition == aux2AliasSection) {
                title_view.setText(thisActivity.getString(R.string.aux_2_alias_abbreviation));
                detail_view.setText(this.tempUnit.relay2.alias);

                view.setOnClickListener(new InputTextListener(18));
            } else if (childPosition == aux2RateSection) {
                title_view.setText(thisActivity.getString(R.string.aux_2_rate_abbreviation));

                DecimalFormat myFormatter = new DecimalFormat("#,##0.0");
                if (thisUnit.shouldDisplayMetricUnits()) {
                    detail_view.setText(myFormatter.format(tempUnit.getRelayRate(tempUnit.relay2)) +
                            RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toString(thisActivity));
                } else {
                    detail_view.setText(myFormatter.format(tempUnit.getRelayRate(tempUnit.relay2)) +
                            RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPH.toString(thisActivity));
                }

                view.setOnClickListener(new InputTextListener(20));
            }
        } else if (groupPosition == precisionLinkRelay3Section || groupPosition == precisionLinkRelay4Section || groupPosition == precisionLinkRelay5Section) {
            // Only PrecisionLink units reach the relay 3 to 5 groups; this cast throws for any
            // other type.
            PrecisionLink precisionLinkUnit = (PrecisionLink)this.tempUnit;

            Relay relayUnit;
            int kWhichView;

            if (groupPosition == precisionLinkRelay3Section) {
                relayUnit = precisionLinkUnit.relay3;
                kWhichView = 25;
            } else if (groupPosition == precisionLinkRelay4Section) {
                relayUnit = precisionLinkUnit.relay4;
                kWhichView = 26;
            } else {
                relayUnit = precisionLinkUnit.relay5;
                kWhichView = 27;
            }

            // Row positions depend on the relay state; -1 means the row is not shown.
            int kRelayControlIndex;
            int kRelayAliasIndex;
            int kRelayContinuousRadioCommIndex;
            int kRelayOnOffIndex;
            int kRelayDelayTimerIndex;
            int kRelayDisabledIndex;

            // Relay 5 has its own layout regardless of its flags: Disabled is row 0 and Name is
            // row 1. Changing its disabled flag therefore never changes its row count.
            if ((groupPosition == precisionLinkRelay5Section)) {
                kRelayControlIndex = -1;
                kRelayAliasIndex = 1;
                kRelayContinuousRadioCommIndex = -1;
                kRelayOnOffIndex = -1;
                kRelayDelayTimerIndex = -1;
                kRelayDisabledIndex = 0;

            } else if (relayUnit.momentaryFlag && !relayUnit.disabledFlag) {
                kRelayControlIndex = 0;
                kRelayAliasIndex = 1;
                kRelayContinuousRadioCommIndex = -1;
                kRelayOnOffIndex = -1;
                kRelayDelayTimerIndex = 2;
                kRelayDisabledIndex = -1;
            } else if (!relayUnit.disabledFlag) {
                kRelayControlIndex = 0;
                kRelayAliasIndex = 1;
                kRelayContinuousRadioCommIndex = 2;
                kRelayOnOffIndex = 3;
                kRelayDelayTimerIndex = 4;
                kRelayDisabledIndex = -1;
            } else {
                kRelayControlIndex = 0;
                kRelayAliasIndex = -1;
                kRelayContinuousRadioCommIndex = -1;
                kRelayOnOffIndex = -1;
                kRelayDelayTimerIndex = -1;
                kRelayDisabledIndex = -1;
            }

            if (childPosition == kRelayControlIndex) {
                title_view.setText(thisActivity.getString(R.string.relay_title));

                if (relayUnit.disabledFlag) {
                    detail_view.setText(thisActivity.getString(R.string.disabled));
                } else if (relayUnit.momentaryFlag) {
                    detail_view.setText(thisActivity.getString(R.string.momentary_relay_title));
                } else {
                    detail_view.setText(thisActivity.getString(R.string.normal_title));
                }

                // Only relays 3 and 4 reach the control row, since relay 5 has no control row.
                // Each has its own selection code.
                if (groupPosition == precisionLinkRelay3Section) {
                    view.setOnClickListener(new SelectionListener(28));
                } else if (groupPosition == precisionLinkRelay4Section) {
                    view.setOnClickListener(new SelectionListener(29));
                }
            } else if (childPosition == kRelayAliasIndex) {
                title_view.setText(thisActivity.getString(R.string.name_title));
                detail_view.setText(relayUnit.alias);

                // The same code (25, 26 or 27) identifies the relay for both the name input and
                // the delay timer selection.
                view.setOnClickListener(new InputTextListener(kWhichView));
            } else if (childPosition == kRelayContinuousRadioCommIndex) {
                view = inflater.inflate(R.layout.list_item_switch, parent, false);
                title_view = ((TextView)view.findViewById(R.id.text_label));
                final CheckBox checkBox = ((CheckBox)view.findViewById(R.id.checkbox));

                title_view.setText(R.string.continuous_radio_comm_title);

                checkBox.setChecked(relayUnit.continuousRadioCommFlag);

                // relayUnit is assigned in several branches, so it is not effectively final. This
                // final copy is what the anonymous listeners below can capture.
                final Relay theRelay = relayUnit;
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        theRelay.continuousRadioCommFlag = b;
                    }
                });

                // The row click flips the flag and redraws, so the checkbox reflects the change.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        theRelay.continuousRadioCommFlag = !theRelay.continuousRadioCommFlag;
                        notifyDataSetChanged();
                    }
                });
            } else if (childPosition == kRelayOnOffIndex) {
                view = inflater.inflate(R.layout.list_item_switch, parent, false);
                TextView titleView = (TextView)view.findViewById(R.id.text_label);
                CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkbox);

                titleView.setText(R.string.on_off_opposite_title);
                final Relay theRelay = relayUnit;
                checkBox.setChecked(theRelay.onOffOppFlag);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        theRelay.onOffOppFlag = b;
                    }
                });

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        theRelay.onOffOppFlag = !theRelay.onOffOppFlag;
                        notifyDataSetChanged();
                    }
                });
            } else if (childPosition == kRelayDelayTimerIndex) {
                title_view.setText(R.string.delay_timer_title);
                // The delay timer is shown in minutes.
                detail_view.setText(relayUnit.delayTimer + " " + thisActivity.getString(R.string.minutes_title));

                view.setOnClickListener(new SelectionListener(kWhichView));
            } else if (childPosition == kRelayDisabledIndex) {
                view = inflater.inflate(R.layout.list_item_switch, parent, false);
                final TextView title_textView = (TextView)view.findViewById(R.id.text_label);
                CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkbox);

                title_textView.setText(R.string.disabled);
                final Relay theRelay = relayUnit;
                checkBox.setChecked(theRelay.disabledFlag);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Relay 5 is the only relay with a Disabled row, and its layout does not
                        // depend on this flag, so no redraw is needed.
                        theRelay.disabledFlag = b;
                    }
                });

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        theRelay.disabledFlag = !theRelay.disabledFlag;
                        notifyDataSetChanged();
                    }
                });
            }

        } else if (groupPosition == coordsSection) {
            // Five decimals at most. Example: 41.123456 shows as "41.12346" followed by a degree
            // sign.
            DecimalFormat myFormatter = new DecimalFormat("#.#####");

            if (childPosition == 0) {
                title_view.setText(thisActivity.getString(R.string.latitude));
                detail_view.setText(myFormatter.format(this.tempUnit.latitude) + "\u00b0");

                // Latitude and longitude share input code 10.
                view.setOnClickListener(new InputTextListener(10));
            } else if (childPosition == 1) {
                title_view.setText(thisActivity.getString(R.string.longitude));
                detail_view.setText(myFormatter.format(this.tempUnit.longitude) + "\u00b0");

                view.setOnClickListener(new InputTextListener(10));
            } else if (childPosition == 2) {
                // A circle is placed by its center and any other lateral type by its corners, so
                // the row title changes with the lateral type.
                if (tempUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
                    title_view.setText(thisActivity.getString(R.string.set_center_title).toUpperCase());
                } else {
                    title_view.setText(thisActivity.getString(R.string.set_corners_title).toUpperCase());
                }
                // This row is an action rather than a value, so its detail text is empty.
                detail_view.setText("");

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((RenraRenApplication) thisActivity.getApplication()).tempUnit = MainConfigArrayAdapter.this.tempUnit;
                        Intent intent = new Intent(thisActivity.getString(R.string.kShowSetCenterBroadcast));
                        LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
                    }
                });
            }
        }

        // This runs after every branch, so it overrides any row click listener set above. Units
        // that do not allow configuration end up with no row click handlers.
        if (!thisUnit.allowsConfig()) {
            view.setOnClickListener(null);
        }

        return view;
    }
}
