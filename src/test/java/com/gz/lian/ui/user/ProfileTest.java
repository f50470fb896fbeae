/*
 * Exercises the profile screen opened from the Mine tab's account header for a newly registered
 * account: nickname, a cropped avatar upload, gender, and real-name verification. center opens the
 * profile from MainActivity and text reads a TextView by id. me loads the logged-in user from
 * UserImpl by the uid stored through LocalDataUtil, so saved values are checked in the local user
 * record as well as on screen. Reopening the profile at the end shows the edits persist beyond the
 * screen that made them.
 */
package com.gz.lian.ui.user;

import static com.gz.lian.ui.user.UserSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gz.lian.Host;
import com.gz.lian.R;
import com.gz.lian.db.impl.UserImpl;
import com.gz.lian.mode.User;
import com.gz.lian.ui.MainActivity;
import com.gz.lian.utils.FileUtil;
import com.gz.lian.utils.LocalDataUtil;
import com.gz.lian.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** 我的 → account header (个人资料): nickname, avatar, gender, real-name verification (fresh accounts). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void grant() {
        grantStorage();
    }

    private static Activity center(MainActivity main) {
        mine(main, R.id.ll_mine_info);
        return Host.next(main, 5000);
    }

    private static String text(Activity a, int id) {
        return ((TextView) v(a, id)).getText().toString();
    }

    private static User me(Activity a) {
        // Reads the stored logged-in uid on each call, so the latest saved user row is returned.
        return UserImpl.getUser(LocalDataUtil.getData(a, "logined_uid", long.class));
    }

    @Test
    public void editNicknameAvatarAndGender() throws Exception {
        MainActivity main = freshAccount(freshPhone());
        Activity center = center(main);
        tap(center, R.id.ll_nickname);
        Activity nick = Host.next(center, 5000);
        // The typed text ends in symbols, and the next check expects the field to hold only 新名字,
        // so the field itself must drop those characters.
        type(nick, R.id.et_nickname, "新名字!@#");
        assertEquals("新名字", text(nick, R.id.et_nickname));
        tap(nick, R.id.tv_finish);
        assertToast("修改成功");

        tap(center, R.id.iv_avatar);
        ListView menu = (ListView) dialog(R.id.listView).findViewById(R.id.listView);
        // Taps row 0 of the avatar menu dialog as a user would. pick then hands back a photo file
        // made by photo, as a chooser would.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        pick(center, photo(center, "me.png"));
        Activity crop = Host.next(center, 5000);
        // The crop view can only clip once it has been laid out, so the test waits for a nonzero
        // width before tapping finish.
        assertTrue(Host.waitFor(() -> v(crop, R.id.clip_image_view).getWidth() > 0, 5000));
        tap(crop, R.id.tv_finish);
        assertToast("上传成功");
        String url = me(center).avatar;
        // The stored avatar is a URL on the avatar host whose last path segment names the cached
        // upload file. The bytes served back must match the bytes sent, byte for byte.
        assertTrue(url, url.startsWith("http://cdn4.avatars.example/avatar_"));
        try (InputStream in = new URL(url).openStream()) {
            File sent = new File(FileUtil.getCacheDir(), url.substring(url.lastIndexOf('/') + 1));
            assertArrayEquals(Files.readAllBytes(sent.toPath()), in.readAllBytes());
        }

        ((RadioButton) v(center, R.id.rb_women)).setChecked(true);
        // Checking the radio button saves the gender with no confirm step. The user record shows
        // gender 1 once rb_women is chosen, which can take up to 10 s.
        assertTrue(Host.waitFor(() -> me(center).gender == 1, 10000));
        Activity again = center(main);
        assertEquals("新名字", text(again, R.id.tv_nickname));
        assertTrue(((RadioButton) v(again, R.id.rb_women)).isChecked());
    }

    @Test
    public void realNameWithIdNumberAndTwoPhotos() throws Exception {
        MainActivity main = freshAccount(freshPhone());
        Activity real = realName(main);
        // Right after submission the screen shows its auditing layout; the passed status is
        // checked later on the reopened profile.
        assertEquals(View.VISIBLE, v(real, R.id.ll_auditing).getVisibility());
        real.finish();
        Activity center = center(main);
        assertTrue(Host.waitFor(() -> "已认证".equals(text(center, R.id.tv_realname_status)), 10000));
        tap(center, R.id.ll_real_name);
        Activity shown = Host.next(center, 5000);
        assertEquals(View.VISIBLE, v(shown, R.id.ll_info).getVisibility());
        // The ID number is shown masked. The expected text is built with the same
        // Utils.secretIDCard, so the test does not hard-code the mask.
        assertEquals(Utils.secretIDCard("11010119900101123X"), text(shown, R.id.tv_id_no));
    }
}
