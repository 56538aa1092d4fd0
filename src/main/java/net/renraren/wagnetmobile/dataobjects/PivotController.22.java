package net.renraren.wagnetmobile.dataobjects;

import android.graphics.Color;
import java.util.ArrayList;

/**
 * Shared state and display helpers for pivots and laterals. Length, flow, rain, rate and allotment
 * fields are stored in English units, and the get/set pairs convert to and from metric when
 * shouldDisplayMetricUnits() is true.
 */
public abstract class PivotController extends Unit {
    public double pivotSpeed = -1;
    public double pivotAngle = -1;
    public double maxRate;
    public double minRate;
    public double min_angle;
    public double max_angle;
    public double roadAngle;
    public double yearlyAllotmentInches;
    public double yearlyAllotmentUsedInches;
    public double pivotLength; // pivot length in feet -- these should always be stored in english units.
    public double endgunLength; // endgun length in feet
    public double endgunFlowRate;
    public double travelDistance; // in feet for linear
    public double stopAtAngle;
    public int activeSpeedTable;
    public double ipm;
    public double acreInches;
    public double currRain;
    public double dayRain;
    public double ytdRain;
    public double pressureMV;
    public double flowRate;
    public int yearlyAllotment;
    public int yearlyAllotmentUsed;

    public RenraRenApplication.lateralType lateral = RenraRenApplication.lateralType.CIRCLE;
    public boolean hasVRIisGrid;
    public int activeEndgun2Table;

