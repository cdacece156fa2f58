/*
 * Binds a horizontal list of photo thumbnails from two caller-supplied URL arrays. The thumbnail
 * array sets the row count and what each row loads, while the full-size array is only handed back
 * through getPhotos. Each row reuses a ViewHolder kept in the view's tag, hides the lock badge,
 * toggles the unlock badge from the URL marker, and asks the shared ImageLoader to fetch the
 * thumbnail with display options built once in the constructor.
 */
package com.ralnoria.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralnoria.R;
import com.ralnoria.extras.NetworkConstants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class MyPhotoListAdapter extends BaseAdapter implements NetworkConstants {
	private Context mContext;
	/**
	 * Parallel to thumbPhotos by index; never read while binding rows.
	 */
	private String[] imagePhotos;
	private String[] thumbPhotos;
	private Drawable mDrawable;

	private static class ViewHolder {
		final ImageView mImageView;
		final ImageView lock;
		final ImageView unlock;

		private ViewHolder(ImageView mImageView,ImageView lock,ImageView unlock) {
			this.lock=lock;
			this.unlock=unlock;
			this.mImageView = mImageView;
		}
	}

	private DisplayImageOptions mDisplayOptions;

	/**
	 * photos are the thumbnail URLs shown in rows; fullphotos are the matching full-size URLs. One
	 * colour drawable stands in while loading, for an empty URL and on failure, and loaded images
	 * fade in over 500 ms with memory and disk caching.
	 */
	public MyPhotoListAdapter(Context context, String[] photos,
			String[] fullphotos) {
		this.mContext = context;
		this.thumbPhotos = photos;
		this.imagePhotos = fullphotos;
		mDrawable = new ColorDrawable(context.getResources().getColor(
				R.color.profile_photo_background));
		mDisplayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(mDrawable).showImageForEmptyUri(mDrawable)
				.showImageOnFail(mDrawable)
				.displayer(new FadeInBitmapDisplayer(500)).cacheInMemory(true)
				.cacheOnDisk(true).build();

	}

	public String[] getPhotos() {
		return imagePhotos;

	}

	@Override
	public int getCount() {
		// A null thumbnail array yields an empty list rather than an exception.
		return thumbPhotos != null ? thumbPhotos.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		if (convertView == null) {
			view = (ViewGroup) ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.item_photo_hlist, null);
			holder = new ViewHolder((ImageView) view.findViewById(R.id.image),(ImageView) view.findViewById(R.id.locked_photo),(ImageView) view.findViewById(R.id.un_locked_photo));
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// This adapter never shows the lock badge; hiding it on each bind clears it from a
		// recycled row.
		holder.lock.setVisibility(View.GONE);

		// A "@@" marker in the thumbnail URL shows the unlocked badge; the marker is stripped before loading
		if(thumbPhotos[position].contains("@@")){
			// The caller's array keeps the marker, so the badge is shown again on every bind.
			holder.unlock.setVisibility(View.VISIBLE);
		}else {
			holder.unlock.setVisibility(View.GONE);

		}
		ImageLoader.getInstance().displayImage(thumbPhotos[position].replace("@@", ""),
				holder.mImageView, mDisplayOptions);
		return view;
	}
}
