/*
 * Holds the field name, file name, MIME type and bytes of one file part; the array is stored as
 * given and returned as is.
 */
package com.gz.volley;

/**
 * One file part of a multipart upload.
 */
public class UploadFileInfo {
	private String paramName;
	private String fileName;
	private String mime;
	private byte[] data;

	public UploadFileInfo(String paramName, String fileName, String mime, byte[] data) {
		this.paramName = paramName;
		this.fileName = fileName;
		this.mime = mime;
		this.data = data;
	}

	public String getParamName() {
		return paramName;
	}

	public String getFileName() {
		return fileName;
	}

	public String getMime() {
		return mime;
	}

	public byte[] getData() {
		return data;
	}
}
