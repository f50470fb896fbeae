/*
 * Drives an endlessly looping image banner in a ViewPager. With three or more banners the list is
 * padded with copies of the last two in front and the first two behind; with exactly two, one copy
 * goes on each side; with fewer than two nothing is added and no listener or timer is set up. A
 * page-change listener maps pager positions back to real indices for OnPageSelectListener and,
 * once scrolling stops on a copy, jumps without animation to the matching real page. Each page
 * selection restarts a one-shot five-second timer that advances the pager, so selection and timer
 * keep each other going until destory or onDestroy cancels it.
 */
package com.gz.lian.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.gz.lian.R;
import com.gz.lian.mode.Banner;
import com.gz.lian.ui.MainActivity;
import com.gz.lian.ui.user.login.LoginActivity;
import com.gz.lian.utils.LocalDataUtil;
import com.gz.router.Router;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BannerViewPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<Banner> banners;
    private ViewPager mViewPager;
    private OnPageSelectListener mOnPageSelectListener;
    private OnItemClickListener mOnItemClickListener;
    /**
     * At most one auto-advance is pending at a time: every start cancels the previous timer and
     * task first.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Stays null when fewer than two banners are given, so no looping or auto-advance happens in
     * that case.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    public BannerViewPagerAdapter(Context context, ViewPager viewPager, List<Banner> banners) {
        mContext = context;
        // The list is copied, so the padding below never changes the caller's list; every position
        // used later indexes this padded copy.
        this.banners = new ArrayList<>();
        this.banners.addAll(banners);
        mViewPager = viewPager;
        if (mOnPageChangeListener != null) {
            mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
            mTimer.cancel();
            mTimer.purge();
        }

        // With zero or one banner the list is shown as is: no copies, no listener, no timer and no
        // offscreen limit change.
        if (this.banners.size() < 2) {
            return;
        }

        // Example with A, B, C: appending gives A B C A B, inserting the element at size-3 gives C
        // A B C A B, and inserting the one at size-4 gives B C A B C A B. Real pages sit at 2..n+1
        // and the padded size is n+4.
        if (this.banners.size() >= 3) {
            this.banners.add(this.banners.get(0));
            this.banners.add(this.banners.get(1));
            this.banners.add(0, this.banners.get(this.banners.size() - 3));
            this.banners.add(0, this.banners.get(this.banners.size() - 4));
            mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
                // Last position reported by onPageSelected, read once scrolling goes idle.
                int currentPosition = 0;

                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int position) {
                    currentPosition = position;
                    // Every selection restarts the five-second countdown, so manual swipes also
                    // delay the next auto-advance.
                    startTimer();
                    if (mOnPageSelectListener != null) {
                        if (BannerViewPagerAdapter.this.banners.size() < 3) {
                            mOnPageSelectListener.onPageSelect(position);
                        } else {
                            // Positions 0, 1, size-2 and size-1 are copies and are not reported;
                            // the unanimated jump that follows selects the real page, which is
                            // reported then. Example with three banners (size 7): position 4
                            // reports index 2.
                            if ((position <= 1) || (position >= BannerViewPagerAdapter.this.banners.size() - 2)) {

                            } else {
                                mOnPageSelectListener.onPageSelect(position - 2);
                            }
                        }


                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                    switch (i) {
                        // Jumps only once the pager is idle, so a swipe or animation onto a copy
                        // finishes first; the copy shows the same banner, so the unanimated switch
                        // does not show.
                        case ViewPager.SCROLL_STATE_IDLE:
                            if (currentPosition == 0) {
                                // Position 0 holds the second-to-last banner, whose real page is at size-4.
                                mViewPager.setCurrentItem(BannerViewPagerAdapter.this.banners.size() - 4, false);
                            } else if (currentPosition == 1) {
                                // Position 1 holds the last banner, whose real page is at size-3.
                                mViewPager.setCurrentItem(BannerViewPagerAdapter.this.banners.size() - 3, false);
                            } else if (currentPosition == BannerViewPagerAdapter.this.banners.size() - 2) {
                                // The trailing copies of the first and second banners map to real
                                // pages 2 and 3.
                                mViewPager.setCurrentItem(2, false);
                            } else if (currentPosition == BannerViewPagerAdapter.this.banners.size() - 1) {
                                mViewPager.setCurrentItem(3, false);
                            }

                            break;
                    }
                }
            };
        }
        //小于3张图片需要把位置全部退退
        else {
            // Two banners A, B become B A B A: real pages are 1 and 2, and each end copy stands
            // for the banner at the opposite end.
            this.banners.add(0, this.banners.get(this.banners.size() - 1));
            this.banners.add(this.banners.get(1));
            mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
                int currentPosition = 0;

                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int position) {
                    currentPosition = position;
                    startTimer();
                    // Only positions 1..size-2 are real; they are reported shifted down by one, so
                    // position 2 reports index 1.
                    if (mOnPageSelectListener != null && position >= 1
                            && position <= BannerViewPagerAdapter.this.banners.size() - 2) {
                        mOnPageSelectListener.onPageSelect(position - 1);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                    switch (i) {
                        case ViewPager.SCROLL_STATE_IDLE:
                            // Position 0 (the copy of B) jumps to size-2, the real B; the last
                            // position (the copy of A) jumps to 1.
                            if (currentPosition == 0) {
                                mViewPager.setCurrentItem(BannerViewPagerAdapter.this.banners.size() - 2, false);
                            } else if (currentPosition == BannerViewPagerAdapter.this.banners.size() - 1) {
                                mViewPager.setCurrentItem(1, false);
                            }

                            break;
                    }
                }
            };
            // Starts on the first real banner; this selection also starts the auto-advance timer.
            // It is posted, since the caller sets this adapter on the pager after construction.
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    // Skips the jump if another adapter has been set on the pager by the time the
                    // runnable runs.
                    if (mViewPager.getAdapter() == BannerViewPagerAdapter.this) {
                        mViewPager.setCurrentItem(1);
                    }
                }
            });
        }

        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        // Keeps every padded page instantiated instead of recreating pages as the pager moves.
        mViewPager.setOffscreenPageLimit(this.banners.size());

    }

    /**
     * Cancels any pending auto-advance and detaches the page listener; unlike onDestroy it removes
     * the listener but leaves mTimer set.
     */
    public void destory() {

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
            mTimer.cancel();
            mTimer.purge();
        }
        if (mOnPageChangeListener != null) {
            mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
        }
    }

    /**
     * Schedules a single run rather than a repeating one; the repeat comes from setCurrentItem in
     * the task, which selects a page and calls back into startTimer.
     */
    private void startTimer() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
            mTimer.cancel();
            mTimer.purge();
        }
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the page change is posted to the
                // pager's UI thread.
                mViewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        int position = mViewPager.getCurrentItem() + 1;
                        // Normally the step past the last real page lands on a trailing copy and
                        // the idle handler snaps back. It wraps here, to page 3, only when the
                        // pager is still on the second-last slot or beyond. Example with three
                        // banners (size 7): from 4 the next page is 5; from 5 the result 6 reaches
                        // size-1, so it goes to 3.
                        if (position >= banners.size() - 1) {
                            if (banners.size() < 3) {
                                position = 1;
                            } else {
                                position = 3;
                            }
                        }
                        mViewPager.setCurrentItem(position);
                    }
                });
            }
        };
        // Fires 5000 ms after the latest page selection.
        mTimer.schedule(mTimerTask, 5000);
    }

    @Override
    public int getCount() {
        // Counts the padded list, so the pager has n+4 pages for three or more banners and 4 for
        // two.
        return banners.size();
    }


    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the inflated view itself as the page key.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the view added in instantiateItem, so removing it undoes that add.
        container.removeView((View) object);

    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A fresh view is inflated for each page and added to the container here, since
        // PagerAdapter leaves that to instantiateItem.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_banner, null);
        container.addView(view);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        Glide.with(mContext)
                .load(banners.get(position).imageUrl)
                .dontAnimate()
                .into(imageView);
        // position is the padded one, but copies hold the same Banner references as the originals,
        // so a click on a copy acts like a click on its real page. The item listener is told
        // first, then linkType picks the action; only one branch matches any given value.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(banners.get(position));
                }
                if (banners.get(position).linkType == 1) {
                    // The context must be an Activity for these Router calls, or the cast throws
                    // ClassCastException.
                    Router.with((Activity) mContext)
                            .toWebActivity(banners.get(position).linkUrl)
                            .start();
                }
                int linkType = banners.get(position).linkType;
                if (banners.get(position).linkType == 3) {
                    Router.with((Activity) mContext)
                            .toCircleDetailActivity(banners.get(position).linkUrl)
                            .start();
                }
                if (banners.get(position).linkType == 4) {
                    // not logged in: go to login first
                    if (LocalDataUtil.getData(mContext, "logined_uid", long.class).longValue() <= 0L) {
                        Router.with((Activity) mContext).toLoginActivity(LoginActivity.TAB_HOME).start();
                        return;
                    }
                    // linkUrl must hold an integer here, as Integer.valueOf throws
                    // NumberFormatException otherwise; values 1 to 6 pick a screen and any other
                    // value does nothing.
                    switch (Integer.valueOf(banners.get(position).linkUrl)) {
                        case 1:
                            Router.with((Activity) mContext).toGuessingActivity().start();
                            break;
                        case 2:
                            Router.with((Activity) mContext).toOpenBoxActivity().start();
                            break;
                        case 3:
                            Router.with((Activity) mContext).toTaskCenterActivity().start();
                            break;
                        case 4:
                            Router.with((Activity) mContext).toFunnyChallengeActivity().start();
                            break;
                        case 5:
                            Router.with((Activity) mContext).toDuoBaoActivity().start();
                            break;
                        case 6:
                            Router.with((Activity) mContext).toDiamondStoreActivity().start();
                            break;
                        default:
                            break;
                    }
                }
                // Switches the main activity to its first tab, then broadcasts the "_exit" action
                // with MainActivity's class name as skipName.
                if (banners.get(position).linkType == 5) {
                    MainActivity.MAIN_ACTIVITY.setSelection(0);
                    Intent intent = new Intent("_exit");
                    intent.putExtra("skipName", MainActivity.class.getName());
                    mContext.sendBroadcast(intent);
                }
                if (banners.get(position).linkType == 6) {
                    // Codes 1 to 5 select market tabs 0 to 4, so linkUrl "3" selects tab 2; other
                    // codes select nothing, but the broadcast is still sent.
                    switch (Integer.valueOf(banners.get(position).linkUrl)) {
                        case 1:
                            MainActivity.MAIN_ACTIVITY.setMarketSelection(0);
                            break;
                        case 2:
                            MainActivity.MAIN_ACTIVITY.setMarketSelection(1);
                            break;
                        case 3:
                            MainActivity.MAIN_ACTIVITY.setMarketSelection(2);
                            break;
                        case 4:
                            MainActivity.MAIN_ACTIVITY.setMarketSelection(3);
                            break;
                        case 5:
                            MainActivity.MAIN_ACTIVITY.setMarketSelection(4);
                            break;
                        default:
                            break;
                    }
                    Intent intent = new Intent("_exit");
                    intent.putExtra("skipName", MainActivity.class.getName());
                    mContext.sendBroadcast(intent);
                }
            }
        });
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // Keeps PagerAdapter's default of POSITION_UNCHANGED, so notifyDataSetChanged does not
        // rebuild pages already created.
        return super.getItemPosition(object);
    }

    /**
     * The listener receives indices into the caller's original list, never padded positions.
     */
    public void setOnPageSelectListener(OnPageSelectListener onPageSelectListener) {
        mOnPageSelectListener = onPageSelectListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnPageSelectListener {
        void onPageSelect(int position);
    }

    public interface OnItemClickListener {
        void onClick(Banner banner);
    }

    /**
     * Cancels only the timer and drops mTimer; the page listener stays on the pager, and only
     * destory removes it.
     */
    public void onDestroy() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }
}
