/*
 * An endgun-style pivot table tagged as the first auxiliary relay type. copy() rebuilds it with
 * the same fields and fresh start and stop arrays.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;

public class AuxRelayTable extends EndgunTable {
	
	public AuxRelayTable(Context _context, int num, int _index) {
		super(_context, num, _index);
		type = RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_1;
	}
	
	public AuxRelayTable copy() {
		AuxRelayTable copyTable = new AuxRelayTable(context, numEntries, index);
		// The constructor already sets the type, but it is copied here so that a table whose type
		// was changed keeps it.
		copyTable.type = type;
		copyTable.direction = direction;
		copyTable.name = name;
		copyTable.index = index;
		copyTable.isEditable = isEditable;
		copyTable.numEntries = numEntries;
		copyTable.hasFractionalAngles = hasFractionalAngles;
		
		// Starts and stops are copied element by element, so the copy's arrays are independent of
		// this table's.
		double newStarts[] = new double[starts.length];		
		for (int i = 0; i < starts.length; i++) {
			newStarts[i] = starts[i];
		}
		copyTable.starts = newStarts;
		
		double newStops[] = new double[stops.length];
		for (int i = 0; i < stops.length; i++) {
			newStops[i] = stops[i];
		}
		copyTable.stops = newStops;
		
		return copyTable;
	}
}
