/*
 * Attaches itself to an EditText and keeps the text a valid price. It caps the value at an
 * optional maximum, removes leading zeros, and allows at most two decimal places, always rounding
 * down. Any text that cannot be parsed as a number clears the field.
 */
package com.gz.lian;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class PriceTextWatcher implements TextWatcher {

    private EditText mEditText;
    /**
     * Zero or less means no maximum.
     */
    private double maxValue = -1;

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public PriceTextWatcher(EditText editText, double maxValue){
        this.maxValue = maxValue;
        this.mEditText = editText;
        // Registers itself, so callers must not add it to the EditText a second time.
        this.mEditText.addTextChangedListener(this);
    }

    public PriceTextWatcher(EditText editText){
        this(editText, -1);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        try{
            String content = mEditText.getText().toString().trim();
            if(content.length() == 0){
                return;
            }
            double v = Double.valueOf(content);
            DecimalFormat ft = new DecimalFormat("0.00");
            // FLOOR rounds toward negative infinity: "0.129" becomes "0.12", not "0.13".
            ft.setRoundingMode(RoundingMode.FLOOR);
            // Each setText below fires this watcher again. The new text passes every check, so the
            // second pass makes no change. For example, with a maximum of 100, typing "150"
            // becomes "100.0".
            if(maxValue >0 && v > maxValue){
                mEditText.setText(String.valueOf(maxValue));
                mEditText.setSelection(mEditText.getText().toString().length());
            }else if(content.startsWith("0")
                    && content.length() > 1 && content.charAt(1) != '.'){
                mEditText.setText(ft.format(v));
                mEditText.setSelection(mEditText.getText().toString().length());
            }else if(content.indexOf(".") > 0 &&
                    content.length() - content.indexOf(".") > 3){
                mEditText.setText(ft.format(v));
                mEditText.setSelection(mEditText.getText().toString().length());
            }

        }catch(Exception e){
            // Clearing the field fires the watcher again, and the empty text then returns early.
            mEditText.setText("");
        }
    }
}
