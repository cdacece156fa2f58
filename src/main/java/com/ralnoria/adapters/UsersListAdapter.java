/*
 * Fills a list of profile cards from ProfileSummaries, picking the friends-and-favourites row
 * layout or the search-grid layout by the onProfile flag. The constructor resolves text,
 * drawables, image options and one card color scheme once, and getView reuses them for each row.
 * Rows are recycled through a ViewHolder kept in the view's tag. Friend and favourite badges come
 * straight from each profile's own fields, and onDataChanged swaps the list and triggers a redraw.
 */
package com.ralnoria.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoria.R;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.dataobjects.JsonModels.ProfileSummaries;
import com.ralnoria.extras.NetworkConstants;
import com.ralnoria.utils.UtilityFunctions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.NumberFormat;
import java.util.ArrayList;

public class UsersListAdapter extends BaseAdapter implements NetworkConstants {
    private Context mContext;
    /**
     * Held by reference and read by getCount, getItem and getView, so it must be non-null while
     * the adapter is attached.
     */
    private ArrayList<ProfileSummaries> profiles;
    private Drawable mRecentlyOnlineColor;
    private Drawable mOnlineColor;
    private Drawable mSearchFriends;
    private Drawable mSearchFavourite;
    /**
     * One overlay instance, tinted in the constructor and shared as the bottom-strip background of
     * every row.
     */
    private GradientDrawable mGradientDrawable;
    private NumberFormat mNmNumberFormat;
    private DisplayImageOptions mDisplayOptions;
    private int textColor;
    private int nameTextColor;
    /**
     * Fixed at construction, so every row this adapter inflates uses the same layout.
     */
    private boolean onProfile;
    private String distanceStringKM, distanceStringM;

