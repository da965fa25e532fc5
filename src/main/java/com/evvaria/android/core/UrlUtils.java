package com.evvaria.android.core;

import java.net.MalformedURLException;
import java.net.URL;

public final class UrlUtils {

    private UrlUtils() {
    }

    /**
     * @return the relative URL resolved against the base URL, or null if either is missing or malformed
     */
    public static URL constructUrl(String baseUrl, String relativeUrl) {
        if (baseUrl == null || relativeUrl == null) {
            return null;
        }
        try {
            return new URL(new URL(baseUrl), relativeUrl);
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
