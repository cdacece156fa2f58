package com.ralnoria.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Busy indicator: a row of dots in the throbber colour, one of them lit at a time, the light
 * moving on from dot to dot while the view is shown.
 */
public class DotsProgressBar extends View {

	private static final int DOT_COUNT = 3;
	/**
	 * Time each dot stays lit.
	 */
	private static final int STEP_DURATION = 300;
	/**
	 * Alpha of the dots that are not lit.
	 */
	private static final int DIM_ALPHA = 0x55;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private final float mSpacing;

	public DotsProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRadius = 4 * density;
		mSpacing = 6 * density;
		mPaint.setColor(Color.GRAY);
	}

	/**
	 * Sets the colour of the dots.
	 */
	public void setThrobberColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) Math.ceil(DOT_COUNT * 2 * mRadius + (DOT_COUNT - 1) * mSpacing)
				+ getPaddingLeft() + getPaddingRight();
		int height = (int) Math.ceil(2 * mRadius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int color = mPaint.getColor();
		int lit = (int) ((SystemClock.uptimeMillis() / STEP_DURATION) % DOT_COUNT);
		float rowWidth = DOT_COUNT * 2 * mRadius + (DOT_COUNT - 1) * mSpacing;
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + mRadius;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < DOT_COUNT; i++) {
			mPaint.setAlpha(i == lit ? Color.alpha(color) : DIM_ALPHA * Color.alpha(color) / 0xFF);
			canvas.drawCircle(x, y, mRadius, mPaint);
			x += 2 * mRadius + mSpacing;
		}
		mPaint.setColor(color);
		// Drawn again when the next dot is due; a hidden view is not drawn, so this stops with it.
		postInvalidateDelayed(STEP_DURATION - SystemClock.uptimeMillis() % STEP_DURATION);
	}
}
