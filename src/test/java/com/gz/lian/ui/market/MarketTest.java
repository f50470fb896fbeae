/*
 * Robolectric tests that drive the market tab from MainActivity through detail, payment and
 * delegation screens, using Host and Steps to wait on conditions, tap views and collect the
 * activity each tap starts. The static helpers chain together: marketPage selects a pager page and
 * waits for its rows, row opens one of them, othersSale walks rows until it finds a sale that uid
 * 1 does not own, and payWithCoupon finishes the coupon dialog and the pay password. SaleTest
 * reuses quotes, othersSale, tick and payWithCoupon. Sales and bids made by one test stay visible
 * to later ones, so tests pick sales by skip count and pause after each run.
 */
package com.gz.lian.ui.market;

import static com.gz.lian.ui.Steps.dialog;
import static com.gz.lian.ui.Steps.dialogText;
import static com.gz.lian.ui.Steps.screen;
import static com.gz.lian.ui.Steps.shows;
import static com.gz.lian.ui.Steps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.gz.lian.Host;
import com.gz.lian.R;
import com.gz.lian.adapter.ViewPagerFragmentAdapter;
import com.gz.lian.ui.MainActivity;
import com.gz.lian.ui.Steps;
import com.gz.lian.ui.homepage.RecommendDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Market tab jobs: charts, fixed-price buys, bids, follows, delegated buys. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    /** Market tab, page n (0 hot, 1 fixed price, 2 auction, 3 quotes): the page's list once it has rows. */
    public static ListView marketPage(MainActivity main, int n) {
        // Checking the radio button switches the main screen to the market fragment, which
        // attaches asynchronously, so the loop below polls the fragment manager until it is there.
        main.<android.widget.RadioButton>findViewById(R.id.rb_market).setChecked(true);
        // A one-slot array lets the polling lambda store its find, because captured locals must be
        // effectively final.
        MarketFragment[] found = new MarketFragment[1];
        assertTrue(Host.waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // Fragments that do not match keep the earlier find, so the result is the last
                // MarketFragment in the list that already has a view.
                found[0] = f instanceof MarketFragment && f.getView() != null ? (MarketFragment) f : found[0];
            }
            return found[0] != null;
        }, 5000));
        MarketFragment market = found[0];
        ViewPager pager = market.getView().findViewById(R.id.viewPager);
        pager.setCurrentItem(n);
        // The page fragment comes from the adapter by index, and its view may not exist until the
        // pager lays it out, so the next line waits for it.
        Fragment page = ((ViewPagerFragmentAdapter) pager.getAdapter()).getItem(n);
        assertTrue(Host.waitFor(() -> page.getView() != null, 5000));
        ListView list = page.getView().findViewById(R.id.listView);
        // More than two rows are required, so a page holding only a header and one row still
        // counts as loading.
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2, 8000));
        return list;
    }

    /** Opens the row at the list position (fixed-price and auction pages have one header row). */
    public static <T extends Activity> T row(MainActivity main, ListView list, int position) {
        Steps.drain(main);
        // The row view is built through getView because it may not be laid out yet, and the
        // position also serves as the id argument.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return Host.next(main, 8000);
    }

    /**
     * Opens sales of the market page in turn and returns the detail of the (skip+1)-th one the demo
     * account (uid 1) does not own: sales put up by other tests are listed first.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T othersSale(MainActivity main, int page, int skip) {
        ListView list = marketPage(main, page);
        // Position starts at 1 to pass the header row, and the loop has no bound, so it ends only
        // by returning a match.
        for (int pos = 1; ; pos++) {
            Activity d = row(main, list, pos);
            assertTrue(Host.waitFor(() -> Steps.field(d, "mDetail") != null, 8000));
            // Because of the short-circuit, skip is decremented only for sales owned by someone
            // else. For example, with skip 1 the first foreign sale takes skip to 0 and is
            // finished, and the second foreign sale is returned.
            if (Steps.<com.gz.lian.mode.DomainSaleDetail>field(d, "mDetail").owenerUid != 1 && skip-- == 0) {
                return (T) d;
            }
            // Finishing a detail that is not wanted brings the list back so the next row can be
            // clicked.
            d.finish();
        }
    }

    /** Quotes page, first category: its price and volume chart screen. */
    static MarketDetailActivity quotes(MainActivity main) {
        // The quotes page has no header row, so position 0 is the first category.
        return row(main, marketPage(main, 3), 0);
    }

    /** Picks the first coupon if there is one, confirms, types the pay password; the screen that opens. */
    static <T extends Activity> T payWithCoupon(Activity a) {
        // The wait is for the coupon dialog in particular, recognised by its tv_use view, and not
        // for any dialog that is open.
        assertTrue(Host.waitFor(() -> dialog() != null && dialog().findViewById(R.id.tv_use) != null, 5000));
        Dialog coupons = dialog();
        ListView rows = coupons.findViewById(R.id.listView);
        // With no coupons the pick is skipped and the purchase goes ahead without one.
        if (rows.getAdapter().getCount() > 0) {
            rows.getAdapter().getView(0, null, rows).performClick();
        }
        Steps.drain(a);
        // The buy button is clicked only after the queued work has drained, so a coupon picked
        // above is already applied.
        coupons.findViewById(R.id.tv_buy).performClick();
        Steps.typePayPass();
        return Host.next(a, 8000);
    }

    @After
    public void settle() { // lets replies still in flight land before the next test's app starts
        // The condition is never true, so waitFor always runs for the full 1500 ms and its result
        // is ignored.
        Host.waitFor(() -> false, 1500);
    }

    /** Ticks the agreement box of a sale page (it gates the buy/bid button). */
    static void tick(Activity a) {
        CheckBox[] box = new CheckBox[1];
        // The assignment inside the lambda both stores the box and tests it. The search starts at
        // the decor view because findViewById would return the first box with that id, which may
        // sit on a hidden page.
        assertTrue(Host.waitFor(() -> (box[0] = shown(a.getWindow().getDecorView(), R.id.cb_xieyi)) != null, 8000));
        box[0].setChecked(true);
    }

    /** The shown view with the id (sale pages hold one agreement box per page). */
    static CheckBox shown(android.view.View v, int id) {
        // The search is depth-first, returns the first match that is shown and casts it, so the id
        // must belong to a CheckBox.
        if (v.getId() == id && v.isShown()) {
            return (CheckBox) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                CheckBox c = shown(((android.view.ViewGroup) v).getChildAt(i), id);
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    @Test
    public void priceAndVolumeChartsForEachInterval() {
        MarketDetailActivity detail = quotes(Host.startApp());
        int[] tabs = {R.id.rb_24h, R.id.rb_week, R.id.rb_month, R.id.rb_year};
        // Entries line up by index with tabs, so the week tab expects 7 points in the line chart,
        // the bar chart and the list.
        int[] points = {24, 7, 30, 12}; // the stand-in's history per interval
        ViewPager pager = detail.findViewById(R.id.viewPager);
        for (int i = 0; i < 4; i++) {
            detail.<android.widget.RadioButton>findViewById(tabs[i]).setChecked(true);
            // Each interval tab must move the pager to the page with the same index.
            assertEquals(i, pager.getCurrentItem());
            Fragment page = ((ViewPagerFragmentAdapter) pager.getAdapter()).getItem(i);
            assertTrue(Host.waitFor(() -> page.getView() != null, 5000));
            LineChart line = page.getView().findViewById(R.id.chart);
            BarChart bars = page.getView().findViewById(R.id.barchart);
            int n = points[i];
            // The line chart is awaited first because its data arrives over the network. The bar
            // chart and the list are then checked at once against the same count.
            assertTrue(Host.waitFor(() -> line.getLineData() != null
                    && line.getLineData().getDataSets().get(0).getEntryCount() == n, 8000));
            assertEquals(n, bars.getBarData().getDataSets().get(0).getEntryCount());
            assertEquals(n, ((ListView) page.getView().findViewById(R.id.listView)).getAdapter().getCount());
        }
    }

    @Test
    public void buyFixedPriceDomainWithCouponAndPayPassword() {
        MainActivity main = Host.startLoggedIn();
        FixedPriceDetailActivity detail = othersSale(main, 1, 0);
        // The agreement row becomes visible once the detail has loaded, so the box ticked next is
        // the one that is shown.
        assertTrue(Host.waitFor(() -> detail.findViewById(R.id.ll_xieyi).isShown(), 8000));
        // The domain name is kept so the trade log opened after payment can be checked for it.
        String domain = ((TextView) detail.findViewById(R.id.tv_domain)).getText().toString();
        detail.<CheckBox>findViewById(R.id.cb_xieyi).setChecked(true);
        Host.click(detail, R.id.tv_buy);
        DomainPaySuccessActivity paid = payWithCoupon(detail);
        assertTrue(shows(paid, "一口价付款"));
        Activity trade = tap(paid, R.id.tv_log);
        assertTrue(shows(trade, domain));
    }

    @Test
    public void bidFromDetailAndFromBidLog() {
        MainActivity main = Host.startLoggedIn();
        AuctionDetailActivity detail = othersSale(main, 2, 0);
        TextView price = detail.findViewById(R.id.tv_price);
        assertTrue(Host.waitFor(() -> price.getText().length() > 0, 8000));
        String before = price.getText().toString();
        tick(detail);
        Host.click(detail, R.id.tv_buy);
        Dialog sheet = dialog();
        String amount = ((EditText) sheet.findViewById(R.id.et_amount)).getText().toString();
        sheet.findViewById(R.id.tv_auction).performClick();
        // The bid sheet asks for the pay password only when the prefilled amount is above 100.
        if (Float.parseFloat(amount) > 100) {
            Steps.typePayPass();
        }
        assertTrue(Host.waitFor(() -> "当前出价完成".equals(ShadowToast.getTextOfLatestToast()), 8000));
        // A changed price shows that the detail reloaded after the bid was accepted.
        assertTrue(Host.waitFor(() -> !price.getText().toString().equals(before), 8000));

        // The bid-log tab is selected before the participants row is tapped, and that row opens
        // AuctionLogActivity.
        detail.<android.widget.RadioButton>findViewById(R.id.rb_bid_log).setChecked(true);
        AuctionLogActivity log = tap(detail, R.id.ll_pepole_nums);
        assertTrue(shows(log, "出价"));
        // The log's price is read only after its detail has loaded, so the later comparison is
        // made against the loaded value.
        assertTrue(Host.waitFor(() -> Steps.field(log, "mDetail") != null, 8000));
        String current = ((TextView) log.findViewById(R.id.tv_price)).getText().toString();
        Host.click(log, R.id.tv_buy);
        dialog().findViewById(R.id.tv_auction).performClick();
        Steps.typePayPass();
        assertTrue(Host.waitFor(() -> "出价成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertTrue(Host.waitFor(() -> !((TextView) log.findViewById(R.id.tv_price)).getText().toString().equals(current), 8000));
    }

    @Test
    public void loginFromASaleReturnsToItReloaded() {
        MainActivity main = Host.startApp();
        FixedPriceDetailActivity detail = othersSale(main, 1, 0);
        // Without a login, the buy button opens the login screen and not the payment flow.
        Activity login = tap(detail, R.id.tv_buy);
        // Hits are counted before logging in, so a higher count later shows that the detail was
        // fetched again after login.
        int loads = server.Server.hits("Lian/domain_detail");
        ((EditText) login.findViewById(R.id.et_account)).setText(Host.DEMO_PHONE);
        ((EditText) login.findViewById(R.id.et_password)).setText(Host.DEMO_PASSWORD);
        Host.click(login, R.id.btn_login);
        assertTrue(Host.waitFor(login::isFinishing, 10000));
        assertTrue(Host.waitFor(() -> server.Server.hits("Lian/domain_detail") > loads, 8000));
        // The sale detail is still open underneath, so login returns to it.
        assertFalse(detail.isFinishing());
    }

    @Test
    public void leavingQuotesBeforeTheirDataArrives() {
        MainActivity main = Host.startApp();
        ListView list = marketPage(main, 3);
        Steps.drain(main);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The activity is built from the intent that was just started, so the test controls its
        // lifecycle and can close it before its chart reply arrives.
        ActivityController<MarketDetailActivity> c = Robolectric.buildActivity(MarketDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ViewPager pager = c.get().findViewById(R.id.viewPager);
        Fragment page = ((ViewPagerFragmentAdapter) pager.getAdapter()).getItem(0);
        assertTrue(Host.waitFor(() -> page.getView() != null, 5000));
        // The screen is destroyed once its first page has a view, while the chart request is still
        // pending.
        c.pause().stop().destroy();
        // The chart reply lands on the closed screen, which ignores it.
        assertTrue(Host.settle(8000));
    }

    @Test
    public void followShareAndChainRecordOfSale() {
        MainActivity main = Host.startLoggedIn();
        // Skip 1 takes the second sale owned by someone else, which differs from the one the buy
        // test picks with skip 0.
        FixedPriceDetailActivity detail = othersSale(main, 1, 1);
        assertTrue(Host.waitFor(() -> detail.findViewById(R.id.ll_xieyi).isShown(), 8000));
        String domain = ((TextView) detail.findViewById(R.id.tv_domain)).getText().toString();
        Host.click(detail, R.id.iv_right);
        // The popup menu is read from a private field. The same instance is reused when the menu
        // is opened again for sharing.
        android.widget.PopupWindow menu = Steps.field(detail, "mPopupMenu");
        menu.getContentView().findViewById(R.id.ll_follow).performClick();
        assertTrue(Host.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()), 8000));

        Host.click(detail, R.id.iv_right);
        menu.getContentView().findViewById(R.id.ll_share).performClick();
        dialog().findViewById(R.id.tv_qq).performClick();
        // Sharing to QQ is expected to end in the not-installed toast in this test environment.
        assertTrue(Host.waitFor(() -> "未安装手机QQ".equals(ShadowToast.getTextOfLatestToast()), 3000));

        // Tapping the domain name opens the block-chain record screen.
        Activity chain = tap(detail, R.id.tv_domain);
        assertTrue(chain instanceof com.gz.lian.ui.BlockChainWebActivity);

        main.<android.widget.RadioButton>findViewById(R.id.rb_mine).setChecked(true);
        assertTrue(Host.waitFor(() -> main.findViewById(R.id.tv_follow) != null, 5000));
        // The follow list on the mine tab must now include the domain followed above.
        assertTrue(shows(tap(main, R.id.tv_follow), domain));
    }

    /** Quotes -> chart screen -> "委托买入" with the first real category picked. */
    static DelegateBuyActivity delegateForm(MainActivity main) {
        DelegateBuyActivity form = tap(quotes(main), R.id.tv_delegate);
        GridView cats = form.findViewById(R.id.gv_category);
        // Index 0 is not a real category, so at least two cells are needed before cell 1 is
        // clicked.
        assertTrue(Host.waitFor(() -> cats.getAdapter().getCount() > 1, 5000));
        cats.getAdapter().getView(1, null, cats).findViewById(R.id.view).performClick();
        // The price-range label appears only after a category has been picked.
        assertTrue(shows(form, "价格区间：（"));
        return form;
    }

    /** Fills the form inside the reference range shown, confirms and pays: the success screen. */
    static DelegateSuccessActivity delegate(MainActivity main) {
        DelegateBuyActivity form = delegateForm(main);
        // refPrice is a private float read by reflection. The minimum is ceil(ref/2) and the
        // maximum is (int) ref, so ref 301.5 gives a range of 151 to 301.
        float ref = Steps.<Float>field(form, "refPrice");
        ((EditText) form.findViewById(R.id.et_price_min)).setText(String.valueOf((int) Math.ceil(ref / 2)));
        ((EditText) form.findViewById(R.id.et_price_max)).setText(String.valueOf((int) ref));
        ((EditText) form.findViewById(R.id.et_total)).setText("1");
        Host.click(form, R.id.tv_post);
        Steps.drain(form);
        // The confirm dialog comes first and then the pay password. Host.next returns the screen
        // that the payment starts.
        dialog().findViewById(R.id.tv_ok).performClick();
        Steps.typePayPass();
        return Host.next(form, 8000);
    }

    @Test
    public void delegatedBuyWithinReferenceRange() {
        DelegateSuccessActivity done = delegate(Host.startLoggedIn());
        assertTrue(done != null);
    }

    @Test
    public void delegatedBuyBelowHalfReferenceIsRefused() {
        DelegateBuyActivity form = delegateForm(Host.startLoggedIn());
        float ref = Steps.<Float>field(form, "refPrice");
        // (int) ref / 2 is integer division of the truncated price. For ref 301.5 that gives 150,
        // which is below 150.74, so low is 150.00. For ref 300 it gives 150, which is not below
        // 149.99, so low is 149.70. Either way low is under half the reference.
        float low = (int) ref / 2 < ref / 2 - 0.01f ? (int) ref / 2 : ref / 2 - 0.3f; // under half, above the int-cast bound
        ((EditText) form.findViewById(R.id.et_price_min)).setText(String.format("%.2f", low));
        ((EditText) form.findViewById(R.id.et_price_max)).setText(String.valueOf((int) ref));
        ((EditText) form.findViewById(R.id.et_total)).setText("1");
        Host.click(form, R.id.tv_post);
        // The refusal toast is checked without waiting, so the check must happen as soon as post
        // is tapped.
        assertEquals("价格不在区间范围内", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recommendedDomainDetail() {
        DelegateSuccessActivity done = delegate(Host.startLoggedIn());
        ListView list = done.findViewById(R.id.listView);
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 8000));
        // The first data row sits right after the header rows.
        int pos = list.getHeaderViewsCount();
        RecommendDetailActivity rec = tap(done, list.getAdapter().getView(pos, null, list));
        assertTrue(shows(rec, "访问量"));
        assertTrue(shows(rec, ".domain.example"));
        // The introduction must not show the literal text null when the field is missing.
        assertFalse(shows(rec, "域名简介：null"));
    }

    @Test
    public void viewAndEndDelegatedBuy() {
        DelegateBuyActivity form = delegateForm(Host.startLoggedIn());
        // The right-hand icon on the delegation form opens the list of my delegated buys.
        Activity mine = tap(form, R.id.iv_right);
        assertTrue(Host.waitFor(() -> mine.findViewById(R.id.listView) != null, 5000));
        ListView list = mine.findViewById(R.id.listView);
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 8000));
        Steps.drain(mine);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        DelegateDetailActivity detail = Host.next(mine, 8000);
        assertTrue(shows(detail, "买入数量"));
        // Ending a delegation early asks for confirmation. After OK, the end marker appears once
        // the reply arrives.
        Host.click(detail, R.id.tv_broke);
        assertTrue(dialogText().contains("是否提前结束该委托买入？"));
        dialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(Host.waitFor(() -> detail.findViewById(R.id.tv_end).isShown(), 8000));
    }
}
