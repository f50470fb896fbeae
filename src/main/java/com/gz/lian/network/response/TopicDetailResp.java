/*
 * Response model pairing one TopicItem with the BaseCircle stored under zone.
 */
package com.gz.lian.network.response;

import com.gz.lian.mode.BaseCircle;
import com.gz.lian.mode.TopicItem;

public class TopicDetailResp {
	public TopicItem topic;
	public BaseCircle zone;
}
