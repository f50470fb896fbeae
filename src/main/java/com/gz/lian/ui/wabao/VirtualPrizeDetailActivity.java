/*
 * Shows a virtual prize as a logo image and a text value. Both values are injected through router
 * keys "logoRes" and "value", then copied into the views in bindData.
 */
package com.gz.lian.ui.wabao;

import android.widget.ImageView;
import android.widget.TextView;

import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;

@RouterAct
public class VirtualPrizeDetailActivity extends BaseActivity {

    private ImageView iv_logo;
    private TextView tv_value;

    @RouterValue(key = "logoRes")
    private int logoRes;
    @RouterValue(key = "value")
    private String value;

    @Override
    protected int getContentView() {
        return R.layout.activity_virtual_prize_detail;
    }

    @Override
    protected void findViews() {
        initTitleBar("奖品详情",true);
        iv_logo=getViewById(R.id.iv_logo);
        tv_value=getViewById(R.id.tv_value);
    }

    @Override
    protected void bindData() {
        iv_logo.setImageResource(logoRes);
        tv_value.setText(value);
    }

    @Override
    protected void bindListener() {

    }
}
