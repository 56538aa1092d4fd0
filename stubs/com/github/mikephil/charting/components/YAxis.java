package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

/**
 * Stand-in for MPAndroidChart 2.x's YAxis (not served here): keeps its labels flag, minimum and
 * formatter (granularity and the grid, axis and zero lines are ignored); the chart draws its labels
 * at the bottom and top of the range, through the formatter when one is set.
 */
public class YAxis extends ComponentBase {
    public enum AxisDependency { LEFT }

    private boolean drawLabels = true;
    private Float axisMinValue;
    private YAxisValueFormatter valueFormatter;

    /** Ignored: the labels are the bottom and top of the range. */
    public void setGranularityEnabled(boolean enabled) {}

    /** Ignored: the labels are the bottom and top of the range. */
    public void setGranularity(float granularity) {}

    /** Ignored: the stand-in draws no grid lines. */
    public void setDrawGridLines(boolean enabled) {}

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    /** Ignored: the stand-in draws no axis line. */
    public void setDrawAxisLine(boolean enabled) {}

    /** Ignored: the stand-in draws no zero line. */
    public void setDrawZeroLine(boolean enabled) {}

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    // Stand-in plumbing for LineChart.

    public float minimum(float dataMinimum) {
        return axisMinValue != null ? axisMinValue : dataMinimum;
    }

    /** The room the labels take left of the content. */
    public float labelWidth(float min, float max, float density) {
        if (!drawLabels) {
            return 0;
        }
        Paint paint = textPaint(density);
        return Math.max(paint.measureText(label(min)), paint.measureText(label(max))) + xOffset * density;
    }

    public void draw(Canvas canvas, RectF content, float min, float max, float density) {
        if (!drawLabels) {
            return;
        }
        Paint paint = textPaint(density);
        paint.setTextAlign(Paint.Align.RIGHT);
        float x = content.left - xOffset * density;
        canvas.drawText(label(min), x, content.bottom, paint);
        canvas.drawText(label(max), x, content.top + paint.getTextSize(), paint);
    }

    private String label(float value) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(value, this) : String.valueOf(value);
    }
}
