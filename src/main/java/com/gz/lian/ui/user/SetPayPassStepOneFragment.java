/*
 * Runs the phone-verification step. Tapping tv_vertify arms the activity's give-up prompt and
 * requests an SMS code. On success the code-entry dialog opens and its countdown starts, and a
 * submitted code is checked before moving on to SetPayPassStepTwoFragment. If sending fails and
 * the response data has captcha equal to 1, an image captcha dialog collects text that is sent
 * with a new request. All requests go through Api.setPayPass with a different leading int: 0 to
 * send and 1 to verify.
 */
package com.gz.lian.ui.user;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gz.lian.BaseFragment;
import com.gz.lian.R;
import com.gz.lian.mode.User;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.SmsCodeResp;
import com.gz.lian.ui.widget.CountDownTextView;
import com.gz.lian.ui.widget.dialog.CaptchaDialog;
import com.gz.volley.ResponListener;
import com.gz.volley.response.Response;

public class SetPayPassStepOneFragment extends BaseFragment {
	private TextView tv_tips;
	private EditText et_code;
	private CountDownTextView tv_countdown;
	private Dialog mSmsDialog;
	@Override
	protected void findViews() {
		tv_tips = getViewById(R.id.tv_tips);
	}
	/**
	 * Holds tips set before the views exist so that bindData can apply them. setTips handles the
	 * case where tv_tips already exists.
	 */
	private String tips;
	@Override
	protected void bindData() {
		if(tips != null){
			tv_tips.setText(tips);
		}
	}

	@Override
	protected void bindListener() {
		getViewById(R.id.tv_vertify).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The guard lets the fragment run in another host activity, where no give-up
				// prompt is armed.
				if(getActivity() instanceof SetPayPassActivity){
					((SetPayPassActivity)getActivity()).setVertify(true);
				}
				sendSmsCode(null);
			}
		});
	}

	public void setTips(String tips){
		if(tv_tips != null ){
			tv_tips.setText(tips);
		}
		this.tips = tips;
	}
	
	@Override
	protected int getContentView() {
		return R.layout.fragment_set_paypass_step_1;
	}
	
	/**
	 * The dialog and its views are built once and reused on later calls. The et_code and
	 * tv_countdown fields stay pointed at that single instance.
	 */
	private void showInputSmsCodeDialog(){
		if(mSmsDialog == null ){
			mSmsDialog = new Dialog(getActivity(), R.style.Dialog);
			View mView = getActivity().getLayoutInflater().inflate(R.layout.dialog_input_smscode, null);
			TextView tv_tip = (TextView)mView.findViewById(R.id.tv_tip);
			User user = getLogindUser();
			// Requires the logged-in user's phone to have at least four characters, or substring
			// throws. For example, a phone ending in 5678 shows 5678.
			tv_tip.setText(String.format("输入手机尾号%s所接收到的短信验证码", user.phone.substring(user.phone.length()-4 , user.phone.length())));
			et_code = (EditText)mView.findViewById(R.id.et_code);
			tv_countdown = (CountDownTextView)mView.findViewById(R.id.tv_countdown);
			tv_countdown.setCountDownTime(120);
			
			mSmsDialog.setContentView(mView);
			mSmsDialog.setCanceledOnTouchOutside(false);
		}
		// The click and countdown listeners below are set again on every show, each replacing the
		// previous one on the same views.
		mSmsDialog.show();
		// 手动提交
		mSmsDialog.getWindow().getDecorView().findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A trimmed code shorter than four characters is ignored silently, and the dialog
				// stays open.
				if(et_code.getText().toString().trim().length()<4){
					return;
				}
				mSmsDialog.dismiss();
				vertifyPhone(et_code.getText().toString().trim());
			}
		});
		// 取消
		mSmsDialog.getWindow().getDecorView().findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSmsDialog.dismiss();
			}
		});
		// 监听倒计时
		tv_countdown.setOnCountDownListener(new CountDownTextView.OnCountDownListener() {
			
			@Override
			public void onFinish() {
				tv_countdown.setText("获取验证码");
			}
		});
		// Tapping the countdown closes the dialog and asks for a new code. A successful send
		// reopens this same dialog and restarts the countdown.
		tv_countdown.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSmsDialog.dismiss();
				sendSmsCode(null);
			}
		});
		
		// Waits 200 ms after show before requesting the keyboard for et_code.
		et_code.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				showSoftInput(et_code);
			}
		}, 200);
	}
	
	private void showInputImgCodeDialog(){
		// Closes the SMS dialog so that only the captcha dialog is on screen.
		if(mSmsDialog != null && mSmsDialog.isShowing()){
			mSmsDialog.dismiss();
		}
		CaptchaDialog dialog = new CaptchaDialog(getActivity());
		dialog.show();
		dialog.setOnInputFinishListener(new CaptchaDialog.OnInputFinishListener() {
			
			@Override
			public void onFinish(String captcha) {
				sendSmsCode(captcha);
			}
		});
	}
	
	// 发短信验证码
	private void sendSmsCode(String captcha){
		// captcha is null on the first request and on a resend from the countdown. It holds the
		// typed text only when sendSmsCode is called from the captcha dialog.
		showProgressDialog("正在获取验证码...");
		Api.setPayPass(new ResponListener<Response<SmsCodeResp>>() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dimissProgressDialog();
				// 提示错误
				connectError();
			}

			@Override
			public void onResponse(Response<SmsCodeResp> response) {
				dimissProgressDialog();
				if (response.isResult()) {
					toast("验证码已发送");
					showInputSmsCodeDialog();
					// showInputSmsCodeDialog must run before start, because it creates
					// tv_countdown on first use.
					tv_countdown.start();
				} else {
					toast(response.getErrmsg());
					// Only a captcha value of 1 in the response data opens the image-captcha
					// dialog. Any other failure just shows the server message.
					if(response.getData() != null && response.getData().captcha == 1){
						showInputImgCodeDialog();
					}
				}
			}
		}, 0, null, captcha, null);
	}
	
	
	/**
	 * Sends the trimmed code with leading int 1. Success moves on to step two, and failure reopens
	 * the reused dialog.
	 */
	private void vertifyPhone(String smsCode){
		showProgressDialog("正在验证...");
		Api.setPayPass(new ResponListener<Response<SmsCodeResp>>() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dimissProgressDialog();
				// 提示错误
				connectError();
			}

			@Override
			public void onResponse(Response<SmsCodeResp> response) {
				dimissProgressDialog();
				if (response.isResult()) {
					startFragment(SetPayPassStepTwoFragment.class);
				} else {
					toast(response.getErrmsg());
					// The dialog already exists at this point, so it reopens with the field
					// cleared for a fresh attempt.
					showInputSmsCodeDialog();
					if(et_code != null){
						et_code.setText("");
					}
				}
			}
		}, 1, smsCode, null, null);
	}
}
