/*
 * Shows a titled claim-record screen whose ViewPager holds a single AwardLogFragment page, paired
 * with one matching tab title.
 */
package com.gz.lian.ui.wabao;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.gz.lian.BaseFragmentActivity;
import com.gz.lian.R;
import com.gz.lian.adapter.ViewPagerFragmentAdapter;
import com.gz.lian.ui.user.AwardLogFragment;
import com.gz.router.annotation.RouterAct;

import java.util.ArrayList;
import java.util.List;

/**
 * 领取记录
 */
@RouterAct
public class AwardLogActivity extends BaseFragmentActivity {
    private ViewPager mViewPager;

    @Override
    protected void findViews() {
        initTitleBar("领取记录", true);
        mViewPager = getViewById(R.id.viewPager);
        List<Fragment> mFragmentList = new ArrayList<>();
        mFragmentList.add(AwardLogFragment.newInstance());
        // The anonymous ArrayList subclass builds the title list inline; its one entry lines up by
        // index with the one fragment in mFragmentList.
        mViewPager.setAdapter(new ViewPagerFragmentAdapter(getSupportFragmentManager(), mFragmentList, new ArrayList<String>() {{
            add("领取记录");
        }}));
        // The offscreen limit equals the fragment count, so every page stays retained; with one
        // page this is a limit of 1.
        mViewPager.setOffscreenPageLimit(mFragmentList.size());

    }

    @Override
    protected void bindData() {
    }

    @Override
    protected void bindListener() {
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_award_log;
    }

}
