/*
 * Styles a single-line TextView as a chip: centred 13 sp grey text, dp-based padding and a rounded
 * grey background with a 1 dp outline, all built in code. TagContainerLayout makes one per tag and
 * reports its clicks through the listener interface declared here.
 */
package com.gz.lian.ui.widget.tagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One chip of a TagContainerLayout: the word in a rounded outline.
 */
public class TagView extends TextView {

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);
    }

    public TagView(Context context, String text) {
        super(context);
        // Multiplies dp values into px: at density 2 the padding is 24 by 10 px and the corner
        // radius 28 px.
        float density = getResources().getDisplayMetrics().density;
        setText(text);
        setSingleLine();
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        setTextColor(0xff666666);
        setPadding((int) (12 * density), (int) (5 * density), (int) (12 * density), (int) (5 * density));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(14 * density);
        background.setColor(0xfff5f5f5);
        background.setStroke((int) density, 0xffdddddd);
        setBackground(background);
    }
}
