/*
 * Covers the wabao tab and the screens reached from it. `wabao` selects the tab and waits for the
 * diamond label, `open` taps an icon there and returns the started screen, and `page`, `row` and
 * `text` read list rows once loaded. `pullUp`, `pullDown` and `drag` feed synthetic touch
 * sequences to a refresh layout to trigger paging and refresh. `screen` builds the next started
 * activity, skipping permission intents. `linksAndAlerts` checks the link and alert handling of
 * pages with the native bridge. The other test classes in this package reuse these helpers.
 */
package com.gz.lian.ui.wabao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gz.lian.Host;
import com.gz.lian.R;
import com.gz.lian.db.impl.UserImpl;
import com.gz.lian.ui.MainActivity;
import com.gz.lian.ui.widget.CollectDiamondView;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListView;

import com.gz.lian.ui.BlockChainWebActivity;
import com.gz.lian.webkit.TaskCenterBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** The wabao tab: rules, diamonds, rankings, records, notices, task center, message badge. */
@RunWith(RobolectricTestRunner.class)
public class WabaoTest {
    /** Lets replies still in flight land before the next test's fresh app state. */
    @org.junit.After
    public void settle() {
        // The condition never holds, so this is a fixed 1.5-second pause.
        Host.waitFor(() -> false, 1500);
    }

    /** Logs in, opens the wabao tab and returns its page once the assets have loaded. */
    public static View wabao(MainActivity main) {
        ((RadioGroup) main.findViewById(R.id.rg_tab)).check(R.id.rb_wabao);
        // The wabao tab's fragment is at index 2 of the fragment list.
        View page = main.getSupportFragmentManager().getFragments().get(2).getView();
        // The label starts with the three characters "链钻：", so a length above 3 means the amount
        // has arrived; the first load gets 10 seconds.
        assertTrue(Host.waitFor(() -> ((TextView) page.findViewById(R.id.tv_diamond)).getText().length() > 3, 10000));
        return page;
    }

    @Test
    public void playRulesDialog() {
        View page = wabao(Host.startLoggedIn());
        // A fixed one-second pause before tapping the rules entry.
        Host.waitFor(() -> false, 1000);
        page.findViewById(R.id.tv_game).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The failure message lists the dialog's texts, so a mismatch shows what was on screen.
        assertTrue(Host.texts(d.getWindow().getDecorView()), Host.texts(d.getWindow().getDecorView()).contains("点击链钻即可收取"));
        d.findViewById(R.id.tv_know).performClick();
        // The acknowledge button dismisses the dialog.
        assertTrue(!d.isShowing());
    }

