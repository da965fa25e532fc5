package com.albedor.android.girders.core.ui.app;

/**
 * Application state.
 */
public enum ApplicationState {
    /** State - application was terminated. */
    TERMINATED,
    /** State - application is shutting down. */
    SHUTTING_DOWN,

    /** State - application is running. */
    RUNNING
}
