/*
 * Tracks the application's lifecycle state and the activity currently in front, and binds to
 * ApplicationStateService when the app is created. Activities report on resume through
 * setApplicationState and setCurrentActiveActivity, and ask for delayed state checks on pause.
 * Those requests reach the service only after the connection has delivered it. The allowed
 * external apps list is kept here so it reaches the service either when set or when the connection
 * arrives, whichever is later. shutDownApp moves the state to SHUTTING_DOWN, which makes resuming
 * activities finish themselves.
 */
package com.albedor.android.girders.core.ui.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.albedor.android.girders.core.ApplicationStateService;
import com.albedor.android.girders.core.GirdersApp;
import com.albedor.android.girders.core.ui.activity.ApplicationStateSupportActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Application that is state aware.
 */
public class StateHandlingApp extends GirdersApp {
    private static final String LOG_TAG = "StateHandlingApp";

    /** The application state service. */
    private ApplicationStateService applicationStateService;

    /** External apps passed on to the application state service. */
    private List<String> allowedExternalApps = new ArrayList<String>();

    /** Strong reference to the active activity. */
    private ApplicationStateSupportActivity currentActiveActivity;

    /** State. */
    private ApplicationState state = ApplicationState.TERMINATED;


    @Override
    public void onCreate() {
        super.onCreate();
        // BIND_AUTO_CREATE creates the service if it is not running; the connection callback
        // arrives asynchronously, so applicationStateService stays null for a while after
        // onCreate.
        bindService(new Intent(this, ApplicationStateService.class), checkBackgroundServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    /** Service connection to access the local binder. */
    private ServiceConnection checkBackgroundServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is cast to ApplicationStateService.LocalBinder, so the binder must come
            // from that service in the same process.
            ApplicationStateService.LocalBinder localBinder = (ApplicationStateService.LocalBinder) binder;
            if (localBinder != null) {
                 applicationStateService = localBinder.getService();
                 if (applicationStateService != null)
                 {
                     // Pushes the list stored so far, covering a setAllowedExternalApps call made
                     // before the service was bound.
                     applicationStateService.setAllowedExternalApps(allowedExternalApps);
                 }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, delayed requests are dropped with an error log until a new
            // connection arrives.
            applicationStateService = null;
        }
    };

    /**
     * Get the strong reference to the current active activity in the app.
     */
    public ApplicationStateSupportActivity getCurrentActiveActivity() {
        // The shown activities set this only on resume and never clear it on pause, so it can
        // refer to an activity that is paused or finished.
        return currentActiveActivity;
    }

    /**
     * Set the current active activity of the app.
     *
     * @param activity current active activity of the app.
     */
    public void setCurrentActiveActivity(ApplicationStateSupportActivity activity) {
        this.currentActiveActivity = activity;
    }

    /**
     * Hands the actions to the application state service with the default delay of 300.
     *
     * @param actionOfAppStateFailed first action handed to the service
     * @param actionOfAppStateOk second action handed to the service
     */
    public void executeActionOnAppStateChange(Runnable actionOfAppStateFailed, Runnable actionOfAppStateOk) {
        // The value 300 is passed unchanged to the service's executeDelayed.
        executeActionOnAppStateChange(actionOfAppStateFailed, actionOfAppStateOk, 300);
    }

    /**
     * Hands the actions to the application state service for delayed execution.
     *
     * @param actionOfAppStateFailed first action handed to the service
     * @param actionOfAppStateOk second action handed to the service
     * @param delay delay passed to the service
     */
    public void executeActionOnAppStateChange(Runnable actionOfAppStateFailed, Runnable actionOfAppStateOk, long delay) {
        if (applicationStateService != null) {
            applicationStateService.executeDelayed(actionOfAppStateFailed, actionOfAppStateOk, delay);
        } else {
            // Requests are not queued, so one made while the service is unbound is lost.
            Log.e(LOG_TAG, "Application background check service is not bound!");
        }
    }

    /**
     * Set allowed external apps and pass them on to the application state service if it is bound.
     */
    public void setAllowedExternalApps(List<String> allowedExternalApps) {
        // The given list object itself is stored, not a copy; if the service is unbound now, the
        // connection callback passes it on later.
        this.allowedExternalApps = allowedExternalApps;
        if (applicationStateService != null) {
            applicationStateService.setAllowedExternalApps(allowedExternalApps);
        }
    }

    /**
     * @return true if shut down process has started.
     */
    public boolean isShuttingDown() {
        // Identity comparison is enough because enum constants are singletons.
        return ApplicationState.SHUTTING_DOWN == state;
    }


    /**
     * Shut down the app by setting the shutting down state and finishing the current active activity.
     */
    public void shutDownApp() {
        // The state is set before finishing, so an activity resumed afterwards sees SHUTTING_DOWN
        // and finishes itself in activityResume.
        state = ApplicationState.SHUTTING_DOWN;
        getCurrentActiveActivity().finish();
    }

    /**
     * Sets running state of application.
     *
     * @param state 
     *            state to be set
     */
    public void setApplicationState(ApplicationState state) {
        // No transition checks are made; ApplicationStateSupportActivity sets RUNNING only when
        // the state is not SHUTTING_DOWN.
        this.state = state;
    }

    /**
     * @return application state
     */
    public ApplicationState getApplicationState() {
        return this.state;
    }

	/**
	 * Checks whether application is running in foreground or not.
	 * 
	 * @deprecated use directly ApplicationStateService#isApplicationSentToBackground(Context)
	 */
	@Deprecated
	public boolean isApplicationSentToBackground(Context context) {
		// Delegates to the static service check with the given context; this instance's state is
		// not used.
		return ApplicationStateService.isApplicationSentToBackground(context);
	}

    /**
     * @return instance of StateHandlingApp, or null if the application is not a StateHandlingApp.
     */
    public static StateHandlingApp getInstance() {
        // Returns null both before any application is constructed and when the stored first
        // instance is another ContextApp subclass.
        ContextApp instance = ContextApp.getInstance();
        if (instance instanceof StateHandlingApp) {
            return (StateHandlingApp) instance;
        }
        return null;
    }
}
