/*
 * Signs in with a phone number and an SMS code. Both the code request and the login go through
 * Api.loginBySms. sendSmsCode passes the phone, nation code and optional image captcha with a
 * trailing 0; login passes the phone, code and nation code with a trailing 1. A successful code
 * request starts the countdown on tv_get_code, and a captcha demand opens a dialog whose input
 * re-runs sendSmsCode. On login success the user and session values are stored, new users are sent
 * to enter an invite code, action_login is broadcast and the activity finishes.
 */
package com.gz.lian.ui.user.login;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyCookieManager;
import com.gz.lian.BaseFragment;
import com.gz.lian.Config;
import com.gz.lian.R;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.LoginResp;
import com.gz.lian.ui.widget.CountDownTextView;
import com.gz.lian.ui.widget.dialog.CaptchaDialog;
import com.gz.lian.utils.LocalDataUtil;
import com.gz.router.Router;
import com.gz.volley.ResponListener;
import com.gz.volley.response.Response;

public class LoginBySmsFragment extends BaseFragment {
    private EditText et_account;
    private EditText et_code;
    private CountDownTextView tv_get_code;
    private TextView btn_login;
    private TextView tv_crcode;

    @Override
    protected void findViews() {
        initTitleBar("", true);
        et_account = getViewById(R.id.et_account);
        et_code = getViewById(R.id.et_code);
        tv_get_code = getViewById(R.id.tv_get_code);
        btn_login = getViewById(R.id.btn_login);
        tv_crcode = getViewById(R.id.tv_crcode);
    }

    @Override
    protected void bindData() {
    }

    @Override
    protected void bindListener() {
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        getViewById(R.id.tv_psw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When more than one fragment is in this manager, popping goes back instead of
                // stacking a second password screen; when this is the only fragment, the password
                // fragment is started.
                if (getFragmentManager().getFragments().size() > 1) {
                    getFragmentManager().popBackStack();
                } else {
                    startFragment(LoginByPhoneFragment.class);
                }
            }
        });

        getViewById(R.id.tv_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(getActivity()).toRegisterActivity().start();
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
                // Getting a code requires that the countdown time is at most 0 and that the phone
                // has at least 6 untrimmed characters; for example, 12345 keeps the button
                // disabled.
                tv_get_code.setEnabled(tv_get_code.getCountDownTime() <= 0 && s.toString()
                        .length() >= 6);
                // Login needs that 6-character phone and a trimmed code of at least 4 characters;
                // for example, phone 123456 with code 123 keeps the button disabled.
                btn_login.setEnabled(s.toString()
                        .length() >= 6 && et_code.getText().toString().trim().length()
                        >= 4);
            }
        });

        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Applies the same rule as the account watcher, recomputed whenever the code
                // changes.
                btn_login.setEnabled(et_account.getText().toString()
                        .length() >= 6 && et_code.getText().toString().trim().length() >= 4);
            }
        });

        tv_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmsCode(null);
            }
        });

        tv_get_code.setOnCountDownListener(new CountDownTextView.OnCountDownListener() {
            @Override
            public void onFinish() {
                // Restores the button label once the countdown finishes.
                tv_get_code.setText("获取验证码");
            }
        });

        tv_crcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(getActivity())
                        .toSelectNationCodeActivity()
                        .requestCode(101)
                        .start();
            }
        });

        // The terms and privacy links open their Config URLs in the web activity.
        getViewById(R.id.tv_xieyi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(getActivity())
                        .toWebActivity(Config.TERMS_URL)
                        .start();
            }
        });

        getViewById(R.id.tv_privace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(getActivity())
                        .toWebActivity(Config.PRIVACE_URL)
                        .start();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Only a successful return for request 101 is handled; the picked code is shown with a
            // leading plus and sent as the nation code by both requests.
            if (requestCode == 101) {
                Config.CRCode crCode = (Config.CRCode) data.getSerializableExtra("item");
                tv_crcode.setText("+" + crCode.code);
            }
        }
    }

    private void showInputImgCodeDialog() {
        CaptchaDialog dialog = new CaptchaDialog(getActivity());
        dialog.show();
        dialog.setOnInputFinishListener(new CaptchaDialog.OnInputFinishListener() {
            @Override
            public void onFinish(String captcha) {
                // Retries the code request with the entered image code; login itself has no
                // captcha retry.
                sendSmsCode(captcha);
            }
        });
    }

    /**
     * captcha is null on a plain click and holds the dialog input on a retry. The phone is sent
     * untrimmed here, unlike in login.
     */
    private void sendSmsCode(String captcha) {
        showProgressDialog("正在获取验证码");
        Api.loginBySms(getActivity(), new ResponListener<Response<LoginResp>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(Response<LoginResp> response) {
                dimissProgressDialog();
                if (response.isResult()) {
                    toast("验证码已发送");
                    // The countdown starts only after the server accepts, so a failed request does
                    // not start it.
                    tv_get_code.start();
                } else {
                    toast(response.getErrmsg());
                    // Only a captcha flag of 1 opens the dialog; other errors just show the server
                    // message.
                    if (response.getData() != null && response.getData().captcha == 1) {
                        showInputImgCodeDialog();
                    }
                }
            }
        }, et_account.getText().toString(), null, tv_crcode.getText().toString(), captcha, 0);
    }

    private void login() {
        showProgressDialog("正在登录");
        Api.loginBySms(getActivity(), new ResponListener<Response<LoginResp>>() {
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
                    response.getData().getUser().save();
                    // Type 0 marks an SMS login, against 1 in the password fragment; unlike there,
                    // logined_account is not written here.
                    LocalDataUtil.saveData(getContext(), "logined_type", 0);
                    LocalDataUtil.saveData(getContext(), "logined_uid", response
                            .getData().getUser().id);
                    LocalDataUtil.saveData(getContext(), "logined_token", response
                            .getData().getUser().loginToken);
                    VolleyCookieManager.getInstance().setToken(response.getData().getUser()
                            .loginToken);

                    // An is_new value of 1 opens the invite-code screen, and the broadcast and
                    // finish still follow right after.
                    if (response.getData().is_new == 1) {
                        Router.with(getActivity()).toInputInviteCodeActivity().start();
                    }
                    getActivity().sendBroadcast(new Intent("action_login"));
                    getActivity().finish();
                } else {
                    toast(response.getErrmsg());
                    // A failed login clears the code so a new one can be entered; through the code
                    // watcher, this also disables the login button.
                    et_code.setText("");
                }
            }
        }, et_account.getText().toString().trim(), et_code.getText().toString().trim(),
                tv_crcode.getText().toString(), null, 1);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_login_by_sms;
    }
}
