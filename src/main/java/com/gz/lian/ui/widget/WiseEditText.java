package com.gz.lian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * EditText that tells its soft-key listener of every delete press, once, even when the box is
 * already empty (soft keyboards send nothing a plain key listener would see in that case).
 */
public class WiseEditText extends EditText {

    private View.OnKeyListener softKeyListener;

    public WiseEditText(Context context) {
        super(context);
    }

    public WiseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WiseEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** onKey gets KEYCODE_DEL with an ACTION_DOWN event for each delete press. */
    public void setSoftKeyListener(View.OnKeyListener listener) {
        softKeyListener = listener;
    }

    private void reportDelete() {
        if (softKeyListener != null) {
            softKeyListener.onKey(this, KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }
    }

    /** Hardware keys and the key events keyboards send for delete arrive here. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) reportDelete();
        return super.onKeyDown(keyCode, event);
    }

    /** Keyboards that delete through the input connection instead of a key event. */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        if (connection == null) return null;
        return new InputConnectionWrapper(connection, true) {
            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                if (beforeLength == 1 && afterLength == 0) reportDelete();
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }
}
