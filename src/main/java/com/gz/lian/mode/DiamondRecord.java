/*
 * One diamond balance change with amount, type code and block link.
 */
package com.gz.lian.mode;

public class DiamondRecord {
    public int create_time;
    public float amount;
    public int type;//：1-第三方充值，2-竞拍扣费，3-竞拍退回 ，4-域名推广，5-域名交易分销，6-域名试用收益，
    public String block_url;//链接
    public String id;
}
