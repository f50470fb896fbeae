/*
 * Covers the settings screen, the about page, the share dialog and the feedback form reached from
 * the Mine tab, each test starting its own logged-in app through Mine.tab or Mine.open. Results
 * are read from toasts, dialog texts, started intents and view visibility through Robolectric
 * shadows. One test changes the update data held by server.Server through reflection so the app
 * sees a newer version. The feedback tests check both refusals (missing description or contact,
 * over 200 characters) and a full post with a picked image.
 */
package com.gz.lian.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gz.lian.Host;
import com.gz.lian.R;
import com.gz.lian.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Settings, about, share, feedback (U30-U33). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static String text(View root, int id) {
        // Looks the view up under the given root, such as a decor view, and returns its text.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void clearCacheCheckUpdateAndLogOut() {
        MainActivity main = Mine.tab();
        SetupActivity setup = Mine.tap(main, R.id.ll_setup);
        // Storage permissions are granted before clearing the cache, which touches files.
        shadowOf(setup.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host.click(setup, R.id.ll_cache);
        assertTrue(Mine.toast("缓存清理成功"));
        Host.click(setup, R.id.ll_check_update);
        // The stand-in's version entry is the app's own (1).
        assertTrue(Mine.toast("已是最新版本"));

        // After the confirm dialog, the settings screen must have started LoginActivity, and the
        // main screen's Mine header returns to its logged-out state with tv_go_login and 未登录.
        Host.click(setup, R.id.tv_logout);
        Mine.confirm();
        assertTrue(Mine.started(setup, com.gz.lian.ui.user.login.LoginActivity.class));
        assertTrue(Host.waitFor(() -> main.findViewById(R.id.tv_go_login).getVisibility() == View.VISIBLE, 5000));
        assertEquals("未登录", text(main.getWindow().getDecorView(), R.id.tv_nickname));
    }

    @Test
    public void newerVersionIsOfferedForDownload() throws Exception {
        MainActivity main = Mine.tab();
        // Reads the private static misc JSON of server.Server and sets the first update entry's
        // version to 2 before the settings screen opens, so its check finds a newer release.
        java.lang.reflect.Field misc = server.Server.class.getDeclaredField("misc");
        misc.setAccessible(true); // the stand-in publishes version 2 (its data is reset for the next test)
        ((com.google.gson.JsonObject) misc.get(null)).getAsJsonArray("update").get(0).getAsJsonObject().addProperty("version", 2);
        SetupActivity setup = Mine.tap(main, R.id.ll_setup);
        // The offer dialog appears just from opening settings, with no tap on ll_check_update, so
        // the test waits up to 8 s for it.
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发现新版本"), 8000));
        String offer = Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(offer, offer.contains("立即更新") && offer.contains("以后再说") && offer.contains("修复已知问题"));
        // Besides the dialog, the settings row itself marks the new version with iv_new_version.
        assertEquals(View.VISIBLE, setup.findViewById(R.id.iv_new_version).getVisibility());
    }

    @Test
    public void aboutShowsVersionAndDials() {
        AboutActivity about = Mine.open(R.id.ll_about);
        assertEquals("V1.0", text(about.getWindow().getDecorView(), R.id.tv_version));
        Host.click(about, R.id.tv_phone);
        // The next started intent is read directly, so tapping tv_phone must be the first thing
        // that starts an activity here, and it must be a dial intent.
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
    }

    @Test
    public void shareEndsAsWithoutWechatQqOrWeibo() {
        MainActivity main = Mine.tab();
        for (int id : new int[]{R.id.tv_wechat, R.id.tv_qq, R.id.tv_weibo}) {
            // The toast record is reset each round so the previous target's 分享失败 cannot satisfy
            // this round's wait.
            ShadowToast.reset();
            Host.click(main, R.id.ll_share);
            ShadowDialog.getLatestDialog().findViewById(id).performClick();
            assertTrue(main.getResources().getResourceEntryName(id), Mine.toast("分享失败"));
            // Each target must both show the failure toast and close the share dialog before the
            // next round opens it again.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /** A small picture file, as the gallery would hand back. */
    private static Uri picture(Activity a) throws Exception {
        // Writes a 40×40 PNG into the activity's cache dir and returns its file Uri for the picker
        // result.
        File f = new File(a.getCacheDir(), "feedback.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    @Test
    public void feedbackWithTypeContactAndImage() throws Exception {
        MainActivity main = Mine.tab();
        FeedBackActivity feedback = Mine.tap(main, R.id.ll_feedback);
        EditText content = feedback.findViewById(R.id.et_content);
        content.setText("搜索结果页加载慢");
        Host.click(feedback, R.id.tv_post);
        // A post with a description but no contact is refused with this toast before anything is
        // sent.
        assertTrue(Mine.toast("请输入联系方式"));
        ((EditText) feedback.findViewById(R.id.et_phone)).setText("13900000077");
        feedback.findViewById(R.id.rb_gongneng).performClick();
        android.widget.GridView grid = feedback.findViewById(R.id.gridView);
        // Cell 0 of the image grid holds the image view whose tap starts a picker for result.
        // After one picture comes back, the grid holds two cells.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageView).performClick();
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        // Hands the picker's result back with the PNG's Uri, as the picker would on success.
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(feedback)));
        assertEquals(2, grid.getAdapter().getCount());
        Host.click(feedback, R.id.tv_post);
        assertTrue(Mine.toast("提交成功"));
        // A successful post finishes the feedback screen.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void feedbackStopsAt200Characters() {
        FeedBackActivity feedback = Mine.tap(Mine.tab(), R.id.ll_feedback);
        EditText content = feedback.findViewById(R.id.et_content);
        Host.click(feedback, R.id.tv_post);
        // Posting an empty description is refused first.
        assertTrue(Mine.toast("请输入反馈描述再提交"));
        // Builds 201 'a' characters, one over the limit. The field must keep 200, warn with a
        // toast, and the counter must read 200/200.
        content.setText(new String(new char[201]).replace('\0', 'a'));
        assertTrue(Mine.toast("最多输入200个字符"));
        assertEquals(200, content.getText().length());
        assertEquals("200/200", text(feedback.getWindow().getDecorView(), R.id.tv_limit));
    }
}
