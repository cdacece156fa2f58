/*
 * Email login screen. It validates the email and password fields locally and, when both pass and
 * the network is up, hands them to SplashActivity.onLoginClicked. A forgot-password tap opens
 * ForgotPasswordFragment with the current email text so that screen can pre-fill it. Views and
 * listeners are wired only when the host is SplashActivity, and clicks are ignored otherwise.
 * getEmail and getPassword return the trimmed field contents, or an empty string when no view is
 * attached.
 */
package com.ralnoria.fragments.notloggedin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralnoria.RalnoRiaApplication;
import com.ralnoria.R;
import com.ralnoria.activities.SplashActivity;
import com.ralnoria.fragments.SplashBaseFragment;
import com.ralnoria.utils.GoogleAnalyticsTrackerUtils;
import com.ralnoria.utils.NetworkUtil;
import com.ralnoria.utils.UtilityFunctions;

/**
 * Class to perform APi call for Login API
 */
public class LoginFragment extends SplashBaseFragment implements View.OnClickListener {

    /**
     * Bottom panel moved by the keyboard callbacks; it is set only when the host is
     * SplashActivity.
     */
    private View mBottomView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_log_in, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null && getActivity() instanceof SplashActivity) {
            ((SplashActivity) getActivity()).setUpToolbar(R.string.login);
            findView(R.id.login).setOnClickListener(this);
            findView(R.id.forgot_password).setOnClickListener(this);
            EditText password = (EditText) findView(R.id.edit_password);
            EditText email = (EditText) findView(R.id.edit_email);
            // The password field takes the email field's typeface, so both fields render in the
            // same font.
            password.setTypeface(email.getTypeface());
            GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Public : Log in");

            mBottomView = findView(R.id.bottom_view);
        }
    }

    /**
     * Perform action on click on view
     */
    @Override
    public void onClick(View view) {
        if (getView() != null && getActivity() != null && getActivity() instanceof SplashActivity) {
            switch (view.getId()) {
                case R.id.login:
                    // Validation runs before the connectivity check, so field errors are shown
                    // even while offline.
                    if (isFormValid()) {
                        if (NetworkUtil.getConnectivity(getActivity())) {
                            String email = UtilityFunctions.getTextForView((EditText) findView(R.id.edit_email));
                            String pass = UtilityFunctions.getTextForView((EditText) findView(R.id.edit_password));
                            ((SplashActivity) getActivity()).onLoginClicked(email, pass);
                        } else {
                            showToast(getString(R.string.error_network));
                        }
                    }
                    break;

                case R.id.forgot_password:
                    // The email text may be empty; ForgotPasswordFragment pre-fills its field only
                    // for a non-empty value.
                    String email = UtilityFunctions.getTextForView((EditText) findView(R.id.edit_email));
                    Bundle bundle = new Bundle();
                    bundle.putString("email",email);
                    ForgotPasswordFragment fragment = new ForgotPasswordFragment();
                    fragment.setArguments(bundle);
                    // code switching fragment
                    ((SplashActivity) getActivity()).switchFragment(fragment);
                    break;
            }
        }
    }

    /**
     * Fuction to perform email and password validation
     *
     * @return true if both email and password are valid
     */
    private boolean isFormValid() {
        EditText emailEditText = (EditText) findView(R.id.edit_email);
        EditText passEditText = (EditText) findView(R.id.edit_password);
        String email = UtilityFunctions.getTextForView(emailEditText);
        String pass = UtilityFunctions.getTextForView(passEditText);
        // -1 means no error; otherwise the variable holds the string resource id of the message to
        // show.
        int emailError = -1;
        int passwordError = -1;
        // check for email field
        if (email.equalsIgnoreCase("")) {
            emailError = R.string.error_email;
        }
        // check for password field
        if (pass.equalsIgnoreCase("")) {
            passwordError = R.string.error_password;
        } else if (pass.length() < 3) {
            passwordError = R.string.error_password_length;
        }
        // Both fields are checked and both errors set before returning, so the user sees every
        // problem at once.
        if (passwordError != -1) {
            passEditText.setError(getActivity().getString(passwordError));
        }
        if (emailError != -1) {
            emailEditText.setError((getActivity().getString(emailError)));
        }
        // True only when neither field recorded an error.
        return passwordError == -1 && emailError == -1;
    }

    /**
     * Indicates whether the container margin is increased
     *
     * @return true on small landscape screens
     */
    @Override
    public boolean isIncreaseContainerMargin() {
        return RalnoRiaApplication.getApp().getResources().getBoolean(R.bool.isSmallLandscape);
    }

    /**
     * Method to return the text of email view
     *
     * @return email
     */
    public String getEmail() {
        if (getView() != null && getActivity() != null) {
            // Returns the field text with surrounding whitespace removed.
            return ((EditText) findView(R.id.edit_email)).getText().toString().trim();
        }
        // Returns an empty string rather than null when the view or activity is gone.
        return "";
    }

    /**
     * Method to return the text of password view
     *
     * @return password
     */
    public String getPassword() {
        if (getView() != null && getActivity() != null) {
            return ((EditText) findView(R.id.edit_password)).getText().toString().trim();
        }
        return "";
    }

    @Override
    public void onKeyboardHidden() {
        mBottomView.animate().translationY(0).setDuration(10).start();
    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
        // Resets to 0 first so the animation always starts from the resting position.
        mBottomView.setTranslationY(0);
        mBottomView.animate().translationY(-keyboardHeight).setDuration(10).start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }




}
