/*
 * Shows a grid of one user's friends or favourites, chosen by the "isFriends" argument, while the
 * lists themselves live in the shared ProfileHelper. onViewCreated sets up the toolbar, grid
 * spacing and a FriendsFavouritesRequest, registers as the helper's listener and requests the
 * profile. onGetNewProfile then creates or refreshes the adapter. As the user nears the end of a
 * full page, onScroll sends the request with the current list size as offset, and
 * onGetFriendsFavourites applies the new page. onDestroyView drops the adapter and the listener.
 */
package com.ralnoria.fragments;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralnoria.R;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.adapters.UsersListAdapter;
import com.ralnoria.datahelpers.ProfileHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.dataobjects.MessagesJsonModels;
import com.ralnoria.networkrequests.FriendsFavouritesRequest;
import com.ralnoria.utils.GoogleAnalyticsTrackerUtils;

public class FriendsFavouritesFragment extends BaseFragment implements AbsListView.OnScrollListener,
        ProfileHelper.NewProfileGetListener, AdapterView.OnItemClickListener {

    private GridView mGridView;
    private View mBottomProgressBar;
    private UsersListAdapter mAdapter;
    private ProfileHelper mProfileHelper;
    private FriendsFavouritesRequest mFriendsFavouritesRequest;
    private boolean isFriends = true;
    private int spacing;
    /**
     * Total count from the "total" argument; when the grid holds exactly this many items and no
     * fresh profile has arrived, onScroll does nothing.
     */
    private int totalUsers = 0;
    /**
     * Set once the server returns a new profile; it lifts the totalUsers check in onScroll.
     */
    private boolean isGotProfile = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Reset on each view creation because the fragment instance can outlive its view and still
        // hold old values.
        totalUsers = 0;
        isGotProfile = false;
        return inflater.inflate(R.layout.grid_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        isFriends = getArguments().getBoolean("isFriends");
        totalUsers = getArguments().getInt("total");

        mBottomProgressBar = findView(R.id.bottom_loader);
        final Toolbar mToolbar = (Toolbar) findView(R.id.toolbar);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle(getArguments().getString("name") + " : "
                + getResources().getString(isFriends ? R.string.friends : R.string.favorites));
        mToolbar.setNavigationIcon(R.drawable.ic_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MenuActivity) getActivity()).onBackPressed();
            }
        });
        mProfileHelper = ProfileHelper.getInstance(getActivity());
        findView(R.id.loader).setVisibility(View.VISIBLE);
        mGridView = (GridView) findView(R.id.grid_view);
        mFriendsFavouritesRequest = new FriendsFavouritesRequest(getActivity(),
                getArguments().getInt("id"), isFriends);
        mGridView.setOnScrollListener(this);
        mProfileHelper.setNewProfileGetListener(this);
        mGridView.setOnItemClickListener(this);
        // Measuring with unspecified size makes getMeasuredHeight valid before layout; that height
        // is added to the bottom padding so the last row can scroll clear of the loader.
        mBottomProgressBar.measure(0, 0);
        spacing = getResources().getDimensionPixelSize(R.dimen.grid_spacing);
        mGridView.setVerticalSpacing(spacing);
        mGridView.setHorizontalSpacing(spacing);
        mGridView.setPadding(spacing, spacing, spacing, spacing
                + mBottomProgressBar.getMeasuredHeight());

        // This request fills the grid for the first time, through onGetNewProfile.
        mProfileHelper.getProfile(getArguments().getInt("id"),
                getArguments().getString("updated"));
        GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Profile : "
                + getResources().getString(isFriends ? R.string.friends : R.string.favorites)
                + " Screen");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Only active, unrestricted users open: the item is appended to the helper's profiles and
        // the activity selects item 6; others only get a toast.
        if (mAdapter.getItem(position).active
                && !mAdapter.getItem(position).restricted) {
            mProfileHelper.getProfiles().add(mAdapter.getItem(position));
            ((MenuActivity) getActivity()).selectItem(6, false,
                    null);
        } else {
            showToast(R.string.profile_unavailable);
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (totalItemCount != totalUsers || isGotProfile) {
            // Pages hold 30 items: another page is requested only when the count is a nonzero
            // multiple of 30, so the last page was full, and fewer than three items are left below
            // the view. For example, 30 items with 28 visible from position 0 gives 28 > 27, so a
            // request goes out with the list's current size as offset.
            if (!mFriendsFavouritesRequest.isLoading() && (totalItemCount >= 30)
                    && (totalItemCount % 30 == 0)
                    && (firstVisibleItem + visibleItemCount) > (totalItemCount - 3)) {
                mFriendsFavouritesRequest.send(isFriends ? mProfileHelper.getFriends().size()
                        : mProfileHelper.getFavourites().size());
            }

            int p = (firstVisibleItem + visibleItemCount);

            // While a page loads and the end of the grid is on screen, the loader sits just under
            // the last visible child. trans is the gap from that child's bottom to the grid's
            // bottom: with height 1000, bottom 900 and spacing 10 it is 90, so the loader moves by
            // its own height minus 90. In any other state it is hidden and the extra padding is
            // dropped.
            if (mFriendsFavouritesRequest.isLoading() && visibleItemCount != 0) {
                if (p >= totalItemCount - 1) {
                    View v = mGridView.getChildAt(mGridView.getChildCount() - 1);
                    if (v != null) {
                        mBottomProgressBar.setVisibility(View.VISIBLE);
                        mGridView.setPadding(spacing, spacing, spacing, spacing
                                + mBottomProgressBar.getMeasuredHeight());
                        int trans = mGridView.getHeight() - v.getBottom() - spacing;
                        mBottomProgressBar.setTranslationY(mBottomProgressBar.getHeight() - trans);
                    }
                } else {
                    mGridView.setPadding(spacing, spacing, spacing, spacing);
                    mBottomProgressBar.setVisibility(View.INVISIBLE);
                }
            } else {
                mGridView.setPadding(spacing, spacing, spacing, spacing);
                mBottomProgressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onGetFriendsFavourites(boolean isEmpty) {
        mBottomProgressBar.setVisibility(View.GONE);
        // Until the profile load has made the adapter again, it shows the page from the lists.
        if (mAdapter == null)
            return;
        // An empty page leaves the adapter as it was; the loader view stays shown while the
        // adapter has no items.
        if (!isEmpty) {
            mAdapter.onDataChanged(isFriends ? mProfileHelper.getFriends() : mProfileHelper.getFavourites());
        }
        findView(R.id.loader).setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onGetNewProfile(boolean isGotNew, JsonModels.ProfileOutput profileGot,
            JsonModels.Association association, MessagesJsonModels.Conversations conversations, boolean isForced) {
        mBottomProgressBar.setVisibility(View.GONE);
        // The first profile callback builds the adapter over the helper's friends or favourites
        // list, and later callbacks only refresh it.
        if (mAdapter == null) {
            mAdapter = new UsersListAdapter(getActivity(), isFriends ? mProfileHelper.getFriends() : mProfileHelper.getFavourites(), false);
            mGridView.setAdapter(mAdapter);
        } else {
            mAdapter.onDataChanged(isFriends ? mProfileHelper.getFriends() : mProfileHelper.getFavourites());
        }
        findView(R.id.loader).setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);

        // Changing the value if it gets the profiles from server
        if (isGotNew) {
            isGotProfile = true;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onProfileLimitReached(String debug) {

    }

    @Override
    public MenuActivity.AddShowListener getAddShowListener() {
        return null;
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter and clearing the helper's listener stop callbacks into this
        // fragment once its view is gone.
        if (mGridView != null) {
            mGridView.setAdapter(null);
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            mAdapter = null;
        }

        if (mProfileHelper != null) {
            mProfileHelper.setNewProfileGetListener(null);
        }

        super.onDestroyView();
        // System.gc only asks for a collection; the runtime is free to ignore it.
        System.gc();
    }
 
}
