/*
 * Static DBFlow queries over the Banner table: one read filtered by type and sorted, and one
 * delete of every row.
 */
package com.gz.lian.db.impl;

import com.gz.lian.mode.Banner;
import com.gz.lian.mode.Banner_Table;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.List;

public class BannerImpl {

    /**
     * 根据类型查询Banner列表，按rank、id倒序
     */
    public static List<Banner> queryBanners(int type) {
        // When two banners have the same rank, the one with the higher id comes first.
        return SQLite.select().from(Banner.class).where(Banner_Table.type.eq(type)).orderBy(Banner_Table.rank, false).orderBy(Banner_Table.id, false).queryList();
    }

    /**
     * 删除所有数据
     */
    public static void deletaAll() {
        SQLite.delete(Banner.class).execute();
    }
}
