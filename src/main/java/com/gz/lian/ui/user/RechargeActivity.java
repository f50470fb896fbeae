/*
 * Collects a recharge amount and a recharge type, then sends both to RechargeConfirmActivity and
 * closes itself once that screen returns RESULT_OK. The next button is enabled only while the
 * amount field holds text. Its click handler requires a checked radio button and a positive amount
 * before routing.
 */
package com.gz.lian.ui.user;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gz.lian.BaseActivity;
import com.gz.lian.PriceTextWatcher;
import com.gz.lian.R;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;

@RouterAct
public class RechargeActivity extends BaseActivity{
	
	private EditText et_amount;
	private TextView tv_next;
	private RadioGroup radioGroup;
	@Override
	protected void findViews() {
		initTitleBar("充值", true);
		et_amount=getViewById(R.id.et_amount);
		tv_next=getViewById(R.id.tv_next);
		radioGroup=getViewById(R.id.radioGroup);
	}

	@Override
	protected void bindData() {
	}

	@Override
	protected void bindListener() {
		// The watcher is built with the field and not stored; the listener added next only drives
		// the enabled state of the next button.
		new PriceTextWatcher(et_amount);
		et_amount.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				tv_next.setEnabled(s.toString().length()>0);
			}
		});
		tv_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// RadioGroup returns -1 when no button is checked.
				if(radioGroup.getCheckedRadioButtonId()==-1){
					toast("请先选择要充值的类型");
					return;
				}
				float amount=Float.valueOf(et_amount.getText().toString());
				if(amount<=0){
					toast("充值金额不能小于0");
					return;
				}
				// rb_point maps to type 0 and any other checked button to 1; this value travels as
				// recharge_type through the confirm and success screens.
				int type=radioGroup.getCheckedRadioButtonId()==R.id.rb_point?0:1;
				Router.with(RechargeActivity.this).toRechargeConfirmActivity(amount, type).requestCode(101).start();
	        }
		});
	}
	

	@Override
	protected int getContentView() {
		return R.layout.activity_recharge;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Request code 101 matches the start above, so a RESULT_OK from the confirm screen closes
	    // this screen too.
	    if(requestCode==101 && resultCode==RESULT_OK){
	    	finish();
	    }
	}
}
