package com.ralnoria.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager of the photo viewers. Pinch-zooming a PhotoView page can make the pager's touch
 * interception throw an IllegalArgumentException (a pointer index out of range); the pager
 * swallows it and leaves the touch to the page. While locked, the pager does not page by touch.
 */
public class HackyViewPager extends ViewPager {

	private boolean mIsLocked;

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mIsLocked) {
			return false;
		}
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return !mIsLocked && super.onTouchEvent(ev);
	}

	public void setLocked(boolean isLocked) {
		mIsLocked = isLocked;
	}

	public boolean isLocked() {
		return mIsLocked;
	}
}
