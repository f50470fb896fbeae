/*
 * Shows wallet figures (points, balance and coupon count) read from the locally stored user
 * object, and routes taps on each section to its records screen. Recharge depends on
 * realNameStatus: 0 shows an under-review notice, 1 opens recharge for a result, and any other
 * value asks for real-name verification. When a started activity returns, a refresh is posted
 * after 500 ms. That refresh fetches asset totals from Api.getUserAsset, writes them into the
 * stored user, saves it and redraws the figures through bindData. A separate dialog displays the
 * user's publicKey.
 */
package com.gz.lian.ui.user;

import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gz.lian.BaseActivity;
import com.gz.lian.Config;
import com.gz.lian.R;
import com.gz.lian.mode.User;
import com.gz.lian.mode.UserAsset;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.dialog.CommonMessageDialog;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.volley.ResponListener;
import com.gz.volley.response.Response;

@RouterAct
public class WalletActivity extends BaseActivity {

    private TextView tv_amount;
    private View ll_notice;
    private TextView tv_blance;
    private TextView tv_yhq;
    private ImageView iv_right;

    @Override
    protected void findViews() {
        initTitleBar("我的钱包", true);

        tv_amount = getViewById(R.id.tv_amount);
        ll_notice = getViewById(R.id.ll_notice);
        tv_blance = getViewById(R.id.tv_blance);
        tv_yhq = getViewById(R.id.tv_yhq);
        iv_right = getViewById(R.id.iv_right);
        iv_right.setVisibility(View.VISIBLE);
        iv_right.setImageResource(R.drawable.personalcenter_question);

        // The verification notice is hidden only for status 1; for example, status 0 still shows
        // it. It can also be closed by hand through iv_close_notice.
        if (getLogindUser().realNameStatus == 1){
            ll_notice.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindData() {
        // Values come from the cached user object, not the network. refreshUserAsset calls this
        // method again after saving new totals into that object.
        tv_amount.setText(Utils.amountFormat(getLogindUser().points));
        tv_blance.setText(Utils.amountFormat(getLogindUser().balance));
        tv_yhq.setText(String.valueOf(getLogindUser().couponTotal));
    }

    @Override
    protected void bindListener() {
        getViewById(R.id.ll_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 0 returns early with the review dialog. The next check then separates 1
                // from every other value.
                if (getLogindUser().realNameStatus == 0){
                    showAuditDialog();
                    return;
                }
                if (getLogindUser().realNameStatus == 1){
                    // Request code 101 makes the return arrive in onActivityResult, which
                    // schedules the asset refresh.
                    Router.with(WalletActivity.this).toRechargeActivity().requestCode(101).start();
                } else {
                    showRealNameDialog();
                }
            }
        });

        getViewById(R.id.iv_close_notice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_notice.setVisibility(View.GONE);
            }
        });

        getViewById(R.id.ll_diamond).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(WalletActivity.this).toDiamondRecordActivity().start();
            }
        });

        getViewById(R.id.ll_withdraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Tapping the notice body goes straight to verification, while the close icon only hides
        // the notice.
        ll_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(WalletActivity.this).toRealNameActivity().start();
            }
        });

        getViewById(R.id.ll_point).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(WalletActivity.this).toPointRecordsActivity().start();
            }
        });

        getViewById(R.id.ll_balance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(WalletActivity.this).toAccountRecordsActivity().start();
            }
        });

        getViewById(R.id.tv_block_addr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBlockAddr();
            }
        });

        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(WalletActivity.this).toWebActivity(Config.CURRENCY_URL).start();
            }
        });
    }

    private void showAuditDialog() {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("您的实名认证正在审核\n审核通过后才可使用钱包");
        dialog.setPositiveButton("确定");
        dialog.show();
    }

    private void showBlockAddr(){
        Dialog dialog = new Dialog(this, R.style.Dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_block_addr, null);
        TextView tv_addr = (TextView) view.findViewById(R.id.tv_addr);
        tv_addr.setText(getLogindUser().publicKey);
        dialog.setContentView(view);
        // Not cancelable, so back presses and outside taps do nothing; the tv_ok button is the
        // only way to dismiss it.
        dialog.setCancelable(false);
        dialog.show();
        // Window attributes are changed after show(), making the dialog span the full width with
        // its height fitted to the content.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void showRealNameDialog() {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("为了您的账户安全，\n请先进行实名认证！");
        dialog.setPositiveButton("去实名认证");
        dialog.setNegativeButton("取消");
        dialog.show();
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View v) {
                Router.with(WalletActivity.this).toRealNameActivity().start();
            }

            @Override
            public void onNegativeButtonClick(View v) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every request and result code. The refresh is posted on tv_amount's queue with
        // a 500 ms delay instead of running at once.
        tv_amount.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshUserAsset();
            }
        }, 500);
    }

    public void refreshUserAsset(){
        Api.getUserAsset(new ResponListener<Response<UserAsset>>() {
            @Override
            public void onResponse(Response<UserAsset> response) {
                // Only a true result is applied. A false result or a network error leaves the
                // cached user and the displayed figures as they were.
                if (response.isResult()){
                    User user = getLogindUser();
                    // Four asset fields are copied into the cached user, persisted with save(),
                    // and then redisplayed through bindData.
                    user.diamonds = response.getData().diamond;
                    user.power = response.getData().power;
                    user.points = response.getData().point;
                    user.boxOpenLeft = response.getData().openLeft;
                    user.save();
                    bindData();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_wallet;
    }
}
