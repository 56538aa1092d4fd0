package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Stand-in for MPAndroidChart 2.x's LineChart (not served here): a plain View that keeps its data,
 * axes and drawing settings and draws plainly: the grid background, each data set as a line over
 * the x indices and the value range (from the left axis minimum when set), the border, the left
 * axis labels, the x labels and the limit lines. Offsets are in dp. It takes no touch and draws no
 * description: those settings are ignored.
 */
public class LineChart extends View {
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private LineData data;
    private boolean drawBorders;
    private int borderColor = Color.BLACK;
    private float borderWidth = 1f;
    private boolean drawGridBackground = true;
    private final RectF extraOffsets = new RectF();

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    /** Ignored: the stand-in takes no touch. */
    public void setTouchEnabled(boolean enabled) {}

    /** Ignored: the stand-in takes no touch. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {}

    /** Ignored: the stand-in draws no description. */
    public void setDescription(String description) {}

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    public void setBorderWidth(float width) {
        borderWidth = width;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets.set(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            min = Math.min(min, set.getYMin());
            max = Math.max(max, set.getYMax());
        }
        min = axisLeft.minimum(min > max ? 0 : min);
        max = Math.max(max, min + 1);
        RectF content = new RectF(extraOffsets.left * density, extraOffsets.top * density,
                getWidth() - extraOffsets.right * density, getHeight() - extraOffsets.bottom * density);
        content.left += axisLeft.labelWidth(min, max, density);
        content.bottom -= xAxis.labelHeight(density);
        Matrix toPixels = new Matrix();
        toPixels.setTranslate(0, -min);
        toPixels.postScale(content.width() / Math.max(1, data.getXVals().size() - 1), -content.height() / (max - min));
        toPixels.postTranslate(content.left, content.bottom);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        canvas.save();
        canvas.clipRect(content);
        for (ILineDataSet set : data.getDataSets()) {
            set.draw(canvas, toPixels, content.bottom, density);
        }
        canvas.restore();
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(borderColor);
            paint.setStrokeWidth(borderWidth * density);
            canvas.drawRect(content, paint);
        }
        axisLeft.draw(canvas, content, min, max, density);
        xAxis.draw(canvas, toPixels, content, data.getXVals(), density);
    }
}
