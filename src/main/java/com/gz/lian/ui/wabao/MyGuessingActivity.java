/*
 * Shows the logged-in user's guessing history: a header row with the avatar, nickname and five
 * summary counters, above a paged list of bets. A pull-to-refresh reloads both the summary and
 * page 1 of the list. A load-more fetches the next page. The shared page counter and mList tie the
 * two loaders to the adapter, which reads mList directly and draws one row per bet. Each row gets
 * a date strip that shows only when the day changes from the row before.
 */
package com.gz.lian.ui.wabao;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.mode.GuessingInfo;
import com.gz.lian.mode.MyGuessing;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.RefreshLayout;
import com.gz.lian.utils.Utils;
import com.gz.router.annotation.RouterAct;
import com.gz.volley.ResponListener;
import com.gz.volley.response.ListResponse;
import com.gz.volley.response.Response;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的竞猜
 */
@RouterAct
public class MyGuessingActivity extends BaseActivity {

    /**
     * Ends the refresh and load-more spinners once a list request finishes.
     */
    private RefreshLayout refreshLayout;
    private ImageView iv_avatar;
    private TextView tv_nickname, tv_bet_total, tv_win_total, tv_not_open_num, tv_win_num, tv_lose_num;
    private ListView listView;
    /**
     * Backing data for the adapter: it is cleared only by a successful page-1 load and is
     * otherwise only appended to.
     */
    private List<MyGuessing> mList = new ArrayList<>();
    private Adapter mAdapter;
    /**
     * Number of the next page to request; it starts at 1 and advances only after a successful list
     * response.
     */
    private int page = 1;
    /**
     * Empty-state view, shown only after a successful load leaves mList empty.
     */
    private View ll_none;

    @Override
    protected void findViews() {
        initTitleBar("我的竞猜",true);
        refreshLayout = getViewById(R.id.refreshLayout);
        listView = getViewById(R.id.listView);
        // The summary header is added as the list's first row, so it scrolls away with the bets.
        View view = getLayoutInflater().inflate(R.layout.header_my_guessing, null);
        listView.addHeaderView(view);
        tv_nickname = getViewById(R.id.tv_nickname);
        iv_avatar = getViewById(R.id.iv_avatar);
        tv_bet_total = getViewById(R.id.tv_bet_total);
        tv_win_total = getViewById(R.id.tv_win_total);
        tv_not_open_num = getViewById(R.id.tv_not_open_num);
        tv_win_num = getViewById(R.id.tv_win_num);
        tv_lose_num = getViewById(R.id.tv_lose_num);
        ll_none = getViewById(R.id.ll_none);
    }

    @Override
    protected void bindData() {
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);