    /**
     * Expands the VFD table into consecutive segments covering 0 to 360, filling uncovered arcs
     * with vfdFrequencyMax, then keeps only the parts inside pivot_min..pivot_max. Example:
     * entries 30–90 and 120–200 become 0–30 (max), 30–90, 90–120 (max), 120–200 and 200–360 (max).
     * Only the copy is written; the passed table is left as it was.
     */
    public VFDTable getVFDTableForDisplay(VFDTable table, double pivot_min, double pivot_max) {
        ArrayList<Double> starts = new ArrayList<>();
        ArrayList<Double> stops = new ArrayList<>();
        ArrayList<Double> freq = new ArrayList<>();

        // The loop is bounded by numEntries, not the array length, so slots past numEntries are
        // ignored.
        for (int i = 0; i < table.numEntries; i++) {
            double start = table.starts[i];
            double stop = table.stops[i];
            double frequency = table.frequencies[i];

            // special case - if start & stop are both zero, this entry is set to 'off',
            // so put a gap entry here, from the previous table entry's stop to 360
            if ((start == 0) && (stop == 0)) {
                // put a 'gap' entry in here for this as if the pivot was turned off at this location
                starts.add(i > 0 ? table.stops[i - 1] : stop);
                stops.add((double) 360);
                freq.add(table.vfdFrequencyMax);
                // A 0–0 entry ends the table, and any entries after it are skipped. The arc from
                // the previous stop to 360 is shown at max frequency. If it is the first entry,
                // the gap covers 0–360.
                break;
            }

            // if zero isn't covered and we are the first entry, put a 'gap 0'.
            if ((i == 0) && (start > 0)) {
                    // put a 'gap' entry in here for this as if the pivot was turned off at this location
                    starts.add((double) 0);
                    // Only the first entry can open a leading gap. A table starting at 40 gets
                    // 0–40 at max frequency in front of it.
                    stops.add(start);
                    freq.add(table.vfdFrequencyMax);
                }

            // add the current entry as-is
            starts.add(start);
            stops.add(stop);
            freq.add(frequency);

            // is there a gap between this entry and the next? if so, add the gap...
            // BUT don't do this for the last table entry...if stop < 360, just add the gap to 360.
            if (i < (table.numEntries - 1)) {
                // we're not the last entry in the table...
                // are we all the way around?...if so, no gap.
                double nextStart = table.starts[i + 1];
                // A next entry starting at or before this stop adds no gap. Example: stop 90 and
                // next start 120 add 90–120 at max frequency.
                if (nextStart > stop) {
                    starts.add(stop);
                    stops.add(nextStart);
                    freq.add(table.vfdFrequencyMax);
                }
            } else {
                // we ARE the last entry in the table.
                // is our stop < 360?
                if (stop < 360) {
                    // is the stop 0?
                    if (stop == 0) {
                        // yes - so to make a circle, set what we created as the current entry to have
                        // 360 instead of zero as the stop
                        stops.set(i, 360.0);
                    } else {
                        // no - this is a gap...
                        // mark from stop to 360 as 'off' for this area of the field
                        starts.add(stop);
                        stops.add(360.0);
                        freq.add(table.vfdFrequencyMax); // default VFD table rate is max rate if there is no table entry in this spot
                    }
                }
            }
        }

        // now we can filter out what's not displayed...
        ArrayList<Double> new_starts = new ArrayList<>();
        ArrayList<Double> new_stops = new ArrayList<>();
        ArrayList<Double> new_freq = new ArrayList<>();
        for (int i = 0; i < starts.size(); i++) {
            double start = starts.get(i);
            double stop = stops.get(i);
            double frequency = freq.get(i);

            // anything OUTSIDE ('without') the pivot_min/max range needs to be killed.
            // anything entirely INSIDE a non-wrapping region of the pivot_min/max needs to stay.
            // anything ACROSS the min/max boundary needs to be separated into two parts.
            boolean startWithin, stopWithin;
            // When pivot_max < pivot_min the visible arc crosses 0. Example: min 300 and max 60
            // shows 300–360 and 0–60.
            if (pivot_max < pivot_min) {
                // wrapped case
                startWithin = start >= pivot_min || start <= pivot_max;
                stopWithin = stop >= pivot_min || stop <= pivot_max;
            } else {
                startWithin = start >= pivot_min && start <= pivot_max;
                stopWithin = stop >= pivot_min && stop <= pivot_max;
            }

            if (startWithin && stopWithin) {
                // Without wrap this test always holds once both ends are inside, so the split
                // below is reached only when pivot_max < pivot_min. Example with min 300 and max
                // 60: 0–30 is kept whole.
                if ((start <= pivot_max && stop <= pivot_max) || (start >= pivot_min && stop >= pivot_min)) {
                    //        --|-mS-----------xS--|---------------------------------|--|--------------------------------------|----------|------------------  OR    -----------------------|-mS--xS--|------  (no wrap; YES keep)
                    new_starts.add(start);
                    new_stops.add(stop);
                    new_freq.add(frequency);
                } else {
                    //        ----------------------------------|--|----mS--xS------------------------|------(no wrap; YES split)
                    //         mS--xS----------------------------|--|----------------------xS--mS--------|------(wrap; NO split)
                    new_starts.add(start);
                    new_stops.add(pivot_max);
                    new_freq.add(frequency);
                    new_starts.add(pivot_min);
                    new_stops.add(stop);
                    new_freq.add(frequency);
                }
            } else if (startWithin && !stopWithin) {
                //        -------------------|--|---------mS-----------xS--(YES trim)
                //        --xS----------mS---|--|---------------------------------------------(YES trim)
                new_starts.add(start);
                // Example without wrap, with min 90 and max 180: 150–200 becomes 150–180.
                new_stops.add(pivot_max);
                new_freq.add(frequency);
            } else if (!startWithin && stopWithin) {
                //        -----mS-------------------------------xS----|--|------------------(YES trim)
                //        --------------xS----mS---------------------|--|------------------(NO drop)
                new_starts.add(pivot_min);
                // With min 90 and max 180, 60–120 becomes 90–120. Wrapped, with min 300 and max
                // 60, 200–360 becomes 300–360.
                new_stops.add(stop);
                new_freq.add(frequency);
            } else if ((start > pivot_max && stop > pivot_max) || (start < pivot_min && stop < pivot_min)) {
 /* do nothing (anything outside the boundaries is not displayed) */
                // -----------------|--|-----mS----xS----------|----------------------------------(drop)
                // mS----xS---------|--|-----------------------|---------------------------------(drop)
            } else {
                //        -------mS---|--|---xS-----------------|-(YES replace [trim on both sides])
                new_starts.add(pivot_min);
                // Reached only without wrap, when the segment spans the whole visible range.
                // Example: 60–200 with min 90 and max 180 becomes 90–180.
                new_stops.add(pivot_max);
                new_freq.add(frequency);
            }
        }

        VFDTable vfd_table = table.copy();
        vfd_table.starts = new double[new_starts.size()];
        vfd_table.stops = new double[new_starts.size()];
        vfd_table.frequencies = new double[new_starts.size()];
        for (int i = 0; i < new_starts.size(); i++) {
            vfd_table.starts[i] = new_starts.get(i);
            vfd_table.stops[i] = new_stops.get(i);
            vfd_table.frequencies[i] = new_freq.get(i);
        }
        return vfd_table;
    }

