/*
 * Checks two services of the girders application under Robolectric. The first test writes through
 * the app's preference storage, reads the values back through it and through the default shared
 * preferences, then calls the app's crash handler and checks that it passes the throwable on to
 * the handler it wraps. The second test runs with a StateHandlingApp, connects its state service
 * by hand and fakes the foreground process to see which callback executeActionOnAppStateChange
 * picks.
 */
package com.albedor.android.girders.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.albedor.android.girders.AppTestCase;
import com.albedor.android.girders.core.ui.app.StateHandlingApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GirdersAppTest extends AppTestCase {

    @Test
    public void storesPreferencesAndLogsCrashesBeforeTheEarlierHandler() {
        SharedPreferencesStorage storage = GirdersApp.getInstance().getSharedPreferencesStorage();
        storage.storeString("network", "demo");
        storage.storeBoolean("onboarded", true);
        assertEquals("demo", storage.readString("network", null));
        assertTrue(storage.readBoolean("onboarded", false));
        // The same key read from the default preferences shows that the storage writes into them
        // and not into a separate file.
        assertEquals("demo", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("network", null));

        final List<Throwable> earlier = new ArrayList<Throwable>();
        RuntimeException crash = new RuntimeException("crash");
        // The lambda stands in for the handler installed earlier; the returned handler must hand
        // the same crash object on to it.
        GirdersApp.getInstance().getUncaughtExceptionHandler((thread, throwable) -> earlier.add(throwable))
                .uncaughtException(Thread.currentThread(), crash);
        assertEquals(Collections.singletonList(crash), earlier);
    }

    @Test
    @Config(application = StateHandlingApp.class)
    public void stateServiceTellsWhetherTheAppWentToBackground() {
        StateHandlingApp app = StateHandlingApp.getInstance();
        ApplicationStateService service = Robolectric.buildService(ApplicationStateService.class).create().get();
        // Robolectric records the bind but does not connect it, so the test connects the app's
        // first recorded connection itself, with the binder from the service's onBind.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceConnected(
                new ComponentName(app, ApplicationStateService.class),
                service.onBind(new Intent(app, ApplicationStateService.class)));

        final List<String> seen = new ArrayList<String>();
        // With the app's own package as the only foreground process, the check takes the second
        // callback and records ok.
        setForegroundProcess(app, app.getPackageName());
        app.executeActionOnAppStateChange(() -> seen.add("failed"), () -> seen.add("ok"), 300);
        // Advancing the main looper by the same 300 ms lets the delayed check run before the next
        // step changes the process list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Another package in front counts as the app having gone to the background, so the first
        // callback records failed.
        setForegroundProcess(app, "com.example.other");
        app.executeActionOnAppStateChange(() -> seen.add("failed"), () -> seen.add("ok"), 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Listing that package as an allowed external app makes the same foreground state count as
        // ok again.
        app.setAllowedExternalApps(Collections.singletonList("com.example.other"));
        app.executeActionOnAppStateChange(() -> seen.add("failed"), () -> seen.add("ok"), 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(List.of("ok", "failed", "ok"), seen);
    }

    /**
     * Makes the shadowed activity manager report exactly one running process, marked foreground,
     * with the given name.
     */
    private static void setForegroundProcess(Context context, String processName) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = processName;
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }
}
