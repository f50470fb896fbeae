package com.gz.lian.webkit;

import android.webkit.JavascriptInterface;

/**
 * Object exposed to the task-centre page as "native". Calls arrive on the JavaBridge thread and
 * are passed to the delegate on the UI thread.
 */
public class TaskCenterBridge {

    private final TaskCenterDelegate mDelegate;

    public TaskCenterBridge(TaskCenterDelegate delegate) {
        mDelegate = delegate;
    }

    @JavascriptInterface
    public void openNativeUI(final String urlType) {
        mDelegate.getWebView().post(new Runnable() {
            @Override
            public void run() {
                mDelegate.openNativeUI(urlType);
            }
        });
    }
}
