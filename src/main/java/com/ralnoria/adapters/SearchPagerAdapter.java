/*
 * Builds the six tabs of the search pager. Each tab is a SearchPagerFragment that receives its
 * position through the "num" argument and has the dashboard fragment as its parent.
 */
package com.ralnoria.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralnoria.R;
import com.ralnoria.extras.AppConstants;
import com.ralnoria.fragments.DashBoardFragment;
import com.ralnoria.fragments.search.SearchPagerFragment;

/**
 * Adapter class
 * 
 */
public class SearchPagerAdapter extends FragmentPagerAdapter implements
		AppConstants {

	private Context context;
	/**
	 * Tab title resources indexed by pager position. getPageTitle indexes this array directly, so
	 * its six entries must stay in step with the fixed count in getCount.
	 */
	private int[] title={R.string.near_you,R.string.visited_you,R.string.liked_you,R.string.just_joined,R.string.friends,R.string.favorites};
	private DashBoardFragment mFragment;
	/**
	 * Constuctor for adapter
	 * 
	 * @param fm
	 * @param context
	 * @param fragment
	 */
	public SearchPagerAdapter(FragmentManager fm, Context context,
			DashBoardFragment fragment) {
		super(fm);
		this.context = context;
		mFragment = fragment;
	}

	@Override
	public Fragment getItem(int position) {
		SearchPagerFragment frag = new SearchPagerFragment();
		frag.setParentFragment(mFragment);
		Bundle b = new Bundle();
		b.putInt("num", position);
		frag.setArguments(b);
		return frag;
	}

	/**
	 * @see android.support.v4.view.PagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return 6;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return context.getResources().getString(title[position]);
	}

}
