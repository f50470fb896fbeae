package com.gz.lian.ui.user;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.gz.lian.Host;
import com.gz.lian.R;
import com.gz.lian.ui.MainActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Random;

/** Steps the account tests share: the shown fragment's views, typing, tapping, a fresh account. */
final class UserSteps {
    private UserSteps() {
    }

    /**
     * Grants storage access as the user would at the first prompt, so MainActivity asks nothing
     * (its permission request would otherwise be the next started screen) and photos can be picked.
     */
    static void grantStorage() {
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** A phone number no other test uses. */
    static String freshPhone() {
        return "139" + (10000000 + new Random().nextInt(89999999));
    }

    /** The view with this id on the screen's front fragment (fragment screens), else on the activity. */
    static View v(Activity a, int id) {
        if (a instanceof FragmentActivity) {
            List<Fragment> fs = ((FragmentActivity) a).getSupportFragmentManager().getFragments();
            for (int i = fs.size() - 1; i >= 0; i--) {
                if (fs.get(i).isVisible() && fs.get(i).getView().findViewById(id) != null) {
                    return fs.get(i).getView().findViewById(id);
                }
            }
        }
        return a.findViewById(id);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) v(a, id)).setText(text);
        Host.waitFor(() -> true, 0);
    }

    static void tap(Activity a, int id) {
        v(a, id).performClick();
        Host.waitFor(() -> true, 0);
    }

    /** Types into a row of one-character boxes (pay password, captcha, invite code), one box at a time. */
    static void boxes(View root, String text, int... ids) {
        for (int i = 0; i < ids.length; i++) {
            ((TextView) root.findViewById(ids[i])).setText(text.substring(i, i + 1));
        }
        Host.waitFor(() -> true, 0);
    }

    static final int[] PAY_BOXES = {R.id.et_psw1, R.id.et_psw2, R.id.et_psw3, R.id.et_psw4, R.id.et_psw5, R.id.et_psw6};

    static boolean toastSays(String text) {
        return Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    static void assertToast(String text) {
        assertTrue("toast " + text + " but was " + ShadowToast.getTextOfLatestToast(), toastSays(text));
    }

    /** The content of the dialog last shown, once one holding this view id shows. */
    static View dialog(int id) {
        assertTrue("no dialog", Host.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.getWindow().getDecorView().findViewById(id) != null;
        }, 10000));
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Waits for the SMS code the stand-in sends to the phone after the tap on the send button. */
    static String smsAfter(Activity a, int sendId, String phone) {
        String before = server.Server.smsCode(phone);
        tap(a, sendId);
        assertTrue("no SMS code", Host.waitFor(() -> server.Server.smsCode(phone) != null
                && !server.Server.smsCode(phone).equals(before), 10000));
        return server.Server.smsCode(phone);
    }

    /** Mine tab, then the entry with this id (the pager lays the tab out over a few frames). */
    static void mine(MainActivity main, int id) {
        Host.click(main, R.id.rb_mine);
        assertTrue(Host.waitFor(() -> main.findViewById(id) != null && main.findViewById(id).isShown(), 5000));
        Host.click(main, id);
    }

    /** Mine tab → the account header: the login screen when logged out. */
    static Activity openLogin(MainActivity main) {
        mine(main, R.id.ll_mine_info);
        Activity login = Host.next(main, 5000);
        assertNotNull(login);
        return login;
    }

    /** Registers a fresh phone with this password from the login screen, skips the invite code; logged in after. */
    static Activity register(Activity login, String phone, String psw) {
        tap(login, R.id.tv_register);
        Activity reg = Host.next(login, 5000);
        type(reg, R.id.et_phone, phone);
        type(reg, R.id.et_code, smsAfter(reg, R.id.tv_get_code, phone));
        tap(reg, R.id.btn_next);
        assertTrue(Host.waitFor(() -> v(reg, R.id.et_psw) != null, 10000));
        type(reg, R.id.et_psw, psw);
        type(reg, R.id.et_psw1, psw);
        tap(reg, R.id.btn_confirm);
        assertTrue("register did not finish", Host.waitFor(reg::isFinishing, 10000));
        return Host.next(reg, 5000);
    }

    /** Starts the app and registers a fresh account with password abc12345 (logged in after). */
    static MainActivity freshAccount(String phone) {
        MainActivity main = Host.startApp();
        Activity invite = register(openLogin(main), phone, "abc12345");
        tap(invite, R.id.tv_skip);
        return main;
    }

    /** Mine → 设置 → the entry with this id: returns the screen it opens. */
    static Activity setup(MainActivity main, int id) {
        mine(main, R.id.ll_setup);
        Activity setup = Host.next(main, 5000);
        tap(setup, id);
        Activity next = Host.next(setup, 5000);
        assertNotNull(next);
        return next;
    }

    /** Types the login phone and password and taps 登录. */
    static void passwordLogin(Activity login, String phone, String psw) {
        type(login, R.id.et_account, phone);
        type(login, R.id.et_password, psw);
        tap(login, R.id.btn_login);
    }

    /** Types a six-digit pay password into the six boxes of the screen's front fragment. */
    static void payBoxes(Activity a, String psw) {
        for (int i = 0; i < 6; i++) {
            type(a, PAY_BOXES[i], psw.substring(i, i + 1));
        }
    }

    /** Answers the picker the screen started for a result with this file. */
    static void pick(Activity a, java.io.File file) {
        org.robolectric.shadows.ShadowActivity.IntentForResult asked =
                org.robolectric.Shadows.shadowOf(a).getNextStartedActivityForResult();
        assertNotNull("no picker started", asked);
        org.robolectric.Shadows.shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(file)));
        Host.waitFor(() -> true, 0);
    }

    /** A small PNG photo in the app's cache folder. */
    static java.io.File photo(Activity a, String name) throws Exception {
        java.io.File f = new java.io.File(a.getCacheDir(), name);
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(200, 120, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Mine → account header → 实名认证: sends name, ID number and both ID photos; returns the screen. */
    static Activity realName(MainActivity main) throws Exception {
        mine(main, R.id.ll_mine_info);
        Activity center = Host.next(main, 5000);
        tap(center, R.id.ll_real_name);
        Activity real = Host.next(center, 5000);
        type(real, R.id.et_name, "张三");
        type(real, R.id.et_no, "11010119900101123X");
        tap(real, R.id.fl_front);
        pick(real, photo(real, "front.png"));
        tap(real, R.id.fl_rear);
        pick(real, photo(real, "rear.png"));
        // The OSS SDK refuses an https endpoint whose host android.net.InetAddresses calls numeric,
        // and under Robolectric every host name resolves as numeric there; below SDK 29 the SDK asks
        // java.net instead, which answers as a device does.
        int sdk = android.os.Build.VERSION.SDK_INT;
        org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 28);
        try {
            tap(real, R.id.tv_post);
            assertToast("提交成功");
        } finally {
            org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", sdk);
        }
        return real;
    }

    /** 支付设置 → 设置支付密码, verified by the SMS code: the screen that takes the password. */
    static Activity verifiedPaySet(Activity paySetup, String phone) {
        tap(paySetup, R.id.ll_set_paypass);
        Activity set = Host.next(paySetup, 5000);
        tap(set, R.id.tv_vertify);
        View sms = dialog(R.id.et_code);
        assertTrue(Host.waitFor(() -> server.Server.smsCode(phone) != null, 5000));
        ((TextView) sms.findViewById(R.id.et_code)).setText(server.Server.smsCode(phone));
        sms.findViewById(R.id.tv_ok).performClick();
        assertTrue(Host.waitFor(() -> v(set, R.id.et_psw1) != null, 10000));
        return set;
    }

    /** Mine → 设置 → 支付设置 → 设置支付密码: SMS code, the password twice. Needs real name passed. */
    static Activity setPayPass(MainActivity main, String phone, String psw) {
        Activity paySetup = setup(main, R.id.ll_pay_setup);
        Activity set = verifiedPaySet(paySetup, phone);
        payBoxes(set, psw);
        payBoxes(set, psw);
        tap(set, R.id.tv_finish);
        assertToast("支付密码修改完成");
        assertTrue(Host.waitFor(set::isFinishing, 5000));
        return paySetup;
    }

    /** Mine → 设置 → 退出登录 → 确定: returns the login screen the app opens. */
    static Activity logout(MainActivity main) {
        Host.settle(10000);
        mine(main, R.id.ll_setup);
        Activity setup = Host.next(main, 5000);
        Host.settle(10000); // the update offer, if any, shows before the logout confirmation
        tap(setup, R.id.tv_logout);
        dialog(R.id.tv_ok).findViewById(R.id.tv_ok).performClick();
        Activity login = Host.next(setup, 5000);
        assertNotNull(login);
        return login;
    }
}
