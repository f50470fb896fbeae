package com.gz.volley.response;

import com.gz.volley.response.mode.ID;

/**
 * ID响应
 */
public class IDResponse extends Response<ID>{


}
