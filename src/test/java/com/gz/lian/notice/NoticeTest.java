package com.gz.lian.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.gz.lian.Host;
import com.gz.lian.R;
import com.gz.lian.db.impl.NoticeImpl;
import com.gz.lian.mode.BaseNotice;
import com.gz.lian.service.CoreService;
import com.gz.lian.ui.MainActivity;
import com.gz.lian.ui.SplashActivity;
import com.gz.lian.ui.wabao.WabaoTest;
import com.gz.lian.utils.LocalDataUtil;
import com.gz.router.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/** Server notices (notify), the heartbeat service, the notification tap and forced states (coerce). */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    /** Lets replies still in flight land before the next test's fresh app state. */
    @org.junit.After
    public void settle() {
        // The condition never holds, so waitFor simply waits the full 1.5 seconds.
        Host.waitFor(() -> false, 1500);
    }

    /** Makes the app send a request, as opening the diamond records and leaving them does. */
    static void anyRequest(MainActivity main) {
        // Opening the diamond records starts a screen that loads from the server; finishing the
        // screen Host.next returns puts the main screen in front again.
        WabaoTest.wabao(main).findViewById(R.id.tv_diamond).performClick();
        Host.next(main, 5000).finish();
    }

    static boolean stored(String text) {
        // Only the newest page for user 1 is scanned, and only an unread notice matches, so a
        // notice already read does not satisfy the check.
        for (BaseNotice n : NoticeImpl.queryNotices(0, 1)) {
            if (n.content != null && n.content.contains(text) && n.read == 0) {
                return true;
            }
        }
        return false;
    }

    static Notification posted(Application app, String title) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // Matches by content title; the first notification with that title is returned, or
            // null when none has it.
            if (title.equals(shadowOf(n).getContentTitle().toString())) {
                return n;
            }
        }
        return null;
    }

    static int broadcasts(Application app, String action) {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Counts every broadcast with this action sent since the last clearBroadcastIntents.
            n += action.equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }

    /** The next screen the app started, skipping permission requests (intents with no component). */
    static Intent started(Application app) {
        Intent i;
        // Intents without a component are drained and dropped; a null result means nothing more
        // was started.
        while ((i = shadowOf(app).getNextStartedActivity()) != null && i.getComponent() == null) {
            continue;
        }
        return i;
    }

    static Intent next(Application app) {
        Intent[] i = new Intent[1];
        // The lambda stores what it found in the array because it cannot assign a local; the
        // assert fails if no screen starts within five seconds.
        assertTrue(Host.waitFor(() -> (i[0] = started(app)) != null, 5000));
        return i[0];
    }

    @Test
    public void queuedNoticeIsStoredAckedBroadcastAndPosted() {
        MainActivity main = Host.startLoggedIn();
        Application app = main.getApplication();
        // Queues a type 101 notice for user 1; it reaches the app only with the next reply.
        server.Server.notice(1, 101, "域名到期提醒", "<p>您的域名即将到期</p>", null);
        anyRequest(main);
        assertTrue(Host.waitFor(() -> stored("您的域名即将到期"), 10000));
        assertTrue(Host.waitFor(() -> broadcasts(app, "new_message") > 0, 5000));
        Notification n = posted(app, "域名到期提醒");
        assertNotNull(n);
        // The shown text is the notice content without its paragraph tags.
        assertEquals("您的域名即将到期", shadowOf(n).getContentText().toString().trim());
        // Acknowledged: later replies no longer carry it.
        Host.waitFor(() -> false, 1000);
        // Clearing the broadcasts and sending another request shows that the acknowledged notice
        // is not delivered a second time.
        shadowOf(app).clearBroadcastIntents();
        anyRequest(main);
        Host.waitFor(() -> false, 1000);
        assertEquals(0, broadcasts(app, "new_message"));
    }

    @Test
    public void noticeAfterAnEmptyNoticeEntryIsStillStored() {
        Host.startLoggedIn();
        // The content field is itself a JSON string, hence the double escaping; the notice is
        // handed to the handler directly instead of being queued on the server.
        String notice = "{\"id\":901,\"uid\":1,\"type\":101,\"content\":\"{\\\"title\\\":\\\"公告\\\",\\\"is_notice\\\":1,\\\"content\\\":\\\"<p>第二条</p>\\\"}\"}";
        // The first entry carries an empty notice array, and the test requires the handler to go
        // on to the second entry rather than stop there.
        com.gz.volley.VolleyInitialization.getInstance().getCallBackListener()
                .handleNotice("[[\"User\",\"notice\",[]],[\"User\",\"notice\",[" + notice + "]]]");
        assertTrue(Host.waitFor(() -> stored("第二条"), 5000));
    }

    @Test
    public void circleKickNoticeOpensKickedCircle() throws Exception {
        MainActivity main = Host.startLoggedIn();
        JsonObject extra = new JsonObject();
        extra.addProperty("circle_id", "1");
        extra.addProperty("circle_name", "链网交流圈");
        // Opens a circle detail screen first, so the kick notice arrives while that circle is in
        // front.
        Router.with(main).toCircleDetailActivity("1").start();
        Activity circle = Host.next(main, 5000);
        Host.waitFor(() -> false, 1000);
        // The notice comes with the next heartbeat.
        server.Server.notice(1, 306, "圈子通知", "你已被移出圈子", extra);
        // Starting the service directly makes it send a heartbeat whose reply carries the queued
        // type 306 notice.
        ServiceController<CoreService> service = Robolectric.buildService(CoreService.class).create().startCommand(0, 1);
        Activity kicked;
        try {
            // The service is destroyed in finally so it stops beating even when the wait for the
            // next screen fails.
            kicked = WabaoTest.screen(circle);
        } finally {
            service.destroy();
        }
        assertEquals("com.gz.lian.ui.circle.KickedCircleActivity", kicked.getClass().getName());
        assertTrue(Host.texts(kicked.getWindow().getDecorView()).contains("链网交流圈"));
        assertTrue(stored("你已被移出圈子"));
        // A kick notice is stored but posts no notification with its title.
        assertNull(posted(main.getApplication(), "圈子通知"));
    }

    @Test
    public void tappingNotificationOpensMessageCenter() throws Exception {
        MainActivity main = Host.startLoggedIn();
        Application app = main.getApplication();
        server.Server.notice(1, 101, "系统公告", "<p>维护通知</p>", null);
        anyRequest(main);
        assertTrue(Host.waitFor(() -> posted(app, "系统公告") != null, 10000));
        Notification n = posted(app, "系统公告");
        // While the main screen lives, the message center opens at once.
        n.contentIntent.send();
        Intent direct = next(app);
        assertEquals("com.gz.lian.ui.user.MessageCenterActivity", direct.getComponent().getClassName());
        // With the app closed, through the start screen and the main screen.
        MainActivity.IS_ALIVE = false;
        n.contentIntent.send();
        Intent viaSplash = next(app);
        assertEquals(SplashActivity.class.getName(), viaSplash.getComponent().getClassName());
        // The splash screen is built from the very intent the tap produced, so whatever the tap
        // carries reaches the main screen and then the message center.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, viaSplash).setup().get();
        Activity main2 = WabaoTest.screen(splash);
        assertEquals(MainActivity.class, main2.getClass());
        assertEquals("com.gz.lian.ui.user.MessageCenterActivity", WabaoTest.screen(main2).getClass().getName());
    }

    @Test
    public void heartbeatServiceBringsNotices() {
        MainActivity main = Host.startLoggedIn();
        Intent started = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(CoreService.class.getName(), started.getComponent().getClassName());
        server.Server.notice(1, 101, "心跳一", "<p>第一条</p>", null);
        // The count is taken first because requests made earlier may already have reached the
        // heartbeat endpoint.
        int beats = server.Server.hits("Article/heart_beat");
        ServiceController<CoreService> service = Robolectric.buildService(CoreService.class, started).create().startCommand(0, 1);
        try {
            assertTrue(Host.waitFor(() -> server.Server.hits("Article/heart_beat") == beats + 1, 5000));
            // The first beat's time is read only after it is seen, so the measured gap is allowed
            // between 13 and 18 seconds around the expected 15.
            long first = System.currentTimeMillis();
            assertTrue(Host.waitFor(() -> stored("第一条"), 5000));
            // The next beat comes 15 seconds later.
            assertTrue(Host.waitFor(() -> server.Server.hits("Article/heart_beat") == beats + 2, 20000));
            long gap = System.currentTimeMillis() - first;
            assertTrue("gap " + gap, gap > 13000 && gap < 18000);
        } finally {
            service.destroy();
        }
    }

    @Test
    public void coerceKickedLoggedOutOrNothing() throws Exception {
        MainActivity main = Host.startLoggedIn();
        Application app = main.getApplication();
        // Coerce code 1 carries a message but changes nothing: the user stays logged in and no
        // screen opens.
        server.Server.coerce(1, 1, "系统维护中");
        anyRequest(main);
        // A short wait so the reply to code 1 is handled before checking that nothing changed.
        Host.waitFor(() -> false, 500);
        assertEquals(1L, (long) LocalDataUtil.getData(app, "logined_uid", long.class));
        assertNull(started(app));
        // Code 2 opens the kicked screen with the server's message in the msg extra.
        server.Server.coerce(1, 2, "您的账号已在其他设备登录");
        anyRequest(main);
        Intent kicked = next(app);
        assertEquals("com.gz.lian.ui.KickedActivity", kicked.getComponent().getClassName());
        assertEquals("您的账号已在其他设备登录", kicked.getStringExtra("msg"));
        // Code 3 logs out without a screen: the stored uid becomes 0 and the third fragment the
        // main screen holds shows its login entry again.
        server.Server.coerce(1, 3, "登录已失效");
        anyRequest(main);
        assertTrue(Host.waitFor(() -> LocalDataUtil.getData(app, "logined_uid", long.class) == 0, 5000));
        View tab = main.getSupportFragmentManager().getFragments().get(2).getView();
        assertTrue(Host.waitFor(() -> tab.findViewById(R.id.tv_login).getVisibility() == View.VISIBLE, 5000));
    }
}
