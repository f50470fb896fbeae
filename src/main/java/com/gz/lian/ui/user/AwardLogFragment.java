/*
 * Shows a paged list of award records loaded through Api.listAwardRecord, with pull-to-refresh and
 * load-more handled by RefreshLayout. The refresh callbacks set the page and call listTrade. Each
 * successful response either replaces or extends mList and then advances the page. The inner
 * Adapter renders each row from mList using its status, activity_type and virtual_value. Tapping a
 * row opens a prize detail screen for some goods types, and the tracking link on a shipped item
 * opens a delivery dialog built from that item. mList and page are shared by the listener
 * callbacks, the request callbacks and the adapter.
 */
package com.gz.lian.ui.user;

import android.app.ActionBar;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseFragment;
import com.gz.lian.Config;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.mode.WaBaoLogItem;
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

public class AwardLogFragment extends BaseFragment{

    private ListView listView;
    private RefreshLayout refreshLayout;
    /**
     * Backing list for the adapter. It is cleared only when a page-1 response arrives; every other
     * successful page is appended to it.
     */
    private List<WaBaoLogItem> mList = new ArrayList<>();
    private Adapter mAdapter;
    /**
     * Next page to request. It is reset to 1 on pull-to-refresh and incremented after each
     * successful response, so after pages 1 and 2 load it holds 3.
     */
    private int page = 1;
    private LinearLayout ll_none;
    private TextView tv_none_text;

