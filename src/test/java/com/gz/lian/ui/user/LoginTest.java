/*
 * Robolectric tests of registering, logging in by password, SMS and WeChat, merging a WeChat
 * account into an existing phone, resetting the password and the nation-code index, entered from
 * the Mine tab. Each test starts the app or a fresh account through Host and UserSteps, drives the
 * login screens by id, and checks toasts, the nickname on the main screen, the saved uid and the
 * stored login accounts. WeChat replies are injected through Host.wechatReplies, and the captcha
 * test reads the current code from the in-process server.
 */
package com.gz.lian.ui.user;

import static com.gz.lian.ui.user.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.gz.lian.Host;
import com.gz.lian.R;
import com.gz.lian.db.impl.LoginAccountImpl;
import com.gz.lian.db.impl.UserImpl;
import com.gz.lian.mode.LoginAccount;
import com.gz.lian.ui.MainActivity;
import com.gz.lian.ui.user.login.FindPasswordActivity;
import com.gz.lian.ui.user.login.MergeAccountActivity;
import com.gz.lian.ui.user.register.InputInviteCodeActivity;
import com.gz.lian.utils.LocalDataUtil;
import com.gz.lian.utils.Utils;
import com.gz.lian.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Register, log in (password, SMS, WeChat) and recover the login password, from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void grant() {
        grantStorage();
    }

    private static String nickname(MainActivity main) {
        Host.waitFor(() -> true, 0);
        return ((TextView) main.findViewById(R.id.tv_nickname)).getText().toString();
    }

    private static long uid(Activity a) {
        // Reads the saved "logined_uid"; the tests expect 0 after the merge logs out and 1 for the
        // demo account.
        return LocalDataUtil.getData(a, "logined_uid", long.class);
    }

    @Test
    public void registerWithSmsCodePasswordAndInviteCode() {
        String phone = freshPhone();
        MainActivity main = Host.startApp();
        Activity invite = register(openLogin(main), phone, "abc12345");
        // A new registration leads to the invite-code screen, where "LW06" is typed one character
        // per box.
        assertTrue(invite instanceof InputInviteCodeActivity);
        boxes(invite.getWindow().getDecorView(), "LW06", R.id.et_1, R.id.et_2, R.id.et_3, R.id.et_4);
        assertTrue("invite code not taken", Host.waitFor(invite::isFinishing, 10000));
        // The default nickname is "链友" plus phone.substring(7), the last four digits of an
        // eleven-digit number.
        assertEquals("链友" + phone.substring(7), nickname(main));
        assertTrue(uid(main) > 0);
        // The stored login account keeps the MD5 of the password, not the password itself.
        assertEquals(Utils.MD5("abc12345"), LoginAccountImpl.getAccount(phone).psw);
    }

    @Test
    public void registerRefusesWrongCodeAndMismatchedPasswords() {
        String phone = freshPhone();
        Activity login = openLogin(Host.startApp());
        tap(login, R.id.tv_register);
        Activity reg = Host.next(login, 5000);
        type(reg, R.id.et_phone, phone);
        String code = smsAfter(reg, R.id.tv_get_code, phone);
        // The wrong code always differs from the real one: "1001" if the real code is "1000",
        // otherwise "1000".
        type(reg, R.id.et_code, code.equals("1000") ? "1001" : "1000");
        tap(reg, R.id.btn_next);
        assertToast("验证码错误");
        type(reg, R.id.et_code, code);
        tap(reg, R.id.btn_next);
        // A correct code makes the same activity show the password fields, so the test waits for
        // et_psw to exist.
        assertTrue(Host.waitFor(() -> v(reg, R.id.et_psw) != null, 10000));
        type(reg, R.id.et_psw, "abc12345");
        type(reg, R.id.et_psw1, "abc12346");
        tap(reg, R.id.btn_confirm);
        assertToast("两次输入的密码不一致，请重新输入");
        assertFalse(reg.isFinishing());
    }

    @Test
    public void passwordLoginRemembersAccountAndLogsInAgainAfterLogout() {
        MainActivity main = Host.startApp();
        Activity login = openLogin(main);
        ((CheckBox) v(login, R.id.cb_remember)).setChecked(true);
        passwordLogin(login, Host.DEMO_PHONE, Host.DEMO_PASSWORD);
        assertToast("登录成功");
        assertTrue(Host.waitFor(login::isFinishing, 10000));
        assertEquals("链网小明", nickname(main));

        Activity again = logout(main);
        // After logout the remembered phone and a password text are filled in, so tapping login
        // alone must log in as uid 1.
        assertEquals(Host.DEMO_PHONE, ((TextView) v(again, R.id.et_account)).getText().toString());
        assertEquals("11111111", ((TextView) v(again, R.id.et_password)).getText().toString());
        tap(again, R.id.btn_login);
        assertTrue("remembered login failed", Host.waitFor(again::isFinishing, 10000));
        assertEquals(1L, uid(main));
    }

    @Test
    public void loginWithoutRememberForgetsRememberedAccount() {
        MainActivity main = Host.startApp();
        // A remembered account for the demo phone is saved directly, and login is tapped without
        // typing; logging in with remember unticked must leave no remembered account.
        LoginAccount old = new LoginAccount();
        old.phone = Host.DEMO_PHONE;
        old.nationCode = "+86";
        old.psw = Utils.MD5(Host.DEMO_PASSWORD);
        old.time = System.currentTimeMillis();
        old.save();
        Activity login = openLogin(main);
        ((CheckBox) v(login, R.id.cb_remember)).setChecked(false);
        tap(login, R.id.btn_login);
        assertTrue(Host.waitFor(login::isFinishing, 10000));
        assertEquals(null, LoginAccountImpl.getLoginedAccount());
    }

    @Test
    public void wrongPasswordsBringCaptchaDialog() {
        String phone = freshPhone();
        MainActivity main = UserSteps.freshAccount(phone);
        Activity login = logout(main);
        // Two wrong tries each clear the password field; the third brings the captcha dialog, and
        // cancelling it gives the wrong-password toast.
        for (int i = 0; i < 2; i++) {
            passwordLogin(login, phone, "wrong123");
            assertTrue(Host.waitFor(() -> ((TextView) v(login, R.id.et_password)).length() == 0, 10000));
        }
        passwordLogin(login, phone, "wrong123");
        dialog(R.id.iv_captcha).findViewById(R.id.tv_cancel).performClick();
        assertToast("密码错误");
        String first = server.Server.captchaCode();
        passwordLogin(login, phone, "abc12345");
        View captcha = dialog(R.id.iv_captcha);
        assertToast("请输入图形验证码");
        // String.valueOf turns a null first code into "null", so the comparison cannot throw; the
        // wait lasts until the server holds a different code, which then goes into the four boxes.
        assertTrue(Host.waitFor(() -> !String.valueOf(first).equals(server.Server.captchaCode()), 10000));
        boxes(captcha, server.Server.captchaCode(), R.id.et_1, R.id.et_2, R.id.et_3, R.id.et_4);
        captcha.findViewById(R.id.tv_ok).performClick();
        assertTrue("captcha login failed", Host.waitFor(login::isFinishing, 10000));
    }

    @Test
    public void emptyPhoneKeepsLoginButtonOff() {
        Activity login = openLogin(Host.startApp());
        type(login, R.id.et_account, "");
        type(login, R.id.et_password, "abc12345");
        // An empty phone keeps the login button disabled even with a password typed.
        assertFalse(v(login, R.id.btn_login).isEnabled());
    }

    @Test
    public void wechatLoginTellsWechatIsMissing() {
        Activity login = openLogin(Host.startApp());
        tap(login, R.id.tv_wechat);
        // The test environment has no WeChat app, so the tap ends in the missing-WeChat toast.
        assertToast("当前手机没有安装微信");
    }

    /** WeChat's reply to the login request: granted, with this code. */
    private static void wechatLogin(String code) {
        SendAuth.Resp reply = new SendAuth.Resp();
        reply.code = code;
        // The granted reply carrying this code goes to WXEntryActivity, as if WeChat had answered
        // the login request.
        Host.wechatReplies(WXEntryActivity.class, reply);
    }

    @Test
    public void wechatLoginOfNewAccountBindsNewPhone() {
        String phone = freshPhone();
        MainActivity main = Host.startApp();
        Activity login = openLogin(main);
        // A code built from a fresh phone leads to the bind-phone screen; binding that phone logs
        // in with a "微信用户" nickname and stores the phone on that user.
        wechatLogin("wx" + phone);
        Activity bind = Host.next(login, 10000);
        assertTrue(bind instanceof BindPhoneActivity);
        type(bind, R.id.et_phone, phone);
        type(bind, R.id.et_code, smsAfter(bind, R.id.tv_countdown, phone));
        tap(bind, R.id.tv_next);
        assertToast("手机号绑定成功");
        assertTrue(Host.waitFor(login::isFinishing, 10000));
        assertTrue(nickname(main).startsWith("微信用户"));
        assertEquals(phone, UserImpl.getUser(uid(main)).phone);
    }

    @Test
    public void bindPhoneSendsCodeToASixDigitPhone() {
        Activity login = openLogin(Host.startApp());
        wechatLogin("wx" + freshPhone());
        Activity bind = Host.next(login, 10000);
        // A six-digit number is enough to enable the countdown and have a code sent.
        type(bind, R.id.et_phone, "654321");
        assertTrue(v(bind, R.id.tv_countdown).isEnabled());
        smsAfter(bind, R.id.tv_countdown, "654321");
    }

    @Test
    public void wechatAccountMergedIntoDemoPhoneLogsInAsDemo() {
        String code = "wx" + freshPhone();
        MainActivity main = Host.startApp();
        Activity login = openLogin(main);
        wechatLogin(code);
        Activity bind = Host.next(login, 10000);
        // Binding the demo phone leads to the merge screen instead, which names that phone.
        type(bind, R.id.et_phone, Host.DEMO_PHONE);
        type(bind, R.id.et_code, smsAfter(bind, R.id.tv_countdown, Host.DEMO_PHONE));
        tap(bind, R.id.tv_next);
        Activity merge = Host.next(bind, 10000);
        assertTrue(merge instanceof MergeAccountActivity);
        assertEquals(Host.DEMO_PHONE, ((TextView) v(merge, R.id.tv_merge_account)).getText().toString());
        tap(merge, R.id.tv_merge);
        dialog(R.id.tv_ok).findViewById(R.id.tv_ok).performClick();
        assertToast("合并成功，请重新登录");
        // The merge logs the app out (uid 0); the same WeChat code then logs in as the demo
        // account, uid 1.
        assertEquals(0L, uid(main));
        wechatLogin(code);
        assertTrue(Host.waitFor(login::isFinishing, 10000));
        assertEquals("链网小明", nickname(main));
        assertEquals(1L, uid(main));
    }

    @Test
    public void loginBySmsCode() {
        String phone = freshPhone();
        MainActivity main = Host.startApp();
        Activity login = openLogin(main);
        tap(login, R.id.tv_sms);
        // Switching to SMS login adds the get-code view, so the test waits for it before typing.
        assertTrue(Host.waitFor(() -> v(login, R.id.tv_get_code) != null, 5000));
        type(login, R.id.et_account, phone);
        type(login, R.id.et_code, smsAfter(login, R.id.tv_get_code, phone));
        tap(login, R.id.btn_login);
        assertToast("登录成功");
        assertTrue(Host.waitFor(login::isFinishing, 10000));
        // A fresh phone logging in by SMS is a new account, so the invite-code screen follows.
        assertTrue(Host.next(login, 5000) instanceof InputInviteCodeActivity);
        assertEquals("链友" + phone.substring(7), nickname(main));
    }

    @Test
    public void resetForgottenPasswordThenLogInWithIt() {
        String phone = freshPhone();
        MainActivity main = UserSteps.freshAccount(phone);
        Activity login = logout(main);
        tap(login, R.id.tv_forget_psw);
        Activity find = Host.next(login, 5000);
        assertTrue(find instanceof FindPasswordActivity);
        type(find, R.id.et_phone, phone);
        type(find, R.id.et_code, smsAfter(find, R.id.tv_countdown, phone));
        tap(find, R.id.btn_next);
        assertToast("验证成功");
        // A verified code makes the same screen show the new-password fields.
        assertTrue(Host.waitFor(() -> v(find, R.id.et_psw1) != null, 5000));
        type(find, R.id.et_psw1, "xyz98765");
        type(find, R.id.et_psw2, "xyz98765");
        tap(find, R.id.tv_finish);
        assertToast("设置成功");
        assertTrue(Host.waitFor(find::isFinishing, 10000));

        Activity again = logout(main);
        passwordLogin(again, phone, "xyz98765");
        assertTrue("new password refused", Host.waitFor(again::isFinishing, 10000));
    }

    @Test
    public void nationCodeIndexJumpsToItsLetter() {
        Activity login = openLogin(Host.startApp());
        tap(login, R.id.tv_crcode);
        Activity select = Host.next(login, 5000);
        View bar = select.findViewById(R.id.indexBar);
        ListView list = select.findViewById(R.id.listView);
        assertTrue(Host.waitFor(() -> bar.getHeight() > 0 && list.getChildCount() > 0, 5000));
        android.graphics.Bitmap search = ReflectionHelpers.getField(bar, "searchBg");
        android.graphics.Bitmap row = ReflectionHelpers.getField(bar, "selectBg");
        int padding = ReflectionHelpers.getField(bar, "padding");
        // y is the middle of the first letter row: the search icon's height, then the padding,
        // then half a row, e.g. 40 + 10 + 30/2 = 65.
        float y = search.getHeight() + padding + row.getHeight() / 2f;
        // A DOWN and UP at that y pick the letter; after a short pause the list's first visible
        // row must be 澳大利亚.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
        Host.waitFor(() -> false, 200);
        View first = list.getChildAt(0);
        assertEquals("澳大利亚", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
    }
}
