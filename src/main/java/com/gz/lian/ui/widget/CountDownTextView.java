/*
 * Counts down once a second on a label, showing a resend prompt with the seconds left, and stays
 * disabled until the count reaches zero. start sets the counter and calls startTimer, which
 * schedules a single decrement one second later on a Timer thread. The text update, and the
 * decision to schedule again, are posted to the UI thread. At zero the view is enabled again and
 * the listener's onFinish is called.
 */
package com.gz.lian.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class CountDownTextView extends TextView {

    private OnCountDownListener mOnCountDownListener;

    private Timer mTimer;

    /**
     * Start value in seconds used by start(); countDown holds the seconds still left.
     */
    private int countDownTime = 60;
    private int countDown = 0;

    public CountDownTextView(Context context) {
        super(context);
    }

    public CountDownTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Centering is applied only after inflation, so instances created in code keep their
        // default gravity.
        setGravity(Gravity.CENTER);
    }

    public void setCountDownTime(int time) {
        this.countDownTime = time;
    }

    public void start() {
        countDown = countDownTime;
        setText(String.format("%s秒后重发", countDown));
        startTimer();
    }

    public void start(int time) {
        countDown = time;
        setText(String.format("%s秒后重发", countDown));
        startTimer();
    }

    public void stop() {

    }

    /**
     * Returns the seconds left, not the value set by setCountDownTime.
     */
    public int getCountDownTime() {
        return countDown;
    }

    public void setOnCountDownListener(OnCountDownListener onCountDownListener) {
        this.mOnCountDownListener = onCountDownListener;
    }

    private void startTimer() {
        // Cancelling the previous Timer keeps one tick pending, so calling start in the middle of
        // a count restarts it cleanly.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        setEnabled(false);
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The decrement runs on the timer thread, while the value is read later in the
                // posted UI-thread code.
                countDown--;
                post(new Runnable() {
                    @Override
                    public void run() {
                        setText(String.format("%s秒后重发", countDown));
                        if (countDown > 0) {
                            // Every tick builds a fresh Timer. Example: start(3) shows 3, then 2,
                            // 1 and 0 one second apart, and then enables the view.
                            startTimer();
                        } else {
                            setEnabled(true);
                            if (mOnCountDownListener != null) {
                                mOnCountDownListener.onFinish();
                            }
                        }
                    }
                });
            }
        }, 1000);
    }

    public interface OnCountDownListener {
        void onFinish();
    }
}
