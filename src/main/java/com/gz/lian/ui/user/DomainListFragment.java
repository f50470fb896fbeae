/*
 * Shows one paged list of the user's domain sale records in a pull-to-refresh list. The type
 * argument (0, 1 or 2) picks which list it is. A refresh sets page back to 1 and calls listTrade,
 * and a load-more calls listTrade for the current page. The response handler fills mList, and the
 * inner Adapter reads mList for both the row count and each row's contents, so mList is the only
 * data the network code and the list view share. The type value sets the request's filter, which
 * time and status fields each row shows, and which detail screen its button opens.
 */
package com.gz.lian.ui.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.gz.lian.mode.DomainSaleStatus;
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

public class DomainListFragment extends BaseFragment {

    private RefreshLayout refreshLayout;
    private ListView listView;
    private Adapter mAdapter;
    private TextView tv_none_text;

    /**
     * Backing list for the adapter. It is cleared when page 1 arrives and appended to on later
     * pages, so rows build up across load-more calls.
     */
    private List<DomainSaleStatus> mList=new ArrayList<>();

    /**
     * Which list this fragment shows. It is read from the arguments in onCreate, sent with every
     * request, and checked by the adapter to pick labels and targets.
     */
    private int type=0;
    /**
     * Next page to request, counted from 1. It only moves forward after a successful response, so
     * a failed request leaves it unchanged and the next load asks for the same page again.
     */
    private int page=1;

    /**
     * Stores type in the arguments bundle rather than only in a field, so onCreate can read it
     * back when the fragment is recreated.
     */
    public static DomainListFragment newInstance(int type){
        DomainListFragment fragment=new DomainListFragment();
        Bundle bundle=new Bundle();
        bundle.putInt("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type=getArguments().getInt("type");
    }

    @Override
    protected void findViews() {
        refreshLayout= getViewById(R.id.refreshLayout);
        listView= getViewById(R.id.listView);
        tv_none_text= getViewById(R.id.tv_none_text);
    }

    @Override
    protected void bindData() {
        tv_none_text.setText("还没有相关域名记录");
        mAdapter=new Adapter();
        listView.setAdapter(mAdapter);
        // Called after the adapter is attached, so the response handler's notifyDataSetChanged has
        // an adapter to notify.
        refreshLayout.startRefresh();
    }

    @Override
    protected void bindListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Setting page to 1 makes the response handler clear mList before adding, so a
                // pull-to-refresh replaces the rows instead of appending to them.
                page=1;
                listTrade();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                listTrade();
            }
        });
    }

    /**
     * Requests the page held in page, using type as the filter. It ends both the refresh and
     * load-more indicators in both callbacks, because the same method serves both gestures.
     */
    private void listTrade(){
        Api.listDmoainSales(new ResponListener<ListResponse<DomainSaleStatus>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }

            @Override
            public void onResponse(ListResponse<DomainSaleStatus> response) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                if (response.isResult()){
                    if (page==1){
                        mList.clear();
                    }
                    mList.addAll(response.getData().getList());
                    // A page with fewer than 20 items is treated as the last one. With 20 items,
                    // the next load-more asks for the following page; with 13 items, further
                    // loading is switched off.
                    if (response.getData().getList().size()<20){
                        refreshLayout.setLoadAll(true);
                    }
                    mAdapter.notifyDataSetChanged();
                    // Advanced only after the data has been added. For example, a first success
                    // moves page from 1 to 2, so the next load-more requests page 2.
                    page++;
                    getViewById(R.id.ll_none).setVisibility(mList.size()==0?View.VISIBLE:View.GONE);
                }else {
                    toast(response.getErrmsg());
                }
            }
        },type,page);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_trade_list;
    }

    private class Adapter extends CommonAdapter{

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            return getActivity().getLayoutInflater().inflate(R.layout.item_domain_manager,null);
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(int position, View view) {

            TextView tvDomain= getViewById(view,R.id.tv_domain);
            TextView tvTime= getViewById(view,R.id.tv_time);
            TextView tvStatus= getViewById(view,R.id.tv_status);
            TextView tvDetail= getViewById(view,R.id.tv_detail);
            ImageView ivLogo= getViewById(view,R.id.iv_logo);

            Glide.with(getActivity()).load(mList.get(position).logo).placeholder(R.drawable.default_image).dontAnimate().into(ivLogo);

            tvDomain.setText(mList.get(position).domain);
            // Type 0 shows the listing time and sale type, type 1 the removal time and reason, and
            // type 2 the completion time and sale type. Any other type leaves both text fields as
            // they were inflated.
            switch (type){
                case 0:
                    tvTime.setText("上架时间："+ Utils.timeFormat(mList.get(position).onsaleTime));
                    tvStatus.setText("交易类型："+(mList.get(position).saleType==0?"一口价":"竞价"));
                    break;
                case 1:
                    tvTime.setText("下架时间："+Utils.timeFormat(mList.get(position).removeTime));
                    tvStatus.setText("下架原因："+getOffReason(mList.get(position).status));
                    break;
                case 2:
                    tvTime.setText("完成时间："+Utils.timeFormat(mList.get(position).endTime));
                    tvStatus.setText("出售类型："+(mList.get(position).saleType==0?"一口价":"竞价"));
                    break;
            }
            // Types 0 and 1 open the fixed-price or auction detail screen depending on saleType,
            // matching the label set above. Type 2 opens the trade detail screen. Each one passes
            // the row's saleId.
            tvDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (type){
                        case 0:
                            if (mList.get(position).saleType==0) {//一口价
                                Router.with(getActivity()).toFixedPriceDetailActivity(mList.get(position).saleId).start();
                            }else {
                                Router.with(getActivity()).toAuctionDetailActivity(mList.get(position).saleId).start();
                            }
                            break;
                        case 1:
                            if (mList.get(position).saleType==0) {//一口价
                                Router.with(getActivity()).toFixedPriceDetailActivity(mList.get(position).saleId).start();
                            }else {
                                Router.with(getActivity()).toAuctionDetailActivity(mList.get(position).saleId).start();
                            }
                            break;
                        case 2:
                            Router.with(getActivity()).toTradeDetailActivity(mList.get(position).saleId).start();
                            break;
                    }
                }
            });
        }

        /**
         * Maps status 1 and 2 to fixed reason texts. Any other status returns an empty string, so
         * the row shows only the label prefix.
         */
        private String getOffReason(int status){
            switch (status){
                case 1:
                    return "主动下架";
                case 2:
                    return "时间到期";
                default:
                    return "";
            }
        }
    }

}
