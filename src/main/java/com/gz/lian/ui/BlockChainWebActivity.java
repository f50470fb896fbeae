/*
 * Shows the web page at the router-supplied linkUrl inside a WebView and exposes a
 * BlockChainBridge to its JavaScript as the object "native". The activity also acts as the
 * bridge's delegate: it hands the bridge the WebView and opens the guessing screen when asked. The
 * WebViewClient keeps same-host links in the view and sends other hosts to an external app. The
 * WebChromeClient turns alerts into toasts and feeds the title bar and progress bar. Back presses
 * and the back icon walk the WebView history before closing the activity.
 */
package com.gz.lian.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.webkit.BlockChainBridge;
import com.gz.lian.webkit.BlockChainBridgeDelegate;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;

@RouterAct
public class BlockChainWebActivity extends BaseActivity implements BlockChainBridgeDelegate {

    /**
     * Injected by the router from the "linkUrl" key. It is both the first page loaded and the
     * reference host for link routing.
     */
    @RouterValue(key = "linkUrl")
    private String                   linkUrl;
    private WebView                  mWebView;
    private TextView                 tv_title;
    private ProgressBar              mProgressBar;
    private BlockChainBridge mBlockChainBridge;

    /**
     * Relies on mWebView having been set by findViews. The bridge is attached in initWebView
     * before loadUrl, so the page's scripts can see "native" from the first load.
     */
    @Override
    public void bindData() {
        initWebView();
        mWebView.loadUrl(linkUrl);
    }

    @Override
    public void findViews() {
        mWebView = (WebView) findViewById(R.id.webview);
        tv_title = (TextView) findViewById(R.id.tv_title);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mWebView.setDrawingCacheEnabled(true);
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);
        mWebView.requestFocus();
        mWebView.getSettings().setJavaScriptEnabled(true);// 设置可以运行JS脚本
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setAllowFileAccess(true);// 支持文件读取数据
        mWebView.getSettings().setSupportZoom(true);// 支持缩放
        mWebView.getSettings().setBuiltInZoomControls(true);// 支持内置控制器缩放模式

        mWebView.getSettings().setAppCacheEnabled(true);/* 缓存 */
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        mBlockChainBridge = new BlockChainBridge(this);
        // The bridge receives this activity as its BlockChainBridgeDelegate. Page scripts reach it
        // as window.native.
        mWebView.addJavascriptInterface(mBlockChainBridge, "native");
    }

    @Override
    public void bindListener() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {

            /**
             * 网页加载完成时调用此方法
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
            }

            /**
             * Links on the first page's host open here; links to other sites go to the browser,
             * away from the native bridge.
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the hosts are compared, so a different path, scheme or query on the same
                // host still loads here. A link whose host differs from linkUrl's becomes an
                // ACTION_VIEW intent, and returning true keeps the WebView from loading it too.
                if (!Uri.parse(linkUrl).getHost().equals(Uri.parse(url).getHost())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                // Same-host links are loaded explicitly. Returning true stops the WebView's own
                // handling, so the page loads only once.
                mWebView.loadUrl(url);
                return true;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The alert text is shown as a toast instead of a dialog.
                toast(message, 0);
                // Confirming the JsResult lets the page's alert() call return; returning true
                // tells the WebView not to show its own dialog.
                result.confirm();
                return true;
            }

            /**
             * 收到网页标题时调用此方法
             */
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                tv_title.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is made visible on every update because onPageFinished hides it, and a
                // later navigation must show it again.
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(newProgress);
                // At 100 the load is complete, so the bar is hidden even if onPageFinished has not
                // fired yet.
                if (newProgress >= 100) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Shared by the back icon and onBackPressed. Each press steps back one page in the WebView
     * history, and the activity closes only when no history is left.
     */
    private void goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    public void onDestroy() {
        // The WebView is hidden before the activity is torn down.
        mWebView.setVisibility(View.GONE);
        super.onDestroy();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_web;
    }

    /**
     * Called through the bridge when page script asks for the guessing screen; it is opened
     * through the router.
     */
    @Override
    public void openMatchPage() {
        Router.with(this).toGuessingActivity().start();
    }

    /**
     * Gives the bridge the view it was added to, for example so it can talk back to the page.
     */
    @Override
    public WebView getWebView() {
        return mWebView;
    }
}
