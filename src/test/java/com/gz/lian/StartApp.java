package com.gz.lian;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.gz.lian.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): runs the app from its launcher screen against the backend stand-in,
 * shows the tab given by -Dtab (0 home, 1 market, 2 wabao, 3 mine), prints the screen in front and its
 * texts, and writes target/start-tab&lt;N&gt;.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final int[] TABS = {R.id.rb_homepage, R.id.rb_market, R.id.rb_wabao, R.id.rb_mine};

    @Test
    public void start() throws Exception {
        int tab = Integer.parseInt(System.getProperty("tab", "0"));
        MainActivity main = Host.startApp();
        ((RadioGroup) main.findViewById(R.id.rg_tab)).check(TABS[tab]);
        final View root = main.getWindow().getDecorView();
        ViewPager pager = main.findViewById(R.id.viewPager);
        Fragment fragment = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab);
        Host.waitFor(() -> fragment.getView() != null, 5000);
        final View page = fragment.getView();
        final String[] last = {""};
        final long[] since = {System.currentTimeMillis()};
        // Data is loaded when the texts have stayed the same for a second.
        Host.waitFor(() -> {
            String now = Host.texts(page);
            if (!now.equals(last[0])) {
                last[0] = now;
                since[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - since[0] > 1000;
        }, 15000);
        System.out.println("== In front: " + main.getClass().getName() + ", tab " + tab);
        System.out.println(last[0]);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File png = new File("target/start-tab" + tab + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: " + png.getAbsolutePath());
    }
}
