/*
 * Plain holder for an id, a title and a sample string.
 */
package com.gz.lian.mode;

public class BoxGoods {
    public long id;
    public String title;
    public String sample;
}
