/*
 * Process-wide holder for a cookie map, a header map and a token. Cookies come in as "k=v;k=v"
 * strings that either replace the map or merge into it, and go out as one string rebuilt from the
 * map.
 */
package com.android.volley.toolbox;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class VolleyCookieManager {
	
	private static VolleyCookieManager instance = new VolleyCookieManager();
	
	private Map<String, String> mCookie;
	private Map<String, String> headers;
	
	private String token;
	
	private VolleyCookieManager() {
		mCookie = null;
		headers = null;
		token = null;
	}
	
	public synchronized static VolleyCookieManager getInstance() {
		return instance;
	}
	
	/**
	 * Replaces all cookies. Input has the form "k1=v1;k2=v2", and each pair is split at the first "="
	 * with no trimming.
	 */
	public void setCookie(String cookie) {
		mCookie = new HashMap<String, String>();
		String[] splits = cookie.split(";");
		for(String str : splits) {
			String[] kv = str.split("=", 2);
			mCookie.put(kv[0], kv.length > 1 ? kv[1] : "");
		}
	}
	
	/**
	 * Merges pairs into the existing map, and later values overwrite equal keys; with no map yet
	 * it acts as setCookie, and a null argument changes nothing.
	 */
	public void updateCookie(String cookie) {
		if(mCookie == null) {
			if(cookie != null) {
				setCookie(cookie);
			}
			return;
		}
		if(cookie != null) {
			String[] splits = cookie.split(";");
			for(String str : splits) {
				String[] kv = str.split("=", 2);
				mCookie.put(kv[0], kv.length > 1 ? kv[1] : "");
			}
		}
	}
	
	public String getCookie() {
		if(mCookie == null) {
			return null;
		} else {
			// Every pair gets a trailing ";", so a=1 and b=2 give "a=1;b=2;" in HashMap order;
			// split drops the trailing empty piece, so this string can be passed back to
			// setCookie.
			StringBuilder sb = new StringBuilder();
			Iterator<Entry<String, String>> it = mCookie.entrySet().iterator();
			while(it.hasNext()) {
				Entry<String, String> entry = it.next();
				sb.append(entry.getKey() + "=" + entry.getValue());
				sb.append(";");
			}
			return sb.toString();
		}
	}
	
	public String getToken() {
		return token;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
	
	public Map<String, String> getHeaders() {
		return headers;
	}
	
	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}
	
	public void clearCookie() {
		// After this, getCookie returns null until a cookie is set or merged again.
		mCookie = null;
	}
	
}
