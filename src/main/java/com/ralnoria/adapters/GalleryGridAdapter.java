/*
 * Backs a photo-picking grid: each photo's thumbnail is loaded by ImageLoader, and an overlay
 * marks photos whose id is a key in the selection map. The constructor turns a null photo list
 * into an empty one and caches the image base URL and placeholder color. onDataChanged replaces
 * the list and the selection map together and then redraws, so the overlays follow whichever map
 * was last supplied.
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
import com.ralnoria.utils.SortedListHashMap;
import com.ralnoria.utils.UtilityFunctions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GalleryGridAdapter extends BaseAdapter implements NetworkConstants {
    private SortedListHashMap<Integer, Boolean> mSelectedIds;
    private Context mContext;
    private String IMAGE_BASE_URL;
    private ArrayList<JsonModels.Photo> photos;
    private int imageBackground;

    /**
     * A null list passed here becomes an empty one, so getCount returns 0. onDataChanged stores
     * its list argument as given, with no such check.
     */
    public GalleryGridAdapter(Context c, ArrayList<JsonModels.Photo> photos, SortedListHashMap<Integer, Boolean> ids) {
        mContext = c;

        mSelectedIds = ids;
        this.photos = photos;
        if (this.photos == null) {
            this.photos = new ArrayList<JsonModels.Photo>();
        }

        IMAGE_BASE_URL = RalnoRiaPreferences.getImageBaseUrl(mContext);
        imageBackground = mContext.getResources().getColor(R.color.profile_photo_background);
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
     * The selection map is held by reference, so changes made to it elsewhere appear only when the
     * rows are next redrawn, for example through notifyDataSetChanged.
     */
    public void onDataChanged(ArrayList<JsonModels.Photo> photos, SortedListHashMap<Integer, Boolean> ids) {
        this.photos = photos;
        mSelectedIds = ids;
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

        // An empty thumbnail path loads no image; it clears any earlier bitmap from a recycled view
        // and sets only the background color.
        if (!UtilityFunctions.isEmpty(photos.get(position).thumbnail.path)) {
            // Uses the thumbnail path rather than the small one, with the loader's default display
            // options.
            ImageLoader.getInstance().displayImage(IMAGE_BASE_URL + photos.get(position).thumbnail.path, holder.mImageView);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(holder.mImageView);
            holder.mImageView.setImageDrawable(null);
            holder.mImageView.setBackgroundColor(imageBackground);
        }

        // Selection is matched by photo id rather than by position, so a photo keeps its overlay
        // when the list order changes, as long as the map still holds its id.
        holder.overLay.setVisibility(mSelectedIds.containsKey(photos.get(position).id) ? View.VISIBLE : View.GONE);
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
