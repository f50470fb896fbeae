/*
 * Shows the domain and status handed over by the router and offers registration or adding to the
 * cart only when the status is 0. Register is gated first on login, then on realNameStatus: 0
 * shows the review-pending notice, 1 fetches price data and opens PrePayForDomainActivity with
 * request code 101, and any other value offers real-name verification. A RESULT_OK returned for
 * code 101 closes this page, and adding to the cart or opening the cart also closes it after
 * navigating away.
 */
package com.gz.lian.ui.homepage;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.mode.PreDomain;
import com.gz.lian.network.Api;
import com.gz.lian.ui.user.login.LoginActivity;
import com.gz.lian.ui.widget.dialog.CommonMessageDialog;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;
import com.gz.volley.response.ListResponse;

import java.util.ArrayList;

/**域名查询结果页面*/
@RouterAct
public class DomainSearchResultActivity extends BaseActivity{

	/**
	 * Both router values are read by bindData and by the request methods below, so they must be
	 * present before those run.
	 */
	@RouterValue(key="domain")
	private String domain;// 域名
	@RouterValue(key="status")
	private int status;// 域名状态
	private TextView tv_domain;// 域名
	private TextView btn_register;// 注册按钮
	private TextView tv_desc;// 描述
	private ImageView iv_right;// 购物车

	@Override
	protected void findViews() {
		initTitleBar("搜索结果", true);
		tv_domain = getViewById(R.id.tv_domain);
		btn_register = getViewById(R.id.btn_register);
		tv_desc = getViewById(R.id.tv_desc);
		iv_right = getViewById(R.id.iv_right);
		iv_right.setVisibility(View.VISIBLE);
		iv_right.setImageResource(R.drawable.sousuojieguo_gouwuche);
	}

	@Override
	protected void bindData() {
		tv_domain.setText(domain);
		// Any status other than 0, for example 1 or 2, is treated as already registered, which
		// also hides the register button and the ll_menu bar.
		tv_desc.setText(status == 0 ? "该域名尚未注册" : "该域名已被注册");
		btn_register.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
		findViewById(R.id.ll_menu).setVisibility(status == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void bindListener() {
		btn_register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each entry point that acts on the account (register, add to cart, cart icon)
				// checks login first and returns after opening login on TAB_HOME.
				if (!isLogined()) {
					Router.with(DomainSearchResultActivity.this).toLoginActivity(LoginActivity.TAB_HOME).start();
					return;
				}
				if (getLogindUser().realNameStatus == 0) {
					showAuditDialog();
				}else if(getLogindUser().realNameStatus == 1){
					predictRegisterDomain();
				}else {
					showRealNameDialog();
				}
			}
		});
		findViewById(R.id.tv_register1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Delegates to btn_register's listener so both buttons go through the same login
				// and real-name checks.
				btn_register.performClick();
			}
		});
		findViewById(R.id.tv_add_to_cart).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isLogined()) {
					Router.with(DomainSearchResultActivity.this).toLoginActivity(LoginActivity.TAB_HOME).start();
					return;
				}
				addToCart();
			}
		});
		iv_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isLogined()) {
					Router.with(DomainSearchResultActivity.this).toLoginActivity(LoginActivity.TAB_HOME).start();
					return;
				}
				Router.with(DomainSearchResultActivity.this).toCartActivity(1).start();
				// finish() after starting the cart takes this page off the back stack, matching
				// what addToCart does after a successful add.
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 101 is the request code set in predictRegisterDomain; PrePayForDomainActivity sets
		// RESULT_OK only after the register request succeeds.
		if (resultCode == RESULT_OK && requestCode == 101) {
			// 域名注册成功
			finish();
		}
	}

	/**审核中*/
	private void showAuditDialog(){
		CommonMessageDialog dialog = new CommonMessageDialog(this);
		dialog.setMessage("您的实名认证正在审核\n审核通过后才可进行注册");
		dialog.setPositiveButton("确定");
		dialog.show();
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
				Router.with(DomainSearchResultActivity.this).toRealNameActivity().start();
			}
			
			@Override
			public void onNegativeButtonClick(View v) {}
		});
	}
	
	/**加入購物車*/
	private void addToCart(){
		showProgressDialog("正在添加到购物车...");
		Api.addDomainToCart(new ResponListener<BaseResponse>() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				dimissProgressDialog();
				connectError();
			}
			
			@Override
			public void onResponse(BaseResponse response) {
				dimissProgressDialog();
				if (response.isResult()) {
					toast("已加入购物车");
					Router.with(DomainSearchResultActivity.this).toCartActivity(1).start();
					finish();
				}else {
					toast(response.getErrmsg());
				}
			}
		}, domain);
	}
	
	/**注冊前查看價格*/
	private void predictRegisterDomain(){
		// The single domain is wrapped in a one-element list for the request, and the returned
		// PreDomain list is passed whole to the prepay page.
		Api.predictRegisterDomain(new ResponListener<ListResponse<PreDomain>>() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				dimissProgressDialog();
				connectError();
			}
			
			@Override
			public void onResponse(ListResponse<PreDomain> response) {
				dimissProgressDialog();
				if (response.isResult()) {
					ArrayList<PreDomain> list = response.getData().getList();
					Router.with(DomainSearchResultActivity.this)
					.toPrePayForDomainActivity(list)
					.requestCode(101)
					.start();
				}else {
					toast(response.getErrmsg());
				}
			}
		}, new ArrayList<String>(){{add(domain);}});
	}
	

	@Override
	protected int getContentView() {
		return R.layout.activity_domain_search_result;
	}

}
