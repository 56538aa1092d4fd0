package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.Canvas;
import android.graphics.Matrix;

/** Stand-in for MPAndroidChart 2.x's ILineDataSet (not served here): a line the LineChart draws. */
public interface ILineDataSet {
    float getYMin();

    float getYMax();

    /** Stand-in plumbing: draws the line, values mapped to pixels by toPixels, a fill down to fillBottom. */
    void draw(Canvas canvas, Matrix toPixels, float fillBottom, float density);
}
