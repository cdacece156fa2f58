package com.ralnoria.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter made of sections, each shown as a header row followed by its item rows. Subclasses
 * give the sections and rows; this class maps the flat list positions to (section, position in
 * section) and back, for the list and for a pinned-header list view. The mapping is cached and
 * rebuilt after notifyDataSetChanged.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    /**
     * Flat position of each section's header row, or null when it must be rebuilt.
     */
    private int[] mHeaderPositions;
    private int mCount;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    /**
     * Header rows plus item rows of all sections.
     */
    @Override
    public int getCount() {
        ensureMapping();
        return mCount;
    }

    /**
     * The item at a flat position; null for a header row.
     */
    @Override
    public Object getItem(int position) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        return inSection < 0 ? null : getItem(section, inSection);
    }

    /**
     * The item id at a flat position; 0 for a header row.
     */
    @Override
    public long getItemId(int position) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        return inSection < 0 ? 0 : getItemId(section, inSection);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        if (inSection < 0) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, inSection, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? getSectionHeaderViewType(getSectionForPosition(position)) : VIEW_TYPE_ITEM;
    }

    /**
     * View type of a section's header row (as getItemViewType gives it for that row), so a pinned
     * header can reuse a header view of the same type.
     */
    public int getSectionHeaderViewType(int section) {
        return VIEW_TYPE_HEADER;
    }

    /**
     * True when the flat position is a section's header row.
     */
    public boolean isSectionHeader(int position) {
        return getSectionForPosition(position) >= 0 && getPositionInSectionForPosition(position) < 0;
    }

    /**
     * Section that the flat position (header or item row) belongs to, or -1 if it is outside the
     * list.
     */
    public int getSectionForPosition(int position) {
        ensureMapping();
        if (position < 0 || position >= mCount) {
            return -1;
        }
        int section = mHeaderPositions.length - 1;
        while (section > 0 && mHeaderPositions[section] > position) {
            section--;
        }
        return section;
    }

    /**
     * Position of the item row inside its section, or -1 for a header row (or a position outside
     * the list).
     */
    public int getPositionInSectionForPosition(int position) {
        int section = getSectionForPosition(position);
        if (section < 0) {
            return -1;
        }
        return position - mHeaderPositions[section] - 1;
    }

    @Override
    public void notifyDataSetChanged() {
        mHeaderPositions = null;
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        mHeaderPositions = null;
        super.notifyDataSetInvalidated();
    }

    private void ensureMapping() {
        if (mHeaderPositions != null) {
            return;
        }
        int sections = getSectionCount();
        int[] headerPositions = new int[sections];
        int count = 0;
        for (int i = 0; i < sections; i++) {
            headerPositions[i] = count;
            count += getCountForSection(i) + 1;
        }
        mHeaderPositions = headerPositions;
        mCount = count;
    }
}
