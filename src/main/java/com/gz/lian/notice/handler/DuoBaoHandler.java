/*
 * NoticeHandler with an empty handler method, leaving routed notices unhandled.
 */
package com.gz.lian.notice.handler;

import android.content.Context;

import com.gz.lian.mode.BaseNotice;

public class DuoBaoHandler implements NoticeHandler {
    @Override
    public void handler(Context context, BaseNotice baseNotice) {

    }
}
