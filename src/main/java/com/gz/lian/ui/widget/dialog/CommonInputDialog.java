/*
 * A single-field text input dialog with a title and OK and Cancel buttons. Setters configure the
 * field after construction, and show() opens the dialog at full width and asks for the soft
 * keyboard. Either button hides the keyboard, closes the dialog and then notifies the listener; OK
 * also passes the trimmed text.
 */
package com.gz.lian.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.gz.lian.LimitTextChangeListener;
import com.gz.lian.R;

public class CommonInputDialog {
	
	private Context mContext;
	private Dialog dialog;
	private TextView tv_title;
	private EditText editText;
	private OnBtnClickListener listener;

	public CommonInputDialog(Context context){
		this.mContext = context;
		init();
	}
	
	public void setHint(String hint){
		if(editText != null)
			editText.setHint(hint);
	}
	
	public void setText(String text){
		if(editText != null){
			editText.setText(text);
			// text must be non-null here. The cursor is placed after its last character.
			editText.setSelection(text.length());
		}
	}
	
	public void setInputType(int type){
		if(editText != null){
			editText.setInputType(type);
		}
	}
	
	public void setMaxLength(int max){
		if(editText != null){
			// Each call attaches another LimitTextChangeListener, and listeners from earlier calls
			// stay attached.
			editText.addTextChangedListener(new LimitTextChangeListener(editText, max));
		}
	}
	
	public EditText getEditText(){
		return editText;
	}
	
	public void setTitle(String title){
		if(tv_title != null){
			tv_title.setText(title);
		}
	}
	
	public void setOnBtnClickListener(OnBtnClickListener listener){
		this.listener = listener;
	}
	
	/**
	 * true masks the typed characters, and false switches to plain text. Either way, any type set
	 * through setInputType() is replaced.
	 */
	public void setPassword(boolean show){
		if(editText != null && show){
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}else{
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
		}
	}
	
	private void init(){
		dialog = new Dialog(mContext,R.style.Dialog);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_common_input, null);
		dialog.setContentView(view);
		
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		editText = (EditText) view.findViewById(R.id.editText);
		final TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
		final TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		
		tv_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			    // The keyboard is hidden before dismiss(), while the field still belongs to the
			    // open window.
			    imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				dialog.dismiss();
				// For example, "  abc " is delivered as "abc", and blank input is delivered as an
				// empty string.
				String content = editText.getText().toString().trim();
				if(listener != null){
					listener.onPositiveButtonClick(tv_ok,content);
				}
			}
		});
		
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				dialog.dismiss();
				if(listener != null){
					listener.onNegativeButtonClick(tv_cancel);
				}
			}
		});
	}
	
	public void show(){
		if(dialog != null && !dialog.isShowing()){
			dialog.show();
		}
		// Sizing and the keyboard request run on every call, even when the dialog was already
		// showing.
		WindowManager.LayoutParams ps = dialog.getWindow().getAttributes();
		ps.width = WindowManager.LayoutParams.MATCH_PARENT;
		ps.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(ps);
		// The 200 ms delay lets the dialog window appear before the keyboard is requested for the
		// field.
		editText.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 200);
	}
	
	public static interface OnBtnClickListener{
		public void onNegativeButtonClick(View v);
		public void onPositiveButtonClick(View v,String text);
	}

}
