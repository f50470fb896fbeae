package com.gz.lian.mode;

public class Gift {
    public long id;
    public long end_time;	//	结束时间
    public String logo;	//	logo
    public String big_logo;	//	大图logo
    public int channel;// "1-新用户专享，2-cosine专享，3-活跃用户专享",//渠道
    public String name;//名
    public int type;	// "1-实物,2-服务",
}
