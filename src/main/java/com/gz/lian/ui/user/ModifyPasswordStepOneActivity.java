/*
 * First step of a login-password change: it shows the logged-in user's masked phone number, lets
 * the user request an SMS code, and sends the typed code to be checked. Both the request and the
 * check go through Api.setLoginPass, told apart by the int argument: 0 sends a code and 1 verifies
 * one. The server reply drives the screen. A sent code starts the countdown, a reply asking for an
 * image captcha opens a dialog, and a passed check moves on to step two. The listeners set in
 * bindListener use the view fields assigned in findViews.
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
public class ModifyPasswordStepOneActivity extends BaseActivity {
    private TextView tv_phone;
    /**
     * Doubles as the resend button: clicking it requests a new SMS code, and it shows the
     * countdown after a code is sent.
     */
    private CountDownTextView tv_countdown;
    private EditText et_code;
    private TextView tv_next;


    @Override
    protected void findViews() {
        initTitleBar("修改登录密码", true);
        tv_phone = getViewById(R.id.tv_phone);
        tv_countdown = getViewById(R.id.tv_countdown);
        et_code = getViewById(R.id.et_code);
        tv_next = getViewById(R.id.tv_next);
        // Configured before any start() call, so every countdown started after a sent code uses
        // the value 120.
        tv_countdown.setCountDownTime(120);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_modify_password_step1;
    }

    @Override
    protected void bindData() {
        // The logged-in user must be non-null here, or reading user.phone throws.
        User user = getLogindUser();
        tv_phone.setText(Utils.secretPhone(user.phone));
    }

    @Override
    protected void bindListener() {
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String number = s.toString().trim();
                //验证码输入完成
                tv_next.setEnabled(number.length() >= 4);
            }
        });
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vertifyPhone(et_code.getText().toString().trim());
            }
        });
        tv_countdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first request carries no image captcha. If the server asks for one, the
                // reply opens the captcha dialog instead.
                sendSmsCode(null);
            }
        });
        tv_countdown.setOnCountDownListener(new CountDownTextView.OnCountDownListener() {
            @Override
            public void onFinish() {
                // Restores the label when the countdown ends, so the user can see that another
                // code can be requested.
                tv_countdown.setText("获取验证码");
            }
        });
    }


    /**
     * The dialog's callback loops back into sendSmsCode with the typed image code, so the retried
     * request carries the captcha.
     */
    private void showInputImgCodeDialog(){
        CaptchaDialog captchaDialog = new CaptchaDialog(this);
        captchaDialog.show();
        captchaDialog.setOnInputFinishListener(new CaptchaDialog.OnInputFinishListener() {
            @Override
            public void onFinish(String code) {
                sendSmsCode(code);
            }
        });
    }
    /**
     * 重新发送验证码
     */
    private void sendSmsCode(String captcha) {
        showProgressDialog("正在获取验证码...");
        // Arguments after the listener are the request type, SMS code, image captcha and password.
        // Here that is type 0 with only the captcha set, which may be null.
        Api.setLoginPass(new ResponListener<Response<SmsCodeResp>>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The progress dialog is dismissed first in every branch, so it never stays on
                // screen after a reply or error.
                dimissProgressDialog();
                connectError();
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    System.out.println(new String(volleyError.networkResponse.data));
                }
            }

            @Override
            public void onResponse(Response<SmsCodeResp> response) {
                dimissProgressDialog();
                if (response.isResult()){
                    toast("验证码已发送");
                    // The countdown starts only once the server confirms the code was sent, not
                    // when the button is clicked.
                    tv_countdown.start();
                }else{
                    toast(response.getErrmsg());
                    // getData() is checked for null because a failed reply may carry no data. A
                    // captcha flag of 1 switches to the image-captcha flow; any other failure just
                    // resets the label.
                    if (response.getData()!=null && response.getData().captcha==1){
                        showInputImgCodeDialog();
                    }else {
                        tv_countdown.setText("获取验证码");
                    }
                }
            }
        },0,null,captcha,null);
    }

    /**
     * 验证手机验证码
     */
    private void vertifyPhone(String code) {
        showProgressDialog("正在验证...");
        // Type 1 with the typed SMS code and no captcha or password.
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
                    // Step one is finished after opening step two, so going back does not return
                    // to this screen.
                    Router.with(ModifyPasswordStepOneActivity.this).toModifyPasswordStepTwoActivity().start();
                    finish();
                }else{
                    toast(response.getErrmsg());
                    if (et_code!=null){
                        // Clearing the wrong code also runs the text watcher, which disables Next
                        // until at least 4 characters are typed again.
                        et_code.setText("");
                    }
                }
            }
        },1,code,null,null);
    }


}
