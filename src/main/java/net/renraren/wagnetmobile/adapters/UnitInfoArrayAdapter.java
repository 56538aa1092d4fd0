/*
 * Builds the screen that shows one unit's status as an expandable list, reading everything from
 * the application's current unit. setSectionNumbers decides which groups exist for that unit and
 * gives each a consecutive position, storing -1 for groups that are left out. getGroupCount,
 * getChildrenCount, getGroupView and getChildView then compare each position against those fields
 * to pick what to draw. This means the per-type row counts in getChildrenCount must match the row
 * positions worked out in getChildView. Header buttons and dialogs start background tasks on the
 * application to send notes, reading requests or an alarm reset. notifyUnitChanged reloads the
 * unit and repeats the numbering before the list redraws.
 */
package net.renraren.wagnetmobile.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.Command;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.Note;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.TrackerSP;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

/**
 * Backs an ExpandableListView, with no item objects. Groups and rows are drawn directly from
 * fields of the current unit, cast to its concrete subtype.
 */
public class UnitInfoArrayAdapter extends BaseExpandableListAdapter {

    /**
     * Used for inflating layouts, reading resources, building dialogs and reaching the application
     * object; every method in this class goes through it.
     */
    public Activity thisActivity;
    /**
     * The unit being shown, taken from the application at construction and again in
     * notifyUnitChanged. Every section decision and row value reads from it.
     */
    public Unit thisUnit;


    /**
     * Each of these fields holds the group position of one section, or -1 when that section is not
     * shown for the current unit. They are rewritten together by setSectionNumbers.
     */
    public int warningSection;
    public int activeCmdsSection;
    public int recentCmdsSection;
    public int cycleSection;
    public int panelSection;
    public int infoSection;
    public int notesSection;
    public int faultsSection;
    public int activeAlarmsSection;
    public int systemSection;
    public int fillModeSection;
    public int operationSection;
    public int scalingSection;
    public int alarmsSection;

    /**
     * The number of group positions handed out, returned as the group count. It is one past the
     * highest section position.
     */
    public int numSections;


    /**
     * The application must already have a current unit, because setSectionNumbers reads its fields
     * straight away.
     */
    public UnitInfoArrayAdapter(Activity activity) {
        thisActivity = activity;
        // The unit is fetched before the numbering, because setSectionNumbers chooses sections
        // from this field.
        thisUnit = ((RenraRenApplication)activity.getApplication()).getCurrentUnit();

        // Fills every section field and numSections so the list can ask for groups right away.
        setSectionNumbers();
    }

    /**
     * Gives each visible section the next free position in a fixed order: active commands, recent
     * commands, cycle, panel, info, the valley pump sections, then notes. For example, an enhanced
     * ValleyPumpController with two faults, no alarms and no active commands on the old API gets
     * recent 0, info 1, faults 2, system 3, fill mode 4, operation 5, scaling 6, alarms 7 and
     * notes 8, so numSections is 9.
     */
    public void setSectionNumbers() {
        RenraRenApplication app = (RenraRenApplication)thisActivity.getApplication();

        // sec is the next unused group position. Each section that is shown takes it and then
        // increments it.
        int sec = 0;
        // Every field is reset first, so a section the previous unit had does not keep a stale
        // position when this is called again from notifyUnitChanged.
        warningSection = -1;
        activeCmdsSection = -1;
        recentCmdsSection = -1;
        cycleSection = -1;
        panelSection = -1;
        infoSection = -1;
        notesSection = -1;
        faultsSection = -1;
        activeAlarmsSection = -1;
        systemSection = -1;
        fillModeSection = -1;
        operationSection = -1;
        scalingSection = -1;
        alarmsSection = -1;

        // Active commands get a group only when the list is non-null and non-empty, so this header
        // never appears with no rows.
        if (thisUnit.activeCmds != null && thisUnit.activeCmds.size() > 0) {
            activeCmdsSection = sec;
            sec++;
        }

        // Recent commands always get a group. When the unit has none, getChildrenCount still
        // reports one placeholder row.
        recentCmdsSection = sec;
        sec++;


        // Only the four pivot-style types listed first get the cycle section; every other type
        // falls through to the default and adds nothing.
        switch (thisUnit.unitType) {
            case FIELD_COMMANDER_UNIT_TYPE:
            case PRECISION_LINK_UNIT_TYPE:
            case COMMANDER_VP_UNIT_TYPE:
            case ICON_LINK_UNIT_TYPE:
                cycleSection = sec;
                sec++;
                break;
            case TRACKER_SP_UNIT_TYPE:
            case AQUA_TRAC_UNIT_TYPE:
            case CROP_LINK_UNIT_TYPE:
            case WEATHER_TRAC_UNIT_TYPE:
            case VALLEY_PUMP_CONTROLLER_UNIT_TYPE:
            default:
                break;
        }

        // The panel section needs a CommanderVP or IconLink unit whose panelFlowRate is at least
        // 10000. Both types are read through the CommanderVP cast.
        if ((thisUnit.isCommanderVP() || thisUnit.isIconLink())&& ((CommanderVP) thisUnit).panelFlowRate >= 10000) {
                panelSection = sec;
                sec++;
        }
        // Info is always present, placed after any cycle and panel groups.
        infoSection = sec;
        sec++;

        // The faults, alarms and parameter sections exist only for enhanced or pro valley pump
        // controllers.
        if (thisUnit.isValleyPumpController()) {
            ValleyPumpController vpc = (ValleyPumpController) thisUnit;

            if (vpc.isEnhanced() || vpc.isPro()) {
                // Faults and active alarms each appear only when their list has entries. The five
                // parameter sections that follow are always added for these controllers.
                if (vpc.faults.size() > 0) {
                    faultsSection = sec;
                    sec++;
                }
                if (vpc.activeAlarms.size() > 0) {
                    activeAlarmsSection = sec;
                    sec++;
                }
                systemSection = sec;
                sec++;
                fillModeSection = sec;
                sec++;
                operationSection = sec;
                sec++;
                scalingSection = sec;
                sec++;
                alarmsSection = sec;
                sec++;
            }
        }

        // Only the AquaTrac, CropLink, WeatherTrac and valley pump types can have a notes group;
        // the other cases add nothing.
        switch (thisUnit.unitType) {
            case TRACKER_SP_UNIT_TYPE:
                break;
            case FIELD_COMMANDER_UNIT_TYPE:
                break;
            case PRECISION_LINK_UNIT_TYPE:
                break;
            case AQUA_TRAC_UNIT_TYPE:
            case CROP_LINK_UNIT_TYPE:
            case WEATHER_TRAC_UNIT_TYPE:
            case VALLEY_PUMP_CONTROLLER_UNIT_TYPE:
                // On the new API, notes appear only if the unit offers a command for the notes
                // key. On the old API they are always shown for these types.
                if (app.useNewAPI(thisUnit.unitType, -1)) {
                    if (thisUnit.hasCommandForKey(thisActivity.getString(R.string.kNotes), null)) {
                        notesSection = sec;
                        sec++;
                    }
                }
                else {
                    notesSection = sec;
                    sec++;
                }
                break;
            case COMMANDER_VP_UNIT_TYPE:
            case ICON_LINK_UNIT_TYPE:
                break;
        }

        // Recorded last, so it equals the count of positions assigned above.
        numSections = sec;
    }

