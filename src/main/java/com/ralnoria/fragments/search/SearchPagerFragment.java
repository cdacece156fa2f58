/*
 * Shows one tab of a paged profile-search grid, picking which cached list, search type, stored
 * search time and empty view to use from the tab index passed in the "num" argument. A search
 * starts only once the page is both visible and has its view created. At that point
 * sendSearchRequest either fetches again from offset 0, when the cached list is empty or judged
 * stale, or redraws the cached list. SearchRequest reports back through notifyListDataChanged, and
 * setList then shows the grid, an empty view or an error view. Scrolling fetches later pages in
 * blocks of 30 and moves a bottom loader under the last cell. The lists live in the shared
 * ProfileSummariesHelper, so the parent dashboard and other pages see the same data.
 */
package com.ralnoria.fragments.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoria.RalnoRiaApplication;
import com.ralnoria.R;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.adapters.UsersAdapter;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.datahelpers.ProfileSummariesHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.fragments.BaseFragment;
import com.ralnoria.fragments.DashBoardFragment;
import com.ralnoria.networkrequests.SearchRequest;
import com.ralnoria.utils.NetworkUtil;
import com.ralnoria.views.DotsProgressBar;
import com.ralnoria.views.SearchGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The fragment is its own listener for grid clicks, grid scrolling, the retry buttons,
 * SearchRequest results and the parent dashboard's auto-scroll and refresh callbacks.
 */
