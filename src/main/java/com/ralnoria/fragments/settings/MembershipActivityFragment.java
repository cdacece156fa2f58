/*
 * Lists the payment history. The toolbar is set up like on the other settings screens, and a
 * MembershipActivityListAdapter is built over the payment list held by the parent
 * SettingsFragment. Without a SettingsFragment parent no adapter is set and the list stays empty.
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
import com.ralnoria.adapters.MembershipActivityListAdapter;
import com.ralnoria.fragments.BaseFragment;
import com.ralnoria.fragments.SettingsFragment;
import com.ralnoria.utils.GoogleAnalyticsTrackerUtils;

public class MembershipActivityFragment extends BaseFragment {

    private ListView listView;
    private MembershipActivityListAdapter mAdapter;
    private Toolbar mToolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_membership_activity, container,
                false);
    }

    /**
     * Setup runs in onActivityCreated, when getView() already returns the inflated layout that the
     * lookups below rely on.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Settings : Membership Activity");

        mToolbar = (Toolbar) findView(R.id.toolbar);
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

        listView = (ListView) getView().findViewById(
                R.id.list_view_membership_activity);
        if (getParentFrag() != null && getParentFrag() instanceof SettingsFragment) {
            // The adapter receives the parent's list object itself, the same list the membership
            // screen fills from the server.
            mAdapter = new MembershipActivityListAdapter(getActivity(),
                    ((SettingsFragment) getParentFrag()).getPayments());
            listView.setAdapter(mAdapter);

        }
    }

    @Override
    public MenuActivity.AddShowListener getAddShowListener() {
        return null;
    }

    public String getActionBarTitle() {
        // The title comes from a string resource through the application object, not from
        // SETTINGS_LIST.
        return RalnoRiaApplication.getApp().getString(R.string.text_membership_activity);
    }

}
