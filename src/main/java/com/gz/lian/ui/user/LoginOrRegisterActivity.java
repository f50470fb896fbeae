/*
 * Shows a chooser screen with close, login and register buttons. Login opens the login screen on
 * the home tab and register opens the registration screen, and every button finishes this
 * activity. As a result, going back from the next screen does not return here.
 */
package com.gz.lian.ui.user;

import android.view.View;

import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.ui.user.login.LoginActivity;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;

@RouterAct
public class LoginOrRegisterActivity extends BaseActivity {


    @Override
    protected void findViews() {
    }

    @Override
    protected void bindData() {

    }

    @Override
    protected void bindListener() {
        getViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(LoginOrRegisterActivity.this).toLoginActivity(LoginActivity.TAB_HOME).start();
                // Finishing right after starting the login screen removes this chooser from the
                // back stack.
                finish();
            }
        });

        getViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(LoginOrRegisterActivity.this).toRegisterActivity().start();
                finish();
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_login_or_register;
    }
}
