/*
 * Combines success and error callbacks so one object can serve as both.
 */
package com.gz.volley;

import com.android.volley.Response;

public interface ResponListener<T> extends Response.ErrorListener, Response.Listener<T> {

}
