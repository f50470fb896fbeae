// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls:
// a bar series. The legend form is not drawn, so its setters keep nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    public void setFormLineWidth(float width) {
    }

    public void setFormSize(float size) {
    }
}
