/*
 * Builds a compact glance panel of a unit's sensors from the list of maps returned by
 * getGlanceViewSensorData, laying them out two per row or one per row inside contentLayout. Each
 * setup method stores the unit and sensor list, clears contentLayout and rebuilds its rows, so it
 * can be called again to refresh. The row builders read the shared thisUnit and sensors fields, so
 * they only work after a setup call. Each map becomes a coloured text cell, an icon cell or an
 * invisible placeholder, and the full setup appends a status row built from the unit below the
 * sensors.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.Unit;

public class UnitSensorsGlanceView extends LinearLayout {
	
	public Unit thisUnit;
	public ArrayList<HashMap<String,String>> sensors;
	public LinearLayout contentLayout;
	public Context mContext;
	/**
	 * Dimensions are in dp and converted to pixels where used; the zero width together with layout
	 * weight 1 makes the cells of a row share its width equally.
	 */
	public final static int kSensorGlanceViewWidth = 0;
	public final static int kSensorGlanceViewHeight = 24;
	public final static int kSensorGlanceViewMargin = 2;
	
	public UnitSensorsGlanceView(Context context) {
		super(context);
		initView(context);
	}
	
	public UnitSensorsGlanceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public UnitSensorsGlanceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);			
	}
	
		
	public void initView(Context context) {
		mContext = context;
		inflate(context, R.layout.view_unit_sensors_glance, this);
        contentLayout = (LinearLayout)findViewById(R.id.content_layout);
		
	}
	

    public void setupSensorViewsForUnit(Unit u) {
    	thisUnit = u;
    	sensors = thisUnit.getGlanceViewSensorData();
    	LinearLayout subLayout;
    	int numRows = getNumRows();
    	contentLayout.removeAllViews();
    	if (sensors.size() > 0) {
    		for (int i=0; i < numRows; i++) {
    			subLayout = getViewForSensorAtRow(i);
    			contentLayout.addView(subLayout);    			
    		}
       		// This reads child rows 0 and 1, so it must run after the sensor rows are added. With
       		// only one row, only that row gets the extra margin.
       		addExtraMarginTopForPk(contentLayout);
    		// The status row is given index numRows-1, so with a single sensor row it gets no top
    		// margin, and with more rows it gets the normal 2dp gap.
    		subLayout = getStatusViewForRow(numRows-1);
			contentLayout.addView(subLayout);
    	} else {
    		subLayout = getStatusViewForRow(0);
			contentLayout.addView(subLayout); 
    	}
    }
    
    private void addExtraMarginTopForPk(LinearLayout outerLayout) {
    	// Runs only when both isPkAnalog1 and isPkAnalog2 are set: the first row gets a 25dp top
    	// margin and the second three times that, 75dp; getChildAt returns null past the last
    	// child, hence the check.
    	if (thisUnit.isPkAnalog1 && thisUnit.isPkAnalog2) {
    		LinearLayout layout1 = (LinearLayout)outerLayout.getChildAt(0);
    		LinearLayout layout2 = (LinearLayout)outerLayout.getChildAt(1);
    		int extraMarginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, mContext.getResources().getDisplayMetrics());
    		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams)layout1.getLayoutParams();
    		lp1.topMargin = extraMarginTop;
    		if (layout2 != null) {
    			LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams)layout2.getLayoutParams();
    			lp2.topMargin = 3*extraMarginTop;
    		}
    	}
    }

    public void setupSensorOnlyViewsForUnit(Unit u, boolean useOneColumn, int maxSizePX) {
    	thisUnit = u;
    	sensors = thisUnit.getGlanceViewSensorData();
    	LinearLayout subLayout;
    	// Converts the available height into a row count by dividing by the 24dp row height in
    	// pixels; at a density of 2 a row is 48px, so maxSizePX 200 gives 4 rows, and sensors
    	// beyond those rows are not shown.
    	int maxSensorRows = maxSizePX / ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, kSensorGlanceViewHeight, mContext.getResources().getDisplayMetrics()));
    	int numSensorRows = getNumRows();
    	if (useOneColumn) {
    		// One column needs a row per sensor rather than half as many, so 7 sensors give 7 rows
    		// instead of 4, still capped by maxSensorRows.
    		numSensorRows = sensors.size();
    	}
    	int rows = Math.min(numSensorRows, maxSensorRows);
    	contentLayout.removeAllViews();
    	// Unlike the full setup, nothing is added when there are no sensors or maxSizePX is below
    	// one row, leaving contentLayout empty.
    	if (sensors.size() > 0) {
    		for (int i=0; i < rows; i++) {
    			if (useOneColumn) {
    				subLayout = getViewForSensorInColumnAtRow(i);
    			} else {
        			subLayout = getViewForSensorAtRow(i);
    			}
    			contentLayout.addView(subLayout);    			
    		} 
    	}
    	
    }
    
    public void setupStatusOnlyViewForUnit(Unit u) {
    	thisUnit = u;
    	sensors = thisUnit.getGlanceViewSensorData();
    	contentLayout.removeAllViews();
    	// This status row omits the unit name, unlike the one-argument overload used by the full
    	// setup, which passes true.
    	LinearLayout subLayout = getStatusViewForRow(0, false);
		contentLayout.addView(subLayout); 
    }
    
    public LinearLayout getViewForSensorInColumnAtRow(int row) {
    	LinearLayout mainLayout = new LinearLayout(mContext);
    	mainLayout.setOrientation(LinearLayout.HORIZONTAL);
    	LayoutParams mainParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,0);
    	mainLayout.setLayoutParams(mainParams);
    	int sensorWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, kSensorGlanceViewWidth, mContext.getResources().getDisplayMetrics());
    	int sensorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, kSensorGlanceViewHeight, mContext.getResources().getDisplayMetrics());
    	int sensorMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, kSensorGlanceViewMargin, mContext.getResources().getDisplayMetrics());
    	// Only the first row sits flush at the top; later rows get the 2dp gap above them.
    	int topMargin = (row == 0) ? 0 : sensorMargin;
    	
    	int sensor = row;
    	LayoutParams lParams = new LayoutParams(sensorWidth, sensorHeight, 1);
    	lParams.setMargins(0, topMargin, 0, 0);	
    	LinearLayout subLayout = getSensorViewForIndex(sensor);
    	
    	subLayout.setLayoutParams(lParams);
    	mainLayout.addView(subLayout);
    	return mainLayout;
    }
    
    public LinearLayout getViewForSensorAtRow(int row) {   	

    	// Row r holds sensors 2r and 2r+1; with 5 sensors, row 2 asks for indexes 4 and 5, and 5
    	// is past the list, so it becomes an invisible placeholder.
    	int firstSensorIndex = 2*row;
    	int secondSensorIndex = firstSensorIndex + 1;
    	
    	LinearLayout mainLayout = new LinearLayout(mContext);
    	mainLayout.setOrientation(LinearLayout.HORIZONTAL);
    	LayoutParams mainParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,0);
    	mainLayout.setLayoutParams(mainParams);
    	int sensorWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, kSensorGlanceViewWidth, mContext.getResources().getDisplayMetrics());
    	int sensorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, kSensorGlanceViewHeight, mContext.getResources().getDisplayMetrics());
    	int sensorMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, kSensorGlanceViewMargin, mContext.getResources().getDisplayMetrics());
    	LayoutParams lParams;
    	LinearLayout subLayout;
    	int topMargin = (row == 0) ? 0 : sensorMargin;
    	
    	firstSensorIndex = 2*row;
    	lParams = new LayoutParams(sensorWidth, sensorHeight, 1);
    	// Each cell gets half the margin on its inner side, so the two cells in a row are
    	// separated by one full margin.
    	lParams.setMargins(0, topMargin, sensorMargin/2, 0);
    	subLayout = getSensorViewForIndex(firstSensorIndex);
    	
    	subLayout.setLayoutParams(lParams);
    	mainLayout.addView(subLayout);
    	lParams = new LayoutParams(sensorWidth, sensorHeight, 1);
    	lParams.setMargins(sensorMargin/2, topMargin, 0, 0);
    	secondSensorIndex = 2*row + 1;			
		subLayout = getSensorViewForIndex(secondSensorIndex);  			
		    	
    	subLayout.setLayoutParams(lParams);
    	mainLayout.addView(subLayout);

    	return mainLayout;
  	
    }
    
    public LinearLayout getSensorViewForIndex(int index) {
    	HashMap<String,String> hash;
    	LinearLayout subLayout;
    	// Indexes at or past the end of the list fall through to the placeholder branch instead of
    	// throwing.
    	if (index < sensors.size()) {
    		hash = sensors.get(index);
    	} else {
    		hash = null;
    	}
    	
		// A color key wins over an image key, and any color value other than green is drawn with
		// the light red background.
		if (hash != null && hash.containsKey("color")) {
			SimpleSensorGlanceView simpleView = new SimpleSensorGlanceView(mContext);
			subLayout = simpleView;
			simpleView.label.setText(hash.get("text"));				
			if (hash.get("color").equals("green")) {
				simpleView.contentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_light_green));
			} else {
				simpleView.contentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_light_red));
			}
		} else if (hash != null && hash.containsKey("image")) {
			IconSensorGlanceView iconView = new IconSensorGlanceView(mContext);
			subLayout = iconView;
			iconView.label.setText(hash.get("text"));
			// The image value is either the literal glanceGraphic, which shows glanceGraphicView
			// with thisUnit assigned, or a drawable resource id as decimal text; any other value
			// makes Integer.parseInt throw NumberFormatException.
			if (hash.get("image").equals("glanceGraphic")) {
				iconView.glanceGraphicView.setVisibility(View.VISIBLE);
				iconView.imageView.setVisibility(View.GONE);
				iconView.glanceGraphicView.thisUnit = thisUnit;
			} else {
				iconView.glanceGraphicView.setVisibility(View.GONE);
				iconView.imageView.setVisibility(View.VISIBLE);
				iconView.imageView.setImageResource(Integer.parseInt(hash.get("image")));
			}
		} else { // no sensor at this index, invisible placeholder keeps the row layout
			subLayout = new LinearLayout(mContext);
			subLayout.setVisibility(View.INVISIBLE);					
		}
		return subLayout;
    }
    
    public LinearLayout getStatusViewForRow(int row, boolean addUnitName) {			
		LinearLayout mainLayout = new LinearLayout(mContext);
    	mainLayout.setOrientation(LinearLayout.HORIZONTAL);
    	LayoutParams mainParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,0);
    	mainLayout.setLayoutParams(mainParams);
    	int sensorWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, kSensorGlanceViewWidth, mContext.getResources().getDisplayMetrics());
    	int sensorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, kSensorGlanceViewHeight, mContext.getResources().getDisplayMetrics());
    	int sensorMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, kSensorGlanceViewMargin, mContext.getResources().getDisplayMetrics());
    	LayoutParams lParams;
    	LinearLayout subLayout;    	
    	int topMargin = (row == 0) ? 0 : sensorMargin;
    	
    	lParams = new LayoutParams(sensorWidth, sensorHeight, 1);
    	lParams.setMargins(0, topMargin, 0, 0);
    	IconSensorGlanceView iconView = new IconSensorGlanceView(mContext);
		// The icon cell's content comes from updateUnitWithUnit rather than from the sensor maps,
		// and the graphic view is hidden in favour of the image view.
		iconView.updateUnitWithUnit(thisUnit, addUnitName);
		iconView.glanceGraphicView.setVisibility(View.GONE);
		iconView.imageView.setVisibility(View.VISIBLE);
		subLayout = iconView;
		
    	subLayout.setLayoutParams(lParams);
    	mainLayout.addView(subLayout);		
		
		return mainLayout;
    	
    }
    
    public LinearLayout getStatusViewForRow(int row) { 	
    	return getStatusViewForRow(row, true); 	
    }
    
    /**
     * Two sensors per row, rounding up: 5 sensors give ceil(2.5) = 3 rows, and an empty list gives
     * 0.
     */
    public int getNumRows() {
    	double numSensors = (double)sensors.size();
    	double rows = numSensors/2.0;
    	return (int)Math.ceil(rows);
    }
    
    
    
    
}
