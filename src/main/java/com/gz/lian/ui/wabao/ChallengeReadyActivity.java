/*
 * Shows a challenge before it starts, using the Challenge object passed by the router: the
 * question count and the play rules fetched from the server. The start button opens the answering
 * screen if the challenge is unfinished, or the result screen if it is finished, and closes this
 * screen either way.
 */
package com.gz.lian.ui.wabao;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.mode.Challenge;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.GamePlayResp;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.Response;

@RouterAct
public class ChallengeReadyActivity extends BaseActivity {

    private View v_status_bar;
    private TextView tv_shengyu;
    private View fl_share;

    /**
     * Read in bindData and in the start click, so the router must supply it before findViews and
     * bindData run.
     */
    @RouterValue(key = "item")
    private Challenge mChallenge;
    private TextView tv_rule;

    @Override
    protected void findViews() {
        setFitsSystemWindows(false);
        setTranslucentStatusBar(true);
        initTitleBar("", true);
        v_status_bar = getViewById(R.id.v_status_bar);
        // Resizes the spacer to the status bar height on every layout pass, the same as on the
        // result screen.
        v_status_bar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v_status_bar.getLayoutParams();
                params.height = getStatusBarHeight();
                v_status_bar.setLayoutParams(params);
            }
        });
        tv_shengyu = getViewById(R.id.tv_shengyu);
        fl_share = getViewById(R.id.fl_share);
        tv_rule = getViewById(R.id.tv_rule);

    }

    @Override
    protected void bindData() {
        tv_shengyu.setText(String.format("共%d题",mChallenge.total));
        getPlayRule();
    }

    @Override
    protected void bindListener() {
        findViewById(R.id.tv_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // is_finish 0 means the challenge is not done, so the start screen opens. Any
                // other value opens the result screen for the same id.
                if (mChallenge.is_finish == 0){
                    Router.with(ChallengeReadyActivity.this).toChallengeStartActivity(mChallenge.id).start();
                    // Calling finish removes this screen from the back stack, so Back from the
                    // next screen skips it.
                    finish();
                }else{
                    Router.with(ChallengeReadyActivity.this).toChallengeFinishActivity(mChallenge.id).start();
                    finish();
                }
            }
        });
    }

    private void getPlayRule(){
        // Failures are ignored, so tv_rule keeps its layout text when the request fails or the
        // server returns a non-success result.
        Api.gamePlay(new ResponListener<Response<GamePlayResp>>() {
            @Override
            public void onResponse(Response<GamePlayResp> response) {
                if (response.isResult()){
                    tv_rule.setText(response.getData().getRuleStr());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        },3);
    }


    @Override
    protected int getContentView() {
        return R.layout.activity_challenge_ready;
    }
}
