/*
 * Shows the outcome of one challenge run, chosen by id, by loading the result summary and the
 * leaderboard in two independent requests started from bindData, and lets the user claim a prize
 * from an animated gift box. The result response sets the message text, the stats, whether the
 * error-log link shows and whether the box animates. It is kept in mChallengeResult, which the box
 * click handler checks before calling getPrize. A successful claim stops the animation, marks the
 * result opened locally, shows a prize dialog and refreshes the user's assets.
 */
package com.gz.lian.ui.wabao;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseActivity;
import com.gz.lian.LApplication;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.mode.ChallengeRank;
import com.gz.lian.mode.ChallengeResult;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.OpenBoxResp;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.ListResponse;
import com.gz.volley.response.Response;

import java.util.ArrayList;
import java.util.List;

@RouterAct
public class ChallengeFinishActivity extends BaseActivity {

    /**
     * Spacer that takes the status bar's height, because the translucent status bar lets content
     * draw underneath it.
     */
    private View v_status_bar;
    private ListView listView;
    private TextView tv_msg;
    private TextView tv_total;
    private TextView tv_right_nums;
    private TextView tv_score;
    private TextView tv_total_time;
    private TextView tv_rank;
    private TextView tv_error_logs;
    private View fl_share;

    /**
     * Challenge id filled in by the router; it is passed to the result, rank and prize requests
     * and to the error-log screen.
     */
    @RouterValue(key = "id")
    private long id;

    /**
     * Starts empty so the adapter reports zero rows until getRankList replaces this reference with
     * the server list.
     */
    private List<ChallengeRank> mRankList = new ArrayList<>();

    private Adapter mAdapter;

    /**
     * Stays null until getResult succeeds, so the gift-box click does nothing before the result
     * has loaded.
     */
    private ChallengeResult mChallengeResult;

    private ImageView iv_lingjiang;
    private Dialog prizeDialog;


