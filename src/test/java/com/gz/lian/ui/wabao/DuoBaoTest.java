/*
 * Drives the duobao draw screens through Robolectric: each test logs in fresh through
 * `Host.startLoggedIn`, opens the duobao screen from the wabao tab with `duobao`, and then works
 * on its tab lists, detail pages and join dialogs. `list`, `row`, `text` and `detail` are shared
 * helpers that wait for server-filled data before reading it. `joinInDialog` always reads
 * `ShadowDialog.getLatestDialog`, so it has to follow directly the tap that opens a join dialog.
 * Results are checked through the views, toasts and a user record read from `UserImpl`.
 */
package com.gz.lian.ui.wabao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gz.lian.Host;
import com.gz.lian.R;
import com.gz.lian.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Lottery (duobao) draws: joining from each list and claiming a won prize. */
@RunWith(RobolectricTestRunner.class)
public class DuoBaoTest {
    /** Lets replies still in flight land before the next test's fresh app state. */
    @org.junit.After
    public void settle() {
        // The condition never holds, so this wait is a fixed pause of the full 1.5 seconds.
        Host.waitFor(() -> false, 1500);
    }

    /**
     * Each test calls this, so every test starts from a new logged-in main screen and returns the
     * activity started by tapping the duobao icon.
     */
    static DuoBaoActivity duobao() {
        MainActivity main = Host.startLoggedIn();
        WabaoTest.wabao(main).findViewById(R.id.iv_duobao).performClick();
        return Host.next(main, 5000);
    }

