/*
 * Shows market quote rows fetched in one request, and lets three header columns choose the sort
 * code sent with that request. A header click moves sort through its cycle, redraws the arrow
 * icons through refreshSortIcon and starts a refresh. The refresh calls listActualMarket with the
 * current sort. Each successful response replaces mList wholesale and marks the list fully loaded,
 * so load more only closes its indicator. Rows show the title, two server-supplied strings and a
 * signed percentage change coloured by its direction, and a click opens the detail screen for the
 * row's type.
 */
package com.gz.lian.ui.market;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.mode.MarketItem;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.RefreshLayout;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.volley.ResponListener;
import com.gz.volley.response.ListResponse;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 行情Activity
 */
@RouterAct
public class MarketPriceActivity extends BaseActivity {
    private RefreshLayout refreshLayout;
    private ListView listView;
    private ImageView iv_sort_range, iv_sort_volume, iv_sort_value;

    private Adapter mAdapter;
    private List<MarketItem> mList = new ArrayList<>();
    /**
     * -1 means no sort column is chosen; the value is passed unchanged to Api.listActualMarket.
     */
    private int sort = -1; // 0: 成交额降序 1: 成交额升序 2: 涨跌幅降序 3: 涨跌幅升序 4: 当前价降序 5: 当前价升序

    @Override
    protected int getContentView() {
        return R.layout.fragment_market_price;
    }

    @Override
    protected void findViews() {
        initTitleBar("行情", true);
        refreshLayout = getViewById(R.id.refreshLayout);
        listView = getViewById(R.id.listView);
        iv_sort_range = getViewById(R.id.iv_sort_range);
        iv_sort_volume = getViewById(R.id.iv_sort_volume);
        iv_sort_value = getViewById(R.id.iv_sort_value);
        findViewById(R.id.ll_title_bar).setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindData() {
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);
        // The first load comes through onRefresh, which calls listActualMarket.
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
                // There is no paging, so the load-more indicator is closed at once without a
                // request.
                refreshLayout.finishLoadmore();
            }
        });


        getViewById(R.id.ll_range).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Range column cycle: any other state goes to 3 (ascending), then 2 (descending),
                // then -1 (none). For example, clicking here while sorted by volume (0) gives 3
                // and clears the volume arrow.
                if (sort == 2)
                    sort = -1;
                else if (sort == 3)
                    sort = 2;
                else sort = 3;
                refreshSortIcon();
                // The reload goes through the refresh layout so the spinner shows and onRefresh
                // performs the fetch with the new sort.
                refreshLayout.startRefresh();
            }
        });
        getViewById(R.id.ll_volume).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Volume column cycle: any other state goes to 1 (ascending), then 0 (descending),
                // then -1.
                if (sort == 0)
                    sort = -1;
                else if (sort == 1)
                    sort = 0;
                else sort = 1;
                refreshSortIcon();
                refreshLayout.startRefresh();
            }
        });
        getViewById(R.id.ll_value).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Value column cycle: any other state goes to 5 (ascending), then 4 (descending),
                // then -1.
                if (sort == 4)
                    sort = -1;
                else if (sort == 5)
                    sort = 4;
                else sort = 5;
                refreshSortIcon();
                refreshLayout.startRefresh();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 进入详情
                Router.with(MarketPriceActivity.this).toMarketDetailActivity(mList.get(position).type).start();
            }
        });
    }

    /**
     * Only the column matching sort shows an arrow and the other two are reset: even codes show
     * the down arrow and odd codes the up arrow. -1 resets all three, and any value outside -1 to
     * 5 leaves the icons unchanged.
     */
    private void refreshSortIcon() {
        if (sort == -1) { // 标题恢复默认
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
     * 行情
     */
    private void listActualMarket() {
        Api.listActualMarket(new ResponListener<ListResponse<MarketItem>>() {
            @Override
            public void onErrorResponse(VolleyError e) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                connectError();
            }

            @Override
            public void onResponse(ListResponse<MarketItem> response) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                if (response.isResult()) {
                    // Each success replaces the whole list, since one response carries all rows.
                    mList.clear();
                    mList.addAll(response.getData().getList());
                    // Marking everything as loaded keeps load more from expecting further pages.
                    refreshLayout.setLoadAll(true);
                    mAdapter.notifyDataSetChanged();

                } else toast(response.getErrmsg());
            }
        }, sort);
    }

    private class Adapter extends CommonAdapter {
        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call; convertView is not reused.
            return getLayoutInflater().inflate(R.layout.item_market_price, null);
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
            // The price and volume columns are filled with market_value and latest_avg_price as
            // given, without formatting.
            tvPrice.setText(mList.get(position).market_value);
            // The plus sign is added only for positive values, and a negative value carries its
            // own minus. Values above 100 drop the decimals: 150.25 gives "+150%", 3.5 gives
            // "+3.50%" and -2 gives "-2.00%".
            tvRange.setText((mList.get(position).range > 0 ? "+" : "") + Utils.decimalFormat(mList.get(position).range,
                    mList.get(position).range > 100 ? "0" : "0.00") + "%");
            tvVol.setText(mList.get(position).latest_avg_price);
            // A change of exactly 0 gets the neutral background; otherwise the background follows
            // the sign.
            if (mList.get(position).range == 0)
                tvRange.setBackgroundResource(R.drawable.shape_market_none_bg);
            else
                tvRange.setBackgroundResource(mList.get(position).range > 0 ? R.drawable.shape_market_up_bg : R.drawable.shape_market_down_bg);
            // The text colour uses a two-way test, so a zero change takes the down colour even
            // though its background stays neutral.
            tvVol.setTextColor(getResources().getColor(mList.get(position).range > 0 ? R.color.color_market_up : R.color.color_market_down));
        }
    }
}
