/*
 * Setup-wizard step for adding public photos. A photo chosen through showPhotoPickerDialog comes
 * back in onPicCaptured, which uploads it to the "public" album through PhotoUploadRequest.
 * onPhotoUpload then reads the public album from MyProfileHelper and shows it in a grid, creating
 * the adapter on the first success and refreshing it afterwards. Continue advances to the pane
 * given by getWizardFragmentAfterPublic when at least one public photo exists; otherwise a dialog
 * offers adding a photo or continuing anyway. Tapping a grid photo opens GalleryPhotoViewActivity.
 */
package com.ralnoria.fragments.setupwizard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralnoria.R;
import com.ralnoria.activities.BaseActivity;
import com.ralnoria.activities.GalleryPhotoViewActivity;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.activities.SetUpWizardActivity;
import com.ralnoria.adapters.GalleryGridAdapter;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.fragments.BaseFragment;
import com.ralnoria.networkrequests.PhotoUploadRequest;
import com.ralnoria.utils.GoogleAnalyticsTrackerUtils;
import com.ralnoria.utils.JSONBodyBuilder;
import com.ralnoria.utils.NetworkUtil;
import com.ralnoria.utils.SortedListHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicPhotoWizardFragment extends BaseFragment implements BaseActivity.OnPicCapturedListener,
        PhotoUploadRequest.PhotoUploadListener,AdapterView.OnItemClickListener {

    /**
     * Created once per view in onViewCreated and reused for each captured picture.
     */
    private PhotoUploadRequest mRequest;
    /**
     * Stays null until the first successful upload that leaves a non-empty public album; the null
     * check decides between creating and refreshing the grid.
     */
    private GalleryGridAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.grid_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Setup Wizard : Public Photos");
        showToast(R.string.toast_setup_photos);
        // The empty view starts visible and the grid hidden whatever photos the profile already
        // holds; the grid is only revealed from onPhotoUpload.
        findView(R.id.photo_empty_view).setVisibility(View.VISIBLE);
        findView(R.id.grid_view).setVisibility(View.GONE);
        findView(R.id.toolbar).setVisibility(View.VISIBLE);
        mRequest = new PhotoUploadRequest(getActivity(), this);
        // Routes the picked file back to onPicCaptured below.
        setPicCapturedListener(this);
        findView(R.id.btn_continue).setVisibility(View.VISIBLE);
        findView(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
		        // Each link in the chain may be null, so every level is checked before counting
		        // photos. One or more public photos skip the dialog.
		        if(MyProfileHelper.getInstance() != null && MyProfileHelper.getInstance().getMyProfilePhotos() != null
                    && MyProfileHelper.getInstance().getMyProfilePhotos().public1 != null && MyProfileHelper.getInstance().getMyProfilePhotos().public1.photos != null
                        && MyProfileHelper.getInstance().getMyProfilePhotos().public1.photos.size() >= 1) {
                    if(getActivity() != null && getActivity() instanceof SetUpWizardActivity){
                        ((SetUpWizardActivity)getActivity()).switchPaneFragment(MyProfileHelper.getInstance().getWizardFragmentAfterPublic(),true);
                    }
                }else{
                    continueWithoutAdding();
                }
            }
        });
        initToolbar();
    }

    /**
     * The dialog is not cancelable, so the user must choose. Add photo reopens the picker for the
     * "public" album, and the other button advances exactly as Continue does with photos present.
     */
    private void continueWithoutAdding(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.continue_photo_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.add_photo), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        showPhotoPickerDialog(false, "public");
                    }
                })
                .setNegativeButton(getString(R.string.continue_without), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if(getActivity() != null && getActivity() instanceof SetUpWizardActivity){
                            ((SetUpWizardActivity)getActivity()).switchPaneFragment(MyProfileHelper.getInstance().getWizardFragmentAfterPublic(),true);
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Only the filename is used. The upload is marked as not a cover and gets null for the last
     * builder argument. The progress dialog is closed by onPhotoUpload or onPhotoLimitReached.
     */
    @Override
    public void onPicCaptured(String filename,boolean isCover,double[] coordinates,boolean isProper) {
        if(NetworkUtil.getConnectivity(getActivity())) {
            JSONObject obj = JSONBodyBuilder.buildUploadPhoto(filename,"public",false,null);
            JSONArray array = new JSONArray();
            array.put(obj);
            String body = JSONBodyBuilder.createNew(array,getActivity()).toString();
            mRequest.makeRequest(body);
            showProgressDialog(R.string.uploading_photo);
        }else{
            showToast(R.string.error_network);
        }
    }

    private void initToolbar(){
        Toolbar mToolbar = (Toolbar)findView(R.id.toolbar);
        mToolbar.setTitle(R.string.public_photos);
        mToolbar.inflateMenu(R.menu.wizard);
        // The shared wizard menu is also inflated by other steps; the add-photo item is made
        // visible here.
        mToolbar.getMenu().findItem(R.id.action_add_photo).setVisible(true);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()){
                    case R.id.action_add_photo:
                        showPhotoPickerDialog(false, "public");
                        break;
                    case R.id.action_skip:
                        if(getActivity() != null && getActivity() instanceof SetUpWizardActivity){
                            ((SetUpWizardActivity)getActivity()).skipSetUp();
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onPhotoUpload(boolean success,String message) {
        hideProgressDialog();
        // Requires a live view and activity as well as success, since the grid is looked up
        // through findView.
        if(getView() != null && getActivity() != null && success){
            if(MyProfileHelper.getInstance().getMyProfilePhotos() != null && MyProfileHelper.getInstance().getMyProfilePhotos().public1 != null
                    && MyProfileHelper.getInstance().getMyProfilePhotos().public1.photos != null && MyProfileHelper.getInstance().getMyProfilePhotos().public1.photos.size()>0) {
                findView(R.id.photo_empty_view).setVisibility(View.GONE);

                if(mAdapter == null){
                    GridView mGridView = (GridView)findView(R.id.grid_view);
                    mGridView.setVisibility(View.VISIBLE);
                    // Each refresh passes a new, empty SortedListHashMap alongside the current
                    // photo list.
                    mAdapter = new GalleryGridAdapter(getActivity(), MyProfileHelper.getInstance().getMyProfilePhotos().public1.photos ,new SortedListHashMap<Integer, Boolean>(null));
                    mGridView.setAdapter(mAdapter);
                    mGridView.setOnItemClickListener(this);
                }else{
                    mAdapter.onDataChanged(MyProfileHelper.getInstance().getMyProfilePhotos().public1.photos, new SortedListHashMap<Integer, Boolean>(null));
                }
            }
        }
        // A failure with an empty message shows nothing, since there is no text to toast.
        if(!success && !message.equalsIgnoreCase("")){
            showToast(message);
        }
    }

    @Override
    public void onPhotoLimitReached() {
        hideProgressDialog();
    }

    @Override
    public MenuActivity.AddShowListener getAddShowListener() {
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // The tapped grid position is forwarded as "pos"; "category" is always 0 from this screen.
        bundle.putInt("category", 0);
        bundle.putInt("pos",position);
        SwitchActivity(getActivity(), GalleryPhotoViewActivity.class, bundle);
    }
}
