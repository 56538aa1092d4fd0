package net.renraren.wagnetmobile.dataobjects;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import net.renraren.wagnetmobile.R;

/**
 * Abstract Class: PivotController
 *
 * Implementation of all methods that are shared across all different pivot
 * controller types, but are not shared with linked control leads.
 */

public abstract class PivotController extends Unit {

    /**
     * -1 marks speed and angles as not yet known. An errorAngle of -1 means no angle error; any
     * other value makes the angle invalid.
     */
    public RenraRenApplication.pivotStatus status = RenraRenApplication.pivotStatus.OFF;
    public double pivotSpeed = -1;
    public double pivotAngle = -1;
    public double errorAngle = -1;

    public RenraRenApplication.directionStatus dir = RenraRenApplication.directionStatus.DIRECTION_IDLE;
    public RenraRenApplication.directionStatus lastDir = RenraRenApplication.directionStatus.DIRECTION_IDLE;

    public int fullHr;
    public int fullMin;
    public boolean hasDirectionalSpeedControl;
    public boolean hasSpeedControl;
    public boolean hasEndgunControl;
    public boolean hasEndgun2Control;
    public boolean hasEndgun3Control;
    public boolean hasEndgun4Control;
    public boolean stopAngleEnabled;
    public double stopAtAngle;
    public RenraRenApplication.lateralType lateral = RenraRenApplication.lateralType.CIRCLE;

    public int activeSpeedTable;
    public int activeFwdSpeedTable;
    public int activeRevSpeedTable;
    public int activeEndgunTable;
    public int activeEndgun2Table;
    public int activeEndgun3Table;
    public int activeEndgun4Table;

    public SpeedTable[] speedTables;
    public EndgunTable[] endgunTables;
    public EndgunTable[] endgun2Tables;
    public EndgunTable[] endgun3Tables;
    public EndgunTable[] endgun4Tables;

    public boolean hasVRIisGrid;

    public boolean isCalculatingRate;

    ///////////////////////////////
    // Public Accessor Methods //
    ///////////////////////////////

    /** Old implementation of calculateTimeBetweenAngles
     @param angle1 Starting angle
     @param angle2 Ending angle
     @param direction Travel direction
     @return Time in seconds to travel between angle1 and angle2 in direction.
     */

