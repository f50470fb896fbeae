/*
 * Collects a four-character image code, one character per input box, beside a captcha image
 * fetched over the network. Only one box is enabled at a time. A shared text watcher advances a
 * position counter on each typed character, and refreshFocus() enables and focuses the box at that
 * position while disabling the previous one. Delete keys on boxes two to four step the counter
 * back through onBackPress(). OK joins the four boxes and passes the string to the listener, and
 * tapping the image fetches a new one.
 */
package com.gz.lian.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gz.lian.R;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.WiseEditText;
import com.gz.volley.ResponListener;

public class CaptchaDialog implements View.OnKeyListener {

	private Context mContext;
	private Dialog dialog;

	private ImageView iv_captcha;
	private WiseEditText et_1,et_2,et_3,et_4;
	/**
	 * The box that last received focus from refreshFocus(). It is null until the first call, so
	 * nothing is disabled the first time.
	 */
	private WiseEditText et_focus;

	public CaptchaDialog(Context context){
		mContext = context;
		init();
	}

	private void init(){

		dialog = new Dialog(mContext,R.style.Dialog);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_input_imgcode, null);
		dialog.setContentView(view);
		WindowManager.LayoutParams ps =  dialog.getWindow().getAttributes();
		ps.width = WindowManager.LayoutParams.MATCH_PARENT;
		ps.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(ps);

		et_1 = (WiseEditText) view.findViewById(R.id.et_1);
		et_2 = (WiseEditText) view.findViewById(R.id.et_2);
		et_3 = (WiseEditText) view.findViewById(R.id.et_3);
		et_4 = (WiseEditText) view.findViewById(R.id.et_4);
		iv_captcha = (ImageView) view.findViewById(R.id.iv_captcha);

		et_1.addTextChangedListener(mWatcher);
		et_2.addTextChangedListener(mWatcher);
		et_3.addTextChangedListener(mWatcher);
		et_4.addTextChangedListener(mWatcher);

		// Only boxes two to four report delete keys, because the first box has no key listener.
		et_2.setSoftKeyListener(this);
		et_3.setSoftKeyListener(this);
		et_4.setSoftKeyListener(this);

		// These boxes start disabled so that input can only begin in the first box.
		et_2.setEnabled(false);
		et_3.setEnabled(false);
		et_4.setEnabled(false);

		refreshImage();

		view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If any box is empty, OK does nothing and the dialog stays open.
				if(et_1.getText().toString().length() == 0 ||
						et_2.getText().toString().length() == 0 ||
						et_3.getText().toString().length() == 0 ||
						et_4.getText().toString().length() == 0){
					return;
				}
				if(mListener != null){
					// For example, boxes holding "a", "b", "c" and "d" deliver "abcd".
					mListener.onFinish(et_1.getText().toString() +
							et_2.getText().toString() +
							et_3.getText().toString() +
							et_4.getText().toString());
				}
				dialog.dismiss();
			}
		});

		iv_captcha.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refreshImage();
			}
		});
	}

	private void refreshImage(){
		// On success the returned bitmap is shown. Both error callbacks are empty, so a failed
		// fetch leaves the current image in place.
		Api.refreshCaptcha(new ResponListener<Bitmap>() {

			@Override
			public void onResponse(Bitmap response) {
				iv_captcha.setImageBitmap(response);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}

	private TextWatcher mWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only non-blank text advances the counter, so clearing a box with setText("") fires
			// this watcher without moving it. For example, typing "7" into box one moves position
			// from 0 to 1, which enables and focuses box two and disables box one.
			if(s.toString().trim().length() > 0){
				position ++;
				refreshFocus();
			}
		}
	};

	/**
	 * Index of the box that should hold focus, from 0 to 3. After the fourth character it reaches
	 * 4; refreshFocus() then changes nothing and focus stays on box four.
	 */
	private int position = 0;
	private void refreshFocus(){
		switch (position) {
		case 0:
			et_1.setEnabled(true);
			et_1.requestFocus();
			if(et_focus != null && et_focus != et_1){
				et_focus.setEnabled(false);
			}
			et_focus = et_1;
			break;
		case 1:
			et_2.setEnabled(true);
			et_2.requestFocus();
			if(et_focus != null && et_focus != et_2){
				et_focus.setEnabled(false);
			}
			et_focus = et_2;
			break;
		case 2:
			et_3.setEnabled(true);
			et_3.requestFocus();
			if(et_focus != null && et_focus != et_3){
				et_focus.setEnabled(false);
			}
			et_focus = et_3;
			break;
		case 3:
			et_4.setEnabled(true);
			et_4.requestFocus();
			if(et_focus != null && et_focus != et_4){
				et_focus.setEnabled(false);
			}
			et_focus = et_4;
			break;

		default:
			break;
		}
		// The soft keyboard is requested for whichever box now holds focus.
		if(et_focus != null){
			InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(et_focus, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public void show(){
		if(dialog != null && !dialog.isShowing()){
			dialog.show();
			// Focus is set 200 ms after show(), once the dialog is on screen. Position starts at
			// 0, so box one gets focus and the keyboard.
			et_1.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					refreshFocus();
				}
			}, 200);
		}
	}

	/**
	 * Clears the focused box, then moves back one box, never below 0. For example, with all four
	 * boxes filled (position 4), a delete clears box four and sets position 3, keeping focus
	 * there. A second delete moves to box three and disables box four.
	 */
	public void onBackPress(){
		if(et_focus != null){
			et_focus.setText("");
		}
		position --;
		if(position < 0){
			position = 0;
		}
		refreshFocus();
	}

	public boolean isShow(){
		return dialog != null && dialog.isShowing();
	}

	public void dismiss(){
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_DEL){
			onBackPress();
		}
		// Returning false lets the box still handle the key itself after onBackPress() runs.
		return false;
	}

	private OnInputFinishListener mListener;
	public void setOnInputFinishListener(OnInputFinishListener listener){
		this.mListener = listener;
	}
	public static interface OnInputFinishListener{
		public void onFinish(String code);
	}

}
