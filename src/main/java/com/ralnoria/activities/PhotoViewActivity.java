/*
 * Shows a profile's photos full screen in a swipeable pager inside a slide-up panel, and lets the
 * user ask for access to locked photos. The pager adapter reads the photo list from the
 * ProfileHelper singleton on every call, so page count and content follow that shared list. Each
 * page inflates one of three layouts: a zoomable image for an unlocked photo, or a locked layout
 * that either offers an unlock request button or shows that a request was sent. Tapping that
 * button sends an association request, and its success callback flags every photo as requested and
 * rebuilds the pages.
 */
package com.ralnoria.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnoria.R;
import com.ralnoria.datahelpers.ProfileHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.dataobjects.MessagesJsonModels;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.networkrequests.AssociationRequest;
import uk.co.senab.photoview.PhotoView;
import com.ralnoria.utils.GoogleAnalyticsTrackerUtils;
import com.ralnoria.utils.NetworkUtil;
import com.ralnoria.utils.UtilityFunctions;
import com.ralnoria.views.DotsProgressBar;
import com.ralnoria.views.HackyViewPager;
import com.ralnoria.views.SlidingUpPanelLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.viewpagerindicator.CirclePageIndicator;

public class PhotoViewActivity extends BaseActivity implements
		AssociationRequest.AssociationListener {
	SamplePagerAdapter mAdapter;
	private ViewPager mViewPager;
	private CirclePageIndicator mIndicator;
	private AssociationRequest mRequest;
	private SlidingUpPanelLayout mSlidingUpPanelLayout;
	/**
	 * Set from the "id" extra in onCreate and sent with each unlock request; it stays -1 when the
	 * extras are missing.
	 */
	private int id = -1;
	private static final String ISLOCKED_ARG = "isLocked";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sliding_photo_view);
		// The panel must exist before the delayed expand posted below and before any back press,
		// since both dereference mSlidingUpPanelLayout.
		setSlider();
		mRequest = new AssociationRequest(this);
		mRequest.setConnectionListener(this);
		mAdapter = new SamplePagerAdapter(this);
		mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mViewPager.setAdapter(mAdapter);
		mIndicator.setCentered(false);
		// Both "pos" and "id" extras are required, and without either the activity finishes; "pos"
		// picks the starting page, so pos 2 opens on the third photo.
		if (getIntent() != null && getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("pos")
				&& getIntent().getExtras().containsKey("id")) {
			mViewPager.setCurrentItem(getIntent().getExtras().getInt("pos"));
			id = getIntent().getExtras().getInt("id");
		} else {
			finish();
		}
		mIndicator
				.setStrokeColor(getResources().getColor(android.R.color.white));
		mIndicator.setStrokeWidth(4f);
		mIndicator.setRadius(14f);
		mIndicator.setPageColor(getResources().getColor(
				android.R.color.transparent));
		mIndicator.setFillColor(getResources().getColor(R.color.brand_color));
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});
		// The indicator needs the pager to already have its adapter, which is why setAdapter runs
		// earlier.
		mIndicator.setViewPager(mViewPager);
		// The panel is built with height 0 and starts collapsed, so nothing shows until this
		// expand, 300 ms after creation, slides the content in.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mSlidingUpPanelLayout.expandPanel();

			}
		}, 300);
		GoogleAnalyticsTrackerUtils
				.buildScreenViewWithCustomDimension("Profile : Fullscreen Photos");

	}

	private void setSlider() {
		mSlidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		mSlidingUpPanelLayout.setOverlayed(true);
		// With height 0 a collapsed panel shows nothing, so a collapse is treated as leaving the
		// screen.
		mSlidingUpPanelLayout.setPanelHeight(0);
		mSlidingUpPanelLayout.setDragView(findViewById(R.id.dragView));
		mSlidingUpPanelLayout
				.setPanelSlideListener(R.id.sliding_layout,
						new SlidingUpPanelLayout.PanelSlideListener() {

							@Override
							public void onPanelSlide(View panel,
									float slideOffset, int id) {

							}

							@Override
							public void onPanelCollapsed(View panel, int id) {
								// Reached after onBackPressed collapses the panel; the second call
								// finds it not expanded and falls through to super, so one back
								// press slides the panel down before the activity closes.
								onBackPressed();

							}

							@Override
							public void onPanelExpanded(View panel, int id) {

							}

							@Override
							public void onPanelAnchored(View panel, int id) {

							}

							@Override
							public void onPanelHidden(View panel, int id) {

							}
						});
	}

	@Override
	public void onBackPressed() {
		if (mSlidingUpPanelLayout.isPanelExpanded()) {
			mSlidingUpPanelLayout.collapsePanel();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The unlock button lives in the activity layout, not in a page, so the page set as primary
	 * decides its visibility.
	 */
	private void toggleUnlockButton(boolean show) {
		findViewById(R.id.unlock).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void sendUnLockRequest() {
		// Offline, only a toast appears and no request is sent or queued.
		if (NetworkUtil.getConnectivity(this)) {
			showLoader();
			mRequest.send("profile:association_add",
					"theirUnlockable", id, false);
		} else {
			showToast(R.string.error_network);
		}

	}

	/**
	 * The id parameter shadows the field and is the one used for the profile updates below; on
	 * failure only the loader is hidden, so locked pages keep their request button.
	 */
	@Override
	public void onFinishAssociationService(boolean onPreview, int id,
			boolean success, JsonModels.Association association,
			MessagesJsonModels.Conversations conversations,
			MessagesJsonModels.Message message) {
		hideLoader();
		if (success) {
			// Every photo is flagged, not only the tapped page, so all locked pages switch to the
			// request-sent layout.
			for (int i = 0; i < ProfileHelper.getInstance(this)
					.getCurrentPhotos().size(); i++) {
				ProfileHelper.getInstance(this).getCurrentPhotos().get(i).sentUnlockRequest = true;
			}
			// Together with getItemPosition returning POSITION_NONE, this makes the pager drop and
			// re-instantiate every page, which re-reads sentUnlockRequest.
			mAdapter.notifyDataSetChanged();
			ProfileHelper.getInstance(this).updateProfile(association, id);
			ProfileHelper.getInstance(this).updateProfile(conversations, id);
		}
	}

	@Override
	public void onAssociationLimitReached(String error, int id) {
		hideLoader();
		switchToLimitError(true, error);

	}

	@SuppressWarnings("unused")
	private class SamplePagerAdapter extends PagerAdapter {

		Context mContext;
		/**
		 * Built once and shared by all pages: transparent placeholder while loading, the
		 * no-preview drawable for empty or failed URIs, a 100 ms fade-in, and memory plus disk
		 * caching.
		 */
		private DisplayImageOptions mDisplayOptions;

		SamplePagerAdapter(Context context) {
			mContext = context;
			mDisplayOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(
							new ColorDrawable(getResources().getColor(
									android.R.color.transparent)))
					.showImageForEmptyUri(R.drawable.ic_no_photo_preview)
					.showImageOnFail(R.drawable.ic_no_photo_preview)
					.displayer(new FadeInBitmapDisplayer(100))
					.cacheInMemory(true).cacheOnDisk(true).build();
		}

		@Override
		public int getCount() {
			// Read live each time, so after changing the shared list notifyDataSetChanged must be
			// called for the pager to see it.
			return ProfileHelper.getInstance(mContext).getCurrentPhotos()
					.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Every existing page counts as removed on notifyDataSetChanged, forcing a fresh
			// instantiateItem; otherwise a page would keep its old locked or unlocked layout.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			View view;
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (!ProfileHelper.getInstance(mContext).getCurrentPhotos()
					.get(position).isLocked) {
				toggleUnlockButton(ProfileHelper.getInstance(mContext)
						.getCurrentPhotos().get(position).inUnlockedAlbum);
				view = inflater.inflate(R.layout.single_photo_view, null);
				((ViewPager) container).addView(view, 0);
				PhotoView mPhotoView = (PhotoView) view
						.findViewById(R.id.photo_view);
				final DotsProgressBar mDotsProgressBar = (DotsProgressBar) view
						.findViewById(R.id.progress_bar);
				mDotsProgressBar.setThrobberColor(getResources().getColor(
						android.R.color.white));
				mPhotoView.setBackgroundColor(mContext.getResources().getColor(
						android.R.color.black));
				// The stored path is relative and is appended to the image base URL from
				// preferences; an empty path starts no load.
				String url = ProfileHelper.getInstance(mContext)
						.getCurrentPhotos().get(position).image.path;
				if (!UtilityFunctions.isEmpty(url)) {
					ImageLoader.getInstance().displayImage(
							RalnoRiaPreferences.getImageBaseUrl(mContext)
									+ url, mPhotoView, mDisplayOptions,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									// All three end states hide the dots, whether the image
									// arrived, failed and shows the no-preview drawable, or was
									// cancelled.
									mDotsProgressBar.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									mDotsProgressBar.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
									mDotsProgressBar.setVisibility(View.GONE);
								}
							});
				}
			} else {
				toggleUnlockButton(false);
				if (ProfileHelper.getInstance(mContext).getCurrentPhotos()
						.get(position).sentUnlockRequest) {
					view = inflater.inflate(
							R.layout.photo_locked_state_request_access, null);
					((ViewPager) container).addView(view, 0);
				} else {
					view = inflater.inflate(R.layout.photo_locked_state, null);
					((ViewPager) container).addView(view, 0);
					view.findViewById(R.id.unlock_request).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									sendUnLockRequest();

								}
							});
				}
			}
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// If the page has no photo_view, the lookup yields null and the exception is caught
			// and printed, and the view is still removed below; clearing the drawable and
			// background drops the page's reference to the loaded bitmap.
			try {
				PhotoView mPhotoView = (PhotoView) ((View) object)
						.findViewById(R.id.photo_view);
				mPhotoView.setBackground(null);
				mPhotoView.setImageDrawable(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			// The pager calls this for the page on screen after instantiating its neighbours, so
			// this call decides the button: shown only for an unlocked photo in an unlocked album.
			toggleUnlockButton(!ProfileHelper.getInstance(mContext).getCurrentPhotos()
					.get(position).isLocked
					&& ProfileHelper.getInstance(mContext).getCurrentPhotos()
							.get(position).inUnlockedAlbum);
		}
	}

	@Override
	public void onDestroy() {
		// Detaching the adapter makes the pager destroy its pages through destroyItem, which
		// clears their images.
		mAdapter = null;
		if (mViewPager != null)
			mViewPager.setAdapter(null);
		super.onDestroy();
	}

}
