/*
 * Result screen with a fixed header view above a paged list of recommended domains, plus buttons
 * to open domain management or leave through an exit broadcast. listRecommondDomains fetches the
 * current page, appends it to mList and advances page. The refresh layout's load-more triggers the
 * next page until a short page marks everything loaded. Pull-to-refresh is disabled, so load-more
 * is the only gesture that fetches again.
 */
package com.gz.lian.ui.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.mode.DomainBase;
import com.gz.lian.network.Api;
import com.gz.lian.ui.MainActivity;
import com.gz.lian.ui.widget.RefreshLayout;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.volley.ResponListener;
import com.gz.volley.response.ListResponse;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

@RouterAct
public class OnSaleSuccessActivity extends BaseActivity {

    private ListView listView;
    private Adapter mAdapter;
    private List<DomainBase> mList = new ArrayList<>();
    private ImageView iv_close;
    /**
     * Next page number to request. It starts at 1 and advances only after a successful response.
     */
    private int page = 1;
    private  RefreshLayout refreshLayout;

    @Override
    protected int getContentView() {
        return R.layout.activity_onsale_success;
    }

    @Override
    protected void findViews() {
        iv_close = getViewById(R.id.iv_back);
        iv_close.setImageResource(R.drawable.ic_page_close);
        listView = getViewById(R.id.listView);
        refreshLayout = getViewById(R.id.refreshLayout);
        View headerView = getLayoutInflater().inflate(R.layout.header_onsale_success,null);
        // The header is added before the adapter is set, which older ListView versions require.
        listView.addHeaderView(headerView);
        refreshLayout.setEnableRefresh(false);
    }

    @Override
    protected void bindData() {
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);

        listRecommondDomains();
    }

    @Override
    protected void bindListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting to 1 makes the next response replace the list instead of appending to
                // it.
                page = 1;
                listRecommondDomains();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Uses the current page, which already points past the last page loaded.
                listRecommondDomains();
            }
        });
        findViewById(R.id.tv_log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(OnSaleSuccessActivity.this).toDomainManagerActivity().start();
            }
        });
        findViewById(R.id.tv_gohome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home and close buttons send the same broadcast, keyed by MainActivity's
                // class name.
                sendExitBroadcast(MainActivity.class.getName());
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendExitBroadcast(MainActivity.class.getName());
            }
        });
    }

    private void listRecommondDomains() {
        Api.listRecommondDomains(new ResponListener<ListResponse<DomainBase>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both finish calls run whichever action started the request, so the layout's
                // indicators stop either way. page is unchanged, so a retry asks for the same
                // page.
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                connectError();
            }

            @Override
            public void onResponse(ListResponse<DomainBase> response) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                if (response.isResult()) {
                    if(page ==1){
                        mList.clear();
                    }
                    // Example: the first page returns 20 items and page becomes 2. A load-more
                    // that returns 12 appends them to make 32, sets page to 3 and marks everything
                    // loaded.
                    mList.addAll(response.getData().getList());
                    page++;
                    mAdapter.notifyDataSetChanged();
                    // Fewer than a full page of 20 means nothing more to load
                    if (response.getData().getList().size() < 20) {
                        refreshLayout.setLoadAll(true);
                    }
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, page);
    }

    private class Adapter extends CommonAdapter {
        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            return getLayoutInflater().inflate(R.layout.item_homepage, null);
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(final int position, View view) {
            ImageView iv_logo = getViewById(view, R.id.iv_logo);
            TextView tv_domain = getViewById(view, R.id.tv_domain);
            TextView tv_desc = getViewById(view, R.id.tv_desc);
            ImageView iv_site = getViewById(view, R.id.iv_site);
            TextView tv_onsale = getViewById(view, R.id.tv_onsale);

            Glide.with(OnSaleSuccessActivity.this)
                    .load(mList.get(position).logo)
                    .placeholder(R.drawable.default_image)
                    .dontAnimate()
                    .into(iv_logo);
            tv_domain.setText(mList.get(position).domain);
            tv_desc.setText(mList.get(position).desc);
            // onSale and site act as flags: only the value 1 shows the badge, and any other value
            // hides it.
            tv_onsale.setVisibility(mList.get(position).onSale == 1 ? View.VISIBLE : View.GONE);
            iv_site.setVisibility(mList.get(position).site == 1 ? View.VISIBLE : View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail screen for the tapped domain's id and closes this screen.
                    Router.with(OnSaleSuccessActivity.this).toRecommendDetailActivity(mList.get(position).id).start();
                    finish();
                }
            });
        }
    }
}
