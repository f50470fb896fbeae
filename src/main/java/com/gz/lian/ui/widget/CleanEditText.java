/*
 * Shows a clear icon at the right end of an EditText while the field has focus and holds non-blank
 * text, and empties the field when that icon is tapped. A text watcher and focus changes both call
 * refreshDeawable, which swaps only the right compound drawable and keeps the other three. When a
 * touch is released over the icon area, the text is cleared, focus is requested and the
 * OnClearListener, if one is set, is told.
 */
package com.gz.lian.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.gz.lian.R;

public class CleanEditText extends EditText {

    private OnClearListener listener;

    public CleanEditText(Context context) {
        super(context);
        init();
    }

    public CleanEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CleanEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOnClearListener(OnClearListener listener) {
        this.listener = listener;
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A disabled field skips the refresh, so its icon stays as it was.
                if (!isEnabled()) return;
                refreshDeawable();
            }
        });
    }

    private void refreshDeawable() {
        Drawable[] drawables = getCompoundDrawables();
        // The trim means text made only of whitespace counts as empty and gets no icon.
        if (getText().toString().trim().length() > 0 && hasFocus()) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_clean);
            // setCompoundDrawables needs explicit bounds, so the icon is sized to its minimum
            // width and height.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // Index 2 is the right slot; slots 0, 1 and 3 (left, top, bottom) are passed back
            // unchanged.
            setCompoundDrawables(drawables[0], drawables[1], drawable, drawables[3]);
        } else {
            setCompoundDrawables(drawables[0], drawables[1], null, drawables[3]);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        refreshDeawable();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a release while the field is enabled can trigger a clear; all other events go
        // straight to EditText.
        if (event.getAction() == MotionEvent.ACTION_UP && isEnabled()) {
            Drawable drawable = getCompoundDrawables()[2];
            // Compares the touch x in view coordinates with the view's width,
            // allowing 10 px of slack left of the icon's width.
            if (drawable != null && event.getX() >= (getWidth() - drawable.getBounds().width() - 10)) {
                // Emptying the text fires the watcher, which removes the icon again.
                setText(null);
                requestFocus();
                if (listener != null) {
                    listener.onClear();
                }
                // The release still reaches EditText, so its normal touch handling runs after the
                // clear.
                return super.onTouchEvent(event);
            }
        }
        return super.onTouchEvent(event);
    }

    public interface OnClearListener {
        void onClear();
    }

}
