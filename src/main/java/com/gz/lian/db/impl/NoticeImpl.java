/*
 * Paged reads, newest-id lookup, read marking and unread counting for the stored notices; every
 * method filters by the given uid.
 */
package com.gz.lian.db.impl;

import com.gz.lian.mode.BaseNotice;
import com.gz.lian.mode.BaseNotice_Table;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.ArrayList;
import java.util.List;

public class NoticeImpl {

    public static List<BaseNotice> queryNotices(long id, long uid) {
        System.out.println("查询ID： " + id);
        // With id > 0 the page holds up to 20 notices older than id, newest first, so passing the
        // last id of one page fetches the next page; with id 0 or less the condition becomes id >
        // that value, so 0 starts from the newest notice.
        List<BaseNotice> results = SQLite.select().from(BaseNotice.class)
                .where(BaseNotice_Table.uid.eq(uid)).and(id > 0 ? BaseNotice_Table.id.lessThan(id) : BaseNotice_Table.id.greaterThan(id))
                .orderBy(BaseNotice_Table.id, false).limit(20).queryList();
        if (null == results) {
            return new ArrayList<>();
        }
        return results;
    }

    public static long getNewestId(long uid) {
        BaseNotice notice = SQLite.select().from(BaseNotice.class)
                .where(BaseNotice_Table.uid.eq(uid)).orderBy(BaseNotice_Table.id, false)
                .querySingle();
        if (null != notice) {
            return notice.id;
        }
        // Returns 0 when the user has no stored notice.
        return 0;
    }

    public static void readAll(long uid) {
        SQLite.update(BaseNotice.class).set(BaseNotice_Table.read.eq(1)).where(BaseNotice_Table.uid.eq(uid)).query();
    }

    public static long getUnReadCount(long uid) {
        List<BaseNotice> datas = SQLite.select().from(BaseNotice.class)
                .where(BaseNotice_Table.uid.eq(uid), BaseNotice_Table.read.eq(0))
                .queryList();
        // The count is capped, so 150 unread rows return 99.
        return datas.size() > 99 ? 99 : datas.size();
    }
}
