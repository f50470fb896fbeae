/*
 * Cycles a ViewSwitcher through items supplied by a SwitchAdapter, moving on one item every
 * loopTime milliseconds. setAdapter installs a factory that asks the adapter for the switcher's
 * child views and then starts the loop. On each handler tick, the hidden view is filled with the
 * next position's data and switched in, and then the next tick is scheduled. The handler holds the
 * view only weakly, and looping does nothing while there are fewer than two items.
 */
package com.gz.lian.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ViewSwitcher;

import com.gz.lian.R;

import java.lang.ref.WeakReference;

public class CarouselView extends ViewSwitcher {
    private SwitchAdapter mAdapter;
    private MyHandler myHandler;
    // 循环时间
    private int loopTime = 3000;
    /**
     * Index of the item currently shown; it wraps back to 0 after the last item.
     */
    private int mCutItem;
    OnClickItemListener onClickItemListener;

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
        initAnimation();
    }

    private void initData() {
        myHandler = new MyHandler(this);
    }

    private void initAnimation() {
        setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.text_in_animation));
        setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.text_out_animation));
    }

    public void setAdapter(SwitchAdapter adapter) {
        mAdapter = adapter;
        // ViewSwitcher builds its two child views from this factory, so the adapter must be
        // assigned before setFactory runs, and the views of an earlier adapter are removed first.
        removeAllViews();
        setFactory(new ViewFactory() {
            @Override
            public View makeView() {
                return mAdapter.getView();
            }
        });
        startLooping();
    }

    public void showNextView() {
        if (mAdapter == null || mAdapter.getCount() < 2)
            return;
        // Example: with 3 items the index runs 0, 1, 2, 0, 1 and so on.
        mCutItem = mCutItem == mAdapter.getCount() - 1 ? 0 : mCutItem + 1;
        // getNextView is the hidden child, so its data is bound before showNext animates it in.
        updataView(getNextView(), mCutItem);
        showNext();
    }

    public int getCutItem() {
        return mCutItem;
    }

    public void startLooping() {
        if (mAdapter == null || mAdapter.getCount() < 2)
            return;
        // Clearing any pending message 0 first keeps a single tick queued, so repeated calls don't
        // speed up the rotation.
        myHandler.removeMessages(0);
        myHandler.sendEmptyMessageDelayed(0, loopTime);
    }

    public void stopLooping() {
        myHandler.removeMessages(0);
    }

    private void updataView(View view, int position) {
        mAdapter.setData(view, position);
    }

    private static class MyHandler extends Handler {
        /**
         * A weak reference lets the view be collected even while a delayed message is queued;
         * ticks then return without doing anything.
         */
        private WeakReference<CarouselView> mRef;

        public MyHandler(CarouselView carouselView) {
            mRef = new WeakReference<>(carouselView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CarouselView carouselView = mRef.get();
            if (carouselView == null) {
                return;
            }
            carouselView.showNextView();
            // Each tick schedules the next one, which keeps the rotation going until stopLooping
            // removes the pending message.
            carouselView.startLooping();
        }
    }

    /**
     * getView creates a child for the factory, and setData binds the data for position into an
     * existing child.
     */
    public interface SwitchAdapter {
        int getCount();

        View getView();

        void setData(View view, int position);
    }

    /**
     * This overload takes an OnClickItemListener, not a View.OnClickListener, and only stores it.
     */
    public void setOnClickListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    interface OnClickItemListener {
        void onClick(int position);
    }
}