public class SearchPagerFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, SearchRequest.NotifyListDataChangeListener,
        BaseFragment.OnAutoListScrollListener, View.OnClickListener {

    /**
     * Tab index that every switch below maps to a list, a search type and a stored time. Positions
     * 0 to 5 are known tabs, and other values fall to each switch's default.
     */
    private int mPosition = 0;
    private ProfileSummariesHelper mHelper;
    private SearchRequest mRequest;
    /**
     * Only one of the two grids is set, chosen by mIsTablet, so every (mIsTablet ? mTabletGridView
     * : mMobileGridView) expression picks the one in use.
     */
    private SearchGridView mMobileGridView;
    private GridView mTabletGridView;
    private Fragment mParentFragment;
    private View mProgressBar;
    private View mBottomProgressBar;
    /**
     * Grid spacing in pixels, used on all four sides of the grid padding. topSpacing adds extra
     * top padding on tablets only and stays 0 on phones.
     */
    private int spacing;
    private int topSpacing = 0;
    private boolean mIsTablet = false;
    private UsersAdapter mAdapter;
    /**
     * Both flags must be true before doSelectWork does anything. isCreated is set once the view
     * exists, and isVisible follows setUserVisibleHint.
     */
    private boolean isCreated = false;
    private boolean isVisible = false;

    @Override
    public void setParentFragment(Fragment parentFragment) {
        // On phones several paths cast this parent to DashBoardFragment without checking, so the
        // parent must be one there.
        mParentFragment = parentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsTablet = getActivity().getResources().getBoolean(R.bool.isTablet);
        // With no arguments the tab defaults to 1. With arguments but no "num" key, Bundle.getInt
        // returns 0.
        mPosition = getArguments() != null ? getArguments().getInt("num") : 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.users_grid, null);

        // The same R.id.list view is cast to a plain GridView on tablets and to SearchGridView on
        // phones.
        if (mIsTablet) {
            mTabletGridView = (GridView) v.findViewById(R.id.list);
        } else {
            mMobileGridView = (SearchGridView) v.findViewById(R.id.list);
        }
        mProgressBar = v.findViewById(R.id.progressbar);
        mBottomProgressBar = v.findViewById(R.id.bottom_loader);

        boolean isSearchCardDark = false;

        // If any level of the config chain is null, the light style is kept. searchStyle matches
        // "dark" without regard to case.
        if (MyProfileHelper.getInstance() != null && MyProfileHelper.getInstance().getAppConfig() != null
                && MyProfileHelper.getInstance().getAppConfig().appAndroid != null
                && MyProfileHelper.getInstance().getAppConfig().appAndroid.searchStyle != null) {
            isSearchCardDark = MyProfileHelper.getInstance().getAppConfig().appAndroid.searchStyle
                    .equalsIgnoreCase("dark");
        }

        int throbberColor;
        int backgroundColor;
        if (isSearchCardDark) {
            throbberColor = (getActivity().getResources().getColor(android.R.color.white));
            backgroundColor = (getActivity().getResources().getColor(R.color.card_background_dark));
        } else {
            throbberColor = (getActivity().getResources().getColor(android.R.color.black));
            backgroundColor = (getActivity().getResources().getColor(R.color.card_background_light));
        }

        setEmptyViews(v, isSearchCardDark);
        ((DotsProgressBar) mProgressBar).setThrobberColor(throbberColor);
        ((DotsProgressBar) mBottomProgressBar).setThrobberColor(throbberColor);
        v.findViewById(R.id.search_card_background).setBackgroundColor(backgroundColor);

        // Only a phone page inside the dashboard links its grid to the dashboard slider and lifts
        // the top loader by the dashboard's initial translation.
        if (!mIsTablet && mParentFragment != null && mParentFragment instanceof DashBoardFragment) {
            mMobileGridView.setSlidingLayout(((DashBoardFragment) mParentFragment).getDashBoardSlider());
            mProgressBar.setTranslationY(-((DashBoardFragment) mParentFragment).getInitialProgressBarTranslation());
        }

        if (mIsTablet) {
            // Tablet top padding is two action-bar heights plus the one_dp dimension, truncated to
            // int. For example, 56 px * 2 + 2.0 gives 114.
            topSpacing = (int) (getActionBarHeight() * 2 + getActivity().getResources().getDimension(
                    R.dimen.one_dp));
        }

        spacing = getActivity().getResources().getDimensionPixelSize(R.dimen.grid_spacing);

        // measure(0, 0) uses an UNSPECIFIED spec, so the loader's measured height exists before
        // layout. Bottom padding leaves room for loader and action bar: with spacing 8, loader 40
        // and bar 56, it is 104.
        mBottomProgressBar.measure(0, 0);
        (mIsTablet ? mTabletGridView : mMobileGridView).setPadding(spacing, spacing + topSpacing, spacing, spacing
                + mBottomProgressBar.getMeasuredHeight() + getActionBarHeight());

        // The helper, the request and the adapter are all created here, so code that runs before
        // onCreateView must not use them.
        mHelper = ProfileSummariesHelper.getInstance(getActivity());
        mRequest = new SearchRequest(getActivity());
        mRequest.setNotifyListDataChangeListener(this);
        mAdapter = new UsersAdapter(getActivity(), getCurrentTabList());

        (mIsTablet ? mTabletGridView : mMobileGridView).setOnItemClickListener(this);
        (mIsTablet ? mTabletGridView : mMobileGridView).setAdapter(mAdapter);
        (mIsTablet ? mTabletGridView : mMobileGridView).setOnScrollListener(this);

        // Both retry buttons go to onClick, which treats them the same way.
        v.findViewById(R.id.network_error_retry).setOnClickListener(this);
        v.findViewById(R.id.server_error_retry).setOnClickListener(this);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setting isCreated here lets a page that was already marked visible start its search now,
        // since setUserVisibleHint may have run before the view existed.
        isCreated = true;
        doSelectWork();
    }

    @Override
    public void notifyListDataChanged(String mSearchType, boolean mError, boolean mServerError) {

        // The parent hears the search type first, and then setList refreshes the adapter. Results
        // for another tab's type only clear the loaders here.
        if (mParentFragment != null && mParentFragment instanceof DashBoardFragment) {
            ((DashBoardFragment) mParentFragment).notifySearchViewPager(mSearchType);
        }
        setList(mSearchType, mError, mServerError, true);
    }

    private void setList(String mSearchType, boolean mError, boolean mServerError, boolean setAdapter) {
        // The loaders and empty view are hidden for every callback, even when the search type
        // belongs to another tab. The list state is redrawn only for this tab's type.
        if (getView() != null) {
            mBottomProgressBar.setVisibility(View.GONE);
            toggleEmptyView(false);
            mProgressBar.setVisibility(View.GONE);
            if (mSearchType.equalsIgnoreCase(getCurrentTabSearchType())) {
                if (getView() != null) {
                    // On an empty list an error picks the server or network view, and no error
                    // shows the empty view. On phones, sliding is re-enabled if the panel is
                    // expanded.
                    if (getCurrentTabListSize() == 0) {
                        if (!mIsTablet) {
                            if (((DashBoardFragment) mParentFragment).getDashBoardSlider().isPanelExpanded()) {
                                ((DashBoardFragment) mParentFragment).getDashBoardSlider().setSlidingEnabled(true);
                            }
                        }
                        if (mError) {
                            findView(R.id.server_error_view).setVisibility(mServerError ? View.VISIBLE : View.GONE);
                            findView(R.id.network_error_view).setVisibility(mServerError ? View.GONE : View.VISIBLE);

                        } else {
                            toggleEmptyView(true);
                        }
                    } else {
                        (mIsTablet ? mTabletGridView : mMobileGridView).setVisibility(View.VISIBLE);
                    }
                    // Calls from sendSearchRequest pass false, so a cached list is shown without
                    // handing it to the adapter again.
                    if (setAdapter) {
                        mAdapter.onDataChanged(getCurrentTabList());
                    }
                }
            }
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible is set to true when the page is shown and reset to false when it is hidden, so
        // later doSelectWork calls from onViewCreated or clearSearch run only while it is shown.
        if (isVisibleToUser && (mParentFragment != null && mParentFragment instanceof DashBoardFragment)) {
            ((DashBoardFragment) mParentFragment).setOnAutoListScrollListener(this);
            this.isVisible = isVisibleToUser;
            doSelectWork();
        } else {
            this.isVisible = false;
            // Hiding the page hides its top loader, but only once a view exists.
            if (getView() != null) {
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    private void doSelectWork() {
        if (isVisible && isCreated) {
            if (mIsTablet) {
                // The column count is read from resources each time and applied only when it
                // differs from the grid's current count.
                int columns = RalnoRiaApplication.getApp().getResources().getInteger(R.integer.grid_columns);
                if (mTabletGridView != null && mTabletGridView.getNumColumns() != columns) {
                    mTabletGridView.setNumColumns(columns);
                }
            } else {
                if (mMobileGridView != null) {
                    ((DashBoardFragment) mParentFragment).onGridScroll(mMobileGridView.getFirstVisiblePosition(),
                            mMobileGridView);
                }
                if (mProgressBar != null) {
                    mProgressBar
                            .setTranslationY(-((DashBoardFragment) mParentFragment).getInitialProgressBarTranslation());
                }

                if (!((DashBoardFragment) mParentFragment).getDashBoardSlider().isPanelExpanded()
                        && mMobileGridView != null) {
                    mMobileGridView.setSelection(0);
                }
            }

            // The view and request exist only after onCreateView, so a visible page without them
            // skips the search.
            if (getView() != null && mRequest != null) {
                sendSearchRequest();
            }

        }
    }

    private void sendSearchRequest() {

        // Offline, setList is told there is an error without a server fault, so an empty list
        // shows the network error view.
        if (NetworkUtil.getConnectivity(getActivity())) {

            // A fresh fetch happens only when no request is running and the cached list is empty
            // or isTimeGreaterThenFive accepts its stored time. Otherwise, for example with 30
            // cached items and a recent time, setList just shows them.
            if (!mRequest.isLoading()
                    && (getCurrentTabListSize() == 0 || isTimeGreaterThenFive(getCurrentTabLastSearchTime()))) {
                toggleEmptyView(false);
                // The cached list is cleared and stamped with the current time before the adapter
                // is refreshed, so the grid shows empty under the loader until results arrive.
                clearStoreLastTime();
                mAdapter.onDataChanged(getCurrentTabList());
                findView(R.id.server_error_view).setVisibility(View.GONE);
                findView(R.id.network_error_view).setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                mRequest.send(0, getSearchAssociationType(), getCurrentTabSearchType());
            } else {
                setList(getCurrentTabSearchType(), false, false, false);
            }

        } else {
            setList(getCurrentTabSearchType(), true, false, false);
        }
    }

    @Override
    public void scrollToPosition(int pos, String mSearchType) {
        // Scrolls three cells past pos when at least pos + 4 items exist, otherwise to the last
        // item. With pos 10 and 20 items it scrolls to 13; with 12 items, to 11.
        if (mSearchType.equalsIgnoreCase(this.getCurrentTabSearchType())) {
            if (mAdapter.getCount() >= pos + 4) {
                (mIsTablet ? mTabletGridView : mMobileGridView).smoothScrollToPosition(pos + 3);
            } else {
                (mIsTablet ? mTabletGridView : mMobileGridView).smoothScrollToPosition(mAdapter.getCount() - 1);
            }
        }
    }

    @Override
    public void notifySearchListDataChanged(String serachType, boolean isTablet, boolean isError, boolean isServerError) {
        // A tablet notice only re-applies the column count on tablet pages, keeping the first
        // visible position. Any other notice goes to setList.
        if (isTablet) {
            if (mIsTablet) {

                int pos = mTabletGridView.getFirstVisiblePosition();
                mTabletGridView.setNumColumns(getActivity().getResources().getInteger(R.integer.grid_columns));
                // The scroll listener is detached around setSelection so that onScroll does not
                // handle the jump.
                mTabletGridView.setOnScrollListener(null);
                mTabletGridView.setSelection(pos);
                mTabletGridView.setOnScrollListener(SearchPagerFragment.this);

            }
        } else {
            setList(serachType, isError, isServerError, true);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // A click is handled only when closeDrawer returns false. Inactive profiles show a toast,
        // and restricted ones show the limit error for this tab.
        if (!((MenuActivity) this.getActivity()).closeDrawer()) {
            ImageLoader.getInstance().resume();
            if (!((JsonModels.ProfileSummaries) mAdapter.getItem(pos)).active) {
                showToast(R.string.profile_unavailable);
            } else {
                if (((JsonModels.ProfileSummaries) mAdapter.getItem(pos)).restricted) {
                    switchToLimitError(false, getLimitErrorType());
                } else {
                    // The helper records the clicked index with this tab's search type before the
                    // parent moves to the profile.
                    mHelper.setPreview(pos, getCurrentTabSearchType());
                    if (mParentFragment != null && mParentFragment instanceof DashBoardFragment) {
                        ((DashBoardFragment) mParentFragment).moveToProfile();
                    }
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Image loading pauses during touch scrolls and flings and resumes when idle, and the
        // parent is told which state the grid is in.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                ImageLoader.getInstance().pause();
                if (mParentFragment != null && mParentFragment instanceof DashBoardFragment) {
                    ((DashBoardFragment) mParentFragment).setIsScrolling(true);
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                ImageLoader.getInstance().resume();
                if (mParentFragment != null && mParentFragment instanceof DashBoardFragment) {
                    ((DashBoardFragment) mParentFragment).setIsScrolling(false);
                }
                break;
        }

    }

    @Override
    public void onPause() {
        // The ImageLoader singleton is shared by the process, so resuming here keeps it from
        // staying paused if the page leaves in mid-scroll.
        ImageLoader.getInstance().resume();
        super.onPause();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only events from this page's own grid are handled.
        if (getView() != null && view.getId() == (mIsTablet ? mTabletGridView : mMobileGridView).getId()) {

            // Request the next page of 30 once the end of the loaded items is reached
            final int size = getCurrentTabListSize();
            // Paging needs four things: no running request, a server total above the loaded count,
            // at least 30 loaded, the last item visible, and a total that is a multiple of 30.
            // With 60 loaded, a total of 95, and first 50 with 10 visible, 61 > 60 passes.
            if (!mRequest.isLoading() && (getCurrentTabListSizeOnServer() > size && size >= 30)
                    && (firstVisibleItem + visibleItemCount + 1 > totalItemCount) && (totalItemCount % 30 == 0)) {

                // The next page starts at the current list size. A short page, such as 95 items,
                // leaves the total off a multiple of 30, so paging stops.
                mRequest.send(size, getSearchAssociationType(), getCurrentTabSearchType());
            }

            if (mParentFragment != null && mParentFragment instanceof DashBoardFragment) {
                ((DashBoardFragment) mParentFragment).onGridScroll(firstVisibleItem, view);
            }

            // While loading with the last item within one of the end, the loader is placed under
            // the last child.
            int last = firstVisibleItem + visibleItemCount;
            if (mRequest.isLoading()) {
                if ((visibleItemCount != 0) && (last >= totalItemCount - 1)) {
                    View v = (mIsTablet ? mTabletGridView : mMobileGridView)
                            .getChildAt((mIsTablet ? mTabletGridView : mMobileGridView).getChildCount() - 1);
                    if (null != v) {
                        mBottomProgressBar.setVisibility(View.VISIBLE);
                        (mIsTablet ? mTabletGridView : mMobileGridView).setPadding(spacing, spacing + topSpacing,
                                spacing, spacing + mBottomProgressBar.getMeasuredHeight());
                        int trans = v.getBottom();
                        // With a grid height of 1000, a last child bottom of 900 and spacing 8,
                        // trans is 92. A loader 40 high then gets a translationY of -52.
                        trans = (mIsTablet ? mTabletGridView : mMobileGridView).getHeight() - trans - spacing;
                        mBottomProgressBar.setTranslationY(mBottomProgressBar.getHeight() - trans);
                    }
                } else {
                    (mIsTablet ? mTabletGridView : mMobileGridView).setPadding(spacing, spacing + topSpacing, spacing,
                            spacing);
                    // Otherwise the bottom padding goes back to plain spacing, which replaces the
                    // larger padding set in onCreateView. The loader becomes INVISIBLE and keeps
                    // its layout space.
                    mBottomProgressBar.setVisibility(View.INVISIBLE);
                }
            } else {
                (mIsTablet ? mTabletGridView : mMobileGridView).setPadding(spacing, spacing + topSpacing, spacing,
                        spacing);
                mBottomProgressBar.setVisibility(View.INVISIBLE);
            }

        }
    }

    @Override
    public void slideProgressBar(float progressBarTranslation) {
        // The loader moves only while its translation is between minus the initial offset and 0.
        // The fraction maps linearly, so with an offset of 120, 0.5 gives -60 and 1 gives 0.
        if (this.mProgressBar.getTranslationY() >= -((DashBoardFragment) mParentFragment)
                .getInitialProgressBarTranslation() && this.mProgressBar.getTranslationY() <= 0) {
            this.mProgressBar.setTranslationY(-((DashBoardFragment) mParentFragment)
                    .getInitialProgressBarTranslation()
                    + (progressBarTranslation * ((DashBoardFragment) mParentFragment)
                    .getInitialProgressBarTranslation()));
        }
    }

    @Override
    public MenuActivity.AddShowListener getAddShowListener() {
        // This page supplies no AddShowListener.
        return null;
    }

    @Override
    public void onClick(View v) {

        // Retry does nothing offline. Online it clears and stamps the tab and sends from offset 0
        // without checking isLoading, unlike sendSearchRequest.
        if (NetworkUtil.getConnectivity(getActivity())) {
            clearStoreLastTime();
            mRequest.send(0, getSearchAssociationType(), getCurrentTabSearchType());
            mProgressBar.setVisibility(View.VISIBLE);
            findView(R.id.server_error_view).setVisibility(View.GONE);
            findView(R.id.network_error_view).setVisibility(View.GONE);
        }
    }

    @Override
    public void clearSearch() {
        // doSelectWork fetches again only when the tab's list is empty or stale, and only while
        // the page is visible and created.
        doSelectWork();
    }

    private void setEmptyViews(View v, boolean isDark) {
        int darkEmptyIcon = R.drawable.ic_search_empty_dark;
        int darkErrorIcon = R.drawable.ic_error_dark;
        // Icons and text colours follow the search style: white text on the dark card and black on
        // the light one.
        if (v != null || getActivity() != null) {
            ((ImageView) v.findViewById(R.id.image_empty_favorites))
                    .setImageResource(isDark ? R.drawable.ic_favourite_empty_dark
                            : R.drawable.ic_favourite_empty_light);
            ((ImageView) v.findViewById(R.id.image_empty_friends)).setImageResource(isDark ? R.drawable.ic_friend_empty_dark
                    : R.drawable.ic_friend_empty_light);
            ((ImageView) v.findViewById(R.id.image_empty_new_joined))
                    .setImageResource(isDark ? R.drawable.ic_search_empty_dark
                            : R.drawable.ic_search_empty_light);
            ((ImageView) v.findViewById(R.id.image_empty_visited)).setImageResource(isDark ? darkEmptyIcon
                    : R.drawable.ic_search_empty_light);
            ((ImageView) v.findViewById(R.id.image_error_network)).setImageResource(isDark ? R.drawable.ic_error_dark
                    : R.drawable.ic_error_light);
            ((ImageView) v.findViewById(R.id.image_error_server)).setImageResource(isDark ? darkErrorIcon
                    : R.drawable.ic_error_light);

            int color = getActivity().getResources().getColor(isDark ? android.R.color.white : android.R.color.black);

            ((TextView) v.findViewById(R.id.empty_new_joined_text1)).setTextColor(color);
            ((TextView) v.findViewById(R.id.empty_new_joined_text2)).setTextColor(color);
            ((TextView) v.findViewById(R.id.empty_visited_text1)).setTextColor(color);
            ((TextView) v.findViewById(R.id.empty_visited_text2)).setTextColor(color);
            ((TextView) v.findViewById(R.id.empty_friends_text1)).setTextColor(color);
            ((TextView) v.findViewById(R.id.empty_friends_text2)).setTextColor(color);
            ((TextView) v.findViewById(R.id.empty_favorite_text1)).setTextColor(color);
            ((TextView) v.findViewById(R.id.empty_favorite_text2)).setTextColor(color);
            ((TextView) v.findViewById(R.id.error_network_text1)).setTextColor(color);
            ((TextView) v.findViewById(R.id.error_network_text2)).setTextColor(color);
            ((TextView) v.findViewById(R.id.error_server_text1)).setTextColor(color);
            ((TextView) v.findViewById(R.id.error_server_text2)).setTextColor(color);

            ((Button) v.findViewById(R.id.server_error_retry)).setTextColor(color);
            ((Button) v.findViewById(R.id.network_error_retry)).setTextColor(color);
        }
    }

    /**
     * Each tab reads its own stored last search time, and an unknown position gives 0.
     */
    private Long getCurrentTabLastSearchTime() {
        Long l;
        switch (mPosition) {
            case 0:
                l = RalnoRiaPreferences.getLastSearchNearYouTime(getActivity());
                break;
            case 1:
                l = RalnoRiaPreferences.getLastVisitedYouSearchTime(getActivity());
                break;
            case 2:
                l = RalnoRiaPreferences.getLastLikedYouSearchTime(getActivity());
                break;
            case 3:
                l = RalnoRiaPreferences.getLastRecentlyJoinedSearchTime(getActivity());
                break;
            case 4:
                l = RalnoRiaPreferences.getLastFriendsSearchTime(getActivity());
                break;
            case 5:
                l = RalnoRiaPreferences.getLastFavouritesSearchTime(getActivity());
                break;
            default:
                l = Long.valueOf(0);
                break;
        }

        return l;

    }

    /**
     * Only positions 1 and 2 have their own limit error types. All others use the generic one.
     */
    private String getLimitErrorType() {
        String errorType;

        switch (mPosition) {
            case 1:
                errorType = "searchLimit_inVisited";
                break;
            case 2:
                errorType = "searchLimit_inFavorites";
                break;
            default:
                errorType = "searchLimit";
        }

        return errorType;
    }

    /**
     * Number of profiles cached locally for this tab, or 0 for an unknown position. onScroll
     * compares it with the server total.
     */
    private int getCurrentTabListSize() {

        int size = 0;

        switch (mPosition) {
            case 0:
                size = mHelper.getNearUsers().size();
                break;
            case 1:
                size = mHelper.getVisitedUsers().size();
                break;
            case 2:
                size = mHelper.getLikedUsers().size();
                break;
            case 3:
                size = mHelper.getJoinedUsers().size();
                break;
            case 4:
                size = mHelper.getFriendUsers().size();
                break;
            case 5:
                size = mHelper.getFavouriteUsers().size();
                break;
        }

        return size;

    }

    /**
     * Total the server reports for this tab. Paging continues only while it is above the cached
     * size.
     */
    private int getCurrentTabListSizeOnServer() {

        int size = 0;

        switch (mPosition) {
            case 0:
                size = mHelper.getNearUsersTotal();
                break;
            case 1:
                size = mHelper.getVisitedUsersTotal();
                break;
            case 2:
                size = mHelper.getLikedYouUsersTotal();
                break;
            case 3:
                size = mHelper.getJoinedUsersTotal();
                break;
            case 4:
                size = mHelper.getFriendUsersTotal();
                break;
            case 5:
                size = mHelper.getFavouriteUsersTotal();
                break;
        }

        return size;

    }

    /**
     * The helper's live list for this tab, or null for an unknown position. The adapter is built
     * on it and refreshed with it.
     */
    private ArrayList<JsonModels.ProfileSummaries> getCurrentTabList() {

        ArrayList<JsonModels.ProfileSummaries> list = null;

        switch (mPosition) {
            case 0:
                list = mHelper.getNearUsers();
                break;
            case 1:
                list = mHelper.getVisitedUsers();
                break;
            case 2:
                list = mHelper.getLikedUsers();
                break;
            case 3:
                list = mHelper.getJoinedUsers();
                break;
            case 4:
                list = mHelper.getFriendUsers();
                break;
            case 5:
                list = mHelper.getFavouriteUsers();
                break;
        }

        return list;

    }

    /**
     * Empties this tab's cached lists and stores the current time, so later staleness checks count
     * from this request. An unknown position changes nothing.
     */
    private void clearStoreLastTime() {

        switch (mPosition) {
            case 0:
                mHelper.clearNearYouSearchLists();
                RalnoRiaPreferences.setLastSearchNearYouTime(getActivity(), System.currentTimeMillis());
                break;
            case 1:
                mHelper.clearVisitedYouSearchLists();
                RalnoRiaPreferences.setLastVisitedYouSearchTime(getActivity(), System.currentTimeMillis());
                break;
            case 2:
                mHelper.clearLikedSearchLists();
                RalnoRiaPreferences.setLastLikedYouSearchTime(getActivity(), System.currentTimeMillis());
                break;
            case 3:
                mHelper.clearJustJoinedSearchLists();
                RalnoRiaPreferences.setLastRecentlyJoinedSearchTime(getActivity(), System.currentTimeMillis());
                break;
            case 4:
                mHelper.clearFriendsSearchLists();
                RalnoRiaPreferences.setLastFriendsSearchTime(getActivity(), System.currentTimeMillis());
                break;
            case 5:
                mHelper.clearFavouritesSearchLists();
                RalnoRiaPreferences.setLastFavouritesSearchTime(getActivity(), System.currentTimeMillis());
                break;
        }
    }

    /**
     * This string is sent with each request and compared, ignoring case, with the type in result
     * callbacks. An unknown position searches as "local".
     */
    private String getCurrentTabSearchType() {
        String searchType;

        switch (mPosition) {
            case 0:
                searchType = "local";
                break;
            case 1:
                searchType = "inVisited";
                break;
            case 2:
                searchType = "inFavorites";
                break;
            case 3:
                searchType = "new";
                break;
            case 4:
                searchType = "friends";
                break;
            case 5:
                searchType = "favorites";
                break;
            default:
                searchType = "local";
                break;
        }

        return searchType;
    }

    private String getSearchAssociationType() {
        String associationType;

        // Tabs 0 and 3 use the geographic association, and all others use the association search.
        associationType = mPosition == 0 || mPosition == 3 ? "search:geographic"
                : "search:association";

        return associationType;
    }

    /**
     * Tabs 1 and 2 share one empty view, and tabs 0 and 3 share another. An unknown position
     * toggles nothing.
     */
    private void toggleEmptyView(boolean visible) {
        int mVisibility = visible ? View.VISIBLE : View.GONE;

        switch (mPosition) {
            case 1:
            case 2:
                findView(R.id.search_empty_visited_liked_view).setVisibility(mVisibility);
                break;
            case 3:
            case 0:
                findView(R.id.search_empty_new_joined_view).setVisibility(mVisibility);
                break;
            case 4:
                findView(R.id.search_empty_friends_view).setVisibility(mVisibility);
                break;
            case 5:
                findView(R.id.search_empty_favourites_view).setVisibility(mVisibility);
                break;
        }
    }
}
