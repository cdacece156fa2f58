package com.ralnoria.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * ScrollView whose sticky children (the views tagged "sticky" in the layout) stop at the top
 * sticky offset instead of scrolling out of sight: of those scrolled up to that line, the last
 * one stays pinned there, drawn over the content below it. It reports every scroll to its
 * OnStickyScrollListener, and a pull down of a quarter of its height that starts and stays at
 * the top as a swipe down.
 */
public class StickyScrollView extends ScrollView {

	/**
	 * Tag that marks a sticky child in the layout (android:tag="sticky").
	 */
	public static final String STICKY_TAG = "sticky";

	/**
	 * Listener of the scroll view's scrolls and swipes down.
	 */
	public interface OnStickyScrollListener {

		/**
		 * The view scrolled to scrollY.
		 */
		void onStickyScroll(StickyScrollView view, int scrollY);

		/**
		 * The user pulled the view down while it was scrolled to the top.
		 */
		void onSwipedDown();
	}

	private final ArrayList<View> mStickyViews = new ArrayList<View>();
	private View mPinnedView;
	private int mTopStickyOffset;
	private OnStickyScrollListener mListener;
	private float mDownY;
	private boolean mDownAtTop;
	private boolean mSwipedDown;

	public StickyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the distance from the top of the view at which sticky children stop.
	 */
	public void setTopStickyOffset(int offset) {
		mTopStickyOffset = offset;
		updateStickyViews();
	}

	/**
	 * Sets the listener of scrolls and swipes down; null detaches it.
	 */
	public void setStickySrollListener(OnStickyScrollListener listener) {
		mListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		mStickyViews.clear();
		if (getChildCount() > 0) {
			findStickyViews(getChildAt(0));
		}
		updateStickyViews();
	}

	private void findStickyViews(View view) {
		if (STICKY_TAG.equals(view.getTag())) {
			mStickyViews.add(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				findStickyViews(group.getChildAt(i));
			}
		}
	}

	/**
	 * Top of a child in the coordinates of the scrolled content.
	 */
	private int getTopInContent(View view) {
		int top = view.getTop();
		ViewParent parent = view.getParent();
		while (parent instanceof View && parent != this) {
			top += ((View) parent).getTop();
			parent = parent.getParent();
		}
		return top;
	}

	private int getLeftInContent(View view) {
		int left = view.getLeft();
		ViewParent parent = view.getParent();
		while (parent instanceof View && parent != this) {
			left += ((View) parent).getLeft();
			parent = parent.getParent();
		}
		return left;
	}

	/**
	 * Pins the last sticky child that has reached the sticky line, and lets the others scroll.
	 */
	private void updateStickyViews() {
		int stickyLine = getScrollY() + mTopStickyOffset;
		View pinned = null;
		int pinnedTop = 0;
		for (View view : mStickyViews) {
			int top = getTopInContent(view);
			if (top <= stickyLine && (pinned == null || top >= pinnedTop)) {
				pinned = view;
				pinnedTop = top;
			}
		}
		for (View view : mStickyViews) {
			view.setTranslationY(view == pinned ? stickyLine - pinnedTop : 0);
		}
		mPinnedView = pinned;
		invalidate();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateStickyViews();
		if (mListener != null) {
			mListener.onStickyScroll(this, t);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn once more so the pinned child covers the content that scrolls up under it.
		if (mPinnedView != null && mPinnedView.getVisibility() == VISIBLE) {
			canvas.save();
			canvas.translate(getLeftInContent(mPinnedView), getScrollY() + mTopStickyOffset);
			mPinnedView.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDownAtTop = getScrollY() == 0;
			mSwipedDown = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDownAtTop && !mSwipedDown && getScrollY() == 0 && ev.getY() - mDownY > getHeight() / 4) {
				mSwipedDown = true;
				OnStickyScrollListener listener = mListener;
				if (listener != null) {
					listener.onSwipedDown();
				}
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
