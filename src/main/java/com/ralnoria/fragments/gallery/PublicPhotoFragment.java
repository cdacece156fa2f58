/*
 * Shows the public photo album as a grid inside a GalleryFragment parent and switches between
 * selecting photos and viewing them. onViewCreated reads the album from MyProfileHelper and builds
 * the adapter with the parent's getDeletedPhotoIds collection. It also registers this fragment so
 * the parent can push album changes through onPhotoAlbumUpdated. While that collection is
 * non-empty, taps pass photo ids to the parent's onPhotoSelection. Otherwise a tap opens
 * GalleryPhotoViewActivity for a result, which the other two album grids do not do.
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

public class PublicPhotoFragment extends BaseFragment implements AdapterView.OnItemClickListener,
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
		
		// The grid needs a GalleryFragment parent and a non-null public1 album with a photo list.
		// Unlike the other two albums, a failed check here does not leave a blank grid.
		if (getParentFrag() != null && getParentFrag() instanceof GalleryFragment && mHelper.getMyProfilePhotos() != null && mHelper.getMyProfilePhotos().public1 != null && mHelper.getMyProfilePhotos().public1.photos != null) {
			mAdapter = new GalleryGridAdapter(getActivity(), mHelper.getMyProfilePhotos().public1.photos, ((GalleryFragment) getParentFrag()).getDeletedPhotoIds());
			mGridView = (GridView) getView().findViewById(R.id.grid_view);
			mGridView.setAdapter(mAdapter);
			// album category 0: public photos
			if (getParentFrag() != null && getParentFrag() instanceof GalleryFragment)
				((GalleryFragment) getParentFrag()).setPhotoAlbumUpdateListener(this, 0);
			
			// A list of size 0 shows the empty placeholder; any other size hides it.
			findView(R.id.photo_empty_view).setVisibility(mHelper.getMyProfilePhotos().public1.photos.size() > 0 ? View.GONE : View.VISIBLE);
			mGridView.setOnItemClickListener(this);
			mGridView.setOnItemLongClickListener(this);
		} else {
			// Without a parent or data, the activity's back handling is triggered instead of
			// building the grid.
			getActivity().onBackPressed();
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		((GalleryFragment) getParentFrag()).onPhotoSelection(mHelper.getMyProfilePhotos().public1.photos.get(position).id);
		// The grid redraws with the list and the parent's updated id collection, so the
		// long-pressed cell shows its new state.
		mAdapter.onDataChanged(mHelper.getMyProfilePhotos().public1.photos, ((GalleryFragment) getParentFrag()).getDeletedPhotoIds());
		// Long press works once per round. Later picks come through onItemClick's selection branch
		// until a viewer launch turns it back on.
		mGridView.setOnItemLongClickListener(null);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// While the id collection holds anything, a tap only changes the selection and never opens
		// the viewer.
		if ((getParentFrag() != null && getParentFrag() instanceof GalleryFragment) && ((GalleryFragment) getParentFrag()).getDeletedPhotoIds().size() > 0) { 
			((GalleryFragment) getParentFrag()).onPhotoSelection(mHelper.getMyProfilePhotos().public1.photos.get(position).id);
			mAdapter.onDataChanged(mHelper.getMyProfilePhotos().public1.photos, ((GalleryFragment) getParentFrag()).getDeletedPhotoIds());
		} else {
			mGridView.setOnItemLongClickListener(this);
			
			Bundle bundle = new Bundle();
			// Category 0 marks the public album; only this album opens the viewer for a result,
			// with request code PROFILE_PHOTO_SET_REQUEST_CODE.
			bundle.putInt("category", 0);
			// The position indexes public1.photos directly; tapping the first cell sends pos 0.
			bundle.putInt("pos", position);
			startActivityForResultGallery(getActivity(), GalleryPhotoViewActivity.class, PROFILE_PHOTO_SET_REQUEST_CODE, bundle);
		}
	}

	@Override
	public void onPhotoAlbumUpdated() {
		if (mAdapter != null) {
			mAdapter.onDataChanged(mHelper.getMyProfilePhotos().public1.photos, ((GalleryFragment) getParentFrag()).getDeletedPhotoIds());
		}
		// The view and the activity are checked first because the parent may call this after the
		// grid's view has gone.
		if (getView() != null && getActivity() != null) {
			findView(R.id.photo_empty_view).setVisibility(mHelper.getMyProfilePhotos().public1.photos.size() > 0 ? View.GONE : View.VISIBLE);	
		}
	}

	@Override
	public MenuActivity.AddShowListener getAddShowListener() {
		return null;
	}
	
}
