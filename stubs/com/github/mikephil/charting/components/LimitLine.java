package com.github.mikephil.charting.components;

import android.graphics.Color;

/** Stand-in for MPAndroidChart 2.x's LimitLine (not served here): a marked x index with a label (its label position is ignored). */
public class LimitLine extends ComponentBase {
    public enum LimitLabelPosition { LEFT_TOP }

    final float limit;
    final String label;
    int lineColor = Color.RED;
    float lineWidth = 2f;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    /** Ignored: XAxis draws the label right-aligned at the line's top. */
    public void setLabelPosition(LimitLabelPosition position) {}

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }
}
