/*
 * Parses a comma-separated string of non-negative decimal integers into an int array. It counts
 * commas first to size the array, then collects each element's digits and converts them when it
 * reaches a comma or the end of the string.
 */
package com.evvaria.android.core;

public class ArrayUtils {

    public static int[] splitIntegersString(String integersString) {
        final char[] chars = integersString.toCharArray();
        final int charsLength = chars.length;

        int integersCount = 0;
        for (int i = 0; i < charsLength; i++) {
            if (chars[i] == ',') {
                integersCount++;
            }
        }
        // A non-empty string has one more element than it has commas, and an empty string yields a
        // zero-length array; "12,5" has one comma and gives two elements.
        if (charsLength > 0) {
            integersCount++;
        }

        final int[] integers = new int[integersCount];
        if (integersCount == 0) {
            return integers;
        }

        final int[] digits = new int[4];
        int digitCounter = 0, integerIndex = 0;
        for (int i = 0; i < charsLength; i++) {
            final char singleChar = chars[i];
            final boolean isLastChar = (i == charsLength - 1);

            if (singleChar != ',' || isLastChar) {
                // The last character is taken as a digit before the element is closed, so the
                // final number includes it.
                digits[digitCounter++] = Character.digit(singleChar, 10);
            }

            if (singleChar == ',' || isLastChar) {
                // the value is accumulated negatively and negated afterwards
                int negatedValue = 0;
                for (int d = 0; d < digitCounter; d++) {
                    negatedValue = 10 * negatedValue - digits[d];
                }
                // Example: digits 1 then 2 give 0, then -1, then -12, which is negated to 12.
                int value = -negatedValue;
                
                integers[integerIndex++] = value;
                digitCounter = 0;
            }
        }
        return integers;
    }
}
