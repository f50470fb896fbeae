/*
 * Covers the pay-password screens under 设置 → 支付设置 for new accounts whose real-name check has
 * passed: setting a password with a mismatched confirmation, recovering it by SMS code, and
 * changing it after first typing a wrong old one. verifiedAccount and modify are built from the
 * UserSteps helpers (freshAccount, realName, setup, payBoxes, tap, dialog), and each test starts
 * from its own freshPhone account. A new password is proven stored by opening the modify screen,
 * typing it as the old one and seeing the tip move on to the new-password prompt.
 */
package com.gz.lian.ui.user;

import static com.gz.lian.ui.user.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.gz.lian.Host;
import com.gz.lian.R;
import com.gz.lian.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 设置 → 支付设置: set, recover and change the six-digit pay password (fresh accounts with real name passed). */
@RunWith(RobolectricTestRunner.class)
public class PayPassTest {

    @Before
    public void grant() {
        // Storage permission is granted before each test, ahead of any screen that reads or writes
        // files.
        grantStorage();
    }

    /** A fresh account whose real name the stand-in has passed (seen by reopening the profile). */
    private static MainActivity verifiedAccount(String phone) throws Exception {
        MainActivity main = freshAccount(phone);
        // The real-name screen is closed at once. Whether verification passed is read from the
        // profile screen, which is reopened through ll_mine_info.
        realName(main).finish();
        mine(main, R.id.ll_mine_info);
        Activity center = Host.next(main, 5000);
        // The status only turns to 已认证 after the server has answered for this account, hence the
        // 10 s wait.
        assertTrue(Host.waitFor(() -> "已认证".equals(((TextView) v(center, R.id.tv_realname_status)).getText().toString()), 10000));
        center.finish();
        return main;
    }

    private static String tip(Activity a) {
        // tv_tip tells which step the pay-password screen is on. The tests wait for it to start
        // with the new-password prompt.
        return ((TextView) v(a, R.id.tv_tip)).getText().toString();
    }

    /** 设置 → 支付设置 → 修改支付密码, typing this as the current pay password; returns the screen. */
    private static Activity modify(MainActivity main, String old) {
        // Each call opens a fresh pay settings screen and modify screen, so the old password is
        // always typed into a newly loaded screen.
        Activity paySetup = setup(main, R.id.ll_pay_setup);
        tap(paySetup, R.id.ll_modify_paypass);
        Activity modify = Host.next(paySetup, 5000);
        payBoxes(modify, old);
        return modify;
    }

    @Test
    public void setPayPasswordRefusingMismatch() throws Exception {
        String phone = freshPhone();
        MainActivity main = verifiedAccount(phone);
        Activity set = verifiedPaySet(setup(main, R.id.ll_pay_setup), phone);
        // The first six digits are the new password and the next six its confirmation. 258259
        // differs only in its last digit, so finishing must be refused with a dialog.
        payBoxes(set, "258258");
        payBoxes(set, "258259");
        tap(set, R.id.tv_finish);
        View diff = dialog(R.id.tv_msg);
        assertEquals("支付密码不一致，请重新输入", ((TextView) diff.findViewById(R.id.tv_msg)).getText().toString());
        // Closing the dialog keeps the screen open, and one more round of 258258 is enough for the
        // finish to succeed.
        diff.findViewById(R.id.tv_ok).performClick();
        payBoxes(set, "258258");
        tap(set, R.id.tv_finish);
        assertToast("支付密码修改完成");
        assertTrue(Host.waitFor(set::isFinishing, 5000));
        Activity again = setup(main, R.id.ll_pay_setup);
        // ll_status2 showing on a newly opened pay settings screen proves the password was saved.
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_status2).getVisibility());
    }

    @Test
    public void recoverPayPassword() throws Exception {
        String phone = freshPhone();
        MainActivity main = verifiedAccount(phone);
        Activity paySetup = setPayPass(main, phone, "123456");
        tap(paySetup, R.id.ll_find_paypass);
        Activity find = Host.next(paySetup, 5000);
        tap(find, R.id.tv_vertify);
        View sms = dialog(R.id.et_code);
        // The code exists only after the tv_vertify tap has made server.Server send one for this
        // phone.
        assertTrue(Host.waitFor(() -> server.Server.smsCode(phone) != null, 5000));
        ((TextView) sms.findViewById(R.id.et_code)).setText(server.Server.smsCode(phone));
        sms.findViewById(R.id.tv_ok).performClick();
        // et_psw1 appearing means the code was accepted and the new-password step is shown.
        assertTrue(Host.waitFor(() -> v(find, R.id.et_psw1) != null, 10000));
        payBoxes(find, "369369");
        payBoxes(find, "369369");
        tap(find, R.id.tv_finish);
        assertToast("支付密码修改完成");

        // The modify screen moves past the old-password step only for the stored password, so
        // reaching the new-password tip proves recovery replaced 123456 with 369369.
        Activity modify = modify(main, "369369");
        assertTrue("recovered pay password refused", Host.waitFor(() -> tip(modify).startsWith("请设置新的支付密码"), 10000));
    }

    @Test
    public void changePayPasswordAfterWrongOldOne() throws Exception {
        String phone = freshPhone();
        MainActivity main = verifiedAccount(phone);
        setPayPass(main, phone, "123456");
        Activity modify = modify(main, "111111");
        View wrong = dialog(R.id.tv_msg);
        assertEquals("支付密码错误，请重试", ((TextView) wrong.findViewById(R.id.tv_msg)).getText().toString());
        // tv_cancel only closes the dialog, so the same modify screen can take the right old
        // password next.
        wrong.findViewById(R.id.tv_cancel).performClick();
        payBoxes(modify, "123456");
        assertTrue(Host.waitFor(() -> tip(modify).startsWith("请设置新的支付密码"), 10000));
        payBoxes(modify, "654321");
        payBoxes(modify, "654321");
        tap(modify, R.id.tv_finish);
        assertToast("支付密码修改完成");
        assertTrue(Host.waitFor(modify::isFinishing, 5000));

        // A second modify screen must accept 654321 as the current password, proving the change
        // was stored and not only shown.
        Activity again = modify(main, "654321");
        assertTrue("new pay password refused", Host.waitFor(() -> tip(again).startsWith("请设置新的支付密码"), 10000));
    }
}
