package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

/**
 * Stands in for Google Play services' ConnectionResult: the outcome of a connection attempt,
 * with the screen that can resolve it, if any.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
    /** The user must sign in; the resolution is the sign-in screen. */
    public static final int SIGN_IN_REQUIRED = 4;

    private final int mErrorCode;
    private final Intent mResolution;

    public ConnectionResult(int errorCode, Intent resolution) {
        mErrorCode = errorCode;
        mResolution = resolution;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean hasResolution() {
        return mResolution != null;
    }

    /**
     * Starts the resolution screen; its answer comes back to the activity's onActivityResult with
     * requestCode. Declares SendIntentException as the real call does.
     */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (mResolution != null) {
            activity.startActivityForResult(mResolution, requestCode);
        }
    }
}
