package com.ralnoria.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ralnoria.extras.AppConstants;

/**
 * Device location for the screens before log-in: keeps the newest fix of the GPS and network
 * providers and tells its listener about it. The listener is always called at least once: with
 * the fix, or with null when the providers are off or no fix arrives in time.
 */
public class LocationHelper implements LocationListener {

    /**
     * How long to wait for a first fix before the listener is told there is none.
     */
    private static final long FIRST_FIX_WAIT_MS = 3000;

    private static final long UPDATE_INTERVAL_MS = 60000;

    private static LocationHelper sInstance;

    private LocationManager mLocationManager;
    private Handler mHandler;
    private Location mLastLocation;
    private DeviceLocationChangeListener mListener;
    private boolean mIsUpdating;

    public interface DeviceLocationChangeListener {
        void onDeviceLocationChanged(Location location);
    }

    private final Runnable mCallBackRunnable = new Runnable() {
        @Override
        public void run() {
            notifyListener();
        }
    };

    private LocationHelper(Context context) {
        mLocationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns the shared helper and makes sure it is receiving location updates.
     */
    public static LocationHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocationHelper(context);
        }
        sInstance.startUpdates();
        return sInstance;
    }

    /**
     * Stops and forgets the shared helper, so the next getInstance starts afresh.
     */
    public static void removeInstance() {
        if (sInstance != null) {
            sInstance.onStop();
            sInstance.mListener = null;
            sInstance = null;
        }
    }

    /**
     * Sets the listener and calls it soon: at once with a known fix or when the providers are
     * off, otherwise with the first fix or, failing that, with null after a short wait.
     */
    public void setDeviceLocationChangeListener(DeviceLocationChangeListener listener) {
        mListener = listener;
        mHandler.removeCallbacks(mCallBackRunnable);
        if (mLastLocation != null || !mIsUpdating) {
            mHandler.post(mCallBackRunnable);
        } else {
            mHandler.postDelayed(mCallBackRunnable, FIRST_FIX_WAIT_MS);
        }
    }

    /**
     * The newest fix known, or null.
     */
    public Location getLastLocation() {
        return mLastLocation;
    }

    /**
     * Stops the location updates.
     */
    public void onStop() {
        mHandler.removeCallbacks(mCallBackRunnable);
        if (mIsUpdating) {
            mIsUpdating = false;
            try {
                mLocationManager.removeUpdates(this);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    private void startUpdates() {
        if (mIsUpdating || mLocationManager == null) {
            return;
        }
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            try {
                if (mLocationManager.isProviderEnabled(provider)) {
                    keepIfNewer(mLocationManager.getLastKnownLocation(provider));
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
    }

    private void keepIfNewer(Location location) {
        if (location != null && (mLastLocation == null || location.getTime() > mLastLocation.getTime())) {
            mLastLocation = location;
        }
    }

    private void notifyListener() {
        mHandler.removeCallbacks(mCallBackRunnable);
        if (mListener != null) {
            mListener.onDeviceLocationChanged(mLastLocation);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        keepIfNewer(location);
        notifyListener();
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
