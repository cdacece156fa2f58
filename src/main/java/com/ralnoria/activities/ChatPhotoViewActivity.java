/*
 * Shows the attachments of one chat message as full-screen, zoomable photos in a swipeable pager.
 * onCreate reads a message index and a starting photo index from the intent extras. It looks the
 * message up in the shared ChatMessagesHelper list and puts its attachment list in the images
 * field, which the pager adapter reads. The adapter builds one page per attachment, loads each
 * image from the preferences' image base URL plus its path, and hides that page's progress dots
 * once loading ends in any way. The pager's lock state is saved under the isLocked key and
 * restored when the activity is recreated.
 */
package com.ralnoria.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnoria.R;
import com.ralnoria.datahelpers.ChatMessagesHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.dataobjects.MessagesJsonModels;
import com.ralnoria.extras.RalnoRiaPreferences;
import uk.co.senab.photoview.PhotoView;
import com.ralnoria.utils.GoogleAnalyticsTrackerUtils;
import com.ralnoria.utils.UtilityFunctions;
import com.ralnoria.views.DotsProgressBar;
import com.ralnoria.views.HackyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class ChatPhotoViewActivity extends BaseActivity {
	private static final String ISLOCKED_ARG = "isLocked";
	private ViewPager mViewPager;
	/**
	 * Starts as an empty list so the adapter has something to count, then is replaced by the
	 * message's attachment list, which may be null.
	 */
	private ArrayList<JsonModels.Photo> images;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_view);

		images = new ArrayList<JsonModels.Photo>();

		// Both keys must be present; without them the activity closes without building the pager.
		if (getIntent() != null && getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("itemPosition")
				&& getIntent().getExtras().containsKey("listPosition")) {

			final int itemPosition = getIntent().getExtras().getInt("itemPosition");
			final int listPosition = getIntent().getExtras().getInt("listPosition");

			// listPosition indexes the shared chat message list; an index at or past its size
			// closes the screen.
			if (listPosition < ChatMessagesHelper.getInstance().getChatMessages().size()) {
				MessagesJsonModels.Message message = ChatMessagesHelper.getInstance().getChatMessages().get(listPosition);
				images = message.attachments;
				if (images == null || images.size() == 0)
					finish();
			} else {
				finish();
			}

			setStatusBarTint(getResources().getColor(android.R.color.black));

			final SamplePagerAdapter mAdapter = new SamplePagerAdapter(this);
			mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
			final CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
			mViewPager.setAdapter(mAdapter);
			// itemPosition selects the starting photo; it is set after setAdapter so the pager
			// already has pages to move to.
			mViewPager.setCurrentItem(itemPosition);
			mIndicator.setStrokeColor(getResources().getColor(android.R.color.white));
			mIndicator.setStrokeWidth(4);
			mIndicator.setCentered(false);
			mIndicator.setRadius(14);
			mIndicator.setPageColor(getResources().getColor(android.R.color.transparent));
			mIndicator.setFillColor(getResources().getColor(R.color.brand_color));

			findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			// Bound after the pager has its adapter, so the indicator draws one circle per
			// attachment.
			mIndicator.setViewPager(mViewPager);
			// A lock flag exists only in a bundle written by onSaveInstanceState; a fresh start
			// leaves the pager's default.
			if (savedInstanceState != null) {
				boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG, false);
				((HackyViewPager) mViewPager).setLocked(isLocked);
			}
			GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Messaging: Conversation : Fullscreen Photos");
		}else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		try {
			// No enter animation, and the closing screen slides off the bottom; any exception is
			// only printed because the back navigation has already been handled.
			overridePendingTransition(0,R.anim.slide_out_bottom);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * mViewPager stays null when onCreate closed the screen before the pager setup, so saving
	 * state then skips the lock flag.
	 */
	private boolean isViewPagerActive() {
		return (mViewPager != null && mViewPager instanceof HackyViewPager);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (isViewPagerActive()) {
			outState.putBoolean(ISLOCKED_ARG, ((HackyViewPager) mViewPager).isLocked());
		}
		super.onSaveInstanceState(outState);
	}

	private class SamplePagerAdapter extends PagerAdapter {
		Context mContext;
		private DisplayImageOptions mDisplayOptions;

		/**
		 * All three placeholders are transparent, so a loading, missing or failed image shows only
		 * the black page background; loaded images are cached in memory and on disk.
		 */
		SamplePagerAdapter(Context context) {
			mContext = context;
			Drawable transparentDrawable = new ColorDrawable(getResources().getColor(android.R.color.transparent));
			mDisplayOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(transparentDrawable)
					.showImageForEmptyUri(transparentDrawable)
					.showImageOnFail(transparentDrawable)
					.displayer(new FadeInBitmapDisplayer(100))
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();

		}

		@Override
		public int getCount() {
			// images is null when the message carries no attachment list, which gives zero pages.
			return images == null ? 0 : images.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged instead of
			// keeping the existing views.
			return POSITION_NONE;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			final LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The inflated page view itself is returned to the pager as the page's key and matched
			// back by identity in isViewFromObject.
			final View imageLayout = mLayoutInflater.inflate(R.layout.single_photo_view, null);
			((ViewPager) container).addView(imageLayout, 0);
			final PhotoView photoView = (PhotoView) imageLayout.findViewById(R.id.photo_view);
			final DotsProgressBar mDotsProgressBar = (DotsProgressBar) imageLayout.findViewById(R.id.progress_bar);
			mDotsProgressBar.setThrobberColor(getResources().getColor(android.R.color.white));
			photoView.setBackgroundColor(mContext.getResources().getColor(android.R.color.black));

			String url = images.get(position).image.path;
			// An empty path skips loading; otherwise the full URL is the image base URL from
			// preferences followed by the attachment path.
			if (!UtilityFunctions.isEmpty(url))
			ImageLoader.getInstance().displayImage(RalnoRiaPreferences.getImageBaseUrl(mContext)+url, photoView, mDisplayOptions,
					new ImageLoadingListener() {

						// Failure, completion and cancellation each hide the progress dots; the
						// start of loading changes nothing.
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							mDotsProgressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							mDotsProgressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							mDotsProgressBar.setVisibility(View.GONE);
						}
					});
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			try{
				// Clearing the background and drawable drops the page's references to the loaded
				// image before the view leaves the pager; a failure here is printed and the view
				// is still removed.
				final PhotoView photoView = (PhotoView) ((View) object).findViewById(R.id.photo_view);
				photoView.setBackground(null);
				photoView.setImageDrawable(null);
			}catch (Exception e){
				e.printStackTrace();
			}
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}
	}
}
