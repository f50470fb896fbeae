/*
 * Response wrapper whose payload type is CouponListData of T; it adds no members of its own.
 */
package com.gz.lian.network.response;

import com.gz.volley.response.Response;

public class CouponListResponse<T> extends Response<CouponListData<T>> {

}
