/*
 * Draws a progress ring behind a percentage label: onDraw paints the ring, and the label comes
 * from the inflated view_donut_chart layout. setPercent stores the new percent and updates the
 * label, and the ring uses that value the next time onDraw runs. As a ViewGroup, the view paints
 * the ring before its children, so the label sits on top.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.renraren.wagnetmobile.R;

public class DonutChartView extends LinearLayout {

    public int percent = 0;
    public TextView percentLabel;

    public DonutChartView(Context context) {
        super(context);
        initView(context);
    }

    public DonutChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DonutChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawDonut(canvas);
    }

    /**
     * Sizes the ring from the canvas height. For height 200 the stroke is 100 * 0.3 = 30 and the
     * radius is 100 - 15 = 85, so the stroke's outer edge lies exactly on the canvas edge.
     * getHeight() / 2 is integer division, so height 201 gives the same figures.
     */
    private void drawDonut(final Canvas canvas) {
        final float centreX = canvas.getWidth() / 2;
        final float centreY = canvas.getHeight() / 2;
        // get stroke thickness
        final float strokeWidth = (float) (canvas.getHeight() / 2 * 0.3);
        // get circle radius
        final float radius = (float) (canvas.getHeight() / 2 - strokeWidth / 2d);
        // percent can't go over 100
        float preparePercent = Math.min(this.percent, 100);
        // change gap width here
        final int gapWidth = 0;
        // prepare draw area
        final RectF drawArea = new RectF();
        // prepare circle area
        drawArea.set(centreX - radius + gapWidth, centreY - radius + gapWidth, centreX + radius - gapWidth, centreY + radius - gapWidth);
        // prepare general donut paint objects
        final Paint donutPaint = new Paint();
        donutPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        donutPaint.setStyle(Paint.Style.STROKE);
        // draw neutral background circle
        donutPaint.setColor(getResources().getColor(R.color.button_background_gray));
        donutPaint.setStrokeWidth(strokeWidth);
        canvas.drawArc(drawArea, 0, 360, false, donutPaint);
        // draw arc
        donutPaint.setColor(getResources().getColor(R.color.agsense_pump_blue_color));
        // The arc starts at -90 degrees, the top, and sweeps clockwise: 25 percent gives a 90
        // degree sweep. Values above 100 are clamped to a full circle, while the label still shows
        // the raw number, such as 150%.
        canvas.drawArc(drawArea, -90, (float)((double)preparePercent / 100 * 360), false, donutPaint);

    }

    private void initView(Context context) {
        // LinearLayout skips onDraw by default; clearing this flag lets the ring paint.
        setWillNotDraw(false);
        inflate(context, R.layout.view_donut_chart, this);
        percentLabel = (TextView) findViewById(R.id.percentLabel);
        percentLabel.setText(String.valueOf(percent) + "%");
    }

    public void setPercent(int aPercent) {
        this.percent = aPercent;
        percentLabel.setText(String.valueOf(percent) + "%");
    }
}
