/*
 * Runs the setup wizard step where the user views and adds cover photos: a tab strip over a pager
 * shows cover categories, and the toolbar offers add-photo and skip actions. The order in
 * onViewCreated matters. The profile helper is fetched first, then a personal category is inserted
 * into the helper's cover category list, and only then is the pager adapter built. Photos picked
 * through the base picker come back in onPicCaptured and are uploaded through the shared
 * PhotoUploadRequest, which reports to onPhotoUpload or onPhotoLimitReached. The Continue button
 * hands control to SetUpWizardActivity.
 */
package com.ralnoria.fragments.setupwizard;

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
import com.ralnoria.activities.SetUpWizardActivity;
import com.ralnoria.adapters.CoverPagerAdapter;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.dataobjects.ProfileOptionsJsonModels;
import com.ralnoria.fragments.BaseFragment;
import com.ralnoria.networkrequests.PhotoUploadRequest;
import com.ralnoria.utils.GoogleAnalyticsTrackerUtils;
import com.ralnoria.utils.JSONBodyBuilder;
import com.ralnoria.utils.NetworkUtil;
import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows cover photo's fragment
 */
public class CoverPhotoWizardFragment extends BaseFragment implements BaseActivity.OnPicCapturedListener,
        PhotoUploadRequest.PhotoUploadListener {
    private ViewPager mViewPager;
    /**
     * Created once in onViewCreated and reused for every upload, so onPicCaptured depends on that
     * setup having run.
     */
    private PhotoUploadRequest mRequest;
    /**
     * Optional; it is only notified after a successful upload and may stay null.
     */
    private BaseFragment.PhotoAlbumUpdateListener mListeners;
    private MyProfileHelper mHelper;//My profile data helper
    /**
     * Kept so the page-change listener can show it only on the first tab.
     */
    private MenuItem mAddPhoto;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_cover, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showToast(R.string.toast_setup_cover);
        GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Setup Wizard : Cover Photos");
        // Must be assigned before addPersonalAlbum, which reads and changes this helper's category
        // list.
        mHelper = MyProfileHelper.getInstance(getActivity());
        setPicCapturedListener(this);//for camera click
        mRequest = new PhotoUploadRequest(getActivity(), this);//for photo upload requests
        initToolbar();
        // Runs before setViewPager so the personal category is already in the list when the
        // adapter is created.
        addPersonalAlbum();
        setViewPager();
        findView(R.id.btn_continue).setVisibility(View.VISIBLE);
        findView(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment may be detached or hosted elsewhere, so the click does nothing
                // unless the activity is the wizard; it passes a null fragment and true.
                if(getActivity()!=null && getActivity() instanceof SetUpWizardActivity)
                    ((SetUpWizardActivity)getActivity()).switchPaneFragment(null,true);
            }
        });
    }
    /**
     * Uploads the picked photo as a cover photo
     */
    @Override
    public void onPicCaptured(String picPath, boolean isSponseredPhoto, final double[] crop, boolean close) {
        // When offline, only a toast is shown and no request or progress dialog is started.
        if (NetworkUtil.getConnectivity(getActivity())) {
            // Builds one upload entry of type "cover" carrying the crop values and wraps it in a
            // single-element array before the common request envelope is added.
            JSONObject obj = JSONBodyBuilder.buildUploadPhoto(picPath, "cover", true, crop);
            JSONArray array = new JSONArray();
            array.put(obj);
            String body = JSONBodyBuilder.createNew(array, getActivity()).toString();
            mRequest.makeRequest(body);
            showProgressDialog(R.string.uploading_photo);
        } else {
            showToast(R.string.error_network);
        }
    }
    /**
     * For album update listener
     * @param listener
     */
    public void setPhotoAlbumUpdateListener(PhotoAlbumUpdateListener listener) {
        mListeners = listener;
    }
    /**
     * Photo uploaded listener
     */
    @Override
    public void onPhotoUpload(boolean success, String debug) {
        // The dialog opened in onPicCaptured is closed on both outcomes.
        hideProgressDialog();
        if (success) {
            if(mListeners!=null)
                mListeners.onPhotoAlbumUpdated(false);
        }
        // A failure with an empty debug text shows no toast.
        if(!success && !debug.equalsIgnoreCase(""))
            showToast(debug);
    }

    @Override
    public void onPhotoLimitReached() {
        hideProgressDialog();
        // Replaces the dialog with the limit error screen for the "photosLimit_cover" key.
        switchToLimitError(false,"photosLimit_cover");
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findView(R.id.toolbar);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle(R.string.your_cover_photos);
        // Inflate a menu to be displayed in the toolbar
        mToolbar.inflateMenu(R.menu.wizard);
        mAddPhoto = mToolbar.getMenu().findItem(R.id.action_add_photo);
        // Set an OnMenuItemClickListener to handle menu item clicks
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_add_photo:
                        showPhotoPickerDialog(true, "cover");
                        break;
                    case R.id.action_skip:
                        if(getActivity()!=null && getActivity() instanceof SetUpWizardActivity)
                            ((SetUpWizardActivity)getActivity()).skipSetUp();
                        break;
                }
                // Returning false leaves the click not marked as consumed.
                return false;
            }
        });
    }
    /**
     * Adds personal albums in cover photos on wizard screen
     */
    private void addPersonalAlbum() {
        // Inserts only when the list has entries and its first entry is not already the personal
        // one (matched case-insensitively), so repeated view creation does not add duplicates to
        // the shared list; a null or empty list gets nothing.
        if (mHelper.getMyCoverCategories() != null && mHelper.getMyCoverCategories().size() > 0 &&
                !mHelper.getMyCoverCategories().get(0).name.equalsIgnoreCase(getString(R.string.personal))) {
            ProfileOptionsJsonModels.CoverCategories item = new ProfileOptionsJsonModels.CoverCategories();
            item.name = getResources().getString(R.string.personal);
            item.options = new ArrayList<ProfileOptionsJsonModels.StockPhoto>();
            // Copies small, large and id from each of the user's existing cover photos and flags
            // them as personal; without profile photos the category stays empty.
            if(mHelper.getMyProfilePhotos() != null && mHelper.getMyProfilePhotos().cover!=null) {
                for (int i = 0; i < mHelper.getMyProfilePhotos().cover.photos.size(); i++) {
                    ProfileOptionsJsonModels.StockPhoto cover = new ProfileOptionsJsonModels.StockPhoto();
                    cover.small = mHelper.getMyProfilePhotos().cover.photos.get(i).small;
                    cover.large = mHelper.getMyProfilePhotos().cover.photos.get(i).large;
                    cover.isPersonal = true;
                    cover.id = mHelper.getMyProfilePhotos().cover.photos.get(i).id;
                    item.options.add(cover);
                }
            }
            // Index 0 makes the personal category come first.
            mHelper.getMyCoverCategories().add(0, item);
        }
    }
    /**
     * Initializing the pager
     */
    private void setViewPager() {
        mViewPager = (ViewPager) findView(R.id.pager);
        PagerSlidingTabStrip mStrip = (PagerSlidingTabStrip) findView(R.id.tab_strip);
        CoverPagerAdapter mAdapter = new CoverPagerAdapter(getChildFragmentManager(), getActivity(), this);
        mViewPager.setAdapter(mAdapter);
        mStrip.setAllCaps(false);
        mStrip.setViewPager(mViewPager);
        // Opens on the second page when there is more than one; this happens before the page
        // listener is attached.
        if (mAdapter.getCount() > 1)
            mViewPager.setCurrentItem(1);
        mStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The add-photo action is visible only while the first page is selected.
                if(mAddPhoto!=null)
                    mAddPhoto.setVisible(position == 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    public MenuActivity.AddShowListener getAddShowListener() {
        return null;
    }

    public String getActionBarTitle() {
        return RalnoRiaApplication.getApp().getString(R.string.your_cover_photos);
    }
}
