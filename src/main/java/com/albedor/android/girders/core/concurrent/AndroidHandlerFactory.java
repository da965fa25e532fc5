/*
 * Supplies handlers bound to the main looper, so every Runnable posted through the returned
 * wrapper runs on the Android UI thread.
 */
package com.albedor.android.girders.core.concurrent;

import android.os.Handler;
import android.os.Looper;

import com.albedor.android.girders.core.concurrent.dispatch.HandlerFactory;
import com.albedor.android.girders.core.concurrent.dispatch.HandlerWrapper;

public class AndroidHandlerFactory implements HandlerFactory {
    @Override
    public HandlerWrapper newHandler() {
        return new AndroidHandlerWrapper(new Handler(Looper.getMainLooper()));
    }
}
