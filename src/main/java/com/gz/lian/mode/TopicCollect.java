/*
 * Collected topic entry with collect time, zone name, card name, image strings and content.
 */
package com.gz.lian.mode;

import java.util.ArrayList;

public class TopicCollect {
    public long collect_time;
    public String zone_name;
    public String cardname;
    public ArrayList<String> images;
    public String content;
    public String id;
}
