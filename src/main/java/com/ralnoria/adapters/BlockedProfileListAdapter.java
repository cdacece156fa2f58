/*
 * Lists blocked profiles, each row showing the profile's name, its small photo, the block reason
 * and a remove control. Two parallel lists back the rows: profile summaries and block entries
 * share an index, so getView reads both at one position and remove deletes from both together.
 * Data arrives whole through onDataChanged, and tapping remove hands the row's position to the
 * fragment's removeBlockProfile.
 */
package com.ralnoria.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoria.R;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.dataobjects.MessagesJsonModels;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.extras.NetworkConstants;
import com.ralnoria.fragments.settings.BlockedProfileFragment;
import com.ralnoria.utils.UtilityFunctions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

/**
 * Adapter used to show the block listing page
 *
 */
public class BlockedProfileListAdapter extends BaseAdapter implements NetworkConstants {

    private Context mContext;
    /**
     * Row data; getCount uses only this list, so mBlockList must hold an entry at every index this
     * list has, or the reason lookup in getView goes out of range.
     */
    private ArrayList<JsonModels.ProfileSummaries> mListData;
    /**
     * Block entries, kept index-aligned with mListData; entry i supplies the reason shown for
     * profile i.
     */
    private ArrayList<MessagesJsonModels.Block> mBlockList;
    private DisplayImageOptions mDisplayOptions;
    private BlockedProfileFragment mFragment;
    private String IMAGE_BASE_URL;

    public BlockedProfileListAdapter(final Context ctx, final BlockedProfileFragment fm) {
        mContext = ctx;
        mFragment = fm;
        mListData = new ArrayList<>();
        mBlockList = new ArrayList<>();

        // Image options shared by all rows: a transparent placeholder while loading, the no-photo
        // glyph for an empty URI or a failed load, a 200 ms fade-in, and caching in memory and on
        // disk.
        mDisplayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(mContext.getResources().getColor(android.R.color.transparent)))
                .showImageForEmptyUri(R.drawable.ic_no_photo_glyph)
                .showImageOnFail(R.drawable.ic_no_photo_glyph)
                .displayer(new FadeInBitmapDisplayer(200, true, false, false)).cacheInMemory(true).cacheOnDisk(true)
                .build();
        // Read once here; each row's relative photo path is appended to it to form the full URL.
        IMAGE_BASE_URL = RalnoRiaPreferences.getImageBaseUrl(ctx);
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int id) {
        // The position itself serves as the row id.
        return id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder view;

        // Only a new row is inflated and given a holder; a recycled row reuses the holder stored
        // in its tag, so the lookups run once per view.
        if (convertView == null) {
            // Inflate your view
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_block_list, parent, false);
            view = new ViewHolder();

            view.name = (TextView) convertView.findViewById(R.id.name_block);
            view.reason = (TextView) convertView.findViewById(R.id.reason_block);
            view.remove = (TextView) convertView.findViewById(R.id.remove_block);
            view.image = (ImageView) convertView.findViewById(R.id.image_block);
            convertView.setTag(view);
        } else {

            // Convert it to the holder
            view = (ViewHolder) convertView.getTag();
        }

        // Set the data
        view.name.setText(mListData.get(position).name);

        // A fresh listener on every bind captures the current position, so a recycled row never
        // reports the position it showed before.
        view.remove.setOnClickListener(new CustomClick(position));

        // A missing photo, missing small size or empty path passes "", which the options turn into
        // the no-photo glyph; otherwise a path "a/b.jpg" becomes IMAGE_BASE_URL followed by
        // "a/b.jpg".
        ImageLoader.getInstance().displayImage(
                (mListData.get(position).photo == null || mListData.get(position).photo.small == null || UtilityFunctions.isEmpty(mListData.get(position).photo.small.path)) ? ""
                        : (IMAGE_BASE_URL + mListData.get(position).photo.small.path), view.image, mDisplayOptions);

        view.reason.setText(mBlockList.get(position).reason);

        return convertView;
    }

    private class ViewHolder {
        TextView name;
        TextView reason;
        TextView remove;
        ImageView image;
    }

    /**
     * Click listener to handle click events of removing blocked profile
     */
    private class CustomClick implements android.view.View.OnClickListener {

        private int position;

        public CustomClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            mFragment.removeBlockProfile(position);
        }
    }

    /**
     * The previous profile list is cleared, then both passed lists become the backing lists as
     * given, and the list redraws.
     */
    public void onDataChanged(ArrayList<JsonModels.ProfileSummaries> mListData, ArrayList<MessagesJsonModels.Block> mBlockList) {
        this.mListData.clear();
        this.mListData = mListData;
        this.mBlockList = mBlockList;
        notifyDataSetChanged();
    }

    /**
     * Removes the entry at the same index from both lists so they stay aligned; position must be
     * valid in both.
     */
    public void remove(int position) {
        mListData.remove(position);
        mBlockList.remove(position);
        notifyDataSetChanged();
    }
}
