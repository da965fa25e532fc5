/*
 * Appends a Luhn check digit after a hyphen, doubling every second digit counted from the
 * rightmost.
 */
package com.evvaria.android.util;

public final class LuhnChecksum {
    private LuhnChecksum(){
    }

    /**
     * calcula el digito verificador de Luhn y lo devuelve
     * unido al numero con un guion
     */
    public static String generateDigit(String number) {

        int checkDigit;
        int result;

        result = doLuhn(number, true);
        // For "123", the 3 doubles to 6, the 2 stays and the 1 doubles to 2, so the sum is 10;
        // 10-0 gives 10, written as 0, so the result is "123-0".
        checkDigit = 10 - result % 10;

        number += "-" + (checkDigit == 10 ? 0 : checkDigit);

        return number;
    }

    private static int doLuhn(String number, boolean even) {
        int sum = 0;
        for (int i = number.length() - 1; i >= 0; --i) {
            int digit = Integer.parseInt(number.substring(i, i + 1));
            if (even) {
                digit *= 2;
                // A doubled digit above 9 becomes its digit sum, so 16 becomes 7; a non-digit
                // character makes parseInt throw.
                digit = (digit > 9 ? digit % 10 + 1 : digit);
            }
            sum += digit;
            even = !even;
        }
        return sum;

    }


}
