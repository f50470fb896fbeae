/*
 * Response model that maps the JSON key error_code onto the camel-case int field errorCode.
 */
package com.gz.lian.network.response;

import com.google.gson.annotations.SerializedName;

public class ModifyPayPassResp {
	@SerializedName(value = "error_code")
	public int errorCode;
}
