/*
 * Volley image request that, before the bitmap is decoded, passes any Set-Cookie header to the
 * shared VolleyCookieManager along with the full response header map. Decoding, scaling and
 * delivery to the listeners are left to the Volley base class.
 */
package com.gz.lian.network.request;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.VolleyCookieManager;

import java.util.Map;

public class ImageRequest extends com.android.volley.toolbox.ImageRequest {

	public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth,
			int maxHeight, ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
		super(url, listener, maxWidth, maxHeight, scaleType, decodeConfig, errorListener);
	}
	
	@Override
	protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
		Map<String, String> headers = response.headers;
        String rawCookies = headers.get("Set-Cookie");//保存cookie
        // When the header is absent, the stored cookie and the stored headers both keep their
        // previous values.
        if (rawCookies != null) {
        	VolleyCookieManager.getInstance().setCookie(rawCookies);
        	VolleyCookieManager.getInstance().setHeaders(headers);
        }
        return super.parseNetworkResponse(response);
    }
}
