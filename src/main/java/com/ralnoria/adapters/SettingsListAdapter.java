/*
 * Lists one title per string, and highlights at most one row. The position given to
 * setSelectedPosition gets the heading background, and every other row is drawn transparent.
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

/**
 * Rows of the settings list, one title each; the selected row (the page open beside the list on
 * tablets) is highlighted.
 */
public class SettingsListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> mListData;
    /**
     * -1 matches no position, so no row is highlighted until a position is set.
     */
    private int mSelectedPosition = -1;

    public SettingsListAdapter(Context context, ArrayList<String> listData) {
        this.mContext = context;
        this.mListData = listData;
    }

    /**
     * Highlights the row at the position (and no other).
     */
    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        // Redraws the visible rows, so the old highlight is cleared and the new one drawn.
        notifyDataSetChanged();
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
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list contents move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_settings, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.settings_title)).setText(mListData.get(position));
        // The background is set on every bind, including transparent, so a recycled row that was
        // highlighted loses its colour.
        convertView.setBackgroundColor(mContext.getResources().getColor(
                position == mSelectedPosition ? R.color.heading_background : android.R.color.transparent));
        return convertView;
    }
}
