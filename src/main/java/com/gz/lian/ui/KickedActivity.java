/*
 * Shown when the session is ended: it displays the router-supplied message, if non-empty, as the
 * title. The OK button is the only way out, and it clears the stored uid and token, drops Volley's
 * token and broadcasts "action_logout".
 */
package com.gz.lian.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.VolleyCookieManager;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.utils.LocalDataUtil;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;

@RouterAct
public class KickedActivity extends BaseActivity {

    @Override
    public void findViews() {
        tv_title = (TextView) findViewById(R.id.tv_title);
    }

    private TextView tv_title;
    @RouterValue(key = "msg")
    private String msg;

    @Override
    public void bindData() {
        if (!TextUtils.isEmpty(msg)) {
            tv_title.setText(msg);
        }
    }

    @Override
    public void bindListener() {
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit();
            }
        });
    }

    /**
     * Clears login state but does not call finish, so this screen stays until something else
     * closes it.
     */
    private void exit() {
        LocalDataUtil.removeData(getApplicationContext(), "logined_uid");
        LocalDataUtil.removeData(getApplicationContext(), "logined_token");
        VolleyCookieManager.getInstance().setToken(null);
        sendBroadcast(new Intent("action_logout"));
    }

    @Override
    public int getContentView() {
        return R.layout.activity_kicked;
    }

    /**
     * Back is swallowed here and in onBack, so the user cannot leave without pressing OK.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onBack() {
    }
}
