/*
 * Robolectric tests of the domain screens under the Mine tab: the cart's two pages, My domains
 * with its search, selection and sale flows, a domain's detail with renewal, avatar change and
 * chain record, the sale manager, and the register log. Helpers pick a pager page, locate list
 * rows by the text in tv_domain, and chain the multi-screen flows of selling and renewing. Dialogs
 * and popups are reached through ShadowDialog and reflection, and most checks wait for lists or
 * texts to fill before asserting.
 */
package com.gz.lian.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gz.lian.Host;
import com.gz.lian.R;
import com.gz.lian.ui.homepage.PrePayForDomainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Cart, my domains and putting them on sale, a domain's detail and renewal, sale management, register log (U19-U22, U26). */
@RunWith(RobolectricTestRunner.class)
public class DomainsTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The root view of the pager's page at the index, once shown. */
    static View page(FragmentActivity a, int index) {
        // Moves the pager to the page and pauses 300 before taking the view of the fragment the
        // adapter's getItem gives for that index.
        ViewPager pager = a.findViewById(R.id.viewPager);
        pager.setCurrentItem(index);
        Host.waitFor(() -> false, 300);
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** The list row whose tv_domain shows the domain, or -1. */
    static int row(ListView list, String domain) {
        // Scans every row; a row without a tv_domain view is skipped by the null check instead of
        // failing.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView t = Mine.row(list, i).findViewById(R.id.tv_domain);
            if (t != null && domain.equals(t.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    static int await(ListView list, String domain) {
        // Waits for the adapter to exist and the domain to show, then searches again, so the
        // result is -1 if it never showed.
        Host.waitFor(() -> list.getAdapter() != null && row(list, domain) >= 0, 8000);
        return row(list, domain);
    }

    @Test
    public void cartRegistersTheTickedDomain() {
        CartActivity cart = Mine.open(R.id.ll_cart);
        View free = page(cart, 0);
        ListView list = free.findViewById(R.id.listView);
        // The first page's list must have rows before its first one can be ticked.
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 8000);
        free.findViewById(R.id.tv_register).performClick();
        assertTrue(Mine.toast("请先选择一个域名"));
        View first = Mine.row(list, 0);
        // The domain name is read from the row's checkbox label before the row click ticks it.
        String domain = text(first, R.id.checkbox);
        first.performClick();
        Mine.drain(cart);
        free.findViewById(R.id.tv_register).performClick();
        PrePayForDomainActivity pay = Host.next(cart, 8000);
        assertNotNull(pay);
        // The pay screen fills later, so the test waits until its texts include the ticked domain.
        assertTrue(Host.waitFor(() -> Host.texts(pay.getWindow().getDecorView()).contains(domain), 8000));
    }

    @Test
    public void cartRemovesATakenDomain() {
        CartActivity cart = Mine.open(R.id.ll_cart);
        View taken = page(cart, 1);
        ListView list = taken.findViewById(R.id.listView);
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 8000);
        int n = list.getAdapter().getCount();
        // tv_qiangzhu on the first row of the second page deletes that entry, and the list must
        // shrink by exactly one, e.g. 4 rows to 3.
        Mine.row(list, 0).findViewById(R.id.tv_qiangzhu).performClick();
        assertTrue(Mine.toast("删除成功"));
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == n - 1, 8000));
    }

    private static MyDomainsActivity myDomains() {
        MyDomainsActivity mine = Mine.open(R.id.ll_my_domains);
        Mine.rows(mine.findViewById(R.id.listView), 20);
        return mine;
    }

    /** In selection mode, ticks the domains and taps 出售 with the sale type. */
    /** The search icon's popup, a keyword typed and sent with the keyboard's search action. */
    private static void search(MyDomainsActivity mine, String keyword) throws Exception {
        // The icon is tapped first so the popup is showing when its private mSearchDialog field is
        // read and its et_search filled.
        Host.click(mine, R.id.iv_search);
        java.lang.reflect.Field popup = MyDomainsActivity.class.getDeclaredField("mSearchDialog");
        popup.setAccessible(true);
        EditText search = ((android.widget.PopupWindow) popup.get(mine)).getContentView().findViewById(R.id.et_search);
        search.setText(keyword);
        // Fires the keyboard's search action on the field directly, which is what applies the
        // keyword.
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
    }

    private static void sell(MyDomainsActivity mine, int saleType, String... domains) {
        ListView list = mine.findViewById(R.id.listView);
        // tv_right enters selection mode; each domain is awaited and ticked with performItemClick,
        // using its position as both position and id.
        Host.click(mine, R.id.tv_right);
        for (String d : domains) {
            int p = await(list, d);
            list.performItemClick(Mine.row(list, p), p, p);
        }
        // saleType 0 skips choosing a type, which lets a test reach the refusal that asks for a
        // sale type.
        if (saleType != 0) {
            mine.findViewById(saleType).performClick();
        }
        Host.click(mine, R.id.tv_sell);
    }

    @Test
    public void keywordFilterAndFixedPriceSale() throws Exception {
        MyDomainsActivity mine = myDomains();
        ListView list = mine.findViewById(R.id.listView);
        search(mine, "my17");
        // "my17" must narrow the list to exactly one row, with that domain at position 0.
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 1 && row(list, "my17.domain.example") == 0, 8000));

        sell(mine, R.id.rb_yikoujia, "my17.domain.example");
        FixedPriceSetupActivity setup = Host.next(mine, 5000);
        ListView items = setup.findViewById(R.id.listView);
        // Posting stays disabled until a price is typed into the item at position 1.
        assertFalse(setup.findViewById(R.id.tv_post).isEnabled());
        ((EditText) Mine.row(items, 1).findViewById(R.id.et_price)).setText("520");
        assertTrue(setup.findViewById(R.id.tv_post).isEnabled());
        Host.click(setup, R.id.tv_post);
        assertTrue(Mine.toast("上架成功"));
        OnSaleSuccessActivity done = Host.next(setup, 5000);
        DomainManagerActivity manager = Mine.tap(done, R.id.tv_log);
        ListView onSale = page(manager, 0).findViewById(R.id.listView);
        // The domain must then be on the manager's first page, reached from the success screen's
        // log button.
        assertTrue(await(onSale, "my17.domain.example") >= 0);
    }

    @Test
    public void aNewFilterDropsTheSelection() throws Exception {
        MyDomainsActivity mine = myDomains();
        ListView list = mine.findViewById(R.id.listView);
        Host.click(mine, R.id.tv_right);
        int p = await(list, "hao123.domain.example");
        // hao123 is ticked before the filter; the new filter clears the selection, so selling asks
        // for a domain and no auction setup starts.
        list.performItemClick(Mine.row(list, p), p, p);
        search(mine, "my17");
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 1 && row(list, "my17.domain.example") == 0, 8000));
        mine.findViewById(R.id.rb_jingjia).performClick();
        Host.click(mine, R.id.tv_sell);
        assertTrue(Mine.toast("请先选择一个域名"));
        assertFalse(Mine.started(mine, ActualPriceSetupActivity.class));
    }

    @Test
    public void saleChecksTypeRenewalAndListed() {
        MyDomainsActivity mine = myDomains();
        // Tapping sell outside selection mode, with nothing ticked, is refused.
        Host.click(mine, R.id.tv_sell);
        assertTrue(Mine.toast("请先选择一个域名"));
        sell(mine, 0, "hao123.domain.example");
        assertTrue(Mine.toast("请先选择出售类型"));
        // tv_right is tapped once before each later sell, which taps it again itself, so each
        // attempt starts its selection anew.
        Host.click(mine, R.id.tv_right);
        sell(mine, R.id.rb_jingjia, "qian.domain.example");
        // qian needs renewal and 888 is already listed; each refusal appears in a dialog read
        // through ShadowDialog, and the first is dismissed before the next try.
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("存在需续费项"));
        ShadowDialog.getLatestDialog().dismiss();
        Host.click(mine, R.id.tv_right);
        sell(mine, R.id.rb_jingjia, "888.domain.example");
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("已有上架项"));
    }

    @Test
    public void auctionSetupRefusesARaiseBelow10() {
        MyDomainsActivity mine = myDomains();
        sell(mine, R.id.rb_jingjia, "hao123.domain.example");
        ActualPriceSetupActivity setup = Host.next(mine, 5000);
        View item = Mine.row(setup.findViewById(R.id.listView), 1);
        ((EditText) item.findViewById(R.id.et_price)).setText("300");
        ((EditText) item.findViewById(R.id.et_range)).setText("5");
        // A raise of 5 is under the minimum of 10, so posting is refused and the setup stays open.
        Host.click(setup, R.id.tv_post);
        assertTrue(Mine.toast("最小加价幅度不能小于10"));
        assertFalse(setup.isFinishing());
    }

    /** Opens the detail of one of my domains from the My domains list. */
    private static DomainDetailActivity detail(String domain) {
        MyDomainsActivity mine = myDomains();
        ListView list = mine.findViewById(R.id.listView);
        int p = await(list, domain);
        // The row opens the detail, whose expiry text fills later, so the helper waits for it
        // before returning.
        list.performItemClick(Mine.row(list, p), p, p);
        DomainDetailActivity d = Host.next(mine, 5000);
        Host.waitFor(() -> text(d.getWindow().getDecorView(), R.id.tv_expire_time).length() > 0, 8000);
        return d;
    }

    /** From the detail, opens the renewal, taps pay, takes the coupon dialog and types the pay password. */
    private static DomainRenewActivity renew(DomainDetailActivity detail, String password) {
        DomainRenewActivity renew = Mine.tap(detail, R.id.ll_dead_time);
        // Waits until the amount shows and is not "0", so pay is tapped only once a price has
        // loaded.
        Host.waitFor(() -> text(renew.getWindow().getDecorView(), R.id.tv_amount).length() > 0
                && !text(renew.getWindow().getDecorView(), R.id.tv_amount).equals("0"), 8000);
        Host.click(renew, R.id.tv_pay);
        // The first dialog after pay must hold tv_buy; after it is tapped, the latest dialog is
        // taken as the six-box password entry.
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_buy) != null, 8000));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_buy).performClick();
        Dialog pass = ShadowDialog.getLatestDialog();
        int[] ids = {R.id.et_psw1, R.id.et_psw2, R.id.et_psw3, R.id.et_psw4, R.id.et_psw5, R.id.et_psw6};
        // One character per box, so password needs at least six characters or substring throws;
        // "123456" puts "1" in et_psw1 through "6" in et_psw6.
        for (int i = 0; i < 6; i++) {
            ((EditText) pass.findViewById(ids[i])).setText(password.substring(i, i + 1));
        }
        return renew;
    }

    @Test
    public void renewFromTheDetailWithPayPassword() {
        DomainDetailActivity detail = detail("car.domain.example");
        String before = text(detail.getWindow().getDecorView(), R.id.tv_expire_time);
        DomainRenewActivity renew = renew(detail, "123456");
        RenewSuccessActivity ok = Host.next(renew, 8000);
        assertNotNull(ok);
        DomainDetailActivity again = Mine.tap(ok, R.id.tv_detail);
        Host.waitFor(() -> text(again.getWindow().getDecorView(), R.id.tv_expire_time).length() > 0, 8000);
        String after = text(again.getWindow().getDecorView(), R.id.tv_expire_time);
        // Reads the first four characters of the expiry text as a year; a one-year renewal must
        // raise it by exactly one.
        assertEquals(Integer.parseInt(before.substring(0, 4)) + 1, Integer.parseInt(after.substring(0, 4)));
    }

    @Test
    public void renewalOffersYearsUpToTenAhead() {
        DomainRenewActivity renew = Mine.tap(detail("car.domain.example"), R.id.ll_dead_time);
        View root = renew.getWindow().getDecorView();
        assertTrue(Host.waitFor(() -> text(root, R.id.tv_amount).length() > 0 && !text(root, R.id.tv_amount).equals("0"), 8000));
        String oneYear = text(root, R.id.tv_amount);
        Host.click(renew, R.id.ll_years);
        ListView years = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // The years dialog lists nine choices and position 2 shows "3年", so position p stands for
        // p + 1 years.
        assertEquals(9, years.getAdapter().getCount());
        years.performItemClick(null, 2, 2);
        assertTrue(Host.waitFor(() -> "3年".equals(text(root, R.id.tv_years)), 3000));
        // A longer term must change the amount from the one-year price.
        assertTrue(Host.waitFor(() -> !text(root, R.id.tv_amount).equals(oneYear), 8000));
    }

    @Test
    public void renewalWithAWrongPayPasswordIsRefused() {
        DomainRenewActivity renew = renew(detail("hao123.domain.example"), "654321");
        // A wrong pay password gives a toast and never opens the success screen.
        assertTrue(Mine.toast("支付密码错误"));
        assertFalse(Mine.started(renew, RenewSuccessActivity.class));
    }

    @Test
    public void changeAvatarAndOpenChainRecord() throws Exception {
        DomainDetailActivity detail = detail("lian.domain.example");
        Host.click(detail, R.id.iv_item_icon);
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Menu item 0 starts an activity for result, which the test answers itself below.
        menu.performItemClick(null, 0, 0);
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        File f = new File(detail.getCacheDir(), "domain.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A 60×60 ARGB bitmap is written as PNG to the cache directory and returned as the
            // picked image through a file Uri with RESULT_OK.
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        ModifyAvatarActivity crop = Host.next(detail, 5000);
        // The crop view must be laid out, with width above zero, before finish is tapped.
        Host.waitFor(() -> crop.findViewById(R.id.clip_image_view).getWidth() > 0, 3000);
        Host.click(crop, R.id.tv_finish);
        assertTrue(Mine.toast("上传成功"));
        // The crop screen hands back the uploaded avatar as the string extra "avatar".
        assertNotNull(shadowOf(crop).getResultIntent().getStringExtra("avatar"));
        Mine.back(crop, detail);

        Host.click(detail, R.id.tv_blockchain);
        Intent chain = shadowOf(detail).getNextStartedActivity();
        // Only the started activity's class name is checked; that screen is not run.
        assertTrue(chain.getComponent().getClassName().endsWith("BlockChainWebActivity"));
    }

    @Test
    public void registerLogListsAndClears() {
        com.gz.lian.ui.MainActivity main = Mine.tab();
        Host.click(main, R.id.rb_homepage);
        Activity register = Mine.tap(main, R.id.ll_domain_register);
        DomainRegisterLogActivity log = Mine.tap(register, R.id.iv_right);
        // At least one log row must show before clearing.
        Mine.rows(log.findViewById(R.id.listView), 1);
        Host.click(log, R.id.iv_right);
        Mine.confirm();
        assertTrue(Mine.toast("删除成功"));
        // Reopening the log from the register screen must show the empty view and zero rows.
        DomainRegisterLogActivity again = Mine.tap(register, R.id.iv_right);
        assertTrue(Host.waitFor(() -> again.findViewById(R.id.ll_none).getVisibility() == View.VISIBLE, 8000));
        assertEquals(0, ((ListView) again.findViewById(R.id.listView)).getAdapter().getCount());
    }
}
