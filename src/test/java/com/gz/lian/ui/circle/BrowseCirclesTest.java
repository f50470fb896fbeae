/*
 * Robolectric UI tests for browsing circles. Each test starts the app logged in through Host,
 * walks from the main screen or the my-circles screen to the screen under test, and then polls for
 * text or list state rather than asserting at once, because screens fill in after their data
 * loads. Pinning is checked by reading row names from the RecyclerView before and after a
 * long-press popup action. Search is checked through the results screen, its "more" list and the
 * empty-keyword case.
 */
package com.gz.lian.ui.circle;

import static com.gz.lian.ui.circle.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gz.lian.Host;
import com.gz.lian.R;
import com.gz.lian.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** C1-C3: browsing my circles and discover, pinning a circle, searching circles. */
@RunWith(RobolectricTestRunner.class)
public class BrowseCirclesTest {

    /**
     * JUnit runs this after every test, including failed ones, so the shared settle step always
     * runs before the next test starts.
     */
    @After
    public void settle() {
        Steps.settle();
    }

    @Test
    public void myCirclesAndDiscover() {
        MainActivity main = Host.startLoggedIn();
        drain(main);
        click(main, R.id.tv_more);
        CircleActivity circles = next(main);
        seek(circles, "链网交流圈");
        click(circles, R.id.rb_discover);
        // The matched text sits inside a row, so the loop climbs parents until it reaches the
        // RecyclerView that holds it; with no RecyclerView above it, the climb ends in an
        // exception rather than looping forever.
        View hot = see(circles, "成员 ");
        while (!(hot instanceof RecyclerView)) {
            hot = (View) hot.getParent();
        }
        ((RecyclerView) hot).scrollToPosition(2);
        see(circles, "今天收了一个三位数字域名");
        see(circles, "阅读");
    }

    @Test
    public void pinAndUnpinCircle() {
        MyCircleActivity my = myCircles(Host.startLoggedIn());
        // The result is not asserted; if the wait times out, the name is simply read as "" and the
        // pin check below fails instead.
        Host.waitFor(() -> !name(my, 1).isEmpty(), 10000);
        String second = name(my, 1);
        // Pinning row 1 should move that circle to row 0, which is checked by the name saved just
        // before.
        pin(my, 1, "置顶圈子");
        assertTrue(Host.waitFor(() -> name(my, 0).equals(second), 10000));
        pin(my, 0, "取消置顶圈子");
        assertTrue(Host.waitFor(() -> !name(my, 0).equals(second), 10000));
    }

    /**
     * Long-presses the row, checks that the popup offers the expected action text, then taps it;
     * the row must already be laid out, or findViewByPosition returns null and the long press
     * throws.
     */
    private static void pin(MyCircleActivity my, int position, String action) {
        RecyclerView rv = my.findViewById(R.id.recyclerView);
        rv.getLayoutManager().findViewByPosition(position).performLongClick();
        // The long press opens a PopupWindow, not a dialog, so it is read from the application
        // shadow's latest popup.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView msg = popup.getContentView().findViewById(R.id.tv_msg);
        assertEquals(action, msg.getText().toString());
        msg.performClick();
        idle();
    }

    /**
     * Returns "" for a row that is not laid out yet, so the waitFor conditions can poll without
     * throwing.
     */
    private static String name(MyCircleActivity my, int position) {
        RecyclerView rv = my.findViewById(R.id.recyclerView);
        View row = rv.getLayoutManager().findViewByPosition(position);
        return row == null ? "" : ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
    }
    @Test
    public void searchCirclesWithMoreLists() {
        MyCircleActivity my = myCircles(Host.startLoggedIn());
        click(my, R.id.tv_search);
        SearchCircleActivity s = next(my);
        search(s, "圈");
        see(s, "链网交流圈");
        see(s, "兴趣圈");
        click(s, R.id.tv_more_related);
        SearchCircleMoreActivity more = next(s);
        ListView list = more.findViewById(R.id.listView);
        // More than 5 means the more list has loaded at least 6 entries.
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() > 5, 10000));
        tap(more, "兴趣圈1");
        assertTrue(next(more) instanceof CircleDetailActivity);
    }

    @Test
    public void blankKeywordSearchesNothing() {
        MyCircleActivity my = myCircles(Host.startLoggedIn());
        click(my, R.id.tv_search);
        SearchCircleActivity s = next(my);
        search(s, "   ");
        // The condition is never true, so this is a plain 500 ms pause that lets any search the
        // app starts finish before the checks below.
        Host.waitFor(() -> false, 500);
        // A blank keyword must show neither the empty-state view nor any result.
        assertTrue(s.findViewById(R.id.ll_none).getVisibility() != View.VISIBLE);
        assertFalse(shows(s, "链网交流圈"));
    }
}