    /**
     * Entry point that shows the confirmation dialog for asking the unit for a new reading.
     */
    public void readingRequested() {
        showReadingRequestAlert();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater inflater = thisActivity.getLayoutInflater();

        View rowView = inflater.inflate(R.layout.list_item_two_labels,parent,false);

        TextView textLabel = rowView.findViewById(R.id.text_label);
        TextView detailTextLabel = rowView.findViewById(R.id.detail_text_label);

        // Despite the names, form1dec prints whole numbers with grouping and form2dec prints one
        // decimal. For example, 12345.67 becomes 12,346 and 12,345.7.
        DecimalFormat form1dec = new DecimalFormat("#,##0");
        DecimalFormat form2dec = new DecimalFormat("#,##0.0");

        if (groupPosition == warningSection) {
            // Warnings
        }
        else if (groupPosition == activeCmdsSection) {
            // Guarded by the list size, so a row index past the end leaves the default labels
            // empty.
            if (childPosition < thisUnit.activeCmds.size()) {
                Command cmd = thisUnit.activeCmds.get(childPosition);

                textLabel.setText(cmd.text);
                detailTextLabel.setText("");
            }

        }
        else if (groupPosition == recentCmdsSection) {
            // This section swaps in a different layout. The textLabel and detailTextLabel found
            // above are therefore not part of the view returned for these rows.
            rowView = inflater.inflate(R.layout.list_item_subtitle_activity,parent,false);

            TextView cmdTextLabel = rowView.findViewById(R.id.textLabel);
            TextView dateTextLabel = rowView.findViewById(R.id.subtitleLabel);
            ImageView statusImageView = rowView.findViewById(R.id.statusImage);
            ProgressBar progressBar = rowView.findViewById(R.id.progressBar);

            // Date and time are both formatted in the unit's own time zone, not the phone's, and
            // joined as "date - time".
            DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT);
            dateFormatter.setTimeZone(thisUnit.timezone);
            DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT);
            timeFormatter.setTimeZone(thisUnit.timezone);


