/*
 * Response model that pairs a detail record with a member_info record. The detail record is a
 * BaseCircle extended with a card name, permission codes, an owner flag, an avatar and a url. The
 * member_info record holds an avatar, a card name, a create time and a role.
 */
package com.gz.lian.network.response;

import com.gz.lian.mode.BaseCircle;

public class CircleSetupResp {
	public Setup detail;
	public MemberInfo member_info;
	public class Setup extends BaseCircle {
		public String cardname;
		public int apply_permission;
		public int member_permission;
		public int is_owner;
		public String avatar;
		public String url;
	}
	public class MemberInfo {
		public String avatar;
		public String cardname;
		public long create_time;
		public int role;
	}
}
