package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart 2.x's LineDataSet (not served here): keeps its entries and style and
 * draws plainly, straight segments between the entries (widths and dashes in dp), with the fill
 * under them when filled. The label, axis dependency, circles, cubic curves and value labels are
 * ignored.
 */
public class LineDataSet implements ILineDataSet {
    private final List<Entry> entries;
    private float lineWidth = 1f;
    private int color = Color.BLACK;
    private boolean drawFilled;
    private int fillColor = Color.BLACK;
    private int fillAlpha = 85;
    private float[] dash;
    private float dashPhase;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = new ArrayList<>(entries);
    }

    /** Ignored: every set is drawn against the left axis. */
    public void setAxisDependency(YAxis.AxisDependency dependency) {}

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** Ignored: the stand-in draws no circles. */
    public void setDrawCircles(boolean enabled) {}

    /** Ignored: the stand-in draws straight segments. */
    public void setDrawCubic(boolean enabled) {}

    /** Ignored: the stand-in draws straight segments. */
    public void setCubicIntensity(float intensity) {}

    /** Ignored: the stand-in draws no value labels. */
    public void setDrawValues(boolean enabled) {}

    /** Ignored: the stand-in draws no value labels. */
    public void setValueTextColor(int color) {}

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setFillAlpha(int alpha) {
        fillAlpha = alpha;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dash = new float[] {lineLength, spaceLength};
        dashPhase = phase;
    }

    @Override
    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (Entry entry : entries) {
            min = Math.min(min, entry.val);
        }
        return min;
    }

    @Override
    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (Entry entry : entries) {
            max = Math.max(max, entry.val);
        }
        return max;
    }

    @Override
    public void draw(Canvas canvas, Matrix toPixels, float fillBottom, float density) {
        if (entries.isEmpty()) {
            return;
        }
        float[] points = new float[entries.size() * 2];
        for (int i = 0; i < entries.size(); i++) {
            points[2 * i] = entries.get(i).xIndex;
            points[2 * i + 1] = entries.get(i).val;
        }
        toPixels.mapPoints(points);
        Path line = new Path();
        line.moveTo(points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) {
            line.lineTo(points[i], points[i + 1]);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (drawFilled) {
            Path fill = new Path(line);
            fill.lineTo(points[points.length - 2], fillBottom);
            fill.lineTo(points[0], fillBottom);
            fill.close();
            paint.setColor(fillColor);
            paint.setAlpha(fillAlpha);
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(lineWidth * density);
        if (dash != null) {
            paint.setPathEffect(new DashPathEffect(new float[] {dash[0] * density, dash[1] * density}, dashPhase));
        }
        canvas.drawPath(line, paint);
    }
}
