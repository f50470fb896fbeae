package com.gz.lian.webkit;

import android.webkit.WebView;

/**
 * What the task-centre page may ask of its screen through TaskCenterBridge.
 */
public interface TaskCenterDelegate {

    /**
     * Opens a native screen named by the page ("invite_code_page", "power_log_page").
     */
    void openNativeUI(String urlType);

    WebView getWebView();
}
