/*
 * Pages through the image URLs of the "photos" extra, one zoomable PhotoView per page, starting at
 * the index in "pos". A CirclePageIndicator is styled and then bound to the pager, so it shows one
 * dot per page with the current one filled in the brand colour. PhotoPagerAdapter builds each page
 * only when the pager asks for it: it inflates the page, starts an asynchronous load through
 * Universal Image Loader and hides that page's throbber when the load ends. The shared photo_view
 * layout's set_as_main control is hidden on this screen.
 */
package com.ralnoria.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnoria.R;
import com.ralnoria.views.DotsProgressBar;
import com.ralnoria.views.HackyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.viewpagerindicator.CirclePageIndicator;

import uk.co.senab.photoview.PhotoView;

/**
 * Full-screen pager over the user's own photos: the image URLs of the "photos" extra, opened at
 * the index of the "pos" extra.
 */
public class MyProfilePhotoViewActivity extends BaseActivity {

    /**
     * Null when the extra is absent, in which case the pager has no pages.
     */
    private String[] mPhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_view);
        setStatusBarTint(getResources().getColor(android.R.color.black));

        // The activity must be started with extras, since getExtras() is dereferenced directly
        // here and below.
        mPhotos = getIntent().getExtras().getStringArray("photos");
        findViewById(R.id.set_as_main).setVisibility(View.GONE);

        HackyViewPager viewPager = (HackyViewPager) findViewById(R.id.view_pager);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        viewPager.setAdapter(new PhotoPagerAdapter(this));
        // Runs after setAdapter so the pager knows the page count; a missing "pos" reads as 0, the
        // first page.
        viewPager.setCurrentItem(getIntent().getExtras().getInt("pos"));
        indicator.setStrokeColor(getResources().getColor(android.R.color.white));
        indicator.setStrokeWidth(4f);
        indicator.setCentered(false);
        indicator.setRadius(14f);
        indicator.setPageColor(getResources().getColor(android.R.color.transparent));
        indicator.setFillColor(getResources().getColor(R.color.brand_color));
        // Binding comes after the styling calls above, so the dots are first drawn with these
        // colours and sizes.
        indicator.setViewPager(viewPager);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private class PhotoPagerAdapter extends PagerAdapter {
        private Context mContext;
        private DisplayImageOptions mDisplayOptions;

        PhotoPagerAdapter(Context context) {
            mContext = context;
            // One transparent drawable serves loading, empty URI and failure, so the black page
            // background shows and the throbber alone signals loading; memory and disk caching let
            // a revisited page appear without downloading again.
            Drawable transparent = new ColorDrawable(getResources().getColor(android.R.color.transparent));
            mDisplayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(transparent)
                    .showImageForEmptyUri(transparent)
                    .showImageOnFail(transparent)
                    .displayer(new FadeInBitmapDisplayer(100))
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }

        @Override
        public int getCount() {
            // Guards the case of a missing "photos" extra.
            return mPhotos == null ? 0 : mPhotos.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated without a parent, then added to the container and returned as
            // its own key object, which isViewFromObject compares by identity.
            View page = LayoutInflater.from(mContext).inflate(R.layout.single_photo_view, null);
            container.addView(page, 0);
            PhotoView photoView = (PhotoView) page.findViewById(R.id.photo_view);
            final DotsProgressBar progressBar = (DotsProgressBar) page.findViewById(R.id.progress_bar);
            progressBar.setThrobberColor(getResources().getColor(android.R.color.white));
            photoView.setBackgroundColor(getResources().getColor(android.R.color.black));
            // displayImage returns at once; each of the three endings below, failure, completion
            // or cancellation, hides this page's throbber, so it does not keep spinning over an
            // image that will not come.
            ImageLoader.getInstance().displayImage(mPhotos[position], photoView, mDisplayOptions,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key object is the page view itself, so removing it undoes instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity test, matching the page view returned as the key.
            return view == object;
        }
    }
}
