/*
 * Searches circles by keyword and shows two sections: circles the user has joined and related
 * circles. A search, editor action, or submit key runs search(), which skips blank input and
 * counts the search in the application's searchTotal. It then calls Api.searchCircles. A
 * successful response is kept in mResponse, each non-empty list gets a fresh Adapter, and the item
 * click handlers look up circles in that same response by position. The "more" links open
 * SearchCircleMoreActivity with the trimmed keyword and a search type: 1 for joined, 0 for
 * related.
 */
package com.gz.lian.ui.circle;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseActivity;
import com.gz.lian.LApplication;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.mode.BaseCircle;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.SearchCircleResp;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.volley.ResponListener;
import com.gz.volley.response.Response;

import java.util.List;

@RouterAct
public class SearchCircleActivity extends BaseActivity {

    private ListView lv_join;
    private ListView lv_related;
    private View ll_none;
    private TextView tv_more_join;
    private TextView tv_more_related;

    private EditText et_search;
    private View ll_join;
    private View ll_related;

    /**
     * Last successful search result. Item clicks index its joined_zone and relevant_zone lists by
     * position, so it must be the same response the adapters were built from. It is replaced only
     * when a search succeeds.
     */
    private SearchCircleResp mResponse;

    @Override
    protected void findViews() {
        lv_join = getViewById(R.id.lv_join);
        lv_related = getViewById(R.id.lv_related);
        ll_none = getViewById(R.id.ll_none);
        et_search = getViewById(R.id.et_search);
        ll_join = getViewById(R.id.ll_join);
        ll_related = getViewById(R.id.ll_related);
        tv_more_join = getViewById(R.id.tv_more_join);
        tv_more_related = getViewById(R.id.tv_more_related);
    }

    @Override
    protected void bindData() {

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
                // Any of the three editor actions starts a search. Returning false leaves the
                // event unconsumed, so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                    search();
                }
                return false;
            }
        });

        tv_more_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search type 1 asks the more screen for joined circles. The related link below
                // passes 0.
                Router.with(SearchCircleActivity.this)
                        .toSearchCircleMoreActivity(et_search.getText().toString().trim(), 1)
                        .start();
            }
        });

        tv_more_related.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(SearchCircleActivity.this)
                        .toSearchCircleMoreActivity(et_search.getText().toString().trim(), 0)
                        .start();
            }
        });

        lv_join.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps directly into joined_zone because lv_join's adapter was built
                // from that list of mResponse.
                Router.with(SearchCircleActivity.this)
                        .toCircleDetailActivity(mResponse.joined_zone.get(position).id)
                        .start();
            }
        });

        lv_related.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Router.with(SearchCircleActivity.this)
                        .toCircleDetailActivity(mResponse.relevant_zone.get(position).id)
                        .start();
            }
        });

    }

    private void search() {
        // Empty or whitespace-only input returns before the searchTotal counter is incremented and
        // before any request is made.
        if (et_search.getText().toString().trim().length() == 0) {
            return;
        }

        ((LApplication) getApplication()).searchTotal++;

        showProgressDialog("正在搜索...");
        Api.searchCircles(new ResponListener<Response<SearchCircleResp>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(Response<SearchCircleResp> response) {
                dimissProgressDialog();
                if (response.isResult()) {
                    // Stored before the adapters are set so item clicks resolve against the lists
                    // now on screen.
                    mResponse = response.getData();

                    // An empty list hides its whole section. The old adapter is left on the hidden
                    // list.
                    if (response.getData().joined_zone.size() > 0) {
                        ll_join.setVisibility(View.VISIBLE);
                        lv_join.setAdapter(new Adapter(response.getData().joined_zone));
                    } else {
                        ll_join.setVisibility(View.GONE);
                    }

                    if (response.getData().relevant_zone.size() > 0) {
                        ll_related.setVisibility(View.VISIBLE);
                        lv_related.setAdapter(new Adapter(response.getData().relevant_zone));
                    } else {
                        ll_related.setVisibility(View.GONE);
                    }

                    // The more links use server totals, not list sizes. The joined link shows when
                    // joined_zone_total is at least 3 (3 shows it, 2 hides it). The related link
                    // needs relevant_zone_total of at least 5.
                    tv_more_join.setVisibility(response.getData().joined_zone_total >= 3 ? View.VISIBLE : View.GONE);
                    tv_more_related.setVisibility(response.getData().relevant_zone_total >= 5 ? View.VISIBLE : View.GONE);
                    // The empty state appears only when both lists are empty. If either section
                    // has items, it is hidden.
                    ll_none.setVisibility(response.getData().joined_zone.size() == 0 && response.getData().relevant_zone.size() == 0 ? View.VISIBLE : View.GONE);

                } else {
                    // On failure nothing is reassigned, so the previous results and mResponse stay
                    // visible and in use.
                    toast(response.getErrmsg());
                }
            }
        }, et_search.getText().toString().trim());
    }

    /**
     * Wraps one result list. search() creates a new instance for each list on every successful
     * search.
     */
    private class Adapter extends CommonAdapter {

        private List<BaseCircle> list;

        public Adapter(List<BaseCircle> list) {
            this.list = list;
        }

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and does not reuse convertView.
            return getLayoutInflater().inflate(R.layout.item_search_circle, null);
        }

        @Override
        public int getDataCount() {
            return list.size();
        }

        @Override
        public void bindData(int position, View view) {
            ImageView ivLogo = getViewById(view, R.id.iv_logo);
            TextView tvName = getViewById(view, R.id.tv_name);
            TextView tvDomain = getViewById(view, R.id.tv_domain);

            // Loads the circle logo with Glide, showing default_image until it arrives. Animation
            // is disabled.
            Glide.with(SearchCircleActivity.this).load(list.get(position).logo).placeholder(R.drawable.default_image).dontAnimate().into(ivLogo);

            // Highlights matches in red using the text currently in the search box, so a redraw
            // after the user edits the query highlights the new text.
            tvName.setText(Utils.highLightText(list.get(position).name, et_search.getText().toString().trim(), getResources().getColor(R.color.color_text_red)));
            tvDomain.setText(list.get(position).domain);
        }
    }


    @Override
    protected int getContentView() {
        return R.layout.activity_search_circle;
    }
}
