/*
 * Hosts a task-center web page whose query string reports counters kept on the application object.
 * The page talks back through a JavaScript bridge registered as "native", with this activity as
 * its `TaskCenterDelegate`. `openNativeUI` turns page requests into native screens, and the web
 * clients route links, show alerts as toasts and track loading progress. The activity also handles
 * Weibo share callbacks, counting each success on the application.
 */
package com.gz.lian.ui.wabao;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.gz.lian.BaseActivity;
import com.gz.lian.LApplication;
import com.gz.lian.R;
import com.gz.lian.webkit.BaseWebView;
import com.gz.lian.webkit.TaskCenterBridge;
import com.gz.lian.webkit.TaskCenterDelegate;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

@RouterAct
public class TaskCenterActivity extends BaseActivity implements RequestListener, TaskCenterDelegate {


    private BaseWebView mWebView;
    private ProgressBar mProgressBar;
    private TaskCenterBridge mTaskCenterBridge;

    @Override
    public void bindData() {
        LApplication application = ((LApplication) getApplication());
        // The query reports the number of entries in `circleViews` and the `searchTotal` counter.
        // For example, 3 entries and 7 searches give `read_num=3&search_num=7`.
        String url = "https://www.app-host.example/task/center?read_num=" + application.circleViews.size()
                + "&search_num=" + application.searchTotal;
        // `synCookies` is given the same URL and runs before `loadUrl`, so whatever it sets is in
        // place for the first request.
        mWebView.synCookies(url);
        mWebView.loadUrl(url);
    }

    @Override
    public void findViews() {
        mWebView = findViewById(R.id.webview);
        mProgressBar = findViewById(R.id.progress);
        initTitleBar("", true);
    }

    @Override
    public void bindListener() {
        // The bridge is built with this activity as its delegate and exposed to page script under
        // the name "native".
        mTaskCenterBridge = new TaskCenterBridge(this);
        mWebView.addJavascriptInterface(mTaskCenterBridge, "native");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
            }

            /**
             * Links on the task center's own host open here; links to other sites go to the
             * browser, away from the native bridge.
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!"www.app-host.example".equals(Uri.parse(url).getHost())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                // Same-host links are loaded into this `WebView` explicitly. Returning true in
                // both branches means the `WebView` never handles a navigation on its own.
                mWebView.loadUrl(url);
                return true;
            }
        });


        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The alert text becomes a toast, and `confirm` releases the page's waiting alert
                // call. Returning true suppresses the default dialog.
                toast(message, 0);
                result.confirm();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTitle(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is shown again on every progress update and hidden once progress reaches
                // 100.
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(newProgress);
                if (newProgress >= 100) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void openNativeUI(String urlType) {
        // Only the two listed keys open a screen; any other value does nothing. `urlType` must be
        // non-null, since `equals` is called on it.
        if (urlType.equals("invite_code_page")) {
            Router.with(this).toMyInviteCodeActivity().start();
        }
        if (urlType.equals("power_log_page")) {
            Router.with(this).toPowerRecordActivity().start();
        }
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }

    private void goBack() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back always closes the activity; it does not step back through the `WebView`'s history.
        finish();
    }

    @Override
    public void onComplete(String totalCount) {
        toast("分享成功");
        ((LApplication) getApplication()).shareTotal++;
    }

    @Override
    public void onWeiboException(WeiboException e) {
        toast("分享失败");
    }

    @Override
    protected void onDestroy() {
        // The `WebView` is hidden and its reference dropped before the base class teardown runs.
        mWebView.setVisibility(View.GONE);
        mWebView = null;
        super.onDestroy();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_web;
    }


}
