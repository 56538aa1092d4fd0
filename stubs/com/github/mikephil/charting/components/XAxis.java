package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart 2.x's XAxis (not served here): keeps its limit lines and the first
 * and last clipping setting (position and maximum are ignored); the chart has it draw the x labels
 * under the content (as many as fit, kept inside the view when first and last clipping is avoided)
 * and each limit line with its label right-aligned at its top, moved by the line's offsets.
 */
public class XAxis extends ComponentBase {
    public enum XAxisPosition { BOTTOM }

    private final List<LimitLine> limitLines = new ArrayList<>();
    private boolean avoidFirstLastClipping;

    /** Ignored: the labels are drawn under the content. */
    public void setPosition(XAxisPosition position) {}

    /** Ignored: the x range is the data's x values. */
    public void setAxisMaxValue(float max) {}

    public void setAvoidFirstLastClipping(boolean enabled) {
        avoidFirstLastClipping = enabled;
    }

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    // Stand-in plumbing for LineChart.

    /** The room the labels take under the content. */
    public float labelHeight(float density) {
        return (textSize + yOffset) * density;
    }

    public void draw(Canvas canvas, Matrix toPixels, RectF content, List<String> labels, float density) {
        Paint paint = textPaint(density);
        paint.setTextAlign(Paint.Align.CENTER);
        float widest = 0;
        for (String label : labels) {
            widest = Math.max(widest, paint.measureText(label));
        }
        int step = (int) Math.max(1, Math.ceil((widest + 8 * density) * labels.size() / content.width()));
        for (int i = 0; i < labels.size(); i += step) {
            float[] at = {i, 0};
            toPixels.mapPoints(at);
            float half = paint.measureText(labels.get(i)) / 2;
            float x = avoidFirstLastClipping ? Math.max(half, Math.min(canvas.getWidth() - half, at[0])) : at[0];
            canvas.drawText(labels.get(i), x, content.bottom + labelHeight(density), paint);
        }
        for (LimitLine line : limitLines) {
            float[] at = {line.limit, 0};
            toPixels.mapPoints(at);
            Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setColor(line.lineColor);
            linePaint.setStrokeWidth(line.lineWidth * density);
            canvas.drawLine(at[0], content.top, at[0], content.bottom, linePaint);
            Paint labelPaint = line.textPaint(density);
            labelPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(line.label, at[0] - line.xOffset * density, content.top + (line.yOffset + line.textSize) * density, labelPaint);
        }
    }
}
