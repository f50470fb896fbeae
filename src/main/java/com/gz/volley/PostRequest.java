/*
 * Sends form-encoded POST requests, by default to the configured API host, and parses the JSON
 * reply into a Gson-typed result for a `ResponListener`. Any Set-Cookie header in a reply is saved
 * to the shared `VolleyCookieManager`. `getHeaders` reads it back for every later request, with
 * the login token in front and the user agent from `RequestManager`. Before Gson runs, notify and
 * coerce entries go to the global callback listener or clear the session. Empty "data" arrays are
 * removed before parsing.
 */
package com.gz.volley;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.VolleyCookieManager;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostRequest<T> extends Request<T> {
	private Map<String, String> mParams;
	private Gson mGson = new Gson();
	private Type type = null;
	private ResponListener<T> mListener = null;

	/**
	 * Without a URL argument the request goes to `VolleyInitialization`'s API host.
	 */
	public PostRequest(Map<String, String> params,
			ResponListener<T> listener, Type type) {
		super(Method.POST, VolleyInitialization.getInstance().getApiHost(), listener);
		this.type = type;
		mParams = params;
		mListener = listener;
		// The timeout is 15000 ms with no retries.
		setRetryPolicy(new DefaultRetryPolicy(15000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	public PostRequest(String url, Map<String, String> params,
			ResponListener<T> listener, Type type) {
		super(Method.POST, url, listener);
		this.type = type;
		mParams = params;
		mListener = listener;
		setRetryPolicy(new DefaultRetryPolicy(15000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Map<String, String> headers = response.headers;
		// Only a response that carries Set-Cookie updates the stored cookie and headers; later
		// calls to `getHeaders` read them back.
		String rawCookies = headers.get("Set-Cookie");
		Log.d("PostRequest", "收到Cookie: " + (rawCookies != null));
		if (rawCookies != null) {
			VolleyCookieManager.getInstance().updateCookie(rawCookies);
			VolleyCookieManager.getInstance().setHeaders(headers);
		}
		try {
			// The body is always decoded as UTF-8, whatever charset the headers declare, and the
			// whole reply is logged.
			String json = new String(response.data, "UTF-8");
			Log.d("Respon", json);
			try {
				JSONObject jsonObj = new JSONObject(json);

				if (jsonObj.has("notify") && !jsonObj.isNull("notify")) {
					if (VolleyInitialization.getInstance().getCallBackListener() != null) {
						VolleyInitialization.getInstance().getCallBackListener()
								.handleNotice(jsonObj.getString("notify"));
					}
				}
				if (jsonObj.has("coerce") && !jsonObj.isNull("coerce")) {
					handleCoerce(jsonObj.getJSONObject("coerce"));
				}

				// An empty "data" array is dropped before parsing. A non-array "data" throws, is
				// caught, and leaves the text unchanged.
				if (!jsonObj.isNull("data")) {
					JSONArray jsonArray = jsonObj.getJSONArray("data");

					if (jsonArray != null) {
						if (jsonArray.length() == 0) {
							jsonObj.remove("data");
						}
					}
				}

				json = jsonObj.toString();
			} catch (Exception e) {
			}

			return Response.success(
					mGson.fromJson(json, type),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			e.printStackTrace();
			// A decoding or Gson failure is delivered as a `VolleyError` carrying the exception's
			// message.
			return Response.error(new VolleyError(e.getMessage()));
		}

	}

	@Override
	protected void deliverResponse(T response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}

	/**
	 * Volley form-encodes this map into the request body.
	 */
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {

		return mParams;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> params = new HashMap<String, String>();
		if (VolleyCookieManager.getInstance().getToken() != null) {
			String cookie = VolleyCookieManager.getInstance().getCookie();
			String nCookie = "";
			if (cookie != null) {
				String[] cookies = cookie.split(";");
				for (String cstr : cookies) {
					if (!cstr.startsWith("LOGINTOKEN")) {
						nCookie += cstr + ";";
					}
				}
			}
			params.put("Cookie", "LOGINTOKEN="
					+ VolleyCookieManager.getInstance().getToken()
					+ ";" + nCookie);
		} else {
			params.put("Cookie", VolleyCookieManager.getInstance().getCookie());
		}

		// `userAgent` is the value stored by `RequestManager.init`. When it is null, Volley's
		// default agent is used.
		if (RequestManager.userAgent != null) {
			params.put("User-Agent", RequestManager.userAgent);
		}
		Log.d("PostRequest", "设置Cookie: " + (params.get("Cookie") != null));
		return params;
	}

	private void handleCoerce(JSONObject coerce) {
		if (coerce == null)
			return;
		try {
			int type = coerce.getInt("type");
			String msg = null;
			if (coerce.has("msg")) {
				msg = coerce.getString("msg");
			}
			switch (type) {
			case 1:
				// maintenance
				if (VolleyInitialization.getInstance().getCallBackListener() != null) {
					VolleyInitialization.getInstance().getCallBackListener()
							.onMaintenance(msg);
				}
				break;
			case 2:
				// kicked
				if (VolleyInitialization.getInstance().getCallBackListener() != null) {
					VolleyInitialization.getInstance().getCallBackListener()
							.onKicked(msg);
				}
				break;
			// Logout clears the stored token and cookies first, so `getHeaders` then sends only
			// what later responses set.
			case 3:
				// exitLogin
				VolleyCookieManager.getInstance().setToken(null);
				VolleyCookieManager.getInstance().clearCookie();
				if (VolleyInitialization.getInstance().getCallBackListener() != null) {
					VolleyInitialization.getInstance().getCallBackListener()
							.onExitLogin();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
