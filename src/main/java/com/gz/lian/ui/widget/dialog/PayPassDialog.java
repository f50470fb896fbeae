/*
 * Collects a six-character pay password through six single-character boxes in a dialog at the
 * bottom of the screen. A shared position counter records which box is active. One TextWatcher on
 * all six boxes advances it whenever a box receives text, and refreshFocus then enables and
 * focuses only the box for that position, disables the one before and raises the soft keyboard.
 * Backspace on boxes two to six moves the counter back through onKey and onBackPress. When the
 * sixth box is filled, the joined text goes to the listener and the dialog closes.
 */
package com.gz.lian.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.gz.lian.R;
import com.gz.lian.ui.widget.WiseEditText;
import com.gz.router.Router;

public class PayPassDialog implements View.OnKeyListener {
    private Context mContext;
    private Dialog dialog;
    private WiseEditText et_psw1;
    private WiseEditText et_psw2;
    private WiseEditText et_psw3;
    private WiseEditText et_psw4;
    private WiseEditText et_psw5;
    private WiseEditText et_psw6;
    /**
     * Index of the active box, 0 to 5 while typing. It reaches 6 only on the final character,
     * which triggers completion.
     */
    private int position = 0;
    /**
     * The box that is currently enabled, kept so the next refreshFocus can disable it. It is null
     * until the first refresh.
     */
    private WiseEditText et_focus;
    private OnInputFinishListener mListener;
    private TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty or whitespace-only text does not advance, so clearing a box leaves position
            // unchanged.
            if (s.toString().trim().length() > 0) {
                position++;
                // Example: typing in box 1 moves position from 0 to 1, and refreshFocus moves to
                // box 2. Typing in box 6 moves it from 5 to 6, so the six box texts are joined in
                // order, passed on and the dialog is dismissed.
                if (position > 5) {
                    if (mListener != null) {
                        mListener.onFinish(et_psw1.getText().toString() +
                                et_psw2.getText().toString() +
                                et_psw3.getText().toString() +
                                et_psw4.getText().toString() +
                                et_psw5.getText().toString() +
                                et_psw6.getText().toString());
                    }
                    dismiss();
                } else {
                    refreshFocus();
                }
            }
        }
    };

    public PayPassDialog(Context mContext) {
        this.mContext = mContext;
        init();
    }

    private void init() {
        dialog = new Dialog(mContext, R.style.Dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_paypass, null);
        dialog.setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        et_psw1 = (WiseEditText) view.findViewById(R.id.et_psw1);
        et_psw2 = (WiseEditText) view.findViewById(R.id.et_psw2);
        et_psw3 = (WiseEditText) view.findViewById(R.id.et_psw3);
        et_psw4 = (WiseEditText) view.findViewById(R.id.et_psw4);
        et_psw5 = (WiseEditText) view.findViewById(R.id.et_psw5);
        et_psw6 = (WiseEditText) view.findViewById(R.id.et_psw6);
        et_psw1.addTextChangedListener(mWatcher);
        et_psw2.addTextChangedListener(mWatcher);
        et_psw3.addTextChangedListener(mWatcher);
        et_psw4.addTextChangedListener(mWatcher);
        et_psw5.addTextChangedListener(mWatcher);
        et_psw6.addTextChangedListener(mWatcher);
        // Only boxes two to six report key events, so backspace in box one never calls
        // onBackPress.
        et_psw2.setSoftKeyListener(this);
        et_psw3.setSoftKeyListener(this);
        et_psw4.setSoftKeyListener(this);
        et_psw5.setSoftKeyListener(this);
        et_psw6.setSoftKeyListener(this);
        // Only the first box starts enabled, so input can go only into the active box.
        et_psw2.setEnabled(false);
        et_psw3.setEnabled(false);
        et_psw4.setEnabled(false);
        et_psw5.setEnabled(false);
        et_psw6.setEnabled(false);
        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_forget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击忘记支付密码
                Router.with((Activity) mContext)
                        .toFindPayPassActivity()
                        .start();
                dialog.dismiss();
            }
        });
    }

    private void refreshFocus() {
        // Each case enables and focuses the box for position and disables whichever box was active
        // before. Values outside 0 to 5 change nothing here.
        switch (position) {
            case 0:
                et_psw1.setEnabled(true);
                et_psw1.requestFocus();
                if (et_focus != null) {
                    et_focus.setEnabled(false);
                }
                et_focus = et_psw1;
                break;
            case 1:
                et_psw2.setEnabled(true);
                et_psw2.requestFocus();
                if (et_focus != null) {
                    et_focus.setEnabled(false);
                }
                et_focus = et_psw2;
                break;
            case 2:
                et_psw3.setEnabled(true);
                et_psw3.requestFocus();
                if (et_focus != null) {
                    et_focus.setEnabled(false);
                }
                et_focus = et_psw3;
                break;
            case 3:
                et_psw4.setEnabled(true);
                et_psw4.requestFocus();
                if (et_focus != null) {
                    et_focus.setEnabled(false);
                }
                et_focus = et_psw4;
                break;
            case 4:
                et_psw5.setEnabled(true);
                et_psw5.requestFocus();
                if (et_focus != null) {
                    et_focus.setEnabled(false);
                }
                et_focus = et_psw5;
                break;
            case 5:
                et_psw6.setEnabled(true);
                et_psw6.requestFocus();
                if (et_focus != null) {
                    et_focus.setEnabled(false);
                }
                et_focus = et_psw6;
                break;
            default:
                break;
        }
        // Skipped while no box has ever been made active.
        if (et_focus != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(et_focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            // Focus and the keyboard are set 200 ms after show rather than at once. On a first
            // show position is 0, so box one becomes active.
            et_psw1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshFocus();
                }
            }, 200);
        }
    }

    public void onBackPress() {
        // Clamped at 0. Example: with box 4 active (position 3), backspace sets position to 2,
        // which re-enables and focuses box 3 and disables box 4. The box texts are not changed
        // here.
        position--;
        if (position < 0) {
            position = 0;
        }
        refreshFocus();
    }

    public boolean isShow() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        //按退格键
        if (keyCode == 67) {
            onBackPress();
        }
        // Returning false leaves the key event unconsumed.
        return false;
    }

    public void setOnInputFinishListener(OnInputFinishListener listener) {
        mListener = listener;
    }

    public interface OnInputFinishListener {
        void onFinish(String psw);
    }
}
