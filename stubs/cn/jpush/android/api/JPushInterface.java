/*
 * Stand-in for JPush (not served / cannot run on the JVM): there is no JPush server to register
 * with, so init only logs and the registration id stays empty, as it is in the SDK until
 * registration succeeds.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static final String TAG = "JPush";

    private static boolean sDebugMode;

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static void init(Context context) {
        Log.d(TAG, "init for " + context.getPackageName() + " (debug " + sDebugMode + "), no push server here");
    }

    public static void requestPermission(Context context) {
        Log.d(TAG, "requestPermission from " + context);
    }

    public static String getRegistrationID(Context context) {
        return "";
    }
}
