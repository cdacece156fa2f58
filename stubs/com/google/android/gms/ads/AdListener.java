package com.google.android.gms.ads;

/**
 * Stands in for Google Play services' ads AdListener: the calls an ad makes as it loads, opens
 * and closes. Each does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
