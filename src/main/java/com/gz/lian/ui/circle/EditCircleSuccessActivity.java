/*
 * Shows a confirmation after a circle edit. "Go home" returns RESULT_OK and close returns no
 * result; EditCircleActivity finishes in both cases but passes only RESULT_OK on to its caller.
 */
package com.gz.lian.ui.circle;

import android.view.View;

import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.router.annotation.RouterAct;

@RouterAct
public class EditCircleSuccessActivity extends BaseActivity{
    @Override
    protected int getContentView() {
        return R.layout.activity_edit_circle_success;
    }

    @Override
    protected void bindData() {

    }

    @Override
    protected void bindListener() {
        findViewById(R.id.tv_gohome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This RESULT_OK is what EditCircleActivity's request 106 forwards to its own
                // caller.
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void findViews() {

    }
}
