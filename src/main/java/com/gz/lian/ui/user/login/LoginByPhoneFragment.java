/*
 * Lets a user sign in with a phone number and password, or move on to WeChat auth, SMS login,
 * registration or password recovery. findViews prefills the form from a remembered LoginAccount or
 * from the last logged-in phone. bindData registers the WeChat API, and bindListener wires the
 * buttons and text watchers. The shared mAccount decides whether the password sent is the stored
 * hash or the MD5 of what was typed, and an edit in either field drops it. A successful login
 * stores the user and session values, updates the remembered account, broadcasts action_login and
 * finishes the activity; a server captcha demand opens a dialog that retries the login.
 */
package com.gz.lian.ui.user.login;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyCookieManager;
import com.gz.lian.BaseFragment;
import com.gz.lian.Config;
import com.gz.lian.R;
import com.gz.lian.db.impl.LoginAccountImpl;
import com.gz.lian.mode.LoginAccount;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.LoginResp;
import com.gz.lian.ui.widget.CleanEditText;
import com.gz.lian.ui.widget.dialog.CaptchaDialog;
import com.gz.lian.utils.LocalDataUtil;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.volley.ResponListener;
import com.gz.volley.response.Response;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class LoginByPhoneFragment extends BaseFragment {
    private CleanEditText et_account;
    private CleanEditText et_password;
    private CheckBox cb_remember;
    private TextView tv_crcode;
    private TextView btn_login;
    private IWXAPI api;

    // Remembered account; its psw is already hashed
    private LoginAccount mAccount;

    @Override
    protected void findViews() {
        initTitleBar("", true);
        et_account = getViewById(R.id.et_account);
        et_password = getViewById(R.id.et_password);
        cb_remember = getViewById(R.id.cb_remember);
        tv_crcode = getViewById(R.id.tv_crcode);
        btn_login = getViewById(R.id.btn_login);

        // A non-null result means the stored hash will be sent rather than the password field, so
        // the field only needs some text to enable the login button.
        mAccount = LoginAccountImpl.getLoginedAccount();
        if (mAccount != null) {
            et_account.setText(mAccount.phone);
            // This text is never sent while mAccount is set, because the click handler passes
            // mAccount.psw instead. If these setText calls ran after the watchers were attached,
            // the watchers would clear mAccount.
            et_password.setText("11111111");
            et_account.setSelection(mAccount.phone.length());
            tv_crcode.setText(mAccount.nationCode);
            btn_login.setEnabled(true);
        } else {
            // Without a remembered account, only the phone saved under logined_account by the last
            // successful login is restored; the password field stays empty.
            String account = LocalDataUtil.getData(getActivity(), "logined_account", String.class);
            if (account != null) {
                et_account.setText(account);
            }
        }
    }

    @Override
    protected void bindData() {
        // Creates and registers the WeChat API object that loginByWechat sends its auth request
        // through.
        api = WXAPIFactory.createWXAPI(getActivity(), "WECHAT_APP_ID", true);
        api.registerApp("WECHAT_APP_ID");
    }

    @Override
    protected void bindListener() {
        // Clearing the phone also empties the password. That setText fires the password watcher,
        // which drops any remembered account.
        et_account.setOnClearListener(new CleanEditText.OnClearListener() {
            @Override
            public void onClear() {
                et_password.setText("");
                btn_login.setEnabled(false);
            }
        });

        et_password.setOnClearListener(new CleanEditText.OnClearListener() {
            @Override
            public void onClear() {
                btn_login.setEnabled(false);
            }
        });

        getViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = et_account.getText().toString().trim();
                String pass = et_password.getText().toString().trim();
                // With a remembered account, the field text is ignored and the stored hash is
                // passed; login then skips hashing because mAccount is non-null. Example: a
                // remembered psw H is sent as H, while a typed abc with no remembered account is
                // sent as MD5(abc).
                String psw = (mAccount != null ? mAccount.psw : pass);
                login(account, psw, null);
            }
        });

        getViewById(R.id.tv_forget_psw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(getActivity()).toFindPasswordActivity().start();
            }
        });

        getViewById(R.id.tv_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(getActivity()).toRegisterActivity().start();
            }
        });

        getViewById(R.id.tv_sms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragment(LoginBySmsFragment.class);
            }
        });

        getViewById(R.id.tv_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginByWechat();
            }
        });

        // Request code 101 ties this pick to the matching branch in onActivityResult.
        tv_crcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(getActivity())
                        .toSelectNationCodeActivity()
                        .requestCode(101)
                        .start();
            }
        });

        et_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing the phone means a different account, so the remembered one is dropped
                // and its password cleared. That setText re-enters the password watcher, which now
                // finds mAccount null and only recomputes the button.
                if (mAccount != null) {
                    mAccount = null;
                    et_password.setText("");
                }
                // The button is enabled only when both trimmed fields are non-empty; for example,
                // a password of two spaces leaves it disabled.
                btn_login.setEnabled(et_account.getText().toString().trim().length() > 0 &&
                        et_password.getText().toString().trim().length() > 0);
            }
        });

        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change to the password while an account is remembered drops the account and
                // empties the field. The user then types the full password, which login hashes.
                // The nested setText runs this watcher again with mAccount null, so it only
                // updates the button.
                if (mAccount != null) {
                    mAccount = null;
                    et_password.setText("");
                }
                btn_login.setEnabled(et_account.getText().toString().trim().length() > 0 &&
                        et_password.getText().toString().trim().length() > 0);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return for request 101 is handled. The picked Config.CRCode arrives
        // under the extra item, and its code is shown with a leading plus; login later sends that
        // text as the nation code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {
                Config.CRCode crCode = (Config.CRCode) data.getSerializableExtra("item");
                tv_crcode.setText("+" + crCode.code);
            }
        }
    }

    private void loginByWechat() {
        // If the WeChat package is absent, the method shows a toast and sends nothing.
        if (!Utils.checkApkExist(getActivity(), "com.tencent.mm")) {
            toast("当前手机没有安装微信", 0);
            return;
        }

        // Builds an auth request with user-info scope and a fixed state value, then hands it to
        // the registered API.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "guan";
        api.sendReq(req);
    }

    /**
     * Sends phone, password and nation code to Api.login, with captcha null on a first try and the
     * dialog's input on a retry. pwd is hashed with MD5 only when no account is remembered, so a
     * stored hash is never hashed twice.
     */
    private void login(String phone,String pwd,String captcha){
        showProgressDialog("正在登录...");
        Api.login(getContext(), new ResponListener<Response<LoginResp>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(Response<LoginResp> response) {
                dimissProgressDialog();
                if (response.isResult()) {
                    toast("登录成功");
                    // Persists the user and stores login type 1, uid, phone and token, then sets
                    // the token on the Volley cookie manager so later requests carry it.
                    response.getData().getUser().save();
                    LocalDataUtil.saveData(getContext(), "logined_type", 1);
                    LocalDataUtil.saveData(getContext(), "logined_uid", response
                            .getData().getUser().id);
                    LocalDataUtil.saveData(getContext(), "logined_account", response
                            .getData().getUser().phone);
                    LocalDataUtil.saveData(getContext(), "logined_token", response
                            .getData().getUser().loginToken);
                    VolleyCookieManager.getInstance().setToken(response.getData().getUser()
                            .loginToken);

                    // Looks up a saved entry for this phone so that remembering updates it rather
                    // than creating a second one; a new entry takes the nation code currently
                    // shown.
                    LoginAccount account = LoginAccountImpl.getAccount(phone);
                    if (cb_remember.isChecked()) {
                        if (account == null) {
                            account = new LoginAccount();
                            account.phone = phone;
                            account.nationCode = tv_crcode.getText().toString().trim();
                        }
                        // Stores the same value that was sent: the MD5 of the typed password, or
                        // the already hashed value when the login came from a remembered account.
                        // time records this login.
                        account.psw = (mAccount == null ? Utils.MD5(pwd) : pwd);
                        account.time = System.currentTimeMillis();
                        account.save();
                    } else {
                        // With remember unchecked, LoginAccountImpl.clean is called instead of
                        // saving, so the next visit only prefills the phone from logined_account.
                        LoginAccountImpl.clean();
                    }
                    // Receivers of action_login learn of the new session before the host activity
                    // closes.
                    getActivity().sendBroadcast(new Intent("action_login"));
                    getActivity().finish();
                } else {
                    toast(response.getErrmsg());
                    // A captcha flag of 1 opens the image-code dialog and keeps the password for
                    // the retry; any other failure empties the password field.
                    if (response.getData() != null && response.getData().captcha == 1) {
                        showInputImgCodeDialog();
                    } else {
                        et_password.setText("");
                    }
                }
            }
        }, phone, mAccount == null ? Utils.MD5(pwd) : pwd, tv_crcode
                .getText().toString(), 0, captcha);
    }

    private void showInputImgCodeDialog() {
        // Captures the raw field text when the dialog opens, so the retry sends what was typed
        // then; login hashes it unless an account is remembered.
        final String pass = et_password.getText().toString();
        CaptchaDialog dialog = new CaptchaDialog(getActivity());
        dialog.show();
        dialog.setOnInputFinishListener(new CaptchaDialog.OnInputFinishListener() {
            @Override
            public void onFinish(String captcha) {
                login(et_account.getText().toString().trim(), mAccount ==
                        null ? pass : mAccount.psw, captcha);
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_login_by_phone;
    }
}
