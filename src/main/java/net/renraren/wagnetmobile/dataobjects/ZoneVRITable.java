/*
 * A speed table that also holds, for each entry, a start distance, a stop distance and a color,
 * plus zone state flags and action permission flags. The constructor sizes the three extra arrays
 * to the entry count, marks the table editable and names it after its index. copy builds a new
 * table through that constructor and then overwrites every field it knows about. It gives each
 * array field a fresh array, so changing an element in the copy leaves the source untouched.
 * starts, stops, speeds, rates, bases and the scalar fields it copies come from SpeedTable.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;

import net.renraren.wagnetmobile.R;

public class ZoneVRITable extends SpeedTable {
    public String panel;

    public boolean stateFlag;
    public boolean runningFlag;
    public boolean deleteFlag;

    /**
     * All three arrays are allocated with _numEntries elements each at construction.
     */
    public double[] startDistances;
    public double[] stopDistances;
    public int[] colors;

    /**
     * These are only stored and copied in this class. copy carries all five across.
     */
    public boolean canSend;
    public boolean canEnable;
    public boolean canDisable;
    public boolean canDelete;
    public boolean canSendThenEnable;

    public ZoneVRITable(Context _context, int _numEntries, int _index) {
        // The count and index are passed to SpeedTable in the same (context, numEntries, index)
        // order the constructor takes them.
        super(_context, _numEntries, _index);

        isEditable = true;

        // Assigned here whatever the superclass stored.
        index = _index;

        // For index 3 the name is the localized table string followed by " 3".
        name = context.getResources().getString(R.string.table) + " " + _index;

        startDistances = new double[_numEntries];
        stopDistances = new double[_numEntries];
        colors = new int[_numEntries];
    }

    @Override
    public ZoneVRITable copy() {
        // The constructor allocates arrays of numEntries elements, but the loops below replace
        // them with arrays as long as the source's. A source whose arrays differ from numEntries
        // keeps its own lengths. Every array field must be non-null here, because .length is read
        // on each one.
        ZoneVRITable vriTableCopy = new ZoneVRITable(this.context, this.numEntries, this.index);

        vriTableCopy.type = this.type;
        vriTableCopy.direction = this.direction;
        vriTableCopy.name = this.name;
        vriTableCopy.index = this.index;
        vriTableCopy.isEditable = this.isEditable;
        vriTableCopy.numEntries = this.numEntries;
        vriTableCopy.hasFractionalAngles = this.hasFractionalAngles;

        // stopsCopy holds a copy of starts here, and the variable is reused below for stops.
        double[] stopsCopy = new double[this.starts.length];
        for (int i = 0; i < this.starts.length; i++) {
            stopsCopy[i] = this.starts[i];
        }
        vriTableCopy.starts = stopsCopy;

        stopsCopy = new double[this.stops.length];
        for (int i = 0; i < this.stops.length; i++) {
            stopsCopy[i] = this.stops[i];
        }
        vriTableCopy.stops = stopsCopy;

        double[] speedsCopy = new double[this.speeds.length];
        for (int i = 0; i < this.speeds.length; i++) {
            speedsCopy[i] = this.speeds[i];
        }
        vriTableCopy.speeds = speedsCopy;

        double[] ratesCopy = new double[this.rates.length];
        for (int i = 0; i < this.rates.length; i++) {
            ratesCopy[i] = this.rates[i];
        }
        vriTableCopy.rates = ratesCopy;

        double[] basesCopy = new double[this.bases.length];
        for (int i = 0; i < this.bases.length; i++) {
            basesCopy[i] = this.bases[i];
        }
        vriTableCopy.bases = basesCopy;

        double[] startDistancesCopy = new double[this.startDistances.length];
        for (int i = 0; i < this.startDistances.length; i++) {
            startDistancesCopy[i] = this.startDistances[i];
        }
        vriTableCopy.startDistances = startDistancesCopy;

        double[] stopDistancesCopy = new double[this.stopDistances.length];
        for (int i = 0; i < this.stopDistances.length; i++) {
            stopDistancesCopy[i] = this.stopDistances[i];
        }
        vriTableCopy.stopDistances = stopDistancesCopy;

        int[] colorsCopy = new int[this.colors.length];
        for (int i = 0; i < this.colors.length; i++) {
            colorsCopy[i] = this.colors[i];
        }
        vriTableCopy.colors = colorsCopy;

        // Booleans, numbers and the panel reference are assigned directly. Strings cannot be
        // changed, so sharing panel between the two tables is harmless.
        vriTableCopy.stateFlag = this.stateFlag;
        vriTableCopy.runningFlag = this.runningFlag;
        vriTableCopy.deleteFlag = this.deleteFlag;
        vriTableCopy.panel = this.panel;
        vriTableCopy.hasFractionalSpeeds = this.hasFractionalSpeeds;
        vriTableCopy.currentBaseRate = this.currentBaseRate;
        vriTableCopy.hasBaseRate = this.hasBaseRate;

        vriTableCopy.canSend = this.canSend;
        vriTableCopy.canEnable = this.canEnable;
        vriTableCopy.canDisable = this.canDisable;
        vriTableCopy.canDelete = this.canDelete;
        vriTableCopy.canSendThenEnable = this.canSendThenEnable;

        return vriTableCopy;
    }
}
