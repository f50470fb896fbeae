/*
 * Asset totals: diamond, point, power, balance, blocked diamond and point, coupon total and
 * open_left. blockedPoint is a float while point is a double.
 */
package com.gz.lian.mode;

import com.google.gson.annotations.SerializedName;

public class UserAsset {
    public double diamond;
    public double point;
    public int power;
    public double balance;
    @SerializedName("blocked_diamond")
    public double blockedDiamond;
    @SerializedName("blocked_point")
    public float blockedPoint;
    @SerializedName("coupon_total")
    public int couponTotal;
    @SerializedName("open_left")
    public int openLeft;
}
