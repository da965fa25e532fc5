package com.albedor.android.girders.security.antidebugging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.albedor.android.girders.AppTestCase;

import org.junit.Test;

import java.time.Duration;

public class AntiDebuggingTest extends AppTestCase {

    @Test
    public void reportsNoDebuggerWhileBothThreadsKeepTime() throws Exception {
        AntiDebugging antiDebugging = new AntiDebugging();
        antiDebugging.antiDebuggingOn(100, 100, 5);
        // the test's clock moves 5 ms per step; the worker polls its queue every 50 ms of real time
        for (int step = 0; step < 50; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            Thread.sleep(50);
        }
        assertFalse(antiDebugging.hasDebuggerOnMainThread());
        assertFalse(antiDebugging.hasDebuggerOnCoThread());

        // a stop of both threads, as at a breakpoint
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        for (int step = 0; step < 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            Thread.sleep(50);
        }
        assertTrue(antiDebugging.hasDebuggerOnCoThread());
        antiDebugging.antiDebuggingOff();

        // switched on again before the stop completes: checking starts again, from clean flags
        antiDebugging.antiDebuggingOn(100, 100, 5);
        for (int step = 0; step < 60; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            Thread.sleep(50);
        }
        assertFalse(antiDebugging.hasDebuggerOnCoThread());
        antiDebugging.antiDebuggingOff();
    }
}
