/*
 * Response model with an integer state and five strings: realname, audit_remark, idcard_no,
 * idcard_face and idcard_back.
 */
package com.gz.lian.network.response;

public class IdentifyInfoResp {
	/**
	 * 状态
	 */
	public int state;
	
	/**
	 * 个人信息
	 */
	public String realname, audit_remark, idcard_no, idcard_face, idcard_back;
}
