/*
 * Passes a height from page script to Java through one static field shared by all instances:
 * script calls setHeight with text, and getHeight returns the value once, then resets it.
 */
package com.evvaria.android.ads;

import android.webkit.JavascriptInterface;

/**
 * Accessed publicly inside JavaScript code
 */
public class AdImageAccessor {
    private static int height;

    @JavascriptInterface
    public void setHeight(String heightString) {
        try {
            // Text that is not a decimal int leaves the previous height unchanged.
            height = Integer.parseInt(heightString);
        } catch (NumberFormatException e) {
            // ignore
        }
    }

    @JavascriptInterface
    public static int getHeight() {
        int returnedHeight = height;
        // The value is read once: a second call without a new setHeight returns 0.
        height = 0;

        return returnedHeight;
    }
}
