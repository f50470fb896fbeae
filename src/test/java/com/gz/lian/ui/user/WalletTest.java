/*
 * Drives the wallet screens of the logged-in demo account in Robolectric: each test reaches its
 * screen through the Mine helpers, acts on views and checks shown text, toasts, started activities
 * and what server.Server recorded. The payment tests go through the private confirm helper, and
 * the coupon tests through tabTitles and tab, which wait until the tab strip or the tab's fragment
 * has loaded before reading. The Alipay reply is set through PayTask.setResult and the WeChat
 * reply through Host.wechatPayReply. That reply is global state, so the test that sets it clears
 * it again in a finally block.
 */
package com.gz.lian.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gz.lian.Host;
import com.gz.lian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Wallet, recharge, balance and points records, coupons (U15-U18). */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Reads from the activity's own view tree, not from a fragment. The id must name a TextView,
     * or the cast throws.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void walletShowsPointsBalanceCouponsAndChainAddress() {
        com.gz.lian.ui.MainActivity main = Mine.tab();
        WalletActivity wallet = Mine.tap(main, R.id.ll_wallet);
        // Other tests spend points and coupons of the demo account: amounts are checked for form only.
        assertTrue(text(wallet, R.id.tv_amount).matches("[1-9][0-9,]*\\.\\d\\d"));
        assertTrue(text(wallet, R.id.tv_blance).matches("[1-9][0-9,]*\\.\\d\\d"));
        // Opened while the wallet still exists, so the wallet's coupon count can be matched
        // against the unused tab's title: "3" in tv_yhq expects "未使用(3)" in the strip.
        CouponListActivity coupons = Mine.tap(main, R.id.ll_my_cards);
        String tabs = tabTitles(coupons);
        assertTrue(tabs, tabs.contains("未使用(" + text(wallet, R.id.tv_yhq) + ")"));
        // The address dialog must carry this exact string, compared character for character.
        Host.click(wallet, R.id.tv_block_addr);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("0x5f3e9a017c41b", ((TextView) d.findViewById(R.id.tv_addr)).getText().toString());
    }

    /**
     * Waits up to 8 s for a "(" in the strip, which appears once the counts have loaded. The
     * wait's result is ignored, so on a timeout the caller's assertion fails with the titles as
     * its message.
     */
    private static String tabTitles(CouponListActivity coupons) {
        Host.waitFor(() -> Host.texts(coupons.findViewById(R.id.pagerSlidingTabStrip)).contains("("), 8000);
        return Host.texts(coupons.findViewById(R.id.pagerSlidingTabStrip));
    }

    /** Opens the confirm screen for a points recharge of the amount. */
    private RechargeConfirmActivity confirm(String amount) {
        WalletActivity wallet = Mine.open(R.id.ll_wallet);
        RechargeActivity recharge = Mine.tap(wallet, R.id.ll_recharge);
        ((EditText) recharge.findViewById(R.id.et_amount)).setText(amount);
        recharge.findViewById(R.id.rb_point).performClick();
        return Mine.tap(recharge, R.id.tv_next);
    }

    @Test
    public void alipayRechargeEndsUnpaid() {
        RechargeConfirmActivity confirm = confirm("12.5");
        Host.click(confirm, R.id.ll_ali);
        // The order id from before the tap lets the test prove that a new order was created even
        // though the payment is cancelled.
        String before = server.Server.lastOrder();
        Host.click(confirm, R.id.tv_recharge);
        assertTrue(Mine.toast("支付取消"));
        assertNotEquals(before, server.Server.lastOrder());
        assertFalse(confirm.isFinishing());
        assertFalse(Mine.started(confirm, RechargeSuccessActivity.class));
    }

    @Test
    public void alipayPaidShowsAlipayOnTheSuccessScreen() {
        RechargeConfirmActivity confirm = confirm("12.5");
        Host.click(confirm, R.id.ll_ali);
        java.util.Map<String, String> paid = new java.util.HashMap<>();
        // A resultStatus of "9000" makes PayTask report success. The finally block sets the result
        // back to null so that later tests get the unset reply again.
        paid.put("resultStatus", "9000");
        com.alipay.sdk.app.PayTask.setResult(paid);
        try {
            Host.click(confirm, R.id.tv_recharge);
            assertTrue(Mine.toast("支付成功"));
        } finally {
            com.alipay.sdk.app.PayTask.setResult(null);
        }
        assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(confirm).getResultCode()); // recharge closes too
        RechargeSuccessActivity done = Host.next(confirm, 5000);
        assertEquals("支付宝", text(done, R.id.tv_pay_type));
        // The typed "12.5" comes back formatted to two decimals, as "￥12.50".
        assertEquals("成功充值 ￥12.50", text(done, R.id.tv_tips1));
    }

    @Test
    public void wechatRechargeEndsAsWechatReplies() {
        RechargeConfirmActivity confirm = confirm("8");
        Host.click(confirm, R.id.ll_wechat);
        String before = server.Server.lastOrder();
        Host.click(confirm, R.id.tv_recharge);
        // Replies only after a new order id exists, so the WeChat reply belongs to this recharge.
        assertTrue(Host.waitFor(() -> !String.valueOf(before).equals(server.Server.lastOrder()), 8000));
        // A reply of -2 must leave the confirm screen open with no success screen. The wait below
        // lets the app handle that reply first.
        Host.wechatPayReply(-2, null); // cancelled in WeChat
        Host.waitFor(() -> false, 500);
        assertFalse(confirm.isFinishing());
        assertFalse(Mine.started(confirm, RechargeSuccessActivity.class));
        // The order is marked paid on server.Server before the reply of 0 is delivered, and only
        // then does the success screen open.
        assertTrue(server.Server.markPaid(server.Server.lastOrder()));
        Host.wechatPayReply(0, null);
        RechargeSuccessActivity done = Host.next(confirm, 5000);
        assertEquals("微信", text(done, R.id.tv_pay_type));
    }

    @Test
    public void rechargeRefusesZeroAndMissingType() {
        WalletActivity wallet = Mine.open(R.id.ll_wallet);
        RechargeActivity recharge = Mine.tap(wallet, R.id.ll_recharge);
        ((EditText) recharge.findViewById(R.id.et_amount)).setText("5");
        // No type has been chosen yet, so the type check answers first. Only on the second
        // attempt, with rb_point selected, does the amount of "0" reach the amount check.
        Host.click(recharge, R.id.tv_next);
        assertTrue(Mine.toast("请先选择要充值的类型"));
        ((EditText) recharge.findViewById(R.id.et_amount)).setText("0");
        recharge.findViewById(R.id.rb_point).performClick();
        Host.click(recharge, R.id.tv_next);
        assertTrue(Mine.toast("充值金额不能小于0"));
        assertFalse(Mine.started(recharge, RechargeConfirmActivity.class));
    }

    @Test
    public void pointRecordsPageAndFilterByMonth() {
        WalletActivity wallet = Mine.open(R.id.ll_wallet);
        PointRecordsActivity records = Mine.tap(wallet, R.id.ll_point);
        ListView list = records.findViewById(R.id.listView);
        // The first page holds 21 rows. After the pull-up the adapter must reach at least 26 rows,
        // which shows that a next page was appended.
        assertEquals(21, Mine.rows(list, 21).getCount());
        Mine.pullUp(records.findViewById(R.id.refreshLayout), list);
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() >= 26, 8000));
        Host.click(records, R.id.tv_date);
        ListView months = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Picks the second month in the dialog, clicking position 1 with id 1.
        months.performItemClick(months.getChildAt(1), 1, 1);
        assertTrue(Host.waitFor(() -> records.findViewById(R.id.ll_none).getVisibility() == View.VISIBLE, 8000));
        // With the empty view showing, the adapter still reports one entry for that month.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void balanceRecordsNameEachKind() {
        WalletActivity wallet = Mine.open(R.id.ll_wallet);
        AccountRecordsActivity records = Mine.tap(wallet, R.id.ll_balance);
        ListView list = records.findViewById(R.id.listView);
        Mine.rows(list, 6);
        String shown = Mine.rowTexts(list);
        // Checks a thousands-separated amount and the names of two record kinds in the rows' text.
        assertTrue(shown, shown.contains("1,500.00") && shown.contains("账户充值") && shown.contains("夺宝中奖"));
    }

    /** The list of the coupon tab at the index, once the tab has loaded. */
    private static ListView tab(FragmentActivity a, int index) {
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(index);
        Host.waitFor(() -> false, 300);
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof CouponListFragment && f.getArguments().getInt("status") == index) {
                return f.getView().findViewById(R.id.listView);
            }
        }
        throw new AssertionError("no coupon tab " + index);
    }

    @Test
    public void couponsInThreeTabs() {
        CouponListActivity coupons = Mine.open(R.id.ll_my_cards);
        String tabs = tabTitles(coupons);
        String[] names = {"未使用", "已使用", "已过期"};
        for (int i = 0; i < 3; i++) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile(names[i] + "\\((\\d+)\\)").matcher(tabs);
            assertTrue(tabs, m.find());
            // The count comes from the title: "已使用(4)" gives n = 4. The list is then expected to
            // hold n + 1 entries, one more than the title's number.
            int n = Integer.parseInt(m.group(1));
            ListView list = tab(coupons, i);
            assertEquals(names[i], n + 1, Mine.rows(list, n + 1).getCount());
        }
        assertFalse(Mine.rowTexts(tab(coupons, 0)).contains("永久")); // the seeded ones run for a period
    }

    @Test
    public void deleteAnExpiredCoupon() {
        CouponListActivity coupons = Mine.open(R.id.ll_my_cards);
        ListView expired = tab(coupons, 2);
        // Needs at least two laid-out rows before it reads the count and long-clicks the first
        // row.
        Host.waitFor(() -> expired.getChildCount() > 1, 8000);
        int n = expired.getAdapter().getCount();
        expired.getChildAt(0).performLongClick();
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确定要删除吗?"));
        Mine.confirm();
        // Both the adapter count and the laid-out child count must drop by one, so the shown list
        // is also redrawn.
        assertTrue(Host.waitFor(() -> expired.getAdapter().getCount() == n - 1, 8000));
        assertTrue(Host.waitFor(() -> expired.getChildCount() == n - 1, 8000));
    }
}
