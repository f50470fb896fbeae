/*
 * Hosts three DomainListFragment pages, for types 0, 1 and 2, in a ViewPager with a sliding tab
 * strip.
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
public class DomainManagerActivity extends BaseFragmentActivity {

    private PagerSlidingTabStrip pagerSlidingTabStrip;
    private ViewPager mViewPager;

    @Override
    protected void findViews() {
        initTitleBar("出售管理",true);
        pagerSlidingTabStrip= getViewById(R.id.pagerSlidingTabStrip);
        mViewPager= getViewById(R.id.viewPager);

        List fragments=new ArrayList<>();
        fragments.add(DomainListFragment.newInstance(0));
        fragments.add(DomainListFragment.newInstance(1));
        fragments.add(DomainListFragment.newInstance(2));
        // Titles are matched to fragments by index, so the second title labels the type 1
        // fragment.
        mViewPager.setAdapter(new ViewPagerFragmentAdapter(getSupportFragmentManager(), fragments, new ArrayList<String>(){{
            add("正在上架");
            add("已下架");
            add("已出售");
        }}));
        // A limit equal to the number of pages keeps all three fragments alive, so each one keeps
        // its loaded rows and page number when the user switches tabs.
        mViewPager.setOffscreenPageLimit(fragments.size());
        pagerSlidingTabStrip.setViewPager(mViewPager);
    }

    @Override
    protected void bindData() {

    }

    @Override
    protected void bindListener() {

    }

    @Override
    protected int getContentView() {
        return R.layout.activity_my_trade_list;
    }
}
