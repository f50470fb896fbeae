/*
 * Formats a discount value with a trailing unit character into a spannable, shrinking everything
 * from the decimal point on.
 */
package com.gz.lian.ui.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a discount as "8.5折": the whole part at the view's text size, the decimals and the unit
 * smaller.
 */
public class MoneyView extends TextView {

    public MoneyView(Context context) {
        super(context);
    }

    public MoneyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoneyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMoneyText(String value) {
        String text = (value == null ? "" : value) + "折";
        int dot = text.indexOf('.');
        SpannableString span = new SpannableString(text);
        // The smaller size starts at the dot, or at the unit when there is none: "8.5" gives
        // "8.5折" with ".5折" at 0.6, while "9" or null shrink only the unit.
        span.setSpan(new RelativeSizeSpan(0.6f), dot >= 0 ? dot : text.length() - 1, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(span);
    }
}
