/*
 * Runs work through the app's dispatcher and checks that results and failures both reach one
 * callback on the main thread. The first task yields a string, whenDone maps it to a count and the
 * callback gets 3; the second task throws, and the callback gets its message. Each idleUntil waits
 * for one more delivery, which keeps the two entries in order.
 */
package com.albedor.android.girders.core.concurrent.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.albedor.android.girders.AppTestCase;
import com.albedor.android.girders.core.GirdersApp;
import com.google.common.util.concurrent.FutureCallback;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class DispatchTest extends AppTestCase {

    @Test
    public void chainsWorkAndDeliversResultsAndFailuresOnMainThread() throws Exception {
        Dispatch dispatch = GirdersApp.getInstance().getDispatcher();
        final List<Object> delivered = new ArrayList<Object>();
        final FutureCallback<Integer> callback = new FutureCallback<Integer>() {
            @Override
            public void onSuccess(Integer value) {
                assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
                delivered.add(value);
            }

            @Override
            public void onFailure(Throwable t) {
                assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
                delivered.add(t.getMessage());
            }
        };
        GirdersFuture<String> departures = dispatch.execute(() -> "7,12,19");
        departures.whenDone(new Function<String, Integer>() {
            @Override
            public Integer call(String input) {
                // "7,12,19" splits into three parts, so the mapped result is 3.
                return input.split(",").length;
            }
        }).resultTo(callback);
        idleUntil(() -> delivered.size() == 1);
        // The cast makes the lambda a Callable of Integer, so the returned future's type matches
        // the Integer callback.
        dispatch.execute((java.util.concurrent.Callable<Integer>) () -> {
            throw new IllegalStateException("no connection");
        }).resultTo(callback);
        idleUntil(() -> delivered.size() == 2);

        assertEquals(List.of(3, "no connection"), delivered);
        // The first future still holds its own result after the chained step has run.
        assertEquals("7,12,19", departures.getResult());
    }
}
