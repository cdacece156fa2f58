package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Stands in for the it.sephiroth HListView library's horizontal list: it lays out its adapter's
 * views side by side, divider width apart, scrolls them sideways, rebuilds them when the adapter's
 * data changes, and reports a tap on an item to the item-click listener while the list is
 * clickable (it starts clickable).
 */
public class HListView extends AdapterView<ListAdapter> {

    private final LinearLayout mRow;
    private ListAdapter mAdapter;
    private int mDividerWidth;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            layoutItems();
        }

        @Override
        public void onInvalidated() {
            layoutItems();
        }
    };

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(mRow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        layoutItems();
    }

    /**
     * Sets the gap between two items, in pixels.
     */
    public void setDividerWidth(int width) {
        mDividerWidth = width;
        layoutItems();
    }

    /**
     * Puts one view per adapter item in the row, in order.
     */
    private void layoutItems() {
        mRow.removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            final long id = mAdapter.getItemId(i);
            View item = mAdapter.getView(i, null, mRow);
            // Items inflated without a parent have no layout params: they are as wide as their
            // content and as tall as the list.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ViewGroup.LayoutParams given = item.getLayoutParams();
            if (given != null) {
                params.width = given.width;
                params.height = given.height;
            }
            if (i > 0) {
                params.leftMargin = mDividerWidth;
            }
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickable()) {
                        performItemClick(v, position, id);
                    }
                }
            });
            mRow.addView(item, params);
        }
    }
}
