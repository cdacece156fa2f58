/*
 * Feeds a sectioned conversation list. ConversationsHelper supplies the section count, the rows in
 * each section, each row's ConversationsData and each section's date header. Rows show a name, the
 * last message, a thumbnail, an online marker, an unread badge and an attachment marker, and one
 * row can be highlighted through setSelectedPosition. The adapter keeps no row data of its own, so
 * after the helper's data changes the owner calls onDataChange to redraw.
 */
package com.ralnoria.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoria.R;
import com.ralnoria.datahelpers.ConversationsHelper;
import com.ralnoria.dataobjects.ConversationsData;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.extras.NetworkConstants;
import com.ralnoria.fragments.MessagesFragment;
import com.ralnoria.utils.UtilityFunctions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class MessagesAdapter extends SectionedBaseAdapter implements NetworkConstants {
    private ConversationsHelper mHelper;
    private Context mContext;
    private String IMAGE_BASE_URL;
    private Resources mResources;
    private Drawable recentlyOnline;
    private Drawable online;
    /**
     * Both fields start at -1, which matches no real row, so nothing is highlighted until
     * setSelectedPosition is called.
     */
    private int selectedSectionPosition = -1;
    private int selectedCountPosition = -1;
    private DisplayImageOptions mDisplayOptions;

    public MessagesAdapter(Context c, MessagesFragment mFragment) {
        this.mContext = c;
        this.mResources = c.getResources();
        mHelper = ConversationsHelper.getInstance(mContext);
        IMAGE_BASE_URL = RalnoRiaPreferences.getImageBaseUrl(mContext);
        recentlyOnline = mResources.getDrawable(R.drawable.bg_recently_online_drawable);
        online = mResources.getDrawable(R.drawable.bg_online_drawable);

        // Shows a transparent drawable while loading and a no-photo glyph for an empty URI or a
        // failed load. Images fade in over 200 ms only when fetched from the network, not from the
        // disk or memory cache, and are cached in both.
        mDisplayOptions = new DisplayImageOptions.Builder().showImageOnLoading(new ColorDrawable(mContext.getResources().getColor(android.R.color.transparent)))
                .showImageForEmptyUri(R.drawable.ic_no_photo_glyph).showImageOnFail(R.drawable.ic_no_photo_glyph)
                .displayer(new FadeInBitmapDisplayer(200, true, false, false)).cacheInMemory(true)
                .cacheOnDisk(true).build();
    }

    /**
     * getItem returns null and getItemId returns 0, so row data has to be fetched from the helper
     * using the same section and position.
     */
    @Override
    public Object getItem(int section, int position) {
        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public int getSectionCount() {
        return mHelper.getSectionCount();
    }

    @Override
    public int getCountForSection(int section) {

        return mHelper.getCountForSection(section);
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        View view = convertView;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.item_messages, null);
            holder = new ItemViewHolder((ImageView) view.findViewById(R.id.image), (TextView) view.findViewById(R.id.name), (TextView) view.findViewById(R.id.message),
                    (TextView) view.findViewById(R.id.unread_messages), view.findViewById(R.id.attachment));
            view.setTag(holder);
        } else {
            holder = (ItemViewHolder) view.getTag();
        }

        // When the helper returns null, the view is returned without being bound.
        ConversationsData item = mHelper.getConversationData(section, position);
        if (item != null) {
            holder.name.setText(item.getName());
            holder.message.setText(item.getLast_message());

            // An empty thumbnail becomes an empty URI, so the loader shows the no-photo glyph from
            // mDisplayOptions instead of requesting the bare base URL.
            ImageLoader.getInstance().displayImage(UtilityFunctions.isEmpty(item.getPhotoThumb()) ? "" : IMAGE_BASE_URL + item.getPhotoThumb(), holder.pic, mDisplayOptions);
            // An online status of 1 puts the online drawable to the right of the name and 2 puts
            // the recently-online drawable there. Any other value clears it, so a recycled row
            // loses an old marker.
            holder.name.setCompoundDrawablesWithIntrinsicBounds(null, null, item.getOnline() == 1 ? online : item.getOnline() == 2 ? recentlyOnline : null, null);

            int count = item.getUnread();
            if (count == 0) {
                holder.unread.setVisibility(View.GONE);
            } else {
                holder.unread.setVisibility(View.VISIBLE);
                // Counts above 99 are capped in the label: 7 shows "7", 99 shows "99", and 100 or
                // 150 shows "99+".
                holder.unread.setText(count < 100 ? ("" + count) : "99+");
            }
            count = item.getAttachments();
            holder.attachment.setVisibility(count == 0 ? View.GONE : View.VISIBLE);

            // The selected state is set on every bind, so a recycled view drops a highlight that
            // belonged to another row.
            view.setSelected(position == selectedCountPosition && section == selectedSectionPosition);
        }

        return view;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        View view = convertView;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.header_item_messages, null);
            holder = new HeaderViewHolder((TextView) view.findViewById(R.id.date));
            view.setTag(holder);
        } else {
            holder = (HeaderViewHolder) view.getTag();
        }
        // Any exception from the date lookup is caught and ignored, so the header keeps whatever
        // text it had before.
        try {
            holder.date.setText(mHelper.getConversations().get(section).getDate());
        } catch (Exception exception) {

        }

        return view;
    }

    public void onDataChange() {
        notifyDataSetChanged();
    }

    /**
     * Stores the row to highlight but does not redraw. The change appears once the rows are next
     * bound, for example after onDataChange.
     */
    public void setSelectedPosition(int sectionPosition, int selectedPosition) {
        selectedCountPosition = selectedPosition;
        selectedSectionPosition = sectionPosition;
    }

    private static class HeaderViewHolder {
        final TextView date;

        private HeaderViewHolder(TextView date) {
            this.date = date;
        }
    }

    private static class ItemViewHolder {
        final View attachment;
        final TextView name;
        final TextView message;
        final TextView unread;
        final ImageView pic;

        private ItemViewHolder(ImageView pic, TextView name, TextView message, TextView unread, View attachment) {
            this.pic = pic;
            this.message = message;
            this.name = name;
            this.unread = unread;
            this.attachment = attachment;
        }
    }
}
