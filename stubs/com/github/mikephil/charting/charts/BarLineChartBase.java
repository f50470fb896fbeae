// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls:
// what LineChart and BarChart share: the axes, the chart area and the left y axis with its labels
// and grid, drawn with Canvas. No touch, zoom, legend, description or right axis (the app turns
// those off), so their setters keep nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

import java.util.Locale;

public abstract class BarLineChartBase<T extends ChartData<?>> extends View {
    protected T data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    /**
     * The library shows "No chart data available." by default when there is no data; here the
     * default is empty, so nothing visible is drawn until setNoDataText is called.
     */
    private String noDataText = "";
    private float extraLeftOffset;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;
    /** The plot area and the y range shown, worked out at each draw. */
    protected final RectF area = new RectF();
    protected float yMin, yMax;

    public BarLineChartBase(Context context) {
        this(context, null);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    /**
     * The library fills the plot area with a background colour when this is on; this stub never
     * does.
     */
    public void setDrawGridBackground(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    /** In dp. */
    public void setExtraLeftOffset(float offset) {
        extraLeftOffset = offset;
    }

    public void setData(T data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        if (data != null) data.notifyDataChanged();
        invalidate();
    }

    /** Room, in x units, left at both ends of the x range (bars need half a bar). */
    protected float xPadding() {
        return 0;
    }

    protected abstract void drawData(Canvas canvas);

    protected float toPixelX(float x) {
        float lo = data.getXMin() - xPadding();
        float hi = data.getXMax() + xPadding();
        return area.left + (x - lo) / (hi > lo ? hi - lo : 1) * area.width();
    }

    protected float toPixelY(float y) {
        return area.bottom - (y - yMin) / (yMax - yMin) * area.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        if (data == null) {
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(12 * density);
            paint.setColor(0xff999999);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        YAxis y = axisLeft;
        int count = Math.max(2, y.getLabelCount());
        // The library leaves 10% of the range as space above and below the data by default; here
        // the axis starts exactly at the data minimum (or the custom minimum) with no space below.
        yMin = y.hasCustomMinimum() ? y.getAxisMinimum() : data.getYMin();
        float step = (Math.max(data.getYMax(), yMin) - yMin) / (count - 1);
        if (step <= 0) step = 1;
        if (!y.isForceLabelsEnabled()) {
            double mag = Math.pow(10, Math.floor(Math.log10(step)));
            double n = step / mag;
            step = (float) Math.max((n <= 1 ? 1 : n <= 2 ? 2 : n <= 5 ? 5 : 10) * mag, y.getGranularity());
        }
        yMax = yMin + step * (count - 1);

        boolean yLabels = y.isEnabled() && y.isDrawLabelsEnabled();
        int digits = step == Math.floor(step) ? 0 : (int) Math.max(0, Math.ceil(-Math.log10(step)));
        String[] labels = new String[count];
        paint.setTextSize(y.getTextSize() * density);
        float labelWidth = 0;
        for (int i = 0; i < count; i++) {
            labels[i] = String.format(Locale.US, "%." + digits + "f", yMin + step * i);
            labelWidth = Math.max(labelWidth, paint.measureText(labels[i]) + y.getXOffset() * density);
        }
        labelWidth = yLabels ? Math.min(Math.max(labelWidth, y.getMinWidth() * density), y.getMaxWidth() * density) : 0;
        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() && data.getXMax() > data.getXMin();
        float margin = 5 * density;
        area.set(getPaddingLeft() + extraLeftOffset * density + Math.max(labelWidth, margin),
                getPaddingTop() + margin, getWidth() - getPaddingRight() - margin,
                getHeight() - getPaddingBottom() - (xLabels ? (xAxis.getTextSize() + xAxis.getYOffset()) * density : 0) - margin);
        if (area.width() <= 0 || area.height() <= 0) return;

        canvas.save();
        canvas.clipRect(area);
        drawData(canvas);
        canvas.restore();

        paint.setStrokeWidth(1);
        for (int i = 0; i < count && y.isEnabled(); i++) {
            float py = toPixelY(yMin + step * i);
            if (y.isDrawGridLinesEnabled()) {
                paint.setColor(y.getGridColor());
                canvas.drawLine(area.left, py, area.right, py, paint);
            }
            if (yLabels) {
                paint.setColor(y.getTextColor());
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(labels[i], area.left - y.getXOffset() * density,
                        py + paint.getTextSize() / 3 + y.getYOffset() * density, paint);
            }
        }
        if (y.isEnabled() && y.isDrawAxisLineEnabled()) {
            paint.setColor(y.getAxisLineColor());
            paint.setStrokeWidth(y.getAxisLineWidth() * density);
            canvas.drawLine(area.left, area.top, area.left, area.bottom, paint);
        }
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(xAxis.getAxisLineColor());
            paint.setStrokeWidth(xAxis.getAxisLineWidth() * density);
            canvas.drawLine(area.left, area.bottom, area.right, area.bottom, paint);
        }
        if (xLabels) {
            int n = Math.max(1, xAxis.getLabelCount());
            paint.setColor(xAxis.getTextColor());
            paint.setTextSize(xAxis.getTextSize() * density);
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i <= n; i++) {
                float x = data.getXMin() + i * (data.getXMax() - data.getXMin()) / n;
                canvas.drawText(xAxis.getFormattedLabel(x), toPixelX(x),
                        area.bottom + (xAxis.getTextSize() + xAxis.getYOffset()) * density, paint);
            }
        }
    }
}