    @Override
    protected void findViews() {
        setFitsSystemWindows(false);
        setTranslucentStatusBar(true);
        initTitleBar("", true);
        v_status_bar = getViewById(R.id.v_status_bar);
        listView = getViewById(R.id.listView);
        // The header scrolls with the leaderboard and holds the gift box, so iv_lingjiang has to
        // be looked up in the header view.
        View headerView = getLayoutInflater().inflate(R.layout.header_challenge_finish,null);
        iv_lingjiang = headerView.findViewById(R.id.iv_lingjiang);
        listView.addHeaderView(headerView);
        tv_msg = getViewById(R.id.tv_msg);
        tv_total = getViewById(R.id.tv_total);
        tv_right_nums = getViewById(R.id.tv_right_nums);
        tv_score = getViewById(R.id.tv_score);
        tv_total_time = getViewById(R.id.tv_total_time);
        tv_rank = getViewById(R.id.tv_rank);
        tv_error_logs = getViewById(R.id.tv_error_logs);
        fl_share = getViewById(R.id.fl_share);
        // The listener is never removed, so the spacer height is set again to the status bar
        // height on every layout pass.
        v_status_bar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v_status_bar.getLayoutParams();
                params.height = getStatusBarHeight();
                v_status_bar.setLayoutParams(params);
            }
        });

        // The gift-box image must hold an AnimationDrawable, or this cast throws. It stays still
        // until getResult finds an unopened prize with a rank above 0 on a run that was not quit.
        stopAnim();
    }

    @Override
    protected void bindData() {
        // The adapter is attached before either request starts, so getRankList only needs
        // notifyDataSetChanged when its data arrives.
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);
        getResult();
        getRankList();
    }

    @Override
    protected void bindListener() {
        iv_lingjiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same test that getResult uses to start the animation, so only an
                // animating box claims. After a claim, has_opened is 1 and further taps are
                // ignored.
                if (mChallengeResult != null &&
                        mChallengeResult.has_opened == 0 &&
                        mChallengeResult.has_quitted != 1 &&
                        mChallengeResult.rank > 0){
                    getPrize();
                }
            }
        });


        tv_error_logs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(ChallengeFinishActivity.this).toChallengeErrorLogActivity(id).start();
            }
        });
    }

    /**
     * The dialog layout starts from its own defaults, and each goods_type branch below changes it.
     * Types "01" and "05" to "07" swap the button for blue text, "04" makes the button open the
     * goods detail, and any other type keeps the layout as it is.
     */
    private void showPrizeDialog(OpenBoxResp prize) {
        final Dialog dialog = new Dialog(this, R.style.Dialog);
        View contentView = getLayoutInflater().inflate(R.layout.dialog_box_prize, null);
        ImageView imageView = contentView.findViewById(R.id.imageView);
        TextView tv_prize_title = contentView.findViewById(R.id.tv_prize_title);
        TextView tv_get = contentView.findViewById(R.id.tv_get);
        TextView tv_domain = contentView.findViewById(R.id.tv_domain);
        dialog.setContentView(contentView);
        Glide.with(this).load(prize.sample).placeholder(R.drawable.default_image).dontAnimate().into(imageView);
        tv_prize_title.setText(prize.title);
        // A "01" prize needs no further step, so the button background is removed and it reads as
        // a plain notice.
        if (prize.goods_type.equals("01")) {
            tv_get.setBackground(null);
            tv_get.setText("已充值进您的账户");
            tv_get.setTextColor(getResources().getColor(R.color.color_text_blue));
        }

        if (prize.goods_type.equals("05") || prize.goods_type.equals("06") || prize.goods_type.equals("07")) { // 域名
            // For "05" and "07" the title is 13 minus gid, then the label text. For example, gid
            // "4" gives 9 followed by the label. The prize title then moves to tv_domain.
            tv_prize_title.setText(prize.goods_type.equals("06") ? "域名" : (13-Integer.valueOf(prize.gid))+"位数字域名");
            tv_get.setBackground(null);
            tv_get.setText("已自动计入您的账户");
            tv_get.setTextColor(getResources().getColor(R.color.color_text_blue));
            tv_domain.setText(prize.title);
            tv_domain.setVisibility(View.VISIBLE);
        }

        // Only this type gives tv_get a click action. Tapping it dismisses the dialog first, then
        // opens the goods detail for prize.id and prize.gid.
        if (prize.goods_type.equals("04")) {
            tv_get.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Router.with(ChallengeFinishActivity.this).toBoxGoodsDetailActivity(prize.id, prize.gid).start();
                }
            });
        }

        // A tap anywhere else on the content closes the dialog.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    private void getResult() {
        // The progress dialog is dismissed in both callbacks, so a failed request still clears it.
        showProgressDialog("正在获取数据...");
        Api.getChallengeResult(new ResponListener<Response<ChallengeResult>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(Response<ChallengeResult> response) {
                dimissProgressDialog();
                if (response.isResult()) {
                    mChallengeResult  = response.getData();
                    // Three messages are possible: open the box (unopened, rank above 0, not
                    // quit), cannot claim (unopened otherwise) and already claimed (opened).
                    if (mChallengeResult.has_opened == 0 ) {
                        if (mChallengeResult.rank > 0 && mChallengeResult.has_quitted != 1){
                            startAnim();
                            tv_msg.setText("快打开礼盒，领取奖励吧！");
                        }else{
                            tv_msg.setText("很遗憾您未能完成答题不能领取奖励");
                        }
                    } else {
                        tv_msg.setText("您已领取该奖励");
                    }
                    // Quitting overrides the message chosen above. For example, has_opened 1 with
                    // has_quitted 1 ends on the cannot-claim text, not already claimed.
                    if (mChallengeResult.has_quitted == 1 ){
                        tv_msg.setText("很遗憾您未能完成答题不能领取奖励");
                    }
                    // The counts go into %d, so they must be integer types; a String.format
                    // mismatch throws IllegalFormatConversionException.
                    tv_total.setText(String.format("总共：%d题",mChallengeResult.total));
                    tv_right_nums.setText(String.format("答对：%d题",mChallengeResult.right));
                    tv_score.setText(String.format("得分：%d分",mChallengeResult.score));
                    tv_total_time.setText(String.format("用时：%dS",mChallengeResult.total_time));
                    if (mChallengeResult.rank == 0){
                        tv_rank.setText("您未获得排名");
                    }else{
                        tv_rank.setText(String.format("恭喜您当前取得%d名",mChallengeResult.rank));
                    }

                    // The error-log link is hidden only on a perfect run. For example, 10 of 10
                    // right hides it, and 8 of 10 shows it.
                    tv_error_logs.setVisibility(mChallengeResult.right == mChallengeResult.total?View.GONE:View.VISIBLE);
                } else {
                    toast(response.getErrmsg());

                }
            }
        }, id);
    }

    private void getRankList(){
        // No progress dialog is shown for this request, so the callbacks dismiss nothing. It runs
        // alongside getResult, and either may finish first.
        Api.getChallengeRank(new ResponListener<ListResponse<ChallengeRank>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connectError();
            }

            @Override
            public void onResponse(ListResponse<ChallengeRank> response) {
                if (response.isResult()){
                    // The field gets the new list, and the adapter reads mRankList on each call,
                    // so a notify is enough to redraw the rows.
                    mRankList  = response.getData().getList();
                    mAdapter.notifyDataSetChanged();
                }else{
                    toast(response.getErrmsg());
                }
            }
        },id);
    }

    private void getPrize(){
        // Each request path ends the progress dialog, whether it fails, the server refuses it or
        // it succeeds.
        showProgressDialog("正在领奖...");
        Api.getChallengePrize(new ResponListener<Response<OpenBoxResp>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(Response<OpenBoxResp> response) {
                dimissProgressDialog();
                if (response.isResult()){
                    stopAnim();
                    tv_msg.setText("您已领取该奖励");
                    // Marks the result opened locally without refetching, which makes the click
                    // guard in bindListener reject later taps.
                    mChallengeResult.has_opened = 1;
                    showPrizeDialog(response.getData());
                    ((LApplication) getApplication()).refreshUserAsset();
                }else{
                    toast(response.getErrmsg());
                }
            }
        },id);
    }


    /**
     * ListView keeps header views out of adapter positions, so position 0 here is the first
     * leaderboard entry, not the gift-box header.
     */
    private class Adapter extends CommonAdapter {

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            // The first entry gets its own layout. getItemViewType keeps the two layouts apart,
            // but a new view is inflated on every call and convertView is not reused.
            if (position == 0){
                return getLayoutInflater().inflate(R.layout.item_challenge_rank_first, null);
            }else{
                return getLayoutInflater().inflate(R.layout.item_challenge_rank, null);
            }
        }

        @Override
        public int getDataCount() {
            return mRankList.size();
        }

        @Override
        public void bindData(int position, View convertView) {
            ImageView iv_rank = getViewById(convertView, R.id.iv_rank);
            TextView tv_rank = getViewById(convertView, R.id.tv_rank);
            ImageView iv_avatar = getViewById(convertView, R.id.iv_avatar);
            TextView tv_time = getViewById(convertView, R.id.tv_time);
            TextView tv_score = getViewById(convertView, R.id.tv_score);
            TextView tv_nickname = getViewById(convertView, R.id.tv_nickname);

            // Defaults to showing the numeric rank. The three checks below switch positions 0 to 2
            // to a medal image instead, and later rows keep the number.
            iv_rank.setVisibility(View.GONE);
            tv_rank.setVisibility(View.VISIBLE);

            if (position == 0){
                iv_rank.setImageResource(R.drawable.quweitiaozhan_datijieshu_paiming1);
                tv_rank.setVisibility(View.GONE);
                iv_rank.setVisibility(View.VISIBLE);
            }
            if (position == 1){
                iv_rank.setImageResource(R.drawable.quweitiaozhan_datijieshu_paiming2);
                tv_rank.setVisibility(View.GONE);
                iv_rank.setVisibility(View.VISIBLE);
            }
            if (position == 2){
                iv_rank.setImageResource(R.drawable.quweitiaozhan_datijieshu_paiming3);
                tv_rank.setVisibility(View.GONE);
                iv_rank.setVisibility(View.VISIBLE);
            }

            // The default avatar shows while the image loads or if the entry has no avatar URL.
            Glide.with(ChallengeFinishActivity.this)
                    .load(mRankList.get(position).avatar)
                    .placeholder(R.drawable.default_avatar)
                    .dontAnimate()
                    .into(iv_avatar);
            tv_score.setText(mRankList.get(position).score+"分");
            tv_time.setText(mRankList.get(position).total_time+"S");
            tv_rank.setText(String.valueOf(mRankList.get(position).rank));
            tv_nickname.setText(mRankList.get(position).nickname);
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is the first row and type 1 is every other row, which matches the two layouts
            // in getContentView and the count of 2 below.
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
    }

    private void startAnim(){
        AnimationDrawable animationDrawable = (AnimationDrawable) iv_lingjiang.getDrawable();
        // Setting one-shot to false loops the frames until stopAnim runs.
        animationDrawable.setOneShot(false);
        animationDrawable.start();
    }

    /**
     * Called in findViews to keep the box still, and again after a successful claim.
     */
    private void stopAnim(){
        AnimationDrawable animationDrawable = (AnimationDrawable) iv_lingjiang.getDrawable();
        animationDrawable.stop();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_challenge_end;
    }
}
