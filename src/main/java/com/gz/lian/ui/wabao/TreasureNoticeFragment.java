/*
 * Shows one kind of treasure notice as a paged, pull-to-refresh list; the notice kind comes from
 * the fragment's arguments and is sent with each request. A refresh resets page to 1 and a
 * load-more reuses the current page. Both go through getTresureNoticeList, whose success callback
 * replaces the list on page 1 and otherwise appends, then advances page. mList is shared between
 * the response handler and the inner Adapter, which reads its size and rows directly.
 */
package com.gz.lian.ui.wabao;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gz.lian.BaseFragment;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.mode.TreasureNoticeList;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.RefreshLayout;
import com.gz.volley.ResponListener;
import com.gz.volley.response.ListResponse;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class TreasureNoticeFragment extends BaseFragment {

    /**
     * Read from the arguments in onCreate and passed unchanged as the request's type parameter.
     */
    private int type;
    // 获奖公告=0 活动公告=1
    private ListView mListView;
    private RefreshLayout mRefreshLayout;
    private Adapter mAdapter;
    private List<TreasureNoticeList> mList = new ArrayList<TreasureNoticeList>();
    /**
     * Next page to request; it starts at 1 and advances only after a successful response.
     */
    private int page = 1;
    private LinearLayout ll_list_none;

    /**
     * Instances must be created here, since onCreate reads "type" from getArguments() without a
     * null check.
     */
    public static TreasureNoticeFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        TreasureNoticeFragment treasureNoticeFragment = new TreasureNoticeFragment();
        treasureNoticeFragment.setArguments(bundle);
        return treasureNoticeFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt("type");
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_treasure_notice;
    }

    @Override
    protected void findViews() {
        mListView = getViewById(R.id.listView);
        mRefreshLayout = getViewById(R.id.refreshLayout);
        ll_list_none = getViewById(R.id.ll_list_none);
        // Disabling the ListView keeps rows from taking taps, since no click handling is attached.
        mListView.setEnabled(false);
    }

    @Override
    protected void bindData() {
        mAdapter = new Adapter();
        mListView.setAdapter(mAdapter);
        // Starting the refresh is meant to make onRefresh issue the first request for page 1.
        mRefreshLayout.startRefresh();
    }

    @Override
    protected void bindListener() {
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh starts again from page 1 (load-more advances page).
                page = 1;
                getTresureNoticeList();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Load-more keeps page as left by the last successful response, so it fetches the
                // next page.
                super.onLoadMore(refreshLayout);
                getTresureNoticeList();
            }
        });
    }

    /**
     * Each row is a freshly inflated item_notice_list view whose tv_content shows the matching
     * mList entry's content.
     */
    private class Adapter extends CommonAdapter {

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            return LayoutInflater.from(getActivity()).inflate(R.layout.item_notice_list, null);
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(int position, View convertView) {
            TextView content = getViewById(convertView, R.id.tv_content);
            content.setText(mList.get(position).content);
        }
    }

    /**
     * On an error or an unsuccessful result page is not advanced, so the next attempt asks for the
     * same page again.
     */
    private void getTresureNoticeList() {
        Api.treasureNoticeList(new ResponListener<ListResponse<TreasureNoticeList>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both indicators are stopped because this one callback serves refresh and
                // load-more alike.
                mRefreshLayout.finishRefreshing();
                mRefreshLayout.finishLoadmore();
                connectError();
            }

            @Override
            public void onResponse(ListResponse<TreasureNoticeList> response) {
                mRefreshLayout.finishLoadmore();
                mRefreshLayout.finishRefreshing();
                if (response.isResult()) {
                    if (page == 1) {
                        mList.clear();
                    }
                    if (response.getData().getList() != null) {
                        mList.addAll(response.getData().getList());
                    }

                    // A page of fewer than 20 items marks the end. For example, page 1 returns 20
                    // items and page becomes 2; page 2 then returns 7, giving 27 rows,
                    // setLoadAll(true), and page 3.
                    if (response.getData().getList() == null || response.getData().getList().size() < 20) {
                        mRefreshLayout.setLoadAll(true);
                    }
                    mAdapter.notifyDataSetChanged();
                    page++;
                    // The empty-state layout is shown only while mList holds no items.
                    ll_list_none.setVisibility(mList.size() > 0 ? View.GONE : View.VISIBLE);
                }
            }
        }, type, page);
    }
}
