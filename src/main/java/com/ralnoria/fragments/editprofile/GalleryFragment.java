/*
 * Manages the user's photos in three pager tabs (public, unlockable, messaging), and the current
 * page index decides which album every add, count and limit lookup uses. Adding runs quota check,
 * then picker, then upload request; deleting collects tapped ids in mDeletedPhotoIds and sends
 * them in one delete request. After a successful upload or delete, the registered per-page
 * listeners are told to refresh. The pager is only built once the profile photos are loaded,
 * because the photo counts read that cached data.
 */
package com.ralnoria.fragments.editprofile;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ralnoria.R;
import com.ralnoria.activities.BaseActivity;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.adapters.GalleryPagerAdapter;
import com.ralnoria.datahelpers.DataLoadListener;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.dataobjects.JsonModels;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class GalleryFragment extends BaseFragment
        implements BaseActivity.OnPicCapturedListener, PhotoUploadRequest.PhotoUploadListener,
        GetQuotaRequest.GetQuotaListener, PhotoDeleteRequest.PhotoDeleteListener {
    /**
     * Stays null until setViewPager runs, which may wait for the profile load, so the album
     * lookups below must not run before then.
     */
    private ViewPager mViewPager;
    /**
     * Shown only while at least one photo is selected for deletion.
     */
    private MenuItem mDelete;
    private PhotoUploadRequest mRequest;
    private PhotoDeleteRequest mPhotoDeleteRequest;
    /**
     * Used as a set of selected photo ids, because every stored value is true.
     */
    private SortedListHashMap<Integer, Boolean> mDeletedPhotoIds;
    /**
     * One slot per album page, indexed by pager position.
     */
    private PhotoAlbumUpdateListener[] mListeners;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gallery_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setPicCapturedListener(this);
        // Three slots match the three album pages, so setPhotoAlbumUpdateListener with position 3
        // or more throws ArrayIndexOutOfBoundsException.
        mListeners = new PhotoAlbumUpdateListener[3];
        mRequest = new PhotoUploadRequest(getActivity(), this);
        mPhotoDeleteRequest = new PhotoDeleteRequest(getActivity());
        mPhotoDeleteRequest.setPhotoDeleteListener(this);
        mDeletedPhotoIds = new SortedListHashMap<>(null);
        initToolbar();
        // When the photos are not cached, the pager waits for the load, and the callback skips
        // everything if the view was destroyed meanwhile.
        if (MyProfileHelper.getInstance(getActivity()).getMyProfilePhotos() == null) {
            MyProfileHelper.getInstance().loadData(new DataLoadListener() {
                @Override
                public void onDataLoaded(String dataType) {
                    if (getView() != null) {
                        setViewPager();
                        openAddPhotoIfRequested();
                    }
                }
            });
        } else {
            setViewPager();
            openAddPhotoIfRequested();
        }
    }

    private void openAddPhotoIfRequested() {
        // Any arguments bundle opens the add-photo flow once the pager is built, whatever it
        // contains.
        if (getArguments() != null) {
            onAddPhotoClicked();
        }
    }

    /**
     * Reuses a quota already stored on the parent to avoid another request; otherwise a
     * GetQuotaRequest is created with this fragment as its GetQuotaListener.
     */
    private void onAddPhotoClicked() {
        // Check if quota has been set already while opening Edit profile
        if (getParentFrag() != null && getParentFrag() instanceof EditProfileFragment
                && ((EditProfileFragment) getParentFrag()).getPhotoQuota() != null) {
            onGetQuota(false, ((EditProfileFragment) getParentFrag()).getPhotoQuota());
        } else new GetQuotaRequest(getActivity(), this);
    }

    /**
     * Does nothing with an empty selection. When offline it only shows a toast and keeps the
     * selection so the user can retry. The progress dialog is hidden later through onPhotoDeleted.
     */
    private void deletePhotos() {
        if (mDeletedPhotoIds.size() > 0) {
            if (NetworkUtil.getConnectivity(getActivity())) {
                showProgressDialog(R.string.please_wait);
                mPhotoDeleteRequest.makeRequest(mDeletedPhotoIds);
            } else {
                showToast(R.string.error_network);
            }
        }
    }

    /**
     * It gets called when the user selects/deselects a photo
     * @param id : id of the photo being selected/removed
     */
    public void onPhotoSelection(int id) {
        // Toggles the id. Example: tap 5 and 9 gives size 2 with delete shown, tapping 5 again
        // leaves size 1, and tapping 9 gives 0, which hides delete.
        if (mDeletedPhotoIds.containsKey(id)) mDeletedPhotoIds.removeKey(id);
        else mDeletedPhotoIds.add(id, true);
        mDelete.setVisible(mDeletedPhotoIds.size() > 0);
    }

    /**
     * Returns the field itself, so callers see and change the same selection this fragment
     * deletes.
     */
    public SortedListHashMap<Integer, Boolean> getDeletedPhotoIds() {
        return mDeletedPhotoIds;
    }

    @Override
    public void onGetQuota(boolean onTokenExpired, JsonModels.Quota quota) {
        // The callback can arrive after the fragment is detached.
        if (getActivity() == null) return;
        // An expired token ends the screen through MenuActivity; a null quota without expiry is
        // ignored.
        if (onTokenExpired) ((MenuActivity) getActivity()).finishAndSwitch();
        else if (quota != null) {
            // Caching on the parent lets the next add skip the request.
            if (getParentFrag() != null && getParentFrag() instanceof EditProfileFragment)
                ((EditProfileFragment) getParentFrag()).setPhotoQuota(quota);
            // Example: a free user on the unlockable tab with a free limit of 3 and two photos
            // gets the picker (2 < 3), but with three photos sees the limit toast.
            int limit = getQuotaPhotoCount(quota, RalnoRiaPreferences.isPremium(getActivity()));
            if (getMyPhotoCount() < limit) // Allow user to add new photo
                showPhotoPickerDialog(false, getAlbumName());
            else showToast(R.string.photo_limit_reached);
        }
    }

    @Override
    public void onPicCaptured(String path, boolean uploadCover, double[] coord, boolean camera) {
        // The album is read from the current tab when the picture arrives, not when add was
        // tapped.
        if (NetworkUtil.getConnectivity(getActivity())) {
            // The photo is sent as a one-element array. The dialog is shown after the request
            // starts and is hidden in onPhotoUpload or onPhotoLimitReached.
            JSONObject photoData = JSONBodyBuilder.buildUploadPhoto(
                    path, getAlbumName(), false, null);
            JSONArray photoArray = new JSONArray();
            photoArray.put(photoData);
            String requestBody = JSONBodyBuilder.createNew(photoArray, getActivity()
            ).toString();
            mRequest.makeRequest(requestBody);
            showProgressDialog(R.string.uploading_photo);
        } else showToast(R.string.error_network);
    }

    /**
     * Add a listener to receive callback when a photo album is updated
     * @param listener : The listener to be notified
     * @param position : The position in viewpager of the fragment
     */
    public void setPhotoAlbumUpdateListener(PhotoAlbumUpdateListener listener, int position) {
        mListeners[position] = listener;
    }

    @Override
    public void onPhotoUpload(boolean uploaded, String message) {
        // Also reached from onPhotoDeleted with an empty message.
        hideProgressDialog();
        if (uploaded) {
            for (int i = 0; i < mListeners.length; i++) {
                // Stops at the first empty slot. Example: with pages 0 and 2 registered but not 1,
                // only page 0 is notified.
                if (mListeners[i] == null) break;
                mListeners[i].onPhotoAlbumUpdated();
            }
        }
        // An empty message suppresses the toast, which keeps delete failures silent.
        if (!uploaded && !message.equalsIgnoreCase("")) showToast(message);
    }

    @Override
    public void onPhotoLimitReached() {
        hideProgressDialog();
        // Reports the limit for the album of the current tab.
        switchToLimitError(false, getAlbumLimitErrorType());
    }

    @Override
    public void onPhotoDeleted(boolean isDeleted) {
        // The selection is cleared only on success, so a failed delete keeps it for retry; either
        // way onPhotoUpload hides the dialog and refreshes the albums on success.
        if (isDeleted) {
            mDeletedPhotoIds.clear();
            mDelete.setVisible(false);
        }
        onPhotoUpload(isDeleted, "");
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findView(R.id.toolbar);
        mToolbar.setTitle(getActivity().getString(R.string.your_photos));
        // Only phones get a back arrow; on tablets the toolbar has no navigation icon.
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
        // Must follow inflateMenu, because the item exists only after the menu is inflated.
        mDelete = mToolbar.getMenu().findItem(R.id.action_delete_photo);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_add_photo:
                        onAddPhotoClicked();
                        return true;
                    case R.id.action_delete_photo:
                        deletePhotos();
                        return true;
                }
                // Other items return false so they are not consumed here.
                return false;
            }
        });
    }

    private void setViewPager() {
        mViewPager = (ViewPager) findView(R.id.pager);
        final PagerSlidingTabStrip mStrip = (PagerSlidingTabStrip) findView(R.id.tab_strip);
        final GalleryPagerAdapter mAdapter = new GalleryPagerAdapter(getChildFragmentManager(),
        getActivity(), this);
        mViewPager.setAdapter(mAdapter);
        // Keeps up to three pages on each side alive, so none of the three album pages is torn
        // down while off screen.
        mViewPager.setOffscreenPageLimit(3);
        mStrip.setViewPager(mViewPager);
        // The first page is tracked here because onPageSelected does not fire for the initial
        // page.
        GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension(
                "Update Profile : Photos : " + mAdapter.getPageTitle(0));
        mStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension(
                        "Update Profile : Photos : " + mAdapter.getPageTitle(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Index 0, 1 and 2 map to the three albums, with anything else falling back to public; the
     * three lookups below use the same mapping and must stay in step.
     */
    private String getAlbumName() {
        switch (mViewPager.getCurrentItem()) {
            case 0:
                return "public";
            case 1:
                return "unlockable";
            case 2:
                return "messaging";
            default:
                return "public";
        }
    }

    private String getAlbumLimitErrorType() {
        switch (mViewPager.getCurrentItem()) {
            case 0:
                return "photosLimit_public";
            case 1:
                return "photosLimit_unlockable";
            case 2:
                return "photosLimit_messaging";
            default:
                return "photosLimit_public";
        }
    }

    /**
     * Reads the cached profile photos, which are non-null once the pager exists.
     */
    private int getMyPhotoCount() {
        switch (mViewPager.getCurrentItem()) {
            case 0:
                return MyProfileHelper.getInstance().getMyProfilePhotos().public1.photos.size();
            case 1:
                return MyProfileHelper.getInstance().getMyProfilePhotos().unlockable.photos.size();
            case 2:
                return MyProfileHelper.getInstance().getMyProfilePhotos().messaging.photos.size();
            default:
                return MyProfileHelper.getInstance().getMyProfilePhotos().public1.photos.size();
        }
    }

    /**
     * Picks the premium or free limit for the album of the current tab.
     */
    private int getQuotaPhotoCount(JsonModels.Quota quota, boolean isPremium) {
        switch (mViewPager.getCurrentItem()) {
            case 0:
                return isPremium ? quota.photosLimit_public.premium : quota.photosLimit_public.free;
            case 1:
                return isPremium ? quota.photosLimit_unlockable.premium : quota.photosLimit_unlockable.free;
            case 2:
                return isPremium ? quota.photosLimit_messaging.premium : quota.photosLimit_messaging.free;
            default:
                return isPremium ? quota.photosLimit_public.premium : quota.photosLimit_public.free;
        }
    }

    @Override
    public MenuActivity.AddShowListener getAddShowListener() {
        return null;
    }

    /**
     * Implemented by the album pages so they can reload after an upload or delete.
     */
    public interface PhotoAlbumUpdateListener {
        public void onPhotoAlbumUpdated();
    }
}
