/*
 * Sets a ListView's height to a whole number of rows by measuring every adapter row, taking the
 * tallest, and fixing the height at that row height times the row count. A positive showItems caps
 * that count; without an adapter, normal ListView measuring applies.
 */
package com.gz.lian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class FixedItemsListView extends ListView {

    /**
     * -1, or any value that isn't positive, means no cap, so every row counts toward the height.
     */
    private int showItems = -1;

    public FixedItemsListView(Context context) {
        super(context);
    }

    public FixedItemsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedItemsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setShowItems(int showItems) {
        this.showItems = showItems;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        BaseAdapter adapter = (BaseAdapter) getAdapter();
        if (adapter == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int totalHeight = 0;
        View view;
        int count = adapter.getCount();
        if (showItems > 0 && count > showItems)
            count = showItems;
        // Every row is measured, including those beyond the cap, so a taller row that isn't shown
        // still sets the row height. Example: rows of 40, 60 and 50 px with showItems 2 give 60 ×
        // 2 = 120.
        for (int i = 0; i < adapter.getCount(); i++) {
            view = adapter.getView(i, null, this);
            // An unspecified height lets each row report its natural height.
            view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = view.getMeasuredHeight();
            if (h > totalHeight)
                totalHeight = h;
        }
        totalHeight *= count;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY));
    }
}
