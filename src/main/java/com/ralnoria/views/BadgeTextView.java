package com.ralnoria.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Custom view for notification circle with text.
 */
public class BadgeTextView extends TextView {

	private Paint mUnreadSolidPaint;
	private Paint mReadSolidPaint;
	private Paint mUnreadStrokePaint;
	private Paint mReadStrokePaint;
	private boolean isUnread = true;
	private int mSize;

	/**
	 * init() runs once per chained constructor, so a one-argument call builds the paints three
	 * times; only the last set is kept.
	 */
	public BadgeTextView(Context context) {
		this(context, null);
		init();
	}

	public BadgeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init();
	}

	public BadgeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Initialize paint objects with colors.
	 */
	private void init() {
		mUnreadSolidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mUnreadSolidPaint.setStyle(Paint.Style.FILL);
		mUnreadSolidPaint.setColor(Color.RED);
		mReadSolidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mReadSolidPaint.setStyle(Paint.Style.FILL);
		mReadSolidPaint.setColor(Color.WHITE);
		mUnreadStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mUnreadStrokePaint.setStyle(Paint.Style.STROKE);
		mUnreadStrokePaint.setStrokeWidth(4);
		mUnreadStrokePaint.setColor(Color.WHITE);
		mReadStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mReadStrokePaint.setStyle(Paint.Style.STROKE);
		mReadStrokePaint.setStrokeWidth(4);
		mReadStrokePaint.setColor(Color.BLACK);
	}

	/**
	 * Set whether the user has been read the message or not.
	 * 
	 * @param isUnread
	 *            <code>true</code> if the message hasn't been read, or
	 *            <code>false</code> otherwise.
	 */
	public void setText(boolean isUnread) {
		this.isUnread = isUnread;
		setTextColor(isUnread ? Color.WHITE : Color.BLACK);
		// mSize is only set here, so onDraw draws a zero-radius circle until setText(boolean) is
		// called after the view has been measured.
		this.mSize = getMeasuredHeight() > getMeasuredWidth() ? getMeasuredHeight()
				: getMeasuredWidth();
		// Forces a square of the larger side, e.g. 40x24 becomes 40x40; the next measure pass may
		// overwrite this.
		setMeasuredDimension(mSize, mSize);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is centred on the radius, so half of its 4px width falls outside the view
		// bounds and may be clipped. The text is drawn last, over the circle.
		canvas.drawCircle(mSize / 2, mSize / 2, mSize / 2,
				isUnread ? mUnreadSolidPaint : mReadSolidPaint);
		canvas.drawCircle(mSize / 2, mSize / 2, mSize / 2,
				isUnread ? mUnreadStrokePaint : mReadStrokePaint);
		super.onDraw(canvas);
	}
}
