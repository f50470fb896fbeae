/*
 * A LinearLayoutManager whose scrolling can be switched off, and whose smooth scrolls move faster
 * per pixel the farther the target is. setScrollEnabled gates both canScroll checks, so with the
 * flag false neither orientation reports that it can scroll. smoothScrollToPosition starts a
 * LinearSmoothScroller that targets the position and gets its direction from this manager.
 */
package com.gz.lian.ui.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class CustomLinearLayoutManager extends LinearLayoutManager {

    // This number controls the speed of smooth scrolling
    private static final float MILLISECONDS_PER_INCH = 2000f;

    /**
     * Scrolling defaults to allowed; the flag only narrows what LinearLayoutManager would report.
     */
    private boolean isScrollEnabled = true;

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        return isScrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return isScrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
        LinearSmoothScroller smoothScroller =
                new LinearSmoothScroller(recyclerView.getContext()) {

                    @Nullable
                    @Override
                    public PointF computeScrollVectorForPosition(int i) {
                        // Delegates the direction to this layout manager, which derives it from
                        // the target's position relative to the current items.
                        return CustomLinearLayoutManager.this
                                .computeScrollVectorForPosition(i);
                    }

                    // Time per pixel shrinks with the distance to the target, so far jumps finish sooner
                    @Override
                    protected float calculateSpeedPerPixel
                    (DisplayMetrics displayMetrics) {
                        if (getChildAt(0) != null) {
                            // The first attached child stands in for the current position when
                            // measuring the distance.
                            int visibleItemIndex = getPosition(getChildAt(0));
                            int delta = Math.abs(position - visibleItemIndex);
                            // A target that is already the first child would give a delta of 0, so
                            // it is counted as 1 to avoid dividing by zero.
                            if (delta == 0) {
                                delta = 1;
                            }
                            // Example: a target 5 items away at 480 dpi gives 2000 / 5 / 480 ≈
                            // 0.83 ms per pixel, against 2000 / 480 ≈ 4.17 ms per pixel when there
                            // are no children.
                            return MILLISECONDS_PER_INCH / delta / displayMetrics.densityDpi;
                        }
                        return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
                    }

                };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

}
