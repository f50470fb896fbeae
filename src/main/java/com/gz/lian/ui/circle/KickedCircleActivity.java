/*
 * Shows a notice that blocks the user and says they were removed from the named circle. Its only
 * exit is the OK button, which broadcasts "exit_circle" so FootprintActivity's receiver closes
 * that screen, and then finishes this one.
 */
package com.gz.lian.ui.circle;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;

@RouterAct
public class KickedCircleActivity extends BaseActivity {
    @RouterValue(key = "circleName")
    private String circleName;

    private TextView tv_msg;
    private TextView tv_ok;

    @Override
    public void findViews() {
        tv_msg = getViewById(R.id.tv_msg);
        tv_ok = getViewById(R.id.tv_ok);
    }

    @Override
    public void bindData() {
        tv_msg.setText(String.format("%s的管理员已将您移出圈子", circleName));
    }

    @Override
    public void bindListener() {
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBroadcast(new Intent("exit_circle"));
                finish();
            }
        });
    }

    @Override
    public int getContentView() {
        return R.layout.activity_kicked_circle;
    }

    @Override
    protected void onBack() {
        //禁用返回键
    }

    /**
     * With empty bodies in both back hooks, the system back key cannot close this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
