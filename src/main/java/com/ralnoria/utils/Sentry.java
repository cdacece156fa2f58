package com.ralnoria.utils;

import android.util.Log;

/**
 * Audit trail of registration and payment requests and replies, kept in the device log.
 */
public class Sentry {

    private static final String TAG = "Sentry";

    private Sentry() {
    }

    public static void captureMessage(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}
