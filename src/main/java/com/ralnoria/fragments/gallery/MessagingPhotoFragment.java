/*
 * Shows the messaging photo album as a grid inside a GalleryFragment parent, and sends each tap
 * either to photo selection or to the full-screen viewer. onViewCreated reads the album from
 * MyProfileHelper, builds the adapter with the parent's getDeletedPhotoIds collection, and
 * registers this fragment as the parent's update listener. That id collection is the shared state:
 * while it is non-empty, taps pass photo ids to onPhotoSelection; while it is empty, a tap opens
 * GalleryPhotoViewActivity.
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

public class MessagingPhotoFragment extends BaseFragment implements AdapterView.OnItemClickListener,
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
		
		// Each link from the parent down to the photo list must exist. If any is missing, no
		// adapter, listeners or update registration are set up, and the grid stays blank.
		if (getParentFrag() != null && getParentFrag() instanceof GalleryFragment && mHelper.getMyProfilePhotos() != null && mHelper.getMyProfilePhotos().messaging != null && mHelper.getMyProfilePhotos().messaging.photos != null) {
			mAdapter = new GalleryGridAdapter(getActivity(), mHelper.getMyProfilePhotos().messaging.photos, ((GalleryFragment) getParentFrag()).getDeletedPhotoIds());
			mGridView = (GridView) getView().findViewById(R.id.grid_view);
			mGridView.setAdapter(mAdapter);
			// album category 2: messaging photos
			if (getParentFrag() != null && getParentFrag() instanceof GalleryFragment)
				((GalleryFragment) getParentFrag()).setPhotoAlbumUpdateListener(this, 2);
			
			// The placeholder shows only for an empty list: 0 photos gives VISIBLE, 4 photos gives
			// GONE.
			findView(R.id.photo_empty_view).setVisibility(mHelper.getMyProfilePhotos().messaging.photos.size() > 0 ? View.GONE : View.VISIBLE);
			mGridView.setOnItemClickListener(this);
			mGridView.setOnItemLongClickListener(this);
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		((GalleryFragment) getParentFrag()).onPhotoSelection(mHelper.getMyProfilePhotos().messaging.photos.get(position).id);
		// The adapter gets the list and the id collection again, so the grid redraws with the new
		// selection state.
		mAdapter.onDataChanged(mHelper.getMyProfilePhotos().messaging.photos, ((GalleryFragment) getParentFrag()).getDeletedPhotoIds());
		// Long press is turned off after the first use, so further picks go through onItemClick's
		// selection branch. Opening the viewer turns it back on.
		mGridView.setOnItemLongClickListener(null);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A non-empty id collection means selection is under way, so a tap passes the photo's id
		// to onPhotoSelection instead of opening the photo.
		if ((getParentFrag() != null && getParentFrag() instanceof GalleryFragment) && ((GalleryFragment) getParentFrag()).getDeletedPhotoIds().size() > 0) { 
			((GalleryFragment) getParentFrag()).onPhotoSelection(mHelper.getMyProfilePhotos().messaging.photos.get(position).id);
			mAdapter.onDataChanged(mHelper.getMyProfilePhotos().messaging.photos, ((GalleryFragment) getParentFrag()).getDeletedPhotoIds());
		} else {
			mGridView.setOnItemLongClickListener(this);
			
			// The viewer gets the album and the tapped index; tapping the fourth cell sends
			// category 2 and pos 3.
			Bundle bundle = new Bundle();
			bundle.putInt("category", 2);
			bundle.putInt("pos", position);
			SwitchActivity(getActivity(), GalleryPhotoViewActivity.class, bundle);
		}
	}

	@Override
	public void onPhotoAlbumUpdated() {
		if (mAdapter != null) {
			mAdapter.onDataChanged(mHelper.getMyProfilePhotos().messaging.photos, ((GalleryFragment) getParentFrag()).getDeletedPhotoIds());
		}
		// An update may arrive after the view is destroyed or the fragment is detached, so the
		// placeholder is touched only while both still exist.
		if (getView() != null && getActivity() != null) {
			findView(R.id.photo_empty_view).setVisibility(mHelper.getMyProfilePhotos().messaging.photos.size() > 0 ? View.GONE : View.VISIBLE);	
		}
	}

	@Override
	public MenuActivity.AddShowListener getAddShowListener() {
		return null;
	}
	
}
