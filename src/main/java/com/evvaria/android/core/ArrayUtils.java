package com.evvaria.android.core;

public class ArrayUtils {

    public static int[] splitIntegersString(String integersString) {
        final char[] charsAsString = integersString.toCharArray();
        final int charsLength = charsAsString.length;

        int intDefStringLength = 0;
        for (int i = 0; i < charsLength; i++) {
            if (charsAsString[i] == ',') {
                intDefStringLength++;
            }
        }
        if (charsLength > 0) {
            intDefStringLength++;
        }

        final int[] integersDefinitions = new int[intDefStringLength];
        if (intDefStringLength == 0) {
            return integersDefinitions;
        }

        final int[] digits = new int[4];
        int digitCounter = 0, intDefCounter = 0;
        for (int i = 0; i < charsLength; i++) {
            final char singleChar = charsAsString[i];
            final boolean isLastChar = (i == charsLength - 1);

            if (singleChar != ',' || isLastChar) {
                digits[digitCounter++] = Character.digit(singleChar, 10);
            }

            if (singleChar == ',' || isLastChar) {
                // the value is accumulated negatively and negated afterwards
                int reverseIntLine = 0;
                for (int d = 0; d < digitCounter; d++) {
                    reverseIntLine = 10 * reverseIntLine - digits[d];
                }
                int intLine = -reverseIntLine;
                
                integersDefinitions[intDefCounter++] = intLine;
                digitCounter = 0;
            }
        }
        return integersDefinitions;
    }
}
