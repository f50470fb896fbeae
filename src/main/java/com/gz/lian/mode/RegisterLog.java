/*
 * Log entry with domain, logo and type strings; JSON key create_time maps to createTime.
 */
package com.gz.lian.mode;

import com.google.gson.annotations.SerializedName;

public class RegisterLog {

    public String domain;
    public String logo;
    public String type;
    @SerializedName("create_time")
    public long createTime;
}
