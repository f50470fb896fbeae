/*
 * Shows a renewal result for the domain passed by the router. Both exits set RESULT_OK before
 * finishing, so the caller reacts the same way whichever button is used. The detail button also
 * opens DomainDetailActivity for that domain.
 */
package com.gz.lian.ui.user;

import android.view.View;

import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;

@RouterAct
public class RenewSuccessActivity extends BaseActivity{
    @RouterValue(key = "domain")
    private String domain;
    @Override
    protected void findViews() {

    }

    @Override
    protected void bindData() {

    }

    @Override
    protected void bindListener() {
        findViewById(R.id.tv_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen is started from this activity before it finishes, so it takes
                // this screen's place in the task.
                Router.with(RenewSuccessActivity.this).toDomainDetailActivity(domain).start();
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_renew_success;
    }
}
