/*
 * Walks the user-center lists reached from the Mine tab and from the market: sale management tabs,
 * trades and one trade's detail, follows with unfollow, delegated buys, viewed history with
 * clearing, and prize records with their delivery dialog. list waits until a page's ListView has
 * rows or shows its empty layout, and rows joins the texts of every row in the adapter. Pages of
 * tabbed screens come from DomainsTest.page. fragment searches nested fragment managers so the
 * tests can reach the market and wabao fragments inside MainActivity.
 */
package com.gz.lian.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gz.lian.Host;
import com.gz.lian.R;
import com.gz.lian.ui.MainActivity;
import com.gz.lian.ui.market.MarketPriceFragment;
import com.gz.lian.ui.wabao.WabaoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Sale management, trades, follows, delegated buys, viewed history, prize records (U22-U25, U27, U29). */
@RunWith(RobolectricTestRunner.class)
public class TradesTest {

    private static ListView list(View page) {
        ListView l = page.findViewById(R.id.listView);
        // Stops waiting once the adapter is set and either has a row or ll_none is visible, so an
        // empty page does not use the full 8 s. The wait's result is not checked; callers assert
        // on the rows themselves.
        Host.waitFor(() -> l.getAdapter() != null && (l.getAdapter().getCount() > 0
                || page.findViewById(R.id.ll_none).getVisibility() == View.VISIBLE), 8000);
        return l;
    }

    private static String rows(View page) {
        return Mine.rowTexts(list(page));
    }

    @Test
    public void saleManagementTabs() {
        Activity sale = Mine.tap(marketDetail(), R.id.tv_sale);
        DomainManagerActivity manager = Mine.tap(sale, R.id.iv_right);
        // Each of the first two tabs must list its own domain. Page 2 is only loaded, since it may
        // be empty.
        assertTrue(rows(DomainsTest.page(manager, 0)).contains("888.domain.example"));
        assertTrue(rows(DomainsTest.page(manager, 1)).contains("abc.domain.example"));
        View sold = DomainsTest.page(manager, 2);
        list(sold);
        ListView onSale = DomainsTest.page(manager, 0).findViewById(R.id.listView);
        // DomainsTest.row gives the position of the domain's row. The view the adapter makes
        // carries its own tv_detail listener, so clicking it starts the fixed-price detail screen.
        Mine.row(onSale, DomainsTest.row(onSale, "888.domain.example")).findViewById(R.id.tv_detail).performClick();
        Intent detail = org.robolectric.Shadows.shadowOf(manager).getNextStartedActivity();
        assertTrue(detail.getComponent().getClassName().endsWith("FixedPriceDetailActivity"));
    }

    @Test
    public void tradesAndATradesDetail() {
        MyTradeListActivity trades = Mine.open(R.id.ll_mytrade);
        ListView bought = list(DomainsTest.page(trades, 0));
        // await returns the row's position once it has loaded. performItemClick with that position
        // opens the detail as a tap would.
        int p = DomainsTest.await(bought, "car.domain.example");
        bought.performItemClick(Mine.row(bought, p), p, p);
        TradeDetailActivity detail = Host.next(trades, 5000);
        View v = detail.getWindow().getDecorView();
        // The detail fills in asynchronously, so the trade number is waited for. The other fields
        // are read once it shows.
        assertTrue(Host.waitFor(() -> "T20240001".equals(((TextView) v.findViewById(R.id.tv_trade_no)).getText().toString()), 8000));
        assertEquals("一口价", ((TextView) v.findViewById(R.id.tv_type)).getText().toString());
        assertEquals("0x5f3e9a017c41b", ((TextView) v.findViewById(R.id.tv_buyer_addr)).getText().toString());
    }

    @Test
    public void followsAndUnfollow() {
        MyFollowListActivity follows = Mine.open(R.id.tv_follow);
        String onSale = rows(DomainsTest.page(follows, 0));
        assertTrue(onSale.contains("666.domain.example") && onSale.contains("剩余4天23时")); // its sale ends in 5 days
        View off = DomainsTest.page(follows, 1);
        ListView offSale = list(off);
        // The count is taken before unfollowing so the wait can check that exactly one row went
        // away after the confirm.
        int n = offSale.getAdapter().getCount();
        assertTrue(n > 0);
        Mine.row(offSale, 0).findViewById(R.id.tv_unfollow).performClick();
        Mine.confirm();
        assertTrue(Host.waitFor(() -> offSale.getAdapter().getCount() == n - 1, 8000));
    }

