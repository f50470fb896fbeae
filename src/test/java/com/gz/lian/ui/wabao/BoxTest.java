/*
 * Tests the treasure-box screen of a logged-in account, reached by tapping the box icon on the
 * wabao tab. server.Server.nextDraw sets the outcome of the next draw, so each prize dialog can be
 * checked for exact text. UserImpl.getUser(1) reads the stored user, whose chance and diamond
 * counts are compared with the screen. The open helper returns the newest dialog after a tap, and
 * left parses the remaining-chances label. The @After wait lets late replies finish before the
 * next test.
 */
package com.gz.lian.ui.wabao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.gz.lian.Host;
import com.gz.lian.R;
import com.gz.lian.db.impl.UserImpl;
import com.gz.lian.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Treasure boxes: opening, buying chances, claiming a goods prize. */
@RunWith(RobolectricTestRunner.class)
public class BoxTest {
    /** Lets replies still in flight land before the next test's fresh app state. */
    @org.junit.After
    public void settle() {
        // The condition is never true, so the full 1.5 s elapses.
        Host.waitFor(() -> false, 1500);
    }

    /** Logs in and opens the box screen from the wabao tab. */
    static OpenBoxActivity openBoxScreen() {
        MainActivity main = Host.startLoggedIn();
        WabaoTest.wabao(main).findViewById(R.id.iv_open_box).performClick();
        return Host.next(main, 5000);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int left(Activity a) {
        // Strips the label prefix before parsing: "剩余次数：3" gives 3. Any other text throws
        // NumberFormatException.
        return Integer.parseInt(text(a, R.id.tv_left_times).replace("剩余次数：", ""));
    }

    /** Taps a box and waits for the prize dialog (or the refusal toast). */
    static Dialog open(OpenBoxActivity box) {
        // The dialog from before the tap is kept so that an older prize dialog cannot satisfy the
        // wait. Either a prize dialog (tv_get) or a no-prize dialog (tv_continute) ends the wait.
        // On a refusal the wait times out and the latest dialog is returned anyway.
        Dialog before = ShadowDialog.getLatestDialog();
        box.findViewById(R.id.iv_box3).performClick();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != before
                && (ShadowDialog.getLatestDialog().findViewById(R.id.tv_get) != null
                || ShadowDialog.getLatestDialog().findViewById(R.id.tv_continute) != null), 5000);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void openBoxShowsDrawnPrizeUntilNoChancesLeft() {
        OpenBoxActivity box = openBoxScreen();
        Host.waitFor(() -> left(box) > 0, 5000);
        int n = left(box);
        server.Server.nextDraw(1, 101);
        Dialog d = open(box);
        assertEquals("链钻×10", ((TextView) d.findViewById(R.id.tv_prize_title)).getText().toString());
        assertEquals("已充值进您的账户", ((TextView) d.findViewById(R.id.tv_get)).getText().toString());
        // Each opening spends one chance, so with n = 3 the label must read 2. The loop then
        // spends the remaining n - 1 chances.
        assertTrue(Host.waitFor(() -> left(box) == n - 1, 5000));
        d.dismiss();
        for (int i = 1; i < n; i++) {
            server.Server.nextDraw(1, 106);
            Dialog none = open(box);
            assertTrue(none.findViewById(R.id.tv_continute) != null);
            none.dismiss();
        }
        // The shown count may lag when the app's asset refresh races it; the stand-in then refuses.
        Host.waitFor(() -> left(box) == 0, 5000);
        // Kept so the check below can tell whether the refused tap showed any new dialog.
        Dialog last = ShadowDialog.getLatestDialog();
        box.findViewById(R.id.iv_box1).performClick();
        assertTrue(Host.waitFor(() -> "箱子次数不足".equals(ShadowToast.getTextOfLatestToast()), 5000));
        Dialog shown = ShadowDialog.getLatestDialog(); // no prize dialog (a progress dialog may have shown)
        assertTrue(shown == last || shown.findViewById(R.id.tv_get) == null && shown.findViewById(R.id.tv_continute) == null);
    }

    @Test
    public void buyBoxChancesWithDiamonds() {
        OpenBoxActivity box = openBoxScreen();
        // Waits until the stored count matches the screen and diamonds are above zero, so n and
        // diamonds are read in agreement.
        Host.waitFor(() -> UserImpl.getUser(1).boxOpenLeft == left(box) && UserImpl.getUser(1).diamonds > 0, 5000);
        int n = left(box);
        double diamonds = UserImpl.getUser(1).diamonds;
        box.findViewById(R.id.tv_buy).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText amount = d.findViewById(R.id.et_amount);
        TextView pay = d.findViewById(R.id.tv_pay);
        // An entry of 150 is clamped to 99. An empty entry disables pay and costs 0, and 2 chances
        // cost 20, or 10 diamonds per chance.
        amount.setText("150");
        assertEquals("99", amount.getText().toString());
        amount.setText("");
        assertFalse(pay.isEnabled());
        assertEquals("购买需0链钻", pay.getText().toString());
        amount.setText("2");
        assertEquals("购买需20链钻", pay.getText().toString());
        pay.performClick();
        assertTrue(Host.waitFor(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(n + 2, left(box));
        assertEquals(diamonds - 20, UserImpl.getUser(1).diamonds, 1e-6);
        // The stand-in's count, read again through the app's asset refresh.
        com.gz.lian.mode.User u = UserImpl.getUser(1);
        // Zeroing the stored count and then refreshing the assets must bring back n + 2, which
        // shows the purchase was recorded by server.Server and not only locally.
        u.boxOpenLeft = 0;
        u.save();
        ((com.gz.lian.LApplication) box.getApplication()).refreshUserAsset();
        assertTrue(Host.waitFor(() -> UserImpl.getUser(1).boxOpenLeft == n + 2, 5000));
    }

    @Test
    public void claimWonGoodsPrizeWithAddress() {
        OpenBoxActivity box = openBoxScreen();
        Host.waitFor(() -> left(box) > 0, 5000);
        // With no chances left, it buys with whatever amount the dialog starts with.
        if (left(box) == 0) {
            box.findViewById(R.id.tv_buy).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay).performClick();
            Host.waitFor(() -> left(box) > 0, 5000);
        }
        server.Server.nextDraw(1, 104);
        Dialog d = open(box);
        assertEquals("蓝牙耳机", ((TextView) d.findViewById(R.id.tv_prize_title)).getText().toString());
        d.findViewById(R.id.tv_get).performClick();
        // Tapping the prize's get button opens the goods detail screen, which must offer the claim
        // with the default address already chosen.
        BoxGoodsDetailActivity detail = Host.next(box, 5000);
        assertNotNull(detail);
        assertTrue(Host.waitFor(() -> "确认领取".equals(text(detail, R.id.tv_exchange))
                && "已选择默认地址".equals(text(detail, R.id.tv_addr)), 5000));
        detail.findViewById(R.id.tv_exchange).performClick();
        assertTrue(Host.waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("已领取", text(detail, R.id.tv_exchange));
        // Seen again: the same prize opened anew is claimed.
        BoxGoodsDetailActivity again = org.robolectric.Robolectric.buildActivity(BoxGoodsDetailActivity.class,
                detail.getIntent()).setup().get();
        // A fresh screen built from the same intent must already show the prize as claimed.
        assertTrue(Host.waitFor(() -> "已领取".equals(text(again, R.id.tv_exchange)), 5000));
    }
}
