/*
 * Lists one tab of the user's buy delegations, using the type from the arguments as the filter for
 * Api.listMyDelegate. newInstance stores the type in the arguments and onCreate reads it back.
 * bindData attaches the adapter and starts a refresh, and both pull-to-refresh and load-more call
 * listTrade. listTrade replaces the whole list with a single response and then marks everything as
 * loaded. Tapping a row opens the detail screen, and any activity result reloads the list. The
 * inner adapter fills each row with a logo, the time, the category and the bought counts, with the
 * bought count highlighted.
 */
package com.gz.lian.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.gz.lian.db.impl.CategoryImpl;
import com.gz.lian.mode.Delegate;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.RefreshLayout;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.volley.ResponListener;
import com.gz.volley.response.ListResponse;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MyDelegateListFragment extends BaseFragment {
    private RefreshLayout refreshLayout;
    private ListView listView;
    private TextView tv_none_text;
    private List<Delegate> mList = new ArrayList<>();

    private Adapter mAdapter;
    /**
     * Holds 0, 1 or 2 as passed by the host activity; 1 also switches rows to show only the bought
     * count.
     */
    private int type = 0;

    public static MyDelegateListFragment newInstance(int type){
        MyDelegateListFragment fragment = new MyDelegateListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was made through newInstance; a fragment built directly would have
        // no arguments here.
        type = getArguments().getInt("type");
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_trade_list;
    }

    @Override
    protected void findViews() {
        refreshLayout = getViewById(R.id.refreshLayout);
        listView = getViewById(R.id.listView);
        tv_none_text = getViewById(R.id.tv_none_text);
        tv_none_text.setText("当前状态暂无记录");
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
                listTrade();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                listTrade();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mList directly; the detail screen is started with request
                // code 101.
                Router.with(getActivity()).toDelegateDetailActivity(mList.get(position).id).requestCode(101).start();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive before bindData has created the adapter are ignored, since listTrade
        // needs the adapter and refresh layout.
        if (mAdapter != null){
            listTrade();
        }
    }

    private void listTrade(){
        Api.listMyDelegate(new ResponListener<ListResponse<Delegate>>(){
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both finish calls are made because either a refresh or a load-more may have
                // started the request.
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                // connection errors carry no network response
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    // On error the list and the empty view are left unchanged.
                    System.out.println(new String(error.networkResponse.data));
                }

            }

            @Override
            public void onResponse(ListResponse<Delegate> response) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                if (response.isResult()){
                    // The response replaces the list rather than adding to it.
                    mList.clear();
                    mList.addAll(response.getData().getList());
                    // The list is marked fully loaded after every success, so one response is
                    // treated as the whole result.
                    refreshLayout.setLoadAll(true);
                    mAdapter.notifyDataSetChanged();
                }else{
                    toast(response.getErrmsg());
                }
                // The empty view is updated after a failure as well, based on the list as it was
                // before.
                getViewById(R.id.ll_none).setVisibility(mList.size() > 0 ? View.GONE : View.VISIBLE);
            }
        }, type);
    }

    private class Adapter extends CommonAdapter {

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            return getActivity().getLayoutInflater().inflate(R.layout.item_delegate, null);
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(int position, View convertView) {
            TextView tvTotal = getViewById(convertView, R.id.tv_total);
            TextView tvCategory = getViewById(convertView, R.id.tv_category);
            TextView tvTime = getViewById(convertView, R.id.tv_time);
            TextView tvDetail = getViewById(convertView, R.id.tv_detail);
            ImageView ivLogo = getViewById(convertView, R.id.iv_logo);
            // The default image shows until Glide finishes loading the logo.
            ivLogo.setImageResource(R.drawable.default_image);
            Glide.with(getActivity())
                    .load(mList.get(position).logo)
                    .placeholder(R.drawable.default_image)
                    .dontAnimate()
                    .into(ivLogo);
            tvTime.setText("委托时间："+ Utils.timeFormat(mList.get(position).create_time));
            // A category of -2 is shown as "unlimited"; any other value is looked up as a category
            // id.
            if (mList.get(position).type == -2){
                tvCategory.setText("买入分类：不限");
            }else{
                tvCategory.setText("买入分类："+ CategoryImpl.getNameByCid(mList.get(position).type));
            }

            int normalColor = getResources().getColor(R.color.color_text_red);

            // The completed tab shows only the bought count, and the other tabs show
            // bought/volume.
            if (type == 1){
                tvTotal.setText("买入数量: "+ mList.get(position).bought);
                // Highlights the trailing number. Example: bought 5 gives "买入数量: 5" (length 7), so
                // the range 6..7 covers "5".
                tvTotal.setText(Utils.highLightText(tvTotal.getText().toString(),
                        tvTotal.getText().toString().length() - String.valueOf(mList.get(position).bought).length(),
                        tvTotal.getText().toString().length(),normalColor));
            }else {
                tvTotal.setText("买入数量: " + mList.get(position).bought + "/" + mList.get(position).volume);
                // Highlights only the bought part. Example: bought 3 and volume 10 give "买入数量:
                // 3/10" (length 10), so start = 10-2-1-1 = 6 and end = 10-2-1 = 7, which covers
                // "3".
                int startIndex = tvTotal.getText().toString().length() - String.valueOf(mList.get(position).volume).length()-String.valueOf(mList.get(position).bought).length()-1;
                int endIndex = tvTotal.getText().toString().length() - String.valueOf(mList.get(position).volume).length()-1;
                tvTotal.setText(Utils.highLightText(tvTotal.getText().toString(), startIndex ,endIndex,normalColor));
            }

        }


    }

}
