/*
 * ListData subclass that adds one integer total alongside the inherited list contents.
 */
package com.gz.lian.network.response;

import com.gz.volley.response.mode.ListData;

public class TotalListData<T> extends ListData<T> {
    public int total;
}
