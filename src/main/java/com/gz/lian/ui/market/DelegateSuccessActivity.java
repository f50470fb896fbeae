/*
 * Shows a success screen with a header and a paged list of recommended domains loaded from
 * Api.listRecommondDomains. findViews sets up the header and hides the log link. bindData attaches
 * the adapter and requests the first page, and bindListener hooks up load-more and the two exit
 * buttons. The page counter and mList are shared by the request callback and the inner Adapter,
 * which reads mList on every bind. Tapping a row opens that domain's recommend detail and closes
 * this screen.
 */
package com.gz.lian.ui.market;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseActivity;
import com.gz.lian.LApplication;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.mode.DomainBase;
import com.gz.lian.network.Api;
import com.gz.lian.ui.MainActivity;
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

@RouterAct
public class DelegateSuccessActivity extends BaseActivity {
    private ImageView iv_close;

    private ListView listView;
    private Adapter mAdapter;

    private RefreshLayout refreshLayout;

    /**
     * Next page to request. It starts at 1, is reset to 1 by a refresh, and is advanced only after
     * a successful response, so a failed request retries the same page.
     */
    private int page = 1;

    /**
     * Backing data for Adapter. It is replaced when page 1 arrives and appended to for later
     * pages.
     */
    private List<DomainBase> mList = new ArrayList<DomainBase>();

    private TextView tv_msg;
    @Override
    protected void findViews() {
        iv_close = getViewById(R.id.iv_back);
        listView = getViewById(R.id.listView);
        iv_close.setImageResource(R.drawable.ic_page_close);
        refreshLayout = getViewById(R.id.refreshLayout);
        // The header is inflated without a parent and added to the list, so it scrolls with the
        // rows and sits ahead of the first adapter row.
        View view = getLayoutInflater().inflate(R.layout.header_onsale_success,null);
        listView.addHeaderView(view);
        // Pull-to-refresh is switched off, and the layout serves only load-more paging.
        refreshLayout.setEnableRefresh(false);
        // The shared success layout's log link has no role on this screen, so it is hidden.
        findViewById(R.id.tv_log).setVisibility(View.GONE);
        tv_msg = getViewById(R.id.tv_msg);
        // The header text tells the user that the system is picking domains for them.
        tv_msg.setText("系统正在为您挑选域名~");
    }

    @Override
    protected void bindData() {
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);
        // Requests page 1, and the application is asked once to reload the user's asset data when
        // the screen is populated.
        listRecommondDomains();
        ((LApplication) getApplication()).refreshUserAsset();
    }

    @Override
    protected void bindListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting page makes the next successful response clear mList before adding,
                // rather than appending.
                page = 1;
                listRecommondDomains();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                listRecommondDomains();
            }
        });
        findViewById(R.id.tv_gohome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The go-home link and the close icon both send the same exit broadcast naming
                // MainActivity.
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

    /**
     * Requests the current page. Both finish calls run on every outcome because the callback
     * cannot tell whether a refresh or a load-more started it.
     */
    private void listRecommondDomains(){
        Api.listRecommondDomains(new ResponListener<ListResponse<DomainBase>>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                connectError();
            }

            @Override
            public void onResponse(ListResponse<DomainBase> response) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                if (response.isResult()){
                    if (page==1){
                        mList.clear();
                    }
                    mList.addAll(response.getData().getList());
                    page++;
                    mAdapter.notifyDataSetChanged();
                    // Pages hold up to 20 items, so a short page marks the end. For example, page
                    // 1 returns 20 and page becomes 2, then page 2 returns 7, giving 27 rows and
                    // disabling further load-more.
                    if (response.getData().getList().size()<20){
                        refreshLayout.setLoadAll(true);
                    }
                }else {
                    toast(response.getErrmsg());
                }
            }
        },page);
    }
    @Override
    protected int getContentView() {
        return R.layout.activity_onsale_success;
    }

    private class Adapter extends CommonAdapter {
        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row from item_homepage on each call.
            return getLayoutInflater().inflate(R.layout.item_homepage,null);
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(final int position, View convertView) {
            ImageView iv_logo = getViewById(convertView,R.id.iv_logo);
            TextView tv_domain = getViewById(convertView,R.id.tv_domain);
            TextView tv_desc = getViewById(convertView,R.id.tv_desc);
            ImageView iv_site = getViewById(convertView,R.id.iv_site);
            TextView tv_onsale = getViewById(convertView,R.id.tv_onsale);
            Glide.with(DelegateSuccessActivity.this).load(mList.get(position).logo).placeholder(R.drawable.default_image).dontAnimate().into(iv_logo);
            tv_desc.setText(mList.get(position).desc);
            // The sale badge and the site icon show only when their flag equals 1; any other value
            // hides them.
            tv_onsale.setVisibility(mList.get(position).onSale == 1?View.VISIBLE:View.GONE);
            iv_site.setVisibility(mList.get(position).site == 1?View.VISIBLE:View.GONE);
            // highlight the name part in front of the domain suffix
            tv_domain.setText(Utils.highLightText(mList.get(position).domain,0,mList.get(position).domain.length() - "x.example".length(),
                    getResources().getColor(R.color.color_text_blue)));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail for the tapped item's id and finishes this screen, so going
                    // back does not return here.
                    Router.with(DelegateSuccessActivity.this).toRecommendDetailActivity(mList.get(position).id).start();
                    finish();
                }
            });
        }
    }
}
