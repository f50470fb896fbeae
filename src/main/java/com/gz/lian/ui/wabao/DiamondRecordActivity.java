/*
 * Shows a paged list of diamond-record entries fetched from the server, with pull-to-refresh and
 * load-more both driving the same fetch method. One page counter and one backing list are shared
 * by the refresh listener, the response callback and the list adapter. Refresh resets the counter
 * to 1 so that the next successful response clears the list before adding rows, while load-more
 * leaves it so that results are appended. Each successful response advances the counter. Tapping a
 * row opens a web page for that record's block_url.
 */
package com.gz.lian.ui.wabao;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.mode.DiamondRecord;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.RefreshLayout;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.volley.ResponListener;
import com.gz.volley.response.ListResponse;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

@RouterAct
public class DiamondRecordActivity extends BaseActivity {

    private ListView mListView;
    private RefreshLayout mRefreshLayout;

    private Adapter mAdapter;
    /**
     * Next page to request. When it is 1, the next successful response replaces the list instead
     * of appending to it. Each successful response increments it.
     */
    private int page = 1;

    /**
     * Backing data for both the adapter and the row-click handler, so ListView positions index
     * straight into it.
     */
    private List<DiamondRecord> mList = new ArrayList<>();
    /**
     * Empty-state view, made visible only when a successful load leaves the list with no records.
     */
    private LinearLayout ll_list_none;

    @Override
    protected void findViews() {
        initTitleBar("链钻记录", true);

        ll_list_none = getViewById(R.id.ll_list_none);
        mRefreshLayout = getViewById(R.id.refreshLayout);
        mListView = getViewById(R.id.listView);
    }

    @Override
    protected void bindData() {

        getDiamondRecordList();

        mAdapter = new Adapter();
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void bindListener() {

        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting to 1 makes the success callback clear the old rows before adding the
                // fresh first page.
                page = 1;
                getDiamondRecordList();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Keeps the page number that the last success already advanced, so the new results
                // land after the existing rows.
                getDiamondRecordList();
            }
        });


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The clicked position maps directly into mList because the adapter reports
                // mList.size() rows in the same order.
                Router.with(DiamondRecordActivity.this)
                        .toBlockChainWebActivity(mList.get(position).block_url)
                        .start();
            }
        });
    }

    private class Adapter extends CommonAdapter {

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {

            // Inflates a new row on every call without reusing convertView; bindData then fills
            // it.
            return LayoutInflater.from(DiamondRecordActivity.this).inflate(R.layout.item_diamond_record, null);
        }


        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(int position, View convertView) {

            TextView tvDiamond = getViewById(convertView, R.id.tv_record_diamond);
            TextView tvName = getViewById(convertView, R.id.tv_record_name);
            TextView tvTime = getViewById(convertView, R.id.tv_record_time);
            ImageView ivIcon = getViewById(convertView, R.id.iv_record_icon);
            ivIcon.setImageResource(R.drawable.lianzuanshangcheng_lianzuan);

            // Positive amounts get an explicit plus sign. Zero and negative values are printed as
            // formatted, so 3.5 shows "+3.5" and -2 shows "-2", with up to five decimals kept.
            if(mList.get(position).amount > 0){
                tvDiamond.setText("+" + Utils.decimalFormat(mList.get(position).amount, "0.#####"));
            }else {
                tvDiamond.setText("" + Utils.decimalFormat(mList.get(position).amount, "0.#####"));

            }
            tvTime.setText(Utils.timeFormat(mList.get(position).create_time));

            // Maps the record's numeric type code to a fixed label. Any code outside 2001–2013
            // falls back to the default label.
            switch (mList.get(position).type) {
                case 2001:
                    tvName.setText("宝箱奖励");
                    break;
                case 2002:
                    tvName.setText("抢夺中奖");
                    break;
                case 2003:
                    tvName.setText("趣味挑战");
                    break;
                case 2004:
                    tvName.setText("挖宝收取");
                    break;
                case 2005:
                    tvName.setText("参与抢夺");
                    break;
                case 2006:
                    tvName.setText("兑换商品");
                    break;
                case 2007:
                    tvName.setText("购买宝箱");
                    break;
                case 2008:
                    tvName.setText("体育竞猜");
                    break;
                case 2009:
                    tvName.setText("系统增减");
                    break;
                case 2010:
                    tvName.setText("上架费用");
                    break;
                case 2011:
                    tvName.setText("兑换链钻");
                    break;
                case 2012:
                    tvName.setText("竞猜中奖");
                    break;
                case 2013:
                    tvName.setText("礼包获取");
                    break;

                default:
                   tvName.setText("其他");
            }


        }
    }

    /**
     * Requests the current page. Both callbacks stop the refresh and load-more animations first,
     * so neither stays in a loading state, whichever gesture started the request.
     */
    private void getDiamondRecordList() {

        Api.getDiamondRecord(new ResponListener<ListResponse<DiamondRecord>>() {
            @Override
            public void onErrorResponse(VolleyError error) {

                mRefreshLayout.finishLoadmore();
                mRefreshLayout.finishRefreshing();
                connectError();
            }

            @Override
            public void onResponse(ListResponse<DiamondRecord> response) {

                mRefreshLayout.finishLoadmore();
                mRefreshLayout.finishRefreshing();

                if (response.isResult()) {
                    if (page == 1) {
                        mList.clear();
                    }
                    mList.addAll(response.getData().getList());
                    // A page shorter than 20 items is treated as the last one. For example, a
                    // response of 7 rows marks the layout as fully loaded.
                    if (response.getData().getList().size() < 20) {
                        mRefreshLayout.setLoadAll(true);
                    }

                    mAdapter.notifyDataSetChanged();
                    ll_list_none.setVisibility(mList.size() > 0 ? View.GONE : View.VISIBLE);

                    // Advanced only on success, so after a failed or rejected request the next
                    // attempt asks for the same page.
                    page++;
                } else {
                    // A rejected response leaves the list, the counter and the empty-state view
                    // untouched and only shows the server's message.
                    toast(response.getErrmsg(), Toast.LENGTH_SHORT);
                }
            }
        }, page);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_diamond_record;
    }
}
