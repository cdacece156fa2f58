/*
 * Supplies the pages of a dashboard pager: a transparent page on each side of a middle button
 * page. The middle page is a premium button or an edit-profile button, chosen by the premium flag.
 * Tablets report only two pages, so the trailing transparent page is never requested there.
 */
package com.ralnoria.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralnoria.fragments.BaseFragment;
import com.ralnoria.fragments.DashBoardFragment;
import com.ralnoria.fragments.premium.EditProfileButtonFragment;
import com.ralnoria.fragments.premium.PremiumButtonFragment;
import com.ralnoria.fragments.premium.TrasparentFragment;

/**
 * Adapter class
 * 
 */
public class PremiumPagerAdapter extends FragmentPagerAdapter {

	private DashBoardFragment mFragment;
	private boolean mIsTablet;

	/**
	 * Constuctor for adapter
	 * 
	 * @param fragment
	 * @param fm
	 * @param isTAblet
	 * @param isPremum
	 */
	public PremiumPagerAdapter(DashBoardFragment fragment, FragmentManager fm,
			boolean isTAblet,boolean isPremum) {
		super(fm);

		this.mIsTablet = isTAblet;
		this.mFragment = fragment;
		this.isPremium=isPremum;
	}
	/**
	 * Declared after the constructor, but field initializers run before the constructor body, so
	 * the value passed in is the one getItem sees.
	 */
	private boolean isPremium=false;
	/**
	 * @see android.support.v4.app.FragmentPagerAdapter#getItem(int)
	 */
	@Override
	public Fragment getItem(int pos) {
		BaseFragment fragment = null;
		switch (pos) {
		case 0:
			fragment = new TrasparentFragment();
			break;
		case 1:
			if (isPremium)
				fragment = new PremiumButtonFragment();
			else
			fragment = new EditProfileButtonFragment();
			// Only the button page gets the dashboard fragment as its parent; the transparent
			// pages do not.
			fragment.setParentFragment(mFragment);
			break;
		case 2:
			fragment = new TrasparentFragment();
			break;

		default:
			break;
		}
		return fragment;
	}

	/**
	 * @see android.support.v4.view.PagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return mIsTablet ? 2 : 3;
	}

}
