/*
 * Shows the bg_main bitmap wider than the screen and scrolls it sideways in step with a pager, so
 * the background moves more slowly than the pages. Its size is fixed once in init from the display
 * metrics and forced in onMeasure; callers call set() to show the image and onPageScrolled on each
 * pager scroll.
 */
package com.ralnoria.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.ralnoria.R;

/**
 * Ghetto parallax. 
 */
public class ParallaxView extends ImageView {

    private Bitmap mBitmap;

    private int width;
	private int height;

    public ParallaxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ParallaxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ParallaxView(Context context) {
        super(context);
        init();
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The size computed in init replaces whatever the parent allowed, so layout params have no
		// effect on it.
		setMeasuredDimension(width, height);
	}

	/**
	 * Initialize dimensions for phone and tablets.
	 */
	private void init() {
	    // The context must be an Activity, because its window manager supplies the display size.
	    DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // On tablets the screen margins are taken off both sides before sizing; on phones the full
        // display is used.
        if(getContext().getResources().getBoolean(R.bool.isTablet)) {
            height = displaymetrics.heightPixels -
                    (int) getContext().getResources().getDimension(R.dimen.screen_vertical_margin)*2;
            width = (int) ((displaymetrics.widthPixels -
                    (int) getContext().getResources().getDimension(R.dimen.screen_horizontal_margin)*2)*1.5);
        } else {
        	height=displaymetrics.heightPixels;
            width = (int) (displaymetrics.widthPixels *1.5);
        }
        setScaleType(ScaleType.FIT_XY);
        // The bitmap is decoded here but only shown when set() is called.
        mBitmap = BitmapFactory.decodeResource(getContext()
				.getResources(), R.drawable.bg_main);
	}

	/**
	 * Set imagebitmap
	 */
    public void set() {
		setImageBitmap(mBitmap);
		scrollTo(0, 0);
	}

    /**
     * This method will set imageview as per scroll page of the pager.
     * @param screenWidth
     * @param position
     * @param positionOffset
     * @param positionOffsetPixels
     */
    public void onPageScrolled(int screenWidth, int position, float positionOffset, int positionOffsetPixels) {
        // The swipe length spans 2.5 screens. With screenWidth 1000, position 1 and 250 offset
        // pixels, the offset is 1250 and the ratio is 0.5.
        int viewpagerSwipeLength = (int) (screenWidth*2.5);
        int viewpagerOffset = (position * screenWidth) + positionOffsetPixels;
        double viewpagerSwipeLengthRatio = viewpagerOffset / (double)viewpagerSwipeLength;
        setOffset(viewpagerSwipeLengthRatio);
    }

    private void setOffset(double viewpagerSwipeLengthRatio) {
        // width/5 is integer division. For a 1500 px wide phone view it gives 300, so a ratio of
        // 0.5 scrolls the image by 150 px.
        double pageOffset = (width/5)*viewpagerSwipeLengthRatio;
        scrollTo((int)pageOffset,0);
    }
}
