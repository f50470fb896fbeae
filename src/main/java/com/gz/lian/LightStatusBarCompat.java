package com.gz.lian;

import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Switches the status-bar icons between dark (light status bar) and light. Below API 23 the
 * platform has no such mode, so the call does nothing there.
 */
public class LightStatusBarCompat {

    public static void setLightStatusBar(Window window, boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || window == null) {
            return;
        }
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
