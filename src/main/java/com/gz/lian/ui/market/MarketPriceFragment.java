/*
 * Shows a pull-to-refresh list of market items loaded from Api.listActualMarket, with three header
 * toggles that pick the sort code sent with each request. bindData attaches the adapter and starts
 * a refresh, and the refresh listener calls listActualMarket. On success its callback replaces
 * mList wholesale. The sort field is shared state: the click handlers change it, refreshSortIcon
 * mirrors it in the three arrow icons, and the next request reads it. Load-more ends at once, so
 * the list only ever holds the rows of the latest successful response.
 */
package com.gz.lian.ui.market;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gz.lian.BaseFragment;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.mode.MarketItem;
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

public class  MarketPriceFragment extends  BaseFragment {

    private RefreshLayout refreshLayout;
    private ListView listView;
    private Adapter mAdapter;
    /**
     * Data source for the adapter and for the item click handler. It is cleared and refilled in
     * place, so the adapter and the click handler always read the same object.
     */
    private List<MarketItem> mList = new ArrayList<>();
    private ImageView iv_sort_range, iv_sort_volume, iv_sort_value;

    /**
     * -1 不排序
     * 0、1 按交易量排序
     * 2、3 按涨幅排序
     * 4、5 按价格排序
     */
    private int sort = -1;


    @Override
    protected void findViews() {
        refreshLayout = getViewById(R.id.refreshLayout);
        listView = getViewById(R.id.listView);
        iv_sort_range = getViewById(R.id.iv_sort_range);
        iv_sort_volume = getViewById(R.id.iv_sort_volume);
        iv_sort_value = getViewById(R.id.iv_sort_value);
    }

