/*
 * Searches the topics of one circle by keyword and shows a short result list with a "more" link.
 * The circle id comes from the router, scopes the Api.searchTopics call, and is forwarded to
 * SearchTopicMoreActivity together with the trimmed keyword. search() skips blank input and calls
 * the API with 1 and 3 after the keyword. On success it replaces mList, refreshes the single
 * adapter created in bindData, and updates the section, empty-state and more-link visibility.
 * Tapping a row opens that topic's detail screen.
 */
package com.gz.lian.ui.circle;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.mode.TopicItem;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.TotalListResponse;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;

import java.util.ArrayList;
import java.util.List;

@RouterAct
public class SearchTopicActivity extends BaseActivity {

    private ListView lv_join;
    private View ll_none;
    private TextView tv_more_join;

    private EditText et_search;
    private View ll_join;

    /**
     * Replaced by reference on each successful search rather than cleared and refilled. The
     * adapter and click handler read this field on every call, so they see the new list.
     */
    private List<TopicItem> mList = new ArrayList<>();
    private Adapter mAdapter;

    /**
     * Circle that scopes the search. It is also passed to the more screen.
     */
    @RouterValue(key = "circleID")
    private String id;

    @Override
    protected void findViews() {
        lv_join = getViewById(R.id.lv_join);
        ll_none = getViewById(R.id.ll_none);
        et_search = getViewById(R.id.et_search);
        ll_join = getViewById(R.id.ll_join);
        tv_more_join = getViewById(R.id.tv_more_join);
    }

    @Override
    protected void bindData() {
        // One adapter for the activity's lifetime. Each search only swaps mList and notifies this
        // adapter.
        mAdapter = new Adapter();
        lv_join.setAdapter(mAdapter);
    }

    @Override
    protected void bindListener() {

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                    search();
                }
                return false;
            }
        });

        tv_more_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(SearchTopicActivity.this)
                        .toSearchTopicMoreActivity(et_search.getText().toString().trim(),id)
                        .start();
            }
        });

        lv_join.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id parameter here shadows the circle id field. The topic id comes from mList
                // at the clicked position, and false is passed as the second argument.
                Router.with(SearchTopicActivity.this)
                        .toTopicDetailActivity(mList.get(position).id, false)
                        .start();
            }
        });
    }

    private void search() {
        // Blank or whitespace-only input returns without a request or a progress dialog.
        if (et_search.getText().toString().trim().length() == 0) {
            return;
        }

        showProgressDialog("正在搜索...");
        Api.searchTopics(new ResponListener<TotalListResponse<TopicItem>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(TotalListResponse<TopicItem> response) {
                dimissProgressDialog();
                if (response.isResult()) {
                    // Must be assigned before notifyDataSetChanged, because getDataCount and
                    // bindData read mList.
                    mList = response.getData().getList();
                    mAdapter.notifyDataSetChanged();
                    // The section is shown even with zero results. ll_none then appears alongside
                    // it to signal the empty result.
                    ll_join.setVisibility(View.VISIBLE);
                    ll_none.setVisibility(response.getData().getList().size() == 0 ? View.VISIBLE : View.GONE);
                    // Strictly greater than 3: a total of 4 shows the link, and a total of 3 hides
                    // it.
                    tv_more_join.setVisibility(response.getData().total > 3 ? View.VISIBLE:View.GONE);
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, id, et_search.getText().toString().trim(), 1, 3);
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
            // Header text is the topic's cardname, two spaces, then create_time formatted as
            // yyyy/MM/dd.
            tvName.setText(mList.get(position).cardname + "  " + Utils.timeFormat(mList.get(position).create_time, "yyyy/MM/dd"));

            // Highlights the live search-box text within the topic content, in red.
            tvContent.setText(Utils.highLightText(mList.get(position).content, et_search.getText().toString().trim(), getResources().getColor(R.color.color_text_red)));
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_search_topic;
    }
}
