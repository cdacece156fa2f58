/*
 * Shows two pages, each a LegalitiesChildFragment whose "type" argument is "termsOfService" for
 * the first page and "privacyPolicy" for the second. Both titles are loaded once from string
 * resources in the constructor.
 */
package com.ralnoria.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralnoria.R;
import com.ralnoria.fragments.BaseFragment;
import com.ralnoria.fragments.notloggedin.LegalitiesChildFragment;

public class LegalitiesPagerAdapter extends FragmentPagerAdapter {

    private String mTitles[] = new String[2];

    public LegalitiesPagerAdapter(FragmentManager fm, Context context) {

        super(fm);
        mTitles[0] = context.getString(R.string.terms_conditions);
        mTitles[1] = context.getString(R.string.privacy_policy);

    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = new LegalitiesChildFragment();
        Bundle bundle = new Bundle();
        // Any position other than 0 maps to "privacyPolicy"; with a count of 2, that is only
        // position 1.
        bundle.putString("type", position == 0 ? "termsOfService" : "privacyPolicy");
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
