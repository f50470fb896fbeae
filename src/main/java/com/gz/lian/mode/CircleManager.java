package com.gz.lian.mode;

import java.io.Serializable;

public class CircleManager implements Serializable {
        public String id;
        public String name;    //圈子名称
        public String domain;	//域名
        public String desc;	//描述
        public String logo;	//   主页头像URL
        public int apply_permission;	//   是否需要审核。0-------不需要审核， 1---------需要审核
        public int member_permission;   //	加入圈子是否需要邀请。0-------不需要邀请， 1---------需要邀请
        public int search_permission;   //	微信搜索权限开关。0-------关闭， 1---------开启
        public int publish_permission;	//   发布权限。0----------所有成员，1---------------管理员，2--------------仅自己
        public float charge;    //加入过需费用
        public float renewal_charge;    //续费费用
        public int charge_type;    //  收费类型。0---------免费， 1---------年收费，2---------永久收费
}
