/*
 * Keeps a pivot table whose rows pair a start and stop angle with a speed, a rate and a base
 * value, held in parallel arrays indexed by row. The table number picks the default name and
 * decides which tables are locked or non-standard. The table type decides whether bases replaces
 * speeds for the min and max, and how many columns show. Row edits (delete, empty-row removal,
 * sorting by start angle) move all five arrays together so each row stays aligned, and copy
 * duplicates every array.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import net.renraren.wagnetmobile.R;

import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.*;

public class SpeedTable extends PivotTable 
{
	public double[] speeds;
	public double[] rates;
	public double[] bases;
	public boolean hasFractionalSpeeds;
	public double currentBaseRate;
	public boolean hasBaseRate;
	
	/**
	 * The default name is the "table" string plus the number, so table 3 gets that word followed
	 * by " 3". Numbers 4, 6, 11 and 7 get fixed titles, and only number 4 is made uneditable here.
	 */
	public SpeedTable(Context _context, int _numspeeds, int _index)
	{
		super(_context, _numspeeds, _index);
		
		numEntries = _numspeeds;
		isEditable = true;
		index = _index;
		name = context.getResources().getString(R.string.table) + " " + index;
		
		switch(index)
		{
			case 4:
				name = context.getString(R.string.panel_speed_title);
				isEditable = false;
				break;
			case 6:
			case 11:
				name = context.getString(R.string.flat_rate_title);
				break;
			case 7:
				name = context.getString(R.string.percent_title);
				break;
			default:
				break;
		}
		
		// All five arrays get length _numspeeds and start zero-filled, so unused rows read as
		// start 0 and stop 0, which removeEmptyRows treats as empty.
		starts = new double[_numspeeds];
		stops = new double[_numspeeds];
		speeds = new double[_numspeeds];
		rates = new double[_numspeeds];
		bases = new double[_numspeeds];
		type = pivotTableType.PIVOT_TABLE_SPEED;
	}

	
	public double getBaseRate()
	{
		boolean showEnglish = !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("usesMetricUnits", false);

		return getBaseRate(showEnglish ? measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH : measurementSystemType.MEASUREMENT_SYSTEM_METRIC);
	}

	public double getBaseRate(measurementSystemType _systemType)
	{
		
		// currentBaseRate is kept in the English unit; only metric requests pass it through
		// convertValue from inches to millimetres.
		double rate = currentBaseRate;
		if(_systemType == measurementSystemType.MEASUREMENT_SYSTEM_METRIC)
		{
	        rate = convertValue(rate, englishUnitType.ENGLISH_UNIT_INCH, metricUnitType.METRIC_UNIT_MILLIMETER);
		}
		
        return rate;
	}
	
	@Override
	public boolean canEditName()
	{
		// Auxiliary tables are never editable, table 4 stays locked unless it is a zone VRI table,
		// and table 6 is always locked. Every other table follows isEditable; canEditDirection
		// applies the same rules.
		if(type == pivotTableType.PIVOT_TABLE_AUXILIARY) return false;

		if((index == 4 && type != pivotTableType.PIVOT_TABLE_ZONE_VRI) || index == 6)
			return false;
		else 
			return isEditable;
	}

	@Override
	public boolean canEditDirection()
	{
		if(type == pivotTableType.PIVOT_TABLE_AUXILIARY) return false;

		if((index == 4 && type != pivotTableType.PIVOT_TABLE_ZONE_VRI) || index == 6)
			return false;
		else
			return isEditable;
	}
	
	
	@Override
	public boolean isStandardTable()
	{
		// Zone VRI tables count as standard whatever their number; otherwise numbers 4, 6, 7, 8,
		// 9, 11, 12, 13 and 14 are non-standard.
		if(type == pivotTableType.PIVOT_TABLE_ZONE_VRI) return true;
		
		if(index == 4 || index == 6 ||
		   index == 7 || index == 8 ||
		   index == 9 || index == 11 ||
		   index == 13|| index == 12 ||
		   index == 14)
			return false;
		else 
			return true;
	}
	
	public double getMaxSpeed()
	{
		double[] nums = speeds;
		// Base-rate tables measure the bases column instead of speeds.
		if(type == pivotTableType.PIVOT_TABLE_BASE_RATE) nums = bases;
		
		double max = -1;
		for(int i = 0; i < nums.length; i++)
		{
			// Zero entries count as unfilled rows and are skipped, so a table with no nonzero
			// value returns -1.
			if(nums[i] == 0) continue;
			max = Math.max(max, nums[i]);
		}
		return max;
	}
	
	public double getMinSpeed()
	{
		double[] nums = speeds;
		if(type == pivotTableType.PIVOT_TABLE_BASE_RATE) nums = bases;
		
		// 1000 is also the result when every entry is zero, and a value above 1000 is never
		// reported.
		double min = 1000;
		for(int i = 0; i < nums.length; i++)
		{
			if(nums[i] == 0) continue;
			min = Math.min(min, nums[i]);
		}
		return min;
	}
	
	public boolean checkSpeeds()
	{
		// Base-rate tables skip the check; otherwise each of the first numEntries speeds must lie
		// from 0 to 100 inclusive.
		if(type == pivotTableType.PIVOT_TABLE_BASE_RATE) return true;
		
		boolean isValid = true;
		for(int i = 0; i < numEntries; i++)
		{
			if(speeds[i] <0 || speeds[i] > 100)
				isValid = false;
		}

		return isValid;			
	}
	
	public static double getRoundedFractionalSpeed(double _speed)
	{
		// Rounds to the nearest half and then clamps to 0..100. For example, 37.2 doubles to 74.4,
		// rounds to 74 and gives 37.0, while 37.25 doubles to 74.5, rounds up to 75 and gives
		// 37.5; -3 gives 0.
		long temp = Math.round(_speed * 2);
		double spd = (double)temp;
		spd = spd / 2;
		spd = Math.min(100, Math.max(0, spd));
		return spd;
	}

	
	@Override
	public void removeEmptyRows()
	{
		ArrayList<Double> startsNew = new ArrayList<Double>();
		ArrayList<Double> stopsNew = new ArrayList<Double>();
		ArrayList<Double> speedsNew = new ArrayList<Double>();
		ArrayList<Double> ratesNew = new ArrayList<Double>();
		ArrayList<Double> basesNew = new ArrayList<Double>();
		
		for(int i = 0; i < numEntries; i++)
		{
			double st = starts[i];
			double sp = stops[i];
			// A row is empty only when start and stop are both 0, so a row starting at 0 with a
			// nonzero stop is kept.
			if(st == 0 && sp == 0) continue;

			startsNew.add(st);
			stopsNew.add(sp);	
			speedsNew.add(speeds[i]);
			ratesNew.add(rates[i]);
			basesNew.add(bases[i]);
		}
		
		// Kept rows move to the front in their old order, and the arrays keep length numEntries
		// with zeros after the last kept row.
		starts = new double[numEntries];
		stops = new double[numEntries];
		speeds = new double[numEntries];
		rates = new double[numEntries];
		bases = new double[numEntries];
		
		for(int i = 0; i < startsNew.size(); i++)
		{
			starts[i] = startsNew.get(i);
			stops[i] = stopsNew.get(i);
			speeds[i] = speedsNew.get(i);
			rates[i] = ratesNew.get(i);
			bases[i] = basesNew.get(i);
		}
	}

	
	@Override
	public void reorderRowsByStartAngle()
	{
		ArrayList<Double> startsNew = new ArrayList<Double>();
		ArrayList<Double> stopsNew = new ArrayList<Double>();
		ArrayList<Double> speedsNew = new ArrayList<Double>();
		ArrayList<Double> ratesNew = new ArrayList<Double>();
		ArrayList<Double> basesNew = new ArrayList<Double>();
		
		// Insertion sort on the start angle, seeded with the first row, so numEntries must be at
		// least 1.
		startsNew.add(starts[0]);
		stopsNew.add(stops[0]);	
		speedsNew.add(speeds[0]); 
		ratesNew.add(rates[0]); 
		basesNew.add(bases[0]); 

		for(int j = 1; j < numEntries; j++)
		{
			double start = starts[j];
			int size = startsNew.size();

			for(int i = 0; i < size; i++)
			{
				// A row goes before the first row with a larger start, so rows with equal starts
				// keep their earlier order. When no row has a larger start, the else branch
				// appends it on the last pass.
				if(start < startsNew.get(i))
				{
					startsNew.add(i,start);
					stopsNew.add(i,stops[j]);	
					speedsNew.add(i,speeds[j]); 
					ratesNew.add(i,rates[j]);
					basesNew.add(i,bases[j]);
					break;
				}
				else
				{
					if(i >= size - 1)
					{
						startsNew.add(start);
						stopsNew.add(stops[j]);	
						speedsNew.add(speeds[j]); 
						ratesNew.add(rates[j]);
						basesNew.add(bases[j]);
					}
				}
			}
		}	
			
			//gather up the values and fill missing with 0
			starts = new double[numEntries];
			stops = new double[numEntries];
			speeds = new double[numEntries];
			rates = new double[numEntries];
			bases = new double[numEntries];
			
			
			for(int k = 0; k < startsNew.size(); k++)
			{
				starts[k] = startsNew.get(k);
				stops[k] = stopsNew.get(k);
				speeds[k] = speedsNew.get(k);
				rates[k] = ratesNew.get(k);
				bases[k] = basesNew.get(k);
			}
			
			// Empty rows start at 0 and sort to the front, so this step moves them back behind the
			// real rows. For example, starts 90, 0 (empty), 30 sort to 0, 30, 90 and end as 30,
			// 90, then a zero row.
			removeEmptyRows();

	}
	
	
	@Override
	public int getNumColumns()
	{
		// Speed-rate and base-rate tables show a fourth column.
		switch(type)
		{
		case PIVOT_TABLE_SPEED_RATE:
		case PIVOT_TABLE_BASE_RATE:		
			return 4;
		default:
			return 3;
		}
	}
	
	@Override
	public void deleteRow(int index)
	{
		// Here index is the row to delete, shadowing the table-number field; rows at or beyond
		// numEntries are ignored.
		if(index >= numEntries)
			return;
		
		super.deleteRow(index);
		
		// super.deleteRow handles the inherited columns; this loop shifts the three speed-table
		// arrays up by one and zeroes their last row, so they stay aligned with those columns.
		for(int i = index; i < numEntries - 1; i++)
		{
			speeds[i] = speeds[i+1];
			rates[i] = rates[i+1];
			bases[i] = bases[i+1];
		}
		
		speeds[numEntries - 1] = 0;
		rates[numEntries - 1] = 0;
		bases[numEntries - 1] = 0;
	}

	@Override
	public SpeedTable copy()
	{
		// The constructor sets name, editability and type from the table number, so the
		// assignments below overwrite them with this table's values. Each array is copied element
		// by element, so editing the copy leaves this table unchanged.
		SpeedTable copy = new SpeedTable(context, numEntries, index);
		
		copy.type = type;
		copy.direction = direction;
		copy.name = name;
		copy.index = index;
		copy.isEditable = isEditable;
		copy.numEntries = numEntries;
		copy.hasFractionalAngles = hasFractionalAngles;
		
		double[] newStarts = new double[starts.length];
		for(int i=0; i<starts.length; i++)
			newStarts[i] = starts[i];
		copy.starts = newStarts;
		
		double[] newStops = new double[stops.length];
		for(int i=0; i<stops.length; i++)
			newStops[i] = stops[i];
		copy.stops = newStops;

		double[] newSpeeds = new double[speeds.length];
		for(int i=0; i<speeds.length; i++)
			newSpeeds[i] = speeds[i];
		copy.speeds = newSpeeds;

		double[] newRates = new double[rates.length];
		for(int i=0; i<rates.length; i++)
			newRates[i] = rates[i];
		copy.rates = newRates;

		double[] newBases = new double[bases.length];
		for(int i=0; i<bases.length; i++)
			newBases[i] = bases[i];
		copy.bases = newBases;

		
		copy.hasFractionalSpeeds = hasFractionalSpeeds;
		copy.currentBaseRate = currentBaseRate;
		copy.hasBaseRate = hasBaseRate;
		
		
		return copy;
	}






}
