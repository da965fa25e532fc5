/*
 * Shared constants: the UTF-8 charset name and the HTML MIME type.
 */
package com.evvaria.android.core;

public final class CoreConstants {
    public static final String CHARSET = "UTF-8";
    public static final String HTML_MIME_TYPE = "text/html";

    private CoreConstants() {
    }
}
