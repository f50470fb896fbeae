/*
 * Pages a fixed list of fragments in a ViewPager using FragmentStatePagerAdapter, with optional
 * tab titles taken from columns by position.
 */
package com.gz.lian.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class ViewPagerFragmentAdapter extends FragmentStatePagerAdapter {
	List<? extends Fragment> data;
	List<String> columns;
	public ViewPagerFragmentAdapter(FragmentManager fm, List<? extends Fragment> data) {
		super(fm);
		this.data = data;
	}

	public ViewPagerFragmentAdapter(FragmentManager fm, List<? extends Fragment> data, List<String> columns){
		super(fm);
		this.data = data;
		this.columns = columns;
	}
	
	public void setColumns(List<String> columns){
		this.columns = columns;
		notifyDataSetChanged();
	}
	
	@Override
	public CharSequence getPageTitle(int position){
		// Falls back to an empty title when columns is null or too short. For example, 3 titles
		// for 4 pages leaves the fourth tab blank.
		if(columns != null && columns.size() > position){
			return columns.get(position);
		}else{
			return "";
		}
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Fragment getItem(int i) {
		// Returns the stored fragment instance rather than creating a new one.
		return data.get(i);
	}
}
