// Stands in for MPAndroidChart's Entry: one point of a chart (only its value is read back).
package com.github.mikephil.charting.data;

public class Entry {
    private final float y;

    public Entry(float x, float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }
}
