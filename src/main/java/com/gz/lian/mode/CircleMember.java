/*
 * One circle member row with identity, avatar, join time, role and fee state.
 */
package com.gz.lian.mode;

public class CircleMember {
    public long id;
    public long uid;
    public String cardname; //名片名
    public String avatar;//用户头像
    public long create_time;//创建时间
    public int role;//0、其他；1、自己；2，圈主
    public int state;//费用状态。0---其它，1---无需付费，2---准备付费，3----已提交申请，4----审核通过
}
