/*
 * Draws a soil probe summary panel with several parts: lines at each sensor depth, a translucent
 * panel holding a vertical blue-green-red bar, a triangle marker placed on that bar by the probe's
 * sum or average between its full and refill values, and TextViews for the title, thresholds,
 * per-sensor readings and last reading time. Callers must call setUnit and assign sensorType
 * before initLayout, which builds the child views and the shared font divisors. onMeasure turns
 * the unit's depths and sum into pixel rows (mYDepths, mYIndicator), which onLayout and onDraw
 * then read, so drawing needs a measure pass first. Child bounds and shapes are fractions of the
 * measured width or height, with some left edges mirrored for right-to-left layouts.
 */
package net.renraren.wagnetmobile.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class SoilProbeView extends FrameLayout{
	// static vars
	public static final double Y_0 = 0.2d;
	/**
	 * Y_0 and Y_MAX bound the vertical band, as fractions of height, into which sensor depths are
	 * scaled; the shallowest possible depth (0) maps to Y_0 and the deepest sensor to Y_MAX.
	 */
	public static final double Y_MAX = 0.85d;
	
	/**
	 * Layout constants below are fractions of the view's width or height, multiplied by mWidth or
	 * mHeight at measure, layout and draw time.
	 */
	public static final double TITLE_LABEL_HEIGHT = 0.065d;
	
	/**
	 * The four threshold rows are stacked TOP_LABEL_VERTICAL_OFFSET apart but are each
	 * TOP_LABEL_HEIGHT tall, so neighbouring rows overlap; at height 1000 they start at 50, 85,
	 * 120 and 155 px.
	 */
	public static final double TOP_LABEL_HEIGHT = 0.06d;
	public static final double TOP_LABEL_WIDTH = 0.74d;
	public static final double TOP_LABEL_VERTICAL_OFFSET = 0.035d;
	
	public static final double SUM_LABEL_TOP = 0.05d;
	
	public static final double REFILL_LABEL_TOP = 0.09d;
	
	public static final double SUM_LABEL_LEFT = 0.25d;
	
	/**
	 * Bounds of the colour swatch drawn in the top corner.
	 */
	public static final double INDICATOR_LABEL_WIDTH = 0.17d;
	public static final double INDICATOR_LABEL_HEIGHT = 0.158d;
	public static final double INDICATOR_LABEL_TOP = 0.022d;
	/**
	 * Right-to-left values are chosen once, when the class is initialized, so a later change of
	 * layout direction does not move these edges. This one mirrors the left-to-right edge: 1 -
	 * 0.0465 - 0.17 = 0.7835.
	 */
	public static final double INDICATOR_LABEL_LEFT = RenraRenApplication.usesRightToLeftLayout() ? 0.7835d : 0.0465d;
	
	/**
	 * Bounds of the translucent panel that holds the gradient bar and the current sum caption.
	 */
	public static final double GRADIENT_VIEW_TOP = 0.24d;
	public static final double GRADIENT_VIEW_HEIGHT = 0.67d;
	public static final double GRADIENT_VIEW_WIDTH = 0.30d;
	/**
	 * Mirrored panel edge: 1 - 0.68 - 0.30 = 0.02.
	 */
	public static final double GRADIENT_VIEW_LEFT = RenraRenApplication.usesRightToLeftLayout() ? 0.019999999999999962d : 0.68d;
	
	public static final double GRADIENT_BAR_WIDTH = 0.08d;
	public static final double GRADIENT_BAR_HEIGHT = 0.53d;
	public static final double GRADIENT_BAR_TOP = 0.35d;
	/**
	 * The bar is not mirrored on its own: it keeps its 0.19 offset inside the panel, so 0.68 +
	 * 0.19 = 0.87 left-to-right and 0.02 + 0.19 = 0.21 right-to-left.
	 */
	public static final double GRADIENT_BAR_LEFT = RenraRenApplication.usesRightToLeftLayout() ? 0.21000000000000002d : 0.87d;
	
	/**
	 * Width and height of the triangle marker, as a fraction of view width.
	 */
	public static final double INDICATOR_SIZE = 0.04d;
	
	public static final double SENSOR_LABEL_WIDTH = 0.5d;
	public static final double SENSOR_LABEL_HEIGHT = 0.06d;
	/**
	 * Mirrored sensor label edge: 1 - 0.18 - 0.5 = 0.32.
	 */
	public static final double SENSOR_LABEL_LEFT = RenraRenApplication.usesRightToLeftLayout() ? 0.32000000000000006d : 0.18d;
	public static final double PROBE_LEFT = 0.11d;
	/**
	 * In right-to-left layouts depth lines run from 0.89 (set in onDraw) to 0.85, the mirror of
	 * 0.11 to 0.15.
	 */
	public static final double PROBE_RIGHT = RenraRenApplication.usesRightToLeftLayout() ? 0.85d : 0.15d;
	
	/**
	 * Text size divisors shared by every instance, loaded from dimension resources in initLayout;
	 * text size in px is width / divisor, e.g. 600 / 20 = 30.
	 */
	public static float LARGE_FONT_Q;
	public static float MED_FONT_Q;
	public static float SMALL_FONT_Q;
	
	/**
	 * Stroke width divisors of view width: at 650 px depth lines are 10 px, the bar outline
	 * 650/260 = 2.5 px and the triangle outline 3.25 px.
	 */
	public static final int THIN_STROKE_Q = 200;
	public static final int SENSOR_LINE_Q = 65;
	
	/**
	 * Thickness of the rotated measurement caption, matching the 0.11 used to measure it.
	 */
	public static final double DEPTH_LABEL_WIDTH = 0.11d;
	public static final double DEPTH_LABEL_HEIGHT = 0.06d;
	
	// instance variables
	public SerialUnit thisUnit;

	/**
	 * Set by initLayout; onDraw and assignSensorLabels read resources and preferences through it.
	 */
	private Context mContext;
	private double mWidth;
	private double mHeight;
	
	private TextView mTitleLabel;
	private TextView mSumLabel;
	private TextView mFullLabel;
	private TextView mStressLabel;
	private TextView mRefillLabel;
	/**
	 * Laid out horizontally, then rotated by mMeasurementRotate so it reads upward beside the
	 * depth lines.
	 */
	public TextView mMeasurementLabel;
	private TextView mIndicatorLabel;
	private TextView mSumText;
	private TextView mFullText;
	private TextView mRefillText;
	private TextView mSumValue;
	private TextView mReadingLabel;
	
	/**
	 * Shared by mFullText and mRefillText; a zero-length +90 degree turn about each view's
	 * top-left corner.
	 */
	private RotateAnimation mRotate;
	
	private ArrayList<TextView> mSensorLabels;
	
	/**
	 * Chooses which per-sensor reading assignSensorLabels shows; must be set before initLayout.
	 */
	public RenraRenApplication.soilProbeMeasurementType sensorType;
	
	/**
	 * Zero-length -90 degree turn about the label's top-left corner, kept after it ends through
	 * fillAfter.
	 */
	public RotateAnimation mMeasurementRotate;
	 
	/**
	 * Pixel row of the marker tip, computed by assignYIndicator during onMeasure.
	 */
	private int mYIndicator;
	
	/**
	 * Pixel row per sensor depth, filled by assignYDepths during onMeasure; onLayout indexes it
	 * once per sensor label, so it needs at least as many entries as labels.
	 */
	private int[] mYDepths;
	
	/**
	 * ViewGroups skip onDraw by default; clearing willNotDraw lets the lines, bar and marker be
	 * painted.
	 */
	public SoilProbeView(Context context) {
		super(context);
		this.setWillNotDraw(false);
	}
	
	public SoilProbeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setWillNotDraw(false);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Edit mode has no unit or children, so measuring falls back to FrameLayout.
		if(isInEditMode()) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		
		// The incoming sizes are used as-is whatever the spec mode, so the parent must supply a
		// real size.
		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		mHeight = MeasureSpec.getSize(heightMeasureSpec);
		// Depth rows and the marker row depend on mHeight, so they are recomputed on every measure
		// before onLayout and onDraw use them.
		assignYDepths();
		
		assignYIndicator();
		
		// Children are measured with EXACTLY specs sized to the fractions onLayout uses.
		mTitleLabel.measure(MeasureSpec.makeMeasureSpec((int) (TOP_LABEL_WIDTH*mWidth), MeasureSpec.EXACTLY), 
				MeasureSpec.makeMeasureSpec((int) (TITLE_LABEL_HEIGHT*mHeight), MeasureSpec.EXACTLY));
		mSumLabel.measure(MeasureSpec.makeMeasureSpec((int) (TOP_LABEL_WIDTH*mWidth), MeasureSpec.EXACTLY), 
				MeasureSpec.makeMeasureSpec((int) (TOP_LABEL_HEIGHT*mHeight), MeasureSpec.EXACTLY));
		mFullLabel.measure(MeasureSpec.makeMeasureSpec((int) (TOP_LABEL_WIDTH*mWidth), MeasureSpec.EXACTLY), 
				MeasureSpec.makeMeasureSpec((int) (TOP_LABEL_HEIGHT*mHeight), MeasureSpec.EXACTLY));
		mStressLabel.measure(MeasureSpec.makeMeasureSpec((int) (TOP_LABEL_WIDTH*mWidth), MeasureSpec.EXACTLY), 
				MeasureSpec.makeMeasureSpec((int) (TOP_LABEL_HEIGHT*mHeight), MeasureSpec.EXACTLY));
		mRefillLabel.measure(MeasureSpec.makeMeasureSpec((int) (TOP_LABEL_WIDTH*mWidth), MeasureSpec.EXACTLY), 
				MeasureSpec.makeMeasureSpec((int) (TOP_LABEL_HEIGHT*mHeight), MeasureSpec.EXACTLY));
		
		// rotated label: width runs along the probe height
		mMeasurementLabel.measure(MeasureSpec.makeMeasureSpec((int) ((Y_MAX-Y_0)*mHeight), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec((int) (0.11d*mWidth), MeasureSpec.EXACTLY));
		
		// The swatch is 17% of width by 15.8% of height.
		mIndicatorLabel.measure(MeasureSpec.makeMeasureSpec((int) (INDICATOR_LABEL_WIDTH*mWidth), MeasureSpec.EXACTLY), 
				MeasureSpec.makeMeasureSpec((int) (INDICATOR_LABEL_HEIGHT*mHeight), MeasureSpec.EXACTLY));
		
		// Caption above the bar: panel width by 40% of that width, allowing two lines.
		mSumText.measure(MeasureSpec.makeMeasureSpec((int) (GRADIENT_VIEW_WIDTH*mWidth), MeasureSpec.EXACTLY), 
				MeasureSpec.makeMeasureSpec((int) (GRADIENT_VIEW_WIDTH*0.4d*mWidth), MeasureSpec.EXACTLY));
		// Width and height are swapped because these captions are rotated to run along the bar.
		mFullText.measure(MeasureSpec.makeMeasureSpec((int) ((GRADIENT_BAR_HEIGHT)*mHeight), MeasureSpec.EXACTLY), 
				MeasureSpec.makeMeasureSpec((int) (GRADIENT_BAR_WIDTH*mWidth), MeasureSpec.EXACTLY));
		mRefillText.measure(MeasureSpec.makeMeasureSpec((int) ((GRADIENT_BAR_HEIGHT)*mHeight), MeasureSpec.EXACTLY), 
				MeasureSpec.makeMeasureSpec((int) (GRADIENT_BAR_WIDTH*mWidth), MeasureSpec.EXACTLY));
		// Width spans from the panel's left edge to 0.04 of width left of the bar: 0.87 - 0.68 -
		// 0.04 = 0.15.
		mSumValue.measure(MeasureSpec.makeMeasureSpec((int) ((GRADIENT_BAR_LEFT-GRADIENT_VIEW_LEFT - 0.04d)*mWidth), MeasureSpec.EXACTLY), 
				MeasureSpec.makeMeasureSpec((int) (TOP_LABEL_HEIGHT*mHeight), MeasureSpec.EXACTLY));
		mReadingLabel.measure(MeasureSpec.makeMeasureSpec((int) (mWidth), MeasureSpec.EXACTLY), 
				MeasureSpec.makeMeasureSpec((int) (TOP_LABEL_HEIGHT*mHeight), MeasureSpec.EXACTLY));
		
		// All sensor labels share one pair of specs.
		int labelWidthSpec = MeasureSpec.makeMeasureSpec((int) (SENSOR_LABEL_WIDTH*mWidth), MeasureSpec.EXACTLY);
		int labelHeightSpec = MeasureSpec.makeMeasureSpec((int) (SENSOR_LABEL_HEIGHT*mWidth), MeasureSpec.EXACTLY);
		for(int i = 0; i < mSensorLabels.size(); i++) {
			TextView curText = mSensorLabels.get(i);
			curText.measure(labelWidthSpec, labelHeightSpec);
		}
		// Reports the parent-given size unchanged.
		this.setMeasuredDimension((int)mWidth, (int)mHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if(isInEditMode()) {
			return;
		}
		// Right-to-left places the title and threshold rows across the left 75%; left-to-right
		// starts them at 0.74 - 0.49 = 0.25 of width and runs to the right edge.
		if(RenraRenApplication.usesRightToLeftLayout()) {
			mTitleLabel.layout(0, 0, (int) ((mWidth*0.75d)), 
					(int) (TITLE_LABEL_HEIGHT*mHeight));		
			mSumLabel.layout(0, (int)(SUM_LABEL_TOP*mHeight), (int) ((mWidth*0.75d)), 
					(int) ((SUM_LABEL_TOP+TOP_LABEL_HEIGHT)*mHeight));
			mFullLabel.layout(0, (int)((SUM_LABEL_TOP+TOP_LABEL_VERTICAL_OFFSET)*mHeight), (int) ((mWidth*0.75d)), 
					(int) ((SUM_LABEL_TOP+TOP_LABEL_VERTICAL_OFFSET+TOP_LABEL_HEIGHT)*mHeight));
			mStressLabel.layout(0, (int)((SUM_LABEL_TOP+2*TOP_LABEL_VERTICAL_OFFSET)*mHeight), (int) ((mWidth*0.75d)), 
					(int) ((SUM_LABEL_TOP+2*TOP_LABEL_VERTICAL_OFFSET+TOP_LABEL_HEIGHT)*mHeight));
			mRefillLabel.layout(0, (int)((SUM_LABEL_TOP+3*TOP_LABEL_VERTICAL_OFFSET)*mHeight), (int) ((mWidth*0.75d)), 
					(int) ((SUM_LABEL_TOP+3*TOP_LABEL_VERTICAL_OFFSET+TOP_LABEL_HEIGHT)*mHeight));
			// Bounds are the caption before rotation: top-left at Y_MAX, length Y_MAX - Y_0 of
			// height. Turning -90 degrees about that corner makes it span exactly from Y_0 to
			// Y_MAX; here it sits in the right strip starting at 0.89, where the mirrored depth
			// lines begin.
			mMeasurementLabel.layout((int) ((PROBE_LEFT+0.78d)*mWidth), (int) (Y_MAX*mHeight), (int) ((PROBE_LEFT+0.78d)*mWidth+(Y_MAX-Y_0)*mHeight),
					(int) (Y_MAX*mHeight+DEPTH_LABEL_WIDTH*mWidth));
		} else {
			mTitleLabel.layout((int) ((TOP_LABEL_WIDTH-0.49d)*mWidth), 0, (int) mWidth, 
					(int) (TITLE_LABEL_HEIGHT*mHeight));		
			mSumLabel.layout((int) ((TOP_LABEL_WIDTH-0.49d)*mWidth), (int)(SUM_LABEL_TOP*mHeight), r, 
					(int) ((SUM_LABEL_TOP+TOP_LABEL_HEIGHT)*mHeight));
			mFullLabel.layout((int) ((TOP_LABEL_WIDTH-0.49d)*mWidth), (int)((SUM_LABEL_TOP+TOP_LABEL_VERTICAL_OFFSET)*mHeight), r, 
					(int) ((SUM_LABEL_TOP+TOP_LABEL_VERTICAL_OFFSET+TOP_LABEL_HEIGHT)*mHeight));
			mStressLabel.layout((int) ((TOP_LABEL_WIDTH-0.49d)*mWidth), (int)((SUM_LABEL_TOP+2*TOP_LABEL_VERTICAL_OFFSET)*mHeight), r, 
					(int) ((SUM_LABEL_TOP+2*TOP_LABEL_VERTICAL_OFFSET+TOP_LABEL_HEIGHT)*mHeight));
			mRefillLabel.layout((int) ((TOP_LABEL_WIDTH-0.49d)*mWidth), (int)((SUM_LABEL_TOP+3*TOP_LABEL_VERTICAL_OFFSET)*mHeight), r, 
					(int) ((SUM_LABEL_TOP+3*TOP_LABEL_VERTICAL_OFFSET+TOP_LABEL_HEIGHT)*mHeight));
			// Left-to-right the rotated caption fills the strip from 0 to 0.11 of width, ending
			// where the depth lines start.
			mMeasurementLabel.layout(0, (int) (Y_MAX*mHeight), (int) ((Y_MAX-Y_0)*mHeight),
					(int) (Y_MAX*mHeight+DEPTH_LABEL_WIDTH*mWidth));
		}
		
		// The swatch uses the probe colour set in initLayout.
		mIndicatorLabel.layout((int) (INDICATOR_LABEL_LEFT*mWidth), (int) (INDICATOR_LABEL_TOP*mHeight), (int) ((INDICATOR_LABEL_LEFT+INDICATOR_LABEL_WIDTH)*mWidth), 
				(int) ((INDICATOR_LABEL_TOP+INDICATOR_LABEL_HEIGHT)*mHeight));
		
		// Height matches the 40%-of-panel-width measure so the two-line caption fits.
		mSumText.layout((int) (GRADIENT_VIEW_LEFT*mWidth), (int) (GRADIENT_VIEW_TOP*mHeight), (int) ((GRADIENT_VIEW_WIDTH+GRADIENT_VIEW_LEFT)*mWidth), 
				(int) (GRADIENT_VIEW_TOP*mHeight+GRADIENT_VIEW_WIDTH*0.4d*mWidth));
		// Pre-rotation box pinned at the bar's right edge and top; the +90 degree turn about that
		// corner makes its length run down the bar. FULL keeps left gravity so it lands near the
		// top, REFILL right gravity so it lands near the bottom.
		mFullText.layout((int) ((GRADIENT_BAR_LEFT+GRADIENT_BAR_WIDTH)*mWidth), (int) ((GRADIENT_BAR_TOP)*mHeight), (int) ((GRADIENT_BAR_LEFT+GRADIENT_BAR_WIDTH)*mWidth+GRADIENT_BAR_HEIGHT*mHeight),
				(int)((GRADIENT_BAR_TOP+0.08d)*mHeight));
		mRefillText.layout((int) ((GRADIENT_BAR_LEFT+GRADIENT_BAR_WIDTH)*mWidth), (int) ((GRADIENT_BAR_TOP)*mHeight), (int) ((GRADIENT_BAR_LEFT+GRADIENT_BAR_WIDTH)*mWidth+GRADIENT_BAR_HEIGHT*mHeight),
				(int)((GRADIENT_BAR_TOP+0.08d)*mHeight));
		// Centred vertically on the marker row and ending just left of the triangle base at 0.84
		// of width.
		mSumValue.layout((int) (GRADIENT_VIEW_LEFT*mWidth), (int) (mYIndicator-(TOP_LABEL_HEIGHT*0.5d*mHeight)),
				(int) ((GRADIENT_BAR_LEFT-0.04d)*mWidth), (int) (mYIndicator+(TOP_LABEL_HEIGHT*0.5d*mHeight)));
		mReadingLabel.layout(0, (int) ((0.94d)*mHeight), (int) mWidth,
				(int) mHeight);
		
		// Each sensor label is centred on its depth row, 0.03 of width above and below; at width
		// 600 that is a 36 px band.
		int labelInsets = (int)(0.03d*mWidth);
		for (int i=0; i<mSensorLabels.size(); i++) {
			TextView curText = mSensorLabels.get(i);
			curText.layout((int) (SENSOR_LABEL_LEFT*mWidth), mYDepths[i]-labelInsets,(int) ((SENSOR_LABEL_LEFT+SENSOR_LABEL_WIDTH)*mWidth),
					(mYDepths[i]+labelInsets));
			// Text sizes are reset on each layout because they follow width; the cast binds to
			// mWidth only, then float division by the divisor.
			curText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) mWidth/SMALL_FONT_Q);
		}
		
		// The title uses the large divisor, the in-bar captions the medium one, the rest the small
		// one.
		mTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) mWidth/LARGE_FONT_Q);
		mSumLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) mWidth/SMALL_FONT_Q);
		mFullLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) mWidth/SMALL_FONT_Q);
		mStressLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) mWidth/SMALL_FONT_Q);
		mRefillLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) mWidth/SMALL_FONT_Q);
		mMeasurementLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) mWidth/SMALL_FONT_Q);
		mSumText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) mWidth/SMALL_FONT_Q);
		mFullText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) mWidth/MED_FONT_Q);
		mRefillText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) mWidth/MED_FONT_Q);
		mReadingLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) mWidth/SMALL_FONT_Q);
		// Small and normal screen size classes get the smaller font for the sum value beside the
		// marker.
		if((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL || 
				(this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			mSumValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) mWidth/SMALL_FONT_Q);
		} else {
			mSumValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) mWidth/MED_FONT_Q);
		}
		
		// View animations change only how a view is drawn, not its bounds, which is why the bounds
		// above are given unrotated; restarting here reapplies the turn after each layout.
		mFullText.startAnimation(mRotate);
		mRefillText.startAnimation(mRotate);
		mMeasurementLabel.startAnimation(mMeasurementRotate);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onDraw(Canvas canvas) {
		// Edit mode has no unit, so nothing is painted.
		if(isInEditMode()) {
			return;
		}
		//Create a new Paint object
		System.out.println("onDraw got called");
		Paint p = new Paint();
		p.setStyle(Paint.Style.FILL);
		p.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		p.setColor(mContext.getResources().getColor(R.color.agsense_dark_text_color));
		p.setStrokeWidth((float) (mWidth/SENSOR_LINE_Q));
		// Depth lines run from the probe edge to PROBE_RIGHT, which is mirrored with the start
		// point in right-to-left layouts.
		float lineLeftX = (float) (PROBE_LEFT*mWidth);
		if(RenraRenApplication.usesRightToLeftLayout()) {
			lineLeftX = (float) (0.89d*mWidth);
		}
		// Depth rows come from the last onMeasure; this draws one line per entry in mYDepths.
		for(int i = 0; i < mYDepths.length; i++) {
			canvas.drawLine(lineLeftX, mYDepths[i], (float) (PROBE_RIGHT*mWidth),
					mYDepths[i], p);
		}
		// Reset between shapes so stroke width, colour and shader from one shape do not carry into
		// the next.
		p.reset();
		
		p.setStyle(Paint.Style.FILL);
		// White at alpha 51 of 255, i.e. 20% opacity, over the panel area.
		p.setColor(Color.argb(51, 255, 255, 255));
		RectF overAllRect = new RectF((float) (GRADIENT_VIEW_LEFT*mWidth), (float) (GRADIENT_VIEW_TOP*mHeight), (float) ((GRADIENT_VIEW_LEFT+GRADIENT_VIEW_WIDTH)*mWidth),
				(float) ((GRADIENT_VIEW_TOP+GRADIENT_VIEW_HEIGHT)*mHeight));
		canvas.drawRect(overAllRect, p);
		p.reset();
		
		RectF gradientRect = new RectF((float) (GRADIENT_BAR_LEFT*mWidth), (float) (GRADIENT_BAR_TOP*mHeight), (float) ((GRADIENT_BAR_WIDTH+GRADIENT_BAR_LEFT)*mWidth),
				(float) ((GRADIENT_BAR_TOP+GRADIENT_BAR_HEIGHT)*mHeight));
		p.setStyle(Paint.Style.FILL);
		// Vertical gradient from bar top to bottom: solid blue over the top 10%, green at the
		// middle, solid red over the bottom 10%. The solid bands end at 10% and 90%, the same
		// points assignYIndicator uses for full and refill.
		Shader  ls=new LinearGradient(gradientRect.left, gradientRect.top, gradientRect.left, gradientRect.bottom, new int[] { 0xff0000ff, 0xff0000ff, 0xff00ff00, 0xffff0000, 0xffff0000}, 
			     new float[]{ 0f,.1f,0.5f,0.9f, 1f}, Shader.TileMode.MIRROR);
		p.setShader(ls);
		
		canvas.drawRect(gradientRect, p);
		p.reset();
		
		p.setStyle(Paint.Style.STROKE);
		p.setColor(mContext.getResources().getColor(R.color.agsense_dark_text_color));
		// Outline at a quarter of the depth line width.
		p.setStrokeWidth((float) (mWidth/(SENSOR_LINE_Q*4)));
		canvas.drawRect(gradientRect,p);
		
		p.reset();
		p.setStyle(Paint.Style.FILL);
		// Triangle fill uses the probe colour, the same as the corner swatch.
		p.setColor(thisUnit.soilProbe.getProbeColor());
		// Tip enters the bar by a quarter of the marker size; the base sits 0.04 of width to its
		// left and spans the same amount vertically, centred on mYIndicator. At width 1000 with
		// the bar at 870: tip x 880, base x 840, rows ±20 px.
		Point tipPoint = new Point((int) ((GRADIENT_BAR_LEFT+INDICATOR_SIZE*0.25d)*mWidth), mYIndicator);
		Point upperPoint = new Point((int) ((GRADIENT_BAR_LEFT-INDICATOR_SIZE+INDICATOR_SIZE*0.25d)*mWidth), (int) (mYIndicator-INDICATOR_SIZE*0.5d*mWidth));
		Point lowerPoint = new Point((int) ((GRADIENT_BAR_LEFT-INDICATOR_SIZE+INDICATOR_SIZE*0.25d)*mWidth), (int) (mYIndicator+INDICATOR_SIZE*0.5d*mWidth));

		Path trianglePath = new Path();
		// The path is traced twice, once filled and once stroked with a thin outline.
		trianglePath.setFillType(Path.FillType.EVEN_ODD);
		trianglePath.moveTo(tipPoint.x, tipPoint.y);
		trianglePath.lineTo(upperPoint.x, upperPoint.y);
		trianglePath.lineTo(lowerPoint.x, lowerPoint.y);
		trianglePath.lineTo(tipPoint.x, tipPoint.y);
		trianglePath.close();

		canvas.drawPath(trianglePath, p);
		
		p.reset();
		p.setStyle(Paint.Style.STROKE);
		p.setColor(mContext.getResources().getColor(R.color.agsense_dark_text_color));
		p.setStrokeWidth((float) (mWidth/THIN_STROKE_Q));
		
		canvas.drawPath(trianglePath, p);
		
		// FrameLayout draws its children after onDraw, so the text views appear over the lines and
		// bar.
		super.onDraw(canvas);
	}
	
	/**
	 * Rebuilds every child from thisUnit; setUnit and sensorType must be set first. Children are
	 * added in a fixed order, so later ones draw over earlier ones.
	 */
	public void initLayout(Context context) {
		mContext = context;
		// Removing old children lets repeated calls rebuild the view instead of stacking duplicate
		// labels.
		this.removeAllViews();
		// Writes static fields, so every instance shares the divisors from the last call.
		LARGE_FONT_Q = mContext.getResources().getDimension(R.dimen.large_font_q);
		MED_FONT_Q = mContext.getResources().getDimension(R.dimen.med_font_q);
		SMALL_FONT_Q = mContext.getResources().getDimension(R.dimen.small_font_q);
		mTitleLabel = new TextView(context);
		mTitleLabel.setTextColor(context.getResources().getColor(R.color.agsense_dark_text_color));
		mTitleLabel.setTypeface(Typeface.DEFAULT_BOLD);
		mTitleLabel.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
		if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mTitleLabel.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
		}
		// Title shows the unit's alias in bold.
		mTitleLabel.setText(thisUnit.alias);
		this.addView(mTitleLabel);
		
		mSumLabel = new TextView(context);
		mSumLabel.setTextColor(context.getResources().getColor(R.color.agsense_dark_text_color));
		mSumLabel.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
		if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mSumLabel.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
		}
		// display type 1 shows the average instead of the sum
		if(thisUnit.soilProbe.displayType == 1) {
			mSumLabel.setText(mContext.getString(R.string.average_title) + ": " + String.format("%.3f", thisUnit.soilProbe.getSumValueForDisplay()));
		} else {
			mSumLabel.setText(mContext.getString(R.string.sum_title) + ": " + String.format("%.3f", thisUnit.soilProbe.getSumValueForDisplay()));
		}
		this.addView(mSumLabel);
		
		mFullLabel = new TextView(context);
		mFullLabel.setTextColor(context.getResources().getColor(R.color.agsense_dark_text_color));
		mFullLabel.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
		if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mFullLabel.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
		}
		// String.format uses the default locale, so the decimal separator follows the device
		// language.
		mFullLabel.setText(mContext.getString(R.string.full_label)+": " + String.format("%.1f", thisUnit.soilProbe.full));
		this.addView(mFullLabel);
		
		mStressLabel = new TextView(context);
		mStressLabel.setTextColor(context.getResources().getColor(R.color.agsense_dark_text_color));
		mStressLabel.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
		if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mStressLabel.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
		}
		this.addView(mStressLabel);
		
		mRefillLabel = new TextView(context);
		mRefillLabel.setTextColor(context.getResources().getColor(R.color.agsense_dark_text_color));
		mRefillLabel.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
		if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mRefillLabel.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
		}
		this.addView(mRefillLabel);

		// A stress of -1 means no stress threshold: the stress row then shows refill and the
		// refill row is hidden. INVISIBLE keeps its layout slot.
		if(thisUnit.soilProbe.stress != -1) {
			mStressLabel.setText(mContext.getString(R.string.stress_label)+": " + String.format("%.1f", thisUnit.soilProbe.stress));
			mRefillLabel.setText(mContext.getString(R.string.refill_label)+": " + String.format("%.1f", thisUnit.soilProbe.refill));
		} else {
			mStressLabel.setText(mContext.getString(R.string.refill_label)+": " + String.format("%.1f", thisUnit.soilProbe.refill));
			mRefillLabel.setVisibility(View.INVISIBLE);
		}
		
		// Empty text view used only as a filled colour swatch.
		mIndicatorLabel = new TextView(context);
		mIndicatorLabel.setText("");
		mIndicatorLabel.setBackgroundColor(thisUnit.soilProbe.getProbeColor());
		this.addView(mIndicatorLabel);
		
		mSumText = new TextView(context);
		mSumText.setTextColor(context.getResources().getColor(R.color.agsense_dark_text_color));
		mSumText.setGravity(Gravity.CENTER);
		// Same display type switch as the sum row: type 1 labels the caption as current average.
		if(thisUnit.soilProbe.displayType == 1) {
			mSumText.setText(mContext.getString(R.string.current_average_title));
		} else {
			mSumText.setText(mContext.getString(R.string.current_sum_title));
		}
		mSumText.setMaxLines(2);
		mSumText.setPadding(5,0,5,0);
		this.addView(mSumText);
		
		// The lower-case ISO language code of the default locale, e.g. "fr".
		String languageToLoad  = Locale.getDefault().getLanguage();
		String fullText = mContext.getString(R.string.full_label).toUpperCase(); 
		String refillText = mContext.getString(R.string.refill_label).toUpperCase();
		Log.d("Language Code", languageToLoad);
		// For these language codes the in-bar FULL and REFILL captions are left empty.
		if(languageToLoad.equals("ru") || languageToLoad.equals("fr") || languageToLoad.equals("tr") || languageToLoad.equals("pt")|| languageToLoad.equals("hu")|| languageToLoad.equals("ro")) {
			refillText = "";
			fullText = "";
		}
		// White text over the coloured bar; 15 px padding keeps it off the bar's end.
		mFullText = new TextView(context);
		mFullText.setTextColor(Color.WHITE);
		mFullText.setText(fullText);
		mFullText.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		mFullText.setPadding(15,0,0,0);
		this.addView(mFullText);
		
		mRefillText = new TextView(context);
		mRefillText.setTextColor(Color.WHITE);
		mRefillText.setText(refillText);
		mRefillText.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
		mRefillText.setPadding(0,0,15,0);
		this.addView(mRefillText);
		
		mSumValue = new TextView(context);
		mSumValue.setTextColor(context.getResources().getColor(R.color.agsense_dark_text_color));
		mSumValue.setText(String.format("%.3f", thisUnit.soilProbe.getSumValueForDisplay()));
		mSumValue.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
		mSumValue.setPadding(0,0,5,0);
		this.addView(mSumValue);
		
		// Pivot types RELATIVE_TO_SELF with 0,0 place the pivot at the view's top-left corner,
		// matching the bounds set in onLayout.
		mMeasurementRotate = new RotateAnimation(0.0f, -90.0f,
			      Animation.RELATIVE_TO_SELF, 0.0f, 
			      Animation.RELATIVE_TO_SELF, 0.0f
			      );

		mMeasurementRotate.setInterpolator(new LinearInterpolator());
		mMeasurementRotate.setDuration(0); // duration in ms
		// A zero duration with fillAfter applies the end angle at once and keeps it.
		mMeasurementRotate.setFillAfter(true);
		
		// Opposite direction to the caption turn, so bar captions read top to bottom.
		mRotate = new RotateAnimation(0.0f, 90.0f,
			      Animation.RELATIVE_TO_SELF, 0.0f, 
			      Animation.RELATIVE_TO_SELF, 0.0f
			      );

		mRotate.setInterpolator(new LinearInterpolator());
		mRotate.setDuration(0); // duration in ms
		mRotate.setFillAfter(true);
		
		// Initial text is replaced by assignSensorLabels, which sets it from sensorType.
		mMeasurementLabel = new TextView(context);
		mMeasurementLabel.setTextColor(context.getResources().getColor(R.color.agsense_dark_text_color));
		mMeasurementLabel.setGravity(Gravity.CENTER);		
		mMeasurementLabel.setText(mContext.getString(R.string.volumetric_water_title)+ " (%)");
		this.addView(mMeasurementLabel);
		
		// Date and time are formatted in the unit's time zone rather than the device's.
		DateFormat lastReportFormat = DateFormat.getDateInstance(DateFormat.SHORT);
		lastReportFormat.setTimeZone(thisUnit.timezone);
		
		DateFormat lastReportTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
		lastReportTimeFormat.setTimeZone(thisUnit.timezone);
		mReadingLabel = new TextView(context);
		mReadingLabel.setTextColor(context.getResources().getColor(R.color.agsense_dark_text_color));
		mReadingLabel.setGravity(Gravity.CENTER);		
		String lastDate = "";
		// Without a reading the label shows the title followed only by ": ".
		if(thisUnit.soilProbe.SMLastReading != null) {
			lastDate = lastReportTimeFormat.format(thisUnit.soilProbe.SMLastReading) + " - " +
				lastReportFormat.format(thisUnit.soilProbe.SMLastReading);
		}
		mReadingLabel.setText(mContext.getString(R.string.last_reading_title)+ ": " + lastDate);
		this.addView(mReadingLabel);
		
		// One label per sensor, in sensor order, initially "s1", "s2" and so on; the list index
		// matches smDepths and mYDepths.
		mSensorLabels = new ArrayList<TextView>(thisUnit.soilProbe.numSensors);
		for(int i = 0; i < thisUnit.soilProbe.numSensors; i++) {
			TextView curText = new TextView(context);
			curText.setTextColor(context.getResources().getColor(R.color.agsense_dark_text_color));
			curText.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
			if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
				curText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
			}
			curText.setText("s"+(i+1));
			this.addView(curText);
			mSensorLabels.add(curText);
		}
		// Runs last because it writes into mMeasurementLabel and the sensor labels created above.
		assignSensorLabels();
	}
	
	/**
	 * Converts each sensor depth to a pixel row, scaled so the deepest sensor sits at Y_MAX.
	 */
	@SuppressLint("NewApi")
	public void assignYDepths() {
		double[] displayDepths = thisUnit.soilProbe.smDepths;
		// Without depth values, sensors are spaced evenly as depths 1..numSensors.
		if(!thisUnit.soilProbe.hasDepthValues) {
			displayDepths = new double[thisUnit.soilProbe.numSensors];
			for(int i = 0; i < thisUnit.soilProbe.numSensors; i++) {
				displayDepths[i] = i+1;
			}
		}
		// Pixel bounds of the depth band for the current height.
		double y_0 = Y_0*mHeight;
		double y_max = Y_MAX*mHeight;
		mYDepths = new int[displayDepths.length];
		// Starts at 0, so negative depths do not lower the maximum.
		double maxDepth = 0.0d;
		for(int i = 0; i < displayDepths.length; i++) {
			if(displayDepths[i] > maxDepth) {
				maxDepth = displayDepths[i];
			}
		}
		for(int i = 0; i < displayDepths.length; i++) {
			double curDepth = displayDepths[i];
			// Linear scaling: depths 4, 8, 16 at height 1000 give 200 + d/16 * 650 = 362, 525,
			// 850. If every depth is 0, 0/0 is NaN and the int cast yields 0.
			mYDepths[i] = (int)((curDepth/maxDepth)*(y_max-y_0)+y_0);
		}
	}
	
	/**
	 * Rewrites each sensor label as depth, index and reading for the current sensorType; callable
	 * again after sensorType changes.
	 */
	public void assignSensorLabels() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Defaults to inches when the preference is unset.
		boolean usesMetricUnits = prefs.getBoolean("usesMetricUnits", false);
		
		String indexLabel = "s";
		// Both Watermark probe types prefix indices with "WM" instead of "s".
		if(thisUnit.soilProbe.smType == RenraRenApplication.soilProbeType.SOIL_PROBE_WATERMARK_200SS || thisUnit.soilProbe.smType == RenraRenApplication.soilProbeType.SOIL_PROBE_WATERMARK_200SSVA) {
			indexLabel = "WM";
		}
		// Caption text follows the selected measurement type.
		mMeasurementLabel.setText(sensorType.toString(mContext));
		for(int i = 0; i < mSensorLabels.size(); i++) {
			String depthText = "";
			// A depth of 0 omits the depth prefix; reads smDepths by sensor index even when
			// hasDepthValues is false.
			if(thisUnit.soilProbe.smDepths[i] != 0.0d) {
				if(usesMetricUnits) { 
					// Depths are stored in inches and converted to centimetres, formatted with one
					// decimal and grouping.
					double displayDepth = RenraRenApplication.convertValue(thisUnit.soilProbe.smDepths[i], RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, 
							RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETER);
					DecimalFormat depthFormat = new DecimalFormat("#,##0.0");
					depthText = depthFormat.format(displayDepth)+RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETER.toString(mContext)+" ";
				} else {
					// Inch depths are truncated, so 7.5 shows as 7".
					depthText = (int)thisUnit.soilProbe.smDepths[i] + "\" ";
				}
			}
			// Example result before the reading: 12" s1 = .
			String labelText = depthText+indexLabel+(i+1)+" = ";
			
			String sensorDisplayString;
			// SWT and any unlisted type both use the soil moisture string.
			switch(sensorType) {
			case SOIL_PROBE_MEASUREMENT_TEMP:
				sensorDisplayString = thisUnit.soilProbe.getTempDisplayString(mContext, i);
				break;
			case SOIL_PROBE_MEASUREMENT_VIC:
				sensorDisplayString = thisUnit.soilProbe.getSalDisplayString(mContext, i);
				break;
			case SOIL_PROBE_MEASUREMENT_SEC:
				sensorDisplayString = thisUnit.soilProbe.getSecDisplayString(mContext, i);
				break;
			case SOIL_PROBE_MEASUREMENT_SWT:
				sensorDisplayString = thisUnit.soilProbe.getSMDisplayString(mContext, i);
				break;
			case SOIL_PROBE_MEASUREMENT_DP:
				sensorDisplayString = thisUnit.soilProbe.getDpDisplayString(mContext, i);
				break;
			default:
				sensorDisplayString = thisUnit.soilProbe.getSMDisplayString(mContext, i);
			}
			
			mSensorLabels.get(i).setText(labelText+sensorDisplayString);
		}
	}
	
	/**
	 * Maps the displayed sum or average onto the bar by linear interpolation between full and
	 * refill, then clamps to the bar.
	 */
	public void assignYIndicator() {
		double FULL = thisUnit.soilProbe.full;
		double REFILL = thisUnit.soilProbe.refill;
		double sensorValue = thisUnit.soilProbe.getSumValueForDisplay();
		// full and refill sit at 10% and 90% of the gradient bar height
		double startY = GRADIENT_BAR_TOP*mHeight+GRADIENT_BAR_HEIGHT*0.1d*mHeight;
		
		double endY = GRADIENT_BAR_TOP*mHeight+GRADIENT_BAR_HEIGHT*0.9d*mHeight;
		
		// Full maps to startY and refill to endY. At height 1000: startY 403, endY 827; with full
		// 30, refill 10, value 20, obj = 403 - (10/20)(403 - 827) = 615.
		double obj = startY-((FULL-sensorValue)/(FULL-REFILL)*(startY-endY));
		// NaN arises when full equals refill and the value equals both (0/0); the marker then sits
		// at the bar top. Full equal to refill with another value gives an infinity, which the
		// clamps below reduce to the bar top or bottom.
		if(Double.isNaN(obj)) {
			obj = (GRADIENT_BAR_TOP)*mHeight;
		}
		// Values beyond full or refill overshoot the 10%/90% marks but stay within the bar: 350 to
		// 880 px at height 1000.
		obj = Math.max(obj, (GRADIENT_BAR_TOP)*mHeight);
		obj = Math.min(obj, (GRADIENT_BAR_TOP+GRADIENT_BAR_HEIGHT)*mHeight);
		mYIndicator = (int) (obj);
	}
	
	/**
	 * Below API 16 only setBackgroundDrawable exists; later levels use setBackground.
	 */
	@SuppressLint("NewApi")
	public void mySetBackgroundDrawable(View view, Drawable d) {
		if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackgroundDrawable(d);
		} else {
			view.setBackground(d);
		}
	}
	
	/**
	 * Must run before initLayout and any measure, which all read thisUnit.
	 */
	public void setUnit(SerialUnit unit) {
		thisUnit = unit;
	}

}
