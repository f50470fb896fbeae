/*
 * Shows a paged list of circles for a keyword and search type passed in through the router.
 * bindData attaches the adapter to the shared mList and starts a refresh. The refresh listener
 * resets page to 1 before calling listData, and load-more calls listData with the current page. A
 * successful response clears mList on page 1 or appends otherwise, then advances page. A short
 * page marks the list as fully loaded.
 */
package com.gz.lian.ui.circle;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.mode.BaseCircle;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.RefreshLayout;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.ListResponse;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

@RouterAct
public class SearchCircleMoreActivity extends BaseActivity {

    private RefreshLayout refreshLayout;
    private ListView listView;
    /**
     * Reads mList directly, so changes to mList show after notifyDataSetChanged.
     */
    private Adapter mAdapter;

    /**
     * Single backing list shared by the adapter and the item click handler. It is cleared only
     * when a page-1 response succeeds.
     */
    private List<BaseCircle> mList = new ArrayList<>();

    @RouterValue(key = "keyword")
    private String keyword;
    /**
     * Forwarded to Api.searchMoreCircles. The search screen passes 1 for joined circles and 0 for
     * related ones.
     */
    @RouterValue(key = "search_type")
    private int search_type;

    /**
     * 1-based number of the next page to request. It advances only after a successful response.
     */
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
                // Reset before the request so the matching response clears the old items instead
                // of appending to them.
                page = 1;
                listData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Uses the page already advanced by the previous success. For example, after
                // loading page 1, this requests page 2.
                listData();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Router.with(SearchCircleMoreActivity.this)
                        .toCircleDetailActivity(mList.get(position).id)
                        .start();
            }
        });
    }

    private void listData() {
        Api.searchMoreCircles(new ResponListener<ListResponse<BaseCircle>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both indicators are stopped because the same callback serves refresh and
                // load-more. page is unchanged, so the next attempt requests the same page again.
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }

            @Override
            public void onResponse(ListResponse<BaseCircle> response) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                if (response.isResult()) {
                    // Trace: a refresh loads 20 items with page=1, clears mList, adds 20, and sets
                    // page to 2. The next load-more appends page 2 and sets page to 3.
                    if (page == 1) {
                        mList.clear();
                    }
                    mList.addAll(response.getData().getList());
                    mAdapter.notifyDataSetChanged();
                    // next load-more request fetches the following page
                    page++;
                    // 20 is treated as a full page. A page of, say, 12 items means no more data,
                    // so load-more is turned off.
                    if (response.getData().getList().size() < 20) {
                        refreshLayout.setLoadAll(true);
                    }
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, keyword, search_type, page);
    }

    private class Adapter extends CommonAdapter {

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            return getLayoutInflater().inflate(R.layout.item_search_circle, null);
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(int position, View view) {
            ImageView ivLogo = getViewById(view, R.id.iv_logo);
            TextView tvName = getViewById(view, R.id.tv_name);
            TextView tvDomain = getViewById(view, R.id.tv_domain);

            Glide.with(SearchCircleMoreActivity.this).load(mList.get(position).logo).placeholder(R.drawable.default_image).dontAnimate().into(ivLogo);

            // Highlights the fixed keyword from the router, not live input, because this screen
            // has no search box.
            tvName.setText(Utils.highLightText(mList.get(position).name, keyword, getResources().getColor(R.color.color_text_red)));
            tvDomain.setText(mList.get(position).domain);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_search_circle_more;
    }
}