    /** The list of the tab at index i, once it has rows. */
    static ListView list(DuoBaoActivity a, int i) {
        // Tab fragments appear as the pager creates them; waiting for a size above i makes index i
        // valid, e.g. i = 2 needs three fragments.
        assertTrue(Host.waitFor(() -> a.getSupportFragmentManager().getFragments().size() > i, 5000));
        ListView l = a.getSupportFragmentManager().getFragments().get(i).getView().findViewById(R.id.listView);
        // Rows come from a reply, so the adapter may be null or empty at first.
        assertTrue(Host.waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() > 0, 5000));
        return l;
    }

    static View row(ListView l, int pos) {
        // Passing no recycled view builds a new row from the adapter's current data, so callers
        // call again after an update to see new values.
        return l.getAdapter().getView(pos, null, l);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Opens the detail of a row the way a tap does. */
    static DuoBaoGoodsDetailActivity detail(DuoBaoActivity a, ListView l, int pos) {
        // The position is passed as both position and id, as a tap on a list without stable ids
        // would do.
        l.performItemClick(row(l, pos), pos, pos);
        DuoBaoGoodsDetailActivity d = Host.next(a, 5000);
        assertNotNull(d);
        // The exchange button label stays empty until the detail data has loaded, so a non-empty
        // label marks a ready page.
        assertTrue(Host.waitFor(() -> text(d.getWindow().getDecorView(), R.id.tv_exchange).length() > 0, 5000));
        return d;
    }

    static void joinInDialog(String nums) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.et_nums)).setText(nums);
        // The cost label is 10 diamonds per unit; for "2" it must read "抢夺需20钻".
        assertEquals("抢夺需" + Integer.parseInt(nums) * 10 + "钻", text(d.getWindow().getDecorView(), R.id.tv_qiangduo));
        d.findViewById(R.id.tv_qiangduo).performClick();
        assertTrue(Host.waitFor(() -> "成功参与抢夺".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void joinDrawInEachList() {
        DuoBaoActivity a = duobao();
        for (int tab = 0; tab < 2; tab++) {
            ListView l = list(a, tab);
            String before = text(row(l, 0), R.id.tv_nums);
            // Every non-digit is stripped, e.g. "已有5人参与" gives 5.
            int n = Integer.parseInt(before.replaceAll("\\D", ""));
            row(l, 0).findViewById(R.id.tv_qiangduo).performClick();
            joinInDialog("2");
            // Joining with 2 units still raises the participant count by one, 5 to 6.
            assertTrue(Host.waitFor(() -> text(row(l, 0), R.id.tv_nums).equals("已有" + (n + 1) + "人参与"), 5000));
        }
        // From the detail page of a draw not joined yet (the last one about to be drawn).
        ListView soon = list(a, 1);
        assertTrue(text(row(soon, 0), R.id.tv_time).startsWith("抢夺时间：00时")); // drawn within the hour
        // Opens the detail page of the last row of tab 1.
        DuoBaoGoodsDetailActivity d = detail(a, soon, soon.getAdapter().getCount() - 1);
        assertNotEquals("0链钻", text(d.getWindow().getDecorView(), R.id.tv_price_diamon));
        assertEquals("参与抢夺", text(d.getWindow().getDecorView(), R.id.tv_exchange));
        assertTrue(text(d.getWindow().getDecorView(), R.id.tv_time).startsWith("开奖时间："));
        d.findViewById(R.id.tv_exchange).performClick();
        // A dialog opened from the detail page starts at 1 unit, so the label shows a cost of 10.
        assertEquals("抢夺需10钻", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_qiangduo));
        joinInDialog("1");
        // The detail button relabels in place after the join, without reopening the page.
        assertTrue(Host.waitFor(() -> "已参与".equals(text(d.getWindow().getDecorView(), R.id.tv_exchange)), 5000));
    }

    @Test
    public void twoBannersStartOnTheFirst() {
        DuoBaoActivity a = duobao();
        ViewPager banners = a.findViewById(R.id.bannerViewPager);
        assertEquals(4, banners.getAdapter().getCount()); // B, A, B, A: the real two in the middle
        // Index 1 is the first real banner in the four-item B, A, B, A layout.
        assertTrue(Host.waitFor(() -> banners.getCurrentItem() == 1, 3000));
    }

    @Test
    public void claimWonDrawPrize() {
        DuoBaoActivity a = duobao();
        ListView done = list(a, 2);
        int won = -1;
        for (int i = 0; i < done.getAdapter().getCount(); i++) {
            // Keeps the index of the last row with this title; stays -1 if no row matches.
            won = text(row(done, i), R.id.tv_goods_title).equals("平板电脑") ? i : won;
        }
        DuoBaoGoodsDetailActivity d = detail(a, done, won);
        View root = d.getWindow().getDecorView();
        assertEquals("确认领取", text(root, R.id.tv_exchange));
        // The address block is shown for a won prize because claiming it needs a delivery address.
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_addr).getVisibility());
        assertTrue(Host.waitFor(() -> "已选择默认地址".equals(text(root, R.id.tv_addr)), 5000));
        d.findViewById(R.id.tv_exchange).performClick();
        assertTrue(Host.waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("已领取", text(root, R.id.tv_exchange));
        // A second activity built from the same intent loads the state again, so "已领取" there shows
        // that the claim lasted beyond the first page.
        Activity again = Robolectric.buildActivity(DuoBaoGoodsDetailActivity.class, d.getIntent()).setup().get();
        assertTrue(Host.waitFor(() -> "已领取".equals(text(again.getWindow().getDecorView(), R.id.tv_exchange)), 5000));
    }

    @Test
    public void joinDialogLimitsAmount() {
        DuoBaoActivity a = duobao();
        ListView l = list(a, 0);
        row(l, 0).findViewById(R.id.tv_qiangduo).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        TextView nums = d.findViewById(R.id.et_nums);
        TextView join = d.findViewById(R.id.tv_qiangduo);
        nums.setText("150");
        // Typed amounts are capped at 99, so 150 becomes 99.
        assertEquals("99", nums.getText().toString());
        // 990 diamonds: allowed only when the user holds that many.
        assertEquals(990 <= com.gz.lian.db.impl.UserImpl.getUser(1).diamonds, join.isEnabled());
        nums.setText("");
        // An empty field counts as zero units: the button is disabled and the label shows a cost
        // of 0.
        assertFalse(join.isEnabled());
        assertEquals("购买需0链钻", join.getText().toString());
        nums.setText("1");
        d.findViewById(R.id.iv_minus).performClick();
        // Minus at 1 leaves 1, so the amount never drops below one unit.
        assertEquals("1", nums.getText().toString());
        assertTrue(join.isEnabled());
    }
}
