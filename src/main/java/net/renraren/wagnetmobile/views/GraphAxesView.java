/*
 * Draws a time-series chart inside a FrameLayout: a dashed grid, date labels along the bottom,
 * value labels on the right, and then line plots, plain bars, signed change bars or vertically
 * spread lines, chosen by mGraphType. Callers fill the public fields (date window, lines, times,
 * plot type, date range, optional full, refill and stress levels) and must call initLayout before
 * the view is measured, because onMeasure and onLayout use the label it creates. Each onDraw runs
 * checkTimeRange, draws the grid and x labels, then calls setYLimits to fix mYMin and mYMax before
 * distributeYLabels and getDataForTimeRange. getDataForTimeRange maps date/value pairs to pixel
 * pairs against those limits.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region.Op;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.DataLine;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.dataLineType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.dateRangeType;

public class GraphAxesView extends FrameLayout {

	/**
	 * Set by initLayout and used for resources during drawing, so initLayout must run before the
	 * first draw.
	 */
	public Context mContext;

	/**
	 * The plotted time window; getDataForTimeRange drops points outside it and maps the rest
	 * linearly across the plot width.
	 */
	public Date mFirstDate;
	public Date mLastDate;
	/**
	 * Value limits of the plot area, written by setYLimits on every draw and read by
	 * distributeYLabels, getDataForTimeRange and the cumulative bar baseline.
	 */
	public double mYMin;
	public double mYMax;

	/**
	 * Margins as fractions of the view size. They are static and not final, so changing one moves
	 * the plot area of every instance. For a 1000 x 500 px view the plot spans x 90..910 and y
	 * 15..450.
	 */
	public static double GRAPH_TOP = 0.03;
	public static double GRAPH_BOTTOM = 0.1;
	public static double GRAPH_LEFT = 0.09;
	public static double GRAPH_RIGHT = 0.09;

	/**
	 * Converted to pixels in onDraw. A plot narrower than five of these segments gets 5 vertical
	 * grid lines instead of 6.
	 */
	public static double MIN_GRAPH_HORIZONTAL_SEGMENT_WIDTH = 80; 			//in dp
	
	public RenraRenApplication.dataPlotType mGraphType;
	public ArrayList<DataLine> mLinesToPlot;
	public ArrayList<Object> mBarValues = new ArrayList<Object>(); 			//alternating pairs: x value (Date) then y value (double)
	
	/**
	 * One vertical shift per line for the dispersion plot, set by setYLimits; index l matches
	 * mLinesToPlot index l.
	 */
	public ArrayList<Object> mOffsets = new ArrayList<Object>();

	/**
	 * Set by checkTimeRange; when true, onDraw shows mNoDataLabel and stops after the grid.
	 */
	public boolean mNoData;
	public TextView mNoDataLabel;

	/**
	 * When set, larger values are drawn lower: y labels count up from the top, and pixel mapping
	 * uses the non-inverted fraction.
	 */
	public boolean mInvertFlag;

	/**
	 * Height of the plot area in pixels, used to space the horizontal grid lines and the y labels.
	 */
	private float mGraphHeight;

	/**
	 * Recomputed in onDraw: true only for a single SUM or AVERAGE line plot, which enables the
	 * full, refill and stress overlays.
	 */
	public boolean mShouldShowGradient;
	/**
	 * Overlay levels; onDraw and setYLimits skip any level that is -1 or 0.
	 */
	public double fullValue = -1,stressValue = -1,refillValue = -1;

	/**
	 * times holds Date objects index-aligned with every line's values; the code reads values[i]
	 * for each i of times.values, so every line needs at least that many entries.
	 */
	public DataLine fullLine,refillLine,stressLine,times;

	public ArrayList<TextView> xLabels;
	public ArrayList<TextView> yLabels;
	/**
	 * Start of each bar interval in ascending order, rebuilt by setYLimits for both bar plot
	 * types.
	 */
	public ArrayList<Date> barStartDates;

	/**
	 * Refreshed from getWidth/getHeight at the start of onDraw, so drawing uses the laid-out size,
	 * not only the measured one.
	 */
	private double mWidth;
	private double mHeight;

	/**
	 * Applied to the three formatters in onDraw and to the calendars that build bar intervals.
	 */
	public TimeZone mTimeZone;
	public SimpleDateFormat dateFormatter;
	public SimpleDateFormat dayFormatter;
	public SimpleDateFormat timeFormatter;

	public RenraRenApplication.dateRangeType dateRange;

	/**
	 * A FrameLayout skips onDraw unless setWillNotDraw(false) is called, so each constructor calls
	 * it.
	 */
	public GraphAxesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	
	}

	public GraphAxesView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		setWillNotDraw(false);

	}

	public GraphAxesView(Context context) {
		super(context);

		setWillNotDraw(false);

		// A software layer gives a software canvas, where clipPath works; the try/catch around
		// each clipPath covers canvases that throw UnsupportedOperationException.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Layout-editor previews skip measuring because mNoDataLabel exists only after initLayout.
		if (isInEditMode()) return;
		
		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		mHeight = MeasureSpec.getSize(heightMeasureSpec);

		mGraphHeight = (float)((1.0 - GRAPH_TOP - GRAPH_BOTTOM) * mHeight);

		// The no-data label is sized exactly to the plot area, e.g. 820 x 435 px for a 1000 x 500
		// px view, so its centered text sits in the middle of the plot.
		mNoDataLabel.measure(MeasureSpec.makeMeasureSpec((int)((1.0 - GRAPH_LEFT - GRAPH_RIGHT) * mWidth), MeasureSpec.EXACTLY), 
				MeasureSpec.makeMeasureSpec((int)((1.0 - GRAPH_TOP - GRAPH_BOTTOM) * mHeight), MeasureSpec.EXACTLY));

		// Hidden here; onDraw makes it visible again when mNoData is set.
		mNoDataLabel.setVisibility(View.GONE);
	}

	@Override 
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (isInEditMode()) return;

		// Places the label over the plot rectangle, using the sizes stored by onMeasure.
		mNoDataLabel.layout((int)(GRAPH_LEFT * mWidth), (int)(GRAPH_TOP * mHeight), (int)((1.0 - GRAPH_RIGHT)*mWidth), (int)((1.0 - GRAPH_BOTTOM) * mHeight));

	}

	@Override 
	protected void onDraw(Canvas canvas) {
		// The canvas state saved here is the one that the restore/save pairs below go back to,
		// clearing clips and shaders between plotted lines.
		if (isInEditMode()) return;

		canvas.save();

		mWidth = getWidth();
		mHeight = getHeight();

		// Formatters are rebuilt on each draw so a new mTimeZone takes effect; distributeXLabels
		// picks one of them by dateRange.
		dateFormatter = new SimpleDateFormat("MMM dd");
		dayFormatter = new SimpleDateFormat("EEEEE");
		timeFormatter = new SimpleDateFormat("h a");
		
		if(mTimeZone != null) {
			dateFormatter.setTimeZone(mTimeZone);
			dayFormatter.setTimeZone(mTimeZone);
			timeFormatter.setTimeZone(mTimeZone);
		}

		// Must run before the mNoData test below, since it sets that flag from times and the
		// window.
		checkTimeRange();

		Paint barPlotPaint = new Paint();
		barPlotPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		barPlotPaint.setStyle(Paint.Style.FILL);

		int topColor = 0xffeeeeee;
		int bottomColor = 0xffaaaaaa;

		Shader mShader = new LinearGradient(
				(float)(GRAPH_LEFT * mWidth), (float)(GRAPH_TOP * mHeight), 
				(float)(GRAPH_LEFT * mWidth), (float)((1.0 - GRAPH_BOTTOM) * mHeight), topColor, bottomColor, Shader.TileMode.MIRROR);

		barPlotPaint.setShader(mShader);

		// graphRect is the full plot area, used later for the background fill of the gradient line
		// plot.
		RectF graphRect = new RectF((float)(GRAPH_LEFT * mWidth), (float)(GRAPH_TOP * mHeight), 
				(float)((1.0 - GRAPH_RIGHT) * mWidth), (float)((1.0 - GRAPH_BOTTOM) * mHeight));

		// Only the top and bottom edges of the plot; the path is drawn again at the end so the
		// edges stay on top of the data.
		Path boundingRectPath = new Path();

		boundingRectPath.moveTo((float)(GRAPH_LEFT * mWidth), (float)(GRAPH_TOP * mHeight));
		boundingRectPath.lineTo((float)((1.0 - GRAPH_RIGHT) * mWidth), (float)(GRAPH_TOP * mHeight));
		boundingRectPath.moveTo((float)(GRAPH_LEFT * mWidth), (float)((1.0 - GRAPH_BOTTOM) * mHeight));
		boundingRectPath.lineTo((float)((1.0 - GRAPH_RIGHT) * mWidth), (float)((1.0 - GRAPH_BOTTOM) * mHeight));

		barPlotPaint.reset();
		barPlotPaint.setShader(null);
		barPlotPaint.setStyle(Style.STROKE);
		barPlotPaint.setColor(Color.LTGRAY);
		barPlotPaint.setStrokeWidth(getResources().getDimension(R.dimen.thin_graph_line));
		canvas.drawPath(boundingRectPath, barPlotPaint);

		// Example: 80 dp at density 2 is 160 px, so a plot 820 px wide (not below 5 x 160 = 800)
		// gets 6 vertical lines.
		float minGraphHorizontalSegWidthPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
				(float)MIN_GRAPH_HORIZONTAL_SEGMENT_WIDTH, getResources().getDisplayMetrics());

		float suggestedHorizontalWidth = (float)((1.0 - GRAPH_LEFT - GRAPH_RIGHT) * mWidth);

		//number of vertical grid lines: 5, or 6 on wide graphs, and 8 for a week plot
		int numLines = suggestedHorizontalWidth < minGraphHorizontalSegWidthPixels * 5 ? 5 : 6;
		// A week plot gets 8 lines, so the 6 interior lines fall one day apart over 7 days.
		if (mFirstDate != null && mLastDate != null && dateRange == RenraRenApplication.dateRangeType.DATE_RANGE_WEEK) {

			numLines = 8;

		}

		Path gridPath = new Path();

		//build the vertical grid line path
		for(int i=0;i<numLines;++i) {

			// Lines run from the left edge to the right edge at equal spacing of width/(numLines -
			// 1), e.g. 820/5 = 164 px with 6 lines.
			gridPath.moveTo((float)(GRAPH_LEFT * mWidth + i*(suggestedHorizontalWidth/(numLines - 1))) , (float)(GRAPH_TOP * mHeight));
			gridPath.lineTo((float)(GRAPH_LEFT * mWidth + i*(suggestedHorizontalWidth/(numLines - 1))) , (float)((1.0 - GRAPH_BOTTOM) * mHeight));

		}

		//draw our grid lines
		barPlotPaint.reset();
		barPlotPaint.setStyle(Style.STROKE);
		barPlotPaint.setColor(Color.LTGRAY);
		barPlotPaint.setStrokeWidth(getResources().getDimension(R.dimen.thin_graph_line));
		barPlotPaint.setPathEffect(new DashPathEffect(new float[] {10,10}, 0));

		canvas.drawPath(gridPath, barPlotPaint);

		//Draw our horizontal grid lines.
		mGraphHeight = (float)((1.0 - GRAPH_TOP - GRAPH_BOTTOM) * mHeight);
		
		Path hGridPath = new Path();
		
		// Four interior lines at fifths of the plot height; the y labels are placed at the same
		// fifths plus both edges.
		for(int i = 1; i <= 4; i++) {
			
			hGridPath.moveTo((float)(GRAPH_LEFT * mWidth), (float)(GRAPH_TOP * mHeight + mGraphHeight / 5f * i));
			hGridPath.lineTo((float)((1.0 - GRAPH_RIGHT) * mWidth), (float)(GRAPH_TOP * mHeight + i * (mGraphHeight / 5f)));
			
		}
		
		barPlotPaint.reset();
		barPlotPaint.setStyle(Style.STROKE);
		barPlotPaint.setColor(Color.LTGRAY);
		barPlotPaint.setStrokeWidth(getResources().getDimension(R.dimen.thin_graph_line));
		
		canvas.drawPath(hGridPath, barPlotPaint);
		
		// With no samples inside the window the grid stays visible and the label replaces all data
		// and labels.
		if(mNoData) {
			mNoDataLabel.setVisibility(View.VISIBLE);
			
			return;
		}
		else {

			mNoDataLabel.setVisibility(View.GONE);
			
		}

		// numLines - 2 labels: 3 uses the start/middle/end layout, and 4 or 6 lands on the
		// interior vertical grid lines.
		distributeXLabels(canvas, barPlotPaint, numLines-2);
		
		mShouldShowGradient = false;

		// The overlay view only applies to one plotted line whose type is SUM or AVERAGE.
		if(mLinesToPlot.size() == 1 && mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_LINE) {
			DataLine line = mLinesToPlot.get(0);

			if(line.type == dataLineType.DATALINE_SUM || line.type == dataLineType.DATALINE_AVERAGE) {

				mShouldShowGradient = true;

			}

		}

		if(mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_LINE) {

			// setYLimits must run before distributeYLabels and getDataForTimeRange, which both
			// read mYMin and mYMax.
			setYLimits();
			distributeYLabels(canvas, barPlotPaint);

			if(mShouldShowGradient) {
				// Restoring and saving again discards any state left from earlier steps before the
				// overlay fills are drawn.
				canvas.restore();
				canvas.save();
				
				//draw fill rect first.
				barPlotPaint.reset();
				// The whole plot rectangle is filled first; the full and refill bands are painted
				// over it.
				barPlotPaint.setStyle(Paint.Style.FILL);
				barPlotPaint.setColor(Color.parseColor("#2000ff00"));
				canvas.drawRect(graphRect, barPlotPaint);
				
				//draw full area
				if(fullValue != -1 && refillValue != -1 && fullValue != 0 && refillValue != 0) {
					
					@SuppressWarnings("unused")
					Object[] obverses = fullLine.values;
				
					// The band from the top edge down to the full level. The level is given as a
					// two-point series across the window so it passes through the same pixel
					// mapping and clamping as the data.
					ArrayList<Object> graphFullPlot = new ArrayList<Object>();
					
					graphFullPlot.add(mFirstDate);
					graphFullPlot.add(fullValue);
					graphFullPlot.add(mLastDate);
					graphFullPlot.add(fullValue);
					
					graphFullPlot = getDataForTimeRange(graphFullPlot);
					
					Path fillPath = new Path();
					
					fillPath.moveTo((float)(GRAPH_LEFT * mWidth), (float)(GRAPH_TOP * mHeight));
					// The path starts at the top-left corner, drops to the first mapped point,
					// follows the series and returns along the top edge, enclosing the area above
					// the level.
					fillPath.lineTo((Float)graphFullPlot.get(0), (Float)graphFullPlot.get(1));
					
					for(int i = 1; i < graphFullPlot.size() / 2; i++) {
						
						// Both branches end at the next point; the first branch adds a corner at
						// the previous y first, giving a stepped outline.
						if(graphFullPlot.get(i * 2 + 1) != graphFullPlot.get(i * 2 - 1)) {
						
							fillPath.lineTo((Float)graphFullPlot.get(i * 2), (Float)graphFullPlot.get(i * 2 - 1));
							fillPath.lineTo((Float)graphFullPlot.get(i * 2), (Float)graphFullPlot.get(i * 2 + 1));
						
						} else {
							
							fillPath.lineTo((Float)graphFullPlot.get(i * 2), (Float)graphFullPlot.get(i * 2 + 1));
							
						}
						
					}
					
					fillPath.lineTo((float)((1.0 - GRAPH_RIGHT) * mWidth), (float)(GRAPH_TOP * mHeight));
					fillPath.close();
					
					barPlotPaint.setColor(Color.parseColor("#200000ff"));
					canvas.drawPath(fillPath, barPlotPaint);
					
					//draw refill area
					@SuppressWarnings("unused")
					Object[] obverses2 = refillLine.values;
					
					// Same outline as the full band but anchored to the bottom edge, so it
					// encloses the area below the refill level.
					ArrayList<Object> graphRefillPlot = new ArrayList<Object>();
					
					graphRefillPlot.add(mFirstDate);
					graphRefillPlot.add(refillValue);
					graphRefillPlot.add(mLastDate);
					graphRefillPlot.add(refillValue);
					
					graphRefillPlot = getDataForTimeRange(graphRefillPlot);
					
					Path fillPath2 = new Path();
					
					fillPath2.moveTo((float)(GRAPH_LEFT * mWidth), (float)((1.0 - GRAPH_BOTTOM) * mHeight));
					fillPath2.lineTo((Float)graphRefillPlot.get(0), (Float)graphRefillPlot.get(1));
					
					for(int i = 1; i < graphRefillPlot.size() / 2; i++) {
						
						if(graphRefillPlot.get(i * 2 + 1) != graphRefillPlot.get(i * 2 - 1)) {
						
							fillPath2.lineTo((Float)graphRefillPlot.get(i * 2), (Float)graphRefillPlot.get(i * 2 - 1));
							fillPath2.lineTo((Float)graphRefillPlot.get(i * 2), (Float)graphRefillPlot.get(i * 2 + 1));
						
						} else {
							
							fillPath2.lineTo((Float)graphRefillPlot.get(i * 2), (Float)graphRefillPlot.get(i * 2 + 1));
							
						}
						
					}
					
					fillPath2.lineTo((float)((1.0 - GRAPH_RIGHT) * mWidth), (float)((1.0 - GRAPH_BOTTOM) * mHeight));
					fillPath2.close();
					
					barPlotPaint.setColor(Color.parseColor("#48ff0000"));
					canvas.drawPath(fillPath2, barPlotPaint);

					// The stress level is drawn only when the full and refill levels are also set,
					// and as a line, not a band.
					if(stressValue != -1 && stressValue != 0) {
						
						//draw stress line
						canvas.restore();
						canvas.save();
						
						ArrayList<Object> graphStressPlot = new ArrayList<Object>();

						@SuppressWarnings("unused")
						Object[] obverses3 = stressLine.values;

						graphStressPlot.add(mFirstDate);
						graphStressPlot.add(stressValue);
						graphStressPlot.add(mLastDate);
						graphStressPlot.add(stressValue);

						graphStressPlot = getDataForTimeRange(graphStressPlot);

						barPlotPaint.setColor(stressLine.color);
						
						// Decimation step: with more than two list entries per pixel of width,
						// only every step-th point is used. Example: 4000 points give 8000 entries
						// on an 820 px plot, so step = (int)(0.5 * 8000 / 820) = 4.
						int plottingStep = 1;

						if(graphStressPlot.size() > 2 * suggestedHorizontalWidth) { //if we will be plotting more than double the number of points as horiz pixels, don't plot them all

							plottingStep = (int)(0.5 * graphStressPlot.size() / suggestedHorizontalWidth);

						}

						Path dataPath = new Path();

						dataPath.moveTo((Float)graphStressPlot.get(0), (Float)graphStressPlot.get(1));
						
						for(int i=1;i<graphStressPlot.size()/2;i+=plottingStep) {
							
							dataPath.lineTo((Float)graphStressPlot.get(2 * i), (Float)graphStressPlot.get(2 * i + 1));

						}

						// The last point is added explicitly because the stepped loop can stop
						// before it.
						dataPath.lineTo((Float)graphStressPlot.get(graphStressPlot.size() - 2), (Float)graphStressPlot.get(graphStressPlot.size() - 1));

						Path boundingBoxPath = new Path();

						boundingBoxPath.addRect(new RectF((float)(mWidth * GRAPH_LEFT), (float)(mHeight * GRAPH_TOP), (float)(mWidth * (1.0f - GRAPH_RIGHT)), 
								(float)(mHeight * (1.0f - GRAPH_BOTTOM))), Path.Direction.CW);

						try {

							// Clipping keeps parts of the line that are clamped or out of range
							// from drawing over the labels.
							canvas.clipPath(boundingBoxPath, Op.INTERSECT);
							
						} catch(UnsupportedOperationException e) {

							//clipping is not supported on every canvas

						}
						
						canvas.drawPath(dataPath, barPlotPaint);
						
					}
					
				}

			}
			
			//Reset our paint because it gets hosed by the stress data.

			barPlotPaint.reset();
			// Restarts the paint after the overlays set a fill style, colors and shaders.
			barPlotPaint.setStyle(Style.STROKE);
			barPlotPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			barPlotPaint.setStrokeWidth(getResources().getDimension(R.dimen.thin_graph_line));
			
			canvas.save();
			
			Path boundingRectPathClip = new Path();

			boundingRectPathClip.addRect(new RectF((float)(GRAPH_LEFT * mWidth), (float)(GRAPH_TOP * mHeight), (float)((1.0 - GRAPH_RIGHT) * mWidth), 
					(float)((1.0 - GRAPH_BOTTOM) * mHeight)), Path.Direction.CW);

			ArrayList<Object> graphData = new ArrayList<Object>();

			// A copy, so adding the overlay lines does not change mLinesToPlot.
			ArrayList<DataLine> linesToDraw = new ArrayList<DataLine>();

			for(int i=0;i<mLinesToPlot.size();++i) {

				linesToDraw.add(mLinesToPlot.get(i));

			}

			if(mShouldShowGradient) {
				
				if(fullLine != null) {

					linesToDraw.add(fullLine);

				}
				
				if(refillLine != null) {

					linesToDraw.add(refillLine);

				}

				if(stressLine != null) {

					linesToDraw.add(stressLine);

				}

			}

			for(int l=0;l<linesToDraw.size();++l) {

				DataLine dl = linesToDraw.get(l);

				Object[] values = dl.values;

				// Each line is paired with the shared times before mapping; graphData is cleared
				// after every line so lines do not mix.
				for(int i=0;i<times.values.length;++i) {

					graphData.add(times.values[i]);
					graphData.add((Double)values[i]);

				}

				graphData = getDataForTimeRange(graphData);

				barPlotPaint.setColor(dl.color);
				int plottingStep = 1;

				if(graphData.size() > 2 * suggestedHorizontalWidth) { //if we will be plotting more than double the number of points as horiz pixels, don't plot them all

					plottingStep = (int)(0.5 * graphData.size() / suggestedHorizontalWidth);

				}

				Path dataPath = new Path();

				boolean fFirstPoint = true;

				// A y of -99999 passes through getDataForTimeRange unchanged, so it still marks a
				// gap here; the path only starts at a real point.
				if((Float)graphData.get(1) != -99999) {
					
					dataPath.moveTo((Float)graphData.get(0), (Float)graphData.get(1));
					fFirstPoint = false;
					
				}
				
				// After a gap the next real point starts a new subpath with moveTo, so missing
				// samples are not bridged by a line.
				for(int i=1;i<graphData.size()/2;i+=plottingStep) {
					
					if((Float)graphData.get(2 * i + 1) == -99999) {
						
						fFirstPoint = true;
						continue;
						
					}

					if(!fFirstPoint)
						dataPath.lineTo((Float)graphData.get(2 * i), (Float)graphData.get(2 * i + 1));
					else  {
						
						dataPath.moveTo((Float)graphData.get(2 * i), (Float)graphData.get(2 * i + 1));
						fFirstPoint = false;
										
					}
					
				}

				try {

					canvas.clipPath(boundingRectPathClip, Op.INTERSECT);
					
				} catch(UnsupportedOperationException e) {

					//clipping is not supported on every canvas

				}
				
				// These two line types, when isPkSensorSelected is set, are drawn dashed in a
				// fixed gray instead of their own color.
				if((dl.type == dataLineType.DataLinePKTriggerSensor1 && dl.isPkSensorSelected) ||
				   (dl.type == dataLineType.DataLinePKTriggerSensor2 && dl.isPkSensorSelected) ) {
					
					barPlotPaint.setPathEffect(new DashPathEffect(new float[] {20,20}, 0));
					barPlotPaint.setColor(Color.parseColor("#8D8D8D"));
					
				} 
				
				canvas.drawPath(dataPath, barPlotPaint);
				
				graphData.clear();

				canvas.restore();
				// Restoring drops this line's clip before the next line sets it again.
				canvas.save();

			}


		}
		else if(mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_BAR) {

			// For bar plots setYLimits returns the binned pairs of bar-centre date and value,
			// which are mapped to pixels just below.
			mBarValues = setYLimits();
			distributeYLabels(canvas, barPlotPaint);

			canvas.restore();
			canvas.save();

			ArrayList<Object> graphData = getDataForTimeRange(mBarValues);

			DataLine dl = mLinesToPlot.get(0);

			int mColor = dl.color;

			barPlotPaint.setColor(mColor);

			// Bars come only from pairs whose dates fall inside the window.
			int numBars = graphData.size()/2;

			// Spacing between the first two bar centres sets every bar's width, so at least two
			// bars must be in range.
			float interBar = (Float)graphData.get(2) - (Float)graphData.get(0);

			RectF currBar = new RectF();

			for(int i=0;i<numBars;++i) {

				double x = (Float)graphData.get(2*i);
				double y = (Float)graphData.get(2*i+1);

				double ptsOffset = 0.15f; //the % of blank space on each side

				// Each bar takes 70% of the spacing, 15% blank on each side; with 100 px spacing a
				// bar spans x - 35 to x + 35.
				currBar.left = (float)(x - (0.5 - ptsOffset)*interBar);
				currBar.top = (float)y;
				currBar.right = (float)(x + (0.5 - ptsOffset)*interBar);
				// Bars rise from the plot bottom, which matches the zero that setYLimits fixes as
				// mYMin for this plot type.
				currBar.bottom = (float)((1.0 - GRAPH_BOTTOM) * mHeight);

				// Both gradient colours are the line's colour, so each bar is a solid fill.
				LinearGradient barGradient = new LinearGradient(currBar.left, currBar.top, 
						currBar.left, currBar.bottom, mColor, mColor, Shader.TileMode.MIRROR);

				barPlotPaint.setShader(barGradient);

				canvas.drawRect(currBar, barPlotPaint);

				canvas.restore();
				canvas.save();

			}

		} else if(mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_CUMULATIVE_CHANGE_BAR) {

			// Here setYLimits returns the change in value per interval, which can be negative.
			mBarValues = setYLimits();
			distributeYLabels(canvas, barPlotPaint);

			canvas.restore();
			canvas.save();

			ArrayList<Object> graphData = getDataForTimeRange(mBarValues);

			// numBars counts mBarValues, while pixels come from graphData; the indices line up
			// only when every bar date lies inside the window.
			int numBars = mBarValues.size()/2;

			float interBar = (Float)graphData.get(2) - (Float)graphData.get(0);

			float screenHighY = (float)(GRAPH_TOP * mHeight);
			float screenLowY = (float)((1.0 - GRAPH_BOTTOM) * mHeight);

			//figure out the y location of 0 on the plot
			float yOfZero;

			// Pixel y of value 0 by linear interpolation. Example: mYMax 36, mYMin -16, plot y
			// 15..450: 15 - 36 * (-435 / 52) = 316.15. Inverted, 0 sits 16/52 from the top
			// instead, at 148.85.
			if(mInvertFlag) {

				yOfZero = (float)(screenHighY - mYMin * ((screenHighY - screenLowY)/(mYMin - mYMax)));

			} else {

				yOfZero = (float)(screenHighY - mYMax * ((screenHighY - screenLowY)/(mYMax - mYMin)));

			}

			RectF currBar = new RectF();

			for(int i=0;i<numBars;++i) {

				double barValue = (Double)mBarValues.get(2*i+1);

				float x = (Float)graphData.get(2*i);
				float y = (Float)graphData.get(2*i+1);

				double ptsOffset = 0.15f; //the % of blank space on each side

				// Positive changes (negative when inverted) rise from the zero line in blue; all
				// others, including zero, hang below it in red.
				if((barValue > 0 && !mInvertFlag) || (barValue < 0 && mInvertFlag)) {

					currBar.left = (float)(x - (0.5 - ptsOffset)*interBar);
					currBar.top = y;
					currBar.right = (float)(x + (0.5 - ptsOffset)*interBar);
					currBar.bottom = yOfZero;

					topColor = Color.BLUE;
					bottomColor = Color.parseColor("#ff0000c0");

					LinearGradient barGradient = new LinearGradient(currBar.left, currBar.top, 
							currBar.left, currBar.bottom, topColor , bottomColor , Shader.TileMode.MIRROR);

					barPlotPaint.setShader(barGradient);

				} else {

					currBar.left = (float)(x - (0.5 - ptsOffset)*interBar);
					currBar.top = yOfZero;
					currBar.right = (float)(x + (0.5 - ptsOffset)*interBar);
					currBar.bottom = y;

					topColor = Color.parseColor("#ffa00000");
					bottomColor = Color.RED;

					LinearGradient barGradient = new LinearGradient(currBar.left, currBar.top, 
							currBar.left, currBar.bottom, topColor , bottomColor , Shader.TileMode.MIRROR);

					barPlotPaint.setShader(barGradient);

				}

				canvas.drawRect(currBar, barPlotPaint);

				canvas.restore();
				canvas.save();

			}

			// A thick baseline across the plot at the zero level separates rises from falls.
			Path baseLinePath = new Path();

			baseLinePath.moveTo((float)(GRAPH_LEFT * mWidth), yOfZero);
			baseLinePath.lineTo((float)((1.0 - GRAPH_RIGHT) * mWidth), yOfZero);

			Paint baselinePaint = new Paint();

			baselinePaint.setStyle(Style.STROKE);
			baselinePaint.setColor(mContext.getResources().getColor(R.color.agsense_dark_text_color));
			baselinePaint.setStrokeWidth(getResources().getDimension(R.dimen.thick_graph_line));

			canvas.drawPath(baseLinePath, baselinePaint);

		} else if(mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_VERTICAL_DISPERSION) {

			// For the dispersion plot setYLimits returns one offset per line, and the limits
			// already include those shifts.
			mOffsets = setYLimits();
			distributeYLabels(canvas, barPlotPaint);


			ArrayList<Object> graphData = new ArrayList<Object>();

			barPlotPaint.reset();
			barPlotPaint.setStyle(Style.STROKE);
			barPlotPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			barPlotPaint.setStrokeWidth(getResources().getDimension(R.dimen.thin_graph_line));
			canvas.save();

			Path boundingRectPathClip = new Path();

			boundingRectPathClip.addRect(new RectF((float)(GRAPH_LEFT * mWidth), (float)(GRAPH_TOP * mHeight), (float)((1.0 - GRAPH_RIGHT) * mWidth), 
					(float)((1.0 - GRAPH_BOTTOM) * mHeight)), Path.Direction.CW);

			// Restoring at the top of each pass clears the clip and colour effects left by the
			// previous line.
			for(int l=0;l<mLinesToPlot.size();++l) {

				canvas.restore();
				canvas.save();

				DataLine dl = mLinesToPlot.get(l);
				Object[] shiftedValues = dl.values;

				double verticalShift = (Double)mOffsets.get(l);

				for(int i=0;i<times.values.length;++i) {

					double dataValue;

					// Gaps keep the -99999 marker instead of being shifted, so getDataForTimeRange
					// and the path loop still see them.
					if((Double)shiftedValues[i] == -99999) {
						dataValue = -99999;
					} else {
						// Subtracting the line's offset moves it down by that amount, spreading
						// lines apart vertically.
						dataValue = (Double)shiftedValues[i] - verticalShift;
					}

					graphData.add(times.values[i]);
					graphData.add(dataValue);

				}

				graphData = getDataForTimeRange(graphData);

				barPlotPaint.setColor(dl.color);
				int plottingStep = 1;

				if(graphData.size() > 2 * suggestedHorizontalWidth) { //if we will be plotting more than double the number of points as horiz pixels, don't plot them all

					plottingStep = (int)(0.5 * graphData.size() / suggestedHorizontalWidth);

				}

				Path dataPath = new Path();

				boolean fFirstPoint = true;

				if((Float)graphData.get(1) != -99999) {
					
					dataPath.moveTo((Float)graphData.get(0), (Float)graphData.get(1));
					fFirstPoint = false;
					
				}
				
				for(int i=1;i<graphData.size()/2;i+=plottingStep) {
					
					if((Float)graphData.get(2*i+1) == -99999) {
						
						fFirstPoint = true;
						continue;
					}
					
					if(!fFirstPoint)
						dataPath.lineTo((Float)graphData.get(2*i), (Float)graphData.get(2*i+1));
					else {
						
						dataPath.moveTo((Float)graphData.get(2 * i), (Float)graphData.get(2 * i + 1));
						fFirstPoint = false;
						
					}
										
				}

				try {

					canvas.clipPath(boundingRectPathClip, Op.INTERSECT);
					
				} catch(UnsupportedOperationException e) {

					//clipping is not supported on every canvas

				}
				
				canvas.drawPath(dataPath, barPlotPaint);

				graphData.clear();

				canvas.restore();
				canvas.save();

			}


		}


		// The top and bottom edges are redrawn last with a fresh paint so data never covers them.
		Paint boundingBoxPlotPaint = new Paint();

		boundingBoxPlotPaint.setStyle(Style.STROKE);

		boundingBoxPlotPaint.setColor(Color.LTGRAY);
		boundingBoxPlotPaint.setStrokeWidth(getResources().getDimension(R.dimen.thin_graph_line));
		canvas.drawPath(boundingRectPath, boundingBoxPlotPaint);

		super.onDraw(canvas);

	}

	/**
	 * Must be called once before measuring: it creates the no-data label that onMeasure, onLayout
	 * and onDraw use without a null check.
	 */
	public void initLayout(Context context)
	{

		mContext = context;

		mNoDataLabel = new TextView(mContext);
		mNoDataLabel.setTextColor(mContext.getResources().getColor(R.color.agsense_dark_text_color));

		mNoDataLabel.setTypeface(Typeface.DEFAULT_BOLD);
		mNoDataLabel.setGravity(Gravity.CENTER);
		mNoDataLabel.setText(mContext.getString(R.string.no_data_label));
		mNoDataLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.graph_label_font));
		mNoDataLabel.setVisibility(View.GONE);
		addView(mNoDataLabel);


	}

	/**
	 * Sets mYMin and mYMax for the current plot type and returns its extra data: bar pairs for the
	 * two bar types, per-line offsets for dispersion, and an empty list for line plots. It reads
	 * times, mFirstDate, mLastDate, mLinesToPlot and dateRange, and expects times in ascending
	 * order.
	 */
	public ArrayList<Object> setYLimits() {

		ArrayList<Object> returnValues = new ArrayList<Object>();

		double lowBound =  1000;
		double highBound = 0;

		int startingIndex = 0;
		int endingIndex = times.values.length-1;

		// For ascending times, startingIndex ends one past the last sample before mFirstDate and
		// endingIndex at the last sample before mLastDate, giving the index window scanned below.
		for(int i=0;i<times.values.length;++i) {

			if(((Date)times.values[i]).before(mFirstDate)) {
				startingIndex = i+1;
			}

			if(((Date)times.values[i]).before(mLastDate)) {

				endingIndex = i;

			}

		}

		switch(mGraphType) {

		case  DATAPLOT_BAR:
		case DATAPLOT_CUMULATIVE_CHANGE_BAR:


			int intervalsPerDay = 3;

			// Whole seconds in the window, e.g. 604800 for a week; it is later divided into the
			// per-bar width.
			int barIntervalSeconds = (int)((mLastDate.getTime() - mFirstDate.getTime()) / 1000);
			
			// A bar's start is stored as the first intervalsPerDay of these fields; 3 keeps the
			// day, 4 adds the hour and 5 the minute.
			int[] intervalTypes = { Calendar.YEAR, Calendar.MONTH, Calendar.DATE, Calendar.HOUR_OF_DAY, Calendar.MINUTE };

			int intervalType = Calendar.DATE; // days

			//how many units of intervalType each bar spans
			int intervalStep = 90;

			//number of bars
			int intervalsToAdd;

			// Month and week give one bar per day (31 or 7), and the day range gives 24 hourly
			// bars. The two-day range keeps intervalStep 90 with minutes, giving 32 bars of 90
			// minutes, 48 hours in all.
			if(dateRange == dateRangeType.DATE_RANGE_MONTH) {

				intervalsToAdd = 31;
				intervalStep = 1;

			} else if(dateRange == dateRangeType.DATE_RANGE_WEEK) {

				intervalsToAdd = 7;
				intervalStep = 1;

			} else if(dateRange == dateRangeType.DATE_RANGE_2_DAY) {
				
				intervalsToAdd = 32;

				intervalsPerDay = 5;
				intervalType = Calendar.MINUTE;
				
			} else if(dateRange == dateRangeType.DATE_RANGE_DAY) {

				//set the bar intervals
				intervalsPerDay = 4;

				intervalType = Calendar.HOUR;

				intervalsToAdd = 24;
				intervalStep = 1;

			} else if(barIntervalSeconds > 86400 && barIntervalSeconds < 175000) {

				// Windows of 1 to about 2 days without a named range get 90-minute bars, e.g.
				// 129600 s / 60 / 90 = 24 bars.
				double temp = (double)barIntervalSeconds;
				intervalsToAdd = (int)Math.floor(temp/60.0/ (double)90);

				intervalType = Calendar.MINUTE;

				intervalsPerDay = 5;

			} else {

				// Longer windows get one bar per day and shorter ones one bar per hour, both with
				// a step of 1.
				double temp = (double)barIntervalSeconds;

				if(barIntervalSeconds > 86400) {
					
					intervalsToAdd = (int)Math.floor(temp/60.0/ (double)1440);

				} else {
					
					intervalsToAdd = (int)Math.floor(temp/60.0/ (double)60);
					
					intervalType = Calendar.HOUR;
					intervalsPerDay = 4;
					
				}

				intervalStep = 1;

			}

			// Average bar width in seconds, e.g. 604800 / 7 = 86400; used only to place bar
			// centres.
			barIntervalSeconds = barIntervalSeconds / intervalsToAdd;

			// Bars are laid out back from mLastDate truncated to the hour, or to midnight for
			// day-sized bars.
			Calendar rangeCalDay = Calendar.getInstance();

			rangeCalDay.setTimeZone(mTimeZone);

			rangeCalDay.setTime(mLastDate);
			rangeCalDay.set(Calendar.MINUTE, 0);
			rangeCalDay.set(Calendar.SECOND, 0);

			if(intervalsPerDay < 4) {
				rangeCalDay.set(Calendar.HOUR_OF_DAY, 0);
			}

			DataLine validLine = mLinesToPlot.get(0); 

			Object[] lineValues = validLine.values;

			//make the times to plot
			ArrayList<int[]> datesToPlot = new ArrayList<int[]>();

			barStartDates = new ArrayList<Date>();

			double flowSum[] = new double[intervalsToAdd];

			//per bar, the values and dates of the samples falling into it
			ArrayList<ArrayList<Double>> datesValuesForRange = new ArrayList<ArrayList<Double>>();
			ArrayList<ArrayList<Date>> datesDatesForRange = new ArrayList<ArrayList<Date>>();

			//walk back from the last date, inserting at the front so the bars end up in ascending order
			for(int i=0;i<intervalsToAdd;++i) {

				// Stepping back before recording means the latest bar starts one interval before
				// the truncated end. Inserting at index 0 leaves datesToPlot and barStartDates
				// ascending, while the per-bar lists, all empty and appended in order, line up by
				// index.
				rangeCalDay.add(intervalType, -intervalStep);

				int[] datesDay = new int[intervalsPerDay];

				int j;
				for(j=0;j<intervalsPerDay;++j) {

					datesDay[j] = rangeCalDay.get(intervalTypes[j]);

				}

				datesToPlot.add(0,datesDay);

				datesValuesForRange.add(new ArrayList<Double>());
				datesDatesForRange.add(new ArrayList<Date>());

				barStartDates.add(0,rangeCalDay.getTime());

			}

			mBarValues = new ArrayList<Object>();

			if(mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_BAR) {

				Date tmpDate;

				Calendar rangeCalFinal = Calendar.getInstance();

				//flow sensors are integrated over time instead of summed
				boolean fFlowSensor = false;
				
				// A line whose title contains "flow", in any letter case, is integrated over time
				// instead of summed.
				if(validLine.title != null) {
				
					fFlowSensor = validLine.title.toLowerCase(Locale.US).contains("flow");
					
				}

				// Each sample in the index window is placed in the bar whose start it is strictly
				// after and whose next start it is before; the last bar has no upper limit.
				while(startingIndex <= endingIndex) {

					tmpDate = (Date)times.values[startingIndex];

					rangeCalFinal.setTime(tmpDate);

					double tmpvalue = (Double)lineValues[startingIndex];

					// A -99999 sample counts as 0 toward a sum or integral.
					tmpvalue = tmpvalue == -99999 ? 0 : tmpvalue;

					//pull out the date and test to see which bin it goes in
					int[] datesDay = new int[intervalsPerDay];

					int j;
					for(j=0;j<intervalsPerDay;++j) {

						int rangeCalType = intervalTypes[j];

						datesDay[j] = rangeCalFinal.get(rangeCalType);

					}

					for(int i=0;i<barStartDates.size(); ++i) {

						int intervalIndex = 0;
						Date middleDate = barStartDates.get(i);
						Date endDate = null;

						if(i < barStartDates.size() - 1) {
							endDate = barStartDates.get(i+1);
						}

						if(tmpDate.after(middleDate) && (endDate == null || tmpDate.before(endDate))) {

							//middleDate was where we are between (or it was the last one in the list)
							intervalIndex = i;

							if(fFlowSensor) {

								//don't add to the sum until we process all the data after (if we are integrating)
								ArrayList<Double> vals = datesValuesForRange.get(intervalIndex);
								ArrayList<Date> dates = datesDatesForRange.get(intervalIndex);

								vals.add(tmpvalue);
								dates.add(tmpDate);

							} else {

								//add it to the sum
								flowSum[i] += tmpvalue;

							}

						}

					}

					++startingIndex;

				}

				// Each bin is integrated in value-minutes: trapezoids between samples, plus the
				// first value held from the bin start and the last value held to the bin end.
				// Example: bin 00:00 to 01:00, samples 2 at 00:10 and 4 at 00:50, gives 10*2 +
				// 40*3 + 10*4 = 180.
				if(fFlowSensor) {

					//integrate each bin, including the time from the interval start to the first sample and from the last sample to the interval end

					int[] roundedNumbers = new int[intervalsPerDay];

					Calendar calDateProc = Calendar.getInstance();

					calDateProc.setTimeZone(mTimeZone);

					calDateProc.set(Calendar.MINUTE, 0);
					calDateProc.set(Calendar.SECOND, 0);
					calDateProc.set(Calendar.HOUR_OF_DAY, 0);

					for(int i=0;i<datesValuesForRange.size();++i) {

						ArrayList<Double> vals = datesValuesForRange.get(i);
						ArrayList<Date> dates = datesDatesForRange.get(i);

						// An empty bin has lastIndex -1, skips both the edge terms and the
						// trapezoid loop, and gets 0.
						int lastIndex = vals.size() - 1;

						double invertedSum = 0;

						if(lastIndex >= 0) {

							//add the sum of the actual interval....at the beginning and the end

							double startintervalFirstVal = vals.get(0);

							int[] datevals = datesToPlot.get(i);

							int kk;
							for(kk=0;kk<intervalsPerDay;++kk) {

								calDateProc.set(intervalTypes[kk], datevals[kk]);

							}

							// The bin start is rebuilt from the stored calendar fields; the fields
							// beyond intervalsPerDay keep the zeroed hour, minute and second.
							Date stupidmiddleDate = calDateProc.getTime();

							//whole minutes from the interval start to the first sample
							double offsetFirstMinutes = (double)((dates.get(0).getTime() - stupidmiddleDate.getTime())/60000L);

							double lastintervalValues = vals.get(lastIndex);

							Date lastDate = dates.get(lastIndex);

							//how much time do we have left until we hit the actual interval date
							calDateProc.add(intervalType, intervalStep);

							// Moving the rebuilt start forward by one step gives the bin end.
							double offSetLastMinutes = (double)((calDateProc.getTime().getTime() - lastDate.getTime())/60000L);

							invertedSum += offsetFirstMinutes * startintervalFirstVal;

							invertedSum += offSetLastMinutes*lastintervalValues;

						}

						//add the sum for intermediate values

						int jj;
						for(jj=0;jj<lastIndex;++jj) {

							double leftsideval = vals.get(jj);
							double rightsideval = vals.get(jj+1);

							Date leftsideval_date = dates.get(jj);
							Date rightsideval_date = dates.get(jj+1);

							double avgval = (leftsideval+rightsideval)/2.0;

							// Differences are cut to whole minutes by long division, so samples
							// under a minute apart add nothing between them.
							double minutedelta = (double)((rightsideval_date.getTime() - leftsideval_date.getTime())/60000L); //time is millis, whole minutes

							invertedSum += avgval*minutedelta;

						}

						flowSum[i] = invertedSum;
					}

				}

				int j = 0;
				// Each bar is centred at mFirstDate + (j + 0.5) * average width, e.g. 43200 s,
				// 129600 s and so on for daily bars in a week window.
				for(;j<intervalsToAdd;++j) {

					rangeCalFinal.setTime(mFirstDate);
					int toAdd = (int)(((double)barIntervalSeconds)*((double)j + 0.5)); //gets the right middle based on interval

					rangeCalFinal.add(Calendar.SECOND, toAdd);

					mBarValues.add(rangeCalFinal.getTime());
					mBarValues.add(flowSum[j]);

				}

			} else {

				Date tmpDate;

				// The cumulative variant reports, per bar, the change from the last valid value
				// before the bar to the last valid value inside it.
				double prev = (Double)lineValues[startingIndex];

				double lastValue = (Double)lineValues[startingIndex];

				Calendar rangeCalFinal = Calendar.getInstance();

				//the change is measured from the first valid value
				boolean fLookingForFirstPoint;

				// If the first sample is a gap, the baseline is taken from the first valid sample
				// found later.
				if((Double)lineValues[startingIndex] == -99999) {

					fLookingForFirstPoint = true;

					lastValue = 0;
					prev = 0;

				} else {

					fLookingForFirstPoint = false;

				}

				for(int i=0;i<intervalsToAdd; ++i) {

					double tmpvalue;

					Date middleDate = barStartDates.get(i);

					Date endDate = null;

					if(i < barStartDates.size() - 1) {
						endDate = barStartDates.get(i+1);
					}

					// Samples are consumed in order up to the next bar's start, so the first bar
					// also takes samples before its own start and the last bar takes all remaining
					// ones.
					while(startingIndex <= endingIndex && (endDate == null || ((Date)times.values[startingIndex]).before(endDate))) {

						tmpDate = (Date)times.values[startingIndex];
						rangeCalFinal.setTime(tmpDate);
						tmpvalue = (Double)lineValues[startingIndex];

						if(tmpvalue != -99999) {

							if(fLookingForFirstPoint) {

								prev = tmpvalue;
								lastValue = prev;
								fLookingForFirstPoint = false;

							} else {

								lastValue = tmpvalue;

							}

						}

						++startingIndex; //always increase this guy
					}

					//place the bar in the middle of its interval
					rangeCalFinal.setTime(mFirstDate);
					int toAdd = (int)(((double)barIntervalSeconds)*((double)i + 0.5)); //gets the right middle based on interval

					rangeCalFinal.add(Calendar.SECOND, toAdd);

					mBarValues.add(rangeCalFinal.getTime());
					// Example: values 10, 12, 15 with 10 in bar 0 and the others in bar 1 give
					// bars 0 and 15 - 10 = 5; a bar with no valid samples gets 0.
					mBarValues.add(lastValue - prev);

					prev = lastValue; //set the previous

				}

			}


			// Both bounds start at 0, so the range always includes zero.
			lowBound = 0;
			highBound = 0;

			int n = 0;

			while(n < mBarValues.size()/2) {

				lowBound = Math.min(((Double)mBarValues.get(2*n+1)).doubleValue(), lowBound);
				highBound = Math.max(((Double)mBarValues.get(2*n+1)).doubleValue(), highBound);

				++n;

			}

			// An all-equal set, such as all zeros, is widened by 10 either way so the range is
			// never zero.
			if(lowBound == highBound) {

				lowBound = lowBound - 10;
				highBound = highBound + 10;

			}

			double topPad = 0.15;

			double range = topPad * (highBound - lowBound);

			mYMax = highBound + range;
			// 15% of the range is added above; plain bars fix the bottom at 0, cumulative bars add
			// 15% below and keep 0 inside. Example: -10..30 gives pad 6, so mYMax 36 and mYMin
			// -16.
			mYMin = mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_BAR ? 0 : Math.min(0,lowBound - range);

			return mBarValues;

		case DATAPLOT_LINE:

			ArrayList<DataLine> linesToGetExtremesFor;

			// With overlays on, their lines are included so the bounds cover them as well.
			if(mShouldShowGradient) {

				linesToGetExtremesFor = new ArrayList<DataLine>();

				for(int l=0;l<mLinesToPlot.size();++l) {

					linesToGetExtremesFor.add(mLinesToPlot.get(l));

				}
				
				if(fullLine != null) {

					linesToGetExtremesFor.add(fullLine);

				}
				
				if(stressLine != null) {
					
					linesToGetExtremesFor.add(stressLine);
					
				}
				
				if(refillLine != null) {

					linesToGetExtremesFor.add(refillLine);

				}

			} else {

				linesToGetExtremesFor = mLinesToPlot;

			}

			// Starting at 1000 and 0 means highBound ends at least 0 and lowBound at most 1000.
			lowBound = 1000;
			highBound = 0;

			if(mShouldShowGradient) {
				
				if(fullValue != -1 && fullValue != 0) {

					highBound = Math.max(highBound, fullValue);
					lowBound = Math.min(lowBound, fullValue);

				}
				
				if(stressValue != -1 && stressValue != 0) {
					
					highBound = Math.max(highBound, stressValue);
					lowBound = Math.min(lowBound, stressValue);
					
				}

				if(refillValue != -1 && refillValue != 0) {

					highBound = Math.max(highBound, refillValue);
					lowBound = Math.min(lowBound, refillValue);

				}

			}

			// Only samples in the index window and not equal to -99999 move the bounds.
			for(int i=0;i<linesToGetExtremesFor.size();++i) {

				DataLine dl = linesToGetExtremesFor.get(i);

				Object[] values = dl.values;

				for(int j = startingIndex;j<=endingIndex;++j) {

					if((Double)values[j] != -99999) {

						if((Double)values[j] > highBound) {

							highBound = (Double)values[j];

						}

						if ((Double)values[j] < lowBound) {

							lowBound = (Double)values[j]; 
						}

					}

				}

			}

			if(highBound == lowBound) {

				lowBound = lowBound - 10;
				highBound = highBound + 10;

			}

			// 15% padding on both sides; values 20..60 give range 40, so mYMax 66 and mYMin 14.
			double currRange = highBound - lowBound;

			mYMax = highBound + 0.15 * currRange; //make plots have 15% blank space on top
			mYMin = lowBound - 0.15 * currRange;  //make plots have 15% blank space on bottom

			return returnValues;

		case DATAPLOT_VERTICAL_DISPERSION:

			double verticalSeparation;

			//largest value range of any single line
			double vertRange = 0;

			// For each line this finds its spread, largest minus smallest valid value in the
			// window; vertRange keeps the widest.
			for(int i=0;i<mLinesToPlot.size();++i) {

				DataLine dl = mLinesToPlot.get(i);

				Object[] values = dl.values;

				double minval = -Double.MAX_VALUE;
				double maxval = Double.MAX_VALUE;


				for(int j=startingIndex;j<=endingIndex;++j) {

					double val = (Double)values[j];

					if(val != -99999) {

						if(val > minval) {

							minval = val;

						}

						if (val < maxval) {

							maxval = val;	

						}

					}

				}

				vertRange = Math.max(vertRange, minval - maxval);

			}

			// The minimum gap between neighbouring lines is 20% of the widest spread, e.g. 10 for
			// a spread of 50.
			verticalSeparation = 0.2*(vertRange);

			mOffsets = new ArrayList<Object>();

			mOffsets.add(0, new Double(0.0f)); //the first one has an offset of 0...thats why its going first

			int m = 1; //moving on to second guy
			while(m < mLinesToPlot.size()) {

				DataLine currDl = mLinesToPlot.get(m);
				DataLine prevDl = mLinesToPlot.get(m-1);

				Object[] prevValues = prevDl.values;
				Object[] currValues = currDl.values;

				double minv = 1000;

				int o = startingIndex;
				while(o <= endingIndex) {

					if((Double)prevValues[o] == -99999 || (Double)currValues[o] == -99999) {

						++o;
						continue; //skip points missing in either line

					}

					double diff = ((Double)prevValues[o]) - ((Double)currValues[o]);

					minv = Math.min(diff, minv);

					++o;

				}

				// minv is the smallest prev - curr over samples valid in both lines, starting from
				// 1000. Adding separation - minv ensures that, after both lines are shifted, line
				// m sits at least the separation below line m-1 at every shared sample. Example:
				// minv -5 and separation 10 give an offset of prev + 15.
				double newOffset = (Double)mOffsets.get(m-1) + verticalSeparation - minv;


				mOffsets.add(newOffset);

				++m;

			}

			// Bounds cover the shifted values, matching what onDraw subtracts before plotting.
			lowBound = 1000;
			highBound = 0;

			for(int i=0;i<mLinesToPlot.size();++i) {

				DataLine dl = mLinesToPlot.get(i);

				Object[] values = dl.values;

				double offset = (Double)mOffsets.get(i);

				for(int j = startingIndex;j<=endingIndex;++j) {

					if((Double)values[j] != -99999) {

						double diff = (Double)(values[j]) - offset;

						if(diff > highBound) {

							highBound = diff;

						}

						if (diff < lowBound) {

							lowBound = diff; 
						}

					}

				}

			}

			if(highBound == lowBound) {

				lowBound = lowBound - 10;
				highBound = highBound + 10;

			}

			mYMax = highBound + 0.15 * (highBound - lowBound); //make plots have 15% blank space on top
			mYMin = lowBound - 0.15 * (highBound - lowBound);  //make plots have 15% blank space on bottom

			return mOffsets;

		}

		return returnValues;

	}

	/**
	 * Draws the bottom axis labels straight onto the canvas, with the formatter picked from
	 * dateRange. numLabels 3 gives start, middle and end; any other count gives evenly spaced
	 * interior labels, plus the two ends for the weekday format.
	 */
	public void distributeXLabels(Canvas canvas, Paint paint, int numLabels) {

		// Any earlier label views are detached from their parents; this method itself only creates
		// an empty list, since it draws the text directly.
		if(xLabels != null) {

			int i;
			for(i=0;i<xLabels.size();++i) {

				TextView tmpView = xLabels.get(i);

				ViewGroup viewParent = (ViewGroup)tmpView.getParent();

				viewParent.removeView(tmpView);

			}

		}

		xLabels = new ArrayList<TextView>();

		DateFormat fmt;
		
		// Month and other ranges show dates, week shows weekday names, and the remaining ranges
		// show hours.
		if(dateRange == dateRangeType.DATE_RANGE_MONTH || dateRange == dateRangeType.DATE_RANGE_OTHER) {
			
			fmt = dateFormatter;
			
		} else if(dateRange == dateRangeType.DATE_RANGE_WEEK) {
			
			fmt = dayFormatter;
			
		} else {
			
			fmt = timeFormatter;
			
		}

		//Create nice x labels.
		paint.reset();
		paint.setStyle(Paint.Style.FILL);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(mContext.getResources().getColor(R.color.agsense_dark_text_color));
		paint.setTextSize(getResources().getDimension(R.dimen.graph_label_font));


		if(numLabels == 3) {

			//if we only want 3 labels on the x-axes, then handle tham specially (start, middle, enddate)

			String startDateString = fmt.format(mFirstDate);

			// The middle label is mFirstDate plus half the window in whole seconds.
			int diffinseconds = (int) ((mLastDate.getTime() - mFirstDate.getTime()) / 1000);

			Calendar middleCalendar = new GregorianCalendar();
			middleCalendar.setTime(mFirstDate);
			middleCalendar.add(Calendar.SECOND, diffinseconds/2);

			String middleDateString = fmt.format(middleCalendar.getTime());

			String endDateString = fmt.format(mLastDate);

			float totalSpace = (float)((1.0 - GRAPH_LEFT - GRAPH_RIGHT) * mWidth);

			paint.setTextAlign(Paint.Align.LEFT);
			// The baseline sits 5 px below the plot bottom minus ascent, which is negative, so the
			// text lies fully below the axis.
			canvas.drawText(startDateString, (float)(GRAPH_LEFT * mWidth), 
					(float)((1.0 - GRAPH_BOTTOM)*mHeight + 5.0 - paint.ascent()), paint);

			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(middleDateString, (float)(GRAPH_LEFT * mWidth + totalSpace*0.5), 
					(float)((1.0 - GRAPH_BOTTOM)*mHeight + 5.0 - paint.ascent()), paint);

			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(endDateString, (float)((1.0 - GRAPH_RIGHT) * mWidth), 
					(float)((1.0 - GRAPH_BOTTOM)*mHeight + 5.0 - paint.ascent()), paint);		

		} else 
		{

			int diffinseconds = (int) ((mLastDate.getTime() - mFirstDate.getTime()) / 1000);

			// Labels are spaced evenly in time and space over numLabels + 1 parts, matching the
			// interior grid lines. Example: a week with 6 labels gives 86400 s and 820/7 px
			// between them.
			int quantile = diffinseconds/(numLabels+1); //seconds between labels

			Calendar calInterval = new GregorianCalendar();

			calInterval.setTime(mFirstDate);

			float totalSpace = (float)((1.0 - GRAPH_LEFT - GRAPH_RIGHT) * mWidth);
			float quantileSpace = totalSpace / (numLabels + 1);

			paint.setTextAlign(Paint.Align.CENTER);

			int i=1;

			for(;i<=numLabels;++i) {

				calInterval.add(Calendar.SECOND, quantile);

				Date pointDate = calInterval.getTime();
				String pointDateString = fmt.format(pointDate);

				canvas.drawText(pointDateString, (float)(GRAPH_LEFT * mWidth + i*quantileSpace),
						(float)((1.0 - GRAPH_BOTTOM)*mHeight + 5.0 - paint.ascent()), paint);

			}

			// Only the weekday format adds labels at the two ends.
			if(fmt == dayFormatter) {
			
				String startDateString = fmt.format(mFirstDate);
				String endDateString = fmt.format(mLastDate);
	
				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(startDateString, (float)(GRAPH_LEFT * mWidth),
						(float)((1.0 - GRAPH_BOTTOM)*mHeight + 5.0 - paint.ascent()), paint);
	
				paint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(endDateString, (float)((1.0 - GRAPH_RIGHT) * mWidth),
						(float)((1.0 - GRAPH_BOTTOM)*mHeight + 5.0 - paint.ascent()), paint);
				
			}

		}

	}

	/**
	 * Draws six value labels to the right of the plot at the edges and the four horizontal grid
	 * lines, using mYMin and mYMax, so setYLimits must run first. Dispersion plots get no labels
	 * because their shifted values do not match the data.
	 */
	public void distributeYLabels(Canvas canvas, Paint paint) {

		if(yLabels != null) {

			int i;
			for(i=0;i<yLabels.size();++i) {

				TextView tmpView = yLabels.get(i);
				ViewGroup viewParent = (ViewGroup)tmpView.getParent();
				viewParent.removeView(tmpView);

			}

		}

		int numLabels = 5;
		
		if(mGraphType == RenraRenApplication.dataPlotType.DATAPLOT_VERTICAL_DISPERSION) return;
		
		//labels are drawn top to bottom, so count down from the top value unless the axis is inverted
		int startIndex = numLabels;
		int directionMultiplier = -1;

		if(mInvertFlag) {

			startIndex = 0;
			directionMultiplier = 1;

		}

		// Each step is a fifth of the range; mYMin 0 and mYMax 100 give labels 100, 80, 60, 40,
		// 20, 0 from top to bottom, or the reverse when inverted.
		double labelInterval = (mYMax - mYMin) * 1/(double)numLabels; //get the range of labels

		DecimalFormat formatter = new DecimalFormat("@@@");
		DecimalFormat formatter2 = new DecimalFormat("#,##0.00");
		DecimalFormat bigFormatter = new DecimalFormat("@@@@");

		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(getResources().getDimension(R.dimen.graph_label_font));

		int labelIndex = startIndex;

		for(int i=0;i<=numLabels;++i) {

			double bigvalue = mYMin + labelIndex*labelInterval;

			// Values of 1000 or more get 4 significant digits (12345.6 gives "12350"), values
			// strictly between -1 and 1 get two decimals (0.5 gives "0.50"), and the rest 3
			// significant digits (42.37 gives "42.4").
			String labelText = bigvalue >= 1000? bigFormatter.format(bigvalue) : (!(bigvalue >= 1) && !(bigvalue <= -1)? formatter2.format(bigvalue) : formatter.format(bigvalue));

			paint.setTextAlign(Paint.Align.LEFT);

			// Subtracting half the ascent lowers the baseline by about half the text height,
			// centring each label on its grid line.
			canvas.drawText(labelText, 
					(float)((1.0 - GRAPH_RIGHT)*mWidth+5.0),
					(float)(GRAPH_TOP * mHeight + i * (mGraphHeight / 5f) - paint.ascent()/2), 
					paint);

			labelIndex += directionMultiplier;

		}

	}

	/**
	 * Takes alternating Date and Double entries and returns alternating Float pixel x and y for
	 * the entries whose dates lie in [mFirstDate, mLastDate], both ends included. Other values are
	 * clamped to [mYMin, mYMax], and -99999 is kept as the y pixel so callers can still see gaps.
	 */
	public ArrayList<Object> getDataForTimeRange(ArrayList<Object> graphData) {

		//get the range included in the data.
		ArrayList<Object> returnData = new ArrayList<Object>();

		float mOffset = 0.0f;

		float totalYWidth = (float)((1.0 - GRAPH_TOP - GRAPH_BOTTOM)*mHeight);
		float totalXWidth = (float)((1.0 - GRAPH_LEFT - GRAPH_RIGHT) * mWidth);

		float minYval = mOffset;
		float minXval = 0.0f;

		int i;
		// Out-of-window pairs are dropped, so the output can be shorter than the input or empty.
		for(i=0;i<graphData.size()/2;i++) {	

			Date valDate = (Date)graphData.get(i*2);

			if(valDate.compareTo(mFirstDate)>=0&&valDate.compareTo(mLastDate)<=0) {

				returnData.add(valDate);

				double yVal = (Double)graphData.get(2*i+1);

				// Clamping pins out-of-range values to the plot edges instead of drawing them
				// outside it.
				if(yVal != -99999) {

					if(yVal < mYMin) {

						yVal = mYMin;

					} else if (yVal > mYMax) {

						yVal = mYMax;

					}

				}

				returnData.add(yVal);

			}

		}

		//convert to milliseconds, then back to seconds
		long secondInterval = ((mLastDate.getTime() - mFirstDate.getTime()))/1000;
		// The second pass replaces each pair in place with pixel coordinates.
		int k = 0;
		for(;k<returnData.size()/2;k++) {

			Date valDate = (Date)returnData.get(k*2);
			double yVal = (Double)returnData.get(2*k+1); // handle if this is outside of the plot

			// Time fraction uses whole seconds. Example: a one-day window with a point at 21600 s
			// gives 0.25, so x = 90 + 0.25 * 820 = 295 on a 1000 px view.
			double percentOfTimeBasedOnCurrentOldDate = (double)((valDate.getTime() - mFirstDate.getTime())/1000)/(double)(secondInterval);
			percentOfTimeBasedOnCurrentOldDate *= (double)totalXWidth;

			//point to plot is the left side of the rect (x) plus the interior distance that the value represents
			double currOldDateX = minXval +  GRAPH_LEFT * mWidth + percentOfTimeBasedOnCurrentOldDate;

			// For y 25 between 0 and 100 on a 435 px plot starting at 15, the normal mapping gives
			// 15 + 0.75 * 435 = 341.25 and the inverted one 15 + 0.25 * 435 = 123.75.
			double percentOfRange = (yVal - mYMin)/(
					mYMax - mYMin);

			double percentOfRangeInverted = (mYMax - yVal)/(mYMax - mYMin);

			double currOldDateY;

			if(yVal != -99999) {

				if(mInvertFlag) {

					currOldDateY = minYval + GRAPH_TOP * mHeight + percentOfRange*(double)totalYWidth;

				} else {

					currOldDateY = minYval + GRAPH_TOP * mHeight + percentOfRangeInverted*(double)totalYWidth;

				}

			} else {

				currOldDateY = -99999;
			}

			returnData.set(k*2, (float)currOldDateX);
			returnData.set(2*k+1, (float)currOldDateY);

		}

		return returnData;

	}

	/**
	 * Sets mNoData unless some time lies strictly between mFirstDate and mLastDate; a null times
	 * also leaves it set.
	 */
	public void checkTimeRange() {

		mNoData = true;

		if(times != null) {

			for(int i=0;i<times.values.length;++i) {

				Date time = (Date)times.values[i];

				if(time.after(mFirstDate) && time.before(mLastDate)) {

					mNoData = false;
					break;

				}

			}

		}

	}

	/**
	 * Mirrors mNoData onto the label; call it after checkTimeRange so the flag is current.
	 */
	public void setNoDataLabelVisibility() {

		if(mNoData) {
			mNoDataLabel.setVisibility(VISIBLE);

		} else {
			mNoDataLabel.setVisibility(GONE);	
		}

	}
}
