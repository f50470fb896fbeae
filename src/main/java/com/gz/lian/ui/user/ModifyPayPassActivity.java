/*
 * Runs a three-stage pay-password change on six one-character boxes: the old password is entered
 * and verified by the server, then a new one is entered, then it is entered again to confirm it.
 * The shared TextWatcher counts filled boxes in position and moves focus box by box; a sixth
 * character joins the boxes into one entry, which is stored or acted on according to step. Only a
 * successful verify moves step to 1, and the watcher moves it to 2; reset() clears the boxes
 * between stages without touching step. The finish button sends the new password only if the
 * confirmation matches and under three minutes have passed.
 */
package com.gz.lian.ui.user;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.mode.User;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.ModifyPayPassResp;
import com.gz.lian.ui.widget.WiseEditText;
import com.gz.lian.ui.widget.dialog.CommonMessageDialog;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.volley.ResponListener;
import com.gz.volley.response.Response;

@RouterAct
public class ModifyPayPassActivity extends BaseActivity implements View.OnKeyListener {
    /**
     * Six one-character boxes whose texts, joined in order from 1 to 6, make one entry;
     * refreshFocus keeps only the current box enabled.
     */
    private WiseEditText et_psw1;
    private WiseEditText et_psw2;
    private WiseEditText et_psw3;
    private WiseEditText et_psw4;
    private WiseEditText et_psw5;
    private WiseEditText et_psw6;
    private TextView tv_tip, tv_finish;
    /**
     * Counts the filled boxes: values 0 to 5 pick the box refreshFocus enables, and 6 means an
     * entry is complete.
     */
    private int position = 0;//当前光标停在哪儿
    /**
     * Only a successful server verify sets 1, and only the watcher sets 2; reset() never changes
     * it.
     */
    private int step = 0;//当前进行到哪一步，第一次输入，第二次输入，第三次输入
    /**
     * The old password, sent with mode 0 by vertify().
     */
    private String firstPsw;
    /**
     * Sent as the new password by setPaypass(), and compared with thirdPsw before that.
     */
    private String secondPsw;//记录最后一次输入的密码
    private String thirdPsw;
    /**
     * The box refreshFocus last enabled, so the next move can disable it and a delete key can
     * clear it; reset() does not clear this field.
     */
    private WiseEditText et_focus;
    /**
     * Set once in bindData and not touched by reset(), so the three-minute limit covers every
     * retry on this screen.
     */
    private long startTime = 0;//开始输入时的系统时间

    @Override
    protected int getContentView() {
        return R.layout.activity_modify_paypass;
    }

    @Override
    protected void findViews() {
        initTitleBar("修改支付密码", true);
        et_psw1 = getViewById(R.id.et_psw1);
        et_psw2 = getViewById(R.id.et_psw2);
        et_psw3 = getViewById(R.id.et_psw3);
        et_psw4 = getViewById(R.id.et_psw4);
        et_psw5 = getViewById(R.id.et_psw5);
        et_psw6 = getViewById(R.id.et_psw6);
        tv_tip = getViewById(R.id.tv_tip);
        tv_finish = getViewById(R.id.tv_finish);

        tv_tip.setText("请输入原支付密码以确认身份");
        et_psw1.addTextChangedListener(mWatcher);
        et_psw2.addTextChangedListener(mWatcher);
        et_psw3.addTextChangedListener(mWatcher);
        et_psw4.addTextChangedListener(mWatcher);
        et_psw5.addTextChangedListener(mWatcher);
        et_psw6.addTextChangedListener(mWatcher);
        // Delete handling is attached to boxes two to six only, so a delete key in the first box
        // does not change position.
        et_psw2.setSoftKeyListener(this);
        et_psw3.setSoftKeyListener(this);
        et_psw4.setSoftKeyListener(this);
        et_psw5.setSoftKeyListener(this);
        et_psw6.setSoftKeyListener(this);

        // Input always starts in the first box, and later boxes are enabled one at a time as
        // position advances.
        et_psw1.setEnabled(true);
        et_psw2.setEnabled(false);
        et_psw3.setEnabled(false);
        et_psw4.setEnabled(false);
        et_psw5.setEnabled(false);
        et_psw6.setEnabled(false);

        et_psw1.postDelayed(new Runnable() {

            @Override
            public void run() {
                showSoftInput(et_psw1);
            }
        }, 500);
    }

    @Override
    protected void bindData() {
        startTime = System.currentTimeMillis();//开始记时，不能超过180000毫秒
    }

