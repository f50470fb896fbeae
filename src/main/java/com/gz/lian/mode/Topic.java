/*
 * Topic with string id, name, content, logo and image, plus a read_count.
 */
package com.gz.lian.mode;

public class Topic {

    public String id;
    public String name;
    public String content;
    public String logo;
    public int read_count;
    public String image;
}
