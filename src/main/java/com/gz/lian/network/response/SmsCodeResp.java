/*
 * Response model whose only field is an integer captcha value.
 */
package com.gz.lian.network.response;

public class SmsCodeResp {
	public int captcha;
}
