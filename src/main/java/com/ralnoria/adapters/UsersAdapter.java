/*
 * Fills a grid or list of profile cards from a list of ProfileSummaries, loading each photo
 * asynchronously through the shared ImageLoader. The constructor resolves text, drawables, image
 * options and one card color scheme up front, and getView reuses them for every row. Rows are
 * recycled through a ViewHolder kept in each view's tag. Friend and favourite badges are looked up
 * per profile in the AssociationHelper singleton, and onDataChanged swaps the backing list and
 * makes the attached view redraw.
 */
package com.ralnoria.adapters;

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
import com.ralnoria.datahelpers.AssociationHelper;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.dataobjects.JsonModels.ProfileSummaries;
import com.ralnoria.extras.NetworkConstants;
import com.ralnoria.utils.UtilityFunctions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.NumberFormat;
import java.util.ArrayList;

public class UsersAdapter extends BaseAdapter implements NetworkConstants {
    private Context mContext;
    /**
     * The caller's list is held by reference; getCount, getItem and getView all read it, so it
     * must be non-null before the view first asks for rows.
     */
    private ArrayList<ProfileSummaries> profiles;
    private Drawable mRecentlyOnlineColor;
    private Drawable mOnlineColor;
    private Drawable mSearchFriends;
    private Drawable mSearchFavourite;
    /**
     * A single overlay instance, tinted once in the constructor and set as the bottom-strip
     * background of every row, so all cards share it.
     */
    private GradientDrawable mGradientDrawable;
    private DisplayImageOptions mDisplayOptions;
    private NumberFormat mNmNumberFormat;
    private int textColor;
    private int nameTextColor;
    private AssociationHelper mAssociationHelper;
    /**
     * Suffixes appended directly after the number built in getView, for distances of one kilometre
     * and more or under one kilometre respectively.
     */
    private String distanceStringKM, distanceStringM;

