/*
 * Lists the user's power records in a paged, pull-to-refresh list and opens a record's block link
 * when its row is tapped. The refresh layout's listener drives loading: refresh resets `page` to 1
 * and load-more keeps it, and both call `getPowerRecordList`. That method fills the shared `mList`
 * and advances `page` after each successful response. The inner adapter reads `mList` directly, so
 * a `notifyDataSetChanged` call is all it takes to redraw. The list header holds the user's power
 * total, and the footer is an empty-state view.
 */
package com.gz.lian.ui.wabao;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.mode.PowerRecord;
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
public class PowerRecordActivity extends BaseActivity {


    private TextView tv_power_total;
    private RefreshLayout mRefreshLayout;
    private ListView mListView;
    /**
     * Empty-state footer content. It is visible only after a successful load that leaves `mList`
     * with no rows.
     */
    private View footerView;
    private Adapter mAdapter;
    /**
     * Next page number to request. It goes back to 1 on pull-to-refresh and moves forward only
     * after a successful response, so a failed request is retried for the same page.
     */
    private int page = 1;
    /**
     * Rows shown by the adapter, in page order. Page 1 replaces the contents, and later pages are
     * appended.
     */
    private List<PowerRecord> mList = new ArrayList<>();

    @Override
    protected void findViews() {
        initTitleBar("元力记录", true);
        mRefreshLayout = getViewById(R.id.refreshLayout);
        mListView = getViewById(R.id.listView);
        // The header and footer are attached here, before `bindData` sets the adapter. The header
        // takes list position 0, which the item click handler offsets for.
        View headerView = getLayoutInflater().inflate(R.layout.header_power_record, null);
        mListView.addHeaderView(headerView);
        tv_power_total = getViewById(R.id.tv_power_total);
        View viewFoot = getLayoutInflater().inflate(R.layout.footer_power_record, null);
        footerView = viewFoot.findViewById(R.id.ll_foot);
        mListView.addFooterView(viewFoot);
        // Hidden until the first response decides whether the list is empty.
        footerView.setVisibility(View.GONE);
    }


    @Override
    protected void bindData() {
        // The total comes from the logged-in user at bind time. Loading the record list does not
        // update it.
        tv_power_total.setText(String.valueOf(getLogindUser().power));
        mAdapter = new Adapter();
        mListView.setAdapter(mAdapter);
        // The first page is requested through the refresh layout rather than by a direct call, so
        // the page reset in `onRefresh` and the refresh indicator apply to it too.
        mRefreshLayout.startRefresh();
    }

