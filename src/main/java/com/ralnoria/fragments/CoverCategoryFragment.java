/*
 * Shows one cover photo category in a grid, chosen by the "pos" argument, using MyProfileHelper's
 * cover categories through CoverCategoryItemAdapter. The parent fragment is the one set with
 * setParentFragment. Category 0 registers itself as that parent's album update listener and allows
 * long-press selection. When the parent is a CoverPhotosFragment, its deleted photo id set is
 * passed to the adapter to mark selections. A tap either toggles selection while a selection is in
 * progress or opens CoverPhotoViewActivity on the tapped photo.
 */
package com.ralnoria.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralnoria.RalnoRiaApplication;
import com.ralnoria.R;
import com.ralnoria.activities.CoverPhotoViewActivity;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.adapters.CoverCategoryItemAdapter;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.dataobjects.ProfileOptionsJsonModels;
import com.ralnoria.fragments.editprofile.CoverPhotosFragment;
import com.ralnoria.fragments.setupwizard.CoverPhotoWizardFragment;

public class CoverCategoryFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, BaseFragment.PhotoAlbumUpdateListener {

    private GridView mGridView;
    private CoverCategoryItemAdapter mAdapter;
    /**
     * Index into getMyCoverCategories. Only category 0 gets listener registration, long-press
     * selection and the inserted personal photo.
     */
    private int categoryPosition;
    private MyProfileHelper myProfileHelper;

    public CoverCategoryFragment() {
        // Required empty public constructor
    }

    @Override
    public MenuActivity.AddShowListener getAddShowListener() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cover_category,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must be set before the view is created; null arguments throw here.
        categoryPosition = getArguments().getInt("pos");
        if(categoryPosition == 0 && getParentFrag() != null){
            if (getParentFrag() instanceof CoverPhotosFragment) {
                ((CoverPhotosFragment) getParentFrag()).setPhotoAlbumUpdateListener(this);
            }
            if (getParentFrag() instanceof CoverPhotoWizardFragment) {
                ((CoverPhotoWizardFragment) getParentFrag()).setPhotoAlbumUpdateListener(this);
            }
        }
        myProfileHelper = MyProfileHelper.getInstance(getActivity());
        mGridView = (GridView) getView().findViewById(R.id.cover_grid);
        // Only a CoverPhotosFragment parent supplies deleted ids; a wizard parent or no parent
        // passes null.
        mAdapter = new CoverCategoryItemAdapter(getActivity(), categoryPosition,getParentFrag() != null && getParentFrag() instanceof CoverPhotosFragment ? ((CoverPhotosFragment)getParentFrag()).getDeletedPhotoIds() : null);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        // Long-press selection is enabled only for category 0.
        mGridView.setOnItemLongClickListener(categoryPosition == 0 ? this : null);
        showEmptyView();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The first long-press selects a photo and refreshes the adapter. It then removes the
        // long-press listener until onPhotoAlbumUpdated(true) restores it, after which taps
        // continue the selection.
        if(getParentFrag() != null && (getParentFrag() instanceof CoverPhotosFragment)){
            ((CoverPhotosFragment)getParentFrag()).onPhotoSelection(myProfileHelper.getMyCoverCategories().get(categoryPosition).options.get(position).id);
            mAdapter.onDataChanged(((CoverPhotosFragment)getParentFrag()).getDeletedPhotoIds());
            mGridView.setOnItemLongClickListener(null);
            return true;
        }
        // Not consumed when the parent is not a CoverPhotosFragment.
        return false;
    }

    private void showEmptyView() {
        if(getView() != null) {
            findView(R.id.photo_empty_view).setVisibility(mAdapter.getCount()>0?View.GONE:View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap toggles selection only while the parent's deleted id set is non-empty. With no
        // selection in progress, it opens the viewer for that photo instead.
        if(categoryPosition == 0 && getParentFrag() != null && (getParentFrag() instanceof CoverPhotosFragment) && ((CoverPhotosFragment)getParentFrag()).getDeletedPhotoIds().size()>0){
            ((CoverPhotosFragment)getParentFrag()).onPhotoSelection(myProfileHelper.getMyCoverCategories().get((categoryPosition)).options.get(position).id);
            mAdapter.onDataChanged(((CoverPhotosFragment)getParentFrag()).getDeletedPhotoIds());
        }else {
            Bundle bundle = new Bundle();
            bundle.putInt("category", getArguments().getInt("pos"));
            bundle.putInt("pos", position);
            // Tells the viewer whether it was opened from a CoverPhotoWizardFragment parent.
            bundle.putBoolean("wizard", getParentFrag() != null && getParentFrag() instanceof CoverPhotoWizardFragment);
            // The result for SET_COVER_REQUEST_CODE is delivered to the host activity.
            startActivityForResult(getActivity(), CoverPhotoViewActivity.class, SET_COVER_REQUEST_CODE, bundle);
        }
    }

    @Override
    public void onPhotoAlbumUpdated(boolean isUpdated) {
        // The true branch casts the parent to CoverPhotosFragment without checking, so this path
        // expects that parent. It re-enables long-press and refreshes the grid with the current
        // deleted ids.
        if(isUpdated){
            mGridView.setOnItemLongClickListener(this);
            mAdapter.onDataChanged(((CoverPhotosFragment)getParentFrag()).getDeletedPhotoIds());
            showEmptyView();
        }else{
            // The false branch copies the first profile cover photo into a personal StockPhoto and
            // inserts it at the front of category 0, so the grid shows it first. An empty cover
            // photo list throws here.
            ProfileOptionsJsonModels.StockPhoto stockPhoto = new ProfileOptionsJsonModels.StockPhoto();
            stockPhoto.isPersonal = true;
            stockPhoto.large = myProfileHelper.getMyProfilePhotos().cover.photos.get(0).large;
            stockPhoto.small = myProfileHelper.getMyProfilePhotos().cover.photos.get(0).small;
            stockPhoto.id = myProfileHelper.getMyProfilePhotos().cover.photos.get(0).id;
            myProfileHelper.getMyCoverCategories().get(0).options.add(0,stockPhoto);
            mAdapter.onDataChanged(getParentFrag() != null && (getParentFrag() instanceof CoverPhotosFragment)?((CoverPhotosFragment)getParentFrag()).getDeletedPhotoIds():null);
            showEmptyView();
        }
    }

    public String getActionBarTitle(){
        // Reads the title through the application context, so it also works while the fragment is
        // detached.
        return RalnoRiaApplication.getApp().getString(R.string.cover);
    }
}
