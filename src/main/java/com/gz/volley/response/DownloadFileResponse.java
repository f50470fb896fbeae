package com.gz.volley.response;

/**
 * Raw bytes of a downloaded file together with the url they came from.
 */
public class DownloadFileResponse {
	private byte[] data;
	private String url;

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
