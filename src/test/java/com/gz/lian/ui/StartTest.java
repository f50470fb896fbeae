package com.gz.lian.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.gz.lian.Host;
import com.gz.lian.db.impl.UserImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashOpensMainScreen() {
        MainActivity main = Host.startApp();
        assertNotNull(main);
    }

    @Test
    public void loginThroughLoginScreen() {
        MainActivity main = Host.startLoggedIn();
        assertTrue(main.getLocalClassName(), !main.isFinishing());
    }
}
