/*
 * A Response whose data is a ListData of T items.
 */
package com.gz.volley.response;

import com.gz.volley.response.mode.ListData;

public class ListResponse<T> extends Response<ListData<T>>{
}
