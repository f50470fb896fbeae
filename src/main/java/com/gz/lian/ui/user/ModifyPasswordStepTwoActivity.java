/*
 * Second step of the login-password change: it collects the new password twice, checks it locally,
 * and sends it with Api.setLoginPass using type 2. One shared TextWatcher enables the finish
 * button. A LimitTextChangeListener on each field applies a limit of 20 with its message. After a
 * successful reply the stored login uid and token, the cookies and the request token are cleared,
 * and an "action_logout" broadcast is sent.
 */
package com.gz.lian.ui.user;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyCookieManager;
import com.gz.lian.BaseActivity;
import com.gz.lian.LimitTextChangeListener;
import com.gz.lian.R;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.SmsCodeResp;
import com.gz.lian.utils.LocalDataUtil;
import com.gz.lian.utils.Utils;
import com.gz.router.annotation.RouterAct;
import com.gz.volley.ResponListener;
import com.gz.volley.response.Response;

@RouterAct
public class ModifyPasswordStepTwoActivity extends BaseActivity {
    private TextView tv_finish;
    private EditText et_psw1;
    private EditText et_psw2;

    @Override
    protected void findViews() {
        initTitleBar("修改登录密码", true);
        tv_finish = getViewById(R.id.tv_finish);
        et_psw1 = getViewById(R.id.et_psw1);
        et_psw2 = getViewById(R.id.et_psw2);
    }

    /**
     * Shared by both fields. It always reads both fields, whichever one changed, so the button
     * reflects the pair as a whole.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        @Override
        public void afterTextChanged(Editable s) {
            String psw_1 = et_psw1.getText().toString().trim();
            String psw_2 = et_psw2.getText().toString().trim();
            // Both trimmed inputs need at least 6 characters. For example, 6 and 5 characters
            // leave the button disabled, while 6 and 6 enable it.
            tv_finish.setEnabled(psw_1.length() >= 6 && psw_2.length() >= 6);
        }
    };

    @Override
    protected void bindData() {
    }

    @Override
    protected void bindListener() {
        et_psw1.addTextChangedListener(watcher);
        et_psw2.addTextChangedListener(watcher);

        // Each field gets its own limiter with a limit of 20, on top of the shared minimum-length
        // watcher.
        et_psw1.addTextChangedListener(new LimitTextChangeListener(et_psw1,20,"新密码位数为6-20位"));
        et_psw2.addTextChangedListener(new LimitTextChangeListener(et_psw2,20,"新密码位数为6-20位"));

        tv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String psw_1 = et_psw1.getText().toString().trim();
                String psw_2 = et_psw2.getText().toString().trim();

                // The checks run in order: checkPassword on both, then isNumOrLetter on both, then
                // equality. The first check that fails picks the toast, and both fields are then
                // cleared so the user retypes the pair.
                if (Utils.checkPassword(psw_1) && Utils.checkPassword(psw_2)){
                    if (Utils.isNumOrLetter(psw_1) && Utils.isNumOrLetter(psw_2)){
                        if (!psw_1.equals(psw_2))
                        {
                            toast("两次输入的密码不一致，请重新输入");
                            et_psw1.setText(null);
                            et_psw2.setText(null);
                        }else {
                            // psw_1 is sent because it equals psw_2 at this point.
                            post(psw_1);
                        }
                    }else{
                        toast("密码不能含有特殊字符");
                        et_psw1.setText(null);
                        et_psw2.setText(null);
                    }
                }else{
                    toast("密码必须包含数字+字母");
                    et_psw1.setText(null);
                    et_psw2.setText(null);
                }
            }
        });
    }

    /**
     * Type 2 with only the password set. The SMS code and captcha are passed as null.
     */
    private void post(String password){
        showProgressDialog("正在设置...");
        Api.setLoginPass(new ResponListener<Response<SmsCodeResp>>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(Response<SmsCodeResp> response) {
                dimissProgressDialog();
                if (response.isResult()){
                    toast("账号密码修改成功");
                    // The stored uid and token, the cookies and the token are all cleared before
                    // the logout broadcast is sent.
                    LocalDataUtil.removeData(getApplicationContext(), "logined_uid");
                    LocalDataUtil.removeData(getApplicationContext(), "logined_token");
                    VolleyCookieManager.getInstance().clearCookie();
                    VolleyCookieManager.getInstance().setToken(null);
                    sendBroadcast(new Intent("action_logout"));
                }else{
                    // On a server failure the fields keep their text. Only the local checks clear
                    // them.
                    toast(response.getErrmsg());
                }
            }
        },2,null,null,password);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_modify_password_step2;
    }
}