    /**
     * Clips endgun arcs to the visible range the same way getVFDTableForDisplay does, but without
     * frequencies and without filling gaps, so uncovered arcs stay uncovered. This walks the full
     * starts array, not a numEntries count.
     */
    public EndgunTable getEndgunTableForDisplay(EndgunTable table, double pivot_min, double pivot_max) {
        // if across (or close to) 360-degree boundary, just return the original table - can't get
        // clean values
        if (Math.abs(pivot_max - pivot_min) >= 359 || Math.abs(pivot_max - pivot_min) <= 1) {
            // A span of 359 or more, or of 1 or less, returns the passed object itself rather than
            // a copy, so changes the caller makes to the result reach the original. Examples are
            // min 0 with max 359.5, or min 10 with max 10.5.
            return table;
        }

        ArrayList<Double> new_starts = new ArrayList<>();
        ArrayList<Double> new_stops = new ArrayList<>();

        for (int i = 0; i < table.starts.length; i++) {
            double start = table.starts[i];
            double stop = table.stops[i];

            // anything OUTSIDE ('without') the pivot_min/max range needs to be killed.
            // anything entirely INSIDE a non-wrapping region of the pivot_min/max needs to stay.
            // anything ACROSS the min/max boundary needs to be separated into two parts.
            boolean startWithin, stopWithin;
            if (pivot_max < pivot_min) {
                // wrapped case
                startWithin = start >= pivot_min || start <= pivot_max;
                stopWithin = stop >= pivot_min || stop <= pivot_max;
            } else {
                startWithin = start >= pivot_min && start <= pivot_max;
                stopWithin = stop >= pivot_min && stop <= pivot_max;
            }

            if (startWithin && stopWithin) {
                if ((start <= pivot_max && stop <= pivot_max) || (start >= pivot_min && stop >= pivot_min)) {
                    //        --|-mS-----------xS--|---------------------------------|--|--------------------------------------|----------|------------------  OR    -----------------------|-mS--xS--|------  (no wrap; YES keep)
                    new_starts.add(start);
                    new_stops.add(stop);
                } else if (pivot_max < pivot_min && start >= pivot_min && stop <= pivot_max ) {
                    //        -------|-mS-----------------------|----xS-------(wrap; NO keep)
                    new_starts.add(start);
                    // An entry crossing 0 inside a wrapped range is kept whole here rather than
                    // split. Example: 330–20 with min 300 and max 60.
                    new_stops.add(stop);
                } else {
                    //        ----------------------------------|--|----mS--xS------------------------|------(no wrap; YES split)
                    //         mS--xS----------------------------|--|----------------------xS--mS--------|------(wrap; NO split)
                    new_starts.add(start);
                    // Example with min 300 and max 60: 20–330 runs through the hidden arc, so it
                    // becomes 20–60 and 300–330.
                    new_stops.add(pivot_max);
                    new_starts.add(pivot_min);
                    new_stops.add(stop);
                }
            } else if (startWithin && !stopWithin) {
                //        -------------------|--|---------mS-----------xS--(YES trim)
                //        --xS----------mS---|--|---------------------------------------------(YES trim)
                new_starts.add(start);
                new_stops.add(pivot_max);
            } else if (!startWithin && stopWithin) {
                //        -----mS-------------------------------xS----|--|------------------(YES trim)
                //        --------------xS----mS---------------------|--|------------------(NO drop)
                new_starts.add(pivot_min);
                new_stops.add(stop);
            } else if ((start > pivot_max && stop > pivot_max) || (start < pivot_min && stop < pivot_min)) {
 /* do nothing (anything outside the boundaries is not displayed) */
                // -----------------|--|-----mS----xS----------|----------------------------------(drop)
                // mS----xS---------|--|-----------------------|---------------------------------(drop)
            } else {
                //        -------mS---|--|---xS-----------------|-(YES replace [trim on both sides])
                new_starts.add(pivot_min);
                new_stops.add(pivot_max);
            }
        }

        // now fix up the current endgun table, using only the parts which we identified as being displayable
        table = table.copy();
        // The parameter now points at a copy, so rebuilding the arrays leaves the caller's table
        // unchanged.
        table.starts = new double[new_starts.size()];
        table.stops = new double[new_starts.size()];
        for (int i = 0; i < new_starts.size(); i++) {
            table.starts[i] = new_starts.get(i);
            table.stops[i] = new_stops.get(i);
        }
        return table;
    }

