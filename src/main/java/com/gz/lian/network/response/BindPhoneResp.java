/*
 * Response model holding an integer captcha and a nested BindUser record with id, account,
 * nickname and avatar strings.
 */
package com.gz.lian.network.response;

public class BindPhoneResp {
	public int captcha;
	public BindUser bind_user;
	
	public class BindUser {
		public String id;
		public String account;
		public String nickname;
		public String avatar;
	}
}
