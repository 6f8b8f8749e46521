/*
 * Reads the screen width and height in pixels from the display metrics of a context's resources;
 * DragViewPager uses the height for its drag threshold and scaling.
 */
package com.quadelin.dragviewpager.util;

import android.content.Context;

public class ScreenUtils {

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Screen height in pixels.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
