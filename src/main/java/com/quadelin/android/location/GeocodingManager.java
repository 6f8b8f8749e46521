/*
 * Chooses and runs a position source from a GeoOption built with chained setters. start checks the
 * geo type, then creates a GoogleGeocoding with the option's SiLoOption and hands it the listener.
 * stop reaches only the source that the latest start created.
 */
package com.quadelin.android.location;

import android.content.Context;

import com.quadelin.android.location.geocode.GoogleGeocoding;

/**
 * Starts and stops the position source that the option's geo type names.
 */
public class GeocodingManager {

    /**
     * The Google source (GoogleGeocoding), the only one the app has.
     */
    public static final int GEO_TYPE_GOOGLE = 4;

    private final Context mContext;
    private final GeoOption mOption;
    /**
     * Null until a start with a supported type; stop before that does nothing.
     */
    private IGeocoding mGeocoding;

    public GeocodingManager(Context context, GeoOption option) {
        mContext = context;
        mOption = option;
    }

    public void start(IGeocoding.ISiLoResponseListener listener) {
        // Any other type, including 0 when setGeoType was never called, fails at once through the
        // listener and creates no source.
        if (mOption.geoType != GEO_TYPE_GOOGLE) {
            listener.onFail("unsupported geo type: " + mOption.geoType);
            return;
        }
        // Each start creates a new source and replaces this reference, so stop then reaches only
        // the newest one.
        mGeocoding = new GoogleGeocoding(mContext, mOption.option);
        mGeocoding.start(listener);
    }

    public void stop() {
        if (mGeocoding != null) {
            mGeocoding.stop();
        }
    }

    /**
     * The setters return this so that an option can be built in one chained expression.
     */
    public static class GeoOption {
        private int geoType;
        private GoogleGeocoding.SiLoOption option;

        public GeoOption setGeoType(int geoType) {
            this.geoType = geoType;
            return this;
        }

        public GeoOption setOption(GoogleGeocoding.SiLoOption option) {
            this.option = option;
            return this;
        }
    }
}
