/*
 * Plain data holder with only public mutable fields and no methods. Until it is assigned, each
 * numeric field stays zero and each String field stays null.
 */
package com.gz.lian.mode;

public class WaBaoLogItem {
    public long id;
    public int type;
    public long create_time;
    public String value;
    public float virtual_value;
    public int status;
    public long goods_id;

    public String title;
    public String address;
    public String phone;
    public int gid;
    public String receiver;
    public String period;
    public int activity_type;
    public float amount;

    public String exchange_id;

    public String delivery_method;
    public String delivery_tracking;
    public String delivery_orgname;
    public String delivery_orgid;
    public int delivery_status;

    public String goods_type;
    public String sample;
}
