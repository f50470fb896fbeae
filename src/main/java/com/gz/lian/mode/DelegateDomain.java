/*
 * A domain entry with logo, creation time, price and type code.
 */
package com.gz.lian.mode;

public class DelegateDomain {
    public long id;
    public String domain;
    public String logo;
    public long create_time;
    public float price;
    public int type;
}
