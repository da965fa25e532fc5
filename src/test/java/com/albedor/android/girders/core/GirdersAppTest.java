package com.albedor.android.girders.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.common.util.concurrent.FutureCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = GirdersApp.class)
public class GirdersAppTest {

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
        for (int i = 0; i < 100 && result.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("done", result.get());
        assertSame(Looper.getMainLooper().getThread(), callbackThread.get());
        assertNotSame(worker.get(), callbackThread.get());
        assertEquals("1.0", GirdersApp.getInstance().getVersion());
    }
}
