/*
 * Robolectric tests of the delivery-address screens opened from setup: the manager list, its add
 * and edit form, the default tick, delete, and the same list used as a picker from a prize detail.
 * Helpers locate rows by receiver name and fill and save the form, and each test waits for the
 * list to reflect a change before asserting. One test rewrites the seeded address held by the
 * in-process server through reflection before opening the list.
 */
package com.gz.lian.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gz.lian.Host;
import com.gz.lian.R;
import com.gz.lian.mode.Address;
import com.gz.lian.ui.MainActivity;
import com.gz.lian.ui.wabao.DiamondGoodsDetailActivity;
import com.gz.lian.ui.wabao.DiamondStoreActivity;
import com.gz.lian.ui.widget.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Delivery addresses: add, edit, set default, delete, and pick one for a prize (U14). */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /**
     * Goes from the Mine tab to setup and then to addresses, returning the manager activity the
     * last tap opens.
     */
    private static AddressManagerActivity addresses() {
        SetupActivity setup = Mine.open(R.id.ll_setup);
        return Mine.tap(setup, R.id.ll_addr);
    }

    /** The row position of the address with the receiver, or -1. */
    private static int find(ListView list, String receiver) {
        // Stops before the last adapter entry, the row the tests click to open a new-address form,
        // so it is never matched as an address; with 3 entries only rows 0 and 1 are compared.
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            if (receiver.equals(text(Mine.row(list, i), R.id.tv_name))) {
                return i;
            }
        }
        return -1;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Fills the form, optionally turns the region wheels, saves, and hands the result back. */
    private static void save(AddressManagerActivity manager, AddOrEditAddrActivity form, String receiver, boolean wheels) {
        ((EditText) form.findViewById(R.id.et_reciver)).setText(receiver);
        ((EditText) form.findViewById(R.id.et_phone)).setText("13900000077");
        ((EditText) form.findViewById(R.id.et_address)).setText("幸福路88号3栋");
        // A region is chosen only when asked: a new address cannot be saved without one, while an
        // edit keeps the region already stored.
        if (wheels) {
            // Opens the area selector, turns the province and city wheels to item 1 and confirms;
            // the region this yields is read back later from the form's tv_addr.
            Host.click(form, R.id.ll_select_area);
            ((WheelView) form.findViewById(R.id.wv_province)).setCurrentItem(1);
            ((WheelView) form.findViewById(R.id.wv_city)).setCurrentItem(1);
            Host.click(form, R.id.tv_finish);
        }
        Host.click(form, R.id.tv_right);
        assertTrue(Mine.toast("保存成功"));
        Mine.back(form, manager);
    }

    private static void touch(View v) {
        // Sends a lone ACTION_UP at (1,1) to the view; the tests drive the default checkbox this
        // way rather than with performClick.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void addEditSetDefaultAndDelete() {
        AddressManagerActivity manager = addresses();
        ListView list = manager.findViewById(R.id.listView);
        // n counts entries including the trailing add row and is taken before any change, so the
        // final count can be compared with it.
        int n = Mine.rows(list, 2).getCount();
        Mine.row(list, n - 1).performClick();
        AddOrEditAddrActivity form = Host.next(manager, 5000);
        save(manager, form, "李收货", true);
        assertTrue(Host.waitFor(() -> find(list, "李收货") >= 0, 8000));
        String region = text(form.getWindow().getDecorView(), R.id.tv_addr);
        // The row joins region and detail with no separator: region text R and "幸福路88号3栋" give R +
        // "幸福路88号3栋".
        assertEquals(region + "幸福路88号3栋", text(Mine.row(list, find(list, "李收货")), R.id.tv_addr));
        assertTrue(region, region.length() > 4);

        Mine.row(list, find(list, "李收货")).findViewById(R.id.tv_edit).performClick();
        AddOrEditAddrActivity edit = Host.next(manager, 5000);
        assertEquals("李收货", ((EditText) edit.findViewById(R.id.et_reciver)).getText().toString());
        save(manager, edit, "王收货", false);
        // Editing must replace the record: the new name appears and the old one is gone, with no
        // second row added.
        assertTrue(Host.waitFor(() -> find(list, "王收货") >= 0 && find(list, "李收货") < 0, 8000));

        int seeded = find(list, "张小明");
        assertEquals("广东省深圳市南山区科技园路1号链网大厦", text(Mine.row(list, seeded), R.id.tv_addr)); // region and detail
        touch(Mine.row(list, find(list, "王收货")).findViewById(R.id.cb_default));
        // Ticking default moves that address to row 0, and row 0's box must then be checked;
        // ticking the seeded address afterwards brings it back to row 0.
        assertTrue(Host.waitFor(() -> find(list, "王收货") == 0, 8000));
        assertTrue(((CheckBox) Mine.row(list, 0).findViewById(R.id.cb_default)).isChecked());
        touch(Mine.row(list, find(list, "张小明")).findViewById(R.id.cb_default));
        assertTrue(Host.waitFor(() -> find(list, "张小明") == 0, 8000));

        Mine.row(list, find(list, "王收货")).findViewById(R.id.tv_delete).performClick();
        Mine.confirm();
        assertTrue(Host.waitFor(() -> find(list, "王收货") < 0, 8000));
        // One address added and one deleted, so the count is back to n.
        assertEquals(n, list.getAdapter().getCount());
        assertTrue(seeded >= 0);
    }

    @Test
    public void formChecksReceiverDetailAndRegion() {
        AddressManagerActivity manager = addresses();
        ListView list = manager.findViewById(R.id.listView);
        int n = Mine.rows(list, 2).getCount();
        Mine.row(list, n - 1).performClick();
        AddOrEditAddrActivity form = Host.next(manager, 5000);
        ((EditText) form.findViewById(R.id.et_reciver)).setText("李");
        Host.click(form, R.id.tv_right);
        // A one-character receiver is below the 2 to 20 limit.
        assertTrue(Mine.toast("填写错误，最少2个字，最多20个字"));
        ((EditText) form.findViewById(R.id.et_reciver)).setText("李收货");
        ((EditText) form.findViewById(R.id.et_phone)).setText("13900000077");
        ((EditText) form.findViewById(R.id.et_address)).setText("幸福路");
        Host.click(form, R.id.tv_right);
        // "幸福路" has three characters, under the five the detail needs.
        assertTrue(Mine.toast("填写错误，最少5个字，最多60个字"));
        ((EditText) form.findViewById(R.id.et_address)).setText("幸福路88号3栋");
        Host.click(form, R.id.tv_right);
        // With receiver and detail valid but no region chosen, saving is refused and the form
        // stays open.
        assertTrue(Mine.toast("请先选择地区"));
        assertFalse(form.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void editAnAddressOfAnUnknownCountyAsksForTheRegion() throws Exception {
        MainActivity main = Mine.tab();
        // coll is a private static method, so it is invoked with a null receiver; the first
        // element of the list it returns is changed in place rather than replaced.
        java.lang.reflect.Method coll = server.Server.class.getDeclaredMethod("coll", String.class);
        coll.setAccessible(true); // the seeded address moves to a district the app's region list lacks (reset for the next test)
        ((java.util.List<com.google.gson.JsonObject>) coll.invoke(null, "addresses")).get(0).addProperty("county", "440309");
        SetupActivity setup = Mine.tap(main, R.id.ll_setup);
        AddressManagerActivity manager = Mine.tap(setup, R.id.ll_addr);
        ListView list = manager.findViewById(R.id.listView);
        Mine.rows(list, 2);
        Mine.row(list, find(list, "张小明")).findViewById(R.id.tv_edit).performClick();
        AddOrEditAddrActivity edit = Host.next(manager, 5000);
        // Saving at once, without touching the region, must be refused because the stored county
        // is not in the region list.
        Host.click(edit, R.id.tv_right);
        assertTrue(Mine.toast("请先选择地区"));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void pickAnAddressForAPrize() {
        MainActivity main = Mine.tab();
        Host.click(main, R.id.rb_wabao);
        // The condition is never met, so this call only pauses before the store icon is tapped.
        Host.waitFor(() -> false, 500);
        DiamondStoreActivity store = Mine.tap(main, R.id.iv_store);
        // The item is clicked by its text once it shows; on failure the message lists every text
        // on the store screen.
        boolean shown = Host.waitFor(() -> Mine.clickText(store.findViewById(R.id.recyclerView), "限时抢：智能手表"), 8000);
        assertTrue(Host.texts(store.getWindow().getDecorView()), shown);
        DiamondGoodsDetailActivity detail = Host.next(store, 5000);
        AddressManagerActivity picker = Mine.tap(detail, R.id.ll_addr);
        ListView list = picker.findViewById(R.id.listView);
        Mine.rows(list, 2);
        Mine.row(list, find(list, "张小明")).performClick();
        // In pick mode a row click finishes the list at once and returns the chosen address as the
        // Serializable extra "addr".
        assertTrue(picker.isFinishing());
        Address picked = (Address) shadowOf(picker).getResultIntent().getSerializableExtra("addr");
        assertEquals("张小明", picked.receiver);
        Mine.back(picker, detail);
        assertEquals("已选择默认地址", text(detail.getWindow().getDecorView(), R.id.tv_addr));
    }
}
