/*
 * Runs the tutorial pager and turns the log-in and join buttons into one chooser dialog each.
 * Email starts its own screen for a result; Facebook and Google screens only gather credentials,
 * after which LoginRequest sends them and reports through the LoginListener callbacks here. Those
 * callbacks route on: success leads to the set-up wizard (after ProfileOptionsRequest loads
 * options) or the menu, an unverified account to ActivateAccountActivity, missing details to
 * ThirdPartyFormActivity and a deleted account to a recover dialog. The activity stays registered
 * with MyProfileHelper from onCreate until onDestroy, so the menu or wizard can close it through
 * finishTutorial.
 */
package com.ralnoria.activities.notloggedin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralnoria.R;
import com.ralnoria.activities.BaseActivity;
import com.ralnoria.activities.FbActivity;
import com.ralnoria.activities.GPlusActivity;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.activities.SetUpWizardActivity;
import com.ralnoria.adapters.TutPagerAdapter;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.networkrequests.LoginRequest;
import com.ralnoria.networkrequests.ProfileOptionsRequest;
import com.ralnoria.utils.NetworkUtil;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * The phone tour: tutorial pages with log-in and join buttons. Each offers Facebook, Google or
 * email: email opens LoginActivity or SignUpActivity; Facebook and Google sign the user in here,
 * handing on to ThirdPartyFormActivity or ActivateAccountActivity when the server asks for more.
 * It closes with RESULT_OK once the user is in, told either by a result or by the main screen or
 * set-up wizard finishing the tutorial.
 */
