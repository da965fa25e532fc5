package com.albedor.android.girders.core.serialization.json;

import com.albedor.android.girders.core.serialization.SerializationException;

/**
 * Exception to be used by JsonSerializers.
 */
public class JsonSerializationException extends SerializationException {

    private static final long serialVersionUID = 5888986060683945808L;

    /**
     * Creates a new instance.
     * 
     * @param cause the cause of this exception
     * @param serializedObject the object that was being serialized when exception was generated
     */
    public JsonSerializationException(final Throwable cause, final Object serializedObject) {
        super(cause, serializedObject);
    }

    /**
     * Creates a new instance.
     * 
     * @param message the detail message for this exception
     * @param serializedObject the object that was being serialized when exception was generated
     */
    public JsonSerializationException(final String message, final Object serializedObject) {
        super(message, serializedObject);
    }

}
