/*
 * Submits callables to an executor and wraps the resulting ListenableFuture in a GirdersFuture
 * that keeps the executor and handler factory for later chaining and result delivery. The instance
 * overloads fill in the executor and handler factory given at construction. The static form needs
 * neither, so code without a Dispatch instance can use it.
 */
package com.albedor.android.girders.core.concurrent.dispatch;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Callable;

public abstract class Dispatch {

    private final ListeningExecutorService service;
    private final HandlerFactory handlerFactory;

    public Dispatch(ListeningExecutorService service, HandlerFactory handlerFactory) {
        this.service = service;
        this.handlerFactory = handlerFactory;
    }

    protected ListeningExecutorService getService() {
        return service;
    }

    protected HandlerFactory getHandlerFactory() {
        return handlerFactory;
    }

    public <O> GirdersFuture<O> execute(Callable<O> function) {
        return execute(function, getService());
    }

    public <O> GirdersFuture<O> execute(Callable<O> function, ListeningExecutorService executor) {
        return execute(function, executor, getHandlerFactory());
    }

    /**
     * Submission happens before wrapping, so a task the executor rejects throws here instead of
     * failing the returned future.
     */
    public static <O> GirdersFuture<O> execute(Callable<O> function, ListeningExecutorService executor, HandlerFactory handlerFactory) {
        ListenableFuture<O> future = executor.submit(function);
        return new GirdersFuture<O>(future, executor, handlerFactory);
    }

}
