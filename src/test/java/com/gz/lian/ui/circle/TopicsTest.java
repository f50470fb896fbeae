/*
 * Drives a circle's topic screens as a member and as an owner: reading, filtering and paging the
 * topic list, searching, publishing with pictures, liking, collecting, sharing, reporting,
 * moderating and editing. Each test opens a circle from My circles through the Steps helpers, then
 * checks texts, toasts and list counts. Per-topic actions work on a list row: row() climbs from
 * the text that seek() found to the ListView item, whose icons are then clicked. pullUp() fakes a
 * finger drag on the refresh layout to load the next page. pickImages() answers the app's image
 * chooser with copied placeholder files and passes the result back through back().
 */
package com.gz.lian.ui.circle;

import static com.gz.lian.ui.circle.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.gz.lian.Host;
import com.gz.lian.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/** C8-C14: a circle's topics as a member: reading, searching, publishing, marking, moderating. */
@RunWith(RobolectricTestRunner.class)
public class TopicsTest {

    @After
    public void settle() {
        Steps.settle();
    }

    @Test
    public void readTopicsFilteredAndLoadMore() {
        CircleDetailActivity home = openMine(Host.startLoggedIn(), "链网交流圈");
        seek(home, "欢迎来到链网交流圈");
        ListView list = home.findViewById(R.id.listView);
        // The first page is taken to have loaded once the list holds more than 20 topics; that
        // count becomes the baseline for paging and filtering.
        Host.waitFor(() -> list.getAdapter().getCount() > 20, 10000);
        int firstPage = list.getAdapter().getCount();
        // Dragging past the end loads a second page, so the count must grow beyond the first page.
        pullUp(home);
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() > firstPage, 10000));
        // The owner-only filter shrinks the list, and a topic by another member must vanish.
        click(home, R.id.tv_owner_only);
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() < firstPage, 10000));
        assertFalse(shows(home, "今天收了一个三位数字域名"));
        // The featured filter shows the featured topic and hides the welcome topic.
        click(home, R.id.tv_jinghua);
        seek(home, "今天收了一个三位数字域名");
        assertFalse(shows(home, "欢迎来到链网交流圈"));
        click(home, R.id.tv_owner_only); // owner only, then back to all: more loads again
        assertTrue(Host.waitFor(() -> !shows(home, "今天收了一个三位数字域名"), 10000));
        click(home, R.id.tv_owner_only);
        // Turning owner-only off again must bring the list back to exactly the first page, after
        // which paging must still work.
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == firstPage, 10000));
        pullUp(home);
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() > firstPage, 10000));
    }

    @Test
    public void searchTopicsInCircle() {
        CircleDetailActivity home = openMine(Host.startLoggedIn(), "链网交流圈");
        click(home, R.id.iv_search);
        SearchTopicActivity search = next(home);
        search(search, "域名");
        see(search, "三位数字域名");
        // Opens the full result list for topics, which must hold more than three rows.
        click(search, R.id.tv_more_join);
        SearchTopicMoreActivity more = next(search);
        ListView list = more.findViewById(R.id.listView);
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() > 3, 10000));
        tap(more, "三位数字域名");
        see(next(more), "域名老王");
    }

    @Test
    public void publishTopicWithImages() throws Exception {
        CircleDetailActivity home = openMine(Host.startLoggedIn(), "电商卖家圈");
        see(home, "双十一备货经验分享");
        click(home, R.id.tv_publish);
        PublishTopicActivity publish = next(home);
        // Publishing is disabled until there is content.
        assertFalse(publish.findViewById(R.id.tv_right).isEnabled());
        type(publish, R.id.et_content, "新到一批包装盒，有需要的私聊");
        click(publish, R.id.iv_photo);
        // Without storage permission, the photo button shows an alert that mentions storage
        // instead of opening the chooser.
        assertTrue(Steps.texts(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).contains("存储空间"));
        // Grants both storage permissions through the shadow application, so the next photo click
        // opens the chooser.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Drops the screens started so far so that next(publish) builds the chooser and not an
        // earlier intent.
        drain(publish);
        click(publish, R.id.iv_photo);
        pickImages(next(publish), 2);
        click(publish, R.id.tv_right);
        // Allows up to 15000 ms for the topic and its two pictures to be sent.
        assertTrue(Host.waitFor(publish::isFinishing, 15000));
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
        // Passes the publish result to the circle's home screen, which then lists the new topic.
        back(publish);
        see(home, "新到一批包装盒");
    }

    @Test
    public void likeCollectShareAndReportTopic() {
        CircleDetailActivity home = openMine(Host.startLoggedIn(), "电商卖家圈");
        View row = row(seek(home, "双十一备货经验分享"));
        // The liker's name shows on the topic's row after the like.
        row.findViewById(R.id.iv_like).performClick();
        see(home, "链网小明");
        // The row is found again with seek before each further action instead of reusing the row
        // from the like.
        row(seek(home, "双十一备货经验分享")).findViewById(R.id.iv_collect).performClick();
        Host.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The wait above is not asserted; this line is what fails if the toast never came.
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        row(seek(home, "双十一备货经验分享")).findViewById(R.id.iv_share).performClick();
        seeIn(Steps::dialog, "微信好友");
        row(seek(home, "双十一备货经验分享")).findViewById(R.id.iv_menu).performClick();
        tapDialog("举报当前主题");
        ReportTopicActivity report = next(home);
        // Picks a report reason before submitting; the report screen must then close.
        click(report, R.id.rb_2);
        click(report, R.id.tv_right);
        assertTrue(Host.waitFor(report::isFinishing, 10000));
    }

    @Test
    public void topicDetailFromMyCollectedTopics() {
        MyCircleActivity my = myCircles(Host.startLoggedIn());
        click(my, R.id.iv_right);
        MyCollectTopicsActivity collected = next(my);
        see(collected, "域名老王 · 链网交流圈"); // the author's card name in that circle
        tap(collected, "今天收了一个三位数字域名");
        TopicDetailActivity detail = next(collected);
        detail.findViewById(R.id.iv_avatar).performClick(); // before the topic has loaded
        see(detail, "域名老王");
        see(detail, "今天收了一个三位数字域名");
    }

    @Test
    public void ownerModeratesTopics() {
        CircleDetailActivity home = openMine(Host.startLoggedIn(), "链网交流圈");
        // Pins a topic, then marks it as featured; the featured filter must then list it.
        menu(home, "第20条讨论", "置顶当前主题");
        Host.waitFor(() -> "置顶成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        menu(home, "第20条讨论", "设为精华主题");
        click(home, R.id.tv_jinghua);
        see(home, "第20条讨论");
        // Tapping owner-only twice returns the list to all topics before the delete.
        click(home, R.id.tv_owner_only);
        click(home, R.id.tv_owner_only);
        menu(home, "第19条讨论", "删除当前主题");
        // The deleted topic must disappear once the list reloads.
        assertTrue(Host.waitFor(() -> !shows(home, "第19条讨论"), 10000));
    }

    @Test
    public void ownerRemovesAdminAndBlacklistsFromTopicDetail() {
        CircleDetailActivity home = openMine(Host.startLoggedIn(), "链网交流圈");
        click(home, R.id.iv_search);
        SearchTopicActivity search = next(home);
        search(search, "三位数字");
        tap(search, "三位数字");
        TopicDetailActivity admin = next(search);
        see(admin, "域名老王");
        click(admin, R.id.iv_menu);
        tapDialog("取消管理员");
        assertTrue(Host.waitFor(() -> "取消管理员成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The search screen is still open under the topic detail, so it is reused for the second
        // query.
        search(search, "竞价结束");
        tap(search, "竞价结束");
        TopicDetailActivity detail = next(search);
        see(detail, "链圈阿花");
        click(detail, R.id.iv_menu);
        tapDialog("拉黑该成员");
        tapDialog("确定");
        Host.waitFor(() -> "拉黑成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("拉黑成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void memberFootprint() {
        CircleDetailActivity home = openMine(Host.startLoggedIn(), "音乐分享圈");
        View row = row(seek(home, "分享一首最近单曲循环的歌"));
        // The avatar on a topic row opens the author's footprint, which lists that topic.
        row.findViewById(R.id.iv_avatar).performClick();
        FootprintActivity footprint = next(home);
        see(footprint, "链圈阿花");
        see(footprint, "分享一首最近单曲循环的歌");
    }

    @Test
    public void editOwnTopic() {
        CircleDetailActivity home = openMine(Host.startLoggedIn(), "音乐分享圈");
        click(home, R.id.iv_search);
        SearchTopicActivity search = next(home);
        search(search, "歌单");
        tap(search, "歌单");
        TopicDetailActivity detail = next(search);
        see(detail, "这个圈子的歌单太棒了");
        click(detail, R.id.iv_menu);
        tapDialog("编辑当前主题");
        EditTopicActivity edit = next(detail);
        type(edit, R.id.et_content, "这个圈子的歌单真的很棒");
        click(edit, R.id.tv_right);
        // Passes the edit screen's result back to the topic detail, which must show the new text.
        back(edit);
        see(detail, "这个圈子的歌单真的很棒");
    }

    /** The list row holding the view. */
    private static View row(View v) {
        // Climbs from v until its parent is the ListView, yielding the row's view; v must be
        // inside a ListView item.
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /**
     * Opens the topic row's menu and taps the given item in the menu dialog.
     */
    private static void menu(CircleDetailActivity home, String topic, String item) {
        row(seek(home, topic)).findViewById(R.id.iv_menu).performClick();
        tapDialog(item);
    }

    /** Drags the list up past its end, as a finger does to load the next page. */
    private static void pullUp(Activity a) {
        ListView list = a.findViewById(R.id.listView);
        // Selects the last item, then waits up to 3000 ms until the list can no longer scroll
        // down, so the drag starts at the end.
        list.setSelection(list.getAdapter().getCount() - 1);
        Host.waitFor(() -> !list.canScrollVertically(1), 3000);
        View rl = a.findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 400, moves up 60 px in each of ten steps 10 ms apart to y
        // -200, and lifts at -200 after 200 ms: a 600 px upward drag.
        rl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
        for (int i = 1; i <= 10; i++) {
            rl.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 400 - i * 60, 0));
        }
        rl.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, -200, 0));
        // Runs the main looper so the load started by the drag gets going.
        idle();
    }

    /** Answers the app's image chooser with picture files, as it answers when pictures are ticked. */
    private static void pickImages(Activity chooser, int n) throws Exception {
        // Each of the n pictures is its own temp copy of the placeholder picture, so every path
        // differs.
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            File f = File.createTempFile("pick", ".png");
            Files.copy(Paths.get("stubs/server/placeholder.png"), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            paths.add(f.getPath());
        }
        // The picked paths go back under the "images" extra; back() then hands this result to the
        // screen that opened the chooser.
        chooser.setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("images", paths));
        chooser.finish();
        back(chooser);
    }
}
