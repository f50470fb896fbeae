/*
 * Tracks a float scroll position in item units; currentItem is that position rounded and wrapped,
 * and every change to it is passed to the listeners. Drags move the position straight through
 * setPosition, while flings and snapping drive a Scroller in pixels that computeScroll turns back
 * into items each frame. When a touch or fling ends, settle animates to the nearest whole item.
 * setAdapter resets to item 0 and sets newAdapter, which makes the next setCurrentItem notify even
 * at an unchanged index.
 */
package com.gz.lian.ui.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: five rows, the middle one is the current item. It scrolls and flings,
 * then settles on the nearest item. Listeners hear each change of the middle item, and always the
 * first setCurrentItem after setAdapter, so a dependent wheel is refilled even at the same index.
 */
public class WheelView extends View {

    /**
     * onDraw also draws one extra row above and below these five, so rows that are partly scrolled
     * in still appear.
     */
    private static final int VISIBLE_ITEMS = 5;
    /** Item text size in px. Callers set it after setAdapter, so it is read at draw time. */
    public int TEXT_SIZE;
    private final List<OnWheelChangedListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector detector;
    private final Scroller scroller;
    private WheelAdapter adapter;
    private boolean cyclic;
    /**
     * Set by setAdapter and cleared by the next setCurrentItem.
     */
    private boolean newAdapter;
    private int currentItem;
    /** Scroll position in items; the middle row shows the item at its rounded value. */
    private float position;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TEXT_SIZE = (int) (14 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        scroller = new Scroller(context);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling or snap so the finger takes over from it.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up; dividing by the row height turns
                // pixels into items, so moving up one row height advances one item.
                setPosition(position + distanceY / itemHeight());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float h = itemHeight();
                // A cyclic wheel has no real end, so the bounds are set to half the int range to
                // leave headroom around the start offset.
                int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
                int max = cyclic ? Integer.MAX_VALUE / 2 : (int) ((count() - 1) * h);
                // The velocity is negated so an upward fling raises the position, the same way
                // onScroll does.
                scroller.fling(0, (int) (position * h), 0, (int) -velocityY, 0, 0, min, max);
                invalidate();
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        scroller.forceFinished(true);
        currentItem = 0;
        position = 0;
        newAdapter = true;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /**
     * An empty adapter clamps to 0: min gives -1, then max gives 0.
     */
    public void setCurrentItem(int index) {
        scroller.forceFinished(true);
        int old = currentItem;
        currentItem = Math.max(0, Math.min(index, count() - 1));
        position = currentItem;
        if (old != currentItem || newAdapter) notifyChanged(old, currentItem);
        newAdapter = false;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        listeners.add(listener);
    }

    private void notifyChanged(int oldValue, int newValue) {
        // Loops over a copy, so a listener may add listeners during its callback.
        for (OnWheelChangedListener listener : new ArrayList<>(listeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float itemHeight() {
        // Example: 14 sp at scaledDensity 3 gives 42 px text, a 100.8 px row and a 504 px tall
        // wheel.
        return TEXT_SIZE * 2.4f;
    }

    private int wrap(int index) {
        int n = count();
        // The double modulo keeps negative indexes in range: with 10 items, -1 maps to 9. Callers
        // make sure count is not 0 before calling.
        return ((index % n) + n) % n;
    }

    private void setPosition(float value) {
        if (count() == 0) return;
        // A non-cyclic wheel stops at the first and last item; a cyclic one keeps the raw value
        // and lets wrap pick the item.
        position = cyclic ? value : Math.max(0, Math.min(value, count() - 1));
        int item = wrap(Math.round(position));
        if (item != currentItem) {
            int old = currentItem;
            currentItem = item;
            notifyChanged(old, item);
        }
        invalidate();
    }

    /** Scrolls to the nearest whole item. */
    private void settle() {
        float h = itemHeight();
        float target = Math.round(position);
        int from = Math.round(position * h), to = Math.round(target * h);
        // A gap of a pixel or less is set directly instead of animated; this also ends the loop in
        // which computeScroll calls settle again when a snap finishes.
        if (Math.abs(to - from) > 1) {
            scroller.startScroll(0, from, 0, to - from, 200);
            invalidate();
        } else {
            setPosition(target);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Every frame goes through setPosition, so listeners hear each item that a fling
            // passes over.
            setPosition(scroller.getCurrY() / itemHeight());
            if (scroller.isFinished()) settle();
            else postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // GestureDetector reports a lift as handled when onFling ran, so only a lift that did not
        // fling snaps here; a fling is snapped later, in computeScroll.
        if (!detector.onTouchEvent(event) && event.getActionMasked() == MotionEvent.ACTION_UP && scroller.isFinished()) {
            settle();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight() * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        if (n == 0) return;
        float h = itemHeight(), middle = getHeight() / 2f;
        // With position 3.25 the centre is item 3 and its row is drawn 0.25 rows above the middle.
        int centre = Math.round(position);
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = centre + i;
            if (cyclic) index = wrap(index);
            else if (index < 0 || index >= n) continue;
            String text = adapter.getItem(index);
            float y = middle + (centre + i - position) * h;
            paint.setTextSize(TEXT_SIZE);
            float width = paint.measureText(text);
            // Text wider than the view minus an 8 px margin is shrunk in proportion until it fits.
            if (width > getWidth() - 8) paint.setTextSize(TEXT_SIZE * (getWidth() - 8) / width);
            paint.setColor(Math.abs(y - middle) < h / 2 ? 0xff333333 : 0xffaaaaaa);
            // Lowering the baseline by a third of the text size roughly centres the glyphs on the
            // row's y.
            canvas.drawText(text, getWidth() / 2f, y + paint.getTextSize() / 3, paint);
        }
        paint.setColor(0xffdddddd);
        // These two lines mark the top and bottom of the middle row.
        canvas.drawLine(0, middle - h / 2, getWidth(), middle - h / 2, paint);
        canvas.drawLine(0, middle + h / 2, getWidth(), middle + h / 2, paint);
    }
}
