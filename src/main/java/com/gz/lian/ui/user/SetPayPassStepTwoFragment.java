/*
 * Collects a six-digit pay password twice, using six single-character boxes, and submits it. Only
 * one box is enabled at a time. The shared TextWatcher advances position as each box fills,
 * refreshFocus moves input to the next box, and the delete key, through onKey, steps back. The
 * first full entry goes into firstPsw, and the boxes are cleared for a confirming entry (step 1).
 * tv_finish appears in that step, is enabled once secondPsw has six characters, and compares the
 * two entries. On a match it calls Api.setPayPass with firstPsw and marks the logged-in user.
 */
package com.gz.lian.ui.user;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gz.lian.BaseFragment;
import com.gz.lian.R;
import com.gz.lian.mode.User;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.SmsCodeResp;
import com.gz.lian.ui.widget.WiseEditText;
import com.gz.lian.ui.widget.dialog.CommonMessageDialog;
import com.gz.volley.ResponListener;
import com.gz.volley.response.Response;

public class SetPayPassStepTwoFragment extends BaseFragment implements View.OnKeyListener{
	private TextView tv_tip,tv_finish;
	private WiseEditText et_psw1,et_psw2,et_psw3,et_psw4,et_psw5,et_psw6;
	private WiseEditText et_focus;
	/**
	 * Index of the box awaiting input, from 0 to 5. Reaching 6 means all six boxes are filled.
	 */
	private int position = 0;
	private String firstPsw,secondPsw;
	/**
	 * 0 while entering the first password and 1 for the confirmation. Nothing here sets it back to
	 * 0, even after a mismatch reset.
	 */
	private int step = 0;
	@Override
	protected void findViews() {
		et_psw1 = getViewById(R.id.et_psw1);
		et_psw2 = getViewById(R.id.et_psw2);
		et_psw3 = getViewById(R.id.et_psw3);
		et_psw4 = getViewById(R.id.et_psw4);
		et_psw5 = getViewById(R.id.et_psw5);
		et_psw6 = getViewById(R.id.et_psw6);
		tv_tip = getViewById(R.id.tv_tip);
		tv_finish = getViewById(R.id.tv_finish);
		
		et_psw1.addTextChangedListener(mWatcher);
		et_psw2.addTextChangedListener(mWatcher);
		et_psw3.addTextChangedListener(mWatcher);
		et_psw4.addTextChangedListener(mWatcher);
		et_psw5.addTextChangedListener(mWatcher);
		et_psw6.addTextChangedListener(mWatcher);
		
		// Box 1 gets no delete listener, so delete there never triggers a step back.
		et_psw2.setSoftKeyListener(this);
		et_psw3.setSoftKeyListener(this);
		et_psw4.setSoftKeyListener(this);
		et_psw5.setSoftKeyListener(this);
		et_psw6.setSoftKeyListener(this);
		
		// Only box 1 starts enabled, so digits cannot be typed into a later box first.
		et_psw1.setEnabled(true);
		et_psw2.setEnabled(false);
		et_psw3.setEnabled(false);
		et_psw4.setEnabled(false);
		et_psw5.setEnabled(false);
		et_psw6.setEnabled(false);
		
		et_psw1.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				showSoftInput(et_psw1);
			}
		}, 500);
	}

	@Override
	protected void bindData() {
		// The tip wording depends on the host activity: first-time setup in SetPayPassActivity,
		// new-password wording elsewhere.
		if(getActivity() instanceof SetPayPassActivity){
			tv_tip.setText(step == 0 ? "请输入6位数字密码":"请再次输入支付密码，用于确认信息");
		} else {
			tv_tip.setText(step == 0 ? "请设置新的支付密码，用于保障资金交易":"请再次输入新的支付密码，用于确认信息");
		}
		
	}

	@Override
	protected void bindListener() {
		tv_finish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Compares the confirmed entry with the first one. On a mismatch the dialog's
				// positive button clears the boxes but keeps step at 1 and firstPsw unchanged.
				if(!firstPsw.equals(secondPsw)){
					showDiffDialog();
					return;
				}
				// 设置
				setPaypass();
			}
		});
	}
	
	private void showDiffDialog(){
		CommonMessageDialog dialog = new CommonMessageDialog(getActivity());
		dialog.setMessage("支付密码不一致，请重新输入");
		dialog.setPositiveButton("确定");
		dialog.show();
		dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
			
			@Override
			public void onPositiveButtonClick(View v) {
				reset();
			}
			
			@Override
			public void onNegativeButtonClick(View v) {
				
			}
		});
	}
	
	private TextWatcher mWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence sequence, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable editable) {
			// Any nonempty box counts as one entered digit. For example, filling the sixth box
			// moves position from 5 to 6, which passes the check below and joins all six boxes.
			if(editable.toString().trim().length()>0){
				position++;
				if(position > 5){
					// 最后一个
					String psw = et_psw1.getText().toString() + et_psw2.getText().toString() + et_psw3.getText().toString() + et_psw4.getText().toString() + et_psw5.getText().toString() + et_psw6.getText().toString();
					// Completing the first entry stores it, switches to step 1 and resets. The
					// setText calls in reset then re-enter this watcher with empty text, which,
					// with step now 1, sets secondPsw to an empty string.
					if(step == 0){
						firstPsw = psw;
						step = 1;
						reset();
					} else {
						secondPsw = psw;
					}
				} else {
					refreshFocus();
				}
			} else {
				// An emptied box, from delete or reset, blanks the current step's password, so
				// tv_finish stays disabled until all six boxes fill again.
				if(step == 0){
					firstPsw = "";
				} else {
					secondPsw = "";
				}
			}
			refreshBtnStatus();
		}
	};
	
	
	/**
	 * Sets position to 0 and enables only box 1 before clearing the text, so the watcher calls
	 * fired by the clearing see the reset state.
	 */
	private void reset(){
		position = 0;
		
		et_psw1.setEnabled(true);
		et_psw1.requestFocus();
		et_psw2.setEnabled(false);
		et_psw3.setEnabled(false);
		et_psw4.setEnabled(false);
		et_psw5.setEnabled(false);
		et_psw6.setEnabled(false);
		
		et_psw1.setText("");
		et_psw2.setText("");
		et_psw3.setText("");
		et_psw4.setText("");
		et_psw5.setText("");
		et_psw6.setText("");
	}
	
	/**
	 * Enables and focuses the box at position, disables the previously focused box, and records
	 * the new one in et_focus. A position outside 0 to 5 matches no case and leaves et_focus
	 * unchanged, but the keyboard is still requested for it 200 ms later.
	 */
	private void refreshFocus(){
		switch (position) {
		case 0:
			et_psw1.setEnabled(true);
			et_psw1.requestFocus();
			if(et_focus != null && et_focus != et_psw1){
				et_focus.setEnabled(false);
			}
			et_focus = et_psw1;
			break;
		case 1:
			et_psw2.setEnabled(true);
			et_psw2.requestFocus();
			if(et_focus != null && et_focus != et_psw2){
				et_focus.setEnabled(false);
			}
			et_focus = et_psw2;
			break;
		case 2:
			et_psw3.setEnabled(true);
			et_psw3.requestFocus();
			if(et_focus != null && et_focus != et_psw3){
				et_focus.setEnabled(false);
			}
			et_focus = et_psw3;
			break;
		case 3:
			et_psw4.setEnabled(true);
			et_psw4.requestFocus();
			if(et_focus != null && et_focus != et_psw4){
				et_focus.setEnabled(false);
			}
			et_focus = et_psw4;
			break;
		case 4:
			et_psw5.setEnabled(true);
			et_psw5.requestFocus();
			if(et_focus != null && et_focus != et_psw5){
				et_focus.setEnabled(false);
			}
			et_focus = et_psw5;
			break;
		case 5:
			et_psw6.setEnabled(true);
			et_psw6.requestFocus();
			if(et_focus != null && et_focus != et_psw6){
				et_focus.setEnabled(false);
			}
			et_focus = et_psw6;
			break;
		}
		if(et_focus!=null){
			et_focus.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					showSoftInput(et_focus);
				}
			}, 200);
		}
	}
	
	private void refreshBtnStatus(){
		// The finish button is visible only in step 1 and is enabled only once secondPsw has
		// exactly six characters.
		tv_finish.setVisibility(step == 1 ? View.VISIBLE:View.GONE);
		tv_finish.setEnabled(step == 1 && secondPsw != null && secondPsw.length() == 6);
		if(getActivity() instanceof SetPayPassActivity){
			tv_tip.setText(step == 0 ? "请输入6位数字密码":"请再次输入支付密码，用于确认信息");
		} else {
			tv_tip.setText(step == 0 ? "请设置新的支付密码，用于保障资金交易":"请再次输入新的支付密码，用于确认信息");
		}
	}
	
	// 回退
	private void onBackPress(){
		// Clearing the focused box fires the watcher, which blanks the current step's password.
		// Then position moves back one and focus follows it.
		if(et_focus != null){
			et_focus.setText("");
		}
		position--;
		if(position == 0){
			position = 0;
		}
		refreshFocus();
	}
	
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_DEL){
			onBackPress();
		}
		// Returns false so the delete key event still reaches the box after focus has moved.
		return false;
	}
	
	@Override
	protected int getContentView() {
		return R.layout.fragment_set_paypass_step_2;
	}
	
	/**
	 * Sends firstPsw as the last argument with leading int 2. On success it sets the cached user's
	 * setPayPass flag, saves the user and finishes the host activity. On failure it only shows the
	 * server message, and the boxes keep their input.
	 */
	private void setPaypass(){
		showProgressDialog("正在设置...");
		Api.setPayPass(new ResponListener<Response<SmsCodeResp>>() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dimissProgressDialog();
				connectError();
			}

			@Override
			public void onResponse(Response<SmsCodeResp> response) {
				dimissProgressDialog();
				if (response.isResult()) {
					// 提示成功 
					toast("支付密码修改完成");
					User user = getLogindUser();
					user.setPayPass = true;
					user.save();
					getActivity().finish();
				} else {
					toast(response.getErrmsg());
				}
			}
		}, 2, null,null, firstPsw);
	}
}
