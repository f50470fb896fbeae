/*
 * Carries the temporary credentials a server hands out for object-storage uploads, read from JSON
 * whose keys are capitalised and delivered as the generic payload of the shared Response wrapper.
 */
package com.gz.lian.network.response;

import com.google.gson.annotations.SerializedName;
import com.gz.volley.response.Response;

/**
 * STS credentials for OSS uploads; Expiration is GMT ISO-8601 text.
 */
public class AliOssTokenResponse extends Response<AliOssTokenResponse.Token> {

	/**
	 * Each SerializedName maps a capitalised JSON key onto a lower-camel Java field.
	 */
	public static class Token {
		@SerializedName(value = "AccessKeyId")
		public String accessKeyId;
		@SerializedName(value = "AccessKeySecret")
		public String accessKeySecret;
		@SerializedName(value = "SecurityToken")
		public String securityToken;
		@SerializedName(value = "Expiration")
		public String expiration;

		public String getAccessKeyId() {
			return accessKeyId;
		}

		public String getAccessKeySecret() {
			return accessKeySecret;
		}

		public String getSecurityToken() {
			return securityToken;
		}

		public String getExpiration() {
			return expiration;
		}
	}
}
