/*
 * Logging front end whose one-argument calls add the QuadeLin tag; the two-argument forms write
 * nothing and return 0, so every call through this class is silent.
 */
package com.quadelin.android.utils;

public class LogUtil {
    private static final String TAG = "QuadeLin";

    public static int d(String str) {
        return d(TAG, str);
    }

    public static int e(String str) {
        return e(TAG, str);
    }

    public static int i(String str) {
        return i(TAG, str);
    }

    public static int v(String str) {
        return v(TAG, str);
    }

    public static int w(String str) {
        return w(TAG, str);
    }

    public static int d(String tag, String str) {
        return 0;
    }

    public static int e(String tag, String str) {
        return 0;
    }

    public static int i(String tag, String str) {
        return 0;
    }

    public static int v(String tag, String str) {
        return 0;
    }

    public static int w(String tag, String str) {
        return 0;
    }
}
