/*
 * Singleton that passes GPS fixes from the platform LocationManager to one registered listener.
 * startLocation registers an inner platform listener on the main looper, and stopLocation removes
 * it. Each fix is wrapped in an AMapLocation and handed to Utils.getLocation, whose result reaches
 * the listener. Failures, from a disabled provider or a refused request, go through fail, which
 * builds an AMapLocation carrying an error code and text. Events that arrive while no listener is
 * set are dropped, so setLocationListener belongs before startLocation.
 */
package com.talriza.watchbase.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.location.AMapLocation;

/**
 * 定位: GPS fixes from the LocationManager at the given interval, each handed to the listener as a
 * LocationBean; a disabled provider or a refused request is reported as a failure.
 */
public class LocationWizard {
    private static final int ERROR_NO_PROVIDER = 12;
    private static final LocationWizard INSTANCE = new LocationWizard();
    private LocationManager mLocationManager;
    /**
     * Shared by the success path and fail. Replacing it redirects every later event.
     */
    private LocationListener mListener;

    private final android.location.LocationListener mGpsListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (mListener != null) {
                mListener.onLocationSuccess(Utils.getLocation(new AMapLocation(location)));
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
            fail(provider, "provider disabled");
        }
    };

    private LocationWizard() {
    }

    public static LocationWizard getInstance() {
        return INSTANCE;
    }

    public void setLocationListener(LocationListener listener) {
        mListener = listener;
    }

    private void fail(String provider, String info) {
        // With no listener the error is discarded without trace.
        if (mListener == null) return;
        AMapLocation error = new AMapLocation(provider);
        error.setErrorCode(ERROR_NO_PROVIDER);
        error.setErrorInfo(info);
        mListener.onLocationFailure(Utils.getLocationStr(error));
    }

    public void startLocation(Context context, int intervalMs) {
        // Replaced on every start; stopLocation uses whichever manager was stored last.
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // A minimum distance of 0 means updates are paced only by intervalMs. Registering the
            // same listener again replaces the earlier request instead of adding a second one.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, intervalMs, 0, mGpsListener,
                    Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            fail(LocationManager.GPS_PROVIDER, e.toString());
        }
    }

    public void stopLocation() {
        // Null until startLocation has run, so stopping first does nothing.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mGpsListener);
        }
    }
}
