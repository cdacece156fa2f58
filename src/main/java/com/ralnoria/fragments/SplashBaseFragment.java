/*
 * Base for splash screens that react to the soft keyboard's height and visibility and to container
 * margin changes, with no ad listener.
 */
package com.ralnoria.fragments;

import com.ralnoria.activities.MenuActivity;

public abstract class SplashBaseFragment extends BaseFragment {

	public abstract void onKeyboardShown(int keyboardHeight);

	public abstract void onKeyboardHidden();

	public abstract boolean isIncreaseContainerMargin();
	
	@Override
	public MenuActivity.AddShowListener getAddShowListener() {
		return null;
	}
}
