package com.gz.lian.ui.widget.wheel;

/**
 * The items of a WheelView.
 */
public interface WheelAdapter {
    int getItemsCount();

    String getItem(int index);
}
