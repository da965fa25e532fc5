package com.albedor.android.girders.core.format;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Static parametric functions to work with numbers.
 */
public final class NumberUtils {

    /** An "'" separated amount format and a "." as decimal separator. */
    private static final DecimalFormat AMOUNT_FORMAT_DOT_DECIMAL_SEPARATOR;
    static {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        symbols.setGroupingSeparator('\'');
        AMOUNT_FORMAT_DOT_DECIMAL_SEPARATOR = new DecimalFormat("###,##0.00", symbols);
    }

    static {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator(',');
        symbols.setGroupingSeparator('\'');
    }

    private static Map<Locale, DecimalFormat> localeDecimalFormatCache = new HashMap<Locale, DecimalFormat>();

    private NumberUtils() {
    }

    /**
     * Returns a cached {@link DecimalFormat} with the given locale as reference. Decimal separator and grouping separator are taken
     * from the locale.
     *
     * @param locale the reference locale to format numbers
     * @return the desired {@link DecimalFormat}
     */
    public static synchronized DecimalFormat getLocaleDecimalFormat(final Locale locale) {
        DecimalFormat df = localeDecimalFormatCache.get(locale);
        if (df == null) {
            df = new DecimalFormat("###,##0.00", new DecimalFormatSymbols(locale));
            localeDecimalFormatCache.put(locale, df);
        }
        return df;
    }

    /**
     * Formats the given amount to a String representation with "'" as group separator and "." as decimal separator rounded to the second
     * decimal place.
     *
     * @param amount Amount to be formatted
     * @return Returns the String representation of the given amount
     */
    public static synchronized String formatAmount(final double amount) {
        return AMOUNT_FORMAT_DOT_DECIMAL_SEPARATOR.format(amount);
    }

    /**
     * Formats the given amount to a String representation with "'" as group separator and "." as decimal separator rounded to the second
     * decimal place.
     *
     * @param amount Amount as a String of the amount to be formatted
     * @return Returns the String representation of the given amount
     * @throws NumberFormatException iff the amount has number format problems
     */
    public static synchronized String formatAmount(final String amount) throws NumberFormatException {
        if (amount == null || "".equals(amount)) {
            return "";
        }
        BigDecimal bd = new BigDecimal(prepareAmountString(amount)).setScale(2, BigDecimal.ROUND_HALF_UP);
        return AMOUNT_FORMAT_DOT_DECIMAL_SEPARATOR.format(bd.doubleValue());
    }

    /**
     * Format the given amount with the given decimal format rounded to the second decimal place. The input amount may contain "'" as
     * thousand separator and "." as decimal separator.
     *
     * @param amount the input amount to format
     * @param format the decimal format to be used
     * @return the formatted amount
     * @throws NumberFormatException iff the amount has number format problems
     */
    public static synchronized String formatAmount(final String amount, final DecimalFormat format) throws NumberFormatException {
        return formatAmount(amount, 2, format);
    }

    /**
     * Format the given amount with the given decimal format rounded to the decimal place. The input amount may contain "'" as thousand
     * separator and "." as decimal separator.
     *
     * @param amount Amount as a String of the amount to be formatted
     * @param fractionDigits Number of decimal places
     * @param format the decimal format to be used
     * @return the formatted amount
     * @throws NumberFormatException iff the amount has number format problems
     */
    public static synchronized String formatAmount(final String amount, final int fractionDigits, final DecimalFormat format) throws NumberFormatException {
        if (amount == null || "".equals(amount)) {
            return "";
        }
        if (format == null) {
            throw new NullPointerException("The supplied decimal format must not be NULL");
        }
        BigDecimal bd = new BigDecimal(prepareAmountString(amount)).setScale(fractionDigits, BigDecimal.ROUND_HALF_UP);
        return format.format(bd.doubleValue());
    }

    /**
     * Format an amount with decimal format of given locale.
     *
     * @param amount Amount as a String of the amount to be formatted
     * @param locale Locale for the decimal format
     * @return the formatted amount
     */
    public static synchronized String formatAmount(final String amount, final Locale locale) {
        return formatAmount(amount, getLocaleDecimalFormat(locale));
    }

    /**
     * Formats the given amount to a String representation without decimal places and with "'" as group separator.
     *
     * @param number Number as a String of the number to be formatted
     * @return Returns the String representation of the given number
     */
    public static synchronized String formatNumber(final String number) {
        try {
            String unformattedNumber = number.replace("'", "");
            BigDecimal bd = new BigDecimal(unformattedNumber).setScale(0, BigDecimal.ROUND_HALF_UP);
            return new DecimalFormat("###,##0", AMOUNT_FORMAT_DOT_DECIMAL_SEPARATOR.getDecimalFormatSymbols()).format(bd);
        } catch (RuntimeException e) {
            return number;
        }
    }

    /**
     * Remove grouping characters and cut off the amount string after a possible second decimal separator. If the amount string
     * begins with a decimal separator a "0" is added. The cleaned amount string is returned.
     *
     * Examples:
     * <ul>
     * <li>".45" -> "0.45"
     * <li>"625'34" -> "62534"
     * <li>"17'306.48.56" -> "17306.48"
     * </ul>
     *
     * The result may not be a valid double string, e.g. if there are non-digit characters like "6w7.8" the result will not be a valid
     * double and should be checked before using or the possible {@link NumberFormatException} should be caught.
     *
     * @param amount the amount to be prepared
     * @return the prepared amount string
     */
    private static String prepareAmountString(final String amount) {
        String ret = amount.replace("'", "");
        // cut off everything after an second decimal separator
        int firstDot = ret.indexOf('.');
        if (firstDot >= 0) {
            int secondDot = ret.indexOf('.', firstDot + 1);
            if (secondDot > 0) {
                ret = ret.substring(0, secondDot);
            }
            // add leading zero if necessary
            if (firstDot == 0) {
                ret = "0" + ret;
            }
        }
        return ret;
    }
}
