/*
 * Shows topic search results for one circle and keyword in a list with pull-to-refresh and
 * load-more. Both refresh gestures call listData, which requests the current page, and the
 * response handler fills the shared mList that the adapter draws from. The page counter is the
 * state that links the calls: refresh resets it to 1 so results are replaced, and a successful
 * response advances it so the next load-more fetches the following page. Tapping a row opens that
 * topic's detail screen.
 */
package com.gz.lian.ui.circle;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.mode.TopicItem;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.TotalListResponse;
import com.gz.lian.ui.widget.RefreshLayout;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

@RouterAct
public class SearchTopicMoreActivity extends BaseActivity {

    @RouterValue(key = "circleID")
    private String id;

    @RouterValue(key = "keyword")
    private String keyword;

    private RefreshLayout refreshLayout;
    private ListView listView;

    /**
     * Shared by the adapter, the response handler and the click listener, so a row position
     * indexes straight into it.
     */
    private List<TopicItem> mList = new ArrayList<>();

    /**
     * Number of the next page to request; it starts at 1 and changes only on refresh or after a
     * successful response.
     */
    private int page = 1;

    private Adapter mAdapter;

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

        // Starts the refresh state so the first page is requested through the refresh listener
        // rather than by a direct call.
        refreshLayout.startRefresh();
    }

    @Override
    protected void bindListener() {

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);

                // Resetting to 1 makes the response handler clear the old rows instead of
                // appending to them.
                page = 1;
                listData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);

                // Page is left as is, because the last successful response already advanced it to
                // the following page.
                listData();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Router.with(SearchTopicMoreActivity.this)
                        .toTopicDetailActivity(mList.get(position).id, false)
                        .start();
            }
        });
    }

    private void listData() {
        // Requests with the circle id, the keyword, the current page and a page size of 20.
        Api.searchTopics(new ResponListener<TotalListResponse<TopicItem>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both spinners are stopped because the callback does not know which gesture
                // started the request; page is unchanged, so a retry asks for the same page.
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }

            @Override
            public void onResponse(TotalListResponse<TopicItem> response) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();

                if (response.isResult()) {
                    // Only the first page clears the list, so load-more appends and refresh
                    // replaces.
                    if (page == 1) {
                        mList.clear();
                    }

                    mList.addAll(response.getData().getList());
                    // next load-more request fetches the following page
                    page++;

                    mAdapter.notifyDataSetChanged();

                    // A page shorter than the requested 20 means no more results, e.g. 13 items
                    // sets load-all and stops further load-more.
                    if (response.getData().getList().size() < 20) {
                        refreshLayout.setLoadAll(true);
                    }

                } else {
                    toast(response.getErrmsg());
                }
            }
        }, id, keyword, page, 20);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_search_circle_more;
    }

    private class Adapter extends CommonAdapter {
        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            return getLayoutInflater().inflate(R.layout.item_search_topic, null);
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(int position, View view) {
            TextView tvName = getViewById(view, R.id.tv_name);
            TextView tvContent = getViewById(view, R.id.tv_content);

            // Shows the card name, two spaces, then the creation time formatted as yyyy/MM/dd.
            tvName.setText(mList.get(position).cardname + "  " + Utils.timeFormat(mList.get(position).create_time, "yyyy/MM/dd"));
            // Marks each occurrence of the search keyword in the topic content in the red text
            // colour.
            tvContent.setText(Utils.highLightText(mList.get(position).content, keyword, getResources().getColor(R.color.color_text_red)));
        }
    }
}
