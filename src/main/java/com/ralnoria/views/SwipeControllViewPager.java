/*
 * A ViewPager whose swiping can be switched off. While paging is disabled it neither intercepts
 * nor handles touches, so events go to its children or back up to the parent.
 */
package com.ralnoria.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Customized view of viewpager.
 * 
 */
public class SwipeControllViewPager extends ViewPager {

	private boolean isPagingEnabled = true;

	public SwipeControllViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return this.isPagingEnabled ? super.onTouchEvent(event) : false;

	}
	
	

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return this.isPagingEnabled ? super.onInterceptTouchEvent(event)
				: false;
	}

	/**
	 * This can be changed at any time and takes effect from the next touch event.
	 */
	public void setPagingEnabled(boolean b) {
		this.isPagingEnabled = b;
	}

}
