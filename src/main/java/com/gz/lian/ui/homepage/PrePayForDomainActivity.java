/*
 * Lists the domains to be registered with their prices and the user's points balance, then runs a
 * payment sequence when the buy button is pressed. The sequence is real-name check, pay-password
 * check, balance check, coupon list fetch, coupon choice, pay-password entry and finally the
 * register request with the domain list, password and coupon id. A successful request opens the
 * success page and returns RESULT_OK to the caller before finishing. Once the password dialog has
 * been shown, both back paths ask for confirmation before leaving.
 */
package com.gz.lian.ui.homepage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseActivity;
import com.gz.lian.Config;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.mode.Coupon;
import com.gz.lian.mode.PreDomain;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.CouponListResponse;
import com.gz.lian.ui.widget.dialog.ChoiceCouponDialog;
import com.gz.lian.ui.widget.dialog.CommonMessageDialog;
import com.gz.lian.ui.widget.dialog.PayPassDialog;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**域名预支付*/
@RouterAct
public class PrePayForDomainActivity extends BaseActivity{

	/**
	 * Filled from the router key "domains"; getTotalPrice, the adapter and the register request
	 * all read it, so it must be set before bindData attaches the adapter.
	 */
	@RouterValue(key="domains")
	private ArrayList<PreDomain> mList;// 域名集合
	
	private CheckBox checkBox;
	private TextView tv_xieyi;
	private ListView listView;
	private TextView tv_buy;
	private TextView tv_available_point;
	/**
	 * Created on the first coupon fetch and reused on later ones, so it keeps the coupon list and
	 * total given at that first creation.
	 */
	private ChoiceCouponDialog mChoiceCouponDialog;
	private Adapter mAdapter;
	/**
	 * Set true when the password dialog opens and never reset, so after the first pay attempt
	 * every back press shows the give-up dialog.
	 */
	private boolean isClickPay = false;//是否点击了支付

	@Override
	protected void findViews() {
		initTitleBar("注册", true);
		listView = getViewById(R.id.listView);
		tv_buy = getViewById(R.id.tv_buy);
		tv_available_point = getViewById(R.id.tv_available_point);
		// The agreement checkbox and link live in a footer inflated here and added below the
		// domain rows, so they scroll with the list.
		View view = getLayoutInflater().inflate(R.layout.footer_prepay_domain, null);
		checkBox = (CheckBox) view.findViewById(R.id.checkBox);
		tv_xieyi = (TextView) view.findViewById(R.id.tv_xieyi);
		listView.addFooterView(view);
	}

	@Override
	protected void bindData() {
		mAdapter = new Adapter();
		listView.setAdapter(mAdapter);
		tv_available_point.setText(Utils.decimalFormat(getLogindUser().points, "0.00"));
		// Points are shown with two decimals, for example 12.5 as "12.50", and underlined because
		// the label opens the wallet.
		tv_available_point.getPaint().setUnderlineText(true);
	}

