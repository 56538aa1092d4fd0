package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import net.renraren.wagnetmobile.R;

/**
 * Holds the lines of one data group with a selection list, selectedLines, that runs parallel to
 * lines by index. Merging rebuilds every line's values against the shared times and barTimes
 * lines.
 */
public class DataGroup {
	public Context mContext;
	public ArrayList<Boolean> selectedLines = new ArrayList<Boolean>();
	public ArrayList<Boolean> defaultSelectedLines = new ArrayList<Boolean>();
	public RenraRenApplication.dateRangeType defaultDateRange = RenraRenApplication.dateRangeType.DATE_RANGE_MONTH;
	// data
	public ArrayList<DataLine> lines = new ArrayList<DataLine>();
	public String title;
	public RenraRenApplication.dataGroupType type;
	public DataLine times;
	public DataLine barTimes;
	public int index;
	public boolean hasMetricData = false;

	/**
	 * The title is set here only for sensor and soil sensor groups. For any other type it stays
	 * null until it is assigned elsewhere.
	 */
	public DataGroup(Context context, RenraRenApplication.dataGroupType _type) {
		this.mContext = context;
		this.type = _type;

		switch(_type) {
		case DATAGROUP_SENSORS:
			title = this.mContext.getString(R.string.analog_digital_shortened_title);
			break;
		case DATAGROUP_SOIL_SENSORS:
			title = this.mContext.getString(R.string.soil_sensors_title);
			break;
		default:
			break;
		}
	}

	/**
	 * Battery and signal lines are always appended. Every other line goes in front of the first
	 * line with a larger gid, so equal gids keep their arrival order. For example, with gids 1,3
	 * an incoming 2 lands at index 1.
	 */
	public void insertDataLine(DataLine thisLine) {
		if(thisLine.type == RenraRenApplication.dataLineType.DATALINE_BATTERY || thisLine.type == RenraRenApplication.dataLineType.DATALINE_SIGNAL) {
			lines.add(thisLine);
			return;
		}

		for(int i=0;i<lines.size();i++) {
			DataLine line = lines.get(i);
			if(line.gid > thisLine.gid) {
				lines.add(i, thisLine);
				return;
			}
		}

		lines.add(thisLine);
	}

	/**
	 * Resolves the selection from the stored defaults if there are any, otherwise by preferring
	 * line types in the order the comment below lists, and returns the selected lines.
	 */
	public ArrayList<DataLine> getDefaultSelectedDataLines() {
		// Selection should be: default selected lines where possible; otherwise, by group type,
		// other (sensors, grain bin) or soil sensor then sum lines, then battery line, then signal line, then the first line.
		if(defaultSelectedLines != null && defaultSelectedLines.size() > 0) {
			// This rewrites the defaults first, so an analog sensor line and its matching pk
			// trigger lines replace whatever defaults were stored.
			updatePKSensorLinesAsDefault();
			// The defaults are copied into a fresh list, so later toggles of selectedLines leave
			// defaultSelectedLines unchanged.
			selectedLines = new ArrayList<Boolean>();
			for(int i=0;i<defaultSelectedLines.size();i++) {
				selectedLines.add(defaultSelectedLines.get(i));
			}
		} else {
			switch(type) {
			case DATAGROUP_SENSORS:
			case DATAGROUP_GRAIN_BIN:
				if(numLinesOfType(RenraRenApplication.dataLineType.DATALINE_OTHER) > 0)
					setSelectedLinesOfType(RenraRenApplication.dataLineType.DATALINE_OTHER);
				else if (numLinesOfType(RenraRenApplication.dataLineType.DATALINE_BATTERY) > 0)
					setSelectedLinesOfType(RenraRenApplication.dataLineType.DATALINE_BATTERY);
				else if (numLinesOfType(RenraRenApplication.dataLineType.DATALINE_SIGNAL) > 0)
					setSelectedLinesOfType(RenraRenApplication.dataLineType.DATALINE_SIGNAL);
				else {
					// None of the preferred types exist, so the first entry is selected, provided
					// the selection list already has entries.
					if(selectedLines.size() > 0)
						selectedLines.set(0, true);
				}
				break;
			default:
				if(numLinesOfType(RenraRenApplication.dataLineType.DATALINE_SOIL_SENSOR) > 0)
					setSelectedLinesOfType(RenraRenApplication.dataLineType.DATALINE_SOIL_SENSOR);
				else if(numLinesOfType(RenraRenApplication.dataLineType.DATALINE_SUM) > 0)
					setSelectedLinesOfType(RenraRenApplication.dataLineType.DATALINE_SUM);
				else if(numLinesOfType(RenraRenApplication.dataLineType.DATALINE_BATTERY) > 0)
					setSelectedLinesOfType(RenraRenApplication.dataLineType.DATALINE_BATTERY);
				else if(numLinesOfType(RenraRenApplication.dataLineType.DATALINE_SIGNAL) > 0)
					setSelectedLinesOfType(RenraRenApplication.dataLineType.DATALINE_SIGNAL);
				else {
					if(selectedLines.size() > 0)
						selectedLines.set(0, true);
				}
				break;
			}
		}

		return getSelectedDataLines();
	}

