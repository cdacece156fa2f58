package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

/**
 * Stands in for the AdapterView of the it.sephiroth HListView library: the base of its lists,
 * holding the adapter type and the item-click listener. Its only list here is horizontal, so it
 * scrolls as a HorizontalScrollView.
 */
public abstract class AdapterView<T extends Adapter> extends HorizontalScrollView {

    /**
     * Called when an item of the list is clicked.
     */
    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    private OnItemClickListener mOnItemClickListener;

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setAdapter(T adapter);

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Reports a click on the item at position to the listener; answers whether there was one.
     */
    public boolean performItemClick(View view, int position, long id) {
        if (mOnItemClickListener == null) {
            return false;
        }
        mOnItemClickListener.onItemClick(this, view, position, id);
        return true;
    }
}
