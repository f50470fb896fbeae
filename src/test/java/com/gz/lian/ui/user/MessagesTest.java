/*
 * Registers a new account on the Mine tab in Robolectric, then opens the message center and checks
 * that a welcome notice is listed and that showing the list leaves the account with no unread
 * notices. registerFreshAccount walks the login screen and the two register steps, reads the SMS
 * code that server.Server recorded for the phone, and returns the main activity with the new
 * account logged in. The test then reads the logged-in uid through LocalDataUtil and asks
 * NoticeImpl for its unread count before and after the list loads.
 */
package com.gz.lian.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.gz.lian.Host;
import com.gz.lian.R;
import com.gz.lian.db.impl.NoticeImpl;
import com.gz.lian.ui.MainActivity;
import com.gz.lian.utils.LocalDataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message center lists the stored notices and marks them read (U28). */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * The 200 ms wait always runs to its end because the condition is never true, which lets
     * fragment changes settle. The last fragment the manager holds is then taken as the step now
     * shown. An empty fragment list makes get(-1) throw.
     */
    private static View fragmentView(FragmentActivity a) {
        Host.waitFor(() -> false, 200);
        java.util.List<Fragment> fs = a.getSupportFragmentManager().getFragments();
        return fs.get(fs.size() - 1).getView();
    }

    /** Registers a fresh account from the Mine tab, as a new user does; the stand-in greets it with a notice. */
    private static MainActivity registerFreshAccount() {
        MainActivity main = Host.startApp();
        Host.click(main, R.id.rb_mine);
        Host.waitFor(() -> main.findViewById(R.id.ll_mine_info) != null, 5000);
        FragmentActivity login = Mine.tap(main, R.id.ll_mine_info);
        Host.waitFor(() -> login.findViewById(R.id.tv_register) != null, 5000);
        FragmentActivity register = Mine.tap(login, R.id.tv_register);
        // Builds an unused 11-digit phone from the clock. The modulo keeps the tail in 0..89999998
        // and adding 10000000 makes it eight digits: nanoTime 5,000,000,000 gives 5,000,000, then
        // 15,000,000, so the phone is 13715000000.
        String phone = "137" + (10000000 + (System.nanoTime() / 1000) % 89999999);
        Host.waitFor(() -> register.findViewById(R.id.et_phone) != null, 5000);
        View one = fragmentView(register);
        ((EditText) one.findViewById(R.id.et_phone)).setText(phone);
        one.findViewById(R.id.tv_get_code).performClick();
        // The code field can only be filled once the tv_get_code request has reached server.Server
        // and it holds a code for this phone.
        Host.waitFor(() -> server.Server.smsCode(phone) != null, 8000);
        ((EditText) one.findViewById(R.id.et_code)).setText(server.Server.smsCode(phone));
        one.findViewById(R.id.btn_next).performClick();
        // Step one is over when the last fragment's view is no longer the first step's, so the
        // password fields are now on screen.
        Host.waitFor(() -> fragmentView(register) != one, 8000);
        View two = fragmentView(register);
        ((EditText) two.findViewById(R.id.et_psw)).setText("abc12345");
        ((EditText) two.findViewById(R.id.et_psw1)).setText("abc12345");
        two.findViewById(R.id.btn_confirm).performClick();
        assertTrue(Mine.toast("设置成功"));
        // The extra second lets the requests that follow registration finish inside this test.
        Host.waitFor(() -> false, 1000);
        return main;
    }

    @Test
    public void messageCenterListsNoticesAndMarksThemRead() {
        MainActivity main = registerFreshAccount();
        long uid = LocalDataUtil.getData(main, "logined_uid", long.class);
        // The notice arrives asynchronously. Without waiting for at least one unread notice, the
        // final zero-count check could pass without anything having been marked read.
        assertTrue(Host.waitFor(() -> NoticeImpl.getUnReadCount(uid) > 0, 8000));
        MessageCenterActivity messages = Mine.tap(main, R.id.tv_message);
        ListView list = messages.findViewById(R.id.listView);
        Mine.rows(list, 1);
        assertTrue(Mine.rowTexts(list).contains("欢迎加入链网"));
        // Only opening and listing the notices should mark them read; no row is tapped.
        assertEquals(0, NoticeImpl.getUnReadCount(uid));
    }
}
