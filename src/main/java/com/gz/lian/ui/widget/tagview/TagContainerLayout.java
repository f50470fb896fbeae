/*
 * Turns a list of strings into TagView chips and flows them in rows, starting a new row when the
 * next chip would cross the right padding. setTags throws away the old chips and builds new ones
 * whose click handlers look up the listener field only when fired, so the listener can be set in
 * any order. onMeasure and onLayout both run arrange over the same children and width, once to add
 * up the height and once to place each chip, so row breaks match between the two passes.
 */
package com.gz.lian.ui.widget.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.List;

/**
 * Lays tags out left to right, wrapping to a new row when one is full. setTags replaces all tags;
 * the click listener applies to tags set before and after it.
 */
public class TagContainerLayout extends ViewGroup {

    /**
     * Space in px between chips in a row and between rows: 8 dp, so 24 px at density 3.
     */
    private final int gap;
    private TagView.OnTagClickListener listener;

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gap = (int) (8 * getResources().getDisplayMetrics().density);
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        this.listener = listener;
    }

    public void setTags(String... tags) {
        setTags(Arrays.asList(tags));
    }

    public void setTags(List<String> tags) {
        // Old chips go with their handlers; each new handler's position is an index into this
        // list.
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            final int position = i;
            final String text = tags.get(i);
            TagView tag = new TagView(getContext(), text);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so a null listener just ignores the tap.
                    if (listener != null) listener.onTagClick(position, text);
                }
            });
            tag.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) listener.onTagLongClick(position, text);
                    // Returning true consumes the long press, so the chip's plain click does not
                    // also fire.
                    return true;
                }
            });
            addView(tag);
        }
    }

    /** Places the children in rows (when layout is true) and returns the height they take. */
    private int arrange(int width, boolean layout) {
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // Wraps only when the row already has a chip, so a chip wider than the space sits
            // alone on its row. Example, width 300, no padding, gap 8: chips of 120 and 120 end at
            // x 256, and a 60-wide chip would reach 316, so it starts a new row.
            if (x > getPaddingLeft() && x + w > width - getPaddingRight()) {
                x = getPaddingLeft();
                y += rowHeight + gap;
                rowHeight = 0;
            }
            if (layout) child.layout(x, y, x + w, y + h);
            x += w + gap;
            rowHeight = Math.max(rowHeight, h);
        }
        // With no visible children rowHeight stays 0 and only top and bottom padding are returned.
        return y + rowHeight + getPaddingBottom();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Children are measured with unspecified height so each chip takes its natural height.
        measureChildren(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(width, resolveSize(arrange(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        arrange(r - l, true);
    }
}
