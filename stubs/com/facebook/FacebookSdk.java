package com.facebook;

import android.content.Context;

/**
 * Stands in for the Facebook SDK's FacebookSdk. The stand-in login needs no app id, settings or
 * network, so initializing has nothing to do.
 */
public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
