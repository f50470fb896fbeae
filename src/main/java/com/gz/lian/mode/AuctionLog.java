/*
 * Price entry with a time, an avatar and a nickname; create_time maps to createTime.
 */
package com.gz.lian.mode;

import com.google.gson.annotations.SerializedName;

public class AuctionLog {
    @SerializedName("create_time")
    public long createTime;
    public float price;
    public String avatar;
    public String nickname;
}
