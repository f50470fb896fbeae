/*
 * Response model carrying two ChartItem lists, one under chart_data and one under list_data.
 */
package com.gz.lian.network.response;

import com.gz.lian.mode.ChartItem;

import java.util.List;

public class MarketResp {
	public List<ChartItem> chart_data;
	public List<ChartItem> list_data;
}
