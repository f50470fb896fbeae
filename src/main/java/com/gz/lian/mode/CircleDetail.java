/*
 * Extends the shared circle data with the viewer's membership, payment and application state, plus
 * a short list of recently joined users. The integer fields are status codes whose meanings are
 * given beside each field.
 */
package com.gz.lian.mode;

import java.io.Serializable;
import java.util.List;

public class CircleDetail extends BaseCircle {
    public String cardname;//	账目名
    public float charge;	//   服务费价格
    public double renewal_charge;//   续费价格
    public long create_time;    //持有权益的创建时间
    public String remark;    //备注
    public int enlighted_num;    //发现数
    public int charge_status;//0--已完成支付，1----已提交审核，未同意，2----已同意，未支付
    public int role;//0----普通成员，1----创建人，2---管理员
    public String my_cardname;//我的名片名
    public String url;//外链
    public List<ZoneUser> zone_users;//最近加入的用户头像
    public int zone_status;

    /**
     * The field starts at -2, so an object that never receives an apply_status value reads as not
     * applied.
     */
    public int apply_status = -2;// value -2----未申请，-1---自己域名申请，0---审核中，1----同意，2---拒绝
    public int apply_permission;	//   是否需要审核。0-------不需要审核， 1---------需要审核
    public int had_appeal;//如果为0，未申诉，否则以申诉

    public int domain_charge_status;	//   0：需要购买域名，1：需要续费域名
    public String closure_reason;

    /**
     * One recently joined member. role uses the same 0/1/2 codes as the detail's own role field.
     */
    public static class ZoneUser implements Serializable {
        public String zone_id;    //圈子id
        public String avatar;    //用户头像
        public String nickname;    //用户昵称
        public int role;    //用户权限。0----普通成员，1----创建者，2---管理员
    }
}