    public static AwardLogFragment newInstance() {
        AwardLogFragment fragment = new AwardLogFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        tv_none_text.setText("暂时还没有相关记录");
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);
        // Starts a refresh on the layout. The data itself arrives through the onRefresh callback
        // registered in bindListener.
        refreshLayout.startRefresh();
    }

    @Override
    protected void bindListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting to 1 makes the next successful response replace mList instead of
                // appending to it.
                page = 1;
                listTrade();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Requests whatever page the last successful response advanced to.
                listTrade();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // For goods type 01, gids 1, 2 and 3 each pick a different icon and pass the
                // amount as text. Any other gid does nothing on tap.
                if (mList.get(position).goods_type.equals("01")){
                    switch (mList.get(position).gid){

                        case 1:
                            Router.with(getActivity()).toVirtualPrizeDetailActivity(R.drawable.wabao_left_yuanli1,String.valueOf(mList.get(position).amount)).start();
                            break;
                        case 2:
                            Router.with(getActivity()).toVirtualPrizeDetailActivity(R.drawable.wabao_left_lianzuan,String.valueOf(mList.get(position).amount)).start();
                            break;
                        case 3:
                            Router.with(getActivity()).toVirtualPrizeDetailActivity(R.drawable.wabao_left_liandian,String.valueOf(mList.get(position).amount)).start();
                            break;
                    }
                }

                //域名
                if (mList.get(position).goods_type.equals("05") || mList.get(position).goods_type.equals("06")){
                    // Types 05 and 06 pass the item title rather than the amount to the same
                    // detail screen.
                    Router.with(getActivity()).toVirtualPrizeDetailActivity(R.drawable.wabao_left_liandian_yuming,String.valueOf(mList.get(position).title)).start();
                }
            }
        });
    }

    /**
     * Fetches the current page of award records. Both callbacks end the refresh and load-more
     * indicators first, so the layout stops spinning whether the request succeeds or fails. A
     * failed result only shows the server message and leaves page and mList unchanged.
     */
    private void listTrade(){
        Api.listAwardRecord(new ResponListener<ListResponse<WaBaoLogItem>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }

            @Override
            public void onResponse(ListResponse<WaBaoLogItem> response) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                if (response.isResult()){
                    if (page == 1){
                        mList.clear();
                    }
                    mList.addAll(response.getData().getList());
                    // Advanced only on success, so a failed load-more retries the same page next
                    // time.
                    page++;
                    // A page shorter than 20 items is treated as the last one. For example, 12
                    // items on page 3 marks everything loaded, while a full page of 20 keeps
                    // load-more available.
                    if (response.getData().getList().size() < 20){
                        refreshLayout.setLoadAll(true);
                    }
                    mAdapter.notifyDataSetChanged();
                    // The empty view reflects the whole merged list, not just the latest page.
                    ll_none.setVisibility(mList.size() == 0?View.VISIBLE:View.GONE);
                }else {
                    toast(response.getErrmsg());
                }
            }
        },page);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_trade_list;
    }

    /**
     * Row adapter whose size is tied to mList through getDataCount. Each row is filled in bindData
     * from the item at that position.
     */
    private class Adapter extends CommonAdapter{

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            convertView = getActivity().getLayoutInflater().inflate(R.layout.item_award_log,null);
            return convertView;
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(final int position, View rootView) {
            TextView tv_name = getViewById(rootView, R.id.tv_name);
            TextView tv_price = getViewById(rootView, R.id.tv_price);
            TextView tv_wuliu = getViewById(rootView, R.id.tv_wuliu);
            TextView tv_time = getViewById(rootView, R.id.tv_time);
            TextView tv_status = getViewById(rootView, R.id.tv_status);
            TextView tv_amount_text = getViewById(rootView, R.id.tv_amount_text);
            TextView tv_type = getViewById(rootView, R.id.tv_type);
            ImageView iv_icon = getViewById(rootView, R.id.iv_sample);

            // The tracking link shows only for goods type 04 with status 1. Status 1 also hides
            // the status badge, so a row never shows both the link and the badge.
            tv_wuliu.setVisibility(mList.get(position).goods_type.equals("04") && mList.get(position).status == 1?View.VISIBLE:View.GONE);
            tv_status.setVisibility(mList.get(position).status == 1?View.GONE:View.VISIBLE);
            // Only statuses 0 and 2 set badge text and background. Any other value other than 1
            // shows the badge with the layout's defaults.
            switch (mList.get(position).status){
                case 0:
                    tv_status.setText("待领取");
                    tv_status.setBackgroundResource(R.drawable.huojiangjilu_dailingqu);
                    break;
                case 2:
                    tv_status.setText("已逾期");
                    tv_status.setBackgroundResource(R.drawable.huojiangjilu_yiyuqi);
                    break;
            }


            // Types 0 and 1 get the same label. Values outside 0 to 5 leave the label as inflated.
            switch (mList.get(position).activity_type){
                case 0:
                    tv_type.setText("  |  商城");
                    break;
                case 1:
                    tv_type.setText("  |  商城");
                    break;
                case 2:
                    tv_type.setText("  |  宝箱");
                    break;
                case 3:
                    tv_type.setText("  |  夺宝");
                    break;
                case 4:
                    tv_type.setText("  |  挑战");
                    break;
                case 5:
                    tv_type.setText("  |  礼包");
                    break;
            }


            Glide.with(getActivity()).load(mList.get(position).sample).placeholder(R.drawable.default_image).dontAnimate().into(iv_icon);
            tv_name.setText(mList.get(position).title);
            tv_time.setText(Utils.timeFormat(mList.get(position).create_time));
            // Shows the magnitude with at most two decimals, so -3.5 becomes 3.5. The next line
            // picks the gained or consumed label from the sign, and zero counts as consumed.
            tv_price.setText(Utils.decimalFormat(Math.abs(mList.get(position).virtual_value),"0.##"));
            tv_amount_text.setText(mList.get(position).virtual_value>0?"获得：":"消耗：");
            // The click looks up mList at click time using the bound position.
            tv_wuliu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDeliverDialog(mList.get(position));
                }
            });
        }
    }

    /**
     * 显示快递派单信息
     */
    private void showDeliverDialog(final WaBaoLogItem item){
        final Dialog dialog = new Dialog(getActivity(),R.style.Dialog);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_deliver,null);
        ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_image);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_goods_name);
        TextView tv_deliver_num = (TextView) view.findViewById(R.id.tv_deliver_num);
        TextView tv_copy = (TextView) view.findViewById(R.id.tv_copy);
        TextView tv_reciver_name = (TextView) view.findViewById(R.id.tv_reciver_name);
        TextView tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        TextView tv_addr = (TextView) view.findViewById(R.id.tv_addr);

        Glide.with(getActivity()).load(item.sample).placeholder(R.drawable.default_image).dontAnimate().into(iv_icon);
        tv_name.setText(item.title);
        // With no tracking number the copy action is hidden, so the copy handler below is
        // reachable only when delivery_tracking is non-empty.
        if (TextUtils.isEmpty(item.delivery_tracking)){
            tv_deliver_num.setText("暂未进行发货，请耐心等待");
            tv_copy.setVisibility(View.GONE);
        }else {
            // The carrier name is looked up in Config.DELIVERY_MAP by delivery_orgid and shown
            // before the tracking number.
            tv_deliver_num.setText(Config.DELIVERY_MAP.get(item.delivery_orgid)+" : "+item.delivery_tracking);
            tv_copy.setVisibility(View.VISIBLE);
        }
        tv_reciver_name.setText(item.receiver);
        tv_phone.setText(item.phone);
        tv_addr.setText(item.address);
        dialog.setContentView(view);
        final Window window = dialog.getWindow();
        // Sets full width with content height on the dialog's window after the content view is
        // set.
        window.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        dialog.show();

        tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.copy(getActivity(),item.delivery_tracking);
            }
        });

        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

}
