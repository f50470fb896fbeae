/*
 * Starts circle creation for either a free or a paid circle, gated on the logged-in user's
 * realNameStatus. Status 0 shows a review-pending notice, any value other than 1 offers the
 * real-name screen, and only 1 opens a bottom confirmation sheet. Ticking the rules checkbox there
 * enables Next, which opens domain selection with request code 101. An OK result for 101 passes OK
 * up and closes this screen.
 */
package com.gz.lian.ui.circle;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.gz.lian.BaseActivity;
import com.gz.lian.Config;
import com.gz.lian.R;
import com.gz.lian.ui.widget.dialog.CommonMessageDialog;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;

@RouterAct
public class CreateCircleActivity extends BaseActivity{

    @Override
    protected void findViews() {
        initTitleBar("创建圈子" ,true);
        findViewById(R.id.v_title_line).setVisibility(View.GONE);

    }

    @Override
    protected void bindData() {

    }

    @Override
    protected void bindListener() {
        findViewById(R.id.tv_free).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order matters here: 0 is tested before the "not 1" check, so a pending
                // review gets the review notice and not the prompt to verify.
                if(getLogindUser().realNameStatus == 0) {
                    showAuditDialog();
                    return;
                }

                if(getLogindUser().realNameStatus != 1) {
                    showRealNameDialog();
                    return;
                }

                showNextDialog(true);
            }
        });

        findViewById(R.id.tv_shoufei).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getLogindUser().realNameStatus == 0) {
                    showAuditDialog();
                    return;
                }

                if(getLogindUser().realNameStatus != 1) {
                    showRealNameDialog();
                    return;
                }

                showNextDialog(false);
            }
        });
    }

    private void showAuditDialog() {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("您的实名认证正在审核\n审核通过后才可创建圈子");
        dialog.setPositiveButton("确定");
        dialog.show();
    }

    private void showRealNameDialog() {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("为了您的账户安全，\n请先进行实名认证！");
        dialog.setNegativeButton("取消");
        dialog.setPositiveButton("去实名认证");
        dialog.show();
        // The positive button opens the real-name screen, and the negative button does nothing
        // here.
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View view) {
                Router.with(CreateCircleActivity.this).toRealNameActivity().start();
            }

            @Override
            public void onNegativeButtonClick(View view) {

            }
        });
    }

    /**
     * isFree carries the tapped option, free or paid, through to the domain chooser.
     */
    private void showNextDialog(final boolean isFree) {
        final Dialog dialog = new Dialog(this,R.style.Dialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_create_circle_confirm , null);
        CheckBox box = (CheckBox) view.findViewById(R.id.cb_rule);
        final TextView tv_next = (TextView) view.findViewById(R.id.tv_next);

        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Next follows the checkbox state. Before the first change, its state is whatever
                // the layout sets.
                tv_next.setEnabled(isChecked);
            }
        });

        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Router.with(CreateCircleActivity.this).toChooseDomainsActivity(isFree).requestCode(101).start();
            }
        });

        dialog.setContentView(view);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. Together with bottom gravity,
        // this makes the dialog a full-width sheet at the bottom of the screen.
        dialog.getWindow().setLayout(-1 , -2);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();

        // The rule link and the detail link both open the same Config.CREATOR_URL page.
        view.findViewById(R.id.tv_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(CreateCircleActivity.this).toWebActivity(Config.CREATOR_URL).start();
            }
        });

        view.findViewById(R.id.tv_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(CreateCircleActivity.this).toWebActivity(Config.CREATOR_URL).start();
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_create_circle;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with request code 101 is handled. Any other result leaves this screen
        // open.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }
}
