/*
 * Pages through the preview users held by the ProfileSummariesHelper singleton, one
 * PreviewFragment per user. In tablet landscape each page takes a third of the pager width and an
 * empty fragment pads each end, so any user page can sit in the middle of three.
 */
package com.ralnoria.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralnoria.datahelpers.ProfileSummariesHelper;
import com.ralnoria.fragments.DashBoardFragment;
import com.ralnoria.fragments.PreviewFragment;

/**
 * Adapter class
 * 
 */
public class PreviewPagerAdapter extends FragmentPagerAdapter {

	private Context mContext;
	private DashBoardFragment mFragment;
	/**
	 * Constuctor for adapter
	 * 
	 * @param fm
	 * @param context
	 * @param fragment
	 * @param isTabletLLandscape
	 */
	public PreviewPagerAdapter(FragmentManager fm, Context context,
			DashBoardFragment fragment, boolean isTabletLLandscape) {
		super(fm);
		this.mContext = context;
		mFragment = fragment;
		isTabletLandscape = isTabletLLandscape;
	}

	@Override
	public float getPageWidth(int position) {
		
		return (super.getPageWidth(position)/(isTabletLandscape?3:1));
	}
	
	@Override
	public Fragment getItem(int position) {
		Fragment fragment =null;
		// In tablet landscape the first and last pages are empty padding
		if (isTabletLandscape && (position == 0  || position==getCount()-1)) {
			fragment = new Fragment();
		} else {
			PreviewFragment frag = new PreviewFragment();
			frag.setParentFragment(mFragment);
			Bundle b = new Bundle();
			// num is the raw pager position, so in tablet landscape it includes the one-page
			// offset of the leading pad.
			b.putInt("num", position);
			frag.setArguments(b);
			fragment=frag;
		}

		return fragment;
	}

	/**
	 * @see android.support.v4.view.PagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		if (ProfileSummariesHelper.getInstance(mContext).getPreviewUsers()!=null) {
			int count = ProfileSummariesHelper.getInstance(mContext).getPreviewUsers().size();
			// Example: four preview users give four pages normally, or six in tablet landscape,
			// with blank pads at positions 0 and 5 and users at 1 to 4. A null list gives no
			// pages.
			return count+(isTabletLandscape?2:0);
		}
		return 0;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and re-instantiate every page on
		// notifyDataSetChanged, so the page count follows the helper's current list.
		return POSITION_NONE;
	}

	private boolean isTabletLandscape;


}
