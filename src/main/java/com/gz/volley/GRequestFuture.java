package com.gz.volley;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import java.util.concurrent.ExecutionException;

/**
 * A ResponListener that lets a worker thread wait for the reply: get() blocks until onResponse,
 * and throws ExecutionException when onErrorResponse comes instead.
 */
public class GRequestFuture<T> implements ResponListener<T> {

	private final RequestFuture<T> future = RequestFuture.newFuture();

	public static <T> GRequestFuture<T> newFuture() {
		return new GRequestFuture<T>();
	}

	private GRequestFuture() {
	}

	@Override
	public void onResponse(T response) {
		future.onResponse(response);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		future.onErrorResponse(error);
	}

	public T get() throws InterruptedException, ExecutionException {
		return future.get();
	}
}
