/*
 * Lists the profile sections (general, looking for, lifestyle, photos, cover photos, preview),
 * passes each row tap to the parent EditProfileFragment and then highlights the tapped row. The
 * toolbar back arrow hands back handling to the hosting MenuActivity.
 */
package com.ralnoria.fragments.editprofile;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnoria.R;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.fragments.BaseFragment;
import com.ralnoria.fragments.EditProfileFragment;
import com.ralnoria.utils.GoogleAnalyticsTrackerUtils;

public class EditProfileListFragment extends BaseFragment implements View.OnClickListener {

    private Toolbar mToolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_profile_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Update Profile");
        mToolbar = (Toolbar) findView(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_back);
        mToolbar.setTitle(getActivity().getString(R.string.your_profile));
        // The cast assumes the host activity is a MenuActivity, and any other host would throw
        // ClassCastException on tap.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MenuActivity) getActivity()).onBackPressed();
            }
        });

        // All six rows share this fragment as listener, so onClick receives the row view itself,
        // and setListSelection compares against that view.
        findView(R.id.general_tab).setOnClickListener(this);
        findView(R.id.looking_for_tab).setOnClickListener(this);
        findView(R.id.lifestyle_tab).setOnClickListener(this);
        findView(R.id.photos_tab).setOnClickListener(this);
        findView(R.id.cover_photos_tab).setOnClickListener(this);
        findView(R.id.preview_tab).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps do nothing unless the parent is an EditProfileFragment, and the highlight changes
        // only after the parent has handled the click.
        if (getParentFrag() != null && getParentFrag() instanceof EditProfileFragment) {
            ((EditProfileFragment) getParentFrag()).onClick(v);
            setListSelection(v);
        }
    }

    /**
     * Paints every direct child of pane_list transparent except the one identical to v, which gets
     * the heading colour; if v is not a direct child, every row is cleared. Returns early once the
     * view or activity is gone.
     */
    public void setListSelection(View v) {
        if (getView() == null || getActivity() == null) return;
        ViewGroup mPaneListContainer = (ViewGroup) findView(R.id.pane_list);
        int bg = getActivity().getResources().getColor(
                android.R.color.transparent);
        int sel = getActivity().getResources().getColor(
                R.color.heading_background);
        for (int i = 0; i < mPaneListContainer.getChildCount(); i++) {
            View view = mPaneListContainer.getChildAt(i);
            view.setBackgroundColor((view == v) ? sel : bg);
        }
    }

    @Override
    public MenuActivity.AddShowListener getAddShowListener() {
        return null;
    }
}
