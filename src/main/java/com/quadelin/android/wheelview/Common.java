/*
 * Converts between Date and the pickers' text form, giving null for null input or for text that
 * does not parse.
 */
package com.quadelin.android.wheelview;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time text in the form the wheel pickers show, "yyyy-MM-dd HH:mm:ss".
 */
public class Common {

    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static Date dateTimeFromStr(String str) {
        if (str == null) {
            return null;
        }
        try {
            // A new formatter on each call avoids sharing a SimpleDateFormat, which is not
            // thread-safe; Locale.US keeps the digits ASCII whatever the device locale.
            return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String dateTimeToStr(Date date) {
        return date == null ? null : new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(date);
    }
}
