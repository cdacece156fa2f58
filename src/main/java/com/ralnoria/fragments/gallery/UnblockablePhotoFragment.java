/*
 * Shows the unlockable photo album as a grid hosted by a GalleryFragment, driving both photo
 * selection and opening photos in GalleryPhotoViewActivity. onViewCreated reads the unlockable
 * album from MyProfileHelper, attaches an adapter that also receives the parent's
 * getDeletedPhotoIds collection, and registers for album updates. Long press starts selection.
 * Taps keep selecting while that collection is non-empty, and otherwise launch the viewer with the
 * album's category and position.
 */
package com.ralnoria.fragments.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralnoria.R;
import com.ralnoria.activities.GalleryPhotoViewActivity;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.adapters.GalleryGridAdapter;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.fragments.BaseFragment;
import com.ralnoria.fragments.editprofile.GalleryFragment;

public class UnblockablePhotoFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, GalleryFragment.PhotoAlbumUpdateListener {

	private MyProfileHelper mHelper;
	private GridView mGridView;
	private GalleryGridAdapter mAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.grid_layout, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mHelper = MyProfileHelper.getInstance(getActivity());
		
		// All of the parent, the profile photos, the unlockable album and its list must be
		// present. If not, mAdapter stays null, and onPhotoAlbumUpdated then skips the adapter
		// refresh.
		if (getParentFrag() != null && getParentFrag() instanceof GalleryFragment && mHelper.getMyProfilePhotos() != null && mHelper.getMyProfilePhotos().unlockable != null && mHelper.getMyProfilePhotos().unlockable.photos != null) {
			mAdapter = new GalleryGridAdapter(getActivity(), mHelper.getMyProfilePhotos().unlockable.photos, ((GalleryFragment) getParentFrag()).getDeletedPhotoIds());
			mGridView = (GridView) getView().findViewById(R.id.grid_view);
			mGridView.setAdapter(mAdapter);
			// album category 1: unlockable photos
			if (getParentFrag() != null && getParentFrag() instanceof GalleryFragment)
				((GalleryFragment) getParentFrag()).setPhotoAlbumUpdateListener(this, 1);
			
			// The empty placeholder is visible only when the list has no photos; 2 photos hide it.
			findView(R.id.photo_empty_view).setVisibility(mHelper.getMyProfilePhotos().unlockable.photos.size() > 0 ? View.GONE : View.VISIBLE);
			mGridView.setOnItemClickListener(this);
			mGridView.setOnItemLongClickListener(this);
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		((GalleryFragment) getParentFrag()).onPhotoSelection(mHelper.getMyProfilePhotos().unlockable.photos.get(position).id);
		// The adapter is given the current list and id collection so the grid reflects the change
		// made by onPhotoSelection.
		mAdapter.onDataChanged(mHelper.getMyProfilePhotos().unlockable.photos, ((GalleryFragment) getParentFrag()).getDeletedPhotoIds());
		// Removing the long-press listener stops a second long press; onItemClick's viewer branch
		// registers it again.
		mGridView.setOnItemLongClickListener(null);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A non-empty id collection keeps the grid in selection mode. An empty one makes the tap
		// open the photo.
		if ((getParentFrag() != null && getParentFrag() instanceof GalleryFragment) && ((GalleryFragment) getParentFrag()).getDeletedPhotoIds().size() > 0) { 
			((GalleryFragment) getParentFrag()).onPhotoSelection(mHelper.getMyProfilePhotos().unlockable.photos.get(position).id);
			mAdapter.onDataChanged(mHelper.getMyProfilePhotos().unlockable.photos, ((GalleryFragment) getParentFrag()).getDeletedPhotoIds());
		} else {
			mGridView.setOnItemLongClickListener(this);
			
			Bundle bundle = new Bundle();
			// The viewer receives this album's category and the tapped index; the third cell gives
			// pos 2.
			bundle.putInt("category", 1);
			bundle.putInt("pos", position);
			SwitchActivity(getActivity(), GalleryPhotoViewActivity.class, bundle);
		}
	}

	@Override
	public void onPhotoAlbumUpdated() {
		if (mAdapter != null) {
			mAdapter.onDataChanged(mHelper.getMyProfilePhotos().unlockable.photos, ((GalleryFragment) getParentFrag()).getDeletedPhotoIds());
		}
		// A late update after the view or activity is gone would fail in findView, so both are
		// checked first.
		if (getView() != null && getActivity() != null) {
			findView(R.id.photo_empty_view).setVisibility(mHelper.getMyProfilePhotos().unlockable.photos.size() > 0 ? View.GONE : View.VISIBLE);	
		}
	}

	@Override
	public MenuActivity.AddShowListener getAddShowListener() {
		// This fragment supplies no AddShowListener.
		return null;
	}
	
}
