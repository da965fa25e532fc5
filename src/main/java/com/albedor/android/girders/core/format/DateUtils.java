package com.albedor.android.girders.core.format;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DateUtils {

    private static final Logger logger = LoggerFactory.getLogger(DateUtils.class);

    /** <pre>'yyyy-MM-dd'T'HH:mm:ss'</pre> Example: <pre>2007-05-10T10:20:30</pre>. */
    public static final byte FORMAT_ISO_8601 = 10;

    /** <pre>'yyyy-MM-dd'</pre> Example: <pre>2007-05-10</pre>. */
    public static final byte FORMAT_ISO_8601_DATE = 11;

    /** Display format: <pre>'dd.MM.yyyy - HH:mm:ss'</pre> Example: <pre>10.05.2007 - 10:20:30</pre>. */
    public static final byte FORMAT_DISPLAY_DATE_TIME = 40;

    /** Display format: <pre>'dd.MM.yyyy'</pre> Example: <pre>10.05.2007</pre>. */
    public static final byte FORMAT_DISPLAY_DATE = 41;

    /** Display format with comma separation between date and time: <pre>'dd.MM.yyyy, HH:mm:ss'</pre> Example: <pre>10.05.2007, 10:20:30</pre>. */
    public static final byte FORMAT_DISPLAY_DATE_TIME_WITH_COMMA_SEPARATION = 42;

    /**
     * RSS Timestamp:
     * <pre>'EEE, dd MMM yyyy HH:mm:ss zzz'</pre>
     * <br />
     * Example: <pre>Thu, 05 Jul 2007 07:17:41 MEST</pre>
     */
    public static final byte FORMAT_RSS_DATE_TIME = 43;

    /**
     * <pre>'yyyy-MM-ddZ'</pre> Example: <pre>2007-05-09+0200</pre>
     */
    public static final byte FORMAT_DATE_WITH_TIMEZONE = 44;

    /**
     * <pre>'yyyy-MM-dd'T'HH:mm:ss.SSSZ'</pre> Example: <pre>2010-08-17T06:10:32.000+0200</pre>
     */
    public static final byte FORMAT_DATE_TIME_TIMEZONE = 45;

    /**
     * <pre>'MMMM dd', 'yyyy'</pre> Example: <pre>May 08, 2007</pre>
     */
    public static final byte FORMAT_DATE_MONTHNAME_DAY_YEAR = 46;

    /** Central European Time zone. */
    public static final TimeZone TIMEZONE_CET = TimeZone.getTimeZone("CET");

    /**
     * 'yyyy-MM-dd'T'HH:mm:ss'
     *
     * Example: 2007-05-10T10:20:30
     */
    private static final ThreadLocal<SimpleDateFormat> ISO_8601_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        }
    };

    /**
     * 'yyyy-MM-dd'
     *
     * Example: 2007-05-10
     */
    private static final ThreadLocal<SimpleDateFormat> ISO_8601_DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        }
    };

    /**
     * 'dd.MM.yyyy - HH:mm:ss'
     *
     * Example: 10.05.2007 - 10:20:30
     */
    private static final ThreadLocal<SimpleDateFormat> DISPLAY_FORMAT_DATE_TIME = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss", Locale.ENGLISH);
        }
    };

    /**
     * 'dd.MM.yyyy'
     *
     * Example: 10.05.2007
     */
    private static final ThreadLocal<SimpleDateFormat> DISPLAY_FORMAT_DATE = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
        }
    };

    /**
     * 'dd.MM.yyyy, HH:mm:ss'
     *
     * Example: 10.05.2007, 10:20:30
     */
    private static final ThreadLocal<SimpleDateFormat> DISPLAY_FORMAT_DATE_TIME_WITH_COMMA_SEPARATION = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("dd.MM.yyyy, HH:mm:ss", Locale.ENGLISH);
        }
    };

    /**
     * RSS Timestamp:
     * <pre>'EEE, dd MMM yyyy HH:mm:ss zzz'</pre>
     * <br />
     * Example: <pre>Thu, 05 Jul 2007 07:17:41 MEST</pre>.
     */
    private static final ThreadLocal<SimpleDateFormat> LONG_RSS_TIME_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
        }
    };

    /**
     * <pre>'yyyy-MM-ddZ'</pre> Example: <pre>2007-05-09+0200</pre>
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_WITH_TIMEZONE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-ddZ", Locale.ENGLISH);
        }
    };

    /**
     * <pre>'yyyy-MM-dd'T'HH:mm:ss.SSSZ'</pre> Example: <pre>2010-08-17T06:10:32.000+0200</pre>
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_TIME_TIMEZONE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
        }
    };

    /**
     * <pre>'MMMM dd', 'yyyy'</pre> Example: <pre>May 08, 2007</pre>
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_MONTHNAME_DAY_YEAR_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("MMMM dd', 'yyyy", Locale.ENGLISH);
        }
    };

    private DateUtils() {
    }

    /**
     * Parses the date with given formatType format.
     *
     * @param dateString the date string to parse
     * @param formatType the formatType type
     * @return the date object from parsed string
     */
    public static Date parseDate(final String dateString, final byte formatType) {
        SimpleDateFormat sdf = getDateFormat(formatType);
        Date paramDate = null;
        try {
            paramDate = sdf.parse(dateString);
        } catch (RuntimeException e) {
            logger.error("Error parsing date '" + dateString + "', " +
                    (sdf != null
                            ? "probably not in format " + sdf.toPattern()
                            : "format with index '" + formatType + "' not found."));
        } catch (ParseException e) {
            logger.error("Error parsing date '" + dateString + "', " +
                    (sdf != null
                            ? "probably not in format " + sdf.toPattern()
                            : "format with index '" + formatType + "' not found."));
        }
        return paramDate;
    }

    /**
     * Parses the date with given formatType format and chosen locale.
     *
     * @param dateString the date string to parse
     * @param formatType the formatType type
     * @param locale locale for parsing
     * @return the date object from parsed string
     */
    public static Date parseDate(final String dateString, final byte formatType, final Locale locale) {
        Date paramDate = null;
        SimpleDateFormat format = getDateFormat(formatType);
        if (format != null) {
            SimpleDateFormat formatWithLocale = new SimpleDateFormat(format.toPattern(), locale);
            try {
                paramDate = formatWithLocale.parse(dateString);
            } catch (RuntimeException e) {
                logger.error("Error parsing date '" + dateString + "', probably not in format " + format.toPattern());
            } catch (ParseException e) {
                logger.error("Error parsing date '" + dateString + "', probably not in format " + format.toPattern());
            }
        } else {
            logger.error("format with index '" + formatType + "' not found.");
        }
        return paramDate;
    }

    /**
     * Formats the date.
     *
     * @param date date
     * @param formatType format type
     * @return formatted date
     */
    public static String formatDate(final Date date, final byte formatType) {
        SimpleDateFormat dateFormat = getDateFormat(formatType);
        String formattedDate = null;
        if (dateFormat != null) {
            formattedDate = dateFormat.format(date);
        }
        return formattedDate;
    }

    /**
     * Formats the date according to formatType and the given locale. If the formatType is unknown, the locale's date instance
     * with the fallback style is used.
     *
     * @param date date
     * @param formatType formatType
     * @param locale locale
     * @param fallbackFormatType fallback formatType
     * @return formatted date
     */
    public static String formatDate(final Date date, final byte formatType, final Locale locale, final int fallbackFormatType) {
        SimpleDateFormat dateFormat = getDateFormat(formatType);
        DateFormat localeFormat = null;
        if (dateFormat != null) {
            localeFormat = new SimpleDateFormat(dateFormat.toPattern(), locale);
        } else {
            localeFormat = SimpleDateFormat.getDateInstance(fallbackFormatType, locale);
        }
        String dateString = null;
        if (localeFormat != null) {
            dateString = localeFormat.format(date);
        }
        return dateString;
    }

    /**
     * Gets the date format.
     *
     * @param formatType format
     * @return date format
     */
    private static SimpleDateFormat getDateFormat(final byte formatType) {
        SimpleDateFormat sdf = null;

        switch (formatType) {
        case FORMAT_ISO_8601:
            sdf = ISO_8601_FORMAT.get();
            break;
        case FORMAT_ISO_8601_DATE:
            sdf = ISO_8601_DATE_FORMAT.get();
            break;
        case FORMAT_DISPLAY_DATE_TIME:
            sdf = DISPLAY_FORMAT_DATE_TIME.get();
            break;
        case FORMAT_DISPLAY_DATE:
            sdf = DISPLAY_FORMAT_DATE.get();
            break;
        case FORMAT_DISPLAY_DATE_TIME_WITH_COMMA_SEPARATION:
            sdf = DISPLAY_FORMAT_DATE_TIME_WITH_COMMA_SEPARATION.get();
            break;
        case FORMAT_RSS_DATE_TIME:
            sdf = LONG_RSS_TIME_FORMAT.get();
            break;
        case FORMAT_DATE_WITH_TIMEZONE:
            sdf = DATE_WITH_TIMEZONE_FORMAT.get();
            break;
        case FORMAT_DATE_TIME_TIMEZONE:
            sdf = DATE_TIME_TIMEZONE_FORMAT.get();
            break;
        case FORMAT_DATE_MONTHNAME_DAY_YEAR:
            sdf = DATE_MONTHNAME_DAY_YEAR_FORMAT.get();
            break;
        default:
            break;
        }

        return sdf;
    }

    /**
     * Formats a date string from one formatType to another. If the input String cannot be parsed, the empty string "" is returned
     * instead.
     *
     * @param dateString the date string to format
     * @param inputFormatType the formatType type to parse the dateString
     * @param outputFormatType the formatType type to output the date
     * @return the date string in new formatType
     */
    public static String formatDateString(final String dateString, final byte inputFormatType, final byte outputFormatType) {
        Date date = DateUtils.parseDate(dateString, inputFormatType);
        return date != null ? DateUtils.formatDate(date, outputFormatType) : "";
    }
}
