/*
 * Extends the domain base with the state of one sale or auction: follow and agree counts, status,
 * price, owner and buyer, contract address, and payment timing. A nested ActualLog summarises the
 * bidding. Gson binds the snake_case keys through @SerializedName.
 */
package com.gz.lian.mode;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DomainSaleDetail extends DomainBase{

    @SerializedName("domain_id")
    public String domainId;


    public int follow;
    public int agree;
    public int status;//：0-报名中，1-竞拍中，3-竞拍失败，5-竞拍成功

    public float price;
    @SerializedName("price_range")
    public float priceRange;


    /**
     * The annotation string must match the key exactly as the server sends it, spelling included.
     */
    @SerializedName("owener_uid")
    public long owenerUid;
    @SerializedName("owener_nickname")
    public String owenerNickname;
    @SerializedName("buyer_name")
    public String buyerName;
    public String url;
    @SerializedName("block_addr")
    public String blockAddr;//竞拍域名合约地址


    /**
     * The bidding summary read from the actual_log object. It holds the highest bidder, the bid
     * counts, the viewer's own bid and the deposit.
     */
    public class ActualLog  implements Serializable {
        @SerializedName("highest_uid")
        public long highestUid;
        @SerializedName("actual_nums")
        public int actualNums;
        @SerializedName("my_actual")
        public float myActual;
        @SerializedName("highest_name")
        public String highestName;

        @SerializedName("pepole_nums")
        public int pepoleNums;
        public float deposit;
    }

    @SerializedName("actual_log")
    public ActualLog actualLog;


    /**
     * The JSON key zone_id binds to circleId.
     */
    @SerializedName("zone_id")
    public String circleId;//域名圈子ID


    @SerializedName("expire_time")
    public long expireTime;
    @SerializedName("has_paied")
    public int hasPaied;
    @SerializedName("pay_time")
    public long payTime;



}
