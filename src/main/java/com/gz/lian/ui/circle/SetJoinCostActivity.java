/*
 * Collects the join fee for a circle being created, per year or for ever depending on isForever,
 * and passes it on to the final creation screen. The Next button is enabled only while the typed
 * amount lies between 10 and 5000, and the click handler checks the same bounds again before
 * routing. When the final screen reports success, this screen reports success to its own caller
 * and closes.
 */
package com.gz.lian.ui.circle;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;

@RouterAct
public class SetJoinCostActivity extends BaseActivity {

    @RouterValue(key = "domain")
    private String domain;

    @RouterValue(key = "domainId")
    private String domainId;

    /**
     * Chooses the unit label and the fee type passed on: 2 for a permanent fee, 1 for a yearly
     * one.
     */
    @RouterValue(key = "isForever")
    private boolean isForever = false;

    private TextView tv_node;
    private TextView tv_right;
    private EditText et_amount;

    @Override
    protected void findViews() {
        initTitleBar("设置加入费用", true);
        tv_node = getViewById(R.id.tv_node);
        tv_right = getViewById(R.id.tv_right);
        et_amount = getViewById(R.id.et_amount);

        tv_right.setVisibility(View.VISIBLE);
        // Stays disabled until the text watcher sees a valid amount.
        tv_right.setEnabled(false);
        tv_right.setText("下一步");
    }

    @Override
    protected void bindData() {
        tv_node.setText(isForever ? "/永久" : "/年");
        et_amount.setText("10");
        // Places the cursor after the two characters of the default 10.
        et_amount.setSelection(2);
        showSoftInput(et_amount);
    }

    @Override
    protected void bindListener() {
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emptiness check comes first so Integer.valueOf is never given an empty
                // string.
                if (et_amount.getText().toString().trim().length() == 0) {
                    toast("请先设置加入费用");
                } else if (Integer.valueOf(et_amount.getText().toString().trim()) < 10) {
                    toast("加入费用必须大于10");
                } else if (Integer.valueOf(et_amount.getText().toString().trim()) > 5000) {
                    toast("加入费用必须小于5000");
                } else {
                    // Request code 101 is the one onActivityResult waits for to close this screen.
                    Router.with(SetJoinCostActivity.this)
                            .toCreateCircleFinalActivity(isForever ? 2 : 1, et_amount.getText().toString().trim(), domainId, domain)
                            .requestCode(101)
                            .start();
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
                // Uses the same bounds as the click handler; the && short-circuits on empty text
                // so no parse is tried, e.g. "9" disables, "10" enables, "5001" disables.
                tv_right.setEnabled(et_amount.getText().toString().trim().length() > 0 &&
                        Integer.valueOf(et_amount.getText().toString().trim()) >= 10 &&
                        Integer.valueOf(et_amount.getText().toString().trim()) <= 5000);
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_set_join_cost;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the final creation screen is passed back, so the whole
        // creation chain closes.
        if (resultCode == RESULT_OK && requestCode == 101) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
