/*
 * Response model with two BaseCircle lists, relevant_zone and joined_zone, each paired with its
 * own integer total.
 */
package com.gz.lian.network.response;

import com.gz.lian.mode.BaseCircle;

import java.util.List;

public class SearchCircleResp {
	public List<BaseCircle> relevant_zone;
	public List<BaseCircle> joined_zone;

	public int relevant_zone_total;
	public int joined_zone_total;
}
