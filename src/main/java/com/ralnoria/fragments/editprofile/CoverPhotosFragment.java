/*
 * Lets the user manage cover photos as a tabbed pager of cover categories, with toolbar actions to
 * add and delete. onViewCreated sets up the upload and delete requests, the toolbar menu and a
 * personal category built from the user's own covers, then the pager, whose adapter gets this
 * fragment. Ids toggled through onPhotoSelection collect in mDeletedPhotoIds; the delete action
 * sends them, and onPhotoDeleted prunes the same ids from the first category. Adding first
 * resolves a quota (cached on a parent EditProfileFragment, else fetched), then opens the picker;
 * onPicCaptured uploads the result and onPhotoUpload notifies the album listener.
 */
package com.ralnoria.fragments.editprofile;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ralnoria.RalnoRiaApplication;
import com.ralnoria.R;
import com.ralnoria.activities.BaseActivity;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.adapters.CoverPagerAdapter;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.dataobjects.ProfileOptionsJsonModels;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.fragments.BaseFragment;
import com.ralnoria.fragments.EditProfileFragment;
import com.ralnoria.networkrequests.GetQuotaRequest;
import com.ralnoria.networkrequests.PhotoDeleteRequest;
import com.ralnoria.networkrequests.PhotoUploadRequest;
import com.ralnoria.utils.GoogleAnalyticsTrackerUtils;
import com.ralnoria.utils.JSONBodyBuilder;
import com.ralnoria.utils.NetworkUtil;
import com.ralnoria.utils.SortedListHashMap;
import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoverPhotosFragment extends BaseFragment implements
		BaseActivity.OnPicCapturedListener, PhotoUploadRequest.PhotoUploadListener,
		GetQuotaRequest.GetQuotaListener, PhotoDeleteRequest.PhotoDeleteListener {

	private MyProfileHelper mHelper;

	private MenuItem mDelete;
	private MenuItem mAddPhoto;

	/**
	 * Used as a set of photo ids picked for deletion: values are always true, and its size decides
	 * whether the delete item is shown.
	 */
	private SortedListHashMap<Integer, Boolean> mDeletedPhotoIds;

	private ViewPager mViewPager;
	private PhotoUploadRequest mRequest;
	private PhotoDeleteRequest mPhotoDeleteRequest;

	private BaseFragment.PhotoAlbumUpdateListener mListeners;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_cover, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mHelper = MyProfileHelper.getInstance(getActivity());

		setPicCapturedListener(this);

		this.mRequest = new PhotoUploadRequest(getActivity(), this);

		mPhotoDeleteRequest = new PhotoDeleteRequest(getActivity());
		mPhotoDeleteRequest.setPhotoDeleteListener(this);

		// Created before initToolbar and setViewPager, since the page listener and
		// onPhotoSelection read it.
		mDeletedPhotoIds = new SortedListHashMap<>(null);

		initToolbar();

		// Runs before setViewPager so the category list already starts with the personal entry
		// when the pager is built.
		addPersonalAlbum();

		setViewPager();
	}

	/**
	 * A quota cached on the parent skips the network; otherwise GetQuotaRequest is built with this
	 * fragment as listener and the quota comes back through onGetQuota.
	 */
	private void onAddPhotoClicked() {
		if (getParentFrag() != null
				&& getParentFrag() instanceof EditProfileFragment
				&& ((EditProfileFragment) getParentFrag()).getPhotoQuota() != null) {
			onGetQuota(false, ((EditProfileFragment) getParentFrag())
					.getPhotoQuota());

		} else
			new GetQuotaRequest(getActivity(), this);
	}

	/**
	 * Does nothing with no selection; when offline it only shows a toast and keeps the selection,
	 * so the user can try again.
	 */
	private void deletePhotos() {
		if (mDeletedPhotoIds.size() > 0) {
			if (NetworkUtil.getConnectivity(getActivity())) {
				showProgressDialog(R.string.please_wait);
				mPhotoDeleteRequest.makeRequest(mDeletedPhotoIds);
			} else
				showToast(R.string.error_network);
		}
	}

	/**
	 * Tapping an id twice cancels it: tap 5 gives {5} and shows delete, tap 5 again gives {} and
	 * hides it. mDelete must already be set by initToolbar.
	 */
	public void onPhotoSelection(int id) {
		if (mDeletedPhotoIds.containsKey(id)) {
			mDeletedPhotoIds.removeKey(id);
		} else {
			mDeletedPhotoIds.add(id, true);
		}
		mDelete.setVisible(mDeletedPhotoIds.size() > 0);
	}

	public SortedListHashMap<Integer, Boolean> getDeletedPhotoIds() {
		return mDeletedPhotoIds;
	}

	public String getActionBarTitle() {
		return RalnoRiaApplication.getApp().getString(R.string.your_cover_photos);
	}

	@Override
	public MenuActivity.AddShowListener getAddShowListener() {
		return null;
	}

	/**
	 * An expired token ends the screen through finishAndSwitch; a null quota does nothing.
	 * Otherwise the quota is cached on the parent and the cover limit is taken from the premium or
	 * free tier.
	 */
	@Override
	public void onGetQuota(boolean onTokenExpired, JsonModels.Quota quota) {
		if (getActivity() != null) {
			if (onTokenExpired) {
				((MenuActivity) getActivity()).finishAndSwitch();
			} else {
				if (quota != null) {
					if (getParentFrag() != null
							&& getParentFrag() instanceof EditProfileFragment) {
						((EditProfileFragment) getParentFrag())
								.setPhotoQuota(quota);
					}

					int limit;
					if (RalnoRiaPreferences.isPremium(getActivity())) {
						limit = quota.photosLimit_cover.premium;
					} else {
						limit = quota.photosLimit_cover.free;
					}

					// Missing photo data counts as being at the limit. With a limit of 3, a user
					// with 3 covers gets the toast and one with 2 gets the picker.
					if (mHelper.getMyProfilePhotos() == null
							|| mHelper.getMyProfilePhotos().cover == null
							|| mHelper.getMyProfilePhotos().cover.photos == null
							|| mHelper.getMyProfilePhotos().cover.photos.size() >= limit)
						showToast(R.string.photo_limit_reached);
					else {
						showPhotoPickerDialog(true, "cover");
					}
				}
			}
		}
	}

	@Override
	public void onPicCaptured(String file, boolean isCover, double[] crop,
			boolean camera) {
		if (NetworkUtil.getConnectivity(getActivity())) {
			// The single upload object is wrapped in an array, and the body is built from that
			// array and the activity.
			JSONObject obj = JSONBodyBuilder.buildUploadPhoto(file, "cover",
					true, crop);

			final JSONArray array = new JSONArray();
			array.put(obj);
			final String body = JSONBodyBuilder.createNew(array, getActivity())
					.toString();

			mRequest.makeRequest(body);
			showProgressDialog(R.string.uploading_photo);
		} else
			showToast(R.string.error_network);
	}

	public void setPhotoAlbumUpdateListener(BaseFragment.PhotoAlbumUpdateListener listener) {
		this.mListeners = listener;
	}

	@Override
	public void onPhotoUpload(boolean success, String message) {
		hideProgressDialog();
		if (success) {
			if (mListeners != null) {
				mListeners.onPhotoAlbumUpdated(false);
			}
		}
		// A failure with an empty message closes the dialog without a toast.
		if (!success && !message.equalsIgnoreCase("")) {
			showToast(message);
		}
	}

    @Override
    public void onPhotoLimitReached() {
        hideProgressDialog();
        // Shows the limit error for the cover quota key instead of a toast.
        switchToLimitError(false, "photosLimit_cover");
    }

	/**
	 * On success, deleted ids are removed from the first category in place. With option ids
	 * [4,7,9] and {7} selected, i=1 removes 7, i drops to 0 and then returns to 1 to check 9. The
	 * selection is cleared only on success, so after a failure it stays for a retry.
	 */
	@Override
	public void onPhotoDeleted(boolean success) {
		if (success) {
			for (int i = 0; i < mHelper.getMyCoverCategories().get(0).options
					.size(); i++) {
				if (mDeletedPhotoIds.containsKey(mHelper.getMyCoverCategories()
						.get(0).options.get(i).id)) {
					mHelper.getMyCoverCategories().get(0).options.remove(i);
					// stay on the same index, the next item has shifted into it
					i--;
				}
			}

			mDeletedPhotoIds.clear();
			mDelete.setVisible(false);
		}

		hideProgressDialog();

		// Passes true here, while a finished upload passes false.
		if (success) {
			if (mListeners != null) {
				mListeners.onPhotoAlbumUpdated(true);
			}
		}
	}

	private void initToolbar() {
		Toolbar mToolbar = (Toolbar) findView(R.id.toolbar);
		mToolbar.setTitle(getActionBarTitle());
		// Tablets get no back icon; phones go back through the activity.
		if (!getActivity().getResources().getBoolean(R.bool.isTablet)) {
			mToolbar.setNavigationIcon(R.drawable.ic_back);
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((MenuActivity) getActivity()).onBackPressed();
				}
			});
		}

		mToolbar.inflateMenu(R.menu.gallery);
		mDelete = mToolbar.getMenu().findItem(R.id.action_delete_photo);
		mAddPhoto = mToolbar.getMenu().findItem(R.id.action_add_photo);

		mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				boolean isClicked;
				// Returns true only for the two gallery actions, leaving other items to default
				// handling.
				switch (menuItem.getItemId()) {
				case R.id.action_delete_photo:
					isClicked = true;
					deletePhotos();
					break;
				case R.id.action_add_photo:
					isClicked = true;
					onAddPhotoClicked();
					break;

				default:
					isClicked = false;
					break;
				}
				return isClicked;
			}
		});

	}

	/**
	 * Inserts only when the first category is not already named personal, so building the view
	 * again does not add a second copy.
	 */
	private void addPersonalAlbum() {
		if (mHelper.getMyCoverCategories() != null
				&& mHelper.getMyCoverCategories().size() > 0
				&& !mHelper.getMyCoverCategories().get(0).name
						.equalsIgnoreCase(getString(R.string.personal))) {
			ProfileOptionsJsonModels.CoverCategories item = new ProfileOptionsJsonModels.CoverCategories();
			item.name = getResources().getString(R.string.personal);
			item.options = new ArrayList<ProfileOptionsJsonModels.StockPhoto>();
			if (mHelper.getMyProfilePhotos() != null
					&& mHelper.getMyProfilePhotos().cover != null) {
				for (int i = 0; i < mHelper.getMyProfilePhotos().cover.photos
						.size(); i++) {
					// Each copy keeps small, large and id from the profile photo and is flagged
					// isPersonal.
					ProfileOptionsJsonModels.StockPhoto cover = new ProfileOptionsJsonModels.StockPhoto();
					cover.small = mHelper.getMyProfilePhotos().cover.photos
							.get(i).small;
					cover.large = mHelper.getMyProfilePhotos().cover.photos
							.get(i).large;
					cover.isPersonal = true;
					cover.id = mHelper.getMyProfilePhotos().cover.photos.get(i).id;
					item.options.add(cover);
				}
			}
			mHelper.getMyCoverCategories().add(0, item);
		}
	}

	private void setViewPager() {
		mViewPager = (ViewPager) findView(R.id.pager);
		PagerSlidingTabStrip mStrip = (PagerSlidingTabStrip) findView(R.id.tab_strip);

		CoverPagerAdapter mAdapter = new CoverPagerAdapter(
				getChildFragmentManager(), getActivity(), this);
		mViewPager.setAdapter(mAdapter);

		mStrip.setAllCaps(false);
		mStrip.setViewPager(mViewPager);

		// onPageSelected does not fire for the page shown at start, so the first page is logged
		// here.
		GoogleAnalyticsTrackerUtils
				.buildScreenViewWithCustomDimension("Update Profile : Covers : "
						+ mAdapter.getPageTitle(0));

		mStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Add shows only on the first tab, and delete only there and only while some id is
				// selected.
				if (mAddPhoto != null && mDelete != null) {
					mAddPhoto.setVisible(position == 0);
					mDelete.setVisible(position == 0
							&& mDeletedPhotoIds.size() > 0);
				}
				GoogleAnalyticsTrackerUtils
						.buildScreenViewWithCustomDimension("Update Profile : Covers : "
								+ mAdapter.getPageTitle(position));
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}
}
