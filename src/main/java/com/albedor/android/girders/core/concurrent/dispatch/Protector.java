/*
 * Serializes all work on a value by running each function on this instance's own single-thread
 * executor, so calls from different threads never overlap. call blocks until the result is ready
 * and surfaces a thrown exception as ExecutionException. Calling it from inside one of its own
 * functions would wait on its only thread.
 */
package com.albedor.android.girders.core.concurrent.dispatch;

import com.albedor.android.girders.core.concurrent.AndroidHandlerFactory;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

public abstract class Protector<P> {
    private ListeningExecutorService singleThreadExecutor = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor());

    public <R> R call(Function<P, R> function) throws Exception {
        return execute(function).getResult();
    }

    public <R> GirdersFuture<R> execute(final Function<P, R> function) {
        return Dispatch.execute(new Callable<R>() {
            @Override
            public R call() throws Exception {
                return function.call(getProtectee());
            }
        }, singleThreadExecutor, new AndroidHandlerFactory());
    }

    abstract protected P getProtectee();
}
