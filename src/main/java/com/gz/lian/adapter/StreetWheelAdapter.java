package com.gz.lian.adapter;

import com.gz.lian.mode.Street;
import com.gz.lian.ui.widget.wheel.WheelAdapter;

import java.util.List;

/**
 * Street names for a WheelView; the wheel index is the list index.
 */
public class StreetWheelAdapter implements WheelAdapter {
    private List<Street> mList;

    public StreetWheelAdapter(List<Street> list) {
        mList = list;
    }

    @Override
    public int getItemsCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public String getItem(int index) {
        return mList.get(index).name;
    }
}
