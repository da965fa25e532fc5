/*
 * Keeps the application-wide state in step with this activity's resume and pause, using the
 * StateHandlingApp singleton. On resume the activity either finishes itself during shutdown, or
 * marks the app running and records itself as the current activity. When the app was still
 * terminated, it also sends a start broadcast first. On pause it asks the app for a state-change
 * check, which the app forwards to its bound service.
 */
package com.albedor.android.girders.core.ui.activity;

import android.content.Intent;
import android.util.Log;

import com.albedor.android.girders.core.ui.app.ApplicationState;
import com.albedor.android.girders.core.ui.app.StateHandlingApp;

/**
 * Activity that has strong connection to the state of the whole application. It could be, for example, able to make
 * something only when the application is in foreground. Such behavior requires to store a reference to the current
 * activity and execute certain actions when the application has hidden.
 */
public abstract class ApplicationStateSupportActivity extends ExceptionSafeActivity {

    private static final String LOG_TAG = "AppStateSuppActivity";

    /**
     * Sent as a local broadcast on a resume that finds the state TERMINATED, which is the state's
     * initial value in StateHandlingApp.
     */
    public static final String APPLICATION_STARTED_ACTION = "girders.application.started";

    @Override
    public void activityResume() {
        StateHandlingApp app = StateHandlingApp.getInstance();
        // getInstance returns null when the application object is not a StateHandlingApp; then
        // only the base hook runs.
        if (app != null) {
            if (app.isShuttingDown()) {
                // During shutdown the state is left as it is and this activity is not recorded as
                // current.
                finish();
            } else {
                if (app.getApplicationState() == ApplicationState.TERMINATED) {
                    Intent intent = new Intent(APPLICATION_STARTED_ACTION);
                    app.sendLocalBroadcast(intent);
                }

                app.setApplicationState(ApplicationState.RUNNING);
                app.setCurrentActiveActivity(this);
            }
        }
        super.activityResume();
    }

    @Override
    public void activityPause() {
        StateHandlingApp app = StateHandlingApp.getInstance();
        if (app != null) {
            Log.d(LOG_TAG,"calling the background service");
            // Both actions are null and the default delay is used; the request is dropped with an
            // error log if the service is not bound yet.
            app.executeActionOnAppStateChange(null, null);
        }
        super.activityPause();
    }
}
