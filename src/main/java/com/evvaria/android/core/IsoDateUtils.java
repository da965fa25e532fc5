/*
 * Parses and formats dates with a fixed set of SimpleDateFormat instances chosen by byte codes.
 * Both public methods look up the formatter through getDateFormat and are synchronized on the
 * class, because the formatters are shared static instances and SimpleDateFormat keeps mutable
 * state during use. parseDate returns null for an unknown code or unparsable text, while
 * formatDate uses the formatter directly, so its code must be one of the constants.
 */
package com.evvaria.android.core;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class IsoDateUtils {
    private static final String LOG_TAG = "IsoDateUtils";

    /**
     * These values serve only as switch keys in getDateFormat; any other byte yields no formatter.
     */
    public static final byte FORMAT_ISO_8601 = 10;
    public static final byte FORMAT_ISO_8601_DATE = 11;
    public static final byte FORMAT_HTTP_RFC_1123 = 30;
    public static final byte FORMAT_HTTP_RFC_1036 = 31;
    public static final byte FORMAT_HTTP_ANSI_C = 32;
    public static final byte FORMAT_EVVARIA = 40;
    public static final byte FORMAT_EVVARIA_RT = 50;
    public static final byte FORMAT_EVVARIA_RT_WITH_SECONDS = 51;
    public static final byte FORMAT_EVVARIA_UTC = 60;
    public static final byte FORMAT_SBB = 61;

    /**
     * No Locale is given here or on the next line, so the device default locale applies to both.
     */
    private static final SimpleDateFormat ISO_8601_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    private static final SimpleDateFormat ISO_8601_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat HTTP_RFC_1123_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
    private static final SimpleDateFormat HTTP_RFC_1036_FORMAT = new SimpleDateFormat("EEEE, dd-MMM-yy HH:mm:ss zzz", Locale.ENGLISH);
    private static final SimpleDateFormat HTTP_ANSI_C_FORMAT = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy", Locale.ENGLISH);
    /**
     * The EVVARIA patterns have no zone field, so text is read and written in the device default
     * time zone, except for the UTC instance configured below.
     */
    private static final SimpleDateFormat EVVARIA_FORMAT = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.ENGLISH);
    private static final SimpleDateFormat EVVARIA_FORMAT_RT = new SimpleDateFormat("yyyyMMdd'T'HHmm", Locale.ENGLISH);
    private static final SimpleDateFormat EVVARIA_FORMAT_RT_WITH_SECONDS = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.ENGLISH);
    private static final SimpleDateFormat EVVARIA_FORMAT_UTC = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.ENGLISH);
    /**
     * Uses the default locale, so weekday names must be in the device language.
     */
    private static final SimpleDateFormat SBB_FORMAT = new SimpleDateFormat("EEE, dd.MM.yyyy", Locale.getDefault());

    static {
        // Only this formatter is pinned to UTC; EVVARIA_FORMAT_RT_WITH_SECONDS has the same
        // pattern but uses the device zone.
        EVVARIA_FORMAT_UTC.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private IsoDateUtils() {
    }

    public static synchronized Date parseDate(String isoDateString, byte simpleDateFormatIndex) {
        final SimpleDateFormat simpleDateFormat = getDateFormat(simpleDateFormatIndex);

        // An unknown code skips parsing and returns null without logging.
        if (simpleDateFormat != null) {
            try {
                // DateFormat.parse(String) may stop before the end of the text, so trailing
                // characters after a match do not cause a failure.
                return simpleDateFormat.parse(isoDateString);
            } catch (ParseException pe) {
                Log.e(LOG_TAG, "Error parsing date '" + isoDateString + "', " + (simpleDateFormat != null ? "probably not in format " + simpleDateFormat.toPattern() : "format with index '" + simpleDateFormatIndex + "' not found."));
            }
        }
        return null;
    }

    public static synchronized String formatDate(Date date, byte format) {
        final SimpleDateFormat isoFormat = getDateFormat(format);
        // Callers must pass one of the FORMAT_ constants: for any other code getDateFormat returns
        // null and this call throws NullPointerException.
        return isoFormat.format(date);
    }

    /**
     * The default branch returns null, which parseDate checks for and formatDate does not.
     */
    private static SimpleDateFormat getDateFormat(byte format) {
        SimpleDateFormat isoFormat;
        switch (format) {
            case FORMAT_ISO_8601:
                isoFormat = ISO_8601_FORMAT;
                break;
            case FORMAT_ISO_8601_DATE:
                isoFormat = ISO_8601_DATE_FORMAT;
                break;
            case FORMAT_HTTP_RFC_1123:
                isoFormat = HTTP_RFC_1123_FORMAT;
                break;
            case FORMAT_HTTP_RFC_1036:
                isoFormat = HTTP_RFC_1036_FORMAT;
                break;
            case FORMAT_HTTP_ANSI_C:
                isoFormat = HTTP_ANSI_C_FORMAT;
                break;
            case FORMAT_EVVARIA:
                isoFormat = EVVARIA_FORMAT;
                break;
            case FORMAT_EVVARIA_RT:
                isoFormat = EVVARIA_FORMAT_RT;
                break;
            case FORMAT_EVVARIA_RT_WITH_SECONDS:
                isoFormat = EVVARIA_FORMAT_RT_WITH_SECONDS;
                break;
            case FORMAT_EVVARIA_UTC:
                isoFormat = EVVARIA_FORMAT_UTC;
                break;
            case FORMAT_SBB:
                isoFormat = SBB_FORMAT;
                break;
            default:
                isoFormat = null;
        }
        return isoFormat;
    }
}
