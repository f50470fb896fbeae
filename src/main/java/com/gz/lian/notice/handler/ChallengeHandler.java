/*
 * NoticeHandler whose handler method is empty and does nothing with the notice.
 */
package com.gz.lian.notice.handler;

import android.content.Context;

import com.gz.lian.mode.BaseNotice;

public class ChallengeHandler implements NoticeHandler {
    @Override
    public void handler(Context context, BaseNotice baseNotice) {

    }
}
