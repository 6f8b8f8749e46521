/*
 * Formats the current time in the device's default locale and time zone.
 */
package com.quadelin.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * 当前时间, yyyy-MM-dd HH:mm:ss
     */
    public static String getStringDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * 当前日期, yyyy-MM-dd
     */
    public static String getStringDateShort() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    /**
     * Whole hours from time (milliseconds) until now.
     */
    public static int getHourDelay(long time) {
        // Integer division drops the remainder: a time 90 minutes ago gives 1, and 59 minutes ago
        // gives 0.
        return (int) ((System.currentTimeMillis() - time) / (60 * 60 * 1000L));
    }
}
