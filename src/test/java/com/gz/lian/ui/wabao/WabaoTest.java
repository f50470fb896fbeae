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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The wabao tab: rules, diamonds, rankings, records, notices, task center, message badge. */
@RunWith(RobolectricTestRunner.class)
public class WabaoTest {
    /** Logs in, opens the wabao tab and returns its page once the assets have loaded. */
    static View wabao(MainActivity main) {
        ((RadioGroup) main.findViewById(R.id.rg_tab)).check(R.id.rb_wabao);
        View page = main.getSupportFragmentManager().getFragments().get(2).getView();
        assertTrue(Host.waitFor(() -> ((TextView) page.findViewById(R.id.tv_diamond)).getText().length() > 3, 10000));
        return page;
    }

    @Test
    public void playRulesDialog() {
        View page = wabao(Host.startLoggedIn());
        Host.waitFor(() -> false, 1000);
        page.findViewById(R.id.tv_game).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(d.getWindow().getDecorView()), Host.texts(d.getWindow().getDecorView()).contains("点击链钻即可收取"));
        d.findViewById(R.id.tv_know).performClick();
        assertTrue(!d.isShowing());
    }

    @Test
    public void collectOneByTapAllByDoubleTap() {
        MainActivity main = Host.startLoggedIn();
        View page = wabao(main);
        CollectDiamondView v = page.findViewById(R.id.collectDimaondView);
        assertTrue(Host.waitFor(() -> v.getDiamondSize() > 1, 10000));
        double before = UserImpl.getUser(1).diamonds;
        int n = v.getDiamondSize();
        View first = null;
        for (int i = 0; i < v.getChildCount(); i++) {
            if (v.getChildAt(i).getTag() != null) {
                first = v.getChildAt(i);
            }
        }
        double one = ((com.gz.lian.mode.Diamond) first.getTag()).getDiamond();
        first.performClick();
        assertTrue(Host.waitFor(() -> v.getDiamondSize() == n - 1, 5000));
        assertTrue(Host.waitFor(() -> UserImpl.getUser(1).diamonds > before, 5000));
        assertEquals(before + one, UserImpl.getUser(1).diamonds, 1e-6);
        double mid = UserImpl.getUser(1).diamonds;
        double rest = 0;
        for (com.gz.lian.mode.Diamond d : v.getDiamonds()) {
            rest += d.getDiamond();
        }
        for (int i = 0; i < 2; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        assertEquals(0, v.getDiamondSize());
        assertTrue(Host.waitFor(() -> UserImpl.getUser(1).diamonds > mid, 5000));
        assertEquals(mid + rest, UserImpl.getUser(1).diamonds, 1e-6);
        assertEquals("链钻：" + com.gz.lian.utils.Utils.decimalFormat(mid + rest, "0.#####"),
                ((TextView) page.findViewById(R.id.tv_diamond)).getText().toString());
    }
}
