// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls:
// the entries of one series and its colour. Values and highlights are not drawn by this stand-in,
// so their setters keep nothing (the app switches them off).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    protected final List<T> entries;
    private int color = 0xff8ceaff;

    public DataSet(List<T> entries, String label) {
        this.entries = entries;
    }

    @Override
    public int getEntryCount() {
        return entries == null ? 0 : entries.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return entries.get(index);
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** Only the first colour is used: each series is drawn in one colour. */
    public void setColors(int... colors) {
        if (colors != null && colors.length > 0) color = colors[0];
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setDrawValues(boolean enabled) {
    }

    public void setValueTextSize(float size) {
    }

    public void setValueTextColor(int color) {
    }

    public void setHighlightEnabled(boolean enabled) {
    }
}
