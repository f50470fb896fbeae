/*
 * Tests the diamond store: `firstGoods` logs in, opens the store from the wabao tab and then the
 * goods detail at adapter position 2, waiting until its exchange button is labelled. One test
 * exchanges that goods after a confirm dialog and checks that the balance falls by the shown
 * price. The other checks that the share button writes a PNG to the cache directory and opens a
 * share dialog.
 */
package com.gz.lian.ui.wabao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.gz.lian.Host;
import com.gz.lian.LApplication;
import com.gz.lian.R;
import com.gz.lian.db.impl.UserImpl;
import com.gz.lian.ui.MainActivity;
import com.gz.lian.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The diamond store: exchanging goods, and sharing a goods page as an image. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /** Lets replies still in flight land before the next test's fresh app state. */
    @org.junit.After
    public void settle() {
        // The condition never holds, so this is a fixed 1.5-second pause.
        Host.waitFor(() -> false, 1500);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the store from the wabao tab, then the first exchange goods' page. */
    static DiamondGoodsDetailActivity firstGoods() {
        MainActivity main = Host.startLoggedIn();
        WabaoTest.wabao(main).findViewById(R.id.iv_store).performClick();
        Activity store = Host.next(main, 5000);
        RecyclerView r = store.findViewById(R.id.recyclerView);
        // More than two items are needed so that adapter position 2 exists.
        assertTrue(Host.waitFor(() -> r.getAdapter().getItemCount() > 2, 5000));
        // A RecyclerView has no holder for an unbound position, so the list is scrolled there and
        // then polled until the holder appears.
        r.scrollToPosition(2);
        assertTrue(Host.waitFor(() -> r.findViewHolderForAdapterPosition(2) != null, 5000));
        r.findViewHolderForAdapterPosition(2).itemView.performClick();
        DiamondGoodsDetailActivity d = Host.next(store, 5000);
        assertNotNull(d);
        // The exchange label appears only once the detail data has loaded.
        assertTrue(Host.waitFor(() -> "兑换".equals(text(d, R.id.tv_exchange)), 5000));
        return d;
    }

    @Test
    public void exchangeGoodsInDiamondStore() {
        DiamondGoodsDetailActivity d = firstGoods();
        // The default address must be filled in before an exchange can go through.
        assertTrue(Host.waitFor(() -> "已选择默认地址".equals(text(d, R.id.tv_addr)), 5000));
        double before = UserImpl.getUser(1).diamonds;
        // The unit sign is stripped from the price label, e.g. "30颗" gives 30.0.
        double price = Double.parseDouble(text(d, R.id.tv_price_diamon).replace("颗", ""));
        d.findViewById(R.id.tv_exchange).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(confirm.getWindow().getDecorView()).contains("确认兑换吗？"));
        confirm.findViewById(R.id.tv_ok).performClick();
        assertTrue(Host.waitFor(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The stand-in's balance, read again through the app.
        ((LApplication) d.getApplication()).refreshUserAsset();
        // Once refreshed, the balance must equal the old balance minus the price within 1e-6, e.g.
        // 100 - 30 = 70.
        assertTrue(Host.waitFor(() -> Math.abs(UserImpl.getUser(1).diamonds - (before - price)) < 1e-6, 5000));
    }

    @Test
    public void sharePageImage() {
        DiamondGoodsDetailActivity d = firstGoods();
        File png = new File(FileUtil.getCacheDir(), "share_temp.png");
        // `File.length` is 0 for a missing file, so deleting first makes a non-zero length prove a
        // new write.
        png.delete();
        d.findViewById(R.id.iv_right).performClick();
        // Checked straight after the click, so the image is written during the click itself.
        assertTrue(png.length() > 0);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertNotNull(share.findViewById(R.id.tv_wechat));
    }
}