    @Override
    protected void bindListener() {
        getViewById(R.id.tv_get_power).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Pull-to-refresh always starts again from page 1, which also makes `onResponse`
                // clear the old rows.
                page = 1;
                getPowerRecordList();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Load-more keeps `page` as it is, since it already points one past the last page
                // that loaded.
                getPowerRecordList();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header, positions past the list are the footer
                if (position == 0 || position > mList.size()) {
                    return;
                }
                // Positions are shifted by one for the header. With 3 records, positions 1–3 map
                // to `mList` indexes 0–2, and position 4 is the footer and is ignored.
                Router.with(PowerRecordActivity.this).toBlockChainWebActivity(mList.get(position - 1).block_url).start();
            }
        });
    }


    private void getPowerRecordList() {
        Api.getPowerRecord(new ResponListener<ListResponse<PowerRecord>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both indicators are stopped whatever the outcome, because the same method serves
                // both refresh and load-more. `page` is left unchanged.
                mRefreshLayout.finishLoadmore();
                mRefreshLayout.finishRefreshing();
                connectError();
            }

            @Override
            public void onResponse(ListResponse<PowerRecord> response) {
                mRefreshLayout.finishLoadmore();
                mRefreshLayout.finishRefreshing();
                if (response.isResult()) {
                    if (page == 1) {
                        mList.clear();
                    }
                    mList.addAll(response.getData().getList());
                    // A page shorter than 20 rows is treated as the last one. For example, 12 rows
                    // turns off further load-more, while exactly 20 leaves it on.
                    if (response.getData().getList().size() < 20) {
                        mRefreshLayout.setLoadAll(true);
                    }
                    mAdapter.notifyDataSetChanged();
                    // The empty footer depends on the whole list, not just this page. An empty
                    // later page therefore still keeps it hidden when earlier rows exist.
                    footerView.setVisibility(mList.size() > 0 ? View.GONE : View.VISIBLE);
                    // `page` is advanced only here, once a page has been stored.
                    page++;
                } else {
                    toast(response.getErrmsg(), 0);
                }
            }
        }, page);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_diamond_record;
    }

    /**
     * Rows are read straight from the activity's `mList` by index. The row count always matches
     * the records, with the header and footer excluded.
     */
    private class Adapter extends CommonAdapter {


        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            return LayoutInflater.from(PowerRecordActivity.this).inflate(R.layout.item_power_record, null);
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(int position, View convertView) {
            TextView tv_power_name = getViewById(convertView, R.id.tv_power_name);
            TextView tv_start_time = getViewById(convertView, R.id.tv_start_time);
            TextView tv_power_type = getViewById(convertView, R.id.tv_power_type);
            TextView tv_end_time = getViewById(convertView, R.id.tv_end_time);
            TextView tv_expire = getViewById(convertView, R.id.tv_expire);

            tv_start_time.setText(Utils.timeFormat(mList.get(position).create_time));
            tv_end_time.setText(Utils.timeFormat(mList.get(position).expire_time) + "失效");
            // A `power_type` of 0 picks the first label, and any other value picks the second. The
            // amount follows a "+", so type 1 with amount 5 shows the second label followed by
            // "+5".
            tv_power_type.setText((mList.get(position).power_type == 0 ? "永生元力" : "伴生元力") + "+" + mList.get(position).amount);
            // The end time shows only for `power_type` 1 with status 0. The expired marker shows
            // only for status 1, and any other status hides both.
            tv_end_time.setVisibility((mList.get(position).power_type == 1 && mList.get(position).status == 0) ? View.VISIBLE : View.GONE);
            tv_expire.setVisibility(mList.get(position).status == 1 ? View.VISIBLE : View.GONE);
            // Maps the record's type code, 1001 to 1039, to a fixed label. Any code not listed
            // falls through to the default label.
            switch (mList.get(position).type) {
                case 1001:
                    tv_power_name.setText("宝箱奖励");
                    break;
                case 1002:
                    tv_power_name.setText("抢夺中奖");
                    break;
                case 1003:
                    tv_power_name.setText("趣味挑战");
                    break;
                case 1004:
                    tv_power_name.setText("系统增减");
                    break;
                case 1005:
                    tv_power_name.setText("商品兑换");
                    break;
                case 1006:
                    tv_power_name.setText("合成数字域名失败");
                    break;
                case 1007:
                    tv_power_name.setText("礼包获取");
                    break;
                case 1008:
                    tv_power_name.setText("手机绑定");
                    break;
                case 1009:
                    tv_power_name.setText("实名认证");
                    break;
                case 1010:
                    tv_power_name.setText("首次使用小程序");
                    break;
                case 1011:
                    tv_power_name.setText("问卷调查");
                    break;
                case 1012:
                    tv_power_name.setText("邀请好友");
                    break;
                case 1013:
                    tv_power_name.setText("挖宝签到");
                    break;
                case 1014:
                    tv_power_name.setText("搜索内容");
                    break;
                case 1015:
                    tv_power_name.setText("使用小程序");
                    break;
                case 1016:
                    tv_power_name.setText("开宝箱");
                    break;
                case 1017:
                    tv_power_name.setText("浏览圈子");
                    break;
                case 1018:
                    tv_power_name.setText("大转盘");
                    break;
                case 1019:
                    tv_power_name.setText("注册活动相关域名");
                    break;
                case 1020:
                    tv_power_name.setText("收购活动相关域名");
                    break;
                case 1021:
                    tv_power_name.setText("加入带活动主题的圈子");
                    break;
                case 1022:
                    tv_power_name.setText("收藏带活动内容的圈子主题");
                    break;
                case 1023:
                    tv_power_name.setText("发表带活动内容的圈子主题");
                    break;
                case 1024:
                    tv_power_name.setText("合成带关键字的域名");
                    break;
                case 1025:
                    tv_power_name.setText("收取链钻");
                    break;
                case 1026:
                    tv_power_name.setText("首次开宝箱");
                    break;
                case 1027:
                    tv_power_name.setText("首次合成数字域名");
                    break;
                case 1028:
                    tv_power_name.setText("首次注册域名");
                    break;
                case 1029:
                    tv_power_name.setText("上架域名交易");
                    break;
                case 1030:
                    tv_power_name.setText("首次参与竞价");
                    break;
                case 1031:
                    tv_power_name.setText("首次购买域名");
                    break;
                case 1032:
                    tv_power_name.setText("首次售出域名");
                    break;
                case 1033:
                    tv_power_name.setText("获取域名");
                    break;
                case 1034:
                    tv_power_name.setText("创建圈子");
                    break;
                case 1035:
                    tv_power_name.setText("加入圈子");
                    break;
                case 1036:
                    tv_power_name.setText("发表主题");
                    break;
                case 1037:
                    tv_power_name.setText("搜索主题");
                    break;
                case 1038:
                    tv_power_name.setText("圈子人数达成");
                    break;
                case 1039:
                    tv_power_name.setText("浏览主题");
                    break;
                default:
                    tv_power_name.setText("其他");
                    break;
            }
        }
    }
}
