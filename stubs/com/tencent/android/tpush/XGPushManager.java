/*
 * Stand-in for Tencent push (not served / cannot run on the JVM): there is no Tencent push server,
 * so a registration always answers onFail.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushManager {
    private static final String TAG = "XGPush";

    private static final int ERROR_NO_PUSH_SERVICE = -1;

    public static void registerPush(Context context, XGIOperateCallback callback) {
        Log.d(TAG, "registerPush for " + context.getPackageName() + ": no push service here");
        callback.onFail(null, ERROR_NO_PUSH_SERVICE, "Tencent push service is not available");
    }
}
