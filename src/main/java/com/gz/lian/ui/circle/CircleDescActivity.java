/*
 * Displays a circle's background image, name, domain and description, taken from a setup object
 * the router injects into the activity. A broadcast receiver for the "exit_circle" action closes
 * this screen, so leaving a circle elsewhere also dismisses its info page. The receiver is
 * registered in bindListener and unregistered in onDestroy, so the two must stay paired.
 */
package com.gz.lian.ui.circle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.network.response.CircleSetupResp;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;

@RouterAct
public class CircleDescActivity extends BaseActivity {

    /**
     * Filled by the router under the key "setup" before bindData reads it. A null value would fail
     * there.
     */
    @RouterValue(key = "setup")
    private CircleSetupResp.Setup setup;

    private ImageView iv_bg;
    private TextView tv_name;
    private TextView tv_domain;
    private TextView tv_desc;

    private BroadcastReceiver mReceiver;

    @Override
    protected void findViews() {
        initTitleBar("圈子信息", true);
        iv_bg = getViewById(R.id.iv_bg);
        tv_name = getViewById(R.id.tv_name);
        tv_domain = getViewById(R.id.tv_domain);
        tv_desc = getViewById(R.id.tv_desc);
    }

    @Override
    protected void bindData() {
        Glide.with(CircleDescActivity.this).load(setup.bgimg).placeholder(R.drawable.default_image).dontAnimate().into(iv_bg);
        tv_name.setText(setup.name);
        tv_domain.setText(setup.domain);
        tv_desc.setText(setup.desc);
    }

    @Override
    protected void bindListener() {

        // Any "exit_circle" broadcast finishes this screen. The intent's extras are ignored, so it
        // does not matter which circle was left.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("exit_circle");
        // Not exported where Android allows it, so only this app's broadcasts reach the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // This needs bindListener to have registered the receiver. Unregistering one that was
        // never registered throws.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_circle_desc;
    }

}
