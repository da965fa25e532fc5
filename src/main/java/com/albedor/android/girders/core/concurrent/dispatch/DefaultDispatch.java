/*
 * Gives Dispatch a default executor: a pool of ten fixed threads, wrapped so that each submission
 * returns a Guava ListenableFuture.
 */
package com.albedor.android.girders.core.concurrent.dispatch;

import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executors;

public class DefaultDispatch extends Dispatch {

    public DefaultDispatch(HandlerFactory handlerFactory) {
        super(MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(10)), handlerFactory);
    }
}
