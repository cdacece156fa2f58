/*
 * Shows the cover photo options of one category full-screen in a swipeable pager and lets the user
 * make the shown one their main cover. The category and starting page come from the "data" bundle
 * in the intent, and the options list is read from MyProfileHelper each time it is needed. The
 * current main cover is kept as mainId for category 0 and as mainRef for the other categories. On
 * every page change toggleSetAsMain compares it with the visible option to show or hide the
 * set-as-main button. Category 0 goes through SetAsMainRequest and answers in onPicSet; other
 * categories post a JSON command through UserRequestApi, and parseDataTask parses the reply off
 * the UI thread.
 */
package com.ralnoria.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnoria.R;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.dataobjects.ProfileOptionsJsonModels;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;
import com.ralnoria.networkrequests.SetAsMainRequest;
import com.ralnoria.networkrequests.UserRequestApi;
import uk.co.senab.photoview.PhotoView;
import com.ralnoria.utils.GoogleAnalyticsTrackerUtils;
import com.ralnoria.utils.JSONBodyBuilder;
import com.ralnoria.utils.NetworkUtil;
import com.ralnoria.utils.UtilityFunctions;
import com.ralnoria.views.DotsProgressBar;
import com.ralnoria.views.HackyViewPager;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.viewpagerindicator.CirclePageIndicator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoverPhotoViewActivity extends BaseActivity implements SetAsMainRequest.SetAsMainListener,AppRequest {
	private static final String ISLOCKED_ARG = "isLocked";
	private ViewPager mViewPager;
	private MyProfileHelper myProfileHelper;
	/**
	 * Index into getMyCoverCategories; 0 means options are matched by numeric id, any other value
	 * means they are matched by string ref.
	 */
	private int category = 0;
	/**
	 * mainRef null or empty, like mainId 0, counts as no main cover, and the button is then shown
	 * on every page.
	 */
	private String mainRef = null;
	private int mainId = 0;
	private SetAsMainRequest mSetAsMainRequest;
	SamplePagerAdapter mAdapter;
	private CirclePageIndicator mIndicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_view);
		setStatusBarTint(getResources().getColor(android.R.color.black));

		myProfileHelper = MyProfileHelper.getInstance(this);
		// Without a loaded profile or cover, mainRef and mainId keep their unset values.
		if(MyProfileHelper.getInstance().getMyProfile() != null){
			if(MyProfileHelper.getInstance().getMyProfile().cover != null) {
				mainRef = MyProfileHelper.getInstance().getMyProfile().cover.ref;
				mainId = MyProfileHelper.getInstance().getMyProfile().cover.id;
			}
		}
		// The "data" bundle must be present; category, pos and the wizard flag are all read from
		// it.
		category = getIntent().getBundleExtra("data").getInt("category");
		mAdapter = new SamplePagerAdapter(this);
		mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mViewPager.setAdapter(mAdapter);
		int pos = getIntent().getBundleExtra("data").getInt("pos");
		mViewPager.setCurrentItem(pos);
		// The page-change listener is not attached yet, so the button state for the starting page
		// is set directly here.
		toggleSetAsMain(pos);
		mSetAsMainRequest = new SetAsMainRequest(this);
		mSetAsMainRequest.setOnPicSetListener(this);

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

		findViewById(R.id.set_as_main).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSetAsMainRequest();
			}
		});
		// Page changes reach this listener through the indicator, which is bound to the pager at
		// the end of setup.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				toggleSetAsMain(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		mIndicator.setViewPager(mViewPager);
		if (savedInstanceState != null) {
			boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG, false);
			((HackyViewPager) mViewPager).setLocked(isLocked);
		}
		GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Update Profile : Cover : View Fullscreen");
	}

	private void toggleSetAsMain(int position) {
		// Category 0 compares ids: with mainId 12 the button hides on a page whose option id is 12
		// and shows on one whose id is 7. Other categories compare refs ignoring case, so "Abc"
		// matches "abc".
		if (category == 0)
			findViewById(R.id.set_as_main).setVisibility(mainId == 0 || mainId != myProfileHelper.getMyCoverCategories().get(category).options.get(position).id ? View.VISIBLE : View.GONE);
		else
			findViewById(R.id.set_as_main).setVisibility(mainRef == null || mainRef.equalsIgnoreCase("") || !myProfileHelper.getMyCoverCategories().get(category).options.get(position).ref.equalsIgnoreCase(mainRef) ? View.VISIBLE : View.GONE);

	}

	private void sendSetAsMainRequest() {
		// Without connectivity only a toast is shown and no request is sent.
		if (NetworkUtil.getConnectivity(CoverPhotoViewActivity.this)) {
			// The dialog is hidden again by onPicSet, onRequestFailed or
			// parseDataTask.onPostExecute, depending on which path answers.
			showProgressDialog(R.string.updating_cover_pic);
			if (category == 0)
				mSetAsMainRequest.makeRequest(myProfileHelper.getMyCoverCategories().get(0).options.get(mViewPager.getCurrentItem()).id, "cover");
			else {
				String ref = myProfileHelper.getMyCoverCategories().get(category).options.get(mViewPager.getCurrentItem()).ref;
				// The body is a JSON array holding one stock-cover command for the visible page's
				// ref, wrapped by createNew before sending; the reply arrives in
				// onRequestCompleted or onRequestFailed.
				JSONObject coverSetCommand = JSONBodyBuilder.buildStockCoverSet(ref);
				JSONArray body = new JSONArray();
				body.put(coverSetCommand);
				String mRequestBody = JSONBodyBuilder.createNew(body, CoverPhotoViewActivity.this).toString();
				UserRequestApi.getInstance().sendRequest(mRequestBody, "tag_request", this, CoverPhotoViewActivity.this);
			}
		} else {
			showToast(R.string.error_network);
		}
	}

	@Override
	public void onPicSet(boolean success, int id, String ref) {
		// The stored id and ref take the values reported here before success is checked.
		hideProgressDialog();
		mainId = id;
		mainRef = ref;
		showToast(success ? "updated successfully" : "unable to update");
		if (success) {
			findViewById(R.id.set_as_main).setVisibility(View.GONE);
			// In the wizard flow a successful change closes the screen.
			if(getIntent().getBundleExtra("data").getBoolean("wizard"))
				finish();
		}
	}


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

	@Override
	public <T> void onRequestStarted(BaseTask<T> listener) {

	}

	@Override
	public <T> void onRequestCompleted(BaseTask<T> listener) {
		// Parsing moves to parseDataTask, and the progress dialog stays up until its
		// onPostExecute.
		String output = listener.getJsonResponse().toString();
		new parseDataTask(output).execute();
	}

	@Override
	public <T> void onRequestFailed(BaseTask<T> listener) {
		hideProgressDialog();
		showToast("unable to update");
	}

	@Override
	public <T> void onTokenExpired() {

	}

	private class SamplePagerAdapter extends PagerAdapter {
		Context mContext;
		private DisplayImageOptions mDisplayOptions;

		/**
		 * Missing or failing images show the no-photo placeholder, while a loading image shows
		 * transparent over the black background.
		 */
		SamplePagerAdapter(Context context) {
			mContext = context;
			mDisplayOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(new ColorDrawable(getResources().getColor(android.R.color.transparent)))
					.showImageForEmptyUri(R.drawable.ic_no_photo_preview)
					.showImageOnFail(R.drawable.ic_no_photo_preview)
					.displayer(new FadeInBitmapDisplayer(100))
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();
		}

		@Override
		public int getCount() {
			// Page count is the option count of the chosen category, read again on each call.
			return myProfileHelper.getMyCoverCategories().get(category).options.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every page rebuild on notifyDataSetChanged.
			return POSITION_NONE;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			final LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View imageLayout = mLayoutInflater.inflate(R.layout.single_photo_view, null);
			((ViewPager) container).addView(imageLayout, 0);
			final PhotoView photoView = (PhotoView) imageLayout.findViewById(R.id.photo_view);
			final DotsProgressBar mDotsProgressBar = (DotsProgressBar) imageLayout.findViewById(R.id.progress_bar);
			mDotsProgressBar.setThrobberColor(getResources().getColor(android.R.color.white));
			photoView.setBackgroundColor(mContext.getResources().getColor(android.R.color.black));

			// The option's large image path is appended to the image base URL; an empty path skips
			// the load.
			String url = myProfileHelper.getMyCoverCategories().get(category).options.get(position).large.path;
			if (!UtilityFunctions.isEmpty(url))
				ImageLoader.getInstance().displayImage(RalnoRiaPreferences.getImageBaseUrl(mContext) + url, photoView, mDisplayOptions,
						new ImageLoadingListener() {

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
			try {
				// Clearing the background and drawable releases the page's image before removal;
				// any failure is printed and the view is still removed.
				final PhotoView photoView = (PhotoView) ((View) object).findViewById(R.id.photo_view);
				photoView.setBackground(null);
				photoView.setImageDrawable(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}
	}

	/**
	 * Turns the UserRequestApi reply into a profile and, on success, applies the new cover.
	 */
	private class parseDataTask extends AsyncTask<Void, Void, Integer> {
		JsonModels.UserProfileResponse data;
		String output;

		public parseDataTask(String output) {
			this.output = output;
		}

		@Override
		protected Integer doInBackground(Void... params) {

			Gson gson = new Gson();
			// Runs on a background thread; the result travels in the data field, so the returned
			// value is unused.
			data = gson.fromJson(output, JsonModels.UserProfileResponse.class);
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			hideProgressDialog();
			// Success needs processed "true" and a non-empty results list whose first entry has
			// status "true"; any other reply only hides the dialog.
			if (this != null && data != null && data.processed.equalsIgnoreCase("true") && data.results != null
					&& data.results.size() > 0 && data.results.get(0).status.equalsIgnoreCase("true")) {
				// The returned profile replaces the stored one, and its cover becomes the new main
				// id and ref that toggleSetAsMain compares against.
				MyProfileHelper.getInstance().setMyProfile(data.results.get(0).output.profile);
				findViewById(R.id.set_as_main).setVisibility(View.GONE);
				mainId = data.results.get(0).output.profile.cover.id;
				mainRef = data.results.get(0).output.profile.cover.ref;
				if(CoverPhotoViewActivity.this.getIntent().getBundleExtra("data").getBoolean("wizard"))
					finish();
			}
			
			super.onPostExecute(result);
		}
	}
}
