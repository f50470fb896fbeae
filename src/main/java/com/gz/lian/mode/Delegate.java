package com.gz.lian.mode;

public class Delegate {
    public long id;//	域名委拍ID
    public String logo;	//	域名logo
    public int type;//	竞拍权限。0------实际出价，1--------加价保证
    public float remain_price;	//	当前领先价格
    public int volume;//	当前委托竞价人数
    public int bought;	//	    是否购买
    public long create_time;	//	创建时间
    public int status;    //0-报名中，1-结束判断中，2-结束已拍，3-结束流拍
}
