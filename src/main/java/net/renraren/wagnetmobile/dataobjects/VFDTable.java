/*
 * Extends a pivot table with a per-row VFD frequency column kept in step with the start and stop
 * angle arrays, plus a linear mapping between frequency and flow rate set by the min and max
 * fields. Row edits such as removing empty rows, sorting by start angle and deleting rebuild all
 * three arrays together, so index e of starts, stops and frequencies always describes one row.
 * Copies duplicate the arrays so edits to a copy leave the original alone.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;

import java.util.ArrayList;

import net.renraren.wagnetmobile.R;

public class VFDTable extends PivotTable {
	public double[] frequencies;
	public String cropLinkSerial;
	public double vfdFrequencyMin;
	public double vfdFrequencyMax;
	public double vfdFlowRateMin;
	public double vfdFlowRateMax;
	public String vfdUnitString;
	
	/**
	 * Sets its own arrays and fields after the parent constructor, so each new table has all-zero
	 * starts, stops and frequencies of length _numEntries and is editable.
	 */
	public VFDTable(Context _context, int _numEntries, int _index) {
		super(_context, _numEntries, _index);
		numEntries = _numEntries;
		isEditable = true;
		index = _index;
		name = context.getResources().getString(R.string.table) + " " + _index;
		starts = new double[_numEntries];
		stops = new double[_numEntries];
		frequencies = new double[_numEntries];
		type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN;
	}
	
	@Override
	public VFDTable copy() {
		VFDTable newTable = new VFDTable(context, numEntries, index);
		newTable.type = type;
		newTable.direction = direction;
		newTable.name = name;
		newTable.index = index;
		newTable.isEditable = isEditable;
		newTable.numEntries = numEntries;
		newTable.hasFractionalAngles = hasFractionalAngles;
		double[] newStarts = new double[starts.length];
		for (int i=0; i<starts.length; i++) {
			newStarts[i] = starts[i];
		}
		newTable.starts = newStarts;
		double[] newStops = new double[stops.length];
		for (int i=0; i<stops.length; i++) {
			newStops[i] = stops[i];
		}
		newTable.stops = newStops;
		double[] newFreqs = new double[frequencies.length];
		for (int i=0; i<frequencies.length; i++) {
			newFreqs[i] = frequencies[i];
		}
		newTable.frequencies = newFreqs;
		newTable.cropLinkSerial = cropLinkSerial;
		newTable.vfdFrequencyMin = vfdFrequencyMin;
		newTable.vfdFrequencyMax = vfdFrequencyMax;
		newTable.vfdFlowRateMin = vfdFlowRateMin;
		newTable.vfdFlowRateMax = vfdFlowRateMax;
		newTable.vfdUnitString = vfdUnitString;
		return newTable;
	}
	
	/**
	 * Zero frequencies are treated as unused rows and skipped; if every row is zero the result
	 * stays -1.
	 */
	public double getMaxFrequency() {
		double maxFreq = -1;
		
		for (int i=0; i<frequencies.length; i++) {
			if (frequencies[i] != 0) {
				maxFreq = Math.max(maxFreq, frequencies[i]);
			}
		}
		
		return maxFreq;
	}
	
	/**
	 * Zero rows are skipped as in getMaxFrequency; if all rows are zero the starting value 10000
	 * is returned.
	 */
	public double getMinFrequency() {
		double minFreq = 10000;
		
		for (int i=0; i<frequencies.length; i++) {
			if (frequencies[i] != 0) {
				minFreq = Math.min(minFreq, frequencies[i]);
			}
		}
		
		return minFreq;
	}
	
	/**
	 * Invalid ranges (a negative minimum or a maximum below its minimum) make this an identity
	 * map. Otherwise flow = slope × frequency + intercept is solved for frequency and clamped.
	 * Example: frequency 30–60, flow 100–400 gives slope 10 and intercept -200, so flow 250 maps
	 * to 45, and flow 500 maps to 70, clamped to 60.
	 */
	public double getVFDFrequencyForFlowRate(double thisFlowRate) {
		double theFrequency;
		if (vfdFrequencyMin < 0 || vfdFrequencyMax < vfdFrequencyMin || vfdFlowRateMin < 0 || vfdFlowRateMax < vfdFlowRateMin) {
			theFrequency = thisFlowRate;
		} else {
			// we have a linear equation mapping the flow rate to the frequency
			// determine the linear equation for this VFD
			double slope = (vfdFlowRateMax-vfdFlowRateMin) / (vfdFrequencyMax-vfdFrequencyMin);
			double intercept = vfdFlowRateMax - (slope*vfdFrequencyMax);
			
			theFrequency = (thisFlowRate-intercept)/slope;
			theFrequency = Math.max(vfdFrequencyMin, theFrequency);
			theFrequency = Math.min(vfdFrequencyMax, theFrequency);
		}
		return theFrequency;
	}
	
	/**
	 * The inverse of getVFDFrequencyForFlowRate over the same line, clamped to the flow range;
	 * with the same example ranges, frequency 45 gives 10 × 45 - 200 = 250.
	 */
	public double getVFDFlowRateForFrequency(double thisFrequency) {
		double theFlowRate;
		if (vfdFrequencyMin < 0 || vfdFrequencyMax < vfdFrequencyMin || vfdFlowRateMin < 0 || vfdFlowRateMax < vfdFlowRateMin) {
			theFlowRate = thisFrequency;
		} else {
			// We have a linear equation mapping the frequency to the flow rate.
			// Determine the linear equation for this VFD.
			double slope = (vfdFlowRateMax-vfdFlowRateMin) / (vfdFrequencyMax-vfdFrequencyMin);
			double intercept = vfdFlowRateMax - (slope*vfdFrequencyMax);
			
			theFlowRate = (slope*thisFrequency)+intercept;
			theFlowRate = Math.max(vfdFlowRateMin, theFlowRate);
			theFlowRate = Math.min(vfdFlowRateMax, theFlowRate);
		}
		return theFlowRate;
	}
	
	/**
	 * Checks every row up to numEntries, zero rows included, and reports false if any frequency
	 * lies outside the min–max range.
	 */
	public boolean checkFrequencies() {
		boolean frequenciesAreOK = true;
		
		for (int e=0; e<numEntries; e++) {
			double thisFrequency = frequencies[e];
			if (thisFrequency < vfdFrequencyMin || thisFrequency > vfdFrequencyMax) {
				frequenciesAreOK = false;
			}
		}
		
		return frequenciesAreOK;
	}
	
	@Override
	public void removeEmptyRows() {
		ArrayList<Double> nonZeroStarts = new ArrayList<Double>();
		ArrayList<Double> nonZeroStops = new ArrayList<Double>();
		ArrayList<Double> nonZeroFrequencies = new ArrayList<Double>();
		
		for (int e=0; e<numEntries; e++) {
			double startEntry = starts[e];
			double stopEntry = stops[e];
			
			if (startEntry != 0 || stopEntry != 0) {
				nonZeroStarts.add(startEntry);
				nonZeroStops.add(stopEntry);
				nonZeroFrequencies.add(frequencies[e]);
			}
		}
		
		starts = new double[numEntries];
		stops = new double[numEntries];
		frequencies = new double[numEntries];
		
		for (int e=0; e<nonZeroStarts.size(); e++) {
			starts[e] = nonZeroStarts.get(e);
			stops[e] = nonZeroStops.get(e);
			frequencies[e] = nonZeroFrequencies.get(e);
		}
	}
	
	@Override
	public void reorderRowsByStartAngle() {
		ArrayList<Double> newerStarts = new ArrayList<Double>();
		ArrayList<Double> newerStops = new ArrayList<Double>();
		ArrayList<Double> newerFrequencies = new ArrayList<Double>();
		
		newerStarts.add(starts[0]);
		newerStops.add(stops[0]);
		newerFrequencies.add(frequencies[0]);
		
		for (int e=1; e<numEntries; e++) {
			double startEntry = starts[e];
			int entriesAdded = newerStarts.size();
			
			for (int a=0; a<entriesAdded; a++) {
				double testStart = newerStarts.get(a);
				
				if (startEntry < testStart) {
					newerStarts.add(a, startEntry);
					newerStops.add(a, stops[e]);
					newerFrequencies.add(a, frequencies[e]);
					break;
				} else if (a>=entriesAdded-1) {
					newerStarts.add(startEntry);
					newerStops.add(stops[e]);
					newerFrequencies.add(frequencies[e]);
				}
			}
		}
		
		
		starts = new double[numEntries];
		stops = new double[numEntries];
		frequencies = new double [numEntries];
		
		for (int e=0; e<newerStarts.size(); e++) {
			starts[e] = newerStarts.get(e);
			stops[e] = newerStops.get(e);
			frequencies[e] = newerFrequencies.get(e);
		}
		
		removeEmptyRows();
	}
	
	@Override
	public void deleteRow(int thisRow) {
		if (thisRow >= numEntries)
			return; // Error, can't remove a row that doesn't exist
		super.deleteRow(thisRow);
		
		for (int e=thisRow; e<numEntries-1; e++) {
			frequencies[e] = frequencies[e+1];
		}
		frequencies[numEntries-1] = 0;
	}
	
	@Override
	public int getNumColumns() {
		return 4;
	}
}