public class TourActivity extends BaseActivity implements View.OnClickListener,
        MyProfileHelper.OnTutorialFinishListener, LoginRequest.LoginListener,
        ProfileOptionsRequest.OptionDataLoadListener {

    /**
     * onActivityResult only singles out the Facebook and Google codes; a RESULT_OK under any other
     * of these codes ends the tour.
     */
    private static final int LOG_IN_REQUEST_CODE = 5420;
    private static final int SIGN_UP_REQUEST_CODE = 5421;
    private static final int THIRD_PARTY_FORM_REQUEST_CODE = 5422;
    private static final int ACTIVATE_ACCOUNT_REQUEST_CODE = 5423;
    private static final int GOOGLE_REQUEST_CODE = 122;
    private static final int FACEBOOK_REQUEST_CODE = 123;

    /**
     * One request, listened to by this activity, is reused for every sign-in attempt, recovery
     * included.
     */
    private LoginRequest mLoginRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tour);

        ViewPager pager = (ViewPager) findViewById(R.id.tour_pager);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        pager.setAdapter(new TutPagerAdapter(getSupportFragmentManager()));
        indicator.setRadius(12f);
        indicator.setStrokeWidth(4f);
        indicator.setStrokeColor(getResources().getColor(R.color.brand_color));
        indicator.setPageColor(getResources().getColor(android.R.color.transparent));
        indicator.setFillColor(getResources().getColor(R.color.brand_color));
        indicator.setViewPager(pager);

        findViewById(R.id.log_in_button).setOnClickListener(this);
        findViewById(R.id.join_now_button).setOnClickListener(this);

        mLoginRequest = new LoginRequest(this);
        mLoginRequest.setLoginListener(this);

        // Lets the main screen or the wizard end the tour later; undone in onDestroy.
        MyProfileHelper.getInstance(this).setOnTutorialFinishListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.log_in_button:
                showOptions(R.string.login, LoginActivity.class, LOG_IN_REQUEST_CODE);
                break;
            case R.id.join_now_button:
                showOptions(R.string.join_now, SignUpActivity.class, SIGN_UP_REQUEST_CODE);
                break;
        }
    }

    /**
     * Offers Facebook, Google or email; email opens emailScreen. As on the splash's option
     * screens, none of them starts without a network.
     */
    private void showOptions(int titleId, final Class<?> emailScreen, final int emailRequestCode) {
        CharSequence[] items = {getString(R.string.tour_option_facebook), getString(R.string.tour_option_google),
                getString(R.string.tour_option_email)};
        new AlertDialog.Builder(this).setTitle(titleId).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Checked before any choice, so offline none of the three screens opens.
                if (!NetworkUtil.getConnectivity(TourActivity.this)) {
                    showToast(R.string.error_network);
                } else if (which == 0) {
                    startActivityForResult(new Intent(TourActivity.this, FbActivity.class), FACEBOOK_REQUEST_CODE);
                } else if (which == 1) {
                    startActivityForResult(new Intent(TourActivity.this, GPlusActivity.class), GOOGLE_REQUEST_CODE);
                } else {
                    // BaseActivity's helper with a null bundle, so the email screen gets no "data"
                    // extra.
                    startActivityForResult(TourActivity.this, emailScreen, emailRequestCode, null);
                }
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the tour open for another try.
        if (resultCode == RESULT_OK) {
            if (requestCode == FACEBOOK_REQUEST_CODE || requestCode == GOOGLE_REQUEST_CODE) {
                // The social screen returned credentials only, so the server log-in starts here,
                // as a plain log-in without a profile id.
                doThirdPartyLogin(null);
            } else {
                // Email log-in, sign-up, the third-party form and account activation all report a
                // finished sign-in by RESULT_OK, so the tour simply closes.
                finishTutorial();
            }
        }
    }

    /**
     * Sends the credentials the Facebook or Google screen stored; profileId recovers a deleted
     * account.
     */
    private void doThirdPartyLogin(String profileId) {
        if (NetworkUtil.getConnectivity(this)) {
            // A non-null profileId means an account recovery, hence the different message;
            // offline, no request is sent and no dialog appears.
            showProgressDialog(profileId == null ? R.string.loging_in : R.string.verifying);
            mLoginRequest.sendThirdPartyRequest(profileId);
        } else {
            showToast(R.string.error_network);
        }
    }

    @Override
    public void isLoginSuccess(boolean isSuccess) {
        // The progress dialog deliberately stays up while options load; onOptionDataLoaded hides
        // it. The request is started by its constructor, so no reference is kept.
        if (isSuccess && MyProfileHelper.getInstance().getWizardFragment() != null) {
            // Load profile options before showing the set-up wizard.
            new ProfileOptionsRequest(this, this);
            return;
        }
        // On failure only the dialog closes and the tour stays open.
        hideProgressDialog();
        if (isSuccess) {
            startActivity(new Intent(this, MenuActivity.class));
            finishTutorial();
        }
    }

    @Override
    public void onOptionDataLoaded(boolean isSuccess) {
        hideProgressDialog();
        if (!isSuccess) {
            // Without options the user is sent to the menu instead of a wizard that would lack
            // them.
            showToast(R.string.error_profile_options);
        }
        // Either branch then ends the tour; the empty bundle adds no extras.
        SwitchActivity(this, isSuccess ? SetUpWizardActivity.class : MenuActivity.class, new Bundle());
        finishTutorial();
    }

    @Override
    public void isUnverified(boolean isThirdParty, String error, String profileId) {
        // The activation screen receives the flag and profile id inside the "data" bundle, and its
        // RESULT_OK reaches the branch of onActivityResult that closes the tour.
        hideProgressDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("thirdParty", isThirdParty);
        bundle.putString("profileId", profileId);
        startActivityForResult(this, ActivateAccountActivity.class, ACTIVATE_ACCOUNT_REQUEST_CODE, bundle);
    }

    /**
     * The form asks for what the stored credentials lack and sends them again itself.
     */
    @Override
    public void requireThirdPartyDetails(JsonModels.ValidationErrors errors) {
        // The validation errors are not passed on; the form's RESULT_OK ends the tour like the
        // other screens.
        hideProgressDialog();
        startActivityForResult(this, ThirdPartyFormActivity.class, THIRD_PARTY_FORM_REQUEST_CODE, null);
    }

    @Override
    public void accountDeleted(final String profileId, boolean isThirdParty) {
        hideProgressDialog();
        // The dialog cannot be dismissed without a choice; recover retries through the third-party
        // request with the profile id whatever isThirdParty says, and cancel only closes the
        // dialog.
        new AlertDialog.Builder(this).setMessage(R.string.account_deleted_message).setCancelable(false)
                .setPositiveButton(R.string.recover, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        doThirdPartyLogin(profileId);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create().show();
    }

    /**
     * The user is in: close the tour, with RESULT_OK for the splash.
     */
    @Override
    public void finishTutorial() {
        // The splash, which started the tour for a result, reads this RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before destruction so the helper stops calling finishTutorial on this
        // activity.
        MyProfileHelper.getInstance(this).setOnTutorialFinishListener(null);
        super.onDestroy();
    }
}
