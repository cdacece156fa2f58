package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for Google Play services' InterstitialAd: a plain ad that loads at once and, when
 * shown, shows nothing and closes. The listener is called on the main looper as a real ad calls
 * it: loadAd brings onAdLoaded, show brings onAdOpened then onAdClosed. Nothing is seen of the
 * plain ad, so the ads shown are counted for tests.
 */
public class InterstitialAd {

    private static int sShownCount;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdListener mAdListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    /**
     * The plain ad is the same for every ad unit.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoaded = true;
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /**
     * Shows the loaded ad once; it must be loaded again before the next show.
     */
    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        sShownCount++;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdOpened();
                    mAdListener.onAdClosed();
                }
            }
        });
    }

    /**
     * For tests only: how many ads have been shown in this process.
     */
    public static int getShownCount() {
        return sShownCount;
    }
}
