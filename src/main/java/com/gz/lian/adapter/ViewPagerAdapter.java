package com.gz.lian.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager的适配器
 */
public class ViewPagerAdapter extends PagerAdapter {

	/**
	 * The views themselves are the page keys, so isViewFromObject compares by identity.
	 */
	private List<View> views;

	public ViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The passed object is the view that was added for this page.
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}
	public View getView(int index){
		return views.get(index);
	}
	public void setViews(List<View> views){
		this.views = views;
		notifyDataSetChanged();
	}
	int mChildCount = 0;  
	@Override  
	public int getItemPosition(Object object) {  
	           // Pages whose view is no longer in the list are rebuilt after setViews.
	           int index = views.indexOf(object);
	           return index >= 0 ? index : POSITION_NONE;
	}
	@Override  
	public void notifyDataSetChanged() {
	       mChildCount = getCount();  
	       super.notifyDataSetChanged();  
	}
}
