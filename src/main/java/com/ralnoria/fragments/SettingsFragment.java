/*
 * Hosts the settings screen: a settings list plus a detail pane in which each list position opens
 * its own screen. On tablets both are visible, the list in its own container and the detail
 * replaced in place. On phones the list fills the pane and each detail is pushed onto the child
 * back stack with slide animations. Back presses and list clicks both set a flag that cancels the
 * delayed opening of the first entry.
 */
package com.ralnoria.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnoria.R;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.fragments.settings.BlockedProfileFragment;
import com.ralnoria.fragments.settings.ChangeEmailFragment;
import com.ralnoria.fragments.settings.ChangeNameFragment;
import com.ralnoria.fragments.settings.ChangePasswordFragment;
import com.ralnoria.fragments.settings.EmailPreferencesFragment;
import com.ralnoria.fragments.settings.FacebookConnectFragment;
import com.ralnoria.fragments.settings.ManageMembershipFragment;
import com.ralnoria.fragments.settings.MembershipActivityFragment;
import com.ralnoria.fragments.settings.MembershipBenefitsFragment;
import com.ralnoria.fragments.settings.PrivacySettingsFragment;
import com.ralnoria.fragments.settings.RemoveAccountFragment;
import com.ralnoria.fragments.settings.SettingsListFragment;
import com.ralnoria.fragments.settings.UpgradeMembershipFragment;

import java.util.ArrayList;

public class SettingsFragment extends BaseFragment {

	private boolean mIsTablet;
	private ArrayList<JsonModels.BillingPayment> payments;

	/**
	 * Set by any list action or back press; the delayed auto-open checks it so it never overrides
	 * what the user already did.
	 */
	private boolean ifBackPressed = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setStatusBarTint(getResources().getColor(R.color.brand_color));

		mIsTablet = getActivity().getResources().getBoolean(R.bool.isTablet);
		return inflater.inflate(R.layout.edit_profile_new, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A new empty list per view; getPayments hands out this same instance, so entries added
		// through it are what position 13 counts.
		payments = new ArrayList<JsonModels.BillingPayment>();

		FragmentTransaction ft = getChildFragmentManager().beginTransaction();

		final SettingsListFragment fragment = new SettingsListFragment();
		fragment.setParentFragment(this);
		// On tablets the list sits in its own pane; on phones it occupies the detail container
		// that later screens replace.
		ft.add(mIsTablet ? R.id.pane_list_container : R.id.pane_fragment_container, fragment, fragment.getClass()
				.getName());
		ft.commitAllowingStateLoss();

		// Reads as tablet OR (arguments present AND "upgrade" true); in either case entry 0 is
		// opened after 300 ms, once the list has been added.
		if (mIsTablet || getArguments() != null && getArguments().getBoolean("upgrade")) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!ifBackPressed) {
						clickActionOnList(0);
						fragment.setListSelection(0);
					}

				}
			}, 300);
		}
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<JsonModels.BillingPayment> getPayments() {
		return payments;
	}

	public void clickActionOnList(int pos) {
		// Marking the flag first means a tap made before the 300 ms delay ends cancels the
		// auto-open.
		ifBackPressed = true;
		closeKeyboard();
		switch (pos) {
			// Position -1 leaves settings through the activity's back handling.
			case -1:
				getActivity().onBackPressed();
				break;
			case 0:
				switchPaneFragment(new ManageMembershipFragment());
				break;
			case 1:
				switchPaneFragment(new ChangeEmailFragment());
				break;
			case 2:
				switchPaneFragment(new EmailPreferencesFragment());
				break;
			case 3:
				switchPaneFragment(new ChangePasswordFragment());
				break;
			case 4:
				switchPaneFragment(new ChangeNameFragment());
				break;
			case 5:
				switchPaneFragment(new PrivacySettingsFragment());
				break;
			case 6:
				switchPaneFragment(new BlockedProfileFragment());
				break;
			case 7:
				switchPaneFragment(new RemoveAccountFragment());
				break;
			case 8:
				switchPaneFragment(new FacebookConnectFragment());
				break;
			case 9:
				openUrl();
				break;
			case 10:
				// Logout needs the hosting MenuActivity; under any other activity this position
				// does nothing.
				if (getActivity() != null && getActivity() instanceof MenuActivity)
					((MenuActivity) getActivity()).showLogoutDialog();
				break;
			case 11:
				switchPaneFragment(new MembershipBenefitsFragment());
				break;
			case 12:
				switchPaneFragment(new UpgradeMembershipFragment());
				break;
			// The activity screen opens only when more than one payment is held; otherwise a toast
			// is shown.
			case 13:
				if (payments.size() > 1)
					switchPaneFragment(new MembershipActivityFragment());
				else
					showToast(R.string.error_no_payments);
				break;
		}

	}

	private void openUrl() {

		Uri uriUrl = Uri.parse("https://play.google.com/store/account");
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		// The result returns through onActivityResult below.
		startActivityForResult(launchBrowser, 21343);
	}

	@Override
	public boolean onBackPressed() {
		ifBackPressed = true;
		boolean handled = true;
		// On tablets back goes to the base handling; on phones it pops one detail screen.
		if (getResources().getBoolean(R.bool.isTablet)) {
			closeKeyboard();
			handled = super.onBackPressed();
		}

		else {
			// Returning false with an empty back stack lets the caller handle back, for example
			// closing settings.
			if (getChildFragmentManager().getBackStackEntryCount() > 0) {
				getChildFragmentManager().popBackStack();
			} else
				handled = false;
		}

		return handled;

	}

	public void switchPaneFragment(BaseFragment fragment) {

		// Tablet detail screens replace one another without a back stack, so back does not step
		// through them.
		if (mIsTablet) {
			fragment.setParentFragment(this);
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.replace(R.id.pane_fragment_container, fragment, fragment.getClass().getName());
			ft.commitAllowingStateLoss();
		}

		else {
			if (getChildFragmentManager().getBackStackEntryCount() >= 0) {
				fragment.setParentFragment(this);
				FragmentTransaction ft = getChildFragmentManager().beginTransaction();
				// Enter and exit slide one way and the pop animations reverse them, so back slides
				// the list in from the left.
				ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left,
						R.anim.slide_out_right);
				ft.replace(R.id.pane_fragment_container, fragment, fragment.getClass().getName());
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
			} else {
				getChildFragmentManager().popBackStack();
			}
		}

	}

	@Override
	public MenuActivity.AddShowListener getAddShowListener() {
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only a FacebookConnectFragment currently in the detail pane gets the result forwarded;
		// any other screen is skipped.
		Fragment lastFragment = getChildFragmentManager().findFragmentById(R.id.pane_fragment_container);
		if (lastFragment instanceof FacebookConnectFragment)
			((FacebookConnectFragment) lastFragment).onActivityResult(requestCode, resultCode, data);
	}
}
