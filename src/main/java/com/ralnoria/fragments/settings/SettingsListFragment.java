/*
 * Shows the settings entries from AppConstants.SETTINGS_LIST in a list under a toolbar and
 * forwards taps to the enclosing SettingsFragment. A tapped row sends its position to the parent's
 * clickActionOnList and is then highlighted through the adapter. The toolbar's back arrow sends -1
 * instead of a list position. setListSelection may be called from outside and has no effect until
 * onViewCreated has built the adapter.
 */
package com.ralnoria.fragments.settings;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnoria.RalnoRiaApplication;
import com.ralnoria.R;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.adapters.SettingsListAdapter;
import com.ralnoria.extras.AppConstants;
import com.ralnoria.fragments.BaseFragment;
import com.ralnoria.fragments.SettingsFragment;
import com.ralnoria.utils.GoogleAnalyticsTrackerUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingsListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Arrays.asList returns a fixed-size view backed by the constant array, so it is copied into
     * an ArrayList and the adapter gets a list of its own.
     */
    private ArrayList<String> mListData;
    private Toolbar mToolbar;
    private ListView mListView;
    private SettingsListAdapter mAdapter;


    public SettingsListFragment(){

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.settings_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Settings");
        mToolbar = (Toolbar) findView(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_back);
        mToolbar.setTitle(getActionBarTitle());
        mListView = (ListView) findView(R.id.list_view);

        mToolbar.setNavigationIcon(R.drawable.ic_back);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps only reach a SettingsFragment parent. In any other host the back arrow does
                // nothing.
                if (getParentFrag() != null && getParentFrag() instanceof SettingsFragment) {
                    ((SettingsFragment) getParentFrag()).clickActionOnList(-1);
                }
            }
        });

        mListData = new ArrayList<>(Arrays.asList(AppConstants.SETTINGS_LIST));
        mAdapter = new SettingsListAdapter(getActivity(), mListData);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    /**
     * Does nothing when called before onViewCreated has created mAdapter.
     */
    public void setListSelection(int pos){
        if(mAdapter != null)
            mAdapter.setSelectedPosition(pos);
    }

    public String getActionBarTitle() {
        return RalnoRiaApplication.getApp().getString(R.string.settings);
    }

    @Override
    public MenuActivity.AddShowListener getAddShowListener() {
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // The highlight is updated only inside this check, so in a host other than
        // SettingsFragment a tap neither notifies anyone nor changes the selection.
        if (getParentFrag() != null && getParentFrag() instanceof SettingsFragment) {
            ((SettingsFragment) getParentFrag()).clickActionOnList(position);
            setListSelection(position);
        }
    }
}
