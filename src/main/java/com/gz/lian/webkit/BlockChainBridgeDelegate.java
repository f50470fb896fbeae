package com.gz.lian.webkit;

import android.webkit.WebView;

/**
 * What the block-chain page may ask of its screen through BlockChainBridge.
 */
public interface BlockChainBridgeDelegate {

    /**
     * Opens the sports-guessing (match) screen.
     */
    void openMatchPage();

    WebView getWebView();
}
