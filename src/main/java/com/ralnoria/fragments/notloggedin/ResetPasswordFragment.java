/*
 * Runs the second step of a password reset, where the user enters the emailed code and a new
 * password for the email passed in the fragment arguments. The Continue button sends the code and
 * password through a LoginRequest, whose LoginListener callbacks on this fragment decide what
 * happens next. The Resend button posts a new reset request through UserRequestApi, and the
 * AppRequest callbacks parse that reply on a background task before showing a toast. After a
 * successful reset, the user goes to the menu, or to the set-up wizard once profile options have
 * loaded.
 */
package com.ralnoria.fragments.notloggedin;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralnoria.RalnoRiaApplication;
import com.ralnoria.R;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.activities.SetUpWizardActivity;
import com.ralnoria.activities.SplashActivity;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.fragments.SplashBaseFragment;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;
import com.ralnoria.networkrequests.LoginRequest;
import com.ralnoria.networkrequests.ProfileOptionsRequest;
import com.ralnoria.networkrequests.UserRequestApi;
import com.ralnoria.utils.JSONBodyBuilder;
import com.ralnoria.utils.NetworkUtil;
import com.ralnoria.utils.UtilityFunctions;
import com.google.gson.Gson;

/**
 * Acts as the listener for three callback sets. AppRequest answers only the resend request,
 * LoginListener answers the reset itself, and OptionDataLoadListener answers the profile options
 * that are loaded after a reset.
 */
