/*
 * Topic post record holding author fields, image strings, a like count with the list of likers,
 * and int flags such as is_like, is_top and is_collect.
 */
package com.gz.lian.mode;

import java.util.ArrayList;
import java.util.List;

public class TopicItem {

    public String id;
    public String cardname;
    public String avatar;
    public String zone_id;
    public String block_url;
    public long cuid;
    public String url;
    public long create_time;
    public ArrayList<String> images;
    public String content;
    public int like_count;
    public List<Like> like_name_list;
    public int is_like;
    public int my_role;
    public int role;
    public int is_enlighted;
    public int is_top;
    public int is_collect;

    /**
     * Entry in like_name_list: the liker's cuid and cardname.
     */
    public static class Like {
        public long cuid;
        public String cardname;
    }
}
