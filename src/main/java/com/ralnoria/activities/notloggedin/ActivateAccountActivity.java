/*
 * Account activation screen: the user types the code they received or asks for a new one, and the
 * intent must carry a "data" bundle. Continue checks that the code is not empty, then verifies it
 * through LoginRequest. Third-party sign-ups put the code on the shared credentials in
 * MyProfileHelper, and regular accounts send it with the bundle's "profileId". LoginRequest
 * answers through the LoginListener methods. On success the flow either goes straight to
 * MenuActivity or first loads profile options, and onOptionDataLoaded then picks the wizard or the
 * menu. A resend goes through UserRequestApi, and its reply is parsed by parseDataTask off the
 * main thread and reported as a toast.
 */
package com.ralnoria.activities.notloggedin;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.ralnoria.R;
import com.ralnoria.activities.BaseActivity;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.activities.SetUpWizardActivity;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;
import com.ralnoria.networkrequests.LoginRequest;
import com.ralnoria.networkrequests.ProfileOptionsRequest;
import com.ralnoria.networkrequests.UserRequestApi;
import com.ralnoria.utils.JSONBodyBuilder;
import com.ralnoria.utils.NetworkUtil;
import com.ralnoria.utils.UtilityFunctions;
import com.google.gson.Gson;

public class ActivateAccountActivity extends BaseActivity implements View.OnClickListener, LoginRequest.LoginListener, ProfileOptionsRequest.OptionDataLoadListener, AppRequest {

    /**
     * Created once in onCreate with this activity as its listener and reused for every verify
     * attempt.
     */
    private LoginRequest mLoginRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_activate_account);
        setUpToolbar();
        mLoginRequest = new LoginRequest(this);
        mLoginRequest.setLoginListener(this);
        findViewById(R.id.btn_continue).setOnClickListener(this);
        findViewById(R.id.resend_code).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // The connectivity check comes before the switch, so both buttons give the same offline
        // toast and send nothing.
        if (!NetworkUtil.getConnectivity(this)) {
            showToast(R.string.error_network);
            return;

        }

        switch (v.getId()) {

            case R.id.btn_continue:

                EditText passEditText = (EditText) findViewById(R.id.pass_code);
                String passCode = UtilityFunctions.getTextForView(passEditText);

                // An empty code shows an inline error on the field, and no request is sent.
                if (UtilityFunctions.isEmpty(passCode)) {

                    passEditText.setError(getString(R.string.error_enter_code));
                } else {
                    onVerifyButtonClicked(passCode);
                }
                break;
            case R.id.resend_code:
                resendCode();
                break;


        }
    }

    /**
     * The loader shown here is hidden in onRequestFailed or in parseDataTask.onPostExecute.
     */
    private void resendCode() {
        Bundle bundle = this.getIntent().getBundleExtra("data");
        String profileId = bundle.getString("profileId");
        showLoader();
        UserRequestApi.getInstance().sendRequest(JSONBodyBuilder.buildRegisterVerifyRequest(profileId), "auth:register_verify_request", ActivateAccountActivity.this, ActivateAccountActivity.this);


    }

    public void onVerifyButtonClicked(String code) {


        // This dialog stays up until a LoginListener callback or onOptionDataLoaded hides it.
        showProgressDialog(R.string.verifying);
        Bundle bundle = this.getIntent().getBundleExtra("data");

        // sendThirdPartyVerifyRequest takes no arguments, so the code must be stored on the shared
        // credentials before the call.
        if (bundle.getBoolean("thirdParty")) {

            MyProfileHelper.getInstance(this).getThirdPartyCredentials().setCode(code);
            mLoginRequest.sendThirdPartyVerifyRequest();

        } else {
            mLoginRequest.sendVerifyRequest(bundle.getString("profileId"), code);
        }
    }

    private void setUpToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.activate_new_account));
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }

    @Override
    public void onBackPressed() {
        // The transition is overridden after super so the closing screen slides out to the right;
        // any exception is only printed.
        super.onBackPressed();

        try {

            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void isLoginSuccess(boolean isSuccess) {

        if (ActivateAccountActivity.this != null) {

            if (isSuccess) {
                // A non-null wizard fragment means setup remains, so the dialog is kept visible
                // while profile options load.
                if (MyProfileHelper.getInstance().getWizardFragment() == null) {

                    hideProgressDialog();
                    switchToMenu();
                } else {

                    // This activity is passed as the OptionDataLoadListener, so the result arrives
                    // in onOptionDataLoaded.
                    new ProfileOptionsRequest(ActivateAccountActivity.this, this);
                }
            } else {
                hideProgressDialog();

            }
        }
    }

    @Override
    public void isUnverified(boolean isThirdParty, String serverMessageCode, String encodedProfileId) {
        hideProgressDialog();
        // The server's message code becomes the field's error text; a null code leaves the field
        // unchanged.
        if (serverMessageCode != null) {

            EditText passEditText = (EditText) findViewById(R.id.pass_code);
            passEditText.setError(serverMessageCode);
        }

    }

    @Override
    public void requireThirdPartyDetails(JsonModels.ValidationErrors validationErrors) {
        // This callback and accountDeleted only dismiss the dialog, so the user stays on this
        // screen.
        hideProgressDialog();

    }

    @Override
    public void accountDeleted(String profileId, boolean thirdParty) {
        hideProgressDialog();

    }


    private void switchToMenu() {
        Intent intent = new Intent(ActivateAccountActivity.this, MenuActivity.class);
        startActivity(intent);
        // RESULT_OK tells the launching activity that activation finished before this screen
        // closes.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onOptionDataLoaded(boolean isSuccess) {

        if (ActivateAccountActivity.this != null) {
            hideProgressDialog();
            if (!isSuccess) {
                showToast(R.string.error_profile_options);

            }
            // Loaded options lead to SetUpWizardActivity. A failure still continues to
            // MenuActivity after the toast, and both paths finish with RESULT_OK.
            SwitchActivity(ActivateAccountActivity.this, isSuccess ? SetUpWizardActivity.class : MenuActivity.class, new Bundle());
            setResult(RESULT_OK);
            finish();


        }
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> listener) {

    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> listener) {

        // In this class only resendCode registers for this callback, so every response here is a
        // resend reply.
        String output = listener.getJsonResponse().toString();
        new parseDataTask(output).execute();

    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> listener) {
        hideLoader();
        showToast(R.string.error_network);
    }

    @Override
    public <T> void onTokenExpired() {

    }

    /**
     * Parses the resend reply as a LocationResponse in doInBackground; onPostExecute then runs on
     * the main thread to update the UI.
     */
    private class parseDataTask extends AsyncTask<Void, Void, JsonModels.LocationResponse> {

        private String output;

        public parseDataTask(String output) {
            this.output = output;

        }

        @Override
        protected JsonModels.LocationResponse doInBackground(Void... params) {
            Gson gson = new Gson();
            JsonModels.LocationResponse data = gson.fromJson(output, JsonModels.LocationResponse.class);
            return data;
        }

        @Override
        protected void onPostExecute(JsonModels.LocationResponse locationResponse) {
            super.onPostExecute(locationResponse);

            // The loader is hidden before any check, so it also closes when parsing yields null.
            hideLoader();

            if (ActivateAccountActivity.this != null) {
                if (locationResponse != null) {

                    // When processed is "true", the first result's status decides: a failure shows
                    // that result's debug text and a success shows resend_success. Any other
                    // processed value shows the top-level debug text.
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
        }
    }
}
