/*
 * Keeps a local search history in which each word carries a use count, a last-used time and a
 * type; the queries list entries most recently used first, paged by start and limit.
 */
package com.gz.lian.db.impl;

import android.text.TextUtils;

import com.gz.lian.mode.SearchHistory;
import com.gz.lian.mode.SearchHistory_Table;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryImpl {

    public static boolean insertOrUpdateWord(final String word, final int type) {
        // The lookup uses the word alone, so saving the same word under another type updates the
        // existing row and keeps its old type.
        SearchHistory history = SQLite.select().from(SearchHistory.class)
                .where(SearchHistory_Table.word.eq(word)).querySingle();
        if (null != history) {
            // An existing word gets its count raised and lastTime refreshed, and the result of
            // save() is returned.
            history.count++;
            history.lastTime = System.currentTimeMillis();
            return history.save();

        }
        history = new SearchHistory();
        history.lastTime = System.currentTimeMillis();
        history.count = 1;
        history.word = word;
        history.type = type;
        return history.save();
    }

    public static List<SearchHistory> querySearchHistoryByKeyword(String keyword, int start, int limit) {
        // A null or empty keyword returns an empty list without running a query.
        if (TextUtils.isEmpty(keyword)) {
            return new ArrayList<>();
        }
        // The keyword is matched as a substring through LIKE %keyword%, so "ph" matches "phone".
        List<SearchHistory> datas = SQLite.select().from(SearchHistory.class).where(SearchHistory_Table.word.like("%" + keyword + "%"))
                .limit(limit).offset(start).orderBy(SearchHistory_Table.lastTime, false).queryList();
        if (null == datas) {
            return new ArrayList<>();
        }
        return datas;
    }

    public static List<SearchHistory> querySearchHistory(int start, int limit) {
        List<SearchHistory> datas = SQLite.select().from(SearchHistory.class)
                .orderBy(SearchHistory_Table.lastTime, false).limit(limit).offset(start).queryList();
        if (null == datas) {
            return new ArrayList<>();
        }
        return datas;
    }

    /**
     * Removes every entry of the given type.
     */
    public static void cleanHistory(int type) {
        SQLite.delete().from(SearchHistory.class).where(SearchHistory_Table.type.eq(type))
                .query();
    }

    public static void deleteHistory(String word, int type) {
        SQLite.delete().from(SearchHistory.class).where(SearchHistory_Table.word.eq(word))
                .query();
    }
}
