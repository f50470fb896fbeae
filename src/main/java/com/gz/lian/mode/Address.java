/*
 * Serializable postal address record; Gson maps the is_default key onto isDefault.
 */
package com.gz.lian.mode;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Address implements Serializable {
    public long id;

    /**
     * Kept as an integer flag from the JSON, not a boolean.
     */
    @SerializedName("is_default")
    public int isDefault;
    public String city;
    public String province;
    public String county;
    public String address;
    public String streetname;
    public String detail;
    public String phone;
    public String receiver;
    public String street;
}
