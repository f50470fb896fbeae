/*
 * Tests home page jobs through Host and the shared com.gz.lian.ui.Steps helpers: opening a gift
 * pack, checking whether a domain name is free, adding a free name to the cart and registering
 * one. check() opens the domain register screen from the home header, types a name and returns the
 * result screen. prePay() builds on check(): it taps register, ticks the agreement and taps buy.
 * Tests that need a free name call freshName() so that each call asks for a different name. The
 * @After hook waits a fixed time between tests.
 */
package com.gz.lian.ui.homepage;

import static com.gz.lian.ui.Steps.dialog;
import static com.gz.lian.ui.Steps.dialogText;
import static com.gz.lian.ui.Steps.shows;
import static com.gz.lian.ui.Steps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gz.lian.Host;
import com.gz.lian.R;
import com.gz.lian.ui.MainActivity;
import com.gz.lian.ui.Steps;
import com.gz.lian.ui.user.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Home page jobs: gift packs, the domain check, the cart and domain registration. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** A name nobody holds yet: letters only, more than five (the stand-in prices it at 30). */
    static String freshName() {
        // nanoTime in base 26 uses the digits 0-9 and letters a-p; swapping the digits for x
        // leaves letters only. For example, 1234 gives "1lc", then "xlc", then the name "regxlc".
        return "reg" + Long.toString(System.nanoTime(), 26).replaceAll("[0-9]", "x");
    }

    /** Home tab header -> domain register screen -> search for the name: the result screen. */
    static DomainSearchResultActivity check(MainActivity main, String name) {
        // The header row appears only after the home page binds, so its presence is awaited before
        // tapping.
        assertTrue(Host.waitFor(() -> main.findViewById(R.id.ll_domain_register) != null, 5000));
        // This tap() returns the screen the click started.
        DomainRegisterActivity reg = tap(main, R.id.ll_domain_register);
        ((EditText) reg.findViewById(R.id.editText)).setText(name);
        return tap(reg, R.id.btn_search);
    }

    /** Check -> register -> the pre-pay list with the agreement ticked. */
    static PrePayForDomainActivity prePay(MainActivity main, String name) {
        PrePayForDomainActivity pre = tap(check(main, name), R.id.btn_register);
        // The pre-pay list names the domain with the ".domain.example" suffix.
        assertTrue(shows(pre, name + ".domain.example"));
        // Buy stays disabled until the agreement box is ticked.
        assertFalse(pre.findViewById(R.id.tv_buy).isEnabled());
        pre.<CheckBox>findViewById(R.id.checkBox).setChecked(true);
        // Clicks buy without waiting; callers then look for what it opens, such as the coupon
        // dialog or a refusal message.
        Host.click(pre, R.id.tv_buy);
        return pre;
    }

    @After
    public void settle() { // lets replies still in flight land before the next test's app starts
        // The condition never holds, so this always waits the full 1500 ms.
        Host.waitFor(() -> false, 1500);
    }

    @Test
    public void openGiftPackFromHomePage() {
        MainActivity main = Steps.reopen(Host.startLoggedIn()); // gifts load at first bind when logged in
        assertTrue(Host.waitFor(() -> main.findViewById(R.id.lv_gift) != null, 5000));
        ListView gifts = main.findViewById(R.id.lv_gift);
        assertTrue(Host.waitFor(() -> gifts.getAdapter().getCount() > 0, 5000));
        int before = gifts.getAdapter().getCount();
        // Clicks the first gift with a freshly made view for position 0, since the list may not
        // have laid out its rows.
        gifts.performItemClick(gifts.getAdapter().getView(0, null, gifts), 0, 0);
        Dialog open = dialog();
        open.findViewById(R.id.tv_open).performClick();
        // Waits for a dialog other than the opening one that holds the prize cover flow.
        assertTrue(Host.waitFor(() -> dialog() != open && dialog().findViewById(R.id.recyclerCoverFlow) != null, 5000));
        RecyclerView prizes = dialog().findViewById(R.id.recyclerCoverFlow); // each prize by its name
        // Makes and binds a holder for prize 0 by hand, so its title can be read without any
        // layout.
        RecyclerView.ViewHolder first = prizes.getAdapter().createViewHolder(prizes, 0);
        prizes.getAdapter().bindViewHolder(first, 0);
        assertTrue(((TextView) first.itemView.findViewById(R.id.tv_title)).getText().toString().startsWith("链钻×"));
        // Opening a pack uses it up, so the gift list has one row fewer.
        assertEquals(before - 1, gifts.getAdapter().getCount());
    }

    @Test
    public void giftPacksShowRightAfterLogin() {
        MainActivity main = Host.startLoggedIn(); // the login refreshes the home page
        assertTrue(Host.waitFor(() -> main.findViewById(R.id.lv_gift) != null, 5000));
        ListView gifts = main.findViewById(R.id.lv_gift);
        assertTrue(Host.waitFor(() -> gifts.getAdapter().getCount() > 0, 5000));
    }

    @Test
    public void checkFreeAndTakenDomains() {
        MainActivity main = Host.startApp();
        DomainSearchResultActivity free = check(main, freshName());
        assertTrue(shows(free, "该域名尚未注册"));
        assertEquals(View.VISIBLE, free.findViewById(R.id.ll_menu).getVisibility());
        // A taken name hides the register button, while a free one shows the menu row.
        DomainSearchResultActivity taken = check(main, "888");
        assertTrue(shows(taken, "该域名已被注册"));
        assertEquals(View.GONE, taken.findViewById(R.id.btn_register).getVisibility());
    }

    @Test
    public void emptyOrBlankNameKeepsSearchDisabled() {
        MainActivity main = Host.startApp();
        assertTrue(Host.waitFor(() -> main.findViewById(R.id.ll_domain_register) != null, 5000));
        DomainRegisterActivity reg = tap(main, R.id.ll_domain_register);
        EditText name = reg.findViewById(R.id.editText);
        assertFalse(reg.findViewById(R.id.btn_search).isEnabled());
        name.setText("   ");
        // A name of only spaces still keeps search disabled, while three letters enable it.
        assertFalse(reg.findViewById(R.id.btn_search).isEnabled());
        name.setText("abc");
        assertTrue(reg.findViewById(R.id.btn_search).isEnabled());
    }

    @Test
    public void addFreeDomainToCart() {
        String name = freshName();
        // The add-to-cart click shows a toast and starts the cart screen, which must list the new
        // domain.
        Activity cart = tap(check(Host.startLoggedIn(), name), R.id.tv_add_to_cart);
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(cart, name + ".domain.example"));
    }

    @Test
    public void addToCartLoggedOutOpensLogin() {
        DomainSearchResultActivity result = check(Host.startApp(), freshName());
        // Logged out, adding to the cart opens the login screen instead.
        assertTrue(tap(result, R.id.tv_add_to_cart) instanceof LoginActivity);
    }

    @Test
    public void registerDomainWithCouponAndPayPassword() {
        String name = freshName();
        PrePayForDomainActivity pre = prePay(Host.startLoggedIn(), name);
        // Waits for the coupon dialog that buy opens, found by its use button.
        assertTrue(Host.waitFor(() -> dialog() != null && dialog().findViewById(R.id.tv_use) != null, 5000));
        Dialog coupons = dialog();
        ListView rows = coupons.findViewById(R.id.listView);
        if (rows.getAdapter().getCount() > 0) { // the register coupon, unless an earlier test used it
            rows.getAdapter().getView(0, null, rows).performClick();
        }
        // Drops the screens started so far so that Host.next(pre, 8000) returns the success screen
        // started after payment.
        Steps.drain(pre);
        coupons.findViewById(R.id.tv_buy).performClick();
        Steps.typePayPass();
        Activity success = Host.next(pre, 8000);
        assertTrue(success instanceof DomainRegisterSuccessActivity);
        // The success screen links to My domains, which must list the new name.
        assertTrue(shows(tap(success, R.id.tv_mydomains), name + ".domain.example"));
    }

    @Test
    public void registerWithShortPointsIsRefused() {
        prePay(Steps.login("13800000004"), "q"); // 3000 points; a one-letter name costs 5000
        // The refusal message shows in a dialog instead of a success screen.
        assertTrue(dialogText().contains("链点不足，支付失败！"));
    }
}
