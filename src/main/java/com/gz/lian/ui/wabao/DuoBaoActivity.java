/*
 * Builds a prize-draw screen with a transparent status bar, a banner carousel with a dot
 * indicator, and a tab strip over three list pages. findViews sizes a spacer to the status bar and
 * attaches the three fragments. bindData fills the carousel, and bindListener makes the top-right
 * icon open the message center. initBanner stores the queried list in mBanner, and initDot later
 * reads its size to decide whether the dots show. The unread-message badge is refreshed on resume
 * and whenever a new message arrives.
 */
package com.gz.lian.ui.wabao;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.gz.lian.BaseFragmentActivity;
import com.gz.lian.R;
import com.gz.lian.adapter.BannerViewPagerAdapter;
import com.gz.lian.adapter.ViewPagerFragmentAdapter;
import com.gz.lian.db.impl.BannerImpl;
import com.gz.lian.db.impl.NoticeImpl;
import com.gz.lian.mode.Banner;
import com.gz.lian.ui.widget.PagerSlidingTabStrip;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;

import java.util.ArrayList;
import java.util.List;

import me.crosswall.lib.coverflow.CoverFlow;

@RouterAct
public class DuoBaoActivity extends BaseFragmentActivity {

    private View v_status_bar;
    private ImageView iv_right;
    private ViewPager bannerViewPager;
    private View fl_banner;
    private RadioGroup rg_dot;
    private ViewPager viewPager;
    private PagerSlidingTabStrip pagerSlidingTabStrip;

    /**
     * Replaced by the list from initBanner; initDot reads its size to hide the dots for zero or
     * one banner.
     */
    private List<Banner> mBanner = new ArrayList<>();
    private BannerViewPagerAdapter bannerViewPagerAdapter;

    @Override
    protected int getContentView() {
        return R.layout.activity_duobao;
    }

    @Override
    protected void findViews() {
        // Together with the translucent status bar, this lets the layout draw beneath the status
        // bar, so v_status_bar serves as a spacer of the same height.
        setFitsSystemWindows(false);
        setTranslucentStatusBar(true);
        initTitleBar("有奖夺宝", true);
        v_status_bar = getViewById(R.id.v_status_bar);
        // Runs on every layout pass. The cast requires v_status_bar's parent to be a LinearLayout,
        // otherwise a ClassCastException is thrown.
        v_status_bar.getViewTreeObserver().addOnGlobalLayoutListener(new
                                                                             ViewTreeObserver.OnGlobalLayoutListener() {
                                                                                 @Override
                                                                                 public void onGlobalLayout() {
                                                                                     LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams) v_status_bar.getLayoutParams();
                                                                                     localLayoutParams.height = getStatusBarHeight();
                                                                                     v_status_bar.setLayoutParams(localLayoutParams);
                                                                                 }
                                                                             });
        iv_right = getViewById(R.id.iv_right);
        iv_right.setImageResource(R.drawable.iv_menu_message_white);
        iv_right.setVisibility(View.VISIBLE);
        bannerViewPager = getViewById(R.id.bannerViewPager);
        fl_banner = getViewById(R.id.fl_banner);
        rg_dot = getViewById(R.id.rg_dot);
        viewPager = getViewById(R.id.viewPager);
        pagerSlidingTabStrip = getViewById(R.id.pagerSlidingTabStrip);

        // The two list fragments differ only in the newInstance argument. The order of fragments
        // must match the order of the three titles below.
        DuoBaoListFragment fragment = DuoBaoListFragment.newInstance(0);
        DuoBaoListFragment fragment2 = DuoBaoListFragment.newInstance(1);
        DuoBaoFinishListFragment fragment3 = new DuoBaoFinishListFragment();

        List<Fragment> mFragments = new ArrayList<>();
        mFragments.add(fragment);
        mFragments.add(fragment2);
        mFragments.add(fragment3);
        viewPager.setAdapter(new ViewPagerFragmentAdapter(getSupportFragmentManager(), mFragments,
                new ArrayList<String>() {{
                    add("夺宝商品");
                    add("即将揭晓");
                    add("已经揭晓");
                }}));
        // With a limit of 3 and three pages, every fragment stays alive, so switching tabs does
        // not rebuild a fragment or restart its loading.
        viewPager.setOffscreenPageLimit(mFragments.size());
        pagerSlidingTabStrip.setViewPager(viewPager);
    }

    @Override
    protected void bindData() {
        initBanner();
    }

    @Override
    protected void onReciveNewMessage() {
        // The badge shows only while the current uid has at least one unread notice.
        setNewsVisiable(NoticeImpl.getUnReadCount(getUid()) > 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Also refreshed here so the badge clears after returning from the message center.
        setNewsVisiable(NoticeImpl.getUnReadCount(getUid()) > 0);
    }

    @Override
    protected void bindListener() {
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.with(DuoBaoActivity.this).toMessageCenterActivity().start();
            }
        });
    }

    private void initBanner() {
        mBanner = BannerImpl.queryBanners(2);
        bannerViewPagerAdapter = new BannerViewPagerAdapter(DuoBaoActivity.this, bannerViewPager,
                mBanner);
        bannerViewPager.setAdapter(bannerViewPagerAdapter);
        // Lets the neighbouring pages draw outside the pager's bounds, which the cover-flow layout
        // needs.
        bannerViewPager.setClipChildren(false);
        // With three or more banners, the neighbours are drawn at reduced scale and the pager
        // opens on the third item. With one or two, there is no scaling and a negative margin of
        // twice the dimension is used instead.
        if (mBanner.size() >= 3) {
            new CoverFlow.Builder()
                    .with(bannerViewPager)
                    .scale(0.2f)
                    .pagerMargin(getResources().getDimensionPixelSize(R.dimen.banner_pager_margin))
                    .spaceSize(0f)
                    .build();
            bannerViewPager.setCurrentItem(2);
        } else {
            new CoverFlow.Builder()
                    .with(bannerViewPager)
                    .scale(0.0f)
                    .pagerMargin(-getResources().getDimensionPixelSize(R.dimen.banner_pager_margin) * 2)
                    .spaceSize(0f)
                    .build();
        }


        initDot(mBanner.size());
        // Dot ids equal their index (see initDot), so checking by position selects the matching
        // dot; positions at or beyond the dot count are ignored.
        bannerViewPagerAdapter.setOnPageSelectListener(new BannerViewPagerAdapter.OnPageSelectListener() {
            @Override
            public void onPageSelect(int position) {
                if (position < rg_dot.getChildCount()) {
                    rg_dot.check(position);
                }
            }
        });
    }

    private void initDot(int count) {
        // Clears old dots so a repeat call doesn't stack a second set.
        rg_dot.removeAllViews();
        for (int i = 0; i < count; i++) {
            RadioButton button = (RadioButton) getLayoutInflater().inflate
                    (R.layout.item_banner_dot, null);
            // The id is the page index, which is what the page listener passes to check.
            button.setId(i);
            rg_dot.addView(button);
            // Read after addView, because a view inflated with a null parent has no layout params
            // until the RadioGroup supplies its own.
            RadioGroup.LayoutParams itemParams = (RadioGroup.LayoutParams) button
                    .getLayoutParams();
            itemParams.leftMargin = Utils.dp2px(getApplicationContext(), 5);
            button.setLayoutParams(itemParams);
        }
        rg_dot.check(0);
        // Gone for zero or one banner, e.g. a single banner has no other page to indicate.
        rg_dot.setVisibility(mBanner.size() <= 1 ? View.GONE : View.VISIBLE);
    }
}
