/*
 * Fans one future's outcome out to any number of Guava callbacks, each run by posting to a
 * HandlerWrapper rather than on the completing thread. Two Protectors serialize the state: one
 * guards the callback list, the other a finished flag, and the result or throwable is written in
 * the same task that sets the flag. addCallback checks the flag and adds to the list within one
 * flag task, while onSuccess and onFailure set the flag before walking the list. So a callback is
 * either found in the list or sees the flag already set and gets the stored outcome directly.
 */
package com.albedor.android.girders.core.concurrent.dispatch;

import com.google.common.util.concurrent.FutureCallback;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FutureCallbackWrapper<V> implements FutureCallback<V>, ThreadSafe {

    /**
     * The list is reached through this Protector's calls, which all run on its single thread; that
     * is why a plain LinkedList is used.
     */
    private final Protector<List<FutureCallback<V>>> callbackProtector = new Protector<List<FutureCallback<V>>>() {
        private final List<FutureCallback<V>> callbackList = new LinkedList<FutureCallback<V>>();

        @Override
        protected List<FutureCallback<V>> getProtectee() {
            return callbackList;
        }
    };

    private final Protector<AtomicBoolean> booleanProtector = new Protector<AtomicBoolean>() {
        private final AtomicBoolean futureFinished = new AtomicBoolean(false);

        @Override
        protected AtomicBoolean getProtectee() {
            return futureFinished;
        }
    };

    /**
     * Every callback invocation is posted here; with AndroidHandlerFactory that means the main
     * looper.
     */
    private final HandlerWrapper handler;
    /**
     * Written inside the flag task and read by addCallback only after its flag check returns;
     * volatile makes the write visible to the reading thread.
     */
    private volatile V result;
    private volatile Throwable throwable;

    public FutureCallbackWrapper(FutureCallback<V> callback, HandlerWrapper handler) {
        this.handler = handler;
        addCallback(callback);
    }

    private void callOnFailure(final Throwable t) {
        try {
            callbackProtector.call(new Function<List<FutureCallback<V>>, Void>() {
                @Override
                public Void call(List<FutureCallback<V>> callbackList) {
                    for (final FutureCallback<V> futureCallback : callbackList) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                futureCallback.onFailure(t);
                            }
                        });
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void callOnFailure(final Throwable t, final FutureCallback<V> callback) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(t);
                }
            });
    }

    private void callOnSuccess(final V result) {
        try {
            callbackProtector.call(new Function<List<FutureCallback<V>>, Void>() {
                @Override
                public Void call(List<FutureCallback<V>> callbackList) {
                    for (final FutureCallback<V> futureCallback : callbackList) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                futureCallback.onSuccess(result);
                            }
                        });
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void callOnSuccess(final V result, final FutureCallback<V> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    /**
     * Runs while the flag task is still executing, so the flag cannot be set between the check and
     * the add; if the list task fails, only this callback is told.
     */
    private void doAddCallback(final FutureCallback<V> callback) {
        try {
            callbackProtector.call(new Function<List<FutureCallback<V>>, Void>() {
                @Override
                public Void call(List<FutureCallback<V>> callbackList) throws Exception {
                    callbackList.add(callback);
                    return null;
                }
            });
        } catch (Exception e) {
            callOnFailure(e, callback);
        }
    }

    public void addCallback(final FutureCallback<V> callback) {
        try {
            // Runs on the flag Protector's thread and blocks it until the list task ends; the two
            // Protectors have separate threads, so this nested wait cannot stall on itself.
            boolean finished = booleanProtector.call(new Function<AtomicBoolean, Boolean>() {
                @Override
                public Boolean call(AtomicBoolean futureFinished) {
                    if (!futureFinished.get()) {
                        doAddCallback(callback);
                    }
                    return futureFinished.get();
                }
            });
            // Late registration: the outcome is already stored, so this callback alone receives
            // it; a non-null throwable means failure, otherwise result is delivered even when it
            // is null.
            if (finished) {
                if (null != throwable) {
                    callOnFailure(throwable, callback);
                } else {
                    callOnSuccess(result, callback);
                }
            }
        } catch (Exception e) {
            callOnFailure(e, callback);
        }
    }

    @Override
    public void onSuccess(final V result) {
        try {
            booleanProtector.call(new Function<AtomicBoolean, Void>() {
                @Override
                public Void call(AtomicBoolean futureFinished) {
                    futureFinished.set(true);
                    FutureCallbackWrapper.this.result = result;
                    return null;
                }
            });
            // Runs only after the flag task returns, so any callback added earlier is already in
            // the list, and any later one takes the direct path in addCallback.
            callOnSuccess(result);
        } catch (Exception e) {
            callOnFailure(e);
        }

    }

    @Override
    public void onFailure(final Throwable t) {
        try {

            booleanProtector.call(new Function<AtomicBoolean, Void>() {
                @Override
                public Void call(AtomicBoolean futureFinished) {
                    futureFinished.set(true);
                    FutureCallbackWrapper.this.throwable = t;
                    return null;
                }
            });
            // Failures in this path are not redirected to callbacks; they are rethrown unchecked
            // to whoever invoked onFailure.
            callOnFailure(throwable);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
