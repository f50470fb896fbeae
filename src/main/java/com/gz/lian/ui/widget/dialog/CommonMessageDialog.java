/*
 * Builds a reusable message dialog from a layout and keeps its message, title, button and divider
 * views so callers can fill them in after construction and then call show. The constructor
 * inflates the layout and wires both buttons at once, so every setter works on views that already
 * exist. Each button closes the dialog first and then reports the click to the listener, if one is
 * set. Buttons and titles become visible only when their setter is called, and the divider appears
 * only once both buttons are visible.
 */
package com.gz.lian.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.gz.lian.R;

public class CommonMessageDialog {
    private Context mContext;
    private TextView tv_msg;
    private TextView tv_ok;
    private TextView tv_cancel;
    private TextView tv_little_title;
    private TextView tv_title;
    private View v_line;
    private OnBtnClickListener listener;
    private Dialog dialog;
    /**
     * Starts false, so the dialog ignores back presses and outside taps until setCancelable(true)
     * is called.
     */
    private boolean cancelable = false;
    /**
     * The default layout, which the second constructor replaces before init runs. Any replacement
     * must contain tv_ok and tv_cancel, because init attaches click listeners to them without a
     * check.
     */
    private int layoutId = R.layout.dialog_common;

    public CommonMessageDialog(Context context) {
        this.mContext = context;
        init();
    }

    public CommonMessageDialog(Context context, int layoutId) {
        this.mContext = context;
        this.layoutId = layoutId;
        init();
    }

    private void init() {
        dialog = new Dialog(mContext, R.style.Dialog);
        View view = LayoutInflater.from(mContext).inflate(layoutId, null);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        tv_ok = (TextView) view.findViewById(R.id.tv_ok);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_little_title = (TextView) view.findViewById(R.id.tv_little_title);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        v_line = view.findViewById(R.id.v_line);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onPositiveButtonClick(v);
                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onNegativeButtonClick(v);
                }
            }
        });

    }

    public void setMessage(CharSequence char_phone) {
        tv_msg.setText(char_phone);
    }

    public void setPositiveButton(String text) {
        tv_ok.setText(text);
        tv_ok.setVisibility(View.VISIBLE);
        // v_line may be missing from a custom layout, so it is null-checked. The line shows only
        // when the other button is already visible, so calling setPositiveButton and then
        // setNegativeButton, in either order, ends with both buttons and the line shown.
        if (v_line != null) {
            if (tv_cancel.getVisibility() == View.VISIBLE) {
                v_line.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setNegativeButton(String text) {
        tv_cancel.setText(text);
        tv_cancel.setVisibility(View.VISIBLE);
        if (v_line != null) {
            if (tv_ok.getVisibility() == View.VISIBLE) {
                v_line.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setTitle(CharSequence str) {
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(str);
    }

    public void setLittleTitle(String str) {
        tv_little_title.setVisibility(View.VISIBLE);
        tv_little_title.setText(str);
    }

    public void setMessageGravity(int gravity) {
        tv_msg.setGravity(gravity);
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        dialog.setCancelable(cancelable);
    }

    public void setOnBtnClickListener(OnBtnClickListener listener) {
        this.listener = listener;
    }

    /**
     * The window size is set after show, on every call, so the dialog spans the full width and is
     * as tall as its content.
     */
    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }

    public void dimiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public interface OnBtnClickListener {
        void onPositiveButtonClick(View v);

        void onNegativeButtonClick(View v);
    }
}
