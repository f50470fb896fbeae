// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls:
// the entries and colour of one data set, as the charts read them.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {
    int getEntryCount();

    T getEntryForIndex(int index);

    int getColor();
}
