/*
 * Lets the user pay for joining or renewing a circle membership from the account balance, Alipay
 * or WeChat. The router fills the amount, join-or-renew flag, circle id and auditing flag, and
 * bindData shows them. The pay button either asks for the payment password and calls join or renew
 * with pay_type -1, or calls them with 0 for Alipay and 1 otherwise, after which the server's
 * order type picks the WeChat or Alipay SDK. WeChat results come back as a broadcast to mReciver,
 * which is registered in bindListener and unregistered in onDestroy. Alipay results come back as a
 * message to mHandler, and every success path sets RESULT_OK and finishes.
 */
package com.gz.lian.ui.circle;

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
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.mode.PayResult;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.PayResponse;
import com.gz.lian.ui.widget.dialog.CommonMessageDialog;
import com.gz.lian.ui.widget.dialog.PayPassDialog;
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
public class PayForCircleActivity extends BaseActivity {

    /**
     * Amount in the same units as the logged-in user's balance, which the balance path compares it
     * with; it is shown with two decimals.
     */
    @RouterValue(key = "amount")
    public double amount;
    /**
     * Chooses between the join and renew requests and the tip text; defaults to joining when the
     * router supplies nothing.
     */
    @RouterValue(key = "isJoin")
    public boolean isJoin = true;
    @RouterValue(key = "circleID")
    public String id;
    /**
     * Only controls whether the auditing tip row is visible.
     */
    @RouterValue(key = "isAuditing")
    public boolean isAuditing = false;


    private TextView tv_amount;
    private CheckBox cb_wechat, cb_ali, cb_blacne;
    private TextView tv_recharge;
    private TextView tv_tips;
    private View ll_tips;

    @Override
    protected void findViews() {
        initTitleBar("支付", true);
        tv_amount = getViewById(R.id.tv_amount);
        cb_wechat = getViewById(R.id.cb_wechat);
        cb_ali = getViewById(R.id.cb_ali);
        cb_blacne = getViewById(R.id.cb_blacne);
        tv_recharge = getViewById(R.id.tv_recharge);
        tv_tips = getViewById(R.id.tv_tips);
        ll_tips = getViewById(R.id.ll_tips);
    }

