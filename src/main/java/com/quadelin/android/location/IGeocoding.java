package com.quadelin.android.location;

import com.quadelin.android.location.module.LocationInfo;

/**
 * A source of the device's position.
 */
public interface IGeocoding {

    /**
     * Starts looking for the position; each fix goes to listener.onSuccess until stop().
     */
    void start(ISiLoResponseListener listener);

    void stop();

    interface ISiLoResponseListener {
        void onSuccess(LocationInfo locInfo);

        void onFail(String fail);
    }
}
