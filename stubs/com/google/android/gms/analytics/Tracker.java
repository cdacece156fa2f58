package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for Google Play services' analytics Tracker. It takes the hits the app builds,
 * stamps them with the tracker's screen name and app id, and only writes them to the log:
 * nothing is collected or sent anywhere.
 */
public class Tracker {

    private static final String TAG = "Tracker";

    private final String mTrackingId;
    private String mAppId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    /**
     * Nothing is collected, so there is no exception reporting to switch.
     */
    public void enableExceptionReporting(boolean enable) {
    }

    /**
     * Nothing is collected, so there is no advertising id collection to switch.
     */
    public void enableAdvertisingIdCollection(boolean enable) {
    }

    /**
     * Nothing is collected, so there is no automatic activity tracking to switch.
     */
    public void enableAutoActivityTracking(boolean enable) {
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        if (mScreenName != null) {
            hit.put("screenName", mScreenName);
        }
        if (mAppId != null) {
            hit.put("appId", mAppId);
        }
        Log.v(TAG, mTrackingId + " " + hit);
    }
}
