package com.google.android.gms.common;

import android.app.Activity;
import android.os.Bundle;

import signin.SignInPerson;

/**
 * Stands in for the Google account chooser that Play services shows when a sign-in needs the
 * user (the resolution of a SIGN_IN_REQUIRED ConnectionResult). It shows nothing: it answers
 * RESULT_OK when a sign-in person is set (the user picked that account) and RESULT_CANCELED
 * otherwise (the user backed out).
 */
public class SignInResolutionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(SignInPerson.fromSystemProperties() != null ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
