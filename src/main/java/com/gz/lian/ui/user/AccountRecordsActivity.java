/*
 * Lists the logged-in user's balance change records for one month, with paging and pull to
 * refresh. The month label tv_date is the shared state: it starts at the current month, the date
 * dialog replaces it with a pick from dateList, and listRecords sends its text to the server with
 * the page counter. A refresh resets page to 1 and load-more keeps it. Each successful response
 * fills mList and advances page. A list header shows the cached account balance, and tapping a
 * record opens its block URL in a web page.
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

@RouterAct
public class AccountRecordsActivity extends BaseActivity {
    private RefreshLayout refreshLayout;
    private ListView listView;
    private Adapter mAdapter;
    /**
     * Holds every record loaded so far for the selected month; Adapter renders it, and a page-1
     * response replaces its contents.
     */
    private List<PointRecord> mList = new ArrayList<>();
    /**
     * Holds the "yyyy-MM" months offered in the picker, built once by initDataList; its indexes
     * match the dialog's list positions.
     */
    private List<String> dateList = new ArrayList<>();
    private TextView tv_date, tv_balance, tv_tips;
    /**
     * The next page to request, counted from 1; it only advances after a successful response.
     */
    private int page = 1;

    @Override
    protected void findViews() {
        initTitleBar("余额详情", true);
        refreshLayout = getViewById(R.id.refreshLayout);
        listView = getViewById(R.id.listView);
        tv_date = getViewById(R.id.tv_date);
        // Inflated with no parent and added as a list header, so the balance scrolls with the
        // records.
        View headView = getLayoutInflater().inflate(R.layout.header_account_record, null);
        listView.addHeaderView(headView);
        tv_balance = (TextView) headView.findViewById(R.id.tv_balance);
        tv_tips = (TextView) headView.findViewById(R.id.tv_tips);
        tv_tips.setText("账户余额（元）:");
        // The balance comes from the cached logged-in user and is not updated by the records that
        // are loaded.
        tv_balance.setText(Utils.amountFormat(getLogindUser().balance));
    }


    @Override
    protected void bindData() {
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);
        // timeFormat is given seconds here, and the "yyyy-MM" text matches the dateList entries,
        // so the picker can mark the current month as selected.
        tv_date.setText(Utils.timeFormat(System.currentTimeMillis() / 1000, "yyyy-MM"));
        // The first page is not requested directly; it loads through the onRefresh callback, which
        // resets page and calls listRecords.
        refreshLayout.startRefresh();
        initDataList();
    }

    @Override
    protected void bindListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // A refresh starts again from the first page, so the response replaces mList
                // instead of appending to it.
                page = 1;
                listRecords();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Load-more reuses the current page value, which already points past the last page
                // received.
                listRecords();
            }
        });

        tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });
    }

    /**
     * Calendar.MONTH is zero-based, so currentMonth + 1 is the real month, and the first loop
     * lists the current year from that month down to 01. Each earlier year above 2018 then adds
     * months 01 to 12 in rising order. Example: in March of year Y, currentMonth is 2, so the list
     * starts Y-03, Y-02, Y-01, then (Y-1)-01 up to (Y-1)-12, and so on for each earlier year.
     */
    private void initDataList() {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        for (int i = currentMonth + 1; i > 0; i--) {
            dateList.add(currentYear + "-" + Utils.decimalFormat(i, "00"));
        }
        //2019年后每年12个月
        for (int i = currentYear - 1; i > 2018; i--) {
            for (int j = 1; j < 13; j++) {
                dateList.add(i + "-" + Utils.decimalFormat(j, "00"));
            }
        }
    }

    private void showDateDialog() {
        Dialog dialog = new Dialog(this, R.style.Dialog);
        View contentView = getLayoutInflater().inflate(R.layout.dialog_record_date, null);
        dialog.setContentView(contentView);

        FixedItemsListView listView = (FixedItemsListView) contentView.findViewById(R.id.listView);
        listView.setShowItems(8);
        listView.setAdapter(new DateAdapter());

        dialog.show();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog list has no header, so position indexes dateList directly.
                dialog.dismiss();
                // The label must be set before startRefresh, because listRecords reads tv_date
                // when it builds the request.
                tv_date.setText(dateList.get(position));
                refreshLayout.startRefresh();
            }
        });
    }

    private void listRecords() {
        // The arguments after the listener are the page, the trimmed month label and a fixed 1.
        Api.listAcountRecords(new ResponListener<ListResponse<PointRecord>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both loading indicators are stopped on every outcome, because the same request
                // serves both refresh and load-more.
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
                connectError();
            }

            @Override
            public void onResponse(ListResponse<PointRecord> response) {
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
                if (response.isResult()) {
                    // Only a first-page response clears the old records, so switching months drops
                    // the previous month's list.
                    if (page == 1) mList.clear();
                    mList.addAll(response.getData().getList());
                    mAdapter.notifyDataSetChanged();
                    // A page with fewer than 20 items is taken as the last one and turns off
                    // further loading. Example: page 1 returns 20 items and page becomes 2; page 2
                    // returns 7 items, so load-all is set.
                    if (response.getData().getList().size() < 20) {
                        refreshLayout.setLoadAll(true);
                    }
                    // The empty-state view is shown only when no records are held after this
                    // response.
                    findViewById(R.id.ll_none).setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
                    page++;
                } else {
                    // On a server-side failure page stays unchanged, so the next load asks for the
                    // same page again.
                    toast(response.getErrmsg());
                }
            }
        }, page, tv_date.getText().toString().trim(), 1);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_consuming_records;
    }

    private class DateAdapter extends CommonAdapter {

        @Override
        public View getContentView(int position, View view, ViewGroup parent) {
            return getLayoutInflater().inflate(R.layout.item_record_date, null);
        }

        @Override
        public int getDataCount() {
            return dateList.size();
        }

        @Override
        public void bindData(int position, View contentView) {
            TextView tv_month = getViewById(contentView, R.id.tv_month);
            ImageView iv_tag = getViewById(contentView, R.id.iv_tag);
            tv_month.setText(dateList.get(position));
            // The month whose text exactly matches the current label gets the selected marker
            // icon.
            iv_tag.setImageResource(dateList.get(position).equals(tv_date.getText().toString().trim())
                    ? R.drawable.jiaoyimingxi_shijianshaixuan_select
                    : R.drawable.jiaoyimingxi_shijianshaixuan);
        }
    }

    private class Adapter extends CommonAdapter {

        @Override
        public View getContentView(int position, View view, ViewGroup parent) {
            return getLayoutInflater().inflate(R.layout.item_consuming_record, null);
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(final int position, View contentView) {
            ImageView iv_logo = getViewById(contentView, R.id.iv_logo);
            TextView tv_name = getViewById(contentView, R.id.tv_name);
            TextView tv_amount = getViewById(contentView, R.id.tv_amount);
            TextView tv_balance = getViewById(contentView, R.id.tv_balance);
            TextView tv_time = getViewById(contentView, R.id.tv_time);
            tv_time.setText(Utils.timeFormat(mList.get(position).create_time));
            // Only positive amounts get an explicit "+"; zero and negative values are shown as the
            // format produces them.
            tv_amount.setText(mList.get(position).changed_amount > 0 ? "+" + Utils.decimalFormat(mList.get(position).changed_amount, ",##0.00") : Utils.decimalFormat(mList.get(position).changed_amount, ",##0.00"));
            tv_balance.setText("余额：" + Utils.decimalFormat(mList.get(position).available_point, ",##0.00"));

            // Codes 4001 to 4013 each get their own label, and several of them share one icon. Any
            // other code falls back to a generic icon and label.
            switch (mList.get(position).type) {

                case 4001:
                    iv_logo.setImageResource(R.drawable.yuexiangqing_zhanghuchongzhi);
                    tv_name.setText("账户充值");
                    break;
                case 4002:
                    iv_logo.setImageResource(R.drawable.yuexiangqing_zhanghutixian);
                    tv_name.setText("账户提现");
                    break;
                case 4003:
                    iv_logo.setImageResource(R.drawable.yuexiangqing_shenqingjiaru);
                    tv_name.setText("申请加入付费圈子");
                    break;
                case 4004:
                    iv_logo.setImageResource(R.drawable.yuexiangqing_chengyuanfufeijiaru);
                    tv_name.setText("成员付费加入圈子");
                    break;
                case 4005:
                    iv_logo.setImageResource(R.drawable.yuexiangqing_xufei);
                    tv_name.setText("续费圈内会员");
                    break;
                case 4006:
                    iv_logo.setImageResource(R.drawable.yuexiangqing_chengyuanxufei);
                    tv_name.setText("成员续费圈内会员");
                    break;
                case 4007:
                    iv_logo.setImageResource(R.drawable.yuexiangqing_fufeijiaruweitongguo);
                    tv_name.setText("付费加入未通过");
                    break;
                case 4008:
                    iv_logo.setImageResource(R.drawable.yuexiangqing_fufeijiaruweitongguo);
                    tv_name.setText("商品兑换");
                    break;
                case 4009:
                    iv_logo.setImageResource(R.drawable.yuexiangqing_fufeijiaruweitongguo);
                    tv_name.setText("宝箱奖励");
                    break;
                case 4010:
                    iv_logo.setImageResource(R.drawable.yuexiangqing_fufeijiaruweitongguo);
                    tv_name.setText("夺宝中奖");
                    break;
                case 4011:
                    iv_logo.setImageResource(R.drawable.yuexiangqing_fufeijiaruweitongguo);
                    tv_name.setText("趣味挑战");
                    break;
                case 4012:
                    iv_logo.setImageResource(R.drawable.yuexiangqing_fufeijiaruweitongguo);
                    tv_name.setText("礼包获取");
                    break;
                case 4013:
                    iv_logo.setImageResource(R.drawable.yuexiangqing_fufeijiaruweitongguo);
                    tv_name.setText("系统充值");
                    break;
                default:
                    iv_logo.setImageResource(R.drawable.jiaoyimingxi_qita);
                    tv_name.setText("其他");
                    break;
            }

            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured when the row is bound, so the click opens the block URL
                    // of the record at that index.
                    Router.with(AccountRecordsActivity.this).toBlockChainWebActivity(mList.get(position).block_url).start();
                }
            });
        }
    }

}
