/*
 * Runs a timed quiz challenge. It fetches the first question for the challenge id, shows its
 * options and starts an 11-second countdown for that question. A tap on an option, or the
 * countdown running out, posts the answer for the current question. The reply carries the next
 * question, which replaces the shared question field and restarts the countdown and option list.
 * When the reply has no next question, or the user confirms an early exit, it opens the finish
 * screen for the same id and closes itself.
 */
package com.gz.lian.ui.wabao;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.mode.Option;
import com.gz.lian.mode.Question;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.QuestionResp;
import com.gz.lian.ui.widget.dialog.CommonMessageDialog;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.Response;

import java.util.List;

@RouterAct
public class ChallengeStartActivity extends BaseActivity{

    /**
     * Only one countdown is live at a time. startCountDown cancels any previous one before
     * creating a new one, and onDestroy cancels it so no tick touches views after the screen is
     * gone.
     */
    private CountDownTimer mCountDownTimer;

    private TextView tv_countdown;
    private TextView tv_shengyu;
    private LinearLayout ll_options;
    private TextView tv_question_title;
    private View v_status_bar;

    /**
     * Challenge id injected by the router; it is sent with the first-question request and passed
     * on to the finish screen.
     */
    @RouterValue(key = "id")
    private long id;

    /**
     * Question currently on screen. postAnswer reads its game_id and id, then overwrites it with
     * the next question from the reply, or with null after the last one.
     */
    private Question question;

    /**
     * Question count from the first reply, kept so later replies can show total minus question_num
     * as the remaining count.
     */
    private int total = 0;

    @Override
    protected void findViews() {
        setFitsSystemWindows(false);
        setTranslucentStatusBar(true);
        initTitleBar("",true);
        v_status_bar = getViewById(R.id.v_status_bar);
        // With a translucent status bar and no system-window fitting, content draws under the bar,
        // so this spacer view is resized to the status bar height once layout runs.
        v_status_bar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LinearLayout.LayoutParams lp =(LinearLayout.LayoutParams)v_status_bar.getLayoutParams();
                lp.height = getStatusBarHeight();
                v_status_bar.setLayoutParams(lp);
            }
        });
        tv_countdown = getViewById(R.id.tv_countdown);
        tv_shengyu = getViewById(R.id.tv_shengyu);
        ll_options = getViewById(R.id.ll_options);
        tv_question_title = getViewById(R.id.tv_question_title);
    }

    @Override
    protected void bindData() {
        getFirstQuestion();
    }

    @Override
    protected void bindListener() {
        findViewById(R.id.tv_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitsDialog();
            }
        });
    }

    private void startCountDown(){
        if(mCountDownTimer != null){
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        // Counts 11 seconds in 1-second ticks. Integer division shows whole seconds left, e.g.
        // 10999 ms shows 10, and onFinish writes the final 0 itself because the last tick may not
        // land on zero.
        mCountDownTimer = new CountDownTimer(11 * 1000, 1 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_countdown.setText(String.valueOf(millisUntilFinished/1000));
            }

            @Override
            public void onFinish() {
                tv_countdown.setText("0");
                // The container's enabled flag is the gate that each option's click handler
                // checks; it does not disable the children. Clearing it here keeps a late tap from
                // posting a second answer.
                ll_options.setEnabled(false);
                // A null view means no option was chosen, so postAnswer sends an empty option
                // string and uses the short delay.
                postAnswer(null);
            }
        };
        mCountDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        if(mCountDownTimer != null){
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Rebuilds the option rows for a question and reopens the gate. Each row's TextView tag holds
     * the option code, which postAnswer casts back to String and sends.
     */
    private void initOptions(List<Option> options){
        ll_options.setEnabled(true);
        ll_options.removeAllViews();
        for (int i = 0;i < options.size();i++){
            View view = getLayoutInflater().inflate(R.layout.layout_challenge_option,null);
            TextView tv = (TextView)view.findViewById(R.id.tv_option);
            tv.setText(options.get(i).option + ". " + options.get(i).content_desc);
            tv.setTag(options.get(i).option);
            ll_options.addView(view);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One answer per question: the options stay disabled until the next one loads.
                    if (!ll_options.isEnabled()) {
                        return;
                    }
                    ll_options.setEnabled(false);
                    // Stops the countdown so onFinish cannot post a timeout answer for the same
                    // question.
                    mCountDownTimer.cancel();
                    postAnswer((TextView)v);
                }
            });
        }
    }

    /**
     * Shows a progress dialog while loading. On success it sets the title, shows the full total as
     * remaining, then starts the countdown and options. On a false result the server message is
     * shown and no countdown starts.
     */
    private void getFirstQuestion(){
        showProgressDialog("正在获取数据...");
        Api.getFirstQuestion(new ResponListener<Response<QuestionResp>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(Response<QuestionResp> response) {
                dimissProgressDialog();
                if(response.isResult()){
                    question = response.getData().question;
                    tv_question_title.setText(response.getData().question.title);
                    total = response.getData().total;
                    tv_shengyu.setText(String.format("剩余%d题",response.getData().total));
                    startCountDown();
                    initOptions(response.getData().question.getOptions());
                }else{
                    toast(response.getErrmsg());
                }
            }
        },id);
    }

    /**
     * Returns at once if no question is loaded. On success the tapped option is coloured by
     * is_right, and after a delay the next question is shown; e.g. total 10 and question_num 3
     * show 7 remaining. A failed request leaves the options disabled.
     */
    private void postAnswer(final TextView view){
        if(question == null){
            return;
        }
        Api.postAnswer(new ResponListener<Response<QuestionResp>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connectError();
            }

            @Override
            public void onResponse(final Response<QuestionResp> response) {
                if(response.isResult()){
                    question = response.getData().question;
                    // One second lets the user see the right or wrong colour. With no tapped
                    // option there is nothing to show, so 100 ms is used.
                    int delay = 1000;
                    if(view != null){
                        if(response.getData().is_right == 1){
                            view.setBackgroundResource(R.drawable.shape_challenge_question_item_right);
                            view.setTextColor(Color.WHITE);
                        }else{
                            view.setBackgroundResource(R.drawable.shape_challenge_question_item_wrong);
                            view.setTextColor(Color.WHITE);
                        }
                    }else{
                        delay = 100;
                    }
                    if(response.getData().question != null){
                        ll_options.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tv_shengyu.setText(String.format("剩余%d题",total - response.getData().question.question_num));
                                tv_question_title.setText(question.title);
                                startCountDown();
                                initOptions(question.getOptions());
                            }
                        },delay);
                    }else{
                        Router.with(ChallengeStartActivity.this).toChallengeFinishActivity(id)
                                .start();
                        finish();
                    }
                }else{
                    toast(response.getErrmsg());
                }
            }
        },question.game_id,question.id,view == null ? "" : (String) view.getTag());
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_challenge_start;
    }

    @Override
    protected void onBack() {
        showExitsDialog();
    }

    @Override
    public void onBackPressed() {
        showExitsDialog();
    }

    /**
     * Both back paths and the exit button lead here. Confirming ends the challenge early through
     * the finish screen, while cancelling leaves the quiz and its countdown running.
     */
    private void showExitsDialog(){
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("提前退出答题，将无法获得答题奖励");
        dialog.setPositiveButton("确定");
        dialog.setNegativeButton("取消");
        dialog.show();
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View view) {
                Router.with(ChallengeStartActivity.this).toChallengeFinishActivity(id)
                        .start();
                finish();
            }

            @Override
            public void onNegativeButtonClick(View view) {

            }
        });
    }
}
