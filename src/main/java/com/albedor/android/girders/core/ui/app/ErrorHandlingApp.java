/*
 * Installs a process-wide uncaught exception handler when the object is constructed. The handler
 * logs the failing thread's name and the throwable, then passes both to whatever handler was the
 * default before.
 */
package com.albedor.android.girders.core.ui.app;

import android.util.Log;

import java.lang.Thread.UncaughtExceptionHandler;

/**
 * Application with an error handler and logger.
 */
public class ErrorHandlingApp extends ContextApp {

    private static final String LOG_TAG = "ErrorHandlingApp";

    /** Default constructor. Sets the default uncaught exception handler. */
    public ErrorHandlingApp() {
        // The old default is read first so the new handler can chain to it; each construction
        // wraps the current default again, so two constructions log each crash twice.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(getUncaughtExceptionHandler(handler));
    }

    /**
     * Returns an Uncaught Exception handler that wraps the given {@code currentHandler} and simply logs the exception,
     * then forwards it to the {@code currentHandler}.
     */
    public UncaughtExceptionHandler getUncaughtExceptionHandler(final UncaughtExceptionHandler currentHandler) {
        return new UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Log.e(LOG_TAG, "Thread: " + thread.getName() + " has an uncaught exception.", throwable);
                // Forwarding after logging keeps the earlier handler's behaviour for the same
                // thread and throwable.
                currentHandler.uncaughtException(thread, throwable);
            }
        };
    }

}
