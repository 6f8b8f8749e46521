/*
 * Holds a start and an end time as strings, converting to and from Date through Common on each get
 * and set. Also provides two static Calendar comparisons.
 */
package com.quadelin.android.utils;

import com.quadelin.android.wheelview.Common;

import java.util.Calendar;
import java.util.Date;

/**
 * start and end time range
 */

public class TimeRange {

    private String start_time;
    private String end_time;

    public static Boolean sameDay(Calendar cal, Calendar selectedCalendar) {
        // Compares year and day of year, so two times on the same date match whatever their hours.
        // Each field is read in its own Calendar's time zone.
        return cal.get(Calendar.YEAR) == selectedCalendar.get(Calendar.YEAR)
                && cal.get(Calendar.DAY_OF_YEAR) == selectedCalendar.get(Calendar.DAY_OF_YEAR);
    }


    public static Boolean sameMinute(Calendar cal, Calendar selectedCalendar) {
        // The difference is truncated to whole minutes, either way round. 119 s gives diffMin 1
        // and returns true, and 120 s gives 2 and returns false.
        long diff = cal.getTime().getTime() - selectedCalendar.getTime().getTime();
        long diffSec = diff / 1000;
        LogUtil.d("diffSec:"+diffSec);
        long diffMin = diffSec/60;
        LogUtil.d("diffMin:"+diffMin);
        if (Math.abs(diffMin)>1){
            return false;
        }else{
            return true;
        }
    }


    public Date getEnd_time() {
        // The stored string is converted back through Common on every read, so a Date passes
        // through Common's string form between set and get.
        return Common.dateTimeFromStr(end_time);
    }

    public Date getStart_time() {
        return Common.dateTimeFromStr(start_time);
    }

    public void setEnd_time(Date end_time) {
        this.end_time = Common.dateTimeToStr(end_time);
    }

    public void setStart_time(Date start_time) {
        this.start_time = Common.dateTimeToStr(start_time);
    }
}
