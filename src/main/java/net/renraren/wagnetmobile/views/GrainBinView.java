/*
 * Builds an interactive view of per-cable, per-sensor temperature readings from a SerialUnit's
 * grainBin, with two modes switched by showGradientView and hideGradientView. setUnit must run
 * before initLayout, which rebuilds every child: a detail panel, a cable selection bar, a grid of
 * numeric labels, a gradient column per cable and a timestamp label. onMeasure and onLayout size
 * and place these as fixed fractions of the view, and onLayout then calls updateBottomLayout to
 * fill the grid. All readings come from currBinReadings, keyed "cable"+number, each holding
 * parallel "values" and "colors" arrays.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

/**
 * Each child is created in code by initLayout rather than inflated, so the public layout fields
 * stay null until initLayout has run.
 */
public class GrainBinView extends FrameLayout{

    /**
     * The five public layouts are the direct children placed by onLayout; outside code may read
     * them, but initLayout replaces them on every call.
     */
    public LinearLayout mTopLayout;
    public LinearLayout mSelectionLayout;
    public LinearLayout mBottomLayout;
    public LinearLayout mGradLayout;
    public LinearLayout mLabelLayout;
    public TextView mReadingLabel;

    /**
     * The three labels of the detail panel's left half, stacked as title, cable and sensor;
     * updateTopLayout rewrites all three for the chosen sensor.
     */
    private ResizingTextView mTitleLabel;
    private TextView mValueLabel;
    private ResizingTextView mSensorLabel;

    private ResizingTextView mCableLabel;
    private Button mCableButton;
    private ImageButton mPlusButton;
    private ImageButton mMinusButton;

    /**
     * One vertical column per grid column: index 0 holds the sensor-number labels and index i
     * holds the cable at orderedCables[firstOrderedCable+i-1]; updateBottomLayout trims the list
     * down to numColumns.
     */
    private ArrayList<LinearLayout> mSensorLabels = new ArrayList<>();

    /**
     * Sizes taken from the last onMeasure specs; onLayout and updateBottomLayout compute every
     * position from them, so both read zero until the first measure pass.
     */
    private double mWidth;
    private double mHeight;

    /**
     * Count of grid columns that fit, including the sensor-number column, so at most numCables-1
     * more than the cable columns shown.
     */
    private int numColumns;
    /**
     * Index into orderedCables of the leftmost visible cable column; kept between 0 and
     * numCables-numColumns+1 by updateSelectedOrderedCable.
     */
    private int firstOrderedCable = 0;
    /**
     * Index into orderedCables of the highlighted grid column, moved one step at a time by the
     * arrow buttons.
     */
    private int selectedOrderedCable = 0;
    /**
     * Cable number (not an index) and 1-based sensor number shown in the detail panel;
     * getGradientLayout outlines the cell that matches them.
     */
    private int selectedCable = 1;
    private int selectedSensor = 1;

    /**
     * Gradient cell currently drawn with an outline; defaultBackgroundColor holds the plain color
     * it gets back once another cell is touched.
     */
    private View selectedView;
    private int defaultBackgroundColor;

    /**
     * Layout sizes and offsets are fractions of the view's width or height, so each child scales
     * with the view.
     */
    public static final double TOP_LAYOUT_HEIGHT = 0.2;
    public static final double TOP_LAYOUT_WIDTH = 0.75;
    /**
     * The top panel starts about 2.5% down and ends at TOP_LAYOUT_HEIGHT plus this margin.
     */
    private static final double TOP_LAYOUT_TOP_MARGIN = 0.024999999999999994;

    public static final double SELECTION_LAYOUT_HEIGHT = 0.25;
    public static final double SELECTION_LAYOUT_WIDTH = 1.0;
    public static final double SELECTION_LAYOUT_TOP_MARGIN = 0.0;

    public static final double READING_LABEL_HEIGHT = 0.075;
    public static final double READING_LABEL_BOTTOM_MARGIN = 0.033;
    public static final double BOTTOM_LAYOUT_HEIGHT = 0.7;
    public static final double BOTTOM_LAYOUT_WIDTH = 0.88;
    public static final double BOTTOM_LAYOUT_TOP_MARGIN = 0.2;

    public static final double GRAD_LAYOUT_HEIGHT = 0.65;
    public static final double GRAD_LAYOUT_TOP_MARGIN = 0.25;
    public static final double GRAD_LAYOUT_WIDTH = 0.85;

    /**
     * Chooses which mode initLayout starts in; showGradientView and hideGradientView keep it in
     * step with what is on screen.
     */
    public boolean gradientView = false;
    /**
     * When false, getGradientLayout attaches no touch listeners and draws no selection outline.
     */
    public boolean canTouchGradientView = true;

    /**
     * Padding in pixels on each side of mLabelLayout; updateBottomLayout subtracts it twice when
     * working out how many columns fit.
     */
    public static final int LABEL_LAYOUT_MARGIN = 3;

    public SerialUnit thisUnit;

    private Context mContext;

    /**
     * Every constructor only stores the context and calls setWillNotDraw(false), because a
     * ViewGroup skips onDraw by default; all children are built later in initLayout.
     */
    public GrainBinView(Context context) {
        super(context);
        mContext = context;
        setWillNotDraw(false);
    }

