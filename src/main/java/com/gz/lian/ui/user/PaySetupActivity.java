/*
 * Lets the user manage the payment password. bindData shows one of two panels depending on whether
 * the logged-in user has set one, and the click handlers route to the set, find or modify screens.
 * Setting a password is offered only after real-name verification. Returning from the set-password
 * screen, which is started for a result, re-runs bindData so the panels follow the user's current
 * flag.
 */
package com.gz.lian.ui.user;

import android.content.Intent;
import android.view.View;

import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.ui.widget.dialog.CommonMessageDialog;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;

/**
 * 支付设置
 */
@RouterAct
public class PaySetupActivity extends BaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_pay_setup;
    }

    @Override
    protected void findViews() {
        initTitleBar("支付设置",true);
    }

    @Override
    protected void bindData() {
        // Exactly one panel is visible: ll_status2 when setPayPass is true, ll_status1 otherwise.
        if(getLogindUser().setPayPass){
            findViewById(R.id.ll_status1).setVisibility(View.GONE);
            findViewById(R.id.ll_status2).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.ll_status1).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_status2).setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindListener() {
        findViewById(R.id.ll_set_paypass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 0: real-name audit pending, 1: real-name verified
                if (getLogindUser().realNameStatus == 0) {
                    showAuditDialog();
                } else if (getLogindUser().realNameStatus == 1) {
                    // Started with request code 101 so onActivityResult runs on return and
                    // refreshes the panels.
                    Router.with(PaySetupActivity.this).toSetPayPassActivity().requestCode(101).start();
                }else{
                    showRealNameDialog();
                }
            }
        });
        findViewById(R.id.ll_find_paypass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(PaySetupActivity.this).toFindPayPassActivity().start();
            }
        });
        findViewById(R.id.ll_modify_paypass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(PaySetupActivity.this).toModifyPayPassActivity().start();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Re-reads the user's flag for any request and result code, including a cancelled one.
        bindData();
    }

    private void showAuditDialog() {
        CommonMessageDialog mMessageDialog = new CommonMessageDialog(this);
        mMessageDialog.setMessage("您的实名认证正在审核\n审核通过后才可设置支付密码");
        mMessageDialog.setPositiveButton("确定");
        mMessageDialog.show();
    }

    private void showRealNameDialog() {
        CommonMessageDialog mMessageDialog = new CommonMessageDialog(this);
        mMessageDialog.setMessage("为了你的账户安全，\n请先进行实名认证！");
        mMessageDialog.setPositiveButton("去实名认证");
        mMessageDialog.setNegativeButton("取消");
        mMessageDialog.show();
        mMessageDialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View view) {
                // Only the positive button navigates; the negative handler is empty.
                Router.with(PaySetupActivity.this).toRealNameActivity().start();
            }

            @Override
            public void onNegativeButtonClick(View view) {
            }
        });
    }
}
