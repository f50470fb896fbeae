/*
 * Eagerly created singleton that hands each BaseNotice to a single bound NoticeHandler, passes it
 * the Context stored by init, and then saves the notice.
 */
package com.gz.lian.notice;

import android.content.Context;

import com.gz.lian.mode.BaseNotice;
import com.gz.lian.notice.handler.NoticeHandler;

public class NoticeProcessor {

    private static NoticeProcessor instance = new NoticeProcessor();
    private Context mContext;
    private NoticeHandler mNoticeHandler;

    private NoticeProcessor() {
    }

    public static synchronized NoticeProcessor getInstance() {
        return instance;
    }

    /**
     * Until this runs, handlers are given a null Context.
     */
    public void init(Context context) {
        mContext = context;
    }

    public void process(BaseNotice notice) {
        // With no handler bound, the notice is neither handled nor saved. Saving happens only
        // after the handler returns without throwing.
        if (mNoticeHandler != null) {
            mNoticeHandler.handler(mContext, notice);
            notice.save();
        }
    }

    public void bindHandler(NoticeHandler handler) {
        mNoticeHandler = handler;
    }
}
