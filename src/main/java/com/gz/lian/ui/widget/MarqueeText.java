/*
 * A TextView that always claims focus and ignores focus-change callbacks, so that TextView's
 * focus-bound marquee scrolling can run without real focus. After every draw it reads the private
 * marquee object and its status byte from the framework TextView by reflection, and passes that
 * raw byte to an optional listener.
 */
package com.gz.lian.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import java.lang.reflect.Field;

public class MarqueeText extends TextView {

    public interface OnMarqueeStatusChangeListener {
        void onStatusChange(byte status);
    }

    private OnMarqueeStatusChangeListener mListener;

    public MarqueeText(Context context) {
        super(context);
    }

    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw (Canvas canvas) {
        super.onDraw(canvas);
        refreshMarqueeStatus();
    }

    public void setOnMarqueeStatusChangeListener(OnMarqueeStatusChangeListener listener) {
        mListener = listener;
    }

    private void refreshMarqueeStatus() {
        try {
            // Looks up the field on the direct superclass of the runtime class. If the marquee has
            // not been created yet, marquee is null and the following lookup throws. That
            // exception is caught below, so the listener is not called on that draw.
            Field field = this.getClass().getSuperclass().getDeclaredField("mMarquee");
            field.setAccessible(true);
            Object marquee = field.get(this);
            field = marquee.getClass().getDeclaredField("mStatus");
            field.setAccessible(true);
            byte status = (byte)field.get(marquee);
            if (mListener != null) mListener.onStatusChange(status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isFocused() {
        // The marquee logic checks focus, so answering true keeps scrolling active at all times.
        return true;
    }

    /**
     * Left empty so the base class does not react to window focus changes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {

    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {

    }
}