    /** The first fragment of the type among the activity's fragments and theirs. */
    @SuppressWarnings("unchecked")
    private static <F extends Fragment> F fragment(List<Fragment> fs, Class<F> type) {
        // Depth first: each fragment is tested itself, then its children. A fragment nested inside
        // a tab fragment is found this way, and null is returned when none matches.
        for (Fragment f : fs) {
            if (type.isInstance(f)) {
                return (F) f;
            }
            // Children are only read from added fragments, because the support library throws when
            // a fragment that is not attached is asked for its child manager.
            F in = f.isAdded() ? fragment(f.getChildFragmentManager().getFragments(), type) : null;
            if (in != null) {
                return in;
            }
        }
        return null;
    }

    /** 市场 tab, first category row: the market detail screen. */
    private static Activity marketDetail() {
        MainActivity main = Mine.tab();
        Host.click(main, R.id.rb_market);
        // MarketPriceFragment sits inside MainActivity's fragment tree after the market tab is
        // clicked, so the nested search finds it.
        MarketPriceFragment prices = fragment(main.getSupportFragmentManager().getFragments(), MarketPriceFragment.class);
        ListView l = prices.getView().findViewById(R.id.listView);
        Mine.rows(l, 1);
        // Tapping the first category row opens the market detail screen, which is returned for the
        // sale and delegate tests.
        l.performItemClick(Mine.row(l, 0), 0, 0);
        return Host.next(main, 5000);
    }

    @Test
    public void delegatedBuysInTheirTabs() {
        // From the market detail, tv_delegate opens the delegated-buy screen, and its iv_right
        // opens the user's delegation list.
        Activity buy = Mine.tap(marketDetail(), R.id.tv_delegate);
        MyDelegateListActivity delegates = Mine.tap(buy, R.id.iv_right);
        ListView going = list(DomainsTest.page(delegates, 0));
        assertTrue(going.getAdapter().getCount() >= 1);
        going.performItemClick(Mine.row(going, 0), 0, 0);
        assertNotNull(Host.next(delegates, 5000));
        View ended = DomainsTest.page(delegates, 1);
        // The ended tab is only checked for a loaded adapter, since it may hold no rows.
        assertNotNull(list(ended).getAdapter());
    }

    @Test
    public void viewedHistoryAndClear() {
        ViewsHistoryActivity history = Mine.open(R.id.tv_history);
        ListView l = history.findViewById(R.id.listView);
        Mine.rows(l, 1);
        assertTrue(Mine.rowTexts(l).contains(".domain.example"));
        Host.click(history, R.id.iv_right);
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否清空当前历史记录?"));
        Mine.confirm();
        // Clearing must show the empty layout now and again in a history screen reopened from a
        // new Mine tab, so it is kept beyond the current screen.
        assertTrue(Host.waitFor(() -> history.findViewById(R.id.ll_none).getVisibility() == View.VISIBLE, 8000));
        ViewsHistoryActivity again = Mine.tap(Mine.tab(), R.id.tv_history);
        assertTrue(Host.waitFor(() -> again.findViewById(R.id.ll_none).getVisibility() == View.VISIBLE, 8000));
    }

    @Test
    public void prizeRecordsShowTheCourier() throws Exception {
        MainActivity main = Mine.tab();
        Host.click(main, R.id.rb_wabao);
        // A short wait lets the wabao tab show before its menu button is tapped.
        Host.waitFor(() -> false, 300);
        Host.click(main, R.id.iv_menu);
        WabaoFragment wabao = fragment(main.getSupportFragmentManager().getFragments(), WabaoFragment.class);
        // The popup menu is held in the fragment's private mPopupMenu field, read by reflection to
        // reach its content view and the ll_huojiang entry.
        java.lang.reflect.Field f = WabaoFragment.class.getDeclaredField("mPopupMenu");
        f.setAccessible(true);
        View menu = ((PopupWindow) f.get(wabao)).getContentView();
        menu.findViewById(R.id.ll_huojiang).performClick();
        FragmentActivity log = Host.next(main, 5000);
        View page = DomainsTest.page(log, 0);
        ListView l = list(page);
        // Waits for at least three rows, then taps tv_wuliu on the first row where it is visible.
        Mine.rows(l, 3);
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            View row = Mine.row(l, i);
            if (row.findViewById(R.id.tv_wuliu).getVisibility() == View.VISIBLE) {
                row.findViewById(R.id.tv_wuliu).performClick();
                break;
            }
        }
        // If no row showed tv_wuliu, the latest dialog here is an earlier one and the field checks
        // fail.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("顺丰速运 : SF1234567890", ((TextView) dialog.findViewById(R.id.tv_deliver_num)).getText().toString());
        assertEquals("张小明", ((TextView) dialog.findViewById(R.id.tv_reciver_name)).getText().toString());
    }
}
