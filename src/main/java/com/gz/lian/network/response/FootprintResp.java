/*
 * Response model with a list of TopicItem entries and an Info record holding a logo, name, avatar,
 * card name and integer gender.
 */
package com.gz.lian.network.response;

import com.gz.lian.mode.TopicItem;

import java.util.List;

public class FootprintResp {
	public List<TopicItem> list;
	public Info info;
	public class Info {
		public String logo;
		public String name;
		public String avatar;
		public String cardname;
		public int gender;
	}
}
