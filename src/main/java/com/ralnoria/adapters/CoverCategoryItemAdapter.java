/*
 * Shows the options of one cover category from the user's own profile data, each as a thumbnail
 * with an optional name. The category is fixed by the index given to the constructor, and
 * getCount, getItem and getView read MyProfileHelper's category list on each call, so changes
 * there show after notifyDataSetChanged. onDataChanged swaps in a new selection map and redraws.
 */
package com.ralnoria.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoria.R;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.dataobjects.ProfileOptionsJsonModels;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.extras.NetworkConstants;
import com.ralnoria.utils.SortedListHashMap;
import com.ralnoria.utils.UtilityFunctions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Adapter to display the covers of a category
 * 
 */
public class CoverCategoryItemAdapter extends BaseAdapter implements NetworkConstants {

    private Context mContext;
    private SortedListHashMap<Integer, Boolean> mSelectedIds;
    /**
     * Index into MyProfileHelper's cover categories; every count and item lookup uses it, so it
     * must stay valid while the adapter is in use.
     */
    private int categoryPosition;
    private MyProfileHelper mHelper;
    private String IMAGE_BASE_URL;
    /**
     * Colour shown behind an option that has no thumbnail.
     */
    private int imageBackground;

    public CoverCategoryItemAdapter(final Context ctx, int position, SortedListHashMap<Integer, Boolean> integers) {
        mContext = ctx;
        mSelectedIds = integers;
        categoryPosition = position;
        mHelper = MyProfileHelper.getInstance(ctx);
        imageBackground = ctx.getResources().getColor(R.color.profile_photo_background);
        IMAGE_BASE_URL = RalnoRiaPreferences.getImageBaseUrl(ctx);
    }

    @Override
    public int getCount() {
        return mHelper.getMyCoverCategories().get(categoryPosition).options.size();
    }

    @Override
    public Object getItem(int position) {
        return mHelper.getMyCoverCategories().get(categoryPosition).options.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Replaces the selection map with the caller's and redraws the rows.
     */
    public void onDataChanged(SortedListHashMap<Integer, Boolean> selectedIds) {
        mSelectedIds = selectedIds;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View myView = convertView;
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the root's layout parameters are not resolved against
            // one; the holder then caches the image and name views in the tag.
            myView = inflater.inflate(R.layout.cover_category_item, null);
            holder = new ViewHolder((ImageView) myView.findViewById(R.id.image_category), ((TextView) myView.findViewById(R.id.name_category)));
            myView.setTag(holder);
        } else {
            holder = (ViewHolder) myView.getTag();
        }

        // Show the cover thumbnail, or a plain background when there is none
        String url = mHelper.getMyCoverCategories().get(categoryPosition).options.get(position).small.path;
        // A missing thumbnail sets a background colour. A recycled view has any pending load
        // cancelled and its image cleared, so it does not show the image from its last use.
        if (UtilityFunctions.isEmpty(url)) {
            ImageLoader.getInstance().cancelDisplayTask(holder.mImageView);
            holder.mImageView.setImageDrawable(null);
            holder.mImageView.setBackgroundColor(imageBackground);
        } else {
            ImageLoader.getInstance().displayImage(IMAGE_BASE_URL + url, holder.mImageView);
            // CENTER_CROP is set only on this branch; the empty-thumbnail branch leaves the scale
            // type as it was.
            holder.mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        String name = mHelper.getMyCoverCategories().get(categoryPosition).options.get(position).name;

        // An empty name hides the label; a non-empty one sets the text and makes the label visible
        // again, which a recycled row that had hidden it needs.
        if (UtilityFunctions.isEmpty(name)) {
            holder.name.setVisibility(View.GONE);
        } else {
            holder.name.setText(name);
            holder.name.setVisibility(View.VISIBLE);
        }

        return myView;
    }

    /**
     * Static holder storing the two views found once per inflated view, so recycled rows skip the
     * lookups.
     */
    private static class ViewHolder {
        final ImageView mImageView;
        final TextView name;

        private ViewHolder(ImageView imageview, TextView textview) {
            mImageView = imageview;
            name = textview;
        }
    }
}
