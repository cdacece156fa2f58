/*
 * Lists membership benefits as rows with a title and a description. The row count comes from the
 * string list passed in, but the shown text comes from a fixed switch on position that reads
 * string resources. The list's contents are therefore used only for its size and by getItem. Views
 * are recycled through a ViewHolder stored in the view's tag.
 */
package com.ralnoria.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoria.R;

import java.util.ArrayList;

public class MembershipBenefitsListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> mListData;

    public MembershipBenefitsListAdapter(Context context, ArrayList<String> Listdata) {
        this.mContext = context;
        this.mListData = Listdata;
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    /**
     * Returns the position itself as the id, so an id stays tied to a row only while rows do not
     * move.
     */
    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            // Inflating with the parent and false applies the parent's layout params without
            // attaching the row, because the list attaches it.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_membership_benefites, parent, false);
            mHolder = new ViewHolder();
            mHolder.title = (TextView) convertView.findViewById(R.id.title);
            mHolder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // Positions 0 through 9 each set both texts. A position outside that range sets nothing,
        // so a recycled view keeps the texts of the row it last showed.
        switch (position) {
            case 0:
                mHolder.title.setText(mContext.getString(R.string.photographs));
                mHolder.text.setText(mContext.getString(R.string.text_photographs));
                break;
            case 1:
                mHolder.title.setText(mContext.getString(R.string.profiles));
                mHolder.text.setText(mContext.getString(R.string.text_profiles));
                break;
            case 2:
                mHolder.title.setText(mContext.getString(R.string.messaging));
                mHolder.text.setText(mContext.getString(R.string.text_messaging));
                break;
            case 3:
                mHolder.title.setText(mContext.getString(R.string.search_results));
                mHolder.text.setText(mContext.getString(R.string.text_search_results));
                break;
            case 4:
                mHolder.title.setText(mContext.getString(R.string.friends));
                mHolder.text.setText(mContext.getString(R.string.text_friends));
                break;
            case 5:
                mHolder.title.setText(mContext.getString(R.string.favorite));
                mHolder.text.setText(mContext.getString(R.string.text_photographs));
                break;
            case 6:
                mHolder.title.setText(mContext.getString(R.string.visited_your_profile));
                mHolder.text.setText(mContext.getString(R.string.text_visited_your_profile));
                break;
            case 7:
                mHolder.title.setText(mContext.getString(R.string.favorited_you));
                mHolder.text.setText(mContext.getString(R.string.text_favorited_you));
                break;
            case 8:
                mHolder.title.setText(mContext.getString(R.string.custom_search));
                mHolder.text.setText(mContext.getString(R.string.text_create_advance_search));
                break;
            case 9:
                mHolder.title.setText(mContext.getString(R.string.websites_adverts));
                mHolder.text.setText(mContext.getString(R.string.text_control_if_adverts));
                break;
        }

        return convertView;
    }


    /**
     * The class is not static, so each holder keeps a reference to the adapter. It caches the two
     * text views, which are looked up once for each inflated row.
     */
    private class ViewHolder {
        TextView title, text;
    }
}
