/*
 * Holds a table of angle ranges as parallel starts and stops arrays, with numEntries rows in use,
 * and offers checks and edits on them. The constructor only sets context and an unknown direction,
 * so callers must assign starts, stops and numEntries before using any angle method. A row whose
 * start and stop are both 0 counts as empty, which getNumPopulatedEntries, removeGapsInAngles and
 * deleteRow rely on. Here reorderRowsByStartAngle and removeEmptyRows do nothing, so
 * removeGapsInAngles works on the rows in their current order.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;

public class PivotTable {
	public String name;

	public RenraRenApplication.pivotTableType type;
    public RenraRenApplication.directionStatus direction;

    public int index;
    public boolean isEditable;
    public int numEntries;

    public boolean hasFractionalAngles;

	public double[] starts;
	public double[] stops;

    public Context context;
	
	public PivotTable(Context _context, int numRows, int _index) {
		super();
        context = _context;
        direction = RenraRenApplication.directionStatus.DIRECTION_UNKNOWN;
	}

    public boolean isStandardTable(){
        return false;
    }

    public boolean canEditName(){
        return isEditable;
    }

    public boolean canEditDirection(){
        return false;
    }

    public int getNumColumns(){
        return 2;
    }

    /**
     * True only when every start and stop in the first numEntries rows lies within 0 to 360
     * inclusive. A stop of 361 makes it false, and zero rows gives true.
     */
    public boolean checkAngles(){
        boolean hasInvalidAngles = false;

        for (int i = 0; i < numEntries; i++){
            double curStart = starts[i];
            double curStop = stops[i];

            // Start Angle Check
            if ((curStart < 0) || (curStart > 360)){
                hasInvalidAngles = true;
            }

            // Stop Angle Check
            if ((curStop < 0) || (curStop > 360)){
                hasInvalidAngles = true;
            }
        }

        return !hasInvalidAngles;
    }

    /**
     * Stretches each stop up to the next row's start, forces the first start to 0, and sets the
     * final stop to 0 in moveUpGapsMode or to 359 otherwise. Rows (10,90), (120,200), (0,0)
     * without moveUpGapsMode become (0,120), (120,359), stopping at the empty row. A stop already
     * at or past the next start is left as it is.
     */
    public void removeGapsInAngles(boolean moveUpGapsMode){
        double gapValue = moveUpGapsMode ? 0.0 : 359.0;

        reorderRowsByStartAngle();

        starts[0] = 0;

        for (int i = 0; i < numEntries; i++){
            double curStop = stops[i];

            if (i < numEntries - 1){
                double nextStart = starts[i+1];
                double nextStop = stops[i+1];

                if (curStop < nextStart){
                    stops[i] = nextStart;
                } else if ((nextStart == 0.0) && (nextStop == 0.0)){
                    // Processing done
                    stops[i] = gapValue;
                    break;
                }
            } else {
                stops[i] = gapValue;
            }
        }
    }

    public void reorderRowsByStartAngle(){
    }

    public void removeEmptyRows(){
    }

    /**
     * Returns the index of the last row with a nonzero start or stop, plus one, so empty rows in
     * the middle are counted. With five rows where only rows 0 to 2 are set it returns 3, and with
     * every row empty it returns 1, not 0.
     */
    public int getNumPopulatedEntries(){
        for (int numPopulatedEntries = numEntries - 1; numPopulatedEntries >= 0; numPopulatedEntries--){
            if (starts[numPopulatedEntries] != 0 || stops[numPopulatedEntries] != 0){
                return numPopulatedEntries + 1;
            }
        }

        return 1;
    }

    public boolean hasBackwardsAnglesForRow(int curRowIndex, RenraRenApplication.unitTypeNumber curUnitType){
        double testStart = starts[curRowIndex];
        double testStop = stops[curRowIndex];

        // Skip PL = 0 degree case
        if (curUnitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE) {
            if (testStop == 0) {
                return false;
            }
        }

        // Start Angle Must be Lower
        return testStop < testStart;
    }

	/**
	 * Counts the other populated, non-backwards rows that overlap this row, using strict
	 * comparisons. (90,180) against (100,200) counts, but against (180,270) it does not, since
	 * ranges that only touch at an endpoint are not counted. A row with exactly the same start and
	 * stop is not counted either. For the precision-link type, a stop of 0 is treated as 359.9 so
	 * the range reaches the top of the circle, except on a test row that also starts at 0.
	 */
	public int numOverlappingRangeForRow(int curRowIndex, RenraRenApplication.unitTypeNumber curUnitType) {
        if (hasBackwardsAnglesForRow(curRowIndex, curUnitType)) {
            // Skip overlap process if backwards angles
            return 0;
        }

        double testStart = starts[curRowIndex];
        double testStop = stops[curRowIndex];

        // Special Rule for PL
        if (curUnitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE) {
            if ((testStop == 0) && (testStart != 0)){
                testStop = 359.9;
            }
        }

        int numOverlaps = 0;

		for (int i = 0; i < getNumPopulatedEntries(); i++){
            if (i != curRowIndex){
                if (!hasBackwardsAnglesForRow(i, curUnitType)) {
                    double compareStart = starts[i];
                    double compareStop = stops[i];

                    // Special Rule for PL
                    if (curUnitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE) {
                        if (compareStop == 0) {
                            compareStop = 359.9;
                        }
                    }

                    if (compareStart > testStart && compareStart < testStop
                            || compareStop > testStart && compareStop < testStop
                            || compareStart < testStart && compareStop > testStop
                            || compareStart > testStart && compareStop < testStop) {
                        numOverlaps++;
                    }
                }
			}
		}

        return numOverlaps;
	}

	/**
	 * Shifts every later row up one place and zeroes the last row, leaving one more empty row at
	 * the end. numEntries stays unchanged. An index at or past numEntries does nothing.
	 */
	public void deleteRow(int rowToDelete){
		if (rowToDelete >= numEntries){
			return;
		}

		for (int i = rowToDelete; i < numEntries - 1; i++){
			starts[i] = starts[i+1];
			stops[i] = stops[i+1];
		}

		starts[numEntries - 1] = 0;
		stops[numEntries - 1] = 0;
	}

	/**
	 * The arrays are copied element by element over their full length, so edits to the copy's
	 * angles do not touch this table; context is shared.
	 */
	public PivotTable copy() {
		PivotTable newTable = new PivotTable(context, numEntries, index);

		newTable.type = type;
        newTable.direction = direction;
		newTable.name = name;
		newTable.index = index;
		newTable.isEditable = isEditable;
		newTable.numEntries = numEntries;
        newTable.hasFractionalAngles = hasFractionalAngles;

		double[] newStarts = new double[starts.length];
		for (int i = 0; i < starts.length; i++){
			newStarts[i] = starts[i];
		}
		newTable.starts = newStarts;

		double[] newStops = new double[stops.length];
		for (int i = 0; i < stops.length; i++){
			newStops[i] = stops[i];
		}
		newTable.stops = newStops;

		return newTable;
	}
}
