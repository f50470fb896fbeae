/*
 * Confirmation screen shown after an appeal succeeds. The home button calls sendExitBroadcast with
 * MainActivity's class name, and the close icon just finishes this screen.
 */
package com.gz.lian.ui.circle;

import android.view.View;

import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.ui.MainActivity;
import com.gz.router.annotation.RouterAct;

@RouterAct()
public class AppealSuccessActivity extends BaseActivity {
    @Override
    protected int getContentView() {
        return R.layout.activity_appeal_success;
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void bindData() {

    }

    @Override
    protected void bindListener() {
        findViewById(R.id.tv_gohome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendExitBroadcast(MainActivity.class.getName());
            }
        });
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
