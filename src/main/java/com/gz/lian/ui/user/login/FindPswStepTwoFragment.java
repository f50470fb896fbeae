/*
 * Drives the second step of password recovery. The user enters a new password twice, it is checked
 * locally, and it is sent hashed to the server. On success the app logs straight in with it. The
 * phone and country-code text come from step one through the arguments read in onCreate. post
 * calls Api.findLoginPass with leading argument 2, and its success leads to login. login stores
 * the returned user and token, updates the saved account record, broadcasts "action_login" and
 * closes the host activity.
 */
package com.gz.lian.ui.user.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyCookieManager;
import com.gz.lian.BaseFragment;
import com.gz.lian.R;
import com.gz.lian.db.impl.LoginAccountImpl;
import com.gz.lian.mode.LoginAccount;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.LoginResp;
import com.gz.lian.network.response.SmsCodeResp;
import com.gz.lian.utils.LocalDataUtil;
import com.gz.lian.utils.Utils;
import com.gz.volley.ResponListener;
import com.gz.volley.response.Response;

public class FindPswStepTwoFragment extends BaseFragment {

    private EditText et_psw1;
    private EditText et_psw2;
    private TextView tv_finish;

    /**
     * Phone number passed from step one under the "phone" argument.
     */
    private String phone;

    /**
     * Country-code text as displayed in step one, for example "+86". It is sent with both the
     * reset and the login.
     */
    private String crcode;


    @Override
    protected void findViews() {
        initTitleBar("设置密码", true);

        et_psw1 = getViewById(R.id.et_psw1);
        et_psw2 = getViewById(R.id.et_psw2);
        tv_finish = getViewById(R.id.tv_finish);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null here. Step one supplies the bundle through
        // startFragment.
        phone = getArguments().getString("phone");
        crcode = getArguments().getString("crcode");
    }



    @Override
    protected int getContentView() {
        return R.layout.fragment_find_psw_step_2;
    }


    @Override
    protected void bindData() {

    }

    @Override
    protected void bindListener() {
        tv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String psw1 = et_psw1.getText().toString().trim();
                String psw2 = et_psw2.getText().toString().trim();
                // Mismatch is checked first and clears both fields, which through the watchers
                // disables the finish button again.
                if (!psw1.equals(psw2)) {
                    toast("两次输入的密码不一致");
                    et_psw1.setText("");
                    et_psw2.setText("");
                    return;
                }
                // The content rules apply only after the two entries match: Utils.checkPassword
                // first, then Utils.isNumOrLetter. Each failure keeps the typed text.
                if (!Utils.checkPassword(psw1)) {
                    toast("密码必须同时包含数字+字母");
                    return;
                }
                if (!Utils.isNumOrLetter(psw1)) {
                    toast("密码不能含有特殊字符");
                    return;
                }
                // The trimmed password is what gets set, so surrounding spaces never become part
                // of it.
                post(psw1);
            }
        });
        et_psw1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Finish is enabled only when both trimmed entries have at least 6 characters. For
                // example, "abc123" with "abc12" leaves it disabled.
                tv_finish.setEnabled(et_psw1.getText().toString().trim().length() >= 6 && et_psw2.getText().toString().trim().length() >= 6);
            }
        });
        et_psw2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same rule as the first watcher, so editing either field updates the button.
                tv_finish.setEnabled(et_psw1.getText().toString().trim().length() >= 6 && et_psw2.getText().toString().trim().length() >= 6);
            }
        });
    }



    /**
     * 设置密码
     */
    private void post(final String password){
        // The plain password is kept for the login call, which hashes it itself. Only the MD5
        // digest is passed to either request.
        showProgressDialog("正在设置...");
        // Leading argument 2 sends the country code, the phone and the MD5 of the new password.
        // The code and captcha arguments are null.
        Api.findLoginPass(new ResponListener<Response<SmsCodeResp>>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dimissProgressDialog();
                connectError();
            }
            @Override
            public void onResponse(Response<SmsCodeResp> response) {
                dimissProgressDialog();
                if (response.isResult()) {
                    // The reset alone does not sign the user in. A login with the new password
                    // follows at once, with no image captcha.
                    login(phone,password,null);
                }
                else {
                    toast(response.getErrmsg());
                }
            }
        }, 2, crcode, null, null, phone, Utils.MD5(password));
    }


    /**
     * 登录
     */
    private void login(final String phone, final String password, String picCodeStr){
        showProgressDialog("正在登录...");
        Api.login(getContext(), new ResponListener<Response<LoginResp>>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dimissProgressDialog();
                connectError();
            }
            @Override
            public void onResponse(Response<LoginResp> response) {
                dimissProgressDialog();
                if (response.isResult()) {
                    toast("设置成功");
                    // The user record is saved first. Four values then go under the "logined_"
                    // keys, with the type stored as 1.
                    response.getData().getUser().save();
                    LocalDataUtil.saveData(getContext(),"logined_type", 1);
                    LocalDataUtil.saveData(getContext(),"logined_uid", response.getData().getUser().id);
                    LocalDataUtil.saveData(getContext(),"logined_account", response.getData().getUser().phone);
                    LocalDataUtil.saveData(getContext(),"logined_token", response.getData().getUser().loginToken);
                    // The same token saved locally above is also given to VolleyCookieManager.
                    VolleyCookieManager.getInstance().setToken(response.getData().getUser().loginToken);
                    // An existing saved account keeps its stored nation code, and only a new
                    // record takes crcode. Either way the password hash and time are refreshed
                    // before saving.
                    LoginAccount account = LoginAccountImpl.getAccount(phone);
                    if(account == null){
                        account = new LoginAccount();
                        account.phone = phone;
                        account.nationCode = crcode;
                    }
                    account.psw = Utils.MD5(password);
                    account.time = System.currentTimeMillis();
                    account.save();
                    // The "action_login" broadcast is sent before the activity finishes.
                    getActivity().sendBroadcast(new Intent("action_login"));
                    getActivity().finish();
                }
                else {
                    toast(response.getErrmsg());
                }
            }
        }, phone, Utils.MD5(password), crcode, 0, picCodeStr);
    }


}
