/*
 * Shows the user's coupons as three swipeable pages, one CouponListFragment for each status 0, 1
 * and 2, with a sliding tab strip above the pager. The base class calls findViews, bindData and
 * bindListener to set up the screen. bindData uses the pager and tab strip that findViews looks
 * up. Each fragment calls back into setTotal after it loads, so the tab titles can show per-status
 * counts.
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
public class CouponListActivity extends BaseFragmentActivity {
    private PagerSlidingTabStrip pagerSlidingTabStrip;
    private ViewPager mViewPager;
    private ViewPagerFragmentAdapter mAdapter;

    @Override
    protected int getContentView() {
        return R.layout.activity_coupon_list;
    }

    @Override
    protected void findViews() {
        initTitleBar("我的卡包", true);
        pagerSlidingTabStrip = getViewById(R.id.pagerSlidingTabStrip);
        mViewPager = getViewById(R.id.viewPager);
    }

    @Override
    protected void bindData() {
        CouponListFragment fragment0 = CouponListFragment.newInstance(0);
        CouponListFragment fragment1 = CouponListFragment.newInstance(1);
        CouponListFragment fragment2 = CouponListFragment.newInstance(2);

        final List mList = new ArrayList<>();
        mList.add(fragment0);
        mList.add(fragment1);
        mList.add(fragment2);
        mAdapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(), mList, new ArrayList<String>() {{
                add("未使用");
                add("已使用");
                add("已过期");
            }
        });
        mViewPager.setAdapter(mAdapter);
        // The limit equals the page count (3), so no page is torn down on a swipe and each
        // fragment keeps its loaded list.
        mViewPager.setOffscreenPageLimit(mList.size());

        pagerSlidingTabStrip.setIndicatorWidth(50);
        pagerSlidingTabStrip.setViewPager(mViewPager);
    }

    @Override
    protected void bindListener() {
    }

    /**
     * Replaces the tab titles with titles that carry counts. For example, totals 2, 5 and 0 give
     * titles ending in (2), (5) and (0). The order must match the fragments added in bindData, and
     * bindData must already have created mAdapter.
     */
    public void setTotal(final int unusedTotal, final int usedTotal, final int expireTotal){
        mAdapter.setColumns(new ArrayList<String>(){
            {
                add(String.format("未使用(%d)", unusedTotal));
                add(String.format("已使用(%d)", usedTotal));
                add(String.format("已过期(%d)", expireTotal));
            }
        });
        // The strip builds its tabs from the adapter's titles, so it must be told to rebuild after
        // the columns change.
        pagerSlidingTabStrip.notifyDataSetChanged();
    }
}
