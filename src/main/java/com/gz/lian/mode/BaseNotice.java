/*
 * DBFlow table model for a user's notice, keyed by id, with uid, type, time, a read flag and JSON
 * text in content; getNoticeContent parses that text with Gson into the nested NoticeContent,
 * Config and Param classes.
 */
package com.gz.lian.mode;

import com.google.gson.Gson;
import com.gz.lian.db.AppDatabase;
import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.List;

@Table(database = AppDatabase.class)
public class BaseNotice extends BaseModel {
    @PrimaryKey
    public long id;
    @Column
    public long uid;
    @Column
    public int type;
    @Column
    public long create_time;
    @Column
    public String content;
    /**
     * NoticeImpl treats 0 as unread and sets 1 when it marks notices read.
     */
    @Column
    public int read;

    public NoticeContent getNoticeContent() {
        // Null content returns null, while malformed JSON makes Gson throw.
        if (null==content) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(content, NoticeContent.class);
    }
    public class NoticeContent {
        public String title;
        public int is_notice;
        public String content;
        public Config android_config;
    }
    public class Config {
        public String page;
        public List<Param> param;
    }
    public class Param {
        public String name;
        public String value;
    }
}
