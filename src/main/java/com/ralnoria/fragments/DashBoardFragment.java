/*
 * Runs the dashboard screen: a pager of search tabs, a preview pager of profile cards that slides
 * up over the search, and a full profile sheet that slides up over the preview. Three nested
 * SlidingUpPanelLayout instances report to one set of panel callbacks, told apart by layout id.
 * moveToProfile opens the preview, and expanding the profile sheet runs doPanelExpandWork, which
 * asks ProfileHelper for the profile; onGetNewProfile then fills the sheet through
 * notifyProfileData. The selected user's id, profile, association and conversation are held in
 * fields, cleared when the sheet collapses, and updated by the association, ice breaker,
 * report/block and search-paging callbacks. Phone and tablet layouts take separate branches keyed
 * by mIsTablet.
 */
package com.ralnoria.fragments;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.Toolbar.OnMenuItemClickListener;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralnoria.RalnoRiaApplication;
import com.ralnoria.R;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.activities.MenuActivity.AddShowListener;
import com.ralnoria.activities.PhotoViewActivity;
import com.ralnoria.activities.SinglePhotoViewActivity;
import com.ralnoria.adapters.PhotoListAdapter;
import com.ralnoria.adapters.PremiumPagerAdapter;
import com.ralnoria.adapters.PreviewPagerAdapter;
import com.ralnoria.adapters.SearchPagerAdapter;
import com.ralnoria.adapters.UsersListAdapter;
import com.ralnoria.datahelpers.AssociationHelper;
import com.ralnoria.datahelpers.AssociationHelper.AssociationData;
import com.ralnoria.datahelpers.ChatMessagesHelper;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.datahelpers.ProfileHelper;
import com.ralnoria.datahelpers.ProfileHelper.NewProfileGetListener;
import com.ralnoria.datahelpers.ProfileSummariesHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.dataobjects.JsonModels.Association;
import com.ralnoria.dataobjects.JsonModels.ProfileOutput;
import com.ralnoria.dataobjects.JsonModels.ProfileSummaries;
import com.ralnoria.dataobjects.MessagesJsonModels.Conversations;
import com.ralnoria.dataobjects.MessagesJsonModels.Message;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;
import com.ralnoria.networkrequests.AssociationRequest;
import com.ralnoria.networkrequests.AssociationRequest.AssociationListener;
import com.ralnoria.networkrequests.IceBreakerRequest;
import com.ralnoria.networkrequests.IceBreakerRequest.IceBreakerListener;
import com.ralnoria.networkrequests.ProfileReportBlockRequest;
import com.ralnoria.networkrequests.ProfileReportBlockRequest.ReportBlockListener;
import com.ralnoria.networkrequests.SearchRequest;
import com.ralnoria.networkrequests.SearchRequest.NotifyListDataChangeListener;
import com.ralnoria.networkrequests.UserRequestApi;
import com.ralnoria.utils.GoogleAnalyticsTrackerUtils;
import com.ralnoria.utils.JSONBodyBuilder;
import com.ralnoria.utils.NetworkUtil;
import com.ralnoria.utils.UtilityFunctions;
import com.ralnoria.views.CoverImageView;
import com.ralnoria.views.FavouriteView;
import com.ralnoria.views.FlowLayout;
import com.astuetz.PagerSlidingTabStrip;
import com.ralnoria.views.SlidingUpPanelLayout;
import com.ralnoria.views.StickyScrollView;
import com.ralnoria.views.StickyScrollView.OnStickyScrollListener;
import com.ralnoria.views.SwipeControllViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.AdapterView.OnItemClickListener;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment for the search dashboard, which also hosts the profile preview and profile sheets. It
 * is the listener for its own clicks, panel slides, network results and menu items.
 */
