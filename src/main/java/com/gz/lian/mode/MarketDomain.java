/*
 * Adds a sale id and a listed price to the shared domain fields.
 */
package com.gz.lian.mode;

import com.google.gson.annotations.SerializedName;

public class MarketDomain extends DomainBase {

    @SerializedName("sale_id")
    public String saleId;
    public float price;
}
