/*
 * Offers two charge modes for a domain received through the router. ll_years opens the join-cost
 * screen with false and ll_forever opens it with true, both passing domainId and domain under
 * request code 101.
 */
package com.gz.lian.ui.circle;

import android.content.Intent;
import android.view.View;

import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;

@RouterAct
public class ChooseChargeModeActivity extends BaseActivity {

    @RouterValue(key = "domainId")
    private String domainId;

    @RouterValue(key = "domain")
    private String domain;

    @Override
    protected void findViews() {
        initTitleBar("收费模式", true);
    }

    @Override
    protected void bindData() {

    }

    @Override
    protected void bindListener() {
        findViewById(R.id.ll_years).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(ChooseChargeModeActivity.this).toSetJoinCostActivity(false, domainId, domain)
                        .requestCode(101).start();
            }
        });

        findViewById(R.id.ll_forever).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(ChooseChargeModeActivity.this).toSetJoinCostActivity(true, domainId, domain)
                        .requestCode(101).start();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result for request 101 is passed back as RESULT_OK and this screen closes,
        // so the caller sees the whole chain as done. Any other result keeps the user here to
        // choose again.
        if (resultCode == RESULT_OK){
            if (requestCode == 101){
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_choose_charge_mode;
    }
}
