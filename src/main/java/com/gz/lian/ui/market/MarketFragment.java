/*
 * Builds the market tab screen: a tab strip over a pager with four pages. The first three are
 * MarketItemFragment with indexes 0 to 2, and the last is a MarketPriceFragment. The titles are
 * matched to the pages by list order. A spacer view is sized to the status bar height after
 * layout, and the search icon opens the market search screen. setSelection lets other code switch
 * tabs without animation.
 */
package com.gz.lian.ui.market;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.gz.lian.BaseFragment;
import com.gz.lian.R;
import com.gz.lian.adapter.ViewPagerFragmentAdapter;
import com.gz.lian.ui.widget.PagerSlidingTabStrip;
import com.gz.router.Router;

import java.util.ArrayList;
import java.util.List;

public class MarketFragment extends BaseFragment {
    private ViewPager mViewPager;
    private View v_status_bar;
    private PagerSlidingTabStrip pagerSlidingTabStrip;

    @Override
    protected void findViews() {
        mViewPager = getViewById(R.id.viewPager);
        v_status_bar = getViewById(R.id.v_status_bar);
        pagerSlidingTabStrip = getViewById(R.id.pagerSlidingTabStrip);
        pagerSlidingTabStrip.setIndicatorWidth(30);

        MarketItemFragment fragment0 = MarketItemFragment.newInstance(0);
        MarketItemFragment fragment1 = MarketItemFragment.newInstance(1);
        MarketItemFragment fragment2 = MarketItemFragment.newInstance(2);
        MarketPriceFragment fragment3 = new MarketPriceFragment();
        List<Fragment> list = new ArrayList<>();
        list.add(fragment0);
        list.add(fragment1);
        list.add(fragment2);
        list.add(fragment3);
        // Title order must match the fragment list order, since the strip labels each page by
        // position.
        mViewPager.setAdapter(new ViewPagerFragmentAdapter(getChildFragmentManager(), list, new ArrayList<String>() {{
            add("热门");
            add("一口价");
            add("竞价");
            add("行情");
        }}));
        // Keeps all four pages attached so switching tabs does not rebuild them.
        mViewPager.setOffscreenPageLimit(list.size());
        pagerSlidingTabStrip.setViewPager(mViewPager);
        // The listener is never removed, so it runs on every layout pass and reapplies the status
        // bar height to the spacer each time.
        v_status_bar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The cast requires the spacer's parent to be a LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v_status_bar.getLayoutParams();
                params.height = getStatusBarHeight();
                v_status_bar.setLayoutParams(params);
            }
        });
    }

    @Override
    protected void bindListener() {
        getViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(getActivity()).toMarketSearchActivity().start();
            }
        });
    }

    @Override
    protected void bindData() {

    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_market;
    }

    /**
     * Valid indexes are 0 to 3. mViewPager is only set in findViews, so this must not be called
     * before the views exist.
     */
    public void setSelection(int i) {
        mViewPager.setCurrentItem(i, false);
    }
}
