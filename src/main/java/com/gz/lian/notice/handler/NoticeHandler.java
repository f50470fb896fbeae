/*
 * Callback contract used by NoticeProcessor: it receives the stored Context and one notice to act
 * on.
 */
package com.gz.lian.notice.handler;

import android.content.Context;

import com.gz.lian.mode.BaseNotice;

public interface NoticeHandler {
    void handler(Context context, BaseNotice baseNotice);
}
