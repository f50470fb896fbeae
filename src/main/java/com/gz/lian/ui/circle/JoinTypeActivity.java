/*
 * Shows a circle's join settings from the CircleManager passed in by the router and lets the user
 * change the join price, the renewal price and the approval rule. Each change is sent with
 * editInfo, copied into mManager at once without waiting for the server, and shown again by
 * rerunning bindData; server errors only produce a toast. Price edits go through a separate screen
 * started for a result, and request codes 101 and 102 tell onActivityResult which field came back.
 */
package com.gz.lian.ui.circle;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.mode.CircleManager;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.dialog.BottomMenuDialog;
import com.gz.lian.ui.widget.dialog.CommonMessageDialog;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 圈子加入方式
 */
@RouterAct
public class JoinTypeActivity extends BaseActivity {
    private TextView tv_price;
    private View ll_renewal;
    private View ll_price;
    private TextView tv_join_type;
    private TextView tv_renew_pirce;

    @RouterValue(key = "manage")
    private CircleManager mManager;

    @Override
    protected void findViews() {
        initTitleBar("成员加入方式", true);
        tv_price = getViewById(R.id.tv_price);
        ll_renewal = getViewById(R.id.ll_renewal);
        ll_price = getViewById(R.id.ll_price);
        tv_join_type = getViewById(R.id.tv_join_type);
        tv_renew_pirce = getViewById(R.id.tv_renew_pirce);
    }

    @Override
    protected void bindData() {
        // charge_type selects the layout. Type 1 shows a yearly price plus the renewal price, type
        // 2 shows a one-off price and hides the renewal row, and type 0 hides both price and
        // renewal rows with their dividers. bindData only hides views, so rerunning it after an
        // edit never shows a row again.
        if (mManager.charge_type == 1) {
            tv_price.setText("￥" + Utils.decimalFormat(mManager.charge, "##0") + "/年");
            tv_renew_pirce.setText(String.format("续费价格（￥%s/年）", Utils.decimalFormat(mManager.renewal_charge, "##0")));
        }
        if (mManager.charge_type == 2) {
            tv_price.setText("￥" + Utils.decimalFormat(mManager.charge, "##0") + "/永久");
            ll_renewal.setVisibility(View.GONE);
            findViewById(R.id.v_renewal).setVisibility(View.GONE);
        }
        if (mManager.charge_type == 0) {
            ll_renewal.setVisibility(View.GONE);
            ll_price.setVisibility(View.GONE);
            findViewById(R.id.v_renewal).setVisibility(View.GONE);
            findViewById(R.id.v_price).setVisibility(View.GONE);
        }

        // apply_permission values 0, 1 and 2 map to the three labels, in the same order as the
        // menu in showJoinMenu; any other value leaves the text unchanged.
        switch (mManager.apply_permission){
            case 0:
                tv_join_type.setText("无需审核");
                break;
            case 1:
                tv_join_type.setText("需要审核");
                break;
            case 2:
                tv_join_type.setText("禁止新用户加入");
                break;
        }
    }

    @Override
    protected void bindListener() {
        findViewById(R.id.ll_join_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showJoinMenu();
            }
        });

        findViewById(R.id.ll_price).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes whether charge_type is 2, false to mark the join price, and the current
                // price formatted without decimals; the result comes back under code 101.
                Router.with(JoinTypeActivity.this)
                        .toModifyJoinCostActivity(mManager.charge_type == 2, false,Utils.decimalFormat(mManager.charge, "##0"))
                        .requestCode(101)
                        .start();
            }
        });

        ll_renewal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the same screen with true to mark the renewal price; the result comes back
                // under code 102.
                Router.with(JoinTypeActivity.this)
                        .toModifyJoinCostActivity(mManager.charge_type == 2, true,Utils.decimalFormat(mManager.renewal_charge, "##0"))
                        .requestCode(102)
                        .start();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        if (resultCode == RESULT_OK && requestCode == 101) {
            // The amount is truncated to int for the request, so 99.9 is sent as "99", while
            // mManager keeps the full float for display.
            final float amount = intent.getFloatExtra("amount", 0);
            Map<String,String> map = new HashMap<>();
            map.put("charge", String.valueOf((int)amount));
            editInfo(map);
            mManager.charge = amount;
            bindData();
        }
        if (resultCode == RESULT_OK && requestCode == 102) {
            final float amount = intent.getFloatExtra("amount", 0);
            Map<String,String> map = new HashMap<>();
            map.put("renewal_charge", String.valueOf((int)amount));
            editInfo(map);
            mManager.renewal_charge = amount;
            bindData();
        }
    }

    /**
     * The menu index is used directly as the apply_permission value, so the item order must match
     * the codes in bindData. Index 1 is applied only after the notice dialog is confirmed.
     */
    private void showJoinMenu(){
        String[] items = {"无需审核", "需要审核", "禁止新用户加入"};
        final BottomMenuDialog dialog = new BottomMenuDialog(this, items);
        dialog.show();
        dialog.setOnItemClickListener(new BottomMenuDialog.OnItemClickListener() {
            @Override
            public void onItemClick(final int position, final String text) {
                if (position==1){
                    showAuditingDialog();
                }else{
                    Map<String,String> map = new HashMap<>();
                    map.put("apply_permission", String.valueOf(position));
                    editInfo(map);
                    mManager.apply_permission = position;
                    bindData();
                }
            }
        });
    }

    private void showAuditingDialog(){
        final CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setTitle("开启通知");
        // The notice text depends on whether charge_type is 0, the case with no price rows, or a
        // paid type.
        dialog.setMessage(mManager.charge_type == 0 ? "申请者申请3天内未审批将立即失效" : "付费加入申请3天内未审批将退回链点");
        dialog.setPositiveButton("我知道了");
        dialog.show();
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(final View v) {
                Map<String,String> map = new HashMap<>();
                map.put("apply_permission", "1");
                editInfo(map);
                mManager.apply_permission = 1;
                bindData();
            }

            @Override
            public void onNegativeButtonClick(final View v) {

            }
        });
    }

    /**
     * Sends only the fields in map for circle mManager.id. A failure is reported, but the local
     * change the caller already made stays in place.
     */
    private void editInfo(Map<String,String> map) {
        Api.editCircle(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connectError();
            }

            @Override
            public void onResponse(final BaseResponse response) {
                if (!response.isResult())
                    toast(response.getErrmsg());
            }
        }, mManager.id, map);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_join_type;
    }

}
