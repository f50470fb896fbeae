/*
 * Binds a phone number to the current account through two calls to Api.bindPhone: mode 0 sends an
 * SMS code, with an image captcha when the server demands one, and mode 1 submits the code. A text
 * watcher enables the send and next buttons from the field lengths and the countdown state. On
 * success the stored user gets the phone and country text, the invite-code screen opens and a
 * login broadcast is sent. If the server returns another account holding the number, the merge
 * screen opens with request code 102, and its RESULT_OK closes this screen. Leaving by either back
 * path logs the user out.
 */
package com.gz.lian.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyCookieManager;
import com.gz.lian.BaseActivity;
import com.gz.lian.Config;
import com.gz.lian.LApplication;
import com.gz.lian.R;
import com.gz.lian.mode.User;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.BindPhoneResp;
import com.gz.lian.ui.widget.CountDownTextView;
import com.gz.lian.ui.widget.dialog.CaptchaDialog;
import com.gz.lian.utils.LocalDataUtil;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.volley.ResponListener;
import com.gz.volley.response.Response;

@RouterAct
public class BindPhoneActivity extends BaseActivity{

    private TextView tv_nation_code;
    private CountDownTextView tv_countdown;
    private EditText et_phone;
    private EditText et_code;
    private TextView tv_next;
    /**
     * Country entry returned by the picker; it stays null until one is chosen. The requests send
     * the text of tv_nation_code, not this field.
     */
    private Config.CRCode nationCode;

    @Override
    protected void findViews() {
        initTitleBar("",true);
        tv_countdown = getViewById(R.id.tv_countdown);
        et_code = getViewById(R.id.et_code);
        tv_next = getViewById(R.id.tv_next);
        et_phone = getViewById(R.id.et_phone);
        tv_nation_code = getViewById(R.id.tv_nation_code);

        // Countdown length for the send button. The watcher enables sending only while
        // getCountDownTime is 0 or less.
        tv_countdown.setCountDownTime(60);
    }

    @Override
    protected void bindData() {

    }

