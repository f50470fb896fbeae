/*
 * Server reply for starting a payment, unpacked by Gson into PayOrder, which holds both channel
 * payloads side by side; WXOrder carries the fields a WeChat pay request is built from, including
 * its sign.
 */
package com.gz.lian.network.response;

import com.google.gson.annotations.SerializedName;
import com.gz.volley.response.Response;

/**
 * Payment order: type 1 pays through WeChat with wx_order, otherwise Alipay with alipay_order.
 */
public class PayResponse extends Response<PayResponse.PayOrder> {

	public static class PayOrder {
		public int type;
		public WXOrder wx_order;
		public String alipay_order;

		public int getType() {
			return type;
		}

		public WXOrder getWx_order() {
			return wx_order;
		}

		public String getAlipay_order() {
			return alipay_order;
		}
	}

	/**
	 * Values are kept as the strings sent; the JSON key "package" is a Java keyword, so
	 * SerializedName maps it onto packageValue.
	 */
	public static class WXOrder {
		public String appid;
		public String partnerid;
		public String prepayid;
		@SerializedName(value = "package")
		public String packageValue;
		public String noncestr;
		public String timestamp;
		public String sign;

		public String getAppid() {
			return appid;
		}

		public String getPartnerid() {
			return partnerid;
		}

		public String getPrepayid() {
			return prepayid;
		}

		public String getPackageValue() {
			return packageValue;
		}

		public String getNoncestr() {
			return noncestr;
		}

		public String getTimestamp() {
			return timestamp;
		}

		public String getSign() {
			return sign;
		}
	}
}