    public GrainBinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setWillNotDraw(false);
    }

    public GrainBinView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setWillNotDraw(false);
    }

    /**
     * Measures each child with EXACTLY specs taken as fixed fractions of the given size, then
     * claims the full given width and height for itself.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){

        // In the layout editor, no unit is set and no children exist, so plain FrameLayout
        // measuring is used.
        if(this.isInEditMode()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        //Get the measured size
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Children are null before initLayout; the NullPointerException is caught so measuring
        // still reaches setMeasuredDimension.
        try{
            // For example, a 1000 by 1600 pixel view gives the top panel 750 pixels of width and
            // 320 of height.
            int measuredTopWidth = MeasureSpec.makeMeasureSpec((int) (mWidth*TOP_LAYOUT_WIDTH), MeasureSpec.EXACTLY);
            int measuredTopHeight =  MeasureSpec.makeMeasureSpec((int) (mHeight*TOP_LAYOUT_HEIGHT), MeasureSpec.EXACTLY);
            mTopLayout.measure(
                    measuredTopWidth,
                    measuredTopHeight);

            int measuredSelectionWidth = MeasureSpec.makeMeasureSpec((int) (mWidth*SELECTION_LAYOUT_WIDTH), MeasureSpec.EXACTLY);
            int measuredSelectionHeight =  MeasureSpec.makeMeasureSpec((int) (mHeight*SELECTION_LAYOUT_HEIGHT), MeasureSpec.EXACTLY);
            mSelectionLayout.measure(
                    measuredSelectionWidth,
                    measuredSelectionHeight);

            // The bottom layout's width here must match the BOTTOM_LAYOUT_WIDTH fraction that
            // updateBottomLayout uses to work out how many label columns fit.
            int measuredBottomWidth = MeasureSpec.makeMeasureSpec((int) (mWidth*BOTTOM_LAYOUT_WIDTH), MeasureSpec.EXACTLY);
            int measuredBottomHeight =  MeasureSpec.makeMeasureSpec((int) (mHeight*BOTTOM_LAYOUT_HEIGHT), MeasureSpec.EXACTLY);
            mBottomLayout.measure(
                    measuredBottomWidth,
                    measuredBottomHeight);

            int measuredGradWidth = MeasureSpec.makeMeasureSpec((int) (mWidth*GRAD_LAYOUT_WIDTH), MeasureSpec.EXACTLY);
            int measuredGradHeight =  MeasureSpec.makeMeasureSpec((int) (mHeight*GRAD_LAYOUT_HEIGHT), MeasureSpec.EXACTLY);
            mGradLayout.measure(
                    measuredGradWidth,
                    measuredGradHeight);

            // The reading label spans the full width, so its text is centered across the whole
            // view.
            int measuredReadingLabelWidth = MeasureSpec.makeMeasureSpec((int) mWidth, MeasureSpec.EXACTLY);
            int measuredReadingLabelHeight = MeasureSpec.makeMeasureSpec((int) (mHeight*READING_LABEL_HEIGHT), MeasureSpec.EXACTLY);
            mReadingLabel.measure(
                    measuredReadingLabelWidth,
                    measuredReadingLabelHeight
            );
        }catch (NullPointerException e){

        }

        setMeasuredDimension((int) mWidth, (int) mHeight);
    }

    //positions the child layouts as fractions of this view's size
    @Override
    protected void onLayout(boolean b, int left, int top, int right, int bottom) {

        if(this.isInEditMode()) {
            return;
        }

        // Each child is centered horizontally: the left edge is half of the unused width fraction
        // and the right edge is that much in from the far side, for example 60 and about 940 for
        // the bottom layout in a 1000-pixel-wide view.
        mTopLayout.layout(
                (int)(mWidth*(1.0-TOP_LAYOUT_WIDTH)/2),
                (int)(mHeight*(TOP_LAYOUT_TOP_MARGIN)),
                (int)(mWidth*(1.0-(1.0-TOP_LAYOUT_WIDTH)/2)),
                (int)(mHeight*(TOP_LAYOUT_HEIGHT+TOP_LAYOUT_TOP_MARGIN))
        );
        // With a width fraction of 1.0 and no top margin, the selection layout covers the upper
        // quarter of the view edge to edge.
        mSelectionLayout.layout(
                (int)(mWidth*(1.0-SELECTION_LAYOUT_WIDTH)/2),
                (int)(mHeight*(SELECTION_LAYOUT_TOP_MARGIN)),
                (int)(mWidth*(1.0-(1.0-SELECTION_LAYOUT_WIDTH)/2)),
                (int)(mHeight*(SELECTION_LAYOUT_HEIGHT+SELECTION_LAYOUT_TOP_MARGIN))
        );
        mBottomLayout.layout(
                (int)(mWidth*(1.0-BOTTOM_LAYOUT_WIDTH)/2),
                (int)(mHeight*BOTTOM_LAYOUT_TOP_MARGIN),
                (int)(mWidth*(1.0-((1.0-BOTTOM_LAYOUT_WIDTH)/2))),
                (int)(mHeight*(BOTTOM_LAYOUT_HEIGHT+BOTTOM_LAYOUT_TOP_MARGIN))
        );
        mGradLayout.layout(
                (int)(mWidth*(1 - GRAD_LAYOUT_WIDTH)/2),
                (int)(mHeight*GRAD_LAYOUT_TOP_MARGIN),
                (int)(mWidth*(1 - ((1-GRAD_LAYOUT_WIDTH)/2))),
                (int)(mHeight*(GRAD_LAYOUT_TOP_MARGIN+GRAD_LAYOUT_HEIGHT))
        );
        // The reading label sits just above a 3.3% bottom margin, for example from about 892 to
        // 967 pixels in a view 1000 pixels tall.
        mReadingLabel.layout(
                0,
                (int)(mHeight*(1-READING_LABEL_HEIGHT-READING_LABEL_BOTTOM_MARGIN)),
                (int)mWidth,
                (int)(mHeight*(1-READING_LABEL_BOTTOM_MARGIN))
        );

        // Runs after the children are placed because the column count and the re-centred label
        // layout depend on mWidth and on mLabelLayout's current top and bottom.
        updateBottomLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Rebuilds every child from thisUnit, so setUnit must be called first; the order below matters
     * because updateTopLayout writes to labels made by getTopLayout and initializeSensorLabels
     * adds into mBottomLayout.
     */
    public void initLayout(Context context) {
        mContext = context;
        removeAllViews();

        //make sure the selectedCable exists as a valid key
        selectedCable = 1;
        Hashtable<String, Object> cableReadings = thisUnit.grainBin.currBinReadings;
        Hashtable<String, Object> cableSensorValuesAndColors = (Hashtable<String, Object>) cableReadings.get("cable1");
        if(cableSensorValuesAndColors == null){
            if(thisUnit.grainBin.currBinReadings == null || cableReadings.size() <= 0) {
                selectedCable = 1;
            }
            else {
                Object [] cableReadingsKeyArray = cableReadings.keySet().toArray();
                String maybeValidKey = (String) cableReadingsKeyArray[0];
                // Splitting "cable3" on "cable" gives an empty string and "3", so the second part
                // is the cable number; a non-numeric tail leaves selectedCable at 1.
                String [] cableStringSplit = maybeValidKey.split("cable");
                if(cableStringSplit.length > 1 && cableStringSplit[1] != null){
                    try{
                        selectedCable = Integer.valueOf(cableStringSplit[1]);
                    }catch(NumberFormatException e){

                    }
                }else{
                    selectedCable = 1;
                }
            }
        }

        //set selections to either given settings or zero values
        selectedOrderedCable = firstOrderedCable = 0;

        mTopLayout = getTopLayout();
        // 0x80ffffff is half-transparent white.
        mTopLayout.setBackgroundColor(0x80ffffff);
        updateTopLayout(selectedCable,selectedSensor);
        addView(mTopLayout);

        mSelectionLayout = getSelectionLayout();
        addView(mSelectionLayout);

        // mBottomLayout must exist before initializeSensorLabels, which adds mLabelLayout into it.
        mBottomLayout = new LinearLayout(context);
        mBottomLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mBottomLayout.setLayoutParams(layoutParams);
        mBottomLayout.setGravity(Gravity.CENTER);
        initializeSensorLabels();
        addView(mBottomLayout);

        mGradLayout = getGradientLayout();
        addView(mGradLayout);

        // Both formats use the unit's own time zone, so the timestamp shows the unit's local time
        // rather than the device's.
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
        df.setTimeZone(thisUnit.timezone);
        DateFormat tf = DateFormat.getTimeInstance(DateFormat.SHORT);
        tf.setTimeZone(thisUnit.timezone);

        mReadingLabel = new TextView(context);
        mReadingLabel.setSingleLine(true);
        mReadingLabel.setTextColor(0xffffffff);
        mReadingLabel.setGravity(Gravity.CENTER);
        // With no last reading the label keeps no text, but it is still added and laid out.
        if(thisUnit.grainBin.binLastReading != null) {
            String timeStamp = mContext.getResources().getString(R.string.reading) + ": " + tf.format(thisUnit.grainBin.binLastReading) + " - " + df.format(thisUnit.grainBin.binLastReading);
            mReadingLabel.setText(timeStamp);
        }
        mReadingLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,  getResources().getDimension(R.dimen.grain_bin_label_font));
        addView(mReadingLabel);


        // Applies the starting mode with the same steps as showGradientView or hideGradientView,
        // except that the reading label's visibility is left unchanged here.
        if(gradientView){
            // A zero-length animation with equal start and end alpha and fillAfter set keeps the
            // gradient at 80% opacity.
            AlphaAnimation alpha = new AlphaAnimation((float) 0.8, (float) 0.8);
            alpha.setDuration(0); // Make animation instant
            alpha.setFillAfter(true); // Tell it to persist after the animation ends
            mGradLayout.startAnimation(alpha);
            mSelectionLayout.setVisibility(View.INVISIBLE);
            mBottomLayout.setVisibility(View.INVISIBLE);
            mTopLayout.setVisibility(View.VISIBLE);
            mGradLayout.setVisibility(View.VISIBLE);
        }else{
            // fillAfter false means the zero-alpha animation leaves no lasting effect on the
            // gradient layout.
            AlphaAnimation alpha = new AlphaAnimation(0, 0);
            alpha.setDuration(0); // Make animation instant
            alpha.setFillAfter(false);
            mGradLayout.startAnimation(alpha);
            mSelectionLayout.setVisibility(View.VISIBLE);
            mBottomLayout.setVisibility(View.VISIBLE);
            mTopLayout.setVisibility(View.INVISIBLE);
            mGradLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the detail panel: two equal-weight halves, the left one with three equal-height
     * labels for title, cable and sensor, and the right one with a large value label whose
     * background updateTopLayout sets to the sensor's color.
     */
    public LinearLayout getTopLayout(){
        LinearLayout topLayout = new LinearLayout(mContext);
        topLayout.setOrientation(LinearLayout.HORIZONTAL);
        topLayout.setWeightSum(2);
        LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        topLayout.setLayoutParams(topLayoutParams);

        LinearLayout leftLayout = new LinearLayout(mContext);
        leftLayout.setOrientation(LinearLayout.VERTICAL);
        leftLayout.setWeightSum(3);
        // Width 0 with weight 1 out of a weight sum of 2 gives each half exactly half of the
        // panel; the right half reuses these params.
        LinearLayout.LayoutParams leftLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        leftLayout.setLayoutParams(leftLayoutParams);

        mTitleLabel = new ResizingTextView(mContext);
        mTitleLabel.setSingleLine(true);
        // Height 0 with weight 1 out of the left column's sum of 3 gives each label a third of the
        // height; all three labels share this params object.
        LinearLayout.LayoutParams leftTextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        mTitleLabel.setLayoutParams(leftTextLayoutParams);
        mTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,  getResources().getDimension(R.dimen.temp_label_font));
        mTitleLabel.setTypeface(mTitleLabel.getTypeface(), Typeface.BOLD);
        mTitleLabel.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        mTitleLabel.setText(mContext.getString(R.string.temperature_short));
        mTitleLabel.setTextColor(mContext.getResources().getColor(R.color.agsense_dark_text_color));
        leftLayout.addView(mTitleLabel);

        mCableLabel = new ResizingTextView(mContext);
        mCableLabel.setSingleLine(true);
        mCableLabel.setLayoutParams(leftTextLayoutParams);
        mCableLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,  getResources().getDimension(R.dimen.temp_label_font));
        mCableLabel.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        mCableLabel.setText(mContext.getString(R.string.cable));
        mCableLabel.setTextColor(mContext.getResources().getColor(R.color.agsense_dark_text_color));
        leftLayout.addView(mCableLabel);

        mSensorLabel = new ResizingTextView(mContext);
        mSensorLabel.setSingleLine(true);
        mSensorLabel.setLayoutParams(leftTextLayoutParams);
        mSensorLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,  getResources().getDimension(R.dimen.temp_label_font));
        mSensorLabel.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mSensorLabel.setText(mContext.getString(R.string.sensor_title));
        mSensorLabel.setTextColor(mContext.getResources().getColor(R.color.agsense_dark_text_color));
        leftLayout.addView(mSensorLabel);

        topLayout.addView(leftLayout);

        LinearLayout rightLayout = new LinearLayout(mContext);
        rightLayout.setLayoutParams(leftLayoutParams);

        mValueLabel = new TextView(mContext);
        LinearLayout.LayoutParams rightTextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rightTextLayoutParams.setMargins(10,10,10,10);
        mValueLabel.setLayoutParams(rightTextLayoutParams);
        mValueLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,  getResources().getDimension(R.dimen.xlarge_font));
        mValueLabel.setTypeface(mValueLabel.getTypeface(), Typeface.BOLD);
        mValueLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // The value starts at "0" until updateTopLayout runs.
        mValueLabel.setText("0");
        mValueLabel.setTextColor(mContext.getResources().getColor(R.color.agsense_dark_text_color));
        rightLayout.addView(mValueLabel);

        topLayout.addView(rightLayout);

        return topLayout;
    }

    /**
     * Builds the cable selection bar: previous and next arrow buttons around a cable button, with
     * a hint text below; with no ordered cables an empty layout is returned.
     */
    public LinearLayout getSelectionLayout(){
        LinearLayout selectionLayout = new LinearLayout(mContext);
        selectionLayout.setOrientation(LinearLayout.VERTICAL);
        selectionLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams selectionLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        selectionLayout.setLayoutParams(selectionLayoutParams);

        if(thisUnit.grainBin.orderedCables.length <= 0){
            return selectionLayout;
        }

        LinearLayout selectionBar = new LinearLayout(mContext);
        selectionBar.setOrientation(LinearLayout.VERTICAL);
        selectionBar.setGravity(Gravity.CENTER);
        selectionBar.setLayoutParams(selectionLayoutParams);

        LinearLayout selectionBarLinear = new LinearLayout(mContext);
        selectionBarLinear.setGravity(Gravity.CENTER);
        selectionBarLinear.setLayoutParams(selectionLayoutParams);

        mMinusButton = new ImageButton(mContext);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The left and right margins are set for older platforms, and start and end margins on API
        // 17 and later so that right-to-left layouts mirror the spacing.
        layout.setMargins(5,5,30,5);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layout.setMarginStart(5);
            layout.setMarginEnd(30);
        }
        mMinusButton.setLayoutParams(layout);
        mMinusButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arrow_left));
        mMinusButton.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_dark_text_color));
        // In a right-to-left layout the left arrow moves forward through orderedCables; otherwise
        // it moves back. The grid and the button text are then refreshed to match the new
        // selection.
        mMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSelectedOrderedCable(RenraRenApplication.usesRightToLeftLayout());
                updateBottomLayout();
                updateCableButton();
            }
        });
        selectionBarLinear.addView(mMinusButton);

        mCableButton = new Button(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0,5,0,5);
        mCableButton.setLayoutParams(layoutParams);
        // The text starts as cable 1 whatever the first ordered cable is; updateCableButton
        // rewrites it after each arrow press.
        String buttonText = mContext.getResources().getString(R.string.cable) + " " + "1";
        mCableButton.setText(buttonText);
        mCableButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,  getResources().getDimension(R.dimen.grain_bin_label_font));
        mCableButton.setTextColor(0xffffffff);
        mCableButton.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_dark_text_color));
        mCableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cableNum = thisUnit.grainBin.orderedCables[selectedOrderedCable];
            }
        });
        selectionBarLinear.addView(mCableButton);

        mPlusButton = new ImageButton(mContext);
        LinearLayout.LayoutParams plusLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        plusLayout.setMargins(30,5,5,5);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            plusLayout.setMarginStart(30);
            plusLayout.setMarginEnd(5);
        }
        mPlusButton.setLayoutParams(plusLayout);
        mPlusButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arrow_right));
        mPlusButton.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_dark_text_color));
        // Mirror of the minus button: moves forward except in right-to-left layouts.
        mPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSelectedOrderedCable(!RenraRenApplication.usesRightToLeftLayout());
                updateBottomLayout();
                updateCableButton();

            }
        });
        selectionBarLinear.addView(mPlusButton);

        selectionBar.addView(selectionBarLinear);

        TextView selectionTextview = new TextView(mContext);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.setMargins(15,5,15,5);
        selectionTextview.setLayoutParams(layoutParams1);
        selectionTextview.setText(mContext.getString(R.string.select_cable_message));
        selectionTextview.setGravity(Gravity.CENTER);
        selectionTextview.setTextColor(0xffffffff);
        selectionTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX,  getResources().getDimension(R.dimen.grain_bin_label_font));

        selectionBar.addView(selectionTextview);

        selectionLayout.addView(selectionBar);

        return selectionLayout;
    }

    /**
     * Builds one vertical column per cable, each filled by a color gradient of that cable's sensor
     * colors with a white cell over each sensor that has no numeric value; cells can be touched to
     * select a sensor for the detail panel.
     */
    public LinearLayout getGradientLayout(){
        LinearLayout gradientLayoutParent = new LinearLayout(mContext);
        gradientLayoutParent.setOrientation(LinearLayout.HORIZONTAL);
        // The weight sum is numCables and each column takes weight 1, so a cable skipped for
        // lacking readings leaves its share of width empty.
        gradientLayoutParent.setWeightSum(thisUnit.grainBin.numCables);
        LinearLayout.LayoutParams gradientLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        gradientLayoutParent.setLayoutParams(gradientLayoutParams);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Forced left-to-right so columns follow orderedCables order even in right-to-left
            // locales.
            gradientLayoutParent.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        int [] cableArray = thisUnit.grainBin.orderedCables;


        Hashtable<String, Hashtable<String, Object>> cableReadings = new Hashtable<>();
        LinearLayout.LayoutParams gradientParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        int lastColor;
        for(int i = 0; i < thisUnit.grainBin.numCables; i++){

            LinearLayout binLayout = new LinearLayout(mContext);

            binLayout.setOrientation(LinearLayout.VERTICAL);
            binLayout.setLayoutParams(gradientParams);

            binLayout.setWeightSum(thisUnit.grainBin.numBinSensors);

            int cable;
            // With no ordered cables every column looks up "cable0".
            if(cableArray.length <= 0){
                cable = 0;
            }else{
                cable = cableArray[i];
            }
            Hashtable<String, Object> sensorValuesAndColors = (Hashtable<String, Object>) thisUnit.grainBin.currBinReadings.get("cable" + cable);
            if(sensorValuesAndColors == null){
                continue;
            }

            String [] sensorValues = (String[]) sensorValuesAndColors.get("values");
            int [] sensorColors = (int[]) sensorValuesAndColors.get("colors");

            // Reset per cable: sensors before the first numeric value borrow white, and later ones
            // borrow the color of the last sensor that had a value.
            lastColor = Color.WHITE;
            for(int j = 0; j < thisUnit.grainBin.numBinSensors; j++){
                String binSensorValue = sensorValues[j];
                int color = sensorColors[j];

                boolean hasValue = true;
                View newView = new View(mContext);
                newView.setLayoutParams(viewParams);

                // The matching cell gets an outline over a white fill first; if its value turns
                // out numeric below, the fill is switched to transparent.
                if(canTouchGradientView && selectedCable == cable && selectedSensor == j+1){
                    newView.setBackgroundResource(R.drawable.black_background_outline_2dp_white_fill);
                    defaultBackgroundColor = Color.WHITE;
                    selectedView = newView;
                }else{
                    newView.setBackgroundColor(Color.WHITE);
                }
                try{
                    // Parsed only as a check: a numeric value gets a transparent cell so the
                    // gradient shows through, and null or non-numeric values jump to the catch
                    // blocks.
                    Double.valueOf(binSensorValue);
                    lastColor = color;

                    if(canTouchGradientView && selectedCable == cable && selectedSensor == j+1){
                        newView.setBackgroundResource(R.drawable.black_background_outline_2dp);
                        defaultBackgroundColor = 0x00ffffff;
                        selectedView = newView;
                    }else{
                        newView.setBackgroundColor(0x00ffffff);
                    }
                } catch(NumberFormatException e) {
                    hasValue = false;
                    // Writing into sensorColors changes the array stored in currBinReadings, since
                    // the table holds that same array; later readers see the filled color.
                    sensorColors[j] = lastColor;
                } catch(NullPointerException e) {
                    hasValue = false;
                    sensorColors[j] = lastColor;
                }


                if(canTouchGradientView) {
                    // Copies into final locals because the anonymous listener can only capture
                    // effectively final values.
                    final boolean finalHasValue = hasValue;
                    final int thisCableNum = cable;
                    final int thisSensorNum = j+1;
                    newView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if(event.getAction() == MotionEvent.ACTION_DOWN){
                                updateTopLayout(thisCableNum, thisSensorNum);
                                // The previously outlined cell goes back to the plain color it
                                // had, held in defaultBackgroundColor.
                                if(selectedView != null) {
                                    selectedView.setBackgroundColor(defaultBackgroundColor);
                                }
                                if(finalHasValue) {
                                    v.setBackgroundResource(R.drawable.black_background_outline_2dp);
                                    defaultBackgroundColor = 0x00ffffff;
                                }else {
                                    v.setBackgroundResource(R.drawable.black_background_outline_2dp_white_fill);
                                    defaultBackgroundColor = Color.WHITE;
                                }
                                selectedView = v;
                            }
                            // Returning true consumes every event on the cell, so only ACTION_DOWN
                            // changes the selection.
                            return true;
                        }
                    });
                }

                // Inserting at index 0 puts each later sensor above the earlier ones, so sensor 1
                // ends up at the bottom of the column.
                binLayout.addView(newView, 0);
            }

            //this loop ensures that all visible sensors have a color
            for(int j = sensorColors.length - 1; j>= 0; j--){
                int color = sensorColors[j];
                if(color == Color.WHITE){
                    sensorColors[j] = lastColor;
                }else{
                    lastColor = color;
                }
            }
            // Reversed so that, with a top-to-bottom gradient, the highest sensor is drawn at the
            // top; colors a, b, c for sensors 1 to 3 become c, b, a.
            int [] orderedGradientColors = new int[thisUnit.grainBin.numBinSensors];
            for(int j = 0; j < sensorColors.length; j++){
                orderedGradientColors[(thisUnit.grainBin.numBinSensors - j - 1)] = sensorColors[j];
            }
            //finally, put the layout on screen
            if(thisUnit.grainBin.numBinSensors < 2){
                binLayout.setBackgroundColor(Color.WHITE);
            }
            else {
                GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, orderedGradientColors);
                mySetBackgroundDrawable(binLayout, gradient);
            }

            gradientLayoutParent.addView(binLayout);
        }

        return gradientLayoutParent;
    }

    /**
     * Creates the label grid once per initLayout with numCables+1 columns of numBinSensors+1 empty
     * labels; row 0 is a header and column 0 holds sensor numbers, and updateBottomLayout fills in
     * their text and colors.
     */
    public void initializeSensorLabels(){
        mLabelLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mLabelLayout.setLayoutParams(labelLayoutParams);
        mLabelLayout.setPadding(LABEL_LAYOUT_MARGIN,LABEL_LAYOUT_MARGIN,LABEL_LAYOUT_MARGIN,LABEL_LAYOUT_MARGIN);
        mLabelLayout.setBackgroundColor(0x80ffffff);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Forced left-to-right so the sensor-number column stays at the left in every locale.
            mLabelLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        mSensorLabels = new ArrayList<>();
        for(int i = 0; i <= thisUnit.grainBin.numCables; i++) {
            LinearLayout binLabel = new LinearLayout(mContext);
            binLabel.setOrientation(LinearLayout.VERTICAL);
            // Each column has the fixed SENSOR_LABEL_WIDTH; updateBottomLayout divides the
            // available width by this same value.
            binLabel.setLayoutParams(new LinearLayout.LayoutParams(SENSOR_LABEL_WIDTH, LinearLayout.LayoutParams.WRAP_CONTENT));

            for (int j = 0; j <= thisUnit.grainBin.numBinSensors; j++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SENSOR_LABEL_HEIGHT);
                params.setMargins(1, 1, 1, 1);

                TextView sensorValue = new TextView(mContext);
                sensorValue.setLayoutParams(params);

                binLabel.addView(sensorValue);
            }

            mSensorLabels.add(binLabel);
            mLabelLayout.addView(binLabel);
        }

        mBottomLayout.addView(mLabelLayout);
    }

    /**
     * Stores the selection, then fills the detail panel from the cable's entry in currBinReadings:
     * a numeric value is shown in the unit chosen in preferences, known codes get their own
     * titles, and anything else shows the no-sensor state.
     */
    public void updateTopLayout(int cableNum, int sensorNum) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Reads the metric choice from default shared preferences, falling back to false;
        // updateBottomLayout instead asks thisUnit.shouldDisplayMetricUnits.
        boolean usesMetricUnits = sharedPrefs.getBoolean("usesMetricUnits", false);

        selectedCable = cableNum;
        selectedSensor = sensorNum;
        Hashtable<String,Object> sensorValuesAndColors = (Hashtable<String, Object>) thisUnit.grainBin.currBinReadings.get("cable" + cableNum);
        // Whole numbers with grouping separators and no decimals, so 1234 formats as 1,234 in an
        // English locale.
        DecimalFormat df = new DecimalFormat("#,##0");
        //if sensorValuesAndColors isn't null, we can get values and colors for the top two labels
        String selectedSensorValue = null;
        int selectedSensorColor;
        if(sensorValuesAndColors != null){
            String [] binSensorValues = (String[]) sensorValuesAndColors.get("values");
            int [] selectedSensorColors = (int[]) sensorValuesAndColors.get("colors");

            // sensorNum is 1-based, so sensor 1 reads index 0 of the colors and values arrays.
            selectedSensorColor = selectedSensorColors[sensorNum-1];
            mValueLabel.setBackgroundColor(selectedSensorColor);

            selectedSensorValue = binSensorValues[sensorNum-1];
        }

        mCableLabel.setText(mContext.getString(R.string.cable) + " " + df.format(cableNum));
        if(selectedSensorValue != null){
            int temperature;
            try{
                // Integer.valueOf rejects decimals, so a value such as "72.5" goes down the
                // non-numeric path below.
                temperature = Integer.valueOf(selectedSensorValue);
                if(usesMetricUnits){
                    mTitleLabel.setText(mContext.getString(R.string.temperature_short) + " (" + RenraRenApplication.metricUnitType.METRIC_UNIT_CELSIUS.toString(mContext) + ")");
                    // The value is converted from Fahrenheit to Celsius, and the cast drops any
                    // fraction.
                    temperature = (int) RenraRenApplication.convertValue(temperature, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FAHRENHEIT, RenraRenApplication.metricUnitType.METRIC_UNIT_CELSIUS);
                }else{
                    mTitleLabel.setText(mContext.getString(R.string.temperature_short) + " (" + RenraRenApplication.englishUnitType.ENGLISH_UNIT_FAHRENHEIT.toString(mContext) + ")");
                }
                mSensorLabel.setText(mContext.getString(R.string.sensor_title) + " " + df.format(sensorNum));
                mValueLabel.setText(df.format(temperature));
            } catch(NumberFormatException e) {
                mSensorLabel.setText(mContext.getString(R.string.sensor_title) + " " + df.format(sensorNum));
                mValueLabel.setBackgroundColor(Color.WHITE);
                // The codes "OP", "SH" and "OR" each get their own title string and are shown as
                // the value; any other text falls through to the no-sensor state.
                if(selectedSensorValue.equals("OP")){
                    mTitleLabel.setText(mContext.getString(R.string.open_circuit_title));
                    mValueLabel.setText(selectedSensorValue);
                }
                else if(selectedSensorValue.equals("SH")){
                    mTitleLabel.setText(mContext.getString(R.string.short_circuit_title));
                    mValueLabel.setText(selectedSensorValue);
                }
                else if(selectedSensorValue.equals("OR")){
                    mTitleLabel.setText(mContext.getString(R.string.out_of_range_title));
                    mValueLabel.setText(selectedSensorValue);
                }
                else{
                    mTitleLabel.setText(mContext.getString(R.string.no_sensor_title));
                    mSensorLabel.setText(" - ");
                    mValueLabel.setText(df.format(0));
                    mValueLabel.setBackgroundColor(Color.WHITE);
                }
            }

        }else{
            mTitleLabel.setText(mContext.getString(R.string.no_sensor_title));
            mSensorLabel.setText(" - ");
            mValueLabel.setText(df.format(0));
            mValueLabel.setBackgroundColor(Color.WHITE);
        }


    }

    /**
     * Instance field initializers run during construction, before the constructor bodies, so these
     * resource sizes are ready before any layout pass.
     */
    public final int SENSOR_LABEL_WIDTH = (int) getResources().getDimension(R.dimen.sensor_label_width);
    public final int SENSOR_LABEL_HEIGHT = (int) getResources().getDimension(R.dimen.sensor_label_height);

    /**
     * Works out how many columns fit, trims and re-centres the grid to that width, then fills
     * column 0 with sensor numbers and each later column with one cable's values and colors,
     * starting from firstOrderedCable.
     */
    public void updateBottomLayout(){

        // For example, mWidth 1000 gives 880 pixels less 6 of padding; with 100-pixel columns that
        // is 8 columns, capped at numCables+1.
        numColumns = (int)((mWidth*BOTTOM_LAYOUT_WIDTH-LABEL_LAYOUT_MARGIN*2)/SENSOR_LABEL_WIDTH);
        numColumns = Math.min(thisUnit.grainBin.numCables+1, numColumns);
        // Runs only when there are more cables than cable columns; then the list is trimmed and
        // mLabelLayout is re-measured and laid out at its new width.
        if(thisUnit.grainBin.numCables >= numColumns){

            //check to make sure there are the same number of layouts as labels
            while(mSensorLabels.size() > numColumns ){
                mSensorLabels.remove( mSensorLabels.size()-1 );
            }

            // Continuing the example, 8 columns make the grid 806 pixels wide, placed from 37 to
            // 843 inside the 880-pixel bottom layout.
            int width = numColumns*SENSOR_LABEL_WIDTH+LABEL_LAYOUT_MARGIN*2;
            // Height, top and bottom are taken from mLabelLayout's current layout, so only the
            // horizontal placement changes.
            int height = mLabelLayout.getHeight();
            mLabelLayout.measure(
                    MeasureSpec.makeMeasureSpec(width,  MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            int left = (int)((mWidth*BOTTOM_LAYOUT_WIDTH-(double)numColumns*(double)SENSOR_LABEL_WIDTH-(double)LABEL_LAYOUT_MARGIN*2)/2);
            int top = mLabelLayout.getTop();
            int right = (int)((mWidth*BOTTOM_LAYOUT_WIDTH+(double)numColumns*(double)SENSOR_LABEL_WIDTH+(double)LABEL_LAYOUT_MARGIN*2)/2);
            int bottom = mLabelLayout.getBottom();
            mLabelLayout.layout(left,top,right,bottom);
        }

        if(mSensorLabels.size() > 0){
            // Column 0's header cell is made plain white and its other rows count down, so with 5
            // sensors the rows read 5, 4, 3, 2, 1 from top to bottom.
            LinearLayout binLabel = mSensorLabels.get(0);
            if(binLabel.getChildAt(0) != null){
                ((TextView) binLabel.getChildAt(0)).setBackgroundColor(Color.WHITE);
            }

            DecimalFormat df = new DecimalFormat("#,##0");

            for(int j = 1; j <= thisUnit.grainBin.numBinSensors; j++){
                TextView binSensorLabel = (TextView) binLabel.getChildAt(j);
                if(binSensorLabel == null){
                    continue;
                }
                binSensorLabel.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_dark_text_color));
                binSensorLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,  getResources().getDimension(R.dimen.sensor_label_font));
                binSensorLabel.setTextColor(0xffffffff);
                binSensorLabel.setTypeface(binSensorLabel.getTypeface(), Typeface.BOLD);
                binSensorLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                binSensorLabel.setText(df.format(thisUnit.grainBin.numBinSensors-j+1));
            }

            int [] cableArray = thisUnit.grainBin.orderedCables;

            // Column i shows orderedCables[firstOrderedCable+i-1]; updateSelectedOrderedCable
            // keeps that index inside the array.
            for(int i = 1; i < numColumns && cableArray.length > 0; i++){
                int cableIndex = firstOrderedCable+i-1;
                int cable = cableArray[cableIndex];
                Hashtable<String, Object> sensorValuesAndColors = (Hashtable<String, Object>) thisUnit.grainBin.currBinReadings.get("cable" + cable);
                if(sensorValuesAndColors == null){
                    continue;
                }

                String[] sensorTemps = (String[]) sensorValuesAndColors.get("values");
                int[] binSensorColors = (int[]) sensorValuesAndColors.get("colors");

                LinearLayout sensorLabels = mSensorLabels.get(i);
                // The highlighted column's background shows through the one-pixel margins around
                // its labels as a dark frame.
                if(firstOrderedCable + i - 1 == selectedOrderedCable){
                    sensorLabels.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_dark_text_color));
                }else{
                    sensorLabels.setBackgroundColor(Color.TRANSPARENT);
                }

                TextView cableLabel = (TextView) sensorLabels.getChildAt(0);
                cableLabel.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_dark_text_color));
                cableLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,  getResources().getDimension(R.dimen.sensor_label_font));
                cableLabel.setTextColor(0xffffffff);
                cableLabel.setTypeface(cableLabel.getTypeface(), Typeface.BOLD);
                cableLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                cableLabel.setText("C" + df.format(cable));

                for(int j = 1; j <= thisUnit.grainBin.numBinSensors; j++) {
                    // Rows count down, so row 1 holds the highest sensor, index numBinSensors-1,
                    // matching the numbers in column 0.
                    String sensorValue = sensorTemps[thisUnit.grainBin.numBinSensors - j];
                    int color = binSensorColors[thisUnit.grainBin.numBinSensors - j];

                    TextView binSensorLabel = (TextView) sensorLabels.getChildAt(j);

                    binSensorLabel.setBackgroundColor(color);
                    binSensorLabel.setTextColor(mContext.getResources().getColor(R.color.agsense_dark_text_color));
                    binSensorLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,  getResources().getDimension(R.dimen.sensor_label_font));
                    binSensorLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    binSensorLabel.setText(sensorValue);
                    try{
                        // A value such as "72.5" passes Double.valueOf but fails Integer.parseInt;
                        // the catch then turns the cell white and the raw text set above stays.
                        Double.valueOf(sensorValue);
                        int newSensorTemp = Integer.parseInt(sensorValue);
                        if(thisUnit.shouldDisplayMetricUnits()){
                            newSensorTemp = (int) RenraRenApplication.convertValue(newSensorTemp, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FAHRENHEIT, RenraRenApplication.metricUnitType.METRIC_UNIT_CELSIUS);
                        }
                        // Integers get grouping and a degree sign, for example "72" shown as 72°
                        // or, when metric is chosen, the converted Celsius whole number.
                        binSensorLabel.setText(df.format(newSensorTemp)+ "\u00B0");

                    }catch(Exception e){
                        binSensorLabel.setBackgroundColor(Color.WHITE);
                    }

                    // Every row of the selected column is drawn bold italic and every other column
                    // plain.
                    if(firstOrderedCable + i - 1 == selectedOrderedCable){
                        binSensorLabel.setTypeface(binSensorLabel.getTypeface(), Typeface.BOLD_ITALIC);
                    }else{
                        binSensorLabel.setTypeface(null, Typeface.NORMAL);
                    }
                }
            }
        }
    }

    /**
     * Moves the selection one step, clamps it to 0 through numCables-1, then scrolls the window so
     * it stays visible; visible cable indexes run from firstOrderedCable to
     * firstOrderedCable+numColumns-2.
     */
    public void updateSelectedOrderedCable(boolean add){
        if(!add){
            selectedOrderedCable--;
        }else{
            selectedOrderedCable++;
        }
        selectedOrderedCable = Math.min(selectedOrderedCable, thisUnit.grainBin.numCables-1);
        selectedOrderedCable = Math.max(selectedOrderedCable, 0);

        //check that the selected cable is on screen
        if(selectedOrderedCable < firstOrderedCable){
            firstOrderedCable = selectedOrderedCable;
        }else if(selectedOrderedCable > firstOrderedCable + (numColumns - 2)){
            firstOrderedCable = selectedOrderedCable-numColumns+2;
        }

        //make sure the rows are properly positioned
        firstOrderedCable = Math.min(firstOrderedCable, thisUnit.grainBin.numCables - numColumns + 1);
        firstOrderedCable = Math.max(firstOrderedCable, 0);
    }

    /**
     * Shows the cable number at the selected index, not the index, for example "cable" plus 12
     * when orderedCables[selectedOrderedCable] is 12.
     */
    public void updateCableButton(){
        int cableIndex = selectedOrderedCable;
        int cableNum = thisUnit.grainBin.orderedCables[cableIndex];

        DecimalFormat df = new DecimalFormat("#,##0");
        String buttonText = mContext.getResources().getString(R.string.cable) + " " + df.format(cableNum);
        mCableButton.setText(buttonText);
    }

    /**
     * Switches to the gradient mode: the gradient at 80% opacity and the detail panel shown, while
     * the selection bar, grid and reading label are hidden.
     */
    public void showGradientView(){
        AlphaAnimation alpha = new AlphaAnimation((float) 0.8, (float) 0.8);
        alpha.setDuration(0); // Make animation instant
        alpha.setFillAfter(true); // Tell it to persist after the animation ends
        mGradLayout.startAnimation(alpha);
        mSelectionLayout.setVisibility(View.INVISIBLE);
        mBottomLayout.setVisibility(View.INVISIBLE);
        mReadingLabel.setVisibility(View.INVISIBLE);
        mTopLayout.setVisibility(View.VISIBLE);
        mGradLayout.setVisibility(View.VISIBLE);
        gradientView = true;
    }

    /**
     * Switches back to the grid mode, showing the selection bar, grid and reading label and hiding
     * the gradient and detail panel.
     */
    public void hideGradientView(){
        AlphaAnimation alpha = new AlphaAnimation(0, 0);
        alpha.setDuration(0); // Make animation instant
        alpha.setFillAfter(false);
        mGradLayout.startAnimation(alpha);
        mSelectionLayout.setVisibility(View.VISIBLE);
        mBottomLayout.setVisibility(View.VISIBLE);
        mReadingLabel.setVisibility(View.VISIBLE);
        mTopLayout.setVisibility(View.INVISIBLE);
        mGradLayout.setVisibility(View.INVISIBLE);
        gradientView = false;
    }

    /**
     * Sets a background drawable through setBackgroundDrawable before API 16 and setBackground
     * from API 16 on.
     */
    public void mySetBackgroundDrawable(View v, Drawable d){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            v.setBackgroundDrawable(d);
        }else{
            v.setBackground(d);
        }
    }

    /**
     * Must be called before initLayout, since building the children reads this unit's grainBin and
     * timezone.
     */
    public void setUnit(SerialUnit unit){
        this.thisUnit = unit;
    }
}
