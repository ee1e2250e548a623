/*
 * Reads the hour (0 to 23), minute or second of a Date in the default time zone through a fresh
 * Calendar.
 */
package com.sylero.evidence.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Fields of a date in the default time zone.
 */
public class DateUtil {

    public static int getHour(Date date) {
        return get(date, Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(Date date) {
        return get(date, Calendar.MINUTE);
    }

    public static int getSecond(Date date) {
        return get(date, Calendar.SECOND);
    }

    private static int get(Date date, int field) {
        // A new Calendar on each call, so the helpers share no state between calls or threads.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }
}
