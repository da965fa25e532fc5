package com.albedor.android.girders.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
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
import com.google.common.util.concurrent.FutureCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public class GirdersAppTest extends AppTestCase {

    @Test
    public void dispatcherDeliversResultOnMainThread() throws Exception {
        final AtomicReference<Thread> worker = new AtomicReference<Thread>();
        final AtomicReference<String> result = new AtomicReference<String>();
        final AtomicReference<Thread> callbackThread = new AtomicReference<Thread>();
        GirdersApp.getInstance().getDispatcher().execute(new Callable<String>() {
            @Override
            public String call() {
                worker.set(Thread.currentThread());
                return "done";
            }
        }).resultTo(new FutureCallback<String>() {
            @Override
            public void onSuccess(String value) {
                result.set(value);
                callbackThread.set(Thread.currentThread());
            }

            @Override
            public void onFailure(Throwable t) {
                result.set("failed: " + t);
            }
        });
        idleUntil(() -> result.get() != null);
        assertEquals("done", result.get());
        assertSame(Looper.getMainLooper().getThread(), callbackThread.get());
        assertNotSame(worker.get(), callbackThread.get());
        assertEquals("1.0", GirdersApp.getInstance().getVersion());
    }

    @Test
    public void storesPreferencesAndLogsCrashesBeforeTheEarlierHandler() {
        SharedPreferencesStorage storage = GirdersApp.getInstance().getSharedPreferencesStorage();
        storage.storeString("network", "demo");
        storage.storeBoolean("onboarded", true);
        assertEquals("demo", storage.readString("network", null));
        assertTrue(storage.readBoolean("onboarded", false));
        assertEquals("demo", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("network", null));

        final List<Throwable> earlier = new ArrayList<Throwable>();
        RuntimeException crash = new RuntimeException("crash");
        GirdersApp.getInstance().getUncaughtExceptionHandler((thread, throwable) -> earlier.add(throwable))
                .uncaughtException(Thread.currentThread(), crash);
        assertEquals(Collections.singletonList(crash), earlier);
    }

    @Test
    @Config(application = StateHandlingApp.class)
    public void stateServiceTellsWhetherTheAppWentToBackground() {
        StateHandlingApp app = StateHandlingApp.getInstance();
        ApplicationStateService service = Robolectric.buildService(ApplicationStateService.class).create().get();
        shadowOf(app).getBoundServiceConnections().get(0).onServiceConnected(
                new ComponentName(app, ApplicationStateService.class),
                service.onBind(new Intent(app, ApplicationStateService.class)));

        final List<String> seen = new ArrayList<String>();
        setForegroundProcess(app, app.getPackageName());
        app.executeActionOnAppStateChange(() -> seen.add("failed"), () -> seen.add("ok"), 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        setForegroundProcess(app, "com.example.other");
        app.executeActionOnAppStateChange(() -> seen.add("failed"), () -> seen.add("ok"), 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        app.setAllowedExternalApps(Collections.singletonList("com.example.other"));
        app.executeActionOnAppStateChange(() -> seen.add("failed"), () -> seen.add("ok"), 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(List.of("ok", "failed", "ok"), seen);
    }

    private static void setForegroundProcess(Context context, String processName) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = processName;
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }
}
