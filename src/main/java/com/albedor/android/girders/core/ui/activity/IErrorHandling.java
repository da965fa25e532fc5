package com.albedor.android.girders.core.ui.activity;

/**
 * Minimal error handler interface which can be used to implement framework-wide, per project or per
 * activity/per check error handling strategy.
 */
public interface IErrorHandling {

    /**
     * Error handler. Used to process critical errors.
     * 
     * @param msgLevel
     *            message level
     * @param msg
     *            message string
     * @param e
     *            exception object
     */
    void handle(int msgLevel, String msg, Exception e) throws RuntimeException;

}
