/*
 * Provides a three-tab ViewPager for the gallery, showing public, unlockable and messaging photos
 * in that order. The title array sets both the tab count and the labels, and the switch in getItem
 * follows the same order. Each page is given the owning GalleryFragment as its parent.
 * getItemPosition makes the pager rebuild its pages whenever the data set is reported as changed.
 */
package com.ralnoria.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralnoria.R;
import com.ralnoria.extras.AppConstants;
import com.ralnoria.fragments.BaseFragment;
import com.ralnoria.fragments.editprofile.GalleryFragment;
import com.ralnoria.fragments.gallery.MessagingPhotoFragment;
import com.ralnoria.fragments.gallery.PublicPhotoFragment;
import com.ralnoria.fragments.gallery.UnblockablePhotoFragment;

public class GalleryPagerAdapter extends FragmentPagerAdapter implements AppConstants {
    private Context context;
    private GalleryFragment mFragment;
    /**
     * Holds string resource ids that are turned into text on each getPageTitle call. The array
     * length of 3 is also the page count.
     */
    private int[] title = new int[]{R.string.txt_public, R.string.unlockable, R.string.messaging};

    public GalleryPagerAdapter(FragmentManager fm, Context context, GalleryFragment mFragment) {
        super(fm);
        this.mFragment = mFragment;
        this.context = context;

    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;
        switch (position) {
            case 0:
                fragment = new PublicPhotoFragment();
                break;
            case 1:
                fragment = new UnblockablePhotoFragment();
                break;
            case 2:
                fragment = new MessagingPhotoFragment();
                break;
        }
        fragment.setParentFragment(mFragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return title.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getResources().getString(title[position]);
    }

    /**
     * Returning POSITION_NONE for every object makes ViewPager treat each existing page as gone
     * after notifyDataSetChanged, so it removes and re-instantiates the pages instead of keeping
     * them.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
