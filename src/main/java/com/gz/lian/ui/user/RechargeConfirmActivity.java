/*
 * Shows the logged-in account and the amount, lets the user keep exactly one of WeChat or Alipay
 * checked, asks the server for an order and hands it to the chosen payment SDK. WeChat results
 * arrive as a WECHAT_PAY_RESPONSE broadcast, caught by a receiver registered in bindListener and
 * unregistered in onDestroy. Alipay runs on a worker thread and posts its result to
 * RechargeOrderHandler. Either success path opens RechargeSuccessActivity, sets RESULT_OK so
 * RechargeActivity also closes, and finishes.
 */
package com.gz.lian.ui.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.mode.PayResult;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.PayResponse;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.Map;

@RouterAct
public class RechargeConfirmActivity extends BaseActivity{
	private TextView tv_account,tv_amount ,tv_recharge;
	/**
	 * Filled by the router from the extras sent by RechargeActivity; both values are read again
	 * when routing to the success screen.
	 */
	@RouterValue(key = "amount")
	public float amount;
	@RouterValue(key = "recharge_type")
	public int type;
	private CheckBox cb_wechat,cb_ali;
	private BroadcastReceiver mReciver;
	/**
	 * Created with the activity, so it binds to the looper of the constructing thread, normally
	 * the main thread, where its messages may touch views.
	 */
	private RechargeOrderHandler mHandler=new RechargeOrderHandler(this);
	@Override
	protected void findViews() {
		initTitleBar("充值", true);
		tv_account=getViewById(R.id.tv_account);
		tv_amount=getViewById(R.id.tv_amount);
		cb_wechat=getViewById(R.id.cb_wechat);
		cb_ali=getViewById(R.id.cb_ali);
		tv_recharge=getViewById(R.id.tv_recharge);
	}

	@Override
	protected void bindData() {
		tv_account.setText(getLogindUser().phone);
		tv_amount.setText(Utils.decimalFormat(amount, "0.00"));
	}

	@Override
	protected void bindListener() {
		mReciver=new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing code defaults to -1, and any nonzero code is ignored, leaving the
				// screen open for another attempt.
				int code=intent.getIntExtra("code", -1);
				if(code==0){
					// The pay type here is 0 when WeChat is checked, matching the success screen,
					// where 0 means WeChat.
					Router.with(RechargeConfirmActivity.this).toRechargeSuccessActivity(amount, cb_wechat.isChecked()?0:1, type).start();
					RechargeConfirmActivity.this.setResult(RESULT_OK);
					finish();
				}
			}
		};
		registerReceiver(mReciver, new IntentFilter("WECHAT_PAY_RESPONSE"));
		findViewById(R.id.ll_wechat).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rows forward taps to their checkboxes, so the checked-change listeners below
				// still enforce the single choice.
				cb_wechat.performClick();
			}
		});
		findViewById(R.id.ll_ali).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cb_ali.performClick();
			}
		});
		tv_recharge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pay();
				}
		});
		cb_wechat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Keeps exactly one box checked. Unchecking the only checked box rechecks it;
				// otherwise the other box is set to the opposite state. That triggers its
				// listener, which sets this box to the value it already holds, so the chain stops.
				if(!isChecked && !cb_ali.isChecked()){
					cb_wechat.setChecked(true);
				}else{
					cb_ali.setChecked(!isChecked);
				}
				
			}
		});
		cb_ali.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked && !cb_wechat.isChecked()){
					cb_ali.setChecked(true);
				}else{
					cb_wechat.setChecked(!isChecked);
				}
				
			}
		});
	}
	private void pay(){
		showProgressDialog("正在生成订单...");
		Api.recharge(new ResponListener<PayResponse>() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dimissProgressDialog();
				connectError();
			}
			@Override
			public void onResponse(PayResponse response) {
				dimissProgressDialog();
				
				if(response.isResult()){
					// Response type 1 selects the WeChat order; any other type uses the Alipay
					// order string.
					if(response.getData().getType()==1){//微信支付,调起微信支付接口
						payForWechat(response.getData().getWx_order());
					}else{
						payForAlipay(response.getData().getAlipay_order());
					}
				}else{
					toast(response.getErrmsg());
				}
			}
		}, cb_wechat.isChecked() ? 1 : 0, type,amount);
	}
	
	private void payForWechat(PayResponse.WXOrder mWXOrder){
		IWXAPI msgApi = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID",true);
		PayReq request = new PayReq();
		request.appId = mWXOrder.getAppid();
		request.partnerId = mWXOrder.getPartnerid();
		request.prepayId= mWXOrder.getPrepayid();
		request.packageValue = mWXOrder.getPackageValue();
		request.nonceStr= mWXOrder.getNoncestr();
		request.timeStamp= mWXOrder.getTimestamp();
		request.sign= mWXOrder.getSign();
		msgApi.sendReq(request);
		
	}
	private void payForAlipay(final String order){
		final Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(RechargeConfirmActivity.this);
				// payV2 blocks until the payment finishes, so it runs on a new thread and reports
				// through mHandler instead of touching views.
				Map<String, String> result = alipay.payV2(order, true);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
        Thread payThread = new Thread(payRunnable);
        payThread.start();
		
	}
	private static class RechargeOrderHandler extends Handler {
		/**
		 * A weak reference lets the activity be collected while a payment thread is pending; a
		 * cleared reference drops the message.
		 */
		private final WeakReference<RechargeConfirmActivity> mActivity;

		public RechargeOrderHandler(RechargeConfirmActivity activity) {
			mActivity = new WeakReference<>(activity);
		}
		@SuppressWarnings("unchecked")
        @Override
		public void handleMessage(Message msg) {
			RechargeConfirmActivity activity = mActivity.get();
			super.handleMessage(msg);
			if (activity == null) {
				return;
			}
			PayResult payResult = new PayResult((Map<String, String>) msg.obj);
			payResult.getResult();
			String resultStatus = payResult.getResultStatus();
			// 判断resultStatus 为9000则代表支付成功
			if (TextUtils.equals(resultStatus, "9000")) {
				activity.toast("支付成功",android.widget.Toast.LENGTH_SHORT);
				// Pay type 1 marks Alipay on the success screen.
				Router.with(activity).toRechargeSuccessActivity(activity.amount, 1, activity.type).start();
				activity.setResult(RESULT_OK);
				activity.finish();
			} else {
				// Any status other than 9000, failures included, gets the same cancel message.
				activity.toast("支付取消",android.widget.Toast.LENGTH_SHORT);
			}

		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReciver);
		super.onDestroy();
	}
	@Override
	protected int getContentView() {
		return R.layout.activity_recharge_confirm;
	}
}
