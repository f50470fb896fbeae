/*
 * A GridView that measures to its full content height instead of scrolling, and can report a
 * finger lifted over empty space in the grid. Without a listener, touch handling is the same as
 * GridView's.
 */
package com.gz.lian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class MaxHeightGridView extends GridView {

    public interface OnTouchInvalidPositionListener {
        /**
         * @return true if the event should be consumed, false if the event should be passed on to
         *         the parent
         */
        boolean onTouchInvalidPosition(int motionEvent);
    }


    public MaxHeightGridView(Context context) {
        super(context);
    }

    public MaxHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // 重写高度的计算规则
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

    }

    /**
     * When null, onTouchEvent falls straight through to GridView.
     */
    OnTouchInvalidPositionListener mTouchInvalidPosListener;

    public void setOnTouchInvalidPositionListener(
            OnTouchInvalidPositionListener listener) {
        mTouchInvalidPosListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (mTouchInvalidPosListener == null) {
            return super.onTouchEvent(event);
        }

        if (!isEnabled()) {
            // A disabled view that is clickable still consumes the touch
            // events, it just doesn't respond to them.
            return (isClickable() || isLongClickable());
        }

        if (event.getActionMasked() == MotionEvent.ACTION_UP) {

            final int touchPosition = pointToPosition((int) event.getX(),
                    (int) event.getY());
            // The event still goes to GridView first so its own touch state, such as pressed or
            // scrolling, is finished. After that, the listener's return value decides whether the
            // event counts as consumed. The argument passed is the masked action, always ACTION_UP
            // here.
            if (touchPosition == INVALID_POSITION) {
                super.onTouchEvent(event);
                return mTouchInvalidPosListener
                        .onTouchInvalidPosition(event.getActionMasked());
            }
        }

        return super.onTouchEvent(event);
    }
}
