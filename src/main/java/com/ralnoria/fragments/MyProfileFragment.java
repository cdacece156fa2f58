/*
 * Shows the user's profile screen from the data held by MyProfileHelper: text fields, chip groups,
 * cover and profile pictures, and a horizontal photo strip. onViewCreated calls
 * captureViewSetListeners first, because it caches the views and builds the image options that
 * setMyProfileData and onStickyScroll use. setMyProfileData calls setPhotos, which builds
 * mPhotoAdapter; onClick then searches that adapter to pick the starting picture. Tapping the
 * profile picture or a strip item opens MyProfilePhotoViewActivity with a "pos" index and a
 * "photos" array. As the scroll view moves, onStickyScroll slides the name bar, toggles the second
 * top bar and shifts the header, with an extra left column on tablets.
 */
package com.ralnoria.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoria.R;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.activities.MyProfilePhotoViewActivity;
import com.ralnoria.adapters.MyPhotoListAdapter;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.utils.GoogleAnalyticsTrackerUtils;
import com.ralnoria.utils.UtilityFunctions;
import com.ralnoria.views.FlowLayout;
import com.ralnoria.views.StickyScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

public class MyProfileFragment extends BaseFragment implements
		View.OnClickListener, StickyScrollView.OnStickyScrollListener {
	/**
	 * Both are built in captureViewSetListeners; mDisplayOptions is for the profile picture and
	 * mCoverDisplayOptions for the cover images.
	 */
	private  DisplayImageOptions mDisplayOptions,mCoverDisplayOptions;
	private MyProfileHelper mMyProfileHelper;
	/**
	 * Set only on tablets, by a runnable posted after layout, and used as the limit on how far the
	 * left column moves up; until that runnable runs it is 0, so the left column stays in place.
	 */
	private int mLeftTopPadding;
	/**
	 * mLeftProfileContent is assigned only on tablets and stays null on phones, so every use sits
	 * behind an isTablet check.
	 */
	private View mNameView,mLeftProfileContent;
	private StickyScrollView mScrollView;
	private LinearLayout mTopBar1;
	private RelativeLayout mHeaderView;
	private ImageView mCoverImageView;
	/**
	 * Null until setPhotos finds at least one photo; onClick checks for null before searching it.
	 */
	private MyPhotoListAdapter mPhotoAdapter;
	private Toolbar mProfileToolbar;

	/**
	 * Fragments need a public no-argument constructor so the framework can re-create them.
	 */
	public MyProfileFragment() {

	}

	/**
	 * attachToRoot is false because the fragment manager adds the returned view to the container
	 * itself.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.my_profile_screen, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("My Profile Screen");
		// Must run first: it assigns mHeaderView, mScrollView and the other fields read below and
		// in setMyProfileData.
		captureViewSetListeners();
		if (getResources().getBoolean(R.bool.isTablet)) {
			// Posting defers the work until after layout, when getMeasuredHeight returns the real
			// header height rather than 0.
			mHeaderView.post(new Runnable() {
				@Override
				public void run() {
					int barHeight = (int) getActivity().getResources().getDimension(R.dimen.padding_small);
					// Example: header 300 px, padding_small 8 (half is 4), profile_pic_dimen 100
					// (half is 50) gives 300 + 4 - 50 = 254 px of top padding; barHeight / 2 is
					// integer division, and the float sum is truncated by the cast.
					mLeftTopPadding = (int) (mHeaderView.getMeasuredHeight()
							+ (barHeight / 2)- ((getActivity().getResources().getDimension(
							R.dimen.profile_pic_dimen) / 2)));
					mLeftProfileContent.setPadding(0, mLeftTopPadding, 0, 0);
				}
			});
		}

		findView(R.id.my_profile_top_bar1).setVisibility(View.VISIBLE);
		// Later code reaches the helper through the no-argument getInstance; this call, which
		// takes the activity, runs before any of them on this screen.
		mMyProfileHelper = MyProfileHelper.getInstance(getActivity());
		// The sticky offset is the action bar height plus padding_xsmall, for example 56 + 4 = 60
		// px.
		mScrollView.setTopStickyOffset((int) (getActionBarHeight() + getActivity()
				.getResources().getDimension(R.dimen.padding_xsmall)));

		// Depends on mMyProfileHelper being set just above.
		setMyProfileData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Leaves the screen through the activity's normal back handling.
			case R.id.back:
				getActivity().onBackPressed();
				break;
            // Every step down to the thumbnail path is null-checked, so a tap does nothing when
            // the profile has no photo.
            case R.id.profile_pic:
                if (MyProfileHelper.getInstance() != null
                        && MyProfileHelper.getInstance().getMyProfile() != null
                        && MyProfileHelper.getInstance().getMyProfile().photo != null
                        && MyProfileHelper.getInstance().getMyProfile().photo.thumbnail != null
                        && !UtilityFunctions.isEmpty(MyProfileHelper
                        .getInstance().getMyProfile().photo.thumbnail.path)) {
                    String url = UtilityFunctions.getLargePhotoUrl(
                            getActivity(), MyProfileHelper
                                    .getInstance().getMyProfile().photo);
                    // The large photo URL is searched in the adapter's photo list so the viewer
                    // can open on the same picture; an empty or missing list falls back to a
                    // one-item array holding the large photo URL at position 0.
                    boolean isNotFound = (mPhotoAdapter == null
                            || mPhotoAdapter.getPhotos() == null || mPhotoAdapter
                            .getPhotos().length == 0);
                    int i = 0;
                    if (!isNotFound) {
                        // isNotFound is set to true before the search, so a miss falls back to
                        // the single large photo at position 0.
                        isNotFound = true;
                        // Setting j to the length ends the loop at the first match.
                        for (int j = 0; j < mPhotoAdapter.getPhotos().length; j++) {
                            // Matching ignores case; with photos {a, b, c} and url equal to b, i
                            // becomes 1 and the viewer opens at position 1.
                            if (url.equalsIgnoreCase(mPhotoAdapter.getPhotos()[j])) {
                                isNotFound = false;
                                i = j;
                                j = mPhotoAdapter.getPhotos().length;
                            }
                        }
                    }
                    Bundle bundle = new Bundle();
                    // pos is 0 whenever the fallback one-item array is sent, so it always points
                    // inside the array.
                    bundle.putInt("pos", isNotFound ? 0 : i);
                    bundle.putStringArray(
                            "photos",
                            isNotFound ? new String[]{UtilityFunctions
                                    .getLargePhotoUrl(getActivity(),
                                            MyProfileHelper.getInstance()
                                                    .getMyProfile().photo)}
                                    : mPhotoAdapter.getPhotos());
                    SwitchActivity(getActivity(),
                            MyProfilePhotoViewActivity.class, bundle);
                }
                            break;
			default:
				break;
		}
	}

	/**
	 * Fills every profile section from the helper's profile; if the profile is null, only the four
	 * visibility changes above the null check take effect.
	 */
	private void setMyProfileData() {
		findView(R.id.online_image).setVisibility(View.GONE);
		findView(R.id.general_profile).setVisibility(View.VISIBLE);
		findView(R.id.my_profile_top_bar).setVisibility(View.VISIBLE);
		JsonModels.Profile mProfile = mMyProfileHelper.getMyProfile();
		if (mProfile != null) {

			((TextView) getView().findViewById(R.id.name_profile))
					.setText(RalnoRiaPreferences.getNAme(getActivity()));
			((TextView) getView().findViewById(R.id.name_header))
					.setText(RalnoRiaPreferences.getNAme(getActivity()));
			((TextView) findView(R.id.username_profile)).setText("@"+mProfile.username);

			findView(R.id.distance_profile).setVisibility(View.GONE);

			ImageView headerPicture = (ImageView) getView().findViewById(
					R.id.header_picture);

			// With a cover, its large image goes into both header_picture and cover_pic1 and the
			// overlay is hidden; without one, the header image is cleared and the overlay is shown
			// instead.
			if(mProfile.cover != null) {
				findView(R.id.header_picture_overlay).setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(RalnoRiaPreferences.getImageBaseUrl(getActivity())+mProfile.cover.large.path, headerPicture, mCoverDisplayOptions);
				ImageLoader.getInstance().displayImage(RalnoRiaPreferences.getImageBaseUrl(getActivity())+mProfile.cover.large.path, mCoverImageView, mCoverDisplayOptions);
			} else {
				headerPicture.setImageDrawable(null);
				findView(R.id.header_picture_overlay).setVisibility(View.VISIBLE);
			}

			ImageView profilePic = (ImageView) getView().findViewById(R.id.profile_pic);
			profilePic.setOnClickListener(this);
			// Clicks are wired here and again in captureViewSetListeners; both set the same
			// listener, so the second call only replaces it with itself.
			ImageLoader.getInstance().displayImage(UtilityFunctions.getSmallPhotoUrl(getActivity(), mProfile.photo), profilePic, mDisplayOptions);

			// Also creates mPhotoAdapter, which the profile_pic branch of onClick searches.
			setPhotos();

			UtilityFunctions.setTextOnViewElseGone((TextView) findView(R.id.intro_about), mProfile.general.introduction);
			TextView tv = (TextView) findView(R.id.heading_intro_about);
			// The heading and its background follow the introduction: both are hidden when it is
			// empty, and otherwise the heading reads the "about" string, a space and the profile
			// name.
			if (UtilityFunctions.isEmpty(mProfile.general.introduction)) {
				tv.setVisibility(View.GONE);
				findView(R.id.heading_intro_about_background).setVisibility(View.GONE);
			} else {
				tv.setVisibility(View.VISIBLE);
				findView(R.id.heading_intro_about_background).setVisibility(View.VISIBLE);
				tv.setText(getResources().getString(R.string.about) + " " + mProfile.name);
			}

			UtilityFunctions.setTextOnViewElseGone((TextView) findView(R.id.intro_looking_for), mProfile.lookingFor.introduction);
			findView(R.id.heading_intro_looking_for).setVisibility(UtilityFunctions.isEmpty(mProfile.lookingFor.introduction) ? View.GONE : View.VISIBLE);

			// Each attribute goes through UtilityFunctions.setTextOnView with the activity, in the
			// same order as the general and appearance fields of the profile.
			UtilityFunctions.setTextOnView((TextView) findView(R.id.age), mProfile.general.age, getActivity());
			UtilityFunctions.setTextOnView((TextView) findView(R.id.body_shape), mProfile.appearance.body, getActivity());
			UtilityFunctions.setTextOnView((TextView) findView(R.id.sex), mProfile.general.gender, getActivity());
			UtilityFunctions.setTextOnView((TextView) findView(R.id.height), getFormattedHeight(mProfile.appearance.height), getActivity());
			UtilityFunctions.setTextOnView((TextView) findView(R.id.sexuality), mProfile.general.sexuality, getActivity());
			UtilityFunctions.setTextOnView((TextView) findView(R.id.eye_color), mProfile.appearance.eyeColor, getActivity());
			UtilityFunctions.setTextOnView((TextView) findView(R.id.relationship), mProfile.general.relationship, getActivity());
			UtilityFunctions.setTextOnView((TextView) findView(R.id.hair_color), mProfile.appearance.hairColor, getActivity());
			UtilityFunctions.setTextOnView((TextView) findView(R.id.ethnicity), mProfile.general.ethnic, getActivity());
			UtilityFunctions.setTextOnView((TextView) findView(R.id.location), UtilityFunctions.getLocationName(mProfile.home), getActivity());
			UtilityFunctions.setTextOnView((TextView) findView(R.id.tattoos), mProfile.appearance.tattoos, getActivity());
			UtilityFunctions.setTextOnView((TextView) findView(R.id.piercings), mProfile.appearance.piercings, getActivity());

			UtilityFunctions.setTextOnViewElseGone((TextView) findView(R.id.intro_looking_for), mProfile.lookingFor.introduction);

			// Drops the first and last character of the string form; for a java.util list such as
			// [Men, Women], whose toString is "[Men, Women]", the result is "Men, Women".
			String gender = mProfile.lookingFor.gender.toString();
			UtilityFunctions.setTextOnView((TextView) findView(R.id.interested_in), gender.substring(1,gender.length()-1), getActivity());

			// A missing lower bound shows "Any"; a missing upper bound adds nothing, so "18" alone
			// means no maximum. A missing entry counts as a missing bound.
			String lookingAge = (mProfile.lookingFor.age.size() < 1 || mProfile.lookingFor.age.get(0) == null) ? "Any" : (mProfile.lookingFor.age.get(0));
			// Examples: ["25", "35"] gives "25 - 35", ["25"] gives "25", an empty list gives
			// "Any", and [null, "40"] gives "Any - 40".
			lookingAge = lookingAge.concat((mProfile.lookingFor.age.size() < 2 || mProfile.lookingFor.age.get(1)==null ? "" : (" - "+mProfile.lookingFor.age.get(1))));

			UtilityFunctions.setTextOnView((TextView) findView(R.id.age_between),lookingAge, getActivity());
			UtilityFunctions.setTextOnView((TextView) findView(R.id.lives), mProfile.lifestyle.lives, getActivity());
			UtilityFunctions.setTextOnView((TextView) findView(R.id.faith), mProfile.lifestyle.faith, getActivity());
			UtilityFunctions.setTextOnView((TextView) findView(R.id.has_children), mProfile.lifestyle.hasChildren, getActivity());
			UtilityFunctions.setTextOnView((TextView) findView(R.id.wants_children), mProfile.lifestyle.wantsChildren, getActivity());
			UtilityFunctions.setTextOnView((TextView) findView(R.id.education), mProfile.lifestyle.education, getActivity());
			UtilityFunctions.setTextOnView((TextView) findView(R.id.income), mProfile.lifestyle.income, getActivity());
			UtilityFunctions.setTextOnView((TextView) findView(R.id.occupation), mProfile.lifestyle.occupation, getActivity());
			UtilityFunctions.setTextOnView((TextView) findView(R.id.political_interests), mProfile.lifestyle.political, getActivity());
			UtilityFunctions.setTextOnView((TextView) findView(R.id.diet), mProfile.lifestyle.diet, getActivity());
			UtilityFunctions.setTextOnView((TextView) findView(R.id.smokes), mProfile.lifestyle.smokes, getActivity());
			UtilityFunctions.setTextOnView((TextView) findView(R.id.drinks), mProfile.lifestyle.drinks, getActivity());
			UtilityFunctions.setTextOnView((TextView) findView(R.id.drugs), mProfile.lifestyle.drugs, getActivity());

			// Every chip section follows the same rule: a non-empty list builds chips and shows
			// its heading, while a null or empty list hides both the heading and the container.
			if (mProfile.general.characteristics != null && mProfile.general.characteristics.size() > 0) {
				buildProfileRects(mProfile.general.characteristics, (FlowLayout) findView(R.id.general_characterstics), findView(R.id.general_characterstics_top));
			} else {
				findView(R.id.general_characterstics_top).setVisibility(View.GONE);
				findView(R.id.general_characterstics).setVisibility(View.GONE);
			}

			if (mProfile.lookingFor.activities != null && mProfile.lookingFor.activities.size() > 0) {
				buildProfileRects(mProfile.lookingFor.activities, (FlowLayout) findView(R.id.looking_for_activities), findView(R.id.heading_looking_for_activities));
			} else {
				findView(R.id.heading_looking_for_activities).setVisibility(View.GONE);
				findView(R.id.looking_for_activities).setVisibility(View.GONE);
			}

			if (mProfile.interests.leisure != null && mProfile.interests.leisure.size() > 0) {
				buildProfileRects(mProfile.interests.leisure, (FlowLayout) findView(R.id.general_interests), findView(R.id.heading_general_interests));
			} else {
				findView(R.id.heading_general_interests).setVisibility(View.GONE);
				findView(R.id.general_interests).setVisibility(View.GONE);
			}

			if (mProfile.interests.sports != null && mProfile.interests.sports.size() > 0) {
				buildProfileRects(mProfile.interests.sports, (FlowLayout) findView(R.id.sports_interests), findView(R.id.heading_sports_interests));
			} else {
				findView(R.id.heading_sports_interests).setVisibility(View.GONE);
				findView(R.id.sports_interests).setVisibility(View.GONE);
			}

			if (mProfile.interests.music != null && mProfile.interests.music.size() > 0) {
				buildProfileRects(mProfile.interests.music, (FlowLayout) findView(R.id.music_interests), findView(R.id.heading_music_interests));
			} else {
				findView(R.id.heading_music_interests).setVisibility(View.GONE);
				findView(R.id.music_interests).setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Rebuilds one chip group: shows its heading and container, clears old chips so a second call
	 * does not duplicate them, then adds one single-line TextView per list entry.
	 */
	private void buildProfileRects(ArrayList<String> list, FlowLayout view, View heading) {

		heading.setVisibility(View.VISIBLE);
		view.setVisibility(View.VISIBLE);
		view.removeAllViews();

		int paddingXSmall = (int) getResources().getDimension(R.dimen.padding_xsmall);
		int paddingMicro = (int) getResources().getDimension(R.dimen.padding_micro);
		// Tablets use the smaller padding_micro margin between chips; phones use padding_mini.
		int paddingMini = getActivity().getResources().getBoolean(R.bool.isTablet) ? paddingMicro : (int) getResources().getDimension(R.dimen.padding_mini);
		int background = R.drawable.bg_profile_rect_normal;
		// getDimensionPixelSize already gives pixels, so the text size is applied with
		// COMPLEX_UNIT_PX to avoid scaling for density a second time.
		float size = getResources().getDimensionPixelSize(R.dimen.text_size_small);

		// One LayoutParams instance is shared by every chip in the group, so all chips get
		// identical margins.
		FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(
				FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(paddingMini, paddingMini, paddingMini, paddingMini);

		for (int i = 0; i < list.size(); i++) {
			TextView tv = new TextView(getActivity());
			tv.setText(list.get(i));
			tv.setSingleLine(true);
			tv.setLayoutParams(lp);
			tv.setTextColor(getResources().getColor(R.color.text_color_theme));
			tv.setBackgroundResource(background);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			tv.setPadding(paddingXSmall, paddingMicro, paddingXSmall, paddingMicro);
			view.addView(tv);
		}

	}

	/**
	 * Required by OnStickyScrollListener; this screen takes no action on a downward swipe.
	 */
	@Override
	public void onSwipedDown() {
	}

	@Override
	public void onStickyScroll(StickyScrollView view, int scrollY) {
		// Returns early once the fragment's view is gone, since every lookup below goes through
		// it.
		if (getView() == null)
			return;
		// The name bar starts one action bar height above its place and slides down with the
		// scroll; with a bar of 56, scrollY 20 gives -36, and scrollY 100 is clamped to 56, giving
		// 0.
		int clampedY = Math.min(getActionBarHeight(), scrollY);
		mNameView.setTranslationY(clampedY - getActionBarHeight());

        View top = findView(R.id.my_profile_top_bar);
        // top.getBottom() - top.getHeight() equals top.getTop(), so the cap is top.getTop() -
        // barHeight; with top at 400 and a bar of 56 the cap is 344, and scrollY 100 gives 100.
        int buttonsTranslationY = Math.min(top.getBottom() - (getActionBarHeight() + top.getHeight()), scrollY);
        // Continuing that example, 400 <= 56 + 100 is false, so mTopBar1 stays invisible; it
        // appears once scrollY reaches 344 and 400 <= 400 holds.
        mTopBar1.setVisibility(top.getTop() <= getActionBarHeight() + buttonsTranslationY ? View.VISIBLE : View.INVISIBLE);

        if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
            // The header moves at half the scroll, scaled by the share of the header not covered
            // by the action bar; buttonsTranslationY / 2 drops the odd pixel.
            mHeaderView.setTranslationY(buttonsTranslationY / 2
                    * (1 - ((float) getActionBarHeight() / mHeaderView.getHeight())));
            // The left column moves up by the same scroll amount, but never farther than
            // mLeftTopPadding, the top padding set after layout.
            mLeftProfileContent.setTranslationY(Math.max(-mLeftTopPadding, -buttonsTranslationY));
        } else {
            // On phones the header moves at 1/1.3 of the scroll, so 130 px of scroll moves it 100
            // px.
            mHeaderView.setTranslationY((float) (buttonsTranslationY / 1.3));
        }
    }

	/**
	 * This screen supplies no AddShowListener to MenuActivity.
	 */
	@Override
	public MenuActivity.AddShowListener getAddShowListener() {
		return null;
	}


    /**
     * Caches the views and builds the image options; onViewCreated must call it before anything
     * reads these fields.
     */
    private void captureViewSetListeners() {
        if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
            mLeftProfileContent = findView(R.id.left_profile_content);
        }
        mProfileToolbar = (Toolbar) findView(R.id.toolbar_profile);
        mNameView = getView().findViewById(R.id.frame_name_profile);
        mTopBar1 = (LinearLayout) getView().findViewById(R.id.profile_top_bar_1);
        mHeaderView = (RelativeLayout) getView().findViewById(
                R.id.profile_header);
        mCoverImageView = (ImageView) findView(R.id.cover_pic1);
        mScrollView = (StickyScrollView) getView().findViewById(R.id.scroll_view);

        findView(R.id.back).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.back).setOnClickListener(this);
        findView(R.id.profile_pic).setOnClickListener(this);
        // Removes any items already in the profile toolbar's menu.
        mProfileToolbar.getMenu().clear();
        mScrollView.setStickySrollListener(this);

        // Matches the position onStickyScroll gives at scroll 0, so the name bar starts hidden
        // above its place.
        mNameView.setTranslationY(-getActionBarHeight());

        // Profile picture: transparent while loading, a no-photo glyph for an empty URI or a
        // failed load, a 100 ms fade-in only for images loaded from the network, and caching in
        // memory and on disk.
        mDisplayOptions = new DisplayImageOptions.Builder().showImageOnLoading(
                                        new ColorDrawable(getActivity().getResources().getColor(
                                                android.R.color.transparent)))
                .showImageForEmptyUri(R.drawable.ic_no_photo_glyph)
                .showImageOnFail(R.drawable.ic_no_photo_glyph)
                .displayer(new FadeInBitmapDisplayer(100, true, false, false))
                .cacheInMemory(true).cacheOnDisk(true).build();

        // Cover images show bg_search_card while loading, for an empty URI and on failure, and use
        // the default displayer with no fade.
        mCoverDisplayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bg_search_card)
                .showImageForEmptyUri(R.drawable.bg_search_card)
                .showImageOnFail(R.drawable.bg_search_card)
                .cacheInMemory(true).cacheOnDisc(true)
                .build();
    }

    /**
     * Clears the drawables of the five image views so they drop their bitmaps; it runs before
     * super.onDestroyView, while getView still returns the view.
     */
    @Override
    public void onDestroyView() {
        ImageView headerPicture = (ImageView) getView().findViewById(R.id.header_picture);
        headerPicture.setImageDrawable(null);

        ImageView profilePic = (ImageView) getView().findViewById(R.id.profile_pic);
        profilePic.setImageDrawable(null);

        ImageView headerPictureOverlay = (ImageView) getView().findViewById(R.id.header_picture_overlay);
        headerPictureOverlay.setImageDrawable(null);

        ImageView coverPic = (ImageView) getView().findViewById(R.id.cover_pic1);
        coverPic.setImageDrawable(null);

        ImageView overlayCoverPic = (ImageView) getView().findViewById(R.id.overlay_cover_pic1);
        overlayCoverPic.setImageDrawable(null);

        super.onDestroyView();
    }

    /**
     * Counts public and unlockable photos, builds parallel thumbnail and full-image URL arrays
     * (public photos first, then unlockable ones), and shows or hides the strip and its labels
     * from those counts.
     */
    private void setPhotos() {
        int totalPhotos = 0;
        // If the helper or its photo set is null, totalPhotos stays 0 and the strip is hidden, so
        // the later lookups that do not null-check the helper are reached only when it exists.
        if (MyProfileHelper.getInstance() != null
                && MyProfileHelper.getInstance().getMyProfilePhotos() != null) {
            totalPhotos = MyProfileHelper.getInstance().getMyProfilePhotos().public1 != null
                    && MyProfileHelper.getInstance().getMyProfilePhotos().public1.photos != null ? MyProfileHelper
                    .getInstance().getMyProfilePhotos().public1.photos.size() : 0;
            totalPhotos += MyProfileHelper.getInstance().getMyProfilePhotos().unlockable != null
                    && MyProfileHelper.getInstance().getMyProfilePhotos().unlockable.photos != null ? MyProfileHelper
                    .getInstance().getMyProfilePhotos().unlockable.photos.size() : 0;
        }

        if (totalPhotos == 0) {
            findView(R.id.photos_text_background).setVisibility(View.GONE);
            findView(R.id.photos_list).setVisibility(View.GONE);
        } else {

            String baseUrl = RalnoRiaPreferences.getImageBaseUrl(getActivity());
            String[] thumbPhotos = new String[totalPhotos];
            String[] imagePhotos = new String[totalPhotos];

            // k is shared by both loops, so unlockable photos follow the public ones; with 2
            // public and 1 unlockable photo, indices 0 and 1 are public and index 2 is unlockable.
            int k = 0;
            if (MyProfileHelper.getInstance().getMyProfilePhotos().public1 != null
                    && MyProfileHelper.getInstance().getMyProfilePhotos().public1.photos != null) {
                for (int i = 0; i < MyProfileHelper
                        .getInstance().getMyProfilePhotos().public1.photos
                        .size(); i++) {
                    thumbPhotos[k] = baseUrl
                            + MyProfileHelper.getInstance().getMyProfilePhotos().public1.photos
                            .get(i).thumbnail.path;
                    imagePhotos[k] = baseUrl
                            + MyProfileHelper.getInstance().getMyProfilePhotos().public1.photos
                            .get(i).image.path;
                    k++;
                }
            }

            int totalUnlockable = 0;
            if (MyProfileHelper.getInstance().getMyProfilePhotos().unlockable != null
                    && MyProfileHelper.getInstance().getMyProfilePhotos().unlockable.photos != null) {
                for (int i = 0; i < MyProfileHelper
                        .getInstance().getMyProfilePhotos().unlockable.photos
                        .size(); i++) {
                    // Only the thumbnail URL of an unlockable photo is prefixed with "@@"; its
                    // full-image URL at the same index has no prefix.
                    thumbPhotos[k] = "@@"
                            + baseUrl
                            + MyProfileHelper.getInstance().getMyProfilePhotos().unlockable.photos
                            .get(i).thumbnail.path;
                    imagePhotos[k] = baseUrl
                            + MyProfileHelper.getInstance().getMyProfilePhotos().unlockable.photos
                            .get(i).image.path;
                    k++;
                }
                totalUnlockable = MyProfileHelper
                        .getInstance().getMyProfilePhotos().unlockable.photos.size();
            }
            // Shows the unlockable count followed by the "unlocked" string, for example "1 " plus
            // that text, and hides the label when the count is 0.
            TextView tv = (TextView) findView(R.id.unblock_text);
            if (totalUnlockable == 0) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setVisibility(View.VISIBLE);
                tv.setText(totalUnlockable
                        + " "
                        + getActivity().getResources().getString(
                        R.string.unlocked));

            }
            ((TextView) findView(R.id.photos_text)).setText(getActivity().getResources().getQuantityString(
                    R.plurals.photo, totalPhotos, totalPhotos));
            // The plural label above uses totalPhotos both to pick the plural form and as its
            // format argument.
            HListView photoList = (HListView) findView(R.id.photos_list);
            photoList.setVisibility(View.VISIBLE);
            findView(R.id.photos_text_background).setVisibility(View.VISIBLE);
            // A new adapter replaces any earlier one on every call, and onClick reads this same
            // field.
            mPhotoAdapter = new MyPhotoListAdapter(getActivity(), thumbPhotos, imagePhotos);
            photoList.setAdapter(mPhotoAdapter);
            photoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                    // The index is checked against the adapter's array before the viewer opens
                    // with that whole array and the tapped position.
                    if (mPhotoAdapter.getPhotos() != null
                            && i < mPhotoAdapter.getPhotos().length) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("pos", i);
                        bundle.putStringArray("photos", mPhotoAdapter.getPhotos());
                        SwitchActivity(getActivity(),
                                MyProfilePhotoViewActivity.class, bundle);
                    }
                }
            });
        }
    }

}
