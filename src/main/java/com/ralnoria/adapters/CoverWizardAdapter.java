/*
 * Backs a grid or list of cover photos with one row per entry in the photo list, drawing each
 * entry's small image through the shared ImageLoader. The image base URL and placeholder color are
 * read once in the constructor, so a base URL changed in preferences reaches this adapter only
 * when a new one is built. onDataChanged swaps in a new list and redraws. Rows reuse inflated
 * views through the ViewHolder kept in each view's tag.
 */
package com.ralnoria.adapters;

import android.content.Context;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CoverWizardAdapter extends BaseAdapter implements NetworkConstants {
    private Context mContext;
    private String IMAGE_BASE_URL;
    private ArrayList<JsonModels.Photo> photos;
    private int imageBackground;

    public CoverWizardAdapter(Context c, ArrayList<JsonModels.Photo> photos) {
        mContext = c;
        IMAGE_BASE_URL = RalnoRiaPreferences.getImageBaseUrl(mContext);
        this.photos = photos;
        imageBackground = mContext.getResources().getColor(R.color.profile_photo_background);
    }

    public int getCount() {
        return photos.size();
    }

    /**
     * getItem and getItemId return 0 for every position, so callers get neither the photo nor a
     * distinct id from the adapter itself.
     */
    public Object getItem(int position) {
        return 0;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Stores the given list reference and asks attached views to query getCount and getView again.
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
            v = vi.inflate(R.layout.cover_category_item, null);
            holder = new ViewHolder((ImageView) v.findViewById(R.id.image_category), v.findViewById(R.id.name_category));
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Recycled views keep the previous image or background; only one of the two branches runs,
        // so a view reused for an empty path has its old image and pending load cleared before
        // the background color is shown.
        if (!UtilityFunctions.isEmpty(photos.get(position).small.path)) {
            // The full URL is the stored base URL followed by the photo's small path. No display
            // options are passed, so the loader's defaults apply.
            ImageLoader.getInstance().displayImage(IMAGE_BASE_URL + photos.get(position).small.path, holder.mImageView);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(holder.mImageView);
            holder.mImageView.setImageDrawable(null);
            holder.mImageView.setBackgroundColor(imageBackground);
        }

        // The overlay is hidden for every position, so no row in this adapter ever shows it.
        holder.overLay.setVisibility(View.GONE);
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
