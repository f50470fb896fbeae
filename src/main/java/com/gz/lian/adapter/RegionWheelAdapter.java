package com.gz.lian.adapter;

import com.gz.lian.DeliveryAddressManager.Region;
import com.gz.lian.ui.widget.wheel.WheelAdapter;

import java.util.List;

/**
 * Province, city or county names for a WheelView; the wheel index is the list index.
 */
public class RegionWheelAdapter implements WheelAdapter {
    private List<Region> mList;

    public RegionWheelAdapter(List<Region> list) {
        mList = list;
    }

    @Override
    public int getItemsCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public String getItem(int index) {
        return mList.get(index).getName();
    }
}
