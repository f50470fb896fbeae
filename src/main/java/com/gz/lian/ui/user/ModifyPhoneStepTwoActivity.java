/*
 * Runs the second step of changing the bound phone number: the user enters a new phone number, can
 * pick a nation code, requests an SMS code and then submits it. Both requests go through
 * Api.modifyPhone, with type 2 to send the code and 3 to submit it, and both read the phone and
 * nation-code text from the views at call time. A shared text watcher enables the submit and send
 * controls from the field lengths. If a send fails and the response asks for a captcha, a dialog
 * collects an image code and the send is retried with it. A successful change saves the user
 * record, clears the local login, broadcasts a logout and finishes.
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
import com.gz.lian.Config;
import com.gz.lian.R;
import com.gz.lian.mode.User;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.SmsCodeResp;
import com.gz.lian.ui.widget.CountDownTextView;
import com.gz.lian.ui.widget.dialog.CaptchaDialog;
import com.gz.lian.utils.LocalDataUtil;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.volley.ResponListener;
import com.gz.volley.response.Response;

@RouterAct
public class ModifyPhoneStepTwoActivity extends BaseActivity {
    private CountDownTextView tv_countdown;
    private EditText et_code;
    private TextView tv_next;
    private EditText et_phone;
    private TextView tv_nation_code;
    /**
     * Set only from the nation code picker's result and null until then; the requests send the
     * displayed text in tv_nation_code, not this field.
     */
    private Config.CRCode nationCode;

    @Override
    protected int getContentView() {
        return R.layout.activity_modify_phone_step2;
    }

    @Override
    protected void findViews() {
        initTitleBar("修改绑定手机", true);
        tv_countdown = getViewById(R.id.tv_countdown);
        et_code = getViewById(R.id.et_code);
        tv_next = getViewById(R.id.tv_next);
        et_phone = getViewById(R.id.et_phone);
        tv_nation_code  = getViewById(R.id.tv_nation_code);
        // The countdown length is set here, before any start() call in sendSmsCode.
        tv_countdown.setCountDownTime(120);
    }

    @Override
    protected void bindListener() {
        et_code.addTextChangedListener(watcher);
        et_phone.addTextChangedListener(watcher);
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the code is passed; setPhone reads the phone and nation code itself.
                setPhone(et_code.getText().toString().trim());
            }
        });
        tv_countdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first send carries no captcha; one is added only after the server asks for
                // it.
                sendSmsCode(null);
            }
        });
        tv_countdown.setOnCountDownListener(new CountDownTextView.OnCountDownListener() {
            @Override
            public void onFinish() {
                tv_countdown.setText("获取验证码");
            }
        });

        tv_nation_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 101 is the one onActivityResult checks for.
                Router.with(ModifyPhoneStepTwoActivity.this).toSelectNationCodeActivity().requestCode(101).start();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed pick from the nation code screen is applied; a cancelled pick leaves
        // the previous code shown.
        if (requestCode == 101 && resultCode == RESULT_OK){
            // The label gets a "+" prefix, e.g. code 86 shows "+86", and that prefixed label text
            // is what both requests send.
            nationCode = (Config.CRCode) data.getSerializableExtra("item");
            tv_nation_code.setText("+" + nationCode.code);
        }
    }

    @Override
    protected void bindData() {
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: code "1234" with phone "138000" enables submit, and a 3-character code
            // keeps it disabled; this runs only on text changes, so the initial state comes from
            // the layout.
            tv_next.setEnabled(et_code.getText().toString().trim().length() >= 4
                    && et_phone.getText().toString().trim().length() >= 6);
            // Sending a code needs at least 6 phone characters and a finished countdown.
            tv_countdown.setEnabled(et_phone.getText().toString().trim().length() >= 6
                    && tv_countdown.getCountDownTime() <= 0);
        }
    };


    /**
     * The dialog is shown before its listener is set; entering an image code retries sendSmsCode
     * with it.
     */
    private void showInputImgCodeDialog() {
        final CaptchaDialog captchaDialog = new CaptchaDialog(ModifyPhoneStepTwoActivity.this);
        captchaDialog.show();
        captchaDialog.setOnInputFinishListener(new CaptchaDialog.OnInputFinishListener() {
            @Override
            public void onFinish(String imgCode) {
                sendSmsCode(imgCode);
            }
        });

    }

    private void sendSmsCode(final String captcha){
        showProgressDialog("正在获取验证码...");
        Api.modifyPhone(new ResponListener<Response<SmsCodeResp>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(Response<SmsCodeResp> response) {
                dimissProgressDialog();
                if (response.isResult()){
                    toast("验证码已发送");
                    // Starting the countdown; its onFinish listener restores the "get code" label.
                    tv_countdown.start();
                }else{
                    toast(response.getErrmsg());
                    if (response.getData() != null && response.getData().captcha == 1) {
                        showInputImgCodeDialog();
                    } else {
                        // With no captcha requested, the label is reset so the user can try again.
                        tv_countdown.setText("获取验证码");
                    }
                }
            }
        }, 2, null, captcha, et_phone.getText().toString().trim(),tv_nation_code.getText().toString().trim());
    }

    private void setPhone(final String code){
        showProgressDialog("正在修改...");
        Api.modifyPhone(new ResponListener<Response<SmsCodeResp>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(Response<SmsCodeResp> response) {
                dimissProgressDialog();
                if (response.isResult()){
                    toast("手机号修改成功");
                    // The phone and nation code are read again at response time, so the fields'
                    // current values are what get saved.
                    User user = getLogindUser();
                    user.phone = et_phone.getText().toString().trim();
                    user.nationCode = tv_nation_code.getText().toString().trim();
                    user.save();
                    // The session is cleared before finishing, so the user must log in again with
                    // the new number.
                    logout();
                    finish();
                }else{
                    toast(response.getErrmsg());
                    // Clearing the code makes the watcher disable submit until a new code is
                    // typed.
                    if (et_code != null){
                        et_code.setText("");
                    }
                }
            }
        }, 3, code, null, et_phone.getText().toString().trim(),tv_nation_code.getText().toString().trim());
    }

    /**
     * Removes the stored uid and token keys, clears the cookie manager's token, and broadcasts
     * "action_logout" for any registered receivers.
     */
    private void logout(){
        LocalDataUtil.removeData(getApplicationContext(), "logined_uid");
        LocalDataUtil.removeData(getApplicationContext(), "logined_token");
        VolleyCookieManager.getInstance().setToken(null);
        sendBroadcast(new Intent("action_logout"));
    }
}
