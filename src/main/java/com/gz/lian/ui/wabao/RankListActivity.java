/*
 * Shows two ranking lists as swipeable tabs, one `RankListFragment` for rank type 0 and one for
 * type 1, each titled by its tab. The activity only builds the pager and the tab strip; each
 * fragment loads its own data.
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
public class RankListActivity extends BaseFragmentActivity {


    private LinearLayout ll_list_none;
    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    private ViewPager mViewPager;
    private ImageView iv_back;
    private RankListFragment mDiamondListFragment;
    private RankListFragment mPowerListFrament;
    private List<BaseFragment> fragmentList = new ArrayList<>();

    @Override
    protected void findViews() {
        initTitleBar("排行榜", true);
        ll_list_none = getViewById(R.id.ll_list_none);
        mPagerSlidingTabStrip = getViewById(R.id.pagerSlidingTabStrip);
        mViewPager = getViewById(R.id.viewPager);
        iv_back = getViewById(R.id.iv_back);

        // The fragments are added in the same order as the two tab titles below, so tab index 0 is
        // rank type 0 and tab index 1 is rank type 1.
        mDiamondListFragment = RankListFragment.newInstance(0);
        mPowerListFrament = RankListFragment.newInstance(1);
        fragmentList.add(mDiamondListFragment);
        fragmentList.add(mPowerListFrament);
        mViewPager.setAdapter(new ViewPagerFragmentAdapter(getSupportFragmentManager(), fragmentList, new ArrayList<String>() {
            {
                add("链钻排行榜");
                add("元力排行榜");
            }
        }));
        // An offscreen limit equal to the fragment count (2) keeps both pages retained while
        // swiping between them.
        mViewPager.setOffscreenPageLimit(fragmentList.size());
        mPagerSlidingTabStrip.setViewPager(mViewPager);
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

    /**
     * Nothing to load here; each fragment requests its own ranking.
     */
    @Override
    protected void bindData() {

    }

    @Override
    protected int getContentView() {
        return R.layout.activity_rank_list;
    }
}
