/*
 * Robolectric UI tests for joining circles from outside and for renewing a yearly membership. Each
 * test opens a circle from discover or from my own list, and then checks the join outcome that
 * circle's kind leads to: an instant join, a pending review, or a payment screen. Payment is done
 * with the balance and a six-digit pay password, or through simulated WeChat replies that are
 * checked against the stub server's latest order. The shared settle step runs after each test.
 */
package com.gz.lian.ui.circle;

import static com.gz.lian.ui.circle.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.gz.lian.Host;
import com.gz.lian.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** C4, C5, C18: a circle seen from outside, joining it, renewing a yearly membership. */
@RunWith(RobolectricTestRunner.class)
public class JoinCirclesTest {

    @After
    public void settle() {
        Steps.settle();
    }

    @Test
    public void introReportAndShare() {
        CircleDetailActivity intro = openFound(Host.startLoggedIn(), "兴趣圈7");
        see(intro, "第7个兴趣小组");
        see(intro, "加入");
        click(intro, R.id.iv_share);
        seeIn(Steps::dialog, "微信好友");
        click(intro, R.id.tv_report);
        ReportCircleActivity report = next(intro);
        // Report cannot be sent until a reason is chosen, and choosing rb_6 enables it.
        assertFalse(report.findViewById(R.id.tv_right).isEnabled());
        click(report, R.id.rb_6);
        click(report, R.id.tv_right);
        assertTrue(Host.waitFor(report::isFinishing, 10000));
        assertEquals("举报成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void joinFreeCircle() {
        CircleDetailActivity detail = openFound(Host.startLoggedIn(), "读书会");
        click(detail, R.id.ll_join);
        see(detail, "本周共读");
        assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void joinCircleThatNeedsReview() {
        CircleDetailActivity detail = openFound(Host.startLoggedIn(), "游戏审核圈");
        click(detail, R.id.ll_join);
        // A circle that needs review shows the pending text and disables the join button instead
        // of adding the member.
        see(detail, "审核中，请耐心等待");
        assertFalse(detail.findViewById(R.id.ll_join).isEnabled());
    }

    @Test
    public void joinPaidCircleWithBalance() {
        CircleDetailActivity detail = openFound(Host.startLoggedIn(), "影迷俱乐部");
        click(detail, R.id.ll_join);
        PayForCircleActivity pay = next(detail);
        click(pay, R.id.ll_balance);
        click(pay, R.id.tv_recharge);
        // 654321 is a wrong pay password: a toast appears but the pay screen stays open, and then
        // the correct password is used.
        payPass("654321");
        assertTrue(Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertFalse(pay.isFinishing());
        payWithBalance(pay);
        back(pay);
        see(detail, "周末看了一部好片");
    }

    @Test
    public void joinPaidCircleWithWechat() {
        CircleDetailActivity detail = openFound(Host.startLoggedIn(), "影迷俱乐部");
        click(detail, R.id.ll_join);
        PayForCircleActivity pay = next(detail);
        click(pay, R.id.ll_wechat);
        // String.valueOf turns a null before into "null", so the wait below also works when no
        // order existed yet and only passes once a new order id shows up.
        String before = server.Server.lastOrder();
        click(pay, R.id.tv_recharge);
        assertTrue(Host.waitFor(() -> !String.valueOf(before).equals(server.Server.lastOrder()), 8000));
        // Result code -2 must leave the pay screen open.
        Host.wechatPayReply(-2, PayForCircleActivity.class.getName()); // cancelled in WeChat
        Host.waitFor(() -> false, 500);
        assertFalse(pay.isFinishing());
        // The order is marked paid on the stub server first, so that the success reply 0 leads to
        // a finished screen and the success toast.
        assertTrue(server.Server.markPaid(server.Server.lastOrder()));
        Host.wechatPayReply(0, PayForCircleActivity.class.getName());
        assertTrue(Host.waitFor(pay::isFinishing, 5000));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        back(pay);
        see(detail, "周末看了一部好片");
    }

    @Test
    public void renewYearlyMembership() {
        CircleDetailActivity detail = openMine(Host.startLoggedIn(), "摄影年费圈");
        tapDialog("立即续费");
        CircleRenewActivity renew = next(detail);
        // The renewal screen must show the yearly fee as 5.00 before paying.
        see(renew, "5.00");
        click(renew, R.id.tv_pay);
        PayForCircleActivity pay = next(renew);
        payWithBalance(pay);
        back(pay);
        assertTrue(Host.waitFor(renew::isFinishing, 10000));
        // After payment the renewal screen finishes and passes RESULT_OK back to the screen that
        // started it.
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(renew).getResultCode());
    }

    /**
     * Pays with the balance and password 123456, then waits for the pay screen to finish and for
     * the success toast, which can arrive later.
     */
    private static void payWithBalance(PayForCircleActivity pay) {
        click(pay, R.id.ll_balance);
        click(pay, R.id.tv_recharge);
        payPass("123456");
        assertTrue(Host.waitFor(pay::isFinishing, 10000));
        assertTrue(Host.waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }
}
