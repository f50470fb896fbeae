/*
 * Paged list of the user's trades of one type, shown in a pull-to-refresh list. Both refresh and
 * load-more call listTrade with the shared page counter, and refresh first resets that counter to
 * 1. A successful response clears the list when on page 1, appends the new items and advances the
 * page. A page with fewer than 20 items marks the list fully loaded, and an empty list shows the
 * empty placeholder. Tapping a row opens the trade detail for a completed trade, or the auction
 * detail for a pending-payment or expired one, using the same status codes the adapter uses for
 * its labels.
 */
package com.gz.lian.ui.user;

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
import com.gz.lian.mode.TradeItem;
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

public class TradeListFragment extends BaseFragment {
    private RefreshLayout refreshLayout;
    private ListView listView;
    private Adapter mAdapter;
    /**
     * Backing data for both the adapter and the click handler; list positions index straight into
     * it.
     */
    private List<TradeItem> mList = new ArrayList<>();
    /**
     * Trade type read from the arguments in onCreate and sent with every request.
     */
    private int type = 0;
    /**
     * Next page to fetch, starting at 1; it is reset by refresh and advanced only after a
     * successful response.
     */
    private int page = 1;

    /**
     * The type travels in the arguments bundle and is read back in onCreate, so it is restored
     * when the system recreates the fragment.
     */
    public static TradeListFragment newInstance(int type){
        TradeListFragment fragment = new TradeListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
    }

    @Override
    protected void bindData() {
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);
        // listTrade is not called here; requests are sent only from the refresh listener's
        // onRefresh and onLoadMore.
        refreshLayout.startRefresh();
    }

    @Override
    protected void bindListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Refresh restarts at page 1, which also makes the response handler replace the
                // list instead of appending to it.
                page = 1;
                listTrade();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Load-more keeps the current page, which the previous successful response already
                // advanced.
                listTrade();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Status 3 opens the trade detail, and statuses 4 and 5 open the auction detail,
                // all keyed by saleId; any other status does nothing on tap.
                switch (mList.get(position).status){
                    //交易成功
                    case 3:
                        Router.with(getActivity()).toTradeDetailActivity(mList.get(position).saleId).start();
                        break;

                    //竞拍待支付
                    case 4:
                        Router.with(getActivity()).toAuctionDetailActivity(mList.get(position).saleId).start();
                        break;

                    //交易过期
                    case 5:
                        Router.with(getActivity()).toAuctionDetailActivity(mList.get(position).saleId).start();
                        break;
                }
            }
        });

    }

    private void listTrade() {
        Api.listMyTrade(new ResponListener<ListResponse<TradeItem>>() {
            @Override
            public void onResponse(ListResponse<TradeItem> response) {

                // Both finish calls are made because this one callback serves refresh and
                // load-more alike.
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                if (response.isResult()){
                    if(page==1){
                        mList.clear();
                    }
                    mList.addAll(response.getData().getList());
                    // Fewer than 20 items is taken as the last page. For example, pages of 20 and
                    // then 7 items fill the list to 27, the counter reaches 3, and load-more is
                    // switched off.
                    if(response.getData().getList().size()<20){
                        refreshLayout.setLoadAll(true);
                    }
                    mAdapter.notifyDataSetChanged();
                    // The page advances only on success, so after a network error or a failed
                    // result the next load-more asks for the same page again.
                    page++;
                    // The empty placeholder follows the total list size, not the size of the
                    // latest page.
                    getViewById(R.id.ll_none).setVisibility(mList.size()==0 ? View.VISIBLE:View.GONE);
                }else{
                    toast(response.getErrmsg());
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
        }, type, page);
    }

    private class Adapter extends CommonAdapter{

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            return getActivity().getLayoutInflater().inflate(R.layout.item_trade, null);
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(final int position, View convertView) {
            TextView tv_domain = getViewById(convertView,R.id.tv_domain);
            TextView tv_price = getViewById(convertView,R.id.tv_price);
            TextView tv_status = getViewById(convertView,R.id.tv_status);
            TextView tv_detail = getViewById(convertView,R.id.tv_detail);
            ImageView iv_logo = getViewById(convertView,R.id.iv_logo);
            tv_detail.setEnabled(true);
            // Glide shows default_image until the logo loads, and dontAnimate swaps the logo in
            // without a fade.
            Glide.with(getActivity()).load(mList.get(position).logo).placeholder(R.drawable.default_image).dontAnimate().into(iv_logo);
            tv_domain.setText(mList.get(position).domain);
            tv_price.setText(Utils.decimalFormat(mList.get(position).price,",##0.00"));

            // These labels use the same codes as the click handler. For a completed trade,
            // saleType 0 adds "fixed price" and any other value adds "bidding".
            switch (mList.get(position).status){
                //交易成功
                case 3:
                    tv_status.setText(mList.get(position).saleType==0 ? "交易成功（一口价）":"交易成功（竞价）");
                    break;

                //竞拍待支付
                case 4:
                    tv_status.setText("交易待支付（竞价）");
                    break;

                //交易过期
                case 5:
                    tv_status.setText("交易过期（竞价）");
                    break;
            }
        }
    }
}
