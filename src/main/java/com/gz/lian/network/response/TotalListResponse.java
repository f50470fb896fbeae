/*
 * Response wrapper typed to TotalListData of T; it declares no members of its own.
 */
package com.gz.lian.network.response;

import com.gz.volley.response.Response;

public class TotalListResponse<T> extends Response<TotalListData<T>> {
}
