package com.gz.lian.ui;

import static org.junit.Assert.assertNotNull;

import com.gz.lian.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashOpensMainScreen() {
        MainActivity main = Host.startApp();
        assertNotNull(main);
        System.out.println(Host.texts(main.getWindow().getDecorView()));
    }
}
