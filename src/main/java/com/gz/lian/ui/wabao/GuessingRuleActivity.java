/*
 * Displays game rule text. On bindData it calls Api.gamePlay with the argument 4, and on a
 * successful result it puts getRuleStr() into tv_rule. Network errors and unsuccessful results
 * leave the view unchanged and show no message, and the screen registers no listeners.
 */
package com.gz.lian.ui.wabao;

import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.GamePlayResp;
import com.gz.router.annotation.RouterAct;
import com.gz.volley.ResponListener;
import com.gz.volley.response.Response;

@RouterAct
public class GuessingRuleActivity extends BaseActivity {

    private TextView tv_rule;

    @Override
    protected int getContentView() {
        return R.layout.activity_guessing_rule;
    }

    @Override
    protected void findViews() {
        initTitleBar("游戏规则",true);
        tv_rule = getViewById(R.id.tv_rule);
    }

    @Override
    protected void bindData() {
        getPlayRule();
    }

    @Override
    protected void bindListener() {

    }
    /**
     * The error callback is empty, so a failed request leaves tv_rule with whatever the layout
     * set.
     */
    private void getPlayRule(){
        Api.gamePlay(new ResponListener<Response<GamePlayResp>>() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onResponse(Response<GamePlayResp> response) {
                if (response.isResult()){
                    tv_rule.setText(response.getData().getRuleStr());
                }
            }
        },4);
    }

}
