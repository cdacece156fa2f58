/*
 * Shows the membership benefits list: a header from header_premium_benefits_list above ten items
 * backed by empty strings, rendered by MembershipBenefitsListAdapter. The toolbar back arrow
 * passes code -1 to the parent SettingsFragment, as on the sibling screens.
 */
package com.ralnoria.fragments.settings;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralnoria.RalnoRiaApplication;
import com.ralnoria.R;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.adapters.MembershipBenefitsListAdapter;
import com.ralnoria.fragments.BaseFragment;
import com.ralnoria.fragments.SettingsFragment;
import com.ralnoria.utils.GoogleAnalyticsTrackerUtils;

import java.util.ArrayList;

public class MembershipBenefitsFragment extends BaseFragment {

    private ListView listView;
    private MembershipBenefitsListAdapter mAdapter;
    private ArrayList<String> mDataList;
    private Toolbar mToolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_membership_benefits, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Settings : Membership Benefits");

        // A fresh list is built on each activity creation, so entries never pile up across
        // recreations. Its ten entries set the adapter's item count.
        mDataList = new ArrayList<String>();
        mDataList.add("");
        mDataList.add("");
        mDataList.add("");
        mDataList.add("");
        mDataList.add("");
        mDataList.add("");
        mDataList.add("");
        mDataList.add("");
        mDataList.add("");
        mDataList.add("");

        listView = (ListView) getView().findViewById(
                R.id.list_view_membership_benefits);
        View header = View.inflate(getActivity(), R.layout.header_premium_benefits_list, null);
        // The header is added before setAdapter, which older ListView versions require. It takes
        // list position 0, so adapter item i appears at position i + 1; for example, the first
        // benefit appears at position 1.
        listView.addHeaderView(header);
        mAdapter = new MembershipBenefitsListAdapter(getActivity(), mDataList);
        listView.setAdapter(mAdapter);

        mToolbar = (Toolbar) findView(R.id.toolbar);
        // Only phones get the back icon; tablets keep the toolbar without it.
        if (!getActivity().getResources().getBoolean(R.bool.isTablet)) {
            mToolbar.setNavigationIcon(R.drawable.ic_back);
        }
        mToolbar.setTitle(getActionBarTitle());
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParentFrag() != null && getParentFrag() instanceof SettingsFragment) {
                    ((SettingsFragment) getParentFrag()).clickActionOnList(-1);
                }
            }
        });
    }


    @Override
    public MenuActivity.AddShowListener getAddShowListener() {
        return null;
    }

    public String getActionBarTitle() {
        return RalnoRiaApplication.getApp().getString(R.string.text_membership_benefits);
    }

}