    // get a color to represent rates/speeds on the field
    public int getColorForSpeedValue(double value, double speed_min, double speed_max, boolean inverted) {
        // clamp the value to the min & max; low values are blue, rising through
        // green and yellow to red at the max
        double actualSpeed = Math.min(speed_max, Math.max(speed_min, value));
        // Inverting mirrors the clamped value inside the range, so with 0–100 a value of 20 is
        // colored as 80.
        if (inverted) {
            actualSpeed = speed_max + speed_min - actualSpeed;
        }
        // If speed_max equals speed_min, every value lands in the top quarter and the division
        // there is 0/0. The NaN casts to 0, so the result is plain red.
        double range = speed_max - speed_min;

        double r = 0, g, b = 1;

        // split the speed range into four equal parts
        double r1_speed_min = speed_min;
        double r2_speed_min = range * .25 + speed_min;
        double r3_speed_min = range * .5 + speed_min;
        double r4_speed_min = range * .75 + speed_min;

        // Example with range 0–100: 0 gives (0,0,255), 10 gives (0,102,255), 30 gives (51,255,0),
        // 50 gives (255,255,0), 75 gives (255,127,0) and 100 gives (255,0,0).
        if (actualSpeed >= r4_speed_min) {
            // top quarter: full red, green fading from 50% to 0%
            r = 1; g = (1 - ((actualSpeed - r4_speed_min) / (speed_max - r4_speed_min))) / 2; b = 0;
        } else if (actualSpeed >= r3_speed_min) {
            // third quarter: full red, green fading from 100% to 50%
            r = 1; g = (1 - ((actualSpeed - r3_speed_min) / (r4_speed_min - r3_speed_min))) / 2 + .5; b = 0;
        } else if (actualSpeed >= r2_speed_min) {
            // second quarter: full green, red rising from 0% to 100%
            r = (actualSpeed - r2_speed_min) / (r3_speed_min - r2_speed_min); g = 1; b = 0;
        } else {
            // bottom quarter: full blue, green rising from 0% to 100%
            g = (actualSpeed - r1_speed_min) / (r2_speed_min - r1_speed_min);
        }

        // Alpha 127 keeps the field overlay about half transparent.
        return Color.argb(127, (int) (r*255), (int) (g*255), (int) (b*255));
    }

    public double getPivotAngle() {
        return pivotAngle;
    }

    public double getStopAtAngle() {
        return stopAtAngle;
    }

    public int getColorForEndgunType(RenraRenApplication.pivotTableType endgunType, double zoom) {
        int transparency = 127; // default transparency is a tad gray-er
        // A zoom at or past MAP_GRAPHIC_TRANSPARENCY_ZOOM, or a zoom of 0, gets the translucent
        // color; lower zooms get opaque colors.
        if ((zoom >= RenraRenApplication.MAP_GRAPHIC_TRANSPARENCY_ZOOM) || (zoom == 0)) {
            // transparency must stay an int here. With a double argument this call would resolve
            // to this same overload and recurse.
            return getColorForEndgunType(endgunType, transparency);
        } else {
            // not fully zoomed in - make it fully opaque
            return getColorForEndgunType(endgunType, 255);
        }
    }

