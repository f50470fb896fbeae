/*
 * Shows a paged list of market domain listings for one listing type, passed in through the
 * fragment arguments. bindData starts the refresh layout, and its onRefresh resets page to 1
 * before fetching. onLoadMore fetches the current page, and each successful response appends to
 * mList and advances page. After every successful load a repeating one-second timer redraws the
 * rows so their remaining-time text counts down, and onDestroy cancels it. A row click opens the
 * fixed-price or auction detail screen by the item's saleType, with the position shifted by one
 * for the list header.
 */
package com.gz.lian.ui.market;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseFragment;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.mode.MarketDomain;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.RefreshLayout;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.volley.ResponListener;
import com.gz.volley.response.ListResponse;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class MarketItemFragment extends BaseFragment {
    private RefreshLayout refreshLayout;
    private ListView listView;
    private Adapter mAdapter;
    private TextView tv_none_text;
    /**
     * type comes from the arguments in onCreate; page is the next page to request, reset to 1 by a
     * refresh and advanced only after a successful response.
     */
    private int type = 0, page = 1;
    /**
     * Shared by the response handler, the adapter and the click listener; adapter positions index
     * it directly, while list view positions are one higher because of the header.
     */
    private List<MarketDomain> mList = new ArrayList<>();
    /**
     * Holds at most one running timer; startCountDown cancels the previous one before creating
     * another.
     */
    private CountDownTimer mTimer;

    @Override
    protected int getContentView() {
        return R.layout.fragment_market_item;
    }

    /**
     * The type goes into the arguments bundle rather than a field, so onCreate can read it back
     * after the fragment is recreated.
     */
    public static MarketItemFragment newInstance(int type) {
        MarketItemFragment fragment = new MarketItemFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt("type");
    }

    @Override
    protected void findViews() {
        refreshLayout = getViewById(R.id.refreshLayout);
        listView = getViewById(R.id.listView);
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.header_none, null);
        // The header occupies list position 0, which is why the click listener skips position 0
        // and subtracts one for every data row.
        listView.addHeaderView(headerView);
        tv_none_text = getViewById(R.id.tv_none_text);
    }

    @Override
    protected void bindData() {
        tv_none_text.setText("当前没有出售的内容");
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);
        // No direct fetch here; the first page is loaded through the refresh listener's onRefresh.
        refreshLayout.startRefresh();
    }

    @Override
    protected void bindListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // With page back at 1, the response handler clears mList before adding, so a
                // refresh replaces the list instead of appending to it.
                page = 1;
                listDomains();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Requests the page already advanced by the previous successful load.
                listDomains();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header; for example position 3 maps to mList index 2.
                if (position == 0) {
                    return;
                }
                // 一口价
                if (mList.get(position - 1).saleType == 0)
                    Router.with(getActivity()).toFixedPriceDetailActivity(mList.get(position - 1).id).start();
                // 竞价
                if (mList.get(position - 1).saleType == 1)
                    Router.with(getActivity()).toAuctionDetailActivity(mList.get(position - 1).id).start();
            }
        });
    }

    private void listDomains() {
        Api.listMarketDomains(new ResponListener<ListResponse<MarketDomain>>() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // Both indicators are closed because the same request serves both refresh and load
                // more.
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                connectError();
            }

            @Override
            public void onResponse(ListResponse<MarketDomain> response) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                if (response.isResult()) {
                    if (page == 1)
                        mList.clear();
                    // A page shorter than 20 items (for example 12) marks everything as loaded,
                    // which stops further load-more requests.
                    if (response.getData().getList().size() < 20)
                        refreshLayout.setLoadAll(true);
                    // Incremented only on success, so a failed or rejected request repeats the
                    // same page on the next load more.
                    page++;
                    mList.addAll(response.getData().getList());
                    mAdapter.notifyDataSetChanged();

                    startCountDown();
                    // The empty placeholder is shown only when nothing has been loaded at all.
                    getViewById(R.id.ll_none).setVisibility(mList.size() > 0 ? View.GONE : View.VISIBLE);

                } else toast(response.getErrmsg());
            }
        }, page, type);
    }

    private void startCountDown() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        // A duration of Integer.MAX_VALUE milliseconds (about 24.8 days) makes the timer tick once
        // a second for as long as the screen lives; onFinish does nothing.
        mTimer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Redrawing every row makes bindData recompute each remaining time against the
                // current clock.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {

            }
        };

        mTimer.start();
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled so no tick reaches the adapter after the fragment is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    private class Adapter extends CommonAdapter {
        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call; convertView is not reused here.
            return getActivity().getLayoutInflater().inflate(R.layout.item_market, null);
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(int position, View view) {
            ImageView ivLogo = getViewById(view, R.id.iv_logo);
            TextView tvDomain = getViewById(view, R.id.tv_domain);
            TextView tvPrice = getViewById(view, R.id.tv_price);
            TextView tvDesc = getViewById(view, R.id.tv_desc);
            TextView tvTime = getViewById(view, R.id.tv_time);
            ImageView ivSite = getViewById(view, R.id.iv_site);

            // The site icon is shown only when site equals 1.
            ivSite.setVisibility(mList.get(position).site == 1 ? View.VISIBLE : View.GONE);

            Glide.with(getActivity()).load(mList.get(position).logo).placeholder(R.drawable.default_image).dontAnimate().into(ivLogo);
            tvDomain.setText(mList.get(position).domain);
            // The pattern ",##0.00" groups thousands and keeps two decimals.
            tvPrice.setText(Utils.decimalFormat(mList.get(position).price, ",##0.00"));
            // A null or empty description is shown as "--".
            tvDesc.setText(TextUtils.isEmpty(mList.get(position).desc) ? "--" : mList.get(position).desc);
            // endTime is in seconds and is scaled to milliseconds in long arithmetic; the
            // difference from now is the remaining time, which becomes negative once the end has
            // passed.
            tvTime.setText("剩余" + Utils.getAuctionCoundDownString(mList.get(position).endTime *
                    1000L - System.currentTimeMillis()));
        }
    }

}
