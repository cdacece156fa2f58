/*
 * Shows the current profile's photos as thumbnails, reading the list from the ProfileHelper
 * singleton on every count and bind so the adapter keeps no copy of its own. Each row shows one of
 * two things. A locked photo inside an unlocked album gets a placeholder and a lock badge. Any
 * other photo loads a thumbnail URL built from the preference base URL and the photo's thumbnail
 * path. The image view's tag holds the URL the row expects, and the load listener compares against
 * it so a recycled row only takes the bitmap it last asked for.
 */
package com.ralnoria.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralnoria.R;
import com.ralnoria.datahelpers.ProfileHelper;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.extras.NetworkConstants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Adapter for User Profile photos
 * 
 */
public class PhotoListAdapter extends BaseAdapter implements NetworkConstants {
	private Context mContext;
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
	private ProfileHelper mHelper;

	/**
	 * Display options match the other photo adapters: one colour placeholder for loading, empty
	 * URL and failure, a 500 ms fade, and memory and disk caching.
	 */
	public PhotoListAdapter(Context context) {
		this.mContext = context;
		mHelper = ProfileHelper.getInstance(context);
		mDrawable = new ColorDrawable(context.getResources().getColor(
				R.color.profile_photo_background));
		mDisplayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(mDrawable).showImageForEmptyUri(mDrawable)
				.showImageOnFail(mDrawable)
				.displayer(new FadeInBitmapDisplayer(500)).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		return mHelper.getCurrentPhotos().size();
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
		// Guards against the helper's list shrinking between getCount and this bind; an
		// out-of-range row keeps whatever its recycled view last showed.
		if(position<mHelper.getCurrentPhotos().size()){
			if(mHelper.getCurrentPhotos().get(position).inUnlockedAlbum && mHelper.getCurrentPhotos().get(position).isLocked){
				// Cancelling the pending load and setting the tag to an empty string stop a late
				// result for this view's old URL from replacing the placeholder, because the
				// listener's tag comparison will no longer match.
				ImageLoader.getInstance().cancelDisplayTask(holder.mImageView);
				holder.mImageView.setTag("");
				holder.mImageView.setImageDrawable(mDrawable);
				holder.lock.setVisibility(View.VISIBLE);
				holder.unlock.setVisibility(View.GONE);
			}else{
				holder.lock.setVisibility(View.GONE);
				holder.unlock.setVisibility(mHelper.getCurrentPhotos().get(position).inUnlockedAlbum?View.VISIBLE:View.GONE);
			final ViewHolder itemHolder = holder;
			// The base URL and the thumbnail path are joined with no separator added, so any slash
			// between them must come from one of the two values.
			String url=RalnoRiaPreferences.getImageBaseUrl(mContext)
					+ mHelper.getCurrentPhotos().get(position).thumbnail.path;
			// The tag is set before the load starts so the listener compares against this exact
			// string, ignoring case.
			itemHolder.mImageView.setTag(url);
			ImageLoader.getInstance().displayImage(url, itemHolder.mImageView,
					mDisplayOptions, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// Skip results for a recycled view that now shows another URL
							if(itemHolder.mImageView.getTag().toString().equalsIgnoreCase(imageUri))
								{itemHolder.mImageView.setImageBitmap(loadedImage);
								}
								
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});

		}
		}
		return view;
	}
}