    public double calculateTimeBetweenAnglesOld(double angle1, double angle2, RenraRenApplication.directionStatus direction) {

        // Ensure valid input parameters…
        angle1 = Math.min(angle1, 360);
        // Clamping to 0-360 keeps the half-degree indexes within 0-720.
        angle1 = Math.max(angle1, 0);

        angle2 = Math.min(angle2, 360);
        angle2 = Math.max(angle2, 0);

        // Calculate time it take machine to go full circle at current speed

        if ((fullHr == 0) && (fullMin == 0)) {
            // With no full-circle time every range would be zero, so 0 means no estimate.
            return 0;
        }

        // Example: 20 hr 30 min gives 73800 s.
        double fullCircleTimeSeconds = fullHr * 60.0 * 60.0;
        fullCircleTimeSeconds += fullMin * 60.0;

        // Round these angles to nearest .5 degree to ensure even time distribution across all angle ranges
        angle1 = (double) Math.round(2.0 * angle1) / 2.0;
        // Example: 12.3 becomes 12.5 and 12.2 becomes 12.0, so every angle lands on a slot
        // boundary.
        angle2 = (double) Math.round(2.0 * angle2) / 2.0;

        // Define ranges
        ArrayList<Double> starts = new ArrayList<Double>();
        ArrayList<Double> stops = new ArrayList<Double>();

        // Seconds to travel half a degree at full speed
        double secondsPerDegree = fullCircleTimeSeconds / 720.0;

        // Calculate time based on direction

        if (direction == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {

            // Reverse Range Maths

            if ((angle1 == 0) && (angle2 == 360)) {
                // Whole circle, just go
                starts.add(angle1);
                stops.add(angle2);
            } else {
                // Not whole circle, check if range crosses zero
                if (angle2 >= angle1) {
                    // Range crosses zero, break into two ranges
                    starts.add(angle2);
                    // Reverse travel where angle2 is at or above angle1 passes through zero.
                    // Example: reverse from 10 to 350 gives 350-360 plus 0-10, which is 20
                    // degrees. Equal angles give a full circle.
                    stops.add(360.0);
                    starts.add(0.0);
                    stops.add(angle1);
                } else {
                    //Doesn't cross zero, just build it
                    starts.add(angle2);
                    // Example: reverse from 90 to 30 covers 30-90.
                    stops.add(angle1);
                }
            }

        } else {

            // Forward (or Stop) Range Maths

            if (angle1 >= angle2) {
                // Range crosses zero, break into two ranges
                starts.add(angle1);
                // Forward, stop, idle and unknown all use this branch. Example: from 350 to 10
                // gives 350-360 plus 0-10. Equal angles count as a full circle, and 0 to 360 stays
                // a single range.
                stops.add(360.0);
                starts.add(0.0);
                stops.add(angle2);
            } else {
                //Doesn't cross zero, just build it
                starts.add(angle1);
                stops.add(angle2);
            }

        }

        // Get active speed and percent
        SpeedTable speedTable = getCurrentSpeedTableForDirection(direction);
        // Stays 0 when the table path applies but speedTable is null.
        double totalSeconds = 0;

        // Table-based timing needs speed control, an active table other than 4, 6 or 7, the VRI
        // flag on PrecisionLink units and a table that is not zone VRI. All other cases use the
        // single pivotSpeed below. The PrecisionLink cast is only reached when unitType matches,
        // because || short-circuits.
        if ((hasSpeedControl) && (activeSpeedTable != 4)
                && (activeSpeedTable != 6)
                && (activeSpeedTable != 7)
                && ((unitType != RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE) || (((PrecisionLink) this).VRIFlag))
                && ((speedTable == null) || (speedTable.type != RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI))
                ) {

            // Variable rate: use the speeds from the speed table
            if (speedTable != null) {
                //okay, so we're doing this as a crap-shoot. Build an array, ideally of TIME to travel 0.5 degrees at a given speed
                ArrayList<Double> speedPointsInSeconds = new ArrayList<Double>();

                // Add all entries for 0.5 degrees as full speed/full time/whatever
                for (int ii = 0; ii < 720; ii++) {
                    // One slot per half degree, 720 in all, each starting at full-speed time.
                    // Example: 20 hr 30 min is 73800 s, so each slot starts at 102.5 s.
                    speedPointsInSeconds.add(secondsPerDegree);
                }

                // Override all the seconds with the seconds-per-degree for however much time at that speed
                for (int ii = 0; ii < speedTable.numEntries; ii++) {
                    double vriStart = speedTable.starts[ii];
                    double vriStop = speedTable.stops[ii];
                    double vriSpeed = speedTable.speeds[ii];

                    //Round these angles to nearest .5 degree to ensure even time distribution across all angle ranges
                    vriStart = (double) Math.round(2.0 * vriStart) / 2.0;
                    vriStop = (double) Math.round(2.0 * vriStop) / 2.0;

                    // Zero-speed entries are skipped so no slot becomes infinite, and an entry
                    // from 0 to 0 counts as unused.
                    if ((vriSpeed != 0) && ((vriStart != 0) || (vriStop != 0))) {
                        if (vriStop > vriStart) {
                            // Normal range in VRI table, put in array
                            for (int iii = (int) (vriStart * 2.0); iii < (int) (vriStop * 2.0); iii++) {
                                if (iii < speedPointsInSeconds.size()) {
                                    // Slot time grows as speed falls: at 50% a 102.5 s slot
                                    // becomes 205 s. The slot index is the angle times two, so an
                                    // entry from 10 to 20 degrees fills slots 20 through 39.
                                    speedPointsInSeconds.set(iii, secondsPerDegree / (vriSpeed / 100.0));
                                }
                            }
                        } else {
                            // VRI crosses zero, handle it
                            for (int iii = (int) (vriStart * 2.0); iii < 720; iii++) {
                                // An entry whose stop is not above its start wraps through zero:
                                // 350 to 10 fills slots 700-719, then 0-19. Equal start and stop
                                // cover the whole circle.
                                if (iii < speedPointsInSeconds.size()) {
                                    speedPointsInSeconds.set(iii, secondsPerDegree / (vriSpeed / 100.0));
                                }
                            }
                            for (int iii = 0; iii < (int) (vriStop * 2.0); iii++) {
                                if (iii < speedPointsInSeconds.size()) {
                                    speedPointsInSeconds.set(iii, secondsPerDegree / (vriSpeed / 100.0));
                                }
                            }
                        }
                    }
                }

                // At this point, we have built up an array with how long it takes for each 0.5 degree to run
                for (int iv = 0; iv < starts.size(); iv++) {
                    // Sums the slots of each range. Because angles are clamped to 360, the highest
                    // index read is 719. Example: a 350 to 360 range reads slots 700 to 719.
                    for (int ii = (int)(starts.get(iv) * 2); ii < (int)(stops.get(iv) * 2); ii++) {
                        totalSeconds += speedPointsInSeconds.get(ii);
                    }
                }
            }
        } else {
            // Unknown speed (-1) or zero returns 0 instead of dividing by zero or giving a
            // negative time.
            if (pivotSpeed <= 0) {
                return 0;
            }
            for (int i = 0; i < starts.size(); i++) {

                // Compute angle range and the time it takes at the current speed
                double start = starts.get(i);
                double stop = stops.get(i);
                double crazyGlueCircleMath = 360.0;
                double rangeAsDecimal = (stop - start) / crazyGlueCircleMath;
                // Fraction of the circle times full-circle time, scaled by speed percent. Example:
                // 90 degrees at 50% with 73800 s is 0.25 × 147600 = 36900 s.
                double timeInSeconds = rangeAsDecimal * (fullCircleTimeSeconds / (pivotSpeed / 100.0));

                totalSeconds += timeInSeconds;
            }
        }

        return totalSeconds;

    }

    /**
     * Return a string of the time in hours and minutes between pivot locations.
     *
     * @return Time between locations string in the format of "x hr y min"
     */
    public String getTimeBetweenAnglesString(double angle1, double angle2, RenraRenApplication.directionStatus direction) {

        String output = "-- " + context.getString(R.string.hour_abbreviation) + " -- " + context.getString(R.string.minute_abbreviation);

        double timeInSeconds = calculateTimeBetweenAngles(angle1, angle2, direction);

        // NaN, zero and negative times keep the "-- hr -- min" placeholder.
        if (!Double.isNaN(timeInSeconds) && (timeInSeconds > 0)) {

            //convert time to hours and minutes.
            double hour = Math.floor(timeInSeconds / 3600);

            // Minutes are rounded, so 3599 s gives 0 hr 60 min, which is corrected below to 1 hr 0
            // min.
            double minute = Math.round((timeInSeconds - 3600 * hour) / 60);

            if (minute == 60) {
                hour++;
                minute = 0;
            }

            DecimalFormat format = new DecimalFormat("#,##0");

            output = format.format(hour) + " ";
            output += context.getString(R.string.hour_abbreviation);
            output += " ";
            output += format.format(minute) + " " + context.getString(R.string.minute_abbreviation);

        }

        return output;

    }

    /**
     * Return integer that is representative of minutes left until next start command is scheduled
     *
     * @return Integer minutes until start
     */
    public int getMinutesUntilNextStartCommand() {

        Date newDate = null;

        for (int i = 0; i < timedCommands.size(); i++) {

            TimedCommand tc = timedCommands.get(i);

            // Keeps the earliest next execution among start-now commands only.
            if (tc.type == RenraRenApplication.pendingCommandType.PC_START_NOW) {
                //get the next execution date
                if (newDate == null) {
                    //first one
                    newDate = getNextExecutionTimeForCommand(tc);
                } else {
                    //none-first. Check for time.
                    if (getNextExecutionTimeForCommand(tc).before(newDate)) {
                        // Check date less than from date
                        newDate = getNextExecutionTimeForCommand(tc);
                    }
                }
            }

        }

        if (newDate == null) {
            return 0;
        }

        Date cd = new Date();
        long difTime = newDate.getTime() - cd.getTime();
        // Truncates toward zero: 119999 ms gives 1 minute, and a time already past gives zero or a
        // negative count. 0 is also returned when no command exists.
        return (int) TimeUnit.MILLISECONDS.toMinutes(difTime);
    }

    /**
     * Return integer that is representative of minutes left until next stop
     * command is scheduled
     *
     * @return Integer minutes until stop
     */
    public int getMinutesUntilNextStopCommand() {

        Date newDate = null;

        for (int i = 0; i < timedCommands.size(); i++) {

            TimedCommand tc = timedCommands.get(i);

            // Keeps the earliest next execution among stop-now commands only.
            if (tc.type == RenraRenApplication.pendingCommandType.PC_STOP_NOW) {
                //get the next execution date
                if (newDate == null) {
                    //first one
                    newDate = getNextExecutionTimeForCommand(tc);
                } else {
                    //none-first. Check for time.
                    if (getNextExecutionTimeForCommand(tc).before(newDate)) {
                        // Check date less than from date
                        newDate = getNextExecutionTimeForCommand(tc);
                    }
                }
            }

        }

        if (newDate == null) {
            return 0;
        }

        Date cd = new Date();
        long difTime = newDate.getTime() - cd.getTime();
        return (int) TimeUnit.MILLISECONDS.toMinutes(difTime);
    }

    /**
     * Return integer that is representative of minutes left until stop in the
     * engine is reached, or 0 if SIS is not on/valid
     *
     * @return Integer minutes until stop in angle is reached
     */
    public int getMinutesUntilSIS() {

        // A stopAtAngle of -1 means no stop angle is set.
        if ((stopAngleEnabled) && (stopAtAngle != -1) && (this.hasValidPivotAngle())) {
            //get time between pivot Position
            double timeBetween = calculateTimeBetweenAngles(pivotAngle, stopAtAngle);
            // Seconds are truncated to whole minutes: 119 s gives 1.
            return (int) (timeBetween / 60);
        }

        return 0;
    }

    /**
     * Return integer that is representative of minutes left until the stop
     * in angle is reached in the engine
     *
     * @return Integer minutes until stop
     */
    public int getMinutesUntilNextStopEvent() {

        getMinutesUntilNextStopCommand();

        int minutesUntilSIS = getMinutesUntilSIS();

        if (minutesUntilSIS != 0) {
            return minutesUntilSIS;
        }
        return 0;

    }

    /**
     * Indicates whether the pivot is currently moving.
     *
     * @return True if pivot is moving, false otherwise
     */
    public boolean isMoving() {
        // Running statuses count as moving only while behind is false.
        return (((status == RenraRenApplication.pivotStatus.ON) || (status == RenraRenApplication.pivotStatus.FWD) || (status == RenraRenApplication.pivotStatus.REV)) && (!this.behind));
    }

    /**
     * Returns the direction of the pivot. This is unlike "getDir()" in that it
     * will remember the last known state of the pivot's direction.
     *
     * @return Current or last known direction of pivot
     */
    public RenraRenApplication.directionStatus getDirectionForDisplay() {

        // Idle and unknown fall back to lastDir, so the display keeps the last real direction.
        if ((dir == RenraRenApplication.directionStatus.DIRECTION_IDLE) || (dir == RenraRenApplication.directionStatus.DIRECTION_UNKNOWN)) {
            //return "dir" that was last known
            return lastDir;
        } else {
            //return the newly known dir
            return dir;
        }

    }

    /**
     * Gets a human readable string of the pivot's speed as a percent.
     *
     * @return Human readable string of pivot's speed
     */
    public String getSpeedString() {

        DecimalFormat format = new DecimalFormat("#,##0");

        // DecimalFormat rounds half-even to a whole percent: 12.5 gives "12%".
        return format.format(pivotSpeed) + "%";
    }

    /**
     * Gets a human readable string of the rate of application.
     *
     * @return Human readable string of application
     */
    public String getRateString() {

        if (isCalculatingRate) {
            return context.getString(R.string.calculating_message);
        }

        // Get Unit Symbol
        String symbol = "\"";
        // Metric shows the millimetre symbol; otherwise the inch mark is used.
        if (shouldDisplayMetricUnits()) {
            symbol = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(context);
        }

        //now, make sure significant digits are respected
        DecimalFormat format = new DecimalFormat("#,##0");
        DecimalFormat format2 = new DecimalFormat("#,##0.0");
        DecimalFormat format3 = new DecimalFormat("#,##0.00");

        // Fewer decimals as the value grows: 123.4 gives "123", 12.34 gives "12.3", 1.234 gives
        // "1.23".
        if (this.getAcreInches() >= 100) {
            return format.format(this.getAcreInches()) + symbol;
        } else if (this.getAcreInches() >= 10) {
            return format2.format(this.getAcreInches()) + symbol;

        } else {
            return format3.format(this.getAcreInches()) + symbol;
        }
    }

    /**
     * Gets a human readable string of the current pressure at the pivot.
     * Utilizes unit preferences.
     *
     * @return Human readable string of pivot's current pressure
     */
    public String getPressureString() {
        return getPressureString(this.getPressure());
    }

    /**
     * Returns a string of the pivot angle
     *
     * @return String representation of Pivot's angle, or N/A if in error
     */
    public String getPivotAngleString() {

        // Any errorAngle other than -1 hides the angle.
        if (errorAngle != -1) {
            return "N/A";
        }

        DecimalFormat format = new DecimalFormat("#,##0");
        DecimalFormat format2 = new DecimalFormat("#,##0.0");

        // The listed unit types show one decimal; all others show whole degrees. Placing default
        // first does not change which case matches.
        switch (unitType) {

            default:
                return format.format(pivotAngle) + " " + '\u00B0';
            case FIELD_COMMANDER_UNIT_TYPE:
            case COMMANDER_VP_UNIT_TYPE:
            case ICON_LINK_UNIT_TYPE:
                return format2.format(pivotAngle) + " " + '\u00B0';

        }
    }

    /**
     * Returns a BOOL indicating if pivot angle data is set
     *
     * @return True if there is a valid pivot angle, false otherwise
     */
    public boolean hasValidPivotAngle() {

        boolean valid = (pivotAngle >= 0) && (errorAngle == -1);

        //if this is a circle, need to adjust so we don't add an extra degree
        if (lateral == RenraRenApplication.lateralType.CIRCLE) {
            // Circles cap at 360; other lateral types have only the lower bound.
            return valid && (pivotAngle <= 360);
        }

        return valid;
    }

    /**
     * Gets a reference to the currently active speed table for the pivot.
     *
     * @return SpeedTable object referencing currently active speed table
     */
    public SpeedTable getCurrentSpeedTable() {

        if ((hasSpeedControl) && (speedTables != null)) {

            //look for 'index' rather than 'tableNumber'
            for (int i = 0; i < speedTables.length; i++) {

                SpeedTable st = speedTables[i];

                // Auxiliary tables are never matched by index here.
                if (st.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) {
                    continue;
                }   //skip speed tables that are "Auxiliary" types.

                // Matches the table's index field, not its array position.
                if (st.index == activeSpeedTable) {
                    return st;
                }

                // Without grid VRI, active table 7 is served by table 6, and 9 by table 8 below.
                if ((!hasVRIisGrid) && (st.type != RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) && (st.index == 6) && (activeSpeedTable == 7)) {
                    return st;
                }

                if ((!hasVRIisGrid) && (st.type != RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) && (st.index == 8) && (activeSpeedTable == 9)) {
                    return st;
                }

            }

            // With no match, the first entry is returned whatever its type, so the array must hold
            // at least one table.
            return speedTables[0];

        } else {
            //create dummy table

            return new SpeedTable(context, RenraRenApplication.FIELD_COMMANDER_REGULAR_SPEED_TABLE_SIZE, 1);
        }
    }

    /**
     * Gets the currently active speed table for a direction
     *
     * @param direction Direction to check
     * @return Active speed table
     */
    public SpeedTable getCurrentSpeedTableForDirection(RenraRenApplication.directionStatus direction) {

        if ((hasSpeedControl) && (speedTables != null)) {

            // Grid VRI with flat rate not selected ignores direction.
            if ((hasVRIisGrid) && (isFlatRateSelected() == false)) {

                return getCurrentSpeedTable();

            } else if (direction == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {

                for (int i = 0; i < speedTables.length; i++) {

                    SpeedTable st = speedTables[i];

                    if (st.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) {
                        continue;
                    }   //skip speed tables that are "Auxiliary" types.

                    // Only reverse tables are skipped; tables with any other direction stay
                    // eligible for forward.
                    if ((st.direction == RenraRenApplication.directionStatus.DIRECTION_REVERSE)) {
                        continue;   //wrong dir
                    }

                    if (st.index == activeFwdSpeedTable) {
                        return st;
                    }

                    // Forward 7 resolves to table 6, even with grid VRI when flat rate is
                    // selected.
                    if ((st.index == 6) && (activeFwdSpeedTable == 7)) {
                        return st;
                    }

                }

                // With no directional match, falls back to the non-directional lookup.
                return getCurrentSpeedTable();

            } else if (direction == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {

                for (int i = 0; i < speedTables.length; i++) {

                    SpeedTable st = speedTables[i];

                    if (st.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) {
                        continue;
                    }   //skip speed tables that are "Auxiliary" types.

                    if ((st.direction == RenraRenApplication.directionStatus.DIRECTION_FORWARD)) {
                        continue;   //wrong dir
                    }

                    if (st.index == activeRevSpeedTable) {
                        return st;
                    }

                    // Reverse 9 resolves to table 8.
                    if ((st.index == 8) && (activeRevSpeedTable == 9)) {
                        return st;
                    }

                }

                return getCurrentSpeedTable();
            }

            // Idle, unknown and other directions use the non-directional table.
            return getCurrentSpeedTable();
        } else {
            //create dummy table
            return new SpeedTable(context, RenraRenApplication.FIELD_COMMANDER_REGULAR_SPEED_TABLE_SIZE, 1);
        }


    }

    /**
     * Gets a reference to the currently active endgun table for the pivot.
     *
     * @return EndgunTable object of endgun table
     */
    public EndgunTable getCurrentEndgunTable() {

        if ((hasEndgunControl) && (endgunTables != null)) {

            //look for 'index' rather than 'tableNumber'
            for (int i = 0; i < endgunTables.length; i++) {

                EndgunTable gt = endgunTables[i];

                // Matches by index field. With no match, the first entry is returned, so the array
                // must not be empty. Without control or tables, a new empty table is built on
                // every call.
                if (gt.index == activeEndgunTable) {
                    return gt;
                }
            }

            return endgunTables[0];
        }

        // create an empty temporary table
        return new EndgunTable(context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE, 1);
    }

    public EndgunTable getCurrentEndgun2Table() {

        if ((hasEndgun2Control) && (endgun2Tables != null)) {

            //look for 'index' rather than 'tableNumber'
            for (int i = 0; i < endgun2Tables.length; i++) {

                EndgunTable gt = endgun2Tables[i];

                if (gt.index == activeEndgun2Table) {
                    return gt;
                }
            }

            return endgun2Tables[0];
        }

        // create an empty temporary table
        return new EndgunTable(context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE, 1);
    }

    /**
     * Same lookup as endgun 1 and 2, but the empty fallback table uses the Commander VP size.
     */
    public EndgunTable getCurrentEndgun3Table() {
        if ((hasEndgun3Control) && (endgun3Tables != null)) {
            //look for 'index' rather than 'tableNumber'
            for (int i = 0; i < endgun3Tables.length; i++) {
                EndgunTable gt = endgun3Tables[i];
                if (gt.index == activeEndgun3Table) {
                    return gt;
                }
            }
            return endgun3Tables[0];
        }
        // create an empty temporary table
        return new EndgunTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, 1);
    }

    public EndgunTable getCurrentEndgun4Table() {
        if ((hasEndgun4Control) && (endgun4Tables != null)) {
            //look for 'index' rather than 'tableNumber'
            for (int i = 0; i < endgun4Tables.length; i++) {
                EndgunTable gt = endgun4Tables[i];
                if (gt.index == activeEndgun4Table) {
                    return gt;
                }
            }
            return endgun4Tables[0];
        }
        // create an empty temporary table
        return new EndgunTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, 1);
    }

    public VFDTable getCurrentVFDTable(String suitesSerialNumber) {

        LinkedHashMap<String, Object> linkedCLs = this.linkedCLs;
        VFDTable vfdt = null;
        if ((linkedCLs != null) && (linkedCLs.containsKey(suitesSerialNumber))) {

            // Each lead's entry is a map whose "vfd" map holds "activeVFDTable" (default 1) and
            // "vfdTables". The casts fail if other types are stored there.
            HashMap<String, Object> clRef = (HashMap<String, Object>) linkedCLs.get(suitesSerialNumber);

            //Get reference to last active table
            if (clRef.containsKey("vfd")) {
                //need to get last active tableIndex, then the table with that index.
                HashMap<String, Object> dataDict = (HashMap<String, Object>) clRef.get("vfd");

                int lastTable = 1;
                if (dataDict.containsKey("activeVFDTable")) {
                    lastTable = (Integer) dataDict.get("activeVFDTable");
                }

                if (dataDict.containsKey("vfdTables")) {
                    VFDTable[] tables = (VFDTable[]) dataDict.get("vfdTables");

                    for (int i = 0; i < tables.length; i++) {
                        VFDTable vt = tables[i];
                        // There is no break, so with duplicate indexes the last match wins.
                        // Returns null when the lead, its vfd data or a matching table is missing.
                        if (vt.index == lastTable) {
                            vfdt = vt;
                        }

                    }
                }

            }

        }

        return vfdt;

    }

    /**
     * Gets reference to the currently active table for a specific table type.
     *
     * @param type Type of table (Speed, Rate, Endgun, etc)
     * @return PivotTable reference
     */
    public PivotTable getCurrentTableOfType(RenraRenApplication.pivotTableType type) {
        return getCurrentTableOfType(type, null);
    }

    /**
     * Gets reference to the currently active table for a specific table type.
     *
     * @param type                Type of table (Speed, Rate, Endgun, etc)
     * @param suitesSerialNumber  Serial number of linked control lead (for VFD Tables)
     * @return PivotTable reference
     */
    public PivotTable getCurrentTableOfType(RenraRenApplication.pivotTableType type, String suitesSerialNumber) {

        switch (type) {

            case PIVOT_TABLE_SPEED:
            case PIVOT_TABLE_RATE:
            case PIVOT_TABLE_SPEED_RATE:
            case PIVOT_TABLE_BASE_RATE:
            case PIVOT_TABLE_ZONE_VRI:

                // All speed-like types share the speed tables. Directional units use the current
                // dir, so idle falls through to the non-directional table.
                if (hasDirectionalSpeedControl) {
                    return getCurrentSpeedTableForDirection(dir);
                } else {
                    return getCurrentSpeedTable();
                }

            case PIVOT_TABLE_ENDGUN:

                return getCurrentEndgunTable();

            case PIVOT_TABLE_AUXILIARY:

                if (unitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE) {
                    // The cast is reached only for PrecisionLink units.
                    return ((PrecisionLink) this).getCurrentAuxiliaryTable();
                }
                return null;
            case PIVOT_TABLE_AUX_RELAY_1:
                if (unitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    // Both unit types must be CommanderVP instances, or the cast throws.
                    return ((CommanderVP) this).getCurrentAuxRelay1Table();
                }
                return null;
            case PIVOT_TABLE_AUX_RELAY_2:
                if (unitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    return ((CommanderVP) this).getCurrentAuxRelay2Table();
                }
                return null;
            case PIVOT_TABLE_ENDGUN_2:

                return getCurrentEndgun2Table();

            case PIVOT_TABLE_ENDGUN_3:
                return getCurrentEndgun3Table();
            case PIVOT_TABLE_ENDGUN_4:
                return getCurrentEndgun4Table();

            case PIVOT_TABLE_VFD:

                //need a serial number
                return getCurrentVFDTable(suitesSerialNumber);

            default:
                return null;    //doesn't apply
        }


    }

    /**
     * Gets reference to the table of a given type by name, or null.
     *
     * @param type Type of table
     * @param name Name of table to search for
     * @return PivotTable object if found, otherwise null
     */
    public PivotTable getTableOfTypeByName(RenraRenApplication.pivotTableType type, String name) {
        return getTableOfTypeByName(type, name, null);
    }
}
