/*
 * Lets the user report a topic by choosing one of seven reasons, using the same layout as the
 * circle report screen. findViews sets up the title bar and a confirm button, and bindListener
 * uses those views. A radio check stores the reason code. Tapping the button sends the topic id
 * and code through Api.reportTopic behind a progress dialog, and the screen closes only on
 * success.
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
public class ReportTopicActivity extends BaseActivity {

    private RadioGroup radioGroup;
    private TextView tv_right;

    /**
     * Injected from the router extra "topicID" and used as the report target.
     */
    @RouterValue(key = "topicID")
    private String id;

    /**
     * -1 means no reason chosen. findViews does not disable the button, so this value is the only
     * check that blocks sending without a choice.
     */
    private int type = -1;

    @Override
    protected void findViews() {
        initTitleBar("举报", true);
        radioGroup = getViewById(R.id.radioGroup);
        tv_right = getViewById(R.id.tv_right);
        tv_right.setText("确定");
        tv_right.setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindListener() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps rb_0..rb_6 to codes 0..6; for example, rb_5 gives 5. Unlike the circle
                // report screen, a check here does not change the button's enabled state.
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
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a toast asking for a report type while type is still -1; otherwise sends
                // the report.
                if (type == -1) {
                    toast("请先选择举报类型");
                } else {
                    report();
                }
            }
        });
    }

    private void report() {
        showProgressDialog("正在举报...");
        // Sends the topic id and the selected type. Each callback dismisses the dialog before it
        // handles the result.
        Api.reportTopic(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                dimissProgressDialog();
                // Success closes the screen. Failure shows the server's errmsg and keeps the
                // selection.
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
        // Reuses the circle report layout, which is why the same radio ids rb_0..rb_6 are handled
        // above.
        return R.layout.activity_report_circle;
    }
}
