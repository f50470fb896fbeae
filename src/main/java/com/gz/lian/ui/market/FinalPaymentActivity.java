/*
 * Lets the user pay the remaining balance of a sale, while a countdown shows the time left until
 * expireTime. Tapping pay starts a chain of steps: fetch the usable coupons, show a coupon picker,
 * ask for the trade password, then call Api.finalPay with the sale id. On success it opens
 * DomainPaySuccessActivity, returns RESULT_OK to its caller and finishes. The countdown timer is
 * created once from bindData and cancelled in onDestroy.
 */
package com.gz.lian.ui.market;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.mode.Coupon;
import com.gz.lian.mode.FinalPayResp;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.CouponListResponse;
import com.gz.lian.ui.widget.dialog.ChoiceCouponDialog;
import com.gz.lian.ui.widget.dialog.PayPassDialog;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.Response;

import java.util.List;

@RouterAct
public class FinalPaymentActivity extends BaseActivity {

    @RouterValue(key="id")
    private String id;
    @RouterValue(key = "price")
    private float price;

    /**
     * Deadline in seconds. It is multiplied by 1000 before it is compared with
     * System.currentTimeMillis().
     */
    @RouterValue(key = "expireTime")
    private long expireTime;
    private TextView tv_time,tv_pay;

    private CountDownTimer mTimer;
    @Override
    protected void findViews() {
        tv_time = getViewById(R.id.tv_time);
        tv_pay = getViewById(R.id.tv_pay);
    }

    @Override
    protected void bindData() {
        // Shows the remaining time at once, before the first tick. For example, an expireTime of
        // 500 with a clock of 400000 ms leaves 100000 ms.
        tv_time.setText(Utils.getAuctionCoundDownString(expireTime*1000 - System.currentTimeMillis()));
        startCountDown();
    }

    @Override
    protected void bindListener() {
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coupons are fetched on every tap, so the picker reflects the current list.
                listCoupons();
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_final_pay;
    }

    private void showPayPassDialog(final Coupon coupon){
        PayPassDialog dialog = new PayPassDialog(this);
        dialog.setOnInputFinishListener(new PayPassDialog.OnInputFinishListener() {
            @Override
            public void onFinish(String str) {
                // The entered password and the chosen coupon are handed on to pay.
                pay(str,coupon);
            }
        });
        dialog.show();
    }

    /**
     * Shows a progress dialog until the coupon query answers. On success the returned list goes to
     * the picker; otherwise the server message or a connection error is shown.
     */
    private void listCoupons(){
        showProgressDialog(null);
        Api.listCoupons(new ResponListener<CouponListResponse<Coupon>>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(CouponListResponse<Coupon> response) {
                dimissProgressDialog();
                if (response.isResult()){
                    showCouponDialog(response.getData().getList());
                }else{
                    toast(response.getErrmsg());
                }
            }
        }, 9,String.valueOf(price),0);
    }

    private void showCouponDialog(List<Coupon> mList){
        ChoiceCouponDialog d = new ChoiceCouponDialog(this,mList,price);
        d.setTitle("支付尾款");
        d.show();
        // The choice listener is set right after show(), so a choice made in the dialog leads to
        // the password prompt with that coupon.
        d.setOnChoiceListener(new ChoiceCouponDialog.OnChoiceListener() {
            @Override
            public void onChoice(Coupon coupon) {
                showPayPassDialog(coupon);
            }
        });
    }

    /**
     * The password is sent through Utils.MD5 rather than as entered, and a missing coupon is sent
     * as id -1.
     */
    private void pay(String tradePass,final Coupon coupon){
        showProgressDialog("正在支付...");
        Api.finalPay(new ResponListener<Response<FinalPayResp>>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(Response<FinalPayResp> finalPayRespResponse) {
                dimissProgressDialog();
                if (finalPayRespResponse.isResult()){
                    toast("支付成功");
                    // Passes 1 as the sale type, so the success screen shows the auction
                    // total-paid label, with the amount the server returned rather than price.
                    Router.with(FinalPaymentActivity.this).toDomainPaySuccessActivity(id,
                            1L,finalPayRespResponse.getData().amount).start();
                    // RESULT_OK is set before finishing so the launching screen can react to the
                    // payment.
                    setResult(RESULT_OK);
                    finish();
                }else{
                    toast(finalPayRespResponse.getErrmsg());
                }
            }
        },id,Utils.MD5(tradePass), coupon == null?-1L:coupon.id);
    }
    private void startCountDown(){
        // Returns early so that a second timer is never started.
        if (mTimer!=null)
            return;
        // Integer.MAX_VALUE ms is about 24.8 days, so in practice the timer keeps ticking once a
        // second until onDestroy cancels it.
        mTimer = new CountDownTimer(Integer.MAX_VALUE,1000) {
            @Override
            public void onTick(long l) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Recomputes the remaining time from the clock on each tick rather than
                        // decrementing a counter, so a delayed tick does not make the display
                        // drift.
                        tv_time.setText(Utils.getAuctionCoundDownString(expireTime*1000 - System.currentTimeMillis()));
                    }
                });
            }

            @Override
            public void onFinish() {

            }
        };
        mTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Cancels the timer so it stops updating tv_time once this screen is destroyed.
        mTimer.cancel();
        mTimer = null;
        super.onDestroy();
    }
}
