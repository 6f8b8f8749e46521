/*
 * Stand-in for GrowingIO (not served / cannot run on the JVM): nothing is sent to GrowingIO's
 * servers. Once GrowingIO is started, each tracked event and conversion variable is logged; before
 * that, both are dropped, as the SDK does.
 */
package com.growingio.android.sdk.collection;

import android.util.Log;

import org.json.JSONObject;

public abstract class AbstractGrowingIO {
    static final String TAG = "GrowingIO";

    private static GrowingIO sInstance;

    Configuration mConfiguration;

    public static synchronized GrowingIO getInstance() {
        if (sInstance == null) {
            sInstance = new GrowingIO();
        }
        return sInstance;
    }

    public AbstractGrowingIO track(String eventId, JSONObject variable) {
        if (mConfiguration == null) {
            Log.w(TAG, "GrowingIO is not started, dropped event " + eventId);
            return this;
        }
        Log.d(TAG, "track " + eventId + " " + variable);
        return this;
    }

    public AbstractGrowingIO setEvar(JSONObject evar) {
        if (mConfiguration == null) {
            Log.w(TAG, "GrowingIO is not started, dropped evar " + evar);
            return this;
        }
        Log.d(TAG, "setEvar " + evar);
        return this;
    }
}
