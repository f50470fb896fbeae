/*
 * Record of a point change: type, changed amount, available points, creation time and block_url.
 */
package com.gz.lian.mode;

public class PointRecord {

    public int type;
    public double available_point;
    public float changed_amount;
    public long create_time;
    public String block_url;
}