        Glide.with(this)
                .load(getLogindUser().avatar)
                .placeholder(R.drawable.default_avatar)
                .dontAnimate()
                .into(iv_avatar);
        tv_nickname.setText(getLogindUser().nickname);
        // The first load goes through startRefresh, so it runs the same onRefresh path as a user
        // pull rather than calling the loaders directly.
        refreshLayout.startRefresh();
    }

    @Override
    protected void bindListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting to 1 makes the next successful list response replace mList instead of
                // appending to it.
                page = 1;
                getInfo();
                listMyGuessing();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Reuses the current page value, which already points past the last page loaded.
                listMyGuessing();
            }
        });
    }

    private void getInfo() {
        // Fills the five header counters; a network error goes to connectError, and a failed
        // result only shows its message.
        Api.guessIngo(new ResponListener<Response<GuessingInfo>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connectError();
            }

            @Override
            public void onResponse(Response<GuessingInfo> response) {
                if (response.isResult()) {
                    tv_bet_total.setText(Utils.decimalFormat(response.getData().total_bet_diamond, "0.#####"));
                    tv_win_total.setText(Utils.decimalFormat(response.getData().total_win_diamond, "0.#####"));
                    tv_not_open_num.setText(String.valueOf(response.getData().not_open_prize_num));
                    tv_win_num.setText(String.valueOf(response.getData().guessing_num));
                    tv_lose_num.setText(String.valueOf(response.getData().not_guessing_num));
                } else {
                    toast(response.getErrmsg());
                }
            }
        });
    }

    private void listMyGuessing() {
        // Serves both refresh and load-more; the page passed in decides which page is fetched and
        // whether old rows are dropped.
        Api.listMyGuessing(new ResponListener<ListResponse<MyGuessing>>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Both spinners are stopped on every outcome, because this method cannot tell
                // whether a refresh or a load-more started it.
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
            }

            @Override
            public void onResponse(ListResponse<MyGuessing> response) {
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();

                if (response.isResult()) {

                    // The list is cleared here, on success, rather than in onRefresh, so a failed
                    // refresh keeps the old rows visible.
                    if (page == 1) mList.clear();
                    mList.addAll(response.getData().getList());
                    page++;

                    // A page shorter than 20 is taken as the last one: 20 items keep load-more
                    // open for the next page, while 7 items mark everything as loaded.
                    if (response.getData().getList().size() < 20)
                        refreshLayout.setLoadAll(true);

                    mAdapter.notifyDataSetChanged();

                    // Runs only on success, so a failed request leaves the empty-state view as it
                    // was.
                    ll_none.setVisibility(mList.size() > 0 ? View.GONE : View.VISIBLE);

                } else {
                    toast(response.getErrmsg());
                }
            }
        }, page);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_my_guessing;
    }

    private class Adapter extends CommonAdapter {

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row for every call, so bindData always starts from the layout's
            // default texts.
            return getLayoutInflater().inflate(R.layout.item_my_guessing, null);
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(int position, View view) {
            TextView tvTime = getViewById(view, R.id.tv_time);
            TextView tvLeftTeam = getViewById(view, R.id.tv_left_team);
            TextView tvScore = getViewById(view, R.id.tv_score);
            TextView tvRightTeam = getViewById(view, R.id.tv_right_team);
            TextView tvOption = getViewById(view, R.id.tv_option);
            TextView tvStatus = getViewById(view, R.id.tv_status);
            TextView tvAmount = getViewById(view, R.id.tv_amount);
            ImageView ivRightLogo = getViewById(view, R.id.iv_right_logo);
            ImageView ivLeftLogo = getViewById(view, R.id.iv_left_logo);
            View llTime = getViewById(view, R.id.ll_time);

            // Statuses 0 and 1 show "VS" with the start day. Status 2 shows the two team scores
            // with the end day. Status 3 shows "VS" with the end day. Any other value leaves the
            // default texts.
            switch (mList.get(position).match_status) {
                case 0:
                    tvScore.setText(" VS ");
                    tvTime.setText("开赛时间："+Utils.timeFormat(mList.get(position).match_start_time, "MM月dd日"));
                    break;
                case 1:
                    tvScore.setText(" VS ");
                    tvTime.setText("开赛时间："+Utils.timeFormat(mList.get(position).match_start_time, "MM月dd日"));
                    break;
                case 2:
                    tvScore.setText(mList.get(position).team.get(0).team_score + " : " + mList.get(position).team.get(1).team_score);
                    tvTime.setText("比赛结束："+Utils.timeFormat(mList.get(position).match_end_time, "MM月dd日"));
                    break;
                case 3:
                    tvScore.setText(" VS ");
                    tvTime.setText("比赛结束："+Utils.timeFormat(mList.get(position).match_end_time, "MM月dd日"));
                    break;
            }

            // Each bet is expected to carry at least two team entries: index 0 is drawn on the
            // left and index 1 on the right.
            Glide.with(MyGuessingActivity.this).load(mList.get(position).team.get(0).team_logo).into(ivLeftLogo);
            Glide.with(MyGuessingActivity.this).load(mList.get(position).team.get(1).team_logo).into(ivRightLogo);
            tvLeftTeam.setText(mList.get(position).team.get(0).team_name);
            tvRightTeam.setText(mList.get(position).team.get(1).team_name);
            tvOption.setText(mList.get(position).option_content);

            tvAmount.setText("注额："+Utils.decimalFormat(mList.get(position).bet_diamond, "0.#####"));

            // Shown by default, then hidden when this row's day matches the row above, so rows of
            // the same day share one date strip.
            llTime.setVisibility(View.VISIBLE);
            if (position > 0) {
                // Rows with status below 2 compare start days and the others compare end days,
                // each against the previous row's same field. Only month and day are compared, so
                // "03月05日" following "03月05日" hides the strip even across different years.
                if (mList.get(position).match_status < 2) {
                    if (Utils.timeFormat(mList.get(position).match_start_time, "MM月dd日").equals(Utils.timeFormat(mList.get(position - 1).match_start_time, "MM月dd日")))
                        llTime.setVisibility(View.GONE);
                } else {
                    if (Utils.timeFormat(mList.get(position).match_end_time, "MM月dd日").equals(Utils.timeFormat(mList.get(position - 1).match_end_time, "MM月dd日")))
                        llTime.setVisibility(View.GONE);
                }
            }

            // 0 means the draw is pending, 1 a lost guess and 2 a winning one. Other values keep
            // the layout's default text.
            switch (mList.get(position).bet_status) {
                case 0:
                    tvStatus.setText("待开奖");
                    break;
                case 1:
                    tvStatus.setText("未猜中");
                    break;
                case 2:
                    tvStatus.setText("已猜中");
                    break;
            }
        }
    }
}