    public UsersAdapter(Context context, ArrayList<ProfileSummaries> profiles) {
        this.mContext = context;
        this.profiles = profiles;
        distanceStringKM = context.getResources().getString(R.string.km_away);
        distanceStringM = context.getResources().getString(R.string.m_away);
        mAssociationHelper = AssociationHelper.getInstance(context);
        mRecentlyOnlineColor = context.getResources().getDrawable(R.drawable.bg_recently_online_drawable);
        mOnlineColor = context.getResources().getDrawable(R.drawable.bg_online_drawable);
        mSearchFavourite = context.getResources().getDrawable(R.drawable.ic_search_favourite);
        mSearchFriends = context.getResources().getDrawable(R.drawable.ic_search_friends);
        mNmNumberFormat = NumberFormat.getIntegerInstance();

        // Shows a transparent placeholder while loading and the no-photo glyph for an empty URI or
        // a failed load. With these FadeInBitmapDisplayer arguments, only network loads fade in
        // over 200 ms, and results are cached in memory and on disk.
        mDisplayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)))
                .showImageForEmptyUri(R.drawable.ic_no_photo_glyph)
                .showImageOnFail(R.drawable.ic_no_photo_glyph)
                .displayer(new FadeInBitmapDisplayer(200, true, false, false))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // Cards use the colored style unless the app config names another one: a null anywhere
        // along the chain, or a profileCardStyle of "color" in any letter case, gives true, while
        // a value such as "white" gives false.
        boolean isProfileCardColored = MyProfileHelper.getInstance() == null
                || MyProfileHelper.getInstance().getAppConfig() == null
                || MyProfileHelper.getInstance().getAppConfig().appAndroid == null
                || MyProfileHelper.getInstance().getAppConfig().appAndroid.profileCardStyle == null
                || MyProfileHelper.getInstance().getAppConfig().appAndroid.profileCardStyle
                .equalsIgnoreCase("color");
        // Colored cards get the brand color passed to UtilityFunctions.getAlphaColor with 0.75;
        // the plain style gets a white overlay.
        mGradientDrawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.bg_card_overlay);
        mGradientDrawable.setColor(isProfileCardColored ? UtilityFunctions.getAlphaColor
                (context.getResources().getColor(R.color.brand_color),
                        0.75f) : context.getResources().getColor(android.R.color.white));
        // Colored cards use white for all text; the plain style uses black text with a
        // brand-colored name so it stays readable on the white overlay.
        textColor = context.getResources().getColor(isProfileCardColored ? android.R.color.white : android
                .R.color.black);
        nameTextColor = context.getResources().getColor(isProfileCardColored ? android.R.color.white : R.color
                .brand_color);

    }

    public int getCount() {
        return profiles.size();
    }

    public Object getItem(int position) {
        return profiles.get(position);
    }

    /**
     * The position doubles as the id, so ids do not follow a profile when onDataChanged reorders
     * the list.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the list reference rather than copying it; notifyDataSetChanged makes the attached
     * view call getCount and getView again.
     */
    public void onDataChanged(final ArrayList<ProfileSummaries> profiles) {
        this.profiles = profiles;
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates and looks up child views only when no recycled view is offered; the holder
        // stored as the tag lets later calls skip findViewById.
        if (convertView == null) {
            convertView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.item_search_grid, null);
            holder = new ViewHolder((ImageView) convertView.findViewById(R.id.image),
                    (ImageView) convertView.findViewById(R.id.status1),
                    (TextView) convertView.findViewById(R.id.name1),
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
        // Colors are reapplied on every call, including for recycled views.
        holder.bottom.setBackground(mGradientDrawable);
        holder.name1.setTextColor(nameTextColor);
        holder.age1.setTextColor(textColor);
        holder.dist1.setTextColor(textColor);
        holder.location1.setTextColor(textColor);
        // If the position is past the end of the list, the view is returned with whatever text and
        // images it held before.
        if (position < profiles.size()) {
            ProfileSummaries profile = profiles.get(position);
            ImageLoader.getInstance().displayImage(UtilityFunctions.getSmallPhotoUrl(mContext, profile.photo),
                    holder.mImageView, mDisplayOptions);
            holder.name1.setText(profile.name);
            holder.age1.setText(profile.age);
            // The location object must be non-null here, or this line throws.
            holder.location1.setText(profile.location.name);
            // Distance is in kilometres. For example, 0.237 becomes (int) 237.0, shown as "237"
            // plus the metre suffix. Exactly 0.5 gets a "< " prefix, giving "< 500". From 1 upward
            // the value is truncated, so 12.9 shows "12", and it is grouped per the default
            // locale, so 1234.7 shows "1,234" in an English locale.
            if (profile.distance < 1) {
                holder.dist1.setText(profile.distance == 0.5f ? "< " + ((int) (1000 * profile
                        .distance)) + distanceStringM
                        : ((int) (1000 * profile.distance)) + distanceStringM);
            } else {
                holder.dist1.setText(mNmNumberFormat.format((int) profile.distance)
                        + distanceStringKM);
            }
            // A null drawable means the status is neither 1 nor 2, so the dot is hidden.
            Drawable statusColor = getStatusColor(profile.online);
            if (statusColor == null) {
                holder.status1.setVisibility(View.GONE);
            } else {
                holder.status1.setVisibility(View.VISIBLE);
                holder.status1.setImageDrawable(statusColor);
            }

            // Shows the badge only when an association record exists for this id with isFriend
            // equal to 1. The hidden branch also clears a badge left on a recycled row by an
            // earlier profile.
            if (mAssociationHelper.getAssociations() != null && mAssociationHelper.getAssociations()
                    .getByKey(profile.id) != null
                    && mAssociationHelper.getAssociations().getByKey((Integer.valueOf(profile
                    .id))).isFriend == 1) {
                holder.friend1.setVisibility(View.VISIBLE);
                holder.friend1.setImageDrawable(mSearchFriends);
            } else {
                holder.friend1.setVisibility(View.GONE);
            }
            // The same lookup rule as the friend badge, applied to isFavourite.
            if (mAssociationHelper.getAssociations() != null
                    && mAssociationHelper.getAssociations().getByKey(profile.id) != null
                    && mAssociationHelper.getAssociations().getByKey((Integer.valueOf(profile
                    .id))).isFavourite == 1) {
                holder.favourite1.setVisibility(View.VISIBLE);
                holder.favourite1.setImageDrawable(mSearchFavourite);
            } else {
                holder.favourite1.setVisibility(View.GONE);
            }
            // Set both ways every time so a recycled row does not keep another profile's
            // restricted marker.
            holder.restricted.setVisibility(profile.restricted ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }

    // 1 = online, 2 = recently online
    private Drawable getStatusColor(int type) {
        // Any other value, such as 0, returns null, which getView treats as hidden.
        if (type == 1) {
            return mOnlineColor;
        } else if (type == 2) {
            return mRecentlyOnlineColor;
        }
        return null;
    }

    /**
     * Caches the child views of one inflated row so rebinding a recycled row needs no lookups.
     */
    private static class ViewHolder {
        final ImageView mImageView;
        final ImageView status1, favourite1, friend1;
        final TextView name1, age1, dist1, location1;
        final View bottom, restricted;

        /**
         * The parameter order is not the field order: callers pass location before distance and
         * restricted before bottom. Because several parameters share a type, a swapped argument
         * still compiles but shows data in the wrong view.
         */
        private ViewHolder(ImageView mImageView, ImageView status1, TextView name1,
                           TextView age1, TextView location1, TextView dist1,
                           ImageView favourite1, ImageView friend1, View restricted,
                           View bottom) {
            this.mImageView = mImageView;
            this.bottom = bottom;
            this.restricted = restricted;
            this.name1 = name1;
            this.age1 = age1;
            this.dist1 = dist1;
            this.location1 = location1;
            this.status1 = status1;
            this.favourite1 = favourite1;
            this.friend1 = friend1;
        }
    }
}
