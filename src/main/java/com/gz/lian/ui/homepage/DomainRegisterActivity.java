/*
 * Lets a user type a name, checks it with Api.checkDomain and, when the server reports success,
 * opens DomainSearchResultActivity with the full domain and the returned status. The typed text is
 * trimmed, lowercased and given the ".domain.example" suffix both for the request and for the
 * result page, so the two always name the same domain. The search button, the keyboard Search and
 * Done actions and a text watcher all work off the same EditText, and the title bar icon opens the
 * registration log.
 */
package com.gz.lian.ui.homepage;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gz.lian.BaseActivity;
import com.gz.lian.LimitTextChangeListener;
import com.gz.lian.R;
import com.gz.lian.mode.DomainStatus;
import com.gz.lian.network.Api;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.volley.ResponListener;
import com.gz.volley.response.Response;

/**域名注册*/
@RouterAct
public class DomainRegisterActivity extends BaseActivity{

	private EditText editText;
	private TextView btn_search;
	private ImageView iv_right;

	@Override
	protected void findViews() {
		initTitleBar("域名注册", true);
		editText = getViewById(R.id.editText);
		btn_search = getViewById(R.id.btn_search);
		iv_right = getViewById(R.id.iv_right);
		// The right-hand title bar icon is hidden by default in this layout path, so it is made
		// visible and given its image here; its click opens the registration log.
		iv_right.setVisibility(View.VISIBLE);
		iv_right.setImageResource(R.drawable.yumingzhuce);
	}

	@Override
	protected void bindData() {
		
	}

	@Override
	protected void bindListener() {
		//输入框字符数限制
		editText.addTextChangedListener(new LimitTextChangeListener(editText, 63));
		//改变搜索按钮状态
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Blank input such as three spaces trims to length 0, so the button stays disabled
				// until at least one non-space character is typed.
				btn_search.setEnabled(s.toString().trim().length() > 0);
			}
		});
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH 
						|| actionId == EditorInfo.IME_ACTION_DONE) {
					// The Search and Done keyboard actions both start a query when the field holds
					// any non-blank text.
					if(editText.getText().toString().trim().length() > 0){
						checkDomain();
					}
				}
				// Returning false leaves the event unconsumed, so the keyboard's default handling
				// still runs after checkDomain has started.
				return false;
			}
		});
		btn_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The watcher above disables this button whenever the trimmed text is empty; this
				// check looks at the raw, untrimmed length.
				if(editText.getText().toString().length() > 0){
					checkDomain();
				}
			}
		});
		iv_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Router.with(DomainRegisterActivity.this).toDomainRegisterLogActivity().start();
			}
		});
	}

	/**域名查询*/
	private void checkDomain(){
		// Both callbacks dismiss the dialog before anything else, so neither a network error nor a
		// failed result leaves it on screen.
		showProgressDialog("正在搜索");
		Api.checkDomain(new ResponListener<Response<DomainStatus>>() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dimissProgressDialog();
				connectError();
			}

			@Override
			public void onResponse(Response<DomainStatus> response) {
				dimissProgressDialog();
				if (response.isResult()) {
					// Example: input " MyName " becomes "myname.domain.example" and is sent with
					// the status from the response data; the result page treats status 0 as not
					// yet registered.
					Router.with(DomainRegisterActivity.this)
							.toDomainSearchResultActivity(
									editText.getText().toString().trim().toLowerCase()+".domain.example", 
									response.getData().status)
							.start();
				}else {
					toast(response.getErrmsg());
				}
			}
		}, editText.getText().toString().trim().toLowerCase()+".domain.example");
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_domain_register;
	}

}
