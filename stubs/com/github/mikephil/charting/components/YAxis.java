// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls:
// a y axis; labels are drawn in a column whose width (dp) the min/max widths bound.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    private float minWidth = 0f;
    private float maxWidth = Float.POSITIVE_INFINITY;

    /** Labels are always drawn outside the chart area here. */
    public void setPosition(YAxisLabelPosition position) {
    }

    public void setMinWidth(float width) {
        minWidth = width;
    }

    public float getMinWidth() {
        return minWidth;
    }

    public void setMaxWidth(float width) {
        maxWidth = width;
    }

    public float getMaxWidth() {
        return maxWidth;
    }
}
