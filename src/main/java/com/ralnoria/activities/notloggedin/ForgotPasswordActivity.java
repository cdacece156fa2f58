/*
 * Forgot-password screen that requests a reset for an email address and hands off to
 * ResetPasswordActivity. onCreate can prefill the email from the intent's "data" bundle. Continue
 * checks connectivity, validates the address and sends the reset request through UserRequestApi.
 * parseDataTask parses the reply off the main thread and, on success, opens the reset screen for a
 * result with the email. When that screen returns RESULT_OK for PASSWORD_RESET_REQUEST_CODE, this
 * activity also finishes with RESULT_OK, passing the success back to its own caller.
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
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;
import com.ralnoria.networkrequests.UserRequestApi;
import com.ralnoria.utils.GoogleAnalyticsTrackerUtils;
import com.ralnoria.utils.JSONBodyBuilder;
import com.ralnoria.utils.NetworkUtil;
import com.ralnoria.utils.UtilityFunctions;
import com.google.gson.Gson;

public class ForgotPasswordActivity extends BaseActivity implements
        View.OnClickListener, AppRequest {
    /**
     * Links the ResetPasswordActivity launch in parseDataTask to the check in onActivityResult.
     */
    private final int PASSWORD_RESET_REQUEST_CODE = 2237;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both conditions must hold. A cancelled reset screen leaves the user here to try again.
        if (resultCode == RESULT_OK && requestCode == PASSWORD_RESET_REQUEST_CODE) {
            setResult(RESULT_OK);
            finish();
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_forgot_password);
        setUpToolbar();
        // Each check guards the next one, so only a non-empty "email" value from an existing
        // bundle is copied into the field.
        if (getIntent() != null && getIntent().getBundleExtra("data") != null && getIntent().getBundleExtra("data").containsKey("email") && !UtilityFunctions.isEmpty(getIntent().getBundleExtra("data").getString("email"))) {
            EditText editText = (EditText) findViewById(R.id.email);
            editText.setText(getIntent().getBundleExtra("data").getString("email"));
        }
        findViewById(R.id.btn_continue).setOnClickListener(this);
        // Reports a screen view under this fixed screen name.
        GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Public : Forgot password");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_continue:
                if (NetworkUtil.getConnectivity(ForgotPasswordActivity.this)) {
                    sendForgotPasswordRequest();
                } else {
                    showToast(R.string.error_network);
                }
                break;
            default:
                break;
        }
    }

    public void sendForgotPasswordRequest() {

        EditText et = (EditText) findViewById(R.id.email);
        String email = UtilityFunctions.getTextForView(et);
        // An empty field gets one message and a malformed address gets another; a request is sent
        // only when both checks pass.
        if (UtilityFunctions.isEmpty(email)) {
            et.setError(getString(R.string.error_email_address));
        } else if (!isEmailValid(email)) {
            et.setError(getString(R.string.error_valid_email_address));

        } else {

            // The loader is hidden by onRequestFailed, or by parseDataTask when the reply parses
            // to a non-null object.
            showLoader();
            UserRequestApi.getInstance().sendRequest(JSONBodyBuilder.buildResetPasswordRequest(email), "auth:reset_password_request", ForgotPasswordActivity.this, ForgotPasswordActivity.this);
        }
    }

    private void setUpToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.forgot_password));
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
        super.onBackPressed();

        try {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> listener) {

    }


    @Override
    public <T> void onRequestCompleted(BaseTask<T> listener) {

        // The raw JSON is parsed by parseDataTask so Gson does not run on the main thread.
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
     * Parses the reset reply as a LocationResponse in doInBackground and acts on it in
     * onPostExecute on the main thread.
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
            if (locationResponse != null) {

                hideLoader();

                // Success needs both processed and the first result's status to be "true",
                // ignoring case.
                if (locationResponse.processed.equalsIgnoreCase("true")) {
                    if (locationResponse.results.get(0).status.equalsIgnoreCase("true")) {
                        Bundle bundle = new Bundle();
                        EditText editText = (EditText) findViewById(R.id.email);
                        // The email is read again from the field when the reply arrives and is
                        // passed to the reset screen under the "email" key.
                        String email = UtilityFunctions.getTextForView(editText);
                        bundle.putString("email", email);
                        startActivityForResult(ForgotPasswordActivity.this, ResetPasswordActivity.class, PASSWORD_RESET_REQUEST_CODE, bundle);
                        try {
                            // Slides forward, the opposite of the back transition in
                            // onBackPressed.
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // The server's debug text for the first result is shown as the error
                        // message.
                        showToast(locationResponse.results.get(0).debug);
                    }
                } else {
                    showToast(locationResponse.debug);
                }
            }
        }
    }
}
