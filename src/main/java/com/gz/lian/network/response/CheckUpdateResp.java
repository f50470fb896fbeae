package com.gz.lian.network.response;

import com.gz.volley.response.Response;

import java.util.List;

/**
 * Version check: data is a list whose first element is the latest version.
 */
public class CheckUpdateResp extends Response<List<CheckUpdateResp.VersionInfo>> {

	public static class VersionInfo {
		public int version;
		/**
		 * Installed versionCode at or below this must update.
		 */
		public int disabled_version;
		public String desc;

		public int getVersion() {
			return version;
		}

		public int getDisabled_version() {
			return disabled_version;
		}

		public String getDesc() {
			return desc;
		}
	}
}
