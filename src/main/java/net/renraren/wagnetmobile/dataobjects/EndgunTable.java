/*
 * Holds an endgun schedule as parallel arrays of start and stop angles, one row per position.
 * Indexes 4 and 5 mark fixed, non-editable tables, which isStandardTable excludes.
 * reorderRowsByStartAngle sorts rows by start angle and then calls removeEmptyRows, which packs
 * out rows whose start and stop are both zero while keeping both arrays at numEntries long. copy
 * duplicates every field, including lateralSide, and gives the copy its own arrays.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;

import java.util.ArrayList;

import net.renraren.wagnetmobile.R;

// A variation on the pivot table for endguns
public class EndgunTable extends PivotTable {
	
	public int lateralSide; // right or left of the machine
	
	public EndgunTable(final Context context, final int siz, final int ind) {
		super(context, siz, ind);
		
		numEntries = siz;
		isEditable = true;
		index = ind;
        name = context.getResources().getString(R.string.table) + " " + index;
        
        // tables 4 and 5 are the fixed always-on / always-off tables
        if (index == 4) {
            name = context.getString(R.string.always_on_title);
            isEditable = false;
        } else if (index == 5) {
            name = context.getString(R.string.always_off_title);
            isEditable = false;
        }
        
        // Both arrays are allocated here as zero-filled arrays of length siz, so every row starts
        // out empty in the sense removeEmptyRows uses.
        starts = new double[siz];
        stops = new double[siz];
        type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN;
	}
	
	@Override
	public boolean isStandardTable() {
		return (index != 4 && index != 5);
	}
	
	@Override
	public void removeEmptyRows() {
		ArrayList<Double> filteredStarts = new ArrayList<Double>();
   	    ArrayList<Double> filteredStops = new ArrayList<Double>();
   	    double thisStart, thisStop;
   	    for (int i=0; i<numEntries; ++i) {
   	    	thisStart = starts[i];
   	    	thisStop = stops[i];
   	    	// A row is dropped only when both values are zero; a row such as (0, 5) is kept.
   	    	if (thisStart != 0 || thisStop != 0) {
   	    		filteredStarts.add(thisStart);
   	    		filteredStops.add(thisStop);
   	    	}
   	    }
   	          
   	    // Kept rows are packed at the front and the tail stays zero, so the length stays
   	    // numEntries. Example: starts [0, 10, 0] and stops [0, 20, 5] become starts [10, 0, 0] and
   	    // stops [20, 5, 0].
   	    starts = new double[numEntries];
   	    stops = new double[numEntries];
   	    for (int i=0; i<filteredStarts.size(); ++i) { // copy arrays into place
   	    	starts[i] = filteredStarts.get(i);
   	    	stops[i] = filteredStops.get(i);
   	    }
	}
	
	@Override
	public void reorderRowsByStartAngle() {
		// Insertion sort seeded with row 0. It reads starts[0] directly, so at least one entry is
		// required.
		ArrayList<Double> newStarts = new ArrayList<Double>();
   	    ArrayList<Double> newStops = new ArrayList<Double>();
   	    
   	    // init first elements
   	    newStarts.add(starts[0]);
   	    newStops.add(stops[0]);
   	    
   	    double thisStart;
   	    for (int i=1; i<numEntries; ++i) {
   	    	thisStart = starts[i];
   	    	int newSize = newStarts.size(); // don't evaluate size of array every iteration of below loop (could be growing)
   	    	for (int j=0; j<newSize; ++j) {
   	    		// Strict less-than places a row after earlier rows with an equal start, so their
   	    		// relative order is kept. Example: starts [30, 10, 20] build up as [30], then [10,
   	    		// 30], then [10, 20, 30].
   	    		if (thisStart < newStarts.get(j)) { // insert before the first larger start
   	    			newStarts.add(j, thisStart);
   	    			newStops.add(j, stops[i]);
   	    			break;
   	    		} else if (j >= newSize-1) { // larger than all so far, append
   	    			newStarts.add(thisStart);
   	    			newStops.add(stops[i]);
   	    		} 
   	    	}
   	    }
   	    starts = new double[numEntries];
   	    stops = new double[numEntries];
   	    
   	    for (int i=0; i<newStarts.size(); ++i) { // copy arrays into place
   	    	starts[i] = newStarts.get(i); stops[i] = newStops.get(i);
   	    }
   	    
   	    // All-zero rows have start 0, so they sort ahead of positive starts; this pass then drops
   	    // them and packs the rest to the front.
   	    removeEmptyRows();
	}
	
	@Override
	public EndgunTable copy() {
		EndgunTable thisCopy = new EndgunTable(context, numEntries, index);
		
		thisCopy.type = type;
		thisCopy.direction = direction;
		thisCopy.name = name;
		thisCopy.index = index;
		thisCopy.isEditable = isEditable;
		thisCopy.numEntries = numEntries;
		thisCopy.hasFractionalAngles = hasFractionalAngles;
		
		// Element-wise copies let the copy's rows be edited without changing this table.
		double[] startsCpy = new double[starts.length];
		for (int i=0; i<starts.length; ++i) 
			startsCpy[i] = starts[i];
		thisCopy.starts = startsCpy;
		
		double[] stopsCpy = new double[stops.length];
		for (int i=0; i<stops.length; ++i) 
			stopsCpy[i] = stops[i];
		thisCopy.stops = stopsCpy;
		
		thisCopy.lateralSide = lateralSide;
		
		return thisCopy;
	}

}
