package com.github.mikephil.charting.data;

/** Stand-in for MPAndroidChart 2.x's Entry (not served here): a value at an x index. */
public class Entry {
    final float val;
    final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }
}