	/**
	 * Walks selectedLines and indexes lines with the same position, so selectedLines must never be
	 * longer than lines.
	 */
	public ArrayList<DataLine> getSelectedDataLines() {
		ArrayList<DataLine> toReturn = new ArrayList<DataLine>();    
		for(int i=0;i<selectedLines.size();i++) {
			DataLine line = lines.get(i);        
			if(selectedLines.get(i))
				toReturn.add(line);
		}
		return toReturn;
	}

	/**
	 * Clicking the only selected line does nothing, so at least one line always stays selected.
	 */
	public void updateForLineSelection(DataLine thisLine) {
		ArrayList<DataLine> selectedDataLines = getSelectedDataLines();
		if(selectedDataLines.size() == 1 && thisLine == selectedDataLines.get(0))
			return;

		for(int i=0;i<lines.size();i++) {
			if(thisLine == lines.get(i)) {
				// toggling a line clears any pk trigger lines selected along with an analog sensor
				if(!thisLine.needsPlottedAlone()) {
					deselectPKSensorLines();
					if(selectedLines.get(i).booleanValue()) {
						selectedLines.set(i, false);
					} else {
						selectedLines.set(i, true);
					}

					deselectLinesThatNeedPlottedAlone();
				} else {
					// A line that needs plotting alone replaces the whole selection rather than
					// toggling.
					setSelectedLinesOfType(thisLine.type);
				}
				return;
			}
		}
	}

	/**
	 * Only the first analog sensor line found counts. Defaults become that line alone plus every
	 * pk trigger line of the same sensor number, and those trigger lines are flagged
	 * isPkSensorSelected.
	 */
	public void updatePKSensorLinesAsDefault() {        
	    for(int i=0;i<lines.size();i++) {
	        DataLine line = lines.get(i);           
	        if(line.type == RenraRenApplication.dataLineType.DataLineAnalogSensor1 || line.type == RenraRenApplication.dataLineType.DataLineAnalogSensor2) {              
	            for(int j=0;j<defaultSelectedLines.size();j++) {
	                if(i == j) {
	                    defaultSelectedLines.set(j, true);
	                } else {
	                    defaultSelectedLines.set(j, false);
	                }
	            }
	            for(int k=0;k<lines.size();k++) {
	                DataLine kline = lines.get(k);
	                if((line.type == RenraRenApplication.dataLineType.DataLineAnalogSensor1 && kline.type == RenraRenApplication.dataLineType.DataLinePKTriggerSensor1)
	                        || (line.type == RenraRenApplication.dataLineType.DataLineAnalogSensor2 && kline.type == RenraRenApplication.dataLineType.DataLinePKTriggerSensor2)) {
	                    kline.isPkSensorSelected = true;
	                    defaultSelectedLines.set(k, true);
	                }
	            }     
	            
	            break;
	        }
	    }
	}

