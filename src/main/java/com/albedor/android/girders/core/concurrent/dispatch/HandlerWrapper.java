/*
 * Runs a posted Runnable on whichever thread the implementation owns.
 */
package com.albedor.android.girders.core.concurrent.dispatch;

public interface HandlerWrapper {
    public void post(Runnable runnable);
}
