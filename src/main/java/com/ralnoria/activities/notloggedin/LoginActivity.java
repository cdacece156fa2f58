/*
 * Handles email-and-password login: the form is checked locally, then sent through a LoginRequest,
 * and its listener callbacks come back to this activity. After a successful login it opens the
 * menu directly, or, when the profile helper holds a wizard fragment, first loads profile options
 * and then opens the set-up wizard (or the menu if the options fail to load). Unverified accounts
 * go to an activation screen. Deleted accounts get a recover dialog that resends the login with
 * the profile id. The forgot-password and activation screens are started for result, and an OK
 * reply from either finishes this activity with OK as well.
 */
package com.ralnoria.activities.notloggedin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.networkrequests.LoginRequest;
import com.ralnoria.networkrequests.ProfileOptionsRequest;
import com.ralnoria.utils.GoogleAnalyticsTrackerUtils;
import com.ralnoria.utils.NetworkUtil;
import com.ralnoria.utils.UtilityFunctions;

/**
 * This activity lets the user log in.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginRequest.LoginListener,
    ProfileOptionsRequest.OptionDataLoadListener {

  private LoginRequest mLoginRequest;
  /**
   * Both request codes are handled the same way in onActivityResult; they only tell apart which
   * child screen replied.
   */
  private final int ACTIVATE_ACCOUNT_REQUEST_CODE = 3516;
  private final int FORGOT_PASSWORD_REQUEST_CODE = 9516;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only RESULT_OK counts, so backing out of a child screen leaves this login form open for
    // another attempt.
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case FORGOT_PASSWORD_REQUEST_CODE:
        case ACTIVATE_ACCOUNT_REQUEST_CODE:
          // Passing OK upward lets whatever opened the login screen treat a reset or activated
          // account as a finished login.
          setResult(Activity.RESULT_OK);
          finish();
          break;

        default:
          break;
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_log_in);

    setUpToolbar();

    // Created once and reused both for normal logins and for the recover flow in accountDeleted,
    // so it must exist before any click can arrive.
    mLoginRequest = new LoginRequest(this);
    mLoginRequest.setLoginListener(this);

    findViewById(R.id.login).setOnClickListener(LoginActivity.this);
    findViewById(R.id.forgot_password).setOnClickListener(LoginActivity.this);

    // Set Special Fonts for Password Edit Text
    EditText password = (EditText) findViewById(R.id.edit_password);
    password.setTypeface(((EditText) findViewById(R.id.edit_email)).getTypeface());

    GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Public : Log in");
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {

      case R.id.forgot_password:
        // The typed email, possibly empty, is prefilled into the forgot-password screen under the
        // "email" key.
        String email = UtilityFunctions.getTextForView((EditText) findViewById(R.id.edit_email));
        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        startActivityForResult(LoginActivity.this, ForgotPasswordActivity.class, FORGOT_PASSWORD_REQUEST_CODE, bundle);
        try {
          // A failure in the transition animation is only logged; the navigation itself has
          // already been started.
          overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;

      case R.id.login:
        // Validation runs before the connectivity check, so an invalid form shows field errors
        // even when offline, and nothing is stored or sent.
        if (isFormValid()) {
          // Check Network Connectivity
          if (NetworkUtil.getConnectivity(LoginActivity.this)) {
            String login_email = UtilityFunctions.getTextForView((EditText) findViewById(R.id.edit_email));
            String login_password = UtilityFunctions.getTextForView((EditText) findViewById(R.id.edit_password));

            showProgressDialog(R.string.loging_in);

            // Save the password's hash in preferences.
            RalnoRiaPreferences.setPassword(this, login_password);
            // The null third argument means no profile id; accountDeleted passes one to recover a
            // deleted account.
            mLoginRequest.send(login_email, login_password, null);
          } else {
            showToast(getString(R.string.error_network));
          }
        }
        break;

      default:
        break;
    }
  }

  /**
   * Validate the form.
   */
  private boolean isFormValid() {
    // -1 means no error; otherwise the variable holds the string resource id passed to setError.
    int emailError = -1, passwordError = -1;
    EditText emailEditText = ((EditText) findViewById(R.id.edit_email));
    EditText passEditText = ((EditText) findViewById(R.id.edit_password));
    String email = UtilityFunctions.getTextForView(emailEditText);
    String pass = UtilityFunctions.getTextForView(passEditText);

    // Validate email. It should not be empty.
    if (email.equalsIgnoreCase("")) {
      emailError = R.string.error_email;
    }

    // Validate password. Not empty and at least 3 characters long
    if (pass.equalsIgnoreCase("")) {
      passwordError = R.string.error_password;
    } else if (pass.length() < 3) {
      passwordError = R.string.error_password_length;
    }

    // Set errors
    if (passwordError != -1) {
      passEditText.setError(getString(passwordError));
    }
    if (emailError != -1) {
      emailEditText.setError(getString(emailError));
    }

    return (passwordError == -1 && emailError == -1);
  }

  private void setUpToolbar() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle(getString(R.string.login));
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
      // Runs after super.onBackPressed so the reverse slide plays as the activity closes.
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void isLoginSuccess(boolean isSuccess) {
    if (this != null) {
      if (isSuccess) {
        // A null wizard fragment means there is no set-up step to show. Otherwise the progress
        // dialog stays up while the options load, and onOptionDataLoaded hides it.
        if (MyProfileHelper.getInstance().getWizardFragment() == null) {
          hideProgressDialog();
          switchToMenu();
        } else {
          // Load profile options before showing the set-up wizard.
          new ProfileOptionsRequest(this, this);
        }
      } else {
        hideProgressDialog();
      }
    }
  }

  @Override
  public void isUnverified(boolean isThirdParty, String error, String profileId) {
    hideProgressDialog();
    Bundle bundle = new Bundle();
    bundle.putBoolean("thirdParty", isThirdParty);
    bundle.putString("profileId", profileId);
    // The bundle tells the activation screen whether the account is third-party and which profile
    // it is; an OK reply finishes login in onActivityResult.
    startActivityForResult(this, ActivateAccountActivity.class, ACTIVATE_ACCOUNT_REQUEST_CODE, bundle);
  }

  @Override
  public void requireThirdPartyDetails(JsonModels.ValidationErrors errors) {
    // Implementation not required here
  }

  @Override
  public void accountDeleted(final String profileId, final boolean thirdParty) {
    if (this != null) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      // Because the dialog is not cancelable, the user must choose Recover or Cancel.
      builder.setMessage(getResources().getString(R.string.account_deleted_message)).setCancelable(false)
          .setPositiveButton(getResources().getString(R.string.recover), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              dialog.cancel();
              if (mLoginRequest != null) {
                showProgressDialog(R.string.verifying);
                // A third-party account is recovered by profile id alone. An email account resends
                // the typed credentials together with the profile id, but only when both fields
                // hold text.
                if (thirdParty) {
                  mLoginRequest.sendThirdPartyRequest(profileId);
                } else {
                  String email = UtilityFunctions.getTextForView((EditText) findViewById(R.id.edit_email));
                  String password = UtilityFunctions.getTextForView((EditText) findViewById(R.id.edit_password));
                  if (!UtilityFunctions.isEmpty(email) && !UtilityFunctions.isEmpty(password))
                    mLoginRequest.send(email, password, profileId);
                }
              }
            }
          }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              dialog.cancel();
            }
          });
      AlertDialog alert = builder.create();
      alert.show();
    }
  }

  public void switchToMenu() {
    Intent intent = new Intent(this, MenuActivity.class);
    startActivity(intent);
    // Sets the OK result so the caller knows login completed, after the menu has already been
    // started.
    setResult(Activity.RESULT_OK);
    finish();
  }

  @Override
  public void onOptionDataLoaded(boolean isSuccess) {
    if (this != null) {
      hideProgressDialog();
      // Unable to get Options
      if (!isSuccess) {
        showToast(R.string.error_profile_options);
      }
      // When options loaded, the wizard opens; otherwise the menu opens after the error toast.
      // Either way, this activity finishes with OK.
      SwitchActivity(this, isSuccess ? SetUpWizardActivity.class : MenuActivity.class, new Bundle());
      setResult(Activity.RESULT_OK);
      finish();
    }
  }
}
