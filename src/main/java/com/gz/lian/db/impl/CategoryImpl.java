/*
 * Static DBFlow helpers for the Category table: list all rows by ascending id, delete every row,
 * and look up a title by cid.
 */
package com.gz.lian.db.impl;

import com.gz.lian.mode.Category;
import com.gz.lian.mode.Category_Table;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.List;

public class CategoryImpl {

    public static List<Category> queryCategory() {
        return SQLite.select().from(Category.class).orderBy(Category_Table.id,true).queryList();
    }

    /**
     * 删除所有数据
     */
    public static void deletaAll() {
        SQLite.delete(Category.class).execute();
    }

    public static String getNameByCid(int cid) {
        // If several rows share the cid, the first returned row's title is used; no match returns
        // null.
        List<Category> datas = SQLite.select().from(Category.class).where(Category_Table.cid.eq(cid)).queryList();
        if (datas != null && datas.size() > 0) {
            return datas.get(0).title;
        }
        return null;
    }
}
