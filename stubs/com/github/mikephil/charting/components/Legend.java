package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart 2.x's Legend (not served here): kept, never drawn. */
public class Legend extends ComponentBase {
}
