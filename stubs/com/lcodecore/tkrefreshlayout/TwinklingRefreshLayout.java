// Stand-in for com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout, written from the app's calls.
// A FrameLayout around one scrolling child (ListView or RecyclerView): pulling down at the top
// refreshes, pulling up at the bottom loads more; a spinner is drawn in the gap while busy.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {

    private RefreshListenerAdapter listener;
    private boolean enableRefresh = true, enableLoadmore = true;
    private boolean refreshing, loadingMore, dragging, pullDown;
    private float downY, lastY, offset, spin;
    private final int touchSlop;
    private final float headerHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The AttributeSet is passed only to FrameLayout, unlike the library, which reads its own
     * layout attributes such as the header height and the refresh and load-more switches; here the
     * header height stays fixed at 60dp and both switches start on.
     */
    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        headerHeight = 60 * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(0xff999999);
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    /**
     * Shows the header and calls onRefresh. Posted, so a listener set right after this call still
     * gets it; it works whether or not pull-down is enabled.
     */
    public void startRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    public void finishRefreshing() {
        refreshing = false;
        if (!loadingMore) setOffset(0);
    }

    public void finishLoadmore() {
        loadingMore = false;
        if (!refreshing) setOffset(0);
    }

    private void refresh() {
        refreshing = true;
        loadingMore = false;
        setOffset(headerHeight);
        if (listener != null) listener.onRefresh(this);
    }

    private void loadMore() {
        loadingMore = true;
        setOffset(-headerHeight);
        if (listener != null) listener.onLoadMore(this);
    }

    private void setOffset(float value) {
        offset = value;
        if (getChildCount() > 0) getChildAt(0).setTranslationY(value);
        invalidate();
    }

    private boolean canScroll(int direction) {
        return getChildCount() > 0 && getChildAt(0).canScrollVertically(direction);
    }

    /** Starts a drag once the finger has moved past the slop towards an edge the child sits at. */
    private boolean checkDrag(float y) {
        float dy = y - downY;
        if (refreshing || loadingMore || Math.abs(dy) < touchSlop) return false;
        pullDown = dy > 0;
        if (pullDown ? enableRefresh && !canScroll(-1) : enableLoadmore && !canScroll(1)) {
            dragging = true;
            lastY = y;
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return dragging || checkDrag(ev.getY());
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || checkDrag(ev.getY())) {
                    float value = offset + (ev.getY() - lastY) / 2;
                    lastY = ev.getY();
                    setOffset(pullDown ? Math.max(0, value) : Math.min(0, value));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (offset >= headerHeight) refresh();
                    else if (offset <= -headerHeight) loadMore();
                    else setOffset(0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (offset == 0) return;
        float gap = Math.abs(offset);
        float r = Math.min(gap / 4, headerHeight / 5);
        float cy = offset > 0 ? gap / 2 : getHeight() - gap / 2;
        arc.set(getWidth() / 2f - r, cy - r, getWidth() / 2f + r, cy + r);
        boolean busy = refreshing || loadingMore;
        float sweep = busy ? 270 : Math.min(1, gap / headerHeight) * 300;
        canvas.drawArc(arc, spin, sweep, false, paint);
        if (busy) {
            spin = (spin + 12) % 360;
            postInvalidateOnAnimation();
        }
    }
}
