/*
 * NoticeHandler that passes a notice's title and plain-text body to Utils.sendNotify, but only
 * when the notice content's is_notice flag equals 1.
 */
package com.gz.lian.notice.handler;

import android.content.Context;
import android.text.Html;

import com.gz.lian.mode.BaseNotice;
import com.gz.lian.utils.Utils;

public class DomainSaleHandler implements NoticeHandler {

    @Override
    public void handler(Context context, BaseNotice baseNotice) {
        // Any exception, such as one caused by null notice content, is printed and swallowed, so
        // NoticeProcessor still goes on to save the notice.
        try {
            sendNotify(context, baseNotice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知栏消息
     */
    private void sendNotify(Context context, BaseNotice baseNotice) {
        if (baseNotice.getNoticeContent().is_notice == 1) {
            // Html.fromHtml parses the content markup and toString keeps only its text, so the
            // body is passed on without tags.
            Utils.sendNotify(context, baseNotice.getNoticeContent().title,
                    Html.fromHtml(baseNotice.getNoticeContent().content).toString(), 0);
        }
    }
}