	/**
	 * Clears only the trigger lines that were selected together with an analog sensor. Trigger
	 * lines selected on their own are left as they are.
	 */
	public void deselectPKSensorLines() {
	    for(int i=0;i<lines.size();i++) {
	        DataLine line = lines.get(i);       

	        //deselect any selected pk trigger line
	        if((line.type == RenraRenApplication.dataLineType.DataLinePKTriggerSensor1 && line.isPkSensorSelected)
	                || (line.type == RenraRenApplication.dataLineType.DataLinePKTriggerSensor2 && line.isPkSensorSelected)) {
	            line.isPkSensorSelected = false;
	            selectedLines.set(i, false);
	        }
	    }
	}
	public int numLinesOfType(RenraRenApplication.dataLineType type) {
		int count = 0;
		for(int i=0;i<lines.size();i++) {
			DataLine line = lines.get(i);
			if(line.type == type)
				count++;
		}
		return count;
	}

	/**
	 * Rebuilds selectedLines one entry per line, in order. Each branch that breaks early must
	 * leave the list the same length as lines.
	 */
	public void setSelectedLinesOfType(RenraRenApplication.dataLineType type) {
	    selectedLines = new ArrayList<Boolean>();
	    for(int i=0;i<lines.size();i++) {
	        DataLine line = lines.get(i);
	        if (line.type == type)
	            selectedLines.add(true);
	        else {
	            selectedLines.add(false);
	            continue;
	        }

	        // analog sensors are selected together with their matching pk trigger lines
	        if(line.type == RenraRenApplication.dataLineType.DataLineAnalogSensor1) {
	            // The entries appended so far are discarded, because this loop rebuilds the full
	            // list with the analog line and its trigger lines selected.
	            selectedLines.clear();
	            for(int j=0;j<lines.size();j++) {
	                DataLine dl = lines.get(j);
	                if(dl.type == RenraRenApplication.dataLineType.DataLinePKTriggerSensor1 || dl.type == RenraRenApplication.dataLineType.DataLineAnalogSensor1) {
	                    // The analog line itself gets false. Only the trigger lines are flagged as
	                    // selected with a sensor.
	                    dl.isPkSensorSelected = (dl.type == RenraRenApplication.dataLineType.DataLinePKTriggerSensor1);
	                    selectedLines.add(true);
	                }
	                else
	                    selectedLines.add(false);
	            }

	            break;
	        }
	        else if(line.type == RenraRenApplication.dataLineType.DataLineAnalogSensor2) {
	            selectedLines.clear();
	            for(int j=0;j<lines.size();j++) {
	                DataLine dl = lines.get(j);
	                if(dl.type == RenraRenApplication.dataLineType.DataLinePKTriggerSensor2 || dl.type == RenraRenApplication.dataLineType.DataLineAnalogSensor2) {
	                    dl.isPkSensorSelected = (dl.type == RenraRenApplication.dataLineType.DataLinePKTriggerSensor2);
	                    selectedLines.add(true);
	                }
	                else
	                    selectedLines.add(false);
	            }

	            break;
	        }

	        // if the line needs to be plotted alone, then let's deselect the
	        // rest of the lines, regardless of their type
	        if(line.needsPlottedAlone()) {
	            // Pads the rest with false so the list still matches lines in length. Because of
	            // the break, only the first such line of the type is selected.
	            for(int k=i + 1;k<lines.size();k++) {
	                selectedLines.add(false);
	            }
	            break;
	        }
	    }
	}

	public DataLine getSingleLineOfType(RenraRenApplication.dataLineType type) {
		for(int i=0;i<lines.size();i++) {
			DataLine line = lines.get(i);
			if(line.type == type) {
				return line;
			}
		}
		return null;
	}

