/*
 * Adapts a one-argument computation to Callable: the input is stored beforehand, by constructor or
 * setInput, and the no-argument call passes it on, null if it was never set.
 */
package com.albedor.android.girders.core.concurrent.dispatch;

import java.util.concurrent.Callable;

public abstract class Function<I, O> implements Callable<O> {

    private I input;

    public void setInput(I input) {
        this.input = input;
    }


    public Function() {

    }

    public Function(I input) {
        this.input = input;
    }

    @Override
    final public O call() throws Exception {
        return call(input);
    }

    public abstract O call(I input) throws Exception;
}