    @Test
    public void collectOneByTapAllByDoubleTap() {
        MainActivity main = Host.startLoggedIn();
        View page = wabao(main);
        CollectDiamondView v = page.findViewById(R.id.collectDimaondView);
        // At least two diamonds are needed: one to tap and at least one left for the double tap.
        assertTrue(Host.waitFor(() -> v.getDiamondSize() > 1, 10000));
        double before = UserImpl.getUser(1).diamonds;
        int n = v.getDiamondSize();
        View first = null;
        // Only diamond views carry a Diamond tag; the loop keeps the last tagged child.
        for (int i = 0; i < v.getChildCount(); i++) {
            if (v.getChildAt(i).getTag() != null) {
                first = v.getChildAt(i);
            }
        }
        double one = ((com.gz.lian.mode.Diamond) first.getTag()).getDiamond();
        first.performClick();
        assertTrue(Host.waitFor(() -> v.getDiamondSize() == n - 1, 5000));
        assertTrue(Host.waitFor(() -> UserImpl.getUser(1).diamonds > before, 5000));
        // The balance rises by exactly that diamond's value, within 1e-6.
        assertEquals(before + one, UserImpl.getUser(1).diamonds, 1e-6);
        double mid = UserImpl.getUser(1).diamonds;
        double rest = 0;
        // The remaining values are summed before the double tap so the later total can be checked.
        for (com.gz.lian.mode.Diamond d : v.getDiamonds()) {
            rest += d.getDiamond();
        }
        for (int i = 0; i < 2; i++) {
            // Two down/up pairs at the same point form a double tap.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        // The double tap removes all remaining diamonds at once, before any reply.
        assertEquals(0, v.getDiamondSize());
        assertTrue(Host.waitFor(() -> UserImpl.getUser(1).diamonds > mid, 5000));
        assertEquals(mid + rest, UserImpl.getUser(1).diamonds, 1e-6);
        // The tab label shows the new balance with up to five decimals.
        assertEquals("链钻：" + com.gz.lian.utils.Utils.decimalFormat(mid + rest, "0.#####"),
                ((TextView) page.findViewById(R.id.tv_diamond)).getText().toString());
    }

    /** The list of the page at index i of a tabbed screen, once it has rows. */
    static ListView page(FragmentActivity a, int i) {
        assertTrue(Host.waitFor(() -> a.getSupportFragmentManager().getFragments().size() > i, 5000));
        ListView l = a.getSupportFragmentManager().getFragments().get(i).getView().findViewById(R.id.listView);
        // The row count must exceed the header count so that a data row exists.
        assertTrue(Host.waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() > l.getHeaderViewsCount(), 5000));
        return l;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static View row(ListView l, int pos) {
        return l.getAdapter().getView(pos, null, l);
    }

    /** Scrolls the list to its end and pulls up past the bottom edge, as a person loads more. */
    static void pullUp(ViewGroup layout, ListView list) {
        // Selecting the last row puts the list at its end, so the drag reads as a pull past the
        // bottom.
        list.setSelection(list.getCount() - 1);
        Host.waitFor(() -> false, 200);
        // With a height of 800 the points are 790, 760, 730, 390 and 390, an upward drag of 400
        // pixels.
        float y = layout.getHeight() - 10;
        drag(layout, new float[] {y, y - 30, y - 60, y - 400, y - 400});
    }

    /** Scrolls the list to its top and pulls down, as a person refreshes. */
    static void pullDown(ViewGroup layout, ListView list) {
        list.setSelection(0);
        Host.waitFor(() -> false, 200);
        // A downward drag from near the top, from 10 to 410, after selecting row 0.
        drag(layout, new float[] {10, 40, 70, 410, 410});
    }

    static void drag(ViewGroup layout, float[] ys) {
        // The five actions are down, three moves and up, so `ys` may hold at most five points;
        // each event comes 20 ms after the one before, at the horizontal centre.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
            MotionEvent.ACTION_UP};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], layout.getWidth() / 2f, ys[i], 0));
        }
    }

    /** The screen the activity started last, skipping permission requests (intents with no component). */
    @SuppressWarnings("unchecked")
    public static Activity screen(Activity from) throws Exception {
        android.content.Intent[] i = new android.content.Intent[1];
        // The one-element array lets the lambda store the intent; each poll takes the next started
        // intent, so intents without a component are passed over.
        assertTrue(Host.waitFor(() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null && i[0].getComponent() != null, 5000));
        Class<Activity> type = (Class<Activity>) Class.forName(i[0].getComponent().getClassName());
        // Robolectric does not launch started activities, so the screen is built and set up from
        // the intent with the class named in it.
        return org.robolectric.Robolectric.buildActivity(type, i[0]).setup().get();
    }

    /** Taps a view of the wabao tab and returns the screen it opens. */
    static <T extends Activity> T open(int id) {
        MainActivity main = Host.startLoggedIn();
        wabao(main).findViewById(id).performClick();
        return Host.next(main, 5000);
    }

    @Test
    public void diamondAndPowerRankings() {
        FragmentActivity ranks = open(R.id.iv_rank);
        for (int tab = 0; tab < 2; tab++) {
            ListView l = page(ranks, tab);
            // Each ranking shows at most 10 rows, the first ranked "1", and the first two counts
            // are in non-increasing order.
            assertTrue(l.getCount() <= 10);
            assertEquals("1", text(row(l, 0), R.id.tv_rank));
            double top = Double.parseDouble(text(row(l, 0), R.id.tv_rank_count));
            double next = Double.parseDouble(text(row(l, 1), R.id.tv_rank_count));
            assertTrue(top >= next);
        }
    }

    @Test
    public void diamondPowerAwardRecordsAndVirtualPrize() {
        MainActivity main = Host.startLoggedIn();
        View tab = wabao(main);
        tab.findViewById(R.id.tv_diamond).performClick();
        Activity diamonds = Host.next(main, 5000);
        ListView dl = diamonds.findViewById(R.id.listView);
        assertTrue(Host.waitFor(() -> dl.getAdapter().getCount() > 0, 5000));
        // A record amount is a number with an optional sign.
        assertTrue(text(row(dl, 0), R.id.tv_record_diamond).matches("[+-]?[0-9.]+"));
        assertTrue(text(row(dl, 0), R.id.tv_record_name).length() > 0);
        tab.findViewById(R.id.tv_power).performClick();
        Activity power = Host.next(main, 5000);
        // The power total must match the stored user power written with `String.valueOf`.
        assertEquals(String.valueOf(UserImpl.getUser(1).power), text(power.getWindow().getDecorView(), R.id.tv_power_total));
        ListView pl = power.findViewById(R.id.listView);
        // More rows than the header plus one are needed so that position 1 is a data row.
        assertTrue(Host.waitFor(() -> pl.getAdapter().getCount() > pl.getHeaderViewsCount() + 1, 5000));
        assertTrue(text(row(pl, 1), R.id.tv_power_type).contains("元力+"));
        tab.findViewById(R.id.iv_menu).performClick();
        // The menu opens as a popup, and its award-records entry opens the awards screen.
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_huojiang).performClick();
        FragmentActivity awards = Host.next(main, 5000);
        ListView al = page(awards, 0);
        int found = -1;
        for (int i = 0; i < al.getCount(); i++) {
            // Keeps the index of the last row with this name.
            found = text(row(al, i), R.id.tv_name).equals("链钻×10") ? i : found;
        }
        assertEquals("  |  宝箱", text(row(al, found), R.id.tv_type));
        // The amount comes from two labels, read together.
        assertEquals("获得：10", text(row(al, found), R.id.tv_amount_text) + text(row(al, found), R.id.tv_price));
        al.performItemClick(row(al, found), found, found);
        Activity prize = Host.next(awards, 5000);
        // The prize value is shown as a decimal, so 10 reads "10.0".
        assertEquals("10.0", text(prize.getWindow().getDecorView(), R.id.tv_value));
        assertEquals(R.drawable.wabao_left_lianzuan, shadowOf(((android.widget.ImageView) prize.findViewById(R.id.iv_logo))
                .getDrawable()).getCreatedFromResId());
    }

    @Test
    public void treasureNoticesBothTabsWithPaging() {
        FragmentActivity notices = open(R.id.iv_notice);
        ListView won = page(notices, 0);
        // The first page holds 20 notices.
        assertEquals(20, won.getCount());
        pullUp((ViewGroup) won.getParent(), won);
        assertTrue(Host.waitFor(() -> won.getAdapter().getCount() > 20, 5000));
        // Row 20 is the first row of the second page.
        assertTrue(text(row(won, 20), R.id.tv_content).startsWith("恭喜"));
        pullDown((ViewGroup) won.getParent(), won);
        // Pulling down to refresh drops back to the single first page of 20.
        assertTrue(Host.waitFor(() -> won.getAdapter().getCount() == 20, 5000));
        ListView events = page(notices, 1);
        assertEquals(2, events.getCount());
        assertEquals("周末双倍元力活动进行中", text(row(events, 1), R.id.tv_content));
    }

    @Test
    public void taskCenterPageAndInviteCode() throws Exception {
        Activity task = open(R.id.iv_task);
        WebView web = task.findViewById(R.id.webview);
        // The task-center URL carries zero counts for `read_num` and `search_num`.
        assertEquals("https://www.app-host.example/task/center?read_num=0&search_num=0", shadowOf(web).getLastLoadedUrl());
        // The login token is set as a cookie for the page URL before it loads.
        assertTrue(android.webkit.CookieManager.getInstance().getCookie(shadowOf(web).getLastLoadedUrl()).contains("LOGINTOKEN="));
        linksAndAlerts(task, web);
        // The page calls the app through the "native" object.
        ((TaskCenterBridge) shadowOf(web).getJavascriptInterface("native")).openNativeUI("invite_code_page");
        // Opening the invite page may first send permission intents, which `screen` skips.
        Activity invite = screen(task);
        assertTrue(Host.waitFor(() -> "LW01".equals(text(invite.getWindow().getDecorView(), R.id.tv_code)), 5000));
        // The invite total label must include 5.
        assertTrue(text(invite.getWindow().getDecorView(), R.id.tv_total).contains("5"));
        invite.findViewById(R.id.tv_copy).performClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        android.content.ClipboardManager cm = (android.content.ClipboardManager) invite.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // Copying puts the invite code on the clipboard.
        assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().contains("LW01"));
    }

    @Test
    public void chainProofPageFromDiamondRecord() {
        MainActivity main = Host.startLoggedIn();
        wabao(main).findViewById(R.id.tv_diamond).performClick();
        Activity diamonds = Host.next(main, 5000);
        ListView dl = diamonds.findViewById(R.id.listView);
        assertTrue(Host.waitFor(() -> dl.getAdapter().getCount() > 0, 5000));
        // Tapping a diamond record opens its proof page, whose URL contains "/block/dlog/".
        dl.performItemClick(row(dl, 0), 0, 0);
        BlockChainWebActivity proof = Host.next(diamonds, 5000);
        assertTrue(shadowOf((WebView) proof.findViewById(R.id.webview)).getLastLoadedUrl().contains("/block/dlog/"));
        linksAndAlerts(proof, proof.findViewById(R.id.webview));
    }

    /**
     * A page with the native bridge opens links on its own host in place and hands links to other
     * sites to the browser; its alerts are answered, so the page script goes on.
     */
    static void linksAndAlerts(Activity a, WebView web) {
        String page = shadowOf(web).getLastLoadedUrl();
        // A link to the same page with a fragment is loaded in place.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + "#more");
        assertEquals(page + "#more", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/");
        // A link to another host leaves the last loaded URL unchanged and starts an ACTION_VIEW
        // intent instead.
        assertEquals(page + "#more", shadowOf(web).getLastLoadedUrl());
        Intent out = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://elsewhere.example/", out.getDataString());
        boolean[] answered = {false};
        // The JsResult's receiver sets the flag when the alert is answered; the alert is answered
        // only if the flag is set.
        shadowOf(web).getWebChromeClient().onJsAlert(web, page, "完成", new JsResult(r -> answered[0] = true));
        assertTrue(answered[0]);
    }

    @Test
    public void messageCenterUnreadBadge() {
        MainActivity main = Host.startLoggedIn();
        View tab = wabao(main);
        // Adds a notice on the server side, which only reaches the app with a later request.
        server.Server.notice(1, 101, "系统消息", "<p>徽标测试</p>", null);
        // Any request brings the notice: here the diamond records the user opens and leaves.
        tab.findViewById(R.id.tv_diamond).performClick();
        // The diamond records screen is opened and closed at once only to make a request.
        Host.next(main, 5000).finish();
        assertTrue(Host.waitFor(() -> tab.findViewById(R.id.iv_news_dot).getVisibility() == View.VISIBLE, 10000));
        tab.findViewById(R.id.iv_menu).performClick();
        View menu = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        // The menu count must equal the unread count stored in the local database.
        long unread = com.gz.lian.db.impl.NoticeImpl.getUnReadCount(1);
        assertTrue(unread > 0);
        assertEquals(String.valueOf(unread), text(menu, R.id.tv_msg_count));
        menu.findViewById(R.id.ll_message).performClick();
        Activity center = Host.next(main, 5000);
        assertEquals("com.gz.lian.ui.user.MessageCenterActivity", center.getClass().getName());
    }
}
