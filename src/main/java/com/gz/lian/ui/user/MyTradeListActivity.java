/*
 * Shows the user's trades as two swipeable tabs: one TradeListFragment built with 0 under the
 * buyer title and one built with 1 under the seller title. All setup happens in findViews, and
 * bindData and bindListener do nothing.
 */
package com.gz.lian.ui.user;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.gz.lian.BaseFragmentActivity;
import com.gz.lian.R;
import com.gz.lian.adapter.ViewPagerFragmentAdapter;
import com.gz.lian.ui.widget.PagerSlidingTabStrip;
import com.gz.router.annotation.RouterAct;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的交易
 */
@RouterAct
public class MyTradeListActivity extends BaseFragmentActivity{

    private PagerSlidingTabStrip pagerSlidingTabStrip;
    private ViewPager mViewPager;

    @Override
    protected int getContentView() {
        return R.layout.activity_my_trade_list;
    }

    @Override
    protected void findViews() {
        initTitleBar("我的交易",true);
        pagerSlidingTabStrip = getViewById(R.id.pagerSlidingTabStrip);
        mViewPager = getViewById(R.id.viewPager);

        List<Fragment> fragments=new ArrayList<Fragment>();
        fragments.add(TradeListFragment.newInstance(0));
        fragments.add(TradeListFragment.newInstance(1));
        // Titles are matched to fragments by index, so both lists must keep the same order and
        // length.
        ViewPagerFragmentAdapter bhs_adapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(), fragments, new ArrayList<String>() {{
            add("我是买家");
            add("我是卖家");
        }});
        mViewPager.setAdapter(bhs_adapter);
        // A limit equal to the page count (2) keeps both pages alive, so switching tabs does not
        // recreate either list.
        mViewPager.setOffscreenPageLimit(fragments.size());
        // The strip is attached after setAdapter so it can read the pager's pages.
        pagerSlidingTabStrip.setViewPager(mViewPager);
    }

    @Override
    protected void bindData() {

    }

    @Override
    protected void bindListener() {

    }
}
