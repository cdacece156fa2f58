/*
 * Backs a grid of messaging photos, loading each thumbnail with ImageLoader and showing an overlay
 * on photos whose isSelected flag is set. One ColorDrawable in the profile photo background color
 * serves as the image for loading, for an empty URI, for a failed load and for an empty path.
 * Loads are cached in memory and on disk. onDataChanged swaps in a new list and redraws.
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
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.extras.NetworkConstants;
import com.ralnoria.utils.UtilityFunctions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MessagingPhotoGridAdapter extends BaseAdapter implements NetworkConstants {
    private Context mContext;
    private ArrayList<JsonModels.Photo> photos;
    private Drawable mDrawable;
    private DisplayImageOptions mDisplayOptions;

    public MessagingPhotoGridAdapter(Context c, ArrayList<JsonModels.Photo> photos) {
        mContext = c;
        this.photos = photos;
        mDrawable = new ColorDrawable(mContext.getResources().getColor(R.color.profile_photo_background));
        // Because all three states share one drawable, a cell looks the same while loading, after
        // a failure and when it has no photo.
        mDisplayOptions = new DisplayImageOptions.Builder().showImageOnLoading(mDrawable)
                .showImageForEmptyUri(mDrawable).showImageOnFail(mDrawable).cacheInMemory(true)
                .cacheOnDisk(true).build();
    }

    public int getCount() {
        return photos.size();
    }

    public Object getItem(int position) {
        return 0;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * The overlay is drawn from each photo's isSelected flag, so after toggling that flag the rows
     * need a redraw, which this method issues after storing the list.
     */
    public void onDataChanged(ArrayList<JsonModels.Photo> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_add_more_photo, null);
            holder = new ViewHolder((ImageView) v.findViewById(R.id.image), v.findViewById(R.id.overLay));
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        if (!UtilityFunctions.isEmpty(photos.get(position).thumbnail.path)) {
            // The base URL is read from preferences on each bind rather than once in the
            // constructor, so a changed base URL applies to the next cells drawn.
            ImageLoader.getInstance().displayImage(RalnoRiaPreferences.getImageBaseUrl(mContext)
                    + photos.get(position).thumbnail.path, holder.mImageView, mDisplayOptions);
        } else {
            // Cancelling first stops an earlier load for this recycled view from replacing the
            // placeholder when that load finishes.
            ImageLoader.getInstance().cancelDisplayTask(holder.mImageView);
            holder.mImageView.setImageDrawable(mDrawable);
        }

        holder.overLay.setVisibility(photos.get(position).isSelected ? View.VISIBLE : View.GONE);
        return v;
    }

    private static class ViewHolder {
        final ImageView mImageView;
        final View overLay;

        private ViewHolder(ImageView mImageView, View mLayout) {
            this.mImageView = mImageView;
            this.overLay = mLayout;
        }
    }
}
