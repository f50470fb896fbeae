/*
 * Paged list data that extends ListData with three coupon counts, returned alongside the inherited
 * list items.
 */
package com.gz.lian.network.response;

import com.gz.volley.response.mode.ListData;

public class CouponListData<T> extends ListData<T> {
	/**
	 * 未使用的优惠券数量
	 */
	public int unused_total;
	/**
	 * 已使用的优惠券数量
	 */
	public int used_total;
	/**
	 * 已过期的优惠券数量
	 */
	public int expire_total;
}
