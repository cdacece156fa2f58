package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stands in for Google Play services' GoogleAnalytics: hands out trackers that take the app's
 * hits and send them nowhere.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
