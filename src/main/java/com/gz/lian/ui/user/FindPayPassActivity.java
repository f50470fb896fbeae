/*
 * Runs pay-password recovery inside fragment_container, starting with SetPayPassStepOneFragment
 * and its phone-check tip. The title switches to the set-password title whenever the fragment
 * manager holds more than one fragment. In that state both back routes ask to confirm giving up;
 * otherwise they finish at once.
 */
package com.gz.lian.ui.user;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.gz.lian.BaseFragmentActivity;
import com.gz.lian.R;
import com.gz.lian.ui.widget.dialog.CommonMessageDialog;
import com.gz.router.annotation.RouterAct;

@RouterAct
public class FindPayPassActivity extends BaseFragmentActivity {


    @Override
    protected void findViews() {
        initTitleBar("找回支付密码",true);
    }

    @Override
    protected void bindData() {

        SetPayPassStepOneFragment fragment = new SetPayPassStepOneFragment();
        fragment.setTips("找回支付密码，请先验证手机号码");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragment_container,fragment);
        // Step one is placed on the back stack too. The back handlers below never call super, so
        // the back key itself never pops it.
        transaction.addToBackStack("SetPayPassSetpOneFragment");
        transaction.commit();
        transaction.show(fragment);

        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {

                // More than one fragment means a later step sits on top of step one, so the title
                // changes; dropping back to one restores the recovery title.
                if (fragmentManager.getFragments().size()>1){
                    initTitleBar("设置支付密码",true);
                }else {
                    initTitleBar("找回支付密码",true);
                }

            }
        });
    }

    private void showGiveUpDialog(){
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("是否放弃找回支付密码");
        dialog.setNegativeButton("取消");
        dialog.setPositiveButton("确定");

        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View v) {
                FindPayPassActivity.this.finish();
            }

            @Override
            public void onNegativeButtonClick(View v) {

            }
        });

        dialog.show();
    }

    @Override
    public void onBackPressed() {

        // With a single fragment the user is still on phone verification, so back leaves without
        // asking.
        if (getSupportFragmentManager().getFragments().size()>1){
            showGiveUpDialog();
        }else {
            FindPayPassActivity.this.finish();
        }
    }

    @Override
    protected void onBack() {
        if (getSupportFragmentManager().getFragments().size()>1){
            showGiveUpDialog();
        }else {
            FindPayPassActivity.this.finish();
        }
    }

    @Override
    protected void bindListener() {

    }

    @Override
    protected int getContentView() {
        return R.layout.activity_set_paypass;
    }
}
