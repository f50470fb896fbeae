/*
 * Lets the user report a circle by choosing one of seven reasons and sending it to the server.
 * findViews sets up the title bar and a right-hand confirm button that starts disabled, and
 * bindListener uses those views. Checking a radio button stores the reason code and enables the
 * button. Tapping the button sends the circle id and code through Api.reportCircle behind a
 * progress dialog, and the screen closes only when the server reports success.
 */
package com.gz.lian.ui.circle;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.network.Api;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;

@RouterAct
public class ReportCircleActivity extends BaseActivity {

    private RadioGroup radioGroup;
    /**
     * Title-bar text view used as the submit button. Its enabled state and its click handler
     * together keep the request from being sent without a reason.
     */
    private TextView tv_right;

    /**
     * Injected from the router extra "circleID" and sent unchanged as the report target.
     */
    @RouterValue(key = "circleID")
    private String id;

    /**
     * -1 means no reason chosen yet. The click handler checks for this value before calling
     * report().
     */
    private int type = -1;

    @Override
    protected void findViews() {
        initTitleBar("举报", true);
        radioGroup = getViewById(R.id.radioGroup);
        tv_right = getViewById(R.id.tv_right);
        tv_right.setText("确定");
        tv_right.setVisibility(View.VISIBLE);
        // Disabled until the first radio check, so the first tap can only happen after a reason is
        // chosen.
        tv_right.setEnabled(false);
    }

    @Override
    protected void bindListener() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps rb_0..rb_6 to codes 0..6; for example, checking rb_3 sends type 3. An id
                // outside these cases leaves type unchanged.
                switch (checkedId) {
                    case R.id.rb_0:
                        type = 0;
                        break;
                    case R.id.rb_1:
                        type = 1;
                        break;
                    case R.id.rb_2:
                        type = 2;
                        break;
                    case R.id.rb_3:
                        type = 3;
                        break;
                    case R.id.rb_4:
                        type = 4;
                        break;
                    case R.id.rb_5:
                        type = 5;
                        break;
                    case R.id.rb_6:
                        type = 6;
                        break;
                }
                // Runs after every check change, whichever case matched.
                tv_right.setEnabled(true);
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == -1) {
                    toast("请先选择举报类型");
                } else {
                    report();
                }
            }
        });
    }

    /**
     * Both callbacks dismiss the progress dialog first, so it never stays open after the request
     * ends.
     */
    private void report() {
        showProgressDialog("正在举报...");
        Api.reportCircle(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                dimissProgressDialog();
                // On failure the server's errmsg is shown and the activity stays open, keeping the
                // chosen type for a retry.
                if (response.isResult()) {
                    toast("举报成功！");
                    finish();
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, id, type);
    }

    @Override
    protected void bindData() {

    }

    @Override
    protected int getContentView() {
        return R.layout.activity_report_circle;
    }
}
