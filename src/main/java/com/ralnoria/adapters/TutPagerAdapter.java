/*
 * Pages through a fixed tutorial, one TutorialFragment per entry, passing each page's image and
 * title resource ids as the "image" and "title" arguments. The state-saving base adapter may
 * release pages that are off screen.
 */
package com.ralnoria.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ralnoria.R;
import com.ralnoria.fragments.TutorialFragment;

/**
 * 
 * Adapter for pager Tutorails
 * 
 */
public class TutPagerAdapter extends FragmentStatePagerAdapter {

	private int[] images={R.drawable.ic_tut_1,R.drawable.ic_tut_2,R.drawable.ic_tut_3,R.drawable.ic_tut_4,R.drawable.ic_tut_5};
	/**
	 * Parallel to images by index. The page count comes from images, so this array needs at least
	 * as many entries.
	 */
	private int[] titles={R.string.tut_1,R.string.tut_2,R.string.tut_3,R.string.tut_4,R.string.tut_5};
	/**
	 * @param fm
	 */
	public TutPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * @see android.support.v4.view.PagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return images.length;
	}

	/**
	 * @see android.support.v4.app.FragmentStatePagerAdapter#getItem(int)
	 */
	@Override
	public Fragment getItem(int pos) {
		Bundle b=new Bundle();
		b.putInt("image", images[pos]);
		b.putInt("title", titles[pos]);
		TutorialFragment frag=new TutorialFragment();
		frag.setArguments(b);
		return frag;
	}

}
