/*
 * Shows a paged, pull-to-refresh list of circles with items on sale, and each row opens the
 * circle's detail or its fixed-price or auction page. The refresh listener sets page back to 1 and
 * listCircles fetches that page. A response on page 1 replaces mList, and a later one appends to
 * it. The inner Adapter reads mList directly, so each successful response calls
 * notifyDataSetChanged. A page with fewer than 20 items marks the layout as fully loaded, which
 * stops further load-more requests.
 */
package com.gz.lian.ui.market;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseFragment;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.mode.CircleSaleItem;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.RefreshLayout;
import com.gz.router.Router;
import com.gz.volley.ResponListener;
import com.gz.volley.response.ListResponse;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class CircleItemFragment extends BaseFragment {
    private ListView listView;

    private Adapter mAdapter;
    private RefreshLayout refreshLayout;

    private TextView tv_none_text;

    private int type = 0;
    //列表加载第一页
    private int page = 1;
    //列表保存栏目列表
    private List<CircleSaleItem> mList = new ArrayList<>();

    @Override
    protected void findViews() {
        refreshLayout = getViewById(R.id.refreshLayout);
        listView = getViewById(R.id.listView);
        View view = getActivity().getLayoutInflater().inflate(R.layout.header_none, null);
        // The header is added here, before bindData sets the adapter, because older Android
        // versions reject addHeaderView after setAdapter.
        listView.addHeaderView(view);
        tv_none_text = getViewById(R.id.tv_none_text);
    }

    @Override
    protected void bindData() {
        tv_none_text.setText("当前没有上架的内容");
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);
        // Starts the first load through the refresh listener's onRefresh, so the list is filled
        // without a user pull.
        refreshLayout.startRefresh();
    }

    @Override
    protected void bindListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting page makes the response handler clear mList instead of appending to
                // it.
                page = 1;
                listCircles();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Load-more reuses the current page value, which the last successful response
                // already advanced.
                listCircles();
            }
        });
    }


    private void listCircles() {
        Api.listCircleSale(new ResponListener<ListResponse<CircleSaleItem>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both finish calls run because the same request serves refresh and load-more, so
                // whichever indicator is active stops.
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                connectError();
            }

            @Override
            public void onResponse(ListResponse<CircleSaleItem> response) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                if (response.isResult()) {
                    // page is read when the response arrives, and page 1 means the result replaces
                    // the list.
                    if (page == 1) {
                        mList.clear();
                    }

                    // For example, a page of 12 items sets load-all, so no further page is
                    // requested after it.
                    if (response.getData().getList().size() < 20) {
                        refreshLayout.setLoadAll(true);
                    }
                    // page advances only on a successful result, so a failed load-more retries the
                    // same page.
                    page++;
                    mList.addAll(response.getData().getList());
                    mAdapter.notifyDataSetChanged();
                    // The ll_none view shows only when the merged list is empty.
                    getViewById(R.id.ll_none).setVisibility(mList.size() > 0 ? View.GONE : View.VISIBLE);
                } else {
                    // When the result is false, mList and page stay unchanged and only the server
                    // message is shown.
                    toast(response.getErrmsg());
                }
            }
        }, page);
    }


    @Override
    protected int getContentView() {
        return R.layout.fragment_market_item;
    }


    private class Adapter extends CommonAdapter {

        public Adapter() {
            super();

        }

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and bindData then looks up its children by id.
            return getActivity().getLayoutInflater().inflate(R.layout.item_home_circle, null);
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(int position, View view) {
            ImageView ivBg = (ImageView) view.findViewById(R.id.iv_bg);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            TextView tvDomain = (TextView) view.findViewById(R.id.tv_domain);
            ImageView ivFufei = (ImageView) view.findViewById(R.id.iv_fufei);
            TextView tvDesc = (TextView) view.findViewById(R.id.tv_desc);
            ImageView ivNews = (ImageView) view.findViewById(R.id.iv_news);
            TextView tvSale = (TextView) view.findViewById(R.id.tv_sale);

            // A null or empty bgimg falls back to the local background drawable.
            if (TextUtils.isEmpty(mList.get(position).bgimg)) {
                ivBg.setImageResource(R.drawable.wabao_renwuzhongxin_backgroud);
            } else {
                // The placeholder shows while the image loads, and dontAnimate skips the fade when
                // it arrives.
                Glide.with(getActivity()).load(mList.get(position).bgimg).placeholder(R.drawable.default_image).dontAnimate().into(ivBg);
            }
            tvName.setText(mList.get(position).name);
            tvDomain.setText(mList.get(position).domain);
            tvDesc.setText(mList.get(position).desc);
            // Any nonzero charge_type shows the iv_fufei icon.
            ivFufei.setVisibility(mList.get(position).charge_type == 0 ? View.GONE : View.VISIBLE);
            // The iv_news icon shows only when has_update is exactly 1.
            ivNews.setVisibility(mList.get(position).has_update == 1 ? View.VISIBLE : View.GONE);
            tvSale.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured by the listener, so mList is read at click time.
                    Router.with(getActivity()).toCircleDetailActivity(mList.get(position).id).requestCode(101).start();
                }
            });
            tvSale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Two separate checks route by sale_type, and a value other than 0 or 1 makes
                    // the click do nothing.
                    if (mList.get(position).sale_type == 0) {
                        //一口价
                        Router.with(getActivity()).toFixedPriceDetailActivity(mList.get(position).sale_id).start();
                    }
                    if (mList.get(position).sale_type == 1) {
                        //拍卖
                        Router.with(getActivity()).toAuctionDetailActivity(mList.get(position).sale_id).start();
                    }
                }
            });
        }
    }
}
