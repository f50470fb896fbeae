/*
 * Hosts a single WebView under a bar with a back arrow, a title and a progress bar. The url field
 * is filled through the router annotation with key "url" and loaded in bindData. The WebViewClient
 * keeps navigation inside the view and hides the bar when a page ends, while the WebChromeClient
 * copies each page title into the bar and drives its progress. Back, from the arrow or the system
 * key, walks the page history before closing the screen.
 */
package com.gz.lian.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.webkit.BaseWebView;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;

/**
 * Shows a web page (agreements, rules, help) given as the "url" extra, titled with the page's
 * own title.
 */
@RouterAct
public class WebActivity extends BaseActivity {

    @RouterValue(key = "url")
    private String url;
    private BaseWebView mWebView;
    private TextView tv_title;
    private ProgressBar mProgressBar;

    @Override
    protected int getContentView() {
        return R.layout.activity_web;
    }

    @Override
    protected void findViews() {
        mWebView = (BaseWebView) findViewById(R.id.webview);
        tv_title = (TextView) findViewById(R.id.tv_title);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
    }

    @Override
    protected void bindListener() {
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

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                tv_title.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Reaching 100 hides the bar; a later lower value, as when a new link starts
                // loading, shows it again.
                mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                mProgressBar.setProgress(newProgress);
            }
        });
    }

    @Override
    protected void bindData() {
        mWebView.loadUrl(url);
    }

    /**
     * Steps back one page while history exists and closes the activity only from the first page.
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
}
