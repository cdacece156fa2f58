/*
 * Shows a screen where a newly registered user types a verification code, and either hands that
 * code to the hosting SplashActivity for verification or asks the server to resend it. Both
 * actions read the "thirdParty" and "profileId" arguments, so the fragment has to be created with
 * those keys in its Bundle. A resend goes through UserRequestApi with this fragment as the
 * callback. The completed JSON is parsed on a background AsyncTask, and its result decides which
 * toast is shown; failure and token expiry only hide the loader. A bottom view is moved up by the
 * keyboard height while the keyboard is visible.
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
import com.ralnoria.utils.JSONBodyBuilder;
import com.ralnoria.utils.NetworkUtil;
import com.ralnoria.utils.UtilityFunctions;
import com.google.gson.Gson;

/**
 * Class to perform activation of free user after signup social, email
 */
public class ActivateAccountFragment extends SplashBaseFragment implements View.OnClickListener, AppRequest {

    /**
     * Bottom panel moved by the keyboard callbacks; it is assigned only in onViewCreated, so those
     * callbacks depend on the view having been created.
     */
    private View mBottomView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_activate_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar title is set only when the host is SplashActivity.
        if (getActivity() != null && getActivity() instanceof SplashActivity) {
            ((SplashActivity) getActivity()).setUpToolbar(R.string.activate_new_account);
        }
        findView(R.id.btn_continue).setOnClickListener(this);
        findView(R.id.resend_code).setOnClickListener(this);

        mBottomView = findView(R.id.bottom_view);
    }

    /**
     * Set error based on response from server
     */
    public void setError(String error) {
        // Does nothing for a null error, or when the fragment has no view or activity, because
        // findView needs the inflated layout.
        if (error != null && getView() != null && getActivity() != null) {
            EditText passCode = (EditText) findView(R.id.pass_code);
            passCode.setError(error);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive after the view is gone are ignored. Connectivity is checked before
        // either button acts, so while offline neither verify nor resend runs and only a toast is
        // shown.
        if (getView() != null && getActivity() != null) {
            if (!NetworkUtil.getConnectivity(getActivity())) {
                showToast(R.string.error_network);
            } else {
                switch (v.getId()) {
                    case R.id.btn_continue:
                        EditText passEditText = (EditText) findView(R.id.pass_code);
                        String passCode = UtilityFunctions.getTextForView(passEditText);
                        // An empty code gets an inline error and nothing is sent. Otherwise
                        // verification is left to SplashActivity, which receives the "thirdParty"
                        // flag and the "profileId" from the arguments together with the typed
                        // code.
                        if (UtilityFunctions.isEmpty(passCode)) {
                            passEditText.setError(getActivity().getString(R.string.error_enter_code));
                        } else {
                            Bundle bundle = getArguments();
                            ((SplashActivity) getActivity()).onVerifyButtonClicked(bundle.getBoolean("thirdParty"), bundle.getString("profileId"), passCode);
                        }
                        break;

                    case R.id.resend_code:
                        resendCode();
                        break;
                }
            }
        }
    }

    /**
     * Asks for a new code for the profile in the "profileId" argument. The loader shown here is
     * hidden by the parse task's onPostExecute, or by onRequestFailed or onTokenExpired.
     */
    private void resendCode() {
        String profileId = getArguments().getString("profileId");
        showLoader();
        UserRequestApi.getInstance().sendRequest(JSONBodyBuilder.buildRegisterVerifyRequest(profileId), "auth:register_verify_request", this, getActivity());
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> listener) {
        // The raw JSON text is handed to parseDataTask, so the Gson parse runs on a worker thread
        // and not in this callback.
        String output = listener.getJsonResponse().toString();
        new parseDataTask(output).execute();
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> listener) {

    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> listener) {
        hideLoader();
    }

    @Override
    public <T> void onTokenExpired() {
        // Token expiry only clears the loader; no message is shown.
        hideLoader();
    }

    @Override
    public boolean isIncreaseContainerMargin() {
        // Read from a boolean resource, so the answer can differ between screen configurations.
        return RalnoRiaApplication.getApp().getResources().getBoolean(R.bool.isSmallLandscape);
    }

    @Override
    public void onKeyboardHidden() {
        // A 10 ms animation returns the panel to its resting position.
        mBottomView.animate().translationY(0).setDuration(10).start();
    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
        // A negative translation moves the panel up by keyboardHeight pixels: for a 600 px
        // keyboard it animates to -600, which keeps it above the keyboard.
        mBottomView.animate().translationY(-keyboardHeight).setDuration(10).start();
    }

    /**
     * Async Task to parse the server response off the main thread
     */
    private class parseDataTask extends AsyncTask<Void, Void, JsonModels.LocationResponse> {

        /**
         * Raw JSON response text, captured on the main thread before the task starts.
         */
        private String output;

        public parseDataTask(String output) {
            this.output = output;
        }

        @Override
        protected JsonModels.LocationResponse doInBackground(Void... voids) {

            // Runs on a worker thread; onPostExecute then receives the parsed object back on the
            // main thread.
            return new Gson().fromJson(output, JsonModels.LocationResponse.class);
        }

        @Override
        protected void onPostExecute(JsonModels.LocationResponse result) {
            super.onPostExecute(result);
            // The loader is hidden before the view checks, so it is cleared even if the fragment
            // has lost its view in the meantime.
            hideLoader();
            if (getView() != null && getActivity() != null && result != null) {
                // There are three outcomes, each compared ignoring case. If processed is not
                // "true", the top-level debug text is shown. If processed is "true" but the first
                // result's status is not, that result's debug text is shown. If both are "true",
                // for example {processed:"TRUE", results:[{status:"true"}]}, the resend success
                // message is shown.
                if (result.processed.equalsIgnoreCase("true")) {
                    if (!result.results.get(0).status.equalsIgnoreCase("true")) {
                        showToast(result.results.get(0).debug);
                    } else {
                        showToast(R.string.resend_success);
                    }
                } else {
                    showToast(result.debug);
                }
            }
        }
    }
}
