/*
 * Hosts a graph-drawing view and a touch-details overlay, and drives both from one unit's data.
 * Callers pass a unit to setUnit, which picks the default data group and loads that group's lines,
 * timeline and plot type into the axes view. It then sets the time window and broadcasts the
 * group's title; setUnit must come first because the group and range setters read the unit. A
 * touch inside the plot area is turned into a time, then into the nearest timeline XID for line
 * plots or the nearest bar for bar plots. The overlay then receives an x position, y positions and
 * colours, and a local broadcast announces the choice.
 */
package net.renraren.wagnetmobile.views;

import static net.renraren.wagnetmobile.views.GraphAxesView.GRAPH_BOTTOM;
import static net.renraren.wagnetmobile.views.GraphAxesView.GRAPH_LEFT;
import static net.renraren.wagnetmobile.views.GraphAxesView.GRAPH_RIGHT;
import static net.renraren.wagnetmobile.views.GraphAxesView.GRAPH_TOP;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.DataGroup;
import net.renraren.wagnetmobile.dataobjects.DataLine;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.dataLineType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.dataPlotType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.dateRangeType;

/**
 * Listens to its own touches and keeps most of its state in public fields of graphAxesView, which
 * it both writes (window dates, plot type, lines, timeline) and reads back when mapping a touch to
 * the screen.
 */
public class GraphView extends FrameLayout implements OnTouchListener {

	/**
	 * Hit rectangle for the plot area, built anew on each ACTION_DOWN and reused by the
	 * ACTION_MOVE events that follow it.
	 */
	private Rect graphRect;
	
	public Unit thisUnit;
	public DataGroup thisDataGroup;
	
	public GraphAxesView graphAxesView;
	public GraphDetailsView graphDetailsView;
	
	/**
	 * Last requested range. It may be replaced by DATE_RANGE_DAY when a custom range arrives
	 * without dates, and the bar path reads it to size each bar's time span.
	 */
	public dateRangeType dateRange;
	
	/**
	 * mTouchXID is set only on the line-plot path. mTouchDate is set on both paths, and on bar
	 * plots it holds the raw touch time rather than the chosen bar's date.
	 */
	public int mTouchXID;
	public Date mTouchDate;

	/**
	 * When false, onTouch consumes every touch without showing the overlay.
	 */
	public boolean canShowDetailsView = true;
	
