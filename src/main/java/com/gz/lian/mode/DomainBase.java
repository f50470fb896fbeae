package com.gz.lian.mode;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DomainBase implements Serializable {
    public String domain;	//   域名
    public String type;    //后缀
    public String logo;//域名logo
    /**
     * The JSON key is_site binds to site. A key named site would not bind.
     */
    @SerializedName("is_site")
    public int site;
    public String id;
    public int renew;//是否可以续费,0-不可以，  1-可以
    public int redemption;// 是否可以续费赎回,0-不可以，  1-可以

    @SerializedName("end_time")
    public long endTime;
    @SerializedName("create_time")
    public long createTime;
    @SerializedName("block_url")
    public String blockUrl;
    @SerializedName("on_sale")
    public int onSale;
    @SerializedName("sale_type")
    public int saleType;
    public String desc;//域名描述
}
