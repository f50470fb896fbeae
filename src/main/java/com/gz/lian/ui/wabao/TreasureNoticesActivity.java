/*
 * Hosts two TreasureNoticeFragment pages in a ViewPager tied to a sliding tab strip. Type 0 is the
 * winning notices and type 1 the activity notices. Tab titles come from a list whose order matches
 * fragmentList, and the back icon calls onBack.
 */
package com.gz.lian.ui.wabao;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gz.lian.BaseFragment;
import com.gz.lian.BaseFragmentActivity;
import com.gz.lian.R;
import com.gz.lian.adapter.ViewPagerFragmentAdapter;
import com.gz.lian.ui.widget.PagerSlidingTabStrip;
import com.gz.router.annotation.RouterAct;

import java.util.ArrayList;
import java.util.List;

@RouterAct
public class TreasureNoticesActivity extends BaseFragmentActivity {

    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    private ViewPager mViewPager;
    private List<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
    private TreasureNoticeFragment mWinNoticeFragment;
    private TreasureNoticeFragment mActiviteFrament;
    private LinearLayout ll_list_none;
    private ImageView iv_back;
    private int rank;

    @Override
    protected int getContentView() {
        return R.layout.activity_treasure_notices;
    }

    @Override
    protected void findViews() {
        initTitleBar("通知", true);
        ll_list_none = getViewById(R.id.ll_list_none);
        mPagerSlidingTabStrip = getViewById(R.id.pagerSlidingTabStrip);
        mViewPager = getViewById(R.id.viewPager);
        iv_back = getViewById(R.id.iv_back);

        // The fragment index order here fixes which title each tab shows.
        mWinNoticeFragment = TreasureNoticeFragment.newInstance(0);
        mActiviteFrament = TreasureNoticeFragment.newInstance(1);
        fragmentList.add(mWinNoticeFragment);
        fragmentList.add(mActiviteFrament);
        mViewPager.setAdapter(new ViewPagerFragmentAdapter(getSupportFragmentManager(), fragmentList,
                new ArrayList<String>() {{
                    add("获奖公告");
                    add("活动公告");
                }}));
        // With a limit equal to the page count, both fragments stay alive, so switching tabs
        // doesn't rebuild them and start another refresh.
        mViewPager.setOffscreenPageLimit(fragmentList.size());
        mPagerSlidingTabStrip.setViewPager(mViewPager);
    }

    @Override
    protected void bindData() {
    }

    @Override
    protected void bindListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }
}
