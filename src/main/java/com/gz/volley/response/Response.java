package com.gz.volley.response;

/**
 * Envelope whose data key carries the payload.
 */
public class Response<T> extends BaseResponse {
	public T data;

	public T getData() {
		return data;
	}
}
