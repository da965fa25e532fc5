/*
 * Logs an exception at the given Android log level under a fixed tag. It then always throws the
 * exception wrapped in a RuntimeException, so handle never returns normally.
 */
package com.albedor.android.girders.core.ui.activity;

import android.util.Log;

/**
 * Default logger realization for error logger. Logs the error and then rethrows it wrapped in a
 * RuntimeException.
 * 
 */

public class ErrorLogger implements IErrorHandling {

    private final String logTag;

    /**
     * Constructor, initialize log TAG.
     * 
     * @param logTag
     *            log TAG
     */
    public ErrorLogger(String logTag) {
        this.logTag = logTag;
    }

    @Override
    public void handle(int msgLevel, String msg, Exception e) throws RuntimeException {
        switch (msgLevel) {
            case Log.VERBOSE:
                Log.v(logTag, msg, e);
                break;
            case Log.DEBUG:
                Log.d(logTag, msg, e);
                break;
            case Log.INFO:
                Log.i(logTag, msg, e);
                break;
            case Log.WARN:
                Log.w(logTag, msg, e);
                break;
            case Log.ERROR:
                Log.e(logTag, msg, e);
                break;
            // Levels outside VERBOSE to ERROR, such as Log.ASSERT, are logged at debug level, with
            // an extra line naming the level.
            default:
                Log.d(logTag, "Unexpected log level " + msgLevel + " for error");
                Log.d(logTag, msg, e);
        }
        // Reached on every path, including the default case, after the message is logged.
        throw new RuntimeException(e);
    }

}
