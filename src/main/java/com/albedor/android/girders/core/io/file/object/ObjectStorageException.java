package com.albedor.android.girders.core.io.file.object;

/**
 * Exceptions raised by {@link ObjectStorage}.
 */
public class ObjectStorageException extends Exception {

    private static final long serialVersionUID = -1989162637234377141L;

    /**
     * @param detailMessage the detail message for this exception.
     */
    public ObjectStorageException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * @param throwable the cause of this exception.
     */
    public ObjectStorageException(Throwable throwable) {
        super(throwable);
    }
}