    public GraphView(Context context) {
        super(context);
        this.initView(context);
    }
    
    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public GraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView(context);
    }
    
    /**
     * Shared by all three constructors. The overlay starts hidden and only becomes visible once a
     * touch lands inside the plot area.
     */
    private void initView(Context context)
    {
        inflate(context, R.layout.view_graph, this);
        
        this.graphAxesView = (GraphAxesView) this.findViewById(R.id.graphAxesView1);
        this.graphDetailsView = (GraphDetailsView) this.findViewById(R.id.graphDetailsView1);
        
        this.graphDetailsView.setVisibility(View.GONE);
    
        this.graphAxesView.initLayout(context);
        
        setOnTouchListener(this);
    }
    
    
    public void setUnit(Unit aUnit)
    {
    	thisUnit = aUnit;
    	
    	// The axes height is 0 before the first layout, which makes both bounds 0; onTouch
    	// recomputes them whenever either one is still 0.
    	graphDetailsView.setYTop((int)(GRAPH_TOP*graphAxesView.getHeight()));
    	graphDetailsView.setYBottom((int)((1-GRAPH_BOTTOM)*graphAxesView.getHeight()));
    	
    	graphAxesView.mTimeZone = thisUnit.timezone;
    	
    	if (thisUnit.data.size()>0)
    	{
    		// The remaining steps run only when the unit has data, so an empty unit never picks a
    		// default group or sends a broadcast.
    		thisUnit.checkDataMeasurementUnits();

    		DataGroup defDataGroup = thisUnit.getDefaultDataGroup();
    		// Must run before the range is set, because setDateRangeForType chooses between the
    		// line and bar window rules from the mGraphType that setDataGroup writes.
    		this.setDataGroup(defDataGroup);
    		this.setDateRangeForType(thisDataGroup.defaultDateRange);
    		System.out.println("sending dataGroupUpdated broadcast");
    		// Announces the chosen group's title so listeners can follow the group change.
    		Intent intent = new Intent(this.getContext().getString(R.string.kDataGroupUpdatedBroadcast));
    		intent.putExtra("newDataGroup", thisDataGroup.title);
    		LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(intent);    		
    	}
    	else
    	{
    		// Stores null and nothing else, so the axes view keeps whatever lines, dates and plot
    		// type it already had.
    		this.setDataGroup(null);
    	}
    }
    
    /**
     * Loads the group's default line selection into the axes view; thisUnit must already be set,
     * since the plot type, inversion and probe thresholds are read from it. A null group is only
     * stored.
     */
    public void setDataGroup(DataGroup aDataGroup)
    {
    	thisDataGroup = aDataGroup;
    	if (thisDataGroup != null)
    	{
    		graphAxesView.fullLine = aDataGroup.getSingleLineOfType(dataLineType.DATALINE_FULL);
        	graphAxesView.stressLine = aDataGroup.getSingleLineOfType(dataLineType.DATALINE_STRESS);
        	graphAxesView.refillLine = aDataGroup.getSingleLineOfType(dataLineType.DATALINE_REFILL);
        	
        	graphAxesView.mLinesToPlot = thisDataGroup.getDefaultSelectedDataLines();
        	
        	graphAxesView.times = thisDataGroup.getTimeLine();
		
    		graphAxesView.mGraphType = thisUnit.getDefaultPlotTypeForDataGroup(thisDataGroup);
		
    		graphAxesView.mInvertFlag = thisUnit.shouldPlotInvertedForDataGroup(thisDataGroup);
		
    		// -1 stands for no threshold. Only a SerialUnit with a soil probe overrides these with
    		// the probe's full, stress and refill values.
    		graphAxesView.fullValue = -1;
    		graphAxesView.stressValue = -1;
    		graphAxesView.refillValue = -1;
    	
    		if (thisUnit instanceof SerialUnit)
    		{
    			SerialUnit serialUnit = (SerialUnit)thisUnit;
    			if (serialUnit.soilProbe != null)
    			{
    				graphAxesView.fullValue = serialUnit.soilProbe.full;
    				graphAxesView.stressValue = serialUnit.soilProbe.stress;
    				graphAxesView.refillValue = serialUnit.soilProbe.refill;
    			}
    		}
    	
    		// mNoDataLabel may not exist yet, so the visibility update is skipped until it does.
    		if (graphAxesView.mNoDataLabel != null) graphAxesView.setNoDataLabelVisibility();
		
    		graphAxesView.invalidate();
    	}
    }
    
    /**
     * With useDefaultLines false, the group's current line selection is kept instead of its
     * defaults, and the axes time zone is refreshed; this branch requires aDataGroup to be
     * non-null.
     */
    public void setDataGroup(DataGroup aDataGroup, boolean useDefaultLines)
    {
    	if (useDefaultLines)
    	{
    		setDataGroup(aDataGroup);    		
    	}
    	else
    	{
    		thisDataGroup = aDataGroup;
    		
        	graphAxesView.mLinesToPlot = thisDataGroup.getSelectedDataLines();
		
        	graphAxesView.times = thisDataGroup.getTimeLine();
        	graphAxesView.mTimeZone = thisUnit.timezone;
		
        	graphAxesView.fullLine = thisDataGroup.getSingleLineOfType(dataLineType.DATALINE_FULL);
        	graphAxesView.stressLine = thisDataGroup.getSingleLineOfType(dataLineType.DATALINE_STRESS);
        	graphAxesView.refillLine = thisDataGroup.getSingleLineOfType(dataLineType.DATALINE_REFILL);
		
        	graphAxesView.mGraphType = thisUnit.getDefaultPlotTypeForDataGroup(thisDataGroup);
		
        	graphAxesView.mInvertFlag = thisUnit.shouldPlotInvertedForDataGroup(thisDataGroup);
		
        	graphAxesView.fullValue = -1;
        	graphAxesView.stressValue = -1;
        	graphAxesView.refillValue = -1;
    	
        	if (thisUnit instanceof SerialUnit)
        	{
        		SerialUnit serialUnit = (SerialUnit)thisUnit;
        		if (serialUnit.soilProbe != null)
        		{
        			graphAxesView.fullValue = serialUnit.soilProbe.full;
        			graphAxesView.stressValue = serialUnit.soilProbe.stress;
        			graphAxesView.refillValue = serialUnit.soilProbe.refill;
        		}	
        	}
    	
        	if (graphAxesView.mNoDataLabel != null) graphAxesView.setNoDataLabelVisibility();
		
        	graphAxesView.invalidate();
    	}
    	
    }
    
    /**
     * Without explicit dates, DATE_RANGE_OTHER falls back to a one-day window below.
     */
    public void setDateRangeForType(dateRangeType aDateRange)
    {
    	this.setDateRangeForType(aDateRange, null, null);
    }
    
    /**
     * Sets mFirstDate and mLastDate on the axes view, anchored on the unit's last reading. Line
     * and dispersion plots get a window ending exactly at that reading; other plot types get a
     * window aligned to whole hours or days. Custom dates apply only to DATE_RANGE_OTHER, and only
     * when both are given.
     */
    public void setDateRangeForType(dateRangeType aDateRange, Date aStartDate, Date aEndDate)
    {
    	// Stored before the null-unit check, so a range chosen before any unit arrives is still
    	// used by later calls.
    	this.dateRange = aDateRange;
    	
    	if (thisUnit == null) return;

        Calendar tempCal = Calendar.getInstance();
        tempCal.setTime(thisUnit.lastReading);
        // Giving the calendar the unit's time zone makes the hour and midnight truncation below
        // fall on the unit's local clock, not the device's.
        tempCal.setTimeZone(thisUnit.timezone);
        
    	if ((graphAxesView.mGraphType == dataPlotType.DATAPLOT_LINE) || (graphAxesView.mGraphType == dataPlotType.DATAPLOT_VERTICAL_DISPERSION))
    	{
    		// For these plot types the window always ends at the last reading itself, unless
    		// custom dates are used.
    		graphAxesView.mLastDate = tempCal.getTime();
    		switch (dateRange) 
    		{
                case DATE_RANGE_DAY:
                    tempCal.add(Calendar.SECOND, -60 * 60 * 24);
                    break;

                case DATE_RANGE_2_DAY:
                    tempCal.add(Calendar.SECOND, -60 * 60 * 24 * 2);
                    break;

                case DATE_RANGE_WEEK:
                    tempCal.add(Calendar.SECOND, -60 * 60 * 24 * 7);
                    break;

                case DATE_RANGE_MONTH:
                    // Thirty days here, while the bar branch uses 31 days counted from the day
                    // after the reading.
                    tempCal.add(Calendar.SECOND, -60 * 60 * 24 * 30);
                    break;

                case DATE_RANGE_OTHER:
                	if ((aStartDate != null) && (aEndDate != null))
                	{
                		tempCal.setTime(aStartDate);
                		graphAxesView.mLastDate = aEndDate;
                	}
                	else
                	{
                		dateRange = dateRangeType.DATE_RANGE_DAY;
                		tempCal.add(Calendar.SECOND, -60 * 60 * 24);
                	}
                	break;

                default:
                	// Any other range value gets the 30-day window.
                	tempCal.add(Calendar.SECOND, -60 * 60 * 24 * 30);
                    break;
            }
    		graphAxesView.mFirstDate = tempCal.getTime();
    	}
    	else
    	{
    		//drop minutes and seconds
    		tempCal.set(Calendar.MINUTE, 0);
    		tempCal.set(Calendar.SECOND, 0);
    		// Example: a last reading at 14:37 becomes 14:00. The day case then gives a window
    		// from 15:00 the previous day to 15:00, so the hour holding the reading is fully
    		// covered.
    		switch (dateRange) 
    		{
                case DATE_RANGE_DAY:
                    tempCal.add(Calendar.HOUR_OF_DAY, 1);
                    graphAxesView.mLastDate = tempCal.getTime();
                    tempCal.add(Calendar.HOUR_OF_DAY, -24);
                    graphAxesView.mFirstDate = tempCal.getTime();
                    break;

                case DATE_RANGE_2_DAY:
                	tempCal.add(Calendar.HOUR_OF_DAY, 1);
                	graphAxesView.mLastDate = tempCal.getTime();
                	// Same as the day case but 48 hours long.
                	tempCal.add(Calendar.HOUR_OF_DAY, -48);
                	graphAxesView.mFirstDate = tempCal.getTime();
                    break;

                case DATE_RANGE_WEEK:
                	//drop hours too
                	tempCal.set(Calendar.HOUR_OF_DAY, 0);
                	// Example: a reading at 14:37 gives a window ending at the next midnight and
                	// starting seven days before it.
                	tempCal.add(Calendar.DATE, 1);
                	graphAxesView.mLastDate = tempCal.getTime();
                	tempCal.add(Calendar.DATE, -7);
                	graphAxesView.mFirstDate = tempCal.getTime();
                    break;

                case DATE_RANGE_MONTH:
                	//drop hours too
                	tempCal.set(Calendar.HOUR_OF_DAY, 0);
                	tempCal.add(Calendar.DATE, 1);
                	graphAxesView.mLastDate = tempCal.getTime();
                	// The window spans 31 whole days up to the next midnight.
                	tempCal.add(Calendar.DATE, -31);
                	graphAxesView.mFirstDate = tempCal.getTime();
                    break;

                case DATE_RANGE_OTHER:
                	if ((aStartDate != null) && (aEndDate != null))
                	{
                		// Custom dates are used as given, without any truncation.
                		graphAxesView.mFirstDate = aStartDate;
                		graphAxesView.mLastDate = aEndDate;
                	}
                	else
                	{
                		dateRange = dateRangeType.DATE_RANGE_DAY;
                		tempCal.add(Calendar.HOUR_OF_DAY, 1);
                        graphAxesView.mLastDate = tempCal.getTime();
                        tempCal.add(Calendar.HOUR_OF_DAY, -24);
                        graphAxesView.mFirstDate = tempCal.getTime();
                	}
                	break;

                default:
                	// Any other range leaves the previous window dates in place.
                	break;
            }	
    	}
    	// The axes view receives the range actually applied, including the DATE_RANGE_DAY
    	// fallback.
    	graphAxesView.dateRange = dateRange;
    }

    /**
     * Switches the plot type and recomputes the window, because line plots and bar plots align
     * their windows differently.
     */
    public void setGraphType(dataPlotType aPlotType)
    {
    	//reset values in the details view
    	graphDetailsView.fullYLoc = -1;
    	// -1 hides the full, refill and stress markers until the next line-plot touch sets them
    	// again.
    	graphDetailsView.refillYLoc = -1;
    	graphDetailsView.stressYLoc = -1;
    	
    	graphAxesView.mGraphType = aPlotType;
    	// Passing the current window dates keeps a custom DATE_RANGE_OTHER window intact. Every
    	// other range is rebuilt from the last reading under the new plot type's rules.
    	this.setDateRangeForType(dateRange, graphAxesView.mFirstDate, graphAxesView.mLastDate);
    	graphAxesView.invalidate();
    }
    
    /**
     * Applies a line toggle to the group, then re-derives the plot type, window, inversion and
     * timeline from the new selection, redraws, and broadcasts the group title.
     */
    public void updateDataGroupWithSelectedLine(DataLine dataLine)
    {
        this.thisDataGroup.updateForLineSelection(dataLine);
        graphAxesView.mLinesToPlot = thisDataGroup.getSelectedDataLines();
        
        // setGraphType runs before the timeline is refreshed, so the window matches the plot type
        // chosen for the new selection.
        this.setGraphType(thisUnit.getDefaultPlotTypeForDataGroup(thisDataGroup));      
        graphAxesView.mInvertFlag = thisUnit.shouldPlotInvertedForDataGroup(this.thisDataGroup);        
        
        graphAxesView.times = this.thisDataGroup.getTimeLine();
               
        graphAxesView.invalidate();
        
        Intent intent = new Intent(this.getContext().getString(R.string.kDataGroupUpdatedBroadcast));
        intent.putExtra("newDataGroup", thisDataGroup.title);
        LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(intent);	
    }
    
    
    /**
     * Maps an x pixel to the XID of the timeline sample nearest in time. The x position is turned
     * into seconds into the window, the sample on each side of that instant is found, and the
     * nearer one wins.
     */
    public int getClosestTime(float xLoc)
    {
        Date firstDate = graphAxesView.mFirstDate;
        Date endDate = graphAxesView.mLastDate;
         
        // Window length in whole seconds, kept as int.
        int numSec = (int)((endDate.getTime() - firstDate.getTime()) / 1000);
        
        // The x position is clamped to the plot's right edge and measured from its left edge. For
        // example, a touch halfway across the plot area of a one-day window gives 86400 × 0.5 =
        // 43200 seconds after mFirstDate.
        int thisSec = (int)(numSec * ((float)((int)Math.min(xLoc, graphAxesView.getWidth() * (1 - GRAPH_RIGHT)) - (GRAPH_LEFT * graphAxesView.getWidth())) / (float)((1 - GRAPH_LEFT - GRAPH_RIGHT) * graphAxesView.getWidth())));
         
        Calendar cal = Calendar.getInstance();
        cal.setTime(firstDate);
        cal.add(Calendar.SECOND, thisSec);
        Date thisDate = cal.getTime();
        
        Date closestDate = firstDate;
        Date nextDate = endDate;
        // When the timeline is empty, the loop does not run and the result is 0.
        int closestXID = (graphAxesView.times.xids.length > 0) ? graphAxesView.times.xids[0] : 0;
        int nextXID = 0;
         
        // The scan depends on times.values being in ascending order. It stops at the first sample
        // that is not earlier than the touch time, which becomes the next candidate.
        for (int i = 0; i < graphAxesView.times.values.length; i++)
        {
            Date pullDate = (Date)graphAxesView.times.values[i];
            int pullXID = graphAxesView.times.xids[i];
             
            if (pullDate.before(thisDate))
            {
                closestXID = pullXID;
                closestDate = pullDate;
                // With no later sample, the window's end stands for this one.
                nextXID = pullXID;
            }
            else
            {
                nextXID = pullXID;
                nextDate = pullDate;
                break;
            }
        }
    	
        // Example: samples at 10:00 and 10:30 with a touch at 10:20 give closestDiff 1200 and
        // nextDiff 600, so the 10:30 XID wins. A tie keeps the earlier sample.
        int finalXID = closestXID;
        
        int closestDiff = (int)((thisDate.getTime() - closestDate.getTime()) / 1000);
        int nextDiff = (int)((nextDate.getTime() - thisDate.getTime()) / 1000);
         
        if (nextDiff < closestDiff) finalXID = nextXID;
         
        // A previous sample that falls before the window start loses to the next one. Otherwise, a
        // next sample past the window end loses to the previous one.
        if (closestDate.before(firstDate)) finalXID = nextXID;
        else if (nextDate.after(endDate)) finalXID = closestXID;
         
    	return finalXID;  	
    }
    
    /**
     * Places the overlay at the timeline date of the given XID and computes one y position per
     * plotted line. On gradient plots it also computes y positions for the full, refill and stress
     * lines.
     */
    public void updateGraphForDate(int thisXID)
    {
        // The first matching timeline index is used; an XID not in the timeline falls back to
        // index 0.
        int keyIndex = 0;
        for (int i=0; i<graphAxesView.times.xids.length; i++)
        {
            if (graphAxesView.times.xids[i] == thisXID) 
            {
            	keyIndex = i; 
            	break;
            }
        }
         
        Date keyDate = (Date)graphAxesView.times.values[keyIndex];
    	
        Date startDate = graphAxesView.mFirstDate;
        Date endDate = graphAxesView.mLastDate;
        
        // Both differences are divided as long values before widening, so they count whole
        // seconds.
        float totalSecs = (endDate.getTime() - startDate.getTime()) / 1000;
        float getSecs = (keyDate.getTime() - startDate.getTime()) / 1000;
        
        float graphHeight = (float)((1 - GRAPH_TOP - GRAPH_BOTTOM) * graphAxesView.getHeight());
        float graphTop = (float)(GRAPH_TOP * graphAxesView.getHeight());
        
        // The x position is the sample's fraction of the window, mapped onto the plot width. A
        // sample halfway through the window lands at the middle of the plot area.
        graphDetailsView.setXLoc((float)((1 - GRAPH_LEFT - GRAPH_RIGHT) * graphAxesView.getWidth()) * (getSecs / totalSecs) + (float)(GRAPH_LEFT * graphAxesView.getWidth()));
        this.mTouchXID = thisXID;
        this.mTouchDate = keyDate;

     	// Parallel arrays in line order, passed together to the overlay.
     	float[] points = new float[graphAxesView.mLinesToPlot.size()];
     	int[] colors = new int[graphAxesView.mLinesToPlot.size()];

     	Double valueForDataLine;
     	// index 0 is used for a line with no matching XID
     	int dataIndex = 0;
    	for (int idx=0; idx<graphAxesView.mLinesToPlot.size(); idx++)
    	{
            DataLine thisLine = graphAxesView.mLinesToPlot.get(idx);
            Object[] data = thisLine.values;
            int[] xids = thisLine.xids;
            dataIndex = 0;
            int color = thisLine.color;
        				
            // The loop has no break, so the last matching index wins.
            for (int i = 0; i < xids.length; i++)
            {
            	if (xids[i] == thisXID) 
            	{
            		dataIndex = i; 
            	}
            }
            
            valueForDataLine = (Double)data[dataIndex];          
            if (graphAxesView.mGraphType == dataPlotType.DATAPLOT_VERTICAL_DISPERSION)
            {
            	// On dispersion plots each line is drawn shifted by its own offset, so the same
            	// per-line offset is removed here to match the drawing.
            	valueForDataLine -= (Double)graphAxesView.mOffsets.get(idx);
            }

            // Example with mYMin 0, mYMax 100, graphTop 10, graphHeight 200 and a value of 25: the
            // ET sense gives 10 + 200 × 75/100 = 160, so high values sit near the top. The water
            // sense gives 10 + 200 × 25/100 = 60.
            Double referenceY;
            if (graphAxesView.mInvertFlag) // water sense
            	referenceY = graphTop + (graphHeight * ((valueForDataLine - graphAxesView.mYMin) / (graphAxesView.mYMax - graphAxesView.mYMin)));
            else // ET sense
            	referenceY = graphTop + (graphHeight * ((graphAxesView.mYMax - valueForDataLine) / (graphAxesView.mYMax - graphAxesView.mYMin)));
            
            points[idx] = (float)referenceY.doubleValue();
        	colors[idx] = color;
         }
         
         if (graphAxesView.mShouldShowGradient == true)
         {
        	 if (graphAxesView.fullLine != null)
     		{
     			Object[] data = graphAxesView.fullLine.values;
     			int[] xids = graphAxesView.fullLine.xids;
     			dataIndex = 0;
     			for (int i = 0; i < xids.length; i++)
     			{
     				if (xids[i] == thisXID) 
     				{
     					dataIndex = i; 
     				}
     			}
     			
     			valueForDataLine = (Double)data[dataIndex];
             
     			Double referenceY;
     			if (graphAxesView.mInvertFlag) // water sense
     			{
     				referenceY = graphTop + (graphHeight * ((valueForDataLine - graphAxesView.mYMin) / (graphAxesView.mYMax - graphAxesView.mYMin)));
     			}
     			else // ET sense
     			{
     				referenceY = graphTop + (graphHeight * ((graphAxesView.mYMax - valueForDataLine) / (graphAxesView.mYMax - graphAxesView.mYMin)));
     			}
     			// A zero value updates nothing, so the overlay keeps the previous value and marker
     			// position for this line.
     			if (valueForDataLine != 0) 
     			{
     				graphDetailsView.fullValue = valueForDataLine;
     				graphDetailsView.fullYLoc = (float)referenceY.doubleValue();
     			}
     		}
                 
     		if (graphAxesView.refillLine != null)
     		{
     			Object[] data = graphAxesView.refillLine.values;
     			int[] xids = graphAxesView.refillLine.xids;
     			dataIndex = 0;
     			for (int i = 0; i < xids.length; i++)
     			{
     				if (xids[i] == thisXID) 
     				{
     					dataIndex = i; 
     				}
     			}
     			
     			valueForDataLine = (Double)data[dataIndex];
             
     			Double referenceY;
     			if (graphAxesView.mInvertFlag) // water sense
     			{
     				referenceY = graphTop + (graphHeight * ((valueForDataLine - graphAxesView.mYMin) / (graphAxesView.mYMax - graphAxesView.mYMin)));
     			}
     			else // ET sense
     			{
     				referenceY = graphTop + (graphHeight * ((graphAxesView.mYMax - valueForDataLine) / (graphAxesView.mYMax - graphAxesView.mYMin)));
     			}
     			if (valueForDataLine != 0) 
     			{
     				graphDetailsView.refillValue = valueForDataLine;
     				graphDetailsView.refillYLoc = (float)referenceY.doubleValue();
     			}
     		}
                 
     		if (graphAxesView.stressLine != null)
     		{
     			Object[] data = graphAxesView.stressLine.values;
     			int[] xids = graphAxesView.stressLine.xids;
     			dataIndex = 0;
     			for (int i = 0; i < xids.length; i++)
     			{
     				if (xids[i] == thisXID) 
     				{
     					dataIndex = i; 
     				}
     			}
     			
     			valueForDataLine = (Double)data[dataIndex];
             
     			Double referenceY;
     			if (graphAxesView.mInvertFlag) // water sense
     			{
     				referenceY = graphTop + (graphHeight * ((valueForDataLine - graphAxesView.mYMin) / (graphAxesView.mYMax - graphAxesView.mYMin)));
     			}
     			else // ET sense
     			{
     				referenceY = graphTop + (graphHeight * ((graphAxesView.mYMax - valueForDataLine) / (graphAxesView.mYMax - graphAxesView.mYMin)));
     			}
     			if (valueForDataLine != 0) 
     			{
     				graphDetailsView.stressValue = valueForDataLine;
     				graphDetailsView.stressYLoc = (float)referenceY.doubleValue();
     			}
     		}
         }
         else
         {
        	 graphDetailsView.fullYLoc = -1;
        	 graphDetailsView.refillYLoc = -1;
        	 graphDetailsView.stressYLoc = -1;
         }

         graphDetailsView.setPoints(points);
         graphDetailsView.setColors(colors);
         
         graphDetailsView.invalidate();
    }
    
    /**
     * Bar-plot counterpart of the line path. It turns the touch into a time, picks the nearest
     * bar, and places one overlay point at the bar's top. It then broadcasts the bar's index with
     * a formatted start and end time.
     */
    public void updateBarGraphForPoint(MotionEvent event)
    {
    	Date startDate = graphAxesView.mFirstDate;
    	Date endDate = graphAxesView.mLastDate;

        float graphWidth = (float)((1 - GRAPH_LEFT - GRAPH_RIGHT) * graphAxesView.getWidth());
        float graphHeight = (float)((1 - GRAPH_TOP - GRAPH_BOTTOM) * graphAxesView.getHeight());
        float graphLeft = (float)(GRAPH_LEFT * graphAxesView.getWidth());
        float graphTop = (float)(GRAPH_TOP * graphAxesView.getHeight());

    	// Window length in whole seconds, used both for the touch time and for placing the chosen
    	// bar.
    	float numSecs = (endDate.getTime() - startDate.getTime()) / 1000;
    	
    	int thisSec = (int)(numSecs * (((int)Math.min(event.getX(), graphAxesView.getWidth() * (1 - GRAPH_RIGHT)) - graphLeft) / graphWidth));
    	
    	Calendar cal = Calendar.getInstance();
    	cal.setTime(startDate);
    	cal.add(Calendar.SECOND, thisSec);
    	Date thisDate = cal.getTime();
    	
    	// Holds the touch time itself, not the date of the chosen bar.
    	mTouchDate = thisDate;
    	
    	Date closestDate = startDate;
    	Date nextDate = endDate;
    	int closestBar = 0;
    	int nextBar = 0;
    	
    	Date nextBarDate;
    	// mBarValues interleaves pairs: each even index holds a bar's date and the following odd
    	// index holds its value, so size/2 is the bar count.
    	for (int i = 0; i < graphAxesView.mBarValues.size() / 2; i++)
    	{
    		nextBarDate = (Date)graphAxesView.mBarValues.get(i * 2);
    		
    		if (nextBarDate.before(thisDate))
    		{
    			closestBar = i;
    			closestDate = nextBarDate;
    			// With no later bar, this one is also the next.
    			nextBar = i;
    			nextDate = nextBarDate;
    		}
    		else
    		{
    			nextBar = i;
    			nextDate = nextBarDate;
    			break;
    		}
    	}
    	
    	// Bar i's value sits at index 2i+1; for example, bar 3 reads index 7.
    	int finalBar = closestBar * 2 + 1;
    	Date finalDate = closestDate;
    	
    	// A tie keeps the earlier bar, as in getClosestTime.
    	long closestDiff = (int)((thisDate.getTime() - closestDate.getTime()) / 1000);
    	long nextDiff = (int)((nextDate.getTime() - thisDate.getTime()) / 1000);
    	
    	if (nextDiff < closestDiff)
    	{
    		finalBar = nextBar * 2 + 1;
    		finalDate = nextDate;
    	}
    	
    	if (closestDate.before(startDate))
    	{
    		finalBar = nextBar * 2 + 1;
    		finalDate = nextDate;
    	}
    	
    	if (nextDate.after(endDate))
    	{
    		finalBar = closestBar * 2 + 1;
    		finalDate = closestDate;
    	}
    	
    	//x loc of the chosen bar
    	float xLoc = graphLeft + (graphWidth * (((finalDate.getTime() - startDate.getTime()) / 1000) / numSecs));
    	
    	// The overlay line is snapped to the chosen bar's date, not to the raw touch position.
    	graphDetailsView.setXLoc(xLoc);
    	
    	//get bar value
    	float[] barValForXLoc = new float[1];
    	// A bar plot shows one point and one colour.
    	int[] barColors = new int[1];
    	
    	float barHeight;
    	// (mYMin − v)/(mYMin − mYMax) equals (v − mYMin)/(mYMax − mYMin), so both senses use the
    	// same mapping as the line path.
    	if (graphAxesView.mInvertFlag) // water sense
    	{
    		barHeight = (float)(graphTop + (graphHeight * (graphAxesView.mYMin - (Double)graphAxesView.mBarValues.get(finalBar)) / (graphAxesView.mYMin - graphAxesView.mYMax)));
    	}
    	else // ET sense
    	{
    		barHeight = (float)(graphTop + (graphHeight * (graphAxesView.mYMax - (Double)graphAxesView.mBarValues.get(finalBar)) / (graphAxesView.mYMax - graphAxesView.mYMin)));              	
    	}
    	
    	barValForXLoc[0] = barHeight;
    	
    	// Takes the first plotted line's colour, so mLinesToPlot must not be empty here.
    	int defaultColor = graphAxesView.mLinesToPlot.get(0).color;
    	// Cumulative-change bars are coloured by sign: blue for a decrease in the water sense or
    	// an increase in the ET sense, red otherwise, including zero.
    	if (graphAxesView.mGraphType == dataPlotType.DATAPLOT_CUMULATIVE_CHANGE_BAR)
    	{
    		if (graphAxesView.mInvertFlag) // water sense
    		{
    			if ((Double)graphAxesView.mBarValues.get(finalBar) < 0) barColors[0] = Color.BLUE;
    			else barColors[0] = Color.RED;
    		}
    		else
    		{
    			if ((Double)graphAxesView.mBarValues.get(finalBar) > 0) barColors[0] = Color.BLUE;
    			else barColors[0] = Color.RED;              	
    		}
    	}
    	else barColors[0] = defaultColor;
    	
    	graphDetailsView.setPoints(barValForXLoc);
    	graphDetailsView.setColors(barColors);

    	Calendar tempCal = Calendar.getInstance();
    	tempCal.setTimeZone(thisUnit.timezone);
    	// (finalBar−1)/2 turns the value index back into the bar's index.
    	Date startTime = graphAxesView.barStartDates.get((finalBar-1)/2);
    	tempCal.setTime(startTime);
    	Date endTime = null;
    	// Each bar covers one hour on the day range, 90 minutes on the two-day range, and one day
    	// otherwise.
    	if (dateRange == dateRangeType.DATE_RANGE_DAY)
    	{
    		tempCal.add(Calendar.SECOND, 60 * 60);
    		endTime = tempCal.getTime();
    	}
    	else if (dateRange == dateRangeType.DATE_RANGE_2_DAY)
    	{
    		tempCal.add(Calendar.SECOND, 60 * 60 + 30 * 60);
    		endTime = tempCal.getTime();
    	}
    	else
    	{
    		tempCal.add(Calendar.SECOND, 60 * 60 * 24);
    		endTime = tempCal.getTime();            	  		
    	}
    	// Both times are formatted in the unit's time zone, matching the window arithmetic.
    	DateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM dd, h:mm a");
    	dateFormat.setTimeZone(thisUnit.timezone);
    	String lowerTime = dateFormat.format(startTime);
    	String upperTime = dateFormat.format(endTime);

    	String string = this.getContext().getString(R.string.kGraphTouchedBroadcast);
		Intent intent = new Intent(string);
		// closestBar carries the odd value index into mBarValues, not the bar's ordinal.
		intent.putExtra("closestBar", finalBar);
		intent.putExtra("lowerString", lowerTime);
		intent.putExtra("upperString", upperTime);
		intent.putExtra("touchesEnded", false);
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    	
    	graphDetailsView.invalidate();
    }
    
    /**
     * Hides the overlay and broadcasts touchesEnded true.
     */
    public void dismissGraphDetailsView()
    {
    	graphDetailsView.setVisibility(View.GONE);
    	Intent intent = new Intent(this.getContext().getString(R.string.kGraphTouchedBroadcast));
    	intent.putExtra("touchesEnded", true);
    	LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(intent);    	
    }
    
    @Override
	public boolean performClick() {
		// Calls the super implementation, which generates an AccessibilityEvent
		// and calls the onClick() listener on the view, if any    
		return super.performClick();
	}

	/**
	 * Shows and updates the overlay for touches inside the plot area; touches outside it are
	 * consumed without any change.
	 */
	public boolean onTouch(View view, MotionEvent event) 
	{
		// With no data, every touch is consumed and nothing is shown.
		if (graphAxesView.mNoData)
		{
			return true;
		}
		
		if (!canShowDetailsView) return true;

		// Catches the case where setUnit ran before layout and stored zero bounds.
		if ((graphDetailsView.mYTop == 0) || (graphDetailsView.mYBottom == 0)) 
    	{
    		graphDetailsView.setYTop((int)(GRAPH_TOP*graphAxesView.getHeight()));
    		graphDetailsView.setYBottom((int)((1-GRAPH_BOTTOM)*graphAxesView.getHeight()));
    	}
		
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
				int viewWidth = view.getWidth();
				int viewHeight = view.getHeight();
		
		        // The rectangle starts at the plot's left and top edges but extends to the view's
		        // right and bottom positions within its parent.
		        graphRect = new Rect((int)(GRAPH_LEFT * viewWidth), (int)(GRAPH_TOP * viewHeight), view.getRight(), view.getBottom());
		        if (graphRect.contains((int)event.getX(), (int)event.getY()))
		        {
		        	graphDetailsView.setVisibility(View.VISIBLE);

		        	if ((graphAxesView.mGraphType == dataPlotType.DATAPLOT_BAR) || (graphAxesView.mGraphType == dataPlotType.DATAPLOT_CUMULATIVE_CHANGE_BAR))
		        	{
		        		this.updateBarGraphForPoint(event);
		        	}
		        	else
		        	{
		        		int selectedXID = this.getClosestTime(event.getX());
		        		this.updateGraphForDate(selectedXID);

		        		String string = this.getContext().getString(R.string.kGraphTouchedBroadcast);
		        		Intent intent = new Intent(string);
		        		intent.putExtra("thisXID", selectedXID);
		        		intent.putExtra("touchesEnded", false);
		        		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
		        	}
		        }
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			// Reuses the rectangle from the last ACTION_DOWN rather than building a new one.
			if (graphRect.contains((int)event.getX(), (int)event.getY()))
		    {
		        graphDetailsView.setVisibility(View.VISIBLE);

		        if ((graphAxesView.mGraphType == dataPlotType.DATAPLOT_BAR) || (graphAxesView.mGraphType == dataPlotType.DATAPLOT_CUMULATIVE_CHANGE_BAR))
		        {
		        	this.updateBarGraphForPoint(event);
		        }
		        else
		        {
		        	int selectedXID = this.getClosestTime(event.getX());
		        	this.updateGraphForDate(selectedXID);
		        
		        	Intent intent = new Intent(this.getContext().getString(R.string.kGraphTouchedBroadcast));
		        	intent.putExtra("thisXID", selectedXID);
		        	intent.putExtra("touchesEnded", false);
		        	LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
		        }
		    }
		}
		
		// Returning true for every event, ACTION_DOWN included, makes the view keep receiving the
		// rest of the gesture.
		return true;
	}
}
