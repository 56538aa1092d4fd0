/*
 * Builds a list of label and detail rows describing a PivotController unit and shows each row
 * through a two-label layout. setLabelsForUnit, run from the constructor, fills two parallel
 * lists, textStrings and detailStrings, so that getView can read both at the same position, while
 * getCount is the size of textStrings. Rows that apply to most units come first: last reading,
 * stop angle, speed tables and endgun tables. After them, one branch chosen by the unit's kind
 * adds rows for that kind. The rows reflect the unit and the metric preference at build time, and
 * later changes appear only after setLabelsForUnit runs again.
 */
package net.renraren.wagnetmobile.adapters.archived;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.EndgunTable;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.SpeedTable;
import net.renraren.wagnetmobile.dataobjects.TrackerSP;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class ExtraDataAdapter extends ArrayAdapter<Object> {
    public Context mContext;
    public PivotController thisUnit;
    /**
     * Parallel to detailStrings: index i of each list forms row i, so every add to one list is
     * matched by an add to the other.
     */
    public ArrayList<String> textStrings = new ArrayList<String>();
    public ArrayList<String> detailStrings = new ArrayList<String>();


    public ExtraDataAdapter(Context context, int resource, PivotController theUnit) {
        // The base ArrayAdapter is given no items; the rows come from the two string lists through
        // the overridden getCount and getView.
        super(context, resource);

        mContext = context;
        thisUnit = theUnit;
        // Must run after mContext and thisUnit are set, because it reads preferences and string
        // resources through mContext and reads fields of thisUnit.
        this.setLabelsForUnit();

    }



    @Override
    public int getCount() {
        return textStrings.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Always inflate a fresh view
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // convertView is ignored and a new row is inflated each time.
        convertView = inflater.inflate(R.layout.list_item_two_labels_small, parent, false);

        // Populate the data into the template view using the data object
        TextView textLabel = (TextView) convertView.findViewById(R.id.textLabel);
        TextView detailTextLabel = (TextView) convertView.findViewById(R.id.detailTextLabel);

        // position is bounded by getCount, which is the size of textStrings, so it indexes both
        // lists while they stay the same length.
        textLabel.setText(textStrings.get(position));
        detailTextLabel.setText(detailStrings.get(position));



        // Return the completed view to render on screen
        return convertView;

    }

    public void setLabelsForUnit() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.mContext);

        // Read once per rebuild and defaulting to false, so a preference change shows only after
        // setLabelsForUnit runs again.
        boolean usesMetricUnits = prefs.getBoolean("usesMetricUnits",false);


        // Fresh lists, so a repeated call replaces the rows instead of appending to earlier ones.
        textStrings = new ArrayList<String>();
        detailStrings = new ArrayList<String>();

        // Null and empty both skip the row; the same test guards the other optional string rows
        // below.
        if ((thisUnit.lastReadingString != null) && !(thisUnit.lastReadingString.equals(""))) {
            textStrings.add(mContext.getString(R.string.last_reading_title));
            detailStrings.add(thisUnit.lastReadingString);
        }

        // A stopAtAngle of -1.0 means no stop angle is set; the stop angle rows also require a
        // circle lateral.
        if (thisUnit.stopAtAngle != -1.0 && thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
            this.addStopAngleInfo();
        }

        // Speed and endgun table rows are added for every unit type except the one matching
        // TRACKER_SP_UNIT_TYPE.
        if (thisUnit.unitType != RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE) {
            SpeedTable currentFwdSpeedTable = thisUnit.getCurrentSpeedTableForDirection(RenraRenApplication.directionStatus.DIRECTION_FORWARD);
            SpeedTable currentRevSpeedTable = thisUnit.getCurrentSpeedTableForDirection(RenraRenApplication.directionStatus.DIRECTION_REVERSE);

            if (currentFwdSpeedTable != null) {
                textStrings.add(mContext.getString(R.string.active_speed_table_title));
                detailStrings.add(currentFwdSpeedTable.name);
            }

            // The reverse table is listed only when it is a different object from the forward one;
            // the comparison is by reference, and both rows share the same title.
            if (currentRevSpeedTable != null && (currentRevSpeedTable != currentFwdSpeedTable)) {
                textStrings.add(mContext.getString(R.string.active_speed_table_title));
                detailStrings.add(currentRevSpeedTable.name);
            }

            EndgunTable currentEndgunTable = thisUnit.getCurrentEndgunTable();
            EndgunTable currentEndgun2Table = thisUnit.getCurrentEndgun2Table();


            if (currentEndgunTable != null) {
                textStrings.add(mContext.getString(R.string.active_endgun_table_title));
                detailStrings.add(currentEndgunTable.name);
            }

            if (currentEndgun2Table != null) {
                // The second endgun table gets the wide boundary title when isCommanderVP holds,
                // and the endgun 2 title otherwise.
                if (thisUnit.isCommanderVP()) {
                    textStrings.add(mContext.getString(R.string.active_wide_boundary_title));
                    detailStrings.add(currentEndgun2Table.name);
                } else {
                    textStrings.add(mContext.getString(R.string.active_endgun_2_table_title));
                    detailStrings.add(currentEndgun2Table.name);
                }
            }


        }


        // The kind checks form an else-if chain; only the first one that holds adds its rows, and
        // a unit matching none keeps only the rows above.
        if (thisUnit.isPrecisionLink()) {
            PrecisionLink plUnit = (PrecisionLink) thisUnit;
            // Each aux row appears only when its flag is set, with the enabled string as its
            // detail; nothing is shown when it is disabled.
            if (plUnit.fwdAuxEnabled) {
                textStrings.add(mContext.getString(R.string.fwd_aux_table_title));
                detailStrings.add(mContext.getString(R.string.enabled));
            }

            if (plUnit.revAuxEnabled) {
                textStrings.add(mContext.getString(R.string.rev_aux_table_title));
                detailStrings.add(mContext.getString(R.string.enabled));
            }

            if ((plUnit.revolutionTime != null) && !(plUnit.revolutionTime.equals(""))) {
                textStrings.add(mContext.getString(R.string.revolution_time_title));
                detailStrings.add(plUnit.revolutionTime);
            }

            if ((plUnit.currentRunTime != null) && !(plUnit.currentRunTime.equals(""))) {
                textStrings.add(mContext.getString(R.string.current_run_time_title));
                detailStrings.add(plUnit.currentRunTime);
            }

            if ((plUnit.currentSafetyMessage != null) && !(plUnit.currentSafetyMessage.equals(""))) {
                textStrings.add(mContext.getString(R.string.safety_message_title));
                detailStrings.add(plUnit.currentSafetyMessage);
            }

        } else if (thisUnit.isFieldCommander()) {
            FieldCommander fcUnit = (FieldCommander) thisUnit;


            if ((fcUnit.currentCycle != null) && !(fcUnit.currentCycle.equals(""))) {
                textStrings.add(mContext.getString(R.string.current_cycle_title));
                detailStrings.add(fcUnit.currentCycle);
            }

            if (thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
                // Seconds are split into whole hours and leftover whole minutes, dropping any
                // seconds: 5430 gives floor(1.508) = 1 hour and floor(1830 / 60) = 30 minutes,
                // shown with the hour and minute abbreviations.
                double totalSecondsPerRevolution = fcUnit.getCompleteRevolutionTime();

                double thisRevolutionHours = Math.floor(totalSecondsPerRevolution / 3600.0);
                double thisRevolutionMinutes = Math.floor((totalSecondsPerRevolution - (thisRevolutionHours * 3600.0)) / 60.0);

                textStrings.add(mContext.getString(R.string.revolution_time_title));
                detailStrings.add((int) thisRevolutionHours + " " + mContext.getString(R.string.hour_abbreviation) + " " + (int) thisRevolutionMinutes + " " + mContext.getString(R.string.minute_abbreviation));


                // Remaining revolution time only when no stop angle is set and the unit is running
                if (fcUnit.stopAtAngle == -1.0) {
                    // ON, FWD and REV fall through to one shared block; any other status adds no
                    // remaining-time row.
                    switch (fcUnit.status) {
                        case ON:

                        case FWD:

                        case REV:

                            double totalRemainingSeconds = fcUnit.getRemainingRevolutionTime();
                            double remainingHours = Math.floor(totalRemainingSeconds / 3600.0);
                            double remainingMinutes = Math.floor((totalRemainingSeconds - (remainingHours * 3600.0)) / 60.0);

                            textStrings.add(mContext.getString(R.string.remaining_rev_time_title));
                            detailStrings.add((int) remainingHours + " " + mContext.getString(R.string.hour_abbreviation) + " " + (int) remainingMinutes + " " + mContext.getString(R.string.minute_abbreviation));


                            break;

                        default:
                            break;
                    }
                }
            }




            DecimalFormat format = new DecimalFormat("#,##0");
            DecimalFormat formatOneDecimal = new DecimalFormat("#,##0.0");

            DecimalFormat formatTwoDecimals = new DecimalFormat("#,##0.00");

            // The metric preference picks the title and the number format, while the value is
            // getAcreInches in both cases.
            if (usesMetricUnits) {
                textStrings.add(mContext.getString(R.string.hectare_millimeters_applied_title));

                String unitType = RenraRenApplication.metricUnitType.METRIC_UNIT_HECTARE_MILLIMETERS.toString(mContext);
                double recordedAcreInches = fcUnit.getAcreInches();

                // At 100 or more the value shows no decimals, and below 100 it keeps one: 123.45
                // shows as 123 and 12.34 as 12.3, each followed by the unit string.
                if (recordedAcreInches >= 100.0) {
                    detailStrings.add(format.format(recordedAcreInches) + unitType);
                } else {
                    detailStrings.add(formatOneDecimal.format(recordedAcreInches) + unitType);
                }

            } else {
                textStrings.add(mContext.getString(R.string.estimated_acre_inches_title));

                // Two decimals and an inch mark, so 3.456 shows as 3.46".
                detailStrings.add(formatTwoDecimals.format(fcUnit.getAcreInches()) + "\"");
            }


        } else if (thisUnit.isTrackerSP() || thisUnit.isCommanderVP()) {
            String onString;
            String offString;

            PivotController thisPC = thisUnit;
            // thisUnit is cast to TrackerSP for both kinds in this branch, and the speed and VRI
            // status rows are added only when isTrackerSP holds.
            TrackerSP thisTracker = (TrackerSP) thisPC;

            if (thisPC.isTrackerSP()) {
                textStrings.add(mContext.getString(R.string.speed));
                // The cast truncates pivotSpeed, so 42.9 shows as 42%.
                detailStrings.add(String.valueOf((int) thisTracker.pivotSpeed) + "%");


                textStrings.add(mContext.getString(R.string.vri_status_title));
                detailStrings.add(thisTracker.VRIStatus);
            }


            textStrings.add(mContext.getString(R.string.aux1_in_out_title));
            // Each aux row shows the input state, then the relay state, as the uppercased on or
            // off string, joined by a slash.
            onString = (mContext.getString(thisTracker.relay1InputState ? R.string.on : R.string.off)).toUpperCase();
            offString = (mContext.getString(thisTracker.relay1.state ? R.string.on : R.string.off)).toUpperCase();
            detailStrings.add(onString + "/" + offString);

            textStrings.add(mContext.getString(R.string.aux2_in_out_title));
            onString = (mContext.getString(thisTracker.relay2InputState ? R.string.on : R.string.off)).toUpperCase();
            offString = (mContext.getString(thisTracker.relay2.state ? R.string.on : R.string.off)).toUpperCase();
            detailStrings.add(onString + "/" + offString);


            // Faults and operations each add one numbered row per entry, counting from 1; a null
            // or empty list adds none.
            if ((thisTracker.faults != null) && (thisTracker.faults.size() > 0)) {
                for (int i = 0; i < thisTracker.faults.size(); i++) {

                    textStrings.add(mContext.getString(R.string.fault_title) + " " + (i + 1));
                    detailStrings.add(thisTracker.faults.get(i));
                }
            }

            if ((thisTracker.operations != null) && (thisTracker.operations.size() > 0)) {
                for (int i = 0; i < thisTracker.operations.size(); i++) {

                    textStrings.add(mContext.getString(R.string.operation_title) + " " + (i + 1));
                    detailStrings.add(thisTracker.operations.get(i));
                }
            }




        }


    }

    /**
     * Adds the stop angle row and, when fullHr is positive, a row with the time to reach that
     * angle from the current pivotAngle. setLabelsForUnit calls it only after its -1.0 and circle
     * checks.
     */
    public void addStopAngleInfo() {
        DecimalFormat formatOneDecimal = new DecimalFormat("#,##0.0");

        textStrings.add(mContext.getString(R.string.stop_angle));

        // Fractional angles keep one decimal, so 182.5 shows as 182.5°; otherwise the cast
        // truncates, so 182.7 shows as 182°.
        if (thisUnit.usesFractionalAngles()) {
            detailStrings.add(formatOneDecimal.format(thisUnit.stopAtAngle) + "°");
        } else {
            detailStrings.add(String.valueOf((int) thisUnit.stopAtAngle) + "°");
        }

        // The time row is skipped unless fullHr is positive, so zero or a negative value leaves
        // only the angle row.
        if (thisUnit.fullHr > 0) {
            double totalSeconds = thisUnit.calculateTimeBetweenAngles(thisUnit.pivotAngle,thisUnit.stopAtAngle);

            // Same split as the revolution time: 7260 seconds gives 2 hours, a remainder of 60
            // seconds, and so 1 minute.
            double hours = Math.floor(totalSeconds / 3600.0);
            double minutesRemaining = totalSeconds - (3600.0 * hours);
            double minutes = Math.floor(minutesRemaining / 60.0);

            textStrings.add(mContext.getString(R.string.time_until_stop_angle_title));
            detailStrings.add((int) hours + " " + mContext.getString(R.string.hour_abbreviation) + " " + (int) minutes + " " + mContext.getString(R.string.minute_abbreviation));
        }

    }

};
