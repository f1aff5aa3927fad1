// Stands in for MPAndroidChart's AxisBase: the chart draws nothing here, so an axis keeps none of what it is given.
package com.github.mikephil.charting.components;

public abstract class AxisBase {

    public void addLimitLine(LimitLine limitLine) {
    }

    public void removeAllLimitLines() {
    }

    public void setAxisMinimum(float min) {
    }

    public void setAxisMaximum(float max) {
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
    }

    public void setDrawLimitLinesBehindData(boolean enabled) {
    }

    public void setEnabled(boolean enabled) {
    }
}