    @Override
    protected void bindData() {
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);
        // The first request is made through the onRefresh listener rather than by calling
        // listActualMarket directly, so the refresh indicator shows during the initial load.
        refreshLayout.startRefresh();
    }

    @Override
    protected void bindListener() {

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                listActualMarket();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Paging is not supported here, so load-more is ended immediately to stop its
                // footer indicator from spinning.
                refreshLayout.finishLoadmore();
            }
        });

        getViewById(R.id.ll_range).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Successive clicks cycle 3, then 2, then -1 (unsorted), then back to 3. If
                // another header was active, for example sort is 1, the first click here jumps
                // straight to 3.
                if (sort == 2) {
                    sort = -1;
                } else if (sort == 3) {
                    sort = 2;
                } else {
                    sort = 3;
                }
                refreshSortIcon();
                // The list is re-requested with the new sort value rather than reordered locally.
                refreshLayout.startRefresh();
            }
        });

        getViewById(R.id.ll_volume).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same three-step cycle for this header: 1, then 0, then -1.
                if (sort == 0) {
                    sort = -1;
                } else if (sort == 1) {
                    sort = 0;
                } else {
                    sort = 1;
                }

                refreshSortIcon();
                refreshLayout.startRefresh();

            }
        });

        getViewById(R.id.ll_value).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same three-step cycle for this header: 5, then 4, then -1.
                if (sort == 4) {
                    sort = -1;
                } else if (sort == 5) {
                    sort = 4;
                } else {
                    sort = 5;
                }
                refreshSortIcon();
                refreshLayout.startRefresh();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes mList directly. The detail screen is opened with the item's
                // type field.
                Router.with(getActivity()).toMarketDetailActivity(mList.get(i).type).start();
            }
        });

    }

    /***
     * 刷新排序图标
     */
    private void refreshSortIcon() {
        // Each branch sets all three icons, so at most one header shows an arrow. Odd codes show
        // the up arrow and even codes the down arrow, while -1 resets all three. A value outside
        // -1..5 leaves the icons unchanged.
        if (sort == -1) {
            iv_sort_range.setImageResource(R.drawable.ic_sort_none);
            iv_sort_volume.setImageResource(R.drawable.ic_sort_none);
            iv_sort_value.setImageResource(R.drawable.ic_sort_none);
        }

        if (sort == 0) {
            iv_sort_range.setImageResource(R.drawable.ic_sort_none);
            iv_sort_value.setImageResource(R.drawable.ic_sort_none);
            iv_sort_volume.setImageResource(R.drawable.ic_sort_down);
        }
        if (sort == 1) {
            iv_sort_range.setImageResource(R.drawable.ic_sort_none);
            iv_sort_value.setImageResource(R.drawable.ic_sort_none);
            iv_sort_volume.setImageResource(R.drawable.ic_sort_up);
        }
        if (sort == 2) {
            iv_sort_range.setImageResource(R.drawable.ic_sort_down);
            iv_sort_volume.setImageResource(R.drawable.ic_sort_none);
            iv_sort_value.setImageResource(R.drawable.ic_sort_none);
        }
        if (sort == 3) {
            iv_sort_range.setImageResource(R.drawable.ic_sort_up);
            iv_sort_volume.setImageResource(R.drawable.ic_sort_none);
            iv_sort_value.setImageResource(R.drawable.ic_sort_none);
        }
        if (sort == 4) {
            iv_sort_range.setImageResource(R.drawable.ic_sort_none);
            iv_sort_volume.setImageResource(R.drawable.ic_sort_none);
            iv_sort_value.setImageResource(R.drawable.ic_sort_down);
        }
        if (sort == 5) {
            iv_sort_range.setImageResource(R.drawable.ic_sort_none);
            iv_sort_volume.setImageResource(R.drawable.ic_sort_none);
            iv_sort_value.setImageResource(R.drawable.ic_sort_up);
        }

    }


    /**
     * 行情列表
     */
    private void listActualMarket() {
        // Both finish calls run on every outcome, so the indicator is cleared whichever gesture
        // started the request. On a network error mList is left untouched and connectError reports
        // the failure.
        Api.listActualMarket(new ResponListener<ListResponse<MarketItem>>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                connectError();
            }

            @Override
            public void onResponse(ListResponse<MarketItem> response) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();

                // When the result flag is false, the old rows stay on screen and only the server's
                // message is toasted.
                if (response.isResult()) {
                    mList.clear();
                    mList.addAll(response.getData().getList());
                    refreshLayout.setLoadAll(true);
                    mAdapter.notifyDataSetChanged();
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, sort);
    }

    private class Adapter extends CommonAdapter {

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            return getActivity().getLayoutInflater().inflate(R.layout.item_market_price, null);
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(int position, View view) {
            TextView tvName = getViewById(view, R.id.tv_name);
            TextView tvVol = getViewById(view, R.id.tv_vol);
            TextView tvPrice = getViewById(view, R.id.tv_price);
            TextView tvRange = getViewById(view, R.id.tv_range);

            tvName.setText(mList.get(position).title);
            tvPrice.setText(mList.get(position).market_value);

            // A sign is prepended only for positive values, and values above 100 lose their
            // decimals. For example, 5.5 gives "+5.50%", 150 gives "+150%", 0 gives "0.00%", and
            // -3.2 gives "-3.20%", assuming decimalFormat keeps the minus sign. A negative value
            // below -100 still uses two decimals, because the test is range > 100.
            tvRange.setText((mList.get(position).range > 0 ? "+" : "") + Utils.decimalFormat(mList.get(position).range, mList.get(position).range > 100 ? "0" : "0.00") + "%");

            // This column shows latest_avg_price, not a traded volume.
            tvVol.setText(mList.get(position).latest_avg_price);

            // The range background has three cases: zero gets the neutral shape, positive the up
            // shape and negative the down shape.
            if (mList.get(position).range == 0) {
                tvRange.setBackgroundResource(R.drawable.shape_market_none_bg);
            } else {
                tvRange.setBackgroundResource(mList.get(position).range > 0 ? R.drawable.shape_market_up_bg : R.drawable.shape_market_down_bg);
            }

            // Text colour has only two cases, so a range of exactly 0 uses the down colour.
            tvVol.setTextColor(getResources().getColor(mList.get(position).range > 0 ? R.color.color_market_up : R.color.color_market_down));
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_market_price;
    }
}
