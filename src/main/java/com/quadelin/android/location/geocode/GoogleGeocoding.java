/*
 * start chooses a provider with getProvider and registers one listener. The listener turns each
 * fix into a LocationInfo that holds only latitude and longitude. stop removes that listener.
 * start and stop share the listener field, so stop ends only the updates that the last start asked
 * for.
 */
package com.quadelin.android.location.geocode;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.quadelin.android.location.IGeocoding;
import com.quadelin.android.location.module.LocationInfo;

/**
 * Gets the position from the platform's LocationManager: from the GPS provider first when the
 * option says so, else from the network provider first, taking the first of the two that is
 * enabled. Fixes arrive on the main thread.
 */
public class GoogleGeocoding implements IGeocoding {

    private final LocationManager mLocationManager;
    private final SiLoOption mOption;
    /**
     * Null while not listening; set by start and cleared by stop.
     */
    private LocationListener mLocationListener;

    public GoogleGeocoding(Context context, SiLoOption option) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mOption = option;
    }

    @Override
    public void start(final ISiLoResponseListener listener) {
        String provider = getProvider();
        // Neither provider is enabled: the failure is reported right away and no listener is
        // registered.
        if (provider == null) {
            listener.onFail("no location provider is enabled");
            return;
        }
        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Only the coordinates are filled; the address fields stay null here.
                LocationInfo locInfo = new LocationInfo();
                locInfo.setLatitude(location.getLatitude());
                locInfo.setLongitude(location.getLongitude());
                listener.onSuccess(locInfo);
            }
        };
        // A minimum time and distance of 0 ask for every update the provider gives. The main
        // looper makes the callbacks run on the main thread.
        mLocationManager.requestLocationUpdates(provider, 0, 0, mLocationListener, Looper.getMainLooper());
    }

    @Override
    public void stop() {
        // The null check makes a second stop, or a stop before any start, do nothing.
        if (mLocationListener != null) {
            mLocationManager.removeUpdates(mLocationListener);
            mLocationListener = null;
        }
    }

    private String getProvider() {
        // gpsFirst is false unless set, so the network provider is tried first by default.
        // Example: gpsFirst true with GPS off and network on returns the network provider.
        String[] providers = mOption.gpsFirst
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
        for (String provider : providers) {
            if (mLocationManager.isProviderEnabled(provider)) {
                return provider;
            }
        }
        return null;
    }

    public static class SiLoOption {
        private boolean gpsFirst;

        public SiLoOption setGpsFirst(boolean gpsFirst) {
            this.gpsFirst = gpsFirst;
            return this;
        }
    }
}
