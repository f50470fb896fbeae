/*
 * Response model holding four ShareOption entries, one per field, from lian_app_domain through
 * web_download.
 */
package com.gz.lian.network.response;

import com.gz.lian.mode.ShareOption;

public class ShareOptionResp {
	public ShareOption lian_app_domain;
    public ShareOption lian_app_topic;
    public ShareOption lian_app_zone;
    public ShareOption web_download;
}
