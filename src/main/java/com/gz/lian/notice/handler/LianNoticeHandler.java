/*
 * NoticeHandler that sends type 306 notices to a CircleHandler for the kicked_circle broadcast.
 * Every other type goes to Utils.sendNotify with its HTML stripped, but only when is_notice equals
 * 1.
 */
package com.gz.lian.notice.handler;

import android.content.Context;
import android.text.Html;

import com.gz.lian.mode.BaseNotice;
import com.gz.lian.utils.Utils;

public class LianNoticeHandler implements NoticeHandler {
	/**
	 * One CircleHandler is created per instance and reused for every type 306 notice.
	 */
	private CircleHandler mCircleHandler = new CircleHandler();
    @Override
    public void handler(Context context, BaseNotice baseNotice) {
        // Exceptions from either branch, including one from null notice content, are printed and
        // swallowed rather than passed to the caller.
        try {
            if (baseNotice.type == 306) { // 被踢出圈子
				mCircleHandler.handler(context, baseNotice);
            } else {
				sendNotify(context, baseNotice);
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知栏消息
     */
    private void sendNotify(Context context, BaseNotice baseNotice) {
        if (baseNotice.getNoticeContent().is_notice == 1) {
            Utils.sendNotify(context, baseNotice.getNoticeContent().title,
                    Html.fromHtml(baseNotice.getNoticeContent().content).toString(), 0);
        }
    }
}
