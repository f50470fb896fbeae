package com.gz.lian.webkit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.android.volley.toolbox.VolleyCookieManager;

/**
 * WebView for the app's own pages: JavaScript and DOM storage are on, and synCookies hands the
 * page the same session cookies the API requests send.
 */
public class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        super(context);
        init();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    /**
     * Sets LOGINTOKEN and the other stored cookies for url, built like PostRequest's Cookie
     * header. Call before loadUrl.
     */
    public void synCookies(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        VolleyCookieManager volleyCookies = VolleyCookieManager.getInstance();
        if (volleyCookies.getToken() != null) {
            cookieManager.setCookie(url, "LOGINTOKEN=" + volleyCookies.getToken());
            String cookie = volleyCookies.getCookie();
            if (cookie != null) {
                for (String pair : cookie.split(";")) {
                    if (pair.length() > 0 && !pair.startsWith("LOGINTOKEN")) {
                        cookieManager.setCookie(url, pair);
                    }
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.createInstance(getContext()).sync();
        }
    }
}
