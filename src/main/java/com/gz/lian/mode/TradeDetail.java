/*
 * Trade record whose snake_case JSON keys map through SerializedName to camelCase fields. It holds
 * buyer and seller address and name, sale type, domain, description, float price, success time,
 * trade number and trade link.
 */
package com.gz.lian.mode;

import com.google.gson.annotations.SerializedName;

public class TradeDetail {

    @SerializedName("buyer_addr")
    public String buyerAddr;
    @SerializedName("buyer_name")
    public String buyerName;
    @SerializedName("sale_type")
    public int saleType;
    public String domain;
    public String desc;
    public float price;
    @SerializedName("success_time")
    public long successTime;
    @SerializedName("trade_no")
    public String tradeNo;
    @SerializedName("trade_link")
    public String tradeLink;

    @SerializedName("seller_addr")
    public String sellerAddr;
    @SerializedName("seller_name")
    public String sellerName;
}
