/*
 * Hosts the pay-password setup flow. bindData puts the step-one fragment into
 * R.id.fragment_container on the back stack. The system back key and the title-bar back action
 * both run the same check. The isVertify flag decides which way that check goes: leaving either
 * closes the activity at once or first asks the user to confirm giving up.
 */
package com.gz.lian.ui.user;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.gz.lian.BaseFragmentActivity;
import com.gz.lian.R;
import com.gz.lian.ui.widget.dialog.CommonMessageDialog;
import com.gz.router.annotation.RouterAct;

@RouterAct
public class SetPayPassActivity extends BaseFragmentActivity {

	/**
	 * Starts false, so back simply finishes the activity. Only setVertify changes it, and nothing
	 * here sets it back to false.
	 */
	private boolean isVertify = false;
	
	@Override
	protected void findViews() {
		initTitleBar("设置支付密码", true);

	}

	@Override
	protected void bindData() {
		// 第一步
		SetPayPassStepOneFragment fragment = new SetPayPassStepOneFragment();
		FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
		mTransaction.add(R.id.fragment_container, fragment);
		mTransaction.addToBackStack("SetPayPassSetpOneFragment");
		mTransaction.commit();
		mTransaction.show(fragment);
	}

	@Override
	protected void bindListener() {
		
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_set_paypass;
	}
	
	/**
	 * Overridden without calling super, so back never pops the fragment back stack. It either
	 * finishes the activity or shows the give-up prompt.
	 */
	@Override
	public void onBackPressed() {
		if(isVertify){
			showGiveUpDialog();
		} else {
			this.finish();
		}
	}
	
	@Override
	protected void onBack() {
		if(isVertify){
			showGiveUpDialog();
		} else {
			this.finish();
		}
	}
	
	public void setVertify(boolean isVertify){
		this.isVertify = isVertify;
	}
	
	
	/**
	 * The positive button finishes the activity. The negative listener does nothing here, so
	 * cancelling keeps the user on the current step.
	 */
	private void showGiveUpDialog(){
		CommonMessageDialog dialog = new CommonMessageDialog(this);
		dialog.setMessage("是否放弃设置支付密码");
		dialog.setNegativeButton("取消");
		dialog.setPositiveButton("确定");
		dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
			
			@Override
			public void onPositiveButtonClick(View v) {
				finish();
			}
			
			@Override
			public void onNegativeButtonClick(View v) {
				
			}
		});
		dialog.show();
	}

}
