/*
 * Checks date parsing and formatting across patterns and locales, and formatting of amounts and
 * numbers with apostrophe grouping, by comparing the static helpers' results with fixed strings.
 */
package com.albedor.android.girders.core.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Date;
import java.util.Locale;

public class FormatTest {

    @Test
    public void parsesAndFormatsDatesAndAmounts() {
        // The parsed instant is reused by the next two checks, so both display forms describe the
        // same date and time.
        Date date = DateUtils.parseDate("2020-03-01T07:05:09", DateUtils.FORMAT_ISO_8601);
        assertEquals("01.03.2020 - 07:05:09", DateUtils.formatDate(date, DateUtils.FORMAT_DISPLAY_DATE_TIME));
        // With a locale and the DateFormat.LONG style, the German long form is expected, with the
        // month written out.
        assertEquals("1. März 2020", DateUtils.formatDate(date, (byte) 0, Locale.GERMAN, java.text.DateFormat.LONG));
        assertEquals("01.03.2020", DateUtils.formatDateString("2020-03-01", DateUtils.FORMAT_ISO_8601_DATE,
                DateUtils.FORMAT_DISPLAY_DATE));
        // Input that does not match the input pattern is expected to give an empty string, not an
        // exception.
        assertEquals("", DateUtils.formatDateString("1.3.2020", DateUtils.FORMAT_ISO_8601_DATE,
                DateUtils.FORMAT_DISPLAY_DATE));
        // With format code (byte) 0, parsing is expected to return null.
        assertNull(DateUtils.parseDate("2020-03-01", (byte) 0));
        Date may8 = DateUtils.parseDate("May 08, 2007", DateUtils.FORMAT_DATE_MONTHNAME_DAY_YEAR);
        assertEquals("May 08, 2007", DateUtils.formatDate(may8, DateUtils.FORMAT_DATE_MONTHNAME_DAY_YEAR));

        // The third decimal 5 rounds up, so .485 becomes .49, and the thousands keep the
        // apostrophe separator.
        assertEquals("17'306.49", NumberUtils.formatAmount("17'306.485.12"));
        assertEquals("0.45", NumberUtils.formatAmount(".45"));
        // With the GERMANY locale, the dot groups thousands and the comma marks two fixed
        // decimals.
        assertEquals("1.234,50", NumberUtils.formatAmount("1234.5", Locale.GERMANY));
        // formatNumber drops the decimals: 1234.5 rounds to 1'235.
        assertEquals("1'235", NumberUtils.formatNumber("1'234.5"));
        // Text that is not a number comes back unchanged.
        assertEquals("n/a", NumberUtils.formatNumber("n/a"));
    }
}
