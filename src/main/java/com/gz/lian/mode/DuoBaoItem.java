package com.gz.lian.mode;

public class DuoBaoItem {
    public long id;//:1,//	
    public String title;//:"标题",//	
    public String sample;//:"",//	样图
    public float value;//	gz值
    public float cost;
    public int lottery_time;	//	达到份数时间
    public int lottery_count;	//	总份数
    public int category;	// "1-实物,2-员工,3-优惠券",
    public String block_url;
    public String nickname;
    public float origin;

    //0—进行中 1-公示中 2—申领中 3-可发货 4-已发货 5-已到账（或无效）6—公示异常异常中
    public int status;
}
