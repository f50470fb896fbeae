/*
 * Downloads a URL with a GET request and hands its raw response bytes, together with the URL, to a
 * `ResponListener` as a `DownloadFileResponse`. Failures reach the same listener through Volley's
 * error path.
 */
package com.gz.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.gz.volley.response.DownloadFileResponse;

public class DownloadFileRequest extends Request<DownloadFileResponse> {

	private String url;
	private ResponListener<DownloadFileResponse> mListener = null;
	
	public DownloadFileRequest(String url,ResponListener<DownloadFileResponse> mListener) {
		super(Method.GET, url, mListener);
		this.url = url;
		this.mListener = mListener;
    	
	}

	@Override
	protected void deliverResponse(DownloadFileResponse response) {
		 if (mListener != null) {
	         mListener.onResponse(response);
	     }
	}

	/**
	 * The cache headers are parsed so Volley's cache can store the download. A response with null
	 * data becomes a `VolleyError` instead.
	 */
	@Override
	protected Response<DownloadFileResponse> parseNetworkResponse(
			NetworkResponse response) {
		if(response.data != null)
        {             
			DownloadFileResponse cacheItem = new DownloadFileResponse();
			cacheItem.setData(response.data);
			cacheItem.setUrl(url);

			return Response.success(
                   cacheItem,
                   HttpHeaderParser.parseCacheHeaders(response));
        }
		return Response.error(new VolleyError("the file data is null"));
	}
 

}
