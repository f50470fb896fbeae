/*
 * Shows one page of the coupon list, filtered by the status given to newInstance. The status
 * travels in the fragment arguments, is read back in onCreate, and is sent with every request.
 * Each load, whether from bindData, a pull to refresh or a load-more, replaces the whole list with
 * a fresh adapter. On success it stops the refresh animations and pushes the three status totals
 * up to the host activity. It also shows an empty-state footer when the list has no items.
 */
package com.gz.lian.ui.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.gz.lian.BaseFragment;
import com.gz.lian.R;
import com.gz.lian.adapter.CouponAdapter;
import com.gz.lian.mode.Coupon;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.CouponListResponse;
import com.gz.lian.ui.widget.RefreshLayout;
import com.gz.volley.ResponListener;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class CouponListFragment extends BaseFragment {
    private RefreshLayout refreshLayout;
    private ListView listView;
    private CouponAdapter mAdapter;
    private View ll_footer;

    private int status = 0; // 0:未使用， 1：已使用， 2：已过期

    /**
     * The status goes into the arguments Bundle, not a field, so the framework can restore it when
     * it recreates the fragment.
     */
    public static CouponListFragment newInstance(int status) {
        Bundle args = new Bundle();
        args.putInt("status", status);
        CouponListFragment fragment = new CouponListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_coupon_list;
    }


    @Override
    protected void findViews() {
        refreshLayout = getViewById(R.id.refreshLayout);
        listView = getViewById(R.id.listView);
        // The footer is added to the list once, with its inner container hidden. onResponse
        // toggles only that container, so the footer view itself stays attached.
        View footer = getActivity().getLayoutInflater().inflate(R.layout.footer_coupon_none, null);
        ll_footer = footer.findViewById(R.id.ll_footer);
        ll_footer.setVisibility(View.GONE);
        listView.addFooterView(footer);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwrites the default 0 with the value from newInstance. getArguments is only non-null
        // when the fragment was built through newInstance.
        status = getArguments().getInt("status");
    }

    @Override
    protected void bindData() {
        listCoupons();
    }

    @Override
    protected void bindListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                listCoupons();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Load-more runs the same full reload as refresh.
                listCoupons();
            }
        });
    }

    private void listCoupons() {
        Api.listCoupons(new ResponListener<CouponListResponse<Coupon>>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                connectError();
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
            }

            @Override
            public void onResponse(CouponListResponse<Coupon> couponResponse) {
                // The reply can arrive after the fragment is detached. getActivity is then null,
                // so neither the views nor the cast below may be touched.
                if (getActivity() == null) {
                    return;
                }
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
                if (couponResponse.isResult()) {
                    mAdapter = new CouponAdapter(getActivity());
                    mAdapter.setList(couponResponse.getData().getList());
                    listView.setAdapter(mAdapter);

                    ((CouponListActivity)getActivity()).setTotal(couponResponse.getData().unused_total, couponResponse.getData().used_total, couponResponse.getData().expire_total);

                    // Marks the list as fully loaded, since this code never requests a further
                    // page.
                    refreshLayout.setLoadAll(true);
                    // The footer appears only for an empty list: size 0 makes it VISIBLE, and one
                    // or more items hide it.
                    ll_footer.setVisibility(couponResponse.getData().getList().size()>0 ? View.GONE : View.VISIBLE);
                } else {
                    toast(couponResponse.getErrmsg());
                }
            }
        }, 0 , "0", status);
    }
}