            // With no recent commands the count is 1, so row 0 lands in the else branch and shows
            // the "none" text without a date.
            if (thisUnit.fiveCmds != null && childPosition < thisUnit.fiveCmds.size()) {
                Command cmd = thisUnit.fiveCmds.get(childPosition);

                cmdTextLabel.setText(cmd.text);

                String dateStr = RenraRenApplication.getSemanticStringForDate(thisActivity, cmd.time, dateFormatter);
                String timeStr = timeFormatter.format(cmd.time);

                dateTextLabel.setText(dateStr + " - " + timeStr);

                        // A pending command shows the spinner in place of the status icon. Any
                        // other status shows the icon chosen by the command's getStatusResource.
                        if (cmd.status == RenraRenApplication.commandStatus.COMMAND_PENDING) {
                            statusImageView.setVisibility(View.INVISIBLE);
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        else {
                            progressBar.setVisibility(View.INVISIBLE);
                            statusImageView.setVisibility(View.VISIBLE);

                            Drawable img = thisActivity.getResources().getDrawable(cmd.getStatusResource());

                            statusImageView.setImageDrawable(img);

                        }
                }
            else {
                cmdTextLabel.setText(thisActivity.getString(R.string.none_title));
                dateTextLabel.setVisibility(View.GONE);
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
        else if (groupPosition == cycleSection) {
            // Row positions are worked out here the same way getChildrenCount counts them: three
            // fixed rows (two for Precision Link), then an optional stop-angle row, then an
            // optional auto-reverse row. Unused positions stay -1 and never match a child
            // position.
            PivotController pc = (PivotController) thisUnit;

            // Next free row index after the fixed rows
            int numEntries = 3;
            int totalDistIdx = 0;
            int currDistIdx = 1;
            int remainingRevIdx = 2;
            int timeToStopAngleIdx = -1;
            int timeToAutoReverse = -1;

            // Precision Link has no remaining-revolution row, so the optional rows start at
            // position 2.
            if (pc.unitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE)
            {
                numEntries = 2;
                remainingRevIdx = -1;
            }

            boolean showSIS = false;

            // A stop angle counts only when it is enabled, not -1.0, and the pivot reports a valid
            // angle.
            if (pc.stopAngleEnabled && pc.stopAtAngle != -1.0) {
                if (pc.hasValidPivotAngle()) {
                    showSIS = true;
                }
            }

            boolean showAutoRev = false;

            if (pc.isFieldCommander()) {
                FieldCommander fc = (FieldCommander) thisUnit;

                // A Field Commander can also show the row through dual SIS, when it is enabled and
                // at least one of its two angles is not -1.0. Stop angle and dual SIS share the
                // same row.
                if (fc.dualSISEnabled && (fc.dualSISAngle != -1.0 || fc.dualSISAngle2 != -1.0)) {
                    if (fc.hasValidPivotAngle()) {
                        showSIS = true;
                        }
                }

                if (fc.directionFrequency != RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
                    showAutoRev = true;
                }
            }

            // Example: for a circle Field Commander with SIS shown and auto reverse enabled, the
            // SIS row is 3 and auto reverse is 4, for five rows. Without SIS, auto reverse moves
            // to 3.
            if (showSIS) {
                timeToStopAngleIdx = numEntries;
                numEntries++;
            }


            // Auto reverse is always the last row, so numEntries is not incremented after it.
            if (showAutoRev) {
                timeToAutoReverse = numEntries;
            }



            if (childPosition == totalDistIdx) {
                // Non-circle machines show total distance, in feet or meters by the unit's display
                // setting. Circles reuse this row for the current cycle time in minutes.
                if (pc.lateral != RenraRenApplication.lateralType.CIRCLE) {
                    textLabel.setText(thisActivity.getString(R.string.total_distance_title));

                    double totalDistance = pc.getTravelDistance(false);

                    String distanceStr = form1dec.format(totalDistance);

                    String unitStr = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(thisActivity);

                    if (thisUnit.shouldDisplayMetricUnits())
                        unitStr = RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(thisActivity);

                    detailTextLabel.setText(distanceStr + unitStr);
                }
                else {
                    textLabel.setText(thisActivity.getString(R.string.current_cycle_time_title));

                    String minStr = RenraRenApplication.convertMinutesToTextString(pc.currentCycleTime, thisActivity);

                    detailTextLabel.setText(minStr);
                }

            }
            else if (childPosition == currDistIdx) {
                // Current Distance
                if (pc.lateral != RenraRenApplication.lateralType.CIRCLE) {
                    textLabel.setText(thisActivity.getString(R.string.current_distance_title));

                    double currDistance = pc.getCurrDistance();
                    String distanceStr = form1dec.format(currDistance);

                    String unitStr = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(thisActivity);

                    if (thisUnit.shouldDisplayMetricUnits())
                        unitStr = RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(thisActivity);

                    detailTextLabel.setText(distanceStr + unitStr);
                }
                else {
                    textLabel.setText(thisActivity.getString(R.string.complete_revolution_title));

                    String minStr = RenraRenApplication.convertMinutesToTextString(pc.fullRevTime, thisActivity);

                    detailTextLabel.setText(minStr);
                }
            }
            else if (childPosition == remainingRevIdx) {
                // Remaining Rev Time
                textLabel.setText(thisActivity.getString(R.string.remaining_revolution_title));

                String minStr = RenraRenApplication.convertMinutesToTextString(pc.remainingRevTime, thisActivity);

                detailTextLabel.setText(minStr);
            }
            else if (childPosition == timeToStopAngleIdx) {
                // Precision Link units and TL pivots label this row as time to stop angle; all
                // other pivots call it time to SIS.
                if (pc.isPrecisionLink() || pc.pivotType == RenraRenApplication.pivotTypeNumber.TL_PIVOT) {
                    textLabel.setText(R.string.time_to_stop_angle_title);
                }
                else {
                    textLabel.setText(thisActivity.getString(R.string.time_to_sis_title));
                }


                // A countdown is shown only while the pivot is moving with a valid angle;
                // otherwise the row reads N/A.
                if (pc.hasValidPivotAngle() && pc.isMoving()) {

                    int minToStopAngle = pc.getMinutesUntilSIS();

                    if (thisUnit.isFieldCommander()) {
                        FieldCommander fc = (FieldCommander) thisUnit;

                        int minToDualSIS = fc.getMinutesUntilDualSIS();

                        // A stop-angle value of 0 is replaced by a non-zero dual SIS value, and a
                        // dual SIS value of 0 leaves the stop-angle value. Otherwise the smaller of
                        // the two is shown. Example: 0 and 45 give 45, and 30 and 45 give 30.
                        if (minToStopAngle == 0 && minToDualSIS != 0)
                            minToStopAngle = minToDualSIS;
                        else if (minToDualSIS != 0)
                            minToStopAngle = Math.min(minToDualSIS, minToStopAngle);
                    }

                    String minStr = RenraRenApplication.convertMinutesToTextString(minToStopAngle, thisActivity);
                    detailTextLabel.setText(minStr);
                }
                else
                    detailTextLabel.setText("N/A");
            }
            else if (childPosition == timeToAutoReverse) {
                    // timeToAutoReverse only gets a position inside the Field Commander branch
                    // above, so this cast runs only for Field Commander units.
                    FieldCommander fc = (FieldCommander) thisUnit;

                textLabel.setText(thisActivity.getString(R.string.time_to_auto_rev_title));

                if (fc.hasValidPivotAngle() && fc.isMoving()) {

                    int minToAutoRev = fc.getMinutesUntilAutoReverse();

                    String minStr = RenraRenApplication.convertMinutesToTextString(minToAutoRev, thisActivity);

                    detailTextLabel.setText(minStr);
                }
                else
                    detailTextLabel.setText("N/A");
            }
        }
        else if (groupPosition == panelSection) {
            // Panel Info
            CommanderVP vp = (CommanderVP)thisUnit;

            String unitStr = RenraRenApplication.englishUnitType.ENGLISH_UNIT_GALLON.toString(thisActivity);

            if (thisUnit.shouldDisplayMetricUnits())
                unitStr = RenraRenApplication.metricUnitType.METRIC_UNIT_LITER.toString(thisActivity);

            textLabel.setText(R.string.panel_flow_total_title);

            detailTextLabel.setText(form1dec.format(vp.getPanelFlowRate()) + " " + unitStr);
        }
        else if (groupPosition == infoSection) {
            // Info
            int serialNumberIdx = 0;
            int typeIdx = 1;
            int versionIdx = 2;
            int batteryIdx = 3;
            int panelVoltageIdx = 4;
            int panelLockoutIdx = 5;
            int panelFlowIdx = -1;
            int panelFlowTotalIdx = -1;
            int programIdx = -1;
            int signalIdx = 6;
            int powerTypeIdx = -1;
            int serviceLevelIdx = -1;
            int carrierIdx = -1;
            int pressureMvIdx = -1;
            int pressureMaIdx = -1;
            int pressureSwitchIdx = -1;
            int endPressureTpmsIdx = -1;
            int systemAmpsIdx = -1;
            int systemTypeIdx = -1;
            int faultIdx = -1;
            int numEntries = 3;

            // TrackerSP drops version and battery and shows panel voltage at position 2, so its
            // rows run serial 0, type 1, panel voltage 2, signal 3, then faults from 4.
            if (thisUnit.unitType == RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE) {
                versionIdx = -1;
                batteryIdx = -1;
                panelVoltageIdx = 2;
                panelLockoutIdx = -1;
                numEntries = 2;
            }

            // This reassigns batteryIdx for every type. Only units other than TrackerSP,
            // CommanderVP and IconLink take the next position for battery.
            if (thisUnit.unitType == RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE ||
                    thisUnit.unitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE ||
                    thisUnit.unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                batteryIdx = -1;
            }
            else {
                batteryIdx = numEntries;
                numEntries++;
            }

            if (thisUnit.isTrackerSP() || thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
                panelVoltageIdx = numEntries;
                numEntries++;
            }
            else
                panelVoltageIdx = -1;

            if (thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
                panelLockoutIdx = numEntries;
                numEntries++;
            }
            else
                panelLockoutIdx = -1;

            // The flow and flow-total rows are added only when their strings are non-empty,
            // matching the checks in getChildrenCount.
            if ((thisUnit.isCommanderVP() || thisUnit.isIconLink()) && isPanelFlow()) {
                panelFlowIdx = numEntries;
                numEntries++;
            }
            else
                panelFlowIdx = -1;

            if ((thisUnit.isCommanderVP() || thisUnit.isIconLink()) && isPanelFlowTotal()) {
                panelFlowTotalIdx = numEntries;
                numEntries++;
            }
            else
                panelFlowTotalIdx = -1;

            if (thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
                programIdx = numEntries;
                numEntries++;
            }
            else
                programIdx = -1;

            signalIdx = numEntries;
            numEntries++;

            // Every type except TrackerSP gets power type, service level and carrier, in that
            // order. This is the +3 in getChildrenCount.
            if (thisUnit.unitType != RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE) {
                powerTypeIdx = numEntries;
                numEntries++;

                serviceLevelIdx = numEntries;
                numEntries++;

                carrierIdx = numEntries;
                numEntries++;
            }

            // Each IconLink pressure reading takes a row only when its flag is set, so the
            // positions shift with the flags that are on.
            if (thisUnit.isIconLink()) {

                TrackerSP track = (TrackerSP) thisUnit;

                if (track.pressureMVFlag) {
                    pressureMvIdx = numEntries;
                    numEntries++;
                } else
                    pressureMvIdx = -1;

                if (track.pressureMAFlag) {
                    pressureMaIdx = numEntries;
                    numEntries++;
                } else
                    pressureMaIdx = -1;

                if (track.pressureSwitchFlag) {
                    pressureSwitchIdx = numEntries;
                    numEntries++;
                } else
                    pressureSwitchIdx = -1;

                if (track.endPressureTPMSFlag) {
                    endPressureTpmsIdx = numEntries;
                    numEntries++;
                } else
                    endPressureTpmsIdx = -1;

            }
            else {
                pressureMvIdx = -1;
                pressureMaIdx = -1;
                pressureSwitchIdx = -1;
                endPressureTpmsIdx = -1;
            }

            // Valley pump controllers add system amps; the enhanced and pro models also add system
            // type. This makes nine or ten rows, as getChildrenCount returns.
            if (thisUnit.isValleyPumpController()) {
                systemAmpsIdx = numEntries;
                numEntries++;

                ValleyPumpController vpc = (ValleyPumpController)thisUnit;

                if (vpc.isEnhanced() || vpc.isPro()) {
                    systemTypeIdx = numEntries;
                    numEntries++;
                }
                else
                    systemTypeIdx = -1;
            }
            else {
                systemAmpsIdx = -1;
                systemTypeIdx = -1;
            }

            // Faults begin at the next free position and take all remaining rows, one per entry.
            // No increment is needed because nothing follows them.
            if (thisUnit.isPrecisionLink() || thisUnit.isTrackerSP() || thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
                faultIdx = numEntries;
            }
            else
                faultIdx = -1;


            if (childPosition == serialNumberIdx) {
                if (thisUnit.isTrackerSP())
                    textLabel.setText(thisActivity.getString(R.string.device_id_label));
                else
                    textLabel.setText(thisActivity.getString(R.string.serial_number_title));
                detailTextLabel.setText(thisUnit.getSerialForDisplay());
            }
            else if (childPosition == typeIdx) {
                textLabel.setText(R.string.unit_type_title);

                String typeStr = "";

                // AquaTrac and CropLink append the service level to the type name. The trim
                // removes the trailing space when that string is empty.
                if (thisUnit.isAquaTrac() || thisUnit.isCropLink()) {
                    SerialUnit serialUnit = (SerialUnit)thisUnit;

                    typeStr = thisUnit.unitType.toString() + " " + serialUnit.getServiceLevelString();
                    typeStr = typeStr.trim();

                }
                else
                    typeStr = thisUnit.unitType.toString();

                detailTextLabel.setText(typeStr);
            }
            else if (childPosition == versionIdx) {
                textLabel.setText(thisActivity.getString(R.string.version_title));
                detailTextLabel.setText(form1dec.format(thisUnit.version));
            }
            else if (childPosition == batteryIdx) {
                textLabel.setText(thisActivity.getString(R.string.battery_voltage_title));
                detailTextLabel.setText(form2dec.format(thisUnit.batt) + RenraRenApplication.englishUnitType.ENGLISH_UNIT_VOLT.toString(thisActivity));
            }
            else if (childPosition == panelVoltageIdx) {
                TrackerSP tracker = (TrackerSP)thisUnit;
                textLabel.setText(thisActivity.getString(R.string.panel_voltage_title));
                detailTextLabel.setText(form2dec.format(tracker.panelVoltage) + RenraRenApplication.englishUnitType.ENGLISH_UNIT_VOLT.toString(thisActivity));
                Log.e("Panel Voltage", form2dec.format(tracker.panelVoltage));
            }
            else if (childPosition == panelLockoutIdx) {
                CommanderVP vp = (CommanderVP)thisUnit;

                String onStr = thisActivity.getString(R.string.on);
                String offStr = thisActivity.getString(R.string.off);

                textLabel.setText(R.string.panel_lockout_title);

                // Lockout on shows green ON and off shows red OFF. Since each call inflates a
                // fresh row, the colour set here does not reach other rows.
                if (vp.panelLockoutFlag) {
                    detailTextLabel.setText(onStr.toUpperCase());
                    detailTextLabel.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_green));
                    }
                else {
                    detailTextLabel.setText(offStr.toUpperCase());
                    detailTextLabel.setTextColor(Color.RED);
                    }
            }
            else if (childPosition == panelFlowIdx) {
                CommanderVP vp = (CommanderVP) thisUnit;

                textLabel.setText(R.string.panel_flow_title);

                double panelFlowValue = 0;

                try {
                    // The panel flow string is parsed with the default-locale number format, so
                    // grouping separators are accepted. If the text fails to parse, the value
                    // stays 0.
                    panelFlowValue = NumberFormat.getInstance().parse(vp.panelFlow).doubleValue();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // This calls the adapter's own formatter, which adds a flow-rate unit. The total
                // row below calls the RenraRenApplication version and appends a volume unit.
                detailTextLabel.setText(getMetricConvertedValuePanelFlow(panelFlowValue, thisUnit.shouldDisplayMetricUnits()));
            }
            else if (childPosition == panelFlowTotalIdx) {
                CommanderVP vp = (CommanderVP) thisUnit;

                textLabel.setText(R.string.panel_flow_total_title);

                double panelFlowTotalValue = 0;

                try {
                    panelFlowTotalValue = NumberFormat.getInstance().parse(vp.panelFlowTotal).doubleValue();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Metric display adds a cubic meter label after the converted total; otherwise the
                // gallon string from resources is used.
                if(thisUnit.shouldDisplayMetricUnits()) {
                    detailTextLabel.setText(RenraRenApplication.getMetricConvertedValuePanelFlow(panelFlowTotalValue, thisUnit.shouldDisplayMetricUnits()) + " " + RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METER.toString(thisActivity));
                } else {
                    detailTextLabel.setText(RenraRenApplication.getMetricConvertedValuePanelFlow(panelFlowTotalValue, thisUnit.shouldDisplayMetricUnits()) + " " + thisActivity.getString(R.string.kGallon));
                }
            }
            else if (childPosition == programIdx) {
                CommanderVP vp = (CommanderVP)thisUnit;

                String onStr = thisActivity.getString(R.string.on);
                String offStr = thisActivity.getString(R.string.off);

                textLabel.setText(R.string.program_title);

                // Same ON/OFF colouring as the lockout row, driven by programFlag.
                if (vp.programFlag) {
                    detailTextLabel.setText(onStr.toUpperCase());
                    detailTextLabel.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_green));
                } else {
                    detailTextLabel.setText(offStr.toUpperCase());
                    detailTextLabel.setTextColor(Color.RED);
                }
            }
            else if (childPosition == signalIdx) {
                textLabel.setText(thisActivity.getString(R.string.signal_strength_title));
                detailTextLabel.setText(form1dec.format(thisUnit.signal));
            }
            else if (childPosition == powerTypeIdx) {
                textLabel.setText(R.string.power_type_title);
                detailTextLabel.setText(thisUnit.powerTypeText);
            }
            else if (childPosition == serviceLevelIdx) {
                textLabel.setText(R.string.service_level_title);
                detailTextLabel.setText(thisUnit.serviceLevelText);
            }
            else if (childPosition == carrierIdx) {
                textLabel.setText(R.string.carrier_title);
                detailTextLabel.setText(thisUnit.carrierText);
            }
            else if (childPosition == pressureMvIdx) {
                textLabel.setText(R.string.pressure_mv_title);
                TrackerSP tracker = (TrackerSP) thisUnit;
                // Each pressure is first converted for the unit's display system and then
                // formatted by the tracker. The two analog readings and the TPMS reading all
                // follow this path.
                double pressureMV = RenraRenApplication.convertPressureForCurrentUnitSystem(tracker.pressureMV, tracker.shouldDisplayMetricUnits());
                detailTextLabel.setText(tracker.getPressureString(pressureMV));
            }
            else if (childPosition == pressureMaIdx) {
                textLabel.setText(R.string.pressure_ma_title);
                TrackerSP tracker = (TrackerSP) thisUnit;
                double pressureMA = RenraRenApplication.convertPressureForCurrentUnitSystem(tracker.pressureMA, tracker.shouldDisplayMetricUnits());
                detailTextLabel.setText(tracker.getPressureString(pressureMA));
            }
            else if (childPosition == pressureSwitchIdx) {
                String onStr = thisActivity.getString(R.string.on);
                String offStr = thisActivity.getString(R.string.off);

                textLabel.setText(R.string.pressure_switch_title);

                TrackerSP tracker = (TrackerSP) thisUnit;

                // Any positive switch value reads as ON; zero or negative reads as OFF.
                if (tracker.pressureSwitch > 0) {
                    detailTextLabel.setText(onStr.toUpperCase());
                    detailTextLabel.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_green));
                } else {
                    detailTextLabel.setText(offStr.toUpperCase());
                    detailTextLabel.setTextColor(Color.RED);
                }
            }
            else if (childPosition == endPressureTpmsIdx) {
                textLabel.setText(R.string.end_pressure_tpms_title);
                TrackerSP tracker = (TrackerSP) thisUnit;
                double endPressureTpms = RenraRenApplication.convertPressureForCurrentUnitSystem(tracker.endPressureTPMS, tracker.shouldDisplayMetricUnits());
                detailTextLabel.setText(tracker.getPressureString(endPressureTpms));
            }
            else if (childPosition == systemAmpsIdx) {
                ValleyPumpController vpc = (ValleyPumpController)thisUnit;

                textLabel.setText(R.string.system_amps_title);

                detailTextLabel.setText(form2dec.format(vpc.systemAmps) + RenraRenApplication.englishUnitType.ENGLISH_UNIT_AMPERE.toString(thisActivity));
            }
            else if (childPosition == systemTypeIdx) {
                ValleyPumpController vpc = (ValleyPumpController)thisUnit;

                textLabel.setText(R.string.system_type_title);
                detailTextLabel.setText(vpc.systemType);
            }
            else if (childPosition >= faultIdx) {
                PivotController pc = (PivotController)thisUnit;

                textLabel.setText(thisActivity.getString(R.string.safety_faults_title));

                detailTextLabel.setText(pc.faults.get(childPosition - faultIdx));

            }
        }
        else if (groupPosition == faultsSection) {
            // Faults
            ValleyPumpController vpc = (ValleyPumpController)thisUnit;
            // One row per fault string. The count comes from the same list size in
            // getChildrenCount.
            textLabel.setText(vpc.faults.get(childPosition));
            detailTextLabel.setText("");

        }
        else if (groupPosition == activeAlarmsSection) {
            // Active Alarms
            ValleyPumpController vpc = (ValleyPumpController)thisUnit;
            textLabel.setText(vpc.activeAlarms.get(childPosition));
            detailTextLabel.setText("");

        }
        else if (groupPosition == systemSection) {
            // System
            ValleyPumpController vpc = (ValleyPumpController)thisUnit;
            // Titles and values for the system, fill mode, operation, scaling and alarm sections
            // come from the controller by row index. The number of rows is fixed in
            // getChildrenCount as 1, 5, 12, 12 and 15.
            textLabel.setText(vpc.getSystemTitle(childPosition));
            detailTextLabel.setText(vpc.getSystemValueForRow(childPosition));
        }
        else if (groupPosition == fillModeSection) {
            // Fill Mode
            ValleyPumpController vpc = (ValleyPumpController)thisUnit;
            textLabel.setText(vpc.getFillModeTitle(childPosition));
            detailTextLabel.setText(vpc.getFillModeValueForRow(childPosition));
        }
        else if (groupPosition == operationSection) {
            // Operation
            ValleyPumpController vpc = (ValleyPumpController)thisUnit;
            textLabel.setText(vpc.getOperationTitle(childPosition));
            detailTextLabel.setText(vpc.getOperationValueForRow(childPosition));
        }
        else if (groupPosition == scalingSection) {
            // Scaling
            ValleyPumpController vpc = (ValleyPumpController)thisUnit;
            textLabel.setText(vpc.getScalingTitle(childPosition));
            detailTextLabel.setText(vpc.getScalingValueForRow(childPosition));
        }
        else if (groupPosition == alarmsSection) {
            // Alarms
            ValleyPumpController vpc = (ValleyPumpController)thisUnit;
            textLabel.setText(vpc.getAlarmParametersTitle(childPosition));
            detailTextLabel.setText(vpc.getAlarmParametersValueForRow(childPosition));
        }
        else if (groupPosition == notesSection) {
            textLabel.setText(thisActivity.getString(R.string.notes_title));
            detailTextLabel.setText("");

            // Tapping the notes row sends a local broadcast with the action string from resources,
            // so any receiver registered in this app for that action can open the notes screen.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Call Activity to Open Notes
                    Intent intent = new Intent(thisActivity.getString(R.string.kNotesActivitySegueRequestBroadcast));

                    // Send activity segue request broadcast
                    LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
                }
            });
        }

        // Sections not matched above return the row with its layout's default labels.
        return rowView;
    }

    /**
     * True when the unit has a non-empty panel flow string. This drives both the row count and the
     * row position, so the two stay in agreement.
     */
    private boolean isPanelFlow() {
        CommanderVP pc = (CommanderVP) thisUnit;

        return (pc.panelFlow != null && pc.panelFlow.length() > 0);
    }

    /**
     * Same check for the panel flow total string.
     */
    private boolean isPanelFlowTotal() {
        CommanderVP pc = (CommanderVP) thisUnit;

        return (pc.panelFlowTotal != null && pc.panelFlowTotal.length() > 0);
    }

    /**
     * When the flag is true, the value is converted from gallons per minute to cubic meters per
     * minute before formatting. Otherwise it is formatted as it is, with the GPM label. The
     * pattern keeps up to three decimals without padding, so 12.34567 prints 12.346 and 5.0 prints
     * 5.
     */
    public String getMetricConvertedValuePanelFlow(double englishValue, boolean fromMetricUnit) {
        DecimalFormat formatter = new DecimalFormat("#.###");

        if (fromMetricUnit) {
            double tempDouble = englishValue;
            tempDouble = RenraRenApplication.convertValue(tempDouble, RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM, RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_MINUTE);
            String result = formatter.format(tempDouble);
            result += " " + RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_MINUTE.toString(thisActivity).trim();
            return result;
        }
        else {
            return formatter.format(englishValue) + " " + RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM.toString(thisActivity).trim();
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupPosition == warningSection)
            return 0;
        else if (groupPosition == activeCmdsSection) {
            // Null and empty both give no rows; otherwise there is one row per active command.
            if (thisUnit.activeCmds == null || thisUnit.activeCmds.size() == 0)
                return 0;
            else
                return thisUnit.activeCmds.size();
        }
        else if (groupPosition == recentCmdsSection) {
            // Recent Cmds
            if (thisUnit.fiveCmds.size() > 0)
                return thisUnit.fiveCmds.size();
            else
                return 1;
        }
        else if (groupPosition == cycleSection) {
            // Cycle Info
            PivotController pc = (PivotController) thisUnit;
            // Non-circle machines and IconLink units show only the two distance or time rows.
            if (pc.lateral != RenraRenApplication.lateralType.CIRCLE || pc.isIconLink())
                return 2;
            else {
                // Circles start from three fixed rows, plus one for auto reverse and one for a
                // shared SIS row. Precision Link then drops one for its missing
                // remaining-revolution row. Example: a circle Precision Link with SIS shown gives
                // 3 + 1 - 1 = 3.
                int numEntries = 3;

                boolean showSIS = false;

                if (pc.stopAngleEnabled && pc.stopAtAngle != -1.0) {
                    if (pc.hasValidPivotAngle()) {
                        showSIS = true;
                    }
                }

                if (pc.isFieldCommander()) {
                    FieldCommander fc = (FieldCommander) thisUnit;

                    if (fc.dualSISEnabled && (fc.dualSISAngle != -1.0 || fc.dualSISAngle2 != -1.0)) {
                        if (fc.hasValidPivotAngle()) {
                            showSIS = true;
                        }
                    }

                    if (fc.directionFrequency != RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
                        numEntries++;
                    }
                }

                // Stop angle and dual SIS share a single row
                if (showSIS)
                    numEntries++;

                if (pc.isPrecisionLink())
                    numEntries = numEntries - 1;

                return numEntries;
            }

        }
        else if (groupPosition == panelSection) {
            // Panel Info
            return 1;
        }
        else if (groupPosition == infoSection) {
            // Info
            if (thisUnit.isFieldCommander() || thisUnit.isCropLink()|| thisUnit.isAquaTrac() || thisUnit.isWeatherTrac()) {
                // These types have the eight rows serial, type, version, battery, signal, power
                // type, service level and carrier, and no fault rows.
                return 8;
            }
            else if (thisUnit.isValleyPumpController()) {
                ValleyPumpController vpc = (ValleyPumpController) thisUnit;

                // Valley pump controllers add system amps for nine rows, and enhanced or pro
                // models add system type for ten.
                if (vpc.isEnhanced() || vpc.isPro()) {
                    return 10;
                }

                return 9;
            }
            else if (thisUnit.isTrackerSP() || thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
                // TrackerSP starts from its four rows. CommanderVP and IconLink start from seven
                // (serial, type, version, panel voltage, lockout, program, signal), plus one per
                // non-empty panel flow string.
                int numRows = 4;

                if (thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
                    numRows = 7;

                    if (isPanelFlow()) {
                        numRows += 1;
                    }

                    if (isPanelFlowTotal()) {
                        numRows += 1;
                    }
                }

                TrackerSP vpc = (TrackerSP) thisUnit;

                // Each set pressure flag adds one IconLink row, matching the optional positions in
                // getChildView.
                if (thisUnit.isIconLink()) {

                    if (vpc.pressureMVFlag)
                        numRows = numRows + 1;

                    if (vpc.pressureMAFlag)
                        numRows = numRows + 1;

                    if (vpc.pressureSwitchFlag)
                        numRows = numRows + 1;

                    if (vpc.endPressureTPMSFlag)
                        numRows = numRows + 1;
                }

                // Faults add one row each and are skipped when the list is null.
                if (vpc.faults != null && vpc.faults.size() > 0)
                    numRows += vpc.faults.size();

                // Adds power type, service level and carrier for CommanderVP and IconLink, which
                // TrackerSP does not show.
                if (!thisUnit.isTrackerSP())
                    numRows = numRows + 3;

                return numRows;
            }
            else if (thisUnit.isPrecisionLink()) {
                PivotController pc = (PivotController) thisUnit;

                // Precision Link has eight fixed rows, with faults starting at position 8 in
                // getChildView.
                return 8 + (pc.faults != null ? pc.faults.size() : 0);
            }

            return 9;
        }
        else if (groupPosition == faultsSection) {
            // Faults
            ValleyPumpController vpc = (ValleyPumpController)thisUnit;

            // One row per fault or active alarm. These groups only exist when their list was
            // non-empty at numbering time.
            return vpc.faults.size();
        }
        else if (groupPosition == activeAlarmsSection) {
            // Active Alarms
            ValleyPumpController vpc = (ValleyPumpController)thisUnit;
            return vpc.activeAlarms.size();

        }
        else if (groupPosition == systemSection) {
            // System
            return 1;
        }
        else if (groupPosition == fillModeSection) {
            // Fill Mode
            return 5;
        }
        else if (groupPosition == operationSection) {
            // Operation
            return 12;
        }
        else if (groupPosition == scalingSection) {
            // Scaling
            return 12;
        }
        else if (groupPosition == alarmsSection) {
            // Alarms
            return 15;
        }
        else if (groupPosition == notesSection) {
            // Notes
            return 1;
        }

        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Like getChild, no group object is exposed; headers are built from the section fields.
        return null;
    }

    @Override
    public int getGroupCount() {
        // Only valid after setSectionNumbers has run for the current unit.
        return numSections;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Builds the header row for a group. Only the active alarms and notes headers can show a
     * button.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                                    View convertView, ViewGroup parent) {

        // Tablets use the underlined layout with two of its buttons hidden. Phones inflate a
        // simpler layout that has one button. Both paths find text_label and image_button, which
        // the code below relies on.
        int layoutId = R.layout.list_item_group_underlined_2_view_button;
        LayoutInflater inflater = this.thisActivity.getLayoutInflater();
        View rowView;
        ImageButton img;
        TextView textLabel;

        if (thisActivity.getResources().getBoolean(R.bool.isTablet)) {
            rowView = inflater.inflate(layoutId, parent, false);

            // For tablet, set left image views to hidden
            ((ImageButton)rowView.findViewById(R.id.left_image_button)).setVisibility(View.GONE);
            ((ImageButton)rowView.findViewById(R.id.center_image_button)).setVisibility(View.GONE);

            // And add some margins
            int convertedDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, this.thisActivity.getResources().getDisplayMetrics());

            img = rowView.findViewById(R.id.image_button);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) img.getLayoutParams();
            params.rightMargin = convertedDp;

            textLabel = rowView.findViewById(R.id.text_label);

            params = (ViewGroup.MarginLayoutParams) textLabel.getLayoutParams();
            params.leftMargin = convertedDp;

            View dkLine = rowView.findViewById(R.id.baseline_bar_view);
            params = (ViewGroup.MarginLayoutParams)dkLine.getLayoutParams();
            params.setMargins(convertedDp, 0, convertedDp, 0);

        }
        else {
            rowView = inflater.inflate(R.layout.list_item_group_view_button, parent, false);
            textLabel = rowView.findViewById(R.id.text_label);
            img = rowView.findViewById(R.id.image_button);
        }

        if (groupPosition == warningSection) {
            // Warnings
            textLabel.setText(thisActivity.getString(R.string.warnings_title));
        }
        else if (groupPosition == activeCmdsSection) {
            // Active Cmds
            textLabel.setText(thisActivity.getResources().getString(R.string.active_commands));
        }
        else if (groupPosition == recentCmdsSection) {
            // Recent Cmds
            textLabel.setText(thisActivity.getString(R.string.recent_commands_title));
        }
        else if (groupPosition == cycleSection) {
            // Cycle Info
            textLabel.setText(R.string.cycle_info_title);
        }
        else if (groupPosition == panelSection) {
            // Panel Info
            textLabel.setText(R.string.panel_info_title);
        }
        else if (groupPosition == infoSection) {
            // Info
            textLabel.setText(thisActivity.getString(R.string.kUnitInfoSection));
        }
        else if (groupPosition == faultsSection) {
            // Faults
            textLabel.setText(R.string.faults_title);
        }
        else if (groupPosition == activeAlarmsSection) {
            // Active Alarms
            textLabel.setText(R.string.active_alarms_title);
        }
        else if (groupPosition == systemSection) {
            // System
            textLabel.setText(R.string.system_title);
        }
        else if (groupPosition == fillModeSection) {
            // Fill Mode
            textLabel.setText(R.string.fill_mode_title);
        }
        else if (groupPosition == operationSection) {
            // Operation
            textLabel.setText(R.string.operation_title);
        }
        else if (groupPosition == scalingSection) {
            // Scaling
            textLabel.setText(R.string.scaling_title);
        }
        else if (groupPosition == alarmsSection) {
            // Alarms
            textLabel.setText(R.string.alarms_title);
        }
        else {
            // Any group without a branch here, including the notes group, shows an empty title.
            textLabel.setText("");
        }

        // The alarm reset button appears only when the unit has an available reset-alarms command;
        // otherwise it is hidden. The button is hidden for every group except this one and notes.
        if (groupPosition == activeAlarmsSection) {
            if (thisUnit.hasAvailableCommandForKey(thisActivity.getString(R.string.kPCResetAlarms), null)) {
                img.setVisibility(View.VISIBLE);
                img.setImageDrawable(thisActivity.getResources().getDrawable((R.drawable.gray_x)));
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        showAlarmAlert();
                    }

                });
            }
            else {
                img.setVisibility(View.GONE);
            }
        }
        else if (groupPosition == notesSection) {
            // The notes header's button opens the quick add-note dialog.
            img.setVisibility(View.VISIBLE);
            img.setImageDrawable(thisActivity.getResources().getDrawable((R.drawable.config_plus)));
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    showAddNoteDialog();
                }

            });
        }
        else {
        img.setVisibility(View.GONE);
        }

        return rowView;

    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which change whenever setSectionNumbers reorders groups, so they are
        // reported as not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Rows cannot be selected. The notes row reacts through its own click listener set in
        // getChildView.
        return false;
    }

    /**
     * Call this after the application's current unit changes or updates. The unit is reloaded and
     * the groups renumbered before notifyDataSetChanged, so the redraw uses the new group count
     * and positions.
     */
    public void notifyUnitChanged() {
        thisUnit = ((RenraRenApplication)thisActivity.getApplication()).getCurrentUnit();

        setSectionNumbers();

        notifyDataSetChanged();
    }


    /**
     * Shows a text-entry dialog. On Save, a non-empty entry becomes a Note sent for the current
     * unit on a new thread. Empty text and Cancel do nothing.
     */
    public void showAddNoteDialog() {

        final EditText input = new EditText(thisActivity);
        input.setText("");
        input.setHint(thisActivity.getString(R.string.add_note_title));

        AlertDialog.Builder alert = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
        alert.setTitle(thisActivity.getString(R.string.add_note_title));
        alert.setMessage(thisActivity.getString(R.string.add_note_message));

        alert.setView(input);

        alert.setPositiveButton(thisActivity.getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                if (value == null || value.isEmpty() || value.length() < 1) {

                } else {
                    Note newNote = new Note();
                    newNote.text = value;

                    // The send runs on its own thread so the network call stays off the UI thread;
                    // the dialog does not wait for it.
                    RenraRenApplication.SendNoteTask prt = new RenraRenApplication.SendNoteTask(thisUnit, newNote);
                    new Thread(prt).start();

                }
            }
        });

        alert.setNegativeButton(thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        // The dialog is created before the listener is attached, so the listener can reach its
        // window. When the field gains focus, the soft keyboard is set to show.
        final AlertDialog alertDialog = alert.create();
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        alertDialog.show();

    }

    /**
     * Asks for confirmation, then on Yes starts a reading request for the current unit on a new
     * thread. No does nothing.
     */
    public void showReadingRequestAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this.thisActivity, R.style.agsense_alert_dialog_style);
        alert.setTitle(String.valueOf(this.thisActivity.getString(R.string.reading_request_title)));
        alert.setMessage(this.thisActivity.getString(R.string.reading_request_message));

        alert.setPositiveButton(this.thisActivity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Send reading request
                    RenraRenApplication.SendReadingRequestTask syncTask = new RenraRenApplication.SendReadingRequestTask(thisUnit);

                    new Thread(syncTask).start();
            }
        });

        alert.setNegativeButton(this.thisActivity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        alert.create().show();
    }

    /**
     * Confirms the reset, then sends a one-item command list holding the reset-alarms key through
     * the pending-commands task on a new thread.
     */
    public void showAlarmAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this.thisActivity, R.style.agsense_alert_dialog_style);
        alert.setTitle(this.thisActivity.getString(R.string.send_command_title));
        alert.setMessage(this.thisActivity.getString(R.string.reset_alarms_prompt));

        alert.setPositiveButton(this.thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ArrayList<String> cmdArray = new ArrayList<>();

                cmdArray.add(thisActivity.getString(R.string.kPCResetAlarms));

                // Set before the command is sent, so the flag is already raised on the unit when
                // the task runs.
                thisUnit.checkForNewReading = true;

                RenraRenApplication.SendPendingCommandsTask pct = new RenraRenApplication.SendPendingCommandsTask(thisUnit, cmdArray);
                new Thread(pct).start();

            }
        });

        alert.setNegativeButton(this.thisActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        alert.create().show();
    }

}
