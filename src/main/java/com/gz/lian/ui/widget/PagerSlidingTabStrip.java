/*
 * Keeps a row of text tabs and a sliding underline in step with a ViewPager. setViewPager records
 * the pager and registers a page listener: scrolling stores the current page and its fraction and
 * redraws, selecting recolours the tabs and scrolls the chosen one to the middle.
 * notifyDataSetChanged rebuilds the row from the adapter, and onDraw places the underline from the
 * stored page and fraction.
 */
package com.gz.lian.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gz.lian.R;

/**
 * One tab per page of a ViewPager, titled from the adapter's getPageTitle, with an underline under
 * the current tab that follows the pager while it scrolls. Tapping a tab opens its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabs;
    private final Paint paint = new Paint();
    private final float density;
    private ViewPager pager;
    /**
     * current is the leftmost visible page from the last onPageScrolled call, and pageOffset the
     * fraction, from 0 up to below 1, scrolled toward the next page.
     */
    private int current;
    private float pageOffset;
    /** Underline width in px; 0 means as wide as the tab. */
    private int indicatorWidth;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A scroll view skips onDraw by default, and the underline is drawn there.
        setWillNotDraw(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        paint.setColor(getResources().getColor(R.color.color_text_blue));
    }

    /** Width of the underline in dp, centred under the tab. */
    public void setIndicatorWidth(int width) {
        indicatorWidth = (int) (width * density);
        invalidate();
    }

    /** Call after the pager has its adapter: the tabs are built from it here. */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        current = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                current = position;
                pageOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                updateTabs();
                View tab = tabs.getChildAt(position);
                // Scrolls so the tab's centre lands on the strip's centre: its left edge minus
                // half the spare width.
                if (tab != null) smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
        });
        notifyDataSetChanged();
    }

    /** Builds the tabs again from the adapter's page titles. */
    public void notifyDataSetChanged() {
        tabs.removeAllViews();
        // Needs setViewPager to have run first, since pager is read here.
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding((int) (12 * density), 0, (int) (12 * density), 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Weight 1 with fillViewport hands any spare width out equally among tabs when they
            // fit; when they don't, each keeps its text width and the row scrolls.
            tabs.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        }
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setTextColor(getResources().getColor(
                    i == pager.getCurrentItem() ? R.color.color_text_blue : R.color.color_text_normal));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No tabs yet, or fewer than the page index, leaves nothing to underline.
        if (current >= tabs.getChildCount()) return;
        View tab = tabs.getChildAt(current);
        float left = tab.getLeft(), right = tab.getRight();
        // Interpolates both edges toward the next tab; e.g. tab 0 spanning 0-200 and tab 1
        // spanning 200-360 at offset 0.5 gives 100-280.
        if (pageOffset > 0 && current + 1 < tabs.getChildCount()) {
            View next = tabs.getChildAt(current + 1);
            left += (next.getLeft() - left) * pageOffset;
            right += (next.getRight() - right) * pageOffset;
        }
        // A fixed width keeps the same centre: 20dp at density 3 is 60px, so a centre of 190 gives
        // 160-220.
        if (indicatorWidth > 0) {
            float centre = (left + right) / 2;
            left = centre - indicatorWidth / 2f;
            right = centre + indicatorWidth / 2f;
        }
        canvas.drawRect(left, getHeight() - 2 * density, right, getHeight(), paint);
    }
}
