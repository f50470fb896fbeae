/*
 * Record of a power entry with id, type, power type, amount, status, creation and expiry times,
 * and block_url.
 */
package com.gz.lian.mode;

public class PowerRecord {

    public long id;
    public int type;
    public long expire_time;
    public long create_time;
    public int power_type;
    public int amount;
    public String block_url;
    public int status;
}
