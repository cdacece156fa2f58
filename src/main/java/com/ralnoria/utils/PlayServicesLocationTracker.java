package com.ralnoria.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.ralnoria.extras.AppConstants;

/**
 * Location updates for the signed-in screens, driven by the host's lifecycle: updates run from
 * onStart/onResume until onPause/onStop, and each fix goes to the listener. Uses the GPS and
 * network providers of the platform LocationManager.
 */
public class PlayServicesLocationTracker implements LocationListener {

    private static final long UPDATE_INTERVAL_MS = 60000;

    private LocationManager mLocationManager;
    private OnLocationChangedListener mListener;
    private boolean mIsUpdating;

    public interface OnLocationChangedListener {
        void onLocationChange(Location location);
    }

    public PlayServicesLocationTracker(Context context, OnLocationChangedListener listener) {
        mLocationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        mListener = listener;
    }

    public void onStart() {
        startUpdates();
    }

    public void onResume() {
        startUpdates();
    }

    public void onPause() {
        stopUpdates();
    }

    public void onStop() {
        stopUpdates();
    }

    /**
     * Starts the updates once and hands the newest known fix to the listener straight away.
     */
    private void startUpdates() {
        if (mIsUpdating || mLocationManager == null) {
            return;
        }
        Location lastKnown = null;
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            try {
                if (mLocationManager.isProviderEnabled(provider)) {
                    Location location = mLocationManager.getLastKnownLocation(provider);
                    if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
                        lastKnown = location;
                    }
                    mLocationManager.requestLocationUpdates(provider, UPDATE_INTERVAL_MS,
                            AppConstants.LOCATION_UPDATE_DISTANCE, this, Looper.getMainLooper());
                    mIsUpdating = true;
                }
            } catch (SecurityException e) {
                // No location permission: this provider gives no fix.
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                // The device has no such provider.
                e.printStackTrace();
            }
        }
        if (lastKnown != null) {
            onLocationChanged(lastKnown);
        }
    }

    private void stopUpdates() {
        if (mIsUpdating) {
            mIsUpdating = false;
            try {
                mLocationManager.removeUpdates(this);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (mListener != null) {
            mListener.onLocationChange(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
