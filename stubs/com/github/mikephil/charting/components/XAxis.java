// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls:
// the x axis (labels come from the formatter when drawn).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM, BOTTOM_INSIDE
    }

    private IAxisValueFormatter formatter;

    /** Labels, when drawn, always go below the chart here. */
    public void setPosition(XAxisPosition position) {
    }

    /** Labels are drawn on the points here; centring between them is not done. */
    public void setCenterAxisLabels(boolean enabled) {
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.formatter = formatter;
    }

    public String getFormattedLabel(float value) {
        return formatter != null ? formatter.getFormattedValue(value, this) : String.valueOf(Math.round(value));
    }
}