    @Override
    protected void bindListener() {
        tv_finish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 180000 ms is 3 × 60 × 1000. For example, with startTime T, a tap at T + 180001
                // shows the expiry dialog and sends nothing.
                if (System.currentTimeMillis() - startTime > 180000) {//超过三分钟
                    showExpireDialog();
                    return;
                }
                // The button is enabled only when all six boxes are filled in step 2, which is
                // also when thirdPsw was just set; a mismatch keeps step 2 and secondPsw, so only
                // the confirmation is typed again.
                if (secondPsw.equals(thirdPsw)) {
                    setPaypass();
                } else {
                    showDiffDialog();
                }
            }

        });
    }

    private void showExpireDialog() {
        final CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("等待时间过长，请退出后重试");
        dialog.setPositiveButton("确定");
        dialog.show();
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {

            @Override
            public void onPositiveButtonClick(View v) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onNegativeButtonClick(View v) {
            }
        });
    }

    private void showDiffDialog() {
        final CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("支付密码不一致，请重新输入");
        dialog.setPositiveButton("确定");
        dialog.show();
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {

            @Override
            public void onPositiveButtonClick(View v) {
                reset();
            }

            @Override
            public void onNegativeButtonClick(View v) {
            }
        });
    }

    /**
     * Clears all six boxes and goes back to the first one, keeping step and the stored entries.
     * position is zeroed before the setText("") calls, and the watcher ignores empty text, so
     * clearing does not advance it.
     */
    private void reset() {
        position = 0;//position为真正的position-1
        et_psw1.setEnabled(true);
        et_psw1.requestFocus();
        et_psw2.setEnabled(false);
        et_psw3.setEnabled(false);
        et_psw4.setEnabled(false);
        et_psw5.setEnabled(false);
        et_psw6.setEnabled(false);
        et_psw1.setText("");
        et_psw2.setText("");
        et_psw3.setText("");
        et_psw4.setText("");
        et_psw5.setText("");
        et_psw6.setText("");
        et_psw1.postDelayed(new Runnable() {

            @Override
            public void run() {
                showSoftInput(et_psw1);
            }
        }, 500);
    }

    /**
     * Shared by all six boxes; each non-empty change counts as one more filled box.
     */
    private TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Empty text, as from reset() or a delete, leaves position alone but still refreshes
            // the tip and button.
            if (s.toString().trim().length() > 0) {
                position++;
                // For example, digits in boxes one to five bring position to 5, and the sixth
                // brings it to 6, which completes the entry.
                if (position > 5) {
                    String password = et_psw1.getText().toString() + et_psw2.getText().toString() + et_psw3.getText().toString() + et_psw4.getText().toString() + et_psw5.getText().toString() + et_psw6.getText().toString();
                    // An entry in step 2 is kept as the confirmation checked by finish.
                    if (step == 2) {
                        thirdPsw = password;
                    }
                    if (step == 0) {
                        firstPsw = password;
                        // vertify() is asynchronous and step stays 0 until the server accepts, so
                        // the step 1 check below cannot fire on this same entry.
                        vertify();
                    }
                    // This runs after the step 2 check, so the entry that moves step from 1 to 2
                    // is not also stored as thirdPsw.
                    if (step == 1) {
                        secondPsw = password;
                        step = 2;
                        reset();
                    }

                } else {
                    // For fewer than six characters, move on to the box at index position; for
                    // example, after the first digit position is 1 and the second box is enabled.
                    refreshFocus();
                }
            }
            refreshBtnStatus();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /*
     * 刷新焦点
     */
    private void refreshFocus() {
        // Each case enables and focuses the target box, then disables the previously focused box
        // unless it is the same one. A position outside 0 to 5, such as a negative one, matches no
        // case and leaves focus as it was.
        switch (position) {
            case 0:
                // focus et1
                et_psw1.setEnabled(true);
                et_psw1.requestFocus();
                if (et_focus != null && et_focus != et_psw1) {
                    et_focus.setEnabled(false);
                }
                et_focus = et_psw1;
                break;
            case 1:
                // focus et2
                et_psw2.setEnabled(true);
                et_psw2.requestFocus();
                if (et_focus != null && et_focus != et_psw2) {
                    et_focus.setEnabled(false);
                }
                et_focus = et_psw2;
                break;
            case 2:
                // focus et3
                et_psw3.setEnabled(true);
                et_psw3.requestFocus();
                if (et_focus != null && et_focus != et_psw3) {
                    et_focus.setEnabled(false);
                }
                et_focus = et_psw3;
                break;
            case 3:
                // focus et4
                et_psw4.setEnabled(true);
                et_psw4.requestFocus();
                if (et_focus != null && et_focus != et_psw4) {
                    et_focus.setEnabled(false);
                }
                et_focus = et_psw4;
                break;
            case 4:
                // focus et5
                et_psw5.setEnabled(true);
                et_psw5.requestFocus();
                if (et_focus != null && et_focus != et_psw5) {
                    et_focus.setEnabled(false);
                }
                et_focus = et_psw5;
                break;
            case 5:
                // focus et6
                et_psw6.setEnabled(true);
                et_psw6.requestFocus();
                if (et_focus != null && et_focus != et_psw6) {
                    et_focus.setEnabled(false);
                }
                et_focus = et_psw6;
                break;
            default:
                break;
        }
        if (et_focus != null) {
            showSoftInput(et_focus);
        }
    }

    /**
     * The finish button shows only in step 2, and it is enabled only when the joined text is six
     * characters; for example, five filled boxes give length 5 and a disabled button.
     */
    private void refreshBtnStatus() {
        if (step == 0) {
            tv_tip.setText("请输入原支付密码以确认身份");
            tv_finish.setVisibility(View.GONE);
        }
        if (step == 1) {
            tv_tip.setText("请设置新的支付密码，用于保障资金交易");
            tv_finish.setVisibility(View.GONE);
        }
        if (step == 2) {
            tv_tip.setText("请再次输入新的支付密码，用于确认信息");
            String password = et_psw1.getText().toString() + et_psw2.getText().toString() + et_psw3.getText().toString() + et_psw4.getText().toString() + et_psw5.getText().toString() + et_psw6.getText().toString();
            tv_finish.setEnabled(password.length() == 6);
            tv_finish.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the current box and steps position back one; refreshFocus then enables the box before
     * it and disables this one. For example, with position 3 and the fourth box focused, delete
     * clears box four and focuses box three, which keeps its character.
     */
    private void onBackPress() {
        if (et_focus != null) {
            et_focus.setText("");
        }
        position--;
        if (position == 0) {
            position = 0;//position为真正的position-1
        }
        refreshFocus();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false leaves the key event unconsumed, so the box's own handling still runs
        // after onBackPress().
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            onBackPress();
        }
        return false;
    }

    /**
     * Sends firstPsw with mode 0 and no new password. Every outcome clears the boxes, and only a
     * successful result moves step to 1.
     */
    private void vertify() {
        showProgressDialog("正在验证...");
        Api.modifyPaypass(new ResponListener<Response<ModifyPayPassResp>>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
                reset();
                // When the server returned a body, it is printed to standard output.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    System.out.println(new String(error.networkResponse.data));
                }
            }

            @Override
            public void onResponse(Response<ModifyPayPassResp> response) {
                dimissProgressDialog();
                if (response.isResult()) {
                    step = 1;
                    reset();
                    refreshBtnStatus();
                } else {
                    toast(response.getErrmsg());
                    reset();
                    if (response.getData() != null && response.getData().errorCode == 1) {// 支付密码错误，显示找回支付密码
                        showVertifyFaildDialog();
                    }
                }
            }
        }, 0, firstPsw, null);
    }

    private void showVertifyFaildDialog() {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("支付密码错误，请重试");
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {//点击找回密码，销毁自己并打开找回页面，点击重试，重试

            @Override
            public void onPositiveButtonClick(View v) {
                Router.with(ModifyPayPassActivity.this).toFindPayPassActivity().start();
                finish();
            }

            @Override
            public void onNegativeButtonClick(View v) {
                reset();
            }
        });
        dialog.setPositiveButton("找回密码");
        dialog.setNegativeButton("重试");
        // The dialog cannot be dismissed without choosing one of its buttons: recover the password
        // or retry.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Sends secondPsw with mode 1 and no old password. On success the local user is flagged and
     * saved before the screen closes; on failure the boxes are cleared with step still 2.
     */
    private void setPaypass() {
        showProgressDialog("正在设置...");
        Api.modifyPaypass(new ResponListener<Response<ModifyPayPassResp>>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
                reset();
            }

            @Override
            public void onResponse(Response<ModifyPayPassResp> response) {
                dimissProgressDialog();
                if (response.isResult()) {
                    toast("支付密码修改完成");
                    User user = getLogindUser();
                    user.setPayPass = true;// 设置支付密码标识
                    user.save();
                    finish();
                } else {
                    toast(response.getErrmsg());
                    reset();
                }
            }
        }, 1, null, secondPsw);
    }

    /**
     * The title-bar back action and the system back key both ask for confirmation first. The base
     * handler is not called, so the screen stays open until the positive button is tapped.
     */
    @Override
    protected void onBack() {
        showGiveupDialog();
    }

    @Override
    public void onBackPressed() {
        showGiveupDialog();
    }

    private void showGiveupDialog() {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("是否放弃修改支付密码？");
        dialog.setNegativeButton("取消");
        dialog.setPositiveButton("确定");
        dialog.show();
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {

            @Override
            public void onPositiveButtonClick(View v) {
                finish();
            }

            @Override
            public void onNegativeButtonClick(View v) {
            }
        });
    }
}