public class ResetPasswordFragment extends SplashBaseFragment implements View.OnClickListener, AppRequest,LoginRequest.LoginListener,
        ProfileOptionsRequest.OptionDataLoadListener{

    private LoginRequest mLoginRequest;
    private View mBottomView;

    public ResetPasswordFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reset_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getActivity() != null && getActivity() instanceof SplashActivity) {
            ((SplashActivity) getActivity()).setUpToolbar(R.string.reset_your_password);
        }
        // The same onClick handles both buttons, so the connectivity check there covers both of
        // them.
        findView(R.id.btn_continue).setOnClickListener(this);
        findView(R.id.resend_code).setOnClickListener(this);
        mBottomView = findView(R.id.bottom_view);
        // Created once per view, with this fragment as its listener, so every reset result arrives
        // in isLoginSuccess or one of the other LoginListener methods.
        mLoginRequest = new LoginRequest(getActivity());
        mLoginRequest.setLoginListener(this);
        ((EditText)findView(R.id.new_password)).setTypeface(((EditText)findView(R.id.pass_code)).getTypeface());
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive after the fragment has lost its view or activity are ignored.
        if(getView() == null || getActivity() == null) return;
        if(!NetworkUtil.getConnectivity(getActivity())) {
            showToast(R.string.error_network);
            return;
        }
        switch (v.getId()) {
            case R.id.btn_continue:
                resetPassword();
                break;
            case R.id.resend_code:
                resendCode();
                break;
        }
    }

    private void resendCode(){
        String email = getArguments().getString("email");
        showLoader();
        // Passes this fragment as the AppRequest callback, so the reply comes back through
        // onRequestCompleted or onRequestFailed. The loader shown just before stays up until one
        // of them hides it.
        UserRequestApi.getInstance().sendRequest(JSONBodyBuilder.buildResetPasswordRequest(email), "auth:reset_password_request", this, getActivity());
    }

    private void resetPassword(){
        EditText passCodeEditText = (EditText) findView(R.id.pass_code);
        String pass_code = UtilityFunctions.getTextForView(passCodeEditText);

        EditText newPasswordEditText = (EditText) findView(R.id.new_password);
        String new_password = UtilityFunctions.getTextForView(newPasswordEditText);
        // A value of -1 means the field has no error; any other value is a string resource id.
        int passCodeError = -1, newPasswordError = -1;
        if (UtilityFunctions.isEmpty(pass_code)) {
            passCodeError = R.string.error_enter_code;
        }
        if (UtilityFunctions.isEmpty(new_password)) {
            newPasswordError = R.string.error_password;
        }else if(new_password.length() < 3) {
            newPasswordError = R.string.error_password_length;
        }
        if (passCodeError != -1 || newPasswordError != -1){
            // A field that passed gets null, which clears any error left from an earlier attempt.
            // For example, an empty code with the password "ab" marks both fields, while a filled
            // code with "ab" clears the code field and marks only the password.
            passCodeEditText.setError(passCodeError != -1 ? getString(passCodeError) : null);
            newPasswordEditText.setError(newPasswordError != -1 ? getString(newPasswordError) : null);
        }else{
            String email = getArguments().getString("email");
            showLoader();
            // The loader shown here is hidden by whichever LoginListener callback answers the
            // request.
            mLoginRequest.resetPassword(email, new_password, pass_code);
        }
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> listener) {

    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> listener) {
        // Only the resend request registers this fragment as an AppRequest, so this raw JSON is
        // always the resend reply.
        String output = listener.getJsonResponse().toString();
        new parseDataTask(output).execute();
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> listener) {
        // The loader is hidden before the attachment check, so it is dismissed even when the toast
        // is skipped.
        hideLoader();
        if(getView() == null || getActivity() == null) return;
        showToast(R.string.error_network);
    }

    @Override
    public <T> void onTokenExpired() {

    }

    /**
     * Turns the resend reply into a LocationResponse off the main thread, then hides the loader
     * and shows the outcome.
     */
    private class parseDataTask extends AsyncTask<Void, Void, JsonModels.LocationResponse> {

        private String output;
        public parseDataTask(String output) {
            this.output = output;
        }

        @Override
        protected JsonModels.LocationResponse doInBackground(Void... params) {
            JsonModels.LocationResponse locationResponse = new Gson().fromJson(output, JsonModels.LocationResponse.class);
            return locationResponse;
        }

        @Override
        protected void onPostExecute(JsonModels.LocationResponse locationResponse) {
            super.onPostExecute(locationResponse);
            hideLoader();
            // The fragment may have been detached while parsing ran, so nothing is shown in that
            // case.
            if(getView() == null || getActivity() == null || locationResponse == null) return;

            // The server marks success with the strings "true" in two places: processed for the
            // whole request and status on the first result. Either failure shows the server's
            // debug text instead of a fixed message.
            if (locationResponse.processed.equalsIgnoreCase("true")) {
                if (!locationResponse.results.get(0).status.equalsIgnoreCase("true")) {
                    showToast(locationResponse.results.get(0).debug);
                } else {
                    showToast(R.string.resend_success);
                }
            } else {
                showToast(locationResponse.debug);
            }
        }
    }

    @Override
    public void isLoginSuccess(boolean success) {
        if(getView() == null || getActivity() == null) return;
        if(success) {
            // With no wizard fragment pending, the user goes straight to the menu. Otherwise the
            // profile options are fetched first, and the loader stays visible until
            // onOptionDataLoaded.
            if (MyProfileHelper.getInstance().getWizardFragment() == null) {
                hideLoader();
                ((SplashActivity)getActivity()).switchToMenu();
            } else {
                new ProfileOptionsRequest(getActivity(), this);
            }
        } else {
            hideLoader();
        }
    }

    @Override
    public void onOptionDataLoaded(boolean success) {
        // Options loaded: the user goes to the set-up wizard. Load failed: a toast appears and the
        // user goes to the menu. Finishing the activity keeps it off the back stack.
        if(getView() == null || getActivity() == null) return;
        hideLoader();
        if(!success) {
            showToast(R.string.error_profile_options);
        }
        SwitchActivity(getActivity(), success ? SetUpWizardActivity.class : MenuActivity.class , new Bundle());
        getActivity().finish();
    }

    @Override
    public void isUnverified(boolean isThirdParty, String error, String profileId) {
        // Like requireThirdPartyDetails and accountDeleted, this only removes the loader and shows
        // nothing else.
        hideLoader();
    }

    @Override
    public void requireThirdPartyDetails(JsonModels.ValidationErrors validationErrors) {
        hideLoader();
    }

    @Override
    public void accountDeleted(String profileId, boolean thirdParty) {
        hideLoader();
    }

    @Override
    public void onKeyboardHidden() {
        mBottomView.animate().translationY(0).setDuration(10).start();
    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
        // Resetting to zero first makes the animation start from the resting position, so the
        // bottom view rises by exactly the keyboard height.
        mBottomView.setTranslationY(0);
        mBottomView.animate().translationY(-keyboardHeight).setDuration(10).start();
    }

    @Override
    public boolean isIncreaseContainerMargin() {
        // The answer comes from a resource boolean, so it can differ by device configuration.
        return RalnoRiaApplication.getApp().getResources().getBoolean(R.bool.isSmallLandscape);
    }
}
