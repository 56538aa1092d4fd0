package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

/** Stand-in for MPAndroidChart 2.x's YAxisValueFormatter (not served here): the y axis label text. */
public interface YAxisValueFormatter {
    String getFormattedValue(float value, YAxis yAxis);
}
