/*
 * Drives the first step of password recovery. The user enters a phone number, can pick a country
 * code, requests an SMS code and submits it for checking. Text watchers enable the send and next
 * controls by input length. Sending and checking both call Api.findLoginPass and differ in the
 * leading int argument. When the server asks for an image captcha, a dialog collects it and the
 * send is repeated with it. A passed check opens FindPswStepTwoFragment, passing the phone and the
 * displayed country-code text.
 */
package com.gz.lian.ui.user.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gz.lian.BaseFragment;
import com.gz.lian.Config;
import com.gz.lian.R;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.SmsCodeResp;
import com.gz.lian.ui.widget.CountDownTextView;
import com.gz.lian.ui.widget.dialog.CaptchaDialog;
import com.gz.router.Router;
import com.gz.volley.ResponListener;
import com.gz.volley.response.Response;

public class FindPswStepOneFragment extends BaseFragment{

    private CountDownTextView tv_countdown;
    private EditText et_phone;
    private EditText et_code;
    private TextView btn_next;
    private TextView tv_crcode;


    @Override
    protected void findViews() {
        initTitleBar("忘记密码", true);
        tv_countdown = getViewById(R.id.tv_countdown);
        et_phone = getViewById(R.id.et_phone);
        et_code = getViewById(R.id.et_code);
        btn_next = getViewById(R.id.btn_next);
        tv_crcode = getViewById(R.id.tv_crcode);

    }

    @Override
    protected void bindData() {

    }

    @Override
    protected void bindListener() {
        // Disabled views get no clicks, so vertify runs only once the code watcher below has
        // enabled this button.
        getViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vertify();
            }
        });
        tv_countdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click sends with no captcha. If the server demands one, it comes back through
                // showInputImgCodeDialog.
                sendSmsCode(null);
            }
        });
        tv_countdown.setOnCountDownListener(new CountDownTextView.OnCountDownListener() {
            @Override
            public void onFinish() {
                // Restores the label when the countdown started in sendSmsCode runs out, so the
                // user can request again.
                tv_countdown.setText("获取验证码");
            }
        });
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Sending is enabled once the trimmed phone has at least 6 characters. For
                // example, "13800" (5) keeps it disabled and a sixth digit enables it.
                tv_countdown.setEnabled(s.toString().trim().length() >= 6);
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
                // Recomputed only when the code field changes. Next needs a trimmed phone of 6 or
                // more and a code of 4 or more characters, so clearing the code after a failed
                // check disables it again.
                btn_next.setEnabled(et_phone.getText().toString().trim().length() >= 6 && et_code.getText().toString().trim().length() >= 4);
            }
        });
        tv_crcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started through the host activity with request 101, so the result arrives in
                // LoginActivity.onActivityResult, which hands it to this fragment.
                Router.with(getActivity()).toSelectNationCodeActivity().requestCode(101).start();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both checks are needed because the activity forwards every result to every fragment.
        // Only request 101 with RESULT_OK is read for an "item" extra of type Config.CRCode.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            Config.CRCode code = (Config.CRCode) data.getSerializableExtra("item");
            // Shown with a leading "+", so "86" becomes "+86". This displayed text is what later
            // requests and step two receive.
            tv_crcode.setText("+"+code.code);
        }

    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_find_psw_step_1;
    }


    /**
     * Shows the image-captcha dialog. When input finishes, it repeats the SMS request with the
     * typed captcha.
     */
    private void showInputImgCodeDialog() {
        CaptchaDialog captchaDialog = new CaptchaDialog(getActivity());
        captchaDialog.show();
        captchaDialog.setOnInputFinishListener(new CaptchaDialog.OnInputFinishListener() {
            @Override
            public void onFinish(String code) {
                sendSmsCode(code);
            }
        });
    }

    /**
     * 发送短信验证码
     */
    private void sendSmsCode(String captcha) {
        // Read at call time, so a retry from the captcha dialog uses whatever the field holds
        // then.
        final String mobile = et_phone.getText().toString().trim();
        showProgressDialog("正在获取验证码...");
        // Leading argument 0 sends the country-code text, the captcha (null on a plain click) and
        // the phone. The code and last arguments are null.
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
                    toast("验证码已发送");
                    //开始倒计时
                    tv_countdown.start(120);
                }
                else {
                    toast(response.getErrmsg());
                    // A captcha flag of 1 in the failure data asks for an image captcha. The
                    // dialog calls sendSmsCode again, so repeated failures can reopen it.
                    if(response.getData() != null && response.getData().captcha == 1){
                        //显示图形验证码对话框
                        showInputImgCodeDialog();
                    }
                }
            }
        }, 0, tv_crcode.getText().toString(), null, captcha, mobile, null);
    }


    /**
     * 验证验证码是否正确
     */
    private void vertify(){
        final String phone = et_phone.getText().toString().trim();
        final String code = et_code.getText().toString().trim();
        showProgressDialog("正在验证...");
        // Leading argument 1 sends the typed code with the country-code text and phone. The
        // captcha and last arguments are null.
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
                    toast("验证成功");

                    // 跳转到第二步
                    Bundle bundle = new Bundle();
                    // Keys "phone" and "crcode" must match what FindPswStepTwoFragment.onCreate
                    // reads.
                    bundle.putString("phone", phone);
                    bundle.putString("crcode", tv_crcode.getText().toString());
                    startFragment(FindPswStepTwoFragment.class, bundle);
                }
                else {
                    toast(response.getErrmsg());
                    // Clearing the code fires the code watcher, which disables next until a new
                    // code is typed.
                    et_code.setText("");
                }
            }
        }, 1, tv_crcode.getText().toString(), code, null, phone, null);

    }

}
