/*
 * Wraps a ListenableFuture with chaining, handler-based callback delivery and a blocking get,
 * carrying the executor and handler factory into each chained future. whenDone, resultTo and
 * getResult each mark the outcome as consumed. If none of them was called by the time the object
 * is finalized, a callback is attached that rethrows any failure as a RuntimeException on the
 * handler's thread.
 */
package com.albedor.android.girders.core.concurrent.dispatch;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

public class GirdersFuture<V> {

    private final ListenableFuture<V> future;
    private final ListeningExecutorService service;
    private final HandlerFactory handlerFactory;
    private final AtomicBoolean exceptionPropagated = new AtomicBoolean(false);

    GirdersFuture(ListenableFuture<V> future, ListeningExecutorService service, HandlerFactory handlerFactory) {
        this.future = future;
        this.service = service;
        this.handlerFactory = handlerFactory;
    }

    public <O> GirdersFuture<O> whenDone(Function<V, O> function) {
        return whenDone(function, service);
    }

    public <O> GirdersFuture<O> whenDone(Function<V, O> function, ListeningExecutorService executor) {
        // transformAsync waits for this future, then runs the Transformer on the completing thread
        // only to hand over the result and submit the function to executor. An upstream failure
        // skips the function and passes straight into the new future.
        ListenableFuture<O> transformed = Futures.transformAsync(future, new Transformer<V, O>(function, executor), MoreExecutors.directExecutor());
        exceptionPropagated.set(true);
        return new GirdersFuture<O>(transformed, executor, handlerFactory);
    }

    public FutureCallbackWrapper<V> resultTo(FutureCallback<V> callback) {
        // Each call builds a fresh handler and wrapper, so callbacks from separate resultTo calls
        // share no list.
        FutureCallbackWrapper<V> callbackWrapper = new FutureCallbackWrapper<V>(callback, handlerFactory.newHandler());
        Futures.addCallback(future, callbackWrapper, MoreExecutors.directExecutor());
        exceptionPropagated.set(true);
        return callbackWrapper;
    }

    /**
     * Do not call this method from the UI thread, it blocks until the result is available.
     */
    public V getResult() throws ExecutionException, InterruptedException {
        exceptionPropagated.set(true);
        return future.get();
    }

    @Override
    protected void finalize() throws Throwable {
        // A success is ignored; only a failure that nobody consumed surfaces.
        if (!exceptionPropagated.get()) {
            FutureCallback<V> rethrowCb = new FutureCallback<V>() {
                @Override
                public void onSuccess(V v) {

                }

                @Override
                public void onFailure(Throwable throwable) {
                    throw new RuntimeException("Rethrowing unhandled exception.", throwable);
                }
            };
            resultTo(rethrowCb);
        }
        super.finalize();
    }

    private final class Transformer<I, O> implements AsyncFunction<I, O> {

        private Function<I, O> function;
        private ListeningExecutorService executor;


        private Transformer(Function<I, O> function) {
            this.function = function;
        }

        private Transformer(Function<I, O> function, ListeningExecutorService executor) {
            this(function);
            this.executor = executor;

        }

        @Override
        public ListenableFuture<O> apply(I input) throws RejectedExecutionException {
            // The upstream result is stored on the Function instance itself before submission, and
            // its call reads it back from that field.
            function.setInput(input);
            return executor.submit(function);
        }
    }
}
