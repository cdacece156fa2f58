/*
 * Completes a password reset for the email passed in the starting intent's "data" bundle: it
 * checks the emailed code and the new password, then calls LoginRequest.resetPassword. A
 * successful reset comes back as a login success and is routed to the menu or the set-up wizard,
 * as on the login screen. Resending the code goes through UserRequestApi with this activity as the
 * AppRequest; the JSON reply is parsed off the main thread by parseDataTask and reported in a
 * toast. Every click checks connectivity first, and the loader shown before a request is hidden
 * when its outcome arrives.
 */
package com.ralnoria.activities.notloggedin;

import android.app.Activity;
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

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener, LoginRequest.LoginListener,
    ProfileOptionsRequest.OptionDataLoadListener, AppRequest {

  private LoginRequest mLoginRequest;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.fragment_reset_password);
    setUpToolbar();
    findViewById(R.id.btn_continue).setOnClickListener(this);
    findViewById(R.id.resend_code).setOnClickListener(this);

    // resetPassword sends through this request, and its outcome arrives in the LoginListener
    // callbacks below.
    mLoginRequest = new LoginRequest(this);
    mLoginRequest.setLoginListener(this);

    // Set Special Fonts for Password Edit Text
    EditText password = (EditText) findViewById(R.id.new_password);
    password.setTypeface(((EditText) findViewById(R.id.pass_code)).getTypeface());
  }

  @Override
  public void onClick(View v) {
    // Offline, neither button does anything beyond this toast, not even form validation.
    if (!NetworkUtil.getConnectivity(ResetPasswordActivity.this)) {
      showToast(R.string.error_network);
    } else {
      switch (v.getId()) {
        case R.id.resend_code:
          resendCode();
          break;

        case R.id.btn_continue:
          resetPassword();
          break;

        default:
          break;
      }
    }
  }

  private void resendCode() {
    // The starting intent must carry a "data" bundle extra with an "email" string, because
    // getBundleExtra returns null when the extra is absent.
    String email = getIntent().getBundleExtra("data").getString("email");
    showLoader();
    // The reply arrives in onRequestCompleted or onRequestFailed below.
    UserRequestApi.getInstance().sendRequest(JSONBodyBuilder.buildResetPasswordRequest(email), "auth:reset_password_request", this, this);
  }

  /**
   * Validate the form and if success, make a reset password request
   */
  private void resetPassword() {
    // -1 means no error; otherwise the variable holds the string resource id shown on the field.
    int code_error = -1, pass_error = -1;
    EditText codeEditText = ((EditText) findViewById(R.id.pass_code));
    String code = UtilityFunctions.getTextForView(codeEditText);
    EditText passEditText = ((EditText) findViewById(R.id.new_password));
    String pass = UtilityFunctions.getTextForView(passEditText);

    // Validate code. It should not be empty.
    if (UtilityFunctions.isEmpty(code)) {
      code_error = R.string.error_enter_code;
    }

    // Validate password. Not empty and at least 3 characters long
    if (UtilityFunctions.isEmpty(pass)) {
      pass_error = R.string.error_password;
    } else if (pass.length() < 3) {
      pass_error = R.string.error_password_length;
    }

    // The email is read and the request is sent only when both fields pass.
    if (code_error == -1 && pass_error == -1) {
      String email = getIntent().getBundleExtra("data").getString("email");
      showLoader();
      mLoginRequest.resetPassword(email, pass, code);
    } else {
      // Set errors
      codeEditText.setError(code_error != -1 ? getString(code_error) : null);
      passEditText.setError(pass_error != -1 ? getString(pass_error) : null);
    }
  }

  @Override
  public <T> void onRequestStarted(BaseTask<T> listener) {
    // Implementation not required
  }

  @Override
  public <T> void onRequestCompleted(BaseTask<T> listener) {
    // The response is turned into a string here and parsed by Gson on a background thread rather
    // than in this callback.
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
    // Implementation not required
  }

  @Override
  public void isLoginSuccess(boolean isSuccess) {
    if (isSuccess) {
      // Same routing as the login screen: a null wizard fragment goes straight to the menu;
      // otherwise the loader stays up until onOptionDataLoaded.
      if (MyProfileHelper.getInstance().getWizardFragment() == null) {
        hideLoader();
        SwitchActivity(ResetPasswordActivity.this, MenuActivity.class, null);
        setResult(Activity.RESULT_OK);
        finish();
      } else {
        // Load profile options before showing the set-up wizard.
        new ProfileOptionsRequest(this, this);
      }
    } else {
      hideLoader();
    }
  }

  @Override
  public void onOptionDataLoaded(boolean isSuccess) {
    hideLoader();
    // Unable to get Options
    if (!isSuccess) {
      showToast(R.string.error_profile_options);
    }
    SwitchActivity(this, isSuccess ? SetUpWizardActivity.class : MenuActivity.class, new Bundle());
    setResult(Activity.RESULT_OK);
    finish();
  }

  @Override
  public void isUnverified(boolean isThirdParty, String error, String proifleId) {
    // The remaining callbacks only hide the loader, so it does not stay on screen after the reset
    // is answered.
    hideLoader();
  }

  @Override
  public void requireThirdPartyDetails(JsonModels.ValidationErrors errors) {
    hideLoader();
    // Implementation not required here
  }

  @Override
  public void accountDeleted(String profileId, boolean thirdParty) {
    hideLoader();
    // Here we can do nothing
  }

  private void setUpToolbar() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle(getString(R.string.reset_your_password));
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

  private class parseDataTask extends AsyncTask<Void, Void, JsonModels.LocationResponse> {

    private String output;

    public parseDataTask(String output) {
      this.output = output;
    }

    @Override
    protected JsonModels.LocationResponse doInBackground(Void... params) {
      return new Gson().fromJson(output, JsonModels.LocationResponse.class);
    }

    @Override
    protected void onPostExecute(JsonModels.LocationResponse data) {
      super.onPostExecute(data);
      // The loader is hidden before the null check, so it goes away even when parsing gave no
      // data.
      hideLoader();

      if (ResetPasswordActivity.this == null || data == null)
        return;

      // If processed is "true", the first result decides: a status other than "true" shows that
      // result's debug text, and "true" shows resend_success. If processed is not "true", the
      // top-level debug text is shown.
      if (data.processed.equalsIgnoreCase("true")) {
        if (!data.results.get(0).status.equalsIgnoreCase("true"))
          showToast(data.results.get(0).debug);
        else
          showToast(R.string.resend_success);

      } else {
        showToast(data.debug);
      }
    }

  }

}
