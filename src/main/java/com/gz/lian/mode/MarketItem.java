/*
 * One market index entry with value, change range, average price and type.
 */
package com.gz.lian.mode;

public class MarketItem {
    //type：0-域名指数，1-后缀指数
    public long id;//:1,//	
    public String title;//:"标题",//	
    public String market_value;
    public float range;
    public String latest_avg_price;
    public int type;//：0-域名指数，1-后缀指数
}
