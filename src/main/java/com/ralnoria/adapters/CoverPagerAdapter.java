/*
 * Supplies a ViewPager with one CoverCategoryFragment page for each cover category that
 * MyProfileHelper holds for the given context. Page count and titles are read from the helper's
 * list on every call, so they follow its current contents. Each page gets its index under "pos"
 * and the parent fragment passed to the constructor.
 */
package com.ralnoria.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.dataobjects.ProfileOptionsJsonModels;
import com.ralnoria.extras.AppConstants;
import com.ralnoria.fragments.BaseFragment;
import com.ralnoria.fragments.CoverCategoryFragment;

public class CoverPagerAdapter extends FragmentPagerAdapter implements AppConstants {
    private Context context;
    private BaseFragment mFragment;

    public CoverPagerAdapter(FragmentManager fm, Context context, BaseFragment mFragment) {

        super(fm);
        this.mFragment = mFragment;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // The page learns which category it shows only from the "pos" index, which is the same
        // index getPageTitle uses into the helper's list.
        BaseFragment fragment = new CoverCategoryFragment();
        fragment.setParentFragment(mFragment);
        Bundle bundle = new Bundle();
        bundle.putInt("pos", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return MyProfileHelper.getInstance(context).getMyCoverCategories().size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return MyProfileHelper.getInstance(context).getMyCoverCategories()
                .get(position).name;
    }

    /**
     * Keeps the text after the last ':' (the whole string if there is none), lowercases it and
     * uppercases its first letter, so "x:NATURE" gives "Nature". An empty remainder makes
     * charAt(0) throw.
     */
    private String trimName(String stamp) {
        int pos = stamp.lastIndexOf(':');
        String temp = stamp.substring(pos + 1, stamp.length()).toLowerCase();
        String firstLtr = "" + temp.charAt(0);
        return temp.replaceFirst(firstLtr, firstLtr.toUpperCase());
    }
}
