/*
 * Confirms a finished recharge using the router extras. It shows the amount formatted to two
 * decimals and shows the second tip only for recharge type 0. When data is bound, it asks the
 * application to refresh the user's assets.
 */
package com.gz.lian.ui.user;

import android.view.View;
import android.widget.TextView;

import com.gz.lian.BaseActivity;
import com.gz.lian.LApplication;
import com.gz.lian.R;
import com.gz.lian.utils.Utils;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;

@RouterAct
public class RechargeSuccessActivity extends BaseActivity{
	private TextView tv_tips1,tv_tips2,tv_pay_type;
	@RouterValue(key="amount")
	private float amount;//充值金额
	@RouterValue(key="pay_type")
	private int pay_type;//支付方式，0：微信，1：支付宝
	@RouterValue(key="recharge_type")
	private int recharge_type;//充值方式，0：转换成链点
	@Override
	protected void findViews() {
		tv_tips1=getViewById(R.id.tv_tips1);
		tv_tips2=getViewById(R.id.tv_tips2);
		tv_pay_type=getViewById(R.id.tv_pay_type);
	}

	@Override
	protected void bindData() {
		// Any pay type other than 0 is shown as Alipay.
		tv_pay_type.setText(pay_type==0?"微信":"支付宝");
		// Both tips show the same amount, formatted with the 0.00 pattern, so the converted figure
		// always equals the paid one.
		tv_tips1.setText(String.format("成功充值 ￥%s", Utils.decimalFormat(amount, "0.00")));
		tv_tips2.setText(String.format("已自动转换为链点%s", Utils.decimalFormat(amount, "0.00")));
		tv_tips2.setVisibility(recharge_type==0 ? View.VISIBLE : View.GONE);
		((LApplication)getApplication()).refreshUserAsset();
	}

	@Override
	protected void bindListener() {
		findViewById(R.id.tv_finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_recharge_success;
	}
}
