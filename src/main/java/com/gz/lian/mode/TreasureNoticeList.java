/*
 * Notice entry holding an id, a type, content text and a creation time.
 */
package com.gz.lian.mode;

public class TreasureNoticeList {
    public long id;
    public int type;
    public String content;
    public long create_time;
}
