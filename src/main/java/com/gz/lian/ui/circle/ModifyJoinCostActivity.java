/*
 * Collects a join or renewal price from the user and hands it back to the calling screen as a
 * float extra named amount with RESULT_OK, then finishes. The router-injected flags set the title
 * (isRenew) and the unit suffix (isForever), and defaultPrice prefills the field. The done button
 * in the title bar is enabled only while the text parses as a whole number from 10 to 5000.
 */
package com.gz.lian.ui.circle;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;

@RouterAct
public class ModifyJoinCostActivity extends BaseActivity
{
    private TextView tv_node,tv_right;
    private EditText et_amount;
    /**
     * Filled from the router extra of the same key; the initial value applies when the caller
     * passes none.
     */
    @RouterValue(key = "isForever")
    private boolean isForever = false;
    @RouterValue(key = "isRenew")
    private boolean isRenew = false;
    @RouterValue(key = "defaultPrice")
    private String defaultPrice="";

    @Override
    protected int getContentView()
    {
        return R.layout.activity_set_join_cost;
    }

    @Override
    protected void findViews()
    {
        initTitleBar(isRenew ? "修改续费价格" : "设置加入费用",true);
        tv_node = getViewById(R.id.tv_node);
        tv_right = getViewById(R.id.tv_right);
        et_amount = getViewById(R.id.et_amount);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("完成");
    }

    @Override
    protected void bindData()
    {
        tv_node.setText(isForever ? "/永久":"/年");
        if(defaultPrice!=null){
            et_amount.setText(defaultPrice);
            // Puts the cursor after the prefilled price so typing appends to it.
            et_amount.setSelection(defaultPrice.length());
        }
    }

    @Override
    protected void bindListener()
    {
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(et_amount.getText().toString().trim().length()==0){
                    toast("请先设置加入费用");
                }else{
                    Intent intent = new Intent();
                    // The trimmed text is sent as a Float, so a caller reading amount gets, for
                    // example, 200.0 for an entry of 200.
                    intent.putExtra("amount",Float.valueOf(et_amount.getText().toString().trim()));
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                }
            }
        });
        et_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Enabled only for whole numbers in 10..5000: 9 and 5001 disable it and 5000
                    // enables it. Empty text fails the length test first, and 12.5 makes
                    // Integer.valueOf throw, which lands in the catch and disables it.
                    tv_right.setEnabled(et_amount.getText().toString().trim().length()>0 &&
                            Integer.valueOf(et_amount.getText().toString().trim())>=10 &&
                            Integer.valueOf(et_amount.getText().toString().trim())<=5000);
                } catch (NumberFormatException e) {
                    tv_right.setEnabled(false);
                }
            }
        });
    }
}