	/**
	 * The selected count is recomputed on every pass. Once only one line remains selected, further
	 * lines that need plotting alone are kept. For example, with two such lines selected, the
	 * first is dropped and the second stays.
	 */
	public void deselectLinesThatNeedPlottedAlone() {
		for(int i =0;i<lines.size();i++) {
			DataLine l = lines.get(i);
			if(getSelectedDataLines().size() > 1 && l.needsPlottedAlone()) {
				selectedLines.set(i, false);
			}
		}
	}

	/*
	 * determine the default plot type
	 */
	public RenraRenApplication.dataPlotType getDefaultDataPlotType() {
		// An empty selection leaves onlySoil true and yields vertical dispersion. Soil-only
		// overrides the bar rule, and a lone previous-day ET line gives a bar plot.
		RenraRenApplication.dataPlotType plotType = RenraRenApplication.dataPlotType.DATAPLOT_LINE;
		ArrayList<DataLine> selectedLines = this.getSelectedDataLines();

		boolean onlySoil = true;

		for(int i=0;i<selectedLines.size();i++) {
			DataLine sl = selectedLines.get(i);
			if(sl.type != RenraRenApplication.dataLineType.DATALINE_SOIL_SENSOR) {
				onlySoil = false;
			}
		}

		// selection is prev day then plot type will be  bar on horizontal axis
		if (selectedLines.size() == 1 && selectedLines.get(0).type == RenraRenApplication.dataLineType.DATALINE_PREV_DAY_ET) {
			plotType = RenraRenApplication.dataPlotType.DATAPLOT_BAR;
		}

		if(onlySoil)
			plotType = RenraRenApplication.dataPlotType.DATAPLOT_VERTICAL_DISPERSION;

		return plotType;
	}
	
	public DataLine getDataLineByTitle(String titleStr) {
		for(int i=0;i<lines.size();i++) {
			DataLine thisLine = lines.get(i);
			if(thisLine.title.equals(titleStr)) 
				return thisLine;
		}
		
		return null;
	}
	
	public DataLine getTimeLine() {
		// check if this has the daily et selection
		ArrayList<DataLine> dataLines = this.getSelectedDataLines();
		// Mirrors the bar rule in getDefaultDataPlotType: a lone previous-day ET selection is
		// plotted against barTimes.
		boolean hasDailyET = dataLines.size() == 1 && dataLines.get(0).type == RenraRenApplication.dataLineType.DATALINE_PREV_DAY_ET;
		
		return hasDailyET ? barTimes : times;    
	}

    /**
     * Find the line in this group matching the given line by sensor, or else by title.
     * 
     * @param thisLine
     * @return the matching line, or null if there is none
     */
	public DataLine getMatchingLine(DataLine thisLine) {
		// Lines are tested in order, and each is checked by sensor, then by title. An earlier
		// title match therefore wins over a later sensor match. When sen is empty, only titles are
		// compared.
		for(int i=0;i<lines.size();i++) {
			DataLine line = lines.get(i);
			if(!thisLine.sen.equals("") && thisLine.sen.equals(line.sen))
				return line;
			else if(thisLine.title.equals(line.title))
				return line;
		}
		return null;
	}

