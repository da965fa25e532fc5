/*
 * Stand-in for Google Play services, which no registry serves: the result of a call. The
 * stand-in's calls finish at once, so the result is there when this is made.
 */
package com.google.android.gms.common.api;

/**
 * A call's result, handed to the callback that is set.
 */
public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * Hands the result to the callback at once.
     */
    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
