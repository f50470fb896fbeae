package com.gz.lian.network.response;

import java.util.List;

/**
 * Play rules of a game, one line per rule item.
 */
public class GamePlayResp {
	public List<String> rule;

	public String getRuleStr() {
		if (rule == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String str : rule) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append(str);
		}
		return sb.toString();
	}
}
