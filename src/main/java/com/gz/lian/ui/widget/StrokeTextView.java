/*
 * Draws the text twice: first the layout alone with a stroking paint, then TextView's own fill
 * over it, so the outline shows around each glyph.
 */
package com.gz.lian.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * TextView with an outline round its letters, so it reads over a picture. The outline takes
 * android:shadowColor when set (the shadow itself needs a radius, so none is drawn without one),
 * black otherwise.
 */
public class StrokeTextView extends TextView {

    public StrokeTextView(Context context) {
        super(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout != null) {
            int box = getHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom();
            int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            // Repeats TextView's vertical gravity placement so the outline lines up with the fill;
            // e.g. height 100, paddings 10 each, layout 40, centred: box 80, offset 20, drawn at y
            // 30.
            int offset = gravity == Gravity.BOTTOM ? box - layout.getHeight()
                    : gravity == Gravity.CENTER_VERTICAL ? (box - layout.getHeight()) / 2 : 0;
            TextPaint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            paint.setColor(getShadowColor() != 0 ? getShadowColor() : 0xff000000);
            canvas.save();
            // Math.max keeps text taller than its box pinned to the top padding.
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop() + Math.max(0, offset));
            layout.draw(canvas);
            canvas.restore();
            // The paint is TextView's own, so its style goes back to fill before super.onDraw
            // draws the letters.
            paint.setStyle(Paint.Style.FILL);
        }
        super.onDraw(canvas);
    }
}
