package com.ralnoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView showing a profile's cover photo in the tablet profile header; the profile picture
 * is placed half over the lower edge of the cover, found with getCoverHeight.
 */
public class CoverImageView extends ImageView {

	public CoverImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Height at which the cover is shown, as laid out.
	 */
	public int getCoverHeight() {
		return getHeight();
	}
}
