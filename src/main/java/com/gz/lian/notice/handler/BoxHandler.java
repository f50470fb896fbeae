/*
 * NoticeHandler with an empty handler body, so a notice routed here triggers nothing.
 */
package com.gz.lian.notice.handler;

import android.content.Context;

import com.gz.lian.mode.BaseNotice;

public class BoxHandler implements NoticeHandler {
    @Override
    public void handler(Context context, BaseNotice baseNotice) {

    }
}
