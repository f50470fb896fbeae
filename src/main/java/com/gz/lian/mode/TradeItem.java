/*
 * MarketDomain plus status, with has_paied mapped to hasPaied and expire_time to expireTime.
 */
package com.gz.lian.mode;

import com.google.gson.annotations.SerializedName;

public class TradeItem extends MarketDomain {
    public int status;

    @SerializedName("has_paied")
    public int hasPaied;

    @SerializedName("expire_time")
    public long expireTime;

}