	@Override
	protected void bindListener() {
		tv_buy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checks run in a fixed order and each one stops the flow: real-name status
				// must be 1, then a pay password must exist, then the total must not exceed the
				// points.
				if (getLogindUser().realNameStatus != 1) {
					showRealNameDialog();
					return;
				}
				if (!getLogindUser().setPayPass) {
					showSetPaypassDialog();
					return;
				}
				float price = Float.valueOf(getTotalPrice());
				// Equal values pass: with 50 points a 50.00 total loads the coupon list, while a
				// 50.5 total opens the recharge dialog.
				if (price > getLogindUser().points) {
					showRechargeDialog();					
				}else {
					listCoupons();
				}
			}
		});
		
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Buying is possible only while the agreement box is checked; unchecking it
				// disables tv_buy again.
				tv_buy.setEnabled(isChecked);
			}
		});
		
		findViewById(R.id.tv_available_point).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Router.with(PrePayForDomainActivity.this).toWalletActivity().start();
			}
		});
		findViewById(R.id.tv_recharge).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Router.with(PrePayForDomainActivity.this).toRechargeActivity().start();				
			}
		});
		
		tv_xieyi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Router.with(PrePayForDomainActivity.this).toWebActivity(Config.REGISTER_URL).start();
			}
		});
	}
	
	/**
	 * Sums the float price of every PreDomain; an empty list gives 0, and two domains at 30.5 and
	 * 20 give 50.5.
	 */
	private float getTotalPrice(){
		float total = 0;
		for (PreDomain domain : mList) {
			total = total + domain.price;
		}
		return total;
	}

	/**我的优惠券*/
	private void listCoupons(){
		showProgressDialog(null);
		Api.listCoupons(new ResponListener<CouponListResponse<Coupon>>() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				dimissProgressDialog();
				connectError();
			}
			
			@Override
			public void onResponse(CouponListResponse<Coupon> response) {
				dimissProgressDialog();
				if (response.isResult()) {
					showCouponDialog(response.getData().getList());
				} else {
					toast(response.getErrmsg());
				}
			}
		}, 1, String.valueOf(getTotalPrice()), 0);
	}
	
	/**显示选择优惠券对话框*/
	private void showCouponDialog(List<Coupon> list){
		if (mChoiceCouponDialog == null) {
			mChoiceCouponDialog = new ChoiceCouponDialog(this, list, getTotalPrice());
			mChoiceCouponDialog.setTitle("注册域名");
			mChoiceCouponDialog.setOnChoiceListener(new ChoiceCouponDialog.OnChoiceListener() {
				
				@Override
				public void onChoice(Coupon coupon) {
					// Choosing a coupon leads straight to the password dialog; register accepts a
					// null coupon and then sends -1 as the coupon id.
					showPayPassDialog(coupon);
				}
			});
		}
		mChoiceCouponDialog.show();
	}
	
	/**链点不足*/
	private void showRechargeDialog(){
		CommonMessageDialog dialog = new CommonMessageDialog(this);
		dialog.setMessage("链点不足，支付失败！");
		dialog.setNegativeButton("取消");
		dialog.setPositiveButton("去充值");
		dialog.show();
		dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
			
			@Override
			public void onPositiveButtonClick(View v) {
				Router.with(PrePayForDomainActivity.this).toRechargeActivity().start();
			}
			
			@Override
			public void onNegativeButtonClick(View v) {
			}
		});
	}
	
	/**未设置支付密码*/
	private void showSetPaypassDialog(){
		CommonMessageDialog dialog = new CommonMessageDialog(this);
		dialog.setMessage("未设置支付密码，无法进行支付操作！");
		dialog.setNegativeButton("取消");
		dialog.setPositiveButton("去设置");
		dialog.show();
		dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
			
			@Override
			public void onPositiveButtonClick(View v) {
				Router.with(PrePayForDomainActivity.this).toSetPayPassActivity().start();
			}
			
			@Override
			public void onNegativeButtonClick(View v) {
			}
		});
	}

	/**实名认证*/
	private void showRealNameDialog(){
		CommonMessageDialog dialog = new CommonMessageDialog(this);
		dialog.setMessage("为了您的账户安全,\n请先进行实名认证！");
		dialog.setNegativeButton("取消");
		dialog.setPositiveButton("去实名认证");
		dialog.show();
		dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
			
			@Override
			public void onPositiveButtonClick(View v) {
				Router.with(PrePayForDomainActivity.this).toRealNameActivity().start();
			}
			
			@Override
			public void onNegativeButtonClick(View v) {
			}
		});
	}
	
	/**支付密码对话框*/
	private void showPayPassDialog(final Coupon coupon){
		isClickPay = true;
		PayPassDialog dialog = new PayPassDialog(this);
		dialog.setOnInputFinishListener(new PayPassDialog.OnInputFinishListener() {
			
			@Override
			public void onFinish(String password) {
				// The entered password goes unchanged to register together with the coupon chosen
				// earlier.
				register(password,coupon);
			}
		});
		dialog.show();
	}
	
	// 注册域名
	private void register(String password,Coupon coupon){
		showProgressDialog("正在注册...");
		Api.payForRegisterDomain(new ResponListener<BaseResponse>() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				dimissProgressDialog();
				connectError();
			}
			
			@Override
			public void onResponse(BaseResponse response) {
				dimissProgressDialog();
				if (response.isResult()) {
					toast("注册成功");
					Router.with(PrePayForDomainActivity.this).toDomainRegisterSuccessActivity().start();
					// setResult before finish delivers RESULT_OK to DomainSearchResultActivity,
					// which then closes itself for request code 101.
					setResult(RESULT_OK);
					finish();
				}else {
					toast(response.getErrmsg());
				}
			}
		}, mList, password, coupon == null ? -1L : coupon.id);
	}
	
	@Override
	protected void onBack() {
		// Covers the title bar back path; onBackPressed below applies the same rule to the system
		// back key.
		if (isClickPay) {
			showGiveupDialog();
		}else {
			super.onBack();
		}
	}
	
	@Override
	public void onBackPressed() {
		if (isClickPay) {
			showGiveupDialog();
		}else {
			super.onBackPressed();
		}
	}
	
	/**放弃注册该域名弹窗*/
	private void showGiveupDialog(){
		CommonMessageDialog dialog = new CommonMessageDialog(this);
		dialog.setMessage("是否放弃注册该域名？");
		dialog.setNegativeButton("取消");
		dialog.setPositiveButton("确定");
		dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
			
			@Override
			public void onPositiveButtonClick(View v) {
				// Confirming finishes without setting a result, so the search result page behind
				// stays open.
				finish();
			}
			
			@Override
			public void onNegativeButtonClick(View v) {
				
			}
		});
		dialog.show();
	}

	private class Adapter extends CommonAdapter{

		@Override
		public View getContentView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated for every position rather than reusing convertView.
			return getLayoutInflater().inflate(R.layout.item_prepay_domain, null);
		}

		@Override
		public int getDataCount() {
			return mList.size();
		}

		@Override
		public void bindData(int position, View view) {
			TextView tvDomain = getViewById(view, R.id.tv_domain);
			TextView tvAmount = getViewById(view, R.id.tv_amount);
			ImageView ivLogo = getViewById(view, R.id.iv_logo);
			TextView tvNums = getViewById(view, R.id.tv_nums);
			// Glide shows default_image until the logo loads, and dontAnimate skips the fade-in.
			Glide.with(PrePayForDomainActivity.this)
			.load(mList.get(position).logo)
            .placeholder(R.drawable.default_image).dontAnimate()
			.into(ivLogo);
			tvDomain.setText(mList.get(position).domain);
			tvAmount.setText(Utils.decimalFormat(mList.get(position).price, "0.00"));
			// Every row sets the count from the whole list, for example three domains give
			// "当前预注册域名（3）", but ll_header is visible only on row 0.
			tvNums.setText(String.format("当前预注册域名（%d）",mList.size()));
			view.findViewById(R.id.ll_header).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		}
		
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_prepay_domain;
	}

}
