/*
 * Static helper exposing one no-argument timeline share method, holding no state.
 */
package com.quadelin.android.wxapi;

public class WXShareUtil {
    public static void shareToTimeline() {
    }
}
