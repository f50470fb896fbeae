/*
 * Base for list adapters: subclasses supply the count, create a row view and bind data to it.
 * getView creates a view only when none is recycled, gives it a HashMap tag, and binds on every
 * call; getViewById uses that tag to cache child views by id. getItem and getItemId both return
 * the position itself.
 */
package com.gz.lian.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.HashMap;

public abstract class CommonAdapter extends BaseAdapter {

	@Override
	public int getCount() {
		return getDataCount();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getContentView(position, convertView, parent);
			HashMap<Integer, View> tag = new HashMap<Integer, View>();
			convertView.setTag(tag);
		}
		bindData(position, convertView);
		return convertView;
	}

	public abstract View getContentView(int position, View convertView,
                                        ViewGroup parent);

	public abstract int getDataCount();

	public abstract void bindData(int position, View convertView);

	/**
	 * Creates the map when the tag is missing, so views not made by getView also work; a lookup
	 * that finds nothing is stored as null and looked up again on the next call.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getViewById(Class<T> clazz, View parentView, int paramId) {
		HashMap<Integer, View> tag = (HashMap<Integer, View>) parentView
				.getTag();
		if (tag == null) {
			tag = new HashMap<Integer, View>();
		}
		View view = tag.get(paramId);
		if (view == null) {
			view = parentView.findViewById(paramId);
			tag.put(paramId, view);
		}
		parentView.setTag(tag);
		return clazz.cast(view);
	}

	@SuppressWarnings("unchecked")
	public <T> T getViewById(View parentView, int paramId) {
		return (T) getViewById(View.class, parentView, paramId);
	}

	/**
	 * Rebinds one row in place and does nothing when that row is off screen. Example: first
	 * visible 10, position 12 and no headers give child 2.
	 */
	public void updateItem(int position, ListView listView) {
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int lastVisiblePosition = listView.getLastVisiblePosition();
		if (position >= firstVisiblePosition
				&& position <= lastVisiblePosition) {
			View view = listView.getChildAt(position - firstVisiblePosition
					+ listView.getHeaderViewsCount());
			getView(position, view, listView);
		}
	}

}
