/*
 * Shows the signed-in user's point change history for one month in a paged, pull-to-refresh list,
 * with the current point balance in a list header. The month filter lives in tv_date's text.
 * bindData sets it to the current month and starts a refresh, and the date dialog rewrites it from
 * dateList before refreshing again. Each refresh resets page to 1 and calls listRecords, and each
 * load-more calls it for the next page. Responses land in mList, which both the row Adapter and
 * the empty-state view read, while dateList is built once and backs the picker's DateAdapter.
 */
package com.gz.lian.ui.user;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.mode.PointRecord;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.FixedItemsListView;
import com.gz.lian.ui.widget.RefreshLayout;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.volley.ResponListener;
import com.gz.volley.response.ListResponse;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 描述: 消费记录
 */
@RouterAct
public class PointRecordsActivity extends BaseActivity {

    /**
     * Records shown in the list, accumulated across pages. It is cleared only when a page-1
     * response arrives, so old rows stay visible until the new first page has loaded.
     */
    private List<PointRecord> mList = new ArrayList<>();
    /**
     * Month strings in "yyyy-MM" form offered by the picker. It is filled once by initDataList and
     * indexed directly by the dialog's item positions.
     */
    private List<String> dateList = new ArrayList<>();

    private RefreshLayout refreshLayout;
    private ListView listView;
    private TextView tv_date;
    private Adapter mAdapter;
    private TextView tv_balance, tv_tips;

    /**
     * Next page to request. It is reset to 1 on refresh and advanced only after a successful
     * response, so a failed load-more asks for the same page again.
     */
    private int page = 1;

    @Override
    protected int getContentView() {
        return R.layout.activity_consuming_records;
    }

    @Override
    protected void findViews() {
        initTitleBar("链点详情", true);

        refreshLayout = getViewById(R.id.refreshLayout);
        listView = getViewById(R.id.listView);
        tv_date = getViewById(R.id.tv_date);


        // The balance header belongs to the ListView, so it scrolls with the records. It is filled
        // once here from the cached login user's points and is not updated by later record loads.
        View view = getLayoutInflater().inflate(R.layout.header_account_record, null);
        listView.addHeaderView(view);
        tv_balance = (TextView) view.findViewById(R.id.tv_balance);
        tv_tips = (TextView) view.findViewById(R.id.tv_tips);
        tv_tips.setText("当前链点:");
        tv_balance.setText(Utils.amountFormat(getLogindUser().points));
    }

    @Override
    protected void bindData() {
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);

        // Seeds the month filter with the current month. listRecords sends this exact text, and
        // DateAdapter compares dateList entries against it to mark the selection, so it must keep
        // the same "yyyy-MM" form.
        tv_date.setText(Utils.timeFormat(System.currentTimeMillis() / 1000, "yyyy-MM"));
        // Triggers the refresh listener, which resets page and issues the first request.
        refreshLayout.startRefresh();

