/*
 * Password step of registration: two password fields must match and pass the Utils checks before
 * the password is sent. On success it broadcasts a login-state change and opens the invite-code
 * screen. It also marks the stored user as having a login password and stores an MD5 hash of the
 * password on the saved account for that phone. Finally it closes the registration activity.
 */
package com.gz.lian.ui.user.register;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gz.lian.BaseFragment;
import com.gz.lian.R;
import com.gz.lian.db.impl.LoginAccountImpl;
import com.gz.lian.mode.LoginAccount;
import com.gz.lian.mode.User;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.SmsCodeResp;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.volley.ResponListener;
import com.gz.volley.response.Response;

/**
 * Description: 注册-密码步骤
 */
public class RegisterStepTwoFragment extends BaseFragment {

    private EditText et_psw;
    private EditText et_psw1;
    private TextView btn_confirm;

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Both entries must be at least 6 characters after trimming before confirm is enabled.
            // For example, "abc123" with "abc12" keeps it disabled.
            btn_confirm.setEnabled(et_psw.getText().toString().trim().length() >= 6 &&
                    et_psw1.getText().toString().trim().length() >= 6);
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.fragment_register_step_2;
    }

    @Override
    protected void findViews() {
        initTitleBar("设置密码", true);
        et_psw = getViewById(R.id.et_psw);
        et_psw1 = getViewById(R.id.et_psw1);
        btn_confirm = getViewById(R.id.btn_confirm);
    }

    @Override
    protected void bindData() {

    }

    @Override
    protected void bindListener() {
        et_psw1.addTextChangedListener(watcher);
        et_psw.addTextChangedListener(watcher);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String psw = et_psw.getText().toString().trim();
                String psw1 = et_psw1.getText().toString().trim();
                // A mismatch clears both fields; the later check failures only toast and keep the
                // text for correction.
                if(!psw.equals(psw1)){
                    toast("两次输入的密码不一致，请重新输入");
                    et_psw.setText("");
                    et_psw1.setText("");
                    return;
                }
                if(!Utils.checkPassword(psw1) || !Utils.checkPassword(psw)){
                    toast("密码必须包含数字+字母");
                    return;
                }
                if(!Utils.isNumOrLetter(psw1) || !Utils.isNumOrLetter(psw)){
                    toast("密码不能含有特殊字符");
                    return;
                }
                post();
            }
        });
    }

    private void post(){
        showProgressDialog("正在设置密码...");
        // Api.setLoginPass receives the arguments as given here: the literal 2, two nulls, and the
        // trimmed password.
        Api.setLoginPass(new ResponListener<Response<SmsCodeResp>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(Response<SmsCodeResp> response) {
                dimissProgressDialog();
                if(response.isResult()){
                    //退出或登录状态变化广播
                    toast("设置成功");
                    getActivity().sendBroadcast(new Intent("action_login"));

                    Router.with(getActivity()).toInputInviteCodeActivity().start();

                    User u = getLogindUser();
                    u.setLoginPass = true;
                    u.save();

                    // The account saved in step one is looked up by the logged-in user's phone; if
                    // none is found, no password hash is stored.
                    LoginAccount account = LoginAccountImpl.getAccount(getLogindUser().phone);
                    if(account != null) {
                        account.psw = Utils.MD5(et_psw.getText().toString().trim());
                        account.time = System.currentTimeMillis();
                        account.save();
                    }

                    getActivity().finish();
                }else
                    toast(response.getErrmsg());
            }
        }, 2, null, null, et_psw.getText().toString().trim());
    }

    @Override
    protected void onBack() {
        // Delegates to the activity's back handling, which removes the stored login and closes
        // registration.
        getActivity().onBackPressed();
    }

}
