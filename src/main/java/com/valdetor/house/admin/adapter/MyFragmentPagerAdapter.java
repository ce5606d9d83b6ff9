/*
 * Supplies a ViewPager with the given fragments in list order, with the page count equal to the
 * list size. FragmentPagerAdapter keeps created fragments in the FragmentManager and calls getItem
 * only for pages not yet created.
 */
package com.valdetor.house.admin.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的 Fragment 适配器，页面即传入的 Fragment 列表
 *
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter{
	private List<Fragment> list;

	public MyFragmentPagerAdapter(FragmentManager fm,List<Fragment> list){
		super(fm);
		this.list=list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
