package com.gz.volley.response;

/**
 * Envelope of every reply: result flag and the server's message text.
 */
public class BaseResponse {
	public boolean result;
	public String errmsg;

	public boolean isResult() {
		return result;
	}

	public String getErrmsg() {
		return errmsg;
	}
}
