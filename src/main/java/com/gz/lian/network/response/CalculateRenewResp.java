/*
 * Response model with a single float field, amount, read from the server reply.
 */
package com.gz.lian.network.response;

public class CalculateRenewResp {
	/**
	 * 要支付的钱
	 */
	public float amount;
}
