package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart 2.x's Legend (not served here): never drawn; its settings are ignored. */
public class Legend extends ComponentBase {
}
