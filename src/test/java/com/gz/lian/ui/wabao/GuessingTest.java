/*
 * Drives the match-guessing screen, opened from the wabao tab with a fresh login per test. A bet
 * runs from tapping an option in a match row's grid, through the amount dialog and its input
 * limits, to the confirm dialog. The bet is then checked against the balance label and the "my
 * guesses" list. Other tests cover the rules screen and paging of both tabs with
 * `WabaoTest.pullUp`. Dialog fields are looked up again through `ShadowDialog.getLatestDialog` on
 * each use.
 */
package com.gz.lian.ui.wabao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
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

/** Match guessing: a bet, my guesses and the rules. */
@RunWith(RobolectricTestRunner.class)
public class GuessingTest {
    /** Lets replies still in flight land before the next test's fresh app state. */
    @org.junit.After
    public void settle() {
        // The condition never holds, so this is a fixed 1.5-second pause.
        Host.waitFor(() -> false, 1500);
    }

    /**
     * Same pattern as the other screens: a new login, then a tap on the guessing icon of the wabao
     * tab, returning the started activity.
     */
    static GuessingActivity guessing() {
        MainActivity main = Host.startLoggedIn();
        WabaoTest.wabao(main).findViewById(R.id.iv_jingcai).performClick();
        return Host.next(main, 5000);
    }

    /** The first data row of a list with a header, once loaded. */
    static View firstRow(ListView l) {
        // The count must exceed the header count, and the first data row sits just after the
        // headers, e.g. index 1 with one header.
        assertTrue(Host.waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() > l.getHeaderViewsCount(), 5000));
        return l.getAdapter().getView(l.getHeaderViewsCount(), null, l);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static EditText amount() {
        // Reads the latest dialog on each call instead of keeping the field, so it follows
        // whichever dialog is current.
        return ShadowDialog.getLatestDialog().findViewById(R.id.et_amount);
    }

    @Test
    public void guessMatchWithDiamonds() {
        GuessingActivity g = guessing();
        View row = firstRow(g.findViewById(R.id.listView));
        assertEquals("正在竞猜", text(row, R.id.tv_status));
        // The balance is read before the bet so the deduction can be checked afterwards.
        double diamonds = UserImpl.getUser(1).diamonds;
        GridView options = row.findViewById(R.id.gridView);
        String option = text(options.getAdapter().getView(0, null, options), R.id.tv_option_name);
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
        // Tapping an option opens the amount dialog with 0.1 prefilled.
        assertEquals("0.1", amount().getText().toString());
        View post = ShadowDialog.getLatestDialog().findViewById(R.id.tv_post);
        amount().setText("7");
        // Input is filtered as typed: 7 is cut to 6, an upper limit on the amount.
        assertEquals("6", amount().getText().toString());
        amount().setText("1.25");
        // Only one decimal place is kept, so 1.25 becomes 1.2.
        assertEquals("1.2", amount().getText().toString());
        amount().setText(".");
        // A lone point gets a leading zero.
        assertEquals("0.", amount().getText().toString());
        amount().setText("0");
        // Both zero and an empty field disable submit.
        assertFalse(post.isEnabled());
        amount().setText("");
        assertFalse(post.isEnabled());
        amount().setText("1.5");
        post.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(confirm.getWindow().getDecorView()).contains("确认提交参与竞猜？"));
        // Cancelling the confirm dialog must keep the amount dialog and its 1.5.
        confirm.findViewById(R.id.tv_cancel).performClick();
        assertEquals("1.5", amount().getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_post).performClick();
        // The second submit goes through the confirm dialog's OK, which sends the bet.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(Host.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The balance label drops by the bet and shows up to five decimals, e.g. 12.3 - 1.5 gives
        // "链钻余额：10.8".
        assertEquals("链钻余额：" + com.gz.lian.utils.Utils.decimalFormat(diamonds - 1.5, "0.#####"), text(g.getWindow().getDecorView(), R.id.tv_balance));
        // The bet, seen again in my guesses.
        g.findViewById(R.id.tv_my_guessing).performClick();
        Activity mine = Host.next(g, 5000);
        View bet = firstRow(mine.findViewById(R.id.listView));
        // The new bet is the first row, with the chosen option, the amount and a pending status.
        assertEquals(option, text(bet, R.id.tv_option));
        assertEquals("注额：1.5", text(bet, R.id.tv_amount));
        assertEquals("待开奖", text(bet, R.id.tv_status));
    }

    @Test
    public void myGuessesAndRules() {
        GuessingActivity g = guessing();
        g.findViewById(R.id.tv_my_guessing).performClick();
        Activity mine = Host.next(g, 5000);
        firstRow(mine.findViewById(R.id.listView));
        // The bet-total label fills once the summary loads, after the list rows.
        assertTrue(Host.waitFor(() -> text(mine.getWindow().getDecorView(), R.id.tv_bet_total).length() > 0, 5000));
        assertEquals("1", text(mine.getWindow().getDecorView(), R.id.tv_win_num)); // the seed's one won of two bets
        // The empty-state block stays hidden because the list has rows.
        assertEquals(View.GONE, mine.findViewById(R.id.ll_none).getVisibility());
        g.findViewById(R.id.tv_rule).performClick();
        Activity rules = Host.next(g, 5000);
        // The rules text loads after the screen opens, so it is polled for.
        assertTrue(Host.waitFor(() -> text(rules.getWindow().getDecorView(), R.id.tv_rule).contains("开赛前可竞猜"), 5000));
    }

    @Test
    public void loadMoreAddsNextPageOnEitherTab() {
        GuessingActivity g = guessing();
        ListView list = g.findViewById(R.id.listView);
        ViewGroup layout = g.findViewById(R.id.refreshLayout);
        assertTrue(Host.waitFor(() -> list.getCount() == 21, 5000)); // the header and a first page of 20
        WabaoTest.pullUp(layout, list);
        // Pulling up past the end adds the second page.
        assertTrue(Host.waitFor(() -> list.getCount() > 21, 5000));
        // The other tab's short list must not leave load-more off back on the first tab.
        ((RadioGroup) g.findViewById(R.id.radioGroup)).getChildAt(1).performClick();
        // `ListView.getCount` includes headers, so 2 here is the header plus one match.
        assertTrue(Host.waitFor(() -> list.getCount() == 2, 5000));
        g.findViewById(R.id.rb_bestart).performClick();
        // Back on the first tab, the header and the first page of 20 return.
        assertTrue(Host.waitFor(() -> list.getCount() == 21, 5000));
        WabaoTest.pullUp(layout, list);
        // Load-more must still add a page after the visit to the short list.
        assertTrue(Host.waitFor(() -> list.getCount() > 21, 5000));
    }
}
