/*
 * Shows the signed-in user's followed domains as a paged list fetched through Api.listFollow,
 * filtered by a type read from the fragment arguments. Type 0 uses the on-sale row layout, where a
 * button opens the sale's detail screen. Any other type uses the off-sale layout, where a button
 * asks to unfollow the domain. The refresh callbacks, the network callbacks and the adapter share
 * the page counter and mList: a successful response advances page and appends to mList, and the
 * adapter reads mList directly.
 */
package com.gz.lian.ui.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseFragment;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.mode.MarketDomain;
import com.gz.lian.network.Api;
import com.gz.lian.ui.user.login.LoginActivity;
import com.gz.lian.ui.widget.RefreshLayout;
import com.gz.lian.ui.widget.dialog.CommonMessageDialog;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;
import com.gz.volley.response.ListResponse;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class FollowListFragment extends BaseFragment {
    private RefreshLayout refreshLayout;
    private ListView listView;
    private View ll_none;
    private TextView tv_none_text;
    private Adapter mAdapter;
    /**
     * Chooses the row layout for the whole list (0 is on-sale, anything else is off-sale) and is
     * sent to Api.listFollow with each request.
     */
    private int type = 0;
    /**
     * Next page number to request. A refresh resets it to 1, and each successful response
     * increments it.
     */
    private int page = 1;
    /**
     * Backing list for the adapter. It is cleared only when a page-1 response succeeds, so a
     * failed refresh keeps the old rows on screen.
     */
    private List<MarketDomain> mList = new ArrayList<>();

    /**
     * Stores type in the fragment arguments so onCreate can read it back, including when the
     * system recreates the fragment.
     */
    public static FollowListFragment newInstance(int type){
        FollowListFragment fragment = new FollowListFragment();
        Bundle bundle =new Bundle();
        bundle.putInt("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the fragment to have been built through newInstance, otherwise getArguments()
        // returns null.
        type =getArguments().getInt("type");
    }

    @Override
    protected void findViews() {
        refreshLayout = getViewById(R.id.refreshLayout);
        listView = getViewById(R.id.listView);
        ll_none = getViewById(R.id.ll_none);
        tv_none_text = getViewById(R.id.tv_none_text);
    }

    @Override
    protected void bindData() {
        tv_none_text.setText("还没有相关域名关注");
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);
        // Starts the first load as a refresh, so the list fills without the user pulling.
        refreshLayout.startRefresh();
    }

    @Override
    protected void bindListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting to page 1 makes the response handler clear the list before appending.
                page = 1;
                listDomains();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // No page change here, because page was already advanced by the previous
                // successful response.
                listDomains();
            }
        });
    }

    /**
     * Requests the current page for the current type. Both callbacks stop the refresh and
     * load-more indicators, because either gesture may have started the request.
     */
    private void listDomains(){
        Api.listFollow(new ResponListener<ListResponse<MarketDomain>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                connectError();
            }

            @Override
            public void onResponse(ListResponse<MarketDomain> response) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();

                if (response.isResult()) {
                    // Clearing waits until the data arrives, so the list never shows empty while a
                    // refresh is in flight.
                    if (page ==1){
                        mList.clear();
                    }
                    // A page with fewer than 20 items is taken as the last one. For example, 7
                    // items marks the list fully loaded and stops further load-more.
                    if (response.getData().getList().size()<20){
                        refreshLayout.setLoadAll(true);
                    }
                    // Advanced only on success, so a failed load-more retries the same page next
                    // time.
                    page++;
                    mList.addAll(response.getData().getList());
                    mAdapter.notifyDataSetChanged();
                    // Shows the empty-state view only when no domains are held.
                    ll_none.setVisibility(mList.size()>0? View.GONE:View.VISIBLE);
                } else {
                    toast(response.getErrmsg());
                }
            }
        },page,type);
    }

    /**
     * Asks for confirmation before unfollowing. Only the positive button acts, and the position is
     * captured when the dialog opens.
     */
    private void showUnFollowDialog(final int position){
        CommonMessageDialog dialog = new CommonMessageDialog(getActivity());
        dialog.setMessage("是否取消对该域名的关注?");
        dialog.setNegativeButton("取消");
        dialog.setPositiveButton("确定");
        dialog.show();
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View v) {
                unfollow(position);
            }

            @Override
            public void onNegativeButtonClick(View v) {

            }
        });
    }

    /**
     * Sends followDomain with the id of the row at position and 0 as the second argument. The row
     * is removed locally only when the server reports success. A false result shows nothing.
     */
    private void unfollow(final int position){
        showProgressDialog("正在取消关注");
        Api.followDomain(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                dimissProgressDialog();

                if (response.isResult()) {
                    // Removing by index relies on mList being unchanged since the dialog captured
                    // position.
                    mList.remove(position);
                    mAdapter.notifyDataSetChanged();
                }
            }
        },mList.get(position).id,0);
    }

    /**
     * Row adapter whose view type is the same for every row, so one list never mixes the two
     * layouts.
     */
    private class Adapter extends CommonAdapter{

        @Override
        public View getContentView(final int position, View convertView, ViewGroup parent) {
            // Type 0 inflates the market row, and any other value inflates the off-sale row.
            if (getItemViewType(position) == 0) {
                return getActivity().getLayoutInflater().inflate(R.layout.item_market,null);
            } else {
                return getActivity().getLayoutInflater().inflate(R.layout.item_follow_offsale,null);
            }
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the fragment's type for every position, not a per-item value.
            return type;
        }

        @Override
        public void bindData(int position, View view) {
            if (getItemViewType(position) == 0) {
                bindOnSaleData(position,view);
            } else {
                bindOffSaleData(position, view);
            }
        }

        private void bindOnSaleData(final int position,View view){
            ImageView iv_logo = getViewById(view,R.id.iv_logo);
            TextView tv_domain = getViewById(view,R.id.tv_domain);
            TextView tv_price = getViewById(view,R.id.tv_price);
            TextView tv_desc = getViewById(view,R.id.tv_desc);
            TextView tv_time = getViewById(view,R.id.tv_time);
            TextView tv_buy = getViewById(view,R.id.tv_buy);
            ImageView iv_site = getViewById(view,R.id.iv_site);

            tv_buy.setText("查看详情");
            tv_buy.setEnabled(true);
            // A site flag of 1 shows the site icon, and any other value hides it.
            iv_site.setVisibility(mList.get(position).site == 1? View.VISIBLE:View.GONE);
            Glide.with(getActivity()).load(mList.get(position).logo).placeholder(R.drawable.default_image).dontAnimate().into(iv_logo);
            tv_domain.setText(mList.get(position).domain);
            // In DecimalFormat notation this pattern groups thousands and keeps two decimals, e.g.
            // 12345.5 shows as 12,345.50.
            tv_price.setText(Utils.decimalFormat(mList.get(position).price,",##0.00"));
            // An empty or null description shows a dash placeholder instead.
            tv_desc.setText(TextUtils.isEmpty(mList.get(position).desc)?"- -":mList.get(position).desc);
            // endTime is in seconds and is scaled to milliseconds before subtracting the current
            // time. The 1000L keeps the product in long arithmetic. For example, an end 3600 s
            // from now gives 3,600,000 ms remaining.
            tv_time.setText("剩余" + Utils.getAuctionCoundDownString(mList.get(position).endTime*1000L - System.currentTimeMillis()));

            tv_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guests are sent to login with the mine tab instead of the detail screen.
                    if (!isLogined()){
                        Router.with(getActivity()).toLoginActivity(LoginActivity.TAB_MINE).start();
                        return;
                    }

                    // saleType 0 opens the fixed-price detail and 1 opens the auction detail. Any
                    // other value makes the tap do nothing.
                    if (mList.get(position).saleType == 0) {
                        Router.with(getActivity()).toFixedPriceDetailActivity(mList.get(position).saleId).start();
                    }

                    if (mList.get(position).saleType == 1) {
                        Router.with(getActivity()).toAuctionDetailActivity(mList.get(position).saleId).start();
                    }
                }
            });
        }

        /**
         * Fills an off-sale row (site icon, domain and an unfollow button that opens the
         * confirmation dialog).
         */
        private void bindOffSaleData(final int position, View view) {
            ImageView iv_site = getViewById(view,R.id.iv_site);
            TextView tv_domain = getViewById(view,R.id.tv_domain);
            TextView tv_unfollow = getViewById(view,R.id.tv_unfollow);

            iv_site.setVisibility(mList.get(position).site == 1? View.VISIBLE:View.GONE);
            tv_domain.setText(mList.get(position).domain);
            tv_unfollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUnFollowDialog(position);
                }
            });

        }

        @Override
        public int getViewTypeCount() {
            // Two view types match the two layouts chosen in getContentView.
            return 2;
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_my_follow;
    }
}
