package com.gz.volley.response.mode;

/**
 * Id of a newly created record.
 */
public class ID {
	public String id;

	public String getId() {
		return id;
	}
}
