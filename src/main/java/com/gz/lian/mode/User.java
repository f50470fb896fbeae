/*
 * User profile and account record, read from JSON by Gson and persistable through DBFlow's
 * BaseModel. SerializedName maps server keys to Java names, and some are renamed. key becomes
 * loginKey, link becomes homePage, available_balance becomes balance, and real_status becomes
 * realNameStatus. The boolean keys is_paypass, is_password and is_nickname_modified become
 * setPayPass, setLoginPass and nicknameModified.
 */
package com.gz.lian.mode;

import com.google.gson.annotations.SerializedName;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class User extends BaseModel {

    public long id;

    public String phone;

    public String nickname;

    @SerializedName("key")
    public String loginKey;

    @SerializedName("login_token")
    public String loginToken;

    @SerializedName("public_key")
    public String publicKey;

    @SerializedName("default_addr")
    public String defaultAddr;

    @SerializedName("nation_code")
    public String nationCode;

    public String birthday;

    @SerializedName("is_paypass")
    public boolean setPayPass;

    public String signature;

    public int gender;

    public String avatar;

    public double diamonds;

    public int power;

    @SerializedName("box_open_left")
    public int boxOpenLeft;

    public double points;
    @SerializedName("available_balance")
    public double balance;
    @SerializedName("create_time")
    public long createTime;
    @SerializedName("coupon_total" )
    public int couponTotal;

    /**
     * Has no SerializedName, so Gson matches the JSON key idcardNo exactly as spelled.
     */
    public String idcardNo;

    @SerializedName("realname")
    public String realName;
    @SerializedName("real_status")
    public int realNameStatus;

    public String unionid;

    @SerializedName("link")
    public String homePage;

    @SerializedName("is_password")
    public boolean setLoginPass;

    @SerializedName("is_nickname_modified")
    public boolean nicknameModified;
}
