/*
 * Robolectric tests for listing my domains for sale, taking a sale off and relisting it, and the
 * auction paths of final payment and stale bids. pickDomain opens the sell screen from the quotes
 * chart and clicks the first domain that is neither on sale nor renewing, post fills the setup row
 * and submits it, and sell chains the two and checks my sales list. Two helpers reach the backend
 * directly: post sends an HTTP form request as another phone and returns its session cookie, and
 * endAuction uses reflection on server.Server's private db to move a sale's end time into the
 * past.
 */
package com.gz.lian.ui.market;

import static com.gz.lian.ui.Steps.dialog;
import static com.gz.lian.ui.Steps.shows;
import static com.gz.lian.ui.Steps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.gz.lian.Host;
import com.gz.lian.R;
import com.gz.lian.mode.MyDomain;
import com.gz.lian.mode.OnSaleDomain;
import com.gz.lian.ui.MainActivity;
import com.gz.lian.ui.Steps;
import com.gz.lian.ui.user.OnSaleSuccessActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Selling jobs: putting my domains on sale, taking one off and relisting it, paying a won auction. */
@RunWith(RobolectricTestRunner.class)
public class SaleTest {

    @After
    public void settle() { // lets replies still in flight land before the next test's app starts
        // Always waits the full 1500 ms, because the condition is never true.
        Host.waitFor(() -> false, 1500);
    }

