/*
 * Drives a Google+ sign-in from a loader screen. The Play services client connects in onStart. A
 * failed connection that has a resolution launches the resolution intent, and its result in
 * onActivityResult starts another connect. The first successful connection reads the current
 * person, finds the device account whose name equals the Google+ account name, and asks the
 * account manager for an auth token. The token callback fills the shared profile helper's third
 * party credentials on a background thread, then either returns to the caller or finishes when no
 * last location is known.
 */
package com.ralnoria.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.ralnoria.R;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.dataobjects.ThirdPartyCredentials;
import com.ralnoria.utils.GoogleAnalyticsTrackerUtils;
import com.ralnoria.utils.LocationHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;

/**
 * Signs the user in with Google+, reads the profile and an auth token for the
 * matching device account and stores them as third party credentials.
 */
public class GPlusActivity extends BaseActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code passed to startResolutionForResult; onActivityResult matches it to recognise
     * the sign-in resolution result.
     */
    private static final int RC_SIGN_IN = 77777;
    /**
     * Set in getProfileInformation and read later by the token callback's background task, so it
     * must be assigned before getAuthToken is called.
     */
    Person currentPerson;
    AccountManager mAccountManager;
    AccountManagerCallback<Bundle> mCallback;
    private GoogleApiClient mGoogleApiClient;
    /**
     * True while a resolution intent is showing; onConnectionFailed ignores failures in that time
     * so a second resolution is not started.
     */
    private boolean mIntentInProgress;
    /**
     * Starts true so the first failure with a resolution is resolved at once. It turns false once
     * connected or when the resolution does not return RESULT_OK, and after that a further failure
     * finishes the activity.
     */
    private boolean mSignInClicked = true;
    /**
     * Last failure stored by onConnectionFailed; resolveSignInError reads it, so it must be set
     * before that call.
     */
    private ConnectionResult mConnectionResult;
    Account[] mAccounts;
    Account mSelectedAccount;
    private MyProfileHelper mHelper;
    /**
     * Guards against onConnected running more than once, for example after a reconnect, which
     * would request the profile and token twice.
     */
    private boolean mProfileRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.loader_layout);
        // Gets the location helper singleton here, so it already exists when the token callback
        // later asks it for the last location.
        LocationHelper.getInstance(GPlusActivity.this);
        // Building the GoogleApi client
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .build();

        // This one callback instance receives the getAuthToken result.
        mCallback = new AccountCallback();
        mAccountManager = (AccountManager) this.getSystemService(ACCOUNT_SERVICE);

        mHelper = MyProfileHelper.getInstance(GPlusActivity.this);
        GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Public : Register : Google Plus");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting here and disconnecting in onStop ties the connection to the visible lifetime
        // of the activity, and each start begins a fresh connect.
        if (mGoogleApiClient != null)
            mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Sign-in into google
     */
    private void resolveSignInError() {
        // Without a resolution nothing happens here; onConnectionFailed already shows an error
        // dialog for that case.
        if (mConnectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                // The outcome comes back through onActivityResult with RC_SIGN_IN.
                mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent.
                mIntentInProgress = false;
                // Retry connect
                mGoogleApiClient.connect();
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A failure that cannot be resolved shows the Play services error dialog and leaves the
        // activity open.
        if (!result.hasResolution()) {
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this,
                    0).show();
            return;
        }

        // While a resolution is in progress the new result is dropped, so mConnectionResult keeps
        // the earlier failure.
        if (!mIntentInProgress) {
            // Store the ConnectionResult for later usage
            mConnectionResult = result;

            if (mSignInClicked) {
                resolveSignInError();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode,
                                    Intent intent) {
        if (requestCode == RC_SIGN_IN) {
            // A cancelled or failed resolution clears mSignInClicked, so the next failure after
            // the reconnect below finishes the activity instead of prompting again.
            if (responseCode != RESULT_OK) {
                mSignInClicked = false;
            }

            mIntentInProgress = false;

            // Starts a connect only if one is not already under way.
            if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
        }
    }

    @Override
    public void onConnected(Bundle arg0) {
        // Once connected, later failures close the activity instead of prompting sign-in again.
        mSignInClicked = false;
        if (!mProfileRequested) {
            mProfileRequested = true;
            getProfileInformation();
        }
    }


    /**
     * Fetching user's profile and requesting an auth token for the matching account
     */
    private void getProfileInformation() {
        try {
            // A null current person shows the not-registered toast and finishes.
            if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
                currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                String name = currentPerson.getDisplayName();
                System.out.println(name +" "+name);
                // Device account names are compared with contentEquals against the Google+ account
                // name, and the first exact match is used.
                mAccounts = mAccountManager.getAccounts();
                String accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
                // If no device account has the Google+ account name, the activity finishes without
                // requesting a token.
                mSelectedAccount = null;
                for (Account a : mAccounts) {
                    Log.i(a.name, a.type);
                    if (a.name.contentEquals(accountName)) {
                        mSelectedAccount = a;
                        break;
                    }
                }
                if (mSelectedAccount == null) {
                    finish();
                    return;
                }

                // Requests a token of type lh2 for the matched account. Passing this activity lets
                // the account manager show any prompt it needs, and the result arrives in
                // AccountCallback.run.
                mAccountManager.getAuthToken(mSelectedAccount, "lh2", null, this, mCallback, null);
            } else {
                Toast.makeText(getApplicationContext(),
                        "We could not log you in as you are not registered with Google+. Please choose Facebook or manual registration.",
                        Toast.LENGTH_SHORT).show();
                finish();
            }

        } catch (Exception e) {
            // Any exception while reading the profile or the accounts closes the activity.
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onConnectionSuspended(int arg0) {
        // Starts a reconnect and then finishes, so a suspended connection ends the flow.
        mGoogleApiClient.connect();
        finish();
    }

    /**
     * Call back after getting a token
     */
    private class AccountCallback implements AccountManagerCallback<Bundle> {
        /**
         * No handler is given to getAuthToken, so this runs on the main thread; the blocking
         * getResult is therefore moved into an AsyncTask.
         */
        @Override
        public void run(final AccountManagerFuture<Bundle> future) {

            new AsyncTask<String, Void, Integer>() {
                @Override
                protected Integer doInBackground(String... params) {
                    try {
                        // Creates a credentials object only when the helper has none; otherwise
                        // the existing object is reused and the fields below overwrite it.
                        if (mHelper.getThirdPartyCredentials() == null)
                            mHelper.setThirdPartyCredentials(new ThirdPartyCredentials());
                        // getResult blocks until the token is ready. It throws the three
                        // exceptions caught below when the request fails, is cancelled, or the
                        // authenticator reports an error.
                        Bundle b = future.getResult();
                        String s = b.getString(AccountManager.KEY_AUTHTOKEN);
                        mHelper.getThirdPartyCredentials().setEmail(b.getString(AccountManager.KEY_ACCOUNT_NAME));
                        // Any gender other than FEMALE, including an unknown one, is stored as
                        // male.
                        mHelper.getThirdPartyCredentials().setGender(currentPerson.getGender() == Person.Gender.FEMALE ? "female" : "male");
                        mHelper.getThirdPartyCredentials().setThirdPartyUserRef(s);
                        mHelper.getThirdPartyCredentials().setDob(currentPerson.getBirthday());
                        mHelper.getThirdPartyCredentials().setThirdParty("google");
                        mHelper.getThirdPartyCredentials().setThirdPartyUserUrl(currentPerson.getUrl());
                        mHelper.getThirdPartyCredentials().setNameDisplay(currentPerson.getDisplayName());
                        // Without a last known location the account fields stay set, but the task
                        // returns 9001, which onPostExecute treats as failure.
                        if (LocationHelper.getInstance(GPlusActivity.this).getLastLocation() != null) {
                            mHelper.getThirdPartyCredentials().setLocationLongitude(LocationHelper.getInstance(GPlusActivity.this).getLastLocation().getLongitude() + "");
                            mHelper.getThirdPartyCredentials().setLocationLatitude(LocationHelper.getInstance(GPlusActivity.this).getLastLocation().getLatitude() + "");

                        } else {
                            return 9001;
                        }

                        // 9000 is the only value onPostExecute treats as success.
                        return 9000;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (OperationCanceledException e) {
                        e.printStackTrace();
                    } catch (AuthenticatorException e) {
                        e.printStackTrace();
                    }
                    // Reached only after one of the caught exceptions.
                    return 9001;
                }

                @Override
                protected void onPostExecute(Integer s) {
                    if (this != null) {
                        // On success it returns to the caller through backActivityForResult with
                        // no data. On failure a toast appears only if the location is missing, and
                        // the activity finishes in every failure case.
                        if (s == 9000) {
                            backActivityForResult(GPlusActivity.this, null);
                        } else {
                            if (LocationHelper.getInstance(GPlusActivity.this).getLastLocation() == null) {
                                showToast("Unable to get your location");
                            }
                            finish();
                        }
                    }
                }
            }.execute();
        }

    }
}
