/*
 * Runs the first step of changing the bound phone: it shows the masked current number, requests an
 * SMS code, checks the code the user types, and on success opens the second step. Both requests go
 * through Api.modifyPhone, with mode 0 to send a code and mode 1 to verify one. When a send fails
 * with captcha set to 1, an image-code dialog collects a code and the send is retried with it, and
 * the retry can ask again.
 */
package com.gz.lian.ui.user;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.mode.User;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.SmsCodeResp;
import com.gz.lian.ui.widget.CountDownTextView;
import com.gz.lian.ui.widget.dialog.CaptchaDialog;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.volley.ResponListener;
import com.gz.volley.response.Response;

@RouterAct
public class ModifyPhoneStepOneActivity extends BaseActivity {
    private TextView tv_phone;
    private CountDownTextView tv_countdown;
    private EditText et_code;
    private TextView tv_next;

    @Override
    protected int getContentView() {
        return R.layout.activity_modify_phone_step1;
    }

    @Override
    protected void findViews() {
        initTitleBar("修改绑定手机", true);
        tv_phone = getViewById(R.id.tv_phone);
        tv_countdown = getViewById(R.id.tv_countdown);
        et_code = getViewById(R.id.et_code);
        tv_next = getViewById(R.id.tv_next);

        tv_countdown.setCountDownTime(120);
    }

    @Override
    protected void bindData() {
        User user = getLogindUser();
        tv_phone.setText(Utils.secretPhone(user.phone));
    }

    @Override
    protected void bindListener() {
        et_code.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming removes only leading and trailing spaces. For example, "123" keeps Next
                // disabled and "1234" enables it.
                tv_next.setEnabled(s.toString().trim().length() >= 4);
            }
        });

        tv_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String code = et_code.getText().toString().trim();
                vertifyPhone(code);
            }
        });

        tv_countdown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first request carries no image code; one is added only after the server asks
                // for it.
                sendSmsCode(null);
            }
        });

        tv_countdown.setOnCountDownListener(new CountDownTextView.OnCountDownListener() {

            @Override
            public void onFinish() {
                // Restores the label once the countdown ends, so the user can request another
                // code.
                tv_countdown.setText("获取验证码");
            }
        });
    }

    private void showInputImgCodeDialog() {
        CaptchaDialog confirmDialog = new CaptchaDialog(this);
        confirmDialog.show();
        confirmDialog.setOnInputFinishListener(new CaptchaDialog.OnInputFinishListener() {

            @Override
            public void onFinish(String inputedImgCode) {
                // The retry goes through the same failure handling, so a server that asks again
                // opens a new dialog.
                sendSmsCode(inputedImgCode);
            }
        });
    }

    private void sendSmsCode(String imgCode) {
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
                if (response.isResult()) {
                    toast("验证码已发送");
                    // The countdown starts only after the server confirms it sent the code.
                    tv_countdown.start();
                } else {
                    toast(response.getErrmsg());
                    if (response.getData() != null && response.getData().captcha == 1) {// 显示验证码页面
                        showInputImgCodeDialog();
                    } else {
                        // Any other failure restores the label without starting the countdown.
                        tv_countdown.setText("获取验证码");
                    }
                }
            }
        }, 0, null, imgCode, null, null);
    }

    /**
     * Sends the typed code with mode 1. On success the second step opens and this screen finishes;
     * on failure the field is cleared, which through the watcher disables Next again.
     */
    private void vertifyPhone(String smsCode) {
        showProgressDialog("正在验证...");
        Api.modifyPhone(new ResponListener<Response<SmsCodeResp>>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(Response<SmsCodeResp> response) {
                dimissProgressDialog();
                if (response.isResult()) {
                    Router.with(ModifyPhoneStepOneActivity.this).toModifyPhoneStepTwoActivity().start();
                    finish();
                } else {
                    toast(response.getErrmsg());
                    if (et_code != null) {
                        et_code.setText("");
                    }
                }
            }
        }, 1, smsCode, null, null, null);
    }
}
