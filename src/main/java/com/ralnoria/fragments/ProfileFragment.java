/*
 * Shows another user's profile. The summary on top of ProfileHelper's profile stack fills the
 * header at once. ProfileHelper then fetches the full profile, association and conversation and
 * delivers them to onGetNewProfile, which calls notifyProfileData to fill the photos, friends,
 * favourites, details and tag chips. Friend and favourite, ice breaker, report and block actions
 * go out through their request objects, and each callback refreshes the buttons, the chat badge
 * and ProfileHelper's cached copy. Opening another profile pushes it onto the shared stack, and
 * onBackPressed pops it and clears the shared photo, friend and favourite lists.
 */
package com.ralnoria.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralnoria.R;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.activities.PhotoViewActivity;
import com.ralnoria.activities.SinglePhotoViewActivity;
import com.ralnoria.adapters.PhotoListAdapter;
import com.ralnoria.adapters.UsersListAdapter;
import com.ralnoria.datahelpers.AssociationHelper;
import com.ralnoria.datahelpers.ChatMessagesHelper;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.datahelpers.ProfileHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.dataobjects.MessagesJsonModels;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;
import com.ralnoria.networkrequests.AssociationRequest;
import com.ralnoria.networkrequests.IceBreakerRequest;
import com.ralnoria.networkrequests.ProfileReportBlockRequest;
import com.ralnoria.networkrequests.UserRequestApi;
import com.ralnoria.utils.GoogleAnalyticsTrackerUtils;
import com.ralnoria.utils.JSONBodyBuilder;
import com.ralnoria.utils.NetworkUtil;
import com.ralnoria.utils.UtilityFunctions;
import com.ralnoria.views.FlowLayout;
import com.ralnoria.views.StickyScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One object serves as the listener for every request and helper used on this screen. Callbacks
 * can arrive after the view is gone, which is why most handlers check getView() before touching
 * views.
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener, AssociationRequest.AssociationListener,
        AppRequest, ProfileHelper.NewProfileGetListener, IceBreakerRequest.IceBreakerListener, StickyScrollView.OnStickyScrollListener,
        AdapterView.OnItemClickListener, Toolbar.OnMenuItemClickListener, ProfileReportBlockRequest.ReportBlockListener, BaseFragment.OnAssociationDialogClickListener {

    /**
     * Shared singleton holding the profile stack, the current photos, friends and favourites, and
     * their totals. This fragment reads those lists and also changes them: it pushes in item taps
     * and pops and clears in onBackPressed.
     */
    private ProfileHelper mProfileHelper;
    private HListView photoList;
    private PhotoListAdapter mPhotoAdapter;

    private UsersListAdapter mFriendsAdapter;
    private HListView friendsList;

    private UsersListAdapter mFavouritesAdapter;
    private HListView favouritesList;

    private StickyScrollView mScrollView;
    private LinearLayout mTopBar;
    private LinearLayout mTopBar1;
    private View mNameView;
    private Dialog mIceBreakerDialog;
    private IceBreakerRequest mIceBreakerRequest;
    /**
     * Full profile from onGetNewProfile. It stays null until that arrives, so handlers that read
     * its ids and names either null-check it or are reachable only after notifyProfileData has
     * run.
     */
    private JsonModels.ProfileOutput mCurrentProfile;
    /**
     * Friend and favourite state for this user. friends is a status string compared
     * case-insensitively against "yes", "requestSent", "requestReceived" and "no", while favorite
     * is a boolean.
     */
    private JsonModels.Association mAssociation;
    /**
     * Conversation with this user. Its total and unread counts drive the chat badges, and it is
     * handed to ChatMessagesHelper when opening chat or going back.
     */
    private MessagesJsonModels.Conversations mConversations;
    private AssociationRequest mConnectionRequest;

    private DisplayImageOptions mDisplayOptions;

    /**
     * Summary taken from the last entry of the profile stack in onViewCreated. Its id is the one
     * later responses are checked against.
     */
    private JsonModels.ProfileSummaries mProfileSummary;

    private DisplayImageOptions mCoverDisplayOptions;
    private RelativeLayout mHeaderView;
    private ImageView mCoverImageView;
    private View mLeftProfileContent;
    /**
     * Tablet-only top padding for the left column, computed once the header has been laid out.
     * onStickyScroll also uses it as the furthest the left column may move up.
     */
    private int mLeftTopPadding;
    private Toolbar mProfileToolbar;
    private ProfileReportBlockRequest mProfileReportBlockRequest;
    /**
     * Mirrors the block state. onGetNewProfile sets it from the server, and onReportBlock flips it
     * after a successful block or unblock. It chooses between block and unblock in the menu.
     */
    private boolean isBlocked = false;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.user_profile_screen,
                container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run first. It stores every view field and reads getView(), which is non-null only
        // from onViewCreated on, and all later steps use the fields it sets.
        captureViewSetListeners();
        mProfileHelper = ProfileHelper.getInstance(getActivity());
        mConnectionRequest = new AssociationRequest(getActivity());
        mProfileReportBlockRequest = new ProfileReportBlockRequest(getActivity(),this);
        mConnectionRequest.setConnectionListener(this);
        mProfileHelper.setNewProfileGetListener(this);
        mIceBreakerRequest = new IceBreakerRequest(getActivity(), this);

        // The screen always shows the newest stack entry, so the stack must hold at least one
        // summary here. With one entry, size 1 gives index 0.
        mProfileSummary = mProfileHelper.getProfiles().get(mProfileHelper.getProfiles().size() - 1);

        // On tablets the padding depends on the header's measured height, which is zero before
        // layout. Posting to the header's queue runs the calculation after the first layout pass.
        if (getResources().getBoolean(R.bool.isTablet)) {
            mHeaderView.post(new Runnable() {
                @Override
                public void run() {
                    // Header height plus half the action bar, minus half the profile picture,
                    // lines the left column up with the picture. For example, header 300, bar 56
                    // and picture 100 give 300 + 28 - 50 = 278.
                    mLeftTopPadding = (int) (mHeaderView.getMeasuredHeight() +
                            getActionBarHeight() / 2 - getActivity().getResources().getDimension(R.dimen.profile_pic_dimen) / 2);
                    mLeftProfileContent.setPadding(0, mLeftTopPadding, 0, 0);
                }
            });
        }

        mProfileToolbar.inflateMenu(R.menu.profile);
        mProfileToolbar.setOnMenuItemClickListener(this);

        // Sticky children pin two action bar heights below the top, leaving room for the toolbar
        // and the sliding name frame.
        mScrollView.setTopStickyOffset(getActionBarHeight() * 2);
        ((TextView) getView().findViewById(R.id.name_profile)).setText(mProfileSummary.name);
        ((TextView) getView().findViewById(R.id.name_header)).setText(mProfileSummary.name);
        ((TextView) findView(R.id.username_profile)).setText("@" + mProfileSummary.username);
        ((TextView) findView(R.id.age_sex_profile)).setText(mProfileSummary.age);
        ((TextView) getView().findViewById(R.id.distance_profile)).setText(getDistanceString(mProfileSummary.distance));
        ImageView iv = (ImageView) getView().findViewById(R.id.header_picture);
        // With a cover, its large image is loaded into both the header picture and cover_pic1 and
        // the overlay is hidden. Without one, the header image is cleared and the overlay is shown
        // in its place.
        if (mProfileSummary.cover != null) {
            findView(R.id.header_picture_overlay).setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(RalnoRiaPreferences.getImageBaseUrl(getActivity()) +
                    mProfileSummary.cover.large.path, iv, mCoverDisplayOptions);
            ImageLoader.getInstance().displayImage(RalnoRiaPreferences.getImageBaseUrl(getActivity()) +
                    mProfileSummary.cover.large.path, mCoverImageView, mCoverDisplayOptions);
        } else {
            iv.setImageDrawable(null);
            findView(R.id.header_picture_overlay).setVisibility(View.VISIBLE);
        }

        iv = (ImageView) getView().findViewById(R.id.profile_pic);
        // The avatar uses the small photo URL and mDisplayOptions, so a missing or failed image
        // shows the no-photo glyph.
        ImageLoader.getInstance().displayImage(UtilityFunctions.getSmallPhotoUrl(getActivity(), mProfileSummary.photo), iv, mDisplayOptions);
        iv = (ImageView) getView().findViewById(R.id.online_image);
        // The same online status icon is set on both online indicators, the header one and the
        // profile one.
        iv.setImageResource(getStatusColor(mProfileSummary.online));

        iv = (ImageView) getView().findViewById(R.id.online_image_profile);
        iv.setImageResource(getStatusColor(mProfileSummary.online));
        mProfileHelper.getProfile(mProfileSummary.id, mProfileSummary.updated);


        // A visit is reported only when online and notCallVisited is false. onBackPressed sets
        // notCallVisited on the profile it returns to, so coming back to a profile does not report
        // a second visit.
        if (!mProfileSummary.notCallVisited && NetworkUtil.getConnectivity(getActivity())) {
            // Adds 1.0 to custom metric 1, counting one profile view.
            GoogleAnalyticsTrackerUtils.buildCustomMetricsHit(1, 1.0F);
            sendProfileVisitedRequest();
            MyProfileHelper.getInstance().setAppReviewCounts(0, 0, 1);
        }
        GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Profile");
    }

    /**
     * Releases images, adapters, list listeners and the dialog, and nulls the references that
     * point into the view tree. getView() still returns the view here because super.onDestroyView
     * runs last. The order matters: each list's adapter is detached before the field is nulled.
     */
    @Override
    public void onDestroyView() {


        ImageView iv = (ImageView) getView().findViewById(R.id.header_picture);
        if (iv != null) {
            iv.setImageDrawable(null);
            iv.setBackground(null);
        }
        ImageView profilePic = (ImageView) getView().findViewById(R.id.profile_pic);
        if (profilePic != null) {
            profilePic.setImageDrawable(null);
        }
        ImageView headerOverlay = (ImageView) getView().findViewById(R.id.header_picture_overlay);
        if (headerOverlay != null) {
            headerOverlay.setImageDrawable(null);
        }
        iv = (ImageView) getView().findViewById(R.id.cover_pic1);
        if (iv != null) {
            iv.setImageDrawable(null);
        }
        iv = (ImageView) getView().findViewById(R.id.overlay_cover_pic1);
        if (iv != null) {
            iv.setImageDrawable(null);
        }


        // Clicks are disabled and the adapter is removed before dropping the reference, so neither
        // list can call back into adapters that are being released.
        if (friendsList != null) {
            friendsList.setClickable(false);
            friendsList.setAdapter(null);
            friendsList = null;
        }
        if (favouritesList != null) {
            favouritesList.setClickable(false);
            favouritesList.setAdapter(null);
            favouritesList = null;
        }

        // The photo adapter is notified before being dropped, and the list is then detached from
        // it.
        if (mPhotoAdapter != null) {
            mPhotoAdapter.notifyDataSetChanged();
            mPhotoAdapter = null;
        }
        if (photoList != null) {
            photoList.setAdapter(null);
        }

        if (mFriendsAdapter != null) {
            mFriendsAdapter.notifyDataSetChanged();
            mFriendsAdapter = null;
        }
        if (mFavouritesAdapter != null) {
            mFavouritesAdapter.notifyDataSetChanged();
            mFavouritesAdapter = null;
        }
        mTopBar = null;
        mTopBar1 = null;
        mHeaderView = null;
        if (mScrollView != null) {
            mScrollView.setStickySrollListener(null);
        }
        mScrollView = null;
        mNameView = null;
        // A still-visible ice breaker dialog is dismissed so it is not left showing over a screen
        // whose view no longer exists.
        if (mIceBreakerDialog != null && mIceBreakerDialog.isShowing()) {
            mIceBreakerDialog.dismiss();
        }
        mIceBreakerDialog = null;
        mIceBreakerRequest = null;
        mCurrentProfile = null;
        mAssociation = null;
        mConversations = null;
        mConnectionRequest = null;
        mDisplayOptions = null;
        mProfileSummary = null;
        mCoverDisplayOptions = null;
        mCoverImageView = null;
        mLeftProfileContent = null;
        mLeftTopPadding = 0;
        mProfileToolbar = null;
        mProfileReportBlockRequest = null;
        // Resets the block flag so a recreated view starts unblocked until onGetNewProfile reports
        // the real state.
        isBlocked = false;
        super.onDestroyView();
        // System.gc only asks the runtime to collect; it does not force a collection.
        System.gc();
    }

    /**
     * Single click dispatcher, by view id, for the fragment's buttons and the ice breaker dialog
     * buttons. Phone and tablet layouts use different ids for the same action, so several cases
     * share one branch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.options_wink:
                // Each ice breaker option acts only while the dialog is showing: it dismisses the
                // dialog first, then sends the chosen type.
                if (mIceBreakerDialog != null && mIceBreakerDialog.isShowing()) {
                    mIceBreakerDialog.dismiss();
                    sendIceBreakerRequest("wink");
                }
                break;
            case R.id.options_smile:
                if (mIceBreakerDialog != null && mIceBreakerDialog.isShowing()) {
                    mIceBreakerDialog.dismiss();
                    sendIceBreakerRequest("smile");
                }
                break;
            case R.id.options_nudge:
                if (mIceBreakerDialog != null && mIceBreakerDialog.isShowing()) {
                    mIceBreakerDialog.dismiss();
                    // The nudge button sends "wave"; onSentIceBreaker puts this type in the past
                    // tense for the toast text.
                    sendIceBreakerRequest("wave");
                }
                break;
            case R.id.options_poke:
                if (mIceBreakerDialog != null && mIceBreakerDialog.isShowing()) {
                    mIceBreakerDialog.dismiss();
                    sendIceBreakerRequest("poke");
                }
                break;
            case R.id.back:
                getActivity().onBackPressed();
                break;
            // Opens the tapped avatar. A null or empty image path does nothing. If the avatar's
            // photo id is in the current album, the full photo viewer opens at that index; for
            // example, id 42 found at index 3 calls moveToPhotoScreen(3). Otherwise only the URL
            // goes to the single photo viewer.
            case R.id.profile_pic:
                String url = "";
                if (mProfileSummary != null && mProfileSummary.photo != null && mProfileSummary.photo.image != null) {
                    url = mProfileSummary.photo.image.path;
                }
                if (url == null || url.equalsIgnoreCase("")) {
                    break;
                }
                int position = profilePhotoInAlbum(mProfileSummary.photo.id);
                if (position == -1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    SwitchActivity(getActivity(), SinglePhotoViewActivity.class, bundle);
                } else {
                    moveToPhotoScreen(position);
                }
                break;
            // Opens the full friends or favourites list for this profile. The listener is removed
            // first so a second tap cannot navigate twice. isFriends and total are chosen by the
            // id of the tapped view. This path reads mCurrentProfile, so it depends on the full
            // profile having loaded.
            case R.id.friends_profile:
            case R.id.favourites_profile:
            case R.id.friends_text_background:
            case R.id.favourites_text_background:
                v.setOnClickListener(null);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFriends", (v.getId() == R.id.friends_text_background || v.getId() == R.id.friends_profile));
                bundle.putInt("id", mCurrentProfile.profile.id);
                bundle.putInt("total", (v.getId() == R.id.friends_text_background || v.getId() == R.id.friends_profile) ? mProfileHelper.getTotalFriendsCount() : mProfileHelper.getTotalFavoritesCount());
                bundle.putString("name", mCurrentProfile.profile.name);
                bundle.putString("updated", mCurrentProfile.profile.updated);
                // Adapters are dropped and every list detached before navigating away, the same
                // way the friend and favourite item taps do.
                mFriendsAdapter = null;
                mFavouritesAdapter = null;
                mPhotoAdapter = null;
                if (photoList != null) {
                    photoList.setAdapter(null);
                }
                if (friendsList != null) {
                    friendsList.setAdapter(null);
                }
                if (favouritesList != null) {
                    favouritesList.setAdapter(null);
                }
                ((MenuActivity) getActivity()).selectItem(8, false, bundle);
                break;
            // The ice breaker dialog opens only after the full profile has loaded, since sending
            // needs its id.
            case R.id.winks:
            case R.id.winks1:
            case R.id.winks_selector:
            case R.id.winks_selector1:
                if (mCurrentProfile != null && mCurrentProfile.profile != null) {
                    showIceBreakerDialog();
                }
                break;
            // The favourite dialog opens only when the profile is loaded, the association cache
            // exists, this profile has an association, and no association request is in flight.
            // The current favourite flag comes from the cache entry for this id (1 means
            // favourite). The choice comes back through onAssociationDialogClick.
            case R.id.ab_favorite:
            case R.id.ab_favorite1:
            case R.id.addfaourite_selector:
            case R.id.addfaourite_selector1:
                if (mCurrentProfile != null && mCurrentProfile.profile != null && AssociationHelper.getInstance() != null && AssociationHelper.getInstance().getAssociations() != null) {
                    if (mCurrentProfile.association != null && mConnectionRequest != null && !mConnectionRequest.isInProgress()) {
                        AssociationHelper.AssociationData associationData = AssociationHelper.getInstance().getAssociations().getByKey(mCurrentProfile.profile.id);
                        if (associationData != null) {
                            showAssociationAlertDialog(mCurrentProfile.profile.name,
                                    true, associationData.isFavourite == 1 ? true : false, "", this);
                        }
                    }
                }
                break;
            // Passes the current friends status to the dialog and, like the favourite case, waits
            // for any in-flight association request to finish.
            case R.id.ab_friend:
            case R.id.ab_friend1:
            case R.id.addfriend_selector:
            case R.id.addfriend_selector1:
                if (mCurrentProfile != null && mCurrentProfile.profile != null && mAssociation != null
                        && !mConnectionRequest.isInProgress()) {
                    showAssociationAlertDialog(mCurrentProfile.profile.name,
                            false, false, mAssociation.friends,this);
                }
                break;
            // When the profile was not opened from chat, this opens the conversation. Its unread
            // count is subtracted from the stored global count: for example, 5 stored and 2 unread
            // here leave 3. If anything was unread, the badge, the local conversation and the
            // helper copy are then marked read. When the profile was opened from chat, going back
            // returns to that chat.
            case R.id.ab_chat:
            case R.id.ab_chat1:
            case R.id.message_selector:
            case R.id.message_selector1:
                if (mProfileSummary != null && !mProfileSummary.fromChat) {
                    if (mConversations != null) {
                        if (mConversations.unread > 0) {
                            // Custom metric 3 gets the number of messages about to be read.
                            GoogleAnalyticsTrackerUtils.buildCustomMetricsHit(3, mConversations.unread);
                        }
                        RalnoRiaPreferences.setUnReadMessagesCount(getActivity(), RalnoRiaPreferences.getUnReadMessagesCount(getActivity()) - mConversations.unread);
                        if (mConversations.unread > 0) {
                            ((MenuActivity) getActivity()).setBadgeCount();
                            mConversations.unread = 0;
                            setUpConversationData();
                            mProfileHelper.updateProfile(mConversations, mCurrentProfile.profile.id);
                        }
                        ChatMessagesHelper.getInstance(getActivity()).setChatProfile(mConversations);

                        ((MenuActivity) getActivity()).selectItem(getActivity().getResources().getBoolean(R.bool.isTablet) ?
                                2 : 7,
                                false, null);

                    }
                } else {
                    getActivity().onBackPressed();
                }

                break;

        }

    }

    /**
     * Builds a one-element JSON array holding a visit entry for the summary's id and wraps it with
     * createNew. It sends the result tagged "profile_visit_request", with this fragment as the
     * AppRequest callback. Only onTokenExpired among those callbacks does anything, so success and
     * failure leave the screen as it is.
     */
    private void sendProfileVisitedRequest() {
        JSONObject jsonProfile = JSONBodyBuilder.buildProfileVisited(mProfileSummary.id);
        JSONArray arrayProfile = new JSONArray();
        arrayProfile.put(jsonProfile);
        String body = JSONBodyBuilder.createNew(arrayProfile, getActivity()).toString();
        UserRequestApi.getInstance().sendRequest(body, "profile_visit_request", this, getActivity());
    }

    /**
     * Ignores replies that arrive after the view is gone. On success it applies the data only when
     * the returned id matches the current summary, so a reply for a different profile from the
     * shared helper is dropped. On failure it only hides the loader.
     */
    @Override
    public void onGetNewProfile(boolean isSucess, JsonModels.ProfileOutput profileObject,
                                JsonModels.Association association, MessagesJsonModels.Conversations conversations,boolean isBlocked) {
        if (getView() != null) {
            if (isSucess) {
                if (this != null && profileObject != null && profileObject.profile.id == mProfileSummary.id) {
                    this.isBlocked = isBlocked;
                    // The first toolbar menu item is shown once the block state is known, and its
                    // title switches between block and unblock.
                    mProfileToolbar.getMenu().getItem(0).setVisible(true);
                    mProfileToolbar.getMenu().getItem(0).setTitle(isBlocked ? R.string.unblock_profile : R.string.block_profile);

                    mCurrentProfile = profileObject;
                    mAssociation = association;
                    mConversations = conversations;
                    notifyProfileData();
                }
            } else {
                getView().findViewById(R.id.profile_loader).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Nothing to do here: setUpFriendsAndFavourites reads the helper's counts when
     * notifyProfileData runs.
     */
    @Override
    public void onGetFriendsFavourites(boolean result) {
    }

    /**
     * Each section is shown only when its helper total is above zero, with a plural string chosen
     * by that total. For example, 1 uses the singular form and 3 the plural one. Tablets also
     * mirror the text into friends_profile or favourites_profile. A zero total hides the list, its
     * heading and the tablet label.
     */
    private void setUpFriendsAndFavourites() {
        if (getView() != null && getActivity() != null) {
            if (friendsList != null) {
                if (mProfileHelper.getTotalFriendsCount() > 0) {
                    friendsList.setVisibility(View.VISIBLE);
                    findView(R.id.friends_text_background).setVisibility(View.VISIBLE);
                    ((TextView) findView(R.id.friends_text)).setText(getActivity().getResources().getQuantityString(R.plurals.friends, mProfileHelper.getTotalFriendsCount(), mProfileHelper.getTotalFriendsCount()));
                    if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
                        ((TextView) findView(R.id.friends_profile)).setText(getActivity().getResources().getQuantityString(R.plurals.friends, mProfileHelper.getTotalFriendsCount(), mProfileHelper.getTotalFriendsCount()));
                        findView(R.id.friends_profile).setVisibility(View.VISIBLE);
                    }
                } else {
                    findView(R.id.friends_text_background).setVisibility(View.GONE);
                    friendsList.setVisibility(View.GONE);
                    if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
                        findView(R.id.friends_profile).setVisibility(View.GONE);
                    }
                }
            }

            if (favouritesList != null) {
                if (mProfileHelper.getTotalFavoritesCount() > 0) {
                    favouritesList.setVisibility(View.VISIBLE);
                    findView(R.id.favourites_text_background).setVisibility(View.VISIBLE);
                    ((TextView) findView(R.id.favourites_text)).setText(getActivity().getResources().getQuantityString(R.plurals.favorite, mProfileHelper.getTotalFavoritesCount(), mProfileHelper.getTotalFavoritesCount()));
                    if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
                        ((TextView) findView(R.id.favourites_profile)).setText(getActivity().getResources().getQuantityString(R.plurals.favorite, mProfileHelper.getTotalFavoritesCount(), mProfileHelper.getTotalFavoritesCount()));
                        findView(R.id.favourites_profile).setVisibility(View.VISIBLE);
                    }
                } else {
                    findView(R.id.favourites_text_background).setVisibility(View.GONE);
                    if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
                        findView(R.id.favourites_profile).setVisibility(View.GONE);
                    }
                    favouritesList.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fills every section from mCurrentProfile and the helper's lists, so it must run after
     * onGetNewProfile has stored the profile. Each call builds fresh adapters over the helper's
     * current photos, friends and favourites, then sets up the friends and favourites, the
     * association icons, the badge, the photos, the text fields and the tag sections.
     */
    private void notifyProfileData() {
        findView(R.id.general_profile).setVisibility(View.VISIBLE);
        findView(R.id.profile_loader).setVisibility(View.GONE);
        mPhotoAdapter = new PhotoListAdapter(getActivity());
        mFriendsAdapter = new UsersListAdapter(getActivity(), mProfileHelper.getFriends(), true);
        mFavouritesAdapter = new UsersListAdapter(getActivity(), mProfileHelper.getFavourites(), true);
        photoList.setAdapter(mPhotoAdapter);
        friendsList.setAdapter(mFriendsAdapter);
        favouritesList.setAdapter(mFavouritesAdapter);
        // A tapped friend opens only if the account is active and not restricted; otherwise a
        // toast says the profile is unavailable. The friend is pushed onto the profile stack so
        // the next profile screen, which reads the last entry, shows them. The listener is cleared
        // first so a second tap cannot push twice.
        friendsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> adapterView, View view,
                                    int i, long l) {
                if (mFriendsAdapter.getItem(i).active && !mFriendsAdapter.getItem(i).restricted) {
                    friendsList.setOnItemClickListener(null);
                    mProfileHelper.getProfiles().add(mFriendsAdapter.getItem(i));
                    mFriendsAdapter = null;
                    mFavouritesAdapter = null;
                    mPhotoAdapter = null;
                    if (photoList != null) {
                        photoList.setAdapter(null);
                    }
                    if (friendsList != null) {
                        friendsList.setAdapter(null);
                    }
                    if (favouritesList != null) {
                        favouritesList.setAdapter(null);
                    }
                    ((MenuActivity) getActivity()).selectItem(6, false, null);
                } else {
                    showToast(R.string.profile_unavailable);
                }
            }
        });
        // Same flow as the friend tap. In addition, clicks on both lists are disabled before the
        // tapped favourite is pushed and navigation starts.
        favouritesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> adapterView, View view,
                                    int i, long l) {
                if (mFavouritesAdapter.getItem(i).active && !mFavouritesAdapter.getItem(i).restricted) {
                    friendsList.setClickable(false);
                    favouritesList.setClickable(false);
                    favouritesList.setOnItemClickListener(null);
                    mProfileHelper.getProfiles().add(mFavouritesAdapter.getItem(i));
                    mFriendsAdapter = null;
                    mFavouritesAdapter = null;
                    mPhotoAdapter = null;
                    if (photoList != null) {
                        photoList.setAdapter(null);
                    }
                    if (friendsList != null) {
                        friendsList.setAdapter(null);
                    }
                    if (favouritesList != null) {
                        favouritesList.setAdapter(null);
                    }
                    ((MenuActivity) getActivity()).selectItem(6, false, null);
                } else {
                    showToast(R.string.profile_unavailable);
                }
            }
        });
        setUpFriendsAndFavourites();

        // Both action bars, the fixed one and the sticky copy, get the same friend and favourite
        // icons. On tablets the text labels are then shown or hidden by orientation.
        if (mAssociation != null) {
            ((ImageView) findView(R.id.ab_favorite)).setImageResource(getFavouriteStatusImage(mAssociation.favorite));
            ((ImageView) findView(R.id.ab_friend1)).setImageResource(getFriendStatusImage(mAssociation.friends));
            ((ImageView) findView(R.id.ab_favorite1)).setImageResource(getFavouriteStatusImage(mAssociation.favorite));
            ((ImageView) findView(R.id.ab_friend)).setImageResource(getFriendStatusImage(mAssociation.friends));
            if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
                setUpTextOnTopBar();
            }
        }
        setUpConversationData();

        // The photo count shown is the adapter's count after the refresh. The unlockable line
        // shows the unlockable total and is hidden when the total is 0. The word depends on
        // whether any unlockable photos came back: for example, a total of 4 with photos listed
        // reads "4 " plus the unlocked text, and with none listed it uses the locked text.
        if (mProfileHelper.getCurrentPhotos().size() > 0) {
            photoList.setVisibility(View.VISIBLE);
            findView(R.id.photos_text_background).setVisibility(View.VISIBLE);
            findView(R.id.photos_text).setVisibility(View.VISIBLE);
            mPhotoAdapter.notifyDataSetChanged();
            int totalCount = mPhotoAdapter.getCount();
            ((TextView) findView(R.id.photos_text)).setText(getActivity().getResources()
                    .getQuantityString(R.plurals.photo, totalCount, totalCount));
            TextView tv = ((TextView) findView(R.id.unblock_text));
            int total = mCurrentProfile.albums.unlockable != null ? mCurrentProfile.albums.unlockable.total : 0;

            if (total == 0) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setVisibility(View.VISIBLE);
                if (mCurrentProfile.albums.unlockable.photos.size() > 0) {
                    tv.setText(total + " " + getActivity().getResources()
                            .getString(R.string.unlocked));
                } else {
                    tv.setText(total + " " + getActivity().getResources()
                            .getString(R.string.locked));
                }
            }
        } else {
            photoList.setVisibility(View.GONE);
            findView(R.id.photos_text).setVisibility(View.GONE);
            findView(R.id.photos_text_background).setVisibility(View.GONE);
        }

        // An empty introduction hides its text, heading and heading background. Otherwise the
        // heading reads the about string, a space, and the profile name.
        UtilityFunctions.setTextOnViewElseGone(((TextView) findView(R.id.intro_about)), mCurrentProfile.profile.general.introduction);
        TextView tv = ((TextView) findView(R.id.heading_intro_about));
        if (UtilityFunctions.isEmpty(mCurrentProfile.profile.general.introduction)) {
            tv.setVisibility(View.GONE);
            findView(R.id.heading_intro_about_background).setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            findView(R.id.heading_intro_about_background).setVisibility(View.VISIBLE);
            tv.setText(getResources().getString(R.string.about) + " " + mCurrentProfile.profile.name);
        }

        UtilityFunctions.setTextOnViewElseGone(((TextView) findView(R.id.intro_looking_for)), mCurrentProfile.profile.lookingFor.introduction);
        findView(R.id.heading_intro_looking_for).setVisibility(UtilityFunctions.isEmpty(mCurrentProfile.profile.lookingFor.introduction) ? View.GONE : View.VISIBLE);
        UtilityFunctions.setTextOnView(((TextView) findView(R.id.age)), mCurrentProfile.profile.general.age, getActivity());
        UtilityFunctions.setTextOnView(((TextView) findView(R.id.body_shape)), mCurrentProfile.profile.appearance.body, getActivity());
        UtilityFunctions.setTextOnView(((TextView) findView(R.id.sex)), mCurrentProfile.profile.general.gender, getActivity());
        UtilityFunctions.setTextOnView(((TextView) findView(R.id.height)), getFormattedHeight((mCurrentProfile.profile.appearance.height)), getActivity());
        UtilityFunctions.setTextOnView(((TextView) findView(R.id.sexuality)), mCurrentProfile.profile.general.sexuality, getActivity());
        UtilityFunctions.setTextOnView(((TextView) findView(R.id.eye_color)), mCurrentProfile.profile.appearance.eyeColor, getActivity());
        UtilityFunctions.setTextOnView(((TextView) findView(R.id.relationship)), mCurrentProfile.profile.general.relationship, getActivity());
        UtilityFunctions.setTextOnView(((TextView) findView(R.id.hair_color)), mCurrentProfile.profile.appearance.hairColor, getActivity());
        UtilityFunctions.setTextOnView(((TextView) findView(R.id.ethnicity)), mCurrentProfile.profile.general.ethnic, getActivity());
        UtilityFunctions.setTextOnView(((TextView) findView(R.id.location)), UtilityFunctions.getLocationName(mCurrentProfile.profile.home), getActivity());
        UtilityFunctions.setTextOnView(((TextView) findView(R.id.tattoos)), mCurrentProfile.profile.appearance.tattoos, getActivity());
        UtilityFunctions.setTextOnView(((TextView) findView(R.id.piercings)), mCurrentProfile.profile.appearance.piercings, getActivity());
        UtilityFunctions.setTextOnViewElseGone(((TextView) findView(R.id.intro_looking_for)), mCurrentProfile.profile.lookingFor.introduction);
        // The substring drops the first and last characters. For a Java list's text form such as
        // "[Male, Female]", that leaves "Male, Female".
        String gender = mCurrentProfile.profile.lookingFor.gender.toString();
        UtilityFunctions.setTextOnView(((TextView) findView(R.id.interested_in)), gender.substring(1, gender.length() - 1), getActivity());
        // Expects at least two age entries: index 0 is the lower bound and index 1 the upper. A
        // null lower bound shows "Any", and a null upper bound adds nothing. For example, ["25",
        // "40"] gives "25 - 40", ["25", null] gives "25", and [null, "40"] gives "Any - 40".
        String lookingAge;
        if (mCurrentProfile.profile.lookingFor.age.get(0) == null) {
            lookingAge = "Any";
        } else {
            lookingAge = mCurrentProfile.profile.lookingFor.age.get(0);
        }
        lookingAge = lookingAge.concat(mCurrentProfile.profile.lookingFor.age.get(1) == null ? "" : " - " + mCurrentProfile.profile.lookingFor.age.get(1));
        UtilityFunctions.setTextOnView(((TextView) findView(R.id.age_between)), lookingAge, getActivity());
        UtilityFunctions.setTextOnView(((TextView) findView(R.id.lives)), mCurrentProfile.profile.lifestyle.lives, getActivity());
        UtilityFunctions.setTextOnView(((TextView) findView(R.id.faith)), mCurrentProfile.profile.lifestyle.faith, getActivity());
        UtilityFunctions.setTextOnView(((TextView) findView(R.id.has_children)), mCurrentProfile.profile.lifestyle.hasChildren, getActivity());
        UtilityFunctions.setTextOnView(((TextView) findView(R.id.wants_children)), mCurrentProfile.profile.lifestyle.wantsChildren, getActivity());
        UtilityFunctions.setTextOnView(((TextView) findView(R.id.education)), mCurrentProfile.profile.lifestyle.education, getActivity());
        UtilityFunctions.setTextOnView(((TextView) findView(R.id.income)), mCurrentProfile.profile.lifestyle.income, getActivity());
        UtilityFunctions.setTextOnView(((TextView) findView(R.id.occupation)), mCurrentProfile.profile.lifestyle.occupation, getActivity());
        UtilityFunctions.setTextOnView(((TextView) findView(R.id.political_interests)), mCurrentProfile.profile.lifestyle.political, getActivity());
        UtilityFunctions.setTextOnView(((TextView) findView(R.id.diet)), mCurrentProfile.profile.lifestyle.diet, getActivity());
        UtilityFunctions.setTextOnView(((TextView) findView(R.id.smokes)), mCurrentProfile.profile.lifestyle.smokes, getActivity());
        UtilityFunctions.setTextOnView(((TextView) findView(R.id.drinks)), mCurrentProfile.profile.lifestyle.drinks, getActivity());
        UtilityFunctions.setTextOnView(((TextView) findView(R.id.drugs)), mCurrentProfile.profile.lifestyle.drugs, getActivity());


        // Each tag section is built only when its list is non-empty; otherwise both its heading
        // and its flow layout are hidden. A reload therefore never leaves a stale section visible.
        if (mCurrentProfile.profile.general.characteristics != null &&
                mCurrentProfile.profile.general.characteristics.size() > 0) {
            buildProfileRects(mCurrentProfile.profile.general.characteristics,
                    ((FlowLayout) findView(R.id.general_characterstics)),
                    findView(R.id.general_characterstics_top));
        } else {
            findView(R.id.general_characterstics_top).setVisibility(View.GONE);
            findView(R.id.general_characterstics).setVisibility(View.GONE);
        }

        if (mCurrentProfile.profile.lookingFor.activities != null &&
                mCurrentProfile.profile.lookingFor.activities.size() > 0) {
            buildProfileRects(mCurrentProfile.profile.lookingFor.activities,
                    ((FlowLayout) findView(R.id.looking_for_activities)),
                    findView(R.id.heading_looking_for_activities));
        } else {
            findView(R.id.heading_looking_for_activities).setVisibility(View.GONE);
            findView(R.id.looking_for_activities).setVisibility(View.GONE);
        }

        if (mCurrentProfile.profile.interests.leisure != null &&
                mCurrentProfile.profile.interests.leisure.size() > 0) {
            buildProfileRects(mCurrentProfile.profile.interests.leisure,
                    ((FlowLayout) findView(R.id.general_interests)),
                    findView(R.id.heading_general_interests));
        } else {
            findView(R.id.heading_general_interests).setVisibility(View.GONE);
            findView(R.id.general_interests).setVisibility(View.GONE);
        }

        if (mCurrentProfile.profile.interests.sports != null &&
                mCurrentProfile.profile.interests.sports.size() > 0) {
            buildProfileRects(mCurrentProfile.profile.interests.sports,
                    ((FlowLayout) findView(R.id.sports_interests)),
                    findView(R.id.heading_sports_interests));
        } else {
            findView(R.id.heading_sports_interests).setVisibility(View.GONE);
            findView(R.id.sports_interests).setVisibility(View.GONE);
        }

        if (mCurrentProfile.profile.interests.music != null &&
                mCurrentProfile.profile.interests.music.size() > 0) {
            buildProfileRects(mCurrentProfile.profile.interests.music,
                    ((FlowLayout) findView(R.id.music_interests)),
                    findView(R.id.heading_music_interests));
        } else {
            findView(R.id.heading_music_interests).setVisibility(View.GONE);
            findView(R.id.music_interests).setVisibility(View.GONE);
        }

    }

    /**
     * Clears the flow layout, then adds one single-line chip per entry, in list order. All chips
     * share one LayoutParams object, so they get the same margins. Tablets use the micro spacing
     * between chips and phones the mini spacing.
     */
    private void buildProfileRects(ArrayList<String> list, FlowLayout view, View heading) {
        heading.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);
        view.removeAllViews();
        int padding = (int) (getResources().getDimension(R.dimen.padding_xsmall));
        int paddingRect = (int) (getResources().getDimension(R.dimen.padding_micro));
        int paddingRectBetween = getActivity().getResources().getBoolean(R.bool.isTablet) ? ((int) (getResources().getDimension(R.dimen.padding_micro))) : (int) (getResources().getDimension(R.dimen.padding_mini));
        int backgroud = R.drawable.bg_profile_rect_normal;
        float size = getResources().getDimensionPixelSize(R.dimen.text_size_small);
        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                FlowLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(paddingRectBetween, paddingRectBetween, paddingRectBetween, paddingRectBetween);

        for (int i = 0; i < list.size(); i++) {
            final TextView tv = new TextView(getActivity());
            tv.setText(list.get(i));
            tv.setSingleLine(true);
            tv.setLayoutParams(lp);
            tv.setTextColor(getResources().getColor(R.color.text_color_theme));
            tv.setBackgroundResource(backgroud);
            // getDimensionPixelSize already returns pixels, so the size is applied in pixel units
            // rather than being scaled a second time.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            tv.setPadding(padding, paddingRect, padding, paddingRect);
            view.addView(tv);
        }
    }

    /**
     * Drives the scroll effects. The name frame slides from one action bar height above its place
     * down to its place as the scroll goes from 0 to that height. For example, with a 56 px bar,
     * scroll 20 gives -36 and scroll 56 or more gives 0. The sticky copy of the top bar appears
     * once the real bar has scrolled near the top, and the header moves slower than the content.
     */
    @Override
    public void onStickyScroll(StickyScrollView view, int scroll) {
        if (getView() != null) {
            int nameScroll = Math.min(this.getActionBarHeight(), scroll);
            mNameView.setTranslationY(nameScroll - this.getActionBarHeight());
            if (mProfileSummary != null) {
               // The scroll is capped at the top bar's bottom minus twice its height. The capped
               // value both decides the copy's visibility and becomes the scroll used for the
               // header movement below.
               int bar = Math.min(mTopBar.getBottom() - mTopBar.getHeight() * 2, scroll);
                mTopBar1.setVisibility(mTopBar.getTop() > bar + this.getActionBarHeight() ? View.INVISIBLE : View.VISIBLE);
                scroll = bar;
            } else {
                // This branch runs when there is no summary and measures my_profile_top_bar
                // instead, capping by one action bar plus its height.
                View top = findView(R.id.my_profile_top_bar);
                int bar = Math.min(top.getBottom() - (getActionBarHeight() + top.getHeight()), scroll);
                mTopBar1.setVisibility(top.getTop() > bar + this.getActionBarHeight() ? View.INVISIBLE : View.VISIBLE);
                scroll = bar;
            }
           if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
               // The header moves at half the scroll, scaled by the share of the header not
               // covered by the action bar.
               mHeaderView.setTranslationY((scroll / 2) * (1 - (float) getActionBarHeight() / mHeaderView.getHeight()));
               // The left column moves up with the scroll, but never by more than mLeftTopPadding.
               // For example, with padding 278 and scroll 400 it stops at -278.
               mLeftProfileContent.setTranslationY(Math.max(-mLeftTopPadding, -scroll));
           } else {
               // On phones the header moves at the scroll divided by 1.3, so a scroll of 130 moves
               // it 100.
               mHeaderView.setTranslationY((float)(scroll / 1.3));
           }
        }
    }

    /**
     * Shows the loader and sends a friend association request for the summary's id; the result
     * arrives in onFinishAssociationService. Offline, only a network toast is shown.
     */
    private void sendFriendRequest(String type) {
        if (NetworkUtil.getConnectivity(getActivity())) {
            showLoader();
            mConnectionRequest.send(type, "friend", mProfileSummary.id, false);
        } else {
            showToast(R.string.error_network);
        }
    }


    /**
     * The dialog is built once and reused. Its four option buttons route to onClick, which sends
     * the matching ice breaker type.
     */
    private void showIceBreakerDialog() {
        if (mIceBreakerDialog == null) {
            mIceBreakerDialog = new Dialog(getActivity(), R.style.CustomDialogStyleIceBreaker);
            mIceBreakerDialog.setContentView(R.layout.dialog_ice_breaker);
            mIceBreakerDialog.findViewById(R.id.options_nudge).setOnClickListener(this);
            mIceBreakerDialog.findViewById(R.id.options_poke).setOnClickListener(this);
            mIceBreakerDialog.findViewById(R.id.options_wink).setOnClickListener(this);
            mIceBreakerDialog.findViewById(R.id.options_smile).setOnClickListener(this);
            mIceBreakerDialog.setCanceledOnTouchOutside(true);
        }
        mIceBreakerDialog.show();
    }

    /**
     * Needs mCurrentProfile, which onClick ensures by opening the dialog only after the profile
     * has loaded. The result arrives in onSentIceBreaker.
     */
    private void sendIceBreakerRequest(String type) {
        if (NetworkUtil.getConnectivity(getActivity())) {
            showLoader();
            mIceBreakerRequest.send(mCurrentProfile.profile.id, type);
        } else {
            showToast(R.string.error_network);
        }
    }

    /**
     * Hides the loader even if the view is gone. On success it stores the returned conversation
     * and refreshes the badge. It records the association in AssociationHelper as 1/0 flags: only
     * friends "yes" counts as 1, so "requestSent" is stored as 0. It then updates all four icons
     * and saves both the conversation and the association to ProfileHelper.
     */
    @Override
    public void onFinishAssociationService(boolean onSplash, int id, boolean isSucess,
                                           JsonModels.Association association,
                                           MessagesJsonModels.Conversations conversations,
                                           MessagesJsonModels.Message message) {
        hideLoader();
        if (isSucess && getView() != null) {
            mConversations = conversations;
            setUpConversationData();
            mProfileHelper.updateProfile(mConversations, mCurrentProfile.profile.id);
            AssociationHelper.getInstance().insertAssociation(id, association.friends.equalsIgnoreCase("yes") ? 1 : 0, association.favorite ? 1 : 0);
            mAssociation = association;
            ((ImageView) getView().findViewById(R.id.ab_friend1)).setImageResource(getFriendStatusImage(mAssociation.friends));
            ((ImageView) findView(R.id.ab_favorite)).setImageResource(getFavouriteStatusImage(mAssociation.favorite));
            ((ImageView) findView(R.id.ab_friend)).setImageResource(getFriendStatusImage(mAssociation.friends));
            ((ImageView) findView(R.id.ab_favorite1)).setImageResource(getFavouriteStatusImage(mAssociation.favorite));
            mProfileHelper.updateProfile(mAssociation, mProfileSummary.id);
        }
    }

    /**
     * Maps the favourite flag to the filled or empty favourite icon.
     */
    private int getFavouriteStatusImage(boolean isTrue) {
        return isTrue ? R.drawable.ic_ab_favorite : R.drawable.ic_ab_not_favorite;
    }

    /**
     * The status is matched case-insensitively: "yes", "requestSent" and "requestReceived" each
     * have their own icon, and any other value shows not-friend. The status must not be null,
     * since equalsIgnoreCase is called on it.
     */
    private int getFriendStatusImage(String status) {
        return status.equalsIgnoreCase("yes") ? (R.drawable.ic_ab_friend) :
                (status.equalsIgnoreCase("requestSent") ? R.drawable.ic_ab_friend_sent :
                        (status.equalsIgnoreCase("requestReceived") ? R.drawable.ic_ab_friend_pending : R.drawable.ic_ab_not_friend));
    }

    /**
     * Linear search of the current photos that returns the index of the first matching id, or -1
     * when the avatar is not in the album.
     */
    private int profilePhotoInAlbum(int id) {
        for (int i = 0; i < mProfileHelper.getCurrentPhotos().size(); i++) {
            if (id == mProfileHelper.getCurrentPhotos().get(i).id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A tap in the photo strip opens the viewer at the same position.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        moveToPhotoScreen(i);
    }

    /**
     * Passes the start position and the profile id to the photo viewer. The slide-in animation is
     * applied after the activity switch, and any exception from it is only printed, so the switch
     * still stands.
     */
    private void moveToPhotoScreen(int pos) {
        Bundle bundle = new Bundle();
        bundle.putInt("pos", pos);
        bundle.putInt("id", mCurrentProfile.profile.id);
        SwitchActivity(getActivity(), PhotoViewActivity.class, bundle);
        try {
            getActivity().overridePendingTransition(R.anim.slide_in_bottom, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Hides the loader whatever the outcome. The toast and the cache update happen only on success
     * and while the view still exists.
     */
    @Override
    public void onSentIceBreaker(boolean isSucess, MessagesJsonModels.Conversations conversations, String icebreaker) {
        hideLoader();
        if (getView() != null) {
            if (isSucess) {
                mConversations = conversations;
                setUpConversationData();
                String message = getResources().getString(R.string.toast_ice_breaker_sent);
                // The toast string carries a format slot for the ice breaker verb in the past
                // tense: "d" after an "e" and "ed" otherwise, e.g. "wink" becomes "winked".
                message = String.format(message, icebreaker + (icebreaker.endsWith("e") ? "d" : "ed")) + " " + mCurrentProfile.profile.name;
                // For example, "wink" gives "winked" followed by the name, and "wave" gives
                // "waved".
                showToast(message);
                // The helper's cached profile gets the returned conversation, so the badge total
                // survives leaving and reopening this profile.
                mProfileHelper.updateProfile(conversations, mCurrentProfile.profile.id);
            }
        }
    }

    /**
     * Labels on both top bars are shown only on a tablet in landscape. notifyProfileData calls
     * this only on tablets, so in practice the else branch is tablet portrait.
     */
    private void setUpTextOnTopBar() {
        boolean isLandscape = getActivity().getResources().getBoolean(R.bool.isLandscape);
        if (getActivity().getResources().getBoolean(R.bool.isTablet) && isLandscape) {
            ((TextView) findView(R.id.text_addfriend)).setVisibility(View.VISIBLE);
            ((TextView) findView(R.id.text_addfaourite)).setVisibility(View.VISIBLE);
            ((TextView) findView(R.id.text_winks)).setVisibility(View.VISIBLE);
            ((TextView) findView(R.id.text_message)).setVisibility(View.VISIBLE);

            ((TextView) findView(R.id.text_addfriend1)).setVisibility(View.VISIBLE);
            ((TextView) findView(R.id.text_addfaourite1)).setVisibility(View.VISIBLE);
            ((TextView) findView(R.id.text_winks1)).setVisibility(View.VISIBLE);
            ((TextView) findView(R.id.text_message1)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) findView(R.id.text_addfriend)).setVisibility(View.GONE);
            ((TextView) findView(R.id.text_addfaourite)).setVisibility(View.GONE);
            ((TextView) findView(R.id.text_winks)).setVisibility(View.GONE);
            ((TextView) findView(R.id.text_message)).setVisibility(View.GONE);

            ((TextView) findView(R.id.text_addfriend1)).setVisibility(View.GONE);
            ((TextView) findView(R.id.text_addfaourite1)).setVisibility(View.GONE);
            ((TextView) findView(R.id.text_winks1)).setVisibility(View.GONE);
            ((TextView) findView(R.id.text_message1)).setVisibility(View.GONE);
        }
    }


    /**
     * Badges are set only when there is at least one conversation message; a zero total leaves
     * them unchanged rather than hiding them. The background shows unread style when unread is
     * above 0, and the count is capped: 150 shows "99".
     */
    private void setUpConversationData() {
        if (mConversations != null && mConversations.total != 0) {
            TextView tv = ((TextView) findView(R.id.badge_chat));
            TextView tv1 = ((TextView) findView(R.id.badge_chat1));
            tv.setVisibility(View.VISIBLE);
            tv1.setVisibility(View.VISIBLE);
            String count;
            if (mConversations.unread == 0) {
                tv.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_badge_brand_color));
                tv1.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_badge_brand_color));
            } else {
                tv.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_badge_unread_profile));
                tv1.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_badge_unread_profile));
            }
            if (mConversations.total > 99) {
                count = "99";
            } else {
                count = mConversations.total + "";
            }
            tv.setText(count);
            tv1.setText(count);
        }
    }

    /**
     * Stores the views used later and wires the click listeners. Phone and tablet layouts expose
     * different action views, and mLeftProfileContent is set only on tablets, which is why only
     * tablet branches use it. It must run after the view exists, since it reads getView().
     */
    private void captureViewSetListeners() {
        mProfileToolbar = (Toolbar)findView(R.id.toolbar_profile);
        mNameView = getView().findViewById(R.id.frame_name_profile);
        photoList = ((HListView) getView().findViewById(R.id.photos_list));
        friendsList = ((HListView) getView().findViewById(R.id.friends_list));
        favouritesList = ((HListView) getView().findViewById(R.id.favourites_list));
        mTopBar = ((LinearLayout) getView().findViewById(R.id.profile_top_bar));
        mTopBar1 = ((LinearLayout) getView().findViewById(R.id.profile_top_bar_1));
        mHeaderView = ((RelativeLayout) getView().findViewById(R.id.profile_header));
        mCoverImageView = (ImageView)findView(R.id.cover_pic1);
        mScrollView = (StickyScrollView) getView().findViewById(R.id.scroll_view);
        findView(R.id.back).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.back).setOnClickListener(this);
        findView(R.id.profile_pic).setOnClickListener(this);
        friendsList.setDividerWidth((int) getActivity().getResources().getDimension(R.dimen.padding_xsmall));
        favouritesList.setDividerWidth((int) getActivity().getResources().getDimension(R.dimen.padding_xsmall));
        // The toolbar menu is cleared here so that onViewCreated's inflate of the profile menu is
        // the only menu present.
        mProfileToolbar.getMenu().clear();

        if (!getActivity().getResources().getBoolean(R.bool.isTablet)) {
            getView().findViewById(R.id.winks).setOnClickListener(this);
            getView().findViewById(R.id.ab_friend).setOnClickListener(this);
            getView().findViewById(R.id.ab_favorite).setOnClickListener(this);
            getView().findViewById(R.id.ab_chat).setOnClickListener(this);
            findView(R.id.winks1).setOnClickListener(this);
            findView(R.id.ab_friend1).setOnClickListener(this);
            findView(R.id.ab_favorite1).setOnClickListener(this);
            findView(R.id.ab_chat1).setOnClickListener(this);
        } else {
            findView(R.id.friends_profile).setOnClickListener(this);
            findView(R.id.favourites_profile).setOnClickListener(this);
            mLeftProfileContent = findView(R.id.left_profile_content);
            findView(R.id.winks_selector).setOnClickListener(this);
            findView(R.id.addfriend_selector).setOnClickListener(this);
            findView(R.id.addfaourite_selector).setOnClickListener(this);
            findView(R.id.message_selector).setOnClickListener(this);
            findView(R.id.winks_selector1).setOnClickListener(this);
            findView(R.id.addfriend_selector1).setOnClickListener(this);
            findView(R.id.addfaourite_selector1).setOnClickListener(this);
            findView(R.id.message_selector1).setOnClickListener(this);
        }
        mScrollView.setStickySrollListener(this);

        photoList.setOnItemClickListener(this);

        findView(R.id.friends_text_background).setOnClickListener(this);
        findView(R.id.favourites_text_background).setOnClickListener(this);

        // The name frame starts one action bar height above its place, matching what
        // onStickyScroll computes for scroll 0.
        mNameView.setTranslationY(-getActionBarHeight());
        // Avatar options: transparent while loading, the no-photo glyph for empty or failed loads,
        // a 100 ms fade-in, and caching in memory and on disk.
        mDisplayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(getActivity().getResources().getColor(android.R.color.transparent))).
                        showImageForEmptyUri(R.drawable.ic_no_photo_glyph).
                        showImageOnFail(R.drawable.ic_no_photo_glyph).displayer(new FadeInBitmapDisplayer(100, true, false, false)).cacheInMemory(true).cacheOnDisk(true).build();
        // Cover options show the card background while loading and for empty or failed loads.
        mCoverDisplayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_search_card).
                        showImageForEmptyUri(R.drawable.bg_search_card).
                        showImageOnFail(R.drawable.bg_search_card).cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * Unblocking sends the same block request with a null reason. onReportBlock then flips
     * isBlocked on success.
     */
    private void unBlockProfile(){
        if(NetworkUtil.getConnectivity(getActivity())) {
            mProfileReportBlockRequest.sendBlock(mCurrentProfile.profile.id, null);
            showProgressDialog(R.string.please_wait);
        } else {
            showToast(R.string.error_network);
        }
    }

    /**
     * Block toggles on the current state. Report needs the profile and the conversation to be
     * loaded. Returns false whichever item was picked.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch(menuItem.getItemId()){
            case R.id.action_block:
                if(isBlocked){
                    unBlockProfile();
                } else {
                    showBlockProfileDialog();
                }
                break;
            case R.id.action_report:
                if(mCurrentProfile != null && mCurrentProfile.profile != null && mConversations != null) {
                    showReportDialog(mCurrentProfile.profile.name, mCurrentProfile.profile.id, isBlocked);
                }
                break;
        }
        return false;
    }

    /**
     * Confirmation dialog for blocking; the entered reason, if any, is sent with the block
     * request.
     */
    public void showBlockProfileDialog() {
        AlertDialog.Builder mBlockDialog = new AlertDialog.Builder(getActivity());
        mBlockDialog.setTitle(getString(R.string.dialog_title_block));
        mBlockDialog.setMessage(getString(R.string.dialog_message_block));
        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout ll = new LinearLayout(getActivity());
        ll.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        ll.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_large),
                getResources().getDimensionPixelSize(R.dimen.padding_medium),
                getResources().getDimensionPixelSize(R.dimen.padding_large), 0);
        ll.addView(input);
        mBlockDialog.setView(ll);
        // Connectivity is checked before the dialog is closed, so offline the dialog stays open
        // with its text. The typed reason is sent with the profile id.
        mBlockDialog.setPositiveButton(getString(R.string.block),   new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (NetworkUtil.getConnectivity(getActivity())) {
                    dialog.cancel();
                    String reason = UtilityFunctions.getTextForView(input);
                    mProfileReportBlockRequest.sendBlock(mCurrentProfile.profile.id, reason);
                    showProgressDialog(R.string.please_wait);
                } else {
                    showToast(R.string.error_network);
                }
            }
        });
        mBlockDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = mBlockDialog.create();
        alertDialog.show();
    }

    /**
     * Always hides the progress dialog. For block requests, success flips the local flag rather
     * than re-reading it from the server, then updates the menu title and the helper's cached
     * block state. Report results only show a toast.
     */
    @Override
    public void onReportBlock(boolean isBlockRequest, boolean success) {
        hideProgressDialog();
        if(success){
            if(isBlockRequest){
                isBlocked = !isBlocked;
                mProfileToolbar.getMenu().getItem(0).setTitle(isBlocked ? R.string.unblock_profile : R.string.block_profile);
                mProfileHelper.updateBlock(mCurrentProfile.profile.id, isBlocked);
            }
            showToast(isBlockRequest ? (isBlocked ? "successfully blocked" : "successfully unblocked") : "successfully reported");
        } else {
            showToast("failed");
        }
    }

    /**
     * The favourite choice reads the cached flag for the summary's id and sends remove when it is
     * 1, add otherwise. The friend choice sends add for "no", "requestReceived" or "requestSent";
     * for "yes" or any other value it sends remove.
     */
    @Override
    public void onAssociationDialogClick(boolean isFavourite) {
        if (isFavourite) {
            int id = mProfileSummary.id;
            boolean isFavourites = AssociationHelper.getInstance().getAssociations().getByKey(id).isFavourite == 1 ? true : false;
            if (isFavourites) {
                mConnectionRequest.send("profile:association_remove", "favorite", id, true);
            } else {
                mConnectionRequest.send("profile:association_add", "favorite", id, true);
            }
            showLoader();
        } else {
            if(mAssociation.friends.equalsIgnoreCase("no") ||
                    mAssociation.friends.equalsIgnoreCase("requestReceived") ||
                    mAssociation.friends.equalsIgnoreCase("requestSent")) {
                sendFriendRequest("profile:association_add");
            } else {
                sendFriendRequest("profile:association_remove");
            }
        }
    }

    /**
     * Limit replies hide the loader and switch to the limit error view with the server's message.
     */
    @Override
    public void onLimitReached(String message) {
        hideLoader();
        switchToLimitError(true, message);
    }

    @Override
    public void onAssociationLimitReached(String message, int id) {
        hideLoader();
        switchToLimitError(true, message);
    }

    /**
     * Here the limit was hit while loading the profile itself, so the profile loader is hidden
     * instead.
     */
    @Override
    public void onProfileLimitReached(String message) {
        findView(R.id.profile_loader).setVisibility(View.GONE);
        switchToLimitError(true, message);
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> listener) {

    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> listener) {

    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> listener) {

    }

    /**
     * On an expired token, MenuActivity's finishAndSwitch runs, as long as the fragment is still
     * attached.
     */
    @Override
    public <T> void onTokenExpired() {
        if(getActivity() != null) {
            ((MenuActivity) getActivity()).finishAndSwitch();
        }
    }

    /**
     * Clears the helper's shared photos, friends and favourites so the next screen does not show
     * this profile's data. Unless the profile was opened from chat, it pops this profile off the
     * stack and marks the new top as notCallVisited. For example, [A, B] viewing B becomes [A]
     * with A marked, so returning to A sends no second visit.
     */
    @Override
    public boolean onBackPressed() {
        if(mProfileHelper != null) {
            if(mProfileHelper.getCurrentPhotos() != null) {
                mProfileHelper.getCurrentPhotos().clear();
            }
            if(mProfileHelper.getFriends() != null) {
                mProfileHelper.getFriends().clear();
            }
            if(mProfileHelper.getFavourites() != null) {
                mProfileHelper.getFavourites().clear();
            }
            if (mProfileSummary != null && !mProfileSummary.fromChat && mProfileHelper != null &&
                    mProfileHelper.getProfiles() != null && mProfileHelper.getProfiles().size() > 0) {
                mProfileHelper.getProfiles().remove(mProfileHelper.getProfiles().size() - 1);
                if (mProfileHelper.getProfiles().size() > 0) {
                    mProfileHelper.getProfiles().get(mProfileHelper.getProfiles().size() - 1).notCallVisited = true;
                }
                // The chat helper gets this profile's conversation back when leaving.
                ChatMessagesHelper.getInstance().setChatProfile(mConversations);
            }
        }
        return super.onBackPressed();
    }

    /**
     * The scroll listener is detached before leaving so no scroll callbacks reach views that are
     * being torn down.
     */
    @Override
    public void onSwipedDown() {
        if(getActivity() != null && getView() != null) {
            mScrollView.setStickySrollListener(null);
            getActivity().onBackPressed();
        }
    }

    @Override
    public MenuActivity.AddShowListener getAddShowListener() {
        return null;
    }

    /**
     * Builds a new report dialog each time. The title is formatted with the name, and the block
     * checkbox is hidden when the profile is already blocked. Spinner position 0 counts as no
     * reason chosen.
     */
    private void showReportDialog(String name,final int id, boolean isBlocked){
        final Dialog mDialog = new Dialog(getActivity(), R.style.CustomDialogStyle);
        mDialog.setContentView(R.layout.dialog_report);
        mDialog.setCanceledOnTouchOutside(true);

        TextView mTextView = (TextView) mDialog.findViewById(R.id.report_title);
        mTextView.setText(String.format(getResources().getString(R.string.dialog_title_report), name));

        mDialog.findViewById(R.id.block).setVisibility(isBlocked ? View.GONE : View.VISIBLE);

        final Spinner spinner = (Spinner) mDialog.findViewById(R.id.reason_for_reporting);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.edit_profile_spinner_item,
                getActivity().getResources().getStringArray(R.array.report_profile_spinner_items));
        spinnerArrayAdapter.setDropDownViewResource(R.layout.item_spinner);
        spinner.setAdapter(spinnerArrayAdapter);

        mDialog.findViewById(R.id.report_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.findViewById(R.id.report_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Spinner spinner = (Spinner) mDialog.findViewById(R.id.reason_for_reporting);
                // A reason must be chosen first. Then, if online, the dialog closes and the report
                // is sent with the chosen reason, the trimmed comment and the block checkbox
                // state. Offline, the dialog stays open with a network toast.
                if (spinner.getSelectedItemPosition() == 0) {
                    showToast("select reason");
                } else {
                    if(NetworkUtil.getConnectivity(getActivity())) {
                        mDialog.dismiss();
                        showProgressDialog(R.string.reporting);
                        mProfileReportBlockRequest.sendReport(id, (String)spinner.getSelectedItem(),
                        ((EditText) mDialog.findViewById(R.id.comment)).getText().toString().trim(),
                        ((CheckBox)mDialog.findViewById(R.id.block)).isChecked());
                    } else {
                        showToast(R.string.error_network);
                    }
                }
            }
        });
        mDialog.show();
    }
}
