/*
 * Limits an EditText to a maximum length counted in GBK bytes, where each Chinese character weighs
 * two. After any change that goes over the limit, it cuts the text down, can show a toast, and
 * moves the cursor to the end.
 */
package com.gz.lian;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.gz.lian.utils.Utils;

import java.io.UnsupportedEncodingException;

public class LimitTextChangeListener implements TextWatcher {

    /**
     * A value of zero or less turns the limit off, because afterTextChanged only acts when maxLen
     * > 0.
     */
    private int maxLen = -1;

    private EditText editText;

    private boolean showTip = true;

    /**
     * Any "%d" is filled in with maxLen. A null text suppresses the toast.
     */
    private String toastText = "最多输入%d个字符";

    public LimitTextChangeListener(EditText editText, int maxLen) {
        this.maxLen = maxLen;
        this.editText = editText;
    }

    public LimitTextChangeListener(EditText editText, int maxLen, String toastText){
        this.maxLen = maxLen;
        this.editText = editText;
        this.toastText = toastText;
    }

    public LimitTextChangeListener(EditText editText, int maxLen, boolean showToast) {
        this.maxLen = maxLen;
        this.editText = editText;
        this.showTip = showToast;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            // For example, with maxLen 4, "你好a" is 5 GBK bytes. getSubEnd passes 2, then 4, then 5
            // > 4 at index 2, so the text is cut to "你好".
            int len = s.toString().getBytes("GBK").length;
            if (maxLen > 0 && len > maxLen) {

                // 重新截取字符串
                this.editText.setText(s.toString().substring(0, getSubEnd(s.toString())));

                if (showTip && toastText != null) {
                    String tipText = toastText;
                    if (toastText.contains("%d")) {
                        tipText = String.format(toastText, maxLen);
                    }
                    Toast.makeText(this.editText.getContext(),
                            tipText, Toast.LENGTH_SHORT).show();
                }

                // Puts the cursor at the end of the replaced text.
                this.editText.setSelection(this.editText.getText().toString().length());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    // 中文字符按 2 计，返回超出 maxLen 的位置，未超出时返回 0
    private int getSubEnd(String input) {
        int len = 0;
        int strlen = 0;
        while (len < input.length()) {
            if (Utils.isChinese(input.charAt(len))) {
                strlen += 2;
            } else {
                strlen += 1;
            }

            if (strlen > maxLen) {
                return len;
            }

            len ++;

        }

        return 0;
    }


}