    /**
     * Return whether or not the data group contains data for the range passed in
     * 
     * @param startDate - the start date
     * @param endDate - the end date
     * @return true if it contains data for the range, false otherwise
     */
    public boolean containsDataForRange(Date startDate, Date endDate) {
        // See if we have a data point that is within 4 hours of the start date
        int i = 0;
        // times.values must hold Dates in ascending order. 4 * 3600 * 1000 = 14,400,000 ms, which
        // is four hours and fits in an int.
        for(i=0;i<this.times.values.length;i++) {
            Date thisTime = (Date) this.times.values[i];
            if(thisTime.after(startDate)) { // First after, break to see if it is less than 4 hours
                long timeBetween = thisTime.getTime() - startDate.getTime();
                if(timeBetween < (4 * 3600 * 1000)) 
                    break;
                else
                    return false; // there is a gap between the start date and the first data point, not covered
            }
        }

        // no data point after the start date, so check the gaps from the beginning
        if(i >= this.times.values.length)
            i = 0;

        // Now, determine if there are any times that are more than 4 hours apart between the arrays
        for(int j=i+1;j<times.values.length;j++) {
            Date prevTime = (Date) this.times.values[j-1];
            Date thisTime = (Date) this.times.values[j];
            long timeBetween = thisTime.getTime() - prevTime.getTime();

            // There is a gap that should be filled
            if(timeBetween >= (4 * 3600 * 1000)) 
                return false;

            // The first time past endDate ends the check as covered, so gaps after that point are
            // not examined.
            if(thisTime.after(endDate))
                return true;
        }

        // We've reached the end of the data without finding one after the end date, so see if it's within 4 hours of the end
        Date lastTime = (Date) this.times.values[times.values.length - 1];
        // Expects at least one time. An empty times array makes the index -1 and throws.
        long timeBetween = endDate.getTime() - lastTime.getTime();
        return timeBetween < (4 * 3600 * 1000);
    }
    
