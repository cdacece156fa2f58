package com.ralnoria.views.actioncontentview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

/**
 * Tablet side menu beside the content: a layout of two children, the actions pane (the menu) and
 * then the content pane, which lies over the actions pane. With the content shown, the content
 * pane leaves the actions spacing width of the actions pane visible at the left; with the actions
 * shown, it slides right until only its spacing width stays on screen. toggleActions slides
 * between the two and reports the slide to the OnActionsContentListener.
 */
public class ActionsContentView extends ViewGroup {

	/**
	 * Listener of the content pane's slides.
	 */
	public interface OnActionsContentListener {

		/**
		 * A slide ended; isContentShown is false when the actions are shown.
		 */
		void onContentStateChanged(ActionsContentView v, boolean isContentShown);

		/**
		 * A slide started, towards the content (isContentShowing true) or towards the actions.
		 */
		void onContentStateInAction(ActionsContentView v, boolean isContentShowing);

		/**
		 * The content pane moved; value runs from 0 (content shown) to 1 (actions shown).
		 */
		void onScroll(ActionsContentView v, float value);
	}

	private static final int SLIDE_DURATION = 300;

	private int mActionsSpacingWidth;
	private int mSpacingWidth;
	private boolean mActionsShown;
	/**
	 * Where the content pane stands, from 0 (content shown) to 1 (actions shown).
	 */
	private float mActionsOffset;
	private ValueAnimator mAnimator;
	private OnActionsContentListener mListener;

	public ActionsContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Width of the actions pane that stays visible beside the content while the content is shown.
	 */
	public void setActionsSpacingWidth(int width) {
		mActionsSpacingWidth = width;
		requestLayout();
	}

	/**
	 * Width of the content pane that stays visible beside the actions while the actions are shown.
	 */
	public void setSpacingWidth(int width) {
		mSpacingWidth = width;
		requestLayout();
	}

	public void setOnActionsContentListener(OnActionsContentListener listener) {
		mListener = listener;
	}

	/**
	 * True while the actions are shown or sliding in.
	 */
	public boolean isActionsShown() {
		return mActionsShown;
	}

	/**
	 * Slides to the actions if the content is shown, or back to the content.
	 */
	public void toggleActions() {
		mActionsShown = !mActionsShown;
		final float target = mActionsShown ? 1f : 0f;
		if (mAnimator != null) {
			ValueAnimator running = mAnimator;
			mAnimator = null;
			running.cancel();
		}
		if (mListener != null) {
			mListener.onContentStateInAction(this, !mActionsShown);
		}
		ValueAnimator animator = ValueAnimator.ofFloat(mActionsOffset, target);
		animator.setDuration((long) (SLIDE_DURATION * Math.abs(target - mActionsOffset)));
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (animation == mAnimator) {
					setActionsOffset((Float) animation.getAnimatedValue());
				}
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				// A cancelled slide has been replaced by the next toggle.
				if (animation == mAnimator) {
					mAnimator = null;
					if (mActionsOffset != target) {
						setActionsOffset(target);
					}
					if (mListener != null) {
						mListener.onContentStateChanged(ActionsContentView.this, !mActionsShown);
					}
				}
			}
		});
		mAnimator = animator;
		animator.start();
	}

	private View getActionsPane() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	private View getContentPane() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	private int getActionsWidth() {
		return Math.max(0, getMeasuredWidth() - mSpacingWidth);
	}

	/**
	 * Left edge of the content pane at the given offset.
	 */
	private int getContentLeft(float offset) {
		return mActionsSpacingWidth + (int) (offset * (getActionsWidth() - mActionsSpacingWidth));
	}

	private void setActionsOffset(float offset) {
		mActionsOffset = offset;
		View content = getContentPane();
		if (content != null) {
			// Moved by offset, not by layout(), so a layout the pane's views asked for is not lost.
			content.offsetLeftAndRight(getContentLeft(offset) - content.getLeft());
			invalidate();
		}
		if (mListener != null) {
			mListener.onScroll(this, offset);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		View actions = getActionsPane();
		if (actions != null) {
			actions.measure(MeasureSpec.makeMeasureSpec(getActionsWidth(), MeasureSpec.EXACTLY), heightSpec);
		}
		View content = getContentPane();
		if (content != null) {
			content.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mActionsSpacingWidth),
					MeasureSpec.EXACTLY), heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View actions = getActionsPane();
		if (actions != null) {
			actions.layout(0, 0, actions.getMeasuredWidth(), actions.getMeasuredHeight());
		}
		View content = getContentPane();
		if (content != null) {
			int left = getContentLeft(mActionsOffset);
			content.layout(left, 0, left + content.getMeasuredWidth(), content.getMeasuredHeight());
		}
	}
}
