/*
 * Adapts an Android Handler to the dispatch layer's HandlerWrapper, so posted runnables run later
 * on the handler's looper thread.
 */
package com.albedor.android.girders.core.concurrent;

import android.os.Handler;

import com.albedor.android.girders.core.concurrent.dispatch.HandlerWrapper;

/**
 * {@link HandlerWrapper} that posts to an Android {@link Handler}.
 */
public class AndroidHandlerWrapper implements HandlerWrapper {

    private final Handler handler;

    public AndroidHandlerWrapper(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void post(Runnable runnable) {
        // Only queues the runnable, and the boolean result of Handler.post is dropped.
        handler.post(runnable);
    }
}
