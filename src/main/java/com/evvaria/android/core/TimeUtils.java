package com.evvaria.android.core;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times of the schedule: seconds since local midnight, and their formatting.
 */
public final class TimeUtils {

    private static final int SECONDS_PER_DAY = 86400;

    private static boolean is24hourFormat = true;
    private static long timeZoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());

    private TimeUtils() {
    }

    /** Reads the user's 12/24-hour setting. */
    public static void loadTimeFormat(Context context) {
        is24hourFormat = DateFormat.is24HourFormat(context);
    }

    /** Reads the offset of the local time zone now, used for times since midnight. */
    public static void loadTimeZoneOffset() {
        timeZoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }

    public static boolean is24hourFormat() {
        return is24hourFormat;
    }

    /** @return the local midnight of the given time's day */
    public static long onlyDate(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getTimeWithoutSeconds(long timestamp) {
        return timestamp - timestamp % 60000;
    }

    public static int getHour(long timestamp) {
        return getSecondsSinceMidnightFromTimestamp(timestamp) / 3600;
    }

    public static int getSecondsSinceMidnightFromTimestamp(long timestamp) {
        return (int) (((timestamp + timeZoneOffset) / 1000) % SECONDS_PER_DAY);
    }

    public static int getCurrentTimeInSecondsSinceMidnight() {
        return getSecondsSinceMidnightFromTimestamp(System.currentTimeMillis());
    }

    public static int getSecondsTillNextMinute() {
        return 60 - getCurrentTimeInSecondsSinceMidnight() % 60;
    }

    /** @return the time of today at the given seconds since midnight */
    public static long getTimestampFromSecondsSinceMidnight(int seconds) {
        return onlyDate(System.currentTimeMillis()) + seconds * 1000L;
    }

    public static String formatDate(long timestamp) {
        return java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(new Date(timestamp));
    }

    /**
     * @param seconds seconds since midnight, past 86400 for the next day
     * @param relative true for the minutes from now, e.g. 5', else the clock time
     */
    public static String formatTime(int seconds, boolean relative) {
        if (relative) {
            int minutes = seconds / 60 - getCurrentTimeInSecondsSinceMidnight() / 60;
            return Math.max(minutes, 0) + "'";
        }
        SimpleDateFormat format = new SimpleDateFormat(is24hourFormat ? "HH:mm" : "h:mm a", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date((seconds % SECONDS_PER_DAY) * 1000L));
    }
}
