/*
 * Shows paged search results for circles matching a keyword, with pull-to-refresh and load-more.
 * The host calls search to store the keyword and start a refresh. listData then sends keyword, the
 * constant 2 and the current page to searchMoreCircles. A response on page 1 replaces mList, and a
 * later one appends to it. The inner Adapter reads mList directly, and each row opens that
 * circle's detail page.
 */
package com.gz.lian.ui.market;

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
import com.gz.lian.mode.BaseCircle;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.RefreshLayout;
import com.gz.router.Router;
import com.gz.volley.ResponListener;
import com.gz.volley.response.ListResponse;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class CircleSearchResultFragment extends BaseFragment {
    private List<BaseCircle> mList = new ArrayList<>();
    private ListView listView;

    private Adapter mAdapter;
    private RefreshLayout refreshLayout;

    private String keyword;

    private int page = 1;

    @Override
    protected void findViews() {
        initTitleBar("查看更多", true);
        refreshLayout = getViewById(R.id.refreshLayout);
        listView = getViewById(R.id.listView);
    }

    @Override
    protected void bindData() {
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);
        refreshLayout.startRefresh();
    }

    @Override
    protected void bindListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                listData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                listData();
            }
        });
        // No header view is added here, so the click position indexes mList directly.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Router.with(getActivity()).toCircleDetailActivity(mList.get(position).id).start();
            }
        });
    }


    /**
     * search can run before findViews. In that case only the keyword is stored, and the first load
     * started in bindData uses it.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        // refreshLayout is null until findViews has run.
        if (refreshLayout != null) {
            refreshLayout.startRefresh();
        }
    }

    private void listData() {
        // The same request serves refresh and load-more, and the page value decides whether the
        // result replaces or extends the list.
        Api.searchMoreCircles(new ResponListener<ListResponse<BaseCircle>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both indicators are stopped because either a refresh or a load-more may have
                // started this request.
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                connectError();
            }

            @Override
            public void onResponse(ListResponse<BaseCircle> response) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                if (response.isResult()) {
                    // A page of 1 here means a refresh or a new search, so earlier results are
                    // dropped.
                    if (page == 1) {
                        mList.clear();
                    }

                    mList.addAll(response.getData().getList());
                    // bindData normally creates the adapter already, and this branch creates one
                    // if it is still missing.
                    if (mAdapter == null) {
                        mAdapter = new Adapter();
                        listView.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                    // For example, a page of 7 results sets load-all, so no further page is
                    // requested.
                    if (response.getData().getList().size() < 20) {
                        refreshLayout.setLoadAll(true);
                    }
                    // page advances only after a successful result, so a failed load-more asks for
                    // the same page again.
                    page++;

                    // The ll_none view shows only when the search produced no results at all.
                    getViewById(R.id.ll_none).setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);


                } else {
                    // When the result is false, the list and page stay unchanged and only the
                    // server message is shown.
                    toast(response.getErrmsg());
                }
            }
        }, keyword, 2, page);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_search_circle;
    }

    private class Adapter extends CommonAdapter {

        public Adapter() {
            super();
        }

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, using the same row layout as the market list.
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

            // A null or empty bgimg falls back to the local background drawable.
            if (TextUtils.isEmpty(mList.get(position).bgimg)) {
                ivBg.setImageResource(R.drawable.wabao_renwuzhongxin_backgroud);
            } else {
                Glide.with(getActivity()).load(mList.get(position).bgimg).placeholder(R.drawable.default_image).dontAnimate().into(ivBg);
            }
            tvName.setText(mList.get(position).name);
            tvDomain.setText(mList.get(position).domain);
            tvDesc.setText(mList.get(position).desc);
            // Any nonzero charge_type shows the iv_fufei icon.
            ivFufei.setVisibility(mList.get(position).charge_type == 0 ? View.GONE : View.VISIBLE);
            // The click listener reads mList at click time through the captured position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.with(getActivity()).toCircleDetailActivity(mList.get(position).id).start();
                }
            });

        }
    }

}
