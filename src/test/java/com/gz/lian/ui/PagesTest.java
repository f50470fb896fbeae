package com.gz.lian.ui;

import static com.gz.lian.ui.Steps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gz.lian.Config;
import com.gz.lian.Host;
import com.gz.lian.R;
import com.gz.lian.mode.DomainSaleDetail;
import com.gz.lian.ui.market.MarketTest;
import com.gz.lian.utils.LocalDataUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Web pages, chain records and the forced-logout screen. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @After
    public void settle() { // lets replies still in flight land before the next test's app starts
        Host.waitFor(() -> false, 1500);
    }

    @Test
    public void webPageAndChainPageOpen() {
        MainActivity main = Host.startApp();
        // Opens the first row of the first market list; the sale detail loads asynchronously into
        // the field mDetail, so the test waits for it.
        Activity detail = MarketTest.row(main, MarketTest.marketPage(main, 1), 1);
        assertTrue(Host.waitFor(() -> Steps.field(detail, "mDetail") != null, 8000));
        DomainSaleDetail sale = Steps.field(detail, "mDetail");
        Activity web = tap(detail, R.id.tv_xieyi);
        // The agreement link loads the fixed trade URL from Config, while the chain link loads the
        // blockUrl of the sale that was loaded.
        assertEquals(Config.TRADE_URL, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        Activity chain = tap(detail, R.id.tv_blockchain);
        assertTrue(chain instanceof BlockChainWebActivity);
        assertEquals(sale.blockUrl, shadowOf((WebView) chain.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void kickedScreenShowsMessageAndOkLogsOut() throws Exception {
        MainActivity main = Steps.login("13800000003");
        // Logging the same phone in from another device ends the session this app holds.
        loginElsewhere("13800000003");
        Steps.drain(main);
        MarketTest.marketPage(main, 1); // the market lists load with the ended session
        Intent[] kicked = new Intent[1];
        assertTrue(Host.waitFor(() -> {
            // Each poll drains every started intent and keeps the one for KickedActivity, ignoring
            // other screens and intents without a component.
            for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
                kicked[0] = KickedActivity.class.getName().equals(i.getComponent() == null ? null
                        : i.getComponent().getClassName()) ? i : kicked[0];
            }
            return kicked[0] != null;
        }, 8000));
        // The kicked screen is built from the intent the app started, so it shows the message the
        // app passed on.
        KickedActivity screen = Robolectric.buildActivity(KickedActivity.class, kicked[0]).setup().get();
        assertEquals("你的账号已在其他设备登录", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        Host.click(screen, R.id.tv_ok);
        assertTrue(Host.waitFor(screen::isFinishing, 3000));
        // Confirming on the kicked screen leaves no stored token.
        assertEquals(null, LocalDataUtil.getData(screen, "logined_token", String.class));
    }

    @Test
    public void previewTopicImageAndSaveIt() {
        Activity circle = myCircle(Host.startLoggedIn());
        ListView topics = topics(circle);
        GridView images = null;
        // Walks the data rows past the headers until one shows its image grid; the loop has no end
        // bound, so it needs the loaded circle to hold such a topic.
        for (int i = topics.getHeaderViewsCount(); images == null; i++) { // the first topic with images
            GridView g = topics.getAdapter().getView(i, null, topics).findViewById(R.id.gv_images);
            images = g.getVisibility() == View.VISIBLE ? g : null;
        }
        // Tapping the first image of that grid opens the preview.
        Activity preview = tap(circle, images.getAdapter().getView(0, null, images).findViewById(R.id.imageView));
        assertTrue(preview instanceof ImagePreViewActivity);
        ViewPager pager = preview.findViewById(R.id.viewPager);
        assertTrue(Host.waitFor(() -> pager.getChildCount() > 0, 5000));
        // A long press on the shown image opens a menu dialog.
        pager.getChildAt(0).findViewById(R.id.imageView).performLongClick();
        ListView menu = Steps.dialog().findViewById(R.id.listView);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0); // "保存图片"
        // This wait only lets the save finish; the assert after it is what fails if the toast
        // never came.
        Host.waitFor(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()), 8000);
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
    }

    /** The topic list of a circle I have joined, once it has loaded. */
    static ListView topics(Activity circle) {
        // Polls the circle's fragments and keeps the CircleHomePageFragment whose view exists; the
        // array carries the result out of the lambda.
        android.support.v4.app.Fragment[] page = new android.support.v4.app.Fragment[1];
        assertTrue(Host.waitFor(() -> {
            for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) circle).getSupportFragmentManager().getFragments()) {
                page[0] = f instanceof com.gz.lian.ui.circle.CircleHomePageFragment && f.getView() != null ? f : page[0];
            }
            return page[0] != null;
        }, 8000));
        ListView list = page[0].getView().findViewById(R.id.listView);
        // Waits until at least one data row beyond the headers has loaded.
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount(), 8000));
        return list;
    }

    /** Home tab -> the first hot circle (the demo account's own): its topic list screen. */
    static Activity myCircle(MainActivity main) {
        // The home tab's list exists only once its fragment is built, so the lookup itself is
        // polled.
        assertTrue(Host.waitFor(() -> main.findViewById(R.id.listView) != null, 5000));
        ListView home = main.findViewById(R.id.listView);
        assertTrue(Host.waitFor(() -> home.getAdapter().getCount() > home.getHeaderViewsCount(), 8000));
        // The first row after the headers is the first hot circle; tapping it opens that circle's
        // screen.
        return tap(main, home.getAdapter().getView(home.getHeaderViewsCount(), null, home));
    }

    @Test
    public void pickImagesForPost() throws Exception {
        MainActivity main = Host.startLoggedIn();
        // Granting storage permissions up front lets the picker read the album without asking.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        java.io.File photo = java.io.File.createTempFile("photo", ".jpg"); // the phone's album holds one photo
        Album.photo = photo.getAbsolutePath();
        // Registering Album under the media store authority makes the picker's album query return
        // the temporary file.
        Robolectric.setupContentProvider(Album.class, android.provider.MediaStore.AUTHORITY);
        Activity circle = myCircle(main);
        topics(circle);
        Activity publish = tap(circle, R.id.tv_publish);
        Activity choose = tap(publish, R.id.iv_photo);
        Host.click(choose, R.id.tv_ok);
        // Confirming with nothing chosen only shows a toast.
        assertEquals("请至少选择一张图片", ShadowToast.getTextOfLatestToast());
        Host.click(choose, R.id.iv_triangle); // the arrow opens the album list like the title does
        assertEquals(View.VISIBLE, choose.findViewById(R.id.ll_album).getVisibility());
        // The second tap closes the album list again so the photo grid can be used.
        Host.click(choose, R.id.iv_triangle);
        GridView grid = choose.findViewById(R.id.gridView);
        // Two cells: the camera cell first, then the one photo.
        assertTrue(Host.waitFor(() -> grid.getAdapter().getCount() == 2, 5000)); // camera cell and the photo
        // Position 1 picks the photo.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // The confirm label counts the picks against the maximum of nine.
        assertTrue(Steps.screen(choose).contains("确定（1 / 9）"));
        Host.click(choose, R.id.tv_ok);
        assertTrue(choose.isFinishing());
        // The picker's result is handed to the publish screen as onActivityResult would receive
        // it, with the picker's own result intent.
        shadowOf(publish).receiveResult(new Intent(publish, ChooseImageActivity.class), Activity.RESULT_OK,
                shadowOf(choose).getResultIntent());
        // The publish screen's imageList then holds exactly the picked path.
        assertEquals(java.util.Collections.singletonList(photo.getAbsolutePath()), Steps.field(publish, "imageList"));
    }

    /** The phone's media store, holding one photo. */
    public static class Album extends android.content.ContentProvider {
        /**
         * Set by the test before the provider is registered; each query returns this path in the
         * DATA column.
         */
        static String photo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // Uri, projection, selection and order are ignored: every query yields the same
            // one-row cursor.
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{android.provider.MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{photo});
            return c;
        }
    }

    /** The same account logs in on another phone (straight to the stand-in). */
    static void loginElsewhere(String phone) throws Exception {
        // The login request as JSON, sent in the q form field for the same phone with a different
        // device name.
        String q = "{\"module\":\"LianUser\",\"action\":\"login\",\"args\":{\"account\":\"" + phone
                + "\",\"password\":\"d68e90776b7859116da6eb9f673192b2\",\"type\":0,\"device\":\"other-phone\"}}";
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.service.example/").openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(("q=" + URLEncoder.encode(q, "UTF-8")).getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
        // Closing the response stream completes the exchange.
        c.getInputStream().close();
    }
}
