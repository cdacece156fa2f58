/*
 * A grid that shares vertical drags with a sliding panel. When no panel is set it behaves as a
 * plain GridView. When a panel is set, the grid only scrolls itself while the panel is expanded or
 * fully slid; otherwise it tracks press and click by hand. It also asks the parent not to steal
 * the gesture while the expanded list is scrolling, and after a panel release with a fast upward
 * velocity it flings its own content.
 */
package com.ralnoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Scroller;

/**
 * Customized Gridview used inside a {@link SlidingUpPanelLayout}.
 **/
public class SearchGridView extends GridView implements SlidingUpPanelLayout.OnViewReleasedListener {

	/**
	 * Receives the events passed on by the internal listener that init registers.
	 */
	private AbsListView.OnScrollListener mListener;
	/**
	 * A value of -1 means no start point has been recorded; both coordinates are reset on up and
	 * cancel.
	 */
	private float mDownY = -1;
	private float mDownX = -1;
	private int mTouchSlop;
	/**
	 * Holds the clampedY flag from the last onOverScrolled call and is cleared at the start of
	 * each touch event.
	 */
	private boolean mIsOverScrolling;
	protected SlidingUpPanelLayout mLayout;
	private int mDownPosition = AdapterView.INVALID_POSITION;
	private int mMinimumVelocity;
	private Scroller mScroller;

	public SearchGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SearchGridView(Context context) {
		super(context);
		init();
	}

	public SearchGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Initialize fields.
	 */
	private void init() {
		mScroller = new Scroller(getContext());
		// This goes through super because the overridden setOnScrollListener only stores the
		// listener.
		super.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mListener != null) {
					mListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (mListener != null) {
					mListener.onScroll(view, firstVisibleItem, visibleItemCount,
							totalItemCount);
				}
			}
		});
		ViewConfiguration config = ViewConfiguration.get(getContext());
		mTouchSlop = config.getScaledTouchSlop();
		mMinimumVelocity = config.getScaledMinimumFlingVelocity();
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		mIsOverScrolling = clampedY;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mListener = l;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any exception thrown while dispatching is printed, and the event is reported as not
		// handled.
		boolean res;
		try {
			res = super.dispatchTouchEvent(ev);
			return res;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLayout != null) {
			mIsOverScrolling = false;
			boolean isSuperclassMethodExecuted = false;
			// This is equivalent to the slide offset being at least 1 or the panel being expanded.
			if ((mLayout.getSlideOffset() >= 1 && !mLayout
					.isPanelExpanded()) || mLayout.isPanelExpanded()) {
				isSuperclassMethodExecuted = true;
			}
			if (isSuperclassMethodExecuted) {
				super.onTouchEvent(ev);
			}
			switch (ev.getAction()) {

			// pressing the touched item, and recording coordinates
			case MotionEvent.ACTION_DOWN:
				// The grid registers itself here so the layout can report the release velocity
				// back through onViewReleased.
				mLayout.setOnViewReleasedListener(this);
				mDownX = ev.getRawX();
				mDownY = ev.getRawY();
				if (!isSuperclassMethodExecuted) {
					// pointToPosition uses view-local coordinates. The child index is the adapter
					// position minus the first visible position.
					mDownPosition = pointToPosition((int) ev.getX(),
							(int) ev.getY());
					View view = getChildAt(mDownPosition
							- getFirstVisiblePosition());
					if (view != null) {
						view.setPressed(true);
					}
				}
				// The parent may intercept unless the panel is expanded.
				getParent().requestDisallowInterceptTouchEvent(
						mLayout.isPanelExpanded());
				break;

			// actually touching and scrolling the list
			case MotionEvent.ACTION_MOVE:
				if (mDownY == -1) {
					mDownY = ev.getRawY();
				}
				if (mDownX == -1) {
					mDownX = ev.getRawX();
				}
				float deltaY = Math.abs(ev.getRawY() - mDownY);
				float deltaX = Math.abs(ev.getRawX() - mDownX);
				if (!isSuperclassMethodExecuted) {
					View view = getChildAt(mDownPosition
							- getFirstVisiblePosition());
					// Once vertical travel passes the touch slop, the pending press is dropped, so
					// the later ACTION_UP performs no click.
					if (deltaY > mTouchSlop) {
						mDownPosition = AdapterView.INVALID_POSITION;
						if (view != null) {
							view.setPressed(false);
						}
					}
				}
				// The gesture is kept only when the grid has children, is not at a scroll bound,
				// the panel is expanded, there has been vertical movement, and the drag is not
				// mostly sideways. With a slop of 8, deltaY 3 and deltaX 10, the result is false
				// and the parent may intercept.
				getParent()
						.requestDisallowInterceptTouchEvent(
								getChildCount() > 0
										&& !mIsOverScrolling
										&& mLayout.isPanelExpanded()
										&& deltaY > 0
										&& !(deltaY < mTouchSlop && deltaX >= mTouchSlop));
				break;

			// releasing and performing item click
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (!isSuperclassMethodExecuted) {
					if (ev.getAction() == MotionEvent.ACTION_UP) {
						int upPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
						// A click needs the up position to match the down position, which the move
						// step resets once the slop is exceeded.
						if (upPosition == mDownPosition && upPosition != AdapterView.INVALID_POSITION) {
							performItemClick(getChildAt(upPosition - getFirstVisiblePosition()), upPosition,
									getAdapter().getItemId(upPosition));
						}
					}

				}
				mDownPosition = AdapterView.INVALID_POSITION;
				mDownY = -1;
				mDownX = -1;
				getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}
			return true;
		} else {
			return super.onTouchEvent(ev);
		}
	}

	/**
	 * Set {@link SlidingUpPanelLayout} of the activity.
	 * 
	 * @param layout
	 */
	public void setSlidingLayout(SlidingUpPanelLayout layout) {
		this.mLayout = layout;

	}

	@Override
	public void onViewReleased(float velocityY) {
		// A negative velocity is an upward movement on screen. Only releases faster than the
		// system minimum fling velocity trigger a scroll.
		if (velocityY < -mMinimumVelocity) {
			// The Scroller only works out the fling distance and duration starting from 0. The
			// grid then scrolls by that distance itself and the Scroller is stopped.
			mScroller.fling(0, 0, 0, Math.abs((int) velocityY), 0, 0, 0,
					Integer.MAX_VALUE);
			mScroller.computeScrollOffset();
			smoothScrollBy(mScroller.getFinalY(), mScroller.getDuration());
			mScroller.abortAnimation();
		}
		// The grid unregisters itself, so each ACTION_DOWN leads to at most one release callback.
		mLayout.setOnViewReleasedListener(null);
	}

}