    /** Quotes -> chart screen -> "出售": my domains, with the first one free to sell picked. */
    static SaleDomainActivity pickDomain(MainActivity main) {
        SaleDomainActivity sale = tap(MarketTest.quotes(main), R.id.tv_sale);
        ListView list = sale.findViewById(R.id.listView);
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 8000));
        // mList is the screen's private list of my domains, in the same order as the rows below
        // the header.
        List<MyDomain> mine = Steps.field(sale, "mList");
        int i = 0;
        // The scan assumes at least one domain is free to sell. If none is, it runs past the end
        // and get throws.
        while (mine.get(i).onSale == 1 || mine.get(i).renew == 1) {
            i++;
        }
        // The list position adds the header count to the data index. For example, with one header,
        // data index 2 is clicked at position 3.
        int pos = i + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        return sale;
    }

    /** Types the price (and the raise for auctions) into the setup screen's row and posts. */
    static OnSaleSuccessActivity post(Activity setup, String price) {
        ListView list = setup.findViewById(R.id.listView);
        int pos = list.getHeaderViewsCount();
        View row = list.getAdapter().getView(pos, null, list);
        ((EditText) row.findViewById(R.id.et_price)).setText(price);
        // Only auction rows carry the raise field, so its presence selects the auction case.
        if (row.findViewById(R.id.et_range) != null) {
            ((EditText) row.findViewById(R.id.et_range)).setText("10");
        }
        OnSaleSuccessActivity done = tap(setup, R.id.tv_post);
        // The success toast is read right after posting, with no wait.
        assertEquals("上架成功", ShadowToast.getTextOfLatestToast());
        return done;
    }

    /** Sells the picked domain the given way; my sales list (on sale page) then shows it. */
    static void sell(int type) {
        SaleDomainActivity sale = pickDomain(Host.startLoggedIn());
        // checkedList holds the domains picked on the sell screen, and its first entry is the one
        // clicked in pickDomain.
        List<String> checked = Steps.field(sale, "checkedList");
        String domain = checked.get(0);
        // type is the radio id that chooses fixed price or auction before the setup screen opens.
        sale.<RadioButton>findViewById(type).setChecked(true);
        // The sell button opens setup, post lists the domain at 321, and the log button on the
        // success screen opens my sales.
        Activity manager = tap(post(tap(sale, R.id.tv_sell), "321"), R.id.tv_log);
        assertTrue(shows(manager, domain));
    }

    @Test
    public void putMyDomainOnSaleAtFixedPrice() {
        sell(R.id.rb_yikoujia);
    }

    @Test
    public void putMyDomainOnSaleByAuction() {
        sell(R.id.rb_jingjia);
    }

    @Test
    public void takeSaleOffAndRelistIt() {
        MainActivity main = Host.startLoggedIn();
        SaleDomainActivity sale = tap(MarketTest.quotes(main), R.id.tv_sale);
        Activity manager = tap(sale, R.id.iv_right); // my sales, page "正在上架"
        assertTrue(Host.waitFor(() -> manager.findViewById(R.id.listView) != null, 5000));
        ListView list = manager.findViewById(R.id.listView);
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount(), 8000));
        int pos = list.getHeaderViewsCount();
        Activity detail = null;
        // Each row's detail button is tapped in turn until a fixed-price detail opens. Details of
        // other kinds opened along the way are not finished.
        for (int i = pos; !(detail instanceof FixedPriceDetailActivity); i++) { // the first fixed-price sale
            detail = tap(manager, list.getAdapter().getView(i, null, list).findViewById(R.id.tv_detail));
        }
        Activity fixed = detail;
        assertTrue(shows(fixed, "下架"));
        // On my own sale the buy button takes it off sale after confirmation. Afterwards the same
        // button reads relist and opens the setup screen used by post.
        Host.click(fixed, R.id.tv_buy);
        dialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(Host.waitFor(() -> "下架成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertTrue(shows(fixed, "重新上架"));
        post(tap(fixed, R.id.tv_buy), "456");
    }

    /** A price typed with three decimals is kept as the two-decimal price the row shows. */
    static void typeLongPrice(int type) {
        SaleDomainActivity sale = pickDomain(Host.startLoggedIn());
        sale.<RadioButton>findViewById(type).setChecked(true);
        Activity setup = tap(sale, R.id.tv_sell);
        ListView list = setup.findViewById(R.id.listView);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        ((EditText) row.findViewById(R.id.et_price)).setText("321.456");
        // The third decimal is cut, not rounded: 321.456 becomes 321.45 and not 321.46, both in
        // the field and in the row's model.
        assertEquals("321.45", ((EditText) row.findViewById(R.id.et_price)).getText().toString());
        assertEquals("321.45", Steps.<List<OnSaleDomain>>field(setup, "mList").get(0).price);
        if (row.findViewById(R.id.et_range) != null) { // a lone dot is no raise
            ((EditText) row.findViewById(R.id.et_range)).setText(".");
            Host.click(setup, R.id.tv_post);
            // A lone dot fails the check on the minimum raise, so the refusal toast names the
            // minimum of 10.
            assertEquals("最小加价幅度不能小于10", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void longPriceIsCutToTwoDecimalsAtFixedPrice() {
        typeLongPrice(R.id.rb_yikoujia);
    }

    @Test
    public void longPriceIsCutAndLoneDotRaiseRefusedByAuction() {
        typeLongPrice(R.id.rb_jingjia);
    }

    @Test
    public void payFinalPaymentOfWonAuction() throws Exception {
        MainActivity main = Host.startLoggedIn();
        AuctionDetailActivity detail = MarketTest.othersSale(main, 2, 1);
        TextView price = detail.findViewById(R.id.tv_price);
        assertTrue(Host.waitFor(() -> price.getText().length() > 0, 8000));
        MarketTest.tick(detail);
        Host.click(detail, R.id.tv_buy);
        String amount = ((EditText) dialog().findViewById(R.id.et_amount)).getText().toString();
        dialog().findViewById(R.id.tv_auction).performClick();
        if (Float.parseFloat(amount) > 100) {
            Steps.typePayPass();
        }
        assertTrue(Host.waitFor(() -> "当前出价完成".equals(ShadowToast.getTextOfLatestToast()), 8000));
        // The wait lasts until the detail's bid record shows a bid of mine, so the auction is
        // ended only after that bid counts.
        assertTrue(Host.waitFor(() -> {
            com.gz.lian.mode.DomainSaleDetail d = Steps.field(detail, "mDetail");
            return d.actualLog != null && d.actualLog.myActual > 0;
        }, 8000));
        // Moving the end time into the past closes the auction without waiting for it.
        endAuction(Steps.<String>field(detail, "saleId"));
        // Coming back from the bid log refreshes the detail: the auction has closed with me on top.
        detail.<RadioButton>findViewById(R.id.rb_bid_log).setChecked(true);
        Activity log = tap(detail, R.id.ll_pepole_nums);
        assertTrue(shows(log, "竞拍完成"));
        // The log's buy button must be enabled for the winner and must open final payment.
        assertTrue("the winner pays from the bid log too", log.findViewById(R.id.tv_buy).isEnabled());
        assertTrue(tap(log, R.id.tv_buy) instanceof FinalPaymentActivity);
        log.finish();
        Steps.drain(detail);
        // Handing the detail a cancelled result stands for coming back from the log. The detail
        // then starts FinalPaymentActivity, which Host.next collects.
        shadowOf(detail).receiveResult(new android.content.Intent(detail, AuctionLogActivity.class), Activity.RESULT_CANCELED, null);
        FinalPaymentActivity pay = Host.next(detail, 8000);
        Host.click(pay, R.id.tv_pay);
        DomainPaySuccessActivity paid = MarketTest.payWithCoupon(pay);
        assertTrue(shows(paid, "竞价共付款"));
    }

    @Test
    public void staleBidInBidLogAsksToBidAgain() throws Exception {
        MainActivity main = Host.startLoggedIn();
        // Skip 2 picks a sale that neither the bid test nor the final-payment test uses.
        AuctionDetailActivity detail = MarketTest.othersSale(main, 2, 2);
        MarketTest.tick(detail);
        Host.click(detail, R.id.tv_buy);
        bid();
        assertTrue(Host.waitFor(() -> "当前出价完成".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertTrue(Host.waitFor(() -> Steps.<com.gz.lian.mode.DomainSaleDetail>field(detail, "mDetail").actualLog != null, 8000));
        detail.<RadioButton>findViewById(R.id.rb_bid_log).setChecked(true);
        AuctionLogActivity log = tap(detail, R.id.ll_pepole_nums);
        assertTrue(Host.waitFor(() -> Steps.field(log, "mDetail") != null, 8000));
        // The bid sheet opened here keeps the amount computed from the price shown now, which the
        // other bidder below makes stale.
        Host.click(log, R.id.tv_buy); // the bid sheet holds the lowest bid for the price shown
        com.gz.lian.mode.DomainSaleDetail sale = Steps.field(log, "mDetail");
        // The other bidder is chosen by the seller's uid so that the seller never bids on their
        // own sale.
        String other = sale.owenerUid == 2 ? "13800000002" : "13800000001"; // a bidder who is not the seller
        // Logging in as another device returns the cookie that authenticates the competing bid.
        String cookie = post("LianUser", "login", "\"account\":\"" + other + "\",\"password\":\"d68e90776b7859116da6eb9f673192b2\",\"device\":\"other-phone\"", null);
        // The competing bid is two raises above the current price, for example 520 when the price
        // is 500 and the raise is 10.
        post("Lian", "auction", "\"sale_id\":\"" + sale.id + "\",\"auction_price\":" + (sale.price + sale.priceRange * 2)
                + ",\"pay_pass\":\"e10adc3949ba59abbe56e057f20f883e\"", cookie); // someone else bids meanwhile
        // The old amount is sent again, and the detail the sheet was built from is now stale, so
        // the app must ask for a new bid.
        bid();
        assertTrue(Host.waitFor(() -> Steps.dialogText().contains("竞拍价格已变动，请重新出价"), 8000));
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.tv_ok).getVisibility());
        dialog().findViewById(R.id.tv_ok).performClick();
        // After OK, the log reloads and shows a price above the one read before the competing bid.
        assertTrue(Host.waitFor(() -> Steps.<com.gz.lian.mode.DomainSaleDetail>field(log, "mDetail").price > sale.price, 8000));
    }

    /** Sends the amount the open bid sheet holds (over 100 asks for the pay password). */
    static void bid() {
        String amount = ((EditText) dialog().findViewById(R.id.et_amount)).getText().toString();
        dialog().findViewById(R.id.tv_auction).performClick();
        if (Float.parseFloat(amount) > 100) {
            Steps.typePayPass();
        }
    }

    /** A call straight to the stand-in, as another phone makes it; the session cookie it sets. */
    static String post(String module, String action, String args, String cookie) throws Exception {
        // The request is a JSON envelope of module, action and args, sent form-encoded as the
        // single field q.
        String q = "{\"module\":\"" + module + "\",\"action\":\"" + action + "\",\"args\":{" + args + "}}";
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://api.service.example/").openConnection();
        c.setDoOutput(true);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        try (java.io.OutputStream o = c.getOutputStream()) {
            o.write(("q=" + java.net.URLEncoder.encode(q, "UTF-8")).getBytes("UTF-8"));
        }
        // Anything other than status 200 fails the test. The body is closed unread.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
        // Returns the Set-Cookie header, or null if the reply set none.
        return c.getHeaderField("Set-Cookie");
    }

    /** Time passes in the stand-in: the sale's end time is now behind it. */
    @SuppressWarnings("unchecked")
    static void endAuction(String saleId) throws Exception {
        // db is a private static map from table name to rows, reached by reflection.
        java.lang.reflect.Field f = server.Server.class.getDeclaredField("db");
        f.setAccessible(true);
        // The edit runs while holding the Server class monitor.
        synchronized (server.Server.class) {
            for (JsonObject s : ((Map<String, List<JsonObject>>) f.get(null)).get("sales")) {
                if (saleId.equals(s.get("id").getAsString())) {
                    // End times are in epoch seconds, so this sets the end one second before now.
                    s.addProperty("end_time", System.currentTimeMillis() / 1000 - 1);
                }
            }
        }
    }
}
