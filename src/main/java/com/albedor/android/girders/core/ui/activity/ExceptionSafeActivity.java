/*
 * Makes the Android lifecycle callbacks final and routes each one to a matching overridable
 * activity hook. Any Exception thrown by a hook goes to the activity's error handler at Log.ERROR.
 * Subclasses override the hooks, not the on methods. For create, start, restart, resume and the
 * post callbacks, the platform superclass runs first and the hook after. For pause, stop and
 * destroy the hook runs first and the platform call after. Only Exception is caught, so an Error
 * thrown by a hook passes through unhandled.
 */
package com.albedor.android.girders.core.ui.activity;

import android.os.Bundle;
import android.util.Log;

import com.albedor.android.girders.core.ui.common.IActivityLifecycle;

/**
 * Abstract base class for safe activities. Framework activity that is adding extra logic for
 * exception handling by this activity.
 */
public abstract class ExceptionSafeActivity extends ErrorHandlingActivity implements IActivityLifecycle {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The platform call comes first so the hook runs on an activity the framework has already
        // created.
        super.onCreate(savedInstanceState);
        try {
            activityCreate(savedInstanceState);
        } catch (Exception e) {
            // With the default ErrorLogger the handler rethrows, so the failure still reaches the
            // platform, now wrapped in a RuntimeException.
            getErrorHandler().handle(Log.ERROR, "Error during activity create.", e);
        }
    }

    @Override
    protected final void onDestroy() {
        try {
            activityDestroy();
        } catch (Exception e) {
            getErrorHandler().handle(Log.ERROR, "Error during activity destroy.", e);
        }
        // Runs after the hook, and is reached only when the hook succeeds or the handler returns
        // without throwing.
        super.onDestroy();
    }

    /**
     * Pause activity.
     */
    @Override
    protected final void onPause() {
        try {
            activityPause();
        } catch (Exception e) {
            getErrorHandler().handle(Log.ERROR, "Error during activity pause.", e);
        }
        // Same order as destroy: the hook sees the activity before the platform pause, and this
        // line depends on the handler returning.
        super.onPause();
    }

    @Override
    protected final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        try {
            activityPostCreate(savedInstanceState);
        } catch (Exception e) {
            getErrorHandler().handle(Log.ERROR, "Error during activity post create.", e);
        }
    }

    @Override
    protected final void onPostResume() {
        super.onPostResume();
        try {
            activityPostResume();
        } catch (Exception e) {
            getErrorHandler().handle(Log.ERROR, "Error during activity post resume.", e);
        }
    }

    @Override
    protected final void onRestart() {
        super.onRestart();
        try {
            activityRestart();
        } catch (Exception e) {
            getErrorHandler().handle(Log.ERROR, "Error during activity restart.", e);
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();
        try {
            activityResume();
        } catch (Exception e) {
            getErrorHandler().handle(Log.ERROR, "Error during activity resume.", e);
        }
    }

    @Override
    protected final void onStart() {
        super.onStart();
        try {
            activityStart();
        } catch (Exception e) {
            getErrorHandler().handle(Log.ERROR, "Error during activity start.", e);
        }
    }

    @Override
    protected final void onStop() {
        try {
            activityStop();
        } catch (Exception e) {
            getErrorHandler().handle(Log.ERROR, "Error during activity stop.", e);
        }
        // Same ordering rule as pause and destroy applies to stop.
        super.onStop();
    }

    /**
     * Every default hook is empty, so a subclass overrides only the hooks it needs; subclasses in
     * this chain call super to pass the hook along.
     */
    @Override
    public void activityCreate(Bundle savedInstanceState) {
        // Do nothing by default.
    }

    @Override
    public void activityDestroy() {
        // Do nothing by default.
    }

    @Override
    public void activityPause() {
        // Do nothing by default.
    }

    @Override
    public void activityPostCreate(Bundle savedInstanceState) {
        // Do nothing by default.
    }

    @Override
    public void activityPostResume() {
        // Do nothing by default.
    }

    @Override
    public void activityRestart() {
        // Do nothing by default.
    }

    @Override
    public void activityResume() {
        // Do nothing by default.
    }

    @Override
    public void activityStart() {
        // Do nothing by default.
    }

    @Override
    public void activityStop() {
        // Do nothing by default.
    }
}
