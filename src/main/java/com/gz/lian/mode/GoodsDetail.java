/*
 * Holds the full data of one goods item: prices, image and tip lists, rich detail blocks,
 * delivery, timing, stock and status. getTipsStr flattens the tip list into display text.
 */
package com.gz.lian.mode;

import java.util.Iterator;
import java.util.List;

public class GoodsDetail {
    public long id;//:1,//	
    public String title;//:"标题",//	
    public String sample;//:"",//	样图
    public float value;//	gz值
    public float origin;
    public float price;
    public List<String> tips;
    public List<String> images;
    public List<Detail> detail;
    public int delivery_method;	//	1-包邮,2-邮费另算,3-无需快递
    public float freight_charge;	//	快递费用
    public String address;	//	发货地
    public String brief;
    public long create_time;	//	开始时间
    public long end_time;   //截止时间
    public long lottery_time;    //开奖时间
    public long lottery_count;    //参与份数
    public int category;    //1-实物,2-员工,3-优惠券
    //        0-进行中，1-即将开始，
//                2-已完成，3-转购买中，4-转购买完成，5-定价转购买中，6-定价转购买完成510,
    public int status;
    public int sold;    //份数
    public int stock;    //份数
    public int type;    //0-竞拍 1-商城

    /**
     * Appends each tip followed by a newline. For example, tips ["a","b"] give "a\nb\n". A null
     * list or an empty list both give "".
     */
    public String getTipsStr() {
        if (tips == null) {
            return "";
        }
        String tipstr = "";
        for (String str : tips) {
            tipstr = tipstr + str;
            tipstr = tipstr + "\n";
        }
        return tipstr;
    }

    /**
     * One detail block pairing text with a URL.
     */
    public static class Detail {
        public String text;
        public String url;
    }
}