    public UsersListAdapter(Context context, ArrayList<ProfileSummaries> profiles, boolean onProfile) {
        this.mContext = context;
        this.profiles = profiles;
        distanceStringKM = context.getResources().getString(R.string.km_away);
        distanceStringM = context.getResources().getString(R.string.m_away);
        this.onProfile = onProfile;
        mRecentlyOnlineColor = context.getResources().getDrawable(R.drawable.bg_recently_online_drawable);
        mSearchFavourite = context.getResources().getDrawable(R.drawable.ic_search_favourite);
        mSearchFriends = context.getResources().getDrawable(R.drawable.ic_search_friends);
        mOnlineColor = context.getResources().getDrawable(R.drawable.bg_online_drawable);
        mNmNumberFormat = NumberFormat.getIntegerInstance();
        // Shows transparent while loading and the no-photo glyph for an empty URI or a failed
        // load. Only network loads fade in over 200 ms, and images are cached in memory and on
        // disk.
        mDisplayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)))
                .showImageForEmptyUri(R.drawable.ic_no_photo_glyph)
                .showImageOnFail(R.drawable.ic_no_photo_glyph)
                .displayer(new FadeInBitmapDisplayer(200, true, false, false))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // True unless the app config names a style other than "color", matched in any letter case;
        // a null anywhere in the chain also counts as colored.
        boolean isProfileCardColored = MyProfileHelper.getInstance() == null
                || MyProfileHelper.getInstance().getAppConfig() == null
                || MyProfileHelper.getInstance().getAppConfig().appAndroid == null
                || MyProfileHelper.getInstance().getAppConfig().appAndroid.profileCardStyle == null
                || MyProfileHelper.getInstance().getAppConfig().appAndroid.profileCardStyle.equalsIgnoreCase("color");
        mGradientDrawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.bg_card_overlay);
        // Colored cards tint the overlay with the brand color passed to getAlphaColor with 0.75;
        // otherwise the overlay is white.
        mGradientDrawable.setColor(isProfileCardColored ? UtilityFunctions.getAlphaColor
                (context.getResources().getColor(R.color.brand_color),
                        0.75f) : context.getResources().getColor(android.R.color.white));
        // White text on colored cards; on white cards, black text with a brand-colored name.
        textColor = context.getResources().getColor(isProfileCardColored ? android.R.color.white : android
                .R.color.black);
        nameTextColor = context.getResources().getColor(isProfileCardColored ? android.R.color.white : R.color
                .brand_color);
    }

    public int getCount() {
        return profiles.size();
    }

    /**
     * Narrows the return type to ProfileSummaries so callers need no cast.
     */
    public ProfileSummaries getItem(int position) {
        return profiles.get(position);
    }

    /**
     * Position-based ids change whenever onDataChanged reorders profiles.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the given list itself and asks the attached view to query count and rows again.
     */
    public void onDataChanged(final ArrayList<ProfileSummaries> profiles) {
        this.profiles = profiles;
        notifyDataSetChanged();
    }

    /**
     * Inflates with no parent, which the lint suppression acknowledges; the root's layout
     * attributes are then not applied from the XML.
     */
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Both layouts must contain every id looked up below, since the holder reads the same ids
        // whichever layout onProfile selects.
        if (convertView == null) {
            convertView = (ViewGroup) LayoutInflater.from(mContext)
                    .inflate((onProfile) ? R.layout.item_friends_favourites : R.layout.item_search_grid, null);
            holder = new ViewHolder((ImageView) convertView.findViewById(R.id.image),
                    (ImageView) convertView.findViewById(R.id.status1), (TextView) convertView
                    .findViewById(R.id.name1),
                    (TextView) convertView.findViewById(R.id.age1),
                    (TextView) convertView.findViewById(R.id.location1),
                    (TextView) convertView.findViewById(R.id.distance1),
                    (ImageView) convertView.findViewById(R.id.favourite1),
                    (ImageView) convertView.findViewById(R.id.friend1),
                    convertView.findViewById(R.id.restricted),
                    convertView.findViewById(R.id.bottom_search)
            );
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Colors are set on every bind, so recycled rows always match this adapter's scheme.
        holder.bottom.setBackground(mGradientDrawable);
        holder.name1.setTextColor(nameTextColor);
        holder.age1.setTextColor(textColor);
        holder.dist1.setTextColor(textColor);
        holder.location1.setTextColor(textColor);
        // An out-of-range position returns the view unchanged, still showing its previous content.
        if (position < profiles.size()) {
            ProfileSummaries profile = profiles.get(position);
            ImageLoader.getInstance().displayImage(UtilityFunctions.getSmallPhotoUrl(mContext, profile.photo),
                    holder.mImageView1, mDisplayOptions);
            holder.name1.setText(profile.name);
            holder.age1.setText(profile.age);
            holder.location1.setText(profile.location.name);
            // Distance is in kilometres. For example, 0.237 gives "237" with the metre suffix,
            // exactly 0.5 gives "< 500", and 12.9 truncates to "12" with the kilometre suffix,
            // with grouping per the default locale.
            if (profile.distance < 1) {
                holder.dist1.setText(profile.distance == 0.5f ? "< " + ((int) (1000 * profile
                        .distance)) + distanceStringM
                        : ((int) (1000 * profile.distance)) + distanceStringM);
            } else {
                holder.dist1.setText(mNmNumberFormat.format
                        ((int) profile.distance) + distanceStringKM);
            }
            // Only statuses 1 and 2 map to a drawable; any other value hides the dot.
            Drawable statusColor = getStatusColor(profile.online);
            if (statusColor == null) {
                holder.status1.setVisibility(View.GONE);
            } else {
                holder.status1.setVisibility(View.VISIBLE);
                holder.status1.setImageDrawable(statusColor);
            }
            // Requires a non-null friend string; only "yes", in any letter case, shows the badge.
            if (profile.friend.equalsIgnoreCase("yes")) {
                holder.friend1.setVisibility(View.VISIBLE);
                holder.friend1.setImageDrawable(mSearchFriends);
            } else {
                holder.friend1.setVisibility(View.GONE);
            }
            // Each badge is set visible or gone on every bind, so a recycled row never keeps an
            // earlier profile's badge.
            if (profile.favorite) {
                holder.favourite1.setVisibility(View.VISIBLE);
                holder.favourite1.setImageDrawable(mSearchFavourite);
            } else {
                holder.favourite1.setVisibility(View.GONE);
            }
            holder.restricted.setVisibility(profile.restricted ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }

    // 1 = online, 2 = recently online
    private Drawable getStatusColor(final int type) {
        // Returns null for any value other than 1 or 2, such as 0 or 3.
        if (type == 1) {
            return mOnlineColor;
        } else if (type == 2) {
            return mRecentlyOnlineColor;
        }
        return null;
    }

    /**
     * Holds the looked-up child views of one inflated row for reuse on recycling.
     */
    private static class ViewHolder {
        final ImageView mImageView1;
        final ImageView status1, favourite1, friend1;
        final TextView name1, age1, dist1, location1;
        final View bottom, restricted;

        /**
         * Parameters arrive with location before distance and restricted before bottom; same-typed
         * views swapped here would compile but show the wrong fields.
         */
        private ViewHolder(ImageView mImageView1, ImageView status1, TextView name1,
                           TextView age1, TextView location1, TextView dist1,
                           ImageView favourite1, ImageView friend1, View restricted,
                           View bottom) {
            this.mImageView1 = mImageView1;
            this.restricted = restricted;
            this.name1 = name1;
            this.age1 = age1;
            this.bottom = bottom;
            this.dist1 = dist1;
            this.location1 = location1;
            this.status1 = status1;
            this.favourite1 = favourite1;
            this.friend1 = friend1;
        }
    }
}
