/*
 * Shows a full-screen, swipeable pager of the current user's photos from one category chosen by
 * the launching intent, starting at the page given by the pos extra. Photos are copied from the
 * shared profile helper into mPhotos, and the adapter reads its page count and image paths from
 * that list. For the public category, a set-as-main button appears whenever the current page's
 * photo id differs from the profile's main photo id. Tapping it sends a request, and onPicSet
 * reports the outcome and sets RESULT_OK on success. The pager's locked state is saved and
 * restored when the activity is recreated.
 */
package com.ralnoria.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnoria.R;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.networkrequests.SetAsMainRequest;
import uk.co.senab.photoview.PhotoView;
import com.ralnoria.utils.GoogleAnalyticsTrackerUtils;
import com.ralnoria.utils.NetworkUtil;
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

public class GalleryPhotoViewActivity extends BaseActivity implements SetAsMainRequest.SetAsMainListener {

    /**
     * Key under which the pager's locked state is stored in the saved instance state bundle.
     */
    private static final String ISLOCKED_ARG = "isLocked";
    SamplePagerAdapter mAdapter;
    private ViewPager mViewPager;
    private CirclePageIndicator mIndicator;
    private SetAsMainRequest mRequest;
    /**
     * Photos shown by the adapter; getCount returns this list's size, so the pager follows
     * whatever getPhotos puts here.
     */
    private ArrayList<JsonModels.Photo> mPhotos;
    private MyProfileHelper myProfileHelper;
    /**
     * Category taken from the intent: 0 public, 1 unlockable, 2 messaging, as getPhotos handles
     * them.
     */
    private int mCategory = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_view);
        // Status bar tint
        setStatusBarTint(getResources().getColor(android.R.color.black));
        myProfileHelper = MyProfileHelper.getInstance(this);
        mPhotos = new ArrayList<JsonModels.Photo>();
        // The intent must carry extras, because both category and pos are read from them without a
        // null check.
        mCategory = getIntent().getExtras().getInt("category");
        // Runs after setContentView because getPhotos also sets the set-as-main button's
        // visibility.
        getPhotos(mCategory);
        mRequest = new SetAsMainRequest(GalleryPhotoViewActivity.this);
        mRequest.setOnPicSetListener(this);
        mAdapter = new SamplePagerAdapter(this);
        mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mViewPager.setAdapter(mAdapter);
        // Opens on the photo index passed as pos.
        mViewPager.setCurrentItem(getIntent().getExtras().getInt("pos"));
        // Make set as main visible if current photo is not main
        int mainActive = -1;
        // mainActive stays -1 when the profile has no main photo, so the button shows for every
        // public photo whose id is not -1.
        if (myProfileHelper.getMyProfile().photo != null)
            mainActive = myProfileHelper.getMyProfile().photo.id;
        //If category viewing the public photo show set as main
        if (mCategory == 0) {
            // Checks only the starting page, whose index must lie within mPhotos; later pages are
            // checked by the listener set further down.
            findViewById(R.id.set_as_main).setVisibility(mainActive == mPhotos.get(getIntent().getExtras().getInt("pos")).id ? View.GONE : View.VISIBLE);
        }
        // Init default circle indicators
        mIndicator.setStrokeColor(getResources().getColor(android.R.color.white));
        mIndicator.setStrokeWidth(4f);
        mIndicator.setCentered(false);
        mIndicator.setRadius(14f);
        mIndicator.setPageColor(getResources().getColor(android.R.color.transparent));
        mIndicator.setFillColor(getResources().getColor(R.color.brand_color));
        // Init Views
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryPhotoViewActivity.this.onBackPressed();
            }
        });

        findViewById(R.id.set_as_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.getConnectivity(GalleryPhotoViewActivity.this)) {
                    GalleryPhotoViewActivity.this.showProgressDialog(R.string.updating_profile_pic);
                    // The photo id comes from the helper's public photo list at the current page
                    // index. The button is visible only for category 0, where mPhotos was filled
                    // from that same list.
                    mRequest.makeRequest(myProfileHelper.getMyProfilePhotos().public1.photos.get(mViewPager.getCurrentItem()).id, "public");
                } else {
                    showToast(R.string.error_network);
                }
            }
        });
        mIndicator.setViewPager(mViewPager);

        // Restores the lock state written by onSaveInstanceState; a fresh start keeps the pager's
        // default.
        if (savedInstanceState != null) {
            boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG, false);
            ((HackyViewPager) mViewPager).setLocked(isLocked);
        }
        // The listener goes on the indicator because setViewPager bound it to the pager above;
        // only the public category needs it.
        if (mCategory == 0)
            mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {

                }

                @Override
                public void onPageSelected(int i) {
                    int mainActive = -1;
                    if (myProfileHelper.getMyProfile().photo != null)
                        mainActive = myProfileHelper.getMyProfile().photo.id;
                    // Repeats the starting-page check for the newly selected page, again with -1
                    // meaning no main photo.
                    findViewById(R.id.set_as_main).setVisibility(mainActive == mPhotos.get(i).id ? View.GONE : View.VISIBLE);
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Update Profile : Photos : View Fullscreen");
    }

    /**
     * Get Photos from various categories
     *
     * @param pos photo category (0 public, 1 unlockable, 2 messaging)
     */
    private void getPhotos(int pos) {
        // Clears the list first so a repeated call does not duplicate photos.
        mPhotos.clear();
        // The button stays hidden unless the public category actually has a photo list.
        int visible = View.GONE;
        switch (pos) {
            case 0:
                // For the public category each level is null-checked and a missing list just
                // leaves mPhotos empty. The other categories read their lists without these
                // checks.
                if (myProfileHelper.getMyProfilePhotos() != null)
                    if (myProfileHelper.getMyProfilePhotos().public1 != null)
                        if (myProfileHelper.getMyProfilePhotos().public1.photos != null) {
                            visible = View.VISIBLE;
                            if (mPhotos == null)
                                mPhotos = new ArrayList<>();
                            mPhotos.addAll(myProfileHelper.getMyProfilePhotos().public1.photos);
                        }
                break;
            case 1:
                mPhotos.addAll(myProfileHelper.getMyProfilePhotos().unlockable.photos);
                break;
            case 2:
                mPhotos.addAll(myProfileHelper.getMyProfilePhotos().messaging.photos);
                break;
        }
        findViewById(R.id.set_as_main).setVisibility(visible);
    }

    @Override
    public void onPicSet(boolean status, int photoId, String photoUrl) {
        // SetAsMainRequest calls this when the request ends, and the dialog shown by the button
        // click is hidden for both outcomes.
        hideProgressDialog();
        showToast(status ? "updated successfully" : "unable to update");
        // RESULT_OK tells the caller the main photo changed; a failed update leaves the result
        // untouched.
        if (status)
            setResult(RESULT_OK);
    }

    private boolean isViewPagerActive() {
        // Only HackyViewPager has a lock flag, so saving it is skipped for any other pager.
        return (mViewPager != null && mViewPager instanceof HackyViewPager);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (isViewPagerActive()) {
            outState.putBoolean(ISLOCKED_ARG, ((HackyViewPager) mViewPager).isLocked());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * This is the Adapter used to show Photos.
     */
    private class SamplePagerAdapter extends PagerAdapter {

        Context mContext;
        private DisplayImageOptions mDisplayOptions;

        SamplePagerAdapter(Context context) {
            mContext = context;
            // Images stay transparent while loading and use the no-preview drawable for an empty
            // or failed URL. They fade in over 100 ms and are cached in memory and on disk.
            mDisplayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(new ColorDrawable(getResources().getColor(android.R.color.transparent)))
                    .showImageForEmptyUri(R.drawable.ic_no_photo_preview).showImageOnFail(R.drawable.ic_no_photo_preview)
                    .displayer(new FadeInBitmapDisplayer(100)).cacheInMemory(true).cacheOnDisk(true).build();
        }

        @Override
        public int getCount() {
            return mPhotos.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged
            // instead of keeping old views.
            return POSITION_NONE;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.single_photo_view, null);
            // The page is inflated without a parent and added at index 0; the returned view itself
            // is the key that isViewFromObject compares.
            container.addView(view, 0);
            PhotoView photo = (PhotoView) view.findViewById(R.id.photo_view);
            final DotsProgressBar mDotsProgressBar = (DotsProgressBar) view.findViewById(R.id.progress_bar);
            mDotsProgressBar.setThrobberColor(getResources().getColor(android.R.color.white));
            photo.setBackgroundColor(mContext.getResources().getColor(android.R.color.black));
            String url = mPhotos.get(position).image.path;
            // With an empty path no load starts, so none of the listener callbacks below hide the
            // progress bar.
            if (!UtilityFunctions.isEmpty(url)) {

                // The full URL is the configured image base URL followed by the photo's stored
                // path.
                ImageLoader.getInstance().displayImage(RalnoRiaPreferences.getImageBaseUrl(mContext) + url, photo, mDisplayOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        // Failure, completion and cancellation all hide the progress bar; on
                        // failure the display options still show the fallback drawable.
                        mDotsProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        mDotsProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        mDotsProgressBar.setVisibility(View.GONE);
                    }
                });
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clears the image and background before the page is removed so the view no longer
            // holds the bitmap. Any exception is only logged, and the removal still happens.
            try {
                PhotoView imageView = (PhotoView) ((View) object).findViewById(R.id.photo_view);
                imageView.setBackground(null);
                imageView.setImageDrawable(null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
