package com.ralnoria.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralnoria.adapters.SectionedBaseAdapter;

/**
 * ListView over a SectionedBaseAdapter that keeps the header of the section at the top of the
 * list pinned there while the section's rows scroll under it; the next section's header pushes
 * it up as it arrives. Rows, clicks and scroll events are those of a plain ListView (flat
 * positions, which the adapter maps to section and position).
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

	private OnScrollListener mOnScrollListener;
	private SectionedBaseAdapter mAdapter;
	private View mPinnedHeader;
	private int mPinnedHeaderOffset;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The list listens itself and hands the events on to the listener set by its user.
		super.setOnScrollListener(this);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
		mPinnedHeader = null;
		super.setAdapter(adapter);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		updatePinnedHeader(firstVisibleItem - getHeaderViewsCount(), visibleItemCount);
	}

	/**
	 * Binds the header of the first visible row's section and works out how far the next
	 * section's header pushes it up.
	 */
	private void updatePinnedHeader(int firstVisibleItem, int visibleItemCount) {
		int section = mAdapter == null ? -1 : mAdapter.getSectionForPosition(firstVisibleItem);
		if (section < 0 || visibleItemCount == 0 || getWidth() == 0) {
			mPinnedHeader = null;
			return;
		}
		// Bound again on every scroll, so a header whose data changed shows the new data.
		mPinnedHeader = mAdapter.getSectionHeaderView(section, mPinnedHeader, this);
		if (mPinnedHeader.getLayoutParams() == null) {
			// A header view outside the list has no layout params, which its own relayouts need.
			mPinnedHeader.setLayoutParams(generateDefaultLayoutParams());
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		ViewGroup.LayoutParams lp = mPinnedHeader.getLayoutParams();
		int heightSpec = (lp != null && lp.height > 0)
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mPinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		mPinnedHeader.layout(0, 0, mPinnedHeader.getMeasuredWidth(), mPinnedHeader.getMeasuredHeight());

		mPinnedHeaderOffset = 0;
		int headerHeight = mPinnedHeader.getMeasuredHeight();
		for (int i = 1; i < visibleItemCount && i < getChildCount(); i++) {
			if (mAdapter.isSectionHeader(firstVisibleItem + i)) {
				int nextTop = getChildAt(i).getTop() - getPaddingTop();
				if (nextTop < headerHeight) {
					mPinnedHeaderOffset = nextTop - headerHeight;
				}
				break;
			}
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mPinnedHeader != null) {
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop() + mPinnedHeaderOffset);
			canvas.clipRect(0, 0, mPinnedHeader.getWidth(), mPinnedHeader.getHeight());
			mPinnedHeader.draw(canvas);
			canvas.restore();
		}
	}
}
