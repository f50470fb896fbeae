// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls:
// a bar chart: one bar per entry, from 0 (or the axis bottom) to its value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends BarLineChartBase<BarData> {
    private static final float BAR_WIDTH = 0.85f;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BarData getBarData() {
        return data;
    }

    /**
     * The library draws a grey shadow behind each bar over the full y range when this is on; this
     * stub ignores it, and the same goes for setDrawBorders and double-tap zoom.
     */
    public void setDrawBarShadow(boolean enabled) {
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    @Override
    protected float xPadding() {
        return 0.5f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float base = toPixelY(Math.max(yMin, Math.min(0, yMax)));
        for (IBarDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float top = toPixelY(e.getY());
                canvas.drawRect(toPixelX(e.getX() - BAR_WIDTH / 2), Math.min(top, base),
                        toPixelX(e.getX() + BAR_WIDTH / 2), Math.max(top, base), paint);
            }
        }
    }
}
