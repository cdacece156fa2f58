package com.ralnoria.views;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralnoria.R;
import com.ralnoria.utils.NetworkUtil;

/**
 * Frame whose drag view can be pulled down by up to targetHeight pixels; reaching the full
 * distance toggles the favourite status.
 */
public class FavouriteView extends FrameLayout implements View.OnTouchListener {
	private ImageView mDragView;
	private int targetHeight;
	private boolean mStatus = false;
	private OnFavoriteStatusChangeListener mListener;
	private boolean mDownStatus = false;
	private float mDownY = -1;

	public FavouriteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FavouriteView(Context context) {
		super(context);
		init();
	}

	/**
	 * Reads the distance the drag view can be pulled down.
	 */
	private void init() {
		this.targetHeight = (int) getContext().getResources().getDimension(
				R.dimen.size_favorite_view);
	}

	/**
	 * Set ImageView implemented with {@link View.OnTouchListener}.
	 * 
	 * @param view
	 *            - The top view which will be used to collapse.
	 */
	public void setDragView(ImageView view) {
		this.mDragView = view;
		mDragView.setOnTouchListener(this);
		// Uses the drag view's current height, which is 0 if it has not been laid out yet.
		setMeasuredDimension(getMeasuredWidth(),
				mDragView.getHeight() + targetHeight);
	}

	public interface OnFavoriteStatusChangeListener {
		public void onStatusChanged(boolean status);
	}

	/**
	 * Set {@link OnFavoriteStatusChangeListener} to notify of changed status.
	 * 
	 * @param listener
	 *            To set the favorite status to another activities.
	 */
	public void setOnFavoriteStatusChangeListener(
			OnFavoriteStatusChangeListener listener) {
		mListener = listener;
	}

	/**
	 * To collapse the drag view, set Y axis to 0.
	 */
	private void collapse() {
		// Listener is notified only after the return animation ends; an uncollapsed view reports
		// nothing here.
		if (mDragView.getTranslationY() != 0) {
			mDragView.animate().translationY(0).setDuration(200)
					.setInterpolator(new DecelerateInterpolator())
					.setListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}

						@Override
						public void onAnimationEnd(Animator animation) {
							if (mListener != null) {
								mListener.onStatusChanged(mStatus);
							}
						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}
					});
		}
	}

	/**
	 * Set the initial favourite status of the item shown.
	 * 
	 * @param status
	 *            <code>true</code> if the item is favourited, or
	 *            <code>false</code> otherwise.
	 */
	public void setInitialStatus(boolean status) {
		mStatus = status;
		mDragView.setBackground(getContext().getResources().getDrawable(
				mStatus ? R.drawable.bg_favourited
						: R.drawable.bg_un_favourited));
	}

	/**
	 * Set the status based on the view being dragged.
	 * 
	 * @param status
	 *            <code>true</code> if dragged to favorite, or
	 *            <code>false</code> otherwise.
	 */
	private void setStatus(boolean status) {
		// Status changes only while connected and only when it differs, so offline drags leave the
		// background unchanged.
		if (NetworkUtil.getConnectivity(getContext()) && status != mStatus) {
			// Picks the drawable from the old mStatus, which matches the new status because this
			// branch only runs when they differ.
			mDragView.setBackground(getContext().getResources()
					.getDrawable(
							mStatus ? R.drawable.bg_un_favourited
									: R.drawable.bg_favourited));
			mStatus = status;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Stops parents from stealing the gesture while the drag view is being pulled.
		getParent().requestDisallowInterceptTouchEvent(true);
		super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// A release at the exact raw Y of the last recorded point with no translation counts
			// as a tap and toggles the status immediately.
			if (event.getRawY() - mDownY == 0.0f
					&& mDragView.getTranslationY() == 0) {
				// Always toggles relative to the status at ACTION_DOWN, so repeated moves at full
				// extent do not flip it back and forth.
				setStatus(!mDownStatus ? true : false);
				if (mListener != null) {
					mListener.onStatusChanged(mStatus);
				}
			} else {
				collapse();
			}
			// -1 marks "no gesture"; a MOVE without a preceding DOWN uses its own Y as the start,
			// giving a zero delta.
			mDownY = -1;
			break;
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getRawY();
			mDownStatus = mStatus;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDownY == -1) {
				mDownY = event.getRawY();
			}
			float deltaY = event.getRawY() - mDownY;
			// mDownY tracks the last event, so deltaY is incremental and translation accumulates
			// per move.
			mDownY = event.getRawY();
			float minimumTranslation = Math.min(targetHeight,
					mDragView.getTranslationY() + deltaY);
			// Clamps translation to 0..targetHeight.
			mDragView.setTranslationY(Math.max(0, minimumTranslation));
			if (mDragView.getTranslationY() == targetHeight) {
				setStatus(!mDownStatus ? true : false);
			}
			break;
		}
		return true;
	}
}