    @Override
    protected void bindData() {
        tv_amount.setText("￥" + Utils.decimalFormat(amount, "0.00"));
        tv_tips.setText(isJoin ? "正在申请付费加入圈子" : "正在进行圈子会员续费");
        ll_tips.setVisibility(isAuditing ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void bindListener() {
        // Listens for the WeChat payment outcome, which arrives as a broadcast on the action
        // registered below rather than as a callback.
        mReciver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int code = intent.getIntExtra("code", -1);
                String ext = intent.getStringExtra("ext");
                // ext must equal this class name, which payForWechat puts into the request's
                // extData, so broadcasts meant for other payment screens are ignored. Only code 0
                // closes the screen; any other code, or a missing code read as -1, leaves it open.
                if (ext != null && ext.equals(PayForCircleActivity.this.getClass().getName())) {
                    if (code == 0) {//成功
                        toast("支付成功");
                        PayForCircleActivity.this.setResult(RESULT_OK);
                        finish();
                    }
                }
            }
        };
        registerReceiver(mReciver, new IntentFilter("WECHAT_PAY_RESPONSE"));
        // Tapping a whole payment row goes through performClick so the checkbox's change listener
        // below still enforces single selection.
        findViewById(R.id.ll_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_wechat.performClick();
            }
        });
        findViewById(R.id.ll_ali).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_ali.performClick();
            }
        });
        findViewById(R.id.ll_balance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_blacne.performClick();
            }
        });
        tv_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Balance payment first needs a payment password and then enough balance; only if
                // both hold is the password prompted for.
                if (cb_blacne.isChecked()) {
                    if (getLogindUser().setPayPass) {
                        if (getLogindUser().balance < amount) {//余额不足
                            showRechargeDialog();
                        } else showPaypassDialog();
                    } else showSetPaypassDialog();
                } else {
                    // Because the checkboxes are mutually exclusive and balance is unchecked here,
                    // pay_type is 0 when Alipay is selected and 1 when WeChat is; no password is
                    // sent.
                    if (isJoin) join(null, cb_ali.isChecked() ? 0 : 1);
                    else renew(null, cb_ali.isChecked() ? 0 : 1);
                }
            }
        });
        // The three change listeners make the checkboxes act as a radio group that can never be
        // left empty. Example: with WeChat checked, tapping Alipay runs Alipay's listener with
        // true, which unchecks WeChat; WeChat's listener then sees false but Alipay is checked, so
        // nothing is undone. Tapping the only checked box fires false with the other two
        // unchecked, so it re-checks itself.
        cb_wechat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked && !cb_ali.isChecked() && !cb_blacne.isChecked()) {
                    cb_wechat.setChecked(true);
                } else if (isChecked) {
                    cb_ali.setChecked(false);
                    cb_blacne.setChecked(false);
                }
            }
        });
        cb_ali.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked && !cb_wechat.isChecked() && !cb_blacne.isChecked()) {
                    cb_ali.setChecked(true);
                } else if (isChecked) {
                    cb_wechat.setChecked(false);
                    cb_blacne.setChecked(false);
                }
            }
        });
        cb_blacne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked && !cb_ali.isChecked() && !cb_wechat.isChecked()) {
                    cb_blacne.setChecked(true);
                } else if (isChecked) {
                    cb_wechat.setChecked(false);
                    cb_ali.setChecked(false);
                }
            }
        });
    }

    private void showRechargeDialog() {
        CommonMessageDialog commonMessageDialog = new CommonMessageDialog(this);
        commonMessageDialog.setMessage("余额不足，支付失败！");
        commonMessageDialog.setNegativeButton("取消");
        commonMessageDialog.setPositiveButton("去充值");
        commonMessageDialog.show();
        commonMessageDialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View pView) {
                Router.with(PayForCircleActivity.this)
                        .toRechargeActivity()
                        .start();
            }

            @Override
            public void onNegativeButtonClick(View pView) {

            }
        });
    }

    private void showSetPaypassDialog() {
        CommonMessageDialog commonMessageDialog = new CommonMessageDialog(this);
        commonMessageDialog.setMessage("未设置支付密码，无法进行支付操作！");
        commonMessageDialog.setNegativeButton("取消");
        commonMessageDialog.setPositiveButton("去设置");
        commonMessageDialog.show();
        commonMessageDialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View pView) {
                Router.with(PayForCircleActivity.this)
                        .toSetPayPassActivity()
                        .start();
            }

            @Override
            public void onNegativeButtonClick(View pView) {

            }
        });
    }

    /**
     * The dialog hands back the entered password; pay_type -1 marks a balance payment, which join
     * and renew treat as finished once the server reports success.
     */
    private void showPaypassDialog() {
        PayPassDialog payPassDialog = new PayPassDialog(this);
        payPassDialog.setOnInputFinishListener(new PayPassDialog.OnInputFinishListener() {
            @Override
            public void onFinish(String pString) {
                if (isJoin) join(pString, -1);
                else renew(pString, -1);
            }
        });
        payPassDialog.show();
    }

    /**
     * Sends the renewal order with the circle id, password (null for third-party payment) and
     * pay_type. A failed result shows the server message; a balance payment completes at once;
     * otherwise response type 1 launches WeChat with its order and any other type launches Alipay.
     * The progress dialog is closed on every path before anything else happens.
     */
    private void renew(String passworld, final int pay_type) {
        showProgressDialog("正在续费...");
        Api.renewCircle(new ResponListener<PayResponse>() {
            @Override
            public void onErrorResponse(VolleyError e) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(PayResponse pPayResponse) {
                dimissProgressDialog();
                if (!pPayResponse.isResult()) toast(pPayResponse.getErrmsg());
                else if (pay_type == -1) {//余额支付
                    toast("支付成功");
                    setResult(RESULT_OK);
                    finish();
                } else if (pPayResponse.getData().getType() == 1) payForWechat(pPayResponse.getData().getWx_order());
                else payForAlipay(pPayResponse.getData().getAlipay_order());
            }
        }, id, passworld, pay_type);
    }

    /**
     * Same flow as renew but against the join request, with the result checks written in the
     * opposite order.
     */
    private void join(String passworld, final int pay_type) {
        showProgressDialog("正在加入...");
        Api.joinCircle(new ResponListener<PayResponse>() {
            @Override
            public void onErrorResponse(VolleyError e) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(PayResponse pPayResponse) {
                dimissProgressDialog();
                if (pPayResponse.isResult()) {
                    if (pay_type == -1) {//余额支付
                        toast("支付成功");
                        setResult(RESULT_OK);
                        finish();
                    } else if (pPayResponse.getData().getType() == 1) payForWechat(pPayResponse.getData().getWx_order());
                    else payForAlipay(pPayResponse.getData().getAlipay_order());
                } else toast(pPayResponse.getErrmsg());
            }
        }, id, passworld, pay_type);
    }

    /**
     * Copies the server-signed order fields into a WeChat PayReq unchanged, so the signature still
     * matches them. extData carries this class name back in the result broadcast, which is how
     * mReciver recognises its own payment.
     */
    private void payForWechat(PayResponse.WXOrder order) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", true);
        PayReq request = new PayReq();
        request.appId = order.getAppid();
        request.partnerId = order.getPartnerid();
        request.prepayId = order.getPrepayid();
        request.packageValue = order.getPackageValue();
        request.nonceStr = order.getNoncestr();
        request.timeStamp = order.getTimestamp();
        request.sign = order.getSign();
        request.extData = getClass().getName();
        api.sendReq(request);
    }

    /**
     * payV2 waits for the Alipay flow to end, so it runs on a new thread and its result map is
     * posted to mHandler, which handles it on the main thread.
     */
    private void payForAlipay(final String order) {
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {

                PayTask alipay = new PayTask(PayForCircleActivity.this);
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

    /**
     * A static class holding only a weak reference, so a queued payment result does not keep a
     * finished activity in memory; if the activity is gone, the result is dropped.
     */
    private static class RechargeOrderHandler extends Handler {
        private final WeakReference<PayForCircleActivity> mActivity;

        public RechargeOrderHandler(PayForCircleActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PayForCircleActivity activity = mActivity.get();
            super.handleMessage(msg);
            if (activity != null) {

                // Any status other than the one checked below, including a failure, is reported to
                // the user as a cancellation and the screen stays open.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                payResult.getResult();

                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    activity.toast("支付成功", Toast.LENGTH_SHORT);
                    activity.setResult(RESULT_OK);
                    activity.finish();
                } else {
                    activity.toast("支付取消", Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Created while the activity is being constructed, so it is bound to the main thread's looper,
     * which is where handleMessage runs.
     */
    private RechargeOrderHandler mHandler = new RechargeOrderHandler(this);

    private BroadcastReceiver mReciver;

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in bindListener.
        unregisterReceiver(mReciver);
        super.onDestroy();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_pay_for_circle;
    }
}