    @Override
    protected void bindListener() {
        et_code.addTextChangedListener(watcher);
        et_phone.addTextChangedListener(watcher);
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindPhone(et_code.getText().toString().trim());
            }
        });
        tv_countdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A plain tap sends without a captcha. The captcha path starts only when the
                // server response asks for one.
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
            public void onClick(View view) {
                // Request code 101 is matched in onActivityResult to read the chosen country.
                Router.with(BindPhoneActivity.this).toSelectNationCodeActivity().requestCode(101).start();
            }
        });
        getViewById(R.id.tv_xieyi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.with(BindPhoneActivity.this).toWebActivity(Config.REGISTER_URL).start();
            }
        });
        getViewById(R.id.tv_zhengce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.with(BindPhoneActivity.this).toWebActivity(Config.PRIVACE_URL).start();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101 && resultCode == Activity.RESULT_OK){
            // The picker returns its entry under the key item, and the label prefixes it with a
            // plus sign, so code 86 shows as +86.
            nationCode = (Config.CRCode) data.getSerializableExtra("item");
            tv_nation_code.setText("+" + nationCode.code);
        }

        // Code 102 is the merge-account screen; a successful merge closes this screen as well.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK){
            finish();
        }
    }

    @Override
    protected void onBack() {
        super.onBack();
        // Leaving through the title-bar back clears the whole login session.
        logout();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Hardware back logs out too, after the activity has begun finishing.
        logout();
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Next needs a code of at least 4 characters and a phone of at least 6. Sending a code
            // needs a phone of at least 6 and no running countdown. For example, a 6-digit phone
            // enables both Next and the send button.
            tv_next.setEnabled(et_code.getText().toString().trim().length() >= 4 && et_phone.getText().toString().trim().length() >= 6);
            tv_countdown.setEnabled(et_phone.getText().toString().trim().length() >= 6 && tv_countdown.getCountDownTime()<=0);
        }
    };

    /**
     * 登出
     */
    private void logout(){
        // Clears the session in application memory, local storage, Volley's token and cookies and
        // the WebView cookies, then broadcasts action_logout.
        LApplication application = (LApplication) getApplication();
        application.shareTotal = 0;
        application.searchTotal = 0;
        application.circleViews.clear();
        LocalDataUtil.removeData(getApplicationContext(),"logined_uid");
        LocalDataUtil.removeData(getApplicationContext(),"logined_token");
        VolleyCookieManager.getInstance().setToken(null);
        VolleyCookieManager.getInstance().clearCookie();
        CookieManager.getInstance().removeAllCookie();
        sendBroadcast(new Intent("action_logout"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_bind_phone;
    }

    /**
     * 输入图片验证码
     */
    private void showInputImgCodeDialog(){
        // The dialog is shown before its listener is attached. The entered captcha resends the SMS
        // request with that captcha.
        CaptchaDialog dialog = new CaptchaDialog(this);
        dialog.show();
        dialog.setOnInputFinishListener(new CaptchaDialog.OnInputFinishListener() {
            @Override
            public void onFinish(String captcha) {
                sendSmsCode(captcha);
            }
        });
    }

    /**
     * 发送短信
     */
    private void sendSmsCode(String captcha){
        // Mode 0 asks the server to text a code to the typed phone, with the country label text
        // and a captcha that is null on a plain tap. On success the countdown starts. On failure
        // with captcha flag 1 the image-captcha dialog opens; otherwise the send label is reset.
        showProgressDialog("正在获取验证码...");
        Api.bindPhone(new ResponListener<Response<BindPhoneResp>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(Response<BindPhoneResp> response) {
                dimissProgressDialog();
                if (response.isResult()){
                    toast("验证码已发送");
                    tv_countdown.start();
                }else {
                    toast(response.getErrmsg());
                    if (response.getData() != null && response.getData().captcha == 1){
                        showInputImgCodeDialog();
                    }else {
                        tv_countdown.setText("获取验证码");
                    }
                }
            }
        },0,et_phone.getText().toString().trim(),captcha,tv_nation_code.getText().toString().trim(),null);
    }

    /**
     *  绑定手机号
     */
    private void bindPhone(String smsCode){
        // Mode 1 submits the SMS code together with the phone and country label text, and no
        // captcha.
        showProgressDialog("正在绑定...");
        Api.bindPhone(new ResponListener<Response<BindPhoneResp>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(Response<BindPhoneResp> response) {
                dimissProgressDialog();
                if (response.isResult()){
                    toast("手机号绑定成功");
                    // Saves the bound phone and country label text on the logged-in user before
                    // the login broadcast.
                    User user = getLogindUser();
                    user.phone = et_phone.getText().toString().trim();
                    user.nationCode = tv_nation_code.getText().toString().trim();
                    user.save();
                    // Opens the invite-code screen, broadcasts action_login and returns RESULT_OK
                    // to the caller before closing.
                    Router.with(BindPhoneActivity.this).toInputInviteCodeActivity().start();
                    sendBroadcast(new Intent("action_login"));
                    setResult(Activity.RESULT_OK);
                    finish();

                }else {
                    // A non-null bind_user sends the user to the merge-account screen with that
                    // user's nickname, avatar and account, instead of showing the error toast.
                    if (response.getData() != null && response.getData().bind_user != null){
                        Router.with(BindPhoneActivity.this).toMergeAccountActivity(response.getData().bind_user.nickname,response.getData().bind_user.avatar,response.getData().bind_user.account).requestCode(102).start();
                    }else {
                        toast(response.getErrmsg());
                    }
                    // The typed code is cleared after any failure, which also disables Next
                    // through the watcher since its length drops below 4.
                    if (et_code != null){
                        et_code.setText("");
                    }
                }
            }
        },1,et_phone.getText().toString().trim(),null,tv_nation_code.getText().toString().trim(),smsCode);
    }
}
