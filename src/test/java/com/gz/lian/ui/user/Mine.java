package com.gz.lian.ui.user;

import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.gz.lian.Host;
import com.gz.lian.R;
import com.gz.lian.ui.MainActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Test steps shared by the user-center tests: the Mine tab, the next screen, lists and toasts. */
final class Mine {
    private Mine() {
    }

    /** Logs the demo account in, shows the Mine tab and taps the given entry; returns the screen it opens. */
    static <T extends Activity> T open(int id) {
        return tap(tab(), id);
    }

    static MainActivity tab() {
        MainActivity main = Host.startLoggedIn();
        // Lets the requests that follow a login answer within this test, not in the next one's fresh app.
        Host.waitFor(() -> false, 1000);
        Host.click(main, R.id.rb_mine);
        return main;
    }

    /** Taps a view and returns the screen it started. */
    static <T extends Activity> T tap(Activity a, int id) {
        drain(a);
        Host.click(a, id);
        T next = Host.next(a, 5000);
        assertNotNull("no screen after tapping " + a.getResources().getResourceEntryName(id), next);
        return next;
    }

    /** Waits until the list shows at least n rows (adapter count, headers and footers included). */
    static ListAdapter rows(ListView list, int n) {
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= n, 8000);
        return list.getAdapter();
    }

    /** The view the adapter makes for a row (its own listeners bound), as the list would show it. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the nearest clickable view around the first text equal to the given one; false when none shows it. */
    static boolean clickText(View root, String text) {
        View v = find(root, text);
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) {
            return false;
        }
        v.performClick();
        Host.waitFor(() -> true, 0);
        return true;
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Hands the finished screen's result back to the screen that started it, as Android does. */
    static void back(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        Host.waitFor(() -> true, 0);
    }

    /** Taps the latest dialog's confirm button (tv_ok). */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        Host.waitFor(() -> true, 0);
    }

    /** The texts of every row the list's adapter holds, shown or not. */
    static String rowTexts(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(Host.texts(list.getAdapter().getView(i, null, list)));
        }
        return sb.toString();
    }

    /** Scrolls the list to its end and pulls the refresh layout up, as a finger does to load more. */
    static void pullUp(ViewGroup layout, ListView list) {
        list.setSelection(list.getCount() - 1);
        Host.waitFor(() -> false, 200);
        float y = layout.getHeight() - 10;
        float[] ys = {y, y - 30, y - 60, y - 400, y - 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
            MotionEvent.ACTION_UP};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], layout.getWidth() / 2f, ys[i], 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Whether the screen started the given activity (other intents, such as permission requests, are skipped). */
    static boolean started(Activity a, Class<?> type) {
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return true;
            }
        }
        return false;
    }

    /** Drops the intents the screen started so far (such as permission requests), so next() sees the new one. */
    static void drain(Activity a) {
        while (shadowOf(a).getNextStartedActivity() != null) {
            continue;
        }
    }

    /** Waits for a toast with the text. */
    static boolean toast(String text) {
        return Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 8000);
    }
}
