/*
 * The review state of one domain listing, including its sale type and its on-sale, end and
 * withdrawal times.
 */
package com.gz.lian.mode;

import com.google.gson.annotations.SerializedName;

public class DomainSaleStatus {
    public long id;
    public String domain;
    /**
     * saleId is kept as a string, while id is a long.
     */
    @SerializedName("sale_id")
    public String saleId;
    public String logo;//	域名logo
    @SerializedName("end_time")
    public long endTime;
    @SerializedName("onsale_time")
    public long onsaleTime;
    @SerializedName("sale_type")
    public int saleType;
    //委拍/竞拍/一口价类型标示。1----默认自由续类型，2-----委拍，3----定时竞拍，4----轮拍，5----一口价，6——日常竞拍（非后缀）
    public int status;//	Int	状态。0---------待审核， 1---------撤回，2---------已拒绝，3---------审核成功
    @SerializedName("remove_time")
    public long removeTime;//	-	撤回时间
}
