/*
 * Robolectric tests of the account-security screen opened from setup: changing the login password,
 * changing the bound phone and listing logged-in devices. The first two tests each create a fresh
 * account through the UserSteps helpers. They walk the screens by tapping ids and checking toasts,
 * then prove the change by logging in again from the main activity. Storage permission is granted
 * before each test.
 */
package com.gz.lian.ui.user;

import static com.gz.lian.ui.user.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.gz.lian.Host;
import com.gz.lian.R;
import com.gz.lian.ui.MainActivity;
import com.gz.lian.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 设置 → 账户安全: change the login password and the bound phone, list logged-in devices. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Before
    public void grant() {
        grantStorage();
    }

    /**
     * Casts the view with the id to TextView, so an id naming another widget fails with
     * ClassCastException, and returns its text as a String.
     */
    private static String text(Activity a, int id) {
        return ((TextView) v(a, id)).getText().toString();
    }

    @Test
    public void changeLoginPasswordThenOnlyTheNewOneWorks() {
        String phone = freshPhone();
        MainActivity main = freshAccount(phone);
        Activity security = setup(main, R.id.ll_security);
        tap(security, R.id.ll_password);
        Activity one = Host.next(security, 5000);
        // The first step checks an SMS code for the current phone, which smsAfter supplies after
        // tapping the countdown view.
        type(one, R.id.et_code, smsAfter(one, R.id.tv_countdown, phone));
        tap(one, R.id.tv_next);
        Activity two = Host.next(one, 10000);
        type(two, R.id.et_psw1, "new12345");
        type(two, R.id.et_psw2, "new12345");
        tap(two, R.id.tv_finish);
        assertToast("账号密码修改成功");
        assertTrue("screens stay after logout", Host.waitFor(two::isFinishing, 5000));

        // The password the account was created with must now be refused, and only "new12345"
        // accepted.
        Activity login = openLogin(main);
        passwordLogin(login, phone, "abc12345");
        assertToast("密码错误");
        passwordLogin(login, phone, "new12345");
        assertTrue("new password refused", Host.waitFor(login::isFinishing, 10000));
    }

    @Test
    public void changeBoundPhoneShowsNewPhoneInAccountSecurity() {
        String phone = freshPhone();
        String newPhone = freshPhone();
        MainActivity main = freshAccount(phone);
        Activity security = setup(main, R.id.ll_security);
        // tv_phone shows the masked form from Utils.secretPhone, not the raw number, so both
        // checks compare against that helper's output.
        assertEquals(Utils.secretPhone(phone), text(security, R.id.tv_phone));
        tap(security, R.id.ll_phone);
        Activity one = Host.next(security, 5000);
        type(one, R.id.et_code, smsAfter(one, R.id.tv_countdown, phone));
        tap(one, R.id.tv_next);
        Activity two = Host.next(one, 10000);
        type(two, R.id.et_phone, newPhone);
        // The second step needs its own code, this time for the new phone.
        type(two, R.id.et_code, smsAfter(two, R.id.tv_countdown, newPhone));
        tap(two, R.id.tv_next);
        assertToast("手机号修改成功");

        Activity login = openLogin(main);
        passwordLogin(login, newPhone, "abc12345");
        assertTrue("new phone refused", Host.waitFor(login::isFinishing, 10000));
        // Reopening the security screen after logging in with the new phone checks that the stored
        // phone changed too.
        assertEquals(Utils.secretPhone(newPhone), text(setup(main, R.id.ll_security), R.id.tv_phone));
    }

    @Test
    public void listLoggedInDevices() {
        MainActivity main = Host.startLoggedIn();
        Activity security = setup(main, R.id.ll_security);
        tap(security, R.id.ll_device);
        Activity devices = Host.next(security, 5000);
        // The device list fills after the screen opens, so the test waits for non-empty text
        // before checking the exact line.
        assertTrue(Host.waitFor(() -> text(devices, R.id.tv_device).length() > 0, 10000));
        assertEquals("robolectric-robolectric android15", text(devices, R.id.tv_device));
        assertTrue(text(devices, R.id.tv_time).startsWith("最近登录: "));
    }
}
