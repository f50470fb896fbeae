/*
 * Plain data holder for a notice: an id, a type code and content text.
 */
package com.gz.lian.mode;

public class Notices {

    public long id;
    public int type;

    public String content;

}
