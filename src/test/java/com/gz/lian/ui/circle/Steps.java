package com.gz.lian.ui.circle;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.gz.lian.Host;
import com.gz.lian.R;
import com.gz.lian.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** Taps through the circle screens as a person does: by the texts they show. */
final class Steps {
    private Steps() {
    }

    private static final Map<Activity, Object[]> parents = new HashMap<>();

    /** Builds the screen `from` started last, remembering who started it for back(). */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) {
        ShadowActivity.IntentForResult[] f = new ShadowActivity.IntentForResult[1];
        Host.waitFor(() -> (f[0] = shadowOf(from).getNextStartedActivityForResult()) != null, 10000);
        assertNotNull("no screen started from " + from.getLocalClassName(), f[0]);
        try {
            Class<T> type = (Class<T>) Class.forName(f[0].intent.getComponent().getClassName());
            T a = Robolectric.buildActivity(type, f[0].intent).setup().get();
            parents.put(a, new Object[]{from, f[0].intent});
            return a;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for the screen to close and hands its result to the screen that started it. */
    static Activity back(Activity child) {
        Host.waitFor(child::isFinishing, 10000);
        Object[] p = parents.get(child);
        shadowOf((Activity) p[0]).receiveResult((Intent) p[1], shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
        return (Activity) p[0];
    }

    /** Drops the requests still in flight, so their answers do not reach the next test's fresh app. */
    static void settle() {
        com.gz.volley.RequestManager.getRequestQueue().cancelAll(request -> true);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first shown TextView under root whose text contains text, or null. */
    static View find(View root, String text) {
        View exact = find(root, text, true);
        return exact != null ? exact : find(root, text, false);
    }

    private static View find(View root, String text, boolean exact) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        String t = root instanceof TextView && !(root instanceof EditText) ? ((TextView) root).getText().toString() : null;
        if (t != null && (exact ? t.equals(text) : t.contains(text))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text, exact);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : d.getWindow().getDecorView();
    }

    /** Waits until the text shows under the root; fails when it does not. */
    static View seeIn(java.util.function.Supplier<View> root, String text) {
        View[] v = new View[1];
        Host.waitFor(() -> root.get() != null && (v[0] = find(root.get(), text)) != null, 10000);
        assertNotNull("not shown: " + text, v[0]);
        return v[0];
    }

    static View see(Activity a, String text) {
        return seeIn(() -> root(a), text);
    }

    /** As see, scrolling the screen's lists row by row until the text shows. */
    static View seek(Activity a, String text) {
        Host.waitFor(() -> find(root(a), text) != null, 3000);
        for (int pos = 0; find(root(a), text) == null && pos < 60; pos++) {
            scroll(root(a), pos);
            Host.waitFor(() -> find(root(a), text) != null, 100);
        }
        return see(a, text);
    }

    private static void scroll(View v, int pos) {
        if (v instanceof android.support.v7.widget.RecyclerView) {
            ((android.support.v7.widget.RecyclerView) v).scrollToPosition(pos);
        } else if (v instanceof android.widget.ListView) {
            ((android.widget.ListView) v).setSelection(pos);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                scroll(((ViewGroup) v).getChildAt(i), pos);
            }
        }
    }

    static boolean shows(Activity a, String text) {
        return find(root(a), text) != null;
    }

    /** Taps the text: the nearest clickable view holding it, or its list row. */
    static void tap(View v) {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.hasOnClickListeners()) {
                c.performClick();
                break;
            }
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> p = (AdapterView<?>) c.getParent();
                int pos = p.getPositionForView(c);
                p.performItemClick(c, pos, p.getItemIdAtPosition(pos));
                break;
            }
        }
        idle();
    }

    static void tap(Activity a, String text) {
        tap(see(a, text));
    }

    static void tapDialog(String text) {
        tap(seeIn(Steps::dialog, text));
    }

    static void click(Activity a, int id) {
        Host.waitFor(() -> a.findViewById(id) != null, 5000);
        Host.click(a, id);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
        idle();
    }

    /** Types a keyword and sends it with the keyboard's search key. */
    static void search(Activity a, String text) {
        EditText et = a.findViewById(R.id.et_search);
        et.setText(text);
        et.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /** Forgets the screens `from` started so far (the login screen after Host.startLoggedIn). */
    static void drain(Activity from) {
        while (shadowOf(from).getNextStartedActivityForResult() != null) {
            shadowOf(from).getNextStartedActivity();
        }
    }

    /** Mine tab → 我的链圈. */
    static MyCircleActivity myCircles(MainActivity main) {
        drain(main);
        click(main, R.id.rb_mine);
        click(main, R.id.ll_my_circle);
        return next(main);
    }

    /** My circles → the circle's card → its detail screen. */
    static CircleDetailActivity openMine(MainActivity main, String name) {
        MyCircleActivity my = myCircles(main);
        tap(seek(my, name));
        return next(my);
    }

    /** Home tab's circle "更多" → circle search → the circle found by name → its detail screen. */
    static CircleDetailActivity openFound(MainActivity main, String name) {
        drain(main);
        click(main, R.id.tv_more);
        CircleActivity circles = next(main);
        click(circles, R.id.tv_search);
        SearchCircleActivity s = next(circles);
        search(s, name);
        tap(s, name);
        return next(s);
    }

    /** Types the six-digit pay password into the pay password dialog. */
    static void payPass(String pass) {
        seeIn(Steps::dialog, "");
        for (int i = 0; i < 6; i++) {
            int id = new int[]{R.id.et_psw1, R.id.et_psw2, R.id.et_psw3, R.id.et_psw4, R.id.et_psw5, R.id.et_psw6}[i];
            ((EditText) dialog().findViewById(id)).setText(pass.substring(i, i + 1));
        }
        idle();
    }

    /** The texts an alert dialog shows. */
    static String texts(android.app.Dialog d) {
        return d == null ? "" : Host.texts(d.getWindow().getDecorView());
    }
}
