/*
 * Shows one image full screen, loaded from the relative path in the "url" intent extra, inside a
 * slide-up panel that slides in shortly after launch. Leaving goes through the panel: a back press
 * or the back button collapses it first, and the collapse callback then closes the activity. The
 * image and background are released in onDestroy.
 */
package com.ralnoria.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.ralnoria.R;
import com.ralnoria.extras.RalnoRiaPreferences;
import uk.co.senab.photoview.PhotoView;
import com.ralnoria.utils.GoogleAnalyticsTrackerUtils;
import com.ralnoria.utils.UtilityFunctions;
import com.ralnoria.views.DotsProgressBar;
import com.ralnoria.views.SlidingUpPanelLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class SinglePhotoViewActivity extends BaseActivity {
	private DisplayImageOptions mDisplayOptions;
	private SlidingUpPanelLayout mSlidingUpPanelLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sliding_single_photo);
		setSlider();
		// Transparent placeholder while loading, the no-preview drawable for empty or failed URIs,
		// a 100 ms fade-in, and memory plus disk caching.
		mDisplayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(
						new ColorDrawable(getResources().getColor(
								android.R.color.transparent)))
				.showImageForEmptyUri(R.drawable.ic_no_photo_preview)
				.showImageOnFail(R.drawable.ic_no_photo_preview)
				.displayer(new FadeInBitmapDisplayer(100)).cacheInMemory(true)
				.cacheOnDisk(true).build();
		final PhotoView mPhotoView = (PhotoView) findViewById(R.id.photo_view);
		final DotsProgressBar mDotsProgressBar = (DotsProgressBar) findViewById(R.id.progress_bar);
		mDotsProgressBar.setThrobberColor(getResources().getColor(
				android.R.color.white));
		mPhotoView.setBackgroundColor(getResources().getColor(
				android.R.color.black));
		// The launching intent must carry extras; the relative path is appended to the image base
		// URL from preferences, and an empty path starts no load.
		String url = getIntent().getExtras().getString("url");
		if (!UtilityFunctions.isEmpty(url))
			ImageLoader.getInstance().displayImage(
					RalnoRiaPreferences.getImageBaseUrl(this) + url,
					mPhotoView, mDisplayOptions, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							// Every end state hides the dots, whether the image loaded, failed or
							// was cancelled.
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

		// The panel is built with height 0 and starts collapsed, so expanding it 200 ms after
		// creation is what slides the photo into view.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mSlidingUpPanelLayout.expandPanel();

			}
		}, 200);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});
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
								// finds it not expanded and calls super, so the activity closes
								// after the panel slides down.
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

	@Override
	public void onDestroy() {
		// Clears the drawable and background before the view is torn down, so the view no longer
		// holds the loaded bitmap.
		PhotoView mPhotoView = (PhotoView) findViewById(R.id.photo_view);
		if (mPhotoView != null) {
			mPhotoView.setImageDrawable(null);
			mPhotoView.setBackground(null);
		}
		super.onDestroy();
	}

}
