/*
 * Passes every lifecycle hook on to a list of registered delegates, in registration order. For
 * create, resume, start and the other hooks the superclass chain runs first, so receivers and app
 * state are already handled when delegates run. Only post-create calls the delegates first. On
 * destroy every delegate is notified and then unregistered.
 */
package com.albedor.android.girders.core.ui.activity;

import android.os.Bundle;

import com.albedor.android.girders.core.ui.delegate.BaseActivityDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic activity which supports delegates.
 */
public class DelegatesSupportActivity extends BroadcastSupportActivity {
    /** List of delegates for this activity. */
    private List<BaseActivityDelegate> delegates = new ArrayList<BaseActivityDelegate>();

    /**
     * Delegates get post-create before the superclass hook, unlike every other hook in this class.
     */
    @Override
    public void activityPostCreate(Bundle savedInstanceState) {
        for (BaseActivityDelegate delegate : delegates) {
            delegate.activityPostCreate(savedInstanceState);
        }
        super.activityPostCreate(savedInstanceState);
    }

    @Override
    public void activityResume() {
        // The superclass chain first processes broadcast receivers and updates the app state, so
        // delegates run with this activity already recorded as current.
        super.activityResume();

        for (BaseActivityDelegate delegate : delegates) {
            delegate.activityResume();
        }
    }

    @Override
    public void activityCreate(Bundle savedInstanceState) {
        super.activityCreate(savedInstanceState);

        for (BaseActivityDelegate delegate : delegates) {
            delegate.activityCreate(savedInstanceState);
        }
    }

    @Override
    public void activityDestroy() {
        super.activityDestroy();

        for (BaseActivityDelegate delegate : delegates) {
            delegate.activityDestroy();
        }

        // A copy is iterated because unregisterDelegate removes from delegates; removing while
        // iterating the live list would throw ConcurrentModificationException.
        ArrayList<BaseActivityDelegate> delegatesCopy = new ArrayList<BaseActivityDelegate>(delegates);

        for (BaseActivityDelegate delegate : delegatesCopy) {
            unregisterDelegate(delegate);
        }
    }

    @Override
    public void activityPause() {
        // Delegates are paused after the superclass has unregistered receivers and handed the
        // state check to the app.
        super.activityPause();

        for (BaseActivityDelegate delegate : delegates) {
            delegate.activityPause();
        }
    }

    @Override
    public void activityPostResume() {
        super.activityPostResume();

        for (BaseActivityDelegate delegate : delegates) {
            delegate.activityPostResume();
        }
    }

    @Override
    public void activityRestart() {
        super.activityRestart();

        for (BaseActivityDelegate delegate : delegates) {
            delegate.activityRestart();
        }
    }

    @Override
    public void activityStart() {
        super.activityStart();

        for (BaseActivityDelegate delegate : delegates) {
            delegate.activityStart();
        }
    }

    @Override
    public void activityStop() {
        super.activityStop();

        for (BaseActivityDelegate delegate : delegates) {
            delegate.activityStop();
        }
    }

    /**
     * Register new activity delegate.
     *
     * @param delegate activity delegate
     */
    public void registerDelegate(BaseActivityDelegate delegate) {
        // Duplicates are not filtered, so a delegate added twice receives every hook twice.
        delegates.add(delegate);
    }

    /**
     * Remove delegate.
     *
     * @param delegate activity delegate
     */
    public void unregisterDelegate(BaseActivityDelegate delegate) {
        // List.remove drops only the first matching entry, so one call undoes one registration.
        delegates.remove(delegate);
    }
}
