package com.gz.volley.response;

import com.gz.volley.response.mode.UrlData;

/**
 * 地址响应
 */
public class UrlResponse extends Response<UrlData>{
}
