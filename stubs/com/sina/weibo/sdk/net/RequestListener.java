// Stand-in for the old Sina Weibo SDK's com.sina.weibo.sdk.net.RequestListener (SDK not served).
// Screens implement it to hear how a share ended.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