    public int getColorForEndgunType(RenraRenApplication.pivotTableType endgunType, int transparency) {
        // Switching on a null endgunType throws NullPointerException. Types not listed fall back
        // to the first endgun's blue.
        switch (endgunType) {
            case PIVOT_TABLE_ENDGUN: // blue
                return Color.argb(transparency, 25, 25, 204);

            case PIVOT_TABLE_ENDGUN_2: // light blue
                return Color.argb(transparency, 0, 204, 229);

            case PIVOT_TABLE_ENDGUN_3: // green
                return Color.argb(transparency, 102, 247, 107);

            case PIVOT_TABLE_ENDGUN_4: // blue
                return Color.argb(transparency, 30, 112, 244);

            case PIVOT_TABLE_AUX_RELAY_1: // bright orange
                return Color.argb(transparency, 255, 84, 0);

            case PIVOT_TABLE_AUX_RELAY_2: // regular orange
                return Color.argb(transparency, 255, 168, 0);

            default:
                return Color.argb(transparency, 25, 25, 204);
        }
    }

    public double getIpm() {
        if (shouldDisplayMetricUnits()) {
            return RenraRenApplication.convertValue(ipm, RenraRenApplication.englishUnitType.ENGLISH_UNIT_IPM, RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETERS_PER_MINUTE);
        } else {
            return ipm;
        }
    }

    public double getPressure() {
        return RenraRenApplication.convertPressureForCurrentUnitSystem(pressure(), shouldDisplayMetricUnits());
    }

    /**
     * getPressure converts whatever this returns, so overriding pressure() also changes the
     * displayed pressure.
     */
    public double pressure() {
        return pressureMV;
    }

