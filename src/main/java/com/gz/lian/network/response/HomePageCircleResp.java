/*
 * Response model with three BaseCircle lists, under recom_zone, recom_topic and newest_zone, plus
 * a title string for recom_topic.
 */
package com.gz.lian.network.response;

import com.gz.lian.mode.BaseCircle;

import java.util.List;

public class HomePageCircleResp {
	public List<BaseCircle> recom_zone;
	public List<BaseCircle> recom_topic;
	public List<BaseCircle> newest_zone;
	public String recom_topic_title;
}
