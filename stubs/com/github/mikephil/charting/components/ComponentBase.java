package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Paint;

/** Stand-in for MPAndroidChart 2.x's ComponentBase (not served here): text size (dp), colour, offsets (dp); enabled is ignored. */
public abstract class ComponentBase {
    float textSize = 10f;
    int textColor = Color.BLACK;
    float xOffset = 5f;
    float yOffset = 5f;

    /** Ignored: what the chart draws does not depend on it. */
    public void setEnabled(boolean enabled) {}

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setXOffset(float offset) {
        xOffset = offset;
    }

    public void setYOffset(float offset) {
        yOffset = offset;
    }

    Paint textPaint(float density) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextSize(textSize * density);
        return paint;
    }
}
