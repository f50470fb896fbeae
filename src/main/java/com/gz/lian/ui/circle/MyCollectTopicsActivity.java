/*
 * Pages through the user's collected topics with Api.listMyCollect and shows each one with its
 * images, content and a line giving card name, zone and collect time. The fields page, mList and
 * mShowAll are shared by the request callback and the adapter. bindData resets a stored counter,
 * sets up the adapter and loads the first page. Pull-to-refresh reloads from page 1, load-more
 * requests the current page, and each successful response appends to mList and advances page.
 * Content longer than five lines is collapsed behind a show-all link, and mShowAll remembers by
 * topic id which rows were expanded.
 */
package com.gz.lian.ui.circle;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.adapter.CircleImageAdapter;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.mode.TopicCollect;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.RefreshLayout;
import com.gz.lian.utils.LocalDataUtil;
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
 * 我的收藏主题
 */
@RouterAct
public class MyCollectTopicsActivity extends BaseActivity {

    private RefreshLayout refreshLayout;
    private ListView listView;
    private Adapter mAdapter;

    /**
     * Number of the next page to request. It starts at 1, is set back to 1 by refresh and goes up
     * by one after each successful response.
     */
    private int page = 1;
    private List<TopicCollect> mList = new ArrayList<>();
    /**
     * Ids of topics expanded with show-all. Every bind checks this list, so an expanded row stays
     * expanded when it is redrawn.
     */
    private List<String> mShowAll = new ArrayList<>();

    @Override
    protected void findViews() {
        initTitleBar("我的收藏", true);
        refreshLayout = getViewById(R.id.refreshLayout);
        listView = getViewById(R.id.listView);
    }

    @Override
    protected void bindData() {
        // Stores 0 under the local key "collect_total" each time data is bound, before the first
        // request is sent.
        LocalDataUtil.saveData(getApplicationContext(),"collect_total", 0);
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);
        listTopics();
    }

    @Override
    protected void bindListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mList directly because the adapter's count is mList.size().
                Router.with(MyCollectTopicsActivity.this).toTopicDetailActivity(mList.get(position).id, false).start();
            }
        });
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting to 1 makes the response handler clear mList before it adds the fresh
                // first page.
                page = 1;
                listTopics();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // No reset here, because page already points at the first page not yet loaded.
                listTopics();
            }
        });
    }

    /**
     * 获取列表
     */
    private void listTopics() {
        Api.listMyCollect(new ResponListener<ListResponse<TopicCollect>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both finish calls run on every outcome, so whichever indicator (refresh or
                // load-more) is active stops.
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                connectError();
            }

            @Override
            public void onResponse(ListResponse<TopicCollect> response) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                if (response.isResult()) {
                    if (page == 1) {
                        mList.clear();
                    }
                    mList.addAll(response.getData().getList());
                    // page advances only on success, so a failed load-more asks for the same page
                    // again.
                    page++;
                    mAdapter.notifyDataSetChanged();
                    // A page with fewer than 20 items is treated as the last one. For example, 20
                    // items and then 7 leaves page at 3 and turns load-more off.
                    if (response.getData().getList().size() < 20) {
                        refreshLayout.setLoadAll(true);
                    }
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, page);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_my_collect_circles;
    }

    private class Adapter extends CommonAdapter {

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and does not reuse convertView.
            return getLayoutInflater().inflate(R.layout.item_collect_topic, null);
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(final int position, View view) {
            TextView tvTime = getViewById(view, R.id.tv_time);
            final TextView tv_showall = getViewById(view, R.id.tv_showall);
            final TextView tv_content = getViewById(view, R.id.tv_content);
            GridView gvImages = getViewById(view, R.id.gv_images);

            if (mList.get(position).images != null && mList.get(position).images.size() > 0) {
                gvImages.setAdapter(new CircleImageAdapter(MyCollectTopicsActivity.this, mList.get(position).images));
                gvImages.setVisibility(View.VISIBLE);
            } else {
                gvImages.setVisibility(View.GONE);
            }

            // Lifts any earlier five-line cap before the text is set, so the posted check sees the
            // text's full line count.
            tv_content.setMaxLines(100);
            tv_content.setText(mList.get(position).content);

            tvTime.setText(String.format("%s · %s  %s", mList.get(position).cardname,
                    mList.get(position).zone_name,
                    Utils.topicTimeFormat(mList.get(position).collect_time)));
            // Posted so the check runs after layout, when getLineCount reflects the real width of
            // the view.
            tv_content.post(new Runnable() {
                @Override
                public void run() {
                    // Rows the user already expanded keep their full text and are not collapsed
                    // again.
                    if (mShowAll.contains(mList.get(position).id)) {
                        return;
                    }
                    if (tv_content.getLineCount() > 5) {
                        tv_content.setMaxLines(5);
                        tv_showall.setVisibility(View.VISIBLE);
                    } else {
                        tv_showall.setVisibility(View.GONE);
                    }
                }
            });
            tv_showall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recording the id makes later binds of this row skip the collapse.
                    mShowAll.add(mList.get(position).id);
                    tv_content.setMaxLines(100);
                    tv_showall.setVisibility(View.GONE);
                }
            });
            // Tapping the content or the time line opens the same topic detail as tapping the row.
            tv_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.with(MyCollectTopicsActivity.this).toTopicDetailActivity(mList.get(position).id, false).start();
                }
            });

            tvTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.with(MyCollectTopicsActivity.this).toTopicDetailActivity(mList.get(position).id, false).start();
                }
            });
        }
    }
}
