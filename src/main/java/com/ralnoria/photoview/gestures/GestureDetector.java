/*
 * Interface for touch handling: takes MotionEvents, reports whether scaling is active, and accepts
 * a gesture listener.
 */
package com.ralnoria.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

	boolean onTouchEvent(MotionEvent ev);

	boolean isScaling();

	void setOnGestureListener(OnGestureListener listener);
}
