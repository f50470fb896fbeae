package com.gz.volley.response.mode;

/**
 * A single url payload.
 */
public class UrlData {
	public String url;

	public String getUrl() {
		return url;
	}
}
