package com.gz.lian.webkit;

import android.webkit.JavascriptInterface;

/**
 * Object exposed to the block-chain page as "native". Calls arrive on the JavaBridge thread and
 * are passed to the delegate on the UI thread.
 */
public class BlockChainBridge {

    private final BlockChainBridgeDelegate mDelegate;

    public BlockChainBridge(BlockChainBridgeDelegate delegate) {
        mDelegate = delegate;
    }

    @JavascriptInterface
    public void openMatchPage() {
        mDelegate.getWebView().post(new Runnable() {
            @Override
            public void run() {
                mDelegate.openMatchPage();
            }
        });
    }
}
