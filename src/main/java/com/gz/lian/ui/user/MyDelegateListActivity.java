/*
 * Shows the user's buy delegations in three tabs, one MyDelegateListFragment per tab inside a view
 * pager with a tab strip. The tabs run in-progress (type 0), terminated (type 2), then completed
 * (type 1). Every activity result is passed to all three fragments, and each one reloads its list
 * when it gets a result.
 */
package com.gz.lian.ui.user;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.gz.lian.BaseFragment;
import com.gz.lian.BaseFragmentActivity;
import com.gz.lian.R;
import com.gz.lian.adapter.ViewPagerFragmentAdapter;
import com.gz.lian.ui.widget.PagerSlidingTabStrip;
import com.gz.router.annotation.RouterAct;

import java.util.ArrayList;
import java.util.List;

@RouterAct
public class MyDelegateListActivity extends BaseFragmentActivity {
    private ViewPager mViewPager;
    private PagerSlidingTabStrip pagerSlidingTabStrip;
    private List<BaseFragment> list = new ArrayList<>();


    @Override
    protected int getContentView() {
        return R.layout.activity_my_trade_list;
    }

    @Override
    protected void findViews() {
        initTitleBar("我的委托买入", true);
        pagerSlidingTabStrip = getViewById(R.id.pagerSlidingTabStrip);
        mViewPager = getViewById(R.id.viewPager);
        // Fragments are matched to the titles below by position, so the two orders must stay
        // aligned.
        list.add(MyDelegateListFragment.newInstance(0));
        list.add(MyDelegateListFragment.newInstance(2));
        list.add(MyDelegateListFragment.newInstance(1));
        mViewPager.setAdapter(new ViewPagerFragmentAdapter(getSupportFragmentManager(),list, new ArrayList<String>(){{
            add("正在进行");
            add("已终止");
            add("已完成");
        }}));
        // A limit equal to the page count keeps all three fragments alive, so each one is still
        // there to receive forwarded results.
        mViewPager.setOffscreenPageLimit(list.size());
        pagerSlidingTabStrip.setViewPager(mViewPager);
    }

    @Override
    protected void bindListener() {
    }

    @Override
    protected void bindData() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each fragment reloads on any result, so forwarding to all of them refreshes every tab
        // whatever the request code.
        for (BaseFragment item : list){
            item.onActivityResult(requestCode, resultCode, data);
        }
    }
}
