/*
 * Shows a circle's name and renewal charge, makes part of the rule text a link to the terms web
 * page, and starts payment for the renewal. mDetail comes from the router under the circle key and
 * is read in bindData and in the pay click. A successful payment result is passed back to this
 * screen's own caller.
 */
package com.gz.lian.ui.circle;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.gz.lian.BaseActivity;
import com.gz.lian.Config;
import com.gz.lian.R;
import com.gz.lian.mode.CircleDetail;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;

@RouterAct
public class CircleRenewActivity extends BaseActivity {

    @RouterValue(key = "circle")
    private CircleDetail mDetail;
    private TextView tv_rule;
    private TextView tv_name, tv_price;

    @Override
    protected int getContentView() {
        return R.layout.activity_circle_renew;
    }

    @Override
    protected void findViews() {
        initTitleBar("\u6211\u8981\u7eed\u8d39", true);
        tv_rule = getViewById(R.id.tv_rule);
        tv_name = getViewById(R.id.tv_name);
        tv_price = getViewById(R.id.tv_price);

        // The link draws in blue with no underline and no shadow, instead of the default link
        // style.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Router.with(CircleRenewActivity.this).toWebActivity(Config.TERMS_URL).start();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.color_text_blue));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        String str = tv_rule.getText().toString();
        SpannableString spannableString = new SpannableString(str);
        // The span covers the eight characters before the last one: for a 20-character text it
        // covers indexes 11 to 18. The text needs at least 9 characters, or the start index goes
        // negative.
        spannableString.setSpan(clickableSpan, str.length() - 9, str.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_rule.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        tv_rule.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void bindData() {
        tv_name.setText(mDetail.name);
        // Formatted with the pattern ,##0.00, which in DecimalFormat terms gives grouping and two
        // decimals.
        tv_price.setText(Utils.decimalFormat(mDetail.renewal_charge, ",##0.00"));
    }

    @Override
    protected void bindListener() {
        findViewById(R.id.tv_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(CircleRenewActivity.this).
                        toPayForCircleActivity(mDetail.renewal_charge, mDetail.id, false, false)
                        .requestCode(101).start();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the payment screen (request 101) closes this screen and
        // reports RESULT_OK upward; any other result leaves it open.
        if(resultCode == RESULT_OK&&requestCode==101){
            setResult(RESULT_OK);
            finish();
        }
    }
}
