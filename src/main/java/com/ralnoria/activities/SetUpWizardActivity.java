/*
 * Runs the profile setup wizard, showing one step fragment at a time in a single pane and moving
 * to MenuActivity when no step remains, when the user skips, or when a cover photo has been set.
 * MyProfileHelper picks the step to start on. On tablets a tab list is unlocked and ticked
 * according to the step reached, and its tabs let the user jump to any unlocked step; phones
 * animate between steps instead.
 */
package com.ralnoria.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ralnoria.R;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.extras.AppConstants;
import com.ralnoria.fragments.BaseFragment;
import com.ralnoria.fragments.setupwizard.CoverPhotoWizardFragment;
import com.ralnoria.fragments.setupwizard.GeneralDetailsWizardFragment;
import com.ralnoria.fragments.setupwizard.LifestyleWizardFragment;
import com.ralnoria.fragments.setupwizard.LookingForWizardFragment;
import com.ralnoria.fragments.setupwizard.PublicPhotoWizardFragment;

public class SetUpWizardActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Read once from the isTablet boolean resource; it decides both whether tab state is updated
	 * and whether transitions are animated.
	 */
	private boolean mIsTablet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarTint();
		setContentView(R.layout.activity_set_up_wizard);
		mIsTablet = getResources().getBoolean(R.bool.isTablet);
		if (mIsTablet) {
			((Toolbar) findViewById(R.id.toolbar_wizard_list))
					.setTitle(R.string.your_profile);
		}
		MyProfileHelper.getInstance(this).finishTutorial();
		// Passing true lets the tab list reflect the step the helper returns; a null step sends
		// the user straight to MenuActivity.
		switchPaneFragment(
				MyProfileHelper.getInstance(this).getWizardFragment(), true);
	}

	public void switchPaneFragment(final BaseFragment fragment,
			boolean selection) {
		// A null fragment means no step is left, which ends the wizard.
		if (fragment != null) {
			// Only steps reached through the normal flow update the tabs; tab clicks pass false,
			// so revisiting an earlier step leaves the tabs as they were.
			if (selection && mIsTablet)
				setCompleted(fragment);
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			if (!mIsTablet)
				ft.setCustomAnimations(R.anim.slide_in_right,
						R.anim.slide_out_left, R.anim.slide_in_left,
						R.anim.slide_out_right);
			// Tagged with the step's class name; replace drops whichever step was showing.
			ft.replace(R.id.pane_fragment_container, fragment, fragment
					.getClass().getName());
			// Lets the switch go through even after the activity state was saved, for example from
			// a result callback, at the cost of the transaction not being restored.
			ft.commitAllowingStateLoss();
		} else {
			SwitchActivity(this, MenuActivity.class, null);
			finish();
		}

	}

	public void skipSetUp() {
		// Not cancelable, so the user must pick a button: the positive one just closes the dialog
		// and keeps the wizard, the negative one goes to MenuActivity and finishes.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.skip_setup_message))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.continiue),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						})
				.setNegativeButton(getString(R.string.skip_setup),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								SwitchActivity(SetUpWizardActivity.this,
										MenuActivity.class, null);
								finish();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SET_COVER_REQUEST_CODE is the request code of the step launched for a result; the wizard
		// closes only once the profile has a cover set.
		if (requestCode == AppConstants.SET_COVER_REQUEST_CODE) {
			// Any other request code, or a profile still without a cover, leaves the wizard on its
			// current step.
			if (MyProfileHelper.getInstance() != null
					&& MyProfileHelper.getInstance().getMyProfile() != null
					&& MyProfileHelper.getInstance().getMyProfile().cover != null) {
				SwitchActivity(this, MenuActivity.class, null);
				finish();
			}
		}
	}

	/**
	 * Each branch makes every tab up to and including the given step clickable, removes the
	 * overlays of those past the public tab, and ticks the tabs before it. For
	 * LifestyleWizardFragment, public, general and lifestyle become clickable, the general and
	 * lifestyle overlays go, and public and general get ticks. A PublicPhotoWizardFragment, or any
	 * other step, matches no branch and changes nothing.
	 */
	private void setCompleted(BaseFragment fragment) {
		if (fragment instanceof CoverPhotoWizardFragment) {
			findViewById(R.id.public_tab).setOnClickListener(this);
			findViewById(R.id.general_tab).setOnClickListener(this);
			findViewById(R.id.lifestyle_tab).setOnClickListener(this);
			findViewById(R.id.looking_for_tab).setOnClickListener(this);
			findViewById(R.id.cover_photos_tab).setOnClickListener(this);

			findViewById(R.id.general_tab_overlay).setVisibility(View.GONE);
			findViewById(R.id.lifestyle_tab_overlay).setVisibility(View.GONE);
			findViewById(R.id.looking_for_tab_overlay).setVisibility(View.GONE);
			findViewById(R.id.cover_photos_tab_overlay)
					.setVisibility(View.GONE);

			((TextView) findViewById(R.id.public_tab))
					.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ic_tick, 0);
			((TextView) findViewById(R.id.general_tab))
					.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ic_tick, 0);
			((TextView) findViewById(R.id.lifestyle_tab))
					.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ic_tick, 0);
			((TextView) findViewById(R.id.looking_for_tab))
					.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ic_tick, 0);
		} else if (fragment instanceof GeneralDetailsWizardFragment) {
			findViewById(R.id.public_tab).setOnClickListener(this);
			findViewById(R.id.general_tab).setOnClickListener(this);

			findViewById(R.id.general_tab_overlay).setVisibility(View.GONE);
			((TextView) findViewById(R.id.public_tab))
					.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ic_tick, 0);

		} else if (fragment instanceof LifestyleWizardFragment) {
			findViewById(R.id.public_tab).setOnClickListener(this);
			findViewById(R.id.general_tab).setOnClickListener(this);
			findViewById(R.id.lifestyle_tab).setOnClickListener(this);

			findViewById(R.id.general_tab_overlay).setVisibility(View.GONE);
			findViewById(R.id.lifestyle_tab_overlay).setVisibility(View.GONE);

			((TextView) findViewById(R.id.public_tab))
					.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ic_tick, 0);
			((TextView) findViewById(R.id.general_tab))
					.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ic_tick, 0);
		} else if (fragment instanceof LookingForWizardFragment) {
			findViewById(R.id.public_tab).setOnClickListener(this);
			findViewById(R.id.general_tab).setOnClickListener(this);
			findViewById(R.id.lifestyle_tab).setOnClickListener(this);
			findViewById(R.id.looking_for_tab).setOnClickListener(this);

			findViewById(R.id.general_tab_overlay).setVisibility(View.GONE);
			findViewById(R.id.lifestyle_tab_overlay).setVisibility(View.GONE);
			findViewById(R.id.looking_for_tab_overlay).setVisibility(View.GONE);

			((TextView) findViewById(R.id.public_tab))
					.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ic_tick, 0);
			((TextView) findViewById(R.id.general_tab))
					.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ic_tick, 0);
			((TextView) findViewById(R.id.lifestyle_tab))
					.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ic_tick, 0);
		}
	}

	@Override
	public void onClick(View v) {
		// Each tap creates a new step instance and passes false, so the tabs keep their current
		// state; unknown ids are ignored.
		switch (v.getId()) {
		case R.id.public_tab:
			switchPaneFragment(new PublicPhotoWizardFragment(), false);
			break;
		case R.id.general_tab:
			switchPaneFragment(new GeneralDetailsWizardFragment(), false);
			break;
		case R.id.lifestyle_tab:
			switchPaneFragment(new LifestyleWizardFragment(), false);
			break;
		case R.id.looking_for_tab:
			switchPaneFragment(new LookingForWizardFragment(), false);
			break;
		case R.id.cover_photos_tab:
			switchPaneFragment(new CoverPhotoWizardFragment(), false);
			break;
		}

	}

}