    /**
     * Merges the lines and times of newGroup into this (older) data group.
     * 
     * @param newGroup
     */
    public void mergeDataFromGroup(DataGroup newGroup) { // this one is the old one
        // first, match the lines and append the new data to the old one; lines with no match get a bad value
        // for the new times. Then add the NEW lines that are not in this group with a bad value for all
        // currently existing times.
        // Finally sort all rows by time, drop duplicate times and rebuild the time lines and line values.
    
        for(int i=0;i<this.lines.size();i++) {
            DataLine line = lines.get(i); // get the line from this set
            DataLine newLine = newGroup.getMatchingLine(line); // the new set is newGroup; match the name to the current line            
            // Each line is sized to its own axis: bar lines use old plus new barTimes, others old
            // plus new times. For example, 3 old and 2 new times give 5 slots.
            int numArrayValues = this.times.values.length + newGroup.times.values.length;
            if(line.containsBarGraphData())
                numArrayValues = this.barTimes.values.length + newGroup.barTimes.values.length;
            Object []values = new Object[numArrayValues];
            
            for(int j=0;j<line.values.length;j++) {
                values[j] = line.values[j];
            }
            
            if(newLine != null) { // if the line in the current group "line" exists in the new data to be inserted, aka newGroup
                for(int j=0;j<newLine.values.length;j++) {
                    values[line.values.length + j] = newLine.values[j];
                }
                line.values = values;
                // This removes the matched line from newGroup, so the caller's group is changed.
                // Only unmatched lines stay for the next loop.
                newGroup.lines.remove(newLine); // remove it, we're already in a main line so we dont' need to go through it again in the next big loop
            } else {
                int numTimes = newGroup.times.values.length;
                if(line.containsBarGraphData())
                    numTimes = newGroup.barTimes.values.length;
                
                for(int j=0;j<numTimes;j++) {
                    // The new times get the bad value so every row of the merge table has an entry
                    // for this line.
                    values[line.values.length + j] = -99999.0;
                }
                line.values = values;
            }
        }
        
        // fill in the missing lines from newGroup that we didn't use, i.e., they are not in this group
        for(int i=0;i<newGroup.lines.size();i++) {
            // get the new line and see if we currently have a version in this group
            DataLine newLine = newGroup.lines.get(i);
            
            int numArrayValues = this.times.values.length;
            if(newLine.containsBarGraphData())
                numArrayValues = (this.barTimes != null ? this.barTimes.values.length : 0);
            
            // now check what the newLine's match in the current group is
            DataLine line = getMatchingLine(newLine);
            
            int numNewArrayValues = this.times.values.length + newGroup.times.values.length;
            if(newLine.containsBarGraphData())
                numNewArrayValues = (this.barTimes != null ? this.barTimes.values.length : 0) + newGroup.barTimes.values.length;
            
            Object []values = new Object[numNewArrayValues];
            // if a match exists in this group, copy its values, otherwise set all existing times to the bad value
            if(line != null) {
                for(int j=0;j<line.values.length;j++) {
                    values[j] = line.values[j];    
                }
            } else {
                for(int j=0;j<numArrayValues;j++) { // the existing times get the bad value
                    values[j] = -99999.0;
                }
            }
                        
            // append the new line's values after the existing times
            for(int j=0;j<newLine.values.length;j++) {
                // New values start right after the existing times. For example, with 3 old times
                // the new values fill slots 3 and 4.
                values[j+numArrayValues] = newLine.values[j];
            }
            
            newLine.values = values;
            
            this.lines.add(newLine);
        }
        
        int numMainLines = 0;
        int numBarLines = 0;
        // reindex
        for(int i=0;i<lines.size();i++) {
            DataLine line = lines.get(i);
            // gid is renumbered to the position in lines, so gid order now matches list order.
            line.gid = i;
            if ( line.containsBarGraphData() )
                numBarLines++;
            else
                numMainLines++;
        }
        
        // combine times, add old to new
        // fill in array, sort it, run down it and eliminate dupes

        // one row per time: the time followed by the value of each line
        Object[][] dataArray = (Object[][]) Array.newInstance(Object.class, new int[] {this.times.values.length + newGroup.times.values.length, numMainLines+1});
        // Bar lines get their own table, sized from barTimes, with the same column layout.
        Object[][] dataBarArray = (Object[][]) Array.newInstance(Object.class, new int[] {(this.barTimes != null ? this.barTimes.values.length : 0) 
                                             + (newGroup.barTimes != null ? newGroup.barTimes.values.length : 0), numBarLines+1});
        
        // put in old times
        int totalNumTimes = this.times.values.length + newGroup.times.values.length;
        Object []allTimes = new Object[totalNumTimes];
        for(int j=0;j<this.times.values.length;j++) {
            allTimes[j] = this.times.values[j]; 
        }

        // put in new times
        for(int j=0;j<newGroup.times.values.length;j++) {
            allTimes[this.times.values.length + j] = newGroup.times.values[j]; 
        }
        
        // put in old times
        int totalBarTimes = (this.barTimes != null ? this.barTimes.values.length : 0) 
                + (newGroup.barTimes != null ? newGroup.barTimes.values.length: 0);
        Object []allBarTimes = new Object[totalBarTimes];
        if(totalBarTimes > 0) {
            int oldBarTimes = (this.barTimes != null ? this.barTimes.values.length : 0);
            for(int j=0;j<oldBarTimes;j++) {
                allBarTimes[j] = this.barTimes.values[j]; 
            }
            // put in new times
            for(int j=0;j<totalBarTimes - oldBarTimes;j++) {
                allBarTimes[oldBarTimes + j] = newGroup.barTimes.values[j]; 
            }
        }
        
        // we need to fill the new array with dates and sort it, then construct the timeLine's values from that in sorted order
        // times will always be first
        for(int i=0;i<totalNumTimes;i++) {
            // Row i pairs the i-th combined time with value i of every line. This holds because
            // both were built old-first, then new.
            dataArray[i][0] = allTimes[i];
            int column = 0;
            for(int j=0;j<lines.size();j++) {
                DataLine line = lines.get(j);
                if(!line.containsBarGraphData()) {
                    column++;
                    dataArray[i][column] = line.values[i];
                }
            }
        }
        
        for(int i=0;i<totalBarTimes;i++) {
            dataBarArray[i][0] = allBarTimes[i];
            int column = 0;
            for(int j=0;j<lines.size();j++) {
                DataLine line = lines.get(j);
                if(line.containsBarGraphData()) {
                    column++;
                    dataBarArray[i][column] = line.values[i];
                }
            }
        }
        
        Comparator<Object[]> c = new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                Date ad = (Date) a[0];
                Date bd = (Date) b[0];
                if (ad.before(bd))
                    return -1;
                else if (ad.after(bd))
                    return 1;
                return 0;
            }
        };
        // Arrays.sort on objects is stable, so for equal times the older group's row stays ahead
        // of the newer one.
        Arrays.sort(dataArray, c);
        Arrays.sort(dataBarArray, c);
     
        // get rid of the dupes now: keep only rows whose time differs from the previous kept one
        
        ArrayList<Object[]> uniqueValues = new ArrayList<Object[]>();
        Date currentDate = null;
        if(dataArray.length > 0) {
            // Duplicates are now adjacent. Keeping the first of each run means the older group's
            // values win for a repeated time.
            uniqueValues.add(dataArray[0]);
            currentDate = (Date) dataArray[0][0];
            for(int i=1;i<totalNumTimes;i++) {
                Date date = (Date) dataArray[i][0];            
                if(!date.equals(currentDate)) {
                    currentDate = date;
                    uniqueValues.add(dataArray[i]);
                }
            }
        }
        
        ArrayList<Object[]> uniqueBarValues = new ArrayList<Object[]>();
        if(dataBarArray.length > 0) {
            uniqueBarValues.add(dataBarArray[0]);
            currentDate = (Date) dataBarArray[0][0];
            for(int i=1;i<totalBarTimes;i++) {
                Date date = (Date) dataBarArray[i][0];            
                if(!date.equals(currentDate)) {
                    currentDate = date;
                    uniqueBarValues.add(dataBarArray[i]);
                }
            }
        }
        
        // copy times into xids from 0 to size
        int []xids = new int[uniqueValues.size()];
        for(int i=0;i<xids.length;i++) {
            xids[i] = i;
        }

        // copy bar times into xids from 0 to size
        int []barXids = new int[uniqueBarValues.size()];
        for(int i=0;i<barXids.length;i++) {
            barXids[i] = i;
        }

        Object[] timeData = new Object[uniqueValues.size()];
        // Now fill in the appropriate time line data (in correct order)
        for (int i = 0; i < uniqueValues.size(); i++)
            timeData[i] = uniqueValues.get(i)[0];

        // Times are replaced by the sorted, unique list, and xids become 0..n-1 in that order.
        times.values = timeData;
        times.xids = xids;
        
        if(this.barTimes == null)
            this.barTimes = newGroup.barTimes;
        if(this.barTimes != null) {
            Object[] timeBarData = new Object[uniqueBarValues.size()];
            // Now fill in the appropriate time line data (in correct order)
            for (int i = 0; i < uniqueBarValues.size(); i++)
                timeBarData[i] = uniqueBarValues.get(i)[0];
    
            barTimes.values = timeBarData;
            barTimes.xids = barXids;
        }
        
        int columnBar = 0;
        int column = 0;
        for(int i=0;i<this.lines.size();i++) {
            DataLine line = lines.get(i);
              
            Object[] values;
            int currentColumn;
            if(!line.containsBarGraphData()) {
                currentColumn = column;
                column++;
                values = new Object[uniqueValues.size()];
                for(int j=0;j<uniqueValues.size();j++) {
                   Object[] val = uniqueValues.get(j);
                   // The column counters advance in the same lines order used to fill the tables,
                   // so column + 1 reads back this line's own column.
                   values[j] = val[currentColumn + 1];
                }
            } else {
                currentColumn = columnBar;
                columnBar++;
                values = new Object[uniqueBarValues.size()];
                for(int j=0;j<uniqueBarValues.size();j++) {
                  Object[] val = uniqueBarValues.get(j);
                  values[j] = val[currentColumn + 1];
                }
            }
            line.values = values;
            line.xids = line.containsBarGraphData() ? barXids : xids;
        }
    }
    
    /**
     * Relies on title being non-null, which the constructor guarantees only for sensor and soil
     * sensor groups.
     */
    public boolean containsGrainBinCableData() {
    	if(this.title.startsWith(this.mContext.getResources().getString(R.string.cable)))
    		return true;
    	
    	return false;
    }
}
