package com.gz.volley.response.mode;

import java.util.ArrayList;

/**
 * One page of items under the list key.
 */
public class ListData<T> {
	public ArrayList<T> list;

	public ArrayList<T> getList() {
		return list;
	}
}
