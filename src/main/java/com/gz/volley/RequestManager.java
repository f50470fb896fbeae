package com.gz.volley;

import android.app.ActivityManager;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BitmapLruCache;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Static holder for one queue and image loader. init must run before any other method. addRequest
 * and cancelAll have no guard and fail with NullPointerException otherwise.
 */
public class RequestManager {

	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;
	public static Context context;
	public static String userAgent;
	private static BitmapLruCache cache;

	private RequestManager() {
		// no instances
	}

	/**
	 * 应用程序最先调用
	 * 
	 * @param applicationContext
	 *            Application context
	 */
	public static void init(Context applicationContext,
			final String domainKey, String userAgent) {
		RequestManager.context = applicationContext;
		RequestManager.userAgent = userAgent;
		mRequestQueue = Volley.newRequestQueue(context);
		final ActivityManager am = (ActivityManager) RequestManager.context
				.getSystemService(Context.ACTIVITY_SERVICE);
		int m = am.getMemoryClass();
		// One eighth of the app's memory class, in bytes. A 64 MB class gives 8,388,608.
		int cacheSize = 1024 * 1024 * m / 8;
		cache = new BitmapLruCache(cacheSize, true, domainKey);
		mImageLoader = new ImageLoader(mRequestQueue, cache);
	}

	public static RequestQueue getRequestQueue() {
		if (mRequestQueue != null) {
			return mRequestQueue;
		} else {
			throw new IllegalStateException(
					"RequestQueue not initialized");
		}
	}

	/**
	 * Adds the specified request to the global queue; the tag is set on the
	 * request only if it is not null.
	 */
	public static void addRequest(Request<?> req, Object tag) {
		// A null tag leaves any tag already set on the request.
		if (tag != null) {
			req.setTag(tag);
		}

		mRequestQueue.add(req);
	}

	/**
	 * Cancels all pending requests by the specified TAG, it is important to
	 * specify a TAG so that the pending/ongoing requests can be cancelled.
	 */
	public static void cancelAll(Object tag) {
		mRequestQueue.cancelAll(tag);
	}

	public static ImageLoader getImageLoader() {
		if (mImageLoader != null) {
			return mImageLoader;
		} else {
			throw new IllegalStateException(
					"ImageLoader not initialized");
		}
	}
}
