package com.albedor.android.girders.core.serialization.object;

import com.albedor.android.girders.core.serialization.SerializationException;

/**
 * Exception used within ObjectSerializer implementations.
 * 
 */
public class ObjectSerializationException extends SerializationException {

    private static final long serialVersionUID = 5888986060683945808L;

    /**
     * Constructor.
     * 
     * @param cause
     *            Thrown exception
     * @param object
     *            Object that lead to exception
     */
    public ObjectSerializationException(final Throwable cause, final Object object) {
        super(cause, object);
    }

    /**
     * Constructor.
     * 
     * @param msg
     *            Message
     * @param object
     *            Object that lead to exception
     */
    public ObjectSerializationException(final String msg, final Object object) {
        super(msg, object);
    }

}
