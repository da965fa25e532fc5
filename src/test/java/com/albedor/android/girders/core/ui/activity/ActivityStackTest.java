/*
 * Builds StationActivity under StateHandlingApp and checks three things: the app state and current
 * activity are tracked, an exception thrown from activityStart reaches the activity's error
 * handler, and a local broadcast reaches annotated receivers on both the activity and its
 * delegate. A broadcast sent after pause adds nothing. Finally, shutDownApp finishes the resumed
 * activity.
 */
package com.albedor.android.girders.core.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.albedor.android.girders.AppTestCase;
import com.albedor.android.girders.core.ui.app.ApplicationState;
import com.albedor.android.girders.core.ui.app.StateHandlingApp;
import com.albedor.android.girders.core.ui.common.BroadcastPreCreateAction;
import com.albedor.android.girders.core.ui.common.BroadcastReceiver;
import com.albedor.android.girders.core.ui.delegate.BaseActivityDelegate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@Config(application = StateHandlingApp.class)
public class ActivityStackTest extends AppTestCase {

    /**
     * Action name shared by the annotations on the activity and the delegate and by the broadcasts
     * the test sends.
     */
    private static final String REFRESH = "girders.test.refresh";

    @Test
    public void tracksStateHandlesErrorsAndRoutesLocalBroadcasts() {
        // setup runs create, start and resume, so the app is expected to be RUNNING with this
        // activity current.
        ActivityController<StationActivity> controller = Robolectric.buildActivity(StationActivity.class).setup();
        StationActivity activity = controller.get();
        StateHandlingApp app = StateHandlingApp.getInstance();
        assertEquals(ApplicationState.RUNNING, app.getApplicationState());
        assertSame(activity, app.getCurrentActiveActivity());

        // Local broadcasts are delivered through the main looper, so idle must run before the
        // effects can be checked.
        app.sendLocalBroadcast(new Intent(REFRESH));
        shadowOf(Looper.getMainLooper()).idle();
        // After pause, the second REFRESH broadcast must add nothing to seen.
        controller.pause();
        app.sendLocalBroadcast(new Intent(REFRESH));
        shadowOf(Looper.getMainLooper()).idle();
        // The expected order: the start failure is reported first, then the application-started
        // pre-create action and receiver, then the first REFRESH in the activity and then in the
        // delegate.
        assertEquals(List.of("Error during activity start.", "prepared", "started", "activity " + REFRESH,
                "delegate " + REFRESH), activity.seen);

        // The activity is resumed again so that shutDownApp acts on a current activity, which must
        // end up finishing.
        controller.resume();
        app.shutDownApp();
        assertTrue(activity.isFinishing());
    }

    public static class StationActivity extends GirdersActivity {
        /**
         * Records, in order, error messages and the calls of the annotated methods.
         */
        final List<String> seen = new ArrayList<String>();

        @Override
        public void activityCreate(Bundle savedInstanceState) {
            // The delegate only needs to be created with the activity to take part in broadcasts;
            // no reference to it is kept.
            new RefreshDelegate(this);
        }

        @Override
        public void activityStart() {
            // Always throws, so the start error path runs on every setup.
            throw new IllegalStateException("no station");
        }

        @Override
        protected IErrorHandling errorHandler() {
            // Records only the message and ignores the level and the exception.
            return (level, message, e) -> seen.add(message);
        }

        /**
         * Runs before the matching receiver, so "prepared" comes before "started" in seen.
         */
        @BroadcastPreCreateAction(action = APPLICATION_STARTED_ACTION)
        public void prepare() {
            seen.add("prepared");
        }

        @BroadcastReceiver(action = APPLICATION_STARTED_ACTION)
        public void onStarted(Intent intent) {
            seen.add("started");
        }

        @BroadcastPreCreateAction(action = REFRESH)
        public void prepareRefresh() {
        }

        @BroadcastReceiver(action = REFRESH)
        public void onRefresh(Intent intent) {
            seen.add("activity " + intent.getAction());
        }
    }

    /**
     * Receives REFRESH through its own annotation and writes into the owning activity's list. The
     * cast needs the activity to be a StationActivity.
     */
    public static class RefreshDelegate extends BaseActivityDelegate {
        RefreshDelegate(Activity activity) {
            super(activity);
        }

        @BroadcastPreCreateAction(action = REFRESH)
        public void prepareRefresh() {
        }

        @BroadcastReceiver(action = REFRESH)
        public void onRefresh(Intent intent) {
            ((StationActivity) getActivity()).seen.add("delegate " + intent.getAction());
        }
    }
}
