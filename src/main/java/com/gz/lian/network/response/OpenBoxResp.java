/*
 * Response model with float amount and price, a long id, and the strings gid, goods_type, sample
 * and title.
 */
package com.gz.lian.network.response;

public class OpenBoxResp {
    public float amount, price;
    public String gid, goods_type, sample, title;
    public long id;
}