public class DashBoardFragment extends BaseFragment implements
		OnClickListener, NotifyListDataChangeListener, AssociationListener, NewProfileGetListener, AppRequest,
		OnStickyScrollListener, OnItemClickListener,AnimationListener,IceBreakerListener,AddShowListener, OnMenuItemClickListener, ReportBlockListener,BaseFragment.OnAssociationDialogClickListener, FavouriteView.OnFavoriteStatusChangeListener, SlidingUpPanelLayout.PanelSlideListener
{

	/**
	 * Pager of search result tabs; its tab strip selects the page and refreshes analytics and
	 * badges.
	 */
	private ViewPager mSearchViewPager;
	private SearchPagerAdapter mSearchPagerAdapter;
	/**
	 * Phone-only panel that drags the search area up over the header; it is never set up on
	 * tablets, so phone-only code paths use it.
	 */
	private SlidingUpPanelLayout mDashBoardSlidingLayout;


	/**
	 * Loaded in captureViewSetListeners; onAnimationEnd restarts it on the up arrow, so it loops
	 * for as long as the view exists.
	 */
	private Animation mAlphaTranslation;

	/**
	 * Preview pager of profile cards; its selected position is mirrored into
	 * ProfileSummariesHelper as the preview position.
	 */
	private ViewPager mProfilePager;
	private PreviewPagerAdapter mProfilePagerAdapter;
	/**
	 * Tablet-only adapter built with the landscape flag set; the pager is switched between it and
	 * mProfilePagerAdapter whenever orientation is re-checked.
	 */
	private PreviewPagerAdapter mProfilePagerAdapterTabletLandscape;

	/**
	 * Full profile sheet (sliding_layout). Its panel height is 0, so when collapsed it is fully
	 * hidden.
	 */
	private SlidingUpPanelLayout mProfileSlidingLayout;
	/**
	 * Search layout (main_sliding_layout); its expanded panel is the profile preview.
	 */
	private SlidingUpPanelLayout mSearchSlidingLayout;
	
	/**
	 * Guards the profile sheet's expand callback so doPanelExpandWork runs once per opening; reset
	 * to true on collapse. onSentIceBreaker also ignores results while it is true.
	 */
	private boolean isPanelCollapsed = true;
	
	/**
	 * Set when an arrow tap changes the preview page; onPageScrolled then skips its mid-swipe data
	 * update because the tap handler already filled the splash. Cleared in onPageSelected on
	 * phones.
	 */
	private boolean isPageChangedByClick = false;

	private ProfileSummariesHelper mProfileSummariesHelper;
	private ProfileHelper mProfileHelper;
	private SearchRequest mSearchRequest;

	/**
	 * Built in captureViewSetListeners, so it is null until moveToProfile has run, and it is
	 * nulled again by recycleViews.
	 */
	private DisplayImageOptions mCoverDisplayOptions;

	/**
	 * Options for small photos, built in onCreateView.
	 */
	private DisplayImageOptions mDisplayOptions;
	
	/**
	 * Phone-only favourite ribbon on the preview; it is synced to the stored association after
	 * every favourite request.
	 */
	private FavouriteView mFavouriteView;

	private UsersListAdapter mFriendsAdapter;

	private UsersListAdapter mFavouritesAdapter;

	private PhotoListAdapter mPhotoAdapter;

	/**
	 * List showing Profile Photos of user under view
	 */
	private HListView photoList;

	/**
	 * List showing Friends of user under view
	 */
	private HListView friendsList;

	/**
	 * List showing Favourites of user under view
	 */
	private HListView favouritesList;

	/**
	 * Top tab bar on profile screen
	 */
	private LinearLayout mTopBar;
	private LinearLayout mTopBar1;
	private View mNameView;

	private RelativeLayout mHeaderView;

	/**
	 * Read from a resource bool; it decides the layout branch in most methods.
	 */
	private boolean mIsTablet;
	
	/**
	 * Created on first use in showIceBreakerDialog and reused after that; nulled on recycle and on
	 * view destruction.
	 */
	private Dialog mIceBreakerDialog;

	// Selected Profile related Data
	private int mUserId;
	/**
	 * Full profile of the selected user; null until onGetNewProfile accepts a result, and cleared
	 * on sheet collapse.
	 */
	private ProfileOutput mCurrentProfile;
	private Association mAssociation;
	/**
	 * Chat summary for the selected user, which drives the chat badge and chat navigation.
	 */
	private Conversations mConversations;
	private IceBreakerRequest mIceBreakerRequest;
	
	/**
	 * True while the dashboard panel is being dragged; showAdd refuses ads while it is set.
	 */
	private boolean mIsScrolling = false;

	private ImageView mCoverImageView;

	private StickyScrollView mScrollView;

	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;

	/**
	 * Last first-visible grid position seen by onGridScroll. Comparing against it gives the scroll
	 * direction.
	 */
	private int mLastVisibleGridPos = -1;
	private View mDragView;
	/**
	 * Tracks whether the toolbar/menu was hidden by onGridScroll, so that hide and show are not
	 * repeated.
	 */
	private boolean mIsToolbarHidden = true;
	private View mHeader;

	/**
	 * Set by moveToSearch when it expands the dashboard panel itself, so the expand callback also
	 * brings the local toolbar back.
	 */
	private boolean mExpandByClick = false;
	/**
	 * Last preview position whose splash data was filled during a swipe; it prevents refilling the
	 * same page several times in one swipe.
	 */
	private int mLastProfilePagePosition = -1;
	/**
	 * Pixel offset from the previous onPageScrolled call, used to tell swipe direction.
	 */
	private float mLastPositionOffset;
	/**
	 * True while a toolbar/drag view animation runs; onGridScroll will not start a new toggle
	 * meanwhile.
	 */
	private boolean mIsAnimating;


	private View mLeftProfileContent;

	/**
	 * Tablet top padding of the left profile column, also the limit of how far onStickyScroll
	 * moves that column up.
	 */
	private int mLeftTopPadding;

	/**
	 * Whether the shown profile is blocked by the user; it picks block or unblock in the menu and
	 * the report dialog.
	 */
	private boolean isBlocked = false;
	/**
	 * When false, the next onPageSelected skips setDataWRTPager once and sets it back to true;
	 * used after an adapter swap keeps the current page.
	 */
	private boolean setProfileData = true;

	private ProfileReportBlockRequest mProfileReportBlockRequest;
	/**
	 * Receiver for preview-driven scrolls and search list refreshes, set from outside through
	 * setOnAutoListScrollListener.
	 */
	private OnAutoListScrollListener mOnAutoListScrollListener;
    // Kinds of advert shown on the premium pager
    private final int SHOW_PROFILE_UPDATE_ADVERT = 1, SHOW_MEMBERSHIP_UPGRADE_ADVERT = 2, SHOW_NO_ADVERT = 3;
	private Toolbar mDashBoardToolbar;
	private Toolbar mProfileToolbar;
	/**
	 * Created in captureViewSetListeners, so friend and favourite actions only work after
	 * moveToProfile.
	 */
	private AssociationRequest mAssociationRequest;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only inflates and reads the device type and toolbar; everything that needs the activity
		// waits for onActivityCreated.
		View mView = inflater.inflate(R.layout.dashboard_screen, container, false);
		mIsTablet = getActivity().getResources().getBoolean(R.bool.isTablet);
		mDashBoardToolbar = (Toolbar) mView.findViewById(R.id.toolbar);
		// Transparent while loading, the no-photo glyph for an empty or failed URI, a 100 ms
		// fade-in, and caching in memory and on disk.
		mDisplayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(new ColorDrawable(getActivity().getResources().getColor(android.R.color.transparent)))
				.showImageForEmptyUri(R.drawable.ic_no_photo_glyph)
				.showImageOnFail(R.drawable.ic_no_photo_glyph)
				.displayer(new FadeInBitmapDisplayer(100, true, false, false))
				.cacheInMemory(true).cacheOnDisk(true).build();
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Initialise List Providers i.e. Holders
		mProfileSummariesHelper = ProfileSummariesHelper.getInstance(getActivity());

		// Initialise Async Provider
		mSearchRequest = new SearchRequest(getActivity());
		// Search paging results come back through notifyListDataChanged on this fragment.
		mSearchRequest.setNotifyListDataChangeListener(this);

		initToolbar();
		
		// Must run before setDashboardSlider, because the panel height depends on whether a
		// premium advert is shown.
		boolean showPremiumPager = setPremiumPager();

		// The bottom side menu, header picture and dashboard panel exist only in the phone layout.
		if (!mIsTablet) {

			setProfilePic();
			setBadgeCount();
			findView(R.id.chat_side_menu).setOnClickListener(this);
			findView(R.id.search_side_menu).setOnClickListener(this);
			findView(R.id.friends_side_menu).setOnClickListener(this);
			findView(R.id.favourite_side_menu).setOnClickListener(this);
			findView(R.id.notification_side_menu).setOnClickListener(this);
			setDashboardSlider(showPremiumPager);
		}
		// The profile slider is set up before the search slider, because setSearchSlider uses
		// mProfileSlidingLayout as its drag view.
		setProfileSlider();
		setSearchSlider();
		setSearchVewPager();
		((MenuActivity) getActivity()).setUpSideNavigationDrawer(mDashBoardToolbar);
		
	}

	private void initToolbar() {
		// Brand colour at 90% opacity, the same tint used on the dashboard panel.
		mDashBoardToolbar.setBackgroundColor(UtilityFunctions.getAlphaColor(getActivity().getResources()
				.getColor(R.color.brand_color), 0.9f));
		// Tablets show a logo only; phones get the menu, a greeting with the stored name, and this
		// fragment as menu listener.
		if (mIsTablet) {
			mDashBoardToolbar.setLogo(R.drawable.logo_dashboard);
		} else {
			mDashBoardToolbar.inflateMenu(R.menu.dashboard);
			mDashBoardToolbar.setTitle("Hey " + RalnoRiaPreferences.getNAme(RalnoRiaApplication.getApp()));
			mDashBoardToolbar.setOnMenuItemClickListener(this);
		}
	}

	@SuppressWarnings("deprecation")
	private void setDashboardSlider(boolean showPremiumPager) {
		// Collapsed panel height is screen height minus status bar and header. Without an advert,
		// the advert height plus padding_mini minus padding_medium is added first. For example,
		// 1920 with status bar 75 and header 300 gives 1545; with no advert, height 150 and
		// paddings 8 and 16, it gives 1920+150+8-16-375 = 1687.
		int panelHeight = (getResources().getDisplayMetrics().heightPixels);
		mHeader = findView(R.id.header);
		// Measuring with unspecified specs makes getMeasuredHeight usable here, before the first
		// layout pass.
		mHeader.measure(0, 0);
		mDragView = findView(R.id.dashboard_drag_view);
		if (!showPremiumPager) {
			panelHeight = (panelHeight + getActivity().getResources().getDimensionPixelSize(R.dimen.premium_pager_height) + getActivity().getResources().getDimensionPixelSize(
					R.dimen.padding_mini) - getActivity().getResources().getDimensionPixelSize(R.dimen.padding_medium));
			// INVISIBLE rather than GONE keeps the advert's space in the layout, which the panel
			// height above accounts for.
			findView(R.id.premium_top).setVisibility(View.INVISIBLE);
			findView(R.id.premium_top1).setVisibility(View.INVISIBLE);
		}

		int headerHeight = mHeader.getMeasuredHeight();
		panelHeight = panelHeight - (((MenuActivity) getActivity()).getStatusBarHeight() + headerHeight);

		mDashBoardSlidingLayout = (SlidingUpPanelLayout) findView(R.id.dashboard_sliding_layout);

		mDashBoardSlidingLayout.setPanelHeight(panelHeight);
		mDashBoardSlidingLayout.setDragView(mDragView);
		mDashBoardSlidingLayout.setBackgroundColor(UtilityFunctions.getAlphaColor(getResources().getColor(R.color.brand_color), 0.9f));
		mDashBoardSlidingLayout.setOverlayed(true);
		mDashBoardSlidingLayout.setPanelSlideListener(R.id.dashboard_sliding_layout,this);
	}

	private void setSearchSlider() {
		mSearchSlidingLayout = (SlidingUpPanelLayout) findView(R.id.main_sliding_layout);
		mSearchSlidingLayout.setOverlayed(true);
		// The whole profile sheet acts as drag handle for the preview. Sliding stays disabled
		// until moveToProfile enables it.
		mSearchSlidingLayout.setDragView(mProfileSlidingLayout);
		mSearchSlidingLayout.setSlidingEnabled(false);
		mSearchSlidingLayout.setPanelSlideListener(R.id.main_sliding_layout, this);
	}

	private void setProfileSlider() {
		mProfileSlidingLayout = (SlidingUpPanelLayout) findView(R.id.sliding_layout);
		mProfileSlidingLayout.setOverlayed(true);
		// A zero panel height hides the sheet completely while collapsed; it only appears when
		// expanded.
		mProfileSlidingLayout.setPanelHeight(0);
		mProfileSlidingLayout.setDragView(findView(R.id.dragView));
		mProfileSlidingLayout.setSlidingEnabled(false);
        mProfileSlidingLayout.setPanelSlideListener(R.id.sliding_layout,this);
	}

	@Override
	public void onPanelSlide(View panel, float slideOffset, int id)
	{
		switch (id) {
		case R.id.sliding_layout:
			// The preview is pushed up by its height times the offset. For pager height 800 and
			// offset 0.5, trans is -400; on phones ratio 0.5 moves the pager and ribbon by -200
			// while the bottom splash moves the full -400.
			float trans = -mProfilePager.getHeight() * slideOffset;
			float ratio = 1.0f;
			if(!mIsTablet) {
				// Overlay alpha grows linearly up to 0x99. At offset 0.5 it is 76, giving colour
				// 0x4C000000, a translucent black.
				int alpha =  (int) (0x99 * slideOffset);
				int color = alpha << 24 | 0x000000;
				findView(R.id.overlay_splash).setBackgroundColor(color);
				findView(R.id.bottom_splash).setTranslationY(trans);
				ratio = 0.5f;
				mFavouriteView.setTranslationY(trans * ratio);
			} else {
				// Tablets fade the cards overlay instead of moving splash views.
				findView(R.id.cards_overlay).setAlpha(slideOffset);
			}
			mProfilePager.setTranslationY(trans * ratio);
			break;
		case R.id.main_sliding_layout:
			if (mIsTablet) {
				findView(R.id.pager_background).setVisibility(View.VISIBLE);
				findView(R.id.pager_background).setAlpha(slideOffset);
			}
			break;
		case R.id.dashboard_sliding_layout:
			mIsScrolling = true;
			// Close to collapse, the drag view snaps back to 0; once at 0 it stays there, and
			// otherwise it follows the action bar height scaled by the offset.
			if (slideOffset < 0.1 && mDragView.getTranslationY() != 0) {
				mDragView.setTranslationY(0);
			}
			if (mDragView.getTranslationY() != 0) {
				mDragView.setTranslationY(getActionBarHeight() * slideOffset);
			}
			// Header and toolbar move up together by the header height times the offset, so they
			// are fully off screen when expanded.
			mHeader.setTranslationY((-mHeader.getHeight() + 0) * slideOffset);
			mDashBoardToolbar.setTranslationY((-mHeader.getHeight() + 0) * slideOffset);
			mDashBoardToolbar.setTitle("Hey " + RalnoRiaPreferences.getNAme(RalnoRiaApplication.getApp()));
			if (mOnAutoListScrollListener != null)
			{
				mOnAutoListScrollListener.slideProgressBar(slideOffset);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPanelCollapsed(View panel, int id) 
	{
		switch (id) {
		// The preview has closed, so both inner panels are locked and the preview's adapters and
		// images are released.
		case R.id.main_sliding_layout:
			// Set Sliding Panel Enabled to false
			mSearchSlidingLayout.setSlidingEnabled(false);
			mProfileSlidingLayout.setSlidingEnabled(false);

			// Recycle All possible Views
			recycleViews();
			if(!mIsTablet)
			{
				findView(R.id.bottom_splash).setVisibility(View.INVISIBLE);
				findView(R.id.bottom_menu).setVisibility(View.VISIBLE);
			}
			else
			{
				// Tablets bring back the search tab strip and hide the dim background shown during
				// the slide.
				toggleLocalToolbar(true);
				findView(R.id.pager_background).setVisibility(View.GONE);
			}
			break;
		case R.id.dashboard_sliding_layout:
			// Dashboard closed: the drag view is reset and the toolbar counts as shown, which is
			// the state onGridScroll starts from.
			mIsScrolling = false;
			mDragView.setTranslationY(0);
			mIsToolbarHidden = false;
			break;
		case R.id.sliding_layout:
			// Profile sheet closed: it returns to its loading state, the selected profile data is
			// dropped, and the helper's profile stack and photo list are cleared, so a stale
			// profile cannot show on the next opening.
			findView(R.id.general_profile).setVisibility(View.GONE);
			findView(R.id.profile_loader).setVisibility(View.VISIBLE);
			findView(R.id.badge_chat1).setVisibility(View.GONE);
			findView(R.id.badge_chat).setVisibility(View.GONE);
			// The preview can be dragged again now that the sheet over it is gone.
			mSearchSlidingLayout.setSlidingEnabled(true);
			mConversations = null;
			mAssociation = null;
			mCurrentProfile = null;
			isPanelCollapsed = true;
			mProfileHelper.getProfiles().clear();
			mProfileHelper.getCurrentPhotos().clear();
			if (mIsTablet) 
			{
				findView(R.id.friends_profile).setVisibility(View.GONE);
				findView(R.id.favourites_profile).setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPanelExpanded(View panel,  int id) {
		switch (id) {
		case R.id.main_sliding_layout:
			// On phones the bottom splash slides up from below if it was hidden, and the looping
			// up-arrow animation starts.
			if (!mIsTablet) {
				View mView = findView(R.id.bottom_splash);
				if (mView.getVisibility() == View.INVISIBLE) {
					mView.setTranslationY(mView.getHeight());
					mView.setVisibility(View.VISIBLE);
					mView.animate().translationY(0).setInterpolator(new DecelerateInterpolator());
				}
				findView(R.id.up_arrow_splash).startAnimation(mAlphaTranslation);
			}
			break;
		case R.id.dashboard_sliding_layout:
			// With the search area expanded, the bottom menu is hidden and the title switches to
			// the search string.
			toggleMenu(false);
			mIsScrolling = false;
			if(!mIsTablet)
			{
				mDashBoardToolbar.setTitle(getResources().getString(R.string.search));
			}
			// If the drag view was offset, it and the header finish their move with an animation
			// instead of jumping.
			if (mDragView.getTranslationY() != 0) {
				mDragView.animate().translationY(0).setInterpolator(new DecelerateInterpolator());
				mHeader.animate().translationY(-mHeader.getHeight()).setInterpolator(new DecelerateInterpolator());
			}
			// Only an expansion started by moveToSearch shows the local toolbar here; a drag by
			// the user does not.
			if (mExpandByClick) {
				mExpandByClick = false;
				toggleLocalToolbar(true);
			}
			break;
		case R.id.sliding_layout:
			// The flag turns this into one-shot work per opening: the preview is locked and the
			// full profile is requested.
			if (isPanelCollapsed) 
			{
				mSearchSlidingLayout.setSlidingEnabled(false);
				isPanelCollapsed = false;
				doPanelExpandWork();
			}
			break;
		default:
		break;
		}

	}

	/**
	 * Sets the ViewPager for Premium Adverts, Logic handles rotational display
	 * of Profile Completion Advert & Membership Upgrade Adverts
	 */
	private boolean setPremiumPager() {
		// Returns whether an advert pager is shown; setDashboardSlider sizes the panel from this
		// result.
		boolean showPremiumPager = false;
		int advertType = getAdvertType();
		if (advertType != SHOW_NO_ADVERT) {
			SwipeControllViewPager mPremiumPager = (SwipeControllViewPager) findView(R.id.premium_dashboard);
			// The advert pager cannot be swiped by the user.
			mPremiumPager.setPagingEnabled(false);
			// Switch the toggle preference
			RalnoRiaPreferences.setLastTimeProfileUpdateAdvertShown(getActivity(), (advertType == SHOW_PROFILE_UPDATE_ADVERT));
			mPremiumPager.setAdapter(new PremiumPagerAdapter(this, getChildFragmentManager(),
					mIsTablet, (advertType == SHOW_MEMBERSHIP_UPGRADE_ADVERT)));
			if (mIsTablet) 
			{
				// On tablets the pager starts one action bar height above its place and slides
				// down after 1.5 s; both layouts end on item 1.
				mPremiumPager.setCurrentItem(0);
				mPremiumPager.setTranslationY(-getActionBarHeight());
				mPremiumPager.setCurrentItem(1);
				mPremiumPager.animate().translationY(0).setStartDelay(1500).setInterpolator(new DecelerateInterpolator());
			} 
			else 
			{
				mPremiumPager.setCurrentItem(1);
			}
			showPremiumPager = true;
		}
		return showPremiumPager;
	}

	/**
	 * Called when a push arrives to refresh the badge counts
	 */
	public boolean onPushArrived() 
	{
		// Returns true when the bottom menu path is taken, that is when the preview is closed;
		// with the preview open only the counts are redrawn and false is returned.
		boolean mIsAnimationStarted = false;
		if (getActivity() != null && getView() != null) 
		{
			if (mSearchSlidingLayout.isPanelExpanded()) 
			{
				setBadgeCount();
			} else {
				// A menu already in place just gets new counts. A hidden menu slides in, the
				// counts update when that animation ends, and it slides away again after 2 s.
				if (findView(R.id.bottom_menu).getTranslationY() == 0) 
				{
					setBadgeCount();
					mIsAnimationStarted = true;
				} else {
					findView(R.id.bottom_menu).animate().translationY(0).setStartDelay(0)
							.setInterpolator(new DecelerateInterpolator())
							.setListener(new AnimatorListener() {

								@Override
								public void onAnimationStart(Animator arg0) {
								}

								@Override
								public void onAnimationRepeat(Animator arg0) {
								}

								@Override
								public void onAnimationEnd(Animator arg0) {
									setBadgeCount();
									// The fragment's view may be gone by the time the animation
									// ends, so the hide step is skipped then.
									if (getView() != null) {
										findView(R.id.bottom_menu).animate().translationY(getActionBarHeight())
												.setStartDelay(2000).setInterpolator(new DecelerateInterpolator()).setListener(null);
									}
								}

								@Override
								public void onAnimationCancel(Animator arg0) {
								}
							});
					mIsAnimationStarted = true;
				}
			}
		}
		return mIsAnimationStarted;
	}

	/**
	 * Redraws the badge counts of the bottom menu
	 */
	public void setBadgeCount() 
	{
		// All four counts come from stored preferences, so this only redraws what was saved
		// before.
		if (getView() != null) 
		{
			TextView mTextView = (TextView) findView(R.id.count_chat);
			int mBadgeCount = RalnoRiaPreferences.getUnReadMessagesCount(getActivity());
			setBadgeCountOnView(mTextView, mBadgeCount);
			mTextView = (TextView) findView(R.id.count_favourites);
			mBadgeCount = RalnoRiaPreferences.getOnlineFavoritesCount(getActivity());
			setBadgeCountOnView(mTextView, mBadgeCount);
			mTextView = (TextView) findView(R.id.count_friends);
			mBadgeCount = RalnoRiaPreferences.getOnlineFriendsCount(getActivity());
			setBadgeCountOnView(mTextView, mBadgeCount);
			mTextView = (TextView) findView(R.id.count_notifications);
			mBadgeCount = RalnoRiaPreferences.getOnlineVisitedYouCount(getActivity());
			setBadgeCountOnView(mTextView, mBadgeCount);
		}
	}

	/**
	 * Sets is scrolling value of Views inside
	 */
	public void setIsScrolling(boolean isScrolling) {
		this.mIsScrolling = isScrolling;
	}

	/**
	 * Used by Search Fragments to get translation of top Progress bar
	 */
	public int getInitialProgressBarTranslation() 
	{
		// Half the action bar height while the dashboard panel is expanded, else half the
		// collapsed panel height; for example a 1545 px panel gives 772.
		return (mDashBoardSlidingLayout.isPanelExpanded()) ? (getActionBarHeight() / 2) : (mDashBoardSlidingLayout.getPanelHeight() / 2);
	}

	/**
	 * Creates the Search View Pager
	 */
	private void setSearchVewPager() {
		mSearchViewPager = (ViewPager) findView(R.id.search_pager);
		PagerSlidingTabStrip mStrip = (PagerSlidingTabStrip) findView(R.id.search_tab_strip);

		mSearchPagerAdapter = new SearchPagerAdapter(getChildFragmentManager(), getActivity(), this);

		mSearchViewPager.setAdapter(mSearchPagerAdapter);
		// Keeps one page on each side of the current tab alive.
		mSearchViewPager.setOffscreenPageLimit(1);
		mStrip.setViewPager(mSearchViewPager);

		// The first page view is logged here because the listener below only reports later page
		// changes.
		GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Search : " + mSearchPagerAdapter.getPageTitle(0).toString());
		mStrip.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			    // Tab index 1 resets the stored visited-you count, and on phones the badges are
			    // redrawn to show it.
			    if (position == 1) 
				{
					RalnoRiaPreferences.clearOnlineVisitedYouCount(getActivity());
					if (!mIsTablet) {
						setBadgeCount();
					}
				}
				toggleLocalToolbar(true);
				System.gc();
				GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Search : " + mSearchPagerAdapter.getPageTitle(position).toString());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Called when the profile scroll view is scrolled
	 * 
	 * @param view
	 * @param scrollY
	 */
	@Override
	public void onStickyScroll(StickyScrollView view, int scrollY) 
	{
		if (getView() != null) 
		{
			// Both offsets are clamped by the scroll. With action bar 56 and scrollY 30, the name
			// view sits at -26; from scrollY 56 onward it stays at 0.
			int mHeaderScroll = Math.min(getActionBarHeight(), scrollY);
			// The top bar offset is capped at its bottom minus twice its height; for example
			// bottom 600 and height 56 cap it at 488.
			int mTopBarScroll = Math.min(mTopBar.getBottom() * 1 - mTopBar.getHeight() * 2, scrollY);
			mNameView.setTranslationY(mHeaderScroll - getActionBarHeight());
			if (mIsTablet) 
			{
				mLeftProfileContent.setTranslationY(Math.max(-mLeftTopPadding, -mTopBarScroll));
				// On tablets the left column rises with the scroll but no further than its top
				// padding, and the header moves at half speed, reduced by the action bar share of
				// its height.
				mHeaderView.setTranslationY((mTopBarScroll / 2) * (1 - ((float) getActionBarHeight() / mHeaderView.getHeight())));
			} else 
			{
				// On phones the header moves at 1/1.3 of the scroll, a parallax against the
				// content.
				mHeaderView.setTranslationY((float) (mTopBarScroll / 1.3));
			}

			// Once the top bar reaches the action bar, the pinned copy appears and sheet dragging
			// is disabled, so scrolling the content does not pull the sheet down.
			mTopBar1.setVisibility((mTopBar.getTop() <= getActionBarHeight() + mTopBarScroll) ? View.VISIBLE
					: View.INVISIBLE);
			mProfileSlidingLayout.setSlidingEnabled((mTopBar.getTop() <= getActionBarHeight() + mTopBarScroll) ? false
					: true);
		}
	}

	/**
	 * Opens the profile preview pager over the search screen
	 */
	public void moveToProfile() 
	{
		// The phone bottom menu and the activity's bottom bar are hidden while the preview covers
		// the screen.
		if (!mIsTablet) 
		{
			findView(R.id.bottom_menu).setVisibility(View.GONE);
		}
		if (getActivity() != null)
		{
			((MenuActivity) getActivity()).hideBottomBar();
		}
		// Views, animations and request objects must exist before setProfileViewPager, which fills
		// the splash and starts the arrow animation.
		captureViewSetListeners();
		mProfileHelper = ProfileHelper.getInstance(getActivity());		

		setProfileViewPager();
		mSearchSlidingLayout.setSlidingEnabled(true);
		mSearchSlidingLayout.expandPanel();
		mProfileSlidingLayout.setSlidingEnabled(true);
		
	}
	
	private void setProfileViewPager() {
		// A new adapter is created on every call; recycleViews drops it when the preview closes.
		mProfilePager = (ViewPager) findView(R.id.pager);
		
		mProfilePagerAdapter = new PreviewPagerAdapter(getChildFragmentManager(), getActivity(), this, false);
		
		if(!mIsTablet) 
		{
			mProfilePager.setAdapter(mProfilePagerAdapter);
		} 
		else 
		{
			// Tablets keep both adapters and pick by the current orientation resource.
			mProfilePagerAdapterTabletLandscape = new PreviewPagerAdapter(getChildFragmentManager(), getActivity(), this, true);
			
			if(getActivity().getResources().getBoolean(R.bool.isLandscape))
			{	
				mProfilePager.setAdapter(mProfilePagerAdapterTabletLandscape);
			} 
			else 
			{
				mProfilePager.setAdapter(mProfilePagerAdapter);
			}
		}
		// -1 means no card was picked; otherwise the pager opens on that card and its data is
		// shown at once.
		if (mProfileSummariesHelper.getPreviewPosition() != -1) 
		{
			mProfilePager.setCurrentItem(mProfileSummariesHelper.getPreviewPosition());
			setDataWRTPager(mProfileSummariesHelper.getPreviewPosition());
			if (!mIsTablet) 
			{
				setProfilePagerData(mProfileSummariesHelper.getPreviewPosition());
			}
		}
		mProfilePager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Phone only: the splash text swaps halfway through a swipe, while it is fully
				// faded.
				if (!mIsTablet) 
				{
					if (!isPageChangedByClick) 
					{
						// decimal is 5 only for offsets from 0.5 up to just under 0.6. Moving from
						// page 3 to 4, offsets grow, so page 4's data is filled; moving back,
						// pixels shrink, so page 3 is filled.
						int decimal = (int) (positionOffset * 10);
						if (decimal == 5) 
						{
							if (positionOffsetPixels < mLastPositionOffset) 
							{
								if (position != mLastProfilePagePosition) 
								{
									mLastProfilePagePosition = position;
									setProfilePagerData(position);
								}
							} else 
							{
								if (position + 1 != mLastProfilePagePosition) 
								{
									mLastProfilePagePosition = position + 1;
									setProfilePagerData(position + 1);
								}
							}
						}
						// Stored on each call, so the next call can compare pixels and find the
						// swipe direction.
						mLastPositionOffset = positionOffsetPixels;
					}
					// Alpha is 1 at rest and 0 halfway; an offset of 0.25 gives 0.5. This hides
					// the text swap made at the midpoint.
					float mAlpha = (float) Math.abs((positionOffset - 0.5) * 2);
					findView(R.id.name_splash).setAlpha(mAlpha);
					findView(R.id.age_distance_splash).setAlpha(mAlpha);
					findView(R.id.status_splash).setAlpha(mAlpha);
					findView(R.id.friend_splash).setAlpha(mAlpha);
					findView(R.id.favourite_splash).setAlpha(mAlpha);
					findView(R.id.no_photos_splash).setAlpha(mAlpha);
					findView(R.id.activities_splash).setAlpha(mAlpha);
					mFavouriteView.setAlpha(mAlpha);
				}
			}

			@Override
			public void onPageScrollStateChanged(int position) {
			}

			@Override
			public void onPageSelected(int position) {
				// A restricted card closes the preview and shows the search limit message instead
				// of its data.
				if (mProfileSummariesHelper.getPreviewUsers().get(position).restricted && mSearchSlidingLayout != null && mSearchSlidingLayout.isPanelExpanded()) 
				{
					mSearchSlidingLayout.collapsePanel();
					switchToLimitError(false, "searchLimit");

				} else 
				{

					if (!mIsTablet) 
					{
						setProfilePagerData(position);
						isPageChangedByClick = false;
						startArrowAnimation();
					}

					// The position is saved in the shared helper and mirrored to the search lists,
					// so all stay on the same user.
					mProfileSummariesHelper.setPreviewPosition(position);
					// Will inform to both left & right lists to scroll
					// correspondingly

					if (mOnAutoListScrollListener != null) 
					{
						mOnAutoListScrollListener.scrollToPosition(position, mProfileSummariesHelper.getPreviewType());
					}

					// Check if need to call subsequent sets of data
					int total = mProfileSummariesHelper.getPreviewUsers().size();
					// The next page is asked for when the list holds a non-zero multiple of 30, no
					// request is running and the user is within the last 30. For 60 users at
					// position 35, send(60, ...) runs; 45 users never ask, since the last page was
					// short.
					if (total >= 30)
					{
						if (total % 30 == 0) 
						{
							if (!mSearchRequest.isLoading()) 
							{
								if (position >= total - 30)
								{
									mSearchRequest.send(total, mProfileSummariesHelper.getSearchType(), mProfileSummariesHelper.getPreviewType());
								}
							}
						}
					}
					// After an adapter swap, one selection event is skipped so the shown data is
					// not refilled.
					if(setProfileData) 
					{
						setDataWRTPager(position);
					} 
					else 
					{
						setProfileData = true;
					}
				}

			}
		});
		// The arrow hint plays once when the preview opens.
		if (!mIsTablet) 
		{
			startArrowAnimation();
		}
	}
	
	private void startArrowAnimation() {
		// current is 1-based. A single card shows no arrows; the first card shows only the right
		// arrow, the last only the left, and the others both.
		int current = mProfilePager.getCurrentItem() + 1;
		int total = mProfilePagerAdapter.getCount();
		if (total > 1) {
			if (current == 1) {
				findView(R.id.left_arrow).setVisibility(View.GONE);
				findView(R.id.right_arrow).startAnimation(fadeInAnimation);
				findView(R.id.right_arrow).setVisibility(View.VISIBLE);
			} else if (current == total) {
				findView(R.id.right_arrow).setVisibility(View.GONE);
				findView(R.id.left_arrow).startAnimation(fadeInAnimation);
				findView(R.id.left_arrow).setVisibility(View.VISIBLE);
			} else {
				findView(R.id.left_arrow).startAnimation(fadeInAnimation);
				findView(R.id.left_arrow).setVisibility(View.VISIBLE);
				findView(R.id.right_arrow).startAnimation(fadeInAnimation);
				findView(R.id.right_arrow).setVisibility(View.VISIBLE);
			}
		}
	}
	

	private void setProfilePagerData(int position) {
		// Fills the phone preview splash for one card; callers pass positions from the pager, so
		// the index must be inside the preview list.
		ProfileSummaries user = mProfileSummariesHelper.getPreviewUsers().get(position);
		TextView mSplashActivities = (TextView) findView(R.id.activities_splash);
		if (user.activities != null && user.activities.size() > 0) {
			mSplashActivities.setVisibility(View.VISIBLE);
			ArrayList<String> lookingForAcivities = null;
			if (MyProfileHelper.getInstance() != null && MyProfileHelper.getInstance().getMyProfile() != null
					&& MyProfileHelper.getInstance().getMyProfile().lookingFor != null
					&& MyProfileHelper.getInstance().getMyProfile().lookingFor.activities != null
					&& MyProfileHelper.getInstance().getMyProfile().lookingFor.activities.size() > 0) {
				lookingForAcivities = MyProfileHelper.getInstance().getMyProfile().lookingFor.activities;
			}
			// Collects the user's leading activities that are also in the viewer's looking-for
			// list, stopping at the first miss. For user [A, B, C] and viewer [A, C] it shows "A";
			// for user [B, A] nothing matches and the full list is shown.
			if (lookingForAcivities != null && lookingForAcivities.size() != 0) {
				String intersectString = "";
				for (int i = 0; i < user.activities.size(); i++) {
					if (lookingForAcivities.contains(user.activities.get(i))) {
						intersectString = intersectString + user.activities.get(i) + ", ";
					} else {
						break;
					}
				}
				if (intersectString.equalsIgnoreCase("")) {
					// The list's toString is "[a, b]", and removing the brackets leaves "a, b".
					mSplashActivities.setText(user.activities.toString().replace("[", "").replace("]", ""));
				} else {
					// Drops the trailing ", " added after the last match.
					intersectString = intersectString.substring(0, intersectString.length() - 2);
					mSplashActivities.setText(intersectString);
				}
			} else {
				mSplashActivities.setText(user.activities.toString().replace("[", "").replace("]", ""));
			}
		} else {
			mSplashActivities.setVisibility(View.INVISIBLE);
		}
		TextView mSplashName = (TextView) findView(R.id.name_splash);
		mSplashName.setText(user.name);
		TextView mSplashAge = (TextView) findView(R.id.age_distance_splash);
		// The text reads as the age label, the age, then " / " and the formatted distance.
		mSplashAge.setText(getResources().getString(R.string.age) + " " + user.age + " / "
				+ getDistanceString(user.distance));
		ImageView mStatusSplash = (ImageView) findView(R.id.status_splash);
		mStatusSplash.setImageResource(getStatusColor(user.online));
		// The status icon is hidden when online is 0.
		findView(R.id.status_splash).setVisibility((user.online == 0) ? View.GONE : View.VISIBLE);
		// The friend, favourite and ribbon states come from the stored association for user.id.
		findView(R.id.favourite_splash).setVisibility(
				(AssociationHelper.getInstance().getAssociations().getByKey(user.id).isFavourite == 1) ? View.VISIBLE : View.GONE);
		findView(R.id.friend_splash).setVisibility(
				(AssociationHelper.getInstance().getAssociations().getByKey(user.id).isFriend == 1) ? View.VISIBLE : View.GONE);
		mFavouriteView.setInitialStatus((AssociationHelper.getInstance().getAssociations().getByKey(user.id).isFavourite == 1) ? true
				: false);
		// Each call sets this fragment as listener again; ribbon taps arrive in onStatusChanged.
		mFavouriteView.setOnFavoriteStatusChangeListener(this);
		// Public and unlockable counts are summed; zero hides the photo label, otherwise a plural
		// string shows the total.
		int photoCount = user.albumCounts.public1 + user.albumCounts.unlockable;
		if (photoCount == 0) {
			findView(R.id.no_photos_splash).setVisibility(View.GONE);
		} else {
			findView(R.id.no_photos_splash).setVisibility(View.VISIBLE);
			((TextView) findView(R.id.no_photos_splash)).setText(getActivity().getResources().getQuantityString(
					R.plurals.photo, photoCount, photoCount));
		}
	}

	/**
	 * Sets the data on corresponding Views Of Profile Screen
	 * 
	 * @param position
	 */
	private void setDataWRTPager(int position) {
		// Out-of-range positions are ignored and the views keep their old values.
		if (mProfileSummariesHelper.getPreviewUsers().size() > position) {
			// Called to Update the Views of Profile page

			ProfileSummaries user = mProfileSummariesHelper.getPreviewUsers().get(position);

			TextView mNameProfile = (TextView) findView(R.id.name_profile);
			mNameProfile.setText(user.name);

			TextView mUserNameProfile = (TextView) findView(R.id.username_profile);
			// The username gets a leading "@".
			mUserNameProfile.setText("@" + user.username);

			TextView mAgeProfile = (TextView) findView(R.id.age_sex_profile);
			mAgeProfile.setText(user.age + " " +user.sexuality + " " + user.gender);

			TextView mNameHeader = (TextView) findView(R.id.name_header);
			mNameHeader.setText(user.name);

			TextView mDistance = (TextView) findView(R.id.distance_profile);
			mDistance.setText(getDistanceString(user.distance));

			ImageView mHeaderPicture = (ImageView) findView(R.id.header_picture);
			// With a cover, the same large image goes into both the header and the cover view and
			// the overlays are hidden; without one, both are cleared and the overlays shown.
			if (user.cover != null) {
				findView(R.id.header_picture_overlay).setVisibility(View.GONE);
				findView(R.id.overlay_cover_pic1).setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(
						RalnoRiaPreferences.getImageBaseUrl(getActivity()) + user.cover.large.path,
						mHeaderPicture,
						mCoverDisplayOptions);
				ImageLoader.getInstance().displayImage(
						RalnoRiaPreferences.getImageBaseUrl(getActivity()) + user.cover.large.path,
						mCoverImageView,
						mCoverDisplayOptions);
			} 
			else 
			{
				mHeaderPicture.setImageDrawable(null);
				mCoverImageView.setImageDrawable(null);
				findView(R.id.header_picture_overlay).setVisibility(View.VISIBLE);
				findView(R.id.overlay_cover_pic1).setVisibility(View.VISIBLE);
			}

			ImageView mProfilePicture = (ImageView) findView(R.id.profile_pic);
			// getSmallPhotoUrl builds the URL; a missing or failed image falls back to the
			// no-photo glyph through mDisplayOptions.
			ImageLoader.getInstance().displayImage(UtilityFunctions.getSmallPhotoUrl(getActivity(), user.photo),
					mProfilePicture,
					mDisplayOptions);

			ImageView mOnlineImage = (ImageView) findView(R.id.online_image);
			mOnlineImage.setBackgroundResource(getStatusColor(user.online));
			ImageView mOnlineImageProfile = (ImageView) findView(R.id.online_image_profile);
			mOnlineImageProfile.setBackgroundResource(getStatusColor(user.online));

			ImageView mFavorite = (ImageView) findView(R.id.ab_favorite);
			// The favourite icon uses the stored association. The friend icon is reset to
			// not-friend with an empty status until notifyProfileData has the real association.
			boolean isFavourite = (AssociationHelper.getInstance().getAssociations().getByKey(user.id).isFavourite == 1) ? true
					: false;
			mFavorite.setImageResource(getFavouriteStatusImage(isFavourite));
			ImageView ab_friend = (ImageView) findView(R.id.ab_friend);
			ab_friend.setImageResource(getFriendStatusImage(""));

			ImageView mFavorite1 = (ImageView) findView(R.id.ab_favorite1);
			mFavorite1.setImageResource(getFavouriteStatusImage(isFavourite));
			ImageView ab_friend1 = (ImageView) findView(R.id.ab_friend1);
			ab_friend1.setImageResource(getFriendStatusImage(""));
			// Tablets also show or hide the top bar labels by orientation.
			if (mIsTablet) 
			{
				setUpTextOnTopBar();
			}
		}
	}

	/**
	 * Changes the BlockProfile Flag
	 */
	public void changeBlockOnProfile()
	{
		if (getView() != null && getActivity() != null) 
		{
			// Flips the flag, then sets menu item 0's title to match; the toolbar view is looked
			// up if it is not cached.
			isBlocked = !isBlocked;
			if (mProfileToolbar == null) 
			{
				mProfileToolbar = (Toolbar) findView(R.id.toolbar_profile);
			}
			mProfileToolbar.getMenu().getItem(0)
			.setTitle(isBlocked == true ? R.string.unblock_profile : R.string.block_profile);
		}

	}

	/**
	 * Moves the User to Search Screen & Collapse the Profile screen if already open
	 */
	public void moveToSearch(int pagePosition) 
	{
		// Collapse profile and dash board panel if open
		if (mProfileSlidingLayout != null && mProfileSlidingLayout.isPanelExpanded()) 
		{
			// Each collapse in this class enables sliding first, since the panels are locked while
			// open.
			mProfileSlidingLayout.setSlidingEnabled(true);
			mProfileSlidingLayout.collapsePanel();

			mSearchSlidingLayout.setSlidingEnabled(true);
			mSearchSlidingLayout.collapsePanel();
		} 
		else if (mSearchSlidingLayout != null && mSearchSlidingLayout.isPanelExpanded()) {
			mSearchSlidingLayout.setSlidingEnabled(true);
			mSearchSlidingLayout.collapsePanel();
		}
		// On phones the dashboard panel is expanded if needed; if it is already open on the same
		// tab, the toolbar is brought back instead.
		if (!mIsTablet) 
		{
			if (mDashBoardSlidingLayout != null ) {
				if (!mDashBoardSlidingLayout.isPanelExpanded())
				{
					mExpandByClick = true;
					mDashBoardSlidingLayout.expandPanel();
				} 
				else if(pagePosition == mSearchViewPager.getCurrentItem())
				{
					toggleLocalToolbar(true);
				}
			}
			
		}
		// The tab only changes when it differs, so repeated calls do not fire page selection
		// again.
		if (mSearchViewPager != null && pagePosition != mSearchViewPager.getCurrentItem()) 
		{
			mSearchViewPager.setCurrentItem(pagePosition);
		}
	}

	/**
	 * Asks the activity to show an interstitial ad; allowed only outside the
	 * profile preview and while not scrolling
	 */
	@Override
	public void showAdd()
	{
		if (getActivity() != null) 
		{
			// Ads are allowed when the preview is closed or the full sheet is open, and never
			// while the dashboard is being dragged.
			boolean shouldDisplayAd = (!mSearchSlidingLayout.isPanelExpanded() || mProfileSlidingLayout.isPanelExpanded())
					&& !mIsScrolling;
			((MenuActivity) getActivity()).displayInterstitialAds(shouldDisplayAd);
		}
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) {
		case R.id.header_pic:
			// Goes to item 0, with an empty Bundle when no picture is stored and null otherwise.
			final String pic = RalnoRiaPreferences.getPic(getActivity());
			((MenuActivity) getActivity()).selectItem(0, false, (UtilityFunctions.isEmpty(pic)) ? new Bundle() : null);
			break;
		case R.id.back:
			// On Back click, Collapse the Sliding Panel with Slide Down Animation
			mProfileSlidingLayout.setSlidingEnabled(true);
			mProfileSlidingLayout.collapsePanel();
			break;
		case R.id.back_preview:
			// On Back click, Collapse the Sliding Panel with Slide Down Animation
			mSearchSlidingLayout.setSlidingEnabled(true);
			mSearchSlidingLayout.collapsePanel();
			break;
		case R.id.options_wink:
			// The four ice breaker options work only while the dialog is showing; they send
			// "wink", "smile", "wave" (for nudge) and "poke".
			if (mIceBreakerDialog != null && mIceBreakerDialog.isShowing())
			{
				mIceBreakerDialog.dismiss();
				sendIceBreakerRequest("wink");
			}
			break;
		case R.id.options_smile:
			if (mIceBreakerDialog != null && mIceBreakerDialog.isShowing())
			{
				mIceBreakerDialog.dismiss();
				sendIceBreakerRequest("smile");
			}
			break;
		case R.id.options_nudge:
			if (mIceBreakerDialog != null && mIceBreakerDialog.isShowing())
			{
				mIceBreakerDialog.dismiss();
				sendIceBreakerRequest("wave");
			}
			break;
		case R.id.options_poke:
			if (mIceBreakerDialog != null && mIceBreakerDialog.isShowing())
			{
				mIceBreakerDialog.dismiss();
				sendIceBreakerRequest("poke");
			}
			break;
		case R.id.left_arrow_back:
			// The flag is set and the splash filled before the page changes, so onPageScrolled
			// does not fill it again mid-animation.
			if (mProfilePager.getCurrentItem() != 0) 
			{
				isPageChangedByClick = true;
				setProfilePagerData(mProfilePager.getCurrentItem() - 1);
				mProfilePager.setCurrentItem(mProfilePager.getCurrentItem() - 1);
			}
			break;
		case R.id.right_arrow_back:
			if (mProfilePager != null && mProfilePagerAdapter != null)
			{
				int currentPosition = mProfilePager.getCurrentItem();
				int TotalCount = mProfilePagerAdapter.getCount();
				// Only moves right if a next card exists, checked against the adapter count.
				if (currentPosition + 1 < TotalCount) 
				{
					isPageChangedByClick = true;
					setProfilePagerData(currentPosition + 1);
					mProfilePager.setCurrentItem(currentPosition + 1);
				}
			}
			break;
		case R.id.profile_pic:
			// If the picture is in the loaded album, the gallery opens at its index; otherwise a
			// single-photo screen opens with the picture's path.
			if (mCurrentProfile != null && mCurrentProfile.profile != null && (mProfileSummariesHelper.getPreviewUsers()
					.get(mProfilePager.getCurrentItem()).photo != null)) 
			{
				int mIndex = profilePhotoInAlbum(mProfileSummariesHelper.getPreviewUsers()
						.get(mProfilePager.getCurrentItem()).photo.id);
				if (mIndex == -1) 
				{
					Bundle mArgs = new Bundle();
					mArgs.putString("url", mProfileSummariesHelper.getPreviewUsers()
							.get(mProfilePager.getCurrentItem()).photo.image.path);
					SwitchActivity(getActivity(), SinglePhotoViewActivity.class, mArgs);
				} else 
				{
					moveToPhotoScreen(mIndex);
				}
			}
			break;
		case R.id.friends_text_background:
		case R.id.favourites_text_background:
		case R.id.friends_profile:
		case R.id.favourites_profile:
			if (mCurrentProfile != null && mCurrentProfile.profile != null) 
			{
				// The listener is removed at once against double taps; doPanelExpandWork sets it
				// again on the next opening.
				v.setOnClickListener(null);
				Bundle mArgs = new Bundle();
				// Friend views send isFriends true with the friend total; favourite views send
				// false with the favourite total.
				mArgs.putBoolean("isFriends", ((v.getId() == R.id.friends_text_background) || (v.getId() == R.id.friends_profile)) ? true : false);
				mArgs.putInt("total", (v.getId() == R.id.friends_text_background) || (v.getId() == R.id.friends_profile) ? mProfileHelper.getTotalFriendsCount() : mProfileHelper.getTotalFavoritesCount());
				mArgs.putInt("id", mUserId);
				mArgs.putString("updated", mCurrentProfile.profile.updated);
				mArgs.putString("name", mCurrentProfile.profile.name);
				fadeDahBoardProfile();
				((MenuActivity) getActivity()).selectItem(8, false, mArgs);
			}
			break;
		case R.id.winks:
		case R.id.winks1:
		case R.id.winks_selector:
		case R.id.winks_selector1:
			showIceBreakerDialog();
			break;
			
		case R.id.ab_favorite:
		case R.id.ab_favorite1:
		case R.id.addfaourite_selector:
		case R.id.addfaourite_selector1:
		{
			// Opens a confirm dialog whose answer comes back in onAssociationDialogClick; nothing
			// is shown while a request is running.
			if (mCurrentProfile != null && mCurrentProfile.association != null) 
			{
				if (mAssociationRequest != null && !mAssociationRequest.isInProgress()) 
				{
					String title = mCurrentProfile.profile.name;
					boolean isFavorite = true;
					// Whether the user is already a favourite, from the stored association; it
					// picks the wording in the dialog.
					boolean clickOnFavorite = (AssociationHelper.getInstance().getAssociations().getByKey(mUserId).isFavourite == 1) ? true : false;
							showAssociationAlertDialog(title, isFavorite,clickOnFavorite, "",this);
				}
			}
			break;
		}
		case R.id.ab_friend:
		case R.id.ab_friend1:
		case R.id.addfriend_selector:
		case R.id.addfriend_selector1:
			if (mCurrentProfile != null && mCurrentProfile.profile != null && mAssociation != null) 
			{
				// Friend actions also need the association, since its friends status is passed to
				// the dialog.
				if (!mAssociationRequest.isInProgress()) 
				{
					String title = mCurrentProfile.profile.name;
					boolean isFavorite = false;
					showAssociationAlertDialog(title, isFavorite, false, mAssociation.friends, this);
				}
			}
			break;
		case R.id.ab_chat:
		case R.id.ab_chat1:
		case R.id.message_selector:
		case R.id.message_selector1:
			if (mCurrentProfile != null && mCurrentProfile.profile != null && mConversations != null) 
			{
				// Unread messages are subtracted from the stored total before chat opens: a total
				// of 10 with 3 unread becomes 7. The conversation is marked read in the helper and
				// the badge is redrawn.
				if (mConversations.unread > 0) 
				{
					GoogleAnalyticsTrackerUtils.buildCustomMetricsHit(3, mConversations.unread);
					RalnoRiaPreferences.setUnReadMessagesCount(
							getActivity(),
							RalnoRiaPreferences.getUnReadMessagesCount(getActivity())
							- mConversations.unread);
					((MenuActivity) getActivity()).setBadgeCount();
					mProfileHelper.updateProfile(mConversations, mCurrentProfile.profile.id);
					mConversations.unread = 0;
					setUpConversationData();
				}
				// The conversation is handed to the chat helper before navigation, to item 2 on
				// tablets and 7 on phones.
				ChatMessagesHelper.getInstance(getActivity()).setChatProfile(mConversations);
				fadeDahBoardProfile();
				((MenuActivity) getActivity()).selectItem((mIsTablet) ? 2 : 7, false, null);
			}
			break;
		case R.id.chat_side_menu:
		case R.id.search_side_menu:
		case R.id.friends_side_menu:
		case R.id.favourite_side_menu:
		case R.id.notification_side_menu:
			((MenuActivity) getActivity()).onClick(v);
			break;
		default:
			break;
		}

	}

	public void setProfilePic() {
		// Phone only, and only while attached with a view.
		if (getActivity() != null && getView() != null && !mIsTablet) {
			ImageView iv = (ImageView) findView(R.id.header_pic);
			if (iv != null) {
				iv.setOnClickListener(this);
			}
			final String pic = RalnoRiaPreferences.getPic(getActivity());
			// A stored picture is loaded and the placeholder hidden; an empty one shows the
			// placeholder.
			if (iv != null && !UtilityFunctions.isEmpty(pic)) {
				ImageLoader.getInstance().displayImage(
						pic,
						iv,
						mDisplayOptions);
				findView(R.id.no_photo_dashboard).setVisibility(View.GONE);
			} else {
				findView(R.id.no_photo_dashboard).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (getView() != null) {
			// Restarting on end makes the up-arrow animation loop.
			if (animation == mAlphaTranslation) {
				findView(R.id.up_arrow_splash).startAnimation(mAlphaTranslation);
			}
			// Arrow animations are cleared first so the next one starts from a clean state.
			findView(R.id.left_arrow).clearAnimation();
			findView(R.id.right_arrow).clearAnimation();
			// At the end of a fade-in, visible arrows fade out; at the end of a fade-out, both are
			// hidden. Together this is a single flash of the arrows.
			if (animation == fadeInAnimation) {
				if (findView(R.id.left_arrow).getVisibility() == View.VISIBLE) {
					findView(R.id.left_arrow).startAnimation(fadeOutAnimation);
				}
				if (findView(R.id.right_arrow).getVisibility() == View.VISIBLE) {
					findView(R.id.right_arrow).startAnimation(fadeOutAnimation);
				}

			} else {
				findView(R.id.left_arrow).setVisibility(View.GONE);
				findView(R.id.right_arrow).setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {	

	}

	private void sendFriendRequest(String requestType) 
	{
		// The loader stays up until onFinishAssociationService or a limit callback hides it.
		if (NetworkUtil.getConnectivity(getActivity())) 
		{
			showLoader();
			mAssociationRequest.send(requestType, "friend",mUserId, false);
		} 
		else 
		{
			showToast(R.string.error_network);
		}
	}

	public void doPanelExpandWork() 
	{
		// Sets again the listeners that onClick removed to stop double taps.
		findView(R.id.favourites_text_background).setOnClickListener(this);
		findView(R.id.friends_text_background).setOnClickListener(this);
		if (mIsTablet) 
		{
			findView(R.id.friends_profile).setOnClickListener(this);
			findView(R.id.favourites_profile).setOnClickListener(this);
		}
		findView(R.id.back).setVisibility(View.VISIBLE);
		// The profile result for the request below returns to onGetNewProfile.
		mProfileHelper.setNewProfileGetListener(this);
		// Takes the selected profile, reports the visit if needed and loads the full profile
		if (mProfilePager.getCurrentItem() < mProfileSummariesHelper.getPreviewUsers().size()) 
		{
			ProfileSummaries profileData = mProfileSummariesHelper.getPreviewUsers().get(mProfilePager.getCurrentItem());
			mUserId =  profileData.id;
			mProfileHelper.getProfiles().add(profileData);
			// Cards marked notCallVisited skip the visit report, the analytics hits and the review
			// counter; the visit is also skipped while offline.
			if (!profileData.notCallVisited && NetworkUtil.getConnectivity(getActivity())) 
			{
				GoogleAnalyticsTrackerUtils.buildCustomMetricsHit(1, 1.0f);
				GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Profile");
				sendProfileVisitedRequest(profileData.id);
				MyProfileHelper.getInstance().setAppReviewCounts(0, 0, 1);
			}
			// The card's updated value goes with the id; the result is matched against mUserId
			// when it arrives.
			mProfileHelper.getProfile(mUserId, profileData.updated);
		}
	}

	private void showIceBreakerDialog() 
	{
		// Built once with this fragment as click listener for all four options; later calls just
		// show it again.
		if (mIceBreakerDialog == null) 
		{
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

	private void sendIceBreakerRequest(String type) {
		if (NetworkUtil.getConnectivity(getActivity())) {
			showLoader();
			mIceBreakerRequest.send(mUserId, type);
		} else {
			showToast(R.string.error_network);
		}
	}

	private void sendProfileVisitedRequest(int userId) {
		// The visit is sent as a one-element JSON array wrapped by createNew. Its AppRequest
		// callbacks here do nothing except handle token expiry.
		JSONObject jsonProfile = JSONBodyBuilder.buildProfileVisited(userId);
		JSONArray arrayProfile = new JSONArray();
		arrayProfile.put(jsonProfile);
		String bodyData = JSONBodyBuilder.createNew(arrayProfile, getActivity()).toString();
		UserRequestApi.getInstance().sendRequest(bodyData, "profile_visit_request", this, getActivity());
	}

	@Override
	public void onGetNewProfile(boolean isSuccess, ProfileOutput profile, Association association, Conversations conversations, boolean isBlock) {
		// Results are dropped if the fragment is detached, the sheet was closed meanwhile, or the
		// profile belongs to another user. For example, if the user opens A and then B, a late
		// answer for A fails the id check and is ignored.
		if (getActivity() == null) {
			return;
		}

		if (mProfileSlidingLayout == null || !mProfileSlidingLayout.isPanelExpanded()) {
			return;
		}
		// A failed load only hides the loader; the sheet stays empty.
		if (!isSuccess)	{
			findView(R.id.profile_loader).setVisibility(View.GONE);
			return;
		}

		if (getView() == null || profile == null || profile.profile.id != mUserId) {
			return;
		}

		this.isBlocked = isBlock;

		if (mProfileToolbar == null) 
		{
			mProfileToolbar = (Toolbar) findView(R.id.toolbar_profile);
		}
		// Menu item 0 is shown and titled unblock or block to match the state reported with the
		// profile.
		mProfileToolbar.getMenu().getItem(0).setVisible(true);
		mProfileToolbar.getMenu().getItem(0)
		.setTitle(isBlock == true ? R.string.unblock_profile : R.string.block_profile);
		mCurrentProfile = profile;
		mAssociation = association;
		mConversations = conversations;
		// The fields must be set before notifyProfileData, which reads them.
		notifyProfileData();
	}
	
	
	private void setUpFriendsAndFavourites() 
	{
		if (getView() == null || getActivity() == null)
		{
			return;
		}
		// The lists are null after recycleViews, so each section is skipped until
		// captureViewSetListeners has run again.
		if (friendsList != null)
		{
			// A zero total hides the list and heading; otherwise a plural heading shows the total,
			// and tablets also fill a separate counter view.
			if (mProfileHelper.getTotalFriendsCount() > 0) 
			{
				friendsList.setVisibility(View.VISIBLE);
				findView(R.id.friends_text_background).setVisibility(View.VISIBLE);
				if (mIsTablet) 
				{
					findView(R.id.friends_profile).setVisibility(View.VISIBLE);
					((TextView)findView(R.id.friends_profile)).setText(getActivity().getResources().getQuantityString(R.plurals.friends, mProfileHelper.getTotalFriendsCount(), mProfileHelper.getTotalFriendsCount()));
				}
				((TextView) findView(R.id.friends_text)).setText(getActivity().getResources().getQuantityString(R.plurals.friends, mProfileHelper.getTotalFriendsCount(), mProfileHelper.getTotalFriendsCount()));
			} 
			else 
			{
				findView(R.id.friends_text_background).setVisibility(View.GONE);
				friendsList.setVisibility(View.GONE);
				if (mIsTablet) 
				{
					findView(R.id.friends_profile).setVisibility(View.GONE);
				}
			}
		}
		if (favouritesList != null)
		{
			if (mProfileHelper.getTotalFavoritesCount() > 0) 
			{
				favouritesList.setVisibility(View.VISIBLE);
				findView(R.id.favourites_text_background).setVisibility(View.VISIBLE);
				((TextView) findView(R.id.favourites_text)).setText(getActivity().getResources().getQuantityString(R.plurals.favorite, mProfileHelper.getTotalFavoritesCount(), mProfileHelper.getTotalFavoritesCount()));
				if (mIsTablet) 
				{
					findView(R.id.favourites_profile).setVisibility(View.VISIBLE);
					((TextView)findView(R.id.favourites_profile)).setText(getActivity().getResources().getQuantityString(R.plurals.favorite, mProfileHelper.getTotalFavoritesCount(), mProfileHelper.getTotalFavoritesCount()));
				}
			} 
			else
			{
				findView(R.id.favourites_text_background).setVisibility(View.GONE);
				if (mIsTablet) 
				{
					findView(R.id.favourites_profile).setVisibility(View.GONE);
				}
				favouritesList.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fills in the data in Profile Screen
	 */
	private void notifyProfileData() 
	{
		if (getView() == null || getActivity() == null)
		{
			return;
		}
		// Update Param Changes on Views

		findView(R.id.general_profile).setVisibility(View.VISIBLE);
		findView(R.id.profile_loader).setVisibility(View.GONE);

		// Init Friends & Favourites List View Adapters
		mPhotoAdapter = new PhotoListAdapter(getActivity());
		mFriendsAdapter = new UsersListAdapter(getActivity(), mProfileHelper.getFriends(),true);
		mFavouritesAdapter = new UsersListAdapter(getActivity(), mProfileHelper.getFavourites(), true);

		if (photoList != null) 
		{
			photoList.setAdapter(mPhotoAdapter);
		}
		if (friendsList != null) 
		{
			friendsList.setAdapter(mFriendsAdapter);
			friendsList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) 
				{
					// Inactive or restricted users only show a toast.
					if (!mFriendsAdapter.getItem(position).active || mFriendsAdapter.getItem(position).restricted) 
					{
						showToast(R.string.profile_unavailable);
					} 
					else 
					{
						// Both lists are locked and this listener removed before navigation, so a
						// second tap cannot open the profile twice; the chosen user is pushed onto
						// the helper's stack for item 6.
						friendsList.setClickable(false);
						favouritesList.setClickable(false);
						friendsList.setOnItemClickListener(null);
						mProfileHelper.getProfiles().add(mFriendsAdapter.getItem(position));
						fadeDahBoardProfile();
						((MenuActivity) getActivity()).selectItem(6, false, null);
					}
				}
			});


		}
		if (favouritesList != null) 
		{
			favouritesList.setAdapter(mFavouritesAdapter);
			favouritesList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{				
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) 
				{
					if (!mFavouritesAdapter.getItem(position).active ||mFavouritesAdapter.getItem(position).restricted) 
					{
						showToast(R.string.profile_unavailable);
					} 
					else 
					{

						// The favourites list follows the same rules as the friends list.
						friendsList.setClickable(false);
						favouritesList.setClickable(false);
						favouritesList.setOnItemClickListener(null);
						mProfileHelper.getProfiles().add(mFavouritesAdapter.getItem(position));
						fadeDahBoardProfile();
						((MenuActivity) getActivity()).selectItem(6, false, null);
					}
				}
			});
		}
		setUpFriendsAndFavourites();
		// The icons are redrawn from the full association, which includes the real friend status.
		if (mAssociation != null)
		{
			ImageView mFavorite = (ImageView) findView(R.id.ab_favorite);
			mFavorite.setImageResource(getFavouriteStatusImage(mAssociation.favorite));
			ImageView ab_friend = (ImageView) findView(R.id.ab_friend);
			ab_friend.setImageResource(getFriendStatusImage(mAssociation.friends));
			ImageView mFavorite1 = (ImageView) findView(R.id.ab_favorite1);
			mFavorite1.setImageResource(getFavouriteStatusImage(mAssociation.favorite));
			ImageView ab_friend1 = (ImageView) findView(R.id.ab_friend1);
			ab_friend1.setImageResource(getFriendStatusImage(mAssociation.friends));
			if (mIsTablet) 
			{
				setUpTextOnTopBar();
			}
		}
		

		
		setUpConversationData();

		// The photo section shows only when the helper holds photos; the heading count is taken
		// from the adapter.
		if (mProfileHelper.getCurrentPhotos() != null && mProfileHelper.getCurrentPhotos().size() > 0)
		{
			photoList.setVisibility(View.VISIBLE);
			findView(R.id.photos_text_background).setVisibility(View.VISIBLE);
			findView(R.id.photos_text).setVisibility(View.VISIBLE);
			mPhotoAdapter.notifyDataSetChanged();
			int count = mPhotoAdapter.getCount();
			((TextView) findView(R.id.photos_text)).setText(getActivity().getResources().getQuantityString(R.plurals.photo, count, count));
			TextView mUnlockedText = (TextView) findView(R.id.unblock_text);
			// A missing unlockable album counts as 0 and hides the label.
			int numberOfPhotos = (mCurrentProfile.albums.unlockable) == null ? 0: mCurrentProfile.albums.unlockable.total;
			if (numberOfPhotos == 0) 
			{
				mUnlockedText.setVisibility(View.GONE);
			} 
			else 
			{ 
				mUnlockedText.setVisibility(View.VISIBLE);
				// A total with listed photos reads as unlocked; a total with no listed photos
				// reads as locked.
				if (mCurrentProfile.albums.unlockable.photos.size() > 0) 
				{
					mUnlockedText.setText(numberOfPhotos + " " + getActivity().getResources().getString(R.string.unlocked));
				} 
				else 
				{
					mUnlockedText.setText(numberOfPhotos + " "+ getActivity().getResources().getString(R.string.locked));
				}

			}
		} 
		else 
		{
			photoList.setVisibility(View.GONE);
			findView(R.id.photos_text).setVisibility(View.GONE);
			findView(R.id.photos_text_background).setVisibility(View.GONE);
		}
		UtilityFunctions.setTextOnViewElseGone(((TextView) findView(R.id.intro_about)),
				mCurrentProfile.profile.general.introduction);
		TextView textView = ((TextView) findView(R.id.heading_intro_about));
		// An empty introduction hides the whole About section; otherwise its heading reads "About"
		// with the name.
		if (UtilityFunctions.isEmpty(mCurrentProfile.profile.general.introduction)) 
		{
			textView.setVisibility(View.GONE);
			findView(R.id.heading_intro_about_background).setVisibility(View.GONE);
		} 
		else
		{
			textView.setVisibility(View.VISIBLE);
			findView(R.id.heading_intro_about_background).setVisibility(View.VISIBLE);
			textView.setText(getResources().getString(R.string.about) + " " + mCurrentProfile.profile.name);
		}
		UtilityFunctions.setTextOnViewElseGone(((TextView) findView(R.id.intro_looking_for)),
				mCurrentProfile.profile.lookingFor.introduction);
		findView(R.id.heading_intro_looking_for).setVisibility(
				UtilityFunctions.isEmpty(mCurrentProfile.profile.lookingFor.introduction) ? View.GONE : View.VISIBLE);
		UtilityFunctions.setTextOnView(((TextView) findView(R.id.age)), mCurrentProfile.profile.general.age,
				getActivity());
		UtilityFunctions.setTextOnView(((TextView) findView(R.id.body_shape)), mCurrentProfile.profile.appearance.body,
				getActivity());
		UtilityFunctions.setTextOnView(((TextView) findView(R.id.sex)), mCurrentProfile.profile.general.gender,
				getActivity());
		UtilityFunctions.setTextOnView(((TextView) findView(R.id.height)),
				getFormattedHeight(mCurrentProfile.profile.appearance.height), getActivity());
		UtilityFunctions.setTextOnView(((TextView) findView(R.id.sexuality)), mCurrentProfile.profile.general.sexuality,
				getActivity());
		UtilityFunctions.setTextOnView(((TextView) findView(R.id.eye_color)), mCurrentProfile.profile.appearance.eyeColor,
				getActivity());
		UtilityFunctions.setTextOnView(((TextView) findView(R.id.relationship)),
				mCurrentProfile.profile.general.relationship, getActivity());
		UtilityFunctions.setTextOnView(((TextView) findView(R.id.hair_color)), mCurrentProfile.profile.appearance.hairColor,
				getActivity());
		UtilityFunctions.setTextOnView(((TextView) findView(R.id.ethnicity)), mCurrentProfile.profile.general.ethnic,
				getActivity());
		UtilityFunctions.setTextOnView(((TextView) findView(R.id.location)),
				UtilityFunctions.getLocationName(mCurrentProfile.profile.home), getActivity());
		UtilityFunctions.setTextOnView(((TextView) findView(R.id.tattoos)), mCurrentProfile.profile.appearance.tattoos,
				getActivity());
		UtilityFunctions.setTextOnView(((TextView) findView(R.id.piercings)), mCurrentProfile.profile.appearance.piercings,
				getActivity());
		UtilityFunctions.setTextOnViewElseGone(((TextView) findView(R.id.intro_looking_for)),
				mCurrentProfile.profile.lookingFor.introduction);

		// toString of the gender list is trimmed by one character at each end, so "[Male, Female]"
		// shows as "Male, Female".
		String interestedIn = mCurrentProfile.profile.lookingFor.gender.toString();
		UtilityFunctions.setTextOnView(((TextView) findView(R.id.interested_in)),
				interestedIn.substring(1, interestedIn.length() - 1),getActivity());
		// A null lower bound shows "Any", and an upper bound is added after " - "; ["25", "35"]
		// becomes "25 - 35" and [null, null] becomes "Any".
		String ageBetween = (mCurrentProfile.profile.lookingFor.age.get(0) == null) ? "Any"
				: mCurrentProfile.profile.lookingFor.age.get(0);
				ageBetween += (mCurrentProfile.profile.lookingFor.age.get(1) == null) ? "" : " - "
						+ mCurrentProfile.profile.lookingFor.age.get(1);
						UtilityFunctions.setTextOnView(((TextView) findView(R.id.age_between)), ageBetween, getActivity());
						UtilityFunctions.setTextOnView(((TextView) findView(R.id.lives)), mCurrentProfile.profile.lifestyle.lives,
								getActivity());
						UtilityFunctions.setTextOnView(((TextView) findView(R.id.faith)), mCurrentProfile.profile.lifestyle.faith,
								getActivity());
						UtilityFunctions.setTextOnView(((TextView) findView(R.id.has_children)),
								mCurrentProfile.profile.lifestyle.hasChildren, getActivity());
						UtilityFunctions.setTextOnView(((TextView) findView(R.id.wants_children)),
								mCurrentProfile.profile.lifestyle.wantsChildren, getActivity());
						UtilityFunctions.setTextOnView(((TextView) findView(R.id.education)),
								mCurrentProfile.profile.lifestyle.education, getActivity());
						UtilityFunctions.setTextOnView(((TextView) findView(R.id.income)),
								mCurrentProfile.profile.lifestyle.income, getActivity());
						UtilityFunctions.setTextOnView(((TextView) findView(R.id.occupation)),
								mCurrentProfile.profile.lifestyle.occupation, getActivity());
						UtilityFunctions.setTextOnView(((TextView) findView(R.id.political_interests)),
								mCurrentProfile.profile.lifestyle.political, getActivity());
						UtilityFunctions.setTextOnView(((TextView) findView(R.id.diet)), mCurrentProfile.profile.lifestyle.diet,
								getActivity());
						UtilityFunctions.setTextOnView(((TextView) findView(R.id.smokes)),
								mCurrentProfile.profile.lifestyle.smokes, getActivity());
						UtilityFunctions.setTextOnView(((TextView) findView(R.id.drinks)),
								mCurrentProfile.profile.lifestyle.drinks, getActivity());
						UtilityFunctions.setTextOnView(((TextView) findView(R.id.drugs)), mCurrentProfile.profile.lifestyle.drugs,
								getActivity());

						// Each tag group shows as chips when it has entries; otherwise its heading
						// and container are hidden.
						if (mCurrentProfile.profile.general.characteristics != null && mCurrentProfile.profile.general.characteristics.size() > 0)
						{
							buildProfileRects(mCurrentProfile.profile.general.characteristics, (FlowLayout)findView(R.id.general_characterstics), findView(R.id.general_characterstics_top));
						} 
						else 
						{
							findView(R.id.general_characterstics_top).setVisibility(View.GONE);
							findView(R.id.general_characterstics).setVisibility(View.GONE);
						}
						if (mCurrentProfile.profile.lookingFor.activities != null && mCurrentProfile.profile.lookingFor.activities.size() > 0)
						{
							buildProfileRects(mCurrentProfile.profile.lookingFor.activities, (FlowLayout)findView(R.id.looking_for_activities), findView(R.id.heading_looking_for_activities));
						} 
						else
						{
							findView(R.id.heading_looking_for_activities).setVisibility(View.GONE);
							findView(R.id.looking_for_activities).setVisibility(View.GONE);
						}
						if (mCurrentProfile.profile.interests.leisure != null && mCurrentProfile.profile.interests.leisure.size() > 0) 
						{
							buildProfileRects(mCurrentProfile.profile.interests.leisure, (FlowLayout)findView(R.id.general_interests), findView(R.id.heading_general_interests));
						} 
						else 
						{
							findView(R.id.heading_general_interests).setVisibility(View.GONE);
							findView(R.id.general_interests).setVisibility(View.GONE);
						}
						if (mCurrentProfile.profile.interests.sports != null && mCurrentProfile.profile.interests.sports.size() > 0) 
						{
							buildProfileRects(mCurrentProfile.profile.interests.sports, (FlowLayout)(findView(R.id.sports_interests)), findView(R.id.heading_sports_interests));
						} 
						else 
						{
							findView(R.id.heading_sports_interests).setVisibility(View.GONE);
							findView(R.id.sports_interests).setVisibility(View.GONE);
						}
						if (mCurrentProfile.profile.interests.music != null && mCurrentProfile.profile.interests.music.size() > 0) 
						{
							buildProfileRects(mCurrentProfile.profile.interests.music, (FlowLayout)findView(R.id.music_interests), findView(R.id.heading_music_interests));
						} 
						else 
						{
							findView(R.id.heading_music_interests).setVisibility(View.GONE);
							findView(R.id.music_interests).setVisibility(View.GONE);
						}	

	}

	/**
	 * Fades out the profile content and releases its list adapters
	 */
	private void fadeDahBoardProfile() 
	{
		// The profile fades out over 500 ms. At the end it is hidden, its alpha set back to 1 for
		// the next display, the loader shown and all list adapters dropped.
		findView(R.id.general_profile).animate().alpha(0).setDuration(500).setListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				findView(R.id.general_profile).setVisibility(View.GONE);
				findView(R.id.general_profile).setAlpha(1);
				findView(R.id.profile_loader).setVisibility(View.VISIBLE);
				mFriendsAdapter = null;
				mFavouritesAdapter = null;
				mPhotoAdapter = null;
				if (photoList != null) 
				{
					photoList.setAdapter(null);
				}
				if (friendsList != null) 
				{
					friendsList.setAdapter(null);
				}
				
				if (favouritesList != null) 
				{
					favouritesList.setAdapter(null);
				}
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
	}

	@SuppressLint("NewApi")
	private void buildProfileRects(ArrayList<String> list, FlowLayout containerLayout, View headerSplit) {
		// The container is emptied first, since the same profile sheet is filled again for each
		// profile.
		headerSplit.setVisibility(View.VISIBLE);
		containerLayout.setVisibility(View.VISIBLE);
		containerLayout.removeAllViews();

		int padding1 = (int) getResources().getDimension(R.dimen.padding_xsmall);
		int paddingMicro = (int) getResources().getDimension(R.dimen.padding_micro);
		int padding2;
		// Tablets use the smaller micro spacing between chips.
		if (mIsTablet) 
		{
			padding2 = paddingMicro;
		} else 
		{
			padding2 = (int) getResources().getDimension(R.dimen.padding_mini);
		}

		int backgroundResId = R.drawable.bg_profile_rect_normal;
		float textSize = getResources().getDimensionPixelSize(R.dimen.text_size_small);
		// One LayoutParams object with equal margins is shared by all chips.
		FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(padding2, padding2, padding2, padding2);
		for (int i = 0; i < list.size(); i++) {
			TextView tv = new TextView(getActivity());
			tv.setText(list.get(i));
			tv.setSingleLine(true);
			tv.setLayoutParams(layoutParams);
			tv.setTextColor(getResources().getColor(R.color.text_color_theme));
			tv.setBackgroundResource(backgroundResId);
			// The size is already in pixels, so it is set with the pixel unit.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tv.setPadding(padding1, paddingMicro, padding1, paddingMicro);
			containerLayout.addView(tv);
		}
	}

	/**
	 * Finds and assigns views with listeners
	 */
	private void captureViewSetListeners() {
		// Init Image Loading Options
		mCoverDisplayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bg_search_card)
				.showImageForEmptyUri(R.drawable.bg_search_card).showImageOnFail(R.drawable.bg_search_card)
				.cacheInMemory(true).cacheOnDisc(true).build();

		// Profile Views
		if (!mIsTablet)
		{
			// Phone only: the ribbon and its drag handle.
			mFavouriteView = (FavouriteView) findView(R.id.favourite_ribbon); 
			mFavouriteView.setDragView((ImageView) findView(R.id.favorite_drag_view));

		}
		// Request objects are created again on each opening because recycleViews nulls them.
		mAssociationRequest = new AssociationRequest(getActivity());
		mAssociationRequest.setConnectionListener(this);
		mIceBreakerRequest = new IceBreakerRequest(getActivity(), this);
		mProfileReportBlockRequest = new ProfileReportBlockRequest(getActivity(), this);
		mNameView = findView(R.id.frame_name_profile);
		photoList = (HListView) findView(R.id.photos_list);
		friendsList = (HListView) findView(R.id.friends_list);
		favouritesList = (HListView) findView(R.id.favourites_list);
		mTopBar = (LinearLayout) findView(R.id.profile_top_bar);
		mTopBar1 = (LinearLayout) findView(R.id.profile_top_bar_1);
		mHeaderView = (RelativeLayout) findView(R.id.profile_header);
		mCoverImageView = (ImageView) findView(R.id.cover_pic1);
		mScrollView = (StickyScrollView) findView(R.id.scroll_view);
		// Content sticks below two action bar heights, room for the toolbar and the pinned top
		// bar.
		mScrollView.setTopStickyOffset(getActionBarHeight() * 2);
		mProfileToolbar = (Toolbar) findView(R.id.toolbar_profile);
		// The menu is cleared before inflating, so repeated openings do not duplicate its items.
		mProfileToolbar.getMenu().clear();
		mProfileToolbar.inflateMenu(R.menu.profile);
		mProfileToolbar.setOnMenuItemClickListener(this);
		friendsList.setDividerWidth((int) getActivity().getResources().getDimension(R.dimen.padding_xsmall));
		favouritesList.setDividerWidth((int) getActivity().getResources().getDimension(R.dimen.padding_xsmall));
		friendsList.setClickable(true);
		favouritesList.setClickable(true);

		// Phones and tablets use different ids for the action buttons, and each layout has a
		// second, pinned set ending in 1.
		if (!mIsTablet) 
		{
			findView(R.id.left_arrow_back).setOnClickListener(this);
			findView(R.id.right_arrow_back).setOnClickListener(this);			
			getView().findViewById(R.id.winks).setOnClickListener(this);			
			getView().findViewById(R.id.ab_friend).setOnClickListener(this);
			
			
			getView().findViewById(R.id.ab_favorite).setOnClickListener(this);
			getView().findViewById(R.id.ab_chat).setOnClickListener(this);
			findView(R.id.winks1).setOnClickListener(this);			
			findView(R.id.ab_friend1).setOnClickListener(this);
			
			
			findView(R.id.ab_favorite1).setOnClickListener(this);
			findView(R.id.ab_chat1).setOnClickListener(this);
		
		} else {
			mLeftProfileContent = findView(R.id.left_profile_content);
			findView(R.id.winks_selector).setOnClickListener(this);
			findView(R.id.addfriend_selector).setOnClickListener(this);
			findView(R.id.addfaourite_selector).setOnClickListener(this);
			findView(R.id.friends_profile).setOnClickListener(this);
			findView(R.id.favourites_profile).setOnClickListener(this);
			findView(R.id.message_selector).setOnClickListener(this);
			findView(R.id.winks_selector1).setOnClickListener(this);
			findView(R.id.addfriend_selector1).setOnClickListener(this);
			findView(R.id.addfaourite_selector1).setOnClickListener(this);
			findView(R.id.message_selector1).setOnClickListener(this);
			// Left column padding is the cover height plus half the action bar minus half the
			// profile picture. For cover 400, bar 64 and picture 120 it is 400+32-60 = 372.
			mLeftTopPadding =(int)(((CoverImageView) findView(R.id.header_picture)).getCoverHeight() + getActionBarHeight()/2  
					- getActivity().getResources().getDimension(R.dimen.profile_pic_dimen)/ 2);
			mLeftProfileContent.setPadding(0, mLeftTopPadding, 0, 0);
		}
		findView(R.id.back).setOnClickListener(this);
		findView(R.id.back_preview).setOnClickListener(this);
		
		findView(R.id.profile_pic).setOnClickListener(this);
		findView(R.id.friends_text_background).setOnClickListener(this);
		findView(R.id.favourites_text_background).setOnClickListener(this);
		mScrollView.setStickySrollListener(this);
		photoList.setOnItemClickListener(this);
		
		// The name bar starts one action bar height up and is brought down by onStickyScroll.
		mNameView.setTranslationY(-getActionBarHeight());
		// Both fades last 500 ms and are linear, with fill disabled, so the arrows fall back to
		// their own visibility afterwards.
		fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
		mAlphaTranslation = AnimationUtils.loadAnimation(getActivity(), R.anim.alphatranslate);
		fadeInAnimation.setAnimationListener(this);
		fadeOutAnimation.setAnimationListener(this);
		mAlphaTranslation.setAnimationListener(this);
		fadeOutAnimation.setInterpolator(new LinearInterpolator());
		fadeInAnimation.setInterpolator(new LinearInterpolator());
		fadeInAnimation.setDuration(500);
		fadeOutAnimation.setDuration(500);
		fadeOutAnimation.setFillEnabled(false);
		fadeInAnimation.setFillEnabled(false);
	}

	public void changePager() {
		// Swaps in the adapter for the current orientation, keeps the page, and skips one data
		// refill in onPageSelected.
		int current = mProfilePager.getCurrentItem();
		boolean  mIsLandscape = getActivity().getResources().getBoolean(R.bool.isLandscape);
		mProfilePager.setAdapter(mIsLandscape ? mProfilePagerAdapterTabletLandscape: mProfilePagerAdapter);
		setProfileData = false;
		mProfilePager.setCurrentItem(current);
	}

	/**
	 * Called on orientation change; on tablets with the preview open, re-applies
	 * the pager adapter matching the new orientation
	 */
	public void onMainConfigurationChanged() 
	{
		if (mOnAutoListScrollListener != null) 
		{
			// The search lists are told to refresh with an empty type.
			mOnAutoListScrollListener.notifySearchListDataChanged("", true, false, false);
		}
		if (mIsTablet && mSearchSlidingLayout.isPanelExpanded()) 
		{
			int current = mProfilePager.getCurrentItem();
			boolean  mIsLandscape = getActivity().getResources().getBoolean(R.bool.isLandscape);
			mProfilePager.setAdapter((mIsLandscape) ? mProfilePagerAdapterTabletLandscape : mProfilePagerAdapter);
			// A refill is skipped only while the full sheet is open, so the sheet's data is kept.
			setProfileData = (!mProfileSlidingLayout.isPanelExpanded());
			mProfilePager.setCurrentItem(current);
			setUpTextOnTopBar();
			// The left padding is worked out again after 300 ms rather than at once, using the
			// cover height read at that point.
			new Handler().postDelayed(new Runnable() 
			{				
				@Override
				public void run() 
				{
					mLeftTopPadding =(int)(((CoverImageView) findView(R.id.header_picture)).getCoverHeight() + getActionBarHeight()/2  
							- getActivity().getResources().getDimension(R.dimen.profile_pic_dimen)/ 2);
					mLeftProfileContent.setPadding(0, mLeftTopPadding, 0, 0);
				}
			}, 300);
		}
	}
	
	@Override
	public boolean onBackPressed() {
		// Back closes the innermost open panel first; only when both are closed does the base
		// class handle it.
		boolean shouldProgress = true;
		// If Sliding Panel is open then collapse panel instead of backstack
		// goto previous screen
		if (mProfileSlidingLayout.isPanelExpanded()) 
		{
			mProfileSlidingLayout.setSlidingEnabled(true);
			mProfileSlidingLayout.collapsePanel();
		} else if (mSearchSlidingLayout.isPanelExpanded()) 
		{
			mSearchSlidingLayout.setSlidingEnabled(true);
			mSearchSlidingLayout.collapsePanel();
		} 
		else {
			shouldProgress = super.onBackPressed();
		}
		return shouldProgress;
	}

	/**
	 * Finds the photo with the given id among the current profile photos
	 * 
	 * @param id photo id
	 * @return index of the photo, or -1 if it is not there
	 */
	private int profilePhotoInAlbum(int id) {
		// Linear scan of the loaded photos that stops at the first match.
		int mIndex = -1;
		for (int i = 0; i < mProfileHelper.getCurrentPhotos().size(); i++) {
			if (id == mProfileHelper.getCurrentPhotos().get(i).id) {
				mIndex = i;
				break;
			}
		}
		return mIndex;
	}

	/**
	 * Called to View Photos on Photo Screen
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The list position is used directly as the gallery index.
		moveToPhotoScreen(position);
	}

	/**
	 * Called to move to Photo View Screen
	 * 
	 * @param position
	 *            current Position
	 */
	private void moveToPhotoScreen(int position) {
		// Needs mCurrentProfile, whose id tells the photo screen which profile to load.
		Bundle mArgs = new Bundle();
		mArgs.putInt("pos", position);
		mArgs.putInt("id", mCurrentProfile.profile.id);
		SwitchActivity(getActivity(), PhotoViewActivity.class, mArgs);
	}

	/**
	 * Called when any of the Adapters Holders have been changed
	 */
	@Override
	public void notifyListDataChanged(String type, boolean error, boolean errorServer) 
	{
		if (getView() != null) {
			ProfileSummariesHelper mPreviewHelper = mProfileSummariesHelper;

			// Pagers refresh only for the list type being previewed; the scroll listener below is
			// told in every case, even without a view.
			if (type.equalsIgnoreCase(mPreviewHelper.getPreviewType()))
			{
				if (mProfilePagerAdapter != null) 
				{
					mProfilePagerAdapter.notifyDataSetChanged();
				}
				if (mIsTablet) 
				{
					if (mProfilePagerAdapterTabletLandscape != null) 
					{
						mProfilePagerAdapterTabletLandscape.notifyDataSetChanged();	
					}
				}
			}

		}
		if (mOnAutoListScrollListener != null) 
		{
			mOnAutoListScrollListener.notifySearchListDataChanged(type, false, error, errorServer);
		}
	}

	/**
	 * Refreshes the preview pagers when the given list type is the one being previewed
	 */
	public void notifySearchViewPager(String type) {
		// Needs the view, the search pager and the preview adapter; it only refreshes pagers and
		// does not tell the listener.
		if (getView() != null && mSearchViewPager != null && mProfilePagerAdapter != null) {
			ProfileSummariesHelper mPreviewHelper = mProfileSummariesHelper;

			if (type.equalsIgnoreCase(mPreviewHelper.getPreviewType())) {

				mProfilePagerAdapter.notifyDataSetChanged();
				if (mIsTablet) {
					if (mProfilePagerAdapterTabletLandscape != null) {
						mProfilePagerAdapterTabletLandscape.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * Shows the action labels of the profile top bars in landscape only
	 */
	private void setUpTextOnTopBar() 
	{
		boolean isLandscape = getActivity().getResources().getBoolean(R.bool.isLandscape);
		if (isLandscape) 
		{
			// Landscape shows the labels on both top bar copies; portrait hides all eight.
			findView(R.id.text_addfriend).setVisibility(View.VISIBLE);
			findView(R.id.text_addfaourite).setVisibility(View.VISIBLE);
			findView(R.id.text_winks).setVisibility(View.VISIBLE);
			findView(R.id.text_message).setVisibility(View.VISIBLE);
			findView(R.id.text_addfriend1).setVisibility(View.VISIBLE);
			findView(R.id.text_addfaourite1).setVisibility(View.VISIBLE);
			findView(R.id.text_winks1).setVisibility(View.VISIBLE);
			findView(R.id.text_message1).setVisibility(View.VISIBLE);
		} else 
		{
			findView(R.id.text_addfriend).setVisibility(View.GONE);
			findView(R.id.text_addfaourite).setVisibility(View.GONE);
			findView(R.id.text_winks).setVisibility(View.GONE);
			findView(R.id.text_message).setVisibility(View.GONE);
			findView(R.id.text_addfriend1).setVisibility(View.GONE);
			findView(R.id.text_addfaourite1).setVisibility(View.GONE);
			findView(R.id.text_winks1).setVisibility(View.GONE);
			findView(R.id.text_message1).setVisibility(View.GONE);
		}

	}

	@Override
	public void onFinishAssociationService(boolean onPreview, int id, boolean isSuccess,
			JsonModels.Association association, Conversations conversation, Message message) 
	{
		// The loader is hidden on success and on failure.
		hideLoader();
		if (isSuccess) 
		{
			mConversations = conversation;
			setUpConversationData();
			mProfileHelper.updateProfile(conversation, id);
			// The result is stored with friends "yes" as 1, anything else as 0, and favourite as 1
			// or 0.
			AssociationHelper.getInstance().insertAssociation(
					id,
					association.friends.equalsIgnoreCase("yes") ? 1: 0,
							association.favorite ? 1 :0);
			if (!mIsTablet) 
			{
				// The phone ribbon and favourite badge are synced to the new state.
				mFavouriteView.setInitialStatus((AssociationHelper.getInstance().getAssociations().getByKey(id).isFavourite == 1) ? true
						: false);
				findView(R.id.favourite_splash).setVisibility((association.favorite) ? View.VISIBLE : View.GONE);
			}
			
			mAssociation = association;
			ImageView ab_friend = (ImageView) findView(R.id.ab_friend);
			ab_friend.setImageResource(getFriendStatusImage(mAssociation.friends));
			ImageView mFavorite = (ImageView) findView(R.id.ab_favorite);
			mFavorite.setImageResource(getFavouriteStatusImage(mAssociation.favorite));
			ImageView ab_friend1 = (ImageView) findView(R.id.ab_friend1);
			ab_friend1.setImageResource(getFriendStatusImage(mAssociation.friends));
			ImageView mFavorite1 = (ImageView) findView(R.id.ab_favorite1);
			mFavorite1.setImageResource(getFavouriteStatusImage(mAssociation.favorite));
			// The profile helper gets the new association too, so later screens see it.
			mProfileHelper.updateProfile(mAssociation, id);	
			if (mIsTablet) 
			{
				// Tablets set the adapter again to redraw the cards with the new state, without
				// refilling the open sheet.
				int current = mProfilePager.getCurrentItem();
				boolean  mIsLandscape = getActivity().getResources().getBoolean(R.bool.isLandscape);
				mProfilePager.setAdapter((mIsLandscape) ? mProfilePagerAdapterTabletLandscape : mProfilePagerAdapter);
				setProfileData = (!mProfileSlidingLayout.isPanelExpanded());
				mProfilePager.setCurrentItem(current);
			}
			if(mOnAutoListScrollListener != null) 
			{
				mOnAutoListScrollListener.notifySearchListDataChanged(mProfileSummariesHelper.getPreviewType(), false, false, false);
			}
		} 
		else 
		{
			// On failure the ribbon is reset to the stored state, undoing the toggle the user
			// made.
			if (!mIsTablet) 
			{
				mFavouriteView.setInitialStatus((AssociationHelper.getInstance().getAssociations().getByKey(id).isFavourite == 1) ? true
						: false);
			}
		}
	}
	
	private int getFavouriteStatusImage(boolean isFavorite)
	{
		return isFavorite ? R.drawable.ic_ab_favorite :R.drawable.ic_ab_not_favorite;
	}
	private int getFriendStatusImage(String status) {
		// Case-insensitive matches for "yes", "requestSent" and "requestReceived"; any other
		// value, "" included, gives the not-friend icon.
		return status.equalsIgnoreCase("yes") ? R.drawable.ic_ab_friend
				: status.equalsIgnoreCase("requestSent") ? R.drawable.ic_ab_friend_sent
						: status.equalsIgnoreCase("requestReceived") ? R.drawable.ic_ab_friend_pending
								: R.drawable.ic_ab_not_friend;
	}

	/**
	 * The AppRequest callbacks below receive the visit report; start, finish and failure need no
	 * action here.
	 */
	@Override
	public <T> void onRequestCompleted(BaseTask<T> listener) {
	}

	@Override
	public <T> void onRequestFailed(BaseTask<T> listener) {
	}

	@Override
	public <T> void onRequestStarted(BaseTask<T> listener) {
	}

	@Override
	public <T> void onTokenExpired() { 
		// An expired token hands control to the activity's finishAndSwitch.
		if (getActivity() != null) {
			((MenuActivity) getActivity()).finishAndSwitch();
		}
	}

	public void expandPanel(int position) 
	{
		// A tap that closes the drawer is used up by that.
		if (((MenuActivity) getActivity()).closeDrawer()) 
		{
			return; 
		}
		if (getView() != null) {
			// Nothing happens unless the preview is open.
			if (!mSearchSlidingLayout.isPanelExpanded())
			{
				return;
			}
			// In portrait the tapped card always opens the sheet.
			if (!getActivity().getResources().getBoolean(R.bool.isLandscape)) 
			{
				mProfileSlidingLayout.setSlidingEnabled(true);
				mProfileSlidingLayout.expandPanel();
				return;
			} 
			else
			{
				// In landscape, position is compared with the current item: position - 1 equal to
				// it opens the sheet, equal moves back one, and position - 2 equal moves forward
				// one. With current item 4, taps 5, 4 and 6 expand, go to 3 and go to 5.
				if (mProfilePager.getCurrentItem() == position - 1) 
				{
					mProfileSlidingLayout.setSlidingEnabled(true);
					mProfileSlidingLayout.expandPanel();
				} 
				else if (position == mProfilePager.getCurrentItem()) 
				{
					mProfilePager.setCurrentItem(mProfilePager.getCurrentItem() - 1);
				} 
				else if (position - 2 == mProfilePager.getCurrentItem()) 
				{
					mProfilePager.setCurrentItem(mProfilePager.getCurrentItem() + 1);
				}
			}
		}
	}

	public void setOnAutoListScrollListener(OnAutoListScrollListener mOnAutoListScrollListener) {
		this.mOnAutoListScrollListener = mOnAutoListScrollListener;
	}

	public void onGridScroll(int position, AbsListView view) 
	{
		// On tablets grid scrolls are ignored while the preview is open.
		if (mIsTablet && mSearchSlidingLayout.isPanelExpanded()) {
			return;
		}
		if (!mIsTablet && mDashBoardSlidingLayout.isPanelExpanded())
		{
			// On phones the dashboard panel can be dragged only when the grid is empty or its
			// first row sits below the top.
			mDashBoardSlidingLayout.setSlidingEnabled((view.getChildAt(0) != null) ? (view.getChildAt(0).getTop() > 0)
					: true);
		}

		// A larger position means scrolling down, which hides toolbar and menu; a smaller one, or
		// an empty grid, shows them. From 10 to 12, they hide.
		if (position > mLastVisibleGridPos && !mIsToolbarHidden && !mIsAnimating) 
		{
			toggleLocalToolbar(false);
			toggleMenu(false);
			mIsToolbarHidden = true;
		} 
		else if (((view.getChildAt(0) == null) && (!mIsToolbarHidden))
				|| (position < mLastVisibleGridPos && mIsToolbarHidden && !mIsAnimating)) 
		{
			toggleLocalToolbar(true);
			mIsToolbarHidden = false;
			toggleMenu(true);
		}
		// Saved after each check so the next scroll can be compared.
		mLastVisibleGridPos = position;

	}

	private void toggleMenu(boolean show) 
	{
		if (!mIsTablet) 
		{
			// Phone only: the bottom menu slides down by one action bar height to hide and back to
			// 0 to show.
			findView(R.id.bottom_menu).animate().translationY(show ? 0 : getActionBarHeight()).setStartDelay(0)
			.setInterpolator(new DecelerateInterpolator());
		}
	}

	private void toggleLocalToolbar(final boolean show) 
	{
		// Tablets slide the tab strip container. mIsAnimating is cleared on end or cancel so
		// onGridScroll can toggle again.
		if (mIsTablet) 
		{
			mIsAnimating = true;
			findView(R.id.strip_container_tab).animate().translationY(show ? 0 : -getActionBarHeight()).setStartDelay(0).setDuration(100)
			.setListener(new AnimatorListener() {

				@Override
				public void onAnimationStart(Animator arg0) {
				}

				@Override
				public void onAnimationRepeat(Animator arg0) {
				}

				@Override
				public void onAnimationEnd(Animator arg0) {
					mIsAnimating = false;
				}

				@Override
				public void onAnimationCancel(Animator arg0) {
					mIsAnimating = false;
				}
			}).setInterpolator(new DecelerateInterpolator());
		} 
		else 
		{
			// Phones move the toolbar and drag view only while the dashboard is expanded; showing
			// moves the drag view down one action bar height.
			if (mDashBoardSlidingLayout.isPanelExpanded()) 
			{
				mDashBoardToolbar.animate().translationY(show ? 0 : -getActionBarHeight()).setDuration(200).setInterpolator(new DecelerateInterpolator());
				mIsAnimating = true;
				mDragView.animate().translationY(show ? getActionBarHeight() : 0).setStartDelay(0).setDuration(200)
				.setListener(new AnimatorListener() {

					@Override
					public void onAnimationStart(Animator arg0) {
					}

					@Override
					public void onAnimationRepeat(Animator arg0) {
					}

					@Override
					public void onAnimationEnd(Animator arg0) {
						mIsAnimating = false;
					}

					@Override
					public void onAnimationCancel(Animator arg0) {
						mIsAnimating = false;
					}
				}).setInterpolator(new DecelerateInterpolator());
			}
		}
	}

	@Override
	public void onSentIceBreaker(boolean success, Conversations conversations, String action) {
		// The loader is hidden before any check.
		hideLoader();
		if (getActivity() == null) {
			return;
		}
		if (success) 
		{
			// If the sheet closed before the reply, nothing is shown.
			if (isPanelCollapsed) {
				return;
			}
			mConversations = conversations;
			setUpConversationData();
			if (mCurrentProfile != null && mCurrentProfile.profile != null) 
			{
				String toastText = getResources().getString(R.string.toast_ice_breaker_sent);
				// The past tense adds "d" after an "e" and "ed" otherwise, e.g. "wink" becomes
				// "winked" and "wave" becomes "waved".
				toastText = String.format(toastText, action + (action.endsWith("e") ? "d" : "ed")) + " " + mCurrentProfile.profile.name;
				showToast(toastText);
			}
			// The helper's stored conversation for the user is updated too.
			mProfileHelper.updateProfile(conversations, mUserId);
		}
	}

	private void setUpConversationData() 
	{
		// No badge for a missing conversation or zero total. Unread messages use the unread
		// background, else the brand colour.
		if ( mConversations != null && mConversations.total != 0) 
		{
			TextView mBadgeChat = (TextView)findView(R.id.badge_chat);
			TextView mBadgeChat1 = (TextView)findView(R.id.badge_chat1);
			mBadgeChat.setVisibility(View.VISIBLE);
			mBadgeChat1.setVisibility(View.VISIBLE);
			if (mConversations.unread == 0) 
			{
				mBadgeChat.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_badge_brand_color));
				mBadgeChat1.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_badge_brand_color));
			}
			else 
			{
				mBadgeChat.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_badge_unread_profile));
				mBadgeChat1.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_badge_unread_profile));
			}

			// Counts above 99 are shown as "99": a total of 150 shows 99.
			String mTotal = (mConversations.total > 99) ? "99" : mConversations.total + "";
			mBadgeChat.setText(mTotal);
			mBadgeChat1.setText(mTotal);
		}
	}

	private void unBlockProfile() {
		if(NetworkUtil.getConnectivity(getActivity())) 
		{
			// Unblocking uses the same block call with a null reason; onReportBlock flips the
			// state on success.
			mProfileReportBlockRequest.sendBlock(mCurrentProfile.profile.id, null);
			showProgressDialog(R.string.please_wait);
		} 
		else 
		{
			showToast(R.string.error_network);
		}
	}

	@Override
	public AddShowListener getAddShowListener() {
		return this;
	}
	@Override
	public boolean onMenuItemClick(MenuItem item) 
	{
		switch(item.getItemId())
		{
		case R.id.privacy_policy:
			((MenuActivity) getActivity()).switchToTermsPrivacy(true);
			break;
		case R.id.action_block:
			if(isBlocked) 
			{
				unBlockProfile();
			} 
			else 
			{
				showBlockProfileDialog();
			}
			break;
		case R.id.action_report:
			if(mCurrentProfile != null && mCurrentProfile.profile != null && mConversations != null)
			{
				showReportDialog(mCurrentProfile.profile.name, mCurrentProfile.profile.id, isBlocked);
			}
			break;
		case R.id.terms:
			((MenuActivity) getActivity()).switchToTermsPrivacy(false);
			break;
		case R.id.action_logout:
			((MenuActivity) getActivity()).showLogoutDialog();
			break;
		}
		// Returns false for every item.
		return false;
	}

	public void showBlockProfileDialog()
	{
		// Dialog with a free-text reason inside a padded container.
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

	    mBlockDialog.setPositiveButton(getString(R.string.block), new DialogInterface.OnClickListener() 
	    {
	    	@Override
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				if (NetworkUtil.getConnectivity(getActivity()))
				{
					// The reason is read before the dialog is cancelled; offline, the dialog stays
					// open and a toast is shown.
					String reason = UtilityFunctions.getTextForView(input);
					dialog.cancel();
					mProfileReportBlockRequest.sendBlock(mCurrentProfile.profile.id, reason);
					showProgressDialog(R.string.please_wait);
				} else 
				{
					showToast(R.string.error_network);
				}
				
			}
		});
	    
	    mBlockDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
	        @Override
			public void onClick(DialogInterface dialog, int whichButton) {
	                // Canceled.
	        	dialog.cancel();
	        }
	    });
		AlertDialog alertDialog = mBlockDialog.create();
		alertDialog.show();
	}

	@Override
	public void onReportBlock(boolean isBlockRequest, boolean isSuccess) {
		hideProgressDialog();
		if(isSuccess) 
		{
			if(isBlockRequest) 
			{
				// A block or unblock success flips the local flag, then passes the new state to
				// the profile helper.
				changeBlockOnProfile();
				mProfileHelper.updateBlock(mCurrentProfile.profile.id, isBlocked);
			}
			// The toast text depends on the request kind and, for blocks, on the flipped state.
			showToast(isBlockRequest ? (isBlocked ? "successfully blocked" : "successfully unblocked") : "successfully reported");
		}
		else 
		{
			showToast("failed");
		}
	}

	@Override
	public void onGetFriendsFavourites(boolean isEmpty) {
		
	}

	@Override
	public void onAssociationDialogClick(boolean isFavourite) {
		if (isFavourite)
		{
			// The favourite is toggled against the stored state: remove if already a favourite,
			// add if not.
			int id = mProfileSummariesHelper.getPreviewUsers().get(mProfilePager.getCurrentItem()).id;
			boolean clickOnFavorite = (AssociationHelper.getInstance().getAssociations().getByKey(id).isFavourite == 1) ? true
					: false;
			
			if (clickOnFavorite) 
			{
				mAssociationRequest.send("profile:association_remove", "favorite", id, true);
			} 
			else 
			{
				mAssociationRequest.send("profile:association_add", "favorite", id, true);
			}
			showLoader();
		} 
		else{
		// Status "no", "requestReceived" or "requestSent" sends an add; any other status, such as
		// "yes", sends a remove.
		if (mAssociation.friends.equalsIgnoreCase("no")
				|| mAssociation.friends.equalsIgnoreCase("requestReceived")
				|| mAssociation.friends.equalsIgnoreCase("requestSent")) 
		{
			sendFriendRequest("profile:association_add");
		} 
		else 
		{
			sendFriendRequest("profile:association_remove");
		}
		}
		
	}

	@Override
	public void onStatusChanged(boolean isFavourite) 
	{
		int id = mProfileSummariesHelper.getPreviewUsers().get(mProfilePager.getCurrentItem()).id;
		boolean clickOnFavorite = (AssociationHelper.getInstance().getAssociations().getByKey(id).isFavourite == 1) ? true
				: false;
		// A request is sent only when the ribbon's new state differs from the stored one.
		if (clickOnFavorite != isFavourite)
		{
			if (clickOnFavorite) 
			{
				mAssociationRequest.send("profile:association_remove", "favorite", id, true);
			} 
			else
			{
				mAssociationRequest.send("profile:association_add", "favorite", id, true);
			}
			showLoader();
		}
	}
	@Override
	public void onLimitReached(String type) {
		// Limit callbacks hide the loader and show the limit screen for the type.
		hideLoader();
		switchToLimitError(true, type);
	}

	@Override
	public void onAssociationLimitReached(String type, int id) {
		hideLoader();
		if (!mIsTablet) {

			// On phones the ribbon goes back to the stored state, since the change was refused.
			mFavouriteView.setInitialStatus((AssociationHelper.getInstance().getAssociations().getByKey(id).isFavourite == 1) ? true
					: false);
		}
		switchToLimitError(true, type);
	}
	@Override
	public void onProfileLimitReached(String type) {
		// A profile limit also ends the sheet's loading state.
		findView(R.id.profile_loader).setVisibility(View.GONE);
		switchToLimitError(true, type);
	}

	public void onAdvertClick(boolean isUpgradeType) {
		// The upgrade advert opens the upgrade flow with a search banner source; the other goes to
		// item 0.
		if (isUpgradeType)
		{
			((MenuActivity) getActivity()).onUpgradeClick("source:search-banner");
		} else {
			((MenuActivity) getActivity()).selectItem(0, false,  null);
		}
	}

    private int getAdvertType()
    {
        // A profile counts as complete when the helper has no wizard fragment.
        boolean isProfileComplete = ((MyProfileHelper.getInstance().getWizardFragment() == null) ? true : false);
        int advertType;
        boolean isPremium = RalnoRiaPreferences.isPremium(getActivity());
        // Complete and not premium gives the upgrade advert; complete and premium gives none;
        // incomplete and premium gives the profile update advert.
        if (isProfileComplete || isPremium)
        {
            advertType = (isProfileComplete) ? (!isPremium) ? SHOW_MEMBERSHIP_UPGRADE_ADVERT
                    : SHOW_NO_ADVERT
                    : SHOW_PROFILE_UPDATE_ADVERT;

        } else {
            // Incomplete non-premium users alternate: the update advert unless it was shown last
            // time, in which case the upgrade advert.
            boolean isLastTimeUpdateShown = RalnoRiaPreferences.isLastTimeProfileUpdateAdvertShown(getActivity());
            advertType = (!isLastTimeUpdateShown) ? SHOW_PROFILE_UPDATE_ADVERT : SHOW_MEMBERSHIP_UPGRADE_ADVERT;
        }
        return advertType;
    }

	/**
	 * Null on tablets, where the dashboard panel is never set up.
	 */
	public SlidingUpPanelLayout getDashBoardSlider() 
	{
		return mDashBoardSlidingLayout;
	}
    
    public SlidingUpPanelLayout getProfileSlider() 
    {
        return mProfileSlidingLayout;
    }

	@Override
	public void onSwipedDown() {

	}
    @Override
    public void onPanelAnchored(View panel, int id) 
    {
        
    }

    @Override
    public void onPanelHidden(View panel, int id) 
    {
        
    }

	private void recycleViews() {
		// Adapters are notified and then dropped, and the pager lets go of its adapter.
		if (mProfilePagerAdapter != null) {
			mProfilePagerAdapter.notifyDataSetChanged();
			mProfilePagerAdapter = null;
		}
		if (mProfilePagerAdapterTabletLandscape != null) {
			mProfilePagerAdapterTabletLandscape.notifyDataSetChanged();
			mProfilePagerAdapterTabletLandscape = null;
		}
		if(mProfilePager != null)
		{
			mProfilePager.setAdapter(null);
		}
		// Images are cleared so the closed preview holds no bitmaps.
		ImageView mView = (ImageView) findView(R.id.header_picture);
		if (mView != null) {
			mView.setImageDrawable(null);
		}
		mView = (ImageView) findView(R.id.header_picture_overlay);
		if (mView != null) {
			mView.setImageDrawable(null);
		}
		if (mCoverImageView != null) {
			mCoverImageView.setImageDrawable(null);
		}
		mView = (ImageView) findView(R.id.overlay_cover_pic1);
		if (mView != null) {
			mView.setImageDrawable(null);
		}
		mView = (ImageView) findView(R.id.profile_pic);
		if (mView != null) {
			mView.setImageDrawable(null);
		}
		mView = (ImageView) getView().findViewById(R.id.cover_pic1);
		if (mView != null) {
			mView.setImageDrawable(null);
		}
		mView = (ImageView) getView().findViewById(R.id.overlay_cover_pic1);
		if (mView != null) {
			mView.setImageDrawable(null);
		}

		if (friendsList != null) 
		{
			friendsList.setAdapter(null);
		}
		if (favouritesList != null) 
		{
			favouritesList.setAdapter(null);
		}
		if (photoList != null) 
		{
			photoList.setAdapter(null);
		}
		
		if (mPhotoAdapter != null) 
		{
			mPhotoAdapter.notifyDataSetChanged();
			mPhotoAdapter = null;
		}
		if (mFriendsAdapter != null) 
		{
			mFriendsAdapter.notifyDataSetChanged();
			mFriendsAdapter = null;
		}
		if (mFavouritesAdapter != null) 
		{
			mFavouritesAdapter.notifyDataSetChanged();
			mFavouritesAdapter = null;
		}

		// View and request references are nulled; captureViewSetListeners builds them again on the
		// next moveToProfile.
		photoList = null;
		friendsList = null;
		favouritesList = null;
		
		mTopBar = null;
		mTopBar1 = null;
		mHeaderView = null;
		if (mScrollView != null) 
		{
			mScrollView.setStickySrollListener(null);
		}
		mScrollView = null;
		mNameView = null;
		mIceBreakerDialog = null;
		mIceBreakerRequest = null;
		mCurrentProfile = null;
		mAssociation = null;
		mConversations = null;
		mCoverDisplayOptions = null;
		mCoverImageView = null;
		mLeftProfileContent = null;
		mLeftTopPadding = 0;
		mProfileToolbar = null;
		mProfileReportBlockRequest = null;
		// The block state is reset so the next profile starts unblocked until its result says
		// otherwise.
		isBlocked = false;

	}
	
	@Override
	public void onDestroyView() {
		// A dialog that is still showing is dismissed before its reference is dropped.
		if (mIceBreakerDialog != null && mIceBreakerDialog.isShowing())
		{
			mIceBreakerDialog.dismiss();
		}
		mIceBreakerDialog = null;
		// The search pager lets go of its listener and adapter before the references are cleared.
		if (mSearchViewPager != null) {
			mSearchViewPager.setOnPageChangeListener(null);
			mSearchViewPager.setAdapter(null);
		}
		mSearchPagerAdapter = null;
		mSearchViewPager = null;
		mHeader = null;
		mFavouriteView = null;
		mDashBoardSlidingLayout = null;
		mSearchSlidingLayout = null;
		mProfileSlidingLayout = null;
		mOnAutoListScrollListener = null;
		fadeInAnimation = null;
		fadeOutAnimation = null;
		mAlphaTranslation = null;
		mDisplayOptions = null;
		mCoverDisplayOptions = null;
		mDragView = null;
		mDashBoardToolbar = null;
		mAssociationRequest = null;
		mSearchRequest = null;
		mProfileToolbar = null;
		mLeftProfileContent = null;
		mProfileReportBlockRequest = null;
		// The header picture is cleared only if the view still exists.
		if (getView() != null) 
		{
			ImageView mView = (ImageView) findView(R.id.header_pic);
			if (mView != null) {
				mView.setImageDrawable(null);
			}
		}
		super.onDestroyView();
	}
	private void showReportDialog( String name, final int id, boolean isBlocked) {
		final Dialog mDialog = new Dialog(getActivity(), R.style.CustomDialogStyle);
		mDialog.setContentView(R.layout.dialog_report);
		mDialog.setCanceledOnTouchOutside(true);
		TextView mTextView = (TextView) mDialog.findViewById(R.id.report_title);
		mTextView.setText(String.format(getResources().getString(R.string.dialog_title_report), name));
		// The block checkbox is hidden for an already blocked profile.
		mDialog.findViewById(R.id.block).setVisibility(isBlocked ? View.GONE : View.VISIBLE);

		Spinner spinner = (Spinner) mDialog.findViewById(R.id.reason_for_reporting);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.edit_profile_spinner_item,
				getActivity().getResources().getStringArray(R.array.report_profile_spinner_items));
		spinnerArrayAdapter.setDropDownViewResource(R.layout.item_spinner);
		spinner.setAdapter(spinnerArrayAdapter);
		mDialog.findViewById(R.id.report_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.findViewById(R.id.report_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Spinner spinner = (Spinner) mDialog.findViewById(R.id.reason_for_reporting);
				// Position 0 counts as no reason chosen and only shows a toast.
				if (spinner.getSelectedItemPosition() == 0) {
					showToast("select reason");
				} else {
					if(NetworkUtil.getConnectivity(getActivity())) 
					{
						mDialog.dismiss();
						showProgressDialog(R.string.reporting);
						// Sends the chosen reason, the trimmed comment and whether to block; the
						// result comes back in onReportBlock.
						mProfileReportBlockRequest.sendReport(id,
								(String) spinner.getSelectedItem(),
								((EditText) mDialog.findViewById(R.id.comment)).getText().toString().trim(),
								((CheckBox) mDialog.findViewById(R.id.block)).isChecked());

					} else {
						showToast(R.string.error_network);
					}
				}
			}
		});
		mDialog.show();
	}

	public void clearSearchCache() 
	{
		// Clears the shared search data, then tells the listener to clear its lists.
		ProfileSummariesHelper.getInstance(getActivity()).clearData();
		if (mOnAutoListScrollListener != null) 
		{
			mOnAutoListScrollListener.clearSearch();
		}
	}
}
