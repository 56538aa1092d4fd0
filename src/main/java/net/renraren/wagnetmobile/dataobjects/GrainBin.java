/*
 * Holds one grain bin's cable and sensor counts, latest readings and reading time, and derives
 * cable positions from the "order" entry of each cable's readings.
 */
package net.renraren.wagnetmobile.dataobjects;

import java.util.Date;
import java.util.Hashtable;

// generic data for a connected grain bin
public class GrainBin {
	public int binNum;
	public int numCables;
	public int[] orderedCables = new int[0]; // cable numbers (starting at 1) by position, position 0 is first
	public int numBinSensors;
	public Hashtable<String, Object> currBinReadings = new Hashtable<String, Object>();
	public Date binLastReading;
	
	public GrainBin copy() {
		GrainBin thisCopy = new GrainBin();
		
		thisCopy.binNum = binNum;
		thisCopy.numCables = numCables;
		thisCopy.numBinSensors = numBinSensors;
		// Shallow copy: orderedCables and the Date are shared, and Hashtable.clone copies only the
		// table, so the nested cable maps are shared too.
		thisCopy.orderedCables = orderedCables;
		thisCopy.currBinReadings = (Hashtable<String, Object>) currBinReadings.clone();
		thisCopy.binLastReading = binLastReading;
		
		return thisCopy;
	}
	
	public void defineOrderedCables() {
		if (currBinReadings == null)
			return;
		
		orderedCables = new int[numCables];

		// Each "cableN" reading is a map whose "order" string gives a 1-based position; for
		// example, cable1 "2" and cable2 "1" give [2, 1]. Every cable from 1 to numCables must be
		// present, with an order from 1 to numCables.
		for (int i = 1; i<=numCables; ++i) {
			Hashtable<String, String> thisCableMap = (Hashtable<String, String>) currBinReadings.get("cable" + i);
			int thisCableOrder = Integer.valueOf(thisCableMap.get("order"));
			orderedCables[thisCableOrder - 1] = i;
		}
	}

}
