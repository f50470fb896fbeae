/*
 * A TextView subclass that only passes its two constructors through to TextView and adds no
 * behavior of its own.
 */
package com.gz.lian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoSplitTextView extends TextView {
    public AutoSplitTextView(Context context) {
        super(context);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
