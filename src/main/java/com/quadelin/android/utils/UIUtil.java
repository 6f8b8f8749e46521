/*
 * Reads the screen width from the display metrics of a context's resources.
 */
package com.quadelin.android.utils;

import android.content.Context;

public class UIUtil {

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
