/*
 * Stand-in for Tencent push (not served / cannot run on the JVM): push settings, only logged.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushConfig {
    private static final String TAG = "XGPush";

    public static void setAutoInit(boolean autoInit) {
        Log.d(TAG, "setAutoInit " + autoInit);
    }

    public static void enableDebug(Context context, boolean debug) {
        Log.d(TAG, "enableDebug " + debug);
    }

    public static void enableOtherPush(Context context, boolean enable) {
        Log.d(TAG, "enableOtherPush " + enable);
    }
}