        initDataList();
    }

    @Override
    protected void bindListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // A refresh always restarts from the first page, so the response handler clears
                // mList instead of appending to it.
                page = 1;
                listRecords();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                listRecords();
            }
        });

        tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateDialog();
            }
        });

    }


    /**
     * Builds the picker entries newest first: the current year from this month back to January,
     * then each earlier year down to 2019. Within earlier years the months run from 01 up to 12.
     * With month 3 the list begins YYYY-03, YYYY-02, YYYY-01 and continues with the previous
     * year's 01 through 12. It is called once from bindData, and a second call would append
     * duplicates.
     */
    private void initDataList() {


        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to get a value from 1 to 12.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;

        for (int i = month; i > 0; i--) {
            dateList.add(year + "-" + Utils.decimalFormat(i, "00"));
        }

        for (int i = year - 1; i > 2018; i--) {
            for (int j = 1; j < 13; j++) {
                dateList.add(i + "-" + Utils.decimalFormat(j, "00"));
            }
        }

    }


    /**
     * Builds a new dialog on each call, listing dateList with eight rows visible, and DateAdapter
     * highlights the row that matches the current filter.
     */
    private void showDateDialog() {

        Dialog dialog = new Dialog(PointRecordsActivity.this, R.style.Dialog);

        View view = getLayoutInflater().inflate(R.layout.dialog_record_date, null);
        dialog.setContentView(view);

        FixedItemsListView fixedItemsListView = (FixedItemsListView) view.findViewById(R.id.listView);
        fixedItemsListView.setShowItems(8);
        fixedItemsListView.setAdapter(new DateAdapter());

        dialog.show();

        fixedItemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog list has no header, so position indexes dateList directly. tv_date
                // must be set before startRefresh because listRecords reads the filter from that
                // text.
                dialog.dismiss();
                tv_date.setText(dateList.get(position));
                refreshLayout.startRefresh();
            }
        });

    }


    /**
     * Requests one page of records for the month in tv_date. Both callbacks stop the refresh and
     * load-more indicators, since either one could be running. On success a page-1 result replaces
     * mList and later pages append to it.
     */
    private void listRecords() {

        Api.listAcountRecords(new ResponListener<ListResponse<PointRecord>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
                connectError();
            }

            @Override
            public void onResponse(ListResponse<PointRecord> response) {
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
                if (response.isResult()) {
                    if (page == 1)
                        mList.clear();
                    mList.addAll(response.getData().getList());
                    mAdapter.notifyDataSetChanged();

                    // A page with fewer than 20 items is taken as the last one, so further
                    // load-more is turned off. With exactly 20 items another request is still
                    // allowed, even if it then returns nothing.
                    if (response.getData().getList().size() < 20)
                        refreshLayout.setLoadAll(true);

                    // The empty placeholder depends on the whole accumulated list, not just on
                    // this page.
                    findViewById(R.id.ll_none).setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);

                    // Advanced only on success, so after a refresh it moves from 1 to 2 for the
                    // next load-more.
                    page++;
                } else {
                    // A failed result leaves mList and page unchanged.
                    toast(response.getErrmsg());
                }
            }
        }, page, tv_date.getText().toString().trim(), 0);
    }

    /**
     * Row adapter over mList. Each getContentView call inflates a new row rather than reusing
     * convertView.
     */
    private class Adapter extends CommonAdapter {

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            return getLayoutInflater().inflate(R.layout.item_consuming_record, null);
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(final int position, View view) {

            ImageView ivLogo = getViewById(view, R.id.iv_logo);
            TextView tvName = getViewById(view, R.id.tv_name);
            TextView tvAmount = getViewById(view, R.id.tv_amount);
            TextView tvBalance = getViewById(view, R.id.tv_balance);
            TextView tvTime = getViewById(view, R.id.tv_time);

            tvTime.setText(Utils.timeFormat(mList.get(position).create_time));
            // Only amounts above zero get an explicit "+". Zero and negative values are shown
            // exactly as the formatter returns them.
            tvAmount.setText(mList.get(position).changed_amount > 0 ? "+" + Utils.decimalFormat(mList.get(position).changed_amount, ",##0.00") : Utils.decimalFormat(mList.get(position).changed_amount, ",##0.00"));
            tvBalance.setText("余额：" + Utils.decimalFormat(mList.get(position).available_point, ",##0.00"));

            // Maps the record type to an icon and a label. Codes 3001 to 3018 each have their own
            // label, but several share an icon: 3005 with 3013, and 3015 through 3018. Any other
            // code falls back to the generic entry.
            switch (mList.get(position).type) {
                case 3001:
                    ivLogo.setImageResource(R.drawable.jiaoyimingxi_yumingjiaoyi_jingjia);
                    tvName.setText("竞价出价");
                    break;
                case 3002:
                    ivLogo.setImageResource(R.drawable.jiaoyimingxi_yumingjiaoyi_yikoujia);
                    tvName.setText("一口价");
                    break;
                case 3003:
                    ivLogo.setImageResource(R.drawable.jiaoyimingxi_liandianchongzhi);
                    tvName.setText("链点充值");
                    break;
                case 3004:
                    ivLogo.setImageResource(R.drawable.jiaoyimingxi_xitongchongzhi);
                    tvName.setText("系统充值");
                    break;
                case 3005:
                    ivLogo.setImageResource(R.drawable.jiaoyimingxi_jingjiawancheng);
                    tvName.setText("竞价完成");
                    break;
                case 3006:
                    ivLogo.setImageResource(R.drawable.jiaoyimingxi_jingjiashibai);
                    tvName.setText("竞价失败");
                    break;
                case 3007:
                    ivLogo.setImageResource(R.drawable.jiaoyimingxi_yumingxufei);
                    tvName.setText("域名续费");
                    break;
                case 3008:
                    ivLogo.setImageResource(R.drawable.jiaoyimingxi_yumingzhuce);
                    tvName.setText("域名注册");
                    break;

                case 3009:
                    ivLogo.setImageResource(R.drawable.jiaoyimingxi_jiaoyishouxufei);
                    tvName.setText("交易手续费");
                    break;

                case 3010:
                    ivLogo.setImageResource(R.drawable.jiaoyimingxi_weituomairu_tiqianjieshu);
                    tvName.setText("提前结束委托买入");
                    break;

                case 3011:
                    ivLogo.setImageResource(R.drawable.jiaoyimingxi_weituomairu);
                    tvName.setText("委托买入完成");
                    break;

                case 3012:
                    ivLogo.setImageResource(R.drawable.jiaoyimingxi_weituomairuzhifu);
                    tvName.setText("委托买入支付");
                    break;

                case 3013:
                    ivLogo.setImageResource(R.drawable.jiaoyimingxi_jingjiawancheng);
                    tvName.setText("竞价赔偿金");
                    break;

                case 3014:
                    ivLogo.setImageResource(R.drawable.jiaoyimingxi_fan);
                    tvName.setText("商品兑换");
                    break;
                case 3015:
                    ivLogo.setImageResource(R.drawable.jiaoyimingxi_yumingxiajiapeichang);
                    tvName.setText("礼包获取");
                    break;
                case 3016:
                    ivLogo.setImageResource(R.drawable.jiaoyimingxi_yumingxiajiapeichang);
                    tvName.setText("宝箱奖励");
                    break;
                case 3017:
                    ivLogo.setImageResource(R.drawable.jiaoyimingxi_yumingxiajiapeichang);
                    tvName.setText("夺宝中奖");
                    break;
                case 3018:
                    ivLogo.setImageResource(R.drawable.jiaoyimingxi_yumingxiajiapeichang);
                    tvName.setText("趣味挑战");
                    break;
                default:
                    ivLogo.setImageResource(R.drawable.jiaoyimingxi_qita);
                    tvName.setText("其他");
                    break;
            }

            // Tapping a row opens that record's block_url in the block-chain web screen. position
            // is final so this listener can capture it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Router.with(PointRecordsActivity.this).toBlockChainWebActivity(mList.get(position).block_url)
                            .start();
                }
            });


        }
    }


    /**
     * Adapter for the month picker, backed by dateList.
     */
    private class DateAdapter extends CommonAdapter {

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            return getLayoutInflater().inflate(R.layout.item_record_date, null);
        }

        @Override
        public int getDataCount() {
            return dateList.size();
        }

        @Override
        public void bindData(int position, View view) {

            TextView tvMonth = getViewById(view, R.id.tv_month);
            ImageView ivTag = getViewById(view, R.id.iv_tag);

            tvMonth.setText(dateList.get(position));
            // Compares each entry against the trimmed tv_date text, so only the entry equal to the
            // active filter gets the selected marker.
            ivTag.setImageResource(dateList.get(position).equals(tv_date.getText().toString().trim()) ? R.drawable.jiaoyimingxi_shijianshaixuan_select : R.drawable.jiaoyimingxi_shijianshaixuan);
        }
    }

}
