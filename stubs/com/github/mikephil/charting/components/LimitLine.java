// Stands in for MPAndroidChart's LimitLine: a labelled value to mark on an axis; the chart draws nothing here, so none of it is kept.
package com.github.mikephil.charting.components;

public class LimitLine {

    public LimitLine(float limit, String label) {
    }

    public void setLineWidth(float width) {
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
    }

    public void setTextSize(float size) {
    }

    public void setLabelPosition(LimitLabelPosition position) {
    }

    public enum LimitLabelPosition {
        RIGHT_TOP, RIGHT_BOTTOM
    }
}
