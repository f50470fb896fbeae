/*
 * One chart point pairing a date with traded volume and price.
 */
package com.gz.lian.mode;

public class ChartItem {
    public long date;
    public int volume;
    public float price;
}
