/*
 * Edits the user's nickname. The field starts with the stored nickname, input is filtered and
 * length-checked as it changes, and the finish button sends the trimmed text to the server. Only
 * after the server accepts it is the trimmed text saved into the local User and the screen closed
 * with RESULT_OK.
 */
package com.gz.lian.ui.user;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gz.lian.BaseActivity;
import com.gz.lian.LimitTextChangeListener;
import com.gz.lian.R;
import com.gz.lian.mode.User;
import com.gz.lian.network.Api;
import com.gz.lian.utils.Utils;
import com.gz.router.annotation.RouterAct;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;

/**
 * 修改昵称
 */
@RouterAct
public class ModifyNicknameActivity extends BaseActivity {

	private EditText et_nickname;
	private TextView tv_finish;

	@Override
	protected void findViews() {
		initTitleBar("修改昵称", true);
		et_nickname = getViewById(R.id.et_nickname);
		tv_finish = getViewById(R.id.tv_finish);
	}

	@Override
	protected void bindData() {
		et_nickname.setText(getLogindUser().nickname);
		// Places the cursor after the existing nickname.
		et_nickname.setSelection(getLogindUser().nickname.length());
		// Limits input through LimitTextChangeListener with a cap of 20.
		et_nickname.addTextChangedListener(new LimitTextChangeListener(et_nickname, 20, null));
		et_nickname.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// When special characters are found, the text is replaced by its filtered form and
				// the cursor moves to the end. That setText runs this watcher again, and the
				// button state is updated on that pass if no special characters remain.
				if(Utils.isSpecialChar(et_nickname.getText().toString())) {
					et_nickname.setText(Utils.stringFilter(et_nickname.getText().toString()));
					et_nickname.setSelection(et_nickname.getText().toString().length());
				} else {
					// The trimmed text must have at least 2 characters: " a " keeps the button
					// disabled, while "ab" enables it.
					tv_finish.setEnabled(s.toString().trim().length() >= 2);	
				}				
			}
		});
		
	}

	@Override
	protected void bindListener() {
		tv_finish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				post();
			}
		});
	}
	
	private void post() {
		showProgressDialog("正在修改...");
		// The nickname is trimmed before it is sent, so leading and trailing spaces never reach
		// the server.
		Api.modifyNickname(new ResponListener<BaseResponse>() {
			
			@Override
			public void onErrorResponse(VolleyError e) {
				dimissProgressDialog();
				connectError();
			}
			
			@Override
			public void onResponse(BaseResponse response) {
				dimissProgressDialog();
				
				if(response.isResult()) {
					toast("修改成功");
					User user = getLogindUser();
					user.nickname = et_nickname.getText().toString().trim();
					user.save();
					
					setResult(RESULT_OK);
					finish();
				} else {
					toast(response.getErrmsg());
				}
			}
		}, et_nickname.getText().toString().trim());
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_modify_nickname;
	}
}
