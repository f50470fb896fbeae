package com.gz.lian.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gz.lian.R;

/**
 * Modal loading spinner with an optional line of text (hidden when the text is null or empty).
 */
public class LProgressDialog extends Dialog {

    private TextView tv_message;

    public LProgressDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_progress);
        tv_message = (TextView) findViewById(R.id.tv_message);
    }

    /**
     * Builds the dialog and shows it before returning.
     */
    public static LProgressDialog show(Context context, String tipText) {
        LProgressDialog dialog = new LProgressDialog(context);
        dialog.setMessage(tipText);
        dialog.show();
        return dialog;
    }

    public void setMessage(String message) {
        tv_message.setText(message);
        tv_message.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
