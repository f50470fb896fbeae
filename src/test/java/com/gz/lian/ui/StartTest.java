package com.gz.lian.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gz.lian.Host;
import com.gz.lian.R;
import com.gz.lian.db.impl.BannerImpl;
import com.gz.lian.db.impl.CategoryImpl;
import com.gz.lian.db.impl.UserImpl;
import com.gz.lian.mode.User;
import com.gz.lian.ui.market.AuctionDetailActivity;
import com.gz.lian.ui.market.FixedPriceDetailActivity;
import com.gz.lian.ui.market.MarketDetailActivity;
import com.gz.lian.ui.user.login.LoginActivity;
import com.gz.lian.ui.widget.CarouselView;
import com.gz.lian.utils.LocalDataUtil;
import com.gz.lian.utils.Utils;
import com.gz.volley.RequestManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The start (S1) and the four tabs of the main screen: home (H2), market (H8, H9), wabao (W1), mine. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Replies still on the way would otherwise land in the next test, whose database no longer has their user. */
    @After
    public void dropPendingReplies() {
        // The filter accepts every request, so the whole queue is cancelled.
        RequestManager.getRequestQueue().cancelAll(request -> true);
    }

    /** S1: splash caches banners and categories, drops a stored user without a phone; tabs by tap and swipe; Back twice. */
    @Test
    public void splashCachesAndMainScreenSwitchesTabsAndExits() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A stored user without a phone, marked as logged in with a stale token; the start is
        // expected to drop both.
        User noPhone = new User();
        noPhone.id = 90001;
        noPhone.nickname = "无手机";
        noPhone.save();
        LocalDataUtil.saveData(app, "logined_uid", 90001L);
        LocalDataUtil.saveData(app, "logined_token", "stale");

        MainActivity main = Host.startApp();
        assertNotNull(main);
        assertEquals(0L, (long) LocalDataUtil.getData(app, "logined_uid", long.class));
        assertNull(LocalDataUtil.getData(app, "logined_token", String.class));
        assertEquals(3, BannerImpl.queryBanners(0).size());
        assertEquals(6, CategoryImpl.queryCategory().size());

        ViewPager pager = main.findViewById(R.id.viewPager);
        int[] tabs = {R.id.rb_homepage, R.id.rb_market, R.id.rb_wabao, R.id.rb_mine};
        // Taps the tabs from last to first so every tap changes the page, ending on the home tab.
        for (int i = 3; i >= 0; i--) {
            Host.click(main, tabs[i]);
            assertEquals(i, pager.getCurrentItem());
        }
        // The pager has no width until it is laid out, and the swipe positions depend on it.
        Host.waitFor(() -> pager.getWidth() > 0, 2000);
        // Swipes from 90% to 10% of the width, from the home tab to the market tab; the radio
        // group must follow the swipe too.
        drag(main, pager.getWidth() * 0.9f, 300, pager.getWidth() * 0.1f, 300, null);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.id.rb_market, ((RadioGroup) main.findViewById(R.id.rg_tab)).getCheckedRadioButtonId());

        main.onBackPressed();
        assertEquals("再点一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Waiting past one second both in real time and on the main looper makes the first Back
        // too old to count.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        main.onBackPressed();
        assertFalse("a second Back after more than a second only warns again", main.isFinishing());
        // This Back follows the previous one at once, so it exits.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** H2: banners, quote carousel, recommended and newest circles; pull to refresh; quote and sale tag open detail screens. */
    @Test
    public void homeShowsStandInDataAndOpensDetails() {
        MainActivity main = Host.startApp();
        View home = page(main, 0);
        ListView list = home.findViewById(R.id.listView);
        CarouselView quotes = home.findViewById(R.id.carouselView);
        // header + 3 recommended + today + 5 newest
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 10 && quotes.getCurrentView() != null
                && text(quotes.getCurrentView(), R.id.tv_actual_type).length() > 0, 10000));
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.rg_dot)).getChildCount());
        // The carousel asks for sort 0 (average price, high first): 品牌指数 (type 6) leads.
        assertEquals("品牌指数", text(quotes.getCurrentView(), R.id.tv_actual_type));
        assertEquals("5700", text(quotes.getCurrentView(), R.id.tv_actual_price));
        quotes.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(MarketDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the category of the quote shown, 6.
        assertEquals(6, detail.getIntExtra("category", 0));
        // A new adapter, as a reload of the quotes sets, replaces the switcher's two views.
        quotes.setAdapter(new CarouselView.SwitchAdapter() {
            public int getCount() {
                return 2;
            }

            public View getView() {
                return new TextView(main);
            }

            public void setData(View view, int position) {
            }
        });
        // Exactly two children after the swap, so the old views were removed rather than added to.
        assertEquals(2, quotes.getChildCount());

        assertTrue(texts(list, R.id.tv_name).get(0).length() > 0);
        List<String> newest = new ArrayList<>();
        View saleTag = null;
        // Rows are built fresh from the adapter rather than read from visible children, so rows
        // off screen are checked too.
        for (int pos = 1; pos < list.getAdapter().getCount(); pos++) {
            View row = list.getAdapter().getView(pos, null, list);
            View tag = row.findViewById(R.id.tv_sale);
            if (saleTag == null && tag != null && tag.getVisibility() == View.VISIBLE) {
                saleTag = tag;
            }
            // Only newest rows whose root is visible count, so hidden rows are skipped.
            if (row.findViewById(R.id.tv_newest) != null && row.findViewById(R.id.ll_root).getVisibility() == View.VISIBLE) {
                newest.add(text(row, R.id.tv_name));
            }
        }
        assertEquals(5, newest.size());
        // Position 4 is the today row: after the header and the three recommended rows.
        ListView today = list.getAdapter().getView(4, null, list).findViewById(R.id.listView);
        assertTrue("today's picks fill the today row on every bind", today.getAdapter().getCount() > 0);
        assertNotNull("a circle on sale shows its sale tag", saleTag);
        saleTag.performClick();
        String opened = shadowOf(main).getNextStartedActivity().getComponent().getClassName();
        // Depending on the sale, the tag opens either the fixed-price or the auction detail
        // screen.
        assertTrue(opened, opened.equals(FixedPriceDetailActivity.class.getName())
                || opened.equals(AuctionDetailActivity.class.getName()));

        // Pull to refresh fetches the banners again into the local cache.
        BannerImpl.deletaAll();
        // The list must be at its top before the pull, or the drag would scroll it instead.
        list.setSelection(0);
        Host.waitFor(() -> !list.canScrollVertically(-1), 2000);
        // Drags down 300 pixels at x 160.
        drag(main, 160, 150, 160, 450, null);
        // The refresh is over once the three banners are cached again and the list is back at
        // rest.
        assertTrue(Host.waitFor(() -> BannerImpl.queryBanners(0).size() == 3 && list.getTranslationY() == 0, 10000));
        assertEquals(10, list.getAdapter().getCount());
    }

    /** H8: hot, fixed-price and auction lists, 20 a page, live remaining time; load-more adds page 2; rows open details. */
    @Test
    public void marketListsPageAndOpenSaleDetails() {
        MainActivity main = Host.startApp();
        Host.click(main, R.id.rb_market);
        ListView hot = marketList(main, 0);
        // 21 rows are one page of 20 and one more row; more than one child means a data row is on
        // screen to read.
        assertTrue(Host.waitFor(() -> hot.getAdapter().getCount() == 21 && hot.getChildCount() > 1, 10000));
        String time = text(hot.getChildAt(1), R.id.tv_time);
        assertTrue(time, time.startsWith("剩余"));
        // The remaining time must change within five seconds, so the rows are updated live.
        assertTrue("remaining time ticks", Host.waitFor(() -> !time.equals(text(hot.getChildAt(1), R.id.tv_time)), 5000));

        // Pulling up at the end of the list asks for page 2.
        pullUp(main, hot, null);
        assertTrue("load-more adds page 2", Host.waitFor(() -> hot.getAdapter().getCount() > 21, 10000));

        String[] opens = {FixedPriceDetailActivity.class.getName(), AuctionDetailActivity.class.getName()};
        // Strip tabs 1 and 2 are the fixed-price and auction lists; type - 1 indexes the detail
        // screen each must open.
        for (int type = 1; type <= 2; type++) {
            tapStripTab(main, type);
            ListView list = marketList(main, type);
            assertTrue(Host.waitFor(() -> list.getAdapter().getCount() > 1 && list.getChildCount() > 1, 10000));
            // Clicks the row at position 1, passing its id as a real tap would.
            list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
            Intent detail = shadowOf(main).getNextStartedActivity();
            assertEquals(opens[type - 1], detail.getComponent().getClassName());
            assertNotNull(detail.getStringExtra("saleId"));
        }
    }

    /** RefreshLayout: after a page shorter than 20, pulling up loads nothing until a refresh turns load-more on again. */
    @Test
    public void loadMoreStaysOffAfterShortPageUntilRefresh() {
        MainActivity main = Host.startApp();
        Host.click(main, R.id.rb_market);
        ListView hot = marketList(main, 0);
        assertTrue(Host.waitFor(() -> hot.getAdapter().getCount() == 21 && hot.getChildCount() > 1, 10000));
        pullUp(main, hot, null);
        assertTrue(Host.waitFor(() -> hot.getAdapter().getCount() > 21, 10000));
        int all = hot.getAdapter().getCount();
        // Fewer than 41 rows means page 2 held under 20, the case that switches load-more off.
        assertTrue("the stand-in's second page is short", all < 41);
        float[] moved = new float[1];
        // Reads the list's offset while the finger is still down; 0 proves the pull-up was
        // ignored.
        pullUp(main, hot, () -> moved[0] = hot.getTranslationY());
        assertEquals("the list does not follow the finger", 0f, moved[0], 0f);

        hot.setSelection(0);
        assertTrue(Host.waitFor(() -> !hot.canScrollVertically(-1), 2000));
        drag(main, 160, 120, 160, 420, null);
        // A refresh resets the list to 21 rows, page 1 only.
        assertTrue("a refresh shows page 1 again", Host.waitFor(() -> hot.getAdapter().getCount() == 21, 10000));
        pullUp(main, hot, null);
        // Loading more again brings back exactly the earlier total, page 2 included.
        assertTrue("load-more works again", Host.waitFor(() -> hot.getAdapter().getCount() == all, 10000));
    }

    /** H9: each tap on a quote header cycles up, down, none, and the list comes back in the stand-in's new order. */
    @Test
    public void quoteHeaderCyclesSort() {
        MainActivity main = Host.startApp();
        Host.click(main, R.id.rb_market);
        tapStripTab(main, 3);
        ListView list = marketList(main, 3);
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() > 1, 10000));
        List<String> none = texts(list, R.id.tv_vol);
        // The expected orders are computed locally from the unsorted volumes: ascending by numeric
        // value, its reverse, and the original order.
        List<String> up = new ArrayList<>(none);
        up.sort((a, b) -> Double.compare(Double.parseDouble(a), Double.parseDouble(b)));
        List<String> down = new ArrayList<>(up);
        java.util.Collections.reverse(down);
        ImageView icon = marketPage(main, 3).findViewById(R.id.iv_sort_volume);

        int[] icons = {R.drawable.ic_sort_up, R.drawable.ic_sort_down, R.drawable.ic_sort_none};
        List<List<String>> orders = Arrays.asList(up, down, none);
        for (int i = 0; i < 3; i++) {
            // The volume header is looked up afresh on each pass; icons[i] and orders[i] give the
            // expected state after click i + 1.
            marketPage(main, 3).findViewById(R.id.ll_volume).performClick();
            // Compares the resource the drawable was created from, since drawable objects do not
            // compare by content.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            List<String> want = orders.get(i);
            // Polls until the reloaded list matches; after the first click the volumes must be in
            // ascending numeric order.
            assertTrue(want.toString(), Host.waitFor(() -> texts(list, R.id.tv_vol).equals(want), 10000));
        }
    }

    /** W1: logged out the wabao tab asks to log in; logged in it shows the stored assets, loop notices and the unread dot. */
    @Test
    public void wabaoTabLoggedOutThenIn() {
        MainActivity main = Host.startApp();
        Host.click(main, R.id.rb_wabao);
        View wabao = page(main, 2);
        assertEquals(View.VISIBLE, wabao.findViewById(R.id.tv_login).getVisibility());
        // Logged out, the diamond label has no number after it.
        assertEquals("链钻：", text(wabao, R.id.tv_diamond));
        assertTrue(Host.waitFor(() -> text(wabao, R.id.tv_notices).contains("恭喜 域名老王 开宝箱获得 蓝牙耳机"), 10000));

        // A notice is queued for user 1 before logging in, so a reply after login can carry it and
        // light the unread dot.
        server.Server.notice(1, 101, "挖宝", "新消息", null);
        wabao.findViewById(R.id.tv_login).performClick();
        logIn(main, Host.next(main, 5000));
        ViewPager pager = main.findViewById(R.id.viewPager);
        // After login the main screen is still on the wabao tab.
        assertEquals(2, pager.getCurrentItem());
        User user = UserImpl.getUser(LocalDataUtil.getData(main, "logined_uid", long.class));
        // The expected text is built from the stored user re-read on each poll, as the stored
        // diamonds may change after login; the pattern shows at most five decimals and drops
        // trailing zeros.
        assertTrue(Host.waitFor(() -> text(wabao, R.id.tv_diamond).equals("链钻：" + Utils.decimalFormat(
                UserImpl.getUser(user.id).diamonds, "0.#####")) && wabao.findViewById(R.id.iv_news_dot).getVisibility() == View.VISIBLE, 10000));
        User stored = UserImpl.getUser(user.id);
        assertEquals("元力：" + stored.power, text(wabao, R.id.tv_power));
        // Points show at most two decimals.
        assertEquals("链点：" + Utils.decimalFormat(stored.points, "0.##"), text(wabao, R.id.tv_points));
        assertEquals(View.GONE, wabao.findViewById(R.id.tv_login).getVisibility());
    }

    /** Mine tab: logged out shows the login entry; logging in from it shows the stored user's name. */
    @Test
    public void mineTabLoggedOutThenIn() {
        MainActivity main = Host.startApp();
        Host.click(main, R.id.rb_mine);
        View mine = page(main, 3);
        assertEquals("未登录", text(mine, R.id.tv_nickname));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_go_login).getVisibility());

        // Tapping the info block while logged out opens the login screen.
        mine.findViewById(R.id.ll_mine_info).performClick();
        Activity login = Host.next(main, 5000);
        assertTrue(login instanceof LoginActivity);
        logIn(main, login);
        // After login the main screen is still on the mine tab.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        User user = UserImpl.getUser(LocalDataUtil.getData(main, "logined_uid", long.class));
        assertEquals(Host.DEMO_PHONE, user.phone);
        assertTrue(Host.waitFor(() -> user.nickname.equals(text(mine, R.id.tv_nickname)), 5000));
        assertEquals(View.GONE, mine.findViewById(R.id.tv_go_login).getVisibility());
    }

    /** Logs the demo account in on the login screen the main screen opened; the main screen is behind it meanwhile. */
    private static void logIn(MainActivity main, Activity login) {
        // Pausing and later resuming the main screen gives it the calls it would get when the
        // login screen covers and then uncovers it.
        Instrumentation behind = new Instrumentation();
        behind.callActivityOnPause(main);
        ((EditText) login.findViewById(R.id.et_account)).setText(Host.DEMO_PHONE);
        ((EditText) login.findViewById(R.id.et_password)).setText(Host.DEMO_PASSWORD);
        Host.click(login, R.id.btn_login);
        // Waits for the login screen to close itself; only then is the main screen resumed.
        assertTrue("login finished", Host.waitFor(login::isFinishing, 10000));
        behind.callActivityOnResume(main);
    }

    private static Fragment fragment(ViewPager pager, int index) {
        // The callers read the returned fragment's view, so they need getItem to return the
        // fragment the pager is showing.
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index);
    }

    /** The view of a main tab, once the pager has built it. */
    private static View page(MainActivity main, int tab) {
        Fragment f = fragment(main.findViewById(R.id.viewPager), tab);
        assertTrue(Host.waitFor(() -> f.getView() != null, 5000));
        return f.getView();
    }

    private static View marketPage(MainActivity main, int index) {
        // The market tab holds its own pager, and index picks one of its inner pages.
        Fragment f = fragment(page(main, 1).findViewById(R.id.viewPager), index);
        assertTrue(Host.waitFor(() -> f.getView() != null, 5000));
        return f.getView();
    }

    private static ListView marketList(MainActivity main, int index) {
        return marketPage(main, index).findViewById(R.id.listView);
    }

    private static void tapStripTab(MainActivity main, int index) {
        ViewGroup strip = page(main, 1).findViewById(R.id.pagerSlidingTabStrip);
        ((ViewGroup) strip.getChildAt(0)).getChildAt(index).performClick();
        ViewPager inner = page(main, 1).findViewById(R.id.viewPager);
        assertTrue(Host.waitFor(() -> inner.getCurrentItem() == index, 2000));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The given column of every data row, as the list's adapter draws it. */
    private static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        // Starts after the header views and skips rows without that view, so only data rows are
        // read.
        for (int pos = list.getHeaderViewsCount(); pos < list.getAdapter().getCount(); pos++) {
            View row = list.getAdapter().getView(pos, null, list);
            if (row.findViewById(id) != null) {
                out.add(text(row, id));
            }
        }
        return out;
    }

    /** Scrolls the list to its end and pulls up from there. */
    private static void pullUp(Activity activity, ListView list, Runnable beforeRelease) {
        // Jumps to the last row and waits until the list cannot scroll further down, so the drag
        // pulls the list rather than scrolling it.
        list.setSelection(list.getAdapter().getCount() - 1);
        assertTrue(Host.waitFor(() -> !list.canScrollVertically(1), 2000));
        // Drags up 300 pixels at x 160.
        drag(activity, 160, 380, 160, 80, beforeRelease);
    }

    /** A finger drag across the screen, in ten steps; beforeRelease (may be null) runs before the finger lifts. */
    private static void drag(Activity activity, float x0, float y0, float x1, float y1, Runnable beforeRelease) {
        View root = activity.getWindow().getDecorView();
        // All events share this down time; each move is 10 ms later than the previous one and the
        // release comes at 110 ms.
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            // Move i lies i tenths of the way along; from y 380 to 80 the third move is at 290.
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        // The hook runs with the finger still down, so the test can read a view mid-gesture.
        if (beforeRelease != null) {
            beforeRelease.run();
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x1, y1, 0));
        // A fixed half-second pause lets the release and whatever loading it started proceed
        // before the caller checks.
        Host.waitFor(() -> false, 500);
    }
}
