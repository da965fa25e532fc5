/*
 * Holds a static reference to the first application object constructed in the process, and sends
 * in-process broadcasts through LocalBroadcastManager.
 */
package com.albedor.android.girders.core.ui.app;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Base application that keeps a static reference to its first instance.
 */
public class ContextApp extends Application {
    /** Application instance. */
    private static ContextApp instance;

    /**
     * Constructor of base application.
     */
    public ContextApp() {
        // Only the first construction is stored; later instances leave the reference unchanged,
        // and getInstance returns null before any construction.
        if (instance == null) {
            instance = this;
        }
    }

    /**
     * @return instance of app
     */
    public static ContextApp getInstance() {
        return instance;
    }

    /**
     * Send new local broadcast.
     * 
     * @param intent
     *            intent to be received
     */
    public void sendLocalBroadcast(Intent intent) {
        // Uses the stored first instance as the context, not this.
        LocalBroadcastManager.getInstance(instance).sendBroadcast(intent);
    }
}
