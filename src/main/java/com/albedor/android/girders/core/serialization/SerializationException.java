package com.albedor.android.girders.core.serialization;

/**
 * Abstract class to be extended by serialization exceptions allowing to get the object that caused the exception.
 */
public abstract class SerializationException extends Exception {

    private final Object serializedObject;

    private static final long serialVersionUID = 1209261661600795560L;

    /**
     * Creates a new instance.
     * 
     * @param serializedObject
     *            the object that was being serialized when exception was generated
     */
    public SerializationException(final Object serializedObject) {
        super();
        this.serializedObject = serializedObject;
    }

    /**
     * Creates a new instance.
     * 
     * @param detailMessage
     *            the detail message for this exception
     * @param throwable
     *            the cause of this exception
     * @param serializedObject
     *            the object that was being serialized when exception was generated
     */
    public SerializationException(final String detailMessage, final Throwable throwable, final Object serializedObject) {
        super(detailMessage, throwable);
        this.serializedObject = serializedObject;
    }

    /**
     * Creates a new instance.
     * 
     * @param detailMessage
     *            the detail message for this exception
     * @param serializedObject
     *            the object that was being serialized when exception was generated
     */
    public SerializationException(final String detailMessage, final Object serializedObject) {
        super(detailMessage);
        this.serializedObject = serializedObject;
    }

    /**
     * Creates a new instance.
     * 
     * @param throwable
     *            the cause of this exception
     * @param serializedObject
     *            the object that was being serialized when exception was generated
     */
    public SerializationException(final Throwable throwable, final Object serializedObject) {
        super(throwable);
        this.serializedObject = serializedObject;
    }

    /**
     * Returns the object which was being processed at the moment of the exception.
     * 
     * @return the object which was being processed at the moment of the exception
     */
    public Object getSerializedObject() {
        return serializedObject;
    }

}
