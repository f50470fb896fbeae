/*
 * BaseResponse subclass that adds an integer count and a list of BaseCircle entries.
 */
package com.gz.lian.network.response;

import com.gz.lian.mode.BaseCircle;
import com.gz.volley.response.BaseResponse;

import java.util.List;

public class HotCircleResp extends BaseResponse {

	public int count;
	public List<BaseCircle> list;
}
