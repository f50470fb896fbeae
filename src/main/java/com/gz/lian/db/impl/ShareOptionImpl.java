/*
 * Static reads of ShareOption rows by key, plus a delete of all rows.
 */
package com.gz.lian.db.impl;

import com.gz.lian.mode.ShareOption;
import com.gz.lian.mode.ShareOption_Table;
import com.raizlabs.android.dbflow.sql.language.SQLite;

public class ShareOptionImpl {

    public static ShareOption getOption(String key) {
        // querySingle returns the matching row, or null when no row has that key.
        return SQLite.select().from(ShareOption.class).where(ShareOption_Table.key.eq(key)).querySingle();
    }

    /**
     * 删除所有数据
     */
    public static void deletaAll() {
        SQLite.delete(ShareOption.class).execute();
    }
}
