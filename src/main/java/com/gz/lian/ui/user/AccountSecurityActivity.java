/*
 * Shows the account's phone and password state and routes to the screens that change them or list
 * devices. The phone row opens binding when no phone is stored and the modify flow otherwise. Only
 * binding is started for a result, which this screen passes on to its own caller.
 */
package com.gz.lian.ui.user;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.mode.User;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;

@RouterAct
public class AccountSecurityActivity extends BaseActivity {
    private TextView tv_phone, tv_password;

    @Override
    protected void findViews() {
        initTitleBar("账户安全", true);
        tv_phone = getViewById(R.id.tv_phone);
        tv_password = getViewById(R.id.tv_password);
    }

    @Override
    protected void bindData() {
        User user = getLogindUser();
        // An empty or null phone shows a not-bound label; otherwise secretPhone masks the number.
        tv_phone.setText(TextUtils.isEmpty(user.phone) ? "未绑定" : Utils.secretPhone(user.phone));
        // When a login password is set the field is left blank; otherwise it shows a not-set
        // label.
        tv_password.setText(user.setLoginPass ? "" : "未设置");
    }

    @Override
    protected void bindListener() {
        findViewById(R.id.ll_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check reads the logged-in user at click time, not the value shown in
                // bindData.
                if (TextUtils.isEmpty(getLogindUser().phone)) {
                    // Request code 101 links the bind result back to onActivityResult.
                    Router.with(AccountSecurityActivity.this).toBindPhoneActivity().requestCode(101).start();
                } else {
                    Router.with(AccountSecurityActivity.this).toModifyPhoneStepOneActivity().start();
                }
            }
        });

        findViewById(R.id.ll_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(AccountSecurityActivity.this).toModifyPasswordStepOneActivity().start();
            }
        });

        findViewById(R.id.ll_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(AccountSecurityActivity.this).toDeviceListActivity().start();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is the value of RESULT_OK. After a successful bind, this screen reports success to
        // its caller and closes.
        if (requestCode == 101 && resultCode == -1) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_account_security;
    }
}