    // for display only
    public double getAcreInches() {
        if (shouldDisplayMetricUnits()) {
            return RenraRenApplication.convertValue(acreInches, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
        } else {
            return acreInches;
        }
    }

    public void setAcreInches(double acreInches) {
        if (shouldDisplayMetricUnits()) {
            this.acreInches = RenraRenApplication.convertValue(acreInches, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
        } else {
            this.acreInches = acreInches;
        }
    }

    // for display only
    public double getCurrRain() {
        // Rain readings convert to centimeters, unlike acreInches and the rates, which convert to
        // millimeters.
        if (shouldDisplayMetricUnits()) {
            return RenraRenApplication.convertValue(currRain, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETER);
        } else {
            return currRain;
        }
    }

    // for display only
    public double getDayRain() {
        if (shouldDisplayMetricUnits()) {
            return RenraRenApplication.convertValue(dayRain, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETER);
        } else {
            return dayRain;
        }
    }

    // for display only
    public double getYtdRain() {
        if (shouldDisplayMetricUnits()) {
            return RenraRenApplication.convertValue(ytdRain, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETER);
        } else {
            return ytdRain;
        }
    }

    public double getPivotLength() {
        if (shouldDisplayMetricUnits()) {
            return RenraRenApplication.convertValue(pivotLength, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET, RenraRenApplication.metricUnitType.METRIC_UNIT_METER);
        } else {
            return pivotLength;
        }
    }

    public void setPivotLength(double pivotLength) {
        if (shouldDisplayMetricUnits()) {
            this.pivotLength = RenraRenApplication.convertValue(pivotLength, RenraRenApplication.metricUnitType.METRIC_UNIT_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET);
        } else {
            this.pivotLength = pivotLength;
        }
    }

    public double getEndgunLength() {
        if (shouldDisplayMetricUnits()) {
            return RenraRenApplication.convertValue(endgunLength, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET, RenraRenApplication.metricUnitType.METRIC_UNIT_METER);
        } else {
            return endgunLength;
        }
    }

    public void setEndgunLength(double endgunLength) {
        if (shouldDisplayMetricUnits()) {
            this.endgunLength = RenraRenApplication.convertValue(endgunLength, RenraRenApplication.metricUnitType.METRIC_UNIT_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET);
        } else {
            this.endgunLength = endgunLength;
        }
    }

    public double getGraphicalMin() {
        return min_angle;
    }

    public double getGraphicalMax() {
        // a max just under 360 with a min of 0 is drawn as a full circle on the map
        if ((max_angle >= 359) && (max_angle < 360) && getGraphicalMin() == 0) {
            // With min 0, a max from 359 up to just below 360 becomes 360, e.g. 359.5. With min 10
            // the same max stays 359.5.
            return 360;
        }

        return max_angle;
    }

    public double getRoadAngle() {
        return roadAngle;
    }

    public void setFlowRate(double flowRate) {
        if (shouldDisplayMetricUnits()) {
            this.flowRate = RenraRenApplication.convertValue(flowRate, RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR, RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM);
        } else {
            this.flowRate = flowRate;
        }
    }

    public double getFlowRate() {
        if (shouldDisplayMetricUnits()) {
            return RenraRenApplication.convertValue(flowRate, RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM, RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR);
        } else {
            return flowRate;
        }
    }

    public void setEndgunFlowRate(double endgunFlowRate) {
        if (shouldDisplayMetricUnits()) {
            this.endgunFlowRate = RenraRenApplication.convertValue(endgunFlowRate, RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR, RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM);
        } else {
            this.endgunFlowRate = endgunFlowRate;
        }
    }

    public double getEndgunFlowRate() {
        if (shouldDisplayMetricUnits()) {
            return RenraRenApplication.convertValue(endgunFlowRate, RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM, RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR);
        } else {
            return endgunFlowRate;
        }
    }

    public void setYearlyAllotment(int yearlyAllotment) {
        if (shouldDisplayMetricUnits()) {
            // The int cast drops the fraction of the converted value, so stored gallons and shown
            // cubic meters are whole numbers. A round trip through metric can lose part of a unit.
            this.yearlyAllotment = (int) RenraRenApplication.convertValue(yearlyAllotment, RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_GALLON);
        } else {
            this.yearlyAllotment = yearlyAllotment;
        }
    }

    public int getYearlyAllotment() {
        if (shouldDisplayMetricUnits()) {
            return (int) RenraRenApplication.convertValue(yearlyAllotment, RenraRenApplication.englishUnitType.ENGLISH_UNIT_GALLON, RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METER);
        } else {
            return yearlyAllotment;
        }
    }

    public void setYearlyAllotmentUsed(int yearlyAllotmentUsed) {
        if (shouldDisplayMetricUnits()) {
            this.yearlyAllotmentUsed = (int) RenraRenApplication.convertValue(yearlyAllotmentUsed, RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_GALLON);
        } else {
            this.yearlyAllotmentUsed = yearlyAllotmentUsed;
        }
    }

    public int getYearlyAllotmentUsed() {
        if (shouldDisplayMetricUnits()) {
            return (int) RenraRenApplication.convertValue(yearlyAllotmentUsed, RenraRenApplication.englishUnitType.ENGLISH_UNIT_GALLON, RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METER);
        } else {
            return yearlyAllotmentUsed;
        }
    }

    /**
     * In metric mode the converted inches are cut to a whole number before storing, and the getter
     * likewise returns whole millimeters.
     */
    public void setYearlyAllotmentInches(double yearlyAllotmentInches) {
        if (shouldDisplayMetricUnits()) {
            this.yearlyAllotmentInches = (int) RenraRenApplication.convertValue(yearlyAllotmentInches, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
        } else {
            this.yearlyAllotmentInches = yearlyAllotmentInches;
        }
    }

    public double getYearlyAllotmentInches() {
        if (shouldDisplayMetricUnits()) {
            return (int) RenraRenApplication.convertValue(yearlyAllotmentInches, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
        } else {
            return yearlyAllotmentInches;
        }
    }

    /**
     * Same truncation as setYearlyAllotmentInches: metric input is stored as whole inches.
     */
    public void setYearlyAllotmentInchesUsed(double yearlyAllotmentInchesUsed) {
        if (shouldDisplayMetricUnits()) {
            this.yearlyAllotmentUsedInches = (int) RenraRenApplication.convertValue(yearlyAllotmentInchesUsed, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
        } else {
            this.yearlyAllotmentUsedInches = yearlyAllotmentInchesUsed;
        }
    }

    public double getYearlyAllotmentUsedInches() {
        if (shouldDisplayMetricUnits()) {
            return (int) RenraRenApplication.convertValue(yearlyAllotmentUsedInches, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
        } else {
            return yearlyAllotmentUsedInches;
        }
    }

    public void setMinRate(double minRate) {
        if (shouldDisplayMetricUnits()) {
            this.minRate = RenraRenApplication.convertValue(minRate, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
        } else {
            this.minRate = minRate;
        }
    }

    public double getMinRate() {
        if (shouldDisplayMetricUnits()) {
            return RenraRenApplication.convertValue(minRate, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
        } else {
            return minRate;
        }
    }

    public void setMaxRate(double maxRate) {
        if (shouldDisplayMetricUnits()) {
            this.maxRate = RenraRenApplication.convertValue(maxRate, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
        } else {
            this.maxRate = maxRate;
        }
    }

    public double getMaxRate() {
        if (shouldDisplayMetricUnits()) {
            return RenraRenApplication.convertValue(maxRate, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
        } else {
            return maxRate;
        }
    }

    /**
     * Travel distance only applies to laterals. On a circle pivot the call is ignored and the
     * stored value is kept.
     */
    public void setTravelDistance(double travelDistance) {
        if (lateral == RenraRenApplication.lateralType.CIRCLE) {
            return;
        }
        if (shouldDisplayMetricUnits()) {
            this.travelDistance = RenraRenApplication.convertValue(travelDistance, RenraRenApplication.metricUnitType.METRIC_UNIT_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET);
        } else {
            this.travelDistance = travelDistance;
        }
    }

    public void setStopDistance(double stopDistance) {
        // Same rule as travel distance: on a circle pivot stopAtAngle is left untouched.
        if (lateral == RenraRenApplication.lateralType.CIRCLE) {
            return;
        }

        // For non-circle laterals stopAtAngle holds a stop distance in feet rather than an angle,
        // so getStopAtAngle returns feet for them.
        if (shouldDisplayMetricUnits()) {
            this.stopAtAngle = RenraRenApplication.convertValue(stopDistance, RenraRenApplication.metricUnitType.METRIC_UNIT_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET);
        } else {
            this.stopAtAngle = stopDistance;
        }
    }

    /**
     * Set the active speed table. With a grid VRI, table values 6 to 9 are mapped to 11 to 14.
     * Field Commander, Commander VP and Icon Link pivots copy the pivot speed into the forward flat rate table.
     * @param newSpeedTable
     */
    public void setActiveSpeedTableValue(int newSpeedTable) {
        activeSpeedTable = newSpeedTable;

        // Under grid VRI only 6–9 are remapped, to 11–14; other values are stored as given.
        if (hasVRIisGrid) {
            if (newSpeedTable == 6) {
                activeSpeedTable = 11;
            } else if (newSpeedTable == 7) {
                activeSpeedTable = 12;
            } else if (newSpeedTable == 8) {
                activeSpeedTable = 13;
            } else if (newSpeedTable == 9) {
                activeSpeedTable = 14;
            }
        }

        // These checks read newSpeedTable, not the remapped activeSpeedTable, so a grid VRI pivot
        // still copies the speed for 6 or 7.
        if (isFieldCommander() || isCommanderVP() || isIconLink()) {
            if (newSpeedTable == 6) {
                SpeedTable table = getForwardFlatRateTable();
                // Only the first speed slot is overwritten. If pivotSpeed was never assigned, -1
                // is written.
                table.speeds[0] = pivotSpeed;
            } else if (newSpeedTable == 7 && (isCommanderVP() || isIconLink())) {
                SpeedTable table = getForwardFlatRateTable();
                table.speeds[0] = pivotSpeed;
            }
        }
    }

    /**
     * Set the active 2nd endgun table. On a Commander VP the wide boundary table is set to the same value.
     * @param newEndgun2Table
     */
    public void setActiveEndgun2TableValue(int newEndgun2Table) {
        activeEndgun2Table = newEndgun2Table;
        // The cast assumes isCommanderVP() is true only on CommanderVP instances; on any other
        // class it throws ClassCastException.
        if (isCommanderVP()) {
            ((CommanderVP)this).activeWideBoundaryTable = newEndgun2Table;
        }
    }

}
