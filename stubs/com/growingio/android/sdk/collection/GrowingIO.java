/*
 * Stand-in for GrowingIO (not served / cannot run on the JVM): starting keeps the configuration
 * (a second start is ignored, as in the SDK) and from then on track() keeps events.
 */
package com.growingio.android.sdk.collection;

import android.app.Application;
import android.util.Log;

public class GrowingIO extends AbstractGrowingIO {

    GrowingIO() {
    }

    public static GrowingIO startWithConfiguration(Application application, Configuration configuration) {
        GrowingIO growingIO = getInstance();
        if (growingIO.mConfiguration != null) {
            Log.d(TAG, "GrowingIO already started");
            return growingIO;
        }
        growingIO.mConfiguration = configuration;
        Log.d(TAG, "GrowingIO started for " + application.getPackageName() + ": " + configuration);
        return growingIO;
    }
}
