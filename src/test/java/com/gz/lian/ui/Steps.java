package com.gz.lian.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.gz.lian.Host;
import com.gz.lian.R;
import com.gz.lian.ui.user.login.LoginActivity;
import com.gz.router.Router;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Steps the home and market tests share: taps that open a screen, logins, dialogs. */
public final class Steps {
    private Steps() {
    }

    /** Forgets screens started earlier (the start queue is shared by all activities). */
    public static void drain(Activity a) {
        while (shadowOf(a).getNextStartedActivity() != null) {
            // drop
        }
    }

    /** Taps the view and builds the screen the tap opens. */
    public static <T extends Activity> T tap(Activity a, View v) {
        drain(a);
        v.performClick();
        return Host.next(a, 8000);
    }

    public static <T extends Activity> T tap(Activity a, int id) {
        return tap(a, a.findViewById(id));
    }

    /** The app opened again by a user who is logged in (screens that load at first bind). */
    public static MainActivity reopen(Activity a) {
        drain(a);
        return Host.startApp();
    }

    /** Logs a seeded account in through the login screen, as Host does for the demo account. */
    public static MainActivity login(String phone) {
        MainActivity main = Host.startApp();
        drain(main);
        Router.with(main).toLoginActivity(LoginActivity.TAB_HOME).start();
        Activity login = Host.next(main, 5000);
        ((EditText) login.findViewById(R.id.et_account)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(Host.DEMO_PASSWORD);
        Host.click(login, R.id.btn_login);
        assertTrue(Host.waitFor(login::isFinishing, 10000));
        return main;
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static String dialogText() {
        return Host.texts(dialog().getWindow().getDecorView());
    }

    public static String screen(Activity a) {
        return Host.texts(a.getWindow().getDecorView());
    }

    /** Waits for the screen to show the text. */
    public static boolean shows(Activity a, String text) {
        return Host.waitFor(() -> screen(a).contains(text), 8000);
    }

    /** Types the pay password 123456 into the open PayPassDialog. */
    public static void typePayPass() {
        Dialog d = dialog();
        int[] ids = {R.id.et_psw1, R.id.et_psw2, R.id.et_psw3, R.id.et_psw4, R.id.et_psw5, R.id.et_psw6};
        for (int i = 0; i < 6; i++) {
            ((EditText) d.findViewById(ids[i])).setText(String.valueOf(i + 1));
        }
    }

    /** A private field of a screen (popup menus the app keeps to itself). */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
