package com.gz.lian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.VolleyCookieManager;
import com.gz.lian.ui.MainActivity;
import com.gz.volley.RequestManager;
import com.gz.lian.ui.SplashActivity;
import com.gz.lian.ui.user.login.LoginActivity;
import com.gz.lian.wxapi.WXPayEntryActivity;
import com.gz.router.Router;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import java.util.function.BooleanSupplier;

/** Does the host's part for tests and the start command: the backend stand-in, the looper, the next screen. */
public final class Host {
    private Host() {
    }

    private static RequestQueue lastQueue;

    /**
     * Starts the stand-in once; at the start of each test (its app makes a new request queue) drops the
     * replies and session cookie of the test before and resets the stand-in's data to the seed. Frames
     * run only as the clock moves (16 ms a step in waitFor), as on a device: screens that re-layout on
     * every global layout would otherwise spin the looper.
     */
    public static void startServer() {
        ShadowChoreographer.setPaused(true);
        RequestQueue queue = RequestManager.getRequestQueue();
        if (queue == lastQueue) {
            return;
        }
        if (lastQueue != null) {
            lastQueue.cancelAll(request -> true);
        }
        lastQueue = queue;
        VolleyCookieManager.getInstance().setToken(null);
        VolleyCookieManager.getInstance().clearCookie();
        try {
            server.Server.start();
            server.Server.reset();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until the condition holds; false after the time limit. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Runs the looper until the app has no request out (counted by a filter that cancels none). */
    public static boolean settle(long millis) {
        return waitFor(() -> {
            final int[] out = {0};
            RequestManager.getRequestQueue().cancelAll(request -> ++out[0] < 0);
            return out[0] == 0;
        }, millis);
    }

    /** Builds the screen the given one started last, or null when it started none within the time. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, long millis) {
        final Intent[] started = new Intent[1];
        // A permission request has no component: it is not a screen of the app.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null
                && started[0].getComponent() != null, millis);
        if (started[0] == null || started[0].getComponent() == null) {
            return null;
        }
        try {
            Class<T> type = (Class<T>) Class.forName(started[0].getComponent().getClassName());
            return Robolectric.buildActivity(type, started[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the app as Android does (launcher activity) and returns the main screen once it is up. */
    public static MainActivity startApp() {
        startServer();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return next(splash, 15000);
    }

    /** The stand-in's demo account (stubs/server/seed.json). */
    public static final String DEMO_PHONE = "13800000000";
    public static final String DEMO_PASSWORD = "abc12345";

    /** Starts the app and logs the demo account in through the login screen, as a person would. */
    public static MainActivity startLoggedIn() {
        MainActivity main = startApp();
        Router.with(main).toLoginActivity(LoginActivity.TAB_HOME).start();
        Activity login = next(main, 5000);
        ((EditText) login.findViewById(R.id.et_account)).setText(DEMO_PHONE);
        ((EditText) login.findViewById(R.id.et_password)).setText(DEMO_PASSWORD);
        click(login, R.id.btn_login);
        if (!waitFor(login::isFinishing, 10000)) {
            throw new AssertionError("login did not finish");
        }
        return main;
    }

    /**
     * Plays WeChat's part only: hands its reply to the app's wxapi screen (WXEntryActivity or
     * WXPayEntryActivity) as WeChat's SDK channel delivers one, and returns that screen.
     */
    public static <T extends Activity> T wechatReplies(Class<T> screen, BaseResp reply) {
        Bundle b = new Bundle();
        reply.toBundle(b);
        b.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.gz.lian";
        args.targetClassName = screen.getName();
        args.bundle = b;
        args.launchMode = 0;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(screen, sent).setup().get();
    }

    /** WeChat's reply to a pay request: its errCode and the request's extData handed back. */
    public static void wechatPayReply(int code, String ext) {
        PayResp reply = new PayResp();
        reply.errCode = code;
        reply.extData = ext;
        wechatReplies(WXPayEntryActivity.class, reply);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** All texts shown under the view, one per line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
