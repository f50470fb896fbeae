/*
 * Hosts two tabs of followed items in a swipeable pager: FollowListFragment instances created with
 * 0 and 1, titled in the same order as the fragment list.
 */
package com.gz.lian.ui.user;

import android.support.v4.view.ViewPager;

import com.gz.lian.BaseFragmentActivity;
import com.gz.lian.R;
import com.gz.lian.adapter.ViewPagerFragmentAdapter;
import com.gz.lian.ui.widget.PagerSlidingTabStrip;
import com.gz.router.annotation.RouterAct;

import java.util.ArrayList;
import java.util.List;

@RouterAct
public class MyFollowListActivity extends BaseFragmentActivity {

    private PagerSlidingTabStrip pagerSlidingTabStrip;

    private ViewPager mViewPager;

    @Override
    protected int getContentView() {
        // Reuses the trade-list layout, which must provide the pagerSlidingTabStrip and viewPager
        // views looked up below.
        return R.layout.activity_my_trade_list;
    }

    @Override
    protected void findViews() {
        initTitleBar("我的关注", true);
        pagerSlidingTabStrip = getViewById(R.id.pagerSlidingTabStrip);
        mViewPager = getViewById(R.id.viewPager);

        // Fragment order here must match the order of the tab titles passed to the adapter.
        List fgl = new ArrayList<>();
        fgl.add(FollowListFragment.newInstance(0));
        fgl.add(FollowListFragment.newInstance(1));

        mViewPager.setAdapter(new ViewPagerFragmentAdapter(getSupportFragmentManager(), fgl, new ArrayList<String>() {
            {
                add("正在上架");
                add("暂未上架");
            }
        }));
        // The offscreen limit equals the page count, so both fragments stay alive when switching
        // tabs.
        mViewPager.setOffscreenPageLimit(fgl.size());
        pagerSlidingTabStrip.setViewPager(mViewPager);
    }

    /**
     * All setup happens in findViews, so this and bindListener have nothing to do.
     */
    @Override
    protected void bindData() {

    }

    @Override
    protected void bindListener() {

    }
}
