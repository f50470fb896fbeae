/*
 * Stored search word with its use count, type and last time; SearchHistory_Table maps it to
 * SQLite.
 */
package com.gz.lian.mode;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class SearchHistory extends BaseModel {

    public long id;

    public String word;

    public int count;

    public int type;

    public long lastTime;

    public static final int WORD_TYPE_MARKET = 0;
}
