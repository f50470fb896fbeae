/*
 * Collects a four-part invite code through four separate entry fields that act as one input. Focus
 * moves forward as each field receives text and moves back on delete. A shared position counter
 * and the currently focused field decide which field is enabled, and refreshFocus applies that
 * state after every change. Once the fourth part arrives, the joined code is sent to the server.
 * Success closes the screen, while failure clears every field and restarts at the first one. Skip
 * also just closes the screen.
 */
package com.gz.lian.ui.user.register;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.VolleyError;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.network.Api;
import com.gz.lian.ui.MainActivity;
import com.gz.lian.ui.widget.WiseEditText;
import com.gz.router.annotation.RouterAct;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;

/**
 * Description: 输入邀请码页面
 */
@RouterAct
public class InputInviteCodeActivity extends BaseActivity implements View.OnKeyListener{

    private WiseEditText et_1;
    private WiseEditText et_2;
    private WiseEditText et_3;
    private WiseEditText et_4;
    private WiseEditText et_focus;

    /**
     * Counts the filled fields. Values 0 to 3 select et_1 to et_4 as the field expecting input,
     * and 4 means all parts are in and the code is being submitted.
     */
    private int position = 0;

    private TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only non-blank text advances, so the empty setText calls made when clearing fields
            // fire this watcher without moving focus. Example: typing into et_1 at position 0
            // raises position to 1, and refreshFocus then enables and focuses et_2.
            if(s.toString().trim().length() > 0){
                position++;
                refreshFocus();
                // Position 4 has no case in refreshFocus, so et_4 stays the recorded field while
                // the combined code is submitted.
                if(position > 3) {
                    postInviteCode();
                }
            }
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_input_invitecode;
    }

    @Override
    protected void findViews() {
        et_1 = getViewById(R.id.et_1);
        et_2 = getViewById(R.id.et_2);
        et_3 = getViewById(R.id.et_3);
        et_4 = getViewById(R.id.et_4);

        et_1.addTextChangedListener(mWatcher);
        et_2.addTextChangedListener(mWatcher);
        et_3.addTextChangedListener(mWatcher);
        et_4.addTextChangedListener(mWatcher);

        et_2.setSoftKeyListener(this);
        et_3.setSoftKeyListener(this);
        et_4.setSoftKeyListener(this);

        // Only et_1 starts enabled, so input begins there; refreshFocus enables each next field as
        // position advances.
        et_2.setEnabled(false);
        et_3.setEnabled(false);
        et_4.setEnabled(false);
    }

    @Override
    protected void bindData() {
        // Waits 500 ms, then asks the base class to show the keyboard for whichever view holds
        // focus at that moment.
        et_1.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(getCurrentFocus());
            }
        }, 500);
    }

    @Override
    protected void bindListener() {
        findViewById(R.id.tv_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void postInviteCode(){
        // Joins the four field texts in on-screen order; this string is the code passed to
        // Api.useInviteCode.
        String inviteCode = et_1.getText().toString() +
                et_2.getText().toString() +
                et_3.getText().toString() +
                et_4.getText().toString();
        showProgressDialog("正在提交...");
        Api.useInviteCode(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(BaseResponse response) {
                dimissProgressDialog();
                if(response.isResult()){
                    finish();
                }else{
                    toast(response.getErrmsg());
                    // Clearing the fields and then resetting position to 0 sends focus back to
                    // et_1 so the whole code can be typed again.
                    et_1.setText("");
                    et_2.setText("");
                    et_3.setText("");
                    et_4.setText("");
                    position = 0;
                    refreshFocus();
                }
            }
        }, inviteCode);
    }

    private void refreshFocus(){
        // Enables and focuses the field for the current position, disables the field recorded in
        // et_focus if it differs, then records the new one for onBackPress. A position outside 0
        // to 3 matches no case and changes no field.
        switch (position){
            case 0:
                et_1.setEnabled(true);
                et_1.requestFocus();
                if(et_focus!=null && et_focus!=et_1){
                    et_focus.setEnabled(false);
                }
                et_focus = et_1;
                break;
            case 1:
                et_2.setEnabled(true);
                et_2.requestFocus();
                if(et_focus!=null && et_focus!=et_2){
                    et_focus.setEnabled(false);
                }
                et_focus = et_2;
                break;
            case 2:
                et_3.setEnabled(true);
                et_3.requestFocus();
                if(et_focus!=null && et_focus!=et_3){
                    et_focus.setEnabled(false);
                }
                et_focus = et_3;
                break;
            case 3:
                et_4.setEnabled(true);
                et_4.requestFocus();
                if(et_focus!=null && et_focus!=et_4){
                    et_focus.setEnabled(false);
                }
                et_focus = et_4;
                break;
        }
        // Shows the soft keyboard on the recorded field so typing continues without tapping it.
        if(et_focus != null){
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(et_focus,InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Delete on et_2, et_3 or et_4 steps back one field; returning false leaves the key event
        // unconsumed.
        if(keyCode == KeyEvent.KEYCODE_DEL){
            onBackPress();
        }
        return false;
    }

    /**
     * Clears the focused field, then moves position back one and refocuses. Example: at position 2
     * with et_3 focused, delete empties et_3, position becomes 1, and et_2 is enabled and focused
     * while et_3 is disabled; et_2 keeps its text.
     */
    public void onBackPress(){
        if(et_focus != null){
            et_focus.setText("");
        }
        position--;
        if(position == 0){
            position = 0;
        }
        refreshFocus();
    }

    @Override
    protected void onDestroy() {
        // Sends the base class's exit broadcast for MainActivity's class name before normal
        // teardown.
        sendExitBroadcast(MainActivity.class.getName());
        super.onDestroy();
    }
}
