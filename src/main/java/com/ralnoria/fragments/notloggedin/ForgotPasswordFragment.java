/*
 * Collects an email address, validates it and sends a password-reset request; on success it moves
 * the user to ResetPasswordFragment with that email. An "email" argument, as passed by the login
 * screen, pre-fills the field. The request goes through UserRequestApi with this fragment as the
 * callback. The completed JSON is parsed by a background AsyncTask, whose onPostExecute chooses
 * between navigating and showing an error toast. A bottom view follows the keyboard height.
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
import com.ralnoria.activities.SplashActivity;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.fragments.SplashBaseFragment;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;
import com.ralnoria.networkrequests.UserRequestApi;
import com.ralnoria.utils.GoogleAnalyticsTrackerUtils;
import com.ralnoria.utils.JSONBodyBuilder;
import com.ralnoria.utils.NetworkUtil;
import com.ralnoria.utils.UtilityFunctions;
import com.google.gson.Gson;

/**
 * Class to perform API calls related with forgot password
 */
public class ForgotPasswordFragment extends SplashBaseFragment implements View.OnClickListener, AppRequest {

    /**
     * Bottom panel shifted by the keyboard callbacks; it is assigned in onViewCreated.
     */
    private View mBottomView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forgot_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null && getActivity() instanceof SplashActivity) {
            ((SplashActivity) getActivity()).setUpToolbar(R.string.forgot_password);
        }
        findView(R.id.btn_continue).setOnClickListener(this);

        mBottomView = findView(R.id.bottom_view);

        // The field is pre-filled only when an "email" argument exists and is non-empty; otherwise
        // it is left as the layout sets it.
        if(getArguments()!=null && getArguments().containsKey("email") && !UtilityFunctions.isEmpty(getArguments().getString("email"))){
            ((EditText)findView(R.id.email)).setText(getArguments().getString("email"));
        }
        // Records an analytics screen view under a fixed screen name.
        GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Public : Forgot password");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_continue:
                // The request is sent only while the view exists and the host is SplashActivity,
                // because the success path later casts getActivity() to SplashActivity.
                if (getView() != null && getActivity() != null && getActivity() instanceof SplashActivity) {
                    if (NetworkUtil.getConnectivity(getActivity())) {
                        sendForgotPasswordRequest();
                    } else {
                        showToast(R.string.error_network);
                    }
                }
                break;
        }
    }

    /**
     * Reads the email field and checks it in order: first for emptiness, then for format with
     * isEmailValid. Each failure sets its own inline error. Only an address that passes both
     * checks shows the loader and sends the reset request.
     */
    public void sendForgotPasswordRequest() {
        EditText et = (EditText) findView(R.id.email);
        String email = UtilityFunctions.getTextForView(et);
        if (UtilityFunctions.isEmpty(email)) {
            et.setError(getActivity().getString(R.string.error_email_address));
        } else if (!isEmailValid(email)) {
            et.setError(getActivity().getString(R.string.error_valid_email_address));
        } else {
            showLoader();

            UserRequestApi.getInstance().sendRequest(JSONBodyBuilder.buildResetPasswordRequest(email), "auth:reset_password_request", this, getActivity());
        }
    }

    @Override
    public boolean isIncreaseContainerMargin() {
        return RalnoRiaApplication.getApp().getResources().getBoolean(R.bool.isSmallLandscape);
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> listener) {

    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> listener) {
        // The raw JSON text is passed to parseDataTask so the Gson parse runs off the main thread.
        String output = listener.getJsonResponse().toString();
        new parseDataTask(output).execute();
    }

    /**
     * On failure the loader is hidden and a network error shown; token expiry leaves it showing.
     */
    @Override
    public <T> void onRequestFailed(BaseTask<T> listener) {
        hideLoader();
        showToast(R.string.error_network);
    }

    @Override
    public <T> void onTokenExpired() {

    }


    @Override
    public void onKeyboardHidden() {
        mBottomView.animate().translationY(0).setDuration(10).start();
    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
        // The translation is reset to 0 before animating, so each animation starts from the
        // resting position. For example, if the keyboard height changes from 500 to 600, the panel
        // jumps to 0 and then animates to -600.
        mBottomView.setTranslationY(0);
        mBottomView.animate().translationY(-keyboardHeight).setDuration(10).start();
    }

    /**
     * Async Task to parse the server response off the main thread
     */
    private class parseDataTask extends AsyncTask<Void, Void, JsonModels.LocationResponse> {

        /**
         * Raw JSON response text handed in from onRequestCompleted.
         */
        private String output;

        public parseDataTask(String output) {
            this.output = output;
        }

        @Override
        protected JsonModels.LocationResponse doInBackground(Void... voids) {

            Gson gson = new Gson();
            // Parsed on a worker thread; the result reaches onPostExecute on the main thread.
            return gson.fromJson(output, JsonModels.LocationResponse.class);
        }

        @Override
        protected void onPostExecute(JsonModels.LocationResponse result) {
            super.onPostExecute(result);
            // hideLoader and every message sit inside this check, so they run only for a non-null
            // parse result.
            if (result != null) {
                hideLoader();
                if (result.processed.equalsIgnoreCase("true")) {
                    // On success the email is read again from the field, not taken from the
                    // request, and is passed to ResetPasswordFragment through its arguments before
                    // the fragment is switched in.
                    if (result.results.get(0).status.equalsIgnoreCase("true")) {
                        // code switching fragment
                        if (getActivity() != null) {
                            Bundle bundle = new Bundle();
                            String email = UtilityFunctions.getTextForView((EditText) findView(R.id.email));
                            bundle.putString("email", email);
                            ResetPasswordFragment fragment = new ResetPasswordFragment();
                            fragment.setArguments(bundle);
                            ((SplashActivity) getActivity()).switchFragment(fragment);
                        }
                    } else {
                        // The server handled the request but refused it; the first result's debug
                        // text is shown as a toast.
                        showToast(result.results.get(0).debug);
                    }
                } else {
                    // The request was not processed; the top-level debug text is shown instead.
                    showToast(result.debug);
                }
            }
        }
    }
}
