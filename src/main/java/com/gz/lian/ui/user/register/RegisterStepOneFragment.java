/*
 * Phone-number step of registration: the user picks a nation code, requests an SMS code, and
 * submits phone and code to register. A shared watcher enables the send and next buttons from the
 * field contents and the countdown state. Sending is retried with an image captcha when the server
 * asks for one, and an already-registered number offers to leave the flow for login. A successful
 * registration stores the user, saves uid, token and account locally, sets the Volley token, and
 * moves on to the password step.
 */
package com.gz.lian.ui.user.register;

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
import com.gz.lian.mode.LoginAccount;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.LoginResp;
import com.gz.lian.network.response.SmsCodeResp;
import com.gz.lian.ui.widget.CountDownTextView;
import com.gz.lian.ui.widget.dialog.CaptchaDialog;
import com.gz.lian.ui.widget.dialog.CommonMessageDialog;
import com.gz.lian.utils.LocalDataUtil;
import com.gz.router.Router;
import com.gz.volley.ResponListener;
import com.gz.volley.response.Response;

/**
 * Description: 注册-手机号步骤
 */
public class RegisterStepOneFragment extends BaseFragment {

    private EditText et_phone;
    private EditText et_code;
    private TextView tv_crcode;
    private TextView btn_next;
    private CountDownTextView tv_get_code;

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Both buttons are rechecked on any change in either field. Example: phone "1380" (4
            // characters) with the countdown at zero enables sending. A 4-character code with a
            // non-blank phone enables next, while a 3-character code keeps it disabled.
            tv_get_code.setEnabled(tv_get_code.getCountDownTime() <= 0 && et_phone.getText().toString().trim().length() >= 4);
            btn_next.setEnabled(et_phone.getText().toString().trim().length() > 0 && et_code.getText().toString().trim().length() >= 4);

        }
    };

    @Override
    protected int getContentView() {
        return R.layout.fragment_register_step_1;
    }

    @Override
    protected void findViews() {
        initTitleBar("手机注册", true);

        et_phone = getViewById(R.id.et_phone);
        et_code = getViewById(R.id.et_code);
        btn_next = getViewById(R.id.btn_next);
        tv_get_code = getViewById(R.id.tv_get_code);
        tv_crcode = getViewById(R.id.tv_crcode);
    }

    @Override
    protected void bindData() {

    }

    @Override
    protected void bindListener() {
        // btn_next is this same view, and its later setOnClickListener replaces this listener, so
        // taps run register().
        getViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragment(RegisterStepTwoFragment.class);
            }
        });

        et_phone.addTextChangedListener(watcher);
        et_code.addTextChangedListener(watcher);

        tv_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first request goes without a captcha; one is added only after the server
                // asks for it.
                sendSmsCode(null);
            }
        });

        tv_get_code.setOnCountDownListener(new CountDownTextView.OnCountDownListener() {
            @Override
            public void onFinish() {
                tv_get_code.setText("获取验证码");
            }
        });

        tv_crcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 101 comes back through RegisterActivity.onActivityResult, which
                // forwards it to this fragment.
                Router.with(getActivity()).toSelectNationCodeActivity()
                        .requestCode(101).start();
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });

        getViewById(R.id.tv_xieyi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(getActivity()).toWebActivity(Config.REGISTER_URL).start();
            }
        });
        getViewById(R.id.tv_zhengce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(getActivity()).toWebActivity(Config.PRIVACE_URL).start();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request 101 is handled. The chosen item's code is shown
        // with a leading plus, and this label text is what both the SMS and register requests send
        // as the nation code.
        if(resultCode == Activity.RESULT_OK && requestCode == 101){
            Config.CRCode crCode = (Config.CRCode) data.getSerializableExtra("item");
            tv_crcode.setText("+" + crCode.code);
        }
    }

    private void showInputImgCodeDialog(){
        // Each code entered in the captcha dialog triggers a new send carrying that captcha.
        CaptchaDialog dialog = new CaptchaDialog(getActivity());
        dialog.show();
        dialog.setOnInputFinishListener(new CaptchaDialog.OnInputFinishListener() {
            @Override
            public void onFinish(String code) {
               sendSmsCode(code);
            }
        });
    }

    private void sendSmsCode(String captcha){
        showProgressDialog("正在获取验证码...");
        Api.sendRegisterSmsCode(getContext(), new ResponListener<Response<SmsCodeResp>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(Response<SmsCodeResp> response) {
                dimissProgressDialog();
                if(response.isResult()){
                    toast("验证码已发送");
                    // The countdown starts here, and while it is above zero the watcher does not
                    // enable the send button.
                    tv_get_code.start();
                }else {
                    // A message containing "已注册" means the number is taken, and the login offer
                    // takes the place of the error toast.
                    if(response.getErrmsg().contains("已注册")){
                        showLoginDialog();
                        return;
                    }
                    toast(response.getErrmsg());
                    // captcha == 1 in the response data asks for an image captcha, and the dialog
                    // then resends with the entered code.
                    if(response.getData()!=null && response.getData().captcha == 1) {
                        showInputImgCodeDialog();
                    }
                }
            }
        }, et_phone.getText().toString().trim(), captcha,
                tv_crcode.getText().toString());
    }

    private void showLoginDialog(){
        CommonMessageDialog dialog = new CommonMessageDialog(getActivity());
        dialog.setTitle("温馨提示");
        dialog.setMessage("手机号码已注册，是否直接登录？");
        dialog.setNegativeButton("否");
        dialog.setPositiveButton("是");
        dialog.show();
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View btn) {
                // Confirming closes the registration activity; declining leaves this step open.
                getActivity().finish();
            }

            @Override
            public void onNegativeButtonClick(View btn) {
            }
        });
    }

    private void register(){
        showProgressDialog("正在注册...");
        Api.register(getContext(), new ResponListener<Response<LoginResp>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(Response<LoginResp> response) {
                dimissProgressDialog();
                if(response.isResult()){
                    // The user record, the local uid, token and account, and the Volley token are
                    // all stored before moving to step two. RegisterActivity removes the uid and
                    // token again if the user backs out.
                    response.getData().getUser().save();

                    LocalDataUtil.saveData(getContext(), "logined_uid",
                            response.getData().getUser().id);
                    LocalDataUtil.saveData(getContext(), "logined_token",
                            response.getData().getUser().loginToken);
                    LocalDataUtil.saveData(getContext(), "logined_account",
                            response.getData().getUser().phone);
                    VolleyCookieManager.getInstance().
                            setToken(response.getData().getUser().loginToken);

                    // The saved account starts with an empty password; step two stores the hashed
                    // password once it is set.
                    LoginAccount account = new LoginAccount();
                    account.phone = et_phone.getText().toString().trim();
                    account.nationCode = tv_crcode.getText().toString().trim();
                    account.psw = "";
                    account.time = System.currentTimeMillis();
                    account.save();

                    startFragment(RegisterStepTwoFragment.class);
                }else{
                    if(response.getErrmsg().contains("已注册")){
                        showLoginDialog();
                        return;
                    }
                    toast(response.getErrmsg());
                    // Only the code field is cleared, so a fresh SMS code can be entered for the
                    // same phone.
                    et_code.setText("");
                }
            }
        }, et_phone.getText().toString().trim(),et_code.getText().toString().trim(),
                tv_crcode.getText().toString());
    }

}
