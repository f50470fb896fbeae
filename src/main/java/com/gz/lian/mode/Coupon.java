package com.gz.lian.mode;

public class Coupon {
    public long id;
    public String name;
    public String source;    //券来源，1---购买域名券，2---cosine
    public int type;	//	券类型，1---减免包年费用券，2---减免自由续/轮拍费用券，3---亏损赔付券，4---商城折扣券
    public int expire_type;    // 1---使用期限，2---固定期限
    public long start_time;	//	固定有效期开始时间
    public long end_time;    //固定有效期结束时间
    public int expire;    //有效期
    public int scene[];
    //参与关联的域名有效时间数据元素为对象 scene[{domain_logo}]
    //参与关联终端ID数据元素为对象,用于关联各种购卖行为编号scene[{shop_id}]	[string]
    public Rule rule;
    //规则	1-5 具体见下表
    public int status;    //券状态，0--可用，1---已过期，2---已使用(加密券)

    public class Rule {
        public int type; //类型，1---固定值，2---比值
        //1---固定值:	{value: 减免值,max:最大值}
        //2---比值:{value: 比值系数,max:最大值}
        public Solution solution;
    }

    public class Solution {
        public String value; //减免值或比值系数
        public String max; //最大
    }
}
