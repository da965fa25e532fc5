/*
 * Gives each activity one lazily created error handler, built by an overridable factory method
 * that subclasses can replace.
 */
package com.albedor.android.girders.core.ui.activity;

import android.app.Activity;

/**
 * Activity that is extended by this framework's activities with support for framework-wide global error
 * handling strategies and/or programmable error handling on a per-activity site.
 */
public abstract class ErrorHandlingActivity extends Activity {

    private IErrorHandling errorHandler;

    /**
     * Hook for custom error handling implementation.
     *
     * @return custom error logger, by default prints to logcat
     */
    protected IErrorHandling errorHandler() {
        // Builds a new handler on each call; the tag is the simple class name, so an activity
        // class MainActivity logs under "MainActivity".
        return new ErrorLogger(this.getClass().getSimpleName());
    }

    /**
     * Get error handling strategy implementation for this activity.
     *
     * @return implementation of this activity's error handling strategy implementation
     */
    public IErrorHandling getErrorHandler() {
        // Locking on this makes concurrent first calls share one handler; if errorHandler()
        // returns null, the factory is called again on every later call.
        synchronized (this) {
            if (errorHandler == null) {
                errorHandler = errorHandler();
            }

            return errorHandler;
        }
    }

}
