package com.albedor.android.girders.core.io.file;

import java.io.IOException;

/**
 * Exception caused by {@link FileStorage}.
 */
public class FileStorageException extends IOException {

    private static final long serialVersionUID = -1989162637234377141L;

    /**
     * @param detailMessage the detail message for this exception.
     */
    public FileStorageException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * @param throwable the cause of this exception.
     */
    public FileStorageException(Throwable throwable) {
        super(throwable);
    }
}
