/*
 * A goods list entry with title, sample image, price, time window and status.
 */
package com.gz.lian.mode;

public class GoodsItem {
    public long id;//:1,//	
    public String title;//:"标题",//	
    public String sample;//:"",//	样图
    public float price;//	竞拍价格

    public long start_time;
    public long end_time;


    //0-进行中，1-即将开始，2-已完成，3-转购买中，4-转购买完成，5-定价转购买中，6-定价转购买完成510,
    public int status;
}
